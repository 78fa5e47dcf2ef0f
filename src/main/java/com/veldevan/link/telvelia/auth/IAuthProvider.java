package com.veldevan.link.telvelia.auth;

import android.content.Context;

import com.veldevan.link.telvelia.callback.IAuthProviderListener;
import com.veldevan.link.telvelia.callback.IAuthStateListener;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

/**
 * The Device's Auth Provider  - Registration & Login
 */
public interface IAuthProvider {


    /**
     * Log in to the device
     *
     * @param context             Context
     * @param bleBlePeripheral    BleDevice
     * @param iAuthStateListener IAuthStateListener
     */
    void loginDevice(Context context, ILBlePeripheral bleBlePeripheral, IAuthStateListener iAuthStateListener);

    /**
     * Register the device
     *
     * @param context         Context
     * @param bleBlePeripheral BleDevice
     * @param authListener    IAuthStateListener
     */
    void registerDevice(Context context, ILBlePeripheral bleBlePeripheral, IAuthStateListener authListener);

    /**
     * Am I Login?
     *
     * @return boolean
     */
    boolean isLogin();

    /**
     * Bind Result Message
     *
     * @param success Login  - Success/Fail
     * @param iAuthProviderListener     IAuthProviderListener
     */
    void bindResultAck(boolean success, IAuthProviderListener iAuthProviderListener);

    /**
     * Release All Resources
     */
    void release();
}
