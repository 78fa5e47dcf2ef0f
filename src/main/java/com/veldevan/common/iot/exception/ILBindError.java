/*
 * Describes a failed bind as a category code, an optional subCode and a message, built by
 * constructors or by static factories that either fix or pass through the category. Category
 * values are int constants in the 1000-1112 range, and two string constants hold stock BLE
 * messages.
 */
package com.veldevan.common.iot.exception;

/**
 * 所有iot 错误码放到这里            综合错误码放到ILError
 */

public class ILBindError {

    // ble 错误码
    public static String BLE_ERROR_BIND_COMMON_FAIL = "BLE bind error";
    public static String BLE_ERROR_DEVICE_ACK_FAIL = "BLE device ack fail";

    //通用类
    public static final int ERROR_NULL = 1000;

    public static final int ERROR_PARAMS_ILLEGAL_ARGUMENT = 1000;

    public static final int ERROR_BLE = 1001;

    public static final int ERROR_CLOUD_GET_LMTK = 1002;

    public static final int ERROR_CLOUD_CONFIRM_LMTK = 1003;

    public static final int ERROR_CLOUD_DEVICE_LOGIN = 1004;

    public static final int ERROR_CLOUD_BLE_1_BIND = 1005;

    public static final int ERROR_CLOUD_BLE_2_QUERY_HOME_ID = 1006;

    public static final int ERROR_CLOUD_CHECK_PARAMS = 1008;

    public static final int ERROR_CLOUD_DEVICE_META = 1009;

    public static final int ERROR_BIND_PREPARE_INFO = 1100;

    public static final int ERROR_BIND_CHECK_PREPARE = 1101;

    public static final int ERROR_DEVICE_DISCOVERY = 1102;

    public static final int ERROR_CERTIFICATION_PROCEDURE = 1103; //device proxy 过程异常

    public static final int ERROR_DEVICE_CONNECT = 1104;

    public static final int ERROR_DEVICE_TRANSFER = 1105; //设备接受到app 发送到的信息

    public static final int ERROR_APP_CONFIG_NETWORK = 1106; //app 给设备配网

    public static final int ERROR_APP_WITH_DEVICE = 1107; //app 与设备交互

    public static final int ERROR_CLOUD_GET_HOME_ID = 1108;

    public static final int ERROR_CHECK_ONLINE = 1109; // 指查询设备是否在线给出的错误

    public static final int ERROR_CLOUD_SUBSET_NETWORK = 1110;

    public static final int ERROR_CLOUD_DEVICE_ACTIVATION = 1111;

    public static final int ERROR_BIND_TIMEOUT = 1112;

    /**
     * Category; the factories set it to one of the constants above, except ERROR_CLOUD, which
     * takes any int.
     */
    public int code;
    /**
     * Detail inside the category; stays 0 when the two-argument constructor is used.
     */
    public int subCode;
    /**
     * Message text, printed by toString together with both codes.
     */
    public String errMsg;

    public ILBindError(int code, int subCode, String errMsg) {
        this.code = code;
        this.subCode = subCode;
        this.errMsg = errMsg;
    }

    public ILBindError(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    /**
     * Fixes the category to ERROR_BLE; e.g. ERROR_BLE(-100, msg) yields code 1001 and subCode
     * -100.
     */
    public static ILBindError ERROR_BLE(int subCode, String errMsg) {
        return new ILBindError(ERROR_BLE, subCode, errMsg);
    }

    /**
     * Passes all three values through, so the caller picks the category, such as
     * ERROR_CLOUD_GET_LMTK (1002).
     */
    public static ILBindError ERROR_CLOUD(int code, int subCode, String errMsg) {
        return new ILBindError(code, subCode, errMsg);
    }

    public static ILBindError ERROR_OTHER(int subCode, String errMsg) {
        return new ILBindError(ERROR_BLE, subCode, errMsg);
    }

    /**
     * Goes through the two-argument constructor, giving code 1112, subCode 0 and message
     * "TIMEOUT_ERROR".
     */
    public static ILBindError ERROR_TIMEOUT() {
        return new ILBindError(ERROR_BIND_TIMEOUT, "TIMEOUT_ERROR");
    }

    @Override
    public String toString() {
        return "ILBindError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
