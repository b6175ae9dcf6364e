/*
 * Checked exception for GL failures; out-of-memory subclasses it.
 */
package de.fenvemex.wallpaper.gl;

public class GlException extends Exception {
    public GlException(String message) {
        super(message);
    }
}
