/*
 * Tests the settings tab (index 1) of the main screen, checking that its two cells keep
 * WallpaperSettings and their widgets in step. Cell 0 holds the view-mode tabs with zoom, speed
 * and sensitivity bars. Cell 1 holds the sun-mode tabs with sunrise and sunset times, slideshow
 * delay and a permission button. Settings written before openSettingsTab are the ones the cells
 * start from. Visibility is checked as a string of V or - per id, in the order given.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.WallpaperSettings;
import de.fenvemex.solar.SceneSelector.SceneMode;
import de.fenvemex.solar.SunCalculator;
import de.fenvemex.wallpaper.city.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the main screen while the wallpaper runs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {
	/**
	 * The same singleton the app gets from getInstance, so values set here are the ones the
	 * fragment reads and writes.
	 */
	private final WallpaperSettings settings = WallpaperSettings.getInstance(RuntimeEnvironment.getApplication());
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void openSettingsTab() {
		Robolectric.setupService(DayNightGLWallpaper.class);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(1).performClick();
	}

	/** A view of cell 0 (view mode) or 1 (sun mode); the list makes new views on each rebuild. */
	private View cell(int cell, int id) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
		// The last pager child is taken as the settings list.
		ViewGroup list = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
		// The list's first child holds the cells as its children, in order.
		return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(cell)).findViewById(id);
	}

	private View tab(int cell, int index) {
		return ((ViewGroup) cell(cell, R.id.tablayout)).getChildAt(index);
	}

	private String shown(int cell, int... ids) {
		String s = "";
		for (int id : ids) {
			// One character per id: V for VISIBLE, and - for INVISIBLE or GONE alike. So three ids
			// give strings such as "V-V".
			s += cell(cell, id).getVisibility() == View.VISIBLE ? "V" : "-";
		}
		return s;
	}

	private String text(int id) {
		return ((TextView) cell(1, id)).getText().toString();
	}

	private static String hm(Date date) {
		// Uses the default locale's short time style, so expected and shown times match in any
		// locale.
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}

	private static String hm(int hour, int minute) {
		// Only hour and minute are set; the date stays today, which a time-only format does not
		// show.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return hm(c.getTime());
	}

	@Test
	public void viewModeTabsShowTheirSeekBarsAndSaveValues() {
		// STATIC with zoom 70 is stored before opening. Tab 0 is then selected and all three bars
		// are hidden, yet the zoom bar already holds 70.
		settings.setViewMode(WallpaperSettings.ViewMode.STATIC);
		settings.setViewModeZoom(70);
		openSettingsTab();
		int[] bars = {R.id.zoom_factor_layout, R.id.speed_layout, R.id.sensitivity_layout};
		assertTrue(tab(0, 0).isSelected());
		assertEquals("---", shown(0, bars));
		assertEquals(70, ((SeekBar) cell(0, R.id.zoom_factor_seekbar)).getProgress());

		// Tab 2 is GYRO_MOTION, which shows zoom and sensitivity. Tab 1 is AUTO_MOVE, which shows
		// zoom and speed.
		tab(0, 2).performClick();
		assertEquals(WallpaperSettings.ViewMode.GYRO_MOTION, settings.getViewMode());
		assertEquals("V-V", shown(0, bars));
		((SeekBar) cell(0, R.id.sensitivity_seekbar)).setProgress(80);
		assertEquals(80, settings.getViewModeSensitivity());

		tab(0, 1).performClick();
		assertEquals(WallpaperSettings.ViewMode.AUTO_MOVE, settings.getViewMode());
		assertEquals("VV-", shown(0, bars));
		((SeekBar) cell(0, R.id.speed_seekbar)).setProgress(25);
		((SeekBar) cell(0, R.id.zoom_factor_seekbar)).setProgress(40);
		assertEquals(25, settings.getViewModeSpeed());
		assertEquals(40, settings.getViewModeZoom());

		// Back to gyro, then home and back: the cell shows the stored mode and values.
		tab(0, 2).performClick();
		((SeekBar) cell(0, R.id.zoom_factor_seekbar)).setProgress(30);
		// A full round trip through the lifecycle. Afterwards the cell must show the stored gyro
		// mode with zoom 30 and sensitivity 80.
		controller.pause().stop().restart().start().resume();
		assertTrue(tab(0, 2).isSelected());
		assertEquals(30, ((SeekBar) cell(0, R.id.zoom_factor_seekbar)).getProgress());
		assertEquals(80, ((SeekBar) cell(0, R.id.sensitivity_seekbar)).getProgress());
		tab(0, 1).performClick();
		assertEquals(WallpaperSettings.ViewMode.AUTO_MOVE, settings.getViewMode());
	}

	@Test
	public void sunModesShowTimesPickerDelayAndInfo() {
		settings.setSunsetSunriseMode(SceneMode.MANUAL);
		// Times are stored as hour times 100 plus minute: 630 is 06:30, and 2115 is 21:15.
		settings.setTimeSunrise(630);
		settings.setTimeSunset(2115);
		openSettingsTab();
		int[] parts = {R.id.sunrise_sunset_display, R.id.slide_show_delay_layout, R.id.btn_permission_required};
		// Sun tabs: 0 LOCATION, 1 ORIGIN, 2 SLIDESHOW, 3 MANUAL. MANUAL shows only the times.
		assertTrue(tab(1, 3).isSelected());
		assertEquals("V--", shown(1, parts));
		assertEquals(hm(21, 15), text(R.id.textSunset));
		// In MANUAL the sunrise text uses the accent color; in ORIGIN it turns to secondary_text.
		assertEquals(main.getColor(R.color.accent), ((TextView) cell(1, R.id.textSunrise)).getCurrentTextColor());
		cell(1, R.id.textSunrise).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(6, shadowOf(picker).getHourOfDay());
		assertEquals(30, shadowOf(picker).getMinute());
		// Picking 7:45 and confirming stores 745 and shows 7:45 in the cell.
		picker.updateTime(7, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(745, settings.getTimeSunrise());
		assertEquals(hm(7, 45), text(R.id.textSunrise));

		// Origin: the scene's own times and name; the times are not editable.
		tab(1, 1).performClick();
		assertEquals(SceneMode.ORIGIN, settings.getSunsetSunriseMode());
		assertEquals(settings.getScene().cityName, text(R.id.textCity));
		assertEquals(main.getColor(R.color.secondary_text), ((TextView) cell(1, R.id.textSunrise)).getCurrentTextColor());
		cell(1, R.id.textSunset).performClick();
		// No new dialog opened, so the latest is still the earlier picker.
		assertSame(picker, ShadowDialog.getLatestDialog());

		tab(1, 2).performClick();
		assertEquals(SceneMode.SLIDESHOW, settings.getSunsetSunriseMode());
		assertEquals("-V-", shown(1, parts));
		assertEquals("", text(R.id.textCity));
		SeekBar delay = (SeekBar) cell(1, R.id.slide_show_delay_seekbar);
		// The bar starts at 5000, and moving it to 12000 stores a delay of 3000. So the bar's
		// progress is not stored as it is.
		assertEquals(5000, delay.getProgress());
		delay.setProgress(12000);
		assertEquals(3000, settings.getSlideshowDelay());

		// Each pair is a cell index and the help text its info button must show.
		int[][] infos = {{1, R.string.info_config_sunset_sunrise_mode}, {0, R.string.info_config_view_mode}};
		for (int[] info : infos) {
			cell(info[0], R.id.config_vm_info_btn).performClick();
			// Idling the main looper lets the dialog fragment be committed, so it can be found by
			// its tag infoView.
			shadowOf(getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView content = (TextView) main.getFragmentManager().findFragmentByTag("infoView").getView();
			assertEquals(main.getString(info[1]), content.getText().toString());
			// A touch-down on the text closes the dialog; the looper is idled again before the
			// check.
			content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			shadowOf(getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void locationModeAsksPermissionOpensAppSettingsAfterTwoDenialsAndUsesLocationWhenGranted() {
		openSettingsTab();
		// LOCATION without permission requests both location permissions with request code 2. The
		// permission button is shown in place of the times.
		tab(1, 0).performClick();
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		assertArrayEquals(new String[] {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, asked.requestedPermissions);
		int[] parts = {R.id.sunrise_sunset_display, R.id.btn_permission_required};
		assertEquals("-V", shown(1, parts));
		int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
		shadowOf(main).clearNextStartedActivities();
		main.onRequestPermissionsResult(2, asked.requestedPermissions, denied);
		// A first denial starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The button asks again with a new request. After this second denial, the app's own
		// details page in system settings opens.
		cell(1, R.id.btn_permission_required).performClick();
		assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
		shadowOf(main).clearNextStartedActivities();
		main.onRequestPermissionsResult(2, asked.requestedPermissions, denied);
		Intent appSettings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
		assertEquals("package:" + main.getPackageName(), appSettings.getDataString());

		// Granted: the activity comes back from the system's prompt and shows the times of the device's place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.5);
		here.setLongitude(13.4);
		LocationManager locations = (LocationManager) main.getSystemService(MainActivity.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(main).clearNextStartedActivities();
		main.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
		// Pausing and resuming plays the return from the system prompt; after it, the times show
		// in place of the button.
		controller.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("V-", shown(1, parts));
		// The time keeps the milliseconds of the moment it was worked out: either end of this second.
		long second = System.currentTimeMillis() / 1000 * 1000;
		String sunrise = text(R.id.textSunrise);
		assertTrue(sunrise, sunrise.equals(hm(SunCalculator.sunriseTime(new Date(second), 13.4, 52.5)))
				|| sunrise.equals(hm(SunCalculator.sunriseTime(new Date(second + 999), 13.4, 52.5))));
	}
}
