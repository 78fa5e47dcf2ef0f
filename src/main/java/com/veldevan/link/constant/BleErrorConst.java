/*
 * Numeric error codes, as ints and bytes, and prebuilt ILBleAuthException instances that each pair
 * a fixed message with one of these codes, so callers can report a known failure without building
 * a new exception.
 */
package com.veldevan.link.constant;

import com.veldevan.link.telvelia.exception.ILBleAuthException;

public interface BleErrorConst {

    int ERROR_AUTH_CRYPTO_CREATE = -203;
    int ERROR_AUTH_CRYPTO_NULL = -204;


    int ERROR_DEVICE_ALREADY_BIND = -8;

    byte DEV_ERROR_ALERT_BIND  = 0x000D;

    byte DEV_ERROR_NOT_FOUND_DEV_INFO = 0x0E;

    byte DEV_ERROR_POWER_OPEN = 0x11;
    /**
     * 业务层数据为空，可能是ACK错误
     */
    int ERROR_DATA_NULL = 200;
    /**
     * 业务层ACK失败
     */
    String INFO_DEVICE_ACK_FAIL = "device ack fail";


    int ERROR_BLE_CONNECT_FAIL = -100;
    int ERROR_BLE_DISCONNECT_FAIL = -101;
    int ERROR_BLE_NOT_LOGIN = -102;
    int ERROR_BLE_INIT_FAIL = -103;
    /**
     * ERROR_INIT_EXCEPTION and ERROR_BLE_INIT_FAIL share -103, so a code alone cannot tell
     * EXC_NOT_INIT from EXC_ERROR_INIT.
     */
    int ERROR_INIT_EXCEPTION = -103;
    int ERROR_BLE_SCAN_DEVICE_FAIL = -104;
    int ERROR_BLE_CHECK_BLE_ENABLE_FAIL = -105;
    int ERROR_CONNECT_TIMEOUT = -106;


    /**
     * Each exception is built once when the interface is initialised and then shared, so every use
     * hands out the same object.
     */
    ILBleAuthException EXC_DEVICE_ERROR_ALERT_BIND = new ILBleAuthException("device not found", DEV_ERROR_ALERT_BIND);
    int DEV_WAIT_COMMIT_TIMEOUT = 0x02;
    ILBleAuthException EXC_WAIT_DEV_COMMIT_TIMEOUT = new ILBleAuthException("wait device commit time out", DEV_WAIT_COMMIT_TIMEOUT);
    ILBleAuthException EXC_CODE_SCAN_DEVICE_NOT_FOUND = new ILBleAuthException("scan - >device not found", ERROR_BLE_SCAN_DEVICE_FAIL);
    ILBleAuthException EXC_CONNECT_FAIL = new ILBleAuthException("connect fail",ERROR_BLE_CONNECT_FAIL);

    ILBleAuthException EXC_DISCONNECT = new ILBleAuthException("disconnect",ERROR_BLE_DISCONNECT_FAIL);
    ILBleAuthException EXC_BLE_CHECK_BLE_ENABLE_FAIL = new ILBleAuthException(" onScanStarted fail please check ble enable",ERROR_BLE_CHECK_BLE_ENABLE_FAIL);
    ILBleAuthException EXC_NOT_INIT = new ILBleAuthException("not call init()#",ERROR_INIT_EXCEPTION);

    /**
     * ERROR_BLE_INFO_PK_DN_NULL is declared further down; the qualified name permits the forward
     * reference, and because it is a compile-time constant this exception gets -201, not zero.
     */
    ILBleAuthException EXC_PK_DN_NULL = new ILBleAuthException("iotid ||dn||pk nul ",BleErrorConst.ERROR_BLE_INFO_PK_DN_NULL);

    /**
     * Both ACK exceptions carry code 305, so only their messages tell them apart.
     */
    ILBleAuthException EXC_ACK_LOGIN = new ILBleAuthException("exc_ack_login ",BleErrorConst.ERROR_START_LOGIN);
    ILBleAuthException EXC_ACK_DATA_NULL = new ILBleAuthException("exc_ack_data_null ",BleErrorConst.ERROR_START_LOGIN);

    ILBleAuthException EXC_AUTH_CRYPTO_CREATE = new ILBleAuthException("exc_ack_crypto_create",ERROR_AUTH_CRYPTO_CREATE);

    /**
     * 业务层的 login 握手包错误
     */
    int ERROR_START_LOGIN = 305;
    /**
     * 缺少imei sn dn 等字段
     */
    int ERROR_BLE_INFO_PK_DN_NULL = -201;


    ILBleAuthException EXC_ERROR_BLE_NOT_LOGIN = new ILBleAuthException("not login",ERROR_BLE_NOT_LOGIN);
    ILBleAuthException EXC_ERROR_INIT = new ILBleAuthException("ble init exception",ERROR_BLE_INIT_FAIL);

    ILBleAuthException EXC_ERROR_CONNECT_TIMEOUT = new ILBleAuthException("ble connect timeout",ERROR_CONNECT_TIMEOUT);

    /**
     * The code -36 is written inline and has no named constant here.
     */
    ILBleAuthException EXC_ERROR_INVALID_PARAM = new ILBleAuthException("ble result invalid param ",-36);
}
