/*
 * Follows a point picked on a map from the business form to the next step. A tap on
 * RegistrarNegocio1's map must start ModalMap for a result. The point chosen there comes back
 * through receiveResult and moves the form's marker. Pressing continue then passes it as latitude
 * and longitude text extras to RegistrarNegocio2.
 */
package com.fensatix.bisbiseocastro.Mapas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio2;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** ModalMap, opened by a tap on RegistrarNegocio1's map, hands the picked point back to the form. */
@RunWith(RobolectricTestRunner.class)
public class ModalMapTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000004");
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void elPuntoElegidoVuelveAlFormularioDelNegocio() {
        // As MiCuentaFragment opens the form for a new business
        Intent alta = new Intent(RuntimeEnvironment.getApplication(), RegistrarNegocio1.class).putExtra("idComercio", "false");
        RegistrarNegocio1 negocio = Robolectric.buildActivity(RegistrarNegocio1.class, alta).setup().get();
        GoogleMap mapa = ((MapView) negocio.findViewById(R.id.mapa)).getMap();
        // The tap waits until the form has moved the camera north of latitude 43, away from where
        // the map starts.
        Arranque.esperar(() -> mapa.getCameraPosition().target.latitude > 43);
        mapa.performMapClick(new LatLng(43.38, -3.22));

        // Under Robolectric the tap only records the intent, so the test builds ModalMap from it
        // itself and expects request code 99.
        ShadowActivity.IntentForResult abrir = shadowOf(negocio).getNextStartedActivityForResult();
        assertEquals(99, abrir.requestCode);
        ModalMap modal = Robolectric.buildActivity(ModalMap.class, abrir.intent).setup().get();
        GoogleMap mapaModal = ((MapView) modal.findViewById(R.id.mapa)).getMap();
        // The modal is tapped only after its first marker appears; the tap at 43.3901, -3.2255 is
        // the point that must reach the form instead of 43.38, -3.22.
        Arranque.esperar(() -> mapaModal != null && !mapaModal.getMarkers().isEmpty());
        mapaModal.performMapClick(new LatLng(43.3901, -3.2255));
        modal.findViewById(R.id.btnGuardar).performClick();
        // Hands the modal's result code and intent back to the form, as Android would when the
        // modal finishes; without this the form would keep its own tap.
        shadowOf(negocio).receiveResult(abrir.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        // The form's first marker now sits at the modal's point, not at the first tap.
        assertEquals(new LatLng(43.3901, -3.2255), mapa.getMarkers().get(0).getPosition());
        ((EditText) negocio.findViewById(R.id.nombre_comercio)).setText("Ferretería Otañes");
        ((EditText) negocio.findViewById(R.id.direccion)).setText("Calle Santander 4");
        ((EditText) negocio.findViewById(R.id.cp)).setText("39700");
        ((EditText) negocio.findViewById(R.id.telefono)).setText("942000104");
        negocio.findViewById(R.id.btnContinuar).performClick();
        Intent siguiente = shadowOf(negocio).getNextStartedActivity();
        assertEquals(RegistrarNegocio2.class.getName(), siguiente.getComponent().getClassName());
        // The extras are strings made from the doubles, so 43.3901 arrives as "43.3901".
        assertEquals("43.3901", siguiente.getStringExtra("latitud"));
        assertEquals("-3.2255", siguiente.getStringExtra("longitud"));
    }
}
