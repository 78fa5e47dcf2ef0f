/*
 * Binds system messages to rows that show the message text and its send time; the title view is
 * hidden on every bind.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;

import java.util.List;

/**
 * 消息中心的系统消息adapter
 */
public class MessageSystemAdapter extends ComAdapter<MessageSystemResult> {

    public MessageSystemAdapter(Context context, List<MessageSystemResult> list) {
        super(context, list);
    }

    @Override
    public void convert(ViewHolder holder, MessageSystemResult item, int position) {
        TextView itemTitle = (TextView) holder.getItemView(R.id.msg_system_item_title);
        TextView itemTime = (TextView) holder.getItemView(R.id.msg_system_item_date);
        TextView itemContent = (TextView) holder.getItemView(R.id.msg_system_item_content);
        // The date pattern comes from a string resource read through the content view, so it
        // follows the app's resources for the current locale.
        String messageTimeStr = TimeUtils.millis2String(item.getSendTimestamp(),
                itemContent.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm));
        itemContent.setText(item.getMessage());
        // Hidden on each bind, so a recycled row never shows a title.
        itemTitle.setVisibility(View.GONE);
        itemTime.setText(messageTimeStr);
    }

    @Override
    public int getDefaultLayoutID(int position) {
        return R.layout.item_view_msg_system;
    }
}
