/*
 * Works out which regional servers and which region code the app should use. In single-region
 * builds it uses fixed fallbacks; otherwise it asks the server, keyed on SIM and network data, the
 * account or a third-party login. init() copies the SDK's default ServerIndex into two static
 * fallback objects, which hold only what their constructors set until it runs. The host methods
 * turn a RegionHostInfo into a ServerIndex on the country manager, then reset the statistics
 * region and the network kit base URL. The region-code methods keep their result in volatile
 * statics and cache it in AppMMKV as JSON, next to the SIM snapshot that produced it, and report
 * back through IPLMNLoadCallback.
 */
package com.veldevan.independent.iot.api.req.compatible;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.network.utils.SimCardUtils;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.bean.RegionHostInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.iot.api.req.bean.SimInfo;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.StatisticsSDK;

public class CentralHelper {

    private static final String TAG = "CentralHelper";

    /**
     * These are AppMMKV keys. The plain pair serves load() and the NO_DEFAULT pair serves
     * loadNoDefault(), so neither lookup overwrites the other's cached region or SIM snapshot.
     */
    private static final String KEY_REGION_CODE_INFO = "REGION_CODE_INFO";
    private static final String KEY_REGION_CODE_INFO_NO_DEFAULT = "REGION_CODE_INFO_NO_DEFAULT";
    private static final String KEY_SIM_INFO = "SIM_INFO";
    private static final String KEY_SIM_INFO_NO_DEFAULT = "SIM_INFO_NO_DEFAULT";

    /**
     * Fallback region code and host info for single-region builds. The static block creates them
     * empty and init() fills them in place, so every reference already handed out sees the new
     * values.
     */
    private static final RegionCodeInfo CN_REGIONCODEINFO;
    private static final RegionHostInfo CN_REGIONHOSTINFO;
    /**
     * Last region code published by load(). It is volatile so that a write made inside a request
     * callback is seen by readers on other threads through getRegionInfo().
     */
    public static volatile RegionCodeInfo mRegionCodeInfo;
    /**
     * Published by loadNoDefault(). It can be set back to null when the server answer is
     * incomplete or has area code "86", so readers must handle null even after a successful call.
     */
    public static volatile RegionCodeInfo mNoDefaultRegionCodeInfo;

    static {
        CN_REGIONCODEINFO = new RegionCodeInfo();

        CN_REGIONHOSTINFO = new RegionHostInfo();
    }

    /**
     * Applies a host reply. The reply's country abbreviation becomes the app country, and the
     * gateway URL becomes the release URL of the first server bean. The cloud release and debug
     * URLs fill the cloud bean. The new ServerIndex is tagged with getAbbreviation(), a separate
     * field from getCountryAbbreviation(), and it replaces the country manager's index. Only the
     * single-region branch of loadHost() calls this.
     */
    private static void callback(RegionHostInfo regionHostInfo) {
        Ilog.d(TAG, "  callback: abbreviation" + regionHostInfo.toString());
        String abbreviation = regionHostInfo.getCountryAbbreviation();
        ImiSDKManager.getInstance().setAppCountry(abbreviation);
        String gatewayUrl = regionHostInfo.getGatewayUrl();
        ServerIndex.ILServerBean impServer = new ServerIndex.ILServerBean();
        impServer.setReleaseUrl(gatewayUrl);

        ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
        String cloudReleaseUrl = regionHostInfo.getCloudReleaseUrl();
        cloudServer.setReleaseUrl(cloudReleaseUrl);
        String cloudDebugUrl = regionHostInfo.getCloudDebugUrl();
        cloudServer.setDebugUrl(cloudDebugUrl);
        ServerIndex serverIndex = new ServerIndex(impServer, cloudServer);
        String countryAbbreviation = regionHostInfo.getAbbreviation();
        serverIndex.setAbbreviation(countryAbbreviation);
        ImiSDKManager.getInstance().getAppCountryMgr()
                .setServerIndex(serverIndex);
    }

    /**
     * Only reads the field and starts no lookup. The result is null before loadNoDefault() has
     * published anything, and after a rejected answer.
     */
    public static RegionCodeInfo getNoDefaultRegionInfo() {
        return mNoDefaultRegionCodeInfo;
    }


    /**
     * Only reads the field. The result is null until load() has published a value, or after a
     * request that returned null.
     */
    public static RegionCodeInfo getRegionInfo() {

        return mRegionCodeInfo;
    }

    /**
     * Must run before any single-region branch, because those branches publish CN_REGIONCODEINFO
     * and CN_REGIONHOSTINFO as they are. The default index's code becomes the SIM area code. Its
     * abbreviation is written into three fields: the network domain abbreviation, the host
     * abbreviation and the domain abbreviation. Its cloud URLs and server release URL become the
     * host's cloud and gateway URLs. Calling it again overwrites the same objects instead of
     * creating new ones.
     */
    public static void init() {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr()
                .getServerWithDefaultAbbreviation();
        String abbreviation = serverIndex.getAbbreviation();
        Ilog.d(TAG, "instanceinitializer : serverIndex " + serverIndex.toString());

        CN_REGIONCODEINFO.setSimAreaCode(serverIndex.getCode());
        CN_REGIONCODEINFO.setNetWorkDomainAbbreviation(abbreviation);
        Log.d(TAG, "instanceinitializer : CN_REGIONCODEINFO " + CN_REGIONCODEINFO.toString());


        CN_REGIONHOSTINFO.setAbbreviation(abbreviation);
        CN_REGIONHOSTINFO.setDomainAbbreviation(abbreviation);

        String cloudDebugUrl = serverIndex.getCloudServer().getDebugUrl();
        CN_REGIONHOSTINFO.setCloudDebugUrl(cloudDebugUrl);
        String cloudReleaseUrl = serverIndex.getCloudServer().getReleaseUrl();
        CN_REGIONHOSTINFO.setCloudReleaseUrl(cloudReleaseUrl);
        String releaseUrl = serverIndex.getImiServer().getReleaseUrl();
        CN_REGIONHOSTINFO.setGatewayUrl(releaseUrl);

        Ilog.d(TAG, "instanceinitializer : CN_REGIONHOSTINFO " + CN_REGIONHOSTINFO.toString()
                + " (serverIndex.getImiServer().getReleaseUrl() " + serverIndex.getImiServer().getReleaseUrl());
    }

    /**
     * Only an area code exactly equal to "86" matches. TextUtils.equals compares null safely, so a
     * null code gives false instead of throwing.
     */
    private static boolean isChinaSIM(RegionCodeInfo regionCodeInfo) {

        return TextUtils.equals(regionCodeInfo.getSimAreaCode(), "86");
    }

    /**
     * With a null callback, the call only refreshes mRegionCodeInfo and, when a request is made,
     * the MMKV cache.
     */
    public static void load(Context context) {
        load(context, null);

    }

    /**
     * The listener must be non-null, because every branch here calls it without a check.
     * Single-region builds apply the fallback host and answer synchronously. Otherwise the device
     * model and the four SIM and network values go to the region-host request, and the reply is
     * applied asynchronously.
     */
    public static void loadHost(Context context, String deviceModel, IPLMNLoadCallback<RegionHostInfo> listener) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            callback(CN_REGIONHOSTINFO);
            // This runs only after the new server index has been set. Every host path keeps the
            // same order: index first, then the statistics region, then the base URL, then the
            // listener.
            int code = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());

            listener.onResult(CN_REGIONHOSTINFO);
            return;
        }
        // These values are read fresh on each call. Host lookups, unlike load(), keep no SIM
        // snapshot and no cache, so every call in an all-region build makes a request.
        String networkOperator = SimCardUtils.getNetworkOperator(context);
        String networkCountryIso = SimCardUtils.getNetworkCountryIso(context);
        String simOperator = SimCardUtils.getSimOperator(context);
        String simCountryIso = SimCardUtils.getSimCountryIso(context);
        IMIServerConfigApi.getInstance().getRegionHost(deviceModel, simCountryIso, networkCountryIso, simOperator, networkOperator, new ImiCallback<RegionHostInfo>() {
            @Override
            public void onFailed(int i, String error) {
                Ilog.e(TAG, "onFailed : " + i + " errorInfo " + error);
                listener.onFailed(i, error);
            }

            @Override
            public void onSuccess(RegionHostInfo regionHostInfo) {
                // A null reply is reported as onFailed with -1. The listener never gets
                // onResult(null), and the server index stays as it was.
                if (regionHostInfo == null) {
                    listener.onFailed(-1, "regionHostInfo null error ");
                    return;
                }

                // These are the same steps as callback(), inlined here. The app country comes from
                // getCountryAbbreviation(), and the index tag comes from getAbbreviation().
                String abbreviation = regionHostInfo.getCountryAbbreviation();
                ImiSDKManager.getInstance().setAppCountry(abbreviation);
                String gatewayUrl = regionHostInfo.getGatewayUrl();
                ServerIndex.ILServerBean impServer = new ServerIndex.ILServerBean();
                impServer.setReleaseUrl(gatewayUrl);

                ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
                String cloudReleaseUrl = regionHostInfo.getCloudReleaseUrl();
                cloudServer.setReleaseUrl(cloudReleaseUrl);
                String cloudDebugUrl = regionHostInfo.getCloudDebugUrl();
                cloudServer.setDebugUrl(cloudDebugUrl);
                ServerIndex serverIndex = new ServerIndex(impServer, cloudServer);
                String countryAbbreviation = regionHostInfo.getAbbreviation();
                serverIndex.setAbbreviation(countryAbbreviation);
                ImiSDKManager.getInstance().getAppCountryMgr()
                        .setServerIndex(serverIndex);

                int code = ServerUtils.getStatisticsServerCode();
                StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
                ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                listener.onResult(regionHostInfo);
            }
        });
    }

    /**
     * Like callback(), except that the app country is the caller's abbreviation instead of one
     * read from the reply. In single-region builds, the register and third-party paths therefore
     * set the country the user chose while keeping the fallback URLs.
     */
    private static void loadHostCallback(String countryAbbreviation, RegionHostInfo regionHostInfo) {
        Ilog.d(TAG, "  loadHostCallback: " + regionHostInfo.toString());
        ImiSDKManager.getInstance().setAppCountry(countryAbbreviation);
        String gatewayUrl = regionHostInfo.getGatewayUrl();
        ServerIndex.ILServerBean impServer = new ServerIndex.ILServerBean();
        impServer.setReleaseUrl(gatewayUrl);

        ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
        String cloudReleaseUrl = regionHostInfo.getCloudReleaseUrl();
        cloudServer.setReleaseUrl(cloudReleaseUrl);
        String cloudDebugUrl = regionHostInfo.getCloudDebugUrl();
        cloudServer.setDebugUrl(cloudDebugUrl);
        ServerIndex serverIndex = new ServerIndex(impServer, cloudServer);
        String abbreviation = regionHostInfo.getAbbreviation();
        serverIndex.setAbbreviation(abbreviation);
        ImiSDKManager.getInstance().getAppCountryMgr()
                .setServerIndex(serverIndex);
    }

    /**
     * With a null callback, the call only updates mNoDefaultRegionCodeInfo and, for an accepted
     * server answer, its MMKV entries.
     */
    public static void loadNoDefault(Context context) {
        loadNoDefault(context, null);

    }

    /**
     * The lookup is keyed on the account string and the chosen country. The listener may be null
     * only in single-region builds; the asynchronous branches call it without a check.
     */
    public static void loadRegisterHost(String emailOrPhone, String countryAbbreviation, IPLMNLoadCallback<RegionHostInfo> listener) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            loadHostCallback(countryAbbreviation, CN_REGIONHOSTINFO);
            int code = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());

            if (listener != null) {
                listener.onResult(CN_REGIONHOSTINFO);
            }
            return;
        }
        IMIServerConfigApi.getInstance().getRegisterRegionHost(emailOrPhone, countryAbbreviation, new ImiCallback<RegionHostInfo>() {
            @Override
            public void onFailed(int i, String error) {
                Ilog.e(TAG, "onFailed : " + i + " errorInfo " + error);
                listener.onFailed(i, error);
            }

            @Override
            public void onSuccess(RegionHostInfo regionHostInfo) {
                if (regionHostInfo == null) {
                    listener.onFailed(-1, "regionHostInfo null error ");
                    return;
                }

                // The app country is the countryAbbreviation argument, not the reply's
                // getCountryAbbreviation() as in loadHost(). The index tag still comes from the
                // reply's getAbbreviation().
                ImiSDKManager.getInstance().setAppCountry(countryAbbreviation);
                String gatewayUrl = regionHostInfo.getGatewayUrl();
                ServerIndex.ILServerBean impServer = new ServerIndex.ILServerBean();
                impServer.setReleaseUrl(gatewayUrl);

                ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
                String cloudReleaseUrl = regionHostInfo.getCloudReleaseUrl();
                cloudServer.setReleaseUrl(cloudReleaseUrl);
                String cloudDebugUrl = regionHostInfo.getCloudDebugUrl();
                cloudServer.setDebugUrl(cloudDebugUrl);
                ServerIndex serverIndex = new ServerIndex(impServer, cloudServer);
                String abbreviation = regionHostInfo.getAbbreviation();
                serverIndex.setAbbreviation(abbreviation);
                ImiSDKManager.getInstance().getAppCountryMgr()
                        .setServerIndex(serverIndex);

                int code = ServerUtils.getStatisticsServerCode();
                StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
                ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                listener.onResult(regionHostInfo);
            }
        });
    }

    /**
     * The lookup is keyed on the openId and SDK type. It mirrors loadRegisterHost(): the
     * single-region branch keeps the caller's country and allows a null listener.
     */
    public static void loadThirdHost(String openId, String countryAbbreviation, SDKType sdkTypeName, IPLMNLoadCallback<RegionHostInfo> listener) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            loadHostCallback(countryAbbreviation, CN_REGIONHOSTINFO);
            int code = ServerUtils.getStatisticsServerCode();
            StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
            ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());

            if (listener != null) {
                listener.onResult(CN_REGIONHOSTINFO);
            }
            return;
        }
        // The request takes the SDK type before the country, which is a different order from this
        // method's parameters.
        IMIServerConfigApi.getInstance().loadThirdHost(openId, sdkTypeName, countryAbbreviation, new ImiCallback<RegionHostInfo>() {
            @Override
            public void onFailed(int i, String error) {
                Ilog.e(TAG, "onFailed : " + i + " errorInfo " + error);
                listener.onFailed(i, error);
            }

            @Override
            public void onSuccess(RegionHostInfo regionHostInfo) {
                if (regionHostInfo == null) {
                    listener.onFailed(-1, "regionHostInfo null error ");
                    return;
                }
                Log.d(TAG, "  loadThirdHost: abbreviation" + regionHostInfo.toString());
                // Unlike loadRegisterHost(), the app country here is taken from the reply. The
                // local named countryAbbreviation below shadows the method parameter and holds the
                // reply's getAbbreviation().
                String abbreviation = regionHostInfo.getCountryAbbreviation();
                ImiSDKManager.getInstance().setAppCountry(abbreviation);
                String gatewayUrl = regionHostInfo.getGatewayUrl();
                ServerIndex.ILServerBean impServer = new ServerIndex.ILServerBean();
                impServer.setReleaseUrl(gatewayUrl);

                ServerIndex.CloudServerBean cloudServer = new ServerIndex.CloudServerBean();
                String cloudReleaseUrl = regionHostInfo.getCloudReleaseUrl();
                cloudServer.setReleaseUrl(cloudReleaseUrl);
                String cloudDebugUrl = regionHostInfo.getCloudDebugUrl();
                cloudServer.setDebugUrl(cloudDebugUrl);
                ServerIndex serverIndex = new ServerIndex(impServer, cloudServer);
                String countryAbbreviation = regionHostInfo.getAbbreviation();
                serverIndex.setAbbreviation(countryAbbreviation);
                ImiSDKManager.getInstance().getAppCountryMgr()
                        .setServerIndex(serverIndex);

                int code = ServerUtils.getStatisticsServerCode();
                StatisticsSDK.setServerRegion(ContextProvider.getContext(), code);
                ILNetKit.getDefault().setBaseUrl(IMIHomeSDK.getBaseUrl());
                listener.onResult(regionHostInfo);
            }
        });
    }

    /**
     * Resolves the region code for the current SIM and network. In single-region builds it
     * publishes the values copied in by init() and returns straight away. Otherwise it calls the
     * server only when the SIM snapshot differs from the cached one or no region is cached.
     */
    public static void load(Context context, IPLMNLoadCallback<RegionCodeInfo> iplmnNoDefaultLoadCallback) {

        if (!ImiSDKManager.getInstance().isAllRegion()) {
            CentralHelper.mRegionCodeInfo = CentralHelper.CN_REGIONCODEINFO;

            if (iplmnNoDefaultLoadCallback != null) {
                iplmnNoDefaultLoadCallback.onResult(CentralHelper.mRegionCodeInfo);
            }
            return;
        }


        // The cached snapshot and the cached region are parsed on every call. Only a SIM match
        // together with stored region info skips the request.
        String simInfoJsonString = AppMMKV.getInstance().getString(KEY_SIM_INFO);
        SimInfo cacheSimInfo = ILJsonUtils.fromJson(simInfoJsonString, SimInfo.class);

        String networkOperator = SimCardUtils.getNetworkOperator(context);
        String networkCountryIso = SimCardUtils.getNetworkCountryIso(context);
        String simOperator = SimCardUtils.getSimOperator(context);
        String simCountryIso = SimCardUtils.getSimCountryIso(context);
        // SimInfo.equals compares this four-value snapshot with the cached one. For example, a new
        // SIM operator with the same country ISO still counts as a change and causes a new
        // request.
        SimInfo newSimInfo = new SimInfo(networkOperator, networkCountryIso, simOperator, simCountryIso);
        //sim信息存在，并且等于当前的sim信息。
        String regionCodeJsonString = AppMMKV.getInstance().getString(KEY_REGION_CODE_INFO);
        RegionCodeInfo cacheRegionInfo = ILJsonUtils.fromJson(regionCodeJsonString, RegionCodeInfo.class);
        // A cache hit answers synchronously and does not apply the "86" check. A region stored by
        // an earlier successful request therefore reaches onResult on later calls with the same
        // SIM, even if that first call ended in onFailed.
        if (cacheSimInfo != null && cacheSimInfo.equals(newSimInfo) && cacheRegionInfo != null) {
            // A cache hit needs stored region info, and it also sets mRegionCodeInfo.
            if (cacheRegionInfo != null) {
                CentralHelper.mRegionCodeInfo = cacheRegionInfo;
                if (iplmnNoDefaultLoadCallback != null) {
                    iplmnNoDefaultLoadCallback.onResult(cacheRegionInfo);
                }
            }
        } else {
            // The SIM snapshot is saved only after a non-null region has been stored, so a later
            // call with the same SIM values makes the request again if this one fails.
            IMIServerConfigApi.getInstance().getDeviceRegion(simCountryIso, networkCountryIso, simOperator, networkOperator,
                    new ImiCallback<RegionCodeInfo>() {

                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            Ilog.e(TAG, "onFailed : " + errorCode + " errorInfo " + errorInfo);
                            if (iplmnNoDefaultLoadCallback != null) {
                                iplmnNoDefaultLoadCallback.onFailed(errorCode, errorInfo);
                            }
                        }

                        @Override
                        public void onSuccess(RegionCodeInfo result) {
                            //get region code success
                            CentralHelper.mRegionCodeInfo = result;
                            // mRegionCodeInfo and the region entry are written before any null or
                            // "86" check. A null result clears mRegionCodeInfo, and an "86" result
                            // is still published and cached although the callback gets onFailed.
                            String regionCodeInfoJson = ILJsonUtils.toJson(CentralHelper.mRegionCodeInfo);
                            AppMMKV.getInstance().put(KEY_REGION_CODE_INFO, regionCodeInfoJson);
                            if (result != null) {
                                AppMMKV.getInstance().put(KEY_SIM_INFO, ILJsonUtils.toJson(newSimInfo));
                            }

                            // Without a callback, the work ends here, after the statics and the
                            // cache have been updated.
                            if (iplmnNoDefaultLoadCallback == null) {
                                return;
                            }

                            if (result == null) {
                                Ilog.d(TAG, "load  RegionCodeInfo ==null ");
                                iplmnNoDefaultLoadCallback.onFailed(-1, "RegionCodeInfo ==null ");
                                return;
                            }

                            // A result whose area code is exactly "86" goes to onFailed with -1.
                            // Any other code, and a null code, reaches onResult.
                            if (!isChinaSIM(result)) {
                                iplmnNoDefaultLoadCallback.onResult(result);
                            } else {
                                Ilog.d(TAG, "load all region type but is china sim card");
                                iplmnNoDefaultLoadCallback.onFailed(-1, "all region type but is china sim card");
                            }

                        }
                    });
        }


    }

    /**
     * Works like load(), with its own cache keys and its own request, but it accepts fewer
     * answers. Only an answer with both fields non-empty and an area code other than "86" is
     * stored. A rejected answer clears the static and still goes to onResult, with null.
     */
    public static void loadNoDefault(Context context, IPLMNLoadCallback<RegionCodeInfo> iplmnNoDefaultLoadCallback) {
        if (!ImiSDKManager.getInstance().isAllRegion()) {
            CentralHelper.mNoDefaultRegionCodeInfo = CentralHelper.CN_REGIONCODEINFO;

            if (iplmnNoDefaultLoadCallback != null) {
                iplmnNoDefaultLoadCallback.onResult(CentralHelper.mNoDefaultRegionCodeInfo);
            }
            return;
        }


        // This reads the no-default snapshot, which is written only together with an accepted
        // region. A rejected answer therefore leaves the old pair in place, so the next call with
        // a changed SIM asks again.
        String simInfoJsonString = AppMMKV.getInstance().getString(KEY_SIM_INFO_NO_DEFAULT);
        SimInfo cacheSimInfo = ILJsonUtils.fromJson(simInfoJsonString, SimInfo.class);

        String networkOperator = SimCardUtils.getNetworkOperator(context);
        String networkCountryIso = SimCardUtils.getNetworkCountryIso(context);
        String simOperator = SimCardUtils.getSimOperator(context);
        String simCountryIso = SimCardUtils.getSimCountryIso(context);
        SimInfo newSimInfo = new SimInfo(networkOperator, networkCountryIso, simOperator, simCountryIso);
        //sim信息存在，并且等于当前的sim信息。
        String regionCodeJsonString = AppMMKV.getInstance().getString(KEY_REGION_CODE_INFO_NO_DEFAULT);
        RegionCodeInfo cacheRegionInfo = ILJsonUtils.fromJson(regionCodeJsonString, RegionCodeInfo.class);
        // A cache hit sets mNoDefaultRegionCodeInfo and answers synchronously. Because this method
        // saves the region and the SIM together, and only for accepted answers, a hit returns a
        // region that passed its checks when it was stored.
        if (cacheSimInfo != null && cacheSimInfo.equals(newSimInfo) && cacheRegionInfo != null) {
            if (cacheRegionInfo != null) {
                CentralHelper.mNoDefaultRegionCodeInfo = cacheRegionInfo;
                if (iplmnNoDefaultLoadCallback != null) {
                    iplmnNoDefaultLoadCallback.onResult(cacheRegionInfo);
                }
            }
        } else {
            // This calls a different server request from load(). The callback below decides what
            // is kept, not the request.
            IMIServerConfigApi.getInstance().getDeviceRegionNoDefault(simCountryIso, networkCountryIso, simOperator, networkOperator,
                    new ImiCallback<RegionCodeInfo>() {

                        @Override
                        public void onFailed(int errorCode, String errorInfo) {
                            Ilog.e(TAG, "onFailed : " + errorCode + " errorInfo " + errorInfo);
                            if (iplmnNoDefaultLoadCallback != null) {
                                iplmnNoDefaultLoadCallback.onFailed(errorCode, errorInfo);
                            }
                        }

                        @Override
                        public void onSuccess(RegionCodeInfo result) {
                            //get region code success
                            if (result == null) {
                                if (iplmnNoDefaultLoadCallback != null) {
                                    iplmnNoDefaultLoadCallback.onFailed(-1, "RegionCodeInfo ==null ");
                                }
                                return;
                            }
                            // A null or empty string counts as missing for either field. For
                            // example, the abbreviation "" with the code "44" gives isNull true.
                            boolean isNull = TextUtils.isEmpty(result.getNetWorkDomainAbbreviation())
                                    || TextUtils.isEmpty(result.getSimAreaCode());
                            Log.d(TAG, "loadNoDefault onSuccess: isNull " + isNull + " result " + result.toString());
                            // A rejected answer clears the static and is not cached. For example,
                            // the code "86" with a non-empty abbreviation gives isNull false but
                            // matches isChinaSIM, so the callback gets onResult(null), not
                            // onFailed.
                            if (isNull || isChinaSIM(result)) {
                                CentralHelper.mNoDefaultRegionCodeInfo = null;
                            } else {
                                CentralHelper.mNoDefaultRegionCodeInfo = result;
                                String regionCodeInfoJson = ILJsonUtils.toJson(CentralHelper.mNoDefaultRegionCodeInfo);
                                // The region and the SIM snapshot are saved together, so a later
                                // call on the same SIM reaches the cache-hit branch.
                                AppMMKV.getInstance().put(KEY_REGION_CODE_INFO_NO_DEFAULT, regionCodeInfoJson);
                                AppMMKV.getInstance().put(KEY_SIM_INFO_NO_DEFAULT, ILJsonUtils.toJson(newSimInfo));

                            }
                            if (iplmnNoDefaultLoadCallback != null) {
                                iplmnNoDefaultLoadCallback.onResult(CentralHelper.mNoDefaultRegionCodeInfo);
                            }
                        }
                    });
        }


    }

    /**
     * Result channel for the lookups. For load() and loadNoDefault(), each call with a non-null
     * callback ends in exactly one of these two methods. It comes synchronously in single-region
     * builds or on a cache hit, and later from the request otherwise. onResult may receive null
     * only from loadNoDefault().
     */
    public interface IPLMNLoadCallback<T> {
        void onResult(T result);

        void onFailed(int errorCode, String errorInfo);
    }

}
