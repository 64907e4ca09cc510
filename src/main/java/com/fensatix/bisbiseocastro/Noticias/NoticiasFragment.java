/*
 * Shows a scrollable list of news articles loaded from a remote XML feed, lets the user switch
 * feeds from a popup menu, and offers per-item actions: open the link, share it, or save a
 * screenshot of the row. onCreateView builds urlString and calls setListData, which runs CargarXml
 * in the background; its result is copied into listaArticulos and handed to a DefaultAdapter along
 * with this fragment, and item positions from the adapter are used to index that same list in the
 * action handlers. The menu entries come from a separate background request whose results fill two
 * parallel lists read when the popup opens. Each action reports a statistic through the hosting
 * MainActivity, so the fragment must be hosted by that activity.
 */
package com.fensatix.bisbiseocastro.Noticias;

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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.FormularioActivity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The host must implement OnFragmentInteractionListener, or onAttach throws; the action handlers
 * also cast getActivity() to MainActivity.
 */
public class NoticiasFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Feed address that setListData loads; it is replaced whenever a menu entry is picked, so a
     * later pull-to-refresh reloads the last chosen feed.
     */
    protected String urlString;
    /**
     * Written by CargarXml on its background thread and read in onPostExecute; it keeps the most
     * recent parse result, which may be null.
     */
    protected List<Xml> xml;
    /**
     * Becomes true after the first load has filled the list, and is never reset here.
     */
    protected Boolean asyncTaskFinish=false;
    protected ListView list;
    protected DefaultAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout swipeContainer;
    private OnFragmentInteractionListener mListener;
    /**
     * Set to this fragment in onCreateView; it is used to start activities and is passed to the
     * adapter so the adapter can call back into the handlers below.
     */
    public NoticiasFragment Noticias=null;
    private View view;
    /**
     * Replaced by a new list on every load, so positions passed to the handlers refer to the
     * latest load; after any load it ends with one empty Articulo.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<Articulo>();
    /**
     * Created and shown in CargarXml.onPreExecute and dismissed in its onPostExecute, so a new
     * load replaces the reference to the previous dialog.
     */
    ProgressDialog mProgressDialog;
    protected SharedPreferences sharedpreferences;
    Metodos metodo=new Metodos();

    /**
     * Stores both strings in the argument bundle so they survive re-creation; onCreate reads them
     * back.
     */
    public static NoticiasFragment newInstance(String param1, String param2) {
        NoticiasFragment fragment = new NoticiasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public NoticiasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no argument bundle, both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept in a field because the click listeners and the screenshot
        // animation look up child views from it and hide or show it later.
        view=inflater.inflate(R.layout.fragment_noticias, container, false);
        // Must be set before setListData at the end of this method, because CargarXml passes it to
        // the adapter.
        Noticias=NoticiasFragment.this;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        list=(ListView)view.findViewById(R.id.lista_noticias);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked on every tap; without one, the dialog is shown and no
                // registration check runs.
                if(Metodos.isInternetconnected(getContext())){
                    new IsFullRegisterAsync().execute();
                }else{
                    AlertDialog.Builder alertCompartir=new AlertDialog.Builder(getContext())
                            .setTitle(null)
                            .setMessage("Debe estar conectado a la red para poder publicar una noticia")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo);
                    alertCompartir.show();
                }
            }
        });
        // nextInt(15)+65 gives a value from 65 to 79, which is appended as the rand query
        // parameter, so consecutive loads may request different URLs for the same feed.
        Random rn=new Random();
        int numRandom=rn.nextInt(15)+65;
        urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_completas_"+Metodos.getCodigoApp()+".xml"+"?rand="+numRandom;
        Log.e("LA URL DE NOTICIAS", urlString);
        // When the argument "semana" is exactly "true", the seven-day feed replaces the default
        // feed and the title changes to match; any other value keeps the default.
        if(this.getArguments()!=null&& this.getArguments().getString("semana")!=null&& this.getArguments().getString("semana").equals("true")){
            TextView titulo=(TextView)view.findViewById(R.id.txtNoticias);
            titulo.setText("Las noticias del los últimos 7 días");
            Random rn2=new Random();
            int numRandom2=rn2.nextInt(15)+65;
            urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_destacadas_7_dias_"+Metodos.getCodigoApp()+".xml"+"?rand="+numRandom2;
            Log.e("LA URL DE NOTICIAS", urlString);
        }

        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(view.findViewById(R.id.iconoNoticias), font);
        // Parallel lists: entry i of one holds the title and entry i of the other holds the URL of
        // the same menu item. They are final so the popup listeners below can read them after the
        // request fills them.
        final ArrayList<String> menuNoticias = new ArrayList<>();
        final ArrayList<String> menuNoticiasUrl=new ArrayList<>();
        // The request runs in parallel with the first feed load, so a popup opened before it
        // finishes finds empty lists and shows no entries.
        GetMenuNoticiasAsync getMenu=new GetMenuNoticiasAsync(){
            @Override
            protected void onPostExecute(String json) {
                try
                {
                    // The menu lists are filled when the request finishes. A failed request
                    // returns an empty string, which makes the JSONArray constructor throw. The
                    // catch then leaves both menu lists empty, so the popup shows no entries.
                    JSONArray jArray=new JSONArray(json);
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject oneObject = jArray.getJSONObject(i);
                        String titulo = oneObject.getString("titulo");
                        String url = oneObject.getString("url");
                        menuNoticias.add(titulo);
                        menuNoticiasUrl.add(url);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        getMenu.execute();
        // The online or offline menu is chosen once, when the view is created; a later change in
        // connectivity does not swap the listener.
        if(Metodos.isInternetconnected(getContext())){
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap, so it shows whatever the menu lists hold
                    // at that moment.
                    final PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.caja_select));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView titulo=(TextView)view.findViewById(R.id.txtNoticias);
                            // Item IDs are the list index plus one, so case n reads entry n-1. For
                            // example, choosing the second entry gives ID 2, sets the title to
                            // menuNoticias.get(1) and loads menuNoticiasUrl.get(1). Entries beyond
                            // the fifth appear in the menu but reach the default return and do
                            // nothing.
                            switch(item.getItemId()){
                                case 1:
                                    String selectedMenu = menuNoticias.get(0);
                                    String selectedMenuUrl = menuNoticiasUrl.get(0);
                                    titulo.setText(selectedMenu);
                                    urlString=selectedMenuUrl;
                                    setListData();
                                    return false;
                                case 2:
                                    String selectedMenu2 = menuNoticias.get(1);
                                    String selectedMenuUrl2 = menuNoticiasUrl.get(1);
                                    titulo.setText(selectedMenu2);
                                    urlString=selectedMenuUrl2;
                                    setListData();
                                    return false;
                                case 3:
                                    String selectedMenu3 = menuNoticias.get(2);
                                    String selectedMenuUrl3 = menuNoticiasUrl.get(2);
                                    titulo.setText(selectedMenu3);
                                    urlString=selectedMenuUrl3;
                                    setListData();
                                    return false;
                                case 4:
                                    String selectedMenu4 = menuNoticias.get(3);
                                    String selectedMenuUrl4 = menuNoticiasUrl.get(3);
                                    titulo.setText(selectedMenu4);
                                    urlString=selectedMenuUrl4;
                                    setListData();
                                    return false;
                                case 5:
                                    String selectedMenu5 = menuNoticias.get(4);
                                    String selectedMenuUrl5 = menuNoticiasUrl.get(4);
                                    titulo.setText(selectedMenu5);
                                    urlString=selectedMenuUrl5;
                                    setListData();
                                    return false;
                            }
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    // IDs and order both start at 1 so they match the cases in the listener above.
                    for(int i=0;i<menuNoticias.size();i++){
                        String nombreMenu=menuNoticias.get(i);
                        menu.add(0, i+1, i+1,nombreMenu);
                    }

                    popup.show();
                }
            });
        }else{
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupMenu popup = new PopupMenu(getActivity(), view.findViewById(R.id.caja_select));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView titulo=(TextView)view.findViewById(R.id.txtNoticias);
                            switch(item.getItemId()){
                                // These URLs carry no rand parameter, unlike the ones built
                                // earlier in this method.
                                case 1:
                                    titulo.setText("Las noticias del día");
                                    urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_completas_"+Metodos.getCodigoApp()+".xml";
                                    setListData();
                                    return false;
                                case 2:
                                    titulo.setText("Las noticias del los últimos 7 días");
                                    urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_destacadas_7_dias_"+Metodos.getCodigoApp()+".xml";
                                    setListData();
                                    return false;
                                case 3:
                                    titulo.setText("Las 20 más vistas del mes pasado");
                                    urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_destacadas_mes_pasado_"+Metodos.getCodigoApp()+".xml";
                                    setListData();
                                    return false;
                                case 4:
                                    titulo.setText("Las 20 más vistas de este año");
                                    urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_destacadas_year_"+Metodos.getCodigoApp()+".xml";
                                    setListData();
                                    return false;
                                case 5:
                                    titulo.setText("Las 20 más vistas del año pasado");
                                    urlString=Metodos.getUrlXml()+ Metodos.getCodigoApp()+"/xml/noticias_destacadas_last_year_"+Metodos.getCodigoApp()+".xml";
                                    setListData();
                                    return false;
                            }
                            return false;
                        }
                    });
                    // Only IDs 1 and 2 are added to this popup, so only the first two cases can be
                    // chosen from it.
                    Menu menu = popup.getMenu();
                    menu.add(0, 1, 1,"Las noticias del día");
                    menu.add(0, 2, 2,"Las noticias de los últimos 7 días");

                    popup.show();
                }
            });
        }


        // Deslizar hacia abajo recarga la lista
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection, setListData turns the spinner straight back off; otherwise
                // CargarXml turns it off when the load ends.
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });



        // The first load starts as soon as the view exists, with the URL chosen above.
        setListData();
        return view;
    }
    /**
     * Nothing is loaded without a connection; the list keeps its current adapter and a refresh
     * spinner is turned off.
     */
    public void setListData(){
        if(Metodos.isInternetconnected(getContext())){
            new CargarXml().execute(urlString);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * The position indexes listaArticulos, so it must come from the adapter built on the current
     * list.
     */
    public void onItemClick(int mPosition){
        Articulo tempValues=(Articulo)listaArticulos.get(mPosition);
        String link="";
        // The article link is used unless it is empty or the text "null"; in that case the profile
        // link is used.
        if(!tempValues.getLink().trim().equals("") &&! tempValues.getLink().trim().equals("null")){
            link=tempValues.getLink();
        }else{
            link=tempValues.getLinkPerfil();
        }
        String tipoCategoria="";
        // Maps the source to a category code for the statistic: Twitter 2, Rss 1, Usuario 3,
        // Alerta 6; any other source, such as Autor, leaves it empty. The same mapping is repeated
        // in each handler below.
        switch (tempValues.getFuente()){
            case "Twitter":
                tipoCategoria="2";
                break;
            case "Rss":
                tipoCategoria="1";
                break;
            case "Usuario":
                tipoCategoria="3";
                break;
            case "Alerta":
                tipoCategoria="6";
                break;
        }
        // The statistic is recorded only when there is a non-blank link; this call passes "1" as
        // the fourth value, and the other actions pass 2 to 5.
        if(link!=null&& !link.trim().equals("")){
            MainActivity activity = (MainActivity) getActivity();
            activity.addEstadistica("2",tempValues.getId(),tipoCategoria,"1",getContext());
        }

        // The in-app browser opens only for a link that is not empty and not the text "null";
        // "anterior" tells it which screen the user came from.
        if (!link.equals("")&&!link.equals("null")){
            Intent navegador=new Intent(Noticias.getActivity(),Navegador.class);
            navegador.putExtra("url",link);
            navegador.putExtra("anterior","Noticias");
            startActivity(navegador);
        }
    }

    /**
     * Hold the row position and view from the last screenshot request, so the capture can resume
     * after the permission dialog returns.
     */
    int globalPosition;
    View globalView;
    /**
     * Request code 123 matches the one used by requestStoragePermission(int, View). Only requests
     * made through the fragment's own requestPermissions arrive here; the ActivityCompat request
     * in the no-argument version reports to the activity instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 123) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the capture with the position and view stored before the permission was
                // asked for.
                onButtonCameraPressed(globalPosition,globalView);
            } else {
                //Displaying a dialog if permission is not granted
                AlertDialog.Builder permissionDialogGranted;
                // Both buttons only close the dialog; the capture is not retried.
                permissionDialogGranted = new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("No", null);
                permissionDialogGranted.show();
            }
        }
    }
    /**
     * Passes the activity to ActivityCompat.requestPermissions, so its result goes to the
     * activity, not to onRequestPermissionsResult in this fragment. Before API 23 nothing is
     * asked.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission =  ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                //If the permission is not granted, requesting for permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }
    /**
     * Stores position and view first, so the capture can run from onRequestPermissionsResult once
     * the user grants the permission.
     */
    public void requestStoragePermission(int position,View view){
        globalPosition=position;
        globalView=view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                //If the permission is not granted, requesting for permission
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 123);
            } else {
                //Otherwise taking the screenshot
                onButtonCameraPressed(position,view);
            }
        } else {
            // Before API 23, permissions are granted at install, so the capture runs at once.
            onButtonCameraPressed(position,view);
        }
    }
    /**
     * Records a statistic, plays a sound and fades the fragment's root view over 500 ms; the
     * capture, file write and gallery registration run in onAnimationStart, on the main thread.
     */
    public void onButtonCameraPressed(final int mPosition, final View itemView) {
        // Asks through the activity only if the permission is still missing; it does not wait, so
        // the steps below run right away either way.
        requestStoragePermission();
        //Getting data for the selected item using position
        final Articulo tempValues = listaArticulos.get(mPosition);
        String tipoCategoria="";
        switch (tempValues.getFuente()){
            case "Twitter":
                tipoCategoria="2";
                break;
            case "Rss":
                tipoCategoria="1";
                break;
            case "Usuario":
                tipoCategoria="3";
                break;
            case "Alerta":
                tipoCategoria="6";
                break;
        }
        MainActivity activity = (MainActivity) getActivity();
        // The fourth value "2" marks this as a screenshot action.
        activity.addEstadistica("2",tempValues.getId(),tipoCategoria,"2",getContext());
        view.setVisibility(View.VISIBLE);
        // The player is created per capture and released in onAnimationEnd, so each press owns its
        // own player.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        // Fades from fully opaque to fully transparent; the listener below does the work.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                // The fragment's root is hidden while the row is drawn, and onAnimationEnd shows
                // it again.
                view.setVisibility(View.GONE);
                mp.start();


                // Draws the row view passed in by the caller, so itemView must already be laid out
                // with a non-zero size.
                Bitmap image=getBitmapFromView(itemView);
                image= Metodos.writeTextOnDrawable(image,getResources(),getContext());

                // The file name comes from the filtered title, or from the filtered content when
                // the title filters to "null", and it is cut to at most 15 characters. For
                // example, a filtered title "ElPlenoApruebaLosPresupuestos" becomes
                // "Rss_ElPlenoApruebaL.png".
                String nombreImagen= tempValues.getTitulo();

                nombreImagen=Metodos.filterNameTitulo(nombreImagen);
                if(nombreImagen.equals("null")){
                    nombreImagen= tempValues.getContenido();
                    nombreImagen=Metodos.filterNameTitulo(nombreImagen);
                }
                if(nombreImagen.length()>15){
                    nombreImagen=nombreImagen.substring(0,15);
                }
                nombreImagen="Rss_"+nombreImagen+".png";
                File imagenFile=null;
                // With usable external storage, the file goes into a fixed subfolder of its root,
                // created if missing; otherwise it goes into the app's private files directory.
                if(Metodos.isExternalStorageWritable()&&Metodos.isExternalStorageReadable()){

                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File (sdCard.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();

                    imagenFile = new File(dir, nombreImagen);

                }else{
                    Context mContext=getContext();
                    File mFolder = new File(mContext.getFilesDir().getAbsolutePath());
                    mFolder.mkdirs();
                    imagenFile = new File(mContext.getFilesDir(), nombreImagen);

                }

                FileOutputStream outputStream = null;
                // PNG is lossless, so the quality value 100 has no effect on the output.
                try {
                    outputStream = new FileOutputStream(imagenFile);
                    image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();

                }
                catch (Exception e){
                    // A failed write is logged through addError and the method returns, so the
                    // gallery step is skipped; the finally block still closes the stream.
                    e.printStackTrace();
                    String errorLugar="Error en "+e.getClass()+" ("+ e.getStackTrace()[0].getMethodName()+")";
                    String errorDescripcion=e.getMessage();
                    metodo.addError(errorLugar,errorDescripcion,0);
                    return;
                }
                finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This runs only when the file was written.
                String path=imagenFile.getAbsolutePath();
                Metodos.addImageToGallery(path,getContext());


            }
            // Runs after the 500 ms fade; releasing the player here frees it once per capture.
            public void onAnimationEnd(Animation animation)
            {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation)
            {

            }
            });
        // The fade runs on the root view, not on the captured row.
        view.startAnimation(anim);
    }
    /**
     * The link is the article link, or the profile link when it is the text "null"; for an Autor
     * item with an enlace other than "null", the enlace is used instead.
     */
    public void onButtonTwitterPressed(final int mPosition) {
        //Getting data for the selected item using position
        Articulo tempValues = listaArticulos.get(mPosition);
        String link=tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            link=tempValues.getLinkPerfil();
        }
        if(tempValues.getFuente().equals("Autor")&&!tempValues.getEnlace().equals("null")){
            link=tempValues.getEnlace();
        }
        Map<String, String> params_noticias=new HashMap<String, String>();
        params_noticias.put("texto",tempValues.getTitulo());
        params_noticias.put("imagen","");
        params_noticias.put("url",link);
        params_noticias.put("usuario","");
        String tipoCategoria="";
        // The fourth value "3" marks this as the Twitter share.
        switch (tempValues.getFuente()){
            case "Twitter":
                tipoCategoria="2";
                break;
            case "Rss":
                tipoCategoria="1";
                break;
            case "Usuario":
                tipoCategoria="3";
                break;
            case "Alerta":
                tipoCategoria="6";
                break;
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.addEstadistica("2",tempValues.getId(),tipoCategoria,"3",getContext());

        // No activity starts when the helper returns null.
        Intent twitterIntent=Metodos.getTwitterIntent(Noticias.getContext(),params_noticias);
        if(twitterIntent!=null) {
            Noticias.startActivity(twitterIntent);
        }
    }
    /**
     * Chooses the link the same way as the Twitter and Facebook handlers, except that an Autor
     * enlace is first passed through DownloadFileAsync before sharing.
     */
    public void onButtonWhatsappPressed(final int mPosition) {
        //Getting data for the selected item using position
        final Articulo tempValues = listaArticulos.get(mPosition);
        String link=tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            link=tempValues.getLinkPerfil();
        }
        // For Autor items with an enlace, the share moves to the task's onPostExecute.
        if(tempValues.getFuente().equals("Autor")&&!tempValues.getEnlace().equals("null")){
            // The share continues once the shortener returns. If it throws, the unshortened
            // enlace is shared.
            new DownloadFileAsync(){
                @Override
                protected String doInBackground(String... params) {
                    try {
                        return super.doInBackground(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return params[0];
                    }
                }
                @Override
                protected void onPostExecute(String enlace) {
                    // The fragment may have been detached while the link was shortened.
                    if(isAdded()) compartirWhatsapp(tempValues,enlace);
                }
            }.execute(tempValues.getEnlace());
            // Returning here keeps the share from running twice, once now with the plain link and
            // again when the task ends.
            return;
        }
        compartirWhatsapp(tempValues,link);
    }
    /**
     * Builds the same parameters as the other shares plus an extra "newTxt" message that includes
     * the app name, records the statistic with action "5", then starts the share if an intent is
     * available.
     */
    private void compartirWhatsapp(Articulo tempValues, String link) {
        Log.e("ENLACE","|"+link+"|");
        Log.e("ENLACE","|"+tempValues.getEnlace()+"|");
        Log.e("ENLACE","|"+tempValues.getLink()+"|");
        Map<String, String> params_noticias=new HashMap<String, String>();
        params_noticias.put("texto",tempValues.getTitulo());
        params_noticias.put("imagen","");
        params_noticias.put("url",link);
        params_noticias.put("usuario","");
        // Only this share adds the "newTxt" entry; the Twitter and Facebook handlers leave it out.
        params_noticias.put("newTxt","Noticia compartida en la app Fensatix "+Metodos.getNombreApp()+". Descárgate la app gratis desde: https://tienda.example/tienda-app.php");

        String tipoCategoria="";
        switch (tempValues.getFuente()){
            case "Twitter":
                tipoCategoria="2";
                break;
            case "Rss":
                tipoCategoria="1";
                break;
            case "Usuario":
                tipoCategoria="3";
                break;
            case "Alerta":
                tipoCategoria="6";
                break;
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.addEstadistica("2",tempValues.getId(),tipoCategoria,"5",getContext());

        Intent whatsappIntent=Metodos.getWhatsappIntent(Noticias.getContext(),params_noticias);
        if(whatsappIntent!=null) {
            Noticias.startActivity(whatsappIntent);
        }
    }

    /**
     * Takes one URL and returns either a shortened form or, when the shortener gives null or an
     * empty string, the same URL unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String>
    {

        @Override
        protected String doInBackground(String... params) {
            String resultado="";
            // params[0] must be present; a call with no argument fails on this index.
            String googleUrl = GoogleUrlShortener.shorten(params[0], getContext());
            if(googleUrl==null||googleUrl.equals("")){
                resultado=params[0];
            }else{
                resultado=googleUrl;
            }
            return resultado;
        }
    }
    /**
     * Same link choice and parameters as the Twitter handler; the fourth statistic value "4" marks
     * this as the Facebook share.
     */
    public void onButtonFacebookPressed(final int mPosition) {
        //Getting data for the selected item using position
        Articulo tempValues = listaArticulos.get(mPosition);
        String link=tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            link=tempValues.getLinkPerfil();
        }
        if(tempValues.getFuente().equals("Autor")&&!tempValues.getEnlace().equals("null")){
            link=tempValues.getEnlace();
        }
        Map<String, String> params_noticias=new HashMap<String, String>();
        params_noticias.put("texto",tempValues.getTitulo());
        params_noticias.put("imagen","");
        params_noticias.put("url",link);
        params_noticias.put("usuario","");
        String tipoCategoria="";
        switch (tempValues.getFuente()){
            case "Twitter":
                tipoCategoria="2";
                break;
            case "Rss":
                tipoCategoria="1";
                break;
            case "Usuario":
                tipoCategoria="3";
                break;
            case "Alerta":
                tipoCategoria="6";
                break;
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.addEstadistica("2",tempValues.getId(),tipoCategoria,"4",getContext());

        Intent facebookIntent=Metodos.getFacebookIntent(Noticias.getContext(),params_noticias);
        if(facebookIntent!=null) {
            Noticias.startActivity(facebookIntent);
        }
    }

    /**
     * The bitmap matches the view's current size, so a view with zero width or height makes
     * createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // The background is drawn first and the view is drawn over it, so any transparent parts of
        // the view show the background or white.
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Forwards to the host; after onDetach the listener is null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails fast if the host does not implement the listener.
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

    /**
     * Clearing the listener keeps onButtonPressed from calling a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    /**
     * Loads one feed: the dialog is shown before the work starts, the feed is parsed off the main
     * thread, and the list, adapter and dialog are updated on the main thread afterwards.
     */
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Needs an attached activity, because the dialog is created from getActivity().
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
        //Aqui llamamos al nuestro parserSAX
        protected Boolean doInBackground(String... params) {
            // The URL comes from setListData, so the feed chosen when the task started is the one
            // loaded.
            XmlParserSax parserSax = new XmlParserSax(params[0]);
            xml=parserSax.parse();
            return true;
        }

        protected void onPostExecute(Boolean result) {
            // A new list replaces the old one, so earlier positions no longer match until the new
            // adapter is set.
            listaArticulos=new ArrayList();
            // Each parsed entry becomes one Articulo with the same fields; a null or empty result
            // logs an error and leaves only the empty item below.
            if(xml!=null && xml.size()>0){
                for (int i=0;i<xml.size();i++){
                    Articulo temp=new Articulo();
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
            }else{
                // urlString is read now, so if another feed was picked during the load, the
                // message names the newer URL.
                String errorDescripcion="XML mal formado o nulo, url: "+urlString;
                metodo.addError("Error al leer el xml de noticias",errorDescripcion,0);
            }
            // This empty Articulo is always appended, so after any load the list has one more row
            // than the feed had entries, and at least one row.
            Articulo vacio=new Articulo();
            listaArticulos.add(vacio);
            asyncTaskFinish=true;
            // getResources throws when the fragment is no longer attached; the exception is caught
            // and the adapter then receives null.
            Resources res=null;
            try{
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
            swipeRefreshLayout.setRefreshing(false);
            // A new adapter is built on every load from the fresh list, with this fragment as the
            // callback target.
            adapter=new DefaultAdapter(Noticias, listaArticulos, res, "Noticias");
            list.setAdapter(adapter);
            // Dismisses the dialog stored in the field, which is the one shown by the latest task.
            mProgressDialog.dismiss();
        }
    }



    /**
     * Checks whether this device's user is registered; true opens the publishing form, and false,
     * including any failure, offers registration instead.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            String url=Metodos.getUrlApi()+"chek_user";
            LinkedHashMap<String, String> requestParams = new LinkedHashMap<>();
            // Reads the stored device code from preferences named "IMEI"; an empty value or
            // "Emulator99" skips the request and gives false.
            SharedPreferences preferences = getActivity().getSharedPreferences("IMEI",  0);
            String android_id = preferences.getString("imei", "");
            if(android_id!=null&&!android_id.equals("Emulator99")&&!android_id.equals("")){
                requestParams.put("telefono", "900000000");
                requestParams.put("codigo",android_id);
                requestParams.put("app",Metodos.getCodigoApp());
                try {
                    // The result comes straight from the server check; IOException or
                    // JSONException is logged through addError and falls through to false.
                    return HttpRequest.comprobarUsuarioRegistrado(url, requestParams,"chek_new_user");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    String errorLugar="Error en "+e.getClass()+" ("+ e.getStackTrace()[0].getMethodName()+")";
                    String errorDescripcion=e.getMessage();
                    metodo.addError(errorLugar,errorDescripcion,0);
                }
            }else{
                return false;
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so it can start activities and show the dialog.
            if(result){
                Intent intent= new Intent(Noticias.getActivity(), FormularioActivity.class);
                intent.putExtra("anterior","Publicar Noticias");
                intent.putExtra("tipo","Noticias");
                startActivity(intent);
            }else{
                AlertDialog.Builder alertCompartir=new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Aceptar button opens registration; Cancelar just closes
                                // the dialog.
                                Intent intent = new Intent(Noticias.getActivity(), RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Noticias");
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.bocadillo);
                alertCompartir.show();
            }
        }
    }

    /**
     * Hosts receive URIs from onButtonPressed through this callback.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the menu as a JSON string; the anonymous subclass in onCreateView parses it into the
     * menu lists.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMenuNoticiasAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String url = Metodos.getUrlApi() + "menu_noticias";
            LinkedHashMap<String, String> requestParams = new LinkedHashMap<>();
            // The request sends a fixed id value together with the app code.
            requestParams.put("id", "395456");
            requestParams.put("app", Metodos.getCodigoApp());
            String resultado = "";
            try {
                // makePost runs on the background thread; an IOException is printed and leaves the
                // result empty.
                resultado = HttpRequest.makePost(url, requestParams, "get_menu_nottice");
                Log.e("EL RESULTAT", "|"+resultado+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns "" on failure, so the parser in onPostExecute throws and leaves the menu
            // lists empty.
            return resultado;
        }
    }

}
