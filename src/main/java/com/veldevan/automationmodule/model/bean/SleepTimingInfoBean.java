/*
 * Describes one timed scene through flags such as editable, valid and enable, identity fields such
 * as sceneId, name and deviceID, a TriggersBean with its trigger items, and a list of ActionsBean
 * whose Params give the device property each action uses. It implements Parcelable so it can be
 * written to and rebuilt from an Android Parcel, but writeToParcel and the Parcel constructor
 * carry only the twelve scalar fields, in one fixed order. triggers and actions are not part of
 * the parcel. The nested classes are plain getter-and-setter holders, and PropertyItemsBean uses a
 * Gson SerializedName to map its value to the JSON key SleepStatus.
 */
package com.veldevan.automationmodule.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SleepTimingInfoBean implements Parcelable {

    /**
     * Stored with the other three booleans as a single byte in the parcel, 1 for true and 0 for
     * false.
     */
    private boolean disableCancel;
    private boolean editable;
    private String icon;
    /**
     * Not written to the parcel, so an instance rebuilt through CREATOR has triggers null even if
     * the sender's instance had one.
     */
    private TriggersBean triggers;
    private boolean valid;
    private String sceneType;
    private boolean enable;
    private String sceneId;
    private String name;
    /**
     * Left out of the parcel like triggers, so getActions returns null after unparcelling.
     */
    private List<ActionsBean> actions;
    /**
     * Plain int with no range check; it goes through the parcel with writeInt and comes back with
     * readInt.
     */
    private int status;
    private String deviceID;
    /**
     * Travels through the parcel as an int, after deviceID and before uri.
     */
    private int entranceTag;
    /**
     * Top-level uri, separate from the uri fields inside TriggersBean, ItemsBean and ActionsBean;
     * only this one is parcelled.
     */
    private String uri;

    public boolean isDisableCancel() {
        return disableCancel;
    }

    public void setDisableCancel(boolean disableCancel) {
        this.disableCancel = disableCancel;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public TriggersBean getTriggers() {
        return triggers;
    }

    public void setTriggers(TriggersBean triggers) {
        this.triggers = triggers;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<ActionsBean> getActions() {
        return actions;
    }

    public void setActions(List<ActionsBean> actions) {
        this.actions = actions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public int isEntranceTag() {
        return entranceTag;
    }

    public void setEntranceTag(int entranceTag) {
        this.entranceTag = entranceTag;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * Prints eleven of the fourteen fields: deviceID, entranceTag and uri do not appear, and
     * triggers and actions expand through their own toString.
     */
    @Override
    public String toString() {
        return "SleepTimingInfo{" +
                "disableCancel=" + disableCancel +
                ", editable=" + editable +
                ", icon='" + icon + '\'' +
                ", triggers=" + triggers +
                ", valid=" + valid +
                ", sceneType='" + sceneType + '\'' +
                ", enable=" + enable +
                ", sceneId='" + sceneId + '\'' +
                ", name='" + name + '\'' +
                ", actions=" + actions +
                ", status=" + status +
                '}';
    }

    /**
     * Trigger side of the scene: an empty TriggersBean.Params, a list of ItemsBean entries and a
     * uri.
     */
    public static class TriggersBean {

        /**
         * Typed as TriggersBean.Params, the memberless class below, so this field carries nothing
         * beyond being set or null.
         */
        private Params params;
        private List<ItemsBean> items;
        private String uri;

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        /**
         * params prints through Object's default toString because TriggersBean.Params does not
         * override it, so it appears as a class name with a hash code, or as null.
         */
        @Override
        public String toString() {
            return "TriggersBean{" +
                    "params=" + params +
                    ", items=" + items +
                    ", uri='" + uri + '\'' +
                    '}';
        }

        /**
         * Declares no members.
         */
        public static class Params {
        }

        public static class ItemsBean {

            /**
             * Inside ItemsBean the name Params resolves to the nested ItemsBean.Params below,
             * which shadows TriggersBean.Params, so this field holds the detailed property and
             * cron parameters.
             */
            public Params params;
            private int status;
            private String uri;

            public Params getParams() {
                return params;
            }

            public void setParams(Params params) {
                this.params = params;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getUri() {
                return uri;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            /**
             * Prints params through ItemsBean.Params.toString, then uri in quotes, then status.
             */
            @Override
            public String toString() {
                return "ItemsBean{" +
                        "params=" + params +
                        ", uri='" + uri + '\'' +
                        ", status=" + status +
                        '}';
            }

            /**
             * Holds the property-comparison fields iotId, propertyName, propertyValue,
             * compareValue and compareType alongside cron, cronType, timezoneID and eventCode; any
             * field left unset stays null.
             */
            public static class Params {

                private String iotId;
                private String propertyName;
                /**
                 * propertyValue and compareValue are Object, so numbers, strings or nested
                 * structures keep whatever type they were set with.
                 */
                private Object propertyValue;
                private Object compareValue;
                private String compareType;

                /**
                 * Kept as plain strings; nothing here parses the cron text or checks timezoneID.
                 */
                private String cron;
                private String cronType;
                private String timezoneID;
                private String eventCode;

                public String getCron() {
                    return cron;
                }

                public void setCron(String cron) {
                    this.cron = cron;
                }

                public String getCronType() {
                    return cronType;
                }

                public void setCronType(String cronType) {
                    this.cronType = cronType;
                }

                public String getTimezoneID() {
                    return timezoneID;
                }

                public void setTimezoneID(String timezoneID) {
                    this.timezoneID = timezoneID;
                }

                public String getEventCode() {
                    return eventCode;
                }

                public void setEventCode(String eventCode) {
                    this.eventCode = eventCode;
                }

                public String getIotId() {
                    return iotId;
                }

                public void setIotId(String iotId) {
                    this.iotId = iotId;
                }

                public String getPropertyName() {
                    return propertyName;
                }

                public void setPropertyName(String propertyName) {
                    this.propertyName = propertyName;
                }

                public Object getPropertyValue() {
                    return propertyValue;
                }

                public void setPropertyValue(Object propertyValue) {
                    this.propertyValue = propertyValue;
                }

                public Object getCompareValue() {
                    return compareValue;
                }

                public void setCompareValue(Object compareValue) {
                    this.compareValue = compareValue;
                }

                public String getCompareType() {
                    return compareType;
                }

                public void setCompareType(String compareType) {
                    this.compareType = compareType;
                }

                /**
                 * Prints every field except propertyValue, with strings in quotes and compareValue
                 * bare.
                 */
                @Override
                public String toString() {
                    return "Params{" +
                            "cron='" + cron + '\'' +
                            ", cronType='" + cronType + '\'' +
                            ", timezoneID='" + timezoneID + '\'' +
                            ", eventCode='" + eventCode + '\'' +
                            ", compareValue=" + compareValue +
                            ", iotId='" + iotId + '\'' +
                            ", compareType='" + compareType + '\'' +
                            ", propertyName='" + propertyName + '\'' +
                            '}';
                }
            }
        }
    }

    /**
     * One action of the scene: a Params with device and property details, a uri and a status int;
     * this class and its nested classes implement Serializable.
     */
    public static class ActionsBean implements Serializable {

        private Params params;
        private String uri;
        private int status;

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "ActionsBean{" +
                    "params=" + params +
                    ", uri='" + uri + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Action parameters in which propertyValue and compareValue are int, unlike the Object
         * fields of ItemsBean.Params, so a value held here is always a whole number within int
         * range.
         */
        public static class Params implements Serializable {

            private String productImage;
            private String compareType;
            private String propertyName;
            /**
             * Primitive int, so it reads 0 when never set, which looks the same as an explicit 0.
             */
            private int propertyValue;
            private String productKey;
            private int compareValue;
            /**
             * Nested holder whose only field is sleepStatus; it is null until setPropertyItems is
             * called.
             */
            private PropertyItemsBean propertyItems;
            private String localizedProductName;
            private String deviceName;
            private String functionName;
            /**
             * Primitive boolean, false when never set.
             */
            private boolean ignoreRepeatedPropertyValue;
            private String iotId;
            private String localizedPropertyName;
            private String identifier;
            private String deviceNickName;
            private String localizedCompareValueName;

            public String getProductImage() {
                return productImage;
            }

            public void setProductImage(String productImage) {
                this.productImage = productImage;
            }

            public String getCompareType() {
                return compareType;
            }

            public void setCompareType(String compareType) {
                this.compareType = compareType;
            }

            public String getPropertyName() {
                return propertyName;
            }

            public void setPropertyName(String propertyName) {
                this.propertyName = propertyName;
            }

            public int getPropertyValue() {
                return propertyValue;
            }

            public void setPropertyValue(int propertyValue) {
                this.propertyValue = propertyValue;
            }

            public String getProductKey() {
                return productKey;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public int getCompareValue() {
                return compareValue;
            }

            public void setCompareValue(int compareValue) {
                this.compareValue = compareValue;
            }

            public PropertyItemsBean getPropertyItems() {
                return propertyItems;
            }

            public void setPropertyItems(PropertyItemsBean propertyItems) {
                this.propertyItems = propertyItems;
            }

            public String getLocalizedProductName() {
                return localizedProductName;
            }

            public void setLocalizedProductName(String localizedProductName) {
                this.localizedProductName = localizedProductName;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getFunctionName() {
                return functionName;
            }

            public void setFunctionName(String functionName) {
                this.functionName = functionName;
            }

            public boolean isIgnoreRepeatedPropertyValue() {
                return ignoreRepeatedPropertyValue;
            }

            public void setIgnoreRepeatedPropertyValue(boolean ignoreRepeatedPropertyValue) {
                this.ignoreRepeatedPropertyValue = ignoreRepeatedPropertyValue;
            }

            public String getIotId() {
                return iotId;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public String getLocalizedPropertyName() {
                return localizedPropertyName;
            }

            public void setLocalizedPropertyName(String localizedPropertyName) {
                this.localizedPropertyName = localizedPropertyName;
            }

            public String getIdentifier() {
                return identifier;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public String getDeviceNickName() {
                return deviceNickName;
            }

            public void setDeviceNickName(String deviceNickName) {
                this.deviceNickName = deviceNickName;
            }

            public String getLocalizedCompareValueName() {
                return localizedCompareValueName;
            }

            public void setLocalizedCompareValueName(String localizedCompareValueName) {
                this.localizedCompareValueName = localizedCompareValueName;
            }

            /**
             * The label reads ParamsBean and the field order differs from the declarations;
             * propertyItems prints through its own toString, as in
             * propertyItems=PropertyItemsBean{sleepStatus=1}.
             */
            @Override
            public String toString() {
                return "ParamsBean{" +
                        "identifier='" + identifier + '\'' +
                        ", compareValue=" + compareValue +
                        ", localizedProductName='" + localizedProductName + '\'' +
                        ", functionName='" + functionName + '\'' +
                        ", localizedPropertyName='" + localizedPropertyName + '\'' +
                        ", deviceNickName='" + deviceNickName + '\'' +
                        ", propertyValue=" + propertyValue +
                        ", productKey='" + productKey + '\'' +
                        ", propertyItems=" + propertyItems +
                        ", deviceName='" + deviceName + '\'' +
                        ", iotId='" + iotId + '\'' +
                        ", productImage='" + productImage + '\'' +
                        ", propertyName='" + propertyName + '\'' +
                        ", ignoreRepeatedPropertyValue=" + ignoreRepeatedPropertyValue +
                        ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                        '}';
            }

            public static class PropertyItemsBean implements Serializable {

                /**
                 * Gson reads and writes this field under the JSON key SleepStatus instead of the
                 * field name, so {"SleepStatus":1} sets sleepStatus to 1.
                 */
                @SerializedName("SleepStatus")
                private int sleepStatus;

                public int getSleepStatus() {
                    return sleepStatus;
                }

                public void setSleepStatus(int sleepStatus) {
                    this.sleepStatus = sleepStatus;
                }

                @Override
                public String toString() {
                    return "PropertyItemsBean{" +
                            "sleepStatus=" + sleepStatus +
                            '}';
                }
            }
        }
    }

    /**
     * Returns 0 because the parcel holds no file descriptors, only bytes, ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each boolean as one byte (true as 1, false as 0), each string with writeString and
     * each int with writeInt, and flags is not used. The Parcel constructor reads in exactly this
     * order, so adding, removing or reordering a write here needs the same change there, or every
     * later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.disableCancel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeString(this.icon);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeString(this.sceneType);
        dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.sceneId);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeString(this.deviceID);
        dest.writeInt(this.entranceTag);
        dest.writeString(this.uri);
    }

    /**
     * Creates an instance with every field at its default of false, 0 or null, to be filled in
     * through setters.
     */
    public SleepTimingInfoBean() {
    }

    /**
     * Mirrors writeToParcel step by step, turning each byte back into a boolean by comparing it
     * with 0, so 1 gives true and 0 gives false. Fields outside the parcel keep their defaults,
     * which leaves triggers and actions null.
     */
    protected SleepTimingInfoBean(Parcel in) {
        this.disableCancel = in.readByte() != 0;
        this.editable = in.readByte() != 0;
        this.icon = in.readString();
        this.valid = in.readByte() != 0;
        this.sceneType = in.readString();
        this.enable = in.readByte() != 0;
        this.sceneId = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.deviceID = in.readString();
        this.entranceTag = in.readInt();
        this.uri = in.readString();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances: createFromParcel hands the
     * Parcel to the protected constructor, and newArray allocates a typed array of the given size
     * filled with nulls.
     */
    public static final Parcelable.Creator<SleepTimingInfoBean> CREATOR = new Parcelable.Creator<SleepTimingInfoBean>() {
        @Override
        public SleepTimingInfoBean createFromParcel(Parcel source) {
            return new SleepTimingInfoBean(source);
        }

        @Override
        public SleepTimingInfoBean[] newArray(int size) {
            return new SleepTimingInfoBean[size];
        }
    };
}
