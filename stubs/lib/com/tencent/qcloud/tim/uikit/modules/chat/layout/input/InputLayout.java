// Stand-in for TUIKit's InputLayout: the chat input bar built from plain views: voice switch, text field,
// "hold to talk" button (voice mode), send button (shown while there is text), "more" button opening a panel
// of InputMoreActionUnit entries. Send passes the text, as a text message, to the MessageHandler (ChatLayout),
// and, as the app's modified kit does, posts the text on the event bus key "1997" (a typed reply was sent).
// Voice recording and the kit's built-in photo/capture/video/file actions need device features the stand-in
// has not: the voice button records nothing, and the disable* calls only record which built-ins are off.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every control in code and wires its clicks: the switch shows either the text field or the
 * hold-to-talk button, the plus button shows or hides the scrolling action panel, and a text
 * watcher shows the send button while the field holds any character. Each addAction call appends
 * one cell to that panel, in call order.
 */
public class InputLayout extends LinearLayout {
    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public ImageView mAudioInputSwitchButton;
    public EditText mTextInput;
    public Button mSendAudioButton;
    public ImageView mMoreInputButton;
    public Button mSendTextButton;

    private final LinearLayout morePanel;
    private final List<InputMoreActionUnit> actions = new ArrayList<>();
    private MessageHandler messageHandler;
    private boolean sendFileDisabled, videoRecordDisabled, captureDisabled, audioInputDisabled;

    public InputLayout(Context context) { this(context, null); }

    public InputLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF6F6F6);
        int size = dp(40);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(6), dp(6), dp(6), dp(6));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAudioInputSwitchButton = new ImageView(context);
        mAudioInputSwitchButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        bar.addView(mAudioInputSwitchButton, new LayoutParams(size, size));

        mTextInput = new EditText(context);
        mTextInput.setMaxLines(4);
        bar.addView(mTextInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mSendAudioButton = new Button(context);
        mSendAudioButton.setText("按住说话");
        mSendAudioButton.setVisibility(GONE);
        bar.addView(mSendAudioButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mMoreInputButton = new ImageView(context);
        mMoreInputButton.setImageResource(android.R.drawable.ic_input_add);
        bar.addView(mMoreInputButton, new LayoutParams(size, size));

        mSendTextButton = new Button(context);
        mSendTextButton.setText("发送");
        mSendTextButton.setVisibility(GONE);
        bar.addView(mSendTextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        morePanel = new LinearLayout(context);
        morePanel.setOrientation(HORIZONTAL);
        morePanel.setPadding(dp(8), dp(8), dp(8), dp(8));
        scroll.addView(morePanel);
        scroll.setVisibility(GONE);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAudioInputSwitchButton.setOnClickListener(v -> {
            boolean voice = mSendAudioButton.getVisibility() != VISIBLE;
            mSendAudioButton.setVisibility(voice ? VISIBLE : GONE);
            mTextInput.setVisibility(voice ? GONE : VISIBLE);
            if (voice) hideSoftInput();
        });
        mMoreInputButton.setOnClickListener(v -> {
            boolean show = scroll.getVisibility() != VISIBLE;
            scroll.setVisibility(show ? VISIBLE : GONE);
            if (show) hideSoftInput();
        });
        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                mSendTextButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        mSendTextButton.setOnClickListener(v -> {
            String text = mTextInput.getText().toString();
            // The send button also shows for whitespace-only text, but such text is not sent and
            // stays in the field. Nothing is sent before setMessageHandler is called.
            if (text.trim().isEmpty() || messageHandler == null) return;
            messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
            LiveEventBus.get("1997").post(text);
            mTextInput.setText("");
        });
    }

    public void setMessageHandler(MessageHandler handler) { messageHandler = handler; }

    public void disableSendFileAction(boolean disable) { sendFileDisabled = disable; }

    public void disableVideoRecordAction(boolean disable) { videoRecordDisabled = disable; }

    public void disableCaptureAction(boolean disable) { captureDisabled = disable; }

    public void disableAudioInput(boolean disable) {
        audioInputDisabled = disable;
        mAudioInputSwitchButton.setVisibility(disable ? GONE : VISIBLE);
        if (disable) {
            mSendAudioButton.setVisibility(GONE);
            mTextInput.setVisibility(VISIBLE);
        }
    }

    /** Hides the "more" (+) button and its action panel. */
    public void disableMoreInput(boolean disable) {
        mMoreInputButton.setVisibility(disable ? GONE : VISIBLE);
    }

    public void addAction(InputMoreActionUnit unit) {
        if (unit == null) return;
        actions.add(unit);
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(10), 0, dp(10), 0);
        ImageView icon = new ImageView(getContext());
        // A zero resource id leaves the cell's icon or title blank instead of failing the lookup.
        if (unit.getIconResId() != 0) icon.setImageResource(unit.getIconResId());
        cell.addView(icon, new LayoutParams(dp(52), dp(52)));
        TextView title = new TextView(getContext());
        if (unit.getTitleId() != 0) title.setText(unit.getTitleId());
        cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cell.setOnClickListener(v -> {
            View.OnClickListener l = unit.getOnClickListener();
            if (l != null) l.onClick(v);
        });
        morePanel.addView(cell);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
        mTextInput.clearFocus();
    }

    public void showSoftInput() {
        mTextInput.setVisibility(VISIBLE);
        mTextInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(mTextInput, 0);
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
}
