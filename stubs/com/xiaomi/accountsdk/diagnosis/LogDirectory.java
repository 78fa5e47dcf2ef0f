// Stand-in for the Xiaomi account SDK's diagnosis log folder.
package com.xiaomi.accountsdk.diagnosis;

import java.io.File;

public class LogDirectory {

    private static volatile File directory;

    static void setDirectory(File dir) {
        directory = dir;
    }

    public static File getDirectory() {
        File dir = directory;
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), "diagnosis");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
