/*
 * Lists a business's own offers, but only while a plan expiry date fetched from the server has not
 * passed. onCreate waits on GetCreditosAsync, stores the returned date string in numCreditos
 * through getResult, and then either calls setListData or shows a renewal dialog that cannot be
 * dismissed. setListData first fetches the size of the selected list (active or not active, chosen
 * by variableHttp) and writes it into the search label. It then starts CargarXml, whose
 * onPostExecute rebuilds listaOfertas and the adapter. Row handlers take a position in
 * listaOfertas; edit, activate and deactivate re-check the date, while delete, share and detail do
 * not, and each server change calls setListData again once its success dialog is accepted.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.Ofertas.Xml;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared by the UI thread and the AsyncTask inner classes. The commerce detail
 * fields start from the launching intent and are later overwritten by each list load.
 */
public class MisOfertas extends AppCompatActivity {

    protected ListView list;
    protected List<Xml> xml;
    /**
     * Set to true only after CargarXml has parsed every row of a response. Nothing in this class
     * sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    /**
     * Self reference assigned in onCreate. Inside the inner task classes "this" is the task, so
     * CargarXml uses this field to hand the activity to the adapter.
     */
    protected MisOfertas Ofertas = null;
    protected Double screenWidth, screenHeight;
    protected TextView editSearch;
    /**
     * numCreditos starts as the "creditos" extra and is replaced by the server's "fecha_cad"
     * string whenever that parses. Every gate in this class parses it as dd/MM/yyyy, and the
     * renewal dialogs treat the exact text "0000" as an inactive plan.
     */
    protected String idComercio, nombre, numCreditos, direccion, telefono, nombreTipo;
    String idUsuario;
    /**
     * Replaced by a new list on every successful load. Row positions passed to the handlers index
     * into it, so a position only matches the list that is currently shown.
     */
    protected ArrayList<Oferta> listaOfertas = new ArrayList<Oferta>(); //LISTA DE LAS OFERTAS
    protected MisOfertasAdapter adapter;
    /**
     * Handed to CargarXml.execute, but that task reads variableHttp and idComercio from the
     * activity instead of its arguments.
     */
    protected String urlFile;
    /**
     * Request selector that picks which list the server returns: "data_get_all_oferts_commerce"
     * for active offers, "data_get_old_oferts_commerce" for the others. The popup sets it, and
     * setListData, CargarXml and onButtonEditarClick read it.
     */
    protected String variableHttp;
    protected String idOferta = null;
    /**
     * Same text as the platform's connectivity-change broadcast action. The receiver is registered
     * for it in onResume.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Commerce details copied from the parsed offer rows. The last row that carries a key decides
     * the value, and onItemClick forwards them all to the detail screen.
     */
    protected String verificado, img, descripcion, calle, localidad, cp, email, web, ofertas, horario, detalle, facebook, twitter, instagram, latitud, longitud, info;
    protected String init, dias, ancho, alto, tipo, tipoComercio;
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    Menu menu;
    /**
     * Counts from the most recent count requests. setListData uses the previous value to work out
     * how many leading digits to cut from the label before writing the new count.
     */
    int numberActivas, numberNoActivas;
    /**
     * Shared between CancelOfertaAsync.onPreExecute, which creates and shows it, and
     * onPostExecute, which dismisses it.
     */
    ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for the Firebase Performance app-start trace,
        // before super runs.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MisOfertas");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_ofertas);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filter and receiver are only built here. They are registered in onResume and
        // unregistered in onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();


        // Sets the no-connection panel from one check made at creation time.
        if (Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Defaults to the active list, so the first setListData counts and loads active offers.
        variableHttp = "data_get_all_oferts_commerce";
        Ofertas = this;

        list = (ListView)findViewById(R.id.lista_ofertas);

        TextView nombreComercio = (TextView)findViewById(R.id.nombreComercio);

        TextView listEmpty = (TextView)findViewById(R.id.iconoBuscador);
        Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(listEmpty, font);

        editSearch = (TextView)findViewById(R.id.search);

        // idComercio is sent with every list, count and credits request. idUsuario is only used in
        // the purchase page address.
        idComercio = getIntent().getStringExtra("id");
        nombre = getIntent().getStringExtra("nombre");
        numCreditos = getIntent().getStringExtra("creditos");
        direccion = getIntent().getStringExtra("direccion");
        telefono = getIntent().getStringExtra("telefono");
        nombreTipo = getIntent().getStringExtra("nombreTipo");
        idUsuario = getIntent().getStringExtra("idUsuario");

        nombreComercio.setText(nombre);
        // Builds a new popup on every tap. Item ids 1 and 2 match the switch cases. A selection
        // sets variableHttp and the bare label text, and that bare text makes setListData take its
        // branch that prefixes the count and a space.
        findViewById(R.id.cajaBuscador).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(MisOfertas.this, findViewById(R.id.cajaBuscador));
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case 1: //ACTIVAS
                                variableHttp = "data_get_all_oferts_commerce";
                                editSearch.setText("Ofertas activas");
                                break;

                            case 2: //NO ACTIVAS
                                variableHttp = "data_get_old_oferts_commerce";
                                editSearch.setText("Ofertas no activas");
                                break;
                        }

                        setListData();
                        // Returning false tells the popup the click was not consumed; the reload
                        // has already been started either way.
                        return false;
                    }
                });

                // Keeps the popup's menu in the activity field. Both items are added before show.
                MisOfertas.this.menu = menu.getMenu();
                MisOfertas.this.menu.add(0, 1, 1, "Ofertas activas");
                MisOfertas.this.menu.add(0, 2, 2, "Ofertas no activas");
                menu.show();
            }
        });

        // get() waits for the background request, so onCreate does not go on until the credits
        // response arrives or the request fails.
        GetCreditosAsync comprobarCreditos = new GetCreditosAsync();
        try {
            String creditosJson = comprobarCreditos.execute().get();
            // Replaces numCreditos only when the response is JSON with "fecha_cad". Otherwise the
            // value from the intent stays.
            getResult(creditosJson);

            Log.e("LES CREDITS", "|" + numCreditos + "|");
            String dateOrigen = numCreditos;
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");

            try {
                Date dateOrigenDate = formato.parse(dateOrigen);
                Calendar c2 = Calendar.getInstance();

                Log.e("LES CREDITS", "|" + c2.getTime() + "|");

                // The parsed date is midnight at the start of the expiry day in the default time
                // zone. A current time before it loads the list. Equality only holds at that exact
                // millisecond, so any time later on the expiry day already goes to the renewal
                // dialog.
                if (c2.getTime().before(dateOrigenDate) || c2.getTime().equals(dateOrigenDate)){
                    setListData();
                } else {
                    alertNoCreditosNew();
                }
            } catch (Exception ex){
                ex.printStackTrace();
                alertNoCreditosNew();
            }

        } catch (Exception e){
            e.printStackTrace();
            alertNoCreditosNew();
        }

        ActionBar actionBar = getSupportActionBar();

        // The up arrow shown here reaches onBackPressed through onOptionsItemSelected.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Ofertas");
        }
    }

    /**
     * Renewal dialog shown from onCreate. The close button is hidden and the dialog ignores back
     * presses and outside touches, so only Contactar and the renew button can be used.
     */
    private void alertNoCreditosNew(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View vista = getLayoutInflater().inflate(R.layout.modal_renovar_tarifas, null);

        TextView txtCreditos = (TextView)vista.findViewById(R.id.txtCreditos);
        TextView txtDias = (TextView)vista.findViewById(R.id.textView69);
        TextView estadoValidez = (TextView)vista.findViewById(R.id.textView22);
        TextView numeroValidez = (TextView)vista.findViewById(R.id.txtSaldoInicial);
        TextView frase = (TextView)vista.findViewById(R.id.textView10);

        Button botonRenovar = (Button)vista.findViewById(R.id.btnRenovar);
        Button botonCerrar = (Button)vista.findViewById(R.id.btnCLose);

        // Hiding close is the only layout difference from alertNoCreditos, apart from the cancel
        // flags set below.
        botonCerrar.setVisibility(View.GONE);

        String dateOrigen = numCreditos;

        // "0000" is tested before any parsing and shows the inactive texts. Any other value is
        // shown as the date. The status is "ACTIVO HASTA" when the current time is strictly before
        // that date and "CADUCÓ EL" otherwise. A parse failure keeps the layout's own status
        // texts.
        if (numCreditos.equals("0000")){
            txtCreditos.setText("----->");
            String dias = txtDias.getText().toString();
            txtDias.setText(dias);
            estadoValidez.setText("INACTIVO");
            botonRenovar.setText("ACTIVAR");
            numeroValidez.setText("Tu Plan de Ofertas está inactivo");
            frase.setText("Actívalo o contacta con nosotros");
        } else {
            txtCreditos.setText(numCreditos);
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date dateOrigenDate = formato.parse(dateOrigen);
                Calendar c2 = Calendar.getInstance();
                if (c2.getTime().before(dateOrigenDate)) {
                    String dias = txtDias.getText().toString();
                    txtDias.setText(dias);
                    estadoValidez.setText("ACTIVO\nHASTA");
                    botonRenovar.setText("AMPLIAR");
                } else {
                    String dias = txtDias.getText().toString();
                    txtDias.setText(dias);
                    estadoValidez.setText("CADUCÓ\nEL");
                    botonRenovar.setText("RENOVAR");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Contactar opens ModalFragment as a dialog with no title.
        vista.findViewById(R.id.btnContactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ModalFragment modalEdit = new ModalFragment();
                modalEdit.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                modalEdit.show(fm, "Sample Fragment");
            }
        });

        // Renew first records a statistic through MainActivity.addEstadistica. It then opens
        // Navegador on the purchase page, with app code, commerce id, user id and type each passed
        // through Metodos.codificarBase64. "anterior" gives the label of the screen to return to.
        vista.findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mn = new MainActivity();
                mn.addEstadistica("0", "0", "9", "1", getApplicationContext());

                Intent intent = new Intent(MisOfertas.this, Navegador.class);
                intent.putExtra("url", "https://tienda.example/comprar.php?pago=1&app=" + Metodos.codificarBase64(Metodos.getCodigoApp()) + "&comercio=" + Metodos.codificarBase64(idComercio) + "&usuario=" + Metodos.codificarBase64(idUsuario) + "&tipo=" + Metodos.codificarBase64("1"));
                intent.putExtra("anterior", "Mi Cuenta de Negocio");
                startActivity(intent);

            }
        });

        builder.setView(vista);
        final AlertDialog alertDialog = builder.create();

        // Together with setCancelable(false), this keeps the dialog open until one of its buttons
        // starts another screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();

        // The listener needs the created dialog, so it is attached after create(). In this variant
        // the button is hidden.
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Plain dialog that cannot be cancelled. Its only button closes this activity.
     */
    private void alertViewNoCreditos(){
        new AlertDialog.Builder(this)
                .setTitle("Upsss...")
                .setMessage("Tu plan de ofertas está inactivo")
                .setCancelable(false)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setIcon(R.drawable.bocadillo)
                .show();
    }

    /******************************************************************************************************************************
     *******************************************OBTENER DATOS DE FORMA ASYNCRONA PARA XML*******************************************
     ******************************************************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, String> {

        /**
         * Posts to get_offerts_commerce with a fixed coordinate and phone, the commerce id and the
         * app code. The last argument passes variableHttp, read at run time on the background
         * thread, so a popup change made before this runs decides which list comes back. An
         * IOException leaves the result null.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000000";
            String id = idComercio;
            String codigoApp = Metodos.getCodigoApp();

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "get_offerts_commerce", new LinkedHashMap<String, String>() {{
                    put("coordenada", coordenada);
                    put("telefono", telefono);
                    put("codigo", id);
                    put("app", codigoApp);
                }}, variableHttp);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the UI thread, so it can replace the list field and the adapter directly.
         */
        @Override
        protected void onPostExecute(String s) {
            String result = s;

            // A null or empty response changes nothing, and the previous list and adapter stay on
            // screen.
            if (result != null && !result.equals("")){

                try {
                    // A new list replaces the old one before parsing, so handlers only see rows
                    // parsed in this pass.
                    listaOfertas = new ArrayList<Oferta>();

                    JSONArray array = new JSONArray(result);

                    for (int i = 0; i < array.length(); i++){
                        JSONObject json_data = array.getJSONObject(i);

                        Log.e("OFERTA JSON 1", "|" + json_data.toString() + "|");

                        Oferta ofer = new Oferta();
                        ofer.setId(json_data.getString("id"));

                        // Both spellings of the commerce id key are accepted. If neither is
                        // present, the offer's commerce id stays unset.
                        if (json_data.has("id_comercio")){
                            ofer.setIdComercio(json_data.getString("id_comercio"));
                        } else if (json_data.has("idComercio")){
                            ofer.setIdComercio(json_data.getString("idComercio"));
                        }

                        ofer.setTitle(json_data.getString("titulo"));
                        ofer.setDescription(json_data.getString("descripcion"));

                        // Whether "inicio" is present decides the flag. With a start date the
                        // offer gets that pub date and the flag "false"; without it, the flag is
                        // "true".
                        if (json_data.has("inicio")){
                            ofer.setPubDate(json_data.getString("inicio"));
                            ofer.setOfertas("false");
                        } else {
                            ofer.setOfertas("true");
                        }

                        // getString throws JSONException for a missing key, so these keys, the id,
                        // title, description and "noExcluir" are all required. One missing key
                        // sends the whole parse to the catch, and the adapter is not rebuilt.
                        ofer.setModDate(json_data.getString("modificacion"));
                        ofer.setFinDate(json_data.getString("caducidad"));
                        ofer.setImagen(json_data.getString("imagen"));
                        ofer.setAltoImagen(json_data.getString("alto"));
                        ofer.setAnchoImagen(json_data.getString("ancho"));

                        // The price value is stored through setLink, and onButtonEditarClick
                        // forwards it as the "link" extra.
                        ofer.setLink(json_data.getString("precio"));


                        if (json_data.getString("noExcluir") != null){
                            ofer.setExcluDays(json_data.getString("noExcluir"));
                        }


                        listaOfertas.add(ofer);

                        // These commerce fields are overwritten on every row that carries the key.
                        // A key absent from all rows keeps its previous value, which is null
                        // before the first load.
                        if (json_data.has("nombre_comercio")){
                            nombre = json_data.getString("nombre_comercio");
                        }

                        if (json_data.has("telefono_comercio")){
                            telefono = json_data.getString("telefono_comercio");
                        }

                        if (json_data.has("web_comercio")){
                            web = json_data.getString("web_comercio");
                        }

                        // "descripcion" is the offer's own description, so the commerce
                        // description ends up as that of the last row.
                        if (json_data.has("descripcion")){
                            descripcion = json_data.getString("descripcion");
                        }

                        if (json_data.has("direccion_comercio")){
                            calle = json_data.getString("direccion_comercio");
                        }

                        if (json_data.has("email_comercio")){
                            email = json_data.getString("email_comercio");
                        }

                        if (json_data.has("imagen")){
                            img = json_data.getString("imagen");
                        }

                        if (json_data.has("localidad")){
                            localidad = json_data.getString("localidad");
                        }

                        if (json_data.has("cp")){
                            cp = json_data.getString("cp");
                        }

                        if (json_data.has("horario")){
                            horario = json_data.getString("horario");
                        }

                        if (json_data.has("detalle")){
                            detalle = json_data.getString("detalle");
                        }

                        if (json_data.has("facebook")){
                            facebook = json_data.getString("facebook");
                        }

                        if (json_data.has("twitter")){
                            twitter = json_data.getString("twitter");
                        }

                        if (json_data.has("instagram")){
                            instagram = json_data.getString("instagram");
                        }

                        if (json_data.has("latitud")){
                            latitud = json_data.getString("latitud");
                        }

                        if (json_data.has("longitud")){
                            longitud = json_data.getString("longitud");
                        }

                        // The "verificado" key fills info, and onItemClick sends it as the "info"
                        // extra. The verificado field is not touched here.
                        if (json_data.has("verificado")){
                            info = json_data.getString("verificado");
                        }

                        // Reset on every row. nombreTipo is replaced by an empty string after any
                        // successful row, and that is what later edit intents send. ofertas holds
                        // the total row count as text.
                        ancho = "0";
                        alto = "0";
                        nombreTipo = "";
                         ofertas = String.valueOf(array.length());
                    }

                    asyncTaskFinish = true;

                    getResources();
                    // A new adapter is built over the new list on every load. This is also how
                    // refreshes after activate, deactivate or delete reach the screen.
                    adapter = new MisOfertasAdapter(Ofertas, listaOfertas);
                    list.setAdapter(adapter);

                } catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads "fecha_cad" into numCreditos. Bad JSON or a missing key leaves numCreditos unchanged.
     * A null response throws past this catch and is handled by the caller's catch-all.
     */
    private void getResult(String jsonAnswer){
        try{
            /***Leemos el JSON***/

            //Pasamos el string a JSONObject
            JSONObject jsonObject = new JSONObject(jsonAnswer);

            //Sacamos del JSON
            numCreditos = jsonObject.getString("fecha_cad");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Records this activity's onResume time for the same app-start trace.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MisOfertas");
        super.onResume();

        // Registered every time the activity resumes, to match the unregister in onPause.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is guarded.
            unregisterReceiver(receiver);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Two separate requests run here. The first, blocking on get(), counts the selected list and
     * writes that count into the label. The second starts CargarXml to load the rows. The load is
     * started whether or not the count succeeded.
     */
    public void setListData(){

        if (variableHttp.equals("data_get_all_oferts_commerce")){
            GetNumberOfferts numero = new GetNumberOfferts();
            try {
                // get() waits for the count request. The count is just the length of the returned
                // JSON array.
                String obtenerOfertas = numero.execute("data_get_all_oferts_commerce").get();
                if (obtenerOfertas != null && !obtenerOfertas.equals("")){

                    try {
                        JSONArray array = new JSONArray(obtenerOfertas);
                        int anteriorActivas = numberActivas;
                        numberActivas = array.length();

                        // Right after a popup choice the label is the bare text, which becomes "N
                        // Ofertas activas". Otherwise the label is taken to start with the
                        // previous count, and digits are cut by its size. With a previous count of
                        // 12, 13 > 10 cuts two characters, leaving " Ofertas activas", and a new
                        // count of 15 gives "15 Ofertas activas". A previous count of 9 cuts one
                        // character, 99 cuts two, and 100 or more cuts three.
                        if (editSearch.getText().toString().equals("Ofertas activas")){
                            editSearch.setText(numberActivas + " " + editSearch.getText().toString());
                        } else {
                            if (anteriorActivas + 1 > 100){
                                editSearch.setText(numberActivas + editSearch.getText().toString().substring(3));
                            } else if (anteriorActivas + 1 > 10){
                                editSearch.setText(numberActivas + editSearch.getText().toString().substring(2));
                            } else {
                                editSearch.setText(numberActivas + editSearch.getText().toString().substring(1));
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException | ExecutionException ex){
                ex.printStackTrace();
            }
        } else if (variableHttp.equals("data_get_old_oferts_commerce")){
            GetNumberOfferts numero = new GetNumberOfferts();
            try {
                String obtenerOfertas = numero.execute("data_get_old_oferts_commerce").get();
                if (obtenerOfertas != null && !obtenerOfertas.equals("")){

                    try {
                        JSONArray array = new JSONArray(obtenerOfertas);
                        int anteriorNoActivas = numberNoActivas;
                        numberNoActivas = array.length();

                        if (editSearch.getText().toString().equals("Ofertas no activas")){
                            editSearch.setText(numberNoActivas + " " + editSearch.getText().toString());
                        } else {
                            if (anteriorNoActivas + 1 > 100){
                                editSearch.setText(numberNoActivas + editSearch.getText().toString().substring(3));
                            } else if (anteriorNoActivas + 1 > 10){
                                editSearch.setText(numberNoActivas + editSearch.getText().toString().substring(2));
                            } else {
                                editSearch.setText(numberNoActivas + editSearch.getText().toString().substring(1));
                            }
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException | ExecutionException ex){
                ex.printStackTrace();
            }
        }
        // CargarXml reads variableHttp itself, so the rows loaded always match the list just
        // counted.
        CargarXml load = new CargarXml();
        load.execute(urlFile);
    }

    /**
     * Editing needs the current time to be strictly before the expiry date. A position outside
     * listaOfertas throws, is caught, and shows the cancelable renewal dialog, the same as an
     * expired or unparsable date.
     */
    public void onButtonEditarClick(int buttonId){

        String dateOrigen = numCreditos;
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dateOrigenDate = formato.parse(dateOrigen);
            Calendar c2 = Calendar.getInstance();

            if (c2.getTime().before(dateOrigenDate)){
                Oferta ofer = listaOfertas.get(buttonId);
                Log.e("LINKK", "|" + ofer.toString()+ "|");

                Intent intento = new Intent(this, PublicarOferta2.class);
                intento.putExtra("creditos", numCreditos);
                intento.putExtra("nombre", nombre);
                intento.putExtra("nombreTipo", nombreTipo);
                intento.putExtra("idComercio", idComercio);
                intento.putExtra("direccion", direccion);
                intento.putExtra("telefono", telefono);
                intento.putExtra("link", ofer.getLink());
                // The offer travels as its toString text together with separate fields for image,
                // size, end date and id.
                intento.putExtra("oferta", ofer.toString());
                intento.putExtra("imagen", ofer.getImagen());
                intento.putExtra("alto", ofer.getAltoImagen());
                intento.putExtra("ancho", ofer.getAnchoImagen());
                intento.putExtra("fechaFin", ofer.getFinDate());
                // Always "parcial" from this screen. "edit" below is "true" only while the active
                // list is selected.
                intento.putExtra("editable", "parcial");
                intento.putExtra("idOferta", ofer.getId());

                if (variableHttp.equals("data_get_all_oferts_commerce")){
                    intento.putExtra("edit", "true");
                } else {
                    intento.putExtra("edit", "false");
                }

                startActivity(intento);

            } else {
                alertNoCreditos();
            }
        } catch (Exception ex){
            ex.printStackTrace();
           alertNoCreditos();
        }
    }

    /**
     * Same strict date gate and error handling as editing. A valid date starts ActiveOfertaAsync
     * with the offer id.
     */
    public void onButtonActivarClick(int buttonId){
        String dateOrigen = numCreditos;
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dateOrigenDate = formato.parse(dateOrigen);
            Calendar c2 = Calendar.getInstance();

            if (c2.getTime().before(dateOrigenDate)){
                Oferta ofer = listaOfertas.get(buttonId);

                new ActiveOfertaAsync().execute(ofer.getId());
            } else {
                alertNoCreditos();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            alertNoCreditos();
        }
    }

    /**
     * No date gate and no catch. Opens Navegador on the share page with the offer id as a query
     * parameter, and "Mis Ofertas" as the screen to return to.
     */
    public void onButtonShareFacebook(int buttonId){
        Oferta ofer = listaOfertas.get(buttonId);
        Intent intent = new Intent(this, Navegador.class);
        intent.putExtra("url", "https://app.example/facebook/?oferta_id=" + ofer.getId());
        intent.putExtra("anterior", "Mis Ofertas");
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private class ActiveOfertaAsync extends AsyncTask<String, Integer, String> {

        /**
         * Posts to active_offert. Here "codigo" carries the offer id, while the list requests put
         * the commerce id under that key.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000000";
            String id = strings[0];
            String codigoApp = Metodos.getCodigoApp();

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "active_offert", new LinkedHashMap<String, String>() {{
                    put("coordenada", coordenada);
                    put("telefono", telefono);
                    put("codigo", id);
                    put("app", codigoApp);
                }}, "active_publish_offert");

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * A null or non-JSON response is caught below and no dialog appears.
         */
        @Override
        protected void onPostExecute(String s) {
            String result = s;

            try{
                /***Leemos el JSON***/

                //Pasamos el string a JSONObject
                JSONObject jsonObject = new JSONObject(result);

                //Sacamos del JSON
                String resultado = jsonObject.getString("resultado");
                String error = jsonObject.getString("error");

                // Success needs resultado to be the text "true" and error to be the text "null".
                // Android's org.json getString returns "null" for a JSON null. Any other error
                // text is appended to the failure message.
                if (resultado.equals("true") && error.equals("null")){
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle(null)
                            .setMessage("La oferta se ha activado correctamente")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reloads the count and the list only after the success dialog
                                    // is accepted.
                                    setListData();
                                }
                            })
                    .setIcon(R.drawable.bocadillo)
                    .show();
                } else {
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle("Upsss...")
                            .setMessage("La oferta no se ha podido activar, " + error)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renewal dialog used by the row handlers. Unlike alertNoCreditosNew, its close button stays
     * visible and the dialog can be cancelled, so the user can go back to the list.
     */
    private void alertNoCreditos(){
        // open alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View vista = getLayoutInflater().inflate(R.layout.modal_renovar_tarifas, null);

        TextView txtCreditos = (TextView)vista.findViewById(R.id.txtCreditos);
        TextView txtDias = (TextView)vista.findViewById(R.id.textView69);
        TextView estadoValidez = (TextView)vista.findViewById(R.id.textView22);
        TextView numeroValidez = (TextView)vista.findViewById(R.id.txtSaldoInicial);
        TextView frase = (TextView)vista.findViewById(R.id.textView10);

        Button botonRenovar = (Button)vista.findViewById(R.id.btnRenovar);
        Button botonCerrar = (Button)vista.findViewById(R.id.btnCLose);

        final String dateOrigen = numCreditos;

        // Same status selection as in alertNoCreditosNew: "0000" shows the inactive texts,
        // otherwise the date is shown and compared with the current time.
        if (numCreditos.equals("0000")){
            txtCreditos.setText("----->");
            String dias = txtDias.getText().toString();
            txtDias.setText(dias);
            estadoValidez.setText("INACTIVO");
            botonRenovar.setText("ACTIVAR");
            numeroValidez.setText("Tu Plan de Ofertas está inactivo");
            frase.setText("Actívalo o contacta con nosotros");
        } else {
            txtCreditos.setText(numCreditos);
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date dateOrigenDate = formato.parse(dateOrigen);
                Calendar c2 = Calendar.getInstance();
                if (c2.getTime().before(dateOrigenDate)) {
                    String dias = txtDias.getText().toString();
                    txtDias.setText(dias);
                    estadoValidez.setText("ACTIVO\nHASTA");
                    botonRenovar.setText("AMPLIAR");
                } else {
                    String dias = txtDias.getText().toString();
                    txtDias.setText(dias);
                    estadoValidez.setText("CADUCÓ\nEL");
                    botonRenovar.setText("RENOVAR");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        vista.findViewById(R.id.btnContactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ModalFragment modalEdit = new ModalFragment();
                modalEdit.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                modalEdit.show(fm, "Sample Fragment");
            }
        });

        // Same renew flow as in alertNoCreditosNew: record a statistic, then open the purchase
        // page in Navegador.
        vista.findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mn = new MainActivity();
                mn.addEstadistica("0", "0", "9", "1", getApplicationContext());

                Intent intent = new Intent(MisOfertas.this, Navegador.class);
                intent.putExtra("url", "https://tienda.example/comprar.php?pago=1&app=" + Metodos.codificarBase64(Metodos.getCodigoApp()) + "&comercio=" + Metodos.codificarBase64(idComercio) + "&usuario=" + Metodos.codificarBase64(idUsuario) + "&tipo=" + Metodos.codificarBase64("1"));
                intent.putExtra("anterior", "Mi Cuenta de Negocio");
                startActivity(intent);

            }
        });

        builder.setView(vista);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Here the close button is visible, and it cancels the dialog created just above.
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class CancelOfertaAsync extends AsyncTask<String, Integer, String> {

        /**
         * Runs on the UI thread before the request. It shows a progress dialog that cannot be
         * cancelled and keeps it in mProgressDialog.
         */
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(MisOfertas.this);
            mProgressDialog.setTitle("Desactivando Oferta");
            mProgressDialog.setMessage("Desactivando...");
            mProgressDialog.setIndeterminate(false);
            //Show progress dialog
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000000";
            String id = strings[0];
            String codigoApp = Metodos.getCodigoApp();

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "cancel_offert", new LinkedHashMap<String, String>() {{
                    put("coordenada", coordenada);
                    put("telefono", telefono);
                    put("codigo", id);
                    put("app", codigoApp);
                }}, "cancel_publish_offert");

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            String result = s;

            // Dismissed before parsing, so the progress dialog closes even when the response is
            // null or malformed.
            mProgressDialog.dismiss();

            try{
                /***Leemos el JSON***/

                //Pasamos el string a JSONObject
                JSONObject jsonObject = new JSONObject(result);

                //Sacamos del JSON
                String resultado = jsonObject.getString("resultado");

                // Only resultado is checked here; an error field is not read for deactivation.
                if (resultado.equals("true")){
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle(null)
                            .setMessage("La oferta se ha desactivado correctamente")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setListData();
                                }
                            })
                    .setIcon(R.drawable.bocadillo)
                    .show();
                } else {
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle("Upsss...")
                            .setMessage("La oferta no se ha podido desactivar")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Copying uses the same date gate, target screen and extras as editing.
     */
    public void onButtonCopiarClick(int buttonId){
        onButtonEditarClick(buttonId);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetNumberOfferts extends AsyncTask<String, Integer, String> {

        /**
         * Counts the list named by strings[0]. The class has no onPostExecute, because setListData
         * waits on get() and parses the raw response itself.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000000";
            String id = idComercio;
            String codigoApp = Metodos.getCodigoApp();

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "get_offerts_commerce", new LinkedHashMap<String, String>() {{
                    put("coordenada", coordenada);
                    put("telefono", telefono);
                    put("codigo", id);
                    put("app", codigoApp);
                }}, strings[0]);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetCreditosAsync extends AsyncTask<String, Integer, String> {

        /**
         * Posts to get_credits_commerce with its own fixed coordinate and phone, the commerce id
         * and the app code. The raw JSON goes to getResult. An IOException leaves it null.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String codigo = Metodos.getCodigoApp();
            String id = idComercio;

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "get_credits_commerce", new LinkedHashMap<String, String>() {{
                    put("coordenada", "45.69173,-5.29182");
                    put("telefono", "600000001");
                    put("codigo", id);
                    put("app", codigo);
                }}, "get_credits");

                Log.e("RESULTADO", result);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }


    /**
     * The position is captured here but only used when "Si" is pressed, so it indexes whatever
     * list is loaded at that moment.
     */
    public void onButtonCancelarClick(final int position) {

        String dateOrigen = numCreditos;
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date dateOrigenDate = formato.parse(dateOrigen);
            Calendar c2 = Calendar.getInstance();

            // Deactivation needs the current time to be strictly before the expiry date, as
            // editing and activating do.
            if (c2.getTime().before(dateOrigenDate)){
                new AlertDialog.Builder(MisOfertas.this)
                        .setTitle("Información")
                        .setMessage("¿Estás seguro que quieres desactivar esta oferta?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Oferta ofer = listaOfertas.get(position);
                                new CancelOfertaAsync().execute(ofer.getId());
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            } else {
                alertNoCreditos();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            alertNoCreditos();
        }
    }

    /**
     * No date gate. The offer object is taken at tap time, so the id sent is the one whose title
     * was shown in the question.
     */
    public void onButtonBorrarClick(int buttonId){
        final Oferta ofer = listaOfertas.get(buttonId);

        new AlertDialog.Builder(this)
                .setTitle("Información")
                .setMessage("¿Estás seguro de eliminar la oferta " + ofer.getTitle() + "?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteOfertaAsync().execute(ofer.getId());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.bocadillo)
                .show();
    }

    @SuppressLint("StaticFieldLeak")
    private class DeleteOfertaAsync extends AsyncTask<String, Integer, String> {

        /**
         * Posts to delete_offert with the offer id under "codigo". An IOException leaves the
         * result null.
         */
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000000";
            String id = strings[0];
            String codigoApp = Metodos.getCodigoApp();

            try {
                result = HttpRequest.makePost(Metodos.getUrlApi() + "delete_offert", new LinkedHashMap<String, String>() {{
                    put("coordenada", coordenada);
                    put("telefono", telefono);
                    put("codigo", id);
                    put("app", codigoApp);
                }}, "delete_publish_offert");

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            String result = s;

            try{
                /***Leemos el JSON***/

                //Pasamos el string a JSONObject
                JSONObject jsonObject = new JSONObject(result);

                //Sacamos del JSON
                String resultado = jsonObject.getString("resultado");

                // Only a resultado of "true" counts as success, and the list is reloaded when the
                // success dialog is accepted.
                if (resultado.equals("true")){
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle(null)
                            .setMessage("La oferta se ha borrado correctamente")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setListData();
                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                } else {
                    new AlertDialog.Builder(MisOfertas.this)
                            .setTitle("Upsss...")
                            .setMessage("La oferta no se ha podido borrar")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the offer detail screen. The commerce fields come from the last parsed rows rather
     * than from the tapped offer. Any exception, including a bad position, is logged and nothing
     * opens.
     */
    public void onItemClick(int mPosition) {

        try {
            Oferta ofer = listaOfertas.get(mPosition);

            //FORMA INTENT
            Intent intentDetails = new Intent(this, FichaOferta.class);//CREAR UNA NUEVA AVTIVIDAD REUTILIZANDO
            intentDetails.putExtra("oferta", ofer.toString()); // hay que seralizar el objeto oferta
            intentDetails.putExtra("idComercio", idComercio);
            intentDetails.putExtra("anterior", "true");
            intentDetails.putExtra("volver", "true");
            intentDetails.putExtra("scroll", "0");


            intentDetails.putExtra("nombre", nombre);
            intentDetails.putExtra("telefono", telefono);
            intentDetails.putExtra("web", web);
            intentDetails.putExtra("descripcion", descripcion);
            intentDetails.putExtra("calle", calle);
            intentDetails.putExtra("email", email);
            intentDetails.putExtra("img", img);
            intentDetails.putExtra("localidad", localidad);
            intentDetails.putExtra("cp", cp);
            intentDetails.putExtra("ancho", ancho);
            intentDetails.putExtra("alto", alto);
            intentDetails.putExtra("nombreTipo", nombreTipo);
            intentDetails.putExtra("horario", horario);
            intentDetails.putExtra("detalle", detalle);
            intentDetails.putExtra("facebook", facebook);
            intentDetails.putExtra("twitter", twitter);
            intentDetails.putExtra("instagram", instagram);
            intentDetails.putExtra("latitud", latitud);
            intentDetails.putExtra("longitud", longitud);
            intentDetails.putExtra("info", info);
            intentDetails.putExtra("ofertas", ofertas);

            Log.e("EXTRASSSSSS", "|" + intentDetails.toString() + "|");
            this.startActivity(intentDetails);

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here. It goes through onBackPressed so it gets the same
        // expiry check.
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the expiry date again, blocking on get(). While it is still valid, MainActivity is
     * started with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance in the task and
     * removes the activities above it. An expired date, a failed request or a bad date only
     * finishes this activity.
     */
    @Override
    public void onBackPressed() {

        GetCreditosAsync comprobarCreditos = new GetCreditosAsync();
        try {
            String creditosJson = comprobarCreditos.execute().get();
            getResult(creditosJson);

            Log.e("LES CREDITS", "|" + numCreditos + "|");
            String dateOrigen = numCreditos;
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");

            try {
                Date dateOrigenDate = formato.parse(dateOrigen);
                Calendar c2 = Calendar.getInstance();

                Log.e("LES CREDITS", "|" + c2.getTime() + "|");

                if (c2.getTime().before(dateOrigenDate) || c2.getTime().equals(dateOrigenDate)){
                    Intent intent = new Intent(MisOfertas.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            } catch (Exception ex){
                ex.printStackTrace();
                finish();
            }
        } catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    /**
     * setIntent makes getIntent return the new extras, and recreate runs onCreate again with them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreateActivityCompat(this);
    }

    /**
     * Kept as a static helper that any activity can pass in. The NewApi lint warning about
     * recreate is suppressed.
     */
    @SuppressLint("NewApi")
    public static void recreateActivityCompat(final Activity a) {
        a.recreate();
    }

    @Override
    protected void onStart() {
        // Records this activity's onStart time for the same app-start trace.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MisOfertas");
        super.onStart();
    }
}
