/*
 * Names the five plugin processes and maps between them, their activity classes and Android
 * process names. Each constant carries a process-name suffix and a mutable timestamp. Enum
 * constants are single instances per process, so a timestamp set here is shared by all callers in
 * that process. getNextProcess and getLastProcess move between slots by reading the digit that
 * ends the constant name and looking the neighbour up by value, and only next wraps around, from
 * PLUGIN4 to PLUGIN0.
 */
package com.veldevan.rn.core.plugin;

import android.text.TextUtils;
import android.util.Log;

public enum RunningProcess {
    PLUGIN0("ironplugin0"), PLUGIN1("ironplugin1"), PLUGIN2("ironplugin2"), PLUGIN3("ironplugin3"), PLUGIN4("ironplugin4");
    public static final String PLUGIN_NAME = "ironplugin";

    /**
     * Matches exact classes only: ReactNativePluginActivity itself, any other subclass and null
     * all map to PLUGIN0.
     */
    public static RunningProcess getByClassRunningProcess(Class<?> classz) {
        if (classz == ReactNativePluginActivity1.class) {
            return PLUGIN1;
        }
        if (classz == ReactNativePluginActivity2.class) {
            return PLUGIN2;
        }
        if (classz == ReactNativePluginActivity3.class) {
            return PLUGIN3;
        }
        if (classz == ReactNativePluginActivity4.class) {
            return PLUGIN4;
        }
        return PLUGIN0; //默认0
    }

    /**
     * Inverse of getByClassRunningProcess; PLUGIN0 and null both map to the base
     * ReactNativePluginActivity class.
     */
    public static Class<?> getPluginClass(RunningProcess process) {
        if (process == PLUGIN1) {
            return ReactNativePluginActivity1.class;
        } else if (process == PLUGIN2) {
            return ReactNativePluginActivity2.class;
        } else if (process == PLUGIN3) {
            return ReactNativePluginActivity3.class;
        } else if (process == PLUGIN4) {
            return ReactNativePluginActivity4.class;
        }
        return ReactNativePluginActivity.class;
    }

    public static RunningProcess getByProcessName(String processName) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }
        // Matches only the ":name" suffix, so a bare "ironplugin0" or a main process name returns
        // null.
        if (processName.endsWith(":" + RunningProcess.PLUGIN0.getValue())) {
            return PLUGIN0;
        }
        if (processName.endsWith(":" + RunningProcess.PLUGIN1.getValue())) {
            return PLUGIN1;
        }
        if (processName.endsWith(":" + RunningProcess.PLUGIN2.getValue())) {
            return PLUGIN2;
        }
        if (processName.endsWith(":" + RunningProcess.PLUGIN3.getValue())) {
            return PLUGIN3;
        }
        if (processName.endsWith(":" + RunningProcess.PLUGIN4.getValue())) {
            return PLUGIN4;
        }
        return null;
    }


    /**
     * Unknown values fall back to PLUGIN0; a null value throws.
     */
    public static RunningProcess getByProcessValue(String value) {
        if (value.equals(PLUGIN0.getValue())) {
            return PLUGIN0;
        }
        if (value.equals(PLUGIN1.getValue())) {
            return PLUGIN1;
        }
        if (value.equals(PLUGIN2.getValue())) {
            return PLUGIN2;
        }
        if (value.equals(PLUGIN3.getValue())) {
            return PLUGIN3;
        }
        if (value.equals(PLUGIN4.getValue())) {
            return PLUGIN4;
        }
        return PLUGIN0;
    }

    public static RunningProcess getNextProcess(RunningProcess lastProcess) {
        if (lastProcess == null) {
            return PLUGIN0;
        }
        String lastProcessName = lastProcess.name();
        //比如 上一个进程是 plugin 0 ， 那拿到的循环位置应该是 (0 + 1) % 5 = 1
        String currentPosition = lastProcessName.substring(lastProcessName.length() - 1);
        // Relies on each constant name ending in exactly one digit; a name ending otherwise would
        // make parseInt throw NumberFormatException.
        int lastPosition = Integer.parseInt(currentPosition);
        // The position wraps after 4. Example: PLUGIN3 gives (3 + 1) % 5 = 4, which becomes
        // PLUGIN4, and PLUGIN4 gives (4 + 1) % 5 = 0, which becomes PLUGIN0.
        int position = (lastPosition + 1) % 5;
        Log.d("", "getNextProcess     position : " + position);
        return getByProcessValue(PLUGIN_NAME + position);
    }

    public static RunningProcess getLastProcess(RunningProcess currentProcess) {
        if (currentProcess == null) {
            // A null argument yields PLUGIN1, not PLUGIN0.
            return PLUGIN1;
        }
        String currentProcessName = currentProcess.name();
        String currentPosition = currentProcessName.substring(currentProcessName.length() - 1);
        // There is no backward wrap: PLUGIN3 gives 2 and thus PLUGIN2, while PLUGIN0 gives -1 and
        // the method returns null.
        int position = Integer.parseInt(currentPosition) - 1;
        if (position < 0) {
            return null;
        }
        return getByProcessValue(PLUGIN_NAME + position);
    }

    /**
     * Suffix that follows ':' in the Android process name; getByProcessName and getByProcessValue
     * match against it.
     */
    public final String mValue;
    /**
     * 最近进入该进程的时间戳
     */
    public long mTimeStamp;

    public String getValue() {
        return mValue;
    }

    RunningProcess(String mValue) {
        // Starts as the moment the enum class is initialised in the running process, until
        // setTimeStamp overwrites it.
        mTimeStamp = System.currentTimeMillis();
        this.mValue = mValue;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException on unboxing.
     */
    public void setTimeStamp(Long timeStamp) {
        mTimeStamp = timeStamp;
    }
}
