/*
 * Shows a list of offers and news read from an XML feed, merged with the current user's likes,
 * plus filtering, like toggling, sharing and saving a row as an image. onCreate starts three
 * background requests: one decides the floating button, one fills the filter menu and one loads
 * the list. The filter menu and pull-to-refresh both rebuild urlString or just reload through
 * setListData. setListData runs GetLikesOfertaAsync and then CargarXml, which rebuilds
 * listaOfertas and installs a new adapter. The public on…Pressed methods take a row position and
 * index listaOfertas, so they act on whichever list the last load built.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfertasActivity extends AppCompatActivity {

    /**
     * Set to true each time CargarXml finishes building the list.
     */
    protected Boolean asyncTaskFinish = false;
    /**
     * Parsed feed rows; CargarXml writes it on the worker thread and reads it in onPostExecute,
     * and each load replaces it.
     */
    protected List<Xml> xml;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected OfertaAdapterActivity adapter;
    protected ListView list;
    /**
     * Local like-count overrides keyed by offer id, written by onLikePressed and applied over the
     * feed's counts on every rebuild. Entries survive reloads for the life of this activity.
     */
    protected LinkedHashMap<String, String> likesOfertas;
    protected Color color = new Color();
    /**
     * Self-reference assigned in onCreate; inner tasks and callbacks use it as the Context for
     * dialogs, statistics, files and share intents.
     */
    public OfertasActivity Ofertas = null;

    /**
     * Feed URL currently shown, rebuilt by onCreate and by the filter menu and read by
     * setListData.
     */
    String urlString;
    public ArrayList<Oferta> listaOfertas = new ArrayList<Oferta>();
    ProgressDialog mProgressDialog;
    Metodos metodo = new Metodos();

    View view;
    /**
     * The user's id from the "IMEI" preferences key "id", or an empty string when it was never
     * stored.
     */
    String idUsuario;
    /**
     * Raw text of the last likes response, or "" when the response was null; CargarXml searches it
     * for each offer id.
     */
    private String jsonLikes;

    /**
     * First visible row saved before a like-triggered reload, restored by CargarXml and then reset
     * to 0. A value of 0 means no restore is done.
     */
    int scroll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance start trace before the
        // normal creation runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Ofertas.OfertasActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ofertas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Ofertas = this;

        this.likesOfertas = new LinkedHashMap<>();

        Context context = getApplicationContext();
        // Preferences file "IMEI" opened with mode 0, which is private to the app.
        SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
        idUsuario = preferences.getString("id", "");

        // The server's answer decides whether the floating button shows and where it leads.
        CheckUserHasCommerce check = new CheckUserHasCommerce() {
            @Override
            protected void onPostExecute(final String s) {
                // The button is set up when the server answers. On IOException the task returns
                // "0", which hides the button.
                Log.e("RESULTADDOO", "|" + s + "|");
                // "0" and "[]" hide the button; any other text shows it.
                if(s.equals("0") || s.equals("[]")){
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }

                // Strips the brackets and splits on commas, e.g. "[12]" gives ["12"] and "[12,15]"
                // gives two entries. "[]" gives one empty entry, but the button is hidden in that
                // case.
                final String[] fab_String = s.replace("[","").replace("]","").split(",");
                FloatingActionButton myFab = (FloatingActionButton) findViewById(R.id.fab);
                myFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With one entry the button opens that business account as both id and
                        // owner; with several it opens MainActivity with a "cuenta" extra.
                        if (fab_String.length == 1){
                            Intent intent = new Intent(OfertasActivity.this, MiCuentaDeNegocio.class);
                            intent.putExtra("id", fab_String[0]);
                            intent.putExtra("idUsuario", idUsuario);
                            intent.putExtra("propietario", fab_String[0]);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(OfertasActivity.this, MainActivity.class);
                            intent.putExtra("cuenta", "");
                            startActivity(intent);
                        }
                    }

                });
            }
        };
        check.execute();

        Random rand = new Random();
        // nextInt(15) gives 0 to 14, so rand is 65 to 79 and repeated requests for the same feed
        // usually differ in their query string.
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/ofertas_comercios_noticias_" + Metodos.getCodigoApp() + ".xml?rand="+ (65 + rand.nextInt(15));

        //Icono desplegable
        Typeface typeface = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        // Applies the icon font to the drop-down arrow view.
        FontManager.markAsIconContainer(findViewById(R.id.iconoOfertas), typeface);

        // Parallel lists: index i of both describes menu item i, and the popup uses i as the item
        // id.
        final ArrayList<String> menuOfertas = new ArrayList<>();
        final ArrayList<String> menuOfertasFiltro = new ArrayList<>();
        //Desplegable para seleccionar el tipo de ofertas
        GetMenuOfertasAsync mAsyncMenu = new GetMenuOfertasAsync() {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objMenu = jsonArray.getJSONObject(i);
                        String nombre = objMenu.getString("nombre");
                        String filtro = objMenu.getString("filtro");

                        menuOfertas.add(nombre);
                        menuOfertasFiltro.add(filtro);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Added synchronously before the fetch so "all offers" is index 0 with an empty filter,
        // whatever the server returns.
        menuOfertas.add("Todas las ofertas");
        menuOfertasFiltro.add("");
        mAsyncMenu.execute();

        // The filter popup is wired only if the device is online at creation; otherwise tapping
        // the box does nothing for the life of the screen.
        if (Metodos.isInternetconnected(getApplicationContext())) {

            findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is rebuilt from the lists on every tap, so entries fetched after
                    // onCreate appear once the fetch has completed.
                    PopupMenu popup = new PopupMenu(OfertasActivity.this, findViewById(R.id.caja_select));

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView txtOfertas = (TextView) findViewById(R.id.txtOfertas);
                            final String titulo;

                            int itemId = item.getItemId();
                            // Item 0 restores the default combined feed. Other items insert their
                            // filter, e.g. filter "moda" gives
                            // ".../xml/ofertas_moda_<code>.xml?rand=NN".
                            if (itemId == 0) {
                                titulo = "Todas las ofertas";
                                Random rand = new Random();
                                //Todas las ofertas
                                urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/ofertas_comercios_noticias_" + Metodos.getCodigoApp() + ".xml?rand=" + (65 + rand.nextInt(15));

                            } else {
                                titulo = menuOfertas.get(itemId);
                                String filtro = menuOfertasFiltro.get(itemId);

                                Random rand = new Random();
                                urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/ofertas_" + filtro + "_" + Metodos.getCodigoApp() + ".xml?rand=" + (65 + rand.nextInt(15));
                            }

                            txtOfertas.setText(titulo);

                            setListData();
                            // Returning false leaves the click unconsumed; the title and the
                            // reload have already happened.
                            return false;
                        }
                    });

                    Menu menu1 = popup.getMenu();
                    int size = menuOfertas.size();

                    for (int i = 0; i < size; i++) {
                        // Item id and order are both i, which is how onMenuItemClick maps the item
                        // back into the two lists.
                        menu1.add(0, i, i, menuOfertas.get(i));
                    }

                    popup.show();
                }
            });
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        list = (ListView) findViewById(R.id.lista_ofertas);
        // The list's box fades out and in around a row's capture.
        view = swipeRefreshLayout;

        // A pull reloads the current urlString; CargarXml stops the spinner, and setListData stops
        // it when offline.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Ofertas y Novedades");
        }

        // Initial load, using the default URL built above.
        setListData();
    }

    /**
     * Opens the shop screen for the offer at that row, passing only the shop id.
     */
    public void onButtonOfertasPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);

        // SEND DATA TO NEW ACTIVITY
        Intent intent = new Intent(this, ComercioActivity.class);

        intent.putExtra("idComercio", tempValues.getIdComercio());
        startActivity(intent);
    }

    /**
     * Shows a dialog with the offer's view count and date range. getDias must hold an integer
     * string, or parseInt throws NumberFormatException.
     */
    public void onViewsPressed(int position) {
        Oferta tempValues = (Oferta) listaOfertas.get(position);

        String id = tempValues.getId();
        String title = tempValues.getTitle();
        String views = tempValues.getViewsNumber();
        String fechaFin = tempValues.getUpdated();
        String fechaDesde = tempValues.getFechaInit();
        int dias = Integer.parseInt(tempValues.getDias());

        String notas = "La oferta: " + "\"" + title + "\"" + "\n\nHa tenido "+ views +" vistas e interacciones";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The button has no text, only the cross icon set below; an AlertDialog button dismisses
        // the dialog after its listener runs.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_cross);
        builder.setPositiveButtonIcon(drawable);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.modal_vistas, null);

        TextView viewsNumber = (TextView) dialoglayout.findViewById(R.id.viewsNumber);
        TextView txtInfo = (TextView) dialoglayout.findViewById(R.id.txtInfo);
        TextView txtFechaFin = (TextView) dialoglayout.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) dialoglayout.findViewById(R.id.txtFechaDesde);
        TextView txtDias = (TextView) dialoglayout.findViewById(R.id.dias);

        viewsNumber.setText(views);
        txtInfo.setText(notas);
        txtFechaFin.setText("Hasta: "+fechaFin);
        txtFechaDesde.setText("Desde: "+fechaDesde);
        String stringDias;
        // Singular only for exactly 1, e.g. 1 gives "en 1 día" while 0 or 2 give "días".
        if (dias == 1){
            stringDias = "en "+dias+" día";
        } else {
            stringDias = "en "+dias+" días";
        }
        txtDias.setText(stringDias);

        builder.setView(dialoglayout);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Acts only when islike is true. A first press stores the feed count plus one as an override,
     * e.g. "4" becomes "5". A second press removes the override, so the count falls back to the
     * feed value. The server is then told, and the list is reloaded.
     */
    public void onLikePressed(int position, boolean islike) {
        Oferta tempValues = (Oferta) listaOfertas.get(position);

        String id = tempValues.getId();
        int likeNumber = Integer.parseInt(tempValues.getLikeNumber());
        if (islike){
            if(likesOfertas.containsKey(id)){
                likesOfertas.remove(id);
            } else{
                likesOfertas.put(id, (likeNumber+1)+"");
            }

            SetLikeOfertaAsync mAsyncLikeOferta = new SetLikeOfertaAsync() {
                @Override
                protected void onPostExecute(String response) {
                    try {
                        // Saves the scroll position so CargarXml can return the user to the same
                        // row after the reload.
                        scroll = list.getFirstVisiblePosition();
                        setListData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The offer id becomes params[0], sent as "code".
            mAsyncLikeOferta.execute(id);
        }
    }

    /**
     * When offline it only stops the refresh spinner. The user's likes are fetched first and kept
     * in jsonLikes, then CargarXml starts; its onPostExecute reads jsonLikes, so this order must
     * hold.
     */
    public void setListData(){
        if (Metodos.isInternetconnected(getApplicationContext())) {
            Log.e("LA URL DE OFERTAS", urlString);

            //Recuperar todas lass ofertas con likes del usuario identificado.
            GetLikesOfertaAsync mAsyncLikeOferta = new GetLikesOfertaAsync() {
                @Override
                protected void onPostExecute(String response) {
                    // CargarXml shows a dialog, which a closed screen cannot.
                    if (isFinishing()) return;
                    try {
                        Log.e("LOS LIKES RIO SON", "" + response);

                        // Null is turned into "" so the pattern search in CargarXml runs on a
                        // string.
                        jsonLikes = response != null ? response : "";
                        // Starting here, after the likes have arrived, ensures jsonLikes is
                        // current when the rows are marked.
                        new CargarXml().execute(urlString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mAsyncLikeOferta.execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Records an open statistic through a new MainActivity instance, passing this screen as the
     * context, then opens the offer detail screen.
     */
    public void onItemClick(int mPosition) {
        Oferta tempValues = (Oferta) listaOfertas.get(mPosition);
        new MainActivity().addEstadistica("8", tempValues.getId(), "5", "1", Ofertas);

        // SEND DATA TO NEW ACTIVITY
        Intent intent = new Intent(this, FichaOferta.class);

        // The detail screen loads the offer and its shop by the offer's id, as the offers tab
        // opens it; the offer's toString text is then not read.
        intent.putExtra("idOferta", tempValues.getId());
        intent.putExtra("oferta", tempValues.toString());
        intent.putExtra("idComercio", tempValues.getIdComercio());
        // Flags the detail screen as opened from this list.
        intent.putExtra("anterior", "true");

        startActivity(intent);
    }

    /**
     * Saves a picture of one row. The list box fades from opaque to clear over 500 ms. When the
     * fade starts, the box is hidden, a sound plays, and the row is drawn, stamped with text and
     * written as a PNG. When it ends, the sound stops and the box is shown again.
     */
    public void onButtonCameraPressed(int mPosition, View layout) {
        Oferta tempValues = (Oferta) listaOfertas.get(mPosition);
        new MainActivity().addEstadistica("8", tempValues.getId(), "5", "2", Ofertas);

        try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A player is created for each capture and released in onAnimationEnd, or below if the
        // animation fails to start.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);

        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(500);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();

                Bitmap bitmap = getBitmapFromView(layout);
                bitmap = Metodos.writeTextOnDrawable(bitmap, getResources(), Ofertas);

                // A title that filters to the text "null" falls back to the description, and the
                // result is cut to 15 characters. For example, a 20-character title gives
                // "Oferta_" plus its first 15 characters plus ".png". A later capture with the
                // same name overwrites the file.
                String title = Metodos.filterNameTitulo(tempValues.getTitle());
                if (title.equals("null")) {
                    title = Metodos.filterNameTitulo(tempValues.getDescription());
                }
                if (title.length() > 15) {
                    title = title.substring(0, 15);
                }

                String nombreFichero = "Oferta_" + title + ".png";

                FileOutputStream fileOutputStream;
                File file;

                // Uses the app's internal files directory unless external storage is both readable
                // and writable; otherwise a Fensatix folder at the external storage root.
                if (!Metodos.isExternalStorageWritable() || !Metodos.isExternalStorageReadable()) {
                    // mkdirs on the app files directory is harmless when it already exists.
                    file = Ofertas.getFilesDir();
                    new File(file.getAbsolutePath()).mkdirs();
                    file = new File(Ofertas.getFilesDir(), nombreFichero);
                } else {
                    File myDirectory;
                    // Builds a folder under the external storage root and creates it if needed.
                    myDirectory = Environment.getExternalStorageDirectory();
                    myDirectory = new File(myDirectory.getAbsolutePath() + "/Fensatix/");
                    myDirectory.mkdirs();

                    file = new File(myDirectory, nombreFichero);
                }

                // The inner finally closes the stream even if compress throws. The outer catch
                // logs through metodo.addError and returns, so a failed file is not added to the
                // gallery.
                try {
                    fileOutputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Error location is the exception class plus the method at the top of its
                    // stack trace.
                    String donde = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String que = e.getMessage();
                    metodo.addError(donde, que, 0);
                    return;
                }

                // Runs only when the file was written.
                Metodos.addImageToGallery(file.getAbsolutePath(), Ofertas);
            }

            // Releasing here frees the player created for this capture; the box is made visible
            // again.
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        // If the animation cannot start, onAnimationEnd never runs, so the player is released here
        // instead.
        try {
            view.startAnimation(animation1);
        } catch (Exception e) {
            e.printStackTrace();
            if (mp != null) mp.release();
        }

    }

    /**
     * Shares the offer title and link through the intent built by Metodos, after recording a share
     * statistic. The intent is built twice: once to check for null and once to start it.
     */
    public void onButtonTwitterPressed(int mPosition) {
        Oferta tempValues = (Oferta) listaOfertas.get(mPosition);

        Map<String, String> hashtags = new HashMap<>();

        hashtags.put("texto", tempValues.getTitle());
        hashtags.put("imagen", "");
        hashtags.put("url", tempValues.getEnlace());
        hashtags.put("usuario", "");

        new MainActivity().addEstadistica("8", tempValues.getId(), "5", "3", Ofertas);

        if (Metodos.getTwitterIntent(Ofertas.Ofertas, hashtags) != null) {
            Ofertas.startActivity(Metodos.getTwitterIntent(Ofertas.Ofertas, hashtags));
        }
    }

    /**
     * Shortens the offer link in the background, then shares through WhatsApp with the short or
     * original link.
     */
    public void onButtonWhatsappPressed(int mPosition) {
        final Oferta tempValues = (Oferta) listaOfertas.get(mPosition);

        // The share continues once the shortener answers. The task returns the original link when
        // the shortener gives null or empty, and an exception also falls back to the original link.
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute(String short_url) {
                compartirWhatsapp(tempValues, short_url);
            }
        }.execute(tempValues.getEnlace());
    }

    /**
     * Builds the same map as the other shares plus "newTxt", a promotional text containing the app
     * name and a download link.
     */
    private void compartirWhatsapp(Oferta tempValues, String short_url) {
        Map<String, String> hashtags = new HashMap<String, String>();
        hashtags.put("texto", tempValues.getTitle());
        hashtags.put("imagen", "");
        hashtags.put("url", short_url);
        hashtags.put("usuario", "");
        String cadena = "Oferta publicada en la app Fensatix " + Metodos.getNombreApp() + "\n\n" +
                "Descárgate la aplicación y accede a todas las ofertas de los comercios castreños: " +
                "https://tienda.example/tienda-app.php";
        hashtags.put("newTxt", cadena);

        new MainActivity().addEstadistica("8", tempValues.getId(), "5", "5", Ofertas);

        if (Metodos.getWhatsappIntentOferta(Ofertas.Ofertas, hashtags) != null) {
            Ofertas.startActivity(Metodos.getWhatsappIntentOferta(Ofertas.Ofertas, hashtags));
        }
    }

    /**
     * Shares title and link through the Facebook intent from Metodos, after recording a share
     * statistic.
     */
    public void onButtonFacebookPressed(int mPosition) {
        Oferta tempValues = (Oferta) listaOfertas.get(mPosition);

        Map<String, String> hashtags = new HashMap<String, String>();

        hashtags.put("texto", tempValues.getTitle());
        hashtags.put("imagen", "");
        hashtags.put("url", tempValues.getEnlace());
        hashtags.put("usuario", "");

        new MainActivity().addEstadistica("8", tempValues.getId(), "5", "4", Ofertas);

        if (Metodos.getFacebookIntent(Ofertas, hashtags) != null) {
            Ofertas.startActivity(Metodos.getFacebookIntent(Ofertas, hashtags));
        }
    }

    /**
     * Draws the view at its current size onto a new ARGB bitmap over its background, or over white
     * when it has none. A view with zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, which just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return (true);
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen without any further back handling.
        finish();
    }

    @Override
    protected void onResume() {
        // Reports the resume time to the Firebase Performance start trace.
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Ofertas.OfertasActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports the start time to the Firebase Performance start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Ofertas.OfertasActivity");
        super.onStart();
    }


    /*        Clases Paralelas     */

    private class CargarXml extends AsyncTask<String, Integer, Boolean> {

        /**
         * Shows a progress dialog before the parse; the field is overwritten on every run, and
         * onPostExecute dismisses the latest one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Ofertas);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Parses the feed at params[0]; the result goes to the shared xml field, and true is
            // returned in every case.
            XmlParserSax parser = new XmlParserSax(params[0]);

            xml = parser.parse();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A fresh list is built each time, so the previous adapter keeps the old list until it
            // is replaced below.
            listaOfertas = new ArrayList<Oferta>();

            // A null or empty parse leaves the list empty, but the spinner, adapter and dialog are
            // still handled.
            if (xml != null && xml.size() > 0) {
                for (int i = 0; i < xml.size(); i++) {
                    Oferta oferta = new Oferta();
                    oferta.setIdTipo(xml.get(i).getIdTipo());
                    oferta.setNombreTipo(xml.get(i).getNombreTipo());
                    oferta.setNombreTipoFiltrado(xml.get(i).getNombreTipoFiltrado());
                    oferta.setId(xml.get(i).getId());
                    oferta.setTitle(xml.get(i).getTitle());
                    oferta.setDescription(xml.get(i).getDescription());
                    oferta.setComercio(xml.get(i).getComercio());
                    oferta.setIdComercio(xml.get(i).getIdComercio());
                    oferta.setPubDate(xml.get(i).getPubDate());
                    oferta.setModDate(xml.get(i).getModDate());
                    oferta.setFinDate(xml.get(i).getFinDate());
                    oferta.setImagen(xml.get(i).getImagen());
                    oferta.setAltoImagen(xml.get(i).getAltoImagen());
                    oferta.setAnchoImagen(xml.get(i).getAnchoImagen());
                    oferta.setOfertas(xml.get(i).getOfertas());
                    oferta.setEnlace(xml.get(i).getEnlace());
                    oferta.setViewsNumber(xml.get(i).getViewsNumber());
                    oferta.setUpdated(xml.get(i).getUpdated());
                    oferta.setFechaInit(xml.get(i).getFechaInit());
                    oferta.setDias(xml.get(i).getDias());
                    oferta.setLink(xml.get(i).getLink());

                    // Only rows of type "noticias_v2" carry logo, author and date.
                    if (xml.get(i).getIdTipo().equals("noticias_v2")) {
                        oferta.setLogo(xml.get(i).getLogo());
                        oferta.setAutor(xml.get(i).getAutor());
                        oferta.setFecha(xml.get(i).getFecha());
                    }

                    String id = xml.get(i).getId();

                    // LIKES
                    oferta.setLikeNumber(xml.get(i).getLikeNumber());

                    if(likesOfertas != null)
                    Log.e("LIKES COMERCIO AUX", "|" + likesOfertas.toString() + "|");

                    // A local override from onLikePressed replaces the feed's count for that id.
                    if (likesOfertas != null && likesOfertas.containsKey(id)) {
                        Log.e("LOS LIKES ACTUALES", "|" + likesOfertas.get(id) + "|");
                        oferta.setLikeNumber(likesOfertas.get(id));
                    }

                    // The offer is marked liked when the raw likes response text contains its id,
                    // not as part of a longer id.
                    if (Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(id) + "(?![A-Za-z0-9])").matcher(jsonLikes).find()) {
                        oferta.setLike("1");
                    } else {
                        oferta.setLike("0");
                    }

                    listaOfertas.add(oferta);
                }
            }

            // Stops the pull-to-refresh spinner even when this load did not start from a pull.
            swipeRefreshLayout.setRefreshing(false);
            asyncTaskFinish = true;

            Resources res = getResources();
            // A new adapter is built on every load around the new list.
            adapter = new OfertaAdapterActivity(Ofertas, listaOfertas, res);
            list.setAdapter(adapter);

            // Positions the list at the saved row with no offset, then clears the value so later
            // loads start at the top.
            if(scroll > 0){
                Log.e("MOVE TO Y POSITION", "|"+scroll+"|");
                list.setSelectionFromTop(scroll, 0);
                scroll = 0;
            }

            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns the shortened link, or the original when the shortener gives null or empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            String urlComercio = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());

            if (urlComercio!=null && !urlComercio.equals("")) {
                return urlComercio;
            } else {
                return aurl[0];
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... id) {
            String url = Metodos.getUrlApi() + "like_comercio";
            String response = null;

            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();

            Context context = getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            String telefono = "900000000";
            String type = "7177GH";
            String idUsuario = preferences.getString("id", "");

            param.put("telefono", telefono);
            param.put("type", type);
            param.put("hash", idUsuario);
            param.put("code", id[0]);

            try {
                response = HttpRequest.makePost(url, param, "add_like_offert");
            } catch (IOException e) {
                e.printStackTrace();
                String donde = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String que = e.getMessage();
                metodo.addError(donde, que, 0);
            }

            return response;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String urlLike = Metodos.getUrlApi() + "likes";
            String response = null;

            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();

            Context context = getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            String telefono = "900000000";
            String type = "7177GH";
            String idUsuario = preferences.getString("id", "");

            param.put("telefono", telefono);
            param.put("type", type);
            param.put("hash", idUsuario);

            try {
                response = HttpRequest.makePost(urlLike, param, "get_likes_ofertas_user");
            } catch (IOException e) {
                e.printStackTrace();
                String donde = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String que = e.getMessage();
                metodo.addError(donde, que, 0);
            }

            return response;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class CheckUserHasCommerce extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = Metodos.getUrlApi() + "check_type_of_user";
            String response = null;

            LinkedHashMap<String, String> param = new LinkedHashMap<>();

            Context context = getApplicationContext();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            String telefono = "900000000";
            String type = "7177GH";
            String hash = preferences.getString("imei", "");
            String codigo = Metodos.getCodigoApp();

            param.put("telefono", telefono);
            param.put("type", type);
            param.put("hash", hash);
            param.put("app", codigo);

            try {
                response = HttpRequest.makePost(url, param, "check_user_type_commercce");
            } catch (IOException e) {
                e.printStackTrace();
                String donde = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String que = e.getMessage();
                metodo.addError(donde, que, 0);
                // "0" makes onPostExecute hide the floating button.
                response = "0";
            }

            return response;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class GetMenuOfertasAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... param) {
            String urlMenu = Metodos.getUrlApi() + "menu_ofertas";
            String response = "";

            LinkedHashMap<String, String> parametrosBis = new LinkedHashMap<>();

            parametrosBis.put("id", "395456");
            parametrosBis.put("app", Metodos.getCodigoApp());

            try {
                response = HttpRequest.makePost(urlMenu, parametrosBis, "get_menu_ofertas");
                Log.e("EL RESULTAT", "|"+response+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

    }
}
