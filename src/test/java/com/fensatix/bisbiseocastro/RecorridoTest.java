package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the start, the drawer opens a screen of each area, and its rows are built without a missing view. */
@RunWith(RobolectricTestRunner.class)
public class RecorridoTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000001");
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    /** Builds every row of the lists and grids under the view; returns how many there are. */
    private static int filas(View v) {
        int n = 0;
        if (v instanceof AbsListView && ((AbsListView) v).getAdapter() != null) {
            ListAdapter a = ((AbsListView) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (a.getView(i, null, (ViewGroup) v) != null) n++;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += filas(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    private static boolean muestra(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (muestra(((ViewGroup) v).getChildAt(i), texto)) return true;
        }
        return false;
    }

    @Test
    public void unaPantallaDeCadaArea() {
        MainActivity main = Arranque.arrancar();
        View contenido = main.findViewById(R.id.content_main);
        // Noticias, Ofertas, Guía, Eventos, Avisos, Emergencias: each with its served (or fixed) rows
        for (int area : new int[]{1, 4, 3, 5, 6, 2}) {
            Arranque.seccion(main, area);
            Arranque.esperar(() -> filas(contenido) > 1);
        }
        Arranque.seccion(main, 9);
        Arranque.esperar(() -> muestra(contenido, "Marta Ruiz"));
        assertTrue(Arranque.actual(main) instanceof com.fensatix.bisbiseocastro.Cuenta.MiCuentaFragment);
    }
}
