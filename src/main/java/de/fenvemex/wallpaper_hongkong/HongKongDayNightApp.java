/*
 * After the base free app initializes, builds a single day/night configuration from three night
 * drawables and stores it in the inherited configs field.
 */
package de.fenvemex.wallpaper_hongkong;

import de.fenvemex.wallpaper.Wallpaper;
import de.fenvemex.wallpaper_daynight.lib.ads.FreeDayNightApp;
import de.fenvemex.wallpaper_daynight.lib.BasicDayNightConfig;
import de.fenvemex.wallpaper_daynight.lib.DayNightConfig;
import de.fenvemex.wallpaper_daynight.lib.DayNightSetup;

public class HongKongDayNightApp extends FreeDayNightApp {

	@Override
	public void onCreate() {
		super.onCreate();
		
		int[] nightImages = new int[] {
				R.drawable.night1_b,
				R.drawable.night2_b,
				R.drawable.night3_b
				};
		// The same three drawables in reverse order, passed to DayNightSetup alongside the forward
		// list.
		int[] nightImagesReverseTrain = new int[] {
				R.drawable.night3_b,
				R.drawable.night2_b,
				R.drawable.night1_b
				};
		Wallpaper wp = new Wallpaper();
		DayNightSetup dnC = new DayNightSetup(wp, nightImages, nightImagesReverseTrain);
		
		DayNightConfig[] dayNightConfigs = new DayNightConfig[1];
		dayNightConfigs[0] = new BasicDayNightConfig(this, dnC);

		// Set after super.onCreate, so configs holds this one-element array once onCreate returns.
		configs = dayNightConfigs;
	}
}
