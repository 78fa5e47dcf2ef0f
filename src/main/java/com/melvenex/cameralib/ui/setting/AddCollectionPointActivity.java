/*
 * Screen that lists a camera's saved collection points in a two-column grid and keeps the device's
 * CRUISE_POINT property, a JSON array of position strings, in step with it. initData loads that
 * property into mPositionArray, requests the first cloud page of collected points and builds the
 * grid, which the request's callback later refreshes. Cell 0 is a placeholder that opens
 * ChooseCollectionPointsActivity; the position it returns is appended and the list is reloaded. A
 * deletion drops the matching position and writes the whole array back through setConfig, and an
 * empty cloud list writes an empty array.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.setting.Adapter.CollectionPointAdapter;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollectionPointActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener, CollectionPointAdapter.onDeleteItemListener {

    private BaseDeviceProperties<CameraPropertiesMethod> mDeviceProperties;
    private RecyclerView mGridView;
    /**
     * Position strings read from CRUISE_POINT; onDeleteItem treats index i as belonging to grid
     * cell i + 1.
     */
    private ArrayList<String> mPositionArray;
    private CollectionPointAdapter mPointAdapter;
    private SimpleDateFormat mTimeFormater;
    private SimpleDateFormat mTimeMMDDFormat;
    private SimpleDateFormat mTimeHHMMFormat;
    private LocalFileManager mLocalFileManager;
    private XQProgressDialog mXQProgressDialog;
    private long mExitTime;
    /**
     * Grid contents: the id -1 placeholder at index 0 followed by the cloud records. It is
     * replaced by a fresh list on every getCollectList call.
     */
    private ArrayList<CollectionBean.ResultBean.RecordsBean> mlist;
    private CollectionBean.ResultBean.RecordsBean mEmptyBean;

    /**
     * Number of real entries at the moment the add cell was tapped, passed to the chooser as the
     * new point's serial number.
     */
    private int mSerialNum;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddCollectionPointActivity.class);
    }

    /**
     * Closes and forgets the progress dialog. With no dialog open it does nothing, so several
     * callback paths can call it without harm.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private String createTitleTime(long time) {
        return TimeUtils.isThisYear(time) ?
                mTimeMMDDFormat.format(time) : mTimeFormater.format(time);
    }

    /**
     * Rebuilds mlist starting with the placeholder, then asks the cloud for page 1 of this
     * device's collected points. The grid is refreshed only once the reply arrives.
     */
    private void getCollectList() {
        showXqProgressDialog(getResources().getString(R.string.camera_loading));
        mlist = new ArrayList<>();
        // placeholder entry shown as the "add" item at position 0
        mEmptyBean = new CollectionBean.ResultBean.RecordsBean();
        mEmptyBean.setId(-1);
        mlist.add(mEmptyBean);
        JSONObject par = new JSONObject();
        try {
            par.put("iotId", mCameraDevice.getDeviceId());
            par.put("pageNo", 1);
            // Page size 10 matches the cap checked in the add-cell click, where 11 items means the
            // placeholder plus 10 points.
            par.put("pageSize", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_device/collect/query_page_list")
                .params(String.valueOf(par))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String s) {
                CollectionBean.ResultBean pageResult = ILJsonUtils.fromJson(s, CollectionBean.ResultBean.class);
                List<CollectionBean.ResultBean.RecordsBean> records = pageResult.getRecords();
                // An empty cloud list also writes an empty array to CRUISE_POINT. The progress
                // dialog is then cancelled here and again by resetAli's callback, which is
                // harmless because cancelling is idempotent.
                if (records.size()==0){
                    resetAli();
                }
                mlist.addAll(records);
                refreshUi();
                cancelXqProgressDialog();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), e.toString());
            }
        });
    }

    /**
     * Appends each entry of the CRUISE_POINT JSON array rather than replacing the list, so callers
     * start from an empty list to avoid doubled entries. A property that parses to null leaves the
     * list unchanged, and each element is cast to String.
     */
    private void initPostionArray() {
        String position = (String) mDeviceProperties.getProperty(CameraPropertiesMethod.CRUISE_POINT);
        JSONArray jsonArray = JSON.parseArray(position);
        if (jsonArray != null) {
            for (Object jsonObject : jsonArray) {
                mPositionArray.add((String) jsonObject);
            }
        }
    }

    /**
     * The first call builds the adapter over mlist, a 2-column layout with 8dp spacing, and the
     * click and delete handlers. Later calls hand the existing adapter the current mlist, which is
     * needed because getCollectList replaces that list each time.
     */
    private void refreshUi() {
        if (mPointAdapter == null) {
            mPointAdapter = new CollectionPointAdapter(activity(), mlist, mDeviceInfo);
            final CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 2);
            mGridView.setLayoutManager(layoutManager);
            mGridView.setAdapter(mPointAdapter);
            mGridView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 8)));

            mPointAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Only the placeholder cell reacts to clicks; taps on real entries do nothing
                    // here.
                    if (position == 0) {
                        // the list also holds the "add" placeholder
                        if (mlist.size()>=11){
                            ToastUtil.showMessage(activity(),getResources().getString(R.string.collect_point_full));
                        }else {
                            // Excludes the placeholder: with 3 records, mlist holds 4 items and
                            // the serial is 3.
                            mSerialNum = mlist.size() - 1;
                            Intent intent =
                                    ChooseCollectionPointsActivity.createIntent(activity(), mSerialNum, mPositionArray);
                            // Request code 1003 is the one onActivityResult checks for.
                            startActivityForResult(intent, ChooseCollectionPointsActivity.class.getName(),
                                    1003);
                        }
                    }
                }
            });
            mPointAdapter.setonDeleteItemListener(this);
        } else {
            mPointAdapter.refurbishData(mlist);
        }
    }

    /**
     * Writes an empty array to CRUISE_POINT. Both outcomes only log and close the progress dialog.
     */
    private void resetAli() {

        setConfig(new JSONArray(), CameraPropertiesMethod.CRUISE_POINT, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "onResult: " + jsonObject);
                cancelXqProgressDialog();
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d(TAG, "onResult: " + message);
                cancelXqProgressDialog();

            }
        });
    }

    /**
     * Cancels any dialog still showing before creating a new one, so only one is tracked at a
     * time. The dialog is non-cancelable and closes only through cancelXqProgressDialog.
     */
    private void showXqProgressDialog(String message) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Copies every position into a new JSON array and writes it to CRUISE_POINT; an empty or null
     * list writes an empty array. Success only shows a toast.
     */
    private void updateAli() {
        JSONArray pjsonArray = new JSONArray();
        if (mPositionArray != null && mPositionArray.size() > 0) {
            for (String pos : mPositionArray) {
                pjsonArray.add(pos);
            }
        }
        setConfig(pjsonArray, CameraPropertiesMethod.CRUISE_POINT, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "onResult: " + jsonObject);

                ToastUtil.showMessage(activity(), getResources().getString(R.string.delete_success));
            }

            @Override
            public void onFailed(int code, String message) {
                Log.d(TAG, "onResult: " + message);
                // After a failed write, mPositionArray is reloaded from the device property.
                mPositionArray = new ArrayList<>();
                initPostionArray();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.delete_failed) + message);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_add_collection;
    }

    /**
     * The order matters. Positions load before the cloud request is sent. The refreshUi call right
     * after getCollectList builds the grid with only the placeholder, and the reply later fills it
     * in through a second refreshUi call.
     */
    @Override
    public void initData() {
        mPositionArray = new ArrayList<>();
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mLocalFileManager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);
        mTimeFormater = new SimpleDateFormat(getResources().getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault());
        mTimeMMDDFormat = new SimpleDateFormat(getResources().getString(R.string.simple_date_format_mm_dd), Locale.getDefault());
        mTimeHHMMFormat = new SimpleDateFormat(getString(R.string.simple_date_format_hh_mm), Locale.getDefault());
        initPostionArray();
        getCollectList();
        refreshUi();
    }

    @Override
    public void initView() {
        TextView titleView = (TextView) findView(R.id.title_bar_title);
        titleView.setText(R.string.collect_point);
        mGridView = (RecyclerView) findViewById(R.id.list_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result with data for request 1003 counts. A pos of "-1" is ignored; any other
        // pos is appended locally and the list is reloaded from the cloud.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK
                && intent != null) {
            String pos = intent.getStringExtra("pos");
            if (!"-1".equals(pos)) {
                mPositionArray.add(pos);
                getCollectList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        }
    }

    @Override
    public void onDeleteItem(int position) {
        // position 0 is the "add" placeholder, so shift by one
        if (mPositionArray.size() > (position - 1)) {
            // Example: with positions [a, b], deleting grid cell 2 removes index 1 (b), then the
            // shortened array is written to the device.
            mPositionArray.remove(position - 1);
            updateAli();
        } else {
            // When the cell has no matching position, the local list is emptied and nothing is
            // written to the device.
            mPositionArray.clear();
        }

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Sends val as the new cloud value of the given property and reports back through callback,
     * which may be null. The reply string is parsed as an org.json JSONObject. If parsing fails,
     * the callback still gets onSuccess, with null.
     */
    public void setConfig(JSONArray val, CameraPropertiesMethod method, final ImiCallback<JSONObject> callback) {
        mDeviceProperties.setPropertyCloud(method, val, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }


    @Override
    public void setListener() {

        // The return arrow goes to onClick, which routes it to onBackPressed.
        findView(R.id.title_bar_return).setOnClickListener(this);
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
