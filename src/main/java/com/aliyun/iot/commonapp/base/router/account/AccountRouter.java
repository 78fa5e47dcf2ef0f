package com.aliyun.iot.commonapp.base.router.account;

/**
 * 账号模块路由
 */
public interface AccountRouter {
    /** 短信验证 */
    String TO_SECURITY_VALIDATION = "link://account/pages/toSecurityValidation";
    /** 修改新手机号 */
    String UPDATE_NEW_PHONE = "link://account/pages/toUpdateNewPhone";
    /** 注册 */
    String REGIST = "link://account/pages/regist";
    /** 绑定手机号页面 */
    String TO_BIND_PHONE = "link://account/pages/gotoBindPhone";
    /** 登录页面 */
    String LOGIN = "link://account/pages/login";
    /** 设置密码 */
    String SETTING_PASSWORD = "link://account/pages/settingPassword";
    /** 设置密码 */
    String SETTING_PASSWORD2 = "link://account/pages/settingPassword2";
    /** 更新密码 */
    String UPDATE_PASSWORD = "link://account/pages/updatePassword";
    /** 修改手机号 */
    String CHANGE_USER_PHONE = "link://account/pages/toChangeUserPhone";
    /** 注册后设置密码 */
    String TO_SET_PASSWORD_FOLLOW_REGISTER = "link://account/pages/toSetPasswordFollowRegister";
}
