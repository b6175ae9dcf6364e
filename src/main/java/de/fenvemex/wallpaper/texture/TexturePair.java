/*
 * Full- and low-resolution sources of one image; full resolution keys the cache.
 */
package de.fenvemex.wallpaper.texture;

public class TexturePair {
    public final TextureSource fullRes;
    public final TextureSource lowRes;

    public TexturePair(TextureSource fullRes, TextureSource lowRes) {
        this.fullRes = fullRes;
        this.lowRes = lowRes;
    }
}
