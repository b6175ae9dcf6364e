package de.fenvemex.wallpaper.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.android.utils.AppInfo;
import de.fenvemex.wallpaper.gl.GlIoException;

/**
 * Decodes bitmaps no larger than a limit and halves the limit each time memory runs out, down to 64.
 */
public class TextureLoader {
    private static final Logger log = LoggerFactory.getLogger(TextureLoader.class);
    private Context context;
    private int maxSize;
    private EventTracker timer = new EventTracker(EventTypes.Category.RENDERING);
    private boolean highQuality = true;

    public TextureLoader(Context context, int maxSize) {
        this.context = context;
        this.maxSize = maxSize;
    }

    private int effectiveMaxSize() {
        if (highQuality) {
            return maxSize;
        } else {
            // Without high quality the limit is at most 2048, so a maxSize of 4096 becomes 2048.
            return Math.min(maxSize, 2048);
        }
    }

    private Bitmap decodeBitmap(TextureSource textureSource, boolean highQuality) throws GlIoException {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        boundsOptions.inJustDecodeBounds = true;
        textureSource.decode(context, boundsOptions);

        log.debug("Loading Texture: %s", textureSource.toString());

        int width = boundsOptions.outWidth;
        int height = boundsOptions.outHeight;
        log.debug("Width:%d height:%d", width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferQualityOverSpeed = highQuality;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        int limit = effectiveMaxSize();
        if (width > limit || height > limit) {
            log.debug("Texture size smaller than image size!");
            // The decoder takes powers of two, so the sample size doubles until both sides fit. A
            // width of 3000 with a limit of 2048 gives 2.
            options.inSampleSize = 1;
            while (width > limit * options.inSampleSize || height > limit * options.inSampleSize)
                options.inSampleSize *= 2;
        }

        log.debug("Set inSampleSize to:%d", options.inSampleSize);
        Bitmap bitmap = textureSource.decode(context, options);
        if (bitmap == null) {
            throw new GlIoException("Unable to load texture!");
        }

        log.debug("Loaded bitmap width:%d", bitmap.getWidth());
        return bitmap;
    }

    /**
     * Retries after running out of memory until decoding succeeds or maxSize has reached 64. The
     * reduced maxSize is kept for all later loads. A source that does not decode fails at once.
     */
    public Bitmap loadBitmap(TextureSource textureSource, boolean highQuality) throws GlIoException {
        while (true) {
            try {
                return decodeBitmap(textureSource, highQuality);
            } catch (OutOfMemoryError e) {
                // Once the floor of 64 is reached the error is passed to the caller instead of
                // looping forever.
                if (64 == maxSize) {
                    AppInfo info = AppInfo.getInstance(context);
                    log.warn("tryToLoadBitmap: %s max Heap: %d", e.getMessage(), info.memoryClass);
                    timer.trackEvent(EventTypes.Severity.ERROR, "UNABLE_LOADING_HIGH_RES");
                    throw e;
                }

                // For example 4096, then 2048, then 1024, and so on, never going below 64.
                maxSize = Math.max(64, maxSize / 2);
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {
                }
                log.debug("Max texture size decreased to = " + maxSize, e);
            }
        }

    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public boolean isHighQuality() {
        return highQuality;
    }
}
