// Stand-in for Google Maps' UiSettings: keeps the control/gesture switches (nothing is drawn).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean controlesZoom = false;
    private boolean gestosScroll = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        controlesZoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        gestosScroll = enabled;
    }

    /**
     * Sets scroll only; the real one also sets zoom, tilt and rotate.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        gestosScroll = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return controlesZoom;
    }

    public boolean isScrollGesturesEnabled() {
        return gestosScroll;
    }
}
