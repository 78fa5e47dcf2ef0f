/*
 * Generic envelope that Gson fills from each alarm service response: a status code, a description,
 * extra result text, a retriable flag and the typed payload in data. The string getters turn null
 * into an empty string, so callers can compare them without null checks.
 */
package com.melvenex.cameralib.ui.alarm.source;

import android.text.TextUtils;

import java.io.Serializable;

public class MiResultData<T> implements Serializable {
    // 默认0 表示成功
    private String code;
    // 异常的描述
    private String description;
    //其它的信息
    private String result;
    private String retriable;
    private T data;


    public String getCode() {
        return code == null ? "" : code;
    }

    public T getData() {
        return data;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getResult() {
        return result == null ? "" : result;
    }

    public String getRetriable() {
        return retriable == null ? "" : retriable;
    }

    /**
     * A missing code reads as "", so only an explicit "0" counts as success.
     */
    public boolean isSuccess() {
        String acceptCode = "0";
        return TextUtils.equals(getCode(), acceptCode);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRetriable(String retriable) {
        this.retriable = retriable;
    }
}
