/*
 * Shows a news list for associations, read from an XML feed, with a filter menu loaded from a JSON
 * API, plus per-item actions: open in a browser, share to Twitter, WhatsApp or Facebook, and save
 * a screenshot. onCreateView builds the feed URL, starts the menu request and wires the selector
 * and swipe-to-refresh. onViewCreated then calls setListData, which runs CargarXml. That task
 * parses the feed into the xml field, rebuilds listaArticulos under the current optGLobal filter
 * and binds a new DefaultAdapter that is given this fragment. The public handlers index
 * listaArticulos by position, so each position must come from the list the current adapter shows.
 * The screenshot path keeps the tapped row in globalPosition and globalView while the storage
 * permission dialog is open.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.FloatingTextButton;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapter;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws a
 * RuntimeException.
 */
public class NoticiasAsociacionesFragment extends Fragment {
    protected SwipeRefreshLayout swipeContainer;
    protected SharedPreferences sharedpreferences;
    protected ListView list;
    /**
     * Set to true after each feed load completes in CargarXml.onPostExecute; this class never sets
     * it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    /**
     * Built once per view creation, so every refresh of the same view requests the same URL with
     * the same rand value.
     */
    protected String urlString;
    /**
     * Written by CargarXml.doInBackground on a worker thread and read in onPostExecute on the main
     * thread; null or empty means the parse gave nothing.
     */
    protected List<Xml> xml;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current filter. "Todas" keeps every article; any other value is a code from menuNoticiasUrl,
     * compared exactly against each article's autor or usuario.
     */
    protected String optGLobal = "Todas";

    protected DefaultAdapter adapter;

    ProgressDialog mProgressDialog;//progressdialogs
    /**
     * Set to this in onCreateView and null before that; the handlers use it for context and
     * activity, and it is passed to the adapter.
     */
    public NoticiasAsociacionesFragment Noticias = null;
    /**
     * Replaced by a new list on every load; after a load it ends with one blank Articulo.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();

    private View view;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Instance used only for addError calls when a screenshot write or a feed parse fails.
     */
    Metodos metodo = new Metodos();

    public NoticiasAsociacionesFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static NoticiasAsociacionesFragment newInstance(String param1, String param2) {
        NoticiasAsociacionesFragment fragment = new NoticiasAsociacionesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    FloatingTextButton fab;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_noticias_asociaciones, container, false);
        Noticias = this;
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        list = (ListView) view.findViewById(R.id.lista_noticias);

        fab = (FloatingTextButton) view.findViewById(R.id.fab);

        // The button starts fully transparent and only appears through the animation chain at the
        // end of CargarXml.onPostExecute.
        fab.setAlpha(0.0f);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ModalFragment desc = new ModalFragment();
                desc.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                desc.show(fm,"Sample Fragment");
            }
        });

        Random random = new Random();

        // nextInt(15) yields 0 to 14, and adding 65 gives 65 to 79; for example a draw of 7
        // becomes rand=72.
        int numRandom = random.nextInt(15);
        numRandom = numRandom + 65;
        final String codigo = Metodos.getCodigoApp();
        // Produces base + code + "/xml/noticias_twitter_asociaciones_" + code + ".xml?rand=N". For
        // app code X and N = 72, the path ends in noticias_twitter_asociaciones_X.xml?rand=72.
        urlString = Metodos.getUrlXml() + codigo + "/xml/noticias_twitter_asociaciones_" + codigo + ".xml?rand=" + numRandom;

        // Two parallel lists: the same index holds the display name and its filter code, and index
        // 0 is "Todas" in both.
        final ArrayList<String> menuNoticias = new ArrayList<>();
        final ArrayList<String> menuNoticiasUrl = new ArrayList<>();

        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(view.findViewById(R.id.iconoNoticias), font);

        menuNoticias.add("Todas");
        menuNoticiasUrl.add("Todas");

        // The request runs asynchronously. The popup is built at click time from whatever the
        // lists hold by then, so a click before the response arrives shows only "Todas".
        GetMenuNoticiasAsync mapLocales = new GetMenuNoticiasAsync() {
            @Override
            protected void onPostExecute(String menuNoticiasActions) {
                // The fragment may have been detached while the menu loaded.
                if (!isAdded()) return;

                try {
                    // The menu is filled when the menu request finishes. If the request fails, its
                    // result is an empty string, JSONArray rejects it, the catch swallows that, and
                    // the menu holds only "Todas".

                    JSONArray jsonMainNode = new JSONArray(menuNoticiasActions);

                    // Each element must have both "name" and "code". getString throws if either is
                    // missing, which ends the loop and leaves the earlier elements in the menu.
                    for(int i = 0; i < jsonMainNode.length(); i++) {
                        JSONObject nodeElement = jsonMainNode.getJSONObject(i);

                        String nombreElemento = nodeElement.getString("name");
                        String codigoElemento = nodeElement.getString("code");
                        menuNoticias.add(nombreElemento);
                        menuNoticiasUrl.add(codigoElemento);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mapLocales.execute();

        // Connectivity is checked only once, at view creation; if offline at that moment, the
        // selector stays hidden for this view's lifetime.
        if(Metodos.isInternetconnected(this.getContext())) {
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.caja_select) );

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            ((TextView)NoticiasAsociacionesFragment.this.view.findViewById(R.id.txtNoticias)).setText(menuNoticias.get(item.getItemId() - 1));
                            NoticiasAsociacionesFragment.this.optGLobal = menuNoticiasUrl.get(item.getItemId() - 1);
                            // Filtering happens only in CargarXml.onPostExecute, so changing the
                            // selection downloads and parses the feed again.
                            setListData();
                            return false;
                        }
                    });

                    Menu pMenu = popup.getMenu();
                    // Each entry gets id and order equal to its list index + 1, which
                    // onMenuItemClick relies on when it subtracts 1.
                    int contadorMenu = 0;
                    for (String nombreMenu : menuNoticias) {
                        contadorMenu++;
                        pMenu.add(0, contadorMenu, contadorMenu, nombreMenu);
                    }
                    popup.show();
                }
            });
        } else {
            view.findViewById(R.id.caja_select).setVisibility(View.GONE);
        }

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(true);
                        // setListData turns the spinner off itself when offline; when online,
                        // CargarXml.onPostExecute turns it off.
                        setListData();
                    }
                }
        );

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The first load starts here because CargarXml.onPostExecute needs swipeRefreshLayout,
        // list and fab, which onCreateView has just assigned.
        setListData();
    }

    public void setListData(){

        // Offline, nothing is loaded, the list keeps whatever it showed before and a refresh
        // spinner is turned off.
        if(Metodos.isInternetconnected(this.getContext())) {
            // A new task is needed on every call because an AsyncTask instance can be executed
            // only once.
            new CargarXml().execute(urlString);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // A null or empty result from the shortener falls back to the unshortened URL, so the
            // task always returns a usable link.
            String enlaceNoticiaCompartirGoogle = GoogleUrlShortener.shorten(aurl[0], NoticiasAsociacionesFragment.this.getContext());

            if(enlaceNoticiaCompartirGoogle == null || enlaceNoticiaCompartirGoogle.equals("")) {
                enlaceNoticiaCompartirGoogle = aurl[0];
            }

            return enlaceNoticiaCompartirGoogle;
        }
    }

    /**
     * Opens the article's link in Navegador, falling back to linkPerfil when link is blank or the
     * literal text "null" after trimming.
     */
    public void onItemClick(int mPosition) {

        Articulo tempValues = listaArticulos.get(mPosition);
        String cartelera;

        if(tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null")){
            cartelera = tempValues.getLinkPerfil();
        } else {
            cartelera = tempValues.getLink();
        }

        String codigoFuente = "";

        // Maps the article source to a statistics code: Twitter 2, Rss 1, Usuario 3, Alerta 6. Any
        // other source, such as "Autor", leaves "". The same mapping is repeated in each handler.
        switch (tempValues.getFuente()) {
            case "Twitter":
                codigoFuente = "2";
                break;
            case "Rss":
                codigoFuente = "1";
                break;
            case "Usuario":
                codigoFuente = "3";
                break;
            case "Alerta":
                codigoFuente = "6";
                break;
        }

        if(cartelera!=null && !cartelera.trim().equals("")) {
            // Estadísticas
            MainActivity activity = (MainActivity) getActivity();

            // The last argument is the action code: 1 here, 2 for screenshot, 3 for Twitter, 4 for
            // Facebook, 5 for WhatsApp.
            activity.addEstadistica("2", tempValues.getId(), codigoFuente, "1", this.getContext());
        }

        // Check if the url is empty
        if (cartelera != null && !cartelera.equals("") && !cartelera.equals("null")) {
            // Navegador receives the target in the "url" extra and "Noticias" in the "anterior"
            // extra.
            Intent intent = new Intent(Noticias.getActivity(), Navegador.class);
            // Store values between passing of activities
            intent.putExtra("url", cartelera);
            intent.putExtra("anterior", "Noticias");
            // Launch the activity to view the website
            startActivity(intent);
        }
    }

    /**
     * Keep the tapped row across the permission dialog so onRequestPermissionsResult can resume
     * the screenshot.
     */
    int globalPosition;
    View globalView;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 123 is the one both requestStoragePermission overloads use.
        switch (requestCode) {
            case 123:
                // An empty grantResults array means the request was interrupted; it takes the
                // denial branch like an explicit refusal.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    onButtonCameraPressed(globalPosition, globalView);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setIcon(R.drawable.bocadillo)
                            .setTitle("Upsss...")
                            .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                // Both buttons only close the dialog; the screenshot is not
                                // retried.
                                public void onClick(DialogInterface dialog, int which) {
                                }

                            })
                            .setNegativeButton("No", null)
                            .show();
                }
                break;
        }
    }

    /**
     * This overload only asks for the permission. It stores no row and is called from
     * onButtonCameraPressed, whose work goes ahead whether or not the permission is granted.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Records the row first, then either asks for the permission or, if it is already granted or
     * the API level is below 23, takes the screenshot at once.
     */
    public void requestStoragePermission(int mPosition, View v) {
        globalPosition = mPosition;
        globalView = v;
        if (Build.VERSION.SDK_INT >= 23) {
            if(ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            } else {
                onButtonCameraPressed(mPosition, v);
            }
        } else {
            onButtonCameraPressed(mPosition, v);
        }
    }

    /**
     * Records the statistic, then fades the fragment root out over 500 ms. When the fade starts,
     * it plays a sound, captures the passed row view, writes it as a PNG and adds it to the
     * gallery. When the fade ends, the player is released and the root is shown again.
     */
    public void onButtonCameraPressed(final int mPosition, final View view) {
        requestStoragePermission();

        final Articulo tempValues = listaArticulos.get(mPosition);

        String codigoFuente = "";

        switch (tempValues.getFuente()) {
            case "Twitter":
                codigoFuente = "2";
                break;
            case "Rss":
                codigoFuente = "1";
                break;
            case "Usuario":
                codigoFuente = "3";
                break;
            case "Alerta":
                codigoFuente = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), codigoFuente, "2", this.getContext());

        // The root is made visible so the fade starts from a visible state.
        this.view.setVisibility(View.VISIBLE);
        final MediaPlayer mp = MediaPlayer.create(getActivity() , R.raw.sonido);

        AlphaAnimation animationOut = new AlphaAnimation(1.0f, 0.0f);
        animationOut.setDuration(500);
        animationOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                // called when your animation is started;
                NoticiasAsociacionesFragment.this.view.setVisibility(View.GONE);
                mp.start();
                String nombreFichero = "";
                // The bitmap comes from the view passed in, not from the fragment root that was
                // just hidden.
                Bitmap screenShot = getBitmapFromView(view);

                screenShot = Metodos.writeTextOnDrawable(screenShot, getResources(), getContext());

                File file;

                String filteredTitulo = Metodos.filterNameTitulo(tempValues.getTitulo());

                // A title that is the text "null" is replaced by the filtered content.
                if(filteredTitulo.equals("null")) {
                    filteredTitulo = Metodos.filterNameTitulo(tempValues.getContenido());
                }

                // Keeps at most 15 characters; a 20-character title keeps its first 15, giving a
                // name like "Rss_" + 15 chars + ".png".
                if(filteredTitulo.length() > 15) {
                    filteredTitulo = filteredTitulo.substring(0, 15);
                }

                nombreFichero = "Rss_" + filteredTitulo + ".png";

                // Uses a subfolder of external storage when it is both readable and writable,
                // otherwise the app's internal files directory.
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File file2 = Environment.getExternalStorageDirectory();
                    File dir = new File(file2.getAbsolutePath() + "/Vecinalia/");
                    dir.mkdirs();

                    file = new File(dir, nombreFichero);
                } else {
                    final Context context = getContext();
                    File filesDirectory = new File(context.getFilesDir().getAbsolutePath());
                    filesDirectory.mkdirs();
                    file = new File(context.getFilesDir(), nombreFichero);
                }
                try {
                    // The file is opened for overwrite, so two articles that reduce to the same
                    // 15-character name write to the same file.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        screenShot.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String titulo = "Error en " + String.valueOf(e.getClass()) + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descripcion = e.getMessage();
                    int leido = 0;

                    metodo.addError(titulo, descripcion, leido);
                    // On failure the error is logged through addError and the gallery step is
                    // skipped.
                    return;
                }

                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            public void onAnimationEnd(Animation animation)
            {
                // called when your animation is finished;
                mp.stop();
                mp.release();
                NoticiasAsociacionesFragment.this.view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        this.view.startAnimation(animationOut);
    }

    /**
     * Shares to Twitter. The shared URL is the article's enlace for "Autor" articles that have
     * one; otherwise it is link, or linkPerfil when link is the text "null". Unlike onItemClick,
     * there is no trimming or blank check.
     */
    public void onButtonTwitterPressed(int mPosition) {

        final Articulo tempValues = listaArticulos.get(mPosition);

        String cartelera, link;

        if(tempValues.getLink().equals("null")){
            cartelera = tempValues.getLinkPerfil();
        } else {
            cartelera = tempValues.getLink();
        }

        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            link = tempValues.getEnlace();
        } else {
            link = cartelera;
        }

        Map<String, String> social = new HashMap<>();

        social.put("texto", tempValues.getTitulo());
        social.put("imagen", "");
        social.put("url", link);
        social.put("usuario", "");

        String codigoFuente = "";

        switch (tempValues.getFuente()) {
            case "Twitter":
                codigoFuente = "2";
                break;
            case "Rss":
                codigoFuente = "1";
                break;
            case "Usuario":
                codigoFuente = "3";
                break;
            case "Alerta":
                codigoFuente = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), codigoFuente, "3", this.getContext());

        // A null intent from Metodos means nothing is started; the intent is built a second time
        // for the actual launch.
        if(Metodos.getTwitterIntent(Noticias.getContext(), social) != null) {
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getContext(), social));
        }
    }

    /**
     * Shares to WhatsApp using the same link choice as the Twitter handler, except that an "Autor"
     * enlace goes through the URL shortener first.
     */
    public void onButtonWhatsappPressed(int mPosition) {

        final Articulo tempValues = listaArticulos.get(mPosition);

        String cartelera;

        if(tempValues.getLink().equals("null")){
            cartelera = tempValues.getLinkPerfil();
        } else {
            cartelera = tempValues.getLink();
        }

        // Only "Autor" enlaces are shortened, and the share continues once the shortener returns.
        // On any exception the unshortened enlace is shared.
        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            // Wraps the base shortening in a try so any exception from the shortener falls back to
            // the raw enlace.
            new DownloadFileAsync() {
                @Override
                protected String doInBackground(String... aurl) {
                    try {
                        return super.doInBackground(aurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return aurl[0];
                    }
                }
                @Override
                protected void onPostExecute(String resultado) {
                    // The fragment may have been detached while the link was shortened.
                    if (isAdded()) compartirWhatsapp(tempValues, resultado);
                }
            }.execute(tempValues.getEnlace());
            // Returning here means the share happens only once, from onPostExecute, with the
            // shortened or raw enlace.
            return;
        }
        compartirWhatsapp(tempValues, cartelera);
    }

    /**
     * Builds the WhatsApp share map, which also carries a "newTxt" entry with a download message
     * and the app name, records statistic action 5 and starts the intent if Metodos returns one.
     */
    private void compartirWhatsapp(Articulo tempValues, String cartelera) {
        Log.e("ENLACE", "|" + cartelera + "|");
        Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
        Log.e("ENLACE", "|" + tempValues.getLink() + "|");

        Map<String, String> social = new HashMap<>();

        social.put("texto", tempValues.getTitulo());
        social.put("imagen", "");
        social.put("url", cartelera);
        social.put("usuario", "");
        social.put("newTxt", "Noticia compartida en la app Vecinalia " + Metodos.getNombreApp() + ". Descárgate la app gratis desde: https://vecinalia.example/tienda-app.php");

        String codigoFuente = "";

        switch (tempValues.getFuente()) {
            case "Twitter":
                codigoFuente = "2";
                break;
            case "Rss":
                codigoFuente = "1";
                break;
            case "Usuario":
                codigoFuente = "3";
                break;
            case "Alerta":
                codigoFuente = "6";
                break;
        }

        //Estadísticas
        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), codigoFuente, "5", this.getContext());

        if(Metodos.getWhatsappIntent(Noticias.getContext(), social) != null) {
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getContext(), social));
        }
    }

    /**
     * Shares to Facebook with the same link choice as the Twitter handler and statistic action 4.
     */
    public void onButtonFacebookPressed(int mPosition) {

        Articulo tempValues = listaArticulos.get(mPosition);
        String cartelera, link;

        if(tempValues.getLink().equals("null")){
            cartelera = tempValues.getLinkPerfil();
        } else {
            cartelera = tempValues.getLink();
        }

        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            link = tempValues.getEnlace();
        } else {
            link = cartelera;
        }

        Map<String, String> social = new HashMap<>();

        social.put("texto", tempValues.getTitulo());
        social.put("imagen", "");
        social.put("url", link);
        social.put("usuario", "");

        String codigoFuente = "";

        switch (tempValues.getFuente()) {
            case "Twitter":
                codigoFuente = "2";
                break;
            case "Rss":
                codigoFuente = "1";
                break;
            case "Usuario":
                codigoFuente = "3";
                break;
            case "Alerta":
                codigoFuente = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), codigoFuente, "4", this.getContext());

        if(Metodos.getFacebookIntent(Noticias.getContext(), social) != null) {
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getContext(), social));
        }
    }

    /**
     * Loads and parses the feed in the background, then rebuilds the filtered list and binds a
     * fresh adapter on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each load and dismissed at the end of onPostExecute.
            mProgressDialog = new ProgressDialog(getActivity());//defining the progress dialog
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        protected Boolean doInBackground(final String... args) {

            //Parse XML file
            XmlParserSax parser = new XmlParserSax(args[0]);
            // The parse result may be null or empty; onPostExecute handles both as a failed load.
            xml = parser.parse();

            // The result is always true and onPostExecute does not use it; success is judged from
            // xml.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // A new list is built rather than cleared, so the previous adapter keeps its old list
            // until the new adapter replaces it.
            listaArticulos = new ArrayList<>();

            // Check if everything went ok
            if (xml != null && xml.size() > 0) {
                for (int i = 0; i < xml.size(); i++) {
                    Articulo articulo = new Articulo();
                    articulo.setId(xml.get(i).getId());
                    articulo.setTitulo(xml.get(i).getTitle());
                    articulo.setContenido(xml.get(i).getDescription());
                    articulo.setImagen(xml.get(i).getImage());
                    articulo.setFecha(xml.get(i).getPubDate());
                    articulo.setFuente(xml.get(i).getFuente());
                    articulo.setAltoImagen(xml.get(i).getAltoImagen());
                    articulo.setAnchoImagen(xml.get(i).getAnchoImagen());
                    articulo.setAutor(xml.get(i).getAutor());
                    articulo.setUsuario(xml.get(i).getUsuario());
                    articulo.setAltoLogo(xml.get(i).getAltoMedia());
                    articulo.setAnchoLogo(xml.get(i).getAnchoMedia());
                    articulo.setLogo(xml.get(i).getImagenPerfil());
                    articulo.setLink(xml.get(i).getLink());
                    articulo.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    articulo.setEnlace(xml.get(i).getEnlace());

                    if(optGLobal.equals("Todas")) {
                        listaArticulos.add(articulo);
                    } else {
                        // A filtered article is kept when the selected code equals either its
                        // autor or its usuario.
                        if(optGLobal.equals(articulo.getAutor()) || optGLobal.equals(articulo.getUsuario())) {
                            listaArticulos.add(articulo);
                        }
                    }
                }
            } else {
                // When the parse gave nothing, an error entry is recorded with the feed URL, and
                // the list ends up holding only the blank entry below.
                String titulo = "Error al leer el xml de noticias";
                String descripcion = "XML mal formado o nulo, url: "+ urlString;
                int leido = 0;

                metodo.addError(titulo, descripcion, leido);
            }

            // The blank Articulo is always added last, so three parsed articles give four entries
            // and a failed load gives one.
            listaArticulos.add(new Articulo());

            // Set flag to finished
            asyncTaskFinish = true;

            Resources res;

            // getResources throws when the fragment is no longer attached; res is then null and is
            // passed to the adapter as is.
            try {
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }

            swipeRefreshLayout.setRefreshing(false);

            // Bind a new adapter to the list
            adapter = new DefaultAdapter(
                    Noticias,
                    listaArticulos,
                    res,
                    "Asociaciones"
            );

            list.setAdapter(adapter);
            mProgressDialog.dismiss();

            // Fades to 0 over 1 s, then fades in over 1 s while moving up 250 px, then settles at
            // absolute translationY −25. Because the last step is absolute, each reload ends at
            // −25: for example, starting from −25 it passes through −275 and returns to −25.
            fab.animate()
                    .alpha(0.0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            fab.setVisibility(View.VISIBLE);

                            fab.animate()
                                    .alpha(1.0f)
                                    .setDuration(1000)
                                    .translationYBy(-250)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);

                                            fab.setVisibility(View.VISIBLE);

                                            fab.animate()
                                                    .alpha(1.0f)
                                                    .translationY(-25)
                                                    .setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            fab.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Posts the app code and a fixed id to the menu_noticias endpoint and returns the raw response
     * body. An IOException yields "", which the JSON parse in onCreateView rejects.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMenuNoticiasAsync extends AsyncTask<String, Integer, String> {

        protected String doInBackground(final String... args) {
            String urlPoss = Metodos.getUrlApi() + "menu_noticias";

            // LinkedHashMap keeps the parameters in insertion order, id before app.
            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("id", "395456");
            parametros.put("app", Metodos.getCodigoApp());

            String menuNoticiasActionsCompletedResult = "";

            try {
                menuNoticiasActionsCompletedResult = HttpRequest.makePost(urlPoss, parametros, "get_menu_nottice_asociaciones");

                Log.e("EL RESULTAT", "|" + menuNoticiasActionsCompletedResult + "|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return menuNoticiasActionsCompletedResult;
        }
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its current size, drawing the background, or
     * white when there is none, before the view. createBitmap throws if the width or height is
     * zero, so the view must already be laid out.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Forwards the URI to the attached listener; it does nothing after onDetach has cleared
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed cannot reach the activity after the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
