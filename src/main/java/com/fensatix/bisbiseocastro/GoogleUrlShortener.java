package com.fensatix.bisbiseocastro;

public final class GoogleUrlShortener {
    /**
     * Devuelve la url sin acortar
     * @param url a acortar
     * @return la misma url
     */
    public static String shorten(String url) {
        return url;
    }



}
