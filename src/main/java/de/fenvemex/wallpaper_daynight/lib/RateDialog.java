/*
 * Decides when to ask the user for a rating and handles the answer, using the "AOA_RATE"
 * preferences. show_again stops all future prompts once false, and show_next holds the earliest
 * time in ms for the next prompt. showRateDialogIfDue reads both and may launch this activity.
 * onClick updates them and always finishes.
 */
package de.fenvemex.wallpaper_daynight.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import de.fenvemex.android.utils.AppConfig;

public class RateDialog extends Activity implements OnClickListener
{
	/**
	 * Displays the rate dialog window to the user depending on the current time and if the user
	 * already rated.
	 * 
	 * @param activity
	 * @return <code>true</code> if the dialog must be shown.
	 */
	public static boolean showRateDialogIfDue(final Activity activity)
	{
		boolean showit = false;
		if (AppConfig.getInstance(activity).rateDialogEnabled)
		{
			final SharedPreferences prefs = activity.getSharedPreferences("AOA_RATE", Context.MODE_PRIVATE);
			if (prefs.getBoolean("show_again", true))
			{
				long next = prefs.getLong("show_next", 0);
				final long left = System.currentTimeMillis();
				final SharedPreferences.Editor editor = prefs.edit();
				// The first call only plants a time five minutes ahead and shows nothing. For
				// example, if now is 1,000,000 ms, show_next becomes 1,300,000.
				if (next <= 0)
				{
					editor.putLong("show_next", left + 300000L);
					editor.commit();
				}
				else if (next < left)
				{
					showit = true;
					activity.startActivity(new Intent(activity, RateDialog.class));
				}
			}
		}
		return showit;
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(RLayout.rate_dialog);
		findViewById(RId.ratedialog_ok).setOnClickListener(this);
		findViewById(RId.ratedialog_remind).setOnClickListener(this);
		findViewById(RId.ratedialog_img).setOnClickListener(this);
		findViewById(RId.ratedialog_cancel).setOnClickListener(this);
	}


	@Override
	public void onClick(final View v)
	{
		final int id = v.getId();
		final SharedPreferences prefs = getSharedPreferences("AOA_RATE", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		if (id == RId.ratedialog_cancel)
		{
			editor.putBoolean("show_again", false);
			editor.commit();
		}
		else if (id == RId.ratedialog_ok || id == RId.ratedialog_img)
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try
			{
				startActivity(intent);
			}
			catch (final ActivityNotFoundException e)
			{
				Toast.makeText(this, RString.no_android_playstore, Toast.LENGTH_LONG).show();
			}
			editor.putBoolean("show_again", false);
			editor.commit();
		}
		else if (id == RId.ratedialog_remind)
		{
			// Reminding pushes the next prompt one day past now.
			editor.putLong("show_next", System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
			editor.commit();
		}
		finish();
	}


}
