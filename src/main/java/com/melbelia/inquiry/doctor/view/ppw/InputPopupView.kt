/*
 * Bottom sheet that wraps a chat input layout cut down to plain text entry; tapping send posts the
 * typed text as an event and closes the sheet.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.util.LiveEventBusHelper
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_input.view.*

class InputPopupView(
        context: Context
) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_input
    }

    // Caps the sheet at 80% of the app screen height; for example, 1600 px gives a maximum of
    // 1280.
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.80F).toInt()
    }

    override fun onCreate() {
        super.onCreate()

        // Audio switching and the extra-input panel are hidden and disabled, so only the text
        // field and send button remain.
        chat_input_layout.mAudioInputSwitchButton.visibility = View.GONE
        chat_input_layout.mMoreInputButton.visibility = View.GONE
        chat_input_layout.disableMoreInput(true)
        chat_input_layout.mSendTextButton.setOnClickListener {
            val s = chat_input_layout.mTextInput.getText().toString()
            // The text goes out on the event bus under this key instead of through a callback, so
            // receivers must subscribe to that key.
            LiveEventBusHelper.postEvent("2041", s)
            dismiss()
        }
    }
}
