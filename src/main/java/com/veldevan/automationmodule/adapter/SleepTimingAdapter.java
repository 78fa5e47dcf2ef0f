/*
 * Binds each sleep timing schedule to a list row that shows its time, repeat days, target state
 * and enabled switch. The constructor builds a Monday-to-Sunday table of localized day names,
 * which returnUserSelectType indexes to spell out custom repeat days. convert reads the time and
 * weekdays from each trigger's cron parameters through CronUtil and formats them with formatTime,
 * then fills the state text from the actions. Row clicks and switch releases go to the single
 * registered OnItemLickListener, and nothing is forwarded while none is set.
 */
package com.veldevan.automationmodule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.utils.CronUtil;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SleepTimingAdapter extends ComRecyclerAdapter<SleepTimingInfoBean> {
    private static final String TAG = "SleepTimingAdapter";


    /**
     * Receives row clicks and switch releases; until setOnItemLickListener is called it is null
     * and the handlers in convert do nothing.
     */
    private OnItemLickListener onItemLickListener;


    /**
     * Day labels in Monday-first order, so a day number n from 1 to 7 maps to index n - 1.
     */
    private ArrayList<SleepTimerItem> sleepTimerItems = new ArrayList<>();

    public SleepTimingAdapter(Context context, List<SleepTimingInfoBean> list) {
        super(context, list);
        // Each day item starts unchecked and carries its localized name as key and its day index
        // from AddTimingActivity.
        SleepTimerItem monday = new SleepTimerItem(getResourcesString(R.string.plug_timer_monday), AddTimingActivity.MONDAY_INDEX, false);
        SleepTimerItem tuesday = new SleepTimerItem(getResourcesString(R.string.plug_timer_tuesday), AddTimingActivity.TUESDAY_INDEX, false);
        SleepTimerItem wednesday = new SleepTimerItem(getResourcesString(R.string.plug_timer_wednesday), AddTimingActivity.WEDNESDAY_INDEX, false);
        SleepTimerItem thursday = new SleepTimerItem(getResourcesString(R.string.plug_timer_thursday), AddTimingActivity.THURSDAY_INDEX, false);
        SleepTimerItem friday = new SleepTimerItem(getResourcesString(R.string.plug_timer_friday), AddTimingActivity.FRIDAY_INDEX, false);
        SleepTimerItem saturday = new SleepTimerItem(getResourcesString(R.string.plug_timer_saturday), AddTimingActivity.SATURDAY_INDEX, false);
        SleepTimerItem sunday = new SleepTimerItem(getResourcesString(R.string.plug_timer_sunday), AddTimingActivity.SUNDAY_INDEX, false);
        // Insertion order must stay Monday through Sunday, because returnUserSelectType looks days
        // up by position in this list, not by each item's index field.
        sleepTimerItems.add(monday);
        sleepTimerItems.add(tuesday);
        sleepTimerItems.add(wednesday);
        sleepTimerItems.add(thursday);
        sleepTimerItems.add(friday);
        sleepTimerItems.add(saturday);
        sleepTimerItems.add(sunday);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.sleep_data_item;
    }

    /**
     * 格式化时分
     *
     * @param hour
     * @param minute
     * @return
     */
    private String formatTime(String hour, String minute) {
        // Both values are parsed as decimal integers, so a non-numeric string throws
        // NumberFormatException. Each part is zero-padded to two digits and the parts are joined
        // with " : ", so hour "7" and minute "5" give "07 : 05", and "23" and "40" give "23 : 40".
        int planHour = Integer.parseInt(hour);
        int planMinute = Integer.parseInt(minute);
        String format = planHour + " : " + planMinute;
        if (planHour < 10) {
            format = "0" + planHour + " : ";
            if (planMinute < 10) {
                format += "0" + planMinute;
            } else {
                format += planMinute;
            }
        } else {
            if (planMinute < 10) {
                format = planHour + " : " + "0" + planMinute;
            } else {
                format = planHour + " : " + planMinute;
            }
        }
        return format;
    }

    private String getResourcesString(int id) {
        return context.getResources().getString(id);
    }


    /**
     * Turns a list of day numbers (1 = Monday to 7 = Sunday) into a frequency label. The size
     * checks make each preset match only its exact set, so [1,2,3,4,5,6] is not called workdays
     * and falls through to the custom branch.
     */
    private String returnUserSelectType(List<Integer> weeks) {
        //是否是每一天
        if (weeks.contains(1) && weeks.contains(2) && weeks.contains(3) && weeks.contains(4) && weeks.contains(5) && weeks.contains(6) && weeks.contains(7)
                && weeks.size() == 7) {
            return getResourcesString(R.string.imi_device_sleep_timing_frequency_every_day);
        }
        //是否是工作日
        if (weeks.contains(1) && weeks.contains(2) && weeks.contains(3) && weeks.contains(4) && weeks.contains(5) && weeks.size() == 5) {
            return getResourcesString(R.string.plug_timer_monday_friday);
        }
        //是否是周末
        if (weeks.contains(6) && weeks.contains(7) && weeks.size() == 2) {
            return getResourcesString(R.string.imi_device_sleep_timing_frequency_weekend);
        }

        //是否有选择
        if (weeks.size() < 1) {
            return getResourcesString(R.string.imi_device_sleep_timing_frequency_only);
        }

        //自定义
        StringBuilder builder = new StringBuilder();
        // Custom days are listed in the list's own order, each preceded by a space, so [1, 3]
        // yields a space, the Monday label, a space and the Wednesday label; a value outside 1..7
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < weeks.size(); i++) {
            SleepTimerItem sleepTimerItem = sleepTimerItems.get(weeks.get(i) - 1);
            String text = sleepTimerItem.key;
            builder.append(" ");
            builder.append(text);
        }
        return builder.toString();


    }

    public OnItemLickListener getOnItemLickListener() {
        return onItemLickListener;
    }

    public void setOnItemLickListener(OnItemLickListener onItemLickListener) {
        this.onItemLickListener = onItemLickListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void convert(BaseRecyclerHolder holder, SleepTimingInfoBean item, int position, boolean isScrolling) {
        TextView sleepTime = holder.itemView.findViewById(R.id.device_sleep_time);
        TextView sleepWeeks = holder.itemView.findViewById(R.id.device_sleep_day);
        TextView sleepState = holder.itemView.findViewById(R.id.device_sleep_state);
        SwitchButton sleepSwitch = holder.itemView.findViewById(R.id.sleep_switch);

        // Only the first row hides its divider line.
        if (position == 0) {
            holder.itemView.findViewById(R.id.list_line).setVisibility(View.GONE);
        }

        DateBean cronToDate = null;
        // Each trigger overwrites the time text, so with several triggers the row shows the last
        // one's time, and that trigger's date also drives the repeat label; with no triggers both
        // texts are left untouched.
        List<SleepTimingInfoBean.TriggersBean.ItemsBean> items = item.getTriggers().getItems();
        for (int i = 0; i < items.size(); i++) {
            SleepTimingInfoBean.TriggersBean.ItemsBean.Params params = items.get(i).getParams();
            cronToDate = CronUtil.getCronToDate(params);
            sleepTime.setText(formatTime(cronToDate.getHour(), cronToDate.getMinute()));
        }
        if (cronToDate != null) {
            //设置周期
            sleepWeeks.setText(returnUserSelectType(cronToDate.getWeek()));
        }

        //设置state
        List<SleepTimingInfoBean.ActionsBean> actions = item.getActions();
        // Each action likewise replaces the state text, leaving the last action's localized
        // compare value in the imi_device_sleep_state format.
        for (int i = 0; i < actions.size(); i++) {
            String localizedCompareValueName = actions.get(i).getParams().getLocalizedCompareValueName();
            sleepState.setText(String.format(context.getResources().getString(R.string.imi_device_sleep_state), localizedCompareValueName));
        }

        sleepSwitch.setChecked(item.isEnable());


        // The lambda captures the item and position from this bind, so a click reports the row as
        // it was when last bound.
        holder.itemView.setOnClickListener(v -> {
            if (onItemLickListener != null) {
                onItemLickListener.onItemLickListener(item, position);
            }
        });


        // Reports the switch only on finger release and returns false, so the SwitchButton still
        // receives the event itself; the listener is given the button so it can read or change its
        // state.
        sleepSwitch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (onItemLickListener != null) {
                    onItemLickListener.onCheckBoxClick(item, position, sleepSwitch);
                }
            }
            return false;
        });


    }

    /**
     * Row callbacks: one for a click on the row body, one for a release on its enable switch.
     */
    public interface OnItemLickListener {
        void onItemLickListener(SleepTimingInfoBean item, int position);

        void onCheckBoxClick(SleepTimingInfoBean item, int position, SwitchButton button);

    }
}
