/*
 * Holds one timed automation rule for a device: its ids, a name, four on/off flags, two method and
 * parameter pairs, and a start and an end schedule. It implements Android Parcelable so it can be
 * passed between components. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, and CREATOR is what the platform calls to rebuild instances or arrays.
 */
package com.veldevan.independent.bean.timer;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.independent.utils.CorntabUtils;

public class AutomationInfo implements Parcelable {
    private int mTimerId;
    private String mDeviceId;
    private String mIdentify;
    private String mName;
    private boolean mTimerEnable;
    private boolean mPushEnable;
    private boolean mStartEnable;
    private boolean mEndEnable;
    private String on_method;
    /**
     * This field is typed Object but is parceled as a String, so it must hold a String or null
     * whenever writeToParcel runs; after unparceling it is always a String or null.
     */
    private Object on_param;
    private String off_method;
    private Object off_param;
    /**
     * Both schedules start as fresh CorntabParam objects, so their getters return non-null values
     * until a setter stores null.
     */
    private CorntabUtils.CorntabParam mStartTime = new CorntabUtils.CorntabParam(); // 开始时间
    private CorntabUtils.CorntabParam mEndTime = new CorntabUtils.CorntabParam(); // 结束时间

    public AutomationInfo() {
        super();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public CorntabUtils.CorntabParam getEndTime() {
        return mEndTime;
    }

    public String getIdentify() {
        return mIdentify;
    }

    public String getName() {
        return mName;
    }

    public String getOff_method() {
        // Returns an empty string instead of null so callers can compare or concatenate without a
        // null check; the field itself may still be null and is parceled as null.
        return off_method == null ? "" : off_method;
    }

    public Object getOff_param() {
        return off_param;
    }

    public String getOn_method() {
        return on_method == null ? "" : on_method;
    }

    public Object getOn_param() {
        return on_param;
    }

    public CorntabUtils.CorntabParam getStartTime() {
        return mStartTime;
    }

    public int getTimerId() {
        return mTimerId;
    }

    public boolean isPushEnabled() {
        return mPushEnable;
    }

    public boolean isTimerEnabled() {
        return mTimerEnable;
    }

    public boolean isTimerEndEnabled() {
        return mEndEnable;
    }

    public boolean isTimerStartEnabled() {
        return mStartEnable;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setEndTime(CorntabUtils.CorntabParam endTime) {
        mEndTime = endTime;
    }

    public void setIdentify(String identify) {
        mIdentify = identify;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOff_method(String off_method) {
        this.off_method = off_method;
    }

    public void setOff_param(Object off_param) {
        this.off_param = off_param;
    }

    public void setOn_method(String on_method) {
        this.on_method = on_method;
    }

    public void setOn_param(Object on_param) {
        this.on_param = on_param;
    }

    public void setPushEnabled(boolean pushEnable) {
        mPushEnable = pushEnable;
    }

    public void setStartTime(CorntabUtils.CorntabParam startTime) {
        mStartTime = startTime;
    }

    public void setTimerEnabled(boolean timerEnable) {
        mTimerEnable = timerEnable;
    }

    public void setTimerEndEnabled(boolean endEnable) {
        mEndEnable = endEnable;
    }

    public void setTimerId(int timerId) {
        mTimerId = timerId;
    }

    public void setTimerStartEnabled(boolean startEnable) {
        mStartEnable = startEnable;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format, because the Parcel constructor reads fields
        // back in this same sequence; adding or moving a field means changing both places.
        dest.writeInt(this.mTimerId);
        dest.writeString(this.mDeviceId);
        dest.writeString(this.mIdentify);
        dest.writeString(this.mName);
        // Each flag becomes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.mTimerEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mPushEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mStartEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mEndEnable ? (byte) 1 : (byte) 0);
        dest.writeString(this.on_method);
        // These casts throw ClassCastException if a parameter holds anything other than a String
        // or null, for example an Integer.
        dest.writeString((String) this.on_param);
        dest.writeString(this.off_method);
        dest.writeString((String) this.off_param);
        // writeParcelable also records the class name, which the reader resolves with
        // CorntabParam's class loader.
        dest.writeParcelable(this.mStartTime, flags);
        dest.writeParcelable(this.mEndTime, flags);
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; reading even one field out of
     * order would shift every later field.
     */
    protected AutomationInfo(Parcel in) {
        this.mTimerId = in.readInt();
        this.mDeviceId = in.readString();
        this.mIdentify = in.readString();
        this.mName = in.readString();
        this.mTimerEnable = in.readByte() != 0;
        this.mPushEnable = in.readByte() != 0;
        this.mStartEnable = in.readByte() != 0;
        this.mEndEnable = in.readByte() != 0;
        this.on_method = in.readString();
        // The parameters come back as String, whatever type was set before parceling.
        this.on_param = in.readString();
        this.off_method = in.readString();
        this.off_param = in.readString();
        this.mStartTime = in.readParcelable(CorntabUtils.CorntabParam.class.getClassLoader());
        this.mEndTime = in.readParcelable(CorntabUtils.CorntabParam.class.getClassLoader());
    }

    /**
     * The platform uses this to unparcel single instances and to allocate typed arrays.
     */
    public static final Creator<AutomationInfo> CREATOR = new Creator<AutomationInfo>() {
        @Override
        public AutomationInfo createFromParcel(Parcel source) {
            return new AutomationInfo(source);
        }

        @Override
        public AutomationInfo[] newArray(int size) {
            return new AutomationInfo[size];
        }
    };
}
