package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BadgeView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

/**
 * description ： 消息中心列表的对应在控件，用于设置消息中心的全部消息条目的在控件，定义样式和事件。 <br>
 */
public class MessageAdapter extends ComAdapter<List<HomeMsgBean>> {

    private String mFormatDate;

    /**
     * Each list entry is one group of messages; only its first message is shown as the row, and
     * the date pattern is read once here.
     */
    public MessageAdapter(Context context, List<List<HomeMsgBean>> list) {
        super(context, list);
        mFormatDate = context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
    }

    private void createRedView(int redCount, SettingsItemView itemView, ViewHolder holder) {
        ImageView imageView = itemView.getIconView();
        BadgeView redView = holder.getDiyView(1000, new BadgeView(getContext()));
        redView.setBadgeMargin(12, 12, 12, 12);
        redView.setBadgeCount(redCount);
        redView.setTargetView(imageView);
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.item_view_device_msg;
    }

    /**
     * Counts messages whose isWant is 0, the same value that convert treats as unread and shows a
     * red hint for.
     */
    private int redCount(List<HomeMsgBean> list) {
        int count = 0;
        for (HomeMsgBean homeMsgBean : list) {
            if (homeMsgBean.getIsWant() == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void convert(ViewHolder holder, List<HomeMsgBean> datas, int pos) {
        // Throws on an empty group, so every group handed to this adapter needs at least one
        // message.
        final HomeMsgBean model = datas.get(0);
        SettingsItemView itemView = holder.getItemView(R.id.list_device_msg);
        String deviceImageUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(model.getModel()).getModelIcon();
        // The time string must be numeric or parseLong throws; fewer than 10 digits is taken as
        // seconds, so "1700000000" stays as is but "170000000" becomes 170000000000 ms.
        long time = Long.parseLong(model.getTime());
        if (model.getTime().length() < 10) time *= 1000L;
        String dateStr = TimeUtils.millis2String(time, mFormatDate);
        itemView.setSubTitle(dateStr + "\t " + model.getSubContent());
        itemView.setTitle(model.getName());
        itemView.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(itemView.getIconView(), deviceImageUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        final long finalTime = time;
        boolean isWant = datas.get(0).getIsWant() == 0;
        if (isWant) itemView.setRedHint();
        else itemView.setRedGon();
        // The click marks the first message as read even when a shared user is refused, so the red
        // hint clears either way.
        itemView.setOnClickListener(v -> {
            boolean isShare = model.getIsShare();
            if (isShare) {
                Toast.makeText(context, R.string.share_user_no_permission, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_start_core_rn", model.isUseRn());
                // The page receives the time in seconds, undoing the millisecond scaling above.
                bundle.putLong("intent_key_timestamp", finalTime/1000);
                IndependentHelper.getImiHostApi().startDevicePage(context, model.getDid(), ICommApi.PlugPage.ALARM, bundle);
            }
            // 消息红点更新
            datas.get(0).setIsWant(1);
            notifyDataSetChanged();
            updateRedCount(datas);
        });
    }


    /**
     * 消息红点更新
     */
    private void updateRedCount(List<HomeMsgBean> items) {
        // Uses getId of the first message, not getDid, as the key the server update refers to.
        String did = items.get(0).getId();
        IndependentHelper.getCommMessageManger().modifyDeviceMessageForId("NOTICE", did, "device", new ImiCallback<String>() {
            @Override
            public void onFailed(int code, String s) {
                Log.d(className, "onFailed: ");
            }

            @Override
            public void onSuccess(String s) {
                Log.d(className, "onSuccess: ");
            }
        });
    }

    // 更新数据库
    private class UpdateDatabase extends AsyncTask<List<HomeMsgBean>, Void, Integer> {

        @Override
        protected Integer doInBackground(List<HomeMsgBean>... lists) {
            // Only entries with isWant 1 are written back as 0; the database row is matched by the
            // unchanged original before the in-memory bean is flipped.
            for (HomeMsgBean msgBean : lists[0]) {
                if (msgBean.getIsWant() == 1) {
                    HomeMsgBean item = msgBean.clone();
                    item.setIsWant(0);
                    BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).update(item, msgBean);
                    msgBean.setIsWant(0);
                }

            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer size) {
            super.onPostExecute(size);
            notifyDataSetChanged();
        }
    }

}
