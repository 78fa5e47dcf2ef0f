/*
 * Implements the login component for one account SDK by running its OAuth authorization flow and
 * reporting the result through the inherited sendSuccess, sendError and sendCancel. loginImpl
 * starts the authorization from an Activity and hands the returned future to waitFutureResult,
 * which blocks on it inside an AsyncTask. onDestroy cancels a pending task. Register is a no-op,
 * logout reports success at once, and no people object is provided.
 */
package com.veldevan.misdk.auth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import com.xiaomi.accountsdk.diagnosis.DiagnosisController;

import java.io.IOException;

public class MIAuthComponent extends LoginComponent {

    /**
     * Computed once when the class is loaded; a value that is not a valid long makes parseLong
     * throw, and class initialization fails.
     */
    public static final long MI_APP_ID = getMiAppId();
    private static final boolean keepCookies = false;
    private static final int[] scope = new int[]{1, 3, 6000};

    /**
     * Holds the pending result wait so onDestroy can cancel it; reset to null after cancelling.
     */
    private AsyncTask waitResultTask;

    public MIAuthComponent() {

        super(SDKType.TYPE_MI.value());
    }

    @Override
    public void registerImpl() {
        // no regist
    }

    @Override
    public IMIPeople getIMIPeople() {
        return null;
    }

    @Override
    public void logoutImpl() {
        // Nothing is torn down; success is reported immediately.
        sendSuccess("success");
    }

    @Override
    public void loginImpl(Context context, Bundle bundle) {

        // Set up on the application context, so the Activity passed in is not retained by this
        // call.
        DiagnosisController.init(context.getApplicationContext(), "oauth");
        XiaomiOAuthorize authorize = new XiaomiOAuthorize()
                .setAppId(MI_APP_ID)
                .setRedirectUrl("http://127.0.0.1:8090/service/taurus/auth/callback")
                .setKeepCookies(keepCookies);
        // The context must be an Activity here, otherwise the cast throws ClassCastException.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = authorize.startGetOAuthCode((Activity) context);
        waitFutureResult(future);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waitResultTask != null && !waitResultTask.isCancelled()) {
            // Passing false lets a blocking getResult() finish rather than interrupting it;
            // cancelling also stops onPostExecute from running.
            waitResultTask.cancel(false);
            waitResultTask = null;
        }
    }

    public static long getMiAppId() {
        return Long.parseLong(OEMUtils.getOemUtils().getPushId("XIAOMI"));
    }

    private void processAuthResult(XiaomiOAuthResults result) {
        // On success only the authorization code is forwarded.
        sendSuccess(result.getCode());
    }

    /**
     * Generic in the future's result type; onPostExecute acts only on an XiaomiOAuthResults result
     * and ignores any other non-null value.
     */
    private <V> void waitFutureResult(final XiaomiOAuthFuture<V> future) {
        waitResultTask = new AsyncTask<Void, Void, V>() {
            Exception error;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected V doInBackground(Void... params) {
                try {
                    // Blocks until the authorization flow finishes, which is why it runs in
                    // doInBackground.
                    return future.getResult();
                } catch (IOException e) {
                    error = e;
                    // IO failures and authentication failures both report -1001, so callers cannot
                    // tell them apart by code.
                    sendError(e.toString(), -1001);
                } catch (OperationCanceledException e) {
                    error = e;
                    // User cancellation is reported as a cancel, not as an error.
                    sendCancel();
                } catch (XMAuthericationException e) {
                    error = e;
                    sendError(e.toString(), -1001);
                }
                // A null result with error set means failure.
                return null;
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    if (result instanceof XiaomiOAuthResults) {
                        processAuthResult((XiaomiOAuthResults) result);
                    }
                } else {
                    // The error was already reported to the login caller in doInBackground; here
                    // it is only printed.
                    if (error != null) {
                        error.printStackTrace();
                    } else {
                        Log.e("", "login failed");
                    }
                }
            }
        }.execute();
    }

}
