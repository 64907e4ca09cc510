/*
 * Checks the registration form's local phone and email validation on a RegistroUsuario built
 * directly, and that only a valid submission registers the device on the server. Each call to
 * enviar fills the three fields, ticks the terms box, clicks send, waits for a new dialog and
 * returns its message. The server must report the device unregistered until the single valid
 * submission.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

/** The registration form's checks (Metodos.validarMovil, validarEmail) decide what reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistroUsuarioValidacionTest {

    /**
     * Device id written into the preferences and later looked up through chek_user.
     */
    private static final String IMEI = "359000000000701";
    private ServidorStandIn servidor;
    private RegistroUsuario registro;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        // The device id MainActivity stores at the start
        RuntimeEnvironment.getApplication().getSharedPreferences("IMEI", Context.MODE_PRIVATE).edit().putString("imei", IMEI).commit();
        registro = Robolectric.buildActivity(RegistroUsuario.class).setup().get();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    private String enviar(String nombre, String telefono, String email) {
        ((EditText) registro.findViewById(R.id.campoNombre)).setText(nombre);
        ((EditText) registro.findViewById(R.id.campoTelefono)).setText(telefono);
        ((EditText) registro.findViewById(R.id.campoEmail)).setText(email);
        ((CheckBox) registro.findViewById(R.id.checkTerminos)).setChecked(true);
        // Keeping the previous dialog lets the wait end only when the click has opened a new one,
        // whether the local check or the server answered.
        Dialog antes = ShadowDialog.getLatestDialog();
        registro.findViewById(R.id.btnEnviar).performClick();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != antes);
        TextView mensaje = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A dialog without a standard message view gives an empty string instead of a failure.
        return mensaje == null ? "" : mensaje.getText().toString();
    }

    @Test
    public void soloUnMovilYUnEmailValidosLleganAlServidor() throws Exception {
        String movilIncorrecto = "Debe añadir un número de móvil correcto";
        // Eight digits, nine digits starting with 9 and ten digits are all refused as mobiles.
        assertEquals(movilIncorrecto, enviar("Iker", "61234567", ""));
        assertEquals(movilIncorrecto, enviar("Iker", "942000101", ""));
        assertEquals(movilIncorrecto, enviar("Iker", "5123456789", ""));
        // With 612345678 passing, the email check is reached: an address with no dot after @ and
        // one containing a space are both refused.
        assertEquals("Debe añadir un email correcto", enviar("Iker", "612345678", "iker@castro"));
        assertEquals("Debe añadir un email correcto", enviar("Iker", "612345678", "iker castro@example.com"));

        LinkedHashMap<String, String> chek = new LinkedHashMap<>();
        chek.put("telefono", "555123456");
        chek.put("codigo", IMEI);
        chek.put("app", Metodos.getCodigoApp());
        String url = Metodos.getUrlApi() + "chek_user";
        assertFalse(HttpRequest.comprobarUsuarioRegistrado(url, chek, MainActivity.COMPROBAR_USUARIO));
        enviar("Iker", " 712345678 ", "iker.sanz@castro.example");
        // Before the valid submission the server reports no registration; afterwards it does, so a
        // mobile padded with spaces is still accepted.
        assertTrue(HttpRequest.comprobarUsuarioRegistrado(url, chek, MainActivity.COMPROBAR_USUARIO));
    }
}
