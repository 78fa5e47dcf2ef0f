/*
 * Loads the camera's SMB config each time the page resumes and shows one of two views. A config
 * that names a share shows the info panel; otherwise a list of the shares found by a scan appears.
 * loadConfig parses the reply with parseConfig before posting to the UI thread, and a failed load
 * also falls back to scanning. mInfo and mRecords hold what the edit button and list taps pass on
 * as the "data" extra.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.nas.IConfig;
import com.melvenex.cameralib.model.SMBServerInfo;
import com.melvenex.cameralib.model.SmbRecord;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's SMB backup folder. When one is set, its share, folder and state are shown with an
 * edit entry (SmbEditActivity); otherwise the shares the camera finds are listed, and picking one
 * opens SmbAddActivity.
 */
public class SmbInfoActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    /**
     * The config shown last. It stays null until showInfo runs, so the edit button passes null
     * before then.
     */
    private SMBServerInfo mInfo;
    /**
     * Kept in step with the adapter rows: row i is mRecords.get(i). The scan callback replaces
     * both together.
     */
    private final List<SmbRecord> mRecords = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_smb_info;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.smb_info_title);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        // The adapter holds only the share names shown; the records themselves live in mRecords.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.smb_list)).setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(v -> finish());
        findViewById(R.id.smb_edit).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("data", mInfo);
            startActivity(intent, SmbEditActivity.class.getName());
        });
        ((ListView) findViewById(R.id.smb_list)).setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // The row position indexes mRecords, which the scan fills in the same order as the
            // adapter.
            intent.putExtra("data", mRecords.get(position));
            startActivity(intent, SmbAddActivity.class.getName());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the edit or add page after it returns.
        loadConfig();
    }

    private BaseDeviceProperties<CameraPropertiesMethod> properties() {
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    private void loadConfig() {
        properties().callMethod(CameraPropertiesMethod.getSmbConfig, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Parsing happens before the post, so only the finished result crosses to the UI
                // thread.
                SMBServerInfo info = parseConfig(result);
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    // An empty share name counts as no config. For example, a reply whose fourth
                    // element is blank leads to a scan.
                    if (info == null || TextUtils.isEmpty(info.getName())) {
                        scan();
                    } else {
                        showInfo(info);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                runOnUiThread(() -> {
                    if (isValid()) {
                        // A failed config read is treated like an empty config and scans instead.
                        scan();
                    }
                });
            }
        });
    }

    /**
     * The config comes as a positional array: status, last write time, folder, share name,
     * display name, user, password, location, cycle time. Null without a result.
     */
    static SMBServerInfo parseConfig(String result) {
        JSONArray array;
        try {
            // A malformed reply returns null. A missing "result" key gives a null array, which the
            // next check rejects.
            array = new JSONObject(result).optJSONArray("result");
        } catch (JSONException e) {
            return null;
        }
        // Fewer than four elements means there is no share name at index 3. Elements 4 to 8 are
        // read with opt and fall back to an empty string or 0 when absent. For example, a
        // four-element array gives an empty display name and a cycle time of 0.
        if (array == null || array.length() < 4) {
            return null;
        }
        SMBServerInfo info = new SMBServerInfo();
        info.setStatus(array.optInt(0));
        info.setLastWriteTimestamp(array.optLong(1));
        info.setDirecotory(array.optString(2));
        info.setName(array.optString(3));
        info.setDisplayName(array.optString(4));
        // User and password fall back to null rather than an empty string when absent.
        info.setConfig(new IConfig(array.optString(5, null), array.optString(6, null)));
        info.setLocation(array.optString(7));
        info.setCycleTime(array.optInt(8));
        return info;
    }

    private void showInfo(SMBServerInfo info) {
        // Kept for the edit button. The shown name prefers the display name and falls back to the
        // share name when the display name is empty.
        mInfo = info;
        findViewById(R.id.smb_info_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.smb_list).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.smb_name)).setText(TextUtils.isEmpty(info.getDisplayName()) ? info.getName() : info.getDisplayName());
        ((TextView) findViewById(R.id.smb_dir)).setText(info.getDirecotory());
    }

    private void scan() {
        // Switches to the list at once, before the scan answers, so the info panel is hidden even
        // if the scan fails.
        findViewById(R.id.smb_info_layout).setVisibility(View.GONE);
        findViewById(R.id.smb_list).setVisibility(View.VISIBLE);
        properties().callMethod(CameraPropertiesMethod.scanSmb, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                List<SmbRecord> records = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(result).optJSONArray("result");
                    // A null result array gives an empty list. Items that SmbRecord.parse returns
                    // as null are skipped, so rows and records stay aligned.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        SmbRecord record = SmbRecord.parse(array.optJSONObject(i));
                        if (record != null) {
                            records.add(record);
                        }
                    }
                } catch (JSONException e) {
                    // Records parsed before the exception are still shown.
                    e.printStackTrace();
                }
                runOnUiThread(() -> {
                    if (!isValid()) {
                        return;
                    }
                    // Replaced in one UI-thread step together with the adapter, so a tap always
                    // finds the matching record.
                    mRecords.clear();
                    mRecords.addAll(records);
                    mAdapter.clear();
                    for (SmbRecord record : records) {
                        mAdapter.add(record.smbServerName);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }
}
