// Stand-in for Google Maps' OnMapReadyCallback: told when MapView.getMapAsync has a map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
