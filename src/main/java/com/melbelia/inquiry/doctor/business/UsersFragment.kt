/*
 * Shows one paged list of users in one of three modes set at creation: picking a patient, listing
 * students or listing fans. A companion factory stores the mode and an optional name in the
 * arguments Bundle, initData reads them into fields, and getAwaitBlock uses both to choose the
 * AppUserApi call for the current pageNumber. Every loaded User is tagged with the item type for
 * the mode, so the row layout and the row-click handling follow the mode.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.AppUserApi
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.mine.MyStudentDetailActivity
import com.melbelia.inquiry.doctor.business.pharmacy.PushProductActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import kotlinx.coroutines.CoroutineScope

/**
 * 选择患者
 *
 * 我的学生
 *
 * 我的粉丝
 *
 */
class UsersFragment : CoroutineBaseListFragment<UsersAdapter, User>(),
    OnItemChildClickListener {

    companion object {

        private const val TYPE = "type"

        private const val NAME = "name"

        /**
         * Patient selection puts no name into the Bundle, so initData leaves name empty in this
         * mode.
         */
        fun selectPatientNewInstance(): UsersFragment {
            val args = Bundle()
            args.putSerializable(TYPE, Type.SELECT_PATIENT)
            val fragment = UsersFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The name stored here is later passed to getStudentList together with the page number.
         */
        fun myStudentsNesInstance(name: String = ""): UsersFragment {
            val args = Bundle()
            args.putString(NAME, name)
            args.putSerializable(TYPE, Type.MY_STUDENTS)
            val fragment = UsersFragment()
            fragment.arguments = args
            return fragment
        }

        fun myFansNesInstance(name: String = ""): UsersFragment {
            val args = Bundle()
            args.putString(NAME, name)
            args.putSerializable(TYPE, Type.MY_FANS)
            val fragment = UsersFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each mode maps to the UsersAdapter item type that getAwaitBlock stamps, as its intValue, on
     * every loaded User.
     */
    enum class Type(val intValue: Int) {
        SELECT_PATIENT(7842) {
            override fun getUsersAdapterItemType(): UsersAdapter.ItemType {
                return UsersAdapter.ItemType.SELECT_PATIENT
            }
        },
        MY_STUDENTS(7843) {
            override fun getUsersAdapterItemType(): UsersAdapter.ItemType {
                return UsersAdapter.ItemType.MY_STUDENTS
            }
        },
        MY_FANS(7844) {
            override fun getUsersAdapterItemType(): UsersAdapter.ItemType {
                return UsersAdapter.ItemType.MY_FANS
            }
        };

        abstract fun getUsersAdapterItemType(): UsersAdapter.ItemType
    }

    /**
     * Stays SELECT_PATIENT when the Bundle lacks the mode or holds something that is not a Type,
     * since initData only overwrites it after a successful cast.
     */
    private var type: Type = Type.SELECT_PATIENT

    private var name = ""

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData(arguments: Bundle?) {
        if (arguments != null) {
            val type = arguments.getSerializable(TYPE) as? Type
            if (type != null) {
                this.type = type
            }
            // A missing NAME key yields an empty string, which is what patient-selection instances
            // always get.
            name = arguments.getString(NAME, "")
        }
    }

    override fun onDebouchingClick(view: View) {

    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The row's User is read by position from the list adapter, and each of the three ids
        // passes it to a different screen. Any other child id does nothing.
        val item = listAdapter.data[position]
        when (view.id) {
            R.id.mTvSelectPatientSelect -> {
                //推药
                PushProductActivity.start(item)
            }
            R.id.mIvSelectPatientOrder -> {
                QuickDrugOrderSettingsActivity.start(true, item, false)
            }
            R.id.mViewSelectPatientChat -> {
                ConversationGeneralActivity.start(item)
            }
        }
    }

    override fun getAdapter(): UsersAdapter = UsersAdapter().apply {
        setOnItemChildClickListener(this@UsersFragment)
        // Only rows tagged MY_STUDENTS respond to a plain row tap. Because getAwaitBlock gives
        // every row the same tag, the student detail screen opens only in MY_STUDENTS mode.
        setOnItemClickListener { _, _, position ->
            if (data[position].itemType == UsersAdapter.ItemType.MY_STUDENTS.intValue) {
                // 我的学生
                MyStudentDetailActivity.start(data[position])
            }
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<User> {
        return {
            // Computed once per load. In MY_FANS mode, for example, every returned User gets
            // UsersAdapter.ItemType.MY_FANS.intValue.
            val itemType = type.getUsersAdapterItemType().intValue
            val list = when (type) {
                Type.SELECT_PATIENT -> {
                    AppUserApi.getPatientList(pageNumber)
                }
                Type.MY_STUDENTS -> {
                    AppUserApi.getStudentList(pageNumber, name)
                }
                Type.MY_FANS -> {
                    AppUserApi.getFansList(pageNumber, name)
                }
            }.await()
            // Copies the users into a new ArrayList and sets itemType on each one, so the adapter
            // can choose the row layout for the mode.
            ArrayList<User>().apply {
                list.forEach {
                    it.itemType = itemType
                    add(it)
                }
            }
        }
    }
}
