/*
 * Carries a share's user name and password through JSON and through an Android Parcel.
 */
package com.melvenex.cameralib.manager.nas;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account used to log in to a network share (SMB): user name and password, written as USER
 * and PASSWORD beside the share's other keys.
 */
public class IConfig implements Parcelable {

    public String user;
    public String password;

    public IConfig(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static IConfig parse(JSONObject jsonObject) {
        // optString gives an empty string rather than null for a missing key, so a parsed config
        // never holds null fields.
        return new IConfig(jsonObject.optString("USER"), jsonObject.optString("PASSWORD"));
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put drops the key when the value is null, so a config built with a null
            // user or password writes no key for it.
            jsonObject.put("USER", user);
            jsonObject.put("PASSWORD", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order, user then password, that the Parcel constructor reads them;
        // changing one side alone would swap the fields.
        dest.writeString(user);
        dest.writeString(password);
    }

    protected IConfig(Parcel in) {
        user = in.readString();
        password = in.readString();
    }

    public static final Creator<IConfig> CREATOR = new Creator<IConfig>() {
        @Override
        public IConfig createFromParcel(Parcel source) {
            return new IConfig(source);
        }

        @Override
        public IConfig[] newArray(int size) {
            return new IConfig[size];
        }
    };
}
