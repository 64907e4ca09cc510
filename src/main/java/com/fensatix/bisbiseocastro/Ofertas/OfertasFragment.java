/*
 * Shows a pull-to-refresh list of offers and news parsed from an XML feed, marks which ones the
 * user has liked, and handles the buttons each row exposes through OfertaAdapter. Loading is a
 * chain of AsyncTasks: setListData fetches the commerce likes, then the offer likes, then starts
 * CargarXml, which turns the parsed Xml items into Oferta objects, rebuilds the adapter and
 * restores the saved scroll row. onCreateView also starts a check of whether the user owns a
 * commerce, which sets up the floating button, and a fetch of the filter menu; picking a filter
 * changes urlString and reloads. Row callbacks index into listaOfertas, which each load replaces.
 * Like presses update that list in place, record the new count in likesOfertas so later loads keep
 * it, and send the like to the API.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaDeNegocio;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaFragment;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfertasFragment extends Fragment {

    /**
     * Feed address read by setListData when it starts CargarXml. onCreateView builds it first, and
     * the filter menu rebuilds it before each reload.
     */
    String urlString;
    /**
     * Filled by CargarXml.doInBackground on the worker thread and read in its onPostExecute. A
     * null or empty result yields an empty list.
     */
    protected List<Xml> xml;

    /**
     * A new dialog is made in each CargarXml.onPreExecute and dismissed at the end of the matching
     * onPostExecute.
     */
    ProgressDialog mProgressDialog;
    /**
     * User id read from the "IMEI" preferences under "id", or empty when absent. It is passed to
     * MiCuentaDeNegocio when the user owns a single commerce.
     */
    String idUsuario;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Becomes true when the first CargarXml finishes. Nothing in this class sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    View view;

    /**
     * Self-reference set in onCreateView. Inner listeners use it to reach the root view and
     * context, and it is handed to OfertaAdapter as the owner of the row callbacks. It stays null
     * until onCreateView runs.
     */
    public OfertasFragment Ofertas = null;
    /**
     * Each CargarXml result replaces this with a fresh list. Adapter positions and
     * onActivityResult index into whichever list is current, so the adapter is rebuilt on every
     * load.
     */
    public ArrayList<Oferta>listaOfertas = new ArrayList<>();
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView list;
    Metodos metodo = new Metodos();
    private String jsonLikes;
    private String jsonLikesComercios;
    protected OfertaAdapter adapter;
    /**
     * Maps an offer id to the like count this screen has already shown for it. Only the first
     * count stored for an id is kept. CargarXml applies these counts over the feed's values, and
     * onCreateView starts a new empty map.
     */
    protected LinkedHashMap<String, String> likesOfertas;
    private String mParam1;
    private String mParam2;

    /**
     * Row index to scroll back to after a load. It comes from the host activity's "scroll" extra,
     * and a swipe refresh sets it to 0 so the list reloads at the top.
     */
    int scroll = 0;

    private OnFragmentInteractionListener mListener;

    public OfertasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Ofertas.
     */
    public static OfertasFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, where
        // onCreate reads them back.
        OfertasFragment fragment = new OfertasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_ofertas, container, false);

        Ofertas = this;
        likesOfertas = new LinkedHashMap<>();
        // The same "IMEI" preferences file holds the user id, the phone-number key "User" and the
        // "imei" hash read by the API tasks below.
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        idUsuario = sharedPreferences.getString("id", "");


        // Started before the filter menu and the list, so on the serial AsyncTask queue its reply
        // arrives before theirs.
        CheckUserHasCommerce task = new CheckUserHasCommerce() {
            @Override
            protected void onPostExecute(String strArray) {
                try {
                    // The check queues before the list loads, so the button's visibility and click
                    // handling are settled before the list shows. A reply of "0" (the task's value
                    // when the request fails) or "[]" means the user has no commerce, and the
                    // button is hidden. If the task returns null, equals throws, the catch below
                    // runs, and no click listener is ever attached.
                    if(strArray.equals("0") || strArray.equals("[]")) {
                        view.findViewById(R.id.fab).setVisibility(View.GONE);
                    }else{
                        view.findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    // Strips the brackets and splits on commas. For example "[12]" gives {"12"},
                    // one commerce, and "[12,34]" gives two entries. "[]" gives {""} and "0" gives
                    // {"0"}, which also have length 1, but in those cases the button has just been
                    // hidden.
                    final String [] partesResult = strArray.replace("[", "").replace("]", "").split(",");
                    final FloatingActionButton fab = view.findViewById(R.id.fab);

                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With exactly one commerce, its id opens MiCuentaDeNegocio directly
                            // and is sent as both "id" and "propietario".
                            if(partesResult.length == 1) {
                                Intent secondActivityIntent = new Intent(getActivity(), MiCuentaDeNegocio.class);
                                secondActivityIntent.putExtra("id", partesResult[0]);
                                secondActivityIntent.putExtra("idUsuario", idUsuario);
                                secondActivityIntent.putExtra("propietario", partesResult[0]);
                                startActivity(secondActivityIntent);
                            }else{
                                // With several commerces, the account fragment opens instead. It
                                // gets the stored "User" value and replaces this fragment through
                                // MainActivity.
                                final SharedPreferences sharedPreferences = getContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);

                                String telefono = sharedPreferences.getString("User", "");
                                Fragment fragment = new MiCuentaFragment();

                                Bundle arguments = new Bundle();

                                arguments.putString("User", telefono);

                                fragment.setArguments(arguments);
                                ((MainActivity)getActivity()).replaceFragment(true, fragment, "Mi cuenta");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();


        Random r = new Random();
        // r.nextInt(15) gives 0 to 14, so the rand value is 65 to 79. If it returns 3, the URL
        // ends in "?rand=68".
        urlString = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/ofertas_comercios_noticias_"+Metodos.getCodigoApp()+".xml?rand="+(r.nextInt(15) + 65);

        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
        // Icon glyphs in iconoOfertas use the bundled icon font, so text there renders as symbols.
        FontManager.markAsIconContainer(view.findViewById(R.id.iconoOfertas), font);

        // Parallel lists: position i in both refers to the same menu entry, and i is also the
        // popup item id. Entry 0 is added synchronously below, so server entries start at index 1.
        final ArrayList<String> menuOfertas = new ArrayList<>();
        final ArrayList<String> menuOfertasFiltro = new ArrayList<>();

        GetMenuOfertasAsync task1 = new GetMenuOfertasAsync() {
            @Override
            protected void onPostExecute(String mJsonResponse) {
                try {
                    // If the request failed, the reply is an empty string, the JSONArray
                    // constructor throws, and the menu keeps only "Todas las ofertas". A malformed
                    // entry stops the loop, so earlier entries stay and later ones are dropped.
                    JSONArray arrayOfertas = new JSONArray(mJsonResponse);
                    for (int i = 0; i < arrayOfertas.length(); i++) {
                        JSONObject jsonOfertas = arrayOfertas.getJSONObject(i);
                        String nombre = jsonOfertas.getString("nombre");
                        String filtro = jsonOfertas.getString("filtro");
                        menuOfertas.add(nombre);
                        menuOfertasFiltro.add(filtro);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Added before task1 runs, so "all offers" is always index 0 with an empty filter, and
        // that matches the item-id-0 branch in the menu listener.
        menuOfertas.add("Todas las ofertas");
        menuOfertasFiltro.add("");


        task1.execute();



        // The connectivity check happens only once, when the view is created. If the device is
        // offline then, the selector gets no click listener for this view's lifetime.
        if (Metodos.isInternetconnected(getContext())) {

            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is rebuilt on every tap from menuOfertas. Server entries that
                    // arrive after the first tap show up on the next one.
                    PopupMenu menuEco = new PopupMenu(getActivity(), Ofertas.view.findViewById(R.id.caja_select));
                    menuEco.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            String title;
                            TextView txtOfertas = (TextView) Ofertas.view.findViewById(R.id.txtOfertas);

                            // Item ids are list indexes (see menu.add below), so 0 selects the
                            // unfiltered combined feed.
                            if (item.getItemId() == 0) {
                                title = "Todas las ofertas";
                                Random r = new Random();
                                urlString = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/ofertas_comercios_noticias_"+Metodos.getCodigoApp()+".xml?rand="+(r.nextInt(15) + 65);
                            } else {
                                title = menuOfertas.get(item.getItemId());
                                String filtro = menuOfertasFiltro.get(item.getItemId());
                                Random r = new Random();
                                // The filter string goes into the file name. For filter "x" the
                                // path is "/xml/ofertas_x_" plus the app code, ".xml", and a
                                // random rand value from 65 to 79.
                                urlString = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/ofertas_"+filtro+"_"+Metodos.getCodigoApp()+".xml?rand="+(r.nextInt(15) + 65);
                            }

                            txtOfertas.setText(title);
                            // Keeps the current scroll value, so the filtered list is restored to
                            // the same row index if it has that many rows.
                            setListData();

                            // Returning false reports that the click was not consumed. The title
                            // change and reload above have already run.
                            return false;
                        }
                    });

                    Menu menu = menuEco.getMenu();
                    for (int i = 0; i < menuOfertas.size(); i++) {

                        // Uses i as both item id and order, which ties each menu item back to its
                        // index in the two parallel lists.
                        menu.add(Menu.NONE, i, i, menuOfertas.get(i));

                    }
                    menuEco.show();
                }
            });

        }
        // The scroll row comes from the host activity's intent as a string. A non-numeric value
        // makes parseInt throw here.
        if(getActivity().getIntent().getStringExtra("scroll")!=null) {
            scroll = Integer.parseInt(getActivity().getIntent().getStringExtra("scroll"));
        }
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        list = view.findViewById(R.id.lista_ofertas);
        // A swipe resets the scroll target so the reload starts at the top. The spinner is turned
        // off by CargarXml, or by setListData when offline.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scroll = 0;
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        // First load. Its GetLikesUserAsync queues behind the commerce check and menu tasks
        // already started.
        setListData();
        return view;

    }



    /**
     * Opens the commerce page for the tapped row's offer, passing only its commerce id.
     */
    public void onButtonOfertasPressed(int position) {
        Oferta tempValues = listaOfertas.get(position);
        Intent secondActivityIntent = new Intent(getActivity(), ComercioActivity.class);
        secondActivityIntent.putExtra("idComercio", tempValues.getIdComercio());
        startActivity(secondActivityIntent);
    }

    /**
     * Shows a dialog with the offer's view count, its start and end dates and its day count. dias
     * must be a numeric string, or parseInt throws before the dialog is built.
     */
    public void onViewsPressed( int position){

        Oferta tempValues = listaOfertas.get(position);

        String id = tempValues.getId();
        String title = tempValues.getTitle();
        String views = tempValues.getViewsNumber();
        String updated= tempValues.getUpdated();
        String  fechaInit =  tempValues.getFechaInit();
        int dias =  Integer.parseInt(tempValues.getDias());

        String info =  "La oferta: \""+title+"\"\n"+ "\nHa tenido "+views+" vistas e interacciones";

        AlertDialog.Builder builder = new AlertDialog.Builder(Ofertas.getContext());

        // The empty-text positive button carries the cross icon set below. Clicking any
        // AlertDialog button closes the dialog, so the empty listener still works as a close
        // button.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButtonIcon(getActivity().getResources().getDrawable(R.drawable.ic_cross));

        // Inflated without a parent because the dialog supplies its own container through setView.
        View dialogView = getLayoutInflater().inflate( R.layout.modal_vistas, null);
        TextView viewsNumber =  dialogView.findViewById(R.id.viewsNumber);
        TextView txtInfo =  dialogView.findViewById(R.id.txtInfo);
        TextView txtFecha =  dialogView.findViewById(R.id.txtFecha);
        TextView txtFechaDesde =  dialogView.findViewById(R.id.txtFechaDesde);
        TextView txtDias =  dialogView.findViewById(R.id.dias);


        viewsNumber.setText(views);
        txtInfo.setText(info);
        txtFecha.setText("Hasta: "+updated);
        txtFechaDesde.setText("Desde: "+fechaInit);

        // Chooses singular or plural: dias 1 gives "en 1 día", and dias 3 gives "en 3 días".
        if(dias==1)
            txtDias.setText("en "+dias+" día");
        else
            txtDias.setText("en "+dias+" días");

        builder.setView(dialogView);

        AlertDialog alert11 = builder.create();

        alert11.show();


    }

    /**
     * Handles a like tap. Only offers whose like flag is "0" react, so a second tap on a liked
     * offer does nothing.
     */
    public void onLikePressed( int position){

        final Oferta tempValues = listaOfertas.get(position);

        String id = tempValues.getId();
        // New count is the displayed count plus one, e.g. "4" becomes 5. A non-numeric count makes
        // parseInt throw.
        int like = Integer.parseInt(tempValues.getLikeNumber()) + 1;

        boolean isLike =  tempValues.getLike().equals("0") ? true : false;
        Log.e("SET LIKES", "|"+isLike+"|");
        if(isLike) {
            // The first count stored for an id wins, so CargarXml keeps showing it after reloads.
            if(!likesOfertas.containsKey(id)) {
                likesOfertas.put(id, "" + like);
            }

            // jsonLikesComercios holds the raw reply text, so this is a search for the commerce id
            // as a whole id. When the id is not found, the user is asked about adding the commerce
            // to favourites before the offer like is sent.
            if(!Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(tempValues.getIdComercio()) + "(?![A-Za-z0-9])").matcher(jsonLikesComercios).find()) {

                // Copied into final locals so the dialog listeners can capture them.
                final String idOferta = id;
                final int numberLikes = like;
                final int pos = position;
                // Shown when the commerce is not among the user's favourites. Either button goes
                // on to send the offer like.
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle(null)
                        .setMessage("¿Quieres añadir el negocio: " + tempValues.getComercio() + " a tus favoritos?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The commerce like starts first, and executeThenFav's offer
                                // like queues behind it.
                                new SetLikeComercioAsync().execute(tempValues.getIdComercio());
                                executeThenFav(tempValues, numberLikes, pos, idOferta);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            // Declining still records the offer like, without the favourite
                            // request or the follow-up dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                executeThen(tempValues, numberLikes, pos, idOferta);
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();



            }else{
                // The commerce is already a favourite, so only the offer like is sent.
                executeThen(tempValues, like, position, id);
            }
        }
    }


    /**
     * Shows the like at once by updating the row's flag and count before the request starts, then
     * sends the offer like. When it returns, a dialog offers a path to the notification settings.
     */
    private void executeThenFav(Oferta tempValues, int like, int position, final String id){
        tempValues.setLike("1");
        tempValues.setLikeNumber("" + like);
        // Removing and then re-adding at the same position leaves the row where it was, so the
        // visible order does not change.
        listaOfertas.remove(tempValues);
        listaOfertas.add(position,tempValues);
        adapter.notifyDataSetChanged();

        Log.e("LIKESLIKES", likesOfertas.toString());
        SetLikeOfertaAsync task = new SetLikeOfertaAsync() {
            @Override
            protected void onPostExecute(String mJsonResponse) {
                // The fragment may have been left while the like was sent.
                if (!isAdded()) return;
                try {
                    // Because execute() runs AsyncTasks one at a time, this runs after the
                    // commerce like that was just started. The reply is not used.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Negocio añadido a Tus Favoritos")
                            .setMessage("Si quieres recibir una Notificación cada vez que tus negocios favoritos publiquen una promoción, márcalo en tu Pantalla de Notificaciones")
                            .setPositiveButton("Ir a mis Notificaciones", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {


                                    Intent secondActivityIntent = new Intent(getActivity(), ConfiguracionActivity.class);
                                    startActivity(secondActivityIntent);
                                }
                            })
                            .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.mipmap.ic_star);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The offer id is sent as the request's "code" value.
        task.execute(id);
    }

    /**
     * Same local update as executeThenFav, but the like is sent without a follow-up dialog and the
     * reply is ignored.
     */
    private void executeThen(Oferta tempValues, int like, int position, final String id){
        tempValues.setLike("1");
        tempValues.setLikeNumber(""+like);
        listaOfertas.remove(tempValues);
        listaOfertas.add(position,tempValues);
        adapter.notifyDataSetChanged();

        Log.e("LIKESLIKES", likesOfertas.toString());
        SetLikeOfertaAsync task = new SetLikeOfertaAsync();
        task.execute(id);
    }

    /**
     * Method to set the data for the list
     * from parser class
     */
    public void setListData() {
        // The order matters. Both like lists are fetched, each starting from the previous reply,
        // before the XML load starts, because CargarXml.onPostExecute reads jsonLikes. When offline
        // nothing runs, and a refresh spinner started by a swipe is turned off.
        if (Metodos.isInternetconnected(getContext())) {
            // ! HACE LOS LIKES DEL COMERCIO
            GetLikesUserAsync taskLike = new GetLikesUserAsync() {
                @Override
                protected void onPostExecute(String mJsonResponse) {
                    // The fragment may have been left while the likes loaded.
                    if (!isAdded()) return;
                    try {
                        Log.e("LOS LIKES COMERCIo SON", String.valueOf(mJsonResponse));
                        // A failed request gives null, which becomes an empty string so the later
                        // whole-id search in onLikePressed can run. With "" no commerce matches,
                        // so every like asks about favourites.
                        jsonLikesComercios = mJsonResponse != null ? mJsonResponse : "";


                        Log.e("LA URL DE OFERTAS", urlString);

                        GetLikesOfertaAsync taskLikeOfert = new GetLikesOfertaAsync() {
                            @Override
                            protected void onPostExecute(String mJsonResponseOferta) {
                                if (!isAdded()) return;
                                try {
                                    Log.e("LOS LIKES OFERTA SON", String.valueOf(mJsonResponseOferta));
                                    // Likewise, an empty reply makes CargarXml mark every offer as
                                    // not liked.
                                    jsonLikes= mJsonResponseOferta != null ? mJsonResponseOferta : "";

                                    // An AsyncTask instance can run only once, so each reload
                                    // needs a new CargarXml.
                                    CargarXml currentTask = new CargarXml();
                                    currentTask.execute(urlString);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        taskLikeOfert.execute();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // This starts the chain. Nothing reaches the list until all three tasks have finished
            // in order.
            taskLike.execute();
        } else {
            // Offline, the current list stays as it is, and only the swipe spinner is stopped.
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Applies a like made on the detail screen to the matching row. The request code is not
     * checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("requestCode", "|"+requestCode+"|");
        Log.e("resultCode", "|"+resultCode+"|");
        // Only result codes above zero are handled. The platform's RESULT_CANCELED is 0 and
        // RESULT_OK is -1, so the detail screen must return RESULT_FIRST_USER or higher.
        if(resultCode > 0) {
            int n = 0;
            Boolean encontrado = false;
            String id = data.getStringExtra("oferta");
            // The "like" extra must be exactly the string "true".
            if (data.getStringExtra("like") != null && data.getStringExtra("like").equals("true")) {
                // Linear search for the first row with the returned offer id. If no row matches,
                // nothing changes.
                for (int i = 0; i < listaOfertas.size(); ++i) {
                    if (listaOfertas.get(i).getId().equals(id)) {
                        encontrado = true;
                        n = i;
                        break;
                    }
                }

                if (encontrado) {
                    Oferta tempValues = listaOfertas.get(n);
                    // Adds one to the shown count, as onLikePressed does, but the current like
                    // flag is not checked here.
                    int like = Integer.parseInt(tempValues.getLikeNumber()) + 1;
                    if (!likesOfertas.containsKey(id)) {
                        likesOfertas.put(id, "" + like);
                    }
                    tempValues.setLike("1");
                    tempValues.setLikeNumber("" + like);
                    listaOfertas.remove(tempValues);
                    listaOfertas.add(n, tempValues);
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * Opens a tapped row. News items open the in-app browser, and anything else records a
     * statistic and opens FichaOferta for a result.
     */
    public void onItemClick(int position) {

        Oferta tempValues = listaOfertas.get(position);
        if (tempValues.getIdTipo().equals("noticias_v2")) {

            String enlace;

            // The link is used unless it is null, blank, or the literal text "null". In those
            // cases enlace is used instead.
            if (tempValues.getLink() == null || tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null")) {

                enlace = tempValues.getEnlace();
            } else {

                enlace = tempValues.getLink();


            }

            Log.e("ENLACE", "|" + enlace + "|");
            // If neither field holds a usable address, the tap does nothing.
            if (!enlace.equals("") && !enlace.equals("null")) {

                Intent i = new Intent(Ofertas.getActivity(), Navegador.class);
                i.putExtra("url", enlace);
                i.putExtra("anterior", "Ofertas y Novedades");

                startActivity(i);
            }
        } else {

            ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "1", getContext());

            // The first visible row is passed as the "scroll" extra, which the fragment's own
            // restore logic reads from the activity intent.
            int currentPosition = list.getFirstVisiblePosition();
            Log.e("SCROLL", "|" + currentPosition + "|");
            Intent secondActivityIntent = new Intent(getActivity(), FichaOferta.class);
            secondActivityIntent.putExtra("idOferta", tempValues.getId());
            secondActivityIntent.putExtra("idComercio", tempValues.getIdComercio());
            secondActivityIntent.putExtra("anterior", "true");
            secondActivityIntent.putExtra("volver", "true");
            secondActivityIntent.putExtra("scroll", "" + currentPosition);
            // Code 2010 identifies this launch, though onActivityResult does not check it.
            startActivityForResult(secondActivityIntent, 2010);
        }

    }

    /**
     * Saves a PNG snapshot of the tapped row (vi), with text drawn on it by
     * Metodos.writeTextOnDrawable, and adds it to the gallery. Meanwhile the fragment's root view
     * blinks and a sound plays.
     */
    public void onButtonCameraPressed(final int position, final View vi) {

        final Oferta tempValues = listaOfertas.get(position);

        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "2", getContext());


        // Here view is the fragment's root, not the row. It is made visible so the fade animation
        // starts from full opacity.
        view.setVisibility(View.VISIBLE) ;

        // The player is created per tap and released in onAnimationEnd, so each capture has its
        // own player.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        AlphaAnimation blinkanimation= new AlphaAnimation(1,0); // Change alpha from visible to invisible
        blinkanimation.setDuration(500); // duration - half a second

        blinkanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

                // The capture and file write run in onAnimationStart on the main thread, before
                // the half-second fade plays.
                view.setVisibility(View.GONE) ;
                mp.start();
                Bitmap value =  Metodos.writeTextOnDrawable(getBitmapFromView(vi), getResources(), getContext()); //dibuja el texto sobre el drawable

                // The file name comes from the filtered title. If that gives the text "null", the
                // description is used instead.
                String nombreFichero = Metodos.filterNameTitulo(tempValues.getTitle());
                if(nombreFichero.equals("null")){
                    nombreFichero = Metodos.filterNameTitulo(tempValues.getDescription());
                }

                // Caps the name at 15 characters: a 20-character name keeps its first 15, and a
                // 9-character name stays whole.
                int limiteCaracteresTitulo = 15 > nombreFichero.length() ? nombreFichero.length() : 15;
                nombreFichero = nombreFichero.substring(0, limiteCaracteresTitulo);

                // Offers with the same first 15 name characters map to the same file, and
                // FileOutputStream replaces its contents.
                String path = "Oferta_"+nombreFichero+".png";
                File file ;


                // When external storage can be read and written, images go to a folder under its
                // root, created if missing. Otherwise they go to the app's private files
                // directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable() ) {
                    final File rootSDCard = Environment.getExternalStorageDirectory();
                    final File base = new File(rootSDCard.getAbsolutePath() + "/Vecindapp/");
                    base.mkdirs();
                    file = new File(base, path);
                }else{

                    File dir = new File(getContext().getFilesDir().getAbsolutePath());
                    dir.mkdirs();

                    file = new File(getContext().getFilesDir(), path);
                }

                try {
                    OutputStream fOutputStream = new FileOutputStream(file);
                    try {
                        value.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                        fOutputStream.flush();
                    } finally {
                        // The stream is closed even if compress or flush throws. The outer catch
                        // then logs the error.
                        fOutputStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String mensaje = e.getMessage();
                    metodo.addError(clase, mensaje, 0);
                    // If writing fails, the file is not added to the gallery. The animation still
                    // ends and releases the player.
                    return;
                }

                Metodos.addImageToGallery(file.getAbsolutePath(), getContext());
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Stops and releases the sound and shows the root view again after the fade hides
                // it.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE) ;

            }
        });
        view.startAnimation(blinkanimation);
    }

    /**
     * Shares the offer's title and address through the intent from Metodos.getTwitterIntent. The
     * address is the link, or enlace when the link is the text "null".
     */
    public void onButtonTwitterPressed(int position) {

        Oferta tempValues = listaOfertas.get(position);

        String urlTwitter = tempValues.getLink();
        if(tempValues.getLink().equals("null")){
            urlTwitter = tempValues.getEnlace();
        }

        Map<String, String> mensaje = new HashMap<>();
        mensaje.put("texto",  tempValues.getTitle());
        mensaje.put("imagen", "");
        mensaje.put("url", urlTwitter);
        mensaje.put("usuario", "");
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "3", getContext());

        // A null intent means sharing is not possible, and nothing starts. Otherwise the intent is
        // built a second time and launched.
        if(Metodos.getTwitterIntent(Ofertas.getContext(), mensaje) != null ) {

            Ofertas.startActivity(Metodos.getTwitterIntent(Ofertas.getContext(), mensaje));
        }
    }

    /**
     * News items are shared at once with their link, or enlace. Other offers are shared once a
     * shortened enlace is ready.
     */
    public void onButtonWhatsappPressed(int position) {

        final Oferta tempValues = listaOfertas.get(position);

        if (tempValues.getIdTipo().equals("noticias_v2")) {

            String linkW = tempValues.getLink();
            if (tempValues.getLink().equals("null")) {
                linkW = tempValues.getEnlace();
            }
            Log.e("ENLACE", "|" + linkW + "|");
            Log.e("ENLACE", "|" + tempValues.getEnlace() + "|");
            Log.e("ENLACE", "|" + tempValues.getLink() + "|");
            Map<String, String> mensaje = new HashMap<>();
            mensaje.put("texto",  tempValues.getTitle());
            mensaje.put("imagen", "");
            mensaje.put("url", linkW);
            mensaje.put("usuario", "");

            // newTxt is the extra text for news shares. Offers use a different text in
            // compartirWhatsapp.
            mensaje.put("newTxt","Noticia compartida en la app Vecindapp "+Metodos.getNombreApp()+". Descárgate la app gratis desde: https://descargas.example/tienda-app.php");


            if (Metodos.getWhatsappIntent(Ofertas.getContext(), mensaje) != null) {

                Ofertas.startActivity(Metodos.getWhatsappIntent(Ofertas.getContext(), mensaje));
            }

        } else {
            // Non-news offers share a shortened enlace once the shortening task finishes. If it
            // throws, the full enlace is used instead.
            new DownloadFileAsync() {
                @Override
                protected String doInBackground(String... arg0) {
                    try {
                        // The base task returns the original address when the shortener returns
                        // null or empty.
                        return super.doInBackground(arg0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return arg0[0];
                    }
                }
                @Override
                protected void onPostExecute(String url2) {
                    // The fragment may have been detached while the link was shortened.
                    if (isAdded()) compartirWhatsapp(tempValues, url2);
                }
            }.execute(tempValues.getEnlace());
        }
    }

    /**
     * Builds and launches the share for a non-news offer after shortening, and records statistic
     * type "5". Nothing starts if Metodos returns no intent.
     */
    private void compartirWhatsapp(Oferta tempValues, String url2) {
        Map<String, String> mensaje = new HashMap<>();
        mensaje.put("texto",  tempValues.getTitle());
        mensaje.put("imagen", "");
        mensaje.put("url", url2);
        mensaje.put("usuario", "");
        mensaje.put("newTxt", "Oferta publicada en la app Vecindapp "+Metodos.getNombreApp()+"\n\nDescárgate la aplicación y accede a todas las ofertas de los comercios castreños: https://descargas.example/tienda-app.php");
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "5", getContext());

        if (Metodos.getWhatsappIntentOferta(Ofertas.getContext(), mensaje) != null) {
            Ofertas.startActivity(Metodos.getWhatsappIntentOferta(Ofertas.getContext(), mensaje));
        }
    }

    /**
     * Like the Twitter share, but a null link also falls back to enlace. It records statistic type
     * "4".
     */
    public void onButtonFacebookPressed(int position) {

        Oferta tempValues = listaOfertas.get(position);

        String urlFacebook = tempValues.getLink();
        if(tempValues.getLink()==null||tempValues.getLink().equals("null")){
            urlFacebook = tempValues.getEnlace();
        }
        Map<String, String> mensaje = new HashMap<>();
        mensaje.put("texto",  tempValues.getTitle());
        mensaje.put("imagen", "");
        mensaje.put("url", urlFacebook);
        mensaje.put("usuario", "");

        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "4", getContext());

        if(Metodos.getFacebookIntent(Ofertas.getContext(), mensaje) != null ){

            Ofertas.startActivity(Metodos.getFacebookIntent(Ofertas.getContext(), mensaje));

        }
    }


    /**
     * The bitmap has the view's current width and height, so the view must already be laid out. A
     * zero size makes Bitmap.createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(android.graphics.Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Forwards a Uri to the host activity through the listener, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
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
        // Dropped on detach so the fragment holds no reference to a departed activity.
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

    private class CargarXml extends AsyncTask<String, Integer, Boolean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh dialog is made per load. It is dismissed only in this task's onPostExecute.
            mProgressDialog= new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Cargando Contenido");
            // Set progressdialog message
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... values) {
            // Create instance for XmlParserSax
            XmlParserSax osParser = new XmlParserSax(values[0]);
            // Get Items by passing url
            xml = osParser.parse();
            // Return
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A new list, not a cleared one, so the old adapter keeps its own list until it is
            // replaced below.
            listaOfertas = new ArrayList<>();

            if (xml != null && xml.size() > 0) {
                for (int i = 0; i < xml.size(); i++) {
                    // Create a new object for each list item
                    Oferta map = new Oferta();

                    map.setIdTipo(xml.get(i).getIdTipo());
                    map.setNombreTipo(xml.get(i).getNombreTipo());
                    map.setNombreTipoFiltrado(xml.get(i).getNombreTipoFiltrado());

                    map.setId(xml.get(i).getId());
                    map.setTitle(xml.get(i).getTitle());
                    map.setDescription(xml.get(i).getDescription());
                    map.setComercio(xml.get(i).getComercio());
                    map.setIdComercio(xml.get(i).getIdComercio());
                    map.setPubDate(xml.get(i).getPubDate());
                    map.setModDate(xml.get(i).getModDate());
                    map.setFinDate(xml.get(i).getFinDate());
                    map.setImagen(xml.get(i).getImagen());
                    map.setAltoImagen(xml.get(i).getAltoImagen());
                    map.setAnchoImagen(xml.get(i).getAnchoImagen());
                    map.setOfertas(xml.get(i).getOfertas());
                    map.setEnlace(xml.get(i).getEnlace());
                    map.setViewsNumber(xml.get(i).getViewsNumber());
                    map.setUpdated(xml.get(i).getUpdated());
                    map.setFechaInit(xml.get(i).getFechaInit());
                    map.setDias(xml.get(i).getDias());
                    map.setLink(xml.get(i).getLink());

                    // Logo, author and date are copied only for news rows. Other rows keep the
                    // Oferta defaults.
                    if (xml.get(i).getIdTipo().equals("noticias_v2")) {
                        map.setLogo(xml.get(i).getLogo());
                        map.setAutor(xml.get(i).getAutor());
                        map.setFecha(xml.get(i).getFecha());
                    }

                    String id = xml.get(i).getId();

                    map.setLikeNumber(xml.get(i).getLikeNumber());

                    if (likesOfertas != null) {
                        Log.e("LIKES COMERCIO AUX", "|" + likesOfertas.toString() + "|");
                    }

                    // A count recorded by a like on this screen overrides the feed's count for
                    // that id.
                    if (likesOfertas != null && likesOfertas.containsKey(id)) {
                        Log.e("LOS LIKES ACTUALES", "|" + likesOfertas.get(id) + "|");
                        map.setLikeNumber(likesOfertas.get(id));
                    }

                    // jsonLikes is the raw reply text, and an offer counts as liked when its id
                    // appears in it, not as part of a longer id.
                    if (Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(id) + "(?![0-9A-Za-z])").matcher(jsonLikes).find()) {

                        map.setLike("1");
                    } else {

                        map.setLike("0");
                    }


                    listaOfertas.add(map);

                }
            }

            // Stops the swipe spinner whether or not any rows were built.
            swipeRefreshLayout.setRefreshing(false);
            asyncTaskFinish=true;

            // getResources throws when the fragment is not attached. In that case res stays null
            // and is passed to the adapter as null.
            Resources res = null;
            try {
                res = getResources();
            } catch (Exception e) {
                e.printStackTrace();
            }

            adapter = new OfertaAdapter(Ofertas, listaOfertas, res);

            list.setAdapter(adapter);

            // Restores a saved row by placing it at the top with no offset. Row 0 needs no call.
            if (scroll > 0) {
                Log.e("MOVE TO Y POSITION", "|" + scroll + "|");
                list.setSelectionFromTop(scroll, 0);

            }

            mProgressDialog.dismiss();


        }
    }
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(final String... arg0) {
            String result = GoogleUrlShortener.shorten(arg0[0], getContext());
            if(result!=null&&!result.equals("")) {
                return result;
            }
            else{
                return arg0[0];
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class CheckUserHasCommerce extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();


        @Override
        protected String doInBackground(String... args) {
            String link = Metodos.getUrlApi() + "check_type_of_user";

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            String telefono = "555123456";
            // The hash here is the stored "imei" value. The like tasks below send the stored "id"
            // instead.
            String hash = sharedPreferences.getString("imei", "");
            data.put("telefono", telefono);
            data.put("type", "AUTH_CODE_PLACEHOLDER");
            data.put("hash", hash);
            data.put("app", Metodos.getCodigoApp());

            String result = null;
            try {
                result = HttpRequest.makePost(link, data, "check_user_type_commercce");
            } catch (IOException e ) {
                e.printStackTrace();
                String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String mensaje = e.getMessage();
                metodo.addError(clase, mensaje, 0);
                result = "0";
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String>{
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();


        @Override
        protected String doInBackground(String... args) {
            String link = Metodos.getUrlApi() + "likes";

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            String telefono = "555123456";
            String hash = sharedPreferences.getString("id", "");
            data.put("telefono", telefono);
            data.put("type", "AUTH_CODE_PLACEHOLDER");
            data.put("hash", hash);

            String result = null;
            try {
                result = HttpRequest.makePost(link, data, "get_likes_user");
            } catch (IOException e ) {
                e.printStackTrace();
                String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String mensaje = e.getMessage();
                metodo.addError(clase, mensaje, 0);
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String>{
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();

        @Override
        protected String doInBackground(String... values) {
            String link = Metodos.getUrlApi() + "like_comercio";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            String telefono = "555123456";
            String hash = sharedPreferences.getString("id", "");
            data.put("telefono", telefono);
            data.put("type", "AUTH_CODE_PLACEHOLDER");
            data.put("hash", hash);
            data.put("code", values[0]);

            String result = null;
            try {
                result = HttpRequest.makePost(link, data, "add_like_commerce");
                Log.e("RESULTADO", "|"+result+"|");
            } catch (IOException e ) {
                e.printStackTrace();
                String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String mensaje = e.getMessage();
                metodo.addError(clase, mensaje, 0);
            }

            return result;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class SetLikeOfertaAsync extends AsyncTask<String, Void, String>{
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();

        @Override
        protected String doInBackground(String... values) {
            String link = Metodos.getUrlApi() + "like_oferta";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            String telefono = "555123456";
            String hash = sharedPreferences.getString("id", "");
            data.put("telefono", telefono);
            data.put("type", "AUTH_CODE_PLACEHOLDER");
            data.put("hash", hash);
            data.put("code", values[0]);

            String result = null;
            try {
                result = HttpRequest.makePost(link, data, "add_like_offert");
            } catch (IOException e ) {
                e.printStackTrace();
                String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String mensaje = e.getMessage();
                metodo.addError(clase, mensaje, 0);
            }

            return result;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class GetLikesOfertaAsync extends AsyncTask<String, Void, String>{
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();


        @Override
        protected String doInBackground(String... args) {
            String link = Metodos.getUrlApi() + "likes";

            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            String telefono = "555123456";
            String hash = sharedPreferences.getString("id", "");
            data.put("telefono", telefono);
            data.put("type", "AUTH_CODE_PLACEHOLDER");
            data.put("hash", hash);

            String result = null;
            try {
                result = HttpRequest.makePost(link, data, "get_likes_ofertas_user");
            } catch (IOException e ) {
                e.printStackTrace();
                String clase = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String mensaje = e.getMessage();
                metodo.addError(clase, mensaje, 0);
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetMenuOfertasAsync extends AsyncTask<String, Integer, String>{


        @Override
        protected String doInBackground(String... but) {
            String result = "";
            String link = Metodos.getUrlApi() + "menu_ofertas";
            LinkedHashMap<String, String> data = new LinkedHashMap<>();

            // The "id" field and the app code are the only fields sent. No user data goes with
            // this request.
            data.put("id", "APP_ID_PLACEHOLDER");
            data.put("app", Metodos.getCodigoApp());



            try {
                result = HttpRequest.makePost(link, data, "get_menu_ofertas");
                Log.e("EL RESULTAT", "|"+result+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

    }


}
