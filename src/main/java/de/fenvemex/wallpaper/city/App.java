/*
 * Builds the wallpaper's list of points of view. Here that list is a single Tile holding a fixed
 * location, a localized name and description, and day, night and two sunset texture pairs. Each
 * pair couples a _4096 and a _1024 drawable. The base class calls createPovs during startup and
 * uses the first entry as the default scene.
 */
package de.fenvemex.wallpaper.city;

import de.fenvemex.wallpaper.texture.Point2D;
import de.fenvemex.wallpaper.texture.TexturePair;
import de.fenvemex.wallpaper.texture.TextureSource;
import de.fenvemex.wallpaper.texture.Tile;
import de.fenvemex.wallpaper_hongkong.R;

import java.util.ArrayList;
import java.util.List;

public class App extends BaseWallpaperApp {

	@Override
	protected List<Tile> createPovs() {
		List<Tile> povs = new ArrayList<>();

		Point2D location = new Point2D(22.263247, 114.158797);
		TexturePair peak_day = new TexturePair(new TextureSource(R.drawable.peak_day_4096), new TextureSource(R.drawable.peak_day_1024));
		TexturePair peak_night = new TexturePair(new TextureSource(R.drawable.peak_night_4096), new TextureSource(R.drawable.peak_night_1024));
		TexturePair peak_sunset1 = new TexturePair(new TextureSource(R.drawable.peak_sunset1_4096), new TextureSource(R.drawable.peak_sunset1_1024));
		TexturePair peak_sunset2 = new TexturePair(new TextureSource(R.drawable.peak_sunset2_4096), new TextureSource(R.drawable.peak_sunset2_1024));
		// Both arrays hold the same two sunset pairs in opposite order, so the Tile receives both
		// orderings of sunset1 and sunset2.
		TexturePair[] peak_sunset_alternate = { peak_sunset1, peak_sunset2 };
		TexturePair[] peak_sunset_alternate_reverse = { peak_sunset2, peak_sunset1 };
		Tile town = new Tile("hk_peak",
				location,
				getString(R.string.city_name),
				getString(R.string.location_description_peak),
				peak_day, peak_night, peak_sunset_alternate, peak_sunset_alternate_reverse);
		povs.add(town);

		return povs;
	}
}
