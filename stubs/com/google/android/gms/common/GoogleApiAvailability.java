// Stand-in for Google Play services' GoogleApiAvailability (device services are not rebuilt):
// the services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * This does nothing and returns no Task, unlike Play services' method.
     */
    public void makeGooglePlayServicesAvailable(Activity activity) {
    }
}
