/*
 * Shows a bottom popup holding a one-column wheel picker of ethnic group names and reports the
 * user's choice through confirmBlock or cancelBlock, with the caller's nation preselected.
 * onCreate builds the picker inside the popup's container and wires the confirm and cancel views.
 * onShow then parses the built-in JSON list into nationList and loads it into the wheel. Both
 * picker listeners map a wheel index back to nationList and store that name in selectedNation,
 * which onClick hands to confirmBlock.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.lxj.xpopup.core.BottomPopupView

/**
 * 选择民族
 */
class NationPopupView(
        context: Context,
        private val nation: String? = null,
        private val cancelBlock: (() -> Unit)? = null,
        private val confirmBlock: ((String) -> Unit)? = null) : BottomPopupView(context), View.OnClickListener {

    /**
     * Built in onCreate and used by onShow and onClick, so those two depend on onCreate having run
     * first.
     */
    private lateinit var mOptionsPickerView: OptionsPickerView<String>

    /**
     * The getter rebuilds this JSON text on every read. onShow parses it with Gson into a
     * List<String>, so the wheel shows the names in array order.
     */
    private val nationJson: String
        get() = "[\n" +
                "\t\"汉族\",\n" +
                "\t\"蒙古族\",\n" +
                "\t\"彝族\",\n" +
                "\t\"侗族\",\n" +
                "\t\"哈萨克族\",\n" +
                "\t\"畲族\",\n" +
                "\t\"纳西族\",\n" +
                "\t\"仫佬族\",\n" +
                "\t\"仡佬族\",\n" +
                "\t\"怒族\",\n" +
                "\t\"保安族\",\n" +
                "\t\"鄂伦春族\",\n" +
                "\t\"回族\",\n" +
                "\t\"壮族\",\n" +
                "\t\"瑶族\",\n" +
                "\t\"傣族\",\n" +
                "\t\"高山族\",\n" +
                "\t\"景颇族\",\n" +
                "\t\"羌族\",\n" +
                "\t\"锡伯族\",\n" +
                "\t\"乌孜别克族\",\n" +
                "\t\"裕固族\",\n" +
                "\t\"赫哲族\",\n" +
                "\t\"藏族\",\n" +
                "\t\"布依族\",\n" +
                "\t\"白族\",\n" +
                "\t\"黎族\",\n" +
                "\t\"拉祜族\",\n" +
                "\t\"柯尔克孜族\",\n" +
                "\t\"布朗族\",\n" +
                "\t\"阿昌族\",\n" +
                "\t\"俄罗斯族\",\n" +
                "\t\"京族\",\n" +
                "\t\"门巴族\",\n" +
                "\t\"维吾尔族\",\n" +
                "\t\"朝鲜族\",\n" +
                "\t\"土家族\",\n" +
                "\t\"傈僳族\",\n" +
                "\t\"水族\",\n" +
                "\t\"土族\",\n" +
                "\t\"撒拉族\",\n" +
                "\t\"普米族\",\n" +
                "\t\"鄂温克族\",\n" +
                "\t\"塔塔尔族\",\n" +
                "\t\"珞巴族\",\n" +
                "\t\"苗族\",\n" +
                "\t\"满族\",\n" +
                "\t\"哈尼族\",\n" +
                "\t\"佤族\",\n" +
                "\t\"东乡族\",\n" +
                "\t\"达斡尔族\",\n" +
                "\t\"毛南族\",\n" +
                "\t\"塔吉克族\",\n" +
                "\t\"德昂族\",\n" +
                "\t\"独龙族\",\n" +
                "\t\"基诺族\"\n" +
                "]"

    /**
     * Holds the last name reported by the picker. It stays empty until a listener fires with an
     * index inside nationList.
     */
    private var selectedNation: String = ""
    /**
     * Empty until onShow fills it, so any index that arrives earlier is ignored by getOrNull.
     */
    private var nationList: List<String> = emptyList()

    override fun onCreate() {
        super.onCreate()
        mOptionsPickerView = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // getOrNull leaves selectedNation unchanged for an index outside nationList
                // instead of throwing.
                nationList.getOrNull(options1)?.let {
                    selectedNation = it
                }
            }

        })
                .setLayoutRes(R.layout.pickerview_nation, object : CustomListener {
                    override fun customLayout(v: View?) {

                    }
                })
                .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {

                    // Fires while the wheel scrolls, so selectedNation follows the centred item
                    // even before confirm is pressed.
                    override fun onOptionsSelectChanged(option1: Int, option2: Int, option3: Int) {
                        nationList.getOrNull(option1)?.let {
                            selectedNation = it
                        }
                    }

                })
                .setDividerColor(ColorUtils.getColor(R.color._dcdde0))
                .setTextColorCenter(ColorUtils.getColor(R.color._323233))
                .setTextColorOut(ColorUtils.getColor(R.color._969799))
                .setContentTextSize(17)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.5f)
                .setDecorView(findViewById<FrameLayout>(R.id.mFlNationContainer))
                .setOutSideCancelable(false).build<String>()
        // onClick matches a clicked view by identity against these same two views.
        applyDebouchingClickListener(findViewById<TextView>(R.id.mTvNationConfirm), findViewById<TextView>(R.id.mTvNationCancel))
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_nation

    override fun onShow() {
        super.onShow()
        // Parses on every show and replaces the list that both listeners index into.
        nationList = GsonUtils.fromJson(nationJson, GsonUtils.getListType(String::class.java))
        mOptionsPickerView.setPicker(nationList)

        // indexOfFirst gives -1 when nation is null or not in the list. For example, a nation
        // equal to the third array entry gives index 2.
        mOptionsPickerView.setSelectOptions(nationList.indexOfFirst { it == nation })
        mOptionsPickerView.show(false)
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.mTvNationCancel) -> {
                cancelBlock?.invoke()
            }
            findViewById<TextView>(R.id.mTvNationConfirm) -> {
                // returnData makes the picker report its current positions through the
                // OnOptionsSelectListener, so selectedNation is refreshed before confirmBlock
                // reads it.
                mOptionsPickerView.returnData()
                confirmBlock?.invoke(selectedNation)
            }
        }
        // Runs after either branch, so both cancel and confirm close the popup.
        dismiss()
    }
}
