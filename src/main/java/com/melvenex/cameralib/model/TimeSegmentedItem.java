/*
 * Holds one recording time segment, made of start and end timestamps, a duration derived from them
 * and a record type. It can be passed between Android components as a Parcelable.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeSegmentedItem implements Parcelable, Comparable<TimeSegmentedItem> {

    /**
     * 开始时间戳
     */
    public long startTime;

    /**
     * 结束时间戳
     */
    public long endTime;

    /**
     * 时间间隔
     */
    public long duration;

    /**
     * 录像类型
     */
    public int recordType;

    /**
     * Duration is computed once here as endTime minus startTime. For example, start 1000 and end
     * 4000 give 3000. Later writes to the public start or end fields do not update it.
     */
    public TimeSegmentedItem(long startTime, long endTime,int recordType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.duration = endTime - startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order startTime, endTime, recordType. The Parcel constructor
        // reads them back in exactly this order, so both must change together.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.recordType);
    }

    /**
     * Rebuilds an item from a Parcel written by writeToParcel. It reads only the three written
     * fields.
     */
    protected TimeSegmentedItem(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.recordType = in.readInt();
    }

    public static final Parcelable.Creator<TimeSegmentedItem> CREATOR = new Parcelable.Creator<TimeSegmentedItem>() {
        @Override
        public TimeSegmentedItem createFromParcel(Parcel source) {
            return new TimeSegmentedItem(source);
        }

        @Override
        public TimeSegmentedItem[] newArray(int size) {
            return new TimeSegmentedItem[size];
        }
    };

    @Override
    public int compareTo(TimeSegmentedItem o) {
        return 0;
    }
}
