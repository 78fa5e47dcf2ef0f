package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;

/**
 * Job 28, writing a feedback from the My tab's help page when the upload address refuses the
 * picked picture: the page says the feedback failed and its submit button can be pressed again.
 * (FeedbackEditActivityTest starts the program for the accepted upload; the program starts once a
 * test class.)
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadRefusedTest {

    @Test
    public void aRefusedPictureUploadLetsTheFeedbackBeSentAgain() throws Exception {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        MainTabs.tap(main, com.veldevan.imihome.R.string.main_bottom_bar_my);
        main.findViewById(com.veldevan.imihome.R.id.rl_help).performClick();
        FAQFeedbackActivity help = TheProgram.open(main, FAQFeedbackActivity.class);
        help.findViewById(R.id.next_step).performClick();
        FeedbackEditActivity activity = TheProgram.open(help, FeedbackEditActivity.class);
        RecyclerView media = activity.findViewById(R.id.feedback_media_list);
        media.measure(0, 0);
        media.layout(0, 0, 1000, 1000);
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((EditText) activity.findViewById(R.id.feedback_detail_edit)).setText("cannot sign in");

        // the upload address refuses the picture
        TheProgram.answer("app_feedback/getBatchUploadUrl", "[{\"uploadUri\":\""
                + TheProgram.cloud().url("/upload/1") + "\",\"uploadPath\":\"fb/1.jpg\"}]");
        TheProgram.answer("/upload/1", new MockResponse().setResponseCode(500));
        View submit = activity.findViewById(R.id.feedback_submit_btn);
        submit.performClick();
        TheProgram.waitUntil("the submit button to come back after the refused upload", submit::isEnabled);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        TheProgram.request("/upload/1");
    }
}
