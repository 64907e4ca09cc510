/*
 * Shows the list of events loaded from a remote XML feed and handles what the user does with each
 * row. onCreate and swipe-to-refresh both call setListData, which starts CargarXml when the device
 * is online; the task parses the feed in the background, turns each entry into an Evento in
 * listaEventos, and gives that list to a new EventoAdapterActivity. The row callbacks
 * (onItemClick, onMapClick and the camera and share buttons) look up listaEventos by position, so
 * they depend on the most recent load. The connectivity receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.fensatix.bisbiseocastro.Eventos;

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

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class EventosActivity extends AppCompatActivity
{
    protected ListView list;
    protected View emptyView;
    /**
     * Filled by CargarXml.doInBackground on a worker thread and read in onPostExecute on the UI
     * thread; each load replaces it.
     */
    protected List<Xml> xml;
    /**
     * Set to true after the first completed load; nothing shown here resets it.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    /**
     * Holds this activity so that anonymous listeners and the async tasks can use it as a Context.
     */
    public EventosActivity Eventos = null;
    /**
     * Rebuilt on every load; row positions passed to the click callbacks index into this list.
     */
    public ArrayList<Evento> listaEventos = new ArrayList<>();
    ProgressDialog mProgressDialog;

    private View view;
    Metodos metodo = new Metodos();

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected EventoAdapterActivity adapter;

    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    CheckConnectivity receiver;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Eventos.EventosActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // The no-internet panel is set only once here; later connectivity changes are left to the
        // registered receiver.
        if(Metodos.isInternetconnected(getApplicationContext())) findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        else findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);

        Eventos = this;
        view = findViewById(R.id.content_eventos);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        list = (ListView) view.findViewById(R.id.lista_eventos);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(Eventos, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Eventos");
                intent.putExtra("tipo", "Eventos");
                startActivity(intent);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Eventos");
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // The spinner is turned off again either in setListData when offline or in
                // CargarXml.onPostExecute.
                setListData();
            }
        });

        // Loads the first page of data at once, so the list fills without waiting for a refresh
        // gesture.
        setListData();
    }

    @Override protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Eventos.EventosActivity");
        super.onResume();
        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        this.registerReceiver(receiver, intentFilter);
    }

    @Override protected void onPause() {
        super.onPause();
        this.unregisterReceiver(receiver);
    }

    /**
     * Builds the feed URL from the app code and starts a fresh CargarXml; when offline it only
     * stops the refresh spinner and keeps the current list.
     */
    public void setListData()
    {
        if(Metodos.isInternetconnected(getApplicationContext())) {
            Random number= new Random();
            // nextInt(15) returns 0 to 14, so rand is a value from 65 to 79, for example 65 + 7 =
            // 72 gives "...xml?rand=72".
            String url = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/"+"eventos_"+Metodos.getCodigoApp()+".xml?rand="+(65 + number.nextInt(15));
            Log.e("LA URL DE EVENTOS", url);
            new CargarXml().execute(url);
        } else swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Records a statistic whenever the link is not blank, but opens the in-app browser only when
     * the link is also not the literal text "null", so a "null" link counts a click without
     * navigating.
     */
    public void onItemClick(int mPosition)
    {
        Evento tempValues = ( Evento ) listaEventos.get(mPosition);

        // SE ENVIA UNA ESTADISTICA SEGUN EL LINK
        String link = tempValues.getLink();
        if(link != null && !link.trim().equals("")) new MainActivity().addEstadistica("9", tempValues.getId(), "4", "1", getApplicationContext());

        if(link != null && !link.trim().equals("") && !link.trim().equals("null")) {
            Intent intent = new Intent(Eventos, Navegador.class);
            intent.putExtra("url", link);
            intent.putExtra("anterior", "Eventos");
            startActivity(intent);
        }
    }


    /**
     * Passes the event's coordinates to the map screen; "direccion" is sent as the literal "null".
     */
    public void onMapClick(int mPosition)
    {
        Evento tempValues = ( Evento ) listaEventos.get(mPosition);
        Intent intent = new Intent(Eventos, Mapa.class);
        intent.putExtra("latitud", tempValues.getLatitud());
        intent.putExtra("longitud", tempValues.getLongitud());
        intent.putExtra("direccion", "null");
        startActivity(intent);
    }


    /**
     * On API 23 and above, asks for external-storage write permission if it is not yet granted;
     * the request is asynchronous, so the caller goes on before the user answers.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves a PNG snapshot of row view v. Showing view and then fading it out over 500 ms drives
     * the capture: the work runs in onAnimationStart and the cleanup in onAnimationEnd.
     */
    public void onButtonCameraPressed(final int mPosition, final View v)
    {
        requestStoragePermission();
        final Evento tempValues = ( Evento ) listaEventos.get(mPosition);

        // SE ENVIA UN ESTADISTICA
        new MainActivity().addEstadistica("9", tempValues.getId(), "4", "2", getApplicationContext());

        view.setVisibility(View.VISIBLE);

        // The player is created here and released in onAnimationEnd, so each press owns its own
        // MediaPlayer.
        final MediaPlayer mp = MediaPlayer.create(Eventos, R.raw.sonido);

        AlphaAnimation fade_out = new AlphaAnimation(1f, 0f);
        fade_out.setDuration(500);
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                Bitmap bitmap = null;
                mp.start();
                // Captures the row as drawn at this moment and lets Metodos draw text on the
                // bitmap before it is saved.
                bitmap = Metodos.writeTextOnDrawable(getBitmapFromView(v), getResources(), getApplicationContext());

                String titulo = Metodos.filterNameTitulo(tempValues.getTitle());
                // Keeps at most 15 characters of the filtered title; for example
                // "FiestasDelPueblo2024" gives "Eventos_FiestasDelPuebl.png". A later capture of a
                // title with the same first 15 characters overwrites the earlier file.
                String nombre = "Eventos_" + ((titulo.length() > 15) ? titulo.substring(0, 15) : titulo) + ".png";
                File file = null;
                // Uses the shared external folder only when external storage is both writable and
                // readable; otherwise it falls back to the app's private files directory.
                boolean  mExternalStorageAvailable = Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable();

                if(mExternalStorageAvailable) {
                    File path = Environment.getExternalStorageDirectory();
                    File f = new File(path.getAbsolutePath() + "/Pregonero/");
                    f.mkdirs();
                    file = new File(f, nombre);

                } else {
                    Context con = getApplicationContext();
                    File f = new File(con.getFilesDir().getAbsolutePath());
                    f.mkdirs();
                    file = new File(con.getFilesDir(), nombre);
                }

                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        // Closing in finally releases the stream even when compress or flush
                        // throws; the exception then reaches the outer catch.
                        out.close();
                    }
                    // This runs only when writing the PNG succeeded, because it sits inside the try
                    // block.
                    Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Builds the error type from the exception class and the method name of its
                    // top stack frame.
                    String tipo = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descripcion = e.getMessage();
                    metodo.addError(tipo, descripcion, 0);
                }
            }
            @Override public void onAnimationEnd(Animation animation) {
                // Stops and frees the sound and makes view visible again once the fade has
                // finished.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        view.startAnimation(fade_out);
    }

    /**
     * The share link defaults to getLink (or "" when it is null or "null"); a non-empty enlace
     * replaces it with its last character removed, for example "abc/" becomes "abc".
     */
    public void onButtonTwitterPressed(int mPosition)
    {
        final Evento tempValues = ( Evento ) listaEventos.get(mPosition);
        Map<String, String> text = new HashMap<>();
        String link = ((tempValues.getLink() != null && !tempValues.getLink().trim().equals("null")) ? tempValues.getLink() : "" );

        link = ((!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals("")) ? tempValues.getEnlace().substring(0, tempValues.getEnlace().length()-1) : link);

        text.put("texto", tempValues.getTitle());
        text.put("imagen", "");
        text.put("url", link);
        text.put("usuario", "");

        // SE ENVIA UN ESTADISTICA
        new MainActivity().addEstadistica("9", tempValues.getId(), "4", "3", getApplicationContext());
        // Shares only when Metodos returns an intent; a null result does nothing.
        if (Metodos.getTwitterIntent(Eventos.getApplicationContext(), text) != null) Eventos.startActivity(Metodos.getTwitterIntent(Eventos.getApplicationContext(), text));
    }

    /**
     * When enlace is set, the link goes through DownloadFileAsync first and sharing happens in its
     * onPostExecute; the return stops the direct share below from also running.
     */
    public void onButtonWhatsappPressed(int mPosition)
    {
        final Evento tempValues = ( Evento ) listaEventos.get(mPosition);
        Map<String, String> text = new HashMap<>();
        String link = ((tempValues.getLink() != null && !tempValues.getLink().trim().equals("null")) ? tempValues.getLink() : "" );

        if(!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals(""))
        {
            try {
                // The shortening task runs in the background and shares once it returns. If it
                // cannot be started, the raw enlace is shared instead.
                final Map<String, String> textoFinal = text;
                new DownloadFileAsync() {
                    @Override protected void onPostExecute(String result) {
                        compartirWhatsapp(tempValues, textoFinal, result);
                    }
                }.execute(tempValues.getEnlace());
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                link = tempValues.getEnlace();
            }
        }

        // Reached when enlace is blank or "null", or when the task could not be started, in which
        // case the raw enlace is shared.
        compartirWhatsapp(tempValues, text, link);
    }

    /**
     * Fills the share fields, adds the promotional text, records the statistic, and starts the
     * share intent when Metodos can build one.
     */
    private void compartirWhatsapp(Evento tempValues, Map<String, String> text, String link)
    {
        text.put("texto", tempValues.getTitle());
        text.put("imagen", "");
        text.put("url", link);
        text.put("usuario", "");
        text.put("newTxt", "Evento publicado en la app Pregonero " + Metodos.getNombreApp() + "\n\nDescárgate la app desde: https://tienda.example/tienda-app.php");

        // SE ENVIA UN ESTADISTICA
        new MainActivity().addEstadistica("9", tempValues.getId(), "4", "5", getApplicationContext());

        if (Metodos.getWhatsappIntent(Eventos.getApplicationContext(), text) != null) Eventos.startActivity(Metodos.getWhatsappIntent(Eventos.getApplicationContext(), text));
    }

    /**
     * Same link choice as the Twitter button, except that enlace is used whole, with no character
     * removed.
     */
    public void onButtonFacebookPressed(int mPosition)
    {
        final Evento tempValues = ( Evento ) listaEventos.get(mPosition);
        Map<String, String> text = new HashMap<>();
        String link = ((tempValues.getLink() != null && !tempValues.getLink().trim().equals("null")) ? tempValues.getLink() : "" );

        link = ((!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals("")) ? tempValues.getEnlace() : link );

        text.put("texto", tempValues.getTitle());
        text.put("imagen", "");
        text.put("url", link);
        text.put("usuario", "");

        // SE ENVIA UN ESTADISTICA
        new MainActivity().addEstadistica("9", tempValues.getId(), "4", "4", getApplicationContext());

        if (Metodos.getFacebookIntent(Eventos.getApplicationContext(), text) != null) Eventos.startActivity(Metodos.getFacebookIntent(Eventos.getApplicationContext(), text));
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, over its background or over
     * white when it has none; a view not yet laid out has zero size, which Bitmap.createBitmap
     * rejects with an IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // EL BOTON DE INICIO CIERRA LA PANTALLA
            onBackPressed(); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        finish();
    }

    @Override protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Eventos.EventosActivity");
        super.onStart();
    }

    /**
     * Loads the feed: shows a progress dialog, parses the XML off the UI thread, then rebuilds the
     * list and adapter on the UI thread.
     */
    private class CargarXml extends AsyncTask<String, Integer, Boolean>
    {
        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            // A new dialog is created on every load, including swipe refreshes, and is dismissed
            // at the end of onPostExecute.
            mProgressDialog = new ProgressDialog(Eventos);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override protected Boolean doInBackground(String... params)
        {
            XmlParserSax parser = new XmlParserSax(params[0]);
            xml = parser.parse();
            // Always returns true; onPostExecute relies on the xml field rather than on this
            // result.
            return true;
        }

        @Override protected void onPostExecute(Boolean result)
        {
            // A null or empty parse result leaves only the trailing blank Evento added below.
            listaEventos = new ArrayList<>();
            if (xml != null && xml.size() > 0)
            {
                for (int i = 0; i < xml.size(); i++)
                {
                    final Evento item = new Evento();
                    item.setId(xml.get(i).getId());
                    item.setTitle(xml.get(i).getTitle());
                    item.setDescription(xml.get(i).getDescription());
                    item.setPubDate(xml.get(i).getPubDate());
                    item.setFinDate(xml.get(i).getFinDate());
                    item.setPublicacion(xml.get(i).getPublicacion());
                    item.setImage(xml.get(i).getImage());
                    item.setAltoImagen(xml.get(i).getAltoImagen());
                    item.setAnchoImagen(xml.get(i).getAnchoImagen());
                    item.setUsuario(xml.get(i).getUsuario());
                    item.setImagenUsuario(xml.get(i).getImagenUsuario());
                    item.setLatitud(xml.get(i).getLatitud());
                    item.setLongitud(xml.get(i).getLongitud());
                    item.setLink(xml.get(i).getLink());
                    item.setEnlace(xml.get(i).getEnlace());
                    listaEventos.add(item);
                }
            }
            // An empty Evento always ends the list, so the adapter receives at least one item even
            // when the feed has no entries.
            listaEventos.add(new Evento());
            asyncTaskFinish = true;
            Resources resources = getResources();
            swipeRefreshLayout.setRefreshing(false);
            // A new adapter is built on each load instead of updating the old one, so the list
            // shows the replaced listaEventos.
            adapter = new EventoAdapterActivity(Eventos, listaEventos, resources);
            list.setAdapter(adapter);
            mProgressDialog.dismiss();
        }
    }

    // SE ACORTA LA URL; SI NO SE PUEDE, SE DEVUELVE LA ORIGINAL
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        /**
         * Returns the shortened URL, or the input unchanged when the shortener returns null or an
         * empty string.
         */
        @Override protected String doInBackground(String... aurl) {
            String url = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());
            if(url == null || url.equals("")) url = aurl[0];
            return url;
        }
    }
}
