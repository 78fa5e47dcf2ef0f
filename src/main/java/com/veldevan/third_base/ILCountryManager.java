/*
 * Keeps the app's country list and picks server index entries for a country. The country list
 * comes once from the IoTSmart SDK and is cached; each SDK country is converted and overlaid with
 * the pinyin and English name from a bundled JSON map. parseJsonConfig fills that map before
 * starting the fetch, so it should run first for the overlay to apply. Server index lists are
 * parsed from asset files and cached per file name, and the chosen entry is memoised per
 * abbreviation and file. getServerIndex() merges the main file's entry with an index saved in
 * preferences, and update listeners are held through weak references.
 */
package com.veldevan.third_base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.SPUtil;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.country.ServerIndex;
import com.veldevan.third_base.model.ILIotCountry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ILCountryManager implements ICountryManager {

    private final String TAG = ILCountryManager.class.getSimpleName();

    /**
     * Filled only by a successful getAppCountryList, which clears and refills it; every lookup
     * method scans it, so they return null until the first fetch succeeds.
     */
    private final List<ILIotCountry> countryList = new ArrayList<>();

    /**
     * Fallback abbreviation, used when no abbreviation is passed and the SDK reports no current
     * country, and by getServerWithDefaultAbbreviation.
     */
    private String defaultCountry = "CN";

    /**
     * Set true on the first successful fetch; together with a non-empty list it makes
     * getAppCountryList answer from the cache without calling the SDK.
     */
    private boolean countryListLoaded;

    /**
     * Keyed by domain abbreviation from filter_al_countries_en.json; if two entries share an
     * abbreviation, the later one wins.
     */
    private final Map<String, ILIotCountry> countryByAbbreviation = new HashMap<>();

    /**
     * A file's list is stored only when parsing returns non-null, so a file that fails to parse is
     * read again on every lookup.
     */
    private final Map<String, List<ServerIndex>> serverIndicesByName = new HashMap<>();
    /**
     * Key is the abbreviation followed by the file name, for example "CN" and
     * "main_server_url_index.json" give "CNmain_server_url_index.json".
     */
    private final Map<String, ServerIndex> currentServerIndexByKey = new HashMap<>();
    /**
     * Saved index restored by parseJsonConfig and replaced by setServerIndex; in getServerIndex()
     * its imi and cloud URLs override those from the bundled file.
     */
    private ServerIndex serverIndex;

    /**
     * Created on the first registration. Entries whose listener has been collected are skipped
     * when notifying, but are not removed.
     */
    private List<WeakReference<IUpdateCountryListener>> updateListeners;

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * the JVM's class initialisation guards the creation.
     */
    public static ILCountryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void getAppCountryList(final ICountryListCallBack callback) {
        // Both conditions are needed: a success that delivered an empty list leaves the flag true,
        // but the next call still asks the SDK again.
        if (countryListLoaded && !countryList.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(countryList);
            }
        } else {
            IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {

                @Override
                public void onFail(String taskCode, int errCode, String msg) {
                    Log.d(TAG, "getAppCountryList onFail: s " + taskCode + " s1  " + msg);
                    if (callback != null) {
                        callback.onFail(taskCode, errCode, msg);
                    }
                }

                @Override
                public void onSucess(List<IoTSmart.Country> list) {
                    // Clearing before refilling makes a repeated fetch replace the list rather
                    // than append to it; null SDK entries are dropped. The callback receives the
                    // manager's own list object.
                    countryListLoaded = true;
                    countryList.clear();
                    for (IoTSmart.Country country : list) {
                        if (country == null) {
                            continue;
                        }
                        countryList.add(convertCountry(country));
                    }
                    if (callback != null) {
                        callback.onSuccess(countryList);
                    }
                }
            });
        }
    }

    @Override
    public ILIotCountry getBeanByAbbreviation(String domainAbbreviation) {
        Log.d(TAG, "getBeanByAbbreviation: mCountryList " + countryList + " domainAbbreviation " + domainAbbreviation);
        // Linear scan where the first match wins; TextUtils.equals also treats two nulls as equal.
        if (countryList.size() > 0) {
            for (ILIotCountry country : countryList) {
                if (TextUtils.equals(domainAbbreviation, country.getDomainAbbreviation())) {
                    return country;
                }
            }
        }
        return null;
    }

    @Override
    public ILIotCountry getBeanByCode(String code) {
        // Compares the code exactly and returns the first match, or null when the list is empty or
        // nothing matches.
        if (countryList.size() > 0) {
            for (ILIotCountry country : countryList) {
                if (code.equals(country.getCode())) {
                    return country;
                }
            }
        }
        return null;
    }

    private static final String CODE_KEY = "code";

    @Override
    public ILIotCountry getCodeCountry(Context context) {
        // Reads the abbreviation stored by setCodeCountry and matches it against
        // domain_abbreviation, which convertCountry sets to the same value as domainAbbreviation.
        // Returns null when nothing is stored, the list is not loaded yet or no entry matches.
        String code = SPUtil.getString(context, CODE_KEY, "");
        ILIotCountry curCountry = null;
        if (!TextUtils.isEmpty(code)) {
            for (ILIotCountry country : countryList) {
                if (country != null && TextUtils.equals(code, country.domain_abbreviation)) {
                    curCountry = country;
                    break;
                }
            }
        }
        Log.d(TAG, "getCodeCountry code = " + code);
        return curCountry;
    }

    @Override
    public ILIotCountry getCountry() {
        // Asks the SDK on every call and converts the result, so each call returns a new object
        // with the bundled overlay applied.
        IoTSmart.Country curCountry = IoTSmart.getCountry();
        if (curCountry == null) {
            return null;
        }
        return convertCountry(curCountry);
    }

    @Override
    public String getDefaultCountry() {
        return defaultCountry;
    }

    @Override
    public ServerIndex getServerIndex(String fileName) {
        return getServerIndex(fileName, null);
    }

    @Override
    public ServerIndex getServerWithDefaultAbbreviation() {
        // Reads and parses the bundled main index file on every call, bypassing both caches, and
        // returns the first entry whose abbreviation array contains defaultCountry.
        String fileJson = ILFileUtils.getOriginalFundData(BaseApp.getContext(), MAIN_SERVER_URL_INDEX);
        List<ServerIndex> servers = JSON.parseArray(fileJson, ServerIndex.class);
        if (servers == null) {
            return null;
        }
        for (ServerIndex serverIndex : servers) {
            if (serverIndex.getDomainAbbreviationArray().contains(defaultCountry)) {
                return serverIndex;
            }
        }
        return null;
    }

    private static final String SERVER_INDEX_CACHE_KEY = "sp_cache_server_index";

    /**
     * Startup order matters: it restores the saved index, then loads the overlay map, then
     * triggers the country fetch, so countries converted by that fetch already see the bundled
     * names.
     */
    public void parseJsonConfig(Context context) {
        //解析缓存
        String serverIndexJson = SPUtil.getString(context, SERVER_INDEX_CACHE_KEY, "");
        if (!TextUtils.isEmpty(serverIndexJson)) {
            Log.d(TAG, "parseJsonConfig:" + serverIndexJson);
            this.serverIndex = JSON.parseObject(serverIndexJson, ServerIndex.class);
        }
        String fileJson = ILFileUtils.getOriginalFundData(BaseApp.getContext(), "filter_al_countries_en.json");
        List<ILIotCountry> list = JSON.parseArray(fileJson, ILIotCountry.class);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                countryByAbbreviation.put(list.get(i).getDomainAbbreviation(), list.get(i));
            }
        }

        // The callbacks are empty; this call exists only to populate countryList and
        // countryListLoaded.
        getAppCountryList(new ICountryListCallBack() {

            @Override
            public void onSuccess(List<ILIotCountry> list) {
            }

            @Override
            public void onFail(String s, int i, String s1) {
            }
        });
    }

    /**
     * Ignores null and any listener already registered, compared by identity among references that
     * are still live.
     */
    public void registerListenerDo(IUpdateCountryListener listener) {
        if (listener == null) {
            return;
        }
        if (updateListeners == null) {
            updateListeners = new LinkedList<>();
        }
        for (WeakReference<IUpdateCountryListener> l : updateListeners) {
            IUpdateCountryListener tempListener = l.get();
            if (tempListener != null) {
                if (tempListener == listener) {
                    return;
                }
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        updateListeners.add(new WeakReference<IUpdateCountryListener>(listener));
    }

    @Override
    public void registerUpdateCountryListener(IUpdateCountryListener listener) {
        registerListenerDo(listener);
    }

    @Override
    public void setCodeCountry(Context context, ILIotCountry country) {
        // Stores the abbreviation that getCodeCountry later matches against the loaded list.
        SPUtil.putString(context, CODE_KEY, country.domain_abbreviation);
    }

    @Override
    public void setCountry(ILIotCountry country) {
        Log.d(TAG, "setCountry: country " + country.toString());
        // Listeners are notified right after the SDK call is made, not when the SDK's callback
        // reports the result.
        IoTSmart.setCountry(country.domainAbbreviation, useAli -> ILCountryManager.this.onCountrySet(useAli));
        notifyUpdateListeners(country);
    }

    @Override
    public void setDefaultCountry(String country) {
        this.defaultCountry = country;
        Log.d(TAG, "setDefaultCountry:" + defaultCountry);
    }

    @Override
    public void setServerIndex(ServerIndex serverIndex) {
        this.serverIndex = serverIndex;
        Log.d(TAG, "setServerIndex: mServerIndex " + this.serverIndex.toString());
        //缓存写入
        String serverIndexJson = JSON.toJSONString(this.serverIndex);
        SPUtil.putString(BaseApp.getContext(), SERVER_INDEX_CACHE_KEY, serverIndexJson);
    }

    private static class SingletonHolder {
        private static final ILCountryManager INSTANCE = new ILCountryManager();
    }

    private ILCountryManager() {
    }

    private void onSetCountryResult(boolean useAli) {
        Log.i(TAG, "setCountry onCountrySet: needRestart " + useAli);
    }

    @Override
    public ServerIndex getServerIndex(String fileName, String abbreviation) {
        List<ServerIndex> serverIndices = serverIndicesByName.get(fileName);
        String lookupAbbreviation = abbreviation;
        if (TextUtils.isEmpty(lookupAbbreviation)) {
            lookupAbbreviation = defaultCountry;
            IoTSmart.Country country = getCountry();
            if (country != null) {
                lookupAbbreviation = country.domainAbbreviation;
            }
        }
        String currentIndexKey = lookupAbbreviation + fileName;
        if (serverIndices == null) {
            String fileJson = ILFileUtils.getOriginalFundData(BaseApp.getContext(), fileName);
            Log.d(TAG, "getServerIndex: mServerIndices == null " + fileJson);
            List<ServerIndex> parsedIndices = JSON.parseArray(fileJson, ServerIndex.class);
            if (parsedIndices != null) {
                Log.d(TAG, "getServerIndex: mServers != null " + parsedIndices.size());
                serverIndicesByName.put(fileName, parsedIndices);
            }
        } else {
            ServerIndex curIndex = currentServerIndexByKey.get(currentIndexKey);
            if (curIndex != null) {
                if (curIndex.getDomainAbbreviationArray().contains(lookupAbbreviation)) {
                    Log.d(TAG, "getServerIndex:KEY-" + currentIndexKey + " abbreviation " + lookupAbbreviation + " curIndex-" + curIndex.toString());
                    return curIndex;
                }
            }
        }
        // Re-read after the branch above, because that branch may have just parsed and stored the
        // list.
        serverIndices = serverIndicesByName.get(fileName);
        if (serverIndices == null) {
            Log.d(TAG, "getServerIndex:mServerIndices == null");
            return null;
        }
        for (ServerIndex serverIndex : serverIndices) {
            if (serverIndex.getDomainAbbreviationArray().contains(lookupAbbreviation)) {
                Log.d(TAG, "getServerIndex:mCurServerIndex - put " + currentIndexKey + " serverIndex " + serverIndex.toString());
                currentServerIndexByKey.put(currentIndexKey, serverIndex);
                break;
            }
        }
        Log.d(TAG, "getServerIndex:KEY-" + currentIndexKey + " " + (currentServerIndexByKey.get(currentIndexKey) == null ? "null" : currentServerIndexByKey.get(currentIndexKey).toString()));
        return currentServerIndexByKey.get(currentIndexKey);
    }

    private void onCountrySet(boolean useAli) {
        Log.i(TAG, "onCountrySet: needRestart " + useAli);
    }

    /**
     * Fills both domainAbbreviation and domain_abbreviation with the same value. When the bundled
     * map has the abbreviation, pinyin and en_name come from that entry (en_name from its
     * areaName); otherwise they fall back to the SDK's pinyin and areaName.
     */
    protected ILIotCountry convertCountry(IoTSmart.Country country) {
        ILIotCountry appCountry = new ILIotCountry();
        appCountry.areaName = country.areaName;
        appCountry.code = country.code;
        appCountry.domainAbbreviation = country.domainAbbreviation;
        appCountry.domain_abbreviation = country.domainAbbreviation;
        appCountry.isoCode = country.isoCode;
        String domainAbbreviation = appCountry.domainAbbreviation;
        ILIotCountry mapCountry = countryByAbbreviation.get(domainAbbreviation);
        if (mapCountry != null) {
            appCountry.pinyin = mapCountry.getPinyin();
            appCountry.en_name = mapCountry.getAreaName();
        } else {
            appCountry.pinyin = country.pinyin;
            appCountry.en_name = country.areaName;
        }
        Log.d(TAG, "transformAppCountry: " + appCountry.toString());
        return appCountry;
    }

    @Override
    public void getIMICountryList(ICountryListCallBack callback) {

    }

    @Override
    public void setCountry(String domainAbbreviation) {
        Log.d(TAG, "setCountry: domainAbbreviation " + domainAbbreviation);
        IoTSmart.setCountry(domainAbbreviation, useAli -> ILCountryManager.this.onSetCountryResult(useAli));
    }

    /**
     * A null country is ignored; listeners are called in registration order.
     */
    private void notifyUpdateListeners(ILIotCountry country) {
        if (country == null) {
            return;
        }
        if (updateListeners != null && updateListeners.size() > 0) {
            for (WeakReference<IUpdateCountryListener> listener : updateListeners) {
                IUpdateCountryListener mapListener = listener.get();
                if (mapListener != null) {
                    mapListener.onUpdate(country);
                }
            }
        }
    }

    public static final String MAIN_SERVER_URL_INDEX = "main_server_url_index.json";

    @Override
    public ServerIndex getServerIndex() {
        ServerIndex serverIndex = getServerIndex(MAIN_SERVER_URL_INDEX);
        if (this.serverIndex == null || serverIndex == null) {
            if (this.serverIndex != null) {
                Log.d(TAG, "getServerIndex:mServerIndex-" + this.serverIndex.toString());
                return this.serverIndex;
            }
        } else {
            serverIndex.getImiServer().setReleaseUrl(this.serverIndex.getImiServer().getReleaseUrl());
            serverIndex.getImiServer().setDebugUrl(this.serverIndex.getImiServer().getDebugUrl());
            serverIndex.getCloudServer().setReleaseUrl(this.serverIndex.getCloudServer().getReleaseUrl());
            serverIndex.getCloudServer().setDebugUrl(this.serverIndex.getCloudServer().getDebugUrl());
        }
        Log.d(TAG, "getServerIndex:" + (serverIndex == null ? "null" : serverIndex.toString()));
        return serverIndex;
    }
}
