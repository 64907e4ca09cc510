/*
 * Robolectric tests of push handling. MyFirebaseMessagingService turns a RemoteMessage either into
 * a posted notification or, for a data-only message with click_action, into a started screen. A
 * notification's tap is checked by reading the intent saved in its contentIntent and, in one case,
 * starting MainActivity with it. Further tests cover SplashScreen forwarding extras, the legacy
 * GCM broadcast reaching the service, and the push token reaching the server. Before each test a
 * server is started and the device is set to IMEI, and tearDown stops the app before the server.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fensatix.bisbiseocastro.Avisos.AvisosActivity;
import com.fensatix.bisbiseocastro.Avisos.AvisosFragment;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisOfertas;
import com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity;
import com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2;
import com.fensatix.bisbiseocastro.Eventos.EventosActivity;
import com.fensatix.bisbiseocastro.Noticias.TabNoticiasFragment;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Pushes (P1): the notification the service builds, where its tap leads, the legacy receiver; the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The device id every test runs as. The statistics and token checks look for it on the server.
     */
    private static final String IMEI = "351000000000002";
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo(IMEI);
    }

    @After
    public void tearDown() {
        Arranque.terminar();
        servidor.stop();
    }

    @Test
    public void aNewsPushShowsANotificationWhoseTapOpensTheNewsAndCountsIt() {
        Map<String, String> datos = new HashMap<>();
        datos.put("noticias", "345");
        // A news push with id 345. Its tap opens MainActivity on the news tab and sends a
        // statistic naming notification_id=345 and this device.
        recibir(datos, new RemoteMessage.Notification("Castro Urdiales", "Nuevas noticias de hoy", "Noticias"));

        Notification aviso = notificacion();
        assertEquals("Castro Urdiales", shadowOf(aviso).getContentTitle().toString());
        assertEquals("Nuevas noticias de hoy", shadowOf(aviso).getContentText().toString());
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toque).setup().get();

        Arranque.esperar(() -> Arranque.actual(main) instanceof TabNoticiasFragment);
        assertEquals("Noticias", main.getSupportActionBar().getTitle().toString());
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(
                e -> e.contains("add_statistic_noticias") && e.contains("notification_id=345") && e.contains("codigo=" + IMEI)));
    }

    @Test
    public void theNotificationOpensTheScreenItsClickActionNamesWithTheDataAsExtras() {
        // Each click action and the screen its tap must open. A full class name opens that class.
        // An unknown name or an empty one falls back to MainActivity.
        Object[][] tabla = {
                {"Validador", ValidadorPublicaciones.class}, {"Oferta", FichaOferta.class}, {"Noticias", MainActivity.class},
                {"Eventos", EventosActivity.class}, {"Alertas", AvisosActivity.class}, {"MisNoticias", MisNoticiasActivity.class},
                {"MisEventos", MisEventosActivity.class}, {"MisAlertas", MisAlertasActivity.class},
                {"PopUp", OfertaPublicadaActivity.class}, {"Ofertas", MainActivity.class}, {"OfertasActivity", MainActivity.class},
                {"ListaOfertas", MainActivity.class}, {"ListaOfertasPropias", MisOfertas.class},
                {"PublicarOferta", PublicarOferta2.class}, {"ValidateCommerce", SplashScreen.class},
                {MisOfertas.class.getName(), MisOfertas.class}, {"NoEsUnaClase", MainActivity.class}, {"", MainActivity.class}};
        for (Object[] fila : tabla) {
            // Every push carries idComercio=101, and the tap intent must return it along with the
            // click action as "accion". "ofertas" is set only for the Ofertas names and
            // ListaOfertas, and "comercios" only for ValidateCommerce. Each pass posts under id 0,
            // replacing the previous notification.
            Map<String, String> datos = new HashMap<>();
            datos.put("idComercio", "101");
            recibir(datos, new RemoteMessage.Notification("t", "c", (String) fila[0]));
            Intent toque = shadowOf(notificacion().contentIntent).getSavedIntent();
            assertEquals((String) fila[0], ((Class<?>) fila[1]).getName(), toque.getComponent().getClassName());
            assertEquals("101", toque.getStringExtra("idComercio"));
            assertEquals(fila[0], toque.getStringExtra("accion"));
            assertEquals(((String) fila[0]).startsWith("Ofertas") || fila[0].equals("ListaOfertas") ? "oferta" : null, toque.getStringExtra("ofertas"));
            assertEquals(fila[0].equals("ValidateCommerce") ? "comercio" : null, toque.getStringExtra("comercios"));
        }

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Leftovers from the loop are cleared so the count reflects only the message with a null
        // click action and no data, which must post nothing.
        nm.cancelAll();
        recibir(new HashMap<>(), new RemoteMessage.Notification("t", "sin destino", null));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void splashForwardsOnlyTheSectionExtrasAndADataClickActionOpensItsScreen() {
        Intent bandeja = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        bandeja.putExtra("avisos", "77");
        bandeja.putExtra("guia_comercios", "1");
        bandeja.putExtra("google.message_id", "0:1234");
        // SplashScreen passes "avisos" on to MainActivity but drops "guia_comercios" and the
        // message id. The alerts screen then opens and records its statistic.
        MainActivity main = Arranque.arrancar(bandeja);
        assertEquals("77", main.getIntent().getStringExtra("avisos"));
        assertFalse(main.getIntent().hasExtra("guia_comercios") || main.getIntent().hasExtra("google.message_id"));
        Arranque.esperar(() -> Arranque.actual(main) instanceof AvisosFragment);
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(e -> e.contains("add_statistic_avisos") && e.contains("notification_id=77")));

        Map<String, String> datos = new HashMap<>();
        datos.put("click_action", "Eventos");
        datos.put("eventos", "12");
        // Earlier starts are cleared so the next started activity is the one this data-only
        // message opens directly, with no notification.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        recibir(datos, null);
        Intent abierto = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EventosActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("12", abierto.getStringExtra("eventos"));

        Intent conAccion = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        conAccion.putExtra("click_action", "Alertas");
        conAccion.putExtra("avisos", "78");
        // With click_action among its extras, the splash first starts the named screen with the
        // section's extra and then finishes. No MainActivity start may follow.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, conAccion).create().get();
        Intent primero = shadowOf(splash).getNextStartedActivity();
        assertEquals(AvisosActivity.class.getName(), primero.getComponent().getClassName());
        assertEquals("78", primero.getStringExtra("avisos"));
        // The splash then closes without opening MainActivity over the push's screen
        Arranque.esperar(splash::isFinishing);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aDataClickActionFromTheServiceWorkerThreadOpensItsScreen() throws Exception {
        Map<String, String> datos = new HashMap<>();
        datos.put("click_action", "Eventos");
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An exception thrown on the worker thread would not fail the test, so it is caught and
        // asserted null after join.
        Throwable[] fallo = new Throwable[1];
        Thread trabajador = new Thread(() -> {
            try {
                // The message arrives off the main thread, as the messaging service delivers it.
                // The screen must still start.
                servicio.onMessageReceived(new RemoteMessage(datos, null));
            } catch (Throwable t) {
                fallo[0] = t;
            }
        });
        trabajador.start();
        trabajador.join();
        assertNull(fallo[0]);
        assertEquals(EventosActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLegacyGcmReceiverHandsThePushToTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        push.putExtra("gcm.notification.title", "Castro Urdiales");
        push.putExtra("gcm.notification.body", "Nuevo aviso");
        push.putExtra("gcm.notification.click_action", "Alertas");
        push.putExtra("avisos", "90");
        push.putExtra("from", "123456");
        // Exactly one receiver in the app answers this legacy RECEIVE broadcast.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(push, 0).size());

        app.sendOrderedBroadcast(push, null);
        // Draining the main looper lets the ordered broadcast reach the receiver, which starts the
        // service with the push intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent alServicio = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), alServicio.getComponent().getClassName());
        // The service is built with that intent and started. The notification it posts must open
        // AvisosActivity with avisos=90, and the "from" extra is not passed on.
        Robolectric.buildService(MyFirebaseMessagingService.class, alServicio).create().startCommand(0, 1);

        Intent toque = shadowOf(notificacion().contentIntent).getSavedIntent();
        assertEquals(AvisosActivity.class.getName(), toque.getComponent().getClassName());
        assertEquals("90", toque.getStringExtra("avisos"));
        assertNull(toque.getStringExtra("from"));
    }

    @Test
    public void theTokenIsSentBySplashAndMainAndResentWhenOneIsBroadcast() {
        String token = FirebaseInstanceId.getInstance().getToken();
        MainActivity main = Arranque.arrancar();
        // MainActivity sends the instance token for this device.
        Arranque.esperar(() -> token.equals(servidor.token(IMEI)));

        // A local "tokenReceiver" broadcast makes the app send the token it carries. A later
        // SplashScreen sends the instance token again.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("tokenReceiver").putExtra("token", "token-renovado"));
        Arranque.esperar(() -> "token-renovado".equals(servidor.token(IMEI)));

        Robolectric.buildActivity(SplashScreen.class).setup();
        Arranque.esperar(() -> token.equals(servidor.token(IMEI)));

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("tokenReceiver").putExtra("token", "otro-token"));
        Arranque.esperar(() -> "otro-token".equals(servidor.token(IMEI)));
        // Even with the phone-state permission denied, MainActivity's token must still be recorded
        // under IMEI.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Arranque.esperar(() -> token.equals(servidor.token(IMEI)));
    }

    /** The push service hands the message to the app's service. */
    private static void recibir(Map<String, String> datos, RemoteMessage.Notification notificacion) {
        // A new service instance is built for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(datos, notificacion));
    }

    /** The notification the app posted (always under id 0). */
    private static Notification notificacion() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 0. The assertion fails the test when nothing was
        // posted.
        Notification n = shadowOf(nm).getNotification(0);
        assertTrue(n != null);
        return n;
    }
}
