/*
 * Runs the main screen: a navigation drawer whose entries swap fragments into the content area or
 * open other activities, after a startup that identifies the device and the user. Startup goes
 * onCreate, getImeiFunc (permission and device id), initApp, then either HttpTask, which checks or
 * registers the user on the server, or straight to inicializarApp. inicializarApp loads the remote
 * drawer menu, picks the first fragment from the launching intent's extras and applies stored
 * colors. The preference file "IMEI" holds the device id, server user id and cached user text that
 * later tasks read. fragmentHome and fragmentUso decide what Back does.
 */
package com.fensatix.bisbiseocastro;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.AvisosFragment;
import com.fensatix.bisbiseocastro.Avisos.FichaAvisoFragment;
import com.fensatix.bisbiseocastro.Comercios.FichaComercioFragment;
import com.fensatix.bisbiseocastro.Comercios.MapaComerciosFragment;
import com.fensatix.bisbiseocastro.Comercios.MisFavoritosActivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Comercios.TabComerciosFragment;
import com.fensatix.bisbiseocastro.Comercios.TiposComercioFragment;
import com.fensatix.bisbiseocastro.Configuracion.Fensatix;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.SmartNewsActivity;
import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.fensatix.bisbiseocastro.Configuracion.Xml;
import com.fensatix.bisbiseocastro.Configuracion.XmlParserString;
import com.fensatix.bisbiseocastro.Cotilleos.CotilleosFragment;
import com.fensatix.bisbiseocastro.Cuenta.MiCuentaFragment;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.Emergencias.EmergenciasFragment;
import com.fensatix.bisbiseocastro.Eventos.EventosFragment;
import com.fensatix.bisbiseocastro.Eventos.FichaEventoFragment;
import com.fensatix.bisbiseocastro.Menu.MenuApp;
import com.fensatix.bisbiseocastro.Menu.XmlMenu;
import com.fensatix.bisbiseocastro.Menu.XmlParserSaxMenu;
import com.fensatix.bisbiseocastro.Noticias.FichaNoticiaFragment;
import com.fensatix.bisbiseocastro.Noticias.FichaNoticiaSNFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasAsociacionesFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasComerciosFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasPoliticaFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasSemanaFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasV2Fragment;
import com.fensatix.bisbiseocastro.Noticias.TabNoticiasFragment;
import com.fensatix.bisbiseocastro.Ofertas.FichaOfertaFragment;
import com.fensatix.bisbiseocastro.Ofertas.OfertasFragment;
import com.fensatix.bisbiseocastro.Tiempo.TiempoFragment;
import com.fensatix.bisbiseocastro.Validaciones.ListaValidaciones;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces below are all served by the single empty onFragmentInteraction(Uri) near
 * the end of the class, so a fragment calling back through them causes no change here.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
                                                               NoticiasFragment.OnFragmentInteractionListener,
                                                               HomeFragment.OnFragmentInteractionListener,
                                                               AvisosFragment.OnFragmentInteractionListener,
                                                               TiempoFragment.OnFragmentInteractionListener,
                                                               CotilleosFragment.OnFragmentInteractionListener,
                                                               EventosFragment.OnFragmentInteractionListener,
                                                               OfertasFragment.OnFragmentInteractionListener,
                                                               TiposComercioFragment.OnFragmentInteractionListener,
                                                               EmergenciasFragment.OnFragmentInteractionListener,
                                                               MiCuentaFragment.OnFragmentInteractionListener,
                                                               NavegadorFragment.OnFragmentInteractionListener,
                                                               FichaEventoFragment.OnFragmentInteractionListener,
                                                               FichaNoticiaFragment.OnFragmentInteractionListener,
                                                               MapaComerciosFragment.OnFragmentInteractionListener,
                                                               TabComerciosFragment.OnFragmentInteractionListener,
                                                               FichaComercioFragment.OnFragmentInteractionListener,
                                                               FichaOfertaFragment.OnFragmentInteractionListener,
                                                               NoticiasV2Fragment.OnFragmentInteractionListener,
                                                               TabNoticiasFragment.OnFragmentInteractionListener,
                                                               NoticiasSemanaFragment.OnFragmentInteractionListener,
                                                               NoticiasAsociacionesFragment.OnFragmentInteractionListener,
                                                               NoticiasPoliticaFragment.OnFragmentInteractionListener,
                                                               NoticiasComerciosFragment.OnFragmentInteractionListener,
                                                               FichaAvisoFragment.OnFragmentInteractionListener,
                                                               FichaNoticiaSNFragment.OnFragmentInteractionListener {
    private static final int STORAGE_PERMISSION_CODE = 123;
    // Action string of the system connectivity broadcast; onCreate puts it in intentFilter, and
    // receiver is registered with that filter only while the activity is resumed.
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    public static final int REQUEST_READ_PHONE_STATE = 1;
    Toolbar toolbar;
    Metodos metodo = new Metodos();
    NavigationView navigationView;
    // Request body for the server user check, filled by initApp. comprobarUsuario replaces it with
    // the registration body when the server does not know the device, so a retry inside
    // comprobarUsuario posts that replaced map rather than the original one.
    LinkedHashMap <String, String> parametros = new LinkedHashMap();
    // Becomes true once the server check finishes with a known user, a successful registration, or
    // exhausted retries. initApp skips the network check when it is already true.
    Boolean iniciar = false;
    public static final String COMPROBAR_USUARIO = "chek_new_user";
    public static final String INSERTAR_USUARIO = "data_user_settings_conf";
    ProgressDialog mProgressDialog;
    protected Color color = new Color();
    // Identity of the home fragment built in inicializarApp; onBackPressed and replaceFragment
    // compare against it by reference, not by type.
    private Fragment fragmentHome;
    // Last fragment handed to replaceFragment, including null when a drawer entry only opens an
    // activity or dialog.
    private Fragment fragmentUso;
    // The Bundle onCreate received, null on a fresh start; the drawer passes it to AvisosFragment
    // as that fragment's arguments.
    protected Bundle savedInstanceStateAux;
    protected Usuario usuario = new Usuario();
    // Registration retry counter used by comprobarUsuario; it is never reset, so the retry budget
    // covers the activity's whole lifetime.
    protected int contadorGlobal = 0;
    private String imei;
    // Push token read in onCreate; it may be null before the token exists, and it is sent in both
    // the check and the registration bodies.
    protected String notificationToken;
    protected List<Xml> xml;
    View contentMain;
    View cabeceraMenu;
    // Remote menu entries parsed by CargarXmlMenuAsync on a background thread; stays null until
    // that task runs, and the 9901 to 9904 drawer branches search it for their link.
    protected List<XmlMenu> xmlMenu;
    protected SharedPreferences sharedpreferences;
    protected ConfiguracionSQLite configuracion;
    protected GestorDB gestorDB;
    protected HttpTask http;
    // Text of the dialog shown when the phone-state permission is denied; the 9901 drawer branch
    // swaps in a different text before asking again.
    protected String mensajeModalPermisos = "Fensatix es de acceso libre y sin registro. Pero para poder publicar o registrar un negocio necesitamos " +
                                            "que nos concedas permisos.";
    // Body of the next statistics post; addEstadistica rebuilds it and AddEstadisticaAsync copies
    // the reference when it is constructed.
    protected LinkedHashMap<String, String> parametrosEstadistica;
    CheckConnectivity receiver;
    // Static, so it survives recreations of the activity and keeps the handler that was installed
    // before the first one.
    private static Thread.UncaughtExceptionHandler manejadorPrevio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports the launcher activity's creation time to the Firebase Performance app-start
        // trace; the matching start and resume calls are in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.MainActivity");
        super.onCreate(savedInstanceState);

        // Kept so the drawer can later hand this Bundle to AvisosFragment.
        savedInstanceStateAux = savedInstanceState;
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Opens the "IMEI" preference file that stores the device id and the server user fields.
        sharedpreferences = getSharedPreferences("IMEI", 0);

        // getToken can return null while the token is still being generated; a token that arrives
        // later comes through tokenReceiver instead.
        notificationToken = FirebaseInstanceId.getInstance().getToken();

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Registered here and unregistered in onDestroy, so token updates are received for the
        // whole life of the activity, not just while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        // NOTIFICACIONES
        if (notificationToken != null && !notificationToken.equals("null")) {
            // Besides null, the check above also rejects the literal text "null", so only a real
            // token is sent to the change_id endpoint.
            new ChangeNotificationIdAsync().execute(notificationToken);
        }

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passing null removes the default tint, so drawer icons are drawn in their own colors.
        navigationView.setItemIconTintList(null);

        ProgressBar progressBar = findViewById(R.id.cargando);
        // Purely visual: the bar's progress animates from 0 to 500 over 5000 ms, slowing toward
        // the end, while startup runs; inicializarApp hides the whole loading box when content is
        // ready.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        anim.setDuration(5000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

        // Starts the startup chain; if permission must be requested, the rest continues from
        // onRequestPermissionsResult instead of from here.
        getImeiFunc();

        // Capturing the previous handler only once matters because a recreated activity would
        // otherwise capture its own earlier handler and chain to it repeatedly.
        if (manejadorPrevio == null) {
            manejadorPrevio = Thread.getDefaultUncaughtExceptionHandler();
        }
        // Records every uncaught exception through Metodos.addError and then hands it to the
        // earlier handler, so the platform's normal crash handling still runs afterwards.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Exception exception = new Exception(e);

                // The label is built from the thread's class and the method name of the thread's
                // top stack frame, for example "Error en class java.lang.Thread (...)".
                String aux = "Error en " + String.valueOf(thread.getClass()) + " (" +
                        String.valueOf(thread.getStackTrace()[0].getMethodName()) + ")";
                String numero = e.getMessage() + " || " + Metodos.getExceptionDetails(MainActivity.this, exception);
                metodo.addError(aux, numero, 0);

                e.printStackTrace();
                Log.e("EEEEEEE", "QUE AY UN ERROR");
                // Without this delegation the crashed process would not be handed back to the
                // default handler.
                if (manejadorPrevio != null) {
                    manejadorPrevio.uncaughtException(thread, e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.MainActivity");
        super.onResume();

        // Paired with the unregister in onPause so the connectivity receiver is active only in the
        // foreground; unregistering a receiver that was never registered throws
        // IllegalArgumentException, so both calls must stay balanced.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Manually unregister receiver
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Releases the local token receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    // Listens for local broadcasts named "tokenReceiver"; a non-null "token" extra is sent to the
    // server through ChangeNotificationIdAsync, and an intent without it is ignored.
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                new ChangeNotificationIdAsync().execute(token);
            }

        }
    };

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    // onNewIntent passes each new intent here; only intents carrying a "click_action" extra are
    // routed, together with all their extras, to ClickActionHelper.
    public void checkIntent(Intent intent){
        if (intent.hasExtra("click_action")){
            ClickActionHelper.startActivity(intent.getStringExtra("click_action"),
                                            intent.getExtras(), this);
        }
    }

    // Builds a statistics body and posts it in the background; the drawer calls it with the
    // section code, "0", "0" and "1" after each connected selection.
    public void addEstadistica (String estadistica, String elemento, String tipo,
                                String accion, Context context) {
        SharedPreferences sharedPreferences_imei = context.getSharedPreferences("IMEI", 0);

        parametrosEstadistica = new LinkedHashMap();
        parametrosEstadistica.put("estadistica", estadistica);
        parametrosEstadistica.put("elemento", elemento);
        // The coordinates are fixed values, not the device position.
        parametrosEstadistica.put("latitud", "43.253645");
        parametrosEstadistica.put("longitud", "-5.235647");
        parametrosEstadistica.put("tipo", tipo);
        parametrosEstadistica.put("accion", accion);
        // The device id comes from the given context's "IMEI" file, and is an empty string if
        // getImeiFunc never stored it.
        parametrosEstadistica.put("codigo", sharedPreferences_imei.getString("imei", ""));
        parametrosEstadistica.put("app", Metodos.getCodigoApp());
        new AddEstadisticaAsync().execute();
    }

    private class AddEstadisticaAsync extends AsyncTask<String, Integer, String> {
        /**
         * The field initializer copies the shared map reference when the task is created, so a
         * later addEstadistica call that builds a new map does not change what this task sends.
         */
        private final LinkedHashMap<String, String> parametrosTarea = parametrosEstadistica;

        @Override
        protected String doInBackground(String... params) {
            String json = "";
            try {
                String URL_ENVIAR_DATOS = Metodos.getUrlApi() + "new_estadistics";
                // On IOException the task returns an empty string; onPostExecute ignores the
                // result either way.
                json = HttpRequest.makePost(URL_ENVIAR_DATOS, parametrosTarea, "stadistics_users_app");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
        }
    }

    // Plain holder for a row's logo, title and phone views; being static it can be created without
    // a MainActivity instance.
    public static class ViewHolder {
        public ImageView logo;
        public TextView titulo;
        public TextView telefono;
    }

    // Runs on HttpTask's background thread and blocks on network calls. It posts parametros to the
    // given URL; an unknown device is registered through new_user, a known one has its profile
    // copied into usuario and the "IMEI" preferences. Network and JSON errors are logged through
    // Metodos.addError and leave iniciar unchanged.
    protected void comprobarUsuario (String URL){
        try {
            String json = "";
            String usuario = "";

            json = HttpRequest.makePost(URL, parametros, COMPROBAR_USUARIO);
            Log.e("MEMMEMEMEEME", "|" + json + "|");
            // An empty response changes nothing; HttpTask still calls inicializarApp afterwards,
            // with the user fields as they were.
            if (!json.equals("")) {
                try {
                    // The response must be a JSON array whose first element is itself the text of
                    // a JSON object carrying an "error" field.
                    JSONArray jsonArray = new JSONArray(json);
                    usuario = jsonArray.getString(0);

                    try {
                        JSONObject jsonObject = new JSONObject(usuario);
                        String error = jsonObject.getString("error");

                        // Any value other than "no" means the server has no user for this device,
                        // so a placeholder user is registered.
                        if (!error.equals("no")) {
                            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);

                            parametros = new LinkedHashMap();
                            parametros.put("name", "Nombre Ficticio");
                            // data and key get fresh random hashes from Metodos.getHashAleatorio
                            // on every attempt.
                            parametros.put("data", Metodos.getHashAleatorio());
                            parametros.put("spam", "");
                            parametros.put("key", Metodos.getHashAleatorio());
                            // serial is the device id stored by getImeiFunc, or an empty string
                            // when it was never stored.
                            parametros.put("serial", sharedPreferences_imei.getString("imei", ""));
                            parametros.put("hash", "");
                            parametros.put("app", Metodos.getCodigoApp());
                            parametros.put("token", notificationToken);

                            try {
                                json = HttpRequest.makePost(Metodos.getUrlApi() + "new_user", parametros, INSERTAR_USUARIO);
                                Log.e("Comprobando usuario", "Comprobando, Linea 468=>" + json);
                                jsonObject = new JSONObject(json);
                                // getBoolean throws JSONException when "resultado" is missing or
                                // not a boolean, which lands in the catch further below with
                                // iniciar left false.
                                Boolean resultado = jsonObject.getBoolean("resultado");
                                if (resultado) {
                                    iniciar = true;
                                } else {
                                    iniciar = false;

                                    // Retry trace: each failed registration with contadorGlobal at
                                    // 0, 1, 2 or 3 increments it and calls this method again, so
                                    // at most four retries happen; when it reaches 4 the next
                                    // failure sets iniciar to true and stops.
                                    if (contadorGlobal <= 3) {
                                        contadorGlobal++;
                                        comprobarUsuario(URL);
                                    } else {
                                        iniciar = true;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                                        String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                                metodo.addError(aux, e.getMessage(), 0);
                            }
                        } else {
                            // A non-empty name means a registered user: its id, name, email, phone
                            // and image are copied into the preferences, and a missing key throws
                            // JSONException before apply runs.
                            if (jsonObject.getString("nombre") != null && !jsonObject.getString("nombre").equals("")) {
                                this.usuario.setNombre(jsonObject.getString("nombre"));
                                this.usuario.setImagen(jsonObject.getString("imgPerfil"));

                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("id", jsonObject.getString("id"));
                                editor.putString("nombre", jsonObject.getString("nombre"));
                                editor.putString("email", jsonObject.getString("email"));
                                editor.putString("tel", jsonObject.getString("tel"));
                                editor.putString("img", jsonObject.getString("imgPerfil"));
                                editor.apply();
                            } else {
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                this.usuario.setNombre("Usuario no registrado");
                                if (jsonObject.has("id")) {
                                    editor.putString("id", jsonObject.getString("id"));
                                }
                                editor.putString("nombre", "Usuario no registrado");
                                editor.apply();
                            }

                            // Reached in both known-user branches, so initApp will not repeat the
                            // server check.
                            iniciar = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                                String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                        metodo.addError(aux, e.getMessage(), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                            String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                    metodo.addError(aux, e.getMessage(), 0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                    String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
            metodo.addError(aux, e.getMessage(), 0);
        }
    }

    // Clears the stored "internet" value, then restarts from SplashScreen and closes this
    // activity.
    protected void reeinitApp (Context context){
        final SharedPreferences.Editor editor = context.getSharedPreferences("IMEI", 0).edit();
        editor.putString("internet", "");
        editor.apply();

        Intent intent = new Intent(context, SplashScreen.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashScreen on the back stack and removes
        // the activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        finish();
    }

    protected void  inicializarApp () {
        LinearLayout cajaCargando = findViewById(R.id.cajaCargando);
        // Hides the loading box whose bar onCreate animates.
        cajaCargando.setVisibility(View.GONE);

        if (Metodos.isInternetconnected(getApplicationContext())) {
            // Clearing first keeps a repeated initialization from adding the remote entries a
            // second time, since CargarXmlMenuAsync only appends.
            navigationView.getMenu().clear();
        }

        if (Metodos.isInternetconnected(getApplicationContext())) {
            Log.e("CARGANDO MENU", "...");

            // The menu URL is built from the XML base URL, the app code as a folder name and the
            // app code again inside the file name.
            new CargarXmlMenuAsync().execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/menu_configuracion_new_v9_"+Metodos.getCodigoApp()+".xml");
        }

        contentMain = findViewById(R.id.content_main);
        cabeceraMenu = findViewById(R.id.cabeceraMenu);

        View headerView = navigationView.getHeaderView(0);
        TextView navXUserName =  headerView.findViewById(R.id.navigation_header_text);
        ImageView imgUsuario =  headerView.findViewById(R.id.navigation_header_image);

        // Header shows the name set by comprobarUsuario; the image is loaded only when its path is
        // present and not the text "null".
        if (usuario.getNombre() != null && !usuario.getNombre().equals("")) {
            navXUserName.setText(usuario.getNombre());
            if (usuario.getImagen() != null && !usuario.getImagen().equals("null")) {
                Picasso.with(getApplicationContext()).load(Metodos.getUrl()+usuario.getImagen()).placeholder(R.drawable.placeholder).into(imgUsuario);
            }
        } else {
            navXUserName.setText("Usuario no registrado");
            Picasso.with(getApplicationContext()).load("http://app.example/img/avatares/not-register.png").placeholder(R.drawable.placeholder).into(imgUsuario);
        }

        // The no-connection panel is shown only when the device is offline at this moment; it is
        // not re-evaluated here later.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Same flow as the drawer's account entry: push is false, so replaceFragment only sets the
        // title, and IsFullRegisterAsync later shows the fragment or opens registration.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean push = false;

                Fragment fragment = new MiCuentaFragment();
                Bundle args = new Bundle();
                args.putString("User", usuario.toString());
                fragment.setArguments(args);

                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Caches the user text so a later launch with the "cuenta" extra can rebuild the
                // account fragment from the preferences.
                editor.putString("User", usuario.toString());
                editor.apply();

                IsFullRegisterAsync isFullRegisterAsync = new IsFullRegisterAsync();
                isFullRegisterAsync.fragment = fragment;
                isFullRegisterAsync.execute();

                replaceFragment (push, fragment, "Mi cuenta");
            }
        });

        // A new HomeFragment becomes both the home identity and the current fragment; Back
        // compares against this exact instance.
        fragmentUso = new HomeFragment();
        fragmentHome = fragmentUso;
        String tituloAux = "Fensatix " + Metodos.getNombreApp();

        Fragment fragment = fragmentUso;

        // The launching intent's extras are checked in a fixed order and the first non-null one
        // wins; with none, the home fragment is shown under the app title.
        if (getIntent().getStringExtra("ofertas") != null) {
            fragment = new OfertasFragment();
            tituloAux = "Ofertas y Novedades";

            String id = getIntent().getStringExtra("ofertas");
            // The extra's value is posted as the notification id, with the option string naming
            // the statistic kind.
            new AddStatisticsAsync().execute(id, "add_statistic_ofertas");
        } else if (getIntent().getStringExtra("comercios") != null) {
            fragment = new TiposComercioFragment();
            tituloAux = "Guía comercial";
        } else if(getIntent().getStringExtra("noticias_semanales") != null) {
            fragment = new TabNoticiasFragment();
            tituloAux = "Noticias";

            Bundle args = new Bundle();
            // "semana" set to "true" is read by TabNoticiasFragment, unlike the plain "noticias"
            // extra further down, which sends no arguments.
            args.putString("semana", "true");
            fragment.setArguments(args);

            String id = getIntent().getStringExtra("noticias_semanales");
            new AddStatisticsAsync().execute(id, "add_statistic_noticias");
        } else if (getIntent().getStringExtra("noticias_sn") != null) {
            fragment = new FichaNoticiaSNFragment();
            tituloAux = "Al loro";

            String id = getIntent().getStringExtra("noticias_sn");
            Bundle args = new Bundle();
            args.putString("id", id);
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("noticias") != null) {
            fragment = new TabNoticiasFragment();
            tituloAux = "Noticias";

            String id = getIntent().getStringExtra("noticias");
            new AddStatisticsAsync().execute(id, "add_statistic_noticias");
        } else if (getIntent().getStringExtra("eventos") != null) {
            fragment = new EventosFragment();
            tituloAux = "Eventos";

            String id = getIntent().getStringExtra("eventos");
            new AddStatisticsAsync().execute(id, "add_statistic_eventos");
        } else if (getIntent().getStringExtra("avisos") != null) {
            fragment = new AvisosFragment();
            tituloAux = "Avisos";

            String id = getIntent().getStringExtra("avisos");
            new AddStatisticsAsync().execute(id, "add_statistic_avisos");
        } else if (getIntent().getStringExtra("ficha_evento") != null) {
            fragment = new FichaEventoFragment();
            tituloAux = "Eventos";

            String id = "";
            // With an "app" extra the value is used directly as the event id; without it the value
            // is treated as coming from a notification.
            if (getIntent().hasExtra("app")) {
                id = getIntent().getStringExtra("ficha_evento");

                Bundle args = new Bundle();
                args.putString("id", id);
                args.putString("ficha", id);
                fragment.setArguments(args);
            } else {
                id = getIntent().getStringExtra("ficha_evento");
                Log.e("IDNOTIFICACION", id);

                // Notification ids come as "<notificationId>_<eventId>"
                String[] idAux = id.split("_");
                // Example: "12_345" splits into ["12", "345"], so the fragment gets id "345" and
                // "12" is posted as the statistic id; "345" alone has length 1 and is used whole
                // as id and ficha, with no statistic posted.
                if (idAux.length > 1) {
                    Bundle args = new Bundle();
                    args.putString("id", idAux[1]);
                    fragment.setArguments(args);

                    new AddStatisticsAsync().execute(idAux[0], "add_statistic_unique_evento");
                } else {
                    id = getIntent().getStringExtra("ficha_evento");
                    Bundle args = new Bundle();
                    args.putString("id", id);
                    args.putString("ficha", id);
                    fragment.setArguments(args);
                }
            }
        } else if (getIntent().getStringExtra("ficha_noticia") != null) {
            fragment = new FichaNoticiaFragment();
            tituloAux = "Noticias";

            String id = getIntent().getStringExtra("ficha_noticia");
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("ficha", id);
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("ficha_aviso") != null) {
            fragment = new FichaAvisoFragment();
            tituloAux = "Avisos";

            String id = getIntent().getStringExtra("ficha_aviso");
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("ficha", id);
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("guia_comercios") != null) {
            fragment = new TabComerciosFragment();
            tituloAux = "Guía comercial";
        } else if (getIntent().getStringExtra("ficha_categoria_mapa") != null) {
            fragment = new TabComerciosFragment();
            tituloAux = "Guía comercial";

            String id = getIntent().getStringExtra("ficha_categoria_mapa");
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("ficha", id);
            // "cat" set to "true" makes the commerce tab fragment receive the id as a category.
            args.putString("cat", "true");
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("ficha_oferta") != null) {
            fragment = new FichaOfertaFragment();
            tituloAux = "Ofertas y Novedades";

            Log.e("ARGUMENTOS0", "|" + getIntent().getDataString() + "|");

            String id = getIntent().getStringExtra("ficha_oferta");
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("ficha", id);
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("ficha_comercio") != null) {
            fragment = new FichaComercioFragment();
            tituloAux = "Guía de Comercios";

            String id = getIntent().getStringExtra("ficha_comercio");
            Bundle args = new Bundle();
            args.putString("id", id);
            args.putString("ficha", id);
            fragment.setArguments(args);
        } else if (getIntent().getStringExtra("cuenta") != null) {
            // Uses the user text cached by the header or drawer account entry; if it was never
            // cached, the fragment gets an empty string.
            String user = "";
            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);
            user = sharedPreferences_imei.getString("User", "");

            fragment = new MiCuentaFragment();
            Bundle args = new Bundle();
            args.putString("User", user);
            fragment.setArguments(args);
            tituloAux = "Mi cuenta";
        }

        // push is true here, so the chosen fragment is committed immediately when it is the home
        // instance, or after the 400 ms delay otherwise.
        replaceFragment(true, fragment, tituloAux);

        // The color task reads configuracion, set in initApp, and configurarColor paints
        // contentMain, set above, so it must run after both.
        new GetColoresBbDd().execute();
    }

    // Without the phone-state permission it only requests it and returns; the result callback
    // calls this method again. With it, it reads the device id, stores it in Metodos, this
    // activity and the "IMEI" preferences, then starts initApp.
    public void getImeiFunc() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;

            // API 26 and later use getImei(0); API 23 to 25 use getDeviceId(0); older versions use
            // the slot-less getDeviceId().
            if (Build.VERSION.SDK_INT >= 26) {
                imei = mTelephonyManager.getImei(0);
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    imei = mTelephonyManager.getDeviceId(0);
                } else {
                    imei = mTelephonyManager.getDeviceId();
                }
            }

            // A device that reports no id, such as an emulator, gets a fixed placeholder so later
            // requests and preferences never hold null.
            if (imei == null) {
                imei = "Emulator99";
            }

            metodo.setImei(imei);
            setImei(imei);

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("imei", imei);
            editor.apply();

            // initApp needs the id stored just above, because it puts getImei() into the check
            // body.
            initApp();
        }
    }

    // Fills the check body, then chooses the path: offline or already checked goes straight to
    // inicializarApp, otherwise HttpTask checks the user and calls inicializarApp when done.
    public void initApp() {
        // The phone field is a fixed value, not read from the device.
        parametros.put("telefono", "555123456");
        // Still null when reached from the permission dialog's Cancelar button, since setImei
        // never ran on that path.
        parametros.put("codigo", getImei());
        parametros.put("app", Metodos.getCodigoApp());
        parametros.put("token", notificationToken);

        // A new task on every call, because an AsyncTask instance can execute only once.
        http = new HttpTask();
        // Must exist before inicializarApp runs, since GetColoresBbDd reads colors through it.
        configuracion = new ConfiguracionSQLite(getApplicationContext());

        if (Metodos.isInternetconnected(getApplicationContext())) {
            if (iniciar) {
                inicializarApp();
            } else {
                http.execute(Metodos.getUrlApi() + "check_user");
            }
        } else {
            // Offline the app starts with whatever user fields are already in memory, with no
            // server check.
            inicializarApp();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); // hands the fragments' requests back to them
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getImeiFunc();
                } else {
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.drawable.bocadillo)
                            .setTitle(null)
                            .setCancelable(false)
                            .setMessage(mensajeModalPermisos)
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continues startup without a device id, so the server check
                                    // is sent without one.
                                    initApp();
                                }
                            })
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks for the permission again; if the system denies at once,
                                    // this dialog appears again.
                                    getImeiFunc();
                                }
                            })
                            .show();
                }
                break;
        }
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private class HttpTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Runs the blocking check off the UI thread; the result is always true, so inicializarApp
         * runs after every check, including a failed one.
         */
        protected Boolean doInBackground(String... URL) {
            Log.e("Comprobando usuario", "Comprobando, Linea 431");
            comprobarUsuario (URL[0]);

            return true;
        }

        protected void onPostExecute(Boolean resultado) {
            // Runs on the UI thread, which inicializarApp needs because it touches views.
            inicializarApp();
        }
    }

    // Shows a progress dialog before its background step, which does no work and returns true.
    private class CargarContenido extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            mProgressDialog.show();
        }

        protected Boolean doInBackground(String... params) {
            Boolean resultado = true;
            return resultado;
        }
    }

    // Asks the server whether the stored device has a complete profile; onPostExecute either
    // commits the prepared account fragment or opens RegistroUsuario for result.
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * Set by the caller before execute; it is the fragment committed when the profile is
         * complete.
         */
        Fragment fragment;

        @Override
        protected Boolean doInBackground(String... params) {
            String URL_ENVIAR_DATOS = Metodos.getUrlApi() + "chek_user";
            Boolean perfilCompleto = false;

            LinkedHashMap <String, String> parametros = new LinkedHashMap();

            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);

            parametros.put("telefono", "555123456");
            parametros.put("codigo", sharedPreferences_imei.getString("imei", ""));
            parametros.put("app", Metodos.getCodigoApp());

            try {
                // Returns as soon as the server answers; only a network or JSON error falls
                // through to the logging below.
                perfilCompleto = HttpRequest.comprobarUsuarioRegistrado(URL_ENVIAR_DATOS, parametros, COMPROBAR_USUARIO);

                return perfilCompleto;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                        String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                metodo.addError(aux, e.getMessage(), 0);
            }

            // Null signals an error, distinct from an explicit false.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean perfilCompleto) {
            // An error (null) is treated like a complete profile, so the account screen still
            // opens rather than registration.
            if (perfilCompleto == null || perfilCompleto) {
                replaceFragment(true, fragment, "Mi cuenta");
            } else {
                Intent intent = new Intent(MainActivity.this, RegistroUsuario.class);
                intent.putExtra("anterior", "Mi Cuenta");
                intent.putExtra("tipo", "Mi Cuenta");

                // Request code 199 is handled in onActivityResult, which builds the account
                // fragment from the returned name and id.
                startActivityForResult(intent,199);
            }
        }
    }

    // Sends the push token to the change_id endpoint with the stored device id as "hash" and a
    // random title; the response is only logged.
    private class ChangeNotificationIdAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);

            String URL_ENVIAR_DATOS = Metodos.getUrlApi() + "change_id";
            LinkedHashMap <String, String> parametros = new LinkedHashMap();
            parametros.put("id", "395456");
            parametros.put("title", Metodos.getHashAleatorio());
            // params[0] is the token passed by onCreate or tokenReceiver.
            parametros.put("registration", params[0]);
            parametros.put("hash", sharedPreferences_imei.getString("imei", ""));

            String json = "";
            try {
                json = HttpRequest.makePost(URL_ENVIAR_DATOS, parametros, "change_notification_id");
                Log.e("RESULTADO", "Linea=> 416=>" + parametros.toString());
                Log.e("RESULTADO", "Linea=> 417=>" + json);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
        }
    }

    // Posts a notification statistic; params[0] is the notification id and params[1] the option
    // string passed through to HttpRequest.makePost.
    private class AddStatisticsAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String URL_ENVIAR_DATOS = Metodos.getUrlApi() + "add_statistics";
            String json = "";

            LinkedHashMap <String, String> parametros = new LinkedHashMap();
            String opcion = params[1];

            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);
            parametros.put("telefono", "555123456");
            parametros.put("codigo", sharedPreferences_imei.getString("imei", ""));
            parametros.put("app", Metodos.getCodigoApp());
            parametros.put("notification_id", params[0]);
            // id_web is the server user id stored by comprobarUsuario, or empty when none was
            // stored.
            parametros.put("id_web", sharedPreferences_imei.getString("id", ""));

            Log.e("PARAMS", parametros.toString());

            try {
                json = HttpRequest.makePost(URL_ENVIAR_DATOS, parametros, opcion);
                Log.e("RESULT", "|" + json + "|");

                return json;
            } catch (Exception e) {
                e.printStackTrace();
                String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                        String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                metodo.addError(aux, e.getMessage(), 0);
            }

            return null;
        }
    }

    // Reads the stored color configuration off the UI thread, then parses its "colores" node on
    // the UI thread and applies it.
    private class GetColoresBbDd extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return configuracion.getColores();
        }

        @Override
        protected void onPostExecute(String config) {
            XmlParserString parser = new XmlParserString();
            parser.setXml(config);
            parser.parserXml("colores");
            // The parser's color object is turned into text, which configurarColor parses as JSON.
            configurarColor(parser.color.toString());
        }
    }

    // Closes the drawer, records the fragment as current and updates the title; when push is true
    // it also replaces the content area. The home instance is handled at once, anything else 400
    // ms later, after the drawer has begun closing.
    public void replaceFragment (Boolean push, Fragment fragment, String titulo) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Recorded even when null or not pushed, so Back afterwards returns home instead of
        // offering to exit.
        fragmentUso = fragment;
        if (fragmentUso == fragmentHome) {
            try {
                // Exceptions here, such as a missing action bar, are logged and do not stop the
                // transaction below.
                getSupportActionBar().setTitle(titulo);
            } catch (Exception e) {
                e.printStackTrace();
                String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                        String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                metodo.addError(aux, e.getMessage(), 0);
            }

            // With push false only the title changes; callers that show a fragment later, such as
            // IsFullRegisterAsync, rely on this.
            if (push) {
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The delayed runnable captures titulo, fragment and push, which the compiler allows
            // because these parameters are effectively final.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        getSupportActionBar().setTitle(titulo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                                String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
                        metodo.addError(aux, e.getMessage(), 0);
                    }

                    if (push) {
                        try {
                            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the home instance asks to close the app; on any other fragment it returns to
        // that same home instance.
        if (fragmentUso == fragmentHome) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.bocadillo)
                    .setTitle("Fensatix " + Metodos.getNombreApp())
                    .setMessage("¿Estás seguro de cerrar la aplicación?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finishAffinity closes this task's activities and System.exit then
                            // ends the process.
                            finishAffinity();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            replaceFragment(true, fragmentHome, "Fensatix " + Metodos.getNombreApp());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_likes, menu);

        // The three menu resources are inflated into the same menu in order, so all their items
        // appear together.
        getMenuInflater().inflate(R.menu.main, menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        Log.e("EL ID 1 ES", "|" + id + "|");

        //noinspection SimplifiableIfStatement
        if (id == R.id.imgComercio || id == R.id.menu_notify) {
            Intent intent = new Intent(this, ConfiguracionActivity.class);
            startActivity(intent);
        } else if (id == R.id.listaOfertas || id == R.id.menu_likes) {
            startActivity(new Intent(this, MisFavoritosActivity.class));
        }

        // action_settings is consumed here with no action; other ids go to the superclass,
        // including the two handled above.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // A branch that only starts an activity or dialog leaves fragment null and push false, so
        // replaceFragment just sets the title.
        Fragment fragment = null;
        Boolean push = false;
        Bundle args = new Bundle();
        String titulo = "";
        String codigo = "";

        Log.e("EL ID ES", "|" + id + "|");
        SharedPreferences sharedPreferences_imei = getSharedPreferences("IMEI", 0);
        // The stored server user id, used below to gate the validations entry.
        String idUser = sharedPreferences_imei.getString("id", "");

        // Online and offline use separate branch lists; only the online list posts a statistic and
        // handles the remote link ids.
        if (Metodos.isInternetconnected(getApplicationContext())) {

            // Each check accepts a layout id or the numeric id the remote menu gives an item
            // through its click value, such as 1 for news.
            if (id == R.id.nav_noticias || id == 1) {
                fragment = new TabNoticiasFragment();
                push = true;
                titulo = "Noticias";
                // codigo is the section code sent by addEstadistica at the end of this branch
                // list.
                codigo = "2";
            } else if (id == R.id.nav_avisos || id == 6) {
                fragment = new AvisosFragment();
                push = true;
                titulo = "Avisos";
                codigo = "3";
                // AvisosFragment receives the activity's saved state as its arguments, which is
                // null on a fresh start.
                fragment.setArguments(savedInstanceStateAux);
            } else if (id == R.id.nav_tiempo || id == 8) {
                fragment = new TiempoFragment();
                push = true;
                titulo = "El tiempo";
                codigo = "6";
            } else if (id == R.id.nav_cotilleos || id == 7) {
                fragment = new CotilleosFragment();
                push = true;
                titulo = "Cotilleos";
                codigo = "5";
            } else if (id == R.id.nav_eventos || id == 5) {
                fragment = new EventosFragment();
                // Events receive the current color object as text.
                args.putString("Color", color.toString());
                fragment.setArguments(args);
                push = true;
                titulo = "Eventos";
                codigo = "9";
            } else if (id == R.id.nav_ofertas || id == 4) {
                fragment = new OfertasFragment();
                push = true;
                titulo = "Ofertas y Novedades";
                codigo = "8";
            } else if (id == R.id.nav_emergencias || id == 2) {
                fragment = new EmergenciasFragment();
                push = true;
                titulo = "Farmacias y Emergencias";
                codigo = "4";
            } else if (id == R.id.nav_guia || id == 3) {
                fragment = new TabComerciosFragment();
                push = true;
                titulo = "Guía comercial";
                codigo = "7";
            } else if (id == R.id.nav_inicio || id == 0) {
                fragment = new HomeFragment();
                push = true;
                titulo = "Fensatix " + Metodos.getNombreApp();
                codigo = "1";
            } else if (id == R.id.nav_mi_cuenta || id == 9) {
                fragment = new MiCuentaFragment();
                Bundle args1 = new Bundle();
                args1.putString("User", usuario.toString());
                fragment.setArguments(args1);
                // Not pushed here; IsFullRegisterAsync shows the fragment after the server
                // confirms the profile, or opens registration.
                push = false;
                codigo = "10";

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("User", usuario.toString());
                editor.apply();

                IsFullRegisterAsync isFullRegisterAsync = new IsFullRegisterAsync();
                isFullRegisterAsync.fragment = fragment;
                isFullRegisterAsync.execute();

                titulo = "Mi cuenta";
            } else if (id == R.id.nav_info || id == R.id.nav_about) {
                Intent intent = new Intent(this, Fensatix.class);
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
                codigo = "0";

                startActivity(intent);
            } else if (id == R.id.nav_contact || id == R.id.navContact) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalFragment fr1 = new ModalFragment();
                fr1.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fr1.show(fragmentManager, "Sample Fragment");
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
                codigo = "0";
            } else if (id == R.id.nav_5_star || id == R.id.nav_rate) {
                titulo = "Fensatix " + Metodos.getNombreApp();
                // Opens the store app through a market URI; the flags keep it out of this task's
                // history.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older versions get the
                // remaining flags only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Without a store app, the same page opens in a browser through its web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            } else if (id == R.id.nav_congiguration || id == R.id.nav_configuracion) {
                Intent intent = new Intent(this, ConfiguracionActivity.class);
                titulo = "Fensatix " + Metodos.getNombreApp();
                codigo = "0";
                startActivity(intent);
            } else if (id == 1010 || id == R.id.nav_smart_news) {
                Intent intent = new Intent(this, SmartNewsActivity.class);
                titulo = "Fensatix " + Metodos.getNombreApp();
                codigo = "0";
                startActivity(intent);
            } else if (id == R.id.nav_share || id == R.id.nav_send) {
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fensatix " + Metodos.getNombreApp());
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(sendIntent,"Compartir Fensatix " + Metodos.getNombreApp() + " en..."));
            } else if (id == 88) {
                // Only users whose stored server id is "1", "3" or "4" open validations; the entry
                // is also added to the menu only for them.
                if (idUser.equals("1") || idUser.equals("3") || idUser.equals("4")) {
                    Intent intent = new Intent(this, ListaValidaciones.class);
                    push = false;
                    titulo = "Fensatix " + Metodos.getNombreApp();
                    codigo = "0";

                    startActivity(intent);
                } else {
                    push = false;
                    titulo = "";
                    codigo = "";
                }
            // Ids 9901-9904 are entries of the menu loaded from the remote XML
            } else if (id == 9901) {
                if (xmlMenu != null && xmlMenu.size() > 0) {
                    for (int a = 0; a < xmlMenu.size(); a++) {
                        if (xmlMenu.get(a).getClickAndroid().equals("9901")) {
                            String enlace = xmlMenu.get(a).getEnlace();
                            Log.e("LA URL DEL MENU", "|" + enlace + "|");

                            String imei = Metodos.codificarBase64(sharedPreferences_imei.getString("imei", ""));
                            String usuarioApp = Metodos.codificarBase64(sharedPreferences_imei.getString("id", ""));
                            String appBase64 = Metodos.codificarBase64(Metodos.getCodigoApp());
                            Log.e("EL ID DE USUARIO", "|" + sharedPreferences_imei.getString("id", "") + "|");

                            if (sharedPreferences_imei.getString("id", "").equals("")) {
                                mensajeModalPermisos = "Fensatix es de acceso libre y sin registro. Pero para poder participar " +
                                        "necesitamos que nos concedas el siguiente permiso.";
                                getImeiFunc();
                            } else {
                                Intent intent = new Intent(this, Navegador.class);
                                intent.putExtra("url", enlace + "?user=" + usuarioApp + "&code=" + imei + "&app=" + appBase64);
                                intent.putExtra("anterior", "Fensatix " + Metodos.getNombreApp());
                                startActivity(intent);
                            }
                        }
                    }
                }

                push = false;
                titulo = "";
            } else if (id == 9902) {
                if (xmlMenu != null && xmlMenu.size() > 0) {
                    for (int a = 0; a < xmlMenu.size(); a++) {
                        // Same as the previous entry, but opens the link even when no server user
                        // id is stored.
                        if (xmlMenu.get(a).getClickAndroid().equals("9902")) {
                            String enlace = xmlMenu.get(a).getEnlace();
                            Log.e("LA URL DEL MENU", "|" + enlace + "|");

                            String imei = Metodos.codificarBase64(sharedPreferences_imei.getString("imei", ""));
                            String usuarioApp = Metodos.codificarBase64(sharedPreferences_imei.getString("id", ""));
                            String appBase64 = Metodos.codificarBase64(Metodos.getCodigoApp());

                            Intent intent = new Intent(this, Navegador.class);
                            intent.putExtra("url", enlace + "?user=" + usuarioApp + "&code=" + imei + "&app=" + appBase64);
                            intent.putExtra("anterior", "Fensatix " + Metodos.getNombreApp());
                            startActivity(intent);
                        }
                    }
                }

                push = false;
                titulo = "";
            } else if (id == 9903) {
                if (xmlMenu != null && xmlMenu.size() > 0) {
                    for (int a = 0; a < xmlMenu.size(); a++) {
                        if (xmlMenu.get(a).getClickAndroid().equals("9903")) {
                            String enlace = xmlMenu.get(a).getEnlace();
                            Log.e("LA URL DEL MENU", "|" + enlace + "|");

                            String imei = Metodos.codificarBase64(sharedPreferences_imei.getString("imei", ""));
                            String usuarioApp = Metodos.codificarBase64(sharedPreferences_imei.getString("id", ""));
                            String appBase64 = Metodos.codificarBase64(Metodos.getCodigoApp());

                            Intent intent = new Intent(this, Navegador.class);
                            // These last two remote entries open their link as it is, with no
                            // query parameters added.
                            intent.putExtra("url", enlace);
                            intent.putExtra("anterior", "Fensatix " + Metodos.getNombreApp());
                            startActivity(intent);
                        }
                    }
                }

                push = false;
                titulo = "";
            } else if (id == 9904) {
                if (xmlMenu != null && xmlMenu.size() > 0) {
                    for (int a = 0; a < xmlMenu.size(); a++) {
                        if (xmlMenu.get(a).getClickAndroid().equals("9904")) {
                            String enlace = xmlMenu.get(a).getEnlace();
                            Log.e("LA URL DEL MENU", "|" + enlace + "|");

                            String imei = Metodos.codificarBase64(sharedPreferences_imei.getString("imei", ""));
                            String usuarioApp = Metodos.codificarBase64(sharedPreferences_imei.getString("id", ""));
                            String appBase64 = Metodos.codificarBase64(Metodos.getCodigoApp());

                            Intent intent = new Intent(this, Navegador.class);
                            intent.putExtra("url", enlace);
                            intent.putExtra("anterior", "Fensatix " + Metodos.getNombreApp());
                            startActivity(intent);
                        }
                    }
                }

                push = false;
                titulo = "";
            } else {
                push = false;
                titulo = "";
            }

            // Every online selection posts a statistic, including those that set codigo to "0" or
            // leave it empty.
            addEstadistica(codigo, "0", "0", "1", getApplicationContext());
        } else {
            if (id == R.id.nav_noticias || id == 1) {
                // Offline, news uses NoticiasFragment instead of the tabbed one, and no statistics
                // are posted.
                fragment = new NoticiasFragment();
                push = true;
                titulo = "Noticias";
            } else if (id == R.id.nav_avisos || id == 6) {
                fragment = new AvisosFragment();
                push = true;
                titulo = "Avisos";
                fragment.setArguments(savedInstanceStateAux);
            } else if (id == R.id.nav_tiempo || id == 8) {
                fragment = new TiempoFragment();
                push = true;
                titulo = "El tiempo";
            } else if (id == R.id.nav_cotilleos || id == 7) {
                fragment = new CotilleosFragment();
                push = true;
                titulo = "Cotilleos";
            } else if (id == R.id.nav_eventos || id == 5) {
                fragment = new EventosFragment();
                args.putString("Color", color.toString());
                fragment.setArguments(args);
                push = true;
                titulo = "Eventos";
            } else if (id == R.id.nav_ofertas || id == 4) {
                fragment = new OfertasFragment();
                push = true;
                titulo = "Ofertas y Novedades";
            } else if (id == R.id.nav_emergencias || id == 2) {
                fragment = new EmergenciasFragment();
                push = true;
                titulo = "Farmacias Y Emergencias";
            } else if (id == R.id.nav_guia || id == 3) {
                fragment = new TabComerciosFragment();
                push = true;
                titulo = "Guía Comercial";
            } else if (id == R.id.nav_inicio || id == 0) {
                fragment = new HomeFragment();
                push = true;
                titulo = "Fensatix " + Metodos.getNombreApp();
            } else if (id == R.id.nav_mi_cuenta || id == 9) {
                fragment = new MiCuentaFragment();
                Bundle args1 = new Bundle();
                args1.putString("User", usuario.toString());
                fragment.setArguments(args1);
                titulo = "Mi cuenta";

                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("User", usuario.toString());
                editor.apply();

                // Offline, the account fragment is pushed directly, with no profile check on the
                // server.
                push = true;
            } else if (id == R.id.nav_info || id == R.id.nav_about) {
                // Offline, the about entry only sets the title and opens nothing.
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
            } else if (id == R.id.nav_contact || id == R.id.navContact) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalFragment fr1 = new ModalFragment();
                fr1.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fr1.show(fragmentManager, "Sample Fragment");
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
            } else if (id == R.id.nav_5_star || id == R.id.nav_rate) {
                titulo = "Fensatix " + Metodos.getNombreApp();
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            } else if (id == R.id.nav_congiguration || id == R.id.nav_configuracion) {
                push = false;
                Intent intent = new Intent(this, ConfiguracionActivity.class);
                titulo = "Fensatix " + Metodos.getNombreApp();
                startActivity(intent);
            } else if (id == 1010 || id == R.id.nav_smart_news) {

                Intent intent = new Intent(this, SmartNewsActivity.class);
                titulo = "Fensatix " + Metodos.getNombreApp();
                startActivity(intent);
            } else if (id == R.id.nav_share || id == R.id.nav_send) {
                push = false;
                titulo = "Fensatix " + Metodos.getNombreApp();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fensatix " + Metodos.getNombreApp());
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(sendIntent,"Compartir Fensatix " + Metodos.getNombreApp() + " en..."));
            } else {
                titulo = "";
                push = false;
            }
        }

        // Runs for every branch; a null fragment with push false only closes the drawer and sets
        // the title.
        replaceFragment (push, fragment, titulo);

        // Returning true marks the drawer item as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 25 :
                // Request code 25 shows a new offers fragment under its own title.
                OfertasFragment ofertasFragment = new OfertasFragment();
                replaceFragment (true, ofertasFragment, "Ofertas del día");
                break;
            case 199: {
                // data is read only on RESULT_OK; registration is expected to return "nombre" and
                // "id" extras.
                if (resultCode == RESULT_OK) {
                    String nombreAux = data.getStringExtra("nombre");
                    String id = data.getStringExtra("id");

                    // This local Usuario shadows the field, so the header and later account
                    // screens still use the older user until the next check.
                    Usuario usuario = new Usuario();
                    usuario.setId(id);
                    usuario.setNombre(nombreAux);

                    Fragment fragment = new MiCuentaFragment();
                    Bundle args = new Bundle();
                    args.putString("User", usuario.toString());
                    fragment.setArguments(args);

                    replaceFragment (true, fragment, "Mi cuenta");
                }
                break;
            }
        }
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Parses the color JSON and paints the toolbar, status bar, content background, drawer
    // background and drawer text. Any missing key throws JSONException, which skips the remaining
    // steps and is logged.
    private void configurarColor(String colores) {
        try {
            JSONObject jsonObject = new JSONObject(colores);
            String tempAux = jsonObject.getString("colorCabecera");
            int cabecera = Metodos.getParseColor(tempAux);
            toolbar.setBackgroundColor(cabecera);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the status bar gets the color Metodos.aumentarColor derives
                // from the header color; setting it requires FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                int colorAux = Metodos.getParseColor(Metodos.aumentarColor(tempAux));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(colorAux);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(colorAux);
                }
            }

            int colorFuenteCabecera = Metodos.getParseColor(jsonObject.getString("colorFuenteCabecera"));
            toolbar.setTitleTextColor(colorFuenteCabecera);

            int fondo = Metodos.getParseColor(jsonObject.getString("colorFondo"));
            contentMain.setBackgroundColor(fondo);

            int fondoMenu = Metodos.getParseColor(jsonObject.getString("colorMenuLateral"));
            navigationView.setBackgroundColor(fondoMenu);

            int itemFuenteTime = Metodos.getParseColor(jsonObject.getString("colorFuenteMenuLateral"));
            // Drawer item text uses a state list built from one color.
            ColorStateList colorItemFuente = Metodos.getColorList(itemFuenteTime);
            navigationView.setItemTextColor(colorItemFuente);

            final Menu menu = navigationView.getMenu();
            MenuItem item = null;

            // The loop leaves item pointing at the last drawer entry, so only that entry gets the
            // styled "Herramientas" title; with an empty menu item stays null and nothing is
            // retitled.
            for (int i=0; i< menu.size(); i++){
                item = menu.getItem(i);
            }

            SpannableString s = new SpannableString("Herramientas");
            s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance44), 0, s.length(), 0);

            if (item != null) {
                try {
                    item.setTitle(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Sets the same listener again, so drawer selections still reach
            // onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            String aux = "Error en " + String.valueOf(e.getClass()) + " (" +
                    String.valueOf(e.getStackTrace()[0].getMethodName()) + ")";
            metodo.addError(aux, e.getMessage(), 0);
        }
    }

    // Downloads and parses the remote drawer menu off the UI thread, then rebuilds the drawer on
    // the UI thread.
    private class CargarXmlMenuAsync extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            XmlParserSaxMenu parse = new XmlParserSaxMenu(params[0]);
            // Writes the shared field, so the 9901 to 9904 drawer branches can find links once
            // this finishes.
            xmlMenu = parse.parse();

            return true;
        }

        protected void onPostExecute(Boolean resultado) {
            List<MenuApp> aux = new ArrayList<MenuApp>();

            // Each parsed entry is copied into a MenuApp; a null or empty parse adds no remote
            // items.
            if (xmlMenu != null && xmlMenu.size() > 0) {
                for (int x=0; x<xmlMenu.size(); x++) {
                    Log.e("XML MENU", "|" + xmlMenu.get(x).toString() + "|");

                    MenuApp menuApp = new MenuApp();
                    menuApp.setId(xmlMenu.get(x).getId());
                    menuApp.setNombre(xmlMenu.get(x).getNombre());
                    menuApp.setEnlace(xmlMenu.get(x).getEnlace());
                    menuApp.setNombreEnlace(xmlMenu.get(x).getNombreEnlace());
                    menuApp.setIconoAndroid(xmlMenu.get(x).getIconoAndroid());
                    menuApp.setClickAndroid(xmlMenu.get(x).getClickAndroid());

                    aux.add(menuApp);
                }
            }

            Menu menu = navigationView.getMenu();
            MenuApp menuApp;
            for (int a=0; a<aux.size(); a++) {
                menuApp = aux.get(a);
                // The click value becomes the item id, so it must be numeric; its index becomes
                // the order, keeping the server's order.
                menu.add(Menu.NONE, Integer.parseInt(menuApp.getClickAndroid()), a, menuApp.getNombre());
                // Icons are resource ids given as text; a bad value throws inside the try, and
                // that item simply gets no icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        menu.getItem(a).setIcon(ContextCompat.getDrawable(MainActivity.this, Integer.parseInt(menuApp.getIconoAndroid())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        menu.getItem(a).setIcon(getResources().getDrawable(Integer.parseInt(menuApp.getIconoAndroid())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String idUser = "";
            SharedPreferences sharedPreferences_imei = getApplicationContext().getSharedPreferences("IMEI", 0);
            idUser = sharedPreferences_imei.getString("id", "");

            // The validations entry, id 88, is added only online and for the stored user ids the
            // drawer also checks.
            if (Metodos.isInternetconnected(getApplicationContext()) && (idUser.equals("1") || idUser.equals("3") || idUser.equals("4"))) {
                menu.add (Menu.NONE, 88, 88, "Validaciones");
            }

            // The tools submenu goes last, with fixed ids that match drawer branches: 9 for the
            // account and 1010 for Al Loro.
            SubMenu sub_menu = menu.addSubMenu(Menu.NONE, 99, 99, "Herramientas");
            sub_menu.add(Menu.NONE, 9, 2, "Mi Cuenta");
            sub_menu.add(Menu.NONE, R.id.nav_congiguration, 2, "Notificaciones");
            sub_menu.add(Menu.NONE, 1010, 2, "Al Loro");
            sub_menu.add(Menu.NONE, R.id.nav_about, 3, "Fensatix " + Metodos.getNombreApp());
            sub_menu.add(Menu.NONE, R.id.nav_send, 4, "Invita a tus amigos");
            sub_menu.add(Menu.NONE, R.id.nav_rate, 5, "Danos 5 Estrellas");
            sub_menu.add(Menu.NONE, R.id.navContact, 6, "Contacta con nosotros");

            Log.e("ITEM ic_home", "|2131623961|");
            Log.e("ITEM ic_noticias", "|2131623975|");
            Log.e("ITEM ic_emergencias", "|2131623952|");
            Log.e("ITEM ic_comercios", "|2131623946|");
            Log.e("ITEM ic_ofertas", "|2131623973|");
            Log.e("ITEM ic_eventos", "|2131623955|");
            Log.e("ITEM ic_avisos", "|2131623937|");
            Log.e("ITEM ic_cotilleos", "|2131623949|");
            Log.e("ITEM ic_tiempo", "|2131623985|");
            Log.e("ITEM ic_mi_cuenta", "|2131623974|");
            Log.e("ITEM ic_regalo", "|2131623979|");

            // Icons are set by position, so the order of the adds above must match these indexes.
            sub_menu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.ic_mi_cuenta));
            sub_menu.getItem(1).setIcon(getResources().getDrawable(R.mipmap.ic_campana_g));
            sub_menu.getItem(2).setIcon(getResources().getDrawable(R.mipmap.ic_loro));
            sub_menu.getItem(3).setIcon(getResources().getDrawable(R.mipmap.ic_acerca_de));
            sub_menu.getItem(4).setIcon(getResources().getDrawable(R.mipmap.ic_share));
            sub_menu.getItem(5).setIcon(getResources().getDrawable(R.mipmap.ic_star));
            sub_menu.getItem(6).setIcon(getResources().getDrawable(R.mipmap.ic_contact));
        }
    }


    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    @Override
    protected void onStart() {
        // Reports the launcher activity's start time to the Firebase Performance app-start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.MainActivity");
        super.onStart();
    }
}
