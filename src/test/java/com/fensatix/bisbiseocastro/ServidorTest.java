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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The backend's state as the app's own requests change it and read it back (HttpRequest, XmlParserSax),
 * one area per test: users, per-device settings, likes, business verification, offers, publications.
 */
@RunWith(RobolectricTestRunner.class)
public class ServidorTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    /** makePost to api/endpoint with the action field and the parameters as key, value pairs. */
    private static String post(String endpoint, String accion, String... kv) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return HttpRequest.makePost(Metodos.getUrlApi() + endpoint, p, accion);
    }

    private static JSONObject usuario(String imei) throws Exception {
        return new JSONArray(post("check_user", MainActivity.COMPROBAR_USUARIO,
                "telefono", "555123456", "codigo", imei, "app", "castro", "token", "t")).getJSONObject(0);
    }

    private static String registrar(String imei, String nombre, String telefono) throws Exception {
        return new JSONArray(post("update_user", "data_user_update_conf", "name", "Pablo Ortega Ruiz", "spam", nombre,
                "serial", imei, "hash", telefono, "app", "castro", "android", "")).getJSONObject(0).getString("resultado");
    }

    @Test
    public void usuarios() throws Exception {
        String imei = "359000000000601", otro = "359000000000602";
        assertEquals("si", usuario(imei).getString("error"));
        // MainActivity's new_user for an unknown device: known from then on, without a name
        post("new_user", MainActivity.INSERTAR_USUARIO, "name", "Nombre Ficticio", "spam", "", "serial", imei,
                "hash", "", "app", "castro", "token", "t");
        assertEquals("no", usuario(imei).getString("error"));
        assertEquals("", usuario(imei).getString("nombre"));
        // RegistroUsuario: a taken name or phone is answered as such; a free one registers
        assertEquals("nombre", registrar(imei, "Marta Ruiz", "699000601"));
        assertEquals("numero", registrar(imei, "Iker Sanz", "600111001"));
        assertEquals("true", registrar(imei, "Iker Sanz", "699000601"));
        assertEquals("Iker Sanz", usuario(imei).getString("nombre"));
        // MigrarTelefonoActivity: only the code sent to the phone moves the account to another device
        assertEquals("1", post("update_user", "get_code_number", "id", otro, "data", "699000601"));
        assertEquals("0", post("update_user", "set_code_number", "id", otro, "data", "12"));
        assertEquals("1", post("update_user", "set_code_number", "id", otro, "data", servidor.codigoSms("699000601")));
        assertEquals("Iker Sanz", usuario(otro).getString("nombre"));
        assertEquals("si", usuario(imei).getString("error"));
    }

    @Test
    public void ajustesDelDispositivo() throws Exception {
        String imei = "359000000000603";
        post("change_notification", "update_range_notifications", "id", "395456", "title", "x",
                "notificaciones", "[1, 3, sn]", "hash", imei);
        post("change_notification", "update_range_notifications_terminos", "id", "395456", "title", "x",
                "hash", imei, "terminos", "[fiestas, regatas]");
        assertEquals("[1, 3, sn]", post("get_notifications", "get_range_notifications", "id", "395456", "title", "x", "hash", imei));
        JSONArray terminos = new JSONArray(post("get_terminos", "get_terminos_notifications", "id", "395456", "title", "x", "hash", imei));
        assertEquals("regatas", terminos.getJSONObject(1).getString("termino"));
        assertEquals("[]", post("get_notifications", "get_range_notifications", "id", "395456", "title", "x", "hash", "359000000000604"));
    }

    @Test
    public void gustos() throws Exception {
        // Marta (user 1) likes Bar El Puerto (101, 4 likes): her likes and the category's counters follow
        assertEquals("[]", post("likes", "get_likes_user", "telefono", "912345678", "type", "7177GH", "hash", "1"));
        post("like_comercio", "add_like_commerce", "telefono", "912345678", "type", "7177GH", "hash", "1", "code", "101");
        post("like_comercio", "add_like_commerce", "telefono", "912345678", "type", "7177GH", "hash", "1", "code", "101");
        assertTrue(new JSONObject(post("likes", "get_likes_user", "telefono", "912345678", "type", "7177GH", "hash", "1")).has("101"));
        assertEquals("5", new JSONObject(post("likes", "get_likes_comercio_current", "telefono", "912345678",
                "type", "7177GH", "hash", "Bares")).getString("101"));
        post("dislike_comercio", "remove_like_commerce", "telefono", "912345678", "type", "7177GH", "hash", "1", "code", "101");
        assertEquals("4", new JSONObject(post("likes", "get_likes_comercio_current", "telefono", "912345678",
                "type", "7177GH", "hash", "Bares")).getString("101"));
        // An offer's like (OfertasFragment)
        post("like_oferta", "add_like_offert", "telefono", "912345678", "type", "7177GH", "hash", "1", "code", "503");
        assertTrue(post("likes", "get_likes_ofertas_user", "telefono", "912345678", "type", "7177GH", "hash", "1").contains("503"));
    }

    @Test
    public void verificacionDeNegocios() throws Exception {
        // RegistrarNegocio2's request for the unverified Boutique Flaviobriga (103), by a registered user
        String[] solicitud = {"codigo", "103", "data_1", "Boutique Flaviobriga", "app", "castro", "data_12", "12345678Z",
                "data_15", "600111004", "hash", "351000000000004"};
        assertEquals("true", new JSONObject(post("verificate_commerce", "data_verification_new_commerce", solicitud)).getString("resultado"));
        JSONObject ficha = new JSONObject(post("info_commerce", "data_info_commerce", "coordenada", "x", "telefono", "555010001",
                "codigo", "103", "app", "castro"));
        assertEquals("1", ficha.getString("solicitudes"));
        JSONObject otra = new JSONObject(post("verificate_commerce", "data_verification_new_commerce", solicitud));
        assertEquals("false", otra.getString("resultado"));
        assertTrue(otra.getString("explicacion").contains("pendiente"));
    }

    @Test
    public void ofertas() throws Exception {
        // Pedro (user 2) owns Bar El Puerto (101), which has two active offers and no plan
        assertEquals("0000", new JSONObject(post("get_credits_commerce", "get_credits", "codigo", "101")).getString("fecha_cad"));
        String fin = new SimpleDateFormat("d/M/yyyy").format(new Date(System.currentTimeMillis() + 20L * 86400000L));
        assertEquals("true", nuevaOferta("Sin plan", fin));
        assertFalse(activas().contains("Sin plan"));

        servidor.setPlan("101", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 60L * 86400000L)));
        nuevaOferta("Tercera activa", fin);
        nuevaOferta("Cuarta", fin);
        assertTrue(activas().contains("Tercera activa"));
        assertFalse(activas().contains("Cuarta"));
        // The offers feed shows the new active one
        boolean enFeed = false;
        for (com.fensatix.bisbiseocastro.Ofertas.Xml x : new com.fensatix.bisbiseocastro.Ofertas.XmlParserSax(
                Metodos.getUrlXml() + "castro/xml/ofertas_comercios_noticias_castro.xml").parse()) {
            enFeed |= "Tercera activa".equals(x.getTitle());
        }
        assertTrue(enFeed);
    }

    /** DetalleOferta's add_offert (all weekdays, ending fin), and the titles get_offerts_commerce lists as active. */
    private String nuevaOferta(String titulo, String fin) throws Exception {
        return new JSONObject(post("add_offert", "data_add_offerts", "app", "castro", "user", "2", "commerce", "101",
                "date_one", "0000-00-00", "date_two", fin, "days", "[1, 2, 3, 4, 5, 6, 7]", "hash", "351000000000002",
                "title", titulo, "description", "Descripción", "offert", "aaa", "opt", "h" + titulo, "link", "")).getString("resultado");
    }

    private String activas() throws Exception {
        return post("get_offerts_commerce", "data_get_all_oferts_commerce", "coordenada", "x", "telefono", "900000000",
                "codigo", "101", "app", "castro");
    }

    @Test
    public void publicacionesYModeracion() throws Exception {
        // FormularioNoticiasFragment's payload, as MisNoticiasActivity uploads it, from Pedro's device
        post("new_notice", "data_notice_add", "titulo", "Mercadillo solidario", "contenido", "Domingo en la plaza",
                "link", "", "codigo", "351000000000002", "app", "castro", "opt", "hashMercadillo");
        assertEquals("false", estado());
        JSONArray pendientes = new JSONArray(post("get_all_validacions", "get_validations", "coordenada", "x",
                "telefono", "900000000", "app", "castro"));
        String id = pendientes.getJSONObject(pendientes.length() - 1).getString("id_noticia");
        // ListaValidaciones: a non-admin's decision changes nothing, an admin's publishes it
        validar(id, "351000000000002");
        assertEquals("false", estado());
        validar(id, "351000000000001");
        assertEquals("true", estado());
        boolean enFeed = false;
        for (com.fensatix.bisbiseocastro.XmlGenerico.Xml x : new com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax(
                Metodos.getUrlXml() + "castro/xml/noticias_completas_castro.xml").parse()) {
            enFeed |= "Mercadillo solidario".equals(x.getTitle()) && "Pedro Gómez".equals(x.getAutor());
        }
        assertTrue(enFeed);
    }

    private static String estado() throws Exception {
        return post("check_news", "check_noticia", "coordenada", "x", "telefono", "900000000", "codigo", "hashMercadillo", "app", "castro");
    }

    private static void validar(String id, String dispositivo) throws Exception {
        post("validate_notice", "data_notice_validate_admin", "coordenada", "x", "telefono", "900000000",
                "string", id, "app", "castro", "opt", "true", "code", dispositivo);
    }
}
