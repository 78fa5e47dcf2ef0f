/*
 * Gives camera pages a typed device, helpers to open other pages by class name or by route, and a
 * shared registry of open camera pages. The device comes from attach or, failing that, from the
 * fallback in onCreate; subclasses fill the empty view and data hooks and read mDeviceInfo and
 * mDevice in them. Every page adds itself to the static registry when created and removes itself
 * when destroyed, which lets finishParent close the whole stack at once.
 */
package com.melvenex.cameralib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.base.IPlugBaseActivity;
import com.veldevan.base.ImiBaseDevice;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IntentConstant;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.device.CameraDeviceI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the camera plugin pages. The page works on the current device: the host attaches it
 * (HomeApplication hands every plugin page the current device when it is created and resumed);
 * before that, the camera last used (the newest in the device cache) is taken, as
 * CameraFragmentBase does.
 */
public abstract class BaseCameraPluginActivity<T extends ImiBaseDevice> extends BaseImiActivity implements IPlugBaseActivity {

    /** The camera pages now open, oldest first. */
    private static final List<WeakReference<BaseCameraPluginActivity>> sOpenPages = new ArrayList<>();

    /**
     * Per instance, set to the simple name of the concrete subclass, e.g. CameraSettingsActivity.
     */
    public String TAG = getClass().getSimpleName();
    public DeviceInfo mDeviceInfo;
    public T mDevice;
    /**
     * Always the same object as mDevice; both names are kept so subclasses may use either.
     */
    public T mCameraDevice;

    @Override
    @SuppressWarnings("unchecked")
    public void attach(DeviceInfo deviceInfo) {
        // A null info is ignored, so the device chosen before stays in place.
        if (deviceInfo == null) {
            return;
        }
        mDeviceInfo = deviceInfo;
        // Unchecked cast: a device whose class is not T fails only later, where it is used as T.
        mDevice = (T) CameraDeviceI.getDevice(deviceInfo);
        mCameraDevice = mDevice;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // Runs only when attach has not set a device. If the recent id finds no device,
        // mDeviceInfo and mDevice stay null and the subclass must cope with that.
        if (mDeviceInfo == null) {
            ImiBaseDevice device = CameraDeviceI.getDevice(ImiBaseDevice.getRecentDeviceID());
            if (device != null) {
                mDevice = (T) device;
                mCameraDevice = mDevice;
                mDeviceInfo = device.getDeviceInfo();
            }
        }
        // Done before super.onCreate, so the page is already registered, and has its device, by
        // the time the base class's creation work runs.
        sOpenPages.add(new WeakReference<>(this));
        super.onCreate(savedInstanceState);
        if (isTitleDark()) {
            // setSystemUiVisibility replaces the decor's current flags with this single one.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Whether the status bar above the page's light title bar shows dark icons; a page with a dark
     * title answers false.
     */
    public boolean isTitleDark() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Walks backwards so that removing an entry does not skip the next one. Entries whose page
        // has already been collected are dropped along the way.
        for (int i = sOpenPages.size() - 1; i >= 0; i--) {
            BaseCameraPluginActivity page = sOpenPages.get(i).get();
            if (page == null || page == this) {
                sOpenPages.remove(i);
            }
        }
        super.onDestroy();
    }

    /**
     * Opens the page of the given class (a full class name) with the intent's extras.
     */
    public void startActivity(Intent intent, String className) {
        // className must be a full class name in this app's package, since setClassName(Context,
        // String) takes the package from this page.
        intent.setClassName(this, className);
        startActivity(intent);
    }

    public void startActivityForResult(Intent intent, String className, int requestCode) {
        intent.setClassName(this, className);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Closes this page and every camera page under it (e.g. once the camera was removed), handing
     * data back as the result.
     */
    public void finishParent(Intent data) {
        // Only this page's result is set; the pages below it finish without one.
        setResult(RESULT_OK, data);
        // Iterates over a copy, so the registry can change while the pages finish.
        for (WeakReference<BaseCameraPluginActivity> ref : new ArrayList<>(sOpenPages)) {
            BaseCameraPluginActivity page = ref.get();
            if (page != null && !page.isFinishing()) {
                page.finish();
            }
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public EventOption getDevOption() {
        // Requires a device to be set, i.e. mDeviceInfo not null.
        return EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }

    /**
     * Opens the cloud storage purchase page for this camera, by its route (as the plugin's router
     * does).
     */
    public void goToBuy() {
        Bundle bundle = new Bundle();
        // The device info travels as a Parcelable under INTENT_KEY_DEVICE_INFO for the purchase
        // page to read.
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, mDeviceInfo);
        Router.getInstance().toUrl(activity(), "link://app/pages/toCloudBuyActivity", bundle);
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns null, so the base class is given no presenter.
        return null;
    }

    /**
     * The hooks are left empty so subclasses override only those they need.
     */
    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }
}
