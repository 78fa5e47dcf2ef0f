/*
 * Country record that extends the IoTSmart SDK's Country with snake_case copies of its fields plus
 * a Locale and an English name, so one type can hold data filled in either naming style. Each
 * getter prefers the inherited camelCase field and falls back to the snake_case one when that is
 * null. The whole object, both field sets included, travels through a Parcel.
 */
package com.veldevan.third_base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.Locale;

/**
 * 包括Imi,app两种含义
 *
 */

public class ILIotCountry extends IoTSmart.Country implements Parcelable {
    /**
     * Has no snake_case twin and is parcelled with writeSerializable, which works because Locale
     * implements Serializable.
     */
    public Locale locale;

    /**
     * 国家名称
     * 等同于areaName
     */
    public String area_name;
    /**
     * 国家区域
     * 等同于code
     */
    public String area_code;
    /**
     * 国家
     * 等同于isoCode
     */
    private String iso_code;
    /**
     * 国家缩写
     * 等同于domainAbbreviation
     */
    public String domain_abbreviation;
    /**
     * 国家英文名
     */
    public String en_name;

    public ILIotCountry() {
    }

    /**
     * For example, with areaName null and area_name set to a value, that value is returned; if
     * both are null the result is null.
     */
    public String getAreaName() {
        if (areaName == null) {
            return area_name;
        } else {
            return areaName;
        }
    }

    public String getCode() {
        if (code == null) {
            return area_code;
        } else {
            return code;
        }
    }

    public String getDomainAbbreviation() {
        if (domainAbbreviation == null) {
            return domain_abbreviation;
        } else {
            return domainAbbreviation;
        }
    }

    public String getIsoCode() {
        if (isoCode == null) {
            return iso_code;
        } else {
            return isoCode;
        }
    }

    /**
     * Unlike the other getters this has no fallback field, and it turns null into an empty string.
     */
    public String getPinyin() {
        if (pinyin == null) {
            return "";
        } else {
            return pinyin;
        }
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return "AppCountry{" +
                "areaName='" + areaName + '\'' +
                ", code='" + code + '\'' +
                ", domainAbbreviation='" + domainAbbreviation + '\'' +
                ", isoCode='" + isoCode + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", locale=" + locale +
                ", area_name='" + area_name + '\'' +
                ", area_code='" + area_code + '\'' +
                ", iso_code='" + iso_code + '\'' +
                ", domain_abbreviation='" + domain_abbreviation + '\'' +
                ", en_name='" + en_name + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven values: the five inherited fields, the locale, then the five local string
     * fields. The Parcel constructor must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.areaName);
        dest.writeString(this.code);
        dest.writeString(this.domainAbbreviation);
        dest.writeString(this.isoCode);
        dest.writeString(this.pinyin);
        dest.writeSerializable(this.locale);
        dest.writeString(this.area_name);
        dest.writeString(this.area_code);
        dest.writeString(this.iso_code);
        dest.writeString(this.domain_abbreviation);
        dest.writeString(this.en_name);
    }

    protected ILIotCountry(Parcel in) {
        this.areaName = in.readString();
        this.code = in.readString();
        this.domainAbbreviation = in.readString();
        this.isoCode = in.readString();
        this.pinyin = in.readString();
        // The cast is needed because readSerializable returns a plain Serializable.
        this.locale = (Locale) in.readSerializable();
        this.area_name = in.readString();
        this.area_code = in.readString();
        this.iso_code = in.readString();
        this.domain_abbreviation = in.readString();
        this.en_name = in.readString();
    }

    /**
     * Lets Android rebuild the object through the protected Parcel constructor.
     */
    public static final Creator<ILIotCountry> CREATOR = new Creator<ILIotCountry>() {
        @Override
        public ILIotCountry createFromParcel(Parcel source) {
            return new ILIotCountry(source);
        }

        @Override
        public ILIotCountry[] newArray(int size) {
            return new ILIotCountry[size];
        }
    };
}
