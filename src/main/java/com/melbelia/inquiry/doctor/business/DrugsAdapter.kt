/*
 * Renders a list of Drug records in a RecyclerView, choosing each row's layout and binding code by
 * the record's own itemType field. The adapter asks getItemType for a row's type number, and the
 * provider registered with that itemViewType builds and fills the row. Some binders read the
 * record's top-level fields, others the nested goodsSku and goods objects, with empty or zero
 * defaults where a level is null. Child click ids registered on the adapter decide which clicks
 * reach its listener, and they also decide which action views QuickDrugOrderDetailsItemProvider
 * shows, so they must be registered before rows bind.
 */
package com.melbelia.inquiry.doctor.business

import android.graphics.Paint
import android.util.Log
import android.widget.TextView

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Drug
import com.pelvatro.base.adapter.NullItemProvider
import com.pelvatro.base.util.imageLoader

/**
 * Providers are matched only by itemViewType, so each registered provider needs a distinct type,
 * which the distinct ItemType values give.
 */
class DrugsAdapter(data: MutableList<Drug>? = null) : BaseProviderMultiAdapter<Drug>(data) {
    /**
     * The row's type comes from the data, not the position; for example, a Drug whose itemType is
     * 2365 gets PushProductItemProvider and so the item_added_drug layout.
     */
    override fun getItemType(data: List<Drug>, position: Int): Int = data[position].itemType

    /**
     * One provider is registered for each of the 18 ItemType values, along with NullItemProvider.
     */
    init {
        addItemProvider(NullItemProvider())
        addItemProvider(InquiryDetailsDrugItemProvider())
        addItemProvider(OnlineShoppingMallItemProvider())
        addItemProvider(OnlineShoppingMallSearchItemProvider())
        addItemProvider(ChineseMedicineMallItemProvider())
        addItemProvider(ChineseMedicineMallSearchItemProvider())
        addItemProvider(PreparationPharmacyItemProvider())
        addItemProvider(PreparationPharmacySearchItemProvider())
        addItemProvider(AddedDrugItemProvider())
        addItemProvider(EndConsultationItemProvider())
        addItemProvider(ReplyItemProvider())
        addItemProvider(PushProductItemProvider())
        addItemProvider(DrugOrderManagementItemProvider())
        addItemProvider(PrescriptionDrugAuditItemProvider())
        addItemProvider(FreeClinicReplyDetailsItemProvider())
        addItemProvider(DrugOrderDetailsItemProvider())
        addItemProvider(EvaluationsItemProvider())
        addItemProvider(AfterSaleOrderItemProvider())
        addItemProvider(QuickDrugOrderDetailsItemProvider())

        // Clicks on these child views go to the adapter's child click listener; none of them is
        // among the five action ids that QuickDrugOrderDetailsItemProvider checks, so those stay
        // hidden unless a caller registers them.
        addChildClickViewIds(
                R.id.mTvDrugMallAdd,
                R.id.mTvDrugAdd,
                R.id.mLlDrugInfo,
                R.id.mViewDrugDelete,
                R.id.mTvDrugSpecification,
                R.id.mTvDrugCompile
        )
    }

    /**
     * Base binder for rows that use the top-level thumbnail, name, minPrice and minOldPrice of
     * Drug; the layout passed in must provide the ids it fills.
     */
    open class DrugItemProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.thumbnail
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.name)
            // The price is put into a template without rounding or formatting, so a minPrice of
            // 12.5 shows as "¥12.5".
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.minPrice}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.minOldPrice}")

            // strike through the original price
            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                // This ORs strike-through into the existing flag set, so any other paint flags
                // already on this TextView are kept.
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Adds the introduction and sale count to the base drug row, using item_drug_mall unless a
     * subclass passes another layout.
     */
    open class DrugMallItemProvider(override val itemViewType: Int, override val layoutId: Int = R.layout.item_drug_mall) : DrugItemProvider(itemViewType, layoutId) {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            super.convert(helper, item)

            helper.setText(R.id.mTvDrugMallIntroduction, item.introduction)
            // The sale count follows a fixed label and a space, so a count of 30 is shown after
            // the label as "30".
            helper.setText(R.id.mTvDrugMallSales, "销量 ${item.saleCount}")
        }
    }

    /**
     * Swaps in item_preparation_pharmacy, which must also hold the mall ids the parent binds;
     * PreparationPharmacySearchItemProvider passes only its type, so it keeps this layout.
     */
    open class PreparationPharmacyItemProvider(override val itemViewType: Int = ItemType.PREPARATION_PHARMACY.intValue, override val layoutId: Int = R.layout.item_preparation_pharmacy) : DrugMallItemProvider(itemViewType, layoutId)

    /**
     * Binds a row from the nested goodsSku and its goods, plus the record's num;
     * EndConsultationItemProvider, ReplyItemProvider and PushProductItemProvider reuse this layout
     * and binding.
     */
    open class AddedDrugItemProvider(override val itemViewType: Int = ItemType.ADDED_DRUG.intValue, override val layoutId: Int = R.layout.item_added_drug) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                // A null goodsSku or goods gives an empty URL, so only the placeholder colour is
                // shown.
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            // When goodsSku is null both prices fall back to 0.0, showing "¥0.0", while the name
            // and specification get null.
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.goodsSku?.oldPrice ?: 0.0}")

            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Like the added-drug row but with no crossed-out original price; quantity is prefixed with
     * "x", so a num of 3 shows "x3".
     */
    class DrugOrderManagementItemProvider(override val itemViewType: Int = ItemType.DRUG_ORDER_MANAGEMENT.intValue, override val layoutId: Int = R.layout.item_drug_order_management_child) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            // Only the current price from goodsSku is shown, with 0.0 when goodsSku is null.
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
        }
    }

    /**
     * Same fields and null defaults as AddedDrugItemProvider, bound into its own layout.
     */
    class FreeClinicReplyDetailsItemProvider(override val itemViewType: Int = ItemType.FREE_CLINIC_REPLY_DETAILS.intValue, override val layoutId: Int = R.layout.item_free_clinic_reply_details) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.goodsSku?.oldPrice ?: 0.0}")

            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Takes the image and name from goodsSku.goods but the specification and price from the
     * record's top level.
     */
    class DrugOrderDetailsItemProvider(override val itemViewType: Int = ItemType.DRUG_ORDER_DETAILS.intValue, override val layoutId: Int = R.layout.item_drug_order_details) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            // Unlike most rows here, the specification comes from item.skuInfo, not
            // goodsSku.skuInfo.
            helper.setText(R.id.mTvDrugSpecification, item.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.price}")
        }
    }

    /**
     * Every field here, image included, comes from the record's top level, and the price has no
     * fallback default.
     */
    class EvaluationsItemProvider(override val itemViewType: Int = ItemType.EVALUATIONS.intValue, override val layoutId: Int = R.layout.item_evaluations) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.thumbnail
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.price}")
        }
    }

    /**
     * Image and name come through goodsSku.goods, while specification and price come from the
     * record itself, as in DrugOrderDetailsItemProvider.
     */
    class AfterSaleOrderItemProvider(override val itemViewType: Int = ItemType.AFTER_SALE_ORDER.intValue, override val layoutId: Int = R.layout.item_after_sale_order) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.price}")
        }
    }

    /**
     * Binds the same fields and defaults as AddedDrugItemProvider, then shows or hides five action
     * views based on the adapter's registered child click ids.
     */
    class QuickDrugOrderDetailsItemProvider(override val itemViewType: Int = ItemType.QUICK_DRUG_ORDER_DETAILS.intValue, override val layoutId: Int = R.layout.item_quick_drug_order_details
    ) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {

            Log.e("不会执行到这里吧", "还真的会")
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.goodsSku?.oldPrice ?: 0.0}")

            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            // The add, edit and push screens share this row; each shows the actions its screen registers.
            listOf(R.id.ivDelete, R.id.mTvGoodSpecDelItemDrugsAdapter, R.id.mTvChooseSpecItemDrugsAdapter, R.id.ivNormalItemDeleteItem, R.id.btnPharmacySelectSpec)
                .forEach { helper.setGone(it, getAdapter()?.getChildClickViewIds()?.contains(it) != true) }
        }
    }


    /**
     * The four mall and mall-search providers differ only in their type value; all bind through
     * DrugMallItemProvider into item_drug_mall.
     */
    class OnlineShoppingMallItemProvider(override val itemViewType: Int = ItemType.ONLINE_SHOPPING_MALL.intValue) : DrugMallItemProvider(itemViewType)

    class OnlineShoppingMallSearchItemProvider(override val itemViewType: Int = ItemType.ONLINE_SHOPPING_MALL_SEARCH.intValue) : DrugMallItemProvider(itemViewType)

    class ChineseMedicineMallItemProvider(override val itemViewType: Int = ItemType.CHINESE_MEDICINE_MALL.intValue) : DrugMallItemProvider(itemViewType)

    class ChineseMedicineMallSearchItemProvider(override val itemViewType: Int = ItemType.CHINESE_MEDICINE_MALL_SEARCH.intValue) : DrugMallItemProvider(itemViewType)

    /**
     * Inherits the preparation pharmacy layout and binding; only the type value differs.
     */
    class PreparationPharmacySearchItemProvider(override val itemViewType: Int = ItemType.PREPARATION_PHARMACY_SEARCH.intValue) : PreparationPharmacyItemProvider(itemViewType)

    /**
     * Reuses item_added_drug and its binding for the end-consultation type; the reply and
     * push-product providers below do the same.
     */
    class EndConsultationItemProvider(override val itemViewType: Int = ItemType.END_CONSULTATION.intValue) : AddedDrugItemProvider(itemViewType)

    class ReplyItemProvider(override val itemViewType: Int = ItemType.REPLY.intValue) : AddedDrugItemProvider(itemViewType)

    class PushProductItemProvider(override val itemViewType: Int = ItemType.PUSH_PRODUCT.intValue) : AddedDrugItemProvider(itemViewType)

    /**
     * Same fields, null defaults and crossed-out original price as AddedDrugItemProvider, in the
     * prescription audit layout.
     */
    class PrescriptionDrugAuditItemProvider(override val itemViewType: Int = ItemType.PRESCRIPTION_DRUG_AUDIT.intValue, override val layoutId: Int = R.layout.item_prescription_drug_audit) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.goodsSku?.oldPrice ?: 0.0}")

            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Same binding as AddedDrugItemProvider, in the inquiry details layout.
     */
    class InquiryDetailsDrugItemProvider(override val itemViewType: Int = ItemType.INQUIRY_DETAILS.intValue, override val layoutId: Int = R.layout.item_inquiry_details) : BaseItemProvider<Drug>() {
        override fun convert(helper: BaseViewHolder, item: Drug) {
            imageLoader.with {
                url = item.goodsSku?.goods?.thumbnail ?: ""
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.mIvDrugImage))

            helper.setText(R.id.mTvDrugName, item.goodsSku?.goods?.name)
            helper.setText(R.id.mTvDrugQuantity, "x${item.num}")
            helper.setText(R.id.mTvDrugSpecification, item.goodsSku?.skuInfo)
            helper.setText(R.id.mTvDrugDiscountPrice, "¥${item.goodsSku?.price ?: 0.0}")
            helper.setText(R.id.mTvDrugActualPrice, "¥${item.goodsSku?.oldPrice ?: 0.0}")

            helper.getView<TextView>(R.id.mTvDrugActualPrice).paint.apply {
                flags = flags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }


    /**
     * Row type numbers that Drug.itemType must hold for a row to reach its provider; changing a
     * value breaks rows whose data carries the old number.
     */
    enum class ItemType(val intValue: Int) {
        /**
         * Values run from 2353 to 2372, with 2354 and 2355 left unused, and each value belongs to
         * exactly one provider.
         */
        INQUIRY_DETAILS(intValue = 2353),

        ONLINE_SHOPPING_MALL(intValue = 2356),
        ONLINE_SHOPPING_MALL_SEARCH(intValue = 2357),
        CHINESE_MEDICINE_MALL(intValue = 2358),
        CHINESE_MEDICINE_MALL_SEARCH(intValue = 2359),
        PREPARATION_PHARMACY(intValue = 2360),
        PREPARATION_PHARMACY_SEARCH(intValue = 2361),

        ADDED_DRUG(intValue = 2362),

        END_CONSULTATION(intValue = 2363),
        REPLY(intValue = 2364),
        PUSH_PRODUCT(intValue = 2365),
        DRUG_ORDER_MANAGEMENT(intValue = 2366),
        PRESCRIPTION_DRUG_AUDIT(intValue = 2367),
        FREE_CLINIC_REPLY_DETAILS(intValue = 2368),
        DRUG_ORDER_DETAILS(intValue = 2369),
        EVALUATIONS(intValue = 2370),
        AFTER_SALE_ORDER(intValue = 2371),
        /**
         * Adding a type needs a new entry here, a provider using its intValue, and an
         * addItemProvider call in init.
         */
        QUICK_DRUG_ORDER_DETAILS(intValue = 2372),

    }

}
