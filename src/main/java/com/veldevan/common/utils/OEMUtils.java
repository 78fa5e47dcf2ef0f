/*
 * Keeps one process-wide instance that holds an OEM configuration JSON object parsed from an asset
 * file, and answers lookups against its named sections. Callers first get the instance with
 * getInstance, which records the Context, then call initOEMConfig to load the asset. Until that
 * load succeeds, every lookup falls back to null, false or 0. The string getters read one key from
 * a nested section. The capability checks reparse the commonAppInfoConfig section with Gson and
 * pick an entry from its capability list by a fixed index constant.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the OEM configuration JSON read from an asset. Each getter returns null (a capability
 * getter false or 0) when the config is not loaded or the requested section or key is missing.
 */
public class OEMUtils {
    /**
     * Double-checked locking in getInstance relies on volatile so that other threads see a fully
     * built instance.
     */
    private static volatile OEMUtils oemUtils;
    /**
     * Overwritten on every getInstance call; initOEMConfig opens assets through whichever Context
     * was passed last.
     */
    private static Context mContext;

    /**
     * 是否开启存储空间购买服务
     */
    public static final int CLOUD_BUY_INDEX = 0;
    /**
     * 是否开启房间用户
     */
    public static final int ROOM_INDEX = 1;

    /**
     * 是否开启第三方登录
     */
    public static final int THIRD_LOGIN_INDEX = 2;

    /**
     * 是否开启联运授权
     */
    public static final int PARTNER_AUTHORIZATION_INDEX = 3;

    /**
     * 是否开启消息推送
     */
    public static final int MESSAGE_INDEX = 4;


    /**
     * Position in the capability list whose entry carries the pageSize value read by getPageSize.
     */
    public static final int PAGE_SIZE_INDEX = 5;

    private OEMUtils() {

    }

    /**
     * Records the Context before the null check, so a later call replaces it even though the
     * instance is created only once.
     */
    public static OEMUtils getInstance(Context context) {
        mContext = context;
        if (oemUtils == null) {
            synchronized (OEMUtils.class) {
                if (oemUtils == null) {
                    oemUtils = new OEMUtils();
                }
            }
        }
        return oemUtils;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static OEMUtils getOemUtils() {
        return oemUtils;
    }

    /**
     * Stays null until initOEMConfig parses the asset successfully; a failed parse leaves the
     * previous value in place.
     */
    private JSONObject mOemConfigInfo = null;

    /**
     * A missing payIdConfig section or key throws JSONException, which is logged and turned into a
     * null result; the other section getters follow the same pattern.
     */
    public String getAliPayID(String payAppId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject payJson = mOemConfigInfo.getJSONObject("payIdConfig");
                return payJson.getString(payAppId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppId(String appId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject jsonObject = mOemConfigInfo.getJSONObject("appIdConfig");
                return jsonObject.getString(appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppKey(String appId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject jsonObject = mOemConfigInfo.getJSONObject("appKeyConfig");
                return jsonObject.getString(appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getAppSecret(String appId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject jsonObject = mOemConfigInfo.getJSONObject("appSecretConfig");
                return jsonObject.getString(appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPushId(String appId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject pushJson = mOemConfigInfo.getJSONObject("pushIdConfig");
                return pushJson.getString(appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getSDKLoginAppID(String region) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject jsonObject = mOemConfigInfo.getJSONObject("SDkLoginConfig");
                return jsonObject.getString(region);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the same appIdConfig section as getAppId, so both return the same value for a given
     * key.
     */
    public String getApplicationId(String appId) {
        if (mOemConfigInfo != null) {
            try {
                JSONObject appIdJson = mOemConfigInfo.getJSONObject("appIdConfig");
                return appIdJson.getString(appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Lines are joined without separators, which JSON tolerates because line breaks are only
     * whitespace between tokens. Returns the singleton so the call can be chained after
     * getInstance(context). mContext must already be set, or getAssets throws
     * NullPointerException.
     */
    public OEMUtils initOEMConfig(String assetPath) {
        AssetManager assetManager = mContext.getAssets();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(assetPath));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            inputStreamReader.close();
            mOemConfigInfo = new JSONObject(builder.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return oemUtils;
    }

    /**
     * Returns the commonAppInfoConfig section re-serialized as a JSON string, which the capability
     * methods feed back into Gson.
     */
    public String getCommonAppInfo() {
        if (oemUtils != null && mOemConfigInfo != null) {
            try {
                JSONObject jsonObject = mOemConfigInfo.getJSONObject("commonAppInfoConfig");
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gson returns null for a null string, so an unloaded config or a missing section yields 0
     * here. The parsed capability collection must hold an entry at PAGE_SIZE_INDEX for the lookup
     * to succeed.
     */
    public int getPageSize() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return 0; }
        android.util.Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        return commonInfo.capability.get(PAGE_SIZE_INDEX).pageSize;
    }

    /**
     * Each capability check builds a fresh Gson and reparses the section on every call, so results
     * follow the currently loaded config without caching.
     */
    public boolean isOpenCloudBuy() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenCloudBuy: " + commonInfo.toString());

        return commonInfo.capability.get(CLOUD_BUY_INDEX).cloudBuy;
    }
    public boolean isOpenRoom() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenRoom: " + commonInfo.toString());

        return commonInfo.capability.get(ROOM_INDEX).room;
    }

    public boolean isOpenThirdLogin() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenThirdLogin: " + commonInfo.toString());

        return commonInfo.capability.get(THIRD_LOGIN_INDEX).thirdLogin;
    }

    public boolean isOpenPartnerAuthorization() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenThirdLogin: " + commonInfo.toString());

        return commonInfo.capability.get(PARTNER_AUTHORIZATION_INDEX).partnerAuthorization;
    }

    public boolean isOpenMessage() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        return commonInfo.capability.get(MESSAGE_INDEX).message;
    }

    /**
     * Reads the entry at position 6 of the capability list, which lies past the named index
     * constants.
     */
    public boolean isOverseas() {
        Gson gson = new Gson();
        CommonInfo commonInfo = gson.fromJson(getCommonAppInfo(), CommonInfo.class);
        if (commonInfo == null) { return false; }
        android.util.Log.i("TAG", "isOpenMessage: " + commonInfo.toString());
        return commonInfo.capability.get(6).isOverseas;
    }
}
