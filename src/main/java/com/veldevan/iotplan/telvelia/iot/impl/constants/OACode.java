package com.veldevan.iotplan.telvelia.iot.impl.constants;

/**
 * OA 接口错误码
 */
public final class OACode {

    /**
     * 账号为空
     */
    public static final int ACCOUNT_NULL = 10000;
    /**
     * 账号格式有误
     */
    public static final int ERROR_ACCOUNT_FORMAT = 10011;
    /**
     * 密码格式有误
     */
    public static final int ERROR_PASSWORD_FORMAT = 10003;
    /**
     * 密码不能为空
     */
    public static final int ERROR_PASSWORD_NO = 10004;
    /**
     * 邮箱格式错误
     */
    public static final int ERROR_EMAIL_NOT_MATCH = 10005;

    /**
     * 手机号格式错误
     */
    public static final int ERROR_PHONE_FORMAT = 10008;
    /**
     * 过期的验证码或未发送
     */
    public static final int EXPIRED_CODE_OR_NOT_SENT = 20014;

    /**
     * 过期的验证码或邮箱格式错误
     */
    public static final int EXPIRED_CODE_EMAIL_FORMAT = 10009;

    /**
     * 验证码已经发送
     */
    public static final int VERIFICATION_CODE_ALREADY_EXISTS = 10010;
    /**
     * 今日验证码发送已达上限
     */
    public static final int VERIFICATION_CODE_SEND_MAXIMUM_LIMITATION_TODAY = 10012;
    /**
     * 账号错误
     */
    public static final int ACCOUNT_ERROR = 30004;
    /**
     * ID已被绑定
     */
    public static final int ID_ALREADY_BOUND = 20009;
    /**
     * 验证码发送已达上限
     */
    public static final int CODE_MAX_COUNT = 30007;
    /**
     * 邮箱相同
     */
    public static final int SAME_MAILL = 30010;
    /**
     * 手机号相同
     */
    public static final int SAME_PHONE = 30009;
    /**
     * 收藏点数量超出上限
     */
    public static final int COLLECT_POINT_MAX = 30010;

    /**
     * 该点已经存在
     */
    public static final int COLLECT_POINT_REPET = 30012;
    /**
     * 邮箱绑定验证码校验错误
     */
    public static final int MAILL_BIND_CODE_CHECK_ERROR = 30011;
    /**
     * 手机号绑定验证码校验错误
     */
    public static final int PHONE_BIND_CODE_CHECK_ERROR = 30005;
    /**
     * 第三方账号绑定错误
     */
    public static final int THIRD_ACCOUNT_BIND_ERROR = 30003;

    /**
     * 验证码校验错误
     */
    public static final int VERIFICATION_CODE_CHECK_ERROR = 30006;
    /**
     * 验证码已过期或不存在
     */
    public static final int VERIFICATION_CODE_NOT_EXISTS = 20006;
    /**
     * 账号主机未找到
     */
    public static final int ACCOUNT_HOST_NOT_FOUND = 40003;
    /**
     * 该用户不存在
     */
    public static final int USER_NOT_FOUND = 20007;
    /**
     * 第三方账号已解绑或未绑定
     */
    public static final int THIRD_ACCOUNT_UNBIND_OR_NOT_BIND = 20008;
    /**
     * 登录的验证码校验错误
     */
    public static final int VERIFICATION_CODE_ERROR = 20013;
    /**
     * 用户验证码失败
     */
    public static final int USER_CODE_FAILED = 20012;
    /**
     * 用户信息错误
     */
    public static final int USER_INFO_ERROR = 20011;
    /**
     * 密码错误次数过多, 请稍后再试
     */
    public static final int EXPIRED_LOGIN_PWD_ERROR_MANY_ATTEMPTS = 20010;
    /**
     * 密码错误
     */
    public static final int ERROR_PASSWORD = 20002;

    /**
     * IoT ID 未绑定
     */
    public static final int IOT_ID_NOT_BIND = 20004;

    /**
     * 验证码校验错误多次，请稍后重试
     */
    public static final int EXPIRED_LOGIN_CODE_ERROR_MANY_ATTEMPTS_N = 21000;
    /**
     * 账号已存在于德国区
     */
    public static final int ACCOUNT_EXIT_IN_GERMANY = 20016;
    /**
     * IoT ID 未绑定错误
     */
    public static final int IOT_ID_NOT_BIND_ERROR = 20005;

    /**
     * 手机验证码未知错误
     */
    public static final int PHONE_CODE_UNKNOWN_ERROR = 20018;

    /**
     * 号码为空或未启用
     */
    public static final int ERROR_NUMBER_IS_EMPTY_OR_NOT_IN_USE = 20015;
    /**
     * 新旧密码相同
     */
    public static final int SAME_PASSWORD = 20003;

    /**
     * 设备已关机或离线
     */
    public static final int ERROR_POWER_OFF_OR_OFFLINE = 20019;
}
