// Stand-in for the AMap SDK (renderer/location/search), not the real SDK.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker or line image: a drawable resource or a bitmap (nothing is drawn by the stand-in). */
public final class BitmapDescriptor {
    final int resId;
    final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** The bitmap it was made from; null for a resource (the stand-in loads none). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
