/*
 * Identifies a bitmap by Android resource id and decodes it with the given BitmapFactory options;
 * equals and hashCode use the id while file is null, which lets it serve as a TextureCache key.
 */
package de.fenvemex.wallpaper.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class TextureSource {
    private final int resId;
    private final File file = null;

    public TextureSource(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory returns null and only fills the size fields,
     * which TextureLoader reads in its first pass.
     */
    public Bitmap decode(Context context, BitmapFactory.Options options) {
        Bitmap bitmap;
        if (resId > 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.toString(), options);
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TextureSource) {
            TextureSource other = (TextureSource) o;
            if (file != null){
                return file.equals(other.file);
            }else{
                return resId == other.resId;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (file != null){
            return file.hashCode();
        }
        return resId;
    }
}
