/*
 * Broadcast receiver that ignores the intent's contents and, on every broadcast it receives, logs
 * at warning level the network type that NetworkUtils reports for the context.
 */
package com.veldevan.media.player.imicloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentaria.loglib.Ilog;

public class MediaSDKReceiver extends BroadcastReceiver {
    public MediaSDKReceiver() {
    }

    /**
     * Runs on the main thread for each delivered broadcast, so the lookup done inside
     * getNetworkType must stay quick.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Ilog.w("Current Network:", NetworkUtils.getNetworkType(context));
    }
}
