// Stand-in for Google Maps' MarkerOptions: what a marker is created with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng posicion;
    private String titulo;
    private String snippet;
    private BitmapDescriptor icono;
    private float zIndex;

    /**
     * Takes null here; the real one throws IllegalArgumentException, since a position is required.
     */
    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public MarkerOptions title(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icono) {
        this.icono = icono;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icono;
    }

    public float getZIndex() {
        return zIndex;
    }
}
