/*
 * Integer result and error codes shared across the SDK, grouped as three plain outcome codes and a
 * nested Error table of mostly negative codes.
 */
package com.veldevan.common.constant;

public interface ILCode {


    /**
     * Plain outcome codes, a separate set from Error: RESULT_OK and Error.CODE_SUCCESS are both 0
     * but belong to different sets.
     */
    int RESULT_OK = 0;
    int RESULT_FAIL = 1;
    int RESULT_TIMEOUT = 2;

    /**
     * All codes here are negative except CODE_SUCCESS, and they are not contiguous (-1 to -16, -30
     * to -36, -101, -799, -10000 and others), so compare against the named constant rather than a
     * range.
     */
    interface Error {
        int CODE_SUCCESS = 0;
        int CODE_FAILURE = -101;
        int CODE_GET_SUCCESS_RESULT_ERROR = -102;
        int CODE_DATA_NULL = -799;//数据为空
        int PERMISSION_DENIED = -1;
        int DEVICE_OFF_LINE = -2;//设备关机或者离线
        int REQUEST_TIME_OUT = -3;//接口请求超时
        int INTERNAL_SERVER_ERROR = -4;
        int INTERNAL_DEVICE_ERROR = -5;
        int INVALID_REQUEST = -6;
        int MSG_TOO_LONG = -7;//请求JSON长度超过限制
        int MSG_FORMAT_ERROR = -8;
        int UNKNOWN_ERROR = -9;//未知错误
        int NO_METHOD = -10;//找不到对应模块的ID
        int REPEATED_REQUEST = -11;//重复请求
        int FEQUENT_REQUEST = -12;//频繁请求
        int MAXIMAL_SHARE_REQUEST = -13;//达到最大分享次数
        int SUBDEVICE_NOT_FOUND = -14;//子设备不存在
        int SUBDEVICE_NO_METHOD = -15;//子设备找不到对应硬件ID
        int SUBDEVICE_ERROR = -16;

        int DECRYPT_FAIL = -30;//解密失败

        int UNLOGIN = -32;
        int RESPONSE_JSON_FAIL = -31;

        int JSON_PARSER_EXCEPTION = -10000;
        int INVALID = -9999;

        int ALARM = -5001;


        int NETWORK_ERROR = -33;//网络连接失败

        int ENCRYPT_FAIL = -34;//加密失败
        int PARAM_JSON_ERROR = -35;//参数错误
        int PARAM_INVALID = -36;//部分参数缺失

    }
}
