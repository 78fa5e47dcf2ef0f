/*
 * A process-wide holder that creates the auth provider, the FastBle scanner and the FastBle
 * connection on first request and returns the same instances after that. init must be called
 * before scanning or connecting, since it initialises and tunes the shared BleManager. release
 * tears down each object that was created and clears its field, so the next getter call builds a
 * new one. Only the Context passed on the first call to a getter is kept, and later contexts are
 * ignored.
 */
package com.veldevan.link.telvelia;

import android.content.Context;

import com.veldevan.link.telvelia.auth.IAuthProvider;
import com.veldevan.link.telvelia.auth.ILWDAuthRegister;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.link.protocol.IBluetoothFilter;
import com.clj.fastble.BleManager;
import com.fentaria.loglib.Ilog;

public class ILWDManager {

    private IAuthProvider authProvider;
    private IBluetoothDevScanner devScanner;
    private IWDConnection wdConnection;
    private IBluetoothFilter bluetoothFilter;

    private ILWDManager() {
    }

    /**
     * Holder-class idiom: the instance is created when getInstance is first called, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ILWDManager instance = new ILWDManager();
    }

    public static ILWDManager getInstance() {
        return SingletonHolder.instance;
    }

    public IAuthProvider getAuthProvider() {
        if (authProvider == null) {
            authProvider = new ILWDAuthRegister().getProvider();
        }
        return authProvider;
    }

    public IBluetoothDevScanner getBluetoothDevScanner(Context context) {
        if (devScanner == null) {
            devScanner = new ILBluetoothScanner_Fast(context);
        }
        return devScanner;
    }

    public IWDConnection getWDConnection(Context context) {
        if (wdConnection == null) {
            wdConnection = new ILBleConnection_Fast(context);
        }
        return wdConnection;
    }

    public int init(Context context) {
        // The application context is passed so the manager does not hold on to an Activity. The
        // return value of init is handed back unchanged.
        int i = BleManager.getInstance().init(context.getApplicationContext());
        BleManager.getInstance()
                .enableLog(true)
                .setLogger((level, tag, msg) -> {
                    log(level, tag, msg);
                })
                .setReConnectCount(3, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
        return i;
    }

    private static void log(int level, String tag, String msg) {
        // The level is ignored: every library message is logged at info level.
        Ilog.i(tag, msg);
    }

    public void release() {
        if (devScanner != null) {
            // The scanner is released first, and its releaseScanner destroys the shared BleManager
            // before the connection is released.
            devScanner.releaseScanner();
            devScanner = null;
        }
        if (wdConnection != null) {
            wdConnection.release();
            wdConnection = null;
        }
        if (authProvider != null) {
            authProvider.release();
            authProvider = null;
        }
    }

}
