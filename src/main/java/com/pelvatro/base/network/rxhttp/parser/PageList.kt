package com.pelvatro.base.network.rxhttp.parser

/** One page of a paged list: its rows and the number of rows on all pages. */
class PageList<T> {
    var list: MutableList<T> = mutableListOf()
    var total: Int = 0
}
