/*
 * Holds a catalogue of device models filled through Gson: a map from a category key to its list of
 * models, plus a list of type entries. initAllList flattens the map into one list, which
 * getModelsList() then returns, so it must run after the map is filled. getInfoForName and
 * getModel search the map by name or product key, and return a new empty ModelInfosBean instead of
 * null when nothing matches. The two nested beans are Parcelable so they can be passed between
 * Android components, and each one's write order must match its read order field for field.
 */
package com.veldevan.common.iot.model;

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
import java.util.Set;

public class ILModels {

    /**
     * 分类
     */
    @SerializedName("modelInfos")
    private Map<String, List<ModelInfosBean>> mModelInfos = Collections.emptyMap();//分类对应的设备列表
    /**
     * 分组
     */
    @SerializedName("modelTypes")
    private List<ModelTypesBean> mModelTypes = Collections.emptyList();
    /**
     * Not annotated for Gson, so it stays empty until initAllList fills it. Nothing in this class
     * clears it, so each further call to initAllList appends every model again.
     */
    private final List<ModelInfosBean> mAllModelsList = new ArrayList<>(); //总的设备列表


    /**
     * Walks each category list in map iteration order and returns the first model whose trimmed
     * name equals the trimmed productName. productName must not be null because it is trimmed,
     * while getName() already turns a null name into an empty string.
     */
    public ModelInfosBean getInfoForName(String productName) {
        Map<String, List<ModelInfosBean>> modelInfos = getModelInfos();
        // A map set to null through setModelInfos is treated like an empty catalogue.
        if (modelInfos==null)return new ModelInfosBean();
        Set<String> list = modelInfos.keySet();
        for (String key : list) {
            List<ModelInfosBean> modelInfosBeans = getModelsList(key);
            for (ModelInfosBean beans : modelInfosBeans) {
                // Trimming both sides lets " Cam " match a stored name of "Cam".
                if (TextUtils.equals(beans.getName().trim(), productName.trim())) {
                    return beans;
                }
            }
        }
        return new ModelInfosBean();
    }

    /**
     * Uses the same walk as getInfoForName, but compares the raw productKey exactly, with no
     * trimming. TextUtils.equals treats two nulls as equal, so a null productKey matches the first
     * model whose key is also null.
     */
    public ModelInfosBean getModel(String productKey) {
        Map<String, List<ModelInfosBean>> modelInfos = getModelInfos();
        if (modelInfos==null)return new ModelInfosBean();
        Set<String> list = modelInfos.keySet();
        for (String key : list) {
            List<ModelInfosBean> modelInfosBeans = getModelsList(key);
            for (ModelInfosBean beans : modelInfosBeans) {
                if (TextUtils.equals(beans.getModel(), productKey)) {
                    return beans;
                }
            }
        }
        return new ModelInfosBean();
    }


    public Map<String, List<ModelInfosBean>> getModelInfos() {
        return mModelInfos;
    }

    public List<ModelTypesBean> getModelTypes() {
        return mModelTypes;
    }

    /**
     * Returns the flattened list itself, not a copy, so a caller's changes show up in later calls.
     * It is empty until initAllList has run.
     */
    public List<ModelInfosBean> getModelsList() {
        return mAllModelsList == null ? new ArrayList<>() : mAllModelsList;
    }

    /**
     * Returns the stored list for one category key, or null when the key is absent.
     */
    public List<ModelInfosBean> getModelsList(String key) {
        return getModelInfos().get(key);
    }

    /**
     * Appends each category's list to the flattened list in map iteration order. The map must be
     * non-null and already filled by Gson or setModelInfos. Two calls leave every model in the
     * list twice.
     */
    public void initAllList() {
        Set<String> list = getModelInfos().keySet();
        for (String key : list) {
            List<ModelInfosBean> modelInfosBeans = getModelsList(key);
            mAllModelsList.addAll(modelInfosBeans);
        }
    }

    public void setModelInfos(Map<String, List<ModelInfosBean>> modelInfos) {
        this.mModelInfos = modelInfos;
    }

    public void setModelTypes(List<ModelTypesBean> modelTypes) {
        this.mModelTypes = modelTypes;
    }

    /**
     * One product model as delivered in the catalogue. Gson fills the fields by name, and
     * isChildProduct is read as a flag where 1 means true.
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
        private String name;
        private String productImg;
        private String productKey;
        private String qrImg;
        private String qrResetImg;
        private String qrOperateImg;
        private String wifiImg;
        private String topBindingText;
        private int isLock;
        private int isSupportQrCode;
        private int isSupport5g;
        private int isGateway;//1 网关
        /**
         * Holds the last value computed by getLinkType. An empty or null method array returns BC
         * without touching it, so it keeps its earlier value.
         */
        private ILLinkType mLinkType = ILLinkType.BC;
        /**
         * Public and initialised to WN. In this class only toString reads it, and it is not
         * written to the parcel.
         */
        public ILLinkType a1B1tBn2Sd2LinkType = ILLinkType.WN;
        private int isChildProduct;
        private List<String> connectMethodArray;
        private List<String> childPkArray;
        /**
         * Written to and read from the parcel and printed by toString, but it has no accessor
         * here.
         */
        private String connectMethod;

        /**
         * An optional override set through setCurLinkType. It is not parcelled, so it comes back
         * as null after a parcel round trip.
         */
        private ILLinkType mCurLinkType;

        /**
         * True only when the raw product key equals this one fixed key.
         */
        public boolean isSubDeviceIPC031() {
            return TextUtils.equals(getModel(), "a1MZkl613tF");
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

        @NonNull
        public List<String> getChildPkArray() {
            // Never returns null. When the field is null a fresh list is returned, so adding to
            // that list stores nothing in the bean.
            return childPkArray == null ? new ArrayList<>() : childPkArray;
        }

        public List<String> getConnectMethodArray() {
            // Same null handling as getChildPkArray: a fresh empty list is returned, and nothing
            // is stored.
            return connectMethodArray == null ? new ArrayList<>() : connectMethodArray;
        }

        public ILLinkType getCurLinkType() {
            // With no override set, or after setCurLinkType(null), this returns whatever
            // getLinkType derives from the method array.
            return mCurLinkType == null ? getLinkType() : mCurLinkType;
        }

        public int getGroupingId() {
            return groupingId;
        }

        public int getId() {
            return id;
        }

        public boolean getIsChildProduct() {
            // Only the value 1 gives true; 0, 2 or any other value gives false.
            return isChildProduct == 1;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public int getIsLock() {
            return isLock;
        }

        public int getIsRelease() {
            return isRelease;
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
         * Derives the type from the first connect method only. A null or empty array gives BC.
         */
        public ILLinkType getLinkType() {
            if (connectMethodArray == null || connectMethodArray.isEmpty()) {
                return ILLinkType.BC;
            }
            String method = connectMethodArray.get(0);
            // valueOf matches constant names exactly, case included, so a first method of "WN"
            // gives WN. The first entry must not be null, because the NullPointerException that
            // valueOf then throws is not caught here.
            try {
                mLinkType = ILLinkType.valueOf(method);
            } catch (IllegalArgumentException e) {
                // For a name that is not a constant, the one special string maps to AP_PAIR_BIND
                // and every other name falls back to BLE_1.
                mLinkType = "IMI_AP_PAIR_BIND".equals(method) ? ILLinkType.AP_PAIR_BIND : ILLinkType.BLE_1;
                e.printStackTrace();
            }
            return mLinkType;
        }

        /**
         * Returns the raw productKey, null included, while getProductKey turns null into an empty
         * string. The lookups in ILModels compare against this raw form.
         */
        public String getModel() {
            return productKey;
        }

        public String getModelIcon() {
            return productImg;
        }

        /**
         * Returns the raw name, possibly null, while getName turns null into an empty string.
         */
        public String getModelName() {
            return name;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getProductImg() {
            return productImg == null ? "" : productImg;
        }

        public String getProductKey() {
            return productKey == null ? "" : productKey;
        }

        public String getQrImg() {
            return qrImg;
        }

        public String getQrOperateImg() {
            return qrOperateImg;
        }

        public String getQrResetImg() {
            return qrResetImg;
        }

        public String getTopBindingText() {
            return topBindingText;
        }

        public String getWifiImg() {
            return wifiImg;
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

        public void setChildPkArray(List<String> childPkArray) {
            this.childPkArray = childPkArray;
        }

        public void setConnectMethodArray(List<String> connectMethodArray) {
            this.connectMethodArray = connectMethodArray;
        }

        public void setCurLinkType(ILLinkType curLinkType) {
            mCurLinkType = curLinkType;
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

        public void setIsSupport5g(int isSupport5g) {
            this.isSupport5g = isSupport5g;
        }

        public void setIsSupportQrCode(int isSupportQrCode) {
            this.isSupportQrCode = isSupportQrCode;
        }

        public void setIsUseRn(int isUseRn) {
            this.isUseRn = isUseRn;
        }

        /**
         * Another name for setProductKey; both write the same field.
         */
        public void setModel(String model) {
            this.productKey = model;
        }

        /**
         * Another name for setProductImg; both write the same field.
         */
        public void setModelIcon(String model_icon) {
            this.productImg = model_icon;
        }

        /**
         * Another name for setName; both write the same field.
         */
        public void setModelName(String modelName) {
            this.name = modelName;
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

        public void setQrImg(String qrImg) {
            this.qrImg = qrImg;
        }

        public void setQrOperateImg(String qrOperateImg) {
            this.qrOperateImg = qrOperateImg;
        }

        public void setQrResetImg(String qrResetImg) {
            this.qrResetImg = qrResetImg;
        }

        public void setTopBindingText(String topBindingText) {
            this.topBindingText = topBindingText;
        }

        public void setWifiImg(String wifiImg) {
            this.wifiImg = wifiImg;
        }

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
                    ", name='" + name + '\'' +
                    ", productImg='" + productImg + '\'' +
                    ", productKey='" + productKey + '\'' +
                    ", qrImg='" + qrImg + '\'' +
                    ", qrResetImg='" + qrResetImg + '\'' +
                    ", qrOperateImg='" + qrOperateImg + '\'' +
                    ", wifiImg='" + wifiImg + '\'' +
                    ", topBindingText='" + topBindingText + '\'' +
                    ", isSupportQrCode='" + isSupportQrCode + '\'' +
                    ", isSupport5g=" + isSupport5g +
                    ", isGateway=" + isGateway +
                    ", mLinkType=" + mLinkType +
                    ", isChildProduct='" + isChildProduct + '\'' +
                    ", connectMethodArray=" + connectMethodArray +
                    ", childPkArray=" + childPkArray +
                    ", connectMethod='" + connectMethod + '\'' +
                    ", a1B1tBn2Sd2LinkType=" + a1B1tBn2Sd2LinkType +
                    ", mCurLinkType=" + mCurLinkType +
                    '}';
        }

        public ModelInfosBean() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes fields in a fixed order that the Parcel constructor reads back one for one,
            // with isLock after isChildProduct rather than in declaration order. mLinkType,
            // mCurLinkType and the public link-type field are not written, so after unparcelling
            // they return to their initial values and getLinkType derives the type again from
            // connectMethodArray.
            dest.writeString(this.bluetoothImg);
            dest.writeString(this.bottomBindingText);
            dest.writeInt(this.categoryId);
            dest.writeInt(this.groupingId);
            dest.writeInt(this.id);
            dest.writeInt(this.isDelete);
            dest.writeInt(this.isRelease);
            dest.writeInt(this.isUseRn);
            dest.writeString(this.name);
            dest.writeString(this.productImg);
            dest.writeString(this.productKey);
            dest.writeString(this.qrImg);
            dest.writeString(this.qrResetImg);
            dest.writeString(this.qrOperateImg);
            dest.writeString(this.wifiImg);
            dest.writeString(this.topBindingText);
            dest.writeInt(this.isSupportQrCode);
            dest.writeInt(this.isSupport5g);
            dest.writeInt(this.isGateway);
            dest.writeInt(this.isChildProduct);
            dest.writeInt(this.isLock);
            // A null list is written as null, and createStringArrayList later returns null for it,
            // so a null list survives the round trip.
            dest.writeStringList(this.connectMethodArray);
            dest.writeStringList(this.childPkArray);
            dest.writeString(this.connectMethod);
        }

        /**
         * Must read in exactly the order writeToParcel writes. One mismatch shifts every later
         * value into the wrong field.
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
            this.name = in.readString();
            this.productImg = in.readString();
            this.productKey = in.readString();
            this.qrImg = in.readString();
            this.qrResetImg = in.readString();
            this.qrOperateImg = in.readString();
            this.wifiImg = in.readString();
            this.topBindingText = in.readString();
            this.isSupportQrCode = in.readInt();
            this.isSupport5g = in.readInt();
            this.isGateway = in.readInt();
            this.isChildProduct = in.readInt();
            this.isLock = in.readInt();
            this.connectMethodArray = in.createStringArrayList();
            this.childPkArray = in.createStringArrayList();
            this.connectMethod = in.readString();
        }

        /**
         * Android looks up this static field to rebuild instances when unparcelling, so it must
         * stay public, static and named CREATOR.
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
     * A type entry from the catalogue, holding a category id, a grouping id and a display name.
     */
    public static class ModelTypesBean implements Parcelable {

        private int categoryId;
        private int groupingId;

        private String mModelName;

        public ModelTypesBean() {
        }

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

        @Override
        public String toString() {
            return "ModelTypesBean{" +
                    "categoryId=" + categoryId +
                    ", mModelName='" + mModelName + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel carries only categoryId and mModelName, so groupingId reads back as 0
            // after unparcelling. The constructor below must read these two in the same order.
            dest.writeInt(this.categoryId);
            dest.writeString(this.mModelName);
        }

        protected ModelTypesBean(Parcel in) {
            this.categoryId = in.readInt();
            this.mModelName = in.readString();
        }

        public static final Creator<ModelTypesBean> CREATOR = new Creator<ModelTypesBean>() {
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

}
