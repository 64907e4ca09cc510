/*
 * Shows businesses on a Google map, filtered through a popup category menu, and opens a business's
 * detail screen when its info window is tapped. onCreateView starts two tasks on AsyncTask's
 * serial queue. One posts for the user's likes into jsonLikes. The other fetches the category
 * menu, filling the parallel label and filter lists and hashMap, which maps each category key to
 * its type keys. onMapReady centres the camera, starts location services when permitted and runs
 * CargarJson, which reads the business JSON cached in SQLite and adds one tiered marker per
 * matching business. Info windows look each business up again through getComercioById, using the
 * id stored as the marker tag.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own map-ready, fused-location and Play services connection callback, so getMapAsync,
 * buildGoogleApiClient and requestLocationUpdates all receive this. Shared state such as
 * catSelected, jsonLikes, jsonMenu, hashMap and map is written by one callback and read by later
 * ones, and all of these callbacks run on the main thread.
 */
public class MapaComerciosFragment extends Fragment implements OnMapReadyCallback,LocationListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Replaced with a new empty list at the start of every CargarJson result.
     */
    public ArrayList<Comercio> listaComercios=new ArrayList<>();
    private ClusterManager<Tarifado> tClusterManager;
    /**
     * Created by setUpClustererV and filled by addItemsV, so it must be set before addItemsV runs.
     */
    private ClusterManager<Verificado> vClusterManager;
    private ClusterManager<Destacado> dClusterManager;

    /**
     * Map centre used by onMapReady and by the category branch of CargarJson. It starts at fixed
     * coordinates in onCreateView and is replaced only by getMyLocation reads made after a
     * permission check, never by onLocationChanged.
     */
    protected Double latitud;
    protected Double longitud;
    /**
     * Parsed menu response, set by the menu task and read by getComercioById to turn a type key
     * into a display name. It stays null when the response does not parse, and getComercioById
     * then skips the name lookup.
     */
    protected JSONObject jsonMenu;
    ArrayList<MenuComercios> menuGlobal=new ArrayList<>();
    /**
     * Category key to the nombre_tipo_filtrado values of its types. Being a LinkedHashMap, it
     * keeps the order of the response. CargarJson uses it to expand a selected category into
     * arrays of the business JSON.
     */
    HashMap<String, ArrayList<String>> hashMap=new LinkedHashMap<>();
    /**
     * Filter read by CargarJson: empty shows every business, "favoritos" shows liked ones, and any
     * other value is matched against hashMap's keys.
     */
    String catSelected="";
    private GoogleApiClient mGoogleApiClient;
    private View view;
    ProgressDialog mProgressDialog;
    /**
     * Raw likes response text, which the favourites branch searches for business ids.
     */
    private String jsonLikes;
    /**
     * Set only in onMapReady; every marker, camera and listener call goes through it.
     */
    GoogleMap map;
    /**
     * GPS provider state sampled once in onCreateView. onMapReady shows the activation dialog when
     * it is false, and the value is not read again after the user changes the setting.
     */
    boolean enabled;
    MapView mapView;
    Boolean not_first_time_showing_info_window;

    public MapaComerciosFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two values in the arguments bundle, which the framework keeps across recreation;
     * onCreate copies them back. The category preselection in the menu task reads other keys,
     * "cat" and "ficha", from the same bundle, and this factory does not set them.
     */
    public static MapaComerciosFragment newInstance(String param1, String param2) {
        MapaComerciosFragment fragment = new MapaComerciosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, leaving both
        // fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the view and starts work in a fixed order: likes task, menu task, popup wiring, then
     * the map. Both tasks are queued before getMapAsync, so the first CargarJson, started from
     * onMapReady, runs behind them on the same serial queue.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mapa_comercios, container, false);

        Log.e("TIME 0", Metodos.getCurrentDateTime());

        //Asignamos latitud y longitud de Castro-Urdiales para centrar el mapa
        latitud = 43.3822559;
        longitud = -3.2194394;

        //Comprobamos si el GPS del móvil está activo
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Read before the map is ready so onMapReady can decide whether to prompt. Only the GPS
        // provider is checked, so a device locating itself only through the network counts as off.
        enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER );

        //Cargamos la fuente personalizada
        Typeface typeface = FontManager.getTypeface(getContext(),"fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(view.findViewById(R.id.iconoOfertas), typeface);

        //Arrays
        final ArrayList<String> menuNombres=new ArrayList<>();
        // Parallel lists: entry i of menuNombres is the label shown for filter key i of
        // menuNombresFiltro. The popup relies on this pairing, using each item id as an index into
        // both lists.
        final ArrayList<String> menuNombresFiltro=new ArrayList<>();

        //Obtenemos los likes del usuario
        new GetLikesUserAsync() {
            @Override
            protected void onPostExecute(String result) {
                // Set when the request ends, before CargarJson's result, which comes later on the
                // same serial queue. If it fails, jsonLikes stays null.
                try {
                    // doInBackground returns null when the POST throws IOException. That null
                    // becomes the empty string, and the favourites branch then matches no
                    // business.
                    if (result == null) {
                        result = "";
                    }
                    Log.e("LOS LIKES RIO SON", result);

                    jsonLikes = result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();

        //Obtenemos el menú
        new GetMenuComerciosAsync() {
            // Runs on the main thread once the menu request ends. It fills the parallel lists
            // captured from onCreateView and hashMap, then deduplicates, sorts and prepends the
            // fixed entries. Because it runs before the first CargarJson result, hashMap is
            // already filled when a category branch needs it.
            @Override
            protected void onPostExecute(String result) {
                // The menu is built when the request ends. An empty response makes new JSONObject
                // throw, so the menu then holds only the two fixed entries added below.
                try {

                    // The top level is keyed by category; each value is an object or an array of
                    // type entries, and each entry carries a label, a filter key and the type's
                    // two names.
                    JSONObject jsonObject = new JSONObject(result);

                    jsonMenu = jsonObject;

                    Iterator<String> iterator = jsonObject.keys();

                    //Obtenemos las categorias
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        String nombre, nombre_filtrado;
                        // If a getString fails partway through an object-form category, the names
                        // already added stay in the menu lists. The array fallback below then
                        // fails as well, because the value is an object, so that category gets no
                        // hashMap entry.
                        try {
                            JSONObject json = jsonObject.getJSONObject(key);

                            Iterator<String> iterator2 = json.keys();

                            ArrayList<String> arrayTipos = new ArrayList<>();
                            //Obtenemos tipos
                            while(iterator2.hasNext()) {
                                String key2 = iterator2.next();
                                // Re-reads the category object on each pass, because json was
                                // overwritten with the previous type entry.
                                json = jsonObject.getJSONObject(key);
                                json = json.getJSONObject(key2);
                                nombre = json.getString("nombre");
                                nombre_filtrado = json.getString("nombre_filtrado");
                                String nombre_tipo = json.getString("nombre_tipo");
                                String nombre_tipo_filtrado = json.getString("nombre_tipo_filtrado");

                                menuNombres.add(nombre);
                                menuNombresFiltro.add(nombre_filtrado);

                                // Only the type's nombre_tipo_filtrado goes into the category's
                                // list. These values are later compared with the top-level keys of
                                // the business JSON in CargarJson and getComercioById.
                                arrayTipos.add(nombre_tipo_filtrado);
                            }

                            hashMap.put(key, arrayTipos);
                        }
                        catch (Exception e) {
                            e.printStackTrace();

                            // La categoría puede venir como array en lugar de objeto
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray(key);

                                ArrayList<String> arrayTipos = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                    nombre = jsonObject1.getString("nombre");
                                    nombre_filtrado = jsonObject1.getString("nombre_filtrado");
                                    String nombre_tipo = jsonObject1.getString("nombre_tipo");
                                    String nombre_tipo_filtrado = jsonObject1.getString("nombre_tipo_filtrado");

                                    menuNombres.add(nombre);
                                    menuNombresFiltro.add(nombre_filtrado);

                                    arrayTipos.add(nombre_tipo_filtrado);
                                }

                                hashMap.put(key, arrayTipos);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Maps each filter key to its label. When two entries share a filter key, the
                // later label wins. It is built before deduplication, because the HashSet passes
                // below lose both the order and the pairing of the two lists.
                final HashMap<String, String> nombrePorFiltro = new HashMap<>();
                for (int i = 0; i < menuNombresFiltro.size(); i++) {
                    nombrePorFiltro.put(menuNombresFiltro.get(i), menuNombres.get(i));
                }

                //Eliminar duplicados
                Set<String> hs = new HashSet<>();
                // The HashSet drops repeats, since the same label and filter key are added once
                // per type entry, and scrambles the order, which the sorts below restore.
                hs.addAll(menuNombres);
                menuNombres.clear();
                menuNombres.addAll(hs);

                hs = new HashSet<>();
                hs.addAll(menuNombresFiltro);
                menuNombresFiltro.clear();
                menuNombresFiltro.addAll(hs);

                //Ordenar alfabeticamente los valores del array
                Collections.sort(menuNombres, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });
                // Filter keys are ordered by their labels, not by their own text. For example,
                // "ropa" labelled "Boutiques" and "bares" labelled "Cafeterías" sort as ropa,
                // bares, although by their own text they would be bares, ropa.
                Collections.sort(menuNombresFiltro, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Every key in menuNombresFiltro came from nombrePorFiltro's keys, so get
                        // never returns null here.
                        return nombrePorFiltro.get(o1).compareToIgnoreCase(nombrePorFiltro.get(o2));
                    }
                });
                // menuNombres is rebuilt from the sorted filter keys so that index i in both lists
                // names the same entry. Two filter keys sharing one label produce that label
                // twice.
                menuNombres.clear();
                for (String filtro : menuNombresFiltro) {
                    menuNombres.add(nombrePorFiltro.get(filtro));
                }

                //Agregar valor por defecto
                menuNombres.add(0, "Negocios destacados");
                menuNombresFiltro.add(0, "comercios_destacados");

                // Both fixed entries are inserted at index 0, this one second, so the final menu
                // starts with Mis Favoritos, then Negocios destacados, then the sorted categories.
                // The empty-menu case still gets these two.
                menuNombres.add(0, "Mis Favoritos");
                menuNombresFiltro.add(0, "mis_favoritos");

                Log.e("CAT FILTERED", "|TESSSST|");

                // Preselection: when the arguments carry cat = "true", ficha becomes the filter
                // key. The box shows the label whose filter key matches, or the raw key if none
                // matches. Because this runs before the first CargarJson result, the preselected
                // filter applies to the first load.
                if (getArguments() != null) {
                    Log.e("CAT FILTERED", "|" + getArguments().toString() + "|");

                    if (getArguments().getString("cat") != null && getArguments().getString("cat").equals("true")) {
                        //Añadir el valor seleccionado en el caja_select
                        catSelected=getArguments().getString("ficha");
                        TextView txtOfertas=(TextView)view.findViewById(R.id.txtOfertas);

                        Log.e("CAT FILTERED", "|" + catSelected + "|");
                        final String name = catSelected;
                        String nombre = name;
                        for(int i = 0; i < menuNombresFiltro.size(); i++) {
                            // There is no break, so if several entries share the filter key, the
                            // last matching label is shown.
                            if (menuNombresFiltro.get(i).equals(name)) {
                                nombre = menuNombres.get(i);
                            }
                        }

                        txtOfertas.setText(nombre);
                    }
                }
            }
        }.execute();

        // The category picker is wired only when online at view creation. Offline, the whole
        // select box is hidden and the map keeps the starting filter: every business, or the
        // preselected category.
        if(Metodos.isInternetconnected(getContext())) {
            //Si hay conexion a Internet mostrar caja_select
            view.findViewById(R.id.caja_select).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup is rebuilt from the current menuNombres on each tap, so a tap
                    // before the menu task finishes shows no categories.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), view.findViewById(R.id.caja_select));

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            TextView txtOfertas=(TextView)view.findViewById(R.id.txtOfertas);
                            String nombre = "";

                            // Item ids are the list indices used when the items are added below.
                            // The two fixed entries are recognised by their label: "Negocios
                            // destacados" clears the filter so every business shows, and "Mis
                            // Favoritos" sets "favoritos". Only other entries take their key from
                            // menuNombresFiltro.
                            if(menuNombres.get(item.getItemId()).equals("Negocios destacados")){
                                nombre="Negocios destacados";
                                catSelected="";
                            }else if(menuNombres.get(item.getItemId()).equals("Mis Favoritos")){
                                nombre="Mis Favoritos";
                                catSelected="favoritos";
                            }else {
                                //Asignamos valores
                                nombre = menuNombres.get(item.getItemId());
                                String filtro = menuNombresFiltro.get(item.getItemId());
                                catSelected = filtro;
                            }


                            txtOfertas.setText(nombre);
                            // Removes every marker before reloading, so markers from the previous
                            // filter do not remain; CargarJson then adds only the matching ones
                            // behind its progress dialog.
                            map.clear();
                            new CargarJson().execute();

                            return false;
                        }
                    });

                    Menu menuHamburguer = popupMenu.getMenu();

                    for (int i=0;i<menuNombres.size();i++) {
                        // Item id and order both equal the index, which the click handler above
                        // reads back through getItemId.
                        menuHamburguer.add(0, i, i, menuNombres.get(i));
                    }

                    popupMenu.show();
                }
            });
        }else{
            //Si no hay conexion a Internet ocultar caja_select
            view.findViewById(R.id.cajaGlobalSelect).setVisibility(View.GONE);
        }

        mapView = (MapView) view.findViewById(R.id.mapaComercio);
        // MapView needs the fragment lifecycle forwarded. This onCreate is matched by the
        // overrides below that forward onResume, onPause, onDestroy, onSaveInstanceState and
        // onLowMemory. getMapAsync delivers the map to onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        //Solicitar permisos GPS Android M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkLocationPermission is evaluated first, so on Android M and later the permission
            // request is made here even when map is not set yet. The my-location part runs only
            // when both conditions hold.
            if (checkLocationPermission() && map!=null) {
                map.setMyLocationEnabled(true);
                // getMyLocation returns null when no fix is known; the current centre then stays.
                android.location.Location miLocalizacion = map.getMyLocation();
                if (miLocalizacion != null) {
                    latitud = miLocalizacion.getLatitude();
                    longitud = miLocalizacion.getLongitude();
                }
            }
        }

        return view;
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it asks for that
     * permission with MY_PERMISSIONS_REQUEST_LOCATION and returns false; both branches make the
     * same request.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates and connects the Play services client for the fused location API, replacing any
     * client already held in mGoogleApiClient. onConnected then starts location updates, and
     * onDestroy removes them and disconnects.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the location request code is handled; any other code falls through with nothing
        // done.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Checked again because setMyLocationEnabled needs the permission granted at
                    // the moment it is called.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        //Request location updates:
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.setMyLocationEnabled(true);
                        android.location.Location miLocalizacion = map.getMyLocation();
                        if (miLocalizacion != null) {
                            latitud = miLocalizacion.getLatitude();
                            longitud = miLocalizacion.getLongitude();
                        }
                    }

                }
                return;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Built before map is stored, from whatever latitud and longitud hold now: the fixed
        // default, or a getMyLocation fix read earlier.
        LatLng coordenadas = new LatLng(latitud, longitud);
        map=googleMap;

        //Mostrar boton zoom
        map.getUiSettings().setZoomControlsEnabled(true);
        //Centrar la camara de Google Maps en nuestras coordenadas
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));
        map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);

        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

        if(!enabled) {
            showAlertActivateGPS();
        }

        // The first load starts here rather than in onCreateView, because CargarJson adds markers
        // through map, which is set only from this point on.
        new CargarJson().execute();

        // From Android M on, location starts here only when the permission is already granted;
        // otherwise onRequestPermissionsResult starts it after a grant. Below M, permissions are
        // granted at install, so location starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                //Request location updates:
                buildGoogleApiClient();
                map.setMyLocationEnabled(true);
            }
        }
        else {
            buildGoogleApiClient();
            map.setMyLocationEnabled(true);
        }
    }

    //Mostrar cuadro de diálogo para activar el GPS
    protected void showAlertActivateGPS() {
        // Shown from onMapReady when GPS was off at view creation. "Activar GPS" opens the system
        // location settings screen, since the action string equals
        // Settings.ACTION_LOCATION_SOURCE_SETTINGS; "Cancelar" only closes the dialog, and the map
        // stays usable either way.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setMessage("Para un mejor uso de este apartado es recomendable activar el GPS")
                .setTitle("Información");

        dialog.setPositiveButton("Activar GPS", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
                return;
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Fixes from the fused provider arrive here and are dropped, so the camera and
     * latitud/longitud never follow them. The on-map position comes from setMyLocationEnabled
     * instead.
     */
    @Override
    public void onLocationChanged(Location location){}

    @Override
    public void onConnected(Bundle bundle) {
        // Asks for a fix every 1000 ms, and no faster, at balanced power accuracy. The permission
        // is checked again because requestLocationUpdates needs it at call time; without it no
        // updates are requested.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }

    }

    /**
     * A suspended connection is ignored, and no reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is ignored, so location updates simply never start.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * These overrides forward each fragment lifecycle event to mapView, which needs them to draw,
     * pause and release the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mGoogleApiClient is null when location was never started. Updates are removed only while
        // connected, because removeLocationUpdates needs a connected client; disconnect runs in
        // both cases.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Posts to the "likes" endpoint and returns the raw response body, or null when the request
     * throws IOException. It runs on the serial AsyncTask queue ahead of the menu and marker
     * loads.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {
        // Taken when the task is made, as the fragment may be detached before the task runs.
        private final Context context = getContext();
        @Override
        protected String doInBackground(final String... params) {
            String url;
            LinkedHashMap<String, String> nameValuePairs;
            String popupTag = "get_likes_user";
            String response = null;

            url = Metodos.getUrlApi() + "likes";
            nameValuePairs = new LinkedHashMap<String, String>();

            // The "hash" parameter is the "id" value stored in the private "IMEI" preferences,
            // sent as the empty string when absent.
            SharedPreferences prefsPaciente = context.getSharedPreferences(
                    "IMEI", Context.MODE_PRIVATE);

            String usuario = "912345678";

            nameValuePairs.put("telefono", usuario);
            nameValuePairs.put("type", "7177GH");
            nameValuePairs.put("hash", prefsPaciente.getString("id", ""));

            try {
                response = HttpRequest.makePost(url, nameValuePairs, popupTag);
            } catch (IOException ioExc) {
                // On failure the exception is only logged and response stays null.
                ioExc.printStackTrace();
                String msgErrorIO = "Error en " + ioExc.getClass()
                        + " (" + ioExc.getStackTrace()[0].getMethodName() + ")";
                String msgError;
                if (ioExc.getMessage() != null)
                    msgError = ioExc.getMessage();
                else msgError = "";
            }
            return response;
        }
    }

    /**
     * Posts the app code and a fixed id to the "menu_comercios" endpoint and returns the body, or
     * the empty string when the request throws IOException.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetMenuComerciosAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String url;
            LinkedHashMap<String, String> nameValuePairs;
            String popupTag = "get_menu_comercios";
            String response = "";

            url=Metodos.getUrlApi()+"menu_comercios";
            nameValuePairs=new LinkedHashMap<>();

            nameValuePairs.put("id","395456");
            nameValuePairs.put("app",Metodos.getCodigoApp());

            try {
                response=HttpRequest.makePost(url, nameValuePairs, popupTag);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Reloads markers for the current catSelected from the business JSON cached in SQLite, not
     * from the network. onPreExecute and onPostExecute run on the main thread, so they can touch
     * the dialog and the map; doInBackground only reads the database.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it; each run replaces the reference
            // with a new dialog.
            mProgressDialog = new ProgressDialog(getActivity());

            //Título
            mProgressDialog.setTitle("Cargando Contenido");

            //Mensaje
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            //Mostrar
            mProgressDialog.show();
        }

        protected String doInBackground(String... urls) {

            String result="";

            ConfiguracionSQLite sqlite = new ConfiguracionSQLite(getContext());
            Vector datos = sqlite.comprobarTabla();

            // Element 2 of the vector from comprobarTabla is cast to String and used as the
            // business JSON text; it may be null or empty, which onPostExecute checks before
            // parsing.
            result=(String)datos.elementAt(2);

            return result;
        }

        protected void onPostExecute(String result) {
            // TimingLogger writes only when the "TIEMPO" tag is loggable at VERBOSE; it measures
            // from here to the addSplit call after the branches.
            TimingLogger timings = new TimingLogger("TIEMPO", "methodA");

            listaComercios=new ArrayList<Comercio>();

            not_first_time_showing_info_window = false;

            // Three branches by catSelected. "favoritos" keeps businesses whose id appears in
            // jsonLikes. Any other non-empty value keeps the type arrays listed under that
            // category in hashMap. The empty string keeps every business. The marker, adapter and
            // click code is the same in each.
            if(catSelected.equals("favoritos")){
                if(result!=null && !result.equals("")){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        Iterator<String> iterator = jsonObject.keys();

                        while(iterator.hasNext()){
                            String key=iterator.next();

                            JSONArray jsonArray=jsonObject.getJSONArray(key);

                            for(int j=0; j<jsonArray.length(); j++) {
                                try {
                                    JSONObject json=jsonArray.getJSONObject(j);

                                    // The id must appear in jsonLikes as a whole run of digits,
                                    // because the lookarounds reject a digit just before or after
                                    // it. For id 12, the text [5,12,30] matches, but [123] and
                                    // [412] do not. Pattern.quote keeps any regex characters in
                                    // the id literal.
                                    if(Pattern.compile("(?<!\\d)" + Pattern.quote(json.getString("idComercio")) + "(?!\\d)").matcher(jsonLikes).find()) {
                                        // Entries with an empty latitud or longitud get no marker.
                                        // A value that does not parse as a number throws, and the
                                        // per-entry catch skips only that entry.
                                        if (!json.getString("latitud").equals("") && !json.getString("longitud").equals("")) {
                                            Double myLatitude = Double.parseDouble(json.getString("latitud"));
                                            Double myLongitude = Double.parseDouble(json.getString("longitud"));

                                            LatLng posicion = new LatLng(myLatitude, myLongitude);

                                            String nombreComercio = json.getString("nombreComercio");
                                            final String idComercio = json.getString("idComercio");
                                            final String direccion = json.getString("direccion");

                                            // The map holds a single adapter, and each business
                                            // replaces it with an equivalent one. The adapter
                                            // reads its data through the clicked marker's tag
                                            // rather than the captured variables, so whichever
                                            // adapter is set last serves every marker.
                                            GoogleMap.InfoWindowAdapter infoWinAdapter =
                                                    new GoogleMap.InfoWindowAdapter() {

                                                        @Override
                                                        public View getInfoContents(final Marker marker) {
                                                            View view;
                                                            LayoutInflater inflater = (LayoutInflater)
                                                                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                            view = inflater.inflate(R.layout.info_mapa, null);
                                                            TextView titulo = (TextView) view.findViewById(R.id.titulo);
                                                            TextView descripcion = (TextView) view.findViewById(R.id.descripcion);
                                                            TextView verFicha=(TextView)view.findViewById(R.id.btnVerFicha);
                                                            TextView txtCategoria=(TextView) view.findViewById(R.id.txtCategoria);

                                                            String idComercio=(String)marker.getTag();
                                                            // Looks the business up again in SQLite by the id
                                                            // stored as the marker tag, each time a window
                                                            // opens.
                                                            Comercio datos=getComercioById(idComercio);

                                                            titulo.setText(datos.getNombreComercio());
                                                            descripcion.setText(datos.getDireccion());
                                                            txtCategoria.setText(datos.getNombreTipo());

                                                            // Button colour tiers: tarifas not "0" gives orange,
                                                            // otherwise low cost not "0" gives the primary
                                                            // colour, otherwise verificado not "0" gives gray.
                                                            // With all three at "0", the layout's own background
                                                            // stays. The "ofertas" value that picks the marker
                                                            // icon plays no part here.
                                                            if(!datos.getTarifas().equals("0"))
                                                                verFicha.setBackgroundColor(getResources().getColor(R.color.orange));
                                                            else if(!datos.getLowCost().equals("0"))
                                                                verFicha.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                            else if(!datos.getVerificado().equals("0"))
                                                                verFicha.setBackgroundColor(getResources().getColor(R.color.gray_medium));


                                                            return view;
                                                        }

                                                        // Returning null from getInfoWindow makes the map
                                                        // draw its default frame around the view from
                                                        // getInfoContents.
                                                        @Override
                                                        public android.view.View getInfoWindow(Marker arg0) {
                                                            return null;
                                                        }
                                                    };

                                            map.setInfoWindowAdapter(infoWinAdapter);

                                            MarkerOptions markerOptions = null;

                                            // The tier sets icon, snippet and zIndex. Promotions
                                            // (ofertas not "0", or hasTarifas "1") get 100,
                                            // otherwise hasLowCost "1" gets 10, otherwise
                                            // verificado "1" gets 1; higher tiers draw on top
                                            // where markers overlap. For example, ofertas "0",
                                            // hasTarifas "0", hasLowCost "1" and verificado "1"
                                            // give the featured icon at 10. A business in no tier
                                            // gets no marker.
                                            if (!json.getString("ofertas").equals("0") || json.getString("hasTarifas").equals("1")) {
                                                markerOptions = new MarkerOptions().position(posicion).zIndex(100.0f).snippet("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA").title(nombreComercio)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_oferta));
                                            } else if (json.getString("hasLowCost").equals("1")) {
                                                markerOptions = new MarkerOptions().position(posicion).zIndex(10.0f).snippet("ESTABLECIMIENTO DESTACADO >> VER FICHA").title(nombreComercio)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_destacado));
                                            } else if (json.getString("verificado").equals("1")) {
                                                markerOptions = new MarkerOptions().position(posicion).zIndex(1.0f).snippet("ESTABLECIMIENTO VERIFICADO >> VER FICHA").title(nombreComercio)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_verificado));
                                            }

                                            if(markerOptions!=null) {
                                                Marker marcador=map.addMarker(markerOptions);

                                                // The id tag is what the info window adapter and the
                                                // click listener read to find the business.
                                                marcador.setTag(idComercio);

                                                // Like the adapter, the map keeps only one
                                                // info-window click listener. Each replacement
                                                // behaves the same, because it reads the id from the
                                                // clicked marker.
                                                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                                    @Override
                                                    public void onInfoWindowClick(Marker marker) {
                                                        String idComercio = (String) marker.getTag();

                                                        // A marker without a tag is ignored. Otherwise the
                                                        // click is recorded as a statistic, and
                                                        // ComercioActivity opens with the extras "anterior"
                                                        // and "idComercio".
                                                        if (idComercio != null) {
                                                            //REGISTRAR ESTADÍSTICA
                                                            new MainActivity().addEstadistica("19", idComercio, "7", "1", getContext());

                                                            //SE ABRE LA FICHA DEL COMERCIO
                                                            Intent intent = new Intent(getActivity(), ComercioActivity.class);
                                                            intent.putExtra("anterior", "Guía de Comercios");
                                                            intent.putExtra("idComercio", idComercio);

                                                            startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A result that is not a JSON object, or a key whose value is not an
                        // array, ends this branch. Markers already added stay, and the raw text is
                        // logged.
                        e.printStackTrace();

                        Log.i("result", result);
                    }
                }
            }else if(!catSelected.equals("")){
                // In the category branch the camera is first recentred on latitud and longitud at
                // zoom 16, before any marker is added.
                double miLatitud = latitud;
                double miLongitud = longitud;

                LatLng coordenadas = new LatLng(miLatitud, miLongitud);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));

                // Finds the hashMap entry whose key equals catSelected. For each of its type keys,
                // it finds the same key at the top level of the business JSON and adds markers for
                // that array. For example, "hosteleria" mapped to [bares, restaurantes] shows
                // result["bares"] and then result["restaurantes"]. When no key matches, no marker
                // is added.
                Iterator<String> iterator1 = hashMap.keySet().iterator();
                while(iterator1.hasNext()) {
                    String key1 = iterator1.next();

                    if(key1.equals(catSelected)) {
                        ArrayList<String> arrayList1 = hashMap.get(key1);

                        for (int i = 0; i < arrayList1.size(); i++) {
                            String tipo = arrayList1.get(i);

                            if (result != null && !result.equals("")) {
                                try {
                                    // The business JSON is parsed again for every type key of the
                                    // selected category.
                                    JSONObject jsonObject = new JSONObject(result);
                                    Iterator<String> iterator = jsonObject.keys();

                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if(key.equals(tipo)) {
                                            JSONArray jsonArray = jsonObject.getJSONArray(key);

                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                try {
                                                    JSONObject json = jsonArray.getJSONObject(j);
                                                    if (!json.getString("latitud").equals("") && !json.getString("longitud").equals("")) {
                                                        Double myLatitude = Double.parseDouble(json.getString("latitud"));
                                                        Double myLongitude = Double.parseDouble(json.getString("longitud"));

                                                        LatLng posicion = new LatLng(myLatitude, myLongitude);

                                                        String nombreComercio = json.getString("nombreComercio");
                                                        final String idComercio = json.getString("idComercio");
                                                        final String direccion = json.getString("direccion");

                                                        GoogleMap.InfoWindowAdapter infoWinAdapter =
                                                                new GoogleMap.InfoWindowAdapter() {

                                                                    @Override
                                                                    public View getInfoContents(final Marker marker) {
                                                                        View view;
                                                                        LayoutInflater inflater = (LayoutInflater)
                                                                                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                                        view = inflater.inflate(R.layout.info_mapa, null);
                                                                        TextView titulo = (TextView) view.findViewById(R.id.titulo);
                                                                        TextView descripcion = (TextView) view.findViewById(R.id.descripcion);
                                                                        TextView verFicha=(TextView)view.findViewById(R.id.btnVerFicha);
                                                                        TextView txtCategoria=(TextView) view.findViewById(R.id.txtCategoria);

                                                                        // In this branch the window shows the selected menu
                                                                        // label, read from txtOfertas, as the category,
                                                                        // instead of the business's own type name shown in
                                                                        // the other two branches.
                                                                        String catSelectedText=((TextView)MapaComerciosFragment.this.view.findViewById(R.id.txtOfertas)).getText().toString();
                                                                        txtCategoria.setText(catSelectedText);

                                                                        String idComercio=(String)marker.getTag();
                                                                        Comercio datos=getComercioById(idComercio);

                                                                        titulo.setText(datos.getNombreComercio());
                                                                        descripcion.setText(datos.getDireccion());


                                                                        if(!datos.getTarifas().equals("0"))
                                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.orange));
                                                                        else if(!datos.getLowCost().equals("0"))
                                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                                        else if(!datos.getVerificado().equals("0"))
                                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.gray_medium));


                                                                        return view;
                                                                    }

                                                                    @Override
                                                                    public android.view.View getInfoWindow(Marker arg0) {
                                                                        return null;
                                                                    }
                                                                };

                                                        map.setInfoWindowAdapter(infoWinAdapter);

                                                        MarkerOptions markerOptions = null;

                                                        if (!json.getString("ofertas").equals("0") || json.getString("hasTarifas").equals("1")) {
                                                            markerOptions = new MarkerOptions().position(posicion).zIndex(100.0f).snippet("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA").title(nombreComercio)
                                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_oferta));
                                                        } else if (json.getString("hasLowCost").equals("1")) {
                                                            markerOptions = new MarkerOptions().position(posicion).zIndex(10.0f).snippet("ESTABLECIMIENTO DESTACADO >> VER FICHA").title(nombreComercio)
                                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_destacado));
                                                        } else if (json.getString("verificado").equals("1")) {
                                                            markerOptions = new MarkerOptions().position(posicion).zIndex(1.0f).snippet("ESTABLECIMIENTO VERIFICADO >> VER FICHA").title(nombreComercio)
                                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_verificado));
                                                        }

                                                        if(markerOptions!=null) {
                                                            Marker marcador=map.addMarker(markerOptions);
                                                            marcador.setTag(idComercio);

                                                            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                                                @Override
                                                                public void onInfoWindowClick(Marker marker) {
                                                                    String idComercio = (String) marker.getTag();

                                                                    if (idComercio != null) {
                                                                        //REGISTRAR ESTADÍSTICA
                                                                        new MainActivity().addEstadistica("19", idComercio, "7", "1", getContext());

                                                                        //SE ABRE LA FICHA DEL COMERCIO
                                                                        Intent intent = new Intent(getActivity(), ComercioActivity.class);
                                                                        intent.putExtra("anterior", "Guía de Comercios");
                                                                        intent.putExtra("idComercio", idComercio);

                                                                        startActivity(intent);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Stops scanning keys once the matching type array is
                                            // done, because keys in a JSON object are unique.
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    Log.i("result", result);
                                }
                            }
                        }

                        // Stops after the selected category; the remaining categories are not
                        // visited.
                        break;
                    }
                }
            }
            else {
                // Empty catSelected: every array under every top-level key is walked, and each
                // business with coordinates and a tier gets a marker.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Iterator<String> iterator = jsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();

                            JSONArray jsonArray = jsonObject.getJSONArray(key);

                            for (int j = 0; j < jsonArray.length(); j++) {
                                try {
                                    JSONObject json = jsonArray.getJSONObject(j);

                                    if (!json.getString("latitud").equals("") && !json.getString("longitud").equals("")) {
                                        Double myLatitude = Double.parseDouble(json.getString("latitud"));
                                        Double myLongitude = Double.parseDouble(json.getString("longitud"));

                                        LatLng posicion = new LatLng(myLatitude, myLongitude);

                                        String nombreComercio = json.getString("nombreComercio");
                                        final String idComercio = json.getString("idComercio");
                                        final String direccion = json.getString("direccion");

                                        GoogleMap.InfoWindowAdapter infoWinAdapter =
                                                new GoogleMap.InfoWindowAdapter() {

                                                    @Override
                                                    public View getInfoContents(final Marker marker) {
                                                        View view;
                                                        LayoutInflater inflater = (LayoutInflater)
                                                                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                        view = inflater.inflate(R.layout.info_mapa, null);
                                                        TextView titulo = (TextView) view.findViewById(R.id.titulo);
                                                        TextView descripcion = (TextView) view.findViewById(R.id.descripcion);
                                                        TextView verFicha=(TextView)view.findViewById(R.id.btnVerFicha);
                                                        TextView txtCategoria=(TextView) view.findViewById(R.id.txtCategoria);

                                                        String idComercio=(String)marker.getTag();
                                                        Comercio datos=getComercioById(idComercio);

                                                        titulo.setText(datos.getNombreComercio());
                                                        descripcion.setText(datos.getDireccion());
                                                        // Shows the type name from getComercioById, which is
                                                        // set only when the loaded menu has an entry for the
                                                        // key of the business's array.
                                                        txtCategoria.setText(datos.getNombreTipo());

                                                        if(!datos.getTarifas().equals("0"))
                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.orange));
                                                        else if(!datos.getLowCost().equals("0"))
                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                        else if(!datos.getVerificado().equals("0"))
                                                            verFicha.setBackgroundColor(getResources().getColor(R.color.gray_medium));


                                                        return view;
                                                    }

                                                    @Override
                                                    public android.view.View getInfoWindow(Marker arg0) {
                                                        return null;
                                                    }
                                                };

                                        map.setInfoWindowAdapter(infoWinAdapter);

                                        MarkerOptions markerOptions = null;

                                        // Same tiers and zIndex values as in the favourites
                                        // branch.
                                        if (!json.getString("ofertas").equals("0") || json.getString("hasTarifas").equals("1")) {
                                            markerOptions = new MarkerOptions().position(posicion).zIndex(100.0f).snippet("ESTABLECIMIENTO CON PROMOCIONES >> VER FICHA").title(nombreComercio)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_oferta));
                                        } else if (json.getString("hasLowCost").equals("1")) {
                                            markerOptions = new MarkerOptions().position(posicion).zIndex(10.0f).snippet("ESTABLECIMIENTO DESTACADO >> VER FICHA").title(nombreComercio)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_destacado));
                                        } else if (json.getString("verificado").equals("1")) {
                                            markerOptions = new MarkerOptions().position(posicion).zIndex(1.0f).snippet("ESTABLECIMIENTO VERIFICADO >> VER FICHA").title(nombreComercio)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icono_mapa_verificado));
                                        }

                                        if(markerOptions!=null) {
                                            Marker marcador=map.addMarker(markerOptions);
                                            marcador.setTag(idComercio);

                                            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                                @Override
                                                public void onInfoWindowClick(Marker marker) {
                                                    String idComercio = (String) marker.getTag();

                                                    if (idComercio != null) {
                                                        //REGISTRAR ESTADÍSTICA
                                                        new MainActivity().addEstadistica("19", idComercio, "7", "1", getContext());

                                                        //SE ABRE LA FICHA DEL COMERCIO
                                                        Intent intent = new Intent(getActivity(), ComercioActivity.class);
                                                        intent.putExtra("anterior", "Guía de Comercios");
                                                        intent.putExtra("idComercio", idComercio);

                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.i("result", result);
                    }
                }
            }

            timings.addSplit("work A");
            timings.dumpToLog();

            // Dismissed after every branch, including when result is empty and no marker was
            // added.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Picasso load callback for a marker. The map draws an info window once as a static image, so
     * after an image loads the window must be shown again to redraw it. This happens only if the
     * window is already open; load errors are only logged.
     */
    static class MarkerCallback implements com.squareup.picasso.Callback {
        Marker marker=null;

        MarkerCallback(Marker marker) {
            this.marker=marker;
        }

        @Override
        public void onError() {
            Log.e("ERRORRORROOOROR", "Error loading thumbnail!");
        }

        @Override
        public void onSuccess() {
            if (marker != null && marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Recentres the camera on the given point and creates vClusterManager for Verificado items. It
     * registers the manager as the map's camera-idle and marker-click listener, so the manager can
     * regroup items when the camera stops and can handle taps, then adds the items. Unboxing
     * throws NullPointerException if either argument is null.
     */
    private void setUpClustererV(Double latitud, Double longitud) {
        double miLatitud=latitud.doubleValue();
        double miLongitud=longitud.doubleValue();

        LatLng coordenadas = new LatLng(miLatitud, miLongitud);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));

        vClusterManager = new ClusterManager<Verificado>(getActivity(), map);
        map.setOnCameraIdleListener(vClusterManager);
        map.setOnMarkerClickListener(vClusterManager);

        addItemsV(latitud, longitud);
    }

    /**
     * Adds ten Verificado items stepping away from the start point. Because the offsets add up,
     * item i sits (0+1+…+i)/60 degrees from the start on both axes: item 3 is at +0.1 and the last
     * item, i = 9, at +45/60 = +0.75 degrees. Reassigning the parameters leaves the caller's
     * values unchanged.
     */
    private void addItemsV(Double latitud, Double longitud) {
        for (int i = 0; i < 10; i += 1) {
            // El desplazamiento se acumula en cada elemento
            double offset = i / 60d;
            latitud = latitud + offset;
            longitud = longitud + offset;

            Verificado offsetItem = new Verificado(latitud, longitud);
            vClusterManager.addItem(offsetItem);
        }
    }

    /**
     * Cluster item holding only a position fixed at construction; addItemsV creates these.
     */
    public class Verificado implements ClusterItem {
        private final LatLng mPosition;

        public Verificado(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

    /**
     * Cluster item with the same shape as Verificado, holding only a fixed position.
     */
    public class Destacado implements ClusterItem {
        private final LatLng mPosition;

        public Destacado(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

    /**
     * Cluster item with the same shape as Verificado, holding only a fixed position.
     */
    public class Tarifado implements ClusterItem {
        private final LatLng mPosition;

        public Tarifado(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
    }

    /**
     * Callback a host can implement to receive a Uri from this fragment; the fragment keeps such a
     * reference in mListener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Scans the cached business JSON for the first entry whose idComercio equals the given id and
     * has both coordinates. It fills a new Comercio with that entry's name, address, image and
     * three tier flags. It returns an unfilled Comercio when the id is not found, the cache is
     * empty or the JSON does not parse. comprobarTabla is called and the JSON parsed again on
     * every call.
     */
    private Comercio getComercioById(String idComercio) {
        ConfiguracionSQLite sqlite = new ConfiguracionSQLite(getContext());
        Vector datos = sqlite.comprobarTabla();
        Comercio comercio=new Comercio();

        String result=(String)datos.elementAt(2);

        if(result!=null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    JSONArray jsonArray = jsonObject.getJSONArray(key);

                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject json = jsonArray.getJSONObject(j);

                            String idComercioComprobado = json.getString("idComercio");

                            if(idComercioComprobado.equals(idComercio)) {
                                // An entry with this id but no coordinates is passed over, and
                                // scanning goes on in case the id appears again under another key.
                                if (!json.getString("latitud").equals("") && !json.getString("longitud").equals("")) {
                                    Double myLatitude = Double.parseDouble(json.getString("latitud"));
                                    Double myLongitude = Double.parseDouble(json.getString("longitud"));

                                    String nombreComercio = json.getString("nombreComercio");
                                    String direccion = json.getString("direccion");
                                    String imagen = json.getString("imagen");

                                    String hasTarifas=json.getString("hasTarifas");
                                    String verificado=json.getString("verificado");
                                    String hasLowCost=json.getString("hasLowCost");

                                    // The type name comes from matching the key of the array that
                                    // held the business against each menu entry's
                                    // nombre_tipo_filtrado; the entry's "nombre" becomes the type
                                    // name. For example, a business under "bares" and a menu entry
                                    // with that filter and nombre "Hostelería" give "Hostelería".
                                    // A later match overwrites an earlier one, and with no menu
                                    // loaded the name stays unset.
                                    Iterator<String> iterator2 = jsonMenu != null ? jsonMenu.keys() : new JSONObject().keys();
                                    while(iterator2.hasNext()) {
                                        String key2 = iterator2.next();
                                        try {
                                            JSONObject json1 = jsonMenu.getJSONObject(key2);

                                            Iterator<String> iterator3 = json1.keys();

                                            //Obtenemos tipos
                                            while (iterator3.hasNext()) {
                                                String key3 = iterator3.next();
                                                // Re-reads the category object, because json1 was
                                                // overwritten with the previous type entry.
                                                json1 = jsonMenu.getJSONObject(key2);
                                                json1 = json1.getJSONObject(key3);
                                                String nombre_tipo_filtrado = json1.getString("nombre_tipo_filtrado");

                                                if(nombre_tipo_filtrado.equals(key)){
                                                    String nombre_tipo = json1.getString("nombre");

                                                    comercio.setNombreTipo(nombre_tipo);
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();

                                            try {
                                                // Handles array-form categories the same way as the
                                                // menu parser in onCreateView.
                                                JSONArray jsonArray1 = jsonMenu.getJSONArray(key2);
                                                for (int k = 0; k < jsonArray1.length(); k++) {
                                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(k);

                                                    String nombre_tipo_filtrado = jsonObject1.getString("nombre_tipo_filtrado");

                                                    if(nombre_tipo_filtrado.equals(key)){
                                                        String nombre_tipo = jsonObject1.getString("nombre");

                                                        comercio.setNombreTipo(nombre_tipo);
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }

                                    comercio.setNombreComercio(nombreComercio);
                                    comercio.setDireccion(direccion);
                                    comercio.setImagen(imagen);
                                    comercio.setLowCost(hasLowCost);
                                    comercio.setTarifas(hasTarifas);
                                    comercio.setVerificado(verificado);

                                    // Returns as soon as the first usable match is filled, so
                                    // later duplicates of the id are not read.
                                    return comercio;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return comercio;
    }

    /**
     * Picasso callback that re-shows its marker's info window after every successful load, whether
     * or not the window was open; MarkerCallback re-shows it only when it is already showing.
     */
    private class InfoWindowRefresher implements Callback {
        private Marker markerToRefresh;

        private InfoWindowRefresher(Marker markerToRefresh) {
            this.markerToRefresh = markerToRefresh;
        }

        @Override
        public void onSuccess() {
            markerToRefresh.showInfoWindow();
        }

        @Override
        public void onError() {
            Log.e(getClass().getSimpleName(), "Error loading thumbnail!");
        }
    }
}
