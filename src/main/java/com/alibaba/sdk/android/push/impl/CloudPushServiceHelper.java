/*
 * Wraps the push client API as one object that forwards each call to a backend: TaobaoRegister for
 * the Agoo channel and notification actions, VipRequestManager for account, alias, tag and phone
 * requests, the security box for keys and stored values, and the global setters for debug and
 * notification settings. The constructor initialises VipRequestManager, which the getInstance()
 * calls depend on. Turning the push channel on or off chains three asynchronous steps: a status
 * check, an Agoo bind or unbind, and a VIP bind or unbind. If the VIP step fails, the Agoo step is
 * reversed before the caller is told.
 */
package com.alibaba.sdk.android.push.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalSetter;
import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.common.global.MpsGlobalSetter;
import com.alibaba.sdk.android.push.common.global.VIPErrorEnum;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.vip.VipRequestManager;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.TaobaoRegister;
import com.ut.device.UTDevice;

public class CloudPushServiceHelper {

    private static final String TAG = "MPS:CloudPushService";

    /**
     * Context from construction, used for Agoo bind and unbind and for clearing notifications;
     * getUTDeviceId and onAppStart use their own Context argument instead.
     */
    private Context context;

    private static AmsLogger sLogger = AmsLogger.getLogger(TAG);

    /**
     * Runs VipRequestManager.init with the context so that every later
     * VipRequestManager.getInstance() call in this class has an initialised manager.
     */
    public CloudPushServiceHelper(Context context) {
        this.context = context;
        VipRequestManager.init(context);
    }

    public void clearNotifications() {
        TaobaoRegister.clearNotificationCreatedByAliyun(context);
    }

    public void setDoNotDisturbMode(boolean mode) {
        TaobaoRegister.setDoNotDisturbMode(mode);
    }

    /**
     * The result is adapted from the EMAS callback type to the public CommonCallback; callback
     * must be non-null here, as both outcomes are passed to it directly.
     */
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute,
                                final CommonCallback callback) {
        sLogger.d("setDoNotDisturb " + startHour  + ":" + startMinute + "-" + endHour + ":" + endMinute);
        TaobaoRegister.setDoNotDisturb(startHour, startMinute, endHour, endMinute, new com.aliyun.ams.emas.push.CommonCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes the account under the key "mps_account" in the security box; getAccount reads the
     * same key back.
     */
    public void storeAccount(String account) {
        SecurityBoxServiceFactory.getSecurityBoxService().writeKey("mps_account", account);
    }

    public String getAccount() {
        return SecurityBoxServiceFactory.getSecurityBoxService().readKey("mps_account");
    }

    public void bindAccount(String account, CommonCallback callback) {
        VipRequestManager.getInstance().bindAccount(account, callback);
    }

    public void unbindAccount(CommonCallback callback) {
        VipRequestManager.getInstance().unbindAccount(callback);
    }

    public void addAlias(String alias, CommonCallback callback) {
        VipRequestManager.getInstance().addAlias(alias, callback);
    }

    public void removeAlias(String alias, CommonCallback callback) {
        VipRequestManager.getInstance().removeAlias(alias, callback);
    }

    public void setSecurityGuardAuthCode(String authCode) {
        AmsGlobalSetter.setSecurityGuardAuthCode(authCode);
    }

    public void listDeviceAliases(CommonCallback callback) {
        VipRequestManager.getInstance().listDeviceAliases(callback);
    }

    public void setDebug(boolean logOpen) {
        MpsGlobalSetter.setDebug(logOpen);
    }

    public void setAppSecret(String appSecret) {
        SecurityBoxServiceFactory.getSecurityBoxService().setAppSecret(appSecret);
    }

    public void turnOnPushChannel(final CommonCallback commonCallback) {
        // The channel status is checked first; a failed check goes to the caller unchanged, while
        // any success leads to binding without inspecting the response.
        checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                TaobaoRegister.bindAgoo(context, new ICallback() {
                    @Override
                    public void onSuccess() {
                        // Agoo is bound, so the VIP bind follows; its success response is what the
                        // caller receives.
                        VipRequestManager.getInstance().bindVip(new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                if (null != commonCallback) {
                                    commonCallback.onSuccess(response);
                                }
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                // The VIP bind failed, so the Agoo binding just made is undone to
                                // avoid leaving the channel half on; if that works, the caller
                                // gets the VIP error code and message as they came.
                                TaobaoRegister.unbindAgoo(context, new ICallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (null != commonCallback) {
                                            commonCallback.onFailed(errorCode, errorMessage);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        if (null != commonCallback) {
                                            // Undoing the Agoo binding also failed, so the VIP
                                            // error is replaced by the VIP_BIND_AGOO_EXCEPTION
                                            // code and message.
                                            commonCallback.onFailed(String.valueOf(VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorCode()),
                                                    VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        if (null != commonCallback) {
                            // The Agoo bind itself failed and no VIP request is made; the caller
                            // gets the VIP_BIND_AGOO_EXCEPTION code with Agoo's own error message.
                            commonCallback.onFailed(String.valueOf(VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorCode()), errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (null != commonCallback) {
                    commonCallback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public void turnOffPushChannel(final CommonCallback commonCallback) {

        checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // Only the exact response "off" skips all work and reports success with "off"; any
                // other status string goes on to unbinding.
                if (response.equals("off")) {
                    sLogger.d("already off. return");
                    if (null != commonCallback) {
                        commonCallback.onSuccess(response);
                    }
                } else {
                    // The steps run in reverse of turnOnPushChannel: Agoo is unbound first, then
                    // VIP.
                    TaobaoRegister.unbindAgoo(context, new ICallback() {

                        @Override
                        public void onSuccess() {

                            // With Agoo unbound, the VIP unbind runs; its success response goes to
                            // the caller.
                            VipRequestManager.getInstance().unbindVip(new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    if (null != commonCallback) {
                                        commonCallback.onSuccess(response);
                                    }
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    // The VIP unbind failed, so Agoo is bound again to restore the
                                    // earlier state; if rebinding works, the caller gets the VIP
                                    // error as it came.
                                    TaobaoRegister.bindAgoo(context, new ICallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (null != commonCallback) {
                                                commonCallback.onFailed(errorCode, errorMessage);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String rebindErrorCode, String rebindErrorMessage) {
                                            if (null != commonCallback) {
                                                // Rebinding also failed, so the caller gets the
                                                // VIP_UNBIND_AGOO_EXCEPTION code and message instead
                                                // of the VIP error.
                                                commonCallback.onFailed(String.valueOf(VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorCode()),
                                                        VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorMessage());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMessage) {
                            sLogger.d("unbindAgoo fail");
                            if (null != commonCallback) {
                                // The Agoo unbind failed and the VIP unbind is never attempted;
                                // the code is VIP_UNBIND_AGOO_EXCEPTION and the message is Agoo's
                                // own.
                                commonCallback.onFailed(String.valueOf(VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorCode()), errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (null != commonCallback) {
                    commonCallback.onFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public void setNotificationSmallIconId(int smallIcon) {
        MpsGlobalSetter.setNotificationSmallIconId(smallIcon);
    }

    public void setNotificationSoundPath(String noticeSound) {
        MpsGlobalSetter.setNotificationSoundPath(noticeSound);
    }

    /**
     * Passes the bitmap itself, not a resource ID, to MpsGlobalSetter as the default large
     * notification icon.
     */
    public void setNotificationLargeIconId(Bitmap largeIcon) {
        MpsGlobalSetter.setNotificationLargeIconBitmap(largeIcon);
    }

    /**
     * The class is registered with TaobaoRegister as the service that receives push messages.
     */
    public void setPushIntentService(Class clazz) {
        TaobaoRegister.setPushMsgReceiveService(clazz);
    }

    /**
     * Reads the UT device ID through the Context argument, not the stored field.
     */
    public String getUTDeviceId(Context context) {
        return UTDevice.getUtdid(context);
    }

    /**
     * Returns the device ID kept by the security box, which is a separate value from the UT device
     * ID above.
     */
    public String getDeviceID() {
        return SecurityBoxServiceFactory.getSecurityBoxService().getMpsDeviceId();
    }

    public void onAppStart(Context context) {
        VipRequestManager.getInstance().onAppStart(context);
    }

    public String getAppKey() {
        return SecurityBoxServiceFactory.getSecurityBoxService().getAppKey();
    }

    public void setAppkey(String appkey) {
        SecurityBoxServiceFactory.getSecurityBoxService().setAppKey(appkey);
    }

    /**
     * The public message type is converted with CPushMessage.to before TaobaoRegister records the
     * click; dismissMessage uses the same conversion.
     */
    public void clickMessage(CPushMessage cPushMessage) {
        TaobaoRegister.clickMessage(CPushMessage.to(cPushMessage));
    }

    public void dismissMessage(CPushMessage cPushMessage) {
        TaobaoRegister.dismissMessage(CPushMessage.to(cPushMessage));
    }

    public void bindPhoneNumber(final String phoneNumber, final CommonCallback callback) {
        VipRequestManager.getInstance().bindPhoneNumber(phoneNumber, callback);
    }

    public void unbindPhoneNumber(final CommonCallback callback) {
        VipRequestManager.getInstance().unbindPhoneNumber(callback);
    }

    public void listTags(final int target, final CommonCallback callback) {
        VipRequestManager.getInstance().listTags(target, callback);
    }

    /**
     * Target, tag array and device ID are forwarded unchanged; unbindTagFromTarget takes the same
     * arguments.
     */
    public void bindTagToTarget(final int target, final String[] tags, final String deviceId, final CommonCallback callback) {
        VipRequestManager.getInstance().bindTagToTarget(target, tags, deviceId, callback);
    }

    public void unbindTagFromTarget(final int target, final String[] tags, final String deviceId, final CommonCallback callback) {
        VipRequestManager.getInstance().unbindTagFromTarget(target, tags, deviceId, callback);
    }

    /**
     * First step of both turnOnPushChannel and turnOffPushChannel; its success response is the
     * status string that turnOffPushChannel compares with "off".
     */
    public void checkPushChannelStatus(final CommonCallback callback) {
        VipRequestManager.getInstance().checkPushChannelStatus(callback);
    }

}
