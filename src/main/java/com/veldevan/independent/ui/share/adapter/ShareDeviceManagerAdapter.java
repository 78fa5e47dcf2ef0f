/*
 * Binds one row per shared device: the device's icon and name, and as subtitle the names of all
 * users the device is shared with.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareManagerBean;
import com.veldevan.independent.bean.share.ShareUserInfo;

import java.util.List;

/**
 * 我分享的设备 adapter: one row per device, with the names of the users it is shared with.
 */
public class ShareDeviceManagerAdapter extends ComRecyclerAdapter<ShareManagerBean> {

    public ShareDeviceManagerAdapter(Context context, List<ShareManagerBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_device_manager_list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShareManagerBean bean, int position, boolean isScrolling) {
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        TextView subTitleView = (TextView) holder.getView(R.id.settings_item_sub_title);
        // The row layout is shared with the other share lists; the switch and the state text are
        // hidden here.
        holder.getView(R.id.settings_item_switch_btn).setVisibility(View.GONE);
        holder.getView(R.id.settings_item_state_text).setVisibility(View.GONE);
        ImageUtils.getInstance().display(iconView, bean.getDeviceInfo().getIconUrl(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        titleView.setText(bean.getDeviceInfo().getName());
        // Names are joined with ", ", the separator added only before the second and later names.
        // Users A and B give "A, B"; an empty user list gives an empty subtitle.
        StringBuilder users = new StringBuilder();
        for (ShareUserInfo userInfo : bean.getShareUserInfoList()) {
            if (users.length() > 0) {
                users.append(", ");
            }
            users.append(userInfo.getImiAccount().getUserName());
        }
        subTitleView.setText(users.toString());
    }
}
