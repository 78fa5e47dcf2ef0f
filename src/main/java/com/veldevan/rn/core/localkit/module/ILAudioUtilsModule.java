/*
 * Exposes a PCM-to-Opus conversion to React Native: paths are checked on the calling thread and
 * the encoding runs on a shared thread pool. handPcm2Opus creates the output directory and checks
 * the .pcm and .opus suffixes. If outFile already exists, it resolves at once with that path.
 * Otherwise encodeToOpus settles the same Promise later from a pool thread and can delete the
 * source.
 */
package com.veldevan.rn.core.localkit.module;

import rn.local.CommonErrorMaps;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.opuscodec.utils.IMIOpusEncoder;
import com.veldevan.opuscodec.utils.OpusError;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.Objects;

import javax.annotation.Nonnull;

public class ILAudioUtilsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIAudioUtilsModule";
    public static WritableMap encoderFileFail() {
        return RnCallbackMapUtil.getCommonErrorMap(-201, "encoderFile fail");
    }

    public static WritableMap notOpus() {
        return RnCallbackMapUtil.getCommonErrorMap(-202, "must be .opus");
    }

    public static WritableMap notPcm() {
        return RnCallbackMapUtil.getCommonErrorMap(-202, "must be .pcm");
    }

    public ILAudioUtilsModule(@Nonnull ReactApplicationContext reactContext) {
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
    public void handPcm2Opus(String srcFile, String outFile, boolean deleteSourceAfterEncoder, Promise promise) {
        Ilog.d(getName(), " handPcm2Opus start  ");
        File file = new File(outFile);
        // getParent() is null for a bare name such as "out.opus", so requireNonNull throws
        // NullPointerException instead of rejecting the promise.
        String parent = Objects.requireNonNull(file.getParent());
        boolean isSuccess = ILFileUtils.createDir(parent);
        if (!isSuccess) {
            promise.reject("", CommonErrorMaps.commonErrorMap());
            return;
        }
        if (!srcFile.endsWith(".pcm")) {
            promise.reject("", notPcm());
            return;
        }
        if (!outFile.endsWith(".opus")) {
            promise.reject("", notOpus());
            return;
        }

        boolean exist = ILFileUtils.isExist(outFile);
        Ilog.d(getName(), " handPcm2Opus srcFile " + srcFile + " rawSampleRate " + " outFile " + outFile + " exist " + exist);

        // An existing output counts as already converted: the promise resolves with its path,
        // nothing is encoded and the source is kept even when deleteSourceAfterEncoder is true.
        if (exist) {
            promise.resolve(outFile);
            return;
        }
        stopOusInputFile();

        // The promise passes to the pool task, which settles it after this method has returned.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> encodeToOpus(srcFile, outFile, promise, deleteSourceAfterEncoder));
    }

    private void encodeToOpus(String srcFile, String outFile, Promise promise, boolean deleteSourceAfterEncoder) {
        IMIOpusEncoder opusEncoder = new IMIOpusEncoder();
        int endcodeStatus;
        // OpusError becomes status -1, so thrown and returned failures share the -201 rejection
        // below.
        try {
            endcodeStatus = opusEncoder.encoderFile(srcFile, outFile);
        } catch (OpusError e) {
            endcodeStatus = -1;
        }
        if (endcodeStatus< 0) {
            promise.reject("", encoderFileFail());
            return;
        }
        // The source is deleted only after a non-negative status. The result is only logged, so
        // the promise resolves even if the file remains.
        if (deleteSourceAfterEncoder) {
            boolean isDelete = ILFileUtils.delete(srcFile);
            Ilog.d(getName(), " handleG7112Aac  delete  " + isDelete);
        }
        promise.resolve(outFile);
    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
