/*
 * Supplies the refresh layout resource; refresh stays on unless overridden.
 */
package com.pelvatro.base.delegate

interface IRefreshView {

    fun bindRefreshLayout(): Int

    fun enableRefresh(): Boolean = true

}
