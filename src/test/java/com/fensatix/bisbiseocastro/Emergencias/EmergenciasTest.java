/*
 * Drives the emergencies section end to end. Each test opens it from the home screen through
 * abrir, which leaves the services grid in tiles. The test then clicks tiles, dialog buttons and
 * list rows, checking the texts shown and the intents each click starts, as returned by
 * Arranque.siguiente. A server is started and a device id set before every test, and the server is
 * stopped after it. The fields main and tiles are only set by abrir and are read by tile and
 * modal, so abrir must run first in every test.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Comercios.Comercio;
import com.fensatix.bisbiseocastro.Comercios.ListaComerciosActivity;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

/** Emergencies: the service tiles and their dialog, on-duty pharmacies and health centres (F1-F3). */
@RunWith(RobolectricTestRunner.class)
public class EmergenciasTest {

    private ServidorStandIn servidor;
    /**
     * Activity from the latest abrir; modal looks up the dialog fragment through its fragment
     * manager.
     */
    private MainActivity main;
    /**
     * Services grid inside the emergencies fragment; null until abrir sets it.
     */
    private GridView tiles;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000002");
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void unServicioLlamaYLlevaASuDireccion() {
        abrir();
        // Nine tiles in all. The tile at position 3 shows its name split over two lines, while the
        // dialog title checked below has the same words on one line.
        assertEquals(9, tiles.getAdapter().getCount());
        assertEquals("Policía\nLocal", texto(tile(3), R.id.nombreComercio));

        // Clicking the tile's image opens the same dialog that clicking the name opens in
        // sinDireccionElDialogoSoloLlama.
        tile(3).findViewById(R.id.image).performClick();
        View modal = modal();
        assertEquals("Policía Local", texto(modal, R.id.title));
        assertEquals("Llamar a \n942 86 12 94", texto(modal, R.id.txtTelefono));
        modal.findViewById(R.id.simuladorBoton).performClick();
        Intent llamada = Arranque.siguiente(main);
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // The dial Uri carries the number shown in the dialog with its spaces removed.
        assertEquals("tel:942861294", llamada.getDataString());
        modal.findViewById(R.id.simuladorBotonDir).performClick();
        Intent ruta = Arranque.siguiente(main);
        // Directions go out as a navigation query holding the two-line address, aimed at the Maps
        // app package rather than left for any handler.
        assertEquals("google.navigation:q=Leonardo Rucabado, 3\n39700 Castro Urdiales", ruta.getData().toString());
        assertEquals("com.google.android.apps.maps", ruta.getPackage());
    }

    @Test
    public void sinDireccionElDialogoSoloLlama() {
        abrir();
        tile(0).findViewById(R.id.nombreComercio).performClick();
        View modal = modal();
        assertEquals("Emergencias 112", texto(modal, R.id.title));
        // A service without an address has no directions button at all, so findViewById returns
        // null rather than a hidden view.
        assertNull(modal.findViewById(R.id.simuladorBotonDir));
        modal.findViewById(R.id.simuladorBoton).performClick();
        assertEquals("tel:112", Arranque.siguiente(main).getDataString());
    }

    @Test
    public void farmaciasDeGuardiaLlamarMapaCompartirYLaGuia() {
        abrir();
        tile(2).findViewById(R.id.image).performClick();
        ListaFarmaciasActivity farmacias = Arranque.seguir(main, ListaFarmaciasActivity.class);
        ListView lista = farmacias.findViewById(R.id.lista_farmacias);
        Arranque.esperar(() -> lista.getAdapter() != null);
        // Three pharmacies plus one last row, at position 3, which opens the guide checked at the
        // end of the test.
        assertEquals(3 + 1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Farmacia Ocharan", texto(fila, R.id.nombreComercio));
        assertEquals("942860001", texto(fila, R.id.telefono));
        // Only the two times are fixed; .* matches whatever comes before each of them on the two
        // lines of the opening-hours text.
        assertEquals(true, texto(fila, R.id.horario).matches(".* 09:00\n.* 09:00"));

        fila.findViewById(R.id.telefono).performClick();
        assertEquals("tel:942860001", Arranque.siguiente(farmacias).getDataString());
        fila.findViewById(R.id.direccion).performClick();
        Intent mapa = Arranque.siguiente(farmacias);
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("Calle Ardigales 20", mapa.getStringExtra("direccion"));
        // Without a registered browser the share intent clicked next would have no activity to
        // resolve to.
        navegadorInstalado();
        fila.findViewById(R.id.btnTwitter).performClick();
        assertEquals(true, Arranque.siguiente(farmacias).getDataString()
                .startsWith("https://twitter.com/intent/tweet?text=Farmacia+Ocharan&url="));

        // Position 3 is the extra row after the three pharmacies.
        lista.getAdapter().getView(3, null, lista).performClick();
        Intent guia = Arranque.siguiente(farmacias);
        assertEquals(ListaComerciosActivity.class.getName(), guia.getComponent().getClassName());
        assertEquals("farmacias", guia.getStringExtra("tipo"));
        // The guide is built from the captured intent so its listing can be checked too. The two
        // names are compared as a set because the test does not fix their order.
        ListaComerciosActivity calendario = Robolectric.buildActivity(ListaComerciosActivity.class, guia).setup().get();
        Arranque.esperar(() -> calendario.listaComercios.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Farmacia Ocharan", "Farmacia del Puerto")),
                calendario.listaComercios.stream().map(Comercio::getNombreComercio).collect(Collectors.toSet()));
    }

    @Test
    public void centrosDeSaludLlamarMapaYCompartir() {
        abrir();
        tile(1).findViewById(R.id.image).performClick();
        ListaCentrosActivity centros = Arranque.seguir(main, ListaCentrosActivity.class);
        ListView lista = centros.findViewById(R.id.lista_centros);
        Arranque.esperar(() -> lista.getAdapter() != null);
        // The health-centre list has no extra guide row, unlike the pharmacy list.
        assertEquals(3, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Centro de Salud Cotolino", texto(fila, R.id.nombreComercio));

        fila.findViewById(R.id.telefono).performClick();
        assertEquals("tel:942870002", Arranque.siguiente(centros).getDataString());
        fila.findViewById(R.id.direccion).performClick();
        assertEquals("Barrio Cotolino s/n", Arranque.siguiente(centros).getStringExtra("direccion"));
        navegadorInstalado();
        fila.findViewById(R.id.btnFacebook).performClick();
        // The shared link must begin with the server url, URL-encoded, as the sharer's u
        // parameter.
        assertEquals(true, Arranque.siguiente(centros).getDataString()
                .startsWith("https://www.facebook.com/sharer/sharer.php?u=" + java.net.URLEncoder.encode(servidor.url())));
    }

    @Test
    public void sinRedLasListasSalenDeLaCopiaGuardada() {
        abrir();
        // Network is cut and the bisbiseo.url property is pointed at port 9 on the loopback
        // address. Both lists must then be filled from the stored copy, checked by the name at
        // position 2 of each.
        Arranque.sinRed();
        System.setProperty("bisbiseo.url", "http://127.0.0.1:9/");
        tile(2).findViewById(R.id.image).performClick();
        assertEquals("Farmacia Brazomar", guardada(Arranque.seguir(main, ListaFarmaciasActivity.class), R.id.lista_farmacias, 2));
        tile(1).findViewById(R.id.image).performClick();
        assertEquals("Cruz Roja", guardada(Arranque.seguir(main, ListaCentrosActivity.class), R.id.lista_centros, 2));
    }

    // ---------------------------------------------------------------- helpers

    private void abrir() {
        main = Arranque.arrancar();
        // Waits for HomeFragment before looking up its emergencies button.
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        View boton = main.findViewById(R.id.btnEmergencias);
        // The button is only clicked once it is visible.
        Arranque.esperar(() -> boton.getVisibility() == View.VISIBLE);
        boton.performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof EmergenciasFragment);
        // The grid is taken from the emergencies fragment's own view.
        tiles = Arranque.actual(main).getView().findViewById(R.id.lista_emergencias);
    }

    private View tile(int posicion) {
        // A null convertView makes the adapter build a new row on each call. A view read for its
        // text is therefore not the one later clicked, although both come from the same position.
        return tiles.getAdapter().getView(posicion, null, tiles);
    }

    private View modal() {
        // Waits until the fragment under the tag "Sample Fragment" is a ModalFragment, then
        // returns its view.
        Arranque.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Sample Fragment") instanceof ModalFragment);
        return main.getSupportFragmentManager().findFragmentByTag("Sample Fragment").getView();
    }

    /**
     * Waits for the list's adapter, then returns the name text of the row at posicion, built fresh
     * by getView.
     */
    private static String guardada(Activity lista, int id, int posicion) {
        ListView vista = lista.findViewById(id);
        Arranque.esperar(() -> vista.getAdapter() != null);
        return texto(vista.getAdapter().getView(posicion, null, vista), R.id.nombreComercio);
    }

    private static String texto(View fila, int id) {
        // A missing view makes this throw NullPointerException, and a view that is not a TextView
        // makes the cast throw; either way the calling test fails.
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /** A web browser on the device, so the share links have an app to open them. */
    private static void navegadorInstalado() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName navegador = new ComponentName("com.android.browser", "com.android.browser.Main");
        // The activity must be registered before an intent filter can be attached to it.
        pm.addActivityIfNotPresent(navegador);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        // The DEFAULT category lets an implicit VIEW intent resolve to this activity, and the
        // https scheme matches the share links.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("https");
        try {
            pm.addIntentFilterForActivity(navegador, filtro);
        } catch (Exception e) {
            // The checked exception from addIntentFilterForActivity is rethrown as an
            // AssertionError, so the test fails at this point.
            throw new AssertionError(e);
        }
    }
}
