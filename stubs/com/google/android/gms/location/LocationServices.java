/*
 * Stand-in for Google Play services location (a device service that does not run here): the
 * members the app calls, handing on to android.location.LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
