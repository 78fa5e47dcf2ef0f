/*
 * Compound view that inflates its own layout and wraps a ScaleTimeBar, a date label and a list of
 * event times. mViewTimes holds whichever list was set last, from setTimeItems or
 * updateTimeListUI, and getViewTimes hands out that live list. The date label always shows mDate
 * as yyyy-MM-dd and is refreshed whenever the day changes. Cursor moves go straight to the bar.
 */
package com.melvenex.cameralib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.timebar.ScaleTimeBar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The playback control under the player: the day's button (ex_btn_tv), the scale time bar with
 * the day's recordings and, for alarm videos, a scrolling list of the events shown.
 */
public class TimeLineWithDatePickViewAL extends LinearLayout {

    private ScaleTimeBar mScaleTimeBar;
    private View mScrollView;
    private LinearLayout mTimeListView;
    private TextView mDateButton;
    /**
     * Starts at today's date in the device zone until setCurrentTimeItem(LocalDate) is called.
     */
    private LocalDate mDate = LocalDate.now();
    /**
     * Returned directly by getViewTimes, so callers see later changes and can alter the list.
     */
    private final ArrayList<TimeItem> mViewTimes = new ArrayList<>();

    public TimeLineWithDatePickViewAL(Context context) {
        this(context, null);
    }

    public TimeLineWithDatePickViewAL(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_line_with_date_pick_al, this, true);
        mScaleTimeBar = findViewById(R.id.scale_time_bar);
        mScrollView = findViewById(R.id.time_list_scroll);
        mTimeListView = findViewById(R.id.time_list_container);
        mDateButton = findViewById(R.id.ex_btn_tv);
        // Set here so the label shows today before any day is chosen.
        mDateButton.setText(getDateStr());
    }

    public ScaleTimeBar getScaleTimeBar() {
        return mScaleTimeBar;
    }

    /**
     * Shows the day's recordings on the bar, with the cursor on current (kept when null); they are
     * the view's times until an event list replaces them.
     */
    public void setTimeItems(List<TimeItem> timeItems, TimeItem current) {
        // The bar always receives the list, even null; the local copy treats null as empty.
        mScaleTimeBar.setTimeItems(timeItems);
        mViewTimes.clear();
        if (timeItems != null) {
            mViewTimes.addAll(timeItems);
        }
        if (current != null) {
            mScaleTimeBar.setCurrentTime(current.startTime);
        }
    }

    public void clearTimeItems() {
        mScaleTimeBar.clearTimeItems();
        mViewTimes.clear();
        mTimeListView.removeAllViews();
    }

    /**
     * Fills the event list with the given items, one line each (HH:mm:ss).
     */
    public void updateTimeListUI(List<TimeItem> timeItems) {
        mViewTimes.clear();
        // Old rows are removed first, so a null list leaves both the rows and the times empty.
        mTimeListView.removeAllViews();
        if (timeItems == null) {
            return;
        }
        mViewTimes.addAll(timeItems);
        // Formats in the phone's default zone. For example, a startTime of 3600000 shows 01:00:00
        // only in a UTC+0 zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        for (TimeItem item : timeItems) {
            TextView textView = new TextView(getContext());
            textView.setText(format.format(new Date(item.startTime)));
            // These padding values are pixels, not dp.
            textView.setPadding(16, 8, 16, 8);
            mTimeListView.addView(textView);
        }
    }

    public ArrayList<TimeItem> getViewTimes() {
        return mViewTimes;
    }

    /**
     * The day being shown.
     */
    public void setCurrentTimeItem(LocalDate date) {
        mDate = date;
        mDateButton.setText(getDateStr());
    }

    /**
     * Puts the cursor on the time (milliseconds).
     */
    public void setCurrentTimeItem(long time) {
        mScaleTimeBar.setCurrentTime(time);
    }

    public void updatePlayTime(long time) {
        mScaleTimeBar.setCurrentTime(time);
    }

    public boolean getIsPress() {
        return mScaleTimeBar.isPress();
    }

    public String getDateStr() {
        return mDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    public void setScrollViewVisibility(int visibility) {
        mScrollView.setVisibility(visibility);
    }
}
