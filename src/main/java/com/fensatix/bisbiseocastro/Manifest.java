/*
 * Declares two custom permission name strings in a nested permission class, shaped like Android's
 * Manifest.permission.
 */
package com.fensatix.bisbiseocastro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fensatix.bisbiseocastro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
    }
}
