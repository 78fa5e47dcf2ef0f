/*
 * Holds the camera's NAS backup settings and maps them to and from a JSON object, with the share
 * nested under "share". parser and toJson use the same keys, so a parsed object written back gives
 * the same fields. An absent share stays absent in both directions.
 */
package com.melvenex.cameralib.manager.nas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's NAS backup config: state (0 means none set up), sync interval, how long videos are
 * kept, and the share it writes to.
 */
public class NASInfo {
    private int mState;
    private int mSyncInterval;
    private int mVideoRetentionTime;
    private NASServer mServer;

    /**
     * A null object gives an empty config (state 0).
     */
    public static NASInfo parser(JSONObject jsonObject) {
        // Every field starts at 0 and the server at null, so both a null object and missing keys
        // give state 0.
        NASInfo info = new NASInfo();
        if (jsonObject == null) {
            return info;
        }
        // optInt returns 0 for a missing or non-numeric value. Example: {"state":1} parses to
        // state 1 with interval and retention 0.
        info.mState = jsonObject.optInt("state");
        info.mSyncInterval = jsonObject.optInt("sync_interval");
        info.mVideoRetentionTime = jsonObject.optInt("video_retention_time");
        JSONObject share = jsonObject.optJSONObject("share");
        if (share != null) {
            info.mServer = NASServer.parse(share);
        }
        return info;
    }

    public int getState() {
        return mState;
    }

    public int getSyncInterval() {
        return mSyncInterval;
    }

    public int getVideoRetentionTime() {
        return mVideoRetentionTime;
    }

    public NASServer getServer() {
        return mServer;
    }

    public void setServer(NASServer server) {
        mServer = server;
    }

    public void setState(int state) {
        mState = state;
    }

    public void setSyncInterval(int syncInterval) {
        mSyncInterval = syncInterval;
    }

    public void setVideoRetentionTime(int videoRetentionTime) {
        mVideoRetentionTime = videoRetentionTime;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", mState);
            jsonObject.put("sync_interval", mSyncInterval);
            jsonObject.put("video_retention_time", mVideoRetentionTime);
            // The share key is written only when a server is set, which matches parser reading it
            // as optional.
            if (mServer != null) {
                jsonObject.put("share", mServer.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
