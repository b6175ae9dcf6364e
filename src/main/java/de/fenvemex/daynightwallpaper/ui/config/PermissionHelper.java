/*
 * Asks for coarse and fine location together unless coarse location is already granted. The
 * request code records whether Android would show a rationale: 1 if so, REQUEST_LOCATION (2) if
 * not. An instance handles the result and, on the second denial with code 2, opens this app's
 * system settings page. askedBefore is per-instance state, so only results passed to the same
 * object count toward that second denial.
 */
package de.fenvemex.daynightwallpaper.ui.config;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import de.fenvemex.a.logging.Logger;
import de.fenvemex.a.logging.LoggerFactory;

/**
 * Helper to request location permissions.
 */
public class PermissionHelper {

    private static final Logger log = LoggerFactory.getLogger(PermissionHelper.class);

    /**
     * Code 1, used when a rationale is due, is never matched in onPermissionResult and only sets
     * askedBefore.
     */
    private static final int REQUEST_LOCATION = 2;
    private boolean askedBefore = false;

    public static void requestPermission(Activity activity) {
        if (hasPermission(activity)) return;

        final int requestCode;
        // True only after the user has denied before without blocking further prompts, so the two
        // request codes tell those cases apart.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            log.debug("Request permission rationale");
            requestCode = 1;
        } else {
            log.debug("Request permission no rationale");
            requestCode = REQUEST_LOCATION;
        }
        // Coarse comes first, so grantResults[0] in onPermissionResult is the coarse location
        // result.
        String[] permissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        };
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a settings intent with a "package:" URI for this app's own package, which opens the
     * app's details page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    public void onPermissionResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Only the first result, coarse location, is checked; a grant, or an empty or null
                // array, never opens settings.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (askedBefore) {
                        openAppSettings(context);
                    }
                }
                break;
        }
        // Set after every result whatever its code. Example: the first denial with code 2 finds
        // askedBefore false and only sets it, and a second denial with code 2 opens settings.
        askedBefore = true;
    }

}
