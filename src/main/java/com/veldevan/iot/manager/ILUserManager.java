/*
 * Handles the app user's account against a backend: login state and logout, verification codes,
 * registration and binding, setting and resetting passwords, linking and unlinking third-party
 * logins, nickname and avatar changes, and profile lookups. Most network methods follow one
 * pattern. They build an ILNetItem from a JSON string or a GET query map, send it through
 * ILNetKit, parse the async result into a result bean, and hand that bean or an ILException to the
 * caller's ILCallback. The single shared instance keeps one cached UserInfo, which several success
 * handlers change in place. doUserInfo rebuilds that cache from the server profile and saves it as
 * JSON through SPUtil, and getUser restores it from there when needed. Responses that carry a
 * login go through doLoginByPwdResultHandle, which stores their token in the auth kit's token
 * manager. Password calls first fetch a tick, then send a payload encrypted with it.
 */
package com.veldevan.iot.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.auth.model.ILUserInfo;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.ThirdUserInfo;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.iot.constant.ILOACode;
import com.veldevan.iot.model.BindThirdResult;
import com.veldevan.iot.model.CodeCheckResult;
import com.veldevan.iot.model.ILUserResult;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.model.ThirdOauthResult;
import com.veldevan.iot.model.TickResult;
import com.veldevan.iot.model.UnbindResult;
import com.veldevan.iot.model.UpdateAvatarResult;
import com.veldevan.iot.model.UpdatePwdResult;
import com.veldevan.iot.model.UpdateResult;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.TokenUtils;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class ILUserManager implements IUserManager {

    static final String TAG = "ILUserManager";

    /**
     * Request field names shared by the phone and email variants of the code, bind and password
     * calls; phone variants send countryCode next to mobile, email variants send neither.
     */
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String CODE = "code";
    private static final String COUNTRY_CODE = "countryCode";

    /**
     * Cached profile, null until getUser restores it, doUserInfo builds it or a successful unbind
     * creates an empty one; avatar, nickname, bind and unbind handlers patch it in memory, but
     * only doUserInfo writes it back to SPUtil.
     */
    private UserInfo userInfo;

    @Override
    public boolean isLogin() {
        // Both checks must pass: a live platform login session and a refresh token that
        // TokenUtils' token manager does not report as expired; for example, a live session with
        // an expired refresh token returns false.
        return LoginBusiness.isLogin() && !TokenUtils.telveLiaTokenManager.isRefreshTokenExpired();
    }

    @Override
    public void logout(ILCallback<String> callback) {
        // The logout itself is posted to the main-thread handler, so this method returns at once
        // and the callback fires later from inside LoginBusiness' logout callback.
        ThreadPool.MainThreadHandler.getInstance().post(() -> logoutAndClear(callback));
    }

    @Override
    public void isLoginListener(ILCallback<Context> callback) {

    }

    /**
     * 注销并删除本地信息
     */
    private void logoutAndClear(ILCallback callback) {

        // The local token caches are cleared only after the platform confirms logout. On failure,
        // both the device access-token cache and ILTokenManager are left as they were, and the
        // platform's error code and message are wrapped in an ILException.
        LoginBusiness.logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // Clear the acquired AccessToken information.
                DeviceManager.getInstance().clearAccessTokenCache();
                //清除token
                ILTokenManager.getInstance().clear();
                // Success carries an empty string rather than any server data.
                callback.onSuccess("");
            }

            @Override
            public void onLogoutFailed(int errCode, String msg) {
                ILException ilException = new ILException(errCode, msg);
                callback.onFailed(ilException);
            }
        });
    }

    @Override
    public void thirdOauth(SDKType SDKType, String code, ILCallback<BaseBean> callback) {

    }

    @Override
    public void logoutValidateCodeCheck(String code, ILCallback<String> callback) {
        // The verification code is the only body field; whatever account the server associates
        // with the current session is the one that gets logged out.
        JSONObject codeObject = new JSONObject();
        codeObject.put(CODE, code);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/logout/account")
                .params(String.valueOf(codeObject))
                .create();

        // The raw response string is passed through unparsed on success, and network errors are
        // forwarded unchanged.
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });


    }


    @Override
    public void sendLogoutValidateCode(String account, String countryCode, ILCallback<String> callback) {
        // The account always goes into the body. countryCode is added only when it is non-empty,
        // so a null or "" country code sends just {"account": ...}.
        JSONObject sendLogoutValidateBean = new JSONObject();
        sendLogoutValidateBean.put("account", account);
        if (!TextUtils.isEmpty(countryCode)) {
            sendLogoutValidateBean.put(COUNTRY_CODE, countryCode);
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/logout/code")
                .params(String.valueOf(sendLogoutValidateBean))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The response body is discarded; success always reports null, so callers can only
                // learn that the send did not fail.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });
    }


    @Override
    public void thirdOauthWithCountry(SDKType SDKType, String code, String domainAbbreviation,
                                      @NonNull ILCallback<BaseBean> callback) {

        // Body for the third-party authorization: the code from the SDK, a fixed "android" phone
        // system, the SDK type's value() as loginMethod, and the caller's domain abbreviation.
        JSONObject codeObject = new JSONObject();
        codeObject.put(CODE, code);
        codeObject.put("phoneSystem", "android");
        codeObject.put("loginMethod", SDKType.value());
        codeObject.put("domainAbbreviation", domainAbbreviation);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/oauth/accredit")
                .params(String.valueOf(codeObject))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                ILJsonUtils.fromJson(result, Object.class);
                // The result is parsed as ThirdOauthResult and passed to the token handler before
                // the caller is told, so any token it carries is already stored when onSuccess
                // runs.
                ThirdOauthResult thirdOauthResult = ILJsonUtils.fromJson(result, ThirdOauthResult.class);
                doLoginByPwdResultHandle(thirdOauthResult);
                callback.onSuccess(thirdOauthResult);
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });

    }

    @Override
    public void uploadAvatar(String path, ILCallback<String> callback) {
        MediaType mediaType = MediaType.parse("image/*");
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        HttpParams.FileWrapper<File> multipartBody = new HttpParams.FileWrapper<>(file, file.getName(), mediaType, null);
        HttpParams params = new HttpParams();
        params.put("MULTI_MEDIA", multipartBody);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/account/avatar")
                .method(ILHTTPMethod.PUT)
                .httpParams(params)
                .create();
        ILNetKit.getDefault().upload(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                UpdateAvatarResult updateAvatarResult = ILJsonUtils.fromJson(result, UpdateAvatarResult.class);
                // Only isUpdated() true counts as success: the cached icon URL is patched when a
                // profile is already cached (none is created here), and the caller gets the new
                // avatar URL. Otherwise the caller gets error -1.
                if (updateAvatarResult.isUpdated()) {
                    if (userInfo != null) {
                        userInfo.setIconUrl(updateAvatarResult.getAvatarUrl());
                    }
                    callback.onSuccess(updateAvatarResult.getAvatarUrl());
                } else {
                    callback.onFailed(new ILException(-1, "upload  Avatar fail"));
                }
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

        });
    }


    /**
     * 绑定逻辑
     */
    @Override
    public void bindThirdPartUser(SDKType SDKType, String code, ILCallback<BaseBean> callback) {


        // Bind body: the third-party authorization code plus the SDK type's value() as
        // loginMethod.
        JSONObject bindObject = new JSONObject();
        bindObject.put(CODE, code);
        bindObject.put("loginMethod", SDKType.value());


        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/oauth/bind")
                .params(String.valueOf(bindObject))
                .create();
        // 绑定
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                BindThirdResult bindThirdResult = ILJsonUtils.fromJson(result, BindThirdResult.class);
                // A response whose isBind() is false becomes error -102, so everything after this
                // check runs only for a confirmed bind.
                if (!bindThirdResult.isBind()) {
                    callback.onFailed(new ILException(-102, "该账户已绑定"));
                    return;
                }
                // The third-party list is patched only when a profile is already cached: entries
                // whose type name equals this SDK type's value() are removed, then one new entry
                // for this type is appended.
                if (userInfo != null) {
                    for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                        ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                        if (TextUtils.equals(info.getTypeName(), SDKType.value())) {
                            userInfo.getThirdUserInfos().remove(info);
                        }
                    }
                    ThirdUserInfo thirdPartUser = new ThirdUserInfo();
                    thirdPartUser.setNickName(bindThirdResult.getNickName());
                    thirdPartUser.setTypeName(SDKType.value());
                    // isBind() is known to be true here because of the early return above, so this
                    // always stores 1.
                    thirdPartUser.setBind(bindThirdResult.isBind() ? 1 : 0);
                    userInfo.getThirdUserInfos().add(thirdPartUser);
                }

                callback.onSuccess(bindThirdResult);
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });
    }

    @Override
    public void unBindThirdPartUser(SDKType SDKType, ILCallback<BaseBean> callback) {
        // Unbind is a GET with the SDK type's value() sent as the "thirdType" query parameter.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("thirdType", SDKType.value());

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/account/unbind")
                .params(arrayMap)
                .method(ILHTTPMethod.GET).
                        create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                UnbindResult unbindResult = ILJsonUtils.fromJson(result, UnbindResult.class);
                // A response whose isUnbind() is false is reported as error -102.
                if (!unbindResult.isUnbind()) {
                    callback.onFailed(new ILException(-102, "bind fail"));
                    return;
                }
                // Unlike bind, unbind creates an empty profile when none is cached, so after a
                // successful unbind userInfo is never null.
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                for (int i = 0; i < userInfo.getThirdUserInfos().size(); i++) {
                    ThirdUserInfo info = userInfo.getThirdUserInfos().get(i);
                    if (TextUtils.equals(info.getTypeName(), SDKType.value())) {
                        userInfo.getThirdUserInfos().remove(info);
                    }
                }
                callback.onSuccess(unbindResult);
            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });

    }


    @Override
    public void setNickName(final String nickName, ILCallback<String> callback) {

        // The new nickname travels as a GET query parameter. The final parameter is captured so
        // the success handler can copy the same value into the cache.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("nickname", nickName);


        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/account/nickname")
                .params(arrayMap)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                UpdateResult updateResult = ILJsonUtils.fromJson(result, UpdateResult.class);
                // The cached nickname is set only when the server reports the update; otherwise
                // the caller gets error -1.
                if (updateResult.isUpdated()) {
                    if (userInfo != null) {
                        userInfo.setNickName(nickName);
                    }
                    callback.onSuccess(nickName);
                } else {
                    callback.onFailed(new ILException(-1, "update nickname fail"));
                }

            }

            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }
        });

    }


    @Override
    public void bindAccount(final UserInfo info, String pwdOrCode, String countryCode, LoginType loginType, @NonNull ILCallback callback) {

        // loginType picks both the identity fields and the endpoint. Phone sends mobile and
        // countryCode to the mobile register URL; any other type sends email to the email register
        // URL.
        final boolean isPhoneLogin = loginType == LoginType.Phone;

        JSONObject loginObject = new JSONObject();
        if (isPhoneLogin) {
            loginObject.put(MOBILE, info.getMobile());
            loginObject.put(COUNTRY_CODE, countryCode);
        } else {
            loginObject.put(EMAIL, info.getEmail());
        }

        // The unionId and type fields are added only when info carries a unique id; type comes
        // from info's SDK name.
        if (info.getUniqueId() != null) {
            loginObject.put("unionId", info.getUniqueId());
            loginObject.put("type", info.getSdkName());
        }

        // The password or code is always sent under "code", whichever login type is used.
        loginObject.put(CODE, pwdOrCode);

        String url = isPhoneLogin ? "oauth/enter/v3/register/mobile" : "oauth/enter/v3/register/email";
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(String.valueOf(loginObject))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                // The response is parsed as LoginByPwdResult and run through the token handler
                // before the caller is told, so a returned token is stored by the time onSuccess
                // fires.
                LoginByPwdResult loginByPwdResult = ILJsonUtils.fromJson(result, LoginByPwdResult.class);
                Log.d(TAG, "onResult: " + loginByPwdResult);
                doLoginByPwdResultHandle(loginByPwdResult);
                callback.onSuccess(loginByPwdResult);
            }

        });

    }

    /**
     * The three instanceof checks are independent, and each converts its result type with
     * toTokenData(). A null token skips setToken, which leaves the existing token in place. Any
     * other BaseBean, or null, changes nothing.
     */
    private void doLoginByPwdResultHandle(BaseBean loginByPwdResult) {
        if (loginByPwdResult instanceof LoginByPwdResult) {
            ILAuthInfo tokenData = ((LoginByPwdResult) loginByPwdResult).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }

        if (loginByPwdResult instanceof UpdatePwdResult) {
            ILAuthInfo tokenData = ((UpdatePwdResult) loginByPwdResult).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }

        if (loginByPwdResult instanceof ThirdOauthResult) {
            ILAuthInfo tokenData = ((ThirdOauthResult) loginByPwdResult).toTokenData();
            if (tokenData != null) {
                ILAuthKit.getDefault().getTokenManager().setToken(tokenData);
            }
        }
    }

    @Override
    public void checkRegistAuthCode(String pwdOrCode, String mobileOrEmail, String countryCode, LoginType loginType,
                                    @NonNull ILCallback<Object> callback) {
        // Same phone/email body as bindAccount but without unionId: phone adds mobile and
        // countryCode, other types add email, and the code always goes under "code".
        JSONObject loginObject = new JSONObject();
        final boolean isPhoneLogin = loginType == LoginType.Phone;
        if (isPhoneLogin) {
            loginObject.put(MOBILE, mobileOrEmail);
            loginObject.put(COUNTRY_CODE, countryCode);
        } else {
            loginObject.put(EMAIL, mobileOrEmail);
        }
        loginObject.put(CODE, pwdOrCode);

        String url = isPhoneLogin ? "oauth/enter/v2/is/go/next/mobile/page" : "oauth/enter/v2/is/go/next/email/page";
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(String.valueOf(loginObject))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                // The response is parsed into a generic Object and wrapped in an anonymous
                // BaseBean whose transformBeanInfo does nothing, so callers must read the data
                // from objInfo.
                Object loginByPwdResult = ILJsonUtils.fromJson(result, Object.class);
                BaseBean baseBean = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                baseBean.objInfo = loginByPwdResult;
                callback.onSuccess(baseBean);
            }

        });
    }

    @Override
    public void checkNewPhoneCode(String pwdOrCode, String mobileOrEmail, String countryCode, LoginType loginType,
                                  @NonNull ILCallback<BaseBean> callback) {
        // The body has the same shape as checkRegistAuthCode; only the endpoint differs, choosing
        // the bind URL for mobile or email.
        JSONObject loginObject = new JSONObject();
        final boolean isPhoneLogin = loginType == LoginType.Phone;
        if (isPhoneLogin) {
            loginObject.put(MOBILE, mobileOrEmail);
            loginObject.put(COUNTRY_CODE, countryCode);
        } else {
            loginObject.put(EMAIL, mobileOrEmail);
        }
        loginObject.put(CODE, pwdOrCode);

        String url = isPhoneLogin ? "oauth/enter/v2/bind/mobile" : "oauth/enter/v2/bind/email";
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(String.valueOf(loginObject))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {

                // As in checkRegistAuthCode, the untyped JSON result is carried in objInfo of an
                // empty anonymous BaseBean.
                Object loginByPwdResult = ILJsonUtils.fromJson(result, Object.class);
                BaseBean baseBean = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                baseBean.objInfo = loginByPwdResult;
                callback.onSuccess(baseBean);

            }

        });
    }

    @Override
    public void checkOldPhoneCode(String pwdOrCode, String mobileOrEmail, String countryCode, LoginType loginType,
                                  ILCallback<Object> callback) {
        // The body has the same shape as checkRegistAuthCode; only the endpoint differs, choosing
        // the check URL for mobile or email.
        JSONObject loginObject = new JSONObject();
        final boolean isPhoneLogin = loginType == LoginType.Phone;
        if (isPhoneLogin) {
            loginObject.put(MOBILE, mobileOrEmail);
            loginObject.put(COUNTRY_CODE, countryCode);
        } else {
            loginObject.put(EMAIL, mobileOrEmail);
        }
        loginObject.put(CODE, pwdOrCode);

        String url = isPhoneLogin ? "oauth/enter/v2/check/mobile" : "oauth/enter/v2/check/email";
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(String.valueOf(loginObject))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {

                // The untyped JSON result is delivered in objInfo of an empty anonymous BaseBean,
                // as in the other code checks.
                Object loginByPwdResult = ILJsonUtils.fromJson(result, Object.class);
                BaseBean baseBean = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                baseBean.objInfo = loginByPwdResult;
                callback.onSuccess(baseBean);
            }

        });
    }

    @Override
    @Deprecated
    public void sendValidateCode(String mobileOrEmail, final LoginType loginType, @NonNull ILCallback callback) {
        // A GET query with a single field: a Phone type sends mobile to the SMS code URL, any
        // other type sends email to the email code URL. No country code is sent.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();

        String url;
        if (loginType == LoginType.Phone) {
            arrayMap.put(MOBILE, mobileOrEmail);
            url = "oauth/code/sms";
        } else {
            arrayMap.put(EMAIL, mobileOrEmail);
            url = "oauth/code/email";
        }

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(arrayMap)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                // The result is parsed into a generic Object and forwarded as is. The log line
                // shows the parsed value.
                Object sendValidateCodeResult = ILJsonUtils.fromJson(result, Object.class);
                Log.d(TAG, "onResult: " + sendValidateCodeResult);
                callback.onSuccess(sendValidateCodeResult);

            }

        });
    }

    @Override
    @Deprecated
    public void sendOverSeasValidateCode(String mobileOrEmail, String countryCode, @NonNull ILCallback callback) {
        // Unlike sendValidateCode, the phone-or-email value and the country code go to one
        // endpoint under fixed names, whatever kind of account it is.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("mobileOrEmail", mobileOrEmail);
        arrayMap.put(COUNTRY_CODE, countryCode);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("oauth/overseas/send_code")
                .params(arrayMap)
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                Object sendValidateCodeResult = ILJsonUtils.fromJson(result, Object.class);
                Log.d(TAG, "onResult: " + sendValidateCodeResult);
                callback.onSuccess(sendValidateCodeResult);
            }

        });
    }

    @Override
    public void validateCodeCheck(String code, String account, LoginType loginType, final ILCallback<BaseBean> callback) {
        // Both the field names and the URL depend on the type. For example, Phone with code
        // "123456" sends {"mobile": account, "smsCode": "123456"}, while email sends "email" and
        // "emailCode". No country code is included.
        final boolean isPhoneLogin = loginType == LoginType.Phone;

        JSONObject bean = new JSONObject();
        bean.put(isPhoneLogin ? MOBILE : EMAIL, account);
        bean.put(isPhoneLogin ? "smsCode" : "emailCode", code);

        String url = isPhoneLogin ? "oauth/authentication/mobile" : "oauth/authentication/email";
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .params(String.valueOf(bean))
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                // The CodeCheckResult is forwarded without being inspected, so callers decide
                // whether the check passed.
                CodeCheckResult codeCheckResult = ILJsonUtils.fromJson(result, CodeCheckResult.class);
                callback.onSuccess(codeCheckResult);

            }

        });

    }

    @Override
    public void setPassword(UserInfo info, String password, @NonNull ILCallback callback) {

        // The password JSON is built before the tick request and only serialized inside the tick
        // callback. The set request is sent only if the tick request succeeds, and failures in
        // either step go to the same callback.
        final JSONObject setPassBean = new JSONObject();
        setPassBean.put("password", password);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {
                TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);
                // 组装数据
                JSONObject setPwdObject = new JSONObject();
                // "s" carries the tick itself. "d" holds the result of ILRSAUtils.str2RSA called
                // with that tick and the password JSON text, so the two fields are tied to the
                // same tick.
                setPwdObject.put("s", tickResult.getTick());
                setPwdObject.put("d", ILRSAUtils.str2RSA(tickResult.getTick(), setPassBean.toString()));

                ILNetItem netItem = new ILNetItem.Builder()
                        .apiUrl("oauth/enter/v2/set/pwd")
                        .params(String.valueOf(setPwdObject))
                        .create();

                ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException throwable) {
                        callback.onFailed(throwable);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The set-password response is forwarded as an untyped Object. Unlike
                        // updateUserPassword, no token is stored here.
                        Object setPassResult = ILJsonUtils.fromJson(result, Object.class);
                        Log.d(TAG, "onResult: " + setPassResult);
                        callback.onSuccess(setPassResult);
                    }

                });
            }

        });
    }

    @Override
    public void updateUserPassword(UserInfo info, String validateCode, String pwd, @NonNull ILCallback callback) {

        // Two-step flow, as in setPassword: this object is built first and serialized only after
        // the tick arrives, so the encrypted "d" field always reflects it.
        JSONObject updateBean = new JSONObject();
        updateBean.put("password", validateCode);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("oauth/login/tick")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException throwable) {
                // A failed tick request is reported to EventLogHelper under "getTick" with the
                // error code and message before the caller hears of it, and no reset request is
                // sent.
                EventLogHelper.monitor("getTick", EventOption.getErrorOption(String.valueOf(throwable.getCode()), throwable.getMessage()));
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {

                TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);

                // 组装数据
                JSONObject updateData = new JSONObject();

                // info.getType() chooses both the identity fields and the reset URL below, so the
                // body and the endpoint always match the same type.
                if (info.getType() == LoginType.Phone) {
                    updateData.put(MOBILE, info.getMobile());
                    updateData.put(COUNTRY_CODE, pwd);
                } else {
                    updateData.put(EMAIL, info.getEmail());
                }

                // The verification code comes from info, not from the method arguments, so callers
                // must set it on info before calling.
                updateData.put(CODE, info.getValidateCode());
                updateData.put("s", tickResult.getTick());
                // The encrypted payload reuses the JSON object built before the tick request, so
                // what goes into "d" is exactly what was built before the first call.
                updateData.put("d", ILRSAUtils.str2RSA(tickResult.getTick(), updateBean.toString()));

                String realUrl = info.getType() == LoginType.Phone ? "oauth/enter/v2/forget/mobile/pwd" : "oauth/enter/v2/forget/email/pwd";
                ILNetItem netItem = new ILNetItem.Builder()
                        .apiUrl(realUrl)
                        .params(String.valueOf(updateData))
                        .create();
                ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException throwable) {
                        EventOption eventOption = EventOption.getErrorOption(String.valueOf(throwable.getCode()), throwable.getMessage());
                        // The event's model field identifies the account: the mobile number, or
                        // the email when the mobile is empty.
                        eventOption.setModel(TextUtils.isEmpty(info.getMobile()) ? info.getEmail() : info.getMobile());
                        EventLogHelper.monitor("IMIResetPwdByPhoneError", eventOption);
                        callback.onFailed(throwable);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A successful reset may return a token; it is stored before the caller's
                        // onSuccess, the same way as after a login.
                        UpdatePwdResult updatePwdResult = ILJsonUtils.fromJson(result, UpdatePwdResult.class);

                        doLoginByPwdResultHandle(updatePwdResult);
                        Log.d(TAG, "onResult: " + updatePwdResult);

                        callback.onSuccess(updatePwdResult);
                    }

                });
            }

        });
    }

    @Override
    public synchronized UserInfo getUser() {
        if (userInfo == null) {
            String sp_user_info_key = SPUtil.getString(BaseApp.getContext(), "sp_user_info_key", "");
            if (TextUtils.isEmpty(sp_user_info_key)) {
                return null;
            }
            userInfo = ILJsonUtils.fromJson(sp_user_info_key, UserInfo.class);
        }
        Log.d(TAG, "getUser userInfo :" + userInfo.toString());
        return userInfo;
    }

    @Override
    public void getUserInfo(ILCallback<UserInfo> callback) {
        // Fetches the signed-in user's profile with a GET request. doUserInfo then updates the
        // cache and the saved copy, and the caller receives that same cached object.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app/account/info")
                .method(ILHTTPMethod.GET)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException throwable) {
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {

                ILUserInfo userInfoResult = ILJsonUtils.fromJson(result, ILUserInfo.class);
                Ilog.i(TAG, " getUserInfo onResult UserInfoResult -->: " + userInfoResult.toString());

                UserInfo info = doUserInfo(userInfoResult);
                callback.onSuccess(info);
            }

        });
    }

    @Override
    public void getUserInfo(String email, String countryCode, ILCallback<UserInfo> callback) {
        // Looks up another user by the "unique" value and country code. The result is built as a
        // fresh UserInfo and never touches the cached profile.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("unique", email);
        arrayMap.put(COUNTRY_CODE, countryCode);
        String realUrl = "api/app/account/target_user";

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(realUrl)
                .params(arrayMap)
                .method(ILHTTPMethod.GET).
                        create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException throwable) {
                // The server's USER_NOT_FOUND code is changed in place to -8 before forwarding;
                // all other error codes pass through unchanged.
                if (throwable.getCode() == ILOACode.USER_NOT_FOUND) {
                    throwable.setErrCode(-8);
                }
                callback.onFailed(throwable);
            }

            @Override
            public void onSuccess(String result) {

                ILUserResult userResult = ILJsonUtils.fromJson(result, ILUserResult.class);

                // Only the id, avatar and nickname are filled in. The id comes from
                // getAliIotUid(), and every other field keeps the UserInfo defaults.
                UserInfo info = new UserInfo();
                info.setUserID(userResult.getAliIotUid());
                info.setIconUrl(userResult.getAvatar());
                info.setNickName(userResult.getNickName());

                callback.onSuccess(info);

            }

        });
    }


    /**
     * Reuses the cached instance, or creates one, and overwrites its scalar fields from the server
     * profile. The third-party list is replaced with a new list of exactly four entries in the
     * order TYPE_TB, TYPE_WECHAT, TYPE_AL, TYPE_MI, so entries added earlier by bind are dropped.
     */
    public synchronized UserInfo doUserInfo(ILUserInfo userInfoResult) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setIconUrl(userInfoResult.getAvatarUrl());
        userInfo.setNickName(userInfoResult.getNickName());
        userInfo.setMobile(userInfoResult.getTel());
        userInfo.setEmail(userInfoResult.getMail());
        userInfo.setUserID(userInfoResult.getUid());
        userInfo.setPassword(userInfoResult.isPassword());
        userInfo.setWhitelist(userInfoResult.isWhitelist());
        userInfo.setCountryCode(userInfoResult.getCountryCode());
        userInfo.setDomainAbbreviation(userInfoResult.getDomainAbbreviation());
        userInfo.setAbbreviation(userInfoResult.getAbbreviation());
        userInfo.setState(userInfoResult.getState());
        // 服务器端淘宝登录状态的key
        List<ThirdUserInfo> thirdPartUserInfos = new ArrayList<>();
        ThirdUserInfo taobao = new ThirdUserInfo();
        taobao.setBind(userInfoResult.getTaobaoBind());
        taobao.setNickName(userInfoResult.getTaobaoNickName());
        taobao.setTypeName(SDKType.TYPE_TB.value());
        thirdPartUserInfos.add(taobao);

        // 服务器端微信登录状态的key
        ThirdUserInfo wechat = new ThirdUserInfo();
        wechat.setBind(userInfoResult.getWechatBind());
        wechat.setTypeName(SDKType.TYPE_WECHAT.value());
        wechat.setNickName(userInfoResult.getWechatNickName());
        thirdPartUserInfos.add(wechat);

        // 服务器端支付宝登录状态的key
        ThirdUserInfo alipay = new ThirdUserInfo();
        alipay.setBind(userInfoResult.getAlipayBind());
        alipay.setTypeName(SDKType.TYPE_AL.value());
        alipay.setNickName(userInfoResult.getAlipayNickName());
        thirdPartUserInfos.add(alipay);

        // The fourth entry, for TYPE_MI, takes its bind flag and nickname from the matching
        // profile fields, like the three entries before it.
        ThirdUserInfo mi = new ThirdUserInfo();
        mi.setBind(userInfoResult.getMiBind());
        mi.setTypeName(SDKType.TYPE_MI.value());
        mi.setNickName(userInfoResult.getMiNickName());
        thirdPartUserInfos.add(mi);

        userInfo.setThirdUserInfos(thirdPartUserInfos);

        // The profile is serialized only after the third-party list is in place, so the saved JSON
        // that getUser restores includes all four entries.
        String userStr = JSON.toJSONString(userInfo);
        SPUtil.putString(BaseApp.getContext(), "sp_user_info_key", userStr);
        Log.d(TAG, "doUserInfo userInfo :" + userInfo.toString());
        return userInfo;
    }


    /**
     * The constructor is private, so the only instance is the one created by the holder class
     * below.
     */
    private ILUserManager() {
    }

    /**
     * Holder idiom: the instance is created only when the holder class is first loaded on the
     * first getInstance() call, and JVM class initialization makes that creation happen once, even
     * across threads.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ILUserManager instance = new ILUserManager();
    }

    /**
     * Every caller shares this one instance, and with it the single cached userInfo.
     */
    public static ILUserManager getInstance() {
        return ILUserManager.SingletonHolder.instance;
    }
}
