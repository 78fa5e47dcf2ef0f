/*
 * Canned server answers for the list and delete endpoints are queued first, then the test walks
 * from the main page's My tab through the help page into the history page, checks the rows the
 * list answer produces, and deletes one ticked row in manage mode. The list data arrives after the
 * page opens, and a RecyclerView only adds child views when it is laid out, so `laidOut` gives it
 * a fixed 1080 by 2000 px layout each time the test needs its rows.
 */
package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The feedback history reached from the My tab's help page: the server's list is shown
 * row by row (unread ones with a red dot, solved ones with their own image), and the rows ticked in manage mode are deleted by id and
 * flag.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHistoryTest {

    @Test
    public void historyIsListedAndTickedEntriesAreDeleted() {
        // Two rows: id 7, flag 1, unread and unsolved; id 9, flag 2, read and solved. The delete
        // at the end must carry the second row's id and flag.
        TheProgram.answer("app_feedback/page/list", "{\"total\":2,\"list\":["
                + "{\"feedBackId\":7,\"flag\":1,\"position\":\"Account\",\"detail\":\"cannot sign in\",\"isRead\":0,\"isSolved\":0,\"updateAt\":1700000000000},"
                + "{\"feedBackId\":9,\"flag\":2,\"position\":\"Camera\",\"detail\":\"no picture\",\"isRead\":1,\"isSolved\":1,\"updateAt\":1700000000000}]}");
        TheProgram.answer("app_feedback/delFeedBack", "true");
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        MainTabs.tap(main, com.veldevan.imihome.R.string.main_bottom_bar_my);
        main.findViewById(com.veldevan.imihome.R.id.rl_help).performClick();
        FAQFeedbackActivity help = TheProgram.open(main, FAQFeedbackActivity.class);
        help.findViewById(R.id.title_bar_more).performClick();
        FeedbackRecordListActivity history = TheProgram.open(help, FeedbackRecordListActivity.class);

        RecyclerView list = history.findViewById(R.id.feedback_record_list);
        // The list is laid out again on every check, because its children only appear after a
        // layout that follows the answer's arrival.
        TheProgram.waitUntil("the two earlier feedbacks", () -> laidOut(list).getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("cannot sign in", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Account", ((TextView) first.findViewById(R.id.tv_title_left)).getText().toString());
        // The first row has isRead 0, so its status view is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_status).getVisibility());
        // the unread row's view, bound again for the solved feedback, shows the solved image
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(first), 1);
        // Position 1 is feedback 9 with isSolved 1, so the adapter puts a GradientDrawable in the
        // status image and the test reads its fill colour.
        assertEquals(0xFF43A047, ((GradientDrawable) ((ImageView) first.findViewById(R.id.iv_status)).getDrawable()).getColor().getDefaultColor());
        // Binding position 0 again gives the first view back its own feedback, so the manage-mode
        // clicks below act on rows that match their data.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(first), 0);
        // The list request's JSON body is read back from the recorded request to check the page
        // size it asked for.
        assertEquals(1000, JSON.parseObject(TheProgram.request("app_feedback/page/list").getBody().readUtf8()).getIntValue("pageSize"));

        // manage, tick the second row, delete
        history.findViewById(R.id.title_bar_manage).performClick();
        // Idling lets manage mode's changes settle before a row is ticked.
        TheProgram.idle();
        // The list is laid out again so the row views exist in manage mode before the second one
        // is clicked.
        laidOut(list).getChildAt(1).performClick();
        TheProgram.idle();
        history.findViewById(R.id.feedback_delete).performClick();
        RecordedRequest delete = TheProgram.request("app_feedback/delFeedBack");
        // The delete body is a JSON array with one object per ticked row, so one tick gives size
        // 1.
        JSONArray body = JSON.parseArray(delete.getBody().readUtf8());
        assertEquals(1, body.size());
        assertEquals(9, body.getJSONObject(0).getIntValue("feedBackId"));
        assertEquals(2, body.getJSONObject(0).getIntValue("flag"));
    }

    /**
     * Measures with exact specs and then lays out at the same size, so the list's size never
     * depends on a screen.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }
}
