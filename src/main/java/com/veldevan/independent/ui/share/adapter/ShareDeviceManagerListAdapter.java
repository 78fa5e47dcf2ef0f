/*
 * Lists the users a device is shared with: avatar, user name and user ID, plus a cancel action per
 * row. The action asks the member manager to remove that user from the device. On success, the row
 * is removed from the list on the main thread and the new total goes to the IDataCountListener. On
 * failure, only a toast is shown.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.List;

/**
 * The users a device is shared with. Each row can take its user off the device; the row goes
 * once the cloud has agreed, and the new count is reported.
 */
public class ShareDeviceManagerListAdapter extends ComRecyclerAdapter<ShareUserInfo> {

    /**
     * Member callbacks are posted here so that the list and the views change only on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IDataCountListener mDataCountListener;

    public ShareDeviceManagerListAdapter(Context context, List<ShareUserInfo> dataList) {
        super(context, dataList);
    }

    public void setDataCountListener(IDataCountListener listener) {
        mDataCountListener = listener;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_view_device_manager_list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final ShareUserInfo userInfo, int position, boolean isScrolling) {
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        TextView subTitleView = (TextView) holder.getView(R.id.settings_item_sub_title);
        TextView actionTextView = (TextView) holder.getView(R.id.settings_item_switch_btn);
        holder.getView(R.id.settings_item_state_text).setVisibility(View.GONE);
        ImageUtils.getInstance().display(iconView, userInfo.getImiAccount().getIcon(), R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
        titleView.setText(userInfo.getImiAccount().getUserName());
        subTitleView.setText(userInfo.getImiAccount().getUserID());
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setText(R.string.share_device_share_reveive_cancel);
        // Each bind sets a new listener that holds that row's userInfo, so a recycled view removes
        // the user it currently shows.
        actionTextView.setOnClickListener(v -> removeUser(userInfo));
    }

    private void removeUser(final ShareUserInfo userInfo) {
        IndependentHelper.getCommMemberManger().cancelDeice(userInfo.getDid(), userInfo.getImiAccount().getUserID(), new IMemberCallback() {
            @Override
            public void onSuccess(Object obj) {
                handler.post(() -> {
                    // The row is found by object when the answer arrives, not by the bound
                    // position, since rows may have moved meanwhile. If the user is already gone,
                    // indexOf gives -1 and nothing is removed, but the count is still reported.
                    int position = list.indexOf(userInfo);
                    if (position >= 0) {
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                    if (mDataCountListener != null) {
                        mDataCountListener.onCountChange(list.size());
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the list is left unchanged.
                handler.post(() -> ToastUtil.showMessage(context, R.string.action_fail));
            }
        });
    }

    public interface IDataCountListener {
        void onCountChange(int totalCount);
    }
}
