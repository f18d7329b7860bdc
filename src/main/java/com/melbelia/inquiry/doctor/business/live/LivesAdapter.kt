/*
 * Lists Live items: each row's view type is the item's itemType, and the provider registered with
 * that same view type inflates and binds it.
 */
package com.melbelia.inquiry.doctor.business.live

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.melbelia.inquiry.doctor.api.response.Live

class LivesAdapter(data: MutableList<Live>? = null) : BaseProviderMultiAdapter<Live>(data) {
    init {
        addItemProvider(MyLiveCurrentLiveItemProvider())
        addItemProvider(MyLivePastLiveItemProvider())
    }


    override fun getItemType(data: List<Live>, position: Int): Int {
        return data[position].itemType
    }
}
