/*
 * Stand-in for material-calendarview 2.x (org.threeten.bp API), which Maven Central does not serve
 * (it has only 1.4.3, on java.util.Calendar). Only the members that the camera plugin calls.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

/** What decorators set on a day: text spans and whether it can be chosen. */
public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    Boolean daysDisabled;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
