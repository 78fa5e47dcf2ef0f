/*
 * Collects the relative endpoint paths for account, authentication, binding and collection
 * requests as string constants. The paths fall into two groups, those that start with oauth/ and
 * those that start with api/. Version segments such as v2 and v3 in a path mark the newer
 * endpoints, apart from the set listed under the old-version marker. No value carries a host or a
 * leading slash, so each one must be appended to a base address.
 */
package com.veldevan.iot.constant;

/**
 * Fields declared in an interface are implicitly public, static and final, and these string
 * literals are compile-time constants that get copied into each class reading them, so editing a
 * path requires recompiling those callers. Joining works only when the base ends in a slash: a
 * base of B/ plus oauth/overseas/send_code gives B/oauth/overseas/send_code, while a base of B
 * gives Boauth/overseas/send_code. Several comments repeat the same label, such as the three
 * code-login entries, so the path itself, not its comment, tells which endpoint is meant.
 */
public interface ILOAUrl {

    // 发送验证码
    String OVERSEAS_OAUTH_CODE_URL = "oauth/overseas/send_code";
    // 绑定手机号和邮箱
    String BIND_EMAIL_TEL = "api/oauth/overseas/bind/email_tel";
    // 查询地区列表
    String QUERY_AREA_LIST = "oauth/overseas/query_area_list";
    // 密码登录接口
    String ACCOUNT_PWD_LOGIN = "oauth/overseas/login_by_pwd";
    // 验证码登录
    String ACCOUNT_CODE_LOGIN = "oauth/overseas/login_by_code";
    // 验证码登录
    String ACCOUNT_CODE_LOGIN_MOBILE = "oauth/enter/v3/login/mobile";
    // 验证码登录
    String ACCOUNT_CODE_LOGIN_EMAIL = "oauth/enter/v3/login/email";
    // v2版本绑定统一校验接口
    String ACCOUNT_BIND_V2_URL = "api/app/account/check_and_bind_v2";
    // 邮箱注册
    String ACCOUNT_EMAIL_REGISTER = "oauth/enter/v3/register/email";
    // 手机号注册
    String ACCOUNT_MOBILE_REGISTER = "oauth/enter/v3/register/mobile";
    // 密码登录V2
    String ACCOUNT_PWD_LOGIN_V2 = "oauth/enter/v3/login/pwd";
    // 绑定邮箱
    String BIND_EMAIL_V2 = "oauth/enter/v2/bind/email";
    // 绑定手机号
    String BIND_MOBILE_V2 = "oauth/enter/v2/bind/mobile";
    // 忘记密码后 验证邮箱格式是否正确并在生成验证码前多一步校验,再次统一验证邮箱接口
    String VERIFY_OLD_EMAIL_V2 = "oauth/enter/v2/check/email";
    // (忘记密码-手机)验证手机号接口
    String VERIFY_OLD_MOBILE_V2 = "oauth/enter/v2/check/mobile";
    // 统一验证邮箱接口
    String VERIFY_EMAIL_V2 = "oauth/enter/v2/is/go/next/email/page";
    // 统一验证手机号接口
    String VERIFY_MOBILE_V2 = "oauth/enter/v2/is/go/next/mobile/page";
    // 获取验证码V2
    String OAUTH_MOBILE_URL = "api/oauth/mobile";
    // 发送邮箱验证码V2
    String OAUTH_CODE_EMAIL_URL_V2 = "oauth/enter/v2/send/email";
    // 发送手机验证码V2
    String THIRD_OAUTH_CODE_URL_V2 = "oauth/enter/v2/send/mobile";
    // 忘记密码设置密码v2
    String ACCOUNT_SET_PWD_V2 = "oauth/enter/v2/set/pwd";
    // 忘记邮箱修改密码
    String ACCOUNT_UPDATE_PWD_BY_EMAIL = "oauth/enter/v2/forget/email/pwd";
    // 忘记手机号修改密码
    String ACCOUNT_UPDATE_PWD_BY_MOBILE = "oauth/enter/v2/forget/mobile/pwd";
    // 登录授权判断
    String ACCOUNT_OAUTH_LOGIN_JUDGE = "oauth/enter/v2/login/judge";

    // =================== 旧版本 ===================
    // 获取验证码
    String THIRD_OAUTH_CODE_URL = "oauth/code/sms";
    // 邮箱获取验证码
    String OAUTH_CODE_EMAIL_URL = "oauth/code/email";
    // 短信验证码登录
    String THIRD_SMS_CODE_URL = "oauth/authentication/mobile";
    // 邮箱验证码登录
    String OAUTH_AUTHENTICATION_EMAIL_URL = "oauth/authentication/email";
    // 密码登录
    String ACCOUNT_LOGIN_PASSWORD_URL = "oauth/authentication/account";
    // 授权接口
    String THIRD_OAUTH_URL = "api/app/oauth/accredit";
    // 绑定账号接口
    String THIRD_OAUTH_BIND_URL = "api/app/oauth/bind";
    // 取消绑定接口
    String THIRD_OAUTH_0UT_URL = "api/app/account/unbind";
    // 统一校验绑定接口
    String ACCOUNT_BIND_URL = "api/app/account/check_and_bind";
    // 获取用户头像名称
    String ACCOUNT_USER_INFO_URL = "api/app/account/info";
    // 修改昵称
    String ACCOUNT_NICKNAME_URL = "api/app/account/nickname";
    // 修改头像
    String ACCOUNT_AVATAR_URL = "api/app/account/avatar";
    // 设置密码
    String ACCOUNT_SET_PASSWORD_URL = "api/app/account/update/password";
    // 获取临时账户信息
    String ACCOUNT_TARGET_USER_INFO_URL = "api/app/account/target_user";
    // 登出接口
    String LOGOUT_CODE_URL = "api/app/logout/code";
    // 注销帐号
    String LOGOUT_ACCOUNT_URL = "api/app/logout/account";
    // 获取临时oauth_browser_tick
    String ACCOUNT_OAUTH_BROWSER_TICK_URL = "oauth/login/tick";

    // 收藏相关接口
    // 查询收藏列表
    String QUERY_PAGE_LIST = "api/app_device/collect/query_page_list";
    // 添加收藏
    String ADD_COLLECT = "api/app_device/collect/add_collect";
    // 删除单个收藏点
    String DEL_COLLECT_ONE = "api/app_device/collect/del_collect_one";
    // 获取oss上传url及合法性签名
    String GET_UPLOAD_URL = "api/app_device/collect/get_upload_url_and_path";


}
