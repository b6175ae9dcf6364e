/*
 * Owns one GL 2D texture for a TextureSource: upload creates the texture name, sets linear
 * filtering, copies a bitmap into level 0 and marks it loaded, after which bind and delete act on
 * that name. checkGlError turns the GL error flag into exceptions and separates out-of-memory so
 * callers can free textures.
 */
package de.fenvemex.wallpaper.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.wallpaper.texture.TextureSource;

public class Texture {
    private static final Logger log = LoggerFactory.getLogger(Texture.class);
    protected TextureSource source;
    protected int[] handles;
    private boolean loaded = false;

    public Texture(TextureSource source) {
        this.source = source;
    }

    /**
     * Throws on the first pending GL error: GL_OUT_OF_MEMORY becomes the checked
     * GlOutOfMemoryException and anything else an unchecked RuntimeException, so only
     * out-of-memory is meant to be recovered from.
     */
    public static void checkGlError(String op) throws GlOutOfMemoryException {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            log.error(op + ": glError " + error);
            if (error == GLES20.GL_OUT_OF_MEMORY) {
                throw new GlOutOfMemoryException("Out of memory! Unable to process: " + op);
            }
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public void upload(Bitmap bitmap) throws GlException {
        handles = new int[1];
        GLES20.glGenTextures(1, handles, 0);
        // A zero name means generation failed; checking the error flag first lets an out-of-memory
        // cause surface as GlOutOfMemoryException.
        if (handles[0] == 0) {
            checkGlError("glGenTextures");
            throw new GlException("Error get texture handle.");
        }
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);

        // Set filtering.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        log.debug("Upload texture");
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("GLUtils.texImage2D");

        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public TextureSource getSource() {
        return source;
    }

    /**
     * Needs a prior upload, since handles is only created there.
     */
    public void bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handles[0]);
    }

    public void delete() {
        GLES20.glDeleteTextures(1, handles, 0);
    }
}
