/*
 * Provides the account operations of a user manager: login, registration, verification codes,
 * third-party binding and profile lookup. Each operation either builds a JSON body or query map
 * and sends it through the default network client, or forwards the call to the user manager from
 * ILIotKit. Requests that carry a password use two steps: they fetch a tick from oauth/login/tick,
 * then send the tick as "s" and the credential JSON, encrypted with it, as "d". Successful login,
 * registration and third-party auth results pass through doLoginByPwdResultHandle, which stores
 * the token before the caller's onSuccess runs. loginUser2, loginJudge and thirdOauth first
 * resolve a region host through CentralHelper and only then send their request.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.auth.ILAuthKit;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.RSAUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.iot.protocol.IUserManager.LoginType;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.LoginByPwdResult;
import com.veldevan.iot.model.ThirdOauthResult;
import com.veldevan.iot.model.TickResult;
import com.veldevan.iot.model.UpdatePwdResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.AccountBindResult;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.BindSmsThirdResult;
import com.veldevan.iotplan.telvelia.iot.impl.constants.OACode;
import com.veldevan.iot.model.ILUserResult;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.google.gson.internal.LinkedTreeMap;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

/**
 * Get the shared instance through getInstance. The object keeps no login state of its own: tokens
 * go to the auth kit's token manager, and every result reaches the caller asynchronously through
 * an ILCallback.
 */
public class TelveLiaUserManager implements ICommUser {
    private static final String TAG = "TelveLiaUserManager";
    /**
     * Created lazily and only once, inside getInstance.
     */
    private static TelveLiaUserManager sIMIUserManager;

    /**
     * JSON keys shared by the code-login and registration bodies below.
     */
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String CODE = "code";

    /**
     * Sent as "subjectType" only when sendValidateCodeRegister requests an email code.
     */
    public int SEND_TYPE_REGISTER = 1;
    /**
     * Backs loginUser2 and runs once the region host has loaded. It chooses code login or password
     * login from the code argument. Example: code "123456" with type Phone sends
     * {"mobile":account,"countryCode":…,"code":"123456"} straight to oauth/enter/v3/login/mobile.
     * Code "" instead fetches a tick and sends the encrypted account and password to
     * oauth/enter/v3/login/pwd.
     */
    private void doLoginUser(String account, String password, String code, String countryCode, IUserManager.LoginType type,@NonNull ILCallback<BaseBean> callback) {

        // Only the exact empty string selects password login. A null code does not equal "", so it
        // takes the code-login path.
        boolean loginByCode = !"".equals(code);

        // 直接请求登录接口数据
        JSONObject jsonObject = new JSONObject();
        // 验证码登录
        if(loginByCode){
            // Phone logins send mobile plus country code. Every other LoginType sends the account
            // as email and sends no country code.
            if(type == IUserManager.LoginType.Phone){
                jsonObject.put(MOBILE, account);
                jsonObject.put(COUNTRY_CODE, countryCode);
            }else{
                jsonObject.put(EMAIL, account);
            }
            jsonObject.put(CODE, code);
        }else{
            // This password body is never sent as it stands. The tick callback below encrypts it
            // into the "d" field.
            jsonObject.put("account", account);
            jsonObject.put("password", password);
        }

        if(loginByCode) {
            // The endpoint follows the same Phone/other split as the body fields, so a phone body
            // never goes to the email endpoint.
            ILNetItem loginByCodeItem = new ILNetItem.Builder().apiUrl(type == IUserManager.LoginType.Phone ?
                            "oauth/enter/v3/login/mobile":
                            "oauth/enter/v3/login/email"
                    ).params(jsonObject.toString()).create();
            ILNetKit.getDefault().request(loginByCodeItem, new ILRequestCallback() {
                @Override
                public void onSuccess(String s) {
                    // The token is stored before callback.onSuccess, so it is already in the token
                    // manager when the caller's handler runs.
                    LoginByPwdResult result = ILJsonUtils.fromJson(s, LoginByPwdResult.class);
                    doLoginByPwdResultHandle(result);
                    Log.d(TAG, "onResult: " + result);
                    callback.onSuccess(result);
                }
                @Override
                public void onFailed(ILException e) {
                    // Each failure is reported to the event monitor with the account as uid, under
                    // a name that tells which login step failed.
                    EventOption errorOption = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                    errorOption.setUid(account);
                    EventLogHelper.monitor("IMILoginByPhoneCodeError",errorOption);

                    // The error's info is parsed as generic JSON. If it comes back as a
                    // LinkedTreeMap (a JSON object), the caller gets a new exception with the same
                    // code and the "authCode" value as its message. A missing key makes that
                    // message the string "null". Any other info is passed on as the original
                    // exception.
                    Object authCodeObj = ILJsonUtils.fromJson(e.getInfo(),Object.class);
                    if(authCodeObj instanceof LinkedTreeMap){
                        String authCode = String.valueOf(((LinkedTreeMap)authCodeObj).get("authCode"));
                        callback.onFailed(new ILException(e.getCode(),authCode));
                    }else {
                        callback.onFailed(e);
                    }
                }
            });
        } else {
            // First step of the password flow. The GET tick response supplies the value used in
            // both "s" and the encryption of "d".
            ILNetItem item = new ILNetItem.Builder().apiUrl("oauth/login/tick").method(ILHTTPMethod.GET).create();
            ILNetKit.getDefault().request(item, new ILRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);
                    JSONObject loginJobObject = new JSONObject();
                    // "s" carries the tick in clear. "d" is the {account,password} JSON passed
                    // through RSAUtils.str2RSA with the tick. Account and country code are also
                    // sent unencrypted beside them.
                    loginJobObject.put("s", tickResult.getTick());
                    loginJobObject.put("d", RSAUtils.str2RSA(tickResult.getTick(), jsonObject.toString()));
                    loginJobObject.put("account", account);
                    loginJobObject.put(COUNTRY_CODE, countryCode);
                    // Second step, sent only after the tick arrives, because "s" and "d" depend on
                    // it.
                    ILNetItem loginItem = new ILNetItem.Builder().apiUrl("oauth/enter/v3/login/pwd").params(loginJobObject.toString()).create();
                    ILNetKit.getDefault().request(loginItem, new ILRequestCallback() {
                        @Override
                        public void onSuccess(String ss) {
                            LoginByPwdResult loginResult = ILJsonUtils.fromJson(ss, LoginByPwdResult.class);
                            doLoginByPwdResultHandle(loginResult);
                            Log.d(TAG, "onResult: " + loginResult);
                            callback.onSuccess(loginResult);
                        }
                        @Override
                        public void onFailed(ILException e) {
                            EventOption errorOption = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                            errorOption.setUid(account);
                            EventLogHelper.monitor("IMILoginByPwdError",errorOption);
                            // Unwraps authCode the same way as the code-login failure above.
                            Object authCodeObj = ILJsonUtils.fromJson(e.getInfo(),Object.class);
                            if(authCodeObj instanceof LinkedTreeMap){
                                String authCode = String.valueOf(((LinkedTreeMap)authCodeObj).get("authCode"));
                                callback.onFailed(new ILException(e.getCode(),authCode));
                            }else {
                                callback.onFailed(e);
                            }
                        }
                    });
                }
                @Override
                public void onFailed(ILException e) {
                    // A failed tick fetch is logged as "getTick" and reaches the caller unchanged,
                    // without the authCode unwrapping.
                    EventOption errorOption = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                    errorOption.setUid(account);
                    EventLogHelper.monitor("getTick",errorOption);

                    callback.onFailed(e);
                }
            });
        }
    }
    /**
     * 单例
     */
    public static TelveLiaUserManager getInstance() {
        // Double-checked creation. The outer check avoids taking the lock once the instance
        // exists. The inner check stops a second thread, which also saw null before the lock, from
        // creating another instance.
        if (sIMIUserManager == null) {
            synchronized (TelveLiaUserManager.class) {
                if (sIMIUserManager == null) {
                    sIMIUserManager = new TelveLiaUserManager();
                }
            }
        }
        return sIMIUserManager;
    }

    // 绑定第三方和自己账号
    @Override
    public void bindAccount(UserInfo user, String password, String mobileOrMail, LoginType type, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().bindAccount(user, password, mobileOrMail, type, callback);
    }

    @Override
    public void bindThirdPart( @NonNull ILCallback<Object> callback) {
        // Asks the server to check and bind the third-party account with a GET and no parameters.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/account/check_and_bind")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
            @Override
            public void onSuccess(String s) {
                AccountBindResult result = ILJsonUtils.fromJson(s, AccountBindResult.class);
                // A response that parses but reports isBind false is turned into failure code
                // -101, so onSuccess only ever receives bound results.
                if (result.isBind()) {
                    // The result bean is converted to a fastjson JSONObject. The cast relies on
                    // JSON.toJSON producing an object for a bean.
                    JSONObject jsonObject = (JSONObject) JSON.toJSON(result) ;
                    callback.onSuccess(jsonObject);
                } else {
                    callback.onFailed(new ILException(-101, "bind fail"));
                }
            }
        });
    }

    @Override
    public void bindThirdPartPhone(SDKType sdkName, String mobile, String smsCode, String unique, @NonNull ILCallback<BaseBean> callback) {
        // The SMS code, the third-party uniqueId and the SDK type value are sent together in one
        // body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobile", mobile);
        jsonObject.put("smsCode", smsCode);
        jsonObject.put("uniqueId", unique);
        jsonObject.put("type", sdkName.value());

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("oauth/authentication/mobile")
                .params(jsonObject.toString())
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String s) {
                // The parsed result goes to the caller as it is. Unlike the login flows, no token
                // is stored here.
                BindSmsThirdResult bindSms = ILJsonUtils.fromJson(s, BindSmsThirdResult.class);
                callback.onSuccess(bindSms);
            }
        });
    }

    @Override
    public void bindThirdPartUser(SDKType sdkName, String unique, @NonNull ILCallback<BaseBean> callback) {
        // 绑定第三方
        ILIotKit.getUserManager().bindThirdPartUser(sdkName, unique, callback);
    }

    @Override
    @Deprecated
    public void checkNewPhoneCode(String code, String mobile, @NonNull ILCallback<BaseBean> callback) {
    }

    @Override
    @Deprecated
    public void checkNewPhoneCode2(String newmobile, String countryCode,String code, String oldCode, @NonNull ILCallback<BaseBean> callback) {
    }

    @Override
    public void checkNewPhoneCode3(String account, String countryCode, String code, LoginType type,@NonNull ILCallback<BaseBean> callback) {
        // 验证新邮箱或者新手机都用这个接口
        ILIotKit.getUserManager().checkNewPhoneCode(account, countryCode, code, type, callback);
    }

    @Override
    @Deprecated
    public void checkOldPhoneCode(String code, String mobile, @NonNull ILCallback<BaseBean> callback) {
        // 验证旧手机
        JSONObject jsonObject = new JSONObject();
        // Deprecated old-phone check. Sends mobile and smsCode and returns the response as raw
        // parsed JSON.
        jsonObject.put("mobile", mobile);
        jsonObject.put("smsCode", code);
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/oauth/mobile").params(jsonObject.toString()).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String s) {
                Object obj = ILJsonUtils.fromJson(s, Object.class);
                // The anonymous BaseBean has an empty transformBeanInfo, so its only payload is
                // objInfo, the generic parse of the response body.
                BaseBean result = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                result.objInfo = obj;
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    @Deprecated
    public void checkOldPhoneCode2(String code, String newmobile, String countryCode, @NonNull ILCallback<BaseBean> callback) {
        // Same wrapping as checkOldPhoneCode, but sends the number under "mobileOrEmail" along
        // with a country code to the overseas verify endpoint.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobileOrEmail", newmobile);
        jsonObject.put("code", code);
        jsonObject.put("countryCode", countryCode);

        ILNetItem item = new ILNetItem.Builder().apiUrl("api/oauth/overseas/verify/old_mobile_mail").params(jsonObject.toString()).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String s) {
                Object obj = ILJsonUtils.fromJson(s, Object.class);
                BaseBean result = new BaseBean() {
                    @Override
                    public void transformBeanInfo(Object o) {

                    }
                };
                result.objInfo = obj;
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void checkOldPhoneCode3(String account, String countryCode,String code, LoginType type,@NonNull ILCallback<Object> callback) {
        // Pure delegations: the arguments go to ILIotKit's user manager unchanged.
        ILIotKit.getUserManager().checkOldPhoneCode(account, countryCode, code, type, callback);
    }

    @Override
    public void checkRegistAuthCode(String account, String countryCode,String code, LoginType type,@NonNull ILCallback<Object> callback) {
        ILIotKit.getUserManager().checkRegistAuthCode(account, countryCode, code, type, callback);
    }

    /**
     * Shared by every login, registration and third-party auth path here. Three independent
     * instanceof checks pick the result type; each type converts itself with toTokenData and the
     * token manager stores the result. A null authInfo leaves the stored token untouched. A null
     * result or any other BaseBean type does nothing. Example: thirdOauth passes a
     * ThirdOauthResult, so only the third branch runs.
     */
    public void doLoginByPwdResultHandle(BaseBean result) {
        if(result instanceof LoginByPwdResult){
            ILAuthInfo authInfo = ((LoginByPwdResult)result).toTokenData();
            if(authInfo != null){
                ILAuthKit.getDefault().getTokenManager().setToken(authInfo);
            }
        }

        if(result instanceof UpdatePwdResult){
            ILAuthInfo authInfo = ((UpdatePwdResult)result).toTokenData();
            if(authInfo != null){
                ILAuthKit.getDefault().getTokenManager().setToken(authInfo);
            }
        }

        if(result instanceof ThirdOauthResult){
            ILAuthInfo authInfo = ((ThirdOauthResult)result).toTokenData();
            if(authInfo != null){
                ILAuthKit.getDefault().getTokenManager().setToken(authInfo);
            }
        }
    }

    @Override
    public synchronized UserInfo getUser() {
        return ILIotKit.getUserManager().getUser();
    }

    @Override
    public void getUserInfo(String uniqueId, @NonNull ILCallback<UserInfo> callback) {
        // Looks up another user by unique id with a GET query parameter "unique".
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("unique", uniqueId);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/account/target_user")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Only the server's user-not-found code is rewritten, to -8. Every other error
                // reaches the caller with its code unchanged.
                if(e.getCode() == OACode.USER_NOT_FOUND){
                    e.setErrCode(-8);
                }
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String s) {
                ILUserResult imiUserResult = ILJsonUtils.fromJson(s, ILUserResult.class);
                imiUserResult = ILJsonUtils.fromJson(s, ILUserResult.class);
                UserInfo userInfo = new UserInfo();
                // The returned UserInfo holds only three fields: aliIotUid as the user ID, avatar
                // and nickname. All other fields keep their defaults.
                userInfo.setUserID(imiUserResult.getAliIotUid());
                userInfo.setIconUrl(imiUserResult.getAvatar());
                userInfo.setNickName(imiUserResult.getNickName());
                callback.onSuccess(userInfo);
            }
        });
    }

    @Override
    public boolean isLogin() {
        return ILIotKit.getUserManager().isLogin();
    }

    @Override
    public void isLoginListener(ILCallback<Context> callback) {

    }

    @Override
    @Deprecated
    public void loginUser(UserInfo user, String password, LoginType type, @NonNull ILCallback<BaseBean> callback) {
        String mEmail;
        String uid = user.getUserID();
        mEmail = type == LoginType.Phone ? user.getMobile() : user.getEmail();
        JSONObject jsonObject = new JSONObject();
        // TextUtils.isEmpty treats null and "" the same, so a user without an ID logs in with the
        // mobile or email chosen by type.
        jsonObject.put("account", TextUtils.isEmpty(uid) ? mEmail : uid);
        jsonObject.put("password", password);
        ILNetItem tickItem = new ILNetItem.Builder().apiUrl("oauth/login/tick").method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(tickItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);
                JSONObject loginJobObject = new JSONObject();
                loginJobObject.put("s", tickResult.getTick());
                loginJobObject.put("d", RSAUtils.str2RSA(tickResult.getTick(), jsonObject.toString()));
                ILNetItem loginItem = new ILNetItem.Builder().apiUrl("oauth/overseas/login_by_pwd").params(loginJobObject.toString()).create();
                ILNetKit.getDefault().request(loginItem, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String ss) {
                        LoginByPwdResult loginResult = ILJsonUtils.fromJson(ss, LoginByPwdResult.class);
                        Log.d(TAG, "onResult: " + loginResult);
                        doLoginByPwdResultHandle(loginResult);
                        callback.onSuccess(loginResult);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    @Deprecated
    public void loginUser(UserInfo user, String password, String countryCode, String code, LoginType type, @NonNull ILCallback<BaseBean> callback) {
        String uid = user.getUserID();
        String sdkName = user.getSdkName();
        String uniqueId = user.getUniqueId();
        boolean loginByCode = !"".equals(code);
        String mobileOrEmail;
        if (type == LoginType.Phone) {
            mobileOrEmail = user.getMobile();
        } else {
            mobileOrEmail = user.getEmail();
        }

        JSONObject jsonObject = new JSONObject();
        if (loginByCode) {
            jsonObject.put(CODE, code);
            // The user ID wins over mobile or email whenever it is non-empty, so the type only
            // matters for users without an ID.
            jsonObject.put("mobileOrEmail", TextUtils.isEmpty(uid) ? mobileOrEmail : uid);
            // 第三方账号登录时附带其标识
            if (uniqueId != null) {
                jsonObject.put("uniqueId", uniqueId);
                jsonObject.put("type", sdkName);
            }
            jsonObject.put(COUNTRY_CODE, countryCode);
        } else {
            jsonObject.put("password", password);
            jsonObject.put("account", TextUtils.isEmpty(uid) ? mobileOrEmail : uid);
        }

        if (loginByCode) {
            ILNetItem loginByCodeItem = new ILNetItem.Builder().apiUrl("oauth/overseas/login_by_code").params(jsonObject.toString()).create();
            ILNetKit.getDefault().request(loginByCodeItem, new ILRequestCallback() {
                @Override
                public void onFailed(ILException e) {
                    callback.onFailed(e);
                }

                @Override
                public void onSuccess(String s) {
                    LoginByPwdResult loginResult = ILJsonUtils.fromJson(s, LoginByPwdResult.class);
                    Log.d(TAG, "onResult: " + loginResult);
                    doLoginByPwdResultHandle(loginResult);
                    callback.onSuccess(loginResult);
                }
            });
        } else {
            ILNetItem tickItem = new ILNetItem.Builder().apiUrl("oauth/login/tick").method(ILHTTPMethod.GET).create();
            ILNetKit.getDefault().request(tickItem, new ILRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);
                    JSONObject loginJobObject = new JSONObject();
                    loginJobObject.put("s", tickResult.getTick());
                    loginJobObject.put("d", RSAUtils.str2RSA(tickResult.getTick(), jsonObject.toString()));
                    // Here the country code travels unencrypted beside the tick and the encrypted
                    // password body.
                    loginJobObject.put(COUNTRY_CODE, countryCode);
                    ILNetItem loginItem = new ILNetItem.Builder().apiUrl("oauth/overseas/login_by_pwd").params(loginJobObject.toString()).create();
                    ILNetKit.getDefault().request(loginItem, new ILRequestCallback() {
                        @Override
                        public void onFailed(ILException e) {
                            callback.onFailed(e);
                        }

                        @Override
                        public void onSuccess(String ss) {
                            LoginByPwdResult loginResult = ILJsonUtils.fromJson(ss, LoginByPwdResult.class);
                            Log.d(TAG, "onResult: " + loginResult);
                            doLoginByPwdResultHandle(loginResult);
                            callback.onSuccess(loginResult);
                        }
                    });
                }

                @Override
                public void onFailed(ILException e) {
                    callback.onFailed(e);
                }
            });
        }
    }

    @Override
    public void loginUser2(String account, String password, String code, String countryCode, IUserManager.LoginType type, @NonNull ILCallback<BaseBean> callback) {

        // The region host is resolved for the account before any login request is sent. The
        // RegionHostInfo is not read here; doLoginUser runs only from onResult.
        CentralHelper.loadHost(ContextProvider.getContext(), account, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo info) {
                doLoginUser(account, password, code, countryCode, type, callback);
            }

            @Override
            public void onFailed(int errorCode, String s) {
                // A host-loading failure becomes an ILException with the same code and message,
                // and no login is attempted.
                callback.onFailed(new ILException(errorCode, s));
            }
        });

    }

    @Override
    public void registerUser(@NonNull UserInfo user, String countryCode, @NonNull ILCallback callback) {

    }

    @Override
    public void register(@NonNull UserInfo user, String password, String code, String countryCode, LoginType loginType, @NonNull ILCallback<BaseBean> callback) {
        // Registration through the tick flow. Only the password is encrypted into "d". Identity,
        // code and domain fields travel in clear in the same body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("password", password);
        // 1. get tick
        ILNetItem tickItem = new ILNetItem.Builder().apiUrl("oauth/login/tick").method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(tickItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                TickResult tickResult = ILJsonUtils.fromJson(result, TickResult.class);
                // 2.  regist
                JSONObject registJobObject = new JSONObject();
                // Phone registration sends mobile plus country code. Any other type sends email
                // without a country code. The endpoint below follows the same split.
                if(loginType == LoginType.Phone){
                    registJobObject.put("mobile", user.getMobile());
                    registJobObject.put(COUNTRY_CODE, countryCode);
                }else{
                    registJobObject.put("email", user.getEmail());
                }
                registJobObject.put(CODE, code);
                registJobObject.put("domainAbbreviation", user.getDomainAbbreviation());
                registJobObject.put("s", tickResult.getTick());
                registJobObject.put("d", RSAUtils.str2RSA(tickResult.getTick(), jsonObject.toString()));

                ILNetItem loginItem = new ILNetItem.Builder().apiUrl(loginType == LoginType.Phone ?
                        "oauth/enter/v3/register/mobile" :
                        "oauth/enter/v3/register/email"
                ).params(registJobObject.toString()).create();
                ILNetKit.getDefault().request(loginItem, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String ss) {
                        LoginByPwdResult loginResult = ILJsonUtils.fromJson(ss, LoginByPwdResult.class);
                        Log.d(TAG, "onResult: " + loginResult);
                        // A successful registration also stores the returned token, so the new
                        // user is logged in afterwards.
                        doLoginByPwdResultHandle(loginResult);
                        callback.onSuccess(loginResult);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        EventOption errorOption = EventOption.getErrorOption(String.valueOf(e.getCode()), e.getMessage());
                        // The monitored uid is the mobile if non-empty, otherwise the email. The
                        // event name is the same for phone and email registration.
                        String u =TextUtils.isEmpty(user.getMobile()) ? user.getEmail() : user.getMobile();
                        errorOption.setUid(u);
                        EventLogHelper.monitor("IMIRegistByEmailError",errorOption);
                        callback.onFailed(e);
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void logoutValidateCodeCheck(String account, @NonNull ILCallback<String> callback) {
        // Delegations to ILIotKit's user manager, arguments passed unchanged.
        ILIotKit.getUserManager().logoutValidateCodeCheck(account, callback);
    }

    @Override
    public void saveUser(UserInfo user) {

    }

    @Override
    public void sendLogoutValidateCode(String countryCode,String value, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().sendLogoutValidateCode(countryCode, value, callback);
    }

    @Override
    @Deprecated
    public void sendOverSeasValidateCode(String countryCode,String account, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().sendOverSeasValidateCode(countryCode, account, callback);
    }

    @Override
    @Deprecated
    public void sendValidateCode(String mobileOrEmail, LoginType type, @NonNull ILCallback callback) {
        // Deprecated code sender. The query key and endpoint are both chosen by type: Phone uses
        // "mobile" and the sms endpoint, any other type uses "email". The response goes back as
        // generic parsed JSON.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (type == LoginType.Phone) {
            params.put("mobile", mobileOrEmail);
        } else {
            params.put("email", mobileOrEmail);
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(type == LoginType.Phone ? "oauth/code/sms" : "oauth/code/email")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
            @Override
            public void onSuccess(String s) {
                Object result = ILJsonUtils.fromJson(s, Object.class);
                Log.d(TAG, "onResult: " + result);
                callback.onSuccess(result);
            }
        });
    }

    public void sendValidateCode2(String mobileOrEmail, String countryCode, LoginType type, @NonNull ILCallback<Object> callback) {

        // The v2 sender adds a country code for phone numbers only. The response is returned as
        // generic parsed JSON without a typed model.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (type == LoginType.Phone) {
            params.put("mobile", mobileOrEmail);
            params.put("countryCode", countryCode);
        } else {
            params.put("email", mobileOrEmail);
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(type == LoginType.Phone ? "oauth/enter/v2/send/mobile" : "oauth/enter/v2/send/email")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
            @Override
            public void onSuccess(String s) {
                Object result = ILJsonUtils.fromJson(s, Object.class);
                Log.d(TAG, "onResult: " + result);
                callback.onSuccess(result);
            }
        });
    }

    public void sendValidateCodeRegister(String mobileOrEmail, String countryCode, LoginType type, @NonNull ILCallback<Object> callback) {

        // Differs from sendValidateCode2 only for email, where subjectType marks the code as a
        // registration code. The phone request is identical.
        ArrayMap<String, Object> params = new ArrayMap<>();
        if (type == LoginType.Phone) {
            params.put("mobile", mobileOrEmail);
            params.put("countryCode", countryCode);
        } else {
            params.put("email", mobileOrEmail);
            params.put("subjectType",SEND_TYPE_REGISTER);
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(type == LoginType.Phone ? "oauth/enter/v2/send/mobile" : "oauth/enter/v2/send/email")
                .method(ILHTTPMethod.GET)
                .params(params)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String s) {
                Object result = ILJsonUtils.fromJson(s, Object.class);
                Log.d(TAG, "onResult: " + result);
                callback.onSuccess(result);
            }
        });

    }

    @Override
    public void setNickName(String nickName, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().setNickName(nickName, callback);
    }

    @Override
    public void setPassword(UserInfo userID, String password, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().setPassword(userID, password, callback);
    }

    /**
     * Third-party login. CentralHelper resolves the host from the uniqueId with an empty second
     * argument. Only then is the uniqueId posted as "code" to the accredit endpoint, with the SDK
     * type value as loginMethod. Success stores the token through the ThirdOauthResult branch of
     * doLoginByPwdResultHandle.
     */
    @Override
    public void thirdOauth(SDKType sdkName, String uniqueId, @NonNull ILCallback<BaseBean> callback) {


        // 1. load host
        // 2. bind

        CentralHelper.loadThirdHost(uniqueId, "", sdkName, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo info) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", uniqueId);
                jsonObject.put("phoneSystem", "android");
                jsonObject.put("loginMethod", sdkName.value());

                ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/oauth/accredit").params(jsonObject.toString()).create();
                ILNetKit.getDefault().request(item, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String text) {
                        ThirdOauthResult result = ILJsonUtils.fromJson(text, ThirdOauthResult.class);
                        doLoginByPwdResultHandle(result);
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String s) {
                // A host-loading failure ends the call with its code and message, and no accredit
                // request is sent.
                callback.onFailed(new ILException(errorCode,s));
            }
        });

    }

    @Override
    public void thirdOauthWithCountry(SDKType sdkName, String uniqueId, String countryCode, @NonNull ILCallback<BaseBean> callback) {
        // Delegations to ILIotKit's user manager. The type string in updateUserPassword3 is
        // forwarded as it is.
        ILIotKit.getUserManager().thirdOauthWithCountry(sdkName, uniqueId, countryCode, callback);

    }

    @Override
    @Deprecated
    public void updateUserPassword(UserInfo user, String countryCode, LoginType type, @NonNull ILCallback<String> callback) {
    }

    @Override
    @Deprecated
    public void updateUserPassword2(UserInfo user, String countryCode, String oldPassword, @NonNull ILCallback<String> callback) {

    }

    @Override
    public void updateUserPassword3(UserInfo user, String countryCode, String type, @NonNull ILCallback callback) {
        ILIotKit.getUserManager().updateUserPassword(user, countryCode, type, callback);
    }

    @Override
    public void uploadAvatar(String financeId, @NonNull ILCallback<String> callback) {
        ILIotKit.getUserManager().uploadAvatar(financeId, callback);
    }

    @Override
    public void validateCodeCheck(String account, String code, LoginType type, @NonNull ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().validateCodeCheck(account, code, type, callback);
    }

    @Override
    public void unBindThirdPartUser(SDKType sdkName, @NonNull ILCallback<BaseBean> callback) {
        ILIotKit.getUserManager().unBindThirdPartUser(sdkName, callback);
    }

    @Override
    public void bindThirdPartV2(@NonNull ILCallback<UserInfo> callback) {

    }

    /**
     * Resolves the account's region host, then posts the account to the judge endpoint. The raw
     * parsed response goes back as is, and no token is stored.
     */
    public void loginJudge(String account, ILCallback<Object> callback) {
        CentralHelper.loadHost(ContextProvider.getContext(), account, new CentralHelper.IPLMNLoadCallback<RegionHostInfo>() {
            @Override
            public void onResult(RegionHostInfo info) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("account", account);
                ILNetItem loginItem = new ILNetItem.Builder().apiUrl("oauth/enter/v2/login/judge")
                        .params(jsonObject.toString()).create();
                ILNetKit.getDefault().request(loginItem, new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Object result = ILJsonUtils.fromJson(s, Object.class);
                        callback.onSuccess(result);
                    }
                });

            }

            @Override
            public void onFailed(int errorCode, String s) {
                // A host failure is converted to an ILException in the same way as in loginUser2.
                callback.onFailed(new ILException(errorCode, s));
            }
        });


    }

    @Override
    public void logoutValidateCodeCheck(@NonNull ILCallback<String> callback) {
        // Posts an empty JSON object to the no-code logout endpoint. The response body is ignored,
        // and success always delivers "".
        JSONObject jsonObject = new JSONObject();
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/logout/account/no-code").params(jsonObject.toString()).method(ILHTTPMethod.POST).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }
            @Override
            public void onSuccess(String s) {
                callback.onSuccess("");
            }
        });
    }

    @Override
    public void getUserInfo( @NonNull ILCallback<UserInfo> callback) {
        // Both overloads delegate to ILIotKit's user manager. Only the uniqueId overload above
        // builds its own request.
        ILIotKit.getUserManager().getUserInfo(callback);
    }

    @Override
    public void getUserInfo(String account, String countryCode, @NonNull ILCallback<UserInfo> callback) {
        ILIotKit.getUserManager().getUserInfo(account, countryCode, callback);
    }
}
