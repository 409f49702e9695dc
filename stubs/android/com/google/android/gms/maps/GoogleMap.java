// Stand-in for Google Maps, which needs Google Play services (absent here): a plain replacement of
// the members this app calls, so its map screen runs. Nothing is drawn: the markers are listed by
// the SupportMapFragment stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    OnInfoWindowClickListener infoWindowClickListener;
    CameraUpdate camera;
    private final SupportMapFragment fragment;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.showMarkers();
        return marker;
    }

    public void clear() {
        markers.clear();
        fragment.showMarkers();
    }

    public void moveCamera(CameraUpdate update) {
        // The update is only stored, so nothing moves, unlike the camera in the Maps library.
        camera = update;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
