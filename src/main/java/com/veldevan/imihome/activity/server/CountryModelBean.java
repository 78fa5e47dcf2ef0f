/*
 * Wraps one country record as a row in a searchable list. It adds a selected flag, a top flag, a
 * search text, a fuzzy key list and a one-letter section pointer. The activity fills the keys and
 * the pointer, then sorts and groups rows by getPointer. Only the country record crosses a Parcel,
 * so a rebuilt bean has both flags false and empty keys and pointer.
 */
package com.veldevan.imihome.activity.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veldevan.comm.adapter.fuzzy.IFuzzySearchItem;
import com.veldevan.third_base.model.ILIotCountry;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class CountryModelBean implements IFuzzySearchItem, Parcelable {

    // 是否是当前选中
    private boolean isCurrent;
    private boolean isTop;

    private ILIotCountry appCountry;
    private String sourceKey = "";
    private String fuzzyKey = "";
    private String pointer = "";

    public CountryModelBean() {
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setCurrent(boolean current) {
        this.isCurrent = current;
    }

    public boolean isCurrent() {
        return this.isCurrent;
    }


    public void setAppCountry(ILIotCountry mCountry) {
        this.appCountry = mCountry;
    }

    public ILIotCountry getAppCountry() {
        return appCountry;
    }

    public void setFuzzyKey(String key) {
        this.fuzzyKey = key;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setPointer(String pointer) {
        this.pointer = pointer;
    }

    /**
     * Maps the stored pointer to a section letter. Empty gives "#", a first character in a-z or
     * A-Z is returned upper-cased, and anything else gives "#". For example, "brazil" yields "B"
     * and "1abc" yields "#".
     */
    public String getPointer() {
        if (TextUtils.isEmpty(pointer)) {
            return "#";
        } else {
            String p = pointer.substring(0, 1);
            if (Pattern.compile("[a-zA-Z]").matcher(p).matches()) {
                return p.toUpperCase();
            } else {
                return "#";
            }
        }
    }

    @Override
    public List<String> getFuzzyKey() {
        // Splits the stored key on commas into a fixed-size list. "a,b" gives two entries, and the
        // default empty key gives a list with one empty entry.
        return Arrays.asList(this.fuzzyKey.split(","));
    }

    @Override
    public String getSourceKey() {
        return sourceKey;
    }

    @Override
    public String toString() {
        return "CountryModelBean{" +
                "isCurrent=" + isCurrent +
                ", isTop=" + isTop +
                ", appCountry=" + appCountry +
                ", sourceKey='" + sourceKey + '\'' +
                ", fuzzyKey='" + fuzzyKey + '\'' +
                ", pointer='" + pointer + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.appCountry);
    }

    protected CountryModelBean(Parcel in) {
        this.appCountry = (ILIotCountry) in.readSerializable();
    }

    public static final Creator<CountryModelBean> CREATOR = new Creator<CountryModelBean>() {
        @Override
        public CountryModelBean createFromParcel(Parcel source) {
            return new CountryModelBean(source);
        }

        @Override
        public CountryModelBean[] newArray(int size) {
            return new CountryModelBean[size];
        }
    };
}
