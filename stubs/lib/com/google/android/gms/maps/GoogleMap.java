// Stand-in for Google Maps' GoogleMap: draws nothing, keeps what it is given (markers, camera,
// style, adapter, listeners) and has perform* methods to act as the user touching the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Context context;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private CameraPosition camara = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int tipo = MAP_TYPE_NORMAL;
    private MapStyleOptions estilo;
    private boolean miUbicacion;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int tipo) {
        this.tipo = tipo;
    }

    public int getMapType() {
        return tipo;
    }

    public boolean setMapStyle(MapStyleOptions estilo) {
        this.estilo = estilo;
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        camara = update.aplicar(camara);
        // The real map reports the camera settled once the move is over.
        principal.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camara;
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(this, opciones);
        marcadores.add(marcador);
        return marcador;
    }

    public void clear() {
        for (Marker marcador : marcadores) {
            marcador.remove();
        }
        marcadores.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adaptador) {
        this.infoWindowAdapter = adaptador;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.miUbicacion = enabled;
    }

    public boolean isMyLocationEnabled() {
        return miUbicacion;
    }

    /** With the my-location layer on: the last known location of the best enabled provider, else null. */
    public Location getMyLocation() {
        if (!miUbicacion) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String proveedor = lm.getBestProvider(new Criteria(), true);
        return proveedor != null ? lm.getLastKnownLocation(proveedor) : null;
    }

    // ---- For tests: what the map holds, and touches on the map ----

    /** Markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> lista = new ArrayList<>();
        for (Marker marcador : marcadores) {
            if (!marcador.isRemoved()) lista.add(marcador);
        }
        return lista;
    }

    public MapStyleOptions getMapStyle() {
        return estilo;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** A tap on the map (not on a marker). */
    public void performMapClick(LatLng punto) {
        if (onMapClickListener != null) onMapClickListener.onMapClick(punto);
    }

    /** A tap on a marker: the listener first; unless it consumes it, centre on it and open its info window. */
    public void performMarkerClick(Marker marcador) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marcador)) return;
        moveCamera(CameraUpdateFactory.newLatLng(marcador.getPosition()));
        marcador.showInfoWindow();
    }

    /** A tap on a marker's info window. */
    public void performInfoWindowClick(Marker marcador) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marcador);
    }
}
