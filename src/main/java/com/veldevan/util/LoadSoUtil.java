/*
 * Loads a list of native libraries in one pass. The list is either the caller's array or a
 * built-in default set. One extra library is added when the Android version is 6.0 or older. Each
 * name goes to the given ILoadSo hook when one is passed, otherwise to System.loadLibrary.
 */
package com.veldevan.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadSoUtil {

    public static void loadSo(ILoadSo iLoadSo) {
        loadSo(iLoadSo, null);
    }

    public static void loadSo(ILoadSo iLoadSo, String[] strArray) {
        String[] loadLib;
        String defaultLib = "";
        // A null array selects the eight built-in library names; any other array, even an empty
        // one, is used as given.
        if (strArray == null) {
            loadLib = new String[]{
                    //项目主要依赖的so
                    "imiffmpeg",
                    "ImiVideoDecoder",
                    "IOTCAPIs",
                    "RDTAPIs",
                    "AVAPIs",
                    "ImiVideoSynthesis",
                    "mi_decoder",
                    "sodium"
            };
        } else {
            loadLib = strArray;
        }

        List<String> list = new ArrayList();
        list.addAll(Arrays.asList(loadLib));

        Log.d("LoadSoUtil", "loadSo:SDK_INT " + Build.VERSION.SDK_INT);
        try {
            // The extra library depends on the SDK level. Level 22 or lower adds the core5_1
            // variant, and level 23 adds core6_0. Newer levels add nothing, so with the defaults
            // SDK 23 loads nine libraries and SDK 30 loads eight.
            if (Build.VERSION.SDK_INT <= 22) {
                defaultLib = "video_surface_decode_core5_1";
            } else if (Build.VERSION.SDK_INT <= 23) {
                defaultLib = "video_surface_decode_core6_0";
            } else {
                defaultLib = "";
            }
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            defaultLib = "";
        }
        if (!TextUtils.isEmpty(defaultLib)) {
            list.add(defaultLib);
        }

        // Each library gets its own try, so a failed load is only printed and the later names are
        // still tried.
        for (String libName : list) {
            try {
                if (iLoadSo != null) {
                    iLoadSo.loadSo(libName);
                } else {
                    System.loadLibrary(libName);
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }
}
