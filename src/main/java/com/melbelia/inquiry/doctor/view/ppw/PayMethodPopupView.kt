/*
 * Bottom popup with a wheel picker that lists every PayMethod by its textValue, preselects the
 * method passed in and reports the user's choice as a PayMethod. It reuses the nation picker
 * layouts and container ids. Unlike NationPopupView, it loads, preselects and shows the data
 * directly in onCreate. Both picker listeners turn a wheel index into the PayMethod at the same
 * position in methodList and keep it in selectedMethod until confirm passes it to confirmBlock.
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
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PayMethod
import com.pelvatro.base.applyDebouchingClickListener
import com.lxj.xpopup.core.BottomPopupView

/**
 * 选择支付方式
 */
class PayMethodPopupView(
        context: Context,
        private val method: PayMethod? = null,
        private val cancelBlock: (() -> Unit)? = null,
        private val confirmBlock: ((PayMethod) -> Unit)? = null) : BottomPopupView(context), View.OnClickListener {

    private lateinit var mOptionsPickerView: OptionsPickerView<String>

    /**
     * Recomputed from PayMethod.values() on each read, in the enum's declaration order. That order
     * keeps wheel indexes aligned with the displayed textValue strings.
     */
    private val methodList: List<PayMethod>
        get() {
            return PayMethod.values().toList()
        }

    /**
     * Starts as WECHAT, so confirm reports WECHAT if no listener has stored another method.
     */
    private var selectedMethod: PayMethod = PayMethod.WECHAT

    override fun onCreate() {
        super.onCreate()
        mOptionsPickerView = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // An index outside the enum's range leaves selectedMethod as it was.
                methodList.getOrNull(options1)?.let {
                    selectedMethod = it
                }
            }

        })
                .setLayoutRes(R.layout.pickerview_nation, object : CustomListener {
                    override fun customLayout(v: View?) {

                    }
                })
                .setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener {

                    override fun onOptionsSelectChanged(option1: Int, option2: Int, option3: Int) {
                        methodList.getOrNull(option1)?.let {
                            selectedMethod = it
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
                .setOutSideCancelable(false)
                .build<String>()
                .apply {
                    // The wheel shows textValue strings while the listeners index methodList, so
                    // both lists must have the same order and length.
                    setPicker(methodList.map { it.textValue })
                    // Gives -1 when method is null.
                    setSelectOptions(methodList.indexOfFirst { it == method })
                    show(false)
                }
        applyDebouchingClickListener(findViewById<TextView>(R.id.mTvNationConfirm), findViewById<TextView>(R.id.mTvNationCancel))
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_nation

    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.mTvNationCancel) -> {
                cancelBlock?.invoke()
            }
            findViewById<TextView>(R.id.mTvNationConfirm) -> {
                // Pushes the current wheel position through onOptionsSelect, so selectedMethod
                // matches the centred item before confirmBlock runs.
                mOptionsPickerView.returnData()
                confirmBlock?.invoke(selectedMethod)
            }
        }
        dismiss()
    }
}
