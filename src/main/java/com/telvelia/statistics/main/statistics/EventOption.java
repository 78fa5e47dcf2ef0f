/*
 * Carries the optional fields attached to one event, such as error code, data, device and user
 * ids, timing and SDK versions, plus a free-form extras map. Instances come from the private
 * Builder, either directly or through the static get*Option helpers that fill common combinations.
 * EventLogHelper serializes them to a map through the getters, which turn null strings and null
 * data into empty strings that postCommon then drops. The builder does not set traceId and userOs:
 * each instance starts with Utils.getDeviceIdInner() and "android", which only setters change.
 */
package com.telvelia.statistics.main.statistics;

import com.alibaba.fastjson.annotation.JSONField;
import com.telvelia.statistics.main.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class EventOption {
    /**
     * 错误码
     */
    String code;
    /**
     * 错误数据
     */
    Object data;
    /**
     * 设置的did或明确与app有关的did
     */
    String did;
    /**
     * 拓展字段
     */
    Map<String, String> extras = new HashMap<>();
    /**
     * 是否打印
     */
    @JSONField(serialize = false)
    boolean print;
    /**
     * 对应插件的model
     */
    String model;
    /**
     * rnSdkVersion
     */
    String rnSdkVersion;
    /**
     * sdkVersion
     */
    String sdkVersion;
    /**
     * 耗时
     */
    long takeTime;
    /**
     * 追踪id, 默认为设备id
     */
    String traceId = Utils.getDeviceIdInner();
    /**
     * 用户的uid
     */
    String uid;
    /**
     * 用户设备类型
     */
    String userOs = "android";

    /**
     * Copies the builder's values; extras starts as a new empty map, and traceId and userOs keep
     * their field defaults.
     */
    public EventOption(Builder builder) {
        this.did = builder.did;
        this.model = builder.model;
        this.print = builder.print;
        this.uid = builder.uid;
        this.takeTime = builder.takeTime;
        this.code = builder.code;
        this.data = builder.data;
        this.sdkVersion = builder.sdkVersion;
        this.rnSdkVersion = builder.rnSdkVersion;
    }


    public static EventOption getAppOption(String uid) {
        return EventOption.newBuilder()
                .setUid(uid)
                .build();
    }

    /**
     * The stack trace goes into extras under callStack, since the option has no field for it.
     */
    public static EventOption getCrashOption(String uid, String did, String model,
                                             String rnSdkVersion, String fullStack) {
        EventOption option = EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setRnSdkVersion(rnSdkVersion)
                .setUid(uid)
                .build();
        option.putExtra("callStack", fullStack);
        return option;
    }

    /**
     * The message is stored in extras under errorMessage, next to the code field.
     */
    public static EventOption getDevErrorOption(String model, String did, String code, String message) {
        EventOption option = EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setCode(code)
                .build();
        option.putExtra("errorMessage", message);
        return option;
    }

    public static EventOption getDevOption(String model, String did) {
        return EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .build();
    }

    public static EventOption getDevTimeOption(String model, String did, long time) {
        return EventOption.newBuilder()
                .setDid(did)
                .setModel(model)
                .setTakeTime(time)
                .build();
    }

    /**
     * Passes empty model and did, which postCommon later strips as empty strings.
     */
    public static EventOption getErrorOption(String code, String message) {
        return EventOption.getDevErrorOption("", "", code, message);
    }

    /**
     * Like getErrorOption, fills model and did with empty strings, so only the time and the
     * defaults survive in the serialized map.
     */
    public static EventOption getTimeOption(long time) {
        return EventOption.getDevTimeOption("", "", time);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public Object getData() {
        // Null data reads as an empty string, so serialized options carry an empty data value that
        // postCommon removes.
        return data == null ? "" : data;
    }

    public String getDid() {
        return did == null ? "" : did;
    }

    /**
     * Returns the live map, so a caller's changes show up in this option.
     */
    public Map<String, String> getExtra() {
        return extras;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public String getRnSdkVersion() {
        return rnSdkVersion == null ? "" : rnSdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion == null ? "" : sdkVersion;
    }

    /**
     * Defaults to 0, and as a number it stays in the serialized map even then.
     */
    public long getTakeTime() {
        return takeTime;
    }

    public String getTraceId() {
        return traceId == null ? "" : traceId;
    }

    public String getUid() {
        return uid == null ? "" : uid;
    }

    public String getUserOs() {
        return userOs == null ? "" : userOs;
    }

    /**
     * Not serialized, because of serialize = false; the builder defaults it to true.
     */
    public boolean isPrint() {
        return print;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Replaces the map by reference; passing null makes putExtra throw NullPointerException.
     */
    public void setExtra(Map<String, String> map) {
        this.extras = map;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setRnSdkVersion(String rnSdkVersion) {
        this.rnSdkVersion = rnSdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setTakeTime(long time) {
        this.takeTime = time;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserOs(String userOs) {
        this.userOs = userOs;
    }

    public static class Builder {

        private String code;
        private Object data;
        private String did = null;
        private String model = null;
        private String uid = null;
        /**
         * Default SDK version written into every option unless setSdkVersion changes it.
         */
        private String sdkVersion = "1.1.1";
        private String rnSdkVersion;
        /**
         * Every built option prints by default; the builder has no setter for this, so only
         * EventOption.setPrint can turn it off.
         */
        private boolean print = true;
        private long takeTime;

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {
        }

        /**
         * Constructs an {@link EventOption} object with the current builder values.
         */
        public EventOption build() {
            // Each call makes a new option from the current values, so one builder can produce
            // several options.
            return new EventOption(this);
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setData(Object data) {
            this.data = data;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setRnSdkVersion(String rnSdkVersion) {
            this.rnSdkVersion = rnSdkVersion;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * 设置耗时
         */
        public Builder setTakeTime(long takeTime) {
            this.takeTime = takeTime;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

    }

}
