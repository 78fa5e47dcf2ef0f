/*
 * Lists automation timers as rows with an on/off switch, and tracks selection in a boolean array
 * indexed by list position. The array is sized from the list in the constructor and rebuilt in
 * refurbishData, so replacing the data always clears the selection. selectToggle, selectAll and
 * unSelectAll edit the array, and getSelectItems reads it back against the current list. Leaving
 * multi-select mode clears the selection. Switch changes are forwarded, with the row position, to
 * an optional OnCheckedChangeListener.
 */
package com.veldevan.independent.ui.setting.adapter;

import android.content.Context;
import android.widget.CompoundButton;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimerSleepAdapter extends ComRecyclerAdapter<AutomationInfo> {
    private boolean mIsMultiSelectMode;
    /**
     * Entry i holds the selected state of list item i; its length is the list size at construction
     * or at the last refurbishData.
     */
    private boolean[] mSelectMap;
    private OnCheckedChangeListener onCheckedChangeListener;

    public TimerSleepAdapter(Context context, List<AutomationInfo> list) {
        super(context, list);
        // The list must be non-null here, because its size is read directly.
        this.mSelectMap = new boolean[list.size()];
    }

    // 是否选择该项
    private boolean isSelected(int pos) {
        // Positions outside the array count as unselected instead of throwing.
        if (mSelectMap == null || pos < 0 || pos >= mSelectMap.length) return false;
        return mSelectMap[pos];
    }

    @Override
    public int getItemClickID(int position) {
        return R.id.item_timer;
    }

    @Override
    public int getItemLayoutID(int position) {
        return R.layout.item_list_timer_sleep;
    }

    /**
     * Counts the true entries in the selection array, returning 0 when there is no array.
     */
    public int getSelect() {
        int count = 0;
        if (mSelectMap != null)
            for (int i = 0; i < mSelectMap.length; i++) {
                if (mSelectMap[i]) {
                    count++;
                }
            }
        return count;
    }

    /**
     * Uses the same counting as getSelect, so both always return the same value.
     */
    public int getSelectCount() {
        int count = 0;
        if (mSelectMap != null)
            for (int i = 0; i < mSelectMap.length; i++) {
                if (mSelectMap[i]) {
                    count++;
                }
            }
        return count;
    }

    /**
     * 获取选中项
     */
    public ArrayList<AutomationInfo> getSelectItems() {
        ArrayList<AutomationInfo> list = new ArrayList<>();
        AutomationInfo item;
        for (int i = 0; i < this.list.size(); i++) {
            // Any list items beyond the array's length are treated as unselected.
            if (i >= mSelectMap.length) {
                break;
            }
            if (mSelectMap[i]) {
                item = this.list.get(i);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void refurbishData(List<AutomationInfo> list) {
        super.refurbishData(list);
        // Rebuilt after the superclass swaps the data, so every entry starts false and the length
        // matches the new list.
        mSelectMap = new boolean[list.size()];
    }

    public void selectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, true);
        }
        // A full refresh is needed so each visible row is redrawn with the new selection state.
        notifyDataSetChanged();
    }

    public void selectToggle(int pos) {
        // Out-of-range positions are ignored. No refresh happens here, so the caller must redraw
        // the row.
        if (mSelectMap != null && pos >= 0 && pos < mSelectMap.length) {
            mSelectMap[pos] = !mSelectMap[pos];
        }
    }

    public void setMultiSelectMode(boolean multi) {
        // Nothing happens when the mode is unchanged, which avoids a redundant full refresh.
        if (mIsMultiSelectMode != multi) {
            mIsMultiSelectMode = multi;
            if (!multi) {
                // 清空选中集合数据
                unSelectAll();
            }
            notifyDataSetChanged();
        }
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void unSelectAll() {
        if (mSelectMap != null) {
            Arrays.fill(mSelectMap, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseRecyclerHolder holder, AutomationInfo automationInfo, final int position, boolean isSelected) {
        SettingsItemView item = (SettingsItemView) holder.getView(R.id.item_timer);

        // Both times are built from their hour and minute strings through TimeUtils.formatTime.
        String startTime = TimeUtils.formatTime(String.valueOf(automationInfo.getStartTime().getHourString()), String.valueOf(automationInfo.getStartTime().getMinuteString()));
        String endTime = TimeUtils.formatTime(String.valueOf(automationInfo.getEndTime().getHourString()), String.valueOf(automationInfo.getEndTime().getMinuteString()));
        // The title depends on which ends are enabled: both gives "start-end", only the end gives
        // the end time, and any other case, including neither enabled, gives the start time.
        if (automationInfo.isTimerStartEnabled() && automationInfo.isTimerEndEnabled()) {
            item.setTitle(startTime + ("-" + endTime));
        } else if (automationInfo.isTimerEndEnabled()) {
            item.setTitle(endTime);
        } else {
            item.setTitle(startTime);
        }
        // The repeat text always comes from the start time, even when only the end time is shown
        // in the title.
        item.setSubTitle(automationInfo.getStartTime().getRepeatString(context));
        // The listener from the previous bind is cleared first, so a recycled row does not
        // report this setChecked call to the old listener with its old position.
        item.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
        item.setChecked(automationInfo.isTimerEnabled());
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onCheckedChangeListener == null) {
                    return;
                }
                // The position reported is the one passed to this bind, not looked up again when
                // the switch changes.
                onCheckedChangeListener.onCheckedChanged(buttonView, isChecked, position);
            }
        });
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }
}
