/*
 * Follows a user's news item from the publish form to its state in MisNoticiasActivity.
 * FormularioActivity checks the title and description and stores the item locally in GestorDB. Its
 * confirmation dialog leads to MisNoticiasActivity, which starts UploadService; subir runs that
 * service here. The server then lists the item among pending validations, read through pendientes
 * and idPendiente, and NoticiasTest.admin approves or rejects it. Further tests cover two uploads
 * failing together, the registration and network gates on the publish button, and resending an
 * item written offline.
 */
package com.fensatix.bisbiseocastro.Noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Avisos.AvisosTest;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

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

import java.util.LinkedHashMap;

/** Publishing a news item (the form, the local outbox, the upload) and following it in "Mis noticias". */
@RunWith(RobolectricTestRunner.class)
public class MisNoticiasTest {

    /**
     * A registered user's IMEI; the server reports this user's author name as Pedro Gómez.
     */
    private static final String PEDRO = "351000000000002";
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
    public void n10PublishANewsItemFromTheNewsButton() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = NoticiasTest.pestana(NoticiasTest.abrir(main), 0, NoticiasV2Fragment.class);
        noticias.getView().findViewById(R.id.fab).performClick();
        FormularioActivity form = Arranque.seguir(main, FormularioActivity.class);

        // With an empty title the form refuses with a dialog, and GestorDB stays empty.
        escribir(form, "", "La biblioteca abre los domingos");
        assertEquals("El campo título y el campo descripción son obligatorios", mensaje());
        assertEquals(0, new GestorDB(form).getAllNews().size());

        escribir(form, "Nuevo horario de la biblioteca", "La biblioteca abre los domingos");
        // A valid item is stored at once; its seventh column reads "2" before any upload.
        assertEquals("2", new GestorDB(form).getAllNews().get(0).get(6));
        MisNoticiasActivity mis = confirmar(form);
        assertEquals("Nuevo horario de la biblioteca", NoticiasTest.titulos(mis.findViewById(R.id.lista_articulos)).get(0));
        subir();
        // The upload may take time to reach the server, so the admins' list is polled until the
        // title appears.
        Arranque.esperar(() -> idPendiente("Nuevo horario de la biblioteca") != null);
        assertTrue(pendientes().contains("\"autor\":\"Pedro Gómez\""));
    }

    @Test
    public void n11MyNewsShowsWhatTheAdminDecided() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        FormularioActivity form = desdeMiCuenta(main, "Publicar Noticia, Aviso o Evento", FormularioActivity.class);
        escribir(form, "Mercado de artesanía", "En la plaza, el sábado");
        MisNoticiasActivity mis = confirmar(form);
        subir();
        // Once the upload runs, the screen opens a new MisNoticiasActivity, which the test
        // follows.
        mis = Arranque.seguir(mis, MisNoticiasActivity.class);
        assertEquals("Pendiente de validación", estado(mis));

        NoticiasTest.admin(idPendiente("Mercado de artesanía"), true);
        // The drawer entry shows the user's item count, here one.
        mis = desdeMiCuenta(main, "Mis noticias [1]", MisNoticiasActivity.class);
        assertEquals("Mercado de artesanía", NoticiasTest.titulos(mis.findViewById(R.id.lista_articulos)).get(0));
        assertEquals("Publicada", estado(mis));
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void twoNewsUploadedTogetherBothRecordTheirFailure() {
        Arranque.dispositivo(PEDRO);
        // Two drafts are stored under Noticias through AvisosTest.redactar, with empty
        // descriptions, and the list screen is built directly.
        AvisosTest.redactar("Noticias", "Mercado de artesanía", "");
        AvisosTest.redactar("Noticias", "Nuevo horario de la biblioteca", "");
        MisNoticiasActivity mis = Robolectric.buildActivity(MisNoticiasActivity.class).setup().get();
        // Stopping the server before the upload makes both sends fail; every row, not just the
        // first, must end with "3" in its seventh column.
        servidor.stop();
        AvisosTest.subir();
        Arranque.esperar(() -> new GestorDB(mis).getAllNews().stream().allMatch(fila -> "3".equals(fila.get(6))));
    }

    @Test
    public void publishingSendsAnUnregisteredUserToRegisterAndAnOfflineOneToConnect() {
        Arranque.dispositivo("359000000000555");
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = NoticiasTest.pestana(NoticiasTest.abrir(main), 0, NoticiasV2Fragment.class);
        View fab = noticias.getView().findViewById(R.id.fab);
        fab.performClick();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // An unknown IMEI gets the registration dialog, and its positive button opens
        // RegistroUsuario.
        assertEquals("Debe estar registrado para poder publicar una noticia", mensaje());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(RegistroUsuario.class.getName(), Arranque.siguiente(main).getComponent().getClassName());

        // Offline, the same button shows a network message and starts nothing.
        Arranque.sinRed();
        fab.performClick();
        assertEquals("Debe estar conectado a la red para poder publicar una noticia", mensaje());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anItemWrittenOfflineIsSentAgainFromItsRowAndARejectionShows() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        FormularioActivity form = desdeMiCuenta(main, "Publicar Noticia, Aviso o Evento", FormularioActivity.class);
        // The current network is kept so it can be restored after writing offline.
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        Arranque.sinRed();
        escribir(form, "Corte de agua en el centro", "El martes de 8:00 a 12:00");
        MisNoticiasActivity mis = confirmar(form);
        // Offline the item is still stored; the screen shows its no-connection box and the row
        // reads "Error al subir".
        assertEquals(View.VISIBLE, mis.findViewById(R.id.ventanaInternet).getVisibility());
        assertEquals("Error al subir", estado(mis));

        shadowOf(cm).setActiveNetworkInfo(red);
        // Once the network is back, the row's own upload button resends the item after a dialog
        // confirms it.
        fila(mis).findViewById(R.id.btnSubir).performClick();
        assertEquals("Subiendo tu publicación", mensaje());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        subir();
        mis = Arranque.seguir(mis, MisNoticiasActivity.class);
        assertEquals("Pendiente de validación", estado(mis));

        NoticiasTest.admin(idPendiente("Corte de agua en el centro"), false);
        // A rejection shows as "No validada" once the list reloads.
        NoticiasTest.recargar(mis.getWindow().getDecorView());
        assertEquals("No validada", estado(mis));
    }

    // ------------------------------------------------------------ helpers

    /** Mi cuenta in the drawer, its menu box (the first tap checks the registration), one entry. */
    private static <T extends Activity> T desdeMiCuenta(MainActivity main, String entrada, Class<T> clase) {
        // Section 9 is Mi Cuenta, the last main entry in MenuTest's drawer list.
        Arranque.seccion(main, 9);
        View caja = main.findViewById(R.id.cajaDesplegable);
        // The box gets its listener only after the screen is set up; waiting avoids a tap that
        // does nothing.
        Arranque.esperar(caja::hasOnClickListeners);
        PopupWindow antes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Taps are repeated until a popup newer than the one recorded before appears.
        Arranque.esperar(() -> {
            caja.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != antes;
        });
        NoticiasTest.elegir(caja, entrada);
        return Arranque.seguir(main, clase);
    }

    private static View fila(MisNoticiasActivity mis) {
        ListView lista = mis.findViewById(R.id.lista_articulos);
        // getView(0, null, lista) builds row 0 fresh from the adapter, so the ListView need not be
        // laid out.
        return lista.getAdapter().getView(0, null, lista);
    }

    /** The state box of the newest row. */
    private static String estado(MisNoticiasActivity mis) {
        View fila = fila(mis);
        // The state box must be shown before its text is read.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.cajaValidacion).getVisibility());
        return NoticiasTest.texto(fila, R.id.txtInfoValidar);
    }

    private static void escribir(FormularioActivity form, String titulo, String descripcion) {
        ((EditText) form.findViewById(R.id.campoTitulo)).setText(titulo);
        ((EditText) form.findViewById(R.id.campoDescripcion)).setText(descripcion);
        form.findViewById(R.id.btnEnviar).performClick();
    }

    private static String mensaje() {
        return NoticiasTest.texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** The confirmation's button, which goes on to "Mis noticias". */
    private static MisNoticiasActivity confirmar(FormularioActivity form) {
        // btnFinal is part of the confirmation dialog's layout, so it is found through the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinal).performClick();
        return Arranque.seguir(form, MisNoticiasActivity.class);
    }

    /** Runs the upload the screen handed to the upload service, as Android starts a service. */
    private static void subir() {
        Intent[] s = new Intent[1];
        // A lambda cannot assign a local variable, so the one-slot array carries out the intent it
        // took; getNextStartedService hands each intent out once.
        Arranque.esperar(() -> (s[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Intent servicio = s[0];
        assertEquals(UploadService.class.getName(), servicio.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1, as Android
        // would.
        Robolectric.buildService(UploadService.class, servicio).create().startCommand(0, 1);
    }

    private static String pendientes() {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        // These are the parameters for the admins' pending list: a Base64 coordinate, a fixed
        // phone and the app code.
        p.put("coordenada", Metodos.codificarBase64("43.0,-3.0"));
        p.put("telefono", "900000000");
        p.put("app", Metodos.getCodigoApp());
        try {
            return HttpRequest.makePost(Metodos.getUrlApi() + "get_all_validacions", p, "get_validations");
        } catch (Exception e) {
            // Any exception is read as an empty list, so idPendiente returns null and the polling
            // at the caller keeps going.
            return "[]";
        }
    }

    /** The id of the pending publication with that title, as the admins' list gives it. */
    private static String idPendiente(String titulo) {
        try {
            JSONArray lista = new JSONArray(pendientes());
            // Returns the first entry whose titulo_noticia matches exactly; it returns null if
            // none does or if the answer is not valid JSON.
            for (int i = 0; i < lista.length(); i++) {
                if (lista.getJSONObject(i).getString("titulo_noticia").equals(titulo)) {
                    return lista.getJSONObject(i).getString("id_noticia");
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
