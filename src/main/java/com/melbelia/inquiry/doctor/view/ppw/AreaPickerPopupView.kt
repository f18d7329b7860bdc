/*
 * Lets the user pick a province, city and area from three linked wheels inside a bottom popup.
 * onCreate builds the picker into the popup's container. Each onShow re-reads area.json from
 * assets and flattens it into three parallel name lists. It then pre-selects the given province,
 * city and area by name. Picker callbacks keep three index fields current. On confirm, those
 * indices are mapped back to objects for confirmBlock. Both buttons close the popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_area_picker.view.*

class AreaPickerPopupView(
    context: Context,
    private val province: Province? = null,
    private val city: Province.City? = null,
    private val area: Province.City.Area? = null,
    private val cancelBlock: (() -> Unit)? = null,
    private val confirmBlock: (Province?, Province.City?, Province.City.Area?) -> Unit
) : BottomPopupView(context),
    View.OnClickListener {

    // Built in onCreate, so onShow and onClick rely on onCreate having run first.
    private lateinit var mOptionsPickerView: OptionsPickerView<String>
    // Index into provinceList, then into that province's cityList, then into that city's areaList;
    // both picker listeners below overwrite all three together.
    private var selectedOptions1 = 0
    private var selectedOptions2 = 0
    private var selectedOptions3 = 0

    // Empty until onShow parses the asset, so a confirm before that passes three nulls.
    private var provinceList: List<Province> = emptyList()

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_area_picker
    }

    override fun onCreate() {
        super.onCreate()
        // The select callback fires when returnData is called on confirm; the change listener
        // below fires while the wheels scroll.
        mOptionsPickerView = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                selectedOptions1 = options1
                selectedOptions2 = options2
                selectedOptions3 = options3
            }
        }).setLayoutRes(R.layout.pickerview_nation, CustomListener { })
            .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {
                override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
                    selectedOptions1 = options1
                    selectedOptions2 = options2
                    selectedOptions3 = options3
                }
            }).setDividerColor(ColorUtils.getColor(R.color._dcdde0))
            .setTextColorCenter(ColorUtils.getColor(R.color._323233))
            .setTextColorOut(ColorUtils.getColor(R.color._969799))
            .setContentTextSize(17)
            .setItemVisibleCount(5)
            .setLineSpacingMultiplier(2.5f)
            .setDecorView(mFlAreaPickerContainer).setOutSideCancelable(false).build()
        applyDebouchingClickListener(mTvAreaPickerConfirm, mTvAreaPickerCancel)
    }

    override fun onShow() {
        super.onShow()
        // The file is read and parsed again on every show, and provinceList is replaced each time.
        val areaJson = ResourceUtils.readAssets2String("area.json")
        provinceList = GsonUtils.fromJson<List<Province>>(
            areaJson,
            GsonUtils.getListType(Province::class.java)
        )
        val optionsItems1 = ArrayList<String>()
        val optionsItems2 = ArrayList<List<String>>()
        val optionsItems3 = ArrayList<List<List<String>>>()
        for (i in provinceList.indices) {
            val province = provinceList[i]
            optionsItems1 += province.name
            val cityNames = ArrayList<String>()
            val areaNamesByCity = ArrayList<List<String>>()

            val cityList = province.cityList
            // A province with no cities gets one blank city holding one blank area, so the second
            // and third lists stay aligned with province indices. For example, if province 3 has
            // no cities, optionsItems2[3] = [""] and optionsItems3[3] = [[""]].
            if (cityList.isNullOrEmpty()) {
                cityNames += ""
                areaNamesByCity += mutableListOf("")
            } else {
                for (j in cityList.indices) {
                    val city = cityList[j]
                    cityNames += city.name // 城市名称
                    val areaList = city.areaList
                    // A city with no areas gets one blank area for the same alignment reason.
                    if (areaList.isNullOrEmpty()) {
                        areaNamesByCity += mutableListOf("")
                    } else {
                        var areaNames = mutableListOf<String>()
                        for (k in areaList.indices) {
                            areaNames += areaList[k].name
                        }
                        areaNamesByCity += areaNames
                    }
                }
            }
            optionsItems2 += cityNames
            optionsItems3 += areaNamesByCity
        }
        mOptionsPickerView.setPicker(optionsItems1, optionsItems2, optionsItems3)
        // indexOfFirst returns -1 when no name matches, and coerceAtLeast turns that into 0. So an
        // unknown province selects the first province, and the city and area are then searched
        // within that first entry.
        if (province != null) {
            selectedOptions1 = provinceList.indexOfFirst { it.name == province.name }.coerceAtLeast(0)
            val presetCities = provinceList.getOrNull(selectedOptions1)?.cityList
            // If the city name is not found in the chosen province, index 0 is used, and the area
            // is then looked up in that first city.
            selectedOptions2 = presetCities?.indexOfFirst { it.name == city?.name }?.coerceAtLeast(0) ?: 0
            val presetAreas = presetCities?.getOrNull(selectedOptions2)?.areaList
            selectedOptions3 = presetAreas?.indexOfFirst { it.name == area?.name }?.coerceAtLeast(0) ?: 0
            mOptionsPickerView.setSelectOptions(selectedOptions1, selectedOptions2, selectedOptions3)
        }
        mOptionsPickerView.show(false)
    }

    override fun onClick(v: View?) {
        if (v == mTvAreaPickerCancel) {
            cancelBlock?.invoke()
        } else if (v == mTvAreaPickerConfirm) {
            // Pushes the wheels' current positions through the select listener, so the three
            // indices are fresh before the lookup.
            mOptionsPickerView.returnData()
            // getOrNull turns blank placeholder picks into nulls. For example, a province without
            // cities gives index 0 on a null cityList, so city and area come back as null.
            val selectedProvince = provinceList.getOrNull(selectedOptions1)
            val selectedCity = selectedProvince?.cityList?.getOrNull(selectedOptions2)
            val selectedArea = selectedCity?.areaList?.getOrNull(selectedOptions3)
            confirmBlock(selectedProvince, selectedCity, selectedArea)
        }
        // Runs after any click that reaches here, so both cancel and confirm close the popup.
        dismiss()
    }
}
