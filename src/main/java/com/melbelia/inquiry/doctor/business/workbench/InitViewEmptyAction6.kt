/*
 * Supplies a shared singleton () -> Unit whose invocation has no effect.
 */
package com.melbelia.inquiry.doctor.business.workbench

/**
 * 空操作
 */
internal object InitViewEmptyAction6 : (() -> Unit) {
    override fun invoke() = Unit
}
