/*
 * Image-load option callback. Each call overwrites the options' url with the string given to the
 * constructor as prefix.
 */
package com.melbelia.inquiry.doctor.business.other

import com.pelvatro.imageloader.loader.LoadOptions

class SetElectronicSignatureUrl(prefix: String) : (LoadOptions) -> Unit {

    private val electronicSignature = prefix

    override fun invoke(option: LoadOptions) {
        option.url = electronicSignature
    }

}
