/*
 * Exercises the upload path of the publish form for news, events and alerts, on a registered
 * device, with storage read permission granted before start-up. publicar fills and sends
 * FormularioActivity and follows it to the matching "Mis ..." screen. subir then runs the
 * UploadService that screen started, as Android would. On success the screen restarts itself, and
 * on failure the state is recorded in the local database. Results are checked in the rows drawn by
 * a restarted or rebuilt screen and, for successful uploads, in the server's pending-validation
 * lists.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import net.gotev.uploadservice.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

/**
 * Uploads: the upload service's result reaches each "Mis ..." screen's UploadStatusDelegate through
 * SingleUploadBroadcastReceiver, and the screen records the state its code sets and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubidasTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000002");
        // Granted before start-up so the screens under test find the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Arranque.arrancar();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void aNewsIsUploadedByTheServiceAndTheRestartedScreenShowsItPendingValidation() {
        MisNoticiasActivity mis = publicar("Noticias", "Mercadillo solidario en el puerto", MisNoticiasActivity.class);
        subir();

        MisNoticiasActivity otra = Arranque.seguir(mis, MisNoticiasActivity.class);
        // A completed upload makes the screen start a new instance of itself and finish; the new
        // instance is the one checked.
        assertTrue(mis.isFinishing());
        assertTrue(pendientes("get_validations").contains("Mercadillo solidario en el puerto"));
        View fila = fila(otra.list, "Mercadillo solidario en el puerto");
        assertEquals(View.VISIBLE, fila.findViewById(R.id.cajaValidacion).getVisibility());
        // The server lists the news as pending, and the new screen's row shows the validation box
        // with that text.
        assertEquals("Pendiente de validación", ((TextView) fila.findViewById(R.id.txtInfoValidar)).getText().toString());
    }

    @Test
    public void aFailedUploadIsRecordedAsAnErrorAndShownWithTheRetryButton() {
        publicar("Noticias", "Corte de agua en Urdiales", MisNoticiasActivity.class);
        servidor.stop();
        subir();
        // With the server stopped, the upload fails; the wait lasts until the news record in the
        // local database takes the value the failure handling sets, before any screen is rebuilt
        // to read it.
        Arranque.esperar(() -> new com.fensatix.bisbiseocastro.Configuracion.GestorDB(RuntimeEnvironment.getApplication())
                .getAllNews().get(0).elementAt(6).equals("3"));

        MisNoticiasActivity otra = Robolectric.buildActivity(MisNoticiasActivity.class).setup().get();
        View fila = fila(otra.list, "Corte de agua en Urdiales");
        assertEquals("Error al subir", ((TextView) fila.findViewById(R.id.txtInfoValidar)).getText().toString());
        // A screen built afresh reads that record and shows the error text with the retry button
        // visible.
        assertEquals(View.VISIBLE, fila.findViewById(R.id.btnSubir).getVisibility());
    }

    @Test
    public void theEventsScreenRecordsACompletedUploadAsUploadedAndTheAvisosScreenAsPublished() {
        MisEventosActivity eventos = publicar("Eventos", "Regata de traineras", MisEventosActivity.class);
        subir();
        // As with news, the completed event upload restarts the events screen, and the new
        // instance shows the row as pending.
        View evento = fila(Arranque.seguir(eventos, MisEventosActivity.class).list, "Regata de traineras");
        assertEquals(View.VISIBLE, evento.findViewById(R.id.cajaValidacion).getVisibility());
        assertEquals("Pendiente de validación", ((TextView) evento.findViewById(R.id.txtInfoValidar)).getText().toString());
        assertTrue(pendientes("get_validations_events").contains("Regata de traineras"));

        MisAlertasActivity alertas = publicar("Avisos", "Bache en la calle Ardigales", MisAlertasActivity.class);
        subir();
        // The alerts screen's restart intent is taken rather than followed, so the screen can be
        // rebuilt from it after the server is stopped.
        Intent reinicio = Arranque.siguiente(alertas);
        assertTrue(pendientes("get_validations_alerts").contains("Bache en la calle Ardigales"));
        servidor.stop();
        MisAlertasActivity otra = Robolectric.buildActivity(MisAlertasActivity.class, reinicio).setup().get();
        // The rebuilt alerts screen still shows the alert, now as "Publicado", with no server
        // running.
        assertEquals("Publicado", ((TextView) fila(otra.list, "Bache en la calle Ardigales").findViewById(R.id.txtInfoValidar)).getText().toString());
    }

    /** Fills the publish form of that kind as the publish buttons open it, sends it, and follows its final button. */
    private static <T extends Activity> T publicar(String tipo, String titulo, Class<T> destino) {
        Intent abrir = new Intent(RuntimeEnvironment.getApplication(), FormularioActivity.class);
        abrir.putExtra("anterior", "Publicar " + tipo);
        // The extras match those the publish buttons set: "anterior" is "Publicar " plus the kind
        // and "tipo" is the kind itself, for example "Publicar Noticias" and "Noticias".
        abrir.putExtra("tipo", tipo);
        FormularioActivity form = Robolectric.buildActivity(FormularioActivity.class, abrir).setup().get();
        ((EditText) form.findViewById(R.id.campoTitulo)).setText(titulo);
        ((EditText) form.findViewById(R.id.campoDescripcion)).setText("Más información en el ayuntamiento.");
        form.findViewById(R.id.btnEnviar).performClick();
        // Sending shows a closing dialog, and its btnFinal leads to the destination screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinal).performClick();
        return Arranque.seguir(form, destino);
    }

    /** The host's part: Android runs the upload service the screen started, which uploads to the server. */
    private static void subir() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda pass out the started service intent it found.
        Intent[] servicio = new Intent[1];
        Arranque.esperar(() -> (servicio[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(UploadService.class.getName(), servicio[0].getComponent().getClassName());
        // Creates the service from that intent and delivers one start command, with flags 0 and
        // start id 1, which performs the upload.
        Robolectric.buildService(UploadService.class, servicio[0]).create().startCommand(0, 1);
    }

    /** Waits for the list to draw a row showing that title, and returns the row. */
    private static View fila(ListView lista, String titulo) {
        View[] fila = new View[1];
        // Each poll rebuilds every row view and searches it for a TextView with exactly that text;
        // the first matching row is kept.
        Arranque.esperar(() -> {
            ListAdapter adapter = lista.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, lista);
                if (muestra(v, titulo)) {
                    fila[0] = v;
                    return true;
                }
            }
            return false;
        });
        return fila[0];
    }

    private static boolean muestra(View v, String texto) {
        // Searches depth-first: a TextView whose whole text equals texto matches, and a ViewGroup
        // matches if any descendant does.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (muestra(((ViewGroup) v).getChildAt(i), texto)) return true;
        }
        return false;
    }

    /** The pending publications of a kind as the admins' list asks for them. */
    private static String pendientes(String accion) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", Metodos.codificarBase64("42.365645,-5.363241"));
        p.put("telefono", "900000000");
        p.put("app", Metodos.getCodigoApp());
        try {
            // accion picks which pending list get_all_validacions returns, for a Base64-encoded
            // coordinate, a phone number and the app code.
            return HttpRequest.makePost(Metodos.getUrlApi() + "get_all_validacions", p, accion);
        } catch (Exception e) {
            // Wraps any exception in AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
