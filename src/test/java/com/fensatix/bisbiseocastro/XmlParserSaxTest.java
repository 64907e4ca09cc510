/*
 * Runs each feed parser of the app on XML served by the test server, building each URL with
 * `feed`, and checks the parsed beans field by field against the seeded feeds. The server is
 * started before and stopped after every test, and `parse()` reads from it over the URL. The
 * checks cover news, events, the side menu and on-call pharmacies, one parser each.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Menu.XmlMenu;
import com.fensatix.bisbiseocastro.Menu.XmlParserSaxMenu;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Each feed parser of the app on a served feed: the handler's elements come out in the beans. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserSaxTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    private static String feed(String nombre) {
        // Example: "eventos" gives getUrlXml() + "castro/xml/eventos_castro.xml".
        return Metodos.getUrlXml() + "castro/xml/" + nombre + "_castro.xml";
    }

    @Test
    public void noticias() {
        List<com.fensatix.bisbiseocastro.XmlGenerico.Xml> items =
                new com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax(feed("noticias_completas")).parse();
        assertEquals("1001", items.get(0).getId());
        assertEquals("El Ayuntamiento renueva el paseo marítimo", items.get(0).getTitle());
        // The news image comes back as an absolute URL on the server, while the event avatar at
        // index 0 stays a relative path.
        assertEquals(servidor.url() + "img/noticias/1001.png", items.get(0).getImage());
        assertEquals("480", items.get(0).getAltoImagen());
        assertEquals("Rss", items.get(0).getFuente());
        // Sources differ per item; the Twitter one also carries a profile link and user name.
        assertEquals("Twitter", items.get(2).getFuente());
        assertEquals(servidor.url() + "web/aytocastro.html", items.get(2).getEnlacePerfil());
        assertEquals("aytocastro", items.get(2).getUsuario());
    }

    @Test
    public void eventos() {
        List<com.fensatix.bisbiseocastro.Eventos.Xml> items =
                new com.fensatix.bisbiseocastro.Eventos.XmlParserSax(feed("eventos")).parse();
        assertEquals("Coso Blanco", items.get(0).getTitle());
        assertEquals("43.3845", items.get(0).getLatitud());
        assertEquals("img/avatares/A.png", items.get(0).getImagenUsuario());
        // A missing end date comes out as the text "null", not Java null; the same holds for the
        // image below.
        assertEquals("null", items.get(0).getFinDate());
        assertEquals("Feria del libro", items.get(1).getTitle());
        assertEquals("Biblioteca", items.get(1).getUsuario());
        assertNotEquals("null", items.get(1).getFinDate());
        assertEquals("null", items.get(1).getImage());
    }

    @Test
    public void menuLateral() {
        List<XmlMenu> items = new XmlParserSaxMenu(feed("menu_configuracion_new_v9")).parse();
        assertEquals("Inicio", items.get(0).getNombre());
        // The icon is a numeric string compared as it stands.
        assertEquals("2131623961", items.get(0).getIconoAndroid());
        assertEquals("0", items.get(0).getClickAndroid());
        assertEquals("Mi Cuenta", items.get(9).getNombre());
        // The same click value 9 that RecorridoTest passes to `seccion` to reach MiCuentaFragment.
        assertEquals("9", items.get(9).getClickAndroid());
    }

    @Test
    public void farmacias() {
        List<com.fensatix.bisbiseocastro.Emergencias.Xml> items =
                new com.fensatix.bisbiseocastro.Emergencias.XmlParserSax(feed("farmacias_guardia")).parse();
        // Exactly three pharmacies, so no item is lost or duplicated.
        assertEquals(3, items.size());
        assertEquals("Farmacia Ocharan", items.get(0).getTitle());
        assertEquals("942860001", items.get(0).getTelefono());
        assertEquals("1", items.get(0).getGuardia());
        assertEquals("Calle La Mar 2", items.get(1).getDireccion());
        assertEquals("0", items.get(1).getGuardia());
        // Only the time at the end of the out date is asserted; the date part is not checked.
        assertTrue(items.get(1).getfDateOut().endsWith("09:00"));
    }
}
