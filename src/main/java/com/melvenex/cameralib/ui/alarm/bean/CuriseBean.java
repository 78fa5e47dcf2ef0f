/*
 * Holds one cruise schedule entry as strings and converts it to and from a bracketed,
 * space-separated text of the form "[number onOff hour:min frequence time]". toString and
 * toStringArray build that text, and parseFromJSONArray splits it back into fields. Parcelable
 * support writes and reads seven fields in one fixed order, including frqStr, which the text form
 * leaves out. The Context is static, so each constructor call that takes a Context replaces it for
 * every instance, and parsing reuses whichever one was set last.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

public class CuriseBean implements Parcelable {
    private String number;
    private String onOff;
    private String cruiseHour;
    private String cruiseMin;
    /**
     * This is shared by all instances. It stays null until the Context constructor has run once,
     * and the Parcel constructor never sets it.
     */
    private static Context mContext;
    private String frenquence;
    private String time;
    private String frqStr;
    private String[] mFreqList = {"0", "*", "1,2,3,4,5", "6,7"};

    public CuriseBean(Context context) {
        this.mContext = context;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public void setCruiseHour(String cruiseHour) {
        this.cruiseHour = cruiseHour;
    }

    public void setCruiseMin(String cruiseMin) {
        this.cruiseMin = cruiseMin;
    }

    public void setFrenquence(String frenquence) {
        this.frenquence = frenquence;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFrqStr(String frqStr) {
        this.frqStr = frqStr;
    }

    public String getFrqStr() {
        return frqStr;
    }

    public String getTime() {
        return time;
    }

    public String getNumber() {
        return number;
    }

    public String getOnOff() {
        return onOff;
    }

    public String getCruiseHour() {
        return cruiseHour;
    }

    public String getCruiseMin() {
        return cruiseMin;
    }

    /**
     * Unset parts come out as the text "null", for example "null:30".
     */
    public String getCruiseTime() {
        return cruiseHour + ":" + cruiseMin;
    }

    public String getFrenquence() {
        return frenquence;
    }

    @Override
    public String toString() {
        return "[" + number + " " + onOff + " " + cruiseHour + ":" + cruiseMin + " " + frenquence + " " + time + "]";
    }

    /**
     * Wraps the same text as toString in a one-element fastjson array. frqStr is not included.
     */
    public JSONArray toStringArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.add("[" + number + " " + onOff + " " + cruiseHour + ":" + cruiseMin + " " + frenquence + " " + time + "]");
        return jsonArray;
    }

    /**
     * The first and last characters are dropped without checking that they are brackets, and the
     * first five space-separated fields are then read by position. For example, "[1 1 08:30 * 60]"
     * gives number "1", onOff "1", hour "08", minute "30", frequence "*" and time "60". Fewer than
     * five fields throws ArrayIndexOutOfBoundsException, and fields after the fifth are ignored.
     */
    public static CuriseBean parseFromJSONArray(String jsonArray) {
        String content = jsonArray.substring(1, jsonArray.length() - 1);
        CuriseBean curiseBean = new CuriseBean(mContext);
        // Splitting on a single space means a double space produces an empty field, which shifts
        // every later position by one.
        String[] fields = content.split(" ");
        curiseBean.setNumber(fields[0]);
        curiseBean.setOnOff(fields[1]);
        //巡航时间
        String[] timeArr = fields[2].split(":");
        if (timeArr != null && timeArr.length > 0) {
            curiseBean.setCruiseHour(timeArr[0]);
            // A time with no ':' splits into one element, so this index throws.
            curiseBean.setCruiseMin(timeArr[1]);
        }
        curiseBean.setFrenquence(fields[3]);
        curiseBean.setTime(fields[4]);
        return curiseBean;
    }

    /**
     * Compares number, onOff, the joined hour:minute, frequence and time; frqStr is ignored.
     * TextUtils.equals counts two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CuriseBean) {
            CuriseBean curiseBean = (CuriseBean) o;
            if (!TextUtils.equals(number, curiseBean.number)) {
                return false;
            }
            if (!TextUtils.equals(onOff, curiseBean.onOff)) {
                return false;
            }
            if (!TextUtils.equals(cruiseHour + ":" + cruiseMin, curiseBean.cruiseHour + ":" + curiseBean.cruiseMin)) {
                return false;
            }
            if (!TextUtils.equals(frenquence, curiseBean.frenquence)) {
                return false;
            }
            if (!TextUtils.equals(time, curiseBean.time)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Strips every leading and trailing occurrence of element, e.g. "[[a]]" with ']' gives "[[a";
     * with '[' it gives "a]]". An empty string, or one made only of element, gives an empty
     * string.
     */
    public static String trimFirstAndLastChar(String source, char element) {
        boolean beginIndexFlag = true;
        boolean endIndexFlag = true;
        do {
            // If the first character matches, the substring starts at 1.
            int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
            // Clamping the end to at least beginIndex turns a one-character source such as "]"
            // with ']' into "" instead of calling substring(1, 0), which would throw.
            int endIndex = Math.max(beginIndex, source.lastIndexOf(element) + 1 == source.length()
                    ? source.lastIndexOf(element) : source.length());
            source = source.substring(beginIndex, endIndex);
            beginIndexFlag = (source.indexOf(element) == 0);
            // Without the isEmpty check, "" would keep looping forever, because lastIndexOf gives
            // -1 and -1 + 1 equals the length 0.
            endIndexFlag = !source.isEmpty() && (source.lastIndexOf(element) + 1 == source.length());
        } while (beginIndexFlag || endIndexFlag);
        return source;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which leaves the static Context
     * untouched.
     */
    public static final Parcelable.Creator<CuriseBean> CREATOR = new Parcelable.Creator<CuriseBean>() {
        @Override
        public CuriseBean createFromParcel(Parcel source) {
            return new CuriseBean(source);
        }

        @Override
        public CuriseBean[] newArray(int size) {
            return new CuriseBean[size];
        }
    };

    /**
     * The write order must match the read order in the Parcel constructor field for field, or the
     * values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.onOff);
        dest.writeString(this.cruiseHour);
        dest.writeString(this.cruiseMin);
        dest.writeString(this.frenquence);
        dest.writeString(this.time);
        dest.writeString(this.frqStr);
    }

    protected CuriseBean(Parcel in) {
        this.number = in.readString();
        this.onOff = in.readString();
        this.cruiseHour = in.readString();
        this.cruiseMin = in.readString();
        this.frenquence = in.readString();
        this.time = in.readString();
        this.frqStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
