/*
 * Drives the community tab (index 2) and the about tab (index 3) of the main screen under
 * Robolectric. It taps cells and checks the view intents they start, the analytics log lines, the
 * notification setting with its alarm, and the analytics opt-out. open() finds the visible pager
 * page, and tap() reads the data of the next started activity. handles() registers activities for
 * URI schemes, which steers whether a link opens an app or the browser.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.fenvemex.android.utils.preferences.community.NewsService;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.wallpaper.city.ui.MainActivity;
import de.fenvemex.wallpaper_hongkong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community and about tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunityAboutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Taps the tab and gives the cells of the page it shows. */
	private static ViewGroup open(MainActivity main, int tab) {
		((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(tab).performClick();
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
		// Precondition: some pager child is visible. Past the last child, getChildAt returns null
		// and the call throws.
		for (int i = 0; ; i++)
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE)
				return (ViewGroup) pager.getChildAt(i).findViewById(R.id.view_list);
	}

	/** Taps the cell and gives the address of the page it opened. */
	private String tap(ViewGroup cells, int i) {
		cells.getChildAt(i).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap reads its own intent.
		// If the tap started nothing, it returns null and getDataString throws.
		return shadowOf(app).getNextStartedActivity().getDataString();
	}

	private static boolean logged(String text) {
		// Unlike a prefix match, this finds the text anywhere in a message, so it also matches a
		// parameter such as ca_value=BROWSER.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	private void handles(String pkg, String... schemes) {
		ComponentName c = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(c);
		// An implicit VIEW intent resolves to an activity only through a filter with this action,
		// the DEFAULT category and a matching scheme.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String s : schemes)
			filter.addDataScheme(s);
		pm.addIntentFilterForActivity(c, filter);
	}

	@Test
	public void communityOpensAppOrBrowserAndKeepsNotificationChoice() {
		// A Facebook app and a browser; no Play Store and no Twitter app.
		shadowOf(app).checkActivities(true);
		// A browser for http and https, and an app for the fb scheme only; no activity handles any
		// store scheme.
		handles("com.example.browser", "http", "https");
		handles("com.example.fb", "fb");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup cells = open(main, 2);
		// With no store app, the store link opens as an http address. It carries a URL-encoded
		// referrer built from the package name.
		assertEquals("http://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3D"
				+ "de.fenvemex.wallpaper_hongkong%26utm_medium%3Down_app%26utm_campaign%3Dmore_apps", tap(cells, 0));
		// An app handles fb, so the page opens there and not in the browser.
		assertEquals("fb://page/YOUR_PAGE_ID", tap(cells, 1));
		// No app handles this service's own scheme, so its https address opens in the browser.
		assertEquals("https://twitter.com/intent/user?screen_name=examplestudio", tap(cells, 2));
		// Cell 3 is the notification checkbox. The first tap turns notifications on and schedules
		// one alarm whose pending intent targets NewsService; the second tap cancels it.
		cells.getChildAt(3).performClick();
		assertTrue(logged("SOCIAL_MOREAPPS_NO_PLAYSTORE_CLICK"));
		// The store link's fallback is logged with ca_value=BROWSER.
		assertTrue(logged("ca_value=BROWSER"));
		assertTrue(WallpaperSettings.getInstance(app).areNotificationsEnabled());
		assertTrue(((CheckBox) cells.getChildAt(3).findViewById(R.id.checkbox)).isChecked());
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(NewsService.class.getName(),
				shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		cells.getChildAt(3).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aboutOpensLinksAndAnalyticsOptOutStaysAfterRestart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup cells = open(main, 3);
		assertEquals("http://studio.example", tap(cells, 0));
		assertEquals("https://studio.example/w/privacy.htm", tap(cells, 1));
		assertTrue(logged("ABOUT_PRIVACY_POLICY_CLICK"));
		// Cell 2 toggles the analytics opt-out; the log shows collection turned off.
		cells.getChildAt(2).performClick();
		assertTrue(logged("collection enabled false"));

		// The process starts again: App reads the stored opt-out, and clicks reach no analytics.
		ShadowLog.clear();
		// Calling onCreate again reruns App startup on the same application, which reads the
		// stored opt-out. The log is cleared first, so only lines from after the restart count.
		app.onCreate();
		cells = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 3);
		assertTrue(((CheckBox) cells.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
		// Tapping the privacy link again must log no click event. This shows the opt-out came back
		// with the new process.
		cells.getChildAt(1).performClick();
		assertTrue(logged("collection enabled false"));
		assertFalse(logged("ABOUT_PRIVACY_POLICY_CLICK"));
	}
}
