/*
 * Pairs a code string used for scan recognition with a bind key. Both are given to the
 * constructor, and each can later be replaced through its setter.
 */
package com.veldevan.common.iot.model;

public class QRCodeBean {

    private String qrCode;// 该产品码用于扫一扫识别
    private String bindKey;

    public String getBindKey() {
        return bindKey;
    }

    public String getQrCode() {
        return qrCode;
    }

    /**
     * This is the only constructor declared, so both values are supplied when the object is built.
     * Nulls are accepted, and toString prints them as null.
     */
    public QRCodeBean(String qrCode, String bindKey) {
        this.qrCode = qrCode;
        this.bindKey = bindKey;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public String toString() {
        return "QRCodeBean{" +
                "qrCode='" + qrCode + '\'' +
                ", bindKey='" + bindKey + '\'' +
                '}';
    }

}
