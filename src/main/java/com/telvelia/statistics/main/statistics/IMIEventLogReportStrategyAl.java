/*
 * Turns statistics events into flat string property maps and sends them through the StatisticsSDK
 * singleton as custom events. Every report path funnels into the four-argument report, which
 * JSON-encodes the value and extra parameters. doReportEvent then picks the event name from the
 * report type and merges in the key name, the common parameters and the device details. A getter
 * returning a non-empty common map must be set with setReportCommon before any report, since the
 * default getter yields an empty map and reporting then throws IllegalArgumentException.
 */
package com.telvelia.statistics.main.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.telvelia.statistics.main.StatisticsConfig;
import com.telvelia.statistics.main.StatisticsSDK;
import com.telvelia.statistics.main.statistics.annotation.ReportType;
import com.telvelia.statistics.main.statistics.strategy.IEventLogReportStrategy;
import com.telvelia.statistics.main.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMIEventLogReportStrategyAl implements IEventLogReportStrategy {

  private static final String CLICK     = "click";
  private static final String MONITOR   = "monitor";
  private static final String CRASH     = "crash";
  private static final String userAction     = "userAction";
  private static final String KEY_NAME  = "keyName";
  private static final String TAG       = "IMIEventLogReportStrategyAl";
  private final Context mContext;

  private ReportCommonGetter        reportCommonGetter = ArrayMap::new;
  /**
   * Device details are cached after the first lookup that returns a map; while the lookup yields
   * null, it is tried again on the next report.
   */
  private Map<String, String>       deviceInfos;

  /**
   * Keeps the application context and passes the config to the SDK singleton before any report is
   * made.
   */
  public IMIEventLogReportStrategyAl(@NonNull Context context, StatisticsConfig config) {
    mContext = context.getApplicationContext();
    StatisticsSDK.get().updateReportInfo(context, config);
  }

  public IMIEventLogReportStrategyAl(@NonNull Context context, int region) {
    mContext = context.getApplicationContext();
    StatisticsSDK.setServerRegion(context, region);
  }

  private void checkReportCommonParams() {
    final Map<String, Object> params = reportCommonGetter.getReportCommonMap();
    if (null == params || params.isEmpty()) { throw new IllegalArgumentException("reportCommon params must be init!"); }
  }

  private void putDeviceInfo(Map<String, String> map) {
    if (null == deviceInfos) {
      if (null != mContext) { deviceInfos = Utils.getDeviceInfos(mContext); }
    }
    if (null != deviceInfos) { map.putAll(deviceInfos); }
    // utdid is read on every call and written last, so it replaces any utdid entry from the cached
    // device details or the common params.
    map.put("utdid",Utils.getDeviceIdInner());
  }
  public void doReportEvent(@ReportType final int reportType, final String keyName, Map<String, String> mutiKVMap){
    // Any type other than CRASH, CLICK or USERACTION falls back to monitor; for example, 0 gives
    // click and 3 gives userAction.
    String eventKey = MONITOR;
    if(reportType == ReportType.CRASH){
      eventKey = CRASH;
    }

    if(reportType == ReportType.CLICK){
      eventKey = CLICK;
    }

    if(reportType == ReportType.USERACTION){
      eventKey = userAction;
    }

    checkReportCommonParams();

    // keyName is written before the common params and device details, so an entry named keyName in
    // either of them replaces it.
    mutiKVMap.put(KEY_NAME, keyName);

    // Only entries with non-empty keys and String values are copied; the others are logged and
    // dropped, not converted.
    for(Map.Entry<String, Object> entry : reportCommonGetter.getReportCommonMap().entrySet()) {
      if (TextUtils.isEmpty(entry.getKey()))  Log.e(TAG, " baseReportEvent()# error : key null  ");
      else {
        if (entry.getValue() instanceof String) mutiKVMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        else Log.e(TAG, " baseReportEvent()# error : must be String value: " + entry.getValue());
      }
    }

    putDeviceInfo(mutiKVMap);

    Log.d(TAG,"event： "+ keyName + " reportKey "+eventKey + " properties: "+mutiKVMap.toString());
    StatisticsSDK.get().reportCustomEvent(eventKey,mutiKVMap);
  }

  @Override
  public void report(@ReportType int reportType, String key, Object value) {
    report(reportType,key,value,new HashMap<>());
  }

  @Override
  public void reportList(int reportType, String key,List<Map<String, Object>> list) {
    // Each list element is sent as the value with an empty map, so its contents become the data
    // property as JSON, not properties of their own.
    for (Map<String, Object> map : list) {
      report(reportType,key,map);
    }
  }

  @Override
  public void reportNoneAuth(int reportType, String key, Map<String, Object> map) {
    // A null value means no data property is added, so only the map entries are sent.
    report(reportType,key,null,map);
  }

  @Override
  public void report(int reportType, String key, @Nullable Object value, @Nullable Map<String, Object> map) {
    Log.d(TAG, "report: tagKey " + key + " " + map);
    Map<String, String> properties = new HashMap<>();
    // The map entries are put after data, so a map key named data replaces the encoded value.
    if (value != null) { properties.put("data", String.valueOf(JSON.toJSON(value))); }
    if(map != null){
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        properties.put(entry.getKey(), String.valueOf(JSON.toJSON(entry.getValue())));
      }
    }

    doReportEvent(reportType,key,properties);
  }

  public void setReportCommon(ReportCommonGetter getter) {
    reportCommonGetter = getter;
  }


  public interface ReportCommonGetter {
    Map<String, Object> getReportCommonMap();
  }
}
