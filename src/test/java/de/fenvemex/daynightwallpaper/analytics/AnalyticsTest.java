/*
 * Checks what the app's analytics code reports under Robolectric: the install-referrer broadcast,
 * the wallpaper's visible-time event, and how tracked events become event names and bundle keys.
 * The first two tests read events back from the log lines under tag Analytics through events().
 * The third test swaps the static dh instance for a subclass that records each name and Bundle. It
 * then installs a fresh AnalyticsTracker as the UsageSession sink, so every tracked call lands in
 * that subclass in call order.
 */
package de.fenvemex.daynightwallpaper.analytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.b.dh;

import de.fenvemex.a.tracking.AnalyticsEvent;
import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes.Category;
import de.fenvemex.a.tracking.UsageSession;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.host.WallpaperHost;
import de.fenvemex.solar.SceneSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The referrer, the visible-time event, and the event names and keys the analytics sink sends. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * The application Robolectric built for this test; its package manager resolves the receiver
	 * and its shared preferences hold the stored referrer.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The events of that name the analytics stand-in wrote to the log. */
	private static List<String> events(String name) {
		List<String> events = new ArrayList<>();
		// The match is on the prefix "event NAME " with its trailing space, so a name that starts
		// another name, such as MAIN_SHOWN against MAIN_SHOWN_TIME, is not counted.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			if (item.msg.startsWith("event " + name + " "))
				events.add(item.msg);
		return events;
	}

	/** The broadcast reaches a new instance of the receiver the manifest names, as on a device. */
	private void referrer(String referrer) throws Exception {
		// setPackage limits the query to this app's own receivers, so get(0) below is one the
		// manifest declares for this action; with none, get(0) throws.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer);
		// The receiver is created through its no-argument constructor for each broadcast, so
		// nothing kept in a receiver object carries over between two calls.
		String name = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void referrerIsStoredAndLogged() throws Exception {
		referrer("utm_source=promo");
		// The empty referrer comes second. The stored value must stay the first one, yet both
		// broadcasts are logged, hence the count of 2.
		referrer("");
		assertEquals("utm_source=promo", app.getSharedPreferences("REFERRER_OBSERVER", 0).getString("REFERRER", null));
		List<String> events = events("SOCIAL_referrer_DETECT");
		assertEquals(2, events.size());
		// ca_value carries the referrer text as received.
		assertTrue(events.get(0).contains("ca_value=utm_source=promo"));
	}

	/** The wallpaper is shown for a little over the 500 ms that count. */
	private static void showFor600ms(WallpaperHost wallpaper) throws InterruptedException {
		wallpaper.engine.onVisibilityChanged(true);
		Thread.sleep(600);
		wallpaper.engine.onVisibilityChanged(false);
	}

	@Test
	public void visibleTimeWithModesAndSceneIsSentUnlessOptedOut() throws Exception {
		WallpaperSettings settings = WallpaperSettings.getInstance(app);
		settings.setViewMode(WallpaperSettings.ViewMode.GYRO_MOTION);
		settings.setSunsetSunriseMode(SceneSelector.SceneMode.MANUAL);
		// The surface is created and sized before any visibility change, in the order the system
		// uses.
		WallpaperHost wallpaper = new WallpaperHost().surface(1080, 1920);
		showFor600ms(wallpaper);
		List<String> events = events("MAIN_WALLPAPER_VISIBLE_TIME");
		// One visible period of 600 ms gives exactly one event.
		assertEquals(1, events.size());
		String event = events.get(0);
		for (String value : new String[] {"value=0", "ca_view_mode=GYRO_MOTION", "ca_sunrise_sunset_mode=MANUAL",
				"ca_scene_id=hk_peak"})
			assertTrue(event, event.contains(value));

		// The opt-out is set on the installed sink. The second 600 ms period must then add
		// nothing, so the count stays at 1.
		UsageSession.getSink().setOptOut(true);
		showFor600ms(wallpaper);
		assertEquals(1, events("MAIN_WALLPAPER_VISIBLE_TIME").size());
	}

	@Test
	public void sinkNamesEventsAndSendsFixedKeysAndTiming() {
		final List<String> names = new ArrayList<>();
		final List<Bundle> bundles = new ArrayList<>();
		// The recorded name and Bundle are exactly what the tracker hands to dh.a, with nothing in
		// between.
		ReflectionHelpers.setStaticField(dh.class, "instance", new dh() {
			@Override
			public void a(String eventName, Bundle eventParams) {
				names.add(eventName);
				bundles.add(eventParams);
			}
		});
		// A fresh AnalyticsTracker becomes the sink, so EventTracker calls go through it into the
		// replaced dh.
		ReflectionHelpers.setStaticField(UsageSession.class, "sink", new AnalyticsTracker(app));

		// Five calls in order, so index i of names and bundles belongs to the i-th call. Index 3
		// is the negative timing, and index 4 is the CONTENT card.
		new EventTracker(Category.ABOUT).track("LINK", "web");
		new EventTracker(Category.SOCIAL).track("SHARE");
		new EventTracker(Category.MAIN).trackTiming("SHOWN", 1200, new AnalyticsEvent("scene_id", "hk"));
		new EventTracker(Category.MAIN).trackTiming("SHOWN", -5);
		new EventTracker(Category.CONTENT).track("CARD");
		// Clicks are named CATEGORY_LABEL_CLICK and timings CATEGORY_LABEL_TIME. The CONTENT
		// category maps to select_content, with its label kept in ca_label.
		assertEquals("[ABOUT_LINK_CLICK, SOCIAL_SHARE_CLICK, MAIN_SHOWN_TIME, MAIN_SHOWN_TIME, select_content]",
				names.toString());
		assertEquals("CARD", bundles.get(4).getString("ca_label"));

		Bundle click = bundles.get(0);
		assertEquals("ABOUT", click.getString("ca_category"));
		assertEquals("CLICK", click.getString("ca_action"));
		assertEquals("LINK", click.getString("ca_label"));
		assertEquals("web", click.getString("ca_value"));
		// A track call without a value still sends ca_value, as the text "null".
		assertEquals("null", bundles.get(1).getString("ca_value"));

		Bundle timing = bundles.get(2);
		// A non-negative time goes as a long under value, and not under ca_value. Extra
		// AnalyticsEvent pairs get a ca_ prefix, so scene_id becomes ca_scene_id.
		assertEquals(1200L, timing.get("value"));
		assertEquals("TIME", timing.getString("ca_action"));
		assertEquals("hk", timing.getString("ca_scene_id"));
		assertFalse(timing.containsKey("ca_value"));
		// A negative time is not a count: it goes as text.
		assertEquals("-5", bundles.get(3).getString("ca_timing"));
		assertFalse(bundles.get(3).containsKey("value"));
	}
}
