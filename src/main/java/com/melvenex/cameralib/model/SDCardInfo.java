/*
 * Parcelable snapshot of an SD card's space and status. The size not used by video or free space
 * is derived as the remainder, both when built from values and when read back from a Parcel.
 * Because of this, only four fields travel through the Parcel.
 */
package com.melvenex.cameralib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCardInfo implements Parcelable {

  public long mTotalSize = 0;
  public long mFreeSize = 0;
  public long mVideoSize = 0;
  public long mOtherSize = 0;
  /**
   * -1 until a status is set through the public constructor or read from a Parcel.
   */
  public int mStatus = -1;

  public SDCardInfo(long total, long videoSize, long freeSize, int status) {

    mTotalSize = total;
    mVideoSize = videoSize;
    mFreeSize = freeSize;
    mStatus = status;
    // Remainder of the card. For example total 32000, free 10000 and video 20000 gives 2000; it
    // goes negative if free plus video exceeds total.
    mOtherSize = total - freeSize - videoSize;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes total, free, video and status in that order; mOtherSize is left out because the reading
   * constructor recomputes it.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(mTotalSize);
      dest.writeLong(mFreeSize);
      dest.writeLong(mVideoSize);
      dest.writeInt(mStatus);
  }

    public static final Parcelable.Creator<SDCardInfo> CREATOR = new Parcelable.Creator<SDCardInfo>() {
        public SDCardInfo createFromParcel(Parcel source) {
            return new SDCardInfo(source);
        }

        public SDCardInfo[] newArray(int size) {
            return new SDCardInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote, then rebuilds mOtherSize with the same
     * remainder formula.
     */
    private SDCardInfo(Parcel in) {
      mTotalSize = in.readLong();
      mFreeSize = in.readLong();
      mVideoSize = in.readLong();
      mStatus = in.readInt();
      mOtherSize = mTotalSize - mFreeSize - mVideoSize;
    }
}
