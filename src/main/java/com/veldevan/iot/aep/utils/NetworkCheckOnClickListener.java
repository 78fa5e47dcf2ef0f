/*
 * Click listener base that runs afterCheck only when Network.isNetworkAvailable says there is a
 * connection, and otherwise shows a long retry toast; subclasses put their click action in
 * afterCheck.
 */
package com.veldevan.iot.aep.utils;

import android.view.View;

import com.veldevan.comm.util.Network;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.iot.login.R;

public abstract class NetworkCheckOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (Network.isNetworkAvailable(v.getContext())) {
            afterCheck(v);
        } else {
            ToastUtil.showLongToast(v.getContext(), R.string.comm_network_error_retry);
        }
    }

    public abstract void afterCheck(View v);
}
