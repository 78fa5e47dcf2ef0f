/*
 * A fluent settings object owned by one FanPermissionUtils. Each setter returns this so that calls
 * chain, and buildConfig hands back the owning utils so the chain can go on to
 * startCheckPermission. The config travels to the check as a Parcelable, but only the two flags
 * and the two tip strings are written. The listener and the owner stay out, so a copy rebuilt from
 * a parcel has both as null.
 */
package com.veldevan.independent.permission;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * How a permission check asks and insists: the text of the ask dialog (none: ask the system at
 * once), whether every permission must be granted, whether the dialogs show a cancel button, the
 * tip shown when a permission was denied for good, and who hears the dialogs' buttons. The
 * FanPermissionUtils that made it is not parcelled.
 */
public class FanPermissionConfig implements Parcelable {

    private boolean forceAllPermissionsGranted;
    /**
     * The cancel button shows unless it is turned off; a config rebuilt from a parcel takes the
     * parcelled value instead of this default.
     */
    private boolean cancelBtnShow = true;
    private String askDialogTips;
    private String forceDeniedPermissionTips;
    /**
     * These fields are marked transient, but Parcelable ignores that keyword; they stay out of the
     * parcel only because writeToParcel skips them.
     */
    private transient OnForceUIActionListener onUIActionListener;
    private transient FanPermissionUtils permissionUtils;

    /**
     * Package-private, so only code in this package, such as FanPermissionUtils, creates a config
     * tied to its owner.
     */
    FanPermissionConfig(FanPermissionUtils permissionUtils) {
        this.permissionUtils = permissionUtils;
    }

    /**
     * Ends the configuration and goes back to the check.
     */
    public FanPermissionUtils buildConfig() {
        // Returns the owner given at construction, or null on a config rebuilt from a parcel.
        return permissionUtils;
    }

    public boolean isForceAllPermissionsGranted() {
        return forceAllPermissionsGranted;
    }

    public FanPermissionConfig setForceAllPermissionsGranted(boolean forceAllPermissionsGranted) {
        this.forceAllPermissionsGranted = forceAllPermissionsGranted;
        return this;
    }

    public boolean isCancelBtnShow() {
        return cancelBtnShow;
    }

    public FanPermissionConfig setCancelButtonShow(boolean cancelBtnShow) {
        this.cancelBtnShow = cancelBtnShow;
        return this;
    }

    public String getAskDialogTips() {
        return askDialogTips;
    }

    public FanPermissionConfig setAskDialogTips(String askDialogTips) {
        this.askDialogTips = askDialogTips;
        return this;
    }

    public String getForceDeniedPermissionTips() {
        return forceDeniedPermissionTips;
    }

    public FanPermissionConfig setForceDeniedPermissionTips(String forceDeniedPermissionTips) {
        this.forceDeniedPermissionTips = forceDeniedPermissionTips;
        return this;
    }

    public OnForceUIActionListener getOnUIActionListener() {
        return onUIActionListener;
    }

    public FanPermissionConfig setOnUIActionListener(OnForceUIActionListener onUIActionListener) {
        this.onUIActionListener = onUIActionListener;
        return this;
    }

    /**
     * Hears the buttons of the denied dialogs: go on (to the request or the settings) or cancel.
     */
    public interface OnForceUIActionListener {
        void onGoto(View dialogInterface);

        void onCancel(View dialogInterface);
    }

    /**
     * Reads must follow writeToParcel's order: the two flags as bytes, then the two tip strings.
     * Any nonzero byte reads as true.
     */
    protected FanPermissionConfig(Parcel in) {
        forceAllPermissionsGranted = in.readByte() != 0;
        cancelBtnShow = in.readByte() != 0;
        askDialogTips = in.readString();
        forceDeniedPermissionTips = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(forceAllPermissionsGranted ? (byte) 1 : (byte) 0);
        dest.writeByte(cancelBtnShow ? (byte) 1 : (byte) 0);
        dest.writeString(askDialogTips);
        dest.writeString(forceDeniedPermissionTips);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FanPermissionConfig> CREATOR = new Creator<FanPermissionConfig>() {
        @Override
        public FanPermissionConfig createFromParcel(Parcel in) {
            return new FanPermissionConfig(in);
        }

        @Override
        public FanPermissionConfig[] newArray(int size) {
            return new FanPermissionConfig[size];
        }
    };
}
