package de.fenvemex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import de.fenvemex.wallpaper_daynight.lib.Strings;

/**
 * Shows a prompt about new apps
 */
public class NewAppsActivity {

    /**
     * From the third start on, show the prompt once.
     * No dialog is shown if the user has already turned on new apps notification, or if
     * this prompt was already shown.
     */
    public static void showNewAppsPrompt(Activity activity,
                                         CheckBoxPreference checkboxPreference)
    {
        // The counter lives in its own preferences file, separate from the wallpaper settings read
        // below.
        SharedPreferences prefs = activity.getSharedPreferences("AOA_NEW_APPS", 0);
        int startCount = prefs.getInt("COUNT", 0);
        startCount++;

        SharedPreferences.Editor edit = prefs.edit();
        // Starting at the third call, with SHOWN still false, this branch is entered once; after
        // that SHOWN stays true.
        if (startCount >= 3 && ! prefs.getBoolean("SHOWN", false))
        {
            SharedPreferences settings = activity.getSharedPreferences("wallpaper_settings", 0);
            boolean alreadyChecked = settings.getBoolean("newapps_notify", false);
            if (! alreadyChecked)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(Strings.dialog_new_apps_title));
                builder.setMessage(activity.getString(Strings.dialog_new_apps_text));
                builder.setCancelable(true);
                builder.setPositiveButton(activity.getString(Strings.yes),
                        new NewAppsConfirmListener(activity, checkboxPreference));
                builder.setNegativeButton(activity.getString(Strings.cancel),
                        new NewAppsDeclineListener(settings));
                builder.create().show();
            }
            // SHOWN is set even when no dialog appears because the notification was already on, so
            // the prompt is never offered later.
            edit.putBoolean("SHOWN", true);
        }
        // The count keeps rising on every call, including after the prompt was shown.
        edit.putInt("COUNT", startCount);
        edit.commit();
    }
}
