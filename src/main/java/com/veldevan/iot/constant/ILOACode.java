/*
 * Holds the integer result codes returned for account, login, verification-code, binding and
 * collection requests as static final int constants. Each is a compile-time constant, so the
 * compiler copies its value into every class that reads it, and a changed number takes effect only
 * after those callers are recompiled. Codes are not sorted by value, and the leading digit does
 * not follow the topic: binding-related codes appear in both the 20000 and the 30000 ranges.
 */
package com.veldevan.iot.constant;

public final class ILOACode {

    public static final int ACCOUNT_NULL = 10000;

    public static final int ACCOUNT_ERROR = 30004;

    /**
     * 账号不存在
     */
    public static final int ACCOUNT_HOST_NOT_FOUND = 40003;
    /**
     * 德国已经注册过账号
     */
    public static final int ACCOUNT_EXIT_IN_GERMANY = 20016;
    /**
     * 手机号码格式错误
     */
    public static final int ERROR_PHONE_FORMAT = 10008;

    /**
     * 邮箱格式错误
     */
    public static final int EXPIRED_CODE_EMAIL_FORMAT = 10009;

    /**
     * 密码格式错误
     */
    public static final int ERROR_PASSWORD_FORMAT = 10003;

    /**
     * 密码格式错误(大陆)
     */
    public static final int ERROR_PASSWORD = 20002;

    public static final int ERROR_PASSWORD_NO = 10004;

    public static final int ERROR_ACCOUNT_FORMAT = 10011;
    /**
     * 邮箱没有匹配
     */
    public static final int ERROR_EMAIL_NOT_MATCH = 10005;

    /**
     * 过于频繁，稍后再试
     */
    public static final int EXPIRED_LOGIN_PWD_ERROR_MANY_ATTEMPTS = 20010;


    /**
     * 验证码尚未发送，请重新发送
     */
    public static final int EXPIRED_CODE_OR_NOT_SENT = 20014;


    /**
     * 重试次数过多，请稍后再试
     */


    public static final int EXPIRED_LOGIN_CODE_ERROR_MANY_ATTEMPTS_N = 21000;


    /**
     * 该手机号码以注册，请进行登录
     */
    public static final int ID_ALREADY_BOUND = 20009;

    /**
     * 服务内部出错，稍后再试
     */
    public static final int PHONE_CODE_UNKNOWN_ERROR = 20018;

    public static final int SAME_PASSWORD = 20003;
    /**
     * IOT_ID_NOT_BIND is 20004 and IOT_ID_NOT_BIND_ERROR is 20005, so a check for one code does
     * not match the other.
     */
    public static final int IOT_ID_NOT_BIND = 20004;
    public static final int IOT_ID_NOT_BIND_ERROR = 20005;
    /**
     * VERIFICATION_CODE_ALREADY_EXISTS is 10010, while VERIFICATION_CODE_NOT_EXISTS is 20006;
     * compare against the named constants rather than a numeric range.
     */
    public static final int VERIFICATION_CODE_ALREADY_EXISTS = 10010;
    public static final int VERIFICATION_CODE_NOT_EXISTS = 20006;
    public static final int USER_NOT_FOUND = 20007;

    public static final int THIRD_ACCOUNT_UNBIND_OR_NOT_BIND = 20008;
    public static final int USER_INFO_ERROR = 20011;
    public static final int USER_CODE_FAILED = 20012;
    public static final int VERIFICATION_CODE_ERROR = 20013;
    public static final int PHONE_BIND_CODE_CHECK_ERROR = 30005;//"验证码错误，稍后重试"
    public static final int THIRD_ACCOUNT_BIND_ERROR = 30003;//"绑定账号失败"
    public static final int ERROR_POWER_OFF_OR_OFFLINE = 20019;//"设备已断电或离线"
    public static final int CODE_MAX_COUNT = 30007;//"验证码次数超过上限，今天无法在发送"
    public static final int VERIFICATION_CODE_CHECK_ERROR = 30006;//"新号码验证错误，稍后重试"
    public static final int ERROR_NUMBER_IS_EMPTY_OR_NOT_IN_USE = 20015;

    //同一个手机号不能重复绑定
    public static final int SAME_PHONE = 30009;

    //同一个邮箱不能重复绑定

    public static final int SAME_MAILL = 30010;

    //绑定邮箱验证码错误

    public static final int MAILL_BIND_CODE_CHECK_ERROR = 30011;

    public static final int COLLECT_POINT_REPET = 30012;
    public static final int COLLECT_POINT_MAX = 30010;
}
