/*
 * Lets a business account create or edit an offer once its plan is confirmed active: it fetches
 * the plan's expiry date from the server, blocks the form with a dialog when that date has passed,
 * and otherwise fills in and wires up the offer form. onCreate stores idComercio, runs
 * GetCreditosAsync and waits for it, and getResult puts the returned date into numCreditos. The
 * status labels, the submit check and alertNoCreditos all read numCreditos later. publicarOfertas
 * reads the intent extras and prefills the form either from an "oferta" JSON extra or from a
 * partial-edit image. It then sets the next button to send the typed fields, the chosen weekdays
 * and the image to DetalleOferta. Picked images arrive through image_attachment, which records
 * globalPath for that button, and datePicker writes the long-form end date into campoFechaFin.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.RealPathUtil;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicarOferta2 extends AppCompatActivity implements Imageutils.ImageAttachmentListener{

    /**
     * Created in publicarOfertas, so it stays null when the plan check fails and the form is never
     * built.
     */
    protected GestorDB gestorDB;
    /**
     * Lower bound for the end-date picker when set; while it is null, datePicker uses the current
     * time instead.
     */
    private Date dateInicio = null;
    protected Oferta oferta;
    /**
     * The literal string "null" marks a new offer. It is replaced by the id from an "oferta"
     * extra, or by the "idOferta" extra in partial edits, and publicarOfertas chooses the next
     * button's behaviour by comparing against it.
     */
    protected String idOferta = "null", cp, localidad;
    /**
     * Broadcast action the connectivity receiver listens for; the receiver is registered in
     * onResume and removed in onPause.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    protected ImageView imagenFondo;
    protected TextView txtCamera;
    private int mHour, mMinute;
    private String dateTime = "";
    /**
     * globalPath stays null until an image is picked; image_attachment then sets it to the file's
     * real path, and the next button reads null as "no new image". numCreditos holds the server's
     * fecha_cad value, which is read as a dd/MM/yyyy date everywhere it is used.
     */
    private String absoluteImagePath = "", globalPath=null, nombre, direccion, telefono, numCreditos;
    /**
     * Filled from intent extras in publicarOfertas. An editable value of "parcial" starts a
     * partial edit, and ancho and alto are the image's width and height as text.
     */
    protected String idComercio, editable, urlImagen, alto, ancho, idUsuario, nombreTipo, editOpt;
    private Bitmap bitmap;
    protected ImageView imageView;
    //IMAGEN ATTACH
    ImageView iv_attachment;
    private Uri filePath;
    Imageutils imageutils;
    protected Metodos metodo;
    protected Button btnFechaInicio, btnFechaFin;
    protected EditText campoFechaFin;
    /**
     * Usable image area in pixels: screen width minus 100 and screen height minus 200. Set in
     * publicarOfertas and reused by image_attachment.
     */
    Double screenWidth, screenHeight;
    /**
     * Device locale. It is also made the JVM default, so later date formatting uses the device
     * language.
     */
    protected Locale locale;

    /**
     * Set true when the form starts from an existing offer, either from the "oferta" JSON or from
     * a partial edit.
     */
    protected Boolean hasPrevValue = false;

    /**
     * Request code passed along with the storage permission request.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;

    /**
     * Shows the connection banner and asks for storage access. It then fetches the plan expiry
     * date and waits for it before deciding whether to build the form through publicarOfertas or
     * to show the blocking dialog. Any failure in fetching, parsing or comparing ends in
     * alertViewNoCreditos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for the Firebase Performance app-start trace;
        // matching calls sit in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar_oferta2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be read before GetCreditosAsync runs, because its request sends this field as the
        // business code.
        idComercio = getIntent().getStringExtra("idComercio");

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        // Only built here; registration waits for onResume.
        receiver = new CheckConnectivity();

        //CHECK CONEXION
        boolean connected = Metodos.isInternetconnected(this.getApplicationContext());
        // Toggles the no-connection view; the plan fetch below runs either way.
        if(!connected){
            View vista = findViewById(R.id.ventanaInternet);
            vista.setVisibility(View.VISIBLE);
        }else{
            View vista = findViewById(R.id.ventanaInternet);
            vista.setVisibility(View.GONE);
        }

        // On API 23 and up this may show the system prompt, and the answer comes back through
        // onRequestPermissionsResult.
        requestStoragePermission();

        try {
            GetCreditosAsync getCreditosAsync = new GetCreditosAsync();
            // get() blocks until doInBackground returns, so the rest of onCreate runs with
            // numCreditos either already set or still null.
            String jsonCreditos = getCreditosAsync.execute().get();
            getResult(jsonCreditos);

            Log.e("LES CREDITS", "|" + numCreditos + "|");
            String creditos = numCreditos;

            // The pattern has no time part, so the date parses to midnight at the start of that
            // day.
            SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");

            try {
                // A null numCreditos (the response lacked the field) throws here, as does text not
                // in dd/MM/yyyy form, and both lead to the dialog.
                Date addDate = formateador.parse(creditos);
                Calendar fechaActual = Calendar.getInstance();
                Log.e("LES CREDITS", "|" + fechaActual.getTime() + "|");

                // Passes while the current moment is not after midnight at the start of the expiry
                // day. For expiry day D, any later time during D already counts as expired; equals
                // only matches that exact millisecond.
                if(fechaActual.getTime().before(addDate) || fechaActual.getTime().equals(addDate)) {
                    publicarOfertas();
                } else {
                    alertViewNoCreditos();
                }
            } catch (Exception e){
                e.printStackTrace();
                alertViewNoCreditos();
            }
        }catch(Exception e){
            e.printStackTrace();
            alertViewNoCreditos();
        }
    }

    /**
     * Non-cancelable dialog whose only button closes the activity, so the form cannot be reached
     * without an active plan.
     */
    private void alertViewNoCreditos() {
        new AlertDialog.Builder(this)
                .setTitle("Upsss...")
                .setMessage("Tu plan de ofertas está inactivo")
                .setCancelable(false)
                .setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setIcon(R.drawable.bocadillo)
                .show();
    }

    /**
     * Builds the whole form after the plan check has passed. It reads the extras, shows the plan
     * status, wires the image picker, the title and description limits and the renew button,
     * prefills from an existing offer when one is passed, and sets the handlers for the next
     * button and the date pickers.
     */
    private void publicarOfertas() {
        gestorDB = new GestorDB(this.getApplicationContext());
        metodo   = new Metodos();
        nombre = getIntent().getStringExtra("nombre");
        direccion = getIntent().getStringExtra("direccion");
        telefono  = getIntent().getStringExtra("telefono");
        editable = getIntent().getStringExtra("editable"); //SI ES UNA EDICIÓN PARCIAL PASA PARCIAL
        urlImagen = getIntent().getStringExtra("imagen");
        ancho = getIntent().getStringExtra("ancho");
        alto = getIntent().getStringExtra("alto");
        nombreTipo = getIntent().getStringExtra("nombreTipo");
        editOpt = getIntent().getStringExtra("edit");
        cp = getIntent().getStringExtra("cp");
        localidad = getIntent().getStringExtra("localidad");
        SharedPreferences preferenceIMEI = getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        // The user id comes from the "IMEI" preferences file under the key "id". It is empty when
        // absent, and it is sent encoded in the renew URL.
        idUsuario = preferenceIMEI.getString("id", "");

        String paddingValue = getIntent().getStringExtra("reload");
        // With "reload" set to "true", this instance finishes and starts a fresh one carrying the
        // business data. The new intent has no "reload" extra, so it does not restart again.
        // finish() does not return from this method, so the rest of the setup still runs on the
        // closing instance.
        if(paddingValue != null && getIntent().getStringExtra("reload").equals("true")){
            finish();
            Intent intent = new Intent(PublicarOferta2.this, PublicarOferta2.class);

            intent.putExtra("creditos", numCreditos);
            intent.putExtra("nombre", nombre);
            intent.putExtra("direccion", direccion);
            intent.putExtra("telefono", telefono);
            intent.putExtra("idComercio", idComercio);
            intent.putExtra("cp", cp);
            intent.putExtra("localidad", localidad);
            startActivity(intent);
        }

        final TextView nombreCampo = findViewById(R.id.nombre);
        TextView numCreditosTXT = findViewById(R.id.txtCreditos);

        // Leaves 100 px of width and 200 px of height as margin; both values feed
        // calcularHeightImagen and the Picasso resize calls below.
        screenWidth = (Metodos.getScreenWidth(getApplicationContext())-100.0);
        screenHeight = (Metodos.getScreenHeight(getApplicationContext())-200.0);

        nombreCampo.setText(nombre);
        // Shows the raw dd/MM/yyyy expiry text exactly as the server returned it.
        numCreditosTXT.setText(numCreditos);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Publicar Oferta");
        }

        final EditText campoTitulo = findViewById(R.id.campoTitulo);
        campoTitulo.setBackgroundColor(Color.WHITE);
        final EditText campoDescripcion = findViewById(R.id.campoContenido);
        campoDescripcion.setBackgroundColor(Color.WHITE);
        final EditText campoEnlace = findViewById(R.id.campoEnlace);
        campoEnlace.setBackgroundColor(Color.WHITE);
        txtCamera = findViewById(R.id.txtCamera);
        imagenFondo = findViewById(R.id.imagenFondo);

        btnFechaInicio = findViewById(R.id.btnFechaInicio);
        campoFechaFin = findViewById(R.id.campoFechaFin);
        btnFechaFin = findViewById(R.id.btnFechaFin);
        campoFechaFin.setBackgroundColor(Color.WHITE);
        // Together with the soft-input mode below, this keeps the keyboard hidden when the form
        // opens.
        campoTitulo.clearFocus();
        campoDescripcion.clearFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        //VALIDAR CREDITOS
        String creditos = numCreditos;
        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
        final TextView txtEstado = findViewById(R.id.textView69);
        final TextView txtEstado2 = findViewById(R.id.textView22);
        final Button btnIcono = findViewById(R.id.btnRenovar);

        // A null or malformed numCreditos only logs the error and leaves the status labels as the
        // layout set them.
        try {
            Date addDate = formateador.parse(creditos);
            Calendar fechaActual = Calendar.getInstance();

            // Counts as active only strictly before midnight of the expiry day. Unlike onCreate,
            // equality is not accepted, though the two differ only at that exact millisecond. The
            // state word is appended to the label's existing text.
            if(fechaActual.getTime().before(addDate)) {
                txtEstado.setText(txtEstado.getText().toString() + " " + "ACTIVO");
                txtEstado2.setText("VÁLIDO\nHASTA");
                btnIcono.setText("AMPLIAR");

            } else {
                txtEstado.setText(txtEstado.getText().toString() + " " + "CADUCADO");
                txtEstado2.setText("CADUCÓ\nEL");
                btnIcono.setText("RENOVAR");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        imageView = new ImageView(this);
        Button btnCamera =  findViewById(R.id.btnCamera);
        // Imageutils is given this activity, which implements its attachment listener, so picked
        // images come back through image_attachment.
        imageutils=new Imageutils(this);
        // The same view as imagenFondo, held in a second field that the image callbacks use.
        iv_attachment=(ImageView) findViewById(R.id.imagenFondo);


        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the picker. Its results come back through onActivityResult and
                // onRequestPermissionsResult, both of which are forwarded to imageutils.
                imageutils.imagepicker(1);
            }
        });

        //FORMATO DE LOS MESES
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = getApplicationContext().getResources().getConfiguration().locale;
        }

        // Making the device locale the default means SimpleDateFormat("EEEE") in datePicker
        // produces weekday names in the device language.
        Locale.setDefault(locale);


        SharedPreferences preferenceImeiObject = getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        Map<String, ?> all = preferenceImeiObject.getAll();
        // Scans every stored entry for the "imei" key and hands its value to Metodos; nothing
        // happens when the key is missing.
        for (Map.Entry<String, ?> entrada : all.entrySet()) {
            if(entrada.getKey().equals("imei")){

                //Si tengo imei me lo paso a la clase métodos para los campos statics

                metodo.setImei(entrada.getValue().toString());
            }
        }

        // Renew or extend button: logs a statistic through a MainActivity instance created here,
        // then opens the purchase page in the in-app Navegador.
        findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = new MainActivity();

                //ADD ESTADISTICA
                main.addEstadistica("0", "0", "9", "1", PublicarOferta2.this.getApplicationContext());

                String codigoApp = Metodos.getCodigoApp();
                // Each query value goes through Metodos.codificarBase64 before being joined into
                // the URL.
                String url = "https://castro-urdiales.fensatix.com/comprar.php?pago=1&app="+ Metodos.codificarBase64(codigoApp)+"&comercio="+ Metodos.codificarBase64(idComercio)+"&usuario="+Metodos.codificarBase64(idUsuario)+"&tipo="+Metodos.codificarBase64("1");

                Intent intent = new Intent(PublicarOferta2.this, Navegador.class);
                // Cargamos la URL en el intent
                intent.putExtra("url", url);
                intent.putExtra("anterior", "Mi Cuenta de Negocio");

                // Y arrancamos el activity
                startActivity(intent);
            }
        });

        // Each change that pushes the title past 3 laid-out lines removes the last character of
        // the whole text, wherever the cursor is. getLayout() is null before the first layout
        // pass, so changes made that early go unchecked.
        campoTitulo.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Limita el título a 3 líneas
                if(campoTitulo != null && campoTitulo.getLayout() != null) {
                    if(campoTitulo.getLayout().getLineCount() > 3) {
                        campoTitulo.getText().delete(campoTitulo.getText().length() - 1, campoTitulo.getText().length() );
                    }
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        // Same rule as the title, with a cap of 12 lines.
        campoDescripcion.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // Limita la descripción a 12 líneas
                if(campoDescripcion != null && campoDescripcion.getLayout() != null) {
                    if(campoDescripcion.getLayout().getLineCount() > 12) {
                        campoDescripcion.getText().delete(campoDescripcion.getText().length() - 1, campoDescripcion.getText().length() );
                    }
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        // Two-line prompt for the camera area: the first line at 18 dp and the hint at 16 dp. Both
        // are converted to pixels because AbsoluteSizeSpan with a single int takes a pixel size.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        SpannableString text1= new SpannableString("Imagen de la oferta\n");
        text1.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(),18)), 0, text1.length(), 0);
        sb.append(text1);

        SpannableString text2= new SpannableString("(Recomendamos una foto en\nhorizontal)");
        text2.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getApplicationContext(),16)), 0, text2.length(), 0);
        sb.append(text2);

        txtCamera.setText(sb, TextView.BufferType.SPANNABLE);

        // Weekday boxes, Monday to Sunday. They match the numbers 1 to 7 both when prefilling and
        // when building listaCheck.
        final CheckBox lunes = findViewById(R.id.checkLunes);
        final CheckBox martes = findViewById(R.id.checkMartes);
        final CheckBox miercoles = findViewById(R.id.checkMiercoles);
        final CheckBox jueves = findViewById(R.id.checkJueves);
        final CheckBox viernes = findViewById(R.id.checkViernes);
        final CheckBox sabado = findViewById(R.id.checkSabado);
        final CheckBox domingo = findViewById(R.id.checkDomingo);

        // Turns the two labels into icon containers using the bundled icon font.
        Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.textView30), font);
        FontManager.markAsIconContainer(findViewById(R.id.textView21), font);

        // A non-empty "oferta" extra carries the existing offer as JSON and switches the screen
        // into edit mode.
        final String previousValues = getIntent().getStringExtra("oferta");
        if(previousValues != null && !getIntent().getStringExtra("oferta").equals("")){
            final TextView txtPublicar = findViewById(R.id.txtCreaOferta);
            txtPublicar.setText("EDITAR OFERTA");

            if(actionBar != null) {
                actionBar.setTitle("Editar Oferta");
            }

            // Edit mode hides the plan status box and its label.
            View control = findViewById(R.id.cajaGlobalCreditos);
            control.setVisibility(View.GONE);

            TextView controlCREDITOS = findViewById(R.id.textView69);
            controlCREDITOS.setVisibility(View.GONE);

            campoTitulo.clearFocus();
            campoDescripcion.clearFocus();
            campoEnlace.clearFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            hasPrevValue = true;

            oferta = new Oferta();
            try {
                //GESTOR JSON
                JSONObject object = new JSONObject(getIntent().getStringExtra("oferta"));

                    oferta.setTitle(object.getString("title"));
                    oferta.setDescription(object.getString("description"));
                    oferta.setImagen(object.getString("imagen"));
                    oferta.setAnchoImagen(object.getString("anchoImagen"));
                    oferta.setAltoImagen(object.getString("altoImagen"));
                    oferta.setPubDate(object.getString("pubDate"));
                    oferta.setModDate(object.getString("modDate"));
                    oferta.setFinDate(object.getString("finDate"));
                    oferta.setLink(object.getString("link"));
                    oferta.setExcluDays(object.getString("excluDays"));
                    oferta.setId(object.getString("id"));

                    idOferta = oferta.getId();

                    // The end date arrives as dd/MM/yyyy, so splitting it on "/" yields the day,
                    // month and year parts.
                    String fechaFinArray = object.getString("finDate");
                    String[] partes = fechaFinArray.split("/");
                    String partedia = partes[0];
                    String parteMes = partes[1];
                    String parteAño = partes[2];
                    String fechaFinal="";

                    try {
                        Date addFinDate = formateador.parse(fechaFinArray);
                        Calendar finCAL = Calendar.getInstance();
                        finCAL.setTime(addFinDate);

                        // Rebuilds the same long form that datePicker writes. The weekday name
                        // comes from the parsed date, the day is kept as given, the month name
                        // comes from the numeric month, and the year follows. For example, parts
                        // "07", "03", Y become "<weekday>, 07 de <name for 3> de Y". On
                        // ParseException the field is set to empty text.
                        fechaFinal = Metodos.getNameOfWeek(finCAL.get(Calendar.DAY_OF_WEEK)) + ", " + partedia + " de " + Metodos.getNameOfMonth(Integer.parseInt(parteMes)) + " de " + parteAño;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    campoFechaFin.setText(fechaFinal);
                    String excludesWithbreackets = object.getString("excluDays");
                    // Strips the brackets and splits on ", ". For example, "[1, 3]" becomes "1"
                    // and "3", which uncheck Monday and Wednesday; "[]" gives a single empty
                    // string that matches no day, so all boxes stay checked.
                    excludesWithbreackets = excludesWithbreackets.replace("[", "").replace("]", "");
                    String[] excludes = excludesWithbreackets.split(", ");
                    // Every box starts checked so that only the listed numbers end up cleared.
                    lunes.setChecked(true);
                    martes.setChecked(true);
                    miercoles.setChecked(true);
                    jueves.setChecked(true);
                    viernes.setChecked(true);
                    sabado.setChecked(true);
                    domingo.setChecked(true);

                    for(String numero : excludes){
                        if(numero.equals("1")){
                            lunes.setChecked(false);
                        }
                        if(numero.equals("2")){
                            martes.setChecked(false);
                        }
                        if(numero.equals("3")){
                            miercoles.setChecked(false);
                        }
                        if(numero.equals("4")){
                            jueves.setChecked(false);
                        }
                        if(numero.equals("5")){
                            viernes.setChecked(false);
                        }
                        if(numero.equals("6")){
                            sabado.setChecked(false);
                        }
                        if(numero.equals("7")){
                            domingo.setChecked(false);
                        }
                    }

                    campoTitulo.setText(oferta.getTitle());
                    campoDescripcion.setText(oferta.getDescription());
                    campoEnlace.setText(oferta.getLink());


                    //MANIPULAR IMAGEN
                    Double newHeight = screenHeight;
                    if(ancho != null){

                        // An empty width or height extra counts as 0 before calcularHeightImagen
                        // is called.
                        Double anchoNuevo = (!ancho.equals("")) ? Double.valueOf(Integer.parseInt(ancho)) : 0;
                        Double altoNuevo = (!alto.equals("")) ? Double.valueOf(Integer.parseInt(alto)) : 0;
                        newHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoNuevo, altoNuevo);

                        // Sizes the view to the computed box before loading, so Picasso's resize
                        // and center-crop fill that same box.
                        iv_attachment.getLayoutParams().height = newHeight.intValue();
                        iv_attachment.getLayoutParams().width = screenWidth.intValue();
                    }

                    // Loads only when the offer has an image URL; the placeholder shows until the
                    // image arrives.
                    if(oferta.getImagen() != null && !oferta.getImagen().isEmpty()) {
                        Picasso
                                .with(this.getApplicationContext())
                                .load(oferta.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), newHeight.intValue())
                                .centerCrop()
                                .into(iv_attachment);
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //CAMPO EXTERNO REQUIERE EDICIÓN
        if(editable != null && editable.equals("parcial")){
            hasPrevValue = true;
            requestStoragePermission();
            idOferta = getIntent().getStringExtra("idOferta");

            FontManager.markAsIconContainer(findViewById(R.id.btnVerOfertaAux), font);

            // Shows the image area and hides the camera prompt unless both width and height are
            // "0".
            if(!ancho.equals("0") || !alto.equals("0")) {
                imagenFondo.setVisibility(View.VISIBLE);
                txtCamera.setVisibility(View.GONE);
            }


            //MANIPULAR IMAGEN
            Double newHeight = screenHeight;
            if(ancho != null){

                Double anchoNuevo = (!ancho.equals("")) ? Double.valueOf(Integer.parseInt(ancho)) : 0;
                Double altoNuevo = (!alto.equals("")) ? Double.valueOf(Integer.parseInt(alto)) : 0;
                newHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoNuevo, altoNuevo);

                imagenFondo.getLayoutParams().height = newHeight.intValue();
                imagenFondo.getLayoutParams().width = screenWidth.intValue();
            }

            if(urlImagen != null && !urlImagen.isEmpty()) {
                Picasso
                        .with(this.getApplicationContext())
                        .load(urlImagen)
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), newHeight.intValue())
                        .centerCrop()
                        .into(imagenFondo);
            }
        }

        LinearLayout btnNext = findViewById(R.id.btnVerOferta);
        
        // New offers, whose id is still "null", check the plan again on submit. Existing offers
        // skip that check and carry the old image data along.
        if(idOferta.equals("null")) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title and end date are required, and whitespace-only text counts as empty.
                    // The dialog's button only closes it.
                    if (campoTitulo.getText() == null || campoTitulo.getText().toString().trim().equals("") || (campoFechaFin.getText() == null || campoFechaFin.getText().toString().trim().equals(""))) {
                        new AlertDialog.Builder(PublicarOferta2.this)
                                .setTitle("Upsss...")
                                .setMessage("El campo titulo y la fecha de fin son obligatorios")
                                .setPositiveButton("Aceptar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                .setIcon(R.drawable.bocadillo)
                                .show();
                    } else {
                        //NUMEROS
                        ArrayList<String> listaCheck = new ArrayList<String>();
                        if (lunes.isChecked()) {
                            listaCheck.add("1");
                        }
                        if (martes.isChecked()) {
                            listaCheck.add("2");
                        }
                        if (miercoles.isChecked()) {
                            listaCheck.add("3");
                        }
                        if (jueves.isChecked()) {
                            listaCheck.add("4");
                        }
                        if (viernes.isChecked()) {
                            listaCheck.add("5");
                        }
                        if (sabado.isChecked()) {
                            listaCheck.add("6");
                        }
                        if (domingo.isChecked()) {
                            listaCheck.add("7");
                        }

                        // DetalleOferta receives the form as text extras, including the end date
                        // in the long form shown in the field.
                        Intent intent = new Intent(PublicarOferta2.this, DetalleOferta.class);
                        intent.putExtra("titulo", campoTitulo.getText().toString());
                        intent.putExtra("enlace", campoEnlace.getText().toString());
                        intent.putExtra("descripcion", campoDescripcion.getText().toString());
                        intent.putExtra("fechaFin", campoFechaFin.getText().toString());
                        // When no image was picked, an empty string is sent rather than null.
                        if (globalPath == null) {
                            intent.putExtra("imagen", "");
                        } else {
                            intent.putExtra("imagen", globalPath);
                        }
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("creditos", numCreditos);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("telefono", telefono);
                        intent.putExtra("idOferta", idOferta);
                        intent.putExtra("idComercio", idComercio);
                        intent.putExtra("nombreTipo", nombreTipo);
                        intent.putExtra("editOpt", editOpt);
                        intent.putExtra("cp", cp);
                        intent.putExtra("localidad", localidad);
                        // ArrayList is Serializable, so the list travels as a serializable extra.
                        intent.putExtra("listaCheck", listaCheck);
                        //EVALUAR CRÉDITOS
                        String creditos = numCreditos;
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date addDate = formateador.parse(creditos);
                            Calendar fechaActual = Calendar.getInstance();

                            // Submission needs the plan to be active strictly before its expiry
                            // day. Otherwise, or when the date cannot be parsed, the renewal
                            // dialog opens instead of DetalleOferta.
                            if(fechaActual.getTime().before(addDate)) {
                                startActivity(intent);
                            } else {
                                alertNoCreditos();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            alertNoCreditos();
                        }

                    }
                }
            });
        } else {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (campoTitulo.getText() == null || campoTitulo.getText().toString().trim().equals("")|| (campoFechaFin.getText() == null || campoFechaFin.getText().toString().trim().equals(""))) {
                        new AlertDialog.Builder(PublicarOferta2.this)
                                .setTitle("Upsss...")
                                .setMessage("El campo titulo y la fecha de fin son obligatorios")
                                .setPositiveButton("Aceptar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
                    } else {
                        Intent intent = new Intent(PublicarOferta2.this, DetalleOferta.class);
                        intent.putExtra("titulo", campoTitulo.getText().toString());
                        intent.putExtra("enlace", campoEnlace.getText().toString());
                        intent.putExtra("descripcion", campoDescripcion.getText().toString());
                        intent.putExtra("fechaFin", campoFechaFin.getText().toString());
                        intent.putExtra("nombreTipo", nombreTipo);
                        intent.putExtra("cp", cp);
                        intent.putExtra("localidad", localidad);
                        intent.putExtra("editOpt", editOpt);

                        String globalImagen = globalPath;
                        if (absoluteImagePath != null && !absoluteImagePath.equals("null")) {
                            // No new image was picked: reuse the offer's stored image URL, flagged
                            // with img "true" and its stored width and height.
                            if (globalImagen == null) {
                                intent.putExtra("imagen", oferta.getImagen());
                                intent.putExtra("img", "true");
                                intent.putExtra("ancho", oferta.getAnchoImagen());
                                intent.putExtra("alto", oferta.getAltoImagen());
                            } else {
                                if (filePath != null && filePath.equals(oferta.getImagen())) {
                                    intent.putExtra("imagen", globalImagen);
                                    intent.putExtra("img", "true");
                                    intent.putExtra("ancho", oferta.getAnchoImagen());
                                    intent.putExtra("alto", oferta.getAltoImagen());

                                } else {
                                    // A newly picked image goes out as its local path with no img
                                    // flag or size, and absoluteImagePath keeps that path for
                                    // later taps.
                                    absoluteImagePath = globalImagen;
                                    intent.putExtra("imagen", absoluteImagePath);
                                }
                            }
                        } else {
                            // Same choice, keyed on whether the picked path equals the stored
                            // image URL.
                            if (globalImagen.equals(oferta.getImagen())) {
                                intent.putExtra("imagen", globalImagen);
                                intent.putExtra("img", "true");
                                intent.putExtra("ancho", oferta.getAnchoImagen());
                                intent.putExtra("alto", oferta.getAltoImagen());
                            } else {
                                absoluteImagePath = globalImagen;
                                intent.putExtra("imagen", absoluteImagePath);
                            }
                        }

                        ArrayList<String> listaCheck = new ArrayList<String>();
                        if (lunes.isChecked()) {
                            listaCheck.add("1");
                        }
                        if (martes.isChecked()) {
                            listaCheck.add("2");
                        }
                        if (miercoles.isChecked()) {
                            listaCheck.add("3");
                        }
                        if (jueves.isChecked()) {
                            listaCheck.add("4");
                        }
                        if (viernes.isChecked()) {
                            listaCheck.add("5");
                        }
                        if (sabado.isChecked()) {
                            listaCheck.add("6");
                        }
                        if (domingo.isChecked()) {
                            listaCheck.add("7");
                        }



                        intent.putExtra("nombre", nombre);
                        intent.putExtra("creditos", numCreditos);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("telefono", telefono);
                        intent.putExtra("idComercio", idComercio);
                        intent.putExtra("idOferta", idOferta);
                        intent.putExtra("idOferta", idOferta);
                        intent.putExtra("listaCheck", listaCheck);
                        // No plan check here: edits of an existing offer go straight to
                        // DetalleOferta.
                        startActivity(intent);
                    }
                }
            });
            
            
        }

        // The end-date field and both date buttons open the same picker, which writes into
        // campoFechaFin.
        campoFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        btnFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        btnFechaFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        final ScrollView sv = (ScrollView) findViewById(R.id.scroll);
        String valor = getIntent().getStringExtra("oferta");
        // post() defers the scroll until after layout, so the form opens at the top. Both branches
        // do this; edit mode also clears the title's focus first.
        if(valor != null && !getIntent().getStringExtra("oferta").equals("")){
            campoTitulo.clearFocus();
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, 0);
                }
            });
        } else {
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, 0);
                }
            });
        }


    }

    /**
     * Fetches the plan data for idComercio by POSTing four fields to the API's
     * get_credits_commerce endpoint. It returns the raw response body, or null when the request
     * throws IOException. It reads the outer activity's idComercio, so it must run after onCreate
     * has set that field.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetCreditosAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String codigoApp = Metodos.getCodigoApp();
            String numero = "523654789";
            String codigoLicencia = idComercio;
            String coordenadasStr = "45.69173,-5.29182";


            String url = Metodos.getUrlApi()+"get_credits_commerce";


            // LinkedHashMap keeps the insertion order of the form fields handed to makePost.
            LinkedHashMap<String, String> args = new LinkedHashMap<>();
            args.put("coordenada", coordenadasStr);
            args.put("telefono", numero);
            args.put("codigo", codigoLicencia);
            args.put("app", codigoApp);

            String jsonResponse = null;
            try {
                jsonResponse = HttpRequest.makePost(url, args, "get_credits");
                Log.e("RESULTADO", jsonResponse);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }

    /**
     * Copies fecha_cad from the response JSON into numCreditos. On JSONException the field keeps
     * its previous value, which is null on first load.
     */
    private void getResult(String jsonCreditos) {
        try {
            JSONObject campo =  new JSONObject(jsonCreditos);

            numCreditos = campo.getString("fecha_cad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renewal dialog built from a custom layout. It shows the plan date and state, and offers
     * contact, renew and close buttons.
     */
    private void alertNoCreditos(){
        AlertDialog.Builder dialogPersonalizado = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View dialogPersona = null;
        dialogPersona = inflater.inflate(R.layout.modal_renovar_tarifas, null);

        // This local TextView shadows the numCreditos field, so the field is reached as
        // this.numCreditos below.
        TextView numCreditos = (TextView) dialogPersona.findViewById(R.id.txtCreditos);
        final TextView txtEstado = (TextView) dialogPersona.findViewById(R.id.textView69);
        final TextView txtEstado2 = (TextView) dialogPersona.findViewById(R.id.textView22);
        TextView nombre = (TextView) dialogPersona.findViewById(R.id.txtSaldoInicial);
        TextView direccion = (TextView) dialogPersona.findViewById(R.id.textView10);
        Button btnRenovar = (Button) dialogPersona.findViewById(R.id.btnRenovar);
        Button btnClose = (Button) dialogPersona.findViewById(R.id.btnCLose);

        String creditos = this.numCreditos;
        // The server value "0000" is treated as a plan never activated: an arrow replaces the date
        // and the button reads ACTIVAR.
        if(this.numCreditos.equals("0000")){
            numCreditos.setText("----->");
            txtEstado.setText(txtEstado.getText().toString());
            txtEstado2.setText("INACTIVO");
            btnRenovar.setText("ACTIVAR");
            nombre.setText("Tu Plan de Ofertas está inactivo");
            direccion.setText("Actívalo o contacta con nosotros");
        } else {
            numCreditos.setText(this.numCreditos);

            SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");

            try {
                Date addDate = formateador.parse(creditos);
                Calendar fechaActual = Calendar.getInstance();

                // Same before-midnight rule as the form: ACTIVO HASTA with AMPLIAR, otherwise
                // CADUCÓ EL with RENOVAR. An unparsable date leaves the layout's defaults in
                // place.
                if(fechaActual.getTime().before(addDate)) {
                    txtEstado.setText(txtEstado.getText().toString());
                    txtEstado2.setText("ACTIVO\nHASTA");
                    btnRenovar.setText("AMPLIAR");
                } else {
                    txtEstado.setText(txtEstado.getText().toString());
                    txtEstado2.setText("CADUCÓ\nEL");
                    btnRenovar.setText("RENOVAR");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        //CONTACTAR using External Dialog
        dialogPersona.findViewById(R.id.btnContactar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalFragment modal = new ModalFragment();
                modal.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                modal.show(fragmentManager, "Sample Fragment");
            }
        });

        //RENOVAR TARIFAS
        dialogPersona.findViewById(R.id.btnRenovar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity main = new MainActivity();

                //ADD ESTADISTICA
                main.addEstadistica("0", "0", "9", "1", PublicarOferta2.this.getApplicationContext());

                String codigoApp = Metodos.getCodigoApp();
                String url = "https://castro-urdiales.fensatix.com/comprar.php?pago=1&app="+ Metodos.codificarBase64(codigoApp)+"&comercio="+ Metodos.codificarBase64(idComercio)+"&usuario="+Metodos.codificarBase64(idUsuario)+"&tipo="+Metodos.codificarBase64("1");

                Intent intent = new Intent(PublicarOferta2.this, Navegador.class);
                // Cargamos la URL en el intent
                intent.putExtra("url", url);
                intent.putExtra("anterior", "Mi Cuenta de Negocio");

                // Y arrancamos el activity
                startActivity(intent);
            }
        });


        dialogPersonalizado.setView(dialogPersona);

        // Created before the close button's listener is set, so that listener can capture the
        // dialog and cancel it.
        final AlertDialog alertDialogPersonalizado = dialogPersonalizado.create();

        alertDialogPersonalizado.show();


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogPersonalizado.cancel();
            }
        });
    }

    /**
     * Registers the connectivity receiver each time the screen comes back. onPause unregisters it,
     * so the two calls must stay paired, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2");
        super.onResume();
        this.registerReceiver(receiver, intentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(receiver);
    }

    /**
     * Finishes without calling super; the Up button in onOptionsItemSelected also routes here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runtime permission checks apply from API 23; below that, nothing is asked. When access is
     * already granted, it returns without showing a prompt.
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return;
            else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else return;
    }


    /**
     * Opens a date picker that starts at today. Once the user confirms, it writes the chosen end
     * date into campoFechaFin in the long "weekday, day de month de year" form.
     */
    private void datePicker(){

        // Use the current date as the default date in the picker
        final Calendar c = new GregorianCalendar();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // Uses the deprecated Date(year, month, day) constructor. onDateSet builds its date the
        // same way, so the two compare on equal terms.
        final Date currentDate = new Date(year, month, day);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day){
                SimpleDateFormat formateador = new SimpleDateFormat("EEEE");
                Date dateAux = new Date(year, month, day-1);
                Date diaUsuario = new Date(year, month, day);
                Calendar cal = new GregorianCalendar();
                cal.setTime(dateAux);

                String fecha = formateador.format(dateAux);

                // Metodos.capitalice is applied to the weekday name before it goes into the text.
                fecha = Metodos.capitalice(fecha);

                // A chosen day before today leaves the field unchanged, while today itself is
                // accepted. Months arrive 0-based, so day 5 of month index 2 prints "<weekday>, 5
                // de " + getNameOfMonth(3) + " de " + year.
                if(currentDate.getTime() <= diaUsuario.getTime()) {
                    dateTime = fecha + ", " + day + " de " + Metodos.getNameOfMonth(month+1) + " de " + year;
                    campoFechaFin.setText(dateTime);
                }
            }
        }, year, month, day);

        DatePicker picker = dialog.getDatePicker();

        // The picker's minimum is dateInicio when set, otherwise the current time minus 100 ms.
        if(dateInicio != null){
            Calendar cal = new GregorianCalendar();
            cal.setTime(dateInicio);
            picker.setMinDate(cal.getTimeInMillis() - 100);
        } else {
            try {
                picker.setMinDate(System.currentTimeMillis() - 100);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setFirstDayOfWeek exists only from API 21, hence the version check; weeks then start
            // on Monday.
            picker.setFirstDayOfWeek(Calendar.MONDAY);
        }

        dialog.show();
    }

    /**
     * Forwards every permission result to imageutils, including the storage request made with
     * STORAGE_PERMISSION_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    /**
     * Called with the picked or captured image. It shows the image, saves a copy, resolves the
     * file's real path into globalPath for the next button, and resizes the image view to the
     * screen width and a computed height.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        this.bitmap = file;
        this.iv_attachment.setImageBitmap(file);
        // A copy of the picked bitmap is written under a "Fensatix" folder in external storage,
        // which is why storage permission is requested at start.
        String path = Environment.getExternalStorageDirectory() + File.separator + "Fensatix" + File.separator;
        imageutils.createImage(file, filename, path, false);


        // Below API 19 the content URI is resolved with RealPathUtil's API 11–18 method; from API
        // 19 its API 19 method is used.
        if(Build.VERSION.SDK_INT < 19){
            globalPath = RealPathUtil.getRealPathFromURI_API11to18(this, uri);
        }else {
            globalPath = RealPathUtil.getRealPathFromURI_API19(this, uri);
        }

        Double imageWidth = Double.valueOf(file.getWidth());
        Double imageHeight = Double.valueOf(file.getHeight());

        // The height comes from the bitmap's own size and the usable screen box, as in the prefill
        // paths.
        Double newHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, imageWidth, imageHeight);

        iv_attachment.getLayoutParams().height = newHeight.intValue();
        iv_attachment.getLayoutParams().width = screenWidth.intValue();

        iv_attachment.setImageBitmap(bitmap);
        iv_attachment.setVisibility(View.VISIBLE);
        // The camera prompt is hidden once an image is shown.
        txtCamera.setVisibility(View.GONE);
    }



    /**
     * Lets imageutils handle the camera and gallery results that imagepicker started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageutils.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The action bar's Up arrow behaves like Back and finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the start time for the app-start trace before the normal onStart runs.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta2");
        super.onStart();
    }
}
