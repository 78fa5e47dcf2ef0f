/*
 * Enumerates binding progress states, each pairing a fixed int code with a message string that
 * callers can replace through setMessage. Alongside the entries it declares plain int code
 * families, 20xx to 26xx public and 3xxx private, some of whose values reappear as entry codes.
 * Code numbers do not follow declaration order, so ordinal() and values() order say nothing about
 * code().
 */
package com.veldevan.common.iot.exception;

/**
 * 绑定状态
 */

public enum ILBindState {
    /**
     * PROVISION 配置阶段
     * <p>
     * PROVISION 100-199,状态码说明：
     * 100:获取token
     * 101:此次获取token需要打开wifi
     * 102:此次绑定流程取消了绑定
     */

    // 100-199
    QR_PROVISION_READY(116, "qr code content"),
    PAP_PROVISION_FOUND_CONN_DEV(117, "phone ap found to provision device"),
    PAP_PROVISION_SWITCH_AP_SUCCESS(118, "phone ap switch ap success"),
    PAP_PROVISION_RECOVER_WIFI_FAILED(119, "phone ap close ap failed, recover wifi by yourself."),
    DEVICE_SUPPORT_SERVICE(201, "device support service."),
    SAP_NEED_USER_TO_CONNECT_DEVICE_AP(202, "need user to connect device ap"),
    SAP_NEED_USER_TO_RECOVER_WIFI(203, "need user to recover wifi"),
    SAP_SKIP_CONFIG_WIFI(204, "skip config wifi"),
    SAP_NEED_GET_WIFI_STATE(205, "need get wifi state"),

    // SSID
    // token和wifi有关的。需要获取当前wifi.
    PROVISION_APP_TOKEN(100, "notify app bind token"),
    SAP_NEED_USER_TO_ENABLE_WIFI(101, "need user to open wifi"),
    SAP_NEED_USER_TO_CANCEL(102, "user cancel connect wifi"),


    /**
     * Takes 2205, the value of IMIBindConnectMode_Ble_ENABLE, rather than a 3xx code like the next
     * entry.
     */
    BLE_ENABLED(2205, "ble enabled"),
    BLE_NEED_ENABLED(301, "need ble to be enabled"),


    // CLOUD
    BIND_VERIFY_ACK(2402, "send device confirm bind ."),
    BIND_VERIFY_FIN(2406, "send device bind finish ."),
    BIND_CONFIG_GET(2601, "bind confirm config wifi ."),
    BIND_CONFIG_WIFI(2602, "bind config wifi ."),
    /**
     * Same message as BIND_CONFIG_WIFI; the code matches IMIBindCfgMode_HomeId, which is 2603.
     */
    BIND_GET_HOMEID(2603, "bind config wifi ."),


    /**
     * Codes 0 to 5 match the BIND_STEP constants in ILBindCode.BindState, so an int step from
     * there can be compared with code().
     */
    BIND_STEP_DEVICE_CONNECT(0, "device connecting"),   // 设备连接
    BIND_STEP_GET_SECRET(1, "get ssid IPC031"),         // 发送获取设备信息
    BIND_STEP_TRANSMIT_NET_MESSAGE(2, "transmit ssid"), // 向设备传送ssid, pwd信息
    BIND_STEP_CONNECT_NET(3, "device connecting net"),  // 设备网络连接检查
    BIND_STEP_DEVICE_BINDING(4, "device binding"),      // 设备绑定到Token
    BIND_STEP_SECURITY_CHANNEL(5, " security channel"); // 安全通道建立

    //裴菜模式 21xx
    public static final int IMIBindMode_Null = 2000;
    public static final int IMIBindMode_Discovering = 2100;

    //连接模式 22xx
    public static final int IMIBindConnectMode_Ble_Connect = 2201;
    public static final int IMIBindConnectMode_Ble_Services = 2202;
    public static final int IMIBindConnectMode_Ble_Characteristics = 2203;
    public static final int IMIBindConnectMode_Ble_Notify = 2204;
    public static final int IMIBindConnectMode_Ble_ENABLE = 2205;
    //登陆模式 25xx
    public static final int IMIBindLoginMode_Secret = 2501;
    public static final int IMIBindLoginMode_PA = 2502;
    //配置模式 26xx
    public static final int IMIBindCfgMode_Get = 2601;
    public static final int IMIBindCfgMode_Wifi = 2602;
    public static final int IMIBindCfgMode_HomeId = 2603;
    public static final int IMIBindCfgMode_Bind = 2604;
    public static final int IMIBindCfgMode_Fin = 2605;
    //校验模式 24xx
    public static final int IMIBindVerifyMode_DN = 2401;
    public static final int IMIBindVerifyMode_Ack = 2402;
    public static final int IMIBindVerifyMode_PA = 2403;

    public static final int IMIBindVerifyMode_Secret = 2404;
    public static final int IMIBindVerifyMode_Bind = 2405;
    public static final int IMIBindVerifyMode_Fin = 2406;

    // 裴菜整个大步骤
    private static final int IMIBindStep_Begin = 3000;
    private static final int IMIBindStep_Init_Info = 3100;
    private static final int IMIBindStep_Check = 3200;
    private static final int IMIBindStep_Guide = 3300;
    private static final int IMIBindStep_discovering = 3400;
    private static final int IMIBindStep_Connecting = 3500;
    private static final int IMIBindStep_Switch_Hot = 3600;
    private static final int IMIBindStep_Verifing = 3700;
    private static final int IMIBindStep_Send_Data = 3800;
    private static final int IMIBindStep_Config_Device = 3900;

    private final int code;
    /**
     * Not final, unlike code: each entry is one shared instance, so setMessage changes the text
     * every user of that entry sees until it is set again, and the declared text is not restored.
     */
    private String message;

    /**
     * @param code    状态码
     * @param message 额外描述字符串
     */
    ILBindState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    /**
     * Returns this so a caller can set the text and pass the entry on in one expression.
     */
    public ILBindState setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "ILBindState{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
