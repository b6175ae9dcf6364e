/*
 * Loads full-resolution bitmaps and uploads them to GL on a background thread. The constructor
 * creates an EGL context that shares objects with the view's context and starts a worker. The
 * worker makes that context current on a 1x1 pbuffer, takes textures from a bounded queue and
 * decodes each one. It then uploads it itself, or on the view's GL thread through queueEvent if
 * sharing failed or an upload failed. Upload failures go to an ErrorListener; stop ends the
 * worker, which then destroys its context and surface.
 */
package de.fenvemex.wallpaper.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES20;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.wallpaper.gl2.WallpaperGLView.EglHolder;
import de.fenvemex.wallpaper.gl.GlException;
import de.fenvemex.wallpaper.gl.GlIoException;
import de.fenvemex.wallpaper.gl.GlOutOfMemoryException;
import de.fenvemex.wallpaper.gl.Texture;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public class TextureUploader {
    private static final Logger log = LoggerFactory.getLogger(TextureUploader.class);
    private final TextureLoader loader;
    private final BlockingQueue<Texture> queue;
    private Thread worker;
    private volatile boolean running;
    private EGLContext eglContext;
    private EGLSurface surface;
    private EglHolder eglHolder;
    private EventTracker timer = new EventTracker(EventTypes.Category.RENDERING);
    private ErrorListener errorListener;
    /**
     * Cleared when the probe texture fails or a non-memory GL error occurs; later uploads then run
     * on the view's GL thread.
     */
    private boolean canUploadOnWorker = true;

    public TextureUploader(final EglHolder eglHolder, final Context context, TextureLoader loader, ErrorListener errorListener) {
        this.eglHolder = eglHolder;
        this.loader = loader;
        this.errorListener = errorListener;
        // Passing the holder's context as the share context makes textures created here usable by
        // the rendering context; the attribute list requests OpenGL ES 2.
        eglContext = eglHolder.egl.eglCreateContext(eglHolder.display, eglHolder.config, eglHolder.context, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});

        // Holds at most 20 pending textures; the add call in enqueue throws IllegalStateException
        // when the queue is full.
        queue = new ArrayBlockingQueue<>(20);
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initContext();
                    while (running) {
                        // take blocks until work arrives; stop interrupts it, which is how the
                        // loop ends while idle.
                        final Texture texture = queue.take();
                        log.debug("Download bitmap: %s queue:%d", texture.getSource().toString(), queue.size());

                        final long start = System.currentTimeMillis();
                        final Bitmap bitmap;
                        try {
                            // Passes true as the decoder's quality preference; the size limit
                            // still follows the loader's own high-quality flag.
                            bitmap = loader.loadBitmap(texture.getSource(), true);
                        } catch (GlIoException e) {
                            // A texture that does not load is skipped; the worker goes on.
                            log.error("Unable to load bitmap!", e);
                            continue;
                        }
                        final long duration = System.currentTimeMillis() - start;
                        timer.trackTiming("LOADING_" + bitmap.getWidth(), duration);

                        if (canUploadOnWorker) {
                            upload(texture, bitmap);
                        } else {
                            // The decoded bitmap is handed to the GL thread, which uploads it
                            // later.
                            eglHolder.view.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    upload(texture, bitmap);
                                }
                            });
                        }
                    }
                } catch (InterruptedException interruptedException) {
                    log.debug("Background worker thread interrupted!");
                }
                log.debug("Background worker stopped.");
                releaseContext();
            }
        });
        worker.start();
    }

    /**
     * Recycles the bitmap only after a successful upload. Out-of-memory is reported without
     * changing where uploads run; any other GL error also moves later uploads to the view's GL
     * thread.
     */
    private void upload(Texture texture, Bitmap bitmap) {
        log.debug("GPU upload: %s", texture.getSource().toString());

        long start = System.currentTimeMillis();
        try {
            texture.upload(bitmap);
            long duration = System.currentTimeMillis() - start;
            timer.trackTiming("GPU_UPLOAD_" + bitmap.getWidth(), duration);
            bitmap.recycle();
        } catch (GlOutOfMemoryException e) {
            log.error("gpuUpload error:" + e.getMessage(), e);
            if (errorListener != null) {
                errorListener.onError(e);
            }
        } catch (GlException e) {
            canUploadOnWorker = false;
            if (errorListener != null) {
                errorListener.onError(e);
            }
            log.error("gpuUpload error:" + e.getMessage(), e);
        }
    }

    /**
     * Must run on the worker thread before any GL call there, because eglMakeCurrent binds the
     * shared context to the calling thread. A zero name from the probe texture means sharing
     * failed, so uploads fall back to the GL thread and the loader drops to its 2048 limit.
     */
    private void initContext() {
        surface = eglHolder.egl.eglCreatePbufferSurface(eglHolder.display, eglHolder.config, new int[]{
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE});

        eglHolder.egl.eglMakeCurrent(eglHolder.display, surface, surface, eglContext);

        // Check whether the shared context is able to create textures
        int[] probeTexture = new int[1];
        GLES20.glGenTextures(1, probeTexture, 0);
        if (probeTexture[0] == 0) {
            log.warn("gl context sharing do not working! Switch to 2k mode and texture upload on gl thread");
            timer.trackEvent(EventTypes.Severity.DETECT, "NOT_SUPPORTED_2ND_GLCONTEXT");
            canUploadOnWorker = false;
            loader.setHighQuality(false);
        }
    }

    /**
     * Runs once the loop exits; skipped if the pbuffer was never created.
     */
    private void releaseContext() {
        if (surface != null && eglHolder != null) {
            eglHolder.egl.eglDestroyContext(eglHolder.display, eglContext);
            eglHolder.egl.eglDestroySurface(eglHolder.display, surface);
            log.debug("textureLoading surface destroyed");
        }
    }


    /**
     * Clearing running alone would not wake a worker blocked in take, hence the interrupt.
     */
    public void stop() {
        running = false;
        worker.interrupt();
    }

    public void enqueue(Texture texture) {
        queue.add(texture);
    }

    public interface ErrorListener {
        void onError(GlException e);
    }
}
