/*
 * Starts the app through MainActivity under Robolectric and checks the home screen and the
 * navigation menu in two cases. With the server from Arranque.servidor running, the menu gains
 * numbered items from the server and a check_user request succeeds. With the network cut by
 * Arranque.sinRed, only the menu's built-in entries appear. setUp starts the server and sets the
 * device code before each test, and tearDown stops it so the next test can start its own.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

/** The start: SplashScreen, then MainActivity's home, online against the stand-in and offline. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    private static final String IMEI = "359000000000777";
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        // Every test runs as the device with this code, and the online test sends it again as
        // "codigo" to check_user.
        Arranque.dispositivo(IMEI);
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void onlineTheHomeTheServedMenuAndTheUserOnTheServer() throws Exception {
        MainActivity main = Arranque.arrancar();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The numbered menu items are filled in after the activity starts, so the test waits for
        // item 9 before reading any item.
        Arranque.esperar(() -> menu.findItem(9) != null);
        // HomeFragment reveals its buttons one after another, the last (Ofertas) 900 ms in
        Arranque.esperar(() -> main.findViewById(R.id.btnOfertas).getVisibility() == View.VISIBLE);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        for (int id : new int[]{R.id.btnNoticias, R.id.btnComercios, R.id.btnCotilleos, R.id.btnAvisos,
                R.id.btnEventos, R.id.btnEmergencias, R.id.btnTiempo, R.id.btnOfertas}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals("Noticias", ((TextView) main.findViewById(R.id.txtNoticias)).getText().toString());
        // Items with plain numeric ids such as 1, 8 and 99 come from the server's menu.
        assertEquals("Noticias", menu.findItem(1).getTitle().toString());
        assertEquals("El tiempo", menu.findItem(8).getTitle().toString());
        assertNotNull(menu.findItem(99));

        LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
        parametros.put("telefono", "555123456");
        parametros.put("codigo", IMEI);
        parametros.put("app", Metodos.getCodigoApp());
        // Posts straight to the server with the same device code to confirm it knows the user; on
        // success the first object of the answer's JSON array carries error "no".
        String respuesta = HttpRequest.makePost(Metodos.getUrlApi() + "check_user", parametros, MainActivity.COMPROBAR_USUARIO);
        assertEquals("no", new JSONArray(respuesta).getJSONObject(0).getString("error"));
    }

    @Test
    public void offlineTheHomeAndTheStaticMenu() {
        Arranque.sinRed();
        MainActivity main = Arranque.arrancar();
        // Offline the home fragment still shows, but only once the start has finished, so the test
        // waits for it.
        Arranque.esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(menu.findItem(R.id.nav_noticias));
        // The built-in nav_noticias entry is present while item 1 is not, which shows that no menu
        // from the server was merged.
        assertNull(menu.findItem(1));
    }
}
