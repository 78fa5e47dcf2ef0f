/*
 * Drives a set of wheel pickers for year, month, day, hour and minute. Values are read and written
 * as "yyyy/MM/dd" strings for the DATA and SINGLE pick types and as "HH:mm" strings for the
 * others. initDateTimePicker must run first: it binds the wheels from the root view, fills their
 * adapters, positions them and seeds both stored values. In DATA and TIME modes two tabs share one
 * set of wheels: the active tab's value lives on the wheels, the other tab's value waits in
 * mStartData or mEndData, and a tab switch saves one and loads the other. Year and month changes
 * rebuild the day range, then forward to listeners set from outside.
 */
package com.veldevan.independent.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.wheelview.MinutesAdapter;
import com.fentaria.view.wheelview.NumericWheelAdapter;
import com.fentaria.view.wheelview.OnWheelChangedListener;
import com.fentaria.view.wheelview.PickType;
import com.fentaria.view.wheelview.WheelView;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Description 时间轮盘
 */
public class DataWheelMain implements View.OnClickListener  {
    /**
     * Values of mTabType, exposed by getTabType so callers can tell which of the two stored values
     * the wheels currently show.
     */
    public static final int START_DATA_TAB = 1;
    public static final int END_DATA_TAB = 2;
    /**
     * Year wheel index 0 maps to this year, so index = year - START_YEAR and year = index +
     * START_YEAR; the wheel spans START_YEAR to END_YEAR.
     */
    private static int START_YEAR = 1990;
    private static int END_YEAR = 2100;
    private static int MIN_HOUR = 0;
    private static int MAX_HOUR = 23;
    private static int MIN_MINUTE = 0;
    private static int MAX_MINUTE = 60;
    private static int START_MONTH = 1;
    private static int END_MONTH = 12;
    /**
     * Month numbers with 31 days (mListBig) and with 30 days (mListLittle), held as strings and
     * matched through String.valueOf(month); a month in neither list is handled as February.
     */
    private final List<String> mListBig;
    private final List<String> mListLittle;
    private View mRootView;
    private WheelView mYearView;
    private WheelView mMonthView;
    private WheelView mDayView;
    private WheelView mHoursView;
    private WheelView mMinuteView;
    private OnWheelChangedListener onYearChangedListener;
    private OnWheelChangedListener onMonthChangedListener;
    private boolean hasSelectTime;
    /**
     * Saved value per tab, in the pick type's string format; the active tab's field is refreshed
     * from the wheels by resetStartEndData before it is read.
     */
    private String mStartData;
    private String mEndData;
    private View mTabStartTime;
    private TextView mTvStartTime;
    private View mTvStartTimeIcon;
    private TextView mTvEndTime;
    private View mTvEndTimeIcon;
    private View mTabEndTime;
    /**
     * Which tab the wheels currently show; starts on the start tab.
     */
    private int mTabType = START_DATA_TAB;
    private PickType mPickType;
    private MinutesAdapter minutesAdapter;
    private View mLlStartEndTitleContainer;
    /**
     * Switches the wheels to the end value; a click on the already active tab returns early so the
     * wheels are not reloaded over what the user is editing.
     */
    private void doClickEndTimeTab() {

        if (mTabType == END_DATA_TAB) {
            return;
        }
        mTabType = END_DATA_TAB;
        // Runs after mTabType changes but before doReset, while the wheels still show the start
        // value, so it captures that value; after doReset it would pick up the end value instead.
        mStartData = getDataTime();
        mTvEndTime.setTextColor(mRootView.getResources().getColor(R.color.main_color));
        mTvEndTimeIcon.setVisibility(View.VISIBLE);
        mTvStartTime.setTextColor(mRootView.getResources().getColor(R.color.black_50_transparent));
        mTvStartTimeIcon.setVisibility(View.INVISIBLE);
        // Loads the stored end value onto the wheels, which now hold the end value until the next
        // switch.
        doReset(mEndData);
    }

    private void doClickStartTimeTab() {
        if (mTabType == START_DATA_TAB) {
            return;
        }
        mTabType = START_DATA_TAB;
        mTvStartTime.setTextColor(mRootView.getResources().getColor(R.color.main_color));
        mTvStartTimeIcon.setVisibility(View.VISIBLE);
        mTvEndTime.setTextColor(mRootView.getResources().getColor(R.color.black_50_transparent));
        mTvEndTimeIcon.setVisibility(View.INVISIBLE);
        doReset(mStartData);
    }

    public int getTabType() {
        return this.mTabType;
    }

    /**
     * Fills both stored values from an automation's start and end times, using the wheels as
     * scratch space. The end time is placed and read back through getDataTime first, then the
     * start time, so the wheels are left showing the start time.
     */
    public void setStartTimeEndTime(AutomationInfo automationInfo) {
        int hour = automationInfo.getStartTime().getHourString();
        int minute = automationInfo.getStartTime().getMinuteString();
        resetTime(automationInfo.getEndTime().getHourString(), automationInfo.getEndTime().getMinuteString());
        mEndData = getDataTime();
        resetTime(hour, minute);
        mStartData = getDataTime();

    }

    /**
     * The string must match the pick type's format, "yyyy/MM/dd" for DATA and SINGLE and "HH:mm"
     * otherwise, because the parsed parts go straight into resetData or resetTime.
     */
    public void doReset(String dataValue) {
        if (mPickType == PickType.DATA || mPickType == PickType.SINGLE) {
            String[] date = str2Date(dataValue);
            resetData(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        } else {
            String[] time = str2Time(dataValue);
            resetTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        }
    }

    /**
     * Copies the wheels' current value into the active tab's field, so that field reflects any
     * scrolling done since the tab was opened.
     */
    private void resetStartEndData() {
        if (mTabType == START_DATA_TAB) {
            mStartData = getDataTime();
        } else {
            mEndData = getDataTime();
        }
    }

    /**
     * Binds the two tab roots with their labels and icons, and makes this object their click
     * handler; onClick tells the tabs apart by view id.
     */
    private void initTab() {
        mTabStartTime = mRootView.findViewById(R.id.fl_start_time_root);
        mTabEndTime = mRootView.findViewById(R.id.fl_end_time_root);
        mTvStartTime = mRootView.findViewById(R.id.tv_start_time);
        mTvStartTimeIcon = mRootView.findViewById(R.id.tv_start_time_icon);
        mTvStartTime = mRootView.findViewById(R.id.tv_start_time);
        mTvStartTimeIcon = mRootView.findViewById(R.id.tv_start_time_icon);
        mTvEndTime = mRootView.findViewById(R.id.tv_end_time);
        mTvEndTimeIcon = mRootView.findViewById(R.id.tv_end_time_icon);
        mLlStartEndTitleContainer = mRootView.findViewById(R.id.ll_start_end_title);
        mTabStartTime.setOnClickListener(this);
        mTabEndTime.setOnClickListener(this);
    }

    /**
     * @Description 日期选择
     */
    public DataWheelMain(View view, boolean hasSelectTime, PickType pickType) {
        // Only stores the arguments and the month lists; no wheel is touched until
        // initDateTimePicker runs.
        this.mPickType = pickType;
        this.mRootView = view;
        this.hasSelectTime = hasSelectTime;
        String list_big[] = {"1", "3", "5", "7", "8", "10", "12"};
        String list_little[] = {"4", "6", "9", "11"};
        mListBig = Arrays.asList(list_big);
        mListLittle = Arrays.asList(list_little);


    }

    /**
     * Parses a "yyyy/MM/dd" string and reformats its parts as zero-padded strings, such as "09"
     * for the month, which doReset then turns into ints.
     */
    private static String[] str2Date(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINESE).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        SimpleDateFormat formatYear = new SimpleDateFormat("yyyy", Locale.CHINESE);
        SimpleDateFormat formatMonth = new SimpleDateFormat("MM", Locale.CHINESE);
        SimpleDateFormat formatDay = new SimpleDateFormat("dd", Locale.CHINESE);

        return new String[]{formatYear.format(date), formatMonth.format(date), formatDay.format(date)};
    }

    /**
     * Same approach as str2Date for an "HH:mm" string: "07:05" gives "07" and "05".
     */
    private static String[] str2Time(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("HH:mm", Locale.CHINESE).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        SimpleDateFormat formatHour = new SimpleDateFormat("HH", Locale.CHINESE);
        SimpleDateFormat formatMinute = new SimpleDateFormat("mm", Locale.CHINESE);

        return new String[]{formatHour.format(date), formatMinute.format(date)};
    }

    /**
     * Refreshes the active tab's field from the wheels first, so the caller gets what is on screen
     * when the start tab is active and the saved value otherwise; getEndData below works the same
     * way.
     */
    public String getStartData() {
        resetStartEndData();
        return mStartData;
    }

    public String getEndData() {
        resetStartEndData();
        return mEndData;
    }

    /**
     * @Description 初始化数据
     */
    public void initDateTimePicker(int year, int month, int day, int hours, int minute) {
        // Tabs are bound first; the day wheel gets no adapter here because resetData picks one
        // that fits the month.
        initTab();
        mYearView = mRootView.findViewById(R.id.data_picker_year);
        mYearView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        mYearView.setCyclic(true);

        mMonthView = mRootView.findViewById(R.id.data_picker_month);
        mMonthView.setAdapter(new NumericWheelAdapter(START_MONTH, END_MONTH));
        mMonthView.setCyclic(true);

        mDayView = mRootView.findViewById(R.id.data_picker_day);
        mDayView.setCyclic(true);

        mHoursView = mRootView.findViewById(R.id.data_picker_hours);
        mHoursView.setAdapter(new NumericWheelAdapter(MIN_HOUR, MAX_HOUR));
        mHoursView.setCyclic(true);

        mMinuteView = mRootView.findViewById(R.id.data_picker_minute);
        mMinuteView.setCyclic(true);
        // getTime reads the minute back through this adapter's item text rather than from the raw
        // wheel index.
        minutesAdapter = new MinutesAdapter(MIN_MINUTE, MAX_MINUTE);
        mMinuteView.setAdapter(minutesAdapter);

        mYearView.setLabel(mRootView.getResources().getString(R.string.year));
        mMonthView.setLabel(mRootView.getResources().getString(R.string.month));
        mHoursView.setLabel(mRootView.getResources().getString(R.string.picker_hour));
        mMinuteView.setLabel(mRootView.getResources().getString(R.string.picker_minute));

        // Positions are set before the change listeners below are attached, so this initial
        // placement never reaches them.
        resetData(year, month, day);
        resetTime(hours, minute);

        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = mMonthView.getCurrentItem() + 1;
                // Leap test on the year shown on the year wheel; for example, index 10 gives 2000,
                // which is divisible by 400, so it counts as a leap year.
                boolean leapYear = (mYearView.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearView.getCurrentItem() + START_YEAR) % 100 != 0
                        || (mYearView.getCurrentItem() + START_YEAR) % 400 == 0;
                judgeMonth(mListBig, mListLittle, month_num,
                        leapYear);
                // The outer listener is called without a null check, so setOnYearChangedListener
                // must be called before the year wheel can change; the month wheel listener below
                // needs setOnMonthChangedListener in the same way.
                onYearChangedListener.onChanged(wheel, oldValue, newValue);
            }
        };

        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Takes the month from the event's new index, which is the month just selected.
                int month_num = newValue + 1;
                boolean leapYear = (mYearView.getCurrentItem() + START_YEAR) % 4 == 0 && (mYearView.getCurrentItem() + START_YEAR) % 100 != 0
                        || (mYearView.getCurrentItem() + START_YEAR) % 400 == 0;
                judgeMonth(mListBig, mListLittle, month_num,
                        leapYear);
                onMonthChangedListener.onChanged(wheel, oldValue, newValue);
            }
        };

        mYearView.addChangingListener(wheelListenerYear);
        mMonthView.addChangingListener(wheelListenerMonth);
        // 根据屏幕密度来指定选择器字体的大小(不同屏幕可能不同)
        int textSize = DisplayUtils.dip2px(mRootView.getContext(), 16f);
        // Each wheel's public TEXT_SIZE field gets the pixel size of 16dp.
        mDayView.TEXT_SIZE = textSize;
        mMonthView.TEXT_SIZE = textSize;
        mYearView.TEXT_SIZE = textSize;
        mHoursView.TEXT_SIZE = textSize;
        mMinuteView.TEXT_SIZE = textSize;
        // Both tabs start with the same value, the one just placed on the wheels.
        mStartData = getDataTime();
        mEndData = getDataTime();
        // Wheels are hidden last, after everything is bound and positioned.
        selectDataType();
    }

    /**
     * The hour index equals the hour because the hour wheel starts at MIN_HOUR 0; the minute index
     * is set to the minute value directly.
     */
    private void resetTime(int hours, int minute) {
        mHoursView.setCurrentItem(hours);
        mMinuteView.setCurrentItem(minute);
    }

    /**
     * DATA shows only the date wheels and TIME only the time wheels. Any other type, SINGLE
     * included, shows the date wheels and also hides the start/end tab titles, so it works with a
     * single value.
     */
    private void selectDataType() {
        if (mPickType == PickType.DATA) {
            UIUtils.goneViews(mHoursView, mMinuteView);
        } else if (mPickType == PickType.TIME) {
            UIUtils.goneViews(mYearView, mMonthView, mDayView);
        } else {
            UIUtils.goneViews(mHoursView, mMinuteView, mLlStartEndTitleContainer);
        }
    }

    /**
     * Rebuilds the day wheel for the month after a year or month change, and pulls the day index
     * back into range when the new month is shorter.
     */
    public void judgeMonth(List<String> list_big, List<String> list_little,
                           int month_num, boolean leapYear) {
        if (list_big.contains(String.valueOf(month_num))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month_num))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 30));
            // Index 29 is day 30, the last day in the 30-day range.
            if (mDayView.getCurrentItem() > 29) {
                mDayView.setCurrentItem(29);
            }
        } else {
            // February is recognised by the month wheel's index 1 rather than by month_num.
            if (mMonthView.getCurrentItem() == 1) {
                if (leapYear) {
                        if (leapYear) {
                            if (leapYear) {
                                // Index 28 is day 29; this clamp runs before the 29-day adapter is
                                // set.
                                if (mDayView.getCurrentItem() > 28) {
                                    mDayView.setCurrentItem(28);
                                }
                            }
                            mDayView.setAdapter(new NumericWheelAdapter(1, 29));
                        }

                } else {
                    mDayView.setAdapter(new NumericWheelAdapter(1, 28));
                    // Index 27 is day 28; for example, day 31 carried over from January becomes 28
                    // in a non-leap February.
                    if (mDayView.getCurrentItem() > 27) {
                        mDayView.setCurrentItem(27);
                    }
                }
            }
        }
    }

    /**
     * @Description  设置年月, 重新获取天数
     */
    public void resetData(int year, int month, int day) {
        // Converts to wheel indices, so month 1 becomes index 0.
        mYearView.setCurrentItem(year - START_YEAR);
        mMonthView.setCurrentItem(month - 1);
        // Day range is 31 or 30 from the lists; otherwise the Gregorian leap rule picks 29 or 28.
        // For example, 2100 is divisible by 100 but not by 400, so it gets 28.
        if (mListBig.contains(String.valueOf(month))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (mListLittle.contains(String.valueOf(month))) {
            mDayView.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                mDayView.setAdapter(new NumericWheelAdapter(1, 29));
            } else {
                mDayView.setAdapter(new NumericWheelAdapter(1, 28));
            }
        }
        // Set after the adapter so the index falls within the new day range; day 1 is index 0.
        mDayView.setCurrentItem(day - 1);
    }

    /**
     * @Description 返回时间
     */
    private String getTimeData() {
        StringBuffer sb = new StringBuffer();
        String monthStr;
        // Month and day are the wheel index plus one, padded to two digits; for example, index 8
        // gives "09".
        int month = mMonthView.getCurrentItem() + 1;
        String dayStr;
        int day = mDayView.getCurrentItem() + 1;
        if (month <= 9) {
            monthStr = "0" + month;
        } else {
            monthStr = String.valueOf(month);
        }
        if (day <= 9) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        if (!hasSelectTime) {
            sb
                    .append((mYearView.getCurrentItem() + START_YEAR))
                    .append("/")
                    .append(monthStr)
                    .append("/")
                    .append(dayStr);
        } else {
            sb
                    .append((mYearView.getCurrentItem() + START_YEAR))
                    .append("/")
                    .append(monthStr)
                    .append("/")
                    .append(dayStr);
        }

        return sb.toString();
    }

    /**
     * @Description 返回时间
     */
    private String getTime() {
        StringBuffer sb = new StringBuffer();
        String hourStr;
        int hour = mHoursView.getCurrentItem();
        // The minute is the number the adapter shows at the current index, parsed back to an int.
        int minute = Integer.valueOf(minutesAdapter.getItem(mMinuteView.getCurrentItem()));
        // Pads the hour and minute to two digits; for example, 7 and 5 give "07:05".
        if (hour <= 9) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        String minuteStr;
        if (minute <= 9) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (hasSelectTime) {
            sb

                    .append(hourStr)
                    .append(":")
                    .append(minuteStr);
        } else {

            sb
                    .append(hourStr)
                    .append(":")
                    .append(minuteStr);
        }

        return sb.toString();
    }

    /**
     * @Description 外部调用
     */
    public String getDataTime() {
        // DATA and SINGLE build "yyyy/MM/dd" from the date wheels; any other pick type builds
        // "HH:mm" from the time wheels.
        if (mPickType == PickType.DATA || mPickType == PickType.SINGLE) {
            return getTimeData();
        } else {
            return getTime();
        }
    }

    /**
     * @Description 设置年回调, 月份回调
     */
    public void setOnYearChangedListener(OnWheelChangedListener onYearChangedListener) {
        // Called by the wrapping year and month wheel listeners after the day range has been
        // updated.
        this.onYearChangedListener = onYearChangedListener;
    }

    public void setOnMonthChangedListener(OnWheelChangedListener onMonthChangedListener) {
        this.onMonthChangedListener = onMonthChangedListener;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_start_time_root) {
            // Saves the wheels into the tab being left before the click handler loads the other
            // tab; clicking the active tab still saves, but the handler then returns early.
            resetStartEndData();
            doClickStartTimeTab();
        } else if (id == R.id.fl_end_time_root) {
            resetStartEndData();
            doClickEndTimeTab();
        }
    }
}
