/*
 * Hooks the app into the token manager's refresh events and turns an invalidated or expired token
 * into a local broadcast named ACTION_authorized_fail for other components to react to. Setup runs
 * only in the main process. onDestroy removes every token listener from the manager obtained
 * through ILAuthKit.
 */
package com.veldevan.independent.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.auth.ILAuthKit;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;
import com.veldevan.sdk.utils.ActivityUtils;
import com.fentaria.loglib.Ilog;

public class IMITokenSDK implements IBaseSdk {

    @Override
    public void onInit(final Context context) {
        // Other processes return before registering, so they never receive refresh callbacks or
        // send the broadcast.
        if (!ActivityUtils.isMainProcess(context)) {
            return;
        }
        Log.i("ILTokenManager", " TelveLiaTokenSDK enter ");
        ILTokenManager tokenManager = ILTokenManager.getInstance();
        tokenManager.registerTokenListener(new ITokenListener() {
            @Override
            public void onRefreshFailed(TokenManageError error) {
                Ilog.e("ILTokenManager", "imi token onRefreshFailed: "+error.getErrorInfo());
                // Only an invalidated token signals failed authorization; any other refresh error
                // is just logged.
                if (error.getErrorCode() == TokenManageError.TOKEN_ERROR_INVALIDATE) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_authorized_fail"));
                }
            }

            @Override
            public void onRefreshSuccess(ILAuthInfo info) {
                Ilog.i("ILTokenManager", "imi token onRefreshSuccess.");
            }

            @Override
            public void onRefreshTokenExpired() {
                Ilog.i("ILTokenManager", "imi token onTokenExpired.");
                // Expiry sends the same broadcast as an invalidated token, so receivers cannot
                // tell the two cases apart.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_authorized_fail"));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes all listeners on that manager, not only the one added in onInit.
        ILAuthKit.getDefault().getTokenManager().unRegisterAllTokenListener();
    }
}
