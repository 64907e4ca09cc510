/*
 * Loads one news item from the server and shows it, with buttons to share its link or save a
 * screenshot of the screen to storage. onCreateView inflates the layout and starts
 * GetInfoNoticiaAsync with the "id" argument and a type. The anonymous onPostExecute parses the
 * JSON reply, fills the views and wires the buttons. It also sets idNoticia, titulo, contenido and
 * urlNoticia, which the share and camera handlers read later, so those handlers see null until the
 * load has finished. A connectivity receiver is built in onCreateView, registered in onResume and
 * unregistered in onPause.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FichaNoticiaSNFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach; onButtonPressed is the only
     * reader.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Instance kept only for addError in the screenshot handler; every other Metodos call in this
     * class is static.
     */
    Metodos metodo = new Metodos();
    /**
     * Filled in onPostExecute from the JSON reply. The share handlers send urlNoticia, the
     * screenshot handler builds its file name from titulo or contenido, and every handler passes
     * idNoticia to the statistics call.
     */
    String idNoticia, titulo, contenido, urlNoticia;
    JSONObject noticia;
    View view;

    /**
     * Created in onCreateView, before onResume can run, so the registration in onResume always has
     * a filter and receiver.
     */
    IntentFilter intentFilter;
    CheckConnectivity receiver;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public FichaNoticiaSNFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * a news fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FichaNoticiaFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static FichaNoticiaFragment newInstance(String param1, String param2) {
        // Stores both parameters under ARG_PARAM1 and ARG_PARAM2, the keys onCreate reads.
        FichaNoticiaFragment fragment = new FichaNoticiaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor, so they are
        // read only when present.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ficha_noticia_sn, container, false);

        // The platform connectivity-change action; the receiver only gets these broadcasts while
        // the fragment is resumed.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        //Obtenemos los datos de la noticia
        String id = getArguments().getString("id");
        Log.e("EL ID","|"+id+"|");
        // The type is "2" whenever the arguments hold a "ficha" key, whatever its value, and "1"
        // otherwise; it is passed to the task together with the id.
        String tipo = "1";
        if(getArguments().containsKey("ficha")) {
            tipo = "2";
        }
        Log.e("TESTAAA","|"+getArguments().toString()+"|");
        // The subclass adds only onPostExecute, which runs on the UI thread after doInBackground
        // returns the raw response string. The isAdded check keeps getContext and the view lookups
        // from running on a detached fragment.
        GetInfoNoticiaAsync getInfoNoticiaAsync = new GetInfoNoticiaAsync() {
            @Override
            protected void onPostExecute(String resultado) {
                // The fragment may have been detached while the news item loaded.
                if (!isAdded()) return;

                //Obtenemos las medidas de la pantalla
                Double altoPantalla = Metodos.getScreenHeight(getContext());
                Double anchoPantalla = Metodos.getScreenWidth(getContext());

                try {
                    // Runs on the UI thread once the request finishes. A failed request returns
                    // null, so the equals check below throws, and the catch hides the content view.
                    Log.e("JSONqqq","|"+id+"|");
                    Log.e("JSON","|"+resultado+"|");
                    // An empty array, empty object or empty string means there is no news item, so
                    // the content view is hidden instead of being filled.
                    if(!resultado.equals("[]") && !resultado.equals("{}") && !resultado.equals("")) {
                        noticia = new JSONObject(resultado);
                        idNoticia = noticia.getString("id");
                        titulo = noticia.getString("titulo");
                        contenido = noticia.getString("desc");
                        final String enlace = noticia.getString("enlace");
                        urlNoticia = enlace;
                        final String imagen = noticia.getString("imagen");
                        String fecha = noticia.getString("fecha");
                        String autor = noticia.getString("autor");
                        // The value is not kept, but getString throws JSONException when a key is
                        // missing, so a reply without "estado" or any key above ends in the catch
                        // block and the content view is hidden.
                        noticia.getString("estado");

                        //Sacamos los view
                        TextView tvTitulo = view.findViewById(R.id.titulo);
                        TextView tvContenido = view.findViewById(R.id.contenido);
                        TextView tvFecha = view.findViewById(R.id.fecha);
                        TextView tvAutor = view.findViewById(R.id.autor);
                        ImageView ivImagen = view.findViewById(R.id.imagen);
                        ImageView logo = view.findViewById(R.id.logo);
                        final Button btnFacebook = view.findViewById(R.id.btnFacebook);
                        final Button btnTwitter = view.findViewById(R.id.btnTwitter);
                        final Button btnCamera = view.findViewById(R.id.btnCamera);
                        final Button btnWhatsapp = view.findViewById(R.id.btnWhatsapp);

                        // This layout never shows the map box.
                        view.findViewById(R.id.cajaMapa).setVisibility(View.GONE);

                        // Each share button records a statistic and opens a share intent. The
                        // camera button instead gets the inflated root view, so the screenshot
                        // covers the whole fragment layout.
                        btnFacebook.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                onButtonFacebookPressed(0);
                            }
                        });

                        btnCamera.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                onButtonCameraPressed(0, view);
                            }
                        });

                        btnTwitter.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                onButtonTwitterPressed(0);
                            }
                        });

                        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                onButtonWhatsappPressed(0);
                            }
                        });

                        // Image, title and content open the link in Navegador only when the link
                        // is non-blank; otherwise they stay unclickable.
                        if(!enlace.trim().equals("")){
                            ivImagen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), Navegador.class);
                                    i.putExtra("url", enlace);
                                    i.putExtra("anterior", "Noticias");
                                    startActivity(i);
                                }
                            });
                            tvTitulo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), Navegador.class);
                                    i.putExtra("url", enlace);
                                    i.putExtra("anterior", "Noticias");
                                    startActivity(i);
                                }
                            });
                            tvContenido.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getActivity(), Navegador.class);
                                    i.putExtra("url", enlace);
                                    i.putExtra("anterior", "Noticias");
                                    startActivity(i);
                                }
                            });
                        }

                        // Selects the avatar file by the upper-cased first letter of the author. An empty
                        // author gets no avatar.
                        if(!autor.isEmpty()) {
                            // Example: an author "maria" gives "M", so the avatar file is M.png,
                            // with the placeholder shown while it loads or if it fails.
                            String autorAux = autor.substring(0, 1).toUpperCase();
                            Picasso.with(getContext())
                                    .load("https://app.avisos.example/img/avatares/" + autorAux + ".png")
                                    .placeholder(R.drawable.placeholder)
                                    .into(logo);
                        }

                        //Insertamos valores
                        tvTitulo.setText(titulo);
                        tvContenido.setText(contenido);
                        tvFecha.setText(fecha);
                        tvAutor.setText(autor);

                        // Both keys are required by getString even when no image is shown, so a
                        // reply without them hides the content view.
                        String ancho = noticia.getString("ancho");
                        String alto = noticia.getString("alto");
                        // The image is shown only when the URL is non-blank and is more than the
                        // bare server root; otherwise the ImageView is removed from the layout.
                        if(imagen != null && !imagen.trim().equals("") && !imagen.trim().equals("https://app.avisos.example/")) {
                            if (ancho != null) {
                                Double anchoImagen = 0.0;
                                // An empty dimension becomes 0.0. A non-integer such as "640.5"
                                // makes parseInt throw NumberFormatException, which the catch
                                // turns into a hidden content view.
                                if (!ancho.equals(""))
                                    anchoImagen = Double.valueOf(Integer.parseInt(ancho));

                                Double altoImagen = 0.0;
                                if (!alto.equals(""))
                                    altoImagen = Double.valueOf(Integer.parseInt(alto));

                                // The ImageView takes the full screen width and the height that
                                // calcularHeightImagen returns from the screen and image sizes.
                                altoPantalla = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, anchoImagen, altoImagen);

                                ivImagen.getLayoutParams().height = altoPantalla.intValue();
                                ivImagen.getLayoutParams().width = anchoPantalla.intValue();
                            }
                            if (imagen != null && !imagen.isEmpty()) {
                                // Picasso resizes to the same width and height given to the
                                // ImageView, and centerCrop trims whatever overflows so the image
                                // fills it.
                                Picasso.with(getContext())
                                        .load(imagen)
                                        .placeholder(R.drawable.placeholder)
                                        .resize(anchoPantalla.intValue(), altoPantalla.intValue())
                                        .centerCrop()
                                        .into(ivImagen);
                            }
                        } else {
                            ivImagen.setVisibility(View.GONE);
                        }
                    } else {
                        view.findViewById(R.id.view).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.findViewById(R.id.view).setVisibility(View.GONE);
                }
            }
        };
        // execute runs doInBackground off the UI thread, so the view below is returned empty and
        // filled only when the reply arrives.
        getInfoNoticiaAsync.execute(id,tipo);

        return view;
    }

    /**
     * Inner class, so it holds the fragment while the request runs; the lint warning for that is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoNoticiaAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Every request sends the same fixed coordinate, encoded with codificarBase64, and the
            // same fixed phone number. Only "codigo" changes, taken from the first execute
            // argument.
            String coordenada = Metodos.codificarBase64("40.000000,-4.000000");
            String telefono = "900000000";
            String codigo = params[0];
            String app_code = Metodos.getCodigoApp();
            String tipoNoticia = "get_notice_info_v2";

            // The endpoint is the API base URL plus "info_news", and tipoNoticia is passed to
            // makePost as its third argument.
            String url = Metodos.getUrlApi() + "info_news";

            //Preparamos los datos para enviar por POST
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<>();
            postDataParams.put("coordenada", coordenada);
            postDataParams.put("telefono", telefono);
            postDataParams.put("codigo", codigo);
            postDataParams.put("app",app_code);

            Log.e("PARAMETROS",postDataParams.toString());

            // Only IOException is caught. After one, jsonResult stays null and that null reaches
            // onPostExecute.
            String jsonResult = null;
            try {
                jsonResult = HttpRequest.makePost(url, postDataParams, tipoNoticia);
                Log.e("EL JSON DEVUELTO ES", "|"+jsonResult+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return jsonResult;
        }

    }

    /**
     * Asks for storage permission without waiting for the answer, records the statistic and starts
     * a 500 ms fade on the content view. The file work happens in onAnimationStart: hide the
     * content, play the shutter sound, draw v to a bitmap, stamp text on it, save it as PNG and
     * add it to the gallery. onAnimationEnd releases the player and shows the content again.
     */
    public void onButtonCameraPressed(int idFacebook, final View v) {
        requestStoragePermission();

        MainActivity mainActivity = new MainActivity();
        // The last argument tells the handlers apart: "2" for the screenshot, "3" Twitter, "4"
        // Facebook, "5" WhatsApp.
        mainActivity.addEstadistica("2", idNoticia, "1", "2", getContext());

        // The content view is made visible first, so the fade runs even after a failed load had
        // hidden it.
        view.findViewById(R.id.view).setVisibility(View.VISIBLE);

        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        //Creamos un "fade" que sera el que se ejecutara al hacer foto
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // Fades from fully opaque to fully transparent over 500 ms.
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.findViewById(R.id.view).setVisibility(View.GONE);
                mp.start();
                //Obtenemos la vista que necesitamos y la guardamos en un bitmap
                Bitmap bitmap = getBitmapFromView(v);

                //Le añadimos texto al bitmap
                bitmap = Metodos.writeTextOnDrawable(bitmap, getResources(), getContext());

                String nombreArchivo = Metodos.filterNameTitulo(titulo);

                //Si el titulo es null, usamos la descripcion para el nombre
                if(nombreArchivo.equals("null")) {
                    nombreArchivo = Metodos.filterNameTitulo(contenido);
                }

                //Cogemos los primeros 15 caracteres para evitar nombres muy largos
                //y le añadimos el prefijo y la extension
                nombreArchivo = nombreArchivo.length() > 15 ? nombreArchivo.substring(0, 15) : nombreArchivo;
                nombreArchivo = "Rss_" + nombreArchivo;
                nombreArchivo = nombreArchivo + ".png";

                //Comprobamos que ruta de memoria hay disponible
                File file;
                // External storage is used only when it is both writable and readable, in an
                // Avisos folder at its root; otherwise the file goes to the app's internal files
                // directory. The mkdirs result is ignored, so a directory that could not be made
                // shows up as an exception when the stream opens.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    //Si la memoria externa esta disponible la usamos como primera opcion
                    File sdCard = Environment.getExternalStorageDirectory();
                    File directory = new File(sdCard.getAbsolutePath() + "/Avisos/");
                    directory.mkdirs();
                    file = new File(directory, nombreArchivo);
                } else {
                    //Si no, usamos el almacenamiento interno
                    Context context = getContext();
                    File directory = new File(context.getFilesDir().getAbsolutePath());
                    directory.mkdirs();
                    file = new File(context.getFilesDir(), nombreArchivo);
                }

                //Guardamos imagen
                OutputStream fileOutputStream;
                // The inner finally closes the stream even when compress or flush throws. Any
                // exception is logged through addError with its class, the method of its top stack
                // frame and its message, and the return skips the gallery step.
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
                    String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String descripcion = e.getMessage();
                    metodo.addError(titulo, descripcion, 0);
                    return;
                }

                //Añadimos la imagen a la galeria para que luego puedan verla facilmente
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            //Al terminar la animacion se restaura el contenido
            @Override
            public void onAnimationEnd(Animation animation) {
                // The player is released here, so each press creates a fresh one, and the content
                // view becomes visible again.
                mp.stop();
                mp.release();
                view.findViewById(R.id.view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

        });

        //Activamos la animacion
        view.findViewById(R.id.view).startAnimation(fadeOut);
    }

    /**
     * Sends only the news URL, with empty text, image and user. getTwitterIntent is called twice,
     * once to test for null and once for the intent, and nothing starts when it returns null.
     */
    public void onButtonTwitterPressed(int idFacebook) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("2", idNoticia, "1", "3", getContext());

        if(Metodos.getTwitterIntent(getContext(), parametros) != null)
            startActivity(Metodos.getTwitterIntent(getContext(), parametros));
    }

    /**
     * Same as the Twitter handler but builds the intent with getWhatsappIntent and records "5".
     */
    public void onButtonWhatsappPressed(int idFacebook) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("2", idNoticia, "1", "5", getContext());

        if(Metodos.getWhatsappIntent(getContext(), parametros) != null)
            startActivity(Metodos.getWhatsappIntent(getContext(), parametros));
    }

    /**
     * Same as the Twitter handler but builds the intent with getFacebookIntent and records "4".
     */
    public void onButtonFacebookPressed(int idFacebook) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("2", idNoticia, "1", "4", getContext());

        if(Metodos.getFacebookIntent(getContext(), parametros) != null)
            startActivity(Metodos.getFacebookIntent(getContext(), parametros));
    }

    //Devuelve un bitmap a partir de una vista concreta(cualquiera que se le pase)
    public static Bitmap getBitmapFromView(View view) {
        //Creamos un bitmap con las dimensiones de la vista
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);

        //Enlazamos ese bitmap a un canvas
        Canvas c = new Canvas(returnedBitmap);
        //Usamos el fondo de la vista o, si no tiene, uno blanco
        Drawable bgDrawable = view.getBackground();
        // The view's own background is drawn first, or white when it has none, so transparent
        // parts of the view end up on that fill.
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        //Dibujamos la vista que nos han pasado sobre el fondo
        view.draw(c);

        //Devolvemos el fondo con la vista
        return returnedBitmap;
    }

    /**
     * Request code the permission answer is reported with.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    private void requestStoragePermission() {
        // Runtime permission checks exist only from API 23; on older versions the manifest grant
        // is enough. requestPermissions returns at once, so the save that follows may still run
        // before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow+
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) { // Permiso no concedido
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the URI to the host activity only while attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the interface, so the fragment can only be
        // attached to activities that do.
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
        // Paired with the unregister in onPause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay in these matching callbacks.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }



    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            // Shortens the first URL. When the shortener gives null or an empty string, the
            // original URL is returned unchanged.
            String urlCorta = GoogleUrlShortener.shorten(url[0], getContext());
            if(urlCorta == null || urlCorta.equals(""))
                urlCorta = url[0];

            return urlCorta;
        }

    }
}
