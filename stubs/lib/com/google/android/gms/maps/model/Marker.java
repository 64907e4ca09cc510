// Stand-in for Google Maps' Marker: a marker kept by the GoogleMap stand-in (nothing is drawn).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mapa;
    private LatLng posicion;
    private final String titulo;
    private final String snippet;
    private final BitmapDescriptor icono;
    private final float zIndex;
    private Object tag;
    private boolean ventanaVisible;
    private View ventana;
    private boolean eliminado;

    public Marker(GoogleMap mapa, MarkerOptions opciones) {
        this.mapa = mapa;
        this.posicion = opciones.getPosition();
        this.titulo = opciones.getTitle();
        this.snippet = opciones.getSnippet();
        this.icono = opciones.getIcon();
        this.zIndex = opciones.getZIndex();
    }

    public LatLng getPosition() {
        return posicion;
    }

    public void setPosition(LatLng posicion) {
        this.posicion = posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Builds the info window through the map's InfoWindowAdapter, as the map does; only one is open at a time. */
    public void showInfoWindow() {
        if (eliminado) return;
        for (Marker otro : mapa.getMarkers()) {
            otro.hideInfoWindow();
        }
        GoogleMap.InfoWindowAdapter adaptador = mapa.getInfoWindowAdapter();
        ventana = null;
        if (adaptador != null) {
            ventana = adaptador.getInfoWindow(this);
            if (ventana == null) ventana = adaptador.getInfoContents(this);
        }
        ventanaVisible = true;
    }

    public void hideInfoWindow() {
        ventanaVisible = false;
        ventana = null;
    }

    public boolean isInfoWindowShown() {
        return ventanaVisible;
    }

    public void remove() {
        hideInfoWindow();
        eliminado = true;
    }

    /** True once remove() or GoogleMap.clear() took the marker off its map. */
    public boolean isRemoved() {
        return eliminado;
    }

    /** Icon the marker was created with (for tests). */
    public BitmapDescriptor getIcon() {
        return icono;
    }

    /** The view the InfoWindowAdapter gave for the open info window, or null (for tests). */
    public View getInfoWindowView() {
        return ventana;
    }
}
