/*
 * Runs an FFmpeg argument list supplied by JavaScript and settles a promise with the outcome.
 * runCommand first copies the array into strings and rejects with code -101 at the first
 * non-string element, before FFmpeg starts. It then launches FFmpeg asynchronously through the
 * RxFFmpegInvoke singleton. Finish resolves with the text finish, and error rejects with FFmpeg's
 * message.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class ILFfmpegModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIFfmpegModule";

    public ILFfmpegModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        stopOusInputFile();
    }


    private void stopOusInputFile() {
    }

    @ReactMethod
    public void runCommand(ReadableArray pathList, Promise promise) {
        Ilog.d(getName(), " runCommand start  ");
        // Every element must be a string. For example, ["-i", 3] rejects at 3 and nothing runs.
        List<String> commandList = new ArrayList<>();
        for (Object obj : pathList.toArrayList()) {
            if (!(obj instanceof String)) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must be string array!" + obj));
                return;
            }
            commandList.add((String) obj);
        }

        // The arguments are handed to FFmpeg in the same order JavaScript sent them.
        String[] commandArray = commandList.toArray(new String[0]);
        Ilog.d(getName(),"runCommand: " + Arrays.toString(commandArray));
        RxFFmpegInvoke.getInstance().runCommandAsync(commandArray, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName(), " runCommand onFinish  ");
                promise.resolve("finish");
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName(), " runCommand  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            // Cancellation is only logged, and the promise is left unsettled.
            @Override
            public void onCancel() {
                Ilog.i(getName(), " runCommand  onCancel  ");
            }

            @Override
            public void onError(String message) {
                if (promise != null) {
                    promise.reject("", message);
                }
                Ilog.i(getName(), " runCommand  onError  " + message);
            }

        });

    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
