/*
 * Moves the user's account to this phone in two steps: the user submits a mobile number to request
 * a code, then submits the code they receive. Both steps need a device identifier stored under key
 * "imei" in the "IMEI" shared preferences. If it is missing, empty or "Emulator99", a
 * non-cancelable dialog leads to getImeiFunc, which asks for READ_PHONE_STATE and stores the
 * identifier. Each send sets variableHttp and then starts MakePostAsync, which posts the
 * identifier and the entered value to the update_user endpoint. onPostExecute reads variableHttp
 * again to pick the result alert, so it must be set before execute.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;

import java.io.IOException;
import java.util.LinkedHashMap;

public class MigrarTelefonoActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions in getImeiFunc and compared in onRequestPermissionsResult, so
     * both sides must use this same value.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Assigned in onCreate before any listener can fire. The click handlers read key "imei" from
     * it and getImeiFunc writes that key.
     */
    protected SharedPreferences sharedpreferences;
    /**
     * Operation name that HttpRequest.makePost receives. It is set by a send button just before
     * the task starts and read again in onPostExecute, so the result alert uses whatever value it
     * holds when the response arrives.
     */
    String variableHttp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase Performance hook recording when this activity's onCreate ran. onStart and
        // onResume record their own times the same way.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MigrarTelefonoActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrar_telefono);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final LinearLayout cajaConCodigo = findViewById(R.id.cajaConCodigo);
        final LinearLayout cajaSinCodigo = findViewById(R.id.cajaSinCodigo);
        final RadioButton radioSinCodigo = findViewById(R.id.btnSel);
        final RadioButton radioConCodigo = findViewById(R.id.btnSel2);
        Button btnEnviarTelefono = findViewById(R.id.btnEnviar1);
        Button btnEnviarCodigo = findViewById(R.id.btnEnviar2);
        final EditText telefono = findViewById(R.id.telefono);
        final EditText codigo = findViewById(R.id.codigo);

        sharedpreferences = getSharedPreferences("IMEI", Context.MODE_PRIVATE);

        // The two radio buttons switch between the phone box and the code box. Each handler acts
        // only when its button ends up checked.
        radioSinCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radioSinCodigo.isChecked()){
                    cajaSinCodigo.setVisibility(View.VISIBLE);
                    cajaConCodigo.setVisibility(View.GONE);
                }
            }
        });
        radioConCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radioConCodigo.isChecked()){
                    cajaSinCodigo.setVisibility(View.GONE);
                    cajaConCodigo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Phone step: check the stored identifier, then that the field is not blank, then
        // Metodos.validarMovil, and only then post the number with operation "get_code_number".
        btnEnviarTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imeiCod = sharedpreferences.getString("imei", "");
                // Null, empty or "Emulator99" all count as no usable identifier; "Emulator99" is
                // the value getImeiFunc stores when the telephony service returns null. Aceptar
                // may only start a permission request, so the number is not sent from this click
                // and the user has to press send again.
                if(imeiCod==null||imeiCod.equals("Emulator99")||imeiCod.equals("")) {
                    new AlertDialog.Builder(MigrarTelefonoActivity.this)
                            .setIcon(R.drawable.bocadillo)
                            .setTitle(null)
                            .setCancelable(false)
                            .setMessage("Fensatix es de acceso libre y sin registro. Pero para poder publicar o registrar un negocio necesitamos que nos concedas permisos.")
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getImeiFunc();
                                }
                            }).show();
                }else {
                    // The text is trimmed first, so an input of only spaces shows alert 2 (number
                    // required) rather than reaching validation.
                    if(telefono.getText().toString().trim().equals("")){
                        showAlertView(2);
                    }else{
                        String movil = telefono.getText().toString().trim();
                        // A number rejected by Metodos.validarMovil shows alert 5 and no request
                        // is made.
                        if(Metodos.validarMovil(movil)) {
                            variableHttp = "get_code_number";
                            new MakePostAsync().execute(movil);
                        }else{
                            showAlertView(5);
                        }
                    }
                }
            }
        });
        // Code step, with the same identifier gate as the phone step. An empty code shows alert 1,
        // a value that fails Metodos.isNumeric shows alert 4, and anything else is posted with
        // operation "set_code_number".
        btnEnviarCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imeiCod = sharedpreferences.getString("imei", "");
                if(imeiCod==null||imeiCod.equals("Emulator99")||imeiCod.equals("")) {
                    new AlertDialog.Builder(MigrarTelefonoActivity.this)
                            .setIcon(R.drawable.bocadillo)
                            .setTitle(null)
                            .setCancelable(false)
                            .setMessage("Fensatix es de acceso libre y sin registro. Pero para poder publicar o registrar un negocio necesitamos que nos concedas permisos.")
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getImeiFunc();
                                }
                            }).show();
                }else {
                    if(codigo.getText().toString().trim().equals("")){
                        showAlertView(1);
                    }else{
                        String cod = codigo.getText().toString().trim();
                        if(Metodos.isNumeric(cod)) {
                            variableHttp = "set_code_number";
                            new MakePostAsync().execute(cod);
                        }else{
                            showAlertView(4);
                        }
                    }
                }
            }
        });

        // Turns on the up arrow. onOptionsItemSelected handles it by closing the activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mi Cuenta");
        }
    }
    /**
     * If READ_PHONE_STATE is not granted, this only starts the request and returns without storing
     * anything; onRequestPermissionsResult calls it again once granted. With the permission held,
     * the API used depends on the SDK level: 26 and up use getImei(0), 23 to 25 use
     * getDeviceId(0), both for slot 0, and older versions use getDeviceId().
     */
    public void getImeiFunc(){

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        } else {
            // Permission has already been granted
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String imeiValor;
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                imeiValor = telephonyManager.getImei(0);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                imeiValor = telephonyManager.getDeviceId(0);
            } else {
                imeiValor = telephonyManager.getDeviceId();
            }
            // A null identifier is stored as "Emulator99". The send buttons treat that value like
            // a missing one, so such a device keeps getting the permission dialog.
            if (imeiValor == null) {
                imeiValor = "Emulator99";
            }

            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so the next getString in a click handler already sees the new value.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("imei", imeiValor);
            editor.apply();
        }
    }
    /**
     * Shows one dialog chosen by code. 0: generic failure; 1: code required; 2: number required;
     * 3: terms must be accepted; 4: wrong code; 5: wrong number; 6: name already exists; 7: code
     * requested; 8: migration done. Any other value shows nothing. Only 8 does anything when its
     * button is pressed.
     */
    protected void showAlertView(int tipoAlerta) {
        if(tipoAlerta==0) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No se ha podido realizar la acción solicitada, vuelva a intentarlo")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==1) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("El código es obligatorio")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==2) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("El número de teléfono es obligatorio")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==3) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("Debe aceptar las Condiciones del servicio y la Política de Privacidad")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==4) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("Debe añadir un código correcto")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==5) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("Debe añadir un número de móvil correcto")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==6) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("Ese nombre ya existe, añada otro distinto")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==7) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Información")
                    .setMessage("Solicitud realizada con éxito, vuelva a esta pantalla cuando reciba el código.")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }else if(tipoAlerta==8) {
            new AlertDialog.Builder(MigrarTelefonoActivity.this)
                    .setTitle("Información")
                    .setMessage("Migración realizada con éxito")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        // After a successful migration this restarts at SplashScreen and finishes
                        // this activity, so Back does not return here.
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MigrarTelefonoActivity.this,SplashScreen.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // An empty grantResults means the request was cancelled and is handled like a denial.
            // A denial reopens the same permission dialog, and Aceptar runs getImeiFunc, which
            // asks again. The cycle ends only when the permission is granted or the user picks
            // Cancelar, which closes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImeiFunc();
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.bocadillo)
                        .setTitle(null)
                        .setCancelable(false)
                        .setMessage("Fensatix es de acceso libre y sin registro. Pero para poder publicar o registrar un negocio necesitamos que nos concedas permisos.")
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getImeiFunc();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MigrarTelefonoActivity");
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so it behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back just finishes this activity without calling the superclass method.
        finish();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MigrarTelefonoActivity");
        super.onStart();
    }
    /**
     * Non-static inner task that keeps a reference to the activity so it can use variableHttp,
     * showAlertView and isFinishing. The annotation only silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class MakePostAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String respuesta = null;
            String url_select_theweb;
            // The request always goes to Metodos.getUrlApi() plus "update_user". The two steps
            // differ only in the operation name and the data they send.
            url_select_theweb = Metodos.getUrlApi()+"update_user";

            // LinkedHashMap keeps the order id then data. The identifier is read from preferences
            // again on the background thread. params[0] is the phone number or the code, and every
            // execute call in this file passes exactly one value.
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String id = sharedpreferences.getString("imei", "");
            postDataParams.put("id", id);
            postDataParams.put("data", params[0]);
            Log.e("PARAMS",postDataParams.toString());
            try {

                // If an IOException is thrown, respuesta stays null. onPostExecute then matches
                // neither "1" nor "0", so the user gets no alert.
                respuesta = HttpRequest.makePost(url_select_theweb, postDataParams,variableHttp);
                Log.e("EL IMEI DEL IONSERT","|"+variableHttp+"|");

            } catch (IOException e) {
                e.printStackTrace();
            }
            return respuesta;
        }
        @Override
        protected void onPostExecute(String equipo) {
            // Skips all UI work if the activity is already closing, so no dialog is built for a
            // window that is going away.
            if (isFinishing()) return;
            Log.e("DATA","|"+equipo+"|");
            // Only the exact strings "1" and "0" are handled. For example, "1" after a phone send
            // shows alert 7, "1" after a code send shows alert 8, and "0" shows alert 0 for either
            // step. Any other response, including null, shows nothing.
            if("1".equals(equipo)) {
                if(variableHttp.equals("get_code_number")){
                    showAlertView(7);
                }else if(variableHttp.equals("set_code_number")){
                    showAlertView(8);
                }
            }else if("0".equals(equipo)){
                showAlertView(0);
            }
        }
    }
}
