/*
 * A headless fragment that runs one runtime-permission round for a map of permission names to a
 * "required" flag, then reports to an optional listener and removes itself. newInstance stores the
 * map and config as arguments. start(activity) records the activity and adds the fragment, and
 * only does so on the main thread. onActivityCreated reads the arguments, builds the default
 * dialog, and then either succeeds at once below API 23 or calls requestPermission. The system
 * answer arrives in onRequestPermissionsResult, which sorts keys into accepted, denied and
 * force-denied, then shows a follow-up dialog or reports the result.
 */
package com.veldevan.independent.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FanPermissionFragment extends Fragment {
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult; results carrying any
     * other code are ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Used to launch the app settings page; onActivityResult only forwards to super, so nothing is
     * reported when the user returns from settings.
     */
    public static final int REQUEST_PERMISSION_SETTING = 1002;

    /**
     * Assigned unconditionally in onActivityCreated, so a dialog set through
     * setPermissionDefaultDialog before the fragment is attached gets replaced.
     */
    private IPermissionDialog mPermissionDefaultDialog;// 默认弹窗
    private FanPermissionConfig checkConfig;// 权限检测配置
    private Activity mContext;
    /**
     * Keys are Android permission names. A true value marks the key as required: when all
     * permissions are not forced, denying a required key leads to a dialog instead of a failure
     * callback.
     */
    private HashMap<String, Boolean> permissions = null; // 要请求的权限
    private FanPermissionListener permissionCheckListener;
    private String forceDeniedPermissionTips = "";  // 禁止访问权限后的提示

    /**
     * 创建一个新的实例
     * @param permissions 要请求的权限
     * @param config 权限配置
     * @return FanPermissionFragment
     */
    public static FanPermissionFragment newInstance(HashMap<String, Boolean> permissions,
                                                    FanPermissionConfig config) {
        // Fragment arguments survive activity recreation, so the map and config are restored even
        // when start() was never called on the new instance.
        Bundle bundle = new Bundle();
        bundle.putSerializable("permissions", permissions);
        bundle.putParcelable("config", config);
        FanPermissionFragment fragment = new FanPermissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because mContext is set by start(), which runs before the fragment is
        // attached, or taken from the activity after recreation.
        if (mContext == null) mContext = getActivity();
        // Must run after mContext is set, because the app name is read through it.
        forceDeniedPermissionTips = "请前往设置->应用->【" + FanPermissionUtils.getAppName(mContext) + "】->权限中打开相关权限，否则功能无法正常运行！";
        permissions = (HashMap<String, Boolean>) getArguments().getSerializable("permissions");
        checkConfig = getArguments().getParcelable("config");
        // The config must not be null, because buildConfig is called on it below without a check.
        // The tip is filled in only when the config does not already carry one.
        if (checkConfig != null && TextUtils.isEmpty(checkConfig.getForceDeniedPermissionTips())) {
            checkConfig.setForceDeniedPermissionTips(forceDeniedPermissionTips);
        }
        mPermissionDefaultDialog = new PermissionDefaultDialog(checkConfig.buildConfig());
        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            requestPermissionsSuccess();
        } else {
            requestPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> forceDeniedPermissions = new ArrayList<>();  // 禁止后不在询问框
            List<String> deniedPermissions = new ArrayList<>();  // 禁止弹框
            List<String> acceptPermissions = new ArrayList<>();// 允许权限
            // grantResults and permissions are parallel arrays. They hold only the keys actually
            // requested, because requestPermission left out keys that were already granted.
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    acceptPermissions.add(permission);
                } else{//权限拒绝
                    // A denial where no rationale should be shown is treated as "don't ask again";
                    // any other denial can be asked again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, permission)) {//禁止询问
                        forceDeniedPermissions.add(permission);
                    } else {//禁止弹框提醒
                        deniedPermissions.add(permission);
                    }
                }
            }

            // Success means nothing in this round was denied. Keys granted earlier are not in
            // these arrays but already count as granted.
            if (forceDeniedPermissions.size() == 0 && deniedPermissions.size() == 0) {
                requestPermissionsSuccess();
            } else {
                // 要求所有权限都被允许时，继续弹窗引导用户
                if (checkConfig != null && checkConfig.isForceAllPermissionsGranted()) {
                    if (deniedPermissions.size() != 0) {
                        showDeniedDialog();
                    } else {
                        showForceDeniedDialog();
                    }
                } else {
                    // Example: map {CAMERA=true, RECORD_AUDIO=false}, CAMERA already granted,
                    // RECORD_AUDIO denied with rationale. Both flags stay false, CAMERA is added
                    // to the accepted list by the loop, and failure is reported as
                    // accept=[CAMERA], denied=[RECORD_AUDIO], forceDenied=[].
                    boolean hasDenied = false;// 禁止弹框
                    boolean hasForceDenied = false;// 禁止后不在询问框
                    for (Map.Entry<String, Boolean> itemPermission : this.permissions.entrySet()) {
                        String key = itemPermission.getKey();
                        if (deniedPermissions.contains(key) && itemPermission.getValue()) {
                            hasDenied = true;
                        }
                        if (forceDeniedPermissions.contains(key) && itemPermission.getValue()) {
                            hasForceDenied = true;
                        }
                        // Keys missing from all three lists were granted before the request, so
                        // they are added to the accepted list.
                        if (!acceptPermissions.contains(key) && !deniedPermissions.contains(key)&& !forceDeniedPermissions.contains(key)) {
                            acceptPermissions.add(key);
                        }
                    }

                    // A required force-denied key wins over a required denied one, so the settings
                    // dialog is shown instead of the re-ask dialog.
                    if (hasForceDenied) // 权限被彻底禁止，展示拒绝弹框
                        showForceDeniedDialog();
                    else if (hasDenied) // 所需权限被拒绝，展示说明弹框
                        showDeniedDialog();
                    else// 其他权限被拒绝
                        requestPermissionsFail(acceptPermissions.toArray(new String[0]), deniedPermissions.toArray(new String[0]), forceDeniedPermissions.toArray(new String[0]));
                }
            }
        }
    }

    /**
     *  Init module
     *  初始化
     */
    public void start(Activity activity) {
        // A null activity is ignored silently, and the listener is never called.
        if (activity == null) {
            return;
        }
        this.mContext = activity;
        // Off the main thread, mContext is stored but the fragment is not added, so no request
        // runs and no callback fires.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        // The fragment is tagged with the activity's class name. Commit is asynchronous, and
        // onActivityCreated runs once the fragment is attached.
        activity.getFragmentManager().beginTransaction().add(this, activity.getClass().getName()).commit();
    }

    /**
     * Set Permission Check result callback
     * 设置权限检测结果回调
     *
     * @param permissionCheckListener 权限检测结果回调
     */
    public FanPermissionFragment setPermissionCheckListener(FanPermissionListener permissionCheckListener) {
        // Returns this for chaining. The field is read only when a result is reported, so it must
        // be set before then.
        this.permissionCheckListener = permissionCheckListener;
        return this;
    }

    /**
     * Default Dialog implement
     * 替换默认弹窗，默认弹窗使用 ImiDialog 实现
     *
     * @param defaultDialog 自定义弹窗，为 null 时不替换
     */
    public FanPermissionFragment setPermissionDefaultDialog(IPermissionDialog defaultDialog) {
        // A null argument keeps the current dialog.
        if (defaultDialog == null)
            return this;
        this.mPermissionDefaultDialog = defaultDialog;
        return this;
    }

    /**
     * Check if the permissions are granted
     * 检测权限是否允许，并请求未允许的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission() {
        // Collects only the keys not yet granted; when none remain, success is reported without
        // any prompt.
        final List<String> permissionList = new ArrayList<>();
        for (String key : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(getActivity(), key) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            permissionList.add(key);
        }

        if (permissionList.size() == 0) {
            requestPermissionsSuccess();
        } else {
            // An empty ask tip sends the system request straight away; otherwise the ask dialog
            // comes first.
            if (TextUtils.isEmpty(checkConfig.getAskDialogTips())) {
                requestPermissions(permissionList.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            } else {
                mPermissionDefaultDialog.showAskDialog(new IPermissionDialog.IPermissionDialogCallback() {
                    @Override
                    public void onCancel(View view) {
                        // Cancelling the ask dialog reports the keys that were not yet granted as
                        // denied.
                        List<String> acceptList = new ArrayList<>(permissions.keySet());
                        // Example: keys {CAMERA, RECORD_AUDIO} with only RECORD_AUDIO missing
                        // gives accept=[CAMERA], denied=[RECORD_AUDIO], and an empty force-denied
                        // list.
                        acceptList.removeAll(permissionList);
                        requestPermissionsFail(acceptList.toArray(new String[0]), permissionList.toArray(new String[0]), new String[0]);
                    }

                    @Override
                    public void onClickOk(View view) {
                        // The system's answer comes back through onRequestPermissionsResult with
                        // PERMISSION_REQUEST_CODE.
                        requestPermissions(permissionList.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                    }
                });
            }
        }
    }

    /**
     * Permission request result callback
     * 权限请求失败回调
     *
     * @param acceptPermission 允许权限
     * @param denyPermission 拒绝权限 你可以再次申请这些权限
     * @param forceDeniedPermission 拒绝且不再询问的权限
     */
    private void requestPermissionsFail(String[] acceptPermission, String[] denyPermission, String[] forceDeniedPermission) {
        if (this.permissionCheckListener != null)
            this.permissionCheckListener.permissionRequestFail(acceptPermission, denyPermission, forceDeniedPermission);
        // The fragment is removed through mContext even when no listener is set, which ends this
        // permission round.
        mContext.getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Permission request result callback
     * 权限请求成功，所有权限被允许，可以直接做实际操作了
     */
    private void requestPermissionsSuccess() {
        if (this.permissionCheckListener != null)
            this.permissionCheckListener.permissionRequestSuccess();
        // Same removal as the failure path, after the success callback.
        mContext.getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Permission request dialog display
     * 拒绝弹框显示，确定后重新请求权限
     */
    private void showDeniedDialog() {
        // 已经拒绝权限了，友情提醒一下用户
        mPermissionDefaultDialog.showDeniedDialog(new IPermissionDialog.IPermissionDialogCallback() {
            @Override
            public void onCancel(View dialogInterface) {
                // The config's UI listener runs first; then the failure callback is built from the
                // live permission state.
                doUiActionCancel(dialogInterface);
                reportCurrentState();
            }

            @Override
            public void onClickOk(View dialogInterface) {
                // requestPermission checks again which keys are still missing and asks only for
                // those; the UI goto listener runs afterwards.
                requestPermission();
                doUiActionGoto(dialogInterface);
            }
        });
    }

    /**
     * Permission request dialog display
     * 禁止后不再询问弹框显示
     */
    private void showForceDeniedDialog() {
        mPermissionDefaultDialog.showForceDeniedDialog(new IPermissionDialog.IPermissionDialogCallback() {
            @Override
            public void onCancel(View dialogInterface) {
                doUiActionCancel(dialogInterface);
                reportCurrentState();
            }

            @Override
            public void onClickOk(View dialogInterface) {
                // The fragment stays attached while the settings page is open, and nothing is
                // reported on return.
                openSettingPage();
                doUiActionGoto(dialogInterface);
            }
        });
    }

    /**
     * 按当前权限状态回调失败结果
     */
    private void reportCurrentState() {
        // State is read again from the system instead of reusing the last result lists: granted
        // keys are accepted, keys with a rationale are denied, and all others are force-denied.
        // This always ends in the failure callback, even if every key is granted by now.
        List<String> accept = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> forceDenied = new ArrayList<>();
        for (String key : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(mContext, key) == PackageManager.PERMISSION_GRANTED) {
                accept.add(key);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, key)) {
                denied.add(key);
            } else {
                forceDenied.add(key);
            }
        }
        requestPermissionsFail(accept.toArray(new String[0]), denied.toArray(new String[0]), forceDenied.toArray(new String[0]));
    }

    /**
     * Open App Details Setting
     * 打开应用详情设置页面
     */
    public void openSettingPage() {
        // mContext is null only when start() was not called and onActivityCreated has not yet run.
        if (mContext == null) {
            throw new IllegalArgumentException("mContext is null.");
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name opens this app's own details page.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    /**
     * 用户自定义操作
     */
    private void doUiActionGoto(View dialogInterface) {
        // checkConfig must be non-null here, while the UI action listener is optional.
        FanPermissionConfig.OnForceUIActionListener onUIActionListener = checkConfig.getOnUIActionListener();
        if (onUIActionListener != null) {
            onUIActionListener.onGoto(dialogInterface);
        }
    }

    private void doUiActionCancel(View dialogInterface) {
        FanPermissionConfig.OnForceUIActionListener onUIActionListener = checkConfig.getOnUIActionListener();
        if (onUIActionListener != null) {
            onUIActionListener.onCancel(dialogInterface);
        }
    }
}
