// Stand-in for the Google Maps SDK class of this name, which is not on Maven Central. There is
// no map here: a Marker stands for one that the map placed from its options.
package com.google.android.gms.maps.model;

public final class Marker {

    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {

        // Keeps only the icon, unlike an SDK marker.
        this.icon = options.getIcon();
    }

    public void setIcon(BitmapDescriptor icon) {

        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {

        return this.icon;
    }
}
