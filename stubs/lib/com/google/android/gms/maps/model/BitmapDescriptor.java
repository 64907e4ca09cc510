// Stand-in for Google Maps' BitmapDescriptor: names the image of a marker (nothing is drawn here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }

    /** Drawable resource id the icon was made from (for tests). */
    public int getResourceId() {
        return recurso;
    }
}
