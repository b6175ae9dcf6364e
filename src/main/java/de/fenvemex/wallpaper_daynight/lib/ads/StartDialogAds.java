/*
 * Opens the ad-supported preferences from the start dialog, then finishes so back skips the
 * dialog.
 */
package de.fenvemex.wallpaper_daynight.lib.ads;

import android.content.Intent;

import de.fenvemex.wallpaper_daynight.lib.StartDialog;

public class StartDialogAds extends StartDialog {
	
	@Override
	protected final void openPreferences() {
		Intent i = new Intent(this, DayNightPreferencesFree.class);
		startActivity(i);
		finish();
	}
}
