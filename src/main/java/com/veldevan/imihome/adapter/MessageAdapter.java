package com.veldevan.imihome.adapter;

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
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BadgeView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends ComAdapter<List<HomeMsgBean>> {

    /**
     * Pattern read once from resources in the constructor and reused for every row's date text.
     */
    private String mFormatDate;

    public MessageAdapter(Context context, List<List<HomeMsgBean>> list) {
        super(context, list);
        mFormatDate = context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
    }

    /**
     * 创建小红点
     */
    private void createRedView(int position, SettingsItemView settingsItemView, ViewHolder holder) {
        ImageView imageview = settingsItemView.getIconView();
        // Id 1000 lets the holder hand back the same badge on rebind instead of creating a new one
        // each time.
        BadgeView badgeView = (BadgeView) holder.getDiyView(1000, new BadgeView(getContext()));
        badgeView.setBadgeMargin(12, 12, 12, 12);
        // The badge shows the row position as its count, not the result of redCount.
        badgeView.setBadgeCount(position);
        badgeView.setTargetView(imageview);
    }

    /**
     * 小红点数量
     */
    private int redCount(List<HomeMsgBean> homeMsgBeans) {
        int count = 0;
        // Counts messages whose isWant is 0; an empty list gives 0, a null list throws.
        for (HomeMsgBean bean : homeMsgBeans) {
            if (bean.getIsWant() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 更新小红点数量
     */
    private void updateRedCount(final List<HomeMsgBean> list) {
        //标记已读
        String id = list.get(0).getId();
        IndependentHelper.getCommMessageManger().modifyDeviceMessageForId("NOTICE",
                id, "device",
                new ImiCallback<String>() {
                    @Override
                    public void onFailed(int code, String message) {
                        Log.d(className, "onFailed: ");
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d(className, "onSuccess: ");
                    }
                });
    }

    @Override
    public void convert(ViewHolder holder, final List<HomeMsgBean> list, int position) {
        // Each row is a group of messages and only the first one is shown, so an empty group
        // throws here.
        final HomeMsgBean bean = list.get(0);
        SettingsItemView settingsItemView = (SettingsItemView) holder.getItemView(R.id.list_device_msg);
        ILModels mModels = IMIServerConfigApi.getInstance().getIMIModels();
        String model = bean.getModel();
        // Assumes the model is known to the server config; an unknown model makes getModel's
        // result used without a check.
        ILModels.ModelInfosBean modelInfosBean = mModels.getModel(model);
        String modelIcon = modelInfosBean.getModelIcon();

        //日期
        long time = Long.parseLong(bean.getTime());
        // Times shorter than 10 digits are taken as seconds and scaled to milliseconds, e.g.
        // "1600000000" stays as is but "160000000" becomes 160000000000 ms.
        if (bean.getTime().length() < 10) {
            time = time * 1000;
        }
        String timeStr = TimeUtils.millis2String(time, mFormatDate);
        settingsItemView.setSubTitle(timeStr + "\t " + bean.getSubContent());
        settingsItemView.setTitle(bean.getName());
        settingsItemView.getIconView().setVisibility(View.VISIBLE);
        final long timeFitFinal = time;
        ImageUtils.getInstance().display(settingsItemView.getIconView(), modelIcon,
                R.drawable.device_bg_default, R.drawable.device_bg_default);

        //小红点
        boolean iswant = list.get(0).getIsWant() == 0;
        if (iswant) {
            settingsItemView.setRedHint();
        } else {
            settingsItemView.setRedGon();
        }

        //交互点击
        settingsItemView.setOnClickListener(v -> {
            // Shared devices only get a toast, but the message is still marked read below.
            if (bean.getIsShare()) {
                Toast.makeText(context, R.string.share_user_no_permission, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_start_core_rn", bean.isUseRn());
                // The page receives seconds, so the millisecond time is divided back down, e.g.
                // 1600000000123 becomes 1600000000.
                bundle.putLong("intent_key_timestamp", timeFitFinal / 1000);
                IndependentHelper.getImiHostApi().startDevicePage(context,
                        bean.getDid(),
                        ICommApi.PlugPage.ALARM, bundle);
            }
            //删除小红点
            list.get(0).setIsWant(1);
            notifyDataSetChanged();
            updateRedCount(list);
        });
    }

    @Override
    public int getDefaultLayoutID(int position) {
        return R.layout.item_view_device_msg;
    }

    /**
     * Resets every isWant of 1 back to 0 in the database and in memory, then redraws; a clone
     * holds the new value while the original is the match key for update.
     */
    private class UpdateDatabase extends AsyncTask<List<HomeMsgBean>, Void, Integer> {

        @Override
        protected Integer doInBackground(List<HomeMsgBean>... params) {
            for (HomeMsgBean bean : params[0]) {
                if (bean.getIsWant() == 1) {
                    HomeMsgBean newBean = bean.clone();
                    newBean.setIsWant(0);
                    BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class)
                            .update(newBean, bean);
                    bean.setIsWant(0);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            integer.intValue();
            MessageAdapter.this.notifyDataSetChanged();
        }
    }
}
