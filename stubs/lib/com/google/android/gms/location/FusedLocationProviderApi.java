// Stand-in for Play services' FusedLocationProviderApi: there is no fused provider here, so the
// calls go to Android's LocationManager, using the best enabled provider for the request.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> escuchas = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Returns nothing here, where the real method returns a PendingResult; only the interval and
     * whether the priority is high accuracy are used, and the fastest interval is ignored.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criterio = new Criteria();
        criterio.setAccuracy(request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String proveedor = lm.getBestProvider(criterio, true);
        if (proveedor == null) return;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        android.location.LocationListener escucha = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        escuchas.put(listener, escucha);
        lm.requestLocationUpdates(proveedor, request.getInterval(), 0f, escucha, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener escucha = escuchas.remove(listener);
        if (escucha == null) return;
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(escucha);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String proveedor = lm.getBestProvider(new Criteria(), true);
        return proveedor != null ? lm.getLastKnownLocation(proveedor) : null;
    }
}
