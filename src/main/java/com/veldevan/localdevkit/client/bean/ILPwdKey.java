/*
 * Holds a device's login credentials and key material as public fields; because it is
 * Serializable, it can travel in an Android Bundle, which is how the camera client's putBundle
 * reads it.
 */
package com.veldevan.localdevkit.client.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ILPwdKey implements Serializable {

    public String mUid;
    public String mAccount = "admin";
    public String mPwd = "";
    public String mRemoteSing = "";
    public String mRemoteKey = "";
    public byte[] mPrivateKey = new byte[32];
    public byte[] mPublicKey = new byte[32];
    public byte[] mShareKey = null;

    /**
     * Resets every field except mAccount; the key arrays get new 32-byte zero arrays instead of
     * being cleared in place, and mUid becomes empty, not null.
     */
    public void resetPwd() {
        mUid = "";
        mPwd = "";
        mRemoteSing = "";
        mRemoteKey = "";
        mPrivateKey = new byte[32];
        mPublicKey = new byte[32];
        mShareKey = null;
    }

    @Override
    public String toString() {
        return "ILPwdKey{" +
                "mUid='" + mUid + '\'' +
                ", mAccount='" + mAccount + '\'' +
                ", mPwd='" + mPwd + '\'' +
                ", mRemoteSing='" + mRemoteSing + '\'' +
                ", mRemoteKey='" + mRemoteKey + '\'' +
                ", mPrivateKey=" + Arrays.toString(mPrivateKey) +
                ", mPublicKey=" + Arrays.toString(mPublicKey) +
                ", mShareKey=" + Arrays.toString(mShareKey) +
                '}';
    }

}
