/*
 * Carries a bind flag, a password flag and an int state through plain getters and setters. Nothing
 * relates or validates them, and unset fields stay false or 0.
 */
package com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean;

public class AccountBindResult {
    public int getState() {
        return state;
    }

    public boolean isBind() {
        return bind;
    }

    public boolean isPassword() {
        return password;
    }

    private boolean bind;

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setState(int state) {
        this.state = state;
    }

    private boolean password;
    private int state;
    
}
