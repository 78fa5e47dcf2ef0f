/*
 * Stand-in for material-calendarview 2.x (org.threeten.bp API), which Maven Central does not serve
 * (it has only 1.4.3, on java.util.Calendar). Only the members that the camera plugin calls.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.threeten.bp.format.DateTimeFormatter;

/** Formats the month title with a date pattern. */
public class DateFormatTitleFormatter implements TitleFormatter {
    private final DateTimeFormatter formatter;

    public DateFormatTitleFormatter() {
        this(DateTimeFormatter.ofPattern("LLLL yyyy"));
    }

    public DateFormatTitleFormatter(DateTimeFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return formatter.format(day.getDate());
    }
}
