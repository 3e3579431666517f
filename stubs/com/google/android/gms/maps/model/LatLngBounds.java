// Stand-in for the Google Maps SDK class of this name, which is not on Maven Central.
package com.google.android.gms.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {

        // Unlike the SDK, no south-above-north check.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Builds the smallest bounds that hold every point included.
     */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {

            this.south = Math.min(this.south, point.latitude);
            this.north = Math.max(this.north, point.latitude);
            this.west = Math.min(this.west, point.longitude);
            this.east = Math.max(this.east, point.longitude);
            return this;
        }

        public LatLngBounds build() {

            // An empty builder gives infinite corners; the SDK throws instead.
            return new LatLngBounds(new LatLng(this.south, this.west), new LatLng(this.north, this.east));
        }
    }
}
