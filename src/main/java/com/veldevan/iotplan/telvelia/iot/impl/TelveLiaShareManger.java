/*
 * Carries out device sharing and member management against the IoT cloud API: unbinding a member
 * from a device, listing a device's bound identities, listing share notices, answering a share,
 * and sharing a device with another identity. Each of these methods builds one HTTPS IoTRequest
 * with iotAuth, sends it through a client obtained from a new IoTAPIClientFactory, and reports the
 * outcome only through the IMemberCallback it was given. No state is kept between calls, so the
 * methods can be called in any order. A response counts as success only when its code is 200;
 * transport failures and other codes go to onFailed.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.bean.share.ShareInfoBeanV2;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareInfoBean;
import com.veldevan.iotplan.telvelia.iot.bean.AlShareUserInfoBean;
import com.veldevan.sdk.login.IMIAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields besides the log tag, so one instance can serve overlapping calls, and each
 * result goes only to the callback passed with that call.
 */
public class TelveLiaShareManger implements ICommMemberManger {

    private static final String TAG = "ALShareManger";


    /**
     * Unbinds targetIdentityId from the single device iotId through /uc/unbindByManager. The id is
     * wrapped in a one-element list because the request takes iotIdList. Success is reported as
     * onSuccess(null), with no data read from the response.
     */
    @Override
    public void cancelDeice(String iotId, String targetIdentityId, final IMemberCallback callback) {
        Map<String, Object> request = new HashMap<>();

        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);

        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/unbindByManager")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2") //apiVersion
                .setAuthType("iotAuth") // iotAuth
                .addParam("targetIdentityId", targetIdentityId)
                .addParam("iotIdList", iotIdList)
                .build();


        // The outcome arrives only through this IoTCallback: onFailure for transport errors, and
        // onResponse for server replies, including non-200 codes.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                // The message joins the request id and the exception text with no separator, e.g.
                // iotTRequest=<id>error=<exception>.
                callback.onFailed(-1, "iotTRequest=" + request.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String locallizeMsg = response.getLocalizedMsg();
                // Any code other than 200 fails with -1 and puts the code in the message; for
                // example, code 401 gives " code != 200  code= 401".
                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= "+ code);
                    return;
                }
                callback.onSuccess(null);

            }
        });

    }

    /**
     * Lists the identities bound to device iotId. Only page 1 with pageSize 100 is requested, so
     * this call does not fetch identities beyond the first 100 the server returns.
     */
    @Override
    public void queryDeviceShareUserList(String iotId, final IMemberCallback<List<ShareUserInfo>> callback) {

        Map<String, Object> request = new HashMap<>();


        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.6") //apiVersion
                .setAuthType("iotAuth") // iotAuth
                .addParam("iotId", iotId)
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .addParam("owned", 0)
                .build();

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String locallizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    // Unlike cancelDeice, queryShareDeviceList and replyShared, this failure
                    // message also carries the server's localized message after the code.
                    callback.onFailed(-1," code != 200  code= "+ code + " message " + locallizeMsg);
                    return;
                }

                Object data = response.getData();
                if (data == null) {
                    return;
                }
                // The payload must be an org.json JSONObject, the type imported here, not a
                // fastjson object.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONObject dataJson = (JSONObject) data;
                try {
                    // getJSONArray throws a JSONException when "data" is missing or is not an
                    // array, and that exception lands in the catch below.
                    JSONArray array = dataJson.getJSONArray("data");
                    Log.d(TAG, "onResponse: " + array.toString());
                    // The org.json array is turned back into text and re-parsed by fastjson so its
                    // entries map onto AlShareUserInfoBean. An empty array "[]" gives an empty
                    // list, and onSuccess then receives an empty list.
                    List<AlShareUserInfoBean> deviceInfoBeanList = JSON.parseArray(array.toString(), AlShareUserInfoBean.class);
                    if (deviceInfoBeanList == null) {
                        callback.onFailed(-1," deviceInfoBeanList == null " + code);
                        return;
                    }
                    List<ShareUserInfo> list = new ArrayList<>();
                    for (AlShareUserInfoBean userInfoBean : deviceInfoBeanList) {
                        // Each entry becomes an IMIAccount whose user name is the identity alias
                        // and whose user ID is the identity id.
                        IMIAccount account = new IMIAccount();
                        account.setUserName(userInfoBean.getIdentityAlias());
                        account.setUserID(userInfoBean.getIdentityId());
                        // Every listed user gets IMIShareStatus.valueOf(1). gmtModified is
                        // integer-divided by 1000, so 1234567 becomes 1234.
                        ShareUserInfo userInfo = new ShareUserInfo(account,IMIShareStatus.valueOf(1),userInfoBean.getIotId(),userInfoBean.getProductKey(),userInfoBean.getGmtModified() / 1000L);
                        list.add(userInfo);
                    }
                    callback.onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

    }

    @Override
    public void queryAllShareUserList(IMemberCallback<List<ShareUserInfo>> callback) {

    }

    @Override
    public void queryReceiveShareDeviceListV2(IMemberCallback<List<ShareInfoBean>> callback) {

    }

    @Override
    public void queryShareDeviceListV2(IMemberCallback<List<ShareInfoBeanV2>> callback) {

    }

    @Override
    public void queryShareDeviceUserV2(String iotId, IMemberCallback<List<ShareUserInfo>> callback) {

    }

    /**
     * Lists share notices through /uc/getShareNoticeList, again requesting only page 1 with
     * pageSize 100. Each record is converted into a ShareInfoBean that wraps a DeviceInfo.
     */
    @Override
    public void queryShareDeviceList(final IMemberCallback<List<ShareInfoBean>> callback) {

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/getShareNoticeList")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7") //apiVersion
                .setAuthType("iotAuth") // iotAuth
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String locallizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= "+ code);
                    return;
                }

                Object data = response.getData();
                if (data == null) {
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONObject dataJson = (JSONObject) data;
                try {
                    JSONArray array = dataJson.getJSONArray("data");
                    Log.d(TAG, "onResponse: " + array.toString());
                    // Same org.json-to-fastjson re-parse as in queryDeviceShareUserList, here into
                    // AlShareInfoBean.
                    List<AlShareInfoBean> deviceInfoBeanList = JSON.parseArray(array.toString(), AlShareInfoBean.class);
                    if (deviceInfoBeanList == null) {
                        callback.onFailed(-1," deviceInfoBeanList == null " + code);
                        return;
                    }
                    List<ShareInfoBean> shareInfoBeanList = new ArrayList<>();
                    shareInfoBeanList.clear();
                    for (AlShareInfoBean shareInfoBean : deviceInfoBeanList) {
                        // The DeviceInfo is built from the notice record itself: the product name
                        // fills both mModel and name, and targetId becomes mDeviceId. gmtModified
                        // is copied without the division by 1000 that queryDeviceShareUserList
                        // applies.
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.mModel = shareInfoBean.getProductName();
                        deviceInfo.name = shareInfoBean.getProductName();
                        deviceInfo.mDeviceId = shareInfoBean.getTargetId();
                        deviceInfo.iconUrl = shareInfoBean.getProductImage();
                        deviceInfo.time = shareInfoBean.getGmtModified();


                        // The server status is shifted up by one before lookup, so status 0 maps
                        // to IMIShareStatus.valueOf(1) and status 1 to valueOf(2). The second
                        // argument is always null here.
                        ShareInfoBean shareInfoBeanNew = new ShareInfoBean(shareInfoBean.getRecordId(),
                                null,
                                shareInfoBean.getInitiatorAlias(),
                                shareInfoBean.getReceiverAlias(),
                                IMIShareStatus.valueOf(shareInfoBean.getStatus() + 1),
                                deviceInfo,
                                shareInfoBean.getGmtModified(),
                                shareInfoBean.getIsReceiver());
                        // gmtCreate is not among the constructor arguments, so it is set
                        // afterwards through setCreateTime.
                        shareInfoBeanNew.setCreateTime(shareInfoBean.getGmtCreate());

                        shareInfoBeanList.add(shareInfoBeanNew);
                    }
                    callback.onSuccess(shareInfoBeanList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Answers a pending share by sending sessionId as the only entry of recordIdList to
     * /uc/confirmShare.
     */
    @Override
    public void replyShared(String sessionId, IMIShareStatus status, final IMemberCallback<Void> callback) {
        final List<String> recordId = new ArrayList<>();
        recordId.add(sessionId);

        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/confirmShare")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2") //apiVersion
                .setAuthType("iotAuth") // iotAuth
                .addParam("recordIdList", recordId)
                .addParam("agree", IMIShareStatus.valueOf(1).equals(status) ? "1" : "0")
                .build();

        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1, "iotTRequest=" + request.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String locallizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    callback.onFailed(-1," code != 200  code= "+ code);
                    return;
                }
                callback.onSuccess(null);

            }
        });

    }

    /**
     * Shares device iotId with targetIdentityId through /uc/shareDevicesAndScenes, sending the
     * device as a one-element iotIdList.
     */
    @Override
    public void shareDevice(String iotId, final String targetIdentityId, final IMemberCallback<String> callback) {
        Map<String, Object> request = new HashMap<>();

        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);

        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/shareDevicesAndScenes")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.7") //apiVersion
                .setAuthType("iotAuth") // iotAuth
                .addParam("iotIdList", iotIdList)
                .addParam("targetIdentityId", targetIdentityId)
                .build();


        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                callback.onFailed(-1,"iotTRequest=" + request.getId() + "error=" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String locallizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    Log.d(TAG, "shareDevice() code=" + code + ",locallizeMsg=" + locallizeMsg);

                    // Known server codes are translated to IMemberCallback constants so callers
                    // can tell the cases apart. 2086 and 2106 share one constant, and any other
                    // non-200 code falls back to -1. Every branch passes the server's localized
                    // message unchanged.
                    switch (code) {
                        case 2086:
                        case 2106:
                            callback.onFailed(
                                    IMemberCallback.ERROR_CODE_ALAR_SHAER_SELF,locallizeMsg
                            );
                            break;
                        case 2087:
                            callback.onFailed(
                                    IMemberCallback.ERROR_CODE_ALAR_SHAER,locallizeMsg
                            );
                            break;
                        case 2088:
                            callback.onFailed(
                                    IMemberCallback.ERROR_CODE_ALAR_SHAER_WAIT,locallizeMsg
                            );
                            break;
                        default:
                            callback.onFailed(-1, locallizeMsg);
                            break;
                    }
                    // Returning here keeps a failed share from also reaching onSuccess below.
                    return;
                }
                // Success echoes back the targetIdentityId the caller gave; nothing is read from
                // the response data.
                callback.onSuccess(targetIdentityId);
            }
        });

    }

}
