/*
 * Process-wide settings store backed by a private SharedPreferences file. getInstance builds the
 * single instance from the application context on its first call. Typed getters return fixed
 * defaults when a key is absent, and setters write through small put helpers. Observers added with
 * addChangeListener are notified whenever any preference key changes and whenever setScene is
 * called. The current scene lives only in memory and falls back to a static default scene.
 */
package de.fenvemex.daynightwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;
import de.fenvemex.android.utils.Observable;
import de.fenvemex.android.utils.Observer;
import de.fenvemex.solar.SceneSelector;
import de.fenvemex.wallpaper.texture.Tile;

public class WallpaperSettings {
	private static final Logger log = LoggerFactory.getLogger(WallpaperSettings.class);
	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static WallpaperSettings instance;
	private final SharedPreferences prefs;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
	 * listener that nothing else references could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
	private Observable<WallpaperSettings> changeListeners = new Observable<WallpaperSettings>();
	/**
	 * Static and shared by every caller; set through setDefaultScene and returned when no scene
	 * has been chosen.
	 */
	private static Tile defaultScene;
	/**
	 * Held only in memory and never written to preferences; null means the default scene applies.
	 */
	private Tile scene = null;

	public enum ViewMode {
		STATIC, AUTO_MOVE, GYRO_MOTION
	}

	private WallpaperSettings(Context context) {
		// Uses the application context so the long-lived singleton does not keep the calling
		// service or activity alive.
		prefs = context.getApplicationContext().getSharedPreferences("wallpaper_settings_new", Context.MODE_PRIVATE);
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// The key is ignored: any preference change notifies every observer with this
				// instance, and observers reread whatever they need.
				changeListeners.notifyObservers(WallpaperSettings.this);
				log.info("fire change event triggered by pref change");
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	public static final WallpaperSettings getInstance(Context context) {
		if (instance == null)
			instance = new WallpaperSettings(context);
		return instance;
	}

	public static Tile getDefaultScene() {
		return defaultScene;
	}

	public static void setDefaultScene(Tile scene) {
		defaultScene = scene;
	}

	public void setViewModeSensitivity(int sensitivity) {
		putInt("view_mode_sensitivity", sensitivity);
	}

	public void setViewMode(ViewMode mode) {
		putString("view_mode", mode.name());
	}

	public ViewMode getViewMode() {
		// AUTO_MOVE when the key is absent; valueOf throws if the stored string is not a constant
		// name.
		return ViewMode.valueOf(prefs.getString("view_mode", ViewMode.AUTO_MOVE.name()));
	}

	public void setTimeSunrise(int sunrise) {
		putInt("time_sunrise", sunrise);
	}

	public int getViewModeSpeed() {
		return prefs.getInt("view_mode_speed", 10);
	}

	public void setTimeSunset(int sunset) {
		putInt("time_sunset", sunset);
	}

	public int getViewModeZoom() {
		return prefs.getInt("view_mode_zoom", 50);
	}

	public void setSunsetSunriseMode(SceneSelector.SceneMode mode) {
		putString("sunset_sunrise_mode", mode.name());
	}

	private void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply updates the in-memory values at once and writes to disk in the background; the
		// registered preference listener then notifies the observers.
		editor.apply();
	}

	private void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void setViewModeSpeed(int speed) {
		putInt("view_mode_speed", speed);
	}

	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	private void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public int getViewModeSensitivity() {
		return prefs.getInt("view_mode_sensitivity", 50);
	}

	public SceneSelector.SceneMode getSunsetSunriseMode() {
		return SceneSelector.SceneMode.valueOf(prefs.getString("sunset_sunrise_mode", SceneSelector.SceneMode.SLIDESHOW.name()));
	}

	public int getTimeSunrise() {
		// Times are stored as HHMM integers, so 800 means 08:00 and 2000 means 20:00, which is how
		// SceneSelector.computeTimes decodes them.
		return prefs.getInt("time_sunrise", 800);
	}

	public int getTimeSunset() {
		return prefs.getInt("time_sunset", 2000);
	}

	public void setSlideshowDelay(long delay) {
		putLong("slideshow_delay", delay);
	}

	public long getSlideshowDelay() {
		// Default 10000 when unset; the controller passes it to the updater's slideshow interval.
		return prefs.getLong("slideshow_delay", 10000);
	}

	public boolean areNotificationsEnabled() {
		return prefs.getBoolean("notifications", false);
	}

	public void addChangeListener(Observer<WallpaperSettings> listener) {
		log.info("add change listener");
		changeListeners.addObserver(listener);
	}

	public void setNotifications(boolean value) {
		putBoolean("notifications", value);
	}

	public void setViewModeZoom(int value) {
		putInt("view_mode_zoom", value);
	}

	public void removeChangeListener(Observer<WallpaperSettings> listener) {
		log.info("remove change listener");
		changeListeners.removeObserver(listener);
	}

	public void setScene(Tile scene) {
		// No preference changes here, so observers are notified directly instead of through the
		// preference listener.
		this.scene = scene;
		log.info("fire change event");
		changeListeners.notifyObservers(this);
	}

	public boolean is4kMode() {
		return prefs.getBoolean("settings_4k_mode", true);
	}

	public Tile getScene() {
		return scene != null ? scene : defaultScene;
	}
}
