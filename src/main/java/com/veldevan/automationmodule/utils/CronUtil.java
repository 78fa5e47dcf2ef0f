/*
 * Converts between a chosen time (hour, minute, weekdays or a single date) and cron text in two
 * dialects, flagged "linux" and "quartz_cron". jointCron and formatTriggersCron build the text,
 * getDate and both getCronToDate overloads parse it into a DateBean, typeJudge classifies a
 * weekday selection, and formatTime renders a time for display. Linux text reads "minute hour * *
 * days", while quartz text is a single run, "0 minute hour day month ? year". getDate and the
 * String overload of getCronToDate fill one shared static DateBean; the Params overload returns a
 * new one.
 */
package com.veldevan.automationmodule.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CronUtil {

    private static final String TAG = CronUtil.class.getSimpleName();
    private static final String QUARTZ_FLAG = "quartz_cron";
    private static final String LINUX_FLAG = "linux";
    /**
     * getDate and the String overload of getCronToDate both write into and return this same
     * object, so each call overwrites what an earlier caller received.
     */
    private static DateBean dateBean;
    private static final String TIME_TRANSITION_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private static final long ONE_DAY_MSEL = 24 * 60 * 60 * 1000;

    /**
     * Formats epoch milliseconds in the device's default time zone as unpadded, space-separated
     * fields, so splitting on spaces gives year, month, day, hour and minute at indexes 0 to 4.
     */
    public static String TimeStamp2Date(Long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy M d H m");
        String time = sdf.format(new Date(Long.parseLong(String.valueOf(date))));
        Log.i(TAG, "TimeStamp2Date: " + time);
        return time;

    }

    /**
     * Parses "yyyy-MM-dd HH:mm" text into epoch milliseconds as a string; if parsing fails it
     * prints the stack trace and returns an empty string, which Long.parseLong in jointCron would
     * reject.
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToStamp(String dateTime) {
        String res = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_TRANSITION_FORMAT);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateTime);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Pads each part to two digits and joins them with a spaced colon, e.g. hour 7 and minute 5
     * give "07 : 05"; values of 10 or more are appended as they are.
     */
    public static String formatTime(int hour, int minute) {
        StringBuilder hourSb = new StringBuilder();
        StringBuilder minuteSb = new StringBuilder();
        if (hour < 10) hourSb.append("0").append(hour);
        else hourSb.append(hour + "");

        if (minute < 10) minuteSb.append("0").append(minute);
        else minuteSb.append(minute + "");

        return hourSb.toString() + " : " + minuteSb.toString();
    }

    public static String formatTime(String hour, String minute) {
        return formatTime(Integer.parseInt(hour), Integer.parseInt(minute));
    }

    /**
     * Builds "minute hour * * " and then, for the linux flag, a wildcard weekday, or for any other
     * type the week list joined with commas. For example, minute 30, hour 7 and week [1,3] with
     * the quartz type give "30 7 * * 1,3", and an empty week leaves a trailing space.
     */
    public static String formatTriggersCron(String s, DateBean bean) {
        String hour = bean.getHour();
        String minute = bean.getMinute();
        bean.getMonth();
        bean.getDay();
        List<Integer> week = bean.getWeek();
        String cronType = bean.getCronType();
        StringBuilder cron = new StringBuilder();
        cron.append(minute).append(" ").append(hour).append(" *").append(" * ");
        if (TextUtils.equals(cronType, LINUX_FLAG)) {
            cron.append("*");
        } else {
            for (int i = 0; i < week.size(); i++) {
                cron.append(week.get(i));
                if (i != week.size() - 1) {
                    cron.append(",");
                }
            }
        }
        return cron.toString();
    }

    /**
     * Parses a trigger's cron into a new DateBean and copies its cronType onto it. A null params
     * leaves cronType unset, and an unrecognised type leaves every field and the week list empty.
     */
    public static DateBean getCronToDate(SleepTimingInfoBean.TriggersBean.ItemsBean.Params params) {
        DateBean bean = new DateBean();
        List<Integer> week = new ArrayList<>();
        String minute = "";
        String hour = "";
        String day = "";
        String month = "";
        String year = "";

        if (params != null) {
            String type = params.getCronType();
            String cron = params.getCron();
            bean.setCronType(type);
            if (TextUtils.equals(type, LINUX_FLAG)) {
                // Splitting on '*' separates "minute hour " from the weekday text, e.g. "30 7 * *
                // 1,3" gives ["30 7 ", " ", " 1,3"]. For "30 7 * * *" index 2 is blank, so the
                // week stays empty.
                String[] split = cron.split("[*]");
                String[] timeFields = split[0].split(" ");
                minute = timeFields[0];
                hour = timeFields[1];

                if (split[2].contains(",")) {//说明该行为多选
                    String[] daysArray = split[2].split(",");
                    for (int i = 0; i < daysArray.length; i++) {
                        week.add(Integer.parseInt(daysArray[i].trim()));
                        Log.i(TAG, "day: " + daysArray[i].trim());
                    }
                } else if (!TextUtils.isEmpty(split[2].trim())) {
                    week.add(Integer.parseInt(split[2].trim()));//适用于单选的情况
                }
            } else if (TextUtils.equals(type, QUARTZ_FLAG)) {
                // With a '?', quartz text is the one-off form "0 m h D M ? Y": seconds, minute,
                // hour, day and month come before the '?' and the year follows it, keeping its
                // leading space until the trim below. Without a '?', the first two fields are read
                // as minute and hour.
                if (cron.contains("?")) {
                    String[] split = cron.split("[?]");
                    String[] splitCron = split[0].split(" ");
                    minute = splitCron[1];
                    hour = splitCron[2];
                    day = splitCron[3];
                    month = splitCron[4];
                    year = split[1];
                } else {
                    String[] splitCron = cron.split(" ");
                    minute = splitCron[0];
                    hour = splitCron[1];
                }
            }
        }

        bean.setMinute(minute.trim());
        bean.setHour(hour.trim());
        bean.setWeek(week);
        bean.setDay(day.trim());
        bean.setMonth(month.trim());
        bean.setYear(year.trim());

        return bean;
    }

    /**
     * For linux, returns "minute hour * * d1,d2,..." from the selected weekdays; for quartz,
     * returns a single-run expression for the next time hour:minute comes round, today or
     * tomorrow. Any other type gives an empty builder.
     */
    @SuppressLint("SimpleDateFormat")
    public static StringBuilder jointCron(List<Integer> executeDate, String type, String hour, String minute) {

        StringBuilder cron = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        if (TextUtils.equals(type, LINUX_FLAG)) {
            cron.append(minute).append(" ").append(hour).append(" * * ");
            for (int i = 0; i < executeDate.size(); i++) {
                Integer weekDay = executeDate.get(i);
                if (i == executeDate.size() - 1) {
                    cron.append(weekDay);
                } else {
                    cron.append(weekDay).append(",");
                }
            }
        } else if (TextUtils.equals(type, QUARTZ_FLAG)) {
            String dateTime = String.format("%1$s-%2$s-%3$s %4$s:%5$s", year, month, day, hour, minute);
            String timerStamp = dateToStamp(dateTime);
            long currentTime = System.currentTimeMillis();
            // Formatting the current time and parsing it back drops seconds and milliseconds, so
            // the two sides are compared at minute precision.
            String currentTimeStamp = dateToStamp(new SimpleDateFormat(TIME_TRANSITION_FORMAT).format(currentTime));

            long timerTime = Long.parseLong(timerStamp);
            // A time at or before the current minute moves to the next day; e.g. at 08:00, both
            // 07:30 and 08:00 roll over while 08:01 stays today.
            if (timerTime <= Long.parseLong(currentTimeStamp)) {
                timerTime += ONE_DAY_MSEL;
            }
            String formatDate = TimeStamp2Date(timerTime);//年 月 日 时 分
            String[] dateArray = formatDate.split(" ");

            // Assembles "0 minute hour day month ? year" from date fields 4, 3, 2, 1 and 0, the
            // same layout the quartz branches of getCronToDate and getDate read back.
            cron.append("0 ").append(dateArray[4])
                    .append(" ").append(dateArray[3])
                    .append(" ").append(dateArray[2])
                    .append(" ").append(dateArray[1])
                    .append(" ").append("? ").append(dateArray[0]);

        }

        return cron;

    }

    /**
     * Splits on single spaces into the shared dateBean. Quartz reads minute, hour, day and month
     * at indexes 1 to 4 and the year at 6, skipping the '?' at 5, and clears the week. Linux reads
     * minute, hour and the weekdays at indexes 0, 1 and 4, where "*" means an empty week. Fields a
     * branch does not write keep their values from the previous call.
     */
    public static DateBean getDate(String cron, String type) {
        String minute = null;
        String hour = null;
        String day = null;
        String month = null;
        String year = null;

        if (dateBean == null) {
            dateBean = new DateBean();
        }

        String[] split = cron.split(" ");

        if (TextUtils.equals(type, QUARTZ_FLAG)) {
            minute = split[1];
            hour = split[2];
            day = split[3];
            month = split[4];
            year = split[6];
            dateBean.setWeek(new ArrayList<Integer>());
            dateBean.setDay(day);
            dateBean.setMonth(month);
            dateBean.setYear(year);
        } else if (TextUtils.equals(type, LINUX_FLAG)) {
            List<Integer> week = new ArrayList<>();
            String weekDays = null;

            String[] newSplit = cron.split(" ");
            minute = String.valueOf(newSplit[0]);
            hour = String.valueOf(newSplit[1]);
            weekDays = newSplit[4];

            if (!TextUtils.equals(weekDays, "*")) {
                String[] daysArray = weekDays.split(",");

                for (int i = 0; i < daysArray.length; i++) {
                    String weekDay = String.valueOf(daysArray[i]);
                    if (!TextUtils.equals(weekDay, ",")) {
                        week.add(Integer.parseInt(weekDay));
                    }
                }
            }

            dateBean.setWeek(week);
        }

        dateBean.setMinute(minute);
        dateBean.setHour(hour);

        return dateBean;
    }

    /**
     * Parses the same way as the Params overload, but into the shared dateBean, so the returned
     * object changes on the next call. The quartz branch expects a '?' and reads the year from the
     * text after it.
     */
    public static DateBean getCronToDate(String cron, String type) {

        String minute = "";
        String hour = "";
        String day = "";
        String month = "";
        String year = "";

        if (dateBean == null) {
            dateBean = new DateBean();
        }

        List<Integer> week = new ArrayList<>();

        dateBean.setCronType(type);


        // linux 格式示例: 1 13 * * 6
        if (TextUtils.equals(type, LINUX_FLAG)) {

            dateBean.setCronType(LINUX_FLAG);

            String[] split = cron.split("[*]");
            String[] timeFields = split[0].split(" ");
            minute = timeFields[0];
            hour = timeFields[1];

            if (split[2].contains(",")) {//说明该行为多选
                String[] daysArray = split[2].split(",");
                for (int i = 0; i < daysArray.length; i++) {
                    week.add(Integer.parseInt(daysArray[i].trim()));
                    Log.i(TAG, "day: " + daysArray[i].trim());
                }
            } else {
                String weekDays = split[2];
                if (!TextUtils.isEmpty(weekDays.trim())) {
                    week.add(Integer.parseInt(weekDays.trim()));//适用于单选的情况
                }
            }

        } else if (TextUtils.equals(type, QUARTZ_FLAG)) {

            //0 10 20 ？ * SAT 2020
            //秒 分 时 日 月 周 年
            //0  1  2   3 4  5  6

            dateBean.setCronType(QUARTZ_FLAG);

            String[] split = cron.split("[?]");
            String[] splitCron = split[0].split(" ");
            minute = splitCron[1];
            hour = splitCron[2];
            day = splitCron[3];
            month = splitCron[4];
            year = split[1];

            Log.i(TAG, "getCronToDate: " + minute);
            Log.i(TAG, "getCronToDate: " + hour);
            Log.i(TAG, "getCronToDate: " + day);
            Log.i(TAG, "getCronToDate: " + month);
            Log.i(TAG, "getCronToDate: " + year.trim());

        }


        dateBean.setMinute(minute.trim());
        dateBean.setHour(hour.trim());
        dateBean.setWeek(week);

        dateBean.setDay(day.trim());
        dateBean.setMonth(month.trim());
        dateBean.setYear(year.trim());

        return dateBean;
    }

    /**
     * Compares the exact text, and is also true when both are null; "30 7 * * 1,3" and "30 7 * *
     * 3,1" count as different.
     */
    public static boolean isRepeat(String cron1, String cron2) {
        if (TextUtils.equals(cron1, cron2)) return true;
        return false;
    }

    /**
     * Maps selected weekday numbers to an AddTimingActivity index: all of 1 to 7 means every day,
     * exactly 1 to 5 means EXECUTE_WEEK_INDEX, exactly 6 and 7 means weekend, an empty list means
     * once only, and anything else is custom. The order of the list does not matter, but the size
     * checks send extras or duplicates to custom, e.g. [1,2,3,4,5,5] has size 6.
     */
    public static int typeJudge(List<Integer> mSelectList) {

        int mCurrentExecuteType = -1;
        if (mSelectList.contains(1) && mSelectList.contains(2) && mSelectList.contains(3) && mSelectList.contains(4) && mSelectList.contains(5) && mSelectList.contains(6) && mSelectList.contains(7) && mSelectList.size() == 7) { //每天
            mCurrentExecuteType = AddTimingActivity.EXECUTE_EVERY_DAY_INDEX;
        } else if (mSelectList.contains(1) && mSelectList.contains(2) && mSelectList.contains(3) && mSelectList.contains(4) && mSelectList.contains(5) && mSelectList.size() == 5) { //每周
            mCurrentExecuteType = AddTimingActivity.EXECUTE_WEEK_INDEX;
        } else if (mSelectList.contains(6) && mSelectList.contains(7) && mSelectList.size() == 2) { //周末
            mCurrentExecuteType = AddTimingActivity.EXECUTE_WEEKEND_INDEX;
        } else if (mSelectList.isEmpty()) { //仅一次
            mCurrentExecuteType = AddTimingActivity.EXECUTE_ONLY_INDEX;
        } else {//自定义
            mCurrentExecuteType = AddTimingActivity.EXECUTE_CUSTOM_INDEX;
        }

        return mCurrentExecuteType;

    }

}
