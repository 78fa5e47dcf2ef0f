/*
 * Builds the request body for making a folder on a share: the share's own JSON keys with the
 * folder path added under "dir".
 */
package com.melvenex.cameralib.manager.nas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The folder to make on a share: the share and the new folder's path (mDir).
 */
public class NASMakeDirInfo {
    public NASServer mServer;
    public String mDir;

    public NASMakeDirInfo(NASServer server, String dir) {
        mServer = server;
        mDir = dir;
    }

    public JSONObject toJson() throws JSONException {
        // With no server the body holds only "dir". Otherwise "dir" is added to the object that
        // mServer.toJson returns, so the share's keys and the path sit at the same level. Unlike
        // the other toJson methods here, a JSONException goes to the caller.
        JSONObject jsonObject = mServer == null ? new JSONObject() : mServer.toJson();
        jsonObject.put("dir", mDir);
        return jsonObject;
    }
}
