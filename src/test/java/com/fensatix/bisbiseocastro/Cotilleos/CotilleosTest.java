/*
 * Drives the geolocated tweets section opened from the home screen. abrir opens it and waits for
 * the first list, and radio moves the seek bar and waits for a new adapter. The tests check row
 * counts, the distance and level texts, the page a row opens and the statistic the server records.
 * Two tests release the bar to start a reload, then check what the list shows meanwhile and that
 * leaving mid-reload leaves no loading dialog open.
 */
package com.fensatix.bisbiseocastro.Cotilleos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Geolocated tweets: the radius bar reloads the feed for that radius, a row opens its link (C1). */
@RunWith(RobolectricTestRunner.class)
public class CotilleosTest {

    private ServidorStandIn servidor;
    /**
     * Set by abrir and used by radio, tweets and texto, so every test calls abrir first.
     */
    private CotilleosFragment cotilleos;
    private ListView lista;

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
    public void elRadioRecargaLosCotilleosYUnoAbreSuEnlace() {
        MainActivity main = abrir();
        // At the starting radius the list holds 3 tweets.
        assertEquals(3, tweets());

        // Worked example: a 4 km radius leaves 2 tweets, and the distance text and level follow
        // the new radius.
        radio(4);
        assertEquals(2, tweets());
        assertEquals("Cotillea lo que dice la gente en Twitter en un radio de: 4km de Castro Urdiales", texto(R.id.txtDistancia));
        assertEquals("tu nivel: ¡cotilla!", texto(R.id.txtNivel));

        lista.getAdapter().getView(0, null, lista).performClick();
        Intent web = Arranque.siguiente(main);
        assertEquals(Navegador.class.getName(), web.getComponent().getClassName());
        // The row opens Navegador on that tweet's page under the server's web path.
        assertEquals(servidor.url() + "web/tweet-1501.html", web.getStringExtra("url"));
        // The visit reaches the server as a statistic naming element 1501, possibly after the page
        // opens, so it is waited on.
        Arranque.esperar(() -> servidor.estadisticas().stream().anyMatch(e -> e.contains("{estadistica=5, elemento=1501,")
                && e.contains("tipo=2, accion=1,")));
    }

    @Test
    public void nivelesPorRadioLosImparesAlParSiguienteYSinEnlaceElPerfil() {
        MainActivity main = abrir();
        // Radius 1 gives the same level as 4, and radius 12 the highest level seen here.
        radio(1);
        assertEquals(2, tweets());
        assertEquals("tu nivel: ¡cotilla!", texto(R.id.txtNivel));
        radio(12);
        assertEquals("tu nivel: ¡¡¡ muy muy cotilla !!!", texto(R.id.txtNivel));
        // Radius 7 brings back 3 tweets and gets the level between those of 4 and 12.
        radio(7);
        assertEquals(3, tweets());
        assertEquals("Cotillea lo que dice la gente en Twitter en un radio de: 7km de Castro Urdiales", texto(R.id.txtDistancia));
        assertEquals("tu nivel: ¡¡ muy cotilla !!", texto(R.id.txtNivel));

        // Row 2 opens a different page from the tweet pages under the same web path.
        lista.getAdapter().getView(2, null, lista).performClick();
        assertEquals(servidor.url() + "web/samanero.html", Arranque.siguiente(main).getStringExtra("url"));
    }

    @Test
    public void mientrasSeRecarganLaListaNoMuestraCotilleosQueYaNoTiene() {
        abrir();
        SeekBar barra = cotilleos.getView().findViewById(R.id.seekBar);
        // Releasing the bar without moving it still starts a reload.
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
        // Right after the reload starts, the shown count must match the fragment's current
        // listaCotilleos, with a missing adapter counting as empty.
        assertEquals(cotilleos.listaCotilleos.size(), lista.getAdapter() == null ? 0 : lista.getAdapter().getCount());
        // Waiting for the new list lets the reload finish before the test ends.
        Arranque.esperar(() -> lista.getAdapter() != null);
    }

    @Test
    public void salirMientrasSeRecarganNoDejaElDialogoDeCarga() {
        MainActivity main = abrir();
        SeekBar barra = cotilleos.getView().findViewById(R.id.seekBar);
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
        // Back is pressed during the reload and the pending fragment transaction runs at once.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        Arranque.terminar();
        assertTrue(Arranque.actual(main) instanceof HomeFragment);
        // Any loading dialog the reload opened must be closed once the section is left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private MainActivity abrir() {
        MainActivity main = Arranque.arrancar();
        // The section button becomes visible only after the home fragment is showing, so it is
        // waited on before the tap.
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        View boton = main.findViewById(R.id.btnCotilleos);
        Arranque.esperar(() -> boton.getVisibility() == View.VISIBLE);
        boton.performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof CotilleosFragment);
        cotilleos = (CotilleosFragment) Arranque.actual(main);
        lista = cotilleos.getView().findViewById(R.id.lista_cotilleos);
        Arranque.esperar(() -> lista.getAdapter() != null);
        return main;
    }

    /** Moves the bar to km and lets go of it, then waits for the list to be loaded again. */
    private void radio(int km) {
        // The current adapter is kept so the wait below passes only once the reload sets a
        // different, non-null adapter.
        ListAdapter antes = lista.getAdapter();
        SeekBar barra = cotilleos.getView().findViewById(R.id.seekBar);
        barra.setProgress(km);
        shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
        Arranque.esperar(() -> lista.getAdapter() != antes && lista.getAdapter() != null);
    }

    /** Rows shown, less the empty one the list always ends with. */
    private int tweets() {
        return lista.getAdapter().getCount() - 1;
    }

    private String texto(int id) {
        return ((TextView) cotilleos.getView().findViewById(id)).getText().toString();
    }
}
