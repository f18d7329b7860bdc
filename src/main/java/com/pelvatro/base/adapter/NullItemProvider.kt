/*
 * Supplies a view type backed by an empty layout, so items of that type show the placeholder and
 * bind no data.
 */
package com.pelvatro.base.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvatro.network.R

class NullItemProvider<T>(override val itemViewType: Int = 0, override val layoutId: Int = R.layout.item_empty) :
    BaseItemProvider<T>() {

    override fun convert(helper: BaseViewHolder, item: T) {
        // placeholder item, nothing to bind
    }
}
