/*
 * Sets up a screen for editing one quick reply, with a live length counter and a save button. A
 * tap on save reads the text, rejects it if empty, and otherwise calls save with it in a
 * coroutine, then closes the screen. The hint text and the save call come from members this class
 * does not declare.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope

abstract class IQuickReplyDetailsActivity :
    CoroutineBaseTitleActivity<Unit>(),
    IQuickReplyDetails {
    /**
     * Returns a block that does nothing, so there is no loading work for this screen.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun bindLayout(): Int {
        return R.layout.activity_quick_reply_details
    }

    override fun bindTitle(): CharSequence {
        return "快捷回复设置"
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        findViewById<BLEditText>(R.id.mEtQuickReplyDetailsContent).hint = contentHint

        // Recomputes the counter after every edit from the current length, and a null Editable
        // counts as 0, so 37 typed characters show "37/200".
        findViewById<BLEditText>(R.id.mEtQuickReplyDetailsContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = "${s?.length ?: 0}/200"
                findViewById<TextView>(R.id.mTvQuickReplyDetailsContentHint).text = text
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Routes taps on the save button through the debouncing listener so that they arrive in
        // onDebouchingClick.
        applyDebouchingClickListener(
            debouchingClick,
            findViewById<BLTextView>(R.id.mTvQuickReplyDetailsSave)
        )
    }

    override fun initData(extras: Bundle?) = Unit

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Matches by view identity, so only the save button is handled and other views fall
            // through.
            findViewById<BLTextView>(R.id.mTvQuickReplyDetailsSave) -> {
                val content = findViewById<BLEditText>(R.id.mEtQuickReplyDetailsContent).text.toString()
                // Only a zero-length string is rejected, so text of only spaces still reaches
                // save.
                if (content.isEmpty()) {
                    showShortToast("请输入快捷回复")
                    return
                }

                // finish runs only after save returns, so the screen stays open if save throws.
                launch {
                    save(content)
                    finish()
                }
            }
        }
    }
}
