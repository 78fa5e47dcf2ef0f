/*
 * Runs as a final SDK init step: it requests the app country list, initializes and loads the
 * central helper, and then sets up statistics logging and UI monitoring. `initLogReport` builds a
 * cache strategy whose callback decides, per report, whether logs may be sent, based on login
 * state, the user's plan flag and a server log switch. It then starts a monitor that turns click
 * events into click logs and pairs page open and close events into stay-time reports. Each
 * monitored event is also appended to the public static `mPlaybackEvents` list, which `onDestroy`
 * clears.
 */
package com.veldevan.imihome.pub;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.veldevan.comm.IBaseSdk;
import com.veldevan.imihome.listener.UserUploadManager;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.iot.api.req.compatible.CentralHelper;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.telvelia.statistics.main.StatisticsSDK;
import com.telvelia.statistics.main.statistics.DefaultPrintCacheStrategy;
import com.telvelia.statistics.main.statistics.EventInitHelper;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.telvelia.statistics.monitor.PrismMonitor;
import com.telvelia.statistics.monitor.model.EventData;
import com.telvelia.statistics.playback.PlaybackHelper;
import com.telvelia.statistics.playback.model.EventInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 最后初始化
 */
public class SDKInitEnd implements IBaseSdk {

    private static final String TAG = SDKInitEnd.class.getSimpleName();

    /**
     * Grows by one entry per monitored event with no cap (50 is only the initial capacity) and is
     * emptied in `onDestroy`.
     */
    public static final List<EventData> mPlaybackEvents = new ArrayList<>(50);
    @SuppressLint("StaticFieldLeak")
    private static DefaultPrintCacheStrategy mIPrintCacheStrategy = null;

    /**
     * 监控 & 日志
     */
    public static void initLogReport(Application app) {
        ConcurrentHashMap<String, String> appLogProperties = new ConcurrentHashMap<>();
        // Callback gate: no login component or no person means false; plan off means false; plan
        // on with a non-empty `"model"` value and the server switch off means false; anything else
        // is true.
        mIPrintCacheStrategy = new DefaultPrintCacheStrategy(app.getApplicationContext(), (appId, env, topic, customUserProperties) -> {
            LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
            if (component == null || component.getIMIPeople() == null) {
                return false;
            }
            String userId = component.getIMIPeople().getImiAccount().getUserID();
            boolean userIsAddPlan = mIPrintCacheStrategy.getUserIsAddPlan(userId);
            Log.d(TAG, "onInit: userIsAddPlan " + userIsAddPlan);
            // The value under `"model"` is read into `did`; when it is missing or empty, the log
            // passes even with the server switch off. E.g. plan on, model empty gives true
            // whatever the switch is.
            String did = (String) customUserProperties.get("model");
            boolean serverReportLog = UserUploadManager.getInstance().getLogSwitch();
            if (userIsAddPlan) {
                if (!TextUtils.isEmpty(did) && !serverReportLog) {
                    Log.d(TAG, "initLogReport: not report log");
                    return false;
                }
            } else {
                Log.d(TAG, "initLogReport: user plan false");
                return false;
            }
            return true;
        });
        int serverCode = ServerUtils.getStatisticsServerCode();
        // Order of setup: the default event helper with this strategy, then log report and monitor
        // initialization, then `startMonitor` below.
        EventInitHelper.initDefault(app, new CommonReportMapGetter(appLogProperties), serverCode, mIPrintCacheStrategy);
        StatisticsSDK.initLogReport(app);
        StatisticsSDK.initMonitor(app);

        // `takes` holds page-open events still waiting for their close; only the monitor callback
        // touches it.
        final LinkedList<EventInfo> takes = new LinkedList<>();
        StatisticsSDK.startMonitor(data -> {
            // Added before conversion, so events that convert to null are still kept in the list.
            mPlaybackEvents.add(data); // 收集监控数据
            EventInfo eventInfo = PlaybackHelper.convertEventInfo(data);

            if (eventInfo == null) {
                return;
            }

            Log.d("StatisticsSDK", "onEvent: " + eventInfo.toString());
            // 点击事件
            if (eventInfo.eventType == PrismMonitor.EVENT_CLICK) {
                String vp = eventInfo.eventData.get("vp");
                String vi = eventInfo.eventData.get("vi");
                String window = eventInfo.eventData.get("w");
                String vr = eventInfo.eventData.get("vr");
                EventOption option = EventOption.newBuilder().build();
                option.putExtra("viewReference", vr);
                option.putExtra("window", window);
                // `vi` is used as the click target when present; otherwise `vp` is.
                EventLogHelper.click(vi != null ? vi : vp, option);
            }
            // 页面打开，记录起始时间
            if (eventInfo.eventType == PrismMonitor.EVENT_OPEN) {
                takes.add(eventInfo);
            }
            // 页面关闭，上报停留时长
            if (eventInfo.eventType == PrismMonitor.EVENT_CLOSE) {
                if (takes.isEmpty()) {
                    return;
                }
                Iterator<EventInfo> iterator = takes.iterator();
                while (iterator.hasNext()) {
                    EventInfo next = iterator.next();
                    // Matches by reference equality on `activity`, and every pending open for that
                    // activity is reported and removed, not just the first. E.g. an open at 1000
                    // and a close at 4500 report 3500 under the close event's `an` value.
                    if (next.activity == eventInfo.activity) {
                        long count = eventInfo.eventTime - next.eventTime;
                        Log.d("TAG", "initLogReport: takeTime " + count);
                        EventLogHelper.userAction(eventInfo.eventData.get("an"), EventOption.getTimeOption(count));
                        iterator.remove();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mPlaybackEvents.clear();
    }

    @Override
    public void onInit(Context context) {
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(null);
        //initCentral
        CentralHelper.init();
        CentralHelper.load(context);
        CentralHelper.loadNoDefault(context);
        // Casts `context` to `Application`, so `onInit` must receive the `Application` object or
        // it throws `ClassCastException`.
        initLogReport((Application) context);
    }

    /**
     * 填充日志上报的公共属性（用户 ID、地区）
     */
    static Map<String, String> getCommonProperties(Map<String, String> properties) {
        // Clears the caller's map first, so a uid or region from an earlier call never survives,
        // and returns that same map. With no logged-in account only `region` may be set; with no
        // app country only `uid` may be set.
        properties.clear();
        LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
        if (component != null) {
            IMIPeople people = component.getIMIPeople();
            if (people != null && people.getImiAccount() != null) {
                properties.put("uid", people.getImiAccount().getUserID());
            }
        }
        IoTSmart.Country appCountry = ImiSDKManager.getInstance().getAppCountry();
        if (appCountry != null) {
            properties.put("region", appCountry.domainAbbreviation);
        }
        return properties;
    }

}
