/*
 * Keeps GPU textures for texture pairs, keyed by full-resolution source, and limits how many pairs
 * stay on the GPU. getTextures uploads a missing pair's low-resolution bitmap at once and hands
 * the full-resolution texture to TextureUploader, so callers get low resolution until the
 * background upload finishes. Eviction frees the oldest pair's GL textures, and an out-of-memory
 * report disables high quality and drops the oldest entry. The constructor queries GL, so it needs
 * a current GL context on the calling thread.
 */
package de.fenvemex.wallpaper.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.android.utils.AppInfo;
import de.fenvemex.wallpaper.gl2.WallpaperGLView.EglHolder;
import de.fenvemex.wallpaper.gl.GlException;
import de.fenvemex.wallpaper.gl.GlIoException;
import de.fenvemex.wallpaper.gl.GlOutOfMemoryException;
import de.fenvemex.wallpaper.gl.Texture;

import java.util.LinkedHashMap;
import java.util.Map;

public class TextureCache {
    private static final Logger log = LoggerFactory.getLogger(TextureCache.class);
    /**
     * Insertion order, not access order: the eldest entry is the first one loaded, and lookups in
     * getTextures do not refresh it.
     */
    private LinkedHashMap<TextureSource, Entry> cache;
    private TextureLoader loader;
    private TextureUploader uploader;
    private int maxGlTextureSize;
    private EglHolder eglHolder;
    private int maxTexturesOnGpu;
    private EventTracker timer = new EventTracker(EventTypes.Category.RENDERING);

    public TextureCache(Context context, EglHolder eglHolder, int maxTexturesOnGPU) {
        this.eglHolder = eglHolder;
        this.maxTexturesOnGpu = maxTexturesOnGPU;
        initialize(context);
    }

    private void initialize(Context context) {
        int[] maxTextureSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        log.debug("Max GL texture size = %d", maxTextureSize[0]);
        maxGlTextureSize = maxTextureSize[0];

        AppInfo appInfo = AppInfo.getInstance(context);
        log.debug("Heap size max:%d", appInfo.memoryClass);
        // Below a memory class of 64 the limit is capped at 2048; a GPU reporting 4096 with a
        // memory class of 48 gets 2048.
        if (appInfo.memoryClass < 64) {
            maxGlTextureSize = Math.min(maxGlTextureSize, 2048);
        }
        log.debug("Max texture size = %d", maxGlTextureSize);

        loader = new TextureLoader(context, maxGlTextureSize);
        // Without an EglHolder no uploader exists, so full-resolution textures are never uploaded
        // and entries keep returning the low-resolution ones.
        if (eglHolder != null){
            uploader = new TextureUploader(eglHolder, context, loader, new TextureUploader.ErrorListener() {
                @Override
                public void onError(GlException e) {
                    // Called from wherever TextureUploader uploads, its worker thread or the
                    // view's queued GL event; only out-of-memory is acted on.
                    if (e instanceof GlOutOfMemoryException) {
                        handleOutOfMemory();
                    }
                }
            });
        }

        cache = new LinkedHashMap<TextureSource, Entry>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<TextureSource, TextureCache.Entry> eldest) {
                // Runs after each put; with a limit of 3, the fourth put releases the oldest
                // pair's GL textures before the map drops it.
                boolean remove = size() > maxTexturesOnGpu;
                if (remove) {
                    log.debug("remove eldest texture:%s", eldest.getValue().fullRes.getSource().toString());
                    eldest.getValue().release();
                }
                return remove;
            }
        };
    }

    /**
     * The texture limit only shrinks once high quality is already off, so the first out-of-memory
     * costs quality and later ones cost one slot each, never going below 1. The first key is the
     * oldest entry in insertion order.
     */
    private void handleOutOfMemory() {
        if (!loader.isHighQuality() && maxTexturesOnGpu > 1) {
            maxTexturesOnGpu--;
            log.debug("Reduced mMaxTexturesOnGPU to:%d", maxTexturesOnGpu);
        }
        log.error("GPU out of memory exception detected. Disable 4K mode");
        loader.setHighQuality(false);
        TextureSource first = cache.keySet().iterator().next();
        cache.get(first).release();
        cache.remove(first);
    }

    /**
     * Creates both textures and caches the entry first, then decodes and uploads only the
     * low-resolution bitmap on this thread, leaving full resolution to the uploader; the timing
     * covers just this synchronous part.
     */
    private Entry loadTexture(TexturePair pair) {
        long start = System.currentTimeMillis();

        Entry e = new Entry();
        e.fullRes = new Texture(pair.fullRes);
        e.lowRes = new Texture(pair.lowRes);
        cache.put(pair.fullRes, e);

        Bitmap lowResBitmap = null;
        try {
            lowResBitmap = loader.loadBitmap(e.lowRes.getSource(), false);
            e.lowRes.upload(lowResBitmap);
        } catch (GlIoException ex) {
            log.error("Unable to load low res texture!");
        } catch (GlException ex) {
            if (!(ex instanceof GlOutOfMemoryException)) {
                throw new RuntimeException("Unable to upload low res texture!" + ex.getMessage(), ex);
            } else {
                handleOutOfMemory();
                // The eldest entry freed may be this one; it stays cached for the retry.
                cache.put(pair.fullRes, e);
                try {
                    // Retries the same bitmap once after space was freed; a second failure is
                    // fatal.
                    if (lowResBitmap != null) {
                        log.debug("Retry upload lowres texture");
                        e.lowRes.upload(lowResBitmap);
                    }
                } catch (Exception retryError) {
                    throw new RuntimeException("Retry texture upload failed!" + ex.getMessage(), retryError);
                }
            }
        } finally {
            // Recycled on every path, because texImage2D has already copied the pixels into GL.
            if (lowResBitmap != null) {
                lowResBitmap.recycle();
            }
        }

        if (uploader != null){
            uploader.enqueue(e.fullRes);
        }

        long duration = System.currentTimeMillis() - start;
        timer.trackTiming("LOAD_LOW_RES", duration);
        return e;
    }

    /**
     * Releases every entry's GL textures and stops the uploader thread; the uploader is not
     * recreated, so later full-resolution textures are queued but never processed.
     */
    public void clear() {
        log.debug("Clear all textures");
        for (Entry e : cache.values()) {
            e.release();
        }
        cache.clear();
        if (uploader != null) {
            uploader.stop();
        }
    }

    public void setLoaderHighQuality(boolean highQuality) {
        loader.setHighQuality(highQuality);
    }

    /**
     * Returns one texture per pair in argument order, loading missing pairs on the way; each is
     * the low-resolution texture until its full upload finishes.
     */
    public Texture[] getTextures(TexturePair... pairs) {
        Texture[] res = new Texture[pairs.length];
        int i = 0;
        for (TexturePair tp : pairs) {
            Entry entry = cache.get(tp.fullRes);
            if (entry == null) {
                log.debug("glTexRes empty");
                entry = loadTexture(tp);
            }
            res[i] = entry.getActive();
            i++;
        }
        return res;
    }

    /**
     * Holds both textures of one pair; getActive prefers full resolution once uploaded, and
     * release frees only the textures that were uploaded.
     */
    class Entry {
        public Texture fullRes;
        public Texture lowRes;

        public Texture getActive() {
            if (fullRes.isLoaded()) {
                return fullRes;
            }
            return lowRes;
        }

        public void release() {
            if (fullRes.isLoaded()) {
                fullRes.delete();
                log.debug("glDelete fullSize texture.");
            }
            if (lowRes.isLoaded()) {
                lowRes.delete();
                log.debug("glDelete low res texture.");
            }
        }
    }
}
