/*
 * Wraps the IoT credential SDK's IoTCredentialManage behind the app's ITokenManager interface, so
 * its token, refresh token, identity and expiry states come out in the same shapes as from
 * ILTokenManager. Each getter fetches the manager from IoTCredentialManageImpl when called and,
 * where needed, turns IoTCredentialData into ILAuthInfo. Refreshes go through
 * asyncRefreshIoTCredential; refreshToken waits on a CountDownLatch until it answers.
 * registerIotTokenInvalidListener connects the SDK's invalid-token callback to
 * handleIotTokenInvalid, which refreshes and forwards the outcome to ILTokenManager's listeners.
 * Invalid-token events and blocking refreshes are reported to EventLogHelper.
 */
package com.veldevan.netkit.token;

import android.app.Application;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.ITokenManager;
import com.veldevan.netkit.token.message.TokenManageError;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class IoTCredentialManageUtils implements ITokenManager {

    /**
     * Event name used when the SDK reports an invalid token and on each blocking refresh.
     */
    private static final String alTokenInvalidPoint = "ALTokenInvalid";

    public static String getIotToken() {
        // Static so the token can be read without the singleton; returns null, not an empty
        // string, when there is no manager.
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (ioTCredentialManage == null) {
            return null;
        }
        IoTCredentialData iotCredential = ioTCredentialManage.getIoTCredential();
        Ilog.d(logTag, "getIotToken: " + iotCredential.iotToken);

        return iotCredential.iotToken;
    }

    @Override
    public String getToken() {
        return getIotToken();
    }

    @Override
    public String getRefreshToken() {

        // Casts the context to Application, so BaseApp.getContext() must return the Application
        // object or a ClassCastException is thrown; some other methods here use
        // BaseApp.getApplication instead.
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (ioTCredentialManage == null) {
            return null;
        }
        IoTCredentialData iotCredential = ioTCredentialManage.getIoTCredential();
        return iotCredential.refreshToken;
    }

    @Override
    public String getIdentityId() {
        return getIoTIdentity();
    }

    public String getIoTIdentity() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        if (ioTCredentialManage == null) {
            return null;
        }

        // The identity comes from the manager itself, not from the credential data.
        return ioTCredentialManage.getIoTIdentity();
    }

    @Override
    public ILAuthInfo getTokenData() {

        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (ioTCredentialManage == null) {
            return null;
        }

        // A new ILAuthInfo is built on each call; nothing is cached here, unlike in
        // ILTokenManager.
        return convertCredential(ioTCredentialManage.getIoTCredential());
    }

    @Override
    public boolean isRefreshTokenExpired() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (ioTCredentialManage == null) {
            // No manager counts as expired, matching ILTokenManager when it has no token.
            return true;
        }
        return ioTCredentialManage.getIoTCredential().isRefreshTokenExpire();
    }

    @Override
    public boolean isTokenExpired() {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance((Application) BaseApp.getContext());
        if (ioTCredentialManage == null) {
            return true;
        }
        return ioTCredentialManage.getIoTCredential().isIotTokenExpire();
    }

    @Override
    public void asyncRefreshToken(ITokenListener listener) {
        asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {

                // A null SDK error, which asyncRefreshIoTCredential also sends when there is no
                // manager, becomes TOKEN_ERROR_INVALIDATE. Otherwise the SDK error code is kept
                // and its string form becomes the message.
                TokenManageError error = ioTCredentialManageError == null ? TokenManageError.TOKEN_ERROR_INVALIDATE() : new TokenManageError(ioTCredentialManageError.errorCode,ioTCredentialManageError.toString());
                listener.onRefreshFailed(error);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                // Only converts and passes on: nothing is stored and ILTokenManager's listeners
                // are not told, which callers such as handleIotTokenInvalid do themselves.
                ILAuthInfo authInfo = convertCredential(ioTCredentialData);

                listener.onRefreshSuccess(authInfo);
            }
        });
    }

    /**
     * @param iotCredentialListener 刷新的监听
     */
    public void asyncRefreshIoTCredential(IoTCredentialListener iotCredentialListener) {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        // With no manager instance the listener is told of failure with a null error.
        if (ioTCredentialManage == null) {
            // This failure call runs on the caller's thread before the method returns, so
            // refreshToken's latch is already counted down before it waits.
            iotCredentialListener.onRefreshIoTCredentialFailed(null);
            return;
        }

        ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                // Only the log line differs; the error, null included, is passed on unchanged.
                if (ioTCredentialManageError == null) {
                    Ilog.i(ILTokenManager.TAG, "onRefreshIoTCredentialFailed ioTCredentialManageError: null");
                } else {
                    Ilog.i(ILTokenManager.TAG, "onRefreshIoTCredentialFailed ioTCredentialManageError: " + ioTCredentialManageError);
                }

                iotCredentialListener.onRefreshIoTCredentialFailed(ioTCredentialManageError);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                Ilog.i(ILTokenManager.TAG, "  onRefreshIoTCredentialSuccess  :" + ioTCredentialData.toString());

                iotCredentialListener.onRefreshIoTCredentialSuccess(ioTCredentialData);
            }
        });
    }

    /**
     * Holds the credential from the latest successful blocking refresh. It is written on the
     * callback thread and read after await, which the latch makes visible.
     */
    private ILAuthInfo authInfo;

    /**
     * Blocks the calling thread until the async refresh answers; synchronized keeps two callers
     * from refreshing at once.
     */
    @Override
    public synchronized ILAuthInfo refreshToken() {

        Ilog.i(logTag, " refreshToken()# called. ");

        if (ILCheckUtils.isMainThread()) {
            throw new NetworkOnMainThreadException();
        }


        // Every blocking refresh is reported under alTokenInvalidPoint with code 1 before the
        // outcome is known.
        reportALTokenPoint(alTokenInvalidPoint, 1, "refreshToken()# called.");
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals yet must set the flag.
        boolean[] refreshSuccess = {false};
        CountDownLatch latch = new CountDownLatch(1);
        asyncRefreshIoTCredential(new IoTCredentialListener() {
            @Override
            public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                Ilog.e(logTag, "refreshToken onRefreshIoTCredentialFailed .");
                // Counted down before the error check, so the waiting thread may resume before
                // ILTokenManager's listeners are told below.
                latch.countDown();
                // A null error or error code 0 just yields null, with no listener call; only a
                // non-zero code sends TOKEN_ERROR_INVALIDATE to ILTokenManager's listeners.
                if (ioTCredentialManageError == null || ioTCredentialManageError.errorCode == 0) {
                    return;
                }
                TokenManageError tokenManageError = TokenManageError.TOKEN_ERROR_INVALIDATE();
                ILTokenManager.getInstance().notifyAllRefreshFailed(tokenManageError);
            }

            @Override
            public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {

                Ilog.i(logTag, "refreshToken onRefreshIoTCredentialSuccess : " + ioTCredentialData.toString());
                // The field and flag are set before countDown, so the waiting thread reads both
                // after await returns.
                authInfo = convertCredential(ioTCredentialData);

                refreshSuccess[0] = true;
                latch.countDown();
            }
        });
        // Waits on a per-call latch with no timeout; a callback that fires before this wait
        // starts is still seen.
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt status that await cleared; if the success callback had not
            // yet run, the flag is false and null is returned.
            Thread.currentThread().interrupt();
        }
        Log.e(logTag, "refreshToken tempTokenData: " + refreshSuccess[0]);
        if (!refreshSuccess[0]) {
            return null;
        }
        // On success the credential reaches only the caller; it is not stored in ILTokenManager
        // and no listener is told.
        return authInfo;
    }

    private ILAuthInfo convertCredential(IoTCredentialData ioTCredentialData) {
        // Each expiry is creation time plus lifetime: a token created at 1000 with lifetime 7200
        // gets 8200. Arguments go in the order access token, its expiry, refresh token, its
        // expiry.
        ILAuthInfo authInfo = new ILAuthInfo(ioTCredentialData.iotToken, ioTCredentialData.iotTokenCreateTime + ioTCredentialData.iotTokenExpireTime, ioTCredentialData.refreshToken, ioTCredentialData.refreshTokenCreateTime + ioTCredentialData.refreshTokenExpireTime);
        return authInfo;
    }

    private void handleIotTokenInvalid() {
        Ilog.i(logTag, "  onIoTTokenInvalid ");
        // Reported through ILTokenManager.refreshTokenFailPoint with code 0, so the event carries
        // ILTokenManager's token data but not the SDK credential that reportALTokenPoint would
        // add.
        ILTokenManager.refreshTokenFailPoint(alTokenInvalidPoint, 0, "onIoTTokenInvalid()# called.");
        // Refreshes without blocking and forwards the result to every ILTokenManager listener.
        // asyncRefreshToken never calls onRefreshTokenExpired, so the empty body below is not
        // reached from here.
        asyncRefreshToken(new ITokenListener() {
            @Override
            public void onRefreshFailed(TokenManageError error) {
                Ilog.e(logTag, "registerIotTokenInvalidListener  onRefreshFailed: " + error);
                ILTokenManager.getInstance().notifyAllRefreshFailed(error);
            }

            @Override
            public void onRefreshSuccess(ILAuthInfo authInfo) {
                Ilog.i(logTag, "registerIotTokenInvalidListener  onRefreshSuccess: " + authInfo);
                ILTokenManager.getInstance().notifyAllRefreshSuccess(authInfo);
            }

            @Override
            public void onRefreshTokenExpired() {

            }
        });
    }

    public void registerIotTokenInvalidListener() {
        IoTCredentialManageImpl instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        // When the SDK has no manager instance, nothing is set up and no request is sent.
        if (instance != null) {
            try {
                // ILTokenManager.registerTokenListener calls this method on each registration, so
                // the hook is set again each time.
                instance.setIotTokenInvalidListener(() -> handleIotTokenInvalid());

                HashMap<String, Object> params = new HashMap<>();
                // After the hook is set, a profile request is sent in MODEL_2 with empty params;
                // its reply is ignored and only failures are logged.
                ILNetItem netItem = new ILNetItem.Builder().apiVersion("1.0.0").apiUrl("/living/user/profile/get").params(params).model(ILNetModel.MODEL_2).create();
                ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                    }

                    @Override
                    public void onFailed(ILException exception) {
                        Ilog.e(logTag, "profile/get onError " + exception.toString());
                    }

                });
            } catch (Exception e) {
                // Any exception from setting the hook or building and sending the request is
                // logged and not rethrown.
                Ilog.e(logTag, "  onIoTTokenInvalid Exception " + e);
            }
        }

    }


    /**
     * Declared below the methods that use it; static fields are initialised before any method can
     * run, so it is always set in time.
     */
    private static final String logTag = IoTCredentialManageUtils.class.getSimpleName();

    private static volatile IoTCredentialManageUtils instance;

    /**
     * Same double-checked locking on a volatile field as ILTokenManager.getInstance.
     */
    public static IoTCredentialManageUtils getInstance() {
        if (instance == null) {
            synchronized (IoTCredentialManageUtils.class) {
                if (instance == null) {
                    instance = new IoTCredentialManageUtils();
                }
            }
        }
        return instance;
    }

    /**
     * refreshToken 监控埋点（包含 token失效）
     *
     * @param eventName 事件类型
     * @param code      错误事件对应的code
     * @param message   接口返回的错误
     */
    public static void reportALTokenPoint(String eventName, int code, String message) {
        IoTCredentialManage instance = IoTCredentialManageImpl.getInstance(BaseApp.getApplication());
        String alTokenStr = "";
        if (instance != null) {
            // Added only when a manager exists: the SDK credential's string form goes under
            // alToken, next to ILTokenManager's token data.
            alTokenStr = " AlIoTCredential: " + instance.getIoTCredential().toString();
        }

        String tokenStr = "";

        ILAuthInfo tokenData = ILTokenManager.getInstance().getTokenData();

        if (tokenData != null) {
            tokenStr = tokenData.toString();
        }

        // Same uid lookup as ILTokenManager.refreshTokenFailPoint; the uid stays empty when no
        // UserInfo parses.
        String userInfoStr = SPUtil.getString(BaseApp.getContext(), "sp_user_info_key", "");
        UserInfo userInfo = ILJsonUtils.fromJson(userInfoStr, UserInfo.class);
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUniqueId();
        }


        EventOption errorOption = EventOption.getErrorOption(String.valueOf(code), message);

        errorOption.setUid(uid);
        errorOption.putExtra("tokenData", tokenStr);
        errorOption.putExtra("alToken", alTokenStr);

        EventLogHelper.monitor(eventName, errorOption);
    }

}
