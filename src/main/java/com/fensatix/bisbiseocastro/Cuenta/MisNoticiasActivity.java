/*
 * Shows the user's own news posts, stored on the device, in a pull-to-refresh list, and uploads
 * the pending ones to the server as multipart requests. setListData reads every stored row through
 * a background task and decodes each row into an Articulo. For rows not in state "4" or "2", it
 * asks the server for their status and writes the answer back to the local database before it
 * builds the adapter. Uploads start from onCreate, from a tap on a row through uploadFiles(int),
 * or after the storage permission answer. GetFilesAndUpload reads the rows and hands each one to
 * uploadMultipart, whose callbacks set the row state and, on completion, restart this activity so
 * the list is rebuilt. The gestorDB, listaArticulos and codigoPendiente fields carry state between
 * these steps, and the upload receiver is registered only between onResume and onPause.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SingleUploadBroadcastReceiver;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultActivityAdapter;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

/**
 * Implements UploadStatusDelegate so the upload receiver can report the progress, errors,
 * cancellations and completions of the requests queued in uploadMultipart back to this instance.
 */
public class MisNoticiasActivity extends AppCompatActivity implements UploadStatusDelegate {

    /**
     * Broadcast action matched by intentFilter; CheckConnectivity receives it only while the
     * activity is between onResume and onPause.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    private View view;
    protected SwipeRefreshLayout swipeContainer;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true each time setListData has finished building the list, including when loading
     * failed.
     */
    protected Boolean  asyncTaskFinish = false;
    protected Color color = new Color();
    protected DefaultActivityAdapter adapter;
    protected List<Xml> xml;
    protected Usuario user;
    protected ListView list;
    protected GestorDB gestorDB;
    /**
     * Set to this in onCreate and used as the Context for the adapter and for starting the share
     * intents, so it is null until onCreate has run.
     */
    public MisNoticiasActivity Noticias = null;
    /**
     * Rebuilt on each setListData call; the positions passed to the share and click handlers index
     * into it, and after setListData its last element is the empty Articulo.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    Metodos metodo = new Metodos();
    private static final String TAG = "AndroidUploadService";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult resumes a held upload
     * only when the answer carries this same code.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;

    // The ids of the uploads queued here. They outlive the restart in onCompleted, so the events
    // of every upload, not only those of the last one queued, reach its row.
    private static final Set<String> idsSubidas = new HashSet<>();
    private final SingleUploadBroadcastReceiver uploadReceiver =
            new SingleUploadBroadcastReceiver(idsSubidas);
    CheckConnectivity receiver;

    private GetFilesAndUpload files;
    /**
     * Code of an upload held back while the storage permission is being requested, or null when
     * nothing waits; onRequestPermissionsResult runs it and then clears it.
     */
    private String codigoPendiente;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace para la monitorización.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_noticias);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filter is built here but registered only in onResume, paired with the unregister in
        // onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);

        receiver = new CheckConnectivity();
        // The no-connection banner is set once here, and later connectivity changes are not
        // re-checked by this code.
        if (Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MisNoticiasActivity.this,FormularioActivity.class);
                i.putExtra("anterior","Publicar Noticias");
                i.putExtra("tipo","Noticias");
                startActivity(i);
            }
        });

        Noticias = this;

        user = new Usuario();
        gestorDB = new GestorDB(getApplicationContext());

        // Cojemos el intent.
        String file = "";
        // An incoming "file" extra becomes the upload code; without it, the empty string makes
        // GetFilesAndUpload fall back to getFiles() with no code.
        if (getIntent().getStringExtra("file") != null){
            file = getIntent().getStringExtra("file");
        }

        // Uploads are queued before the list loads; offline, this call is skipped entirely, so the
        // no-connection dialog of uploadFiles is not shown at startup.
        if (Metodos.isInternetconnected(getApplicationContext())){
            uploadFiles(getApplicationContext(), file);
        }

        // Se cargan los datos del usuario.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI",MODE_PRIVATE);
        // The name and image saved under these keys become the author and the logo of every
        // Articulo built in setListData; missing keys give empty strings.
        user.setImagen(prefs.getString("img", ""));
        user.setNombre(prefs.getString("nombre", ""));

        view = findViewById(R.id.content_mis_noticias);

        // Inicializamos el SwipeRefreshLayout.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // Inicializamos el listview que contiene los articulos.
        list = (ListView) view.findViewById(R.id.lista_articulos);

        // Añadimos la funcion para que al desplazar el SwipeRefreshLayout recargue los articulos.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Le indicamos que está recargando.
                swipeRefreshLayout.setRefreshing(true);

                // setListData turns the refreshing indicator off itself once the new adapter is
                // set.
                setListData();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Noticias");
        }

        // Initial load; the main thread waits here until setListData finishes, because setListData
        // waits on its background tasks with get().
        setListData();
    }

    /**
     * Rebuilds listaArticulos from every stored news row and installs a new adapter. It waits with
     * get() for CargarXml and for one CheckNoticiaAsync per row that needs a status check, so the
     * calling thread is held until all of them finish. A failed wait leaves subidas null, and the
     * list then holds only the trailing empty Articulo.
     */
    public void setListData() {
        // Cargamos las noticias guardadas en local.
        // Para leerlas creamos una clase asíncrona.
        ArrayList<Vector> subidas = null;
        CargarXml xml = new CargarXml();
        try {
            subidas  = xml.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        listaArticulos = new ArrayList<>();
        if (subidas != null) {
            String[] noticia;
            for (int i = 0; i < subidas.size(); i++) {
                Vector subida = subidas.get(i);

                // Column 5 holds the Base64-encoded news text that decodificarNoticia splits into
                // title, content, link and code; column 8 holds a Base64 date that is turned into
                // readable form.
                noticia = decodificarNoticia((String) subida.elementAt(5));
                String fecha = Metodos.formatFechaToHuman(Metodos.decodificarBase64((String) subida.elementAt(8)));
                // The literal string "null", not a Java null, marks a missing image, matching how
                // links are tested against "null" elsewhere in this class.
                String img = "null";
                if (subida.elementAt(4)!= null && !((String) subida.elementAt(4)).trim().equals("")){
                    img = (String) subida.elementAt(4);
                }

                String codigo = (String) subida.elementAt(10);
                String estado = null;
                // Rows stored in state "4" or "2" are never checked against the server, and no row
                // is checked while offline.
                if (!((String) subida.elementAt(6)).equals("4") && !((String) subida.elementAt(6)).equals("2") && Metodos.isInternetconnected(getApplicationContext())){
                    try {
                        // Aqui comprobaremos el estado a través del asyntask.
                        estado = new CheckNoticiaAsync().execute(codigo).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                Log.e("LA DATE", fecha);
                Log.e("LA DATE", Metodos.decodificarBase64((String) subida.elementAt(8)));
                Articulo a = new Articulo();
                a.setTitulo(noticia[0]);
                a.setContenido(noticia[1]);
                a.setImagen(img);
                a.setFecha(fecha);
                a.setLink(noticia[2]);
                a.setFuente("Rss");
                a.setId((String) subida.elementAt(0));
                a.setAutor(user.getNombre());
                a.setUsuario("null");
                a.setAltoLogo("0");
                a.setAnchoLogo("0");
                a.setLogo(user.getImagen());

                // Server answers map to local states: "true" becomes "4", "false" becomes "1", and
                // "99" stays "99", each written to the row; any other answer only shows the stored
                // state and writes nothing. Example: a row stored as "1" that is answered "true"
                // is saved as "4" and is not checked again on the next refresh.
                if (estado != null){
                    switch (estado) {
                        case "true":
                            gestorDB.updateArchivo((String) subida.elementAt(0), "4");
                            a.setEstado("4");
                            break;
                        case "false":
                            gestorDB.updateArchivo((String) subida.elementAt(0), "1");
                            a.setEstado("1");
                            break;
                        case "99":
                            gestorDB.updateArchivo((String) subida.elementAt(0), "99");
                            a.setEstado("99");
                            break;
                        default:
                            a.setEstado((String) subida.elementAt(6));
                            break;
                    }
                } else {
                    a.setEstado((String) subida.elementAt(6));
                }
                listaArticulos.add(a);
            }
        }

        // Añadimos un artículo vacio debido a que se recorta el ultimo artículo de la lista.
        listaArticulos.add(new Articulo());

        // Indicamos que la tarea se ha terminado de ejecutar.
        // Para en el caso de que el usuario no esté conectado el listview sea visible.
        asyncTaskFinish = true;

        // Asignamos los valores del listview.
        Resources resources = getResources();

        // Para que al actualizar, deje de rular.
        swipeRefreshLayout.setRefreshing(false);
        // A new adapter is created on each refresh instead of updating the old one, so the list
        // shows the freshly built listaArticulos.
        adapter = new DefaultActivityAdapter(Noticias, listaArticulos, resources, "Noticias");

        list.setAdapter(adapter);
    }

    /**
     * Decodes the Base64 news text, then the Base64 value of each field, and returns {title,
     * content, link, code}; the return order differs from the order the fields are read, so index
     * 2 is the link and index 3 the code.
     */
    public String[] decodificarNoticia(String noticia){
        noticia = Metodos.decodificarBase64(noticia);
        String[] resultado = new String[4];
        String titulo, link, contenido, codigo;
        String[] text = noticia.split("\\*/*");

        titulo = text[0].replace("titulo=", "");
        contenido = text[4].replace("contenido=", "");
        codigo = text[12].replace("codigo=", "");
        link = text[8].replace("link=", "");

        titulo = Metodos.decodificarBase64(titulo);
        contenido = Metodos.decodificarBase64(contenido);
        codigo = Metodos.decodificarBase64(codigo);
        link = Metodos.decodificarBase64(link);


        resultado[0] = titulo;
        resultado[1] = contenido;
        resultado[2] = link;
        resultado[3] = codigo;
        return resultado;
    }

    public void onButtonTwitterPressed(int position){
        // Se recoge el artículo a través de la posición.
        Articulo articulo = listaArticulos.get(position);
        String url = articulo.getLink();

        // A link stored as the string "null" falls back to the profile link, which is shared here
        // without shortening, unlike the WhatsApp path.
        if (articulo.getLink().equals("null")){
            url = articulo.getLinkPerfil();
        }

        Map<String, String> datos = new HashMap<>();
        datos.put("texto", articulo.getTitulo());
        datos.put("imagen", "");
        datos.put("url", url);
        datos.put("usuario", "");

        // A null intent means nothing is started; the intent is built again for startActivity
        // instead of being reused.
        if (Metodos.getTwitterIntent(Noticias.getApplicationContext(), datos) != null ) {
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getApplicationContext(), datos));
        }
    }

    public void onButtonWhatsappPressed(int position) {
        // Se recoge el artículo a través de la posición.
        final Articulo articulo = listaArticulos.get(position);
        String url = articulo.getLink();

        // Only WhatsApp shortens the profile link, and the share continues once the result
        // arrives. If shortening fails, the unshortened profile link is shared.
        if (articulo.getLink().equals("null")){
            url = articulo.getLinkPerfil();
            // Acortamos la url.
            new DownloadFileAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    compartirWhatsapp(articulo, resultado);
                }
            }.execute(url);
            // Returning here keeps the share from running twice; the direct call below is reached
            // only by articles that have their own link.
            return;
        }
        compartirWhatsapp(articulo, url);
    }

    /**
     * Builds the share data with the title as text and the given url, and starts the WhatsApp
     * intent only when Metodos returns one.
     */
    private void compartirWhatsapp(Articulo articulo, String url) {
        Map<String, String> datos = new HashMap<>();
        datos.put("texto", articulo.getTitulo());
        datos.put("imagen", "");
        datos.put("url", url);
        datos.put("usuario", "");

        if (Metodos.getWhatsappIntent(Noticias.getApplicationContext(), datos) != null ) {
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getApplicationContext(), datos));
        }
    }

    public void onButtonFacebookPressed(int position) {
        // Se recoge el artículo a través de la posición.
        Articulo articulo = listaArticulos.get(position);
        String url = articulo.getLink();

        // Si no tiene link se coge el del perfil.
        if (articulo.getLink().equals("null")){
            url = articulo.getLinkPerfil();
        }

        Map<String, String> datos = new HashMap<>();
        datos.put("texto", articulo.getTitulo());
        datos.put("imagen", "");
        datos.put("url", url);
        datos.put("usuario", "");

        // As in the Twitter handler, nothing is started when no intent comes back, and the intent
        // is built a second time for startActivity.
        if (Metodos.getFacebookIntent(Noticias.getApplicationContext(), datos) != null){
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getApplicationContext(), datos));
        }
    }

    public void onButtonCameraPressed(int position, View v){
    }

    // Cuando clickamos por una url.
    public void onItemClick(int position) {
        // Se recoge el artículo a través de la posición.
        Articulo articulo = listaArticulos.get(position);
        String url;

        // A blank link and the string "null" both count as missing; the profile link used instead
        // may itself be null or empty, which the next check handles.
        if (!articulo.getLink().trim().equals("") && !articulo.getLink().trim().equals("null")){
            url = articulo.getLink();
        } else {
            url = articulo.getLinkPerfil();
        }


        // Nothing happens when neither link is usable; otherwise the URL opens in the in-app
        // Navegador screen.
        if ((url != null && !url.equals("")) && !url.equals("null")) {
            Intent intent = new Intent(this, Navegador.class);
            intent.putExtra("url", url);
            intent.putExtra("anterior", "Mis Noticias");
            startActivity(intent);
        }
    }


    // Cargamos las noticias de manera asíncrona.
    private class CargarXml extends AsyncTask<String, Integer, ArrayList<Vector>> {

        @Override
        protected ArrayList<Vector> doInBackground(String... element) {
            // Runs getAllNews off the main thread, but setListData waits on it with get(), so the
            // caller still waits for the query.
            ArrayList<Vector> subidas = gestorDB.getAllNews();
            return subidas;
        }
    }

    // Para la acción de como actuar al clickar sobre el "Home".
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like back, which finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Falls back to the input URL when the shortener returns null or an empty string, so
            // the WhatsApp share always receives a link.
            String url = GoogleUrlShortener.shorten(params[0], getApplicationContext());
            if (url != null && !url.equals("")
            ){
                return url;
            } else {
                return params[0];
            }
        }
    }

    /**
     * Queues one multipart POST to url, keyed by codigoSubida. The payload goes in the parameter
     * named by data, together with the security hash, and the image at img is added as a file part
     * named nombre when img is set. If building or queuing the request throws, the row is marked
     * "3", the same state that onError and onCancelled write.
     */
    public void uploadMultipart(Context context, String url, String data, String base64, String img, String codigoSubida, String nombre) {
        uploadReceiver.setDelegate(this);
        // The upload id is the DB row id, the same value passed to MultipartUploadRequest.
        // onError, onCancelled and onCompleted read it back through getUploadId to update that
        // row. It is added to idsSubidas, so the events of each upload queued here reach its row.
        uploadReceiver.setUploadID(codigoSubida);

        // One notification config covers every upload state; completed notifications clear
        // themselves.
        UploadNotificationConfig config = new UploadNotificationConfig();

        config.setTitleForAllStatuses("Fensatix Castro Urdiales");
        config.getProgress().message = "Subiendo noticia";
        config.getCompleted().message = "Noticia pendiente de validación";
        config.getError().message = "Error al subir la noticia";

        config.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().autoClear = true;


        Intent activity;
        switch (data) {
            case "data_notice_add":
                activity = new Intent(this, MisNoticiasActivity.class);
                break;
            case "data_trafic_alerts":
                activity = new Intent(this, MisAlertasActivity.class);
                break;
            case "data_event_add":
                activity = new Intent(this, MisEventosActivity.class);
                break;
            default:
                activity = new Intent(this, MisNoticiasActivity.class);
                break;
        }

        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null, empty or "null" image path sends only the form parameters. Both branches retry
        // up to two times and remove line breaks from the Base64 payload before sending it.
        if (img == null || img.equals("null") || img.equals("")){
            try {
                //Creating a multi part request
                new MultipartUploadRequest(context, codigoSubida, url)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(data, base64.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload(); //Starting the upload
            } catch (Exception exc) {
                exc.printStackTrace();
                gestorDB.updateArchivo(codigoSubida, "3");
            }
        } else {
            try {
                //Creating a multi part request
                new MultipartUploadRequest(context, codigoSubida, url)
                        .addFileToUpload(img, nombre)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(data, base64.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload(); //Starting the upload
            } catch (Exception exc) {
                exc.printStackTrace();
                gestorDB.updateArchivo(codigoSubida, "3");
            }
        }

    }


    @Override
    protected void onResume() {
        // Trace para la monitorización.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity");

        super.onResume();
        // Registering here and unregistering in onPause keeps both receivers active only in the
        // foreground; unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered, so these pairs must stay balanced.
        uploadReceiver.register(this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        unregisterReceiver(receiver);
    }


    // Comprobar estado noticia.
    private class CheckNoticiaAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The coordinate and phone header values are the same on every check; only codigo
            // changes from row to row.
            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String codigo = params[0];

            String codigoApp = Metodos.getCodigoApp();
            String url = Metodos.getUrlApi() + "check_news";

            String respuesta = null;

            //Sending header param
            LinkedHashMap<String, String> cabeceraMapp = new LinkedHashMap<>();
            cabeceraMapp.put("coordenada", coordenada);
            cabeceraMapp.put("telefono", "900000000");
            cabeceraMapp.put("codigo", codigo);
            cabeceraMapp.put("app", codigoApp);

            try {
                // The answer string becomes estado in setListData; an IOException leaves it null,
                // which keeps the stored state.
                respuesta = HttpRequest.makePost(url, cabeceraMapp, "check_noticia");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return respuesta;
        }
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        String datos = "ID->" + uploadInfo.getUploadId()
                + "\n" + "Peso->" +  uploadInfo.getTotalBytes();

    }


    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // The upload id is the row id set in uploadMultipart, so the failed row is marked "3".
        String codigoSubida = uploadInfo.getUploadId();
        gestorDB.updateArchivo(codigoSubida, "3");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // Se crea un intent para reiniciar la activty.
        String codigoSubida = uploadInfo.getUploadId();
        // The one-argument updateArchivo is the same call made just before the upload started.
        gestorDB.updateArchivo(codigoSubida);
        // Finishing and then starting the same intent rebuilds the screen: onCreate runs again,
        // reloads the list and, when online, calls uploadFiles again with this intent's "file"
        // extra.
        Intent intent = getIntent();
        // animacion para evitar que se vea el reinicio.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // se cierra la activity.
        finish();
        // Se aplica la animación para evitar que se vea del reinicio.
        overridePendingTransition(0, 0);
        // Se reincia la activity.
        startActivity(intent);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        String codigoSubida = uploadInfo.getUploadId();
        // A cancelled upload is marked "3", like a failed one.
        gestorDB.updateArchivo(codigoSubida, "3");
    }

    /**
     * This overload asks for confirmation first and uploads the row behind the tapped list
     * position through the other overload, which takes the code directly and asks no
     * confirmation.
     */
    public void uploadFiles(final int position) {
        if (Metodos.isInternetconnected(getApplicationContext())) {
            // Creamos el dialog.
            new AlertDialog.Builder(MisNoticiasActivity.this)
                    .setTitle("Información")
                    .setMessage("Subiendo tu publicación")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Obtenemos el código a actualizar.
                            String codigo = listaArticulos.get(position).getId();
                            // The row id comes from the tapped Articulo, so the position must
                            // still match the current listaArticulos.
                            gestorDB = new GestorDB(getApplicationContext());
                            gestorDB.updateArchivo(codigo, "2"); // back to pending ("2" uploading), which getFiles(codigo) selects
                            // Asks for the image permission and waits for the answer if needed.
                            uploadFiles(MisNoticiasActivity.this, codigo);
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();

        } else {
            // Creamos el dialog.
            new AlertDialog.Builder(MisNoticiasActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No tienes conexión a internet")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }
    }

    /**
     * Starts the upload of the rows for codigo, or of the rows getFiles() returns when codigo is
     * null or empty. The permission request is asynchronous, so on first use the check right after
     * it can still fail. The code is then held in codigoPendiente for onRequestPermissionsResult,
     * and a later call made before the answer replaces it.
     */
    public void uploadFiles(Context context, String codigo) {
        if (Metodos.isInternetconnected(context)) {
            // Permiso de acceso a la imagen.
            requestStoragePermission();
            gestorDB = new GestorDB(context);
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                codigoPendiente = codigo;
                return;
            }
            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            files = new GetFilesAndUpload();
            files.execute(codigo);

        } else {
            // Creamos el dialog.
            new AlertDialog.Builder(MisNoticiasActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No tienes conexión a internet, no se puede subir la noticia")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }
    }


    /**
     * Loads the rows to upload off the main thread, then queues each one on the main thread in
     * onPostExecute.
     */
    private class GetFilesAndUpload extends AsyncTask<String, Integer, ArrayList<Vector>> {

        @Override
        protected ArrayList<Vector> doInBackground(String... element) {
            ArrayList<Vector> subidas;
            // A missing, null or empty code selects getFiles() without a code, as the empty "file"
            // extra from onCreate does.
            if (element != null && element.length > 0 && element[0] != null && !element[0].equals("")){
                String codigo = element[0];
                subidas = gestorDB.getFiles(codigo);
            } else {
                subidas = gestorDB.getFiles();
            }
            return subidas;
        }

        @Override
        protected void onPostExecute(ArrayList<Vector> subidas) {
            String nombre ="---";
            for (int c= 0; c  < subidas.size(); c++){
                Vector subida = subidas.get(c);
                nombre = ((String) subida.elementAt(2)) + "*/*" + (String) subida.elementAt(1) + "*/*" + (String) subida.elementAt(5)+ "*/*" + (String) subida.elementAt(4);
                // Column mapping for an upload row: 2 = target URL, 1 = parameter name for the
                // payload, 5 = Base64 payload, 4 = image path or "null", 0 = row id (also used as
                // upload id), 7 = field name for the file part.
                // The row is updated right before the upload starts, without waiting for the
                // result. onCompleted later calls the same one-argument overload.
                gestorDB.updateArchivo((String) subida.elementAt(0));
                uploadMultipart(getApplicationContext(), (String) subida.elementAt(2), (String) subida.elementAt(1), (String) subida.elementAt(5), (String) subida.elementAt(4), (String)  subida.elementAt(0), (String)  subida.elementAt(7));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the held upload whatever the grant result is; a different request code, or no
        // held code, does nothing.
        if (requestCode == STORAGE_PERMISSION_CODE && codigoPendiente != null) {
            files = new GetFilesAndUpload();
            files.execute(codigoPendiente);
            codigoPendiente = null;
        }
    }

    //Requesting permission
    private void requestStoragePermission() {
        // Below Android M, permissions are granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An already granted permission skips the request; otherwise the answer arrives in
            // onRequestPermissionsResult with STORAGE_PERMISSION_CODE.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return;

            //And finally ask for the permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }


    // Para monitorizar.
    @Override
    protected void onStart() {
        // Trace para la monitorización.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity");
        // Records the start time for Firebase Performance before the superclass runs, as onCreate
        // and onResume do.
        super.onStart();
    }
}
