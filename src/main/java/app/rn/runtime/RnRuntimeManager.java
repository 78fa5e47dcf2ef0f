/*
 * Keeps one React Native runtime per device bundle id, opens the plugin activity that shows it,
 * and tracks that activity's lifecycle through a listener on the application. startReactDevicePage
 * scans the runtimes map and drops runtimes whose plugin class is gone from the ActivityManager
 * stack. It then either pushes a message into a running runtime or creates a runtime, puts it in
 * the map and launches its activity. The runtime must be in the map before its activity is
 * created, because the lifecycle listener looks it up by bundle id and ignores activities without
 * one. processQueue and currentProcess record which RunningProcess slots are in use, and
 * getNextProcess picks the next free slot from them.
 */
package app.rn.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.iot.manager.properties.DevicePropertiesManager;
import com.veldevan.rn.core.callback.IPluginLifecycleCallbacks;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.veldevan.rn.core.plugin.RunningProcess;
import com.veldevan.rn.core.protocol.IPluginRNBaseActivity;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:   RnRuntimeManager ReactNative device管理类
 */
public class RnRuntimeManager {

    private static final String TAG = "c";

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile RnRuntimeManager instance;
    private static final Object LOCK = new Object();

    /**
     * Keyed by RNBundle.getId(). An entry leaves the map through removeRuntime, or when
     * startReactDevicePage finds that its plugin class is no longer on the ActivityManager stack.
     */
    private final ConcurrentMap<String, RnRuntime> runtimes = new ConcurrentHashMap<>();
    /**
     * Holds the RunningProcess slots held by created plugin activities. onActivityCreated adds to
     * it, removeProcess takes from it, and getNextProcess skips slots that are in it.
     */
    private final LinkedList<RunningProcess> processQueue = new LinkedList<>();
    /**
     * The slot most recently given to a new runtime, or advanced past a paused one. It is the
     * starting point for getNextProcess and becomes null on reset.
     */
    private RunningProcess currentProcess = null;
    /**
     * The bundle of the last plugin activity that was created or resumed while its runtime was in
     * the map.
     */
    private RNBundle bundle;
    //打开React Activity的时候需要保存一份前一个打开的Activity接口，在关闭的时候调用finish,清除RnRuntime
    private WeakReference<Activity> activity;

    /**
     * Unlike getDeviceInfo, this reads bundle directly, so it needs a plugin activity to have been
     * created or resumed since the last reset.
     */
    public DeviceInfo getDeviceInfo2() {
        return bundle.getDeviceInfo();
    }

    /**
     * The device of the most recent plugin activity, or null when none was created.
     */
    public DeviceInfo getDeviceInfo() {
        return bundle == null ? null : bundle.getDeviceInfo();
    }

    public IPluginLifecycleCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * Receives notifyPluginDestroyed. While it is null, nothing is notified.
     */
    IPluginLifecycleCallbacks callbacks;

    /**
     * Each construction registers another listener on the application. getInstance creates at most
     * one instance.
     */
    public RnRuntimeManager() {
        //注册Activity声明周期
        BaseApp.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // The listener acts only on activities that implement IPluginRNBaseActivity; it
                // ignores all others.
                if (activity instanceof IPluginRNBaseActivity) {
                    IPluginRNBaseActivity iPluginRNBaseActivity = (IPluginRNBaseActivity) activity;
                    RNBundle rnBundle = iPluginRNBaseActivity.getRNBundle();
                    //设备ID
                    String deviceId = rnBundle.getId();
                    RnRuntime imiRnRuntime = runtimes.get(deviceId);
                    Log.d(TAG, "LifecycleCallbacks " + "onActivityCreated: " + "    rnBundle-Id :" + rnBundle.getId() + " activity " + activity);
                    // An activity whose runtime is no longer in the map is left untracked: no
                    // lifecycle state, stack entry, attach call or queue slot.
                    if (imiRnRuntime == null) {
                        Log.d(TAG, "LifecycleCallbacks onActivityCreated: imiRnRuntime NULL activity:" + activity);
                        return;
                    }
                    imiRnRuntime.setLifecycleState(RnRuntime.RnLifecycleState.RESUMED);
                    // Putting the class name on the stack is what lets startReactDevicePage later
                    // find this plugin through existsStack.
                    ActivityManager.getInstance().addStack(activity.getClass().getName(), activity);
                    RnRuntimeManager.this.activity = new WeakReference<>(activity);
                    bundle = imiRnRuntime.getBundle();
                    //此处代码可以保证第一次进入React Activity的时候调用attach方法，其余情况在ActivityResumed方法中调用attach方法，目的是为了标记铲平Properties所属的设备
                    iPluginRNBaseActivity.attach(RnRuntimeManager.this.bundle.getDeviceInfo());
                    // Adds whatever currentProcess holds now. startReactDevicePage sets it just
                    // before it launches a new runtime's activity, so this is normally that
                    // runtime's slot.
                    processQueue.add(currentProcess);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    IPluginRNBaseActivity rnBaseActivity = (IPluginRNBaseActivity) activity;
                    RNBundle rnBundle = rnBaseActivity.getRNBundle();
                    String deviceId = rnBundle.getId();
                    RnRuntime runtime = runtimes.get(deviceId);
                    Log.d(TAG, "LifecycleCallbacks " + "onActivityResumed  activity: " + activity + " rnBundle-Id " + rnBundle.getId());
                    if (runtime == null) {
                        Log.d(TAG, "LifecycleCallbacks  onActivityResumed " + "imiRnRuntime == null");
                        return;
                    }
                    // Marking the runtime RESUMED keeps startReactDevicePage from treating it as
                    // backgrounded. The device is attached again because bundle may have moved to
                    // another device's runtime while this one was paused.
                    runtime.setLifecycleState(RnRuntime.RnLifecycleState.RESUMED);
                    bundle = runtime.getBundle();
                    rnBaseActivity.attach(bundle.getDeviceInfo());
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    RNBundle rnBundle = ((IPluginRNBaseActivity) activity).getRNBundle();
                    String deviceId = rnBundle.getId();
                    RnRuntime runtime = runtimes.get(deviceId);
                    if (runtime == null) {
                        return;
                    }
                    // startReactDevicePage checks for PAUSE to take a backgrounded plugin off the
                    // stack and move currentProcess past it.
                    runtime.setLifecycleState(RnRuntime.RnLifecycleState.PAUSE);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    //进行移除
                    onPluginActivityDestroyed(activity);
                    ActivityManager.getInstance().removeStack(activity.getClass().getName());
                }
            }
        });
    }

    public static RnRuntimeManager getInstance() {
        if (instance == null) {
            synchronized (RnRuntimeManager.class) {
                if (instance == null) {
                    instance = new RnRuntimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this, getDeviceInfo returns null and the next slot search starts from a null current
     * process.
     */
    public void reset() {
        bundle = null;
        currentProcess = null;
    }

    /**
     * The state is reset when the queue is empty already or becomes empty. For example, with the
     * queue [A, B], removing A's runtime leaves [B] and keeps the state; removing B then resets. A
     * null runtime with a non-empty queue ends in the catch block.
     */
    private void removeProcess(RnRuntime runtime) {
        try {

            if (processQueue.size() == 0) {
                reset();
                return;
            }

            // LinkedList.remove(Object) removes only the first equal element, so a slot that was
            // queued twice stays once.
            processQueue.remove(runtime.getRunningProcess());

            if (processQueue.size() == 0) {
                reset();
            }
            Log.d(TAG, "onActivityDestroyed callback. Queue:" + processQueue.size() + " mRnDeviceQue " + runtimes.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the bundle is null or no runtime is registered under its id, for example
     * after removeRuntime dropped it.
     */
    public ReactNativeHost getReactNativeHost(Activity activity, RNBundle runBundle) {
        if (runBundle == null) {
            Ilog.e(TAG, "runBundle == null   ");
            return null;
        }

        final String deviceId = runBundle.getId();
        RnRuntime imiRnRuntime = runtimes.get(deviceId);

        if (imiRnRuntime == null) {
            Ilog.e(TAG, "imiRnRuntime == null   " + deviceId);
            return null;
        }
        return imiRnRuntime.getReactNativeHost();
    }

    /**
     * Forwards the call only when a callbacks object has been set.
     */
    private void notifyPluginDestroyed(RNBundle runBundle, Bundle Bundle) {
        Log.i(TAG, "notifyPluginDestroyed: " + runBundle + " exBundle" + Bundle);
        if (callbacks != null) {
            callbacks.onPluginDestroyed(runBundle, Bundle);
        }
    }


    public void setCallbacks(IPluginLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }


    /**
     * The runtime is removed before the activity finishes. The later onActivityDestroyed callback
     * then runs the removal again and finds nothing under that id. This needs an activity recorded
     * by onActivityCreated that has not yet been collected.
     */
    public void closeActivity() {
        //强制移除
        onPluginActivityDestroyed(activity.get());
        activity.get().finish();
    }

    /**
     * 清理RnRuntime
     *
     * @param runtime
     */
    public void clearRuntime(RnRuntime runtime) {
        // The host is cleared through a post to the main-thread handler, so the teardown happens
        // after this method returns. A runtime without a host is only logged.
        if (runtime != null && runtime.getReactNativeHost() != null) {
            Log.d(TAG, "clearRnRuntime if rnBundle-Id: " + runtime.getBundle().getId());
            ILThreadPool.MainThreadHandler.getInstance().post(() -> runtime.getReactNativeHost().clear());
        } else {
            Log.d(TAG, "clearRnRuntime else");
        }
    }

    /**
     * A null activity or one that is not a plugin activity is ignored. Otherwise the runtime is
     * removed by its bundle id.
     */
    public void onPluginActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!(activity instanceof IPluginRNBaseActivity)) {
            return;
        }

        IPluginRNBaseActivity baseActivity = (IPluginRNBaseActivity) activity;
        RNBundle rnBundle = baseActivity.getRNBundle();
        Log.d(TAG, "onActivityDestroyed destroyedPlugin activity: " + activity + " rnBundle-Id " + rnBundle.getId());
        removeRuntime(rnBundle.getId());
    }


    /**
     * 移除Runtime
     */
    public void removeRuntime(String key) {
        // The order is: take the runtime out of the map, so lookups no longer see it; free its
        // slot; then clear its host. If the key is absent, the null result goes through both
        // steps.
        Ilog.d(TAG, "removeRNRuntime: " + key);
        RnRuntime rnRuntime = runtimes.remove(key);
        removeProcess(rnRuntime);
        clearRuntime(rnRuntime);
    }

    /**
     * post React消息的方式
     *
     * @param extras
     */
    private void pushMessage(Bundle extras, RnRuntime runtime) {
        // The nested start-page extras are turned into one JSON string with JSONObject.wrap. For
        // example, args {page="x", n=3} becomes {"page":"x","n":3}. If a JSONException occurs,
        // that entry is left out, but the page tag and mode are still sent.
        final Bundle args = extras.getBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA);
        String targetPageKey = extras.getString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG);
        String showMode = extras.getString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG);
        WritableNativeMap writableNativeMap = new WritableNativeMap();
        if (args != null) {
            try {
                JSONObject transreqJson = new JSONObject();
                for (String key : args.keySet()) {
                    transreqJson.put(key, JSONObject.wrap(args.get(key)));
                }
                writableNativeMap.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, transreqJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        writableNativeMap.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, targetPageKey);
        writableNativeMap.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, showMode);
        Log.d(TAG, "pushMessage: writableNativeMap  " + writableNativeMap.toString());
        ReactContext reactContext = runtime.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // When the React context has not been created yet, the message is dropped and nothing is
        // retried.
        if (reactContext == null) {
            return;
        }
        ReactNativeDataUtils.emit(reactContext, "packageReceivedInformation", writableNativeMap);
    }

    /**
     * get startRunningProcess
     */
    private RunningProcess getNextProcess(RunningProcess current) {
        // The candidate comes from current before current is updated. On each pass it is therefore
        // the successor of the element visited before, or of the argument on the first pass. The
        // first candidate that is not in the queue is returned. If every candidate is taken, the
        // successor of the last queued element is returned, whether or not that slot is in use. An
        // empty queue returns the successor of current directly.
        for (RunningProcess process : processQueue) {
            Log.d(TAG, "dogetNextProcess: process " + process);
            RunningProcess nextProcess = RunningProcess.getNextProcess(current);
            boolean contains = processQueue.contains(nextProcess);
            if (!contains) {
                Log.d(TAG, "dogetNextProcess: contains " + nextProcess);
                return nextProcess;
            }
            Log.d(TAG, "dogetNextProcess: else " + process);
            current = process; //修改当前位置
        }
        RunningProcess nextProcess = RunningProcess.getNextProcess(current);
        Log.d(TAG, "dogetNextProcess:nextProcess   " + nextProcess);
        return nextProcess;
    }

    /**
     * 每次点击设备，从这里进入
     *
     * @param context    Context
     * @param deviceInfo DeviceInfo
     * @param bundle     参数
     */
    public synchronized void startReactDevicePage(Context context, DeviceInfo deviceInfo, Bundle bundle) {
        Log.d(TAG, "startReactDevicePage: context " + context + " extras " + bundle.toString());
        String existsDeviceId = null;
        RnRuntime existILRnRuntime = null;
        // 遍历所有的设备
        Iterator<String> iterator = runtimes.keySet().iterator();
        while (iterator.hasNext()) {
            existsDeviceId = iterator.next();
            //获取该设备当前的Runtime
            RnRuntime runtime = runtimes.get(existsDeviceId);
            if (runtime == null) {
                continue;
            }
            // The match uses the device id from DeviceInfo, not the map key, which is the bundle
            // id.
            String runtimeDeviceId = runtime.getBundle().getDeviceInfo().getDeviceId();
            String currentPluginClass = RunningProcess.getPluginClass(runtime.getRunningProcess()).getName();
            Log.d(TAG, "startReactDevicePage: currentPluginClass: " + currentPluginClass);
            // A plugin class that is missing from the stack means its activity is gone. The
            // runtime is removed through the iterator, which ConcurrentHashMap supports, and its
            // host and slot are released.
            if (!ActivityManager.getInstance().existsStack(currentPluginClass)) {
                // 当前插件栈中找不到
                iterator.remove();
                Log.d(TAG, "startReactDevicePage: start " + " clearRnRuntime" + runtime + "rnBundle-Id " + runtime.getBundle().getId());
                clearRuntime(runtime);
                removeProcess(runtime);
            } else if (runtime.getLifecycleState() == RnRuntime.RnLifecycleState.PAUSE) {
                // 找到了 但是该plugin是退后台状态
                Log.d(TAG, "startReactDevicePage " + "  removeStack " + currentPluginClass);
                Log.w(TAG, "startReactDevicePage " + " start getRNLifecycleState mCurrentProcess" + currentProcess + "currentPluginClass " + currentPluginClass);
                // A paused runtime stays in the map, but its class is taken off the stack and
                // currentProcess moves on, so a new runtime gets a different slot. A paused
                // runtime for the same device is never chosen for reuse, because this branch comes
                // first.
                ActivityManager.getInstance().removeStack(currentPluginClass);
                currentProcess = getNextProcess(currentProcess);
                Log.w(TAG, "startReactDevicePage " + "  getRNLifecycleState mCurrentProcess" + currentProcess);
            } else if (TextUtils.equals(deviceInfo.getDeviceId(), runtimeDeviceId)) {
                // 找到了 同一个设备，并且在插件栈中找到，并存活
                Log.d(TAG, "startReactDevicePage " + "  \u6ca1\u6709\u5728\u8fd0\u884c\u4e2d ");
                // Only a runtime that is on the stack and not paused is chosen for reuse.
                existILRnRuntime = runtime;
            }

        }
        //非ClickMode时不需要跳转到指定组件,再次进入使用之前的
        String showMode = bundle.getString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG);
        //找到了 同一个设备，并且在插件栈中找到，并存活
        if (existILRnRuntime != null && !TextUtils.equals(showMode, "ClickMode")) {
            Ilog.d(TAG, "startReactDevicePage " + "existILRnRuntime != null  " + showMode);
            pushMessage(bundle, existILRnRuntime);
            return;
        }
        RnRuntime runtime = null;
        RunningProcess runningProcess = null;
        if (existILRnRuntime != null) {
            Ilog.d(TAG, "startReactDevicePage: 复用已存在的runtime ");
            // Reuse keeps the runtime's own slot and leaves currentProcess unchanged.
            runningProcess = existILRnRuntime.getRunningProcess();
            runtime = existILRnRuntime;
        } else {
            // A new runtime gets the next free slot, which is stored in currentProcess. It is also
            // put in the map before launchActivity, so onActivityCreated finds it and queues that
            // slot.
            RNBundle newBundle = new RNBundle(deviceInfo.getModel(), deviceInfo);
            String deviceId = newBundle.getId();
            runningProcess = getNextProcess(currentProcess);
            currentProcess = runningProcess;
            runtime = new RnRuntime(BaseApp.getApplication(), newBundle, runningProcess);
            Ilog.d(TAG, "startReactDevicePage: " + " put map " + " rnBundle-Id " + deviceId);
            runtimes.put(deviceId, runtime);
        }
        final RNBundle runtimeBundle = runtime.getBundle();
        Ilog.i(TAG, "startReactDevicePage " + " mRuntime: " + runtime + "\nstartRunningProcess: " + runningProcess + "rnBundle-Id: " + runtimeBundle.getId());
        DevicePropertiesManager.getInstance().getDeviceProperties(deviceInfo.getDeviceId()).updatePropertyCloud(null);
        //获取要跳转的Plugin的class类
        Class<?> pluginClass = RunningProcess.getPluginClass(runtime.getRunningProcess());
        launchActivity(context, bundle, pluginClass, runtimeBundle);
    }

    private void launchActivity(Context context, Bundle extras, Class<?> pluginClass, RNBundle runtimeBundle) {
        final Bundle args = extras.getBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA);
        String targetPageKey = extras.getString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG);
        String showMode = extras.getString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG);
        Intent intent = new Intent(context, pluginClass);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_rnbundle", runtimeBundle);
        intent.putExtra(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, targetPageKey);
        intent.putExtra(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, showMode);
        if (args != null) {
            try {
                JSONObject transreqJson = new JSONObject();
                for (String key : args.keySet()) {
                    transreqJson.put(key, JSONObject.wrap(args.get(key)));
                }
                // After a successful conversion the nested bundle is removed from the caller's
                // extras. Reusing the same extras would then send no page arguments.
                extras.remove(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA);
                intent.putExtra(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, transreqJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Ilog.i(TAG, "startReactDevicePage getExtras : " + intent.getExtras().toString());
        context.startActivity(intent);
    }
}
