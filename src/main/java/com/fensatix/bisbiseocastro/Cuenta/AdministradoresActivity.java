/*
 * Shows a business's owner and its delegated administrators in a list, and lets the owner add,
 * edit or delete administrators through a form inside a scroll view. onCreate reads the business
 * data from the launching Intent, sizes the header image, then starts CargarJsonAsync. That task
 * builds listaAdministradores with the owner first and the server's rows after it, and hands the
 * list to AdministradoresAdapter. The adapter calls back onButtonEditClick and onButtonDeleteClick
 * with a row index, so those indices must match listaAdministradores. The form fields, the editar
 * flag and idDelegado are shared state: the create button reads them to choose between
 * UpdateDelegadoAsync and AddDelegadoAsync, and completed server calls recreate the activity so
 * the list is reloaded.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdministradoresActivity extends AppCompatActivity {

    /**
     * idComercio identifies the business in every request and idUsuario is sent as "hash".
     * idDelegado holds the row being edited, and nombreForm/numeroForm keep the submitted text
     * after the fields are cleared, for the async tasks and their error paths.
     */
    protected String idComercio, nombre, idUsuario, numCreditos, idDelegado, nombreForm, numeroForm;
    /**
     * True only between onButtonEditClick and a cancel or recreate; the create button branches on
     * it to choose update or add.
     */
    protected Boolean editar;
    protected LinearLayout btnCrear;
    protected EditText campoNombre, campoNumero;
    protected ListView list;
    /**
     * ancho and alto are the header image's width and height as strings from the Intent; an empty
     * string counts as 0.
     */
    protected String direccion, img, telefono, ancho, alto;
    protected Double screenWidth, screenHeight;

    /**
     * Index 0 is always the owner row built from preferences, followed by the server's rows;
     * rebuilt on every load and indexed directly by the adapter's callbacks.
     */
    protected ArrayList<Usuario> listaAdministradores;

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    protected AdministradoresAdapter adapter;

    protected ScrollView sv;

    /**
     * Owner's name, email and phone from the "IMEI" preferences; telSh is used to stop the owner
     * adding their own number as an administrator.
     */
    String nombreSh, emailSh, telSh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's lifecycle time to Firebase Performance app-start tracing;
        // onResume and onStart do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.AdministradoresActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administradores);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);

        /**
         * Dynamically initializing receiver, no xml declaration needed
         */
        receiver = new CheckConnectivity();
        
        // Shows the no-connection panel only if there is no connection at creation time.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }
        
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Mode 0 is MODE_PRIVATE; missing keys read as empty strings.
        SharedPreferences getIMEI = getSharedPreferences("IMEI", 0);
        nombreSh = getIMEI.getString("nombre", "");
        emailSh = getIMEI.getString("email", "");
        telSh = getIMEI.getString("tel", "");

        // The form starts in add mode.
        editar = false;

        Intent intent = getIntent();
        idComercio = intent.getStringExtra("id");
        idUsuario = intent.getStringExtra("idUsuario");
        nombre = intent.getStringExtra("nombre");
        numCreditos = intent.getStringExtra("creditos");
        direccion = intent.getStringExtra("direccion");
        telefono = intent.getStringExtra("telefono");
        img = intent.getStringExtra("img");
        screenWidth = Metodos.getScreenWidth(this);
        screenHeight = Metodos.getScreenHeight(this);
        ancho = intent.getStringExtra("ancho");
        alto = intent.getStringExtra("alto");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView tvNombre = (TextView) findViewById(R.id.nombre);
        ImageView imgHeader = (ImageView) findViewById(R.id.imgHeader);

        tvNombre.setText(nombre);

        // Hides the header when the image value is null, blank, the literal text "null", or equal
        // to one fixed base URL string.
        if (img == null || img.trim().equals("") || img.trim().equals("http://app.ejemplia.example/") || img.trim().equals("null")) {
            imgHeader.setVisibility(View.GONE);
        } else {
            // If ancho is null the height stays the full screen height and the view's layout
            // params are left unchanged.
            Double heightImg = screenHeight;
            if (ancho != null) {
                Double anchoImg = 0.0;
                if (!ancho.equals("")) {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, so these
                    // extras must be whole numbers or empty.
                    anchoImg = Double.valueOf(Integer.parseInt(ancho));
                }
                Double altoImg = 0.0;
                if (!alto.equals("")) {
                    altoImg = Double.valueOf(Integer.parseInt(alto));
                }
                // The view is forced to the full screen width and the computed height, and the
                // same pair is used for the Picasso resize below.
                heightImg = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImg, altoImg);
                imgHeader.getLayoutParams().height = heightImg.intValue();
                imgHeader.getLayoutParams().width = screenWidth.intValue();
            }
            // Picasso shows the placeholder while loading, then resizes the image to the view box
            // and centre-crops it, so the box is filled and any overflow is cut off.
            Picasso.with(getApplicationContext()).load(img)
                    .placeholder(R.drawable.placeholder)
                    .resize(screenWidth.intValue(), heightImg.intValue())
                    .centerCrop()
                    .into(imgHeader);
        }

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("Mi Cuenta de Negocio");
        }

        // Started before list is assigned below. This works because onPostExecute runs on the main
        // thread, which cannot happen until onCreate has returned and list is set.
        new CargarJsonAsync().execute();

        list = (ListView) findViewById(R.id.lista_administradores);

        campoNombre = (EditText) findViewById(R.id.campoNombre);
        campoNumero = (EditText) findViewById(R.id.campoNumero);

        // Re-enabled here because edit mode disables the number field.
        campoNumero.setEnabled(true);

        btnCrear = (LinearLayout) findViewById(R.id.btnCrear);

        btnCrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming; otherwise the "obligatorios"
                // dialog is shown and nothing is sent.
                if (!campoNombre.getText().toString().trim().equals("") && !campoNumero.getText().toString().trim().equals("")) {
                    // Compares the numbers after trimming and removing every space. For example, "
                    // 12 34 " against a stored "1234" gives "1234" on both sides, so it is
                    // rejected as the owner's own number.
                    if (!campoNumero.getText().toString().trim().replace(" ", "").equals(telSh.trim().replace(" ", ""))) {
                        // The untrimmed text is saved before the fields are cleared, because the
                        // async tasks read these fields and their JSON-failure branches write them
                        // back into the form.
                        nombreForm = campoNombre.getText().toString();
                        numeroForm = campoNumero.getText().toString();

                        campoNombre.setText("");
                        campoNumero.setText("");

                        if (editar) {
                            // idDelegado was set by onButtonEditClick for the row being edited.
                            new UpdateDelegadoAsync().execute(idDelegado);
                        } else {
                            new AddDelegadoAsync().execute();
                        }
                    } else {
                        new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                                .setTitle("Upsss...")
                                .setMessage("No puedes añadir tu número de teléfono")
                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    // An empty handler: the button only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).setIcon(R.drawable.bocadillo).show();
                    }
                } else {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Upsss...")
                            .setMessage("El campo nombre y el campo numero son obligatorios")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }
            }
        });

        sv = (ScrollView) findViewById(R.id.scroll);

        LinearLayout btnCancelar = (LinearLayout) findViewById(R.id.btnCancelar);

        // Undoes everything onButtonEditClick changed: clears the fields, unlocks the number,
        // restores both labels and returns to add mode.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                campoNombre.setText("");
                campoNumero.setText("");

                campoNumero.setEnabled(true);

                ((TextView) findViewById(R.id.txtTitulo)).setText("Añadir administrador");
                editar = false;
                ((TextView) btnCrear.getChildAt(0)).setText("Añadir administrador");

                // Posted to the view's message queue so the scroll runs after the current click
                // handling and the pending text changes.
                sv.post(new Runnable() {

                    @Override
                    public void run() {
                        sv.fullScroll(View.FOCUS_UP);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.AdministradoresActivity");
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause(){
        super.onPause();
        unregisterReceiver(receiver);
    }

    /* Called when the delete option is chosen for a list row */
    public void onButtonDeleteClick(final int index) {
        // index is the adapter position, which equals the list index because the adapter shows
        // listaAdministradores in order. The owner row at 0 never reaches here, because its menu
        // is not attached.
        final Usuario tempValue = listaAdministradores.get(index);

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle("Información")
                .setMessage("¿Estás seguro de eliminar a " + tempValue.getNombre() + "?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Sends the row's delegate id. DeleteDelegadoAsync recreates the activity
                        // whatever the server answers.
                        new DeleteDelegadoAsync().execute(tempValue.getDelegado());
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(R.drawable.bocadillo).show();
    }

    /* Called when the edit option is chosen for a list row */
    public void onButtonEditClick(final int index) {

        // Switches the form to edit mode for this row: stores its delegate id for
        // UpdateDelegadoAsync, fills the fields and locks the number, so only the name can change.
        Usuario tempValue = listaAdministradores.get(index);

        ((TextView) findViewById(R.id.txtTitulo)).setText("Editar administrador");
        editar = true;
        ((TextView) btnCrear.getChildAt(0)).setText("Editar administrador");
        idDelegado = tempValue.getDelegado();

        campoNombre.setText(tempValue.getNombre());
        campoNumero.setText(tempValue.getNumero());
        campoNumero.setEnabled(false);

        // Scrolls to the y value of the ScrollView's bottom edge; cancel scrolls back to the top.
        sv.scrollTo(0, sv.getBottom());
    }

    /**
     * Fixes the ListView's height to the sum of all row heights plus dividers, so the whole list
     * is laid out at full height inside the page's ScrollView. Each row is built fresh through
     * getView and measured UNSPECIFIED. For example, 3 rows of 100 px with a 2 px divider give 300
     * + 2 × 2 = 304. The adapter always reports at least one row, so the divider factor is never
     * negative.
     */
    public static void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            // Logs the running total after each row under a tag that ends in the row index.
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Must run after setAdapter, since it measures whatever adapter is attached.
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Loads the business's administrators with a POST to get_empleado; the response text, or null
     * on an IOException, goes to onPostExecute on the main thread.
     */
    private class CargarJsonAsync extends AsyncTask<String, Integer, String> {

        @Override
        //Aqui hacemos la llamada en segundo plano
        protected String doInBackground(String... params) {
            // A fixed coordinate, Base64-encoded by Metodos, and a fixed phone string are sent as
            // coordenada and telefono in all four request tasks.
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String telUser = "555000111";

            String codigo = idComercio, app = Metodos.getCodigoApp();

            String origen = Metodos.getUrlApi() + "get_empleado";

            // LinkedHashMap keeps the parameters in insertion order when iterated.
            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenada);
            parametros.put("telefono", telUser);
            parametros.put("codigo", codigo);
            parametros.put("app", app);

            // Stays null if the request throws, which leaves only the owner row.
            String respuesta = null;

            try {
                respuesta =  HttpRequest.makePost(origen, parametros, "data_get_empleado_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return respuesta;
        }

        //Una vez finalizada la llamada
        @Override
        protected void onPostExecute(String resul) {
            SharedPreferences getIMEI = getApplicationContext().getSharedPreferences("IMEI", 0);

            int i;
            listaAdministradores = new ArrayList<>();

            Usuario usuarioPropietario = new Usuario();
            // The owner row takes its id and name from preferences, and delegate "0" tells the
            // adapter to show "Propietario" with no menu.
            usuarioPropietario.setId(getIMEI.getString("id", ""));
            usuarioPropietario.setNombre(getIMEI.getString("nombre", ""));
            usuarioPropietario.setDelegado("0");

            listaAdministradores.add(usuarioPropietario);

            // A null response or "[]" skips parsing. A malformed response or a missing key throws
            // from inside the loop, so rows parsed before the error stay in the list.
            if (resul != null && !resul.trim().equals("[]")) {
                try {
                    //Creamos un JSONArray a partir del resultado
                    JSONArray jsonArray = new JSONArray(resul);

                    for (i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        Usuario usuario = new Usuario();
                        usuario.setId(jObject.getString("idUsuario"));
                        usuario.setNombre(jObject.getString("nombre"));
                        usuario.setDelegado(jObject.getString("idDelegado"));
                        usuario.setNumero(jObject.getString("numero"));

                        listaAdministradores.add(usuario);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Resources res =getResources();
            // A new adapter is built on each load over the freshly built list.
            adapter=new AdministradoresAdapter(AdministradoresActivity.this, listaAdministradores, res);
            list.setAdapter( adapter );

            getTotalHeightofListView(list);
        }
    }

    /**
     * Removes one administrator by delegate id through delete_empleado, then recreates the
     * activity whatever the response is, which reloads the list.
     */
    private class DeleteDelegadoAsync extends AsyncTask<String, Integer, String> {

        @Override
        //Aqui hacemos la llamada en segundo plano
        protected String doInBackground(String... params) {
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String telUser = "555000111";

            String codigo = idComercio, app = Metodos.getCodigoApp();

            String origen = Metodos.getUrlApi() + "delete_empleado";

            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenada);
            parametros.put("telefono", telUser);
            parametros.put("codigo", codigo);
            parametros.put("app", app);
            // params[0] is the delegate id passed by onButtonDeleteClick.
            parametros.put("user", params[0]);

            String respuesta = "";

            try {
                respuesta =  HttpRequest.makePost(origen, parametros, "data_delete_empleado_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return respuesta;
        }

        //Una vez finalizada la llamada
        @Override
        protected void onPostExecute(String resul) {
            recreateActivityCompat(AdministradoresActivity.this);
        }
    }

    /**
     * Sends the edited name for delegate params[0] to update_empleado, and reports the server's
     * "resultado" field.
     */
    private class UpdateDelegadoAsync extends AsyncTask<String, Integer, String> {

        @Override
        //Aqui hacemos la llamada en segundo plano
        protected String doInBackground(String... params) {
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String telUser = "555000111";

            String codigo = idComercio, app = Metodos.getCodigoApp();

            String origen = Metodos.getUrlApi() + "update_empleado";

            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenada);
            parametros.put("telefono", telUser);
            parametros.put("codigo", codigo);
            parametros.put("app", app);
            // The name goes as "data", the number as "response" and the user id as "hash";
            // AddDelegadoAsync uses the same keys.
            parametros.put("data", nombreForm);
            parametros.put("response", numeroForm);
            parametros.put("hash", idUsuario);
            parametros.put("user", params[0]);

            // Stays empty if the request throws, and new JSONObject("") then fails into the catch
            // branch below.
            String respuesta = "";

            try {
                respuesta =  HttpRequest.makePost(origen, parametros, "data_update_empleado_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return respuesta;
        }

        //Una vez finalizada la llamada
        @Override
        protected void onPostExecute(String resul) {
            // A null or non-JSON response throws JSONException here. The form input is restored
            // and an error dialog is shown.
            try {
                //Creamos un JSONObject a partir del resultado
                JSONObject jsonObject = new JSONObject(resul);
                //obtenemos el dato.
                String mensaje = jsonObject.getString("resultado");

                // Only the exact string "true" counts as success. Any other value still recreates
                // the activity on Aceptar, which drops the form input and leaves edit mode.
                if (mensaje.equals("true")) {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Información")
                            .setMessage("Administrador editado con éxito")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    recreateActivityCompat(AdministradoresActivity.this);
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                } else {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Upsss...")
                            .setMessage("No se ha podido editar el administrador")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    recreateActivityCompat(AdministradoresActivity.this);
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The activity is not recreated here, so editar and idDelegado stay set and
                // pressing the button again retries the same update.
                campoNombre.setText(nombreForm);
                campoNumero.setText(numeroForm);
                new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                        .setTitle("Upsss...")
                        .setMessage("No se ha podido editar el administrador")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    /**
     * Asks add_empleado to make the entered number an administrator of this business. The server's
     * "resultado" selects one of three dialogs: "true", "repeat" for an existing administrator, or
     * anything else for an unregistered number.
     */
    private class AddDelegadoAsync extends AsyncTask<String, Integer, String> {

        @Override
        //Aqui hacemos la llamada en segundo plano
        protected String doInBackground(String... params) {
            String respuesta = "";
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String telUser = "555000111";

            String codigo = idComercio, app = Metodos.getCodigoApp();

            String origen = Metodos.getUrlApi() + "add_empleado";

            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenada);
            parametros.put("telefono", telUser);
            parametros.put("codigo", codigo);
            parametros.put("app", app);
            parametros.put("data", nombreForm);
            parametros.put("response", numeroForm);
            // Unlike the update, no "user" key is sent, because no delegate exists yet.
            parametros.put("hash", idUsuario);

            try {
                respuesta =  HttpRequest.makePost(origen, parametros, "data_add_empleado_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return respuesta;
        }

        //Una vez finalizada la llamada
        @Override
        protected void onPostExecute(String resul) {
            try {
                //Creamos un JSONObject a partir del resultado
                JSONObject jsonObject = new JSONObject(resul);
                //obtenemos el dato.
                String mensaje = jsonObject.getString("resultado");

                // Every recognised outcome recreates the activity once Aceptar is pressed, so the
                // list is reloaded and the form resets to add mode.
                if (mensaje.equals("true")) {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Información")
                            .setMessage("Administrador añadido con éxito")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    recreateActivityCompat(AdministradoresActivity.this);
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                } else if (mensaje.equals("repeat")) {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Upsss...")
                            .setMessage("Este usuario ya es administrador de tu negocio")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    recreateActivityCompat(AdministradoresActivity.this);
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                } else {
                    new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                            .setTitle("Upsss...")
                            .setMessage("El número de teléfono del nuevo administrador tiene que estar registrado en Ejemplia " + Metodos.getNombreApp())
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    recreateActivityCompat(AdministradoresActivity.this);
                                }
                            }).setIcon(R.drawable.bocadillo).show();
                }
            } catch (JSONException e) {
                // Also reached when respuesta is still empty after an IOException. The input is
                // put back and the activity stays in add mode without recreating.
                e.printStackTrace();
                campoNombre.setText(nombreForm);
                campoNumero.setText(numeroForm);
                new android.support.v7.app.AlertDialog.Builder(AdministradoresActivity.this)
                        .setTitle("Upsss...")
                        .setMessage("No se ha podido añadir el administrador")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    /**
     * SuppressLint hides lint's API-level check for Activity.recreate, which destroys and rebuilds
     * the activity so that onCreate runs again and reloads the list.
     */
    @SuppressLint("NewApi")
    public static void recreateActivityCompat(final Activity a) {
        a.recreate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with finish.
        this.finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.AdministradoresActivity");
        super.onStart();
    }
}
