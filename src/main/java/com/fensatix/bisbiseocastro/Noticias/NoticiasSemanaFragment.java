/*
 * Loads a list of news articles from an XML feed into a ListView and lets the user open, capture
 * or share each one. onCreateView builds the feed URL and calls setListData, which starts
 * CargarXml: its background step parses the feed into the shared xml field, and its onPostExecute
 * copies each entry into an Articulo in listaArticulos, appends one blank Articulo and binds a new
 * DefaultAdapter. The item handlers take a position into listaArticulos and record a statistic
 * through MainActivity. They then open the link in Navegador, save a screenshot of a row to
 * storage, or start a Twitter, Facebook or WhatsApp share intent. Capturing goes through
 * requestStoragePermission(int, View), which stores the position and view in fields so
 * onRequestPermissionsResult can resume the capture once request code 123 is granted.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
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
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapter;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NoticiasSemanaFragment extends Fragment {
    /**
     * Replaced by a new adapter on every completed load, never updated in place.
     */
    protected DefaultAdapter adapter;
    protected ListView list;
    protected SharedPreferences sharedpreferences;
    /**
     * Built once in onCreateView and reused by every refresh and by the error report when parsing
     * fails.
     */
    protected String urlString;
    /**
     * Written on the background thread in CargarXml.doInBackground and read on the main thread in
     * onPostExecute; null or empty there means the load failed.
     */
    protected List<Xml> xml;

    protected Boolean asyncTaskFinish = false;

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set to this fragment in onCreateView and null before then, so the click and share handlers
     * that call Noticias.getActivity() or Noticias.getContext() need the view to have been created
     * first.
     */
    public NoticiasSemanaFragment Noticias = null;
    private OnFragmentInteractionListener mListener;
    private View view;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Created anew in each CargarXml.onPreExecute and dismissed at the end of the matching
     * onPostExecute.
     */
    ProgressDialog mProgressDialog;
    Metodos metodo = new Metodos();

    /**
     * Every handler position indexes into this list. Each load replaces it with a new list whose
     * last element is a blank Articulo, so its size is always the number of parsed entries plus
     * one.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();

    public NoticiasSemanaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticiasSemana.
     */
    public static NoticiasSemanaFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments Bundle, which Android keeps when it recreates the
        // fragment, and onCreate reads them back from there.
        NoticiasSemanaFragment fragment = new NoticiasSemanaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, and mParam1
        // and mParam2 then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_noticias_semana, container, false);
        // From here on the share and click handlers can reach the activity and context through
        // Noticias.
        Noticias = this;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        list = view.findViewById(R.id.lista_noticias);

        Random random = new Random();
        // nextInt(15) returns 0 to 14, so the rand value is 65 to 79; with a random draw of 3 the
        // URL ends in ".xml?rand=68". It is drawn once per view creation, so every pull-to-refresh
        // reuses the same URL.
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_7_dias_" + Metodos.getCodigoApp() + ".xml?rand=" + (65 + random.nextInt(15));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Each refresh starts a new CargarXml, which clears the indicator when it
                // finishes.
                setListData();
            }
        });

        // The first load starts as soon as the view exists, without waiting for a swipe.
        setListData();

        return view;
    }

    public void setListData() {
        // Offline, no load starts, the list keeps its current content and the refresh indicator is
        // cleared here. Otherwise it is cleared in CargarXml.onPostExecute.
        if (Metodos.isInternetconnected(getContext())) {
            // A new task is needed for each load because an AsyncTask instance can be executed
            // only once.
            new CargarXml().execute(urlString);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Opens the item's link in Navegador. The link falls back to linkPerfil when it is empty or
     * the literal "null" after trimming; for example a link of " null " trims to "null" and
     * linkPerfil is used instead.
     */
    public void onItemClick(int mPosition) {
        Articulo tempValues = (Articulo) listaArticulos.get(mPosition);
        String urlEnlace = "";

        if (tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null")) {
            urlEnlace = tempValues.getLinkPerfil();
        } else {
            urlEnlace = tempValues.getLink();
        }

        String tipo = "";

        // Maps the source to a statistic type: Rss to 1, Twitter to 2, Usuario to 3, Alerta to 6.
        // Any other source, including "Autor", leaves tipo empty, and a null source makes the
        // String switch throw NullPointerException.
        switch (tempValues.getFuente()) {
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }

        // The click is counted only when the chosen link has non-blank text; a linkPerfil of
        // "null" passes this check and is counted although the next check opens nothing for it.
        // The fourth argument "1" marks an opened link, where capture, Twitter, Facebook and
        // WhatsApp pass "2", "3", "4" and "5".
        if (! (urlEnlace == null || urlEnlace.trim().equals(""))) {
            ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "1", getContext());
        }

        // A missing, empty or literal "null" link opens nothing.
        if (urlEnlace == null || urlEnlace.equals("") || urlEnlace.equals("null")) {

        } else {
            // Navegador receives the URL in the "url" extra and "Noticias" in the "anterior"
            // extra.
            Intent intent = new Intent(Noticias.getActivity(), Navegador.class);
            intent.putExtra("url", urlEnlace);
            intent.putExtra("anterior", "Noticias");
            startActivity(intent);
        }
    }

    /**
     * onPreExecute shows the progress dialog on the main thread, doInBackground fetches and parses
     * the feed off it, and onPostExecute rebuilds the list back on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Cargando Contenido");
            // Set progressdialog message
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The outcome reaches onPostExecute through the xml field, not through the returned
            // Boolean.
            XmlParserSax parser = new XmlParserSax(params[0]);
            xml = parser.parse();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A new list replaces the old one even when parsing failed, so a failed refresh leaves
            // only the blank trailing item.
            listaArticulos = new ArrayList<>();

            if (xml != null && xml.size() > 0) {

                // Copies fields one to one, with some renamed on the way: description becomes
                // contenido, altoMedia and anchoMedia become the logo sizes, imagenPerfil becomes
                // logo and enlacePerfil becomes linkPerfil.
                for (int i = 0; i < xml.size(); i++) {
                    Articulo temp = new Articulo();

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
                    temp.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    temp.setEnlace(xml.get(i).getEnlace());

                    listaArticulos.add(temp);
                }
            } else {
                // The report includes the URL, so the failing feed address can be identified from
                // the error entry alone.
                String contenido = "XML mal formado o nulo, url: " + urlString;

                metodo.addError("Error al leer el xml de noticias", contenido, 0);
            }

            // Added on both branches, so 10 parsed entries give 11 rows and a failed load gives 1
            // row.
            listaArticulos.add(new Articulo());

            asyncTaskFinish = true;
            Resources res = null;

            try {
                // getResources throws IllegalStateException when the fragment is no longer
                // attached; the catch then leaves res null and the adapter receives null.
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ends the spinner started by a swipe; on the first load it was not showing and the
            // call changes nothing.
            swipeRefreshLayout.setRefreshing(false);
            adapter = new DefaultAdapter(Noticias, listaArticulos, res, "Semana");


            list.setAdapter(adapter);

            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only requests sent through the fragment's own requestPermissions, as in
        // requestStoragePermission(int, View), are delivered here; 123 is the code both request
        // methods use.
        if (requestCode == 123) {
            if (grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                // Resumes the capture with the position and view stored before the request was
                // made.
                onButtonCameraPressed(globalPosition, globalView);
            }else{
                // Both dialog buttons only close the dialog, so a denial ends the capture attempt.
                new AlertDialog.Builder(getContext()).setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...").setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton("No", null).show();
            }
        }
    }

    /**
     * Asks the activity for storage permission on Android M and later when it is not yet granted.
     * It does not wait for the answer, so the caller carries on with the capture straight away.
     */
    private void requestStoragePermission(){
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(),new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
            }
        }
    }

    /**
     * Hold the row position and view between a permission request and its result in
     * onRequestPermissionsResult.
     */
    int globalPosition;
    View globalView;

    /**
     * On Android M and later without the permission, the capture is deferred until the permission
     * result arrives; otherwise it runs at once. Below M no runtime check is made.
     */
    public void requestStoragePermission(int position, View globalView){
        globalPosition = position;
        this.globalView = globalView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
            }else {
                onButtonCameraPressed(position, globalView);
            }
        } else {
            onButtonCameraPressed(position, globalView);
        }
    }

    /**
     * Records a capture statistic, then fades the fragment's root view for 500 ms with a sound. At
     * the start of the fade it renders viewToCapture to a bitmap, adds text to it through
     * Metodos.writeTextOnDrawable, saves it as a PNG and adds the file to the gallery.
     */
    public void onButtonCameraPressed(int position, final View viewToCapture) {
        requestStoragePermission();

        final Articulo tempValues = (Articulo) listaArticulos.get(position);

        String tipo = "";

        switch (tempValues.getFuente()) {
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }

        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipo, "2", getContext());

        // The root view is made visible first so the fade always starts from a shown view.
        view.setVisibility(View.VISIBLE);

        // A new player is created on every press and released in onAnimationEnd.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(500);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The root view is hidden while the capture and file write run, and made visible
                // again in onAnimationEnd.
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap viewCapture = getBitmapFromView(viewToCapture);
                Bitmap imagen = Metodos.writeTextOnDrawable(viewCapture, getResources(), getContext());

                FileOutputStream out = null;

                // The file name comes from the filtered title, or from the content when the title
                // filters to "null", cut to 15 characters. If the filtered title is 20 characters
                // long, only its first 15 are kept, giving a name of "Rss_" plus those 15
                // characters plus ".png". The "Rss_" prefix is used whatever the source.
                String titulo = Metodos.filterNameTitulo(tempValues.getTitulo());

                if (titulo.equals("null")) {
                    titulo = Metodos.filterNameTitulo(tempValues.getContenido());
                }

                if (titulo.length() > 15) {
                    titulo = titulo.substring(0, 15);
                }

                String nombreImagen = "Rss_" + titulo + ".png";
                File carpeta;

                // Uses the Fensatix folder on external storage when it is both writable and
                // readable, otherwise the app's internal files directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File file = Environment.getExternalStorageDirectory();
                    File dir = new File(file.getAbsolutePath() + "/Fensatix/");

                    // The result of mkdirs is ignored; if the folder cannot be created, opening
                    // the stream fails and the catch below handles it.
                    dir.mkdirs();

                    carpeta = new File(dir, nombreImagen);
                } else {
                    Context context = getContext();

                    File dirFile = new File(context.getFilesDir().getAbsolutePath());

                    dirFile.mkdirs(); //intenta crear el directorio

                    carpeta = new File(context.getFilesDir(), nombreImagen);
                }

                // The inner finally closes the stream even when compress or flush throws. The
                // outer catch reports the error, using the method name of the first stack frame in
                // its title, and returns before the gallery step.
                try {
                    out = new FileOutputStream(carpeta);
                    try {
                        imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String titulo1 = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String message = e.getMessage();
                    int origen = 0;

                    metodo.addError(titulo1, message, origen);
                    return;
                }

                // Runs only after the image was written, so the gallery is given a complete
                // image.
                String path2 = carpeta.getAbsolutePath();
                Metodos.addImageToGallery(path2, getContext());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Releases the player created for this press and shows the root view again.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(alpha);
    }

    /**
     * Shares on Twitter. The URL starts as the link, becomes linkPerfil when the link is the
     * literal "null", and becomes enlace when the source is "Autor" and enlace is not "null".
     * Image and user are always sent empty.
     */
    public void onButtonTwitterPressed(int position) {
        String texto, imagen, url, usuario;

        Articulo tempValues = (Articulo) listaArticulos.get(position);

        url = tempValues.getLink();
        texto = tempValues.getTitulo();
        imagen = "";
        usuario = "";

        if (tempValues.getLink().equals("null")) {
            url = tempValues.getLinkPerfil();
        }

        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            url = tempValues.getEnlace();
        }

        Map<String, String> newsDetails = new HashMap<>();
        newsDetails.put("texto", texto);
        newsDetails.put("imagen", imagen);
        newsDetails.put("url", url);
        newsDetails.put("usuario", usuario);

        String tipo = "";

        switch (tempValues.getFuente()) {
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }

        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipo, "3", getContext());

        // The intent is built once for the null check and again for the launch; nothing starts
        // when Metodos returns null.
        if (Metodos.getTwitterIntent(Noticias.getContext(), newsDetails) != null) {
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getContext(), newsDetails));
        }
    }

    /**
     * Chooses the URL with the same rules as the Twitter share. Only the "Autor" case with an
     * enlace goes through the shortener task; every other case shares straight away.
     */
    public void onButtonWhatsappPressed(int position) {
        String url;

        final Articulo tempValues = (Articulo) listaArticulos.get(position);

        url = tempValues.getLink();

        if (tempValues.getLink().equals("null")) {
            url = tempValues.getLinkPerfil();
        }

        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            url = tempValues.getEnlace();

            // The share continues once the shortener task returns. Any exception falls back to
            // the unshortened enlace.
            new DownloadFileAsync() {
                @Override
                protected String doInBackground(String... aurl) {
                    try {
                        // DownloadFileAsync already falls back to the original URL when the
                        // shortener returns null or empty; this catch covers exceptions as well.
                        return super.doInBackground(aurl);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return aurl[0];
                    }
                }
                @Override
                protected void onPostExecute(String resultado) {
                    // The fragment may have been detached while the link was shortened.
                    if (isAdded()) compartirWhatsapp(tempValues, resultado);
                }
            }.execute(url);
            return;
        }
        compartirWhatsapp(tempValues, url);
    }

    /**
     * Builds and starts the WhatsApp share for the given URL. Besides the fields the other shares
     * send, it adds "newTxt", a fixed promotional sentence that includes the app name from
     * Metodos.getNombreApp, and it records a statistic of type "5".
     */
    private void compartirWhatsapp(Articulo tempValues, String url) {
        String texto, imagen, usuario;

        texto = tempValues.getTitulo();
        imagen = "";
        usuario = "";

        // The bars around each value show leading or trailing spaces in the chosen URL, the enlace
        // and the link.
        Log.e("ENLACE", "|" + url + "|");
        Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
        Log.e("ENLACE", "|" + tempValues.getLink() + "|");

        Map newsDetails = new HashMap();
        newsDetails.put("texto", texto);
        newsDetails.put("imagen", imagen);
        newsDetails.put("url", url);
        newsDetails.put("usuario", usuario);
        newsDetails.put("newTxt", "Noticia compartida en la app Fensatix " + Metodos.getNombreApp() + ". Descárgate la app gratis desde: https://app.example/tienda-app.php");

        String tipo = "";

        switch (tempValues.getFuente()) {
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }

        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipo, "5", getContext());

        if (Metodos.getWhatsappIntent(Noticias.getContext(), newsDetails) != null) {
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getContext(), newsDetails));
        }
    }

    /**
     * Shares on Facebook with the same URL rules and fields as the Twitter share, and records a
     * statistic of type "4".
     */
    public void onButtonFacebookPressed(int position) {
        String texto, imagen, url, usuario;

        Articulo tempValues = (Articulo) listaArticulos.get(position);

        url = tempValues.getLink();
        texto = tempValues.getTitulo();
        imagen = "";
        usuario = "";

        if (tempValues.getLink().equals("null")) {
            url = tempValues.getLinkPerfil();
        }

        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            url = tempValues.getEnlace();
        }

        Map<String, String> newsDetails = new HashMap<>();
        newsDetails.put("texto", texto);
        newsDetails.put("imagen", imagen);
        newsDetails.put("url", url);
        newsDetails.put("usuario", usuario);

        String tipo = "";

        switch (tempValues.getFuente()) {
            case "Rss":
                tipo = "1";
                break;
            case "Twitter":
                tipo = "2";
                break;
            case "Usuario":
                tipo = "3";
                break;
            case "Alerta":
                tipo = "6";
                break;
        }

        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipo, "4", getContext());

        if (Metodos.getFacebookIntent(Noticias.getContext(), newsDetails) != null) {
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getContext(), newsDetails));
        }
    }

    /**
     * The bitmap has the view's current size, so a view that has not been laid out yet (zero width
     * or height) makes createBitmap throw. The background, or plain white when the view has none,
     * is painted first so that transparent areas of the view do not end up transparent in the
     * image.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();

        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }else{
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);
        return returnedBitmap;
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... aurl) {
            String shortUrl = GoogleUrlShortener.shorten(aurl[0], getContext());

            if (shortUrl == null || shortUrl.equals("")) {
                shortUrl = aurl[0];
            }

            return shortUrl;
        }
    }

    /**
     * Forwards the URI only while a host activity is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws, so the fragment cannot
        // be added to such an activity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed sends nothing after the fragment has left its activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
