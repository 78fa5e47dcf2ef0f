/*
 * Pairs a model's info entry and type entry from ILModels into an item that fuzzy search can
 * match. It carries a display string, a comma-separated list of match keys and an int tag, and it
 * can be passed between components as a Parcelable.
 */
package com.veldevan.imihome.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.comm.adapter.fuzzy.IFuzzySearchItem;
import com.veldevan.comm.iot.bean.ILModels;

import java.util.Arrays;
import java.util.List;

public class DeviceModelBean implements IFuzzySearchItem,Parcelable {
    /**
     * Fixed value 101 that callers can pass to setTag; setTag itself stores any int without
     * checking it.
     */
    public static final int ITEM_TYPE_TITLE = 101;
    private ILModels.ModelInfosBean modelInfosBean;
    private ILModels.ModelTypesBean modelTypesBean;
    private String sourceKey = "";
    private String fuzzyKey = "";
    private int tag;

    public DeviceModelBean(ILModels.ModelInfosBean modelInfosBean, ILModels.ModelTypesBean modelTypesBean) {
        this.modelInfosBean = modelInfosBean;
        this.modelTypesBean = modelTypesBean;
    }

    public ILModels.ModelInfosBean getModelInfosBean() {
        return modelInfosBean;
    }

    public ILModels.ModelTypesBean getModelTypesBean() {
        return modelTypesBean;
    }

    /**
     * 原始string
     */
    @Override
    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * 模糊匹配key数组
     */
    @Override
    public List<String> getFuzzyKey() {
        // Splits the stored keys at commas, so "a,b" gives [a, b] and the default empty string
        // gives a one-item list holding an empty string; the list is fixed-size, and a null passed
        // to setFuzzyKey makes this throw NullPointerException.
        return Arrays.asList(fuzzyKey.split(","));
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setFuzzyKey(String fuzzyKey) {
        this.fuzzyKey = fuzzyKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order info, type, source key, fuzzy key, tag, and the Parcel
        // constructor below must read them back in exactly that order.
        dest.writeParcelable(this.modelInfosBean, flags);
        dest.writeParcelable(this.modelTypesBean, flags);
        dest.writeString(this.sourceKey);
        dest.writeString(this.fuzzyKey);
        dest.writeInt(this.tag);
    }

    protected DeviceModelBean(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
        // found.
        this.modelInfosBean = in.readParcelable(ILModels.ModelInfosBean.class.getClassLoader());
        this.modelTypesBean = in.readParcelable(ILModels.ModelTypesBean.class.getClassLoader());
        this.sourceKey = in.readString();
        this.fuzzyKey = in.readString();
        this.tag = in.readInt();
    }

    public static final Parcelable.Creator<DeviceModelBean> CREATOR = new Parcelable.Creator<DeviceModelBean>() {
        @Override
        public DeviceModelBean createFromParcel(Parcel source) {
            return new DeviceModelBean(source);
        }

        @Override
        public DeviceModelBean[] newArray(int size) {
            return new DeviceModelBean[size];
        }
    };
}
