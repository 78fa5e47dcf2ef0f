/*
 * Enables and bolds the calendar days in a set given through updateCalendarDay, undoing a
 * decorator that disabled every day.
 */
package com.melvenex.cameralib.alibaba.ui.decorators;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

public class EventDecorator implements DayViewDecorator {

    /**
     * Null until updateCalendarDay runs, so that method must be called before the calendar asks
     * shouldDecorate.
     */
    private HashSet<CalendarDay> dates;

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(false);
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }

    public void updateCalendarDay(Collection<CalendarDay> dateList) {
        // The collection is copied into a new set, so later changes to the caller's list have no
        // effect until this is called again, and duplicate days collapse into one.
        this.dates = new HashSet<>(dateList);
    }
}
