/*
 * Wraps a MaterialCalendarView inside a lazily created AlertDialog so the user can pick a day and
 * move between months. The constructor inflates the layout, sets a year-month title format,
 * registers this object as the calendar's own date and month listener, seeds the event decorator
 * with the given days, selects today, and installs three decorators. Calendar callbacks are
 * handled here first and then passed to the optional external listeners set through the setters.
 * updateCalendarDay replaces the decorated days later. show builds the dialog once and reuses it
 * after that.
 */
package com.melvenex.cameralib.alibaba.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.DisplayUtils;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.decorators.EnableDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.EventDecorator;
import com.melvenex.cameralib.alibaba.ui.decorators.OneDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class CalendarViewDialog implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Inflated once in the constructor and reused by every show, so the calendar keeps its
     * selection and current month between showings.
     */
    private MaterialCalendarView mCalendarView;
    private AlertDialog mDialog;
    private Context mContext;
    private View menuView;
    private final OneDayDecorator mOneDayDecorator = new OneDayDecorator();
    private final EnableDecorator mEnableDecorator = new EnableDecorator();
    private final EventDecorator mEventDecorator = new EventDecorator();

    private OnDateSelectedListener mOnDateSelectedListener;
    private OnMonthChangedListener mOnMonthChangedListener;

    public CalendarViewDialog(Context context, List<CalendarDay> listDate) {
        this.mContext = context;
        menuView = LayoutInflater.from(context).inflate(R.layout.view_calendar_layout, null);
        mCalendarView = menuView.findViewById(R.id.calendar_view);
        // Title pattern comes from a string resource, so the header format can change per locale
        // without code changes.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(R.string.date_format_yyyy_mm));
        mCalendarView.setTitleFormatter(new DateFormatTitleFormatter(dateTimeFormatter));
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);
        // Seeds the decorator before it is attached below, so the first draw already marks these
        // days.
        mEventDecorator.updateCalendarDay(listDate);
        mCalendarView.setSelectedDate(LocalDate.now());
        mCalendarView.addDecorators(mOneDayDecorator, mEnableDecorator, mEventDecorator);
    }

    /**
     * 隐藏对话框
     */
    public void dismiss() {
        // A no-op until show has created the dialog. Dismissing keeps the dialog so a later show
        // reuses it.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Moves the single-day highlight to the chosen date. invalidateDecorators is needed
        // because decorators are applied when days are drawn, and changing one does not redraw the
        // calendar.
        mOneDayDecorator.setDate(date.getDate());
        widget.invalidateDecorators();
        // The external listener is optional and can be replaced at any time. It receives the same
        // widget, date and selected flag after the highlight is updated.
        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(widget, date, selected);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (mOnMonthChangedListener != null) {
            mOnMonthChangedListener.onMonthChanged(widget, date);
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener onDateSelectedListener) {
        this.mOnDateSelectedListener = onDateSelectedListener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener onMonthChangedListener) {
        this.mOnMonthChangedListener = onMonthChangedListener;
    }

    /**
     * 显示对话框
     */
    public AlertDialog show() {
        // Later calls only redisplay the dialog built on the first call. Size, gravity and content
        // are set up once.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }

        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // show comes before setContentView so the calendar view replaces the content AlertDialog
        // installs when it is first shown. Setting the window size must also come after show to
        // take effect on that shown window.
        mDialog.show();
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams dialogWindowAttr = mDialog.getWindow().getAttributes();
        // Width is fixed at 270 dp, converted to pixels for this screen. Height follows the
        // calendar's content.
        dialogWindowAttr.width = DisplayUtils.dip2px(mContext, 270);
        dialogWindowAttr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(dialogWindowAttr);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    public void updateCalendarDay(List<CalendarDay> calendarDay) {
        // The refresh is posted to the application's global handler, not run in the caller's
        // stack, so it runs later on that handler's thread. The list captured here is the one
        // applied, and the calendar is then invalidated so the new marks are drawn.
        BaseApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                mEventDecorator.updateCalendarDay(calendarDay);
                mCalendarView.invalidateDecorators();
            }
        });
    }
}
