/*
 * Each row opens a dialog seeded with the stored value. A confirm writes the choice through
 * SharePreUtil under that row's own key, and then showValues re-reads all three keys, so the
 * labels show what is stored. Nothing is sent anywhere from this page; it only reads and writes
 * preferences. Custom servers the user types in are kept as a JSON list of strings. The
 * custom-server dialog is rebuilt from that list each time it opens, including right after an
 * entry is added.
 */
package com.veldevan.imihome.activity.config;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.constant.ILHttpConstants;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.debug.PingActivity;
import com.veldevan.imihome.widget.debug.CustomServiceDialog;
import com.veldevan.imihome.widget.debug.ServiceGraySelectDialog;
import com.veldevan.imihome.widget.debug.ServiceSelectDialog;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own settings for debug builds and whitelisted accounts: the server environment
 * (debug, preview, release), the gray level, a custom server address, and the network diagnosis.
 * Choices are stored where IMIHomeSDK reads them when it builds the network config, so they take
 * effect on the next start.
 */
public class SettingConfigActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Value labels set in initView and filled by showValues; they are null before initView runs,
     * so showValues must not run earlier.
     */
    private TextView mServiceValue;
    private TextView mGrayValue;
    private TextView mCustomValue;

    @Override
    public BasePresenter getPresenter() {
        // No presenter: the page works on preferences directly.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_config;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.setting_config_title);
        mServiceValue = (TextView) findView(R.id.setting_config_service_value);
        mGrayValue = (TextView) findView(R.id.setting_config_gray_value);
        mCustomValue = (TextView) findView(R.id.setting_config_custom_value);
    }

    @Override
    public void initData() {
        showValues();
    }

    private void showValues() {
        // When a key holds nothing, the labels show RELEASE, GRAY_NORMAL and an empty text.
        mServiceValue.setText(SharePreUtil.getString(activity(), ILHttpConstants.SP_KEY_SERVICE_CONFIG, ILHttpConstants.RELEASE));
        mGrayValue.setText(SharePreUtil.getString(activity(), ILHttpConstants.SP_KEY_SERVICE_GRAY_CONFIG, ILHttpConstants.GRAY_NORMAL));
        mCustomValue.setText(SharePreUtil.getString(activity(), IMIHomeSDK.SP_KEY_CUSTOM_SERVICE, ""));
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.setting_config_service).setOnClickListener(this);
        findView(R.id.setting_config_gray).setOnClickListener(this);
        findView(R.id.setting_config_custom).setOnClickListener(this);
        findView(R.id.setting_config_ping).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.setting_config_service) {
            chooseService();
        } else if (id == R.id.setting_config_gray) {
            chooseGray();
        } else if (id == R.id.setting_config_custom) {
            chooseCustomService();
        } else if (id == R.id.setting_config_ping) {
            PingActivity.start(activity());
        }
    }

    private void chooseService() {
        // Seeded with the stored environment, or RELEASE when none is stored, the same default
        // that showValues uses.
        ServiceSelectDialog dialog = new ServiceSelectDialog(activity(),
                SharePreUtil.getString(activity(), ILHttpConstants.SP_KEY_SERVICE_CONFIG, ILHttpConstants.RELEASE));
        dialog.setOnClickListener(new ServiceSelectDialog.OnClickListener() {
            @Override
            public void confirm(String service) {
                // Stored before showValues runs, so the label reads the new value; cancel leaves
                // both untouched.
                SharePreUtil.putString(activity(), ILHttpConstants.SP_KEY_SERVICE_CONFIG, service);
                showValues();
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }

    private void chooseGray() {
        // Same flow as chooseService, for the gray level, defaulting to GRAY_NORMAL.
        ServiceGraySelectDialog dialog = new ServiceGraySelectDialog(activity(),
                SharePreUtil.getString(activity(), ILHttpConstants.SP_KEY_SERVICE_GRAY_CONFIG, ILHttpConstants.GRAY_NORMAL));
        dialog.setOnClickListener(new ServiceGraySelectDialog.OnClickListener() {
            @Override
            public void confirm(String service) {
                SharePreUtil.putString(activity(), ILHttpConstants.SP_KEY_SERVICE_GRAY_CONFIG, service);
                showValues();
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }

    /** The servers added before, kept under IMIHomeSDK.SP_KEY_CUSTOM_CACHE_SERVICE as a JSON array. */
    private List<String> cachedServices() {
        String cache = SharePreUtil.getString(activity(), IMIHomeSDK.SP_KEY_CUSTOM_CACHE_SERVICE, "");
        // An empty or absent preference skips parsing; an empty list comes back instead of null,
        // so callers can iterate and add without a check.
        List<String> list = TextUtils.isEmpty(cache) ? null : JSON.parseArray(cache, String.class);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The dialog's rows: first the "add" action, then the server of the current region (the
     * default), then the servers added before.
     */
    private void chooseCustomService() {
        List<String> services = new ArrayList<>();
        services.add(getString(R.string.setting_config_add_service));
        services.add(ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex().getImiServer().getReleaseUrl());
        // A cached server equal to an entry already listed is skipped, so no row repeats. Example:
        // a cache of ["a", release URL] gives [add label, release URL, "a"].
        for (String service : cachedServices()) {
            if (!services.contains(service)) {
                services.add(service);
            }
        }
        CustomServiceDialog dialog = new CustomServiceDialog(activity(), services);
        dialog.setOnClickListener(new CustomServiceDialog.OnClickListener() {
            @Override
            public void confirm(String service) {
                // The chosen string is stored as the custom server; unlike an added server, it
                // does not touch the cache list.
                SharePreUtil.putString(activity(), IMIHomeSDK.SP_KEY_CUSTOM_SERVICE, service);
                showValues();
            }

            @Override
            public void cancel() {

            }

            @Override
            public void addService() {
                // Opens the text dialog; a new entry reaches this list only when showAddService
                // reopens chooseCustomService.
                showAddService();
            }
        });
        dialog.show();
    }

    private void showAddService() {
        // The dialog's only view, read when OK is pressed.
        final EditText input = new EditText(activity());
        input.setHint(R.string.setting_config_add_service_hint);
        new AlertDialog.Builder(activity())
                .setTitle(R.string.setting_config_add_service)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> {
                    // Spaces around the address are dropped; a blank entry returns without storing
                    // anything or reopening the list.
                    String service = input.getText().toString().trim();
                    if (TextUtils.isEmpty(service)) {
                        return;
                    }
                    List<String> cached = cachedServices();
                    // Only a new address rewrites the cache, serialising the whole list back to
                    // JSON.
                    if (!cached.contains(service)) {
                        cached.add(service);
                        SharePreUtil.putString(activity(), IMIHomeSDK.SP_KEY_CUSTOM_CACHE_SERVICE, JSON.toJSONString(cached));
                    }
                    // Reopens the list, rebuilt from storage, so the new entry shows; an address
                    // already cached just reopens the list unchanged.
                    chooseCustomService();
                })
                .show();
    }
}
