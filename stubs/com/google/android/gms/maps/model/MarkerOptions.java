// Stand-in for the Google Maps SDK class of this name, which is not on Maven Central.
package com.google.android.gms.maps.model;

/**
 * What a marker is to be placed with. Each setter returns the options, so calls chain.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    /**
     * The anchor defaults to (0, 0) here; the SDK defaults it to (0.5, 1).
     */
    private float anchorU;
    private float anchorV;
    private boolean flat;

    public MarkerOptions position(LatLng position) {

        // Takes null, which the SDK rejects.
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {

        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {

        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {

        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {

        this.snippet = snippet;
        return this;
    }

    public MarkerOptions flat(boolean flat) {

        this.flat = flat;
        return this;
    }

    public LatLng getPosition() {

        return this.position;
    }

    public BitmapDescriptor getIcon() {

        return this.icon;
    }

    public String getTitle() {

        return this.title;
    }

    public String getSnippet() {

        return this.snippet;
    }
}
