/*
 * Binds each Drug of an after-sale order into an item_after_sale_order row, loading the goods
 * thumbnail and filling in the name, quantity, spec and price.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Drug
import com.pelvatro.base.util.imageLoader

class AfterSaleAdapter(data: List<Drug>?) : BaseQuickAdapter<Drug, BaseViewHolder>(R.layout.item_after_sale_order, data?.toMutableList()) {
    override fun convert(helper: BaseViewHolder, item: Drug) {
        imageLoader.with {
            // If the goods or its thumbnail is missing, the URL falls back to an empty string
            // instead of null.
            url = item.goodsSku?.goods?.thumbnail ?: ""
            placeholder = R.color.placeholder
        }.into(helper.getView<View>(R.id.mIvDrugImage))

        helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
        // The quantity is shown as x plus num, so num 2 gives "x2". The price gets a ¥ prefix in
        // the same way.
        helper.setText(R.id.mTvDrugQuantity, "x${(item.num)}")
        helper.setText(R.id.mTvDrugSpecification, item.skuInfo)
        helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.price}")

    }

}
