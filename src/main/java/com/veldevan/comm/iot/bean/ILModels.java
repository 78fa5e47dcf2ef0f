/*
 * Gson-mapped catalog of device product models: modelInfos groups ModelInfosBean entries under
 * string keys, and modelTypes lists ModelTypesBean category entries. getModel and getInfoForName
 * walk every group in key order and return the first bean whose product key or trimmed name
 * matches. When nothing matches, they return a new empty bean instead of null. getModelsList()
 * holds nothing until initAllList is called after the map is filled, since only that method
 * flattens all groups into mAllModelsList. Both beans are Parcelable, so single entries can be
 * written to and rebuilt from a Parcel.
 */
package com.veldevan.comm.iot.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.veldevan.common.iot.model.enums.ILLinkType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ILModels {

    /**
     * Mapped from JSON key modelInfos. It defaults to an immutable empty map, so lookups work
     * before any data is set, and get returns null for every key.
     */
    @SerializedName(value = "modelInfos")
    private Map<String, List<ModelInfosBean>> mModelInfos =
            Collections.emptyMap();

    /**
     * Mapped from JSON key modelTypes; it stays an immutable empty list until set.
     */
    @SerializedName(value = "modelTypes")
    private List<ModelTypesBean> mModelTypes = Collections.emptyList();

    /**
     * Flattened list of every group in mModelInfos, filled only by initAllList; the final
     * reference never changes, only its contents.
     */
    private final List<ModelInfosBean> mAllModelsList = new ArrayList<>();

    /**
     * One product model entry. Several getters turn null into an empty string or empty list, while
     * paired raw getters return the stored value as is, and the link type is derived from the
     * first connect method.
     */
    public static class ModelInfosBean implements Parcelable {

        private String bluetoothImg;
        private String bottomBindingText;
        private int categoryId;
        private int groupingId;
        private int id;
        private int isDelete;
        private int isRelease;
        private int isUseRn;
        /**
         * android 其他扩展字段
         */
        private int isLock;
        private String name;
        private String productImg;
        private String productKey;
        private String qrImg;
        private String qrResetImg;
        // 配置指南图
        private String qrOperateImg;
        private String wifiImg;
        private String topBindingText;
        private int isSupportQrCode;
        private int isLocalConnect;
        private int isSupport5g;
        private int isGateway;
        private int isChildProduct; //默认是主设备

        /**
         * Last value derived by getLinkType; it starts at BC and changes only when getLinkType
         * parses a non-empty connect method list.
         */
        private ILLinkType mLinkType = ILLinkType.BC;
        /**
         * Public field defaulting to WN; in this class only toString reads it, and it is not
         * parceled.
         */
        public ILLinkType a1B1tBn2Sd2LinkType = ILLinkType.WN;

        private List<String> connectMethodArray;

        private List<String> childPkArray;

        private String connectMethod;

        /**
         * Explicit override for getCurLinkType; null means fall back to the derived type.
         */
        private ILLinkType mCurLinkType;

        public void setCurLinkType(ILLinkType curLinkType) {
            mCurLinkType = curLinkType;
        }

        /**
         * Returns the override if one was set; otherwise it recomputes from connectMethodArray
         * through getLinkType on each call.
         */
        public ILLinkType getCurLinkType() {
            if (mCurLinkType == null) {
                return getLinkType();
            }
            return mCurLinkType;
        }

        public int getIsLocalConnect() {
            return isLocalConnect;
        }

        public int getIsSupport5g() {
            return isSupport5g;
        }

        public int getIsSupportQrCode() {
            return isSupportQrCode;
        }

        public int getIsUseRn() {
            return isUseRn;
        }

        /**
         * A null list yields a new empty list each time, so items added to the result are not
         * stored in the bean.
         */
        public List<String> getConnectMethodArray() {
            if (connectMethodArray == null) {
                return new ArrayList<>();
            }
            return connectMethodArray;
        }

        @NonNull
        public List<String> getChildPkArray() {
            if (childPkArray == null) {
                return new ArrayList<>();
            }
            return childPkArray;
        }

        /**
         * Only the first connect method counts. A null or empty list gives BC without touching
         * mLinkType, and a first entry of "BC" resolves straight to BC. A first entry that names
         * no enum constant falls into the catch, so later entries are never consulted there.
         */
        public ILLinkType getLinkType() {
            if (connectMethodArray == null || connectMethodArray.isEmpty()) {
                return ILLinkType.BC;
            }
            String value = connectMethodArray.get(0);
            try {
                mLinkType = ILLinkType.valueOf(value);
            } catch (IllegalArgumentException ex) {
                // Connect-method string that is handled in the catch and mapped to AP_PAIR_BIND;
                // any other unmatched value becomes BLE_1.
                if ("IMI_AP_PAIR_BIND".equals(value)) {
                    mLinkType = ILLinkType.AP_PAIR_BIND;
                } else {
                    mLinkType = ILLinkType.BLE_1;
                }
                ex.printStackTrace();
            }

            // The result is also cached in mLinkType, which toString reports.
            return mLinkType;
        }

        /**
         * True only for the stored value 1; 0 or any other number gives false.
         */
        public boolean getIsChildProduct() {
            return isChildProduct == 1;
        }

        /**
         * The productKey, name and productImg getters return an empty string for null, while
         * getModel, getModelName and getModelIcon return the same fields raw.
         */
        public String getProductKey() {
            return productKey == null ? "" : productKey;
        }

        public String getProductImg() {
            return productImg == null ? "" : productImg;
        }


        public String getName() {
            return name == null ? "" : name;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public int getIsLock() {
            return isLock;
        }

        public String getBluetoothImg() {
            return bluetoothImg;
        }

        public String getBottomBindingText() {
            return bottomBindingText;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public int getGroupingId() {
            return groupingId;
        }

        public int getId() {
            return id;
        }

        public int getIsRelease() {
            return isRelease;
        }

        /**
         * Alias of name: setModelName and setName write the same field.
         */
        public String getModelName() {
            return name;
        }

        public String getModelIcon() {
            return productImg;
        }

        public String getQrImg() {
            return qrImg;
        }

        public String getQrResetImg() {
            return qrResetImg;
        }

        public String getQrOperateImg() {
            return qrOperateImg;
        }

        public String getWifiImg() {
            return wifiImg;
        }

        public String getTopBindingText() {
            return topBindingText;
        }

        public void setBluetoothImg(String bluetoothImg) {
            this.bluetoothImg = bluetoothImg;
        }

        public void setBottomBindingText(String bottomBindingText) {
            this.bottomBindingText = bottomBindingText;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupingId(int groupingId) {
            this.groupingId = groupingId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public void setIsRelease(int isRelease) {
            this.isRelease = isRelease;
        }

        public void setModelName(String modelName) {
            this.name = modelName;
        }

        public void setModelIcon(String modelIcon) {
            this.productImg = modelIcon;
        }

        public void setQrImg(String qrImg) {
            this.qrImg = qrImg;
        }

        public void setQrResetImg(String qrResetImg) {
            this.qrResetImg = qrResetImg;
        }

        public void setQrOperateImg(String qrOperateImg) {
            this.qrOperateImg = qrOperateImg;
        }

        public void setWifiImg(String wifiImg) {
            this.wifiImg = wifiImg;
        }

        public void setTopBindingText(String topBindingText) {
            this.topBindingText = topBindingText;
        }

        public void setConnectMethodArray(List<String> connectMethodArray) {
            this.connectMethodArray = connectMethodArray;
        }

        public void setChildPkArray(List<String> childPkArray) {
            this.childPkArray = childPkArray;
        }

        /**
         * setModel and setProductKey both write productKey.
         */
        public void setModel(String model) {
            this.productKey = model;
        }

        public String getModel() {
            return productKey;
        }

        public void setIsUseRn(int isUseRn) {
            this.isUseRn = isUseRn;
        }

        public void setIsSupportQrCode(int isSupportQrCode) {
            this.isSupportQrCode = isSupportQrCode;
        }

        public void setIsSupport5g(int isSupport5g) {
            this.isSupport5g = isSupport5g;
        }

        /**
         * True only when the product key equals this one fixed key literal; a null key gives
         * false.
         */
        public boolean isSubDeviceIPC031() {
            return TextUtils.equals(getModel(), "a1MZkl613tF");
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        /**
         * Lists every field, including the three link-type fields that are not parceled.
         */
        @Override
        public String toString() {
            return "ModelInfosBean{" +
                    "bluetoothImg='" + bluetoothImg + '\'' +
                    ", bottomBindingText='" + bottomBindingText + '\'' +
                    ", categoryId=" + categoryId +
                    ", groupingId=" + groupingId +
                    ", id=" + id +
                    ", isDelete=" + isDelete +
                    ", isRelease=" + isRelease +
                    ", isUseRn=" + isUseRn +
                    ", isLock=" + isLock +
                    ", name='" + name + '\'' +
                    ", productImg='" + productImg + '\'' +
                    ", productKey='" + productKey + '\'' +
                    ", qrImg='" + qrImg + '\'' +
                    ", qrResetImg='" + qrResetImg + '\'' +
                    ", qrOperateImg='" + qrOperateImg + '\'' +
                    ", wifiImg='" + wifiImg + '\'' +
                    ", topBindingText='" + topBindingText + '\'' +
                    ", isSupportQrCode=" + isSupportQrCode +
                    ", isLocalConnect=" + isLocalConnect +
                    ", isSupport5g=" + isSupport5g +
                    ", isGateway=" + isGateway +
                    ", isChildProduct=" + isChildProduct +
                    ", mLinkType=" + mLinkType +
                    ", connectMethodArray=" + connectMethodArray +
                    ", childPkArray=" + childPkArray +
                    ", connectMethod='" + connectMethod + '\'' +
                    ", a1B1tBn2Sd2LinkType=" + a1B1tBn2Sd2LinkType +
                    ", mCurLinkType=" + mCurLinkType +
                    '}';
        }

        /**
         * Leaves every int at 0 and every other reference at null, apart from the two link-type
         * defaults; getModel and getInfoForName return such a bean on a miss.
         */
        public ModelInfosBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor exactly, because a Parcel carries no
         * field names. The three link-type fields are not written, so a copy read back has BC, WN
         * and no override. getCurLinkType then derives its value from the parceled connect
         * methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bluetoothImg);
            dest.writeString(this.bottomBindingText);
            dest.writeInt(this.categoryId);
            dest.writeInt(this.groupingId);
            dest.writeInt(this.id);
            dest.writeInt(this.isDelete);
            dest.writeInt(this.isRelease);
            dest.writeInt(this.isUseRn);
            dest.writeInt(this.isLock);
            dest.writeString(this.name);
            dest.writeString(this.productImg);
            dest.writeString(this.productKey);
            dest.writeString(this.qrImg);
            dest.writeString(this.qrResetImg);
            dest.writeString(this.qrOperateImg);
            dest.writeString(this.wifiImg);
            dest.writeString(this.topBindingText);
            dest.writeInt(this.isSupportQrCode);
            dest.writeInt(this.isLocalConnect);
            dest.writeInt(this.isSupport5g);
            dest.writeInt(this.isGateway);
            dest.writeInt(this.isChildProduct);
            // A null list is written as absent and read back as null by createStringArrayList, so
            // the null-to-empty getters still apply after a round trip.
            dest.writeStringList(this.connectMethodArray);
            dest.writeStringList(this.childPkArray);
            dest.writeString(this.connectMethod);
        }

        /**
         * Reads in the same order as writeToParcel; a new field has to go at the same position in
         * both.
         */
        protected ModelInfosBean(Parcel in) {
            this.bluetoothImg = in.readString();
            this.bottomBindingText = in.readString();
            this.categoryId = in.readInt();
            this.groupingId = in.readInt();
            this.id = in.readInt();
            this.isDelete = in.readInt();
            this.isRelease = in.readInt();
            this.isUseRn = in.readInt();
            this.isLock = in.readInt();
            this.name = in.readString();
            this.productImg = in.readString();
            this.productKey = in.readString();
            this.qrImg = in.readString();
            this.qrResetImg = in.readString();
            this.qrOperateImg = in.readString();
            this.wifiImg = in.readString();
            this.topBindingText = in.readString();
            this.isSupportQrCode = in.readInt();
            this.isLocalConnect = in.readInt();
            this.isSupport5g = in.readInt();
            this.isGateway = in.readInt();
            this.isChildProduct = in.readInt();
            this.connectMethodArray = in.createStringArrayList();
            this.childPkArray = in.createStringArrayList();
            this.connectMethod = in.readString();
        }

        /**
         * Android looks up this static CREATOR to rebuild beans from a Parcel.
         */
        public static final Creator<ModelInfosBean> CREATOR = new Creator<ModelInfosBean>() {
            @Override
            public ModelInfosBean createFromParcel(Parcel source) {
                return new ModelInfosBean(source);
            }

            @Override
            public ModelInfosBean[] newArray(int size) {
                return new ModelInfosBean[size];
            }
        };
    }

    /**
     * Category and grouping entry with a display name, parceled in the order categoryId,
     * groupingId, name.
     */
    public static class ModelTypesBean implements Parcelable {

        private int categoryId;
        private int groupingId;
        private String mModelName;

        public int getCategoryId() {
            return categoryId;
        }

        public int getGroupingId() {
            return groupingId;
        }

        public String getModelName() {
            return mModelName;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setGroupingId(int groupingId) {
            this.groupingId = groupingId;
        }

        public void setModelName(String modelName) {
            this.mModelName = modelName;
        }

        /**
         * groupingId is left out of this text.
         */
        @Override
        public String toString() {
            return "ModelTypesBean{" +
                    "categoryId=" + categoryId +
                    ", mModelName='" + mModelName + '\'' +
                    '}';
        }

        public ModelTypesBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.categoryId);
            dest.writeInt(this.groupingId);
            dest.writeString(this.mModelName);
        }

        protected ModelTypesBean(Parcel in) {
            this.categoryId = in.readInt();
            this.groupingId = in.readInt();
            this.mModelName = in.readString();
        }

        public static final Parcelable.Creator<ModelTypesBean> CREATOR =
                new Parcelable.Creator<ModelTypesBean>() {
                    @Override
                    public ModelTypesBean createFromParcel(Parcel source) {
                        return new ModelTypesBean(source);
                    }

                    @Override
                    public ModelTypesBean[] newArray(int size) {
                        return new ModelTypesBean[size];
                    }
                };
    }

    /**
     * Returns the live map held in the field, not a copy.
     */
    public Map<String, List<ModelInfosBean>> getModelInfos() {
        return mModelInfos;
    }

    public List<ModelTypesBean> getModelTypes() {
        return mModelTypes;
    }

    /**
     * Empty until initAllList runs; the result is the live backing list.
     */
    public List<ModelInfosBean> getModelsList() {
        return mAllModelsList == null ? new ArrayList<>() : mAllModelsList;
    }

    /**
     * Appends each group's beans in key iteration order, and nothing clears the list first.
     * Example: group A with 2 beans and group B with 3 give 5 entries, then 10 after a second
     * call.
     */
    public void initAllList() {
        for (String modelName : getModelInfos().keySet()) {
            mAllModelsList.addAll(getModelsList(modelName));
        }
    }

    /**
     * Scans groups in key order and returns the first bean whose productKey matches by
     * TextUtils.equals, so a null model matches a bean with a null key. A miss, or a null map,
     * gives a new empty bean, never null.
     */
    public ModelInfosBean getModel(String model) {

        Map<String, List<ModelInfosBean>> modelInfosBeans = getModelInfos();
        if (modelInfosBeans == null)
            return new ModelInfosBean();
        for (String modelName : modelInfosBeans.keySet()) {
            for (ModelInfosBean modelInfosBean : getModelsList(modelName)) {
                if (TextUtils.equals(modelInfosBean.getModel(), model)) {
                    return modelInfosBean;
                }
            }

        }
        return new ModelInfosBean();
    }

    /**
     * Works like getModel but matches on trimmed names: a stored name " Cam " matches the query
     * "Cam". getName turns a null name into an empty string before it is trimmed.
     */
    public ModelInfosBean getInfoForName(String mName) {

        Map<String, List<ModelInfosBean>> modelInfosBeans = getModelInfos();
        if (modelInfosBeans == null)
            return new ModelInfosBean();
        for (String modelName : modelInfosBeans.keySet()) {
            for (ModelInfosBean modelInfosBean : getModelsList(modelName)) {
                if (TextUtils.equals(modelInfosBean.getName().trim(), mName.trim())) {
                    return modelInfosBean;
                }
            }

        }

        return new ModelInfosBean();
    }


    /**
     * Replacing the map leaves mAllModelsList holding the beans taken from the earlier map.
     */
    public void setModelInfos(Map<String, List<ModelInfosBean>> modelInfosBean) {
        mModelInfos = modelInfosBean;
    }

    public void setModelTypes(List<ModelTypesBean> mModelTypes) {
        this.mModelTypes = mModelTypes;
    }

    /**
     * Returns null when no group has this key.
     */
    public List<ModelInfosBean> getModelsList(String name) {
        return getModelInfos().get(name);
    }
}
