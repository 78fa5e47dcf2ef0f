/*
 * Runs a Renderer on a daemon thread against this view's SurfaceTexture. The view only forwards
 * calls: each public method and each TextureView callback becomes a synchronized setter on
 * GLThread that changes a flag and wakes the thread with notifyAll. Under that lock the thread's
 * loop picks one step: run a queued event, release EGL after the surface is lost, or draw. It does
 * that work outside the lock and creates the EGL display, context and window surface lazily before
 * the first draw. setRenderer must come before any method that needs the thread.
 */
package com.veldevan.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws with OpenGL ES on a render thread of its own, in the manner of
 * GLSurfaceView: once the view's SurfaceTexture is available the thread sets up EGL on it and calls
 * the renderer's onSurfaceCreated and onSurfaceChanged, then onDrawFrame for each requestRender
 * (RENDERMODE_WHEN_DIRTY) or continuously (RENDERMODE_CONTINUOUSLY), swapping buffers after each
 * frame. onPause stops drawing until onResume; losing the surface calls onSurfaceDestroyed.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "GLTextureView";
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    /**
     * Attribute key sent together with the chosen client version when the context is created.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Value given for EGL_RENDERABLE_TYPE in the config request, so that only configs able to
     * render ES 2 are returned.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Like GLSurfaceView.Renderer, with a call when the surface goes away.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * Read only when a GLThread is built, so it must be set before setRenderer; both setters throw
     * once the thread exists.
     */
    private int eglContextClientVersion = 2;
    private GLThread glThread;
    private Renderer renderer;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        eglContextClientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        glThread = new GLThread(renderer, eglContextClientVersion);
        glThread.start();
        // If the TextureView already had its SurfaceTexture before the renderer was set, the
        // availability callback has already fired and will not fire again. So the surface and size
        // are handed over here instead.
        if (isAvailable()) {
            surfaceCreated(getSurfaceTexture());
            surfaceChanged(getWidth(), getHeight());
        }
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setRenderMode(int renderMode) {
        checkRenderThread();
        glThread.setRenderMode(renderMode);
    }

    public int getRenderMode() {
        checkRenderThread();
        return glThread.renderMode;
    }

    public void requestRender() {
        if (glThread != null) {
            glThread.requestRender();
        }
    }

    /**
     * The event runs on the render thread in queue order, ahead of any pending draw. It runs even
     * while paused or with no surface, so a GL context is current only if EGL has already been set
     * up.
     */
    public void queueEvent(Runnable event) {
        checkRenderThread();
        glThread.queueEvent(event);
    }

    /**
     * While paused the loop stops drawing but keeps EGL and the surface. Resuming requests one
     * frame so that WHEN_DIRTY mode shows something again.
     */
    public void onPause() {
        if (glThread != null) {
            glThread.setPaused(true);
        }
    }

    public void onResume() {
        if (glThread != null) {
            glThread.setPaused(false);
        }
    }

    /**
     * Hands the surface to the render thread; called when the view's SurfaceTexture is available.
     */
    public void surfaceCreated(SurfaceTexture surfaceTexture) {
        if (glThread != null) {
            glThread.surfaceCreated(surfaceTexture);
        }
    }

    public void surfaceChanged(int width, int height) {
        if (glThread != null) {
            glThread.surfaceChanged(width, height);
        }
    }

    public void surfaceDestroyed() {
        if (glThread != null) {
            glThread.surfaceDestroyed();
        }
    }

    /**
     * Before setRenderer, requestRender, onPause, onResume and the surface methods do nothing,
     * while setRenderMode, getRenderMode and queueEvent throw IllegalStateException.
     */
    private void checkRenderThread() {
        if (glThread == null) {
            throw new IllegalStateException("setRenderer has not been called for this instance.");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceCreated(surface);
        surfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed();
        // Returning true tells TextureView to release the SurfaceTexture once this callback
        // returns. The render thread learns of the loss through surfaceLost and tears down its EGL
        // surface on its next pass.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the old thread has exited and released EGL. A new thread is started with
        // the same renderer and keeps the old render mode and pause state. Its surface, size and
        // event queue start empty, so drawing waits for the next surfaceCreated.
        if (glThread != null && glThread.exit) {
            GLThread old = glThread;
            glThread = new GLThread(renderer, eglContextClientVersion);
            glThread.renderMode = old.renderMode;
            glThread.paused = old.paused;
            glThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (glThread != null) {
            // requestExit only sets a flag and does not wait. The thread finishes its current
            // step, leaves the loop and releases EGL in run's finally block.
            glThread.requestExit();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The fields up to height are shared with the UI thread and guarded by this object's monitor.
     * The EGL fields are used only by the thread itself.
     */
    private static final class GLThread extends Thread {
        private final Renderer renderer;
        private final int clientVersion;
        private final java.util.ArrayList<Runnable> events = new java.util.ArrayList<>();
        /**
         * Draws continuously until setRenderMode changes it.
         */
        private int renderMode = RENDERMODE_CONTINUOUSLY;
        private boolean requestRender = true;
        private boolean paused;
        private boolean exit;
        private SurfaceTexture surfaceTexture;
        /**
         * Set when the view's surface goes away. surfaceTexture keeps the old reference, so this
         * flag, not null, is what marks the surface as unusable.
         */
        private boolean surfaceLost;
        private boolean sizeChanged;
        private int width;
        private int height;

        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLConfig eglConfig;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        GLThread(Renderer renderer, int clientVersion) {
            super("GLTextureView-GLThread");
            this.renderer = renderer;
            this.clientVersion = clientVersion;
            // Daemon, so a thread still waiting does not keep the process alive.
            setDaemon(true);
        }

        synchronized void setRenderMode(int mode) {
            renderMode = mode;
            notifyAll();
        }

        synchronized void requestRender() {
            requestRender = true;
            notifyAll();
        }

        synchronized void queueEvent(Runnable event) {
            events.add(event);
            notifyAll();
        }

        synchronized void setPaused(boolean paused) {
            this.paused = paused;
            if (!paused) {
                requestRender = true;
            }
            notifyAll();
        }

        synchronized void surfaceCreated(SurfaceTexture surface) {
            surfaceTexture = surface;
            surfaceLost = false;
            requestRender = true;
            notifyAll();
        }

        synchronized void surfaceChanged(int w, int h) {
            width = w;
            height = h;
            sizeChanged = true;
            requestRender = true;
            notifyAll();
        }

        synchronized void surfaceDestroyed() {
            surfaceLost = true;
            notifyAll();
        }

        synchronized void requestExit() {
            exit = true;
            notifyAll();
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                Log.d(TAG, "GLThread interrupted");
            } finally {
                // The finally block runs on every exit: a normal return after requestExit, an
                // interrupt, or an exception thrown by the renderer. If a surface was still up, it
                // ends with onSurfaceDestroyed.
                releaseEgl(true);
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean draw = false;
                boolean create = false;
                boolean change = false;
                int w;
                int h;
                // The choice is made under the lock and the GL work is done after it, so setters
                // called from the UI thread never wait for a frame to finish.
                synchronized (this) {
                    while (true) {
                        if (exit) {
                            return;
                        }
                        // Queued events come before everything else, one per pass, so a long queue
                        // holds off drawing until it is empty.
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                            break;
                        }
                        // A lost surface while EGL is still up breaks out with draw false, which
                        // sends this pass to releaseEgl below. Once eglSurface is null, the loop
                        // just waits for a new surface.
                        if (surfaceLost && eglSurface != null) {
                            break;
                        }
                        boolean ready = !paused && surfaceTexture != null && !surfaceLost;
                        // In WHEN_DIRTY mode, with a surface present and not paused, each
                        // requestRender draws exactly one frame because the flag is cleared here.
                        // In CONTINUOUSLY mode the loop never waits while ready.
                        if (ready && (requestRender || renderMode == RENDERMODE_CONTINUOUSLY)) {
                            // create is true when no EGL surface exists yet, and change is forced
                            // along with it, so onSurfaceCreated is always followed by
                            // onSurfaceChanged with a size.
                            create = eglSurface == null;
                            change = sizeChanged || create;
                            sizeChanged = false;
                            requestRender = false;
                            draw = true;
                            break;
                        }
                        wait();
                    }
                    // Width and height are copied inside the lock so that onSurfaceChanged gets a
                    // matching pair even if a resize arrives while the frame is drawn.
                    w = width;
                    h = height;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (!draw) {
                    // Only reached when the surface was lost. The whole EGL setup is torn down,
                    // not just the window surface, and the next draw rebuilds it.
                    releaseEgl(true);
                    continue;
                }
                if (create && !createEglSafely()) {
                    synchronized (this) {
                        // Without EGL nothing can be drawn on this surface; wait for a new one.
                        surfaceTexture = null;
                    }
                    continue;
                }
                // eglContext is set at this point: either it was just created, or an earlier pass
                // created it and nothing has released it since.
                GL10 gl = (GL10) eglContext.getGL();
                if (create) {
                    renderer.onSurfaceCreated(gl, eglConfig);
                }
                if (change) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                // On EGL_CONTEXT_LOST everything is released and onSurfaceDestroyed is called.
                // eglSurface is then null, so the next draw builds a new context and calls
                // onSurfaceCreated again. Other swap errors leave the setup as it is.
                if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                    int error = egl.eglGetError();
                    if (error == EGL11.EGL_CONTEXT_LOST) {
                        releaseEgl(true);
                    }
                }
            }
        }

        private boolean createEglSafely() {
            try {
                return createEgl();
            } catch (RuntimeException | LinkageError e) {
                // A platform without a usable EGL (no GPU driver) cannot draw on this surface.
                Log.e(TAG, "EGL setup failed " + e);
                eglDisplay = null;
                return false;
            }
        }

        private boolean createEgl() {
            // The steps follow the order EGL requires: display, initialize, config, context, then
            // a window surface on the SurfaceTexture that is made current. Each failure logs and
            // returns false.
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY
                    || !egl.eglInitialize(eglDisplay, new int[2])) {
                Log.e(TAG, "eglInitialize failed");
                eglDisplay = null;
                return false;
            }
            // Asks for 8-bit RGBA with a 16-bit depth buffer and ES 2 rendering; only the first
            // matching config is taken.
            int[] attributes = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(eglDisplay, attributes, configs, 1, count) || count[0] <= 0) {
                Log.e(TAG, "eglChooseConfig failed");
                return false;
            }
            eglConfig = configs[0];
            // The context's ES version comes from setEGLContextClientVersion and defaults to 2.
            int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                Log.e(TAG, "eglCreateContext failed");
                eglContext = null;
                return false;
            }
            SurfaceTexture surface;
            // surfaceTexture is shared with the UI thread, so it is read under the lock.
            synchronized (this) {
                surface = surfaceTexture;
            }
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surface, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE
                    || !egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Log.e(TAG, "eglCreateWindowSurface/eglMakeCurrent failed");
                eglSurface = null;
                return false;
            }
            return true;
        }

        /**
         * Returns at once when EGL was never set up, so calls after the first do nothing.
         * Otherwise the renderer is told while its context is still current, the context is
         * unbound, the surface and context are destroyed, and the display is terminated last.
         */
        private void releaseEgl(boolean notifyRenderer) {
            if (egl == null || eglDisplay == null) {
                return;
            }
            if (eglSurface != null) {
                if (notifyRenderer && eglContext != null) {
                    renderer.onSurfaceDestroyed((GL10) eglContext.getGL());
                }
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
            if (eglContext != null) {
                egl.eglDestroyContext(eglDisplay, eglContext);
                eglContext = null;
            }
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
