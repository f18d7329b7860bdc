// Stand-in for TUIKit's MessageLayout: the chat's message list, a RecyclerView of plain rows: avatar, bubble
// (text with the kit's emoji codes, image from its local file, or a custom message drawn by the app's
// IOnCustomMessageDrawListener, which fills the whole row), and, when the config asks, read/unread under
// one's own one-to-one messages.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the message list and rebinds every row through notifyDataSetChanged
 * whenever the list or any style setter changes. Each row is laid out as left avatar, a column
 * holding nick, bubble and status, then right avatar, and binding decides per message which parts
 * show.
 */
public class MessageLayout extends RecyclerView {
    private final List<MessageInfo> items = new ArrayList<>();
    private int avatarRadius;
    private int[] avatarSize = {40, 40};
    private Drawable rightBubble;
    private Drawable leftBubble;
    private int chatContextFontSize = 15;
    private int rightChatContentFontColor = Color.BLACK;
    private int leftChatContentFontColor = Color.BLACK;
    private IOnCustomMessageDrawListener customDrawListener;

    public MessageLayout(Context context) { this(context, null); }

    public MessageLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        // Stacking from the end keeps a short list against the bottom, next to the input bar.
        lm.setStackFromEnd(true);
        setLayoutManager(lm);
        setAdapter(new Adapter());
    }

    /** Shows these messages (oldest first) and scrolls to the newest. */
    public void setMessages(List<MessageInfo> messages) {
        items.clear();
        items.addAll(messages);
        refresh();
        if (!items.isEmpty()) scrollToPosition(items.size() - 1);
    }

    public int getAvatarRadius() { return avatarRadius; }

    public void setAvatarRadius(int radius) { avatarRadius = radius; refresh(); }

    public int[] getAvatarSize() { return avatarSize; }

    public void setAvatarSize(int[] size) { if (size != null && size.length == 2) avatarSize = size; refresh(); }

    public Drawable getRightBubble() { return rightBubble; }

    public void setRightBubble(Drawable bubble) { rightBubble = bubble; refresh(); }

    public Drawable getLeftBubble() { return leftBubble; }

    public void setLeftBubble(Drawable bubble) { leftBubble = bubble; refresh(); }

    public int getChatContextFontSize() { return chatContextFontSize; }

    public void setChatContextFontSize(int size) { chatContextFontSize = size; refresh(); }

    public int getRightChatContentFontColor() { return rightChatContentFontColor; }

    public void setRightChatContentFontColor(int color) { rightChatContentFontColor = color; refresh(); }

    public int getLeftChatContentFontColor() { return leftChatContentFontColor; }

    public void setLeftChatContentFontColor(int color) { leftChatContentFontColor = color; refresh(); }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        customDrawListener = listener;
        refresh();
    }

    private void refresh() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    /**
     * A shared Drawable would share bounds and state across rows, so each bubble gets its own
     * mutated copy when the drawable offers a constant state.
     */
    private static Drawable copy(Drawable d) {
        if (d == null) return null;
        Drawable.ConstantState state = d.getConstantState();
        return state != null ? state.newDrawable().mutate() : d;
    }

    /** The bubble a custom-message drawer fills. */
    private static class Bubble extends FrameLayout implements ICustomMessageViewGroup {
        Bubble(Context context) { super(context); }

        @Override
        public void addMessageItemView(View view) {
            if (view == null) return;
            // Android rejects adding a view that already has a parent, so a view the drawer reuses
            // is first detached from its old row.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }
    }

    private static class Holder extends ViewHolder {
        final LinearLayout row;
        final ImageView leftAvatar, rightAvatar;
        final TextView nick, status;
        final Bubble bubble;
        final LinearLayout column;

        Holder(LinearLayout row, ImageView leftAvatar, LinearLayout column, TextView nick, Bubble bubble,
               TextView status, ImageView rightAvatar) {
            super(row);
            this.row = row;
            this.leftAvatar = leftAvatar;
            this.column = column;
            this.nick = nick;
            this.bubble = bubble;
            this.status = status;
            this.rightAvatar = rightAvatar;
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() { return items.size(); }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(10), dp(6), dp(10), dp(6));
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageView left = new ImageView(c);
            ImageView right = new ImageView(c);
            LinearLayout column = new LinearLayout(c);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(dp(8), 0, dp(8), 0);
            TextView nick = new TextView(c);
            nick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nick.setTextColor(Color.GRAY);
            Bubble bubble = new Bubble(c);
            TextView status = new TextView(c);
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            status.setTextColor(Color.GRAY);
            column.addView(nick);
            column.addView(bubble, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            column.addView(status);
            row.addView(left);
            row.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            row.addView(right);
            return new Holder(row, left, column, nick, bubble, status, right);
        }

        @Override
        public void onBindViewHolder(Holder h, int position) {
            MessageInfo info = items.get(position);
            V2TIMMessage msg = info.getTimMessage();
            boolean self = info.isSelf();
            int gravity = self ? Gravity.END : Gravity.START;
            h.column.setGravity(gravity);
            ImageView avatar = self ? h.rightAvatar : h.leftAvatar;
            (self ? h.leftAvatar : h.rightAvatar).setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(avatarSize[0]), dp(avatarSize[1])));
            String face = msg.getFaceUrl();
            if (face != null && !face.isEmpty()) {
                RequestOptions options = avatarRadius > 0
                        ? RequestOptions.bitmapTransform(new RoundedCorners(dp(avatarRadius))) : new RequestOptions();
                Glide.with(avatar).load(face).apply(options).into(avatar);
            } else {
                avatar.setImageResource(android.R.drawable.sym_def_app_icon);
            }
            h.nick.setVisibility(!self && msg.getGroupID() != null ? View.VISIBLE : View.GONE);
            h.nick.setText(msg.getNickName() != null ? msg.getNickName() : msg.getSender());
            // With the GeneralConfig stub, isShowRead always returns false, so the read/unread
            // label never shows.
            boolean showRead = self && msg.getGroupID() == null
                    && TUIKit.getConfigs().getGeneralConfig().isShowRead();
            h.status.setVisibility(showRead ? View.VISIBLE : View.GONE);
            h.status.setText(msg.isPeerRead() ? "已读" : "未读");

            h.bubble.removeAllViews();
            h.bubble.setBackground(null);
            Context c = h.bubble.getContext();
            h.bubble.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                if (customDrawListener != null) customDrawListener.onDraw(h.bubble, info);
                if (h.bubble.getChildCount() > 0) {
                    // A drawn custom message is the whole item (the app's views carry their own avatars).
                    h.leftAvatar.setVisibility(View.GONE);
                    h.rightAvatar.setVisibility(View.GONE);
                    h.nick.setVisibility(View.GONE);
                    h.bubble.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    return;
                }
            }
            // An image message without a local path falls through to the text bubble and shows
            // "[图片]".
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE && msg.getImageElem().getPath() != null) {
                ImageView image = new ImageView(c);
                image.setAdjustViewBounds(true);
                image.setMaxWidth(dp(160));
                image.setMaxHeight(dp(200));
                Glide.with(image).load(new File(msg.getImageElem().getPath())).into(image);
                h.bubble.addView(image);
                return;
            }
            TextView text = new TextView(c);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, chatContextFontSize);
            text.setTextColor(self ? rightChatContentFontColor : leftChatContentFontColor);
            text.setPadding(dp(10), dp(8), dp(10), dp(8));
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                text.setText(FaceManager.handlerEmojiText(msg.getTextElem().getText()));
            } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                text.setText("[自定义消息]");
            } else {
                text.setText("[图片]");
            }
            h.bubble.setBackground(copy(self ? rightBubble : leftBubble));
            h.bubble.addView(text);
        }
    }
}
