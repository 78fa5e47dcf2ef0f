/*
 * Holds one detection rule as strings: number, on/off, begin and end time, frequence, rule name,
 * plus a frqStr. toString and toStringArray turn it into bracketed text of the form "[number onOff
 * bh:bm eh:em frequence ruleName]", and parseFromJSONArray reads that text back. toJSONArray
 * instead gives six separate array elements. Parcelable support writes and reads all nine fields
 * in one fixed order. equals compares the same six values that the text form carries.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

public class NobodyDetect implements Parcelable {

    /**
     * The fields are public and also have setters, so they can be set either way. Parsing uses the
     * setters.
     */
    public String number;

    public String onOff;

    public String beginHour;

    public String beginMin;

    public String endHour;

    public String endMin;

    public String frenquence;

    public String ruleName;

    /**
     * Not part of the text forms or equals. It is carried only through the Parcel.
     */
    private String frqStr;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public void setBeginHour(String beginHour) {
        this.beginHour = beginHour;
    }

    public void setBeginMin(String beginMin) {
        this.beginMin = beginMin;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(String endMin) {
        this.endMin = endMin;
    }

    public void setFrenquence(String frenquence) {
        this.frenquence = frenquence;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setFrqStr(String frqStr) {
        this.frqStr = frqStr;
    }

    public String getFrqStr() {
        return frqStr;
    }

    /**
     * Unset parts come out as the text "null".
     */
    public String getBeginTime() {
        return beginHour + ":" + beginMin;
    }

    public String getEndTime() {
        return endHour + ":" + endMin;
    }

    /**
     * Puts each value in its own element, with the times joined by ':', so the result has six
     * elements. toStringArray instead packs everything into one string.
     */
    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(number);
        jsonArray.add(onOff);
        jsonArray.add(beginHour + ":" + beginMin);
        jsonArray.add(endHour + ":" + endMin);
        jsonArray.add(frenquence);
        jsonArray.add(ruleName);
        return jsonArray;
    }

    @Override
    public String toString() {
        return "["
                + number + " "
                + onOff + " "
                + beginHour + ":" + beginMin + " "
                + endHour + ":" + endMin + " "
                + frenquence + " "
                + ruleName
                + "]";
    }

    /**
     * This single-string form is what parseFromJSONArray expects.
     */
    public JSONArray toStringArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.add("["
                + number + " "
                + onOff + " "
                + beginHour + ":" + beginMin + " "
                + endHour + ":" + endMin + " "
                + frenquence + " "
                + ruleName
                + "]");
        return jsonArray;
    }


    /**
     * Needs at least six space-separated fields inside the outer brackets, otherwise null is
     * returned; everything after the fifth space is kept as the ruleName. A
     * bracket-less input still loses its first and last characters, and a string shorter than two
     * characters throws.
     */
    public static NobodyDetect parseFromJSONArray(String jsonArray) {

        String content = jsonArray.substring(1, jsonArray.length() - 1);
        NobodyDetect nobodyDetect = new NobodyDetect();
        // The limit of 6 keeps spaces inside the rule name. For example, "[2 1 08:00 18:00 * Front
        // door]" gives ruleName "Front door".
        String[] fields = content.split(" ", 6);
        if (fields.length == 6) {
            nobodyDetect.setNumber(fields[0]);
            nobodyDetect.setOnOff(fields[1]);

            // A time with no ':' gives one element, so begin[1] throws. Parts after a second ':'
            // are ignored.
            String[] begin = fields[2].split(":");
            if (begin != null && begin.length > 0) {
                nobodyDetect.setBeginHour(begin[0]);
                nobodyDetect.setBeginMin(begin[1]);
            }

            String[] end = fields[3].split(":");
            if (end != null && end.length > 0) {
                nobodyDetect.setEndHour(end[0]);
                nobodyDetect.setEndMin(end[1]);
            }

            nobodyDetect.setFrenquence(fields[4]);
            nobodyDetect.setRuleName(fields[5]);
            return nobodyDetect;
        }
        // Callers must handle null whenever fewer than six fields are found.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof NobodyDetect) {
            NobodyDetect nobodyDetect = (NobodyDetect) o;
            if (!TextUtils.equals(number, nobodyDetect.number)) {
                return false;
            }
            if (!TextUtils.equals(onOff, nobodyDetect.onOff)) {
                return false;
            }
            if (!TextUtils.equals(beginHour + ":" + beginMin, nobodyDetect.beginHour + ":" + nobodyDetect.beginMin)) {
                return false;
            }
            if (!TextUtils.equals(endHour + ":" + endMin, nobodyDetect.endHour + ":" + nobodyDetect.endMin)) {
                return false;
            }
            if (!TextUtils.equals(frenquence, nobodyDetect.frenquence)) {
                return false;
            }
            if (!TextUtils.equals(ruleName, nobodyDetect.ruleName)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Removes all leading and trailing copies of element; "" or a string of only that
     * character yields an empty string.
     */
    public static String trimFirstAndLastChar(String source, char element) {
        boolean beginIndexFlag = true;
        boolean endIndexFlag = true;
        do {
            // Without this early return, a single matching character would give substring(1, 0)
            // and throw. It also ends the loop once the string is empty: lastIndexOf gives -1, -1
            // + 1 equals the length 0, and endIndexFlag would otherwise stay true. For example,
            // "--" with '-' becomes "" and then comes back here.
            if (source.length() <= 1) {
                return source.indexOf(element) == 0 ? "" : source;
            }
            int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
            // If the last character matches, the end moves back by one. For example, "--a--" with
            // '-' becomes "-a-" and then "a".
            int endIndex = source.lastIndexOf(element) + 1 == source.length()
                    ? source.lastIndexOf(element) : source.length();
            source = source.substring(beginIndex, endIndex);
            beginIndexFlag = (source.indexOf(element) == 0);
            endIndexFlag = (source.lastIndexOf(element) + 1 == source.length());
        } while (beginIndexFlag || endIndexFlag);
        return source;
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<NobodyDetect> CREATOR = new Parcelable.Creator<NobodyDetect>() {
        @Override
        public NobodyDetect createFromParcel(Parcel source) {
            return new NobodyDetect(source);
        }

        @Override
        public NobodyDetect[] newArray(int size) {
            return new NobodyDetect[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are flattened, with no file descriptors.
        return 0;
    }

    /**
     * The order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.onOff);
        dest.writeString(this.beginHour);
        dest.writeString(this.beginMin);
        dest.writeString(this.endHour);
        dest.writeString(this.endMin);
        dest.writeString(this.frenquence);
        dest.writeString(this.ruleName);
        dest.writeString(this.frqStr);
    }

    /**
     * Used by parseFromJSONArray. It leaves every field null.
     */
    public NobodyDetect() {
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel wrote them.
     */
    protected NobodyDetect(Parcel in) {
        this.number = in.readString();
        this.onOff = in.readString();
        this.beginHour = in.readString();
        this.beginMin = in.readString();
        this.endHour = in.readString();
        this.endMin = in.readString();
        this.frenquence = in.readString();
        this.ruleName = in.readString();
        this.frqStr = in.readString();
    }
}
