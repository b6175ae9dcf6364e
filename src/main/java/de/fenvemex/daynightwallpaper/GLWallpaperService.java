/*
 * Hosts a WallpaperGLView inside a wallpaper engine and relays engine events outward. Touch,
 * offset and surface-change events are first passed to the base Engine and then forwarded to an
 * optional GLWallpaperListener. When the view reports its GL surface as created, the engine hands
 * it to the SurfaceCallback, which is read at that moment, so it has to be set before then.
 * Visibility changes resume or pause the view and time how long it stayed visible, reporting that
 * span in whole seconds to an optional VisibleTimeListener.
 */
package de.fenvemex.daynightwallpaper;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.wallpaper.gl2.WallpaperGLView;
import de.fenvemex.wallpaper.gl2.WallpaperRenderer;

/**
 * A very simple extension of {@link WallpaperService} whose engine hosts a
 * {@link WallpaperGLView}. The view is created in {@link GLWallpaperEngine#onCreate}
 * and destroyed in {@link GLWallpaperEngine#onDestroy}.
 */
public abstract class GLWallpaperService extends WallpaperService {

    private static final Logger wallpaperLog = LoggerFactory.getLogger(GLWallpaperService.class);
    /**
     * Named after the engine class but static, so all engines of this service share one logger.
     */
    private static final Logger engineLog = LoggerFactory.getLogger(GLWallpaperEngine.class);

    public interface VisibleTimeListener {
        /**
         * visibleSeconds is truncated to whole seconds, and preview is the engine's isPreview() at
         * the time the wallpaper was hidden.
         */
        void onUsage(long visibleSeconds, boolean preview);
    }

    public interface GLWallpaperListener {
        void onTouchEvent(MotionEvent event);

        void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                               float yOffsetStep, int xPixelOffset, int yPixelOffset);

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);
    }

    public interface SurfaceCallback {
        void onSurfaceReady(WallpaperGLView surfaceView);
    }


    public class GLWallpaperEngine extends Engine {
        protected Context context;
        protected WallpaperRenderer renderer;
        private VisibleTimeListener visibleTimeListener;
        /**
         * Wall-clock time in ms when the wallpaper last became visible; reset to 0 when the
         * surface or engine is destroyed.
         */
        private long lastVisibleTime;
        protected GLWallpaperSurfaceView surfaceView;
        protected GLWallpaperListener listener;
        protected SurfaceCallback surfaceCallback;

        public GLWallpaperEngine(Context context, WallpaperRenderer renderer) {
            super();
            this.context = context;
            this.renderer = renderer;

            engineLog.log("GLWallpaperEngine created");
        }

        public void setListener(GLWallpaperListener listener) {
            this.listener = listener;
        }

        public void setSurfaceCallback(SurfaceCallback surfaceCallback) {
            this.surfaceCallback = surfaceCallback;
        }

        public void setVisibleTimeListener(VisibleTimeListener listener) {
            this.visibleTimeListener = listener;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            engineLog.log("Create new SurfaceView");
            // Logs whether a view from an earlier onCreate already exists before it is replaced.
            engineLog.log("Surface view:" + (surfaceView != null));
            // Each onCreate builds a fresh view from the context and renderer given to the
            // constructor.
            surfaceView = new GLWallpaperSurfaceView(context, renderer);
            surfaceView.setSurfaceCreatedListener(new WallpaperGLView.SurfaceCreatedListener() {
                @Override
                public void onSurfaceCreated(WallpaperGLView surfaceView) {
                    surfaceCallback.onSurfaceReady(surfaceView);
                }
            });
        }


        @Override
        public void onDestroy() {
            engineLog.log("onDestroy");
            super.onDestroy();
            // The view is destroyed only after the base engine has finished its own teardown.
            surfaceView.destroy();
            lastVisibleTime = 0;
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                     float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // The base implementation runs first, and the listener is skipped when none is set.
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

            if (listener != null) {
                listener.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                        xPixelOffset, yPixelOffset);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            engineLog.log("onSurfaceChanged tid=" + Thread.currentThread().getId());
            super.onSurfaceChanged(holder, format, width, height);

            if (listener != null)
                listener.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            engineLog.log("onSurfaceDestroyed");
            super.onSurfaceDestroyed(holder);

            lastVisibleTime = 0;
        }


        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);

            if (listener != null) {
                listener.onTouchEvent(event);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            engineLog.log("onVisibilityChanged:" + visible);
            UsageSession.touch();

            if (visible) {
                // Marks the start of this visible spell; the hidden branch measures against it.
                lastVisibleTime = System.currentTimeMillis();
                // Resuming the view restarts its rendering while the wallpaper is on screen.
                surfaceView.onResume();
            } else {
                surfaceView.onPause();
                long millis = System.currentTimeMillis() - lastVisibleTime;

                // Spells of 500 ms or less are dropped; for example 2600 ms since becoming visible
                // reports 2 seconds, and 1200 ms reports 1.
                if (millis > 500 && visibleTimeListener != null) {
                    visibleTimeListener.onUsage(millis / 1000, isPreview());
                }
            }

            super.onVisibilityChanged(visible);
        }

        /**
         * A view bound to the engine rather than to a window, so its drawing goes to the wallpaper
         * surface.
         */
        protected class GLWallpaperSurfaceView extends WallpaperGLView {

            public GLWallpaperSurfaceView(Context context, WallpaperRenderer renderer) {
                        super(context, renderer);
            }

            @Override
            public void destroy() {
                super.destroy();

                wallpaperLog.log("GLWallpaperSurfaceView onDestroy");

                // After the view's own teardown, the detach step is run directly as well.
                super.onDetachedFromWindow();
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returns the engine's SurfaceHolder instead of the view's own, so the GL output
                // lands on the wallpaper surface.
                return getSurfaceHolder();
            }

        }

    }

} // end of class
