/*
 * Lets the user pick one of a business's earlier offers to copy. onCreate reads the business data
 * from the launching Intent, builds an XML file URL and starts CheckFileAsync. If the file exists,
 * CargarXml posts to the API, parses the JSON array into Oferta objects and installs a
 * BuscadorAdapter on the list. If the file is missing, or the response is empty or fails, an alert
 * closes the activity. Typing in the search field filters the adapter by title once the adapter
 * exists, and a tapped row comes back through onItemClick, which opens PublicarOferta2 with the
 * business extras and the chosen offer.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.Ofertas.Xml;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopiarOfertas extends AppCompatActivity implements SearchView.OnQueryTextListener {
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Name, address, phone and credits are copied from the Intent extras, and urlFile is derived
     * from idComercio.
     */
    protected String idComercio, nombre, urlFile, direccion, telefono, numCreditos;
    protected List<Xml> xml;
    protected Boolean asyncTaskFinish=false;
    protected BuscadorAdapter adapter ;
    protected Color color = new Color();
    /**
     * Reference to this activity, set in onCreate and passed as the Activity to the adapter from
     * inside CargarXml.
     */
    protected CopiarOfertas Ofertas =null;
    protected ListView list;
    protected EditText editSearch;
    /**
     * Replaced with a fresh list each time CargarXml parses a response.
     */
    protected ArrayList<Oferta> listaOfertas =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records Firebase Performance start-time markers; onStart and onResume record the
        // matching ones.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.CopiarOfertas");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copiar_ofertas);

        Toolbar toolbarInclude= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarInclude);

        Ofertas = this;
        list=(ListView)findViewById(R.id.lista_ofertas);

        TextView nombreComercio = (TextView)findViewById(R.id.nombreComercio);
        editSearch=(EditText) findViewById(R.id.search);
        // Until CargarXml installs the adapter, typing has no effect. After that, all three
        // callbacks run the filter on the field's current text.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // The filter lowercases both sides itself, so letter case never changes which
                // offers match.
                String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                if(adapter!=null) adapter.getFilter().filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                if(adapter!=null) adapter.getFilter().filter(text);
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                String text = editSearch.getText().toString().toLowerCase(Locale.getDefault());
                if(adapter!=null) adapter.getFilter().filter(text);
            }
        });

        idComercio = getIntent().getStringExtra("id");
        nombre = getIntent().getStringExtra("nombre");
        numCreditos = getIntent().getStringExtra("creditos");
        direccion = getIntent().getStringExtra("direccion");
        telefono = getIntent().getStringExtra("telefono");
        nombreComercio.setText(nombre);

        // With an app code A and id 7, the part after Metodos.getUrlXml() is
        // "A/xml/ofertas_7_A.xml".
        urlFile =Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/ofertas_"+idComercio+"_"+Metodos.getCodigoApp()+".xml";

        // The existence check runs on a background thread. Its result decides between loading the
        // offers and showing the alert.
        new CheckFileAsync().execute();

        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            //para que tenga la flecha de atras
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Copiar Oferta");
        }
    }

    private class CheckFileAsync extends AsyncTask<String, Integer, Boolean> {
        protected Boolean doInBackground(String... tags) {
            // Only checks that the file exists; the offers themselves are fetched from the API in
            // CargarXml.
            return Metodos.exists(urlFile);
        }

        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the UI thread, so setListData can show a dialog or start the
            // next task from here.
            setListData(result);
        }
    }

    // Preguntamos  al hacer la busqueda en cualquier momento para mostrar los resultados
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both query handlers pass the text to the same adapter filter used by the search field.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return true;
    }

    public void setListData(Boolean estado){
        // True starts the offer download; false shows the alert.
        if(estado){
            CargarXml cargarP = new CargarXml();
            cargarP.execute(urlFile);
        }else{
            showAlert();
        }
    }

    /**
     * Pressing Aceptar finishes the activity, so this dialog ends the screen on every load path
     * that reaches it.
     */
    public void showAlert(){
        new AlertDialog.Builder(this)
                .setTitle("Upsss...")
                .setMessage("No hay ninguna oferta creada con anterioridad")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CopiarOfertas.this.finish();
                    }
                })
                .setIcon(R.drawable.bocadillo)
                .show();
    }

    private class CargarXml extends AsyncTask<String, Integer, String > {
        protected String doInBackground(String... params) {
            // Coordinates and phone are fixed values; only codigo, taken from the business id, and
            // app vary between requests.
            String coordenadas=Metodos.codificarBase64("42.365645,-5.363241");

            String telefono = "900000000";
            String codigo = idComercio;
            String app = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi()+"get__todas_offerts_commerce";
            // LinkedHashMap keeps the parameters in the order they are put.
            LinkedHashMap<String, String> params_map = new LinkedHashMap<String, String>();

            params_map.put("coordenada", coordenadas);
            params_map.put("telefono", telefono);
            params_map.put("codigo", codigo);
            params_map.put("app", app);
            String json=null;

            try {
                // On IOException json stays null, and onPostExecute then shows the alert.
                json = HttpRequest.makePost(url, params_map, "data_get_todas_oferts_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return json;
        }

        protected void onPostExecute(String json)
        {
            // A null response (the IOException case) and an empty response both lead to the alert.
            if(json!=null && !json.equals("")){
                try {
                    listaOfertas =new ArrayList<>();
                    // The response must be a JSON array of objects. A missing required key makes
                    // getString throw JSONException, which is caught below and shows the alert.
                    JSONArray ofertas = new JSONArray(json);

                    JSONObject oferta;
                    for(int i=0; i<ofertas.length();i++){
                        oferta=ofertas.getJSONObject(i);
                        Oferta of=new Oferta();

                        of.setId(oferta.getString("id"));
                        of.setTitle(oferta.getString("titulo"));
                        of.setDescription(oferta.getString("descripcion"));
                        // Offers with an "inicio" value get it as pubDate and ofertas "false";
                        // offers without it get ofertas "true".
                        if(oferta.has("inicio")) {
                            of.setPubDate(oferta.getString("inicio"));
                            of.setOfertas("false");
                        }else {
                            of.setOfertas("true");
                        }
                        of.setModDate(oferta.getString("modificacion"));
                        of.setFinDate(oferta.getString("caducidad"));
                        of.setImagen(oferta.getString("imagen"));
                        of.setAltoImagen(oferta.getString("alto"));
                        of.setAnchoImagen(oferta.getString("ancho"));
                        // getString throws JSONException for a missing key, so a response object
                        // without "noExcluir" also ends in the alert.
                        if(oferta.getString("noExcluir")!=null){
                            of.setExcluDays(oferta.getString("noExcluir"));
                        }

                        listaOfertas.add(of);

                    }

                    asyncTaskFinish=true;

                    // A valid but empty array such as "[]" still ends in the alert.
                    if(listaOfertas!=null && listaOfertas.size()>0) {
                        // The adapter is only created here, which is why the search watcher checks
                        // it for null.
                        adapter = new BuscadorAdapter(Ofertas, listaOfertas);
                        list.setAdapter(adapter);
                    }else{
                        showAlert();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlert();
                }
            }else{
                showAlert();
            }
        }
    }

    public void onItemClick(Oferta oferta){

        Intent intent = new Intent(this, PublicarOferta2.class);

        intent.putExtra("creditos", numCreditos);
        intent.putExtra("nombre", nombre);
        intent.putExtra("direccion", direccion);
        intent.putExtra("telefono", telefono);

        // The offer is passed as its toString() text, and idComercio is not among the extras sent
        // on.
        intent.putExtra("oferta", oferta.toString());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed(){
        // Back finishes this activity directly instead of running the default back handling.
        CopiarOfertas.this.finish();
    }

    @Override
    protected void onResume(){
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.CopiarOfertas");
        super.onResume();
    }

    @Override
    protected void onStart(){
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.CopiarOfertas");
        super.onStart();
    }
}
