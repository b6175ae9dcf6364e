/*
 * Marks GPU out-of-memory failures so callers can shrink texture use.
 */
package de.fenvemex.wallpaper.gl;

public class GlOutOfMemoryException extends GlException {
    public GlOutOfMemoryException(String message) {
        super(message);
    }
}
