package de.fenvemex.wallpaper.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import de.fenvemex.host.GlDevice;
import de.fenvemex.wallpaper.gl.GlIoException;
import de.fenvemex.wallpaper.gl.Texture;
import de.fenvemex.wallpaper_hongkong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static de.fenvemex.daynightwallpaper.WallpaperTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> samples = new ArrayList<>();
	private int failures;
	private int width = 4096, height;
	private boolean undecodable;
	/** An image of that size whose decoding runs out of memory the given number of times. */
	private final TextureSource source = new TextureSource(1) {
		@Override
		public Bitmap decode(Context c, BitmapFactory.Options o) {
			if (o.inJustDecodeBounds) {
				o.outWidth = width;
				o.outHeight = height;
				return null;
			}
			samples.add(o.inSampleSize);
			if (failures-- > 0)
				throw new OutOfMemoryError();
			return undecodable ? null : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
	};

	/** The GPU runs out of memory at the next error check. */
	@Implements(GLES20.class)
	public static class Oom extends GlDevice.Gles {
		public static final AtomicBoolean pending = new AtomicBoolean();

		@Implementation
		protected static int glGetError() {
			return pending.getAndSet(false) ? GLES20.GL_OUT_OF_MEMORY : 0;
		}
	}

	private static TexturePair pair(int fullRes, int lowRes) {
		return new TexturePair(new TextureSource(fullRes), new TextureSource(lowRes));
	}

	@Test
	public void loaderHalvesItsLimitWhenMemoryRunsOutKeepsItAndStopsAt64() throws Exception {
		TextureLoader loader = new TextureLoader(context, 1024);
		failures = 2;
		loader.loadBitmap(source, true);
		loader.loadBitmap(source, true);
		// a source that does not decode fails at once and leaves the limit as it is
		undecodable = true;
		try {
			loader.loadBitmap(source, true);
			fail();
		} catch (GlIoException expected) {
		}
		undecodable = false;
		loader.loadBitmap(source, true);
		assertEquals(Arrays.asList(4, 8, 16, 16, 16, 16), samples);
		samples.clear();
		loader = new TextureLoader(context, 4096);
		loader.setHighQuality(false);
		loader.loadBitmap(source, false);
		// a little wider than the limit, or narrow but taller: halved until both sides fit
		width = 3000;
		loader.loadBitmap(source, false);
		width = 1000;
		height = 3000;
		loader.loadBitmap(source, false);
		assertEquals(Arrays.asList(2, 2, 2), samples);
		samples.clear();
		width = 4096;
		height = 0;
		loader = new TextureLoader(context, 128);
		failures = 9;
		try {
			loader.loadBitmap(source, true);
			fail();
		} catch (OutOfMemoryError expected) {
			assertEquals(Arrays.asList(32, 64), samples);
		}
	}

	@Test
	@Config(shadows = Oom.class)
	public void cacheEvictsByInsertionOrderAndShrinksOnOutOfMemoryInLowQuality() {
		TexturePair day = pair(R.drawable.peak_day_4096, R.drawable.peak_day_1024);
		TexturePair night = pair(R.drawable.peak_night_4096, R.drawable.peak_night_1024);
		TexturePair dusk = pair(R.drawable.peak_sunset1_4096, R.drawable.peak_sunset1_1024);
		TexturePair dawn = pair(R.drawable.peak_sunset2_4096, R.drawable.peak_sunset2_1024);
		// no EGL holder, so no uploader: the low-res textures are shown
		TextureCache cache = new TextureCache(context, null, 2);
		cache.getTextures(day, night);
		cache.getTextures(day);
		assertSame(dusk.lowRes, cache.getTextures(dusk)[0].getSource());
		assertEquals(Arrays.asList(night.fullRes, dusk.fullRes), new ArrayList<>(((java.util.Map<?, ?>) field(cache, "cache")).keySet()));

		cache = new TextureCache(context, null, 3);
		cache.setLoaderHighQuality(false);
		cache.getTextures(day, night);
		Oom.pending.set(true);
		cache.getTextures(dusk);
		cache.getTextures(dawn);
		assertEquals(Arrays.asList(dusk.fullRes, dawn.fullRes), new ArrayList<>(((java.util.Map<?, ?>) field(cache, "cache")).keySet()));

		// out of memory while the only entry is the one loading: it stays cached and is not loaded again
		cache = new TextureCache(context, null, 2);
		Oom.pending.set(true);
		Texture shown = cache.getTextures(day)[0];
		assertSame(shown, cache.getTextures(day)[0]);
	}
}
