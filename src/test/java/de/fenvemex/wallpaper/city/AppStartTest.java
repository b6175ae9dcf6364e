/*
 * Starts the app once as a device would, in a single test. It checks App's scene list, with
 * hk_peak first and as the settings' default, and that the analytics sink is an AnalyticsTracker.
 * It then opens the main screen with four tabs and a visible pager. Last, it drives the live
 * wallpaper through WallpaperHost until it reports running. The println lines only echo progress
 * to the test output.
 */
package de.fenvemex.wallpaper.city;

import android.support.design.widget.TabLayout;
import android.view.View;

import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.daynightwallpaper.analytics.AnalyticsTracker;
import de.fenvemex.host.WallpaperHost;
import de.fenvemex.wallpaper.city.ui.MainActivity;
import de.fenvemex.wallpaper_hongkong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The README's start: App, then the main screen, then the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void appStartsWithItsSceneAndOpensMainScreenAndWallpaper() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertEquals("hk_peak", app.getPovs().get(0).name);
		assertEquals("hk_peak", WallpaperSettings.getDefaultScene().name);
		// The sink is set up during App startup, so it exists before any screen opens.
		assertTrue(UsageSession.getSink() instanceof AnalyticsTracker);
		System.out.println("App started: " + app.getClass().getName() + " scenes=" + app.getPovs().size());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
		assertEquals(4, tabs.getTabCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
		System.out.println("MainActivity shown: tabs=" + tabs.getTabCount());

		WallpaperHost wallpaper = new WallpaperHost().surface(1080, 1920);
		// Visibility comes only after the surface exists, in the order the system uses; the
		// wallpaper reports running once it is visible.
		wallpaper.engine.onVisibilityChanged(true);
		assertTrue(DayNightGLWallpaper.isRunning());
		System.out.println("Wallpaper running: " + DayNightGLWallpaper.isRunning());
	}
}
