/*
 * Shows the IM kit's input bar as a dialog-like bottom panel. When the user sends, it posts the
 * typed text on the LiveEventBus channel keyed "2041" and closes. onCreate trims the input bar
 * down to the text field and takes over its send button, while onStart sizes and places the
 * window.
 */
package com.melbelia.inquiry.doctor.business.live;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.melbelia.inquiry.doctor.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;

public class TestInputActivity extends AppCompatActivity {

    InputLayout inputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_input);

        //使activity以dialog形式显示
        setFinishOnTouchOutside(true);
        Window win = this.getWindow();
        win.setDimAmount(0);// 背景的黑暗度。 1为完全黑暗，0为完全透明。

        inputLayout = findViewById(R.id.inputLayout);

        // The audio and more buttons are hidden so only text entry remains.
        inputLayout.mAudioInputSwitchButton.setVisibility(View.GONE);
        inputLayout.mMoreInputButton.setVisibility(View.GONE);

        // The text is posted before finish(), so observers of "2041" receive it as the panel
        // closes; empty text is posted as well.
        inputLayout.mSendAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputLayout.mTextInput.getText().toString();

                LiveEventBus.get("2041").post(text);
                finish();
            }
        });
    }


    /**
     * Runs on every start, so bottom placement and width are applied again whenever the activity
     * becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        //设置window的属性
        window.setGravity(Gravity.BOTTOM);

        // Width comes from the default display so the panel spans the screen, while height keeps
        // the window's current attribute; ColorDrawable(0) is fully transparent.
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

}
