/*
 * Broadcast receiver that shows or hides the activity's no-connection banner (ventanaInternet) to
 * match current connectivity. When the device is connected and the "IMEI" preferences hold
 * "internet" as "false", it also re-initialises the app through MainActivity.reeinitApp.
 */
package com.fensatix.bisbiseocastro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

public class CheckConnectivity extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver must be given an Activity context, because any other context fails the cast
        // below; that exception, like every other one here, is only printed.
        try {

            //Obtenemos el layout del aviso de falta de conexión
            View view = ((Activity) context).getWindow().getDecorView();
            LinearLayout ventana = (LinearLayout)view.findViewById(R.id.ventanaInternet);

            // Screens whose layout lacks the banner get no change at all, not even the reinit
            // check.
            if (ventana != null) {
                boolean tieneInternet = Metodos.isInternetconnected(context);
                if (tieneInternet) {
                    ventana.setVisibility(View.GONE);
                    //Lanzamos la reeinicializacion si ahora tiene y no tenia
                    SharedPreferences prefs = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
                    // A missing key reads as the default "" and skips the reinit, so only the
                    // exact string "false" triggers it.
                    if (prefs.getString("internet", "") != null && prefs.getString("internet", "").equals("false")) {
                        Log.e("EL SHARED", prefs.getString("internet", ""));
                        MainActivity main = new MainActivity();
                        main.reeinitApp(context);
                    }
                } else {
                    ventana.setVisibility(View.VISIBLE);
                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }

  
    }

}
