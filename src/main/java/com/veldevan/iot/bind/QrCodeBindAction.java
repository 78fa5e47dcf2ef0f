/*
 * Binds a device scanned from a QR code by polling the cloud token-check API until it confirms the
 * binding. action starts startBindPolling with the model and the code's bind key, and each
 * subscription sends one request through requestTokenCheck. asJsonObject turns any result that is
 * not a JSON body with code 200 into null, which fails the stream and lets RetryWithDelay
 * resubscribe. A confirmed result becomes a DeviceInfo reported through notifyBindSuccess, and any
 * error that ends the stream is reported as a timeout. stop() disposes the subscription and drops
 * the callback.
 */
package com.veldevan.iot.bind;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.QRCodeBean;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.link.utils.RetryWithDelay;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QrCodeBindAction implements IDevBindAction {

    private static final String TAG = "e";

    /**
     * Nulled after the first success or error report and by stop(), so at most one result reaches
     * the UI.
     */
    private IDeviceLinkManager.IBindDeviceCallback bindCallback;
    /**
     * Captured in onSubscribe so stop() can cancel the polling along with any pending retry.
     */
    private Disposable disposable;
    private final QRCodeBean qrCode;

    /**
     * Set by stop(); action clears it before polling starts.
     */
    private boolean stopped = false;

    public QrCodeBindAction(QRCodeBean QRCodeBean) {
        this.qrCode = QRCodeBean;
    }


    @Override
    public void action(DeviceInfo device) {
        stopped = false;
        Log.d(TAG, "action: " + qrCode.toString());
        // The device name is always empty here, so the request carries at most the bind key as
        // token and the product key, each only when non-empty.
        startBindPolling(device.getModel(), "", qrCode.getBindKey());
    }


    @Override
    public void notifyBindError(ILBindError throwable) {
        if (bindCallback != null) {
            bindCallback.onBindError(throwable);
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + bindCallback);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
            bindCallback = null;
        }

    }


    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        this.bindCallback = callback;
    }

    @Override
    public void stop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopped = true;
        bindCallback = null;
    }

    private void startBindPolling(String productKey, String deviceName, String bindKey) {
        if (stopped) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(bindKey)) {
            params.put("token", bindKey);
        }
        if (!TextUtils.isEmpty(productKey)) {
            params.put("productKey", productKey);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            params.put("deviceName", deviceName);
        }

        // Each resubscription re-emits params, so flatMap calls createTokenCheck again and a fresh
        // request is sent.
        Observable.just(params).flatMap(o -> createTokenCheck(params, o))
                .map(QrCodeBindAction::asJsonObject)
                .delay(1, TimeUnit.SECONDS)
                .retryWhen(new RetryWithDelay(40, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull JSONObject data) {
                        // Runs on the main thread because of observeOn. Only the product key and
                        // device name are taken from the reply; the token comes from the QR bind
                        // key.
                        Ilog.i(TAG, " bind onNext data " + data.toString());
                        String iotId = data.optString("iotId");
                        String model = data.optString("productKey");
                        String deviceId = data.optString("deviceName");
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setToken(qrCode.getBindKey());
                        deviceInfo.setModel(model);
                        deviceInfo.setDeviceName(deviceId);
                        Ilog.i(TAG, "  等待建立綁定关系 ");
                        notifyBindSuccess(deviceInfo);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Ilog.i(TAG, "timeLoopPullBindStatus  bind timeout " + e.toString());
                        // Any error that ends the stream is reported as a timeout, including the
                        // one left when retrying stops.
                        notifyBindError(ILBindError.ERROR_TIMEOUT());

                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(TAG, "timeLoopPullBindStatus  onComplete");
                    }
                });
    }

    private ObservableSource createTokenCheck(Map params, Map o) {
        // Sends the captured params; one request is made per subscription.
        return Observable.create(emitter -> requestTokenCheck(params, emitter));
    }

    private void requestTokenCheck(Map params, ObservableEmitter emitter) {
        if (!ILNetworkUtils.isNetworkAvailable(BaseApp.getContext())) {
            // Without a network the emitted string maps to null, which fails the stream and leads
            // to another attempt; the stream is not completed here.
            emitter.onNext("NetWork not Available , wait 2000ms ");
            return;
        }
        IoTRequest request = new IoTRequestBuilder().setPath("/awss/token/check")
                .setApiVersion("1.0.8").setAuthType("iotAuth")
                .setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Ilog.e(TAG, " onFailure errorInfo " + e.toString());
                // Transport failures are emitted as text so they are retried like any other
                // non-JSON result.
                emitter.onNext(e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                Ilog.i(TAG, "timeLoop  onSuccess data " + data);
                // Only a JSON body with code 200 ends the poll: it is emitted and the stream
                // completes.
                if (data instanceof JSONObject && 200 == response.getCode()) {
                    JSONObject jsonObject = (JSONObject) data;
                    emitter.onNext(jsonObject);
                    emitter.onComplete();
                    Ilog.d(TAG, "onResponse bindDeviceInternal data JSONObject" + jsonObject.toString());
                } else {
                    // 非JSON结果在后续map中转为null，触发重试
                    emitter.onNext(response.toString());
                }
            }
        });
    }

    private static JSONObject asJsonObject(Object response) {
        if (response instanceof JSONObject) {
            return (JSONObject) response;
        }
        // RxJava 2 does not allow map to return null, so this return makes map signal an error
        // that retryWhen receives.
        return null;
    }

}
