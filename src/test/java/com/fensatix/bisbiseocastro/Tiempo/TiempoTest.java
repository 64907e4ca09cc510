/*
 * Drives the weather screen against the served feed: each test starts MainActivity, reaches
 * TiempoFragment, then `abrir` waits for its list adapter and `fila` builds rows by position and
 * reads their TextViews. Today's expected values come from the current hour, so GRADOS is indexed
 * by it and the wind and sky texts are computed from it. `lista` is shared state set by `abrir`
 * and read by `fila`, so `abrir` must run first. The second test checks that only the last row
 * starts an activity and that with no network the list gets no adapter.
 */
package com.fensatix.bisbiseocastro.Tiempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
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

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** The weather: today at this hour, one row per following day, and the "more weather" row (T1). */
@RunWith(RobolectricTestRunner.class)
public class TiempoTest {

    /** Today's temperature per hour in the served feed (stubs/server/data/xml/tiempo_castro.xml). */
    private static final int[] GRADOS = {11, 11, 10, 10, 10, 10, 11, 12, 13, 15, 16, 18, 19, 20, 21, 21, 20, 19, 17, 15, 14, 13, 12, 12};
    /**
     * Used to build the expected Spanish day and month names the rows show.
     */
    private static final Locale ES = new Locale("es", "ES");
    private ServidorStandIn servidor;
    /**
     * Null until `abrir` runs; calling `fila` earlier throws NullPointerException.
     */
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
    public void hoyALaHoraLosDiasSiguientesYMasTiempo() throws Exception {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        View boton = main.findViewById(R.id.btnTiempo);
        Arranque.esperar(() -> boton.getVisibility() == View.VISIBLE);
        boton.performClick();
        abrir(main);
        // Six rows: today at 0, the following days, and the "more weather" row at 5.
        assertEquals(6, lista.getAdapter().getCount());

        // Example: at hour 14 the row must show "21º", wind 8 + 14 % 5 = 12 so "Viento: 12 km/h
        // NO", and "Nubes altas" because 14 is between 13 and 17.
        int hora = Metodos.getCurrentHour();
        View hoy = fila(0);
        assertEquals("Castro Urdiales", texto(hoy, R.id.nombreComercio));
        assertEquals(GRADOS[hora] + "º", texto(hoy, R.id.temperatura));
        assertEquals("Viento: " + (8 + hora % 5) + " km/h NO", texto(hoy, R.id.viento));
        assertEquals(hora < 7 || hora > 17 ? "Despejado" : hora < 13 ? "Poco nuboso" : "Nubes altas", texto(hoy, R.id.estadoCielo));

        View pasado = fila(2);
        LocalDate dia = LocalDate.now().plusDays(2);
        String semana = dia.getDayOfWeek().getDisplayName(TextStyle.FULL, ES);
        // Java gives Spanish weekday names in lower case, so the first letter is raised, e.g.
        // "miércoles" becomes "Miércoles".
        assertEquals(semana.substring(0, 1).toUpperCase(ES) + semana.substring(1), texto(pasado, R.id.dia));
        assertEquals(dia.getDayOfMonth() + " de " + dia.getMonth().getDisplayName(TextStyle.FULL, ES), texto(pasado, R.id.fecha));
        assertEquals("12º", texto(pasado, R.id.minima));
        assertEquals("17º", texto(pasado, R.id.maxima));

        View mas = fila(5);
        assertEquals("Ver más información del tiempo", texto(mas, R.id.txtMas));
        mas.performClick();
        // Tapping the last row must start Navegador with the back label and a url whose served
        // page holds the weather title.
        Intent web = Arranque.siguiente(main);
        assertEquals(Navegador.class.getName(), web.getComponent().getClassName());
        assertEquals("El tiempo", web.getStringExtra("anterior"));
        assertTrue(Arranque.pagina(web.getStringExtra("url")).contains("El tiempo en Castro Urdiales"));
    }

    @Test
    public void soloLaUltimaFilaSeAbreYSinRedNoSeCarga() {
        MainActivity main = Arranque.arrancar();
        // Section 8 reaches the weather screen straight from the drawer, without going through the
        // home button.
        Arranque.seccion(main, 8);
        abrir(main);
        fila(0).performClick();
        fila(1).performClick();
        // Rows 0 and 1 are tapped, yet no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        Arranque.sinRed();
        MainActivity offline = Arranque.arrancar();
        Arranque.seccion(offline, R.id.nav_tiempo);
        // Checked at once, without waiting: offline the fragment never sets an adapter.
        assertNull(((ListView) Arranque.actual(offline).getView().findViewById(R.id.lista_tiempo)).getAdapter());
    }

    private void abrir(MainActivity main) {
        Arranque.esperar(() -> Arranque.actual(main) instanceof TiempoFragment);
        lista = Arranque.actual(main).getView().findViewById(R.id.lista_tiempo);
        Arranque.esperar(() -> lista.getAdapter() != null);
    }

    private View fila(int posicion) {
        // A null convertView makes each call build a new row instead of reading what the ListView
        // has on screen.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }
}
