/*
 * Lets the user review the profile data stored on the device and send a changed email to a remote
 * "update_user" endpoint. onCreate reads name, phone and email from the "IMEI" shared preferences,
 * fills the form and the two coloured link texts, and wires the send button, which checks the
 * email and the terms checkbox before starting EditarUsuarioAsync. The task posts the email and
 * the stored "imei" value off the UI thread, and onPostExecute turns the JSON reply into one of
 * the showAlertView dialogs. A connectivity receiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.TerminosCondiciones;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditarUsuario extends AppCompatActivity {

    /**
     * Created once in onCreate and then registered in onResume and unregistered in onPause, so
     * each unregister matches an earlier register across the activity lifecycle.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    EditText campoNombre, campoTel, campoEmail;
    /**
     * Filled from shared preferences in onCreate. On a valid send, email is overwritten with the
     * trimmed field text, and the background task reads it from there through
     * EditarUsuario.this.email.
     */
    String nombre, tel, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.EditarUsuario");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editar_usuario);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        //Comprobamos si tiene internet o no
        if (Metodos.isInternetconnected(getApplicationContext()) == true) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        //cogemos variables del sharedpreferences
        SharedPreferences prefs = getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        nombre = prefs.getString("nombre", "");
        tel = prefs.getString("tel", "");
        email = prefs.getString("email", "");

        //Introducimos nombre de bienvenida en "XXX"
        TextView txtNombre = (TextView) findViewById(R.id.txtNombre);
        String palabraXXX = txtNombre.getText().toString();
        // Every "XXX" in the layout's text is replaced by the stored name. For example, "Hola XXX"
        // with a stored name of "Lola" becomes "Hola Lola".
        String palabraFinal = palabraXXX.replace("XXX", nombre);
        txtNombre.setText(palabraFinal);

        // Builds one text in two colours: "Acepto las " in black (span 0 to 11), followed by the
        // terms wording in blueLink. The click listener sits on the whole TextView, so tapping
        // either part opens TerminosCondiciones.
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        SpannableString styledString = new SpannableString("Acepto las ");
        styledString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, styledString.length(), 0);
        spannable.append(styledString);
        styledString = new SpannableString("Condiciones del servicio y la Política de privacidad");
        styledString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, styledString.length(), 0);
        spannable.append(styledString);
        TextView politicaPrivacidad = (TextView) findViewById(R.id.txtPoliticaPrivacidad);
        // SPANNABLE buffer type keeps the colour spans when the text is set.
        politicaPrivacidad.setText(spannable, TextView.BufferType.SPANNABLE);
        findViewById(R.id.txtPoliticaPrivacidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditarUsuario.this, TerminosCondiciones.class);
                startActivity(intent);
            }
        });



        //Introducimos nombre, telefono e email en los campos correspondientes
        campoNombre = (EditText) findViewById(R.id.campoNombre);
        campoNombre.setText(nombre);
        campoTel = (EditText) findViewById(R.id.campoTel);
        campoTel.setText(tel);
        campoEmail = (EditText) findViewById(R.id.campoEmail);
        campoEmail.setText(email);

        //Insertor los spans al texto de contacto
        SpannableStringBuilder spannable2 = new SpannableStringBuilder();
        // Same two-colour pattern as above. The listener on the whole TextView opens the contact
        // dialog, whichever part is tapped.
        SpannableString styledString2 = new SpannableString("Si necesitas cambiar tu nombre de usuario, ");
        styledString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, styledString2.length(), 0);
        spannable2.append(styledString2);
        SpannableString styledString3 = new SpannableString("contacta con nosotros");
        styledString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, styledString3.length(), 0);
        spannable2.append(styledString3);
        TextView contacto = (TextView) findViewById(R.id.txtContactar);
        contacto.setText(spannable2, TextView.BufferType.SPANNABLE);
        contacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getSupportFragmentManager();
                ModalFragment dialogFragment = new ModalFragment();
                // STYLE_NO_TITLE with theme 0 keeps the dialog's default theme and drops only its
                // title bar.
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialogFragment.show(manager, "Sample Fragment");
            }
        });

        // Declared final so the anonymous button listener below can read its checked state.
        final CheckBox checkTerminos = (CheckBox) findViewById(R.id.checkTerminos);

        //Damos funcionalidad al boton
        Button btnEnviar = (Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Comprobamos que haya email insertado
                if (campoEmail.getText().toString().trim().equals("") == false) {
                    // Stored in the field before validation so that the task, which has no
                    // parameters, can pick it up.
                    email = campoEmail.getText().toString().trim();
                    //Compramos si el email es correcto
                    if (Metodos.validarEmail(email)) {
                        //Comprobamos que este el checkbox marcado
                        if (checkTerminos.isChecked()) {
                            // A new task is created on every click, because an AsyncTask instance
                            // can execute only once.
                            new EditarUsuarioAsync().execute();
                        } else {
                            showAlertView(3);
                        }
                    } else {
                        showAlertView(4);
                    }
                } else {
                    showAlertView(2);
                }
            }
        });


        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Datos");
        }

        // Below KitKat, the content view gets a white background through the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.content_registro_usuario).setBackgroundDrawable( ContextCompat.getDrawable(getApplicationContext(), R.color.white));
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.EditarUsuario");
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, which just finishes this
            // activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Codes: 0 is an update failure and closes the screen on Aceptar. 1 is success and relaunches
     * the app's launch activity. 2, 3 and 4 are validation messages whose button only dismisses
     * the dialog. Any other value shows nothing.
     */
    protected void showAlertView(int tipo) {
        if(tipo == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Upsss...")
                    .setMessage("No se ha podido editar, vuelva a intentarlo")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.bocadillo).show();
        }else if(tipo == 1) {
            new AlertDialog.Builder(this)
                    .setTitle("Información")
                    .setMessage("Email cambiado correctamente")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Gets the launch intent of this app's own package.
                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                            // instance of that activity, so the user lands back on the app's start
                            // screen.
                            Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                        }
                    })
                    .setIcon(R.drawable.bocadillo).show();
        }else if(tipo == 2) {
            new AlertDialog.Builder(this)
                    .setTitle("Upsss...")
                    .setMessage("El email es obligatorio")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(R.drawable.bocadillo).show();
        }else if(tipo == 3) {
            new AlertDialog.Builder(this)
                    .setTitle("Upsss...")
                    .setMessage("Debe aceptar las Condiciones del servicio y la Política de Privacidad")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(R.drawable.bocadillo).show();
        }else if(tipo == 4) {
            new AlertDialog.Builder(this)
                    .setTitle("Upsss...")
                    .setMessage("Debe añadir un email correcto")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(R.drawable.bocadillo).show();
        }
    }

    //ASYNC TASK PARA HACER UN EDITAR USUARIO
    private class EditarUsuarioAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Builds the endpoint from the base API URL returned by Metodos.
            String url = Metodos.getUrlApi() + "update_user";
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

            //obtenemos el imei guardado en el sharedPreferend
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            // Reads the outer field, which the click handler set on the UI thread before calling
            // execute.
            String email = EditarUsuario.this.email;
            // The preference saved under "imei" is sent as the "serial" value.
            String tlf = prefs.getString("imei", "");


            values.put("name", "Mario Ruiz Ortega");
            // "data" and "key" come from two separate getHashAleatorio calls. "key" sends the
            // Base64 encoding of the second value, and the email travels under the "spam" key.
            values.put("data", Metodos.getHashAleatorio());
            values.put("spam", email);
            values.put("key", Metodos.codificarBase64(Metodos.getHashAleatorio()));
            values.put("serial", tlf);
            values.put("hash", "");
            values.put("app", Metodos.getCodigoApp());

            // Stays null when makePost throws IOException. onPostExecute treats that as no answer
            // from the server and shows alert 0.
            String result = null;

            try {
                result = HttpRequest.makePost(url, values, "data_user_update_conf_name");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            //Sin respuesta del servidor
            if (result == null) {
                showAlertView(0);
                return;
            }
            try {
                // The response must be a JSON array whose first object has a "resultado" string,
                // and only the exact text "true" counts as success. Malformed JSON, an empty array
                // or a missing key throws JSONException, which is printed and reported as failure
                // (alert 0).
                JSONArray jsonRootObject = new JSONArray(result);
                // Only the first element of the array is read; any further elements are ignored.
                JSONObject jsonObject = jsonRootObject.getJSONObject(0);

                // The comparison is case-sensitive, so any other value, such as "false" or "TRUE",
                // shows the failure alert 0.
                if(jsonObject.getString("resultado").equals("true")) {
                    showAlertView(1);
                }else{
                   showAlertView(0);
                }

            }catch (JSONException e) {
                e.printStackTrace();
                showAlertView(0);
            }
        }

    };

    @Override
    protected void onStart() {
        // Records the start time under this class name before the superclass call, matching the
        // calls in onCreate and onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.EditarUsuario");
        super.onStart();
    }
}
