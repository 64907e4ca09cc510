/*
 * Lists pharmacies in a ListView with pull-to-refresh, loading them in the background from a
 * remote XML file when online, or from an XML string kept in ConfiguracionSQLite when offline.
 * Each loader stores the parsed entries in the shared xml field, then calls cargarContenido from
 * onPostExecute on the UI thread. cargarContenido copies every entry into a Farmacia item,
 * replaces listaFarmacias, stops the refresh spinner and installs a new FarmaciaAdapter. A footer
 * added once in onCreate opens ListaComerciosActivity for the farmacias type. The public
 * onButton...Pressed methods take a row position into listaFarmacias and save a snapshot, dial,
 * open a map or build share intents through Metodos.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Comercios.ListaComerciosActivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.XmlParserString;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ListaFarmaciasActivity extends AppCompatActivity {

    /**
     * Set to true at the end of cargarContenido and never reset, so it only tells that at least
     * one load has finished.
     */
    protected Boolean asyncTaskFinish = false;
    protected ConfiguracionSQLite configuracion;
    protected Color color = new Color();
    protected FarmaciaAdapter adapter;
    protected ListView list;
    /**
     * Written on a background thread by GetFarmaciasBbDd or CargarJson and read by cargarContenido
     * only from their onPostExecute, so AsyncTask's ordering carries the hand-off between threads.
     */
    protected List<Xml> xml;
    protected String tipoComercio;
    /**
     * A pull turns its spinner on, and cargarContenido turns it off, whichever source the load
     * used.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    public static final int REQUEST_CALL_PHONE = 1;
    /**
     * Holds this activity from onCreate onward and is the Context for the footer intent, the
     * adapter and the share handlers.
     */
    public ListaFarmaciasActivity Farmacias=null;
    /**
     * Replaced by a new list on every load rather than cleared, so row positions refer to the
     * latest load.
     */
    public ArrayList<Farmacia> listaFarmacias=new ArrayList<Farmacia>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time in Firebase Performance's start trace before the superclass
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Emergencias.ListaFarmaciasActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_farmacias);
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        // Must be assigned before setListData and before the footer listener can fire, since both
        // paths use this field.
        Farmacias =this;
        configuracion = new ConfiguracionSQLite(getApplicationContext());

        Intent intent = getIntent();
        // Becomes the toolbar title; null if the launching intent has no anterior extra.
        final String anterior = intent.getStringExtra("anterior");

        list = (ListView) findViewById(R.id.lista_farmacias);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the ListView takes ownership through addFooterView.
        final View footer = inflater.inflate(R.layout.footer_farmacias, null, false);
        // Added once, before any adapter is set. ListView wraps each adapter set later, so the
        // footer stays after every reload.
        list.addFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The extras tell ListaComerciosActivity to show the farmacias type with Farmacias
                // as its label and title.
                Intent siguiente = new Intent(Farmacias, ListaComerciosActivity.class);
                siguiente.putExtra("tipo", "farmacias");
                siguiente.putExtra("nombreTipo", "Farmacias");
                siguiente.putExtra("anterior", "Farmacias");
                startActivity(siguiente);
            }
        });

        Typeface iconFont = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        // Applies the icon font to the footer's icono view so its text draws as a glyph.
        FontManager.markAsIconContainer(footer.findViewById(R.id.icono), iconFont);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull starts a full reload through the same connectivity choice as the first
                // load. The spinner stays on until cargarContenido clears it.
                swipeRefreshLayout.setRefreshing(true);
                // Refresh items
                setListData();
            }
        });

        setListData();

        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.setDisplayHomeAsUpEnabled ( true );
            action.setTitle (anterior);
        }

    }

    public void setListData() {
        // Connectivity picks the source: online reads the remote file, offline reads the stored
        // copy. Nothing here writes the downloaded data back to storage.
        if(Metodos.isInternetconnected(getApplicationContext())) {
            new CargarJson().execute("");
        } else {
            new GetFarmaciasBbDd().execute();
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


    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both write and read storage access under request code 123, only on API
                // 23 and later and only while write is not granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves a snapshot of the given view as Fensatix/Farmacia_<filtered title>.png on external
     * storage. An earlier file with the same name is overwritten, and write errors are only
     * printed.
     */
    public void onButtonCameraPressed(int i, View view) {

        // The request is made first, and the write permission is checked after it. While it is not
        // granted the method returns, so the snapshot is saved on a later press once the user has
        // granted it.
        requestStoragePermission();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // i must be a valid position in listaFarmacias, otherwise get throws
        // IndexOutOfBoundsException outside any try.
        Farmacia c = listaFarmacias.get(i);

        Bitmap bitmap = getBitmapFromView(view);

        File captura = null;

        final File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd.getAbsolutePath() + "/Fensatix/");
        // The result of mkdirs is ignored. If the folder is missing, opening the stream throws and
        // the catch prints it.
        dir.mkdirs();
        captura = new File(dir, "Farmacia"+"_" + Metodos.filterNameTitulo(c.getTitle())+".png");


        //Salvar el bitmap al archivo.
        try {
            FileOutputStream fos = new FileOutputStream(captura);
            try {
                // PNG is lossless, so compress ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onButtonPhonePressed(int i)
    {
        Farmacia x = listaFarmacias.get(i);

        try
        {

            // ACTION_DIAL only fills the dialer, so no CALL_PHONE permission is checked. Spaces
            // are trimmed, e.g. " 123 " becomes tel:123. A null phone throws inside the try and is
            // only printed.
            Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+ x.getTelefono().trim()));
            ListaFarmaciasActivity.this.startActivity(callIntent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * phone is used as the full URI, and nombre and telefono only fill the dialog text. On API 23
     * and later without CALL_PHONE, the permission is requested under REQUEST_CALL_PHONE and no
     * dialog appears, so the user has to press again.
     */
    public void onButtonPhonePressed(String phone, String nombre, final String telefono)
    {
        try
        {
            if(Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(ListaFarmaciasActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ListaFarmaciasActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
                    // Logs at error level under the tag SIN PERMISOS each time the permission had
                    // to be requested.
                    Log.e("SIN PERMISOS", "TRUE");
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
     * Only the positive button starts the dial intent; the negative button has no listener and
     * just closes the dialog.
     */
    private void showDialog(String telefono, String nombre, final Intent callIntent) {
        new AlertDialog.Builder(ListaFarmaciasActivity.this)
                .setIcon(R.drawable.bocadillo)
                .setMessage("Llamar a " + nombre + " (" + telefono + ")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListaFarmaciasActivity.this.startActivity(callIntent);
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Shares the row's title and link, leaving imagen and usuario empty. getTwitterIntent runs
     * twice, once for the null test and once to start, and null means nothing is shared.
     */
    public void onButtonTwitterPressed(int i)
    {
        Farmacia c = listaFarmacias.get(i);

        Map<String, String> info = new HashMap<String, String>();
        info.put("texto", c.getTitle());
        info.put("imagen", "");
        info.put("url", c.getEnlace());
        info.put("usuario", "");

        if(Metodos.getTwitterIntent(Farmacias, info) != null) {
            Farmacias.startActivity(Metodos.getTwitterIntent(Farmacias, info));
        }

    }

    /**
     * Shares a shortened link. The shortening runs in the background and the share starts when
     * it finishes; on any failure the full link is used instead.
     */
    public void onButtonWhatsappPressed(int i)
    {
        final Farmacia c = listaFarmacias.get(i);

        // The anonymous subclass overrides onPostExecute, which runs on the UI thread with the
        // shortened or fallback link and then builds the share intent from the final c.
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute(String nombre_url_enlace) {
                Map<String, String> info = new HashMap<String, String>();
                info.put("texto", c.getTitle());
                info.put("imagen", "");
                info.put("url", nombre_url_enlace);
                info.put("usuario", "");

                if(Metodos.getWhatsappIntent(Farmacias, info) != null) {
                    Farmacias.startActivity(Metodos.getWhatsappIntent(Farmacias, info));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, c.getEnlace());
    }

    /**
     * Shares the title and link directly, without shortening, and does nothing when
     * getFacebookIntent returns null.
     */
    public void onButtonFacebookPressed(int i)
    {
        Farmacia c = listaFarmacias.get(i);

        Map<String, String> info = new HashMap<String, String>();
        info.put("texto", c.getTitle());
        info.put("imagen", "");
        info.put("url", c.getEnlace());
        info.put("usuario", "");

        if(Metodos.getFacebookIntent(Farmacias, info) != null) {
            Farmacias.startActivity(Metodos.getFacebookIntent(Farmacias, info));
        }
    }

    /**
     * Draws the background, or white when there is none, then the view itself, into a new
     * ARGB_8888 bitmap of the view's current size. A view with width or height 0 makes
     * createBitmap throw IllegalArgumentException.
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
        Farmacia c = listaFarmacias.get(i);
        String direccion = c.getDireccion();
        Intent buscar_mapa = new Intent(ListaFarmaciasActivity.this, Mapa.class);

        buscar_mapa.putExtra("latitud", "");
        buscar_mapa.putExtra("longitud", "");
        buscar_mapa.putExtra("direccion", direccion);
        startActivity(buscar_mapa);
    }

    public void onItemClick(int position) {
    }

    /**
     * Offline loader: parses the XML string from configuracion.getFarmacias with XmlParserString
     * under the name farmacias and publishes the result in xml. It always returns true, and the
     * result is not checked.
     */
    private class GetFarmaciasBbDd extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            String xmlfarmacias = configuracion.getFarmacias();

            XmlParserString sax = new XmlParserString();
            sax.setXml(xmlfarmacias);
            sax.parserXml("farmacias");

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

            // The remote path combines the base URL with the app code, e.g. code abc gives the
            // base followed by abc/xml/farmacias_guardia_abc.xml.
            String ruta = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/farmacias_guardia_"+Metodos.getCodigoApp()+".xml";
            XmlParserSax sax = new XmlParserSax(ruta);

            xml = sax.parse();

            return true;
        }

        protected void onPostExecute(Boolean result){
            cargarContenido();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer,String> {

        @Override
        protected String doInBackground(String... aurl) {

            // Starts as null so that an exception from the shortener falls through to the fallback
            // below.
            String url = null;
            try {
                url = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(url==null || url.equals("")) {
                url = aurl[0];
            }

            return(url);
        }

    }

    private void cargarContenido () {
        listaFarmacias = new ArrayList<Farmacia>();

        // With no entries, or when the parse returned null, the list stays empty and an empty
        // adapter is still set.
        if (xml != null && xml.size() > 0) {
            for (int i = 0; i < xml.size(); i++) {
                Farmacia c= new Farmacia();

                // Besides title, address, phone and link, each Farmacia also receives the id, the
                // fDateIn and fDateOut values and the guardia value, copied as the Xml entry
                // returns them.
                c.setId(xml.get(i).getId());
                c.setTitle(xml.get(i).getTitle());
                c.setDireccion(xml.get(i).getDireccion());
                c.setTelefono(xml.get(i).getTelefono());
                c.setfDateIn(xml.get(i).getfDateIn());
                c.setfDateOut(xml.get(i).getfDateOut());
                c.setGuardia(xml.get(i).getGuardia());
                c.setEnlace(xml.get(i).getEnlace());

                listaFarmacias .add(c);
            }
        }

        asyncTaskFinish = true;
        Resources res = getResources();
        // Cleared on every load, including one that found no entries, so a pull stops spinning
        // once any load ends.
        swipeRefreshLayout.setRefreshing(false);
        // Each load builds a fresh adapter instead of updating the existing one.
        adapter = new FarmaciaAdapter( Farmacias, listaFarmacias, res);
        list.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        // Records the resume time in the start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Emergencias.ListaFarmaciasActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time in the start trace before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Emergencias.ListaFarmaciasActivity");
        super.onStart();
    }

}
