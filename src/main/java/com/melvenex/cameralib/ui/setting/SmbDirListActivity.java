/*
 * Lists the SMB share directories the camera reports and lets the user pick one as its storage
 * directory. loadSMBServerList asks the device for the shares, decodes a Base64 JSON reply into
 * mData, and switches between the list, the empty text and the error text. Tapping a row calls
 * setNewDir, which may ask for a handling type, then changeSmbStorageDir sends the name and type
 * to the device. After a successful call, startPolling reads the SMB config every two seconds
 * until the reported directory matches the chosen one, or gives up. One progress dialog and the
 * inherited mHandler are shared across all these steps.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.manager.nas.IConfig;
import com.melvenex.cameralib.model.SMBServerInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter, handleIntent, setListener, initData, initActivityNeed and the
 * View.OnClickListener method are all left empty, so all work starts from initView.
 */
public class SmbDirListActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    private CustomPullDownRefreshListView mListView;
    private SimpleAdapter mAdapter;
    /**
     * Holds the share names the adapter shows; it is replaced with a new list on each successful
     * load rather than changed in place.
     */
    private List<String> mData = new ArrayList<>();
    /**
     * The directory currently set on the device, taken from the launching intent; empty or null
     * means no directory has been set yet, which setNewDir and the poll treat as first-time setup.
     */
    String mCurrentDir;
    private View mEmptyView;
    private ImageView titleBarReturn;
    /**
     * One dialog reused by loading, setting and polling, so each path must dismiss it itself.
     */
    XQProgressDialog mXQProgressDialog;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_smb_discovery_list;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void setListener() {
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // May be null if the caller passed no "data" extra; TextUtils calls below treat that like
        // an empty string.
        mCurrentDir = intent.getStringExtra("data");
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.smb_choose_storage_title);
        titleBarReturn = (ImageView) findViewById(R.id.title_bar_return);
        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mListView = (CustomPullDownRefreshListView) findViewById(R.id.list);
        mAdapter = new SimpleAdapter();
        mListView.setAdapter(mAdapter);
        mEmptyView = findViewById(R.id.white_empty_view);
        // Tapping the empty or error text retries the load, the only retry path after a failed
        // fetch.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSMBServerList();
            }
        });

        initProgressDialog();
        loadSMBServerList();
    }

    private void initProgressDialog() {
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setMessage(getString(R.string.smb_waiting));
        // Being cancelable matters for polling: startPolling adds a cancel listener that clears
        // the handler queue, so backing out of the dialog stops the polls.
        mXQProgressDialog.setCancelable(true);
    }

    /**
     * The device reply is JSON whose "result" is a Base64 string; that decodes to JSON with an int
     * "status" and a "shares" array of names.
     */
    private void loadSMBServerList() {
        mXQProgressDialog.show();
        BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
        baseDeviceProperties.callMethod(CameraPropertiesMethod.listSmbRootDirs, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                // Device callbacks may arrive off the main thread, so every UI change is moved
                // onto it.
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
                        showErrorView();
                    }
                });
            }

            @Override
            public void onSuccess(final String s) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing or null "result" returns without dismissing the dialog or
                            // changing the views.
                            if (jsonObject.isNull("result")) {
                                return;
                            }
                            String base64Result = jsonObject.optString("result");
                            // Base64.DEFAULT also accepts line breaks in the encoded text; an
                            // invalid encoding throws IllegalArgumentException, which this catch
                            // does not handle.
                            byte[] decode = Base64.decode(base64Result, Base64.DEFAULT);
                            JSONObject listObj = new JSONObject(new String(decode));
                            // Both keys must be present and non-null; otherwise it returns early,
                            // again leaving the dialog as it is.
                            if (listObj.isNull("status") || listObj.isNull("shares")) {
                                return;
                            }
                            // Example: {"status":0,"shares":["a","b"]} passes, fills the list with
                            // a and b and shows it; {"status":3,...} is thrown into the catch
                            // below.
                            int status = listObj.optInt("status", 0);
                            if (status != 0) {
                                // A non-zero status is sent to the catch block, which closes the
                                // progress dialog and shows the error view.
                                throw new JSONException("network error");
                            }
                            JSONArray array = listObj.optJSONArray("shares");
                            List<String> list = new ArrayList<>();
                            // An empty share list closes the progress dialog and shows the
                            // empty-state text.
                            if (array == null || array.length() == 0) {
                                mXQProgressDialog.dismiss();
                                showEmptyView();
                                return;
                            }
                            // optString turns a non-string entry into its string form and gives an
                            // empty string when there is no value.
                            for (int i = 0; i < array.length(); i++) {
                                String name = array.optString(i);
                                list.add(name);
                            }
                            mXQProgressDialog.dismiss();
                            // The adapter reads mData directly, so assigning it before
                            // notifyDataSetChanged in showContentView is what makes the new rows
                            // appear.
                            mData = list;
                            // The size check runs in a later message; since the empty array case
                            // has already returned, the list here always has at least one entry.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mData.size() == 0) {
                                        showEmptyView();
                                    } else {
                                        showContentView();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mXQProgressDialog.dismiss();
                            showErrorView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Order of checks: empty names are refused with a toast, picking the current directory does
     * nothing, and only a real change reaches the device.
     */
    private void setNewDir(final String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(activity(), R.string.smb_tip_empty_dir);
            return;
        }
        if (TextUtils.equals(name, mCurrentDir)) {
            return;
        }

        // With no current directory the new one is set straight away with type 0 and no
        // confirmation.
        if (TextUtils.isEmpty(mCurrentDir)) {
            //首次设置
            mXQProgressDialog.show();
            changeSmbStorageDir(name, 0);
        } else {
            //变更
            MLAlertDialog.Builder alertDialog = new MLAlertDialog.Builder(activity());
            // The tag holds the chosen option index, starting at 0 to match the dialog's
            // preselected first item; a dialog choice of the second item stores 1.
            titleBarReturn.setTag(0); // 用返回按钮的 tag 暂存所选的处理方式

            // Only this model is shown the two-option dialog; for every other model the tag set
            // just above is still 0, so type 0 is sent without asking.
            if (mCameraDevice.getModel().equals("veldevan.camera.v3")) {
                alertDialog.setTitle(R.string.smb_dialog_change_dir_type_title)
                        .setSingleChoiceItems(new String[]{getString(R.string.smb_dialog_change_dir_type_1), getString(R.string.delete)}, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        titleBarReturn.setTag(i);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                // The dialog only appears once OK is pressed; Cancel leaves
                                // everything unchanged.
                                mXQProgressDialog.show();
                                Object tag = titleBarReturn.getTag();
                                if (tag != null && tag instanceof Integer) {
                                    changeSmbStorageDir(name, (Integer) tag);
                                }
                            }
                        });
                alertDialog.show();
            } else {
                mXQProgressDialog.show();
                Object tag = titleBarReturn.getTag();
                if (tag != null && tag instanceof Integer) {
                    changeSmbStorageDir(name, (Integer) tag);
                }
            }
        }
    }

    /**
     * The params array is [name, type], e.g. ["share1", 1] when the second dialog option was
     * chosen.
     */
    private void changeSmbStorageDir(final String name, int type) {
        JSONArray params = new JSONArray();
        params.put(name);
        params.put(type);
        BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
        baseDeviceProperties.callMethod(CameraPropertiesMethod.changeSmbStorageDir, params, new IPropertiesCallback<String>() {
            @Override
            public void onFailed(int code, String msg) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXQProgressDialog.dismiss();
                        ToastUtil.showMessage(activity(), R.string.set_failed);
                    }
                });
            }

            @Override
            public void onSuccess(String s) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set before polling so the caller sees RESULT_OK even if
                        // the poll later times out, since the device already accepted the request.
                        activity().setResult(RESULT_OK);
                        // Success here only means the request was accepted; the change is
                        // confirmed by polling the config.
                        startPolling(name);
                    }
                });
            }
        });
    }

    /**
     * Also the place where the adapter is refreshed, so new data becomes visible only through this
     * method.
     */
    private void showContentView() {
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        ((TextView) mEmptyView.findViewById(R.id.white_empty_text)).setText(R.string.smb_no_share_directory);
        mListView.setVisibility(View.GONE);
    }

    /**
     * Uses the same placeholder view as showEmptyView with a different text, so a tap on it
     * retries in both cases.
     */
    private void showErrorView() {
        mEmptyView.setVisibility(View.VISIBLE);
        ((TextView) mEmptyView.findViewById(R.id.white_empty_text)).setText(R.string.smb_retrieve_share_directory_fail);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads mData at each call, so its contents follow whatever list loadSMBServerList last
     * assigned.
     */
    private class SimpleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || position >= mData.size()) {
                return null;
            }
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are found by position and name, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity()).inflate(R.layout.device_smb_dir_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.name = (TextView) convertView.findViewById(R.id.smb_name);
                holder.select = convertView.findViewById(R.id.select_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The name is made final so the click listener set below captures the value for this
            // row, even when a recycled view is bound again.
            final String name = mData.get(position);
            holder.name.setText(name);

            // A new listener is set on each bind because recycled views would otherwise keep the
            // previous row's name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNewDir(name);
                }

            });

            // The check mark follows mCurrentDir, which is not changed on this screen, so it stays
            // on the original directory until the screen closes.
            if (TextUtils.equals(name, mCurrentDir)) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView name;
            private View select;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending poll runnables and posted view updates so none run after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The number of config queries left in the current poll, reset by each startPolling call.
     */
    int mPollCnt = 5;

    /**
     * The first query runs two seconds after this call, and each later one two seconds after the
     * previous reply, so the timing depends on reply speed too.
     */
    final void startPolling(final String dir) { // 每2秒查询一次，最多5次

        // Cancelling the dialog clears every message on mHandler, so the poll chain stops at the
        // next step.
        mXQProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        mPollCnt = 5;
        // A one-element array lets the runnable refer to itself inside its own callbacks so it can
        // post itself again.
        final Runnable[] poll = new Runnable[1];

        poll[0] = new Runnable() {
            @Override
            public void run() {
                if (!isValid()) {
                    return;
                }
                // Trace with 5: queries run at counts 4, 3, 2, 1 and 0, which makes five queries;
                // the sixth run drops it to -1 and reports failure. Failed queries also use up a
                // count.
                mPollCnt--;
                if (mPollCnt < 0) {
                    mXQProgressDialog.dismiss();
                    ToastUtil.showMessage(activity(), R.string.set_failed);
                    return;
                }

                BaseDeviceProperties baseDeviceProperties = (BaseDeviceProperties) CameraPropertiesManager.get().getFactory(getDeviceInfo());
                baseDeviceProperties.callMethod(CameraPropertiesMethod.getSmbConfig, new JSONArray(), new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isValid()) {
                                    return;
                                }
                                // A failed config read does not end the poll; it just tries again
                                // after two seconds.
                                mHandler.postDelayed(poll[0], 2000);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String result) {
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject source = null;
                                try {
                                    source = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A null "result" ends the chain here without dismissing the
                                // dialog or posting another query.
                                if (source.isNull("result")) {
                                    return;
                                }

                                // "result" is read as a positional array: status, last write time,
                                // directory, name, display name, user, password, location, cycle
                                // time.
                                JSONArray array = source.optJSONArray("result");
                                if (array.length() == 0) {
                                    return;
                                }

                                // Each index is read only if the array is long enough, so a short
                                // reply leaves the later fields unset instead of throwing.
                                SMBServerInfo info = new SMBServerInfo();
                                int len = array.length();
                                if (len > 0) {
                                    info.setStatus(array.optInt(0));
                                }
                                if (len > 1) {
                                    info.setLastWriteTimestamp(array.optInt(1));
                                }
                                if (len > 2) {
                                    info.setDirecotory(array.optString(2));
                                }
                                if (len > 3) {
                                    info.setName(array.optString(3));
                                }
                                if (len > 4) {
                                    info.setDisplayName(array.optString(4));
                                }
                                // User and password stay null when the reply is too short; IConfig
                                // is built with them anyway.
                                String user = null;
                                if (len > 5) {
                                    user = array.optString(5);
                                }
                                String password = null;
                                if (len > 6) {
                                    password = array.optString(6);
                                }
                                IConfig config = new IConfig(user, password);
                                info.setConfig(config);
                                if (len > 7) {
                                    info.setLocation(array.optString(7));
                                }
                                if (len > 8) {
                                    info.setCycleTime(array.optInt(8));
                                }

                                if (!isValid()) {
                                    return;
                                }
                                // Only the directory field decides success; e.g. choosing "share1"
                                // ends the poll once the device reports "share1" as its directory.
                                if (TextUtils.equals(dir, info.getDirecotory())) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mXQProgressDialog.dismiss();
                                            ToastUtil.showMessage(activity(), R.string.settings_set_success);
                                            // First-time setup also broadcasts
                                            // "go_smbinfo_clear_top_activity" and opens
                                            // SmbInfoActivity before closing this screen.
                                            if (TextUtils.isEmpty(mCurrentDir)) {
                                                // 首次设置，进入 SMB信息页
                                                LocalBroadcastManager.getInstance(activity())
                                                        .sendBroadcast(new Intent("go_smbinfo_clear_top_activity"));
                                                Intent intent = new Intent();
                                                startActivity(intent, SmbInfoActivity.class.getName());
                                            }
                                            // Closing is the last step in both cases; with an
                                            // existing directory the caller just gets the
                                            // RESULT_OK set earlier.
                                            finish();
                                        }
                                    });
                                } else {
                                    // A different directory means the device has not applied the
                                    // change yet, so another query is scheduled while counts
                                    // remain.
                                    mHandler.postDelayed(poll[0], 2000);
                                }
                            }
                        });
                    }
                });
            }
        };
        // Starts the chain; every later step is posted from the callbacks above.
        mHandler.postDelayed(poll[0], 2000);
    }
}
