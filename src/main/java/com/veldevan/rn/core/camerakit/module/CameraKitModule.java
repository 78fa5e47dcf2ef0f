/*
 * A React Native module that turns an encrypted recording into a single MP4, with the result
 * delivered through a Promise. vodFile2Mp4 checks the input file and key, forces the output path
 * under the app sandbox, and decrypts the source into a .tar beside the output. It then deletes
 * the source, extracts the archive and sorts the extracted .mp4 files by the number in their
 * names. FFmpeg joins them, and its callbacks resolve or reject the promise asynchronously.
 * compareByNameTime and getFileNameTime supply the sort order, and isInsideDir supplies the
 * sandbox check.
 */
package com.veldevan.rn.core.camerakit.module;

import app.archive.ArchiverFactory;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.media.player.utils.DecryptUtils;
import com.veldevan.rn.core.utils.RNErrorConstants;
import com.veldevan.rn.core.utils.RNErrorFormatter;
import com.veldevan.rn.core.utils.RNFilePathUtils;
import com.veldevan.rn.core.utils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;

import io.microshow.rxffmpeg.RxFFmpegCommandSupport;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

public class CameraKitModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "CameraKitModule";

    public CameraKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


    /**
     * Every early exit rejects with an empty code and returns, so no file is touched before the
     * path, key and sandbox checks pass.
     */
    @ReactMethod
    public void vodFile2Mp4(String path, String out, String key, Promise resultValue) {

        if (!ILFileUtils.isExist(path)) {
            resultValue.reject("", RNErrorConstants.CAN_NOT_FOUNT);
            return;
        }

        if (TextUtils.isEmpty(key)) {
            resultValue.reject("", RNErrorConstants.ENCRYPTION_KEY_NOT_FOUND);
            return;
        }

        // 沙盒下的缓存文件
        File sandboxFilePath = RNFilePathUtils.getSandboxFilePath(getReactApplicationContext(), File.separator);
        // The sandbox path is joined by plain string concatenation with no separator added, so an
        // out like "/v/out.mp4" becomes "<sandbox>/v/out.mp4", while "v/out.mp4" would fuse onto
        // the last sandbox folder name.
        if (!out.contains(sandboxFilePath.getAbsolutePath())) {
            // 如果out路径不包含沙盒的路径
            out = sandboxFilePath.getAbsoluteFile() + out;
        }

        try {
            // The contains test above is only a substring match; this canonical check also rejects
            // outputs that still escape the sandbox through ".." segments or links after
            // prefixing.
            if (!isInsideDir(sandboxFilePath, new File(out))) {
                Ilog.e(getName(), "vodFile2Mp4: out is outside sandbox " + out);
                resultValue.reject("", RNErrorConstants.CAN_NOT_FOUNT);
                return;
            }
        } catch (IOException e) {
            Ilog.e(getName(), "vodFile2Mp4: resolve out IOException " + e.toString());
            resultValue.reject("", RNErrorConstants.CAN_NOT_FOUNT);
            return;
        }

        // 源路径下的文件名字（包含文件后缀名）
        File srcFile = new File(path);
        String srcName = srcFile.getName();
        // xxxx.tar
        String outTarPathName = RNFilePathUtils.getFileNameNoEx(srcName) + ".tar";
        Log.i(getName(), "vodFile2Mp4: srcName " + srcName + " outTarPathName  " + outTarPathName);

        // 构造一个解压路径
        //     ../dirName/xxxx.tar
        File outTar = new File(new File(out).getParent() + File.separator + RNFilePathUtils.getFileNameNoEx(srcName), outTarPathName);

        // 解密源文件，生成 .tar 文件
        try {
            Log.i(getName(), "videoDecrypt vodFile2Mp4: outTar " + outTar);

            // A decrypt failure is logged and rejects the promise; the source is kept and
            // extraction does not run.
            DecryptUtils.decrypt(path, outTar.getAbsolutePath(), key);
        } catch (Exception e) {
            e.printStackTrace();

            Ilog.e(getName(), "videoDecrypt vodFile2Mp4 Exception->  " + e.toString());
            resultValue.reject("", RnCallbackMapUtil.getCommonErrorMap(-101, "decrypt fail " + e));
            return;
        }
        /**
         * 删除源文件
         */
        srcFile.delete();

        // The source file was deleted just before this block, only after decryption succeeded, so
        // a failure from here on leaves only the decrypted .tar. listFiles returns null when the
        // folder is missing, and requireNonNull then throws NullPointerException, which the
        // IOException catch below does not handle.
        try {
            // 调用通用的解压接口,解压到目录
            ArchiverFactory.create(ArchiverFactory.FORMAT_ZIP)
                    .extract(outTar, outTar.getParent(), null);

            // 需要视频拼接
            List<File> allMP4 = ILFileUtils.readAllFile(Objects.requireNonNull(new File(Objects.requireNonNull(outTar.getParent())).listFiles()), ".mp4");
            // 对文件进行排序
            Collections.sort(allMP4, (File f1, File f2) -> compareByNameTime(f1, f2));

            File outFile = new File(out);
            // An archive with no .mp4 files rejects here and leaves the extracted files in place.
            if (allMP4.size() == 0) {
                Ilog.e(getName(), "\u672a\u627e\u5230\u5408\u6210\u89c6\u9891\u6587\u4ef6");
                resultValue.reject("", RNErrorConstants.CAN_NOT_FOUNT);
                return;
            }

            // The concat command is given the folder of the earliest clip after sorting.
            File dir = new File(allMP4.get(0).getParent());

            String[] cmd = RxFFmpegCommandSupport.concatMP4(allMP4, dir, outFile, true);
            // The promise is settled only inside these callbacks: onFinish resolves with the
            // output path and onError rejects. onCancel and onProgress only log.
            RxFFmpegInvoke.getInstance().runCommand(cmd, new RxFFmpegInvoke.IFFmpegListener() {
                @Override
                public void onFinish() {
                    Ilog.d(getName(), " concatMP4 onFinish  ");
                    resultValue.resolve(outFile.getAbsolutePath());
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    Ilog.i(getName(), " concatMP4  onProgress  progress  " + progress + " progressTime " + progressTime);
                }

                @Override
                public void onCancel() {
                    Ilog.i(getName(), " concatMP4  onCancel  ");
                }

                @Override
                public void onError(String message) {
                    Ilog.i(getName(), " concatMP4  onError  " + message);
                    resultValue.reject("", RNErrorFormatter.ffmpegError(message));
                }
            });
        } catch (IOException e) {
            Ilog.e(getName(), " doUnArchiver  IOException  " + e.toString());
            resultValue.reject("", RNErrorFormatter.archiveError(e.toString()));
            e.printStackTrace();
        }

    }

    /**
     * Canonical paths resolve ".." and links before comparing. Adding a trailing separator stops
     * sibling names from matching: for base "/data/sb", "/data/sb2/a.mp4" fails the prefix
     * "/data/sb/", while "/data/sb/a.mp4" passes. The base itself also counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Any parse failure is swallowed and returns 0, so such files compare as equal and keep their
     * relative order, because Collections.sort is stable.
     */
    private int compareByNameTime(File f1, File f2) {
        try {
            long f1Time = getFileNameTime(f1);
            long f2Time = getFileNameTime(f2);
            Log.i(getName(), "compare: f1Time " + f1Time + " f2Time " + f2Time);
            return Long.compare(f1Time, f2Time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The time is the text after the first underscore, with ".mp4" removed, read as a long. For
     * example, "seg_42.mp4" gives 42, and "7.mp4", which has no underscore, gives 7. "a_b_3.mp4"
     * gives "b_3", which throws NumberFormatException.
     */
    private long getFileNameTime(File file) {
        String fileName = file.getName();
        String cutTime = fileName.substring(fileName.indexOf("_") + 1).replace(".mp4", "");
        return Long.parseLong(cutTime);
    }
}
