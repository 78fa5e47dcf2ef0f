/*
 * Shows a device's timer automations in a pull-to-refresh list and lets the user add, edit, switch
 * on or off and delete them through IndependentHelper.getCommAuto(). The device and page info
 * arrive as createIntent extras. Each network call shows one shared progress dialog. Loads report
 * back through mHandler with 1001 (list loaded) or -1001 (load failed), and handleMessage then
 * stops the spinner, closes the dialog and, on 1001, rebinds the adapter. The add and edit screens
 * are started for a result, and RESULT_OK from either reloads the list, whose rows the toggle,
 * edit and delete handlers look up by position.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.ui.setting.adapter.TimerSleepAdapter;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 定时器列表界面
 */
public class CommTimerListActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * 跳转添加定时 requestCode
     */
    public static final int REQUEST_CODE_ADD_TIMER = 101;
    /**
     * 跳转修改定时 requestCode
     */
    public static final int REQUEST_CODE_UPDATE_TIMER = 102;

    private View mReturn;
    private SettingsItemView mItemTimeQuantum;
    private RecyclerView mRecyclerView;
    /**
     * Replaced as a whole by each successful getDeviceAutoList and changed in place on delete. It
     * stays null until the first load succeeds, and refurbishNetAdapter puts an empty list in its
     * place in that case.
     */
    private List<AutomationInfo> mRequestList;
    private TimerSleepAdapter mTimerSleepAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DeviceInfo mDeviceInfo;
    /**
     * Carries the on and off method names and params. It is passed unchanged to the add and edit
     * screens, and handleIntent closes this screen if any of those four values is empty.
     */
    private TimePageInfo mTimePageInfo;
    /**
     * At most one progress dialog is kept. showXqProgressDialog cancels any earlier one before
     * making a new one, and cancelXqProgressDialog clears the field so the next show starts fresh.
     */
    private XQProgressDialog mXQProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_sleep_timer;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void cancelXqProgressDialog() {
        // Callbacks may arrive off the main thread, so the cancel is posted to the UI thread. It
        // is skipped once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (mXQProgressDialog != null) {
                        mXQProgressDialog.cancel();
                        mXQProgressDialog = null;
                    }
                }
            }
        });
    }

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, TimePageInfo timePageInfo) {
        Intent intent = new Intent(context, CommTimerListActivity.class);
        // These extra keys must match the ones read back in handleIntent.
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_page_info", timePageInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mTimePageInfo = intent.getParcelableExtra("intent_key_timer_page_info");
        // A missing device or page info, or an empty on/off method or params, ends the screen,
        // since this page info is what the add and edit screens receive.
        if (mDeviceInfo == null || mTimePageInfo == null || TextUtils.isEmpty(mTimePageInfo.getmOFFMethod())
                || TextUtils.isEmpty(mTimePageInfo.getmOFFParams()) || TextUtils.isEmpty(mTimePageInfo.getmONMethod())
                || TextUtils.isEmpty(mTimePageInfo.getmONParams())) {
            finish();
        }
    }


    /**
     * 添加时间段
     */
    private void doClickAddItemTimeQuantum() {
        // Shared devices get a toast instead of the add screen. Only a non-shared device reaches
        // CommTimerAddActivity, whose RESULT_OK triggers a reload in onActivityResult.
        if (mDeviceInfo.getShare()) {
            ToastUtil.showMessage(activity(), R.string.share_error_tips);
        } else {
            Intent intent = CommTimerAddActivity.createIntent(activity(), mDeviceInfo, mTimePageInfo);
            startActivityForResult(intent, REQUEST_CODE_ADD_TIMER);
        }
    }


    @Override
    public void initView() {
        TextView titleBarTitle = (TextView) findView(R.id.title_bar_title);
        titleBarTitle.setText(R.string.timer_sleep_title);
        mItemTimeQuantum = (SettingsItemView) findView(R.id.item_time_quantum);
        mItemTimeQuantum.seClickImageResource(R.drawable.icon_sleep_add);
        mReturn = findView(R.id.title_bar_return);
        mRecyclerView = (RecyclerView) findView(R.id.timer_list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.timer_refresh_layout);
        // The spinner is turned on by hand because setRefreshing(true) does not fire the refresh
        // listener, so getListData starts the only request.
        getListData();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void getListData() {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        // The result is not applied here. Success stores the list and posts 1001, failure posts
        // -1001, and handleMessage does the view updates.
        IndependentHelper.getCommAuto().getDeviceAutoList(mDeviceInfo.getDeviceId(),
                new ImiCallback<List<AutomationInfo>>() {
                    @Override
                    public void onFailed(int errorCode, String message) {
                        mHandler.obtainMessage(-1001).sendToTarget();
                    }

                    @Override
                    public void onSuccess(List<AutomationInfo> boolT) {
                        // The new list replaces mRequestList before 1001 is posted, so
                        // refurbishNetAdapter sees it there. A null result becomes an empty list
                        // at that point.
                        mRequestList = boolT;
                        mHandler.obtainMessage(1001).sendToTarget();
                    }
                });
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mItemTimeQuantum.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the server. The spinner is stopped in
                // handleMessage on either result code.
                getListData();
            }
        });
    }

    /**
     * position is the long-pressed row. It is read only when the user confirms, and the same index
     * is removed from mRequestList after the server accepts the removal.
     */
    private void showDelItemDialog(final int position) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(CommTimerListActivity.this);
        builder.setMessage(getResources().getString(R.string.plug_timer_del));
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showXqProgressDialog(getResources().getString(R.string.wait_text));
                        AutomationInfo automationInfo = mRequestList.get(position);
                        // The timer is removed on the server by its timer id. On failure the
                        // dialog closes and the rows are left as they are.
                        IndependentHelper.getCommAuto().removeAuto(automationInfo.getTimerId(), new ImiCallback<String>() {
                            @Override
                            public void onFailed(int errorCode, String message) {
                                cancelXqProgressDialog();
                            }

                            @Override
                            public void onSuccess(String boolT) {
                                cancelXqProgressDialog();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row is dropped locally instead of reloading the
                                        // whole list, then the adapter is told to redraw.
                                        mRequestList.remove(position);
                                        mTimerSleepAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                });
        builder.show();
    }


    @Override
    public void onClick(View v) {
        if (v == mReturn) {
            finish();
        } else if (v == mItemTimeQuantum) {
            doClickAddItemTimeQuantum();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an add or edit screen that ends with RESULT_OK reloads the list. A cancelled screen
        // leaves the current rows in place.
        if ((requestCode == REQUEST_CODE_ADD_TIMER
                || requestCode == REQUEST_CODE_UPDATE_TIMER)
                && resultCode == RESULT_OK) {
            getListData();
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void showXqProgressDialog(String messege) {// 显示 提示框
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        // Back can cancel the dialog, but touches outside it cannot.
        mXQProgressDialog.setCancelable(true);
        mXQProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog posts 1001, the same code as a successful load. The spinner stops
        // and the adapter is refreshed from whatever mRequestList holds.
        mXQProgressDialog.setCancelIntercepter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
        mXQProgressDialog.setMessage(messege);
        mXQProgressDialog.show();
    }


    private TimerSleepAdapter.OnCheckedChangeListener mOnCheckedChangeListener = new TimerSleepAdapter.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked, int position) {
            showXqProgressDialog(getResources().getString(R.string.wait_text));
            AutomationInfo info = mRequestList.get(position);
            // The flag is set on the list item before the call so settingAuto sends the new state.
            // On failure the switch is set back to its previous position.
            info.setTimerEnabled(isChecked);
            IndependentHelper.getCommAuto().settingAuto(info, new ImiCallback() {
                @Override
                public void onFailed(int errorCode, String message) {
                    cancelXqProgressDialog();
                    buttonView.setChecked(!isChecked);
                }

                @Override
                public void onSuccess(Object boolT) {
                    cancelXqProgressDialog();
                }
            });
        }
    };

    private ComRecyclerAdapter.OnItemClickListener mOnItemClickListener = new ComRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View itemView, final int position) {
            // The tapped row's automation goes to the edit screen, and a RESULT_OK from it reloads
            // the list through onActivityResult.
            AutomationInfo info = mRequestList.get(position);
            Intent intent = CommTimerEditActivity.createIntent(activity(), mDeviceInfo, mTimePageInfo, info);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_TIMER);
        }
    };

    private ComRecyclerAdapter.OnItemLongClickListener mOnItemLongClickListener = new ComRecyclerAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(RecyclerView parent, View itemView, int position) {
            showDelItemDialog(position);
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 comes from a successful load or from cancelling the progress dialog. -1001 comes
        // from a failed load; it stops the spinner and closes the dialog but keeps the current
        // rows.
        switch (msg.what) {
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                cancelXqProgressDialog();
                refurbishNetAdapter();
                break;
            case -1001:
                cancelXqProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * The adapter, the layout manager and the three listeners are set up once, on the first 1001.
     * Later loads only hand the new list to refurbishData; for example, a pull-to-refresh that
     * returns three timers calls refurbishData with those three.
     */
    private void refurbishNetAdapter() {
        if (mRequestList == null) {
            mRequestList = new ArrayList<>();
        }
        if (mTimerSleepAdapter == null) {
            mTimerSleepAdapter = new TimerSleepAdapter(activity(), mRequestList);
            mRecyclerView.setAdapter(mTimerSleepAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mRecyclerView.setLayoutManager(layoutManager);
            mTimerSleepAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mTimerSleepAdapter.setOnItemClickListener(mOnItemClickListener);
            mTimerSleepAdapter.setOnItemLongClickListener(mOnItemLongClickListener);
        } else {
            mTimerSleepAdapter.refurbishData(mRequestList);
        }
    }
}
