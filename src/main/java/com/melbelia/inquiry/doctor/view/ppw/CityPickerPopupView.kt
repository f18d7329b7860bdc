/*
 * Shows a two-column province and city picker as a partial-shadow popup and reports the tapped
 * city through block. On creation it sets up both lists. It then parses the bundled area.json
 * asset off the main thread and puts an all-cities entry ahead of the parsed provinces. Checking a
 * province on the left fills the right list with that province's cities. Tapping a city passes it
 * to block and closes the popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.Checker
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.android.synthetic.main.ppw_city_picker.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class CityPickerPopupView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val selectedCity: Province.City? = null,
    val block: (Province.City) -> Unit
) : PartShadowPopupView(context) {

    var provinceAdapter: ProvinceAdapter? = null
    var cityAdapter: CityAdapter? = null
    private var parseJsonJob: Job? = null
    /**
     * Holds the provinces parsed from the asset. getHotProvince reads this field, so it must be
     * assigned before that call.
     */
    var jsonList: List<Province> = emptyList()

    override fun onCreate() {
        super.onCreate()
        mRvCityPickerProvince.layoutManager = LinearLayoutManager(context)
        provinceAdapter = ProvinceAdapter(R.layout.item_city_picker_province)
        mRvCityPickerProvince.adapter = provinceAdapter

        mRvCityPickerCity.layoutManager = LinearLayoutManager(context)
        cityAdapter = CityAdapter(R.layout.item_city_picker_city)
        // A tap on a position outside the current data skips block but still dismisses the popup.
        cityAdapter?.setOnItemClickListener { _, _, position ->
            cityAdapter?.data?.get(position)?.also {
                block(it)
            }
            dismiss()
        }
        mRvCityPickerCity.adapter = cityAdapter

        // Cancels any earlier parse, so a repeated onCreate cannot leave two jobs racing to fill
        // the province adapter.
        parseJsonJob?.cancel()
        parseJsonJob = lifecycleOwner.launch {
            val list = withContext(Dispatchers.IO) {
                val jsonStr = ResourceUtils.readAssets2String("area.json")
                val type = GsonUtils.getListType(Province::class.java)
                val jsonList = GsonUtils.fromJson<List<Province>>(jsonStr, type)
                // Assigned before getHotProvince runs below, because that method builds its entry
                // from this field. If this were skipped, the aggregate entry would have no cities.
                this@CityPickerPopupView.jsonList = jsonList

                val listArray: MutableList<Province> = mutableListOf()
                listArray.add(getHotProvince())
                listArray.addAll(jsonList)
                listArray
            }
            // Runs after withContext returns, in the coroutine's own context rather than on the IO
            // dispatcher.
            provinceAdapter?.setList(list)
        }
    }

    /**
     * Caps the popup height at 70% of the app screen height. For example, a height of 2000 px
     * gives a cap of 1400.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()

    override fun getImplLayoutId(): Int = R.layout.ppw_city_picker

    /**
     * Merges every province's cities, in asset order, into one entry. A null cityList adds
     * nothing, and an empty jsonList yields an entry with no cities.
     */
    fun getHotProvince(): Province {
        val cityList = mutableListOf<Province.City>()
        jsonList.forEach {
            cityList.addAll(it.cityList ?: emptyList())
        }
        return Province(cityList, "", name = "热门城市")
    }

    inner class ProvinceAdapter(layoutResId: Int, data: MutableList<Province>? = null) :
        BaseQuickAdapter<Province, BaseViewHolder>(
            layoutResId,
            data
        ) {
        /**
         * Keeps one checked province at a time. The registered Checker toggles the selected state
         * of the name view.
         */
        private val checkHelper = SingleCheckHelper()

        init {
            checkHelper.register(
                Province::class.java, Checker<Province, BaseViewHolder>(
                    { _, helper ->
                        helper.itemView.findViewById<TextView>(R.id.mTvCityPickerProvinceName).isSelected = true
                    },
                    { _, helper ->
                        helper.itemView.findViewById<TextView>(R.id.mTvCityPickerProvinceName).isSelected = false
                    }
                )
            )
            checkHelper.addOnCheckListener(Province::class.java, object :
                CheckHelper.OnCheckListener<Province, RecyclerView.ViewHolder> {
                override fun onCheck(item: Province, viewHolder: RecyclerView.ViewHolder, check: Boolean) {
                    // Only a newly checked province updates the right list. Unchecks are ignored,
                    // so the list keeps its cities until another province is checked.
                    if (!check) return
                    cityAdapter?.setList(item.cityList)
                }
            })
        }

        override fun convert(holder: BaseViewHolder, item: Province) {
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvCityPickerProvinceName, item.name)
        }

        // Checks the province containing the selected city, otherwise the first one
        override fun setList(list: Collection<Province>?) {
            val provinces = list?.toList()
            // The aggregate entry comes first and holds every city, so it matches whenever
            // selectedCity's id equals any city's id. For example, in [all cities, A, B], a city
            // from B checks the aggregate entry, not B. If nothing matches, the first row is
            // checked.
            val checkItem =
                    provinces?.firstOrNull { item -> item.cityList?.firstOrNull { it.id == selectedCity?.id } != null }
                    ?: provinces?.getOrNull(0)
            checkItem?.also {
                // Added before the base adapter receives the rows, so convert binds them with this
                // check already present.
                checkHelper.add(it)
            }
            super.setList(provinces)
        }
    }

    class CityAdapter(layoutResId: Int, data: MutableList<Province.City>? = null) :
        BaseQuickAdapter<Province.City, BaseViewHolder>(
            layoutResId,
            data
        ) {
        override fun convert(holder: BaseViewHolder, item: Province.City) {
            holder.setText(R.id.mTvCityPickerCityName, item.name)
        }
    }
}
