/*
 * Binds a list of Course records to a RecyclerView. Each row's layout and binding are chosen by
 * the Course's own itemType. Every provider registered in init declares one view type and one
 * layout, and the multi-provider adapter sends each position to the provider whose itemViewType
 * equals that Course's itemType. Review-state rows share a base that fills the common course
 * fields, then each subclass sets its own status and option button. Catalog rows build their time
 * and status text from the live fields and coursesState, and taps on tvOption reach the adapter's
 * child-click listener.
 */
package com.melbelia.inquiry.doctor.business

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Course
import com.pelvatro.base.util.imageLoader
import java.util.Date
import timber.log.Timber

class CoursesAdapter(data: MutableList<Course>? = null) : BaseProviderMultiAdapter<Course>(data) {
    init {
        // Providers are keyed by itemViewType, so each registered provider needs a distinct
        // CourseItemType value or one would shadow another.
        addItemProvider(HeritageWithTeachersUnderReviewItemProvider())
        addItemProvider(HeritageWithTeachersDetailsDirectoryUnderReviewItemProvider())
        addItemProvider(CourseCatalogItemProvider())

        addItemProvider(CheckingItemProvider())
        addItemProvider(CheckFailItemProvider())
        addItemProvider(SigningItemProvider())
        addItemProvider(ProgressingItemProvider())
        addItemProvider(FinishedItemProvider())

        addItemProvider(CheckSuccessItemProvider())
        addItemProvider(CatalogItemProvider())

        // Only tvOption is registered, so the child-click listener fires for the option button.
        // Its label changes by state, for example cancel review, query result, go live or enter
        // live.
        addChildClickViewIds(R.id.tvOption)
    }

    /**
     * The view type comes straight from the data item, so the list itself decides which provider
     * renders each position.
     */
    override fun getItemType(data: List<Course>, position: Int): Int {
        return data[position].itemType

    }

    /**
     * Base for review-state rows. Subclasses call super first and then overwrite only the status
     * and option views.
     */
    open class CourseCheckItemProvider(
        override val itemViewType: Int,
        override val layoutId: Int
    ) :
        BaseItemProvider<Course>() {

        override fun convert(helper: BaseViewHolder, item: Course) {
            // The category may be absent, so its name is read through a safe call.
            helper.setText(R.id.tvCatalogName, item.category?.name)
            imageLoader.with {
                url = item.coverImage
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.ivCover))
            helper.setText(com.pelvatro.network.R.id.tvTitle, item.title)
            helper.setText(R.id.tvSynopsis, item.synopsis)
            // The price is shown with a ¥ prefix, and the sign-up count is followed by the sign-up
            // label.
            helper.setText(R.id.tvPrice, "¥" + item.price)
            helper.setText(R.id.tvSignUpCount, "${item.signUpCount}报名")
        }
    }

    class CheckingItemProvider(
        override val itemViewType: Int = CourseItemType.CHECKING.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers_under_review
    ) :
        CourseCheckItemProvider(itemViewType, layoutId) {

        override fun convert(helper: BaseViewHolder, item: Course) {
            super.convert(helper, item)
            // Under-review rows keep the option button as a cancel-review action.
            helper.setText(R.id.tvStatus, "状态：审核中")
            helper.setText(R.id.tvOption, "取消审核")
        }
    }

    class CheckFailItemProvider(
        override val itemViewType: Int = CourseItemType.CHECK_FAIL.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers_under_review
    ) :
        CourseCheckItemProvider(itemViewType, layoutId) {

        override fun convert(helper: BaseViewHolder, item: Course) {
            super.convert(helper, item)
            helper.setText(R.id.tvStatus, "状态：审核失败")

            // A failed review shows the status in red and restyles the option as a grey link on a
            // white background.
            helper.setTextColorRes(R.id.tvStatus, R.color._ed4b4b)

            helper.setText(R.id.tvOption, "审核结果查询 >")
            helper.setTextColorRes(R.id.tvOption, R.color._c0c0c0)
            helper.setBackgroundResource(R.id.tvOption, R.color._ffffff)
        }
    }

    class CheckSuccessItemProvider(
        override val itemViewType: Int = CourseItemType.CHECK_SUCCESS.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers_under_review
    ) :
        CourseCheckItemProvider(itemViewType, layoutId) {

        override fun convert(helper: BaseViewHolder, item: Course) {
            super.convert(helper, item)
            helper.setText(R.id.tvStatus, "状态：审核成功")
            helper.setTextColorRes(R.id.tvStatus, R.color._525050)
            helper.setText(R.id.tvOption, "取消审核")
            // The cancel text is set but the button is hidden, so successful reviews show no
            // action.
            helper.setVisible(R.id.tvOption, false)
        }
    }

    /**
     * Binds the same fields as CourseCheckItemProvider, but to the suffixed view ids used by
     * item_heritage_with_teachers.
     */
    open class CourseItemProvider(override val itemViewType: Int, override val layoutId: Int) :
        BaseItemProvider<Course>() {

        override fun convert(helper: BaseViewHolder, item: Course) {
            helper.setText(R.id.tvCatalogName1, item.category?.name)
            imageLoader.with {
                url = item.coverImage
                placeholder = R.color.placeholder
            }.into(helper.getView(R.id.ivCover1))
            helper.setText(R.id.tvTitle1, item.title)
            helper.setText(R.id.tvSynopsis1, item.synopsis)
            helper.setText(R.id.tvPrice1, "¥" + item.price)
            helper.setText(R.id.tvSignUpCount1, "${item.signUpCount}报名")
        }
    }

    /**
     * SIGNING, PROGRESSING and FINISHED rows differ only in view type and render identically.
     */
    class SigningItemProvider(
        override val itemViewType: Int = CourseItemType.SIGNING.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers
    ) :
        CourseItemProvider(itemViewType, layoutId)

    class ProgressingItemProvider(
        override val itemViewType: Int = CourseItemType.PROGRESSING.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers
    ) :
        CourseItemProvider(itemViewType, layoutId)

    class FinishedItemProvider(
        override val itemViewType: Int = CourseItemType.FINISHED.intValue,
        override val layoutId: Int = R.layout.item_heritage_with_teachers
    ) :
        CourseItemProvider(itemViewType, layoutId)


    /**
     * This and the next two providers inflate their layout but bind no Course data, because their
     * convert bodies are empty.
     */
    class HeritageWithTeachersUnderReviewItemProvider(
        itemViewType: Int = CourseItemType.HERITAGE_WITH_TEACHERS_UNDER_REVIEW.intValue,
        layoutId: Int = R.layout.item_heritage_with_teachers_under_review
    ) :
        BaseItemProvider<Course>() {

        override val itemViewType = itemViewType
        override val layoutId = layoutId

        override fun convert(helper: BaseViewHolder, data: Course) {

        }
    }

    class HeritageWithTeachersDetailsDirectoryUnderReviewItemProvider(
        itemViewType: Int = CourseItemType.HERITAGE_WITH_TEACHERS_DETAILS_DIRECTORY_UNDER_REVIEW.intValue,
        layoutId: Int = R.layout.item_heritage_with_teachers_details_directory_under_review
    ) :
        BaseItemProvider<Course>() {

        override val itemViewType = itemViewType
        override val layoutId = layoutId

        override fun convert(helper: BaseViewHolder, data: Course) {

        }
    }

    class CourseCatalogItemProvider(
        itemViewType: Int = CourseItemType.COURSE_CATALOG.intValue,
        layoutId: Int = R.layout.item_course_catalog
    ) :
        BaseItemProvider<Course>() {

        override val itemViewType = itemViewType
        override val layoutId = layoutId

        override fun convert(helper: BaseViewHolder, data: Course) {

        }
    }

    class CatalogItemProvider(
        itemViewType: Int = CourseItemType.CATALOG.intValue,
        layoutId: Int = R.layout.item_catalog
    ) :
        BaseItemProvider<Course>() {

        override val itemViewType = itemViewType
        override val layoutId = layoutId

        override fun convert(helper: BaseViewHolder, data: Course) {

            helper.setText(R.id.tvName, data.live?.name)
            // A liveStatus of 3 shows a duration in place of the scheduled time.
            if (data.live?.liveStatus == 3) {
                //已结束
                try {
                    // string2Millis parses with the utility's default pattern, yyyy-MM-dd
                    // HH:mm:ss. A parse failure is caught below and the time text is cleared, so a
                    // recycled row does not keep an earlier value.
                    val startDate = TimeUtils.string2Millis(data.live?.startTime)
                    val endDate = TimeUtils.string2Millis(data.live?.endTime)
                    // The span runs from start to end, with end passed first. A precision of 4
                    // allows up to four units in the text, down to seconds.
                    helper.setText(
                        R.id.tvLiveTime,
                        "时长: " + TimeUtils.getFitTimeSpan(
                            Date(endDate),
                            Date(startDate),
                            4
                        )
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                    helper.setText(R.id.tvLiveTime, "")
                }

            } else {
                //直播时间
                val startTimes = data.live?.endTime?.split(" ")

                // The substrings assume the yyyy-MM-dd HH:mm:ss layout. Start 0..16 keeps date
                // plus HH:mm, and end 11..16 keeps only HH:mm. For example, a start at 14:00:00
                // and an end at 15:30:00 give "<date> 14:00-15:30".
                helper.setText(
                    R.id.tvLiveTime,
                    "直播时间: ${data.live?.startTime?.substring(
                        0,
                        16
                    )}-${data.live?.endTime?.substring(11, 16)}"
                )
            }

            // States 1 and 2 are review states and hide the option. States 3 to 5 depend on the
            // live status. Any other value sets neither the status nor the option.
            when (data.coursesState) {
                1 -> {
                    helper.setText(R.id.tvStatus, "审核中")
                    helper.setVisible(R.id.tvOption, false)
                }
                2 -> {
                    helper.setText(R.id.tvStatus, "审核失败")
                    helper.setVisible(R.id.tvOption, false)

                }
                3, 4, 5 -> {
                    // Not started (1) offers a yellow go-live button, live (2) offers enter-live,
                    // and ended (3) hides the button. Any other or null liveStatus leaves both
                    // views untouched.
                    when (data.live?.liveStatus) {
                        1 -> {
                            helper.setText(R.id.tvStatus, "未开播")

                            helper.setText(R.id.tvOption, "开播")
                            helper.setVisible(R.id.tvOption, true)
                            helper.setBackgroundResource(R.id.tvOption, R.drawable.bg_yellow)
                        }
                        2 -> {
                            helper.setText(R.id.tvStatus, "直播中")

                            helper.setText(R.id.tvOption, "进入直播")
                            helper.setVisible(R.id.tvOption, true)
                            helper.setBackgroundResource(R.id.tvOption, R.drawable.bg_yellow)
                        }
                        3 -> {
                            helper.setText(R.id.tvStatus, "已结束")
                            helper.setVisible(R.id.tvOption, false)
                        }
                    }
                }
            }
        }
    }


}
