/*
 * Holds one network share's settings and converts them to and from the JSON objects the camera
 * exchanges, under the keys name, addr, dir, user, pass and group. parse reads a device reply, the
 * setters change folder and login, and toJson builds the object to send back.
 */
package com.melvenex.cameralib.manager.nas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A network share the camera found or uses: its name, address, folder and login, as the device's
 * nas_ methods write them.
 */
public class NASServer {
    private String mName;
    private String mAddr;
    private String mDir;
    private String mUser;
    private String mPassword;
    private String mGroup;

    /**
     * A null object gives a server whose fields are all null. A key missing from the object reads
     * as an empty string, since optString returns "" for it.
     */
    public static NASServer parse(JSONObject jsonObject) {
        NASServer server = new NASServer();
        if (jsonObject == null) {
            return server;
        }
        server.mName = jsonObject.optString("name");
        server.mAddr = jsonObject.optString("addr");
        server.mDir = jsonObject.optString("dir");
        server.mUser = jsonObject.optString("user");
        server.mPassword = jsonObject.optString("pass");
        server.mGroup = jsonObject.optString("group");
        return server;
    }

    public String getName() {
        return mName;
    }

    public String getAddr() {
        return mAddr;
    }

    public String getDir() {
        return mDir;
    }

    public void setDir(String dir) {
        mDir = dir;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so fields that were never set (as after
            // parse(null)) are left out of the object rather than written as null.
            jsonObject.put("name", mName);
            jsonObject.put("addr", mAddr);
            jsonObject.put("dir", mDir);
            jsonObject.put("user", mUser);
            jsonObject.put("pass", mPassword);
            jsonObject.put("group", mGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
