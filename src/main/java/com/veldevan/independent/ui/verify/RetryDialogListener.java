/*
 * Dialog button listener that passes the click to the host's onRetryClick. host must be set first.
 */
package com.veldevan.independent.ui.verify;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    DevicePinActivity host;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.onRetryClick();
    }
}
