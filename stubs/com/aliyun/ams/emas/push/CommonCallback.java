// Stand-in for the Alibaba EMAS push SDK: result of a push-channel call.
package com.aliyun.ams.emas.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
