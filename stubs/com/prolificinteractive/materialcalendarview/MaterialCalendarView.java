/*
 * Stand-in for material-calendarview 2.x (org.threeten.bp API), which Maven Central does not serve
 * (it has only 1.4.3, on java.util.Calendar). Only the members that the camera plugin calls.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A month of days under a title with previous and next arrows. Decorators set each day's text spans
 * and whether it can be chosen; a chosen day is marked and handed to the date listener.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final int WEEKS = 6;
    private static final int SELECTED_COLOR = Color.rgb(0x4A, 0x90, 0xE2);

    private final TextView title;
    private final TextView[] cells = new TextView[WEEKS * 7];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private TitleFormatter titleFormatter = new DateFormatTitleFormatter();
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;
    private CalendarDay minimumDate;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // attrs reach only LinearLayout here; the library also reads its own XML attributes.
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow(context, "<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(context, ">", 1));
        // No weekday labels follow the title here, though the library shows them by default.
        addView(header);
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int d = 0; d < 7; d++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(v -> onDayClicked((CalendarDay) v.getTag()));
                cells[week * 7 + d] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        render();
    }

    private TextView arrow(Context context, String text, int step) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setOnClickListener(v -> {
            // Arrows pass the minimum date freely here, where the library's pager cannot reach
            // months before it.
            month = month.plusMonths(step);
            render();
            if (monthListener != null) {
                monthListener.onMonthChanged(this, CalendarDay.from(month));
            }
        });
        return arrow;
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        render();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener = listener;
    }

    public void setSelectedDate(LocalDate date) {
        selected = CalendarDay.from(date);
        if (date != null) {
            month = date.withDayOfMonth(1);
        }
        render();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        render();
    }

    public void invalidateDecorators() {
        render();
    }

    public State state() {
        return new State();
    }

    private void onDayClicked(CalendarDay day) {
        if (day == null) {
            return;
        }
        selected = day;
        render();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void render() {
        title.setText(titleFormatter.format(CalendarDay.from(month)));
        // Weeks always start on Sunday here (Sunday's value 7 % 7 = 0), where the library follows
        // the locale; a month opening on Wednesday (3) leaves cells 0 to 2 blank.
        int lead = month.getDayOfWeek().getValue() % 7;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            LocalDate date = month.plusDays(i - lead);
            if (date.getMonthValue() != month.getMonthValue()) {
                cell.setText("");
                // Runs on the calling thread here; LoadSir posts the switch to the main thread
                // when called from another thread.
                cell.setTag(null);
                cell.setEnabled(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            CalendarDay day = CalendarDay.from(date);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            boolean beforeMinimum = minimumDate != null && date.isBefore(minimumDate.getDate());
            boolean enabled = !beforeMinimum && !Boolean.TRUE.equals(facade.daysDisabled);
            cell.setText(text);
            cell.setTag(enabled ? day : null);
            cell.setEnabled(enabled);
            cell.setTextColor(enabled ? Color.BLACK : Color.LTGRAY);
            // A flat SELECTED_COLOR fill here, where the library draws a circle in the theme's
            // accent color.
            cell.setBackgroundColor(day.equals(selected) ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    /** The calendar's settings, changed through {@link #edit()}. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Collects settings; {@link #commit()} applies them. */
    public class StateBuilder {
        private CalendarDay minimum = minimumDate;

        public StateBuilder setMinimumDate(CalendarDay minimum) {
            this.minimum = minimum;
            return this;
        }

        public void commit() {
            minimumDate = minimum;
            render();
        }
    }
}
