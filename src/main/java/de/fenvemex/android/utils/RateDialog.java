/*
 * Asks the user to rate the app in the store, using a dialog hosted by its own activity. showIfDue
 * reads the private preferences file AOA_RATE to decide whether to start the activity. onCreate
 * opens the same file and builds the dialog, whose buttons write back to it: rate and cancel stop
 * future prompts, and remind postpones the next prompt by one day.
 */
package de.fenvemex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.c;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.Toast;

import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;

public class RateDialog extends c {
	private EventTracker tracker = new EventTracker(EventTypes.Category.SOCIAL);
	private SharedPreferences prefs;

	/**
	 * Returns true only when it starts the activity. The first call finds no stored show_next, so
	 * it only schedules the first prompt 15 minutes ahead: a call at time T stores T + 900000 ms,
	 * and a call after that moment starts the dialog. Nothing happens when no app handles market
	 * links or when show_again is false.
	 */
	public static boolean showIfDue(Activity activity) {
		boolean shown = false;
		if (AppInfo.getInstance(activity).canOpenPlayStore) {
			SharedPreferences prefs = activity
					.getSharedPreferences("AOA_RATE", Context.MODE_PRIVATE);
			if (prefs.getBoolean("show_again", true)) {
				Editor editor = prefs.edit();
				long show_next = prefs.getLong("show_next", 0);
				long current_time = System.currentTimeMillis();
				if (show_next <= 0) {
					editor.putLong("show_next", current_time + DateUtils.MINUTE_IN_MILLIS * 15);
					editor.apply();
				} else {
					if (show_next < current_time) {
						activity.startActivity(new Intent(activity, RateDialog.class));
						shown = true;
					}
				}
			}
		}
		return shown;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
		builder.setTitle(R.string.app_name);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.rate);
		builder.setView(imageView);
		builder.setMessage(R.string.ratedialog_text);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ratedialog_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openPlayStore();
				finish();
			}
		});
		builder.setNegativeButton(R.string.ratedialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editor editor = prefs.edit();
				editor.putBoolean("show_again", false);
				editor.apply();
				tracker.track("rate_dialog", "cancel");
				finish();
			}
		});
		builder.setNeutralButton(R.string.ratedialog_remind, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Editor editor = prefs.edit();
				// Sets the next prompt one day from now; showIfDue compares the current time
				// against this value.
				editor.putLong("show_next", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
				editor.apply();
				tracker.track("rate_dialog", "remind");
				finish();
			}
		});
		AlertDialog dialog = builder.create();

		// Also covers closing without a button, such as a back press or a touch outside, so the
		// activity, which sets no content of its own, finishes too.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dialog.show();

	}

	private void openPlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
		// The store opens in a separate task and leaves no history entry.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		intent.addFlags(flags);
		try {
			startActivity(intent);
			tracker.track("rate_dialog", "ok");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_android_playstore, Toast.LENGTH_LONG).show();
			tracker.track("RATE_DIALOG_OK_NO_PLAY_STORE");
		}
		// show_again is cleared whether or not the store could be opened, so a device without a
		// store app is not asked again.
		Editor editor = prefs.edit();
		editor.putBoolean("show_again", false);
		editor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// prefs must be set before showDialog, because the button handlers read it.
		prefs = this.getSharedPreferences("AOA_RATE", MODE_PRIVATE);
		showDialog();
	}
}
