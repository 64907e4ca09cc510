/*
 * Shows a pull-to-refresh list of news articles read from an XML feed, with a popup menu to switch
 * feeds and per-article actions to open or share an item. onCreate builds the first feed URL,
 * starts a background POST that fills the popup entries, wires the popup, swipe and floating
 * button, and then calls setListData. setListData runs CargarXml, which parses the feed on a
 * worker thread into the shared xml field and then rebuilds listaArticulos and the adapter on the
 * UI thread. The public handlers take a list position and index listaArticulos, so they act on
 * whatever list the last completed load produced. Each handler records a statistic through
 * MainActivity.addEstadistica, using a source code derived from the article's fuente and a
 * distinct action value.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapterActivity;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticiasActivity extends AppCompatActivity {

    /**
     * Written by CargarXml.doInBackground on a worker thread and read by its onPostExecute on the
     * UI thread; it is checked for null and for emptiness before use.
     */
    protected List<Xml> xml;
    /**
     * Set to true at the end of every completed load; nothing in this class sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    protected ListView list;
    protected SwipeRefreshLayout swipeContainer;
    protected DefaultAdapterActivity adapter;
    protected String urlString;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Self-reference assigned in onCreate and used as the Context for the progress dialog, the
     * adapter, the sound and the share intents; it is null until onCreate runs.
     */
    public NoticiasActivity Noticias = null;
    /**
     * Replaced with a new list by every completed load, and always ends with one blank Articulo
     * appended after the parsed ones, so a feed of 10 items gives 11 entries.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    protected SharedPreferences sharedpreferences;
    Metodos metodo = new Metodos();
    /**
     * The content area: it anchors the online popup and is hidden and shown again to give the
     * flash effect in onButtonCameraPressed.
     */
    private View view;

    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes this activity's fully qualified name to Firebase Performance's app start trace
        // before the superclass call, as onStart and onResume also do.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Noticias.NoticiasActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        view = findViewById(R.id.content_noticias);

        // Must be set before setListData runs below, because CargarXml.onPreExecute builds its
        // ProgressDialog from this field.
        Noticias = this;

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        list = findViewById(R.id.lista_noticias);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NoticiasActivity.this, FormularioActivity.class);
                i.putExtra("anterior", "Publicar Noticias");
                i.putExtra("tipo", "Noticias");
                startActivity(i);
            }
        });

        Random r = new Random();
        // nextInt(15) returns 0 to 14, so the value appended as the rand query parameter is
        // between 65 and 79, which changes the request URL from one launch to the next.
        int random = r.nextInt(15) + 65;

        // With an app code of X, this gives the base URL followed by
        // X/xml/noticias_completas_X.xml?rand=72, where 72 stands for the random value above.
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_completas_" + Metodos.getCodigoApp() + ".xml?rand=" + random;

        Log.e("LA URL DE NOTICIAS", urlString);

        Typeface font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(findViewById(R.id.iconoNoticias), font);

        // Titles and URLs are kept in two parallel lists, so index i in one matches index i in the
        // other; both are final so the listeners below can capture them, and they start empty
        // until the menu request answers.
        final ArrayList<String> menuNoticias = new ArrayList<>();
        final ArrayList<String> menuNoticiasUrl = new ArrayList<>();

        // The anonymous subclass supplies onPostExecute, so parsing of the response happens on the
        // UI thread after GetMenuNoticiasAsync.doInBackground returns its string.
        GetMenuNoticiasAsync menuNoticiasAsync = new GetMenuNoticiasAsync() {
            @Override
            protected void onPostExecute(String datos) {
                try {
                    // The menu lists are filled when the request finishes, without holding up
                    // onCreate. If the request fails, the response is an empty string, JSONArray
                    // throws, the exception is caught here, and both menu lists stay empty.
                    JSONArray json = new JSONArray(datos);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);

                        String titulo = object.getString("titulo");
                        String url = object.getString("url");

                        menuNoticias.add(titulo);
                        menuNoticiasUrl.add(url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        menuNoticiasAsync.execute();

        // Connectivity is checked only once, here, to choose which popup listener is installed;
        // the choice does not change later even if the connection does.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(NoticiasActivity.this, view.findViewById(R.id.caja_select));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView textView = view.findViewById(R.id.txtNoticias);
                            // Item ids are 1-based, matching the keys assigned in the loop below,
                            // so id n reads index n-1 of both lists; an id above 5 matches no case
                            // and nothing changes.
                            switch (item.getItemId()) {
                                case 1:
                                    textView.setText(menuNoticias.get(0));
                                    urlString = menuNoticiasUrl.get(0);
                                    setListData();
                                    break;
                                case 2:
                                    textView.setText(menuNoticias.get(1));
                                    urlString = menuNoticiasUrl.get(1);
                                    setListData();
                                    break;
                                case 3:
                                    textView.setText(menuNoticias.get(2));
                                    urlString = menuNoticiasUrl.get(2);
                                    setListData();
                                    break;
                                case 4:
                                    textView.setText(menuNoticias.get(3));
                                    urlString = menuNoticiasUrl.get(3);
                                    setListData();
                                    break;
                                case 5:
                                    textView.setText(menuNoticias.get(4));
                                    urlString = menuNoticiasUrl.get(4);
                                    setListData();
                                    break;
                            }
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    // Each menu entry gets the same number as both its id and its order; if the
                    // menu request has not finished or has failed, the lists are empty and the
                    // popup shows no items.
                    int key = 0;
                    for (String val : menuNoticias) {
                        key++;
                        menu.add(0, key, key, val);
                    }

                    popup.show();
                }
            });
        } else {
            // The fallback menu uses fixed feed paths built from the app code, without the rand
            // query parameter.
            findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(NoticiasActivity.this, findViewById(R.id.caja_select));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView textView = findViewById(R.id.txtNoticias);
                            switch (item.getItemId()) {
                                case 1:
                                    textView.setText("Las noticias del día");
                                    // setListData checks connectivity again, so the chosen feed
                                    // loads only if the device is online by the time the item is
                                    // picked; otherwise only the label changes.
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_completas_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 2:
                                    textView.setText("Las noticias del los últimos 7 días");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_7_dias_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 3:
                                    textView.setText("Las 20 más vistas del mes pasado");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_mes_pasado_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 4:
                                    textView.setText("Las 20 más vistas de este año");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_year_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 5:
                                    textView.setText("Las 20 más vistas del año pasado");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_last_year_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                            }
                            return false;
                        }
                    });

                    // Only ids 1 and 2 are added to this popup, so only the first two cases of the
                    // switch can be reached from it.
                    popup.getMenu().add(0, 1, 1, "Las noticias del día");
                    popup.getMenu().add(0, 2, 2, "Las noticias de los últimos 7 días");

                    popup.show();
                }
            });
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off again either by CargarXml.onPostExecute or, when
                // offline, by the else branch of setListData.
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        // Initial load using the URL built above; later loads come from the swipe listener and the
        // popup items.
        setListData();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Noticias");
        }
    }

    /**
     * Loads only when the device is online. When it is offline, nothing runs, and the spinner from
     * a swipe refresh is turned off.
     */
    public void setListData() {

        if (Metodos.isInternetconnected(getApplicationContext())) {
            // The URL is passed by value when the task starts, so a later change to urlString does
            // not affect a load already running.
            new CargarXml().execute(new String[]{urlString});
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the article at the given position in the in-app browser and records an action value of
     * 1 through addEstadistica.
     */
    public void onItemClick(int position) {

        Articulo tempValues = listaArticulos.get(position);

        String enlaceFinal = "";

        // A link that is blank or the literal text "null" falls back to the profile link;
        // getLink().trim() expects getLink() not to return null.
        if (tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null")) {
            enlaceFinal = tempValues.getLinkPerfil();
        } else {
            enlaceFinal = tempValues.getLink();
        }

        String type = "";
        String sender = tempValues.getFuente();
        // Maps the fuente text to the source code sent with the statistic: Twitter gives 2, Rss 1,
        // Usuario 3, Alerta 6, and any other value leaves an empty string. As with any string
        // switch, a null fuente would throw a NullPointerException.
        switch (sender) {
            case "Twitter":
                type = "2";
                break;
            case "Rss":
                type = "1";
                break;
            case "Usuario":
                type = "3";
                break;
            case "Alerta":
                type = "6";
                break;
            default:
                break;
        }

        // The statistic needs only a non-blank link, while opening the browser below also rejects
        // the literal text "null", so the two checks do not always agree.
        if (!(enlaceFinal == null || enlaceFinal.trim().equals(""))) {
            new MainActivity().addEstadistica("2", tempValues.getId(), type, "1", this.getApplicationContext());
        }

        if (enlaceFinal != null && !enlaceFinal.equals("") && !enlaceFinal.equals("null")) {
            Intent navigator = new Intent(Noticias, Navegador.class);
            navigator.putExtra("url", enlaceFinal);
            navigator.putExtra("anterior", "Noticias");
            startActivity(navigator);
        }

    }

    /**
     * On API 23 and above, requests write access to external storage under request code 123 if it
     * is not granted yet; below that level, the permission is granted at install time and nothing
     * is asked.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // El permiso ya ha sido concedido.
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }


    // para compartir una imagen
    public void onButtonCameraPressed(int position, View vista) {

        // requestPermissions returns at once without waiting for the user, so the rest of this
        // method goes on whether or not access is granted.
        requestStoragePermission();

        // Captures the given row view as a PNG with text drawn on it, saves it, and registers it
        // in the gallery, with a fade and a sound as feedback; the statistic uses action value 2.
        final Articulo tempValues = listaArticulos.get(position);
        final View view_temp = vista;

        String type = "";
        String sender = tempValues.getFuente();
        switch (sender) {
            case "Twitter":
                type = "2";
                break;
            case "Rss":
                type = "1";
                break;
            case "Usuario":
                type = "3";
                break;
            case "Alerta":
                type = "6";
                break;
            default:
                break;
        }

        new MainActivity().addEstadistica("2", tempValues.getId(), type, "2", this.getApplicationContext());

        // The content area is made visible first so the 500 ms fade from full opacity to
        // transparent has something to show.
        view.setVisibility(View.VISIBLE);


        final MediaPlayer sonido = MediaPlayer.create(Noticias, R.raw.sonido);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The capture work runs synchronously in onAnimationStart on the UI thread while
                // the content area is gone; onAnimationEnd stops and releases the sound and shows
                // the area again.
                view.setVisibility(View.GONE);
                sonido.start();

                // Captures the row view passed in, not the content area, so the image shows only
                // the selected article.
                Bitmap bitmapCompartir = getBitmapFromView(view_temp);

                Bitmap bmpConTexto = Metodos.writeTextOnDrawable(bitmapCompartir, getResources(), getApplicationContext());

                // The file name comes from the filtered title, or from the filtered contents when
                // the filtered title is the text "null". It is then cut to 15 characters: a
                // filtered name such as Fiestas_de_verano_2 becomes Fiestas_de_vera and the file
                // Rss_Fiestas_de_vera.png.
                String file = Metodos.filterNameTitulo(tempValues.getTitulo());
                if (file.equals("null")) {
                    file = Metodos.filterNameTitulo(tempValues.getContenido());
                }

                if (file.length() > 15) {
                    file = file.substring(0, 15);
                }

                file = "Rss_" + file + ".png";

                File imagenACompartir;

                // Writes to a Pregonero folder at the root of external storage when it is both
                // writable and readable, otherwise to the app's internal files directory; the
                // result of mkdirs is not checked, so a failure shows up as an exception from
                // FileOutputStream below.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File extStorageDirectory = Environment.getExternalStorageDirectory();
                    File folder = new File(extStorageDirectory.getAbsolutePath() + "/Pregonero/");
                    folder.mkdirs();
                    imagenACompartir = new File(folder, file);
                } else {
                    Context cw = getApplicationContext();
                    File directory = cw.getFilesDir();
                    File fileOut = new File(directory.getAbsolutePath());
                    fileOut.mkdirs();
                    imagenACompartir = new File(directory, file);
                }

                try {
                    OutputStream out = new FileOutputStream(imagenACompartir);
                    try {
                        // For PNG, the quality argument of 100 is ignored, because PNG is
                        // lossless; the stream is closed in finally even when compress or flush
                        // throws.
                        bmpConTexto.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Logs the exception class and the method at the top of its stack through
                    // Metodos.addError, then returns, so the gallery step is skipped for a failed
                    // write.
                    String metodoFallido = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String mensaje = e.getMessage();
                    metodo.addError(metodoFallido, mensaje, 0);
                    return;
                }

                // This runs only when the write above succeeded, so the path handed to the gallery
                // points to a complete file.
                Metodos.addImageToGallery(imagenACompartir.getAbsolutePath(), getApplicationContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The player is released here, so each press creates and frees its own
                // MediaPlayer.
                sonido.stop();
                sonido.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    // para compartir en twitter
    public void onButtonTwitterPressed(int position) {
        // Builds a share for Twitter from the title and a chosen link, records action value 3, and
        // starts the intent only when Metodos returns one.
        final Articulo tempValues = listaArticulos.get(position);

        String enlace = tempValues.getLink();
        String enlaceFinal = "";

        // Only the literal text "null" triggers the fallback to the profile link here, not a blank
        // link as in onItemClick.
        if (tempValues.getLink().equals("null")) {
            enlace = tempValues.getLinkPerfil();
        }

        // For an Autor article whose enlace is not the text "null", the enlace replaces the link:
        // link "null", linkPerfil P and enlace E give E, while a Rss article with the same values
        // gives P. getEnlace() is called with equals here, so an Autor article needs a non-null
        // enlace.
        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            enlaceFinal = tempValues.getEnlace();
        } else {
            enlaceFinal = enlace;
        }


        Map<String, String> params = new HashMap<>();
        params.put("texto", tempValues.getTitulo());
        params.put("imagen", "");
        params.put("url", enlaceFinal);
        params.put("usuario", "");

        String type = "";
        String sender = tempValues.getFuente();
        switch (sender) {
            case "Twitter":
                type = "2";
                break;
            case "Rss":
                type = "1";
                break;
            case "Usuario":
                type = "3";
                break;
            case "Alerta":
                type = "6";
                break;
            default:
                break;
        }

        new MainActivity().addEstadistica("2", tempValues.getId(), type, "3", this.getApplicationContext());

        Intent twitterIntent = Metodos.getTwitterIntent(Noticias.getApplicationContext(), params);

        if (twitterIntent != null) {
            Noticias.startActivity(twitterIntent);
        }
    }

    // para compartir en whatsapp
    public void onButtonWhatsappPressed(int position) {
        final Articulo tempValues = listaArticulos.get(position);
        // Writes the article's toString output to the log at error level before sharing.
        Log.e("RESULT", tempValues.toString());

        String enlace = tempValues.getLink();
        if (tempValues.getLink().equals("null")) {
            enlace = tempValues.getLinkPerfil();
        }

        String enlaceFinal = "";

        // For "Autor" articles the enlace is shortened first in the background, and the share goes
        // on when the result arrives. If the call throws, the full enlace is shared instead.
        if (tempValues.getFuente().equals("Autor") && tempValues.getEnlace() != null && !tempValues.getEnlace().equals("null")) {
            // DownloadFileAsync returns the original enlace when shortening gives null or an empty
            // string, so compartirWhatsapp always receives an address, shortened or not.
            new DownloadFileAsync() {
                @Override
                protected void onPostExecute(String enlaceCorto) {
                    compartirWhatsapp(tempValues, enlaceCorto);
                }
            }.execute(tempValues.getEnlace());
            return;
        } else {
            enlaceFinal = enlace;
        }

        compartirWhatsapp(tempValues, enlaceFinal);
    }

    /**
     * Shared by both paths of onButtonWhatsappPressed; besides the title and URL it adds a newTxt
     * entry with a fixed promotion text naming the app, and it records action value 5.
     */
    private void compartirWhatsapp(Articulo tempValues, String enlaceFinal) {
        Map<String, String> paramss = new HashMap<>();
        paramss.put("texto", tempValues.getTitulo());
        paramss.put("imagen", "");
        paramss.put("url", enlaceFinal);
        paramss.put("usuario", "");
        paramss.put("newTxt", "Noticia compartida en la app Pregonero " + Metodos.getNombreApp() + ". Descárgate la app gratis desde: https://noticias.example/tienda-app.php");

        String type = "";
        String sender = tempValues.getFuente();
        switch (sender) {
            case "Twitter":
                type = "2";
                break;
            case "Rss":
                type = "1";
                break;
            case "Usuario":
                type = "3";
                break;
            case "Alerta":
                type = "6";
                break;
            default:
                break;
        }

        new MainActivity().addEstadistica("2", tempValues.getId(), type, "5", this.getApplicationContext());

        Intent whatsappIntent = Metodos.getWhatsappIntent(Noticias.getApplicationContext(), paramss);

        if (whatsappIntent != null) {
            Noticias.startActivity(whatsappIntent);
        }
    }

    // para compartir en facebook
    public void onButtonFacebookPressed(int position) {
        // Same link choice and parameters as onButtonTwitterPressed, but it records action value 4
        // and builds the intent with Metodos.getFacebookIntent.
        final Articulo tempValues = listaArticulos.get(position);

        String enlace = tempValues.getLink();
        String enlaceFinal = "";

        if (tempValues.getLink().equals("null")) {
            enlace = tempValues.getLinkPerfil();
        }

        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            enlaceFinal = tempValues.getEnlace();
        } else {
            enlaceFinal = enlace;
        }


        Map<String, String> paramss = new HashMap<>();
        paramss.put("texto", tempValues.getTitulo());
        paramss.put("imagen", "");
        paramss.put("url", enlaceFinal);
        paramss.put("usuario", "");

        String type = "";
        String sender = tempValues.getFuente();
        switch (sender) {
            case "Twitter":
                type = "2";
                break;
            case "Rss":
                type = "1";
                break;
            case "Usuario":
                type = "3";
                break;
            case "Alerta":
                type = "6";
                break;
            default:
                break;
        }

        new MainActivity().addEstadistica("2", tempValues.getId(), type, "4", this.getApplicationContext());

        Intent facebookIntent = Metodos.getFacebookIntent(Noticias.getApplicationContext(), paramss);

        if (facebookIntent != null) {
            Noticias.startActivity(facebookIntent);
        }
    }

    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out;
     * Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0. At ARGB_8888
     * each pixel takes 4 bytes, so a 1080 by 600 view needs 2,592,000 bytes.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The toolbar's up arrow, enabled in onCreate, is routed to onBackPressed, so both paths
        // close the screen the same way.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Calls finish instead of super.onBackPressed, so the activity closes directly without the
        // default back handling.
        finish();
    }

    /**
     * Loads one feed: shows a progress dialog, parses the URL on a worker thread, then rebuilds
     * the article list and a new adapter on the UI thread.
     */
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is created on every load and stored in the shared field, which
            // onPostExecute dismisses when the load ends.
            mProgressDialog = new ProgressDialog(Noticias);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            mProgressDialog.show();
        }

        // Carga el XML
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first parameter is used; setListData always passes exactly one URL.
            String url = params[0];
            XmlParserSax parser = new XmlParserSax(url);
            xml = parser.parse();
            // The result is always true, and onPostExecute does not read it; success is judged
            // from the xml field instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A fresh list is built instead of clearing the old one, so the previous adapter keeps
            // its own list until it is replaced below.
            listaArticulos = new ArrayList<>();
            if (xml != null && xml.size() > 0) {
                for (int i = 0; i < xml.size(); i++) {
                    final Articulo temp = new Articulo();
                    temp.setId(xml.get(i).getId());
                    temp.setTitulo(xml.get(i).getTitle());
                    temp.setContenido(xml.get(i).getDescription());
                    temp.setImagen(xml.get(i).getImage());
                    temp.setFecha(xml.get(i).getPubDate());
                    temp.setFuente(xml.get(i).getFuente());
                    temp.setAltoImagen(xml.get(i).getAltoImagen());
                    temp.setAnchoImagen(xml.get(i).getAnchoImagen());
                    temp.setAutor(xml.get(i).getAutor());
                    temp.setUsuario(xml.get(i).getUsuario());
                    temp.setAltoLogo(xml.get(i).getAltoMedia());
                    temp.setAnchoLogo(xml.get(i).getAnchoMedia());
                    temp.setLogo(xml.get(i).getImagenPerfil());
                    temp.setLink(xml.get(i).getLink());
                    temp.setEnlace(xml.get(i).getEnlace());
                    temp.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    temp.setLatitud(xml.get(i).getLatitud());
                    temp.setLongitud(xml.get(i).getLongitud());

                    listaArticulos.add(temp);
                }
            } else {
                // The logged URL is read from urlString when the load finishes, which a menu
                // choice made during the load may have changed.
                String metodoFallido = "XML mal formado o nulo, url: " + urlString;
                metodo.addError("Error al leer el xml de noticias", metodoFallido, 0);
            }

            // The blank Articulo is added on both paths, so even a failed or empty feed leaves one
            // entry in the list.
            listaArticulos.add(new Articulo());
            asyncTaskFinish = true;

            // Asociamos el adaptador al ListView
            Resources res = getResources();
            swipeRefreshLayout.setRefreshing(false);
            // A new adapter is created on every load, and Noticias is passed as its context.
            adapter = new DefaultAdapterActivity(Noticias, listaArticulos, res, "Noticias");
            list.setAdapter(adapter);
            // The dialog is dismissed after the adapter is set, so it covers the whole rebuild.
            mProgressDialog.dismiss();
        }
    }


    // para coger el menu de noticias
    @SuppressLint("StaticFieldLeak")
    private class GetMenuNoticiasAsync extends AsyncTask<String, Integer, String> {

        /**
         * POSTs to the menu_noticias endpoint and returns the raw body; on IOException it returns
         * an empty string, which the JSONArray parse in onCreate then rejects. The body is
         * expected to be a JSON array of objects with titulo and url fields.
         */
        @Override
        protected String doInBackground(String... strings) {
            String response = "";

            String url = Metodos.getUrlApi() + "menu_noticias";
            // LinkedHashMap keeps insertion order, so the parameters reach makePost with id first
            // and app second.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("id", "395456");
            parameters.put("app", Metodos.getCodigoApp());

            try {
                response = HttpRequest.makePost(url, parameters, "get_menu_nottice");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }
    }


    // para acortar la url del enlace
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        /**
         * Shortens the one address it receives through GoogleUrlShortener and returns the result
         * to the caller's onPostExecute on the UI thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            String direccionFinal;
            String address = GoogleUrlShortener.shorten(strings[0], getApplicationContext());
            // A null or empty result falls back to the original address: shortening E gives the
            // short form if one comes back, otherwise E itself.
            if (address == null || address.equals("")) {
                direccionFinal = strings[0];
            } else {
                direccionFinal = address;
            }

            return direccionFinal;
        }

    }


    @Override
    protected void onResume() {
        // Reports the resume time for this activity's fully qualified name before the superclass
        // call.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Noticias.NoticiasActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports the start time for this activity's fully qualified name before the superclass
        // call.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Noticias.NoticiasActivity");
        super.onStart();
    }
}
