/*
 * Orders LocalFileManager.LocalFile entries oldest first by startTime, using the file's
 * last-modified time when startTime is 0; any exception during comparison makes the pair compare
 * as equal.
 */
package com.melvenex.cameralib.manager;

import java.util.Comparator;

public class LocalFileCompare implements Comparator<LocalFileManager.LocalFile> {
    @Override
    public int compare(LocalFileManager.LocalFile f1, LocalFileManager.LocalFile f2) {
        try {

            long f1Time = f1.startTime;
            long f2Time = f2.startTime;
            if (f1Time == 0) {
                f1Time = f1.file.lastModified();
            }
            if (f2Time == 0) {
                f2Time = f2.file.lastModified();
            }
            if (f1Time > f2Time) {
                return 1;
            } else if (f1Time < f2Time) {
                return -1;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
