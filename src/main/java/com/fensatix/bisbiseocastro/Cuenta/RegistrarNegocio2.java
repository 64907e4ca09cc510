/*
 * Collects the legal and contact details needed to verify a business, checks them, and sends them
 * to the verificate_commerce web service as a multipart upload, together with the business data
 * from the launching Intent and an optional photo. onCreate fills the form from the Intent extras
 * and the IMEI preferences and wires the buttons. Enviar validates the fields in a fixed order,
 * then runs GetFilesAndUpload, whose background step builds an encoded body and calls
 * uploadMultipart. The upload library reports back through the UploadStatusDelegate methods,
 * reached via uploadReceiver, which is registered between onResume and onPause. mProgressDialog,
 * opened before the upload, is closed by every outcome path: onCompleted parses the reply in
 * onFullBackPressed, while errors, cancellations and uploads that cannot start end in showAlert.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.app.ProgressDialog;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.TerminosCondiciones;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SingleUploadBroadcastReceiver;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.LinkedHashMap;
import java.util.Map;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

/**
 * Implements UploadStatusDelegate because uploadMultipart hands this activity to uploadReceiver as
 * its delegate, so the upload's completion, error and cancellation come back to these methods.
 */
public class RegistrarNegocio2 extends AppCompatActivity implements UploadStatusDelegate {

    private static final String TAG = "AndroidUploadService";
    /**
     * Request code passed to ActivityCompat.requestPermissions so a permission result can be
     * matched to this storage request.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    protected NotificationCompat.Builder mBuilder;
    protected GestorDB gestorDB;
    /**
     * Business data received as Intent extras in onCreate and read later on the AsyncTask worker
     * thread in doInBackground, where it becomes codigo and data_1 to data_9.
     */
    private String nombreComercio;
    private String idComercio;
    private String direccion;
    private String cp;
    private String telefono;
    private String descPrincipal;
    private String txtPoblacion;
    private String txtTipo;
    /**
     * Local path of the business photo; onCreate turns null or blank into the literal "null",
     * which uploadMultipart reads as no photo.
     */
    private String filePath;
    private String latitud;
    private String longitud;
    /**
     * Body of the server reply, stored by onCompleted and parsed as JSON by onFullBackPressed
     * instead of being passed as a parameter.
     */
    private String resultadoHttp;
    private GetFilesAndUpload files;
    /**
     * Created in onPreExecute; the outcome handlers dismiss it, so they rely on onPreExecute
     * having run before any upload result arrives.
     */
    ProgressDialog mProgressDialog;
    /**
     * Set by each showAlert call before its dialog is shown and read by that dialog's Aceptar
     * button, so a later showAlert call overwrites it.
     */
    Boolean resultBoolHttp;
    private int PICK_IMAGE_REQUEST = 1;
    private Bitmap bitmap;
    private Uri uriFilePath;
    /**
     * Created once per activity; registered in onResume and unregistered in onPause, and
     * uploadMultipart sets its delegate and upload ID before each upload starts.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();

    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * Connectivity-change broadcast that receiver is registered for while the activity is resumed.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reports this activity's create time to the Firebase Performance app start trace; onStart
        // and onResume report their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio2");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_negocio2);

        // CARGAMOS LA BARRA SUPERIOR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // COMPROBACIÓN CONEXIÓN A INTERNET CON BROADCASTRECEIVER
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // The no-internet panel is set once here from the current state; later changes are left to
        // receiver, registered in onResume.
        if(Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // ACCIONES DEL ACTION BAR
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme supplies none; the up arrow it enables is handled
        // in onOptionsItemSelected.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Verifica tu negocio");
        }

        // BOTÓN FLECHA ATRÁS
        LinearLayout btnVolver = (LinearLayout) findViewById(R.id.btnVolver);
        Typeface fontAwesomeFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(btnVolver.getChildAt(0), fontAwesomeFont);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // RECOGEMOS TODOS LOS VALORES DEL INTENT
        idComercio = getIntent().getStringExtra("idComercio");
        nombreComercio = getIntent().getStringExtra("nombreComercio");
        direccion = getIntent().getStringExtra("direccion");
        cp = getIntent().getStringExtra("cp");
        telefono = getIntent().getStringExtra("telefono");
        descPrincipal = getIntent().getStringExtra("descPrincipal");
        txtPoblacion = getIntent().getStringExtra("txtPoblacion");
        txtTipo = getIntent().getStringExtra("txtTipo");
        filePath = getIntent().getStringExtra("filePath");
        latitud = getIntent().getStringExtra("latitud");
        longitud = getIntent().getStringExtra("longitud");

        // OBTENEMOS LAS VARIABLES GLOBALES
        SharedPreferences settings = getSharedPreferences("IMEI", 0);
        String idCliente = settings.getString("id", "");
        String nombreClienteUser = settings.getString("nombre", "");
        String emailCliente = settings.getString("email", "");
        String telCliente = settings.getString("tel", "");

        // A missing or blank extra becomes the literal string "null", so later code can call
        // filePath.equals without a null check; for example an extra of "  " becomes "null" and
        // the upload goes out without a file.
        if(filePath == null || filePath.trim().equals("")){
            filePath = "null";
        }

        EditText etNombreComercio = (EditText) findViewById(R.id.nombreComercio);
        final EditText etRazonSocial = (EditText) findViewById(R.id.razonSocial);
        final EditText etNif = (EditText) findViewById(R.id.nifEmpresa);
        final EditText etNombre = (EditText) findViewById(R.id.nombre);
        final EditText etUsuario = (EditText) findViewById(R.id.usuario);
        final EditText etTelefono = (EditText) findViewById(R.id.telefono);
        final EditText etEmail = (EditText) findViewById(R.id.email);
        final CheckBox checkBox  = (CheckBox) findViewById(R.id.checkBox);
        // Keeps the soft keyboard hidden when the form opens even though it has editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        etUsuario.setText(nombreClienteUser);
        etTelefono.setText(telCliente);
        etEmail.setText(emailCliente);
        // The business name comes from the previous screen and is shown read-only: neither
        // clickable nor focusable.
        etNombreComercio.setText(nombreComercio);
        etNombreComercio.setClickable(false);
        etNombreComercio.setFocusable(false);

        // The user name field is locked only when preferences already hold a non-blank name;
        // otherwise the user types it.
        if(nombreClienteUser != null && !nombreClienteUser.trim().equals("")){
            etUsuario.setClickable(false);
            etUsuario.setFocusable(false);
        }

        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order and only the first failure is reported: all six
                // fields non-blank after trimming, then email, then mobile phone, then NIF length,
                // then the conditions checkbox. For example, a form with every field filled but
                // the 7-character NIF 1234567 passes the email and phone checks and stops at "El
                // nif no es correcto", while 12345678Z passes.
                if(!etRazonSocial.getText().toString().trim().equals("")
                        && !etNif.getText().toString().trim().equals("")
                        && !etNombre.getText().toString().trim().equals("")
                        && !etUsuario.getText().toString().trim().equals("")
                        && !etTelefono.getText().toString().trim().equals("")
                        && !etEmail.getText().toString().trim().equals(""))
                {
                    if(Metodos.validarEmail(etEmail.getText().toString())){
                        if(Metodos.validarTelefonoMovil(etTelefono.getText().toString().trim())){
                            // Only the trimmed length is checked, at least 8 characters; the NIF's
                            // content is not validated here.
                            if(etNif.getText().toString().trim().length() >= 8){
                                if(checkBox.isChecked()){
                                    // The upload reads the photo, so with no storage permission
                                    // Enviar asks for it and sends nothing until it is granted.
                                    if(!filePath.equals("null") && ContextCompat.checkSelfPermission(RegistrarNegocio2.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                                        requestStoragePermission();
                                        return;
                                    }
                                    // A new task is created on each valid press because an
                                    // AsyncTask instance can be executed only once. The six values
                                    // go in as entered, untrimmed, and arrive as datos[0] to
                                    // datos[5] in doInBackground.
                                    files = new GetFilesAndUpload();
                                    files.execute(etRazonSocial.getText().toString(),
                                            etNif.getText().toString(),
                                            etNombre.getText().toString(),
                                            etUsuario.getText().toString(),
                                            etTelefono.getText().toString(),
                                            etEmail.getText().toString());
                                }else{
                                    // The empty listener only closes the dialog, leaving the form
                                    // as it was so the user can correct it; the other error
                                    // dialogs below work the same way.
                                    new AlertDialog.Builder(RegistrarNegocio2.this)
                                            .setTitle("Upsss...")
                                            .setMessage("Debe aceptar las condiciones del servicio")
                                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface arg0, int arg1) {
                                                }
                                            })
                                            .setIcon(R.drawable.bocadillo)
                                            .show();
                                }
                            }else{
                                new AlertDialog.Builder(RegistrarNegocio2.this)
                                        .setTitle("Upsss...")
                                        .setMessage("El nif no es correcto")
                                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface arg0, int arg1) {
                                            }
                                        })
                                        .setIcon(R.drawable.bocadillo)
                                        .show();
                            }
                        }else{
                            new AlertDialog.Builder(RegistrarNegocio2.this)
                                    .setTitle("Upsss...")
                                    .setMessage("Debe añadir un número de teléfono correcto")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    })
                                    .setIcon(R.drawable.bocadillo)
                                    .show();
                        }
                    }else{
                        new AlertDialog.Builder(RegistrarNegocio2.this)
                                .setTitle("Upsss...")
                                .setMessage("Debe añadir un email correcto")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                })
                                .setIcon(R.drawable.bocadillo)
                                .show();
                    }
                }else{
                    new AlertDialog.Builder(RegistrarNegocio2.this)
                            .setTitle("Upsss...")
                            .setMessage("Todos los campos son obligatorios")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        });

        // Builds a modal listing the benefits of verification; each point is a colorPrimary span
        // followed by a black span, joined in a SpannableStringBuilder so one TextView shows both
        // colours.
        findViewById(R.id.btnVentajas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegistrarNegocio2.this);
                View ventana = getLayoutInflater().inflate(R.layout.ventaja_modal, null);

                Button btnClose = (Button) ventana.findViewById(R.id.btnClose);

                // PUNTO 1
                SpannableStringBuilder punto1 = new SpannableStringBuilder();
                SpannableString azul1 = new SpannableString("1. Actualizar gratis la información de tu negocio");
                // Flag 0 with the range 0 to length colours the whole string, and the span travels
                // with the text when it is appended to the builder.
                azul1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul1.length(), 0);
                punto1.append(azul1);
                SpannableString negro1 = new SpannableString(", tus datos de contacto y horarios, para que tus clientes te encuentren en segundos.");
                negro1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro1.length(), 0);
                punto1.append(negro1);
                TextView txtPunto1 = (TextView) ventana.findViewById(R.id.punto1);
                txtPunto1.setText(punto1, TextView.BufferType.SPANNABLE);

                // PUNTO 2
                SpannableStringBuilder punto2 = new SpannableStringBuilder();
                SpannableString azul2 = new SpannableString("2. Aparecer en las primeras posiciones de tu categoría. ");
                azul2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul2.length(), 0);
                punto2.append(azul2);
                SpannableString negro2 = new SpannableString("Los negocios con ofertas activas y los verificados con su ficha actualizada, aparecen por delante del resto de negocios.");
                negro2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro2.length(), 0);
                punto2.append(negro2);
                TextView txtPunto2 = (TextView) ventana.findViewById(R.id.punto2);
                txtPunto2.setText(punto2, TextView.BufferType.SPANNABLE);

                // PUNTO 3
                SpannableStringBuilder punto3 = new SpannableStringBuilder();
                SpannableString azul3 = new SpannableString("3. Publicar gratis cualquier evento ");
                azul3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul3.length(), 0);
                punto3.append(azul3);
                SpannableString negro3 = new SpannableString("que organices o quieras dar a conocer.");
                negro3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro3.length(), 0);
                punto3.append(negro3);
                TextView txtPunto3 = (TextView) ventana.findViewById(R.id.punto3);
                txtPunto3.setText(punto3, TextView.BufferType.SPANNABLE);

                // PUNTO 4
                SpannableStringBuilder punto4 = new SpannableStringBuilder();
                SpannableString azul4 = new SpannableString("4. Publicar en segundos tus ofertas del día con foto incluida");
                azul4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul4.length(), 0);
                punto4.append(azul4);
                SpannableString negro4 = new SpannableString(", para ayudarte a vender más y mejor.");
                negro4.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro4.length(), 0);
                punto4.append(negro4);
                TextView txtPunto4 = (TextView) ventana.findViewById(R.id.punto4);
                txtPunto4.setText(punto4, TextView.BufferType.SPANNABLE);

                // PUNTO 5
                SpannableStringBuilder punto5 = new SpannableStringBuilder();
                SpannableString azul5 = new SpannableString("5. Difundir tus ofertas y promociones. ");
                azul5.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul5.length(), 0);
                punto5.append(azul5);
                SpannableString negro5 = new SpannableString("Diariamente, los usuarios recibirán en su móvil las mejores ofertas de alimentación, ocio, restaurantes, salud, belleza y muchas más.");
                negro5.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro5.length(), 0);
                punto5.append(negro5);
                TextView txtPunto5 = (TextView) ventana.findViewById(R.id.punto5);
                txtPunto5.setText(punto5, TextView.BufferType.SPANNABLE);

                // PUNTO 6
                SpannableStringBuilder punto6 = new SpannableStringBuilder();
                SpannableString azul6 = new SpannableString("6. Ampliar el impacto del boca a boca. ");
                azul6.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul6.length(), 0);
                punto6.append(azul6);
                SpannableString negro6 = new SpannableString("Los usuarios podrán compartir tus eventos y ofertas con sus amigos, por whatsapp, twitter o en su facebook personal, para que llegues a más clientes y generes más ventas.");
                negro6.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro6.length(), 0);
                punto6.append(negro6);
                TextView txtPunto6 = (TextView) ventana.findViewById(R.id.punto6);
                txtPunto6.setText(punto6, TextView.BufferType.SPANNABLE);

                // PUNTO 7
                SpannableStringBuilder punto7 = new SpannableStringBuilder();
                SpannableString azul7 = new SpannableString("NUESTRO EQUIPO TE AYUDA GRATIS A DARLE FORMA A TU FICHA. ");
                azul7.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul7.length(), 0);
                punto7.append(azul7);
                SpannableString negro7 = new SpannableString("Si lo deseas, cargaremos la foto, los datos de tu negocio y publicaremos contigo tu primera oferta del día. ");
                negro7.setSpan(new ForegroundColorSpan(Color.BLACK), 0, negro7.length(), 0);
                punto7.append(negro7);
                SpannableString azul7b = new SpannableString("Contacta con nosotros");
                azul7b.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, azul7b.length(), 0);
                punto7.append(azul7b);
                TextView txtPunto7 = (TextView) ventana.findViewById(R.id.punto7);
                txtPunto7.setText(punto7, TextView.BufferType.SPANNABLE);
                // Tapping the last point opens the same untitled ModalFragment as the top band of
                // the screen.
                txtPunto7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        FragmentManager manager = getSupportFragmentManager();
                        ModalFragment dialog = new ModalFragment();
                        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialog.show(manager, "Sample Fragment");
                    }
                });

                // AÑADE EL CUSTOMIZADO A LA VENTANA MODAL
                dialogBuilder.setView(ventana);
                // The dialog is created before btnClose gets its listener so the listener can
                // capture it and dismiss it.
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

            }
        });

        // Joins the prompt with the fa_phone and fa_envelope string resources, all in white,
        // separated by four spaces.
        TextView txtConsulta = (TextView) findViewById(R.id.textView50);
        SpannableStringBuilder consulta_texto = new SpannableStringBuilder();
        SpannableString consulta_texto0 = new SpannableString("Rellena el formulario con tus datos o contacta con nosotros:    ");
        consulta_texto0.setSpan(new ForegroundColorSpan(Color.WHITE), 0, consulta_texto0.length(), 0);
        consulta_texto.append(consulta_texto0);
        SpannableString consulta_texto2 = new SpannableString(getResources().getString(R.string.fa_phone));
        consulta_texto2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, consulta_texto2.length(), 0);
        consulta_texto.append(consulta_texto2);
        SpannableString consulta_texto_espacio = new SpannableString("    ");
        consulta_texto_espacio.setSpan(new ForegroundColorSpan(Color.WHITE), 0, consulta_texto_espacio.length(), 0);
        consulta_texto.append(consulta_texto_espacio);
        SpannableString consulta_texto3 = new SpannableString(getResources().getString(R.string.fa_envelope));
        consulta_texto3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, consulta_texto3.length(), 0);
        consulta_texto.append(consulta_texto3);
        txtConsulta.setText(consulta_texto, TextView.BufferType.SPANNABLE);

        // TEXTO POLITICA DE PRIVACIDAD
        SpannableStringBuilder textoPoliticaPriv = new SpannableStringBuilder();
        // Only "Condiciones de servicio" is coloured as a link, but the click listener is on the
        // whole TextView, so tapping anywhere in it opens TerminosCondiciones.
        SpannableString txtPoliticaPrivac = new SpannableString("Tengo autorización para administrar esta empresa y acepto las ");
        txtPoliticaPrivac.setSpan(new ForegroundColorSpan(Color.BLACK), 0, txtPoliticaPrivac.length(), 0);
        textoPoliticaPriv.append(txtPoliticaPrivac);
        SpannableString linkPoliticaPrivac = new SpannableString("Condiciones de servicio");
        linkPoliticaPrivac.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, linkPoliticaPrivac.length(), 0);
        textoPoliticaPriv.append(linkPoliticaPrivac);
        TextView txtPoliticaPrivac_2 = (TextView) findViewById(R.id.txtPoliticaPrivacidad);
        txtPoliticaPrivac_2.setText(textoPoliticaPriv, TextView.BufferType.SPANNABLE);

        findViewById(R.id.txtPoliticaPrivacidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(RegistrarNegocio2.this, TerminosCondiciones.class);
                startActivity(i);
            }
        });

        // CLICK EN TODA LA BANDA SUPERIOR
        // BOTÓN ALERTA
        LinearLayout btnAlert = (LinearLayout) findViewById(R.id.cajaTituloIconos);
        // The whole top band opens ModalFragment with no title, shown through the support
        // FragmentManager under the tag "Sample Fragment".
        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager manager = getSupportFragmentManager();
                ModalFragment dialog = new ModalFragment();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(manager, "Sample Fragment");
            }
        });
        // ICONO ALERTA
        LinearLayout linEstab = (LinearLayout) findViewById(R.id.cajaTituloIconos);
        // FontManager.markAsIconContainer is applied to the whole cajaTituloIconos layout, the
        // same view whose click listener was set above.
        Typeface fontawesomeFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(linEstab, fontawesomeFont);

    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio2");
        super.onStart();

    }

    /**
     * Runs the send in stages: onPreExecute opens the progress dialog on the main thread,
     * doInBackground builds the request body and calls uploadMultipart on a worker thread, and the
     * upload callbacks later close the dialog. doInBackground returns null.
     */
    private class GetFilesAndUpload extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the back key does not close it; its Aceptar button
            // lets the user leave for MainActivity without waiting for the upload's result.
            mProgressDialog = new ProgressDialog(RegistrarNegocio2.this);
            mProgressDialog.setTitle("Enviando solicitud");
            mProgressDialog.setMessage("Tu solicitud puede tardar varios segundos en subirse en función del peso de la fotografía. Recbirás una notificación cuando se haya subido");
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mProgressDialog.cancel();
                            Intent ir = new Intent(RegistrarNegocio2.this, MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the
                            // front, finishes the activities above it and delivers the intent to
                            // that instance instead of creating a new one; finish() then closes
                            // this screen as well.
                            ir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ir.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(ir);
                            finish();
                        }
                    });
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... datos) {

            Context mContext = getApplicationContext();
            SharedPreferences settings = mContext.getSharedPreferences("IMEI", 0);
            // This runs on the AsyncTask background thread. The permission request does not block;
            // a request with a photo only gets here once Enviar found the permission granted.
            requestStoragePermission();

            // The stored imei value is sent as the hash parameter; if none is stored, an empty
            // string is sent.
            String HASH = settings.getString("imei", "");
            String dirWebService = Metodos.getUrlApi()+"verificate_commerce";

            // Create Hashmap Params
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("codigo", idComercio);
            params.put("data_1", nombreComercio);
            params.put("data_2", txtTipo);
            params.put("data_3", direccion);
            params.put("data_4", cp);
            params.put("data_5", txtPoblacion);
            params.put("data_6", latitud);
            params.put("data_7", longitud);
            params.put("data_8", telefono);
            params.put("data_9", descPrincipal);
            params.put("app", Metodos.getCodigoApp());
            params.put("data_11", datos[0]);
            params.put("data_12", datos[1]);
            params.put("data_13", datos[2]);
            params.put("data_14", datos[3]);
            params.put("data_15", datos[4]);
            params.put("data_16", datos[5]);
            params.put("hash", HASH);

            String parametros = "";
            for(String key : params.keySet()){

                String linea = key +"="+ Metodos.codificarBase64(params.get(key))+"*/*";
                parametros += linea;
            }

            // The concatenated string is passed through Metodos.codificarBase64 again, so each
            // value is encoded twice: once on its own and once as part of the body.
            String body = Metodos.codificarBase64(parametros);

            String file = filePath;
            // Math.random() * 100 is a double in [0, 100), so the ID is a decimal string such as
            // 42.87315...; uploadMultipart uses this same string as the request's upload ID and
            // hands it to uploadReceiver.
            String idneedUpdate = String.valueOf(Math.random() * 100);
            // data_verification_new_commerce is the form field that carries the body and
            // commerce_verifi the field name for the photo; the call returns once the request has
            // started or has failed to start.
            uploadMultipart(mContext, dirWebService, "data_verification_new_commerce", body, file, idneedUpdate, "commerce_verifi");

            // No onPostExecute is defined, so the progress dialog opened in onPreExecute stays up.
            // It closes only in onFullBackPressed, when uploadMultipart cannot start the upload, in
            // showAlert's button, or through its own Aceptar button.
            return null;
        }
    }

    /**
     * On API 23 and above asks for READ_EXTERNAL_STORAGE only when it is not yet granted; below 23
     * it does nothing, since storage permission is granted at install time there. The request is
     * asynchronous and nothing here waits for its result.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            } else {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

        // getBodyAsString turns the raw response bytes into text; onFullBackPressed then reads it
        // from resultadoHttp.
        resultadoHttp = serverResponse.getBodyAsString();
        Log.e("RESULTADO", "|"+resultadoHttp+"|");
        onFullBackPressed();
    }

    /**
     * No upload callback follows an upload that cannot be started, so the failure is shown here,
     * on the main thread.
     */
    private void subidaNoIniciada() {
        // uploadMultipart is called from the AsyncTask worker thread, and the progress dialog and
        // alerts may only be touched on the main thread, so both steps are posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                showAlert(1, "");
            }
        });
    }

    /**
     * Points uploadReceiver at this activity, sets the notification text and icons for each upload
     * state, then starts a multipart request with either the body alone or the body plus the photo
     * file. Start failures go to subidaNoIniciada; later results arrive through the delegate
     * methods.
     */
    public void uploadMultipart(final Context context,
                                        final String serverUrl,
                                        final String nombreParam,
                                        final String parametro,
                                        final String filePathLocal,
                                        final String idneedUpdate,
                                        String idPostFoto) {

        // Delegate and ID are set before either request is built, so the receiver already knows
        // this upload when the request starts.
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(idneedUpdate);

        UploadNotificationConfig config = new UploadNotificationConfig();
        config.setTitleForAllStatuses("Fensatix Castro Urdiales");
        config.getProgress().message = "Enviando solicitud de verificación";
        config.getCompleted().message = "¡Enhorabuena! Tu formulario se ha enviado correctamente. En breve contactaremos contigo";
        config.getError().message = "Error al enviar la solicitud de verificación";
        config.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        // autoClear removes the notification once the upload completes, is cancelled or fails; the
        // progress state has no such setting here.
        config.getCompleted().autoClear = true;
        config.getCancelled().autoClear = true;
        config.getError().autoClear = true;

        // null, the literal "null" and "" all select the request without a file.
        if(filePathLocal == null || filePathLocal.equals("null") || filePathLocal.equals("")){

            try {
                // The security hash and the encoded body are the only form fields; replaceAll
                // strips every newline from the body before it is sent, and setMaxRetries(2) lets
                // the library retry a failed attempt up to two times.
                new MultipartUploadRequest(context, idneedUpdate, serverUrl)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(nombreParam, parametro.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload(); //Starting the upload
            } catch (Exception exc) {
                exc.printStackTrace();
                subidaNoIniciada();
            }
        }else{

            try {
                // Same request as above plus the photo under the field name in idPostFoto; an
                // exception from addFileToUpload or startUpload is caught and reported through
                // subidaNoIniciada.
                new MultipartUploadRequest(context, idneedUpdate, serverUrl)
                        .addFileToUpload(filePathLocal, idPostFoto)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(nombreParam, parametro.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload(); //Starting the upload
            } catch (Exception exc) {
                exc.printStackTrace();
                subidaNoIniciada();
            }
        }
    }

    /**
     * Progress is shown only by the upload notification set up in uploadMultipart; nothing on
     * screen changes.
     */
    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    /**
     * An error and a cancellation end the same way: the progress dialog closes and the generic
     * retry message appears.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        mProgressDialog.dismiss();
        showAlert(1, "");
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        mProgressDialog.dismiss();
        showAlert(1, "");
    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio2");
        super.onResume();
        // Both receivers are registered here and unregistered in onPause, so each resume's
        // registration has a matching unregistration.
        uploadReceiver.register(this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        unregisterReceiver(receiver);
    }


    // MENU ACTION BAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action bar's up arrow behaves like the back key and btnVolver.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Acción cuando pulsa la tecla back-button
    @Override
    public void onBackPressed() {

        // Back only finishes this screen, so the previous activity in the task is shown again.
        finish();
    }

    /**
     * Handles a completed upload: closes the progress dialog and reads resultadoHttp as a JSON
     * object. A resultado of "true" opens the confirmation modal, any other value shows the
     * server's explicacion text, and a body that is not JSON or lacks either key throws and ends
     * in the generic error.
     */
    private void onFullBackPressed() {

        // QUITAR LA VENTANA DE CARGA CON EL PROGRESSDIALOG
        mProgressDialog.dismiss();

        Log.e("RESULTADO", "|"+resultadoHttp+"|");

        try {
            // For {"resultado":"false","explicacion":"NIF duplicado"} the user sees "NIF
            // duplicado"; for a plain-text or HTML body the constructor throws and showAlert(1,
            // "") runs.
            JSONObject jsonObjResultado = new JSONObject(resultadoHttp);
            String resultado = jsonObjResultado.getString("resultado");

            // JSONObject.getString converts non-string values, so a boolean true in the reply also
            // equals "true" here.
            if(resultado.equals("true")){

                // Creamos la ventanaModal
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();

                // Inflamos el diseño al crear el AlertDialog
                View alertLayout = inflater.inflate(R.layout.ventana_modal_fin_verificar_negocio, null);
                Button btnClose = (Button) alertLayout.findViewById(R.id.btnClose);

                // Añadimos el layout a la ventana
                dialogBuilder.setView(alertLayout);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                // Closing the modal opens a second information dialog; only its Aceptar leaves for
                // MainActivity, so this screen stays until the user confirms.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                        new AlertDialog.Builder(RegistrarNegocio2.this)
                                .setTitle("Información")
                                .setMessage("En breve contactaremos contigo para finalizar el proceso de verificación")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent ir = new Intent(RegistrarNegocio2.this, MainActivity.class);
                                        ir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        ir.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(ir);
                                        finish();
                                    }
                                })
                                .setIcon(R.drawable.bocadillo)
                                .show();
                    }
                });
            }else{
                showAlert(0, jsonObjResultado.getString("explicacion"));
            }

        }catch (Exception e){
            e.printStackTrace();
            showAlert(1, "");
        }
    }

    /**
     * tipo selects the title and message: 0 shows descripcion as sent by the server, 1 and any
     * unknown value show a generic retry message, 2 shows the success text with no title.
     * resultBoolHttp is reset to false first, so only case 2 makes Aceptar go to MainActivity;
     * otherwise Aceptar just closes the progress dialog and leaves the form for another try.
     */
    private void showAlert(int tipo, String descripcion){

        String titulo;
        String mensaje;
        resultBoolHttp = false;
        switch(tipo) {
            case 0:
                // JSON error
                titulo = "Upsss...";
                mensaje = descripcion;
                break;
            case 1:
                // JSON error
                titulo = "Upsss...";
                mensaje = "Error al recibir la solicitud, vuelva a intentarlo";
                break;
            case 2:
                // JSON correcto
                titulo = null;
                mensaje = "¡Enhorabuena! Tu formulario se ha enviado correctamente. En breve contactaremos contigo";
                resultBoolHttp = true;
                break;
            default:
                titulo = "Upsss...";
                mensaje = "Error al recibir la solicitud, vuelva a intentarlo";
                break;
        }

        new AlertDialog.Builder(RegistrarNegocio2.this)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // Read when the button is pressed, not when the dialog was built, so it
                        // holds the value from the most recent showAlert call.
                        if(resultBoolHttp){
                            mProgressDialog.dismiss();
                            Intent ir = new Intent(RegistrarNegocio2.this, MainActivity.class);
                            ir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ir.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(ir);
                            finish();
                        }else{
                            mProgressDialog.dismiss();
                        }
                    }
                })
                .setIcon(R.drawable.bocadillo)
                .show();

    }

}
