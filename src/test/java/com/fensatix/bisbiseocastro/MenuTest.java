/*
 * Drives MainActivity against the local server that Arranque.servidor() gives each test. Home
 * buttons and drawer entries open their fragments and make the server log a usage statistic. The
 * drawer shows an admin-only entry, a Herramientas submenu, and web sections whose links carry the
 * user. An update notice appears when the installed version is older, is asked at most once a day,
 * and falls back to the web store. The helper iniciar sets the device IMEI and waits for the
 * drawer and HomeFragment before any assertion. The helper tocar fires a drawer item and drains
 * the main looper.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.AvisosFragment;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Comercios.TabComerciosFragment;
import com.fensatix.bisbiseocastro.Configuracion.Fensatix;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.TerminosCondiciones;
import com.fensatix.bisbiseocastro.Cotilleos.CotilleosFragment;
import com.fensatix.bisbiseocastro.Emergencias.EmergenciasFragment;
import com.fensatix.bisbiseocastro.Eventos.EventosFragment;
import com.fensatix.bisbiseocastro.Noticias.TabNoticiasFragment;
import com.fensatix.bisbiseocastro.Ofertas.OfertasFragment;
import com.fensatix.bisbiseocastro.Tiempo.TiempoFragment;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Home, drawer, update notice, web sections and the Herramientas tools (M2-M5, S3). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Two device IMEIs for Arranque.dispositivo: MARTA's user sees the Validaciones item (88) and
     * goes out as user "1" in web links; PEDRO's user gets no item 88.
     */
    private static final String MARTA = "351000000000001", PEDRO = "351000000000002";
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void losOchoBotonesDeInicioAbrenSuSeccionYAtrasVuelve() {
        MainActivity main = iniciar(PEDRO);
        // One row per home button gives the view id, the fragment it must show, the action bar
        // title and the statistic number the server must log. For example, btnNoticias shows
        // TabNoticiasFragment titled "Noticias" and logs 2.
        Object[][] botones = {
                {R.id.btnNoticias, TabNoticiasFragment.class, "Noticias", "2"},
                {R.id.btnComercios, TabComerciosFragment.class, "Guía Comercial", "7"},
                {R.id.btnCotilleos, CotilleosFragment.class, "Cotilleos", "5"},
                {R.id.btnAvisos, AvisosFragment.class, "Avisos", "3"},
                {R.id.btnEventos, EventosFragment.class, "Eventos", "9"},
                {R.id.btnEmergencias, EmergenciasFragment.class, "Farmacias Y Emergencias", "4"},
                {R.id.btnTiempo, TiempoFragment.class, "El tiempo", "6"},
                {R.id.btnOfertas, OfertasFragment.class, "Ofertas y Novedades", "8"}};
        for (Object[] b : botones) {
            View boton = main.findViewById((int) b[0]);
            // Each button is first awaited as visible, since the home screen may show it later
            // than the activity starts.
            Arranque.esperar(() -> boton.getVisibility() == View.VISIBLE);
            boton.performClick();
            Arranque.esperar(() -> ((Class<?>) b[1]).isInstance(Arranque.actual(main)));
            assertEquals(b[2], main.getSupportActionBar().getTitle().toString());
            esperarEstadistica((String) b[3]);
            // Back is pressed only after every shown dialog has closed; the next wait then
            // confirms the return to HomeFragment.
            Arranque.esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            main.onBackPressed();
            Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        }
        assertEquals("Fensatix Castro Urdiales", main.getSupportActionBar().getTitle().toString());
        // Back on home does not close the app at once; it shows a confirmation dialog with this
        // question.
        main.onBackPressed();
        assertEquals("¿Estás seguro de cerrar la aplicación?", mensaje(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void elMenuServidoConSusIconosValidacionesYHerramientas() {
        MainActivity main = iniciar(MARTA);
        Menu menu = menu(main);
        String[] nombres = {"Inicio", "Noticias", "Farmacias y Emergencias", "Guía comercial", "Ofertas y Novedades",
                "Eventos", "Avisos", "Cotilleos", "El tiempo", "Mi Cuenta"};
        // Items are looked up by id, and ids 0 to 9 follow this order, so findItem(7) is
        // Cotilleos.
        for (int i = 0; i < nombres.length; i++) {
            assertEquals(nombres[i], menu.findItem(i).getTitle().toString());
        }
        // Icons are compared pixel by pixel with Bitmap.sameAs, because the menu's drawable and a
        // freshly loaded one are different objects.
        assertTrue(mismoIcono(main, R.mipmap.ic_cotilleos, menu.findItem(7)));
        assertTrue(mismoIcono(main, R.mipmap.ic_regalo, menu.findItem(9901)));
        // Item 88 is present for MARTA; the next test shows it missing for PEDRO.
        assertEquals("Validaciones", menu.findItem(88).getTitle().toString());
        // Item 99 holds the Herramientas submenu; its seven entries are read by position, not by
        // id.
        Menu herramientas = menu.findItem(99).getSubMenu();
        String[] utiles = {"Mi Cuenta", "Notificaciones", "Al Loro", "Fensatix Castro Urdiales", "Invita a tus amigos",
                "Danos 5 Estrellas", "Contacta con nosotros"};
        for (int i = 0; i < utiles.length; i++) {
            assertEquals(utiles[i], herramientas.getItem(i).getTitle().toString());
        }

        // Opening id 7 from code must log statistic 5, the same number btnCotilleos logs from the
        // home screen.
        assertTrue(Arranque.seccion(main, 7) instanceof CotilleosFragment);
        esperarEstadistica("5");
    }

    @Test
    public void sinSerAdministradorNoHayValidacionesYSinRedElMenuFijoNoAnota() {
        Menu menu = menu(iniciar(PEDRO));
        assertNull(menu.findItem(88));
        assertTrue(menu.findItem(99).hasSubMenu());

        // This is a new activity started without network; the fixed entries nav_emergencias and
        // nav_inicio must still open their fragments.
        Arranque.sinRed();
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        // The statistic count is taken before the two openings and must be the same after them, so
        // offline navigation logs nothing.
        int anotadas = servidor.estadisticas().size();
        assertTrue(Arranque.seccion(main, R.id.nav_emergencias) instanceof EmergenciasFragment);
        assertTrue(Arranque.seccion(main, R.id.nav_inicio) instanceof HomeFragment);
        assertEquals(anotadas, servidor.estadisticas().size());
    }

    @Test
    public void unaVersionNuevaMuestraElAvisoQueLlevaALaTiendaYElFondoSeDescarga() {
        // An installed versionCode of 0 makes the update notice due on start.
        versionInstalada(0);
        MainActivity main = iniciar(PEDRO);
        // The start also saves the background image as fondo_background.jpg in the app's imageDir
        // folder.
        Arranque.esperar(() -> new File(main.getDir("imageDir", 0), "fondo_background.jpg").exists());
        View aviso = main.findViewById(R.id.ventanaActualizacion);
        Arranque.esperar(() -> aviso.getVisibility() == View.VISIBLE);
        aviso.performClick();
        Intent tienda = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // Without checkActivities turned on, the market: URI for the package is started directly.
        assertEquals("market://details?id=com.fensatix.bisbiseocastro", tienda.getDataString());
    }

    @Test
    public void laVersionSePreguntaUnaVezAlDiaYSoloAvisaSiEsMasNueva() throws Exception {
        MainActivity main = iniciar(PEDRO);
        // Once start-up work ends, the default installed version shows no notice.
        Arranque.terminar();
        assertEquals(View.GONE, main.findViewById(R.id.ventanaActualizacion).getVisibility());

        // Lowering the version and reopening home on the same day still shows nothing, because the
        // version was already asked today.
        versionInstalada(0);
        Arranque.seccion(main, 0);
        assertEquals(View.GONE, main.findViewById(R.id.ventanaActualizacion).getVisibility());

        // Yesterday's date in yyyy-MM-dd form: 86400000 ms is 24 × 60 × 60 × 1000, one day before
        // now.
        String ayer = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Writing that date into txt_update.txt (mode 0, private) makes the next home visit ask
        // again, and now the notice appears.
        try (FileOutputStream out = main.openFileOutput("txt_update.txt", 0)) {
            out.write(ayer.getBytes("UTF-8"));
        }
        Arranque.seccion(main, 0);
        Arranque.esperar(() -> main.findViewById(R.id.ventanaActualizacion).getVisibility() == View.VISIBLE);
    }

    @Test
    public void inicioSeAbreSinEsperarAUnServidorLento() {
        versionInstalada(0);
        MainActivity main = iniciar(PEDRO);
        Arranque.terminar();
        // Deleting txt_update.txt forces the version to be asked on the next home visit.
        main.deleteFile("txt_update.txt");
        // Home is opened through Arranque.sinEsperarAlServidor; the notice is then looked for in
        // the fragment's own view, which must already exist for the wait to end.
        Arranque.sinEsperarAlServidor(() -> menu(main).performIdentifierAction(0, 0));
        Arranque.esperar(() -> Arranque.actual(main).getView() != null
                && Arranque.actual(main).getView().findViewById(R.id.ventanaActualizacion).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sinLaAppDeLaTiendaElAvisoYLaValoracionAbrenSuWeb() throws Exception {
        versionInstalada(0);
        MainActivity main = iniciar(PEDRO);
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity fail for intents no activity handles, so the
        // market: URI has no taker. A browser registered only for http VIEW intents is the one
        // target left.
        shadowOf(app).checkActivities(true);
        ComponentName navegador = new ComponentName("com.android.browser", "com.android.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(navegador);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(navegador, web);
        String tienda = "http://play.google.com/store/apps/details?id=com.fensatix.bisbiseocastro";

        Arranque.esperar(() -> main.findViewById(R.id.ventanaActualizacion).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ventanaActualizacion).performClick();
        // Both the notice and the rate entry fall back to the http Play page when market: cannot
        // be opened.
        assertEquals(tienda, Arranque.siguiente(main).getDataString());
        tocar(main, R.id.nav_rate);
        assertEquals(tienda, Arranque.siguiente(main).getDataString());
    }

    @Test
    public void unaSeccionWebAbreSuEnlaceConElUsuario() {
        MainActivity main = iniciar(MARTA);
        tocar(main, 9901);
        Navegador web = Arranque.seguir(main, Navegador.class);
        // Each query value is passed through Metodos.codificarBase64: the user id "1", MARTA's
        // IMEI and "castro".
        assertEquals(servidor.url() + "web/participa.php?user=" + Metodos.codificarBase64("1") + "&code="
                        + Metodos.codificarBase64(MARTA) + "&app=" + Metodos.codificarBase64("castro"),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void lasSeccionesWebSegunSuNumeroYSinUsuarioLaPrimeraPidePermiso() {
        String imei = "359000000000901";
        MainActivity main = iniciar(imei);
        // This IMEI has no user, so user is empty, while code and app are still encoded.
        String consulta = "?user=&code=" + Metodos.codificarBase64(imei) + "&app=" + Metodos.codificarBase64("castro");
        tocar(main, 9902);
        // 9902 appends the same query to sorteos.php; 9903 and 9904 open plain pages without a
        // query.
        assertEquals(servidor.url() + "web/sorteos.php" + consulta, Arranque.siguiente(main).getStringExtra("url"));
        tocar(main, 9903);
        assertEquals(servidor.url() + "web/turismo.html", Arranque.siguiente(main).getStringExtra("url"));
        tocar(main, 9904);
        assertEquals(servidor.url() + "web/agenda.html", Arranque.siguiente(main).getStringExtra("url"));

        Application app = RuntimeEnvironment.getApplication();
        // With READ_PHONE_STATE denied, 9901 asks for the permission instead of opening its page:
        // the permission request is the only started activity.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tocar(main, 9901);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Reporting the denial back shows a dialog explaining that the permission is needed to
        // take part.
        main.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(mensaje(ShadowDialog.getLatestDialog()).contains("para poder participar"));
    }

    @Test
    public void acercaDeInvitarValorarYContactar() throws Exception {
        MainActivity main = iniciar(PEDRO);
        tocar(main, R.id.nav_about);
        // In the about screen, linkWeb opens the server's root URL, cajaTerminos a WebView with
        // the terms page, and linkModal a ModalFragment tagged "Sample Fragment".
        Fensatix acerca = Arranque.seguir(main, Fensatix.class);
        acerca.findViewById(R.id.linkWeb).performClick();
        assertEquals(servidor.url(), Arranque.siguiente(acerca).getStringExtra("url"));
        acerca.findViewById(R.id.cajaTerminos).performClick();
        TerminosCondiciones terminos = Arranque.seguir(acerca, TerminosCondiciones.class);
        String paginaTerminos = shadowOf((WebView) terminos.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(Arranque.pagina(paginaTerminos).contains("Términos y condiciones de uso"));
        acerca.findViewById(R.id.linkModal).performClick();
        Arranque.esperar(() -> acerca.getSupportFragmentManager().findFragmentByTag("Sample Fragment") instanceof ModalFragment);

        tocar(main, R.id.nav_send);
        // Invitar starts a chooser; the wrapped ACTION_SEND carries the https Play link as its
        // text.
        Intent invitar = Arranque.siguiente(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invitar.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fensatix.bisbiseocastro",
                invitar.getStringExtra(Intent.EXTRA_TEXT));

        tocar(main, R.id.nav_rate);
        assertEquals("market://details?id=com.fensatix.bisbiseocastro", Arranque.siguiente(main).getDataString());

        tocar(main, R.id.navContact);
        Arranque.esperar(() -> main.getSupportFragmentManager().findFragmentByTag("Sample Fragment") instanceof ModalFragment);
        ModalFragment contacto = (ModalFragment) main.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        contacto.getView().findViewById(R.id.simuladorBoton).performClick();
        Dialog confirmar = ShadowDialog.getLatestDialog();
        // The contact button only shows a confirmation; nothing is started until its positive
        // button is pressed, which dials tel:600000000.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((android.support.v7.app.AlertDialog) confirmar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent llamada = Arranque.siguiente(main);
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:600000000", llamada.getDataString());
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity iniciar(String imei) {
        Arranque.dispositivo(imei);
        MainActivity main = Arranque.arrancar();
        // Item 99 existing shows the drawer is filled; together with HomeFragment it marks the
        // start as done.
        Arranque.esperar(() -> menu(main).findItem(99) != null && Arranque.actual(main) instanceof HomeFragment);
        return main;
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static void tocar(MainActivity main, int id) {
        Arranque.esperar(() -> menu(main).findItem(id) != null);
        menu(main).performIdentifierAction(id, 0);
        // Draining the main looper runs what the item posted, so the next started activity or
        // fragment is there to read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void esperarEstadistica(String seccion) {
        // The trailing ", elemento=0," keeps statistic 2 from matching a logged 25 or a 2 with
        // another element.
        Arranque.esperar(() -> servidor.estadisticas().stream()
                .anyMatch(e -> e.contains("stadistics_users_app {estadistica=" + seccion + ", elemento=0,")));
    }

    private static String mensaje(Dialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean mismoIcono(MainActivity main, int icono, android.view.MenuItem item) {
        return ((BitmapDrawable) item.getIcon()).getBitmap()
                .sameAs(((BitmapDrawable) ContextCompat.getDrawable(main, icono)).getBitmap());
    }

    private static void versionInstalada(int version) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the package info that Robolectric's package manager returns, so the app's next
        // versionCode lookup sees the new number.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = version;
    }
}
