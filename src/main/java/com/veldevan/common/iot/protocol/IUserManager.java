/*
 * Declares account operations: reading the current user and login state; sending and checking
 * verification codes for a phone or email; registration; changing the password and nickname;
 * uploading an avatar; logging out; sending and checking account-deletion codes; and third-party
 * sign-in, binding and unbinding. Apart from getUser and isLogin, each method reports its outcome
 * through an ILCallback. Code checks and account binding take a LoginType to choose between phone
 * and email handling.
 */
package com.veldevan.common.iot.protocol;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;

public interface IUserManager {

    int USER_NOT_LOGIN = -1300;

    UserInfo getUser();

    boolean isLogin();

    /**
     * 校验验证码
     *
     * @param loginType {@link LoginType#Phone} ,{@link LoginType#Email}
     */
    void validateCodeCheck(String seq, String code, LoginType loginType, ILCallback<BaseBean> callback);

    /**
     * 获取验证码
     *
     * @param loginType {@link LoginType#Phone} ,{@link LoginType#Email}
     */
    void sendValidateCode(String phoneNumberOrEmail, LoginType loginType, ILCallback<String> callback);


    /**
     * 更新用户密码
     */
    void updateUserPassword(UserInfo userInfo, String parma, String password, ILCallback<String> callback);


    void setPassword(UserInfo userInfo, String password, ILCallback<String> callback);

    /**
     * 是否登录状态
     */
    void isLoginListener(ILCallback<Context> iLCallback);

    /**
     * 退出登录
     */
    void logout(ILCallback<String> callback);

    /**
     * 直接查询用户信息 ·
     *
     * @param account     手机号
     * @param countryCode 国家码
     */
    void getUserInfo(String account, String countryCode, ILCallback<UserInfo> callback);

    /**
     * 直接查询用户信息 ·
     */
    void getUserInfo(ILCallback<UserInfo> callback);

    /**
     * 第三方授权验证
     *
     * @param type    第三方类型
     * @param code    第三方授权后调用授权方式获取code
     * @param country 国别
     */
    void thirdOauthWithCountry(SDKType type, String code, String country, ILCallback<BaseBean> callback);

    /**
     * 第三方授权验证
     *
     * @param type 第三方类型
     * @param code 第三方授权后调用授权方式获取code
     */
    void thirdOauth(SDKType type, String code, ILCallback<BaseBean> callback);

    /**
     * 解绑第三方 账号
     */
    void unBindThirdPartUser(SDKType type, ILCallback<BaseBean> callback);

    /**
     * 绑定第三方账号
     */
    void bindThirdPartUser(SDKType type, String token, ILCallback<BaseBean> callback);

    /**
     * 检查新手机号的发送验证码
     */
    void checkNewPhoneCode(String account, String code, String countryCode, LoginType loginType, ILCallback<BaseBean> callback);

    /**
     * 校验旧手机号的验证码
     */
    void checkOldPhoneCode(String oldNumber, String oldCode, String countryCode, LoginType loginType, ILCallback<Object> callback);

    /**
     * 注册账号，校验验证码的API
     */
    void checkRegistAuthCode(String account, String code, String countryCode, LoginType type, ILCallback<Object> callback);

    /**
     * 绑定账号 phone 和 email
     */
    void bindAccount(UserInfo user, String thirdAccountName, String code, LoginType type, ILCallback<String> callback);

    /**
     * 更新用户昵称
     */
    void setNickName(String nickName, ILCallback<String> callback);

    /**
     * 发送境外手机号验证码
     */
    void sendOverSeasValidateCode(String phoneNumber, String countryCode, ILCallback<String> iLCallback);

    /**
     * 注销账号验证码
     */
    void sendLogoutValidateCode(String account, String code, ILCallback<String> callback);

    /**
     * 注销账号验证码校验
     */
    void logoutValidateCodeCheck(String code, ILCallback<String> callback);


    /**
     * UserInfo parcels this enum by its ordinal, so Phone is written as 0, Email as 1 and PassWord
     * as 2. Adding or reordering constants changes how parcels that were already written are read.
     */
    enum LoginType {
        Phone, Email, PassWord
    }

    void uploadAvatar(String fileByte, ILCallback<String> callback);

}
