package com.fensatix.bisbiseocastro.Noticias;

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
 * Ficha que muestra el detalle de una noticia
 */
public class FichaNoticiaFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    View view;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    CheckConnectivity receiver;
    IntentFilter intentFilter;

    String idNoticia;
    JSONObject noticia;
    String titulo;
    String contenido;
    String urlNoticia;

    Metodos metodo = new Metodos();
    

    public FichaNoticiaFragment() {
        // Required empty public constructor
    }

    public static FichaNoticiaFragment newInstance(String param1, String param2) {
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
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_ficha_noticia, container, false);


        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();


        // Callers must put "id", and optionally "ficha", in the arguments Bundle. This local
        // shadows the field; the field is set only from the response's "id" below, and the capture
        // and share handlers use that field.
        String idNoticia =  getArguments().getString("id");

        String tipoEjecucion = "1";

        // Only the presence of the key matters, not its value.
        if(getArguments().containsKey("ficha")){
            tipoEjecucion = "2";
        }

        Log.e("TESTAAA", "|"+getArguments().toString()+"|");

        GetInfoNoticiaAsync getInfo = new GetInfoNoticiaAsync() {
            @Override
            protected void onPostExecute(String info) {
                // The fragment may have been detached while the news item loaded.
                if (!isAdded()) return;

                // Obtenemos el ancho y alto del dispositivo
                Double alto = Metodos.getScreenHeight(getContext());
                Double ancho = Metodos.getScreenWidth(getContext());

                try {
                    // The answer arrives here once the background request has ended; the view
                    // was returned before it. If the request fails, info is null, info.equals
                    // throws, and the catch hides R.id.view.
                    Log.e("JSONqqq", "|"+idNoticia+"|");
                    Log.e("JSON", "|"+info+"|");

                    // An empty array, an empty object or an empty string means there is no news item.
                    // R.id.view is hidden and no widget is filled.
                    if(info.equals("[]") || info.equals("{}") || info.equals("")){
                        view.findViewById(R.id.view).setVisibility(View.GONE);
                    }
                    else {
                        noticia = new JSONObject(info);

                        FichaNoticiaFragment.this.idNoticia = noticia.getString("id");
                        titulo = noticia.getString("titulo");
                        contenido = noticia.getString("desc");
                        // getString throws when the key is missing, so "enlace" and "estado" must be
                        // present even though the value of "estado" is discarded. A missing key ends in the
                        // catch below, which hides R.id.view.
                        urlNoticia = noticia.getString("enlace");
                        String imagen = noticia.getString("imagen");
                        String fecha = noticia.getString("fecha");
                        String nombreCitizen = noticia.getString("autor");
                        noticia.getString("estado");


                        // Obtenemos referencias a los widget que vamos a modificar
                        TextView txtTitulo = view.findViewById(R.id.titulo);
                        TextView txtContenido = view.findViewById(R.id.contenido);
                        TextView tvFecha = view.findViewById(R.id.fecha);
                        TextView tvAutor = view.findViewById(R.id.autor);
                        ImageView imagenNoticia = view.findViewById(R.id.imagen);
                        ImageView logo = view.findViewById(R.id.logo);

                        Button facebook = view.findViewById(R.id.btnFacebook);
                        Button twitter = view.findViewById(R.id.btnTwitter);
                        Button camara = view.findViewById(R.id.btnCamera);
                        Button whatsapp = view.findViewById(R.id.btnWhatsapp);

                        view.findViewById(R.id.cajaMapa).setVisibility(View.GONE);

                        facebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onButtonFacebookPressed(0);
                            }
                        });

                        camara.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onButtonCameraPressed(0,FichaNoticiaFragment.this.view);
                            }
                        });

                        twitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onButtonTwitterPressed(0);
                            }
                        });

                        whatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onButtonWhatsappPressed(0);
                            }
                        });

                        // El avatar se elige por la inicial del autor
                        if(!nombreCitizen.isEmpty()){
                            String inicialTipo = nombreCitizen.substring(0,1).toUpperCase();
                            Picasso.with(getContext()).load("https://app.noticias.example/img/avatares/"+inicialTipo+".png").placeholder(R.drawable.placeholder).into(logo);
                        }

                        // Mostramos la informaciÃ³n en los campo de la ficha
                        txtTitulo.setText(titulo);
                        txtContenido.setText(contenido);
                        tvFecha.setText(fecha);
                        tvAutor.setText(nombreCitizen);

                        String imgWidth = noticia.getString("ancho");
                        String imgHeight = noticia.getString("alto");

                        // Si la noticia trae imagen...
                        if(imagen != null && !imagen.trim().equals("") && !imagen.trim().equals("https://app.noticias.example/")){

                            // Si tenemos ancho, ajustamos el tamaÃ±o de la imagen
                            if(imgWidth != null){

                                // An empty size becomes 0.0, e.g. "640" gives 640.0. A non-numeric size
                                // throws NumberFormatException and ends in the catch.
                                Double widthImagen = imgWidth.equals("")?0.0:(double)Integer.parseInt(imgWidth);
                                Double heightImagen = imgHeight.equals("")?0.0:(double)Integer.parseInt(imgHeight);

                                // alto is replaced by the height that matches the full screen width. Both
                                // the layout params and the Picasso resize use this ancho × alto box.
                                alto = Metodos.calcularHeightImagen(ancho, alto, widthImagen, heightImagen);

                                imagenNoticia.getLayoutParams().height = alto.intValue();
                                imagenNoticia.getLayoutParams().width = ancho.intValue();
                            }

                            if (imagen!=null && !imagen.isEmpty()){
                                // centerCrop after resize fills the whole box, cutting off whatever does
                                // not fit the aspect ratio.
                                Picasso.with(getContext()).load(imagen).placeholder(R.drawable.placeholder).resize(ancho.intValue(), alto.intValue()).centerCrop().into(imagenNoticia);
                            }

                        }
                        else{ // Si no viene imagen, la ocultamos.

                            imagenNoticia.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.findViewById(R.id.view).setVisibility(View.GONE);
                }
            }
        };
        getInfo.execute(idNoticia,tipoEjecucion);


        return view;
    }

    /**
     * Cuando se pulsa el botÃ³n de la camara, - Hacer la captura - Hacer sonar el
     * sonido correspondiente - Se aÃ±ade una captura de la
     * imagen a la galerÃ\u00ADa.
     * <p>
     * Para poder acceder al storage externo deberemos solicitar el permiso correspondiente.
     *
     * @param modo  no se usa
     * @param vista vista que queremos captura
     */
    public void onButtonCameraPressed(int modo, final View vista) {

        requestStoragePermission();

        MainActivity test = new MainActivity();

        test.addEstadistica("2", idNoticia, "1","2", getContext());

        view.findViewById(R.id.view).setVisibility(View.VISIBLE);

        // sonido
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        // Ocultamos la vista
        final AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(500);

        animation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

                // R.id.view is hidden at the very start of the fade so that it is left out of the
                // capture. It is shown again in onAnimationEnd.
                view.findViewById(R.id.view).setVisibility(View.GONE);

                // Ejecutar el sonido
                mp.start();

                // The bitmap is the root view at its current laid-out size. A width or height of 0
                // makes Bitmap.createBitmap throw.
                Bitmap capturaBmp = getBitmapFromView(vista);

                Bitmap resizedImage = Metodos.writeTextOnDrawable(capturaBmp, getResources(), getContext());

                String tituloFicheroCaptura = Metodos.filterNameTitulo(titulo);

                // The literal string "null" is treated as "no title", and the name is taken from
                // the content instead.
                if(tituloFicheroCaptura.equals("null")){
                    tituloFicheroCaptura = Metodos.filterNameTitulo(contenido);
                }

                // At most 15 characters are kept, so the name is at most "Rss_" + 15 + ".png" = 23
                // characters. Two items with the same first 15 characters write to the same file,
                // and the later capture replaces the earlier one.
                if(tituloFicheroCaptura.length() > 15){
                    tituloFicheroCaptura = tituloFicheroCaptura.substring(0,15);
                }

                String nombreFichero = "Rss_"+tituloFicheroCaptura+".png";

                // Obtenemos una referencia al final al fichero que vamos a guardar
                File folder = null; // Nuevo fichero
                File photo = null;

                // Both checks must pass to use the public "Noticias" folder. Otherwise the app's
                // internal files directory is used.
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()){ // Si podemos utilizar el almacenamiento externo, guardamos
                    // la imagen en una carpeta propia.
                    File sdcard = Environment.getExternalStorageDirectory();
                    String rutaExterna = sdcard.getAbsolutePath()+"/Noticias/";
                    folder = new File(rutaExterna); // Nuevo fichero
                    folder.mkdirs();

                    // Obtenemos una referencia al final al fichero que vamos a guardar
                    photo = new File(folder, nombreFichero);
                }
                else{ // Si no podemos utilizar almacenamiento externo, lo guardamos en el
                    // directorio especÃ\u00ADfico asociado a la app.
                    Context context = getContext();
                    String rutaInterna = context.getFilesDir().getAbsolutePath();
                    folder = new File(rutaInterna);
                    folder.mkdirs();

                    // Obtenemos una referencia al final al fichero que vamos a guardar
                    photo = new File(context.getFilesDir(), nombreFichero);
                }

                try {

                    OutputStream output = new FileOutputStream(photo);

                    try {
                        // Compress and save image
                        resizedImage.compress(Bitmap.CompressFormat.PNG, 100, output);


                        output.flush();
                    } finally {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // e.getClass() prints with a "class " prefix, so pos reads "Error en class
                    // java.io.IOException (...)" followed by the first stack frame's method name.
                    String pos = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String error = e.getMessage();
                    metodo.addError(pos,error,0);
                    return;
                }


                // AÃ±adir captura a la galerÃ\u00ADa
                Metodos.addImageToGallery(photo.getAbsolutePath(), getContext());

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Parar el sonido de camara
                mp.stop();
                mp.release();

                // Volver a mostrar la vista
                view.findViewById(R.id.view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }
        });

        view.findViewById(R.id.view).startAnimation(animation1);

    }

    /**
     * Obtiene el intent y llama a su ejecuciÃ³n para enviar la informaciÃ³n referente a la noticia a
     * travÃ©s de Twitter
     * @param modo no se usa
     */
    public void onButtonTwitterPressed(int modo) {

        MainActivity test = new MainActivity();

        // Preparamos los datos a pasar
        Map<String, String> parametros = new HashMap<>();

        parametros.put("texto", ""); // No se manda mensaje por defecto
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        // The last argument identifies the channel: "2" camera, "3" Twitter, "4" Facebook, "5"
        // WhatsApp. The statistic is sent before the intent is checked, so it counts even when
        // nothing is launched.
        test.addEstadistica("2", idNoticia, "1","3", getContext());

        // Nothing is started when no intent is available for Twitter.
        if(Metodos.getTwitterIntent(getContext(), parametros) != null)
            startActivity(Metodos.getTwitterIntent(getContext(), parametros));


    }

    /**
     * Obtiene el intent y llama a su ejecuciÃ³n para enviar la informaciÃ³n referente a la noticia a
     * travÃ©s de WhatsApp
     * @param modo no se usa
     */
    public void onButtonWhatsappPressed(int modo) {

        MainActivity test = new MainActivity();

        // Preparamos los datos a pasar
        Map<String, String> parametros = new HashMap<>();

        parametros.put("texto", ""); // No se manda mensaje por defecto
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        test.addEstadistica("2", idNoticia, "1","5", getContext());

        if(Metodos.getWhatsappIntent(getContext(), parametros) != null)
            startActivity(Metodos.getWhatsappIntent(getContext(), parametros));
    }

    /**
     * Obtiene el intent y llama a su ejecuciÃ³n para enviar la informaciÃ³n referente a la noticia a
     * travÃ©s de Facebook
     * @param modo no se usa
     */
    public void onButtonFacebookPressed(int modo) {

        MainActivity test = new MainActivity();

        // Preparamos los datos a pasar
        Map<String, String> parametros = new HashMap<>();

        parametros.put("texto", ""); // No se manda mensaje por defecto
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", "");

        test.addEstadistica("2", idNoticia, "1","4", getContext());

        if(Metodos.getFacebookIntent(getContext(), parametros) != null)
            startActivity(Metodos.getFacebookIntent(getContext(), parametros));

    }

    /**
     * Tarea encargada de ejecutar la peticiÃ³n y pedir la informaciÃ³n asociada a la noticia
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoNoticiaAsync extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... parametros) {

            String coordenadaCodificada = Metodos.codificarBase64("42.365645,-5.363241");

            String telefono = "600000000";
            String id = parametros[0];
            String codigoApp = Metodos.getCodigoApp();

            String url = Metodos.getUrlApi()+"info_news";

            // A LinkedHashMap keeps insertion order, so the parameters are passed to makePost in
            // the order they are put.
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            parameters.put("coordenada", coordenadaCodificada);
            parameters.put("telefono", telefono);
            parameters.put("codigo", id); // ID de noticia
            parameters.put("app", codigoApp);

            // Only execution type "2", set when the arguments contain "ficha", adds the "test"
            // parameter, whose value is the app code.
            if(parametros[1].equals("2"))
                parameters.put("test", codigoApp);

            Log.e("PARAMETROS",parameters.toString());

            // result stays null when the POST throws IOException. The onPostExecute set up in
            // onCreateView then falls into its catch.
            String result = null;

            try {

                result = HttpRequest.makePost(url, parameters,"get_notice_hash_v2");

                Log.e("EL JSON DEVUELTO ES","|"+result+"|");

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Clase encargada de acortar una url
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... parametros) {

            String urlACortar = parametros[0];

            // If the shortener returns null or an empty string, the original URL is returned
            // unchanged.
            String bsUrlShort = GoogleUrlShortener.shorten(urlACortar, getContext());

            if(bsUrlShort != null && !bsUrlShort.equals("")){
                return bsUrlShort;
            }
            else{
                return urlACortar;
            }
        }
    }

    /**
     * MÃ©todo usado para transformar una vista en un mapa de BMP.
     *
     * @param view Vista que queremos pasar a bmp
     * @return Objeto bmp con la captura de la vista
     */
    public static Bitmap getBitmapFromView(View view) {

        // Creamos un bmp con las dimensiones que queremos
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Definimos un nuevo canvas con el bmp de tamaÃ±o de la vista
        Canvas canvas = new Canvas(returnedBitmap);
        // Obtenemos el drawable de propio de la vista
        Drawable bgDrawable = view.getBackground();

        // Si el drawable no es null
        if (bgDrawable != null) {
            // La imagen que tiene el drawable, la colocamos en la imagen del canvas
            bgDrawable.draw(canvas);
        }
        // Si no hay drawable
        else {
            // Colocamos el blanco a la imagen del canvas
            canvas.drawColor(Color.WHITE);
        }
        // Hacemos lo mismo con la vista, la configuramos al canvas
        view.draw(canvas);

        // Retornamos el botmap
        return returnedBitmap;
    }

    /**
     * MÃ©todo encargado de solicitar el permiso de acceso al almacenamiento externo
     */
    private void requestStoragePermission() {
        // 123 is the request code. The user's answer arrives later in the Activity, and the
        // capture carries on without waiting for it.
        int MY_PERMISSIONS_WRITE_STORAGE = 123;

        // Below API 23 permissions are granted at install time, so no runtime request is made.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_WRITE_STORAGE);
            }
        }
    }




    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onResume() {
        super.onResume();

        // receiver and intentFilter are created in onCreateView, which runs before onResume.
        // Registering here and unregistering in onPause keeps each registration paired with
        // exactly one removal.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(receiver);
    }
}
