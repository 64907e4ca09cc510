/*
 * Exercises the notification settings screen and the Al loro keyword screen against the server
 * that Arranque.servidor() starts; setUp registers the IMEI device and tearDown stops the server.
 * Each test seeds what an earlier session saved through guardado, starts MainActivity, and reaches
 * each screen from its drawer item once the menu holds it. guardar taps Guardar and returns the
 * message of the dialog that follows, and leido reads the server's stored state back through the
 * app's own calls. Some tests stop the server, and one restarts it on the same port, to check
 * failures and screens opened while it was down.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

/** The device's notification choices (S1) and the "Al loro" keyword alerts (S2). */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

    /**
     * Device id registered in setUp; guardado and leido also send it as the hash parameter, so the
     * state they seed and read belongs to this device.
     */
    private static final String IMEI = "351000000000002";
    /**
     * One test stops the server and starts a new one, and it reassigns this field so that tearDown
     * stops whichever instance is current.
     */
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo(IMEI);
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void theBellShowsTheStoredChoicesAndGuardarStoresTheNewOnes() throws Exception {
        // The stored choice list and two terms are seeded before the app starts, so the screen has
        // to load them from the server rather than show its defaults.
        guardado("update_range_notifications", "notificaciones", "[1, 2, 3, 4, 5, 6, 7, ae, 3n]");
        guardado("update_range_notifications_terminos", "terminos", "[playa, fiestas]");
        MainActivity main = Arranque.arrancar();
        // Waits until the drawer menu holds item 99 before the bell is clicked.
        Arranque.esperar(() -> menu(main).findItem(99) != null);

        shadowOf(main).clickMenuItem(R.id.menu_notify);
        ConfiguracionActivity conf = Arranque.seguir(main, ConfiguracionActivity.class);
        // The stored choices arrive after the screen opens, so a term and a box are waited on
        // before the remaining fields are asserted.
        Arranque.esperar(() -> texto(conf, R.id.termino2).equals("fiestas"));
        Arranque.esperar(() -> marcada(conf, R.id.checkNoticiasGlobal));
        assertEquals("playa", texto(conf, R.id.termino1));
        // Worked example: the seeded list shows these three boxes ticked and the two checked next
        // as unticked.
        assertTrue(marcada(conf, R.id.checkOfertasGlobal) && marcada(conf, R.id.checkAlertasEspeciales));
        assertFalse(marcada(conf, R.id.checkEventosEspeciales) || marcada(conf, R.id.checkNoticiasSemanales));

        // The seven day boxes are the offers' days: they stand under "Ofertas", after its first box
        ViewGroup caja = (ViewGroup) conf.findViewById(R.id.checkLunes).getParent();
        // Layout check, all within Lunes's parent: the label comes right before Lunes, and the
        // global offers box sits two places before it.
        int lunes = caja.indexOfChild(conf.findViewById(R.id.checkLunes));
        assertEquals("Días en los que recibir las ofertas", ((TextView) caja.getChildAt(lunes - 1)).getText().toString());
        assertEquals(lunes - 2, caja.indexOfChild(conf.findViewById(R.id.checkOfertasGlobal)));

        conf.findViewById(R.id.checkLunes).performClick();
        conf.findViewById(R.id.checkNoticiasSemanales).performClick();
        // Unticking one day also unticks the global offers box.
        assertFalse(marcada(conf, R.id.checkOfertasGlobal));
        ((EditText) conf.findViewById(R.id.termino3)).setText("mercado");
        assertEquals("Notificaciones cambiadas con éxito", guardar(conf));
        // Trace: the seeded list loses 1 (Lunes unticked) and gains 1n to 7n plus sn (Noticias
        // semanales ticked). The 3n it already had appears once, and ae stays.
        assertEquals("[2, 3, 4, 5, 6, 7, ae, 1n, 2n, 3n, 4n, 5n, 6n, 7n, sn]", leido("get_range_notifications"));
        // Terms are stored through their own call, so this read is waited on rather than asserted
        // at once.
        Arranque.esperar(() -> leido("get_terminos_notifications").contains("mercado"));
        // A new ConfiguracionActivity built straight from Robolectric reloads from the server:
        // both the added third term and the untouched first one come back.
        ConfiguracionActivity otraVez = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        Arranque.esperar(() -> texto(otraVez, R.id.termino3).equals("mercado"));
        assertEquals("playa", texto(otraVez, R.id.termino1));
    }

    @Test
    public void aPictureChosenThereIsStoredOnTheServerAndShownInMiCuenta() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> menu(main).findItem(99) != null);
        shadowOf(main).clickMenuItem(R.id.menu_notify);
        ConfiguracionActivity conf = Arranque.seguir(main, ConfiguracionActivity.class);
        GridView perfiles = conf.findViewById(R.id.gridPerfiles);
        // The avatar grid offers eight pictures.
        assertEquals(8, perfiles.getAdapter().getCount());
        Dialog antes = ShadowDialog.getLatestDialog();
        // Clicking the view built for position 2 picks the third picture, which the preferences
        // later hold as perfil3.png. antes is taken first so the wait only passes on a new dialog.
        perfiles.getAdapter().getView(2, null, perfiles).performClick();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != antes);
        AlertDialog hecho = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Foto de perfil cambiada con éxito", ((TextView) hecho.findViewById(android.R.id.message)).getText().toString());
        // Accepting the success dialog finishes the settings screen, which the next wait checks.
        hecho.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Arranque.esperar(conf::isFinishing);

        // A second MainActivity loads the chosen picture into the IMEI preferences under the img
        // key.
        MainActivity otra = Arranque.arrancar();
        SharedPreferences prefs = otra.getSharedPreferences("IMEI", 0);
        Arranque.esperar(() -> "img/avatares/perfil3.png".equals(prefs.getString("img", "")));
        Arranque.seccion(otra, 9);
        ImageView foto = otra.findViewById(R.id.imagen_perfil);
        // Passes once Mi cuenta's image is a real bitmap whose Robolectric description no longer
        // mentions the placeholder.
        Arranque.esperar(() -> foto.getDrawable() instanceof BitmapDrawable
                && !shadowOf(((BitmapDrawable) foto.getDrawable()).getBitmap()).getDescription().contains("placeholder"));
    }

    @Test
    public void theHomePromptOpensTheSettingsOnlyUntilTheyHaveBeenSeen() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment && main.findViewById(R.id.ventanaNotificaciones) != null);
        View aviso = main.findViewById(R.id.ventanaNotificaciones);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        aviso.performClick();
        ConfiguracionActivity conf = Arranque.seguir(main, ConfiguracionActivity.class);
        // Tapping the prompt records in ConfiguracionSQLite, as the string true, that the settings
        // have been seen.
        assertEquals("true", new ConfiguracionSQLite(conf).getConfigNotify());

        MainActivity otra = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(otra) instanceof HomeFragment && otra.findViewById(R.id.ventanaNotificaciones) != null);
        // After a fresh start with that flag stored, the prompt is hidden.
        assertEquals(View.GONE, otra.findViewById(R.id.ventanaNotificaciones).getVisibility());
    }

    @Test
    public void whenTheServerIsGoneGuardarSaysItFailed() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> menu(main).findItem(99) != null);
        shadowOf(main).clickMenuItem(R.id.menu_notify);
        ConfiguracionActivity conf = Arranque.seguir(main, ConfiguracionActivity.class);
        // The server stops after the screen has loaded but before the save.
        servidor.stop();

        // One box is changed so that Guardar has something to send.
        conf.findViewById(R.id.checkEventosEspeciales).performClick();
        assertEquals("Error al cambiar las notificaciones", guardar(conf));
    }

    @Test
    public void alLoroSavesTermsOfAtMostTwentyCharactersAndSwitchesItsNotificationOn() throws Exception {
        guardado("update_range_notifications", "notificaciones", "[1, sn]");
        MainActivity main = Arranque.arrancar();
        // Al loro is reached through its own drawer item, 1010, which is waited on first.
        Arranque.esperar(() -> menu(main).findItem(1010) != null);
        SmartNewsActivity loro = alLoro(main);

        ((EditText) loro.findViewById(R.id.termino1)).setText("playa");
        ((EditText) loro.findViewById(R.id.termino2)).setText("fiestas de San Andrés de Castro");
        // Worked example: the field cuts the 31-character term down to its first 20 characters.
        assertEquals("fiestas de San André", texto(loro, R.id.termino2));
        assertEquals("Notificaciones cambiadas con éxito", guardar(loro));
        // Saving turns the seeded list [1, sn] into [1, sn, nal] by appending nal.
        Arranque.esperar(() -> leido("get_range_notifications").equals("[1, sn, nal]"));
        // Terms are stored as a JSON array with one object per term, each holding a single termino
        // key, in field order.
        assertEquals("[{\"termino\":\"playa\"},{\"termino\":\"fiestas de San André\"}]", leido("get_terminos_notifications"));
    }

    @Test
    public void alLoroOpensWithoutWaitingForASlowServer() throws Exception {
        guardado("update_range_notifications", "notificaciones", "[1, sn]");
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> menu(main).findItem(1010) != null);
        SmartNewsActivity[] loro = new SmartNewsActivity[1];
        // The one-element array lets the lambda hand out the activity, because a lambda can only
        // capture effectively final locals.
        Arranque.sinEsperarAlServidor(() -> loro[0] = Robolectric.buildActivity(SmartNewsActivity.class).setup().get());
        // Opening the screen alone makes its notifications field the stored list with nal
        // appended, once the answer arrives.
        Arranque.esperar(() -> "[1, sn, nal]".equals(loro[0].notifications));
    }

    @Test
    public void alLoroOpenedWhileTheServerWasGoneSavesTheTermsAndKeepsTheStoredNotifications() throws Exception {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> menu(main).findItem(1010) != null);
        // The port is kept so the server can be restarted at the same address the app calls.
        int puerto = android.net.Uri.parse(servidor.url()).getPort();
        servidor.stop();
        SmartNewsActivity loro = alLoro(main);
        // The server comes back, and its list is seeded, only after Al loro has opened, so the
        // screen never loaded the stored list.
        servidor = ServidorStandIn.start(puerto, Arranque.HASH);
        guardado("update_range_notifications", "notificaciones", "[1, sn]");

        ((EditText) loro.findViewById(R.id.termino1)).setText("playa");
        assertEquals("Notificaciones cambiadas con éxito", guardar(loro));
        Arranque.terminar();
        // The save leaves the seeded list as it was, with no nal appended, while the term is still
        // stored.
        assertEquals("[1, sn]", leido("get_range_notifications"));
        assertEquals("[{\"termino\":\"playa\"}]", leido("get_terminos_notifications"));
    }

    @Test
    public void leavingAlLoroBeforeTheSaveIsAnsweredShowsNoDialog() throws Exception {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> menu(main).findItem(1010) != null);
        SmartNewsActivity loro = alLoro(main);
        ((EditText) loro.findViewById(R.id.termino1)).setText("playa");
        Dialog antes = ShadowDialog.getLatestDialog();
        // Back is pressed right after Guardar, before the answer arrives. The save still reaches
        // the server, yet no dialog newer than antes appears.
        loro.findViewById(R.id.btnGuardar).performClick();
        loro.onBackPressed();
        Arranque.esperar(() -> leido("get_terminos_notifications").contains("playa"));
        Arranque.terminar();
        assertTrue(ShadowDialog.getLatestDialog() == antes);
    }

    /** Opens Al loro from the drawer's menu and waits for its stored notifications. */
    private static SmartNewsActivity alLoro(MainActivity main) {
        menu(main).performIdentifierAction(1010, 0);
        SmartNewsActivity loro = Arranque.seguir(main, SmartNewsActivity.class);
        // notifications stays null until the stored list has loaded, so this wait marks the screen
        // as ready.
        Arranque.esperar(() -> loro.notifications != null);
        return loro;
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean marcada(android.app.Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Taps Guardar, waits for the dialog the screen then shows, and returns its message. */
    private static String guardar(android.app.Activity a) {
        // The latest dialog before the tap is kept so the wait only passes on a newer one;
        // isShowing rules out a dialog that was created but not yet shown.
        Dialog antes = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btnGuardar).performClick();
        Arranque.esperar(() -> ShadowDialog.getLatestDialog() != antes && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Stores on the server, for this device, what an earlier session chose. */
    private static void guardado(String accion, String campo, String valor) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put(campo, valor);
        p.put("hash", IMEI);
        // Posts the same change_notification call the app makes, carrying the action name, the
        // single field and the device hash. The LinkedHashMap keeps the keys in insertion order.
        HttpRequest.makePost(Metodos.getUrlApi() + "change_notification", p, accion);
    }

    /** What the server answers now to the app's own get_notifications / get_terminos for this device. */
    private static String leido(String accion) {
        // Sends a fixed id and a random title from Metodos.getHashAleatorio along with the device
        // hash; the action name decides which stored data comes back.
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("id", "395456");
        p.put("title", Metodos.getHashAleatorio());
        p.put("hash", IMEI);
        try {
            return HttpRequest.makePost(Metodos.getUrlApi() + "get_notifications", p, accion);
        } catch (Exception e) {
            // Any failure becomes an AssertionError, so the method declares no checked exception
            // and fails the test where it is called.
            throw new AssertionError(e);
        }
    }
}
