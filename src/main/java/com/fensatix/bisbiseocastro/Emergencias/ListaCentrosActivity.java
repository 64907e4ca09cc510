/*
 * Lists health centres in a ListView, loading them in the background from a remote XML file when
 * the device is online, or from an XML string kept in ConfiguracionSQLite when it is not. Both
 * loaders write the parsed entries to the shared xml field. Their onPostExecute then calls
 * cargarContenido on the UI thread, which turns each entry into a Centros item, replaces
 * listaCentros and installs a new CentroAdapter. The public onButton...Pressed methods take a row
 * position and read from listaCentros, so a position only has meaning against the list built by
 * the latest load.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.XmlParserString;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ListaCentrosActivity extends AppCompatActivity {

    /**
     * Set to true at the end of cargarContenido and never reset, so it only tells that at least
     * one load has completed.
     */
    protected Boolean asyncTaskFinish = false;
    protected ConfiguracionSQLite configuracion;
    protected Color color = new Color();
    protected CentroAdapter adapter;
    protected ListView list;
    /**
     * Entries from the latest parse. GetCentrosBbDd or CargarJson writes this field on a
     * background thread, and cargarContenido reads it only from their onPostExecute. AsyncTask's
     * ordering is what makes the hand-off between the two threads work.
     */
    protected List<Xml> xml;
    protected String tipoComercio;
    public static final int REQUEST_CALL_PHONE = 1;
    /**
     * Holds this activity from onCreate onward and is the Context for the adapter and the share
     * intents. In expression position, such as Centros.startActivity, the name resolves to this
     * field, while in new Centros() or ArrayList<Centros> it still names the item type.
     */
    public ListaCentrosActivity Centros=null;
    /**
     * Replaced by a new list on every load rather than cleared, so references taken before a
     * reload keep the old items.
     */
    public ArrayList<Centros> listaCentros=new ArrayList<Centros>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time in Firebase Performance's start trace before the superclass
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Emergencias.ListaCentrosActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_centros);
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        // Must be assigned before setListData starts a load, because cargarContenido passes this
        // field to the adapter.
        Centros =this;
        configuracion = new ConfiguracionSQLite(getApplicationContext());

        Intent intent = getIntent();
        // Becomes the toolbar title; if the launching intent has no anterior extra, this is null.
        final String anterior = intent.getStringExtra("anterior");

        list = (ListView) findViewById(R.id.lista_centros);
        // The ListView is looked up before the load starts, because cargarContenido runs later on
        // the UI thread and sets the adapter on it.
        setListData();

        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.setDisplayHomeAsUpEnabled ( true );
            action.setTitle (anterior);
        }

    }

    public void setListData() {
        // Connectivity picks the source: online reads the remote file, offline falls back to the
        // stored copy. The downloaded data is not written back to storage here.
        if(Metodos.isInternetconnected(getApplicationContext())) {
            new CargarJson().execute("");
        } else {
            new GetCentrosBbDd().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Uses request code 123 for the write permission. The answer arrives asynchronously, so
     * callers return instead of waiting for it.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves a snapshot of the given view as Fensatix/Centros_<filtered name>.png on external
     * storage. An earlier file with the same name is overwritten, and write errors are only
     * printed.
     */
    public void onButtonCameraPressed(int i, View view) {

        // On API 23 and later without write permission, the prompt is shown and nothing is saved;
        // the user has to press again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return;
        }

        // i must be a valid position in listaCentros, otherwise get throws
        // IndexOutOfBoundsException outside any try.
        Centros c = listaCentros.get(i);

        Bitmap bitmap = getBitmapFromView(view);

        File captura = null;

        final File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd.getAbsolutePath() + "/Fensatix/");
        // The result of mkdirs is ignored. If the folder cannot be created, opening the stream
        // throws and the catch below prints it.
        dir.mkdirs();
        captura = new File(dir, "Centros"+"_" + Metodos.filterNameTitulo(c.getNombre())+".png");


        //Salvar el bitmap al archivo.
        try {
            FileOutputStream fos = new FileOutputStream(captura);
            try {
                // PNG is lossless, so compress ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no CALL_PHONE check is made
     * here. Surrounding spaces are trimmed, e.g. " 123 " becomes tel:123. A null number throws
     * inside the try and is only printed.
     */
    public void onButtonPhonePressed(int i)
    {
        Centros x = listaCentros.get(i);

        try
        {
            Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+ x.getTelefono() .trim()));
            ListaCentrosActivity.this.startActivity(callIntent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * phone is parsed as the complete URI, while nombre and telefono only fill the confirmation
     * text. On API 23 and later, a missing CALL_PHONE triggers a request with REQUEST_CALL_PHONE
     * and no dialog appears, so the user must press again after granting.
     */
    public void onButtonPhonePressed(String phone, String nombre, final String telefono)
    {
        try
        {
            if(Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(ListaCentrosActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ListaCentrosActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                } else {
                    showDialog(telefono, nombre, new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(phone)));
                }
            } else {
                showDialog(telefono, nombre, new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(phone)));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * The dial intent is started only from the positive button. The negative button has no
     * listener and just dismisses the dialog.
     */
    private void showDialog(String telefono, String nombre, final Intent callIntent) {
        new AlertDialog.Builder(ListaCentrosActivity.this)
                .setIcon(R.drawable.bocadillo)
                .setMessage("Llamar a " + nombre + " (" + telefono + ")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListaCentrosActivity.this.startActivity(callIntent);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Shares the row's name and link, leaving imagen and usuario empty. getTwitterIntent is called
     * twice, once to test for null and once to start, and a null result means nothing happens.
     */
    public void onButtonTwitterPressed(int i)
    {
        Centros c = listaCentros.get(i);

        Map<String, String> info = new HashMap<String, String>();
        info.put("texto", c.getNombre());
        info.put("imagen", "");
        info.put("url", c.getEnlace());
        info.put("usuario", "");

        if(Metodos.getTwitterIntent(Centros, info) != null) {
            Centros.startActivity(Metodos.getTwitterIntent(Centros, info));
        }

    }

    /**
     * Shares a shortened link. The intent is started when the shortening task finishes, and on
     * any failure the full link is used instead.
     */
    public void onButtonWhatsappPressed(int i)
    {
        final Centros c = listaCentros.get(i);

        // The anonymous subclass supplies onPostExecute, which runs on the UI thread with the
        // shortened or fallback link and then builds the share intent. c is final so the callback
        // can read it.
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute(String nombre_url_enlace) {
                Map<String, String> info = new HashMap<String, String>();
                info.put("texto", c.getNombre());
                info.put("imagen", "");
                info.put("url", nombre_url_enlace);
                info.put("usuario", "");

                if(Metodos.getWhatsappIntent(Centros, info) != null) {
                    Centros.startActivity(Metodos.getWhatsappIntent(Centros, info));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c.getEnlace());
    }

    public void onButtonFacebookPressed(int i)
    {
        Centros c = listaCentros.get(i);

        Map<String, String> info = new HashMap<String, String>();
        info.put("texto", c.getNombre());
        info.put("imagen", "");
        info.put("url", c.getEnlace());
        info.put("usuario", "");

        if(Metodos.getFacebookIntent(Centros, info) != null) {
            Centros.startActivity(Metodos.getFacebookIntent(Centros, info));
        }
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size, painting its background
     * (or plain white) first and the view on top. A view not yet laid out has a width or height of
     * 0, for which createBitmap throws IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define un objeto de tipo bitmap, con el ancho y alto de la vista
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Enlazar el mapa de bits con lienzo para dibujar
        Canvas canvas = new Canvas(returnedBitmap);
        //Obtener el drawable de fondo
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //dibuja el fondo en el lienzo
            bgDrawable.draw(canvas);
        else
            //si no tiene fondo, pon el fondo de blanco
            canvas.drawColor(android.graphics.Color.WHITE);
        //dibuje la vista en un lienzo
        view.draw(canvas);
        //devolver el bitmap
        return returnedBitmap;
    }

    /**
     * Opens Mapa with the row's address and with empty latitud and longitud extras.
     */
    public void onButtonMapsPressed(int i)
    {
        Centros c = listaCentros.get(i);
        String direccion = c.getDireccion();
        Intent buscar_mapa = new Intent(ListaCentrosActivity.this, Mapa.class);

        buscar_mapa.putExtra("latitud", "");
        buscar_mapa.putExtra("longitud", "");
        buscar_mapa.putExtra("direccion", direccion);
        startActivity(buscar_mapa);
    }

    public void onItemClick(int position) {
    }

    /**
     * Offline loader: reads the XML string held by ConfiguracionSQLite, parses it with
     * XmlParserString under the name centros and publishes the result in xml. It always returns
     * true, and the result is not checked.
     */
    private class GetCentrosBbDd extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            String xmlcentros = configuracion.getCentros();

            XmlParserString sax = new XmlParserString();
            sax.setXml(xmlcentros);
            sax.parserXml("centros");

            xml = sax.xml;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            cargarContenido();
        }
    }

    private class CargarJson extends AsyncTask<String, Integer, Boolean> {
        protected Boolean doInBackground(String... params) {

            // Builds the remote path from the base URL and the app code. For example, with code
            // abc the base is followed by abc/xml/centros_salud_abc.xml.
            XmlParserSax sax = new XmlParserSax(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/centros_salud_"+Metodos.getCodigoApp()+".xml");

            xml = sax.parse();

            return true;
        }

        protected void onPostExecute(Boolean result){
            cargarContenido();
        }
    }

    /**
     * Shortens the link in aurl[0] through GoogleUrlShortener. It returns the original link
     * instead when shortening throws or yields null or an empty string. Callers override
     * onPostExecute to use the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer,String> {

        @Override
        protected String doInBackground(String... aurl) {

            String url;
            try {
                url = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                url = null;
            }

            if(url==null || url.equals("")) {
                url = aurl[0];
            }

            return(url);
        }

    }

    private void cargarContenido () {
        listaCentros = new ArrayList<Centros>();

        // With no entries the list stays empty, and an adapter is still set, so the screen shows
        // an empty list.
        if (xml != null && xml.size() > 0) {
            for (int i = 0; i < xml.size(); i++) {
                Centros c= new Centros();

                c.setNombre(xml.get(i).getTitle());
                c.setDireccion(xml.get(i).getDireccion());
                c.setTelefono(xml.get(i).getTelefono());
                c.setEnlace(xml.get(i).getEnlace());

                listaCentros .add(c);
            }
        }

        asyncTaskFinish = true;
        Resources res = getResources();
        // Each load builds a fresh adapter instead of updating the existing one.
        adapter = new CentroAdapter( Centros, listaCentros, res);
        list.setAdapter(adapter);

    }



    @Override
    protected void onResume() {
        // Records the resume time in the start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Emergencias.ListaCentrosActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time in the start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Emergencias.ListaCentrosActivity");
        super.onStart();
    }

}
