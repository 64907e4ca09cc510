/*
 * Shows the user's own events, read from the local database, as a list that can be refreshed,
 * shared and photographed, and it uploads stored rows to the server. setListData reads every row
 * on a background task and decodes each row's nested Base64 record. For rows whose state is
 * neither "4" nor "2", it asks the server about the event and writes the answer back as a new
 * state. Uploads go from uploadFiles through GetFilesAndUpload to uploadMultipart, and the
 * UploadStatusDelegate callbacks write each result into the row whose id is the upload id. A
 * completed upload restarts the activity, which reloads the list and queues any rows still
 * pending.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.fensatix.bisbiseocastro.Eventos.Evento;
import com.fensatix.bisbiseocastro.Eventos.EventoActivityAdapter;
import com.fensatix.bisbiseocastro.Eventos.Xml;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SingleUploadBroadcastReceiver;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

public class MisEventosActivity extends AppCompatActivity implements UploadStatusDelegate {

    /**
     * Only the name and image are set, from the "IMEI" preferences in onCreate. Every Evento in
     * the list is stamped with these values.
     */
    protected Usuario user;
    protected android.support.v4.widget.SwipeRefreshLayout swipeContainer;
    protected GestorDB gestorDB;
    /**
     * The latest upload task. It is replaced on each call, so it tracks only the most recent
     * batch.
     */
    private GetFilesAndUpload files;
    /**
     * Holds the id of one upload that is waiting for the storage permission answer. A second
     * request made before the answer replaces it, and onRequestPermissionsResult clears it after
     * starting the upload.
     */
    private String codigoPendiente;
    private static final String TAG = "AndroidUploadService";
    /**
     * Request code sent with the permission request; onRequestPermissionsResult acts only when
     * this code comes back.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The whole content view. The camera button fades and hides it while the screenshot is taken.
     */
    private View view;
    protected ListView list;
    protected EventoActivityAdapter adapter;
    protected List<Xml> xml;
    /**
     * Set to true at the end of setListData, once the adapter has the finished list.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    /**
     * Set to this activity in onCreate and used as the Context for intents and share actions.
     */
    public MisEventosActivity Eventos = null;
    /**
     * Positions passed to the click handlers index this list. setListData replaces it with a new
     * list that matches the adapter it creates.
     */
    public ArrayList<Evento> listaEventos = new ArrayList<>();
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    Metodos metodo = new Metodos();
    // The ids of the uploads queued here. They outlive the restart in onCompleted, so the events
    // of every upload, not only those of the last one queued, reach its row.
    private static final Set<String> idsSubidas = new HashSet<>();
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver(idsSubidas);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the time onCreate starts for the Firebase Performance app-start trace. onResume
        // and onStart do the same for their own steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_eventos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The connectivity receiver is only created here. It is registered in onResume and
        // unregistered in onPause, so these two calls must stay paired.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Shows the "no internet" panel when there is no connection at creation time. The check is
        // not repeated here after that.
        boolean isInternetConnected = Metodos.isInternetconnected(getApplicationContext());
        if (isInternetConnected) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Eventos, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Eventos");
                intent.putExtra("tipo", "Eventos");
                startActivity(intent);
            }
        });

        Eventos = this;
        user = new Usuario();
        gestorDB = new GestorDB(getApplicationContext());

        // Without a "file" extra the id stays empty, so GetFilesAndUpload calls getFiles() with no
        // id and queues every row it returns, not just one.
        String intentFile = "";
        if (getIntent().getStringExtra("file") != null) {
            intentFile = getIntent().getStringExtra("file");
        }

        boolean isInternetconnected = Metodos.isInternetconnected(getApplicationContext());
        if (isInternetconnected) {
            // Runs on each creation, including the restart in onCompleted, so rows still pending
            // are queued again each time the screen opens online.
            uploadFiles(getApplicationContext(), intentFile);
        }

        SharedPreferences IMEI = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        user.setImagen(IMEI.getString("img", ""));
        user.setNombre(IMEI.getString("nombre", ""));

        // The swipe layout and list are looked up inside the content view, so they must exist
        // before setListData is first called below.
        view = findViewById(R.id.content_mis_eventos);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        list = view.findViewById(R.id.lista_eventos);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Eventos");
        }

        setListData();


    }

    /**
     * Builds the list adapter from every stored event row. The read runs on CargarXml, but get()
     * makes this method wait for it to finish. When the row's state is not "4" or "2" and the
     * device is online, each row also waits for a server check, and the answer can rewrite the
     * row's stored state before the Evento is built.
     */
    public void setListData() {
        ArrayList<Vector> data = null;
        CargarXml pieces = new CargarXml();
        try {
            // If the wait is interrupted or the task fails, data stays null and the list gets only
            // the trailing empty item.
            data = pieces.execute().get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        listaEventos = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Vector temp = data.get(i);

                // Row columns used below: 0 is the row id, 4 the image, 5 the encoded event, 6 the
                // stored state, 8 the Base64 publication date and 10 the code sent to the server.
                String[] DecodArray = decodificarEvento((String) temp.elementAt(5));
                String publicacion = Metodos.formatFechaToHuman(Metodos.decodificarBase64((String) temp.elementAt(8)));
                String fechapub_anio = DecodArray[4];
                String fechafin_anio = DecodArray[5];
                String imagen = "null";
                // A null or blank image column becomes the text "null", so the adapter always
                // receives a non-null string.
                if (temp.elementAt(4) != null && !((String) temp.elementAt(4)).trim().equals("")) {
                    imagen = (String) temp.elementAt(4);
                }

                String codigo = (String) temp.elementAt(10);
                String existe = null;
                // Only events not yet resolved (states 4 and 2) are checked against the server
                if (!((String) temp.elementAt(6)).equals("4") && !((String) temp.elementAt(6)).equals("2")
                        && Metodos.isInternetconnected(getApplicationContext())) {
                    try {
                        // Waits for the server answer. A failure leaves existe null, and the row
                        // keeps its stored state.
                        existe = new CheckNoticiaAsync().execute(codigo).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The location must be "lat,lon". Without a comma both coordinates are "null",
                // so no map is shown. Both parts are trimmed, so "43.1, -3.2" gives "43.1" and
                // "-3.2".
                String[] coordenadas = DecodArray[3].split(",");
                String latitud = coordenadas.length > 1 ? coordenadas[0].trim() : "null";
                String longitud = coordenadas.length > 1 ? coordenadas[1].trim() : "null";

                Evento tempValues = new Evento();

                tempValues.setTitle(DecodArray[0]);
                tempValues.setDescription(DecodArray[1]);
                tempValues.setImage(imagen);
                tempValues.setPubDate(fechapub_anio);
                tempValues.setPublicacion(publicacion);
                tempValues.setFinDate(fechafin_anio);
                tempValues.setId((String) temp.elementAt(0));
                tempValues.setLink(DecodArray[2]);

                tempValues.setUsuario(user.getNombre());
                tempValues.setImagenUsuario(user.getImagen());
                tempValues.setLatitud(latitud);
                tempValues.setLongitud(longitud);

                // Worked example: for a row stored as "0", the answer "true" writes "4" both to
                // the database and to the Evento, "false" writes "1" and "99" writes "99". Any
                // other answer only copies "0" and writes nothing back.
                if (existe != null) {
                    switch (existe) {
                        case "true":
                            gestorDB.updateArchivo((String) temp.elementAt(0), "4");
                            tempValues.setEstado("4");
                            break;
                        case "false":
                            gestorDB.updateArchivo((String) temp.elementAt(0), "1");
                            tempValues.setEstado("1");
                            break;
                        case "99":
                            gestorDB.updateArchivo((String) temp.elementAt(0), "99");
                            tempValues.setEstado("99");
                            break;
                        default:
                            tempValues.setEstado((String) temp.elementAt(6));
                            break;
                    }
                } else {
                    tempValues.setEstado((String) temp.elementAt(6));
                }

                listaEventos.add(tempValues);
            }
        }

        // An empty Evento is always appended last, so the adapter gets one more item than there
        // are rows, even when there are no rows.
        listaEventos.add(new Evento());
        asyncTaskFinish = true;
        Resources res = getResources();
        // Stops the spinner started by the swipe listener. On the first call from onCreate it was
        // not running.
        swipeRefreshLayout.setRefreshing(false);
        adapter = new EventoActivityAdapter(Eventos, listaEventos, res);
        list.setAdapter(adapter);

    }

    /**
     * Splits a decoded record into title, content, link, location, start date and end date, in
     * that order. setListData reads index 3 as location, 4 as the publication date and 5 as the
     * end date. Each field is itself Base64 text after its "key=" prefix is removed.
     */
    public String[] decodificarEvento(String texto) {
        String strDecod = Metodos.decodificarBase64(texto);
        String[] strDecodArray = new String[6];

        String delim = "\\*/*";
        String[] StringArray = strDecod.split(delim);

        // With field k at index 2k, the indexes 0, 4, 6, 14, 18 and 20 pick fields 0, 2, 3, 7, 9
        // and 10. A record with fewer than 21 parts throws ArrayIndexOutOfBoundsException here.
        String titu = Metodos.decodificarBase64(StringArray[0].replace("titulo=", ""));
        String cont = Metodos.decodificarBase64(StringArray[4].replace("contenido=", ""));
        String fech = Metodos.decodificarBase64(StringArray[6].replace("fecha=", ""));
        String time = Metodos.decodificarBase64(StringArray[14].replace("time=", ""));
        String ubic = Metodos.decodificarBase64(StringArray[18].replace("ubicacion=", ""));
        String link = Metodos.decodificarBase64(StringArray[20].replace("link=", ""));

        strDecodArray[0] = titu;
        strDecodArray[1] = cont;
        strDecodArray[2] = link;
        strDecodArray[3] = ubic;
        strDecodArray[4] = fech;
        strDecodArray[5] = time;

        return strDecodArray;
    }


    /**
     * Opens the event link in the in-app browser. A null or blank link does nothing.
     */
    public void onItemClick(int position) {
        String link = listaEventos.get(position).getLink();
        if (link != null && !link.trim().equals("")) {
            Intent intent = new Intent(Eventos, Navegador.class);
            intent.putExtra("url", link);
            intent.putExtra("anterior", "Mis Eventos");
            startActivity(intent);
        }
    }

    /**
     * Passes the coordinates as setListData stored them. When the location had no comma, both are
     * the text "null".
     */
    public void onMapClick(int position) {
        Evento temporary = listaEventos.get(position);
        Intent intent = new Intent(this, Mapa.class);
        intent.putExtra("latitud", temporary.getLatitud());
        intent.putExtra("longitud", temporary.getLongitud());
        intent.putExtra("direccion", "null");
        startActivity(intent);
    }

    /**
     * Saves a PNG of the tapped row view `vista` and adds it to the gallery. The whole content
     * view fades out over 500 ms, and the capture, file write and sound happen when the animation
     * starts. A share statistic with option "2" is recorded first.
     */
    public void onButtonCameraPressed(int position, final View vista) {
        final Evento tempValues = listaEventos.get(position);

        String estadistica = "9";
        String codigo = tempValues.getId();
        String estado = "4";
        String opcion = "2";
        new MainActivity().addEstadistica(estadistica, codigo, estado, opcion, getApplicationContext());

        view.setVisibility(View.VISIBLE);
        // The player is created once per press, and onAnimationEnd stops and releases it.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                // Captures the row at its current size, before anything else changes it.
                Bitmap bitmap = getBitmapFromView(vista);
                File file;
                String codedTitulo = Metodos.filterNameTitulo(tempValues.getTitle());
                // The filtered title is cut to 15 characters. For example,
                // "FiestaDelPuebloDeCastro" gives the file name "Eventos_FiestaDelPueblo.png". Two
                // events whose titles share those 15 characters write to the same file.
                codedTitulo = codedTitulo.length() > 15 ? codedTitulo.substring(0, 15) : codedTitulo;
                String name = "Eventos_" + codedTitulo + ".png";

                // The public "Fensatix" folder is used only when external storage is both writable
                // and readable. Otherwise the app's internal files directory is used.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File path = Environment.getExternalStorageDirectory();
                    File dir = new File(path.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    file = new File(dir, name);
                } else {
                    Context context = getApplicationContext();
                    // Directorio interno de la aplicación
                    File pathEf = new File(context.getFilesDir().getAbsolutePath());
                    pathEf.mkdirs();
                    file = new File(context.getFilesDir(), name);
                }

                OutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failed write the error is logged through Metodos.addError, and return
                    // skips the gallery step.
                    String mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descripcion = e.getMessage();
                    metodo.addError(mensaje, descripcion, 0);
                    return;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This runs only when the write above succeeded.
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the content view hidden at the start of the fade, and frees the sound
                // player.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Shares the event title through the intent that Metodos.getTwitterIntent builds, and records
     * option "3". The image, url and user fields are empty strings.
     */
    public void onButtonTwitterPressed(int position) {

        Evento tempValues = listaEventos.get(position);

        Map<String, String> cuentaMail = new HashMap<>();

        cuentaMail.put("texto", tempValues.getTitle());
        cuentaMail.put("imagen", "");
        cuentaMail.put("url", "");
        cuentaMail.put("usuario", "");
        String estadistica = "9";
        String codigo = tempValues.getId();
        String estado = "4";
        String opcion = "3";
        new MainActivity().addEstadistica(estadistica, codigo, estado, opcion, getApplicationContext());

        // The intent is built twice, once to test for null and once to start it. Nothing starts
        // when no intent can be built.
        if (Metodos.getTwitterIntent(Eventos.getApplicationContext(), cuentaMail) != null) {
            Eventos.startActivity(Metodos.getTwitterIntent(Eventos.getApplicationContext(), cuentaMail));
        }
    }

    public void onButtonWhatsappPressed(int position) {
        final Evento tempValues = listaEventos.get(position);
        String imagen = "";
        // The url starts as the event link unless that link is the text "null". A non-empty enlace
        // replaces it with a shortened form, or with the raw enlace if shortening throws; the
        // share then continues once the shortened form arrives.
        if (tempValues.getLink() != null && !tempValues.getLink().trim().equals("null")) {
            imagen = tempValues.getLink();
        }

        // getEnlace() is compared directly, so this line needs it to be non-null.
        if (!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals("")) {
            new DownloadFileAsync() {
                @Override
                protected void onPostExecute(String enlace) {
                    compartirWhatsapp(tempValues, enlace);
                }
            }.execute(tempValues.getEnlace());
            return;
        }
        compartirWhatsapp(tempValues, imagen);
    }

    /**
     * Records the WhatsApp statistic with option "5" and starts the share. The value passed as
     * imagen becomes the "url" entry. It is either the event link or the link returned by
     * DownloadFileAsync.
     */
    private void compartirWhatsapp(Evento tempValues, String imagen) {
        Map<String, String> cuentaWAP = new HashMap<>();
        cuentaWAP.put("texto", tempValues.getTitle());
        cuentaWAP.put("imagen", "");
        cuentaWAP.put("url", imagen);
        cuentaWAP.put("usuario", "");

        String estadistica = "9";
        String codigo = tempValues.getId();
        String estado = "4";
        String opcion = "5";

        new MainActivity().addEstadistica(estadistica, codigo, estado, opcion, getApplicationContext());

        if (Metodos.getWhatsappIntent(Eventos.getApplicationContext(), cuentaWAP) != null) {
            Eventos.startActivity(Metodos.getWhatsappIntent(Eventos.getApplicationContext(), cuentaWAP));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            String enlace_comp = GoogleUrlShortener.shorten(url[0], getApplicationContext());
            if (enlace_comp != null && !enlace_comp.equals("")) url[0] = enlace_comp;
            return url[0];
        }
    }

    /**
     * Same as the Twitter share but through getFacebookIntent, recording option "4".
     */
    public void onButtonFacebookPressed(int position) {
        Evento tempValues = listaEventos.get(position);
        Map<String, String> cuentaWAP = new HashMap<>();
        cuentaWAP.put("texto", tempValues.getTitle());
        cuentaWAP.put("imagen", "");
        cuentaWAP.put("url", "");
        cuentaWAP.put("usuario", "");
        String estadistica = "9";
        String codigo = tempValues.getId();
        String estado = "4";
        String opcion = "4";
        new MainActivity().addEstadistica(estadistica, codigo, estado, opcion, getApplicationContext());

        if (Metodos.getFacebookIntent(Eventos.getApplicationContext(), cuentaWAP) != null) {
            Eventos.startActivity(Metodos.getFacebookIntent(Eventos.getApplicationContext(), cuentaWAP));
        }
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of its current size, over its own background or
     * over white when it has none. A view with zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(final View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Reads every event row off the main thread. setListData waits on it with get().
     */
    private class CargarXml extends AsyncTask<String, Integer, ArrayList<Vector>> {
        @Override
        protected ArrayList<Vector> doInBackground(String... urls) {
            return gestorDB.getAllEvents();
        }
    }

    /**
     * Posts the event code to the "check_events" endpoint with fixed coordinate and phone
     * parameters and the app code. It returns the response text, or null when the request throws
     * IOException.
     */
    private class CheckNoticiaAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... codigo) {
            String result = null;

            String coordenadas = Metodos.codificarBase64("42.365645,-5.363241");
            String telefono = "900000000";
            String cod = codigo[0];
            String app = Metodos.getCodigoApp();
            String link = Metodos.getUrlApi() + "check_events";
            // A LinkedHashMap keeps the parameters in insertion order for the POST body.
            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenadas);
            parametros.put("telefono", telefono);
            parametros.put("codigo", cod);
            parametros.put("app", app);
            try {
                result = HttpRequest.makePost(link, parametros, "check_evento");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * The receiver is given this activity as delegate and this upload id, which it adds to
     * idsSubidas, before the request starts, so the callbacks below can map each upload's result
     * back to its row.
     */
    public void uploadMultipart(final Context context, final String url, final String php, final String lineaUpload, final String ruta_archivo, final String uploadId, final String nombre_archivo) {
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(uploadId);

        String notTitle = "Fensatix Castro Urdiales";
        String InProgress = "Subiendo evento";
        String completedMessage = "Evento pendiente de validación";
        String errorMessage = "Error al subir el evento";

        // The same notification text and icon are set for progress, completion and error. Only the
        // completed notification clears itself.
        UploadNotificationConfig configUploadNotification = new UploadNotificationConfig();
        configUploadNotification.setTitleForAllStatuses(notTitle);
        configUploadNotification.getProgress().message = InProgress;
        configUploadNotification.getCompleted().message = completedMessage;
        configUploadNotification.getError().message = errorMessage;
        configUploadNotification.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        configUploadNotification.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        configUploadNotification.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        configUploadNotification.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        configUploadNotification.getCompleted().autoClear = true;

        Intent intent;

        switch (php) {
            case "data_notice_add":
                intent = new Intent(MisEventosActivity.this, MisNoticiasActivity.class);
                break;
            case "data_trafic_alerts":
                intent = new Intent(MisEventosActivity.this, MisAlertasActivity.class);
                break;
            case "data_event_add":
                intent = new Intent(MisEventosActivity.this, MisEventosActivity.class);
                break;
            default:
                intent = new Intent(MisEventosActivity.this, MisNoticiasActivity.class);
                break;
        }
        // Builds an upload with the file only when ruta_archivo is a real path, not null, "null"
        // or empty. Both forms send the security hash and the data line under the field named by
        // php, with newlines removed, and allow 2 retries.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (ruta_archivo != null && !ruta_archivo.equals("null") && !ruta_archivo.equals("")) {
            try {
                MultipartUploadRequest multipart = new MultipartUploadRequest(context, uploadId, url)
                        .addFileToUpload(ruta_archivo, nombre_archivo)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(php, lineaUpload.replaceAll("\n", ""))
                        .setNotificationConfig(configUploadNotification)
                        .setMaxRetries(2);

                multipart.startUpload();
            } catch (Exception e) {
                e.printStackTrace();
                // If the request cannot be built or started, the row goes to state "3" at once,
                // and no callback follows.
                gestorDB.updateArchivo(uploadId, "3");
            }
        } else {
            try {
                MultipartUploadRequest multipart = new MultipartUploadRequest(context, uploadId, url)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(php, lineaUpload.replaceAll("\n", ""))
                        .setNotificationConfig(configUploadNotification)
                        .setMaxRetries(2);

                multipart.startUpload();
            } catch (Exception e) {
                e.printStackTrace();
                gestorDB.updateArchivo(uploadId, "3");
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity");
        super.onResume();
        // Registering here and unregistering in onPause means upload results that arrive while the
        // screen is paused are not delivered to this activity.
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
        String id = uploadInfo.getUploadId();
        String progreso = "ID->" + id +
                "\n" + "Peso->" + uploadInfo.getTotalBytes();
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // The upload id is the row id passed to uploadMultipart, so this marks that same row.
        String uploadId = uploadInfo.getUploadId();
        gestorDB.updateArchivo(uploadId, "3");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        String uploadId = uploadInfo.getUploadId();
        // The one-argument updateArchivo marks the row, then the activity restarts from its own
        // intent with animations off. The new instance reloads the list and queues pending rows
        // again from onCreate.
        gestorDB.updateArchivo(uploadId);
        Intent intent = getIntent();
        // overridePendingTransition is called both before finish and after it, so neither the
        // closing nor the reopening animates.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        String uploadId = uploadInfo.getUploadId();
        gestorDB.updateArchivo(uploadId, "3");
    }

    /**
     * Retries the upload for one list row after the user confirms in a dialog. Offline, it only
     * shows a dialog.
     */
    public void uploadFiles(final int position) {
        boolean isInternetconnected = Metodos.isInternetconnected(getApplicationContext());
        if (isInternetconnected) {
            new AlertDialog.Builder(MisEventosActivity.this)
                    .setTitle("Información")
                    .setMessage("Subiendo tu publicación")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String uploadId = listaEventos.get(position).getId();
                            // A new GestorDB is made before the update, and uploadFiles replaces
                            // it again with one built from the given context.
                            gestorDB = new GestorDB(getApplicationContext());
                            // getFiles(id) only returns pending rows (0/2): the failed row (3) is pending again
                            gestorDB.updateArchivo(uploadId, "2");
                            uploadFiles(MisEventosActivity.this, uploadId);
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        } else {
            new AlertDialog.Builder(MisEventosActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No tienes conexión a internet")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }
    }

    /**
     * Queues the upload for one row id, or for all rows returned by getFiles() when the id is
     * empty. Offline, it shows a dialog and queues nothing.
     */
    public void uploadFiles(Context contexto, final String uploadId) {
        boolean isInternetconnected = Metodos.isInternetconnected(getApplicationContext());
        if (isInternetconnected) {

            // The request is only shown on API 23 and above, and only when the permission is
            // missing. The check below decides whether to start now or wait.
            requestStoragePermission();
            gestorDB = new GestorDB(contexto);
            // Without the permission the upload waits for the user's answer, and
            // onRequestPermissionsResult starts it.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                codigoPendiente = uploadId;
                return;
            }
            files = new GetFilesAndUpload();
            files.execute(uploadId);

        } else {
            new AlertDialog.Builder(MisEventosActivity.this)
                    .setTitle("Upsss...")
                    .setMessage("No tienes conexión a internet, no se puede subir el evento")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }


    }

    /**
     * Loads the rows to upload and, on the main thread, hands each one to uploadMultipart. With a
     * non-empty id it loads through getFiles(id); otherwise it loads through getFiles().
     */
    private class GetFilesAndUpload extends AsyncTask<String, Integer, ArrayList<Vector>> {
        @Override
        protected ArrayList<Vector> doInBackground(String... ids) {
            ArrayList<Vector> files;
            if (ids != null && ids.length > 0 && ids[0] != null && !ids[0].equals("")) {
                files = gestorDB.getFiles(ids[0]);
            } else {
                files = gestorDB.getFiles();
            }
            return files;
        }

        @Override
        protected void onPostExecute(ArrayList<Vector> data) {
            String linea;
            // data is used without a null check, so getFiles must return a list, even an empty
            // one.
            for (int i = 0; i < data.size(); i++) {
                Vector vector = data.get(i);
                linea = (String) vector.elementAt(2) + "*/*" + (String) vector.elementAt(1) + "*/*" + (String) vector.elementAt(5) + "*/*" + (String) vector.elementAt(4);
                MisEventosActivity activity = MisEventosActivity.this;
                // Column mapping: 2 is the upload URL, 1 is the form field name that also picks
                // the target screen, 5 is the data line, 4 is the file path, 0 is the upload id
                // and 7 is the file name.
                // The row is marked right before the upload is queued, without waiting for the
                // result. A failure to queue, onError and onCancelled overwrite it with state 3.
                gestorDB.updateArchivo((String) vector.elementAt(0));
                activity.uploadMultipart(getApplicationContext(), (String) vector.elementAt(2), (String) vector.elementAt(1), (String) vector.elementAt(5), (String) vector.elementAt(4), (String) vector.elementAt(0), (String) vector.elementAt(7));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE && codigoPendiente != null) {
            files = new GetFilesAndUpload();
            files.execute(codigoPendiente);
            codigoPendiente = null;
        }
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, which only finishes this activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Finishes this activity without calling super.onBackPressed().
     */
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity");
        super.onStart();
    }
}
