// Stand-in for the Google Maps SDK class of this name, which is not on Maven Central.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: a drawn bitmap, or the id of a drawable resource.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {

        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * The SDK's BitmapDescriptor has no such getter.
     */
    public Bitmap getBitmap() {

        return this.bitmap;
    }

    public int getResourceId() {

        return this.resourceId;
    }
}
