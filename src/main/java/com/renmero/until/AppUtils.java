/*
 * Reads the app's own version code from the package manager, and returns 0 when the package info
 * cannot be found.
 */
package com.renmero.until;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * manifest里的versionCode
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
