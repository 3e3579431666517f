// Stand-in for the Google Maps SDK class of this name, which is not on Maven Central and needs
// Google Play services to run.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    /**
     * Unlike the SDK, needs no MapsInitializer call first.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {

        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {

        return new BitmapDescriptor(null, resourceId);
    }
}
