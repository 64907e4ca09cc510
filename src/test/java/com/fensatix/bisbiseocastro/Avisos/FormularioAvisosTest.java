/*
 * Follows one aviso from the home button through the form to the server's moderation queue.
 * Sending stores a row in the device database, and MisAlertasActivity then records an
 * UploadService start that the test runs by hand. The test then polls get_all_validacions until
 * the title appears. It also waits until the stored row's seventh column has gone from "2" to "4"
 * and checks that the list screen is finishing. setUp starts the server, sets the device and
 * grants storage permission, and tearDown stops the server.
 */
package com.fensatix.bisbiseocastro.Avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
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
import java.util.Vector;

/** The aviso form stores the aviso as a pending row; Mis avisos uploads it and the server holds it for moderation. */
@RunWith(RobolectricTestRunner.class)
public class FormularioAvisosTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000005");
        // The storage permission was granted before (the form and the upload screen ask for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void elAvisoGuardadoLoSubeMisAvisos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        main.findViewById(R.id.btnAvisos).performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof AvisosFragment);
        Arranque.actual(main).getView().findViewById(R.id.fab).performClick();
        FormularioActivity formulario = Arranque.seguir(main, FormularioActivity.class);
        // An empty send is refused with the required-fields dialog, before any row is stored.
        formulario.findViewById(R.id.btnEnviar).performClick();
        assertEquals("El campo título y el campo descripción son obligatorios",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText("Bache en la calle Ardigales");
        ((EditText) formulario.findViewById(R.id.campoDescripcion)).setText("Frente al número 12");
        formulario.findViewById(R.id.btnEnviar).performClick();
        GestorDB db = new GestorDB(app);
        // getFiles lists the stored rows; the new one holds the request name data_trafic_alerts in
        // column 1 and "2" in column 6 before the upload.
        Vector fila = db.getFiles().get(0);
        assertEquals("data_trafic_alerts", fila.get(1));
        assertEquals("2", fila.get(6));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnFinal).performClick();
        MisAlertasActivity misAvisos = Arranque.seguir(formulario, MisAlertasActivity.class);
        // The upload service, started as Android would
        Intent subida = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), subida.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for a first start of the service.
        Robolectric.buildService(UploadService.class, subida).create().startCommand(0, 1);

        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        // The coordinate is sent as a plain string here, unlike pendientes in AvisosTest, which
        // base64-encodes it.
        p.put("coordenada", "x");
        p.put("telefono", "900000000");
        p.put("app", Metodos.getCodigoApp());
        // The upload runs in the background, so the server is polled, and a request that throws
        // counts as not there yet.
        Arranque.esperar(() -> {
            try {
                return HttpRequest.makePost(Metodos.getUrlApi() + "get_all_validacions", p, "get_validations_alerts")
                        .contains("Bache en la calle Ardigales");
            } catch (Exception e) {
                return false;
            }
        });
        Arranque.esperar(() -> "4".equals(db.getAllAvisos().get(0).get(6)));
        // MisAlertasActivity is finishing once its upload has completed.
        assertTrue(misAvisos.isFinishing());
    }
}
