/*
 * Holds the times of a device timer. Each CorntabParam stores minute, hour, day, month and seven
 * weekday flags. The repeat type is derived from which flags are set, and setRepeat writes the
 * flags of a preset type. getRepeatString turns the flags into display text. The object is
 * Parcelable so it can travel between pages.
 */
package com.veldevan.independent.utils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.DayOfWeek;
import com.veldevan.independent.bean.timer.Repeat;

import java.util.List;

/**
 * Cron-style times of a device timer.
 */
public class CorntabUtils {

    /**
     * One time of a timer: minute and hour, a day and month for a one-time timer, and the
     * weekdays it repeats on (index = DayOfWeek.value(), 0 is Sunday).
     */
    public static class CorntabParam implements Parcelable {
        public int minute;
        public int hour;
        public int day;
        public int month;
        /**
         * Exactly seven entries, indexed by DayOfWeek.value(). getRepeatType and getRepeatString
         * depend on that length and order.
         */
        public boolean[] weeks = new boolean[7];

        public CorntabParam() {
        }

        /**
         * A time that repeats on the given days.
         */
        public static CorntabParam createCorntabParam(List<DayOfWeek> days) {
            CorntabParam param = new CorntabParam();
            // A null list or null entries are skipped; a duplicate day just sets the same flag
            // again.
            if (days != null) {
                for (DayOfWeek day : days) {
                    if (day != null) {
                        param.setWeekday(day.value(), true);
                    }
                }
            }
            return param;
        }

        public void setWeekday(int dayOfWeek, boolean on) {
            // An index outside 0..6 throws ArrayIndexOutOfBoundsException.
            weeks[dayOfWeek] = on;
        }

        public int getHourString() {
            return hour;
        }

        public int getMinuteString() {
            return minute;
        }

        /**
         * No day is once; all days are every day; Monday to Friday only are workdays; Saturday
         * and Sunday only are the weekend; any other set is the user's own.
         */
        public Repeat getRepeatType() {
            // Counts the set days; the count alone separates ONETIME (0) and EVERYDAY (7).
            int count = 0;
            for (boolean on : weeks) {
                if (on) {
                    count++;
                }
            }
            if (count == 0) {
                return Repeat.ONETIME;
            }
            if (count == 7) {
                return Repeat.EVERYDAY;
            }
            // Saturday and Sunday give count 2 with both weekend flags, so WEEKEND. Saturday and
            // Monday also count 2 but give DIY.
            boolean weekend = weeks[DayOfWeek.SUNDAY.value()] && weeks[DayOfWeek.SATURDAY.value()];
            if (count == 2 && weekend) {
                return Repeat.WEEKEND;
            }
            // Five days with neither Saturday nor Sunday can only be Monday to Friday.
            if (count == 5 && !weeks[DayOfWeek.SUNDAY.value()] && !weeks[DayOfWeek.SATURDAY.value()]) {
                return Repeat.WORKDAY;
            }
            return Repeat.DIY;
        }

        /**
         * Sets the weekdays of a preset repeat; DIY keeps the days as they are.
         */
        public void setRepeat(Repeat repeat) {
            if (repeat == Repeat.DIY) {
                return;
            }
            for (int i = 0; i < weeks.length; i++) {
                boolean weekendDay = i == DayOfWeek.SUNDAY.value() || i == DayOfWeek.SATURDAY.value();
                switch (repeat) {
                    case EVERYDAY:
                        weeks[i] = true;
                        break;
                    case WORKDAY:
                        weeks[i] = !weekendDay;
                        break;
                    case WEEKEND:
                        weeks[i] = weekendDay;
                        break;
                    // ONETIME and any other non-DIY value clear every day.
                    default:
                        weeks[i] = false;
                        break;
                }
            }
        }

        /**
         * The repeat as the timer pages show it: the preset's name, or the chosen days in order.
         */
        public String getRepeatString(Context context) {
            Repeat repeat = getRepeatType();
            switch (repeat) {
                case ONETIME:
                    return context.getString(R.string.plug_timer_onetime);
                case EVERYDAY:
                    return context.getString(R.string.plug_timer_everyday);
                case WORKDAY:
                    return context.getString(R.string.plug_timer_workday);
                case WEEKEND:
                    return context.getString(R.string.plug_timer_weekend);
                default:
                    // The string array is indexed like weeks, so it needs seven names in the same
                    // order. Monday and Wednesday set give names[1] + " " + names[3].
                    String[] names = context.getResources().getStringArray(R.array.plug_timer_week_days);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < weeks.length; i++) {
                        if (weeks[i]) {
                            if (builder.length() > 0) {
                                builder.append(' ');
                            }
                            builder.append(names[i]);
                        }
                    }
                    return builder.toString();
            }
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; the two must change together.
         */
        protected CorntabParam(Parcel in) {
            minute = in.readInt();
            hour = in.readInt();
            day = in.readInt();
            month = in.readInt();
            // Replaces the default seven-element array with the array that was written, so its
            // length is whatever was written.
            weeks = in.createBooleanArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(minute);
            dest.writeInt(hour);
            dest.writeInt(day);
            dest.writeInt(month);
            dest.writeBooleanArray(weeks);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CorntabParam> CREATOR = new Creator<CorntabParam>() {
            @Override
            public CorntabParam createFromParcel(Parcel in) {
                return new CorntabParam(in);
            }

            @Override
            public CorntabParam[] newArray(int size) {
                return new CorntabParam[size];
            }
        };
    }
}
