// Stand-in for the Xiaomi account SDK's diagnosis switch: sets where its logs are written.
package com.xiaomi.accountsdk.diagnosis;

import android.content.Context;

import java.io.File;

public class DiagnosisController {

    public static void init(Context context, String name) {
        LogDirectory.setDirectory(new File(context.getFilesDir(), "diagnosis" + File.separator + name));
    }
}
