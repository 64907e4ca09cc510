/*
 * Shows a searchable list that mixes business categories and individual businesses, and opens the
 * matching screen when an entry is tapped. onCreate sets the offline banner, attaches a text
 * watcher that filters the list and starts CargarJson. CargarJson reads a JSON string from the
 * local SQLite store in the background, then on the UI thread parses it into businesses and
 * category maps, removes duplicates, sorts both lists and builds one list of single-entry maps,
 * with categories first and then businesses keyed by id. That list goes into a new
 * BuscadorAdapterNew, whose row clicks call back into onItemClick. The adapter field stays null
 * until the task finishes, so filtering only works after that.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buscador extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Action of the system connectivity broadcast; receiver listens for it only between onResume
     * and onPause.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    CheckConnectivity receiver;

    /**
     * Set to true at the end of onPostExecute, whether or not the JSON parsed.
     */
    protected Boolean asyncTaskFinish = false;

    protected ListView list;
    protected EditText editSearch;
    protected BuscadorAdapterNew adapter;
    protected Color color = new Color();
    /**
     * Points at this activity once onCreate has run.
     */
    protected Buscador Comercios = null;
    /**
     * Both lists are replaced with fresh ones at the start of each onPostExecute, so a reload
     * rebuilds them rather than appending.
     */
    protected ArrayList<Comercio> listaComercios = new ArrayList<>();
    protected ArrayList<Map<String,String>> listaCategorias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comercios.Buscador");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscador);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Comercios = this;

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Connectivity is checked once here; the ventanaInternet banner is visible only when
        // offline at creation.
        if(Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        list = (ListView)findViewById(R.id.lista_comercios);
        editSearch = (EditText)findViewById(R.id.search);
        // All three callbacks filter with the field's current lowercased text. beforeTextChanged
        // still sees the old text, but afterTextChanged runs last with the new text, so the newest
        // request is the last one sent to the filter.
        editSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Until CargarJson assigns adapter, getFilter is called on null; the catch absorbs
                // that exception, so typing before the data loads does nothing.
                try {
                    String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.getFilter().filter(text);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                try {
                    String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.getFilter().filter(text);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.getFilter().filter(text);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Runs asynchronously; the list view gets its adapter only when onPostExecute finishes.
        setListData();

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle("Comercios Y Servicios");
        }
    }

    public void setListData(){
        CargarJson json = new Buscador.CargarJson();
        // The empty-string argument is ignored by doInBackground.
        json.execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Goes straight to finish, so back always closes this screen.
        super.finish();
    }

    /**METODOS DE BUSQUEDA**/
    @Override
    public boolean onQueryTextSubmit(String s) {
        adapter.getFilter().filter(s);
        // Returning false leaves the SearchView free to run its default submit behaviour after
        // filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        adapter.getFilter().filter(s);
        return true;
    }

    /**CLICK EN LA LISTA**/
    public void onItemClick(Map<String, String> mPosition) {
        Intent i = null;
        String nombreTipo = "";
        String idTipo = "";

        // If the map held several keys, the intent built for the last one iterated wins; an empty
        // map leaves i null and nothing starts.
        for (String s : mPosition.keySet()){
            if(Metodos.isNumeric(s)){
                nombreTipo = mPosition.get(s);

                i = new Intent(Buscador.this, ComercioActivity.class);
                i.putExtra("anterior","Guía de Comercios");
                i.putExtra("nombreComercio", nombreTipo);
                i.putExtra("idComercio", s);
            } else {
                nombreTipo = mPosition.get(s);
                idTipo = s;

                i = new Intent(Buscador.this, ListaComerciosActivity.class);
                i.putExtra("anterior","Guía de Comercios");
                i.putExtra("nombreTipo", nombreTipo);
                i.putExtra("tipo", idTipo);
            }
        }

        if(i != null) startActivity(i);
    }

    /**
     * Keeps the first Comercio seen for each exact, case-sensitive name and preserves the input
     * order, building a new list. For example, names A, B, A give A, B. The nested scan makes this
     * quadratic in the list size.
     */
    public static ArrayList<Comercio> removeDuplicates(ArrayList<Comercio> lista){
        ArrayList<Comercio> newList = new ArrayList<Comercio>();
        for (Comercio element : lista) {
            boolean encontrado = false;
            for (Comercio newElement : newList) {
                if (newElement.getNombreComercio().equals(element.getNombreComercio())){
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado){
                newList.add(element);
            }
        }
        return newList;
    }

    private class CargarJson extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Expects at least three elements in the returned Vector, with the third one being the
            // JSON text or null.
            Vector data =  new ConfiguracionSQLite(getApplicationContext()).comprobarTabla();
            for(int i = 0; i < data.size(); i++) Log.d("Elemento_"+ i ,""+ data.elementAt(i));
            return (String) data.elementAt(2);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so replacing the fields and setting the adapter here is
            // allowed.
            listaComercios = new ArrayList<>();
            listaCategorias = new ArrayList<>();

            // A null or empty string skips parsing; the adapter is still built, over an empty
            // list, and shows one blank placeholder row.
            if(s != null) {
                if(!s.equals("")){
                    try {
                        // Expected shape: an object whose every key maps to an array of business
                        // objects that each carry the eight string fields read below.
                        JSONObject json = new JSONObject(s);

                        for(Iterator<String> iter = json.keys(); iter.hasNext();) {
                            String key = iter.next();
                            // Per-key try: a value that is not an array, or an item missing one of
                            // the fields, drops the rest of that key's array. Items already added
                            // stay, and the remaining keys are still read.
                            try {
                                JSONArray resultado = json.getJSONArray(key);
                                for(int i = 0; i < resultado.length(); i++){
                                    JSONObject jsonProduct = resultado.getJSONObject(i);
                                    Comercio comercio = new Comercio();

                                    comercio.setNombreComercio(jsonProduct.getString("nombreComercio"));
                                    comercio.setDireccion(jsonProduct.getString("direccion"));
                                    comercio.setTelefono(jsonProduct.getString("telefono"));
                                    comercio.setImagen(jsonProduct.getString("imagen"));
                                    comercio.setNombreTipo(jsonProduct.getString("nombreTipo"));
                                    comercio.setLatitud(jsonProduct.getString("latitud"));
                                    comercio.setLongitud(jsonProduct.getString("longitud"));
                                    comercio.setIdComercio(jsonProduct.getString("idComercio"));

                                    // Whether this check catches anything depends on
                                    // Comercio.equals; removeDuplicates later removes repeats by
                                    // name in any case.
                                    if(!listaComercios.contains(comercio)) listaComercios.add(comercio);

                                    // One-entry map from the JSON key to the type name. HashMap
                                    // equality compares entries, so an identical key/type pair is
                                    // added only once, but the same key with different nombreTipo
                                    // values gives separate entries.
                                    HashMap<String, String> categoria = new HashMap<>();
                                    categoria.put(key,jsonProduct.getString("nombreTipo"));
                                    if(!listaCategorias.contains(categoria)) listaCategorias.add(categoria);
                                }
                            } catch (JSONException err){
                                err.printStackTrace();
                            }
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                        Log.i("result", s);
                    }
                }

            }

            asyncTaskFinish = true;

            listaComercios = removeDuplicates(listaComercios);
            Collections.sort(listaComercios, new Comparator<Comercio>() {
                @Override
                public int compare(Comercio o1, Comercio o2) {
                    String val_a = o1.getNombreComercio();
                    String val_b = o2.getNombreComercio();
                    return val_a.compareToIgnoreCase(val_b);
                }
            });
            // Sorts by the map's last iterated value, which for these single-entry maps is its
            // only value; an empty map would compare as "".
            Collections.sort(listaCategorias, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2) {
                    String val_a = "";
                    String val_b = "";
                    for (Iterator<String> iter = o1.keySet().iterator(); iter.hasNext();) val_a = o1.get(iter.next());
                    for (Iterator<String> iter = o2.keySet().iterator(); iter.hasNext();) val_b = o2.get(iter.next());
                    return val_a.compareToIgnoreCase(val_b);
                }
            });

            // Final row order is sorted categories, then sorted businesses, each business being a
            // map from idComercio to name. For example, categories {bares:Bares} and businesses
            // 17→Panadería and 4→Bar Sol give Bares, Bar Sol, Panadería.
            ArrayList<Map<String, String>> lista = new ArrayList<>();
            for(int i = 0; i < listaCategorias.size(); i++) lista.add(listaCategorias.get(i));
            for(int i = 0; i < listaComercios.size(); i++){
                Comercio comercio = listaComercios.get(i);
                Map<String,String> map = new HashMap<>();
                map.put(comercio.getIdComercio(),comercio.getNombreComercio());
                lista.add(map);
            }

            // A new adapter on every run; the text watcher and search callbacks always reach the
            // current one through this field.
            adapter = new BuscadorAdapterNew(Buscador.this, lista);
            list.setAdapter(adapter);
        }
    }


    /**METODOS DE CONEXION**/
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comercios.Buscador");
        super.onResume();
        // Paired with unregisterReceiver in onPause; registering twice without that pairing would
        // leak the receiver.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comercios.Buscador");
        super.onStart();
    }
}
