/*
 * Scans for NAS shares through the device's NAS manager and lists each one by name and address.
 * mServers mirrors the adapter rows, so a tap maps back to its server. chooseServer copies the
 * typed user and password into that server and saves it as the NAS config with state 1. On success
 * it opens NASInfoActivity and closes this page; a failure only toasts. Callbacks post to the UI
 * thread and do nothing once the page is no longer valid.
 */
package com.melvenex.cameralib.ui.setting.nas;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.nas.NASInfo;
import com.melvenex.cameralib.manager.nas.NASManager;
import com.melvenex.cameralib.manager.nas.NASServer;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The NAS shares the camera finds on its network. Picking one (with the user and password typed
 * above the list) makes it the camera's backup target and opens the NAS info page.
 */
public class NASDiscoveryActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    /**
     * In the same order as the adapter rows; the scan callback replaces both together.
     */
    private final List<NASServer> mServers = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_nas_discovery;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.nas_discovery_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.nas_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.nas_list)).setAdapter(mAdapter);
    }

    /**
     * A tapped row's position indexes mServers directly, so the two lists must never be reordered
     * apart.
     */
    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        ((ListView) findViewById(R.id.nas_list)).setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id) -> chooseServer(mServers.get(position)));
    }

    @Override
    public void initData() {
        CameraManagerSDK.getNASManager(mDeviceInfo).scanNAS(new ImiCallback<List<NASServer>>() {
            @Override
            public void onSuccess(List<NASServer> servers) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    mServers.clear();
                    mServers.addAll(servers);
                    mAdapter.clear();
                    for (NASServer server : servers) {
                        mAdapter.add(server.getName() + "  " + server.getAddr());
                    }
                    // The empty note shows for an empty result and on failure, and hides as soon
                    // as any share is found.
                    mEmptyView.setVisibility(servers.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
                    }
                });
            }
        });
    }

    private void chooseServer(NASServer server) {
        // The fields are read at tap time, so the user and password typed now go with the chosen
        // server. Empty fields give empty strings. The server object held in mServers is changed
        // in place.
        server.setUser(((EditText) findViewById(R.id.nas_user)).getText().toString());
        server.setPassword(((EditText) findViewById(R.id.nas_password)).getText().toString());
        NASManager nasManager = CameraManagerSDK.getNASManager(mDeviceInfo);
        NASInfo info = new NASInfo();
        // State 1 is the value NASInfoActivity reads as syncing, so the new target opens in the
        // syncing state.
        info.setState(1);
        info.setServer(server);
        nasManager.setNASConfig(info, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    // Finishing here means going back from the info page skips the discovery list.
                    startActivity(NASInfoActivity.createIntent(activity()));
                    finish();
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        ToastUtil.showMessage(activity(), R.string.set_failed);
                    }
                });
            }
        });
    }
}
