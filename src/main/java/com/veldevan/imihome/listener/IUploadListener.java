/*
 * Callback through which a Context-bearing caller asks for an upload check.
 */
package com.veldevan.imihome.listener;

import android.content.Context;

public interface IUploadListener {
    /** 上传通知 */
    void userUploadListener(Context context);
}
