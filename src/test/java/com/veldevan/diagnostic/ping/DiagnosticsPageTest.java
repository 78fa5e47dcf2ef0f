package com.veldevan.diagnostic.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.constant.ILHttpConstants;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MySettingActivity;
import com.veldevan.imihome.activity.UserInfoActivity;
import com.veldevan.imihome.activity.config.SettingConfigActivity;
import com.veldevan.imihome.activity.debug.PingActivity;
import com.veldevan.imihome.activity.server.ServeCodeChooseActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the start, in a debug build (where the settings page shows the app's own
 * settings): My tab, settings, app settings; the server environment chosen there is kept where
 * the network setup reads it and shown, and the network diagnosis entry opens the ping page,
 * which diagnoses the servers that diagnostic/info.json names and shows each step's result; the
 * settings page's server choice sets the chosen region as the app's, and the server choice marks
 * the region already chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsPageTest {

    @Test
    public void serverChoiceIsKeptAndThePingPageOpens() {
        ImiHomeMainActivity main = TheProgram.startSignedIn();

        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // the user info page loads the account's profile (a whitelisted account sees the app
        // settings), which the diagnosis names
        TheProgram.answer("api/app/account/info", "{\"uid\":\"u-1\",\"nickName\":\"Ann\",\"whitelist\":true}");
        main.findViewById(R.id.rl_user_info).performClick();
        UserInfoActivity info = TheProgram.open(main, UserInfoActivity.class);
        TheProgram.waitUntil("the account's profile", () -> LoginPlatform.getInstance().getLoginComponent().getIMIPeople() != null);
        info.finish();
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

        // the ping page diagnoses this machine's servers (diagnostic/info.json: 127.0.0.1:80,
        // where nothing listens): the network and the names pass, the connection fails
        config.findViewById(R.id.setting_config_ping).performClick();
        PingActivity ping = TheProgram.open(config, PingActivity.class);
        View finished = ping.findViewById(R.id.ping_finish_tips_root);
        TheProgram.waitUntil("the ping to finish", () -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
        assertEquals(text(ping, R.string.imi_diagnostic_error_finish_tips), text(ping, R.id.ping_state_text));
        assertEquals(text(ping, R.string.ping_network_success), text(ping, R.id.ping_network_text));
        assertEquals(text(ping, R.string.ping_dns_success), text(ping, R.id.ping_dns_text));
        assertEquals(text(ping, R.string.ping_server_fail), text(ping, R.id.ping_server_text));

        // the settings page's server choice: a region's row, confirmed, becomes the app's region
        ping.finish();
        settings.findViewById(R.id.setting_service_code_choose).performClick();
        ServeCodeChooseActivity servers = TheProgram.open(settings, ServeCodeChooseActivity.class);
        servers.findViewById(R.id.item_domain_sg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TheProgram.idle();
        assertTrue(servers.findViewById(R.id.item_domain_sg).isSelected());
        assertEquals("SG", ImiSDKManager.getInstance().getAppCountry().domainAbbreviation);
        assertTrue(servers.isFinishing());
    }

    @Test
    public void serverChoiceMarksTheRegionAlreadyChosen() {
        TheProgram.start();
        ImiSDKManager.getInstance().setAppCountry("DE");
        ServeCodeChooseActivity servers = Robolectric.buildActivity(ServeCodeChooseActivity.class).setup().get();
        assertTrue(servers.findViewById(R.id.item_domain_de).isSelected());
        assertFalse(servers.findViewById(R.id.item_domain_cn).isSelected());

        // a region that the page does not list marks no row
        ImiSDKManager.getInstance().setAppCountry("FR");
        servers = Robolectric.buildActivity(ServeCodeChooseActivity.class).setup().get();
        assertFalse(servers.findViewById(R.id.item_domain_de).isSelected());
        assertFalse(servers.findViewById(R.id.item_domain_cn).isSelected());
    }

    /** The text of a string resource, or of the page's text view of that id. */
    private static String text(android.app.Activity page, int id) {
        TextView view = page.findViewById(id);
        return view != null ? view.getText().toString() : page.getString(id);
    }
}
