/*
 * Shows the wallet log as two swipeable tabs, expenditure and income, and each tab is a paged list
 * fetched for a date range. The activity creates both fragments, puts them in a lazy pager and
 * links the pager to the tab layout. Both tabs share one base fragment. It holds the start and end
 * date strings, lets the user change them through time-picker popups and reloads the list when
 * search is tapped. Subclasses only supply their layout and API call. The income tab adds a
 * single-choice row of flow types, and the chosen type is sent as an extra filter.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorWalletLogApi
import com.melbelia.inquiry.doctor.api.request.GetWalletLogFlowType
import com.melbelia.inquiry.doctor.api.request.GetWalletLogType
import com.melbelia.inquiry.doctor.api.response.BalanceDetails
import com.melbelia.inquiry.doctor.text.apiDate
import com.melbelia.inquiry.doctor.text.apiMillis
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.TimePickerPopupView
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.Checker
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.pt2px
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.noober.background.drawable.DrawableCreator
import kotlinx.android.synthetic.main.activity_balance_details.*
import kotlinx.android.synthetic.main.fragment_balance_details_income.*
import kotlinx.coroutines.CoroutineScope

class BalanceDetailsActivity : CoroutineBaseTitleActivity<Unit>() {
  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

  override fun bindLayout(): Int {
    return R.layout.activity_balance_details
  }

  override fun initData(extras: Bundle?) {
  }

  override fun bindTitle(): CharSequence = "余额明细"

  override fun initView(savedInstanceState: Bundle?) {
    // List order decides page order, so it has to line up with the order of tabs in the tab layout
    // linked below.
    val fragmentList = listOf<Fragment>(
      ContainerFragment.expenditureNewInstance(),
      ContainerFragment.incomeNewInstance(),
    )

    mVpBalanceDetailsContainer.run {
      // With two fragments lastIndex is 1, so the tab that is off screen stays alive and keeps its
      // dates and loaded rows when the user switches tabs.
      offscreenPageLimit = fragmentList.lastIndex
      adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragmentList)
    }

    // Keeps the pager position and the selected tab in step, for both swipes and tab taps.
    ViewPager1Delegate.install(mVpBalanceDetailsContainer, mDtlBalanceDetails)
  }

  override fun onDebouchingClick(view: View) {
  }

  companion object {
    fun start() {
      ActivityUtils.startActivity(BalanceDetailsActivity::class.java)
    }
  }

  private interface IContainer {
    val bindLayout: Int

    suspend fun getBalanceDetailsList(): List<BalanceDetails>
  }

  /**
   * Base for both tabs. Subclasses provide bindLayout and getBalanceDetailsList through the
   * private interfaces, and everything else is shared here.
   */
  abstract class ContainerFragment :
    CoroutineBaseListFragment<BalanceDetailsAdapter, BalanceDetails>(), IContainer {
    /**
     * Dates are kept as apiDate strings. The labels show them, the requests send them as they are,
     * and apiMillis turns them back into time for the picker.
     */
    var start = ""
    var end = ""

    /**
     * The refresh layout resource comes from bindLayout, which IExpenditure or IIncome supplies.
     */
    override fun bindRefreshLayout(): Int {
      return bindLayout
    }

    override fun initData(arguments: Bundle?) {
      // Both dates start as today, so the first load asks only for today's records.
      start = TimeUtils.getNowMills().apiDate
      end = start
    }

    override fun initView(savedInstanceState: Bundle?) {
      mTvBalanceDetailsStartTime.text = start
      mTvBalanceDetailsEndTime.text = end

      mRvRefreshList.run {
        clipToPadding = false
        // With clipToPadding off, the 20pt top and bottom padding is empty space that rows can
        // still scroll through.
        setPadding(0, pt2px(20f), 0, pt2px(20f))
      }

      applyDebouchingClickListener(
        debouchingClick,
        mLlBalanceDetailsStartTime,
        mLlBalanceDetailsEndTime,
        mTvBalanceDetailsSearch
      )
    }

    override fun onDebouchingClick(view: View) {
      when (view) {
        mLlBalanceDetailsStartTime -> {
          val context = view.context
          // The picker opens on the current start date and allows no date later than now. Choosing
          // a date only updates the field and label, and the list reloads when search is tapped.
          val ppw = TimePickerPopupView(
            context,
            date = TimeUtils.millis2Date(start.apiMillis),
            endDate = TimeUtils.getNowDate()
          ) {
            start = it.time.apiDate
            mTvBalanceDetailsStartTime.text = start
          }
          PopupViewHelper.show(context, ppw)
        }

        mLlBalanceDetailsEndTime -> {
          val context = view.context
          // Works the same way as the start picker, but reads and writes end.
          val ppw = TimePickerPopupView(
            context,
            date = TimeUtils.millis2Date(end.apiMillis),
            endDate = TimeUtils.getNowDate()
          ) {
            end = it.time.apiDate
            mTvBalanceDetailsEndTime.text = end
          }
          PopupViewHelper.show(context, ppw)
        }

        // Reloads with whatever start, end and, for income, flow type are set at that moment.
        mTvBalanceDetailsSearch -> againDoBusiness()
      }
    }

    companion object {
      fun expenditureNewInstance(): ExpenditureFragment {
        return ExpenditureFragment()
      }

      fun incomeNewInstance(): IncomeFragment {
        return IncomeFragment()
      }
    }

    override fun getAdapter(): BalanceDetailsAdapter {
      return BalanceDetailsAdapter()
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
      return LinearLayoutManager(context)
    }

    // Items with a known type get the matching adapter item type; others keep their default.
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<BalanceDetails> = {
      mutableListOf<BalanceDetails>().apply {
        // Fetches the page for the current pageNumber through the subclass and copies the rows
        // into a new list in the same order.
        getBalanceDetailsList().forEach {
          BalanceDetails.Type.find(it.type)?.let { type ->
            it.itemType = type.getBalanceDetailsAdapterItemType().intValue
          }
          this += it
        }
      }
    }

    /**
     * With load-more on, later pages are requested through pageNumber, which both subclasses pass
     * to the API.
     */
    override fun isEnableLoadMore(): Boolean {
      return true
    }
  }

  private interface IExpenditure : IContainer {
    override val bindLayout: Int
      get() = R.layout.fragment_balance_details_expenditure
  }

  class ExpenditureFragment : ContainerFragment(), IExpenditure {
    /**
     * Expenditure requests carry no flow-type filter.
     */
    override suspend fun getBalanceDetailsList(): List<BalanceDetails> {
      return DoctorWalletLogApi.getWalletLog(
        GetWalletLogType.EXPENDITURE,
        start,
        end,
        pageNumber
      ).await()
    }
  }

  private interface IIncome : IContainer {
    override val bindLayout: Int
      get() = R.layout.fragment_balance_details_income
  }

  class IncomeFragment : ContainerFragment(), IIncome {
    override fun initView(savedInstanceState: Bundle?) {
      super.initView(savedInstanceState)

      mRvBalanceDetailsType.run {
        layoutManager = FlexboxLayoutManager(this@IncomeFragment.context)

        // Labels come from GetWalletLogFlowType.getIncomeTypeList. The flexbox layout manager
        // wraps them onto as many rows as needed.
        incomeTypeAdapter = IncomeTypeAdapter(
          data = GetWalletLogFlowType.getIncomeTypeList().toMutableList()
        )

        adapter = incomeTypeAdapter

        // A transparent 12pt square that works only as a spacer between flexbox items.
        val drawable = DrawableCreator.Builder()
          .setSolidColor(getColorInt(R.color._00000000))
          .setSizeHeight(pt2px(12f))
          .setSizeWidth(pt2px(12f))
          .build()

        val flexboxItemDecoration = FlexboxItemDecoration(this@IncomeFragment.context)
        flexboxItemDecoration.setDrawable(drawable)

        mRvBalanceDetailsType.addItemDecoration(flexboxItemDecoration)
      }
    }

    override suspend fun getBalanceDetailsList(): List<BalanceDetails> {
      // Adds getWalletLogFlowType, which stays null until the check listener below sets it.
      return DoctorWalletLogApi.getWalletLog(
        GetWalletLogType.INCOME,
        start,
        end,
        pageNumber,
        getWalletLogFlowType,
      ).await()
    }

    private lateinit var incomeTypeAdapter: IncomeTypeAdapter

    private var getWalletLogFlowType: GetWalletLogFlowType? = null

    inner class IncomeTypeAdapter(
      layoutResId: Int = R.layout.item_income_type,
      data: MutableList<String>? = null
    ) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
      /**
       * Allows only one label to be checked at a time.
       */
      private val checkHelper: SingleCheckHelper = SingleCheckHelper()

      init {
        // The first lambda runs on check: it marks the row selected and reloads the list. The
        // second runs on uncheck and clears the selection.
        checkHelper.register(String::class.java, Checker(
          { _: String, helper: BaseViewHolder ->
            helper.itemView.isSelected = true

            againDoBusiness()
          },
          { _: String, helper: BaseViewHolder ->
            helper.itemView.isSelected = false
          }
        ))

        // Tapping the checked label does not clear it, so one type always stays selected once any
        // is chosen.
        checkHelper.setCanCancel(false)

        checkHelper.addOnCheckListener(String::class.java, object :
          CheckHelper.OnCheckListener<String, RecyclerView.ViewHolder> {
          override fun onCheck(
            item: String?,
            helper: RecyclerView.ViewHolder?,
            isChecked: Boolean
          ) {
            // Uncheck events for the label that was checked before are ignored, so only the newly
            // checked label sets the filter.
            if (!isChecked) return

            // Maps the label text back to its flow type. The !! relies on the helper passing a
            // non-null item when a check happens.
            getWalletLogFlowType = GetWalletLogFlowType.find(item!!)
          }
        })

        // Pre-selects the first label. An empty or null list skips this step and leaves nothing
        // selected.
        data?.getOrNull(0)?.let {
          checkHelper.add(it)
        }
      }

      override fun convert(holder: BaseViewHolder, item: String) {
        // Binding through the helper lets recycled rows show the right checked state for their
        // item.
        checkHelper.bind(item, holder, holder.itemView)

        holder
          .setText(R.id.mTvIncomeType, item)
      }
    }
  }
}
