/*
 * Covers the events section from several entry points: the feed in MainActivity, push extras, a
 * posted notification, shared links and the event detail screen. At each one it checks the intents
 * that rows, maps and web content start. Publishing passes through the form, local storage in
 * GestorDB, the upload that subir starts from MisEventosActivity and validation on the server.
 * Those tests therefore call the helpers imported from AvisosTest in that order: redactar or the
 * form, then misPublicaciones, subir, pendientes and validar. Each test starts its own server with
 * the storage permission granted, and the server is stopped afterwards.
 */
package com.fensatix.bisbiseocastro.Eventos;

import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.arrancar;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.fila;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.misPublicaciones;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.pendientes;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.redactar;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.subir;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.texto;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.tras;
import static com.fensatix.bisbiseocastro.Avisos.AvisosTest.validar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.ConfiguracionLinks;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Events: the feed and its map, publishing one, the user's own events and one event from a push or a link. */
@RunWith(RobolectricTestRunner.class)
public class EventosTest {

    /**
     * Registered device id used by several tests.
     */
    private static final String PEDRO = "351000000000002";
    /**
     * Not final: aFailedUploadShowsTheErrorAndItsRetrySendsItAgain replaces it with a restarted
     * server, so tearDown stops that one.
     */
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        // The storage permission was granted before (the form and the upload screen ask for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void theFeedOpensARowInTheBrowserAndItsPointOnTheMap() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        // Section 5 is asserted to be the events feed.
        assertTrue(Arranque.seccion(main, 5) instanceof EventosFragment);
        ListView lista = main.findViewById(R.id.lista_eventos);
        Arranque.esperar(() -> lista.getAdapter() != null);

        View coso = fila(lista, 0);
        assertEquals("Coso Blanco", texto(coso, R.id.nombreComercio));
        assertEquals("Feria del libro", texto(fila(lista, 1), R.id.nombreComercio));
        // Clicking the row itself opens Navegador on the event's page under the server. Clicking
        // its mapView opens Mapa with the coordinates passed as strings.
        Intent navegador = tras(main, coso);
        assertEquals(Navegador.class.getName(), navegador.getComponent().getClassName());
        assertEquals(servidor.url() + "web/coso-blanco.html", navegador.getStringExtra("url"));
        Intent mapa = tras(main, coso.findViewById(R.id.mapView));
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("43.3845", mapa.getStringExtra("latitud"));
        assertEquals("-3.2150", mapa.getStringExtra("longitud"));
    }

    @Test
    public void theOtherWaysInHomeAPushExtraAndAPushNotification() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        Fragment home = Arranque.actual(main);
        main.findViewById(R.id.btnEventos).performClick();
        // Compares with the home fragment captured before the click, and waits until a different
        // fragment replaces it.
        Arranque.esperar(() -> Arranque.actual(main) != home);
        assertTrue(Arranque.actual(main) instanceof EventosFragment);

        // An eventos extra in the launch intent opens the feed directly and sends an
        // add_statistic_eventos statistic, which the test waits to see on the server.
        MainActivity porPush = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("eventos", "51"));
        assertTrue(Arranque.actual(porPush) instanceof EventosFragment);
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(e -> e.contains("add_statistic_eventos")));

        // The service posts a notification for the message. The saved intent inside its content
        // PendingIntent is what a tap would start, and it is used here to build EventosActivity.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("eventos", "52"), new RemoteMessage.Notification("Evento", "Coso Blanco", "Eventos")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent toque = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        EventosActivity eventos = Robolectric.buildActivity(EventosActivity.class, toque).setup().get();
        ListView lista = eventos.findViewById(R.id.lista_eventos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        assertEquals(servidor.url() + "web/coso-blanco.html", tras(eventos, fila(lista, 0)).getStringExtra("url"));
        assertEquals("43.3845", tras(eventos, fila(lista, 0).findViewById(R.id.mapView)).getStringExtra("latitud"));
    }

    @Test
    public void publishingAnEventLeavesItPendingOnTheServer() throws Exception {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        Arranque.seccion(main, 5);
        ListView lista = main.findViewById(R.id.lista_eventos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        main.findViewById(R.id.fab).performClick();
        FormularioActivity formulario = Arranque.seguir(main, FormularioActivity.class);
        // The form activity hosts the event form fragment in content_main.
        assertTrue(formulario.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof FormularioEventosFragment);

        ((EditText) formulario.findViewById(R.id.campoDescripcion)).setText("Carpas en el paseo marítimo.");
        // Sending with only a description is refused with a dialog saying both title and
        // description are required.
        formulario.findViewById(R.id.btnEnviar).performClick();
        assertEquals("El campo título y el campo descripción son obligatorios", texto(ShadowDialog.getLatestDialog(), android.R.id.message));
        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText("Fiestas de San Andrés");
        // Start at 12:00 and end at 14:30 on the day elegirFecha picks. The start field then reads
        // day/month/year followed by hours:minutes.
        elegirFecha(formulario, R.id.campoFechaInicio, 12, 0);
        elegirFecha(formulario, R.id.campoFechaFin, 14, 30);
        assertEquals("16/01/2027 12:00", texto(formulario.findViewById(android.R.id.content), R.id.campoFechaInicio));
        formulario.findViewById(R.id.btnEnviar).performClick();
        // Sending saves exactly one event locally before any upload.
        assertEquals(1, new GestorDB(formulario).getAllEvents().size());
        // The final dialog's button leads to MisEventosActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinal).performClick();

        MisEventosActivity mis = Arranque.seguir(formulario, MisEventosActivity.class);
        subir();
        // subir runs the upload, and the activity finishing marks its end.
        Arranque.esperar(mis::isFinishing);
        JSONArray pendientes = pendientes("get_validations_events");
        // The server already holds one pending event, so the new one is the second entry, at index
        // 1.
        assertEquals(2, pendientes.length());
        assertEquals("Fiestas de San Andrés", pendientes.getJSONObject(1).getString("titulo_evento"));
        assertEquals("Carpas en el paseo marítimo.", pendientes.getJSONObject(1).getString("descripcion_evento"));
        assertEquals("Pedro Gómez", pendientes.getJSONObject(1).getString("autor"));

        // mis starts a new MisEventosActivity, which now shows the event as waiting for validation
        // with both times.
        MisEventosActivity otra = Arranque.seguir(mis, MisEventosActivity.class);
        View fila = fila(otra.findViewById(R.id.lista_eventos), 0);
        assertEquals("Pendiente de validación", texto(fila, R.id.txtInfoValidar));
        assertEquals("Desde: 16/01/2027 12:00", texto(fila, R.id.fDesde));
        assertEquals("Hasta: 16/01/2027 14:30", texto(fila, R.id.fHasta));

        // Accepting the event on the server lets it appear in the public feed.
        validar("event", pendientes.getJSONObject(1).getString("id_evento"), true);
        MainActivity otraVez = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        Arranque.seccion(otraVez, 5);
        ListView feed = otraVez.findViewById(R.id.lista_eventos);
        Arranque.esperar(() -> feed.getAdapter() != null);
        // The published event is expected as the second-to-last row of the new feed; with 5 rows
        // that is position 3.
        View publicado = fila(feed, feed.getAdapter().getCount() - 2);
        assertEquals("Fiestas de San Andrés", texto(publicado, R.id.nombreComercio));
        assertEquals("Desde: 16/01/2027 12:00", texto(publicado, R.id.fDesde));
        assertEquals("Hasta: 16/01/2027 14:30", texto(publicado, R.id.fHasta));
    }

    /** Picks 16/01/2027 at the given time in the form's date field, as its date and time pickers do. */
    private static void elegirFecha(FormularioActivity formulario, int campo, int horas, int minutos) {
        // Clicking the field opens the date picker.
        formulario.findViewById(campo).performClick();
        DatePickerDialog dia = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, because DatePicker months count from zero.
        dia.updateDate(2027, 0, 16);
        dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date listener run and open the time picker that the next line reads.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(horas, minutos);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the time listener write the chosen date and time into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publishingNeedsARegisteredDevice() {
        // A device id that the test expects not to be registered, so publishing is refused.
        MainActivity main = arrancar("359000000000902", new Intent(Intent.ACTION_MAIN));
        Arranque.seccion(main, 5);
        ListView lista = main.findViewById(R.id.lista_eventos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // Started activities were drained just above, so the intent read after the dialog's OK is
        // the registration screen's.
        main.findViewById(R.id.fab).performClick();
        // Waits until the latest dialog is an AlertDialog before reading its message.
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Debe estar registrado para poder publicar un evento", texto(aviso, android.R.id.message));
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RegistroUsuario.class.getName(), Arranque.siguiente(main).getComponent().getClassName());
    }

    @Test
    public void myEventsShowTheStateTheServerGivesAndOpenTheirLinkAndMap() throws Exception {
        MainActivity main = arrancar("351000000000001", new Intent(Intent.ACTION_MAIN));
        for (String titulo : new String[]{"Evento aceptado", "Evento rechazado", "Evento en espera"}) {
            // Three local events, each with its own page under the server; spaces in each title
            // become hyphens in the page name.
            redactar("Eventos", titulo, servidor.url() + "web/" + titulo.replace(' ', '-') + ".html");
        }
        // The menu label counts the three events not yet sent.
        assertEquals("Mis eventos [3]", misPublicaciones(main, 4));
        MisEventosActivity mis = Arranque.seguir(main, MisEventosActivity.class);
        // Before the upload, the first row shows it is still uploading.
        assertEquals("Subiendo publicación", texto(fila(mis.findViewById(R.id.lista_eventos), 0), R.id.txtInfoValidar));

        subir();
        Arranque.esperar(mis::isFinishing);
        JSONArray pendientes = pendientes("get_validations_events");
        // One event is accepted and one rejected, and the third is left waiting; their ids come
        // from the server's pending list.
        for (int i = 0; i < pendientes.length(); i++) {
            String titulo = pendientes.getJSONObject(i).getString("titulo_evento");
            if (titulo.equals("Evento aceptado") || titulo.equals("Evento rechazado")) validar("event", pendientes.getJSONObject(i).getString("id_evento"), titulo.equals("Evento aceptado"));
        }

        MisEventosActivity otra = Arranque.seguir(mis, MisEventosActivity.class);
        ListView lista = otra.findViewById(R.id.lista_eventos);
        // Rows are found by title, because the test does not assume the list's order.
        assertEquals("Publicado", texto(fila(lista, posicion(otra, "Evento aceptado")), R.id.txtInfoValidar));
        assertEquals("No publicado", texto(fila(lista, posicion(otra, "Evento rechazado")), R.id.txtInfoValidar));
        View enEspera = fila(lista, posicion(otra, "Evento en espera"));
        assertEquals("Pendiente de validación", texto(enEspera, R.id.txtInfoValidar));
        assertEquals(servidor.url() + "web/Evento-en-espera.html", tras(otra, enEspera).getStringExtra("url"));
        Intent mapa = tras(otra, enEspera.findViewById(R.id.mapView));
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("43.381708", mapa.getStringExtra("latitud"));
    }

    @Test
    public void aFailedUploadShowsTheErrorAndItsRetrySendsItAgain() throws Exception {
        MainActivity main = arrancar("351000000000001", new Intent(Intent.ACTION_MAIN));
        redactar("Eventos", "Mercadillo solidario", "");
        misPublicaciones(main, 4);
        MisEventosActivity mis = Arranque.seguir(main, MisEventosActivity.class);
        // The port is kept so the server can be restarted at the same address later.
        int puerto = Uri.parse(servidor.url()).getPort();
        servidor.stop();
        subir();
        // With the server stopped the upload fails. The test waits for column 6 of the stored
        // event to read "3", and the reopened list is then expected to show the upload error.
        Arranque.esperar(() -> "3".equals(new GestorDB(mis).getAllEvents().get(0).get(6)));
        servidor = ServidorStandIn.start(puerto, Arranque.HASH);
        // The failed event never arrived: only the one entry present at start is pending.
        assertEquals(1, pendientes("get_validations_events").length());

        // Mis eventos opened again (as its push does) shows the failed upload and its retry button
        MisEventosActivity otraVez = Robolectric.buildActivity(MisEventosActivity.class).setup().get();
        ListView lista = otraVez.findViewById(R.id.lista_eventos);
        assertEquals("Error al subir", texto(fila(lista, 0), R.id.txtInfoValidar));
        View reintentar = fila(lista, 0).findViewById(R.id.btnSubir);
        assertEquals(View.VISIBLE, reintentar.getVisibility());
        // Retrying first asks for confirmation in a dialog.
        reintentar.performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subiendo tu publicación", texto(dialogo, android.R.id.message));
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        subir();
        Arranque.esperar(otraVez::isFinishing);
        // After the retry the event sits at index 1, behind the entry present at start.
        assertEquals("Mercadillo solidario", pendientes("get_validations_events").getJSONObject(1).getString("titulo_evento"));
    }

    @Test
    public void twoEventsUploadedTogetherBothRecordTheirFailure() {
        MainActivity main = arrancar("351000000000001", new Intent(Intent.ACTION_MAIN));
        redactar("Eventos", "Mercadillo solidario", "");
        redactar("Eventos", "Regata de traineras", "");
        misPublicaciones(main, 4);
        MisEventosActivity mis = Arranque.seguir(main, MisEventosActivity.class);
        servidor.stop();
        subir();
        // Every stored row must reach "3", so the second upload's failure is recorded as well as
        // the first's.
        Arranque.esperar(() -> new GestorDB(mis).getAllEvents().stream().allMatch(fila -> "3".equals(fila.get(6))));
    }

    @Test
    public void oneEventFromAPushExtraInBothFormsAndFromASharedLink() {
        // A ficha_evento extra with a plain id opens the detail fragment, and its box opens the
        // event page in Navegador.
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("ficha_evento", "3001"));
        Fragment ficha = Arranque.actual(main);
        assertTrue(ficha instanceof FichaEventoFragment);
        Arranque.esperar(() -> texto(ficha.getView(), R.id.titulo).length() > 0);
        assertEquals("Coso Blanco", texto(ficha.getView(), R.id.titulo));
        Intent navegador = tras(main, ficha.getView().findViewById(R.id.cajaFicha));
        assertEquals(servidor.url() + "web/coso-blanco.html", navegador.getStringExtra("url"));

        // A prefixed id such as 77_3002 also opens an event, with its image hidden, and sends an
        // add_statistic_unique_evento statistic.
        MainActivity notificacion = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("ficha_evento", "77_3002"));
        Arranque.esperar(() -> texto(Arranque.actual(notificacion).getView(), R.id.titulo).length() > 0);
        assertEquals("Feria del libro", texto(Arranque.actual(notificacion).getView(), R.id.titulo));
        assertEquals(View.GONE, Arranque.actual(notificacion).getView().findViewById(R.id.imagen).getVisibility());
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(e -> e.contains("add_statistic_unique_evento")));

        // This link form puts ?evento= at the host root, without the /castro/ path used in
        // EnlacesTest.
        String host = "https://" + main.getString(R.string.links_host) + "/?evento=";
        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(host + Metodos.codificarBase64("h3001")))).setup().get();
        // ConfiguracionLinks hands off to SplashScreen. The intent SplashScreen starts is then
        // given to MainActivity, which must land on the event.
        SplashScreen splash = Arranque.seguir(links, SplashScreen.class);
        MainActivity porLink = Robolectric.buildActivity(MainActivity.class, Arranque.siguiente(splash)).setup().get();
        Arranque.esperar(() -> Arranque.actual(porLink) != null && texto(Arranque.actual(porLink).getView(), R.id.titulo).length() > 0);
        assertEquals("Coso Blanco", texto(Arranque.actual(porLink).getView(), R.id.titulo));

        // An id that matches no event falls back to FichaEvento, with the original link as its
        // data.
        Uri desconocido = Uri.parse(host + Metodos.codificarBase64("no-existe"));
        links = Robolectric.buildActivity(ConfiguracionLinks.class, new Intent(Intent.ACTION_VIEW, desconocido)).setup().get();
        Intent respaldo = Arranque.siguiente(links);
        assertEquals(FichaEvento.class.getName(), respaldo.getComponent().getClassName());
        assertEquals(desconocido, respaldo.getData());
    }

    @Test
    public void anEventOpensWithoutWaitingForASlowServer() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        // The fragment gets only an id argument and is shown inside Arranque.sinEsperarAlServidor;
        // the title must still appear afterwards.
        FichaEventoFragment ficha = new FichaEventoFragment();
        Bundle args = new Bundle();
        args.putString("id", "3001");
        ficha.setArguments(args);
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        Arranque.esperar(() -> "Coso Blanco".equals(texto(ficha.getView(), R.id.titulo)));
    }

    @Test
    public void anEventLinkOpensWithoutWaitingForASlowServer() {
        Uri link = Uri.parse("https://" + RuntimeEnvironment.getApplication().getString(R.string.links_host) + "/?evento=" + Metodos.codificarBase64("h3001"));
        // A one-element array lets the lambda store the activity, because a lambda cannot assign a
        // local variable that is not effectively final.
        FichaEvento[] ficha = new FichaEvento[1];
        Arranque.sinEsperarAlServidor(() -> ficha[0] = Robolectric.buildActivity(FichaEvento.class, new Intent(Intent.ACTION_VIEW, link)).setup().get());
        Arranque.esperar(() -> "Coso Blanco".equals(texto(ficha[0].findViewById(android.R.id.content), R.id.titulo)));
    }

    @Test
    public void anEventWithAPageOfItsOwnShowsItAndItsEmailPhoneAndWebButtonsWork() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("ficha_evento", "3003"));
        View ficha = Arranque.actual(main).getView();
        // Event 3003 has a page of its own, so the test waits for the browser box to be shown
        // before reading the WebView.
        Arranque.esperar(() -> ficha.findViewById(R.id.cajaNavegador).getVisibility() == View.VISIBLE);
        WebView pagina = ficha.findViewById(R.id.webView);
        assertEquals(servidor.url() + "web/semana-grande.html", shadowOf(pagina).getLastLoadedUrl());

        // The client's URL handling is called directly, as the WebView would call it when a link
        // is followed.
        WebViewClient cliente = shadowOf(pagina).getWebViewClient();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Started activities were drained just above, so each getNextStartedActivity below returns
        // only the intent from the link just handled.
        cliente.shouldOverrideUrlLoading(pagina, "mailto:fiestas@example.com");
        Intent correo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:fiestas@example.com", correo.getDataString());
        cliente.shouldOverrideUrlLoading(pagina, "tel:942000000");
        Intent llamada = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:942000000", llamada.getDataString());
        // An ordinary web link is loaded into the same WebView instead of starting an activity.
        cliente.shouldOverrideUrlLoading(pagina, servidor.url() + "web/inscripciones.html");
        assertEquals(servidor.url() + "web/inscripciones.html", shadowOf(pagina).getLastLoadedUrl());
    }

    private static int posicion(MisEventosActivity mis, String titulo) {
        // Searches the activity's list for the first event with the given title and returns its
        // row index. The AssertionError names a title that was not found.
        for (int i = 0; i < mis.listaEventos.size(); i++) if (titulo.equals(mis.listaEventos.get(i).getTitle())) return i;
        throw new AssertionError(titulo);
    }
}
