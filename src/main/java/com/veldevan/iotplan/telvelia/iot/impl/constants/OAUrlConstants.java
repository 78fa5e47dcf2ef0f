/*
 * Collects the relative endpoint paths for account, login, verification-code, third-party binding
 * and collect-point requests. Each path has no leading slash and no host, so a request needs a
 * base address put in front of it. The paths fall under two roots, oauth/ and api/, and several
 * operations appear more than once, with oauth/overseas and oauth/authentication paths beside the
 * oauth/enter/v2 and v3 ones, so the constant chosen decides which family a call goes to.
 */
package com.veldevan.iotplan.telvelia.iot.impl.constants;

/**
 * As an interface, every field is implicitly public static final, so each String is a compile-time
 * constant that javac inlines into the classes that use it; after changing a value, those classes
 * must be recompiled too, not just this one.
 */
public interface OAUrlConstants {
    /**
     * 海外发送验证码
     */
    String OVERSEAS_OAUTH_CODE_URL = "oauth/overseas/send_code";
    /**
     * 获取短信验证码
     */
    String THIRD_OAUTH_CODE_URL = "oauth/code/sms";

    /**
     * 短信验证码登录
     */
    String THIRD_SMS_CODE_URL = "oauth/authentication/mobile";

    /**
     * 使用账号（手机号或邮箱）和密码登陆
     */
    String ACCOUNT_LOGIN_PASSWORD_URL = "oauth/authentication/account";

    /**
     * 获取验证码（手机号）
     */
    String OAUTH_MOBILE_URL = "api/oauth/mobile";

    /**
     * 获取验证码（email）
     */
    String OAUTH_CODE_EMAIL_URL = "oauth/code/email";


    /**
     * 邮箱验证码登录
     */
    String OAUTH_AUTHENTICATION_EMAIL_URL = "oauth/authentication/email";

    /**
     * 账号信息详情
     */
    String ACCOUNT_USER_INFO_URL = "api/app/account/info";


    /**
     * 获取第三方授权信息
     */
    String THIRD_OAUTH_URL = "api/app/oauth/accredit";

    /**
     * 第三方帐号绑定
     */
    String THIRD_OAUTH_BIND_URL = "api/app/oauth/bind";

    /**
     * 第三方账号解绑
     */
    String THIRD_OAUTH_0UT_URL = "api/app/account/unbind";

    /**
     * 检查账号并绑定
     */
    String ACCOUNT_BIND_URL = "api/app/account/check_and_bind";

    /**
     * 更新头像
     */
    String ACCOUNT_AVATAR_URL = "api/app/account/avatar";

    /**
     * 修改用户昵称
     */
    String ACCOUNT_NICKNAME_URL = "api/app/account/nickname";

    /*Host获取tick*/
    String ACCOUNT_OAUTH_BROWSER_TICK_URL = "oauth/login/tick";

    /**
     * 修改用户密码设置
     */
    String ACCOUNT_SET_PASSWORD_URL = "api/app/account/update/password";

    /**
     * 获取登出账号的票据
     */
    String LOGOUT_CODE_URL = "api/app/logout/code";

    /**
     * 更换绑定的邮箱或手机号之前，需要验证原邮箱或原手机号
     */
    String VERIFY_OLD_MOBILE_TEL = "api/oauth/overseas/verify/old_mobile_mail";


    /**
     * 绑定邮箱或手机号
     */
    String BIND_EMAIL_TEL = "api/oauth/overseas/bind/email_tel";

    /**
     * 账号注销
     */
    String LOGOUT_ACCOUNT_URL = "api/app/logout/account";


    /**
     * 账号注销（无需验证码的版本）
     */
    String LOGOUT_ACCOUNT_URL_NEW = "api/app/logout/account/no-code";

    /**
     * 获取目标用户信息
     */
    String ACCOUNT_TARGET_USER_INFO_URL = "api/app/account/target_user";

    /**
     * 查询地区列表
     */
    String QUERY_AREA_LIST = "oauth/overseas/query_area_list";


    /**
     * 获取上传地址和路径
     */
    String GET_UPLOAD_URL = "api/app_device/collect/get_upload_url_and_path";

    /**
     * 添加收藏点
     */
    String ADD_COLLECT = "api/app_device/collect/add_collect";

    /**
     * 查询收藏点列表
     */
    String QUERY_PAGE_LIST = "api/app_device/collect/query_page_list";

    /**
     * 删除一个收藏点
     */
    String DEL_COLLECT_ONE = "api/app_device/collect/del_collect_one";
    /**
     * 绑定邮箱 v2
     */
    String BIND_EMAIL_V2 = "oauth/enter/v2/bind/email";
    /**
     * 设置密码
     */
    String ACCOUNT_SET_PWD_V2 = "oauth/enter/v2/set/pwd";
    /**
     * 校验原手机号
     */
    String VERIFY_OLD_MOBILE_V2 = "oauth/enter/v2/check/mobile";
    /**
     * 校验是否进入下一步
     */
    String VERIFY_MOBILE_V2 = "oauth/enter/v2/is/go/next/mobile/page";
    /**
     * 忘记密码，通过手机号重置密码
     */
    String ACCOUNT_UPDATE_PWD_BY_MOBILE = "oauth/enter/v2/forget/mobile/pwd";
    /**
     * 忘记密码，通过邮箱重置密码
     */
    String ACCOUNT_UPDATE_PWD_BY_EMAIL = "oauth/enter/v2/forget/email/pwd";
    /**
     * 发送手机验证码 v2
     */
    String THIRD_OAUTH_CODE_URL_V2 = "oauth/enter/v2/send/mobile";
    /**
     * 绑定手机号 v2
     */
    String BIND_MOBILE_V2 = "oauth/enter/v2/bind/mobile";
    /**
     * 校验原邮箱
     */
    String VERIFY_OLD_EMAIL_V2 = "oauth/enter/v2/check/email";
    /**
     * 校验是否进入下一步
     */
    String VERIFY_EMAIL_V2 = "oauth/enter/v2/is/go/next/email/page";
    /**
     * 获取验证码（email）v2
     */
    String OAUTH_CODE_EMAIL_URL_V2 = "oauth/enter/v2/send/email";
    /**
     * 当前账号是否要验证
     */
    String ACCOUNT_OAUTH_LOGIN_JUDGE = "oauth/enter/v2/login/judge";
    /**
     * 密码登录 v3
     */
    String ACCOUNT_PWD_LOGIN_V2 = "oauth/enter/v3/login/pwd";
    /**
     * 验证码登录-手機号
     */
    String ACCOUNT_CODE_LOGIN_MOBILE = "oauth/enter/v3/login/mobile";
    /**
     * 验证码登录-郵箱
     */
    String ACCOUNT_CODE_LOGIN_EMAIL = "oauth/enter/v3/login/email";
    /**
     * 注冊-手機号
     */
    String ACCOUNT_MOBILE_REGISTER = "oauth/enter/v3/register/mobile";
    /**
     * 注冊-郵箱
     */
    String ACCOUNT_EMAIL_REGISTER = "oauth/enter/v3/register/email";
    /**
     * 检查账号并绑定 v2
     */
    String ACCOUNT_BIND_V2_URL = "api/app/account/check_and_bind_v2";

    /**
     * A single code-login path under oauth/overseas, whereas the oauth/enter/v3 code login is
     * split into ACCOUNT_CODE_LOGIN_MOBILE and ACCOUNT_CODE_LOGIN_EMAIL; callers pick a family by
     * the constant they use.
     */
    String ACCOUNT_CODE_LOGIN = "oauth/overseas/login_by_code";
    /**
     * Password login under oauth/overseas; ACCOUNT_LOGIN_PASSWORD_URL and ACCOUNT_PWD_LOGIN_V2
     * name the oauth/authentication and oauth/enter/v3 password logins, so three constants here
     * lead to different password-login paths.
     */
    String ACCOUNT_PWD_LOGIN = "oauth/overseas/login_by_pwd";
}
