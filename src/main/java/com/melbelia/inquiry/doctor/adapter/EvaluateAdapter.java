/*
 * Binds a list of consultation comments to rows built from the item_evaluate layout. The base
 * adapter calls newView when a row view is created and holderView for each position. newView
 * caches the row's child views in a ViewHolder stored as the view's tag, and holderView reads that
 * holder back to show the commenter's avatar and name, the creation time and the comment text.
 */
package com.melbelia.inquiry.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melbelia.inquiry.doctor.R;
import com.melbelia.inquiry.doctor.api.response.ConsultCommentCenterListDto;
import com.library.adapter.MBaseAdapter;
import com.library.utils.GlideUtil;
import com.library.widget.CircleImageView;

import java.util.List;

public class EvaluateAdapter extends MBaseAdapter<ConsultCommentCenterListDto> {

    private CallBack callBack;

    public EvaluateAdapter(Context context, List<ConsultCommentCenterListDto> datas) {
        super(context, datas, R.layout.item_evaluate);
    }

    @Override
    protected void newView(View convertView, int position) {
        ViewHolder viewHolder = new ViewHolder(convertView);
        // holderView casts this tag back, so every row view must pass through newView before it is
        // bound.
        convertView.setTag(viewHolder);
    }

    @Override
    protected void holderView(View convertView, ConsultCommentCenterListDto bean, final int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        GlideUtil.init(context);
        // Each bean must carry a non-null app user, since both the avatar and the name are read
        // from it.
        GlideUtil.loadHead(bean.getAppUser().getAvatar(),holder.iv_image);
        holder.tv_name.setText(bean.getAppUser().getName());
        holder.tv_yuyue_time.setText(bean.getCreateTime());
        holder.tvDesc.setText(bean.getContent());

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Looks up the four row views once per created row, so rebinding a recycled row skips the
     * findViewById calls.
     */
    static class ViewHolder {
        TextView tv_yuyue_time;
        TextView tvDesc;
        TextView tv_name;
        CircleImageView iv_image;

        ViewHolder(View view) {
            tv_yuyue_time = (TextView) view.findViewById(R.id.tv_yuyue_time);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_image = (CircleImageView) view.findViewById(R.id.iv_image);
        }
    }

    public interface CallBack {

        void onSeeEvaluate(int position);

        void onEvaluate(int position);

        void onDetail(int position);

        void onDeleteEvaluate(int position);
    }
}
