/*
 * Checks a remote news list once a day and posts one notification per advertised package that is
 * not installed and has not been announced before. scheduleUpdates registers a repeating alarm
 * that starts this service, and cancelUpdates removes it. Each creation of the service starts a
 * NewsUpdateThread. loadNews picks a locale-specific file and falls back to a default file, and
 * downloadNews fetches and parses it. The shared preference file "apps_on_air_news" records every
 * package already announced.
 */
package de.fenvemex.wallpaper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import de.fenvemex.android.utils.AppConfig;
import de.fenvemex.android.utils.observer.EventReporter;
import de.fenvemex.wallpaper_daynight.lib.RDrawable;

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

/**
 * Checks periodically via AlarmManager if any new apps are availble in the news portal.
 */
public class ServiceNewsUpdate extends Service
{
	/**
	 * Log tag shared by the static helpers and the instance methods.
	 */
	static final String		TAG	= ServiceNewsUpdate.class.getName();
	NotificationManager		notificationManager;

	@Override
	public IBinder onBind(final Intent intent)
	{
		// Always hands out the same NewsUpdateBinder, which is built with this service instance.
		return binder;
	}

	/**
	 * Read the complete stream as a string.
	 */
	private static String readStream(final InputStream is) throws IOException
	{
		int i = 0;
		final StringBuilder sb = new StringBuilder(1000);
		// InputStreamReader uses the platform default charset here, so the response bytes are
		// decoded with it.
		final BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
		final char[] buffer = new char[1024];
		// Reads in 1024-char chunks until read returns -1, appending only the i chars actually
		// filled.
		while ((i = rd.read(buffer)) != -1)
		{
			sb.append(buffer, 0, i);
		}
		// Closing the reader also closes the underlying connection stream.
		rd.close();
		return sb.toString();
	}

	private final IBinder	binder	= new NewsUpdateBinder(this);

	@Override
	public void onCreate()
	{
		final Thread thread = new NewsUpdateThread(this);
		thread.start();
	}

	public static void scheduleUpdates(final Context context)
	{
		// Request code 0 with the same explicit intent yields the same PendingIntent that
		// cancelUpdates builds, so cancel matches it.
		final PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(context, ServiceNewsUpdate.class), 0);
		final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancel existing ones first
		alarm.cancel(pintent);

		// Update once per day
		alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pintent);
		// ELAPSED_REALTIME does not wake the device, and the first run is one full day after
		// scheduling.
		EventReporter.report(context, "NEW_APPS_NOTIFICATION");
	}

	public static void cancelUpdates(final Context context)
	{
		final PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(context, ServiceNewsUpdate.class), 0);
		final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
		EventReporter.report(context, "NO_NEW_APPS_NOTIFICATION");
	}

	/**
	 * Downloads the news file for the configured locale, falling back to the default news file
	 * if there is none for it.
	 */
	static void loadNews(final ServiceNewsUpdate update)
	{
		final AppConfig config = AppConfig.getInstance(update);
		try
		{
			// For example, a locale of "de_DE" gives "de.js". A locale shorter than two characters
			// makes substring throw, which the outer catch logs.
			final String prefix = config.locale.substring(0, 2);
			try
			{
				update.downloadNews(prefix + ".js");
			}
			catch (final FileNotFoundException e)
			{
				// downloadNews throws FileNotFoundException on any non-200 response, so a missing
				// locale file lands here. Any failure of this fallback is only logged.
				update.downloadNews("default.js");
			}
		}
		catch (final Exception e)
		{
			Log.e(TAG, "Unable to download news info!", e);
		}
	}

	/**
	 * Checks the online news portal for new apps availble for the user. If an app is installed it
	 * will not be displayed. If it was already shown the app won't be shown again.
	 * 
	 * @throws IOException
	 */
	private void downloadNews(String oaid) throws IOException
	{
		final String url = "http://studio.example/w/news/" + oaid;
		String content = "";
		try
		{
			final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Read timeout is 30 s and connect timeout is 60 s.
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			try
			{
				final int response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK)
				{
					final InputStream is = conn.getInputStream();
					content = readStream(is);
				}
				else
				{
					Log.e(TAG, "Unable to download because of non 200 response:" + response);
					// This signals loadNews to retry with the default file. Other IOExceptions
					// from the connection propagate unchanged.
					throw new FileNotFoundException();
				}
			}
			finally
			{
				// Disconnects before parsing; by this point the body is already fully held in
				// content.
				conn.disconnect();
			}

			// Expects a top-level array of objects. A missing "title", "message" or "pkg" key
			// throws JSONException, which skips every remaining entry.
			final JSONArray data = new JSONArray(content);
			for (int i = 0; i < data.length(); i++)
			{
				final JSONObject ai = data.getJSONObject(i);
				final String title = ai.getString("title");
				final String message = ai.getString("message");
				final String pkg = ai.getString("pkg");
				try
				{
					// already installed, nothing to announce
					this.getPackageManager().getApplicationInfo(pkg, 0);
				}
				catch (final PackageManager.NameNotFoundException e)
				{
					// Only reached when the package is not installed; this file maps each package
					// name to true once it has been announced.
					final SharedPreferences prefs = this.getSharedPreferences("apps_on_air_news", Context.MODE_PRIVATE);
					if (prefs.getBoolean(pkg, false) != true)
					{
						final SharedPreferences.Editor edit = prefs.edit();
						// The flag is committed before the notification is built, so each package
						// is announced at most once.
						edit.putBoolean(pkg, true);
						edit.commit();

						notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						final Notification note = new Notification(RDrawable.logo, message, System.currentTimeMillis());
						note.flags |= Notification.FLAG_AUTO_CANCEL;
						final Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
						notificationIntent.setData(Uri.parse("market://details?id=" + Uri.encode(pkg) + "&referrer=utm_source%3Dexample_studio%26utm_medium%3Dnotification%26utm_campaign%3D"
								+ AppConfig.getInstance(this).campaign));
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
						note.setLatestEventInfo(this, "Example Studio", message, contentIntent);
						// Using the package's hashCode as the id gives each package its own
						// notification slot; the same package reuses its slot.
						notificationManager.notify(pkg.hashCode(), note);
						EventReporter.report(this, "SHOW_NEW_APPS_NOTIFICATION");
					}
				}
			}

		}
		catch (final JSONException e)
		{
			Log.e(TAG, "Unable to parse JSON string:" + content, e);
		}
	}
}
