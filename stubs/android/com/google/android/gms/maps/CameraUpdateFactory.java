// Stand-in for Google Maps, which needs Google Play services (absent here): a plain replacement of
// the members this app calls, so its map screen runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // Needs no MapsInitializer here; the Maps library's factory throws until it is
        // initialized.
        return new CameraUpdate(latLng, zoom);
    }
}
