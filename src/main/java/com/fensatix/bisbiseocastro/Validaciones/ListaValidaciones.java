/*
 * Shows items awaiting validation for one of three kinds, noticias, avisos and eventos, and lets
 * the user approve or reject each one. A popup menu picks the kind by setting four fields together
 * (tipo, parametroGetString, variableHttp, stringUrl), which the two AsyncTasks snapshot when
 * created. CargarXml posts to get_all_validacions, parses the JSON array with kind-specific keys
 * into Articulo objects, appends an empty one and installs a new DefaultAdapter. CargarJson posts
 * the approve or reject request built in parametros and then reloads. The initial load,
 * pull-to-refresh, the menu and each validation all go through setListData, which loads only when
 * online and the stored user id is 1, 3 or 4.
 */
package com.fensatix.bisbiseocastro.Validaciones;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaValidaciones extends AppCompatActivity {
    protected DefaultAdapter adapter;
    protected List<Xml> xml;
    protected ListView list;
    protected Boolean asyncTaskFinish = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout swipeContainer;
    protected View view;
    protected SharedPreferences sharedpreferences;
    protected String urlString;
    /**
     * Self-reference set in onCreate and handed to DefaultAdapter as its activity.
     */
    public ListaValidaciones Lista = null;
    /**
     * Replaced with a new list on every load; validar, noValidar and onItemClick index the current
     * list by adapter row position, and the last element is always the blank placeholder Articulo.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    Metodos metodo = new Metodos();
    String autor="";
    TextView autorTv;
    String idUsuario;
    String imeiCod;
    /**
     * Body for CargarJson; keys persist between requests, and each validar or noValidar call
     * overwrites string, app, opt and code, while LinkedHashMap keeps insertion order.
     */
    LinkedHashMap<String,String> parametros;
    String stringUrl;
    String parametroGetString;
    /**
     * 1 for noticias, 2 for avisos, 3 for eventos; it selects the JSON keys in
     * CargarXml.onPostExecute and lets that task discard results for a kind no longer selected.
     */
    int tipo;
    String variableHttp;
    String coordenadaFalsaCod;
    String appCod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time in Firebase Performance's app-start trace before
        // the superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Validaciones.ListaValidaciones");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_validaciones);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        view = findViewById(R.id.content_validaciones);
        Lista = this;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        list = (ListView) findViewById(R.id.lista_validaciones);

        // Defaults to an empty string, which fails the id check in setListData, so nothing loads
        // without a stored id.
        idUsuario = getSharedPreferences("IMEI" , MODE_PRIVATE).getString("id","");
        // Empty when the phone-state permission is not yet granted; onRequestPermissionsResult
        // fills it later if the user grants it.
        imeiCod = getImeiFunc();
        parametros=new LinkedHashMap<String,String>();
        // The encoded coordinate and the phone value are fixed request parameters; CargarXml
        // encodes and sends its own copy.
        coordenadaFalsaCod=metodo.codificarBase64("42.365645,-5.363241");
        appCod = Metodos.getCodigoApp();
        parametros.put("coordenada",coordenadaFalsaCod);
        parametros.put("telefono","900000000");
        // These defaults match menu entry 1, so the first load is the noticias list.
        stringUrl="validate_notice";
        variableHttp="data_notice_validate_admin";
        parametroGetString="get_validations";
        tipo=1;

        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.iconoNoticias), iconFont);

        findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ListaValidaciones.this, findViewById(R.id.caja_select));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item){
                        TextView txtNoticias = (TextView) findViewById(R.id.txtNoticias);
                        // Item ids 1 to 3 match the ones added with menu.add below; each case sets
                        // all four request fields before reloading, so CargarXml and CargarJson
                        // never see a mix of kinds.
                        switch (item.getItemId()) {
                            case 1:
                                txtNoticias.setText("Validar Noticias");
                                variableHttp="data_notice_validate_admin";
                                stringUrl="validate_notice";
                                parametroGetString="get_validations";
                                tipo=1;
                                setListData();
                                break;
                            case 2:
                                txtNoticias.setText("Validar Avisos");
                                variableHttp="data_alert_validate_admin";
                                stringUrl="validate_alert";
                                parametroGetString="get_validations_alerts";
                                tipo=2;
                                setListData();
                                break;
                            case 3:
                                txtNoticias.setText("Validar Eventos");
                                variableHttp="data_event_validate_admin";
                                stringUrl="validate_event";
                                parametroGetString="get_validations_events";
                                tipo=3;
                                setListData();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                Menu menu = popup.getMenu();
                menu.add(Menu.NONE, 1, 1, "Validar Noticias");
                menu.add(Menu.NONE, 2, 2, "Validar Avisos");
                menu.add(Menu.NONE, 3, 3, "Validar Eventos");
                popup.show();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is turned off in CargarXml.onPostExecute.
                        swipeRefreshLayout.setRefreshing(true);
                        setListData();
                    }
                }
        );


        // First load; the list stays empty until CargarXml finishes.
        setListData();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle("Publicaciones por validar");
        }

    }

    /**
     * Se añade la lista de contenidos al list view, a traves del adaptador pasando en una lista de modelos()
     */
    public void setListData() {
        // Loads only when online and the user id is exactly "1", "3" or "4"; for example, id "2"
        // or being offline returns without starting a task and leaves the current adapter in
        // place.
        boolean conectado = Metodos.isInternetconnected(getApplicationContext());
        if (conectado) {
            if (idUsuario != null && (idUsuario.equals("1") || idUsuario.equals("3") || idUsuario.equals("4"))) {
                new CargarXml().execute();
            }
        }
    }

    public void validar(int pos){
        // The position comes from a row with buttons, which never happens for the trailing
        // placeholder, so it points at a loaded item; opt "true" marks approval, and noValidar
        // sends "false".
        String idItem=listaArticulos.get(pos).getId();
        parametros.put("string",idItem);
        parametros.put("app",appCod);
        parametros.put("opt","true");
        parametros.put("code",imeiCod);
        ejecutar();
    }
    public void noValidar(int pos){
        String idItem=listaArticulos.get(pos).getId();
        parametros.put("string",idItem);
        parametros.put("app",appCod);
        parametros.put("opt","false");
        parametros.put("code",imeiCod);
        ejecutar();
    }
    /**
     * CargarJson copies the URL, action and parametros when it is constructed here, so later
     * changes to those fields do not alter a request already started.
     */
    private void ejecutar(){
        CargarJson taskJson = new CargarJson();
        try {
            taskJson.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public String getImeiFunc(){
        // Without the permission, it requests it with code 1 and returns an empty string at once;
        // the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            return "";
        }
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice;
        tmDevice = tm.getDeviceId();
        // A null device id is replaced with the fixed string "Emulator99".
        return ((tmDevice == null) ? "Emulator99":tmDevice);
    }
    public void onItemClick(int position) {
        String link;
        Articulo artic = listaArticulos.get(position);
        // A blank link, or one that is the text "null", falls back to the profile link; the
        // browser opens only if the chosen link is non-null, non-empty and not "null".
        if (artic.getLink().trim().equals("") || artic.getLink().trim().equals("null")) {
            link = artic.getLinkPerfil();
        } else {
            link = artic.getLink();
        }
        if (link != null && !link.equals("") && !link.equals("null")) {
            Intent nc = new Intent(this, Navegador.class);
            nc.putExtra("url", link);
            nc.putExtra("anterior", "Noticias");
            startActivity(nc);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly; the home button in onOptionsItemSelected takes the same
        // path.
        super.finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in getImeiFunc; on a grant, the device id is read again.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imeiCod = getImeiFunc();
        }
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Validaciones.ListaValidaciones");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Validaciones.ListaValidaciones");
        super.onStart();
    }

    /**
     * Tarea asincrona para cargar las publicaciones por validar en JSON y adaptarlas a {@link Articulo}
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, String> {
        /**
         * Snapshot of tipo at creation; onPostExecute drops the result if the kind changed
         * meanwhile, for example a load started for noticias (1) is discarded once Avisos (2) is
         * chosen, and the newer task fills the list.
         */
        private final int tipoCarga = tipo;
        /**
         * Passed as the third argument to HttpRequest.makePost; it is the only request value that
         * differs between kinds.
         */
        private final String accion = parametroGetString;
        protected String doInBackground(String... url) {
            String coordenadaCod = metodo.codificarBase64("42.365645,-5.363241");
            String urlApi=Metodos.getUrlApi() + "get_all_validacions";
            LinkedHashMap<String,String> parametrosGet=new LinkedHashMap<String,String>();
            parametrosGet.put("coordenada",coordenadaCod);
            parametrosGet.put("telefono","900000000");
            parametrosGet.put("app",Metodos.getCodigoApp());
            // An IOException leaves this null, which onPostExecute handles by logging an error and
            // still showing the placeholder row.
            String result = null;
            try {
                result = HttpRequest.makePost(urlApi,parametrosGet,accion);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (tipoCarga != tipo) return;
            Log.e("RESULTADO", "|"+result+"|");
            // A JSONException stops parsing at the failing element, but the items already added
            // are kept and shown.
            listaArticulos = new ArrayList<Articulo>();
            if(result != null){
                if(tipo==1) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Articulo articulo = new Articulo();
                            // The noticias key names; the avisos and eventos branches read the
                            // same Articulo fields from their own keys.
                            articulo.setId(jsonObject.getString("id_noticia"));
                            articulo.setTitulo(jsonObject.getString("titulo_noticia"));
                            articulo.setLink(jsonObject.getString("enlace_noticia"));
                            articulo.setContenido(jsonObject.getString("desc_noticia"));
                            articulo.setImagen(jsonObject.getString("img_noticia"));
                            articulo.setFecha(jsonObject.getString("fecha_pub"));
                            articulo.setEstado(jsonObject.getString("estado"));
                            articulo.setHash(jsonObject.getString("hash_noticia"));
                            articulo.setFuente(jsonObject.getString("fuente"));
                            articulo.setAltoImagen(jsonObject.getString("alto"));
                            articulo.setAnchoImagen(jsonObject.getString("ancho"));
                            articulo.setAutor(jsonObject.getString("autor"));
                            listaArticulos.add(articulo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else  if(tipo==2){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Articulo articulo = new Articulo();
                            articulo.setId(jsonObject.getString("id_incidencia"));
                            articulo.setTitulo(jsonObject.getString("titulo_incidencia"));
                            articulo.setLink(jsonObject.getString("enlace"));
                            articulo.setContenido(jsonObject.getString("desc_incidencia"));
                            articulo.setImagen(jsonObject.getString("imagen"));
                            articulo.setFecha(jsonObject.getString("fecha_pub"));
                            articulo.setEstado(jsonObject.getString("estado"));
                            articulo.setHash(jsonObject.getString("hash_incidencia"));
                            articulo.setFuente(jsonObject.getString("fuente"));
                            articulo.setAltoImagen(jsonObject.getString("alto"));
                            articulo.setAnchoImagen(jsonObject.getString("ancho"));
                            articulo.setAutor(jsonObject.getString("autor"));
                            listaArticulos.add(articulo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else  if(tipo==3){
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Articulo articulo = new Articulo();
                            articulo.setId(jsonObject.getString("id_evento"));
                            articulo.setTitulo(jsonObject.getString("titulo_evento"));
                            articulo.setLink(jsonObject.getString("link"));
                            articulo.setContenido(jsonObject.getString("descripcion_evento"));
                            articulo.setImagen(jsonObject.getString("imagen"));
                            articulo.setFecha(jsonObject.getString("fecha_publicacion"));
                            articulo.setEstado(jsonObject.getString("estado"));
                            articulo.setHash(jsonObject.getString("hash_evento"));
                            articulo.setFuente(jsonObject.getString("fuente"));
                            articulo.setAltoImagen(jsonObject.getString("alto"));
                            articulo.setAnchoImagen(jsonObject.getString("ancho"));
                            articulo.setAutor(jsonObject.getString("autor"));
                            listaArticulos.add(articulo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                String mensaje = "XML mal formado o nulo, url: "+urlString;
                // Reports the failed load through metodo.addError; the list below still gets its
                // placeholder row.
                metodo.addError("Error al leer el xml de noticias", mensaje, 0);
            }
            // Always appended, so the adapter gets one extra last row with the empty layout, and a
            // single row when nothing was loaded.
            Articulo vacio = new Articulo();
            listaArticulos.add(vacio);
            asyncTaskFinish = true;
            Resources resources = getResources();
            // Ends the pull-to-refresh spinner whether or not parsing succeeded.
            swipeRefreshLayout.setRefreshing(false);
            // A new adapter is built on every load with the same list instance that validar,
            // noValidar and onItemClick read.
            adapter = new DefaultAdapter(Lista, listaArticulos, resources,"Noticias");
            list.setAdapter(adapter);

        }
    }
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {
        /**
         * Field initializers run when ejecutar constructs the task on the UI thread, fixing the
         * endpoint, action and a copy of parametros before the background work starts.
         */
        private final String urlApi= Metodos.getUrlApi() +stringUrl;
        private final String accion = variableHttp;
        private final LinkedHashMap<String,String> datos = new LinkedHashMap<String,String>(parametros);
        protected String doInBackground(String... url) {
            String result = null;
            try {
                result = HttpRequest.makePost(urlApi,datos,accion);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reloads the list after every validation request, whether the response is null or
            // not.
            setListData();
        }
    }
}
