/*
 * Holds a schedule as string parts (cron type, year, month, day, hour, minute), a week list of
 * integers and a cron string, and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form one pair that must agree field for field, and
 * CREATOR is the entry point the framework calls to rebuild instances from a Parcel.
 */
package com.veldevan.automationmodule.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DateBean implements Parcelable {
    private String cronType;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    /**
     * week is written to the Parcel after minute and rebuilt by CREATOR.
     */
    private List<Integer> week;
    /**
     * cron is written to the Parcel after week and comes back after unparceling.
     */
    private String cron;
    /**
     * Needed because the only other constructor takes a Parcel; all fields start null here.
     */
    public DateBean() {
    }

    public String getCron() {
        return cron;
    }

    public String getCronType() {
        return cronType;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getMonth() {
        return month;
    }

    public List<Integer> getWeek() {
        return week;
    }

    public String getYear() {
        return year;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setCronType(String cronType) {
        this.cronType = cronType;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // cron is not printed, so two beans that differ only in cron produce the same log text.
        return "DateBean{" +
                "cronType='" + cronType + '\'' +
                ", year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", day='" + day + '\'' +
                ", hour='" + hour + '\'' +
                ", minute='" + minute + '\'' +
                ", week=" + week +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in DateBean(Parcel): cronType, year, month,
        // day, hour, minute, week, cron. A field added on one side only shifts every later field.
        dest.writeString(this.cronType);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeString(this.hour);
        dest.writeString(this.minute);
        dest.writeList(this.week);
        dest.writeString(this.cron);
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected DateBean(Parcel in) {
        this.cronType = in.readString();
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.hour = in.readString();
        this.minute = in.readString();
        // readArrayList produces an ArrayList, so a week set as another List type comes back as
        // ArrayList; a null week written by writeList comes back as null.
        this.week = in.readArrayList(Integer.class.getClassLoader());
        this.cron = in.readString();
    }

    public static final Parcelable.Creator<DateBean> CREATOR = new Parcelable.Creator<DateBean>() {
        @Override
        public DateBean createFromParcel(Parcel source) {
            return new DateBean(source);
        }

        @Override
        public DateBean[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new DateBean[size];
        }
    };
}
