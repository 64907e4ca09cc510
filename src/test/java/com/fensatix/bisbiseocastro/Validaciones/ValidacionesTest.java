/*
 * Exercises moderation against the served API. `abrirValidaciones` sets the device code, starts
 * MainActivity, waits for drawer item 88 and follows it to ListaValidaciones; `esperarFila` polls
 * the adapter for a titled row, a button on that row sends the decision, and `estado` asks the
 * server's check_* action what state the publication now has. The push test instead feeds a
 * RemoteMessage to MyFirebaseMessagingService, takes the Intent saved in the posted notification
 * and builds ValidadorPublicaciones from it. The answers seen are "true" after validating, "99"
 * after rejecting and "false" while still pending.
 */
package com.fensatix.bisbiseocastro.Validaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Moderation: the admins' list of pending publications (V1) and the one-publication screen a push opens (V2). */
@RunWith(RobolectricTestRunner.class)
public class ValidacionesTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        // The device code is set per test, because the device decides whether the drawer offers
        // moderation.
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void anAdminPublishesAPendingNewsFromTheDrawer() throws Exception {
        ListaValidaciones lista = abrirValidaciones("351000000000001");
        View fila = esperarFila(lista, "Limpieza voluntaria de la playa de Brazomar");

        fila.findViewById(R.id.btnValidar).performClick();

        // Waits until both the bean list and the adapter hold one entry, so the removal reached
        // both.
        Arranque.esperar(() -> lista.listaArticulos.size() == 1 && lista.list.getAdapter().getCount() == 1);
        assertEquals("true", estado("check_noticia", "pubnoticia7001"));
    }

    @Test
    public void thePopupSwitchesToAvisosAndEventsAndNoValidarRejects() throws Exception {
        // An aviso Ana's phone has uploaded (the seed has none pending)
        LinkedHashMap<String, String> aviso = new LinkedHashMap<>();
        aviso.put("titulo", "Bache en la calle La Ronda");
        aviso.put("contenido", "Frente al número 8.");
        aviso.put("codigo", "351000000000005");
        aviso.put("opt", "avisonuevo1");
        // Posted before the list opens so it is already pending when loaded; the "opt" value is
        // the hash checked later.
        HttpRequest.makePost(Metodos.getUrlApi() + "add_alert", aviso, "data_trafic_alerts");
        ListaValidaciones lista = abrirValidaciones("351000000000003");
        // Waiting for the news row first makes sure the list has loaded before the kind is
        // switched.
        esperarFila(lista, "Limpieza voluntaria de la playa de Brazomar");

        // In the three-entry selector, position 1 gives avisos and position 2 events, as the
        // header and rows then show.
        elegir(lista, 1);
        assertEquals("Validar Avisos", ((TextView) lista.findViewById(R.id.txtNoticias)).getText().toString());
        View fila = esperarFila(lista, "Bache en la calle La Ronda");
        assertEquals("Autor: Ana López", ((TextView) fila.findViewById(R.id.autor)).getText().toString());
        fila.findViewById(R.id.btnNoValidar).performClick();
        Arranque.esperar(() -> lista.listaArticulos.size() == 1);
        // A rejection reads back as "99", not "false".
        assertEquals("99", estado("check_aviso", "avisonuevo1"));

        elegir(lista, 2);
        esperarFila(lista, "Concierto en el parque Amestoy").findViewById(R.id.btnValidar).performClick();
        Arranque.esperar(() -> lista.listaArticulos.size() == 1);
        assertEquals("true", estado("check_evento", "pubevento7003"));
        // The news stays pending in this test, since only the event was validated.
        assertEquals("false", estado("check_noticia", "pubnoticia7001"));
    }

    @Test
    public void theDrawerOffersValidacionesOnlyToTheAdmins() {
        Arranque.dispositivo("351000000000005");
        MainActivity main = Arranque.arrancar();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Waiting for item 99 first proves the drawer is filled, so the missing 88 is not just a
        // menu still loading.
        Arranque.esperar(() -> menu.findItem(99) != null);
        assertNull(menu.findItem(88));
    }

    @Test
    public void aValidadorPushOpensThePublicationAndTheDecisionIsSent() throws Exception {
        Arranque.dispositivo("351000000000004");
        Map<String, String> datos = new HashMap<>();
        datos.put("pub_type", "Evento");
        // Id 7003 with type Evento is the event whose hash pubevento7003 is checked below.
        datos.put("pub_id", "7003");
        datos.put("pub_title", "Concierto en el parque Amestoy");
        datos.put("pub_message", "Banda municipal, entrada libre.");
        datos.put("pub_image", "");
        datos.put("pub_date", "hoy 12:00");
        datos.put("pub_ancho", "0");
        datos.put("pub_alto", "0");
        datos.put("pub_link", "null");
        datos.put("pud_id_admin", "4");
        datos.put("pub_autor", "Pedro Gómez");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(datos, new RemoteMessage.Notification("Nueva publicación", "Concierto", "Validador")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Assumes the service posted its notification with id 0.
        Notification aviso = shadowOf(nm).getNotification(0);
        // The saved Intent is what a tap on the notification would start, so building the activity
        // from it mirrors the tap.
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        ValidadorPublicaciones pantalla = Robolectric.buildActivity(ValidadorPublicaciones.class, toque).setup().get();
        assertEquals("Concierto en el parque Amestoy", ((TextView) pantalla.findViewById(R.id.nombreComercio)).getText().toString());
        assertEquals("Autor: Pedro Gómez", ((TextView) pantalla.findViewById(R.id.autor)).getText().toString());

        pantalla.findViewById(R.id.btnNoValidar).performClick();

        // The screen finishes at once while the decision is sent afterwards, so the server is
        // polled and a failed request counts as not yet.
        assertTrue(pantalla.isFinishing());
        Arranque.esperar(() -> {
            try {
                return "99".equals(estado("check_evento", "pubevento7003"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("99", estado("check_evento", "pubevento7003"));
    }

    private static ListaValidaciones abrirValidaciones(String imei) {
        Arranque.dispositivo(imei);
        MainActivity main = Arranque.arrancar();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer items arrive after the activity starts, hence the wait.
        Arranque.esperar(() -> menu.findItem(88) != null);
        assertEquals("Validaciones", menu.findItem(88).getTitle().toString());
        menu.performIdentifierAction(88, 0);
        return Arranque.seguir(main, ListaValidaciones.class);
    }

    /** Waits for the list to show a row with that title, and returns the row as the adapter draws it. */
    private static View esperarFila(ListaValidaciones lista, String titulo) {
        // A one-element array lets the lambda hand the row back, since it can only capture
        // effectively final locals.
        View[] fila = new View[1];
        Arranque.esperar(() -> {
            ListAdapter adapter = lista.list.getAdapter();
            // The adapter null check in the loop condition keeps polling before the adapter is
            // set.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, lista.list);
                TextView t = v.findViewById(R.id.nombreComercio);
                // A row is only taken when it also has btnValidar, so only a row that can be acted
                // on matches.
                if (t != null && titulo.equals(t.getText().toString()) && v.findViewById(R.id.btnValidar) != null) {
                    fila[0] = v;
                    return true;
                }
            }
            return false;
        });
        return fila[0];
    }

    /** Opens the kind selector and taps its entry at that position, as the user does. */
    private static void elegir(ListaValidaciones lista, int posicion) {
        // Tapping the select box shows a PopupWindow, which Robolectric's shadow returns as the
        // latest one.
        lista.findViewById(R.id.caja_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView opciones = buscarLista(popup.getContentView());
        // The options list must hold all three kinds before a position is tapped.
        Arranque.esperar(() -> opciones.getAdapter() != null && opciones.getAdapter().getCount() == 3);
        // Item click with the view built for that position and id equal to the position, as a tap
        // delivers it.
        opciones.performItemClick(opciones.getAdapter().getView(posicion, null, opciones), posicion, posicion);
    }

    /**
     * Depth-first search returning the first ListView found, or null when there is none.
     */
    private static ListView buscarLista(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = buscarLista(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** What the author's check_* call answers now for the publication's hash. */
    private static String estado(String accion, String hash) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        // Fixed request fields; only the hash in "codigo" and the action name passed to makePost
        // change from call to call.
        p.put("coordenada", Metodos.codificarBase64("42.365645,-5.363241"));
        p.put("telefono", "900000000");
        p.put("codigo", hash);
        p.put("app", Metodos.getCodigoApp());
        return HttpRequest.makePost(Metodos.getUrlApi() + "check_news", p, accion);
    }
}
