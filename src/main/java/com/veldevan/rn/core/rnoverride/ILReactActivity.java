/*
 * Prepares a React Native plugin bundle and then shows it. onCreate reads the RNBundle from the
 * intent, shows a LoadSir loading page and calls reqRNLayoutInfo, which starts an RNUpdate and
 * writes download progress into the title. When RNUpdate reports completion, onCreateDelegate adds
 * a gesture-enabled root view and creates an ILReactActivityDelegate that starts the React app in
 * it. Once that view initializes, the loading masker and title bar fade out. Until the delegate
 * exists, lifecycle, key and back events get only the AppCompatActivity defaults; afterwards they
 * also reach the delegate.
 */
package com.veldevan.rn.core.rnoverride;

import app.rn.lib.config.LoadingCallback;
import app.rn.runtime.RnConfig;
import rn.devreload.DevReloadHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.common.utils.ILToastUtil;
import com.veldevan.link.utils.CPResourceUtil;
import com.veldevan.rn.R;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;
import com.veldevan.sdk.utils.TitleBarUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.text.MessageFormat;

public class ILReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    public final String TAG = ILReactActivity.class.getSimpleName();

    public RNGestureHandlerEnabledRootView mReactRootView;
    public ILReactActivityDelegate mDelegate;
    public ViewGroup mReactRootViewRoot;
    public TextView mTitle;
    /**
     * Current loader. Each retry releases and replaces it, and onDestroy releases it.
     */
    public RNUpdate mRNUpdate;
    /**
     * Last percent written to the title, used to throttle updates. It is reset to 0 whenever a
     * previous RNUpdate is replaced.
     */
    public int mPercent;
    public LoadService mLoadService;
    public View mLoadingRootV;

    /**
     * Read from the "key_rnbundle" extra in onCreate. Later steps assume it is non-null because
     * onCreate finishes the activity otherwise.
     */
    public RNBundle mRNBundle;

    private void onTitleBarReturnClick(View v) {
        finish();
    }

    /**
     * Bound as the LoadSir retry listener, so a retry reruns the whole load with a fresh RNUpdate.
     */
    private void onRetryClick(View view) {
        Log.d(TAG, "onReload: ");
        reqRNLayoutInfo();
    }

    /**
     * Built during field initialization, before onCreate, so register in onCreate can use it.
     * LoadingCallback is both the only callback and the one shown on register.
     */
    public final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new LoadingCallback())
            .setDefaultCallback(LoadingCallback.class)
            .build();

    /**
     * This intent carries no "key_rnbundle" extra. Unless the caller adds one, onCreate finishes
     * the activity right away.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ILReactActivity.class);
    }

    /**
     * start load Plugin
     */
    private void reqRNLayoutInfo() {
        // The loading page is shown first, so a retry from an error state goes back to loading
        // before the work restarts.
        mLoadService.showCallback(LoadingCallback.class);
        // The old loader is released so that only one RNUpdate reports progress into this activity
        // at a time.
        if (mRNUpdate != null) {
            mRNUpdate.release();
            mRNUpdate = null;
            mPercent = 0;
        }

        mRNUpdate = new RNUpdate();
        Log.d(TAG, "IMIReactActivity reqRNLayoutInfo: mRNBundle "+mRNBundle.toString());
        mRNUpdate.startPlugin(mRNBundle);
        mRNUpdate.setOnRNDownloadListener(new RNUpdate.onRNDownloadListener() {
            @Override
            public void onDownloading(long count, long current) {
                //当前进度
                int percent = (int) (current * 1.0f * 100 / count);
                if (Math.abs(percent - mPercent) <= 2) {
                    //变化幅度 大于2 才刷新
                    return;
                }
                mPercent = percent;

                mTitle.setText(MessageFormat.format("{0}%", percent));
            }

            @Override
            public void onDownloadComplete(String pathZip) {
            }

            @Override
            public void onError(String error) {
                Ilog.i(TAG, "IMIReactActivity onError " + error);
            }
        });

        mRNUpdate.setOnHandleListener(new RNUpdate.onHandleListener() {

            @Override
            public void onHandleComplete() {
                Log.d(TAG, "ILReactActivity onHandleComplete: ");
                // The bundle is ready, so the React view and delegate are built now.
                // onCreateDelegate ignores repeat calls.
                onCreateDelegate();
            }

            @Override
            public void onHandleError(RNBundleStartException throwable) {
                Ilog.e(TAG, "ILReactActivity onHandleError " + throwable.toString());
                //上报没打开 RN 页面
                EventLogHelper.monitor("star_Rn_Fail", EventOption.getErrorOption(String.valueOf(throwable.errorCode), throwable.getMessage()));
                if (throwable.errorCode == RNUpdate.IMI_NO_PERMISSION_CALL_ADMIN) {
                    // The tip string is looked up by resource name at runtime. A non-positive id
                    // means the name was not found, so the built-in Chinese text is used.
                    int tipsId = CPResourceUtil.getStringId(ILReactActivity.this, "imi_no_permission_call_admin");
                    Log.e(TAG, "onHandleError: tipsId " + tipsId);
                    String tips;
                    if (tipsId > 0) {
                        tips = getResources().getString(tipsId);
                    } else {
                        tips = "暂时无权限，请联系管理员";
                    }
                    ILToastUtil.showLongToast(ILReactActivity.this, tips);
                    finish();
                }
                // The activity stays open on an error only when a delegate exists and React Native
                // dev support is enabled. Otherwise it finishes and toasts the exception message.
                if (getReactInstanceManager()==null || !getReactInstanceManager().getDevSupportManager().getDevSupportEnabled()) {
                    finish();
                    ILToastUtil.showLongToast(ILReactActivity.this, throwable.getMessage());
                }

            }

        });


    }

    private void startLoadRotateAnimation(final View mLoadingView) {
        // Fades the view to fully transparent over 300 ms. When the fade ends, the view is removed
        // from layout and LoadSir is switched to its success state.
        mLoadingView.animate().alpha(0.f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "ILReactActivity onAnimationEnd: ");
                mLoadingView.setVisibility(View.GONE);
                if (mLoadService != null) {
                    mLoadService.showSuccess();
                }

            }
        });
    }

    public RNBundle getRNBundle() {
        return mRNBundle;
    }

    /**
     * Returns null until onCreateDelegate has run, so callers such as onHandleError and the root
     * view's initialize must handle null.
     */
    public final ReactInstanceManager getReactInstanceManager() {
        if (mDelegate == null) {
            return null;
        }
        return mDelegate.getReactInstanceManager();
    }

    public final ReactNativeHost getReactNativeHost() {
        if (mDelegate == null) {
            return null;
        }
        return mDelegate.getReactNativeHost();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JavaScript leaves the back press unhandled. Calling this
        // class's onBackPressed here would hand the press to React again, so the default is called
        // directly.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The delegate returns true only when a React instance exists. In that case React decides,
        // and it may come back through invokeDefaultOnBackPressed.
        if (mDelegate != null) {
            if (!mDelegate.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mRNBundle = getIntent().getParcelableExtra("key_rnbundle");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_rn_activity_preload);
        TitleBarUtil.immersive(this, findViewById(R.id.title_bar), true);
        mReactRootViewRoot = findViewById(R.id.fl_root_view);

        // The layout is already set at this point, so a missing bundle finishes an activity that
        // has shown only the preload screen.
        if (mRNBundle == null) {
            //必要参数
            Log.d(TAG, "IMIReactActivity onCreate: mRNBundle is null");
            finish();
            return;
        }
        Log.d(TAG, "IMIReactActivity onCreate: mRNBundle " + mRNBundle.toString());

        mTitle = findViewById(R.id.title_bar_title);
        mTitle.setVisibility(View.VISIBLE);

        mLoadingRootV = findViewById(R.id.ll_root_loading_masker);
        Log.d(TAG, "onReload: ");
        // Wrapping the masker view lets LoadSir swap its content between loading and success
        // states.
        mLoadService = mLoadSir.register(mLoadingRootV, v -> onRetryClick(v));

        findViewById(R.id.title_bar_return).setOnClickListener(v -> onTitleBarReturnClick(v));

        // The delegate is created later, from the loader's completion callback, not during
        // onCreate.
        reqRNLayoutInfo();


    }

    /**
     * 获取完mRNBundle信息之后再 创建reactview
     */
    public void onCreateDelegate() {

        // A second completion, or a retry after success, returns here. The root view and delegate
        // are therefore created at most once per activity.
        if (mReactRootView != null) {
            Log.d(TAG, "onCreateDelegate:  alert init ");
            return;
        }
        mReactRootView = new RNGestureHandlerEnabledRootView(this) {
            @Override
            public void initialize() {
                // When no React context exists yet, the activity finishes instead of initializing.
                // Only a successful initialize triggers the fade-out of the loading views.
                if (ILReactActivity.this.getReactInstanceManager() == null || ILReactActivity.this.getReactInstanceManager().getCurrentReactContext() == null) {
                    Ilog.d(TAG, "initialize: CurrentReactContext is null");
                    finish();
                    return;
                }
                super.initialize();
                Log.d(TAG, "createReactActivityDelegate initialize: ");
                //rn 初始化完成  移除过度现
                onShowReactRootView();
            }
        };

        mReactRootViewRoot.addView(mReactRootView);

        mDelegate = createReactActivityDelegate();
        // A null saved state and the pre-made root view are passed, so the delegate starts the
        // React app inside this layout instead of replacing the content view.
        mDelegate.onCreate(null, mReactRootView);
        // The activity's own onResume ran earlier, while mDelegate was still null. The delegate
        // must be resumed here for the React instance to get the host resume.
        mDelegate.onResume();
        //DouBleTap Support
        if (RnConfig.getInstance().isDebugMode()) {
            // The dev reload helper is attached to this activity's host only when RnConfig is in
            // debug mode.
            DevReloadHelper.getInstance().showDevReload(this, getReactNativeHost());
        }
    }

    /**
     * 创建代理 HOOK LaunchOptions params.
     */
    public ILReactActivityDelegate createReactActivityDelegate() {
        return new ILReactActivityDelegate(this, getMainComponentName()) {

            @Nullable
            @Override
            public Bundle getLaunchOptions() {
                // The launch options given to React are the intent extras with the "key_rnbundle"
                // entry removed. When the intent has no extras, they are null.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null || bundle.get("key_rnbundle") == null) {
                    return bundle;
                }
                // the RNBundle itself is not handed to RN as a launch option
                bundle.remove("key_rnbundle");
                return bundle;
            }

        };
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @javax.annotation.Nullable
    public String getMainComponentName() {
        return "imihome_rn";
    }


    @Override
    public void onDestroy() {
        // The delegate is destroyed before the loader is released and before super runs. This
        // unmounts the React root view and tells the host about the destruction before the
        // activity's own teardown.
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
        if (mRNUpdate != null) {
            mRNUpdate.release();
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            // The delegate gets the key first. The activity's default handling runs only when the
            // delegate returns false.
            return mDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            return mDelegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mDelegate != null) {
            if (!mDelegate.onNewIntent(intent)) {
                super.onNewIntent(intent);
            }
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mDelegate != null) {
            mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 内存回收后现在不支持解析回传
        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    /**
     * rn 初始化完成  移除过度
     */
    public void onShowReactRootView() {
        Log.d(TAG, "ILReactActivity onShowReactRootView: ");
        View titleBar = findViewById(R.id.title_bar);
        // Both the loading masker and the title bar fade out, leaving the React root view visible.
        startLoadRotateAnimation(mLoadingRootV);
        startLoadRotateAnimation(titleBar);
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Without a delegate the request is dropped: no system prompt is shown and the listener is
        // never called.
        if (mDelegate != null) {
            mDelegate.requestPermissions(permissions, requestCode, listener);
        }
    }

}
