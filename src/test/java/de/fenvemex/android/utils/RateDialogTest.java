/*
 * Drives the rate dialog through the preferences file "AOA_RATE", whose show_next time and
 * show_again flag decide whether stopping the main screen starts RateDialog. stopMain builds
 * MainActivity through setup and stop and returns the intent it started, or null. press opens
 * RateDialog with that intent, clicks a button of the latest alert dialog, and idles the main
 * looper so the click's posted work has run before the asserts.
 */
package de.fenvemex.android.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.wallpaper.city.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate dialog, due when the main screen stops; rate, remind later, never. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("AOA_RATE", 0);

	/** The main screen stops; gives the activity it started, if any. */
	private Intent stopMain() {
		Robolectric.buildActivity(MainActivity.class).setup().stop();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Shows the dialog the intent starts and presses the button. */
	private void press(Intent rate, int button) {
		Robolectric.buildActivity(RateDialog.class, rate).setup();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dueDialogRatesRemindsOrNeverShowsAgain() {
		// Due long ago; the new-apps prompt is kept out of the way.
		prefs.edit().putLong("show_next", 1).commit();
		WallpaperSettings.getInstance(app).setNotifications(true);
		// Without a Play Store the dialog is never shown.
		assertNull(stopMain());

		// Clearing the cached AppInfo makes the next lookup see the package manager after the
		// store activity below is added.
		ReflectionHelpers.setStaticField(AppInfo.class, "instance", null);
		ComponentName store = new ComponentName("com.android.vending", "Store");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
		// The fake store answers ACTION_VIEW for the market scheme, which is what the dialog needs
		// in order to be shown.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
		Intent rate = stopMain();
		assertEquals(RateDialog.class.getName(), rate.getComponent().getClassName());

		press(rate, AlertDialog.BUTTON_NEUTRAL);
		// Remind later moves show_next about a day ahead; the hour of slack covers the time taken
		// between the click and this check.
		assertTrue(prefs.getLong("show_next", 0) > System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS - DateUtils.HOUR_IN_MILLIS);
		assertNull(stopMain());

		// Rate opens the store's details page for this package and stops further prompts.
		press(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(prefs.getBoolean("show_again", true));

		// Clearing resets show_again and makes the dialog due again, so the next assertion shows
		// that never alone turns it off.
		prefs.edit().clear().putLong("show_next", 1).commit();
		press(rate, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("show_again", true));
		assertNull(stopMain());
	}
}
