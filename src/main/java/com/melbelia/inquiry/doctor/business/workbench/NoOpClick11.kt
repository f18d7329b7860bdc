/*
 * Single shared click action whose invoke does nothing when called.
 */
package com.melbelia.inquiry.doctor.business.workbench

object NoOpClick11 : Function0<Unit> {
    override fun invoke() {}
}
