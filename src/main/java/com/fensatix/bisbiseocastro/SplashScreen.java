/*
 * Runs the launch screen. It animates a progress bar, records app-start timing and reads the push
 * token. When the device is online, it queues background tasks that report the token and compare
 * server file times with dates held in `configuracion`. It also downloads the colores, farmacias,
 * centros, banner, global banner and comercios files into that store. The timestamp checks call
 * the private download helpers from their result callbacks, so those downloads join the queue
 * after the first tasks. `LongOperation` is queued last, online or offline; its callback opens
 * `MainActivity` unless a click action already opened another screen. The preferences file "IMEI"
 * is read and written by `onCreate`, `comprobarUsuario` and `ChangeNotificationIdAsync`.
 */
package com.fensatix.bisbiseocastro;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity
{
    /**
     * Passed as the last argument of `HttpRequest.makePost` for the registration request;
     * `COMPROBAR_USUARIO` plays the same role for the existing-user check.
     */
    public static final String INSERTAR_USUARIO = "data_user_settings_conf";
    public static final String COMPROBAR_USUARIO = "chek_new_user";
    Metodos metodo=new Metodos();
    protected SharedPreferences sharedpreferences;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    IntentFilter intentFilter;
    CheckConnectivity receiver;
    /**
     * Request body for the check post in `comprobarUsuario`. It starts empty and is replaced by
     * the registration fields when the server reports an error, so a retried check sends those
     * fields instead of an empty map.
     */
    LinkedHashMap<String, String> parametros =new LinkedHashMap<String, String>();
    protected Bundle savedInstanceStateAux;

    protected Usuario usuario=new Usuario();
    /**
     * Set by `comprobarUsuario`, which opens `MainActivity` when it ends with this true. It is not
     * reset on entry, so a true left by an earlier call still opens the next screen.
     */
    Boolean iniciar=false;
    /**
     * Result of `ClickActionHelper.startActivity` for a "click_action" extra; `LongOperation`
     * reads it and closes the splash without opening `MainActivity` when it is true.
     */
    boolean accionAbierta=false;
    /**
     * Registration retry counter for `comprobarUsuario`, shared across its recursive calls and
     * never reset in this class.
     */
    protected int contadorGlobal=0;
    /**
     * Store written by the download callbacks; the three timestamp checks build their own local
     * instance instead of using this field.
     */
    protected ConfiguracionSQLite configuracion;
    /**
     * Push token read in `onCreate`. It may be null, and the literal string "null" is treated the
     * same way before the token is sent.
     */
    protected String notificationToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Called before `super.onCreate`, as `onStart` and `onResume` do, so each timestamp marks
        // the start of that lifecycle callback.
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.fensatix.bisbiseocastro.SplashScreen");
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_startup);
        ProgressBar progressBar=(ProgressBar)findViewById(R.id.cargando);
        savedInstanceStateAux=savedInstanceState;
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Holds the "internet" flag written below, the "imei" value read by the HTTP calls and the
        // profile fields written by `comprobarUsuario`.
        sharedpreferences = getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        // `getToken` can return null before a token has been generated, which is why the value is
        // checked before `ChangeNotificationIdAsync` is queued.
        notificationToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("NOTIFICATION TOKEN","|"+notificationToken+"|");

        configuracion=new ConfiguracionSQLite(getApplicationContext());

        // Animates progress from 0 to 500 over five seconds, slowing toward the end. It is not
        // tied to the real work, which may finish before or after the animation.
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
        anim.setDuration(5000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();

        // Handled before any task is queued, so `accionAbierta` already holds its value when
        // `LongOperation`'s result callback reads it.
        checkIntent(getIntent());


        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Online, the flag "true" is stored and the network tasks are queued. Offline, only
        // "false" is written and the splash still moves on through `LongOperation`.
        if(Metodos.isInternetconnected(getApplicationContext()))
        {
            editor.putString("internet", "true");
            if(notificationToken!=null && !notificationToken.equals("null")) {
                new ChangeNotificationIdAsync().execute(notificationToken);
            }
            // `AsyncTask.execute` runs tasks one after another on a single background thread, so
            // these requests run in the order queued, each waiting for the previous one's network
            // call.
            new CheckLastModificationBanner().execute();
            new CheckLastModificationBannerGlobal().execute();
            new CheckLastModification().execute();
            // The URLs follow `<getUrlXml()><app code>/xml/<name>_<app code>.xml`; for an app code
            // "abc" the colours file is `<getUrlXml()>abc/xml/colores_configuracion_abc.xml`.
            // `doInBackground` reads only the first argument, so the file name passed second has
            // no effect.
            new DownloadColoresXml().execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/colores_configuracion_"+Metodos.getCodigoApp()+".xml", "colores_configuracion.xml");
            new DownloadFarmaciasXml().execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/farmacias_guardia_"+Metodos.getCodigoApp()+".xml");
            new DownloadCentrosXml().execute(Metodos.getUrlXml()+Metodos.getCodigoApp()+"/xml/centros_salud_"+Metodos.getCodigoApp()+".xml");
        }else{
            editor.putString("internet", "false");
        }
        // `apply` writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();

        // Queued behind the network tasks on the serial executor, so its 500 ms wait starts only
        // once their background work has finished.
        startHeavyProcessing();

        // This replaces the process-wide default handler, including any handler installed earlier
        // in this method. It records and logs the error, then passes it on to the replaced handler.
        final Thread.UncaughtExceptionHandler manejadorPrevio = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // `getExceptionDetails` receives this wrapper, whose cause is the original
                // throwable.
                final Exception e = new Exception(ex);
                // Reads frame 0 of the exception's stack, so it expects at least one
                // frame.
                String errorTitulo="Error en "+thread.getClass()+" ("+ex.getStackTrace()[0].getMethodName()+")";
                // The title names the thread's class, not its name. A throwable without a message
                // adds the text "null" to the subtitle, because string concatenation turns null
                // into that word.
                String errorSubtitulo=ex.getMessage()+" || "+Metodos.getExceptionDetails(SplashScreen.this,e);
                // `addError` gets a third argument of 0, as in the other error paths of this
                // class.
                metodo.addError(errorTitulo, errorSubtitulo, 0);
                ex.printStackTrace();
                Log.e("EEEEEEE","QUE AY UN ERROR");
                // With no earlier default handler, the throwable is only recorded and logged here.
                if (manejadorPrevio != null) {
                    manejadorPrevio.uncaughtException(thread, ex);
                }
            }
        });

    }
    /**
     * Intents without a "click_action" extra leave `accionAbierta` untouched. Otherwise the action
     * string and the extras bundle go to `ClickActionHelper`, and its boolean result replaces
     * `accionAbierta`.
     */
    public void checkIntent(Intent intent){
        if(intent.hasExtra("click_action")){
            accionAbierta = ClickActionHelper.startActivity(intent.getStringExtra("click_action"),intent.getExtras() , this);
        }
    }

    private void startHeavyProcessing(){
        new LongOperation().execute("");
    }
    /**
     * Called from `CheckLastModificationBanner` when the server banner file is newer or the stored
     * date cannot be parsed. The download is queued behind whatever tasks are still on the serial
     * executor, so it can run after the splash has closed.
     */
    private void downloadFileBanner() {
        String url =Metodos.getUrlXml()+Metodos.getCodigoApp()+"/json/banner_"+Metodos.getCodigoApp()+".json";
        Log.e("URL banneer", url);
        new DownloadBannerJsonAsync().execute(url, "banner.json");
    }
    /**
     * Global-banner counterpart of `downloadFileBanner`, called only from
     * `CheckLastModificationBannerGlobal` under the same conditions.
     */
    private void downloadFileBannerGlobal() {
        String url =Metodos.getUrlXml()+Metodos.getCodigoApp()+"/json/banner_global_"+Metodos.getCodigoApp()+".json";
        Log.e("URL banneer", url);
        new DownloadBannerGlobalJsonAsync().execute(url, "banner_global.json");
    }
    /**
     * Called from `CheckLastModification` on a newer server date and also on any failure to read
     * or parse either date.
     */
    private void downloadJsonComercios() {
        String url = Metodos.getUrlXml()+Metodos.getCodigoApp()+"/json/comercios_"+Metodos.getCodigoApp()+".json";
        new DownloadFiltroComerciosJson().execute(url, "comercios.json");
    }


    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // `setIntent` is not called, so `getIntent()` in `LongOperation` still returns the launch
        // intent; from a new intent only its "click_action" takes effect.
        checkIntent(intent);
    }
    /**
     * Fetches the colour XML text in the background and stores it with
     * `configuracion.updateColores` on the main thread. The other `Download*` classes here follow
     * the same pattern with a different update method.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadColoresXml extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            // Returns the remote content as text, which `onPostExecute` receives as `file_url`; an
            // empty string is treated as nothing fetched and skips the update.
            return Metodos.getRemoteFilePrive(f_url[0]);
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {
                // A null or empty result from `comprobarTabla` means the table must be initialised
                // before storing the content. An existing table is updated directly.
                Vector<String> vector=configuracion.comprobarTabla();;
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {
                        configuracion.updateColores(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {
                        configuracion.updateColores(file_url);
                    }
                }
            }
            catch(Exception e)
            {
                // A failure in the check or the update re-initialises the table and tries the
                // update once more.
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateColores(file_url);
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * Same flow as `DownloadColoresXml`, storing the centros XML through `updateCentros`.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadCentrosXml extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            return Metodos.getRemoteFilePrive(f_url[0]);
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {
                Vector<String> vector=configuracion.comprobarTabla();;
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {

                        configuracion.updateCentros(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {

                        configuracion.updateCentros(file_url);
                    }
                }
            }
            catch(Exception e)
            {
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateCentros(file_url);
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs its HTTP posts synchronously, so it must be called off the main thread. It checks the
     * user, registers a new one when the check reports an error and retries registration
     * recursively. Each call ends by opening `MainActivity` if `iniciar` is true.
     */
    protected void comprobarUsuario(String comprobarUsuario)
    {
        try
        {
            String resultado="";
            // The reply must be a JSON array whose first element is a string holding a JSON
            // object. An empty reply skips parsing and leaves `iniciar` as it was.
            resultado= HttpRequest.makePost(comprobarUsuario,parametros,COMPROBAR_USUARIO);
            if(!resultado.equals(""))
            {
                try
                {
                    JSONArray respuesta = new JSONArray(resultado);
                    String result = respuesta.getString(0);
                    JSONObject obj =new JSONObject(result);
                    // Any "error" value other than "no" leads to registration; a reply without an
                    // "error" key throws `JSONException`, which is only logged below.
                    if(!obj.getString("error").equals("no"))
                    {
                        SharedPreferences imeisp = this.getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
                        // `data` and `key` get fresh random hashes on each attempt, and `serial`
                        // is the stored "imei", or "" when none is stored.
                        parametros =new LinkedHashMap<String, String>();
                        parametros.put("name", "Nombre Ficticio Ejemplo");
                        parametros.put("data", Metodos.getHashAleatorio());
                        parametros.put("spam", "");
                        parametros.put("key", Metodos.getHashAleatorio());
                        parametros.put("serial", imeisp.getString("imei",""));
                        parametros.put("hash", "");
                        parametros.put("app", Metodos.getCodigoApp());
                        parametros.put("token",notificationToken);
                        try
                        {
                            // Expects one JSON object with a boolean "resultado"; true lets the
                            // app start.
                            String resultado1 = HttpRequest.makePost(Metodos.getUrlApi()+"new_user", parametros, INSERTAR_USUARIO);
                           Log.e("Comprobando usuario","Comprobando, Linea 468=>"+resultado1);

                            obj=new JSONObject(resultado1);
                            if(Boolean.valueOf(obj.getBoolean("resultado")))
                            {
                                iniciar=true;
                            }
                            else
                            {
                                iniciar=false;
                                // Starting from 0, four failed registrations move the counter 0→1,
                                // 1→2, 2→3 and 3→4, each time calling the whole check again. The
                                // next failure finds 4 and starts the app anyway.
                                if(contadorGlobal<=3)
                                {
                                    contadorGlobal+=1;
                                    comprobarUsuario(comprobarUsuario);
                                }else{
                                    iniciar=true;
                                }

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // The title format is "Error en <exception class> (<method of the top
                            // stack frame>)", the same as in the other two catch blocks of this
                            // method.
                            String errorTitulo="Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                            String errorSubtitulo=e.getMessage();
                            metodo.addError(errorTitulo, errorSubtitulo, 0);

                        }
                    }
                    else
                    {
                        // A known user with an empty name gets a placeholder name, and no other
                        // profile keys are written.
                        if(obj.getString("nombre")==null || obj.getString("nombre").equals(""))
                        {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            usuario.setNombre("Usuario no registrado");
                            editor.putString("nombre", "Usuario no registrado");
                            editor.apply();
                        }
                        else
                        {
                            usuario.setNombre(obj.getString("nombre"));
                            usuario.setImagen(obj.getString("imgPerfil"));
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // Profile fields are copied into the "IMEI" preferences, with
                            // `imgPerfil` stored under "img". A missing key throws
                            // `JSONException`, and the catch below logs it without setting
                            // `iniciar`.
                            editor.putString("id", obj.getString("id"));
                            editor.putString("nombre", obj.getString("nombre"));
                            editor.putString("email", obj.getString("email"));
                            editor.putString("tel", obj.getString("tel"));
                            editor.putString("img", obj.getString("imgPerfil"));
                            editor.apply();

                        }
                        iniciar=true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String errorTitulo="Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String errorSubtitulo=e.getMessage();
                    metodo.addError(errorTitulo, errorSubtitulo, 0);


                }
            }


        } catch (IOException e) {
                e.printStackTrace();
                String errorTitulo="Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String errorSubtitulo=e.getMessage();
                metodo.addError(errorTitulo, errorSubtitulo, 0);

        }
        Log.e("INICIALIZANDO","|"+iniciar+"|");
        // Calling `finish` after `startActivity` removes the splash, so Back from `MainActivity`
        // does not return to it.
        if (iniciar) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.fensatix.bisbiseocastro.SplashScreen");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Timing marker placed before `super`, matching the calls in `onCreate` and `onResume`.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.SplashScreen");
        super.onStart();
    }
    /**
     * Same flow as `DownloadColoresXml`, storing the farmacias XML through `updateFarmacias`.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFarmaciasXml extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            return Metodos.getRemoteFilePrive(f_url[0]);

        }
        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {

                Vector<String> vector=configuracion.comprobarTabla();;
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {
                        configuracion.updateFarmacias(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {
                        configuracion.updateFarmacias(file_url);
                    }
                }
            }
            catch(Exception e)
            {
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateFarmacias(file_url);
                }
                e.printStackTrace();
            }
        }

    }
    /**
     * Same flow as `DownloadColoresXml` for the comercios JSON, which is queued only by
     * `downloadJsonComercios`.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFiltroComerciosJson extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            return Metodos.getRemoteFilePrive(f_url[0]);

        }
        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {
                Vector<String> vector=configuracion.comprobarTabla();;
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {
                        configuracion.updateComercios(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {
                        configuracion.updateComercios(file_url);
                    }
                }

            } catch(Exception e)
            {
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateComercios(file_url);
                }
                e.printStackTrace();
            }

        }

    }
    /**
     * Same flow as `DownloadColoresXml` for the global banner JSON, queued only by
     * `downloadFileBannerGlobal`.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadBannerGlobalJsonAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            return Metodos.getRemoteFilePrive(f_url[0]);
        }
        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {
                Vector<String> vector=configuracion.comprobarTabla();
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {
                        configuracion.updateBannerGlobal(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {
                        configuracion.updateBannerGlobal(file_url);
                    }
                }
            }
            catch(Exception e)
            {
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateBannerGlobal(file_url);
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * Same flow as `DownloadColoresXml` for the banner JSON, queued only by `downloadFileBanner`.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadBannerJsonAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url)
        {
            return Metodos.getRemoteFilePrive(f_url[0]);
        }
        @Override
        protected void onPostExecute(String file_url)
        {
            try
            {
                Vector<String> vector=configuracion.comprobarTabla();
                if(vector==null || vector.size()==0 || vector.size()<1)
                {
                    configuracion.inicializarTabla();
                    if(!file_url.equals("")) {
                        configuracion.updateBanner(file_url);
                    }
                }
                else
                {
                    if(!file_url.equals("")) {
                        configuracion.updateBanner(file_url);
                    }
                }
            }
            catch(Exception e)
            {
                configuracion.inicializarTabla();
                if(!file_url.equals("")) {
                    configuracion.updateBanner(file_url);
                }
                e.printStackTrace();
            }
        }
    }
    /**
     * Asks the server for the comercios file time and compares it with the date at index 17 of
     * `configuracion.comprobarTabla()`. A strictly later server time, or any failure to read
     * either date, queues `downloadJsonComercios`.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckLastModification extends AsyncTask<String, Integer, String>
    {

        @Override
        protected String doInBackground(String... sUrl)
        {
            String resultado="";
            String url= Metodos.getUrlApi()+"check_file_time";
            LinkedHashMap<String, String> parametros=new LinkedHashMap<String, String>();
            // Only the third `makePost` argument differs between the three check tasks; `id` and
            // `app` are the same in each.
            parametros.put("id", "395456");
            parametros.put("app", Metodos.getCodigoApp());
            try {
                resultado =HttpRequest.makePost(url,parametros,"check_commerce_file_time");

            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an `IOException` the empty string is returned, which fails to parse in
            // `onPostExecute`.
            return resultado;
        }
        @Override
        protected void onPostExecute(String fechaServidor)
        {
             Log.e("LA FECHA ES", fechaServidor);

            ConfiguracionSQLite configuracion=new ConfiguracionSQLite(getApplicationContext());
            Vector<String> resultado=configuracion.comprobarTabla();
            try
            {
                // Throws when the vector is null or has fewer than 18 entries; the outer catch
                // then queues the download.
                String fechaDispositivo=resultado.elementAt(17);
                 Log.e("LA FECHA ES", fechaDispositivo);
                // Both dates are parsed with the same pattern and default time zone, so they
                // compare consistently. A server time one second after the stored one triggers the
                // download; equal times do not, since `after` is strict.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try
                {
                    Date servidor = sdf.parse(fechaServidor);
                    try
                    {
                        Date dispositivo = sdf.parse(fechaDispositivo);
                        if(servidor.after(dispositivo))
                        {
                            downloadJsonComercios();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        downloadJsonComercios();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Unlike the banner checks, an unparseable server date, including "" after a
                    // failed request, still queues the download.
                    downloadJsonComercios();
                }
            } catch (Exception e)
            {
                downloadJsonComercios();
                e.printStackTrace();
            }



        }
    }
    /**
     * Waits 500 ms on the serial task thread, then opens MainActivity, unless a "click_action"
     * extra already opened another activity, and finishes this activity.
     * The returned string is not used.
     */
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                    e.printStackTrace();
                }


            return "whatever result you have";
        }
        @Override
        protected void onPostExecute(String result) {

            Log.e("ACCIONES","|"+getIntent().getStringExtra("accion")+"|");
            // True when a click action opened another screen from `onCreate` or `onNewIntent`. The
            // splash then closes without opening `MainActivity`.
            if(accionAbierta){
                finish();
                return;
            }

            Intent i;
            // With extras, only 17 listed keys are forwarded as strings and the rest are dropped.
            // For extras {noticias="12", other=5}, `MainActivity` receives just noticias="12".
            if(getIntent().getExtras()!=null ){
                Bundle bundle=getIntent().getExtras();
                i =new Intent(SplashScreen.this,MainActivity.class);

                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Log.e("Bundle Debug", key + " = \"" + bundle.get(key) + "\"");
                        if(key.equals("ofertas") || key.equals("cuenta") || key.equals("comercios") || key.equals("noticias_semanales") || key.equals("noticias") || key.equals("eventos") || key.equals("avisos") || key.equals("ficha_evento") || key.equals("ficha_noticia") || key.equals("ficha_comercio") || key.equals("ficha_oferta") || key.equals("ficha_aviso") || key.equals("ficha_categoria_mapa") || key.equals("noticias_sn_politica")|| key.equals("noticias_sn_comercios")|| key.equals("noticias_sn_asociaciones")|| key.equals("noticias_sn")){
                            // `Objects` exists from API 19, hence the KITKAT check.
                            // `Objects.toString(value, null)` keeps null as null and turns other
                            // values into their `toString` text. On older versions the value is
                            // cast to `String`, which throws `ClassCastException` for a non-string
                            // such as an `Integer`.
                            i.putExtra(key,Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? Objects.toString(bundle.get(key),null) : (String)bundle.get(key));

                        }
                    }
                }
                startActivity(i);
                finish();
            }else{
                // Without extras, `MainActivity` starts with a plain intent.
                i=new Intent(SplashScreen.this,MainActivity.class);
                startActivity(i);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }
    }
    /**
     * Same request as `CheckLastModification`, with the banner tag and the stored date at index
     * 19. A download happens only when the server date is newer or the stored date is unparseable.
     * A failed request, an unparseable server date, a null vector or fewer than 20 entries
     * download nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckLastModificationBanner extends AsyncTask<String, Integer, String>
   {

       @Override
       protected String doInBackground(String... sUrl)
       {
           String resultado="";
           String url= Metodos.getUrlApi()+"check_file_time";
           LinkedHashMap<String, String> parametros=new LinkedHashMap<String, String>();
           parametros.put("id", "395456");
           parametros.put("app", Metodos.getCodigoApp());
           try {
               resultado =HttpRequest.makePost(url,parametros,"check_banner_file_time");

           } catch (IOException e) {
               e.printStackTrace();
           }
           return resultado;
       }
       @Override
       protected void onPostExecute(String fechaServidor)
       {
            Log.e("LA FECHA 1 ES", fechaServidor);

           ConfiguracionSQLite configuracion=new ConfiguracionSQLite(getApplicationContext());
           Vector<String> resultado=configuracion.comprobarTabla();
           try
           {
               String fechaDispositivo=resultado.elementAt(19);
              Log.e("LA FECHA 2 ES", "|"+fechaDispositivo+"|");
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               try
               {
                   Date servidor = sdf.parse(fechaServidor);
                   try
                   {
                       Date dispositivo = sdf.parse(fechaDispositivo);
                       if(servidor.after(dispositivo))
                       {
                           downloadFileBanner();
                       }
                   } catch (Exception e)
                   {
                       e.printStackTrace();
                       downloadFileBanner();
                   }
               } catch (Exception e)
               {
                   e.printStackTrace();
               }
           } catch (Exception e)
           {
               e.printStackTrace();
           }
       }
   }
   /**
    * Global banner variant of `CheckLastModificationBanner`, comparing against index 21 and
    * calling `downloadFileBannerGlobal`. It has the same cases in which nothing is downloaded.
    */
   @SuppressLint("StaticFieldLeak")
   private class CheckLastModificationBannerGlobal extends AsyncTask<String, Integer, String>
   {
       @Override
       protected String doInBackground(String... sUrl)
       {
           String resultado="";
           String url= Metodos.getUrlApi()+"check_file_time";
           LinkedHashMap<String, String> parametros=new LinkedHashMap<String, String>();
           parametros.put("id", "395456");
           parametros.put("app", Metodos.getCodigoApp());
           try {
               resultado =HttpRequest.makePost(url,parametros,"check_banner_global_file_time");

           } catch (IOException e) {
               e.printStackTrace();
           }
           return resultado;
       }
       @Override
       protected void onPostExecute(String fechaServidor)
       {
          Log.e("LA FECHA 1 ES", fechaServidor);

           ConfiguracionSQLite configuracion=new ConfiguracionSQLite(getApplicationContext());
           Vector<String> resultado=configuracion.comprobarTabla();
           try
           {
               String fechaDispositivo=resultado.elementAt(21);
               Log.e("LA FECHA 2 ES", "|"+fechaDispositivo+"|");
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               try
               {
                   Date servidor = sdf.parse(fechaServidor);
                   try
                   {
                       Date dispositivo = sdf.parse(fechaDispositivo);
                       // A strictly later server time triggers the download; an equal time keeps
                       // the stored file.
                       if(servidor.after(dispositivo))
                       {
                           downloadFileBannerGlobal();
                       }
                   } catch (Exception e)
                   {
                       e.printStackTrace();
                       downloadFileBannerGlobal();
                   }
               } catch (Exception e)
               {
                   e.printStackTrace();
               }
           } catch (Exception e)
           {
               e.printStackTrace();
           }
       }
   }
   /**
    * Sends the push token, passed as the first `execute` argument, to the "change_id" endpoint
    * with a random "title" hash and the stored "imei" as "hash". The reply is only logged, since
    * `onPostExecute` does nothing.
    */
   @SuppressLint("StaticFieldLeak")
   private class ChangeNotificationIdAsync extends AsyncTask<String, Integer, String>
   {
       @Override
       protected String doInBackground(String... id)
       {
           SharedPreferences imeisp = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
           String resultado="";
           String url= Metodos.getUrlApi()+"change_id";
           LinkedHashMap<String, String> parametros1=new LinkedHashMap<String, String>();
           parametros1.put("id", "395456");
           parametros1.put("title", Metodos.getHashAleatorio());
           parametros1.put("registration", id[0]);
           // An empty string is sent when no "imei" has been stored in the preferences file.
           parametros1.put("hash", imeisp.getString("imei",""));


           try {
               resultado =HttpRequest.makePost(url,parametros1,"change_notification_id");
              Log.e("RESULTADO","Linea=> 416=>"+parametros1.toString());
               Log.e("RESULTADO","Linea=> 417=>"+resultado);
           } catch (IOException e) {
               e.printStackTrace();
           }
           return resultado;
       }
       @Override
       protected void onPostExecute(String file_url)
       {

       }
   }
}
