/*
 * Reaches the feedback edit page with a picture already picked, using the helper from
 * FeedbackEditActivityTest. It then makes the mock cloud hand out an upload address that answers
 * 500. The test checks that the page stays open, shows the failure toast and enables its submit
 * button again, and finally that the upload was really attempted.
 */
package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.veldevan.imihome.TheProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

/**
 * Writing a feedback from the My tab's help page when the upload address refuses the
 * picked picture: the page says the feedback failed and its submit button can be pressed again.
 * (FeedbackEditActivityTest starts the program for the accepted upload; the program starts once a
 * test class.)
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadRefusedTest {

    @Test
    public void aRefusedPictureUploadLetsTheFeedbackBeSentAgain() throws Exception {
        FeedbackEditActivity activity = FeedbackEditActivityTest.openWithAPickedPicture();
        ((EditText) activity.findViewById(R.id.feedback_detail_edit)).setText("cannot sign in");

        // the upload address refuses the picture
        TheProgram.answer("app_feedback/getBatchUploadUrl", "[{\"uploadUri\":\""
                + TheProgram.cloud().url("/upload/1") + "\",\"uploadPath\":\"fb/1.jpg\"}]");
        TheProgram.answer("/upload/1", new MockResponse().setResponseCode(500));
        View submit = activity.findViewById(R.id.feedback_submit_btn);
        submit.performClick();
        // The button being enabled again is the sign that the failure path has finished, so the
        // toast and the finishing state are checked only after this wait.
        TheProgram.waitUntil("the submit button to come back after the refused upload", submit::isEnabled);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        // This asserts that the picture upload was really sent. request throws an AssertionError
        // if no request for /upload/1 arrives within WAIT_SECONDS.
        TheProgram.request("/upload/1");
    }
}
