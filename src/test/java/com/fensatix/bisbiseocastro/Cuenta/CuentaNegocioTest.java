/*
 * Drives the business account end to end against the server from Arranque.servidor(). Each test
 * registers a device, starts MainActivity through inicio, opens Mi cuenta and then, through panel,
 * the first business's dashboard. From there the helpers reach the offer form and its preview, Mis
 * ofertas, the business card editor and the administrators list, while servidor.setPlan moves the
 * plan's end date between steps. Robolectric records service starts without running them, so subir
 * builds UploadService from the recorded start, and foto supplies pictures through the Galeria
 * provider. Pushes go through MyFirebaseMessagingService, the intent their notification opens is
 * used, and the post helpers read the server's data back.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import static com.fensatix.bisbiseocastro.Arranque.menuEmergente;
import static com.fensatix.bisbiseocastro.Arranque.pulsar;
import static com.fensatix.bisbiseocastro.Arranque.titulos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.MyFirebaseMessagingService;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;

import net.gotev.uploadservice.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The business account: the dashboard, offers, the business card, administrators, plan pages, the push. */
@RunWith(RobolectricTestRunner.class)
public class CuentaNegocioTest {

    /**
     * Device id of the business owner; with it registered, Mi cuenta lists business 101.
     */
    private static final String PEDRO = "351000000000002";
    /**
     * Relative path of the plan purchase page. Browser URLs are checked to equal, or end with, a
     * base address plus this path.
     */
    private static final String COMPRAR = "comprar.php?pago=1&app=Y2FzdHJv&comercio=MTAx&usuario=Mg==&tipo=MQ==";
    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        // The user has let the app read the pictures it offers to upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Arranque.terminar();
        servidor.stop();
    }

    @Test
    public void b1ElPanelDelNegocio() {
        Arranque.dispositivo(PEDRO);
        // With no setPlan call the business has no plan, and the dashboard shows INACTIVO with an
        // ACTIVAR button and no statistics box.
        MiCuentaDeNegocio panel = panel(miCuenta(inicio()));
        assertEquals("Bar El Puerto", texto(panel, R.id.nombre));
        assertEquals("Calle Ardigales 12. 39700 Castro Urdiales", texto(panel, R.id.direccion));
        assertEquals("942000101", texto(panel, R.id.telefono));
        assertEquals("INACTIVO", texto(panel, R.id.textView22));
        assertEquals("ACTIVAR", texto(panel, R.id.btnRenovar));
        assertEquals(View.GONE, panel.findViewById(R.id.cajaVisualizaciones).getVisibility());

        panel.findViewById(R.id.cajaOtrasAcciones).performClick();
        // The owner's full menu, in this order; b1ElPlanLasEstadisticasYLosAdministradoresDelMenu
        // shows that an administrator gets it without the administrators entry.
        assertEquals("[Ver ficha de negocio, Editar ficha de negocio, Contratar Plan Negocio Destacado, Contratar Plan de Ofertas, "
                + "Administradores cuenta, Contactar con Portalia Castro Urdiales, Ver mis facturas, Mi código comercio]",
                titulos(menuEmergente()).toString());
        pulsar(menuEmergente(), "Mi código comercio");
        assertEquals("El código de tu comercio es: MTAx", mensaje());
        // The code dialog's negative button copies the code to the clipboard and shows a toast.
        boton(DialogInterface.BUTTON_NEGATIVE);
        ClipboardManager clip = (ClipboardManager) panel.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("MTAx", clip.getText().toString());
        assertEquals("Código copiado al portapapeles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b1ElPlanLasEstadisticasYLosAdministradoresDelMenu() {
        Arranque.dispositivo(PEDRO);
        MiCuentaFragment cuenta = miCuenta(inicio());
        // The plan is set after Mi cuenta has loaded but before the dashboard opens, because each
        // panel call starts a new dashboard that reads the plan again.
        servidor.setPlan("101", dia(30));
        MiCuentaDeNegocio panel = panel(cuenta);
        // Worked example: a plan ending in 30 days reads ACTIVO HASTA with that end date and
        // offers AMPLIAR, while one that ended 3 days ago, below, reads CADUCÓ EL with RENOVAR.
        assertEquals("ACTIVO\nHASTA", texto(panel, R.id.textView22));
        assertEquals(dia(30), texto(panel, R.id.txtCreditos));
        assertEquals("AMPLIAR", texto(panel, R.id.btnRenovar));
        panel.findViewById(R.id.cajaVisualizaciones).performClick();
        // With a plan, the statistics box opens a dialog showing the likes count and a start date.
        assertEquals("4", ((TextView) dialogo().findViewById(R.id.txtLikes)).getText().toString());
        assertEquals("01/03/2019", ((TextView) dialogo().findViewById(R.id.fDesde)).getText().toString());

        panel.findViewById(R.id.cajaOtrasAcciones).performClick();
        pulsar(menuEmergente(), "Ver ficha de negocio");
        Intent ficha = Arranque.siguiente(panel);
        assertEquals(ComercioActivity.class.getName(), ficha.getComponent().getClassName());
        // The business card opens as the user's own, with miFicha passed as the string true and
        // the business id as idComercio.
        assertEquals("true", ficha.getStringExtra("miFicha"));
        assertEquals("101", ficha.getStringExtra("idComercio"));
        panel.findViewById(R.id.cajaOtrasAcciones).performClick();
        pulsar(menuEmergente(), "Contactar con Portalia Castro Urdiales");
        // Contacting opens a fragment inside the dashboard, found by its tag.
        Arranque.esperar(() -> panel.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);

        servidor.setPlan("101", dia(-3));
        MiCuentaDeNegocio caducado = panel(cuenta);
        assertEquals("CADUCÓ\nEL", texto(caducado, R.id.textView22));
        assertEquals("RENOVAR", texto(caducado, R.id.btnRenovar));

        // The offers' button opens the dashboard of the user's only business
        Fragment ofertas = Arranque.seccion((MainActivity) cuenta.getActivity(), 4);
        View fab = ofertas.getView().findViewById(R.id.fab);
        // The fab gets its listener after the section appears, so that is waited on before
        // visibility is asserted and the fab tapped.
        Arranque.esperar(fab::hasOnClickListeners);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        Intent porFab = Arranque.siguiente(ofertas.getActivity());
        assertEquals(MiCuentaDeNegocio.class.getName(), porFab.getComponent().getClassName());
        assertEquals("101", porFab.getStringExtra("id"));

        // Ana administers the business but does not own it
        Arranque.dispositivo("351000000000005");
        // A second registered device, an administrator rather than the owner, opens the same
        // dashboard, and its menu has no administrators entry.
        MiCuentaDeNegocio deAna = panel(miCuenta(inicio()));
        deAna.findViewById(R.id.cajaOtrasAcciones).performClick();
        assertFalse(titulos(menuEmergente()).contains("Administradores cuenta"));
    }

    @Test
    public void b2PublicarUnaOfertaConPlan() throws Exception {
        Arranque.dispositivo(PEDRO);
        // With a 60-day plan the offer form opens, and its header reads VÁLIDO HASTA.
        servidor.setPlan("101", dia(60));
        MiCuentaDeNegocio panel = panel(miCuenta(inicio()));
        panel.findViewById(R.id.cajaPublicarOferta).performClick();
        PublicarOferta2 formulario = Arranque.seguir(panel, PublicarOferta2.class);
        assertEquals("VÁLIDO\nHASTA", texto(formulario, R.id.textView22));

        // Once a picture is picked, the camera hint is hidden.
        foto(formulario, R.id.btnCamera);
        assertEquals(View.GONE, formulario.findViewById(R.id.txtCamera).getVisibility());
        // The end date is ten days ahead, with Lunes ticked as a day to leave out.
        DetalleOferta detalle = detalle(formulario, "Sidra y chorizo 5 €", 10, R.id.checkLunes);
        assertEquals("Sidra y chorizo 5 €", texto(detalle, R.id.nombreComercio));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.imageView7).getVisibility());
        // The preview shows the end date without zero padding, while the server stores it as
        // dd/MM/yyyy.
        assertEquals("Se publicará todos los dias hasta: " + fecha(10, "d/M/yyyy"), texto(detalle, R.id.hasta));
        assertEquals("Excepto: lunes", texto(detalle, R.id.txtExcepto));
        assertEquals("Enhorabuena, tu oferta se ha publicado correctamente", publicar(detalle));

        JSONObject oferta = oferta("data_get_all_oferts_commerce", "Sidra y chorizo 5 €");
        assertEquals(fecha(10, "dd/MM/yyyy"), oferta.getString("caducidad"));
        // Worked example: leaving out Lunes keeps days 2 to 7 in noExcluir.
        assertEquals("[2, 3, 4, 5, 6, 7]", oferta.getString("noExcluir"));
        // The stored image name ends with the picked file's name, and its width of 320 comes from
        // the 320x240 PNG that foto writes.
        assertTrue(oferta.getString("imagen").endsWith("_terraza.png"));
        assertEquals("320", oferta.getString("ancho"));
    }

    @Test
    public void b2LaVistaPreviaSeAbreSinEsperarAlServidor() throws Exception {
        Arranque.dispositivo(PEDRO);
        servidor.setPlan("101", dia(60));
        MiCuentaDeNegocio panel = panel(miCuenta(inicio()));
        panel.findViewById(R.id.cajaPublicarOferta).performClick();
        PublicarOferta2 formulario = Arranque.seguir(panel, PublicarOferta2.class);
        verOferta(formulario, "Rabas 6 €", 10);
        DetalleOferta[] detalle = new DetalleOferta[1];
        // The preview opens inside Arranque.sinEsperarAlServidor, and publishing still works once
        // its data has filled in.
        Arranque.sinEsperarAlServidor(() -> detalle[0] = Arranque.seguir(formulario, DetalleOferta.class));
        assertEquals("Enhorabuena, tu oferta se ha publicado correctamente", publicar(detalle[0]));
        assertEquals("Rabas 6 €", texto(detalle[0], R.id.nombreComercio));
    }

    @Test
    public void b2ElPlanInactivoLosCamposObligatoriosYLaCuartaOferta() throws Exception {
        Arranque.dispositivo(PEDRO);
        MainActivity main = inicio();
        MiCuentaFragment cuenta = miCuenta(main);
        MiCuentaDeNegocio panel = panel(cuenta);
        panel.findViewById(R.id.cajaPublicarOferta).performClick();
        // With no plan, Publicar oferta opens a modal instead of the form, and the modal's renew
        // button leads to the purchase page.
        assertEquals("Tu Plan de Ofertas está inactivo", ((TextView) dialogo().findViewById(R.id.txtSaldoInicial)).getText().toString());
        dialogo().findViewById(R.id.btnRenovar).performClick();
        assertTrue(navegador(panel).endsWith(COMPRAR));

        // The push "PublicarOferta" opens the form, which checks the plan again and closes
        PublicarOferta2 porPush = Robolectric.buildActivity(PublicarOferta2.class, push("PublicarOferta")).setup().get();
        // The form opened by the push checks the plan itself, with its own wording, and finishes
        // once the message is accepted.
        assertEquals("Tu plan de ofertas está inactivo", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(porPush.isFinishing());

        servidor.setPlan("101", dia(60));
        panel = panel(cuenta);
        panel.findViewById(R.id.cajaPublicarOferta).performClick();
        PublicarOferta2 formulario = Arranque.seguir(panel, PublicarOferta2.class);
        formulario.findViewById(R.id.btnVerOferta).performClick();
        // Title and end date are both required: an empty form and a title alone give the same
        // message.
        assertEquals("El campo titulo y la fecha de fin son obligatorios", mensaje());
        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText("Sin fecha");
        formulario.findViewById(R.id.btnVerOferta).performClick();
        assertEquals("El campo titulo y la fecha de fin son obligatorios", mensaje());

        // Business 101 starts with 2 active offers, as b3DesactivarUnaDeMisOfertas shows, so this
        // one makes three and is published.
        assertEquals("Enhorabuena, tu oferta se ha publicado correctamente", publicar(detalle(formulario, "Tercera", 5)));
        panel = panel(cuenta);
        panel.findViewById(R.id.cajaPublicarOferta).performClick();
        formulario = Arranque.seguir(panel, PublicarOferta2.class);
        // A fourth offer is still stored, but among the non-active offers, as the next check
        // reads.
        assertEquals("Tu oferta se ha añadido correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta",
                publicar(detalle(formulario, "Cuarta", 5)));
        assertNotNull(oferta("data_get_old_oferts_commerce", "Cuarta"));
    }

    @Test
    public void b3DesactivarUnaDeMisOfertas() throws Exception {
        Arranque.dispositivo(PEDRO);
        servidor.setPlan("101", dia(60));
        MisOfertas mis = misOfertas(panel(miCuenta(inicio())));
        ListView lista = mis.findViewById(R.id.lista_ofertas);
        // Rows show each offer's title in nombreComercio, which fila reads.
        assertEquals("2 Ofertas activas", texto(mis, R.id.search));
        assertEquals("2x1 en cañas", fila(lista, 0));
        assertEquals("Pintxo y vino por 2,50 €", fila(lista, 1));

        // Each row's buttons carry their own listeners, so clicking one in a fresh view from
        // getView acts on that offer.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnCancelar).performClick();
        assertEquals("¿Estás seguro que quieres desactivar esta oferta?", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        Arranque.esperar(() -> "La oferta se ha desactivado correctamente".equals(mensaje()));
        assertNotNull(oferta("data_get_old_oferts_commerce", "2x1 en cañas"));
        // Accepting the success message reloads the list, which drops to a single row.
        boton(DialogInterface.BUTTON_POSITIVE);
        Arranque.esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Pintxo y vino por 2,50 €", fila(lista, 0));
    }

    @Test
    public void b3LasNoActivasEditarBorrarLaFichaYElPlanInactivo() throws Exception {
        Arranque.dispositivo(PEDRO);
        MiCuentaFragment cuenta = miCuenta(inicio());
        MiCuentaDeNegocio panel = panel(cuenta);
        panel.findViewById(R.id.cajaVerMisOfertas).performClick();
        // Without a plan, Mis ofertas shows the inactive plan modal.
        assertEquals("INACTIVO", ((TextView) dialogo().findViewById(R.id.textView22)).getText().toString());
        // Opened by the push "ListaOfertasPropias", the list stays behind a modal that cannot be closed
        MisOfertas bloqueada = Robolectric.buildActivity(MisOfertas.class, push("ListaOfertasPropias")).setup().get();
        // When opened from the push, the modal has no close button and the list never gets an
        // adapter.
        assertEquals(View.GONE, dialogo().findViewById(R.id.btnCLose).getVisibility());
        assertEquals(null, ((ListView) bloqueada.findViewById(R.id.lista_ofertas)).getAdapter());

        servidor.setPlan("101", dia(60));
        MisOfertas mis = misOfertas(panel(cuenta));
        ListView lista = mis.findViewById(R.id.lista_ofertas);
        // Tapping the row opens FichaOferta with the offer passed as a string extra.
        lista.getAdapter().getView(1, null, lista).performClick();
        Intent ficha = Arranque.siguiente(mis);
        assertEquals(FichaOferta.class.getName(), ficha.getComponent().getClassName());
        assertTrue(ficha.getStringExtra("oferta").contains("Pintxo y vino"));

        View editar = lista.getAdapter().getView(1, null, lista).findViewById(R.id.btnEditar);
        // The edit button is a group whose first child holds its label.
        assertEquals("Editar", ((TextView) ((ViewGroup) editar).getChildAt(0)).getText().toString());
        editar.performClick();
        PublicarOferta2 edicion = Arranque.seguir(mis, PublicarOferta2.class);
        assertEquals("EDITAR OFERTA", texto(edicion, R.id.txtCreaOferta));
        EditText titulo = edicion.findViewById(R.id.campoTitulo);
        assertEquals("Pintxo y vino por 2,50 €", titulo.getText().toString());
        titulo.setText("Pintxo y vino por 3 €");
        edicion.findViewById(R.id.btnVerOferta).performClick();
        assertEquals("Enhorabuena, tu oferta se ha editado y publicado correctamente", publicar(Arranque.seguir(edicion, DetalleOferta.class)));
        // Editing updates the existing offer: the server still lists it under id 502, now with the
        // new title.
        assertEquals("502", oferta("data_get_all_oferts_commerce", "Pintxo y vino por 3 €").getString("id"));

        mis.findViewById(R.id.cajaBuscador).performClick();
        pulsar(menuEmergente(), "Ofertas no activas");
        // The search box menu switches the list to non-active offers, so both the count text and
        // the first row are waited on until they change.
        Arranque.esperar(() -> "1 Ofertas no activas".equals(texto(mis, R.id.search)) && "Cena de San Juan".equals(fila(lista, 0)));
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnDelete).performClick();
        assertEquals("¿Estás seguro de eliminar la oferta Cena de San Juan?", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        Arranque.esperar(() -> "La oferta se ha borrado correctamente".equals(mensaje()));
        // Deleting removes the offer from the server's non-active list, so oferta finds nothing.
        assertEquals(null, oferta("data_get_old_oferts_commerce", "Cena de San Juan"));
    }

    @Test
    public void b4EditarLaFichaDelNegocio() throws Exception {
        Arranque.dispositivo(PEDRO);
        MiCuentaDeNegocio panel = panel(miCuenta(inicio()));
        FichaComercio ficha = fichaComercio(panel);
        assertEquals("Bar El Puerto", ((EditText) ficha.findViewById(R.id.nombre_comercio)).getText().toString());
        // The business name is shown but cannot be edited.
        assertFalse(ficha.findViewById(R.id.nombre_comercio).isEnabled());
        ((EditText) ficha.findViewById(R.id.desc_principal)).setText("Pintxos y raciones junto al puerto.");
        ((EditText) ficha.findViewById(R.id.horario)).setText("L-D 9:00-24:00");
        foto(ficha, R.id.btnCamera);

        MapView enFicha = ficha.findViewById(R.id.mapa);
        // Once the form's map holds its single marker, a click on the map opens the picker.
        Arranque.esperar(() -> enFicha.getMap().getMarkers().size() == 1);
        enFicha.getMap().performMapClick(new LatLng(43.38, -3.21));
        ModalMap mapa = Arranque.seguir(ficha, ModalMap.class);
        MapView enModal = mapa.findViewById(R.id.mapa);
        Arranque.esperar(() -> enModal.getMap().getMarkers().size() == 1);
        // Only the point chosen in the picker is saved, not the form's own click point.
        enModal.getMap().performMapClick(new LatLng(43.3901, -3.2102));
        mapa.findViewById(R.id.btnGuardar).performClick();
        // The picker's result code and intent are handed to the form through receiveResult, as the
        // system would on return.
        shadowOf(ficha).receiveResult(new Intent(ficha, ModalMap.class), shadowOf(mapa).getResultCode(), shadowOf(mapa).getResultIntent());

        // Saving starts an upload service that subir runs; the success dialog is the one holding
        // btnMiFicha.
        ficha.findViewById(R.id.btnActualizar).performClick();
        subir();
        Arranque.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.btnMiFicha) != null);
        JSONObject comercio = infoComercio();
        assertEquals("Pintxos y raciones junto al puerto.", comercio.getString("descripcion"));
        assertEquals("L-D 9:00-24:00", comercio.getString("horario"));
        // The stored coordinates are the picker's point, stored as strings.
        assertEquals("43.3901", comercio.getString("latitud"));
        assertEquals("-3.2102", comercio.getString("longitud"));
        assertTrue(comercio.getString("img").endsWith("_terraza.png"));
        dialogo().findViewById(R.id.btnMiFicha).performClick();
        assertEquals(ComercioActivity.class.getName(), Arranque.siguiente(ficha).getComponent().getClassName());
    }

    @Test
    public void b4UnaFotoQueNoSePuedeSubir() throws Exception {
        Arranque.dispositivo(PEDRO);
        FichaComercio ficha = fichaComercio(panel(miCuenta(inicio())));
        foto(ficha, R.id.btnCamera);
        // The gallery gave a path the upload cannot read
        ReflectionHelpers.setField(ficha, "globalPath", "terraza.png");
        // With globalPath set to a bare file name, saving reports the error naming the business,
        // and subir is never called.
        ficha.findViewById(R.id.btnActualizar).performClick();
        Arranque.esperar(() -> "Error al actualizar los datos del comercio: Bar El Puerto".equals(mensaje()));
    }

    @Test
    public void b4UnaFotoQueNoSePuedeSubirTrasUnaFichaGuardada() throws Exception {
        Arranque.dispositivo(PEDRO);
        FichaComercio ficha = fichaComercio(panel(miCuenta(inicio())));
        // A successful save, whose dialog is then cancelled, comes first, to show that an earlier
        // success does not hide a later upload error.
        ficha.findViewById(R.id.btnActualizar).performClick();
        subir();
        Arranque.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.btnMiFicha) != null);
        dialogo().cancel();
        foto(ficha, R.id.btnCamera);
        ReflectionHelpers.setField(ficha, "globalPath", "terraza.png");
        ficha.findViewById(R.id.btnActualizar).performClick();
        Arranque.esperar(() -> "Error al actualizar los datos del comercio: Bar El Puerto".equals(mensaje()));
    }

    @Test
    public void b4UnaFichaQueElServidorNoGuarda() throws Exception {
        Arranque.dispositivo(PEDRO);
        FichaComercio ficha = fichaComercio(panel(miCuenta(inicio())));
        ((EditText) ficha.findViewById(R.id.horario)).setText("L-D 9:00-24:00");
        ficha.findViewById(R.id.btnActualizar).performClick();
        // The server stops after the tap but before the upload service runs, so the upload itself
        // fails.
        servidor.stop();
        subir();
        Arranque.esperar(() -> "Error al actualizar los datos del comercio: Bar El Puerto".equals(mensaje()));
    }

    @Test
    public void b4VerificarUnNegocioConUnaFotoQueNoSePuedeSubir() {
        // A photo path the upload cannot read
        verificacion("terraza.png").findViewById(R.id.btnEnviar).performClick();
        // The verification form reports its own error for a photo path it cannot read.
        Arranque.esperar(() -> "Error al recibir la solicitud, vuelva a intentarlo".equals(mensaje()));
    }

    @Test
    public void b4VerificarUnNegocioQueElServidorNoRecibe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        verificacion(fotoSotileza()).findViewById(R.id.btnEnviar).performClick();
        // As on the business card, the server stops between the tap and the upload.
        servidor.stop();
        subir();
        Arranque.esperar(() -> "Error al recibir la solicitud, vuelva a intentarlo".equals(mensaje()));
    }

    @Test
    public void b4VerificarUnNegocioConFotoEsperaAlPermiso() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Read permission is denied so that the tap has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RegistrarNegocio2 paso2 = verificacion(fotoSotileza());
        paso2.findViewById(R.id.btnEnviar).performClick();
        Arranque.terminar();
        // While access is denied, the tap asks for read permission and starts no upload service.
        ShadowActivity.PermissionsRequest pedido = shadowOf(paso2).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, pedido.requestedPermissions[0]);
        assertNull(shadowOf(app).peekNextStartedService());

        // The user allows it and taps Enviar again: the form is sent with its photo
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After the permission is granted, a second tap sends the form, and it ends in the dialog
        // with btnClose.
        paso2.findViewById(R.id.btnEnviar).performClick();
        subir();
        Arranque.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.btnClose) != null);
    }

    @Test
    public void b4LosCamposObligatoriosYLosFormatos() throws Exception {
        Arranque.dispositivo(PEDRO);
        FichaComercio ficha = fichaComercio(panel(miCuenta(inicio())));
        EditText email = ficha.findViewById(R.id.email), telefono = ficha.findViewById(R.id.telefono), cp = ficha.findViewById(R.id.cp);
        View actualizar = ficha.findViewById(R.id.btnActualizar);

        // Each field is fixed before the next tap, so each message reports the next check in turn:
        // email, phone, postal code, then the required fields.
        email.setText("info@bar");
        actualizar.performClick();
        assertEquals("Debe añadir un email correcto", mensaje());
        email.setText("info@barelpuerto.example");
        telefono.setText("12345");
        actualizar.performClick();
        assertEquals("Debe añadir un número de teléfono correcto", mensaje());
        telefono.setText("942000101");
        // 99999 is rejected as a postal code, while 39700 is accepted on the next tap.
        cp.setText("99999");
        actualizar.performClick();
        assertEquals("Debe añadir un código postal correcto", mensaje());
        cp.setText("39700");
        ((EditText) ficha.findViewById(R.id.direccion)).setText("");
        actualizar.performClick();
        assertEquals("Debe rellenar todos los campos no opcionales", mensaje());
        // Validation failures send nothing, so the server keeps the original address.
        assertEquals("Calle Ardigales 12", infoComercio().getString("direccion"));
    }

    @Test
    public void b5AnadirUnAdministrador() throws Exception {
        Arranque.dispositivo(PEDRO);
        AdministradoresActivity admin = administradores(panel(miCuenta(inicio())));
        ListView lista = admin.findViewById(R.id.lista_administradores);
        // Row 0 is the owner, with Propietario in place of the action button, and row 1 is the
        // existing administrator.
        assertEquals("Pedro Gómez", fila(lista, 0));
        assertEquals("Propietario", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnClick)).getText().toString());
        assertEquals("Ana", fila(lista, 1));

        ((EditText) admin.findViewById(R.id.campoNombre)).setText("Javier");
        ((EditText) admin.findViewById(R.id.campoNumero)).setText("600111004");
        admin.findViewById(R.id.btnCrear).performClick();
        Arranque.esperar(() -> "Administrador añadido con éxito".equals(mensaje()));
        // The new administrator is stored with idDelegado 2 next to the name and number.
        assertTrue(empleados().toString().contains("\"nombre\":\"Javier\",\"idDelegado\":\"2\",\"numero\":\"600111004\""));
    }

    @Test
    public void b5LosErroresEditarYEliminar() throws Exception {
        Arranque.dispositivo(PEDRO);
        AdministradoresActivity admin = administradores(panel(miCuenta(inicio())));
        ListView lista = admin.findViewById(R.id.lista_administradores);
        EditText nombre = admin.findViewById(R.id.campoNombre), numero = admin.findViewById(R.id.campoNumero);
        View crear = admin.findViewById(R.id.btnCrear);

        crear.performClick();
        assertEquals("El campo nombre y el campo numero son obligatorios", mensaje());
        nombre.setText("Yo");
        // The user's own number is refused even when written with spaces.
        numero.setText("600 111 002");
        crear.performClick();
        assertEquals("No puedes añadir tu número de teléfono", mensaje());
        numero.setText("699999999");
        crear.performClick();
        // A number the server does not know is refused once the server answers, so the message is
        // waited on.
        Arranque.esperar(() -> "El número de teléfono del nuevo administrador tiene que estar registrado en Ejemplia Castro Urdiales".equals(mensaje()));
        nombre.setText("Ana otra vez");
        numero.setText("600111005");
        crear.performClick();
        Arranque.esperar(() -> "Este usuario ya es administrador de tu negocio".equals(mensaje()));

        // The row's action button opens a popup offering Editar and Eliminar.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.btnClick).performClick();
        pulsar(menuEmergente(), "Editar");
        assertEquals("Ana", nombre.getText().toString());
        // While editing, the number field is locked, and Crear saves the new name instead of
        // adding someone.
        assertFalse(numero.isEnabled());
        nombre.setText("Ana López");
        crear.performClick();
        Arranque.esperar(() -> "Administrador editado con éxito".equals(mensaje()));
        assertTrue(empleados().toString().contains("\"nombre\":\"Ana López\""));

        lista.getAdapter().getView(1, null, lista).findViewById(R.id.btnClick).performClick();
        pulsar(menuEmergente(), "Eliminar");
        assertEquals("¿Estás seguro de eliminar a Ana?", mensaje());
        boton(DialogInterface.BUTTON_POSITIVE);
        // empleados declares throws Exception, so the lambda catches it and counts a failed read
        // as not done yet. The owner is not in this list, so removing the only other administrator
        // leaves it empty.
        Arranque.esperar(() -> {
            try {
                return empleados().length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void b6LasPaginasDelPlanSeAbrenEnElNavegador() throws Exception {
        Arranque.dispositivo(PEDRO);
        MiCuentaDeNegocio panel = panel(miCuenta(inicio()));
        panel.findViewById(R.id.btnRenovar).performClick();
        // With no plan, the dashboard's main button opens the purchase page.
        assertEquals("https://ciudad.portalia.example/" + COMPRAR, navegador(panel));
        // The LinkedHashMap keeps the menu entries in the order they are tried.
        Map<String, String> paginas = new LinkedHashMap<>();
        paginas.put("Contratar Plan de Ofertas", "https://ciudad.portalia.example/" + COMPRAR);
        paginas.put("Contratar Plan Negocio Destacado", "https://ciudad.portalia.example/tarifa-low-cost.php?comercio=MTAx");
        paginas.put("Ver mis facturas", "https://ciudad.portalia.example/facturas.php?comercio=MTAx");
        for (Map.Entry<String, String> pagina : paginas.entrySet()) {
            panel.findViewById(R.id.cajaOtrasAcciones).performClick();
            pulsar(menuEmergente(), pagina.getKey());
            assertEquals(pagina.getValue(), navegador(panel));
        }
        // Opening the pages records statistics on the server, and the first recorded one names
        // stadistics_users_app.
        Arranque.esperar(() -> servidor.estadisticas().size() >= 3);
        assertTrue(servidor.estadisticas().get(0).contains("stadistics_users_app"));
        assertEquals("{\"fecha_cad\":\"0000\"}", creditos());

        // The plan ends while the dashboard is open: Mis ofertas then offers the purchase, for this user
        servidor.setPlan("101", dia(60));
        // Trace: the dashboard opens under a 60-day plan, then the plan is set to end today before
        // Mis ofertas is tapped. Mis ofertas checks the plan again and shows the renew modal,
        // whose page has a different base address from the dashboard's.
        MiCuentaDeNegocio otro = panel(miCuenta(inicio()));
        servidor.setPlan("101", dia(0));
        otro.findViewById(R.id.cajaVerMisOfertas).performClick();
        MisOfertas mis = Arranque.seguir(otro, MisOfertas.class);
        dialogo().findViewById(R.id.btnRenovar).performClick();
        assertEquals("https://tienda.example/" + COMPRAR, navegador(mis));
    }

    @Test
    public void b7LaOfertaPublicadaDesdeUnPush() {
        Arranque.dispositivo(PEDRO);
        Map<String, String> datos = new HashMap<>();
        datos.put("idComercio", "101");
        datos.put("txtNoPublicado", "true");
        datos.put("nuevaFechaFin", "30/9/2026");
        datos.put("numCreditos", dia(60));
        datos.put("nombre", "Bar El Puerto");
        datos.put("direccion", "Calle Ardigales 12");
        datos.put("cp", "39700");
        datos.put("localidad", "Castro Urdiales");
        datos.put("telefono", "942000101");
        // The push is turned into a notification, and the intent its tap would start opens
        // OfertaPublicadaActivity.
        OfertaPublicadaActivity publicada = Robolectric.buildActivity(OfertaPublicadaActivity.class, notificacion("PopUp", datos)).setup().get();
        // With txtNoPublicado as true, the screen shows the success title and the active button
        // box; the three-offers message, in the second push, shows the inactive box instead.
        assertEquals("Enhorabuena, tu oferta se ha publicado correctamente", texto(publicada, R.id.txtTituloOferta));
        // The date shown is nuevaFechaFin, not numCreditos.
        assertEquals("30/9/2026", texto(publicada, R.id.txtCreditos));
        assertEquals(View.VISIBLE, publicada.findViewById(R.id.cajaBotonesActivos).getVisibility());

        publicada.findViewById(R.id.btnVerMisOfertas).performClick();
        Intent mis = Arranque.siguiente(publicada);
        assertEquals(MisOfertas.class.getName(), mis.getComponent().getClassName());
        assertEquals("101", mis.getStringExtra("id"));
        publicada.findViewById(R.id.btnMiFicha).performClick();
        assertEquals(ComercioActivity.class.getName(), Arranque.siguiente(publicada).getComponent().getClassName());
        publicada.findViewById(R.id.btnPublicarOtraOferta).performClick();
        Intent otra = Arranque.siguiente(publicada);
        assertEquals(PublicarOferta2.class.getName(), otra.getComponent().getClassName());
        // Each follow-up screen gets business 101 from the push data.
        assertEquals("101", otra.getStringExtra("idComercio"));

        datos.put("txtNoPublicado", "Tu oferta se ha añadido correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta");
        OfertaPublicadaActivity noActiva = Robolectric.buildActivity(OfertaPublicadaActivity.class, notificacion("PopUp", datos)).setup().get();
        assertEquals(View.VISIBLE, noActiva.findViewById(R.id.cajaBotonesInactivos).getVisibility());
        noActiva.findViewById(R.id.btnVerMisOfertas1).performClick();
        assertEquals(MisOfertas.class.getName(), Arranque.siguiente(noActiva).getComponent().getClassName());
    }

    @Test
    public void b8ElPuntoElegidoTrasGirarLaPantalla() {
        Arranque.dispositivo(PEDRO);
        // As Mi cuenta opens the form for a new business
        Intent alta = new Intent(RuntimeEnvironment.getApplication(), RegistrarNegocio1.class).putExtra("idComercio", "false");
        ActivityController<RegistrarNegocio1> negocio = Robolectric.buildActivity(RegistrarNegocio1.class, alta).setup();
        GoogleMap mapa = ((MapView) negocio.get().findViewById(R.id.mapa)).getMap();
        // Waits until the map's camera latitude passes 43, showing that the map has been set up.
        Arranque.esperar(() -> mapa.getCameraPosition().target.latitude > 43);
        mapa.performMapClick(new LatLng(43.38, -3.22));
        // A map click starts ModalMap for a result; its intent and request code are kept so the
        // picker can be built and its answer delivered.
        ShadowActivity.IntentForResult abrir = shadowOf(negocio.get()).getNextStartedActivityForResult();
        ModalMap modal = Robolectric.buildActivity(ModalMap.class, abrir.intent).setup().get();
        MapView enModal = modal.findViewById(R.id.mapa);
        Arranque.esperar(() -> !enModal.getMap().getMarkers().isEmpty());
        enModal.getMap().performMapClick(new LatLng(43.3901, -3.2255));
        modal.findViewById(R.id.btnGuardar).performClick();

        // The screen was turned while the picker was open: the form is made again and gets the
        // point before its map is ready
        negocio.pause().stop();
        // Recreating the form and delivering the result both run inside sinEsperarAlServidor, so
        // the point reaches the new form before its map is ready.
        Arranque.sinEsperarAlServidor(() -> {
            negocio.recreate();
            negocio.get().onActivityResult(abrir.requestCode, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        });
        GoogleMap otro = ((MapView) negocio.get().findViewById(R.id.mapa)).getMap();
        // The new map must end centred exactly on the chosen point, so the form has to keep the
        // point until its map can use it.
        Arranque.esperar(() -> new LatLng(43.3901, -3.2255).equals(otro.getCameraPosition().target));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity inicio() {
        MainActivity main = Arranque.arrancar();
        // Returns only once the drawer menu holds item 9; the helpers that tap the drawer header
        // rely on this.
        Arranque.esperar(() -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(9) != null);
        return main;
    }

    /**
     * Taps the drawer header and waits for Mi cuenta in its business layout, with the business
     * list's adapter set.
     */
    private static MiCuentaFragment miCuenta(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        // With businesses, Mi cuenta reloads itself in the business layout (argument "Comercios")
        Arranque.esperar(() -> Arranque.actual(main) instanceof MiCuentaFragment && Arranque.actual(main).getView() != null
                && Arranque.actual(main).getArguments().getString("Comercios") != null
                && ((ListView) Arranque.actual(main).getView().findViewById(R.id.listaMisNegocios)).getAdapter() != null);
        return (MiCuentaFragment) Arranque.actual(main);
    }

    /** Mi cuenta's first business row. */
    private static MiCuentaDeNegocio panel(MiCuentaFragment cuenta) {
        ListView negocios = cuenta.getView().findViewById(R.id.listaMisNegocios);
        // Clicking a view built by getView only works because the adapter gives each row view its
        // own click listener; a ListView item listener would not fire this way.
        negocios.getAdapter().getView(0, null, negocios).performClick();
        return Arranque.seguir(cuenta.getActivity(), MiCuentaDeNegocio.class);
    }

    private static MisOfertas misOfertas(MiCuentaDeNegocio panel) {
        panel.findViewById(R.id.cajaVerMisOfertas).performClick();
        MisOfertas mis = Arranque.seguir(panel, MisOfertas.class);
        // Returns once the offers list has an adapter, so callers can read its rows straight away.
        Arranque.esperar(() -> ((ListView) mis.findViewById(R.id.lista_ofertas)).getAdapter() != null);
        return mis;
    }

    private static FichaComercio fichaComercio(MiCuentaDeNegocio panel) {
        panel.findViewById(R.id.cajaOtrasAcciones).performClick();
        pulsar(menuEmergente(), "Editar ficha de negocio");
        return Arranque.seguir(panel, FichaComercio.class);
    }

    private static AdministradoresActivity administradores(MiCuentaDeNegocio panel) {
        panel.findViewById(R.id.cajaOtrasAcciones).performClick();
        pulsar(menuEmergente(), "Administradores cuenta");
        AdministradoresActivity admin = Arranque.seguir(panel, AdministradoresActivity.class);
        Arranque.esperar(() -> ((ListView) admin.findViewById(R.id.lista_administradores)).getAdapter() != null);
        return admin;
    }

    /** Fills the offer form, opens the preview and waits for it to fill in. */
    private static DetalleOferta detalle(PublicarOferta2 formulario, String titulo, int dias, int... excluidos) {
        verOferta(formulario, titulo, dias, excluidos);
        return cargada(Arranque.seguir(formulario, DetalleOferta.class));
    }

    /** Fills the offer form (title, end date in n days, weekdays to leave out) and taps Ver oferta. */
    private static void verOferta(PublicarOferta2 formulario, String titulo, int dias, int... excluidos) {
        ((EditText) formulario.findViewById(R.id.campoTitulo)).setText(titulo);
        ((EditText) formulario.findViewById(R.id.campoContenido)).setText("Toda la semana en la barra.");
        formulario.findViewById(R.id.campoFechaFin).performClick();
        // The end-date field opens a DatePickerDialog, which is picked up as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        // Calendar's zero-based month is what DatePickerDialog.updateDate expects.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that anything the OK button posted runs before days are
        // ticked and the preview opens.
        shadowOf(Looper.getMainLooper()).idle();
        // setChecked ticks each excluded day whatever its current state, which a click would not
        // guarantee.
        for (int id : excluidos) ((CheckBox) formulario.findViewById(id)).setChecked(true);
        formulario.findViewById(R.id.btnVerOferta).performClick();
    }

    /** Waits for the preview to get the business's offers from the server and fill in. */
    private static DetalleOferta cargada(DetalleOferta detalle) {
        // The preview's hasta text only starts with Se publicará once it has filled in.
        Arranque.esperar(() -> texto(detalle, R.id.hasta).startsWith("Se publicará"));
        return detalle;
    }

    /** Taps Publicar in the preview, runs the upload as the upload service does, returns the result modal's text. */
    private static String publicar(DetalleOferta detalle) {
        cargada(detalle).findViewById(R.id.btnPublicar).performClick();
        // Publishing goes through the upload service, so subir runs it before the result modal can
        // appear.
        subir();
        Arranque.esperar(() -> dialogo() != null && dialogo().findViewById(R.id.txtTituloOferta) != null);
        return ((TextView) dialogo().findViewById(R.id.txtTituloOferta)).getText().toString();
    }

    /** The verification form as RegistrarNegocio1 opens it for a new business with this photo path, filled in, for PEDRO. */
    private static RegistrarNegocio2 verificacion(String filePath) {
        // Registers PEDRO and starts the app before the form is built directly with the extras the
        // first step passes.
        Arranque.dispositivo(PEDRO);
        inicio();
        Intent paso1 = new Intent(RuntimeEnvironment.getApplication(), RegistrarNegocio2.class).putExtra("idComercio", "false")
                .putExtra("nombreComercio", "Heladería Sotileza").putExtra("filePath", filePath);
        RegistrarNegocio2 paso2 = Robolectric.buildActivity(RegistrarNegocio2.class, paso1).setup().get();
        ((EditText) paso2.findViewById(R.id.razonSocial)).setText("Sotileza Helados S.L.");
        ((EditText) paso2.findViewById(R.id.nifEmpresa)).setText("B39654321");
        ((EditText) paso2.findViewById(R.id.nombre)).setText("Pedro Gómez");
        ((CheckBox) paso2.findViewById(R.id.checkBox)).setChecked(true);
        return paso2;
    }

    private static String fotoSotileza() throws Exception {
        File foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sotileza.png");
        // Writes a blank 320x240 PNG at an absolute path the upload can read, unlike the bare name
        // used in the failing tests.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", foto);
        return foto.getAbsolutePath();
    }

    private static void subir() {
        Intent[] servicio = new Intent[1];
        // getNextStartedService hands out each recorded start only once, and the array holder lets
        // the lambda keep it; the wait covers a service started after the tap.
        Arranque.esperar(() -> (servicio[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // UploadService is built from the recorded intent and given one start command, with flags
        // 0 and start id 1.
        Robolectric.buildService(UploadService.class, servicio[0]).create().startCommand(0, 1);
    }

    /** Picks a picture with the screen's photo button, the gallery app answering with one PNG of 320x240. */
    private static void foto(Activity a, int boton) throws Exception {
        // Galeria.foto is static because Robolectric creates the provider instance itself. The
        // provider and the stream supplier are both in place before the button is tapped.
        Galeria.foto = new File(RuntimeEnvironment.getApplication().getFilesDir(), "terraza.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", Galeria.foto);
        Robolectric.setupContentProvider(Galeria.class, "media");
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // Reads of the content uri return the PNG's bytes; the IOException is wrapped because the
        // supplier cannot throw checked exceptions.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(Galeria.foto);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        a.findViewById(boton).performClick();
        ListView opciones = ((AlertDialog) dialogo()).getListView();
        // The gallery is the last option in the picture dialog's list.
        int galeria = opciones.getAdapter().getCount() - 1;
        opciones.performItemClick(opciones.getAdapter().getView(galeria, null, opciones), galeria, galeria);
        Intent selector = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser's intent is answered with RESULT_OK and the content uri as its data.
        shadowOf(a).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The gallery's media provider: the picture's name and path. */
    public static class Galeria extends ContentProvider {
        /**
         * Set by foto before each pick and read by query.
         */
        static File foto;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columnas, String s, String[] a, String orden) {
            // Answers every query with a single row: the DATA column gets the file's absolute
            // path, and every other requested column gets its name.
            MatrixCursor c = new MatrixCursor(columnas);
            Object[] fila = new Object[columnas.length];
            for (int i = 0; i < columnas.length; i++) {
                fila[i] = columnas[i].equals(MediaStore.Images.Media.DATA) ? foto.getAbsolutePath() : foto.getName();
            }
            c.addRow(fila);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Push data that names business 101 under both idComercio and id.
     */
    private static Intent push(String accion) {
        Map<String, String> datos = new HashMap<>();
        datos.put("idComercio", "101");
        datos.put("id", "101");
        return notificacion(accion, datos);
    }

    /** A push with a notification, as the push service hands it on; returns the intent its tap opens. */
    private static Intent notificacion(String accion, Map<String, String> datos) {
        // Builds the messaging service and hands it a message whose notification carries accion as
        // its third value.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(datos, new RemoteMessage.Notification("Fensatix", "Tu oferta", accion)));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back the notification posted with id 0 and returns the intent saved in its
        // PendingIntent.
        return shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
    }

    /** The page the next Navegador started by this activity loads. */
    private static String navegador(Activity activity) {
        Navegador nav = Arranque.seguir(activity, Navegador.class);
        return shadowOf((WebView) nav.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String dia(int dias) {
        return fecha(dias, "dd/MM/yyyy");
    }

    /**
     * Today plus dias days, in the given pattern: dia(0) is today and negative counts go back.
     */
    private static String fecha(int dias, String formato) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        return new SimpleDateFormat(formato).format(c.getTime());
    }

    private static String post(String endpoint, String accion) throws Exception {
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        // Every read-back sends the same fixed coordinate, phone and business code 101 with the
        // app's code; the endpoint and action pick the data.
        p.put("coordenada", "42.365645,-5.363241");
        p.put("telefono", "555000111");
        p.put("codigo", "101");
        p.put("app", Metodos.getCodigoApp());
        return HttpRequest.makePost(Metodos.getUrlApi() + endpoint, p, accion);
    }

    /** The offer of business 101 with that title in the server's list (active or not), or null. */
    private static JSONObject oferta(String lista, String titulo) throws Exception {
        // The list name is sent as the action, so a single call reads either active or non-active
        // offers; the first title match is returned.
        JSONArray ofertas = new JSONArray(post("get_offerts_commerce", lista));
        for (int i = 0; i < ofertas.length(); i++) {
            if (ofertas.getJSONObject(i).getString("titulo").equals(titulo)) return ofertas.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject infoComercio() throws Exception {
        return new JSONObject(post("info_commerce", "data_info_commerce"));
    }

    private static JSONArray empleados() throws Exception {
        return new JSONArray(post("get_empleado", "data_get_empleado_commerce"));
    }

    private static String creditos() throws Exception {
        return post("get_credits_commerce", "get_credits");
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String fila(ListView lista, int i) {
        // Reads nombreComercio in the row, which holds offer titles and administrator names alike.
        return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.nombreComercio)).getText().toString();
    }

    private static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    private static String mensaje() {
        // Null when there is no dialog or it has no standard message view, so equals checks inside
        // waits stay false instead of throwing.
        TextView m = dialogo() == null ? null : dialogo().findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    private static void boton(int cual) {
        ((AlertDialog) dialogo()).getButton(cual).performClick();
        // Idles the main looper so the button's follow-up work runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
