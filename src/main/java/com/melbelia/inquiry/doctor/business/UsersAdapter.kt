/*
 * Binds User records to one of three row layouts: patient selection, students or fans. The layout
 * for each item is chosen by its itemType, which must equal one of the ItemType codes registered
 * as provider view types. All providers share one binding: avatar with placeholder, name, and a
 * gender-plus-age label joined by getSplicePoint.
 */
package com.melbelia.inquiry.doctor.business

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader

class UsersAdapter(data: MutableList<User>? = null) : BaseProviderMultiAdapter<User>(data) {

    /**
     * Each provider registers under its own itemViewType; an item whose itemType matches none of
     * them has no provider to render it.
     */
    init {
        addItemProvider(SelectPatientItemProvider())
        addItemProvider(MyStudentsItemProvider())
        addItemProvider(MyFansItemProvider())
        // Clicks on these child views are reported through the adapter's child click listener.
        addChildClickViewIds(
            R.id.mTvSelectPatientSelect,
            2131297578,
            R.id.mViewSelectPatientChat
        )
    }

    /**
     * These Int codes are compared against User.itemType and provider view types, so they must
     * stay distinct.
     */
    enum class ItemType(val intValue: Int) {
        SELECT_PATIENT(4080),
        MY_STUDENTS(4081),
        MY_FANS(4082),
    }

    override fun getItemType(data: List<User>, position: Int): Int {
        // Returns the stored code as is, so items must be tagged before they reach the adapter.
        return data[position].itemType
    }

    /**
     * Subclasses only supply the view type and layout, so every layout must contain the avatar,
     * name and sex-and-age views bound here.
     */
    open class UserItemProvider(override val itemViewType: Int, override val layoutId: Int) :
        BaseItemProvider<User>() {
        override fun convert(helper: BaseViewHolder, item: User) {
            imageLoader.with {
                url = item.avatar
                placeholder = R.color.defaultAvatar
            }.into(helper.getView(R.id.mImgSelectPatientHead))

            helper.setText(R.id.mTvSelectPatientName, item.name)
            // For example, a gender text and an age of 30 become the two parts ["gender", "30岁"],
            // joined by getSplicePoint.
            helper.setText(
                R.id.mTvSelectPatientSexAndAge,
                listOf(item.gender.apiGender, "${item.birthday.apiAge}岁").getSplicePoint()
            )
        }
    }

    /**
     * Default arguments tie this provider to its ItemType code and layout, which is why init
     * builds it with no arguments.
     */
    class SelectPatientItemProvider(
        itemViewType: Int = ItemType.SELECT_PATIENT.intValue,
        layoutId: Int = R.layout.item_select_patient
    ) :
        UserItemProvider(itemViewType, layoutId)

    class MyStudentsItemProvider(
        itemViewType: Int = ItemType.MY_STUDENTS.intValue,
        layoutId: Int = R.layout.item_my_students
    ) : UserItemProvider(itemViewType, layoutId)

    class MyFansItemProvider(
        itemViewType: Int = ItemType.MY_FANS.intValue,
        layoutId: Int = R.layout.item_my_fans
    ) : UserItemProvider(itemViewType, layoutId)
}
