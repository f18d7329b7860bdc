/*
 * Renders Clinic rows in one list and picks each row's layout from the integer itemType carried by
 * that Clinic. The init block registers seven providers, each tied to one ItemType code and one
 * layout. getItemType reads the item's code, and the base adapter hands the row to the provider
 * whose itemViewType matches. Every provider fills the name, introduction, address and cover
 * image. The binding and search rows use fullAddress instead of address, and the record rows also
 * show applyTime. The AuditStatus extension at the end maps an application status to the record
 * row type that displays it.
 */
package com.melbelia.inquiry.doctor.business

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.pelvatro.base.util.imageLoader
import com.pelvatro.imageloader.loader.ImageLoader

class ClinicsAdapter(data: MutableList<Clinic>? = null) : BaseProviderMultiAdapter<Clinic>(data) {
                             
    init {
        // Each provider registered here has a distinct itemViewType, so a Clinic whose itemType
        // matches none of them has no provider to draw it.
        addItemProvider(MyClinicItemProvider())
        addItemProvider(BoundClinicItemProvider())
        addItemProvider(BindingClinicItemProvider())
        addItemProvider(ClinicSearchItemProvider())
        addItemProvider(BindingRecordApplyingItemProvider())
        addItemProvider(BindingRecordPassedItemProvider())
        addItemProvider(BindingRecordRefusedItemProvider())
        // These ids are shared by all seven row types, and taps on them go to the child-click
        // listener that ClinicsFragment.getAdapter attaches.
        addChildClickViewIds(
            R.id.mTvClinicEdit,
            R.id.mTvClinicBind,
            R.id.mTvClinicRelieve
        )
    }

    /**
     * The stored code alone decides the row; for example, itemType 9091 selects
     * BindingRecordPassedItemProvider and so the item_binding_record_passed layout.
     */
    override fun getItemType(data: List<Clinic>, position: Int): Int = data[position].itemType

    /**
     * Consecutive codes from 9086 to 9092 serve as the view types the providers advertise, and
     * they must match what is stored in Clinic.itemType.
     */
    enum class ItemType(val intValue: Int) {
        MY_CLINIC(9086),
        BOUND_CLINIC(9087),
        BINDING_CLINIC(9088),
        CLINIC_SEARCH(9089),
        BINDING_RECORD_APPLYING(9090),
        BINDING_RECORD_PASSED(9091),
        BINDING_RECORD_REJECTED(9092);


        companion object {
            
            /**
             * Does a linear scan over all constants; find(9088) returns BINDING_CLINIC, and any
             * code outside 9086 to 9092, such as 9093, returns null.
             */
            fun find(value: Int): ItemType? {
                for (type in values()) {
                    if (type.intValue == value) {
                        return type
                    }
                }
                return null
            }
        }
    }

    class MyClinicItemProvider(
        override val itemViewType: Int = ItemType.MY_CLINIC.intValue, 
        override val layoutId: Int = R.layout.item_my_clinic
    ) : BaseItemProvider<Clinic>() {
                             


        override fun convert(helper: BaseViewHolder, item: Clinic) {
            with (helper) {
                setText(R.id.mTvClinicName, item.name)
                setText(R.id.mTvClinicIntroduction, item.introduction)
                setText(R.id.mTvClinicAddress, item.address)
                // Loads the cover from item.image into mIvClinicCover, with the placeholder colour
                // shown in the meantime.
                imageLoader.with {
                    url = item.image
                    placeholder = R.color.placeholder
                }.into(helper.getView(R.id.mIvClinicCover))
            }
        }
    }

    class BoundClinicItemProvider(
        override val itemViewType: Int = ItemType.BOUND_CLINIC.intValue, 
        override val layoutId: Int = R.layout.item_bound_clinic
    ) : BaseItemProvider<Clinic>() {
                             


        override fun convert(helper: BaseViewHolder, item: Clinic) {
            with (helper) {
                setText(R.id.mTvClinicName, item.name)
                setText(R.id.mTvClinicIntroduction, item.introduction)
                setText(R.id.mTvClinicAddress, item.address)
                imageLoader.with {
                    url = item.image
                    placeholder = R.color.placeholder
                }.into(helper.getView(R.id.mIvClinicCover))
            }
        }
    }

    /**
     * Shared renderer for the binding and search rows; it differs from the two providers above
     * only by showing fullAddress in the address field.
     */
    abstract class BindingClinicsItemProvider(
       override val itemViewType: Int,
       override val layoutId: Int
    ) : BaseItemProvider<Clinic>() {
                             


       override fun convert(helper: BaseViewHolder, item: Clinic) {
            with (helper) {
                setText(R.id.mTvClinicName, item.name)
                setText(R.id.mTvClinicIntroduction, item.introduction)
                setText(R.id.mTvClinicAddress, item.fullAddress)
                imageLoader.with {
                    url = item.image
                    placeholder = R.color.placeholder
                }.into(helper.getView(R.id.mIvClinicCover))
            }
        }
    }

    /**
     * Only supplies the default view type and layout; all binding is inherited.
     */
    class BindingClinicItemProvider(
       itemViewType: Int = ItemType.BINDING_CLINIC.intValue, 
       layoutId: Int = R.layout.item_binding_clinic
    ) : BindingClinicsItemProvider(itemViewType,layoutId) {
                             

    }

    /**
     * Search results reuse the binding-row rendering with their own layout and view type.
     */
    class ClinicSearchItemProvider(
       itemViewType: Int = ItemType.CLINIC_SEARCH.intValue, 
       layoutId: Int = R.layout.item_clinic_search
    ) : BindingClinicsItemProvider(itemViewType,layoutId) {
                             

    }

    /**
     * Shared renderer for the three binding-record rows, which extends the binding-row fields with
     * the application time.
     */
    abstract class BindingRecordItemProvider(
       override val itemViewType: Int,
       override val layoutId: Int
    ) : BaseItemProvider<Clinic>() {
                             


       override fun convert(helper: BaseViewHolder, item: Clinic) {
            with (helper) {
                setText(R.id.mTvClinicName, item.name)
                setText(R.id.mTvClinicIntroduction, item.introduction)
                setText(R.id.mTvClinicAddress, item.fullAddress)
                // applyTime is written as given, so it needs no formatting here.
                setText(R.id.mTvClinicApplyingTime, item.applyTime)
                
                imageLoader.with {
                    url = item.image
                    placeholder = R.color.placeholder
                }.into(helper.getView(R.id.mIvClinicCover))
            }
        }
    }

    /**
     * Row for an application still under review.
     */
    class BindingRecordApplyingItemProvider(
       itemViewType: Int = ItemType.BINDING_RECORD_APPLYING.intValue, 
       layoutId: Int = R.layout.item_binding_record_applying
    ) : BindingRecordItemProvider(itemViewType,layoutId) {
                             

    }

    /**
     * Row for an approved application.
     */
    class BindingRecordPassedItemProvider(
       itemViewType: Int = ItemType.BINDING_RECORD_PASSED.intValue, 
       layoutId: Int = R.layout.item_binding_record_passed
    ) : BindingRecordItemProvider(itemViewType,layoutId) {
                             

    }

    /**
     * Row for a rejected application, registered under BINDING_RECORD_REJECTED.
     */
    class BindingRecordRefusedItemProvider(
       itemViewType: Int = ItemType.BINDING_RECORD_REJECTED.intValue, 
       layoutId: Int = R.layout.item_binding_record_refused
    ) : BindingRecordItemProvider(itemViewType,layoutId) {
                             

    }
}

/** The binding-record row that shows this application status. */
val Clinic.AuditStatus.clinicsAdapterItemType: ClinicsAdapter.ItemType
    get() = when (this) {
        // This when has no else branch, so adding an AuditStatus value will not compile until it
        // is mapped here.
        Clinic.AuditStatus.APPLYING -> ClinicsAdapter.ItemType.BINDING_RECORD_APPLYING
        Clinic.AuditStatus.PASSED -> ClinicsAdapter.ItemType.BINDING_RECORD_PASSED
        Clinic.AuditStatus.REJECTED -> ClinicsAdapter.ItemType.BINDING_RECORD_REJECTED
    }
