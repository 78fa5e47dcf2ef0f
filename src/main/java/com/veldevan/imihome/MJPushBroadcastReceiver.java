/*
 * Handles MiPush broadcasts by action. For the message action, a message flagged as notified opens
 * ImiHomeMainActivity and is never stored. Any other message goes to three savers in turn, each
 * parsing the JSON content on its own and storing a record plus sending a refresh broadcast only
 * on a match: body.event "motion", body.action "share_response", or top-level type "system". One
 * message can match more than one saver. Each saver returns quietly on empty content, a missing
 * body, a non-matching field or a JSONException. The command action only reads its extra. The
 * refresh actions are the same strings AlPushMessageReceiver uses.
 */
package com.veldevan.imihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.bean.HomeMsgDetails;
import com.veldevan.imihome.bean.HomeMsgRedPoint;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MJPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Compared against the intent's action in onReceive; other actions fall to default and are
     * ignored.
     */
    public static final String PUSH_COMMAND = "com.xiaomi.push.command";
    public static final String PUSH_MESSAGE = "com.xiaomi.push.message";
    public static final String PUSH_THIEFALARM = "thiefalarm";
    public static final String PUSH_VOICE_CALL = "voicecall";
    public static final String PUSH_VOICE_CALL_STATUS = "voicecallstatus";
    public static final String MOTION = "motion";
    public static final String SHARE_REQUEST = "share_request";

    public static final String SHARE_RESPONSE = "share_response";
    public static final String EVENT = "event";

    private String TAG = MJPushBroadcastReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {

        String type = intent.getAction();
        switch (type) {
            case PUSH_COMMAND: {
                MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra("command");

                break;
            }
            case PUSH_MESSAGE: {
                MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
                // The notified flag alone picks between the click path and the storage path.
                if (message.isNotified()) {
                    doClickPluginEvent(message,context);
                }else{
                    saveMotionToLocal(message, context);
                    saveShareToLocal2(message, context);
                    saveSystemMsgToLocal(message, context);
                }

                break;
            }
            default:
                break;
        }
    }

    private void doClickPluginEvent(MiPushMessage miPushMessage,Context context) {
        try {
            // The content must parse as JSON, or the error is logged and no activity starts; model
            // and did are read but not put on the intent.
            JSONObject json = new JSONObject(miPushMessage.getContent());
            String model = json.optString("model");
            String did = json.optString("did");
            Log.d(TAG, " doClickPluginEvent: ");
            Intent intent =  new Intent(context, ImiHomeMainActivity.class);
            // NEW_TASK is required because a receiver context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            Log.d(TAG, "doClickPluginEvent: "+e);
            e.printStackTrace();
        }
    }

    private void saveMotionToLocal(MiPushMessage message, Context context) {
        String content = message.getContent();

        //保存到数据库
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject body = json.optJSONObject("body");
            if (body == null) {
                return;
            }
            String event = body.optString("event");
            // Only a body.event of exactly "motion" passes; optString returns "" for a missing
            // key, which fails this test.
            if (!MOTION.equals(event)) {
                return;
            }
            // getString throws JSONException if any of these four keys is missing, so the insert
            // and broadcast are skipped together.
            String did = body.getString("did");
            String name = body.getString("name");
            String model = body.getString("model");
            String time = body.getString("time");

            String title = message.getTitle();

            // Example: body {"event":"motion","did":"d1","name":"Cam","model":"m","time":"t"} with
            // title "Alert" yields HomeMsgBean("d1","1","m","Cam","Alert","t",1).
            HomeMsgBean homeMsgBean = new HomeMsgBean(did, "1", model, name, title, time, Integer.valueOf(1));
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).insert(homeMsgBean);

            //刷新首页未读消息
            Intent intent = new Intent();
            intent.setAction("action_message_REFURBISH_MOTION");
            // Sent after the insert so listeners that refresh from the database see the new row.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveShareToLocal(MiPushMessage message, Context context) {
        String content = message.getContent();

        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            String type = json.optString("type");

            if (TextUtils.isEmpty(type)) {
                return;
            }
            // Matches a top-level type of exactly "share"; a missing type gives "" and returns at
            // the emptiness check first.
            if (!TextUtils.equals("share", type)) {
                return;
            }

            //保存消息到数据库
            HomeMsgRedPoint homeMsgRedPoint = new HomeMsgRedPoint("share", Integer.valueOf(1));
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class).insert(homeMsgRedPoint);

            //刷新首页未读消息
            Intent intent = new Intent();
            intent.setAction("action_message_REFURBISH_SHARE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveShareToLocal2(MiPushMessage message, Context context) {
        String content = message.getContent();

        //保存到数据库
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject body = json.optJSONObject("body");
            if (body == null) {
                return;
            }
            // Reads "action" rather than "event", so motion messages never match here.
            String event = body.optString("action");
            if (!SHARE_RESPONSE.equals(event)) {
                return;
            }

            // The stored record uses the MiPush title and description, not fields from the body.
            String description = message.getDescription();
            String title = message.getTitle();

            HomeMsgDetails homeMsgBean = new HomeMsgDetails(title, description, 1, Integer.valueOf(1));
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgDetails.class).insert(homeMsgBean);

            //刷新首页未读消息
            Intent intent = new Intent();
            intent.setAction("action_message_REFURBISH_SHARE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveSystemMsgToLocal(MiPushMessage message, Context context) {
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            String type = json.optString("type");

            if (TextUtils.isEmpty(type)) {
                return;
            }
            // Only a top-level type of exactly "system" is recorded, as a "system" red-point row.
            if (!TextUtils.equals("system", type)) {
                return;
            }
            //保存消息到数据库
            HomeMsgRedPoint homeMsgRedPoint = new HomeMsgRedPoint("system", Integer.valueOf(1));
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class).insert(homeMsgRedPoint);

            //刷新首页未读消息
            Intent intent = new Intent();
            // System messages use the share refresh action, so share listeners also refresh after
            // a system message.
            intent.setAction("action_message_REFURBISH_SHARE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
