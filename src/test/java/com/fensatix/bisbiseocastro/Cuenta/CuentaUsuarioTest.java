/*
 * Drives the app's account screens end to end under Robolectric, against the server that
 * Arranque.servidor() starts before each test and that is stopped after it. Each test first sets
 * the device id with Arranque.dispositivo, then starts MainActivity and moves through the
 * navigation header, RegistroUsuario, MigrarTelefonoActivity, MiCuentaFragment and EditarUsuario
 * by clicking views. It waits with Arranque.esperar for asynchronous replies and reads results
 * from the latest dialog. Outcomes are checked on screen and on the server, by asking chek_user
 * directly for the record of a device id. Some tests leave a screen while its request is still in
 * flight and check that the late reply shows nothing.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import static com.fensatix.bisbiseocastro.Arranque.menuEmergente;
import static com.fensatix.bisbiseocastro.Arranque.pulsar;
import static com.fensatix.bisbiseocastro.Arranque.titulos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

/** The user's account: being identified, registering, moving it to a new phone, Mi cuenta, my data. */
@RunWith(RobolectricTestRunner.class)
public class CuentaUsuarioTest {

    /**
     * Device id that the server has no registered name for at the start of a test, so it is used
     * wherever a new phone registers or takes over an account.
     */
    private static final String NUEVO = "359000000000101";
    /**
     * Started in setUp and stopped in tearDown; the migration tests also read the SMS code it
     * generated for a phone number.
     */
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
    public void u1UnTelefonoConocidoLeeSuUsuario() {
        // The server knows this device id as user 2, so start-up finds the account and copies its
        // fields into the "IMEI" preferences, and the drawer header shows the user's name.
        Arranque.dispositivo("351000000000002");
        MainActivity main = inicio();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        assertEquals("351000000000002", prefs.getString("imei", ""));
        assertEquals("2", prefs.getString("id", ""));
        assertEquals("Pedro Gómez", prefs.getString("nombre", ""));
        assertEquals("pedro.gomez@example.com", prefs.getString("email", ""));
        assertEquals("600111002", prefs.getString("tel", ""));
        assertEquals("img/avatares/P.png", prefs.getString("img", ""));
        assertEquals("Pedro Gómez", ((TextView) cabecera(main).findViewById(R.id.navigation_header_text)).getText().toString());
    }

    @Test
    public void u1ElPermisoDenegadoYUnTelefonoNuevo() throws Exception {
        // The phone-state permission denied: "Cancelar" goes on without an id
        MainActivity sinPermiso = Arranque.arrancar();
        // The denial is delivered straight to the activity, as the system would deliver it after
        // the request dialog; the dialog that follows is then answered with its negative button.
        sinPermiso.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        Arranque.siguiente(sinPermiso);
        boton(dialogo(), DialogInterface.BUTTON_NEGATIVE);
        // Once HomeFragment is current, start-up has finished, and with no id the header keeps its
        // unregistered text.
        Arranque.esperar(() -> Arranque.actual(sinPermiso) instanceof HomeFragment);
        assertEquals("Usuario no registrado", ((TextView) cabecera(sinPermiso).findViewById(R.id.navigation_header_text)).getText().toString());

        // A device that gives no id is "Emulator99", which cannot register until it gives one
        Arranque.dispositivo(null);
        // With no id from the device, start-up stores "Emulator99". Clicking the header still
        // opens registration, but that screen then shows a message ending in a request for
        // permissions.
        MainActivity emulador = inicio();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        assertEquals("Emulator99", prefs.getString("imei", ""));
        cabecera(emulador).performClick();
        Arranque.seguir(emulador, RegistroUsuario.class);
        assertTrue(mensaje().endsWith("necesitamos que nos concedas permisos."));

        Arranque.dispositivo(NUEVO);
        MainActivity main = inicio();
        assertEquals("Usuario no registrado", ((TextView) cabecera(main).findViewById(R.id.navigation_header_text)).getText().toString());
        // An unregistered id still gets a record from chek_user, with error "no" and an empty
        // nombre; later tests use the empty nombre as the sign that nothing was registered.
        JSONObject registro = chekUser(NUEVO);
        assertEquals("no", registro.getString("error"));
        assertEquals("", registro.getString("nombre"));
    }

    @Test
    public void u2RegistrarseDesdeLaCabecera() throws Exception {
        Arranque.dispositivo(NUEVO);
        RegistroUsuario registro = registro(inicio());

        ((EditText) registro.findViewById(R.id.campoNombre)).setText("Carmen Díaz");
        ((EditText) registro.findViewById(R.id.campoTelefono)).setText("611222333");
        ((EditText) registro.findViewById(R.id.campoEmail)).setText("carmen@example.com");
        ((CheckBox) registro.findViewById(R.id.checkTerminos)).setChecked(true);
        registro.findViewById(R.id.btnEnviar).performClick();
        // Sending is asynchronous, so the wait lasts until the latest dialog is the closing one
        // with btnFinal, whose txtNombre greets the new user; by then the server already holds the
        // name.
        Arranque.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.btnFinal) != null);
        assertTrue(((TextView) dialogo().findViewById(R.id.txtNombre)).getText().toString().contains("Carmen Díaz"));
        assertEquals("Carmen Díaz", chekUser(NUEVO).getString("nombre"));

        dialogo().findViewById(R.id.btnFinal).performClick();
        // The most recent start is a SplashScreen carrying the extra "cuenta" = "cuenta", which
        // makes the restarted MainActivity open Mi cuenta directly, as checked below.
        Intent splash = Arranque.siguiente(registro);
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("cuenta", splash.getStringExtra("cuenta"));
        // and, started before it, the app's launch screen
        assertEquals(SplashScreen.class.getName(), Arranque.siguiente(registro).getComponent().getClassName());
        // Starting MainActivity with that intent lands on MiCuentaFragment, whose name field shows
        // the user just registered.
        MainActivity main = Arranque.arrancar(splash);
        Arranque.esperar(() -> Arranque.actual(main) instanceof MiCuentaFragment && Arranque.actual(main).getView() != null);
        assertEquals("Carmen Díaz", ((TextView) Arranque.actual(main).getView().findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void u2LasComprobacionesYLasRespuestasDelServidor() throws Exception {
        Arranque.dispositivo(NUEVO);
        RegistroUsuario registro = registro(inicio());
        EditText nombre = registro.findViewById(R.id.campoNombre);
        EditText telefono = registro.findViewById(R.id.campoTelefono);
        EditText email = registro.findViewById(R.id.campoEmail);
        View enviar = registro.findViewById(R.id.btnEnviar);

        // Local checks run before any request and in a fixed order: required name and phone, then
        // the terms box, then the phone format, then the email format. Each step below fixes only
        // enough to reach the next check; for example, name plus "12345" with the box unticked
        // gives the terms message, not the phone one.
        enviar.performClick();
        assertEquals("El nombre y el número de teléfono son obligatorios", mensaje());
        nombre.setText("Carmen Díaz");
        telefono.setText("12345");
        enviar.performClick();
        assertEquals("Debe aceptar las Condiciones del servicio y la Política de Privacidad", mensaje());
        ((CheckBox) registro.findViewById(R.id.checkTerminos)).setChecked(true);
        enviar.performClick();
        assertEquals("Debe añadir un número de móvil correcto", mensaje());
        telefono.setText("611222333");
        email.setText("carmen@");
        enviar.performClick();
        assertEquals("Debe añadir un email correcto", mensaje());

        // An empty email passes the local checks, so from here on the requests reach the server,
        // which refuses a name and then a phone number that other accounts already use.
        email.setText("");
        nombre.setText("Marta Ruiz");
        enviar.performClick();
        Arranque.esperar(() -> "Ese nombre ya existe, añada otro distinto".equals(mensaje()));
        nombre.setText("Carmen Díaz");
        telefono.setText("600111001");
        enviar.performClick();
        Arranque.esperar(() -> "Ese número de teléfono ya existe, añada otro distinto".equals(mensaje()));
        // Neither refused attempt registered the device.
        assertEquals("", chekUser(NUEVO).getString("nombre"));
    }

    @Test
    public void u3LlevarLaCuentaAUnTelefonoNuevo() throws Exception {
        // Starts from the registration form of the unregistered device NUEVO; phone 600111004
        // belongs to the account that is moved, user 4, as checked at the end.
        MigrarTelefonoActivity migrar = migrar();

        ((EditText) migrar.findViewById(R.id.telefono)).setText("600111004");
        // btnEnviar1 asks the server to send a code to that phone, and the success dialog appears
        // once the reply arrives.
        migrar.findViewById(R.id.btnEnviar1).performClick();
        Arranque.esperar(() -> "Solicitud realizada con éxito, vuelva a esta pantalla cuando reciba el código.".equals(mensaje()));
        migrar.findViewById(R.id.btnSel2).performClick();
        assertEquals(View.VISIBLE, migrar.findViewById(R.id.cajaConCodigo).getVisibility());
        ((EditText) migrar.findViewById(R.id.codigo)).setText(servidor.codigoSms("600111004"));
        migrar.findViewById(R.id.btnEnviar2).performClick();
        Arranque.esperar(() -> "Migración realizada con éxito".equals(mensaje()));
        boton(dialogo(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the success dialog restarts the app through SplashScreen.
        assertEquals(SplashScreen.class.getName(), Arranque.siguiente(migrar).getComponent().getClassName());

        JSONObject cuenta = chekUser(NUEVO);
        assertEquals("4", cuenta.getString("id"));
        assertEquals("Javier Sainz", cuenta.getString("nombre"));
        // The new device id now reads as account 4, and the old phone's id gets error "si" from
        // chek_user, so the account was moved rather than copied.
        assertEquals("si", chekUser("351000000000004").getString("error"));
    }

    @Test
    public void u3SalirMientrasSePideElCodigo() {
        MigrarTelefonoActivity migrar = migrar();
        ((EditText) migrar.findViewById(R.id.telefono)).setText("600111004");
        migrar.findViewById(R.id.btnEnviar1).performClick();
        // The screen is left right after the request. The wait makes sure the server handled it,
        // and once Arranque.terminar has run, the reply must not have opened the success dialog.
        migrar.onBackPressed();
        Arranque.esperar(() -> servidor.codigoSms("600111004") != null);
        Arranque.terminar();
        assertFalse("Solicitud realizada con éxito, vuelva a esta pantalla cuando reciba el código.".equals(mensaje()));
    }

    @Test
    public void u3ElTelefonoYElCodigoErroneos() throws Exception {
        MigrarTelefonoActivity migrar = migrar();
        EditText telefono = migrar.findViewById(R.id.telefono);
        EditText codigo = migrar.findViewById(R.id.codigo);

        telefono.setText("12345");
        migrar.findViewById(R.id.btnEnviar1).performClick();
        // A five-digit phone is refused locally, with no request sent.
        assertEquals("Debe añadir un número de móvil correcto", mensaje());
        telefono.setText("699999999");
        migrar.findViewById(R.id.btnEnviar1).performClick();
        // A well-formed number the server does not know is refused by the server with the generic
        // failure message.
        Arranque.esperar(() -> "No se ha podido realizar la acción solicitada, vuelva a intentarlo".equals(mensaje()));

        codigo.setText("12a4");
        migrar.findViewById(R.id.btnEnviar2).performClick();
        // A code containing a letter is refused locally.
        assertEquals("Debe añadir un código correcto", mensaje());
        telefono.setText("600111004");
        migrar.findViewById(R.id.btnEnviar1).performClick();
        // Both conditions are needed: the code must exist, and the latest dialog must be the new
        // success message rather than the earlier failure.
        Arranque.esperar(() -> servidor.codigoSms("600111004") != null && mensaje().startsWith("Solicitud realizada"));
        // Picks a code that is sure to be wrong: if the server generated "1111" it sends "2222",
        // otherwise it sends "1111".
        codigo.setText(servidor.codigoSms("600111004").equals("1111") ? "2222" : "1111");
        migrar.findViewById(R.id.btnEnviar2).performClick();
        Arranque.esperar(() -> "No se ha podido realizar la acción solicitada, vuelva a intentarlo".equals(mensaje()));
        // After the refused code, the new device still has no account.
        assertEquals("", chekUser(NUEVO).getString("nombre"));
    }

    @Test
    public void u4MiCuentaConSusNegociosYSuMenu() {
        Arranque.dispositivo("351000000000002");
        MainActivity main = inicio();
        MiCuentaFragment cuenta = miCuenta(main);
        assertEquals("Pedro Gómez", ((TextView) cuenta.getView().findViewById(R.id.nombre)).getText().toString());
        ListView negocios = cuenta.getView().findViewById(R.id.listaMisNegocios);
        // User 2 owns one business, so the list holds its row plus a last, fixed row for
        // registering another business: two rows in all.
        assertEquals(2, negocios.getAdapter().getCount());
        assertEquals("Bar El Puerto", fila(negocios, 0));
        assertEquals("Dar de alta otro negocio", fila(negocios, 1));

        View desplegable = cuenta.getView().findViewById(R.id.cajaDesplegable);
        View.OnClickListener antes = shadowOf(desplegable).getOnClickListener();
        desplegable.performClick();
        // The first click is waited out until the view's click listener has been replaced; only a
        // click on the new listener opens the popup menu, whose items show zero counts for this
        // user.
        Arranque.esperar(() -> shadowOf(desplegable).getOnClickListener() != antes);
        desplegable.performClick();
        assertEquals("[Publicar Noticia, Aviso o Evento, Mis datos, Mis noticias [0], Mis avisos [0], Mis eventos [0]]",
                titulos(menuEmergente()).toString());

        negocios.getAdapter().getView(0, null, negocios).performClick();
        Intent negocio = Arranque.siguiente(main);
        assertEquals(MiCuentaDeNegocio.class.getName(), negocio.getComponent().getClassName());
        // A business row opens MiCuentaDeNegocio with business id 101 and the user's id 2, passed
        // as both idUsuario and propietario.
        assertEquals("101", negocio.getStringExtra("id"));
        assertEquals("2", negocio.getStringExtra("idUsuario"));
        assertEquals("2", negocio.getStringExtra("propietario"));
        negocios.getAdapter().getView(1, null, negocios).performClick();
        // The fixed last row opens RegistrarNegocio1.
        assertEquals(RegistrarNegocio1.class.getName(), Arranque.siguiente(main).getComponent().getClassName());
    }

    @Test
    public void u4SalirDeMiCuentaMientrasCargaSusNegocios() throws Exception {
        Arranque.dispositivo("351000000000002");
        MainActivity main = inicio();
        cabecera(main).performClick();
        // One message at a time, so that Mi cuenta is left before the reply of its load is handled
        while (!(Arranque.actual(main) instanceof MiCuentaFragment && Arranque.actual(main).getView() != null)) {
            // runOneTask handles a single main-thread message, and the short sleep gives the
            // background request time to advance between messages.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        main.onBackPressed();
        // executePendingTransactions applies the back navigation now, so the checks below see
        // HomeFragment rather than a pending change.
        main.getSupportFragmentManager().executePendingTransactions();
        Arranque.terminar();
        assertTrue(Arranque.actual(main) instanceof HomeFragment);
        // After Arranque.terminar has let the load's reply be handled, the app must still be on
        // HomeFragment and the latest dialog must not be showing.
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void u4SinRegistroElMenuOfreceRegistrarse() {
        Arranque.dispositivo(NUEVO);
        // A device that is not registered reaches Mi cuenta by the push extra "cuenta"
        MainActivity conExtra = Arranque.arrancar(new Intent(Intent.ACTION_MAIN).putExtra("cuenta", "cuenta"));
        Arranque.esperar(() -> Arranque.actual(conExtra) instanceof MiCuentaFragment && Arranque.actual(conExtra).getView() != null);
        View desplegable = Arranque.actual(conExtra).getView().findViewById(R.id.cajaDesplegable);
        desplegable.performClick();
        // Without an account, the menu box shows this message instead of the menu, and its
        // positive button opens RegistroUsuario.
        Arranque.esperar(() -> "Debe estar registrado para poder acceder a tus datos".equals(mensaje()));
        boton(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegistroUsuario.class.getName(), Arranque.siguiente(conExtra).getComponent().getClassName());
    }

    @Test
    public void u4SalirDeMiCuentaMientrasSeCompruebaElRegistro() {
        Arranque.dispositivo(NUEVO);
        MainActivity main = Arranque.arrancar(new Intent(Intent.ACTION_MAIN).putExtra("cuenta", "cuenta"));
        // Waiting for the list's adapter means Mi cuenta has finished its own load, so the click
        // below is the only request in flight when the screen is left.
        Arranque.esperar(() -> Arranque.actual(main) instanceof MiCuentaFragment && Arranque.actual(main).getView() != null
                && ((ListView) Arranque.actual(main).getView().findViewById(R.id.listaMisNegocios)).getAdapter() != null);
        Arranque.actual(main).getView().findViewById(R.id.cajaDesplegable).performClick();
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        Arranque.terminar();
        // Once Arranque.terminar has let the check's reply be handled, the app must still be on
        // HomeFragment.
        assertTrue(Arranque.actual(main) instanceof HomeFragment);
    }

    @Test
    public void u5CambiarMiEmail() throws Exception {
        Arranque.dispositivo("351000000000002");
        EditarUsuario editar = misDatos(inicio());
        // Mis datos opens prefilled from the stored user: name, phone, and a greeting built as
        // "Hola " plus the name.
        assertEquals("Pedro Gómez", ((EditText) editar.findViewById(R.id.campoNombre)).getText().toString());
        assertEquals("600111002", ((EditText) editar.findViewById(R.id.campoTel)).getText().toString());
        assertEquals("Hola Pedro Gómez", ((TextView) editar.findViewById(R.id.txtNombre)).getText().toString());
        ((EditText) editar.findViewById(R.id.campoEmail)).setText("pedro@bar.example");
        ((CheckBox) editar.findViewById(R.id.checkTerminos)).setChecked(true);
        editar.findViewById(R.id.btnEnviar).performClick();
        // The change is confirmed both by a dialog and by the server's record; the dialog's
        // positive button then starts another activity.
        Arranque.esperar(() -> "Email cambiado correctamente".equals(mensaje()));
        assertEquals("pedro@bar.example", chekUser("351000000000002").getString("email"));
        boton(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Arranque.siguiente(editar));
    }

    @Test
    public void u5ElEmailYLosTerminos() throws Exception {
        Arranque.dispositivo("351000000000002");
        EditarUsuario editar = misDatos(inicio());
        EditText email = editar.findViewById(R.id.campoEmail);
        View enviar = editar.findViewById(R.id.btnEnviar);

        email.setText(" ");
        enviar.performClick();
        // A single space counts as an empty email.
        assertEquals("El email es obligatorio", mensaje());
        email.setText("pedro@bar");
        enviar.performClick();
        assertEquals("Debe añadir un email correcto", mensaje());
        email.setText("pedro@bar.example");
        enviar.performClick();
        // Unlike the registration form, this screen checks the email format before the terms box.
        assertEquals("Debe aceptar las Condiciones del servicio y la Política de Privacidad", mensaje());
        // None of the refused attempts changed the server's record.
        assertEquals("pedro.gomez@example.com", chekUser("351000000000002").getString("email"));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity inicio() {
        MainActivity main = Arranque.arrancar();
        // Returns once the navigation menu contains an item with id 9; tests read the stored
        // preferences and the header right after this, relying on start-up having reached that
        // point.
        Arranque.esperar(() -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(9) != null);
        return main;
    }

    private static View cabecera(MainActivity main) {
        // The drawer's first header view; clicking it opens RegistroUsuario for a device without
        // an account and Mi cuenta for a registered one.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static RegistroUsuario registro(MainActivity main) {
        cabecera(main).performClick();
        // Only valid for a device without an account, whose header click starts RegistroUsuario.
        return Arranque.seguir(main, RegistroUsuario.class);
    }

    private static MiCuentaFragment miCuenta(MainActivity main) {
        cabecera(main).performClick();
        // With businesses, Mi cuenta reloads itself in the business layout (argument "Comercios")
        Arranque.esperar(() -> Arranque.actual(main) instanceof MiCuentaFragment && Arranque.actual(main).getView() != null
                && Arranque.actual(main).getArguments().getString("Comercios") != null
                && ((ListView) Arranque.actual(main).getView().findViewById(R.id.listaMisNegocios)).getAdapter() != null);
        // Returns the fragment only once its list has an adapter, so rows can be read straight
        // away.
        return (MiCuentaFragment) Arranque.actual(main);
    }

    private static EditarUsuario misDatos(MainActivity main) {
        // Uses the same two-click sequence as u4: the first click is waited out until the listener
        // is replaced, and the second opens the popup menu where "Mis datos" starts EditarUsuario.
        View desplegable = miCuenta(main).getView().findViewById(R.id.cajaDesplegable);
        View.OnClickListener antes = shadowOf(desplegable).getOnClickListener();
        desplegable.performClick();
        Arranque.esperar(() -> shadowOf(desplegable).getOnClickListener() != antes);
        desplegable.performClick();
        pulsar(menuEmergente(), "Mis datos");
        return Arranque.seguir(main, EditarUsuario.class);
    }

    private static JSONObject chekUser(String imei) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("telefono", "555123456");
        p.put("codigo", imei);
        p.put("app", Metodos.getCodigoApp());
        // Sends a fixed phone number, the device id as codigo and the app code, then returns the
        // first object of the JSON array the server answers; tests read error, id, nombre and
        // email from it.
        return new JSONArray(HttpRequest.makePost(Metodos.getUrlApi() + "chek_user", p, "chek_new_user")).getJSONObject(0);
    }

    private static String fila(ListView lista, int i) {
        // Builds a fresh row view for position i and reads the business name from it, which also
        // works for the fixed last row.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.nombreComercio)).getText().toString();
    }

    private static Dialog dialogo() {
        // The latest dialog Robolectric recorded, which may already be closed, or null if there is
        // none.
        return ShadowDialog.getLatestDialog();
    }

    private static String mensaje() {
        // Returns null when there is no dialog or the dialog has no standard message view, as with
        // the custom layouts holding btnFinal; callers compare against a constant, so null simply
        // fails the match.
        TextView m = dialogo() == null ? null : dialogo().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static void boton(Dialog d, int cual) {
        ((AlertDialog) d).getButton(cual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The new phone's registration form, and from it the screen that takes the account over. */
    private static MigrarTelefonoActivity migrar() {
        Arranque.dispositivo(NUEVO);
        RegistroUsuario registro = registro(inicio());
        registro.findViewById(R.id.txtCambioTelefono).performClick();
        return Arranque.seguir(registro, MigrarTelefonoActivity.class);
    }
}
