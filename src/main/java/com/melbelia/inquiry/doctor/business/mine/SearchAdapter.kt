/*
 * Shows search history strings as a single-type list. getItemType returns 0 for every position,
 * which matches the one provider's default view type, and that provider writes each string into
 * the tvHistory view of item_search.
 */
package com.melbelia.inquiry.doctor.business.mine

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R

class SearchAdapter(data: MutableList<String>? = null) :
    BaseProviderMultiAdapter<String>(data) {

    init {
        addItemProvider(SearchProvider())
    }

    override fun getItemType(data: List<String>, position: Int): Int {
        return 0
    }

    class SearchProvider(override val itemViewType: Int = 0, override val layoutId: Int = R.layout.item_search) :
        BaseItemProvider<String>() {

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tvHistory, item)
        }
    }


}
