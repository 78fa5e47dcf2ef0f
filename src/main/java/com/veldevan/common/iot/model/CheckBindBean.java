/*
 * Holds the result of a bind check: a return code, a bound device id and a check-after value, each
 * with a getter and setter.
 */
package com.veldevan.common.iot.model;

public class CheckBindBean {

    /**
     * Fields keep underscore names while the accessors use camel case, so anything that maps
     * fields by name sees the underscore forms.
     */
    private int check_after;
    private String bind_did;
    private int ret;

    public String getBindDid() {
        return bind_did;
    }

    public int getCheckAfter() {
        return check_after;
    }

    public int getRet() {
        return ret;
    }

    public void setBindDid(String bind_did) {
        this.bind_did = bind_did;
    }

    public void setCheckAfter(int check_after) {
        this.check_after = check_after;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
