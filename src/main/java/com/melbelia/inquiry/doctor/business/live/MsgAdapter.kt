/*
 * Binds live-room chat messages into rows of one layout, choosing the text by the message data's
 * cmd. Join ("2") and leave ("3") notices show a colored notice with an empty name. Ordinary
 * messages ("1" or "") show a colored sender prefix, and their msg goes through FaceManager's
 * emoji text handling.
 */
package com.melbelia.inquiry.doctor.business.live

import android.os.Build
import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.CustomTimMessage
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

class MsgAdapter(data: MutableList<CustomTimMessage>) :
    BaseQuickAdapter<CustomTimMessage, BaseViewHolder>(R.layout.item_msg, data) {

    override fun convert(holder: BaseViewHolder, item: CustomTimMessage) {

        // Only cmd "1", "2", "3" or "" sets a name or message; any other cmd or null data blanks
        // both texts of the reused row.
        when (item.data?.cmd) {

            "2" -> {
                // The name is cleared because rows are reused and may still hold a sender from an
                // earlier binding.
                holder.setText(R.id.tvName, "")
                holder.setText(
                        R.id.tvContent,
                        Html.fromHtml("<font color='#B7472A'>通知 ${item.data?.userName}加入直播间</font>")
                )
            }
            "3" -> {
                holder.setText(R.id.tvName, "")
                holder.setText(
                        R.id.tvContent,
                        Html.fromHtml("<font color='#B7472A'>通知 ${item.data?.userName}退出直播间</font>")
                )
            }
            "1", "" -> {

                // tvName is made visible only here; the notice branches blank its text instead of
                // hiding it.
                holder.setVisible(R.id.tvName, true)

                // Falls back to nickName when userName is null or empty, e.g. userName "" and
                // nickName "abc" gives "abc: ".
                val name = if (item.data?.userName.isNullOrEmpty()) "${item.data?.nickName}: " else "${item.data?.userName}: "
                val nameHtml = "<font color='#B7472A'>$name</font>"
                //需要判断当前程序的版本号
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.setText(R.id.tvContent, FaceManager.handlerEmojiText(item.data?.msg))
                    holder.setText(R.id.tvName, Html.fromHtml(nameHtml))
                } else {
                    holder.setText(R.id.tvContent, FaceManager.handlerEmojiText(item.data?.msg))
                    holder.setText(R.id.tvName, Html.fromHtml(nameHtml))
                }
            }
            else -> {
                holder.setText(R.id.tvName, "")
                holder.setText(R.id.tvContent, "")
            }


        }


    }

}
