/*
 * Bridges media file jobs to JavaScript through promises: running the g711Video2Mp4 conversion and
 * the MP4 concatenation through RxFFmpeg, and decrypting a file with DecryptUtils. The ffmpeg jobs
 * run asynchronously on the shared RxFFmpegInvoke instance. Their listeners resolve the promise
 * with the output path on finish, or reject it with one of the two preset error maps on error.
 * Inputs are checked before any command starts. Every failure except a decryption exception
 * rejects with a numeric code from getCommonErrorMap.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.media.player.utils.DecryptUtils;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ILVideoUtilsModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIVideoUtilsModule";

    /**
     * Built once per module instance and reused, so every rejection from videoListMixer's onError
     * carries code -201.
     */
    public final WritableMap MIXER_VIDEO_FAIL = RnCallbackMapUtil.getCommonErrorMap(-201,"Mixer Video fail");

    public final WritableMap HANDLE_G7112AAC__FAIL = RnCallbackMapUtil.getCommonErrorMap(-301,"handleG7112Aac fail");

    public ILVideoUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void handleG7112Aac(String srcFile, int inputAudioSampleRate, String outFile, int outAacBitRate, boolean isDeleteSrc, Promise promise) {
        Ilog.d(getName()," handleG7112Aac start  ");
        // outFile must have a parent folder. For a bare name such as "a.mp4", getParent is null
        // and requireNonNull throws NullPointerException before the promise is settled.
        boolean isScuc = ILFileUtils.createDir(Objects.requireNonNull(new File(outFile).getParent()));
        if (isScuc) {
        } else {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-200,"createDir  fail " + outAacBitRate));
            return;
        }
        // An existing output counts as already converted: the promise resolves with it at once, no
        // command runs, and srcFile is kept even when isDeleteSrc is true.
        final boolean isExist = ILFileUtils.isExist(outFile);
        Ilog.d(getName()," handleG7112Aac srcFile " + srcFile +" rawSampleRate " + inputAudioSampleRate + " outFile " + outFile +
                " outAacBitRate " + outAacBitRate + " exist " + isExist);
        if (isExist) {
            promise.resolve(outFile);
            return;
        }
        // The command array is built from srcFile and outFile and runs asynchronously, so this
        // method returns before the conversion ends.
        String[] commands = RxFFmpegCommandSupport.g711Video2Mp4(srcFile, outFile, true);
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName()," handleG7112Aac onFinish  ");
                // The source is deleted only after a successful finish, so a failed conversion
                // leaves it in place. The delete result is only logged and does not change the
                // resolved value.
                if (isDeleteSrc) {
                    boolean delete = ILFileUtils.delete(srcFile);
                    Ilog.d(getName()," handleG7112Aac  delete  " + delete);
                }
                promise.resolve(outFile);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName()," handleG7112Aac  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            @Override
            public void onCancel() {
                Ilog.i(getName()," handleG7112Aac  onCancel  ");
            }

            // Errors reject with HANDLE_G7112AAC__FAIL; cancellation is only logged and leaves the promise unsettled.
            @Override
            public void onError(String message) {
                Ilog.i(getName()," handleG7112Aac  onError  " + message);
                promise.reject("", HANDLE_G7112AAC__FAIL);
            }
        });

    }

    @ReactMethod
    public void videoDecrypt(int algorithm, String inFile, String outFile, String secretKey, boolean isDeleteSrc, Promise promise) {
        // With no secret key, the input is copied to outFile as it is, and the promise resolves
        // with the inFile path rather than outFile.
        if (TextUtils.isEmpty(secretKey)) {
            ILFileUtils.copyFile(inFile, outFile);
            promise.resolve(inFile);
            return;
        }
        try {
            // Decryption failures are logged and reject the promise.
            DecryptUtils.decrypt(inFile, outFile,secretKey);
        } catch (Exception e) {
            Ilog.e(getName(),"videoDecrypt  exception " + e.toString());
            e.printStackTrace();
            promise.reject("", e);
            return;
        }
        // Reached only when decrypt returns without throwing.
        promise.resolve(outFile);
    }


    @ReactMethod
    public void videoListMixer(ReadableArray pathList, String outFilePath, Promise promise) {
        List<File> list = new ArrayList<>();
        ArrayList<Object> arrayList = pathList.toArrayList();
        // Entries are checked in order, and the first non-string (such as a number in the array)
        // rejects with -101 and stops the method.
        for (Object o : arrayList) {
            if (!(o instanceof String)) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must be string array!" + o));
                return;
            }
            list.add(new File((String) o));
        }
        Ilog.d(getName()," videoListMixer  " + pathList.toString() + " outFilePath " + outFilePath);
        // Existence is checked only after every entry is known to be a string, so a type error is
        // reported before any missing file. The first missing path rejects with -100.
        for (File file : list) {
            if (!file.exists()) {
                Ilog.e(getName()," videoListMixer  path can't fount : " + file);
                promise.reject("",RnCallbackMapUtil.getCommonErrorMap(-100," videoListMixer  path can't fount : " + file));
                return;
            }
        }
        // An empty pathList passes both loops untouched and is rejected here with -101, before
        // list.get(0) is reached.
        if (list.isEmpty()) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "pathList must not be empty!"));
            return;
        }
        // pathList is non-empty here; the concat list is written in the first input's folder.
        String[] commands = RxFFmpegCommandSupport.concatMP4(list, list.get(0).getAbsoluteFile().getParentFile(), new File(outFilePath), true);
        // On finish the promise resolves with outFilePath, and on error it rejects with
        // MIXER_VIDEO_FAIL. A cancel is only logged and leaves the promise unsettled.
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                Ilog.d(getName()," handleG7112Aac onFinish  ");
                promise.resolve(outFilePath);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                Ilog.i(getName()," handleG7112Aac  onProgress  progress  " + progress + " progressTime " + progressTime);
            }

            @Override
            public void onCancel() {
                Ilog.i(getName()," handleG7112Aac  onCancel  ");
            }

            @Override
            public void onError(String message) {
                if (promise!=null){
                    promise.reject("",MIXER_VIDEO_FAIL);
                }
                Ilog.i(getName()," handleG7112Aac  onError  " + message);
            }
        });

    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
