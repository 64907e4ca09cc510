/*
 * Shows a scrolling list of news items and offers read from an XML feed, lets the user switch
 * feeds from a popup menu, and handles row actions (open, share, screenshot, like, view stats)
 * plus a publish button. onCreateView builds the first feed URL and the listeners, then
 * onViewCreated starts the menu request and setListData. setListData fetches the user's favourite
 * commerces and liked offers and stores them in jsonLikesComercios and jsonLikes; the likes task
 * then starts CargarXml, which parses the feed into listaArticulos and installs a fresh
 * DefaultAdapter. The adapter reports row actions back by position into listaArticulos, so that
 * list, urlString, the two like strings and likesOfertas are the state every handler shares, and
 * the likes must be stored before CargarXml builds rows.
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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.fensatix.bisbiseocastro.Configuracion.FloatingTextButton;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.Ofertas.FichaOferta;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws, and must be
 * a MainActivity, because the row handlers cast getActivity() to it to record statistics.
 */
public class NoticiasV2Fragment extends Fragment  {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    protected ListView list;
    FloatingTextButton fab;
    protected DefaultAdapter adapter;
    protected List<Xml> xml;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Set to true at the end of every CargarXml.onPostExecute, whether or not the feed parsed.
     */
    protected Boolean asyncTaskFinish = false;
    /**
     * Feed address for the next load: built in onCreateView, replaced by the popup menu, read by
     * CargarXml and quoted in its parse-error message.
     */
    protected String urlString;
    /**
     * Local like counts keyed by offer id, kept so that a reload shows the count the user produced
     * instead of the server's; recreated empty each time the view is built.
     */
    protected LinkedHashMap<String,String> likesOfertas;
    protected SharedPreferences sharedpreferences;
    /**
     * Self reference set in onCreateView; the share methods reach their context through it, and
     * CargarXml hands it to the adapter so rows can call back into this fragment.
     */
    public NoticiasV2Fragment Noticias = null;
    /**
     * Rows behind the adapter; every position passed to a row handler indexes this list. CargarXml
     * replaces it with a new list on each load.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<Articulo>();
    /**
     * Used only to record errors through addError.
     */
    Metodos metodo = new Metodos();

    /**
     * Root view from onCreateView. onButtonCameraPressed fades and hides this root, not the row it
     * captures.
     */
    private View view;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created anew in each CargarXml.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog mProgressDialog;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public NoticiasV2Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticiasV2Fragment.
     */
    public static NoticiasV2Fragment newInstance(String param1, String param2) {
        // onCreate reads back both parameters; the "semana" key read in onCreateView is not set by
        // this factory, so a caller must put it in the arguments separately.
        NoticiasV2Fragment fragment = new NoticiasV2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created through the empty constructor has no arguments, so both parameters
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_noticias_v2, container, false);

        // Must be set before any task finishes, since CargarXml passes it to the adapter and the
        // share methods call Noticias.getContext().
        Noticias = this;
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        //MAS ALLA DE ESTO SE CARGARAN LAS NOTICIAS DEPENDIENDO DE AL PULSAR EL MENU SUPERIOR
        list = view.findViewById(R.id.lista_noticias);
        likesOfertas = new LinkedHashMap<String,String>();// Key: id oferta, Value: número de likes de la oferta

        //FLOATING BUTTON DE PUBLICAR NOTICIA
        fab = (FloatingTextButton) view.findViewById(R.id.fab);
        // The button starts fully transparent and only fades in once CargarXml has finished a
        // load.
        fab.setAlpha(0f);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline the user only gets a notice; online the registration check runs in the
                // background and decides between the publish form and the sign-up prompt.
                if(Metodos.isInternetconnected(getContext())) {
                    new IsFullRegisterAsync().execute();
                } else {
                    //Sin conexion
                    new AlertDialog.Builder(getContext())
                            .setTitle(null)
                            .setMessage("Debe estar conectado a la red para poder publicar una noticia")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        });
        Random rand = new Random();
        // nextInt(15)+65 yields a value from 65 to 79, so the query parameter differs between
        // requests for the same file.
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_completas_ofertas_" + Metodos.getCodigoApp() + ".xml?rand=" + (rand.nextInt(15)+65) ;
        // Only the exact string "true" under "semana" selects the seven-day feed and its header
        // text; any other value keeps the full feed.
        if(getArguments() != null && getArguments().getString("semana") != null && getArguments().getString("semana").equals("true") ) {
            TextView txtNoticias = (TextView) view.findViewById(R.id.txtNoticias);
            txtNoticias.setText("Las noticias del los últimos 7 días");
            Random randomTemp = new Random();
            urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_destacadas_7_dias_" + Metodos.getCodigoApp() + ".xml?rand=" + (randomTemp.nextInt(15) + 65);
            Log.e("LA URL DE NOTICIAS", urlString + "");
        }

        //ICONO DEL FRAGMENT
        Typeface iconFont = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(view.findViewById(R.id.iconoNoticias), iconFont);

        //RECARGAMOS LAS NOTICIAS EN DESPLAZAMIENTO VERTICAL
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is turned off later by CargarXml.onPostExecute, or at once
                        // by setListData when there is no connection.
                        swipeRefreshLayout.setRefreshing(true);

                        // Inicializo la lista con los articulos
                        setListData();
                    }
                }
        );
        return view;
    }

    /**
     * The menu task is executed before the likes tasks that setListData starts.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadInfo();
        setListData();
    }

    /**
     * Requests the feed menu in the background and wires the header box to a popup. Whether the
     * server menu or the fixed offline menu is used is decided once, here, by the connection state
     * at this moment, not when the box is clicked.
     */
    private void loadInfo(){
        // Two lists kept index-aligned: entry i holds the title and URL of the same menu item.
        final ArrayList<String> menuNoticias = new ArrayList<String>();
        final ArrayList<String> menuNoticiasUrl = new ArrayList<String>();
        GetMenuNoticiasAsync getMenuNoticias = new GetMenuNoticiasAsync() {
            @Override
            protected void onPostExecute(String jsonRespuesta) {
                // The fragment may have been detached while the menu loaded.
                if (!isAdded()) return;

                try {
                    // This runs when the menu request finishes. On an IO error the task returns "",
                    // the JSONArray constructor throws, the catch absorbs it, and the menu stays
                    // empty.

                    JSONArray respuestaJ = new JSONArray(jsonRespuesta);
                    // Each element must have "titulo" and "url"; if one lacks them getString
                    // throws, the loop stops and the items added before it stay in the menu.
                    for(int i=0; i < respuestaJ.length(); i++){
                        JSONObject articuloJ = respuestaJ.getJSONObject(i);
                        String titulo = articuloJ.getString("titulo");
                        String urlMenu = articuloJ.getString("url");
                        menuNoticias.add(titulo);
                        menuNoticiasUrl.add(urlMenu);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        getMenuNoticias.execute();

        if(Metodos.isInternetconnected(getContext())) {
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built on every click, so it reflects whatever the menu request has added by
                    // then; before the response arrives the popup is empty.
                    PopupMenu popup = new PopupMenu(getActivity(), NoticiasV2Fragment.this.view.findViewById(R.id.caja_select));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView txtNoticias = (TextView)NoticiasV2Fragment.this.view.findViewById(R.id.txtNoticias);
                            String valor = "";
                            String url = "";
                            // Item ids are the 1-based positions assigned when the menu is built
                            // below, so id n reads index n-1; only ids 1 to 5 have cases, and
                            // choosing a sixth or later item does nothing.
                            switch (item.getItemId()) {
                                case 1:
                                    valor = menuNoticias.get(0);
                                    url = menuNoticiasUrl.get(0);

                                    txtNoticias.setText(valor);
                                    // The chosen server URL replaces urlString as given, without
                                    // the varying query value added in onCreateView.
                                    urlString = url;
                                    setListData();
                                    break;
                                case 2:
                                    valor = menuNoticias.get(1);
                                    url = menuNoticiasUrl.get(1);

                                    txtNoticias.setText(valor);
                                    urlString = url;
                                    setListData();
                                    break;
                                case 3:
                                    valor = menuNoticias.get(2);
                                    url = menuNoticiasUrl.get(2);

                                    txtNoticias.setText(valor);
                                    urlString = url;
                                    setListData();
                                    break;
                                case 4:
                                    valor = menuNoticias.get(3);
                                    url = menuNoticiasUrl.get(3);

                                    txtNoticias.setText(valor);
                                    urlString = url;
                                    setListData();
                                    break;
                                case 5:
                                    valor = menuNoticias.get(4);
                                    url = menuNoticiasUrl.get(4);

                                    txtNoticias.setText(valor);
                                    urlString = url;
                                    setListData();
                                    break;
                            }
                            // Returns false whichever item was chosen.
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    // Because ++intItem is evaluated before the third argument reads intItem, the
                    // first title gets id 1 and order 1, the second id 2 and order 2, matching the
                    // switch cases above.
                    int intItem = 0;
                    for (String item : menuNoticias) {
                        menu.add(Menu.NONE, ++intItem, intItem, item);
                    }

                    popup.show();
                }
            });
        } else {
            // Offline fallback menu with fixed feed addresses built from the same base URL and app
            // code.
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getActivity(), NoticiasV2Fragment.this.view.findViewById(R.id.caja_select));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView txtNoticias = (TextView)NoticiasV2Fragment.this.view.findViewById(R.id.txtNoticias);
                            // Cases 3 to 5 exist, but only items 1 and 2 are added to this popup,
                            // so only the first two can be chosen.
                            switch (item.getItemId()) {
                                case 1:
                                    txtNoticias.setText("Las noticias del día");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/noticias_completas_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 2:
                                    txtNoticias.setText("Las noticias del los últimos 7 días");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/noticias_destacadas_7_dias_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 3:
                                    txtNoticias.setText("Las 20 más vistas del mes pasado");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/noticias_destacadas_mes_pasado_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 4:
                                    txtNoticias.setText("Las 20 más vistas de este año");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/noticias_destacadas_year_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                                case 5:
                                    txtNoticias.setText("Las 20 más vistas del año pasado");
                                    urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() +"/xml/noticias_destacadas_last_year_" + Metodos.getCodigoApp() + ".xml";
                                    setListData();
                                    break;
                            }
                            return false;
                        }
                    });
                    Menu menu = popup.getMenu();
                    menu.add(Menu.NONE, 1, 1, "Las noticias del día");
                    menu.add(Menu.NONE, 2, 2, "Las noticias de los últimos 7 días");
                    popup.show();
                }
            });
        }
    }

    /**
     * Reloads the list from the current urlString. While offline it loads nothing and only turns
     * off a pull-to-refresh spinner.
     */
    public void setListData() {
        //Obtengo una lista de ofertas que tengo en mi perfil para posteriormente y en el cargarXml comprobar si hay alguna dentro de las ofertas del xml
        if(Metodos.isInternetconnected(getContext())) {
            // First of the two requests: the user's favourite commerces, which onLikePressed
            // checks before offering to add one.
            GetLikesUserAsync getLikesUser = new GetLikesUserAsync() {
                @Override
                protected void onPostExecute(String jsonLikes_Comercios) {
                    // The fragment may have been detached while the likes loaded.
                    if (!isAdded()) return;

                    try {
                        // This runs when the request finishes. Tasks started with execute() run one
                        // after another, so jsonLikesComercios is set before the list below is
                        // loaded and onLikePressed can read it.

                        Log.e("LOS LIKES COMERCIo SON", "" + jsonLikes_Comercios);
                        // A failed request returns null; storing "" instead keeps the later
                        // Pattern.matcher call from receiving null.
                        jsonLikesComercios = jsonLikes_Comercios != null ? jsonLikes_Comercios : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            getLikesUser.execute();

            Log.e("LA URL DE OFERTAS", urlString + "");

            // Second request: the offers this user has liked, read by CargarXml to mark rows.
            GetLikesOfertaAsync getLikes = new GetLikesOfertaAsync() {
                @Override
                protected void onPostExecute(String jsonLikes) {
                    // The fragment may have been detached while the likes loaded.
                    if (!isAdded()) return;

                    try {
                        // CargarXml starts only once the likes response has arrived, because its
                        // onPostExecute reads jsonLikes. If anything in this block throws, the list
                        // is not reloaded.

                        Log.e("LOS LIKES OFERTA SON", "" + jsonLikes);
                        NoticiasV2Fragment.this.jsonLikes = jsonLikes != null ? jsonLikes : "";
                        // CargarXml loads urlString as it is when this response arrives, so a menu
                        // choice made in between is what gets loaded.
                        new CargarXml().execute(urlString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            getLikes.execute();
        } else {
            // Offline nothing is loaded; the list keeps its previous rows and only the pull
            // spinner stops.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Offer rows open the offer screen; every other source opens its link in the in-app browser,
     * recording a statistic when there is a link.
     */
    public void onItemClick(int mPosition) {
        Articulo tempValues = listaArticulos.get(mPosition);
        if(tempValues.getFuente().equals("Oferta")) {
            // The first visible list position is passed as the "scroll" extra, as a string.
            int position = list.getFirstVisiblePosition();
            Log.e("SCROLL", "|" + position +"|");

            Intent intent;
            intent = new Intent(getActivity(),FichaOferta.class);
            intent.putExtra("idOferta",tempValues.getId());
            intent.putExtra("idComercio",tempValues.getIdComercio());
            intent.putExtra("anterior","true");
            intent.putExtra("volver","true");
            intent.putExtra("scroll",position+"");

            // Started for a result with request code 2010.
            startActivityForResult(intent, 2010);
        } else {
            String link = "";

            // A blank link, or the literal text "null" from the feed, falls back to the profile
            // link.
            if(tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null")) {
                link = tempValues.getLinkPerfil();
            } else {
                link = tempValues.getLink();
            }

            String tipo = "";

            // Source-to-type codes: Rss 1, Twitter 2, Usuario 3, Alerta 6; any other source leaves
            // tipo empty. The same mapping appears in the camera and share handlers and must stay
            // in step with them.
            switch (tempValues.getFuente()){
                case "Rss": tipo = "1";break;
                case "Twitter": tipo = "2";break;
                case "Usuario": tipo = "3";break;
                case "Alerta": tipo = "6";break;
            }

            //Guardamos la estadistica cuando vamos a una noticia
            if(link != null && !link.trim().equals("")) {
                ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "1", getContext());
            }

            //Si no tiene enlace, nada
            if(!link.equals("") && !link.equals("null")){
                // A link of "" or "null" opens nothing; the statistic above is also skipped for
                // blank links.
                Intent mIntent = new Intent(Noticias.getActivity(), Navegador.class);
                mIntent.putExtra("url", link);
                mIntent.putExtra("anterior", "Noticias");
                startActivity(mIntent);
            }
        }
    }

    /**
     * Row position and view remembered by requestStoragePermission(int, View) so that a granted
     * permission can resume the capture of that same row.
     */
    int globalPosition;
    View globalView;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 123 is used by both requestStoragePermission overloads.
        switch (requestCode) {
            case 123:
                // An empty grantResults array, which a cancelled request can produce, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onButtonCameraPressed(globalPosition, globalView);
                } else {
                    new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                }
            return;
        }
    }

    //We are calling this method to check the permission status
    private void requestStoragePermission(){
        // This overload asks through the activity, so the answer goes to the activity's
        // onRequestPermissionsResult and not to this fragment's; it is called at the start of
        // every capture.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Ask for the permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Entry point for a capture: stores the row, then either asks for the storage permission (API
     * 23 and later, not yet granted) or captures at once.
     */
    public void requestStoragePermission(int position, View view){
        this.globalPosition = position;
        this.globalView = view;

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //Ask for the permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            } else {
                onButtonCameraPressed(position, view);
            }
        } else {
            onButtonCameraPressed(position, view);
        }
    }

    /**
     * Records capture statistic "2", fades the fragment root out over 500 ms with a sound, and at
     * the start of the fade renders the row view v to a bitmap, overlays text, saves it as a PNG
     * and adds it to the gallery.
     */
    public void onButtonCameraPressed(int position, final View v) {
        requestStoragePermission();

        Articulo tempValues = listaArticulos.get(position);

        //Tipo de fuente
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

        //Guardamos la estadistica de la captura de la noticia
        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "2", getContext());

        // view here is the fragment's root field, not the row parameter v.
        view.setVisibility(View.VISIBLE);

        // MediaPlayer.create returns null when the sound cannot be prepared; it is started at the
        // start of the fade and released at its end.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        //Crear la animación
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(500);

        // Final copy so the animation listener can read the row.
        final Articulo finalTempValues = tempValues;

        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The root is hidden while the capture happens and made visible again in
                // onAnimationEnd.
                view.setVisibility(View.GONE);
                mp.start();

                // Captures the row view v, which is drawn separately from the hidden root.
                Bitmap bm = getBitmapFromView(v);
                Bitmap newBitmap = Metodos.writeTextOnDrawable(bm, getResources(), getContext());

                //Nombre da la noticia
                String nombreFoto = Metodos.filterNameTitulo(finalTempValues.getTitulo());
                // Titles that filter to the literal "null" use the filtered content instead.
                if(nombreFoto.equals("null")) {
                    nombreFoto = Metodos.filterNameTitulo(finalTempValues.getContenido());
                }

                // Names are cut to 15 characters before the prefix and suffix: a 20-character
                // filtered title keeps its first 15, giving "Rss_" plus those 15 plus ".png". Two
                // rows with the same first 15 characters write the same file.
                if(nombreFoto.length() > 15) { nombreFoto = nombreFoto.substring(0, 15); }
                nombreFoto = "Rss_" + nombreFoto + ".png";

                File file;

                //Guardar la imagen
                //Comprobar si la memoria esta montada y disponible para lectura y escritura
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()){
                    //Leer y escribir en el directorio EXTERNAL
                    File folder = Environment.getExternalStorageDirectory(); //Path de la memoria SD
                    // Fixed subfolder under the external storage root; mkdirs does nothing when it
                    // already exists.
                    File subFolder = new File(folder.getAbsolutePath()+"/Cuchicheo/");
                    subFolder.mkdirs(); //Crear el directorio si no existe

                    file = new File(subFolder, nombreFoto);
                } else {
                    //Leer y escribir en el directorio INTERNAL
                    Context context = getContext();
                    // Falls back to the app's private files directory when external storage is not
                    // both readable and writable.
                    File folder = context.getFilesDir();
                    File subFolder = new File(folder.getAbsolutePath());
                    subFolder.mkdirs(); //Crear el directorio si no existe

                    file = new File(context.getFilesDir(), nombreFoto);
                }

                try {
                    // The stream is closed in the finally block even if compress or flush throws;
                    // the catch below then handles that failure.
                    OutputStream outStream = new FileOutputStream(file); //Salida de Stream al archivo
                    try {
                        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace(); //Capturando Excepcion
                    // The failure is recorded with the exception class and the name of the method
                    // that threw, and the file is then not added to the gallery.
                    String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String error = e.getMessage();

                    //Añadir el error en la BD
                    metodo.addError(titulo, error, 0);
                    return;
                }
                // Reached only after the PNG was written without an exception.
                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The player is released here, so each capture needs a new MediaPlayer.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Starting the animation triggers onAnimationStart, which does the capture and save on the
        // main thread.
        view.startAnimation(fade);
    }

    /**
     * Shares a row through the Twitter intent and records share statistic "3". The URL rules apply
     * in order, each later one overriding: link; profile link if link is "null"; enlace for
     * offers; enlace for "Autor" rows when it is not "null".
     */
    public void onButtonTwitterPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        Map<String, String> articles = new HashMap<String, String>();

        String url = tempValues.getLink();
        if(tempValues.getLink().equals("null")) { url = tempValues.getLinkPerfil(); }
        if(tempValues.getFuente().equals("Oferta")) { url = tempValues.getEnlace(); }
        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) { url = tempValues.getEnlace(); }

        articles.put("texto", tempValues.getTitulo());
        articles.put("imagen", "");
        articles.put("url", url);
        articles.put("usuario", "");

        //Tipo de fuente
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

        //Guardamos la estadistica cuando compartimos la noticia
        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "3", getContext());

        //Lanzar el intent para compartir
        if(Metodos.getTwitterIntent(Noticias.getContext(), articles) != null){
            // The intent is built once for the null check and again to launch it; nothing is
            // started when it is null.
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getContext(), articles));
        }
    }

    /**
     * Same URL rules as the Twitter share, except that an "Autor" row's enlace is first passed
     * through the URL shortener and the share happens when that task finishes.
     */
    public void onButtonWhatsappPressed(int position) {
        final Articulo tempValues = listaArticulos.get(position);
        String url = tempValues.getLink();

        if(tempValues.getLink().equals("null")) { url = tempValues.getLinkPerfil(); }
        if(tempValues.getFuente().equals("Oferta")) { url = tempValues.getEnlace(); }
        // For "Autor" rows the enlace is shortened first, and the share continues once the
        // shortener returns. If it throws, the full enlace is used instead.
        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) {
            // Runs DownloadFileAsync's shortening and, on any exception, falls back to the full
            // enlace.
            new DownloadFileAsync() {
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
                    if (isAdded()) compartirWhatsapp(tempValues, resultado);
                }
            }.execute(tempValues.getEnlace());
            // Returning here keeps the row from being shared a second time with the unshortened
            // URL below.
            return;
        }
        compartirWhatsapp(tempValues, url);
    }

    /**
     * Builds the WhatsApp share with the title, URL and a fixed promotional line, and records
     * share statistic "5".
     */
    private void compartirWhatsapp(Articulo tempValues, String url) {
        Log.e("ENLACE", "|" + url + "|");
        Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
        Log.e("ENLACE", "|" + tempValues.getLink() + "|");

        Map <String, String> articles = new HashMap<String, String>();
        articles.put("texto", tempValues.getTitulo());
        articles.put("imagen", "");
        articles.put("url", url);
        articles.put("usuario", "");
        // The extra text names the app through Metodos.getNombreApp().
        articles.put("newTxt", "Noticia compartida en la app Cuchicheo "+Metodos.getNombreApp() + ". Descárgate la app gratis desde: https://noticias.example/tienda-app.php");

        //Tipo de fuente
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

        //Guardamos la estadistica cuando compartimos la noticia
        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "5", getContext());

        //Lanzar el intent para compartir
        if(Metodos.getWhatsappIntent(Noticias.getContext(), articles) != null){
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getContext(), articles));
        }
    }

    /**
     * Facebook share using the same URL rules as the Twitter share, recording share statistic "4".
     */
    public void onButtonFacebookPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        Map<String, String> articles = new HashMap<String, String>();

        String url = tempValues.getLink();
        if(tempValues.getLink().equals("null")) { url = tempValues.getLinkPerfil(); }
        if(tempValues.getFuente().equals("Oferta")) { url = tempValues.getEnlace(); }
        if(tempValues.getFuente().equals("Autor") && !tempValues.getEnlace().equals("null")) { url = tempValues.getEnlace(); }

        articles.put("texto", tempValues.getTitulo());
        articles.put("imagen", "");
        articles.put("url", url);
        articles.put("usuario", "");

        //Tipo de fuente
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

        //Guardamos la estadistica cuando compartimos la noticia
        ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), tipo, "4", getContext());

        //Lanzar el intent para compartir
        if(Metodos.getFacebookIntent(Noticias.getContext(), articles) != null){
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getContext(), articles));
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. A view that has not been
     * laid out has width or height 0, and Bitmap.createBitmap throws for that.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define un mapa de bits con las mismas dimensiones.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Vincula un lienzo a este mapa de bits.
        Canvas canvas =new Canvas(bitmap);
        //Obtiene el fondo de la vista, si está vacío, se pinta un blanco sobre el mapa de bits creado.
        Drawable backgroundDrawable = view.getBackground();
        // The background, or white when there is none, is painted first so transparent parts of
        // the view are not left transparent in the PNG.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        //Dibuja la vista en el lienzo.
        view.draw(canvas);
        return bitmap;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is null before onAttach and after onDetach, when the call is skipped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener fails here with a RuntimeException at
        // attach time.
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
     * Shows a dialog with an offer's view count, start and end dates and number of days. getDias
     * must hold an integer, or parseInt throws NumberFormatException.
     */
    public void onViewsPressed(int position) {
        Articulo tempValues = listaArticulos.get(position);
        String id = tempValues.getId();
        String titulo = tempValues.getTitulo();

        String vistas = tempValues.getViewsNumber();
        String fechaEnd = tempValues.getUpdated();
        String fechaInit = tempValues.getFechaInit();
        int dias = Integer.parseInt(tempValues.getDias());

        String mensaje = "La oferta: \"" + titulo + "\"" + "\n\n" + "Ha tenido " + vistas +" vistas e interacciones";
        AlertDialog.Builder builder = new AlertDialog.Builder(Noticias.getContext());
        // The positive button has an empty label and shows only the cross icon set below; pressing
        // it just closes the dialog.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButtonIcon(getActivity().getResources().getDrawable(R.drawable.ic_cross));
        View customLayout = getLayoutInflater().inflate(R.layout.modal_vistas, null);

        TextView viewsNumber = (TextView) customLayout.findViewById(R.id.viewsNumber);
        TextView txtInfo = (TextView) customLayout.findViewById(R.id.txtInfo);
        TextView txtFecha = (TextView) customLayout.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) customLayout.findViewById(R.id.txtFechaDesde);
        TextView txtDias = (TextView) customLayout.findViewById(R.id.dias);

        viewsNumber.setText(vistas);
        txtInfo.setText(mensaje);
        txtFecha.setText("Hasta: " + fechaEnd);
        txtFechaDesde.setText("Desde: " + fechaInit);
        // Singular for exactly one day: 1 gives "en 1 día", 3 gives "en 3 días".
        txtDias.setText((dias == 1)? "en " + dias +" día" : "en " + dias + " días");

        builder.setView(customLayout);
        builder.create().show();
    }
    /**
     * Raw response from GetLikesUserAsync; null until setListData's first task has finished.
     */
    private String jsonLikesComercios;
    /**
     * Raw response from GetLikesOfertaAsync, searched by CargarXml for each offer id.
     */
    private String jsonLikes;
    /**
     * Acts only on rows whose like flag is "0", so a second press on a liked row does nothing. It
     * may ask to add the commerce to favourites, then marks the row liked locally and sends the
     * like.
     */
    public void onLikePressed(int position) {
        Log.e("NNNNNNN", "okkokokokokjuijhuh");
        final Articulo tempValues = listaArticulos.get(position);
        final String id = tempValues.getId();
        // One more than the shown count, e.g. "4" becomes 5; a non-numeric count makes parseInt
        // throw.
        final int countLikes =Integer.parseInt(tempValues.getLikeNumber()) + 1;
        boolean setLikes = tempValues.getLike().equals("0");
        Log.e("SET LIKES","|"+setLikes+"|");
        if(setLikes) {
            // Only the first like for an id is stored, so likesOfertas keeps the count from that
            // first like.
            if(!likesOfertas.containsKey(id)) {
                likesOfertas.put(id,countLikes + "");
            }

            Log.e("LIKES COMERCIO", "|" + jsonLikesComercios + "|");
            // Pattern.quote makes the id match literally, and the lookarounds require no letter or
            // digit on either side: id 12 is found in ["12","5"] but not in 112 or 123.
            Log.e("LIKES COMERCIO", "|" + tempValues.getIdComercio() + "|");
            // The commerce counts as a favourite when its id appears in the text of
            // jsonLikesComercios, not as part of a longer id. That field must be set first, which
            // means setListData must have run online.
            if(!Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(tempValues.getIdComercio()) + "(?![A-Za-z0-9])").matcher(jsonLikesComercios).find()) {
                //Este comercio no esta en tus favoritos, preguntarte
                Log.e("ononononononionon", "OKOKOKOKOKOKOKJ_L");
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("¿Quieres añadir el negocio: " + tempValues.getComercio() + " a tus favoritos?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The commerce favourite is sent without waiting for its answer,
                                // and the row is updated at once.
                                SetLikeComercioAsync setLikeComercio = new SetLikeComercioAsync();
                                setLikeComercio.execute(tempValues.getIdComercio());
                                executeThen(tempValues,countLikes,position,id);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Declining still records the like on the offer itself.
                                executeThen(tempValues,countLikes,position,id);
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();

            } else {
                Log.e("OKOKOKOKO", "OKOKOKOKOKOKOKJ_L");
                executeThen(tempValues,countLikes,position,id);
            }
        }
    }

    /**
     * Updates the row locally instead of reloading from the server, then sends the like without
     * waiting for it.
     */
    private void executeThen(Articulo tempValues, int countLikes, int position, String id) {
        //Seteamos 1, guardamos el número de likes en vez de realizar un llamada al servidor (más rapidez)
        tempValues.setLike("1");
        tempValues.setLikeNumber(countLikes + "");
        // Taking the row out and reinserting it at position leaves it in the same slot when
        // position is its current index.
        listaArticulos.remove(tempValues);
        listaArticulos.add(position,tempValues);
        // Refreshes the rows so the new like state and count show without a reload.
        adapter.notifyDataSetChanged();
        Log.e("LIKESLIKES",likesOfertas.toString() + "");
        //Le ponemos el like en el servidor
        SetLikeOfertaAsync setLike = new SetLikeOfertaAsync();
        // The like is sent in the background; its response is not checked here.
        setLike.execute(id);
    }

    /**
     * Parses the feed in the background into the shared xml field, then on the main thread turns
     * each entry into an Articulo, adds offer data and like state, appends a blank row, installs a
     * new adapter and fades the publish button in.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Aparece el Progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Obtenemos los articulos en segundo plano
            XmlParserSax xml_aux = new XmlParserSax(params[0]);
            // The shared xml field is written on the background thread and read in onPostExecute.
            xml = xml_aux.parse();
            // Always true; onPostExecute judges success by the contents of xml instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cuando termina la ejecución en segundo plano
            listaArticulos = new ArrayList<Articulo>();
            if(xml != null && xml.size() > 0) {
                for(int i = 0; i < xml.size(); i++) {
                    Articulo tempValues = new Articulo();

                    tempValues.setId(xml.get(i).getId());
                    tempValues.setTitulo(xml.get(i).getTitle());
                    tempValues.setContenido(xml.get(i).getDescription());
                    tempValues.setImagen(xml.get(i).getImage());
                    tempValues.setFecha(xml.get(i).getPubDate());
                    tempValues.setFuente(xml.get(i).getFuente());
                    tempValues.setAltoImagen(xml.get(i).getAltoImagen());
                    tempValues.setAnchoImagen(xml.get(i).getAnchoImagen());
                    tempValues.setAutor(xml.get(i).getAutor());
                    tempValues.setUsuario(xml.get(i).getUsuario());
                    tempValues.setAltoLogo(xml.get(i).getAltoMedia());
                    tempValues.setAnchoLogo(xml.get(i).getAnchoMedia());
                    tempValues.setLogo(xml.get(i).getImagenPerfil());
                    tempValues.setLink(xml.get(i).getLink());
                    tempValues.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    tempValues.setEnlace(xml.get(i).getEnlace());

                    // Only rows whose source is exactly "Oferta" get counts, dates, commerce data
                    // and a like flag; other rows keep Articulo's defaults for those fields.
                    if(xml.get(i).getFuente().equals("Oferta")) {
                        tempValues.setViewsNumber(xml.get(i).getViewsNumber());
                        tempValues.setUpdated(xml.get(i).getUpdated());
                        tempValues.setFechaInit(xml.get(i).getFechaInit());
                        tempValues.setDias(xml.get(i).getDias());
                        tempValues.setComercio(xml.get(i).getComercio());
                        tempValues.setIdComercio(xml.get(i).getIdComercio());
                        final String idXml = xml.get(i).getId();

                        // The server count is set first and then replaced by a locally stored
                        // count for the same id, e.g. 4 from the feed but 5 after the user's like.
                        tempValues.setLikeNumber(xml.get(i).getLikeNumber());
                        if(likesOfertas != null) {
                            Log.e("LIKES COMERCIO AUX", "|" + likesOfertas.toString() + "|");
                        }
                        if(likesOfertas != null && likesOfertas.containsKey(idXml)) {
                            Log.e("LOS LIKES ACTUALES","|"+likesOfertas.get(idXml)+"|");
                            tempValues.setLikeNumber(likesOfertas.get(idXml));
                        }

                        // Whether an offer shows as liked comes from a whole-id match on the raw
                        // text of jsonLikes. setListData must therefore have stored a non-null
                        // response before this task runs.
                        if(Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(idXml) + "(?![A-Za-z0-9])").matcher(jsonLikes).find()) {
                            // Marked liked when the id appears as a whole id in jsonLikes, using
                            // the same matching as onLikePressed.
                            tempValues.setLike("1");
                        } else {
                            tempValues.setLike("0");
                        }
                    }

                    listaArticulos.add(tempValues);
                }
            } else {
                // A null or empty parse records an error but still installs an adapter, with only
                // the blank row below.
                String error = "XML mal formado o nulo, url: " + urlString;
                metodo.addError("Error al leer el xml de noticias", error, 0);
            }

            // A blank Articulo is appended after every load, including failed ones, so the adapter
            // always gets at least one row.
            Articulo autoPublicitario = new Articulo();
            listaArticulos.add(autoPublicitario);
            asyncTaskFinish = true;

            // getResources throws when the fragment is not attached; res then stays null and is
            // still passed to the adapter.
            Resources res = null;
            try {
                res = getResources();
            } catch(Exception e){ e.printStackTrace(); }

            swipeRefreshLayout.setRefreshing(false);

            // Replacing the adapter rebuilds all rows, so the list returns to its top.
            adapter = new DefaultAdapter(Noticias,listaArticulos,res,"NoticiasV2");
            list.setAdapter(adapter);

            mProgressDialog.dismiss();//Cerramos el Progressdialog

            // Three chained steps: fade to 0 over 1 s, then fade to 1 while moving up 250 px over
            // 1 s, then settle at translationY -25. translationYBy is relative, so a first load
            // goes 0 to -250 to -25 and each later load goes -25 to -275 to -25.
            fab.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fab.setVisibility(View.VISIBLE);
                    fab.animate().alpha(1.0f).setDuration(1000).translationYBy(-250f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fab.setVisibility(View.VISIBLE);
                            fab.animate().alpha(1f).translationY(-25f).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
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


    /**
     * Decides whether the user may publish: reads the stored "imei" value, skips the request when
     * it is missing, empty or "Emulator99", and otherwise asks the server whether that code is
     * registered.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... urls) {
            String url = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            String telefono = "600000000";

            //Obtener el imei
            String imei = "";
            // getActivity() is read on the background thread, so the fragment must still be
            // attached while the task runs.
            SharedPreferences sp = getActivity().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            imei = sp.getString("imei","");

            //Comprobación si es nulo o emulador
            if (imei == null || imei.equals("Emulator99") || imei.equals("")) { return false; }

            props.put("telefono",telefono);
            props.put("codigo", imei);
            props.put("app", Metodos.getCodigoApp());

            try {
                // An IOException or JSONException is recorded as an error and the method falls
                // through to return false.
                return HttpRequest.comprobarUsuarioRegistrado(url, props, "chek_new_user");
            } catch (IOException|JSONException e ) {
                e.printStackTrace();

                //Añadir error en Base de Datos
                String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error = e.getMessage();
                metodo.addError(titulo, error, 0);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isRegistered) {
            // doInBackground never returns null, so unboxing here does not throw.
            if(isRegistered) {
                //Debe existir registrado para poder publicar una noticia
                //Si está registrado se le redirige al formulario de publicación
                Intent mIntent = new Intent(Noticias.getActivity(), FormularioActivity.class);
                mIntent.putExtra("anterior","Publicar Noticias");
                mIntent.putExtra("tipo","Noticias");
                startActivity(mIntent);
            } else {
                //No ha registrado previamente debemos de hacerlo
                new AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                //Si se acepta le redirigimos al formulario de registro
                                Intent mIntent = new Intent(Noticias.getActivity(), RegistroUsuario.class);
                                mIntent.putExtra("anterior","Mi Cuenta");
                                mIntent.putExtra("tipo","Noticias");

                                startActivity(mIntent);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }

    }


    /**
     * Posts to the likes endpoint with the stored user id under "hash" and returns the raw
     * response text, or null when the request fails with an IOException.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... urls) {
            String url = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            String telefono = "600000000";
            String type = "YOUR_API_TYPE";


            SharedPreferences sp = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String hash = sp.getString("id", ""); //Obtener ID del usuario

            props.put("telefono",telefono);
            props.put("type", type);
            props.put("hash", hash);

            try {
                return HttpRequest.makePost(url, props, "get_likes_ofertas_user");
            } catch (IOException e) {
                e.printStackTrace();

                //Añadir error en Base de Datos
                String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error = e.getMessage();
                metodo.addError(titulo, error, 0);
            }
            return null;
        }
    }

    /**
     * Sends one offer like; the offer id travels as "code". Returns the raw response, or null on
     * an IOException.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... urls) {
            String url = Metodos.getUrlApi() + "like_oferta";
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            String telefono = "600000000";
            String type = "YOUR_API_TYPE";

            SharedPreferences sp = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String hash = sp.getString("id", ""); //Obtener ID del usuario

            props.put("telefono",telefono);
            props.put("type", type);
            props.put("hash", hash);
            // urls[0] must be the offer id; executeThen passes it as the only parameter.
            props.put("code", urls[0]);

            try {
                return HttpRequest.makePost(url, props, "add_like_offert");
            } catch (IOException e) {
                e.printStackTrace();

                //Añadir error en Base de Datos
                String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error = e.getMessage();
                metodo.addError(titulo, error, 0);
            }
            return null;
        }
    }

    /**
     * Sends one commerce favourite for the commerce id passed as "code", and logs the server's
     * answer before returning it.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... urls) {
            String respuesta = "";
            String url = Metodos.getUrlApi() + "like_comercio";
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            String telefono = "600000000";
            String type = "YOUR_API_TYPE";

            SharedPreferences sp = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String hash = sp.getString("id", ""); //Obtener ID del usuario

            props.put("telefono",telefono);
            props.put("type", type);
            props.put("hash", hash);
            props.put("code", urls[0]);

            try {
                respuesta = HttpRequest.makePost(url, props, "add_like_commerce");
                Log.e("RESULTADO","|"+respuesta+"|");
                return respuesta;
            } catch (IOException e) {
                e.printStackTrace();

                //Añadir error en Base de Datos
                String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error = e.getMessage();
                metodo.addError(titulo, error, 0);
            }
            return null;
        }
    }

    /**
     * Uses the same endpoint and fields as GetLikesOfertaAsync and differs only in the third
     * argument given to makePost.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... urls) {
            String url = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
            String telefono = "600000000";
            String type = "YOUR_API_TYPE";


            SharedPreferences sp = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String hash = sp.getString("id", ""); //Obtener ID del usuario

            props.put("telefono",telefono);
            props.put("type", type);
            props.put("hash", hash);

            try {
                return HttpRequest.makePost(url, props, "get_likes_user");
            } catch (IOException e) {
                e.printStackTrace();
                //Añadir error en Base de Datos
                String titulo = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error = e.getMessage();
                metodo.addError(titulo, error, 0);
            }
            return null;
        }
    }

    /**
     * Shortens url[0] through the shortener service; a null or empty result falls back to the
     * original URL, so the result is never empty when the input is not.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            // getContext() is read on the background thread and can be null once the fragment is
            // detached.
            String urlFinal = GoogleUrlShortener.shorten(url[0], getContext());
            if(urlFinal != null && !urlFinal.equals("")) {
                return urlFinal;
            } else {
                return url[0];
            }
        }
    }

    /**
     * Posts the fixed menu id and the app code and returns the response text; an IOException
     * leaves the result as "".
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMenuNoticiasAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            String url = Metodos.getUrlApi() + "menu_noticias";
            String respuesta = "";
            LinkedHashMap<String,String> props = new LinkedHashMap<String, String>();
            props.put("id","YOUR_MENU_ID");
            props.put("app",Metodos.getCodigoApp());

            try {
                respuesta = HttpRequest.makePost(url, props, "get_menu_nottice");
                Log.e("EL RESULTAT", "|" + respuesta + "|");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return respuesta;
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
         * Receives a Uri forwarded by onButtonPressed from this fragment.
         */
        void onFragmentInteraction(Uri uri);
    }
}
