/*
 * Shows a business owner's account page: the business's name, address and header image, the status
 * of its offers plan, a statistics box, and a popup of further actions that open other screens or
 * web pages. onCreate runs three background requests one after another and waits on each. The
 * first is the business's offers list, which is only counted. The second is the plan expiry value,
 * which getResult stores in numCreditos. The third is the business details, which setResult turns
 * into views and click handlers. numCreditos must be set before setResult runs, because the status
 * panel and both offer buttons compare it with today's date.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one business account, identified by the idUsuario, id and propietario intent
 * extras; most of its state is filled once during onCreate and then read by listeners built in
 * setResult.
 */
public class MiCuentaDeNegocio extends AppCompatActivity {
    private String idUsuario;
    GestorDB gestorDB;
    Metodos metodo;
    /**
     * Despite its name, this holds the fecha_cad value from the credits request: either a
     * dd/MM/yyyy expiry date or the literal "0000", which the code treats as an inactive plan; it
     * stays null if that response fails to parse.
     */
    private String numCreditos;
    /**
     * Set only by setResult when numCreditos is not "0000" and parses as a date; the statistics
     * visibility check reads it and treats null as "no date".
     */
    Date convertedDate;
    /**
     * Captured together with convertedDate in setResult; the statistics check reads it only after
     * confirming convertedDate is not null, thanks to short-circuit evaluation.
     */
    Calendar calendario;
    private String idComercio;
    private String idPropietario;
    /**
     * Screen size in pixels from Metodos, used to size and resize the header image.
     */
    private Double screenWidth, screenHeight;
    CargarJson cargarJson;
    /**
     * Statistics values read from optional keys of the details response; any key the server omits
     * leaves its field null, and alertEstadisticas shows whatever is here.
     */
    private String likes, views, favs, init, updated, initL, updatedL, dias;
    /**
     * Created by GetCreditosAsync.onPreExecute and dismissed at the end of setResult, so the
     * credits task has to be executed before setResult is called.
     */
    ProgressDialog mProgressDialog;

    /**
     * Number of offers returned by the offers request; stays 0 when that request returns null,
     * empty text or invalid JSON.
     */
    protected int numOfertas;
    ScrollView scrollView;


    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * Same action string as the platform's connectivity-change broadcast, so the receiver is
     * notified when network state changes while it is registered.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate moment to Firebase Performance's app-start trace under
        // the fully qualified class name; onStart and onResume do the same for their phases.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_cuenta_de_negocio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // Only sets the initial visibility of the no-internet banner from the connectivity state
        // at creation time.
        if (Metodos.isInternetconnected(this.getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        scrollView = (ScrollView) findViewById(R.id.scroll);

        // Reset before the offers request so a failed request leaves a count of zero rather than a
        // previous value.
        numOfertas = 0;

        // The extras are logged before use; idUsuario, id and propietario are the keys the page
        // depends on.
        Bundle extras = getIntent().getExtras();
        Log.e("INTENT DATA", extras.toString());
        Log.e("INTENT DATA", getIntent().getData() + "|");
        Log.e("INTENT DATA", getIntent().getDataString() + "|");
        Log.e("INTENT DATA", getIntent().getStringExtra("idUsuario") + "|");
        Log.e("INTENT DATA", getIntent().getStringExtra("id") + "|");
        Log.e("INTENT DATA", getIntent().getStringExtra("propietario") + "|");

        idUsuario = getIntent().getStringExtra("idUsuario");
        // String.replace replaces every occurrence, so the first call already removes all
        // double-quote characters; for example an extra of "\"42\"" becomes 42 before it is sent
        // as the commerce code.
        idComercio = getIntent().getStringExtra("id").replace("\"", "").replace("\"", "");
        // The owner id is cleaned the same way so it can be compared with idUsuario when the popup
        // decides whether to offer the administrators item.
        idPropietario = getIntent().getStringExtra("propietario").replace("\"", "").replace("\"", "");
        screenWidth = Metodos.getScreenWidth(this);
        screenHeight = Metodos.getScreenHeight(this);

        gestorDB = new GestorDB(getApplicationContext());
        metodo = new Metodos();

        // execute(...).get() waits for the background request to finish, so onCreate continues
        // only once the offers response, or null on an IOException, is available.
        CargarXml cargarXml = new CargarXml();
        try {
            String result = cargarXml.execute(idComercio).get();
            if (result != null && !result.equals("")) {
                try {
                    // Each array element becomes an Oferta holding only its id; only the size of
                    // the list is kept, in numOfertas.
                    ArrayList<Oferta> arrOfertas = new ArrayList<Oferta>();
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Oferta objecto = new Oferta();
                        objecto.setId(item.getString("id"));
                        arrOfertas.add(objecto);
                    }
                    numOfertas = arrOfertas.size();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }


        // Created here but executed only after the credits response has been handled, so setResult
        // always sees numCreditos already filled when that request succeeded.
        cargarJson = new CargarJson();
        GetCreditosAsync getCreditosAsync = new GetCreditosAsync();
        String response=null;
        try {
            // execute() first runs onPreExecute on this thread, which shows mProgressDialog; get()
            // then waits for the credits request to return.
            response = getCreditosAsync.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Mi Cuenta de Negocio");
        }


        // On API levels below 19 the content view gets an explicit white background drawable.
        if (Build.VERSION.SDK_INT < 19) {
            findViewById(R.id.content_mi_cuenta_de_negocios).setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.white));
        }

        // getResult is skipped when the credits request failed, and numCreditos then stays null.
        if (response != null) {
            getResult(response);
            getCreditosAsync.cancel(true);
        }

        try {
            // The details request runs last; its response, or null, goes straight to setResult,
            // which builds the page and closes the progress dialog.
            setResult(cargarJson.execute().get());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


        // Posting the scroll defers it until after the next layout pass, when the content height
        // is known, so the view can move to the bottom of the page.
        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                                scrollView.scrollTo(0, scrollView.getBottom());
                                scrollView.arrowScroll(View.FOCUS_DOWN);
                            }
                        }
        );
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio");
        super.onResume();
        // Registered on every resume and unregistered on every pause; the two calls must stay
        // paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Parses the credits response and copies its fecha_cad string into numCreditos; a missing key
     * or invalid JSON only prints the stack trace and leaves the field unchanged.
     */
    private void getResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            numCreditos = json.getString("fecha_cad");
        } catch (JSONException ex) {
            ex.printStackTrace();

        }
    }

    /**
     * "destacado" flag from the details response; the value "0" together with an inactive plan
     * hides the statistics box.
     */
    protected String destacado;

    /**
     * Fills the page from the details JSON, computes the plan status from numCreditos, wires every
     * clickable area and finally closes the progress dialog. When result is null or empty only the
     * renew button is wired. Any exception inside the try, such as a missing required key or a
     * non-numeric size, stops the rest of that block but still reaches the code after it.
     */
    private void setResult(String result) {
        if (result != null && !result.equals("")) {
            try {
                // Declared final so the anonymous click listeners below can capture them.
                final String nombre, direccion, telefono, web, descripcion, alto, ancho, img, horario, detalle, email, facebook, twitter, instagram, localidad, cp, nombreTipo, latitud, longitud;
                Log.e("JSON GENERADO", result);
                JSONObject json = new JSONObject(result);

                // Each getString here throws JSONException if its key is missing, which skips the
                // rest of the view setup.
                nombre = json.getString("nombre");
                telefono = json.getString("telefono");
                web = json.getString("web");
                descripcion = json.getString("descripcion");
                direccion = json.getString("direccion");
                email = json.getString("email");
                img = json.getString("img");
                localidad = json.getString("localidad");
                cp = json.getString("cp");
                ancho = json.getString("ancho");
                alto = json.getString("alto");
                nombreTipo = json.getString("nombreTipo");
                horario = json.getString("horario");
                detalle = json.getString("detalle");
                facebook = json.getString("facebook");
                twitter = json.getString("twitter");
                instagram = json.getString("instagram");
                latitud = json.getString("latitud");
                longitud = json.getString("longitud");
                destacado = json.getString("destacado");
                // The statistics keys are optional and are read only when present.
                if (json.has("likes")) {
                    likes = json.getString("likes");
                }
                if (json.has("favs")) {
                    favs = json.getString("favs");
                }

                if (json.has("views")) {
                    views = json.getString("views");
                }

                if (json.has("init")) {
                    init = json.getString("init");
                }

                if (json.has("updated")) {
                    updated = json.getString("updated");
                }

                if (json.has("initl")) {
                    initL = json.getString("initl");
                }

                if (json.has("updatedl")) {
                    updatedL = json.getString("updatedl");
                }

                if (json.has("dias")) {
                    dias = json.getString("dias");
                }
                TextView txtNombre = (TextView) findViewById(R.id.nombre);
                TextView txtDireccion = (TextView) findViewById(R.id.direccion);
                TextView txtTelefono = (TextView) findViewById(R.id.telefono);
                ImageView imgHeader = (ImageView) findViewById(R.id.imgHeader);
                LinearLayout cajaPublicarOferta = (LinearLayout) findViewById(R.id.cajaPublicarOferta);
                LinearLayout cajaVerMisOfertas = (LinearLayout) findViewById(R.id.cajaVerMisOfertas);

                final LinearLayout cajaOtrasAcciones = (LinearLayout) findViewById(R.id.cajaOtrasAcciones);
                TextView txtVerMisOfertas = (TextView) findViewById(R.id.txtVerMisOfertas);
                txtVerMisOfertas.setText("Ver mis ofertas");

                txtNombre.setText(nombre);
                // Joins street, postal code and town; for example direccion "D", cp "P" and
                // localidad "L" display as "D. P L".
                txtDireccion.setText(direccion + ". " + cp + " " + localidad);
                txtTelefono.setText(telefono);


                // The same icon font from assets is handed to FontManager for the three action
                // boxes and the statistics arrow.
                Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
                FontManager.markAsIconContainer(cajaPublicarOferta, font);
                FontManager.markAsIconContainer(cajaOtrasAcciones, font);
                FontManager.markAsIconContainer(cajaVerMisOfertas, font);
                FontManager.markAsIconContainer(findViewById(R.id.txtEstadisticasFlecha), font);

                cajaPublicarOferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The expiry string is read at click time, so the check uses the current
                        // date rather than the date when the page was built.
                        String str = numCreditos;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                        try {
                            // SimpleDateFormat parses to midnight at the start of the given day.
                            // The "0000" value and a null numCreditos both end up in the catch
                            // below, so they get the same no-credits dialog as an expired plan.
                            Date convertedDate = sdf.parse(str);

                            final Calendar c = Calendar.getInstance();
                            // The screen opens only while now is not after that midnight. Because
                            // the current time carries hours and minutes, equals matches only at
                            // that exact millisecond, so on the expiry day itself the dialog is
                            // shown instead.
                            if (c.getTime().before(convertedDate) || c.getTime().equals(convertedDate)) {
                                Intent intent = new Intent(MiCuentaDeNegocio.this, PublicarOferta2.class);
                                // The "creditos" extra carries the expiry string, not a number.
                                intent.putExtra("creditos", numCreditos);
                                intent.putExtra("nombre", nombre);
                                intent.putExtra("direccion", direccion);
                                intent.putExtra("telefono", telefono);
                                intent.putExtra("idComercio", idComercio);
                                intent.putExtra("cp", cp);
                                intent.putExtra("localidad", localidad);
                                startActivity(intent);
                            } else {
                                alertNoCreditos();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            alertNoCreditos();
                        }
                    }
                });
                cajaVerMisOfertas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same expiry gate as the publish box; this one opens the offers list and
                        // passes the address already joined rather than its parts.
                        String str = numCreditos;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date convertedDate = sdf.parse(str);

                            final Calendar c = Calendar.getInstance();
                            if (c.getTime().before(convertedDate) || c.getTime().equals(convertedDate)) {
                                Intent intent = new Intent(MiCuentaDeNegocio.this, MisOfertas.class);
                                intent.putExtra("creditos", numCreditos);
                                intent.putExtra("nombre", nombre);
                                // MisOfertas receives the joined address, and the commerce id
                                // under both "id" and "idComercio".
                                intent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                                intent.putExtra("telefono", telefono);
                                intent.putExtra("nombreTipo", nombreTipo);
                                intent.putExtra("id", idComercio);
                                intent.putExtra("idComercio", idComercio);
                                intent.putExtra("idUsuario", idUsuario);
                                startActivity(intent);
                            } else {
                                alertNoCreditos();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            alertNoCreditos();
                        }
                    }
                });


                TextView txtCreditos = (TextView) findViewById(R.id.txtCreditos);
                TextView txtSuscripcion = (TextView) findViewById(R.id.textView69);
                TextView txtCadu = (TextView) findViewById(R.id.textView22);
                TextView txtSaldoInicial = (TextView) findViewById(R.id.txtSaldoInicial);
                TextView txtSaldoMensaje = (TextView) findViewById(R.id.textView10);
                Button btnRenovar = (Button) findViewById(R.id.btnRenovar);

                String str = numCreditos;
                // "0000" selects the inactive presentation (placeholder arrow, INACTIVO, ACTIVAR
                // button) without parsing any date, so convertedDate stays null on this path.
                if (numCreditos.equals("0000")) {
                    txtCreditos.setText("-------->");
                    txtSuscripcion.setText(txtSuscripcion.getText().toString());
                    txtCadu.setText("INACTIVO");
                    btnRenovar.setText("ACTIVAR");
                    if (txtSaldoMensaje != null) {
                        txtSaldoMensaje.setText("Actívalo o contacta con nosotros");
                    }
                } else {

                    txtCreditos.setText(numCreditos);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // Assigns the fields read later by the statistics visibility check.
                        convertedDate = sdf.parse(str);

                        calendario = Calendar.getInstance();
                        // Uses only before(), so once the current moment reaches the parsed
                        // midnight the panel shows CADUCÓ and RENOVAR.
                        if (calendario.getTime().before(convertedDate)) {
                            txtSuscripcion.setText(txtSuscripcion.getText().toString());
                            txtCadu.setText("ACTIVO\nHASTA");
                            btnRenovar.setText("AMPLIAR");
                        } else {
                            txtSuscripcion.setText(txtSuscripcion.getText().toString());
                            txtCadu.setText("CADUCÓ\nEL");
                            btnRenovar.setText("RENOVAR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                View.OnClickListener listener;
                // Each click builds a fresh PopupMenu anchored to the "other actions" box; the
                // menu items are added after the listener is set, and their ids are the values
                // matched in the switch.
                cajaOtrasAcciones.setOnClickListener(listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(MiCuentaDeNegocio.this, cajaOtrasAcciones);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            public boolean onMenuItemClick(MenuItem item) {
                                Intent intent;
                                // Item ids map to destinations: 3 and 4 open the business card to
                                // view or edit, 5, 10, 18 and 99 open web pages in Navegador, 16
                                // opens the administrators screen, 17 opens the contact modal, and
                                // 19 shows the commerce code.
                                switch (item.getItemId()) {
                                    case 2:

                                        intent = new Intent(MiCuentaDeNegocio.this, MisOfertas.class);
                                        intent.putExtra("creditos", numCreditos);
                                        intent.putExtra("nombre", nombre);
                                        intent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                                        intent.putExtra("telefono", telefono);
                                        intent.putExtra("nombreTipo", nombreTipo);
                                        intent.putExtra("id", idComercio);
                                        intent.putExtra("idComercio", idComercio);
                                        intent.putExtra("idUsuario", idUsuario);
                                        startActivity(intent);

                                        break;
                                    case 3:
                                        // The "miFicha" extra set to "true" and "tipoComercio" set
                                        // to "null" are passed as strings, along with the
                                        // coordinates from the details response.
                                        intent = new Intent(MiCuentaDeNegocio.this, ComercioActivity.class);
                                        intent.putExtra("anterior", "Ficha de mi comercio");
                                        intent.putExtra("tipoComercio", "null");
                                        intent.putExtra("miFicha", "true");
                                        intent.putExtra("idComercio", idComercio);
                                        intent.putExtra("latitud", latitud);
                                        intent.putExtra("longitud", longitud);
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        // Passes every detail field to the edit screen, giving the
                                        // street on its own as "calle" and the joined address as
                                        // "direccion".
                                        intent = new Intent(MiCuentaDeNegocio.this, FichaComercio.class);
                                        intent.putExtra("creditos", numCreditos);
                                        intent.putExtra("nombre", nombre);
                                        intent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                                        intent.putExtra("calle", direccion);
                                        intent.putExtra("cp", cp);
                                        intent.putExtra("nombreTipo", nombreTipo);
                                        intent.putExtra("localidad", localidad);
                                        intent.putExtra("telefono", telefono);
                                        intent.putExtra("id", idComercio);
                                        intent.putExtra("idComercio", idComercio);
                                        intent.putExtra("idUsuario", idUsuario);
                                        intent.putExtra("img", img);
                                        intent.putExtra("ancho", ancho);
                                        intent.putExtra("alto", alto);
                                        intent.putExtra("web", web);
                                        intent.putExtra("descripcion", descripcion);
                                        intent.putExtra("email", email);
                                        intent.putExtra("horario", horario);
                                        intent.putExtra("detalle", detalle);
                                        intent.putExtra("facebook", facebook);
                                        intent.putExtra("twitter", twitter);
                                        intent.putExtra("instagram", instagram);
                                        intent.putExtra("latitud", latitud);
                                        intent.putExtra("longitud", longitud);
                                        startActivity(intent);
                                        break;
                                    case 5:
                                        // Records a statistic through MainActivity.addEstadistica
                                        // with fixed arguments before opening the page.
                                        new MainActivity().addEstadistica("0", "0", "9", "1", getApplicationContext());
                                        // The commerce id is passed through
                                        // Metodos.codificarBase64 before being added to the query
                                        // string.
                                        String url = "https://ciudad.portalia.example/tarifa-low-cost.php?comercio=" + Metodos.codificarBase64(idComercio);
                                        intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("anterior", "Mi Cuenta de Negocio");
                                        startActivity(intent);
                                        break;
                                    case 18:
                                        intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                                        intent.putExtra("url", "https://ciudad.portalia.example/facturas.php?comercio=" + Metodos.codificarBase64(idComercio));
                                        intent.putExtra("anterior", "Mi Cuenta de Negocio");
                                        startActivity(intent);
                                        break;
                                    case 17:
                                        // Opens ModalFragment as a dialog without a title, the
                                        // same way the contact button in the no-credits dialog
                                        // does.
                                        FragmentManager fm = getSupportFragmentManager();
                                        ModalFragment modalFragment = new ModalFragment();
                                        modalFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                        modalFragment.show(fm, "Sample Fragment");
                                        break;
                                    case 16:
                                        intent = new Intent(MiCuentaDeNegocio.this, AdministradoresActivity.class);
                                        intent.putExtra("creditos", numCreditos);
                                        intent.putExtra("nombre", nombre);
                                        intent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                                        intent.putExtra("telefono", telefono);
                                        intent.putExtra("id", idComercio);
                                        intent.putExtra("idComercio", idComercio);
                                        intent.putExtra("idUsuario", idUsuario);
                                        intent.putExtra("img", img);
                                        intent.putExtra("ancho", ancho);
                                        intent.putExtra("alto", alto);
                                        startActivity(intent);
                                        break;
                                    case 10:
                                        new MainActivity().addEstadistica("0", "0", "9", "1", getApplicationContext());
                                        // Builds the purchase URL from four encoded values (app
                                        // code, commerce id, user id and the fixed tipo "1"); the
                                        // renew button and the no-credits dialog build the same
                                        // URL.
                                        String url2 = "https://ciudad.portalia.example/comprar.php?pago=1&app=" + Metodos.codificarBase64(Metodos.getCodigoApp()) + "&comercio=" + Metodos.codificarBase64(idComercio) + "&usuario=" + Metodos.codificarBase64(idUsuario) + "&tipo=" + Metodos.codificarBase64("1");
                                        intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                                        intent.putExtra("url", url2);
                                        intent.putExtra("anterior", "Mi Cuenta de Negocio");
                                        startActivity(intent);
                                        break;
                                    case 19:
                                        // The OK button only closes the dialog; the "Copiar"
                                        // negative button puts the encoded code on the clipboard
                                        // and confirms with a toast.
                                        new AlertDialog.Builder(MiCuentaDeNegocio.this)
                                                .setTitle("Información")
                                                .setMessage("El código de tu comercio es: " + Metodos.codificarBase64(idComercio))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).setNegativeButton("Copiar", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                        clip.setText(Metodos.codificarBase64(idComercio));
                                                        Toast.makeText(getApplicationContext(), "Código copiado al portapapeles", Toast.LENGTH_SHORT).show();
                                                    }
                                                })
                                                .setIcon(R.drawable.bocadillo)
                                                .show();
                                        break;
                                    case 99:
                                        intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                                        intent.putExtra("url", "https://app.portalia.example/facebook/configurar.php?comercio_id=" + Metodos.codificarBase64(idComercio));
                                        intent.putExtra("anterior", "Mi Cuenta de Negocio");
                                        startActivity(intent);
                                        break;
                                }
                                return false;
                            }
                        });

                        Menu menu = popup.getMenu();
                        // The third argument is the order, so items appear sorted by their id
                        // values 3 to 19.
                        menu.add(0, 3, 3, "Ver ficha de negocio");
                        menu.add(0, 4, 4, "Editar ficha de negocio");
                        menu.add(0, 5, 5, "Contratar Plan Negocio Destacado");
                        menu.add(0, 10, 10, "Contratar Plan de Ofertas");
                        // Only the owner gets the administrators item; a null idUsuario never
                        // equals idPropietario, so the item is left out.
                        if (idPropietario.equals(idUsuario)) {
                            menu.add(0, 16, 16, "Administradores cuenta");
                        }
                        menu.add(0, 17, 17, "Contactar con Portalia "+ Metodos.getNombreApp());
                        menu.add(0, 18, 18, "Ver mis facturas");
                        menu.add(0, 19, 19, "Mi código comercio");
                        popup.show();


                    }
                });

                // The statistics box is configured only while online; when offline it keeps the
                // visibility set in the layout.
                if (Metodos.isInternetconnected(getApplicationContext())) {
                    TextView txtEstadisticas = (TextView) findViewById(R.id.txtEstadisticas);
                    txtEstadisticas.setText("Estadísticas");
                    Log.e("DESTACADO0", "|" + destacado + "|");
                    // The box is hidden only for an inactive plan ("0000"), no date later than
                    // now, and destacado "0". On the "0000" path convertedDate is null, so in
                    // practice this reduces to destacado being "0"; short-circuiting keeps
                    // calendario from being read while it may be unset.
                    if (numCreditos.equals("0000") && (convertedDate == null || !calendario.getTime().before(convertedDate)) && destacado.equals("0")) {
                        findViewById(R.id.cajaVisualizaciones).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.cajaVisualizaciones).setVisibility(View.VISIBLE);
                        findViewById(R.id.cajaVisualizaciones).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e("TEST", "!UUUUUUL");
                                // Passes the statistics fields as they are when clicked; any that
                                // were missing from the response arrive as null.
                                alertEstadisticas(likes, views, init, updated, dias, favs);
                            }
                        });
                    }
                }


                // The header is loaded only when img is non-blank and differs from the bare base
                // address that the server may send with no file name.
                if (img != null && !img.trim().equals("") && !img.trim().equals("http://app.portalia.example/")) {
                    // Starts at full screen height; it stays there when ancho is null, and the
                    // image is then resized to the screen's full height.
                    Double altoZona = screenHeight;

                    if (ancho != null) {
                        double anchoImg;
                        if (!ancho.equals("")) {
                            // Integer.parseInt throws NumberFormatException on non-numeric text;
                            // the outer catch then skips the image but the renew button is still
                            // wired. An empty ancho or alto is passed as 0.
                            anchoImg = Integer.parseInt(ancho);
                        } else {
                            anchoImg = 0;
                        }
                        double altoImg = 0;
                        if (!alto.equals("")) {
                            altoImg = Integer.parseInt(alto);
                        }
                        // Metodos.calcularHeightImagen derives the header height from the screen
                        // size and the image's width and height; the result is applied to the
                        // ImageView's layout params before Picasso loads.
                        altoZona = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImg, altoImg);

                        imgHeader.getLayoutParams().height = altoZona.intValue();
                        imgHeader.getLayoutParams().width = screenWidth.intValue();

                    }

                    if (img != null && !img.isEmpty()) {
                        // Picasso shows the placeholder while loading, then resizes the image to
                        // screen width by altoZona and center-crops it so it fills the header box.
                        Picasso.with(getApplicationContext())
                                .load(img)
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), altoZona.intValue())
                                .centerCrop()
                                .into(imgHeader);
                    }
                }

            } catch (Exception e) {
                // Logs the raw response that failed so the bad field can be found.
                e.printStackTrace();
                Log.i("result", result);
            }
        }

        // Wired outside the try so the renew button works even when the details failed to load or
        // to parse.
        findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MainActivity().addEstadistica("0", "0", "9", "1", getApplicationContext());
                Intent intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                intent.putExtra("url", "https://ciudad.portalia.example/comprar.php?pago=1&app=" + Metodos.codificarBase64(Metodos.getCodigoApp()) + "&comercio=" + Metodos.codificarBase64(idComercio) + "&usuario=" + Metodos.codificarBase64(idUsuario) + "&tipo=" + Metodos.codificarBase64("1"));
                intent.putExtra("anterior", "Mi Cuenta de Negocio");
                startActivity(intent);
            }
        });

        // Closes the dialog opened by GetCreditosAsync.onPreExecute. Reaching here without that
        // task having been executed would leave mProgressDialog null.
        mProgressDialog.dismiss();
        cargarJson.cancel(true);
    }

    /**
     * Shows the same plan-status panel as the page, inside a dialog with contact, renew and close
     * buttons. It is called whenever a click on publish or view offers finds no valid future
     * expiry date.
     */
    private void alertNoCreditos() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.modal_renovar_tarifas, null);

        TextView txtCreditos = (TextView) alertLayout.findViewById(R.id.txtCreditos);
        TextView txtSuscripcion = (TextView) alertLayout.findViewById(R.id.textView69);
        TextView txtCadu = (TextView) alertLayout.findViewById(R.id.textView22);
        TextView txtSaldoInicial = (TextView) alertLayout.findViewById(R.id.txtSaldoInicial);
        TextView txtSaldoMensaje = (TextView) alertLayout.findViewById(R.id.textView10);
        final Button btnRenovar = (Button) alertLayout.findViewById(R.id.btnRenovar);
        Button btnCLose = (Button) alertLayout.findViewById(R.id.btnCLose);

        String str = numCreditos;
        // Mirrors the status logic of setResult on the dialog's own inflated views, and also fills
        // the saldo texts in the inactive case. This method's convertedDate and calendario are
        // locals, so the fields used by the statistics check are not touched.
        if (numCreditos.equals("0000")) {
            txtCreditos.setText("----->");
            txtSuscripcion.setText(txtSuscripcion.getText().toString());
            txtCadu.setText("INACTIVO");
            btnRenovar.setText("ACTIVAR");
            txtSaldoInicial.setText("Tu Plan de Ofertas está inactivo");
            txtSaldoMensaje.setText("Actívalo o contacta con nosotros");

        } else {
            txtCreditos.setText(numCreditos);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date convertedDate = sdf.parse(str);
                Calendar calendario = Calendar.getInstance();
                if (calendario.getTime().before(convertedDate)) {
                    txtSuscripcion.setText(txtSuscripcion.getText().toString());
                    txtCadu.setText("ACTIVO\nHASTA");
                    btnRenovar.setText("AMPLIAR");
                } else {
                    txtSuscripcion.setText(txtSuscripcion.getText().toString());
                    txtCadu.setText("CADUCÓ\nEL");
                    btnRenovar.setText("RENOVAR");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        alertLayout.findViewById(R.id.btnContactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                ModalFragment modalFragment = new ModalFragment();
                modalFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                modalFragment.show(fm, "Sample Fragment");
            }
        });


        alertLayout.findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MainActivity().addEstadistica("0", "0", "9", "1", getApplicationContext());
                Intent intent = new Intent(MiCuentaDeNegocio.this, Navegador.class);
                intent.putExtra("url", "https://ciudad.portalia.example/comprar.php?pago=1&app=" + Metodos.codificarBase64(Metodos.getCodigoApp()) + "&comercio=" + Metodos.codificarBase64(idComercio) + "&usuario=" + Metodos.codificarBase64(idUsuario) + "&tipo=" + Metodos.codificarBase64("1"));
                intent.putExtra("anterior", "Mi Cuenta de Negocio");
                startActivity(intent);
            }
        });


        alertDialogBuilder.setView(alertLayout);


        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        // The close button listener is set after create() because it needs the final alert
        // reference to cancel the dialog.
        alert.show();

        // listener btnCLose
        btnCLose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.cancel();
            }
        });

    }

    /**
     * Fills the statistics dialog from its arguments. The "F" and "L" date rows both take initL
     * and updatedL straight from the fields rather than from parameters.
     */
    private void alertEstadisticas(String likes, String views, String fDesde, String fHasta, String dias, String favoritos) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater layoutInflater = getLayoutInflater();
        View alertLayout = layoutInflater.inflate(R.layout.modal_estadisticas, null);

        final TextView txtLikes = (TextView) alertLayout.findViewById(R.id.txtLikes);
        final TextView txtFavoritos = (TextView) alertLayout.findViewById(R.id.txtFavs);
        final TextView txtViews = (TextView) alertLayout.findViewById(R.id.txtViews);
        final TextView fromDate = (TextView) alertLayout.findViewById(R.id.fDesde);
        final TextView toDate = (TextView) alertLayout.findViewById(R.id.fHasta);
        final TextView fromDateL = (TextView) alertLayout.findViewById(R.id.fDesdeL);
        final TextView toDateL = (TextView) alertLayout.findViewById(R.id.fHastaL);
        final TextView fromDateF = (TextView) alertLayout.findViewById(R.id.fDesdeF);
        final TextView toDateF = (TextView) alertLayout.findViewById(R.id.fHastaF);

        ImageView btnClose = (ImageView) alertLayout.findViewById(R.id.btnClose);
        txtFavoritos.setText(favoritos);
        txtLikes.setText(likes);
        txtViews.setText(views);
        fromDate.setText(fDesde);
        toDate.setText(fHasta);
        fromDateF.setText(initL);
        toDateF.setText(updatedL);
        fromDateL.setText(initL);
        toDateL.setText(updatedL);

        alertDialogBuilder.setView(alertLayout);


        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();


        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.cancel();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio");
        super.onStart();
    }

    /**
     * Requests the business details from the info_commerce endpoint. The call's params are
     * ignored, because the commerce id is read from the enclosing activity's idComercio field.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String coordenada, codigo, app;
            // The fixed coordinate is passed through codificarBase64, as in the offers and
            // statistics tasks.
            coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            codigo = idComercio;
            app = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "info_commerce";
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("coordenada", coordenada);
            map.put("telefono", "555000111");
            map.put("codigo", codigo);
            map.put("app", app);
            try {
                // An IOException leaves result null, and setResult then skips the details and
                // wires only the renew button.
                result = HttpRequest.makePost(url, map, "data_info_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }


        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Requests the plan expiry value from get_credits_commerce and shows the progress dialog while
     * it runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetCreditosAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread before the background work starts, so the
            // dialog is visible while onCreate waits on get().
            mProgressDialog = new ProgressDialog(MiCuentaDeNegocio.this);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... parametros) {
            String result = null;
            String coordenada, codigo, app;
            // This coordinate is sent without going through codificarBase64, unlike the other
            // three tasks.
            coordenada = "45.69173,-5.29182";
            codigo = idComercio;
            app = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "get_credits_commerce";
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("coordenada", coordenada);
            map.put("telefono", "555000222");
            map.put("codigo", codigo);
            map.put("app", app);
            try {
                result = HttpRequest.makePost(url, map, "get_credits");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Requests the business's offers from get_offerts_commerce; the commerce code comes from
     * params[0], which onCreate supplies as idComercio.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String coordenada, codigo, app;
            coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            codigo = params[0];
            app = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "get_offerts_commerce";
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("coordenada", coordenada);
            map.put("telefono", "555000111");
            map.put("codigo", codigo);
            map.put("app", app);
            try {
                result = HttpRequest.makePost(url, map, "data_get_all_oferts_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }
    }

    /**
     * Requests statistics from estadisticas_new for the commerce code passed as params[0], and
     * logs the request map before sending it.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetEstadisticasAsync extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String coordenada, codigo, app;
            coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            codigo = params[0];
            app = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "estadisticas_new";
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("coordenada", coordenada);
            map.put("telefono", "555000111");
            map.put("codigo", codigo);
            map.put("app", app);
            Log.e("PARAMETROS", map.toString());
            try {
                // As in the other tasks, an IOException yields a null result instead of
                // propagating.
                result = HttpRequest.makePost(url, map, "get_statistics_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;

        }
    }
}
