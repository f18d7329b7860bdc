/*
 * Renders custom chat messages from the Tencent IM UI kit as app-specific views. onDraw decodes
 * the custom element's bytes as JSON into JsonBean and then picks a layout: action 200 gives a
 * help menu, version 100 an inquiry-reply card, and an accepted or hung-up call action a call
 * record bubble. The two bubble builders place avatars the same way: the local user's stored
 * avatar on the right for their own messages, and the sender's avatar from the payload on the left
 * otherwise. Click handlers on the built views open inquiry details, help center or feedback
 * screens. The help center entry first fetches the article list over HTTP.
 */
package com.melbelia.inquiry.doctor.business.live;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.api.response.HelpArticle;
import com.melbelia.inquiry.doctor.business.mine.FeedbackActivity;
import com.melbelia.inquiry.doctor.business.mine.HelpCenterActivity;
import com.melbelia.inquiry.doctor.business.workbench.InquiryDetailsActivity;
import com.melbelia.inquiry.doctor.trtc.IMVideoCallAction;
import com.melbelia.inquiry.doctor.util.MMKVHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelvatro.base.network.rxhttp.parser.Response;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

import timber.log.Timber;

/**
 * Holds the Context used for inflating layouts, loading avatars with Glide and building dialogs.
 */
public class CustomMessageDraw implements IOnCustomMessageDrawListener {

    private final Context context;

    public CustomMessageDraw(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {
        // Only custom elements carry the JSON payload; any other element type returns without
        // adding a view to the parent.
        if (messageInfo.getTimMessage().getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return;
        }
        V2TIMCustomElem customElem = messageInfo.getTimMessage().getCustomElem();

        JsonBean bean;
        try {
            // The bytes are decoded with the platform default charset, and keys are matched
            // through JsonBean's SerializedName names; malformed JSON throws, is logged, and
            // nothing is drawn.
            bean = new Gson().fromJson(new String(customElem.getData()), JsonBean.class);
            Timber.e(new String(customElem.getData()));
        } catch (Exception e) {
            Timber.e(e);
            return;
        }
        // Gson can yield null without throwing, for example on a JSON null literal, so that case
        // is logged separately.
        if (bean == null) {
            Timber.e("未处理的自定义消息");
            return;
        }
        View view = null;
        // Order matters: action is tested before version, so {"action":200,"version":100} goes to
        // buildHelpView, and version 100 in turn wins over an accepted or hang-up call action.
        if (bean.getAction() == 200) {

            view = buildHelpView(messageInfo, bean);

        } else if (bean.getVersion() == 100) {
            view = buildInquiryReplyView(messageInfo, bean);
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_ACCEPTED.getIntValue()
                || bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP.getIntValue()) {
            view = buildCallView(messageInfo, bean);
        }

        // A payload that matches none of the branches leaves view null, and that null is still
        // handed to addMessageItemView.
        parent.addMessageItemView(view);
    }

    private View buildCallView(MessageInfo messageInfo, JsonBean bean) {
        // Inflating with a null parent and attachToRoot false returns the layout's own root, which
        // onDraw then adds to the message group.
        View v = LayoutInflater.from(context).inflate(R.layout.test_custom_message_layout1, null, false);
        TextView textView = v.findViewById(R.id.text);
        ImageView leftUserIcon = v.findViewById(R.id.left_user_icon_view);
        ImageView rightUserIcon = v.findViewById(R.id.right_user_icon_view);

        List<Object> list = new ArrayList<>();
        // isSelf decides the side: own messages show the locally stored user's avatar on the
        // right, and others show the avatar URL sent in the payload on the left, both cropped to a
        // circle.
        if (messageInfo.isSelf()) {
            list.add(MMKVHelper.INSTANCE.getUser().getAvatar());

            leftUserIcon.setVisibility(View.GONE);
            rightUserIcon.setVisibility(View.VISIBLE);
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            Glide.with(context).load(MMKVHelper.INSTANCE.getUser().getAvatar()).apply(RequestOptions.circleCropTransform()).into(rightUserIcon);
        } else {
            list.add(bean.getAvatar());
            leftUserIcon.setVisibility(View.VISIBLE);
            rightUserIcon.setVisibility(View.GONE);
            Glide.with(context).load(bean.getAvatar()).apply(RequestOptions.circleCropTransform()).into(leftUserIcon);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // The label comes from the IMVideoCallAction entry whose int value equals the payload
        // action; an action matching none of the listed entries falls back to the fixed end text.
        if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_UNKNOWN.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_UNKNOWN.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_DIALING.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_DIALING.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_CANCEL.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_CANCEL.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_REJECT.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_REJECT.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_ACCEPTED.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_ACCEPTED.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP.getTextValue());
        } else if (bean.getAction() == IMVideoCallAction.VIDEO_CALL_ACTION_LINE_BUSY.getIntValue()) {
            textView.setText(IMVideoCallAction.VIDEO_CALL_ACTION_LINE_BUSY.getTextValue());
        } else {
            textView.setText("已结束");
        }
        textView.setGravity((messageInfo.isSelf() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        return v;
    }

    private View buildInquiryReplyView(MessageInfo messageInfo, JsonBean bean) {
        View v = LayoutInflater.from(context).inflate(R.layout.test_custom_message_layout2, null, false);
        TextView textView = v.findViewById(R.id.message);

        ImageView leftUserIcon = v.findViewById(R.id.left_user_icon_view);
        ImageView rightUserIcon = v.findViewById(R.id.right_user_icon_view);

        List<Object> list = new ArrayList<>();
        if (messageInfo.isSelf()) {
            list.add(MMKVHelper.INSTANCE.getUser().getAvatar());
            leftUserIcon.setVisibility(View.GONE);
            rightUserIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(MMKVHelper.INSTANCE.getUser().getAvatar()).apply(RequestOptions.circleCropTransform()).into(rightUserIcon);
            textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        } else {
            list.add(bean.getAvatar());
            leftUserIcon.setVisibility(View.VISIBLE);
            rightUserIcon.setVisibility(View.GONE);

            Glide.with(context).load(bean.getAvatar()).apply(RequestOptions.circleCropTransform()).into(leftUserIcon);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // String concatenation turns a missing doctorName into the literal "null" in front of the
        // fixed suffix.
        textView.setText(bean.getDoctorName() + "专家发来了答询信息，点击立即查看。");
        textView.setGravity((messageInfo.isSelf() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        View contentLayout = v.findViewById(R.id.msg_content_ll);
        // The click target is the message content container, not the whole row; the order id comes
        // from the bean captured when the view was drawn.
        contentLayout.setOnClickListener(v2 -> {
            InquiryDetailsActivity.start(bean.getOrderid());
        });
        return v;
    }

    private View buildHelpView(MessageInfo messageInfo, JsonBean bean) {
        View v = LayoutInflater.from(context).inflate(R.layout.test_custom_message_layout3, null, false);

        // The first entry only shows an informational dialog whose single button closes it.
        v.findViewById(R.id.t1).setOnClickListener(v1 -> {
            new AlertDialog.Builder(context).setMessage("请将订单类型和订单编号提供给我们, \n并描述您的问题").setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).create().show();
        });

        v.findViewById(R.id.t2).setOnClickListener(v1 -> {
            // The second entry requests page 1 of the help article list on every tap; the body is
            // read as a raw string and parsed with a TypeToken so the generic
            // Response<List<HelpArticle>> keeps its element type.
            RxHttp.postJson("/api/helpCenterArticle/helpCenterList")
                    .add("page", 1)
                    .asString()
                    .subscribe(s -> {
                        Response<List<HelpArticle>> response = GsonUtils.fromJson(s, new TypeToken<Response<List<HelpArticle>>>() {
                        }.getType());
                        // getData() is passed to HelpCenterActivity as is; a failed request only
                        // logs the error and opens nothing.
                        HelpCenterActivity.Companion.start(response.getData());

                    }, throwable -> {
                        Log.e("asdf", String.valueOf(throwable.getMessage()), throwable);
                    });
        });

        // The third entry opens the feedback screen directly, without a request.
        v.findViewById(R.id.t3).setOnClickListener(v1 -> {
            FeedbackActivity.Companion.start();
        });
        return v;
    }

    /**
     * Gson target for the custom message payload. The value name of each SerializedName is used
     * when writing, and the alternate name lets the field accept either spelling when parsing:
     * both "orderId" and "orderid" fill orderid. Unannotated fields match their exact names, and
     * absent numeric fields stay 0.
     */
    static class JsonBean {

        @SerializedName(value = "orderid", alternate = "orderId")
        private String orderid;
        @SerializedName(value = "roomID", alternate = "roomid")
        private int roomid;
        @SerializedName(value = "requestUser", alternate = "requestuser")
        private String requestuser;
        /**
         * Prefixed to the reply card text, and matched only by the exact key doctorName.
         */
        private String doctorName;

        /**
         * Compared with 200 and with IMVideoCallAction int values in onDraw and buildCallView; it
         * is 0 when the payload omits it.
         */
        private int action;
        /**
         * Sender avatar URL, loaded into the left icon when the message is not the user's own.
         */
        private String avatar;
        @SerializedName(value = "callID", alternate = "callid")
        private String callid;
        private int duration;

        @SerializedName(value = "inquirytype", alternate = "inquiryType")
        private int inquirytype;

        @SerializedName(value = "nickname", alternate = "nickName")
        private String nickname;

        private String partner;

        @SerializedName(value = "sendtime", alternate = "sendTime")
        private long sendtime;

        /**
         * Checked for 100 in onDraw to pick the inquiry-reply card.
         */
        private int version;

        @SerializedName(value = "videoState", alternate = "videostate")
        private int videostate;


        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setCallid(String callid) {
            this.callid = callid;
        }

        public String getCallid() {
            return callid;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public void setInquirytype(int inquirytype) {
            this.inquirytype = inquirytype;
        }

        public int getInquirytype() {
            return inquirytype;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getPartner() {
            return partner;
        }

        public void setRequestuser(String requestuser) {
            this.requestuser = requestuser;
        }

        public String getRequestuser() {
            return requestuser;
        }

        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public int getRoomid() {
            return roomid;
        }

        public void setSendtime(long sendtime) {
            this.sendtime = sendtime;
        }

        public long getSendtime() {
            return sendtime;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        public void setVideostate(int videostate) {
            this.videostate = videostate;
        }

        public int getVideostate() {
            return videostate;
        }
    }
}
