// Stand-in for the Alibaba IoT platform SDK (API client): hands the answer on on the main thread.
package com.aliyun.iot.aep.sdk.apiclient.callback;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class IoTUIThreadCallback implements IoTCallback {

    private final IoTCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IoTUIThreadCallback(IoTCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final IoTRequest request, final Exception e) {
        handler.post(() -> callback.onFailure(request, e));
    }

    @Override
    public void onResponse(final IoTRequest request, final IoTResponse response) {
        handler.post(() -> callback.onResponse(request, response));
    }
}
