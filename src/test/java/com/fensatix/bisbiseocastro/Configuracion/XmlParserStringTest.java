/*
 * Starts the app against the server from Arranque.servidor() and checks where the stored colours
 * land: on the main content, on the side menu's background and item text, and on the toolbar.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The colours SplashScreen stores, as MainActivity parses and applies them (the stored pharmacies, read
 * offline through the same parser, are covered by EmergenciasTest).
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParserStringTest {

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

    /**
     * Reads a view's background colour, or 0 when the background is not a plain ColorDrawable, so
     * a missing colour fails the comparison instead of throwing.
     */
    private static int fondo(View v) {
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    @Test
    public void losColoresGuardadosAlArrancar() {
        // Stored colours are applied after MainActivity starts, so the content background is
        // waited on and the rest are asserted as soon as it matches.
        MainActivity main = Arranque.arrancar();
        // colores_configuracion: colorFondo #F2F2F2, colorMenuLateral #FFFFFF, colorFuenteMenuLateral #1565C0
        Arranque.esperar(() -> fondo(main.findViewById(R.id.content_main)) == Color.parseColor("#F2F2F2"));
        NavigationView menu = main.findViewById(R.id.nav_view);
        assertEquals(Color.parseColor("#FFFFFF"), fondo(menu));
        assertEquals(Color.parseColor("#1565C0"), menu.getItemTextColor().getDefaultColor());
        // The toolbar background uses the side menu's font colour.
        assertEquals(Color.parseColor("#1565C0"), fondo(main.findViewById(R.id.toolbar)));
    }
}
