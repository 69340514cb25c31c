/*
 * Builds and shows a one-off about dialog from string resources and the version name the package
 * manager reports for the calling activity's own package; nothing is kept between calls.
 */
package com.ixlelix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ixlelix.luckynumber7.R;

public class AboutDialog {

    /**
     * Shows the app's name, its version from the manifest and what it does, with an Ok button.
     */
    public static void show(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the dialog still opens, just without version text.
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_about)
                .setMessage(activity.getString(R.string.app_name) + " " + activity.getString(R.string.version) + " "
                        + version + "\n\n" + activity.getString(R.string.about_text))
                .setPositiveButton("Ok", null)
                .show();
    }
}
