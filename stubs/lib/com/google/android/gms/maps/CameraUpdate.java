// Stand-in for Google Maps' CameraUpdate: a camera move made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng destino;
    private final Float zoom;

    CameraUpdate(LatLng destino, Float zoom) {
        this.destino = destino;
        this.zoom = zoom;
    }

    /** Camera position after this update is applied to {@code actual}; what is not given is kept. */
    CameraPosition aplicar(CameraPosition actual) {
        return new CameraPosition(destino != null ? destino : actual.target,
                zoom != null ? zoom : actual.zoom, actual.tilt, actual.bearing);
    }
}
