package com.fensatix.bisbiseocastro.Avisos;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.FloatingTextButton;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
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

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AvisosFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class AvisosFragment extends Fragment {

    protected List<Xml> xml;
    protected ListView list;
    protected DefaultAdapter adapter;
    ProgressDialog mProgressDialog;
    Bundle savedInstanceStateAux;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected Boolean asyncTaskFinish= false;

    public AvisosFragment Avisos= null;

    // Guardado de los articulos obtenidos de los diferentes XML
    public ArrayList<Articulo> listaAvisos = new ArrayList<>();

    Metodos metodo = new Metodos();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //Vista principal de las alertas
    private View view;
    //Listener para los eventos
    private OnFragmentInteractionListener mListener;

    //Cooordenadas GPS
    protected String latitud = null;
    protected String longitud = null;

    //Opcion para publicar aviso cuando se encuentra registrado
    FloatingTextButton fab;

    private String mParam1;
    private String mParam2;

    public AvisosFragment() {
        // Required empty public constructor
    }

    public static AvisosFragment newInstance(String param1, String param2) {
        AvisosFragment fragment = new AvisosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, so listaAvisos, xml and the
        // parameters keep their values. onCreate is not called again, but onCreateView is, and it
        // reloads the feed.
        setRetainInstance(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_avisos, container, false);

        // This self-reference is what the inner tasks, dialogs and the adapter use to reach this
        // fragment.
        Avisos = this;

        // With no saved state the fragment's arguments are used instead, so savedInstanceStateAux
        // is non-null whenever the fragment was built with newInstance.
        if(savedInstanceState == null) this.savedInstanceStateAux = getArguments();
        else this.savedInstanceStateAux = savedInstanceState;

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        list = (ListView) view.findViewById(R.id.lista_avisos);
        fab = (FloatingTextButton) view.findViewById(R.id.fab);
        // The button starts invisible and is revealed only by the animation chain at the end of
        // each load.
        fab.setAlpha(0f);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration check needs the network, so offline the user only sees a
                // notice.
                if (Metodos.isInternetconnected(getContext())) new IsFullRegisterAsync().execute();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(null)
                            .setMessage("Debe estar conectado a la red para poder publicar un aviso")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh indicator is cleared in CargarXml.onPostExecute, or by
                    // setListData when it starts no load.
                    swipeRefreshLayout.setRefreshing(true);

                    setListData();
                }
            }
        );

        // This runs on every view creation, including after a rotation of the retained fragment,
        // so each new view starts a fresh download.
        setListData();

        return view;
    }

    /**
     * La funcion setListData realiza las acciones que se detallan a continuacion:
     * 1. Comprueba si el dispositivo se encuentra conectado a la red
     * 2. Si el dispositivo se encuentra conectado llama a la clase cargarXml
    */
    public void setListData(){
        //Comprobar si se encuentra conectado a la red
        if(Metodos.isInternetconnected(getContext())){
            //Ejecucion de la tarea para generar las alertas
            new CargarXml().execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/incidencias_trafico_"+Metodos.getCodigoApp()+".xml");
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * La funcion onItemClick abre el navegador para que el usuario pueda ver todo el contenido de la noticia.
     * En el caso de que no exista enlace web hacia la noticia le aparecera la fuente o link fuente donde se origino la noticia.
     * @param position posicion de la alerta en la lista
     */
    public void onItemClick(int position) {
        //Obtener los datos de la alerta pulsada
        Articulo tempValues = listaAvisos.get(position);

        //Guardar el link donde se genero la noticia
        String link;

        // Missing values arrive as the literal string "null". The link is used only when, after
        // trimming, it is neither empty nor "null"; otherwise the profile link is used. getLink
        // must not return null here, or trim throws.
        if(!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null")) link = tempValues.getLink();
        else link = tempValues.getLinkPerfil();

        //Tipo de fuente para la estadistica
        String tipoMeta;

        // This maps the source to the statistics code: "Rss" gives "1", "Twitter" gives "2",
        // "Usuario" gives "3", and anything else gives an empty string. A switch on a null String
        // throws NullPointerException, so getFuente must not return null.
        switch (tempValues.getFuente()){
            case "Rss":
                tipoMeta = "1";
                break;
            case "Twitter":
                tipoMeta = "2";
                break;
            case "Usuario":
                tipoMeta = "3";
                break;
            default:
                tipoMeta = "";
        }

        // Each handler reports with its own last argument: opening a link "1", the image capture
        // "2", Twitter "3", Facebook "4" and WhatsApp "5". Here the statistic is sent only when a
        // non-blank link was found.
        if(link != null && !link.trim().equals("")) ((MainActivity) getActivity()).addEstadistica("3", tempValues.getId(), tipoMeta, "1", getContext());

        if (link != null && !link.equals("") && !link.equals("null")){
            Intent intentAqui = new Intent(Avisos.getActivity(), Navegador.class);
            intentAqui.putExtra("url", link);
            intentAqui.putExtra("anterior", "Avisos");
            startActivity(intentAqui);
        }
    }

    public void onMapClick(int position) {

        //Obtener los datos de la alerta pulsada
        Articulo tempValues = listaAvisos.get(position);

        // Mapa receives the aviso's coordinates and the literal "null" as address.
        Intent intent = new Intent(getActivity(), Mapa.class);
        intent.putExtra("latitud", tempValues.getLatitud());
        intent.putExtra("longitud", tempValues.getLongitud());
        intent.putExtra("direccion", "null");
        intent.putExtra("anterior", "Avisos");

        startActivity(intent);
    }

    /**
     * La funcion requestStoragePermission solicita el permiso de escritura al usuario en el caso de que no haya sido concedido.
     * Se utiliza para poder guardar la imagen en la memoria externa del dispositivo.
     */
    private void requestStoragePermission(){

        // Runtime permission checks exist only from API 23; below that the manifest grant applies.
        // requestPermissions returns at once, and the user's answer arrives later through the
        // activity with request code 123, so the capture below goes ahead without waiting for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Comprobar si se encuentra otorgado el permiso para escribir en la tarjeta SD
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Solicitar permiso al usuario para escribir
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, 123);
            }
        }
    }

    /**
     * La funcion onButtonCameraPressed realiza las siguientes acciones:
     * 1.- Ocultar la vista de las alertas
     * 2.- Ejecuta una animacion con un sonido de flash de camara
     * 3.- Dibuja y guarda en la tarjeta SD la imagen
     * @param position posicion en la lista de la alerta que fue pulsada
     * @param v vista donde se encuentra ubicada la alerta en la lista
     */
    public void onButtonCameraPressed(int position, final View v){
        requestStoragePermission();
        //Obtener el objeto articulo de la alerta pulsada
        final Articulo tempValues = listaAvisos.get(position);
        //Tipo de fuente para la estadistica
        String tipoMeta;

        switch (tempValues.getFuente()){
            case "Rss":
                tipoMeta = "1";
                break;
            case "Twitter":
                tipoMeta = "2";
                break;
            case "Usuario":
                tipoMeta = "3";
                break;
            default:
                tipoMeta = "";
        }

        ((MainActivity) getActivity()).addEstadistica("3", tempValues.getId(), tipoMeta, "2", getContext());
        //Hacer visible la vista principal
        view.setVisibility(View.VISIBLE);
        //Cargar el sonido del flash de la camara
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        //Configuracion y animacion
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        //Duracion de la animacion en milisegundos
        animation.setDuration(500);
        // The capture runs when the fade starts: the list is hidden, the sound starts, and the row
        // view v is drawn to a bitmap. Bitmap.createBitmap throws if v has zero width or height,
        // so v must already be laid out.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Ocultar lista de alertas
                view.setVisibility(View.GONE);
                //Reproducir sonido
                mp.start();
                //Generar un bitmap a partir de una vista
                Bitmap bitmap = getBitmapFromView(v);
                //Escribir sobre el bitmap el nombre de la fuente y agregar la marca de agua
                bitmap = Metodos.writeTextOnDrawable(bitmap, getResources(), getContext());

                //Crear el nombre del archivo para guardarlo
                String texto = Metodos.filterNameTitulo(tempValues.getTitulo());
                // A title that filters to the literal "null" falls back to the content for the
                // file name.
                if(texto.equals("null")) texto = Metodos.filterNameTitulo(tempValues.getContenido());

                // This caps the name part at 15 characters. A filtered title of 22 characters
                // keeps its first 15, giving "Avisos_" plus 15 characters plus ".png". Two avisos
                // whose titles share their first 15 characters map to the same file.
                texto = (texto.length() > 15) ? texto.substring(0, 15) : texto;

                String fileName = "Avisos_" + texto + ".png";
                File file = null;
                //Comprobar si existe la tarjeta SD
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()){
                    // mkdirs also returns false when the folder already exists. Its result is not
                    // checked, so a folder that could not be created only shows up when the file
                    // is opened.
                    File rootPath = Environment.getExternalStorageDirectory();

                    File dirPath = new File(rootPath.getAbsolutePath()+"/Fensatix/");
                    dirPath.mkdirs();
                    file = new File(dirPath , fileName);
                }else{
                    //Caso contrario lo almacena en la memoria interna
                    Context context = getContext();
                    // Falls back to internal storage when external storage is not both readable
                    // and writable.
                    File dirPath = new File(context.getFilesDir().getAbsolutePath());
                    dirPath.mkdirs();
                    file = new File(context.getFilesDir(), fileName);
                }
                try {
                    // FileOutputStream truncates an existing file, so a capture whose name matches
                    // an earlier one replaces it.
                    OutputStream fOut = new FileOutputStream(file);
                    try {
                        //Guardar la imagen en un archivo local
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String titulo1 = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String content = e.getMessage();
                    metodo.addError(titulo1, content, 0);
                    return;
                }
                //Agregar imagen a la galeria fotografica
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                //Detener el sonido al finalizar la animacion
                mp.stop();
                mp.release();
                //Mostrar las alertas otra vez
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        //Ejecutar animacion
        view.startAnimation(animation);
    }

    public void onButtonTwitterPressed(int position) {
        //Obtener el objeto articulo de la alerta pulsada
        Articulo tempValues = listaAvisos.get(position);

        String link = tempValues.getLink();
        // With a "null" link the profile link is shared. For "AutorI" avisos, a registered enlace
        // replaces both.
        if(tempValues.getLink().equals("null")) link = tempValues.getLinkPerfil();

        if(tempValues.getFuente().equals("AutorI")){
            //Comprobar si se registro algun enlace
            if(!tempValues.getEnlace().equals("null")){
                link = tempValues.getEnlace();
            }
        }

        // These values are passed to Metodos to build the share intent; imagen and usuario are
        // left empty.
        Map<String, String> datos = new HashMap<>();

        datos.put("texto", tempValues.getTitulo());
        datos.put("imagen", "");
        datos.put("url", link);
        datos.put("usuario", "");

        String tipoMeta;

        switch (tempValues.getFuente()){
            case "Rss":
                tipoMeta = "1";
                break;
            case "Twitter":
                tipoMeta = "2";
                break;
            case "Usuario":
                tipoMeta = "3";
                break;
            default:
                tipoMeta = "";
        }

        ((MainActivity) getActivity()).addEstadistica("3", tempValues.getId(), tipoMeta, "3", getContext());

        // Nothing is started when Metodos returns null. The intent is built a second time for the
        // actual start.
        if(Metodos.getTwitterIntent(Avisos.getContext(), datos)!= null) Avisos.startActivity(Metodos.getTwitterIntent(Avisos.getContext(), datos));
    }

    public void onButtonWhatsappPressed(int position) {
        //Obtener el objeto articulo de la alerta pulsada
        final Articulo tempValues = listaAvisos.get(position);

        String link = tempValues.getLink();
        if(tempValues.getLink().equals("null")) link = tempValues.getLinkPerfil();

        if(tempValues.getFuente().equals("AutorI")){
            //Comprobar si se registro algun enlace
            if(!tempValues.getEnlace().equals("null")){
                // The share continues once the shortener task finishes. Only the WhatsApp share
                // shortens the enlace; Twitter and Facebook pass it at full length. Any failure
                // falls back to the raw enlace.
                new DownloadFileAsync() {
                    @Override
                    protected String doInBackground(String... url) {
                        try {
                            return super.doInBackground(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return url[0];
                        }
                    }
                    @Override
                    protected void onPostExecute(String resultado) {
                        // The fragment may have been detached while the link was shortened.
                        if (isAdded()) compartirWhatsapp(tempValues, resultado);
                    }
                }.execute(tempValues.getEnlace());
                return;
            }
        }
        compartirWhatsapp(tempValues, link);
    }

    private void compartirWhatsapp(Articulo tempValues, String link) {
        Map<String, String> datos = new HashMap<>();

        datos.put("texto", tempValues.getTitulo());
        datos.put("imagen", "");
        datos.put("url", link);
        datos.put("usuario", "");

        // Starting as an empty string gives the same result as the default branch in the other
        // handlers.
        String tipoMeta = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipoMeta = "1";
                break;
            case "Twitter":
                tipoMeta = "2";
                break;
            case "Usuario":
                tipoMeta = "3";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("3", tempValues.getId(), tipoMeta, "5", getContext());

        if(Metodos.getWhatsappIntent(Avisos.getContext(), datos)!= null) Avisos.startActivity(Metodos.getWhatsappIntent(Avisos.getContext(), datos));
    }

    public void onButtonFacebookPressed(int position) {
        //Obtener el objeto articulo de la alerta pulsada
        Articulo tempValues = listaAvisos.get(position);

        String link = tempValues.getLink();
        if(tempValues.getLink().equals("null")) link = tempValues.getLinkPerfil();

        if(tempValues.getFuente().equals("AutorI")){
            //Comprobar si se registro algun enlace
            if(!tempValues.getEnlace().equals("null")){
                link = tempValues.getEnlace();
            }
        }

        Map<String, String> datos = new HashMap<>();

        datos.put("texto", tempValues.getTitulo());
        datos.put("imagen", "");
        datos.put("url", link);
        datos.put("usuario", "");

        String tipoMeta = "";
        switch (tempValues.getFuente()){
            case "Rss":
                tipoMeta = "1";
                break;
            case "Twitter":
                tipoMeta = "2";
                break;
            case "Usuario":
                tipoMeta = "3";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("3", tempValues.getId(), tipoMeta, "4", getContext());

        if(Metodos.getFacebookIntent(Avisos.getContext(), datos)!= null) Avisos.startActivity(Metodos.getFacebookIntent(Avisos.getContext(), datos));
    }


    /**
     * La funcion getBitmapFromView toma una vista y genera un bitmap a partir de la misma
     * @param view vista utilizada
     * @return un bitmap con los datos generados a partir de la vista
     */
    public static Bitmap getBitmapFromView(View view) {
        //Crear un bitmap vacio
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Crear un canvas a partir del bitmap vacio
        Canvas canvas = new Canvas(returnedBitmap);
        //Obtener el fondo de la vista y asignarlo al canvas
        Drawable bgDrawable = view.getBackground();
        // A view without a background is drawn on white, because a new ARGB_8888 bitmap starts
        // fully transparent.
        if (bgDrawable != null) {
            //Si la vista tiene un fondo incluirlo en la imagen
            bgDrawable.draw(canvas);
        }   else{
            //Caso contrario establecer el fondo blanco
            canvas.drawColor(Color.WHITE);
        }
        //Dibujar la vista en el canvas
        view.draw(canvas);
        //Retornar la vista convertida a bitmap
        return returnedBitmap;
    }


    /**
     * La funcion onButtonPressed ejecuta una funcion que se encuentra en el activity y devuelve el contexto de este fragment
     * @param uri resquest request path
     */
    public void onButtonPressed(Uri uri) {
        // mListener is cleared in onDetach, so the call is skipped while detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    private class CargarXml extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected  void onPreExecute(){
            super.onPreExecute();

            // Each load opens a new dialog held in this field; onPostExecute dismisses whatever
            // the field holds at that time.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            //Realizamos el parse del XML
            XmlParserSax XMLParser = new XmlParserSax(params[0]);
            // xml is written on the background thread and read in onPostExecute. AsyncTask makes
            // the value visible on the UI thread. The returned true is not read.
            xml = XMLParser.parse();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            //Reiniciar la lista de avisos
            listaAvisos = new ArrayList<>();

            // listaAvisos was replaced above, so a refresh discards the previous avisos instead of
            // appending to them. A null or empty parse result skips the copy.
            if(xml!= null && xml.size()>0){
                for(int i = 0; i < xml.size(); i++){
                    Articulo auxiliar = new Articulo();
                    auxiliar.setId(xml.get(i).getId());
                    auxiliar.setTitulo(xml.get(i).getTitle());
                    auxiliar.setContenido(xml.get(i).getDescription());
                    auxiliar.setImagen(xml.get(i).getImage());
                    auxiliar.setFecha(xml.get(i).getPubDate());
                    auxiliar.setFuente(xml.get(i).getFuente());
                    auxiliar.setAltoImagen(xml.get(i).getAltoImagen());
                    auxiliar.setAnchoImagen(xml.get(i).getAnchoImagen());
                    auxiliar.setAutor(xml.get(i).getAutor());
                    auxiliar.setUsuario(xml.get(i).getUsuario());
                    auxiliar.setAltoLogo(xml.get(i).getAltoMedia());
                    auxiliar.setAnchoLogo(xml.get(i).getAnchoMedia());
                    auxiliar.setLogo(xml.get(i).getImagenPerfil());
                    auxiliar.setLink(xml.get(i).getLink());
                    auxiliar.setEnlace(xml.get(i).getEnlace());
                    auxiliar.setLatitud(xml.get(i).getLatitud());
                    auxiliar.setLongitud(xml.get(i).getLongitud());
                    auxiliar.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    listaAvisos.add(auxiliar);
                }
            }

            // An empty Articulo is always appended after the parsed avisos, even when the feed
            // returned nothing, so the adapter never receives an empty list. With 4 parsed avisos
            // the adapter gets 5 entries.
            listaAvisos.add(new Articulo());

            asyncTaskFinish= true;

            // getResources throws once the fragment is detached from its activity, which can
            // happen before this background load completes. In that case res stays null and the
            // adapter is built with null.
            Resources res = null;
            //Obtener los recursos de la aplicación
            try {
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }


            //Indicamos que ya no estamos cargando informacion
            swipeRefreshLayout.setRefreshing(false);

            //Creamos el adaptador
            if(savedInstanceStateAux == null) adapter = new DefaultAdapter(Avisos, listaAvisos, res, "Alertas");
            else adapter = new DefaultAdapter(Avisos, listaAvisos, res, "Alertas", savedInstanceStateAux);
            // Agregarmos el adaptador a la listaa
            list.setAdapter(adapter);

            mProgressDialog.dismiss();

            //Mostrar el boton de publicar aviso
            fab.animate().alpha(0f).setDuration(1000)
                    .setListener(new android.animation.AnimatorListenerAdapter() {
                    // The outer step fades to alpha 0 over 1000 ms. On the first load the button
                    // is already at 0 from onCreateView, so this only delays the reveal. On a
                    // later refresh it fades the visible button out before bringing it back.
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        super.onAnimationEnd(animation);
                        fab.setVisibility(View.VISIBLE);
                        // translationYBy is relative, so the button rises 250 px from wherever it
                        // stands. The next step sets translationY to -25 absolutely, so after any
                        // number of refreshes it settles 25 px above its layout position.
                        fab.animate().alpha(1f).setDuration(1000).translationYBy(-250)
                                .setListener(new android.animation.AnimatorListenerAdapter() {
                                @Override
                            public void onAnimationEnd(android.animation.Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.VISIBLE);
                                fab.animate().alpha(1f).translationY(-25)
                                        .setListener(new android.animation.AnimatorListenerAdapter(){
                                            @Override
                                            public void onAnimationEnd(android.animation.Animator animation){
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately instead of on
        // the first interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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

    /**
     * Calls a method in an asynchronous form to see if a user is registered on the server
     * @return if true the user is registered
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(String... urls) {
            boolean registrado = false;

            String urlServer = Metodos.getUrlApi()+"chek_user";

            //Colocar los datos que se quieren mandar en una tabla de hash
            LinkedHashMap<String, String> datos = new LinkedHashMap<>();

            // The device code comes from the "IMEI" preferences file under key "imei". An empty
            // value or "Emulator99" skips the server call and reports the user as not registered.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String codigo = sharedPref.getString("imei", "");

            if(codigo != null && !codigo.equals("Emulator99") && !codigo.equals("")){
                //Agregar los datos que se quieren enviar
                datos.put("telefono", "900000000");
                datos.put("codigo", codigo);
                datos.put("app", Metodos.getCodigoApp());
                try{
                    //Llamamos al metodo enviarDatos
                    registrado = HttpRequest.comprobarUsuarioRegistrado(urlServer, datos, "chek_new_user");
                } catch (IOException | JSONException e1) {
                    // On a network or JSON failure the error is recorded through Metodos and
                    // registrado stays false, so the user is shown the registration prompt rather
                    // than the form.
                    e1.printStackTrace();
                    String titulo = "Error en "+e1.getClass()+" ("+e1.getStackTrace()[0].getMethodName()+")";
                    String content = e1.getMessage();
                    metodo.addError(titulo, content, 0);
                }
            } else registrado = false;
            return registrado;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A registered user goes straight to the form. Otherwise a dialog offers the
            // registration screen, and Cancelar only closes it.
            if(result){
                //Si se encuentra registrado lo lleva al formulario para que publique su aviso
                //Crear un intent para lanzar la ventana de formulario
                Intent i = new Intent(Avisos.getActivity(), FormularioActivity.class);
                i.putExtra("anterior", "Publicar Avisos");
                i.putExtra("tipo", "Avisos");
                //Lanzar la ventana
                startActivity(i);
            }else{
                //Mostrar alerta para que se resgiste
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar un aviso")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Crear un intent para lanzar la ventana de registro
                                Intent intent = new Intent(Avisos.getActivity(), RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Avisos");
                                //Lanzar la ventana
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            //Que hacer al hacer click en cancelar
                            public void onClick(DialogInterface dialog, int id) {
                                //Cerrar la ventana
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            //Acortar la url
            String result = GoogleUrlShortener.shorten(url[0], getContext());
            // A null or empty shortener result falls back to the original URL, so the caller gets
            // the long link instead.
            if(result == null || result.equals("")) result = url[0];
            return result;
        }
    }
}
