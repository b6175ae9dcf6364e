/*
 * Runs in the background on an inexact daily alarm, fetches a JSON list of app announcements and
 * posts a notification for each announced package that is not installed. schedule arms the
 * repeating alarm and cancel removes it, and both get the PendingIntent from alarmIntent. Each
 * delivery runs onHandleIntent on the service's worker thread, which loads a language-specific
 * feed and falls back to a default file. The preferences file apps_on_air_news remembers announced
 * packages, so each package is notified at most once.
 */
package de.fenvemex.android.utils.preferences.community;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.android.utils.AppInfo;
import de.fenvemex.android.utils.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsService extends IntentService {

	private static final String logTag = NewsService.class.getName();

	private final IBinder binder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	NotificationManager notificationManager;

	private static EventTracker tracker = new EventTracker(
			EventTypes.Category.SOCIAL);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public NewsService() {
		super("ServiceNewsUpdate");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Log.d(logTag, "onHandleIntent called");
		fetchNews();
	}

	/**
	 * Reads the whole stream in chunks of 1024 chars, decodes with the platform default charset,
	 * and closes the reader afterwards.
	 */
	private static String readStream(InputStream is) throws IOException {
		final StringBuilder sb = new StringBuilder(1000);
		final BufferedReader r = new BufferedReader(new InputStreamReader(is), 8192);
		final char[] buf = new char[1024];
		int num = -1;
		while ((num = r.read(buf)) != -1) {
			sb.append(buf, 0, num);
		}
		r.close();
		return sb.toString();
	}

	private void fetchNews() {

		AppInfo appInfo = AppInfo.getInstance(this);
		try {
			// The first two characters of the locale pick the feed, for example de_DE loads de.js.
			// The FileNotFoundException that downloadNews throws for any non-200 status switches
			// to default.js.
			String language = appInfo.locale.substring(0, 2);
			try {
				downloadNews(language + ".js");
			} catch (FileNotFoundException fe) {
				downloadNews("default.js");
			}

		} catch (Exception e) {
			// Any other failure is only logged, including a locale shorter than two characters or
			// a failed fallback download.
			Log.e(logTag, "Unable to download news info!", e);
		}
	}

	/** The alarm's intent: schedule and cancel must use the same one. */
	private static PendingIntent alarmIntent(final Context context) {
		Intent intent = new Intent(context, NewsService.class);
		return PendingIntent.getService(context, 0, intent, 0);
	}

	/** Cancels the alarm that schedule sets. */
	public static void cancel(final Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
	}

	public static void schedule(final Context context) {
		PendingIntent pendingIntent = alarmIntent(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancel alarms
		alarmManager.cancel(pendingIntent);
		// The preceding cancel leaves a single alarm after repeated calls. The first delivery
		// comes about 30 minutes from now and later ones roughly every day. The alarm runs on
		// elapsed time and does not wake the device.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30
				* DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, pendingIntent);
		tracker.trackEvent(EventTypes.Severity.SWITCH, "NEW_APPS_NOTIFICATION_SET");
	}

	private void downloadNews(final String fileName) throws IOException {
		String jsonStr = "";
		try {
			// The feed base comes from the news.feed.url system property when it is set, otherwise
			// from a built-in default, and the file name is appended to it.
			URL url = new URL(System.getProperty("news.feed.url", "https://news-feed.example/w/news/") + fileName);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 30 s to read and 60 s to connect.
			conn.setReadTimeout(30 * (int) DateUtils.SECOND_IN_MILLIS);
			conn.setConnectTimeout(60 * (int) DateUtils.SECOND_IN_MILLIS);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			try {
				int responseCode = conn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.e(logTag, "Unable to download because of non 200 response:" + responseCode);
					// Turning the status into FileNotFoundException lets fetchNews retry with the
					// default file.
					throw new FileNotFoundException(conn.getResponseMessage());
				}
				jsonStr = readStream(conn.getInputStream());
			} finally {
				conn.disconnect();
			}

			// The body must be a JSON array of objects, each with the string keys title, message
			// and pkg. Malformed JSON or a missing key raises JSONException, which is logged and
			// stops the remaining entries.
			JSONArray array = new JSONArray(jsonStr);

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String title = object.getString("title");
				String text = object.getString("message");
				String packageName = object.getString("pkg");

				try {
					// The lookup serves as an installed check: only a NameNotFoundException,
					// meaning the package is absent, leads to a notification.
					getPackageManager().getApplicationInfo(packageName, 0);
					Log.d(logTag, "Application:" + packageName + " already installed.");
				} catch (PackageManager.NameNotFoundException e) {
					showNotification(packageName, title, text);
				}

			}
		} catch (JSONException e) {
			Log.e(logTag, "Unable to parse JSON string:" + jsonStr, e);
		}
	}

	private void showNotification(String packageName, String title, String text) {

		SharedPreferences preferences = getSharedPreferences("apps_on_air_news", MODE_PRIVATE);
		// The per-package flag is saved before posting, so later daily runs skip a package that
		// was already announced.
		if (!preferences.getBoolean(packageName, false)) {
			Editor editor = preferences.edit();
			editor.putBoolean(packageName, true);
			editor.apply();
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Play Store page of the advertised app
			String url = "market://details?id=" + packageName + "&referrer=utm_source%3D" +
					"vendor_network" + "%26utm_medium%3Dnotification%26utm_campaign%3D"  +
					AppInfo.getInstance(this).packageName;
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
			notificationIntent.setData(Uri.parse(url));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			Notification note = new Notification.Builder(this).setSmallIcon(R.drawable.logo96).setTicker(text)
					.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).setAutoCancel(true).build();

			// The hash of the package name serves as the notification id, so announcements for
			// different packages normally occupy separate slots.
			notificationManager.notify(packageName.hashCode(), note);
			tracker.trackEvent(EventTypes.Severity.SHOW, "NEW_APPS_NOTIFICATION");
		}
	}
}
