/*
 * Shows the camera's current motor position and, on save, returns it to the caller if it is new.
 * The page starts with the value already cached in the device properties, asks the cloud to
 * refresh AL_MOTOR_POSITION, and shows the update when it arrives. KEY_POSITIONS carries the
 * positions of the existing points, used only for the duplicate check, and KEY_SERIAL_NUM carries
 * the index used for the title.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

import java.util.ArrayList;

/**
 * Saves where the camera now points as a new collection point: the motor position is read from
 * the camera and handed back as the "pos" extra; "-1" when leaving without one. A position that
 * is already a point is refused.
 */
public class ChooseCollectionPointsActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    public static final String KEY_SERIAL_NUM = "serial_num";
    public static final String KEY_POSITIONS = "positions";

    private ArrayList<String> mPositions;
    private TextView mPositionView;

    public static Intent createIntent(Context context, int serialNum, ArrayList<String> positions) {
        Intent intent = new Intent(context, ChooseCollectionPointsActivity.class);
        intent.putExtra(KEY_SERIAL_NUM, serialNum);
        intent.putStringArrayListExtra(KEY_POSITIONS, positions);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing list becomes empty, so the duplicate check in save needs no null test.
        mPositions = intent.getStringArrayListExtra(KEY_POSITIONS);
        if (mPositions == null) {
            mPositions = new ArrayList<>();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_collection_point;
    }

    /**
     * The title shows the serial number plus one, e.g. 0 gives point 1; a missing extra also reads
     * as 0.
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(
                getString(R.string.collect_point_name, getIntent().getIntExtra(KEY_SERIAL_NUM, 0) + 1));
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        mPositionView = findViewById(R.id.collection_position);
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.collection_save).setOnClickListener(v -> save());
    }

    @Override
    public void initData() {
        BaseDeviceProperties<CameraPropertiesMethod> properties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        // A failed refresh is ignored, and the cached value stays shown.
        properties.updatePropertyCloud(new CameraPropertiesMethod[]{CameraPropertiesMethod.AL_MOTOR_POSITION}, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The callback may come off the main thread, so the view update is posted and
                // skipped once the page is gone.
                runOnUiThread(() -> {
                    if (isValid()) {
                        mPositionView.setText(currentPosition());
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        // Shows the cached value right away, before the refresh answers; it is empty when nothing
        // is cached.
        mPositionView.setText(currentPosition());
    }

    private String currentPosition() {
        // Returns "" when the property has never been read, which save treats as no position.
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getStringProperty(CameraPropertiesMethod.AL_MOTOR_POSITION, "");
    }

    private void save() {
        String position = currentPosition();
        if (TextUtils.isEmpty(position)) {
            ToastUtil.showMessage(activity(), R.string.retrieve_data_fail);
            return;
        }
        // Matching uses exact string equality with the stored positions.
        if (mPositions.contains(position)) {
            ToastUtil.showMessage(activity(), R.string.collect_point_exists);
            return;
        }
        Intent data = new Intent();
        data.putExtra("pos", position);
        setResult(Activity.RESULT_OK, data);
        // Uses finish() rather than onBackPressed, so the "-1" result set there does not replace
        // this one.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The result is set before super so it is in place when the page finishes. RESULT_OK is
        // still used, so callers must check "pos" for "-1".
        data.putExtra("pos", "-1");
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }
}
