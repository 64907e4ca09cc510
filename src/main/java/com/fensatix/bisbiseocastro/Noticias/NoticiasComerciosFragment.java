/*
 * Shows a list of local business news read from an XML feed and lets the user open an item, save a
 * screenshot of it, share it, or open the business's offers. onCreateView wires the views, starts
 * a background POST that decides whether the offers button stays visible, builds the feed URL and
 * sets up swipe-to-refresh. onViewCreated then calls setListData, which runs CargarXml to parse
 * the feed off the main thread and, on completion, rebuilds listaArticulos, the adapter and the
 * button's fade-in. The per-item handlers take a position into listaArticulos, so they rely on the
 * latest load having finished. The capture path goes through a storage-permission check whose
 * answer returns in onRequestPermissionsResult, using the position and view saved before the
 * request.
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

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.FloatingTextButton;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The host must implement OnFragmentInteractionListener, since onAttach throws otherwise, and the
 * handlers cast getActivity() to MainActivity to record statistics, so the fragment only works
 * inside that activity.
 */
public class NoticiasComerciosFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Written by CargarXml.doInBackground on a worker thread and read by its onPostExecute on the
     * main thread, which checks it for null and emptiness before use.
     */
    protected List<Xml> xml;
    /**
     * Set once per onCreateView and reused by every swipe refresh, so the rand value in its query
     * stays the same until the view is created again.
     */
    protected String urlString;
    protected DefaultAdapter adapter;
    protected ListView list;
    /**
     * Set to true at the end of each CargarXml load; nothing in this class sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout swipeContainer;
    protected SharedPreferences sharedpreferences;
    protected FloatingTextButton btnOfertas;

    /**
     * Self reference assigned in onCreateView; it is null until then, and it is used as the
     * context for share intents and is handed to DefaultAdapter.
     */
    public NoticiasComerciosFragment Noticias = null;
    /**
     * Replaced by a new list on every load; every handler reads an item from it by the position it
     * receives.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    Metodos metodo = new Metodos();

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View view;
    /**
     * globalPosition and globalView are saved by requestStoragePermission(int, View) so that
     * onRequestPermissionsResult can repeat the capture after the system permission dialog closes.
     */
    int globalPosition;
    View globalView;
    /**
     * Created in CargarXml.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog mProgressDialog;

    public NoticiasComerciosFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle through setArguments, so the framework can hand them back to
     * onCreate when it recreates the fragment.
     */
    public static NoticiasComerciosFragment newInstance(String param1, String param2) {
        NoticiasComerciosFragment fragment = new NoticiasComerciosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_noticias_comercios, container, false);
        // Assigned before any task or listener starts, because both the adapter and the share
        // handlers go through this reference.
        Noticias = this;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        list = (ListView) view.findViewById(R.id.lista_noticias);

        btnOfertas = (FloatingTextButton) view.findViewById(R.id.fab);
        // The button starts fully transparent and only becomes visible through the fade chain that
        // runs after a feed load.
        btnOfertas.setAlpha(0f);

        //===== OBTENGO EL ID DEL USUARIO PARA LOGUEARLO =====
        SharedPreferences pref5 = getContext().getSharedPreferences("IMEI", 0); //0 is for private
        // Falls back to an empty string when no id is stored; it is final because the click
        // listener below captures it.
        final String idUsuario = pref5.getString("id", "");

        //===== CHEQUEO QUE EL USUARIO TENGA ACCESO AL FORMULARIO =====
        CheckUserHasCommerce checkCommerce = new CheckUserHasCommerce() {
            @Override
            protected void onPostExecute(String cuantos) {
                try {
                    // The answer is handled here on the main thread once the POST finishes. The task turns
                    // an IOException into "0", which hides the button just as an empty "[]" answer does.
                    if(cuantos.equals("0") || cuantos.equals("[]"))
                        btnOfertas.setVisibility(View.GONE);

                    // The brackets are stripped and the text split on commas, for example "[5,7]"
                    // becomes "5,7" and then {"5","7"}, giving cuantosFinal "5". Because split
                    // returns at least one element even for an empty string, the click listener is
                    // attached whenever this point is reached.
                    cuantos = cuantos.replace("[", "");
                    cuantos = cuantos.replace("]", "");
                    String[] cuantosExplode = cuantos.split(",");
                    if(cuantosExplode.length > 0) {
                        String cuantosFinal = cuantosExplode[0];

                        btnOfertas.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The user id from the preferences goes into the hash parameter
                                // after Base64 encoding by Metodos.codificarBase64.
                                String urlString = "https://noticias-locales.example/tarifa-low-cost.php?hash=" + Metodos.codificarBase64(idUsuario);
                                Intent intent = new Intent(getActivity(), Navegador.class);
                                intent.putExtra("url", urlString);
                                intent.putExtra("anterior", "Mi Cuenta de Negocio");
                                startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        // Runs with no arguments, since doInBackground ignores its args.
        checkCommerce.execute();

        Random rand = new Random();
        // nextInt(15) returns 0 to 14, so numero ranges from 65 to 79 and the rand query parameter
        // differs between view creations.
        int numero = rand.nextInt(15)+65;

        // The URL is the XML base, the app code, then "/xml/noticias_fb_comercios_", the app code
        // again and ".xml", ending with a query such as "?rand=70".
        urlString = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/noticias_fb_comercios_"+Metodos.getCodigoApp()+".xml?rand="+numero;

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off again either by setListData when offline or by
                // CargarXml.onPostExecute after a load.
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        } );

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The first load starts here and not in onCreateView, so swipeRefreshLayout, list and
        // urlString are all set before CargarXml uses them.
        setListData();
    }

    public void setListData() {
        // With no connection nothing is loaded: the spinner just stops and the list keeps whatever
        // it showed before.
        if(Metodos.isInternetconnected(getContext()))
        {
            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            new CargarXml().execute(urlString);
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Picks the item's link, or its profile link when the link is blank or the literal text
     * "null". For example, link "null" with profile "p" opens "p".
     */
    public void onItemClick(int mPosition) {
        Articulo tempValues = listaArticulos.get(mPosition);
        // SEND DATA TO NEXT ACTIVITY
        String link = "";

        if(!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null")) {
            link = tempValues.getLink();
        }
        else {
            link = tempValues.getLinkPerfil();
        }

        String tipoDato = "";
        // Maps the item's source to the statistic type: Rss is 1, Twitter 2, Usuario 3 and Alerta
        // 6. Any other source leaves tipoDato empty. Each handler below repeats the same mapping.
        switch(tempValues.getFuente()) {
            case "Rss": tipoDato = "1"; break;
            case "Twitter": tipoDato = "2"; break;
            case "Usuario": tipoDato = "3"; break;
            case "Alerta": tipoDato = "6"; break;
        }

        //CONTROL DE ESTADISTICA
        if(link != null && !link.trim().equals(""))
            ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipoDato, "1", getContext());

        // Navegador opens only for a real link; the "anterior" extra carries the label of the
        // screen the user came from.
        if(!link.equals("") && !link.equals("null")) {

            Intent intent = new Intent(Noticias.getActivity(), Navegador.class);
            intent.putExtra("url", link);
            intent.putExtra("anterior", "Noticias");
            startActivity(intent);
        }
    }

    /* PARA EL PERMISO DE LECTURA DE Sdcard*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 123 is the request code used by both requestStoragePermission methods. A grant repeats
        // the capture with the saved position and view. A denial shows a dialog whose two buttons
        // both just close it.
        if (requestCode == 123) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onButtonCameraPressed(globalPosition, globalView);
            } else {
                //Displaying a dialog if permission is not granted
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("No", null);

                builder.show();
            }
        }
    }

    /**
     * Returns at once if the permission is already held, and otherwise fires the request without
     * waiting for the answer. Below Android M it does nothing, because install-time permissions
     * apply there.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return;

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }

    /**
     * Saves the position and view first, so the permission callback can repeat the capture. With
     * the permission held, or below Android M, it captures at once; otherwise the capture
     * continues in onRequestPermissionsResult.
     */
    public void requestStoragePermission(int clickPosition, View clickView) {
        globalPosition = clickPosition;
        globalView = clickView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                onButtonCameraPressed(clickPosition, clickView);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        } else { // Pre-Marshmallow
            onButtonCameraPressed(clickPosition, clickView);
        }
    }

    /* PARA SACAR UNA FOTO DE LA NOTICIA */
    public void onButtonCameraPressed(int mPosition, View mView) {
        requestStoragePermission();

        final int position = mPosition;
        final View targetView = mView;

        final Articulo tempValues = listaArticulos.get(position);

        String tipoDato = "";
        switch(tempValues.getFuente()) {
            case "Rss": tipoDato = "1"; break;
            case "Twitter": tipoDato = "2"; break;
            case "Usuario": tipoDato = "3"; break;
            case "Alerta": tipoDato = "6"; break;
        }

        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipoDato, "2", getContext());

        // view is the fragment root from onCreateView, not the item view passed as mView.
        view.setVisibility(View.VISIBLE);

        // A new MediaPlayer is created on each press and released in onAnimationEnd.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation aminmation) {
                view.setVisibility(View.GONE);
                mp.start();

                // Draws the passed item view at its current size and runs the result through
                // Metodos.writeTextOnDrawable before saving.
                Bitmap bitmap = Metodos.writeTextOnDrawable(getBitmapFromView(targetView), getResources(), getContext());

                //Primero que nada creamos el nombre del fichero.
                String imagenTitulo = Metodos.filterNameTitulo(tempValues.getTitulo());
                // Falls back to the filtered content when the filtered title comes out as the
                // literal text "null".
                if(imagenTitulo.equals("null"))
                    imagenTitulo = Metodos.filterNameTitulo(tempValues.getContenido());

                // The name is cut to its first 15 characters, for example "FiestasDelPuebloHoy"
                // becomes "Rss_FiestasDelPuebl.png". Items whose names share that prefix write to
                // the same file, and FileOutputStream replaces the earlier one.
                String imagefile = "Rss_" + ((imagenTitulo.length() > 15)? imagenTitulo.substring(0, 15) : imagenTitulo) + ".png";
                OutputStream fOut = null;
                File file;
                // The file goes to a Fensatix folder on external storage when it is readable and
                // writable, and to the app's internal files directory otherwise.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File path = Environment.getExternalStorageDirectory();
                    File dir = new File(path.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    file = new File(dir, imagefile);
                } else {
                    Context context = getContext();
                    File path = new File(context.getFilesDir().getAbsolutePath());
                    path.mkdirs();
                    file = new File(context.getFilesDir(), imagefile);
                }

                try {
                    fOut = new FileOutputStream(file);
                    // The inner finally closes the stream even when compress or flush throws, and
                    // the outer catch then handles the exception.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The error record holds the exception class and the method name of the top
                    // stack frame, and the early return skips the gallery step.
                    String problem = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String mensaje = e.getMessage();
                    metodo.addError(problem, mensaje, 0);
                    return;
                }

                // This runs only when writing the PNG succeeded.
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Stop and release here, once the 500 ms fade ends, free the player created for
                // this press; the root view is then shown again.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the animation is what runs the whole capture, because the work sits in
        // onAnimationStart on the main thread.
        view.startAnimation(animation);
    }

    /**
     * The link is the item link, or the profile link when it is the literal "null". For "Autor"
     * items with a real enlace, the enlace wins. Action code "3" is recorded, and getTwitterIntent
     * is called once for the null check and again to start it.
     */
    public void onButtonTwitterPressed(int mPosition) {
        Articulo tempValues = listaArticulos.get(mPosition);

        String link = tempValues.getLink();

        if(tempValues.getLink().equals("null")) {
            link = tempValues.getLinkPerfil();
        }

        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            link = tempValues.getEnlace();
        }

        // Metodos' intent builders read these keys; imagen and usuario are always sent empty.
        Map<String, String> compartir = new HashMap<String, String>();
        compartir.put("texto", tempValues.getTitulo());
        compartir.put("imagen", "");
        compartir.put("url", link);
        compartir.put("usuario", "");

        //CONTROL ESTADISTICA
        String tipoDato = "";
        switch(tempValues.getFuente()) {
            case "Rss": tipoDato = "1"; break;
            case "Twitter": tipoDato = "2"; break;
            case "Usuario": tipoDato = "3"; break;
            case "Alerta": tipoDato = "6"; break;
        }
        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipoDato, "3", getContext());

        if(Metodos.getTwitterIntent(Noticias.getContext(), compartir)!=null)
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getContext(), compartir));
    }

    /**
     * Chooses the link the same way as the Twitter handler, except that an "Autor" enlace is first
     * shortened in the background. The return after execute keeps the item from being shared
     * twice.
     */
    public void onButtonWhatsappPressed(int mPosition) {

        final Articulo tempValues = listaArticulos.get(mPosition);

        String link = tempValues.getLink();
        if(tempValues.getLink().equals("null")) {
            link = tempValues.getLinkPerfil();
        }

        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            // The share continues once the shortener returns. If it returns null or empty, the
            // task gives back the original enlace, and an exception also falls back to the raw
            // enlace.
            new DownloadFileAsync() {
                @Override
                protected String doInBackground(String... aurl) {
                    try {
                        // Any exception from the shortening call falls back to the unshortened
                        // enlace, so the share still goes ahead.
                        return super.doInBackground(aurl);
                    } catch(Exception e){
                        e.printStackTrace();
                        return aurl[0];
                    }
                }
                @Override
                protected void onPostExecute(String resultado) {
                    // The fragment may have been detached while the link was shortened.
                    if(isAdded()) compartirWhatsapp(tempValues, resultado);
                }
            }.execute(tempValues.getEnlace());
            return;
        }
        // Reached for items that are not "Autor" or whose enlace is "null"; these share at once,
        // with no shortening.
        compartirWhatsapp(tempValues, link);
    }

    /**
     * Adds a newTxt line with the app name and a download note, records action "5", and starts the
     * WhatsApp intent only when Metodos returns one. The three log lines print each candidate link
     * between bars, so that blanks show up.
     */
    private void compartirWhatsapp(Articulo tempValues, String link) {
        Log.e("ENLACE", "|" + link + "|");
        Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
        Log.e("ENLACE", "|" + tempValues.getLink() + "|");

        Map<String, String> compartir = new HashMap<String, String>();
        compartir.put("texto", tempValues.getTitulo());
        compartir.put("imagen", "");
        compartir.put("url", link);
        compartir.put("usuario", "");
        compartir.put("newTxt", "Noticia compartida en la app Fensatix"  + " "+ Metodos.getNombreApp() +". Descárgate la app gratis desde: https://noticias-locales.example/tienda-app.php");

        //CONTROL ESTADISTICA
        String tipoDato = "";
        switch(tempValues.getFuente()) {
            case "Rss": tipoDato = "1"; break;
            case "Twitter": tipoDato = "2"; break;
            case "Usuario": tipoDato = "3"; break;
            case "Alerta": tipoDato = "6"; break;
        }
        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipoDato, "5", getContext());

        if(Metodos.getWhatsappIntent(Noticias.getContext(), compartir)!=null)
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getContext(), compartir));
    }

    /**
     * Opens ComercioActivity for the item's business id and records no statistic.
     */
    public void onButtonOfertasPressed(int mPosition) {

        Articulo tempValues = listaArticulos.get(mPosition);

        Intent ofertas = new Intent(getActivity(), ComercioActivity.class);
        ofertas.putExtra("idComercio", tempValues.getComercio());
        startActivity(ofertas);
    }

    /**
     * Same link choice as the Twitter handler, recorded as action code "4" and sent through
     * getFacebookIntent.
     */
    public void onButtonFacebookPressed(int mPosition) {

        Articulo tempValues = listaArticulos.get(mPosition);
        String link = tempValues.getLink();

        if(tempValues.getLink().equals("null")) {
            link = tempValues.getLinkPerfil();
        }

        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            link = tempValues.getEnlace();
        }

        Map<String, String> compartir = new HashMap<String, String>();
        compartir.put("texto", tempValues.getTitulo());
        compartir.put("imagen", "");
        compartir.put("url", link);
        compartir.put("usuario", "");

        //CONTROL ESTADISTICA
        String tipoDato = "";
        switch(tempValues.getFuente()) {
            case "Rss": tipoDato = "1"; break;
            case "Twitter": tipoDato = "2"; break;
            case "Usuario": tipoDato = "3"; break;
            case "Alerta": tipoDato = "6"; break;
        }
        ((MainActivity)getActivity()).addEstadistica("2", tempValues.getId(), tipoDato, "4", getContext());

        if(Metodos.getFacebookIntent(Noticias.getContext(), compartir)!= null)
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getContext(), compartir));
    }

    /**
     * The bitmap has the view's current size at 4 bytes per pixel, so 1080×600 takes 2,592,000
     * bytes. The background, or white when there is none, is drawn first, so transparent parts are
     * not transparent in the PNG. A view not yet laid out, with width or height 0, makes
     * createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Forwards to the host listener; after onDetach clears mListener, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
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
        // Cleared so that the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Create a new progress dialog
            mProgressDialog = new ProgressDialog(getActivity());
            //Set the progress dialog title and message
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            //Set the progress dialog to not be indeterminate
            mProgressDialog.setIndeterminate(false);
            //Show the progress dialog

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The parser is built from the feed URL, and its parse() result goes into the shared
            // xml field.
            XmlParserSax parser = new XmlParserSax(params[0]);
            xml = parser.parse();

            // Always true; onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A new list is built each time, so a refresh replaces earlier items instead of adding
            // to them.
            listaArticulos = new ArrayList<Articulo>();
            if(xml!=null && xml.size() > 0) {
                for(int i = 0; i < xml.size(); i++) {
                    Articulo artTemp = new Articulo();

                    artTemp.setId(xml.get(i).getId());

                    artTemp.setTitulo(xml.get(i).getTitle());

                    artTemp.setContenido(xml.get(i).getDescription());

                    artTemp.setImagen(xml.get(i).getImage());

                    artTemp.setFecha(xml.get(i).getPubDate());

                    // Every feed item gets the source "NULLL". As a result, the handlers' source
                    // switches leave tipoDato empty, and their "Autor" branches are not taken for
                    // these items.
                    artTemp.setFuente("NULLL");

                    artTemp.setAltoImagen(xml.get(i).getAltoImagen());

                    artTemp.setAnchoImagen(xml.get(i).getAnchoImagen());

                    artTemp.setAutor(xml.get(i).getAutor());

                    artTemp.setUsuario(xml.get(i).getUsuario());

                    artTemp.setAltoLogo(xml.get(i).getAltoMedia());

                    artTemp.setAnchoLogo(xml.get(i).getAnchoMedia());

                    artTemp.setLogo(xml.get(i).getImagenPerfil());

                    artTemp.setLink(xml.get(i).getLink());

                    artTemp.setLinkPerfil(xml.get(i).getEnlacePerfil());

                    artTemp.setEnlace(xml.get(i).getEnlace());

                    artTemp.setComercio(xml.get(i).getComercio());

                    artTemp.setOfertas(xml.get(i).getOfertas());

                    listaArticulos.add(artTemp);
                }
            }
            else {
                //SI EL ARCHIVO DELA NOTICIA ESTA MAL FORMADO O QUE SEA, Y NO HAY NOTICIA, SIMPLEMENTE DEJAMOS UNA VACIA
                String mensaje = "XML mal formado o nulo, url: " + urlString;
                // A missing or empty feed is logged together with the URL used, and the list then
                // holds only the blank item added below.
                metodo.addError("Error al leer el xml de noticias", mensaje, 0);
            }

            // A blank Articulo is appended in both branches, so the list has one more entry than
            // the feed: 10 feed items give 11 entries, and an empty feed gives 1.
            listaArticulos.add(new Articulo());

            asyncTaskFinish = true;

            Resources res = null;

            // getResources throws if the fragment is no longer attached; the error is caught and
            // the adapter gets a null res.
            try {
                res = getResources();
            } catch(Exception error){
                error.printStackTrace();
            }
            // Stops the spinner started by a swipe; when there was no swipe, the call has no
            // effect.
            swipeRefreshLayout.setRefreshing(false);
            adapter = new DefaultAdapter(Noticias, listaArticulos, res, "Comercios");
            list.setAdapter(adapter);
            // The dialog is closed only after the new adapter is attached to the list.
            mProgressDialog.dismiss();

            // The first fade goes from 0 to 0, since alpha was set to 0 in onCreateView, so it
            // only waits one second. The button then fades in while moving up 250px. The last step
            // sets translationY to -25 absolutely, so the button ends at the same place however
            // many times a refresh repeats this chain. A button hidden for a user without a business stays hidden.
            if(btnOfertas.getVisibility() != View.GONE)
            btnOfertas.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    btnOfertas.setVisibility(View.VISIBLE);
                    btnOfertas.animate().alpha(1).setDuration(1000).translationYBy(-250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btnOfertas.setVisibility(View.VISIBLE);
                            btnOfertas.animate().alpha(1).translationY(-25).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    btnOfertas.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            String result = GoogleUrlShortener.shorten(aurl[0], getContext());
            if(result != null && !result.equals(""))
                return result;
            else
                return aurl[0];
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CheckUserHasCommerce extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String URL = Metodos.getUrlApi()+"check_type_of_user";

            // A LinkedHashMap keeps the parameters in the order they are put.
            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            SharedPreferences pref2 = getContext().getSharedPreferences("IMEI", 0); //0 is for private

            parametros.put("telefono", "600000000");
            parametros.put("type", "7177GH");
            // Reads the "imei" key of the "IMEI" preferences, falling back to an empty string;
            // onCreateView reads the "id" key of the same file.
            parametros.put("hash", pref2.getString("imei", ""));
            parametros.put("app", Metodos.getCodigoApp());

            try {
                String responseStr = HttpRequest.makePost(URL, parametros, "check_user_type_commercce");
                return responseStr;
            } catch (IOException e) {
                e.printStackTrace();
                String problem = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String mensaje = e.getMessage();
                metodo.addError(problem, mensaje, 0);
                return "0";
            }
        }
    }
}
