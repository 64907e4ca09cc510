/*
 * Shows the detail screen of one offer together with data about the shop that published it, and
 * lets the user like, share, screenshot or call from it. onCreate finds the offer in one of two
 * ways: as an id from an extra or from a base64 value in an opened link, or as ready JSON in the
 * "oferta" extra. It then hands over to run. With an id, run downloads the offer through
 * GetInfoOfertaAsync and parses it. setListData then fetches the shop, and getValues fills the
 * shop fields before init builds the layout. With ready JSON, the shop fields come from intent
 * extras and init runs at once. init reads the offer and the shop fields, so both must be set
 * before it runs.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are the shared state of the screen: the parsed Oferta, the shop fields,
 * the view references found in run, and the flags reported back on return.
 */
public class FichaOferta extends AppCompatActivity {

    /**
     * Shop id: taken from the "idComercio" extra when present, otherwise from the offer JSON.
     * CargarJson sends it as the request code, and the more-offers intents pass it on.
     */
    protected String idComercio;
    protected String idUsuario;
    protected String nombre;
    protected String telefono;
    protected String web;
    protected String descripcion;
    protected String email;
    protected String img;
    protected String alto;
    protected String ancho;
    protected String nombreTipo;
    protected String horario;
    protected String detalle;
    protected String facebook;
    protected String twitter;
    protected String instagram;
    protected String calle;
    protected String cp;
    protected String localidad;
    /**
     * Built as calle + ". " + cp + " " + localidad, so calle "A", cp "B" and localidad "C" give
     * "A. B C". A null part is concatenated as the text "null".
     */
    protected String direccion;
    protected String tipoComercio;
    protected String likes;
    protected String views;
    protected String updated;
    protected String tipo;
    /**
     * Holds the shop's "verificado" value, read from the shop JSON in getValues or from the
     * "verificado" extra.
     */
    protected String info;
    /**
     * Offer-level "verificado" from the downloaded offer JSON. The map click passes it to Mapa.
     */
    protected String verificado;
    /**
     * Shop-level offer count as text, from the shop JSON or the "ofertas" extra. init compares it
     * with "1", so it must be non-null when init runs.
     */
    protected String ofertas;
    protected String latitud;
    protected String longitud;
    private String jsonLikes;
    /**
     * Maps an offer id to the like count shown after a like made on this screen. When init finds
     * the current id here, this count replaces the server's likes text.
     */
    protected LinkedHashMap<String,String> likesOfertas;

    /**
     * Root content view. run and the camera fade hide it, and the camera button captures it as the
     * screenshot.
     */
    private View view;

    /**
     * Screen size from Metodos, used only to size the offer image in init.
     */
    protected Double screenHeight, screenWidth;

    private TextView nombreComercioTv, tituloTv, descripcionTv, direccionTv, informacionTv, telefonoTv;
    private ImageView imagenIv;

    /**
     * Start date and day count texts from the offer JSON, shown in the views dialog. The field
     * name init is separate from the method init.
     */
    protected String init, dias;

    /**
     * Set when the activity is started with a "volver" extra. onBackPressed then returns a result
     * instead of just finishing.
     */
    private boolean volver;

    protected String numCreditos;

    /**
     * Raw offer JSON: either the "oferta" extra or the body returned by GetInfoOfertaAsync.
     */
    protected String ofertaJson;
    /**
     * Offer id kept after onCreate so that GetInfoOfertaAsync and SetLikeOfertaAsync can call
     * run(idOferta) again later.
     */
    protected String idOferta = null;
    /**
     * Holds the finished download task between its onPostExecute and the second run call. run
     * clears it right after taking it.
     */
    private GetInfoOfertaAsync infoDescargada;

    /**
     * Created in SetLikeOfertaAsync.onPreExecute and dismissed in its onPostExecute, so it lives
     * only while a like request is running.
     */
    ProgressDialog mProgressDialog;

    int scroll = 0;
    /**
     * Becomes true once a like is sent and stays true. onBackPressed reports it in the "like"
     * extra.
     */
    boolean likeTrue = false;
    public static final int REQUEST_CALL_PHONE = 1;


    /**
     * Parsed offer, replaced on every successful run. init, the share buttons and the camera read
     * it.
     */
    protected Oferta oferta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this class's name to Firebase Performance's app start trace before super.onCreate
        // and any other work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Ofertas.FichaOferta");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ficha_oferta);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created before run, because init reads this map on every layout build.
        likesOfertas = new LinkedHashMap<>();

        // Looked up before run, because run and cargarContenidoNoDisponible change its visibility.
        view = findViewById(R.id.content_ficha_oferta);

        Boolean isTablet = false;

        //Establecer dimensiones base.
        screenHeight = Metodos.getScreenHeight(getApplicationContext());
        screenWidth = Metodos.getScreenWidth(getApplicationContext());

        String idOfert = null;
        Log.e("BUNDLESSSW", "|" + getIntent().getStringExtra("idOferta"));

         /* ========================= VERIFY IF WE COME FROM EXTERNAL SOURCE ============================ */
        String intentAction = getIntent().getAction();
        // Data URI of the intent as a string, or null when the activity was not opened from a
        // link.
        String data = getIntent().getDataString();



        //If we come from external source, we get all params to make the query for offer info
        if (Intent.ACTION_VIEW.equals(intentAction) && data != null && getIntent().getStringExtra("idOferta") == null) {

            Log.e("Paso 1", "PAso1");

            String[] arrayIdComercio = data.split("\\?");

            //String of idOferta encoded
            String idOfertaBase64 = "";

            // The test only looks for "oferta" in the query. The replace then removes every
            // "oferta=" in that part, not just a leading one.
            if (arrayIdComercio.length > 1 && arrayIdComercio[1].contains("oferta")) {
                idOfertaBase64 = arrayIdComercio[1].replace("oferta=", "");
            }


            // The decoded text becomes the offer id used for the download.
            String idOfertaString = Metodos.decodificarBase64(idOfertaBase64);
            idOfert = idOfertaString;
        } else {

            Log.e("Paso 2", "PAso2");

            // An explicit "idOferta" extra wins. Otherwise idOfert stays null and run parses the
            // JSON from the "oferta" extra instead.
            if (getIntent().getStringExtra("idOferta") != null) {
                idOfert = getIntent().getStringExtra("idOferta");
            } else {
                ofertaJson = getIntent().getStringExtra("oferta");
            }

        }

        // A "volver" extra must come with a numeric "scroll" extra, or Integer.parseInt throws.
        // The scroll value is only echoed back in onBackPressed.
        if (getIntent().getStringExtra("volver") != null){
            volver = true;
            scrollNew = Integer.parseInt(getIntent().getStringExtra("scroll"));
        }

        // Stored before run so that the asynchronous callbacks can repeat run with the same id.
        idOferta = idOfert;

        // With an id this call only starts the download and returns, so the action bar is set up
        // before any offer data exists.
        run(idOfert);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Detalle de la oferta");
        }

    }


    /**
     * Called from onCreate, from GetInfoOfertaAsync.onPostExecute and from
     * SetLikeOfertaAsync.onPostExecute. With an id, each load takes two calls. The first starts
     * the download and returns. The second, made once infoDescargada is set, reads the result and
     * carries on. Without an id, it parses ofertaJson straight away.
     */
    private void run(String idOfertaIntent) {

        //If idOfertaIntent isn't null, we execute a query to download the offer information in background.
        if (idOfertaIntent != null) {

            //Start async task to download offer. Its onPostExecute calls run again with the finished task.
            GetInfoOfertaAsync getInfo = infoDescargada;
            if (getInfo == null) {
                new GetInfoOfertaAsync().execute(idOfertaIntent);
                return;
            }
            // Cleared before the result is read, so the next call with an id, such as the one
            // after a like, downloads again instead of reusing this task.
            infoDescargada = null;
            try {

                // The task has already finished here, so get() returns its result at once. On
                // IOException the task returns null instead.
                ofertaJson = getInfo.get();
                Log.e("COMERCIO", "|" + getIntent().getStringExtra("idComercio") + "|");

                // An idComercio extra takes precedence. The value in the offer JSON is only used
                // when the field is still null or empty.
                if (getIntent().getStringExtra("idComercio") != null){
                    idComercio = getIntent().getStringExtra("idComercio");
                }

                //Hide content while the offer is parsed
                view.setVisibility(View.GONE);

                try {

                    // A failed download returns null. Throwing here sends it to the same catch as
                    // bad JSON, which shows the unavailable layout.
                    if (ofertaJson == null) {
                        throw new JSONException("Sin datos de la oferta");
                    }
                    Log.e("OFERTASSSS", ofertaJson);
                    // Every key read below with getString must exist, or getString throws
                    // JSONException. In this branch "link" is required, unlike in the JSON-extra
                    // branch.
                    JSONObject jsonObject = new JSONObject(ofertaJson);

                    oferta = new Oferta();

                    oferta.setPubDate(jsonObject.getString("pubDate"));
                    oferta.setOfertas(jsonObject.getString("ofertas"));
                    oferta.setFinDate(jsonObject.getString("finDate"));
                    oferta.setNombreTipoFiltrado(jsonObject.getString("nombreTipoFiltrado"));
                    oferta.setAltoImagen(jsonObject.getString("altoImagen"));
                    oferta.setIdTipo(jsonObject.getString("idTipo"));
                    oferta.setId(jsonObject.getString("id"));
                    oferta.setNombreTipo(jsonObject.getString("nombreTipo"));
                    oferta.setImagen(jsonObject.getString("imagen"));
                    oferta.setTitle(jsonObject.getString("title"));
                    oferta.setModDate(jsonObject.getString("modDate"));
                    oferta.setIdComercio(jsonObject.getString("idComercio"));
                    oferta.setAnchoImagen(jsonObject.getString("anchoImagen"));
                    oferta.setDescription(jsonObject.getString("description"));
                    oferta.setComercio(jsonObject.getString("comercio"));
                    oferta.setEnlace(jsonObject.getString("enlace"));
                    oferta.setLink(jsonObject.getString("link"));


                    if (idComercio == null || idComercio.equals("")){
                        idComercio = jsonObject.getString("idComercio");
                    }

                    // Temporary shop name from the offer. getValues later overwrites it with the
                    // "nombre" from the shop JSON.
                    nombre = oferta.getComercio();

                    String test = jsonObject.getString("title");
                    Log.e("TITULO", "|" + test + "|");
                    // Kept in fields as well as in oferta, because init and the views dialog read
                    // these values directly.
                    views = jsonObject.getString("views");
                    updated = jsonObject.getString("updated");
                    likes = jsonObject.getString("likes");
                    dias = jsonObject.getString("dias");
                    init = jsonObject.getString("init");
                    verificado = jsonObject.getString("verificado");


                    oferta.setLikeNumber(likes);
                    oferta.setDias(dias);
                    oferta.setFechaInit(init);
                    oferta.setViewsNumber(views);
                    oferta.setUpdated(updated);

                    // Shown again only when parsing succeeds. On failure,
                    // cargarContenidoNoDisponible makes the content visible instead.
                    view.setVisibility(View.VISIBLE);

                    Log.e("NEW NEW NEW", "=>" + oferta.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Execution continues after this catch, so the listeners below are still
                    // attached and setListData still runs.
                    cargarContenidoNoDisponible();
                }

                // Looked up here so that init, which runs later from getValues, can fill them.
                nombreComercioTv = (TextView) findViewById(R.id.nombreComercio);
                imagenIv = (ImageView) findViewById(R.id.imagen);
                tituloTv = (TextView) findViewById(R.id.titulo);
                descripcionTv = (TextView) findViewById(R.id.descripcion);
                direccionTv = (TextView) findViewById(R.id.direccion);
                telefonoTv = (TextView) findViewById(R.id.telefono);
                informacionTv = (TextView) findViewById(R.id.informacion);

                findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonTwitterPressed();
                    }
                });

                findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonFacebookPressed();
                    }
                });


                findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonWhatsappPressed();
                    }
                });


                // Inside this listener, view refers to the activity's content field, not to the
                // clicked v, so the screenshot covers the whole content.
                findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCameraPressed(view);
                    }
                });


                // init is not called in this branch. getValues calls it once the shop request
                // answers. A null, blank or "[]" answer means the layout is never built here.
                setListData();




            } catch (InterruptedException | ExecutionException e) {
                // get() declares these exceptions. They are only logged and nothing else happens.
                e.printStackTrace();
            }

        } else {
            try {

                Log.e("OFERTASSSS", "|" + ofertaJson + "|");
                // A null ofertaJson is replaced by "", which makes the JSONObject constructor
                // throw JSONException. That leads to the unavailable layout through the catch
                // below.
                JSONObject jsonObject = new JSONObject(ofertaJson == null ? "" : ofertaJson);

                oferta = new Oferta();

                oferta.setPubDate(jsonObject.getString("pubDate"));
                oferta.setOfertas(jsonObject.getString("ofertas"));
                oferta.setFinDate(jsonObject.getString("finDate"));
                oferta.setNombreTipoFiltrado(jsonObject.getString("nombreTipoFiltrado"));
                oferta.setAltoImagen(jsonObject.getString("altoImagen"));
                oferta.setIdTipo(jsonObject.getString("idTipo"));
                oferta.setId(jsonObject.getString("id"));
                oferta.setNombreTipo(jsonObject.getString("nombreTipo"));
                oferta.setImagen(jsonObject.getString("imagen"));
                oferta.setTitle(jsonObject.getString("title"));
                oferta.setModDate(jsonObject.getString("modDate"));
                oferta.setIdComercio(jsonObject.getString("idComercio"));
                oferta.setAnchoImagen(jsonObject.getString("anchoImagen"));
                oferta.setDescription(jsonObject.getString("description"));
                oferta.setComercio(jsonObject.getString("comercio"));
                oferta.setEnlace(jsonObject.getString("enlace"));

                // The link is optional here and defaults to "". init hides the offer-link box for
                // "".
                if (jsonObject.has("link")){
                    oferta.setLink(jsonObject.getString("link"));
                } else {
                    oferta.setLink("");
                }

                if (idComercio == null || idComercio.equals("")){
                    idComercio = jsonObject.getString("idComercio");
                }

                Log.e("EXTRASSSS", "|" + getIntent().getDataString() + "|");
                Log.e("EXTRASSSSS", "|" + getIntent().getData() + "|");
                Log.e("EXTRASSSSSS", "|" + getIntent().getStringExtra("nombre") + "|");

                // In this branch the shop data comes from intent extras. Any extra the caller
                // omitted leaves its field null.
                nombre = getIntent().getStringExtra("nombre");
                telefono = getIntent().getStringExtra("telefono");
                web = getIntent().getStringExtra("web");
                descripcion = getIntent().getStringExtra("descripcion");
                calle = getIntent().getStringExtra("calle");
                email = getIntent().getStringExtra("email");
                img = getIntent().getStringExtra("img");
                localidad = getIntent().getStringExtra("localidad");
                cp = getIntent().getStringExtra("cp");
                // The image size comes from the offer JSON, not from the extras.
                ancho = jsonObject.getString("anchoImagen");
                alto = jsonObject.getString("altoImagen");
                nombreTipo = getIntent().getStringExtra("nombreTipo");
                horario = getIntent().getStringExtra("horario");
                detalle = getIntent().getStringExtra("detalle");
                facebook = getIntent().getStringExtra("facebook");
                twitter = getIntent().getStringExtra("twitter");
                instagram = getIntent().getStringExtra("instagram");
                latitud = getIntent().getStringExtra("latitud");
                longitud = getIntent().getStringExtra("longitud");
                // The "verificado" extra goes into info, not into the verificado field.
                info = getIntent().getStringExtra("verificado");
                ofertas = getIntent().getStringExtra("ofertas");

                // Same format as in getValues: calle "A", cp "B" and localidad "C" give "A. B C".
                direccion = calle + ". " + cp + " " + localidad;

                nombreComercioTv = (TextView) findViewById(R.id.nombreComercio);
                imagenIv = (ImageView) findViewById(R.id.imagen);
                tituloTv = (TextView) findViewById(R.id.titulo);
                descripcionTv = (TextView) findViewById(R.id.descripcion);
                direccionTv = (TextView) findViewById(R.id.direccion);
                telefonoTv = (TextView) findViewById(R.id.telefono);
                informacionTv = (TextView) findViewById(R.id.informacion);



                findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonTwitterPressed();
                    }
                });

                findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonFacebookPressed();
                    }
                });


                findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButtonWhatsappPressed();
                    }
                });


                findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCameraPressed(view);
                    }
                });

                view.setVisibility(View.VISIBLE);

                //Build the layout.
                init(getResources());

            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing key, or a null ofertaJson, ends here with the unavailable layout.
                cargarContenidoNoDisponible();
            }
        }
    }

    /**
     * Metodos instance used only for the addError calls in the like tasks and the camera save.
     */
    Metodos metodo = new Metodos();


    /**
     * Shows the views dialog built from the values that init passes in: the count as numero,
     * updated as hasta, the start as desde and the day count. dias "1" gets the singular "día" and
     * any other number the plural. A non-numeric dias makes parseInt throw.
     */
    public void onViewsPressed(final String numero, final String hasta, String titulo, String dias, String desde) {

        //Create the message
        final String info = "La oferta: \"" + titulo + "\"\n\n" +
                "Ha tenido " + numero + " vistas e interacciones";

        //Create modal
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Set the close button
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //Set the icon
        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));


        // Inflated without a parent, because the dialog owns the view once setView is called.
        View promptsView = getLayoutInflater().inflate(R.layout.modal_vistas, null);

        //Get the text views
        final TextView newTv = (TextView) promptsView.findViewById(R.id.viewsNumber);
        final TextView txtInfo = (TextView) promptsView.findViewById(R.id.txtInfo);
        TextView txtFecha = (TextView) promptsView.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) promptsView.findViewById(R.id.txtFechaDesde);
        TextView diasTv = (TextView) promptsView.findViewById(R.id.dias);

        newTv.setText(numero);
        txtInfo.setText(info);
        txtFecha.setText("Hasta: " + hasta);
        txtFechaDesde.setText("Desde: " + desde);

        if (dias != null){
            if (Integer.parseInt(dias) == 1){
                diasTv.setText("en " + dias + " día");
            } else {
                diasTv.setText("en " + dias + " días");
            }
        } else {
            diasTv.setText("");
        }

        //Assign layout to modal
        builder.setView(promptsView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /* ============= ASYNC TASK METHODS ============= */

    private void setListData(){

        // The anonymous subclass adds the onPostExecute that CargarJson lacks, so the shop answer
        // reaches getValues on the UI thread. Null, blank and "[]" answers are skipped, which
        // leaves the shop fields and layout unchanged.
        CargarJson cargarJson = new CargarJson() {
            @Override
            protected void onPostExecute(String json) {
                try {
                    if (json != null && (!json.trim().equals("[]") && !json.trim().equals(""))){
                        getValues(json);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // No parameters are passed. CargarJson reads idComercio from the field on its background
        // thread, so that field must be set before this call.
        cargarJson.execute();
    }


    /**
     * Acts only when isChecked is true, and the offer's like count must parse as an integer. For
     * the given offer id, an absent map entry gets the server count plus one: likes "4" stores
     * "5". A present entry is removed, so the server count shows again. In both cases a like
     * request is sent.
     */
    public void onLikePressed(String container, boolean isChecked) {

        //Get current number
        int likeNumber = Integer.parseInt(oferta.getLikeNumber());

        if (isChecked) {
            likeTrue = true;

            if (likesOfertas.containsKey(container)){
                likesOfertas.remove(container);
            } else {
                likesOfertas.put(container, "" + (likeNumber + 1));
            }

            Log.e("LIKESLIKES", likesOfertas.toString());

            SetLikeOfertaAsync setLike = new SetLikeOfertaAsync();
            // When this finishes, its onPostExecute calls run again, which reloads the offer and
            // rebuilds the layout with the map updated above.
            setLike.execute(container);
        }
    }

    /**
     * Fallback screen used when offer or shop data cannot be parsed. It shows the content with a
     * not-available title and a stock image, hides the sharing and shop boxes, and links to
     * SplashScreen.
     */
    private void cargarContenidoNoDisponible() {

        view.setVisibility(View.VISIBLE);

        nombreComercioTv = (TextView) findViewById(R.id.nombreComercio);
        imagenIv = (ImageView) findViewById(R.id.imagen);
        tituloTv = (TextView) findViewById(R.id.titulo);
        descripcionTv = (TextView) findViewById(R.id.descripcion);
        direccionTv = (TextView) findViewById(R.id.direccion);
        telefonoTv = (TextView) findViewById(R.id.telefono);
        informacionTv = (TextView) findViewById(R.id.informacion);

        tituloTv.setText("upss! esta oferta ya no está disponible");
        imagenIv.setImageDrawable(getResources().getDrawable(R.drawable.oferta_sin_foto));

        // nombre may still be null at this point, for example when the download failed before any
        // JSON was parsed.
        nombreComercioTv.setText(nombre);

        TextView txtFensatix = (TextView)findViewById(R.id.txtFensatix);
        txtFensatix.setText("Ver otras ofertas publicadas en Fensatix " + Metodos.getNombreApp());
        txtFensatix.setTextSize(16);

        findViewById(R.id.cajaTxtFensatix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SplashScreen with the extra "ofertas"="oferta". The same intent is used
                // by the more-offers box in init.
                Intent pantallaPrincipal = new Intent(getApplicationContext(), SplashScreen.class);
                pantallaPrincipal.putExtra("ofertas", "oferta");
                startActivity(pantallaPrincipal);
            }
        });

        // All four share buttons are hidden, so their listeners attached earlier in run cannot be
        // reached.
        findViewById(R.id.btnTwitter).setVisibility(View.GONE);
        findViewById(R.id.btnFacebook).setVisibility(View.GONE);
        findViewById(R.id.btnWhatsapp).setVisibility(View.GONE);
        findViewById(R.id.btnCamera).setVisibility(View.GONE);

        findViewById(R.id.cajaBotones).setVisibility(View.GONE);
        findViewById(R.id.cajaNombreComercio).setVisibility(View.GONE);

        findViewById(R.id.cajaInfoGlobal).setVisibility(View.GONE);
        findViewById(R.id.descripcion).setVisibility(View.GONE);
        findViewById(R.id.cajaMasOfertas).setVisibility(View.GONE);
        findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.GONE);
    }

    /**
     * Posts the offer id (params[0]) to the info_oferta endpoint together with fixed coordinate
     * and phone values. It returns the raw JSON, or null on IOException. onPostExecute passes the
     * finished task back to run, which reads the result through get().
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoOfertaAsync extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... params) {

            //Get parameters.
            String gps = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000001";
            String codigo = Metodos.getCodigoApp();
            String apikey = Metodos.getUrlApi() + "info_oferta";

            String jsonTxt;
            String nombreApiCall = "data_get_ofert_commerce";

            LinkedHashMap<String, String> hashMap  = new LinkedHashMap<String, String>();
            hashMap.put("coordenada", gps);
            hashMap.put("telefono", telefono);
            hashMap.put("codigo", params[0]); // params[0] -> idOferta
            hashMap.put("app", codigo);

            try {

                // Posts the form map to the info_oferta endpoint. The last argument names the call
                // for HttpRequest.
                jsonTxt = HttpRequest.makePost(apikey, hashMap, nombreApiCall);
                Log.e("JSON", jsonTxt);
                return jsonTxt;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is not passed on directly. run reads it through get() on this stored
            // task.
            infoDescargada = this;
            run(idOferta);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            //Get parameters.
            String gps = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "600000001";
            String id_app = idComercio;

            String apikey = Metodos.getUrlApi() + "info_commerce";

            LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();
            hashMap.put("coordenada", gps);
            hashMap.put("telefono", telefono);
            hashMap.put("codigo", id_app);
            hashMap.put("app", Metodos.getCodigoApp());

            // Starts as null so that any failed post returns null instead of a stale value.
            String jsonTxt = null;
            String nombreApiCall = "data_info_commerce";

            Log.e("COMERCIOSSSS", hashMap.toString());

            try {
                jsonTxt = HttpRequest.makePost(apikey, hashMap, nombreApiCall);
                Log.e("JSONNN", jsonTxt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonTxt;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field, so onPostExecute can dismiss the same dialog.
            mProgressDialog = new ProgressDialog(FichaOferta.this);
            mProgressDialog.setTitle("Cargando");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String apiLike = Metodos.getUrlApi() + "like_oferta";

            LinkedHashMap<String, String> hashMap  = new LinkedHashMap<String, String>();
            String imei;
            // The hash is the "id" value stored in the "IMEI" preferences file, or "" when none
            // has been stored.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            imei = prefs.getString("id", "");

            String nombreApiCall = "add_like_offert";
            String jsonLike;

            hashMap.put("telefono", "600000002");
            hashMap.put("type", "7177GH");
            hashMap.put("hash", imei);
            hashMap.put("code", params[0]);
            try {
                jsonLike = HttpRequest.makePost(apiLike, hashMap, nombreApiCall);
            } catch (IOException e) {
                e.printStackTrace();
                // Builds the error origin from the exception class and the top stack frame's
                // method. For example, an IOException thrown in read gives "Error en class
                // java.io.IOException (read)". This needs a non-empty stack trace.
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() +")";
                String mensaje = e.getMessage();
                metodo.addError(origen, mensaje, 0);
                jsonLike = null;
            }

            // Returns null on failure. onPostExecute ignores the result in both cases.
            return jsonLike;
        }

        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();

            // Reloads through run. With an id this downloads the offer again. Without one it
            // reparses the intent JSON. Either way the layout is rebuilt.
            run(idOferta);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String apiLike = Metodos.getUrlApi() + "likes";

            LinkedHashMap<String, String> hashMap  = new LinkedHashMap<String, String>();
            String imei;
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            imei = prefs.getString("id", "");

            String nombreApiCall = "get_likes_ofertas_user";

            hashMap.put("telefono", "600000002");
            hashMap.put("type", "7177GH");
            hashMap.put("hash", imei);

            String jsonLKey;
            try {
                jsonLKey = HttpRequest.makePost(apiLike, hashMap, nombreApiCall);
            } catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() +")";
                String mensaje = e.getMessage();
                metodo.addError(origen, mensaje, 0);
                jsonLKey = null;
            }

            return jsonLKey;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {

            String shortUrl = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());

            if (shortUrl != null && !shortUrl.equals("")){
                return shortUrl;
            }

            return aurl[0];
        }
    }



    /* ============= OTHER METHODS ================ */

    private void init(Resources resources){

        // Builds the whole layout from oferta and the shop fields. It is reached from run's JSON
        // branch and from getValues. Each call attaches all listeners again and starts a new likes
        // request, so repeated calls, such as after a like, replace the earlier listeners.
        Log.e("OFERTAS", oferta.toString());
        Log.e("NOMBRE", "|" + nombre + "|");
        nombreComercioTv.setText(nombre);
        tituloTv.setText(oferta.getTitle());
        descripcionTv.setText(oferta.getDescription());
        direccionTv.setText(direccion);
        telefonoTv.setText(telefono);

        // informacionTv is hidden when the shop description is blank. cajaInfo is set hidden again
        // at the end of this method in every case.
        if (descripcion == null || descripcion.trim().equals("")){
            informacionTv.setVisibility(View.GONE);
            findViewById(R.id.cajaInfo).setVisibility(View.GONE);
        } else {
            informacionTv.setText(descripcion);
        }

        // A blank image, or one equal to the bare site address, hides the image view. The same
        // test guards the image loading further down.
        if (oferta.getImagen() == null || oferta.getImagen().trim().equals("") || oferta.getImagen().trim().equals("http://app.example/")) {
            imagenIv.setVisibility(View.GONE);
        }

        direccionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Start the view
                Intent intent = new Intent(FichaOferta.this, Mapa.class);

                // Mapa receives the shop coordinates as text, the built address and the
                // offer-level verificado value.
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("direccion", direccion);
                intent.putExtra("verificado", verificado);

                startActivity(intent);
            }
        });

        // org.json's getString returns "null" for a JSON null, so both "" and "null" count as
        // having no link and hide the button box.
        if (!oferta.getLink().equals("") && !oferta.getLink().equals("null")){

            Log.e("GO TO CLICK", "TRUE?");

            findViewById(R.id.btnGoToOferta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("GO TO CLICK", "TRUE");

                    Intent intent = new Intent(FichaOferta.this, Navegador.class);
                    intent.putExtra("url", oferta.getLink());
                    intent.putExtra("anterior", "Detalle de la oferta");

                    startActivity(intent);
                }
            });
        } else {
            Log.e("GO TO CLICK", "False");
            findViewById(R.id.cajaBotonOferta).setVisibility(View.GONE);
        }



        // telefono must be non-null here because trim is called on it. A value of " 123 " gives
        // "tel:123", and a blank number leaves the phone text without a click listener.
        final String tel = "tel:" + telefono.trim();
        if (!telefono.trim().equals("")) {
            telefonoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonPhonePressed(tel, nombre, telefono);
                }
            });
        }




        // The more-info box is clickable when any of the seven fields has non-blank text.
        // Otherwise it is hidden. Inside the dialog, horario, web, email, facebook, twitter and
        // instagram are trimmed, so they must be non-null when it opens.
        if (!(horario == null || horario.trim().equals("")) || !(detalle == null || detalle.trim().equals("")) || !(web == null || web.trim().equals("")) ||
                !(email == null || email.trim().equals("")) || !(facebook == null || facebook.trim().equals("")) || !(twitter == null || twitter.trim().equals("")) ||
                !(instagram == null || instagram.trim().equals(""))){
            findViewById(R.id.cajaMasInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Create modal
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaOferta.this);

                    //Infalte modal
                    View promptsView = getLayoutInflater().inflate(R.layout.modal_info_comercio, null);

                    TextView nombreComercio = (TextView) promptsView.findViewById(R.id.nombreComercio);
                    final TextView horariot = (TextView) promptsView.findViewById(R.id.horario);
                    TextView webt = (TextView) promptsView.findViewById(R.id.web);
                    TextView emailt = (TextView) promptsView.findViewById(R.id.email);
                    TextView infoa = (TextView) promptsView.findViewById(R.id.info);

                    nombreComercio.setText(nombre);

                    horariot.setText(horario);
                    // An empty value hides both its label and its text, so no empty row is shown.
                    if (horario.trim().equals("")){
                        promptsView.findViewById(R.id.textView12).setVisibility(View.GONE);
                        horariot.setVisibility(View.GONE);
                    }

                    webt.setText(web);
                    if (web.trim().equals("")){
                        promptsView.findViewById(R.id.textView16).setVisibility(View.GONE);
                        webt.setVisibility(View.GONE);
                    } else {
                        webt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(FichaOferta.this, Navegador.class);
                                intent.putExtra("url", web);
                                intent.putExtra("anterior", nombre);

                                startActivity(intent);
                            }
                        });
                    }

                    emailt.setText(email);
                    if (email.trim().equals("")){
                        promptsView.findViewById(R.id.textView18).setVisibility(View.GONE);
                        emailt.setVisibility(View.GONE);
                    }

                    // Combines the two texts as description, a blank line, then detalle. A null
                    // part shows as "null".
                    infoa.setText(descripcion + "\n\n" + detalle);

                    ImageView btnFacebook = (ImageView) promptsView.findViewById(R.id.btnFacebook);
                    ImageView btnTwitter = (ImageView) promptsView.findViewById(R.id.btnTwitter);
                    ImageView btnGoogle = (ImageView) promptsView.findViewById(R.id.btnGoogle);
                    ImageView btnInsta = (ImageView) promptsView.findViewById(R.id.btnInsta);
                    ImageView btnPinterest = (ImageView) promptsView.findViewById(R.id.btnPinterest);

                    // All five social icons are hidden first and only the three with non-blank
                    // links are shown again. The google and pinterest icons stay hidden.
                    btnFacebook.setVisibility(View.GONE);
                    btnTwitter.setVisibility(View.GONE);
                    btnGoogle.setVisibility(View.GONE);
                    btnInsta.setVisibility(View.GONE);
                    btnPinterest.setVisibility(View.GONE);;

                    if (!facebook.trim().equals("")){
                        btnFacebook.setVisibility(View.VISIBLE);

                        btnFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(FichaOferta.this, Navegador.class);

                                intent.putExtra("url", facebook);
                                intent.putExtra("anterior", "Navegador");

                                startActivity(intent);
                            }
                        });
                    }

                    if (!twitter.trim().equals("")){
                        btnTwitter.setVisibility(View.VISIBLE);

                        btnTwitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(FichaOferta.this, Navegador.class);

                                intent.putExtra("url", twitter);
                                intent.putExtra("anterior", "Navegador");

                                startActivity(intent);
                            }
                        });
                    }

                    if (!instagram.trim().equals("")){
                        btnInsta.setVisibility(View.VISIBLE);

                        btnInsta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(FichaOferta.this, Navegador.class);

                                intent.putExtra("url", instagram);
                                intent.putExtra("anterior", "Navegador");

                                startActivity(intent);
                            }
                        });
                    }

                    // The social section title is hidden when none of the three links exists.
                    if (facebook.trim().equals("") && instagram.trim().equals("") && twitter.trim().equals("")) {
                        promptsView.findViewById(R.id.textView57).setVisibility(View.GONE);
                    }

                    // The close listener is attached after show, and it cancels the dialog that
                    // was just created.
                    final Button btn = (Button) promptsView.findViewById(R.id.btnClose);

                    builder.setView(promptsView);
                    final AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                }
            });
        } else {
            findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
        }



        // Uses the offer-level count from the offer JSON. The shop-level ofertas field is checked
        // separately below.
        if (oferta.getOfertas() != null && !oferta.getOfertas().trim().equals("") && !oferta.getOfertas().trim().equals("0") && !oferta.getOfertas().trim().equals("1")) {
            findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);

            findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(FichaOferta.this, ComercioActivity.class);

                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                    // ComercioActivity in the task. finish then removes this screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("anterior", "Guia de comercios");


                    startActivity(intent);
                    finish();
                }
            });

            findViewById(R.id.cajaMasOfertasComercios).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("CLICK", "CLICK");

                    // Starts SplashScreen with "ofertas"="oferta", the same intent that the
                    // unavailable screen uses.
                    Intent pantallaPrincipal = new Intent(getApplicationContext(), SplashScreen.class);
                    pantallaPrincipal.putExtra("ofertas", "oferta");
                    startActivity(pantallaPrincipal);
                }
            });
        } else {
            findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(FichaOferta.this, ComercioActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("anterior", "Guia de comercios");


                    startActivity(intent);
                    FichaOferta.this.finish();
                }
            });

            findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);

            findViewById(R.id.cajaMasOfertasComercios).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("CLICK", "CLICK");

                    Intent pantallaPrincipal = new Intent(getApplicationContext(), SplashScreen.class);
                    pantallaPrincipal.putExtra("ofertas", "oferta");
                    startActivity(pantallaPrincipal);
                }
            });
        }

        // When the shop-level count is "1", this replaces the cajaMasOfertas listener with one
        // that omits the "anterior" extra. ofertas must be non-null here.
        if (ofertas.equals("1")){

            findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);

            findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(FichaOferta.this, ComercioActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);


                    startActivity(intent);
                    FichaOferta.this.finish();
                }
            });

        }

        TextView likesTv = (TextView) findViewById(R.id.likesNumber);
        TextView viewsTv = (TextView) findViewById(R.id.viewsNumber);
        ImageView imgLike = (ImageView) findViewById(R.id.imgLike);
        ImageView viewsImage = (ImageView) findViewById(R.id.viewsImage);

        // Server values first. A like made on this screen then overrides the likes text through
        // likesOfertas.
        likesTv.setText(likes);
        viewsTv.setText(views);

        final String id = oferta.getId();

        if (likesOfertas != null) {
            Log.e("LIKES COMERCIO AUX", "|" + likesOfertas.toString() + "|");
        }
        // The id comes from the current oferta, so the count stored by onLikePressed shows after
        // the reload.
        if (likesOfertas != null && likesOfertas.containsKey(id)){
            likesTv.setText(likesOfertas.get(id));
        }

        // Both the count and its icon open the same views dialog with the offer's title, day count
        // and start date.
        viewsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onViewsPressed(views, updated, oferta.getTitle(), oferta.getDias(), oferta.getFechaInit());
            }
        });

        viewsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onViewsPressed(views, updated, oferta.getTitle(), oferta.getDias(), oferta.getFechaInit());
            }
        });



        // Fetched in the background; the icon is set when the server answers. The test searches
        // the raw response for the offer id as a whole word. A liked offer gets the like icon and
        // no click listener, so a like can only be added, never removed, from here. A null
        // response throws inside the try and is only logged, which leaves the icon unset.
        GetLikesOfertaAsync getLikes = new GetLikesOfertaAsync() {
            @Override
            protected void onPostExecute(String jsonLikes) {
                try {
                    if (Pattern.compile("\\b" + Pattern.quote(oferta.getId()) + "\\b").matcher(jsonLikes).find()) {
                        Picasso.with(FichaOferta.this).load(R.mipmap.ic_like).into(imgLike);
                    } else {
                        Picasso.with(FichaOferta.this).load(R.mipmap.ic_unlike).into(imgLike);

                        imgLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLikePressed(oferta.getId(),true);
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getLikes.execute();




        // The image size values come from the offer JSON as text.
        String imgString = oferta.getImagen();
        String anchoString = oferta.getAnchoImagen();
        String altoString = oferta.getAltoImagen();



        if (imgString != null && !imgString.trim().equals("") && !imgString.trim().equals("http://app.example/")){
            //If width was assigned, we calculate dynamically height according to Fensatix assigned width and available width real pixels in each device
            Double finalHeight = screenHeight;

            if (anchoString != null){

                Double ancho = null;
                Double alto = null;

                //Parse the image dimensions

                if (anchoString.equals("")){
                    // An empty size counts as 0. A value that is not an integer, such as "12.5",
                    // makes parseInt throw. altoString must be non-null whenever anchoString is
                    // non-null.
                    ancho = (double) 0;
                } else {
                    ancho = (double) Integer.parseInt(anchoString);
                }

                if (altoString.equals("")){
                    alto = (double) 0;
                } else {
                    alto = (double) Integer.parseInt(altoString);
                }


                // The height computed by Metodos becomes the view height, and the width is set to
                // the full screen width.
                finalHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                imagenIv.getLayoutParams().height = finalHeight.intValue();
                imagenIv.getLayoutParams().width = screenWidth.intValue();

            }

            if (imgString != null && !imgString.isEmpty()) {

                // Picasso shows the placeholder while loading, then scales and crops the image to
                // exactly screen width by finalHeight.
                Picasso.with(getApplicationContext())
                        .load(imgString)
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), finalHeight.intValue())
                        .centerCrop()
                        .into(imagenIv);
            }
        } else {

            imagenIv.setVisibility(View.GONE);

        }

        // cajaInfo ends hidden in every case. Only informacionTv's own text and visibility depend
        // on descripcion.
        findViewById(R.id.cajaInfo).setVisibility(View.GONE);

    }

    /**
     * Fills the shop fields from the info_commerce JSON and then builds the layout. The catch also
     * covers init, so any exception, whether from a missing key or from init itself, leads to the
     * unavailable layout.
     */
    private void getValues(String json) {
            // Instancio un objeto json con los datos leídos del servidor
            try {

                Log.e("JSON COMERCIOS ERROR", "|" + json + "|");

                JSONObject jsonObject = new JSONObject(json);

                nombre = jsonObject.getString("nombre");
                telefono = jsonObject.getString("telefono");
                web = jsonObject.getString("web");
                descripcion = jsonObject.getString("descripcion");
                // The shop JSON's "direccion" key holds only the street, which is why it is stored
                // in calle and the full address is built below.
                calle = jsonObject.getString("direccion");
                email = jsonObject.getString("email");
                img = jsonObject.getString("img");
                localidad = jsonObject.getString("localidad");
                cp = jsonObject.getString("cp");
                ancho = jsonObject.getString("ancho");
                alto = jsonObject.getString("alto");
                nombreTipo = jsonObject.getString("nombreTipo");
                horario = jsonObject.getString("horario");
                detalle = jsonObject.getString("detalle");
                facebook = jsonObject.getString("facebook");
                twitter = jsonObject.getString("twitter");
                instagram = jsonObject.getString("instagram");
                latitud = jsonObject.getString("latitud");
                longitud = jsonObject.getString("longitud");

                direccion = calle + ". " + cp + " " + localidad;
                // The shop's "verificado" goes into info. The verificado field keeps the offer's
                // value.
                info = jsonObject.getString("verificado");
                ofertas = jsonObject.getString("ofertas");

                //Make Layout
                init(getResources());

            } catch (Exception e) {
                e.printStackTrace();
                cargarContenidoNoDisponible();
            }

    }

    /**
     * Saves a screenshot of the content as a PNG with a shutter effect. A 500 ms fade-out of the
     * content plays a sound and captures and saves at its start, then restores the content at its
     * end.
     */
    public void onButtonCameraPressed(View v) {

        // The offer is captured now, so the file name uses the offer shown when the button was
        // pressed.
        final Oferta tempValues = oferta;

        // Records a statistics event with fixed codes through a new MainActivity instance before
        // the capture starts.
        new MainActivity().addEstadistica("7", idComercio, "7", "2", getApplicationContext());



        view.setVisibility(View.VISIBLE);

        //Add Sound
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sonido);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f) ;
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mediaPlayer.start();

                //Create a new image from Bitmap
                Bitmap bitmap =  Metodos.writeTextOnDrawable(getBitmapFromView(v), getResources(), getApplicationContext());

                String titulo = Metodos.filterNameTitulo(tempValues.getTitle());

                // A filtered title of 20 characters keeps its first 15. Titles that share those 15
                // characters give the same file name, and FileOutputStream overwrites the existing
                // file.
                if (titulo.length() > 15){
                    titulo = titulo.substring(0, 15);
                }

                String nombre = "Comercio_" + titulo + ".png";

                OutputStream fOut = null;

                File file = null;

                // Saves to a "Fensatix" folder in external storage when it is both writable and
                // readable. Otherwise it saves to the app's private files directory.
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File root = Environment.getExternalStorageDirectory();

                    File directory = new File(root.getAbsolutePath() + "/Fensatix/");

                    // The mkdirs result is not checked. If the folder cannot be created,
                    // FileOutputStream throws and the catch below handles it.
                    directory.mkdirs();

                    file = new File(directory, nombre);
                } else {

                    Context context = getApplicationContext();

                    String dir = context.getFilesDir().getAbsolutePath();

                    File mydir = new File(dir);
                    mydir.mkdirs();

                    file = new File(context.getFilesDir(), nombre);
                }

                //File to save image

                try {

                    //Output Stream to save the image
                    fOut = new FileOutputStream(file);
                    //Compress Bitmap to output stream
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    //Flush and close
                    fOut.flush();
                    fOut.close();

                } catch (Exception e) {
                    e.printStackTrace();

                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException ignored) {
                        }
                    }

                    String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() +")";
                    String mensaje = e.getMessage();
                    metodo.addError(origen, mensaje, 0);
                    // On failure the image is not added to the gallery. onAnimationEnd still runs
                    // and restores the content.
                    return;
                }

                //Add image to gallery
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The player is released once the fade ends, so each press creates and releases
                // its own MediaPlayer.
                mediaPlayer.stop();
                mediaPlayer.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the fade on the content view triggers onAnimationStart, where the capture and
        // save happen.
        view.startAnimation(fadeOut);

    }



    /**
     * numero is the "tel:" URI. nombreLlamada and numLlamada only form the confirmation title.
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
     * statistics event is recorded before the dialog appears.
     */
    public void onButtonPhonePressed(String numero, final String nombreLlamada, final String numLlamada) {

        new MainActivity().addEstadistica("7", idComercio, "7", "6", getApplicationContext());

        try {

            Intent view = new Intent(Intent.ACTION_DIAL, Uri.parse(numero));

            showDialog(numLlamada, nombreLlamada, view);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "Llamar" starts the given dial intent. "No" has no listener and just closes the dialog.
     */
    private void showDialog(String numero, final String nombreLlamada, final Intent view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Show message to user
        builder.setIcon(android.R.drawable.ic_menu_camera);
        builder.setTitle("Llamar a " + nombreLlamada + " (" + numero + ")");
        builder.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(view);
            }
        }).setNegativeButton("No", null).show();
    }


    /**
     * Shares the offer's title and enlace. If Metodos returns no intent, nothing is started. The
     * intent is requested twice, once for the null check and once to start it.
     */
    public void onButtonTwitterPressed(){

        Oferta param = oferta;

            Map<String, String> in = new HashMap<String, String>();
            in.put("texto", param.getTitle());
            in.put("imagen","");
            in.put("url", oferta.getEnlace());
            in.put("usuario", "");

            new MainActivity().addEstadistica("8", param.getId(), "5", "3", getApplicationContext());

            if (Metodos.getTwitterIntent(getApplicationContext(), in) != null){
                startActivity(Metodos.getTwitterIntent(getApplicationContext(), in));
            }
    }

    /**
     * The link is shortened in the background and the share continues once it arrives. Any
     * failure falls back to the full enlace.
     */
    public void onButtonWhatsappPressed(){

        final Oferta param = oferta;

        // The offer is captured before the task runs, so the share uses the offer that was shown
        // when the button was pressed, even if run replaces oferta meanwhile.
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute(String url) {
                compartirWhatsapp(param, url);
            }
        }.execute(param.getEnlace());
    }

    /**
     * Same share map as the other buttons, plus a "newTxt" entry with the promotional message. The
     * url is the short or full link passed from DownloadFileAsync.
     */
    private void compartirWhatsapp(Oferta param, String url){
        Map<String, String> in = new HashMap<String, String>();
        in.put("texto", param.getTitle());
        in.put("imagen","");
        in.put("url", url);
        in.put("usuario", "");
        in.put("newTxt", "Oferta publicada en la app Fensatix " + Metodos.getNombreApp() + "\n\n" +
                "Descárgate la aplicación y accede a todas las ofertas de los comercios castreños: " +
                "https://shop.example/tienda-app.php");

        // The statistics event is recorded only once the short link has arrived, just before the
        // share intent is requested.
        new MainActivity().addEstadistica("8", param.getId(), "5", "5", getApplicationContext());

        if (Metodos.getWhatsappIntent(getApplicationContext(), in) != null){
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(), in));
        }
    }

    /**
     * Same share map as the Twitter button, with a different statistics code, and the same double
     * request to Metodos.
     */
    public void onButtonFacebookPressed(){
        Oferta param = oferta;

        Map<String, String> in = new HashMap<String, String>();
        in.put("texto", param.getTitle());
        in.put("imagen","");
        in.put("url", param.getEnlace());
        in.put("usuario", "");

        new MainActivity().addEstadistica("8", param.getId(), "5", "4", getApplicationContext());

        if (Metodos.getFacebookIntent(getApplicationContext(), in) != null){
            startActivity(Metodos.getFacebookIntent(getApplicationContext(), in));
        }
    }

    /**
     * The view must have a non-zero width and height, or Bitmap.createBitmap throws
     * IllegalArgumentException. ARGB_8888 uses 4 bytes per pixel, so a 1080 by 1920 view takes
     * about 8.3 MB.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow goes through onBackPressed, so it returns the same result to the caller as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so the value
     * parsed there is not reset.
     */
    int scrollNew = 0;

    @Override
    public void onBackPressed(){
        // Only screens started with "volver" return a result. It uses code 2010, the
        // "ofertas"="true" extra, the scroll text as it was received (a scroll extra of "350"
        // returns "350"), the offer id and "like" as "true" or "false".
        if (volver){
            Intent returnIntent = new Intent();

            returnIntent.putExtra("ofertas", "true");
            returnIntent.putExtra("scroll", "" + scrollNew);
            returnIntent.putExtra("oferta", idOferta);

            if (likeTrue){
                returnIntent.putExtra("like", "true");
            } else {
                returnIntent.putExtra("like", "false");
            }

            setResult(2010,returnIntent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Left empty. A new intent delivered to this running instance is ignored, and getIntent keeps
     * returning the original one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    protected void onResume() {
        //Runs before onResume.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Ofertas.FichaOferta");

        super.onResume();
    }

    @Override
    protected void onStart() {
        //Runs before onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Ofertas.FichaOferta");

        super.onStart();
    }

}
