/*
 * Holds shared integer error codes: two negative codes for session and credential state, and one
 * for an expired timestamp.
 */
package com.veldevan.iot.aep.utils.constants;

public interface OAIMIConstants {
   /**
    * 没有登录
    */
   int ERROR_CODE_NOT_LOGIN = -501;
   /**
    * IOTCredentialManage == null
    */
   int ERROR_CODE_IOTCREDENTIALMANAGE_NULl = -502;
   /**
    * 时间戳过期
    */
   int ERROR_AL_CODE_TIMESTAMP_EXPIRED = 40399;
}
