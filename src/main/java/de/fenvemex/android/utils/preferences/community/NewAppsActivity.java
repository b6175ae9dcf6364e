/*
 * Asks once whether the user wants news about other apps, and on yes schedules NewsService.
 * showIfNeeded counts its calls in the private preferences file AOA_NEW_APPS and starts this
 * activity from the third call on, as long as the dialog has not been shown. onCreate shows the
 * dialog and marks it shown. The activity is created from an intent, so the callback reaches it
 * through a static field, and each showIfNeeded call replaces the previous callback.
 */
package de.fenvemex.android.utils.preferences.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.app.c;

import de.fenvemex.a.tracking.EventTracker;
import de.fenvemex.a.tracking.EventTypes;
import de.fenvemex.android.utils.R;

public class NewAppsActivity extends c {
    private EventTracker tracker = new EventTracker(
            EventTypes.Category.SOCIAL);
    private static Callback callback = null;

    /**
     * Displays a dialog which asks for user permission to show news about other apps if the app was
     * launched at least 3 times and this dialog wasn't displayed yet.
     */
    public static void showIfNeeded(Activity activity, Callback callback) {
        NewAppsActivity.callback = callback;
        SharedPreferences preferences = activity.getSharedPreferences(
                "AOA_NEW_APPS", Context.MODE_PRIVATE);
        // The count rises on every call, for example the first call stores 1 and the third stores
        // 3 and starts the activity.
        int counter = preferences.getInt("COUNT", 0) + 1;
        boolean shown = preferences.getBoolean("SHOWN", false);
        if (counter >= 3 && !shown) {
            activity.startActivity(new Intent(activity, NewAppsActivity.class));

        }
        Editor editor = preferences.edit();
        editor.putInt("COUNT", counter);
        editor.apply();

    }

    private void showDialog(final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getString(R.string.dialog_new_apps_title));
        builder.setMessage(getString(R.string.dialog_new_apps_text));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes arms the daily news alarm before it reports true to the callback.
                NewsService.schedule(NewAppsActivity.this);
                if (callback != null) {
                    callback.onDecision(true);
                }
                tracker.track("NewAppsActivity", "yes");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel dismisses the dialog, which fires the dismiss listener and so finishes
                // the activity.
                dialog.cancel();
                if (callback != null) {
                    callback.onDecision(false);
                }
                tracker.track("NewAppsActivity", "no");
            }
        });
        AlertDialog dialog = builder.create();
        // Every way the dialog closes ends here, including either button or a back press, so the
        // activity always finishes with it.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        showDialog(callback);
        // SHOWN is written as soon as the dialog is built, so closing it without an answer still
        // prevents further prompts.
        SharedPreferences preferences = getSharedPreferences("AOA_NEW_APPS", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("SHOWN", true);
        editor.apply();
    }

    public interface Callback {
        void onDecision(boolean decision);
    }

}
