/*
 * Shows the user experience plan dialog for a device whose model is veldevan.lamp, clicks the
 * first clickable span in the dialog's sub-title text, and checks that the browser activity
 * started by that click gets a URL containing the model's doc path.
 */
package com.veldevan.independent.pub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.veldevan.base.browser.BaseBrowserActivity;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user experience plan dialog of a device: its plan name links to the plan page of the
 * device's model.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlanDialogTest {

    @Test
    public void planDialogOfADeviceLinksToItsModelsPlanPage() {
        ImiHomeMainActivity main = TheProgram.start();
        DeviceInfo lamp = new DeviceInfo();
        lamp.mModel = "veldevan.lamp";

        UserExpericentPlanDialogUtils.showUserPlanDialog(main, lamp, null);
        Dialog plan = ShadowDialog.getLatestDialog();
        assertTrue(plan.isShowing());
        TextView text = plan.findViewById(R.id.imi_dialog_sub_title_view);
        Spanned content = (Spanned) text.getText();
        // The loop drains every activity start recorded so far, so the next start read afterwards
        // can only come from the span click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        // The span is called directly with the TextView, the same call a tap on the linked text
        // makes.
        content.getSpans(0, content.length(), ClickableSpan.class)[0].onClick(text);

        String url = shadowOf(main).getNextStartedActivity().getStringExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL);
        assertTrue(url, url.contains("doc/veldevan.lamp/"));
    }
}
