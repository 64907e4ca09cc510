/*
 * Shows a form screen for news, notices or events, choosing the fragment from the "tipo" intent
 * extra, and uploads queued publication rows from GestorDB to the server. uploadFiles sets
 * gContext, tipo and gestorDB, then GetFilesAndUpload reads the pending rows off the main thread
 * and calls uploadMultipart for each one in onPostExecute. Each upload uses the row key as its
 * upload ID, so the UploadStatusDelegate callbacks can mark that same row in gestorDB when it
 * fails, is cancelled or completes. uploadReceiver delivers those callbacks between onResume and
 * onPause, where it is registered and unregistered.
 */
package com.fensatix.bisbiseocastro;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fensatix.bisbiseocastro.Avisos.FormularioAvisosFragment;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Eventos.FormularioEventosFragment;
import com.fensatix.bisbiseocastro.Noticias.FormularioNoticiasFragment;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Vector;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

public class FormularioActivity extends AppCompatActivity implements FormularioNoticiasFragment.OnFragmentInteractionListener,
        FormularioAvisosFragment.OnFragmentInteractionListener,
        FormularioEventosFragment.OnFragmentInteractionListener,
        UploadStatusDelegate{

    private Uri filePath;
    /**
     * Context handed to uploadFiles; GetFilesAndUpload passes it on to uploadMultipart to build
     * the upload requests.
     */
    Context gContext;
    /**
     * Read from the intent in onCreate and overwritten by uploadFiles; uploadMultipart uses it to
     * pick the completion notification text.
     */
    String tipo;

    //Fragment
    private Fragment fragmentFormNoticias;

    //Variables
    protected GestorDB gestorDB;

    /**
     * One receiver for the activity's lifetime; uploadMultipart sets this activity as its
     * delegate, and onResume and onPause register and unregister it.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();

    private int PICK_IMAGE_REQUEST = 1;

    private Bitmap bitmap;

    //Progress Notification
    protected NotificationCompat.Builder mBuilder;

    private static final int STORAGE_PERMISSION_CODE = 123;

    private static final String TAG = "AndroidUploadService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.FormularioActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String titleActivity = getIntent().getStringExtra("anterior");
        tipo = getIntent().getStringExtra("tipo");
        Boolean logueado = false;

        fragmentFormNoticias = new FormularioNoticiasFragment();
        Fragment fragmentSelected;

        // The caller must supply a "tipo" extra, because a switch on a null String throws
        // NullPointerException. Any value not listed falls to the default branch and shows the
        // news form.
        switch (tipo){
            case "Noticias":
                fragmentSelected = new FormularioNoticiasFragment();
                logueado = true;
                break;
            case "Avisos":
                fragmentSelected = new FormularioAvisosFragment();
                logueado = true;
                break;
            case "Eventos":
                fragmentSelected = new FormularioEventosFragment();
                logueado = true;
                break;
            default:
                fragmentSelected = new FormularioNoticiasFragment();
                logueado = true;
                break;
        }
        // Every branch sets logueado to true, so the fragment is committed for every tipo.
        if(logueado){
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // replace swaps out whatever fragment is in content_main, and the transaction is not
            // added to the back stack, so back leaves the activity.
            fragmentTransaction.replace(R.id.content_main,fragmentSelected).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is the "anterior" extra exactly as the caller passed it.
            actionBar.setTitle(titleActivity);
        }



    }

    /**
     * Must run before GetFilesAndUpload and before any upload callback, because this is the only
     * place that sets gestorDB and gContext. The tipo argument replaces the one read in onCreate.
     */
    public void uploadFiles(Context context, String tipo){
        gContext = context;
        this.tipo=tipo;
        requestStoragePermission();
        gestorDB = new GestorDB(context);
        new GetFilesAndUpload().execute();
    }

    private void requestStoragePermission() {
        // Below API 23 the permission is granted at install time. Only newer versions check for it
        // and, if it is missing, ask for it at runtime under STORAGE_PERMISSION_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //If the app has not the permission then asking for the permission
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[] {  android.Manifest.permission.READ_EXTERNAL_STORAGE  }, STORAGE_PERMISSION_CODE);
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onProgress(final Context context, final UploadInfo uploadInfo) {
        String a="ID->";
        a+=uploadInfo.getUploadId() + "\nPeso->" + uploadInfo.getTotalBytes();
    }

    /**
     * The upload ID is the row key passed as idUpdate to MultipartUploadRequest, so this marks
     * that row with "2". The same value is written on cancellation and when a request fails to
     * start.
     */
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        String idUpdate = uploadInfo.getUploadId();
        gestorDB.updateArchivo(idUpdate,"2");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // On success the row is updated through the one-argument updateArchivo, which is the same
        // call GetFilesAndUpload makes before the upload starts.
        String idUpdate = uploadInfo.getUploadId();
        gestorDB.updateArchivo(idUpdate);

        switch (tipo){
            case "Noticias":
                break;
            case "Avisos":
                break;
            case "Eventos":
                break;

        }
    }

    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        String idUpdate = uploadInfo.getUploadId();
        gestorDB.updateArchivo(idUpdate,"2");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        // The toolbar up arrow arrives as android.R.id.home and is handled as back. Returning true
        // marks the item as consumed; other items go to the superclass.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly, so both the back key and the up arrow close the form.
        finish();
    }


    /**
     * Sube la publicacion (y el archivo, si lo hay) como peticion multipart
     */
    public void uploadMultipart(Context context, String url, String parametro, String valor, String path, String idUpdate, String idArchivo) {
        // Each call points the receiver at this activity and at the row key, which is also used as
        // the upload ID below.
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(idUpdate);

        // Customize notification


        UploadNotificationConfig config = new UploadNotificationConfig();
        config.setTitleForAllStatuses("Fensatix Castro Urdiales");
        config.getProgress().message = "Subiendo publicación";

        // There is no default branch, so a tipo outside these three values leaves the completed
        // message as UploadNotificationConfig set it.
        switch (tipo){
            case "Noticias":
                config.getCompleted().message = "Noticia pendiente de validación";

                break;
            case "Avisos":
                config.getCompleted().message = "Aviso pendiente de validación";
                break;
            case "Eventos":
                config.getCompleted().message = "Evento pendiente de validacion";
                break;

        }
        config.getError().message = "Error al subir la publicación";
        config.getProgress().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCompleted().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getError().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.getCancelled().iconResourceID = R.mipmap.ic_launcher_trasparent;
        config.setClearOnActionForAllStatuses(true);
        Intent i;

        // Tapping the notification opens the user's own list that matches the posted parameter
        // name; any other name opens the news list.
        switch (parametro){
            case "data_trafic_alerts":
                i = new Intent(this, MisAlertasActivity.class);
                break;
            case "data_event_add":
                i = new Intent(this, MisEventosActivity.class);
                break;
            case "data_notice_add":
                i = new Intent(this, MisNoticiasActivity.class);
                break;

            default:
                i = new Intent(this, MisNoticiasActivity.class);
                break;

        }
        // Request code 1 with FLAG_UPDATE_CURRENT means all upload notifications share one
        // PendingIntent, whose intent is replaced by the latest call.
        config.setClickIntentForAllStatuses(PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            // Null, the literal text "null" and the empty string all count as no file, so the
            // request then carries only the two form fields.
            if (path == null || path.equals("null") || path.equals("")) {
                // Newlines are stripped from valor. A null valor throws here, and the catch then
                // marks the row "2".
                new MultipartUploadRequest(context, idUpdate, url)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(parametro, valor.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload();
            }else{
                // With a file, path is sent under the field name idArchivo alongside the same two
                // fields. Both branches allow two retries.
                new MultipartUploadRequest(context, idUpdate, url)
                        .addFileToUpload(path, idArchivo)
                        .addParameter("hash_seguridad_verificacion_movil", Metodos.getHashSeguridad())
                        .addParameter(parametro, valor.replaceAll("\n", ""))
                        .setNotificationConfig(config)
                        .setMaxRetries(2)
                        .startUpload();
            }
        } catch (Exception exc) {

            exc.printStackTrace();
            // A request that cannot be built or started gets the same "2" mark that onError
            // writes.
            gestorDB.updateArchivo(idUpdate, "2");
        }
    }

    /**
     * Takes no input. The result holds one Vector per stored file row, and each Vector is read by
     * fixed index.
     */
    private class GetFilesAndUpload extends AsyncTask<String, Integer, ArrayList<Vector>>
    {

        protected ArrayList<Vector> doInBackground(String... strings ) {
            ArrayList<Vector> retorno;
            // Runs on a background thread, so the database read stays off the UI thread.
            retorno = gestorDB.getFiles();

            return retorno;
        }

        protected void onPostExecute( ArrayList<Vector> result) {
            String data;
            // Runs on the UI thread. Each row is read by index: 0 is the row key and upload ID, 2
            // the URL, 1 the parameter name, 5 the value, 4 the file path and 7 the file field
            // name. An empty list starts no upload.
            for (int i = 0; i < result.size(); i++) {
                Vector s = result.get(i);
                data=s.elementAt(2) + "*/*" +s.elementAt(1) + "*/*" +s.elementAt(5) + "*/*" +s.elementAt(4);
                // The row is updated before its upload starts, so the later callbacks change a row
                // that this pass has already touched.
                gestorDB.updateArchivo((String) s.elementAt(0));
                uploadMultipart(gContext,(String) s.elementAt(2),(String) s.elementAt(1),(String) s.elementAt(5),(String) s.elementAt(4),(String) s.elementAt(0),(String) s.elementAt(7));
            }

        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.FormularioActivity");
        super.onResume();
        // The receiver is registered only while the activity is in the foreground, and each
        // register here is paired with the unregister in onPause.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.FormularioActivity");
        super.onStart();
    }
}
