/*
 * Groups a list of recorded TimeItems into calendar days and, within each day, into hour buckets,
 * using the zone from TimeUtils. Each day also keeps 24 hour-selection flags that drive selecting
 * all, counting, and collecting the items of the selected hours. getTimeItemDays must run before
 * any selection, since only hours that have a bucket can be selected by setAllSelect or return
 * items.
 */
package com.melvenex.cameralib.model;

import com.melvenex.cameralib.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimeItemDay {

    public String mDes;
    public int mDayOfMonth;
    public long mStartTime;
    /**
     * Shared by every call; getTimeItemDays resets its zone each time before formatting.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * One flag per hour of the day, indexed 0 to 23.
     */
    public boolean mSelected[] = new boolean[24];
    public List<TimeItemHour> timeItemHourList = new ArrayList<>();

    /**
     * Opens a new day or hour only when the value differs from the previous item's, so the input
     * must already be ordered by time for each day to appear once. Days are told apart by day of
     * month alone. A null or empty list returns an empty list.
     */
    public static List<TimeItemDay> getTimeItemDays(List<TimeItem> list) {
        Calendar c = Calendar.getInstance(TimeUtils.getTimeZone());
        dateFormat.setTimeZone(TimeUtils.getTimeZone());
        List<TimeItemDay> timeItemDays = new ArrayList<>();
        if (list != null && list.size() > 0) {
            int size = list.size();
            TimeItemDay currentDay = null;
            TimeItemHour currentHour = null;
            for (int i = 0; i < size; i++) {
                TimeItem item = list.get(i);
                c.setTimeInMillis(item.startTime);
                int dayOfMonth = c.get(Calendar.DATE);
                int hour = c.get(Calendar.HOUR_OF_DAY);

                // A new day also ends the current hour bucket, so the same hour on the next day
                // starts fresh.
                if (currentDay != null && currentDay.mDayOfMonth != dayOfMonth) {
                    currentDay = null;
                    currentHour = null;
                }
                if (currentHour != null && currentHour.hour != hour) {
                    currentHour = null;
                }

                if (currentDay == null) {
                    currentDay = new TimeItemDay();
                    // The label uses the "yyyy.MM.dd" pattern, and the day's start time is the
                    // start time of its first item.
                    currentDay.mDes = dateFormat.format(item.startTime);
                    currentDay.mStartTime = item.startTime;
                    currentDay.mDayOfMonth = dayOfMonth;
                    timeItemDays.add(currentDay);
                }

                if (currentHour == null) {
                    currentHour = new TimeItemHour();
                    currentHour.hour = hour;
                    currentDay.timeItemHourList.add(currentHour);
                }
                currentHour.timeItemList.add(item);
            }
            // Reverses only the list of days, so ascending input comes out newest day first while
            // hours and items inside each day stay ascending.
            Collections.reverse(timeItemDays);
        }
        return timeItemDays;
    }

    /**
     * 获取已经选择
     */
    public int getSelectCount() {
        int count = 0;
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i])
                count++;
        }
        return count;
    }

    /**
     * 获取已经选择的文件
     *
     * @return list
     */
    public List<TimeItem> getSelectTimeItems() {
        List<TimeItem> timeItemList = new ArrayList<>();
        for (int i = 0; i < timeItemHourList.size(); i++) {
            // Takes whole hour buckets whose flag is set, keeping bucket order; with hours 8 and 9
            // present and only 9 selected, only hour 9's items are returned.
            if (isSelected(timeItemHourList.get(i).hour))
                timeItemList.addAll(timeItemHourList.get(i).timeItemList);
        }
        return timeItemList;
    }

    public TimeItemHour getTimeItemHour(int hour) {
        for (int i = 0; i < timeItemHourList.size(); i++) {
            if (timeItemHourList.get(i).hour == hour) {
                return timeItemHourList.get(i);
            }
        }
        // null when no bucket exists for that hour.
        return null;
    }

    public boolean isSelected(int hour) {
        // Hours outside 0 to 23 count as not selected instead of throwing.
        if (hour >= 0 && hour <= 23)
            return mSelected[hour];
        return false;
    }

    public void setAllSelect(boolean select) {
        // Clearing resets all 24 flags, whether or not their hour has a bucket.
        if (select == false) {
            for (int i = 0; i < 24; i++) {
                mSelected[i] = false;
            }
        } else {

            // Selecting sets only the hours that have a bucket; with buckets for 8 and 9,
            // getSelectCount then returns 2.
            for (TimeItemHour itemHour : timeItemHourList) {

                if (itemHour.hour >= 0 && itemHour.hour <= 23)
                    mSelected[itemHour.hour] = select;
            }
        }
    }
}
