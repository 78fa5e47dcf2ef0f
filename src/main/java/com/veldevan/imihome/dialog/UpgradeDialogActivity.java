/*
 * Hosts the upgrade prompt in its own activity. It sets a plain layout, then shows an
 * ImiUpgradeDialog that cannot be cancelled by an outside touch or the back key, with its subtitle
 * taken from app_version_too_low_to_use. Both decision callbacks are empty, so tapping confirm
 * only switches the dialog into its waiting state.
 */
package com.veldevan.imihome.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.ActivityHook;

public class UpgradeDialogActivity extends AppCompatActivity {

    private String TAG = "UpgradeDialogActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, UpgradeDialogActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityHook.hookOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_dialog);
        ImiUpgradeDialog dialog = ImiUpgradeDialog.show(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSubTitleText(R.string.app_version_too_low_to_use);
        dialog.setOnClickDecisionListener(new ImiUpgradeDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickOk(View view) {

            }
        });
    }

}
