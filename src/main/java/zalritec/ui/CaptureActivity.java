/*
 * Shows a full-screen camera preview under a subclass layout, starts the camera once the preview
 * surface exists, and scans each preview frame until one decodes. The subclass hooks run once in
 * onCreate, after the camera manager is initialised. hasSurface links the activity lifecycle to
 * the surface callbacks: onResume starts the camera at once when the surface already exists, and
 * otherwise surfaceCreated starts it. The first decoded frame detaches the frame callback, hands
 * the text to the plugins and finishes the page.
 */
package zalritec.ui;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

import zalritec.ZalriTec;
import zalritec.camera.CameraManager;
import zalritec.core.ScanManager;
import zalritec.core.ScanPluginBean;

/**
 * 扫码页面：相机预览铺满页面，子类的布局（i()）盖在上面。主题取自 KEY_CAPTURE_THEME。
 * 子类依次在 m()、n()、h() 里初始化控件、数据和监听。
 * 预览帧里读到二维码后，交给 ScanManager 的扫码插件处理（intent 里 PLUGIN_NAME_LIST 或 ScanPlugin_Name 指定的，
 * 未指定则所有已注册的），然后关闭页面。
 */
public abstract class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Int extra that carries a theme resource id; 0 or a missing extra keeps the theme set in the
     * manifest.
     */
    public static final String KEY_CAPTURE_THEME = "com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME";

    private SurfaceView previewView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume and onPause read it to decide how
     * to start and stop.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_CAPTURE_THEME, 0);
        // setTheme must run before super.onCreate and setContentView to affect the views built
        // here.
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        previewView = new SurfaceView(this);
        // Added first, so the inflated layout is drawn over the preview.
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing root with attachToRoot false gives the layout's params FrameLayout meaning
        // without adding the view twice.
        View content = getLayoutInflater().inflate(i(), root, false);
        root.addView(content);
        setContentView(root);
        // Initialised before the hooks, so subclasses may use CameraManager.get() inside them.
        CameraManager.init(getApplication());
        m();
        n();
        h();
    }

    /** 页面布局 */
    protected abstract int i();

    /** 初始化控件 */
    protected void m() {
    }

    /** 初始化数据 */
    protected void n() {
    }

    /** 初始化监听 */
    protected void h() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        // After a pause the surface can still exist, and then no new surfaceCreated arrives, so
        // the camera is started here.
        if (hasSurface) {
            startCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        CameraManager.get().closeDriver();
        // With a live surface the callback stays registered, so surfaceDestroyed can still clear
        // hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void startCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
            CameraManager.get().setPreviewCallback((data, camera) -> onPreviewFrame(data));
            CameraManager.get().startPreview();
        } catch (IOException | RuntimeException e) {
            CameraManager.get().closeDriver();
        }
    }

    private static final String KEY_SCAN_PLUGIN_NAME = "ScanPlugin_Name";

    private void onPreviewFrame(byte[] data) {
        android.hardware.Camera.Size size = CameraManager.get().getPreviewSize();
        // A frame shorter than width × height cannot hold the luminance plane; for example, 640 ×
        // 480 needs at least 307200 bytes.
        if (data == null || size == null || data.length < size.width * size.height) {
            return;
        }
        String code = ZalriTec.decodeFrame(data, size.width, size.height);
        // null means this frame held no code, so the next frame is tried.
        if (code == null) {
            return;
        }
        // Detached before the plugins run, so later frames cannot produce a second result.
        CameraManager.get().setPreviewCallback(null);
        ArrayList<ScanPluginBean> plugins = getIntent().getParcelableArrayListExtra(ScanManager.PLUGIN_NAME_LIST);
        // A page that opens the scanner for its own plugin names it under "ScanPlugin_Name".
        String named = getIntent().getStringExtra(KEY_SCAN_PLUGIN_NAME);
        // The single name is used only when no PLUGIN_NAME_LIST was given.
        if (plugins == null && named != null && !named.isEmpty()) {
            plugins = new ArrayList<>();
            plugins.add(new ScanPluginBean(named, 0));
        }
        ScanManager.getInstance().executePlugin(this, code, plugins);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting the camera twice if surfaceCreated repeats.
        if (!hasSurface) {
            hasSurface = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
