/*
 * Wraps a DataWheelMain on a given view, sets it up with today's date and the current time, and
 * forwards getters, listener setters and automation loading to it. The V2 getters prefix the
 * picked value with today's date as "yyyy/MM/dd" plus a space, which suits time picks where the
 * wheel value is only "HH:mm".
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.util.TimeUtils;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.fentaria.view.wheelview.OnWheelChangedListener;
import com.fentaria.view.wheelview.PickType;

import java.util.Calendar;
import java.util.Date;

public class ImiDataPickWrapper {


    private final PickType mPickType;
    private DataWheelMain mDataWheelMainDate;
    private Context mContext;
    private View menuView;

    public ImiDataPickWrapper(View streamView, Context context, PickType dataType) {
        this.mContext = context;
        this.mPickType = dataType;
        this.menuView = streamView;
        initDataLayoutView();
    }

    public DataWheelMain getDataWheelMainDate() {
        return mDataWheelMainDate;
    }

    public String getEndData() {
        return mDataWheelMainDate.getEndData();
    }

    /**
     * Today's date comes from the device clock at call time, not from the wheels; for example, a
     * picked "07:05" becomes today's date, a space, then "07:05".
     */
    public String getEndDataV2() {


        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtils.millis2String(new Date().getTime(), "yyyy/MM/dd"));
        sb.append(" ");
        sb.append(mDataWheelMainDate.getEndData());
        return sb.toString();
    }

    public String getStartData() {
        return mDataWheelMainDate.getStartData();
    }

    public String getStartDataV2() {


        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtils.millis2String(new Date().getTime(), "yyyy/MM/dd"));
        sb.append(" ");
        sb.append(mDataWheelMainDate.getStartData());
        return sb.toString();
    }

    public int getTabType() {
        return mDataWheelMainDate.getTabType();
    }

    public void setOnMonthChangedListener(OnWheelChangedListener onMonthChangedListener) {
        mDataWheelMainDate.setOnMonthChangedListener(onMonthChangedListener);
    }

    public void setOnYearChangedListener(OnWheelChangedListener onYearChangedListener) {
        mDataWheelMainDate.setOnYearChangedListener(onYearChangedListener);
    }

    /**
     * Builds the picker with hasSelectTime true and seeds it from the default Calendar instance.
     */
    public void initDataLayoutView() {
        mDataWheelMainDate = new DataWheelMain(menuView, true, mPickType);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, while initDateTimePicker expects 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        mDataWheelMainDate.initDateTimePicker(year, month, date, hours, minutes);
    }

    public void setStartTimeEndTime(AutomationInfo automationInfo) {
        mDataWheelMainDate.setStartTimeEndTime(automationInfo);
    }
}
