/*
 * IOException variant raised when a texture bitmap cannot be decoded.
 */
package de.fenvemex.wallpaper.gl;

import java.io.IOException;

public class GlIoException extends IOException {
    public GlIoException(String message) {
        super(message);
    }
}
