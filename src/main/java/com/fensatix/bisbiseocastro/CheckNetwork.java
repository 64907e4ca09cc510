/*
 * Static helper that reports whether the device's active network, as given by ConnectivityManager,
 * is currently connected, and logs the outcome under the tag CheckNetwork.
 */
package com.fensatix.bisbiseocastro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class CheckNetwork {
    private static final String TAG = "CheckNetwork";
 
    /**
     * verifica el estado de la conexión a Internet
     *
     * @param context
     * @return true = conectado; false = desconectado
     */
    public static boolean isInternetAvailable(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
 
        // A null NetworkInfo means there is no active network at all; a non-null one may still be
        // connecting or disconnected, which isConnected rules out below.
        if (info == null)
        {
            Log.w(TAG, "Sin conexión a Internet.");
            return false;
        }
        if (info.isConnected())
        {
            Log.i(TAG, "Conexión a Internet disponible.");
            return true;
        }
        else
        {
            Log.i(TAG, "Sin conexión a Internet.");
            return false;
        }
    }
}
