/*
 * Shows the detail screen for one event. onCreateView inflates the layout, starts
 * GetInfoEventoAsync with the event code from the arguments, and returns the view before the
 * server's answer arrives. When the answer comes back, onPostExecute does one of two things: it
 * loads a URL into the embedded WebView box, or it fills the event box with title, description,
 * date, author avatar and a sized image and wires the share and capture buttons. The capture
 * button draws the whole view into a bitmap, writes it as a PNG and adds it to the gallery while a
 * fade runs on an overlay view. A connectivity receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.fensatix.bisbiseocastro.Eventos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host context must implement OnFragmentInteractionListener, or onAttach throws. The arguments
 * bundle must carry an "id" string, because onCreateView reads it without a null check on the
 * bundle.
 */
public class FichaEventoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * intentFilter and receiver are built in onCreateView, which runs before onResume registers
     * them, so the registration always finds both set.
     */
    IntentFilter intentFilter;
    CheckConnectivity receiver;
    /**
     * Both are filled only from the loaded event; the capture handler names its file from titulo
     * and falls back to contenido.
     */
    String titulo, contenido;
    /**
     * Holds the event's "enlace" value and is put under "url" in every share map; it stays null
     * until an event answer has been parsed.
     */
    String urlEvento;
    /**
     * Root of the inflated layout; click handlers reach it as FichaEventoFragment.this.view
     * because their own parameter is also named view.
     */
    View view;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Event id from the answer, passed to every addEstadistica call in this class so each
     * statistic is tied to the event shown.
     */
    String idEvento;

    // Clase con funciones globales
    Metodos metodo = new Metodos();
    /**
     * The "evento" object of the last parsed answer, kept as a field after its values are copied
     * into the other fields.
     */
    JSONObject evento;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards nothing once the
     * fragment is detached.
     */
    private OnFragmentInteractionListener mListener;

    public FichaEventoFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle built here holds only the two ARG_PARAM keys, which onCreate copies into mParam1
     * and mParam2; it holds no "id" key, which onCreateView reads.
     */
    public static FichaEventoFragment newInstance(String param1, String param2) {
        FichaEventoFragment fragment = new FichaEventoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields simply stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ficha_evento, container, false);

        // The filter holds only the connectivity broadcast action, so the receiver is told of
        // network changes alone.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // The map is hidden at once; nothing else in this class shows it again.
        view.findViewById(R.id.mapView).setVisibility(View.GONE);

        // Se obtiene el código del evento a mostrar
        String codigo = getArguments().getString("id");
        // Not an address but a mode flag sent as the second task parameter. It is "2" when the
        // arguments contain "ficha", and then doInBackground adds a "test" field to the request.
        // Otherwise it stays "1".
        String url = "1";

        if(getArguments().containsKey("ficha")){
            url = "2";
        }

        // Se realiza la consulta a la API
        GetInfoEventoAsync getPost = new GetInfoEventoAsync() {
            // Runs on the UI thread with the raw string returned by doInBackground, after
            // onCreateView has already returned the view.
            @Override
            protected void onPostExecute(String respuesta) {
                // The fragment may have been detached while the event loaded.
                if (!isAdded()) return;

                // Screen size in pixels as Double. ancho later becomes the image width, and alto
                // is replaced by the height computed for the image's aspect.
                Double alto = Metodos.getScreenHeight(getContext());
                Double ancho = Metodos.getScreenWidth(getContext());

                try {
                    // The answer arrives here once the background request has ended; the view
                    // was returned before it. If the POST threw an IOException, respuesta is null
                    // and the equals calls below throw, so control lands in the catch at the end.

                    Log.e("JSONqqq", "|"+codigo+"|");
                    Log.e("JSON", "|"+respuesta+"|");

                    // "[]", "{}" and "" all mean that no event was returned. The view then stays
                    // with neither the web box nor the event box visible.
                    if(!respuesta.equals("[]") && !respuesta.equals("{}") && !respuesta.equals("")){

                        // A body that is not a JSON object throws JSONException here, and control
                        // goes to the catch at the end.
                        JSONObject json = new JSONObject(respuesta);

                        // Hay que desmenuzar el json para obtener la url
                        if(json.has("url")){
                            // An answer with a "url" key is treated as a web page: only the
                            // browser box is shown and the event box stays hidden.
                            view.findViewById(R.id.cajaNavegador).setVisibility(View.VISIBLE);

                            WebView webView = (WebView) view.findViewById(R.id.webView);
                            String web = json.getString("url");
                            if (URLUtil.isValidUrl(web)) {
                                // JavaScript is enabled so that scripted pages render inside the
                                // box.
                                webView.getSettings().setJavaScriptEnabled(true);

                                // Returning true from shouldOverrideUrlLoading means the WebView
                                // does not handle the link itself. The three special schemes are
                                // handed to other apps by intent, and every other link is loaded
                                // by hand into the same WebView.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                        // ACTION_SENDTO with a mailto: Uri opens a mail composer
                                        // addressed from the link.
                                        if(url.startsWith("mailto:")){
                                            // handle mailto: links here
                                            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                            startActivity(email);
                                        }else if(url.startsWith("tel:")){
                                            // ACTION_DIAL only fills the dialer with the number
                                            // from the link; it does not place the call.
                                            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                            startActivity(dial);
                                        }else if(url.startsWith("whatsapp:")){
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        }else {
                                            // Loading here keeps ordinary navigation inside the
                                            // embedded box instead of opening an external browser.
                                            view.loadUrl(url);
                                        }

                                        return true;
                                    }
                                });
                                webView.loadUrl(web);
                            } else {
                                // A JSON null read through getString comes back as the text
                                // "null", so this tells an absent address from a malformed one.
                                if (!web.equals("null")) {

                                    String urlCorrecta = "http://" + web;

                                    urlCorrecta = urlCorrecta.replace("http//", "http://");
                                    urlCorrecta = urlCorrecta.replace("https//", "https://");
                                    urlCorrecta = urlCorrecta.replace("http://http://www.", "http://www.");
                                    urlCorrecta = urlCorrecta.replace("https://http://www.", "https://www.");
                                    urlCorrecta = urlCorrecta.replace("http://https://www.", "https://www.");
                                    urlCorrecta = urlCorrecta.replace("http://https://", "https://");

                                    // The repaired string is checked again; only a valid result is
                                    // loaded, with the same link routing as the direct branch.
                                    if (URLUtil.isValidUrl(urlCorrecta)) {
                                        webView = (WebView) view.findViewById(R.id.webView);
                                        webView.getSettings().setJavaScriptEnabled(true);

                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                                if(url.startsWith("mailto:")){
                                                    // handle mailto: links here
                                                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                                                    startActivity(email);
                                                }else if(url.startsWith("tel:")){
                                                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                                    startActivity(dial);
                                                }else if(url.startsWith("whatsapp:")){
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(url));
                                                    startActivity(i);
                                                }else {
                                                    view.loadUrl(url);
                                                }

                                                return true;
                                            }
                                        });
                                        webView.loadUrl(urlCorrecta);

                                    } else {

                                        // Reached when even the repaired address is invalid.
                                        // Accepting the dialog both closes it and finishes the
                                        // host activity, so the user leaves this screen.
                                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                        alertDialog.setTitle("Upsss...");
                                        alertDialog.setMessage("No se ha podido cargar la web");
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.aceptar),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        getActivity().finish();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                } else {

                                    // Same dialog for an address that arrived as JSON null: there
                                    // is nothing to load, and accepting ends the host activity.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("Upsss...");
                                    alertDialog.setMessage("No se ha podido cargar la web");
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.aceptar),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    getActivity().finish();
                                                }
                                            });
                                    alertDialog.show();
                                }
                            }

                            // Set after every branch, including those that only showed the error
                            // dialog. A download the page starts is handed to ACTION_VIEW so
                            // another app fetches the file.
                            webView.setDownloadListener(new DownloadListener() {

                                @Override
                                public void onDownloadStart(String url, String userAgent,
                                                            String contentDisposition, String mimetype,
                                                            long contentLength) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });
                        }else{

                            // An answer without "url" must hold an "evento" object; if it is
                            // missing, getJSONObject throws and the catch below runs with the
                            // event box already visible.
                            view.findViewById(R.id.cajaFicha).setVisibility(View.VISIBLE);

                            // Se obtienen todos los detalles que tenemos en la tabla
                            evento = json.getJSONObject("evento");

                            // getString throws when a key is absent. Each of these keys is
                            // therefore required, and a missing one stops filling the view at that
                            // point.
                            idEvento = evento.getString("id");
                            titulo = evento.getString("titulo");
                            contenido = evento.getString("desc");
                            String enlace = evento.getString("enlace");
                            String imagenUsuario = evento.getString("img");
                            String fecha = evento.getString("fecha");
                            String usuario = evento.getString("autor");
                            // The value is discarded, but the read still throws when "estado" is
                            // absent, which sends control to the catch.
                            evento.getString("estado");

                            urlEvento = enlace;

                            TextView txtActualTitle = (TextView) view.findViewById(R.id.titulo);
                            TextView txtActualDesc = (TextView) view.findViewById(R.id.contenido);
                            TextView txtPublishDate = (TextView) view.findViewById(R.id.fecha);
                            TextView txtUsername = (TextView) view.findViewById(R.id.autor);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imagen);
                            ImageView imageUser = (ImageView) view.findViewById(R.id.logo);

                            Button btnFacebook = (Button) view.findViewById(R.id.btnFacebook);
                            Button btnTwitter = (Button) view.findViewById(R.id.btnTwitter);
                            Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
                            Button btnWhatsapp = (Button) view.findViewById(R.id.btnWhatsapp);

                            // A final copy lets the anonymous click listeners below capture the
                            // link.
                            final String enlaceFinal = enlace;

                            // Each button passes position 0; none of the handlers reads that
                            // parameter.
                            btnFacebook.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onButtonFacebookPressed(0);
                                }
                            });

                            btnCamera.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The field view is passed, not the clicked button, so the
                                    // capture covers the whole fragment layout.
                                    onButtonCameraPressed(0, FichaEventoFragment.this.view);
                                }
                            });

                            btnTwitter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onButtonTwitterPressed(0);
                                }
                            });

                            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onButtonWhatsappPressed(0);
                                }
                            });

                            // An empty autor loads no avatar. The avatar is picked by the first letter
                            // in upper case, so "maria" loads "M.png".
                            if (!usuario.isEmpty()) {
                                String usuarioString = usuario.substring(0, 1).toUpperCase();

                                // Picasso loads the avatar off the main thread and shows the
                                // placeholder until it arrives.
                                Picasso.with(getContext()).load("https://app.eventos-app.example/img/avatares/" + usuarioString + ".png").placeholder(R.drawable.placeholder).into(imageUser);
                            }

                            txtActualTitle.setText(titulo);
                            txtActualDesc.setText(contenido);
                            txtPublishDate.setText(fecha);
                            txtUsername.setText(usuario);

                            // Both size strings are required keys: they are read, and throw if
                            // missing, even when the event has no image.
                            String ancho_any = evento.getString("ancho");
                            String alto_any = evento.getString("alto");

                            // The image is shown only when "img" holds something other than blanks
                            // or just the site's base address; otherwise the ImageView is removed
                            // from the layout.
                            if (imagenUsuario != null && !imagenUsuario.trim().equals("") && !imagenUsuario.trim().equals("https://app.eventos-app.example/")) {
                                if (ancho_any != null) {
                                    Double anchoImagen;

                                    if (!ancho_any.equals("")) {
                                        // An empty size string counts as 0.0. A non-integer such
                                        // as "12.5" makes parseInt throw NumberFormatException,
                                        // which lands in the catch with the image unsized.
                                        anchoImagen = Double.valueOf(Integer.parseInt(ancho_any));
                                    } else {
                                        anchoImagen = 0.0;
                                    }

                                    Double altoImagen;

                                    if (!alto_any.equals("")) {
                                        altoImagen = Double.valueOf(Integer.parseInt(alto_any));
                                    } else {
                                        altoImagen = 0.0;
                                    }

                                    // The height from calcularHeightImagen replaces the screen
                                    // height. The ImageView then takes that height and the full
                                    // screen width, so the box matches the size Picasso resizes to
                                    // below.
                                    alto = Metodos.calcularHeightImagen(ancho, alto, anchoImagen, altoImagen);

                                    imageView.getLayoutParams().height = alto.intValue();
                                    imageView.getLayoutParams().width = ancho.intValue();
                                }

                                // Añadir imagen al ImageView
                                if (imagenUsuario != null && !imagenUsuario.isEmpty()) {
                                    // Resizing to the same width and height as the layout and then
                                    // center-cropping fills the box exactly, trimming any overflow
                                    // instead of stretching the picture.
                                    Picasso.with(getContext()).load(imagenUsuario).placeholder(R.drawable.placeholder).resize(ancho.intValue(), alto.intValue()).centerCrop().into(imageView);
                                }
                            } else {
                                imageView.setVisibility(View.GONE);
                            }

                            // The whole event box is tappable. A statistic with code "1" is
                            // recorded whenever the link is not blank, but the browser opens only
                            // when the link is also not the text "null". So an "enlace" of "null"
                            // records the tap and opens nothing.
                            view.findViewById(R.id.cajaFicha).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(enlaceFinal != null && !enlaceFinal.trim().equals("")) {
                                        ((MainActivity) getActivity()).addEstadistica("9", idEvento, "4", "1", getContext());
                                    }

                                    Log.e("ENLACEEE", "|"+enlaceFinal+"|");

                                    // Navegador receives the link and the label "Eventos" under
                                    // "anterior", the same extras the image's tap handler sends.
                                    if (enlaceFinal != null && !enlaceFinal.trim().equals("") && !enlaceFinal.trim().equals("null")) {
                                        Intent i = new Intent(getActivity(), Navegador.class);
                                        i.putExtra("url", enlaceFinal);
                                        i.putExtra("anterior", "Eventos");

                                        startActivity(i);
                                    }
                                }
                            });

                            // The image repeats the event box's tap behaviour, so a tap on either
                            // records the same statistic and opens the same link.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(enlaceFinal != null && !enlaceFinal.trim().equals("")) {
                                        ((MainActivity) getActivity()).addEstadistica("9", idEvento, "4", "1", getContext());
                                    }

                                    Log.e("ENLACEEE", "|"+enlaceFinal+"|");

                                    if (enlaceFinal != null && !enlaceFinal.trim().equals("") && !enlaceFinal.trim().equals("null")) {
                                        Intent i = new Intent(getActivity(), Navegador.class);
                                        i.putExtra("url", enlaceFinal);
                                        i.putExtra("anterior", "Eventos");

                                        startActivity(i);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Hiding the overlay here keeps it from covering whatever part of the event
                    // was filled before the failure.
                    e.printStackTrace();
                    // Any failure while filling the view ends here, including JSON errors, a missing key
                    // or a bad number. The capture overlay is hidden and the partly filled view stays.
                    view.findViewById(R.id.view).setVisibility(View.GONE);
                }
            }
        };
        // codigo becomes aurl[0] and the flag aurl[1]. execute must be called on the UI thread,
        // and the request then runs on a worker thread.
        getPost.execute(codigo, url);

        // Returned before any data arrives: until onPostExecute runs, the screen shows the layout
        // as inflated, with the map hidden.
        return view;
    }

    // Hacer la captura de la vista

    public void onButtonCameraPressed(int position, final View view) {
        // requestPermissions returns at once, so the capture below goes on in the same call
        // whatever the user answers.
        requestStoragePermission();

        // Se añade una estadística de hacer una imagen de una publicación
        MainActivity main = new MainActivity();
        // The fourth statistic argument tells actions apart in this class: "1" for opening the
        // link, "2" for capture, "3" Twitter, "4" Facebook and "5" WhatsApp.
        main.addEstadistica("9", idEvento, "4", "2", getContext());

        // The overlay must be visible for the fade to be seen; the animation below runs on it.
        this.view.findViewById(R.id.view).setVisibility(View.VISIBLE);

        // Hacer una captura de la ventana y guardarla en la galería
        final MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.sonido);

        // Fades the overlay from fully opaque to transparent over 500 ms, and the listener does
        // the actual capture when the fade starts.
        AlphaAnimation animation3 = new AlphaAnimation(1.0f, 0.0f); // Change alpha
        // from
        // fully
        // visible
        // to
        // invisible
        animation3.setDuration(500); // duration - half a second
        animation3.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

                // The overlay is hidden before the bitmap is drawn so that it does not appear in
                // the saved image.
                FichaEventoFragment.this.view.findViewById(R.id.view).setVisibility(View.GONE);
                mediaPlayer.start();

                // The captured bitmap passes through writeTextOnDrawable before saving, so the
                // file holds what that method returns, not the raw screen.
                Bitmap foto = Metodos.writeTextOnDrawable(getBitmapFromView(view), getResources(), getContext());

                String nombre = Metodos.filterNameTitulo(titulo);

                // When the filtered title comes back as the text "null", the filtered description
                // names the file instead.
                if(nombre.equals("null")){
                    nombre = Metodos.filterNameTitulo(contenido);
                }

                // Names are cut to their first 15 characters. A 20-character name keeps only 15,
                // and the file becomes "Rss_" plus those 15 plus ".png". A name of the same text
                // overwrites the earlier file.
                nombre = nombre.length() > 15 ? nombre.substring(0, 15) : nombre;

                String nombreSalida = "Rss_" + nombre + ".png";
                File imageFile = null;

                // Uses the public "Fensatix" folder only when external storage is both writable
                // and readable; otherwise the app's private files directory is used.
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()){
                    // External storage is used only when it is both writable and readable; the
                    // folder is created under its root, and mkdirs does nothing harmful when the
                    // folder already exists.
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File (sdCard.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();

                    imageFile = new File(dir, nombreSalida);
                }else{
                    Context context = getContext();

                    // The private files directory already exists, so mkdirs here has no effect;
                    // the file goes straight into it.
                    File dir = new File(context.getFilesDir().getAbsolutePath());
                    dir.mkdirs();

                    imageFile = new File(context.getFilesDir(), nombreSalida);
                }

                try {

                    // PNG is lossless, so the quality value 100 has no effect. The finally block
                    // closes the stream even when compress or flush throws.
                    OutputStream fOut = new FileOutputStream(imageFile);
                    try {
                        foto.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error record names the exception class and the method at the top of its
                    // stack. The return then skips adding a half-written file to the gallery.
                    String errorNombre = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String errorDesc = e.getMessage();

                    metodo.addError(errorNombre, errorDesc, 0);
                    return;
                }

                // This runs only when writing succeeded; imageFile is always assigned by one of the
                // two branches above.
                Metodos.addImageToGallery(imageFile.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The player is stopped and released when the fade ends, and the overlay is shown
                // again so the next capture starts from a visible overlay.
                mediaPlayer.stop();
                mediaPlayer.release();
                FichaEventoFragment.this.view.findViewById(R.id.view).setVisibility(View.VISIBLE);
            }

        });

        // Starting the animation fires onAnimationStart, and with it the capture, on the UI
        // thread.
        this.view.findViewById(R.id.view).startAnimation(animation3);
    }

    // Compartir por twitter
    public void onButtonTwitterPressed(int position) {
        // The share maps differ only in the statistic code and the target; text, image and user
        // stay empty, and the event link is the only content shared.
        Map<String, String> datos = new HashMap<>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");

        // Se añade una estadística de compartir la publicación
        MainActivity main = new MainActivity();
        main.addEstadistica("9", idEvento, "4", "3", getContext());

        // Se abre la aplicación para compartir
        if(Metodos.getTwitterIntent(getContext(), datos) != null){
            // The intent is built twice, once for the null test and once to start it. Nothing
            // opens when getTwitterIntent returns null.
            startActivity(Metodos.getTwitterIntent(getContext(), datos));
        }
    }

    // Compartir por whatsapp
    public void onButtonWhatsappPressed(int position) {
        Map<String, String> datos = new HashMap<>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");

        // Se añade una estadística de compartir la publicación
        MainActivity main = new MainActivity();
        main.addEstadistica("9", idEvento, "4", "5", getContext());

        // Se abre la aplicación para compartir
        if(Metodos.getWhatsappIntent(getContext(), datos) != null){
            // Opens only when getWhatsappIntent returns a non-null intent, with the statistic code
            // "5" already sent.
            startActivity(Metodos.getWhatsappIntent(getContext(), datos));
        }
    }

    // Compartir por Facebook
    public void onButtonFacebookPressed(int position) {
        Map<String, String> datos = new HashMap<>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");

        // Se añade una estadística de compartir la publicación
        MainActivity main = new MainActivity();
        main.addEstadistica("9", idEvento, "4", "4", getContext());

        // Se abre la aplicación para compartir
        if(Metodos.getFacebookIntent(getContext(), datos) != null){
            // Opens only when getFacebookIntent returns a non-null intent; this share is recorded
            // with code "4".
            startActivity(Metodos.getFacebookIntent(getContext(), datos));
        }
    }

    // Recoger un bitmap a partir de una vista
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // The bitmap takes the view's current width and height, so it must be called after layout;
        // Bitmap.createBitmap throws IllegalArgumentException for a zero size. Painting the
        // background, or white when there is none, before drawing the view turns transparent areas
        // white instead of black.
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    // Acortar la url a compartir
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {

            String urlCorta = GoogleUrlShortener.shorten(aurl[0], getContext());

            if(urlCorta != null && !urlCorta.equals("")) {
                return urlCorta;
            }else{
                return aurl[0];
            }
        }
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from API 23 (Marshmallow); on older versions the
        // permission granted at install suffices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request code 123 identifies this request when the reply reaches the
                // activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    public void onResume(){
        super.onResume();
        // Registration is paired with onPause; each unregisterReceiver must follow a matching
        // registerReceiver, or Android throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    public void onPause(){
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // Forwards the Uri to the host activity only while attached.
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment fail immediately with a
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @SuppressLint("StaticFieldLeak")
    private class GetInfoEventoAsync extends AsyncTask<String, Integer, String> {

        /**
         * Runs on a worker thread. It returns the raw response body, or null when the POST throws
         * IOException, which onPostExecute then handles through its catch.
         */
        @Override
        protected String doInBackground(String... aurl) {
            // La coordenada se manda codificada
            String coordenadaCodificado = Metodos.codificarBase64("42.365645,-5.363241");

            // Se obtienen los parametros enviados
            String code = aurl[0];
            // The app code is sent as "app" and, in the "ficha" mode, again as "test".
            String device = Metodos.getCodigoApp();

            // Se crea el método al cual irá dirigido esto
            String url = Metodos.getUrlApi() + "info_events";

            // Realizar peticion
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            // LinkedHashMap keeps insertion order, so the POST fields go in the order they are
            // put, with "test" last when present.
            postDataParams.put("coordenada", coordenadaCodificado);
            postDataParams.put("telefono", "900000001");
            postDataParams.put("codigo", code);
            postDataParams.put("app", device);

            // aurl[1] must be present: execute is called with exactly two values, the code and the
            // mode flag.
            if(aurl[1].equals("2")){
                postDataParams.put("test", device);
            }

            Log.e("PARAMETROS", postDataParams.toString());

            String result = null;
            try{
                // The third argument is passed through to HttpRequest.makePost alongside the URL
                // and fields; only IOException is caught here.
                result = HttpRequest.makePost(url, postDataParams, "get_evento_notificacion");
                Log.e("EL JSON DEVUELTO ES", "|"+result+"|");
            }catch(IOException ex){
                ex.printStackTrace();
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected Boolean doInBackground(String... aurl) {

            // Se crea el método al cual irá dirigido esto
            String url = Metodos.getUrlApi() + "chek_user";

            // Realizar peticion
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();

            SharedPreferences preferences = getContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String imei = preferences.getString("imei", "");

            if(imei != null && !imei.equals("Emulator99") && !imei.equals("")) {

                postDataParams.put("telefono", "900000002");
                postDataParams.put("codigo", imei);
                postDataParams.put("app", Metodos.getCodigoApp());

                try {
                    return HttpRequest.comprobarUsuarioRegistrado(url, postDataParams, "chek_new_user");
                } catch (IOException | JSONException ex) {
                    ex.printStackTrace();
                    String errorNombre = "Error en " + ex.getClass() + " (" + ex.getStackTrace()[0].getMethodName() + ")";
                    String errorDesc = ex.getMessage();

                    metodo.addError(errorNombre, errorDesc, 0);
                }
            }

            return false;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {

                // Se lanza el formulario para publicar
                Intent i = new Intent(getActivity(), FormularioActivity.class);

                // Se indican la pantalla anterior y el tipo de publicación
                i.putExtra("anterior", "Publicar Noticias");
                i.putExtra("tipo", "Noticias");

                // Se abre el formulario para añadir un nuevo elemento
                startActivity(i);
            }else{

                // Se avisa de que hay que estar registrado y se ofrece el registro
                new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(null).setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Se lanza el registro de usuario
                                Intent intent = new Intent(getActivity(), RegistroUsuario.class);

                                // Se indican la pantalla anterior y el tipo de publicación
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Noticias");

                                // Se abre el formulario de registro
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })

                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }
    }
}
