/*
 * Shows a preview of a commerce offer passed in through intent extras and sends it to the server
 * as a new or updated offer. onCreate starts CargarXml to count the commerce's existing offers,
 * then fills the views, lays out the image and attaches a publish handler chosen by whether the
 * idOferta extra names an existing offer. The handler builds a Base64 payload and hands it to
 * uploadOfert, which starts a background multipart upload. The upload service reports back through
 * onError or onCompleted, and both open showModal with the message text and tipeOpt stored by the
 * click handler. The upload and connectivity receivers are registered in onResume and released in
 * onPause.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SingleUploadBroadcastReceiver;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the upload status delegate for the uploads it starts itself, and implements the image
 * attachment listener that Imageutils expects.
 */
public class DetalleOferta extends AppCompatActivity implements UploadStatusDelegate, Imageutils.ImageAttachmentListener {

    /**
     * Commerce data copied from the intent in onCreate. Besides filling the screen, these values
     * are forwarded as extras by the modal's navigation buttons, where direccion, cp and localidad
     * are joined as "direccion. cp localidad".
     */
    protected String nombreTipo, direccion, calle, cp, localidad, telefono, numCreditos, nombre;
    /**
     * Offer id from the intent; ActiveOfertaAsync sends it as the codigo parameter when it
     * activates an existing offer.
     */
    protected String idOferta;
    /**
     * imgPath holds either a local file path or, when isImage is "true", a remote image address
     * loaded with Picasso. editOpt picks the edit-path message when activation does not return
     * resultado "true".
     */
    protected String imgPath, editOpt;
    String idComercio;
    /**
     * Message shown in the result modal. The publish click handler sets it before the upload
     * starts, and onError overwrites it.
     */
    protected String txtNoPublicado;
    /**
     * Number of offers the commerce already has, counted from the CargarXml response. The add path
     * treats 3 or more as the limit case.
     */
    protected int numOfertas;
    private static final String TAG = "AndroidUploadService";
    Imageutils imageutils;
    ScrollView sv;
    /**
     * End date as "day/month/year" with unpadded numbers, built in onCreate. It is sent as
     * date_two on updates and shown in the modal.
     */
    String nuevaFechaFin;
    protected GestorDB gestorDB;
    protected TextView tituloTv;
    protected ImageView imageView;
    /**
     * Intent flag: the text "true" means imgPath is a remote address. Any other value, or null,
     * means imgPath is treated as a local path.
     */
    private String isImage;
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    ProgressDialog mProgressDialog;
    /**
     * Receives upload events for this activity. uploadOfert gives it this activity as delegate,
     * and it is registered only between onResume and onPause.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();
    /**
     * Same value as the platform's connectivity change broadcast action; it builds the filter for
     * the CheckConnectivity receiver.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Days to exclude, as numeric strings 1 to 7. onCreate reassigns it from the intent, so it
     * becomes null when the extra is absent.
     */
    ArrayList<String> listaCheck = new ArrayList<>();
    /**
     * Selects the modal's button group: 1 shows the active set and 0 the inactive set. The click
     * handler writes it before each upload.
     */
    int tipeOpt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.DetalleOferta");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_oferta);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // Only sets the panel's initial state. Later connectivity broadcasts go to the
        // CheckConnectivity receiver registered in onResume.
        final boolean internet = Metodos.isInternetconnected(getApplicationContext());
        if (internet) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }


        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Detalle de la Oferta");
        }

        // All extras are read as strings. Missing ones leave the fields null, and later branches
        // test for that.
        idComercio = getIntent().getStringExtra("idComercio");
        idOferta = getIntent().getStringExtra("idOferta");
        final String titulo = getIntent().getStringExtra("titulo");
        final String enlace = getIntent().getStringExtra("enlace");
        final String descripcion = getIntent().getStringExtra("descripcion");
        nombreTipo = getIntent().getStringExtra("nombreTipo");
        final String fechaFin = getIntent().getStringExtra("fechaFin");
        imgPath = getIntent().getStringExtra("imagen");
        isImage = getIntent().getStringExtra("img");
        nombre = getIntent().getStringExtra("nombre");
        numCreditos = getIntent().getStringExtra("creditos");
        direccion = getIntent().getStringExtra("direccion");
        calle = getIntent().getStringExtra("calle");
        cp = getIntent().getStringExtra("cp");
        localidad = getIntent().getStringExtra("localidad");
        telefono = getIntent().getStringExtra("telefono");
        editOpt = getIntent().getStringExtra("editOpt");
        imageView = new ImageView(this);
        // imageutils is used to correct the orientation of decoded local bitmaps through
        // rotateImage.
        imageutils = new Imageutils(this);
        sv = (ScrollView) findViewById(R.id.scroll);


        // Writes every extra to the log at error level as key=value, one line each, between start
        // and end markers.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            Iterator<String> iterator = keys.iterator();
            Log.e("LOG EXTRAS", "Dumping Intent start");
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.e("LOG EXTRAS", "[" + key + "=" + extras.get(key) + "]");
            }
            Log.e("LOG EXTRAS", "Dumping Intent end");
        }


        // The commerce's offer list is fetched in the background, and the screen is filled in
        // when it arrives. Only the offer ids are read, and only to count them.
        new CargarXml() {
            @Override
            protected void onPostExecute(String xml) {
                // A null or empty response leaves the screen unfilled and the publish button
                // without a listener, so nothing can be sent. CargarXml returns null when its
                // request fails with IOException.
                if (xml != null) {
                    if (!xml.equals("")) {
                        try {
                            final ArrayList<Oferta> ofertas = new ArrayList<Oferta>();
                            // The response must be a JSON array of objects that each carry an id.
                            // Non-array text or a missing id throws JSONException and ends in the
                            // toast at the bottom of this block.
                            JSONArray array = new JSONArray(xml);
                            for (int i = 0; i < array.length(); i++) {
                                // Obtiene el JSONObject del resultset del servicio web

                                JSONObject row = array.getJSONObject(i);
                                Oferta ofe = new Oferta();
                                ofe.setId(row.getString("id"));
                                ofertas.add(ofe);
                            }
                            // Example: a response with two objects gives 2, so an add still gets
                            // the success text. With three or more objects it gets the limit text.
                            numOfertas = ofertas.size();


                            // Views are looked up only after the response arrives, so no field or
                            // listener is bound before then.
                            final ImageView imgView = (ImageView) findViewById(R.id.imageView7);
                            tituloTv = (TextView) findViewById(R.id.nombreComercio);
                            TextView descripcionTv = (TextView) findViewById(R.id.descripcion);
                            TextView numDiasTv = (TextView) findViewById(R.id.numDias);
                            TextView desdeTv = (TextView) findViewById(R.id.desde);
                            TextView hastaTv = (TextView) findViewById(R.id.hasta);
                            TextView costeTv = (TextView) findViewById(R.id.coste);
                            TextView direccionTv = (TextView) findViewById(R.id.direccion);
                            TextView telefonoTv = (TextView) findViewById(R.id.telefono);
                            final TextView exceptoTv = (TextView) findViewById(R.id.txtExcepto);
                            TextView nameCommerceTv = (TextView) findViewById(R.id.nameCommerce);

                            LinearLayout btnVolver = (LinearLayout) findViewById(R.id.btnVolver);
                            btnVolver.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackPressed();
                                }
                            });

                            final LinearLayout btnPublicar = (LinearLayout) findViewById(R.id.btnPublicar);
                            FontManager.markAsIconContainer(btnPublicar, FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));

                            // Obtenemos las dimensiones del dispositivo
                            final Double anchoPantalla = Metodos.getScreenWidth(getApplicationContext());
                            Double altoPantalla = Metodos.getScreenHeight(getApplicationContext());
                            // A null path becomes an empty file name, which does not exist. This
                            // check therefore hides the image for null, blank or remote paths, and
                            // the isImage branches below can make the view visible again.
                            File archivo = new File(imgPath != null ? imgPath : "");
                            // PANTALLA SIN IMAGEN
                            if (!archivo.exists()) {
                                imgView.setVisibility(View.GONE);
                                LinearLayout cajaTitulo = (LinearLayout) findViewById(R.id.cajaTitulo);
                                LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cajaTitulo.getLayoutParams();
                                // Sets the title box margins to 1,1,1,0 whenever the image is
                                // hidden; the same four lines recur in every no-image branch
                                // below.
                                parms.setMargins(1, 1, 1, 0);
                                cajaTitulo.setLayoutParams(parms);
                            } else {
                                // Decodes a subsampled copy and fixes its orientation with
                                // Imageutils.rotateImage. The view is then sized to the screen
                                // width, with a height from Metodos.calcularHeightImagen given the
                                // bitmap's own width and height.
                                Bitmap bit = resizeBitmap(archivo.getAbsolutePath(), 500, 500);
                                Bitmap myBitmap = imageutils.rotateImage(imgPath, bit, getApplicationContext());
                                imgView.setImageBitmap(myBitmap);
                                Double altoImagen = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, Double.valueOf(myBitmap.getWidth()), Double.valueOf(myBitmap.getHeight()));
                                imgView.getLayoutParams().height = altoImagen.intValue();
                                imgView.getLayoutParams().width = anchoPantalla.intValue();
                            }

                            final String enlaceOferta;
                            // isImage "true" means a remote image. Otherwise imgPath is tried
                            // again as a local file, repeating the decode done above.
                            if (isImage != null) {
                                if (isImage.equals("true")) {
                                    // Imagen remota cargada con Picasso
                                    imgView.setVisibility(View.VISIBLE);
                                    // The reserved height comes from the sender's ancho and alto
                                    // extras, where an empty value counts as 0 and any other value
                                    // must be a whole number for Integer.parseInt. Without ancho
                                    // the view keeps its layout size, and altoPantalla stays the
                                    // full screen height.
                                    if (getIntent().getStringExtra("ancho") != null) {
                                        Double ancho = !getIntent().getStringExtra("ancho").equals("") ? Double.valueOf(Integer.parseInt(getIntent().getStringExtra("ancho"))) : Double.valueOf(0);
                                        Double alto = !getIntent().getStringExtra("alto").equals("") ? Double.valueOf(Integer.parseInt(getIntent().getStringExtra("alto"))) : Double.valueOf(0);
                                        // altoPantalla is reused here to hold the computed image
                                        // height, so the Picasso resize below targets that height
                                        // instead of the screen's.
                                        altoPantalla = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, ancho, alto);
                                        imgView.getLayoutParams().height = altoPantalla.intValue();
                                        imgView.getLayoutParams().width = anchoPantalla.intValue();
                                    }
                                    Log.e("DIMENSIONES", imgView.getLayoutParams().height + " x " + imgView.getLayoutParams().width);
                                    Log.e("IMAGEN", "|" + imgPath + "|");
                                    if (imgPath != null) {
                                        if (!imgPath.isEmpty()) {
                                            // Picasso loads the address asynchronously and shows
                                            // the placeholder meanwhile. It scales the image to
                                            // the reserved width and height and center-crops it to
                                            // fill them exactly.
                                            Picasso.with(getApplicationContext()).load(imgPath).placeholder(R.drawable.placeholder).resize(anchoPantalla.intValue(), altoPantalla.intValue()).centerCrop().into(imgView);
                                        }
                                    }

                                } else {
                                    // Local-file handling for a non-true flag. A blank path hides
                                    // the image, and an existing file is decoded, rotated and
                                    // sized as above.
                                    if (imgPath != null) {
                                        if (!imgPath.trim().equals("")) {
                                            imgView.setVisibility(View.VISIBLE);
                                            final File MyImage = new File(imgPath);
                                            if (MyImage.exists()) {
                                                Bitmap bitx = resizeBitmap(MyImage.getAbsolutePath(), 500, 500);
                                                Bitmap myBitmap = imageutils.rotateImage(imgPath, bitx, getApplicationContext());
                                                imgView.setImageBitmap(myBitmap);
                                                Double altoImagen = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, Double.valueOf(myBitmap.getWidth()), Double.valueOf(myBitmap.getHeight()));
                                                imgView.getLayoutParams().height = altoImagen.intValue();
                                                imgView.getLayoutParams().width = anchoPantalla.intValue();
                                            }
                                        } else {
                                            imgView.setVisibility(View.GONE);
                                            LinearLayout cajaTitulo = (LinearLayout) findViewById(R.id.cajaTitulo);
                                            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cajaTitulo.getLayoutParams();
                                            parms.setMargins(1, 1, 1, 0);
                                            cajaTitulo.setLayoutParams(parms);
                                        }
                                    } else {
                                        imgView.setVisibility(View.GONE);
                                        LinearLayout cajaTitulo = (LinearLayout) findViewById(R.id.cajaTitulo);
                                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cajaTitulo.getLayoutParams();
                                        parms.setMargins(1, 1, 1, 0);
                                        cajaTitulo.setLayoutParams(parms);
                                    }

                                }
                            } else {
                                if (imgPath != null) {
                                    if (!imgPath.trim().equals("")) {
                                        imgView.setVisibility(View.VISIBLE);
                                        final File MyImage = new File(imgPath);
                                        if (MyImage.exists()) {
                                            Bitmap bitx = resizeBitmap(MyImage.getAbsolutePath(), 500, 500);
                                            Bitmap myBitmap = imageutils.rotateImage(imgPath, bitx, getApplicationContext());
                                            imgView.setImageBitmap(myBitmap);
                                            Double altoImagen = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, Double.valueOf(myBitmap.getWidth()), Double.valueOf(myBitmap.getHeight()));
                                            imgView.getLayoutParams().height = altoImagen.intValue();
                                            imgView.getLayoutParams().width = anchoPantalla.intValue();
                                        }
                                    } else {
                                        imgView.setVisibility(View.GONE);
                                        LinearLayout cajaTitulo = (LinearLayout) findViewById(R.id.cajaTitulo);
                                        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cajaTitulo.getLayoutParams();
                                        parms.setMargins(1, 1, 1, 0);
                                        cajaTitulo.setLayoutParams(parms);
                                    }
                                } else {
                                    imgView.setVisibility(View.GONE);
                                    LinearLayout cajaTitulo = (LinearLayout) findViewById(R.id.cajaTitulo);
                                    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cajaTitulo.getLayoutParams();
                                    parms.setMargins(1, 1, 1, 0);
                                    cajaTitulo.setLayoutParams(parms);
                                }

                            }

                            // Text views are filled straight from the intent values read at the
                            // top; a null extra shows as empty text.
                            tituloTv.setText(titulo);
                            descripcionTv.setText(descripcion);
                            direccionTv.setText(direccion);
                            telefonoTv.setText(telefono);
                            // listaCheck is read again from the intent here. The click handlers
                            // use this field to drop excluded days.
                            listaCheck = getIntent().getStringArrayListExtra("listaCheck");
                            nameCommerceTv.setText(nombre);


                            if (listaCheck != null) {
                                if (listaCheck.size() > 0) {
                                    // Builds the "Excepto" label. Each number goes through
                                    // Metodos.getNameOfWeekTwo and each name gets ", " after it;
                                    // the weekend names are made plural, then trim and substring
                                    // drop the trailing space and comma. Example: names A and B
                                    // give "Excepto: A, B, ", then "Excepto: A, B," and finally
                                    // "Excepto: A, B". Every entry must be a numeric string for
                                    // parseInt.
                                    String excepto = "Excepto: ";
                                    for (int i = 0; i < listaCheck.size(); i++) {
                                        int dia = Integer.parseInt(listaCheck.get(i));
                                        excepto += Metodos.getNameOfWeekTwo(dia) + ", ";
                                    }
                                    excepto = excepto.replace("sábado", "sábados");
                                    excepto = excepto.replace("Sábado", "Sábados");
                                    excepto = excepto.replace("domingo", "domingos");
                                    excepto = excepto.replace("Domingo", "Domingos");
                                    final String text = excepto.trim();
                                    final String toSet = text.substring(0, text.length() - 1);
                                    exceptoTv.setText(toSet);
                                } else {
                                    exceptoTv.setVisibility(View.GONE);
                                }
                            } else {
                                exceptoTv.setVisibility(View.GONE);
                            }

                            // An idOferta extra that is present and not the literal text "null"
                            // selects the update path: activate the offer, then send
                            // update_offert. An absent extra or the text "null" selects the add
                            // path, which sends add_offert. The two add branches below run the
                            // same code.
                            if (getIntent().getStringExtra("idOferta") != null) {
                                if (!getIntent().getStringExtra("idOferta").equals("null")) {

                                    // fechaFin must split on single spaces into at least six
                                    // tokens: the day at index 1, a month name at index 3 for
                                    // Metodos.getIntOfMonth, and the year at index 5. The parsed
                                    // numbers are joined without padding, so tokens d, m and y
                                    // give "d/m/y".
                                    String[] aux = fechaFin.split(" ");
                                    int anio = Integer.parseInt(aux[5]);
                                    int dia = Integer.parseInt(aux[1]);
                                    int mes = Metodos.getIntOfMonth(aux[3]);
                                    String nuevafecha = dia + "/" + mes + "/" + anio;
                                    nuevaFechaFin = nuevafecha;
                                    new GregorianCalendar(anio, (mes - 1), dia);


                                    // The update path keeps the day count and cost views and hides
                                    // only the start-date view.
                                    desdeTv.setVisibility(View.GONE);
                                    hastaTv.setText("Se publicará todos los dias hasta: " + nuevaFechaFin);


                                    // Runs in order: activate the offer and wait for the reply,
                                    // choose the modal text, then build and upload the update
                                    // payload. A reply that is not valid JSON, including a null
                                    // reply turned into an empty string, skips the upload and
                                    // shows a toast.
                                    btnPublicar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Log.e("CONTE·NIDOOOO", "SIIII");
                                            ActiveOfertaAsync activeOferta = new ActiveOfertaAsync();
                                            String xml = null;
                                            try {
                                                // execute().get() blocks the click handler until
                                                // ActiveOfertaAsync returns its response. An
                                                // interrupted or failed task is only logged, and
                                                // nothing is uploaded.
                                                xml = activeOferta.execute().get();
                                                JSONObject jObject = null;
                                                try {
                                                    jObject = new JSONObject(xml != null ? xml : "");
                                                    // Any resultado of "true" gives the published text
                                                    // and tipeOpt 1, whatever error holds. Otherwise
                                                    // editOpt "true" gives the edited text with tipeOpt
                                                    // 1, and every other case gives the three-offer
                                                    // limit text with tipeOpt 0. A reply missing either
                                                    // key throws JSONException.
                                                    if (jObject.getString("resultado").equals("true") && jObject.getString("error").equals("null")) {
                                                        txtNoPublicado = "Enhorabuena, tu oferta se ha editado y publicado correctamente";
                                                        tipeOpt = 1;
                                                    } else {
                                                        if (jObject.getString("resultado").equals("true")) {
                                                            txtNoPublicado = "Enhorabuena, tu oferta se ha editado y publicado correctamente";
                                                            tipeOpt = 1;
                                                        } else {
                                                            if (editOpt != null) {
                                                                if (editOpt.equals("true")) {
                                                                    txtNoPublicado = "Enhorabuena, tu oferta se ha editado correctamente";
                                                                    tipeOpt = 1;
                                                                } else {
                                                                    txtNoPublicado = "Tu oferta se ha actualizado correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta";
                                                                    tipeOpt = 0;
                                                                }
                                                            } else {
                                                                txtNoPublicado = "Tu oferta se ha actualizado correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta";
                                                                tipeOpt = 0;
                                                            }

                                                        }
                                                    }


                                                    // The literal text "null" marks that there is no
                                                    // file; uploadOfert tests for it as well as for null
                                                    // and empty.
                                                    String archivo = "null";
                                                    final String url = Metodos.getUrlApi() + "update_offert";
                                                    if (imgPath != null) {
                                                        if (!imgPath.trim().equals("")) {
                                                            archivo = imgPath;
                                                        }
                                                    }

                                                    // Both values come from the "IMEI" preferences file
                                                    // and default to empty strings when absent. id is
                                                    // sent as the user field and imei as the hash field.
                                                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
                                                    String imei = prefs.getString("imei", "");
                                                    String id = prefs.getString("id", "");


                                                    String api = Metodos.codificarBase64(Metodos.getCodigoApp());
                                                    String codUsuario = Metodos.codificarBase64(id);
                                                    String codComercio = Metodos.codificarBase64(idComercio);
                                                    String codFechaUno = Metodos.codificarBase64("0000-00-00");
                                                    String codFechaDos = Metodos.codificarBase64(nuevaFechaFin);
                                                    String codTitulo = Metodos.codificarBase64(titulo);
                                                    String codEnlace = Metodos.codificarBase64(enlace);
                                                    String codDescripcion = Metodos.codificarBase64(descripcion);
                                                    String codHash = Metodos.codificarBase64(imei);
                                                    // Starts with the days "1" through "7" and removes
                                                    // each excluded day by value. Example: listaCheck
                                                    // ["6","7"] leaves [1, 2, 3, 4, 5], and the list's
                                                    // toString text "[1, 2, 3, 4, 5]" is what gets
                                                    // encoded. Excluded values outside 1 to 7 remove
                                                    // nothing.
                                                    ArrayList<String> dias = new ArrayList<String>();
                                                    for (int i = 1; i < 8; i++) {
                                                        dias.add(String.valueOf(i));
                                                    }
                                                    // listaCheck is null when the intent carries no
                                                    // excluded days, as in the "Excepto" label.
                                                    if(listaCheck != null && listaCheck.size() > 0){
                                                        for (int i = 0; i < listaCheck.size(); i++) {
                                                            dias.remove(listaCheck.get(i));
                                                        }
                                                    }

                                                    // opt carries an id made by
                                                    // Metodos.generarIdArticulo from the displayed title
                                                    // and the current date from Metodos.getFechaNow.
                                                    String fechaNow = Metodos.getFechaNow();
                                                    String hash = Metodos.generarIdArticulo(tituloTv.getText().toString(), fechaNow);
                                                    String codHashOfert = Metodos.codificarBase64(hash);
                                                    String requeest = "app=" + api + "*/*user=" + codUsuario + "*/*commerce=" + codComercio + "*/*date_one=" + codFechaUno + "*/*date_two=" + codFechaDos +
                                                            "*/*days=" + Metodos.codificarBase64(dias.toString()) + "*/*hash=" + codHash +
                                                            "*/*title=" + codTitulo + "*/*description=" + codDescripcion + "*/*offert=" + Metodos.codificarBase64(getIntent().getStringExtra("idOferta")) + "*/*opt=" + codHashOfert + "*/*link=" + codEnlace;
                                                    String ciphertArro = Metodos.codificarBase64(requeest.replaceAll("\n", ""));
                                                    // For a remote image no file is attached, since
                                                    // imgPath then holds an address and not a local
                                                    // path. Otherwise the local path or "null" passes
                                                    // through.
                                                    final String finalArchivo = isImage != null ? (isImage.equals("true") ? "null" : archivo) : archivo;
                                                    String type = "data_update_offerts";
                                                    Log.e("CONTENIDOOOO", "SIIII");
                                                    // Upload id "0" is used for every send, and
                                                    // uploadOfert gives uploadReceiver the same id.
                                                    String announcementId = "0";
                                                    uploadOfert(getApplicationContext(), url, finalArchivo, ciphertArro, announcementId, type);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), "No se ha podido publicar la oferta", Toast.LENGTH_LONG).show();
                                                }


                                            } catch (InterruptedException | ExecutionException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                } else {
                                    // Add path: enlace and fechaFin are copied into final locals
                                    // so the click listener can use them. The date is parsed here
                                    // for the label and parsed again inside the click handler.
                                    enlaceOferta = enlace;
                                    final String fechaFin2 = fechaFin;
                                    listaCheck = getIntent().getStringArrayListExtra("listaCheck");
                                    String[] aux = fechaFin2.split(" ");
                                    int anio = Integer.parseInt(aux[5]);
                                    int dia = Integer.parseInt(aux[1]);
                                    int mes = Metodos.getIntOfMonth(aux[3]);
                                    String nuevafecha = dia + "/" + mes + "/" + anio;
                                    nuevaFechaFin = nuevafecha;
                                    new GregorianCalendar(anio, (mes - 1), dia);


                                    // The add path hides the start date, day count and cost views,
                                    // leaving only the end-date line.
                                    desdeTv.setVisibility(View.GONE);
                                    numDiasTv.setVisibility(View.GONE);
                                    costeTv.setVisibility(View.GONE);
                                    desdeTv.setVisibility(View.GONE);
                                    hastaTv.setText("Se publicará todos los dias hasta: " + nuevaFechaFin);


                                    // Unlike the update path, no activation call is made. The
                                    // message depends only on numOfertas, counted when the screen
                                    // loaded.
                                    btnPublicar.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            Log.e("CONTE·NIDOOOO", "NOOOO");

                                            String archivo = "null";
                                            final String url = Metodos.getUrlApi() + "add_offert";
                                            if (imgPath != null) {
                                                if (!imgPath.trim().equals("")) {
                                                    archivo = imgPath;
                                                }
                                            }
                                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
                                            String imei = prefs.getString("imei", "");
                                            String id = prefs.getString("id", "");

                                            String[] aux2 = fechaFin2.split(" ");

                                            // Here the day and year tokens are used as text, so a
                                            // leading zero in the day is kept. nuevaFechaFin goes
                                            // through parseInt instead, so its day has none.
                                            String nueva = aux2[1] + "/" + Metodos.getIntOfMonth(aux2[3]) + "/" + aux2[5];
                                            String api = Metodos.codificarBase64(Metodos.getCodigoApp());
                                            String codUsuario = Metodos.codificarBase64(id);
                                            String codComercio = Metodos.codificarBase64(idComercio);
                                            String codFechaUno = Metodos.codificarBase64("0000-00-00");
                                            String codFechaDos = Metodos.codificarBase64(nueva);
                                            String codTitulo = Metodos.codificarBase64(titulo);
                                            String codDescripcion = Metodos.codificarBase64(descripcion);
                                            String codHash = Metodos.codificarBase64(imei);
                                            String codEnlace = Metodos.codificarBase64(enlaceOferta);
                                            ArrayList<String> dias = new ArrayList<String>();
                                            for (int i = 1; i < 8; i++) {
                                                dias.add(String.valueOf(i));
                                            }
                                            if(listaCheck != null && listaCheck.size() > 0){
                                                for (int i = 0; i < listaCheck.size(); i++) {
                                                    dias.remove(listaCheck.get(i));
                                                }
                                            }

                                            // Fewer than 3 existing offers gives the published
                                            // text and tipeOpt 1, and 3 or more gives the limit
                                            // text and tipeOpt 0. Example: numOfertas 2 passes, 3
                                            // does not.
                                            if (numOfertas < 3) {
                                                txtNoPublicado = "Enhorabuena, tu oferta se ha publicado correctamente";
                                                tipeOpt = 1;
                                            } else {
                                                txtNoPublicado = "Tu oferta se ha añadido correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta";
                                                tipeOpt = 0;
                                            }

                                            String fechaNow = Metodos.getFechaNow();
                                            String hash = Metodos.generarIdArticulo(tituloTv.getText().toString(), fechaNow);
                                            String codHashOfert = Metodos.codificarBase64(hash);


                                            // Same field layout as the update payload, except that
                                            // offert carries a fixed unencoded literal in place of
                                            // an encoded offer id.
                                            String requet = "app=" + api + "*/*user=" + codUsuario + "*/*commerce=" + codComercio +
                                                    "*/*date_one=" + codFechaUno + "*/*date_two=" + codFechaDos +
                                                    "*/*days=" + Metodos.codificarBase64(dias.toString()) + "*/*hash=" + codHash +
                                                    "*/*title=" + codTitulo + "*/*description=" + codDescripcion +
                                                    "*/*offert=" + "aaa" +
                                                    "*/*opt=" + codHashOfert + "*/*link=" + codEnlace;

                                            String ciphertArro = Metodos.codificarBase64(requet.replaceAll("\n", ""));
                                            String type = "data_add_offerts";
                                            String announcementId = "0";
                                            // The local path, or "null", is passed as the file,
                                            // and the payload goes under the key data_add_offerts.
                                            uploadOfert(getApplicationContext(), url, archivo, ciphertArro, announcementId, type);

                                        }
                                    });
                                }
                            } else {
                                // Same steps as the add branch above; this one runs when the
                                // idOferta extra is absent, not when it holds the text "null".
                                enlaceOferta = enlace;
                                final String fechaFin2 = fechaFin;
                                listaCheck = getIntent().getStringArrayListExtra("listaCheck");
                                String[] aux = fechaFin2.split(" ");
                                int anio = Integer.parseInt(aux[5]);
                                int dia = Integer.parseInt(aux[1]);
                                int mes = Metodos.getIntOfMonth(aux[3]);
                                String nuevafecha = dia + "/" + mes + "/" + anio;
                                nuevaFechaFin = nuevafecha;
                                new GregorianCalendar(anio, (mes - 1), dia);


                                desdeTv.setVisibility(View.GONE);
                                numDiasTv.setVisibility(View.GONE);
                                costeTv.setVisibility(View.GONE);
                                desdeTv.setVisibility(View.GONE);
                                hastaTv.setText("Se publicará todos los dias hasta: " + nuevaFechaFin);


                                btnPublicar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Log.e("CONTE·NIDOOOO", "NOOOO");

                                        String archivo = "null";
                                        final String url = Metodos.getUrlApi() + "add_offert";
                                        if (imgPath != null) {
                                            if (!imgPath.trim().equals("")) {
                                                archivo = imgPath;
                                            }
                                        }
                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
                                        String imei = prefs.getString("imei", "");
                                        String id = prefs.getString("id", "");

                                        String[] aux2 = fechaFin2.split(" ");

                                        String nueva = aux2[1] + "/" + Metodos.getIntOfMonth(aux2[3]) + "/" + aux2[5];
                                        String api = Metodos.codificarBase64(Metodos.getCodigoApp());
                                        String codUsuario = Metodos.codificarBase64(id);
                                        String codComercio = Metodos.codificarBase64(idComercio);
                                        String codFechaUno = Metodos.codificarBase64("0000-00-00");
                                        String codFechaDos = Metodos.codificarBase64(nueva);
                                        String codTitulo = Metodos.codificarBase64(titulo);
                                        String codDescripcion = Metodos.codificarBase64(descripcion);
                                        String codHash = Metodos.codificarBase64(imei);
                                        String codEnlace = Metodos.codificarBase64(enlaceOferta);
                                        ArrayList<String> dias = new ArrayList<String>();
                                        for (int i = 1; i < 8; i++) {
                                            dias.add(String.valueOf(i));
                                        }
                                        if(listaCheck != null && listaCheck.size() > 0){
                                            for (int i = 0; i < listaCheck.size(); i++) {
                                                dias.remove(listaCheck.get(i));
                                            }
                                        }

                                        // Same three-offer check as the other add branch: below 3
                                        // is published, 3 or more gets the limit text.
                                        if (numOfertas < 3) {
                                            txtNoPublicado = "Enhorabuena, tu oferta se ha publicado correctamente";
                                            tipeOpt = 1;
                                        } else {
                                            txtNoPublicado = "Tu oferta se ha añadido correctamente, pero como ya tienes 3 ofertas publicadas, deberás desactivar una y activar esta";
                                            tipeOpt = 0;
                                        }

                                        String fechaNow = Metodos.getFechaNow();
                                        String hash = Metodos.generarIdArticulo(tituloTv.getText().toString(), fechaNow);
                                        String codHashOfert = Metodos.codificarBase64(hash);


                                        String requet = "app=" + api + "*/*user=" + codUsuario + "*/*commerce=" + codComercio +
                                                "*/*date_one=" + codFechaUno + "*/*date_two=" + codFechaDos +
                                                "*/*days=" + Metodos.codificarBase64(dias.toString()) + "*/*hash=" + codHash +
                                                "*/*title=" + codTitulo + "*/*description=" + codDescripcion +
                                                "*/*offert=" + "aaa" +
                                                "*/*opt=" + codHashOfert + "*/*link=" + codEnlace;

                                        String ciphertArro = Metodos.codificarBase64(requet.replaceAll("\n", ""));

                                        String type = "data_add_offerts";
                                        String announcementId = "0";
                                        uploadOfert(getApplicationContext(), url, archivo, ciphertArro, announcementId, type);


                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Only the offer-list parsing at the top of this block can reach here.
                            // That parsing comes before any view is filled, so the screen stays
                            // unfilled apart from the toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No se han podido cargar los datos de la oferta", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }.execute(idComercio);
        // Posted to the view so it runs on a later pass of the UI thread. ScrollView clamps the
        // offset given to scrollTo to its content range, so a large bottom coordinate stops at the
        // end of the content.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0, sv.getBottom());
            }
        });

    }


    /**
     * Decodes a file at reduced size in two passes. The first pass reads only the dimensions; the
     * second decodes with inSampleSize set to the smaller of the integer width and height ratios.
     * Example: 2000x1500 with target 500x500 gives min(4, 3) = 3, which the decoder rounds down to
     * 2, giving about 1000x750. An image smaller than the target gives 0, which is treated as 1.
     */
    public Bitmap resizeBitmap(String photoPath, int targetW, int targetH) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating any pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        int scaleFactor = 1;
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        // inPurgeable is set only below API 21; from that level on, the platform ignores it.
        if (Build.VERSION.SDK_INT < 21) {
            bmOptions.inPurgeable = true;
        }
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }


    /**
     * Shows a blocking progress dialog, points uploadReceiver at this activity and queues a
     * multipart POST with the upload service. The request runs in the service, so its result
     * arrives later through onError or onCompleted. Must be called on the UI thread, since it
     * creates and shows a dialog.
     */
    private void uploadOfert(final Context context, final String url, final String filePath, final String datos,
                              final String announcementID, final String type) {
        // Kept in a field because showModal cancels this dialog when the upload ends.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Enviando solicitud");
        mProgressDialog.setMessage("Tu publicación puede tardar varios segundos en subirse en función del peso de la fotografía. Recbirás una notificación cuando se haya subido.");
        // The positive button lets the user leave before the upload finishes. It returns to
        // MainActivity, clearing the activities above it, and closes this screen, while the upload
        // keeps running in the service with its own notifications.
        mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mProgressDialog.cancel();
                Intent myIntent = new Intent(DetalleOferta.this, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
                finish();
            }
        });

        mProgressDialog.setIndeterminate(false);

        // Not cancelable, so neither back nor an outside tap dismisses it. Only its button or
        // showModal closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Delegate and id are set before the upload starts so its events reach this activity. The
        // receiver itself is registered only between onResume and onPause.
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(announcementID);

        // Configuración de las notificaciones
        UploadNotificationConfig uc = new UploadNotificationConfig();
        uc.setTitleForAllStatuses("Fensatix Castro Urdiales");
        uc.getProgress().message = "Subiendo oferta";
        uc.getCompleted().message = "Oferta subida correctamente";
        uc.getError().message = "Error al subir la OFERTA";
        uc.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uc.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uc.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uc.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uc.getCompleted().autoClear = true;
        uc.getCancelled().autoClear = true;
        uc.getError().autoClear = true;

        // Dependiendo de si hay imagen lanzamos un tipo de petición POST u otro
        if (filePath == null || filePath.equals("null") || filePath.equals("")) {
            try {
                final String uploadUrl = url + "?debug=1";  // sin imagen
                // The payload goes under the key given by type, next to the fixed hash from
                // Metodos.getHashSeguridad. setMaxRetries(2) lets the service retry a failed
                // upload up to two times.
                MultipartUploadRequest r = new MultipartUploadRequest(context, announcementID, uploadUrl)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(type, datos.replaceAll("\n", ""))
                        .setNotificationConfig(uc)
                        .setMaxRetries(2);
                r.startUpload();     // Lanzamos la petición
            } catch (Exception exc) {
                exc.printStackTrace();
                mProgressDialog.cancel();
                Toast.makeText(context, "Error al enviar la oferta", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                final String uploadUrl = url;  // con imagen
                MultipartUploadRequest r = new MultipartUploadRequest(context, announcementID, uploadUrl)
                        .addFileToUpload(filePath, "nombre_archivo")
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(type, datos.replaceAll("\n", ""))
                        .setNotificationConfig(uc)
                        .setMaxRetries(2);
                r.startUpload();     // Lanzamos la petición
            } catch (Exception exc) {
                exc.printStackTrace();
                mProgressDialog.cancel();
                Toast.makeText(context, "Error al enviar la oferta", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back only finishes this activity; no other navigation happens.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        String upid = uploadInfo.getUploadId();
        long bytes = uploadInfo.getTotalBytes();
        final String texto = "ID->" + upid + "\n" + "Peso->" + bytes;
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        exception.printStackTrace();
        // Errors and completions both open the same result modal. On error its text is replaced
        // with an upload error message first.
        txtNoPublicado = "Error al subir la oferta";
        showModal();

    }

    /**
     * On success the modal shows the text and tipeOpt chosen by the click handler that started
     * this upload.
     */
    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        showModal();
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }

    /**
     * Closes the upload dialog and opens the result modal. uploadOfert must run first, since this
     * cancels mProgressDialog. The credits text view is reused to show the end date, and the two
     * balance views are hidden.
     */
    private void showModal() {
        mProgressDialog.cancel();
        AlertDialog.Builder mDialog = new AlertDialog.Builder(DetalleOferta.this);
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.modal_confirmar_publicacion_oferta, null);
        TextView creditos = (TextView) dialogView.findViewById(R.id.txtCreditos);
        TextView saldoInicial = (TextView) dialogView.findViewById(R.id.txtSaldoInicial);
        TextView saldoDescontar = (TextView) dialogView.findViewById(R.id.txtDescontar);
        saldoInicial.setVisibility(View.GONE);
        saldoDescontar.setVisibility(View.GONE);
        creditos.setText(nuevaFechaFin);
        TextView txtTituloOferta = (TextView) dialogView.findViewById(R.id.txtTituloOferta);
        txtTituloOferta.setText(txtNoPublicado);

        final LinearLayout btnVerMisOfertas, btnMiFicha, btnPublicarOtraOferta;
        // tipeOpt 1 shows the active button box and binds its buttons; any other value shows the
        // inactive box and uses its ids ending in 1. Both boxes offer the same three actions.
        if (tipeOpt == 1) {
            dialogView.findViewById(R.id.cajaBotonesInactivos).setVisibility(View.GONE);
            dialogView.findViewById(R.id.cajaBotonesActivos).setVisibility(View.VISIBLE);
            btnVerMisOfertas = (LinearLayout) dialogView.findViewById(R.id.btnVerMisOfertas);
            btnMiFicha = (LinearLayout) dialogView.findViewById(R.id.btnMiFicha);
            btnPublicarOtraOferta = (LinearLayout) dialogView.findViewById(R.id.btnPublicarOtraOferta);
        } else {
            dialogView.findViewById(R.id.cajaBotonesInactivos).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.cajaBotonesActivos).setVisibility(View.GONE);
            btnVerMisOfertas = (LinearLayout) dialogView.findViewById(R.id.btnVerMisOfertas1);
            btnMiFicha = (LinearLayout) dialogView.findViewById(R.id.btnMiFicha1);
            btnPublicarOtraOferta = (LinearLayout) dialogView.findViewById(R.id.btnPublicarOtraOferta1);
        }

        mDialog.setView(dialogView);
        final AlertDialog alertDialog = mDialog.create();
        alertDialog.show();

        // Opens MisOfertas with the commerce data, passing the commerce id under both id and
        // idComercio and auxNew set to "true". This screen is finished after the start.
        btnVerMisOfertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                Intent myIntent = new Intent(DetalleOferta.this, MisOfertas.class);
                myIntent.putExtra("creditos", numCreditos);
                myIntent.putExtra("nombre", nombre);
                myIntent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                myIntent.putExtra("telefono", telefono);
                myIntent.putExtra("nombreTipo", nombreTipo);
                myIntent.putExtra("id", idComercio);
                myIntent.putExtra("idComercio", idComercio);
                myIntent.putExtra("auxNew", "true");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(myIntent);
                finish();

            }
        });

        // Opens the commerce's own page in ComercioActivity, with tipoComercio set to the text
        // "null", then finishes this screen.
        btnMiFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                Intent myIntent = new Intent(DetalleOferta.this, ComercioActivity.class);
                myIntent.putExtra("anterior", "Ficha de mi comercio");
                myIntent.putExtra("tipoComercio", "null");
                myIntent.putExtra("idComercio", idComercio);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
                finish();
            }
        });

        // Opens PublicarOferta2 with the commerce data and reload set to "true", then finishes
        // this screen.
        btnPublicarOtraOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                Intent myIntent = new Intent(DetalleOferta.this, PublicarOferta2.class);
                myIntent.putExtra("creditos", numCreditos);
                myIntent.putExtra("nombre", nombre);
                myIntent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                myIntent.putExtra("telefono", telefono);
                myIntent.putExtra("id", idComercio);
                myIntent.putExtra("idComercio", idComercio);
                myIntent.putExtra("reload", "true");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
                finish();
            }
        });


    }

    /**
     * Registers both receivers each time the activity comes to the front. onPause unregisters
     * them, so the two methods must stay paired.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.DetalleOferta");
        super.onResume();
        uploadReceiver.register(this);
        registerReceiver(receiver, intentFilter);

    }

    /**
     * Unregisters the same two receivers that onResume registered. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        unregisterReceiver(receiver);
    }


    /**
     * Posts to get_offerts_commerce with fixed coordinates and phone, the commerce id as codigo
     * and the app code, wrapped under data_get_all_oferts_commerce. Returns the raw response text,
     * or null if the request fails. onCreate overrides onPostExecute to use the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {

            String coordenadas = Metodos.codificarBase64("42.365645,-5.363241");
            String idComercio = args[0];
            String api = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "get_offerts_commerce";
            String bis = null;
            LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
            parametros.put("coordenada", coordenadas);
            parametros.put("telefono", "900000000");
            parametros.put("codigo", idComercio);
            parametros.put("app", api);
            try {
                bis = HttpRequest.makePost(url, parametros, "data_get_all_oferts_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bis;
        }
    }

    /**
     * Activates the offer in idOferta through active_offert, with the same fixed parameters as
     * CargarXml. It shows its own progress dialog in onPreExecute and dismisses it in
     * onPostExecute; the publish handler waits for the result with get().
     */
    @SuppressLint("StaticFieldLeak")
    private class ActiveOfertaAsync extends AsyncTask<String, Integer, String> {
        ProgressDialog progress;

        /**
         * The dialog is created with the activity as context, so this task has to be constructed
         * on the UI thread of a live activity.
         */
        public ActiveOfertaAsync() {
            progress = new ProgressDialog(DetalleOferta.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setTitle("Publicando Oferta");
            progress.setMessage("Publicando...");
            progress.setIndeterminate(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String coordenadas = Metodos.codificarBase64("42.365645,-5.363241");
            String hash = idOferta;
            String api = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "active_offert";
            String bis = null;
            LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
            parametros.put("coordenada", coordenadas);
            parametros.put("telefono", "900000000");
            parametros.put("codigo", hash);
            parametros.put("app", api);
            try {
                bis = HttpRequest.makePost(url, parametros, "active_publish_offert");
                Log.e("JSON", "JSOOON");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bis;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
        }
    }

    /**
     * Records the start time with Firebase Performance before the normal start.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.DetalleOferta");
        super.onStart();
    }

    /**
     * Required by Imageutils.ImageAttachmentListener. The body is empty, so attachment results are
     * ignored.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {

    }
}
