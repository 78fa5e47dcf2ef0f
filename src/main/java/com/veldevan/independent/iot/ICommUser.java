/*
 * Declares the account operations: checking login state, logging in with several credential forms,
 * requesting and checking verification codes, registering, changing phone, password, avatar and
 * nickname, and linking or unlinking third-party accounts. Nearly every operation reports through
 * an ILCallback whose type parameter is the payload; isLogin, getUser and saveUser return or act
 * directly. Numbered variants such as loginUser2 or checkOldPhoneCode3 take extra inputs like a
 * country code, a temporary token or sc rather than replacing the earlier forms.
 */
package com.veldevan.independent.iot;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;

public interface ICommUser {

    /**
     * Negative status value for an action attempted while no user is logged in, separate from the
     * ICommApi result codes.
     */
    int USER_NOT_LOGIN = -1300;

    boolean isLogin();

    UserInfo getUser();

    void isLoginListener(ILCallback<Context> callback);

    /**
     * The overloads differ in credentials: sc alone, a nation code with password and source type,
     * or a raw country code, account and password.
     */
    void loginUser(UserInfo userInfo, String sc, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    void loginUser(UserInfo userInfo, String nationCode, String password, String sourceType, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    void loginUser2(String countryCode,String account, String password, String sc, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * sendOverSeasValidateCode adds a country code, while this form keys the code only by phone
     * and login type.
     */
    void sendValidateCode(String phone, IUserManager.LoginType type, ILCallback<String> callback);

    void sendOverSeasValidateCode(String countryCode, String phone, ILCallback<String> callback);

    void validateCodeCheck(String phone, String code, IUserManager.LoginType loginType, ILCallback<BaseBean> callback);

    void register(UserInfo userInfo, String code, String nationCode, String password, IUserManager.LoginType type, ILCallback<BaseBean> callback);

    /**
     * The logout step takes a mobile number and code here, then is confirmed with or without an
     * explicit token by logoutValidateCodeCheck.
     */
    void sendLogoutValidateCode(String mobile, String code, ILCallback<String> callback);

    void uploadAvatar(String localImageUrl, ILCallback<String> callback);

    void setNickName(String name, ILCallback<String> callback);

    void logoutValidateCodeCheck(ILCallback<String> callback);

    void logoutValidateCodeCheck(String token, ILCallback<String> callback);

    /**
     * Old-phone and new-phone checks come in three forms each; the second adds a temporary token,
     * and the third adds sc and a login type.
     */
    void checkOldPhoneCode(String account, String code, ILCallback<BaseBean> callback);

    void checkOldPhoneCode2(String account, String code, String tmpToken, ILCallback<BaseBean> callback);

    void checkOldPhoneCode3(String account, String code, String sc, IUserManager.LoginType loginType, ILCallback<Object> callback);

    void checkNewPhoneCode(String account, String code, ILCallback<BaseBean> callback);

    void checkNewPhoneCode2(String countryCode, String account, String code, String tmpToken, ILCallback<BaseBean> callback);

    void checkNewPhoneCode3(String code, String sc, String account, IUserManager.LoginType loginType, ILCallback<BaseBean> callback);

    void checkRegistAuthCode(String phone, String country, String code, IUserManager.LoginType loginType, ILCallback<Object> callback);

    void updateUserPassword(UserInfo userInfo, String password, IUserManager.LoginType type, ILCallback<String> callback);

    void updateUserPassword2(UserInfo userInfo, String code, String password, ILCallback<String> callback);

    /**
     * The callback here is a raw ILCallback, so its payload type is not checked at compile time.
     */
    void updateUserPassword3(UserInfo userInfo, String code, String password, ILCallback callback);


    void bindAccount(UserInfo userInfo, String account, String phone, IUserManager.LoginType loginType, ILCallback<String> callback);

    void getUserInfo(ILCallback<UserInfo> callback);

    void setPassword(UserInfo userInfo, String password, ILCallback<String> callback);

    /**
     * Third-party calls take an SDKType to choose the provider; the WithCountry form adds a
     * country, and bindThirdPartPhone adds a phone and code.
     */
    void thirdOauth(SDKType type, String code, ILCallback<BaseBean> callback);

    void thirdOauthWithCountry(SDKType type, String country, String code, ILCallback<BaseBean> callback);

    void bindThirdPartUser(SDKType type, String unionId, ILCallback<BaseBean> callback);

    void bindThirdPart(ILCallback<Object> callback);

    void bindThirdPartV2(ILCallback<UserInfo> callback);

    void bindThirdPartPhone(SDKType type, String country, String phone, String code, ILCallback<BaseBean> callback);

    void unBindThirdPartUser(SDKType type, ILCallback<BaseBean> callback);

    /**
     * Synchronous and with no callback, unlike the network-style operations around it.
     */
    void saveUser(UserInfo user);

    void registerUser(UserInfo userInfo, String accessToken, ILCallback<String> callback);

    /**
     * getUserInfo has three overloads: callback only, access token only, or code plus access
     * token.
     */
    void getUserInfo(String code, String accessToken, ILCallback<UserInfo> callback);

    void getUserInfo(String accessToken, ILCallback<UserInfo> callback);

}
