/*
 * Robolectric tests drive the app's shop guide through its real activities and fragments, against
 * a ServidorStandIn that setUp creates before every test and tearDown stops after it. A test
 * reaches a screen through the private helpers: lista opens a category's list from Home, ficha
 * follows a row to its loaded card, and tras/abrir capture the intent an action starts and build
 * the next activity from it. It then checks views, dialogs, started intents and what the server
 * holds. Tests named "…SinEsperarAlServidor" run the action inside Arranque.sinEsperarAlServidor
 * and only wait for the content afterwards. Apart from servidor, the helpers share no state
 * between calls.
 */
package com.fensatix.bisbiseocastro.Comercios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.PopupMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.ConfiguracionLinks;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio2;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Ofertas.OfertasActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.gotev.uploadservice.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Vector;

/** The shop guide (G1-G7): categories, a category's list, search, map, a shop's card, the favourites,
 *  claiming a shop and registering a business (RegistrarNegocio1 → RegistrarNegocio2 → verificate_commerce). */
@RunWith(RobolectricTestRunner.class)
public class ComerciosTest {

    /**
     * Message of the dialog that follows a newly added favourite. dialogo compares it with equals,
     * so it must match the app's text character for character, accents included. Several tests use
     * it, both for a like from a row and for a like from a card.
     */
    private static final String FAVORITO = "Si quieres recibir una Notificación cada vez que tus negocios favoritos "
            + "publiquen una promoción, márcalo en tu Pantalla de Notificaciones";

    /**
     * A new server for each test. Tests give shops plans through it (setPlan) and build the
     * expected URLs from servidor.url(), so those assertions do not depend on a fixed host.
     */
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        // The server is obtained before the device is set and before any test starts the app with
        // Arranque.arrancar.
        servidor = Arranque.servidor();
        // Default device identity for every test. Tests that need another one call
        // Arranque.dispositivo again before Arranque.arrancar: g5 uses a different id, and
        // g6ReclamarSinRegistroOSinRed uses the one its doc comment calls unregistered.
        Arranque.dispositivo("351000000000003");
    }

    @After
    public void tearDown() {
        // Ends the app first and then stops the server, the reverse of the order in setUp.
        Arranque.terminar();
        servidor.stop();
    }

    /** G1: Home "Comercios" → categories, "Mis Favoritos" first → Bares → its shops → a shop's card. */
    @Test
    public void g1CategoriasYComerciosDeUnaCategoria() {
        // Each test starts the app on its own; nothing is carried over from the previous test
        // apart from what the server and device setup give.
        MainActivity main = Arranque.arrancar();
        guia(main);
        ListView tipos = tipos(main).list;
        // The counts include the favourites entry at index 0, so the real categories start at
        // index 1. The getView(1, …) click below relies on that position.
        assertEquals(5, tipos.getAdapter().getCount());
        assertEquals("Mis Favoritos", texto(tipos, 0));
        assertEquals("Bares", texto(tipos, 1));
        assertEquals("Farmacias", texto(tipos, 2));
        assertEquals("Moda", texto(tipos, 3));
        assertEquals("Restaurantes", texto(tipos, 4));

        // getView builds a new row view for position 1 (Bares) and clicks it. abrir takes the
        // intent this starts and builds ListaComerciosActivity from it, as Android would.
        ListaComerciosActivity bares = abrir(main, () -> tipos.getAdapter().getView(1, null, tipos).performClick(), ListaComerciosActivity.class);
        // The adapter is set only after the list has loaded. The fila helper reads
        // activity.adapter, so it cannot run before this wait ends.
        Arranque.esperar(() -> bares.adapter != null);
        // The row with 4 likes comes before the row with 9 likes. The class's rules put shops with
        // offers before likes, so a higher like count alone does not win first place.
        View fila = fila(bares, 0);
        assertEquals("Bar El Puerto", nombre(fila));
        assertEquals("4", ((TextView) fila.findViewById(R.id.likesNumber)).getText().toString());
        assertEquals("Cafetería Brazomar", nombre(fila(bares, 1)));
        assertEquals("9", ((TextView) fila(bares, 1).findViewById(R.id.likesNumber)).getText().toString());
        // ivh is the category banner that g1AccionesDeUnaFilaYBanner clicks. The wait checks that
        // it becomes visible once the list is shown.
        Arranque.esperar(() -> bares.ivh.getVisibility() == View.VISIBLE);

        // The same row view built above is clicked. Its listener starts ComercioActivity for that
        // shop.
        ComercioActivity ficha = abrir(bares, () -> fila.performClick(), ComercioActivity.class);
        // content_comercio turning visible is the sign this file uses, here and in the ficha
        // helper, that a card has its data.
        Arranque.esperar(() -> ficha.findViewById(R.id.content_comercio).getVisibility() == View.VISIBLE);
        assertEquals("Bar El Puerto", ((TextView) ficha.findViewById(R.id.nombreComercio)).getText().toString());
    }

    /** G1: the categories left before their load ends: the app goes on. */
    @Test
    public void g1SalirAntesDeQueCarguenLasCategorias() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        // Created directly rather than through the tabs, so the test holds the instance and can
        // remove it straight after showing it.
        TiposComercioFragment tipos = new TiposComercioFragment();
        Arranque.mostrar(main, tipos);
        // commitNow removes the fragment synchronously, while its category load may still be
        // running.
        main.getSupportFragmentManager().beginTransaction().remove(tipos).commitNow();
        // Arranque.terminar is called here as well as in tearDown, so it runs twice in this test.
        Arranque.terminar();
        // After the fragment is gone and the app is ended, the activity must not be finishing,
        // meaning the late load did not close it.
        assertEquals(false, main.isFinishing());
    }

    /** G1: a row's call, map, views and share, and the category banner. */
    @Test
    public void g1AccionesDeUnaFilaYBanner() {
        // Registers a component for https VIEW intents. Without it, the share intent further down
        // has nothing to resolve to.
        navegador();
        ListaComerciosActivity bares = lista("Bares");
        View fila = fila(bares, 0);

        fila.findViewById(R.id.cajaTelefono).performClick();
        // The confirmation text carries both the shop's name and its phone number. Only the
        // positive button goes on to the dialer.
        Dialog llamar = dialogo("Llamar a Bar El Puerto (942000101)");
        // Confirming starts ACTION_DIAL with a tel: URI built from the same number shown in the
        // dialog.
        Intent marcar = tras(bares, () -> pulsar(llamar, DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_DIAL, marcar.getAction());
        assertEquals("tel:942000101", marcar.getDataString());

        // The address box starts Mapa with the coordinates as String extras. The comparison is
        // between strings, so the number's formatting ("43.3829") matters.
        Intent mapa = tras(bares, () -> fila.findViewById(R.id.cajaDireccion).performClick());
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("43.3829", mapa.getStringExtra("latitud"));

        // The views counter opens a dialog that repeats the count and quotes the shop's name
        // inside its text.
        fila.findViewById(R.id.viewsNumber).performClick();
        Dialog vistas = ShadowDialog.getLatestDialog();
        assertEquals("120", ((TextView) vistas.findViewById(R.id.viewsNumber)).getText().toString());
        assertTrue(((TextView) vistas.findViewById(R.id.txtInfo)).getText().toString().contains("\"Bar El Puerto\""));

        // Sharing starts a VIEW intent to the Facebook sharer page. The name may be encoded either
        // as %20 or as +, so both forms are accepted.
        Intent compartir = tras(bares, () -> fila.findViewById(R.id.btnFacebook).performClick());
        assertTrue(compartir.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php"));
        assertTrue(compartir.getDataString().contains("Bar%20El%20Puerto") || compartir.getDataString().contains("Bar+El+Puerto"));

        Arranque.esperar(() -> bares.ivh.getVisibility() == View.VISIBLE);
        // The banner opens ComercioActivity. The shop id travels as a String extra, "101", not as
        // a number.
        Intent banner = tras(bares, () -> bares.ivh.performClick());
        assertEquals(ComercioActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("101", banner.getStringExtra("idComercio"));
    }

    /** G1 rules: a paid plan goes before likes (offers before likes: the Bares list above); an
     *  unverified shop's row shows the cross and its phone opens the card instead of the dialer. */
    @Test
    public void g1OrdenPorPlanYComercioSinVerificar() {
        // Gives shop 105 a plan that ends a month from now. Without it, Moda lists the unverified
        // shop first and this one second (row 0 in g4FichaSinVerificarYSinOfertas, row 1 in
        // g1LaListaYSusAccionesNoEsperanAlServidor). With the plan, it moves to row 0.
        servidor.setPlan("105", hasta());
        ListaComerciosActivity moda = lista("Moda");
        assertEquals("Zapatería Ostra", nombre(fila(moda, 0)));
        View boutique = fila(moda, 1);
        assertEquals("Boutique Flaviobriga", nombre(boutique));
        // An unverified row shows the close cross instead of the check mark.
        assertEquals(View.VISIBLE, boutique.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, boutique.findViewById(R.id.check).getVisibility());

        // For an unverified shop, the phone box opens the card (id "103") instead of the dialer.
        Intent ficha = tras(moda, () -> boutique.findViewById(R.id.cajaTelefono).performClick());
        assertEquals(ComercioActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("103", ficha.getStringExtra("idComercio"));
    }

    /** G1: a category's list opens, and a row's like, unlike and verify answer, without waiting on
     *  the main thread for the server (a slow server); each then fills in. */
    @Test
    public void g1LaListaYSusAccionesNoEsperanAlServidor() {
        MainActivity main = Arranque.arrancar();
        guia(main);
        ListView tipos = tipos(main).list;
        // Only the intent is captured here. The activity is built below inside
        // sinEsperarAlServidor, so that building it counts as the slow-server step.
        Intent intent = tras(main, () -> {
            for (int i = 0; i < tipos.getAdapter().getCount(); i++) {
                // Every row is scanned and every row whose text equals "Moda" is clicked. Index 0,
                // the favourites entry, is compared like the others.
                if (texto(tipos, i).equals("Moda")) tipos.getAdapter().getView(i, null, tipos).performClick();
            }
        });
        // A one-element array, because a lambda cannot assign a local variable.
        ListaComerciosActivity[] moda = new ListaComerciosActivity[1];
        Arranque.sinEsperarAlServidor(() -> moda[0] = Robolectric.buildActivity(ListaComerciosActivity.class, intent).setup().get());
        Arranque.esperar(() -> moda[0].adapter != null);
        // Row 1 in Moda, without any plan set in this test.
        assertEquals("Zapatería Ostra", nombre(fila(moda[0], 1)));

        // The like must start without blocking. The FAVORITO dialog shows and is dismissed with
        // the negative button.
        Arranque.sinEsperarAlServidor(() -> fila(moda[0], 1).findViewById(R.id.btnLike).performClick());
        pulsar(dialogo(FAVORITO), DialogInterface.BUTTON_NEGATIVE);
        // A second tap on the same, now liked, row asks whether to remove it instead of adding it
        // again.
        fila(moda[0], 1).findViewById(R.id.btnLike).performClick();
        Dialog quitar = dialogo("¿Quieres quitar este negocio de Tus Favoritos?");
        Arranque.sinEsperarAlServidor(() -> pulsar(quitar, DialogInterface.BUTTON_POSITIVE));
        // Waits until the list model's like field for row 1 reads "0", meaning the removal has
        // reached the data behind the row and not only the view.
        Arranque.esperar(() -> moda[0].listaComercios.get(1).getLike().equals("0"));
        // The close cross on the unverified row 0 must show the verification prompt without
        // waiting for the server either.
        Arranque.sinEsperarAlServidor(() -> fila(moda[0], 0).findViewById(R.id.close).performClick());
        dialogo("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil");
    }

    /** G2: the search box → typing filters categories and shops → a shop opens its card, a category its list. */
    @Test
    public void g2BuscarComerciosYCategorias() {
        MainActivity main = Arranque.arrancar();
        guia(main);
        // The search box sits inside the categories fragment's own view, not in the activity's
        // layout.
        Buscador buscador = abrir(main, () -> tipos(main).getView().findViewById(R.id.cajaBuscador).performClick(), Buscador.class);
        Arranque.esperar(() -> buscador.adapter != null);

        // Lower-case "bar" matches "Bares" and "Bar El Puerto", so matching ignores case. The
        // category result comes before the shop result.
        buscador.editSearch.setText("bar");
        Arranque.esperar(() -> buscador.adapter.getCount() == 2);
        assertEquals("Bares", nombre(resultado(buscador, 0)));
        assertEquals("Bar El Puerto", nombre(resultado(buscador, 1)));

        // A shop result opens ComercioActivity with its id. A category result opens
        // ListaComerciosActivity with the lower-case tipo "bares".
        Intent ficha = tras(buscador, () -> resultado(buscador, 1).performClick());
        assertEquals(ComercioActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("101", ficha.getStringExtra("idComercio"));
        Intent lista = tras(buscador, () -> resultado(buscador, 0).performClick());
        assertEquals(ListaComerciosActivity.class.getName(), lista.getComponent().getClassName());
        assertEquals("bares", lista.getStringExtra("tipo"));
    }

    /** G2 offline: the list is built from the stored shops; no match leaves one blank row. */
    @Test
    public void g2BuscarSinConexion() {
        ListaComerciosActivity bares = lista("Bares");
        // The network is cut only after the list has loaded, so the search must rely on what the
        // app has already stored.
        Arranque.sinRed();
        // The footer is the adapter's last position. Its footer_init part opens the search, while
        // the footer part opens registration in g7.
        View pie = bares.list.getAdapter().getView(bares.list.getAdapter().getCount() - 1, null, bares.list);
        Buscador buscador = abrir(bares, () -> pie.findViewById(R.id.footer_init).performClick(), Buscador.class);
        Arranque.esperar(() -> buscador.adapter != null);
        // ventanaInternet is the offline notice shown in the search screen.
        assertEquals(View.VISIBLE, buscador.findViewById(R.id.ventanaInternet).getVisibility());

        // "OSTRA" in capitals still finds the stored shop, so offline matching also ignores case.
        buscador.editSearch.setText("OSTRA");
        Arranque.esperar(() -> buscador.adapter.getCount() == 1 && nombre(resultado(buscador, 0)).equals("Zapatería Ostra"));
        ComercioActivity ficha = abrir(buscador, () -> resultado(buscador, 0).performClick(), ComercioActivity.class);
        assertEquals("Zapatería Ostra", texto(ficha, R.id.nombreComercio));
        // A word with no match leaves one row with an empty name, not an empty list: the count
        // stays 1.
        buscador.editSearch.setText("ferretería");
        Arranque.esperar(() -> nombre(resultado(buscador, 0)).equals(""));
        assertEquals(1, buscador.adapter.getCount());

    }

    /** G3: the map tab → markers by kind → a category from the popup → an info window opens the card. */
    @Test
    public void g3MapaDeComercios() {
        MainActivity main = Arranque.arrancar();
        guia(main);
        // Tab 1 is the map. The assertion fixes that index before it is selected.
        TabLayout pestanas = Arranque.actual(main).getView().findViewById(R.id.tabs);
        assertEquals("Mapa", pestanas.getTabAt(1).getText().toString());
        pestanas.getTabAt(1).select();
        MapaComerciosFragment mapa = mapa(main);
        GoogleMap map = mapa.mapView.getMap();
        // Four markers, with four distinct titles found by marcador, so the unverified shop gets
        // no marker. The snippet tells the kind: promotions, featured, or verified.
        Arranque.esperar(() -> map.getMarkers().size() == 4);
        assertEquals("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA", marcador(map, "Bar El Puerto").getSnippet());
        assertEquals("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA", marcador(map, "Restaurante La Marina").getSnippet());
        assertEquals("ESTABLECIMIENTO DESTACADO >> VER FICHA", marcador(map, "Cafetería Brazomar").getSnippet());
        assertEquals("ESTABLECIMIENTO VERIFICADO >> VER FICHA", marcador(map, "Zapatería Ostra").getSnippet());

        // caja_select opens a PopupMenu. Its first two entries are fixed ones, and the categories
        // follow from index 2.
        mapa.getView().findViewById(R.id.caja_select).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Mis Favoritos", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("Negocios destacados", popup.getMenu().getItem(1).getTitle().toString());
        assertEquals("Comercio", popup.getMenu().getItem(2).getTitle().toString());
        assertEquals("Hostelería", popup.getMenu().getItem(3).getTitle().toString());
        // Calls the popup's listener directly with the "Hostelería" item instead of clicking a
        // view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        // The category filter leaves the three hospitality shops. txtOfertas then shows the chosen
        // category's name.
        Arranque.esperar(() -> map.getMarkers().size() == 3);
        assertEquals("Hostelería", ((TextView) mapa.getView().findViewById(R.id.txtOfertas)).getText().toString());

        // An info window click on a marker opens that shop's card, here id "101".
        Intent ficha = tras(main, () -> map.performInfoWindowClick(marcador(map, "Bar El Puerto")));
        assertEquals(ComercioActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("101", ficha.getStringExtra("idComercio"));

        // Location granted before the device has a fix: the map shows the user's place all the same
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by calling the fragment's callback directly with the
        // fragment's own request code.
        mapa.onRequestPermissionsResult(MapaComerciosFragment.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }

    /** G3: the push extra ficha_categoria_mapa opens the guide on the map with that category. A
     *  paid plan turns a verified shop's marker into one with promotions; "Mis Favoritos" shows the likes. */
    @Test
    public void g3CategoriaDesdeNotificacionPlanYFavoritos() {
        // The same plan as in g1OrdenPorPlanYComercioSinVerificar. Here it changes the marker's
        // snippet from verified (compare g3MapaDeComercios) to promotions.
        servidor.setPlan("105", hasta());
        // The extra's value is the lower-case category key. The map shows it capitalised in
        // txtOfertas.
        MainActivity main = Arranque.arrancar(new Intent(Intent.ACTION_MAIN).putExtra("ficha_categoria_mapa", "comercio"));
        esperarGuia();
        Arranque.esperar(() -> Arranque.actual(main) instanceof TabComerciosFragment);
        ViewPager paginas = Arranque.actual(main).getView().findViewById(R.id.viewpager);
        // The pager must open on page 1, the map, rather than on the categories.
        assertEquals(1, paginas.getCurrentItem());
        MapaComerciosFragment mapa = mapa(main);
        Arranque.esperar(() -> "Comercio".equals(((TextView) mapa.getView().findViewById(R.id.txtOfertas)).getText().toString()));
        GoogleMap map = mapa.mapView.getMap();
        // Only one shop falls in that category, and it carries the plan.
        Arranque.esperar(() -> map.getMarkers().size() == 1);
        assertEquals("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA", marcador(map, "Zapatería Ostra").getSnippet());

        mapa.getView().findViewById(R.id.caja_select).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Entry 0 shows the device's liked shops. The device set in setUp already likes shop 101,
        // as the unlike in g4LosMeGustaDeLaFichaNoEsperanAlServidor also shows.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Arranque.esperar(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getTitle().equals("Bar El Puerto"));
        // The info window's view comes from the map's InfoWindowAdapter. Its description is the
        // street alone, without the postal code and town that the card adds.
        View ventana = map.getInfoWindowAdapter().getInfoContents(map.getMarkers().get(0));
        assertEquals("Calle Ardigales 12", ((TextView) ventana.findViewById(R.id.descripcion)).getText().toString());
        assertEquals("Hostelería", ((TextView) ventana.findViewById(R.id.txtCategoria)).getText().toString());
    }

    /** G3: the map opens without waiting on the main thread for the likes and the categories (a slow
     *  server), then shows the shops and the categories' menu. */
    @Test
    public void g3ElMapaSeAbreSinEsperarAlServidor() {
        MainActivity main = Arranque.arrancar();
        esperarGuia();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        // Shown directly in MainActivity, outside the tabs, so that only this fragment's loads
        // fall inside the slow-server block.
        MapaComerciosFragment mapa = new MapaComerciosFragment();
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, mapa));
        // Waits for the map to exist and then for all four markers, since the likes arrive after
        // the fragment is shown.
        Arranque.esperar(() -> mapa.mapView.getMap() != null && mapa.mapView.getMap().getMarkers().size() == 4);
        mapa.getView().findViewById(R.id.caja_select).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Index 3 holds a category name only once the categories have loaded.
        assertEquals("Hostelería", popup.getMenu().getItem(3).getTitle().toString());
    }

    /** G4: a shop's card from its row: info_commerce, its offers, address → Mapa, web → Navegador, tags → list. */
    @Test
    public void g4FichaDeUnComercio() {
        ListaComerciosActivity bares = lista("Bares");
        // Row 0 of Bares is shop 101, which has offers and no plan in this test.
        ComercioActivity ficha = ficha(bares, 0);
        // The card joins street, postal code and town into one line, unlike the map's info window.
        assertEquals("Calle Ardigales 12. 39700 Castro Urdiales", texto(ficha, R.id.direccion));
        assertEquals("942000101", texto(ficha, R.id.telefono));
        assertEquals("Bar de pintxos junto al puerto.", texto(ficha, R.id.informacion));
        assertEquals("OFERTAS Y NOVEDADES", texto(ficha, R.id.txtInfo));
        // Without a plan the news box stays hidden. g4NoticiasConPlanYRedesSociales shows it with
        // one.
        assertEquals(View.GONE, ficha.findViewById(R.id.cajaNoticias).getVisibility());
        ListView ofertas = ficha.findViewById(R.id.listaOfertas);
        // The offers load separately from the card, so the list is awaited. Clicking an offer
        // starts FichaOferta with its id as a String.
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 2);
        Intent oferta = tras(ficha, () -> ofertas.getAdapter().getView(0, null, ofertas).performClick());
        assertEquals(FichaOferta.class.getName(), oferta.getComponent().getClassName());
        assertEquals("501", oferta.getStringExtra("idOferta"));

        Intent mapa = tras(ficha, () -> ficha.findViewById(R.id.cajaDireccion).performClick());
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("-3.2166", mapa.getStringExtra("longitud"));

        // cajaMasInfo opens a dialog. The web button inside it starts the in-app Navegador with
        // the address as the "url" extra, not as the intent's data.
        ficha.findViewById(R.id.cajaMasInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        Intent web = tras(ficha, () -> info.findViewById(R.id.web).performClick());
        assertEquals(Navegador.class.getName(), web.getComponent().getClassName());
        assertEquals("https://barelpuerto.example", web.getStringExtra("url"));

        // desplegableTags opens a support popup. elegir then finds the "Bares" entry among the
        // window views and taps it, which opens that category's list.
        ficha.findViewById(R.id.desplegableTags).performClick();
        Intent lista = tras(ficha, () -> elegir("Bares"));
        assertEquals(ListaComerciosActivity.class.getName(), lista.getComponent().getClassName());
        assertEquals("bares", lista.getStringExtra("tipo"));
    }

    /** G4 rules: an unverified shop without offers: the owner prompt, no counters, a warning before
     *  the map and the dialer, and the "no offers" box → OfertasActivity. */
    @Test
    public void g4FichaSinVerificarYSinOfertas() {
        ListaComerciosActivity moda = lista("Moda");
        ComercioActivity ficha = ficha(moda, 0);
        assertEquals("Boutique Flaviobriga", texto(ficha, R.id.nombreComercio));
        // For an unverified shop, the informacion field shows the owner prompt in place of the
        // description, and g6 uses it as a button.
        assertEquals("¿Eres el propietario de este negocio?", texto(ficha, R.id.informacion));
        // Views and likes are hidden, and so are the news.
        assertEquals(View.GONE, ficha.findViewById(R.id.cajaViewsLikes).getVisibility());
        assertEquals(View.GONE, ficha.findViewById(R.id.cajaNoticias).getVisibility());

        // The warning comes before the map. Confirming still opens Mapa, passing verificado "0".
        ficha.findViewById(R.id.cajaDireccion).performClick();
        Dialog aviso = dialogo("Este negocio aún no se ha verificado");
        Intent mapa = tras(ficha, () -> pulsar(aviso, DialogInterface.BUTTON_POSITIVE));
        assertEquals(Mapa.class.getName(), mapa.getComponent().getClassName());
        assertEquals("0", mapa.getStringExtra("verificado"));

        // The same warning comes before the dialer. Confirming dials the shop's own number.
        ficha.findViewById(R.id.cajaTelefono).performClick();
        Dialog llamar = dialogo("Este negocio aún no se ha verificado");
        Intent marcar = tras(ficha, () -> pulsar(llamar, DialogInterface.BUTTON_POSITIVE));
        assertEquals("tel:942000103", marcar.getDataString());

        // cajaNoOfertas gets its listener only after the offers have come back empty, so the test
        // waits for the listener before clicking.
        Arranque.esperar(() -> ficha.findViewById(R.id.cajaNoOfertas).hasOnClickListeners());
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.cajaNoOfertas).getVisibility());
        Intent ofertas = tras(ficha, () -> ficha.findViewById(R.id.cajaNoOfertas).performClick());
        assertEquals(OfertasActivity.class.getName(), ofertas.getComponent().getClassName());
    }

    /** G4 rules: a shop with a paid plan shows its news (a news row → Navegador); a featured shop's
     *  social links open in Navegador. */
    @Test
    public void g4NoticiasConPlanYRedesSociales() {
        // A plan for shop 101 turns on its news list.
        servidor.setPlan("101", hasta());
        ListaComerciosActivity bares = lista("Bares");
        // abrir is used instead of ficha, so the test waits only for the news list, which has one
        // entry.
        ComercioActivity puerto = abrir(bares, () -> fila(bares, 0).performClick(), ComercioActivity.class);
        ListView noticias = puerto.findViewById(R.id.listaNoticias);
        Arranque.esperar(() -> noticias.getAdapter() != null && noticias.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, puerto.findViewById(R.id.cajaNoticias).getVisibility());
        View noticia = noticias.getAdapter().getView(0, null, noticias);
        Intent enlace = tras(puerto, noticia::performClick);
        assertEquals(Navegador.class.getName(), enlace.getComponent().getClassName());
        // The news link opens in Navegador at a URL under the server's own address.
        assertEquals(servidor.url() + "web/barelpuerto.html", enlace.getStringExtra("url"));

        // Row 1 is the featured shop. Its info dialog hides the Twitter button and sends Facebook
        // and Instagram to Navegador with server-relative URLs.
        ComercioActivity brazomar = ficha(bares, 1);
        brazomar.findViewById(R.id.cajaMasInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, info.findViewById(R.id.btnTwitter).getVisibility());
        Intent facebook = tras(brazomar, () -> info.findViewById(R.id.btnFacebook).performClick());
        assertEquals(servidor.url() + "web/cafeteriabrazomar-facebook", facebook.getStringExtra("url"));
        Intent instagram = tras(brazomar, () -> info.findViewById(R.id.btnInsta).performClick());
        assertEquals(servidor.url() + "web/cafeteriabrazomar-instagram", instagram.getStringExtra("url"));
    }

    /** G4: a shared link ?comercio=<base64 id> → ConfiguracionLinks → the start with ficha_comercio →
     *  FichaComercioFragment with the shop from info_commerce. */
    @Test
    public void g4FichaDesdeUnEnlace() {
        // The shop id is encoded with Metodos.codificarBase64 into the comercio query parameter,
        // the same way the app encodes it.
        Intent enlace = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "https://app.fensatix.com/comercio.php?comercio=" + Metodos.codificarBase64("102")));
        // ConfiguracionLinks reads the link. Arranque.siguiente takes what it started, and that
        // intent then starts MainActivity with the ficha_comercio extra.
        ConfiguracionLinks links = Robolectric.buildActivity(ConfiguracionLinks.class, enlace).setup().get();
        MainActivity main = Arranque.arrancar(Arranque.siguiente(links));
        Arranque.esperar(() -> Arranque.actual(main) instanceof FichaComercioFragment);
        View ficha = Arranque.actual(main).getView();
        // The fragment fills in the name only after info_commerce answers, so the test waits until
        // the name is not empty.
        Arranque.esperar(() -> ((TextView) ficha.findViewById(R.id.nombreComercio)).getText().length() > 0);
        assertEquals("Restaurante La Marina", ((TextView) ficha.findViewById(R.id.nombreComercio)).getText().toString());
        assertEquals("Paseo Marítimo 3. 39700 Castro Urdiales", ((TextView) ficha.findViewById(R.id.direccion)).getText().toString());
        ListView ofertas = ficha.findViewById(R.id.listaOfertas);
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 1);
    }

    /** G4: once the shop's data has come, its card shows without waiting on the main thread for its
     *  image, likes and offers (a slow server), then fills them in. */
    @Test
    public void g4LaFichaSeAbreSinEsperarAlServidor() throws Exception {
        ListaComerciosActivity bares = lista("Bares");
        // Only the intent is captured, so that building the card can happen inside the slow-server
        // block.
        Intent intent = tras(bares, () -> fila(bares, 0).performClick());
        ComercioActivity[] abierta = new ComercioActivity[1];
        Arranque.sinEsperarAlServidor(() -> abierta[0] = Robolectric.buildActivity(ComercioActivity.class, intent).setup().get());
        ComercioActivity ficha = abierta[0];
        // Waiting for content_comercio is itself inside the block: the shop's data has arrived,
        // but the image, likes and offers are not yet waited for.
        Arranque.sinEsperarAlServidor(() -> Arranque.esperar(() -> ficha.findViewById(R.id.content_comercio).getVisibility() == View.VISIBLE));
        ListView ofertas = ficha.findViewById(R.id.listaOfertas);
        // All three must arrive afterwards: two offers, an image drawable, and the heart's click
        // listener.
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 2
                && ((android.widget.ImageView) ficha.findViewById(R.id.imagen)).getDrawable() != null
                && ficha.findViewById(R.id.imgLike).hasOnClickListeners());
    }

    /** G4: on a shop's card, a like on one of its offers, an unlike and a like of the shop answer
     *  without waiting on the main thread for the server (a slow server); each then takes effect. */
    @Test
    public void g4LosMeGustaDeLaFichaNoEsperanAlServidor() throws Exception {
        ListaComerciosActivity bares = lista("Bares");
        ComercioActivity ficha = ficha(bares, 0);
        ListView ofertas = ficha.findViewById(R.id.listaOfertas);
        // The heart gets its listener only once the likes are known, so clicking it before then
        // would do nothing.
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 2
                && ficha.findViewById(R.id.imgLike).hasOnClickListeners());
        View oferta = ofertas.getAdapter().getView(0, null, ofertas);
        // Reads the offer's count from a new row view before the like, to compare with after it.
        int antes = Integer.parseInt(((TextView) oferta.findViewById(R.id.likesNumber)).getText().toString());
        Arranque.sinEsperarAlServidor(() -> oferta.findViewById(R.id.btnLike).performClick());
        // A liked offer's button loses its listener, and only rows rebuilt after that show it. The
        // count then reads one more: for example, 2 becomes "3".
        Arranque.esperar(() -> !ofertas.getAdapter().getView(0, null, ofertas).findViewById(R.id.btnLike).hasOnClickListeners());
        assertEquals("" + (antes + 1), ((TextView) ofertas.getAdapter().getView(0, null, ofertas).findViewById(R.id.likesNumber)).getText().toString());

        // The shop starts with 4 likes, including this device's. So a tap on the heart asks to
        // remove the favourite.
        assertEquals("4", texto(ficha, R.id.likesNumber));
        ficha.findViewById(R.id.imgLike).performClick();
        Dialog quitar = dialogo("¿Quieres quitar este negocio de Tus Favoritos?");
        Arranque.sinEsperarAlServidor(() -> pulsar(quitar, DialogInterface.BUTTON_POSITIVE));
        android.widget.ImageView corazon = ficha.findViewById(R.id.imgLike);
        // After the removal the count drops from 4 to 3. The heart's bitmap must come from
        // ic_fav_like_2, checked through the Robolectric bitmap description.
        Arranque.esperar(() -> texto(ficha, R.id.likesNumber).equals("3")
                && corazon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(((android.graphics.drawable.BitmapDrawable) corazon.getDrawable()).getBitmap()).getDescription().endsWith("/ic_fav_like_2"));
        // A like after the removal adds the favourite again, shows FAVORITO, and puts 101 back in
        // the server's list for hash "3".
        Arranque.sinEsperarAlServidor(() -> ficha.findViewById(R.id.imgLike).performClick());
        dialogo(FAVORITO);
        assertTrue(likes("3").contains("101"));
    }

    /** G4: a shop opened from a link shows without waiting on the main thread for its data, then for
     *  its image, likes and offers (a slow server each time), and fills them in. */
    @Test
    public void g4FichaDesdeUnEnlaceSinEsperarAlServidor() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        // Built with the argument id "102" and shown straight in MainActivity, as a link would
        // show it.
        FichaComercioFragment ficha = fichaDeLaMarina();
        Arranque.sinEsperarAlServidor(() -> Arranque.mostrar(main, ficha));
        TextView nombre = ficha.getView().findViewById(R.id.nombreComercio);
        // The shop's data itself also arrives through the slow path, so waiting for the name stays
        // inside the block.
        Arranque.sinEsperarAlServidor(() -> Arranque.esperar(() -> nombre.getText().toString().equals("Restaurante La Marina")));
        ListView ofertas = ficha.getView().findViewById(R.id.listaOfertas);
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 1
                && ((android.widget.ImageView) ficha.getView().findViewById(R.id.imagen)).getDrawable() != null
                && ficha.getView().findViewById(R.id.imgLike).hasOnClickListeners());
    }

    /** G4: on a shop opened from a link, a like on one of its offers and a like of the shop answer
     *  without waiting on the main thread for the server (a slow server); the page then reloads with both. */
    @Test
    public void g4LosMeGustaDeLaFichaDesdeUnEnlaceNoEsperanAlServidor() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        FichaComercioFragment ficha = fichaDeLaMarina();
        Arranque.mostrar(main, ficha);
        View raiz = ficha.getView();
        TextView likes = raiz.findViewById(R.id.likesNumber);
        ListView ofertas = raiz.findViewById(R.id.listaOfertas);
        Arranque.esperar(() -> ofertas.getAdapter() != null && ofertas.getAdapter().getCount() == 1
                && raiz.findViewById(R.id.imgLike).hasOnClickListeners());
        View oferta = ofertas.getAdapter().getView(0, null, ofertas);
        int antes = Integer.parseInt(((TextView) oferta.findViewById(R.id.likesNumber)).getText().toString());
        Arranque.sinEsperarAlServidor(() -> oferta.findViewById(R.id.btnLike).performClick());
        // Liking an offer leaves the shop's count at 7. Only the heart below raises it, to 8.
        assertEquals("7", likes.getText().toString());
        Arranque.sinEsperarAlServidor(() -> raiz.findViewById(R.id.imgLike).performClick());
        // The offer's like and the shop's like both show once the page has reloaded, with the
        // offer's button left without a listener.
        Arranque.esperar(() -> likes.getText().toString().equals("8")
                && !ofertas.getAdapter().getView(0, null, ofertas).findViewById(R.id.btnLike).hasOnClickListeners());
        assertEquals("" + (antes + 1), ((TextView) ofertas.getAdapter().getView(0, null, ofertas).findViewById(R.id.likesNumber)).getText().toString());
    }

    /** G5: favourite a shop from its row (like_comercio), see it in "Mis Favoritos" (the server's
     *  likes met with the stored shops), unfavourite it there (dislike_comercio). */
    @Test
    public void g5FavoritosMarcarVerYQuitar() throws Exception {
        // Set before Arranque.arrancar, replacing setUp's device, so the server starts with no
        // likes for hash "1".
        Arranque.dispositivo("351000000000001");
        MainActivity main = Arranque.arrancar();
        ListaComerciosActivity bares = lista(main, "Bares");
        assertEquals("[]", likes("1"));
        // A like from a row raises the shown count from 4 to 5 and adds 101 on the server. The
        // dialog's title and message come from two separate views.
        fila(bares, 0).findViewById(R.id.btnLike).performClick();
        Dialog anadido = dialogo(FAVORITO);
        assertEquals("Negocio añadido a Tus Favoritos", ((TextView) anadido.findViewById(R.id.alertTitle)).getText().toString());
        // fila builds a new view. The view clicked above is not updated in place.
        assertEquals("5", ((TextView) fila(bares, 0).findViewById(R.id.likesNumber)).getText().toString());
        assertTrue(likes("1").contains("101"));

        ListView tipos = tipos(main).list;
        // Row 0 of the categories is "Mis Favoritos". It opens its own activity, not a category
        // list.
        MisFavoritosActivity favoritos = abrir(main, () -> tipos.getAdapter().getView(0, null, tipos).performClick(), MisFavoritosActivity.class);
        Arranque.esperar(() -> favoritos.adapter != null);
        // The favourites are the server's likes matched against the stored shops, so one like
        // gives one row.
        assertEquals(1, favoritos.listaComercios.size());
        View fila = favoritos.adapter.getView(0, null, favoritos.list);
        assertEquals("Bar El Puerto", nombre(fila));

        fila.findViewById(R.id.btnLike).performClick();
        Dialog quitar = dialogo("¿Quieres quitar este negocio de Tus Favoritos?");
        // Confirming the removal starts an intent. Building a new MisFavoritosActivity from it
        // shows the list empty.
        Intent otraVez = tras(favoritos, () -> pulsar(quitar, DialogInterface.BUTTON_POSITIVE));
        assertEquals("[]", likes("1"));
        MisFavoritosActivity vacia = Robolectric.buildActivity(MisFavoritosActivity.class, otraVez).setup().get();
        // asyncTaskFinish is the flag this file waits on before checking the empty state.
        Arranque.esperar(() -> vacia.asyncTaskFinish);
        // With no favourites, cajaLista is hidden and cajaEmpty is shown.
        assertEquals(View.GONE, vacia.findViewById(R.id.cajaLista).getVisibility());
        assertEquals(View.VISIBLE, vacia.findViewById(R.id.cajaEmpty).getVisibility());
    }

    /** G5: "Mis Favoritos" opens without waiting on the main thread for the likes (a slow server), then fills in. */
    @Test
    public void g5FavoritosSeAbrenSinEsperarAlServidor() {
        Arranque.dispositivo("351000000000001");
        MainActivity main = Arranque.arrancar();
        guia(main);
        ListView tipos = tipos(main).list;
        Intent intent = tras(main, () -> tipos.getAdapter().getView(0, null, tipos).performClick());
        MisFavoritosActivity[] favoritos = new MisFavoritosActivity[1];
        Arranque.sinEsperarAlServidor(() -> favoritos[0] = Robolectric.buildActivity(MisFavoritosActivity.class, intent).setup().get());
        Arranque.esperar(() -> favoritos[0].asyncTaskFinish);
    }

    /** G5 rules: the empty favourites' button opens the guide; a like on the card opens the
     *  settings from its dialog and comes back to the list on Back. */
    @Test
    public void g5FavoritosVaciosYFavoritoDesdeLaFicha() throws Exception {
        Arranque.dispositivo("351000000000001");
        MainActivity main = Arranque.arrancar();
        guia(main);
        ListView tipos = tipos(main).list;
        MisFavoritosActivity vacia = abrir(main, () -> tipos.getAdapter().getView(0, null, tipos).performClick(), MisFavoritosActivity.class);
        Arranque.esperar(() -> vacia.asyncTaskFinish);
        assertEquals(View.GONE, vacia.findViewById(R.id.cajaLista).getVisibility());
        // btnGoToGuia finishes the empty favourites. The intent it starts builds a MainActivity
        // that opens straight on the guide tabs.
        Intent guia = tras(vacia, () -> vacia.findViewById(R.id.btnGoToGuia).performClick());
        assertTrue(vacia.isFinishing());
        MainActivity otra = Robolectric.buildActivity(MainActivity.class, guia).setup().get();
        Arranque.esperar(() -> Arranque.actual(otra) instanceof TabComerciosFragment);

        // lista skips guia because otra is already on TabComerciosFragment.
        ListaComerciosActivity bares = lista(otra, "Bares");
        Intent alaFicha = tras(bares, () -> fila(bares, 1).performClick());
        ComercioActivity ficha = Robolectric.buildActivity(ComercioActivity.class, alaFicha).setup().get();
        // The heart must have its listener before the click, or the tap would be lost.
        Arranque.esperar(() -> ficha.findViewById(R.id.content_comercio).getVisibility() == View.VISIBLE
                && ficha.findViewById(R.id.imgLike).hasOnClickListeners());
        ficha.findViewById(R.id.imgLike).performClick();
        Dialog anadido = dialogo(FAVORITO);
        // The dialog's positive button opens ConfiguracionActivity, and the like of shop 104 is
        // already on the server.
        Intent ajustes = tras(ficha, () -> pulsar(anadido, DialogInterface.BUTTON_POSITIVE));
        assertEquals(ConfiguracionActivity.class.getName(), ajustes.getComponent().getClassName());
        assertTrue(likes("1").contains("104"));
        // After Back, the card's result is delivered to the list by hand. The list then redraws
        // row 1 with one more like, 9 becoming "10".
        ficha.onBackPressed();
        shadowOf(bares).receiveResult(alaFicha, shadowOf(ficha).getResultCode(), shadowOf(ficha).getResultIntent());
        assertEquals("10", ((TextView) fila(bares, 1).findViewById(R.id.likesNumber)).getText().toString());
    }

    /** G6: "¿Eres el propietario…?" on an unverified shop's card → registration gate → RegistrarNegocio1
     *  prefilled → RegistrarNegocio2 → the claim sent; the card then says it is pending. */
    @Test
    public void g6ReclamarUnComercio() {
        // Set again to the same id as setUp, before lista starts the app.
        Arranque.dispositivo("351000000000003");
        ListaComerciosActivity moda = lista("Moda");
        ComercioActivity ficha = ficha(moda, 0);
        // The owner prompt in informacion works as a button on an unverified card.
        ficha.findViewById(R.id.informacion).performClick();
        Dialog confirmar = dialogo("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil");
        RegistrarNegocio1 paso1 = abrir(ficha, () -> pulsar(confirmar, DialogInterface.BUTTON_POSITIVE), RegistrarNegocio1.class);
        // RegistrarNegocio1 fills its fields from the shop's data after it loads, so the test
        // waits until the name is not empty.
        Arranque.esperar(() -> texto(paso1, R.id.nombre_comercio).length() > 0);
        assertEquals("Boutique Flaviobriga", texto(paso1, R.id.nombre_comercio));
        assertEquals("Calle La Mar 8", texto(paso1, R.id.direccion));
        assertEquals("39700", texto(paso1, R.id.cp));
        assertEquals("942000103", texto(paso1, R.id.telefono));
        assertEquals("Moda", texto(paso1, R.id.txtTipo));
        assertEquals("Castro Urdiales", texto(paso1, R.id.txtPoblacion));

        // The second step carries the shop's name from the first.
        RegistrarNegocio2 paso2 = abrir(paso1, () -> paso1.findViewById(R.id.btnContinuar).performClick(), RegistrarNegocio2.class);
        assertEquals("Boutique Flaviobriga", texto(paso2, R.id.nombreComercio));
        escribir(paso2, R.id.razonSocial, "Flaviobriga Moda S.L.");
        escribir(paso2, R.id.nifEmpresa, "B39123456");
        escribir(paso2, R.id.nombre, "Lucía Fernández");
        ((CheckBox) paso2.findViewById(R.id.checkBox)).setChecked(true);
        // Sending hands a multipart upload to UploadService, which subir then runs.
        paso2.findViewById(R.id.btnEnviar).performClick();
        subir();
        // The result dialog is recognised by its btnClose view.
        Arranque.esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);

        // A new card for the same row now shows the pending-verification text instead of the claim
        // prompt.
        ComercioActivity otraVez = ficha(moda, 0);
        otraVez.findViewById(R.id.informacion).performClick();
        dialogo("El negocio: Boutique Flaviobriga se encuentra en proceso de verificación.");
    }

    /** G6: the claim form opens without waiting on the main thread for the shop's data (a slow server), then fills in. */
    @Test
    public void g6ElFormularioDeReclamarSeAbreSinEsperarAlServidor() {
        ComercioActivity ficha = ficha(lista("Moda"), 0);
        ficha.findViewById(R.id.informacion).performClick();
        Dialog confirmar = dialogo("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil");
        // Only the intent is captured, so the form can be built inside the slow-server block.
        Intent intent = tras(ficha, () -> pulsar(confirmar, DialogInterface.BUTTON_POSITIVE));
        RegistrarNegocio1[] paso1 = new RegistrarNegocio1[1];
        Arranque.sinEsperarAlServidor(() -> paso1[0] = Robolectric.buildActivity(RegistrarNegocio1.class, intent).setup().get());
        Arranque.esperar(() -> "Boutique Flaviobriga".equals(texto(paso1[0], R.id.nombre_comercio)));
    }

    /** G6 rules: an unregistered device is sent to RegistroUsuario; offline, the row's cross says a
     *  connection is needed. */
    @Test
    public void g6ReclamarSinRegistroOSinRed() {
        // A device the app treats as unregistered, per this test's doc comment.
        Arranque.dispositivo("359000000000777");
        ListaComerciosActivity moda = lista("Moda");
        ComercioActivity ficha = ficha(moda, 0);
        // On the card, the close cross leads to registration first. Confirming opens
        // RegistroUsuario.
        ficha.findViewById(R.id.close).performClick();
        Dialog registrate = dialogo("Debe estar registrado para poder verificar un negocio");
        Intent registro = tras(ficha, () -> pulsar(registrate, DialogInterface.BUTTON_POSITIVE));
        assertEquals(RegistroUsuario.class.getName(), registro.getComponent().getClassName());

        // Offline, the same cross on the list's row reports that a connection is needed.
        Arranque.sinRed();
        fila(moda, 0).findViewById(R.id.close).performClick();
        dialogo("Debe estar conectado a la red para poder verificar un negocio");
    }

    /** G7: the list's footer → registration gate → RegistrarNegocio1 (fields, town, type, photo, map
     *  point from ModalMap) → RegistrarNegocio2 (a NIF too short, then a good one) → the multipart
     *  verificate_commerce upload → the server's answer → back to the start. */
    @Test
    public void g7RegistrarUnNegocio() throws Exception {
        Arranque.dispositivo("351000000000003");
        ListaComerciosActivity bares = lista("Bares");
        // The footer's footer view starts registering a new business, with an empty form, unlike a
        // claim.
        View pie = bares.list.getAdapter().getView(bares.list.getAdapter().getCount() - 1, null, bares.list);
        RegistrarNegocio1 paso1 = abrir(bares, () -> pie.findViewById(R.id.footer).performClick(), RegistrarNegocio1.class);
        // The user allows the photos, as the form asks when it opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("", texto(paso1, R.id.nombre_comercio));
        escribir(paso1, R.id.nombre_comercio, "Heladería Sotileza");
        escribir(paso1, R.id.direccion, "Calle La Correría 4");
        escribir(paso1, R.id.cp, "39700");
        escribir(paso1, R.id.telefono, "642000106");
        escribir(paso1, R.id.desc_principal, "Helados artesanos.");
        // Town and type are picked from support popups through elegir. The chosen type shows in
        // txtTipo.
        paso1.findViewById(R.id.cajaPoblacion).performClick();
        elegir("Castro Urdiales");
        paso1.findViewById(R.id.cajaTipoComercio).performClick();
        elegir("Bares");
        assertEquals("Bares", texto(paso1, R.id.txtTipo));

        Robolectric.setupContentProvider(Galeria.class, "media");
        // The shadow resolver gives a new stream of the same file for each openInputStream on
        // FOTO.
        shadowOf(paso1.getContentResolver()).registerInputStreamSupplier(Galeria.FOTO, Galeria::abrir);
        paso1.findViewById(R.id.btnCamera).performClick();
        Dialog origen = ShadowDialog.getLatestDialog();
        // The photo source dialog is a support AlertDialog whose list starts with "Galería".
        ListView opciones = ((android.support.v7.app.AlertDialog) origen).getListView();
        assertEquals("Galería", String.valueOf(opciones.getAdapter().getItem(0)));
        Intent galeria = tras(paso1, () -> opciones.performItemClick(opciones.getAdapter().getView(0, null, opciones), 0, 0));
        // The gallery's answer is delivered by hand: RESULT_OK with FOTO as data. Once it arrives,
        // the form shows imagenFondo.
        shadowOf(paso1).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Galeria.FOTO));
        assertEquals(View.VISIBLE, paso1.findViewById(R.id.imagenFondo).getVisibility());

        GoogleMap mapa = ((MapView) paso1.findViewById(R.id.mapa)).getMap();
        // A tap on the form's map opens ModalMap instead of setting the point itself.
        Intent elegirPunto = tras(paso1, () -> mapa.performMapClick(new LatLng(43.38, -3.22)));
        ModalMap modal = Robolectric.buildActivity(ModalMap.class, elegirPunto).setup().get();
        ((MapView) modal.findViewById(R.id.mapa)).getMap().performMapClick(new LatLng(43.3801, -3.2135));
        modal.findViewById(R.id.btnGuardar).performClick();
        shadowOf(paso1).receiveResult(elegirPunto, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        RegistrarNegocio2 paso2 = abrir(paso1, () -> paso1.findViewById(R.id.btnContinuar).performClick(), RegistrarNegocio2.class);
        assertEquals("43.3801", paso2.getIntent().getStringExtra("latitud"));
        escribir(paso2, R.id.razonSocial, "Sotileza Helados S.L.");
        // "B391" is too short, so sending stops at the NIF dialog. The form stays open for the
        // correction.
        escribir(paso2, R.id.nifEmpresa, "B391");
        escribir(paso2, R.id.nombre, "Lucía Fernández");
        ((CheckBox) paso2.findViewById(R.id.checkBox)).setChecked(true);
        paso2.findViewById(R.id.btnEnviar).performClick();
        pulsar(dialogo("El nif no es correcto"), DialogInterface.BUTTON_POSITIVE);
        escribir(paso2, R.id.nifEmpresa, "B39654321");
        paso2.findViewById(R.id.btnEnviar).performClick();
        // The upload runs. After the result dialog is closed, the final dialog's positive button
        // returns to MainActivity.
        subir();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        Dialog fin = dialogo("En breve contactaremos contigo para finalizar el proceso de verificación");
        Intent inicio = tras(paso2, () -> pulsar(fin, DialogInterface.BUTTON_POSITIVE));
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        // The photo must now be on the server under uploads with the length of the local file, so
        // the whole file was sent.
        java.net.HttpURLConnection foto = (java.net.HttpURLConnection) new java.net.URL(servidor.url() + "uploads/1_sotileza.png").openConnection();
        assertEquals(200, foto.getResponseCode());
        assertEquals(Galeria.fichero().length(), foto.getContentLengthLong());
    }

    /** G7 rules: each form's checks in order, then a claim sent twice: the server's explanation is shown. */
    @Test
    public void g7ComprobacionesYRespuestaDelServidor() {
        Arranque.dispositivo("351000000000003");
        ComercioActivity ficha = ficha(lista("Moda"), 0);
        ficha.findViewById(R.id.informacion).performClick();
        Dialog confirmar = dialogo("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil");
        RegistrarNegocio1 paso1 = abrir(ficha, () -> pulsar(confirmar, DialogInterface.BUTTON_POSITIVE), RegistrarNegocio1.class);
        Arranque.esperar(() -> texto(paso1, R.id.nombre_comercio).length() > 0);
        // A single space counts as empty, which gives the required-fields message.
        escribir(paso1, R.id.cp, " ");
        paso1.findViewById(R.id.btnContinuar).performClick();
        dialogo("Debe rellenar todos los campos obligatorios");
        // With both the postal code and the phone wrong, the phone message comes first, so the
        // phone is checked before the postal code.
        escribir(paso1, R.id.cp, "99999");
        escribir(paso1, R.id.telefono, "12345");
        paso1.findViewById(R.id.btnContinuar).performClick();
        dialogo("Debe añadir un número de teléfono correcto");
        escribir(paso1, R.id.telefono, "942000103");
        paso1.findViewById(R.id.btnContinuar).performClick();
        dialogo("Debe añadir un código postal correcto");
        escribir(paso1, R.id.cp, "39700");

        RegistrarNegocio2 paso2 = abrir(paso1, () -> paso1.findViewById(R.id.btnContinuar).performClick(), RegistrarNegocio2.class);
        escribir(paso2, R.id.razonSocial, "Flaviobriga Moda S.L.");
        escribir(paso2, R.id.nifEmpresa, "B39123456");
        // With the name missing, the second step reports that all fields are required before it
        // looks at the other checks.
        paso2.findViewById(R.id.btnEnviar).performClick();
        dialogo("Todos los campos son obligatorios");
        escribir(paso2, R.id.nombre, "Lucía Fernández");
        // Without an @ the email is rejected. The phone is checked next, and the terms box last.
        escribir(paso2, R.id.email, "lucia.example.com");
        paso2.findViewById(R.id.btnEnviar).performClick();
        dialogo("Debe añadir un email correcto");
        escribir(paso2, R.id.email, "lucia.fernandez@example.com");
        escribir(paso2, R.id.telefono, "60011");
        paso2.findViewById(R.id.btnEnviar).performClick();
        dialogo("Debe añadir un número de teléfono correcto");
        escribir(paso2, R.id.telefono, "600111003");
        paso2.findViewById(R.id.btnEnviar).performClick();
        dialogo("Debe aceptar las condiciones del servicio");

        ((CheckBox) paso2.findViewById(R.id.checkBox)).setChecked(true);
        paso2.findViewById(R.id.btnEnviar).performClick();
        subir();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        // Cancelling the result dialog keeps the user on RegistrarNegocio2, so the same claim can
        // be sent again.
        ShadowDialog.getLatestDialog().cancel();
        paso2.findViewById(R.id.btnEnviar).performClick();
        subir();
        // The second send gets the server's explanation. Its positive button leaves the form open.
        Dialog respuesta = dialogo("Ya hay una solicitud de verificación pendiente para este negocio");
        pulsar(respuesta, DialogInterface.BUTTON_POSITIVE);
        assertEquals(false, paso2.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The device's gallery: one photo, as MediaStore gives it (its _data path; its bytes through the resolver). */
    public static class Galeria extends android.content.ContentProvider {
        /**
         * The only image this provider serves. Its bytes come through the shadow resolver,
         * registered in g7.
         */
        static final android.net.Uri FOTO = android.net.Uri.parse("content://media/external/images/media/1");

        /**
         * Writes a blank 64×48 PNG into the cache folder the first time and reuses it after that.
         * Its length is what g7 compares with the uploaded copy.
         */
        static java.io.File fichero() {
            java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sotileza.png");
            if (!f.exists()) {
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                    android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    // A write failure fails the test instead of leaving a missing file.
                    throw new AssertionError(e);
                }
            }
            return f;
        }

        /**
         * Returns true so the provider counts as started.
         */
        @Override public boolean onCreate() { return true; }

        /**
         * Returns one row with a value for every requested column: the file's path for _data and
         * its name for any other. The columnas argument must not be null.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columnas, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(columnas);
            Object[] fila = new Object[columnas.length];
            for (int i = 0; i < columnas.length; i++) fila[i] = columnas[i].equals("_data") ? fichero().getPath() : fichero().getName();
            c.addRow(fila);
            return c;
        }

        /**
         * Opens a new stream on each call, so each reader gets the file from its start.
         */
        static java.io.InputStream abrir() {
            try {
                return new java.io.FileInputStream(fichero());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * The same type for any URI. The write operations change nothing.
         */
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the app, waits for the stored guide and opens a category from Home. */
    private ListaComerciosActivity lista(String categoria) {
        // Starts a new app on every call, so two calls in one test give two separate MainActivity
        // instances.
        return lista(Arranque.arrancar(), categoria);
    }

    private ListaComerciosActivity lista(MainActivity main, String categoria) {
        // guia needs Home's button, so it is skipped when main already shows the tabs, as after
        // btnGoToGuia in g5.
        if (!(Arranque.actual(main) instanceof TabComerciosFragment)) guia(main);
        ListView tipos = tipos(main).list;
        ListaComerciosActivity activity = abrir(main, () -> {
            // Clicks every row whose text equals the category. The favourites entry at index 0 is
            // compared like the others.
            for (int i = 0; i < tipos.getAdapter().getCount(); i++) {
                if (texto(tipos, i).equals(categoria)) tipos.getAdapter().getView(i, null, tipos).performClick();
            }
        }, ListaComerciosActivity.class);
        // Returns only once the adapter is set, so fila works on the result straight away.
        Arranque.esperar(() -> activity.adapter != null);
        return activity;
    }

    /** Once the shops are stored, taps Home's "Comercios" and waits for the guide. */
    private static void guia(MainActivity main) {
        // Home's "Comercios" is used only after the shops are stored.
        esperarGuia();
        // The button must also be visible before it is clicked.
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment
                && main.findViewById(R.id.btnComercios).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnComercios).performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof TabComerciosFragment);
    }

    /** The user's favourite shops as the server holds them (get_likes_user). */
    private static String likes(String idUsuario) throws Exception {
        // LinkedHashMap keeps the order in which the fields are added.
        java.util.LinkedHashMap<String, String> p = new java.util.LinkedHashMap<>();
        p.put("telefono", "900000000");
        p.put("type", "7177GH");
        p.put("hash", idUsuario);
        // Returns the answer as a String. Tests compare it with "[]" or look for a shop id in it.
        return HttpRequest.makePost(Metodos.getUrlApi() + "likes", p, "get_likes_user");
    }

    /** Runs the upload the app handed to the upload service, against the stand-in. */
    private static void subir() {
        // A one-element array so the lambda can keep the intent it found.
        Intent[] servicio = new Intent[1];
        // Each check takes the next started service. Any that is not UploadService is passed over.
        Arranque.esperar(() -> (servicio[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && UploadService.class.getName().equals(servicio[0].getComponent().getClassName()));
        // Builds the upload service with that intent and runs one start command (flags 0, startId
        // 1) inside the test.
        Robolectric.buildService(UploadService.class, servicio[0]).create().startCommand(0, 1);
    }

    private static void esperarGuia() {
        Arranque.esperar(() -> {
            // Reads the row that ConfiguracionSQLite.comprobarTabla returns from the stored data.
            Vector<String> fila = new ConfiguracionSQLite(RuntimeEnvironment.getApplication()).comprobarTabla();
            // The size check guarantees that indices 2 and 18 exist. Both must mention "bares"
            // before the guide is treated as stored.
            return fila != null && fila.size() > 20 && fila.elementAt(2) != null && fila.elementAt(2).contains("bares")
                    && fila.elementAt(18) != null && fila.elementAt(18).contains("bares");
        });
    }

    private static TiposComercioFragment tipos(MainActivity main) {
        // The current fragment is the tab holder. The categories are one of its child fragments.
        Fragment tab = Arranque.actual(main);
        TiposComercioFragment[] tipos = new TiposComercioFragment[1];
        Arranque.esperar(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // A child counts only once its list has an adapter. If several match, the last one
                // wins.
                if (f instanceof TiposComercioFragment && ((TiposComercioFragment) f).list.getAdapter() != null) {
                    tipos[0] = (TiposComercioFragment) f;
                }
            }
            return tipos[0] != null;
        });
        return tipos[0];
    }

    /** What the activity starts when the action runs (what it started before is dropped). */
    private static Intent tras(Activity activity, Runnable accion) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        accion.run();
        // Arranque.siguiente reads the activity's next started intent.
        return Arranque.siguiente(activity);
    }

    /** Builds the activity the action starts, as Android would. */
    private static <T extends Activity> T abrir(Activity activity, Runnable accion, Class<T> clase) {
        Intent intent = tras(activity, accion);
        // Fails at once if the action opened a different screen than expected.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Taps an entry of the (support) popup menu shown now. */
    private static void elegir(String titulo) {
        // Runs pending main-thread work so the popup's window exists before it is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Searches every window's views, because the popup sits in a window of its own.
        for (View raiz : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            for (ListView lista : listas(raiz)) {
                for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                    // A popup's rows are MenuItem objects, and the match is on the title's text.
                    if (String.valueOf(((android.view.MenuItem) lista.getAdapter().getItem(i)).getTitle()).equals(titulo)) {
                        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        // No entry with that title in any window fails the test.
        throw new AssertionError("no popup entry " + titulo);
    }

    /**
     * Collects, recursively, every non-empty list whose first item is a MenuItem, which is how
     * popup lists are told apart from other lists.
     */
    private static java.util.List<ListView> listas(View v) {
        java.util.List<ListView> out = new java.util.ArrayList<>();
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof android.view.MenuItem) out.add((ListView) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(listas(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Same search as tipos, but waits for the map fragment whose MapView already has a map.
     */
    private static MapaComerciosFragment mapa(MainActivity main) {
        Fragment tab = Arranque.actual(main);
        MapaComerciosFragment[] mapa = new MapaComerciosFragment[1];
        Arranque.esperar(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof MapaComerciosFragment && ((MapaComerciosFragment) f).mapView.getMap() != null) {
                    mapa[0] = (MapaComerciosFragment) f;
                }
            }
            return mapa[0] != null;
        });
        return mapa[0];
    }

    /**
     * Returns the first marker with that exact title.
     */
    private static Marker marcador(GoogleMap map, String titulo) {
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(titulo)) return m;
        throw new AssertionError("no marker " + titulo);
    }

    private static View resultado(Buscador buscador, int i) {
        // Builds a new result row. Earlier views do not follow later changes.
        return buscador.adapter.getView(i, null, buscador.list);
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A paid plan's end date, a month from now. */
    private static String hasta() {
        // A month ahead in dd/MM/yyyy format, so the plan is still running whenever a test runs.
        return java.time.LocalDate.now().plusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Taps a shop's row and follows it to its card, loaded. */
    private static ComercioActivity ficha(ListaComerciosActivity lista, int fila) {
        // Opens the card and returns only once content_comercio is visible.
        ComercioActivity ficha = abrir(lista, () -> fila(lista, fila).performClick(), ComercioActivity.class);
        Arranque.esperar(() -> ficha.findViewById(R.id.content_comercio).getVisibility() == View.VISIBLE);
        return ficha;
    }

    private static View fila(ListaComerciosActivity activity, int i) {
        // A new row view on each call. Tests call it again after an action to see the change.
        return activity.adapter.getView(i, null, activity.list);
    }

    private static String nombre(View fila) {
        return ((TextView) fila.findViewById(R.id.nombreComercio)).getText().toString();
    }

    private static String texto(ListView lista, int i) {
        // Category rows keep their text in android.R.id.text1.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(android.R.id.text1)).getText().toString();
    }

    /** Waits for a dialog with this message and returns it. */
    private static Dialog dialogo(String mensaje) {
        // Passes only when the newest dialog is showing and its message equals the text exactly.
        // An older dialog with the same text does not count.
        Arranque.esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return t != null && d.isShowing() && t.getText().toString().equals(mensaje);
        });
        // Read again after the wait, so it is the same dialog whose text matched.
        return ShadowDialog.getLatestDialog();
    }

    private static void pulsar(Dialog dialogo, int boton) {
        // Handles both the framework AlertDialog and the support AlertDialog. Any other Dialog
        // would fail the cast.
        if (dialogo instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialogo).getButton(boton).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialogo).getButton(boton).performClick();
        }
    }

    /** A browser on the device, so the share links have something to open them. */
    private static void navegador() {
        // An activity of another package that accepts https VIEW intents, registered only if it is
        // not already present.
        ComponentName navegador = new ComponentName("org.example.navegador", "org.example.navegador.Navegador");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(navegador);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(navegador, filtro);
    }

    private static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** The shop page a link to Restaurante La Marina (102) opens, before it is shown. */
    private static FichaComercioFragment fichaDeLaMarina() {
        // The fragment reads the shop id "102" from its "id" argument.
        FichaComercioFragment ficha = new FichaComercioFragment();
        android.os.Bundle argumentos = new android.os.Bundle();
        argumentos.putString("id", "102");
        ficha.setArguments(argumentos);
        return ficha;
    }
}
