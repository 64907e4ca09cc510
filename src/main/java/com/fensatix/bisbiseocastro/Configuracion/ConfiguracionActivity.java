/*
 * Lets the user choose which notifications to receive, enter up to three "Al loro" search terms
 * and pick a profile picture, and sends these choices to the server API. On creation, if the
 * device is online, two background tasks fetch the stored notification codes and terms, then tick
 * the matching boxes and fill the term fields. Saving turns the ticked boxes into short codes,
 * such as "1" to "7", "ae" and "1n", and posts them along with the non-blank terms. A tap on a
 * profile image posts that image's path. Every request carries the device identifier stored under
 * "imei" in the "IMEI" preferences, and most report their outcome in a dialog.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionActivity extends AppCompatActivity {

    /**
     * Connectivity broadcast receiver and its filter, which matches only the connectivity-change
     * action. They are built in onCreate, registered in onResume and unregistered in onPause.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    protected SwipeRefreshLayout swipeContainer;
    protected ConfiguracionAdapter adapter;
    protected Boolean asyncTaskFinish = false;
    protected ConfiguracionSQLite configuracion;

    protected ExpandableHeightGridView list;

    public ConfiguracionActivity Perfiles = null;

    /**
     * Backing list for the profile grid. The adapter and onItemClick use the same list, so grid
     * positions and list indexes line up.
     */
    public ArrayList<Perfil> listaPerfiles = new ArrayList<>();

    CheckBox checkAlertasEspeciales;
    CheckBox checkEventosEspeciales;

    /**
     * Master box for the seven day boxes below. It stays ticked only while all seven of them are
     * ticked.
     */
    CheckBox checkOfertasGlobal;
    CheckBox checkLunes;
    CheckBox checkMartes;
    CheckBox checkMiercoles;
    CheckBox checkJueves;
    CheckBox checkViernes;
    CheckBox checkSabado;
    CheckBox checkDomingo;

    /**
     * This one box stands for seven news codes, "1n" to "7n", both when saving and when loading.
     */
    CheckBox checkNoticiasGlobal;
    CheckBox checkNoticiasSemanales;

    CheckBox checkOfertasComercios;

    CheckBox checkAlLoro;

    /**
     * Up to three Al loro terms. GetTerminosAsync fills them in the order the server returns them,
     * and the save button sends the ones that are not blank.
     */
    EditText termino1Et;
    EditText termino2Et;
    EditText termino3Et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity's fully qualified class name to the Firebase Performance start
        // trace, as onStart and onResume also do.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);


        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Notificaciones");
        }

        // Opens the local configuration store and calls updateConfigNotify with "true" every time
        // this screen is created.
        configuracion = new ConfiguracionSQLite(getApplicationContext());
        configuracion.updateConfigNotify("true");

        // The filter and receiver are only built here. Registration waits for onResume so that it
        // stays paired with the unregister call in onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Shows the no-internet banner when offline and hides it otherwise. The check is made
        // once, at creation, and is not repeated later in this class.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Both fetches run only when online; offline, the boxes and fields keep their layout
        // defaults. Because execute uses AsyncTask's serial executor, the notifications request
        // runs to completion before the terms request starts.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            GetNotificacionesAsync getNotificacionesAsync = new GetNotificacionesAsync();
            getNotificacionesAsync.execute();

            GetTerminosAsync getTerminosAsync = new GetTerminosAsync();
            getTerminosAsync.execute();
        }

        // The profile pictures on offer; a tap sends the chosen one's path (onItemClick).
        for (String ruta : getResources().getStringArray(R.array.perfiles)) {
            // Each entry pairs the value of Metodos.getUrl() joined with the array entry and the
            // bare entry itself.
            listaPerfiles.add(new Perfil(Metodos.getUrl() + ruta, ruta));
        }
        list = findViewById(R.id.gridPerfiles);
        list.setExpanded(true);
        adapter = new ConfiguracionAdapter(this, listaPerfiles, getResources());
        list.setAdapter(adapter);

        // Loads the icon font once and applies it to the two icon text views through FontManager.
        Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.textView61), font);
        FontManager.markAsIconContainer(findViewById(R.id.textView69), font);

        TextView instrucciones = findViewById(R.id.textView678);
        // Builds the instructions from three spans, all black, with only the quoted button label
        // in bold.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString str1= new SpannableString("Elige qué notificaciones quieres recibir y a continuación pulsa el botón");
        str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
        builder.append(str1);

        SpannableString str2= new SpannableString(" \"Guardar Cambios\" ");
        str2.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), 0);
        str2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str2.length(), 0);
        builder.append(str2);

        SpannableString str3= new SpannableString(". Siempre podrás volver a esta patalla y cambiar tus preferencias.");
        str3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str3.length(), 0);
        builder.append(str3);

        instrucciones.setText(builder, TextView.BufferType.SPANNABLE);

        SpannableStringBuilder builder2 = new SpannableStringBuilder();

        TextView smartNewsTxt = findViewById(R.id.txtAlLoro);

        // The question is black and the trailing call to action uses the blueLink colour. The
        // spans only colour the text, so the click handling below applies to the whole view.
        SpannableString str21= new SpannableString("¿Quieres que te llegen notificaciones cada vez que haya una noticia de una palabra en concreto?");
        str21.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str21.length(), 0);
        builder2.append(str21);

        SpannableString str22= new SpannableString(" Configurar las notificaciones Al Loro >>");
        str22.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueLink)), 0, str22.length(), 0);
        builder2.append(str22);

        smartNewsTxt.setText(builder2, TextView.BufferType.SPANNABLE);
        // A tap anywhere on the text, not only on the blue part, opens SmartNewsActivity.
        smartNewsTxt.setOnClickListener(v -> {
            Intent intent = new Intent(ConfiguracionActivity.this, SmartNewsActivity.class);
            startActivity(intent);
        });

        Perfiles = this;
        asyncTaskFinish = true;

        // The fetches started above may already be running. Their onPostExecute runs on the main
        // thread only after onCreate returns, so these fields are set by the time it reads them.
        checkLunes = findViewById(R.id.checkLunes);
        checkMartes = findViewById(R.id.checkMartes);
        checkMiercoles = findViewById(R.id.checkMiercoles);
        checkJueves = findViewById(R.id.checkJueves);
        checkViernes = findViewById(R.id.checkViernes);
        checkSabado = findViewById(R.id.checkSabado);
        checkDomingo = findViewById(R.id.checkDomingo);

        checkAlertasEspeciales = findViewById(R.id.checkAlertasEspeciales);
        checkEventosEspeciales = findViewById(R.id.checkEventosEspeciales);

        checkNoticiasGlobal = findViewById(R.id.checkNoticiasGlobal);
        checkOfertasComercios = findViewById(R.id.checkOfertasComercios);

        checkNoticiasSemanales = findViewById(R.id.checkNoticiasSemanales);

        checkOfertasGlobal = findViewById(R.id.checkOfertasGlobal);

        checkAlLoro = findViewById(R.id.checkAlLoro);

        termino1Et = (EditText) findViewById(R.id.termino1);
        termino2Et = (EditText) findViewById(R.id.termino2);
        termino3Et = (EditText) findViewById(R.id.termino3);

        termino1Et.setBackground(getResources().getDrawable(R.drawable.border_green));
        termino2Et.setBackground(getResources().getDrawable(R.drawable.border_green));
        termino3Et.setBackground(getResources().getDrawable(R.drawable.border_green));

        // Clears focus so that none of the term fields starts out focused.
        termino1Et.clearFocus();
        termino2Et.clearFocus();
        termino3Et.clearFocus();

        // Each search term is limited to 20 characters
        termino1Et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Measures the text as laid out and, above 20 characters, removes the last one.
                // Deleting from the Editable calls this watcher again, so a 25-character paste is
                // cut one character per call (25, 24, and so on) until 20 remain. The character
                // removed is always the final one, even if the user typed in the middle. While
                // getLayout() is still null, nothing is trimmed.
                if (termino1Et != null && termino1Et.getLayout() != null && termino1Et.getLayout().getText().length() > 20) {
                    termino1Et.getText().delete(termino1Et.getText().length() - 1, termino1Et.getText().length());
                }
            }
        });

        termino2Et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 20-character trim as the first term field, applied to the second.
                if (termino2Et != null && termino2Et.getLayout() != null && termino2Et.getLayout().getText().length() > 20) {
                    termino2Et.getText().delete(termino2Et.getText().length() - 1, termino2Et.getText().length());
                }
            }
        });

        termino3Et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 20-character trim, applied to the third field.
                if (termino3Et != null && termino3Et.getLayout() != null && termino3Et.getLayout().getText().length() > 20) {
                    termino3Et.getText().delete(termino3Et.getText().length() - 1, termino3Et.getText().length());
                }
            }
        });

        // A click on the master box copies its new state to all seven day boxes. setChecked does
        // not fire OnClickListener, so the day listeners below are not triggered and no loop
        // forms.
        checkOfertasGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOfertasGlobal.isChecked()) {
                    checkLunes.setChecked(true);
                    checkMartes.setChecked(true);
                    checkMiercoles.setChecked(true);
                    checkJueves.setChecked(true);
                    checkViernes.setChecked(true);
                    checkSabado.setChecked(true);
                    checkDomingo.setChecked(true);
                } else {
                    checkLunes.setChecked(false);
                    checkMartes.setChecked(false);
                    checkMiercoles.setChecked(false);
                    checkJueves.setChecked(false);
                    checkViernes.setChecked(false);
                    checkSabado.setChecked(false);
                    checkDomingo.setChecked(false);
                }
            }
        });

        // After each click, the master box is ticked only when all seven day boxes are ticked. For
        // example, unticking checkMiercoles alone unticks the master box.
        checkLunes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        // The other six day boxes repeat the checkLunes listener exactly, so a change to the rule
        // has to be made in all seven.
        checkMartes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        checkMiercoles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        checkJueves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        checkViernes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        checkSabado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        checkDomingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        });

        View btnGuardar = findViewById(R.id.btnGuardar);

        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Codes are collected in a fixed order: checkLunes to checkDomingo give "1" to
                // "7", followed by ae, ee, the seven news codes, sn, ocf and nal. With checkLunes,
                // checkMiercoles and checkAlertasEspeciales ticked, the list is [1, 3, ae].
                ArrayList<String> notificacionesList = new ArrayList<>();

                if (checkLunes.isChecked()) {
                    notificacionesList.add("1");
                }

                if (checkMartes.isChecked()) {
                    notificacionesList.add("2");
                }

                if (checkMiercoles.isChecked()) {
                    notificacionesList.add("3");
                }

                if (checkJueves.isChecked()) {
                    notificacionesList.add("4");
                }

                if (checkViernes.isChecked()) {
                    notificacionesList.add("5");
                }

                if (checkSabado.isChecked()) {
                    notificacionesList.add("6");
                }

                if (checkDomingo.isChecked()) {
                    notificacionesList.add("7");
                }

                if (checkAlertasEspeciales.isChecked()) {
                    notificacionesList.add("ae");
                }

                if (checkEventosEspeciales.isChecked()) {
                    notificacionesList.add("ee");
                }

                // One box produces seven codes here. On load, GetNotificacionesAsync ticks it if
                // any single one of those codes comes back.
                if (checkNoticiasGlobal.isChecked()) {
                    notificacionesList.add("1n");
                    notificacionesList.add("2n");
                    notificacionesList.add("3n");
                    notificacionesList.add("4n");
                    notificacionesList.add("5n");
                    notificacionesList.add("6n");
                    notificacionesList.add("7n");
                }

                if (checkNoticiasSemanales.isChecked()) {
                    notificacionesList.add("sn");
                }

                if (checkOfertasComercios.isChecked()) {
                    notificacionesList.add("ocf");
                }

                if (checkAlLoro.isChecked()) {
                    notificacionesList.add("nal");
                }

                // Fields that are blank or contain only whitespace are skipped, but a kept term is
                // sent exactly as typed, surrounding spaces included. With fields "casa", " " and
                // "feria", the list is [casa, feria].
                ArrayList<String> terminos = new ArrayList<>();

                if (!termino1Et.getText().toString().trim().equals("")) {
                    terminos.add(termino1Et.getText().toString());
                }

                if (!termino2Et.getText().toString().trim().equals("")) {
                    terminos.add(termino2Et.getText().toString());
                }

                if (!termino3Et.getText().toString().trim().equals("")) {
                    terminos.add(termino3Et.getText().toString());
                }

                JSONArray jsonArray = new JSONArray(Arrays.asList(terminos));

                // When offline, nothing is sent and no message is shown. The codes go in their
                // toString() form, such as "[1, 3, ae]", which is the bracketed comma form
                // GetNotificacionesAsync parses; an empty selection is sent as "[]".
                if (Metodos.isInternetconnected(getApplicationContext())) {
                    ChangeNotificationsAsync changeNotificationsAsync = new ChangeNotificationsAsync();
                    changeNotificationsAsync.execute(notificacionesList.toString());
                    new ChangeTerminosAsync().execute(terminos.toString());
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // The receiver is active only while the screen is in the foreground. This call and the one
        // in onPause must stay paired, because unregistering a receiver that is not registered
        // throws.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity");
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Takes the profile at mPosition from listaPerfiles, which throws if the position is out of
     * range, and starts the upload of its getUrlRel() value. No connectivity check is made first.
     */
    public void onItemClick(int mPosition) {
        Perfil perfil = listaPerfiles.get(mPosition);

        UpdateUsuarioAsync updateUsuarioAsync = new UpdateUsuarioAsync();
        updateUsuarioAsync.execute(perfil.getUrlRel());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed to onBackPressed, which finishes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the screen directly, so any checkbox or term changes that were not saved are
        // discarded.
        finish();
    }


    @SuppressLint("StaticFieldLeak")
    private class GetNotificacionesAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... voids) {

            // The device identifier comes from the "IMEI" preferences file; an empty string is
            // sent if none is stored.
            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String urlInicial = Metodos.getUrlApi() + "get_notifications";

            // LinkedHashMap keeps the fields in the order they are put in.
            LinkedHashMap<String, String> valores = new LinkedHashMap<>();

            // In every request here except the profile update, "id" is the fixed "395456", "title"
            // is a fresh value from Metodos.getHashAleatorio() and "hash" is the device
            // identifier.
            valores.put("id", "395456");
            valores.put("title", Metodos.getHashAleatorio());
            valores.put("hash", sharedpreferences.getString("imei", ""));
            String resultadoAsync = null;
            try {
                // On IOException the stack trace is printed and null is returned, which
                // onPostExecute treats as nothing to apply.
                resultadoAsync = HttpRequest.makePost(urlInicial, valores, "get_range_notifications");
                Log.e("JSUUUUN", resultadoAsync);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultadoAsync;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }

            // Expects the bracketed list form, for example "[1, 3, ae]". The brackets are
            // stripped, the rest is split on commas and each token is trimmed, giving 1, 3 and ae.
            // Tokens that match no code are ignored.
            result = result.replace("[", "");
            result = result.replace("]", "");

            String[] notificaciones = result.split(",");

            // This loop only ever ticks boxes and never unticks them, so a box already ticked in
            // the layout stays ticked whatever the server returns.
            for (String notificacion : notificaciones) {
                notificacion = notificacion.trim();
                if (notificacion.equals("1")) {
                    checkLunes.setChecked(true);
                }
                if (notificacion.equals("2")) {
                    checkMartes.setChecked(true);
                }
                if (notificacion.equals("3")) {
                    checkMiercoles.setChecked(true);
                }
                if (notificacion.equals("4")) {
                    checkJueves.setChecked(true);
                }
                if (notificacion.equals("5")) {
                    checkViernes.setChecked(true);
                }
                if (notificacion.equals("6")) {
                    checkSabado.setChecked(true);
                }
                if (notificacion.equals("7")) {
                    checkDomingo.setChecked(true);
                }
                if (notificacion.equals("ae")) {
                    checkAlertasEspeciales.setChecked(true);
                }
                if (notificacion.equals("ee")) {
                    checkEventosEspeciales.setChecked(true);
                }
                if (notificacion.equals("1n") || notificacion.equals("2n") || notificacion.equals("3n") || notificacion.equals("4n") ||
                        notificacion.equals("5n") || notificacion.equals("6n") || notificacion.equals("7n")) {
                    checkNoticiasGlobal.setChecked(true);
                }
                if (notificacion.equals("sn")) {
                    checkNoticiasSemanales.setChecked(true);
                }
                if (notificacion.equals("ocf")) {
                    checkOfertasComercios.setChecked(true);
                }

                if (notificacion.equals("nal")) {
                    checkAlLoro.setChecked(true);
                }

                // The master box is recomputed after every token, so only its state after the last
                // token counts. It ends up ticked only when all seven day codes were present.
                if (checkLunes.isChecked() && checkMartes.isChecked() && checkMiercoles.isChecked() &&
                        checkJueves.isChecked() && checkViernes.isChecked() && checkSabado.isChecked() &&
                        checkDomingo.isChecked()) {
                    checkOfertasGlobal.setChecked(true);
                } else {
                    checkOfertasGlobal.setChecked(false);
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class GetTerminosAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... voids) {

            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String urlInicial = Metodos.getUrlApi() + "get_terminos";

            LinkedHashMap<String, String> valores = new LinkedHashMap<>();

            valores.put("id", "395456");
            valores.put("title", Metodos.getHashAleatorio());
            valores.put("hash", sharedpreferences.getString("imei", ""));
            String resultadoAsync = null;
            try {
                resultadoAsync = HttpRequest.makePost(urlInicial, valores, "get_terminos_notifications");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultadoAsync;
        }

        @Override
        protected void onPostExecute(String result) {
            // Expects a JSON array of objects that each have a "termino" field. Entries 0, 1 and 2
            // fill the three fields in order, later entries are ignored, and fields with no entry
            // keep their current text.
            Log.e("RES", "|" + result + "|");
            // A null response changes nothing. Otherwise, processing stops at the first failure,
            // such as an entry with no "termino", and the fields from that point on stay
            // unchanged.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (i == 0) {
                        termino1Et.setText(jsonObject.getString("termino"));
                    } else if (i == 1) {
                        termino2Et.setText(jsonObject.getString("termino"));
                    } else if (i == 2) {
                        termino3Et.setText(jsonObject.getString("termino"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateUsuarioAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... array) {

            // The chosen path goes under "spam". "data" and "key" each get their own
            // getHashAleatorio() value, "serial" carries the device identifier and "hash" is sent
            // empty.
            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String urlInicial = Metodos.getUrlApi() + "update_imagen";

            LinkedHashMap<String, String> valores = new LinkedHashMap<>();

            valores.put("name", "Usuario de Prueba");
            valores.put("data", Metodos.getHashAleatorio());
            valores.put("spam", array[0]);
            valores.put("key", Metodos.getHashAleatorio());
            valores.put("serial", sharedpreferences.getString("imei", ""));
            valores.put("hash", "");


            String resultadoAsync = null;
            try {
                resultadoAsync = HttpRequest.makePost(urlInicial, valores, "data_user_update_conf_image");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultadoAsync;
        }

        @Override
        protected void onPostExecute(String result) {
            // A missing response becomes an empty string. Parsing that string then fails with
            // JSONException, and the catch shows the error dialog.
            if (result == null) {
                result = "";
            }

            try {
                // Success requires a JSON array whose first object has "resultado" equal to the
                // string "true". Any other value shows the error message, and an empty array or a
                // missing field throws into the catch.
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String resultado = jsonObject.getString("resultado");
                if (resultado.equals("true")) {

                    new AlertDialog.Builder(ConfiguracionActivity.this)
                            .setTitle(null)
                            .setMessage("Foto de perfil cambiada con éxito")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Accepting the success dialog also closes this screen.
                                    finish();
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                } else {
                    new AlertDialog.Builder(ConfiguracionActivity.this)
                            .setTitle(null)
                            .setMessage("Error al cambiar la foto de perfil")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new AlertDialog.Builder(ConfiguracionActivity.this)
                        .setTitle(null)
                        .setMessage("Error al cambiar la foto de perfil")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    /**
     * Sends the Al loro terms as SmartNewsActivity does, in the "[a, b]" form GetTerminosAsync reads
     * back; the outcome is reported by ChangeNotificationsAsync's dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class ChangeTerminosAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... terminos) {
            // Sends the same fixed id, title and hash as the other requests, with the terms string
            // under "terminos". On IOException it returns an empty string. The task has no
            // onPostExecute, so its result is not used either way.
            LinkedHashMap<String, String> valores = new LinkedHashMap<>();
            valores.put("id", "395456");
            valores.put("title", Metodos.getHashAleatorio());
            valores.put("hash", getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE).getString("imei", ""));
            valores.put("terminos", terminos[0]);
            try {
                return HttpRequest.makePost(Metodos.getUrlApi() + "change_notification", valores, "update_range_notifications_terminos");
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ChangeNotificationsAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... array) {

            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String urlInicial = Metodos.getUrlApi() + "change_notification";

            LinkedHashMap<String, String> valores = new LinkedHashMap<>();

            valores.put("id", "395456");
            valores.put("title", Metodos.getHashAleatorio());
            // array[0] is the bracketed code list built by the save button.
            valores.put("notificaciones", array[0]);
            valores.put("hash", sharedpreferences.getString("imei", ""));

            Log.e("TERMINOS", "|" + valores.get("notificaciones") + "|");

            // Starts as an empty string rather than null, so a failed request reaches
            // onPostExecute as "" and is reported through the JSONException branch.
            String resultadoAsync = "";
            try {
                resultadoAsync = HttpRequest.makePost(urlInicial, valores, "update_range_notifications");
                Log.e("RESULTADO", resultadoAsync);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultadoAsync;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The response must be a JSON object with an "id" field. getString throws
                // JSONException when the field is absent, which leads to the error dialog in the
                // catch, so any object that has an id counts as success.
                JSONObject jsonObject = new JSONObject(result);
                String resultado = jsonObject.getString("id");
                if (resultado != null) {

                    new AlertDialog.Builder(ConfiguracionActivity.this)
                            .setTitle(null)
                            .setMessage("Notificaciones cambiadas con éxito")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                } else {
                    new AlertDialog.Builder(ConfiguracionActivity.this)
                            .setTitle(null)
                            .setMessage("Error al cambiar las notificaciones")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new AlertDialog.Builder(ConfiguracionActivity.this)
                        .setTitle(null)
                        .setMessage("Error al cambiar las notificaciones")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    @Override
    protected void onStart() {
        // Records the onStart time for the same trace before calling the superclass, matching
        // onCreate and onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity");
        super.onStart();
    }

}
