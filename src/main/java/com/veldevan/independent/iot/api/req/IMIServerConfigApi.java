/*
 * Fetches app configuration from the backend and holds the latest results in a single shared
 * instance. Each request method builds an ILNetItem, sends it through ILNetKit's default client
 * and parses the JSON reply with fastjson or ILJsonUtils before handing it to the caller's
 * callback. Region, registry and OAuth lookups prepend the central host, while the other requests
 * pass only a path. Model list, version info, device compatibility and bind layouts are stored in
 * instance fields that the getters and isNeedUpdate read, so those readers see data only after the
 * matching request has succeeded. initAllConfigGet starts the model and version requests together
 * and sends a local broadcast as each one succeeds.
 */
package com.veldevan.independent.iot.api.req;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckDeviceCompatResult;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckVersionCompatResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.google.gson.reflect.TypeToken;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance holds cached server data; nothing in this class synchronizes access to the
 * cached fields.
 */
public class IMIServerConfigApi {
    /**
     * Lock object used only by getInstance when creating the instance.
     */
    private static final Object sLock = new Object();
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static IMIServerConfigApi sInstance;
    /**
     * Sent by initAllConfigGet with no extras once the version request succeeds; receivers must
     * call getAPPVersionInfo to read the data.
     */
    public static final String ACTION_APP_VERSION_INFO_UPDATE = "ACTION_app_version_info_update";
    /**
     * Sent by initAllConfigGet with no extras once models are loaded and device icons are updated;
     * receivers must call getIMIModels to read the data.
     */
    public static final String ACTION_APP_CONFIG_UPDATE = "ACTION_app_config_update";
    public static final String HOST_URL_CENTRAL_WEB_CN_debug_Url = "https://cdn.web.app.staging.example/";
    public static final String HOST_URL_CENTRAL_WEB_CN_releaseUrl = "https://cdn.web.app.example/";

    /**
     * Ends with a slash, so callers append paths that start without one, as in
     * "api/app_init/region".
     */
    public static final String HOST_URL_CENTRAL_CN = "https://global-api.example/";

    private IMIServerConfigApi() {
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static IMIServerConfigApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIServerConfigApi();
                }
            }
        }
        return sInstance;
    }


    /**
     * 获取中心后台域名
     */
    public static String getCentralHost() {
        // Returns the fixed constant, so every call gives the same host and there is no runtime
        // switch between hosts.
        return HOST_URL_CENTRAL_CN;
    }


    /**
     * Set through setTipsUpdate; while it is true, isNeedUpdate returns false even when a newer
     * version exists.
     */
    private boolean isTipsUpdate = false;

    /**
     * Null until getAppModels succeeds, after which each success replaces it with a newly built
     * object.
     */
    private ILModels mIMIModels;
    /**
     * Caches queryBindLayout replies keyed by the request JSON string; entries are only added,
     * never removed.
     */
    private Map<String, Map<String, List<QueryLayoutPageResult>>> reqFAQLayoutInfoMap = new HashMap<>();
    /**
     * Written by getAppVersionInfo before its callback runs; read by getAPPVersionInfo and
     * isNeedUpdate.
     */
    private APPVersionInfoResult mAPPVersionInfo;
    /**
     * Written by disabledDevices before its callback runs; read by getDeviceCompat.
     */
    private CheckDeviceCompatResult checkDeviceCompatResult;

    /**
     * Sends the installed versionName as the appVersion parameter of a GET request, stores the
     * parsed reply and then passes it to the callback, so getDeviceCompat already returns the new
     * value inside onSuccess.
     */
    public void disabledDevices(@NonNull final ILCallback<CheckDeviceCompatResult> callback) {

        String appVersion = ApkUtil.getVersionName(BaseApplication.getAppContext());

        ArrayMap<String, Object> getBody = new ArrayMap<>();
        getBody.put("appVersion", appVersion);

        ILNetItem build = new ILNetItem.Builder().apiUrl("api/app/version/disabled_list").params(getBody).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                CheckDeviceCompatResult parseObject = JSON.parseObject(response, CheckDeviceCompatResult.class);
                checkDeviceCompatResult = parseObject;
                callback.onSuccess(parseObject);
            }
        });
    }

    public APPVersionInfoResult getAPPVersionInfo() {
        return mAPPVersionInfo;
    }

    /**
     * 获取app 机型模块款式
     * get app models
     */
    public void getAppModels(@NonNull final ImiCallback<ILModels> callback) {
        // No method or params are set, so the builder's defaults decide how the request is sent.
        ILNetItem requestItem = new ILNetItem.Builder().apiUrl("api/app/product/v2").create();
        ILNetKit.getDefault().request(requestItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // The reply is expected to map a model name to its list of model beans; a null or
                // empty map fails the callback with -35.
                Map<String, List<ILModels.ModelInfosBean>> hashMap = ILJsonUtils.fromJson(result, new TypeToken<HashMap<String, List<ILModels.ModelInfosBean>>>() {
                }.getType());
                if (ILCheckUtils.isEmpty(hashMap)) {
                    callback.onFailed(-35, "getAppModels result parse fail.");
                    return;
                }
                Map<String, List<ILModels.ModelInfosBean>> modelInfos = new HashMap<>();
                Map<String, ILModels.ModelTypesBean> modelTypes = new HashMap<>();
                // Regroups the lists by the groupingId of each list's first bean. For example,
                // {"A":[{groupingId:3}], "B":[{groupingId:3}]} gives a single key "3", and the
                // entry written later in HashMap iteration order is the one kept.
                for (String strModelName : hashMap.keySet()) {
                    List<ILModels.ModelInfosBean> list = hashMap.get(strModelName);
                    // Model names with no beans are skipped, because there is no first bean to
                    // take category and grouping ids from.
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    // The first bean alone supplies the category and grouping ids for the whole
                    // list under this name.
                    ILModels.ModelInfosBean bean = list.get(0);
                    ILModels.ModelTypesBean modelTypesBean = new ILModels.ModelTypesBean();
                    modelTypesBean.setCategoryId(bean.getCategoryId());
                    modelTypesBean.setGroupingId(bean.getGroupingId());
                    modelTypesBean.setModelName(strModelName);
                    modelTypes.put(String.valueOf(bean.getGroupingId()), modelTypesBean);
                    modelInfos.put(String.valueOf(bean.getGroupingId()), list);
                }
                // The order of the type list follows HashMap key order, not the order in the
                // server reply.
                List<ILModels.ModelTypesBean> list = new ArrayList<>();
                for (String key : modelTypes.keySet()) {
                    list.add(modelTypes.get(key));
                }
                ILModels models = new ILModels();
                models.setModelInfos(modelInfos);
                models.setModelTypes(list);
                // Builds the combined lists inside ILModels before the object is published to the
                // field and to the callback.
                models.initAllList();
                mIMIModels = models;
                callback.onSuccess(mIMIModels);
            }
        });
    }

    public ILModels getIMIModels() {
        // Before models have loaded, each call returns a new empty ILModels rather than null, so
        // changes made to that object are not kept.
        return mIMIModels == null ? new ILModels() : mIMIModels;
    }

    public void getAppVersionInfo(final ImiCallback<APPVersionInfoResult> callback) {
        // On the "google" channel the method returns without sending a request or calling the
        // callback at all, so mAPPVersionInfo keeps its earlier value and initAllConfigGet sends
        // no version broadcast.
        boolean isGoogleChannel = "google".equals(ImiSDKManager.getInstance().getAppCHANNEL());
        Ilog.d("getAppVersionInfo ", " isGoogle " + isGoogleChannel);
        if (isGoogleChannel) {
            return;
        }
        LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
        // An empty user id is sent when there is no login component, person or account.
        String userId = "";
        if (component != null && component.getIMIPeople() != null && component.getIMIPeople().getImiAccount() != null) {
            userId = component.getIMIPeople().getImiAccount().getUserID();
        }
        // The installed integer versionCode is sent as a parameter along with the user id.
        int versionCode = ApkUtil.getVersionCode(ContextProvider.getContext());

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("versionCode", versionCode);
        map.put("imiUid", userId);
        ILNetItem build = new ILNetItem.Builder().apiUrl("api/app/ali/version/v2/android").params(map).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                APPVersionInfoResult parseObject = JSON.parseObject(result, APPVersionInfoResult.class);
                // Stored before the callback so that isNeedUpdate, if called from onSuccess, sees
                // the new data.
                mAPPVersionInfo = parseObject;
                callback.onSuccess(parseObject);
            }
        });
    }

    public void setTipsUpdate(boolean tipsUpdate) {
        isTipsUpdate = tipsUpdate;
    }

    public CheckDeviceCompatResult getDeviceCompat() {
        return checkDeviceCompatResult;
    }

    /**
     * Sends the SIM and network country abbreviations and PLMNs as a JSON string to the central
     * region endpoint and returns the parsed RegionCodeInfo without caching it.
     */
    public void getDeviceRegion(String simDomainAbbreviation,
                                String netWorkDomainAbbreviation,
                                String simPlmn,
                                String netWorkPlmn,
                                @NonNull final ImiCallback<RegionCodeInfo> callback) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("simDomainAbbreviation", simDomainAbbreviation);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomainAbbreviation);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);

        ILNetItem build = new ILNetItem.Builder().apiUrl(IMIServerConfigApi.getCentralHost() + "api/app_init/region").params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // The region methods pass the exception's own code through, while getAppModels and
                // getAppVersionInfo always report -1.
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                RegionCodeInfo dataBean = JSON.parseObject(result, RegionCodeInfo.class);
                callback.onSuccess(dataBean);
            }

        });
    }

    /**
     * Uses the same identifiers as getDeviceRegion plus the androidId as "account", but calls the
     * "/new" endpoint and parses a RegionHostInfo instead.
     */
    public void getRegionHost(String androidId,
                              String simDomainAbbreviation,
                              String netWorkDomainAbbreviation,
                              String simPlmn,
                              String netWorkPlmn,
                              @NonNull final ImiCallback<RegionHostInfo> callback) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", androidId);
        jsonObject.put("simDomainAbbreviation", simDomainAbbreviation);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomainAbbreviation);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);

        ILNetItem build = new ILNetItem.Builder().apiUrl(IMIServerConfigApi.getCentralHost() + "api/app_init/region/new").params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                RegionHostInfo dataBean = JSON.parseObject(result, RegionHostInfo.class);
                callback.onSuccess(dataBean);
            }
        });
    }

    /**
     * Sends the same four fields as getDeviceRegion to the "no-default" region path; the reply is
     * parsed the same way and is not cached.
     */
    public void getDeviceRegionNoDefault(String simDomain,
                                         String netWorkDomain,
                                         String simPlmn,
                                         String netWorkPlmn,
                                         @NonNull final ImiCallback<RegionCodeInfo> callback) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("simDomainAbbreviation", simDomain);
        jsonObject.put("netWorkDomainAbbreviation", netWorkDomain);
        jsonObject.put("simPlmn", simPlmn);
        jsonObject.put("netWorkPlmn", netWorkPlmn);

        ILNetItem build = new ILNetItem.Builder().apiUrl(IMIServerConfigApi.getCentralHost() + "api/app_init/region/no-default").params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                RegionCodeInfo dataBean = JSON.parseObject(result, RegionCodeInfo.class);
                callback.onSuccess(dataBean);
            }

        });
    }

    /**
     * Chooses the China-only or all-region registry path from isAllRegion and sends the same flag
     * as "overseas", so the path and the flag always agree.
     */
    public void getRegisterRegionHost(String account,
                                      String domainAbbreviation,
                                      @NonNull final ImiCallback<RegionHostInfo> callback) {
        String url = "api/app_init/region/china/registry/judge";
        if (ImiSDKManager.getInstance().isAllRegion()) {
            url = "api/app_init/region/registry/judge";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("account", account);
        jsonObject.put("abbreviation", domainAbbreviation);
        jsonObject.put("overseas", ImiSDKManager.getInstance().isAllRegion());

        ILNetItem build = new ILNetItem.Builder().apiUrl(IMIServerConfigApi.getCentralHost() + url).params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                RegionHostInfo dataBean = JSON.parseObject(result, RegionHostInfo.class);
                callback.onSuccess(dataBean);
            }
        });
    }

    /**
     * Sends the authorization code with the login method value of the SDK type and a fixed
     * phoneSystem of "android"; the reply is parsed as a RegionHostInfo host record.
     */
    public void loadThirdHost(String authorizationCode,
                              SDKType sdkType,
                              String domainAbbreviation,
                              @NonNull final ImiCallback<RegionHostInfo> callback) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", authorizationCode);
        jsonObject.put("phoneSystem", "android");
        jsonObject.put("loginMethod", sdkType.value());
        jsonObject.put("domainAbbreviation", domainAbbreviation);

        ILNetItem build = new ILNetItem.Builder().apiUrl(IMIServerConfigApi.getCentralHost() + "api/app/oauth/accredit/check").params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                RegionHostInfo dataBean = JSON.parseObject(result, RegionHostInfo.class);
                callback.onSuccess(dataBean);
            }

        });
    }

    /**
     * The cache key is the request JSON string, so the order of workTypeList matters: ["a","b"]
     * and ["b","a"] produce separate entries. On a cache hit the callback runs right away on the
     * caller's thread and no request is sent.
     */
    public void queryBindLayout(String productKey,
                                List<String> workTypeList,
                                @NonNull final ImiCallback<Map<String, List<QueryLayoutPageResult>>> callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productKey", productKey);
        jsonObject.put("workType", workTypeList);
        ILNetItem build = new ILNetItem.Builder().apiUrl("api/app_page/query/layout").params(jsonObject.toString()).create();
        Map<String, List<QueryLayoutPageResult>> listMap = reqFAQLayoutInfoMap.get(jsonObject.toString());
        if (listMap != null) {
            callback.onSuccess(listMap);
            return;
        }

        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // An empty reply fails with -33 and an unparseable or empty map fails with -10000;
                // neither is cached, so the next call tries the network again.
                if (TextUtils.isEmpty(result)) {
                    callback.onFailed(-33, "queryBindLayout result null .");
                    return;
                }
                Map<String, List<QueryLayoutPageResult>> twoLevelInfoResult = ILJsonUtils.fromJson(result,
                        new TypeToken<HashMap<String, List<QueryLayoutPageResult>>>() {
                        }.getType());
                if (ILCheckUtils.isEmpty(twoLevelInfoResult)) {
                    callback.onFailed(-10000, "json parse exception.");
                    return;
                }
                // Only a successful, non-empty result is cached, under the same key string that
                // the lookup above used.
                reqFAQLayoutInfoMap.put(jsonObject.toString(), twoLevelInfoResult);
                callback.onSuccess(twoLevelInfoResult);
            }

        });
    }

    // 按connectMethod分类查询布局
    public void queryBindLayoutV2(String productKey,
                                  List<String> workTypeList,
                                  String connectMethod,
                                  @NonNull final ImiCallback<Map<String, List<QueryLayoutPageResult>>> callback) {
        // Adds connectMethod to the request and calls the v2 path; unlike queryBindLayout, nothing
        // is cached, so each call sends a request.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("productKey", productKey);
        jsonObject.put("workType", workTypeList);
        jsonObject.put("connectMethod", connectMethod);
        ILNetItem build = new ILNetItem.Builder().apiUrl("api/app_page/v2/query/layout").params(jsonObject.toString()).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                // Uses the same failure codes as queryBindLayout: -33 for an empty reply and
                // -10000 for a map that fails to parse or is empty.
                if (TextUtils.isEmpty(result)) {
                    callback.onFailed(-33, "queryBindLayoutV2 result null .");
                    return;
                }
                Map<String, List<QueryLayoutPageResult>> twoLevelInfoResult = ILJsonUtils.fromJson(result, new TypeToken<HashMap<String, List<QueryLayoutPageResult>>>() {
                }.getType());
                if (ILCheckUtils.isEmpty(twoLevelInfoResult)) {
                    callback.onFailed(-10000, "json parse exception.");
                    return;
                }
                callback.onSuccess(twoLevelInfoResult);
            }

        });
    }

    /**
     * Returns false until version info has loaded. Otherwise it compares the server's
     * appVersionCode with the installed one: server 120 against installed 118 gives true, unless
     * isTipsUpdate is set.
     */
    public boolean isNeedUpdate(Context context) {
        APPVersionInfoResult versionInfo = getInstance().getAPPVersionInfo();
        if (versionInfo == null) {
            return false;
        }

        boolean isNeedUpdateVersion = false;
        if (getInstance().getAPPVersionInfo().getAppVersionCode() > ApkUtil.getVersionCode(context)) {
            isNeedUpdateVersion = true;
        }
        return (!isTipsUpdate && isNeedUpdateVersion);
    }

    /**
     * Starts the model and version requests at once with no ordering between them. Failures are
     * ignored, and the given context is kept for broadcasting when a reply arrives.
     */
    public void initAllConfigGet(Context context) {
        getAppModels(new ImiCallback<ILModels>() {
            @Override
            public void onSuccess(ILModels result) {
                // Looks up each device's model in the freshly stored model list by its model name
                // and copies that model's icon URL onto the device.
                List<DeviceInfo> devList = IndependentHelper.getCommDeviceManager().getDevList();
                for (int m = 0, len = devList.size(); m < len; m++) {
                    DeviceInfo deviceInfo = devList.get(m);
                    ILModels.ModelInfosBean model = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
                    deviceInfo.setIconUrl(model.getModelIcon());
                }
                // The config broadcast goes out only after every device icon has been updated, so
                // receivers see the new icons.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_APP_CONFIG_UPDATE));
            }

            @Override
            public void onFailed(int code, String message) {
            }

        });

        getAppVersionInfo(new ImiCallback<APPVersionInfoResult>() {
            @Override
            public void onSuccess(APPVersionInfoResult result) {
                // By the time this runs, getAppVersionInfo has already stored the result, so
                // receivers can read it through getAPPVersionInfo.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_APP_VERSION_INFO_UPDATE));
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    /**
     * Sends the app versionName, product key and firmware for a compatibility check; unlike
     * disabledDevices, the result is only passed to the callback and not stored.
     */
    public void versionCheck(String productKey, String firmware, @NonNull final ILCallback<CheckVersionCompatResult> callback) {
        String appVersion = ApkUtil.getVersionName(BaseApplication.getAppContext());

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appVersion", appVersion);
        jsonObject.put("productKey", productKey);
        jsonObject.put("firmware", firmware);

        ILNetItem build = new ILNetItem.Builder().apiUrl("api/app/version/check").params(String.valueOf(jsonObject)).create();
        ILNetKit.getDefault().request(build, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                // The parsed result goes directly to the caller, and failures pass the original
                // ILException through unchanged.
                CheckVersionCompatResult dataBean = JSON.parseObject(result, CheckVersionCompatResult.class);
                callback.onSuccess(dataBean);
            }

        });
    }

}
