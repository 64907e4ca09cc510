// Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served here): measures nothing,
// instrument() hands back the connection it is given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object conexion) {
        return conexion;
    }
}
