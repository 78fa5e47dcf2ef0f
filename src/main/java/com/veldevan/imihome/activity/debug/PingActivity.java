/*
 * Screen that runs a network diagnosis and shows each step's progress. initView binds the result
 * header and, for each step type, a row root, icon and text into three maps. initData parses
 * DIAGNOSTIC_INDEX into a DiagnosticInfo and, only when a login component with a person is
 * present, starts a NetDiagnosticService with this activity as listener. The service reports each
 * step through onSetUpStates, which latches mIsFail and updates the matching row on the main
 * thread. It reports run start and end through OnNetStates, which shows the spinner, the error
 * result or the success result; onDestroy stops and drops the service.
 */
package com.veldevan.imihome.activity.debug;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.diagnostic.bean.DiagnosticInfo;
import com.veldevan.diagnostic.ping.NetDiagnosticListener;
import com.veldevan.diagnostic.ping.NetDiagnosticService;
import com.veldevan.imihome.R;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Todo 进行网络的监测 当前Activity为测试用页面 不具有实际功能 用于查问题
 *
 */
@Deprecated
public class PingActivity extends BaseImiActivity implements View.OnClickListener, NetDiagnosticListener {


	private View mCheckFinishTipsRoot;
	private Button mBtnCheckOk;
	private ImageView mIvCheckStatus;
	private TextView mCheckNet;
	private TextView mStateText;

	/**
	 * Filled only in initFindViewById and keyed by SET_NETWORK, SET_DNS and SET_PING;
	 * onSetUpStates reads all three maps with the reported type, so only these three keys have
	 * entries.
	 */
	private final Map<SetUpType, ImageView> mLoadingIcons = new HashMap<>();
	private final Map<SetUpType, TextView> mLoadingTexts = new HashMap<>();
	private final Map<SetUpType, View> mLoadingSetupRoot = new HashMap<>();

	private NetDiagnosticService mNetDiagnosticService;
	private DiagnosticInfo mDiagnosticInfo;
	/**
	 * Set to true by onSetUpStates on any FAIL step and read by OnNetStates to choose the finish
	 * screen; nothing in this class sets it back to false, so one failed step makes the run end as
	 * failed.
	 */
	private boolean mIsFail;
	/**
	 * Path passed to ToolFile.getOriginalFundData in initData; the returned text is parsed as JSON
	 * into a DiagnosticInfo.
	 */
	public static final String DIAGNOSTIC_INDEX = "diagnostic/info.json";

	private void initListener() {
		findView(R.id.title_bar_return).setOnClickListener(this);
	}

	private void checkFail() {
		checkFinish(R.drawable.imi_app_bind_error, R.string.imi_diagnostic_error_finish_tips);
	}

	private void checkStart() {
		// Posted to the UI thread because OnNetStates can arrive off it; it hides the finish block
		// left from an earlier result and starts the status icon spinning again.
		runOnUiThread(() -> {
			mCheckFinishTipsRoot.setVisibility(View.GONE);
			mCheckNet.setText(R.string.imi_diagnostic_tips);
			mStateText.setText("");
			mIvCheckStatus.setImageResource(R.drawable.ellipse_progress);
			startLoadRotateAnimation(mIvCheckStatus);
		});
	}

	/**
	 * 界面Binder
	 */
	private void initFindViewById() {
		mCheckFinishTipsRoot = findView(R.id.ping_finish_tips_root);
		mBtnCheckOk = findView(R.id.ping_check_ok);
		mIvCheckStatus = findView(R.id.ping_check_status);
		mCheckNet = findView(R.id.ping_check_net);
		mStateText = findView(R.id.ping_state_text);
		mLoadingSetupRoot.put(SetUpType.SET_NETWORK, findView(R.id.ping_network_root));
		mLoadingIcons.put(SetUpType.SET_NETWORK, findView(R.id.ping_network_icon));
		mLoadingTexts.put(SetUpType.SET_NETWORK, findView(R.id.ping_network_text));
		mLoadingSetupRoot.put(SetUpType.SET_DNS, findView(R.id.ping_dns_root));
		mLoadingIcons.put(SetUpType.SET_DNS, findView(R.id.ping_dns_icon));
		mLoadingTexts.put(SetUpType.SET_DNS, findView(R.id.ping_dns_text));
		mLoadingSetupRoot.put(SetUpType.SET_PING, findView(R.id.ping_server_root));
		mLoadingIcons.put(SetUpType.SET_PING, findView(R.id.ping_server_icon));
		mLoadingTexts.put(SetUpType.SET_PING, findView(R.id.ping_server_text));
		// The OK button in the finish block closes the screen, and onDestroy then cancels the
		// diagnosis.
		mBtnCheckOk.setOnClickListener(v -> finish());
	}

	private void checkSuccess() {
		checkFinish(R.drawable.finish_icon_blue, R.string.ping_state_normal);
	}

	/** The end of a run (OnNetStates comes from the diagnosis' worker thread): result icon and text, and the OK button. */
	private void checkFinish(int icon, int state) {
		runOnUiThread(() -> {
			stopLoadRotateAnimation(mIvCheckStatus);
			mIvCheckStatus.setImageResource(icon);
			mCheckNet.setText(R.string.ping_check_finished);
			mStateText.setText(state);
			mCheckFinishTipsRoot.setVisibility(View.VISIBLE);
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_ping;
	}


	public static void start(Context context) {
		Intent starter = new Intent(context, PingActivity.class);
		context.startActivity(starter);
	}


	private void startLoadRotateAnimation(View view) {
		// The animation is loaded on each call, so every call starts a fresh rotation on the given
		// view.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
		//添加旋转动画，匀速旋转
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		view.startAnimation(animation);
	}

	private void stopLoadRotateAnimation(View view) {
		view.clearAnimation();
	}

	@Override
	public void OnNetDiagnosticFinished(String log) {
		Log.d(TAG, "OnNetDiagnosticFinished: " + log);
	}

	@Override
	public void OnNetDiagnosticUpdated(String content) {
		Log.d(TAG, "OnNetDiagnosticUpdated: " + content);
	}

	/**
	 * 总得回调
	 * @param states 当前状态
	 */
	@Override
	public void OnNetStates(States states) {
		Log.d(TAG, "OnNetStates: " + states);
		// CHECK_START shows the spinner; every other state counts as the end of the run, and the
		// result then depends only on whether any step reported FAIL.
		if (states == States.CHECK_START) {
			checkStart();
		} else {
			if (mIsFail) {
				checkFail();
			} else {
				checkSuccess();
			}
		}
	}

	/**
	 * 用于进行Ping的取消操作
	 */
	public void cancelPing() {
		if (mNetDiagnosticService != null) {
			// Stops the diagnosis, then cancels the service with cancel(true); setting the field
			// to null makes any later call do nothing.
			mNetDiagnosticService.stopNetDiagnostic();
			mNetDiagnosticService.cancel(true);
			mNetDiagnosticService = null;
		}
	}

	/**
	 * @param icon         展示Icon的Image
	 * @param setUpValue type
	 */
	public void changeLoadingIcon(
			final ImageView icon, final SetUpValue setUpValue) {
		int iconStatus;
		// CHECKING gives the spinner drawable, FAIL the error drawable, and any other value,
		// SUCCESS included, the blue finish icon.
		switch (setUpValue) {
		case CHECKING:
			iconStatus = R.drawable.ellipse_progress;
			break;
		case FAIL:
			iconStatus = R.drawable.imi_app_bind_error;
			// A failed step switches the header to the failure result at once, before OnNetStates
			// reports the end of the run.
			checkFail();
			break;
		default:
			iconStatus = R.drawable.finish_icon_blue;
			break;
		}
		icon.setImageResource(iconStatus);
		// Only a CHECKING row keeps spinning; any other value clears the animation so the final
		// icon stays still.
		if (setUpValue == SetUpValue.CHECKING) {
			startLoadRotateAnimation(icon);
		} else {
			stopLoadRotateAnimation(icon);
		}
	}


	/**
	 * 修改当前组件所处状态
	 * @param view         当组件展示的TextView
	 * @param setUpType     type
	 */
	public void changeTextSuccess(final TextView view, final SetUpType setUpType) {
		// Any type other than SET_NETWORK or SET_DNS falls through to the server text; for
		// example, SET_PING gives ping_server_success.
		view.setText(setUpType == SetUpType.SET_NETWORK ? R.string.ping_network_success
				: setUpType == SetUpType.SET_DNS ? R.string.ping_dns_success : R.string.ping_server_success);
	}

	/**
	 * 失败的title设定
	 * @param view 当组件展示的TextView
	 * @param setUpType setUpType
	 */
	public void changeTextFail(final TextView view, SetUpType setUpType) {
		view.setText(setUpType == SetUpType.SET_NETWORK ? R.string.ping_network_fail
				: setUpType == SetUpType.SET_DNS ? R.string.ping_dns_fail : R.string.ping_server_fail);
	}

	@Override
	public void initData() {
		// The DiagnosticInfo is parsed before the login check, so it is loaded even when no
		// service is started.
		mDiagnosticInfo = JSON.parseObject(ToolFile.getOriginalFundData(activity(), DIAGNOSTIC_INDEX), DiagnosticInfo.class);
		LoginComponent component = LoginPlatform.getInstance().getLoginComponent();
		// Without a login component and person, no service is created; no callbacks arrive, the
		// screen keeps its initial layout, and cancelPing has nothing to stop.
		if (component != null && component.getIMIPeople() != null) {
			String uuid = component.getIMIPeople().getImiAccount().getUserID();
			String versionName = ApkUtil.getVersionName(activity());
			mNetDiagnosticService = new NetDiagnosticService(activity(), getPackageName(), versionName, uuid, mDiagnosticInfo, this);
			mNetDiagnosticService.execute();
		}
	}

	@Override
	protected void initActivityNeed() {

	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void initView() {
		initFindViewById();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.title_bar_return == id) {
			finish();
		}
	}

	@Override
	protected void handleIntent(Intent intent) {

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs first; then the running diagnosis is stopped and its reference
		// released.
		cancelPing();
	}

	@Override
	public void setListener() {
		initListener();
	}

	@Override
	public void onSetUpStates(final SetUpType setUpType, final SetUpValue setUpValue) {
		Log.d(TAG, "onSetUpStates: " + setUpValue + " setUpType " + setUpType);
		// Latched on the caller's thread rather than inside the posted runnable, so the flag is
		// set as soon as the step is reported.
		if (setUpValue == SetUpValue.FAIL) {
			mIsFail = true;
		}
		// Row views are changed only on the main thread, through the shared main-thread handler.
		ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				View view = mLoadingSetupRoot.get(setUpType);
				// A row becomes visible the first time any state for its step arrives.
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
				ImageView icon = mLoadingIcons.get(setUpType);
				TextView text = mLoadingTexts.get(setUpType);
				// CHECKING leaves the row text unchanged; only the icon is switched to the
				// spinner.
				if (setUpValue == SetUpValue.SUCCESS) {
					changeTextSuccess(text, setUpType);
				} else if (setUpValue == SetUpValue.FAIL) {
					changeTextFail(text, setUpType);
				}
				changeLoadingIcon(icon, setUpValue);
			}
		});
	}
}
