/*
 * Dialog button listener that closes the host PIN screen with RESULT_CANCELED. host must be set
 * before a click.
 */
package com.veldevan.independent.ui.verify;

import android.app.Activity;
import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    DevicePinActivity host;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.setResult(Activity.RESULT_CANCELED);
        host.finish();
    }
}
