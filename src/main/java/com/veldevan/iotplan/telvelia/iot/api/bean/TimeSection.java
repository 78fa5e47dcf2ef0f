/*
 * Holds one begin and end span for a day of the week as plain mutable fields.
 */
package com.veldevan.iotplan.telvelia.iot.api.bean;

public class TimeSection implements Comparable<TimeSection> {
    @Override
    public int compareTo(TimeSection o) {
        // Orders sections by dayOfWeek alone, so two spans on the same day compare as 0 whatever
        // their begin and end; a null dayOfWeek on either side throws NullPointerException.
        return getDayOfWeek().compareTo(o.getDayOfWeek());
    }

    private int begin;
    private Integer dayOfWeek;
    private int end;

    public int getBegin() {
        return begin;
    }

    public Integer getDayOfWeek() {
        return dayOfWeek;
    }

    public int getEnd() {
        return end;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setDayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
