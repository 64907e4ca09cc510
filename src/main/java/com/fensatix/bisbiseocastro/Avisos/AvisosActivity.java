/*
 * Shows a list of traffic-incident notices downloaded as XML and lets the user open, map,
 * screenshot or share each entry. onCreate wires the views, a connectivity receiver, the add
 * button and pull-to-refresh, then calls setListData, which starts CargarXml only when online.
 * CargarXml parses the feed off the main thread into the shared xml field, and its onPostExecute
 * rebuilds listaAvisos and sets a new DefaultAdapterActivity on the list. The per-row handlers
 * take a position into listaAvisos, so they depend on that list matching the adapter from the last
 * load, and each records a statistic through addEstadistica before acting.
 */
package com.fensatix.bisbiseocastro.Avisos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.Toast;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapterActivity;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvisosActivity extends AppCompatActivity {

    /**
     * Action of the system connectivity broadcast; onCreate puts it into intentFilter so the
     * receiver hears network changes.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so each registration is paired with
     * exactly one removal.
     */
    CheckConnectivity receiver;

    /**
     * Set to true when a load finishes; nothing in this class sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    ProgressDialog mProgressDialog;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected DefaultAdapterActivity adapter;
    protected ListView list;
    private View view;
    /**
     * Written by CargarXml.doInBackground on the worker thread and read by onPostExecute on the
     * main thread, which AsyncTask runs only after the background step returns.
     */
    protected List<Xml> xml;
    /**
     * Self reference used as the Context for intents, dialogs and the adapter inside anonymous and
     * inner classes; it stays null until onCreate assigns it.
     */
    public AvisosActivity Avisos = null;
    /**
     * Replaced by a new list on every load; after a load its last element is always an empty
     * Articulo appended by onPostExecute.
     */
    public ArrayList<Articulo> listaAvisos = new ArrayList<Articulo>();
    /**
     * When null the adapter is built without a saved state; otherwise this bundle is passed to the
     * adapter's five-argument constructor.
     */
    Bundle savedInstanceStateAux;
    Metodos metodo = new Metodos();
    protected String latitud = null;
    protected String longitud = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Avisos.AvisosActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avisos);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // The no-internet banner reflects connectivity only at creation time; it is shown when
        // offline and hidden when online.
        if (Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Must run before setListData and before the fab can be clicked, because both reach Avisos
        // and would otherwise get null.
        this.Avisos = this;
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        list = findViewById(R.id.lista_avisos);
        view = findViewById(R.id.content_avisos);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is told it was opened from "Publicar Avisos" with tipo "Avisos".
                Intent intent = new Intent(Avisos, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Avisos");
                intent.putExtra("tipo", "Avisos");
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared in CargarXml.onPostExecute, or by setListData when it
                // starts no load.
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        // Initial load; runs after the refresh listener is attached, so the same method serves
        // both first load and pull-to-refresh.
        setListData();
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow and title are set only when a bar
        // exists.
        if(null != actionBar){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Avisos");
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Avisos.AvisosActivity");
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Builds the feed URL as base + code + "/xml/incidencias_trafico_" + code + ".xml"; with code
     * "abc" the path ends in "abc/xml/incidencias_trafico_abc.xml". When offline it only stops the
     * spinner and keeps the current list.
     */
    public void setListData(){
        if (Metodos.isInternetconnected(getApplicationContext())){
            String url = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/incidencias_trafico_"+ Metodos.getCodigoApp() +".xml";
            // Each call starts a new task that shows its own progress dialog.
            new CargarXml().execute(url);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void onItemClick(int mPosition){
        Articulo tempValues = listaAvisos.get(mPosition);
        // Uses the item link unless, once trimmed, it is empty or the text "null", in which case
        // the profile link is used; a link of " " therefore falls back to getLinkPerfil.
        String link = (!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null")) ? tempValues.getLink() : tempValues.getLinkPerfil();
        String tipo = "";
        // Maps the source to a statistic code: Rss gives "1", Twitter "2", Usuario "3"; any other
        // source, such as "AutorI", leaves tipo as the empty string.
        switch (tempValues.getFuente()){
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
        }
        if(link!=null && !link.trim().equals("")){
            // The fourth argument tells the handlers apart: "1" here for opening, "2" for the
            // capture, "3" Twitter, "4" Facebook and "5" WhatsApp.
            new MainActivity().addEstadistica("3",tempValues.getId(), tipo,"1",getApplicationContext());
        }
        // The browser opens only for a link that is neither empty nor the text "null".
        if (!link.equals("") && !link.equals("null")){
            Intent intent = new Intent(Avisos,Navegador.class);
            intent.putExtra("url", link);
            intent.putExtra("anterior", "Avisos");
            startActivity(intent);
        }
    }

    /**
     * Passes the stored coordinates unchanged and sends the text "null" as the address.
     */
    public void onMapClick(int mPosition){
        Articulo tempValues = listaAvisos.get(mPosition);
        Intent intent = new Intent(Avisos, Mapa.class);
        intent.putExtra("latitud", tempValues.getLatitud());
        intent.putExtra("longitud", tempValues.getLongitud());
        intent.putExtra("direccion", "null");
        startActivity(intent);
    }

    /**
     * Requests write access with request code 123 on API 23 and above; the request does not wait
     * for the user's answer, so the caller carries on in the same call.
     */
    private void requestStoragePermission() {
        //Verificamos si la version del dispositivo es 23 o superior.
        if (Build.VERSION.SDK_INT >= 23){
            //Si ya se permitio, salir.
            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) ==
                    PackageManager.PERMISSION_GRANTED)
                return;
            //Se solicita el permiso si no se ha autorizado.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    },
                    123);
        }
    }
    /**
     * Saves a screenshot of the row view v as a PNG; the content view fades out over a click sound
     * as a flash while the file is written.
     */
    public void onButtonCameraPressed(int mPosition, final View v){
        requestStoragePermission();
        final Articulo tempValues = listaAvisos.get(mPosition);
        String tipo = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
        }
        new MainActivity().addEstadistica("3",tempValues.getId(), tipo,"2",getApplicationContext());
        // Made visible first so the fade starts from full opacity.
        view.setVisibility(View.VISIBLE);
        // Released in onAnimationEnd after it has been stopped.
        final MediaPlayer mp = MediaPlayer.create(Avisos, R.raw.sonido);
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                // Captures v, then passes the bitmap to writeTextOnDrawable before it is saved.
                Bitmap bitmap = Metodos.writeTextOnDrawable(Avisos.getBitmapFromView(v),getResources(),getApplicationContext());
                String fname = Metodos.filterNameTitulo(tempValues.getTitulo());
                // When the filtered title is the text "null" the name is taken from the content
                // instead.
                if (fname.equals("null")){
                    fname = Metodos.filterNameTitulo(tempValues.getContenido());
                }
                // Keeps at most 15 characters of the name: "AccidenteEnLaAutovia" becomes
                // "Avisos_AccidenteEnLaAu.png". A later capture with the same name overwrites the
                // earlier file, because FileOutputStream truncates it.
                fname = "Avisos_"+ ((fname.length() > 15) ? fname.substring(0, 15) : fname ) +".png";
                File file;
                // The app's internal files directory is used unless external storage is both
                // writable and readable. Otherwise the file goes to a "Fensatix" folder on
                // external storage.
                if (!Metodos.isExternalStorageWritable() || !Metodos.isExternalStorageReadable()) {
                    Context context = getApplicationContext();
                    String name = fname;
                    (new File(context.getFilesDir().getAbsolutePath())).mkdirs();
                    file = new File(context.getFilesDir(), name);
                } else {
                    File path = Environment.getExternalStorageDirectory();
                    File dir = new File(path.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    file = new File(dir,fname);
                }
                try {
                    // The inner finally closes the stream even when compress or flush throws; the
                    // image is added to the gallery only after the write succeeds.
                    OutputStream output = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        output.flush();
                    } finally {
                        output.close();
                    }
                    Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    String clase = String.valueOf(e.getClass());
                    // Uses the method name of the top stack frame to build the error description
                    // that is stored through addError.
                    String metodo_error = e.getStackTrace()[0].getMethodName();
                    String descripcion_error = "Error en "+ clase +" ("+ metodo_error +")";
                    String detalle_error = e.getMessage();
                    String err = descripcion_error;
                    metodo.addError(err,detalle_error,0);
                    // The user sees a short toast while the details go to the error log.
                    Toast.makeText(Avisos, "No se pudo guardar la imagen", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Stops and frees the player once the fade ends and shows the content view again
                // so later captures start from a visible view.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting the animation triggers onAnimationStart, which does the capture and save.
        view.startAnimation(fade);
    }

    /**
     * Falls back to the profile link only when the link is exactly the text "null", with no
     * trimming unlike onItemClick; AutorI items with an enlace share that enlace instead.
     */
    public void onButtonTwitterPressed(int mPosition){
        final Articulo tempValues = listaAvisos.get(mPosition);
        String link = tempValues.getLink();
        link = (tempValues.getLink().equals("null")) ? tempValues.getLinkPerfil() : link;

        //Obtener enlace en caso que sea de AutorI
        String enlace = (tempValues.getFuente().equals("AutorI") && !tempValues.getEnlace().equals("null")) ? tempValues.getEnlace() : link;

        Map<String, String> detalles = new HashMap<String, String>();
        detalles.put("texto",tempValues.getTitulo());
        detalles.put("imagen","");
        detalles.put("url",enlace);
        detalles.put("usuario","");

        String tipo = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
        }
        new MainActivity().addEstadistica("3",tempValues.getId(), tipo,"3",getApplicationContext());
        // Builds the intent once to test for null and again to start it; when it is null nothing
        // is shown.
        if (Metodos.getTwitterIntent(Avisos.getApplicationContext(), detalles) != null){
            startActivity(Metodos.getTwitterIntent(Avisos.getApplicationContext(), detalles));
        }
    }
    /**
     * Only AutorI items with an enlace are shortened, asynchronously; the return stops the direct
     * share so the item is shared once, from onPostExecute.
     */
    public void onButtonWhatsappPressed(int mPosition){
        final Articulo tempValues = listaAvisos.get(mPosition);
        String link = tempValues.getLink();
        link = (tempValues.getLink().equals("null")) ? tempValues.getLinkPerfil() : link;

        //Obtener enlace en caso que sea de AutorI
        String enlace = (tempValues.getFuente().equals("AutorI") && !tempValues.getEnlace().equals("null")) ? tempValues.getEnlace() : link;

        //Se acorta el enlace en caso que sea de AutorI
        if (tempValues.getFuente().equals("AutorI") && !tempValues.getEnlace().equals("null")) {
            // The share continues once the shortened link arrives. Any exception falls back to
            // the unshortened enlace.
            new DownloadFileAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    // Runs on the main thread with the shortened URL, or the original one returned
                    // by doInBackground.
                    compartirWhatsapp(tempValues, resultado);
                }
            }.execute(enlace);
            return;
        }
        compartirWhatsapp(tempValues, enlace);
    }
    /**
     * Shared by the shortened and direct paths so both record action "5" and build the same
     * details map.
     */
    private void compartirWhatsapp(Articulo tempValues, String enlace){
        Map<String, String> detalles = new HashMap<String, String>();
        detalles.put("texto",tempValues.getTitulo());
        detalles.put("imagen","");
        detalles.put("url",enlace);
        detalles.put("usuario","");

        String tipo = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
        }
        new MainActivity().addEstadistica("3",tempValues.getId(), tipo,"5",getApplicationContext());
        if (Metodos.getWhatsappIntent(Avisos.getApplicationContext(), detalles) != null){
            Avisos.startActivity(Metodos.getWhatsappIntent(Avisos.getApplicationContext(), detalles));
        }
    }
    /**
     * Same link choice as the Twitter handler, recorded as action "4".
     */
    public void onButtonFacebookPressed(int mPosition){
        final Articulo tempValues = listaAvisos.get(mPosition);
        String link = tempValues.getLink();
        link = (tempValues.getLink().equals("null")) ? tempValues.getLinkPerfil() : link;

        //Obtener enlace en caso que sea de AutorI
        String enlace = (tempValues.getFuente().equals("AutorI") && !tempValues.getEnlace().equals("null")) ? tempValues.getEnlace() : link;

        Map<String, String> detalles = new HashMap<String, String>();
        detalles.put("texto",tempValues.getTitulo());
        detalles.put("imagen","");
        detalles.put("url",enlace);
        detalles.put("usuario","");

        String tipo = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
        }
        new MainActivity().addEstadistica("3",tempValues.getId(), tipo,"4",getApplicationContext());
        if (Metodos.getFacebookIntent(Avisos.getApplicationContext(), detalles) != null){
            startActivity(Metodos.getFacebookIntent(Avisos.getApplicationContext(), detalles));
        }
    }

    /**
     * Makes a bitmap the size of the view's current width and height, so the view must already be
     * laid out; createBitmap throws IllegalArgumentException for a zero width or height. The
     * background, or white when there is none, is painted before the view itself.
     */
    public static Bitmap getBitmapFromView(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, which finishes this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes only this activity.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Avisos.AvisosActivity");
        super.onStart();
    }

    /**
     * Downloads and parses the feed, then rebuilds listaAvisos and the adapter on the main thread.
     */
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for the duration of the load and dismissed at the end of onPostExecute.
            mProgressDialog = new ProgressDialog(Avisos);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
        protected Boolean doInBackground(final String... args) {
            XmlParserSax parser = new XmlParserSax(args[0]);
            xml = parser.parse();
            // Always returns true; onPostExecute does not read the flag and instead checks xml.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            listaAvisos = new ArrayList<Articulo>();
            // When xml is null or empty the list ends up holding only the trailing placeholder.
            if (xml != null && xml.size()>0){
                for (int i = 0; i < xml.size(); i++) {
                    final Articulo tempValues = new Articulo();
                    //Llamando a la clase articulo para asignar valores
                    tempValues.setId(xml.get(i).getId());
                    tempValues.setTitulo(xml.get(i).getTitle());
                    tempValues.setContenido(xml.get(i).getDescription());
                    tempValues.setImagen(xml.get(i).getImage());
                    tempValues.setFecha(xml.get(i).getPubDate());
                    tempValues.setFuente(xml.get(i).getFuente());
                    tempValues.setAltoImagen(xml.get(i).getAltoImagen());
                    tempValues.setAnchoImagen(xml.get(i).getAnchoImagen());
                    tempValues.setAutor(xml.get(i).getAutor());
                    tempValues.setUsuario(xml.get(i).getUsuario());
                    tempValues.setAltoLogo(xml.get(i).getAltoMedia());
                    tempValues.setAnchoLogo(xml.get(i).getAnchoMedia());
                    tempValues.setLogo(xml.get(i).getImagenPerfil());
                    tempValues.setLink(xml.get(i).getLink());
                    tempValues.setEnlace(xml.get(i).getEnlace());
                    tempValues.setLatitud(xml.get(i).getLatitud());
                    tempValues.setLongitud(xml.get(i).getLongitud());
                    tempValues.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    // Logs each parsed entry at error level with a tag numbered by its index.
                    Log.e("LINEA_"+i,xml.get(i).toString());
                    listaAvisos.add(tempValues);
                }
            }

            // The empty Articulo is added after the parsed entries, so three parsed notices give a
            // list of four.
            Articulo tempValues = new Articulo();
            listaAvisos.add(tempValues);

            asyncTaskFinish = true;
            final Resources resources = getResources();

            swipeRefreshLayout.setRefreshing(false);

            // Chooses the adapter constructor by whether a saved state bundle is present.
            if (savedInstanceStateAux == null){
                adapter = new DefaultAdapterActivity(AvisosActivity.this.Avisos, listaAvisos, resources, "Alertas");
            }else{
                adapter = new DefaultAdapterActivity(AvisosActivity.this.Avisos, listaAvisos, resources,"Alertas",savedInstanceStateAux);
            }
            // A fresh adapter replaces the previous one on every load.
            list.setAdapter(adapter);
            mProgressDialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... aurl) {
            String url = GoogleUrlShortener.shorten(aurl[0],getApplicationContext());
            if(url!=null && !url.equals("")){
                return url;
            }else{
                return aurl[0];
            }
        }
    }
}
