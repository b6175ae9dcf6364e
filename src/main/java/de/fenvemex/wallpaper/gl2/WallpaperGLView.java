/*
 * Hosts an OpenGL ES 2.0 surface that hands drawing to a pluggable WallpaperRenderer. A custom
 * context factory creates the ES 2 context and records its EGL objects in an EglHolder, which the
 * inner GlRenderer passes to the renderer's initialize when the surface is created. Resize and
 * draw follow on surface changes and requested frames. Pause, resume and visibility changes become
 * start and stop calls on an optional RenderingListener, and destroy stops rendering before
 * releasing the renderer.
 */
package de.fenvemex.wallpaper.gl2;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.View;

import de.fenvemex.a.callback.GlUtils;
import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperGLView extends GLSurfaceView {

    private static final Logger LOG = LoggerFactory.getLogger(WallpaperGLView.class);

    private final boolean paused;
    protected GlRenderer glRenderer;
    WallpaperRenderer wallpaperRenderer;
    private RenderingListener renderingListener;
    private SurfaceChangedListener surfaceChangedListener;
    private SurfaceCreatedListener surfaceCreatedListener;
    /**
     * Set by the context factory when a context is created and cleared when it is destroyed;
     * onSurfaceCreated passes its current value to the renderer.
     */
    private WallpaperGLView.EglHolder eglHolder;

    public WallpaperGLView(Context context, WallpaperRenderer wallpaperRenderer) {
        super(context);
        paused = false;
        initView(wallpaperRenderer);
    }

    private void initView(WallpaperRenderer wallpaperRenderer) {
        LOG.debug("Init view");
        //connect to wallpaper renderer
        this.wallpaperRenderer = wallpaperRenderer;

        //set EGL2
        this.setEGLContextFactory(new EglContextFactory(this.wallpaperRenderer));
        setEGLContextClientVersion(2);
        //set GLSurface renderer
        glRenderer = new WallpaperGLView.GlRenderer();
        // setRenderer starts the GL thread, so the context factory and client version must already
        // be set; GLSurfaceView rejects those calls once a renderer is attached.
        setRenderer(glRenderer);

        // Must follow setRenderer because the mode is applied to the GL thread that setRenderer
        // creates. With WHEN_DIRTY, a frame is drawn only on requestRender or a surface change.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        //keep the EGL context while paused
        setPreserveEGLContextOnPause(true);
    }

    /**
     * Reads error codes until eglGetError reports EGL_SUCCESS, logging each one in hex after the
     * prompt. It only logs and never throws.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            LOG.error(String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * The listener hears the stop before the renderer is released.
     */
    public void destroy() {
        LOG.debug("onDestroy");
        stopRendering();
        wallpaperRenderer.release();
    }

    /**
     * Only notifies the optional listener; it does not request a frame itself.
     */
    public void startRendering() {
        LOG.debug("startRendering");
        if (renderingListener != null) {
            renderingListener.onRenderingStart();
        }
    }

    public void stopRendering() {
        LOG.debug("stopRendering");
        if (renderingListener != null) {
            renderingListener.onRenderingStop();
        }
    }

    public WallpaperRenderer getRenderer() {
        return wallpaperRenderer;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LOG.debug("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pauses the GL thread first, then tells the listener that rendering stopped; onResume keeps
     * the same superclass-first order.
     */
    @Override
    public void onPause() {
        LOG.debug("onStopRendering");
        super.onPause();
        stopRendering();
    }

    @Override
    public void onResume() {
        LOG.debug("onStartRendering");
        super.onResume();
        startRendering();
    }

    /**
     * Every visibility other than VISIBLE, including INVISIBLE and GONE, counts as a stop, so
     * start and stop can each fire again whenever visibility toggles.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        LOG.debug("Visibility changed:" + visibility);
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startRendering();
        } else {
            stopRendering();
        }
    }

    public void setRenderingListener(RenderingListener renderingListener) {
        this.renderingListener = renderingListener;
    }

    public void setSurfaceChangedListener(SurfaceChangedListener surfaceChangedListener) {
        this.surfaceChangedListener = surfaceChangedListener;
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener surfaceCreatedListener) {
        this.surfaceCreatedListener = surfaceCreatedListener;
    }

    public interface RenderingListener {

        void onRenderingStart();

        void onRenderingStop();
    }

    public interface SurfaceChangedListener {

        void onSurfaceChanged(WallpaperGLView surface);
    }

    public interface SurfaceCreatedListener {

        void onSurfaceCreated(WallpaperGLView surface);
    }

    private class EglContextFactory implements GLSurfaceView.EGLContextFactory {

        private WallpaperRenderer renderer;

        public EglContextFactory(WallpaperRenderer renderer) {
            this.renderer = renderer;
        }

        /**
         * Requests a version 2 context that shares with no other context, with EGL_NONE ending the
         * attribute list. The resulting EGL objects go into eglHolder so the renderer can reach
         * the same display, config and context.
         */
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            LOG.debug("creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            //store renderer egl holders
            eglHolder = new EglHolder(egl, WallpaperGLView.this, context, display, eglConfig);
            return context;
        }

        /**
         * Clearing eglHolder keeps a later surface from being handed a destroyed context.
         */
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            LOG.debug("destroy OpenGL ES 2.0 context");

            egl.eglDestroyContext(display, context);
            eglHolder = null;
        }
    }

    private class GlRenderer implements GLSurfaceView.Renderer {

        int targetFrameMs = 200;
        long createdAt = 0;
        long pausedAt = 0;
        long frameDuration;
        long frameTime = 0;
        long lastFrameTime = 0;

        @Override
        public void onDrawFrame(GL10 gl) {
            if (wallpaperRenderer != null) {
                wallpaperRenderer.draw(getContext());
            }
            // keep at least 3 ms between frames
            frameTime = System.currentTimeMillis();
            // frameDuration runs from the end of the previous call to now, after the draw. If the
            // draw returns 1 ms after lastFrameTime, the thread sleeps 2 ms. On the first frame
            // lastFrameTime is 0, so no sleep occurs.
            frameDuration = frameTime - lastFrameTime;
            if (frameDuration < 3) {
                try {
                    Thread.sleep(3 - frameDuration);
                } catch (InterruptedException e) {
                    LOG.warn("onDrawFrame sleep interrupted", e);
                }
            }
            lastFrameTime = System.currentTimeMillis();
        }

        /**
         * Resizes the renderer before notifying the listener, so a listener sees the new width and
         * height already applied.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            LOG.debug("onSurfaceChanged");

            wallpaperRenderer.resize(width, height);

            if (surfaceChangedListener != null) {
                surfaceChangedListener.onSurfaceChanged(WallpaperGLView.this);
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            LOG.debug("onSurfaceCreated");
            // Background priority lowers the GL thread below default so drawing yields to the UI.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Gets the holder stored by createContext, which GLSurfaceView runs on the GL thread
            // before onSurfaceCreated.
            wallpaperRenderer.initialize(getContext(), eglHolder);
            if (surfaceCreatedListener != null) {
                surfaceCreatedListener.onSurfaceCreated(WallpaperGLView.this);
            }
            GlUtils.invoke();
        }
    }

    /**
     * Carries the EGL objects of one context together with the owning view; createContext builds
     * it.
     */
    public class EglHolder {

        public final EGL10 egl;
        public final GLSurfaceView view;
        public final EGLContext context;
        public final EGLDisplay display;
        public final EGLConfig config;

        public EglHolder(EGL10 egl, GLSurfaceView view, EGLContext context, EGLDisplay display, EGLConfig config) {
            this.egl = egl;
            this.view = view;
            this.context = context;
            this.display = display;
            this.config = config;
        }
    }
}
