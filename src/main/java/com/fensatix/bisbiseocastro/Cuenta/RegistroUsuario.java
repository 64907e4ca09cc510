/*
 * Registration screen that collects a display name, mobile number and optional email, then posts
 * them with a stored device identifier to the server's update_user endpoint. The form cannot be
 * submitted until an IMEI is saved under "imei" in the "IMEI" preferences. When none is saved, the
 * activity prompts, requests READ_PHONE_STATE, reads and saves the IMEI, then recreates itself so
 * that onCreate reads the new value. The submit button checks the input in a fixed order and then
 * runs RegistrarUsuarioAsync: its background step builds the POST and its UI step turns the
 * server's "resultado" value into a welcome dialog or an error from showAlertView. A connectivity
 * receiver is registered only while the activity is resumed.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.TerminosCondiciones;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the registration form. Its fields are shared between onCreate's listeners and
 * the inner AsyncTask, which reads nombre, telefono and email after the submit handler has set
 * them.
 */
public class RegistroUsuario extends AppCompatActivity {

    /**
     * Broadcast receiver and filter built in onCreate, registered in onResume and unregistered in
     * onPause, so they must be created before the first onResume.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * Action string of the system connectivity broadcast, the only action added to intentFilter.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Submitted values. They are filled from the trimmed fields only after validation passes, just
     * before the task starts.
     */
    String tipo;
    String nombre;
    String telefono;
    String email;

    /**
     * Input fields looked up once in onCreate and read again on every submit click.
     */
    EditText campoNombre;
    EditText campoTelefono;
    EditText campoEmail;

    /**
     * Preferences file "IMEI". It survives the recreate in initFormRegistration, unlike the imei
     * field below.
     */
    protected SharedPreferences sharedpreferences;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    Button btnEnviar;

    /**
     * Helper instance that receives the IMEI through setImei. The static Metodos helpers are
     * called on the class instead.
     */
    Metodos metodo=new Metodos();
    /**
     * IMEI read in getImeiFunc. This instance's copy is lost when the activity is recreated, so
     * the upload reads the preference instead.
     */
    String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance app start trace before
        // the usual setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_usuario);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Opens the same preferences file that getImeiFunc writes and that RegistrarUsuarioAsync
        // reads.
        sharedpreferences = getSharedPreferences("IMEI", Context.MODE_PRIVATE);

        // Final so the submit listener below can capture it. Its value is fixed for this instance
        // and only changes after a recreate.
        final String imeiCod=sharedpreferences.getString("imei", "");

        Log.e("EL IMEI","|"+imeiCod+"|");

        // Empty string and the "Emulator99" marker, which getImeiFunc stores when the device
        // returns no IMEI, both count as having no usable identifier. Either one triggers the
        // permission prompt.
        if (imeiCod == null || imeiCod.equals("Emulator99")||imeiCod.equals("")) {
            // The "anterior" extra only picks the wording: "comercio" shows the
            // business-registration text, and any other value or no extra shows the publishing
            // text. Both dialogs behave the same way.
            if(getIntent().getStringExtra("anterior")!=null&&getIntent().getStringExtra("anterior").equals("comercio")) {
                new AlertDialog.Builder(this)
                        .setIcon(null)
                        .setTitle(null)
                        .setCancelable(false)
                        .setMessage("Fensatix es de acceso libre y sin registro. " +
                                "Pero para poder registrar un negocio necesitamos que nos concedas permisos." ).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves the screen, because the form cannot be sent without an
                        // identifier.
                        finish();
                    }
                })
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Accepting starts the permission request, or reads the IMEI right
                                // away if permission is already granted.
                                getImeiFunc();
                            }
                        })
                        .show();
            }else {
                // Same non-cancelable dialog as above, with the publishing message.
                new AlertDialog.Builder(this)
                        .setIcon(null)
                        .setTitle(null)
                        .setCancelable(false)
                        .setMessage("Fensatix es de acceso libre y sin registro. " +
                                "Pero para poder publicar necesitamos que nos concedas permisos." ).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getImeiFunc();
                            }
                        })
                        .show();
            }

        }


        // The receiver and filter must exist before onResume registers them.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // Shows the no-internet panel once, based on the state at creation. Later changes are left
        // to the registered receiver.
        if(Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }
        // Stores the optional "tipo" extra from the launching intent.
        tipo = getIntent().getStringExtra("tipo");

        campoNombre =(EditText) findViewById(R.id.campoNombre);
        campoTelefono =(EditText) findViewById(R.id.campoTelefono);
        campoEmail =(EditText) findViewById(R.id.campoEmail);


        // Final so the submit listener can read its checked state when clicked.
        final CheckBox checkTerminos = (CheckBox) findViewById(R.id.checkTerminos);

        // Submit handler. It checks, in order: identifier present, name and phone non-blank (code
        // 2), terms checked (code 3), phone valid (code 5), then email valid only if one was typed
        // (code 4). The first failure shows its alert and stops the rest.
        findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the value captured at creation, so a saved IMEI only counts after the
                // recreate triggered by getImeiFunc.
                if(imeiCod==null||imeiCod.equals("Emulator99")||imeiCod.equals("")) {
                    new AlertDialog.Builder(RegistroUsuario.this)
                            .setIcon(R.drawable.bocadillo)
                            .setTitle(null)
                            .setCancelable(false)
                            .setMessage("Fensatix es de acceso libre y sin registro. " +
                                    "Pero para poder publicar o registrar un negocio necesitamos que nos concedas permisos." ).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                     .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getImeiFunc();
                        }
                    })
                    .show();
                }else {
                    // Blank-only input such as "   " trims to "" and is rejected like an empty
                    // field.
                    if (campoNombre.getText().toString().trim().equals("") ||
                            campoTelefono.getText().toString().trim().equals("")) {
                        showAlertView(2);
                    } else if (!checkTerminos.isChecked()) {
                        showAlertView(3);
                    } else {
                        nombre = campoNombre.getText().toString().trim();
                        telefono = campoTelefono.getText().toString().trim();
                        // Phone format rules live in Metodos.validarMovil. A failure shows code 5.
                        if (Metodos.validarMovil(telefono)) {
                            // Email is optional. A non-blank entry must pass validarEmail, while a
                            // blank one is sent as an empty string.
                            if(campoEmail.getText()!=null&&!campoEmail.getText().toString().trim().equals("")) {
                                email = campoEmail.getText().toString().trim();

                                if (Metodos.validarEmail(email)) {
                                    new RegistrarUsuarioAsync().execute();
                                } else {
                                    showAlertView(4);
                                }
                            }else{
                                // Resets email so a value kept from an earlier submit on this
                                // instance is not sent again.
                                email="";
                                new RegistrarUsuarioAsync().execute();
                            }
                        } else {
                            showAlertView(5);
                        }

                    }
                }
            }
        });

        // Opens MigrarTelefonoActivity and keeps this screen on the back stack.
        findViewById(R.id.txtCambioTelefono).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistroUsuario.this, MigrarTelefonoActivity.class);
                startActivity(intent);
            }
        });

        // ### REGISTRATION

        SpannableStringBuilder registration=new SpannableStringBuilder();

        // Builds a three-part styled text: black lead, link-colored "ventajas" and a closing "!".
        // The builder is assembled here as local text.
        SpannableString strText1 = new SpannableString("¡Crea tu cuenta gratis y disfruta de todas las ");
        strText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strText1.length(), 0);
        registration.append(strText1);

        SpannableString strText2 = new SpannableString("ventajas");
        strText2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, strText2.length(), 0);
        registration.append(strText2);

        SpannableString strText3 = new SpannableString("!");
        strText1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strText1.length(), 0);
        registration.append(strText3);

        // ### FINAL REGISTRATION

        // ### TERM AND CONDICIONES
        SpannableStringBuilder terms=new SpannableStringBuilder();

        // Terms sentence: a black prefix followed by the link-colored names of the documents.
        SpannableString strTerms1 = new SpannableString("Acepto las ");
        strTerms1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strTerms1.length(), 0);
        terms.append(strTerms1);

        SpannableString strTerms2 = new SpannableString("Condiciones del servicio y la Política de privacidad");
        strTerms2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, strTerms2.length(), 0);
        terms.append(strTerms2);

        // ### FINAL TERM AND CONDICIONES

        // ################# EN CASTRO PODRAS

        SpannableStringBuilder punto1=new SpannableStringBuilder();

        // Each of the four benefit lines uses the same pattern: a verb in the primary color, then
        // black text, set as SPANNABLE on punto1 to punto4.
        SpannableString p1S1 = new SpannableString("Publicar");
        p1S1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, p1S1.length(), 0);
        punto1.append(p1S1);

        SpannableString p1S2 = new SpannableString(" cualquier noticia de interés sobre Castro Urdiales.");
        p1S2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, p1S2.length(), 0);
        punto1.append(p1S2);

        ((TextView) findViewById(R.id.punto1)).setText(punto1, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder punto2=new SpannableStringBuilder();

        SpannableString p2S1 = new SpannableString("Avisar");
        p2S1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, p2S1.length(), 0);
        punto2.append(p2S1);

        SpannableString p2S2 = new SpannableString(" de cualquier incidencia que veas en la ciudad.");
        p2S2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, p2S2.length(), 0);
        punto2.append(p2S2);

        ((TextView) findViewById(R.id.punto2)).setText(punto2, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder punto3=new SpannableStringBuilder();

        SpannableString p3S1 = new SpannableString("Difundir");
        p3S1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, p3S1.length(), 0);
        punto3.append(p3S1);

        SpannableString p3S2 = new SpannableString(" cualquier evento que organices o quieras dar a conocer");
        p3S2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, p3S2.length(), 0);
        punto3.append(p3S2);

        ((TextView) findViewById(R.id.punto3)).setText(punto3, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder punto4=new SpannableStringBuilder();

        SpannableString p4S1 = new SpannableString("Gestionar");
        p4S1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, p4S1.length(), 0);
        punto4.append(p4S1);

        SpannableString p4S2 = new SpannableString(" gratis la ficha de un negocio, establecimiento o asociación que representes");
        p4S2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, p4S2.length(), 0);
        punto4.append(p4S2);

        ((TextView) findViewById(R.id.punto4)).setText(punto4, TextView.BufferType.SPANNABLE);


        // Opens the terms and privacy screen. The checkbox state does not change here.
        findViewById(R.id.txtPoliticaPrivacidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegistroUsuario.this, TerminosCondiciones.class);
                startActivity(intent);
            }
        });


        // Enables the up arrow, which onOptionsItemSelected routes to onBackPressed, and sets the
        // title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mi Cuenta");
        }
        // Below API 19 the content view's background is set explicitly to the white color
        // resource.
        if (Build.VERSION.SDK_INT < 19) {
            findViewById(R.id.content_registro_usuario).setBackgroundDrawable(  ContextCompat.getDrawable(getApplicationContext(),R.color.white));

        }

    }

    // IMEI
    public  void getImeiFunc() {

        // Without the runtime permission, it asks for it and returns. The reply arrives in
        // onRequestPermissionsResult, which calls this method again when the permission is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }else{

            // Picks the IMEI call by API level: getImei(0) on 26 and later, getDeviceId(0) on 23
            // to 25, and getDeviceId() below that. Slot 0 is the first SIM slot.
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                imei=telephonyManager.getImei(0);  // Android 8+
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei=telephonyManager.getDeviceId(0);  // Android 6-7
                }else{
                    imei=telephonyManager.getDeviceId();  // older versions
                }
            }

            // A null result is stored as the "Emulator99" marker. onCreate and the submit handler
            // treat that marker the same as having no IMEI.
            if(imei==null){
                imei="Emulator99";
            }

            metodo.setImei(imei);
            setImei(imei);
            // apply writes asynchronously but updates the in-memory preferences at once, so the
            // onCreate that runs after the recreate already sees the new value.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("imei",imei);
            editor.apply();

            // Recreates the activity so onCreate starts again and captures the newly saved IMEI in
            // imeiCod.
            initFormRegistration();
        }
    }
    /**
     * Calls recreate on this activity. onCreate then reruns and repeats the IMEI check.
     */
    private void initFormRegistration() {
        recreateActivityCompat(RegistroUsuario.this);
    }

    /**
     * Calls Activity.recreate. The annotation suppresses lint's newer-API warning for that call.
     */
    @SuppressLint("NewApi")
    public  static void recreateActivityCompat(final Activity a) {

            a.recreate();

    }

    /**
     * Handles the reply to the READ_PHONE_STATE request. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // When the permission is granted, getImeiFunc now takes its read-and-save branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImeiFunc();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.bocadillo)
                        .setTitle(null)
                        .setCancelable(false)
                        .setMessage("Fensatix es de acceso libre y sin registro. "+
                                "Pero para poder publicar o registrar un negocio necesitamos que nos concedas permisos." ).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel recreates the activity instead of finishing. With no IMEI
                                // stored, the new onCreate shows its permission prompt again.
                                initFormRegistration();
                            }
                        })
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Accept asks for the permission again through getImeiFunc.
                                getImeiFunc();
                            }
                        })
                        .show();

            }
        }
    }

    @Override
    protected void onResume() {
        // Reports the resume time to the app start trace, then registers the receiver. onPause
        // unregisters it, so the two calls must stay paired.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario");
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume. Removing either call breaks the
        // pairing.
        unregisterReceiver(receiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow is handled as back, which finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    /**
     * Shows a dialog with one "Aceptar" button for each code: 0 send failed, 1 welcome, 2 missing
     * name or phone, 3 terms not accepted, 4 bad email, 5 bad mobile, 6 name taken, 7 phone taken.
     * Any other code shows nothing.
     */
    protected void showAlertView(int codigo) {
        if (codigo == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("No se ha podido registrar, vuelva a intentarlo").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if (codigo == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Información").setMessage("Bienvenido a fensatix").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if (codigo == 2) {
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("El nombre y el número de teléfono son obligatorios").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if (codigo == 3) {
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("Debe aceptar las Condiciones del servicio y la Política de Privacidad").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if (codigo == 4) {
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("Debe añadir un email correcto").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if(codigo==5){
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("Debe añadir un número de móvil correcto").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if(codigo==6){
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("Ese nombre ya existe, añada otro distinto").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }else if(codigo==7){
            AlertDialog alertDialog = new AlertDialog.Builder(RegistroUsuario.this).setTitle("Upsss...").setMessage("Ese número de teléfono ya existe, añada otro distinto").setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(R.drawable.bocadillo).show();
        }
    }

    /**
     * Sets the imei field. getImeiFunc calls this with the value it also saves to preferences.
     */
    public void setImei(String  imei){
        this.imei=imei;
    }
    public String getImei(){
        return imei;
    }

    @Override
    protected void onStart() {
        // Reports the start time to the app start trace before the usual onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario");
        super.onStart();
    }

    /**
     * Inner AsyncTask that sends the registration. The annotation suppresses lint's warning about
     * a non-static inner task holding a reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class RegistrarUsuarioAsync extends AsyncTask<String, String, String> {

        /**
         * Runs off the UI thread. It builds the form parameters, in insertion order, for the POST
         * to the API base URL plus "update_user" and returns the raw response, or null if an
         * IOException occurs.
         */
        @Override
        protected String doInBackground(String... strings) {
            String urlStr = Metodos.getUrlApi() + "update_user";
            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            // Reads the IMEI from preferences because the activity was recreated after saving it,
            // which leaves the imei field unset on this instance.
            SharedPreferences s = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String nomb=nombre;
            String telef=telefono;
            String mailMov=email;

            Log.e("EL IMEI DEL IONSERT","|"+s.getString("imei", "")+"|");
            String imEIalmacenado=s.getString("imei", "");

            // Fields go under fixed keys: "name" always carries the same fixed literal, while the
            // entered name goes under "spam", the phone under "hash" and the email under
            // "android". "data" and "key" each get their own call to getHashAleatorio, with key's
            // value Base64-encoded.
            params.put("name", "Pablo Ortega Ruiz");
            params.put("data", Metodos.getHashAleatorio());
            params.put("spam", nomb);

            params.put("key", Metodos.codificarBase64(Metodos.getHashAleatorio()));
            // The stored IMEI, which is empty if nothing was saved.
            params.put("serial", imEIalmacenado);  // Codigo unico del telefono
            params.put("hash", telef);
            params.put("app", Metodos.getCodigoApp());  // Codigo de la app
            params.put("android", mailMov);

            // Stays null when makePost throws. onPostExecute then shows code 0.
            String resultado = null;
            try {
                resultado = HttpRequest.makePost(urlStr, params, "data_user_update_conf");
                Log.e("EL IMEI DEL IONSERT","|"+resultado+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultado;
        }


        /**
         * Runs on the UI thread with doInBackground's result. It expects a JSON array whose first
         * object has a "resultado" string: "true" opens the welcome dialog, "nombre" shows code 6,
         * "numero" shows code 7, and anything else shows code 0.
         */
        @Override
        protected void onPostExecute(String result) {

            if (result == null) {
                showAlertView(0);
                return;
            }
            try {
                // A response that is not an array, is empty, or lacks "resultado" throws
                // JSONException and ends in code 0.
                JSONObject jsonObj = new JSONArray(result).getJSONObject(0);
                if (jsonObj.getString("resultado").equals("true")) {
                    AlertDialog.Builder dialogoBienvenido = new AlertDialog.Builder(RegistroUsuario.this);
                    dialogoBienvenido.setCancelable(false);
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflates the welcome layout with no parent because the dialog takes it
                    // through setView.
                    View dialogView = inflater.inflate(R.layout.modal_bienvenido, null);
                    TextView txtNombre=(TextView) dialogView.findViewById(R.id.txtNombre);
                    // Replaces the XXX marker in the layout text with a line break followed by the
                    // entered name.
                    String texto=txtNombre.getText().toString().replace("XXX","\n"+nombre);
                    txtNombre.setText(texto);

                    SpannableStringBuilder bienvenido=new SpannableStringBuilder();

                    SpannableString b1 = new SpannableString("Gracias por unirte a\n");
                    b1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, b1.length(), 0);
                    bienvenido.append(b1);

                    SpannableString b2 = new SpannableString("Fensatix Castro Urdiales");
                    b2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, b2.length(), 0);
                    bienvenido.append(b2);

                    ((TextView) dialogView.findViewById(R.id.punto1)).setText(bienvenido, TextView.BufferType.SPANNABLE);

                    dialogoBienvenido.setView(dialogView);

                    // The dialog cannot be dismissed by back or an outside touch, so btnFinal is
                    // the only way to leave it.
                    final AlertDialog alertDialog=dialogoBienvenido.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();


                    // The button is wired after show(). This works because dialogView is the same
                    // view instance the dialog displays.
                    dialogView.findViewById(R.id.btnFinal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Starts the app's launch intent with CLEAR_TOP, then SplashScreen
                            // with the "cuenta" extra. It closes the dialog and finishes this
                            // activity so the screen is not left behind.
                            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);

                            Intent intent=new Intent(RegistroUsuario.this, SplashScreen.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("cuenta","cuenta");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            alertDialog.cancel();
                            finish();
                        }
                    });



                }else if (jsonObj.getString("resultado").equals("nombre")) {
                    // Server reports the name is already taken.
                    showAlertView(6);
                }else if (jsonObj.getString("resultado").equals("numero")) {
                    // Server reports the phone number is already taken.
                    showAlertView(7);
                } else {
                    showAlertView(0);
                }
            } catch (JSONException e) {
                // Any parse failure is logged and shown as the generic send failure.
                e.printStackTrace();
                showAlertView(0);
            }

        }
    }

}
