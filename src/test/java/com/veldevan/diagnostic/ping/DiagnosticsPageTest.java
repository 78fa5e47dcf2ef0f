package com.veldevan.diagnostic.ping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.constant.ILHttpConstants;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MySettingActivity;
import com.veldevan.imihome.activity.config.SettingConfigActivity;
import com.veldevan.imihome.activity.debug.PingActivity;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 31 from the start, in a debug build (where the settings page shows the app's own
 * settings): My tab, settings, app settings; the server environment chosen there is kept where
 * the network setup reads it and shown, and the network diagnosis entry opens the ping page.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPageTest {

    @Test
    public void serverChoiceIsKeptAndThePingPageOpens() {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        // as HomeApplication sets it in a debug build
        ImiSDKManager.getInstance().setDebug(true);

        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        main.findViewById(R.id.rlSetting).performClick();
        MySettingActivity settings = TheProgram.open(main, MySettingActivity.class);
        View appSettings = settings.findViewById(R.id.setting_app_setting);
        assertEquals(View.VISIBLE, appSettings.getVisibility());
        appSettings.performClick();
        SettingConfigActivity config = TheProgram.open(settings, SettingConfigActivity.class);
        TextView shown = config.findViewById(R.id.setting_config_service_value);
        assertEquals(ILHttpConstants.RELEASE, shown.getText().toString());

        config.findViewById(R.id.setting_config_service).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.service_item_debug).performClick();
        choice.findViewById(R.id.tv_confirm).performClick();
        TheProgram.idle();

        assertEquals(ILHttpConstants.DEBUG, SharePreUtil.getString(config, ILHttpConstants.SP_KEY_SERVICE_CONFIG, ""));
        assertEquals(ILHttpConstants.DEBUG, shown.getText().toString());

        config.findViewById(R.id.setting_config_ping).performClick();
        Intent ping = shadowOf(config).getNextStartedActivity();
        assertEquals(PingActivity.class.getName(), ping.getComponent().getClassName());
    }
}
