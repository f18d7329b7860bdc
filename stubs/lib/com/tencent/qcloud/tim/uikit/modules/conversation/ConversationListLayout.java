// Stand-in for TUIKit's ConversationListLayout: the signed-in user's one-to-one conversations (live-room groups
// are left out, as the service leaves them out of conversation lists), latest first, as plain rows: initial,
// title (nickname or id), last message, time, unread count. Refreshed whenever they change while on screen.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * reload fills two parallel lists, items and lastTexts, in the order IMService.conversations()
 * returns, and binding reads both at the same position. The unread badge, date and title are all
 * rebuilt on every bind.
 */
public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    private final List<ConversationInfo> items = new ArrayList<>();
    private final List<String> lastTexts = new ArrayList<>();
    private final Runnable onChange = this::reload;
    private int topTextSize = 16, bottomTextSize = 12, dateTextSize = 10, avatarRadius;
    private boolean unreadDotDisabled;
    private OnItemClickListener onItemClickListener;

    public ConversationListLayout(Context context) { this(context, null); }

    public ConversationListLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ConversationListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter());
    }

    public void setItemTopTextSize(int sp) { topTextSize = sp; refresh(); }

    public void setItemBottomTextSize(int sp) { bottomTextSize = sp; refresh(); }

    public void setItemDateTextSize(int sp) { dateTextSize = sp; refresh(); }

    public void setItemAvatarRadius(int px) { avatarRadius = px; refresh(); }

    public void disableItemUnreadDot(boolean disable) { unreadDotDisabled = disable; refresh(); }

    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    /** Reads the conversations again from the IM service. */
    public void reload() {
        items.clear();
        lastTexts.clear();
        for (IMService.Conversation c : IMService.conversations()) {
            if (c.isGroup()) continue;
            V2TIMMessage last = c.getLastMessage();
            ConversationInfo info = new ConversationInfo();
            info.setId(c.getId());
            String nick = IMService.nickName(c.getId());
            info.setTitle(nick != null ? nick : c.getId());
            info.setUnRead(c.getUnread());
            info.setLastMessageTime(last.getTimestamp());
            items.add(info);
            lastTexts.add(last.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT
                    ? FaceManager.handlerEmojiText(last.getTextElem().getText()).toString()
                    : last.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE ? "[图片]" : "[自定义消息]");
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMService.addObserver(onChange);
        reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        IMService.removeObserver(onChange);
        super.onDetachedFromWindow();
    }

    private void refresh() { if (getAdapter() != null) getAdapter().notifyDataSetChanged(); }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    private static class Holder extends ViewHolder {
        final TextView avatar, title, last, date, unread;

        Holder(View row, TextView avatar, TextView title, TextView last, TextView date, TextView unread) {
            super(row);
            this.avatar = avatar;
            this.title = title;
            this.last = last;
            this.date = date;
            this.unread = unread;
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
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView avatar = new TextView(c);
            avatar.setGravity(Gravity.CENTER);
            avatar.setTextColor(Color.WHITE);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));
            LinearLayout middle = new LinearLayout(c);
            middle.setOrientation(LinearLayout.VERTICAL);
            middle.setPadding(dp(12), 0, dp(12), 0);
            TextView title = new TextView(c);
            title.setTextColor(Color.BLACK);
            title.setSingleLine(true);
            TextView last = new TextView(c);
            last.setTextColor(Color.GRAY);
            last.setSingleLine(true);
            middle.addView(title);
            middle.addView(last);
            row.addView(middle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout end = new LinearLayout(c);
            end.setOrientation(LinearLayout.VERTICAL);
            end.setGravity(Gravity.END);
            TextView date = new TextView(c);
            date.setTextColor(Color.GRAY);
            TextView unread = new TextView(c);
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            dot.setCornerRadius(dp(9));
            unread.setBackground(dot);
            unread.setPadding(dp(5), 0, dp(5), 0);
            end.addView(date);
            end.addView(unread);
            row.addView(end);
            return new Holder(row, avatar, title, last, date, unread);
        }

        @Override
        public void onBindViewHolder(Holder h, int position) {
            ConversationInfo info = items.get(position);
            String title = info.getTitle() == null ? "" : info.getTitle();
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF6FA8DC);
            // avatarRadius is used as pixels directly, while the three text sizes are applied in
            // sp.
            bg.setCornerRadius(avatarRadius);
            h.avatar.setBackground(bg);
            h.avatar.setText(title.isEmpty() ? "" : title.substring(0, 1));
            h.title.setText(title);
            h.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, topTextSize);
            h.last.setText(lastTexts.get(position));
            h.last.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomTextSize);
            // Timestamps are in seconds and Date expects milliseconds, so 1700 becomes 1700000.
            h.date.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(info.getLastMessageTime() * 1000)));
            h.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateTextSize);
            // Counts above 99 are capped in the text: 120 shows "99+", 7 shows "7".
            h.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
            h.unread.setVisibility(!unreadDotDisabled && info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
            h.itemView.setOnClickListener(v -> {
                // The position is read at click time because the bound position may be stale after
                // a reload; NO_POSITION means the row is gone.
                int p = h.getAdapterPosition();
                if (onItemClickListener != null && p != NO_POSITION) onItemClickListener.onItemClick(v, p, items.get(p));
            });
        }
    }
}
