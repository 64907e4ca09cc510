/*
 * Lets a business owner edit their listing. onCreate fills the form from Intent extras. A static
 * map shows the stored location and opens a picker for a new one, and the camera button picks a
 * picture through Imageutils. When Actualizar passes validation, UpdateComercioAsync reads the
 * views through initParams and packs them into one parameter encoded twice with
 * Metodos.codificarBase64. uploadMultipart then queues that parameter as a multipart request, with
 * or without the picked image file. The upload service answers through onCompleted, onError or
 * onCancelled, which close the task's progress dialog and set accionPost before showAlert chooses
 * which dialog to show. latitud, longitud and globalPath are the shared state: the map callbacks
 * and image_attachment write them, and initParams and doInBackground read them when the next
 * update is sent.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.RealPathUtil;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.CustomMapView;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SingleUploadBroadcastReceiver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * The activity is its own map callback, upload status delegate and image attachment listener, so
 * onMapReady, the three upload outcome methods and image_attachment are all called on this
 * instance; uploadMultipart makes it the delegate of uploadReceiver before each upload.
 */
public class FichaComercio extends AppCompatActivity implements OnMapReadyCallback, UploadStatusDelegate, Imageutils.ImageAttachmentListener {

    //region Global vars
    IntentFilter intentFilter;
    /**
     * Registered in onResume with intentFilter and unregistered in onPause; the two calls must
     * stay paired, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    CheckConnectivity receiver;
    /**
     * Same text as the platform's connectivity-change broadcast action; the filter built in
     * onCreate listens for this action alone.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    protected Boolean updateImagen;

    private static final String TAG = "AndroidUploadService";
    /**
     * Final and created with the activity, so the one receiver is registered in onResume, released
     * in onPause and given this activity and the upload id in uploadMultipart.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();

    protected String nombre;
    protected String nombreCod;
    protected String numCreditos;
    protected String direccion;
    protected String direccionCod;
    protected String calle;
    protected String cp;
    protected String cpCod;
    protected String localidad;
    protected String ciudadCod;
    protected String telefono;
    protected String telefonoCod;
    protected String img;
    protected Double screenWidth;
    /**
     * Measured once in onCreate and used both to size imagenFondo and as the Picasso target size.
     */
    protected Double screenHeight;
    protected String ancho;
    protected String alto;
    /**
     * Comes from the "id" extra and is used as the upload id, as the "default" field of the
     * request and as the id passed to the next screens.
     */
    protected String idComercio;
    protected String idUsuario;
    protected String idComercioCod;

    // Para editar los datos
    protected String nombreTipo;
    protected String email;
    protected String detalle;
    protected String detalleCod;
    protected String descripcion;
    protected String descripcionCod;
    protected String horario;
    protected String horarioCod;
    protected String web;
    protected String webCod;
    protected String instagram;
    protected String instagramCod;
    protected String twitter;
    protected String twitterCod;
    protected String facebook;
    protected String facebookCod;
    protected String numeroCod;
    protected String fiscalCod;
    protected String cifCod;
    protected String suscriptorCod;
    protected String seccionCod;
    /**
     * Loaded once in onCreate; the item ids of the business type popup are indexes into this list.
     */
    protected ArrayList<String> tiposNegociosGlobal;
    protected String emailPrincipalCod;
    protected String emailCod;
    protected String trueCod;
    protected String falseCod;
    protected String coordenadas;
    protected String coordenadasCod;

    /**
     * latitud and longitud start as the extras of the same names; onMapReady replaces missing ones
     * with a default point, onActivityResult with the picker's result, and initParams joins them
     * into coordenadasCod.
     */
    protected String latitud;
    protected String latitudCod;
    protected String longitud;
    protected String longitudCod;
    /**
     * File path of the picture chosen in image_attachment; while it stays null, uploadMultipart
     * sends the form without a file.
     */
    private String globalPath = null;

    protected TextView nombreComercioEt;
    protected EditText direccionEt;
    protected EditText cpEt;
    protected EditText telefonoEt;
    protected EditText descPrincipalEt;
    protected EditText descDetalladaEt;
    protected EditText horarioEt;
    protected EditText webEt;
    protected EditText emailEt;
    protected EditText facebookEt;
    protected EditText twitterEt;
    protected EditText instagramEt;
    protected TextView txtPoblacionTv;
    protected TextView txtTipoTv;
    protected TextView txtCamera;

    protected GoogleMap googleMap;

    protected ImageView imageView;
    protected ImageView imagenFondo;
    /**
     * Bound in onCreate to the same view as imagenFondo (R.id.imagenFondo), so image_attachment
     * sets the picked bitmap on that view twice.
     */
    ImageView iv_attachment;

    protected LatLngBounds ubicacion;

    protected CustomMapView mapView;

    protected Bundle savedInstanceStateAux;

    protected Boolean accionPost;
    protected Uri filePath;

    /**
     * Created in UpdateComercioAsync.onPreExecute and cancelled by onCompleted, onError and
     * onCancelled.
     */
    ProgressDialog mProgressDialog;
    Imageutils imageutils;
    /**
     * Request code passed with the storage permission request; onRequestPermissionsResult hands
     * every result to imageutils, whatever its code.
     */
    protected static final int STORAGE_PERMISSION_CODE = 123;


    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //region Iniciar actividad y componentes
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.FichaComercio");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ficha_comercio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The filter is only built here; it is registered together with receiver in onResume,
        // which runs after onCreate.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();


        // The offline banner reflects connectivity once, at creation; later changes are broadcast
        // to CheckConnectivity through the receiver registered in onResume.
        if (!Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }

        //region Permisos de lectura
        requestStoragePermission();
        //endregion

        savedInstanceStateAux = savedInstanceState;
        tiposNegociosGlobal = Metodos.getTiposNegocios(getApplicationContext());
        //endregion


        imageView = new ImageView(this);

        //region Variables
        idComercio = getIntent().getStringExtra("id");
        // All form data arrives as string extras, and any missing extra stays null, which the null
        // checks below rely on before touching a field.
        idUsuario = getIntent().getStringExtra("idUsuario");
        nombre = getIntent().getStringExtra("nombre");
        numCreditos = getIntent().getStringExtra("creditos");
        direccion = getIntent().getStringExtra("direccion");
        calle = getIntent().getStringExtra("calle");
        cp = getIntent().getStringExtra("cp");
        localidad = getIntent().getStringExtra("localidad");
        telefono = getIntent().getStringExtra("telefono");
        img = getIntent().getStringExtra("img");
        // Screen size must be read before the image block, which needs it for both the view size
        // and the Picasso resize.
        screenWidth = Metodos.getScreenWidth(FichaComercio.this);
        screenHeight = Metodos.getScreenHeight(FichaComercio.this);
        ancho = getIntent().getStringExtra("ancho");
        alto = getIntent().getStringExtra("alto");
        nombreTipo = getIntent().getStringExtra("nombreTipo");
        web = getIntent().getStringExtra("web");
        descripcion = getIntent().getStringExtra("descripcion");
        email = getIntent().getStringExtra("email");
        horario = getIntent().getStringExtra("horario");
        detalle = getIntent().getStringExtra("detalle");
        facebook = getIntent().getStringExtra("facebook");
        twitter = getIntent().getStringExtra("twitter");
        instagram = getIntent().getStringExtra("instagram");
        latitud = getIntent().getStringExtra("latitud");
        longitud = getIntent().getStringExtra("longitud");
        updateImagen = false;

        //endregion

        //region Cargar datos y rellenar vista
        SharedPreferences prefs = getSharedPreferences("IMEI", 0);
        // The greeting name comes from the "IMEI" preferences and is empty when it was never
        // stored, so the header then reads "Hola , edita ...".
        String nombreUsr = prefs.getString("nombre", "");

        TextView txtBienvenido = (TextView) findViewById(R.id.txtBienvenido);
        String texto = txtBienvenido.getText().toString();
        // The layout text carries the placeholder XXX, which is replaced by the stored user name;
        // with an empty name the placeholder simply disappears.
        texto = texto.replace("XXX", nombreUsr);
        txtBienvenido.setText(texto);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Administra tu negocio");
        }

        final Resources res = getResources();

        final LinearLayout cajaPoblacion = (LinearLayout) findViewById(R.id.cajaPoblacion);
        final LinearLayout cajaTipoComercio = (LinearLayout) findViewById(R.id.cajaTipoComercio);
        final RelativeLayout cajaFoto = (RelativeLayout) findViewById(R.id.cajaFoto);

        cajaPoblacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        cajaTipoComercio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cajaFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView iconoPoblacion = (TextView) findViewById(R.id.iconoPoblacion);
        TextView iconoTipo = (TextView) findViewById(R.id.iconoTipo);
        TextView txtTituloIconos = (TextView) findViewById(R.id.txtTituloIconos);

        final SpannableStringBuilder tituloIconosSb = new SpannableStringBuilder();

        // The header is built from four spans, each coloured white over its own full length:
        // greeting, phone icon, spacing, envelope icon. The icon characters come from string
        // resources and only draw as icons once the icon typeface below is applied.
        SpannableString spannablePrimerTitulo = new SpannableString("Hola " + nombreUsr + ", edita la ficha de tu negocio o contacta con nosotros:    ");
        spannablePrimerTitulo.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannablePrimerTitulo.length(), 0);
        tituloIconosSb.append(spannablePrimerTitulo);
        SpannableString spannableSb2 = new SpannableString(getResources().getString(R.string.fa_phone));
        spannableSb2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableSb2.length(), 0);
        tituloIconosSb.append(spannableSb2);
        SpannableString spannableSb3 = new SpannableString("    ");
        spannableSb3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableSb3.length(), 0);
        tituloIconosSb.append(spannableSb3);
        SpannableString spannableSb4 = new SpannableString(getResources().getString(R.string.fa_envelope));
        spannableSb4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableSb4.length(), 0);
        tituloIconosSb.append(spannableSb4);

        txtTituloIconos.setText(tituloIconosSb, TextView.BufferType.SPANNABLE);
        LinearLayout cajaTituloIconos = (LinearLayout) findViewById(R.id.cajaTituloIconos);
        // Tapping the header row opens ModalFragment in STYLE_NO_TITLE, shown under the tag
        // "Sample Fragment".
        cajaTituloIconos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = FichaComercio.this.getSupportFragmentManager();
                ModalFragment modalFragment = new ModalFragment();
                modalFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                modalFragment.show(fm, "Sample Fragment");
            }
        });

        // The same icon typeface is applied to the two field icons and to the whole header row,
        // which holds txtTituloIconos.
        Typeface typeface = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(iconoPoblacion, typeface);
        FontManager.markAsIconContainer(iconoTipo, typeface);
        FontManager.markAsIconContainer(cajaTituloIconos, typeface);

        nombreComercioEt = (EditText) findViewById(R.id.nombre_comercio);
        direccionEt = (EditText) findViewById(R.id.direccion);
        cpEt = (EditText) findViewById(R.id.cp);
        telefonoEt = (EditText) findViewById(R.id.telefono);
        descPrincipalEt = (EditText) findViewById(R.id.desc_principal);
        descDetalladaEt = (EditText) findViewById(R.id.desc_detallada);
        horarioEt = (EditText) findViewById(R.id.horario);
        webEt = (EditText) findViewById(R.id.web);
        emailEt = (EditText) findViewById(R.id.email);
        facebookEt = (EditText) findViewById(R.id.facebook);
        twitterEt = (EditText) findViewById(R.id.twitter);
        instagramEt = (EditText) findViewById(R.id.instagram);
        txtPoblacionTv = (TextView) findViewById(R.id.txtPoblacion);
        txtTipoTv = (TextView) findViewById(R.id.txtTipo);
        txtCamera = (TextView)findViewById(R.id.txtCamera);


        imagenFondo = (ImageView) findViewById(R.id.imagenFondo);

        // Quitar foco al abrir pantalla y abrir menu automaticamente
        nombreComercioEt.clearFocus();
        direccionEt.clearFocus();
        cpEt.clearFocus();
        telefonoEt.clearFocus();
        descPrincipalEt.clearFocus();
        descDetalladaEt.clearFocus();
        horarioEt.clearFocus();
        webEt.clearFocus();
        emailEt.clearFocus();
        facebookEt.clearFocus();
        twitterEt.clearFocus();
        instagramEt.clearFocus();
        txtPoblacionTv.clearFocus();
        txtTipoTv.clearFocus();
        txtCamera.clearFocus();

        // Keeps the soft keyboard hidden when the screen opens, even if a field would otherwise
        // take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final SpannableStringBuilder sp = new SpannableStringBuilder();

        // The camera hint is built from two spans: a black 18 dp title and a grey 16 dp note.
        // Metodos.pxFromDp turns dp into pixels because AbsoluteSizeSpan built with an int takes
        // pixels.
        SpannableString spannableVentajas1 = new SpannableString("Imagen del comercio\n");
        spannableVentajas1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableVentajas1.length(), 0);
        spannableVentajas1.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(), 18)), 0, spannableVentajas1.length(), 0);
        sp.append(spannableVentajas1);

        SpannableString spannableVentajas2 = new SpannableString("(Recomendamos una foto en\nhorizontal)");
        spannableVentajas2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_medium)), 0, spannableVentajas2.length(), 0);
        spannableVentajas2.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(), 16)), 0, spannableVentajas2.length(), 0);
        sp.append(spannableVentajas2);

        txtCamera.setText(sp, TextView.BufferType.SPANNABLE);

        //endregion

        //region Mapa

        mapView = (CustomMapView) findViewById(R.id.mapa);
        // MapView needs the activity's lifecycle calls passed on, starting with onCreate and the
        // saved state; getMapAsync then calls onMapReady on this activity once the map can be
        // used.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        //endregion

        //region Imagen
        Double newImgHeight = screenHeight;
        // Skipped for a null or empty address and for the two forms of the bare site address; in
        // those cases no picture is loaded and imagenFondo is not made visible here.
        if (img != null && !img.equals("") && !img.equals("http://app.comercios.example/") && !img.equals("http://app.comercios.example")) {

            if (ancho != null) {
                Double newImgHeightCom = 0.0;
                Double anchoCom = 0.0;
                // An empty size extra counts as 0.0 instead of reaching Integer.parseInt; text
                // that is not an integer still throws NumberFormatException.
                if (!ancho.equals("")) {
                    anchoCom = Double.valueOf(Integer.parseInt(ancho));
                }
                Double altoCom = 0.0;
                if (!alto.equals("")) {
                    altoCom = Double.valueOf(Integer.parseInt(alto));
                }

                // Metodos.calcularHeightImagen takes the screen size and the picture's stored
                // width and height and returns the height given to both the view and the load
                // below.
                newImgHeightCom = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoCom, altoCom);
                newImgHeight = newImgHeightCom;
                imagenFondo.getLayoutParams().height = newImgHeightCom.intValue();
                imagenFondo.getLayoutParams().width = screenWidth.intValue();
            }

            if (img != null && !img.isEmpty()) {
                // Picasso requires resize before centerCrop; resizing to the view's own pixel size
                // makes the crop match what is shown, with the placeholder drawn while the load
                // runs.
                Picasso.with(getApplicationContext()).load(img).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), newImgHeight.intValue()).centerCrop().into(imagenFondo);
                imagenFondo.setVisibility(View.VISIBLE);
            }
        }


        //endregion

        //region Cargar datos en los inputs EditText

        if (nombre != null && !nombre.trim().equals("")) {
            // A business that already has a name cannot rename it here, and the txtBienvenido text
            // and the cajaBotones box are hidden.
            nombreComercioEt.setText(nombre);
            nombreComercioEt.setClickable(false);
            nombreComercioEt.setFocusable(false);
            nombreComercioEt.setEnabled(false);
            findViewById(R.id.txtBienvenido).setVisibility(View.GONE);
            findViewById(R.id.cajaBotones).setVisibility(View.GONE);
        }

        // Each optional extra fills its field only when it has non-blank text; otherwise the field
        // keeps what the layout gives it.
        if (calle != null && !calle.trim().equals("")) {
            direccionEt.setText(calle);
        }

        if (descripcion != null && !descripcion.trim().equals("")) {
            descPrincipalEt.setText(descripcion);
        }

        if (web != null && !web.trim().equals("")) {
            webEt.setText(web);
        }

        if (email != null && !email.trim().equals("")) {
            emailEt.setText(email);
        }

        if (facebook != null && !facebook.trim().equals("")) {
            facebookEt.setText(facebook);
        }

        if (twitter != null && !twitter.trim().equals("")) {
            twitterEt.setText(twitter);
        }

        if (instagram != null && !instagram.trim().equals("")) {
            instagramEt.setText(instagram);
        }

        if (horario != null && !horario.trim().equals("")) {
            horarioEt.setText(horario);
        }

        if (detalle != null && !detalle.trim().equals("")) {
            descDetalladaEt.setText(detalle);
        }

        if (cp != null && !cp.trim().equals("")) {
            cpEt.setText(cp);
        }

        if (telefono != null && !telefono.trim().equals("")) {
            telefonoEt.setText(telefono);
        }

        if (localidad != null && !localidad.trim().equals("")) {
            txtPoblacionTv.setText(localidad);
            // Resources.getColor with a theme exists only from API 23; older versions fall back to
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtPoblacionTv.setTextColor(res.getColor(R.color.black, getTheme()));
            } else {
                txtPoblacionTv.setTextColor(res.getColor(R.color.black));
            }
        }

        if (nombreTipo != null && !nombreTipo.trim().equals("")) {
            txtTipoTv.setText(nombreTipo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtTipoTv.setTextColor(res.getColor(R.color.black, getTheme()));
            } else {
                txtTipoTv.setTextColor(res.getColor(R.color.black));
            }

            // Once a business type is known its row is hidden, so the type popup wired below can
            // only be reached while the type is unset.
            findViewById(R.id.cajaTipoComercio).setVisibility(View.GONE);
        }
        //endregion

        //region Reglas en los campos

        // Limitar la descripcion principal a 3 lineas
        descPrincipalEt.addTextChangedListener(new TextWatcher() {

            // Runs after every edit. Once the laid-out text needs more than three lines, the last
            // character of the whole text is removed. getLayout is null before the first layout
            // pass, so nothing is cut then.
            public void afterTextChanged(Editable s) {

                if (descPrincipalEt.getLayout() != null && descPrincipalEt.getLayout().getLineCount() > 3) {
                    // The delete is itself an edit and fires this watcher again, so the check
                    // repeats, one character per call, while the line count stays above three.
                    descPrincipalEt.getText().delete(descPrincipalEt.getText().length() - 1, descPrincipalEt.getText().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        // Listener para abrir el menu y seleccionar el tipo de negocio
        findViewById(R.id.cajaTipoComercio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Menu item ids are the list indexes, so the clicked item's id reads its label
                // back from the same list; the popup is built anew on every tap.
                ArrayList<String> tiposNegocios = tiposNegociosGlobal;

                PopupMenu popup = new PopupMenu(FichaComercio.this, findViewById(R.id.cajaTipoComercio));
                // Listener para cuando se cliquea sobre alguna posicion de este popup menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (tiposNegocios.get((int) item.getItemId()) != null) {
                            txtTipoTv.setText(tiposNegocios.get(item.getItemId()));
                        }
                        return false;
                    }
                });

                // Crear el menu y rellenarlo con los tipos de negocio
                Menu menu = popup.getMenu();
                for (int i = 0; i < tiposNegocios.size(); i++) {
                    menu.add(Menu.NONE, i, i, tiposNegocios.get((int) i));
                }
                popup.show();

            }
        });

        // Listener para abrir el menu y seleccionar la poblacion
        findViewById(R.id.cajaPoblacion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Towns are fetched from Metodos.getPoblaciones on every tap and use the same
                // index-as-item-id scheme as the type menu.
                ArrayList<String> poblaciones = Metodos.getPoblaciones();

                PopupMenu popup = new PopupMenu(FichaComercio.this, findViewById(R.id.cajaPoblacion));
                // Listener para cuando se cliquea sobre alguna posicion de este popup menu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (poblaciones.get((int) item.getItemId()) != null) {
                            txtPoblacionTv.setText(poblaciones.get(item.getItemId()));
                        }
                        return false;
                    }
                });

                // Crear el menu y rellenarlo con las poblaciones
                Menu menu = popup.getMenu();
                for (int i = 0; i < poblaciones.size(); i++) {
                    menu.add(Menu.NONE, i, i, poblaciones.get((int) i));
                }
                popup.show();

            }
        });

        //region Botón ventajas
        findViewById(R.id.btnVentajas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaComercio.this);
                LayoutInflater inflater = getLayoutInflater();
                // The dialog view is inflated without a parent; its close button is wired after
                // show() and dismisses this dialog instance.
                final View dialogView = inflater.inflate(R.layout.ventaja_modal, null);

                Button btnCerrar = (Button) dialogView.findViewById(R.id.btnClose);

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                btnCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });
        //endregion

        //region Botón Cancelar
        findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves without saving; onBackPressed in this class only finishes the
                // activity.
                onBackPressed();
            }
        });
        //endregion

        //region Botón actualizar
        findViewById(R.id.btnActualizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Required fields are checked as raw text, so a field holding only spaces, such as
                // "  ", passes this first check.
                if (!nombreComercioEt.getText().toString().equals("") &&
                        !direccionEt.getText().toString().equals("") &&
                        !cpEt.getText().toString().equals("") &&
                        !txtPoblacionTv.getText().toString().equals("") &&
                        !telefonoEt.getText().toString().equals("") &&
                        !descPrincipalEt.getText().toString().equals("")) {

                    // Format checks run in order: email, then phone, then postal code. Phone and
                    // postal code are only checked when the email is filled in and valid; a blank
                    // email sends the update straight away.
                    if (!emailEt.getText().toString().trim().equals("")) {
                        if (Metodos.validarEmail(emailEt.getText().toString().trim())) {
                            if (!telefonoEt.getText().toString().trim().equals("")) {
                                if (Metodos.validarTelefonoMovil(telefonoEt.getText().toString().trim())) {
                                    if (!cpEt.getText().toString().trim().equals("")) {
                                        if (Metodos.validarCP(cpEt.getText().toString().trim())) {
                                            // Si todo esta correcto actualizamos el comercio
                                            new UpdateComercioAsync().execute();

                                        } else {
                                            // An invalid postal code only shows an alert and sends
                                            // nothing; the phone and email failure branches follow
                                            // the same pattern with their own message.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(FichaComercio.this);
                                            builder.setTitle("Upsss...").setMessage(
                                                    "Debe añadir un código postal correcto")
                                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    }).setIcon(R.drawable.bocadillo).show();
                                        }
                                    } else {
                                        // Si todo esta correcto actualizamos el comercio
                                        new UpdateComercioAsync().execute();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaComercio.this);
                                    builder.setTitle("Upsss...").setMessage(
                                            "Debe añadir un número de teléfono correcto")
                                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).setIcon(R.drawable.bocadillo).show();
                                }
                            } else {
                                // Si todo esta correcto actualizamos el comercio
                                new UpdateComercioAsync().execute();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FichaComercio.this);
                            builder.setTitle("Upsss...").setMessage(
                                    "Debe añadir un email correcto")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).setIcon(R.drawable.bocadillo).show();
                        }
                    } else {
                        // Si todo esta correcto actualizamos el comercio
                        new UpdateComercioAsync().execute();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaComercio.this);
                    builder.setTitle("Upsss...").setMessage(
                            "Debe rellenar todos los campos no opcionales")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }

            }
        });
        //endregion

        if (img != null && !img.trim().equals("") && !img.trim().equals("http://app.comercios.example/")) {
            img.trim().equals("http://app.comercios.example");
        }


        //region Botón camera (capturar foto)
        final Button camera = (Button) findViewById(R.id.btnCamera);
        // Imageutils is built around this activity and imagepicker(1) starts its picking flow;
        // this class forwards onActivityResult and permission results to it and implements its
        // ImageAttachmentListener.
        imageutils = new Imageutils(this);
        iv_attachment = (ImageView) findViewById(R.id.imagenFondo);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageutils.imagepicker(1);
            }
        });
        //endregion
    }

    /**
     * From API 23 on, reading external storage is a runtime permission, so it is requested here
     * when not yet granted; below 23 it is granted at install time.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            //If the app has not the permission then asking for the permission
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            }
        }
    }

    //region UPLOADING AND MULTIPART FORM DATA ANDROID

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        String progress = "ID->"+uploadInfo.getUploadId()+"\nPeso->"+uploadInfo.getTotalBytes();
    }

    /**
     * title, message and icon are used only by the plain dialog; the success modal ignores them
     * and builds its content from numCreditos and the business fields.
     */
    private void showAlert(String title, String message, int icon) {

        // accionPost starts null. It is set to true in onCompleted, so that shows the result
        // modal. onError and onCancelled (also called for an upload that cannot be started) set
        // it to false, so a failed upload gets the plain dialog.
        if (Boolean.TRUE.equals(accionPost)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FichaComercio.this);

            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.modal_confirmar_comercio_editado, null);

            TextView txtInfoEstado = (TextView) dialogView.findViewById(R.id.txtInfoEstado);
            Button btnRenovar = (Button) dialogView.findViewById(R.id.btnRenovar);
            // numCreditos holds a dd/MM/yyyy date here. For example, "31/12/2030" parses to
            // midnight on that day: before it the labels read VÁLIDO HASTA and AMPLIAR, from that
            // moment on CADUCÓ EL and RENOVAR.
            String fecha = numCreditos;
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            try {
                Date date = dateFormat.parse(fecha);
                Date today = Calendar.getInstance().getTime();

                if (today.before(date)) {
                    txtInfoEstado.setText("VÁLIDO\nHASTA");
                    btnRenovar.setText("AMPLIAR");
                } else {
                    txtInfoEstado.setText("CADUCÓ\nEL");
                    btnRenovar.setText("RENOVAR");
                }


            } catch (Exception e) {
                // Text that does not parse leaves both labels as the layout sets them, and the
                // modal still opens.
                e.printStackTrace();
            }

            LinearLayout btnPublicarOtraOferta = (LinearLayout) dialogView.findViewById(R.id.btnPublicarOtraOferta);
            LinearLayout btnMiCuenta = (LinearLayout) dialogView.findViewById(R.id.btnMiCuenta);

            builder.setView(dialogView);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Each modal button cancels the dialog, starts its target with CLEAR_TOP and
            // SINGLE_TOP so an existing instance in the task is reused rather than stacked, and
            // then finishes this screen.
            btnPublicarOtraOferta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    Intent intent = new Intent(FichaComercio.this, PublicarOferta2.class);
                    intent.putExtra("creditos", numCreditos);
                    intent.putExtra("nombre", nombre);
                    // The address goes on as one string built from the received extras, not the
                    // edited fields: "Calle Mayor 1", "12345" and "Villa" give "Calle Mayor 1.
                    // 12345 Villa".
                    intent.putExtra("direccion", direccion + ". " + cp + " " + localidad);
                    intent.putExtra("telefono", telefono);
                    intent.putExtra("id", idComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("latitud", latitud);
                    intent.putExtra("longitud", longitud);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    FichaComercio.this.finish();
                }
            });

            btnMiCuenta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el modal
                    alertDialog.cancel();
                    Intent intent = new Intent(FichaComercio.this, MainActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    FichaComercio.this.finish();
                }
            });

            dialogView.findViewById(R.id.btnMiFicha).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cerrar el modal
                    alertDialog.cancel();

                    Intent intent = new Intent(FichaComercio.this, ComercioActivity.class);
                    intent.putExtra("anterior", "Ficha de mi comercio");
                    intent.putExtra("tipoComercio", nombreTipo);
                    intent.putExtra("latitud", latitud);
                    intent.putExtra("longitud", longitud);
                    intent.putExtra("idComercio", idComercio);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    FichaComercio.this.finish();
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Boolean.TRUE.equals(accionPost)) {
                                FichaComercio.this.finish();
                            }
                        }
                    })
                    .setIcon(icon)
                    .show();

        }

    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        String msg = "Error al actualizar los datos del comercio: " + nombre;
        // accionPost must be set before showAlert, which branches on it; false selects the plain
        // alert dialog.
        accionPost = false;
        mProgressDialog.cancel();
        showAlert("Datos no actualizados", msg, android.R.drawable.ic_dialog_alert);

    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        uploadInfo.getUploadId();

        String msg = "Los datos del comercio: " + nombre + ", se han actualizado correctamente";
        // true makes showAlert open the success modal with its navigation buttons instead of the
        // plain dialog.
        accionPost = true;

        mProgressDialog.cancel();
        showAlert("Datos actualizados", msg, android.R.drawable.ic_dialog_info);


    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        String msg = "Error al actualizar los datos del comercio: " + nombre;
        // Also reached through subidaNoIniciada with a null UploadInfo, which this method never
        // reads.
        accionPost = false;

        mProgressDialog.cancel();

        showAlert("Datos no actualizados", msg, android.R.drawable.ic_dialog_alert);
    }

    /**
     * No upload callback follows an upload that cannot be started, so it is shown here as a
     * cancelled one, on the main thread.
     */
    private void subidaNoIniciada(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCancelled(context, null);
            }
        });
    }

    /*
     * This is the method responsible for image upload
     * We need the full image path and the name for the image in this method
     * */
    public void uploadMultipart(final Context context, final String uploadUrl, final String nombreParametro,
                                final String parametro, String rutaArchivo, String uploadId, String nombreImg) {
        // The delegate and the id are set on the receiver before the request starts, using the
        // same uploadId the request is created with.
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(uploadId);

        // Notification text and icon for each upload state; the completed, cancelled and error
        // notifications are set to clear themselves.
        UploadNotificationConfig config = new UploadNotificationConfig();
        config.setTitleForAllStatuses("Comercios Castro Urdiales");

        config.getProgress().message = "Actualizando comercio";
        config.getCompleted().message = "Comercio actualizado correctamente";
        config.getError().message = "Error al actualizar el comercio";
        config.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().autoClear = true;
        config.getCancelled().autoClear = true;
        config.getError().autoClear = true;

        //Creating a multi part request
        if (rutaArchivo != null && !rutaArchivo.equals("null") && !rutaArchivo.equals("")) {
            // Reached only for a real path; null, the literal text "null" or an empty path takes
            // the else branch, which sends only the two parameters. Here the file is attached
            // under the field name nombreImg.
            try {
                // Every newline is stripped from parametro before it is added; both branches also
                // send the Metodos.getHashSeguridad value and allow two retries.
                MultipartUploadRequest request =
                        new MultipartUploadRequest(context, uploadId, uploadUrl)
                                .addFileToUpload(rutaArchivo, nombreImg)
                                .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                                .addParameter(nombreParametro, parametro.replaceAll("\n", ""))
                                .setNotificationConfig(config)
                                .setMaxRetries(2);

                // startUpload only queues the request; the outcome arrives later through
                // onCompleted, onError or onCancelled.
                request.startUpload();
            } catch (Exception exc) {
                // Any failure while building or queueing the request is routed to the cancelled
                // path, so the progress dialog still closes and the error alert shows.
                exc.printStackTrace();
                subidaNoIniciada(context);
            }
        } else {
            try {
                MultipartUploadRequest request =
                        new MultipartUploadRequest(context, uploadId, uploadUrl)
                                .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                                .addParameter(nombreParametro, parametro.replaceAll("\n", ""))
                                .setNotificationConfig(config)
                                .setMaxRetries(2);

                request.startUpload();
            } catch (Exception exc) {
                exc.printStackTrace();
                subidaNoIniciada(context);
            }
        }
    }
    //endregion

    //region ASYNC TASK
    private class UpdateComercioAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is already visible when
            // the upload is queued.
            mProgressDialog = new ProgressDialog(FichaComercio.this);

            mProgressDialog.setTitle("Enviando solicitud");
            mProgressDialog.setMessage("Enviando...");
            mProgressDialog.setIndeterminate(false);

            mProgressDialog.show();
        }

        /**
         * This only queues the upload and returns at once. The progress dialog opened in
         * onPreExecute is closed by onCompleted, onError or onCancelled, or by uploadMultipart when
         * the upload cannot be started, not by this task.
         */
        @Override
        protected String doInBackground(String... str) {
            // datadefault and uploadId are both the business id; data8 is the app code, sent under
            // the key cod.
            String datadefault = idComercio;
            String data8 = Metodos.getCodigoApp();
            // Copies the current view contents into the *Cod fields right before they are packed
            // below.
            initParams();

            String url = Metodos.getUrlApi() + "update_commerce";

            // Crear una lista con parametros de peticion html
            LinkedHashMap<String, String> message = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so the 24 pairs are joined exactly in the order
            // they are put here.
            message.put("data1", nombreCod);
            message.put("data2", direccionCod);
            message.put("data3", cpCod);
            message.put("data4", ciudadCod);
            message.put("data5", telefonoCod);
            message.put("data6", descripcionCod);
            message.put("data7", fiscalCod);
            message.put("data8", cifCod);
            message.put("data9", suscriptorCod);
            message.put("data10", emailCod);
            message.put("data11", numeroCod);
            message.put("optional", trueCod);
            message.put("data12", webCod);
            message.put("data13", emailPrincipalCod);
            message.put("data14", facebookCod);
            message.put("data15", twitterCod);
            message.put("data16", instagramCod);
            message.put("data17", detalleCod);
            message.put("data18", horarioCod);
            message.put("data19", coordenadasCod);
            message.put("data20", seccionCod);
            message.put("required", falseCod);
            message.put("default", datadefault);
            message.put("cod", data8);

            String postData = "";
            String uploadId = idComercio;
            String imagePath = globalPath;
            for (String key : message.keySet()) {
                postData += key + "=" + Metodos.codificarBase64(message.get(key)) + "*/*";
            }
            postData = postData.substring(0, postData.length() - 3);
            postData = Metodos.codificarBase64(postData);
            // Called on the worker thread. The path is globalPath, so a picture is only sent when
            // one was picked on this screen.
            uploadMultipart(getApplicationContext(), url, "edit_update_commerce", postData, imagePath, uploadId, "imagenComercio");

            return "";
        }
    }

    //endregion

    //region IMAGE UPLOAD

    public void initParams() {
        // Read when an update starts. fiscalCod, cifCod, suscriptorCod, emailCod and numeroCod
        // have no input on this screen and are always sent empty, and trueCod and falseCod are the
        // fixed texts "true" and "false".
        nombreCod = nombreComercioEt.getText().toString();
        direccionCod = direccionEt.getText().toString();
        cpCod = cpEt.getText().toString();
        ciudadCod = txtPoblacionTv.getText().toString();
        telefonoCod = telefonoEt.getText().toString();
        descripcionCod = descPrincipalEt.getText().toString();
        fiscalCod = "";
        cifCod = "";
        suscriptorCod = "";
        emailCod = "";
        numeroCod = "";
        seccionCod = txtTipoTv.getText().toString();
        idComercioCod = idComercio;
        webCod = webEt.getText().toString();
        emailPrincipalCod = emailEt.getText().toString();
        facebookCod = facebookEt.getText().toString();
        twitterCod = twitterEt.getText().toString();
        instagramCod = instagramEt.getText().toString();
        detalleCod = descDetalladaEt.getText().toString();
        horarioCod = horarioEt.getText().toString();
        latitudCod = latitud;
        longitudCod = longitud;
        // Joined as "lat,lon"; with the default point from onMapReady this gives
        // "43.381708,-3.219117".
        coordenadasCod = latitud + "," + longitud;
        trueCod = "true";
        falseCod = "false";
    }

    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result, including the one for STORAGE_PERMISSION_CODE, goes to
        // imageutils.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    //region IMAGE ATTACHMENT

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        // Receives the picked picture. It is shown at once, a copy is written through
        // imageutils.createImage into a Comercios folder on external storage, and its source path
        // is kept for the next upload.
        iv_attachment.setImageBitmap(file);
        String path = Environment.getExternalStorageDirectory() + File.separator + "Comercios" + File.separator;
        imageutils.createImage(file, filename, path, false);

        //Rellenando datos de archivo
        Uri filePathUri = uri;
        String pathImg;

        // The content Uri is turned into a file path by the RealPathUtil helper for the running
        // API level, because API 19 changed how picked documents are addressed.
        if (Build.VERSION.SDK_INT < 19) {
            pathImg = RealPathUtil.getRealPathFromURI_API11to18(this, filePathUri);
        } else {
            pathImg = RealPathUtil.getRealPathFromURI_API19(this, filePathUri);
        }
        // Replaces any earlier pick; doInBackground reads it when the next update is sent.
        globalPath = pathImg;

        imagenFondo.setImageBitmap(file);
        imagenFondo.setVisibility(View.VISIBLE);
        // Hides the camera hint so the picture takes its place.
        txtCamera.setVisibility(View.GONE);

    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 99 is the request code used for ModalMap in onMapReady and updateMapa; every other
        // result goes to the image picker.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK && data != null) {
            latitud = data.getStringExtra("lat");
            longitud = data.getStringExtra("lon");
            // A screen recreated while the picker was open gets the result before its map is
            // ready, and onMapReady then centres the map and puts the marker on the point set here.
            if (googleMap != null) updateMapa(googleMap);

        } else {
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Finishes at once, without confirmation, dropping any edits not yet sent.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each release here mirrors a registration or MapView call in onResume, and the order
        // keeps them paired across every pause and resume.
        uploadReceiver.unregister(this);
        mapView.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the map's state into the same bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.FichaComercio");
        super.onResume();
        uploadReceiver.register(this);
        mapView.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // All gestures are off, so the map acts as a static preview whose taps open ModalMap.
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        Boolean addMarker = true;
        // A missing, blank or "null" coordinate is replaced by a fixed default point, and no
        // marker is added because that point does not belong to the business.
        if (latitud == null || latitud.trim().equals("") || latitud.trim().equals("null") || longitud == null || longitud.trim().equals("") || longitud.trim().equals("null")) {
            latitud = "43.381708";
            longitud = "-3.219117";
            addMarker = false;
        }


        if (latitud == null || longitud == null) {

            Geocoder coder = new Geocoder(getApplicationContext());
            List<Address> address;

            try {
                address = coder.getFromLocationName(direccion, 1);
            } catch (IOException e) {
                address = null;
                e.printStackTrace();
            }

            if (address != null && address.size() > 0) {
                latitud = String.valueOf(address.get(0).getLatitude());
                longitud = String.valueOf(address.get(0).getLongitude());
                addMarker = true;
            }

        }

        // The stored strings are parsed as doubles, and moveCamera centres the map at zoom 15 with
        // no animation.
        LatLng ubicacion = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 15));

        if (addMarker) {
            googleMap.addMarker(new MarkerOptions()
                    .title(nombre)
                    .snippet("Ubicación del comercio: " + nombre)
                    .position(ubicacion));
        }

        // This first listener sends no "edit" extra to ModalMap; updateMapa replaces it with one
        // that does.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                Intent intentMaps = new Intent(FichaComercio.this, ModalMap.class);
                intentMaps.putExtra("latitud", latitud);
                intentMaps.putExtra("longitud", longitud);
                intentMaps.putExtra("nombre", nombre);
                intentMaps.putExtra("direccion", direccion);
                startActivityForResult(intentMaps, 99);

            }
        });


        // Stored last, so onActivityResult calls updateMapa only once the map has been fully set
        // up here.
        this.googleMap = googleMap;
    }

    /**
     * Redraws for the coordinates set by onActivityResult: clear() drops the old marker, the
     * camera moves to the new point and a marker is always added.
     */
    private void updateMapa(GoogleMap googleMap) {
        googleMap.clear();

        LatLng ubicacion = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 15));

        googleMap.addMarker(new MarkerOptions()
                .title(nombre)
                .snippet("Ubicación del comercio: " + nombre)
                .position(ubicacion));

        // setOnMapClickListener replaces any earlier listener, so after this step only the
        // listener below is active.
        googleMap.setOnMapClickListener(null);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                Intent intentMaps = new Intent(FichaComercio.this, ModalMap.class);
                intentMaps.putExtra("latitud", latitud);
                intentMaps.putExtra("longitud", longitud);
                intentMaps.putExtra("nombre", nombre);
                // From here on, taps open ModalMap with "edit" set to "true".
                intentMaps.putExtra("edit", "true");
                intentMaps.putExtra("direccion", direccion);

                startActivityForResult(intentMaps, 99);

            }
        });

    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.FichaComercio");
        super.onStart();
    }
}
