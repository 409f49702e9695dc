// Stand-in for Google Maps, which needs Google Play services (absent here): a plain replacement of
// the members this app calls, so its map screen runs.
package com.google.android.gms.maps.model;

/**
 * Title and snippet are read from the options on every call, so later changes to those
 * MarkerOptions show here; a Google Maps marker keeps the values it was added with.
 */
public final class Marker {
    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
