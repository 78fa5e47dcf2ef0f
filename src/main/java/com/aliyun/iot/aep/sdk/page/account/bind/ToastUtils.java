/*
 * Shows a short toast centred on screen that uses the layout_toast view, with the message in its
 * tv_toast_msg text view, instead of the standard toast look.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import com.veldevan.imihome.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String msg) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = View.inflate(context, R.layout.layout_toast, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_toast_msg);
        tvMsg.setText(msg);
        toast.setView(view);
        toast.show();
    }
}
