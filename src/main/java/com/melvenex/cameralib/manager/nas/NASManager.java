/*
 * Sends NAS storage commands to a camera through its device properties object and reports each
 * outcome to an ImiCallback. Every method builds its parameters, either an empty JSONArray or a
 * JSONObject carrying a "share" description, and calls callMethod with one CameraPropertiesMethod
 * constant. onFailed codes and messages are forwarded unchanged, and a null listener is allowed
 * everywhere. Replies that carry data are parsed from their "result" field: getNASConfig into a
 * cached NASInfo that getLocalInfo later returns, scanNAS into NASServer entries, and listDir into
 * child NASNode entries attached to the parent node.
 */
package com.melvenex.cameralib.manager.nas;

import android.text.TextUtils;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NASManager {

    /**
     * These two codes are reported only by makeDir: one for invalid input and one for a failure
     * while building its JSON parameters.
     */
    public static int ERROR_INVALID_INFO = -30001;
    public static int ERROR_JSON_EXCEPTION = -30002;

    private DeviceInfo mDeviceInfo;
    /**
     * Obtained from CameraManagerSDK once in the constructor; every command goes through it.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    /**
     * Null until getNASConfig first succeeds. getLocalInfo returns this cached value without
     * contacting the device.
     */
    private NASInfo mNASInfo = null;

    public NASManager(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    /**
     * The device reply is ignored, and success carries null.
     */
    public void clearNAS(final ImiCallback<Object> listener) {
        JSONArray params = new JSONArray();
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_CLEAR_DIR, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    public NASInfo getLocalInfo() {
        return mNASInfo;
    }

    /**
     * The "result" object is unwrapped when present and non-null; otherwise the top-level object
     * is parsed. A reply that is not valid JSON leaves jsonObject null, and that null is still
     * passed to NASInfo.parser. The cache is overwritten before the listener runs, so getLocalInfo
     * called inside onSuccess already sees the new value.
     */
    public void getNASConfig(final ImiCallback<NASInfo> listener) {
        JSONArray params = new JSONArray();
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_GET_CONFIG, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NASInfo nasInfo = null;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("result")) {
                        jsonObject = jsonObject.getJSONObject("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nasInfo = NASInfo.parser(jsonObject);
                mNASInfo = nasInfo;
                if (listener != null) {
                    listener.onSuccess(nasInfo);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * parent.toJson writes the parent's path into its NASServer before serializing it, so the
     * request names that directory. The reply's "result" array holds plain names, each of which
     * becomes a NASNode under parent. A reply whose result is null returns without calling the
     * listener.
     */
    public void listDir(final NASNode parent, final ImiCallback<List<NASNode>> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("share", parent.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_LIST_DIR, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.isNull("result")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For result ["a","b"] under a parent path "share", the children get the paths
                // "share/a" and "share/b".
                JSONArray array = resultJson.optJSONArray("result");
                ArrayList<NASNode> nasList = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    nasList.add(new NASNode(parent, array.optString(i)));
                }
                // Replaces the parent's children instead of appending, so listing the same node
                // again discards the earlier child nodes.
                parent.addChildList(nasList);
                if (listener != null) {
                    listener.onSuccess(nasList);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * A null info or an empty mDir is rejected with ERROR_INVALID_INFO before any device call.
     * Unlike the other commands, success passes the raw reply string through. Any JSONException
     * raised inside the try is reported as ERROR_JSON_EXCEPTION.
     */
    public void makeDir(NASMakeDirInfo smbInfo, final ImiCallback<Object> listener) {
        if (smbInfo == null || TextUtils.isEmpty(smbInfo.mDir)) {
            if (listener != null) {
                listener.onFailed(ERROR_INVALID_INFO, "invalid smbInfo");
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("share", smbInfo.toJson());
            mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_MAKE_DIR, params, new IPropertiesCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }
            });
        } catch (JSONException e) {
            if (listener != null) {
                listener.onFailed(ERROR_JSON_EXCEPTION, "JSONException");
            }
        }
    }

    /**
     * Same shape as clearNAS: empty parameters, the reply is ignored, and success carries null.
     */
    public void resetNAS(final ImiCallback<Object> listener) {
        JSONArray params = new JSONArray();
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_RESET, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Each element of the reply's "result" array is turned into a NASServer by NASServer.parse and
     * kept in reply order. A null result returns without notifying the listener.
     */
    public void scanNAS(final ImiCallback<List<NASServer>> listener) {
        JSONArray params = new JSONArray();
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_SCAN, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultJson.isNull("result")) {
                    return;
                }
                JSONArray resultArray = resultJson.optJSONArray("result");
                List<NASServer> nasServerList = new ArrayList<>();
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject nasObject = resultArray.optJSONObject(i);
                    NASServer nasServer = NASServer.parse(nasObject);
                    nasServerList.add(nasServer);
                }
                if (listener != null) {
                    listener.onSuccess(nasServerList);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * The NASInfo itself supplies the whole parameter object. On success the cached mNASInfo is
     * not updated, so getLocalInfo shows the new settings only after another getNASConfig.
     */
    public void setNASConfig(NASInfo nasInfo, final ImiCallback<Object> listener) {
        JSONObject params = nasInfo.toJson();
        mCameraDeviceProperties.callMethod(CameraPropertiesMethod.NAS_SET_CONFIG, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

    // on == true stops syncing, otherwise syncing is started
    public void sycStatus(boolean on,final ImiCallback<Object> listener){
        // Only the method constant differs between the two directions; the parameters and the
        // result handling are the same.
        CameraPropertiesMethod sync ;
        if(on){
            sync= CameraPropertiesMethod.NAS_SYNC_STOP;
        }else {
            sync = CameraPropertiesMethod.NAS_SYNC_START;
        }

        JSONArray params = new JSONArray();
        mCameraDeviceProperties.callMethod(sync, params, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
            }
        });
    }

}
