/*
 * Callbacks that WallpaperGLView drives: initialize on surface creation, resize on surface change,
 * draw per frame, release on destroy.
 */
package de.fenvemex.wallpaper.gl2;

import android.content.Context;

public interface WallpaperRenderer {

    void initialize(Context context, WallpaperGLView.EglHolder eglHolder);

    void release();

    void resize(int width, int height);

    void draw(Context context);
}
