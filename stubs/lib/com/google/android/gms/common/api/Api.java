// Stand-in for Play services' Api: names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {

    private final String nombre;

    public Api(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
