package com.veldevan.imihome.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the My tab's user info renames the account; the new nickname goes to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void nicknameChangeIsSentToTheCloud() {
        TheProgram.answer("api/app/account/nickname", "\"ok\"");
        ImiHomeMainActivity main = TheProgram.startSignedIn();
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
