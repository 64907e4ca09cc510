/*
 * Robolectric tests that drive the app's news section against a local server, which setUp starts
 * before each test and tearDown stops after it. Each test picks a device code, starts
 * MainActivity, and reaches a news tab, either through the home button (abrir, then pestana) or
 * through a push intent or a shared link. It then taps rows, menus or buttons and checks the
 * intents the activity starts, the texts on screen, or what the server has recorded. The helpers
 * at the bottom read list titles, bring a row on screen, pick popup entries, trigger
 * pull-to-refresh by reflection, build the intent a notification opens, and post straight to the
 * server's API.
 */
package com.fensatix.bisbiseocastro.Noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.ConfiguracionLinks;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** The news section: the tabs and their feeds, the filter, one item from a push or a link, sharing. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

    /**
     * Device codes passed to Arranque.dispositivo. The shop tests rely on the server giving
     * PEDRO's code a business, which shows the plan button, and giving MARTA's code none, which
     * keeps that button hidden.
     */
    private static final String PEDRO = "351000000000002", MARTA = "351000000000001";
    /**
     * Created before each test. Its url() is the prefix of every expected link, and estadisticas()
     * is read to check the statistics the app posted.
     */
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        // Arranque.terminar runs before the server stops, in this order.
        Arranque.terminar();
        servidor.stop();
    }

    @Test
    public void n1ReadTheNewsRefreshAndOpenARow() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);
        List<String> filas = titulos(noticias.list);
        // Before any publishing, the feed holds the town-hall item and two offer rows, but not the
        // beach clean-up item.
        assertTrue(filas.containsAll(Arrays.asList("El Ayuntamiento renueva el paseo marítimo", "2x1 en cañas", "Menú del día 12 €")));
        assertFalse(filas.contains("Limpieza voluntaria de la playa de Brazomar"));

        // Publishes publication 7001. The assertions below show that, once published and after a
        // refresh, it is the beach clean-up item.
        admin("7001", true);
        recargar(noticias.getView());
        // The refresh is asynchronous, so the test waits for the new title to show up instead of
        // asserting at once.
        Arranque.esperar(() -> titulos(noticias.list).contains("Limpieza voluntaria de la playa de Brazomar"));

        // A plain news row opens the in-app Navegador with its web page in the "url" extra. An
        // offer row opens FichaOferta instead, carrying the offer and shop ids.
        fila(noticias.list, "El Ayuntamiento renueva el paseo marítimo").performClick();
        Intent navegador = Arranque.siguiente(main);
        assertEquals(Navegador.class.getName(), navegador.getComponent().getClassName());
        assertEquals(servidor.url() + "web/noticia-1001.html", navegador.getStringExtra("url"));

        fila(noticias.list, "Menú del día 12 €").performClick();
        Intent oferta = Arranque.siguiente(main);
        assertEquals(FichaOferta.class.getName(), oferta.getComponent().getClassName());
        assertEquals("503", oferta.getStringExtra("idOferta"));
        assertEquals("102", oferta.getStringExtra("idComercio"));
    }

    @Test
    public void n2FilterTheListFromTheServedMenu() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);

        // elegir returns every entry the served menu offered: five entries, the first being the
        // day's news. Picking the weekly entry changes the header and swaps the feed, so the offer
        // rows leave it.
        List<String> menu = elegir(noticias.getView().findViewById(R.id.caja_select), "Lo más leído de la semana");
        assertEquals(5, menu.size());
        assertEquals("Las noticias del día", menu.get(0));
        Arranque.esperar(() -> titulos(noticias.list).contains("La regata de traineras, lo más leído de la semana"));
        assertEquals("Lo más leído de la semana", texto(noticias.getView(), R.id.txtNoticias));
        assertFalse(titulos(noticias.list).contains("2x1 en cañas"));
    }

    @Test
    public void theNewsTabOpensWithoutWaitingForASlowServer() {
        MainActivity main = enInicio();
        NoticiasV2Fragment noticias = new NoticiasV2Fragment();
        // The fragment is shown inside Arranque.sinEsperarAlServidor, and only afterwards does the
        // test wait for its list. The showing step must therefore complete before the feed has
        // arrived.
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, noticias));
        Arranque.esperar(() -> noticias.list.getAdapter() != null && titulos(noticias.list).contains("El Ayuntamiento renueva el paseo marítimo"));
    }

    @Test
    public void n3TheWeeklyTab() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        // Tab positions passed to pestana: 0 news, 1 weekly, 2 politics, 3 associations, 4 shops.
        NoticiasSemanaFragment semana = pestana(abrir(main), 1, NoticiasSemanaFragment.class);
        fila(semana.list, "La regata de traineras, lo más leído de la semana").performClick();
        assertEquals(servidor.url() + "web/noticia-1002.html", Arranque.siguiente(main).getStringExtra("url"));
    }

    @Test
    public void n4ThePoliticsTab() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasPoliticaFragment politica = pestana(abrir(main), 2, NoticiasPoliticaFragment.class);
        // Only the first two rows are compared, in the order the server serves them.
        assertEquals(Arrays.asList("Pleno municipal el jueves a las 19:00", "Propuesta para ampliar el carril bici"),
                titulos(politica.list).subList(0, 2));
        fila(politica.list, "Pleno municipal el jueves a las 19:00").performClick();
        assertEquals(servidor.url() + "web/pleno.html", Arranque.siguiente(main).getStringExtra("url"));
    }

    @Test
    public void n5TheAssociationsTabItsFilterAndTheContactButton() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasAsociacionesFragment asociaciones = pestana(abrir(main), 3, NoticiasAsociacionesFragment.class);
        assertTrue(titulos(asociaciones.list).contains("Salida a la ría de Oriñón"));

        // The filter menu lists "Todas" and then each association. Choosing AMPA leaves one titled
        // row plus one row that titulos reports as "", because that row's view has neither a
        // titulo nor a nombreComercio view.
        assertEquals(Arrays.asList("Todas", "AMPA", "Club de Montaña"), elegir(asociaciones.getView().findViewById(R.id.caja_select), "AMPA"));
        Arranque.esperar(() -> !titulos(asociaciones.list).contains("Salida a la ría de Oriñón"));
        assertEquals(Arrays.asList("Reunión del AMPA el martes", ""), titulos(asociaciones.list));
        assertEquals("AMPA", texto(asociaciones.getView(), R.id.txtNoticias));

        // The floating button opens a ModalFragment under the tag "Sample Fragment"; that is the
        // contact form this test reaches.
        asociaciones.getView().findViewById(R.id.fab).performClick();
        Arranque.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Sample Fragment") instanceof ModalFragment);
    }

    @Test
    public void anAssociationsRowWithNoLinkOfItsOwnNorOfItsProfileOpensNothing() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasAsociacionesFragment asociaciones = pestana(abrir(main), 3, NoticiasAsociacionesFragment.class);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        fila(asociaciones.list, "Marcha nocturna al monte Candina").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theAssociationsTabOpensWithoutWaitingForASlowServer() {
        MainActivity main = enInicio();
        NoticiasAsociacionesFragment asociaciones = new NoticiasAsociacionesFragment();
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, asociaciones));
        Arranque.esperar(() -> asociaciones.list.getAdapter() != null && titulos(asociaciones.list).contains("Salida a la ría de Oriñón"));
        // The filter menu is filled even when the tab was opened without waiting for the server.
        assertEquals(Arrays.asList("Todas", "AMPA", "Club de Montaña"), elegir(asociaciones.getView().findViewById(R.id.caja_select), "Todas"));
    }

    @Test
    public void n6TheShopsTabItsShopAndThePlanPageForABusinessUser() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasComerciosFragment comercios = pestana(abrir(main), 4, NoticiasComerciosFragment.class);
        // The tap is on the row's cajaMasOfertas box, not on the row itself; it opens the shop's
        // ComercioActivity with id 101.
        fila(comercios.list, "Esta semana, pintxo de bonito").findViewById(R.id.cajaMasOfertas).performClick();
        Intent ficha = Arranque.siguiente(main);
        assertEquals(ComercioActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("101", ficha.getStringExtra("idComercio"));

        View fab = comercios.getView().findViewById(R.id.fab);
        // The wait requires full opacity as well as VISIBLE before the click.
        Arranque.esperar(() -> fab.getVisibility() == View.VISIBLE && fab.getAlpha() == 1f);
        fab.performClick();
        Intent plan = Arranque.siguiente(main);
        assertEquals(Navegador.class.getName(), plan.getComponent().getClassName());
        // The plan page link ends with a hash built by Metodos.codificarBase64("2"), the same hash
        // value gustos sends for this user.
        assertTrue(plan.getStringExtra("url").endsWith("tarifa-low-cost.php?hash=" + Metodos.codificarBase64("2")));
    }

    /**
     * Native graphics and a 360dp-wide xhdpi screen let TextView.getLineCount report measured
     * lines for the one-line label check at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void n7OneNewsItemFromAPushSharedWithItsLink() {
        Arranque.dispositivo(PEDRO);
        // Registers a browser so the share buttons' https intents resolve to an activity.
        navegadorDelSistema();
        // The notification's intent, carrying key ficha_noticia with id 1001, starts MainActivity
        // straight on FichaNoticiaFragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push("ficha_noticia", "1001")).setup().get();
        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaNoticiaFragment);
        View ficha = Arranque.actual(main).getView();
        Arranque.esperar(() -> !texto(ficha, R.id.titulo).isEmpty());
        // R.id.view is visible once a known item has loaded. An unknown id leaves it GONE, as
        // aSharedLinkOpensTheItemAndAnUnknownIdShowsNothing checks.
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.view).getVisibility());
        assertEquals("El Ayuntamiento renueva el paseo marítimo", texto(ficha, R.id.titulo));
        assertEquals("El Diario Castreño", texto(ficha, R.id.autor));

        String enlace = servidor.url() + "web/noticia-1001.html";
        ficha.findViewById(R.id.btnTwitter).performClick();
        // Each share target takes the link in a different query parameter: "url", "u", or inside
        // "text".
        assertEquals(enlace, Arranque.siguiente(main).getData().getQueryParameter("url"));
        ficha.findViewById(R.id.btnFacebook).performClick();
        assertEquals(enlace, Arranque.siguiente(main).getData().getQueryParameter("u"));
        ficha.findViewById(R.id.btnWhatsapp).performClick();
        assertTrue(Arranque.siguiente(main).getData().getQueryParameter("text").contains(enlace));
        // On a 360dp screen each share button's label stands on one line
        shadowOf(Looper.getMainLooper()).idle();
        // Every share label, the camera button's included, must fit on one line.
        for (int id : new int[]{R.id.btnCamera, R.id.btnTwitter, R.id.btnFacebook, R.id.btnWhatsapp}) {
            assertEquals(1, ((TextView) ficha.findViewById(id)).getLineCount());
        }
    }

    @Test
    public void oneNewsItemOpensWithoutWaitingForASlowServer() {
        MainActivity main = enInicio();
        // Passing true adds the "ficha" argument, which a regular news item gets; the SN test
        // below passes false.
        FichaNoticiaFragment ficha = conId(new FichaNoticiaFragment(), "1001", true);
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        Arranque.esperar(() -> "El Ayuntamiento renueva el paseo marítimo".equals(texto(ficha.getView(), R.id.titulo)));
    }

    @Test
    public void n8AnAlLoroMatchFromAPush() {
        Arranque.dispositivo(PEDRO);
        // A noticias_sn push opens FichaNoticiaSNFragment. This item has no picture, so its image
        // view is GONE, and tapping its title opens Navegador.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push("noticias_sn", "1002")).setup().get();
        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaNoticiaSNFragment);
        View ficha = Arranque.actual(main).getView();
        Arranque.esperar(() -> !texto(ficha, R.id.titulo).isEmpty());
        assertEquals("Abierta la inscripción para la regata de traineras", texto(ficha, R.id.titulo));
        assertEquals(View.GONE, ficha.findViewById(R.id.imagen).getVisibility());
        ficha.findViewById(R.id.titulo).performClick();
        assertEquals(servidor.url() + "web/noticia-1002.html", Arranque.siguiente(main).getStringExtra("url"));
        // The browser is registered only after the title tap, just before the share button is
        // tested.
        navegadorDelSistema();
        ficha.findViewById(R.id.btnTwitter).performClick();
        assertEquals(servidor.url() + "web/noticia-1002.html", Arranque.siguiente(main).getData().getQueryParameter("url"));
    }

    @Test
    public void anAlLoroMatchOpensWithoutWaitingForASlowServer() {
        MainActivity main = enInicio();
        FichaNoticiaSNFragment ficha = conId(new FichaNoticiaSNFragment(), "1002", false);
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        Arranque.esperar(() -> "Abierta la inscripción para la regata de traineras".equals(texto(ficha.getView(), R.id.titulo)));
    }

    @Test
    public void n9ShareARowAndSaveItsPictureAfterThePermission() throws Exception {
        Arranque.dispositivo(PEDRO);
        navegadorDelSistema();
        // Robolectric's ShadowMediaPlayer needs media info for each data source it is given; this
        // provider answers every source with an empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);
        View fila = fila(noticias.list, "El Ayuntamiento renueva el paseo marítimo");
        String enlace = servidor.url() + "web/noticia-1001.html";
        // The row is measured at exactly 360 px wide with no height limit. Its mapView measures
        // zero height, so this row shows no map.
        fila.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, fila.findViewById(R.id.mapView).getMeasuredHeight());

        fila.findViewById(R.id.btnTwitter).performClick();
        Uri twitter = Arranque.siguiente(main).getData();
        assertEquals("El Ayuntamiento renueva el paseo marítimo", twitter.getQueryParameter("text"));
        assertEquals(enlace, twitter.getQueryParameter("url"));
        fila.findViewById(R.id.btnFacebook).performClick();
        assertEquals(enlace, Arranque.siguiente(main).getData().getQueryParameter("u"));
        fila.findViewById(R.id.btnWhatsapp).performClick();
        String whatsapp = Arranque.siguiente(main).getData().getQueryParameter("text");
        // The WhatsApp text starts with the title, a newline, and the link.
        assertTrue(whatsapp, whatsapp.startsWith("El Ayuntamiento renueva el paseo marítimo\n" + enlace));

        // The camera button first asks for WRITE_EXTERNAL_STORAGE, and nothing is saved until the
        // permission is granted.
        fila.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, pedido.requestedPermissions[0]);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // Robolectric does not answer permission requests on its own. The test grants the
        // permission on the shadow app, then hands the result to the activity with the same
        // request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Arranque.esperar(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File captura = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The saved file's name matches "Rss_" followed by the first two words of the row's title
        // joined by "_".
        assertEquals("Rss_El_Ayuntamiento.png", captura.getName());
        assertTrue(captura.length() > 0);
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void offlineTheDrawerOpensTheOldListWithTheFixedMenuAndLoadsNothing() {
        Arranque.dispositivo(PEDRO);
        // With no network from the start, the drawer's news entry opens the older
        // NoticiasFragment. Its menu has two fixed entries, and its list never gets an adapter.
        Arranque.sinRed();
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        Fragment noticias = Arranque.seccion(main, R.id.nav_noticias);
        assertTrue(noticias instanceof NoticiasFragment);

        assertEquals(Arrays.asList("Las noticias del día", "Las noticias de los últimos 7 días"),
                elegir(noticias.getView().findViewById(R.id.caja_select), "Las noticias de los últimos 7 días"));
        assertEquals("Las noticias del los últimos 7 días", texto(noticias.getView(), R.id.txtNoticias));
        assertNull(((ListView) noticias.getView().findViewById(R.id.lista_noticias)).getAdapter());
    }

    @Test
    public void theWeeklyPushOpensTheSevenDayFeedAndCountsTheNotification() {
        Arranque.dispositivo(PEDRO);
        // The noticias_semanales extra opens the tabs on the seven-day feed. The server then
        // records a statistic whose notification_id is the extra's value, 77.
        MainActivity main = Arranque.arrancar(new Intent(Intent.ACTION_MAIN).putExtra("noticias_semanales", "77"));
        Arranque.esperar(() -> Arranque.actual(main) instanceof TabNoticiasFragment);
        NoticiasV2Fragment noticias = pestana((TabNoticiasFragment) Arranque.actual(main), 0, NoticiasV2Fragment.class);
        assertEquals("Las noticias del los últimos 7 días", texto(noticias.getView(), R.id.txtNoticias));
        assertEquals(Arrays.asList("La regata de traineras, lo más leído de la semana", ""), titulos(noticias.list));
        Arranque.esperar(() -> servidor.estadisticas().toString().contains("add_statistic_noticias {telefono=555123456, codigo=" + PEDRO + ", app=castro, notification_id=77, id_web=2}"));
    }

    @Test
    public void likingAnOfferAsksToFavouriteItsShopAndKeepsTheServersCount() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);
        // An offer row like "Menú del día" gets no like listener, while the "2x1" offer row does.
        assertFalse(fila(noticias.list, "Menú del día 12 €").findViewById(R.id.btnLike).hasOnClickListeners());

        // Liking asks whether to add the offer's shop to favourites. Accepting raises the count to
        // 4 at once, and the server then lists shop 101 among the user's likes and offer 501 among
        // the liked offers.
        fila(noticias.list, "2x1 en cañas").findViewById(R.id.btnLike).performClick();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Quieres añadir el negocio: Bar El Puerto a tus favoritos?", texto(pregunta.getWindow().getDecorView(), android.R.id.message));
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("4", texto(fila(noticias.list, "2x1 en cañas"), R.id.likesNumber));
        Arranque.esperar(() -> gustos("get_likes_user").contains("\"101\"") && gustos("get_likes_ofertas_user").contains("\"501\""));

        // After a pull-to-refresh the served count is still 4, so the like was stored on the
        // server, not only on screen.
        recargar(noticias.getView());
        Arranque.esperar(() -> !noticias.swipeRefreshLayout.isRefreshing());
        assertEquals("4", texto(fila(noticias.list, "2x1 en cañas"), R.id.likesNumber));
    }

    @Test
    public void likingAnOfferDoesNotWaitForASlowServer() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);
        fila(noticias.list, "2x1 en cañas").findViewById(R.id.btnLike).performClick();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the favourite still records the offer like 501. The count already reads 4
        // right after the click made without waiting.
        Arranque.sinEsperarAlServidor(() -> pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertEquals("4", texto(fila(noticias.list, "2x1 en cañas"), R.id.likesNumber));
        Arranque.esperar(() -> gustos("get_likes_ofertas_user").contains("\"501\""));
    }

    @Test
    public void theShopsButtonStaysHiddenForAUserWithoutABusiness() {
        Arranque.dispositivo(MARTA);
        MainActivity main = Arranque.arrancar();
        NoticiasComerciosFragment comercios = pestana(abrir(main), 4, NoticiasComerciosFragment.class);
        View fab = comercios.getView().findViewById(R.id.fab);
        // Advancing the main looper five seconds lets delayed tasks run before checking that the
        // button stayed GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, fab.getVisibility());
    }

    @Test
    public void aSharedLinkOpensTheItemAndAnUnknownIdShowsNothing() {
        Arranque.dispositivo(PEDRO);
        Context app = RuntimeEnvironment.getApplication();
        // A shared link carries the item id Base64-encoded, without line wraps, in the noticia
        // parameter. ConfiguracionLinks turns it into the intent that starts MainActivity.
        Uri enlace = Uri.parse("https://" + app.getString(R.string.links_host) + "/noticia.php?noticia="
                + Base64.encodeToString("1002".getBytes(), Base64.NO_WRAP));
        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class, new Intent(Intent.ACTION_VIEW, enlace)).setup().get();
        MainActivity main = Arranque.arrancar(Arranque.siguiente(links));
        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaNoticiaFragment);
        Arranque.esperar(() -> !texto(Arranque.actual(main).getView(), R.id.titulo).isEmpty());
        // Item 1002 opened from a link is shown in FichaNoticiaFragment, not the SN fragment, and
        // has no picture.
        assertEquals("Abierta la inscripción para la regata de traineras", texto(Arranque.actual(main).getView(), R.id.titulo));
        assertEquals(View.GONE, Arranque.actual(main).getView().findViewById(R.id.imagen).getVisibility());

        // A push with an id the server does not know still opens the item fragment, but its
        // content view stays GONE.
        MainActivity otra = Robolectric.buildActivity(MainActivity.class, push("ficha_noticia", "999999")).setup().get();
        Arranque.esperar(() -> Arranque.actual(otra) instanceof FichaNoticiaFragment);
        Arranque.esperar(() -> Arranque.actual(otra).getView().findViewById(R.id.view).getVisibility() == View.GONE);
        assertEquals(View.GONE, Arranque.actual(otra).getView().findViewById(R.id.view).getVisibility());
    }

    @Test
    public void sharingAnAuthorsRowOfflineKeepsTheLongLink() {
        Arranque.dispositivo(PEDRO);
        navegadorDelSistema();
        MainActivity main = Arranque.arrancar();
        NoticiasV2Fragment noticias = pestana(abrir(main), 0, NoticiasV2Fragment.class);
        View fila = fila(noticias.list, "Opinión: el puerto que queremos");
        // The network is cut after the row is on screen, so sharing must build its text from the
        // row's own long link. That link is followed by a blank line and "Noticia compartida".
        Arranque.sinRed();
        fila.findViewById(R.id.btnWhatsapp).performClick();
        String texto = Arranque.siguiente(main).getData().getQueryParameter("text");
        assertTrue(texto, texto.startsWith("Opinión: el puerto que queremos\n" + servidor.url()
                + "web/opinion/el-puerto-que-queremos-columna-de-lucia-fernandez.html\n\nNoticia compartida"));
    }

    @Test
    public void sharingAnAuthorsRowDoesNotWaitForASlowServer() {
        Arranque.dispositivo(PEDRO);
        navegadorDelSistema();
        MainActivity main = Arranque.arrancar();
        View fila = fila(pestana(abrir(main), 0, NoticiasV2Fragment.class).list, "Opinión: el puerto que queremos");
        Arranque.sinRed();
        Arranque.sinEsperarAlServidor(() -> fila.findViewById(R.id.btnWhatsapp).performClick());
        String texto = Arranque.siguiente(main).getData().getQueryParameter("text");
        assertTrue(texto, texto.startsWith("Opinión: el puerto que queremos\n" + servidor.url() + "web/opinion/"));
    }

    // ------------------------------------------------------------ helpers

    /** Pedro's app started and showing home. */
    private static MainActivity enInicio() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        // Callers show their own fragment or tap home buttons only once HomeFragment is current.
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        return main;
    }

    /** The item's arguments as MainActivity builds them from a push: "id", and "ficha" for a news item. */
    private static <T extends Fragment> T conId(T f, String id, boolean ficha) {
        Bundle args = new Bundle();
        args.putString("id", id);
        // "ficha" repeats the id and is set only for a regular news item.
        if (ficha) args.putString("ficha", id);
        f.setArguments(args);
        return f;
    }

    /** Home's "Noticias" button. */
    static TabNoticiasFragment abrir(MainActivity main) {
        // The wait also needs the button's view to exist, because the click below needs it.
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment && main.findViewById(R.id.btnNoticias) != null);
        main.findViewById(R.id.btnNoticias).performClick();
        // A non-null view is required because pestana reads tab.getView() right away.
        Arranque.esperar(() -> Arranque.actual(main) instanceof TabNoticiasFragment && Arranque.actual(main).getView() != null);
        return (TabNoticiasFragment) Arranque.actual(main);
    }

    /** Taps a tab and waits for its list to be loaded. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T pestana(TabNoticiasFragment tab, int i, Class<T> clase) {
        ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(i).select();
        // A one-element array, because the lambda cannot assign a local variable.
        Fragment[] f = new Fragment[1];
        Arranque.esperar(() -> {
            // Scans every child fragment. If several instances of the class have views with an
            // adapter set, the last one found wins.
            for (Fragment x : tab.getChildFragmentManager().getFragments()) {
                // "Loaded" here means the list has an adapter, not that any given row has arrived;
                // callers wait for specific titles themselves.
                if (clase.isInstance(x) && x.getView() != null
                        && ((ListView) x.getView().findViewById(R.id.lista_noticias)).getAdapter() != null) {
                    f[0] = x;
                }
            }
            return f[0] != null;
        });
        // The unchecked cast is sound because clase.isInstance accepted f[0].
        return (T) f[0];
    }

    /**
     * Builds each row afresh with a null convertView, so off-screen rows are read too. A row's
     * title is its titulo text, otherwise its nombreComercio text for shop rows, otherwise "". The
     * list must already have an adapter, or getAdapter().getCount() fails.
     */
    static List<String> titulos(ListView lista) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View v = lista.getAdapter().getView(i, null, lista);
            TextView titulo = v.findViewById(R.id.titulo) != null ? v.findViewById(R.id.titulo) : v.findViewById(R.id.nombreComercio);
            t.add(titulo == null ? "" : titulo.getText().toString());
        }
        return t;
    }

    /** The row with that title, scrolled into view and laid out by the list. */
    private static View fila(ListView lista, String titulo) {
        // indexOf takes the first row with that title; a missing title fails with the title as the
        // message.
        int pos = titulos(lista).indexOf(titulo);
        assertNotEquals(titulo, -1, pos);
        // setSelection scrolls the list; the wait then needs layout finished and the row among the
        // visible ones.
        lista.setSelection(pos);
        Arranque.esperar(() -> !lista.isLayoutRequested() && lista.getFirstVisiblePosition() <= pos && pos <= lista.getLastVisiblePosition());
        // Children are indexed from the first visible row: position 7 with first visible 5 is
        // child 2.
        return lista.getChildAt(pos - lista.getFirstVisiblePosition());
    }

    /**
     * The view must exist and be a TextView, otherwise this throws.
     */
    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Taps the button that opens a popup menu, then the entry; returns the entries it offered. */
    static List<String> elegir(View boton, String entrada) {
        boton.performClick();
        // The popup is found as the application's latest PopupWindow, so the tap above must be
        // what opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lista = lista(popup.getContentView());
        List<String> entradas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Entries are read as strings with String.valueOf(getItem).
            entradas.add(String.valueOf(lista.getAdapter().getItem(i)));
        }
        // The entry must be offered; indexOf would return -1 and getView(-1) would fail.
        int i = entradas.indexOf(entrada);
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
        return entradas;
    }

    /**
     * Depth-first search returning the first ListView found, or null when the tree has none.
     */
    private static ListView lista(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = lista(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Pull to refresh: what the SwipeRefreshLayout hands to its listener. */
    static void recargar(View raiz) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener. The helper calls
        // onRefresh on it directly instead of simulating a swipe, so a library version that
        // renames the field breaks this helper.
        Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
        oyente.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) oyente.get(raiz.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** A push with the "Noticias" click action, and the intent its notification opens. */
    private static Intent push(String clave, String valor) {
        // Builds and creates the Firebase service, then delivers a message whose data holds one
        // key and value. Its notification has the "Noticias" click action.
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        servicio.onMessageReceived(new RemoteMessage(Collections.singletonMap(clave, valor),
                new RemoteMessage.Notification("Castro Urdiales", "Noticia", "Noticias")));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and returns the intent its PendingIntent would
        // start, so each test should post only one before calling this.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /** The admin (user 1) publishes or rejects a publication on the server. */
    static void admin(String id, boolean publicar) throws Exception {
        // A LinkedHashMap keeps the fields in insertion order in the post.
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", Metodos.codificarBase64("43.0,-3.0"));
        p.put("telefono", "900000000");
        p.put("string", id);
        p.put("app", Metodos.getCodigoApp());
        // String.valueOf gives "true" to publish or "false" to reject, and the server must answer
        // "true".
        p.put("opt", String.valueOf(publicar));
        p.put("code", "1");
        assertEquals("true", HttpRequest.makePost(Metodos.getUrlApi() + "validate_notice", p, "data_notice_validate_admin"));
    }

    /**
     * Posts to the likes endpoint with the given action and returns the raw response.
     */
    private static String gustos(String accion) {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("telefono", "600000000");
        p.put("type", "x");
        p.put("hash", "2");
        try {
            return HttpRequest.makePost(Metodos.getUrlApi() + "likes", p, accion);
        } catch (Exception e) {
            // Any failure yields "", so inside Arranque.esperar a failed call just counts as not
            // yet true.
            return "";
        }
    }

    /** A browser on the device, so the share links have something that opens them. */
    private static void navegadorDelSistema() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName navegador = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // addActivityIfNotPresent lets the helper run more than once in a test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(navegador);
        // The filter matches ACTION_VIEW with CATEGORY_DEFAULT on https, the form the share links
        // take.
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(navegador, filtro);
    }
}
