package com.veldevan.imihome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.widget.gesturelock.GestureLockView;
import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.sdk.utils.ApkUtil;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** From the My tab, the user info renames the account (the new nickname goes to the cloud), the
 * about page shows the version and recalls the privacy and licence texts, the upgrade page checks the version,
 * the security settings' gesture pad checks a pattern. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {

    @Test
    public void nicknameChangeIsSentToTheCloud() {
        TheProgram.answer("api/app/account/nickname", "\"ok\"");
        // twelve cameras of the account, more than the upgrade page's list lays out at once
        StringBuilder cameras = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            cameras.append(i == 1 ? "[" : ",").append("{\"iotId\":\"iot-").append(i).append("\",\"productKey\":\"pk-1\",\"nickName\":\"Cam ")
                    .append(i).append("\",\"productName\":\"Camera\",\"status\":1,\"owned\":1,\"isAli\":true}");
        }
        ImiHomeMainActivity main = TheProgram.startWithDevices(cameras.append("]").toString());
        MainTabs.tap(main, R.string.main_bottom_bar_my);
        main.findViewById(R.id.rl_user_info).performClick();
        UserInfoActivity info = TheProgram.open(main, UserInfoActivity.class);

        info.findViewById(R.id.user_info_name).performClick();
        MLAlertDialog rename = (MLAlertDialog) ShadowDialog.getLatestDialog();
        // the name field of the dialog, as the builder made it
        android.widget.EditText name = findEdit(rename.getWindow().getDecorView());
        name.setText("Mira");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TheProgram.idle();

        assertEquals("Mira", TheProgram.request("api/app/account/nickname").getRequestUrl().queryParameter("nickname"));

        // about: the installed version, and the privacy text recalled
        main.findViewById(R.id.rlAbout).performClick();
        AboutActivity about = TheProgram.open(main, AboutActivity.class);
        assertEquals("V" + ApkUtil.getVersionName(about), ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        about.findViewById(R.id.rl_privacy_root).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL).contains("privacy"));
        about.findViewById(R.id.rl_license_root).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL).contains("license"));

        // the version check: the upgrade page asks the cloud with the installed version
        TheProgram.answer("api/app/ali/version/v2/android", "{\"appVersion\":\"9.9.9\",\"appVersionCode\":999999,\"issueLog\":\"fixes\"}");
        // each camera has a newer firmware
        TheProgram.deviceCloud(request -> {
            switch (request.getPath()) {
                case "/thing/ota/info/queryByUser":
                    return IoTAPIClientImpl.response(200, new JSONObject().put("currentVersion", "fw_1.2.3_4").put("version", "fw_1.2.4_0"), "ok");
                case "/living/ota/progress/get":
                    return IoTAPIClientImpl.response(200, new JSONObject().put("step", 0).put("status", "SUCCEEDED"), "ok");
                default:
                    return IoTAPIClientImpl.response(200, null, "ok");
            }
        });
        main.findViewById(R.id.rl_update).performClick();
        UpgradeActivity upgrade = TheProgram.open(main, UpgradeActivity.class);
        assertEquals(String.valueOf(ApkUtil.getVersionCode(main)),
                TheProgram.request("api/app/ali/version/v2/android").getRequestUrl().queryParameter("versionCode"));
        // a newer version on the cloud: the page shows its notes
        TheProgram.waitUntil("the newer version's notes", () -> "fixes".equals(((android.widget.TextView) upgrade.findViewById(R.id.upgrade_info)).getText().toString()));
        assertEquals("fixes", ((android.widget.TextView) upgrade.findViewById(R.id.upgrade_info)).getText().toString());

        // upgrade all asks the device cloud to upgrade every camera, listed on screen or not
        RecyclerView devices = upgrade.findViewById(R.id.device_upgrade_list);
        TheProgram.waitUntil("the upgrade page to list the twelve cameras", () -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 12);
        TheProgram.idle();
        IoTAPIClientImpl.clearRequests();
        upgrade.findViewById(R.id.upgrade_all_btn).performClick();
        TheProgram.waitUntil("the device cloud to be asked to upgrade the twelve cameras",
                () -> IoTAPIClientImpl.getRequests().stream().filter(r -> r.getPath().equals("/thing/ota/batchUpgradeByUser")).count() == 12);

        // the gesture lock: settings, security settings, the pad checks the pattern drawn
        main.findViewById(R.id.rlSetting).performClick();
        MySettingActivity settings = TheProgram.open(main, MySettingActivity.class);
        settings.findViewById(R.id.setting_security).performClick();
        SecuritySettingActivity security = TheProgram.open(settings, SecuritySettingActivity.class);
        security.findViewById(R.id.setting_create_gesture).performClick();
        GestureLockView pad = TheProgram.open(security, SettingGestureLockActivity.class).findViewById(R.id.gesture_pad_view);
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 300);
        draw(pad, 0, 1, 2);
        assertEquals(0xFFE53935, firstPoint(pad)); // wrong: shown in the error colour
        draw(pad, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals(0xFFB0B0B0, firstPoint(pad)); // right: the pad is cleared
    }

    /** Draws a pattern through the points (row by row, 100 px cells) with one finger. */
    private static void draw(View pad, int... points) {
        for (int i = 0; i <= points.length; i++) {
            int point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, action, point % 3 * 100 + 50, point / 3 * 100 + 50, 0));
        }
    }

    private static int firstPoint(View pad) {
        Bitmap shown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(shown));
        return shown.getPixel(50, 50);
    }

    private static android.widget.EditText findEdit(android.view.View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEdit(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
