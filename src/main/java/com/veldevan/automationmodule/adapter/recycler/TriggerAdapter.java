/*
 * Renders automation trigger items and picks one of two fillings of the same row by whether the
 * item has a cron expression. A device trigger shows the device nickname, product image and a
 * property-plus-value condition. A timed trigger is decoded by CronUtil into hour, minute and
 * weekdays, and shown with a timer icon, a fixed title and the formatted time followed by a
 * frequency label. Custom weekdays are named through weeksArray, which the constructor fills once
 * from string resources.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.utils.CronUtil;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.Arrays;
import java.util.List;

public class TriggerAdapter extends ComRecyclerAdapter<TriggerBean.ItemsBean> {
    /**
     * Index 0 holds the weekend label and indexes 1 to 7 hold Monday to Sunday, so a day number
     * from CronUtil indexes it directly with no offset.
     */
    private List<String> weeksArray;

    public TriggerAdapter(Context context, List<TriggerBean.ItemsBean> list) {
        super(context, list);
        weeksArray = Arrays.asList(this.context.getResources().getString(R.string.plug_timer_weekend),
                this.context.getResources().getString(R.string.plug_timer_monday),
                this.context.getResources().getString(R.string.plug_timer_tuesday),
                this.context.getResources().getString(R.string.plug_timer_wednesday),
                this.context.getResources().getString(R.string.plug_timer_thursday),
                this.context.getResources().getString(R.string.plug_timer_friday),
                this.context.getResources().getString(R.string.plug_timer_saturday),
                this.context.getResources().getString(R.string.plug_timer_sunday));
    }


    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.common_condition_item;
    }


    /**
     * Appends a space and then the text, so the finished label always begins with a space that
     * separates it from the time.
     */
    private StringBuilder combination(StringBuilder builder, String text) {
        builder.append(" ");
        builder.append(text);
        return builder;
    }

    //组合数据
    private void loadingDevice(ImageView deviceImg, TextView deviceName, TextView condition, TriggerBean.ItemsBean item) {
        // With no property name only the compare value is shown; otherwise both are joined by a
        // space, so "Power" and "On" give "Power On".
        TriggerBean.ItemsBean.ParamsBeanX params = item.getParams();
        String localizedPropertyName = params.getLocalizedPropertyName();
        String compareValueName = params.getLocalizedCompareValueName();
        deviceName.setText(params.getDeviceNickName());
        if (!TextUtils.isEmpty(localizedPropertyName)) {
            condition.setText(String.format("%s %s", localizedPropertyName, compareValueName));
        } else {
            condition.setText(compareValueName);
        }
        Glide.with(deviceImg).load(item.getParams().getProductImage()).into(deviceImg);
    }

    //组合定时数据
    private void loadingTime(ImageView img, TextView deviceName, TextView condition, TriggerBean.ItemsBean item) {
        String cron = item.getParams().getCron();
        String cronType = item.getParams().getCronType();
        DateBean cronToDate = null;
        // Cron strings that contain "?" are decoded with getCronToDate and all others with
        // getDate, and both yield an hour, a minute and a weekday list. convert calls this method
        // only with a non-empty cron.
        if (cron.contains("?")) {
            cronToDate = CronUtil.getCronToDate(cron, cronType);
        } else {
            cronToDate = CronUtil.getDate(cron, cronType);
        }

        String minute = cronToDate.getMinute();
        String hour = cronToDate.getHour();
        String time = CronUtil.formatTime(hour, minute);
        List<Integer> week = cronToDate.getWeek();
        StringBuilder builder = new StringBuilder();
        // typeJudge classifies the weekday list, and each AddTimingActivity type constant that
        // matches appends its label; the custom type instead appends one day name per entry, in
        // list order.
        int type = CronUtil.typeJudge(week);
        if (type == AddTimingActivity.EXECUTE_EVERY_DAY_INDEX) {
            String text = context.getResources().getString(R.string.plug_timer_everyday);
            builder = combination(builder, text);

        }
        if (type == AddTimingActivity.EXECUTE_WEEK_INDEX) {
            String text = context.getResources().getString(R.string.plug_timer_workday);
            builder = combination(builder, text);

        }
        if (type == AddTimingActivity.EXECUTE_WEEKEND_INDEX) {
            String text = context.getResources().getString(R.string.plug_timer_weekend);
            builder = combination(builder, text);

        }

        if (type == AddTimingActivity.EXECUTE_ONLY_INDEX) {
            String text = context.getResources().getString(R.string.plug_timer_onetime);
            builder = combination(builder, text);

        }
        if (type == AddTimingActivity.EXECUTE_CUSTOM_INDEX) {
            for (Integer weekDay : week) {
                // A day number outside 0..7 throws IndexOutOfBoundsException.
                String text = weeksArray.get(weekDay);
                builder = combination(builder, text);
            }
        }
        // Time and label are joined directly, with the label's leading space acting as the
        // separator.
        condition.setText(time.concat(builder.toString()));
        // Timed triggers always show the bundled timer icon and the timer_tips title instead of
        // device data.
        Glide.with(img).load(Integer.valueOf(R.drawable.icon_timer)).into(img);
        deviceName.setText(context.getResources().getString(R.string.timer_tips));

    }

    @Override
    public void convert(BaseRecyclerHolder holder, TriggerBean.ItemsBean item, int position, boolean isScrolling) {
        String cron = item.getParams().getCron();
        ImageView img = holder.itemView.findViewById(R.id.device_img);
        TextView deviceName = holder.itemView.findViewById(R.id.device_name);
        TextView condition = holder.itemView.findViewById(R.id.timer);
        // An empty or null cron marks a device-state trigger; anything else is treated as a timer.
        if (TextUtils.isEmpty(cron)) {
            loadingDevice(img, deviceName, condition, item);
        } else {
            loadingTime(img, deviceName, condition, item);
        }

    }
}
