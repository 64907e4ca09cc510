/*
 * Robolectric tests that start the app against the local server from Arranque.servidor() and drive
 * the offers list (OfertasFragment and OfertasActivity), an offer's page (FichaOferta and
 * FichaOfertaFragment), likes, and the floating button toward the user's business. They check
 * screens, started intents and what the server recorded. Each test picks the device with
 * Arranque.dispositivo, directly or through the ofertas helper, before starting the app. Because
 * loading and server calls finish later, tests poll with Arranque.esperar rather than asserting at
 * once. Steps wrapped in Arranque.sinEsperarAlServidor are those that must return without waiting
 * for a server answer.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.ConfiguracionLinks;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaFragment;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Offers (JOBS.md O1-O4): the list, an offer's page, liking, and the way to my business. */
@RunWith(RobolectricTestRunner.class)
public class OfertasTest {

    /**
     * Device ids passed to Arranque.dispositivo. The like checks read MARTA's, PEDRO's and LUCIA's
     * likes under the hash values "1", "2" and "3". PEDRO's device sees the floating button and
     * shop 101 as its business; MARTA's does not see the button.
     */
    private static final String MARTA = "351000000000001", PEDRO = "351000000000002", LUCIA = "351000000000003";
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test. Later checks read servidor.url(), estadisticas() and
        // token() from it.
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        // The app is wound down with Arranque.terminar while the server is still running, and only
        // then is the server stopped. The o3 tests also call terminar mid-test just before
        // querying the server's likes.
        Arranque.terminar();
        servidor.stop();
    }

    @Test
    public void o1BrowseTheOffersFilterByCategoryAndOpenOne() {
        // Unfiltered, PEDRO sees 4 rows. In a row, the nombreComercio view holds the offer's title
        // and comercio holds the shop's name. Row 3 is an offer already liked, so its heart shows
        // ic_like.
        OfertasFragment ofertas = ofertas(PEDRO);
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        assertEquals(4, lista.getAdapter().getCount());
        View fila = fila(ofertas, 1);
        assertEquals("2x1 en cañas", texto(fila, R.id.nombreComercio));
        assertEquals("Bar El Puerto", texto(fila, R.id.comercio));
        assertTrue(corazon(fila(ofertas, 3)).endsWith("/ic_like"));

        // The views icon opens a dialog with the offer's view count (40) and the period ("en 5
        // días").
        fila.findViewById(R.id.viewsImage).performClick();
        View vistas = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("40", texto(vistas, R.id.viewsNumber));
        assertEquals("en 5 días", texto(vistas, R.id.dias));

        // Row 0's shop box starts ComercioActivity for shop 101.
        fila(ofertas, 0).findViewById(R.id.cajaMasOfertas).performClick();
        Intent negocio = Arranque.siguiente(ofertas.getActivity());
        assertEquals(ComercioActivity.class.getName(), clase(negocio));
        assertEquals("101", negocio.getStringExtra("idComercio"));

        // Category item 1 sets the header to "Hostelería" and cuts the list to 3 rows.
        elegirCategoria(ofertas, 1);
        assertEquals("Hostelería", texto(ofertas.getView(), R.id.txtOfertas));
        assertEquals(3, lista.getAdapter().getCount());

        // In the filtered list, row 2 is offer 503. Opening it also sends a statistic naming
        // elemento=503. That request is asynchronous, so the test polls the server's record
        // instead of asserting at once.
        fila(ofertas, 2).performClick();
        Intent ficha = Arranque.siguiente(ofertas.getActivity());
        assertEquals(FichaOferta.class.getName(), clase(ficha));
        assertEquals("503", ficha.getStringExtra("idOferta"));
        Arranque.esperar(() -> servidor.estadisticas().toString().contains("estadistica=8, elemento=503"));

        // Offline a pull to refresh loads nothing, and the spinner goes away
        Arranque.sinRed();
        // The refresh gesture has no public trigger, so the listener is read from
        // SwipeRefreshLayout's private mListener field by reflection and called directly. With no
        // network, the spinner must be off again when the call returns.
        SwipeRefreshLayout tirar = ofertas.getView().findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(tirar, "mListener").onRefresh();
        assertFalse(tirar.isRefreshing());
    }

    @Test
    public void o1TheDrawerAndThePushExtraOpenTheOffers() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        // The drawer section at index 4 is the offers screen.
        assertTrue(Arranque.seccion(main, 4) instanceof OfertasFragment);

        // A launch intent carrying ofertas=oferta, which is the extra an offers push leaves, must
        // end on the offers screen and record add_statistic_ofertas.
        MainActivity push = Arranque.arrancar(new Intent(Intent.ACTION_MAIN).putExtra("ofertas", "oferta"));
        Arranque.esperar(() -> Arranque.actual(push) instanceof OfertasFragment);
        Arranque.esperar(() -> servidor.estadisticas().toString().contains("add_statistic_ofertas"));
    }

    @Test
    public void o1TheOffersOpenWithoutWaitingForASlowServer() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        OfertasFragment ofertas = new OfertasFragment();
        // Showing the fragment must return without any server answer. The 4 rows and the visible
        // fab are checked after the data arrives.
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ofertas));
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        Arranque.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, ofertas.getView().findViewById(R.id.fab).getVisibility());
        assertTrue(corazon(fila(ofertas, 3)).endsWith("/ic_like"));
    }

    @Test
    public void o1TheOffersScreenOpensAndLikesWithoutWaitingForASlowServer() throws Exception {
        Arranque.dispositivo(MARTA);
        Arranque.arrancar();
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        OfertasActivity[] ofertas = new OfertasActivity[1];
        Arranque.sinEsperarAlServidor(() -> ofertas[0] = Robolectric.buildActivity(OfertasActivity.class).setup().get());
        ListView lista = ofertas[0].findViewById(R.id.lista_ofertas);
        Arranque.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 4);
        assertEquals(View.GONE, ofertas[0].findViewById(R.id.fab).getVisibility());

        // A like replaces the list's adapter. Waiting until the adapter differs from this one
        // shows the list was rebuilt, and then row 1 reads 4 likes and the server holds offer 501
        // for user "1".
        Object antes = lista.getAdapter();
        View fila = lista.getAdapter().getView(1, null, lista);
        Arranque.sinEsperarAlServidor(() -> fila.findViewById(R.id.btnLike).performClick());
        Arranque.esperar(() -> lista.getAdapter() != antes);
        assertEquals("4", texto(lista.getAdapter().getView(1, null, lista), R.id.likesNumber));
        assertTrue(likes("get_likes_ofertas_user", "1").contains("\"501\""));
    }

    @Test
    public void o1TheCameraOfAnOfferRowSavesItsPicture() {
        Arranque.dispositivo(PEDRO);
        Arranque.arrancar();
        // Every data source gets an empty MediaInfo, so the shadow MediaPlayer accepts whatever
        // source the app sets when the camera button is pressed.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        OfertasActivity ofertas = Robolectric.buildActivity(OfertasActivity.class).setup().get();
        ListView lista = ofertas.findViewById(R.id.lista_ofertas);
        Arranque.esperar(() -> lista.getAdapter() != null);
        // After the scroll settles, row 1 ("2x1 en cañas") is the first child, so getChildAt(0) is
        // that row. Its camera button saves a file whose name starts with "Oferta_2x1" and hands
        // the path to the media scanner.
        lista.setSelection(1);
        Arranque.esperar(() -> !lista.isLayoutRequested() && lista.getFirstVisiblePosition() == 1);
        lista.getChildAt(0).findViewById(R.id.btnCamera).performClick();
        Arranque.esperar(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        File captura = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(captura.getName(), captura.getName().startsWith("Oferta_2x1"));
        assertTrue(captura.length() > 0);
    }

    @Test
    public void o2AnOfferTappedInTheShopsOffersListOpensItsPage() {
        Arranque.dispositivo(PEDRO);
        Arranque.arrancar();
        // In the activity's own list, tapping row 1 opens FichaOferta. cargada waits until the
        // page shows the downloaded title.
        OfertasActivity ofertas = Robolectric.buildActivity(OfertasActivity.class).setup().get();
        ListView lista = ofertas.findViewById(R.id.lista_ofertas);
        Arranque.esperar(() -> lista.getAdapter() != null);
        lista.getAdapter().getView(1, null, lista).performClick();
        FichaOferta ficha = cargada(Arranque.seguir(ofertas, FichaOferta.class));
        assertEquals("2x1 en cañas", texto(ficha, R.id.titulo));
        assertEquals("Bar El Puerto", texto(ficha, R.id.nombreComercio));
    }

    @Test
    public void o1AnEmptyCategoryAllTheOffersAgainAndANewsRow() {
        OfertasFragment ofertas = ofertas(PEDRO);
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        // Category 2 ("Moda") has no offers. The list then holds 1 row that has no nombreComercio
        // view, which is a placeholder rather than an offer row.
        elegirCategoria(ofertas, 2);
        assertEquals("Moda", texto(ofertas.getView(), R.id.txtOfertas));
        assertEquals(1, lista.getAdapter().getCount());
        assertNull(fila(ofertas, 0).findViewById(R.id.nombreComercio));

        // Item 0 restores all 4 rows. Row 0 of the full list is a news row: tapping it opens
        // Navegador on the server's web/noticia-1601.html.
        elegirCategoria(ofertas, 0);
        assertEquals("Todas las ofertas", texto(ofertas.getView(), R.id.txtOfertas));
        assertEquals(4, lista.getAdapter().getCount());
        fila(ofertas, 0).performClick();
        Intent noticia = Arranque.siguiente(ofertas.getActivity());
        assertEquals(Navegador.class.getName(), clase(noticia));
        assertEquals(servidor.url() + "web/noticia-1601.html", noticia.getStringExtra("url"));
    }

    @Test
    public void o2AnOffersPageWithTheShopAndItsContacts() {
        OfertasFragment ofertas = ofertas(PEDRO);
        // Row 1 opens the page of offer "2x1 en cañas", with shop name and address.
        fila(ofertas, 1).performClick();
        FichaOferta ficha = cargada(Arranque.seguir(ofertas.getActivity(), FichaOferta.class));
        assertEquals("2x1 en cañas", texto(ficha, R.id.titulo));
        assertEquals("Bar El Puerto", texto(ficha, R.id.nombreComercio));
        assertEquals("Calle Ardigales 12. 39700 Castro Urdiales", texto(ficha, R.id.direccion));

        // The phone needs a confirming dialog first. Only its positive button starts ACTION_DIAL
        // with the shop's number.
        ficha.findViewById(R.id.telefono).performClick();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        Intent marcar = Arranque.siguiente(ficha);
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:942000101", marcar.getDataString());

        // The address opens Mapa, with the shop's latitude passed as a string extra.
        ficha.findViewById(R.id.direccion).performClick();
        Intent mapa = Arranque.siguiente(ficha);
        assertEquals(Mapa.class.getName(), clase(mapa));
        assertEquals("43.3829", mapa.getStringExtra("latitud"));

        // cajaMasInfo opens a dialog whose web button opens Navegador on the shop's site.
        ficha.findViewById(R.id.cajaMasInfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.web).performClick();
        Intent web = Arranque.siguiente(ficha);
        assertEquals(Navegador.class.getName(), clase(web));
        assertEquals("https://barelpuerto.example", web.getStringExtra("url"));

        // "More shop offers" goes through SplashScreen with ofertas=oferta, the same extra the
        // offers push uses. The shop box instead opens ComercioActivity for shop 101.
        ficha.findViewById(R.id.cajaMasOfertasComercios).performClick();
        Intent otras = Arranque.siguiente(ficha);
        assertEquals(SplashScreen.class.getName(), clase(otras));
        assertEquals("oferta", otras.getStringExtra("ofertas"));

        ficha.findViewById(R.id.cajaMasOfertas).performClick();
        Intent tienda = Arranque.siguiente(ficha);
        assertEquals(ComercioActivity.class.getName(), clase(tienda));
        assertEquals("101", tienda.getStringExtra("idComercio"));
    }

    @Test
    public void o2APushASharedLinkAndTheShopsCardOpenAnOffer() {
        Arranque.dispositivo(PEDRO);
        // The intent a tap on an offer push starts, here for offer 503, opens FichaOferta
        // directly.
        FichaOferta ficha = cargada(Robolectric.buildActivity(FichaOferta.class, pushDeOferta("503")).setup().get());
        assertEquals("Menú del día 12 €", texto(ficha, R.id.titulo));
        assertEquals("Restaurante La Marina", texto(ficha, R.id.nombreComercio));

        // From the page, the shop box opens ComercioActivity. Its own offers list has offer 503 as
        // row 0, and tapping that row starts a page for 503.
        ficha.findViewById(R.id.cajaMasOfertas).performClick();
        ComercioActivity tienda = Arranque.seguir(ficha, ComercioActivity.class);
        ListView lista = tienda.findViewById(R.id.listaOfertas);
        Arranque.esperar(() -> lista.getAdapter() != null);
        lista.getAdapter().getView(0, null, lista).performClick();
        assertEquals("503", Arranque.siguiente(tienda).getStringExtra("idOferta"));

        // A shared link for 501, opened by ConfiguracionLinks, starts an intent that MainActivity
        // shows as a FichaOfertaFragment. The phone flow there matches the activity's.
        MainActivity main = Arranque.arrancar(Arranque.siguiente(enlace("501")));
        View pagina = pagina(main);
        assertEquals("2x1 en cañas", texto(pagina, R.id.titulo));
        assertEquals("Bar El Puerto", texto(pagina, R.id.nombreComercio));
        pagina.findViewById(R.id.telefono).performClick();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:942000101", Arranque.siguiente(main).getDataString());

        // Offer 502 has no picture. The image view is GONE both on the activity page and on the
        // page reached by link.
        FichaOferta sinFoto = cargada(Robolectric.buildActivity(FichaOferta.class, pushDeOferta("502")).setup().get());
        assertEquals("Pintxo y vino por 2,50 €", texto(sinFoto, R.id.titulo));
        assertEquals(View.GONE, sinFoto.findViewById(R.id.imagen).getVisibility());
        MainActivity porEnlace = Arranque.arrancar(Arranque.siguiente(enlace("502")));
        assertEquals(View.GONE, pagina(porEnlace).findViewById(R.id.imagen).getVisibility());
    }

    @Test
    public void o2AnOffersPageInTheAppOpensWithoutWaitingForASlowServer() {
        Arranque.dispositivo(PEDRO);
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        // The fragment reads the offer id from its "id" argument.
        FichaOfertaFragment ficha = new FichaOfertaFragment();
        Bundle args = new Bundle();
        args.putString("id", "501");
        ficha.setArguments(args);
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        // The shop's name fills in after the fragment is already showing, so it is polled. The
        // title is checked only after that.
        Arranque.esperar(() -> "Bar El Puerto".equals(texto(ficha.getView(), R.id.nombreComercio)));
        assertEquals("2x1 en cañas", texto(ficha.getView(), R.id.titulo));
    }

    @Test
    public void o2AnOffersPageOpensWithoutWaitingForASlowServer() throws Exception {
        Arranque.dispositivo(PEDRO);
        Arranque.arrancar();
        // The offer's JSON is posted for directly here, as the shop's own list does. With the JSON
        // and the shop's fields as extras, the page must show the title with no further server
        // answer, so the assertion follows creation with no wait.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", "x");
        p.put("telefono", "555123456");
        p.put("codigo", "503");
        p.put("app", Metodos.getCodigoApp());
        // As the shop's own list (MisOfertas) opens it: the offer's JSON, and the shop's fields as extras
        Intent pedido = new Intent(RuntimeEnvironment.getApplication(), FichaOferta.class)
                .putExtra("oferta", HttpRequest.makePost(Metodos.getUrlApi() + "info_oferta", p, "data_get_ofert_commerce"))
                .putExtra("idComercio", "102").putExtra("nombre", "Restaurante La Marina")
                .putExtra("telefono", "942000102").putExtra("ofertas", "1");
        FichaOferta[] ficha = new FichaOferta[1];
        Arranque.sinEsperarAlServidor(() -> ficha[0] = Robolectric.buildActivity(FichaOferta.class, pedido).setup().get());
        assertEquals("Menú del día 12 €", texto(ficha[0], R.id.titulo));
        assertTrue(corazon(ficha[0].getWindow().getDecorView()).endsWith("/ic_like"));

        // Opened by id; then the offer answers and the shop's server is the slow one
        FichaOferta[] porId = new FichaOferta[1];
        // For a page opened by id, the Twitter button gaining a click listener is what the test
        // takes as the offer's data having arrived. The shop's name is awaited afterwards, outside
        // the slow mode.
        Intent push = pushDeOferta("501");
        Arranque.sinEsperarAlServidor(() -> porId[0] = Robolectric.buildActivity(FichaOferta.class, push).setup().get());
        Arranque.sinEsperarAlServidor(() -> Arranque.esperar(() -> porId[0].findViewById(R.id.btnTwitter).hasOnClickListeners()));
        Arranque.esperar(() -> "Bar El Puerto".equals(texto(porId[0], R.id.nombreComercio)));
        assertEquals("2x1 en cañas", texto(porId[0], R.id.titulo));
    }

    @Test
    public void o2AnOfferNoLongerThereShowsTheWayToTheOthers() {
        Arranque.dispositivo(PEDRO);
        // Offer 999 does not exist on the server. The page shows the unavailable text as its title
        // and hides the buttons box. Its cajaTxtFensatix box leads on with ofertas=oferta, and the
        // link-opened page in MainActivity behaves the same.
        FichaOferta ficha = cargada(Robolectric.buildActivity(FichaOferta.class, pushDeOferta("999")).setup().get());
        assertEquals("upss! esta oferta ya no está disponible", texto(ficha, R.id.titulo));
        assertEquals(View.GONE, ficha.findViewById(R.id.cajaBotones).getVisibility());
        ficha.findViewById(R.id.cajaTxtFensatix).performClick();
        assertEquals("oferta", Arranque.siguiente(ficha).getStringExtra("ofertas"));

        MainActivity main = Arranque.arrancar(Arranque.siguiente(enlace("999")));
        View pagina = pagina(main);
        assertEquals("upss! esta oferta ya no está disponible", texto(pagina, R.id.titulo));
        pagina.findViewById(R.id.cajaTxtFensatix).performClick();
        assertEquals("oferta", Arranque.siguiente(main).getStringExtra("ofertas"));
    }

    @Test
    public void o3LikeAnOfferAndFavouriteItsShop() throws Exception {
        OfertasFragment ofertas = ofertas(MARTA);
        // MARTA's like on row 1 first asks whether to add Bar El Puerto to favourites.
        fila(ofertas, 1).findViewById(R.id.btnLike).performClick();
        assertEquals("¿Quieres añadir el negocio: Bar El Puerto a tus favoritos?",
                texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        Dialog pregunta = ShadowDialog.getLatestDialog();
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // The favourites dialog comes once the server has taken both likes
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != pregunta);
        View fila = fila(ofertas, 1);
        // After "yes", the row reads 4 likes with a liked heart. The server holds offer 501 among
        // user "1"'s offer likes and shop 101 among the shop likes.
        assertEquals("4", texto(fila, R.id.likesNumber));
        assertTrue(corazon(fila).endsWith("/ic_like"));
        assertTrue(likes("get_likes_ofertas_user", "1").contains("\"501\""));
        assertTrue(likes("get_likes_user", "1").contains("\"101\""));

        // The follow-up dialog's positive button opens ConfiguracionActivity.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConfiguracionActivity.class.getName(), clase(Arranque.siguiente(ofertas.getActivity())));
    }

    @Test
    public void o3AFavouriteShopIsNotAskedForANoKeepsItOutAndALikedOfferStaysLiked() throws Exception {
        OfertasFragment ofertas = ofertas(LUCIA);
        // LUCIA already has the shop as a favourite, so a like shows no new dialog. The latest
        // dialog stays the same object while the count still rises to 4.
        Dialog antes = ShadowDialog.getLatestDialog();
        fila(ofertas, 1).findViewById(R.id.btnLike).performClick();
        assertSame(antes, ShadowDialog.getLatestDialog());
        assertEquals("4", texto(fila(ofertas, 1), R.id.likesNumber));
        Arranque.terminar();
        assertTrue(likes("get_likes_ofertas_user", "3").contains("\"501\""));

        ofertas = ofertas(PEDRO);
        View gustada = fila(ofertas, 3);
        // A row PEDRO already liked has no click listener on its like button, so it cannot be
        // liked again.
        assertFalse(gustada.findViewById(R.id.btnLike).hasOnClickListeners());
        fila(ofertas, 2).findViewById(R.id.btnLike).performClick();
        // Answering "no" still records the like on offer 502 (count 1) but leaves shop 101 out of
        // user "2"'s shop likes.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", texto(fila(ofertas, 2), R.id.likesNumber));
        Arranque.terminar();
        assertTrue(likes("get_likes_ofertas_user", "2").contains("\"502\""));
        assertFalse(likes("get_likes_user", "2").contains("\"101\""));
    }

    @Test
    public void o3ALikeAndTheFavouriteQuestionDoNotWaitForASlowServer() throws Exception {
        OfertasFragment ofertas = ofertas(MARTA);
        View gustar = fila(ofertas, 1).findViewById(R.id.btnLike);
        Dialog[] pregunta = new Dialog[1];
        // The like, the dialog and the "yes" all run with the server held back. The count must
        // already read 4 on the rows built right after.
        Arranque.sinEsperarAlServidor(() -> {
            gustar.performClick();
            pregunta[0] = ShadowDialog.getLatestDialog();
            pulsar(DialogInterface.BUTTON_POSITIVE);
        });
        assertEquals("4", texto(fila(ofertas, 1), R.id.likesNumber));
        // The notification dialog only appears once the server has answered, so it is polled for
        // as a dialog different from the question.
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != pregunta[0]);
        assertTrue(texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)
                .startsWith("Si quieres recibir una Notificación"));
        assertTrue(likes("get_likes_user", "1").contains("\"101\""));

        fila(ofertas, 2).findViewById(R.id.btnLike).performClick();
        // "No" must not wait for the server either. The like on 502 reaches the server by the time
        // terminar returns.
        Arranque.sinEsperarAlServidor(() -> pulsar(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("1", texto(fila(ofertas, 2), R.id.likesNumber));
        Arranque.terminar();
        assertTrue(likes("get_likes_ofertas_user", "1").contains("\"502\""));
    }

    @Test
    public void o3ALikeOnTheOffersPageComesBackToTheList() throws Exception {
        OfertasFragment ofertas = ofertas(MARTA);
        fila(ofertas, 1).performClick();
        // The page is built from the exact intent the list started, so the result can later be
        // handed back against that same request.
        Intent pedido = Arranque.siguiente(ofertas.getActivity());
        FichaOferta ficha = cargada(Robolectric.buildActivity(FichaOferta.class, pedido).setup().get());
        // imgLike gets its listener only after the page loads, so the click waits for it.
        Arranque.esperar(() -> ficha.findViewById(R.id.imgLike).hasOnClickListeners());
        ficha.findViewById(R.id.imgLike).performClick();
        Arranque.esperar(() -> "4".equals(texto(ficha, R.id.likesNumber)));
        // The heart is set when the server's likes come back, after the count
        Arranque.esperar(() -> corazon(ficha.getWindow().getDecorView()).endsWith("/ic_like"));
        assertTrue(corazon(ficha.getWindow().getDecorView()).endsWith("/ic_like"));
        assertTrue(likes("get_likes_ofertas_user", "1").contains("\"501\""));

        // Robolectric does not pass results between separately built activities. Back sets the
        // page's result, and receiveResult hands it to the list's activity by hand. The list then
        // shows 4 likes on row 1, and row 0 of the Hostelería list reads 4 too.
        ficha.onBackPressed();
        shadowOf(ofertas.getActivity()).receiveResult(pedido, shadowOf(ficha).getResultCode(), shadowOf(ficha).getResultIntent());
        assertEquals("4", texto(fila(ofertas, 1), R.id.likesNumber));
        elegirCategoria(ofertas, 1);
        assertEquals("4", texto(fila(ofertas, 0), R.id.likesNumber));
    }

    @Test
    public void o4FromTheOffersToMyBusiness() {
        OfertasFragment ofertas = ofertas(PEDRO);
        // PEDRO's fab is visible and opens MiCuentaDeNegocio with business id 101.
        View fab = ofertas.getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        MiCuentaDeNegocio negocio = Arranque.seguir(ofertas.getActivity(), MiCuentaDeNegocio.class);
        assertEquals("101", negocio.getIntent().getStringExtra("id"));
    }

    @Test
    public void o4NoBusinessHidesTheButtonSeveralOpenMyAccount() throws Exception {
        // With MARTA's device the fab is hidden.
        assertEquals(View.GONE, ofertas(MARTA).getView().findViewById(R.id.fab).getVisibility());

        // The employee record is added straight through the add_empleado endpoint for shop 102,
        // and the reply must contain "true". After it, PEDRO's fab no longer opens
        // MiCuentaDeNegocio; MainActivity switches to MiCuentaFragment instead.
        Map<String, String> p = new LinkedHashMap<>();
        p.put("coordenada", "x");
        p.put("telefono", "555123456");
        p.put("codigo", "102");
        p.put("app", Metodos.getCodigoApp());
        p.put("data", "Pedro");
        p.put("response", "600111002");
        p.put("hash", "3");
        assertTrue(HttpRequest.makePost(Metodos.getUrlApi() + "add_empleado", p, "data_add_empleado_commerce").contains("true"));
        OfertasFragment ofertas = ofertas(PEDRO);
        ofertas.getView().findViewById(R.id.fab).performClick();
        MainActivity main = (MainActivity) ofertas.getActivity();
        Arranque.esperar(() -> Arranque.actual(main) instanceof MiCuentaFragment);
    }

    /** Starts the app on the given device and opens the offers from the home's button. */
    private static OfertasFragment ofertas(String imei) {
        // The device must be set before arrancar. The helper waits for the home's offers button to
        // exist, taps it, waits for OfertasFragment, and returns once the list has an adapter. Row
        // pictures may still be loading at that point.
        Arranque.dispositivo(imei);
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> main.findViewById(R.id.btnOfertas) != null);
        main.findViewById(R.id.btnOfertas).performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof OfertasFragment);
        OfertasFragment ofertas = (OfertasFragment) Arranque.actual(main);
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        Arranque.esperar(() -> lista.getAdapter() != null);
        return ofertas;
    }

    /** Taps a button of the dialog shown last; the dialog hands the click on through the main looper. */
    private static void pulsar(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        // The main looper is drained so the click's posted handler has run before the caller
        // checks dialogs or intents.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the category box and the popup's item, and waits for the list to reload. */
    private static void elegirCategoria(OfertasFragment ofertas, int item) {
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        // Each reload installs a new adapter, so inequality with this one marks the end. The item
        // index is passed as the menu item id, so 0, 1 and 2 act as both the item's id and its
        // position.
        Object antes = lista.getAdapter();
        ofertas.getView().findViewById(R.id.caja_select).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        Arranque.esperar(() -> lista.getAdapter() != antes);
    }

    private static View fila(OfertasFragment ofertas, int posicion) {
        ListView lista = ofertas.getView().findViewById(R.id.lista_ofertas);
        // A fresh row view is built from the adapter's current data rather than taken from the
        // screen. After a change, callers call fila again to see the new values.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** The heart's picture, once Picasso has set it. */
    private static String corazon(View raiz) {
        ImageView corazon = raiz.findViewById(R.id.imgLike);
        // Picasso sets the drawable asynchronously, so the helper waits for a BitmapDrawable. The
        // shadow bitmap's description names the source it was made from, which is what the
        // "/ic_like" suffix checks.
        Arranque.esperar(() -> corazon.getDrawable() instanceof BitmapDrawable);
        return shadowOf(((BitmapDrawable) corazon.getDrawable()).getBitmap()).getDescription();
    }

    /** The intent a tap on an "Oferta" push notification starts. */
    private static Intent pushDeOferta(String idOferta) {
        Context app = RuntimeEnvironment.getApplication();
        // The app's messaging service receives a message with data idOferta and a notification
        // whose click action is "Oferta". The intent saved in the posted notification's
        // contentIntent is what a tap would start.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(
                Collections.singletonMap("idOferta", idOferta), new RemoteMessage.Notification("Oferta", "Nueva oferta", "Oferta")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
    }

    /** ConfiguracionLinks opened by a shared link to the offer. */
    private static Activity enlace(String idOferta) {
        // The offer id is Base64 encoded without line breaks and used as the link's oferta
        // parameter; "501" becomes "NTAx". The helper returns the started ConfiguracionLinks, and
        // callers take its next started intent.
        String b64 = Base64.encodeToString(idOferta.getBytes(), Base64.NO_WRAP);
        return Robolectric.buildActivity(ConfiguracionLinks.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.fensatix.com/?oferta=" + b64))).setup().get();
    }

    /**
     * Posts to the likes endpoint with the user as hash and accion as makePost's third argument,
     * and returns the raw reply. Callers search the reply for a quoted id such as "501".
     */
    private static String likes(String accion, String usuario) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("telefono", "555123456");
        p.put("type", "x");
        p.put("hash", usuario);
        return HttpRequest.makePost(Metodos.getUrlApi() + "likes", p, accion);
    }

    private static String clase(Intent intent) {
        // Only for explicit intents: an intent with no component makes getComponent() null and
        // this throws.
        return intent.getComponent().getClassName();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for MainActivity to show the offer's page and for the page to fill in. */
    private static View pagina(MainActivity main) {
        // The page must be a FichaOfertaFragment and have a non-empty title, since the fragment
        // appears before its data does.
        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaOfertaFragment
                && !texto(Arranque.actual(main).getView(), R.id.titulo).isEmpty());
        return Arranque.actual(main).getView();
    }

    /** Waits for the offer's page to show the offer it downloads. */
    private static FichaOferta cargada(FichaOferta ficha) {
        // An empty title means the download has not been applied yet.
        Arranque.esperar(() -> !texto(ficha, R.id.titulo).isEmpty());
        return ficha;
    }
}
