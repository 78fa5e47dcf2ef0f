/*
 * Reuses the add-timer screen to edit a stored timer. The stored AutomationInfo is passed in the
 * intent. Its start timer's week flags seed the repeat row, and its times preload the picker after
 * the base view setup.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.timer.AutomationInfo;

import java.util.Arrays;

/**
 * 定时
 *
 */
public class CommTimerEditActivity extends CommTimerAddActivity implements View.OnClickListener {

    /**
     * Unlike the base factory, this adds the timer info so the base handleIntent keeps it instead
     * of making a new one.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, TimePageInfo page,
                                      AutomationInfo timerInfo) {
        Intent intent = new Intent(context, CommTimerEditActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_info", timerInfo);
        intent.putExtra("intent_key_timer_page_info", page);
        return intent;
    }

    @Override
    public boolean[] getWeekDayArray() {
        boolean[] mWeekDayArray = new boolean[7];
        Arrays.fill(mWeekDayArray, false);
        // The stored start timer's weekday flags become the initial selection, so the repeat row
        // shows the saved days.
        return automationInfo.getStartTime().weeks;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        if (automationInfo == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Must follow super.initView, which creates dataPickWrapper, to show the stored start and
        // end times.
        dataPickWrapper.setStartTimeEndTime(automationInfo);
    }
}
