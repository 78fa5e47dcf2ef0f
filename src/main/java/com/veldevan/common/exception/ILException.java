/*
 * Exception carrying an int code, a raw message, a display message and optional extra info. Most
 * constructors build displayMsg as the raw message plus "(code:N)", while the throwable-only one
 * uses the cause's message alone. getMessage returns the raw message, and getInfo falls back to it
 * when info is null or empty.
 */
package com.veldevan.common.exception;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Description: Integration Library exception class.
 * <p>
 * 项目中自定义异常，统一处理错误，可以是底层错误，也可以是感知到的错误
 */
public class ILException extends Exception {
    // 异常编码
    protected int errCode;
    // 异常描述
    protected String errMsg;
    // 供显示的异常描述
    protected String displayMsg;
    // 额外信息
    protected String info;

    public ILException(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.displayMsg = this.errMsg + "(code:" + this.errCode + ")";
    }

    public ILException(int errCode, String errMsg, String info) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.info = info;
        this.displayMsg = this.errMsg + "(code:" + this.errCode + ")";
    }

    /**
     * errCode stays 0 and errMsg copies the cause's message, which may be null.
     */
    public ILException(Throwable throwable) {
        super(throwable);
        this.errMsg = throwable.getMessage();
        this.displayMsg = this.errMsg;
    }

    public ILException(Throwable throwable, int errCode) {
        super(throwable);
        this.errCode = errCode;
        this.errMsg = throwable.getMessage();
        this.displayMsg = this.errMsg + "(code:" + this.errCode + ")";
    }

    public int getCode() {
        return errCode;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public String getInfo() {
        return TextUtils.isEmpty(info) ? errMsg : info;
    }

    @Nullable
    @Override
    public String getMessage() {
        return this.errMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        // Appends the code held now, so set a new code first; with code 5, "Busy" becomes
        // "Busy(code:5)".
        this.displayMsg = displayMsg + "(code:" + this.errCode + ")";
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Omits displayMsg and info.
        return "ILException{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
