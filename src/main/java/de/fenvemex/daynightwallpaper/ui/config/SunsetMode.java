/*
 * Pairs each SceneSelector.SceneMode with the icon and name shown on its tab. Declaration order is
 * the tab order: SunsetSettingsCell builds tabs from values(), maps a tab position back with
 * values()[position] and selects by ordinal(). Reordering these constants therefore changes which
 * mode each tab sets.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.solar.SceneSelector;

/**
 * User selectable sunset/sunrise modes.
 */
public enum SunsetMode {

    LOCATION(R.drawable.ic_sm_location_24dp, R.string.sunset_sunrise_mode_name_current_location, SceneSelector.SceneMode.LOCATION),
    ORIGIN(R.drawable.ic_sm_origin_24dp, R.string.sunset_sunrise_mode_name_origin, SceneSelector.SceneMode.ORIGIN),
    SLIDESHOW(R.drawable.ic_slideshow_24dp, R.string.sunset_sunrise_mode_name_slideshow, SceneSelector.SceneMode.SLIDESHOW),
    MANUAL(R.drawable.ic_sm_custom_24dp, R.string.sunset_sunrise_mode_name_custom, SceneSelector.SceneMode.MANUAL);

    /**
     * Linear search over the four constants. An unmatched mode, including null (equals(null) is
     * false), falls back to SLIDESHOW, whose ordinal then picks the tab.
     */
    public static SunsetMode fromMode(SceneSelector.SceneMode fromMode) {
        for (SunsetMode mode : SunsetMode.values()) {
            if (mode.mode.equals(fromMode)) {
                return mode;
            }
        }
        return SLIDESHOW;
    }

    private int iconRes;
    private int nameRes;
    private SceneSelector.SceneMode mode;

    SunsetMode(int iconRes, int nameRes, SceneSelector.SceneMode mode) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.mode = mode;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public SceneSelector.SceneMode getMode() {
        return mode;
    }
}
