/*
 * Receives Firebase Cloud Messaging messages and turns each into a system notification, an
 * immediate activity launch, or both. onMessageReceived copies the data payload into a Bundle. If
 * the message carries a notification part, showNotification maps its click action to a target
 * activity and posts a notification that opens it with that Bundle. Separately, a data key
 * click_action shows a Toast and is passed with the same Bundle to
 * ClickActionHelper.startActivity.
 */
package com.fensatix.bisbiseocastro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.fensatix.bisbiseocastro.Avisos.AvisosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisOfertas;
import com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity;
import com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2;
import com.fensatix.bisbiseocastro.Eventos.EventosActivity;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOGTAG = "android-fcm";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> params = remoteMessage.getData();

        //Add values received to bundle
        Bundle bundle = new Bundle();
        // Every data pair is copied as a string extra, so the opened activity receives the whole
        // payload.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Log.e("PARAMS",bundle.toString());

        // getNotification is null for data-only messages; in that case no notification is posted
        // here.
        if(remoteMessage.getNotification() != null){
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getClickAction(),bundle);
        }

        // This check reads the data payload, not the notification's click action, so both paths
        // can run for one message.
        if (params.containsKey("click_action")) {


            // onMessageReceived runs on a worker thread without a Looper, so the Toast is shown on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyFirebaseMessagingService.this, "CLASS NAME: "+params.get("click_action"), Toast.LENGTH_LONG).show();
                }
            });
            Log.e("PARAMS ACTION",params.get("click_action"));
            // showNotification runs first and adds "accion" to the same Bundle, so when the
            // notification had a click action, the helper also sees that key.
            ClickActionHelper.startActivity(params.get("click_action"), bundle, this);

        }

    }

    private void showNotification(String title, String body, String clickAction,Bundle bundle) {
        // A notification without a click action is not shown at all.
        if (clickAction != null) {

            Intent intent;

            // Keys are fixed names. The three offer-list names all open MainActivity with the
            // extra ofertas=oferta, while "Noticias" opens MainActivity without it.
            switch (clickAction){
                case "Validador":
                    intent = new Intent(getApplicationContext(),ValidadorPublicaciones.class);
                    break;
                case "Oferta":
                    intent = new Intent(getApplicationContext(), FichaOferta.class);
                    break;
                case "Noticias":
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    break;
                case "Eventos":
                    intent = new Intent(getApplicationContext(), EventosActivity.class);
                    break;
                case "Alertas":
                    intent = new Intent(getApplicationContext(), AvisosActivity.class);
                    break;
                case "MisNoticias":
                    intent = new Intent(getApplicationContext(), MisNoticiasActivity.class);
                    break;
                case "MisEventos":
                    intent = new Intent(getApplicationContext(), MisEventosActivity.class);
                    break;
                case "MisAlertas":
                    intent = new Intent(getApplicationContext(), MisAlertasActivity.class);
                    break;

                case "PopUp":
                    intent = new Intent(getApplicationContext(), OfertaPublicadaActivity.class);
                    break;
                case "Ofertas":
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("ofertas","oferta");
                    break;
                case "OfertasActivity":
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("ofertas","oferta");
                    break;
                case "ListaOfertas":
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("ofertas","oferta");
                    break;
                case "ListaOfertasPropias":
                    intent = new Intent(getApplicationContext(), MisOfertas.class);
                    break;
                case "PublicarOferta":
                    intent = new Intent(getApplicationContext(), PublicarOferta2.class);
                    break;
                case "ValidateCommerce":

                    intent = new Intent(getApplicationContext(),SplashScreen.class);
                    intent.putExtra("comercios","comercio");

                    break;

                default:
                    // Otras acciones se tratan como nombre completo de clase
                    if(!clickAction.equals("")){

                        Class<?> cls = null;
                        try {
                            cls = Class.forName(clickAction);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A name that Class.forName cannot resolve is printed and, like an empty
                        // action, falls back to MainActivity.
                        if(cls!=null) {
                            intent = new Intent(getApplicationContext(), cls);
                        }else{
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                        }
                    }else{
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    }
                    break;
            }

            // Records the raw click action so the target can tell which notification opened it.
            // This also changes the Bundle the caller holds.
            bundle.putString("accion",clickAction);
            intent.putExtras(bundle);


            // The cast applies to the millisecond time before the mask, so the request code is the
            // low 28 bits of that time and is never negative. Distinct codes stop
            // FLAG_UPDATE_CURRENT from overwriting an earlier notification's extras, unless two
            // notifications arrive in the same millisecond.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() & 0xfffffff, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // setAutoCancel removes the notification once it is tapped.
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_trasparent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setColor(getResources().getColor(R.color.notification_color))
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, notification);
        }
    }

}
