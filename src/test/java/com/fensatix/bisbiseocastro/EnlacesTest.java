/*
 * Checks how shared web links enter the app. Each test builds a browsable VIEW intent for a path
 * under base() and runs ConfiguracionLinks with it. It then inspects the intent ConfiguracionLinks
 * starts and checks that the activity finishes itself. Ids in the paths are passed through
 * Metodos.codificarBase64, and the server started in setUp answers the screens that load data.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.FichaAviso;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Eventos.FichaEvento;
import com.fensatix.bisbiseocastro.Ofertas.FichaOfertaFragment;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared links (P2): a VIEW of the app's web address reaches ConfiguracionLinks, which opens the page it names. */
@RunWith(RobolectricTestRunner.class)
public class EnlacesTest {

    private ServidorStandIn servidor;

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
    public void aSharedOfferLinkOpensTheOffer() {
        Intent enlace = enlace("oferta.php?oferta=" + Metodos.codificarBase64("501"));
        // Resolving through the package manager checks the manifest's intent filter, not just the
        // activity's code.
        ResolveInfo quien = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(enlace, 0);
        assertEquals(ConfiguracionLinks.class.getName(), quien.activityInfo.name);

        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class, enlace).setup().get();
        // The intent ConfiguracionLinks starts is handed to Arranque.arrancar to launch
        // MainActivity, which must open the offer and show its title.
        MainActivity main = Arranque.arrancar(Arranque.siguiente(links));

        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaOfertaFragment);
        Arranque.esperar(() -> main.findViewById(R.id.titulo) != null
                && "2x1 en cañas".equals(((TextView) main.findViewById(R.id.titulo)).getText().toString()));
        assertTrue(links.isFinishing());
    }

    @Test
    public void eachKindOfLinkGoesToItsPage() {
        // Shop, news and event links reach SplashScreen with the id in a ficha_ extra. For events
        // the encoded value has a leading h that the extra drops, so h3001 gives 3001.
        assertEquals("102", abrir("comercio.php?comercio=" + Metodos.codificarBase64("102"), SplashScreen.class).getStringExtra("ficha_comercio"));
        assertEquals("4001", abrir("noticia.php?noticia=" + Metodos.codificarBase64("4001"), SplashScreen.class).getStringExtra("ficha_noticia"));
        assertEquals("3001", abrir("evento.php?evento=" + Metodos.codificarBase64("h3001"), SplashScreen.class).getStringExtra("ficha_evento"));

        String sinEvento = "evento.php?evento=" + Metodos.codificarBase64("h9999");
        // An event the server does not know, and any notice, go to their own screen with the
        // original link kept as the intent's data.
        assertEquals(Uri.parse(base() + sinEvento), abrir(sinEvento, FichaEvento.class).getData());
        String aviso = "aviso.php?aviso=" + Metodos.codificarBase64("h2001");
        Intent alAviso = abrir(aviso, FichaAviso.class);
        assertEquals(Intent.ACTION_VIEW, alAviso.getAction());
        assertEquals(Uri.parse(base() + aviso), alAviso.getData());

        Intent inicio = abrir("inicio.php?pagina=1", SplashScreen.class);
        // The start page clears the activities above it and carries no extras, so getExtras
        // returns null.
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(null, inicio.getExtras());
    }

    private static String base() {
        return "https://" + RuntimeEnvironment.getApplication().getString(R.string.links_host) + "/castro/";
    }

    private static Intent enlace(String ruta) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(base() + ruta));
        // Adds BROWSABLE as a browser does when it opens a link, so resolveActivity matches the
        // web-link filter.
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        return i;
    }

    /** Opens the link as Android does and returns the screen ConfiguracionLinks starts, which must be of that class. */
    private static Intent abrir(String ruta, Class<?> clase) {
        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class, enlace(ruta)).setup().get();
        Intent siguiente = Arranque.siguiente(links);
        // The path is the failure message, so a failing case names its link.
        assertEquals(ruta, clase.getName(), siguiente.getComponent().getClassName());
        assertTrue(links.isFinishing());
        return siguiente;
    }
}
