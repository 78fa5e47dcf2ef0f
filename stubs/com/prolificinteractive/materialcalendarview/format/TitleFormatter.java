/*
 * Stand-in for material-calendarview 2.x (org.threeten.bp API), which Maven Central does not serve
 * (it has only 1.4.3, on java.util.Calendar). Only the members that the camera plugin calls.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** The month title's text. */
public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
