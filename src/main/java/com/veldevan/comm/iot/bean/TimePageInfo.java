/*
 * Carries the settings for a device timer page: method names and parameters for the on and off
 * actions, plus a display name and a title, all fixed at construction. The class is Parcelable, so
 * it can be written to and rebuilt from a Parcel. Every getter returns an empty string in place of
 * null.
 */
package com.veldevan.comm.iot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TimePageInfo implements Parcelable {

    private String mONMethod;
    private String mONParams;
    private String mOFFMethod;
    private String mOFFParams;
    private String mDisPlayName;
    private String mTimerTitle;

    /**
     * Arguments come in the order on method, on params, off method, off params, display name,
     * title, and any of them may be null.
     */
    public TimePageInfo(String mONMethod, String mONParams, String mOFFMethod, String mOFFParams, String mDisPlayName, String mTimerTitle) {
        this.mONMethod = mONMethod;
        this.mONParams = mONParams;
        this.mOFFMethod = mOFFMethod;
        this.mOFFParams = mOFFParams;
        this.mDisPlayName = mDisPlayName;
        this.mTimerTitle = mTimerTitle;
    }

    public String getmDisPlayName() {
        return mDisPlayName == null ? "" : mDisPlayName;
    }

    public String getmOFFMethod() {
        return mOFFMethod == null ? "" : mOFFMethod;
    }

    public String getmOFFParams() {
        return mOFFParams == null ? "" : mOFFParams;
    }

    public String getmONMethod() {
        return mONMethod == null ? "" : mONMethod;
    }

    public String getmONParams() {
        return mONParams == null ? "" : mONParams;
    }

    public String getmTimerTitle() {
        return mTimerTitle == null ? "" : mTimerTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in constructor order. The Parcel constructor must read them back in
     * that same order, since swapping two reads would silently swap their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mONMethod);
        dest.writeString(this.mONParams);
        dest.writeString(this.mOFFMethod);
        dest.writeString(this.mOFFParams);
        dest.writeString(this.mDisPlayName);
        dest.writeString(this.mTimerTitle);
    }

    /**
     * Mirror of writeToParcel: null strings come back as null, and the getters then yield empty
     * strings.
     */
    protected TimePageInfo(Parcel in) {
        this.mONMethod = in.readString();
        this.mONParams = in.readString();
        this.mOFFMethod = in.readString();
        this.mOFFParams = in.readString();
        this.mDisPlayName = in.readString();
        this.mTimerTitle = in.readString();
    }

    public static final Parcelable.Creator<TimePageInfo> CREATOR = new Parcelable.Creator<TimePageInfo>() {
        @Override
        public TimePageInfo createFromParcel(Parcel source) {
            return new TimePageInfo(source);
        }

        @Override
        public TimePageInfo[] newArray(int size) {
            return new TimePageInfo[size];
        }
    };
}
