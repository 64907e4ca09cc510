// Stand-in for Google Maps' GoogleMapOptions: options a MapView can be made with.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private Boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        this.liteMode = enabled;
        return this;
    }

    public Boolean getLiteMode() {
        return liteMode;
    }
}
