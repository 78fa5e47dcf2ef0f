/*
 * Holds one room's data (id, name, background image, device count and flags) so it can pass
 * between Android components as a Parcelable or through Java serialization.
 */
package com.veldevan.link.telvelia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 房间对象参数
 *
 */
public class RoomBean implements Parcelable, Serializable {


    public String roomId;
    public String name;
    public boolean isCurrent;
    public String backgroudImage;
    public boolean defaulted;
    public int deviceCnt;
    public int recommendStatus;
    public boolean needCreate;

    public RoomBean() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so changing either order alone
     * shifts every later value. recommendStatus and needCreate are not in the parcel, so after a
     * parcel round trip they are 0 and false.
     */
    public RoomBean(Parcel in) {
        roomId = in.readString();
        name = in.readString();
        backgroudImage = in.readString();
        deviceCnt = in.readInt();
        defaulted = in.readByte() != 0;
        isCurrent = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeString(backgroudImage);
        dest.writeInt(deviceCnt);
        // Each boolean goes out as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (defaulted ? 1 : 0));
        dest.writeByte((byte) (isCurrent ? 1 : 0));
    }

    public static final Creator<RoomBean> CREATOR = new Creator<RoomBean>() {
        @Override
        public RoomBean createFromParcel(Parcel in) {
            return new RoomBean(in);
        }

        @Override
        public RoomBean[] newArray(int size) {
            return new RoomBean[size];
        }
    };
}
