// Stand-in for Play services' LocationRequest: how often and how precisely to get locations.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private long intervalo = 3600000;
    private long intervaloMinimo = 600000;
    private int prioridad = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * No check here; the real setInterval throws IllegalArgumentException on a negative value.
     */
    public LocationRequest setInterval(long millis) {
        intervalo = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        intervaloMinimo = millis;
        return this;
    }

    public LocationRequest setPriority(int prioridad) {
        this.prioridad = prioridad;
        return this;
    }

    public long getInterval() {
        return intervalo;
    }

    public int getPriority() {
        return prioridad;
    }
}
