/*
 * A screen where the user edits up to three search terms, each capped at 20 characters, and saves
 * them to the server along with a notification list. If online when created, it starts two
 * background requests. One fills the fields with the stored terms in order. The other keeps the
 * notification list in the notifications field, adding nal when it is absent. The save button
 * reads that field, so the list is sent only once its request has returned. Every request carries
 * the same id, a random title from Metodos.getHashAleatorio, and the imei value stored in the IMEI
 * preferences.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartNewsActivity extends AppCompatActivity {

    /**
     * The three term fields. They are filled by GetTerminosAsync, trimmed to 20 characters by
     * their watchers, and read by the save button.
     */
    EditText termino1Et, termino2Et, termino3Et;
    /**
     * Holds the server's notification list as text, written by the anonymous task in onCreate. It
     * stays null until that response arrives, and when offline at creation.
     */
    String notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppStartTrace calls in onCreate, onStart and onResume record the activity's
        // lifecycle times for Firebase Performance, each placed before the matching super call.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Configuracion.SmartNewsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_news);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Uses the fixed title "Al loro" for the action bar; the up arrow is handled in
            // onOptionsItemSelected.
            actionBar.setTitle("Al loro");
        }

        termino1Et = (EditText) findViewById(R.id.termino1);
        termino2Et = (EditText) findViewById(R.id.termino2);
        termino3Et = (EditText) findViewById(R.id.termino3);

        termino1Et.setBackground(getResources().getDrawable(R.drawable.border_green));
        termino2Et.setBackground(getResources().getDrawable(R.drawable.border_green));
        termino3Et.setBackground(getResources().getDrawable(R.drawable.border_green));

        termino1Et.clearFocus();
        termino2Et.clearFocus();
        termino3Et.clearFocus();

        // Without a connection at creation, neither request starts. The fields stay empty,
        // notifications stays null, and saving cannot send the list.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            new GetTerminosAsync().execute();
            // The anonymous subclass supplies onPostExecute, which GetNotificacionesAlertsAsync
            // itself does not define, so the response lands in notifications on the main thread.
            GetNotificacionesAlertsAsync getNotificacionesAlertsAsync = new GetNotificacionesAlertsAsync() {
                @Override
                protected void onPostExecute(String result) {
                    try {
                        // The response arrives here, after onCreate has returned. A null response
                        // makes contains() throw. The catch then leaves notifications null, and the
                        // save button then sends no notification list.
                        notifications = result;
                        // replace acts on every "]". For example, "[a, b]" becomes "[a, b, nal]".
                        // A response that already contains "nal" anywhere is kept as it is.
                        if(!notifications.contains("nal")){
                            notifications = notifications.replace("]", ", nal]");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            getNotificacionesAlertsAsync.execute();
        }

        termino1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After each edit, if the laid-out text is longer than 20 characters, the final
                // character is removed; for example, a 21st character is dropped. getLayout is
                // null before the first layout pass, and no trimming happens then. The character
                // removed is always the last one, not necessarily the one just typed.
                if (termino1Et != null && termino1Et.getLayout() != null && termino1Et.getLayout().getText().length() > 20) {
                    termino1Et.getText().delete(termino1Et.getText().length() - 1, termino1Et.getText().length());
                }
            }
        });

        termino2Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same 20-character limit as the first field, applied to the second.
                if (termino2Et != null && termino2Et.getLayout() != null && termino2Et.getLayout().getText().length() > 20) {
                    termino2Et.getText().delete(termino2Et.getText().length() - 1, termino2Et.getText().length());
                }
            }
        });

        termino3Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same 20-character limit as the first field, applied to the third.
                if (termino3Et != null && termino3Et.getLayout() != null && termino3Et.getLayout().getText().length() > 20) {
                    termino3Et.getText().delete(termino3Et.getText().length() - 1, termino3Et.getText().length());
                }
            }
        });

        findViewById(R.id.btnGuardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields that are empty or only whitespace are skipped, but the kept ones are
                // added untrimmed. array.toString() later gives text such as "[obras, fiestas]",
                // or "[]" when all three are blank.
                ArrayList<String> array = new ArrayList<>();

                if (!termino1Et.getText().toString().trim().equals(""))
                    array.add(termino1Et.getText().toString());

                if (!termino2Et.getText().toString().trim().equals(""))
                    array.add(termino2Et.getText().toString());

                if (!termino3Et.getText().toString().trim().equals(""))
                    array.add(termino3Et.getText().toString());

                if (Metodos.isInternetconnected(getApplicationContext())) {
                    // Two separate POSTs go to change_notification, one for the terms and one for
                    // the notification list. Nothing is sent when offline, and the list is not sent
                    // before it has been read, nor when reading it failed (makePost then gives ""),
                    // so the stored one is not overwritten.
                    new ChangeNotificationsAsync().execute(array.toString());
                    if (notifications != null && !notifications.equals(""))
                        new ChangeNotificationsAlertsAsync().execute(notifications);
                }

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it closes the screen the same
            // way as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super.onBackPressed, so any back handling in the
        // superclass is skipped.
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Configuracion.SmartNewsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Configuracion.SmartNewsActivity");
        super.onStart();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetTerminosAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences imei = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String url = Metodos.getUrlApi() + "get_terminos";

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("id","YOUR_APP_ID");
            params.put("title", Metodos.getHashAleatorio());
            // Sends an empty hash when no imei has been stored in the IMEI preferences.
            params.put("hash",imei.getString("imei", ""));

            String response = null;
            try {
                response = HttpRequest.makePost(url, params,"get_terminos_notifications");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("RES", "|" + response + "|");

            try {
                // A null or non-array response throws, and the catch logs it and leaves the fields
                // unchanged.
                JSONArray arrayTerminos = new JSONArray(response);

                // Only the first three entries are used, each filling the field at the same
                // position; any extras are ignored. With fewer than three, the remaining fields
                // keep their current text.
                for (int i = 0; i < arrayTerminos.length(); i++) {
                    JSONObject object = arrayTerminos.getJSONObject(i);
                    if (i == 0) {
                        termino1Et.setText(object.getString("termino"));
                    } else if (i == 1) {
                        termino2Et.setText(object.getString("termino"));
                    } else if (i == 2) {
                        termino3Et.setText(object.getString("termino"));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ChangeNotificationsAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences imei = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String url = Metodos.getUrlApi() + "change_notification";
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("id","YOUR_APP_ID");
            params.put("title", Metodos.getHashAleatorio());
            params.put("hash",imei.getString("imei", ""));
            // strings[0] is the bracketed list built by the save button, such as "[obras,
            // fiestas]", or "[]" when every field was blank.
            params.put("terminos", strings[0]);

            Log.e("TERMINOS", "|" + params + "|");
            // result stays "" when makePost throws IOException. new JSONObject then rejects it,
            // and the error dialog is shown.
            String result = "";
            try {
                result = HttpRequest.makePost(url, params,"update_range_notifications_terminos");
                Log.e("RESULTADO", "|" + result + "|");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the screen before the save was answered.
            if (isFinishing()) return;

            try {

                JSONObject json = new JSONObject(result);
                // getString throws JSONException when the reply has no id, so that case goes to
                // the catch below and shows the error message.
                if (json.getString("id") != null) {

                    new AlertDialog.Builder(SmartNewsActivity.this)
                            .setTitle(null)
                            .setMessage("Notificaciones cambiadas con éxito")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                // The Aceptar button only dismisses the dialog, which is the same
                                // in all three cases.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.bocadillo).show();

                } else {
                    new AlertDialog.Builder(SmartNewsActivity.this)
                            .setTitle(null)
                            .setMessage("Error al cambiar las notificaciones")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.bocadillo).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();

                new AlertDialog.Builder(SmartNewsActivity.this)
                        .setTitle(null)
                        .setMessage("Error al cambiar las notificaciones")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ChangeNotificationsAlertsAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences imei = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String url = Metodos.getUrlApi() + "change_notification";
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("id","YOUR_APP_ID");
            params.put("title", Metodos.getHashAleatorio());
            // LinkedHashMap keeps insertion order, so notificaciones is added to the request
            // before hash, unlike the terms request where terminos comes last.
            params.put("notificaciones", strings[0]);
            params.put("hash",imei.getString("imei", ""));

            Log.e("TERMINOS", "|" + params + "|");
            String result = "";
            try {
                result = HttpRequest.makePost(url, params,"update_range_notifications");
                Log.e("RESULTADO", result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetNotificacionesAlertsAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences imei = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);

            String url = Metodos.getUrlApi() + "get_notifications";

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("id","YOUR_APP_ID");
            params.put("title", Metodos.getHashAleatorio());
            // The same id, random title and stored imei as the other requests; no further
            // parameters are sent.
            params.put("hash",imei.getString("imei", ""));

            String response =  null;
            try {
                response = HttpRequest.makePost(url, params,"get_range_notifications");
                Log.e("JSUUUUN", response);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
