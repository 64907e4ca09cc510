/*
 * Drives the avisos feature end to end under Robolectric against the server from
 * Arranque.servidor. It covers the feed and what its rows open, the other ways in (home button,
 * push extra, push notification, shared link), the publishing form, the user's own list with the
 * state the server reports, failed and retried uploads, and single-aviso screens. Tests start the
 * app with arrancar, fill forms with redactar and reach the user's list with misPublicaciones.
 * subir pushes queued uploads through, while pendientes and validar read or moderate the server's
 * queue. setUp starts the server and grants storage permission before each test, and tearDown
 * stops whichever server the field holds at the end.
 */
package com.fensatix.bisbiseocastro.Avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.ConfiguracionLinks;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.messaging.RemoteMessage;

import net.gotev.uploadservice.UploadService;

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
import java.util.LinkedHashMap;

/** Avisos: the feed and its map, publishing one, the user's own avisos and one aviso from a push or a link. */
@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    /**
     * Device code used by most tests here; it can publish, unlike the code used in
     * publishingNeedsARegisteredDevice.
     */
    private static final String PEDRO = "351000000000002";
    /**
     * Reassigned when the failed-upload test restarts the server on the same port, so tearDown
     * stops the new instance.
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
        // Opens section 6, which holds the lista_avisos feed; its adapter is set only once the
        // feed has loaded, hence the wait.
        Arranque.seccion(main, 6);
        ListView lista = main.findViewById(R.id.lista_avisos);
        Arranque.esperar(() -> lista.getAdapter() != null);

        // Four rows come from the server's feed, and rows 0 to 2 are read by position, so the
        // assertions depend on the feed's order.
        assertEquals(4, lista.getAdapter().getCount());
        View corte = fila(lista, 0), retenciones = fila(lista, 1), farola = fila(lista, 2);
        assertEquals("Corte de tráfico en la calle Ardigales", texto(corte, R.id.titulo));
        assertEquals("Farola apagada en la calle Ardigales", texto(farola, R.id.titulo));
        assertEquals("Ana López", texto(farola, R.id.autor));
        // Tapping a row's map starts a screen whose "latitud" extra is that aviso's point, for
        // example 43.3829 for row 0 and 43.3831 for row 2.
        assertEquals("43.3829", tras(main, corte.findViewById(R.id.mapView)).getStringExtra("latitud"));
        assertEquals("43.3831", tras(main, farola.findViewById(R.id.mapView)).getStringExtra("latitud"));

        // Tapping the row itself opens Navegador with the aviso's link, which is the server URL
        // followed by web/trafico.html.
        Intent navegador = tras(main, retenciones);
        assertEquals(Navegador.class.getName(), navegador.getComponent().getClassName());
        assertEquals(servidor.url() + "web/trafico.html", navegador.getStringExtra("url"));

        Intent mapa = tras(main, retenciones.findViewById(R.id.mapView));
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("43.3689", mapa.getStringExtra("latitud"));
        assertEquals("-3.1800", mapa.getStringExtra("longitud"));
    }

    @Test
    public void theOtherWaysInHomeAPushExtraAndAPushNotification() throws Exception {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        Fragment home = Arranque.actual(main);
        main.findViewById(R.id.btnAvisos).performClick();
        // The button swaps the fragment after the click, so the test waits until the current
        // fragment is no longer home.
        Arranque.esperar(() -> Arranque.actual(main) != home);
        assertTrue(Arranque.actual(main) instanceof AvisosFragment);

        // A launch intent with the "avisos" extra opens straight on AvisosFragment, and the visit
        // reaches the server as add_statistic_avisos, which the test waits to see in its
        // statistics.
        MainActivity porPush = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("avisos", "41"));
        assertTrue(Arranque.actual(porPush) instanceof AvisosFragment);
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(e -> e.contains("add_statistic_avisos")));

        // The push is delivered by calling onMessageReceived directly; its data map carries
        // "avisos" and the notification it posts holds the intent a tap would fire.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("avisos", "42"), new RemoteMessage.Notification("Aviso", "Corte de tráfico", "Alertas")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the first posted notification's PendingIntent into its saved Intent and starts
        // AvisosActivity with it, which shows the same feed as the section.
        Intent toque = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        AvisosActivity avisos = Robolectric.buildActivity(AvisosActivity.class, toque).setup().get();
        ListView lista = avisos.findViewById(R.id.lista_avisos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        assertEquals(servidor.url() + "web/trafico.html", tras(avisos, fila(lista, 1)).getStringExtra("url"));
        assertEquals("43.3689", tras(avisos, fila(lista, 1).findViewById(R.id.mapView)).getStringExtra("latitud"));
    }

    @Test
    public void publishingAnAvisoLeavesItPendingOnTheServer() throws Exception {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        Arranque.seccion(main, 6);
        ListView lista = main.findViewById(R.id.lista_avisos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        // The floating button opens FormularioActivity, which shows the avisos form fragment.
        main.findViewById(R.id.fab).performClick();
        FormularioActivity formulario = Arranque.seguir(main, FormularioActivity.class);
        assertTrue(formulario.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof FormularioAvisosFragment);

        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText("Bache en la calle Santander");
        // Sending with only a title shows the dialog asking for both title and description.
        formulario.findViewById(R.id.btnEnviar).performClick();
        assertEquals("El campo título y el campo descripción son obligatorios", texto(ShadowDialog.getLatestDialog(), android.R.id.message));
        ((EditText) formulario.findViewById(R.id.campoDescripcion)).setText("Junto al número 12.");
        // The location field starts ModalMap for a result, and the test answers with lat and lon
        // extras as the map screen would.
        formulario.findViewById(R.id.txtUbicacion).performClick();
        Intent punto = shadowOf(formulario).getNextStartedActivityForResult().intent;
        assertEquals(ModalMap.class.getName(), punto.getComponent().getClassName());
        shadowOf(formulario).receiveResult(punto, Activity.RESULT_OK, new Intent().putExtra("lat", "43.3790").putExtra("lon", "-3.2140"));
        formulario.findViewById(R.id.btnEnviar).performClick();
        // A completed send stores exactly one aviso row in the device database before any upload.
        assertEquals(1, new GestorDB(formulario).getAllAvisos().size());
        // Closing the final dialog leads on to MisAlertasActivity, which queues the upload; subir
        // runs it and the screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinal).performClick();

        MisAlertasActivity mis = Arranque.seguir(formulario, MisAlertasActivity.class);
        subir();
        Arranque.esperar(mis::isFinishing);
        // The server now lists the aviso among those awaiting validation, with the typed title and
        // description and the author registered for this device.
        JSONArray pendientes = pendientes("get_validations_alerts");
        assertEquals(1, pendientes.length());
        assertEquals("Bache en la calle Santander", pendientes.getJSONObject(0).getString("titulo_incidencia"));
        assertEquals("Junto al número 12.", pendientes.getJSONObject(0).getString("desc_incidencia"));
        assertEquals("Pedro Gómez", pendientes.getJSONObject(0).getString("autor"));

        // A fresh MisAlertasActivity reads the state again; the uploaded aviso shows as pending,
        // and its map carries the chosen point 43.3790.
        MisAlertasActivity otra = Arranque.seguir(mis, MisAlertasActivity.class);
        ListView mias = otra.findViewById(R.id.lista_articulos);
        assertEquals("Pendiente de validación", texto(fila(mias, 0), R.id.txtInfoValidar));
        assertEquals("43.3790", tras(otra, fila(mias, 0).findViewById(R.id.mapView)).getStringExtra("latitud"));
    }

    @Test
    public void publishingNeedsARegisteredDevice() {
        MainActivity main = arrancar("359000000000901", new Intent(Intent.ACTION_MAIN));
        Arranque.seccion(main, 6);
        ListView lista = main.findViewById(R.id.lista_avisos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        main.findViewById(R.id.fab).performClick();
        // The registration check answers asynchronously, so the test waits until the latest dialog
        // is an AlertDialog.
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Debe estar registrado para poder publicar un aviso", texto(aviso, android.R.id.message));
        // Accepting the dialog sends the user on to RegistroUsuario.
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RegistroUsuario.class.getName(), Arranque.siguiente(main).getComponent().getClassName());
    }

    @Test
    public void myAvisosShowTheStateTheServerGivesAndOpenTheirLinkAndMap() throws Exception {
        MainActivity main = arrancar("351000000000001", new Intent(Intent.ACTION_MAIN));
        // Each title gives a link file name with spaces turned into dashes; for example "Aviso en
        // espera" gives web/Aviso-en-espera.html.
        for (String titulo : new String[]{"Aviso aceptado", "Aviso rechazado", "Aviso en espera"}) {
            redactar("Avisos", titulo, servidor.url() + "web/" + titulo.replace(' ', '-') + ".html");
        }
        // Position 3 of the Mi cuenta drop-down is the avisos list, whose title counts the three
        // drafted avisos.
        assertEquals("Mis avisos [3]", misPublicaciones(main, 3));
        MisAlertasActivity mis = Arranque.seguir(main, MisAlertasActivity.class);
        // Before subir runs, the first row still shows the uploading state.
        assertEquals("Subiendo\npublicación", texto(fila(mis.findViewById(R.id.lista_articulos), 0), R.id.txtInfoValidar));

        subir();
        Arranque.esperar(mis::isFinishing);
        JSONArray pendientes = pendientes("get_validations_alerts");
        // Accepts one aviso, rejects another and leaves the third pending, through the same
        // endpoint the validation screen uses.
        for (int i = 0; i < pendientes.length(); i++) {
            String titulo = pendientes.getJSONObject(i).getString("titulo_incidencia");
            if (!titulo.equals("Aviso en espera")) validar("alert", pendientes.getJSONObject(i).getString("id_incidencia"), titulo.equals("Aviso aceptado"));
        }

        MisAlertasActivity otra = Arranque.seguir(mis, MisAlertasActivity.class);
        ListView lista = otra.findViewById(R.id.lista_articulos);
        // Rows are found by title with posicion, because the list order is not asserted.
        assertEquals("Publicado", texto(fila(lista, posicion(otra, "Aviso aceptado")), R.id.txtInfoValidar));
        assertEquals("No validado", texto(fila(lista, posicion(otra, "Aviso rechazado")), R.id.txtInfoValidar));
        View enEspera = fila(lista, posicion(otra, "Aviso en espera"));
        assertEquals("Pendiente de validación", texto(enEspera, R.id.txtInfoValidar));
        assertEquals(servidor.url() + "web/Aviso-en-espera.html", tras(otra, enEspera).getStringExtra("url"));
        // Measures the row at an exact 360 pixels wide so the map's height can be checked; an
        // unmeasured view reports a height of 0.
        enEspera.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(enEspera.findViewById(R.id.mapView).getMeasuredHeight() > 0);
        Intent mapa = tras(otra, enEspera.findViewById(R.id.mapView));
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        // No point was picked in redactar, yet the map still opens with latitude 43.381708.
        assertEquals("43.381708", mapa.getStringExtra("latitud"));
    }

    @Test
    public void aFailedUploadShowsTheErrorAndItsRetrySendsItAgain() throws Exception {
        MainActivity main = arrancar("351000000000001", new Intent(Intent.ACTION_MAIN));
        redactar("Avisos", "Árbol caído en el parque", "");
        misPublicaciones(main, 3);
        MisAlertasActivity mis = Arranque.seguir(main, MisAlertasActivity.class);
        // Keeps the port so the server can come back at the same URL the app already uses.
        int puerto = Uri.parse(servidor.url()).getPort();
        servidor.stop();
        subir();
        // With the server down the upload fails, and the test waits until the stored row's seventh
        // column reads "3".
        Arranque.esperar(() -> "3".equals(new GestorDB(mis).getAllAvisos().get(0).get(6)));
        // Restarts on the same port with Arranque.HASH, and the field now holds the new server for
        // tearDown.
        servidor = ServidorStandIn.start(puerto, Arranque.HASH);

        MisAlertasActivity otraVez = Robolectric.buildActivity(MisAlertasActivity.class).setup().get();
        ListView lista = otraVez.findViewById(R.id.lista_articulos);
        assertEquals("Error al subir", texto(fila(lista, 0), R.id.txtInfoValidar));
        // The row's retry button first asks for confirmation; confirming queues the upload again,
        // which subir then runs.
        fila(lista, 0).findViewById(R.id.btnSubir).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subiendo tu publicación", texto(dialogo, android.R.id.message));
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        subir();
        Arranque.esperar(otraVez::isFinishing);
        // The retried aviso reaches the server as the first one awaiting validation.
        assertEquals("Árbol caído en el parque", pendientes("get_validations_alerts").getJSONObject(0).getString("titulo_incidencia"));
    }

    @Test
    public void twoPendingAvisosUploadedTogetherBothEndPublished() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        redactar("Avisos", "Bache en la calle Santander", "");
        redactar("Avisos", "Farola apagada en el paseo", "");
        misPublicaciones(main, 3);
        MisAlertasActivity mis = Arranque.seguir(main, MisAlertasActivity.class);
        subir();
        // Both stored rows are sent in one subir pass, and the test waits until every stored
        // aviso's seventh column reads "4".
        Arranque.esperar(() -> new GestorDB(mis).getAllAvisos().stream().allMatch(fila -> "4".equals(fila.get(6))));
    }

    @Test
    public void oneAvisoFromAPushExtraAndFromASharedLink() {
        // The "ficha_aviso" extra opens FichaAvisoFragment for aviso 2001, whose fields fill in
        // once the server answers.
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN).putExtra("ficha_aviso", "2001"));
        Fragment ficha = Arranque.actual(main);
        assertTrue(ficha instanceof FichaAvisoFragment);
        Arranque.esperar(() -> texto(ficha.getView(), R.id.titulo).length() > 0);
        assertEquals("Corte de tráfico en la calle Ardigales", texto(ficha.getView(), R.id.titulo));
        assertEquals("Policía Local", texto(ficha.getView(), R.id.autor));
        // This aviso has no image, so the image view is gone.
        assertEquals(View.GONE, ficha.getView().findViewById(R.id.imagen).getVisibility());

        // A shared link carries the aviso id base64-encoded in the "aviso" parameter on the app's
        // links host; ConfiguracionLinks receives it as a VIEW intent and goes on to FichaAviso.
        Uri link = Uri.parse("https://" + main.getString(R.string.links_host) + "/?aviso=" + Metodos.codificarBase64("pubaviso7002"));
        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        FichaAviso aviso = Arranque.seguir(links, FichaAviso.class);
        Arranque.esperar(() -> ((TextView) aviso.findViewById(R.id.titulo)).getText().length() > 0);
        assertEquals("Farola apagada en la calle Ardigales", ((TextView) aviso.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Ana López", ((TextView) aviso.findViewById(R.id.autor)).getText().toString());
        assertEquals(View.GONE, aviso.findViewById(R.id.imagen).getVisibility());
    }

    @Test
    public void anAvisoOpensWithoutWaitingForASlowServer() {
        MainActivity main = arrancar(PEDRO, new Intent(Intent.ACTION_MAIN));
        FichaAvisoFragment ficha = new FichaAvisoFragment();
        Bundle args = new Bundle();
        args.putString("id", "2001");
        ficha.setArguments(args);
        // Shows the fragment inside Arranque.sinEsperarAlServidor; the title is then awaited, so
        // it only has to arrive eventually.
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        Arranque.esperar(() -> texto(ficha.getView(), R.id.titulo).length() > 0);
    }

    /** Launches the app on the device as Android does and waits for the section it opens. */
    public static MainActivity arrancar(String imei, Intent intent) {
        Arranque.dispositivo(imei);
        MainActivity main = Arranque.arrancar(intent);
        // Waits until some fragment is current, which happens only after MainActivity has chosen
        // the section for the intent.
        Arranque.esperar(() -> Arranque.actual(main) != null);
        return main;
    }

    /** Fills and sends the form of the given kind as the user does, leaving it in the device's outbox. */
    public static void redactar(String tipo, String titulo, String enlace) {
        // The "tipo" extra chooses the form kind, and "Avisos" gives the aviso form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormularioActivity.class).putExtra("tipo", tipo);
        FormularioActivity formulario = Robolectric.buildActivity(FormularioActivity.class, intent).setup().get();
        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText(titulo);
        ((EditText) formulario.findViewById(R.id.campoDescripcion)).setText("Descripción de " + titulo);
        ((EditText) formulario.findViewById(R.id.campoEnlace)).setText(enlace);
        // The description is built from the title, for example "Descripción de Aviso aceptado";
        // sending stores the row locally and leaves the form's final dialog open.
        formulario.findViewById(R.id.btnEnviar).performClick();
    }

    /** Mi cuenta, its drop-down (a second tap once the registration check passed), then the entry at the position; returns its title. */
    public static String misPublicaciones(MainActivity main, int posicion) {
        Arranque.seccion(main, 9);
        View caja = main.findViewById(R.id.cajaDesplegable);
        // The drop-down gets its listener only after the registration check, so the test waits for
        // it, then taps until a popup window exists.
        Arranque.esperar(caja::hasOnClickListeners);
        Arranque.esperar(() -> caja.performClick() && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the entry the way a user tap would, with the view, position and id that the
        // adapter gives for it.
        menu.performItemClick(menu.getAdapter().getView(posicion, null, menu), posicion, menu.getAdapter().getItemId(posicion));
        return menu.getAdapter().getItem(posicion).toString();
    }

    private static int posicion(MisAlertasActivity mis, String titulo) {
        // Returns the first entry in the activity's listaAvisos whose title matches, and fails the
        // test if none does.
        for (int i = 0; i < mis.listaAvisos.size(); i++) if (mis.listaAvisos.get(i).getTitulo().equals(titulo)) return i;
        throw new AssertionError(titulo);
    }

    /** An admin (Javier) accepts or rejects a publication ("alert" or "event"), as the validation screen does. */
    public static void validar(String tipo, String id, boolean aceptar) throws Exception {
        // The parameters keep this insertion order in the LinkedHashMap, with the admin's device
        // code under "code"; the server must answer "true".
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", Metodos.codificarBase64("43.38,-3.21"));
        p.put("telefono", "900000000");
        p.put("string", id);
        p.put("app", Metodos.getCodigoApp());
        p.put("opt", String.valueOf(aceptar));
        p.put("code", "351000000000004");
        assertEquals("true", HttpRequest.makePost(Metodos.getUrlApi() + "validate_" + tipo, p, "data_" + tipo + "_validate_admin"));
    }

    /** What the server holds pending validation, as the validation screen asks for it. */
    public static JSONArray pendientes(String accion) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", Metodos.codificarBase64("43.38,-3.21"));
        p.put("telefono", "900000000");
        p.put("app", Metodos.getCodigoApp());
        // Posts to get_all_validacions; the action chooses which queue comes back, for example
        // get_validations_alerts for avisos.
        return new JSONArray(HttpRequest.makePost(Metodos.getUrlApi() + "get_all_validacions", p, accion));
    }

    public static View fila(ListView lista, int i) {
        // Builds the row view straight from the adapter, without the list laying it out.
        return lista.getAdapter().getView(i, null, lista);
    }

    public static String texto(Object vista, int id) {
        // A Dialog is not a View, so for dialogs the lookup goes through Dialog.findViewById.
        TextView t = vista instanceof Dialog ? ((Dialog) vista).findViewById(id) : ((View) vista).findViewById(id);
        return t.getText().toString();
    }

    /** Clicks the view and returns the activity it starts. */
    public static Intent tras(Activity activity, View vista) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // Activities left over from earlier steps are drained first, so siguiente returns the one
        // this click starts.
        vista.performClick();
        return Arranque.siguiente(activity);
    }

    /** Lets the upload service run the uploads the app queued: Robolectric only records startService, so each is built and started as Android would. */
    public static void subir() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the first queued service start, then builds UploadService with each recorded
        // intent and runs its start command until none are left.
        Arranque.esperar(() -> shadowOf(app).peekNextStartedService() != null);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
        }
    }
}
