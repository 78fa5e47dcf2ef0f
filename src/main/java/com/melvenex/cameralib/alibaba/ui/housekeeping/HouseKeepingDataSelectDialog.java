/*
 * Shows a top-anchored dialog where the user picks a date and an alarm type, then keeps the choice
 * for callers to read back through the getters. The constructor inflates the layout, adds one
 * radio button per AlarmSelectBean and wires the listeners. Each later show() recomputes the
 * selectable date window from mLifeCycle, checks the current type, and creates the AlertDialog
 * once and reuses it after that. Tapping a calendar day, one of the three quick-date buttons or a
 * type button stores the choice in mLocalDate or mCurSelectType and dismisses the dialog. Values
 * passed to setLifeCycle, setLocalDate or setCurSelectType take effect only at the next show().
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.DisplayUtils;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.decorators.EnableDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.EventDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class HouseKeepingDataSelectDialog {

    private final String TAG = "HouseKeepDialog";
    private AlertDialog mDialog;
    private RadioGroup mTypeList;
    private RadioGroup mTimeList;
    private TextView mTimeTab;
    private TextView mTypeTab;
    private View mSelectView;
    private RadioButton mToday;
    private RadioButton mYesterday;
    private RadioButton mBeforeYesterday;
    private Context mContext;
    private MaterialCalendarView mCalendarView;


    /**
     * These three quick-pick dates are recomputed from the current clock by updateDates on every
     * show(), so they move forward if the dialog is reused across midnight.
     */
    private LocalDate mTodayDate;
    private LocalDate mYesterdayDate;
    private LocalDate mBeforeYesterdayDate;
    /**
     * Holds the chosen date. It stays null until a setter, show() or a user pick fills it.
     */
    private LocalDate mLocalDate;
    /**
     * Must equal the alarmType of one of the beans. Otherwise initTypeList logs an error and
     * leaves no type button checked.
     */
    private int mCurSelectType = AlHouseKeepingActivity.TYPE_ALL;

    /**
     * alarmType becomes both the radio button's view id and its key in mSelectMap, so beans need
     * distinct values. A duplicate replaces the earlier map entry.
     */
    public static class AlarmSelectBean {
        public AlarmSelectBean(int alarmType, String showText) {
            this.alarmType = alarmType;
            this.showText = showText;
        }

        public int alarmType;
        public String showText;
    }

    /**
     * Maps the three quick buttons to their dates. Any other id leaves mLocalDate unchanged but
     * still dismisses.
     */
    public class CheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (i == R.id.today) {
                mLocalDate = mTodayDate;
            } else if (i == R.id.yesterday) {
                mLocalDate = mYesterdayDate;
            } else if (i == R.id.before_yesterday) {
                mLocalDate = mBeforeYesterdayDate;
            }
            dismiss();
        }
    }

    private Drawable mUpIcon;
    private Drawable mDownIcon;
    private LocalDate mMaxDate;
    private LocalDate mMinDate;
    private Map<Integer, RadioButton> mSelectMap;
    private boolean mIsHideTimeList = false;
    private final OneDayDecorator mOneDayDecorator = new OneDayDecorator();
    private final EnableDecorator mEnableDecorator = new EnableDecorator();
    private final EventDecorator mEventDecorator = new EventDecorator();
    /**
     * Number of days, counting today, that form the selectable window. updateDates raises anything
     * below 3 to 3, so the today, yesterday and day-before buttons always fall inside it.
     */
    private int mLifeCycle = 3;
    /**
     * Ordered newest first: today is at index 0 and the oldest day at index mLifeCycle - 1, which
     * is the order initTimeList's range check relies on.
     */
    protected List<CalendarDay> calendarDays = new ArrayList<>();

    public HouseKeepingDataSelectDialog(Context context, List<AlarmSelectBean> alarmSelectBeans) {
        this.mContext = context;
        // Inflated without a parent. It becomes the dialog's content only in show().
        mSelectView = LayoutInflater.from(context).inflate(R.layout.housekeeping_data_select_dialog, null);
        mTimeTab = mSelectView.findViewById(R.id.time_select);
        mTimeList = mSelectView.findViewById(R.id.time_select_list);
        mToday = mSelectView.findViewById(R.id.today);
        mYesterday = mSelectView.findViewById(R.id.yesterday);
        mBeforeYesterday = mSelectView.findViewById(R.id.before_yesterday);
        mUpIcon = context.getResources().getDrawable(R.drawable.icon_switch_up);
        mDownIcon = context.getResources().getDrawable(R.drawable.icon_switch_down);
        // Bounds are required because setCompoundDrawables draws with the bounds as given, and a
        // drawable with empty bounds would not appear.
        mUpIcon.setBounds(0, 0, mUpIcon.getMinimumWidth(), mUpIcon.getMinimumHeight());
        mDownIcon.setBounds(0, 0, mDownIcon.getMinimumWidth(), mDownIcon.getMinimumHeight());
        mCalendarView = mSelectView.findViewById(R.id.calendar_view);

        mCalendarView.addDecorators(mOneDayDecorator, mEnableDecorator, mEventDecorator);
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.date_format_yyyy_mm));
        mCalendarView.setTitleFormatter(new DateFormatTitleFormatter(dateTimeFormatter));
        // Every calendar tap stores the date and closes the dialog. Range limits come from the
        // decorators and from the minimum date set in showCalendarView.
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                mLocalDate = date.getDate();
                dismiss();
            }
        });
        // Opens the calendar panel and hides the type list whichever branch runs, then points the
        // arrows so the time tab reads as open. This does not clear mIsHideTimeList.
        mTimeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mTimeList.getVisibility() == View.GONE) {
                    showCalendarView();
                    mTypeList.setVisibility(View.GONE);

                } else {
                    mTypeList.setVisibility(View.GONE);
                }
                mTypeTab.setCompoundDrawables(null, null, mDownIcon, null);
                mTimeTab.setCompoundDrawables(null, null, mUpIcon, null);


                showCalendarView();
            }
        });
        mTypeTab = mSelectView.findViewById(R.id.type_select);
        // Opens the type list and hides the calendar. It also sets mIsHideTimeList, so
        // updateSelectView reopens the type panel on the next show().
        mTypeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeList.getVisibility() == View.GONE) {

                    mTypeList.setVisibility(View.VISIBLE);

                    mCalendarView.setVisibility(View.GONE);

                } else {
                    mCalendarView.setVisibility(View.GONE);
                }

                mTypeTab.setCompoundDrawables(null, null, mUpIcon, null);
                mTimeTab.setCompoundDrawables(null, null, mDownIcon, null);

                mIsHideTimeList = true;
            }
        });
        mTypeList = mSelectView.findViewById(R.id.type_select_list);
        mSelectMap = new HashMap<>();
        // Each bean becomes a 56dp row. The button's id is replaced by alarmType, which lets the
        // group's checked id be mapped straight back to a type.
        for (AlarmSelectBean data : alarmSelectBeans) {
            View view = LayoutInflater.from(context).inflate(R.layout.housekeeping_select_item, null);
            mTypeList.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 56)));
            RadioButton button = view.findViewById(R.id.select_item);
            button.setId(data.alarmType);
            button.setText(data.showText);
            mSelectMap.put(data.alarmType, button);

        }
        mTimeList.setOnCheckedChangeListener(new CheckListener());
        // Because button ids equal the map keys, the matching key is the checked id itself; an id
        // that matches no entry leaves mCurSelectType unchanged. initTypeList's setChecked also
        // fires this listener, but show() runs that before the dialog is visible, so that
        // dismiss() closes nothing on screen.
        mTypeList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                for (Map.Entry<Integer, RadioButton> entry : mSelectMap.entrySet()) {
                    if (entry.getValue().getId() == i) {
                        mCurSelectType = entry.getKey();
                        break;
                    }
                }
                dismiss();
            }
        });
    }


    /**
     * The time list goes first because updateDates, called there, rebuilds the date fields and the
     * calendarDays used for the range check.
     */
    private void initSelectData() {
        initTimeList();
        initTypeList();
    }

    private void initTimeList() {

        updateDates();

        // Fall back to today when the selected date lies outside the available range
        if (mLocalDate == null || mLocalDate.isBefore(calendarDays.get(mLifeCycle - 1).getDate()) || mLocalDate.isAfter(calendarDays.get(0).getDate())) {
            // With mLifeCycle 7 the window runs from today back to today minus 6, so a stored date
            // 10 days back, or a future one, is replaced by today.
            mLocalDate = LocalDate.now();
        }
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(mContext.getResources().getString(R.string.simple_date_format_mm_dd));
        // The tab label shows the chosen date in the month-day pattern from resources.
        mTimeTab.setText(mLocalDate.format(dateTimeFormatter));
        mCalendarView.setSelectedDate(mLocalDate);

    }

    private void initTypeList() {
        // A missing key, such as a type absent from the beans passed in, returns null and is only
        // logged.
        RadioButton radioButton = mSelectMap.get(mCurSelectType);
        if (radioButton == null) {
            Ilog.e(TAG, "radioButton == null  mCurSelectType " + mCurSelectType);
            return;
        }
        radioButton.setChecked(true);
        mTypeTab.setText(radioButton.getText().toString());


    }

    /**
     * Builds and shows the dialog in one step, so setters called on the returned object apply only
     * from the next show().
     */
    public static HouseKeepingDataSelectDialog show(Context context, List<AlarmSelectBean> alarmSelectBeans) {
        HouseKeepingDataSelectDialog houseKeepingDataSelectDialog = new HouseKeepingDataSelectDialog(context, alarmSelectBeans);
        houseKeepingDataSelectDialog.show();
        return houseKeepingDataSelectDialog;
    }

    private void showCalendarView() {
        // This re-applies calendarDays and so overwrites any day list set through
        // updateCalendarDay.
        mEventDecorator.updateCalendarDay(calendarDays);
        mCalendarView.setSelectedDate(mLocalDate);
        mCalendarView.setVisibility(View.VISIBLE);
        // Calendar starts at the first day of the month containing the earliest date
        mCalendarView.state().edit().setMinimumDate(CalendarDay.from(mMinDate.getYear(), mMinDate.getMonthValue(), 1)).commit();
    }

    /**
     * Example: with mLifeCycle 5, mMinDate is today plus (1 - 5), which is today minus 4, and the
     * loop adds today and the four days before it, five entries in all.
     */
    private void updateDates() {
        mMaxDate = LocalDate.now();
        mTodayDate = mMaxDate;
        mYesterdayDate = mMaxDate.minusDays(1);
        mBeforeYesterdayDate = mMaxDate.minusDays(2);
        calendarDays.clear();
        if (mLifeCycle < 3) {
            mLifeCycle = 3;
        }
        mMinDate = mMaxDate.plusDays(1 - mLifeCycle);

        for (int i = 0; i < mLifeCycle; i++) {
            final CalendarDay calendarDay = CalendarDay.from(mMaxDate.plusDays(0 - i));
            calendarDays.add(calendarDay);
        }
        mEventDecorator.updateCalendarDay(calendarDays);
    }

    /**
     * Restores whichever panel was last opened, with the open tab's arrow pointing up and the
     * other pointing down.
     */
    private void updateSelectView() {
        if (mIsHideTimeList) {
            mTypeList.setVisibility(View.VISIBLE);

            mCalendarView.setVisibility(View.GONE);
            mTypeTab.setCompoundDrawables(null, null, mUpIcon, null);
            mTimeTab.setCompoundDrawables(null, null, mDownIcon, null);
        } else {
            mTypeList.setVisibility(View.GONE);
            showCalendarView();
            mTypeTab.setCompoundDrawables(null, null, mDownIcon, null);
            mTimeTab.setCompoundDrawables(null, null, mUpIcon, null);

        }
    }

    /**
     * Does nothing before the first show(), because mDialog is created there.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public int getCurSelectType() {
        return mCurSelectType;
    }

    public LocalDate getLocalDate() {
        return mLocalDate;
    }

    public boolean ismIsHideTimeList() {
        return mIsHideTimeList;
    }

    /**
     * Needs mDialog, which exists only after the first show().
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setCurSelectType(int curSelectType) {
        this.mCurSelectType = curSelectType;
    }

    public void setLifeCycle(int lifeCycle) {
        this.mLifeCycle = lifeCycle;
    }

    public void setLocalDate(LocalDate localDate) {
        this.mLocalDate = localDate;
    }

    /**
     * Ignored when called before the first show() has created mDialog.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (mDialog == null) {
            return;
        }
        mDialog.setOnCancelListener(onCancelListener);
    }

    public void setmIsHideTimeList(boolean mIsHideTimeList) {
        this.mIsHideTimeList = mIsHideTimeList;
    }

    /**
     * The decorator update and redraw are posted through the application's global handler rather
     * than run on the caller's thread. The list given here holds until the next showCalendarView
     * or updateDates replaces it with calendarDays.
     */
    public void updateCalendarDay(final List<CalendarDay> days) {
        BaseApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                mEventDecorator.updateCalendarDay(days);
                mCalendarView.invalidateDecorators();

            }
        });
    }

    /**
     * Selection state is refreshed before the dialog becomes visible. After the first call the
     * existing dialog is shown again instead of a new one being built.
     */
    public AlertDialog show() {

        initSelectData();
        if (mDialog != null) {
            mDialog.show();
            updateSelectView();

            return mDialog;
        }
        // The dialog is anchored to the top of the screen and uses the transparent theme from
        // resources.
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.TOP);
        mDialog.show();

        // The content view is set after show(), and the window is then widened to full width with
        // its height wrapping the content.
        mDialog.setContentView(mSelectView);
        updateSelectView();
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(layoutParams);
        return mDialog;


    }
}
