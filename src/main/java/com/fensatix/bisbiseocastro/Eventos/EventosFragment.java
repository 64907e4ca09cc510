/*
 * Shows a refreshable list of events downloaded as XML and lets the user open, map, save as an
 * image or share each event. setListData starts CargarXml, which parses the feed in the background
 * and then rebuilds listaEventos, a new EventoAdapter and the floating button animation on the UI
 * thread. The per-row handlers take a position that indexes into listaEventos, so they rely on the
 * list the adapter was built from. The floating button runs IsFullRegisterAsync to choose between
 * the publish form and a registration prompt. DownloadFileAsync shortens a link before the
 * WhatsApp share.
 */
package com.fensatix.bisbiseocastro.Eventos;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class EventosFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set to true at the end of each CargarXml.onPostExecute and never reset in this class.
     */
    protected Boolean asyncTaskFinish=false;

    protected View emptyView;
    protected Color color = new Color();
    private View view;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Points to this fragment once onCreateView has run; the intents, the share calls and the
     * adapter use it.
     */
    public EventosFragment  Eventos=null;
    /**
     * Replaced with a new list on every load, so row positions always refer to the most recent
     * load.
     */
    public ArrayList<Evento> listaEventos=new ArrayList<Evento>();
    protected EventoAdapter adapter;
    /**
     * Written by the background parse and read in onPostExecute; the two steps hand data over
     * through this field.
     */
    protected List<Xml> xml;

    /**
     * Created in CargarXml.onPreExecute and dismissed in onPostExecute, one dialog per load.
     */
    ProgressDialog mProgressDialog;
    protected ListView list;
    FloatingTextButton fab;
    Metodos metodo = new Metodos();

    public EventosFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle, which onCreate reads back.
     */
    public static EventosFragment newInstance(String param1, String param2) {
        EventosFragment fragment = new EventosFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_eventos, container, false);

        Eventos = this;
        emptyView = inflater.inflate(R.layout.sin_contenido, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        // The "Color" argument is expected to be a JSON object with a colorFondo key; only the
        // background colour is taken from it.
        if(getArguments()!=null)
        {
            String strtext= getArguments().getString("Color");
            try {
                JSONObject obj = new JSONObject(strtext);
                Log.d("ColorJson",obj.getString("colorFondo"));
                color.setColorFondo(obj.getString("colorFondo"));
            } catch (JSONException e) {
                // A malformed JSON or a missing key falls back to the fixed grey background.
                color.setColorFondo("#e9e9e9");
                e.printStackTrace();
            }
            Log.d("Color",strtext);
            Log.d("Color",color.getColorFondo());

        }

        list= (ListView) view.findViewById(R.id.lista_eventos);


        fab = (FloatingTextButton) view.findViewById(R.id.fab);
        // Starts fully transparent; the animation chain in CargarXml.onPostExecute fades it in
        // after the first load.
        fab.setAlpha(00f);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Online taps check registration on a background thread; offline taps only show an
                // informational dialog.
                if(Metodos.isInternetconnected(getContext())) {

                    new IsFullRegisterAsync().execute();
                }
                else {

                    AlertDialog alerta = new AlertDialog.Builder(getContext())
                            .setTitle(null)
                            .setMessage("Debe estar conectado a la red para poder publicar un evento")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(  new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing( true );
                // setListData starts nothing when offline, and then turns the spinner set above
                // off.
                setListData();
            }
        } );

        // Runs after list, fab and swipeRefreshLayout are assigned, because
        // CargarXml.onPostExecute uses all three.
        setListData();

        list.setEmptyView(emptyView);


        return view;
    }

    /**
     * Starts a load only when a connection exists; the result reaches the screen later, through
     * CargarXml.onPostExecute.
     */
    public void setListData(){

        if(Metodos.isInternetconnected(getContext())) {

            // nextInt(15) returns 0 to 14, so rand is 65 to 79, and successive request URLs can
            // differ in their query string.
            Random random = new Random();
            int rand = random.nextInt(15);
            rand = 65 + rand;

            String url =Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/eventos_"+ Metodos.getCodigoApp() +".xml"+"?rand="+rand;

            Log.e("LA URL DE EVENTOS",url);

            new CargarXml().execute(url);

        } else {
            swipeRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Opens the event's link in the in-app browser and records a statistic with action code 1.
     */
    public void onItemClick(int mPosition)
    {

        Evento tempValues = ( Evento ) listaEventos.get(mPosition);
        String LinkAbrir=tempValues.getLink();

        // The statistic is recorded for any non-blank link, including the literal text "null",
        // while the browser only opens when the link is not "null"; a link of "null" therefore
        // counts but opens nothing.
        if (LinkAbrir!=null && !LinkAbrir.trim().equals("")) {

            //Contador de estadisticas
            String ID_APP = tempValues.getId();
            ((MainActivity) getActivity()).addEstadistica("9", ID_APP, "4", "1",getContext());
        }

        if(LinkAbrir!=null && !LinkAbrir.trim().equals("") && !LinkAbrir.trim().equals("null")){


            Intent intent = new Intent(Eventos.getActivity() ,  Navegador.class);
            intent.putExtra("url", LinkAbrir);
            intent.putExtra("anterior","Eventos");
            startActivity(intent);

        }

    }

    /**
     * Passes the event's coordinates to the map screen; the address extra is the literal string
     * "null".
     */
    public void onMapClick(int mPosition)
    {

        Evento tempValues = ( Evento ) listaEventos.get(mPosition);

        Intent intent = new Intent(getActivity(), Mapa.class);
        intent.putExtra("latitud",tempValues.getLatitud());
        intent.putExtra("longitud",tempValues.getLongitud());
        intent.putExtra("direccion","null");
        startActivity(intent);

    }

    /**
     * Only asks on API 23 and later, and only when the permission is not yet granted; the request
     * is answered asynchronously, with request code 123.
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},123);
        }
    }


    /**
     * Captures row view v as a PNG with added text while the fragment fades out and a sound plays;
     * the statistic uses action code 2.
     */
    public void onButtonCameraPressed(int mPosition, final View v){

        // The request returns at once, and the save below goes ahead without waiting for the
        // user's answer.
        requestStoragePermission();

        final Evento tempValues = ( Evento ) listaEventos.get(mPosition);

        //Contador de estadisticas
        String ID_APP = tempValues.getId();
        ((MainActivity) getActivity()).addEstadistica("9", ID_APP, "4", "2",getContext());

        // Makes the root visible so the 500 ms fade runs from full opacity.
        view.setVisibility(View.VISIBLE);

        // Created here and released in onAnimationEnd, so each press owns one player for the
        // length of the fade.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        //Animacion de desvanecimiento mientras suena el sonido
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);

        anim.setDuration(500);
        // All capture and file work runs in onAnimationStart, on the UI thread, just as the fade
        // begins.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                //Ocultamos la vista
                view.setVisibility(View.GONE);

                //Lanzamos el audio
                mp.start();


                //Generamos el bitmap correspondiente al layout seleccionado
                Bitmap bmp = getBitmapFromView(v);

                //Dibujamos en el bitmap
                bmp = Metodos.writeTextOnDrawable(bmp,getResources(), getContext());

                /*Creamos el archivo*/

                //Filtramos el nombre del evento antes de generar el nombre de archivo
                String filtro = Metodos.filterNameTitulo(tempValues.getTitle());

                //Limitamos el nombre a 15 caracteres
                filtro=(filtro.length()>15)?filtro.substring(0,15):filtro;

                //Generamos el nombre del archivo
                String file_name="Eventos_"+filtro+".png";

                // The PNG goes to a folder on external storage when it is both writable and
                // readable, and otherwise to the app's internal files directory. The name is built
                // from the filtered title cut to 15 characters, so "FiestaDelPuebloMayor" gives
                // Eventos_FiestaDelPueblo.png. A file with the same name is overwritten.
                File file;

                //Comprobamos que el sistema de almacenamiento externo esta disponible
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()){

                    //Acceso al almacenamiento externo, obtenemos el directorio
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/Parloteo/");

                    //Creamos el directorio
                    dir.mkdirs();

                    //Generamos el archivo
                    file = new File(dir, file_name);

                }else{

                    Context ctx = getContext();

                    String filesDirPath = ctx.getFilesDir().getAbsolutePath();
                    File dir = new File(filesDirPath);


                    dir.mkdirs();

                    //Generamos el archivo
                    file = new File(ctx.getFilesDir(), file_name);

                }


                FileOutputStream fOut;
                try {

                    //Manejador para escritura dentro del archivo
                    fOut = new FileOutputStream(file);

                    try {
                        // Quality 100 has no effect for PNG, which is lossless.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                    // This runs only when writing the file succeeded, because it sits inside the
                    // try block.
                    Metodos.addImageToGallery(file.getAbsolutePath(),getContext());

                } catch (Exception e) {

                    e.printStackTrace();

                    // Records the exception class and the method name from the first stack frame,
                    // then the message, through Metodos.addError.
                    String metodoString = "Error en " + String.valueOf(e.getClass()) + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String errorString = e.getMessage();

                    metodo.addError(metodoString, errorString, 0);

                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Stops and releases the player, then restores the root that onAnimationStart hid.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });

        view.startAnimation(anim);

    }



    /**
     * Metodo publicación de eventos en twitter
     * @param mParam1
     */

    public void onButtonTwitterPressed(int mParam1) {

        // Shares title and URL through the Twitter intent; the statistic uses action code 3.
        Evento tempValues = ( Evento ) listaEventos.get(mParam1);

        Map<String,String> mapa = new HashMap<String, String>();


        String URL_NEW = "";
        String URL_TEMP = "";

        //Verificamos si existe una url que usar
        if (tempValues.getLink()!=null && !tempValues.getLink().trim().equals("null"))
            URL_TEMP = tempValues.getLink();


        // A non-empty enlace takes priority over link. With link "a" and enlace "" the URL is "a";
        // with enlace "b" it is "b". A link of "" passes the first check and leaves the URL empty.
        if(!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals(""))
            URL_TEMP = tempValues.getEnlace();

        URL_NEW=URL_TEMP;

        mapa.put("texto", tempValues.getTitle());
        mapa.put("imagen", "");
        mapa.put("url",URL_NEW  );
        mapa.put("usuario", "");


        //Contador de estadisticas
        String ID_APP = tempValues.getId();
        ((MainActivity) getActivity()).addEstadistica("9",ID_APP,"4","3",getContext());


        // The intent is built twice, once for the null check and once for the launch; null means
        // no share is started.
        if(Metodos.getTwitterIntent(Eventos.getContext(), mapa)!=null)
            Eventos.startActivity(Metodos.getTwitterIntent(Eventos.getContext(), mapa));

    }

    /**
     * Metodo publicación de eventos en whatsapp
     * @param mParam1
     */

    public void onButtonWhatsappPressed(int mParam1) {

        // Uses the same link and enlace priority as the other share methods, except that enlace is
        // shortened first, so the share happens later, in the task's callback.
        final Evento tempValues = ( Evento ) listaEventos.get(mParam1);

        String URL_TEMP = "";

        //Verificamos si existe una url que usar
        if (tempValues.getLink()!=null && !tempValues.getLink().trim().equals("null"))
            URL_TEMP = tempValues.getLink();

        //Si hay enlace, se intenta acortar
        if(!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals("")) {
            try {
                // The shortening task runs in the background and shares once it returns. If it
                // cannot be started, the raw enlace is shared instead.
                new DownloadFileAsync() {
                    @Override protected void onPostExecute(String result) {
                        // The fragment may have been detached while the link was shortened.
                        if (isAdded()) compartirWhatsapp(tempValues, result);
                    }
                }.execute(tempValues.getEnlace());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                URL_TEMP = tempValues.getEnlace();
            }
        }

        compartirWhatsapp(tempValues, URL_TEMP);
    }

    /**
     * Builds the map that Metodos.getWhatsappIntent reads and launches it when the intent is
     * non-null; the statistic uses action code 5.
     */
    private void compartirWhatsapp(Evento tempValues, String URL_NEW) {

        String texto = tempValues.getTitle();

        Map <String,String> mapa = new HashMap();


        mapa.put("texto", texto);
        mapa.put("imagen", "");
        mapa.put("url",URL_NEW  );
        mapa.put("usuario", "");
        // Adds a fixed promotional line that contains the app name, under the newTxt key.
        mapa.put("newTxt","Evento publicado en la app Parloteo "+Metodos.getNombreApp()+"\n\nDescárgate la app desde: https://tienda.example/tienda-app.php");

        //Contador de estadisticas
        String ID_APP = tempValues.getId();
        ((MainActivity) getActivity()).addEstadistica("9",ID_APP,"4","5",getContext());

        if(Metodos.getWhatsappIntent(Eventos.getContext(), mapa)!=null)
            Eventos.startActivity(Metodos.getWhatsappIntent(Eventos.getContext(), mapa));

    }


    /**
     * Metodo publicación de eventos en facebook
     * @param mParam1
     */

    public void onButtonFacebookPressed(int mParam1) {

        // Same URL choice as the Twitter share, sent to the Facebook intent with action code 4.
        Evento tempValues = ( Evento ) listaEventos.get(mParam1);

        Map<String,String> mapa = new HashMap<String, String>();

        String URL_NEW = "";
        String URL_TEMP = "";

        //Verificamos si existe una url que usar
        if (tempValues.getLink()!=null && !tempValues.getLink().trim().equals("null"))
            URL_TEMP = tempValues.getLink();

        if(!tempValues.getEnlace().equals("null") && !tempValues.getEnlace().equals(""))
            URL_TEMP=tempValues.getEnlace();

        URL_NEW=URL_TEMP;
        mapa.put("texto", tempValues.getTitle());
        mapa.put("imagen", "");
        mapa.put("url", URL_NEW);
        mapa.put("usuario", "");


        //Contador de estadisticas
        String ID_APP = tempValues.getId();
        ((MainActivity) getActivity()).addEstadistica("9",ID_APP,"4","4",getContext());

        if(Metodos.getFacebookIntent(Eventos.getContext(), mapa)!=null)
            Eventos.startActivity(Metodos.getFacebookIntent(Eventos.getContext(), mapa));

    }

    //Metodo que obtiene el bitmap de un elemento de la vista que es pasado como argumento
    public static Bitmap getBitmapFromView(View view) {
        // The bitmap matches the view's current size; it holds 4 bytes per pixel with ARGB_8888.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is drawn first, or white when there is none, so transparent parts of the
        // row do not come out transparent in the PNG.
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(android.graphics.Color.WHITE);
        view.draw(canvas);

        return returnedBitmap;
    }



    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // mListener is null before onAttach and after onDetach, so calls outside that span do
        // nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback interface.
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
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /////////////*****ASYNCTASK CARGAR XML*****////////////
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Uses getActivity(), so a load must start while the fragment is attached.
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Cargando Contenido");
            // Set progressdialog message
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            // Show progressdialog
            mProgressDialog.show();

        }

        protected Boolean doInBackground (String... params) {

            // Parses the XML from the URL built in setListData; the result may be null or empty,
            // and onPostExecute handles both.
            XmlParserSax saxparser = new XmlParserSax(params[0]);
            xml=saxparser.parse();

            // Always reports success; onPostExecute judges the outcome by the contents of xml.
            return true;
        }

        protected void onPostExecute (Boolean result) {



            // Copies each parsed Xml item field by field into a new Evento, keeping feed order.
            listaEventos = new ArrayList<>();

            if (xml!=null && xml.size()>0) {
                for (int i = 0; i < xml.size(); i++) {

                    Evento evento = new Evento();
                    evento.setId(xml.get(i).getId());
                    evento.setTitle(xml.get(i).getTitle());
                    evento.setDescription(xml.get(i).getDescription());
                    evento.setPubDate(xml.get(i).getPubDate());
                    evento.setFinDate(xml.get(i).getFinDate());
                    evento.setPublicacion(xml.get(i).getPublicacion());
                    evento.setImage(xml.get(i).getImage());
                    evento.setAltoImagen(xml.get(i).getAltoImagen());
                    evento.setAnchoImagen(xml.get(i).getAnchoImagen());
                    evento.setUsuario(xml.get(i).getUsuario());
                    evento.setImagenUsuario(xml.get(i).getImagenUsuario());
                    evento.setLatitud(xml.get(i).getLatitud());
                    evento.setLongitud(xml.get(i).getLongitud());
                    evento.setLink(xml.get(i).getLink());
                    evento.setEnlace(xml.get(i).getEnlace());

                    listaEventos.add(evento);

                }
            }

            // One blank Evento always follows the parsed items, so three parsed events give four
            // list entries, and a failed parse still gives one.
            listaEventos.add(new Evento());

            asyncTaskFinish=true;

            Resources resources = null;

            // getResources throws when the fragment is no longer attached; resources then stays
            // null and is passed to the adapter as it is.
            try {
                resources = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
            swipeRefreshLayout.setRefreshing( false );
            // The adapter receives the fragment itself, so row actions can reach the handlers
            // above.
            adapter = new EventoAdapter(Eventos, listaEventos, resources);

            list.setAdapter(adapter);

            list.setEmptyView(emptyView);

            // Close the progressdialog
            mProgressDialog.dismiss();

            // Runs three steps in sequence. First it fades the button to 0 over 1 s. Then it fades
            // it to 1 while moving it 250 px up relative to where it is. Finally it sets
            // translationY to an absolute -25.
            fab.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fab.setVisibility(View.VISIBLE);

                    fab.animate()
                            .alpha(1f)
                            .setDuration(1000)
                            .translationYBy(-250)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator_alpha) {
                                    super.onAnimationEnd(animator_alpha);

                                    fab.setVisibility(View.VISIBLE);

                                    // Starting from 0, the second step ends at -250, and this step
                                    // moves the button back to -25. Each refresh therefore ends at
                                    // -25 rather than adding up offsets.
                                    fab.animate().
                                            alpha(1f)
                                            .translationY(-25f)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animator_translation) {
                                                    super.onAnimationEnd(animator_translation);
                                                    fab.setVisibility(View.VISIBLE);
                                                }
                                            });

                                }
                            });


                }
            });

        }
    }




    /////////////*****ASYNCTASK IS FULL REGISTER*****////////////
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            // Sends the stored device code with the app code to the user-check endpoint; the
            // result decides which screen opens.
            String url = Metodos.getUrlApi()+"chek_user";

            LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<>();

            // Reads "imei" from the "IMEI" preferences file, with "" as the default when nothing
            // is stored.
            String IMEI = getActivity().getSharedPreferences("IMEI",Context.MODE_PRIVATE).getString("imei" ,"");

            // A blank code or the literal value Emulator99 returns false without a network call.
            if(IMEI!=null && !IMEI.equals("Emulator99") && !IMEI.equals("")) {

                nameValuePairs.put("telefono", "900123456");
                nameValuePairs.put("codigo", IMEI);
                nameValuePairs.put("app", Metodos.getCodigoApp());

                try {

                    // Returns the server's answer directly; an IOException or JSONException is
                    // logged and falls through to false.
                    return HttpRequest.comprobarUsuarioRegistrado(url, nameValuePairs, "chek_new_user");

                } catch (IOException | JSONException e) {

                    e.printStackTrace();

                    String errorString = e.getMessage();
                    String metodoString = "Error en " + String.valueOf(e.getClass()) + " (" + e.getStackTrace()[0].getMethodName() + ")";

                    metodo.addError(metodoString, errorString, 0);
                }
            }
            else return false;


            return false;
        }

        protected void onPostExecute (Boolean result) {

            // True opens the event publishing form; false offers to open the registration screen
            // instead.
            if(result){

                Intent intent = new Intent(Eventos.getActivity(), FormularioActivity.class);
                intent.putExtra("anterior","Publicar Eventos");
                intent.putExtra("tipo","Eventos");
                startActivity(intent);

            }else{
                /******************** interfaz grafica ***********************/
                AlertDialog alerta = new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar un evento")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which){

                                Intent intent = new Intent(Eventos.getActivity(), RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Eventos");
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }
    }
    /*****************************************************************/

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Runs the shortener on the background thread, with the original URL as input.
            String shortUrl = GoogleUrlShortener.shorten(params[0],getContext());

            // A null or empty result falls back to the original URL, so the WhatsApp share always
            // receives a link.
            if(shortUrl==null ||  shortUrl.equals("")) {
                return params[0];
            }else return shortUrl;


        }
    }

}
