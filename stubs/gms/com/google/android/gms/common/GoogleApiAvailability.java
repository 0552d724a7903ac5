// Stand-in for Google Play services, which no registry here serves: only the members the SDK calls.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells from the installed packages whether Play services can be used.
 */
public class GoogleApiAvailability {
    static final String PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
        } catch (Exception e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        // Unlike Play services, this skips the version and signature checks.
        return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }
}
