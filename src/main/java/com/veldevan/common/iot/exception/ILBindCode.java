/*
 * Groups int codes for device binding into two nested interfaces, BindError for failures and
 * BindState for progress reports. Constants in an interface are implicitly public static final, so
 * the repeated modifiers change nothing.
 */
package com.veldevan.common.iot.exception;

public interface ILBindCode {

    /**
     * Client-side failures are negative, -1xx for Bluetooth link checks and -2xx for login and key
     * setup, while the server-side code is a small positive number, so within this interface the
     * sign tells the two sources apart.
     */
    public interface BindError {

        //蓝牙连接失败error
        public static final int ERROR_BLE_CONNECT_FAIL = -100;
        //蓝牙不在线error
        public static final int ERROR_BLE_DISCONNECT_FAIL = -101;
        //蓝牙未登录error
        public static final int ERROR_BLE_NOT_LOGIN = -102;
        //蓝牙未初始化error
        public static final int ERROR_BLE_INIT_FAIL = -103;
        //蓝牙搜索设备error
        public static final int ERROR_BLE_SCAN_DEVICE_FAIL = -104;
        //蓝牙打开状态检测
        public static final int ERROR_BLE_CHECK_BLE_ENABLE_FAIL = -105;

        //蓝牙回调info 为null
        public static final int ERROR_BLE_INFO_PK_DN_NULL = -201;
        //蓝牙SessionKey 为null
        public static final int ERROR_START_LOGIN = -202;
        //如果第一次裴菜产生 AuthCrypto 为null
        public static final int ERROR_AUTH_CRYPTO_CREATE = -203;
        //Session key 为null
        public static final int ERROR_AUTH_CRYPTO_NULL = -204;


        //---------------服务器错误
        public static final int DEV_WAIT_COMMIT_TIMEOUT = 2;
    }

    /**
     * Several names and values here match ILBindState enum entries, e.g. PROVISION_APP_TOKEN at
     * 100 and the BIND_STEP codes 0 to 5, so an int from one can be checked against the other.
     */
    public interface BindState {
        // 100-199
        public static final int PROVISION_APP_TOKEN = 100;
        public static final int SAP_NEED_USER_TO_ENABLE_WIFI = 101;
        public static final int SAP_NEED_USER_TO_CANCEL = 102;

        /**
         * Codes 103 to 115 have no constant here.
         */
        public static final int QR_PROVISION_READY = 116;
        public static final int PAP_PROVISION_FOUND_CONN_DEV = 117;
        public static final int PAP_PROVISION_SWITCH_AP_SUCCESS = 118;
        public static final int PAP_PROVISION_RECOVER_WIFI_FAILED = 119;

        // 200-299
        public static final int DEVICE_SUPPORT_SERVICE = 201;
        public static final int SAP_NEED_USER_TO_CONNECT_DEVICE_AP = 202;
        public static final int SAP_NEED_USER_TO_RECOVER_WIFI = 203;
        public static final int SAP_SKIP_CONFIG_WIFI = 204;
        public static final int SAP_NEED_GET_WIFI_STATE = 205;

        // 300-399
        public static final int BLE_BLE_ENABLED = 300;
        public static final int BLE_NEED_BLE_ENABLED = 301;
        public static final int BLE_NEED_LOCATION_SERVICE_ENABLED = 302;
        public static final int BLE_NEED_LOCATION_PERMISSION = 303;
        public static final int BLE_DEVICE_SCAN_SUCCESS = 305;
        public static final int BLE_DEVICE_RECEIVE_SWITCHAP_ACK = 306;
        public static final int BLE_DEVICE_LOGIN_OK = 307;


        /**
         * These step codes sit outside the commented ranges and count the bind stages from 0 to 5
         * in declaration order.
         */
        public static final int BIND_STEP_DEVICE_CONNECT = 0;
        public static final int BIND_STEP_GET_SECRET = 1;
        public static final int BIND_STEP_TRANSMIT_NET_MESSAGE = 2;
        public static final int BIND_STEP_CONNECT_NET = 3;
        public static final int BIND_STEP_DEVICE_BINDING = 4;
        public static final int BIND_STEP_SECURITY_CHANNEL = 5;

        // 7000-7999
        public static final int WAIT_DEV_COMMIT = 7201;
        public static final int WAIT_DEV_COMMIT_SUCCESS = 7202;


    }
}
