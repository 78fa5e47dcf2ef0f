/*
 * Stand-in for DoraemonKit (com.didichuxing.doraemonkit), the in-app debug panel: not served for
 * this build. install() only records the application; no panel is shown.
 */
package com.didichuxing.doraemonkit;

import android.app.Application;

public class DoraemonKit {
    private static Application sApplication;

    public static void install(Application application) {
        sApplication = application;
    }
}
