// Stand-in for Google Maps, which needs Google Play services (absent here): a plain replacement of
// the members this app calls, so its map screen runs.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Values are kept as given, unlike the Maps library, which clamps latitude and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
