/*
 * Shows toasts by placing one cached ToastView per ToastType into a container view supplied for
 * that type. initView must provide the type-to-container map before any create or dismiss call.
 * createToast picks a per-type builder; each builder calls putCacheView to inflate the view once,
 * swap it into its container and make both visible, then sets icon, message and dismiss delay.
 * dismissToast hides one type. dismissToastAll hides every type and empties the cache, so the next
 * creation inflates a new view.
 */
package com.melvenex.cameralib.ui.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.ToastView;

import java.util.LinkedHashMap;
import java.util.Map;

public class CameraToastHelperV2 implements ICameraToastHelper<ToastView> {

    /**
     * Its layout inflater builds the toast views.
     */
    private Activity context;

    /**
     * Container per type, supplied by initView; create and dismiss read it without checking for
     * null, so initView must run first.
     */
    private Map<ToastType, View> mViewMap;
    /**
     * One ToastView per type, reused on every create until dismissToastAll or onDestroy clears it.
     */
    private Map<ToastType, ToastView> mViewMapCache = new LinkedHashMap<>();
    
    public CameraToastHelperV2(Activity context){
        this.context = context;
    }

    /**
     * Each of the six ToastType constants has a case, so toastView is never null here.
     */
    @Override
    public ToastView createToast(ToastType type, View.OnClickListener clickListener) {
        ToastView toastView = null;
        switch (type) {
            case SNAP_FINISH:
                toastView = createSnapToast(clickListener);
                break;
            case SPEAK_HINT:
                toastView = createToastHint();
                break;
            case SPEAK:
                toastView = createAudioToast();
                break;
            case RECORD_FINISH:
                toastView = createRecordToast(clickListener);
                break;
            case RECORD_TIME:
                toastView = commToast();
                break;
            case DEFAULT:
                toastView = defaultToast();
                break;
        }
        toastView.onFinishTemporaryDetach();
        return toastView;
    }

    /**
     * 创建一个常用toast
     *
     * @return 返回ToastView
     */
    public ToastView commToast() {
        // RECORD_TIME toast: the title 0 goes to setMessage, the delay 0 goes to dismiss, and the
        // layout is camera_toast2.
        return createCommToast(
                R.drawable.std_tittlebar_main_device_massage_point,
                0,
                0, null, 0,false,R.layout.camera_toast2);
    }

    /**
     * 创建一个短录制视频生成成功toast
     *
     * @param jumpListener 点击事件
     * @return 返回ToastView
     */
    public ToastView createRecordToast(View.OnClickListener jumpListener) {
        return createRecord(
                0,
                R.string.camera_video_record_success,
                R.string.show,
                jumpListener,
                2000, false, R.layout.camera_snap_toast
        );
    }

    /**
     * Same steps as createSnap, but the view is wrap-content wide, centered, and cached under
     * RECORD_FINISH.
     */
    private ToastView createRecord(int res, int title, int content, View.OnClickListener jumpListener, int delay, boolean gravityBottom,int layoutId) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ToastView toastView = putCacheView(ToastType.RECORD_FINISH, layoutParams, layoutId);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(res);
        toastView.setIconOnClickListener(jumpListener);
        toastView.setShowTime(gravityBottom);
        toastView.dismiss(delay);
        return toastView;
    }

    /**
     * 创建一个截图生成成功toast
     *
     * @param jumpListener 点击事件
     * @return 返回ToastView
     */
    public ToastView createSnapToast(View.OnClickListener jumpListener) {
        return createSnap(
                0,
                R.string.camera_snapshot_save_success,
                R.string.show,
                jumpListener,
                2000, false, R.layout.camera_snap_toast
        );
    }

    /**
     * The view fills its SNAP_FINISH container, and jumpListener goes on the icon; this is how a
     * tap on a snapshot toast reaches the saved path.
     */
    private ToastView createSnap(int res, int title, int content, View.OnClickListener jumpListener, int delay, boolean gravityBottom,int layoutId) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ToastView toastView = putCacheView(ToastType.SNAP_FINISH, layoutParams, layoutId);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(res);
        toastView.setIconOnClickListener(jumpListener);
        toastView.setShowTime(gravityBottom);
        toastView.dismiss(delay);
        return toastView;
    }

    /**
     * 创建一个按住说话前提示toast
     *
     * @return 返回ToastView
     */
    private ToastView createToastHint() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Every call resets the hint icon and message; CameraSpeakHelper's volume steps call this
        // and then replace the icon with a volume drawable.
        ToastView toastView = putCacheView(ToastType.SPEAK_HINT, layoutParams, R.layout.camera_speak_hint_toast);
        toastView.setIconRes(R.drawable.long_click_hint_icon);
        toastView.setMessage(R.string.long_press_intercom_string);
        toastView.dismiss(500);
        return toastView;
    }

    /**
     * 创建一个按住说话toast
     *
     * @return 返回ToastView
     */
    private ToastView createAudioToast() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Each call restores the level 00 voice icon and calls reset on the reused view.
        ToastView toastAudioView = putCacheView(ToastType.SPEAK, layoutParams, R.layout.camera_speak_toast);
        toastAudioView.setShowTime(true);
        toastAudioView.setIconRes(R.drawable.state_voice_00);
        toastAudioView.setMessage(R.string.camera_speaking);
        toastAudioView.reset();
        return toastAudioView;
    }

    public ToastView defaultToast() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Callers set the message after this returns; dismiss(1000) is called before the view is
        // made visible.
        ToastView toastAudioView = putCacheView(ToastType.DEFAULT, layoutParams, R.layout.camera_toast2);
        toastAudioView.dismiss(1000);
        toastAudioView.setVisibility(View.VISIBLE);
        return toastAudioView;
    } 

    /**
     * Builder behind commToast; title goes to setMessage, and the view is cached under
     * RECORD_TIME.
     */
    private ToastView createCommToast(int res, int title, int content, View.OnClickListener jumpListener, int delay, boolean gravityBottom,int layoutId) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        ToastView toastView = putCacheView(ToastType.RECORD_TIME, layoutParams, layoutId);
        toastView.setMessage(title);
        toastView.setVisibility(View.VISIBLE);
        toastView.setIconRes(res);
        toastView.setIconOnClickListener(jumpListener);
        toastView.setShowTime(gravityBottom);
        toastView.dismiss(delay);
        return toastView;
    }

    @Override
    public void dismissToast(ToastType toastType) {
        // Empties the container and hides the cached view but keeps it in the cache for reuse. A
        // type with no container is skipped.
        ViewGroup cameraToastRoot = (ViewGroup) mViewMap.get(toastType);
        if (cameraToastRoot!=null) {
            cameraToastRoot.removeAllViews();
            cameraToastRoot.setVisibility(View.GONE);
        }
        ToastView toastView = mViewMapCache.get(toastType);
        if (toastView != null) {
            toastView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismissToastAll() {
        for (ToastType toastType : mViewMap.keySet()) {
            ViewGroup cameraToastRoot = (ViewGroup) mViewMap.get(toastType);
            if (cameraToastRoot!=null) {
                cameraToastRoot.removeAllViews();
                cameraToastRoot.setVisibility(View.GONE);
            }
        }
        for (ToastType toastType : mViewMapCache.keySet()) {
            ToastView toastView = mViewMapCache.get(toastType);
            if (toastView != null) {
                toastView.setVisibility(View.GONE);
            }
        }
        // Views were already detached above; after clearing, every type inflates a new view on its
        // next createToast.
        mViewMapCache.clear();
    }

    @Override
    public void initView(Map<ToastType, View> viewMap) {
        this.mViewMap = viewMap;
    }

    /**
     * Inflating with a null parent drops the layout's own root params, so layoutParams passed to
     * addView take their place. A type with no container throws at getChildCount. Removing
     * children first keeps one toast per container and detaches the reused view, since addView
     * throws for a view that still has a parent.
     */
    private ToastView putCacheView(ToastType toastType, FrameLayout.LayoutParams layoutParams, int layoutId) {
        ToastView toast;
        ViewGroup cameraToastRoot;
        if (mViewMapCache.get(toastType) == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            toast = (ToastView) inflater.inflate(layoutId, null);
            mViewMapCache.put(toastType, toast);
        } else {
            toast = mViewMapCache.get(toastType);
        }
        cameraToastRoot = (ViewGroup) mViewMap.get(toastType);
        if (cameraToastRoot.getChildCount() > 0) {
            cameraToastRoot.removeAllViews();
        }
        cameraToastRoot.setVisibility(View.VISIBLE);
        cameraToastRoot.addView(toast, layoutParams);
        toast.setVisibility(View.VISIBLE);
        return toast;
    }

    @Override
    public void onDestroy() {
        // Only the cache is cleared; containers keep any toast already in them.
        mViewMapCache.clear();
    }
}
