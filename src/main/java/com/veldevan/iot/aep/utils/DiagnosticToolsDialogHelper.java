/*
 * Runs a network diagnostic inside a modal dialog and shows its progress. showDialog resets state,
 * parses the task list from the DIAGNOSTIC_INDEX file and wires the buttons; OK calls startCheck,
 * which starts a NetDiagnosticService with this object as its listener. Service callbacks post
 * their UI work to the main thread: onSetUpStates raises mProgress for each successful step,
 * OnNetStates starts a one-second tick on myHandler that moves the shown mMockProgress toward
 * mProgress, and CHECK_END swaps in the finish text and calls onNetCheckFinish with the collected
 * log. cancelPing stops the service and drops pending ticks.
 */
package com.veldevan.iot.aep.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.diagnostic.bean.DiagnosticInfo;
import com.veldevan.diagnostic.ping.NetDiagnosticListener;
import com.veldevan.diagnostic.ping.NetDiagnosticService;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

import java.text.MessageFormat;

public class DiagnosticToolsDialogHelper implements NetDiagnosticListener {
    /**
     * Replaced on each showDialog call; startCheck and the callbacks all use the current one.
     */
    private ImiDialog mImiDialog;
    private DiagnosticInfo mDiagnosticInfo;
    private NetDiagnosticService mNetDiagnosticService;
    private NetDiagnosticListener.States mStates;
    private NetDiagnosticListener.SetUpValue mSetUpValue;
    public final static String TAG = "Diagnostic";
    public static final String DIAGNOSTIC_INDEX = "diagnostic/info.json";

    private String mAllLog;
    private ProgressBar mProgressBar;
    private View progressRoot;

    // Advances the displayed progress step by step until it reaches the real progress
    private final android.os.Handler myHandler = new android.os.Handler(Looper.getMainLooper()) {
        // Once mStates is CHECK_END the tick returns without rescheduling; otherwise each tick
        // sends the next one a second later, so one message keeps the chain going.
        public void handleMessage(Message msg) {
            if (mStates == NetDiagnosticListener.States.CHECK_END) {
                return;
            }
            // E.g. mProgress 55 and mMockProgress 48: this tick shows 54, the next is clamped to
            // 55 and holds there until mProgress grows.
            mMockProgress += 6;
            if (mMockProgress > mProgress) {
                mMockProgress = mProgress;
            }
            // Reads mImiDialog on every tick. The tick chain is ended by CHECK_END or by
            // cancelPing.
            mImiDialog.getTitleRight().setText(MessageFormat.format("{0}%", mMockProgress));
            mProgressBar.setProgress(mMockProgress);
            myHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Real progress from onSetUpStates, capped at 100; mMockProgress is the shown value and never
     * passes it.
     */
    private int mProgress = 0;
    private int mMockProgress = 0;

    /**
     * Needs showDialog first, since it uses mImiDialog and the parsed mDiagnosticInfo. Hiding the
     * OK button here keeps it from being pressed again while the check runs.
     */
    private void startCheck(final Context context,String ymlResource) {
        mImiDialog.getPositiveButton().setVisibility(View.GONE);
        String version = ApkUtil.getVersionName(context);
        progressRoot = LayoutInflater.from(context).inflate(R.layout.imi_item_diagnostic_progress, null);
        mProgressBar = progressRoot.findViewById(R.id.progress_diagnostic);
        mProgressBar.setMax(100);
        LinearInterpolator lin = new LinearInterpolator();
        mProgressBar.setInterpolator(lin);
        mImiDialog.addIconView2(progressRoot);
        mImiDialog.getSubTitle().setVisibility(View.GONE);

        mImiDialog.setTitleGravity(Gravity.START);
        mImiDialog.getSubTitle().setGravity(Gravity.START);

        mNetDiagnosticService = new NetDiagnosticService(context,
                context.getPackageName(), version, ymlResource, mDiagnosticInfo, this);
        mNetDiagnosticService.execute();
    }

    @Override
    public void OnNetDiagnosticFinished(String allLog) {
        // Read by the CHECK_END branch of OnNetStates, so onNetCheckFinish gets this log only if
        // this callback ran before that posted runnable.
        mAllLog = allLog;
    }

    @Override
    public void OnNetDiagnosticUpdated(String log) {
        Ilog.i(TAG, " OnNetDiagnosticUpdated  " + log);
    }

    @Override
    public void OnNetStates(final NetDiagnosticListener.States states) {
        // Stored at once on the calling thread, so the next handler tick sees CHECK_END even
        // before the posted UI work runs.
        mStates = states;
        Ilog.i(TAG, " OnNetStates  " + states);
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (states == NetDiagnosticListener.States.CHECK_END) {
                    mImiDialog.removeIconView(progressRoot);
                    mImiDialog.setTitleText(R.string.setting_upload_log_success);
                    mImiDialog.setPositiveButton(R.string.know_button);
                    mImiDialog.setCancelButtonShow(false);
                    mImiDialog.getPositiveButton().setVisibility(View.VISIBLE);
                    String tips = ContextProvider.getContext().getString(R.string.imi_diagnostic_error_finish_tips);
                    tips += "\n\n";
                    tips += ContextProvider.getContext().getString(R.string.imi_diagnostic_error_finish_tips_email, "help@support.example");
                    mImiDialog.getSubTitle().setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
                    mImiDialog.getSubTitle().setVisibility(View.VISIBLE);
                    mImiDialog.getSubTitle().setText(tips);
                    mImiDialog.getSubTitle().setMovementMethod(LinkMovementMethod.getInstance());
                    mImiDialog.setTitleGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    // Gets the stored log and the last SetUpValue from onSetUpStates.
                    onNetCheckFinish(mAllLog, mSetUpValue);
                    mImiDialog.getTitleRight().setVisibility(View.GONE);
                } else {
                    String reportText = ContextProvider.getContext().getString(R.string.imi_diagnostic_error_report);
                    mImiDialog.setTitleGravity(Gravity.START);
                    mImiDialog.setTitleText(reportText);
                    // Each non-final state starts the tick chain after 1.5 seconds.
                    myHandler.sendEmptyMessageDelayed(0, 1500);
                    mImiDialog.getTitleRight().setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void cancelPing() {
        if (mNetDiagnosticService != null) {
            mNetDiagnosticService.stopNetDiagnostic();
            mNetDiagnosticService.cancel(true);
            mNetDiagnosticService = null;
        }
        // Drops pending ticks so the shown progress stops moving.
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSetUpStates(NetDiagnosticListener.SetUpType setUpType, final NetDiagnosticListener.SetUpValue setUpValue) {
        Ilog.i(TAG, " onSetUpStates setUpType: " + setUpType.name() + " SetUpValue: " + setUpValue);
        mSetUpValue = setUpValue;
        // Read on the callback thread before posting; the progress maths then runs on the main
        // thread, where the handler also reads mProgress.
        final int taskCount = mDiagnosticInfo.tasks.size();
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (setUpValue == NetDiagnosticListener.SetUpValue.SUCCESS) {
                    if (setUpType == NetDiagnosticListener.SetUpType.SET_PING) {
                        // Integer division: with 4 tasks each successful ping adds 30 / 4 = 7, so
                        // four pings give 28, not 30.
                        mProgress += 30 / taskCount;
                    } else {
                        // Every other successful step adds 25; a failed step adds nothing.
                        mProgress += 25;
                    }
                    if (mProgress > 100) {
                        mProgress = 100;
                    }
                }
            }
        });
    }


    public void showDialog(Context context,String yamlResource) {
        // Any previous dialog is dismissed first so only one is shown. mStates and the progress
        // counters are reset here.
        if (mImiDialog != null) {
            mImiDialog.dismiss();
            mImiDialog = null;
        }
        mStates = null;
        mProgress = 0;
        mMockProgress = 0;
        mImiDialog = ImiDialog.show(context);
        mImiDialog.setCancelButtonShow(true);
        // With back, outside touch and auto-dismiss all off, the dialog closes only through the
        // button handlers below.
        mImiDialog.setCancelable(false);
        mImiDialog.setCanceledOnTouchOutside(false);
        mImiDialog.setAutoDismiss(false);
        mImiDialog.setTitleText(R.string.imi_diagnostic_title);
        mImiDialog.setSubTitleText(R.string.imi_diagnostic_tips);
        mImiDialog.getSubTitle().setGravity(Gravity.START);
        mImiDialog.setCancelButtonColor(context.getResources().getColor(R.color.select_text));
        String json = ToolFile.getOriginalFundData(context, DIAGNOSTIC_INDEX);
        // The parsed task count sets how much each ping step is worth in onSetUpStates.
        mDiagnosticInfo = JSON.parseObject(json, DiagnosticInfo.class);
        mImiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                // Stops the service and the ticks before dismissing, so no callback keeps moving
                // the closed dialog.
                cancelPing();
                mImiDialog.dismiss();
            }

            @Override
            public void onClickOk(View view) {
                // OK does two jobs: before a run it starts the check, and after CHECK_END, where
                // OnNetStates shows it again, it closes the dialog.
                if (mStates == States.CHECK_END) {
                    mImiDialog.dismiss();
                } else {
                    startCheck(context,yamlResource);
                }

            }
        });
    }

    /**
     * Empty hook here, called on the main thread from the CHECK_END branch; the class is not
     * final, so a subclass can override it to use the log.
     */
    public void onNetCheckFinish(String log,NetDiagnosticListener.SetUpValue setUpValue) {

    }
}
