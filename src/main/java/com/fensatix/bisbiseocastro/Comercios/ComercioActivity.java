/*
 * Shows one shop's detail screen. Online, CargarJson fetches the shop record, getValues stores it
 * in fields and calls init; offline, getValuesIntent takes a few values from the starting intent
 * and calls init directly. init fills the header, contact boxes and counters, then starts the
 * image, favourites, news and offers requests, and each fills its part of the screen from
 * onPostExecute on the main thread. The public methods that take a list position read listaOfertas
 * or listaArticulos at that index, so those lists must match the rows the adapters built from
 * them. After a shop like or unlike, the whole screen reloads through initOnce.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.MyListView;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.Ofertas.OfertasActivity;
import com.fensatix.bisbiseocastro.Ofertas.Xml;
import com.fensatix.bisbiseocastro.Ofertas.XmlParserSax;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapterActivityV2;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AsyncTask inner classes read and write this activity's fields from their onPostExecute
 * callbacks, which run on the main thread. So the UI code and the callbacks never run at the same
 * moment, and the class takes no locks.
 */
public class ComercioActivity extends AppCompatActivity {
    private TextView	txtNombre;
    private TextView txtTipoComercio;
    private TextView	txtDireccion;
    private TextView	txtTelefono;
    private TextView	txtInfo;

    private ImageView	imagen;

    /**
     * list holds the shop's own offers and listaNoticias its news; each is filled by setting a new
     * adapter once its request finishes.
     */
    private MyListView	list,listaNoticias;

    /**
     * Holds the name, phone and address that the share and capture actions read. init copies them
     * from the loaded fields, so these actions see the current values only after a load has
     * reached init.
     */
    private Comercio comercio;
    private Metodos metodo;
    /**
     * Created only on the online path of initOnce, and a new one on each call; init, CargarJson
     * and getValues dismiss it once loading ends or fails.
     */
    ProgressDialog mProgressDialog ;


    protected String		nombre;
    protected String		telefono;
    protected String		calle;
    protected String		descripcion;
    protected String		direccion;
    protected List<Xml> xml;
    /**
     * Written by CargarXmlNoticias on its background thread and read in its onPostExecute, which
     * runs after doInBackground returns.
     */
    protected List<com.fensatix.bisbiseocastro.XmlGenerico.Xml> xmlNoticias;
    protected  ComercioOfertaAdapter adapter;
    protected  TagsAdapter adapterTags;

    protected String		horario;
    protected String		detalle;
    protected String		facebook;
    protected String		instagram;
    protected String		twitter;

    protected String email;
    protected String ofertas;
    protected String idUsuario;
    protected String web;
    /**
     * Set only by getValues from the "solicitudes" key. verificarComercio reads "0" as no
     * verification request pending.
     */
    protected String hasVerficaciones;
    protected String img;
    protected String localidad;
    protected String cp;
    /**
     * idComercio is the id the screen was opened with, from an intent extra or a decoded link. The
     * info request, the statistics and the favourites match use it. idCommerce is the "id" the
     * server returns, and it is what the offers request and the like requests send.
     */
    protected String idComercio;
    protected String latitud;
    protected String longitud;
    protected String enlace;
    protected String tipo;
    protected String likes;
    protected String dias;
    private String idCommerce;
    /**
     * init checks this against "0", while the phone and address handlers check it against "1".
     * getValuesIntent sets it to "0".
     */
    protected String verificado;
    protected String ancho;
    protected String alto;
    protected String tarifas;
    protected String nombreTipo;
    protected String destacado;
    protected String views;
    protected String updated;
    protected String init;
    /**
     * Self-reference set in onCreate; the shop share handlers pass it as the context for building
     * and starting the share intents.
     */
    public ComercioActivity Comercios = null;

    protected  DefaultAdapterActivityV2 adapterV2;
    protected ArrayList<Oferta>	listaOfertas = new ArrayList<>();

    public static final int REQUEST_CALL_PHONE = 1;
    protected String tipoComercio;
    protected Boolean asyncTaskFinish = false;
    public ArrayList<Articulo>	listaArticulos = new ArrayList<>();

    protected String numCreditos;
    /**
     * First visible offer row, saved just before the offers reload after an offer like.
     */
    int scroll = 0;
    /**
     * On the online path this first holds the record's "verificado" value. init then replaces it
     * with descripcion or with the ownership prompt.
     */
    protected String info;
    /**
     * Raw text returned by GetLikesOfertaAsync; CargarXml searches it for each offer id to decide
     * the liked flag.
     */
    private String jsonLikes;
    /**
     * Category names separated by ";" with a trailing separator, for example "Bar;Café;". init
     * drops the last character before splitting.
     */
    String tipos;
    protected String userCommerce;
    ScrollView sv;
    private View view;
    /**
     * True when the screen was opened with a "volver" extra; onBackPressed then returns a result
     * carrying scrollNew and the like state.
     */
    private boolean volver = false;
    int scrollNew = 0;
    /**
     * Maps an offer id to the like count shown in place of the server's count.
     * onLikeOfertasPressed fills it and CargarXml applies it. It lives as long as the activity, so
     * it survives offer reloads.
     */
    protected LinkedHashMap<String,String> likesOfertas;
    /**
     * Tags behind the category popup. Menu item id i maps to index i-1 of this list.
     */
    ArrayList<Tag> listaTagsArray = new ArrayList<>();
    TagGridView listaTags;
    int contGlobalOfertas = 0;

    protected Double screenWidth;
    protected Double screenHeight;

    /**
     * Set by onLikePressed and reported by onBackPressed. No code in this class sets it back to
     * false.
     */
    protected boolean likeTrue = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for Firebase Performance start tracing before the rest of the
        // setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comercios.ComercioActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercio);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        likesOfertas = new LinkedHashMap<>();
        // The "IMEI" preferences keep the user id under "id". init compares idUsuario with the
        // shop's "user" value to decide whether to show the featured-listing prompt.
        SharedPreferences imei = getSharedPreferences("IMEI", 0);
        idUsuario = imei.getString("id","");
        // The offline banner is set once here and does not follow later changes in connectivity.
        if(Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }
        sv = (ScrollView) findViewById(R.id.scroll);
        comercio = new Comercio();
        Comercios = (ComercioActivity) ComercioActivity.this;
        view = findViewById(R.id.content_comercio);
        metodo = new Metodos();
        String action = getIntent().getAction();
        String scheme = getIntent().getDataString();
        // Opened from a link. The data string must contain a '?', since ids[1] is read without a
        // length check. For a query "comercio=X", id becomes X before decoding; a query without
        // "comercio" leaves id empty.
        if (Intent.ACTION_VIEW.equals(action) && scheme != null) {
            // The shop id comes base64-encoded in the "comercio=" query parameter
            String ids [] = scheme.split("\\?");
            String id = "";
            // replace strips every "comercio=" but keeps anything else, so a query
            // "comercio=X&y=1" yields "X&y=1" as the encoded id.
            if(ids[1].contains("comercio")){
                id = ids[1].replace("comercio=","");
            }
            idComercio = Metodos.decodificarBase64(id);

        }
        else{
            getIntent().getStringExtra("anterior");
            // tipoComercio arrives only through extras, so a screen opened from a link hides the
            // type line.
            tipoComercio = getIntent().getStringExtra("tipoComercio");
            idComercio = getIntent().getStringExtra("idComercio");
        }
        // "volver" marks a caller that expects a result. "scroll" must then hold an integer
        // string, or Integer.parseInt throws NumberFormatException here.
        if(getIntent().getStringExtra("volver") != null){
            volver = true;
            scrollNew = Integer.parseInt(getIntent().getStringExtra("scroll"));
        }
        Log.e("EL ID COMMERCE","|"+idComercio+"|");
        txtNombre = (TextView) findViewById(R.id.nombreComercio);
        txtTipoComercio = (TextView) findViewById(R.id.tipoComercio);
        txtDireccion = (TextView) findViewById(R.id.direccion);
        txtTelefono = (TextView) findViewById(R.id.telefono);
        txtInfo = (TextView) findViewById(R.id.informacion);

        imagen = (ImageView) findViewById(R.id.imagen);
        list = (MyListView) findViewById(R.id.listaOfertas);
        listaNoticias = (MyListView) findViewById(R.id.listaNoticias);
        // Read before initOnce because the image callback started from init sizes the header with
        // screenWidth and screenHeight.
        screenHeight = Metodos.getScreenHeight(getApplicationContext());
        screenWidth = Metodos.getScreenWidth(getApplicationContext());
        // Offline, initOnce runs init synchronously, so every view used by init must already be
        // bound above this call.
        initOnce();
        // Hides the type line early. init repeats the check with trimming once the data is in.
        if(tipoComercio == null || tipoComercio.equals("null")){
            findViewById(R.id.tipoComercio).setVisibility(View.GONE);
        }


        // The shop share buttons read comercio and enlace. Both are filled only once a load has
        // reached init, and enlace is still null on the online path until the info request
        // returns.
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

        // Passes the activity's content view, so the saved image is the whole shop screen rather
        // than the button.
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonCameraPressed(ComercioActivity.this.view);
            }
        });
        // Home-as-up goes through onOptionsItemSelected to onBackPressed, so a caller waiting for
        // a "volver" result still gets one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Guía Comercial");
        }


    }

    /**
     * Entry point for the first load and for each reload after a shop like change. Online, it
     * hides the content, shows a fresh progress dialog and starts CargarJson; init or an error
     * branch later dismisses the dialog and shows the content again. Offline, it fills the screen
     * from the intent extras at once.
     */
    private void initOnce(){
        if(Metodos.isInternetconnected(getApplicationContext())){
            view.setVisibility(View.GONE);
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
            CargarJson c = new CargarJson();
            c.execute();
        }
        else{
            getValuesIntent();
        }
    }
    public void onUnLikePressed(int is, boolean isLiked){
        // idCommerce is captured when the dialog opens, so a reload that finishes before the user
        // confirms does not change which shop is sent.
        final String finalIdCommerce = idCommerce;
        new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage("¿Quieres quitar este negocio de Tus Favoritos?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new RemoveLikeComercioAsync() {
                            @Override
                            protected void onPostExecute(String response) {
                                // Skips the reload when the user has left the screen while the
                                // request was running.
                                if (isFinishing()) return;
                                try {
                                    // Runs once the removal has answered, so that the reload in
                                    // initOnce fetches the updated likes.
                                    initOnce();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }.execute(finalIdCommerce);
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nada.
                    }
                })
                .setIcon(R.drawable.bocadillo)
                .show();

    }
    /**
     * Acts only when isLiked is true, which is what init's listener passes. likeTrue is set before
     * the request, so onBackPressed reports "true" even if the request fails.
     */
    public void onLikePressed(int isInicio, boolean isLiked){
        final String finalIdCommerce = idCommerce;
        if(isLiked) {
            likeTrue = true;
            new SetLikeComercioAsync() {
                @Override
                protected void onPostExecute(String response) {
                    // Skips the dialog when the activity is already finishing, because building a
                    // dialog on a finishing activity can fail.
                    if (isFinishing()) return;
                    try {
                        // The dialog shows once the server has answered. The screen reloads
                        // only when the user picks "Cerrar".
                        new AlertDialog.Builder(ComercioActivity.this)
                                .setTitle("Negocio añadido a Tus Favoritos")
                                .setMessage("Si quieres recibir una Notificación cada vez que tus " +
                                        "negocios favoritos publiquen una promoción, márcalo en tu Pantalla de Notificaciones")

                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("Ir a mis Notificaciones", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ComercioActivity.this, ConfiguracionActivity.class);
                                        startActivity(intent);
                                    }
                                })

                                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        initOnce();
                                    }
                                })
                                .setIcon(R.mipmap.ic_star)
                                .show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute(finalIdCommerce);
        }
    }
    /**
     * Offline fallback. Only the name, phone, address, coordinates, id and info come from the
     * extras. Forcing verificado to "0" makes init take its unverified branches, and those checks
     * short-circuit before tarifas, destacado and userCommerce, which this path never sets.
     */
    private void getValuesIntent(){
        nombre = getIntent().getStringExtra("nombreComercio");
        telefono = getIntent().getStringExtra("telefono");
        // A missing phone becomes "" because init trims telefono without a null check.
        if (telefono == null) telefono = "";
        direccion = getIntent().getStringExtra("direccion");
        latitud = getIntent().getStringExtra("latitud");
        longitud = getIntent().getStringExtra("longitud");
        idCommerce = getIntent().getStringExtra("idComercio");
        info = getIntent().getStringExtra("info");
        verificado = "0";
        init(getResources());
    }

    /**
     * Saves a PNG of the shop screen, with Metodos.writeTextOnDrawable drawn over it, and adds it
     * to the gallery. The permission request is not awaited: the capture runs at once, and when
     * external storage is not usable it writes to the app's files directory. The no-argument
     * requestStoragePermission clears globalView, so granting this request does not start a second
     * capture.
     */
    public void onButtonCameraPressed(final View v) {
        requestStoragePermission();
        Comercio tempValues = comercio;
        MainActivity main = new MainActivity();
        // Statistic with "7" for the shop and "2" for a capture. The other shop handlers use the
        // same first arguments with "3" for Twitter, "4" for Facebook, "5" for WhatsApp and "6"
        // for the phone.
        main.addEstadistica("7",idComercio,"7","2",getApplicationContext());
        // Made visible first, so the fade-out has something to animate.
        view.setVisibility(View.VISIBLE);

        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(500);
        // The capture runs when the animation starts, while the content is hidden and the shutter
        // sound plays. onAnimationEnd stops and releases the player and shows the content again
        // after the 500 ms fade.
        alpha.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap b= ComercioActivity.getBitmapFromView(v);
                Bitmap bitmapRed = Metodos.writeTextOnDrawable(b,getResources(), getApplicationContext());
                String nom = Metodos.filterNameTitulo(tempValues.getNombreComercio());
                // Keeps at most 15 characters. A filtered name "FerreteriaCentralNorte" becomes
                // "FerreteriaCentr", giving "Comercio_FerreteriaCentr.png". The same name
                // overwrites an earlier capture.
                nom = (nom.length() > 15)?nom.substring(0,15):nom;
                String nombre = "Comercio_"+nom+".png";
                OutputStream fOut = null;
                File file;

                // External storage is used only when it is both writable and readable. The result
                // of mkdirs is not checked, so a folder that cannot be created shows up as an
                // exception from FileOutputStream below.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    String sdPath = sdCard.getAbsolutePath() + "/Fensatix/";
                    File folder = new File(sdPath);
                    folder.mkdirs();

                    file = new File(folder, nombre);
                } else {
                    Context context = getApplicationContext();
                    String sdPath = context.getFilesDir().getAbsolutePath();
                    File folder = new File(sdPath);
                    folder.mkdirs();
                    file = new File(context.getFilesDir(), nombre);
                }

                // The inner finally closes the stream even when compress throws. Any failure is
                // logged through metodo.addError, and the early return skips the gallery step.
                try {
                    fOut = new FileOutputStream(file);
                    try {
                        // For PNG the quality argument has no effect, because the format is
                        // lossless.
                        bitmapRed.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                }
                catch (Exception e){

                    e.printStackTrace();
                    String origen = "Error en " + e.getClass() + " ("+e.getStackTrace()[0].getMethodName()+")";
                    String texto = e.getMessage();
                    metodo.addError(origen, texto,0);
                    return;
                }
                // Reached only after the file was written and closed without an exception.
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());


            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(alpha);

    }
    /**
     * enlace is the server's "enlace" until a WhatsApp share replaces it with the shortened link,
     * and Twitter then reuses that link. getTwitterIntent is built twice: once for the null check
     * and once to start.
     */
    public void onButtonTwitterPressed(){
        Comercio tempValues = comercio;
        Map<String,String> params = new HashMap<>();
        params.put("texto",tempValues.getNombreComercio());
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        MainActivity main = new MainActivity();
        main.addEstadistica("7",idComercio,"7","3",getApplicationContext());
        if(Metodos.getTwitterIntent(Comercios, params)!= null) {
            Comercios.startActivity(Metodos.getTwitterIntent(Comercios,params));
        }

    }
    public void onButtonWhatsappPressed(){
        final Comercio tempValues = comercio;

        // Once the shortener answers, the field enlace is replaced with the shortened link, so
        // later shares of this shop reuse it, and the share goes on. When shortening yields
        // nothing or throws, the task returns its input unchanged.
        new DownloadFileAsync(){
            @Override
            protected void onPostExecute(String response) {
                enlace = response;
                compartirWhatsapp(tempValues);
            }
        }.execute(enlace);
    }
    /**
     * Shares the current enlace, with the app-download line passed as "newTxt". The WhatsApp
     * statistic ("5") is recorded here, so it happens after the shortener answers rather than at
     * the tap.
     */
    private void compartirWhatsapp(Comercio tempValues){
        String msg = "Hola, he encontrado este negocio con Fensatix "+ Metodos.getNombreApp() +": \n"+tempValues.getNombreComercio() + "\n"+tempValues.getDireccion()+"\n"+tempValues.getTelefono()+"\n";
        Map params = new HashMap();
        params.put("texto","");
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        params.put("newTxt","Negocio publicado en la Guía Comercial de la app Fensatix "+ Metodos.getNombreApp() +". Descárgatela gratis en: https://tienda-guia.example/tienda-app.php");
        MainActivity main = new MainActivity();
        main.addEstadistica("7",idComercio,"7","5",getApplicationContext());
        if(Metodos.getWhatsappIntent(Comercios, params)!= null) {
            Comercios.startActivity(Metodos.getWhatsappIntent(Comercios,params));
        }

    }
    /**
     * Same parameters as the Twitter share, with statistic "4" and the Facebook intent, which is
     * also built twice.
     */
    public void onButtonFacebookPressed(){
        Comercio tempValues = comercio;
        Map<String,String> params = new HashMap<>();
        params.put("texto",tempValues.getNombreComercio());
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        MainActivity main = new MainActivity();
        main.addEstadistica("7",idComercio,"7","4",getApplicationContext());
        if(Metodos.getFacebookIntent(Comercios,params)!= null) {
            Comercios.startActivity(Metodos.getFacebookIntent(Comercios,params));
        }

    }
    /**
     * Renders the view as it stands into a new ARGB_8888 bitmap of its current width and height. A
     * view that has not been laid out has zero size, and Bitmap.createBitmap throws
     * IllegalArgumentException for that. The callers save the result as the capture.
     */
    public static Bitmap getBitmapFromView(View v) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =v.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        v.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }
    /**
     * Records statistic "6" and always asks before dialling. Shops with verificado "1" get "Llamar
     * a <name> (<phone>)"; all others get the not-verified warning. ACTION_DIAL only opens the
     * dialer with the number filled in, so no call permission is involved. call is "tel:" plus the
     * trimmed phone, built in init.
     */
    public void onButtonPhonePressed(String call,String nombre,String telf){
        MainActivity main = new MainActivity();
        main.addEstadistica("7",idComercio,"7","6",getApplicationContext());
        if(verificado.equals("1")){
            try{
                final Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(call));
                showDialog(telf, nombre,intent);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        else{
            final Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(call));
            showDialogUnCheck(telf, nombre,intent);

        }


    }

    /**
     * "Llamar" opens the dialer with the prepared intent; "Cerrar" only closes the dialog.
     */
    private void showDialogUnCheck(String telf, String nombre, final Intent intent){
        new AlertDialog.Builder(ComercioActivity.this)
                .setIcon(R.drawable.bocadillo)
                .setMessage("Este negocio aún no se ha verificado")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cerrar", null)
                .show();
    }

    /**
     * The message shows the shop name and the raw phone text. "Llamar" starts the dial intent, and
     * "No" closes the dialog.
     */
    private void showDialog(String telf, String nombre, final Intent intent){
        new AlertDialog.Builder(ComercioActivity.this)
                .setIcon(R.drawable.bocadillo)
                .setMessage("Llamar a " +nombre+" ("+telf+")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * When hasVerficaciones is "0" and the device is online, IsFullRegisterAsync checks whether
     * the user is registered before a verification can start. Offline, a dialog asks for a
     * connection. Any other value means a request already exists, and the user is told it is in
     * progress.
     */
    private void verificarComercio(){
        if(hasVerficaciones.equals("0")){
            if(Metodos.isInternetconnected(getApplicationContext())){
                IsFullRegisterAsync fullRegister = new IsFullRegisterAsync();
                fullRegister.execute();
            }
            else{
                new AlertDialog.Builder(this)
                        .setTitle(null)
                        .setMessage("Debe estar conectado a la red para poder verificar un negocio")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }

        }
        else{
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("El negocio: "+nombre + " se encuentra en proceso de verificación.")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }

    }
    /**
     * Asks the server whether this device's user is registered. The code is read from the "imei"
     * key, while the like tasks use "id". An empty code or "Emulator99" returns false without a
     * request, which sends the user to the registration screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String url = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String,String> data = new LinkedHashMap<>();
            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("imei", "");
            if(id == null || id.equals("Emulator99") || id.equals("")){
                return false;
            }

            data.put("telefono","555010002");
            data.put("codigo",id);
            data.put("app", Metodos.getCodigoApp());
            try {
                // An IOException or JSONException is logged through metodo.addError and leaves
                // result false.
                result = HttpRequest.comprobarUsuarioRegistrado(url,data,"chek_new_user");
            }
            catch (IOException | JSONException e){
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " ("+e.getStackTrace()[0].getMethodName()+")";
                String texto = e.getMessage();
                metodo.addError(origen, texto,0);
            }
            return result;
        }

        /**
         * When true, offers RegistrarNegocio1 with the shop's loaded fields. When false, offers
         * RegistroUsuario, marked with "comercio" as both "anterior" and "tipo".
         */
        protected void onPostExecute(Boolean result) {
            if(result){
                new AlertDialog.Builder(ComercioActivity.this)
                        .setTitle(null)
                        .setMessage("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The same id goes in under both "idComercio" and "id", and the
                                // combined "street. postcode town" text from getValues goes under
                                // both "direccion" and "calle".
                                Intent intent = new Intent(ComercioActivity.this, RegistrarNegocio1.class);
                                intent.putExtra("idComercio",idComercio);
                                intent.putExtra("nombre", nombre);
                                intent.putExtra("direccion",direccion);
                                intent.putExtra("calle",direccion);
                                intent.putExtra("telefono",telefono);
                                intent.putExtra("id",idComercio);
                                intent.putExtra("idComercio",idComercio);
                                intent.putExtra("web",web);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
            else{
                new AlertDialog.Builder(ComercioActivity.this)
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder verificar un negocio")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ComercioActivity.this, RegistroUsuario.class);
                                intent.putExtra("anterior","comercio");
                                intent.putExtra("tipo","comercio");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }
    }
    /**
     * Fills the screen from the fields set by getValues or getValuesIntent. verificado, tarifas,
     * destacado, telefono and userCommerce must be non-null, since they are dereferenced without
     * checks. The image, the likes and the offers are requested in the background and fill in
     * when they arrive; the progress dialog is dismissed at the end without waiting for them.
     */
    private void init(Resources resources){
        comercio.setNombreComercio(nombre);
        comercio.setTelefono(telefono);
        comercio.setDireccion(direccion);
        // Unverified shops show their address and phone in grey.
        if(verificado.equals("0")){
            txtDireccion.setTextColor(resources.getColor(R.color.gray_medium));
            txtTelefono.setTextColor(resources.getColor(R.color.gray_medium));
        }
        // On the online path info holds the "verificado" value, so "0" or an empty value leads
        // here. The text becomes the ownership prompt, and tapping it or the close icon runs
        // verificarComercio. With "1", the else branch shows descripcion instead.
        if(info == null || info.equals("") || info.equals("0")){
            info = "¿Eres el propietario de este negocio?";
            txtInfo.setText(info);
            findViewById(R.id.informacion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificarComercio();
                }
            });
            // On this branch the extra-info box is hidden whatever the other fields hold.
            findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
            findViewById(R.id.close).setVisibility(View.VISIBLE);
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verificarComercio();
                }
            });

        }
        else{
            findViewById(R.id.close).setVisibility(View.GONE);
            // From here on info is the description, which the blank check at the end of this
            // branch reads.
            info = descripcion;
            txtInfo.setTextColor(resources.getColor(R.color.gray_medium_dark));
            txtInfo.setTypeface(null,Typeface.NORMAL);
            txtInfo.setText(info);
            // The box opens only when at least one of these seven fields has non-blank text. Null
            // and whitespace-only text both count as empty.
            if( (horario != null && !horario.trim().equals(""))  ||
                (detalle !=null && !detalle.trim().equals(""))  ||
                (web !=null && !web.trim().equals(""))  ||
                (email !=null && !email.trim().equals(""))  ||
                (facebook !=null && !facebook.trim().equals(""))  ||
                (twitter !=null && !twitter.trim().equals(""))  ||
                (instagram !=null && !instagram.trim().equals(""))
            ){
                findViewById(R.id.cajaMasInfo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reached only when the condition above found a field set. On the offline
                        // path those fields are never set, so there this listener is not attached.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ComercioActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.modal_info_comercio, null);

                        TextView nom = (TextView) dialogLayout.findViewById(R.id.nombreComercio);
                        nom.setText(nombre);

                        TextView horarioTxt = (TextView) dialogLayout.findViewById(R.id.horario);
                        horarioTxt.setText(horario);
                        // Each section hides its label and its value when its text is blank.
                        if(horario.trim().equals("")){
                            dialogLayout.findViewById(R.id.textView12).setVisibility(View.GONE);
                            horarioTxt.setVisibility(View.GONE);
                        }
                        TextView webTxt = (TextView) dialogLayout.findViewById(R.id.web);
                        webTxt.setText(web);
                        // A non-blank web opens in the in-app Navegador, with the shop name as
                        // "anterior".
                        if(!web.trim().equals("")){
                            webTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ComercioActivity.this, Navegador.class);
                                    intent.putExtra("url", web);
                                    intent.putExtra("anterior", nombre);
                                    startActivity(intent);
                                }
                            });
                        }
                        if(web.trim().equals("")){
                            dialogLayout.findViewById(R.id.textView16).setVisibility(View.GONE);
                            webTxt.setVisibility(View.GONE);
                        }
                        TextView emailT = (TextView) dialogLayout.findViewById(R.id.email);
                        emailT.setText(email);
                        if(email.trim().equals("")){
                            dialogLayout.findViewById(R.id.textView18).setVisibility(View.GONE);
                            emailT.setVisibility(View.GONE);
                        }
                        if(detalle != null && !detalle.trim().equals("")){
                            TextView info = (TextView) dialogLayout.findViewById(R.id.info);
                            info.setText(detalle);
                        }
                        else{
                            dialogLayout.findViewById(R.id.textView58).setVisibility(View.GONE);
                        }
                        // All five social icons start hidden. Google and Pinterest stay hidden;
                        // Facebook, Twitter and Instagram show only when their link is set.
                        ImageView facebookBtn = (ImageView) dialogLayout.findViewById(R.id.btnFacebook);
                        ImageView twitterBtn = (ImageView) dialogLayout.findViewById(R.id.btnTwitter);
                        ImageView glBtn = (ImageView) dialogLayout.findViewById(R.id.btnGoogle);
                        ImageView instaBtn = (ImageView) dialogLayout.findViewById(R.id.btnInsta);
                        ImageView pinBtn = (ImageView) dialogLayout.findViewById(R.id.btnPinterest);
                        facebookBtn.setVisibility(View.GONE);
                        twitterBtn.setVisibility(View.GONE);
                        glBtn.setVisibility(View.GONE);
                        instaBtn.setVisibility(View.GONE);
                        pinBtn.setVisibility(View.GONE);

                        if(!facebook.trim().equals("")){
                            facebookBtn.setVisibility(View.VISIBLE);
                            facebookBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ComercioActivity.this, Navegador.class);
                                    intent.putExtra("url", facebook);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }
                        if(!twitter.trim().equals("")){
                            twitterBtn.setVisibility(View.VISIBLE);
                            twitterBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ComercioActivity.this, Navegador.class);
                                    intent.putExtra("url", twitter);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }
                        if(!instagram.trim().equals("")){
                            instaBtn.setVisibility(View.VISIBLE);
                            instaBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ComercioActivity.this, Navegador.class);
                                    intent.putExtra("url", instagram);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }
                        // The social heading hides when none of the three links is set.
                        if(facebook.trim().equals("") && instagram.trim().equals("") && twitter.trim().equals("")){
                            dialogLayout.findViewById(R.id.textView57).setVisibility(View.GONE);
                        }
                        // The custom layout has its own close button instead of dialog buttons.
                        // Its listener is attached after create so that it can cancel that dialog
                        // instance.
                        final Button btnClose = (Button) dialogLayout.findViewById(R.id.btnClose);
                        builder.setView(dialogLayout);

                        final android.support.v7.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        btnClose.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });

                    }
                });
            }
            else{
                findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
            }
            // A blank description hides the whole info box on the verified branch.
            if(info.trim().equals("")){
                findViewById(R.id.cajaInfo).setVisibility(View.GONE);
            }
        }
        // Offline, the info box and the offers header are hidden, whichever branch ran above.
        if(!Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.cajaInfo).setVisibility(View.GONE);
            findViewById(R.id.cajaTxt).setVisibility(View.GONE);
        }
        txtNombre.setText(nombre);
        if(tipoComercio == null || tipoComercio.trim().equals("") || tipoComercio.trim().equals("null")) txtTipoComercio.setVisibility(View.GONE);
        else txtTipoComercio.setText(tipoComercio);
        txtDireccion.setText(direccion);
        // A blank phone shows a placeholder text. The phone box below also stays without a
        // listener in that case.
        if(telefono.trim().equals(""))txtTelefono.setText("Teléfono no disponible");
        else txtTelefono.setText(telefono);


        if(Metodos.isInternetconnected(getApplicationContext())){
            // Null, blank, the bare image-host prefix or the text "null" all count as no image,
            // and the header image is hidden.
            if(img == null || img.trim().equals("") || img.trim().equals("http://imagenes-guia.example/")|| img.trim().equals("null")){
                imagen.setVisibility(View.GONE);
            }
            else{
                // DownloadImageAsync reads the img field, not an execute argument, so img must be
                // set before this call.
                new DownloadImageAsync() {
                    @Override
                    protected void onPostExecute(Bitmap bm) {
                        // Shown when the download ends. A null bitmap leaves the view at its layout size.
                        if(bm != null){
                            imagen.setImageBitmap(bm);

                            Double width = Double.valueOf(bm.getWidth());
                            Double height = Double.valueOf(bm.getHeight());
                            // The height comes from Metodos.calcularHeightImagen with the screen
                            // and bitmap sizes; the width is fixed to the screen width.
                            Double newHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, width, height);
                            imagen.getLayoutParams().height = newHeight.intValue();
                            imagen.getLayoutParams().width = screenWidth.intValue();
                        }
                    }
                }.execute();
            }
        }
        else{
            imagen.setVisibility(View.GONE);
        }

        LinearLayout cajaTxt = (LinearLayout) findViewById(R.id.cajaTxt);
        LinearLayout cajaNoOfertas = (LinearLayout) findViewById(R.id.cajaNoOfertas);
        TextView txtLikes = (TextView) findViewById(R.id.likesNumber);
        TextView txtViews = (TextView) findViewById(R.id.viewsNumber);
        ImageView likeImage = (ImageView) findViewById(R.id.imgLike);
        ImageView viewImage = (ImageView) findViewById(R.id.viewsImage);

        // On the offline path likes and views are null, and a TextView shows null as empty text.
        txtLikes.setText(likes);
        txtViews.setText(views);

        // The count and its icon both open the statistics dialog. dias must be an integer string,
        // since onViewsPressed parses it.
        txtViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewsPressed(idComercio,views,updated,nombre,dias,init);
            }
        });
        viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onViewsPressed(idComercio,views,updated,nombre,dias,init);
            }
        });
        // The user's favourites decide the star icon and whether a tap likes or unlikes the shop.
        // A null response throws inside the try and is caught, leaving the icon and its listener
        // as they were.
        new GetLikesUserAsync() {
            @Override
            protected void onPostExecute(String response) {
                try {
                    // Whole-token match. With idComercio "12", a response holding "112" and "12"
                    // matches only on "12", because the lookbehind rejects the "1" before "12" in
                    // "112".
                    if(Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(idComercio) + "(?![A-Za-z0-9])").matcher(response).find()){
                        Picasso.with(ComercioActivity.this)
                                .load(R.mipmap.ic_fav_like_3)
                                .into(likeImage);
                        likeImage.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         onUnLikePressed(0,true);
                                                     }
                                                 }
                        );
                    }
                    else{
                        Picasso.with(ComercioActivity.this)
                                .load(R.mipmap.ic_fav_like_2)
                                .into(likeImage);
                        likeImage.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View view) {
                                                             onLikePressed(0,true);
                                                         }
                                                     }
                        );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
        // The views and likes box is shown only for shops whose verificado is not "0".
        if(verificado.equals("0")){
            findViewById(R.id.cajaViewsLikes).setVisibility(View.GONE);
        }



        TextView txtInfoTitle = (TextView) findViewById(R.id.txtInfo);
        Log.e("verificado","|"+verificado+"|");
        Log.e("tarifas","|"+tarifas+"|");
        Log.e("destacado","|"+destacado+"|");
        // News shows only for verified shops where tarifas or destacado is not "0". The offline
        // path always hides it, because verificado is "0" there.
        if(verificado.equals("0")||
                ((tarifas.equals("0") && destacado.equals("0")))){
            findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
        }
        else{
            if(Metodos.isInternetconnected(getApplicationContext())){
                listaNoticias.setVisibility(View.VISIBLE);
                Random rand = new Random();
                // n is between 65 and 79, since nextInt(15) gives 0 to 14. It goes into the "rand"
                // query, so the URL can differ from one load to the next.
                int  n = rand.nextInt(15) + 65;
                String url = "";
                url = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/noticias_fb_comercio_"+idComercio+"_"+Metodos.getCodigoApp()+".xml?rand="+n;
                setListDataV2(url);
            }
            else{
                findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
            }
        }

        // With an offers count other than "0", the shop's own offers are loaded. Otherwise the
        // global feed is read only to decide what the "no offers" box does.
        if(ofertas != null && !ofertas.trim().equals("0")){
            if(Metodos.isInternetconnected(getApplicationContext())){
                // With offers, the buttons box is hidden and the header turns yellow with the
                // offers title.
                findViewById(R.id.cajaBtns).setVisibility(View.GONE);
                cajaTxt.setBackgroundColor (getResources().getColor(R.color.yellow));
                txtInfoTitle.setText("OFERTAS Y NOVEDADES");
                txtInfoTitle.setTextSize(18);
                cajaNoOfertas.setVisibility(View.GONE);
                String url = "";
                url = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/ofertas_"+idCommerce+"_"+Metodos.getCodigoApp()+".xml";
                Log.e("URL DEL XML DE OFERTAS",url);
                // setListDataNew fetches the user's offer likes first, then the offers.
                setListDataNew(url);
            }

        }
        else{
            if(Metodos.isInternetconnected(getApplicationContext())){
                new CargarXmlOfertasAsync() {
                    @Override
                    protected void onPostExecute(List<Xml> response) {
                        try {
                            // In both outcomes the shop's own list stays hidden. A non-empty
                            // global feed turns the "no offers" box into a link to all offers; an
                            // empty or failed one hides the box too.
                            if(response != null && response.size() > 0){
                                list.setVisibility(View.GONE);
                                cajaNoOfertas.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(ComercioActivity.this, OfertasActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            else{
                                list.setVisibility(View.GONE);
                                cajaNoOfertas.setVisibility(View.GONE);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            list.setVisibility(View.GONE);
                            cajaNoOfertas.setVisibility(View.GONE);
                        }
                    }
                }.execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/ofertas_comercios_"+Metodos.getCodigoApp()+".xml");
            }
            else{
                list.setVisibility(View.GONE);
                cajaNoOfertas.setVisibility(View.GONE);
            }
        }
        // Built once for the listener below. A telefono " 987 " gives "tel:987".
        final String call="tel:"+ telefono.trim();
        // Verified shops open the map directly; others get a warning first. Both paths pass the
        // coordinates, the address and verificado to Mapa.
        if (verificado.equals("1")) {
            findViewById(R.id.cajaDireccion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ComercioActivity.this, Mapa.class);
                    intent.putExtra("latitud", latitud);
                    intent.putExtra("longitud", longitud);
                    intent.putExtra("direccion", direccion);
                    intent.putExtra("verificado", verificado);
                    startActivity(intent);
                }
            });
        }
        else{
            findViewById(R.id.cajaDireccion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(ComercioActivity.this)
                            .setIcon(R.drawable.bocadillo)
                            .setMessage("Este negocio aún no se ha verificado")
                            .setPositiveButton("Ir al mapa", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ComercioActivity.this, Mapa.class);
                                    intent.putExtra("latitud", latitud);
                                    intent.putExtra("longitud", longitud);
                                    intent.putExtra("direccion", direccion);
                                    intent.putExtra("verificado", verificado);
                                    startActivity(intent);
                                }

                            })
                            .setNegativeButton("Cerrar", null)
                            .show();


                }
            });
        }

        // The phone box becomes tappable only when there is a number.
        if(!telefono.trim().equals("")){
            findViewById(R.id.cajaTelefono).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonPhonePressed(call,nombre,telefono);
                }
            });

        }

        // Posted so it runs after layout, with the image height in effect then (the layout's own
        // until the download above arrives). A header taller than 300 px starts scrolled down by
        // 250 px; otherwise the view starts at the top.
        sv.post(new Runnable() {
            @Override
            public void run() {
                if(imagen.getLayoutParams().height > 300){
                    sv.scrollTo(0, 250);
                }
                else sv.scrollTo(0, 0);

            }
        });

        // For "Bar;Café;", the trailing ";" is dropped, giving ["Bar","Café"]. tipos itself is
        // reassigned. getValues reloads it on each online reload, but getValuesIntent does not
        // touch it, so an offline reload cuts the stored value by one more character.
        if(tipos != null && tipos.length() > 0 && !tipos.trim().equals("")){
            tipos = tipos.substring(0,tipos.length()-1);
            final String[]  tiposComercios = tipos.split(";");
            final LinearLayout cajaDesplegable = (LinearLayout) findViewById(R.id.desplegableTags);

            cajaDesplegable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(ComercioActivity.this,cajaDesplegable);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            onItemClick(item.getItemId()-1);
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    // Menu ids start at 1 to match onItemClick(id-1). Each opening appends the
                    // tags to listaTagsArray again, so indices 0 to n-1 keep pointing at the first
                    // batch, which has the same titles.
                    int i = 1;
                    for(String tipoName: tiposComercios){

                        Tag temp = new Tag();
                        temp.setTitulo(tipoName.trim());
                        listaTagsArray.add(temp);
                        menu.add(0,i, i , tipoName);
                        i++;
                    }
                    popup.show();
                }
            });
        }
        else{
            findViewById(R.id.desplegableTags).setVisibility(View.GONE);
        }
        Log.e("TETTETET","TETETETETET");
        // Shown only to the shop's own user (userCommerce equal to idUsuario), on a verified shop
        // with tarifas and destacado both "0". The dialog cannot be dismissed by tapping outside
        // it.
        if(!verificado.equals("0") && userCommerce.equals(idUsuario) && tarifas.equals("0") && destacado.equals("0")){
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icono_mapa_destacado)
                    .setTitle(null)
                    .setCancelable(false)
                    .setMessage("¿Quieres aparecer como negocio destacado?")
                    .setNegativeButton("No, gracias.", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The tariff page receives the shop id base64-encoded, through
                            // Metodos.codificarBase64, in its "comercio" parameter.
                            String tarifa = "https://tienda-guia.example/tarifa-low-cost.php?comercio="+ Metodos.codificarBase64(idComercio);
                            Intent intent = new Intent(ComercioActivity.this, Navegador.class);
                            intent.putExtra("url",tarifa);
                            intent.putExtra("anterior","Ficha Comercio");
                            startActivity(intent);
                        }
                    })

                    .show();
        }
        else{
            Log.e("DATA","VERIFICADO: "+verificado+" || idUsuario: "+idUsuario +" || userCommerce: "+userCommerce);
        }

        // Dismissed here, while the image, favourites, news and offers requests may still be
        // running; each of them fills its part later.
        if(mProgressDialog != null) mProgressDialog.dismiss();
        this.view.setVisibility(View.VISIBLE);
    }
    /**
     * Starts CargarXmlNoticias. The news box stays visible until that finishes, and an empty or
     * failed parse hides it.
     */
    private void setListDataV2(String url){
        Log.e("URL DE NOTICIAS COM","|"+url+"|");

        CargarXmlNoticias cargar = new CargarXmlNoticias();
        cargar.execute(url);
    }
    /**
     * CargarXml is started once the likes request has answered, because its onPostExecute reads
     * jsonLikes to mark each offer as liked. If that step throws, the offers are not loaded at
     * all.
     */
    private void setListDataNew(String url){
        new GetLikesOfertaAsync() {
            @Override
            protected void onPostExecute(String response) {
                try {
                    Log.e("LOS LIKES RIO SON", "" + response);
                    // A null response becomes "" so that the matcher in CargarXml gets text, and
                    // then no offer counts as liked.
                    jsonLikes = response != null ? response : "";
                    CargarXml cargar = new CargarXml();
                    cargar.execute(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();

    }
    /**
     * Shows the view statistics of the offer at position is. getDias must hold an integer string,
     * and CargarXml sets it only when the record has "dias". A value of 1 reads "en 1 día", 3
     * reads "en 3 días".
     */
    public void onViewsOfertasPressed(int is){

        Oferta item = listaOfertas.get(is);
        String id = item.getId();
        String texto = "";
        String titulo = item.getTitle();
        String vistas = item.getViewsNumber();
        String caducidad = item.getUpdated();
        String fechaInit = item.getFechaInit();
        int dia = Integer.parseInt(item.getDias());
        texto = "La oferta: \""+titulo+"\"\n\n";
        texto += "Ha tenido "+vistas+" vistas e interacciones";


        AlertDialog.Builder builder = new AlertDialog.Builder(ComercioActivity.this);
        // A positive button with an empty label and a cross icon; tapping it only closes the
        // dialog.
        builder.setPositiveButton("",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.modal_vistas, null);

        TextView views = (TextView) dialogLayout.findViewById(R.id.viewsNumber);
        TextView txtInfo = (TextView) dialogLayout.findViewById(R.id.txtInfo);
        TextView txtFecha = (TextView) dialogLayout.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) dialogLayout.findViewById(R.id.txtFechaDesde);
        TextView aux = (TextView) dialogLayout.findViewById(R.id.dias);

        views.setText(vistas);
        txtInfo.setText(texto);
        txtFecha.setText("Hasta: "+caducidad);
        txtFechaDesde.setText("Desde: "+fechaInit);
        aux.setText(dia  == 1?"en "+dia+" día":"en "+dia+" días");
        builder.setView(dialogLayout);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Acts only on offers not yet liked ("0"); taps on liked ones do nothing. A server count "4"
     * stores "5" in likesOfertas, and CargarXml shows that in place of the server count. When the
     * id is already there, its override is removed instead. Once the server answers, the first
     * visible row is saved and the offers reload with fresh likes.
     */
    public void onLikeOfertasPressed(int iafs){

        Oferta item = listaOfertas.get(iafs);
        final String id = item.getId();
        // The count may be a likesOfertas override, which is always a number written by the line
        // below.
        int likes = Integer.parseInt(item.getLikeNumber());
        String aux = item.getLike();
        if(aux.equals("0")){
            if(likesOfertas.containsKey(id)){
                likesOfertas.remove(id);
            }
            else{
                likesOfertas.put(id,(likes+1) + "");
            }
            new SetLikeOfertaAsync() {
                @Override
                protected void onPostExecute(String response) {
                    try {

                        scroll = list.getFirstVisiblePosition();
                        setListDataNew("");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute(id);
        }




    }
    /**
     * Same dialog as the offer version, for the shop itself. dia is parsed only to choose between
     * "día" and "días"; the text keeps the original string.
     */
    public void onViewsPressed(String id,String vistas,String caducidad, String nombreOferta,String dia,String datePub){

        String texto = "";
        texto = "El comercio: \""+nombreOferta+"\"\n\n";
        texto += "Ha tenido "+vistas+" vistas e interacciones";


        AlertDialog.Builder builder = new AlertDialog.Builder(ComercioActivity.this);
        builder.setPositiveButton("",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.modal_vistas, null);

        TextView views = (TextView) dialogLayout.findViewById(R.id.viewsNumber);
        TextView txtInfo = (TextView) dialogLayout.findViewById(R.id.txtInfo);
        TextView txtFecha = (TextView) dialogLayout.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) dialogLayout.findViewById(R.id.txtFechaDesde);

        TextView aux = (TextView) dialogLayout.findViewById(R.id.dias);

        views.setText(vistas);
        txtInfo.setText(texto);
        txtFecha.setText("Hasta: "+caducidad);
        txtFechaDesde.setText("Desde: "+datePub);

        // dia must be an integer string, or parseInt throws NumberFormatException before the
        // dialog is built.
        int aqui = Integer.parseInt(dia);
        aux.setText(aqui == 1?"en "+dia+" día":"en "+dia+" días");

        builder.setView(dialogLayout);

        AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * On Android 6.0 and later, requests write permission when it is missing, with code 123, the
     * same code as the news variant. Clearing globalView means a grant from this request does not
     * resume a news capture.
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            globalView = null;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }
    /**
     * Fetches the shop's offers as a JSON array by POST, sending idCommerce as "codigo" and a
     * fixed coordinate string base64-encoded. onPostExecute rebuilds listaOfertas and sets a new
     * adapter. A null or empty result leaves the previous list and adapter as they were.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String,Integer,String> {
        @Override
        protected String doInBackground(String... params) {
            String idRegion = Metodos.codificarBase64("42.365645,-5.363241");
            String idCodigo = idCommerce;
            String codigoApp = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi()+"get_offerts_commerce";

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put("coordenada", idRegion);
            data.put("telefono", "555010001");
            data.put("codigo", idCodigo);
            data.put("app", codigoApp);

            String result = null;
            try {
                result = HttpRequest.makePost(url, data,"data_get_all_oferts_commerce");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result){
            if(result != null && !result.equals("")){
                try{
                    listaOfertas = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject item = jsonArray.getJSONObject(i);

                        Oferta nuevaOferta = new Oferta();
                        nuevaOferta.setId(item.getString("id"));
                        nuevaOferta.setTitle(item.getString("titulo"));
                        nuevaOferta.setDescription(item.getString("descripcion"));
                        // When "inicio" is present, it sets the publication date and ofertas
                        // becomes "false"; when it is absent, ofertas is "true".
                        if(item.has("inicio")){
                            nuevaOferta.setPubDate(item.getString("inicio"));
                            nuevaOferta.setOfertas("false");
                        }
                        else{
                            nuevaOferta.setOfertas("true");
                        }
                        // These keys are required: a missing one makes getString throw
                        // JSONException, and the catch below hides the header.
                        nuevaOferta.setModDate(item.getString("modificacion"));
                        nuevaOferta.setFinDate(item.getString("caducidad"));
                        nuevaOferta.setImagen(item.getString("imagen"));
                        nuevaOferta.setAltoImagen(item.getString("alto"));
                        nuevaOferta.setAnchoImagen(item.getString("ancho"));
                        nuevaOferta.setEnlace(item.getString("enlace"));
                        if(item.has("noExcluir")) nuevaOferta.setExcluDays(item.getString("noExcluir"));
                        if(item.has("dias")) nuevaOferta.setDias(item.getString("dias"));
                        if(item.has("init"))  nuevaOferta.setFechaInit(item.getString("init"));
                        nuevaOferta.setViewsNumber(item.getString("views"));
                        nuevaOferta.setUpdated(item.getString("updated"));
                        String id = item.getString("id");
                        nuevaOferta.setLikeNumber(item.getString("likes"));

                        if(likesOfertas != null)Log.e("LIKES COMERCIO AUX","|"+likesOfertas.toString()+"|");
                        // A local like count from likesOfertas replaces the server's "likes" for
                        // this offer.
                        if(likesOfertas != null && likesOfertas. containsKey(id)){
                            Log.e("LOS LIKES ACTUALES", "|" + likesOfertas.get(id) + "|");
                            nuevaOferta.setLikeNumber(likesOfertas.get(id));
                        }
                        // jsonLikes is the raw response from GetLikesOfertaAsync. The offer counts
                        // as liked when its id appears in that text, not as part of a longer id.
                        if(Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(id) + "(?![A-Za-z0-9])").matcher(jsonLikes).find()){
                            nuevaOferta.setLike("1");
                        }
                        else{
                            nuevaOferta.setLike("0");
                        }
                        listaOfertas.add(nuevaOferta);


                    }
                    // An empty array hides the offers header, but the empty adapter is still set
                    // below.
                    if(jsonArray.length() == 0){
                        findViewById(R.id.txtInfo).setVisibility(View.GONE);
                    }
                    asyncTaskFinish = true;

                    Resources resources = getResources();
                    adapter = new ComercioOfertaAdapter(ComercioActivity.this, listaOfertas,resources);
                    list.setAdapter(adapter);

                }
                catch(JSONException e){
                    e.printStackTrace();

                    findViewById(R.id.txtInfo).setVisibility(View.GONE);

                }
            }
        }
    }
    /**
     * Fetches the shop record by POST, sending idComercio as "codigo" and the same fixed
     * coordinate string base64-encoded. The result is null when an IOException occurs.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String idRegion = Metodos.codificarBase64("42.365645,-5.363241");
            String idCodigo = idComercio;
            String codigoApp = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi()+"info_commerce";

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put("coordenada", idRegion);
            data.put("telefono", "555010001");
            data.put("codigo", idCodigo);
            data.put("app", codigoApp);

            String result = null;
            try {
                result = HttpRequest.makePost(url, data,"data_info_commerce");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result){
            // A null, blank or "[]" result does not call init: the content is shown with the
            // layout's own placeholders and the progress dialog is closed.
            if(result != null && (!result.trim().equals("[]") && !result.trim().equals(""))){
                getValues(result);
            }
            else{
                mProgressDialog.dismiss();
                view.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Downloads the header image from img with the credentials from Metodos.
     * Authenticator.setDefault sets them for the whole process, so they answer every later
     * authentication challenge from URL connections in the app. The connection is wrapped for
     * Firebase Performance. Any exception gives null, and BitmapFactory.decodeStream also returns
     * null for data it cannot decode.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImageAsync extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bm = null;
            try {
                Authenticator.setDefault(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(Metodos.getUsuarioImagenes(), Metodos.getClaveImagenes().toCharArray());
                    }
                });
                URL url = new URL(img);
                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                try {
                    bm = BitmapFactory.decodeStream(bis);
                } finally {
                    bis.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bm = null;
            }
            return bm;
        }
    }

    /**
     * Opens the shop list for the tapped category. Metodos.filtrarTipoComercio turns the title
     * into the "tipo" extra, and the raw title becomes "nombreTipo".
     */
    public void onItemClick(int is) {
        Tag item = listaTagsArray.get(is);
        Intent intent = new Intent(this, ListaComerciosActivity.class);
        intent.putExtra("tipo", Metodos.filtrarTipoComercio(item.getTitulo()));
        intent.putExtra("nombreTipo", item.getTitulo());
        intent.putExtra("anterior", "Guía de Comercios");
        startActivity(intent);
    }
    /**
     * Every key is required: getString throws for a missing one, and the catch dismisses the
     * progress dialog and shows the content without running init. On success, init is called only
     * after all fields are assigned.
     */
    private void getValues(String result){
        Log.e("RESULTA","|"+result+"|");
        try{
            JSONObject jsonObject = new JSONObject(result);
            nombre = jsonObject.getString("nombre");
            telefono = jsonObject.getString("telefono");
            web = jsonObject.getString("web");
            descripcion = jsonObject.getString("descripcion");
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
            // "C/ Real 3", "12345" and "Villa" combine to "C/ Real 3. 12345 Villa".
            direccion = calle+". "+cp+" "+localidad;
            // info and verificado both take "verificado", which init uses to choose between the
            // ownership prompt and the description.
            info = jsonObject.getString("verificado");
            ofertas = jsonObject.getString("ofertas");
            tipos = jsonObject.getString("tipos");
            hasVerficaciones = jsonObject.getString("solicitudes");
            enlace = jsonObject.getString("enlace");
            // The server's id goes into idCommerce and is kept apart from idComercio, which the
            // screen was opened with.
            idCommerce = jsonObject.getString("id");
            verificado = jsonObject.getString("verificado");
            tarifas = jsonObject.getString("tarifas");
            destacado = jsonObject.getString("destacado");
            likes = jsonObject.getString("likes");
            views = jsonObject.getString("views");
            updated = jsonObject.getString("updated");
            dias = jsonObject.getString("dias");
            init = jsonObject.getString("init");
            userCommerce = jsonObject.getString("user");
            init(getResources());
        }
        catch (JSONException e){
            e.printStackTrace();
            mProgressDialog.dismiss();
            view.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Posts a like for offer params[0], sending the user id from preferences as "hash" and fixed
     * "telefono" and "type" values. The result is null after an IOException, which is logged
     * through metodo.addError from the background thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            String url = Metodos.getUrlApi()+"like_oferta";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("id", "");
            data.put("telefono", "555010002");
            data.put("type", "7177GH");
            data.put("hash", id);
            data.put("code", params[0]);
            try {
                result = HttpRequest.makePost(url, data, "add_like_offert");


            } catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String texto = e.getMessage();
                metodo.addError(origen, texto, 0);
            }
            return result;
        }
    }
    /**
     * Fetches the user's favourite shops as raw text; init only searches it for idComercio. It
     * uses the same endpoint and fields as GetLikesOfertaAsync, and the two differ only in the
     * third argument to HttpRequest.makePost.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            String url = Metodos.getUrlApi()+"likes";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("id", "");
            data.put("telefono", "555010002");
            data.put("type", "7177GH");
            data.put("hash", id);
            try {
                result = HttpRequest.makePost(url, data, "get_likes_user");


            } catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String texto = e.getMessage();
                metodo.addError(origen, texto, 0);
            }
            return result;
        }
    }
    /**
     * params[0] is idCommerce. The result is null on IOException; the caller reloads once it
     * answers.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveLikeComercioAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            String url = Metodos.getUrlApi()+"dislike_comercio";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("id", "");
            data.put("telefono", "555010002");
            data.put("type", "7177GH");
            data.put("hash", id);
            // params[0] must be present, so execute needs one argument; the callers pass
            // idCommerce.
            data.put("code", params[0]);
            try {
                result = HttpRequest.makePost(url, data, "remove_like_commerce");


            } catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String texto = e.getMessage();
                metodo.addError(origen, texto, 0);
            }
            return result;
        }
    }
    /**
     * Same request shape as the removal, sent to the add endpoint. The caller shows its dialog
     * once it answers.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            String url = Metodos.getUrlApi()+"like_comercio";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("id", "");
            data.put("telefono", "555010002");
            data.put("type", "7177GH");
            data.put("hash", id);
            // params[0] is the shop id captured by onLikePressed when it was called.
            data.put("code", params[0]);
            try {
                result = HttpRequest.makePost(url, data, "add_like_commerce");


            } catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String texto = e.getMessage();
                metodo.addError(origen, texto, 0);
            }
            return result;
        }
    }
    /**
     * Fetches the user's liked offers as raw text, which setListDataNew stores in jsonLikes. The
     * result is null after an IOException, and setListDataNew turns that into "".
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result = null;

            String url = Metodos.getUrlApi()+"likes";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences imei = context.getSharedPreferences("IMEI", 0);
            String id = imei.getString("id", "");
            data.put("telefono","555010002");
            data.put("type","7177GH");
            data.put("hash",id);
            try {
                result = HttpRequest.makePost(url,data,"get_likes_ofertas_user");
            }
            catch (IOException e) {
                e.printStackTrace();
                String origen = "Error en " + e.getClass() + " ("+e.getStackTrace()[0].getMethodName()+")";
                String texto = e.getMessage();
                metodo.addError(origen, texto,0);
            }

            return result;
        }
    }

    /**
     * The home item is routed through onBackPressed, so a caller that asked for a result still
     * gets one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * With volver, returns result code 1 with "comercios" set to "true", the incoming scroll
     * echoed unchanged, the shop id and "like" from likeTrue. Without it, the activity finishes
     * with no result set.
     */
    @Override
    public void onBackPressed() {
        Log.e("VOLVER","|"+volver+"|");
        if(volver){
                Intent intent =new Intent();
                intent.putExtra("comercios","true");
                intent.putExtra("scroll",""+scrollNew);
                intent.putExtra("comercio",idComercio);
                if(likeTrue){
                    intent.putExtra("like","true");
                }
                else{
                    intent.putExtra("like","false");
                }
                Log.e("COMERCIO","|"+idComercio+"|");
                setResult(1,intent);
                this.finish();
        }
        else{
            this.finish();
        }
    }
    /**
     * Parses the news feed in the background into the shared xmlNoticias field. onPostExecute
     * always replaces listaArticulos and sets a new adapter, even when the feed is empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXmlNoticias extends AsyncTask<String,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax xmlParserSax = new com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax(params[0]);
            xmlNoticias = xmlParserSax.parse();


            return true;
        }

        protected void onPostExecute(Boolean result){

            listaArticulos = new ArrayList<>();
            if(xmlNoticias != null && xmlNoticias.size() > 0){
                for (int i = 0; i < xmlNoticias.size(); i++) {
                    // Only the first three news items are shown
                    if (i < 3) {
                        Articulo articulo = new Articulo();
                        articulo.setId(xmlNoticias.get(i).getId());
                        articulo.setTitulo(xmlNoticias.get(i).getTitle());
                        articulo.setContenido(xmlNoticias.get(i).getDescription());
                        articulo.setImagen(xmlNoticias.get(i).getImage());
                        articulo.setFecha(xmlNoticias.get(i).getPubDate());
                        // The source is fixed to "NULLL". So the switches over getFuente in the
                        // news handlers match no case and send an empty type to addEstadistica,
                        // and their "Autor" checks are false.
                        articulo.setFuente("NULLL");
                        articulo.setAltoImagen(xmlNoticias.get(i).getAltoImagen());
                        articulo.setAnchoImagen(xmlNoticias.get(i).getAnchoImagen());
                        articulo.setAutor(xmlNoticias.get(i).getAutor());
                        articulo.setUsuario(xmlNoticias.get(i).getUsuario());
                        articulo.setAltoLogo(xmlNoticias.get(i).getAltoMedia());
                        articulo.setAnchoLogo(xmlNoticias.get(i).getAnchoMedia());
                        articulo.setLogo(xmlNoticias.get(i).getImagenPerfil());
                        articulo.setLink(xmlNoticias.get(i).getLink());
                        articulo.setLinkPerfil(xmlNoticias.get(i).getEnlacePerfil());
                        articulo.setEnlace(xmlNoticias.get(i).getEnlace());
                        articulo.setComercio(xmlNoticias.get(i).getComercio());
                        articulo.setOfertas(xmlNoticias.get(i).getOfertas());
                        listaArticulos.add(articulo);
                    }

                }
            }
            else{
                // An empty or unparsable feed is logged through metodo.addError and hides the news
                // box.
                metodo.addError("Error al leer el xml de noticias", "XML mal formado o nulo, url: ",0);
                findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
            }
            Log.e("LLEGADO","SII");

            asyncTaskFinish = true;

            // If getResources throws, null reaches the adapter.
            Resources resources = null;
            try {
                resources = getResources();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            adapterV2 = new DefaultAdapterActivityV2(ComercioActivity.this,listaArticulos,resources,"Comercios");
            listaNoticias.setAdapter(adapterV2);

        }
    }
    /**
     * Uses the item's link, or its profile link when the link is blank or "null". Feed sources map
     * to a statistic type: Twitter 2, Rss 1, Usuario 3, Alerta 6, and anything else gives an empty
     * type. The statistic is recorded only when a link exists, and the browser opens only when it
     * is not "" or "null".
     */
    public void onItemComercioNoticiaClick(int i){
        Articulo temValues = listaArticulos.get(i);
        String enlace;
        if(temValues.getLink().trim().equals("") || temValues.getLink().trim().equals("null"))enlace = temValues.getLinkPerfil();
        else enlace = temValues.getLink();

        String tipoEstadistica = "";
        switch(temValues.getFuente()){
            case "Twitter":
                tipoEstadistica = "2";
                break;
            case "Rss":
                tipoEstadistica = "1";
                break;
            case "Usuario":
                tipoEstadistica = "3";
                break;
            case "Alerta":
                tipoEstadistica = "6";
                break;
        }
        if(enlace != null && !enlace.trim().equals("")){
            MainActivity main = new MainActivity();
            main.addEstadistica("2",temValues.getId(),tipoEstadistica,"1",getApplicationContext());

        }
        if(!enlace.equals("") && !enlace.equals("null")){
            Intent intent = new Intent(this, Navegador.class);
            intent.putExtra("url",enlace);
            intent.putExtra("anterior","Noticias");
            startActivity(intent);
        }

    }
    /**
     * The news position and view saved by requestStoragePermission(int, View), so the capture can
     * resume after the permission answer.
     */
    int globalPosition;
    View globalView;

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 123 comes from both permission helpers. A grant resumes the news capture with the
        // saved position and view when a view was saved.
        if(requestCode == 123){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                if(globalView != null) onButtonComercioNoticiaCameraPressed(globalPosition,globalView);
            }
            else{
                // On denial, both buttons only close the explanation; the capture does not run.
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }
    }
    /**
     * Saves the position and view first, since a grant arrives later in
     * onRequestPermissionsResult. Before Android 6.0, or when permission is already granted, the
     * capture runs at once.
     */
    public void requestStoragePermission(int globalPosition,View globalView){
        this.globalPosition = globalPosition;
        this.globalView = globalView;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
            else {
                onButtonComercioNoticiaCameraPressed(globalPosition,globalView);
            }
        }
        else{
            onButtonComercioNoticiaCameraPressed(globalPosition,globalView);
        }
    }
    /**
     * Same capture flow as the shop capture, with the "Rss_" prefix. When the filtered title is
     * "null", the content is used for the name instead. The no-argument permission call at the
     * start clears globalView.
     */
    public void onButtonComercioNoticiaCameraPressed(int is, final View v) {
        requestStoragePermission();
        Articulo tempValues = listaArticulos.get(is);
        String tipo = "";
        switch(tempValues.getFuente()){
            case "Twitter":
                tipo = "2";
                break;
            case "Rss":
                tipo = "1";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }
        MainActivity main = new MainActivity();
        // Statistic with "2" for news and "2" for a capture, using the type from the switch above.
        main.addEstadistica("2",tempValues.getId(),tipo,"2",getApplicationContext());
        view.setVisibility(View.VISIBLE);

        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap b= ComercioActivity.getBitmapFromView(v);
                Bitmap bitmapRed = Metodos.writeTextOnDrawable(b,getResources(), getApplicationContext());
                String nom = Metodos.filterNameTitulo(tempValues.getTitulo());
                if(nom.equals("null")){
                    nom = Metodos.filterNameTitulo(tempValues.getContenido());
                }
                nom = (nom.length() > 15)?nom.substring(0,15):nom;
                String nombre = "Rss_"+nom+".png";
                OutputStream fOut = null;
                File file;

                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    String sdPath = sdCard.getAbsolutePath() + "/Fensatix/";
                    File folder = new File(sdPath);
                    folder.mkdirs();

                    file = new File(folder, nombre);
                } else {
                    Context context = getApplicationContext();
                    String sdPath = context.getFilesDir().getAbsolutePath();
                    File folder = new File(sdPath);
                    folder.mkdirs();

                    file = new File(context.getFilesDir(), nombre);
                }

                try {
                    fOut = new FileOutputStream(file);
                    try {
                        bitmapRed.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                }
                catch (Exception e){

                    e.printStackTrace();
                    String origen = "Error en " + e.getClass() + " ("+e.getStackTrace()[0].getMethodName()+")";
                    String texto = e.getMessage();
                    metodo.addError(origen, texto,0);
                    return;
                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());


            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(alpha);

    }
    /**
     * The link is the item's link, or its profile link when that is "null". "Autor" items with an
     * enlace use the enlace instead. The statistic ends in "3" for Twitter.
     */
    public void onButtonComercioNoticiaTwitterPressed(int is){

        Articulo item = listaArticulos.get(is);
        String enlace = item.getLink();
        if(item.getLink().equals("null")) enlace = item.getLinkPerfil();
        if(item.getFuente().equals("Autor") && !item.getEnlace().equals("null"))enlace = item.getEnlace();

        Map<String,String> params = new HashMap<>();
        params.put("texto",item.getTitulo());
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        String tipo = "";
        switch(item.getFuente()){
            case "Twitter":
                tipo = "2";
                break;
            case "Rss":
                tipo = "1";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }
        MainActivity main = new MainActivity();
        main.addEstadistica("2",item.getId(),tipo,"3",getApplicationContext());
        if(Metodos.getTwitterIntent(getApplicationContext(), params)!= null) {
            startActivity(Metodos.getTwitterIntent(getApplicationContext(),params));
        }
    }
    public void onButtonComercioNoticiaWhatsappPressed(int is){

        final Articulo item = listaArticulos.get(is);
        String enlace = item.getLink();
        if(item.getLink().equals("null")) enlace = item.getLinkPerfil();
        String link = enlace;

        // Only "Autor" items with an enlace are shortened, and the share continues once the link
        // arrives. On failure the unshortened enlace is used.
        if(item.getFuente().equals("Autor") && !item.getEnlace().equals("null")){
            new DownloadFileAsync(){
                @Override
                protected void onPostExecute(String response) {
                    compartirNoticiaWhatsapp(item, response);
                }
            }.execute(item.getEnlace());
            return;
        }
        compartirNoticiaWhatsapp(item, link);
    }
    /**
     * Shares the title with the given link, which is already shortened for "Autor" items, and
     * records statistic "5" for WhatsApp.
     */
    private void compartirNoticiaWhatsapp(Articulo item, String link){
        Log.e("ENLACE","|"+link+"|");
        Log.e("ENLACE","|"+item.getEnlace()+"|");
        Log.e("ENLACE","|"+item.getLink()+"|");
        Map params = new HashMap();
        params.put("texto",item.getTitulo());
        params.put("imagen","");
        params.put("url",link);
        params.put("usuario","");
        params.put("newTxt","Noticia compartida en la app Fensatix "+ Metodos.getNombreApp() +". Descárgate la app gratis desde: https://tienda-guia.example/tienda-app.php");

        String tipo = "";
        switch(item.getFuente()){
            case "Twitter":
                tipo = "2";
                break;
            case "Rss":
                tipo = "1";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }
        MainActivity main = new MainActivity();
        main.addEstadistica("2",item.getId(),tipo,"5",getApplicationContext());
        if(Metodos.getWhatsappIntent(getApplicationContext(), params)!= null) {
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(),params));
        }

    }
    /**
     * Opens another instance of this screen for the item's shop. Only "idComercio" is passed, so
     * its type line is hidden and it returns no result to this one.
     */
    public void onButtonComercioNoticiaOfertasPressed(int is){
        Articulo tempValues = listaArticulos.get(is);

        Intent intent = new Intent(this, ComercioActivity.class);
        intent.putExtra("idComercio",tempValues.getComercio());
        startActivity(intent);
    }
    /**
     * Same link rules as the Twitter version, with statistic "4" and the Facebook intent.
     */
    public void onButtonComercioNoticiaFacebookPressed(int is){

        Articulo item = listaArticulos.get(is);
        String enlace = item.getLink();
        if(item.getLink().equals("null")) enlace = item.getLinkPerfil();
        if(item.getFuente().equals("Autor") && !item.getEnlace().equals("null"))enlace = item.getEnlace();

        Map<String,String> params = new HashMap<>();
        params.put("texto",item.getTitulo());
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        String tipo = "";
        switch(item.getFuente()){
            case "Twitter":
                tipo = "2";
                break;
            case "Rss":
                tipo = "1";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }
        MainActivity main = new MainActivity();
        main.addEstadistica("2",item.getId(),tipo,"4",getApplicationContext());
        if(Metodos.getFacebookIntent(getApplicationContext(),params)!= null) {
            startActivity(Metodos.getFacebookIntent(getApplicationContext(),params));
        }
    }
    /**
     * Records statistic "8" with type "5" and action "1", then opens FichaOferta with "anterior"
     * set to "true".
     */
    public void onItemOfertClick(int is) {
        Oferta temValues = listaOfertas.get(is);
        String tipo = "5";
        MainActivity main = new MainActivity();

        main.addEstadistica("8",temValues.getId(),tipo,"1",getApplicationContext());


        Intent intent = new Intent(ComercioActivity.this, FichaOferta.class);
        intent.putExtra("idOferta",temValues.getId());
        intent.putExtra("idComercio",temValues.getIdComercio());
        intent.putExtra("anterior","true");
        startActivity(intent);

    }
    /**
     * Same capture flow as the shop capture, with the "Oferta_" prefix. Unlike the shop and news
     * captures, it saves the raw bitmap with no writeTextOnDrawable overlay. The description gives
     * the name when the filtered title is "null".
     */
    public void onButtonCameraOfertPressed(int is, final View v) {
        requestStoragePermission();

        Oferta tempValues = listaOfertas.get(is);
        String tipo = "5";
        MainActivity main = new MainActivity();
        main.addEstadistica("8",tempValues.getId(),tipo,"2",getApplicationContext());

        view.setVisibility(View.VISIBLE);

        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap b= ComercioActivity.getBitmapFromView(v);
                String nom = Metodos.filterNameTitulo(tempValues.getTitle());
                if(nom.equals("null")){
                    nom = Metodos.filterNameTitulo(tempValues.getDescription());
                }
                nom = (nom.length() > 15)?nom.substring(0,15):nom;
                String nombre = "Oferta_"+nom+".png";
                OutputStream fOut = null;
                File file;

                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    String sdPath = sdCard.getAbsolutePath() + "/Fensatix/";
                    File folder = new File(sdPath);
                    folder.mkdirs();

                    file = new File(folder, nombre);
                } else {
                    Context context = getApplicationContext();
                    String sdPath = context.getFilesDir().getAbsolutePath();
                    File folder = new File(sdPath);
                    folder.mkdirs();

                    file = new File(context.getFilesDir(), nombre);
                }

                try {
                    fOut = new FileOutputStream(file);
                    try {
                        b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                }
                catch (Exception e){

                    e.printStackTrace();
                    String origen = "Error en " + e.getClass() + " ("+e.getStackTrace()[0].getMethodName()+")";
                    String texto = e.getMessage();
                    metodo.addError(origen, texto,0);
                    return;
                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());


            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(alpha);

    }
    /**
     * Shares the offer's own link unshortened and records statistic "3" for Twitter.
     */
    public void onButtonTwitterOfertPressed(int is){
        Oferta tempValues = listaOfertas.get(is);
        Map<String,String> params = new HashMap<>();
        params.put("texto",tempValues.getTitle());
        params.put("imagen","");
        params.put("url",tempValues.getEnlace());
        params.put("usuario","");
        String tipo = "5";
        MainActivity main = new MainActivity();
        main.addEstadistica("8",tempValues.getId(),tipo,"3",getApplicationContext());

        if(Metodos.getTwitterIntent(getApplicationContext(), params)!= null) {
            startActivity(Metodos.getTwitterIntent(getApplicationContext(),params));
        }
    }
    /**
     * Shortens the offer link in the background and shares once it arrives. On any exception the
     * raw link is used.
     */
    public void onButtonWhatsappOfertPressed(int is){
        final Oferta tempValues = listaOfertas.get(is);
        new DownloadFileAsync(){
            @Override
            protected void onPostExecute(String enlace) {
                compartirOfertaWhatsapp(tempValues, enlace);
            }
        }.execute(tempValues.getEnlace());
    }
    /**
     * Shares the offer title with the given link and the download text, and records statistic "8"
     * with "5" for WhatsApp.
     */
    private void compartirOfertaWhatsapp(Oferta tempValues, String enlace){
        Map params = new HashMap();
        params.put("texto",tempValues.getTitle());
        params.put("imagen","");
        params.put("url",enlace);
        params.put("usuario","");
        params.put("newTxt","Comercio publicado en la Guía de Comercios de Fensatix "+ Metodos.getNombreApp() + "\n\nDescárgate la app desde: https://tienda-guia.example/tienda-app.php");
        MainActivity main = new MainActivity();
        main.addEstadistica("8",tempValues.getId(),"5","5",getApplicationContext());
        if(Metodos.getWhatsappIntent(getApplicationContext(), params)!= null) {
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(),params));
        }

    }
    /**
     * Shares the offer's own link unshortened and records statistic "4" for Facebook.
     */
    public void onButtonFacebookOfertPressed(int is){
        Oferta tempValues = listaOfertas.get(is);
        Map<String,String> params = new HashMap<>();
        params.put("texto",tempValues.getTitle());
        params.put("imagen","");
        params.put("url",tempValues.getEnlace());
        params.put("usuario","");
        String tipo = "5";
        MainActivity main = new MainActivity();
        main.addEstadistica("8",tempValues.getId(),tipo,"4",getApplicationContext());

        if(Metodos.getFacebookIntent(getApplicationContext(),params)!= null) {
            startActivity(Metodos.getFacebookIntent(getApplicationContext(),params));
        }
    }
    /**
     * Parses the global offers feed. init() uses it only to decide whether the "no offers" box
     * links to OfertasActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXmlOfertasAsync extends AsyncTask<String,Integer,List<Xml>> {

        @Override
        protected List<Xml> doInBackground(String... params) {
            XmlParserSax xmlParserSax = new XmlParserSax(params[0]);
            return xmlParserSax.parse();
        }
    }

    /**
     * Shortens aurl[0] with GoogleUrlShortener. A null or empty result falls back to the original
     * URL. The WhatsApp shares run it and continue from onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // The shortener runs on the background thread, so its network call stays off the main
            // thread.
            String name = GoogleUrlShortener.shorten(aurl[0],getApplicationContext());
            if(name == null || name.equals("")){
                name = aurl[0];
            }
            return name;
        }

    }
    /**
     * Records the onStart time for Firebase Performance start tracing before calling super.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comercios.ComercioActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Records the onResume time for the same start tracing before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comercios.ComercioActivity");
        super.onResume();
    }

}
