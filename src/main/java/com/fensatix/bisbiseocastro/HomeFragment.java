/*
 * Builds the app's home screen: it picks one of four layouts from the display density and pixel
 * size, places eight menu buttons and their labels around the screen centre once they have been
 * measured, and then reveals them on staggered timers. Each button records a statistic through the
 * host MainActivity and asks it to show the matching section fragment. When a connection is
 * available, it asks the server for the latest version code if no check day is saved or the saved
 * day is earlier than today, and shows an update banner when that code is higher than the
 * installed one. It also fetches a background image address and caches the decoded bitmap in an
 * app-private directory whose path and image name are kept in ConfiguracionSQLite. Network work
 * runs in AsyncTask subclasses whose result callbacks change the shared root view only while the
 * fragment is still added.
 */
package com.fensatix.bisbiseocastro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.AvisosFragment;
import com.fensatix.bisbiseocastro.Comercios.TabComerciosFragment;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cotilleos.CotilleosFragment;
import com.fensatix.bisbiseocastro.Emergencias.EmergenciasFragment;
import com.fensatix.bisbiseocastro.Eventos.EventosFragment;
import com.fensatix.bisbiseocastro.Noticias.TabNoticiasFragment;
import com.fensatix.bisbiseocastro.Ofertas.OfertasFragment;
import com.fensatix.bisbiseocastro.Tiempo.TiempoFragment;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class HomeFragment extends Fragment {
    public static final String ARG_LAYOUT = "layout";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host callback, set in onAttach when the context implements the interface and cleared in
     * onDetach, so onButtonPressed forwards only while attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * These four fields hold the most recent menu choice. Each click handler writes them and then
     * passes them to MainActivity.replaceFragment and addEstadistica.
     */
    protected Fragment fragment = null;
    protected Boolean fragmentSelect = false;
    /**
     * Bundle shared by the Avisos and Eventos handlers. Avisos replaces it with
     * savedInstanceStateAux, which can be null, so a later Eventos click may find it null and skip
     * adding its Color entry.
     */
    protected Bundle args = new Bundle();
    /**
     * Copy of the bundle onCreateView received. It is kept so the Avisos click handler, which runs
     * later, can hand it to AvisosFragment as arguments.
     */
    protected Bundle savedInstanceStateAux;
    protected String titulo = "";
    protected String zonasMenuApp = "";
    /**
     * Used only by CheckUpdateAvailableAsync, to report a failed request through addError.
     */
    Metodos metodo = new Metodos();
    /**
     * Configuration store created afresh in each onCreateView. It holds the notification setting,
     * the last background image name and the directory of the cached bitmap.
     */
    protected ConfiguracionSQLite configuracion;

    /**
     * Filled from Metodos just before the positioning listeners are registered and read inside
     * them at pre-draw time, so they must be set before the first draw.
     */
    Double screenHeight, screenWidth;
    /**
     * Scratch values shared by every positioning listener. Each listener overwrites both and uses
     * them at once in the same callback on the UI thread, so one listener never reads another's
     * values.
     */
    int buttonWidth, buttonHeight;

    protected TextView selectedTextView;
    /**
     * Display density (1.0 at baseline). A value above 3 selects the fragment_home_v2 layout and
     * the Den4 positioning set.
     */
    protected float density;

    /**
     * Root of the inflated layout. The asynchronous callbacks set its background, and the update
     * banner is looked up from it.
     */
    View  view;
    private String mParam1;
    private String mParam2;
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // Builds the fragment with both strings in its arguments bundle under ARG_PARAM1 and
        // ARG_PARAM2. onCreate copies them back into mParam1 and mParam2.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created through the empty constructor instead
        // of newInstance, so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These are the resources' metrics for the current orientation. widthPixels and
        // heightPixels are int values stored as floats, so the equality tests below compare whole
        // numbers.
        density  = getContext().getResources().getDisplayMetrics().density;
        float densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        float widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        float heightPixels = getContext().getResources().getDisplayMetrics().heightPixels;

        configuracion = new ConfiguracionSQLite(getContext());


        // Layout choice, in order: density above 3 wins whatever the size; otherwise a screen
        // under 800 wide and under 1250 high gets v4; an exact 720 by 1280 gets v3; anything else
        // gets the default layout. Examples: 480x800 at density 1.5 gives v4; 720x1280 at density
        // 2 fails the first size test because 1280 is not under 1250, so it gets v3; 1080x1920 at
        // density 3.0 gets fragment_home, since 3.0 is not above 3.
        if(density > 3) {
            Log.e("inflate", "|fragment_home_v2|");

            view = inflater.inflate(R.layout.fragment_home_v2, container, false);
        } else {
           if(widthPixels < 800 && heightPixels < 1250) {
                Log.e("inflate", "|fragment_home_v4|");
                view = inflater.inflate(R.layout.fragment_home_v4, container, false);
            } else if((widthPixels == 720 && heightPixels == 1280)||(widthPixels > 719 && widthPixels < 721 && heightPixels > 1279 && heightPixels < 1281)) {
                Log.e("inflate", "|fragment_home_v3|");
                view = inflater.inflate(R.layout.fragment_home_v3, container, false);
            } else {

                Log.e("inflate", "|fragment_home|");
                view = inflater.inflate(R.layout.fragment_home, container, false);
            }
        }




        // The version check runs only with a connection. comprobarActualizacion decides from the
        // saved day whether a request is needed.
        if(Metodos.isInternetconnected(getContext())) {
            comprobarActualizacion();
        }

        // The background logic and the hiding of ventanaSorteo run only on API 16 and above;
        // view.setBackground, used by every background path, is itself an API 16 method.
        if(Build.VERSION.SDK_INT >= 16){
            String imageName_check = configuracion.getImagenFondo();
            // A stored image name means a background was fetched before. With no name, or a blank
            // one, the image is requested straight away.
            if(imageName_check != null && !imageName_check.trim().equals("")) {
                Log.e("IF 1","true");
                String path = configuracion.getImagenFondoBitmap();
                // The same file name is used by saveToInternalStorage and loadImageFromStorage,
                // under the directory stored by updateCampoImagenFondoBitmap.
                File file = new File(path + "/" + "fondo_background.jpg");
                if(file.exists()) {
                    Log.e("IF 2","true");
                    Date lastModDate = new Date(file.lastModified());
                    Log.e("Dated",lastModDate.toString());
                    Date actualDate = new Date();
                    // A file written earlier has a modification time before the current instant,
                    // so this branch normally runs. downloadImage then asks the server and shows
                    // the saved file when the answer matches the stored name. The two other
                    // branches show the saved file without a request.
                    if(lastModDate.before(actualDate)) {
                        Log.e("IF 3","true");
                        String nameDayOfWeek = (String) android.text.format.DateFormat.format("EEEE", actualDate);
                        String dayOfMonth = (String) android.text.format.DateFormat.format("dd", actualDate);
                        String nameDayOfMonth = (String) android.text.format.DateFormat.format("MMM", actualDate);
                        String twoDigitMonth = (String) android.text.format.DateFormat.format("MM", actualDate);
                        String year = (String) android.text.format.DateFormat.format("yyyy", actualDate);

                        String strD_weekCh = (String) android.text.format.DateFormat.format("EEEE", actualDate);
                        String strD_dayCh = (String) android.text.format.DateFormat.format("dd", actualDate);
                        String strD_mesMCh = (String) android.text.format.DateFormat.format("MMM", actualDate);
                        String strD_mesNCh = (String) android.text.format.DateFormat.format("MM", actualDate);
                        String strD_annCh = (String) android.text.format.DateFormat.format("yyyy", actualDate);

                        // The date strings and integers in this branch are computed here, but
                        // nothing reads them before downloadImage is called.
                        int lastModDate_int = Integer.parseInt(strD_dayCh);
                        int actualDate_int = Integer.parseInt(dayOfMonth);

                        Log.e("IF 4","true");
                        downloadImage();
                    } else if(lastModDate.equals(actualDate)) {
                        Log.e("ELSE 4","true");
                        mostrarImagenGuardada();
                    } else {
                        Log.e("ELSE 3","true");
                        mostrarImagenGuardada();
                    }
                } else {
                    // A stored name without a cached file, for example after the app data was
                    // cleared, leads to a new request. A different answer also replaces the stored
                    // name.
                    Log.e("ELSE 2","true");
                    Log.e("TESTEST", "NOOOOOOOOOO");
                    downloadImage();
                }
            }else {
                // No stored name yet, so the image is always requested.
                Log.e("ELSE 1","true");
                downloadImage();
            }


            FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
            // ventanaSorteo is hidden here only on API 16 and above. On older versions it keeps
            // whatever visibility the layout gives it.
            view.findViewById(R.id.ventanaSorteo).setVisibility(View.GONE);
        }

        String configNotify = configuracion.getConfigNotify();
        // An unset or empty notification setting shows the notifications banner. Tapping it opens
        // ConfiguracionActivity so the user can choose; once a value is stored the banner stays as
        // the layout declares it.
        if(configNotify == null || configNotify.equals("")) {
            view.findViewById(R.id.ventanaNotificaciones).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ventanaNotificaciones).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ConfiguracionActivity.class);
                    startActivity(intent);
                }
            });
        }


        // savedInstanceState is null on a fresh creation, so the Avisos handler then passes null
        // arguments.
        savedInstanceStateAux = savedInstanceState;


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidthPixels = metrics.widthPixels;
        int displayHeightPixels = metrics.heightPixels;

        Log.e("densityDpi", "|"+densityDpi+"|");
        Log.e("scaledDensity", "|"+scaledDensity+"|");
        Log.e("widthPixels", "|"+widthPixels+"|");
        Log.e("heightPixels", "|"+heightPixels+"|");
        Log.e("density", "|"+density+"|");



        Button btnNoticias = (Button) view.findViewById(R.id.btnNoticias);
        Button btnComercios = (Button) view.findViewById(R.id.btnComercios);
        Button btnEventos = (Button) view.findViewById(R.id.btnEventos);
        Button btnAvisos = (Button) view.findViewById(R.id.btnAvisos);
        Button btnCotilleos = (Button) view.findViewById(R.id.btnCotilleos);
        Button btnEmergencias = (Button) view.findViewById(R.id.btnEmergencias);
        Button btnTiempo = (Button) view.findViewById(R.id.btnTiempo);
        Button btnOfertas = (Button) view.findViewById(R.id.btnOfertas);

        // One Color instance is captured by the Eventos handler, which puts its toString text into
        // the arguments.
        Color color = new Color();

        // Buttons and labels start INVISIBLE, not GONE, so they are still measured and laid out.
        // The pre-draw listeners can then read non-zero measured sizes before the timers below
        // reveal them.
        btnNoticias.setVisibility(View.INVISIBLE);
        btnComercios.setVisibility(View.INVISIBLE);
        btnEventos.setVisibility(View.INVISIBLE);
        btnAvisos.setVisibility(View.INVISIBLE);
        btnCotilleos.setVisibility(View.INVISIBLE);
        btnEmergencias.setVisibility(View.INVISIBLE);
        btnTiempo.setVisibility(View.INVISIBLE);
        btnOfertas.setVisibility(View.INVISIBLE);

        btnComercios.setGravity(17);
        btnEventos.setGravity(17);
        btnAvisos.setGravity(17);
        btnCotilleos.setGravity(17);
        btnEmergencias.setGravity(17);
        btnTiempo.setGravity(17);
        btnOfertas.setGravity(17);


        TextView txtNoticias = (TextView) view.findViewById(R.id.txtNoticias);
        TextView txtCotilleos = (TextView) view.findViewById(R.id.txtCotilleos);
        TextView txtEventos = (TextView) view.findViewById(R.id.txtEventos);
        TextView txtTiempo = (TextView) view.findViewById(R.id.txtTiempo);
        TextView txtEmergencias = (TextView) view.findViewById(R.id.txtEmergencias);
        TextView txtAvisos = (TextView) view.findViewById(R.id.txtAvisos);
        TextView txtComercios = (TextView) view.findViewById(R.id.txtComercios);
        TextView txtOfertas = (TextView) view.findViewById(R.id.txtOfertas);

        txtNoticias.setVisibility(View.INVISIBLE);
        txtCotilleos.setVisibility(View.INVISIBLE);
        txtEventos.setVisibility(View.INVISIBLE);
        txtTiempo.setVisibility(View.INVISIBLE);
        txtEmergencias.setVisibility(View.INVISIBLE);
        txtAvisos.setVisibility(View.INVISIBLE);
        txtComercios.setVisibility(View.INVISIBLE);
        txtOfertas.setVisibility(View.INVISIBLE);

        // Read after inflation and before registering the listeners, which use these values at
        // pre-draw time.
        screenWidth = Metodos.getScreenWidth(getContext());
        screenHeight = Metodos.getScreenHeight(getContext());


        // Same three-way split as the layout choice above, so each layout gets the positioning set
        // written for it. The Eventos positioning is applied to btnCotilleos with txtEventos, and
        // the Cotilleos positioning to btnEventos with txtCotilleos; the reveal timers below pair
        // the views the same way.
        if(density > 3) {
            setBtnOfertasDen4(btnOfertas, txtOfertas);
            setBtnNoticiasDen4(btnNoticias, txtNoticias);
            setBtnTiempoDen4(btnTiempo, txtTiempo);
            setBtnEmergenciasDen4(btnEmergencias, txtEmergencias);
            setBtnAvisosDen4(btnAvisos, txtAvisos);
            setBtnEventosDen4(btnCotilleos, txtEventos);
            setBtnCotilleosDen4(btnEventos, txtCotilleos);
            setBtnComerciosDen4(btnComercios, txtComercios);


        } else {


            // Same size tests as the v4 and v3 layout choices, so MinResolution goes with
            // fragment_home_v4, MidResolution with fragment_home_v3, and the plain setters with
            // fragment_home.
            if(widthPixels < 800 && heightPixels < 1250) {
                setBtnOfertasMinResolution(btnOfertas, txtOfertas);
                setBtnNoticiasMinResolution(btnNoticias, txtNoticias);
                setBtnTiempoMinResolution(btnTiempo, txtTiempo);
                setBtnEmergenciasMinResolution(btnEmergencias, txtEmergencias);
                setBtnAvisosMinResolution(btnAvisos, txtAvisos);
                setBtnEventosMinResolution(btnCotilleos, txtEventos);
                setBtnCotilleosMinResolution(btnEventos, txtCotilleos);
                setBtnComerciosMinResolution(btnComercios, txtComercios);
            } else if((widthPixels == 720 && heightPixels == 1280)||(widthPixels > 719 && widthPixels < 721 && heightPixels > 1279 && heightPixels < 1281)) {
                setBtnOfertasMidResolution(btnOfertas, txtOfertas);
                setBtnNoticiasMidResolution(btnNoticias, txtNoticias);
                setBtnTiempoMidResolution(btnTiempo, txtTiempo);
                setBtnEmergenciasMidResolution(btnEmergencias, txtEmergencias);
                setBtnAvisosMidResolution(btnAvisos, txtAvisos);
                setBtnEventosMidResolution(btnCotilleos, txtEventos);
                setBtnCotilleosMidResolution(btnEventos, txtCotilleos);
                setBtnComerciosMidResolution(btnComercios, txtComercios);
            } else {
                setBtnOfertas(btnOfertas, txtOfertas);
                setBtnNoticias(btnNoticias, txtNoticias);
                setBtnTiempo(btnTiempo, txtTiempo);
                setBtnEmergencias(btnEmergencias, txtEmergencias);
                setBtnAvisos(btnAvisos, txtAvisos);
                setBtnEventos(btnCotilleos, txtEventos);
                setBtnCotilleos(btnEventos, txtCotilleos);
                setBtnComercios(btnComercios, txtComercios);
            }
            }

        // Each click handler follows the same steps: build the section fragment, set the choice
        // fields, log a statistic with the section's code, then ask MainActivity to replace the
        // content. The casts require the host activity to be a MainActivity; any other host throws
        // ClassCastException on click.
        btnNoticias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new TabNoticiasFragment();
                fragmentSelect = true;
                titulo = "Noticias";
                zonasMenuApp = "2";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnComercios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new TabComerciosFragment();
                fragmentSelect = true;
                titulo = "Guía Comercial";
                zonasMenuApp = "7";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnCotilleos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new CotilleosFragment();
                fragmentSelect = true;
                titulo = "Cotilleos";
                zonasMenuApp = "5";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnAvisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new AvisosFragment();
                fragmentSelect = true;
                // The shared args field is replaced here, so later clicks on Eventos write into
                // this bundle, or skip writing when it is null.
                args = savedInstanceStateAux;
                fragment.setArguments(args);
                titulo = "Avisos";
                zonasMenuApp = "3";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnEventos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new EventosFragment();

                // When args is null the Color entry is skipped and setArguments receives null, so
                // EventosFragment then has no arguments.
                if(color != null && args != null) {
                    String str = color.toString();
                    args.putString("Color",str);
                }
                fragment.setArguments(args);

                fragmentSelect = true;
                titulo = "Eventos";
                zonasMenuApp = "9";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnEmergencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new EmergenciasFragment();
                fragmentSelect = true;
                titulo = "Farmacias Y Emergencias";
                zonasMenuApp = "4";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnTiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment =  new TiempoFragment();
                fragmentSelect = true;
                titulo = "El tiempo";
                zonasMenuApp = "6";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });

        btnOfertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment =  new OfertasFragment();
                fragmentSelect = true;
                titulo = "Ofertas y Novedades";
                zonasMenuApp = "8";
                ((MainActivity) getActivity()).addEstadistica(zonasMenuApp, "0", "0", "1", getContext());
                ((MainActivity) getActivity()).replaceFragment(fragmentSelect, fragment, titulo);
            }
        });


        // The container becomes visible now, and each timer reveals one button with one label. The
        // order by delay is Noticias 200 ms, then Eventos, Cotilleos, Tiempo, Emergencias, Avisos
        // and Comercios in 100 ms steps, and Ofertas last at 900 ms. Handler() binds to the
        // calling thread's looper, here the main thread, so the views are changed on the UI
        // thread.
        view.findViewById(R.id.cajaGlobal).setVisibility(View.VISIBLE);
        // The delays are measured from now, not from the first draw, so a slow first layout can
        // still be running when the first buttons appear.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnOfertas.setVisibility(View.VISIBLE);
                txtOfertas.setVisibility(View.VISIBLE);
            }
        }, 900L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnNoticias.setVisibility(View.VISIBLE);
                txtNoticias.setVisibility(View.VISIBLE);
            }
        }, 200L);
        // btnEventos is revealed with txtCotilleos and btnCotilleos with txtEventos, matching the
        // pairs used by the positioning calls above.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnEventos.setVisibility(View.VISIBLE);
                txtCotilleos.setVisibility(View.VISIBLE);
            }
        }, 300L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnCotilleos.setVisibility(View.VISIBLE);
                txtEventos.setVisibility(View.VISIBLE);
            }
        }, 400L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnTiempo.setVisibility(View.VISIBLE);
                txtTiempo.setVisibility(View.VISIBLE);
            }
        }, 500L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnEmergencias.setVisibility(View.VISIBLE);
                txtEmergencias.setVisibility(View.VISIBLE);
            }
        }, 600L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnAvisos.setVisibility(View.VISIBLE);
                txtAvisos.setVisibility(View.VISIBLE);
            }
        }, 700L);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                btnComercios.setVisibility(View.VISIBLE);
                txtComercios.setVisibility(View.VISIBLE);
            }
        }, 800L);


        return view;
    }

    /**
     * Starts the two-step background load. First the server gives an image address, then, if that
     * address differs from the stored name, the bitmap is fetched, cached and shown. Every failure
     * ends in mostrarFondoDefecto.
     */
    private void downloadImage() {

        // The rest of this method runs once doInBackground returns, so it has the server's
        // answer. Any exception from the name steps, and an image that cannot be fetched, end in
        // the default background.
        GetImagenFondoAsync asyncTask =new GetImagenFondoAsync() {
            @Override
            protected void onPostExecute(String result) {
                // The fragment may have been detached while the request ran.
                if (!isAdded()) return;
                try {
                    String imageName = configuracion.getImagenFondo();

                    // A name equal to the stored one means that image was fetched before, so the saved
                    // file is shown without downloading. An empty answer from a failed request keeps the
                    // stored name and also shows the saved file.
                    if((imageName != null && imageName.equals(result)) || "".equals(result)) {
                        mostrarImagenGuardada();
                    } else {
                        // The new name is stored before its image is fetched. A later run that
                        // gets the same answer therefore takes the saved-file branch even if this
                        // fetch fails, and mostrarImagenGuardada then shows the default when no
                        // file loads.
                        configuracion.updateCampoImagenFondo(result);
                        Log.e("IMAGEN FONDO", "|"+result+"|");


                        // The service can answer with the text "null". Both that and a Java null mean
                        // there is no background. An empty string from a failed request is handled by
                        // the branch above and never reaches this point.
                        if(result == null || result.equals("null")) {
                            mostrarFondoDefecto();
                        }else {
                            GetBitmapAsync bitmapTask = new GetBitmapAsync() {
                                @Override
                                protected void onPostExecute(Bitmap img) {
                                    if (!isAdded()) return;
                                    if(img != null) {
                                        // Caches the bitmap and stores the directory that
                                        // saveToInternalStorage returns. mostrarImagenGuardada
                                        // later passes that directory to loadImageFromStorage,
                                        // which adds the file name.
                                        String path = saveToInternalStorage(img);
                                        configuracion.updateCampoImagenFondoBitmap(path);
                                        BitmapDrawable drawable = new BitmapDrawable(getResources(), img);
                                        view.setBackground(drawable);

                                    } else {
                                        mostrarFondoDefecto();

                                    }
                                }
                            };
                            // The result string is the image URL. GetBitmapAsync appends a query
                            // parameter to it before connecting.
                            bitmapTask.execute(result);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mostrarFondoDefecto();
                }
            }
        };
        // Execute with no parameters: GetImagenFondoAsync builds its own request and ignores
        // params.
        asyncTask.execute();
    }

    /**
     * Shows the cached background from the directory saved in the configuration. A missing path, a
     * missing file or data that cannot be decoded all make loadImageFromStorage return null, and
     * the default drawable is used.
     */
    private void mostrarImagenGuardada() {
        String path = configuracion.getImagenFondoBitmap();
        Log.e("IMAGEN FONDO", "|"+path+"|");
        Bitmap bitmap = loadImageFromStorage(path);
        if(bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            if(drawable != null) {
                view.setBackground(drawable);
            } else {
                Log.e("IMAGEN FONDO", "Drawable NULL");
                mostrarFondoDefecto();
            }


        } else {
            Log.e("IMAGEN FONDO", "Bitmap NULL");
            mostrarFondoDefecto();
        }
    }

    /**
     * Returns the first line of txt_update.txt from the app's private files, which holds the day
     * of the last update check as yyyy-MM-dd. It returns null when the file is missing, because
     * openFileInput throws FileNotFoundException, an IOException, and also when the file is empty.
     */
    public String loadFile() {
        String fileName = "txt_update.txt";
        Log.e("TESTE", "FILE");

        String auxLinea2 = "";


        try {
            FileInputStream fis = getContext().openFileInput(fileName);
            BufferedReader d = new BufferedReader(new InputStreamReader(fis));
            auxLinea2 = d.readLine();


            d.close();

            if(auxLinea2 != null ) {
                return auxLinea2;
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TESTE", "FILE - false");
            return null;
        }
    }

    /**
     * Overwrites txt_update.txt with the given text, since MODE_PRIVATE replaces earlier contents.
     * It returns false on an IOException; updateFile, its only caller here, ignores the result.
     */
    private boolean saveFile(final String data) {
        final String FILENAME = "txt_update.txt";
        Log.e("TESTE", "SAVE");
        try {
            FileOutputStream fout = getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fout);
            osw.write(data);

            osw.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decides whether to ask the server for a newer version. With no saved day it checks at once.
     * Otherwise it parses today and the saved day with the same yyyy-MM-dd pattern and checks only
     * when today is later. A saved day equal to today, one later than today, or one that fails to
     * parse means no request. In each case that checks, updateFile records today right away,
     * before the asynchronous answer arrives, so the day counts as checked whatever the reply is.
     */
    private void comprobarActualizacion() {
        if(loadFile() == null) {
            downloadVersion();
            updateFile();
        } else {
            String actualDateString = getDateString();
            // loadFile is read a second time here. The first call served only as the null test.
            String savedDateString  = loadFile();

            // The parsed Dates have no time part, so two days compare equal only when they are the
            // same calendar day. equals and after together mean the saved day is strictly earlier.
            SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
            String strActual = actualDateString;
            String strSaveD = savedDateString;

            try {

                Date date = formatoDelTexto.parse(strActual);
                Log.e("LA DATE ES 1", "|"+date);
                try {
                    Date date2 = formatoDelTexto.parse(strSaveD);

                    Log.e("LA DATE ES 2", "|" + date2);

                    if (!date.equals(date2)) {
                        if(date.after(date2)) {
                            downloadVersion();
                            updateFile();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

   /**
    * Writes today's yyyy-MM-dd string, so the next comprobarActualizacion on the same day finds
    * equal dates and makes no request.
    */
   private void updateFile() {
       String dateString = getDateString();
       Boolean isSaved = saveFile(dateString);
   }





    /**
     * Builds today's date as a zero-padded yyyy-MM-dd string in the device's time zone, the same
     * pattern comprobarActualizacion parses. The weekday and month-name strings are formatted but
     * not used in the result.
     */
    private String getDateString() {
        Date date = new Date();

        String nameDayOfWeek = (String) android.text.format.DateFormat.format("EEEE", date);
        String dayOfMonth = (String) android.text.format.DateFormat.format("dd", date);
        String nameDayOfMonth = (String) android.text.format.DateFormat.format("MMM", date);
        String twoDigitMonth = (String) android.text.format.DateFormat.format("MM", date);
        String year = (String) android.text.format.DateFormat.format("yyyy", date);


        // yyyy-MM-dd
        String dateToSend = year + "-" + twoDigitMonth + "-" + dayOfMonth;
        return dateToSend;
    }

    /**
     * Starts the version query and, on the main thread, compares the returned integer with this
     * package's versionCode. When the server's number is higher, it shows the update banner and
     * makes it open the store listing.
     */
    private void downloadVersion() {

        CheckUpdateAvailableAsync asyncTask = new CheckUpdateAvailableAsync() {
            @Override
            protected void onPostExecute(String result) {
                // The fragment may have been detached while the request ran.
                if (!isAdded()) return;
                try {
                    // The service may answer null, blank or the text false; any of these means no
                    // update information. Any other text that is not a whole number makes parseInt
                    // throw, and the outer catch absorbs it.
                    if(result != null && !result.trim().equals("") && !result.equals("false")) {

                       Integer androidVersion =  Integer.parseInt(result);
                       int version = 0;

                        try {
                            version = getActivity().getPackageManager()
                                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                            // Example: the server answers 42 and the installed versionCode is 40,
                            // so the banner appears. An answer of 40 or less leaves it as the
                            // layout declares it.
                            if(androidVersion > version) {
                                LinearLayout ventanaActualizaciones = (LinearLayout) view.findViewById(R.id.ventanaActualizacion);
                                ventanaActualizaciones.setVisibility(View.VISIBLE);
                                ventanaActualizaciones.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // market: URIs open the store app. If no activity handles
                                        // that scheme, ActivityNotFoundException leads to the
                                        // store's web page instead.
                                        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so
                                        // older versions get just NO_HISTORY and MULTIPLE_TASK.
                                        // NO_HISTORY keeps the store screen out of the back stack
                                        // once the user leaves it.
                                        if(Build.VERSION.SDK_INT >= 21){
                                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        }else {
                                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        }

                                        try {
                                            startActivity(myAppLinkToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        asyncTask.execute();

    }

    /**
     * Returns the server's reply to the update query, or null after logging any exception through
     * addError. The context, taken when the task is made since the fragment may be detached before
     * the task starts, and the preferences are read before the try, so only the request itself is
     * covered by the catch.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckUpdateAvailableAsync extends AsyncTask<String, Void, String> {
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            // The endpoint path is appended to the base address from Metodos.getUrlApi. makePost
            // also receives a third string, passed here as chek_new_update.
            String postReceiverUrl = Metodos.getUrlApi() + "chek_updates";

            LinkedHashMap<String, String> parametrosPost = new LinkedHashMap<>();
            SharedPreferences sharedPref = context.getSharedPreferences("IMEI",Context.MODE_PRIVATE);

            // The request carries a fixed telefono value, the imei value saved under the IMEI
            // preferences, with an empty string when none is saved, and the app code from Metodos.
            parametrosPost.put("telefono", "600000000");
            parametrosPost.put("codigo", sharedPref.getString("imei",""));
            parametrosPost.put("app", Metodos.getCodigoApp());

            try {
                return HttpRequest.makePost(postReceiverUrl, parametrosPost, "chek_new_update");
            } catch (Exception e) {
                e.printStackTrace();
                // The error label joins the exception class with the method at the top of its
                // stack trace, and the message is passed as the trace text.
                String funcion = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String traza = e.getMessage();
                metodo.addError(funcion, traza, 0);
                return null;
            }
        }
    }

    /**
     * Returns the background image address from the server. Only IOException is caught, and then
     * the result stays an empty string, which downloadImage treats as no new name.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetImagenFondoAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The id and app code are sent as form fields. The reply is the image URL, or the text
            // null when there is no background.
            String postReceiverUrl = Metodos.getUrlApi() + "get_new_fondo";
            String result = "";

            LinkedHashMap<String, String> parametrosPost = new LinkedHashMap<>();
            parametrosPost.put("id", "395456");
            parametrosPost.put("app", Metodos.getCodigoApp());

            try {
                result = HttpRequest.makePost(postReceiverUrl, parametrosPost, "get_banner_fondo_new");
                Log.e("EL RESULTADO", result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Downloads and decodes the image at params[0], returning null on any exception or when the
     * bytes cannot be decoded, which downloadImage turns into the default background.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetBitmapAsync extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                // nextInt(15) gives 0 to 14, so the rand value ranges from 65 to 79, and
                // successive requests may use different URLs.
                Random random = new Random();
                int ramdom1 = random.nextInt(15) + 65;


                // The parameter is joined with a question mark, so the address from the server is
                // expected to carry no query string of its own.
                URL url = new URL(params[0] + "?rand=" + ramdom1);
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance Monitoring records the request. It still behaves as an
                // HttpURLConnection.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        // decodeStream returns null rather than throwing when the bytes are not a
                        // supported image, so a non-image reply also reaches the null branch in
                        // downloadImage.
                        Bitmap myBitmap = BitmapFactory.decodeStream(input);
                        return myBitmap;
                    } finally {
                        input.close();
                    }
                } finally {
                    // The nested finally blocks close the stream before disconnecting, and both
                    // run whether decoding returns normally or throws.
                    connection.disconnect();
                }

            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Sets the bundled bg_img_des drawable as the root view's background. Every failed or empty
     * background path ends here.
     */
    private void mostrarFondoDefecto() {
        Log.e("FONDO POR DEFECTO", "SIII");

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_img_des);
        view.setBackground(drawable);
    }

    /**
     * Writes the bitmap as PNG at quality 100 to fondo_background.jpg inside the app-private
     * imageDir directory, which getDir creates when it is missing. PNG is lossless, so the quality
     * value has no effect. BitmapFactory detects the format from the content, not from the name,
     * so loadImageFromStorage decodes it. The method returns the directory path, not the file
     * path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getContext());
        // path to /data/data/yourapp/app_data/imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create imageDir
        File mypath=new File(directory,"fondo_background.jpg");

        // If the FileOutputStream constructor throws, fos stays null and the close in finally
        // throws too; the inner catch absorbs that.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("DIRECTORY ATH", directory.getAbsolutePath());
        // The caller stores this directory, and loadImageFromStorage later appends the same file
        // name to it.
        return directory.getAbsolutePath();
    }

    /**
     * Opens fondo_background.jpg under the given directory and decodes it. It returns null on any
     * exception, such as a missing file, and also when decodeStream cannot decode the bytes.
     */
    private Bitmap loadImageFromStorage(String path)
    {

        try {
            File f = new File(path, "fondo_background.jpg");
            FileInputStream fis = new FileInputStream(f);
            try {
                Bitmap b = BitmapFactory.decodeStream(fis);

                return b;
            } finally {
                fis.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Decodes the file at the given path, scaling down by sampleSize. For example, 2 gives half
     * the width and height and a quarter of the pixels, and values of 1 or below decode at full
     * size. It returns null on an exception or when the file cannot be decoded.
     */
    private Bitmap getBitmapFromLocalPath(String path, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }








    /**
     * Every positioning method registers a one-shot pre-draw listener. It removes itself first, so
     * the margin change and the requestLayout inside setMargins do not run it again on the next
     * frame, and it returns true so the current frame still draws. Left margins are offsets from
     * the screen centre in multiples of the measured button width; here the left margin is
     * screenWidth/2 - 2 x width + 25, minus 10. With width 720, height 1184 and a 160x160 button:
     * 360 - 320 + 25 - 10 = 55; top = 592 - 80 + 10 = 522; the label sits 75 lower, at 597.
     */
    private void setBtnComerciosMinResolution(final Button btnComercios,final TextView txtComercios) {
        btnComercios.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnComercios.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnComercios.getMeasuredWidth();
                        buttonHeight = btnComercios.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0)-(buttonWidth/2.0)-(buttonWidth/4.0)-buttonWidth+(buttonWidth/4.0)+25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight -= 10;
                        marginTop+=10;

                        setMargins(btnComercios, marginRight, marginTop, 0, 0);

                        setMargins(txtComercios, marginRight, marginTop + 75, 0, 0);

                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 + width/4.0 + width - width/4 - 25, plus 10. width/4 is integer
     * division while width/4.0 is not, so they cancel only when the width is a multiple of 4. A
     * width of 162 leaves 0.5 that the int cast drops. With 720x1184 and 160x160: 360 + 40 + 160 -
     * 40 - 25 + 10 = 505; top 512 + 10 = 522; label at 597.
     */
    private void setBtnCotilleosMinResolution(final Button btnCotilleos,final TextView txtCotilleos) {
        btnCotilleos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnCotilleos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnCotilleos.getMeasuredWidth();
                        buttonHeight = btnCotilleos.getMeasuredHeight();

                        int marginRight = (int)  ((screenWidth/2) +(buttonWidth / 4.0) + buttonWidth  - (buttonWidth/4) - 25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight+=10;
                        marginTop+=10;

                        // Set button margins
                        setMargins(btnCotilleos, marginRight, marginTop, 0, 0);
                        setMargins(txtCotilleos, marginRight, marginTop + 75, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 + 1.25 x width, minus 10; the top is 120 below the centred
     * position. With 720x1184 and 160x160: 360 + 200 - 10 = 550, top 512 + 120 = 632. The label is
     * placed 20 further right and 75 lower, at 570 and 707.
     */
    private void setBtnEventosMinResolution(final Button btnEventos,final TextView txtEventos) {
        btnEventos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEventos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEventos.getMeasuredWidth();
                        buttonHeight = btnEventos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0) + buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight -= 10;
                        marginTop+=120;


                        setMargins(btnEventos, marginRight, marginTop, 0, 0);
                        setMargins(txtEventos, marginRight + 20, marginTop + 75, 0, 0);


                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 2.25 x width, plus 10; the top is 120 below centre. With
     * 720x1184 and 160x160: 360 - 360 + 10 = 10, top 632, label top 707. A wider button or a
     * narrower screen makes the value negative, which MarginLayoutParams accepts.
     */
    private void setBtnAvisosMinResolution(final Button btnAvisos,final TextView txtAvisos) {
        btnAvisos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnAvisos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnAvisos.getMeasuredWidth();
                        buttonHeight = btnAvisos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0) - buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight += 10;
                        marginTop+=120;

                        // Set button margins
                        setMargins(btnAvisos, marginRight, marginTop, 0, 0);
                        setMargins(txtAvisos, marginRight, marginTop + 75, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + width/4.0 with no further offset; the top is 195 below
     * centre. With 720x1184 and 160x160: 360 + 40 = 400, top 512 + 195 = 707, label top 782.
     */
    private void setBtnTiempoMinResolution(final Button btnTiempo ,final TextView txtTiempo) {
        btnTiempo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnTiempo.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnTiempo.getMeasuredWidth();
                        buttonHeight = btnTiempo.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=195;


                        // Set button margins
                        setMargins(btnTiempo, marginRight, marginTop, 0, 0);
                        setMargins(txtTiempo, marginRight, marginTop + 75, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 1.25 x width; the top is 195 below centre, level with Tiempo.
     * With 720x1184 and 160x160: 360 - 200 = 160, top 707. The label is shifted 50 left, to 110,
     * at top 782.
     */
    private void setBtnEmergenciasMinResolution(final Button btnEmergencias,final TextView txtEmergencias) {
        btnEmergencias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEmergencias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEmergencias.getMeasuredWidth();
                        buttonHeight = btnEmergencias.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=195;


                        setMargins(btnEmergencias, marginRight, marginTop, 0, 0);
                        setMargins(txtEmergencias, marginRight - 50, marginTop + 75, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * screenWidth/2 - width/2 centres the button horizontally, and the top is 55 above the
     * vertically centred position. With 720x1184 and 160x160: left 280, top 512 - 55 = 457, label
     * top 532.
     */
    private void setBtnNoticiasMinResolution(final Button btnNoticias,final TextView txtNoticias) {
        btnNoticias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnNoticias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnNoticias.getMeasuredWidth();
                        buttonHeight = btnNoticias.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) - 55;

                        setMargins(btnNoticias, marginRight, marginTop, 0, 0);
                        setMargins(txtNoticias, marginRight, marginTop + 75, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Centred horizontally like Noticias but 70 below the vertical centre. With 720x1184 and
     * 160x160: left 280, top 582, label top 657. The gravity calls centre the button's content and
     * the label's text horizontally.
     */
    private void setBtnOfertasMinResolution(final Button btnOfertas,final TextView txtOfertas) {
        btnOfertas.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnOfertas.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnOfertas.getMeasuredWidth();
                        buttonHeight = btnOfertas.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) + 70;

                        setMargins(btnOfertas, marginRight, marginTop, 0, 0);
                        setMargins(txtOfertas, marginRight, marginTop + 75, 0, 0);

                        btnOfertas.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                        txtOfertas.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });

    }

    /**
     * Mid set for the 720x1280 layout. The left formula matches the Min version, but 10 is added
     * instead of subtracted and the top keeps the centred value. Labels sit 130 below their
     * buttons. With 720x1280 and 160x160: 360 - 320 + 25 + 10 = 75, top 640 - 80 = 560, label top
     * 690.
     */
    private void setBtnComerciosMidResolution(final Button btnComercios,final TextView txtComercios) {
        btnComercios.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnComercios.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnComercios.getMeasuredWidth();
                        buttonHeight = btnComercios.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2)-(buttonWidth/2.0)-(buttonWidth/2.0)-(buttonWidth/4.0)-buttonWidth+(buttonWidth/4.0)+25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight+=10;

                        setMargins(btnComercios, marginRight, marginTop, 0, 0);
                        setMargins(txtComercios, marginRight, marginTop + 130, 0, 0);

                        return true;
                    }
                });

    }

    /**
     * Same left formula as the Min version, minus 10, at the centred top. With 720x1280 and
     * 160x160: 360 + 40 + 160 - 40 - 25 - 10 = 485, top 560, label top 690.
     */
    private void setBtnCotilleosMidResolution(final Button btnCotilleos,final TextView txtCotilleos) {
        btnCotilleos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnCotilleos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnCotilleos.getMeasuredWidth();
                        buttonHeight = btnCotilleos.getMeasuredHeight();

                        int marginRight = (int)  ((screenWidth/2) +(buttonWidth / 4.0) + buttonWidth  - (buttonWidth/4) - 25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight-=10;

                        // Set button margins
                        setMargins(btnCotilleos, marginRight, marginTop, 0, 0);
                        setMargins(txtCotilleos, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 + 1.25 x width - 25, top 175 below centre. With 720x1280 and
     * 160x160: 560 - 25 = 535, top 735. The label is 20 further right and 130 lower, at 555 and
     * 865.
     */
    private void setBtnEventosMidResolution(final Button btnEventos,final TextView txtEventos) {
        btnEventos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEventos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEventos.getMeasuredWidth();
                        buttonHeight = btnEventos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0) + buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight -= 25;
                        marginTop+=175;


                        setMargins(btnEventos, marginRight, marginTop, 0, 0);
                        setMargins(txtEventos, marginRight + 20, marginTop + 130, 0, 0);


                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 2.25 x width + 25, top 175 below centre, level with Eventos.
     * With 720x1280 and 160x160: 0 + 25 = 25, top 735, label top 865.
     */
    private void setBtnAvisosMidResolution(final Button btnAvisos,final TextView txtAvisos) {
        btnAvisos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnAvisos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnAvisos.getMeasuredWidth();
                        buttonHeight = btnAvisos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0) - buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginRight += 25;
                        marginTop += 175;

                        // Set button margins
                        setMargins(btnAvisos, marginRight, marginTop, 0, 0);
                        setMargins(txtAvisos, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + width/4.0, top 300 below centre. With 720x1280 and 160x160:
     * 400, top 860, label top 990.
     */
    private void setBtnTiempoMidResolution(final Button btnTiempo ,final TextView txtTiempo) {
        btnTiempo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnTiempo.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnTiempo.getMeasuredWidth();
                        buttonHeight = btnTiempo.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=300;


                        // Set button margins
                        setMargins(btnTiempo, marginRight, marginTop, 0, 0);
                        setMargins(txtTiempo, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 1.25 x width, top 300 below centre. With 720x1280 and
     * 160x160: 160, top 860. The label is 50 to the left, at 110, with top 990.
     */
    private void setBtnEmergenciasMidResolution(final Button btnEmergencias,final TextView txtEmergencias) {
        btnEmergencias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEmergencias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEmergencias.getMeasuredWidth();
                        buttonHeight = btnEmergencias.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=300;


                        setMargins(btnEmergencias, marginRight, marginTop, 0, 0);
                        setMargins(txtEmergencias, marginRight - 50, marginTop + 130, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Centred horizontally, 100 above the vertical centre. With 720x1280 and 160x160: left 280,
     * top 460, label top 590.
     */
    private void setBtnNoticiasMidResolution(final Button btnNoticias,final TextView txtNoticias) {
        btnNoticias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnNoticias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnNoticias.getMeasuredWidth();
                        buttonHeight = btnNoticias.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) - 100;

                        setMargins(btnNoticias, marginRight, marginTop, 0, 0);
                        setMargins(txtNoticias, marginRight, marginTop + 130, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Centred horizontally, 100 below the vertical centre, with centred content and label text.
     * With 720x1280 and 160x160: left 280, top 660, label top 790.
     */
    private void setBtnOfertasMidResolution(final Button btnOfertas,final TextView txtOfertas) {
        btnOfertas.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnOfertas.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnOfertas.getMeasuredWidth();
                        buttonHeight = btnOfertas.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) + 100;

                        setMargins(btnOfertas, marginRight, marginTop, 0, 0);
                        setMargins(txtOfertas, marginRight, marginTop + 130, 0, 0);

                        btnOfertas.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                        txtOfertas.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });

    }





    /**
     * Default-layout set, with labels 170 below their buttons. Ofertas is centred horizontally and
     * 50 below the vertical centre. With 1080x1920 and a 240x240 button: left 540 - 120 = 420, top
     * 960 - 120 + 50 = 890, label top 1060.
     */
    private void setBtnOfertas(final Button btnOfertas,final TextView txtOfertas) {
        btnOfertas.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnOfertas.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnOfertas.getMeasuredWidth();
                        buttonHeight = btnOfertas.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) + 50;

                        setMargins(btnOfertas, marginRight, marginTop, 0, 0);
                        setMargins(txtOfertas, marginRight, marginTop + 170, 0, 0);

                        btnOfertas.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                        txtOfertas.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });

    }

    /**
     * Centred horizontally, 220 above the vertical centre. With 1080x1920 and 240x240: left 420,
     * top 620, label top 790.
     */
    private void setBtnNoticias(final Button btnNoticias,final TextView txtNoticias) {
        btnNoticias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnNoticias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnNoticias.getMeasuredWidth();
                        buttonHeight = btnNoticias.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) - 220;

                        setMargins(btnNoticias, marginRight, marginTop, 0, 0);
                        setMargins(txtNoticias, marginRight, marginTop + 170, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + width/4.0, top 330 below centre. With 1080x1920 and 240x240:
     * 540 + 60 = 600, top 1170, label top 1340.
     */
    private void setBtnTiempo(final Button btnTiempo ,final TextView txtTiempo) {
        btnTiempo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnTiempo.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnTiempo.getMeasuredWidth();
                        buttonHeight = btnTiempo.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=330;


                        // Set button margins
                        setMargins(btnTiempo, marginRight, marginTop, 0, 0);
                        setMargins(txtTiempo, marginRight, marginTop + 170, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 1.25 x width, top 330 below centre, level with Tiempo. With
     * 1080x1920 and 240x240: 540 - 300 = 240, top 1170. The label is 50 left, at 190, with top
     * 1340.
     */
    private void setBtnEmergencias(final Button btnEmergencias,final TextView txtEmergencias) {
        btnEmergencias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEmergencias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEmergencias.getMeasuredWidth();
                        buttonHeight = btnEmergencias.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=330;


                        setMargins(btnEmergencias, marginRight, marginTop, 0, 0);
                        setMargins(txtEmergencias, marginRight - 50, marginTop + 170, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 2.25 x width, top 125 below centre. With 1080x1920 and
     * 240x240: 540 - 540 = 0, top 965, label top 1135.
     */
    private void setBtnAvisos(final Button btnAvisos,final TextView txtAvisos) {
        btnAvisos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnAvisos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnAvisos.getMeasuredWidth();
                        buttonHeight = btnAvisos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0) - buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop += 125;

                        // Set button margins
                        setMargins(btnAvisos, marginRight, marginTop, 0, 0);
                        setMargins(txtAvisos, marginRight, marginTop + 170, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + 1.25 x width, top 125 below centre, level with Avisos. With
     * 1080x1920 and 240x240: 540 + 300 = 840, top 965, label top 1135.
     */
    private void setBtnEventos(final Button btnEventos,final TextView txtEventos) {
        btnEventos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEventos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEventos.getMeasuredWidth();
                        buttonHeight = btnEventos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0) + buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=125;


                        setMargins(btnEventos, marginRight, marginTop, 0, 0);
                        setMargins(txtEventos, marginRight, marginTop + 170, 0, 0);


                        return true;
                    }
                });

    }

    /**
     * The -25 is part of the formula itself, and the top is 105 above centre. With 1080x1920 and
     * 240x240: 540 + 60 + 240 - 60 - 25 = 755, top 735, label top 905.
     */
    private void setBtnCotilleos(final Button btnCotilleos,final TextView txtCotilleos) {
        btnCotilleos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnCotilleos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnCotilleos.getMeasuredWidth();
                        buttonHeight = btnCotilleos.getMeasuredHeight();

                        int marginRight = (int)  ((screenWidth/2) +(buttonWidth / 4.0) + buttonWidth  - (buttonWidth/4) - 25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=105;

                        // Set button margins
                        setMargins(btnCotilleos, marginRight, marginTop, 0, 0);
                        setMargins(txtCotilleos, marginRight, marginTop + 170, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 2 x width + 25, top 105 above centre, level with Cotilleos.
     * With 1080x1920 and 240x240: 540 - 480 + 25 = 85, top 735, label top 905.
     */
    private void setBtnComercios(final Button btnComercios,final TextView txtComercios) {
        btnComercios.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnComercios.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnComercios.getMeasuredWidth();
                        buttonHeight = btnComercios.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2)-(buttonWidth/2.0)-(buttonWidth/2.0)-(buttonWidth/4.0)-buttonWidth+(buttonWidth/4.0)+25);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=105;

                        setMargins(btnComercios, marginRight, marginTop, 0, 0);
                        setMargins(txtComercios, marginRight, marginTop + 170, 0, 0);

                        return true;
                    }
                });

    }


    /**
     * Sets all four margins in pixels and requests a new layout so they take effect. Views whose
     * layout params are not MarginLayoutParams are left unchanged. The callers pass their computed
     * horizontal offset as the left margin and zero for right and bottom.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Set for density above 3, with labels 250 below their buttons. Ofertas is centred
     * horizontally and 150 below the vertical centre. With 1440x2560 and a 320x320 button: left
     * 720 - 160 = 560, top 1280 - 160 + 150 = 1270, label top 1520. Only the label's gravity is
     * changed here.
     */
    private void setBtnOfertasDen4(final Button btnOfertas,final TextView txtOfertas) {
        btnOfertas.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnOfertas.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnOfertas.getMeasuredWidth();
                        buttonHeight = btnOfertas.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) + 150;

                        setMargins(btnOfertas, marginRight, marginTop, 0, 0);
                        setMargins(txtOfertas, marginRight, marginTop + 250, 0, 0);

                        txtOfertas.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });

    }

    /**
     * Centred horizontally, 230 above the vertical centre. With 1440x2560 and 320x320: left 560,
     * top 890, label top 1140, with centred label text.
     */
    private void setBtnNoticiasDen4(final Button btnNoticias,final TextView txtNoticias) {
        btnNoticias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnNoticias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnNoticias.getMeasuredWidth();
                        buttonHeight = btnNoticias.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) - 230;

                        setMargins(btnNoticias, marginRight, marginTop, 0, 0);
                        setMargins(txtNoticias, marginRight, marginTop + 250, 0, 0);

                        txtNoticias.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });
    }

    /**
     * The +25 is applied after the int cast, and the top is 475 below centre. With 1440x2560 and
     * 320x320: 720 + 80 + 25 = 825, top 1595, label top 1845.
     */
    private void setBtnTiempoDen4(final Button btnTiempo ,final TextView txtTiempo) {
        btnTiempo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnTiempo.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnTiempo.getMeasuredWidth();
                        buttonHeight = btnTiempo.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0))+25;
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=475;


                        // Set button margins
                        setMargins(btnTiempo, marginRight, marginTop, 0, 0);
                        setMargins(txtTiempo, marginRight, marginTop + 250, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 1.25 x width - 25, top 475 below centre. With 1440x2560 and
     * 320x320: 720 - 400 - 25 = 295, top 1595. The label is 50 left, at 245, with top 1845.
     */
    private void setBtnEmergenciasDen4(final Button btnEmergencias,final TextView txtEmergencias) {
        btnEmergencias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEmergencias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEmergencias.getMeasuredWidth();
                        buttonHeight = btnEmergencias.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=475;

                        marginRight -= 25;


                        setMargins(btnEmergencias, marginRight, marginTop, 0, 0);
                        setMargins(txtEmergencias, marginRight - 50, marginTop + 250, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 2.25 x width, top 200 below centre. With 1440x2560 and
     * 320x320: 0, top 1320, label top 1570.
     */
    private void setBtnAvisosDen4(final Button btnAvisos,final TextView txtAvisos) {
        btnAvisos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnAvisos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnAvisos.getMeasuredWidth();
                        buttonHeight = btnAvisos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0) - buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=200;

                        // Set button margins
                        setMargins(btnAvisos, marginRight, marginTop, 0, 0);
                        setMargins(txtAvisos, marginRight, marginTop + 250, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + 1.25 x width, top 200 below centre, level with Avisos. With
     * 1440x2560 and 320x320: 720 + 400 = 1120, top 1320, label top 1570.
     */
    private void setBtnEventosDen4(final Button btnEventos,final TextView txtEventos) {
        btnEventos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEventos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEventos.getMeasuredWidth();
                        buttonHeight = btnEventos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0) + buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));


                        marginTop+=200;


                        setMargins(btnEventos, marginRight , marginTop, 0, 0);
                        setMargins(txtEventos, marginRight , marginTop + 250, 0, 0);


                        return true;
                    }
                });

    }

    /**
     * Unlike the other sets, the 25 is subtracted after the cast rather than inside the formula.
     * The top is 125 above centre. With 1440x2560 and 320x320: 720 + 80 + 320 - 80 - 25 = 1015,
     * top 995, label top 1245.
     */
    private void setBtnCotilleosDen4(final Button btnCotilleos,final TextView txtCotilleos) {
        btnCotilleos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnCotilleos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnCotilleos.getMeasuredWidth();
                        buttonHeight = btnCotilleos.getMeasuredHeight();

                        int marginRight = (int)  ((screenWidth/2) +(buttonWidth / 4.0) + buttonWidth  - (buttonWidth/4));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=125;

                        marginRight -= 25;

                        // Set button margins
                        setMargins(btnCotilleos, marginRight, marginTop, 0, 0);
                        setMargins(txtCotilleos, marginRight, marginTop + 250, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 2 x width + 25, added after the cast; the top is 125 above
     * centre. With 1440x2560 and 320x320: 720 - 640 + 25 = 105, top 995, label top 1245.
     */
    private void setBtnComerciosDen4(final Button btnComercios,final TextView txtComercios) {
        btnComercios.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnComercios.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnComercios.getMeasuredWidth();
                        buttonHeight = btnComercios.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2)-(buttonWidth/2.0)-(buttonWidth/2.0)-(buttonWidth/4.0)-buttonWidth+(buttonWidth/4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=125;

                        marginRight += 25;

                        setMargins(btnComercios, marginRight, marginTop, 0, 0);
                        setMargins(txtComercios, marginRight, marginTop + 250, 0, 0);

                        return true;
                    }
                });

    }



    /**
     * Low set: labels 130 below their buttons, with offsets between the Min and Mid values.
     * Ofertas is centred horizontally, 50 below the vertical centre. With 720x1280 and 160x160:
     * left 280, top 560 + 50 = 610, label top 740.
     */
    private void setBtnOfertasLowResolution(final Button btnOfertas,final TextView txtOfertas) {
        btnOfertas.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnOfertas.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnOfertas.getMeasuredWidth();
                        buttonHeight = btnOfertas.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) + 50;

                        setMargins(btnOfertas, marginRight, marginTop, 0, 0);
                        setMargins(txtOfertas, marginRight, marginTop + 130, 0, 0);

                        btnOfertas.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                        txtOfertas.setGravity(Gravity.CENTER_HORIZONTAL);

                        return true;
                    }
                });

    }

    /**
     * Centred horizontally, 140 above the vertical centre. With 720x1280 and 160x160: left 280,
     * top 420, label top 550.
     */
    private void setBtnNoticiasLowResolution(final Button btnNoticias,final TextView txtNoticias) {
        btnNoticias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnNoticias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnNoticias.getMeasuredWidth();
                        buttonHeight = btnNoticias.getMeasuredHeight();

                        int marginRight = (int) ((screenWidth/2)-(buttonWidth/2.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0)) - 140;

                        setMargins(btnNoticias, marginRight, marginTop, 0, 0);
                        setMargins(txtNoticias, marginRight, marginTop + 130, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + width/4.0, top 270 below centre. With 720x1280 and 160x160:
     * 400, top 830, label top 960.
     */
    private void setBtnTiempoLowResolution(final Button btnTiempo ,final TextView txtTiempo) {
        btnTiempo.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnTiempo.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnTiempo.getMeasuredWidth();
                        buttonHeight = btnTiempo.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=270;


                        // Set button margins
                        setMargins(btnTiempo, marginRight, marginTop, 0, 0);
                        setMargins(txtTiempo, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 1.25 x width, top 270 below centre. With 720x1280 and
     * 160x160: 160, top 830. The label is 50 left, at 110, with top 960.
     */
    private void setBtnEmergenciasLowResolution(final Button btnEmergencias,final TextView txtEmergencias) {
        btnEmergencias.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEmergencias.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEmergencias.getMeasuredWidth();
                        buttonHeight = btnEmergencias.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=270;


                        setMargins(btnEmergencias, marginRight, marginTop, 0, 0);
                        setMargins(txtEmergencias, marginRight - 50, marginTop + 130, 0, 0);

                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 - 2.25 x width, top 125 below centre. With 720x1280 and
     * 160x160: 0, top 685, label top 815.
     */
    private void setBtnAvisosLowResolution(final Button btnAvisos,final TextView txtAvisos) {
        btnAvisos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnAvisos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnAvisos.getMeasuredWidth();
                        buttonHeight = btnAvisos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) -(buttonWidth / 2.0) - (buttonWidth / 2.0)- (buttonWidth / 4.0) - buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop += 125;

                        // Set button margins
                        setMargins(btnAvisos, marginRight, marginTop, 0, 0);
                        setMargins(txtAvisos, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });
    }

    /**
     * Left margin is screenWidth/2 + 1.25 x width, top 125 below centre. With 720x1280 and
     * 160x160: 560, top 685, label top 815.
     */
    private void setBtnEventosLowResolution(final Button btnEventos,final TextView txtEventos) {
        btnEventos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnEventos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnEventos.getMeasuredWidth();
                        buttonHeight = btnEventos.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2) + (buttonWidth / 4.0) + buttonWidth);
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop+=125;


                        setMargins(btnEventos, marginRight, marginTop, 0, 0);
                        setMargins(txtEventos, marginRight, marginTop + 130, 0, 0);


                        return true;
                    }
                });

    }

    /**
     * 20 is subtracted after the cast, and the top is 55 above centre. With 720x1280 and 160x160:
     * 360 + 40 + 160 - 40 - 20 = 500, top 505, label top 635.
     */
    private void setBtnCotilleosLowResolution(final Button btnCotilleos,final TextView txtCotilleos) {
        btnCotilleos.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnCotilleos.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnCotilleos.getMeasuredWidth();
                        buttonHeight = btnCotilleos.getMeasuredHeight();

                        int marginRight = (int)  ((screenWidth/2) +(buttonWidth / 4.0) + buttonWidth  - (buttonWidth/4));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=55;

                        marginRight -= 20;

                        // Set button margins
                        setMargins(btnCotilleos, marginRight, marginTop, 0, 0);
                        setMargins(txtCotilleos, marginRight, marginTop + 130, 0, 0);
                        return true;
                    }
                });

    }

    /**
     * Left margin is screenWidth/2 - 2 x width + 20, added after the cast; the top is 55 above
     * centre. With 720x1280 and 160x160: 360 - 320 + 20 = 60, top 505, label top 635.
     */
    private void setBtnComerciosLowResolution(final Button btnComercios,final TextView txtComercios) {
        btnComercios.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Removal of OnPreDrawListener to prevent multiple calls
                        // to this block of code
                        btnComercios.getViewTreeObserver().removeOnPreDrawListener(this);
                        buttonWidth = btnComercios.getMeasuredWidth();
                        buttonHeight = btnComercios.getMeasuredHeight();

                        // Set button margins
                        int marginRight = (int)  ((screenWidth/2)-(buttonWidth/2.0)-(buttonWidth/2.0)-(buttonWidth/4.0)-buttonWidth+(buttonWidth/4.0));
                        int marginTop = (int) ((screenHeight/2)-(buttonHeight/2.0));

                        marginTop-=55;

                        marginRight += 20;

                        setMargins(btnComercios, marginRight, marginTop, 0, 0);
                        setMargins(txtComercios, marginRight, marginTop + 130, 0, 0);

                        return true;
                    }
                });

    }


    /**
     * Forwards the URI to the host only while it is attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment fail with a
        // RuntimeException naming that context.
        if (context instanceof HomeFragment.OnFragmentInteractionListener) {
            mListener = (HomeFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so entries added earlier in the same menu pass do not stay,
        // and the two menus are then inflated in this order.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity, which onAttach requires, and called from
         * onButtonPressed with the given URI.
         */
        void onFragmentInteraction(Uri uri);
    }


}
