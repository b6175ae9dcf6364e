/*
 * Sends the user to select this app's live wallpaper. On Jelly Bean and later, it opens the
 * change-live-wallpaper screen with DayNightGLWallpaper preselected and then finishes. On older
 * releases, it shows a start layout: OK opens the generic live wallpaper chooser with a toast
 * naming the app, and cancel just finishes. When no activity handles the intent, a toast reports
 * that no chooser is available.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.fenvemex.daynightwallpaper.DayNightGLWallpaper;
import de.fenvemex.daynightwallpaper.R;

public class StartDialog extends Activity
{

	/**
	 * The suppression covers the change-live-wallpaper action and its component extra, which are
	 * only reached inside the API-level check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			try
			{
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				// The component pairs this package with the wallpaper class name, so the system
				// screen opens on this app's wallpaper.
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(),
						DayNightGLWallpaper.class.getName()));
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, R.string.no_live_wallpaper_chooser, Toast.LENGTH_LONG).show();
			}
			// Runs whether the launch succeeded or the catch showed its toast, so on this branch
			// the activity closes in both outcomes.
			finish();
		}
		else
		{
			setContentView(R.layout.start_activity);

			((Button) findViewById(R.id.startdialog_ok)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Intent intent = new Intent();
						intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						startActivity(intent);
						// The select-toast string is a format string that takes the app name as
						// its argument. It is shown only if startActivity returned without
						// throwing.
						String text = String.format(getString(R.string.startdialog_select_toast), getString(R.string.app_name));
						Toast.makeText(StartDialog.this, text, Toast.LENGTH_LONG).show();
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(StartDialog.this, R.string.no_live_wallpaper_chooser, Toast.LENGTH_LONG).show();
					}
					// The activity closes after either outcome, just as the newer-release branch
					// does.
					finish();
				}
			});
			findViewById(R.id.startdialog_cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}

	}

}
