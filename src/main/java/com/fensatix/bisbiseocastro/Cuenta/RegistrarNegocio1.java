/*
 * Runs the first screen of a business sign-up form. It collects name, address, postcode, phone,
 * description, town, type, an optional photo and a map point, checks the required fields, and
 * passes everything to RegistrarNegocio2 as intent extras. When an idComercio other than "false"
 * arrives, CargarJson posts to the info_commerce endpoint in the background, getValues and init
 * fill the form, and only then is the map requested. onMapReady picks a fallback or geocoded
 * point, and a map tap opens ModalMap for a result that updateMapa draws. The latitud, longitud,
 * direccion and nombre fields are shared by these steps and read when Continuar is pressed.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.RealPathUtil;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.Mapas.CustomMapView;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so mapView can hand back the map in onMapReady. Implements
 * Imageutils.ImageAttachmentListener so the photo picker can deliver its bitmap to
 * image_attachment.
 */
public class RegistrarNegocio1 extends AppCompatActivity implements OnMapReadyCallback, Imageutils.ImageAttachmentListener
{

    /**
     * Inputs that Continuar reads. Name, address, postcode and phone are required; the description
     * is optional and limited to three lines by confContent.
     */
    protected EditText direccionEt,cpEt,telefonoEt,descPrincipalEt;
    /**
     * nombreComercioEt is typed as TextView but bound to an EditText, and getText works the same
     * on both. txtPoblacionTv and txtTipoTv show the value chosen from the popups or loaded by
     * init, and Continuar sends that text unchecked.
     */
    protected TextView nombreComercioEt,txtPoblacionTv,txtTipoTv,
                            txtCameraTv;
    /**
     * Filled by getValues from the server JSON when an existing business is edited. latitud and
     * longitud are also rewritten by onMapReady, its geocoder and the ModalMap result. direccion
     * is only ever built in getValues.
     */
    protected String idComercio,nombre,calle,cp,localidad,img,telefono,web,email,
                        descripcion,nombreTipo,horario,detalle,facebook,twitter,
                        instagram,latitud,longitud,direccion;
    /**
     * Bound to the same view as txtCameraTv; image_attachment hides it once a photo is shown.
     */
    protected TextView txtCamera;
    /**
     * Same view that iv_attachment points to; image_attachment resizes it to fit the picked photo.
     */
    protected ImageView imagenFondo;
    /**
     * Stays null until the geocoding step started in onMapReady finishes. onActivityResult checks
     * it before redrawing.
     */
    protected GoogleMap googleMap;
    /**
     * A MapView must receive every lifecycle callback forwarded below, or the map will not draw or
     * release its resources.
     */
    protected CustomMapView mapView;
    protected ImageView imageView;
    /**
     * Screen size in pixels from Metodos. image_attachment uses it to size the photo view.
     */
    protected Double screenWidth,screenHeight;
    /**
     * Request code for the storage permission prompt. Every permission result is handed to
     * imageutils in onRequestPermissionsResult.
     */
    protected static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Loaded in onCreate after confContent has set its click listener. The list is only read when
     * the box is tapped, so it is filled by then.
     */
    protected ArrayList<String> tiposNegociosGlobal;
    //Ubicacion
    protected LatLngBounds ubicacion;
    //Datos creditos
    protected String alto,ancho,coordenadas,numCreditos;
    protected Uri filePath;
    /**
     * Created in onCreate. It opens the picker and receives permission results and activity
     * results that are not for the map.
     */
    private Imageutils imageutils;
    private ImageView iv_attachment;
    /**
     * Stays null until a photo is picked. Continuar adds the filePath extra only when it is set.
     */
    private String globalPath=null;

    //Escuchador de conexion
    CheckConnectivity receiver;
    /**
     * Registered in onResume and unregistered in onPause, so the receiver is only active while the
     * screen is in the foreground.
     */
    IntentFilter intentFilter;
    /**
     * Same text as the platform's ConnectivityManager.CONNECTIVITY_ACTION broadcast.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    /**
     * Builds the form, its listeners and the map. When editing, it starts the load whose callback
     * later asks for the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Firebase Trace, pagina de inicio
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1");
        // The Firebase start trace is recorded before super.onCreate, so the mark includes the
        // activity setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_negocio1);
        Toolbar toolbarSup = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarSup);

        //Escuchador si hay conexion a internet
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Sets the offline banner once from the current connectivity, before the receiver is
        // registered in onResume.
        if (Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        //Request storage user permission
        requestStoragePermission();

        final TextView iconoPoblacion = (TextView)findViewById(R.id.iconoPoblacion);
        final TextView iconoTipo = (TextView)findViewById(R.id.iconoTipo);

        final LinearLayout btnContinuar = (LinearLayout) findViewById(R.id.btnContinuar);

        //Obtenemos el font awesome
        Typeface tf = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");

        //Añadimos al boton ir el font awesome
        FontManager.markAsIconContainer(btnContinuar.getChildAt(1) , tf);

        //Añadimos el font awesome al titulo poblacion
        FontManager.markAsIconContainer(iconoPoblacion,tf);

        //Añadimos el font awesome al titulo tipo
        FontManager.markAsIconContainer(iconoTipo,tf);

        //Obtenemos la medidad del ancho y alto de la pagina
        screenWidth = Metodos.getScreenWidth(getApplicationContext());
        screenHeight = Metodos.getScreenHeight(getApplicationContext());

        //Instanciamos el imageview
        imageView=new ImageView(this);

        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        nombreComercioEt = (EditText)findViewById(R.id.nombre_comercio);
        direccionEt = (EditText)findViewById(R.id.direccion);
        cpEt = (EditText)findViewById(R.id.cp);
        telefonoEt = (EditText)findViewById(R.id.telefono);
        descPrincipalEt = (EditText)findViewById(R.id.desc_principal);

        txtPoblacionTv = (TextView) findViewById(R.id.txtPoblacion);
        txtTipoTv = (TextView) findViewById(R.id.txtTipo);

        txtCameraTv = (TextView) findViewById(R.id.txtCamera);

        //Obtenemos el id comercio del intent y comprobamos si hemos editado un comercio
        idComercio = getIntent().getStringExtra("idComercio");

        txtCamera = (TextView) findViewById(R.id.txtCamera);

        imagenFondo = (ImageView) findViewById(R.id.imagenFondo);


        //Comprobamos si hemos recibido el idComercio
        if (idComercio != null && !idComercio.equals("false")){

            //Comprobamos si la peticion es correcta
            CargarJson cargarJson = new CargarJson() {
                @Override
                protected void onPostExecute(String jsonString) {
                    // The reply arrives when the request ends. The map is asked for only then, so the
                    // loaded fields, including latitud, longitud and direccion, are set before onMapReady
                    // runs. On a failed request jsonString is null and the form stays empty.

                    //Si existe algo en JSONString
                    if (jsonString != null && ( !jsonString.trim().equals("[]") && !jsonString.trim().equals(""))){
                        //Obtenemos los datos y los cargamos
                        getValues(jsonString);
                    }
                    // onPostExecute runs on the main thread after onCreate has returned, so
                    // mapView is already assigned here even though it is found further down.
                    mapView.getMapAsync(RegistrarNegocio1.this);
                }
            };
            // Started with no arguments; doInBackground builds its own parameters.
            cargarJson.execute();

        }

        //Confirguramos el contenido de los campos
        confContent();


        //Obtenemos listado de tipos de negocios
        tiposNegociosGlobal = Metodos.getTiposNegocios(getApplicationContext());

        //OBTENEMOS EL MAPA Y SU INFORMACION
        mapView = (CustomMapView)findViewById(R.id.mapa);
        // Forwarded before any getMapAsync call, as MapView requires.
        mapView.onCreate(savedInstanceState);
        // When editing, the map is asked for once the business has loaded (see above).
        if (idComercio == null || idComercio.equals("false"))
            mapView.getMapAsync(this);

        //Listener click del boton continuar
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text that is only spaces counts as empty. Description, town, type, photo and map
                // point are not required.
                if(nombreComercioEt.getText().toString().trim().equals("")||
                        direccionEt.getText().toString().trim().equals("")||
                        cpEt.getText().toString().trim().equals("")||
                        telefonoEt.getText().toString().trim().equals("")
                        ){
                    new AlertDialog.Builder(RegistrarNegocio1.this)
                            .setTitle("Upsss...")
                            .setMessage("Debe rellenar todos los campos obligatorios")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }else {

                    //Comprobar si es un movil
                    if (Metodos.validarTelefonoMovil(telefonoEt.getText().toString().trim())){

                        //Comprobar si el codigo postal es correcto
                        if (Metodos.validarCP(cpEt.getText().toString().trim())){

                            //Empezamos otra activity
                            Intent intent = new Intent(RegistrarNegocio1.this,RegistrarNegocio2.class);
                            intent.putExtra("nombreComercio",nombreComercioEt.getText().toString());
                            intent.putExtra("direccion",direccionEt.getText().toString());
                            intent.putExtra("cp",cpEt.getText().toString());
                            intent.putExtra("telefono",telefonoEt.getText().toString());
                            intent.putExtra("descPrincipal",descPrincipalEt.getText().toString());
                            // Whatever these views show is passed as is, including their starting
                            // text if nothing was picked.
                            intent.putExtra("txtPoblacion",txtPoblacionTv.getText().toString());
                            intent.putExtra("txtTipo",txtTipoTv.getText().toString());

                            if (globalPath != null) {
                                intent.putExtra("filePath", globalPath);
                            }
                            // Holds loaded, geocoded, picked or fallback coordinates once
                            // onMapReady and its address lookup have run. Before that it can
                            // still be null.
                            intent.putExtra("latitud", latitud);
                            intent.putExtra("longitud",longitud);
                            // May be null or "false" for a new business; the next screen receives
                            // it unchanged.
                            intent.putExtra("idComercio",idComercio);
                            startActivity(intent);


                        }else{
                            new AlertDialog.Builder(RegistrarNegocio1.this)
                                    .setTitle("Upsss...")
                                    .setMessage("Debe añadir un código postal correcto")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(R.drawable.bocadillo)
                                    .show();
                        }


                    }else{
                        new AlertDialog.Builder(RegistrarNegocio1.this)
                                .setTitle("Upsss...")
                                .setMessage("Debe añadir un número de teléfono correcto")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.bocadillo)
                                .show();
                    }

                }
            }
        });

        //Listener del boton ver ventajas
        final View btnVentajas = findViewById(R.id.btnVentajas);
        btnVentajas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegistrarNegocio1.this);
                LayoutInflater inflater = getLayoutInflater();
                int layout = R.layout.ventaja_modal;


                // Inflated with no parent because the AlertDialog owns the view through setView.
                View dialogView = inflater.inflate(layout, null);

                final Button btnClose = (Button) dialogView.findViewById(R.id.btnClose);

                // Each point pairs a heading span in colorPrimary with a black span of body text.
                // Each span covers its whole piece from 0 to length.
                SpannableStringBuilder builder = new SpannableStringBuilder();

                //Textos puntos iniciales
                SpannableString str = new SpannableString("1. Actualizar gratis la información de tu negocio");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString(", tus datos de contacto y horarios, para que tus clientes te encuentren en segundos.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto1)).setText(builder, TextView.BufferType.SPANNABLE);

                // A new builder for each point, so text from the earlier point is not carried into
                // this one.
                builder = new SpannableStringBuilder();
                str = new SpannableString("2. Aparecer en las primeras posiciones de tu categoría. ");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("Los negocios con ofertas activas y los verificados con su ficha actualizada, aparecen por delante del resto de negocios.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto2)).setText(builder, TextView.BufferType.SPANNABLE);

                builder = new SpannableStringBuilder();
                str = new SpannableString("3. Publicar gratis cualquier evento ");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("que organices o quieras dar a conocer.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto3)).setText(builder, TextView.BufferType.SPANNABLE);

                builder = new SpannableStringBuilder();
                str = new SpannableString("4. Publicar en segundos tus ofertas del día con foto incluida");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString(", para ayudarte a vender más y mejor.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto4)).setText(builder, TextView.BufferType.SPANNABLE);

                builder = new SpannableStringBuilder();
                str = new SpannableString("5. Difundir tus ofertas y promociones. ");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("Diariamente, los usuarios recibirán en su móvil las mejores ofertas de alimentación, ocio, restaurantes, salud, belleza y muchas más.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto5)).setText(builder, TextView.BufferType.SPANNABLE);

                builder = new SpannableStringBuilder();
                str = new SpannableString("6. Ampliar el impacto del boca a boca. ");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("Los usuarios podrán compartir tus eventos y ofertas con sus amigos, por whatsapp, twitter o en su facebook personal, para que llegues a más clientes y generes más ventas.");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);
                ((TextView) dialogView.findViewById(R.id.punto6)).setText(builder, TextView.BufferType.SPANNABLE);

                builder = new SpannableStringBuilder();
                str = new SpannableString("NUESTRO EQUIPO TE AYUDA GRATIS A DARLE FORMA A TU FICHA. ");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("Si lo deseas, cargaremos la foto, los datos de tu negocio y publicaremos contigo tu primera oferta del día. ");
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
                builder.append(str);

                str = new SpannableString("Contacta con nosotros");
                str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, str.length(), 0);
                builder.append(str);
                TextView punto7 = (TextView) dialogView.findViewById(R.id.punto7);

                punto7.setText(builder, TextView.BufferType.SPANNABLE);

                // The closing "Contacta con nosotros" line opens the same contact ModalFragment as
                // the header box.
                punto7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getSupportFragmentManager();
                        ModalFragment modalFragment = new ModalFragment();

                        modalFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

                        modalFragment.show(fm, "Sample Fragment");
                    }
                });

                // The dialog is created before btnClose gets its listener, because that listener
                // needs the alertDialog reference to dismiss it.
                dialogBuilder.setView(dialogView);
                AlertDialog alertDialog = dialogBuilder.create();

                //Mostramos el modal
                alertDialog.show();

                //Añadimos el action alClickListener
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });

        //Listener del boton de la camara
        Button btnCamera = (Button) findViewById(R.id.btnCamera);

        // Created before the camera listener, so imageutils exists when the button is tapped.
        imageutils = new Imageutils(this);

        iv_attachment = (ImageView) findViewById(R.id.imagenFondo);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Imageutils picker. Its bitmap comes back through onActivityResult and
                // then image_attachment.
                imageutils.imagepicker(1);
            }
        });


        // Camera prompt: a black title at 18dp above a gray hint at 16dp. pxFromDp turns each size
        // into pixels for AbsoluteSizeSpan.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //Textos parrafo inicial
        SpannableString str = new SpannableString("Imagen del comercio\n");
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
        str.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(), 18)), 0, str.length(), 0);
        builder.append(str);

        str = new SpannableString("(Recomendamos una foto en\nhorizontal)");
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_medium)), 0, str.length(), 0);
        str.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(), 16)), 0, str.length(), 0);
        builder.append(str);

        txtCamera.setText(builder, TextView.BufferType.SPANNABLE);

        TextView txtparrafoInicio = (TextView) findViewById(R.id.textView50);

        //Textos parrafo inicial
        builder = new SpannableStringBuilder();

        str = new SpannableString("Rellena el formulario con tus datos o contacta con nosotros:    ");
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
        builder.append(str);

        // fa_phone and fa_envelope are glyph strings that only draw as icons because cajaTlfEmail
        // is marked with the Font Awesome typeface below.
        str = new SpannableString(getResources().getString(R.string.fa_phone));
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
        builder.append(str);

        str = new SpannableString("    ");
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
        builder.append(str);

        str = new SpannableString(getResources().getString(R.string.fa_envelope));
        str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
        builder.append(str);
        txtparrafoInicio.setText(builder, TextView.BufferType.SPANNABLE);

        LinearLayout cajaTlfEmail = (LinearLayout) findViewById(R.id.cajaTituloIconos);
        // Tapping anywhere in the header box opens the contact ModalFragment.
        cajaTlfEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ModalFragment modalFragment = new ModalFragment();

                modalFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

                modalFragment.show(fm, "Sample Fragment");
            }
        });


        //Añadimos el font awesome a todos los iconos
        FontManager.markAsIconContainer(cajaTlfEmail,FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));

        //Activamos la flecha de atras del action_bar
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, for example with a theme that has no action bar.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Verifica tu negocio");
        }
    }

    // Requesting permission
    private void requestStoragePermission(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return;

            //And finally ask for the permission
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Adds the description line limit and the popup pickers for business type and town.
     */
    private void confContent(){

        descPrincipalEt.addTextChangedListener( new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The layout is null before the first layout pass; edits made then are not
                // limited.
                if (descPrincipalEt.getLayout() != null) {
                    // Si hay más de 3 líneas, borrar el último carácter
                    if (descPrincipalEt.getLayout().getLineCount() > 3) {
                        // Borra el último caracter
                        descPrincipalEt.getText().delete(descPrincipalEt.getText().length() - 1, descPrincipalEt.getText().length());
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //Listener caja de tipo de comercio
        findViewById(R.id.cajaTipoComercio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item's id is its index in this list, as added below, so
                // get(item.getItemId()) maps a pick back to its entry.
                final ArrayList tiposNegocios = tiposNegociosGlobal;
                PopupMenu popup = new PopupMenu(RegistrarNegocio1.this, findViewById(R.id.cajaTipoComercio));
                // This activity implements OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (tiposNegocios.get(item.getItemId()) != null){
                            txtTipoTv.setText((CharSequence) tiposNegocios.get(item.getItemId()));
                        }
                        // Returning false leaves the click unconsumed; the popup closes after a
                        // pick anyway.
                        return false;
                    }
                });

                //Obtenemos el menu
                Menu menuOpciones = popup.getMenu();

                //Añadimos los valores al menu
                for (int i = 0; i < tiposNegocios.size(); i++) {
                    menuOpciones.add(Menu.NONE, i, i, (CharSequence) tiposNegocios.get(i));
                }

                popup.show();

            }
        });

        //Listener caja de poblaciones
        findViewById(R.id.cajaPoblacion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The town list is fetched again on every tap. As with types, menu item ids are
                // list indices.
                final ArrayList poblaciones = Metodos.getPoblaciones();
                PopupMenu popup = new PopupMenu(RegistrarNegocio1.this, findViewById(R.id.cajaPoblacion));
                // This activity implements OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (poblaciones.get(item.getItemId()) != null){
                            txtPoblacionTv.setText((CharSequence) poblaciones.get(item.getItemId()));
                        }
                        return false;
                    }
                });

                //Obtenemos el menu
                Menu menuOpciones = popup.getMenu();

                //Añadimos los valores al menu
                for (int i = 0; i < poblaciones.size(); i++) {
                    menuOpciones.add(Menu.NONE, i, i, (CharSequence) poblaciones.get(i));
                }

                popup.show();

            }
        });
    }

    //Iniciializar datos del comercio editado
    private void init(Resources res){
        //Nombre del comercio
        if (nombre != null && !nombre.trim().equals("")){
            nombreComercioEt.setText(nombre);
        }

        //Calle del comercio
        if (calle != null && !calle.trim().equals("")){
            direccionEt.setText(calle);
        }

        //Descripcion del comercio
        if (descripcion != null && !descripcion.trim().equals("")){
            descPrincipalEt.setText(descripcion);
        }

        //Cp del comercio
        if (cp != null && !cp.trim().equals("")){
            cpEt.setText(cp);
        }

        //Telefono del comercio
        if (telefono != null && !telefono.trim().equals("")){
            telefonoEt.setText(telefono);
        }

        //Localidad
        if (localidad != null && !localidad.trim().equals("")){
            txtPoblacionTv.setText(localidad);

            //Color negro
            if (android.os.Build.VERSION.SDK_INT >= 23){
                txtPoblacionTv.setTextColor(res.getColor(R.color.black, this.getTheme()));
            }else{
                txtPoblacionTv.setTextColor(res.getColor(R.color.black));
            }
        }

        //Nombre del tipo de negocio
        if (nombreTipo!= null && !nombreTipo.trim().equals("")){
            txtTipoTv.setText(nombreTipo);

            //Color negro
            if (android.os.Build.VERSION.SDK_INT >= 23){
                txtTipoTv.setTextColor(res.getColor(R.color.black, this.getTheme()));
            }else{
                txtTipoTv.setTextColor(res.getColor(R.color.black));
            }
        }

    }
    // Class que nos realiza el post a la aplicación y obtenemos el JSON
    private class CargarJson extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            // Creamos el parametro
            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String id_commerce = idComercio;
            String telefono = "900000000";
            String codigo_app = Metodos.getCodigoApp();

            // Creamos la url a la que realizará el post
            String url = Metodos.getUrlApi() + "info_commerce";

            //Añadimos los parametros al arraylist
            LinkedHashMap<String, String> params_post = new LinkedHashMap<String, String>();
            params_post.put("coordenada", coordenada);
            params_post.put("telefono", telefono);
            params_post.put("codigo", id_commerce);
            params_post.put("app", codigo_app);

            // Realizamos la petición post con los parametros
            String returnJson = null;
            try {
                // On an IOException this returns null, which the onPostExecute set in onCreate
                // treats as no data.
                returnJson = HttpRequest.makePost(url, params_post, "data_info_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Devolvemos la respuesta del servidor json
            return returnJson;
        }
    }

    //Realizado al cargar ya el json
    private void getValues(String jsonString){

        //JSON Jobject que obtendrá todos los datos
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);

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
            // For example, calle "Calle A 1", cp "12345" and localidad "Pueblo" give "Calle A 1.
            // 12345 Pueblo". This string is what onMapReady geocodes and what ModalMap receives.
            direccion = calle+ ". " + cp+ " "+localidad;

            //Inicializamos los datos y ponemos los valores
            init(getResources());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Every permission result goes to imageutils, including the one for STORAGE_PERMISSION_CODE
     * requested in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    /**
     * Called by Imageutils with the picked bitmap and its source URI. It shows the photo, saves a
     * copy, and records globalPath for Continuar.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        iv_attachment.setImageBitmap(file);
        // A copy is written under the Fensatix folder on external storage, but globalPath points
        // to the picked source URI's path, not to this copy.
        String path = Environment.getExternalStorageDirectory() + File.separator + "Fensatix" + File.separator;
        imageutils.createImage(file, filename, path, false);

        // SDK < 19
        if (Build.VERSION.SDK_INT < 19)
            globalPath = RealPathUtil.getRealPathFromURI_API11to18(this, uri);

            // SDK >= 19
        else
            globalPath = RealPathUtil.getRealPathFromURI_API19(this, uri);

        //Obtenemos las medidas de la imagen
        Double ancho = Double.valueOf(file.getWidth());
        Double alto =Double.valueOf(file.getHeight());
        // The height comes from the screen and image sizes, and the width is set to the full
        // screen width. The view is sized before the bitmap is set.
        Double heightImagen = Metodos.calcularHeightImagen(screenWidth,screenHeight,ancho,alto);

        //Ajustamos las medidas de la imagen de fondo
        imagenFondo.getLayoutParams().height = heightImagen.intValue();
        imagenFondo.getLayoutParams().width = screenWidth.intValue();

        imagenFondo.setImageBitmap(file);
        imagenFondo.setVisibility(View.VISIBLE);
        // Swaps the text prompt for the photo.
        txtCamera.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 is the request code both map click listeners use for ModalMap. Its "lat" and "lon"
        // extras replace the current point.
        if (requestCode == 99 && resultCode == RESULT_OK && data != null){
            latitud = data.getStringExtra("lat");
            longitud = data.getStringExtra("lon");

            // googleMap is assigned once onMapReady's address lookup ends. A screen recreated
            // while the picker was open gets the result before that, and the end of that lookup
            // then centres the map on the point set here (a business being claimed reloads its
            // own point first).
            if (googleMap != null) updateMapa(googleMap);
        }else{
            // Cancelled map picks and other request codes, including the photo picker's, are
            // passed on to imageutils.
            super.onActivityResult(requestCode, resultCode, data);
            imageutils.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key, which only finishes this
                // activity.
                onBackPressed();
                return true;
        }
        return(super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Forwarded after super, matching the MapView lifecycle.
        mapView.onPause();
        //Desactivamos el receiver de conexion
        unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the MapView after the activity is torn down.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle it receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Lets the MapView free cached tiles and other memory when the system asks.
        mapView.onLowMemory();
    }

    @Override
    public void onResume()
    {
        // Firebase trace mark taken before super.onResume, as in onCreate and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1");
        super.onResume();
        mapView.onResume();

        //Activamos el receiver de conexion
        registerReceiver(receiver, intentFilter);

    }

    /**
     * Sets up the map, then geocodes direccion in the background. It centres the camera, adds a
     * marker when a point is known, wires the tap that opens ModalMap, and finally stores the map
     * in googleMap.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        new GoogleMapOptions().liteMode(true);

        // The map cannot be dragged away from the business point, but taps still reach the click
        // listener set below.
        map.getUiSettings().setScrollGesturesEnabled(false);

        //Comprobamos si las coordenadas son válidas
        Boolean coordValidas = true;

        // Null, blank or the literal text "null" all count as missing. The fixed fallback only
        // centres the camera; with coordValidas false no marker is drawn.
        if (latitud == null || latitud.trim().equals("") || latitud.trim().equals("null") || longitud == null || longitud.trim().equals("") || longitud.trim().equals("null")) {
            latitud = "43.381708";
            longitud = "-3.219117";
            coordValidas = false;
        }


        //Intentamos obtener las coordenadas a partir de la direccion
        // The lookup goes over the network, so it runs in the background; the map is set up when
        // it ends.
        final Boolean coordCargadas = coordValidas;
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                Geocoder coder = new Geocoder(getApplicationContext());
                List<Address> geocodeResults = null;

                // direccion is only set by getValues, so a new business skips the lookup and keeps
                // the current latitud and longitud.
                if (direccion != null && !direccion.equals("null")) {
                    try {
                        // At most one match is requested. A failed lookup leaves the result null,
                        // and the loaded or fallback point is then used.
                        geocodeResults = coder.getFromLocationName(direccion, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return geocodeResults;
            }

            @Override
            protected void onPostExecute(List<Address> geocodeResults) {
                Boolean coordValidas = coordCargadas;
                // A geocoded match overrides coordinates loaded from the server and always gets a
                // marker, even if the fallback was used.
                if (geocodeResults != null && geocodeResults.size() > 0) {
                    latitud = String.valueOf(geocodeResults.get(0).getLatitude());
                    longitud = String.valueOf(geocodeResults.get(0).getLongitude());
                    coordValidas = true;
                }

                //Creamos la posicion que sera centro del mapa
                LatLng position = new LatLng(Double.parseDouble(latitud), Double.parseDouble(longitud));

                //Ubicamos ese posición
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));

                //Si hay direccion válida
                if (coordValidas) {

                    //Añadir marcador
                    map.addMarker(new MarkerOptions().title(nombre).snippet("Ubicación del comercio: " + nombre).position(position));
                }

                //Añadimos el listener de click del mapa
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Intent intent = new Intent(RegistrarNegocio1.this, ModalMap.class);
                        intent.putExtra("latitud", latitud);
                        intent.putExtra("longitud", longitud);
                        intent.putExtra("nombre",nombre);
                        intent.putExtra("direccion",direccion);
                        startActivityForResult (intent,99);
                    }
                });
                // Set last, so onActivityResult only redraws a map that already has its camera and
                // listener.
                googleMap = map;
            }
        }.execute();
    }


    /**
     * Redraws a point picked in ModalMap. clear removes the old marker, a marker is always added,
     * and taps from now on open ModalMap with "edit" set to "true".
     */
    private void updateMapa(GoogleMap map){

        //Limpiamos el mapa
        map.clear();

        //Creamos la posicion que sera centro del mapa
        LatLng position = new LatLng(Double.parseDouble(latitud),Double.parseDouble(longitud));

        //Ubicamos ese posición
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position,15));

        //Añadir marcador
        map.addMarker(new MarkerOptions().title(nombre).snippet("Ubicación del comercio: "+nombre).position(position));

        map.setOnMapClickListener(null);

        //Añadimos el listener de click del mapa
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(RegistrarNegocio1.this, ModalMap.class);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("nombre",nombre);
                intent.putExtra("edit","true");
                intent.putExtra("direccion",direccion);
                startActivityForResult (intent,99);
            }
        });
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1");
        super.onStart();
    }

}
