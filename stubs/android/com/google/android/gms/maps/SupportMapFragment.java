// Stand-in for Google Maps, which needs Google Play services (absent here): a plain replacement of
// the members this app calls, so its map screen runs. Instead of a map, the view lists the markers
// as rows; tapping a row acts as tapping that marker's info window.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(rows);
        showMarkers();
        return scrollView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, inside this call, unlike the Maps library, which delivers the map
        // later on the main thread.
        callback.onMapReady(map);
    }

    void showMarkers() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Marker marker : map.markers) {
            TextView row = new TextView(getContext());
            row.setText(marker.getTitle() + "\n" + marker.getSnippet());
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(v -> {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            rows.addView(row);
        }
    }
}
