// Stand-in for the Aliyun log service (SLS) SDK core: keeps the settings; there is no log server
// here, so no collection runs.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Credentials;

public class SLSAndroid {

    public static class Options {
        public boolean enableBlockDetection;
        public boolean enableCrashReporter;
    }

    public interface OptionConfiguration {
        void setup(Options options);
    }

    private static volatile int logLevel;
    private static volatile Credentials credentials;
    private static volatile Options options;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean initialize(Context context, Credentials c, OptionConfiguration configuration) {
        credentials = c;
        Options o = new Options();
        if (configuration != null) {
            configuration.setup(o);
        }
        options = o;
        return true;
    }

    public static void setCredentials(Credentials c) {
        credentials = c;
    }

    public static Credentials getCredentials() {
        return credentials;
    }
}
