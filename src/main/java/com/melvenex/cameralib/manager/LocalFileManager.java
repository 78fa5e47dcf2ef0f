/*
 * Keeps an in-memory list of local photo and video files, either for one device or for a named
 * directory, and serves views of it. syncLocalData rebuilds the whole list from disk on an io
 * thread and swaps it in on the main thread. addLocalFile and both getLocalFile lookups add single
 * entries as they find them and call notifyDataChanged. Every entry is built by creatLocalFile,
 * which accepts only .jpg, .png and .mp4 names and reads a video's duration through
 * extractVideoInfo. The list is a CopyOnWriteArrayList, so lookups can iterate it while other
 * calls add or remove entries.
 */
package com.melvenex.cameralib.manager;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.FileNamer;
import com.melvenex.cameralib.utils.FilePathUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalFileManager extends BaseFileLoadManager {
    private static final String TAG = LocalFileManager.class.getSimpleName();
    /**
     * When null, syncLocalData scans the directory that FilePathUtils.getExternalDir gives for the
     * device id; otherwise it scans the directory for this name.
     */
    private String mCustomDirName = null;
    /**
     * syncLocalData replaces this list wholesale rather than clearing it, so a reference returned
     * earlier by getLocalFileList keeps the old contents.
     */
    private List<LocalFile> mLocalFileList = new CopyOnWriteArrayList<>();

    /**
     * Holds the subscription of the most recent syncLocalData call.
     */
    private Disposable mDisposable;

    public LocalFileManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public LocalFileManager(DeviceInfo deviceInfo, String dirName) {
        super(deviceInfo);
        mCustomDirName = dirName;
    }

    /**
     * Returns null for a missing file and for any name not ending in .jpg, .png or .mp4. The check
     * is case-sensitive, so "A.JPG" yields null. The start time is parsed from the name with its
     * last getVideoLen(fileName) characters cut off, and the boolean tells getTime whether the
     * file is a video.
     */
    private LocalFile creatLocalFile(File file) {
        if (file != null && file.exists()) {
            String fileName = file.getName();
            Log.d(TAG, "fileName :" + fileName);
            int length = fileName.length();
            LocalFile localFile = null;
            if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                localFile = new LocalFile();
                localFile.file = file;
                localFile.path = Uri.fromFile(file).toString();
                localFile.isVideo = false;
                // For a 24-character name where getVideoLen returned 4, the first 20 characters
                // would go to getTime.
                localFile.startTime = FileNamer.getInstance().getTime(fileName.substring(0, length - FileNamer.getInstance().getVideoLen(fileName)), false);
            } else if (fileName.endsWith(".mp4")) {
                localFile = new LocalFile();
                localFile.file = file;
                localFile.path = Uri.fromFile(file).toString();
                localFile.isVideo = true;
                localFile.startTime = FileNamer.getInstance().getTime(fileName.substring(0, length - FileNamer.getInstance().getVideoLen(fileName)), true);
                // Only videos read metadata; photos keep duration 0.
                extractVideoInfo(localFile);
            }
            return localFile;
        }
        return null;
    }

    /**
     * Any failure to open the file or read the value is logged and leaves duration unchanged,
     * which is 0 for a new entry. The retriever is released in finally, so a failed read still
     * frees it.
     */
    private void extractVideoInfo(LocalFile localFile) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(localFile.file.getAbsolutePath());
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds, for example "12500" for 12.5
            // seconds. It can be absent, hence the empty check before Long.valueOf.
            if (!TextUtils.isEmpty(duration)) {
                localFile.duration = Long.valueOf(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doSyncData() {

    }

    @Override
    public void doSyncData(ImiCallback<Void> listener) {

    }

    @Override
    public String changedBroadcastAction() {
        return "com.mijia.camera.LocalFileManager";
    }

    /**
     * A missing file is ignored. An existing file with an unsupported extension is dropped too,
     * because creatLocalFile returns null. There is no duplicate check, so adding the same path
     * twice gives two entries.
     */
    public void addLocalFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        LocalFile localFile = creatLocalFile(file);
        if (localFile != null) {
            mLocalFileList.add(localFile);
            notifyDataChanged();
        }
    }

    /**
     * The file is deleted from disk first and the boolean result is ignored. LocalFile does not
     * override equals, so remove matches by reference, and the caller must pass the exact object
     * taken from the list.
     */
    public void delete(LocalFile localFile) {
        localFile.file.delete();
        mLocalFileList.remove(localFile);
        notifyDataChanged();
    }

    /**
     * Null or empty input succeeds at once on the calling thread. Otherwise entries leave the list
     * immediately, by reference, while disk deletion and the success callback run on a new thread,
     * so the callback must not assume the main thread. Unlike delete, this method does not call
     * notifyDataChanged.
     */
    public void deleteList(final List<LocalFile> deleteList, final ImiCallback<Void> callback) {
        if (deleteList == null || deleteList.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        mLocalFileList.removeAll(deleteList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (LocalFile localFile : deleteList) {
                    localFile.file.delete();
                }
                callback.onSuccess(null);
            }
        }).start();
    }

    public LocalFile getLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        for (LocalFile file : mLocalFileList) {
            if (file.path.endsWith(path)) {
                return file;
            }
        }
        LocalFile localFile = creatLocalFile(new File(path));
        if (localFile != null) {
            mLocalFileList.add(localFile);
            notifyDataChanged();
        }
        return localFile;
    }

    /**
     * Looks up by exact startTime. On a miss it rebuilds the expected path from the time and the
     * device id through FilePathUtils.generateFilepath and loads that file. It uses the device id
     * even when a custom directory name was given.
     */
    public LocalFile getLocalFile(long time) {
        for (LocalFile file : mLocalFileList) {
            if (file.startTime == time) {
                return file;
            }
        }
        String path = FilePathUtils.generateFilepath(time, true, mDeviceInfo.getDeviceId());
        LocalFile localFile = creatLocalFile(new File(path));
        if (localFile != null) {
            mLocalFileList.add(localFile);
            notifyDataChanged();
        }
        return localFile;
    }

    /**
     * Returns the live list, not a copy, and it stays the manager's list only until the next
     * syncLocalData replaces it.
     */
    public List<LocalFile> getLocalFileList() {
        return mLocalFileList;
    }

    /**
     * Anything whose path does not end in .mp4 counts as a shot, which given creatLocalFile's
     * filter means the .jpg and .png entries.
     */
    public List<LocalFile> getLocalShotsList() {
        List<LocalFile> mList = new ArrayList<>();
        for (LocalFile file : mLocalFileList) {
            if (!file.path.endsWith(".mp4")) {
                mList.add(file);
            }
        }
        return mList;
    }

    public List<LocalFile> getLocalVideoList() {
        List<LocalFile> mList = new ArrayList<>();
        for (LocalFile file : mLocalFileList) {
            if (file.path.endsWith(".mp4")) {
                mList.add(file);
            }
        }
        return mList;
    }

    public void syncLocalData(final ImiCallback<Void> callback) {
        // Defaults to a forced rescan.
        syncLocalData(callback, true);
    }

    public void syncLocalData(final ImiCallback<Void> callback, boolean isForceUpdate) {
        // When dataSynced is set and no force is asked for, the callback succeeds without touching
        // the list.
        if (dataSynced && !isForceUpdate) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // This one-slot array lets the subscriber reach its own Disposable, which exists only once
        // subscribe returns; anonymous classes cannot capture a local that is assigned after they
        // are created.
        final Disposable[] disposable = new Disposable[1];
        mDisposable = disposable[0] = Flowable.just(new ArrayList<LocalFile>()).map(new Function<ArrayList<LocalFile>, ArrayList<LocalFile>>() {
            @Override
            public ArrayList<LocalFile> apply(@NonNull ArrayList<LocalFile> localFiles) throws Exception {
                String  externalDir;
                if (mCustomDirName == null) {
                    externalDir =  FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
                } else {
                    externalDir = FilePathUtils.getExternalDir(mCustomDirName);
                }
                if (externalDir != null) {
                    File directory = new File(externalDir);
                    File[] files = directory.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".mp4");
                        }
                    });
                    // listFiles returns null when the directory is missing or unreadable, which
                    // leaves the result empty.
                    if (files != null) {
                        for (File file : files) {
                            LocalFile localFile = creatLocalFile(file);
                            if (localFile != null) {
                                localFiles.add(localFile);
                            }
                        }
                    }
                }
                // Sorted with LocalFileCompare on the io thread, before the list is swapped in.
                Collections.sort(localFiles, new LocalFileCompare());
                return localFiles;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<LocalFile>>() {
            @Override
            public void accept(ArrayList<LocalFile> localFiles) throws Exception {
                // Runs on the main thread and swaps the reference, so a reader already iterating
                // the old list finishes on the old contents.
                mLocalFileList = new CopyOnWriteArrayList(localFiles);
                if (callback != null) {
                    callback.onSuccess(null);
                }
                // Disposes the one-shot stream after its single result. The null check covers the
                // case where this runs before subscribe has returned and filled the slot.
                if (disposable[0] != null) {
                    disposable[0].dispose();
                }
            }
        });
    }

    public static class LocalFile {
        public File file;
        public String path;
        public boolean isVideo;
        public long startTime;
        public long duration;
    }
}
