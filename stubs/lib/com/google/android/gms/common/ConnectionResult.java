// Stand-in for Play services' ConnectionResult: why a GoogleApiClient connection failed.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int codigo;

    public ConnectionResult(int codigo) {
        this.codigo = codigo;
    }

    public int getErrorCode() {
        return codigo;
    }
}
