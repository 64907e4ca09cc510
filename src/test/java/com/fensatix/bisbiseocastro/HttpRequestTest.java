/*
 * Checks HttpRequest against the server that Arranque.servidor() starts before each test and
 * tearDown stops after it. The first test sends a registration through makePost and reads the same
 * device back through check_user. It then changes the bisbiseo.hash system property to see the
 * same request refused. The second test shows that comprobarUsuarioRegistrado answers true for a
 * fully registered device, and false for an unknown one or one only added by new_user.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

/** The request protocol every job rests on: makePost's envelope and secret, and the registration gate. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        // The first test switches bisbiseo.hash to another value; putting Arranque.HASH back keeps
        // later tests in the same JVM sending the accepted secret.
        System.setProperty("bisbiseo.hash", Arranque.HASH);
        servidor.stop();
    }

    @Test
    public void makePostLlegaIntactoYSoloConElSecreto() throws Exception {
        // RegistroUsuario's request: accents and symbols reach the server as typed
        LinkedHashMap<String, String> registro = new LinkedHashMap<>();
        registro.put("name", "Pablo Ortega Ruiz");
        registro.put("data", Metodos.getHashAleatorio());
        registro.put("spam", "José Ángel Núñez");
        registro.put("key", Metodos.codificarBase64(Metodos.getHashAleatorio()));
        registro.put("serial", "359000000000501");
        registro.put("hash", "699000501");
        registro.put("app", Metodos.getCodigoApp());
        registro.put("android", "jose+castro/ñ@example.com");
        // The answer is a JSON array; its first object reports "resultado", and "true" means the
        // update was accepted.
        String respuesta = HttpRequest.makePost(Metodos.getUrlApi() + "update_user", registro, "data_user_update_conf");
        assertEquals("true", new JSONArray(respuesta).getJSONObject(0).getString("resultado"));

        // Reading the device back shows where each sent field lands: "spam" returns as nombre,
        // "android" as email and "hash" as tel, with accents and symbols unchanged.
        JSONObject usuario = new JSONArray(HttpRequest.makePost(Metodos.getUrlApi() + "check_user",
                chekUser("359000000000501"), MainActivity.COMPROBAR_USUARIO)).getJSONObject(0);
        assertEquals("José Ángel Núñez", usuario.getString("nombre"));
        assertEquals("jose+castro/ñ@example.com", usuario.getString("email"));
        assertEquals("699000501", usuario.getString("tel"));

        // Another secret is refused, and makePost then answers ""
        System.setProperty("bisbiseo.hash", "otro-secreto");
        // The request is the same as above and only the property changed, so the empty answer
        // comes from the secret alone.
        assertEquals("", HttpRequest.makePost(Metodos.getUrlApi() + "check_user",
                chekUser("359000000000501"), MainActivity.COMPROBAR_USUARIO));
    }

    @Test
    public void laPuertaDeRegistroSoloDejaPasarAUsuariosConNombre() throws Exception {
        String url = Metodos.getUrlApi() + "chek_user";
        // MARTA's device in MenuTest, 351000000000001, passes; 359000000000502 has not been sent
        // to the server yet and fails.
        assertTrue(HttpRequest.comprobarUsuarioRegistrado(url, chekUser("351000000000001"), MainActivity.COMPROBAR_USUARIO));
        assertFalse(HttpRequest.comprobarUsuarioRegistrado(url, chekUser("359000000000502"), MainActivity.COMPROBAR_USUARIO));

        // Known to the server (MainActivity's new_user at the start) but not registered yet
        LinkedHashMap<String, String> alta = new LinkedHashMap<>();
        alta.put("name", "Nombre Ficticio");
        alta.put("serial", "359000000000502");
        alta.put("app", Metodos.getCodigoApp());
        HttpRequest.makePost(Metodos.getUrlApi() + "new_user", alta, MainActivity.INSERTAR_USUARIO);
        // Still false after new_user, so the gate needs more than the server knowing the serial.
        assertFalse(HttpRequest.comprobarUsuarioRegistrado(url, chekUser("359000000000502"), MainActivity.COMPROBAR_USUARIO));
    }

    /** The parameters every chek_user caller sends (e.g. MainActivity.IsFullRegisterAsync). */
    private static LinkedHashMap<String, String> chekUser(String imei) {
        // Only codigo varies between callers; telefono and app are fixed, and the LinkedHashMap
        // keeps this insertion order.
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("telefono", "555123456");
        p.put("codigo", imei);
        p.put("app", Metodos.getCodigoApp());
        return p;
    }
}
