/*
 * Formats each drug as selected goods name*num, then joins them via getSpliceTon.
 */
@file:JvmName("DrugKt")

package com.melbelia.inquiry.doctor.api.response

import com.pelvatro.base.text.getSpliceTon

val List<Drug>.freeClinicReplyPrescription: String
    get() = map {
        "${it.goodsSku?.goods?.name}*${it.num}"
    }.getSpliceTon()
