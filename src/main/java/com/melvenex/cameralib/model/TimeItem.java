/*
 * Describes a clip as a millisecond span plus its file and event details, and passes it between
 * Android components as a Parcelable. Sorting uses the start time alone, while equality and
 * hashing use start and end together. So two clips with the same start but different ends sort as
 * ties yet stay unequal, and a sorted set would keep only one of them. The fields are public and
 * written directly by callers.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded clip on the SD card or in the cloud: start and end in milliseconds, with the file
 * and event it came from. Sorted by start time; two items are equal when they cover the same span.
 */
public class TimeItem implements Parcelable, Comparable<TimeItem> {

    /** 开始时间戳(毫秒) */
    public long startTime;
    /** 结束时间戳(毫秒) */
    public long endTime;
    /** 时长(毫秒) */
    public long duration;
    /** 录像类型 */
    public int recordType;
    /** 是否已经保存到本地, 0 未保存 */
    public int isSaveFile;
    public String fileName;
    public long fileSize;
    public String eventId;
    public String eventPicId;
    public String thumbUrl;

    public TimeItem() {
    }

    /**
     * duration is derived only here, as end minus start; e.g. 1000 to 61000 gives 60000. The empty
     * constructor leaves it 0, and later changes to the ends do not update it.
     */
    public TimeItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = endTime - startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * True when the time (milliseconds) lies within the clip, ends included.
     */
    public boolean contains(long time) {
        // A clip spanning 1000 to 2000 contains both 1000 and 2000.
        return startTime <= time && time <= endTime;
    }

    @Override
    public int compareTo(TimeItem o) {
        return Long.compare(startTime, o.startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeItem)) return false;
        TimeItem other = (TimeItem) o;
        return startTime == other.startTime && endTime == other.endTime;
    }

    @Override
    public int hashCode() {
        // Each long is folded as Long.hashCode does and the two are combined as start*31 + end, so
        // equal spans hash alike. Start 1000 and end 2000 give 1000*31 + 2000 = 33000.
        return (int) (startTime ^ (startTime >>> 32)) * 31 + (int) (endTime ^ (endTime >>> 32));
    }

    @Override
    public String toString() {
        return "TimeItem{startTime=" + startTime + ", endTime=" + endTime + ", recordType=" + recordType
                + ", fileName=" + fileName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reading constructor below must take the fields in exactly this order and with the
        // same types. A field added to one side only would shift every later value.
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeInt(recordType);
        dest.writeInt(isSaveFile);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(eventId);
        dest.writeString(eventPicId);
        dest.writeString(thumbUrl);
    }

    protected TimeItem(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        recordType = in.readInt();
        isSaveFile = in.readInt();
        fileName = in.readString();
        fileSize = in.readLong();
        eventId = in.readString();
        eventPicId = in.readString();
        thumbUrl = in.readString();
    }

    public static final Creator<TimeItem> CREATOR = new Creator<TimeItem>() {
        @Override
        public TimeItem createFromParcel(Parcel source) {
            return new TimeItem(source);
        }

        @Override
        public TimeItem[] newArray(int size) {
            return new TimeItem[size];
        }
    };
}
