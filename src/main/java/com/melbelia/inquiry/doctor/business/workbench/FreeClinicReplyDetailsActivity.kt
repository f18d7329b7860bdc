/*
 * Shows one free-clinic question by fetching it with FreeConsultationApi.getDetail and then
 * choosing a fragment for it by its status. The activity keeps only the id from its launch bundle.
 * The awaited block turns the fetched record into a pending-reply or a replied fragment, passes
 * the record to it as a parcelable argument, and puts that fragment in the container. Both
 * fragments extend ContainerFragment, which reads the record back in initData and draws the
 * question, its images and the asker in initView. Each fragment gets its layout from the
 * IPendingReply or IReplied interface it mixes in. A bus event triggers a reload.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.FreeConsultationApi
import com.melbelia.inquiry.doctor.api.response.FreeClinic
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.nineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.jeremyliao.liveeventbus.LiveEventBus
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope

/**
 * 公益行答复详情界面
 */
class FreeClinicReplyDetailsActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        private const val ID = "id"
        fun start(
            id: String
        ) {
            // The id goes in under the same ID key that initData later reads, so callers never
            // deal with the key themselves.
            val bundle = Bundle().apply {
                putString(ID, id)
            }
            ActivityUtils.startActivity(bundle, FreeClinicReplyDetailsActivity::class.java)
        }
    }

    /**
     * Stays empty until initData copies the extra; if the extra is missing, the fetch runs with an
     * empty id.
     */
    private var id = ""

    override fun bindTitle(): CharSequence = "公益行答复详情"

    override fun bindLayout(): Int = R.layout.activity_free_clinic_reply_details

    override fun initData(extras: Bundle?) {
        extras?.getString(ID)?.let { id = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initEventBus() {
        // Any post on this key, whatever its payload, calls againDoBusiness. Passing this as owner
        // ties the subscription to the activity's lifecycle.
        LiveEventBus
            .get("9371", Any::class.java)
            .observe(this, Observer {
                againDoBusiness()
            })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            FreeConsultationApi.getDetail(id).await().run {
                // find gives null for a status it does not know, and in that case no fragment is
                // placed and the container stays as it was.
                FreeClinic.Status.find(status)?.also {
                    // The when covers the enum cases handled here, and REPLIED and COMPLETED share
                    // the replied layout.
                    val fragment = when (it) {
                        FreeClinic.Status.PENDING_REPLY -> {
                            ContainerFragment.pendingReplyNewInstance(this)
                        }
                        FreeClinic.Status.REPLIED, FreeClinic.Status.COMPLETED -> {
                            ContainerFragment.repliedNewInstance(this)
                        }
                    }
                    // Replacing instead of adding means a reload after a bus event swaps the old
                    // fragment out rather than stacking a second one on it.
                    FragmentUtils.replace(supportFragmentManager, fragment, R.id.mFlFreeClinicReplyDetailsContainer)
                }
            }
        }
    }

    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.STATUS_VIEW

    override fun onDebouchingClick(v: View) {
    }

    /**
     * Layout ids come from this property, so a subclass picks its layout just by which of
     * IPendingReply or IReplied it implements; ContainerFragment.bindLayout() returns it.
     */
    private interface IContainer {
        @get:LayoutRes
        val bindLayout: Int
    }

    /**
     * 待回复fragment
     */
    class PendingReplyFragment : ContainerFragment(), IPendingReply {

        override fun initView(savedInstanceState: Bundle?) {
            // The super call fills the shared question views before the reply button gets its
            // listener.
            super.initView(savedInstanceState)
            applyDebouchingClickListener(
                debouchingClick,
                requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsReply)
            )
        }

        override fun onDebouchingClick(v: View) {
            super.onDebouchingClick(v)
            when (v) {
                // The view is matched by identity against the button looked up again, so any other
                // clicked view falls through to the empty branch.
                requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsReply) -> {
                    // Only the record's id is passed on; the reply screen gets nothing else from
                    // this fragment.
                    FreeClinicReplyActivity.start(
                        freeClinic.id
                    )
                }
                else -> {
                }
            }
        }

    }

    /**
     * 已回复fragment
     */
    class RepliedFragment : ContainerFragment(), IReplied {

        //region 全局变量
        private lateinit var drugsAdapter: DrugsAdapter
        //endregion

        //region view binding
        override fun initView(savedInstanceState: Bundle?) {
            super.initView(savedInstanceState)
            // Filled after super.initView, so the shared question part is already drawn when the
            // reply-specific fields are set.
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsReply).text =
                "回复：${freeClinic.doctorReply}"
            //region 内服药
            drugsAdapter = DrugsAdapter(
                freeClinic.goodsList?.map { it.apply { itemType = DrugsAdapter.ItemType.FREE_CLINIC_REPLY_DETAILS.intValue } }?.toMutableList()
            )
            // Each goods item was changed in place through apply to the free-clinic item type
            // before reaching the adapter, and a null goodsList gives the adapter null. Turning
            // off vertical scrolling keeps this list from scrolling by itself.
            requireView().findViewById<RecyclerView>(R.id.mRvFreeClinicReplyDetailsDrug).layoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean = false
                }
            requireView().findViewById<RecyclerView>(R.id.mRvFreeClinicReplyDetailsDrug).adapter =
                drugsAdapter
            //endregion
            //region 健康方案
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsPrescription).text =
                "健康方案：${freeClinic.prescription}"
            //endregion
            //region 使用方法
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsTakingMethod).text =
                "使用方法：${freeClinic.directions}"
            //endregion
            //region 专家意见
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsMedicalAdvice).text =
                "专家意见：${freeClinic.medicalAdvice}"
            //endregion
        }
        //endregion

    }

    private interface IPendingReply : IContainer {
        /**
         * Default getter supplying the pending-reply layout to any IContainer that mixes this in.
         */
        override val bindLayout: Int get() = R.layout.fragment_free_clinic_reply_details_pending_reply
    }

    private interface IReplied : IContainer {
        /**
         * Default getter supplying the replied layout.
         */
        override val bindLayout: Int get() = R.layout.fragment_free_clinic_reply_details_replied
    }

    abstract class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {

        companion object {
            /**
             * Shared key between both factories and initData; renaming it in one place only would
             * leave freeClinic at its empty default.
             */
            const val FREE_CLINIC = "freeClinic"

            /**
             * 待回复fragment实例
             */
            fun pendingReplyNewInstance(freeClinic: FreeClinic): PendingReplyFragment =
                PendingReplyFragment().apply {
                    // Fragment arguments are kept by the framework across re-creation, which is
                    // why the record travels here and not through a constructor.
                    arguments = Bundle().apply {
                        putParcelable(FREE_CLINIC, freeClinic)
                    }
                }

            /**
             * 已回复fragment实例
             */
            fun repliedNewInstance(freeClinic: FreeClinic): RepliedFragment =
                RepliedFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(FREE_CLINIC, freeClinic)
                    }
                }

        }

        //region 全局变量
        var freeClinic = FreeClinic()
        //endregion

        //region CoroutineBaseFragment方法和变量
        override fun bindLayout(): Int = bindLayout

        override fun initData(arguments: Bundle?) {
            // With no argument, freeClinic keeps its default empty FreeClinic.
            arguments?.getParcelable<FreeClinic>(FREE_CLINIC)?.let { freeClinic = it }
        }

        override fun initView(savedInstanceState: Bundle?) {
            setBackgroundColor(R.color._ffffff)
            //region 提问时间
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsQuestionTime).text =
                "${freeClinic.applyTime} 提问"
            //endregion
            //region 描述
            requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsDescription).text =
                freeClinic.description
            //region 描述图片
            val imageList = freeClinic.image.splitSemicolon.map {
                // Each piece from splitSemicolon becomes one nine-grid item; for example two
                // pieces give two cells.
                it.nineGrid
            }.toMutableList()
            requireView().findViewById<NineGridView>(R.id.mNgvFreeClinicReplyDetailsDescription)
                .render(imageList)
            // The grid is hidden when the list is empty, so a question without images leaves no
            // blank space.
            requireView().findViewById<NineGridView>(R.id.mNgvFreeClinicReplyDetailsDescription).visibility =
                if (imageList.isNotEmpty()) View.VISIBLE else View.GONE
            //endregion
            //endregion
            //region 用户信息
            (freeClinic.appUser ?: User()).also {
                // A missing appUser is replaced by a default User, so avatar, name, birthday and
                // gender can still be read.
                imageLoader.with {
                    url = it.avatar
                    placeholder = R.color.defaultAvatar
                }.into(requireView().findViewById<CircleImageView>(R.id.mCivFreeClinicReplyDetailsQuestionUserAvatar))
                // Name, age with the 岁 suffix, and gender are joined by getSplicePoint into one
                // line.
                requireView().findViewById<TextView>(R.id.mTvFreeClinicReplyDetailsQuestionUserInfo).text =
                    listOf(
                        it.name,
                        "${it.birthday.apiAge}岁",
                        it.gender.apiGender
                    ).getSplicePoint()
            }
            //endregion
        }

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
            // The block is empty: the fragment fetches nothing and shows only the record it got as
            // an argument.
            return {}
        }
        //endregion

        override fun onDebouchingClick(v: View) {
        }

    }

}
