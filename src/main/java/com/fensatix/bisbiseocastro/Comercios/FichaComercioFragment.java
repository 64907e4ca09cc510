/*
 * Shows one business's detail screen: online it posts the business id to the API and parses the
 * JSON reply in getValues, and offline it reads a few fields from the host intent in
 * getValuesIntent, and both paths end in init, which fills the views and starts the follow-up
 * loads. Those loads are AsyncTasks whose onPostExecute callbacks write shared fields
 * (listaOfertas, listaArticulos, jsonLikes) that the list adapters and the position-based click
 * handlers then read. Offers are fetched only after the user's liked-offer reply arrives, so each
 * offer can be marked liked or not. News comes from an XML feed capped at three items.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.MyListView;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.Ofertas.OfertasActivity;
import com.fensatix.bisbiseocastro.Ofertas.Xml;
import com.fensatix.bisbiseocastro.Ofertas.XmlParserSax;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapterActivityV2;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FichaComercioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FichaComercioFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two strings in the argument bundle, read back by
     * onCreate. The business id read in onCreateView uses a different key, "id", so newInstance
     * alone does not supply it.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView imagen;
    private Metodos metodo;
    /**
     * Points at this fragment; the business share handlers start their intents through it.
     */
    public FichaComercioFragment Comercios = null;
    TagGridView listaTags;

    private MyListView list;
    protected List<Xml> xml;
    protected ComercioOfertaAdapter adapter;
    /**
     * Offer id mapped to a like count kept as a string. It is written when the user likes an offer
     * here, and CargarXml uses it to replace the server count when it rebuilds the list, so the
     * raised count shows after a reload.
     */
    protected LinkedHashMap<String, String> likesOfertas;
    private FichaComercioFragment FichaComercio;

    protected String nombre;
    protected String telefono;
    protected String web;
    protected String descripcion;
    protected String tipo;
    protected String calle;
    protected String email;
    protected String img;
    protected String localidad;
    protected String cp;
    protected String ancho;
    protected String alto;
    protected String nombreTipo;
    protected String horario;
    protected String detalle;
    /**
     * idComercio comes from the fragment argument and is sent in CargarJson and the statistics
     * calls. idCommerce (below) is the id from the JSON reply, or the "idComercio" intent extra
     * offline, and is the one matched against likes and used in the offers and news XML addresses.
     */
    protected String idComercio;
    protected String ofertas;
    protected String tipoComercio;
    protected String info;
    protected String facebook;
    protected String twitter;
    protected String instagram;
    protected String latitud;
    protected String longitud;
    protected String idUsuario;
    /**
     * Copied from the reply's "solicitudes" key. verificarComercio treats "0" as no verification
     * request yet and any other value as one already in progress.
     */
    protected String hasVerficaciones;
    /**
     * tarifas and destacado are compared with "0" in init. When both are "0" the news block is
     * hidden and, for the verified owner, the featured-business prompt is offered.
     */
    protected String tarifas;
    protected String destacado;
    protected String enlace;
    protected String verificado;
    protected String direccion;
    /**
     * Semicolon-separated tag names whose last character init drops before splitting. For example
     * "Bar;Cafe;" becomes "Bar;Cafe" and gives the menu items Bar and Cafe.
     */
    String tipos;
    protected String userCommerce;
    protected boolean likeTrue = false;
    protected String likes;
    /**
     * Raw reply of GetLikesOfertaAsync, or "" when that reply was null. CargarXml searches it for
     * each offer id.
     */
    private String jsonLikes;
    protected String views;
    protected String updated;
    protected String dias;
    protected String init;
    protected String numCreditos;


    protected Double screenWidth;
    protected Double screenHeight;

    ScrollView sv;

    private TextView txtNombre;
    private TextView txtTipoComercio;
    private TextView txtDireccion;
    private TextView txtTelefono;
    private TextView txtInfo;

    private OnFragmentInteractionListener mListener;

    private View view;

    protected ArrayList<Oferta> listaOfertas = new ArrayList<>();
    /**
     * Set from the reply's "id" key in getValues or from the "idComercio" extra offline. The likes
     * tasks, the offers request and the news address all read it.
     */
    private String idCommerce;
    /**
     * Set true by both CargarXml and CargarXmlNoticias once they have built and attached their
     * adapters.
     */
    protected Boolean asyncTaskFinish = false;

    protected TagsAdapter adapterTags;
    protected DefaultAdapterActivityV2 adapterV2;
    private MyListView listaNoticias;

    protected List<com.fensatix.bisbiseocastro.XmlGenerico.Xml> xmlNoticias;
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    /**
     * Tags in the order they were added to the popup menu. onItemClick turns a menu item id into
     * an index here by subtracting one.
     */
    ArrayList<Tag> listaTagsArray = new ArrayList<>();
    int contGlobalOfertas = 0;

    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Hold the news item and view whose screenshot waits on the storage permission answer.
     * onRequestPermissionsResult reads them back when the grant arrives.
     */
    int globalPosition;
    View globalView;
    public static final int REQUEST_CALL_PHONE=1;

    public FichaComercioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FichaComercioFragment.
     */
    public static FichaComercioFragment newInstance(String param1, String param2) {
        // The strings go in an argument Bundle through setArguments, so the framework can restore
        // them when it recreates the fragment with the empty constructor.
        FichaComercioFragment fragment = new FichaComercioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments both parameters stay null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ficha_comercio, container, false);

        // The filter and the CheckConnectivity receiver are built here for the connectivity-change
        // action string declared above.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // Kept so the inner task classes can pass this fragment to the list adapters as their
        // callback target.
        FichaComercio = this;
        sv = (ScrollView) view.findViewById(R.id.scroll);
        // The Comercio holder must exist before init runs, because init writes name, phone and
        // address into it and the share handlers read them back from it.
        comercio = new Comercio();
        Comercios = this;
        metodo = new Metodos();
        // A new map per view, so offer likes recorded locally last only as long as this view.
        likesOfertas = new LinkedHashMap<>();
        // getArguments() must be non-null here. The id is later posted by CargarJson as "codigo".
        idComercio = getArguments().getString("id");
        // The user id from the "IMEI" preferences file, or "" if it is absent. init compares it
        // with the business owner before offering the featured prompt.
        SharedPreferences preferences = getContext().getSharedPreferences("IMEI", 0);
        idUsuario = preferences.getString("id", "");

        Log.e("EL ID COMMERCE", "|" + idComercio + "|");

        txtNombre = (TextView) view.findViewById(R.id.nombreComercio);
        txtTipoComercio = (TextView) view.findViewById(R.id.tipoComercio);
        txtDireccion = (TextView) view.findViewById(R.id.direccion);
        txtTelefono = (TextView) view.findViewById(R.id.telefono);
        txtInfo = (TextView) view.findViewById(R.id.informacion);

        imagen = (ImageView) view.findViewById(R.id.imagen);

        list = (MyListView) view.findViewById(R.id.listaOfertas);
        listaNoticias = (MyListView) view.findViewById(R.id.listaNoticias);

        // Screen sizes are stored for init, which uses them to size the downloaded business image.
        screenHeight = Metodos.getScreenHeight(getContext());
        screenWidth = Metodos.getScreenWidth(getContext());

        // Online, the details are fetched first and init runs inside getValues once the reply is
        // parsed. Offline, getValuesIntent fills a reduced set from the intent and calls init at
        // once. The buttons below are wired in either case before any reply arrives.
        if (Metodos.isInternetconnected(getContext())) {
            new CargarJson() {
                @Override
                protected void onPostExecute(String json) {
                    if (!isAdded()) return;
                    try {
                        // Runs when the request returns, so every field is filled before the
                        // check below. Any failure closes the host activity.
                        if (json != null && (!json.trim().equals("[]") || !json.trim().equals(""))) {
                            getValues(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().finish();
                    }
                    // getValues sets tipoComercio from "nombreTipo", so this hides the type line
                    // when that value is missing or is the text "null".
                    if (tipoComercio == null || tipoComercio.equals("null")) {
                        view.findViewById(R.id.tipoComercio).setVisibility(View.GONE);
                    }
                }
            }.execute();
        } else {
            // init hides the type line here, as tipoComercio is not among the extras.
            getValuesIntent();
        }
        // The share handlers read comercio and enlace at tap time, so a tap before the reply has
        // arrived uses whatever those fields hold then.
        view.findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonTwitterPressed();
            }
        });
        view.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonFacebookPressed();
            }
        });
        view.findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonWhatsappPressed();
            }
        });

        // The root view is passed, so the screenshot covers the whole fragment layout.
        view.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonCameraPressed(view);
            }
        });

        // Only the presence of the "miFicha" extra on the host intent matters, not its value. When
        // it is present the scroll view jumps to the bottom.
        if (getActivity().getIntent().getStringExtra("miFicha") != null) {
            sv.fullScroll(View.FOCUS_DOWN);
        }
        return view;
    }

    /**
     * Offline fallback. Name, phone, address, coordinates, id and info come from the host intent
     * extras. verificado is set to "0", so init takes its unverified paths: the views and likes
     * box and the news block are hidden.
     */
    private void getValuesIntent() {
        nombre = getActivity().getIntent().getStringExtra("nombreComercio");
        telefono = getActivity().getIntent().getStringExtra("telefono");
        direccion = getActivity().getIntent().getStringExtra("direccion");
        latitud = getActivity().getIntent().getStringExtra("latitud");
        longitud = getActivity().getIntent().getStringExtra("longitud");
        idCommerce = getActivity().getIntent().getStringExtra("idComercio");
        info = getActivity().getIntent().getStringExtra("info");
        verificado = "0";
        init(getResources());
    }

    private Comercio comercio;

    /**
     * Screenshot of the whole business screen. It asks for storage permission, logs the statistic,
     * and then runs a 500 ms fade on the root view. Capturing, stamping and saving all happen in
     * onAnimationStart, and onAnimationEnd restores visibility and frees the sound.
     */
    public void onButtonCameraPressed(View viewParam) {
        // The permission request returns at once. The capture below goes on in the same call
        // whatever the user answers.
        requestStoragePermission();
        final View capturedView = viewParam;
        Comercio tempValues = comercio;
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "2", getContext());
        // The root is made visible first so the fade starts from a shown view.
        view.setVisibility(View.VISIBLE);
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        // Fades from fully opaque (1.0) to fully transparent (0.0).
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
// Prepare the Animation
        animation.setDuration(500);
// Set animation listener
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The root is set GONE when the fade starts and set VISIBLE again in
                // onAnimationEnd. The sound plays while the capture is written.
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap bitmap = getBitmapFromView(capturedView);
                // Business and news captures go through writeTextOnDrawable before saving. Offer
                // captures skip this step.
                bitmap = Metodos.writeTextOnDrawable(bitmap, getResources(), getContext());
                String titulo = Metodos.filterNameTitulo(tempValues.getNombreComercio());
                // Keeps at most 15 characters of the filtered name. For example
                // "PanaderiaLaEspiga" (17) becomes "PanaderiaLaEspi", and the file is
                // "Comercio_PanaderiaLaEspi.png". Two businesses whose names share those 15
                // characters write to the same file.
                if (titulo.length() > 15) {
                    titulo = titulo.substring(0, 15);
                }
                String nombreImagen = "Comercio_" + titulo + ".png";
                FileOutputStream outputStream = null;
                File file = null;
                // External storage is used only when it is both writable and readable. Otherwise
                // the same file name is created in the app's private files directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/Fensatix/");
                    // mkdirs returns false when the folder already exists; the result is not
                    // checked, and creating the File below works either way.
                    dir.mkdirs();
                    file = new File(dir, nombreImagen);
                } else {
                    Context contextParam = getContext();
                    File dir = new File(contextParam.getFilesDir().getAbsolutePath());
                    dir.mkdirs();
                    file = new File(contextParam.getFilesDir(), nombreImagen);
                }
                // PNG is lossless, so the quality value 100 has no effect. The inner finally
                // closes the stream even if compress or flush throws. The outer catch then records
                // the error and returns, so a failed write never reaches addImageToGallery.
                try {
                    outputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Builds a message of the form "Error en class java.io.IOException (m)", where
                    // m is the method name in the first stack frame. The exception message is sent
                    // as the detail.
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String detalle = e.getMessage();
                    metodo.addError(error, detalle, 0);
                    return;
                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The player is stopped and released after every capture, and each tap creates a
                // new one through MediaPlayer.create.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do Nothing
            }
        });

        // Starting the animation triggers onAnimationStart, which is where the file is written.
        view.startAnimation(animation);
    }

    /**
     * Shares the business name as the text and enlace as the link. The fourth statistic argument
     * is "3" here, "4" for Facebook, "5" for WhatsApp, "6" for the phone and "2" for the camera.
     * The intent is started only when Metodos returns one.
     */
    public void onButtonTwitterPressed() {
        Comercio tempValues = comercio;
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getNombreComercio());
        mapa.put("imagen", "");
        mapa.put("url", enlace);
        mapa.put("usuario", "");
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "3", getContext());
        if (Metodos.getTwitterIntent(getActivity(), mapa) != null) {
            Comercios.startActivity(Metodos.getTwitterIntent(getActivity(), mapa));
        }
    }

    /**
     * enlace is passed as the task's only parameter and read there as aurl[0]. Because
     * doInBackground is overridden to catch everything, onPostExecute always receives a string.
     */
    public void onButtonWhatsappPressed() {
        final Comercio comercio = this.comercio;
        // The share continues once the shortened link returns, which replaces enlace. If the task
        // throws, it returns its input, so enlace keeps its current value.
        new FichaComercioFragment.DownloadFileAsync() {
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
                if (!isAdded()) return;
                enlace = resultado;
                compartirWhatsapp(comercio);
            }
        }.execute(enlace);
    }

    /**
     * Unlike the Twitter and Facebook shares, this map leaves "texto" empty and puts the
     * promotional message under "newTxt". The link is the enlace already replaced by the
     * shortening task.
     */
    private void compartirWhatsapp(Comercio comercio) {
        String txt = "";
        txt = "Hola, he encontrado este negocio con Fensatix " + Metodos.getNombreApp() + ": \n" +
                comercio.getNombreComercio() + "\n" + comercio.getDireccion() + "\n" + comercio.getTelefono() + "\n";
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", "");
        mapa.put("imagen", "");
        mapa.put("url", enlace);
        mapa.put("usuario", "");
        mapa.put("newTxt", "Comercio publicado en la Guía de Comercios de Fensatix " + Metodos.getNombreApp() + "\n\nDescarga la aplicación desde https://guia.comercios-locales.example/tienda-app.php");
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "5", getContext());
        if (Metodos.getWhatsappIntent(getActivity(), mapa) != null) {
            Comercios.startActivity(Metodos.getWhatsappIntent(getActivity(), mapa));
        }
    }

    /**
     * Same map layout as the Twitter share: business name as the text and the current enlace as
     * the link.
     */
    public void onButtonFacebookPressed() {
        Comercio comercio = this.comercio;
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", comercio.getNombreComercio());
        mapa.put("imagen", "");
        mapa.put("url", enlace);
        mapa.put("usuario", "");
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "4", getContext());
        if (Metodos.getFacebookIntent(getActivity(), mapa) != null) {
            Comercios.startActivity(Metodos.getFacebookIntent(getActivity(), mapa));
        }
    }

    /**
     * Renders a laid-out view into a new ARGB_8888 bitmap of its current size: first the
     * background drawable, then the view itself. The view must have non-zero width and height,
     * because Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // Without a background the new ARGB bitmap would start fully transparent; white gives
            // the saved PNG a solid base.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * telefonoIntent is the "tel:" URI built in init. ACTION_DIAL only opens the dialer with the
     * number filled in, and showDialog asks before doing even that. Any exception while building
     * the intent or dialog is printed, and nothing else happens.
     */
    public void onButtonPhonePressed(final String telefonoIntent, String nombreComercio, String numeroTelefono) {
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "6", getContext());
        try {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(telefonoIntent));
            showDialog(numeroTelefono, nombreComercio, callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, name "Bar Sol" and phone "123456789" give "Llamar a Bar Sol (123456789)". The
     * "No" button has a null listener, so it only dismisses the dialog.
     */
    private void showDialog(String telefono, String nombreComercio, final Intent callIntent) {
        new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.bocadillo)
                .setMessage("Llamar a " + nombreComercio + " (" + telefono + ")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(callIntent);
                    }
                }).setNegativeButton("No", null).show();
    }

    /**
     * Reached from the ownership prompt. With no pending request ("0") and a connection,
     * IsFullRegisterAsync chooses between the business-registration and user-registration dialogs.
     * Offline, or with a request pending, an information dialog whose OK button does nothing else
     * is shown.
     */
    private void verificarComercio() {
        if (hasVerficaciones.equals("0")) {
            if (Metodos.isInternetconnected(getContext())) {
                new IsFullRegisterAsync().execute();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Debe estar conectado a la red para poder verificar un negocio")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(null)
                    .setMessage("El negocio: " + nombre + " se encuentra en proceso de verificación.")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        }

    }

    /**
     * Fills the views from the fields set by getValues or getValuesIntent and starts the dependent
     * loads: image, the user's likes, news and offers. It must run after those fields are set.
     * initOnce also reaches it after each like, and the listeners set here then replace the
     * earlier ones.
     */
    private void init(Resources r) {
        // The share handlers read the business name, phone and address from this holder.
        comercio.setNombreComercio(nombre);
        comercio.setTelefono(telefono);
        comercio.setDireccion(direccion);
        // Online, info holds the "verificado" value, so any non-empty value other than "0" takes
        // the verified branch. In that branch the text shown is switched to descripcion.
        if (info != null && !info.equals("") && !info.equals("0")) {
            view.findViewById(R.id.close).setVisibility(View.GONE);
            info = descripcion;
            txtInfo.setTextColor(r.getColor(R.color.gray_medium_dark));
            txtInfo.setTypeface(null, Typeface.NORMAL);
            txtInfo.setText(info);

            // The "more info" box stays only if at least one of schedule, detail, web, email or
            // the three social links has non-blank text. A null field counts as blank in this
            // check.
            if (horario != null && !horario.trim().equals("")
                    || detalle != null && !detalle.trim().equals("")
                    || web != null && !web.trim().equals("")
                    || email != null && !email.trim().equals("")
                    || facebook != null && !facebook.trim().equals("")
                    || twitter != null && !twitter.trim().equals("")
                    || instagram != null && !instagram.trim().equals("")) {
                view.findViewById(R.id.cajaMasInfo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Inflate the dialog with custom view
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                        // Each tap inflates a new modal built from the field values current at
                        // that moment.
                        View mView = getLayoutInflater().inflate(R.layout.modal_info_comercio, null);

                        ((TextView) mView.findViewById(R.id.nombreComercio)).setText(nombre);

                        ((TextView) mView.findViewById(R.id.horario)).setText(horario);
                        // A blank schedule hides both its label and its value.
                        if (horario.trim().equals("")) {
                            mView.findViewById(R.id.textView12).setVisibility(View.GONE);
                            ((TextView) mView.findViewById(R.id.horario)).setVisibility(View.GONE);
                        }

                        TextView txtWeb = ((TextView) mView.findViewById(R.id.web));
                        txtWeb.setText(web);
                        // Web text opens in the in-app Navegador only when it is non-blank; a
                        // blank value hides the label and the value instead.
                        if (!web.trim().equals("")) {
                            txtWeb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), Navegador.class);
                                    intent.putExtra("url", web);
                                    intent.putExtra("anterior", nombre);
                                    startActivity(intent);
                                }
                            });
                        }
                        if (web.trim().equals("")) {
                            mView.findViewById(R.id.textView16).setVisibility(View.GONE);
                            ((TextView) mView.findViewById(R.id.web)).setVisibility(View.GONE);
                        }

                        TextView txtEmail = ((TextView) mView.findViewById(R.id.email));
                        txtEmail.setText(email);
                        // A blank email hides both its label and its value, the same way the web
                        // entry is handled.
                        if (email.trim().equals("")) {
                            mView.findViewById(R.id.textView18).setVisibility(View.GONE);
                            ((TextView) mView.findViewById(R.id.email)).setVisibility(View.GONE);
                        }

                        if (detalle != null && !detalle.trim().equals("")) {
                            ((TextView) mView.findViewById(R.id.info)).setText(detalle);
                        } else {
                            mView.findViewById(R.id.textView58).setVisibility(View.GONE);
                        }


                        // All five icons start hidden, and only Facebook, Twitter and Instagram
                        // are shown again, each one only when its link is non-blank. The Google
                        // and Pinterest icons stay hidden.
                        ImageView btnFacebook = (ImageView) mView.findViewById(R.id.btnFacebook);
                        ImageView btnTwitter = (ImageView) mView.findViewById(R.id.btnTwitter);
                        ImageView btnGoogle = (ImageView) mView.findViewById(R.id.btnGoogle);
                        ImageView btnInsta = (ImageView) mView.findViewById(R.id.btnInsta);
                        ImageView btnPinterest = (ImageView) mView.findViewById(R.id.btnPinterest);
                        btnFacebook.setVisibility(View.GONE);
                        btnTwitter.setVisibility(View.GONE);
                        btnGoogle.setVisibility(View.GONE);
                        btnInsta.setVisibility(View.GONE);
                        btnPinterest.setVisibility(View.GONE);

                        if (!facebook.trim().equals("")) {
                            btnFacebook.setVisibility(View.VISIBLE);
                            btnFacebook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), Navegador.class);
                                    intent.putExtra("url", facebook);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }

                        if (!twitter.trim().equals("")) {
                            btnTwitter.setVisibility(View.VISIBLE);
                            btnTwitter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), Navegador.class);
                                    intent.putExtra("url", twitter);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }

                        if (!instagram.trim().equals("")) {
                            btnInsta.setVisibility(View.VISIBLE);
                            btnInsta.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), Navegador.class);
                                    intent.putExtra("url", instagram);
                                    intent.putExtra("anterior", "Navegador");
                                    startActivity(intent);
                                }
                            });
                        }

                        // The social heading is hidden only when all three links are blank.
                        if (facebook.trim().equals("")
                                && instagram.trim().equals("")
                                && twitter.trim().equals("")) {
                            mView.findViewById(R.id.textView57).setVisibility(View.GONE);
                        }

                        // The close button is wired after show(). It cancels this dialog instance,
                        // held in the final local.
                        Button mButtonOK = (Button)mView.findViewById(R.id.btnClose);
                        mBuilder.setView(mView);
                        final AlertDialog dialog = mBuilder.create();
                        dialog.show();
                        mButtonOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                    }
                });
            } else {
                view.findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
            }

            // Here info holds descripcion, so a blank description hides the whole info box.
            if (info.trim().equals("")) {
                view.findViewById(R.id.cajaInfo).setVisibility(View.GONE);
            }
        } else {
            // Unverified business. The info text becomes an ownership question, and tapping it or
            // the close icon calls verificarComercio. The "more info" box is hidden.
            info = "¿Eres el propietario de este negocio?";
            txtInfo.setText(info);
            view.findViewById(R.id.informacion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verificarComercio();
                }
            });
            view.findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
            view.findViewById(R.id.close).setVisibility(View.VISIBLE);
            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verificarComercio();
                }
            });
        }

        // Offline, the info box and the offers header box are hidden whatever branch ran above.
        if (!Metodos.isInternetconnected(getContext())) {
            view.findViewById(R.id.cajaInfo).setVisibility(View.GONE);
            view.findViewById(R.id.cajaTxt).setVisibility(View.GONE);
        }

        txtNombre.setText(nombre);
        // The type line is hidden for null, blank or the text "null", which is how getValues
        // receives a JSON null.
        if (tipoComercio == null || tipoComercio.trim().equals("") || tipoComercio.trim().equals("null")) {
            txtTipoComercio.setVisibility(View.GONE);
        } else {
            txtTipoComercio.setText(tipoComercio);
        }
        txtDireccion.setText(direccion);
        // A blank phone shows a fixed message. The tap listener further down is attached only when
        // the phone is non-blank.
        if (telefono.trim().equals("")) {
            txtTelefono.setText("Teléfono no disponible");
        } else {
            txtTelefono.setText(telefono);
        }

        // The image is downloaded only when online and when img is non-blank, is not the fixed
        // address string compared here, and is not the text "null". Otherwise the ImageView is
        // hidden.
        if (Metodos.isInternetconnected(getContext())) {
            if (img != null && !img.trim().equals("") && !img.trim().equals("http://app.comercios-locales.example/") && !img.trim().equals("null")) {
                new DownloadImageAsync() {
                    @Override
                    protected void onPostExecute(Bitmap bit) {
                        // Sized when the download finishes. A null bitmap leaves the ImageView as
                        // it is in the layout.
                        if (bit != null) {
                            imagen.setImageBitmap(bit);
                            // The height comes from Metodos.calcularHeightImagen using screen and
                            // bitmap sizes, and the width is the screen width. The scroll runnable
                            // further down reads this height.
                            Double widthImage = (double) bit.getWidth();
                            Double heightImage = (double) bit.getHeight();
                            Double alturaImg = Metodos.calcularHeightImagen(screenWidth, screenHeight, widthImage, heightImage);
                            imagen.getLayoutParams().height = alturaImg.intValue();
                            imagen.getLayoutParams().width = screenWidth.intValue();
                        }
                    }
                }.execute();
            } else {
                imagen.setVisibility(View.GONE);
            }
        } else {
            imagen.setVisibility(View.GONE);
        }

        LinearLayout cajaTxt = (LinearLayout) view.findViewById(R.id.cajaTxt);
        LinearLayout cajaNoOfertas = (LinearLayout) view.findViewById(R.id.cajaNoOfertas);
        TextView likesNumber = (TextView) view.findViewById(R.id.likesNumber);
        TextView viewsNumber = (TextView) view.findViewById(R.id.viewsNumber);
        ImageView imgLike = (ImageView) view.findViewById(R.id.imgLike);
        ImageView viewsImage = (ImageView) view.findViewById(R.id.viewsImage);
        try {
            // likes and views are shown as the server sent them. On the offline path they are null
            // and setText shows nothing.
            likesNumber.setText(likes);
            viewsNumber.setText(views);
            viewsNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the count and its icon open the same statistics dialog, built from the
                    // business fields.
                    onViewsPressed(idComercio, views, updated, nombre, dias, init);
                }
            });
            viewsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewsPressed(idComercio, views, updated, nombre, dias, init);
                }
            });

            //Cargar los likes del usuario
            new GetLikesUserAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    if (!isAdded()) return;
                    try {
                        // The raw likes response is searched for this business id as a whole id. On a match
                        // the liked icon is shown and tapping does nothing, so this screen never sends a
                        // second like. A null response throws here and is caught below.
                        if (Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(idCommerce) + "(?![A-Za-z0-9])").matcher(resultado).find()) {
                            // Liked state: the icon shows the liked picture, and its listener is
                            // replaced by one that does nothing.
                            Picasso.with(getActivity()).load(R.mipmap.ic_like).into(imgLike);
                            imgLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        } else {
                            Picasso.with(getActivity()).load(R.mipmap.ic_unlike).into(imgLike);
                            imgLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // onLikePressed does not use the position argument, so 0 is
                                    // passed.
                                    onLikePressed(0, true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The views and likes box is shown only for verified businesses.
        if (verificado.equals("0")) {
            view.findViewById(R.id.cajaViewsLikes).setVisibility(View.GONE);
        }

        // This local txtInfo is the offers header (R.id.txtInfo). It hides the field of the same
        // name, which is bound to R.id.informacion.
        TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);

        // News is shown only for a verified business that has a non-"0" value in tarifas or
        // destacado. Because of the short-circuit, tarifas is never read when verificado is "0".
        if (verificado.equals("0") || (tarifas.equals("0") && destacado.equals("0"))) {
            view.findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
        } else {
            if (Metodos.isInternetconnected(getContext())) {
                listaNoticias.setVisibility(View.VISIBLE);
                Random rand = new Random();
                // nextInt(15) returns 0 to 14, so the rand value is 65 to 79. For example, 3 gives
                // "?rand=68", so successive loads may request different addresses.
                String urlNoticias = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_fb_comercio_" + idCommerce + "_" + Metodos.getCodigoApp() + ".xml?rand=" + (rand.nextInt(15) + 65);

                setListDataV2(urlNoticias);
            } else {
                view.findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
            }
        }

        if (ofertas != null && !ofertas.trim().equals("0")) {
            if (Metodos.isInternetconnected(getContext())) {
                // A business with offers hides the button row, turns the header yellow with the
                // offers title, and loads its list through setListDataNew, which first fetches the
                // user's liked offers.
                view.findViewById(R.id.cajaBtns).setVisibility(View.GONE);
                cajaTxt.setBackgroundColor(getResources().getColor(R.color.yellow));
                txtInfo.setText("OFERTAS Y NOVEDADES");
                txtInfo.setTextSize(18);
                cajaNoOfertas.setVisibility(View.GONE);
                String url = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/ofertas_" + idCommerce + "_" + Metodos.getCodigoApp() + ".xml";
                Log.e("URL DEL XML DE OFERTAS", url);
                setListDataNew(url);
            }
        } else if (Metodos.isInternetconnected(getContext())) {
            // With no offers of its own, the town-wide offers XML decides the empty state. If that
            // feed has entries, the list is hidden and the no-offers box opens OfertasActivity. If
            // it is empty, null or fails, both are hidden.
            new CargarXmlOfertasAsync() {
                @Override
                protected void onPostExecute(List<Xml> ofertasPuebloIntent) {
                    try {
                        if (ofertasPuebloIntent != null && ofertasPuebloIntent.size() > 0) {
                            list.setVisibility(View.GONE);
                            cajaNoOfertas.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), OfertasActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            list.setVisibility(View.GONE);
                            cajaNoOfertas.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        list.setVisibility(View.GONE);
                        cajaNoOfertas.setVisibility(View.GONE);
                    }
                }
            }.execute(Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/ofertas_comercios_" + Metodos.getCodigoApp() + ".xml");
        } else {
            list.setVisibility(View.GONE);
            cajaNoOfertas.setVisibility(View.GONE);
        }

        // Only the ends are trimmed. For example " 123456789 " gives "tel:123456789", while inner
        // spaces stay as they are.
        final String tel = "tel:" + telefono.trim();

        // Tapping the address opens Mapa with the coordinates and address strings as they were
        // received.
        txtDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Mapa.class);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("direccion", direccion);
                startActivity(intent);
            }
        });

        if (!telefono.trim().equals("")) {
            txtTelefono.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonPhonePressed(tel, nombre, telefono);
                }
            });
        }
        // Posting the runnable delays it until the view has been laid out. The image height is
        // read when the runnable runs, which may be before DownloadImageAsync has resized it.
        // Above 300 px the view scrolls to 250, otherwise to the top.
        sv.post(new Runnable() {
            @Override
            public void run() {
                if (imagen.getLayoutParams().height > 300) {
                    sv.scrollTo(0, 250);
                } else {
                    sv.scrollTo(0, 0);
                }
            }
        });
        // For example "Bar;Cafe;" is cut to "Bar;Cafe" and split into two tags. The dropdown is
        // hidden when tipos is null or blank.
        if (tipos != null && tipos.length() > 0 && !tipos.trim().equals("")) {
            tipos = tipos.substring(0, tipos.length() - 1);
            final String[] tiposComercios = tipos.split(";");
            final LinearLayout cajaDesplegable = (LinearLayout) view.findViewById(R.id.desplegableTags);
            cajaDesplegable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is rebuilt on every tap. Item ids and orders start at 1 and follow
                    // the split order, and each entry also adds a Tag to listaTagsArray.
                    PopupMenu popup = new PopupMenu(getContext(), cajaDesplegable);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            // For example the first item, id 1, calls onItemClick(0). The return
                            // value false leaves normal menu handling in place.
                            onItemClick((id - 1));
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    int aux = 1;
                    for (final String key : tiposComercios) {
                        Tag tag = new Tag();
                        tag.setTitulo(key.trim());
                        listaTagsArray.add(tag);
                        menu.add(0, aux, aux, key);
                        aux++;
                    }
                    popup.show();
                }
            });
        } else {
            view.findViewById(R.id.desplegableTags).setVisibility(View.GONE);
        }
        Log.e("TETTETET", "TETETETETET");
        // The else branch, the featured prompt, runs only when the business is verified, the
        // current user is its owner, and both tarifas and destacado are "0". In every other case
        // the values are only logged.
        if (verificado.equals("0") || !userCommerce.equals(idUsuario) || !tarifas.equals("0") || !destacado.equals("0")) {
            Log.e("DATA", "VERIFICADO: " + verificado + " || idUsuario: " + idUsuario + " || userCommerce: " + userCommerce);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.icono_mapa_destacado)
                    .setTitle(null)
                    .setCancelable(false)
                    .setMessage("¿Quieres aparecer como negocio destacado?")
                    .setNegativeButton("No, gracias.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The business id is Base64-encoded through Metodos and added as the
                            // query value. The page opens in Navegador. Because the dialog is not
                            // cancelable, only its two buttons close it.
                            String url = "https://guia.comercios-locales.example/tarifa-low-cost.php?comercio=" + Metodos.codificarBase64(idComercio);
                            Intent intent = new Intent(getActivity(), Navegador.class);
                            intent.putExtra("url", url);
                            intent.putExtra("anterior", "Ficha Comercio");
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Statistics dialog for one offer in listaOfertas. dias must be an integer string, because
     * Integer.parseInt is applied to it. 1 gives "en 1 día" and any other number the plural form,
     * for example "en 3 días".
     */
    public void onViewsOfertasPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);
        final String id = tempValues.getId();
        String oferta = tempValues.getTitle();
        final String likeNumber = tempValues.getViewsNumber();
        String updated = tempValues.getUpdated();
        String init = tempValues.getFechaInit();
        int dias = Integer.parseInt(tempValues.getDias());
        final String trozoFinal = " vistas e interacciones";
        // For example title "2x1" with 12 views gives "La oferta: "2x1"", a blank line, and then
        // "Ha tenido 12 vistas e interacciones".
        final String info = "La oferta: \"" + oferta + "\"\n\nHa tenido " + likeNumber + trozoFinal;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        // The positive button has no text and shows only the cross icon. Like any AlertDialog
        // button, tapping it dismisses the dialog.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));

        final View viewDialog = getLayoutInflater().inflate(R.layout.modal_vistas, null);

        TextView txtLikeNumber = ((TextView) viewDialog.findViewById(R.id.viewsNumber));
        txtLikeNumber.setText(likeNumber);

        TextView txtInfo = ((TextView) viewDialog.findViewById(R.id.txtInfo));
        txtInfo.setText(info);

        TextView txtFecha = ((TextView) viewDialog.findViewById(R.id.txtFecha));
        txtFecha.setText("Hasta: " + updated);

        TextView txtFechaDesde = ((TextView) viewDialog.findViewById(R.id.txtFechaDesde));
        txtFechaDesde.setText("Desde: " + init);

        TextView txtDias = ((TextView) viewDialog.findViewById(R.id.dias));
        String mensajeDias = "";
        if (dias == 1) {
            mensajeDias = "en " + dias + " día";
        } else {
            mensajeDias = "en " + dias + " días";
        }
        txtDias.setText(mensajeDias);

        builder.setView(viewDialog);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Acts only on offers marked "0", which CargarXml uses for offers not found in the likes
     * reply. likeNumber must be an integer string.
     */
    public void onLikeOfertasPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);
        final String id = tempValues.getId();
        int numero = Integer.parseInt(tempValues.getLikeNumber());
        if (tempValues.getLike().equals("0")) {
            //Guardo en el mapa la oferta con su id
            if (likesOfertas.containsKey(id)) {
                likesOfertas.remove(id);
            } else {
                likesOfertas.put(id, "" + (numero + 1));
            }

            SetLikeOfertaAsync setLikeOferta = new SetLikeOfertaAsync();
            setLikeOferta.execute(id);
        }
    }


    /**
     * News is parsed from the given XML address by CargarXmlNoticias, off the main thread.
     */
    private void setListDataV2(String url) {
        Log.e("URL DE NOTICIAS COM", "|" + url + "|");
        new FichaComercioFragment.CargarXmlNoticias().execute(url);
    }


    /**
     * url is captured by the anonymous task and handed to CargarXml only after the likes reply
     * returns.
     */
    private void setListDataNew(String url) {
        new GetLikesOfertaAsync() {
            @Override
            protected void onPostExecute(String likesOfertaString) {
                try {
                    // The user's liked offers are fetched and stored in jsonLikes before CargarXml
                    // starts, because its onPostExecute reads jsonLikes to mark each offer.
                    // Reversing these steps would let the parser run against a null or stale
                    // value. CargarXml is started here, once the request has returned.
                    Log.e("LOS LIKES RIO SON", "|" + likesOfertaString + "|");
                    jsonLikes = likesOfertaString != null ? likesOfertaString : "";
                    new FichaComercioFragment.CargarXml().execute(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }

    /**
     * Business version of the statistics dialog. The id parameter is not read. dias is parsed only
     * to choose between "día" and "días", and the text shown keeps the original string.
     */
    public void onViewsPressed(String id, String likeNumber, String updated, String nombre, String dias, String init) {

        final String info = "El comercio: \"" + nombre + "\"\n\nHa tenido " + likeNumber + " vistas e interacciones";

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));

        final View viewDialog = getLayoutInflater().inflate(R.layout.modal_vistas, null);

        TextView txtLikeNumber = ((TextView) viewDialog.findViewById(R.id.viewsNumber));
        txtLikeNumber.setText(likeNumber);

        TextView txtInfo = ((TextView) viewDialog.findViewById(R.id.txtInfo));
        txtInfo.setText(info);

        TextView txtFecha = ((TextView) viewDialog.findViewById(R.id.txtFecha));
        txtFecha.setText("Hasta: " + updated);

        TextView txtFechaDesde = ((TextView) viewDialog.findViewById(R.id.txtFechaDesde));
        txtFechaDesde.setText("Desde: " + init);

        TextView txtDias = ((TextView) viewDialog.findViewById(R.id.dias));
        String mensajeDias = "";
        // dias must be an integer string, because parseInt throws NumberFormatException otherwise.
        // For example "1" gives "en 1 día".
        if (Integer.parseInt(dias) == 1) {
            mensajeDias = "en " + dias + " día";
        } else {
            mensajeDias = "en " + dias + " días";
        }
        txtDias.setText(mensajeDias);

        builder.setView(viewDialog);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Repeats the online load from onCreateView without its own type-line step, which init already
     * covers. onLikePressed uses it after a like so the counts and the liked icon are rebuilt from
     * a fresh reply.
     */
    private void initOnce() {
        if (Metodos.isInternetconnected(getContext())) {
            new CargarJson() {
                @Override
                protected void onPostExecute(String json) {
                    if (!isAdded()) return;
                    try {
                        if (json != null && (!json.trim().equals("[]") || !json.trim().equals(""))) {
                            getValues(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().finish();
                    }
                }
            }.execute();
        } else {
            getValuesIntent();
        }
    }

    /**
     * Only like == true does anything. The like is posted for idCommerce, and when the reply
     * arrives initOnce reloads the screen so the liked icon is shown.
     */
    public void onLikePressed(int position, boolean like) {
        final String code = idCommerce;
        if (like) {
            likeTrue = true;
            new SetLikeComercioAsync() {
                @Override
                protected void onPostExecute(String respuesta) {
                    if (!isAdded()) return;
                    try {
                        initOnce();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute(code);
        }
    }

    /**
     * Request code 123 is used by both permission helpers. The fragment receives the result here
     * only for the fragment-level request in requestStoragePermission(int, View), and on a grant
     * it runs the news capture saved in globalPosition and globalView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==123){
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                onButtonComercioNoticiaCameraPressed(globalPosition, globalView);
            }else{
                new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        }
    }

    /**
     * Before API 23, storage permission is granted at install, so no check is made. The request
     * goes through the activity, so its answer is delivered to the activity rather than to this
     * fragment.
     */
    private void requestStoragePermission(){
        if(Build.VERSION.SDK_INT>=23){
            //Check to see if we already have permission for storage
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                //We don't have permission, so prompt the user
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves the target first so onRequestPermissionsResult can resume the capture. If the
     * permission is already granted, or the API is below 23, the capture runs at once.
     */
    public void requestStoragePermission(int position, View viewParam) {
        globalPosition = position;
        globalView = viewParam;
        if(Build.VERSION.SDK_INT>=23){
            //Check to see if we already have permission for storage
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                //We don't have permission, so prompt the user
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }else{
                onButtonComercioNoticiaCameraPressed(position, viewParam);
            }
        }else{
            onButtonComercioNoticiaCameraPressed(position, viewParam);
        }
    }

    /**
     * Offer version of the screenshot flow, indexed into listaOfertas. It logs the statistic
     * against the offer id and saves the plain view capture without stamping text on it.
     */
    public void onButtonCameraOfertPressed(final int position, View viewParam) {
        requestStoragePermission();
        final View capturedView = viewParam;
        Oferta tempValues = listaOfertas.get(position);
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "2", getContext());
        view.setVisibility(View.VISIBLE);
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
// Prepare the Animation
        animation.setDuration(500);
// Set animation listener
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap bitmap = getBitmapFromView(capturedView);
                // A title that arrives as the text "null" is replaced by the filtered description.
                // The result is then cut to 15 characters for the "Oferta_" file name.
                String titulo = Metodos.filterNameTitulo(tempValues.getTitle());
                if (titulo.equals("null")) {
                    titulo = Metodos.filterNameTitulo(tempValues.getDescription());
                }
                if (titulo.length() > 15) {
                    titulo = titulo.substring(0, 15);
                }
                String nombreImagen = "Oferta_" + titulo + ".png";
                FileOutputStream outputStream = null;
                File file = null;
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    file = new File(dir, nombreImagen);
                } else {
                    Context contextParam = getContext();
                    File dir = new File(contextParam.getFilesDir().getAbsolutePath());
                    dir.mkdirs();
                    file = new File(contextParam.getFilesDir(), nombreImagen);
                }
                try {
                    outputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String detalle = e.getMessage();
                    metodo.addError(error, detalle, 0);
                    return;
                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do Nothing
            }
        });

        view.startAnimation(animation);
    }

    /**
     * Shares the offer's own link without shortening it. Statistics are logged against the offer
     * id, with "3" as the action value, as in the business Twitter share.
     */
    public void onButtonTwitterOfertPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitle());
        mapa.put("imagen", "");
        mapa.put("url", tempValues.getEnlace());
        mapa.put("usuario", "");
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "3", getContext());
        if (Metodos.getTwitterIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getTwitterIntent(getContext(), mapa));
        }
    }

    /**
     * The link shortened here belongs to the offer, so the fragment's enlace field stays
     * unchanged.
     */
    public void onButtonWhatsappOfertPressed(int position) {
        final Oferta tempValues = listaOfertas.get(position);
        // The share continues once the link is shortened. On failure the original, unshortened
        // link is shared instead.
        new FichaComercioFragment.DownloadFileAsync() {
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
            protected void onPostExecute(String enlace) {
                // The fragment may have been detached while the link was shortened.
                if (isAdded()) compartirOfertaWhatsapp(tempValues, enlace);
            }
        }.execute(tempValues.getEnlace());
    }

    /**
     * Same map layout as the business WhatsApp share, except that the offer title is placed in
     * "texto".
     */
    private void compartirOfertaWhatsapp(Oferta tempValues, String enlace) {
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitle());
        mapa.put("imagen", "");
        mapa.put("url", enlace);
        mapa.put("usuario", "");
        mapa.put("newTxt", "Comercio publicado en la Guía de Comercios de Fensatix " + Metodos.getNombreApp() + "\n\nDescárgate la app desde: https://guia.comercios-locales.example/tienda-app.php");
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "5", getContext());
        if (Metodos.getWhatsappIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getWhatsappIntent(getContext(), mapa));
        }
    }

    /**
     * Shares the offer title and its unshortened link.
     */
    public void onButtonFacebookOfertPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitle());
        mapa.put("imagen", "");
        mapa.put("url", tempValues.getEnlace());
        mapa.put("usuario", "");
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "4", getContext());
        if (Metodos.getFacebookIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getFacebookIntent(getContext(), mapa));
        }
    }

    /**
     * Opens FichaOferta for the tapped offer, passing both the offer id and its business id as
     * extras.
     */
    public void onItemOfertClick(int position) {
        Oferta tempValues = listaOfertas.get(position);
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "1", getContext());
        Intent intent = new Intent(getActivity(), FichaOferta.class);
        intent.putExtra("idOferta", tempValues.getId());
        intent.putExtra("idComercio", tempValues.getIdComercio());
        intent.putExtra("anterior", "true");
        intent.putExtra("volver", "true");
        intent.putExtra("scroll", "0");
        startActivity(intent);
    }

    /**
     * mPosition must index an existing tag, so onItemClick is only valid after the popup has
     * filled listaTagsArray. The business type passed on is derived from the title by
     * Metodos.filtrarTipoComercio.
     */
    public void onItemClick(int mPosition) {
        Tag tempValues = listaTagsArray.get(mPosition);

        Intent intent = new Intent(getContext(), ListaComerciosActivity.class);
        intent.putExtra("tipo", Metodos.filtrarTipoComercio(tempValues.getTitulo()));
        intent.putExtra("nombreTipo", tempValues.getTitulo());
        intent.putExtra("anterior", "Guía de Comercios");
        startActivity(intent);
    }

    /**
     * Each getString throws JSONException when its key is missing. The catch then leaves the
     * remaining fields as they were and init is not called. A JSON null comes back as the text
     * "null", which is why later checks compare against "null".
     */
    private void getValues(String json) {
        Log.e("RESULTA", "|" + json + "|");
        try {
            JSONObject object = new JSONObject(json);
            nombre = object.getString("nombre");
            telefono = object.getString("telefono");
            web = object.getString("web");
            descripcion = object.getString("descripcion");
            calle = object.getString("direccion");
            email = object.getString("email");
            img = object.getString("img");
            localidad = object.getString("localidad");
            cp = object.getString("cp");
            ancho = object.getString("ancho");
            alto = object.getString("alto");
            nombreTipo = object.getString("nombreTipo");
            tipoComercio = nombreTipo;
            horario = object.getString("horario");
            detalle = object.getString("detalle");
            facebook = object.getString("facebook");
            twitter = object.getString("twitter");
            instagram = object.getString("instagram");
            latitud = object.getString("latitud");
            longitud = object.getString("longitud");
            // For example calle "Calle Mayor 3", cp "28001" and localidad "Villa" give "Calle
            // Mayor 3. 28001 Villa".
            direccion = calle + ". " + cp + " " + localidad;
            // info and verificado both come from the "verificado" key. init first tests info and
            // then replaces it with descripcion.
            info = object.getString("verificado");
            ofertas = object.getString("ofertas");
            tipos = object.getString("tipos");
            hasVerficaciones = object.getString("solicitudes");
            enlace = object.getString("enlace");
            idCommerce = object.getString("id");
            verificado = object.getString("verificado");
            userCommerce = object.getString("user");
            tarifas = object.getString("tarifas");
            destacado = object.getString("destacado");
            likes = object.getString("likes");
            views = object.getString("views");
            updated = object.getString("updated");
            dias = object.getString("dias");
            init = object.getString("init");
            // init runs last, so every field above is set before the views are filled.
            init(getResources());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the URI to the host listener, which is null before onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, otherwise attaching throws a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        mListener = null;
    }

    /**
     * Uses the article link unless it is blank or "null", and falls back to the profile link. The
     * statistic is recorded only for a non-blank link, and the browser opens only for a link that
     * is neither empty nor "null".
     */
    public void onItemComercioNoticiaClick(int position) {
        Articulo tempValues = listaArticulos.get(position);
        String url = "";
        if (!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null")) {
            url = tempValues.getLink();
        } else {
            url = tempValues.getLinkPerfil();
        }
        String tipo = "";
        // Rss, Twitter, Usuario and Alerta map to "1", "2", "3" and "6". Any other source leaves
        // tipo as "", including the "NULLL" source that CargarXmlNoticias gives every article.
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
        if (url != null && !url.trim().equals("")) {
            MainActivity main = new MainActivity();
            main.addEstadistica("2", tempValues.getId(), tipo, "1", getContext());
        }
        if (url != null && !url.equals("") && !url.equals("null")) {
            Intent intent = new Intent(getActivity(), Navegador.class);
            intent.putExtra("url", url);
            intent.putExtra("anterior", "Noticias");
            startActivity(intent);
        }
    }

    /**
     * News version of the screenshot flow, indexed into listaArticulos. The capture is stamped
     * through writeTextOnDrawable like the business one, and is saved with an "Rss_" prefix.
     */
    public void onButtonComercioNoticiaCameraPressed(int position, View viewParam) {
        requestStoragePermission();
        final View capturedView = viewParam;
        Articulo tempValues = listaArticulos.get(position);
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
        new MainActivity().addEstadistica("2", tempValues.getId(), tipo, "2", getContext());
        view.setVisibility(View.VISIBLE);
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
// Prepare the Animation
        animation.setDuration(500);
// Set animation listener
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap bitmap = Metodos.writeTextOnDrawable(getBitmapFromView(capturedView), getResources(), getContext());
                // A title received as the text "null" falls back to the filtered content. The
                // result is then cut to 15 characters.
                String titulo = Metodos.filterNameTitulo(tempValues.getTitulo());
                if (titulo.equals("null")) {
                    titulo = Metodos.filterNameTitulo(tempValues.getContenido());
                }
                if (titulo.length() > 15) {
                    titulo = titulo.substring(0, 15);
                }
                String nombreImagen = "Rss_" + titulo + ".png";
                FileOutputStream outputStream = null;
                File file = null;
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    file = new File(dir, nombreImagen);
                } else {
                    Context contextParam = getContext();
                    File dir = new File(contextParam.getFilesDir().getAbsolutePath());
                    dir.mkdirs();
                    file = new File(contextParam.getFilesDir(), nombreImagen);
                }
                try {
                    outputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String detalle = e.getMessage();
                    metodo.addError(error, detalle, 0);
                    return;
                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do Nothing
            }
        });

        view.startAnimation(animation);
    }

    /**
     * The link is the profile link only when the article link is the text "null". An "Autor"
     * article with a real enlace uses that enlace instead.
     */
    public void onButtonComercioNoticiaTwitterPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        String url = "";
        if (tempValues.getLink().equals("null")) {
            url = tempValues.getLinkPerfil();
        } else {
            url = tempValues.getLink();
        }

        // For example fuente "Autor" with enlace "x" shares "x". Articles from CargarXmlNoticias
        // carry "NULLL", so this override does not apply to them.
        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            url = tempValues.getEnlace();
        }

        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitulo());
        mapa.put("imagen", "");
        mapa.put("url", url);
        mapa.put("usuario", "");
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
        MainActivity main = new MainActivity();
        main.addEstadistica("2", tempValues.getId(), tipo, "3", getContext());
        if (Metodos.getTwitterIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getTwitterIntent(getContext(), mapa));
        }
    }


    /**
     * The same link choice as the Twitter share, except that the "Autor" enlace is shortened first
     * and the share then finishes in the callback.
     */
    public void onButtonComercioNoticiaWhatsappPressed(int position) {
        final Articulo tempValues = listaArticulos.get(position);
        String enlace = "";
        enlace = tempValues.getLink();
        if (tempValues.getLink().equals("null")) {
            enlace = tempValues.getLinkPerfil();
        }
        // For "Autor" articles, the enlace is shortened and the share continues once it arrives.
        // If shortening throws, the unshortened enlace is used.
        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            new FichaComercioFragment.DownloadFileAsync() {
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
                    if (isAdded()) compartirNoticiaWhatsapp(tempValues, resultado);
                }
            }.execute(tempValues.getEnlace());
            return;
        }
        compartirNoticiaWhatsapp(tempValues, enlace);
    }

    /**
     * The share text goes under "newTxt" and the title under "texto". Statistics are logged with
     * "5" as the action value, as in the other WhatsApp shares.
     */
    private void compartirNoticiaWhatsapp(Articulo tempValues, String enlace) {
        Log.e("ENLACE", "|" + enlace + "|");
        Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
        Log.e("ENLACE", "|" + tempValues.getLink() + "|");
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitulo());
        mapa.put("imagen", "");
        mapa.put("url", enlace);
        mapa.put("usuario", "");
        mapa.put("newTxt", "Noticia compartida en la app Fensatix " + Metodos.getNombreApp() + ". Descárgate la app gratis desde: https://guia.comercios-locales.example/tienda-app.php");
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
        MainActivity main = new MainActivity();
        main.addEstadistica("2", tempValues.getId(), tipo, "5", getContext());
        if (Metodos.getWhatsappIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getWhatsappIntent(getContext(), mapa));
        }
    }

    /**
     * Opens ComercioActivity for the business named in the article's comercio field.
     */
    public void onButtonComercioNoticiaOfertasPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        Intent intent = new Intent(getActivity(), ComercioActivity.class);
        intent.putExtra("idComercio", tempValues.getComercio());
        startActivity(intent);

    }

    /**
     * The same link choice as the Twitter news share, with "4" as the statistic action value.
     */
    public void onButtonComercioNoticiaFacebookPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        String url = "";
        if (tempValues.getLink().equals("null")) {
            url = tempValues.getLinkPerfil();
        } else {
            url = tempValues.getLink();
        }

        if (tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            url = tempValues.getEnlace();
        }
        Map<String, String> mapa = new HashMap<>();
        mapa.put("texto", tempValues.getTitulo());
        mapa.put("imagen", "");
        mapa.put("url", url);
        mapa.put("usuario", "");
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
        MainActivity main = new MainActivity();
        main.addEstadistica("2", tempValues.getId(), tipo, "4", getContext());
        if (Metodos.getFacebookIntent(getContext(), mapa) != null) {
            startActivity(Metodos.getFacebookIntent(getContext(), mapa));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity; onButtonPressed sends its URIs here.
         */
        void onFragmentInteraction(Uri uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {

        /**
         * Posts the fragment-argument id as "codigo" along with the app code. An IOException is
         * printed and the result stays null, which the callers' null check skips.
         */
        protected String doInBackground(String... params) {
            String jsonFinal = null;
            String urlServidor = Metodos.getUrlApi() + "info_commerce";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            postDataParams.put("coordenada", Metodos.codificarBase64("40.000000,-4.000000"));
            postDataParams.put("telefono", "600000001");
            postDataParams.put("codigo", idComercio);
            postDataParams.put("app", Metodos.getCodigoApp());
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "data_info_commerce");
                Log.e("jsonnnnnnnNNN", jsonFinal + "_");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonFinal;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, String> {

        /**
         * Posts idCommerce, not the fragment argument, so it needs getValues to have run. The
         * params passed to execute are not read. On an IOException the result is "", which
         * onPostExecute skips.
         */
        protected String doInBackground(String... params) {
            String jsonFinal = "";
            String urlServidor = Metodos.getUrlApi() + "get_offerts_commerce";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            postDataParams.put("coordenada", Metodos.codificarBase64("40.000000,-4.000000"));
            postDataParams.put("telefono", "600000001");
            postDataParams.put("codigo", idCommerce);
            postDataParams.put("app", Metodos.getCodigoApp());
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "data_get_all_oferts_commerce");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonFinal;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // listaOfertas is replaced here, so the position-based offer handlers always index the
            // latest list.
            if (jsonString != null && !jsonString.equals("")) {
                try {
                    listaOfertas = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tipo = jsonArray.getJSONObject(i);
                        Oferta oferta = new Oferta();
                        oferta.setId(tipo.getString("id"));
                        oferta.setTitle(tipo.getString("titulo"));
                        oferta.setDescription(tipo.getString("descripcion"));
                        // The presence of "inicio" decides the flag: with it the start date is
                        // stored and the flag is "false", without it the flag is "true".
                        // "noExcluir", "dias" and "init" are optional, and all other keys are
                        // required.
                        if (tipo.has("inicio")) {
                            oferta.setPubDate(tipo.getString("inicio"));
                            oferta.setOfertas("false");
                        } else {
                            oferta.setOfertas("true");
                        }
                        oferta.setModDate(tipo.getString("modificacion"));
                        oferta.setFinDate(tipo.getString("caducidad"));
                        oferta.setImagen(tipo.getString("imagen"));
                        oferta.setAltoImagen(tipo.getString("alto"));
                        oferta.setAnchoImagen(tipo.getString("ancho"));
                        oferta.setEnlace(tipo.getString("enlace"));
                        if (tipo.has("noExcluir")) {
                            oferta.setExcluDays(tipo.getString("noExcluir"));
                        }
                        if (tipo.has("dias")) {
                            oferta.setDias(tipo.getString("dias"));
                        }
                        if (tipo.has("init")) {
                            oferta.setFechaInit(tipo.getString("init"));
                        }
                        oferta.setViewsNumber(tipo.getString("views"));
                        oferta.setUpdated(tipo.getString("updated"));

                        String identificadorOferta = tipo.getString("id");
                        String likesNum = tipo.getString("likes");
                        oferta.setLikeNumber(likesNum);
                        if(likesOfertas != null){
                            Log.e("LIKES COMERCIO AUX" , "|" + likesOfertas.toString() + "|");
                        }
                        // Likes de la oferta guardados localmente
                        if (likesOfertas != null && likesOfertas.containsKey(identificadorOferta)) {

                            String newNumberLike = likesOfertas.get(identificadorOferta);
                            Log.e("LOS LIKES ACTUALES", "|" + newNumberLike + "|");
                            oferta.setLikeNumber(newNumberLike);
                        }
                        // This is a text search for the offer id, as a whole id, inside the raw
                        // likes response. A hit marks the offer as liked ("1"), otherwise "0".
                        // onLikeOfertasPressed sends a like only for offers marked "0".
                        if (Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(identificadorOferta) + "(?![A-Za-z0-9])").matcher(jsonLikes).find()) {
                            oferta.setLike("1");
                        } else {
                            oferta.setLike("0");
                        }
                        listaOfertas.add(oferta);
                    }
                    // An empty array hides the offers header. The adapter is still attached, with
                    // an empty list.
                    if (jsonArray.length() == 0) {
                        view.findViewById(R.id.txtInfo).setVisibility(View.GONE);
                    }
                    asyncTaskFinish = true;
                    Resources res = getResources();
                    // The fragment is handed to ComercioOfertaAdapter as FichaComercio, together
                    // with the list it will display.
                    adapter = new ComercioOfertaAdapter(getActivity(), listaOfertas, res, 1, FichaComercio);
                    list.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.findViewById(R.id.txtInfo).setVisibility(View.GONE);
                }
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RemoveLikeComercioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Posts a dislike for params[0] using the "id" preference as the hash. It calls
            // getContext() on the background thread when the task runs.
            String urlServidor = Metodos.getUrlApi() + "dislike_comercio";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = getContext().getSharedPreferences("IMEI", 0);
            postDataParams.put("telefono", "600000002");
            postDataParams.put("type", "TYPE_TOKEN_PLACEHOLDER");
            postDataParams.put("hash", preferences.getString("id", ""));
            postDataParams.put("code", params[0]);
            String jsonFinal = null;
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "remove_like_commerce");
            } catch (IOException e) {
                e.printStackTrace();
                String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String detalle = e.getMessage();
                metodo.addError(error, detalle, 0);
            }
            return jsonFinal;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            // Posts a like for params[0]. On an IOException the error is recorded and the result
            // is null; onLikePressed reloads either way.
            String urlServidor = Metodos.getUrlApi() + "like_comercio";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            postDataParams.put("telefono", "600000002");
            postDataParams.put("type", "TYPE_TOKEN_PLACEHOLDER");
            postDataParams.put("hash", preferences.getString("id", ""));
            postDataParams.put("code", params[0]);
            String jsonFinal = null;
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "add_like_commerce");
            } catch (IOException e) {
                e.printStackTrace();
                String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String detalle = e.getMessage();
                metodo.addError(error, detalle, 0);
            }
            return jsonFinal;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            // Fetches the user's likes. init's callback searches this raw reply for the business
            // id.
            String urlServidor = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            postDataParams.put("telefono", "600000002");
            postDataParams.put("type", "TYPE_TOKEN_PLACEHOLDER");
            postDataParams.put("hash", preferences.getString("id", ""));
            String jsonFinal = null;
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "get_likes_user");
            } catch (IOException e) {
                e.printStackTrace();
                String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String detalle = e.getMessage();
                metodo.addError(error, detalle, 0);
            }
            return jsonFinal;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            // Same endpoint and fields as GetLikesUserAsync; only the tag passed to makePost
            // differs. setListDataNew turns a null reply into "".
            String urlServidor = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            postDataParams.put("telefono", "600000002");
            postDataParams.put("type", "TYPE_TOKEN_PLACEHOLDER");
            postDataParams.put("hash", preferences.getString("id", ""));
            String jsonFinal = null;
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "get_likes_ofertas_user");
            } catch (IOException e) {
                e.printStackTrace();
                String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String detalle = e.getMessage();
                metodo.addError(error, detalle, 0);
            }
            return jsonFinal;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            // Posts a like for the offer id given as params[0]. The local count was already raised
            // in onLikeOfertasPressed before this runs.
            String urlServidor = Metodos.getUrlApi() + "like_oferta";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = context.getSharedPreferences("IMEI", 0);
            postDataParams.put("telefono", "600000002");
            postDataParams.put("type", "TYPE_TOKEN_PLACEHOLDER");
            postDataParams.put("hash", preferences.getString("id", ""));
            postDataParams.put("code", params[0]);
            String jsonFinal = null;
            try {
                jsonFinal = HttpRequest.makePost(urlServidor, postDataParams, "add_like_offert");
            } catch (IOException e) {
                e.printStackTrace();
                String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String detalle = e.getMessage();
                metodo.addError(error, detalle, 0);
            }
            return jsonFinal;
        }
    }


    //Para cargar el nuevo xml de noticias
    @SuppressLint("StaticFieldLeak")
    private class CargarXmlNoticias extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            // The parse runs off the main thread and stores its list in the shared xmlNoticias
            // field, which onPostExecute reads.
            com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax saxParser = new com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax(params[0]);

            xmlNoticias = saxParser.parse();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            listaArticulos = new ArrayList<>();
            if (xmlNoticias != null && xmlNoticias.size() > 0) {
                Log.e("ARTICULOS SIZE", "|" + xmlNoticias.size() + "|");
                for (int i = 0; i < xmlNoticias.size(); i++) {
                    // Only the first three entries become articles; for example a feed of 10 items
                    // shows 3.
                    if (i < 3) {
                        Articulo articulo = new Articulo();
                        articulo.setId(xmlNoticias.get(i).getId());
                        articulo.setTitulo(xmlNoticias.get(i).getTitle());
                        articulo.setContenido(xmlNoticias.get(i).getDescription());
                        articulo.setImagen(xmlNoticias.get(i).getImage());
                        articulo.setFecha(xmlNoticias.get(i).getPubDate());
                        // Every article gets the source "NULLL", so the source switches in the
                        // news handlers leave tipo as "" for them.
                        articulo.setFuente("NULLL");
                        articulo.setAltoImagen(xmlNoticias.get(i).getAltoImagen());
                        articulo.setAnchoImagen(xmlNoticias.get(i).getAnchoImagen());
                        articulo.setAutor(xmlNoticias.get(i).getAutor());
                        articulo.setUsuario(xmlNoticias.get(i).getUsuario());
                        articulo.setAltoLogo(xmlNoticias.get(i).getAltoMedia());
                        articulo.setAnchoLogo(xmlNoticias.get(i).getAnchoMedia());
                        articulo.setLogo(xmlNoticias.get(i).getImagenPerfil());
                        articulo.setLink(xmlNoticias.get(i).getLink());
                        articulo.setLinkPerfil(xmlNoticias.get(i).getEnlacePerfil());
                        articulo.setEnlace(xmlNoticias.get(i).getEnlace());
                        articulo.setComercio(xmlNoticias.get(i).getComercio());
                        articulo.setOfertas(xmlNoticias.get(i).getOfertas());
                        listaArticulos.add(articulo);
                        Log.e("ARTICULO", articulo.toString());
                    }
                }
            } else {
                // A null or empty feed records an error and hides the news box. An empty adapter
                // is still attached below.
                metodo.addError("Error al leer el xml de noticias", "XML mal formado o nulo, url: ", 0);
                view.findViewById(R.id.cajaNoticias).setVisibility(View.GONE);
            }
            Log.e("LLEGADO", "SII");
            asyncTaskFinish = true;
            // If getResources throws, res stays null and is passed to the adapter as null.
            Resources res = null;
            try {
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapterV2 = new DefaultAdapterActivityV2(getActivity(), listaArticulos, res, "ComerciosFragment", FichaComercio);
            listaNoticias.setAdapter(adapterV2);
        }
    }


    //Comprobar si el usuario está registrado
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Uses the "imei" preference. An empty value or "Emulator99" skips the request and
            // returns false, the same as any network or JSON error.
            String urlServidor = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            SharedPreferences preferences = getContext().getSharedPreferences("IMEI", 0);
            String codigoUsuario = preferences.getString("imei","");
            if (codigoUsuario != null && !codigoUsuario.equals("Emulator99") && !codigoUsuario.equals("")) {
                postDataParams.put("telefono", "600000002");
                postDataParams.put("codigo", codigoUsuario);
                postDataParams.put("app", Metodos.getCodigoApp());
                try {
                    return HttpRequest.comprobarUsuarioRegistrado(urlServidor, postDataParams, "chek_new_user");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String detalle = e.getMessage();
                    metodo.addError(error, detalle, 0);
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // true offers verification through RegistrarNegocio1. false, including a skipped or
            // failed check, offers user registration instead.
            if(result){
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the business id under both "idComercio" and "id", and the
                                // full address as both "direccion" and "calle".
                                Intent intent = new Intent(getContext(), RegistrarNegocio1.class);
                                intent.putExtra("idComercio", idComercio);
                                intent.putExtra("nombre", nombre);
                                intent.putExtra("direccion", direccion);
                                intent.putExtra("calle", direccion);
                                intent.putExtra("telefono", telefono);
                                intent.putExtra("id", idComercio);
                                intent.putExtra("idComercio", idComercio);
                                intent.putExtra("web", web);
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setIcon(R.drawable.bocadillo).show();
            }else{
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder verificar un negocio")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens user registration with "comercio" as both the origin and
                                // the type.
                                Intent intent = new Intent(getContext(), RegistroUsuario.class);
                                intent.putExtra("anterior", "comercio");
                                intent.putExtra("tipo", "comercio");
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setIcon(R.drawable.bocadillo).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarXmlOfertasAsync extends AsyncTask<String, Integer, List<Xml>> {

        @Override
        protected List<Xml> doInBackground(String... params) {

            // The parsed list may be null. CargarXmlOfertasAsync's onPostExecute treats null like
            // an empty list.
            XmlParserSax saxParser = new XmlParserSax(params[0]);
            List<Xml> ofertas = saxParser.parse();
            return ofertas;
        }

    }

    // Acortador de url
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... aurl) {
            // GoogleUrlShortener's result is used only when it is non-null and non-empty;
            // otherwise the input link is returned unchanged.
            String shortUrl = GoogleUrlShortener.shorten(aurl[0], getContext());
            if (shortUrl != null && !shortUrl.equals("")) {
                return shortUrl;
            } else {
                return aurl[0];
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadImageAsync extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... aurl) {
            Bitmap b = null;
            try {
                // Authenticator.setDefault replaces the default for the whole process, so these
                // image credentials answer every later HTTP authentication challenge.
                Authenticator.setDefault(new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(Metodos.getUsuarioImagenes(), Metodos.getClaveImagenes().toCharArray());
                    }
                });
                URL u = new URL(img);
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance records the request; it reads the img field at run time.
                URLConnection c = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
                c.connect();
                InputStream i = c.getInputStream();
                BufferedInputStream bs = new BufferedInputStream(i);
                try {
                    // The finally block closes both streams even when decoding fails. Any
                    // exception leaves the result null, and init's callback then keeps the layout
                    // image.
                    b = BitmapFactory.decodeStream(bs);
                } finally {
                    bs.close();
                    i.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }
    }
}
