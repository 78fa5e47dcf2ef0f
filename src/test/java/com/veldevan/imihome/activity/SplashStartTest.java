/*
 * Each test builds the splash in Robolectric and idles the main looper by hand after each step,
 * because its dialogs and the start of the next page are posted to that looper. The first launch
 * must wait on the consent dialog and start nothing until `ProgramStart.answer` agrees. A consent
 * stored beforehand must skip the dialog. A denied permission prompt, left with back, must still
 * reach the main page. The last test checks that `AnimationUtils` lets a show win over a fade-out
 * already under way.
 */
package com.veldevan.imihome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaria.utils.AnimationUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.imihome.HomeApplication;
import com.veldevan.imihome.ProgramStart;
import com.veldevan.imihome.R;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The start from the splash, through the privacy consent, to the main page and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void firstLaunchAsksConsentThenOpensTheMainPageWithItsTabs() {
        // The runner creates the app's own application class, so its start-up code has run before
        // the splash is built.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HomeApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the splash's posted work, which shows the consent dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals(splash.getString(R.string.agree_and_continue),
                ((TextView) consent.findViewById(com.xiaomi.common.R.id.alarm_dialog_open)).getText().toString());
        // While the consent waits, the splash has started no activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Agree, answer the location ask and allow the system prompt, as a person would.
        ProgramStart.answer(splash);

        assertFalse(ExperiencePrivacyUtils.isShowAppPrivacy(splash));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ImiHomeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main page is built from the very intent the splash sent, so whatever that intent
        // carries reaches it.
        ImiHomeMainActivity main = Robolectric.buildActivity(ImiHomeMainActivity.class, next).setup().get();
        LinearLayout tabs = main.findViewById(R.id.main_tab_bar);
        // home, cloud, messages, scenes, my: the switches of assets/oemConfig.json
        assertEquals(5, tabs.getChildCount());
        // The tab bar's children are TextViews, in the order home first and my last.
        assertEquals(main.getString(R.string.main_bottom_bar_homepage), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.main_bottom_bar_my), ((TextView) tabs.getChildAt(4)).getText().toString());
    }

    @Test
    public void storedConsentOpensTheMainPageWithoutAsking() {
        Context context = RuntimeEnvironment.getApplication();
        // Both stored values are set before the splash is created, since it reads them when it
        // starts.
        ExperiencePrivacyUtils.setShowAppPrivacy(context, false);
        SharePreUtil.putBoolean(context, "first_center_app", true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric resets its dialog record between tests, so null here means this splash
        // showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ImiHomeMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedLocationLeftWithBackStillOpensTheMainPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // agree to the consent, then to the location ask
        for (int i = 0; i < 2; i++) {
            // The consent and the location ask use the same positive button id; each click's next
            // dialog only appears after idling.
            ShadowDialog.getLatestDialog().findViewById(com.xiaomi.common.R.id.alarm_dialog_open).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the system prompt is denied
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        // Robolectric records the permission request as an activity started for result, with the
        // asked names in this extra, so the denial covers exactly those names.
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result goes straight to the fragment tagged with the splash's class name, the one
        // that receives it on a device.
        splash.getFragmentManager().findFragmentByTag(SplashActivity.class.getName())
                .onRequestPermissionsResult(asked.requestCode, names, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog about the denial is left with the back key
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        boolean mainOpened = false;
        // The splash may start other activities as well, so every started intent is drained; an
        // intent without a component is skipped, and any one naming the main page counts.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            mainOpened |= next.getComponent() != null && ImiHomeMainActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue("the main page opens", mainOpened);
    }

    @Test
    public void aPageShownWhileItFadesOutStaysShown() {
        View page = new View(RuntimeEnvironment.getApplication());
        // Starts a 500 ms fade-out on a bare view.
        AnimationUtils.showAndHiddenAnimation(page, AnimationUtils.AnimationState.STATE_HIDDEN, 500L);
        // the fade-out has drawn its first frame when the show comes
        page.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        AnimationUtils.showAndHiddenAnimation(page, AnimationUtils.AnimationState.STATE_SHOW, 500L);
        shadowOf(Looper.getMainLooper()).idle();
        // The page must end visible: the show wins over the fade-out's end.
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
