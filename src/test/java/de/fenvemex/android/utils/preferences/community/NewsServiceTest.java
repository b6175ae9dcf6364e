/*
 * Tests the news feed path end to end. The third stop of the main screen starts NewAppsActivity,
 * whose positive button enables notifications and sets a daily alarm for NewsService. The feed
 * test serves files from stubs/feed over a local HttpServer, points the service at it through the
 * news.feed.url system property, and runs the alarm's intent directly. Notifications are then
 * checked by their id, the hashCode of the app's package name.
 */
package de.fenvemex.android.utils.preferences.community;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.DateUtils;

import com.sun.net.httpserver.HttpServer;

import de.fenvemex.android.utils.AppInfo;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.wallpaper.city.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-apps prompt schedules the news service, which notifies of new apps. */
@RunWith(RobolectricTestRunner.class)
public class NewsServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@After
	public void stopFeed() {
		// The property is removed so later tests do not point at a stopped server; server is null
		// when the feed test did not run.
		System.clearProperty("news.feed.url");
		if (server != null)
			server.stop(0);
	}

	/** The service's scheduled alarm. */
	private ShadowAlarmManager.ScheduledAlarm alarm() {
		// Read from the shadowed AlarmManager, so NewsService.schedule must have run before this
		// is called.
		return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
	}

	@Test
	public void promptFromThirdStartSchedulesNewsDaily() {
		// The first two stops start nothing; only the third start brings the prompt.
		for (int start = 1; start < 3; start++) {
			Robolectric.buildActivity(MainActivity.class).setup().stop();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		Robolectric.buildActivity(MainActivity.class).setup().stop();
		// The activity is built from the intent the third stop started.
		Robolectric.buildActivity(NewAppsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.getIntervalMs());
		assertEquals(NewsService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(WallpaperSettings.getInstance(app).areNotificationsEnabled());
	}

	/** Runs the service as its alarm starts it, in the language given. */
	private void runAlarm(String language) {
		RuntimeEnvironment.setQualifiers(language);
		ReflectionHelpers.setStaticField(AppInfo.class, "instance", null);
		NewsService.schedule(app);
		// The alarm's saved intent is handed to the service, so the service sees exactly what the
		// alarm would deliver.
		Intent intent = shadowOf(alarm().operation).getSavedIntent();
		// handleIntent runs the work on the test thread, so its notifications exist when this
		// returns.
		Robolectric.buildIntentService(NewsService.class, intent).create().handleIntent();
	}

	@Test
	public void feedOfLanguageOrDefaultNotifiesEachNewAppOnce() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			File file = new File("stubs/feed", ex.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file gives 404, and a length of -1 tells HttpServer there is no body; an
			// empty file is sent the same way.
			ex.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("news.feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		shadowOf(app.getPackageManager()).installPackage(weather);
		ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

		// No en.js: default.js, whose weather app is installed.
		runAlarm("en");
		assertEquals(1, notes.size());
		Notification clock = notes.getNotification("com.example.clock".hashCode());
		assertEquals("A simple clock app from the same maker.", clock.tickerText);
		assertEquals("Example Clock", clock.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(clock.tickerText, clock.extras.getString(Notification.EXTRA_TEXT));
		// The notification's link opens the store page for the clock with a referrer appended.
		assertTrue(shadowOf(clock.contentIntent).getSavedIntent().getDataString()
				.startsWith("market://details?id=com.example.clock&referrer="));

		// de.js lists the clock alone, already told; weather is no longer installed.
		shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
		runAlarm("de");
		assertEquals(1, notes.size());
		// The same object under the clock's id shows that no second notification was posted for an
		// app already told.
		assertSame(clock, notes.getNotification("com.example.clock".hashCode()));
	}
}
