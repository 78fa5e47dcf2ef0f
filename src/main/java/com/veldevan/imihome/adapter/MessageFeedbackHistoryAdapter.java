/*
 * Renders a feedback conversation in which each message is shown either as the signed-in user's
 * own or as a service reply. The login component is fetched once in the constructor, and convert
 * reads the current user from it on each bind.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈消息列表
 */
public class MessageFeedbackHistoryAdapter extends ComRecyclerAdapter<FeedbackDialogResult> {

    private LoginComponent mLoginComponent;

    public MessageFeedbackHistoryAdapter(Context context, List<FeedbackDialogResult> data) {
        super(context, data);
        mLoginComponent = LoginPlatform.getInstance().getLoginComponent();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, FeedbackDialogResult item, int position, boolean isScrolling) {
        final ImageView itemHisIcon = (ImageView) holder.getView(R.id.history_icon);
        TextView itemHisTitle = (TextView) holder.getView(R.id.item_title);
        TextView itemHisSubTitle = (TextView) holder.getView(R.id.item_sub_title);

        // The creation time is formatted as month and day in the default locale, then appended
        // after a tab to the sender label in both branches.
        String time = TimeUtils.millis2String(item.getCreatedAt(), new SimpleDateFormat("MM月dd日", Locale.getDefault()));
        itemHisSubTitle.setText(item.getContent());
        IMIPeople people = mLoginComponent.getIMIPeople();
        //用户自己的消息
        if (!item.isWorker()) {
            String icon = people.getIcon();
            // The user's avatar is loaded from the profile icon and displayed as a circle.
            ImageUtils.getInstance().displayCircleImg(itemHisIcon, icon);
            itemHisTitle.setText(people.getUserName() + "\t" + time);
        } else {
            //服务回复
            itemHisIcon.setImageResource(R.drawable.message_icon_service);
            // Service replies use a fixed local icon and a string resource label instead of the
            // user's profile data.
            itemHisTitle.setText(context.getResources().getString(R.string.feedback_dialog_worker) + "\t" + time);
        }
    }

    @Override
    public int getItemLayoutID(int p) {
        return R.layout.item_feedback_history_view;
    }
}
