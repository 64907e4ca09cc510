/*
 * Lists the user's own notices stored in the local GestorDB, asks the server whether each one is
 * published, and queues pending notices as background multipart uploads. On creation and on
 * swipe-to-refresh, setListData reads every row through CargarXml, turns each one into an Articulo
 * and shows the list through DefaultActivityAdapter. The adapter's callbacks (onItemClick,
 * onMapClick, the share buttons, uploadFiles(int)) look items up in listaAvisos by their position
 * in the list. Uploads run uploadFiles, then the storage permission check, then GetFilesAndUpload,
 * then uploadMultipart, and the upload service's callbacks write the result back to the row's
 * state. A completed upload restarts the activity, so the list is rebuilt from the database.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.Manifest;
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
import com.fensatix.bisbiseocastro.Mapas.Mapa;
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

public class MisAlertasActivity extends AppCompatActivity
        implements UploadStatusDelegate {

    protected SwipeRefreshLayout swipeRefreshLayout, swipeContainer;
    protected ListView list;
    private static final String TAG = "AndroidUploadService";
    protected List<Xml> xml;
    protected DefaultActivityAdapter adapter;
    /**
     * Set to true once setListData has built the list and handed it to the adapter.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    /**
     * Assigned this in onCreate and used as the context for the adapter and the share intents. It
     * stays null until onCreate runs.
     */
    public MisAlertasActivity Alertas = null;
    protected Usuario user;
    protected GestorDB gestorDB;
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Holds the upload id whose upload is waiting for the storage permission answer.
     * onRequestPermissionsResult consumes it and sets it back to null.
     */
    private String codigoPendiente;
    /**
     * This broadcast action is registered for the connectivity receiver in onResume.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * setListData replaces this list each time it runs. The adapter's row positions index into it,
     * so it must match what the adapter shows.
     */
    public ArrayList<Articulo> listaAvisos = new ArrayList<>();

    // The ids of the uploads queued here. They outlive the restart in onCompleted, so the events
    // of every upload, not only those of the last one queued, reach its row.
    private static final Set<String> idsSubidas = new HashSet<>();
    /**
     * There is one receiver per activity instance, but every instance shares the static set of
     * ids. That set is what lets events from uploads queued before a restart still be matched.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver =
            new SingleUploadBroadcastReceiver(idsSubidas);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_alertas);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filter and receiver are only built here. They are registered in onResume and
        // unregistered in onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Connectivity is checked only once, at creation. The offline banner does not change later
        // while the activity stays open.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the form for a new notice. The extras give the title to go back to and the
                // content type "Avisos".
                Intent intent = new Intent(MisAlertasActivity.this, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Avisos");
                intent.putExtra("tipo", "Avisos");
                startActivity(intent);
            }
        });

        Alertas = this;
        user = new Usuario();
        gestorDB = new GestorDB(getApplicationContext());
        // If the "file" extra is missing, the id stays "". GetFilesAndUpload then uploads every
        // pending row instead of just one.
        String file = "";
        if (getIntent().getStringExtra("file") != null) {
            file = getIntent().getStringExtra("file");
        }
        // This runs only when online, so the offline dialog in uploadFiles never appears on
        // creation. After the restart in onCompleted, this call runs again with the same extra.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            uploadFiles(getApplicationContext(), file);
        }

        //Obtenemos los datos del usuario
        SharedPreferences pref = getApplicationContext().getSharedPreferences("IMEI", 0); // 0 - for private mode
        user.setImagen(pref.getString("img", ""));
        user.setNombre(pref.getString("nombre", ""));

        View v = findViewById(R.id.content_mis_alertas);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        list = v.findViewById(R.id.lista_articulos);

        // Cargamos el capturador del evento Refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The spinner is turned on before reloading. setListData turns it off again when it
            // finishes.
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Avisos");
        }

        // The first load happens after the listeners and the action bar are set up, because
        // setListData needs swipeRefreshLayout and list to be assigned.
        setListData();
    }

    public void setListData() {
        // Array stays null if the database read fails or is interrupted. The list then shows empty
        // instead of crashing.
        ArrayList<Vector> Array = null;
        CargarXml cargar = new CargarXml();
        try {
            // get() blocks until CargarXml returns the rows, so the loop below always works on the
            // finished result.
            Array = cargar.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        ArrayList<Articulo> listaAvisos = new ArrayList<>();
        if (Array != null) {
            for (int i = 0; i < Array.size(); i++) {
                // Row columns used here: 0 is the upload id, 4 the image, 5 the encoded notice, 6
                // the stored state, 8 the date in base64 and 10 the code sent to the server check.
                Vector fila = Array.get(i);
                String content = decodificarAviso((String) fila.elementAt(5))[1];
                String link = decodificarAviso((String) fila.elementAt(5))[2];
                String fecha = Metodos.decodificarBase64((String) fila.elementAt(8));
                fecha = Metodos.formatFechaToHuman(fecha);
                String uploadId = (String) fila.elementAt(0);
                String imagen = "";

                // A null or blank image becomes the literal string "null". The adapter receives
                // that string instead of an empty value.
                if (fila.elementAt(4) == null || ((String) fila.elementAt(4)).trim().equals("")) {
                    imagen = "null";
                } else imagen = (String) fila.elementAt(4);

                // "2" is only the offline default. It falls into the switch's default case, so the
                // row keeps its stored state from column 6.
                String estadoPublicacion = "2";

                //Vemos si el aviso esta publicado o no
                String codigo = (String) fila.elementAt(10);
                if (Metodos.isInternetconnected(getApplicationContext())) {
                    try {
                        CheckNoticiaAsync checkNoticia = new CheckNoticiaAsync();
                        // A server check runs for each row and waits for its answer before moving
                        // on. Any exception leaves the value at "2".
                        estadoPublicacion = checkNoticia.execute(codigo).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String ubicacion = decodificarAviso((String) fila.elementAt(5))[3];
                // The location must hold "lat,lng". A value without a comma leaves both
                // coordinates empty.
                String[] arrayUbicacion = ubicacion.split(",");
                // For example, "43.38, -3.21" splits into two parts and gives "43.38" and "-3.21"
                // after trimming. An input of "" or "abc" gives only one part, so both coordinates
                // are empty. An input with three parts still uses only the first two.
                String latitud = arrayUbicacion.length > 1 ? arrayUbicacion[0].trim() : "";
                String longitud = arrayUbicacion.length > 1 ? arrayUbicacion[1].trim() : "";

                Articulo art = new Articulo();
                art.setTitulo(decodificarAviso((String) fila.elementAt(5))[0]);
                art.setContenido(content);
                art.setImagen(imagen);
                art.setFecha(fecha);
                art.setFuente("Rss");
                art.setId((String) fila.elementAt(0));
                art.setAutor(user.getNombre());
                art.setUsuario(user.getNombre());
                art.setAltoLogo("50");
                art.setAnchoLogo("50");
                // A logo path that starts with "../" is rewritten against Metodos.getUrl(). For
                // example, "../img/a.png" becomes getUrl() followed by "img/a.png".
                art.setLogo(user.getImagen().replace("../", Metodos.getUrl()));
                art.setLink(link);
                art.setLatitud(latitud);
                art.setLongitud(longitud);
                // A server answer of "true" stores state "4", the same state a completed upload
                // gets. "false" stores "1" and "99" is stored as is. Each of these is written to
                // the database as well as the item. Any other answer, or null, keeps the stored
                // state from column 6.
                if (estadoPublicacion != null) {
                    switch (estadoPublicacion) {
                        case "true":
                            gestorDB.updateArchivo(uploadId, "4");
                            art.setEstado("4");
                            break;
                        case "false":
                            gestorDB.updateArchivo(uploadId, "1");
                            art.setEstado("1");
                            break;
                        case "99":
                            gestorDB.updateArchivo(uploadId, "99");
                            art.setEstado("99");
                            break;
                        default:
                            art.setEstado((String) fila.elementAt(6));
                            break;
                    }
                } else {
                    art.setEstado((String) fila.elementAt(6));
                }
                listaAvisos.add(art);

            }
        }

        // The new list replaces the field only after it is fully built. A new adapter is then
        // created, so positions passed back by the adapter refer to this list.
        this.listaAvisos = listaAvisos;
        asyncTaskFinish = true;
        Resources res = getResources();
        swipeRefreshLayout.setRefreshing(false);
        adapter = new DefaultActivityAdapter(Alertas, listaAvisos, res, "Alertas");
        list.setAdapter(adapter);
    }

    public void onItemClick(int mPosition) {
        Articulo tempValues = listaAvisos.get(mPosition);
        String url="";
        // A link that is blank or the literal "null" falls back to the profile link. Nothing opens
        // if that link is also null, empty or "null".
        if(!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null")){
            url = tempValues.getLink();
        }else {
            url = tempValues.getLinkPerfil();
        }
        //Abre nueva activity y le pasa la url del articulo
        if (url != null && !url.equals("") && !url.equals("null")) {
            Intent myIntent = new Intent(this, Navegador.class);
            myIntent.putExtra("url", url);
            myIntent.putExtra("anterior", "Mis Avisos");
            startActivity(myIntent);
        }
    }

    /**
     * The coordinates come from setListData and may be empty strings when the stored location had
     * no comma.
     */
    public void onMapClick(int position) {
        Articulo tempValues = listaAvisos.get(position);
        Intent intent = new Intent(this, Mapa.class);
        intent.putExtra("latitud", tempValues.getLatitud());
        intent.putExtra("longitud", tempValues.getLongitud());
        intent.putExtra("direccion", "null");
        intent.putExtra("anterior", "Mis Avisos");
        startActivity(intent);
    }

    /**
     * Returns four decoded values: [0] the title, [1] the content, [2] the link and [3] the
     * location. The code decodes the whole value from base64, splits it into fields, removes each
     * field's "name=" prefix and decodes each field again.
     */
    public String[] decodificarAviso(String code) {
        String codigo = Metodos.decodificarBase64(code);
        String[] array = new String[4];
        String[] campos = codigo.split("\\*/*");

        String titulo = campos[0].replace("titulo=", "");
        String contenido = campos[4].replace("contenido=", "");
        String ubicacion=campos[10].replace("ubicacion=", "");
        String link = campos[16].replace("link=", "");

        //propiedades
        String tituloD = Metodos.decodificarBase64(titulo);
        String contenidoD = Metodos.decodificarBase64(contenido);
        String ubicacionD = Metodos.decodificarBase64(ubicacion);
        String linkD = Metodos.decodificarBase64(link);

        array[0] = tituloD;
        array[1] = contenidoD;
        array[2] = linkD;
        array[3] = ubicacionD;
        return array;
    }

    /**
     * Only the exact string "null" falls back to the profile link. An empty link is shared as it
     * is.
     */
    public void onButtonFacebookPressed(int pos_btn) {
        Articulo tempValues = listaAvisos.get(pos_btn);
        //Obetenemos el link
        String url = tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            url = tempValues.getLinkPerfil();
        }
        //Creamos el objeto con los parámetros a pasar a la función
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", tempValues.getTitulo());
        parametros.put("imagen", "");
        parametros.put("url", url);
        parametros.put("usuario", "");
        //Creamos el objeto con el intent a pasar a nuestro socialmediaHelper.faceBook
        if (Metodos.getFacebookIntent(Alertas.getApplicationContext(), parametros) != null)
            Alertas.startActivity(Metodos.getFacebookIntent(Alertas.getApplicationContext(), parametros));
    }

    public void onButtonTwitterPressed(int pos_btn) {
        Articulo tempValues = listaAvisos.get(pos_btn);
        //Obetenemos el link
        String url = tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            url = tempValues.getLinkPerfil();
        }

        //Creamos el objeto con los parámetros a pasar a la función
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", tempValues.getTitulo());
        parametros.put("imagen", "");
        parametros.put("url", url);
        parametros.put("usuario", "");
        //Creamos el objeto con el intent a pasar a nuestro socialmediaHelper.twitter
        if (Metodos.getTwitterIntent(Alertas.getApplicationContext(), parametros) != null)
            Alertas.startActivity(Metodos.getTwitterIntent(Alertas.getApplicationContext(), parametros));
    }

    public void onButtonWhatsappPressed(int pos_btn) {
        final Articulo tempValues = listaAvisos.get(pos_btn);
        //Obetenemos el link
        String url = tempValues.getLink();
        // Only the profile-link fallback goes through the shortener. An item's own link is shared
        // right away.
        if(tempValues.getLink().equals("null")){
            url = tempValues.getLinkPerfil();
            // The share continues once the shortened link arrives.
            new DownloadFileAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    compartirWhatsapp(tempValues, resultado);
                }
            }.execute(url);
            // This return stops the share from running twice. The anonymous task's onPostExecute
            // runs on the UI thread and shares the shortened link when it arrives.
            return;
        }
        compartirWhatsapp(tempValues, url);
    }

    private void compartirWhatsapp(Articulo tempValues, String url) {
        //Creamos el objeto con los parámetros a pasar a la función
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", tempValues.getTitulo());
        parametros.put("imagen", "");
        parametros.put("url", url);
        parametros.put("usuario", "");
        //Creamos el objeto con el intent a pasar a nuestro socialmediaHelper.whatsapp
        if (Metodos.getWhatsappIntent(Alertas.getApplicationContext(), parametros) != null)
            Alertas.startActivity(Metodos.getWhatsappIntent(Alertas.getApplicationContext(), parametros));
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            // If the shortener gives null or "", the original URL is returned, so the share always
            // has a link.
            String shortenedURL = GoogleUrlShortener.shorten(urls[0], getApplicationContext());
            if (shortenedURL == null || shortenedURL.equals("")) {
                shortenedURL = urls[0];
            }
            return shortenedURL;
        }
    }

    /**
     * Queues one background upload. The receiver gets this activity and the upload id is added to
     * idsSubidas, so onError, onCompleted and onCancelled fire here for each upload queued.
     */
    public void uploadMultipart(Context context, String url, String dataType, String content, String file, String uploadId, String contentType) {

        // The single receiver's delegate and current id are overwritten by each call. The static
        // id set keeps the earlier uploads recognized.
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(uploadId);

        final UploadNotificationConfig uploadNotificationConfig = new UploadNotificationConfig();

        uploadNotificationConfig.setTitleForAllStatuses("Fensatix Castro Urdiales");

        String messageInProcess = "Subiendo aviso";
        // These texts and icons apply to the upload service's notification for each status.
        // autoClear removes the notification once the upload completes.
        uploadNotificationConfig.getProgress().message = messageInProcess;

        String messageComplete = "Aviso pendiente de validación";
        uploadNotificationConfig.getCompleted().message = messageComplete;

        String messageError = "Error al subir el aviso";
        uploadNotificationConfig.getError().message = messageError;

        uploadNotificationConfig.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uploadNotificationConfig.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uploadNotificationConfig.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uploadNotificationConfig.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        uploadNotificationConfig.getCompleted().autoClear = true;

        Intent form_activity;
        switch (dataType) {
            case "data_notice_add":
                form_activity = new Intent(this, MisNoticiasActivity.class);
                break;
            case "data_trafic_alerts":
                form_activity = new Intent(this, MisAlertasActivity.class);
                break;
            case "data_event_add":
                form_activity = new Intent(this, MisEventosActivity.class);
                break;
            default:
                form_activity = new Intent(this, MisNoticiasActivity.class);
                break;
        }
        form_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A file that is null, empty or the literal "null" sends only the form fields. Otherwise
        // the file goes as an extra part. Newlines are removed from the content in both cases.
        // Failures while queueing are printed and mark the row as failed ("3").
        if (file == null || file.equals("null") || file.equals("")) {
            try {
                new MultipartUploadRequest(context, uploadId, url)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(dataType, content.replaceAll("\n", ""))
                        .setNotificationConfig(uploadNotificationConfig)
                        .setMaxRetries(2)
                        .startUpload();
            } catch (Exception e) {
                e.printStackTrace();
                // State "3" marks the row as failed, the same state that onError and onCancelled
                // write. uploadFiles(int) resets such a row to "2" so it can be retried.
                gestorDB.updateArchivo(uploadId, "3");
            }
        } else {
            try {
                new MultipartUploadRequest(context, uploadId, url)
                        .addFileToUpload(file, contentType)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(dataType, content.replaceAll("\n", ""))
                        .setNotificationConfig(uploadNotificationConfig)
                        .setMaxRetries(2)
                        .startUpload();
            } catch (Exception e) {
                e.printStackTrace();
                gestorDB.updateArchivo(uploadId, "3");
            }
        }
    }

    private class CargarXml extends AsyncTask<String, Integer, ArrayList<Vector>> {
        /**
         * The database read runs off the UI thread. setListData waits for it through get().
         */
        protected ArrayList<Vector> doInBackground(String... param) {
            return gestorDB.getAllAvisos();
        }

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity");
        super.onResume();
        // Both receivers are registered only while the activity is in the foreground. onPause
        // unregisters exactly these two, so the pairing must stay symmetric: unregisterReceiver
        // throws if the receiver was not registered.
        uploadReceiver.register(this);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
        // Progress events are received but do not change any state.
        String message = "ID->" + uploadInfo.getUploadId() + "\nPeso->" + uploadInfo.getTotalBytes();
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        String uploadId = uploadInfo.getUploadId();
        // An upload that fails after its retries marks the row as failed.
        gestorDB.updateArchivo(uploadId, "3");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        String uploadId = uploadInfo.getUploadId();
        // The row is marked "4" before the restart, so the rebuilt list shows the new state.
        gestorDB.updateArchivo(uploadId, "4");

        // The restart reuses the current intent without animation. onCreate runs again, which
        // reloads the list and calls uploadFiles with the same "file" extra.
        final Intent intent = this.getIntent();
        this.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        this.overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        // A cancelled upload is treated like a failed one and stored as "3".
        String uploadId = uploadInfo.getUploadId();
        gestorDB.updateArchivo(uploadId, "3");
    }

    public void uploadFiles(Context context, String uidArchivo) {
        if (Metodos.isInternetconnected(getApplicationContext())) {
            // Without the permission the upload waits for the user's answer, and
            // onRequestPermissionsResult starts it.
            requestStoragePermission();
            // The passed context replaces the helper built in onCreate, before the background task
            // reads from it.
            gestorDB = new GestorDB(context);
            // Below API 23, permissions are granted at install time, so this check only fails on
            // newer versions while the user has not yet agreed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                codigoPendiente = uidArchivo;
                return;
            }
            GetFilesAndUpload getFiles = new GetFilesAndUpload();
            getFiles.execute(uidArchivo);
        } else {
            // When offline, the dialog's button only closes it. Nothing is queued and
            // codigoPendiente is left unchanged.
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MisAlertasActivity.this);
            dialogo1.setTitle("Upsss...");
            dialogo1.setMessage("No tienes conexión a internet, no se puede subir el aviso");
            dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            dialogo1.setIcon(R.drawable.bocadillo);
            dialogo1.show();
        }
    }

    /**
     * The retry of a failed row, as in MisEventosActivity: once the user accepts, the row is back to
     * pending ("2"), which getFiles(id) selects, and its upload starts again.
     */
    public void uploadFiles(final int position) {
        if (Metodos.isInternetconnected(getApplicationContext())) {
            new AlertDialog.Builder(MisAlertasActivity.this)
                    .setTitle("Información")
                    .setMessage("Subiendo tu publicación")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String uploadId = listaAvisos.get(position).getId();
                            // The id comes from the item at the clicked position, so listaAvisos
                            // must still match the adapter when the user accepts.
                            new GestorDB(getApplicationContext()).updateArchivo(uploadId, "2");
                            uploadFiles(getApplicationContext(), uploadId);
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        } else {
            new AlertDialog.Builder(MisAlertasActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No tienes conexión a internet")
                    .setPositiveButton("Aceptar", null)
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }
    }

    private class GetFilesAndUpload extends AsyncTask<String, Integer, ArrayList<Vector>> {
        @Override
        protected ArrayList<Vector> doInBackground(String... uidArchivo) {
            // A null or empty id selects every row that getFiles() returns. Any other id selects
            // only that row.
            if (uidArchivo != null && uidArchivo.length > 0 && uidArchivo[0] != null && !uidArchivo[0].equals("")) {
                String uid = uidArchivo[0];
                return gestorDB.getFiles(uid);
            } else {
                return gestorDB.getFiles();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Vector> res) {
            // Row columns: 0 upload id, 1 data type, 2 URL, 4 file path, 5 content, 7 content
            // type. Each row is updated in the DB right away and then queued, before its upload
            // finishes.
            for (int i = 0; i < res.size(); i++) {
                Vector fila = res.get(i);
                String content = (String) fila.elementAt(2) + "*/*" + (String) fila.elementAt(1) + "*/*" + (String) fila.elementAt(5) + "*/*" + (String) fila.elementAt(4);
                gestorDB.updateArchivo((String) fila.elementAt(0));
                // The arguments are passed in column order: URL 2, data type 1, content 5, file 4,
                // upload id 0 and content type 7.
                uploadMultipart(getApplicationContext(), (String) fila.elementAt(2), (String) fila.elementAt(1), (String) fila.elementAt(5), (String) fila.elementAt(4), (String) fila.elementAt(0), (String) fila.elementAt(7));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The saved upload starts on any answer to this request code, since grantResults is not
        // read. Clearing codigoPendiente keeps a later callback from starting the same upload
        // again.
        if (requestCode == STORAGE_PERMISSION_CODE && codigoPendiente != null) {
            new GetFilesAndUpload().execute(codigoPendiente);
            codigoPendiente = null;
        }
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from API 23. The request code 123 is how
        // onRequestPermissionsResult recognizes the answer.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // Finishing directly closes this screen without calling the default back handling.
        this.finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity");
        super.onStart();
    }

    private class CheckNoticiaAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... codigoNoticia) {
            // The coordinate and phone values are fixed constants sent with every check.
            String ubicacion = Metodos.codificarBase64("42.365645,-5.363241");
            //codigoNoticia de la alerta
            String codigo = codigoNoticia[0];
            String app = Metodos.getCodigoApp();

            String WebService = Metodos.getUrlApi() + "check_alerts";

            // A LinkedHashMap keeps the parameters in insertion order for the POST.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("coordenada", ubicacion);
            params.put("telefono", "900000000");
            params.put("codigo", codigo);
            params.put("app", app);
            String respuesta = null;
            try {
                // The response string goes back to setListData, which compares it to "true",
                // "false" and "99". An IOException returns null, and the row then keeps its stored
                // state.
                respuesta = HttpRequest.makePost(WebService, params, "check_aviso");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return respuesta;
        }
    }

    public void onButtonCameraPressed(View view){
    }
}
