/*
 * Static front end to the native camera client singleton: the connect, send and release calls go
 * straight to ILJniLocalCamera. Commands are fastjson objects built by createPackCommandDataJson
 * from a CMDs code and a params object. The create methods only return them. The bind, talk-stop
 * and speed methods also send them at once through sendMsg, and return the id read back from the
 * packed command. Replies are parsed with org.json into a BaseTcpAck.
 */
package com.veldevan.localdevkit.client;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.localdevkit.client.bean.BaseTcpAck;
import com.veldevan.localdevkit.client.utils.ILLocalCameraUtils;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.utils.Utils;

import java.util.Arrays;

import org.json.JSONException;

public class ILLocalAVAPIs {
    private static final String TAG = "ILLocalAVAPIs";

    public static final byte SUCCESS = 0;
    /**
     * Equals 120000 and is sent as the timeout value of the bind request.
     */
    public static final int TIMEOUT = 1000 * 120;


    /**
     * Wraps the text under the key "error"; it returns null only if the put throws.
     */
    public static org.json.JSONObject error(String info) {
        org.json.JSONObject jo = new org.json.JSONObject();
        try {
            jo.put("error", info);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jo;
    }


    public static void disConnect() {
        ILJniLocalCamera.getInstance().disConnect();
    }

    public static boolean isAlreadyConnect() {
        boolean result = ILJniLocalCamera.getInstance().isAlreadyConnect();
        Ilog.i(TAG,"isAlreadyConnect: "+ result);
        return result;
    }

    public static int connect(String mHost, String pwd) {
        // Passes the loglib device id as the third argument and returns the native result
        // unchanged.
        return ILJniLocalCamera.getInstance().clientConnect(mHost, pwd, Utils.getDeviceIdInner());
    }

    public static void sendMsg(String content) {
        // The logged length counts chars, not encoded bytes.
        Log.d(TAG, "sendIoMessage: " + content + "  data " + content.length());
        ILJniLocalCamera.getInstance().sendMsg(content);
    }

    public static void sendMediaMsg(int functionCode, byte[] mediaInfo, byte[] mediaData) {
        // Logs every byte of both arrays at debug level.
        Log.d(TAG, "sendMediaMsg frameType: " + functionCode + " ,frameInfo: " + Arrays.toString(mediaInfo)+",  data "+ Arrays.toString(mediaData));
        ILJniLocalCamera.getInstance().sendMediaMsg(functionCode, mediaInfo, mediaData);
    }

    public static void release() {
        ILJniLocalCamera.getInstance().release();
    }

    /**
     * Parse responsive data
     */
    public static BaseTcpAck parseAckPackDataJson(byte[] rcvBuffer, int rcvBufferLength) {
        // Null input gives status -99 with an error object, rather than throwing.
        if (rcvBuffer == null) {
            return new BaseTcpAck((byte) -99, ILLocalAVAPIs.error("rcvBuffer is null."));
        }

        // Decodes the whole array with the default charset; rcvBufferLength is only used in the
        // log line.
        String rawStr = new String(rcvBuffer);
        Ilog.d(TAG, "parseAckPackDataJson: " + rawStr + "  msgId:" + rcvBufferLength);

        if (TextUtils.isEmpty(rawStr)) {
            // An empty decoded string gives status 97.
            return new BaseTcpAck((byte) 97);
        }

        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(rawStr);

            Log.d(TAG, "parseAckPackData jsonObject:" + jsonObject);
            // optInt yields 0 for a missing or non-numeric field, so an absent code counts as
            // success.
            int code = jsonObject.optInt("code");
            int id = jsonObject.optInt("id");

            int cmd = jsonObject.optInt("cmd");


            // getJSONObject throws if "result" is missing or is not an object. That lands in the
            // catch and gives status -99 with the exception text.
            org.json.JSONObject dataObject = jsonObject.getJSONObject("result");
            Log.e(TAG, "parseAckPackDataJson: " + dataObject);

            // Non-negative codes collapse to 0. Negative codes are narrowed to a byte: for
            // example, -2 stays -2, and -300 becomes -44.
            BaseTcpAck baseTcpAck = new BaseTcpAck(isSuccess(code) ? 0 : (byte) code);
            baseTcpAck.setCmd(cmd);
            baseTcpAck.setId(id);
            baseTcpAck.setDataJson(dataObject);
            return baseTcpAck;
        } catch (Exception e) {
            e.printStackTrace();
            return new BaseTcpAck((byte) -99, ILLocalAVAPIs.error(e.toString()));
        }
    }

    public static boolean isSuccess(int code) {
        // Zero and every positive code count as success.
        return code >= 0;
    }

    public static JSONObject createStartPlayJson() {
        // Sends empty params; start-play, stop-play and talk differ only in the command code.
        JSONObject jsonObject = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_VIDEO_START, new JSONObject());
        Log.d(TAG, "sendStartPlay: packCommandDataJson " + jsonObject);
        return jsonObject;
    }

    public static JSONObject createStopPlayJson() {
        JSONObject jsonObject = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_VIDEO_STOP, new JSONObject());
        Log.d(TAG, "sendStopPlay: packCommandDataJson " + jsonObject);
        return jsonObject;
    }

    public static JSONObject createTalkJson() {
        JSONObject jsonObject = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_SPEAKER_START_REQ, new JSONObject());
        Log.d(TAG, "sendStartTalk: packCommandDataJson " + jsonObject);
        return jsonObject;
    }

    public static JSONObject createPlaybackSeekJson(long seekTo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seekTo", seekTo);
        JSONObject packCommandDataJson = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_PLAYBACK_SEEK, jsonObject);
        Log.d(TAG, "createPlaybackSeekJson: packCommandDataJson " + packCommandDataJson);
        return packCommandDataJson;
    }

    public static JSONObject createStopPlayBackJson() {
        JSONObject jsonObject = new JSONObject();
        // Shares the playback request command with createStartPlayBackJson; the two are told apart
        // by type 2 here and type 1 there.
        jsonObject.put("type", 2);
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_PLAYBACK_REQ, jsonObject);
        Log.d(TAG, "createStopPlayBackJson: packCommandDataJson " + json);
        return json;
    }

    public static JSONObject createStartPlayBackJson(int startTime, int endTime, int offset) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startTime", startTime);
        jsonObject.put("endTime", endTime);
        jsonObject.put("offset", offset);
        jsonObject.put("type", 1);

        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_PLAYBACK_REQ, jsonObject);
        Log.d(TAG, "createStartPlayBackJson: packCommandDataJson " + json);
        return json;
    }


    public static int startBind() {
        JSONObject jsonObject = new JSONObject();
        // The command is sent immediately through sendMsg, and the id field of the packed command
        // is returned.
        jsonObject.put("timeout", TIMEOUT);
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_BIND_START, jsonObject);
        Log.d(TAG, "sendStartBind: packCommandDataJson " + json);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.d(TAG, "sendStartBind: id " + id);
        return id;
    }

    public static int stopBind() {
        // Passes null params, leaving their packing to createPackCommandDataJson.
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_BIND_STOP, null);
        Log.d(TAG, "sendStopBind: packCommandDataJson " + json);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.e(TAG, "sendStopBind: id " + id);
        return id;
    }

    public static int notifyBindSuccess() {
        // Uses the literal command code 259, where notifyBindFail uses 261.
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(259, null);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.e(TAG, "notifyBindSuccess: id " + id);
        return id;
    }


    public static int notifyBindFail() {
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(261, null);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.e(TAG, "notifyBindFail id: " + id);
        return id;
    }

    public static int stopTalk() {
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_SPEAKER_STOP, new JSONObject());
        // Unlike createTalkJson, which only builds its command, this method sends the request
        // itself.
        Log.d(TAG, "sendStopTalk: packCommandDataJson " + json);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.d(TAG, "sendStopTalk: id " + id);
        return id;
    }


    public static int setSpeed(int speed) {
        JSONObject jsonObject = new JSONObject();
        // The speed is passed through unchanged under the key "speed".
        jsonObject.put("speed", speed);
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_PLAYBACK_SET_SPEED, jsonObject);
        Log.d(TAG, "setSpeed: packCommandDataJson " + json);
        sendMsg(json.toString());
        Integer id = json.getInteger("id");
        Log.d(TAG, "setSpeed: id " + id);
        return id;
    }


    public static JSONObject createSetTranslator(Object value, String identifier) {
        return createSendTranslator(value, identifier, "set");
    }

    public static JSONObject createGetTranslator(Object value, String identifier) {
        return createSendTranslator(value, identifier, "get");
    }

    public static JSONObject createServiceTranslator(Object value, String identifier) {
        return createSendTranslator(value, identifier, "service");
    }


    /**
     * Packs identifier, params and reqMode under CMDs.WIFI_DIRECT_CMD_TRANSLATOR. The set, get and
     * service wrappers differ only in reqMode.
     */
    public static JSONObject createSendTranslator(Object value, String identifier, String reqMode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("identifier", identifier);
        jsonObject.put("params", value);
        jsonObject.put("reqMode", reqMode);
        JSONObject json = ILLocalCameraUtils.createPackCommandDataJson(CMDs.WIFI_DIRECT_CMD_TRANSLATOR, jsonObject);
        Log.d(TAG, "createSendTranslator: packCommandDataJson " + json);
        return json;
    }

}
