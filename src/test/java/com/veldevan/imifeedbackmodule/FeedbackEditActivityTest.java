/*
 * Runs the feedback flow end to end against the server that TheProgram answers for.
 * openWithAPickedPicture signs in, reaches the feedback page through the help page, and returns a
 * three-byte picture as the result of the image-pick intent. The test then queues answers for the
 * three requests the submit makes: asking for an upload URL, uploading to the URL returned, and
 * submitting the feedback. It waits for the page to close, then inspects the recorded requests.
 * The picture's bytes must have gone in a PUT, and the submit must carry the text, the contact and
 * the returned upload path.
 */
package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Writing a feedback from the My tab's help page: a picture picked from the phone is put
 * to the upload address the server gives, then the feedback is submitted with its text, contact
 * and the picture's server path.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEditActivityTest {

    /** From the start, signed in: the My tab's help page opens the feedback page, and a picture is picked. */
    static FeedbackEditActivity openWithAPickedPicture() throws Exception {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        // The tab is chosen by its label string.
        MainTabs.tap(main, com.veldevan.imihome.R.string.main_bottom_bar_my);
        main.findViewById(com.veldevan.imihome.R.id.rl_help).performClick();
        FAQFeedbackActivity help = TheProgram.open(main, FAQFeedbackActivity.class);
        help.findViewById(R.id.next_step).performClick();
        FeedbackEditActivity activity = TheProgram.open(help, FeedbackEditActivity.class);

        // The "add picture" slot asks the phone for an image; the picked one comes back as a uri.
        RecyclerView media = activity.findViewById(R.id.feedback_media_list);
        // No real layout pass runs, so the list is measured and laid out by hand; this makes a
        // view holder exist at position 0, which is the add-picture slot.
        media.measure(0, 0);
        media.layout(0, 0, 1000, 1000);
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started pick intent instead of launching a picker.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Written to the activity's cache so that the returned file uri resolves to real content;
        // these three bytes are what the upload must carry.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Answers the recorded pick intent as if the user had chosen this file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return activity;
    }

    @Test
    public void pictureIsUploadedThenTheFeedbackIsSubmittedWithItsPath() throws Exception {
        FeedbackEditActivity activity = openWithAPickedPicture();

        ((EditText) activity.findViewById(R.id.feedback_detail_edit)).setText("cannot sign in");
        ((EditText) activity.findViewById(R.id.feedback_email_edit)).setText("me@example.com");
        // The answer points the upload at the local server's /upload/1 and names fb/1.jpg as the
        // server path the submit must reference.
        TheProgram.answer("app_feedback/getBatchUploadUrl", "[{\"uploadUri\":\""
                + TheProgram.cloud().url("/upload/1") + "\",\"uploadPath\":\"fb/1.jpg\"}]");
        // A bare 200 is enough to complete the upload.
        TheProgram.answer("/upload/1", new MockResponse().setResponseCode(200));
        TheProgram.answer("app_feedback/submit", "{\"feedBackId\":5}");
        activity.findViewById(R.id.feedback_submit_btn).performClick();
        // upload and submit answer on the main thread; the page closes once the feedback is in
        TheProgram.waitUntil("the feedback page to close once the feedback is in", activity::isFinishing);
        assertTrue(activity.isFinishing());

        TheProgram.request("/api/app_feedback/getBatchUploadUrl");
        RecordedRequest put = TheProgram.request("/upload/1");
        assertEquals("PUT", put.getMethod());
        // Three bytes: the picked file's whole content.
        assertEquals(3, put.getBodySize());
        RecordedRequest submit = TheProgram.request("/api/app_feedback/submit");
        JSONObject body = JSON.parseObject(submit.getBody().readUtf8());
        assertEquals("cannot sign in", body.getString("detail"));
        assertEquals("me@example.com", body.getString("email"));
        assertEquals(2, body.getIntValue("type"));
        // media is a JSON string nested inside the body, so it is parsed again to reach its images
        // array, whose first entry must be the uploadPath from the URL answer.
        assertEquals("fb/1.jpg", JSON.parseObject(body.getString("media")).getJSONArray("images").getString(0));
    }
}
