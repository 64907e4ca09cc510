/*
 * Shows one alert as a card. On view creation it posts the alert code to the info_news endpoint on
 * a background task, and when the JSON reply arrives it fills in the title, text, date, author,
 * avatar and a screen-width image, or hides the card when the reply is empty or malformed. The
 * share buttons are wired only after that reply, so the Facebook, Twitter and WhatsApp handlers
 * can read the link and id it stored in fields; each handler records a statistic and starts the
 * intent that Metodos builds. The camera button flashes the card, plays a sound, captures the
 * passed view as a PNG with overlaid text, saves it and adds it to the gallery. A connectivity
 * receiver is created with the view and registered only between onResume and onPause.
 */
package com.fensatix.bisbiseocastro.Avisos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FichaAvisoFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FichaAvisoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FichaAvisoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Built in onCreateView, which runs before onResume, so both exist by the time onResume
     * registers the receiver.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * Filled from the reply in onPostExecute and read later by the share and camera handlers; they
     * stay null until a reply has been parsed.
     */
    String contenido, titulo, urlNoticia, idNoticia;
    JSONObject noticia;
    /**
     * Used only to record a failed image write in the camera path.
     */
    Metodos metodo = new Metodos();

    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Filled in onCreate from the param1 and param2 arguments; the view code reads the "id" and
     * "ficha" arguments instead.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach so no reference outlives the
     * attachment.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Inflated root, kept so the async callback and the button handlers can find child views after
     * onCreateView has returned.
     */
    View view;


    public FichaAvisoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FichaAvisoFragment.
     */
    public static FichaAvisoFragment newInstance(String param1, String param2) {
        FichaAvisoFragment fragment = new FichaAvisoFragment();
        // The values travel in the arguments Bundle, so they survive the system recreating the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the no-argument constructor is used without setArguments.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ficha_aviso, container, false);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Screen size as Doubles, used later to size the alert image.
        Double screenHeight = Metodos.getScreenHeight(getContext());
        Double screenWidth = Metodos.getScreenWidth(getContext());

        // The "id" argument is the alert code sent as "codigo". This line dereferences
        // getArguments() without a check, so the fragment must be created with arguments.
        String aviso = getArguments().getString("id");
        // The test flag is "1" by default and "2" whenever a "ficha" key is present, whatever its
        // value; doInBackground then adds a "test" parameter.
        String test = "1";
        if (getArguments().containsKey("ficha")) {
            test = "2";
        }

        Log.e("TESTAAA", "|"+getArguments().toString()+"|");

        // Only onPostExecute is overridden here; it runs on the main thread, so every view update
        // happens there.
        GetInfoAvisoAsync infoAvisoAsync = new GetInfoAvisoAsync() {
            @Override
            protected void onPostExecute(String mensaje) {
                // The fragment may have been detached while the request ran.
                if (!isAdded()) return;

                try {
                    // The response is handled here once the request finishes, so the view is filled in
                    // only after it arrives. A null response from a failed request makes mensaje.equals
                    // throw, which ends in the catch below and hides the card.
                    Log.e("JSONqqq", "|"+aviso+"|");
                    Log.e("JSON", "|"+mensaje+"|");

                    // An empty list, an empty object or empty text counts as no alert, and the
                    // card is hidden.
                    if (!mensaje.equals("[]") && !mensaje.equals("{}") && !mensaje.equals("")) {

                        noticia = new JSONObject(mensaje);

                        // Each getString throws JSONException when its key is missing, so id,
                        // titulo, desc, imagen, fecha, autor, estado, ancho and alto are all
                        // required for the card to show.
                        idNoticia = noticia.getString("id");

                        titulo = noticia.getString("titulo");
                        contenido = noticia.getString("desc");
                        // The value is kept as the shared link, and the key is required: if "enlace" is absent,
                        // getString throws and the card is hidden.
                        urlNoticia = noticia.getString("enlace");
                        String imagenStr = noticia.getString("imagen");
                        String fecha = noticia.getString("fecha");
                        String autor = noticia.getString("autor");
                        // The result is discarded. The call only makes a reply without "estado"
                        // fall into the catch.
                        noticia.getString("estado");
                        // usuario and imagenPerfil are optional and default to empty text.
                        String idUsuario = "";
                        if (noticia.has("usuario")) {
                            idUsuario = noticia.getString("usuario");
                        }

                        String imagenUsuario = "";
                        if (noticia.has("imagenPerfil")) {
                            imagenUsuario = noticia.getString("imagenPerfil");
                        }

                        TextView textViewTitulo = (TextView) view.findViewById(R.id.titulo);
                        TextView textViewContenido = (TextView) view.findViewById(R.id.contenido);
                        TextView textViewFecha = (TextView) view.findViewById(R.id.fecha);
                        TextView textViewAutor = (TextView) view.findViewById(R.id.autor);
                        TextView textViewUsuario = (TextView) view.findViewById(R.id.usuario);
                        ImageView imagenView = (ImageView) view.findViewById(R.id.imagen);
                        ImageView logoView = (ImageView) view.findViewById(R.id.logo);
                        // getString returns a JSON null as the text "null", so the title is
                        // compared against that string.
                        if (titulo.equals("null")) {
                            textViewTitulo.setVisibility(View.GONE);
                        }

                        Button btnFacebook = (Button) view.findViewById(R.id.btnFacebook);
                        Button btnTwitter = (Button) view.findViewById(R.id.btnTwitter);
                        Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
                        Button btnWhatsapp = (Button) view.findViewById(R.id.btnWhatsapp);

                        // The map box is always hidden for alerts.
                        view.findViewById(R.id.cajaMapa).setVisibility(View.GONE);

                        // The listeners are set only here, after the fields above are filled, so
                        // no share handler can run before the reply is parsed.
                        btnFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonFacebookPressed(0);
                            }
                        });
                        btnCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonCameraPressed(0, view);
                            }
                        });
                        btnTwitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonTwitterPressed(0);
                            }
                        });
                        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onButtonWhatsappPressed(0);
                            }
                        });

                        // The first letter, upper-cased, names the fallback avatar, e.g. "maria" loads
                        // "M.png". An empty author loads no fallback avatar.
                        if (imagenUsuario.equals("")) {
                            if (!autor.isEmpty()) {
                                String inicial = autor.substring(0, 1).toUpperCase();
                                Picasso.with(getContext()).load("https://app.noticias.example/img/avatares/" + inicial +
                                        ".png").placeholder(R.drawable.placeholder).into(logoView);
                            }
                        } else {
                            // A profile image address from the reply is loaded as given, with the
                            // placeholder shown until it arrives.
                            Picasso.with(getContext()).load(imagenUsuario).placeholder(R.drawable.placeholder).into(logoView);
                        }

                        textViewTitulo.setText(titulo);
                        textViewContenido.setText(contenido);
                        textViewFecha.setText(fecha);
                        textViewAutor.setText(autor);
                        textViewUsuario.setText(idUsuario);

                        // Also required keys. Their text is parsed below as whole numbers.
                        String ancho = noticia.getString("ancho");
                        String alto = noticia.getString("alto");

                        /** IMAGEN DE LA FICHA DE LA NOTICIA */
                        if (imagenStr == null
                                || imagenStr.trim().equals("")
                                || imagenStr.trim().equals("https://app.noticias.example/")) {
                            // The image slot is hidden when the address is blank or is exactly the
                            // server's base address.
                            imagenView.setVisibility(View.GONE);
                        } else {

                            // heightImagen starts at the screen height and is replaced by the
                            // value calcularHeightImagen derives from the screen and image sizes.
                            Double anchoDoble, altoDoble, heightImagen = screenHeight;
                            if (ancho != null) {
                                // An empty width or height becomes 0.0. Non-numeric text throws
                                // NumberFormatException, which the catch below turns into a hidden
                                // card.
                                anchoDoble = (!ancho.equals("")) ? Double.valueOf(Integer.parseInt(ancho)) : 0.0;
                                altoDoble = (!alto.equals("")) ? Double.valueOf(Integer.parseInt(alto)) : 0.0;
                                heightImagen = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoDoble, altoDoble);
                                // The layout size is set before loading, so the slot already has
                                // its final size while the placeholder shows.
                                imagenView.getLayoutParams().height = heightImagen.intValue();
                                imagenView.getLayoutParams().width = screenWidth.intValue();
                            }

                            if (imagenStr != null && !imagenStr.isEmpty()) {
                                // Picasso resizes to the same width and height given to the
                                // layout, and centerCrop fills that box, trimming whatever
                                // overflows.
                                Picasso.with(getContext()).load(imagenStr).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), heightImagen.intValue()).centerCrop().into(imagenView);
                            }
                        }

                    } else {
                        view.findViewById(R.id.view).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure here hides the whole card: missing keys, bad numbers, or a null
                    // reply from a failed request.
                    e.printStackTrace();
                    view.findViewById(R.id.view).setVisibility(View.GONE);
                }
            }
        };
        // aviso arrives as resurl[0] and the test flag as resurl[1].
        infoAvisoAsync.execute(aviso, test);


        // Returns at once; the content is filled in later when onPostExecute runs.
        return view;
    }


    public void onButtonFacebookPressed(int id) {
        // Only "url" carries a value; the other keys are sent empty. The Twitter and WhatsApp
        // handlers build the same map.
        Map<String, String> datos = new HashMap<String, String>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlNoticia);
        datos.put("usuario", "");

        // The statistic is recorded before the intent is built, so it is counted even when no
        // intent starts. The last code differs per button: "4" here, "3" for Twitter, "5" for
        // WhatsApp and "2" for the camera.
        MainActivity nueva = new MainActivity();
        nueva.addEstadistica("2", idNoticia, "1", "4", getContext());

        // The intent is built twice, first to test it for null and then to start it. When it is
        // null, nothing starts.
        if (Metodos.getFacebookIntent(getContext(), datos) != null) {
            startActivity(Metodos.getFacebookIntent(getContext(), datos));
        }
    }

    public void onButtonTwitterPressed(int id) {
        Map<String, String> datos = new HashMap<String, String>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlNoticia);
        datos.put("usuario", "");

        MainActivity nueva = new MainActivity();
        // Same flow as Facebook, with code "3".
        nueva.addEstadistica("2", idNoticia, "1", "3", getContext());

        if (Metodos.getTwitterIntent(getContext(), datos) != null) {
            startActivity(Metodos.getTwitterIntent(getContext(), datos));
        }
    }

    public void onButtonWhatsappPressed(int id) {
        Map<String, String> datos = new HashMap<String, String>();
        datos.put("texto", "");
        datos.put("imagen", "");
        datos.put("url", urlNoticia);
        datos.put("usuario", "");

        MainActivity nueva = new MainActivity();
        // Same flow as Facebook, with code "5".
        nueva.addEstadistica("2", idNoticia, "1", "5", getContext());

        if (Metodos.getWhatsappIntent(getContext(), datos) != null) {
            startActivity(Metodos.getWhatsappIntent(getContext(), datos));
        }
    }


    public void onButtonCameraPressed(int id, final View vista) {

        // requestPermissions returns without waiting for the user's answer, so the capture below
        // goes ahead. A write that fails without the permission ends in the catch.
        requestStoragePermission();

        MainActivity nueva = new MainActivity();
        nueva.addEstadistica("2", idNoticia, "1", "2", getContext());
        // The card is made visible so that the fade has something to run on.
        view.findViewById(R.id.view).setVisibility(View.VISIBLE);

        // A new player is created for each press and released in onAnimationEnd.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        // Fades from fully opaque to transparent over 500 ms, giving the flash effect.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);

        alpha.setDuration(500);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation inicio) {

                // The card is hidden as the fade starts and shown again in onAnimationEnd. The
                // capture below runs synchronously within this callback.
                view.findViewById(R.id.view).setVisibility(View.GONE);
                mp.start();

                // Captura de la vista como imagen
                final Bitmap imagen = getBitmapFromView(vista);

                // Metodo para escribir el texto superior
                Bitmap bmOverlay = Metodos.writeTextOnDrawable(imagen, getResources(), getContext());

                // Nombre del archivo a partir del titulo
                String nombre = Metodos.filterNameTitulo(titulo);

                // When the filtered title is the text "null", the name is built from contenido
                // instead.
                if (nombre.equals("null")) {
                    nombre = Metodos.filterNameTitulo(contenido);
                }
                // The name is capped at 15 characters. For example, "fiestas" (7 characters) gives
                // "Rss_fiestas.png", while a 20-character name keeps only its first 15.
                String longitud = "15";
                if (nombre.length() < Integer.parseInt(longitud)) {
                    longitud = String.valueOf(nombre.length());
                }

                String nombreFinal = "Rss_" + nombre.substring(0, Integer.parseInt(longitud)) + ".png";


                File file;
                // Public external storage under /Fensatix/ is used only when it is both writable
                // and readable. Otherwise the file goes to the app's internal files directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File path = Environment.getExternalStorageDirectory();
                    File dir = new File(path.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();

                    file = new File(dir, nombreFinal);
                } else {
                    Context context = getContext();
                    File dir = new File(context.getFilesDir().getAbsolutePath());
                    dir.mkdirs();

                    file = new File(context.getFilesDir(), nombreFinal);
                }

                try {
                    OutputStream os;
                    os = new FileOutputStream(file);
                    // The inner finally closes the stream even when compress throws; the exception
                    // then reaches the outer catch.
                    try {
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // The error text holds the exception class and the method name of its top
                    // stack frame. The return skips the gallery step for a file that was not
                    // written.
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String mensaje = e.getMessage();
                    metodo.addError(error, mensaje, 0);
                    return;
                }

                // Runs only after a successful write.
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation fin) {
                // Stops and frees the player created for this press, then shows the card again.
                mp.stop();
                mp.release();
                view.findViewById(R.id.view).setVisibility(View.VISIBLE);

            }
        });

        view.findViewById(R.id.view).startAnimation(alpha);
    }


    /**
     * Creates an ARGB_8888 bitmap at the view's current size. The view must already be laid out,
     * because a zero width or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first, or the bitmap is filled with white when there is none, so
        // transparent areas come out white; view.draw then paints the content on top.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    private void requestStoragePermission() {
        // Runtime permission requests apply from API 23. On earlier versions the permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The answer is delivered to the activity's onRequestPermissionsResult with
                // request code 123.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);

            }
        }
    }

    /**
     * Forwards to the host and does nothing once the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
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

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay in matching
        // lifecycle methods.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        getActivity().unregisterReceiver(receiver);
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

    /**
     * As an inner class, the task holds a reference to the fragment. The lint warning is
     * suppressed, and onPostExecute checks isAdded before touching views.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoAvisoAsync extends AsyncTask<String, Integer, String> {



        protected String doInBackground(String... resurl) {

            // Coordenada
            String coordenadaSinFormato = "42.365645,-5.363241";
            // The coordinate text is Base64-encoded by codificarBase64 before it is sent.
            String coordenadaFormatoB64 = Metodos.codificarBase64(coordenadaSinFormato);

            // Telefono
            String telefono = "600000000";

            String aviso = resurl[0];
            String app = Metodos.getCodigoApp();

            String decodifURL = Metodos.getUrlApi()+"info_news";
            // LinkedHashMap keeps insertion order, so the parameters go out as coordenada,
            // telefono, codigo, app, and then the optional test.
            LinkedHashMap<String, String> getParams = new LinkedHashMap<>();

            getParams.put("coordenada", coordenadaFormatoB64);
            getParams.put("telefono", telefono);
            getParams.put("codigo", aviso);
            getParams.put("app", app);
            if (resurl[1].equals("2")) {
                // With flag "2", the "test" parameter carries the app code.
                getParams.put("test", app);
            }

            Log.e("PARAMETROS", getParams.toString());

            String response = null;
            // Enviamos una peticion Http mediante metodo POST con los parametros
            try {
                // An IOException leaves the response null. That null reaches onPostExecute, where
                // mensaje.equals throws and the card is hidden.
                response = HttpRequest.makePost(decodifURL, getParams, "get_alert_hash");
                Log.e("EL JSON DEVUELTO ES", "|"+response+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }


    }


    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... resurl) {

            // resurl[0] is the long address. It is returned unchanged when the shortener gives
            // back null or empty text.
            String respuesta = GoogleUrlShortener.shorten(resurl[0],getContext());
            if (respuesta != null && !respuesta.equals("")) {
                return respuesta;
            } else {
                return resurl[0];
            }
        }



    }


}
