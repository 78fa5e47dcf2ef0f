/*
 * Helpers for the attach package: a main-thread check that compares the calling thread's Looper
 * with the main Looper, and a lookup that picks the attach strategy matching an object.
 */
package com.telvelia.attach;

import android.os.Looper;
import android.util.Log;

import com.telvelia.attach.attach.IAttach;

import java.util.List;

public class ImiAttachUtil {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns the first strategy, in list order, whose equals accepts the object, and throws
     * IllegalArgumentException when none does, including on an empty list.
     */
    public static IAttach getTargetContext(Object object, List<IAttach> targetList) {
        Log.d("TAG", "getTargetContext: " + targetList.toString());
        for (IAttach targetContext : targetList) {
            if (targetContext.equals(object)) {
                return targetContext;
            }
        }
        throw new IllegalArgumentException("No TargetContext fit it");
    }

}
