/*
 * Checks the notices a CameraToastHelperV2 places in one container view per ToastType: setUp
 * builds the containers and hands them to initView, and the tests call createToast and then move
 * Robolectric's main-looper clock. The recording-time notice is reused, the default notice hides
 * itself after about a second, and the speak notice stays until dismissToast.
 */
package com.melvenex.cameralib.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The notices over the camera picture: the recording time counts up in one notice, a short notice
 * hides itself after a second, the talk notice stays until dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraToastHelperV2Test {

    private CameraToastHelperV2 mHelper;
    /**
     * One container per ToastType, kept so that a test can check a container's own visibility
     * after a dismiss.
     */
    private final Map<ICameraToastHelper.ToastType, View> mContainers = new HashMap<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (ICameraToastHelper.ToastType type : ICameraToastHelper.ToastType.values()) {
            mContainers.put(type, new FrameLayout(activity));
        }
        mHelper = new CameraToastHelperV2(activity);
        // initView must run before any createToast, because the notices are shown inside these
        // containers.
        mHelper.initView(mContainers);
    }

    @Test
    public void recordingTimeCountsInOneNotice() {
        ToastView first = mHelper.createToast(ICameraToastHelper.ToastType.RECORD_TIME, null);
        first.updateTitle(75);
        ToastView again = mHelper.createToast(ICameraToastHelper.ToastType.RECORD_TIME, null);
        again.updateTitle(3601);

        // Asking again for the recording-time notice returns the same view rather than a second
        // one.
        assertSame(first, again);
        // 3601 seconds is 60 minutes and 1 second, shown as minutes:seconds with no hour field, so
        // the text is "60:01".
        assertEquals("60:01", ((TextView) again.findViewById(R.id.toast_time)).getText().toString());
        // After five seconds of looper time the time notice is still shown, so it does not hide on
        // a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    @Test
    public void shortNoticeHidesAndTalkNoticeStays() {
        ToastView notice = mHelper.createToast(ICameraToastHelper.ToastType.DEFAULT, null);
        notice.setMessage(R.string.snip_video_failed);
        ToastView talk = mHelper.createToast(ICameraToastHelper.ToastType.SPEAK, null);
        assertEquals(getString(notice, R.string.snip_video_failed),
                ((TextView) notice.findViewById(R.id.toast_message)).getText().toString());

        // The hide is scheduled for one second: the notice is still shown at 999 ms and gone at
        // 1001 ms, while the speak notice stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, talk.getVisibility());

        mHelper.dismissToast(ICameraToastHelper.ToastType.SPEAK);
        assertEquals(View.GONE, talk.getVisibility());
        // Dismissing hides the speak notice's container as well as the notice.
        assertEquals(View.GONE, mContainers.get(ICameraToastHelper.ToastType.SPEAK).getVisibility());
    }

    private static String getString(View view, int resId) {
        return view.getResources().getString(resId);
    }
}
