/*
 * Holds a user's name, user ID, two icon values and a password flag, and each String getter
 * returns an empty string in place of null, so callers need no null checks.
 */
package com.veldevan.sdk.login;

public class IMIAccount {

    private String userName;
    private String icon;
    private String userID;
    private String mIcon320;
    /**
     * A plain flag that defaults to false, so unlike the strings it needs no null handling.
     */
    private boolean password;

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public String getUserID() {
        return userID == null ? "" : userID;
    }

    public String getIcon320() {
        return mIcon320 == null ? "" : mIcon320;
    }

    public boolean isPassword() {
        return password;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setIcon320(String mIcon320) {
        this.mIcon320 = mIcon320;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
