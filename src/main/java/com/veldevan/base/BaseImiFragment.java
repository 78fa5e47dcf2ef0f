/*
 * Gives fragments a fixed set-up order tied to the fragment life cycle, tracks orientation, owns a
 * reusable wait dialog and forwards main-thread messages. onAttach stores the host and the
 * orientation, onCreate reads the arguments before initFragmentNeed, and the view hooks run only
 * once the inflated view exists, so they can find views through findView. On destroy, pending
 * messages are dropped and the dialog cancelled.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Base of the app's fragments. onCreate hands the arguments to handleBundle and runs
 * initFragmentNeed; the view is inflated from getLayoutId, then initView, initData and
 * setListener run. Messages sent through mHandler come back to handleMessage on the main thread.
 */
public abstract class BaseImiFragment extends Fragment {

    protected Handler mHandler = new FragmentHandler(this);
    protected View mRootView;
    /** The activity this fragment is attached to. */
    protected Context hostActivity;
    /** Whether the screen is in portrait; kept up to date on each configuration change. */
    protected boolean isPort = true;
    private XQProgressDialog mProgressDialog;

    protected abstract void handleBundle(Bundle bundle);

    protected abstract void initFragmentNeed();

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Gives subclasses a Context from attach onwards; it is not cleared on detach.
        hostActivity = context;
        isPort = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // handleBundle is skipped when the fragment was made without arguments, so subclasses must
        // give their fields defaults for that case.
        if (arguments != null) {
            handleBundle(arguments);
        }
        initFragmentNeed();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        setListener();
    }

    public Activity activity() {
        return getActivity();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // Returns null before onCreateView has run; after that the lookup is limited to this
        // fragment's own view tree, not the whole activity.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    /** True when the fragment is not added to its activity or has been detached from it. */
    public boolean unAddedOrDetached() {
        // isAdded is false before attach and after removal, and isDetached covers a fragment
        // detached but still managed; in both cases views and the activity should not be used.
        return !isAdded() || isDetached();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isPort = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Runs the action on the main thread of the host activity (nothing once detached). */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        // getActivity is null once detached, and the action is then dropped without running.
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * The host hands the back key to its fragment first; true means the fragment has used it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Shows the fragment's wait dialog with the message (or none), which the user cannot cancel. */
    public void showXQProgressDialog(String message) {
        Activity activity = getActivity();
        // No host, or a finishing one, leaves no window to show a dialog on, so the call does
        // nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new XQProgressDialog(activity);
            mProgressDialog.setCancelable(false);
        }
        // A null message keeps whatever message the dialog already shows.
        if (message != null) {
            mProgressDialog.setMessage(message);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // cancel, unlike dismiss, also runs any cancel listener the dialog has.
            mProgressDialog.cancel();
        }
    }

    /** Messages sent through mHandler arrive here on the main thread. */
    public void handleMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so none reaches handleMessage after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        cancelProgressDialog();
    }

    /** Hands messages to the fragment while it is still referenced. */
    private static class FragmentHandler extends Handler {
        private final WeakReference<BaseImiFragment> mFragment;

        FragmentHandler(BaseImiFragment fragment) {
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly, so a queued message does not keep it in memory; once it
            // is collected, the message is dropped.
            BaseImiFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }
}
