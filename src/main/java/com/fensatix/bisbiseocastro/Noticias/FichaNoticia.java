/*
 * Shows one news item whose hash arrives in the query string of the launching intent's data URI.
 * onCreate decodes the value after "noticia=" and posts it to the API through GetInfoNoticiaAsync,
 * then fills the title, text, date, author avatar and a screen-wide image from the JSON reply. The
 * share buttons are hidden in that step, but their handlers record a statistic through
 * MainActivity.addEstadistica and then start a share intent or, for the camera, save a PNG of a
 * view. A connectivity receiver is registered in onResume and unregistered in onPause.
 * IsFullRegisterAsync checks registration by IMEI and opens either the form or a registration
 * prompt.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FichaNoticia extends AppCompatActivity {

    //Variables para el receptor de conectividad
    CheckConnectivity receiver;
    /**
     * Built in onCreate and used by the registerReceiver call in onResume and the
     * unregisterReceiver call in onPause.
     */
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * idNoticia, noticia, titulo and contenido are set only when the JSON reply arrives; share
     * handlers run before that see null.
     */
    String idNoticia;
    JSONObject noticia;
    String urlNoticia;
    String titulo;
    String contenido;
    Metodos metodo = new Metodos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //FIRE BASE PERFORMANCE START
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Noticias.FichaNoticia");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ficha_noticia);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //CREAR EL INTENT DEL CONNECT

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        //OBTENER ALTURA PANTALLA
        final Double alturaPantalla = Metodos.getScreenHeight(getApplicationContext());
        final Double anchuraPantalla = Metodos.getScreenWidth(getApplicationContext());

        //CONTROL DEL INTERNET
        if (Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        //POR DEFECTO OCULTAR VENTANA DE MAPA

        findViewById(R.id.mapView).setVisibility(View.GONE);


        //OBTENER INFORMACIÓN DE LA NOTICIA
        urlNoticia = getIntent().getDataString();


        //Obtener hash
        String[] hash = urlNoticia.split("\\?");
        // contains accepts "noticia" anywhere in the query, not only as the first key; with no
        // query the request is never made.
        if (hash.length > 1 && hash[1].contains("noticia")){

            String hashDecode = Metodos.decodificarBase64(hash[1].split("=")[1]);

            Log.e("HASH", hashDecode);

            //OBTENER LA INFORMACIÓN

            new GetInfoNoticiaAsync() {
                @Override
                protected void onPostExecute(String result) {
                    // Starts at the full screen height and stays there when the reply has no
                    // usable size.
                    Double alturaImagen = alturaPantalla;

                    try {

                        // onPostExecute receives the POST result on the main thread. The result is null when the
                        // request threw IOException, and building the JSONObject then fails into the catch
                        // below.
                        Log.e("JSON", "|"+result+"|");
                        noticia = new JSONObject(result);

                        // getString throws JSONException when a key is missing, so a single
                        // missing field skips the rest of the fill and ends in the catch at the
                        // bottom.
                        idNoticia = noticia.getString("id");
                        titulo = noticia.getString("titulo");
                        contenido = noticia.getString("desc");
                        // The values of "enlace" and "estado" are discarded; these calls only make
                        // a missing key throw.
                        noticia.getString("enlace");
                        String imagen = noticia.getString("imagen");
                        String fecha = noticia.getString("fecha");
                        String autor = noticia.getString("autor");
                        noticia.getString("estado");

                        // These locals shadow the fields titulo and contenido, which is why the
                        // text is set through FichaNoticia.this below.
                        TextView titulo = (TextView) findViewById(R.id.titulo);
                        TextView contenido = (TextView) findViewById(R.id.contenido);
                        TextView fechaFicha = (TextView) findViewById(R.id.fecha);
                        TextView autorFicha = (TextView) findViewById(R.id.autor);
                        ImageView imagenFicha = (ImageView) findViewById(R.id.imagen);
                        ImageView logoFicha = (ImageView) findViewById(R.id.logo);
                        Button btnFacebook = (Button) findViewById(R.id.btnFacebook);
                        Button btnTwitter = (Button) findViewById(R.id.btnTwitter);
                        Button btnCamera = (Button) findViewById(R.id.btnCamera);
                        Button btnWhatsapp = (Button) findViewById(R.id.btnWhatsapp);

                        // The share controls are hidden whenever the reply parses this far.
                        btnFacebook.setVisibility(View.GONE);
                        btnTwitter.setVisibility(View.GONE);
                        btnCamera.setVisibility(View.GONE);
                        btnWhatsapp.setVisibility(View.GONE);
                        findViewById(R.id.txtCompartir).setVisibility(View.GONE);

                        //PONER LA IMAGEN DEL LOGO
                        if(!autor.isEmpty()){
                            // The author's first letter, upper-cased, chooses the avatar image;
                            // "maria" loads M.png.
                            String inicialLogo = autor.substring(0,1).toUpperCase();
                            Picasso.with(getApplicationContext()).load("https://app.noticias.example/img/avatares/"+inicialLogo+".png").placeholder(R.drawable.placeholder).into(logoFicha);
                        }


                        titulo.setText(FichaNoticia.this.titulo);
                        contenido.setText(FichaNoticia.this.contenido);
                        fechaFicha.setText(fecha);
                        autorFicha.setText(autor);

                        //NUEVO TRATAMIENTO DE LAS IMAGENES
                        String anchoImagen = noticia.getString("ancho");
                        String altoImagen = noticia.getString("alto");

                        //COMPROBAR SI LA NOTICIA TIENE IMAGEN
                        if (imagen != null && !imagen.trim().equals("") && !imagen.trim().equals("http://app.noticias.example/") ){

                            if (anchoImagen != null){

                                //OBTENER LOS VALORES
                                Double ancho = 0.0;
                                Double alto = 0.0;

                                // An empty size leaves 0.0; a non-numeric one throws
                                // NumberFormatException into the catch below.
                                if (!anchoImagen.equals("")){
                                    ancho = Double.valueOf(Integer.parseInt(anchoImagen));
                                }

                                if (!altoImagen.equals("")){
                                    alto = Double.valueOf(Integer.parseInt(altoImagen));
                                }

                                //CALCULAR ALTURA DE LA IMAGEN
                                alturaImagen = Metodos.calcularHeightImagen(anchuraPantalla, alturaImagen, ancho, alto);
                                imagenFicha.getLayoutParams().height = alturaImagen.intValue();
                                imagenFicha.getLayoutParams().width = anchuraPantalla.intValue();

                            }

                            //PONER LA IMAGEN
                            if (imagen != null && !imagen.isEmpty()){
                                // Resized to the same box as the layout, then centerCrop fills it
                                // and crops what overflows.
                                Picasso.with(getApplicationContext()).load(imagen).placeholder(R.drawable.placeholder).resize(anchuraPantalla.intValue(), alturaImagen.intValue()).centerCrop().into(imagenFicha);
                            }
                        } else {
                            imagenFicha.setVisibility(View.GONE);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the fill hides the grey overlay view.
                        findViewById(R.id.view).setVisibility(View.GONE);
                    }
                }
            }.execute(hashDecode);

        }



        //SHOW BUTTON BACK TOOLBAR
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Ficha Noticia");
        }
    }

    /*******************************************************************************************************************************************************************************************
     * Acciones de los botones de compartir
     * *****************************************************************************************************************************************************************************************/
    public void onButtonCameraPressed(int position, final View v) {

        //Obtenemos permisos
        requestStoragePermission();

        //Contar estadisticas
        MainActivity actividadPrincipal = new MainActivity();
        // Counted before the capture, so it is recorded even if saving fails.
        actividadPrincipal.addEstadistica("2", idNoticia, "3", "2", getApplicationContext()); //2 - noticia, 3 compartir, 2 = obtener imagen

        //PONER LA IMAGEN GRIS
        findViewById(R.id.view).setVisibility(View.VISIBLE);


        //INICIAR EL TEMA
        final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.sonido);
        // Fades the grey overlay from opaque to clear over 500 ms. The capture runs when the fade
        // starts, and the overlay is shown again when it ends.
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(500L);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnonymousAnimation) {}

            public void onAnimationStart(Animation paramAnonymousAnimation) {

                //OCULTAR VIEW
                findViewById(R.id.view).setVisibility(View.GONE);

                //PLAY TEMA
                mediaPlayer.start();
                //guardamos la imagen
                Bitmap imagen = getBitmapFromView(v);
                Bitmap imagenMarcaAgua = Metodos.writeTextOnDrawable(imagen, getResources(), getApplicationContext());

                String nombreDescarga = Metodos.filterNameTitulo(titulo);
                // A name equal to the text "null" makes the file name fall back to the news
                // content.
                if(nombreDescarga.equals("null")){
                    nombreDescarga = Metodos.filterNameTitulo(contenido);
                }
                // Longer names are cut to 15 characters, giving "Rss_" + 15 characters + ".png".
                if(nombreDescarga.length() > 15)
                {
                    nombreDescarga = nombreDescarga.substring(0,15);
                }
                String miFichero = "Rss_"+nombreDescarga+".png";

                File fichero;

                // Uses the AppNoticias folder on external storage when it is both writable and
                // readable; otherwise it uses the app's internal files directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {

                    File ruta_sd = Environment.getExternalStorageDirectory();

                    File f = new File(ruta_sd.getAbsolutePath() + "/AppNoticias/");
                    f.mkdirs();

                    fichero = new File(f, miFichero);

                } else {

                    Context context = getApplicationContext();
                    File f = new File(context.getFilesDir().getAbsolutePath());
                    f.mkdirs();
                    fichero = new File(context.getFilesDir(), miFichero);
                }

                try {

                    // The inner finally closes the stream even when compress throws. The outer
                    // catch logs the error and returns, so the gallery is not updated.
                    OutputStream fOutputStream = new FileOutputStream(fichero);
                    try {
                        imagenMarcaAgua.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

                        fOutputStream.flush();
                    } finally {
                        fOutputStream.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                    String message = e.getMessage();
                    metodo.addError(mensajeError, message, 0);
                    return;
                }

                // Runs only when writing the file succeeded above.
                Metodos.addImageToGallery(fichero.getAbsolutePath(), getApplicationContext());

            }

            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                // The player is stopped and released after each fade so players do not pile up
                // across presses.
                mediaPlayer.stop();
                mediaPlayer.release();
                findViewById(R.id.view).setVisibility(View.VISIBLE);

            }
        });
        findViewById(R.id.view).startAnimation(alpha);
    }

    public void onButtonTwitterPressed(int position){

        // Only "url" carries data; the other keys are passed empty to the Metodos intent builders.
        Map<String, String> datosCompartir = new HashMap<String, String>();

        datosCompartir.put("texto", "");
        datosCompartir.put("imagen", "");
        datosCompartir.put("url", urlNoticia);
        datosCompartir.put("usuario", "");

        //Contar estadisticas
        MainActivity actividadPrincipal = new MainActivity();
        actividadPrincipal.addEstadistica("2", idNoticia, "3", "3", getApplicationContext()); //2 - noticia, 3 compartir, 3 twitter


        //COMPROBAR SI TWITTER ESTA INSTALADO
        if (Metodos.getTwitterIntent(getApplicationContext(), datosCompartir) != null){
            startActivity(Metodos.getTwitterIntent(getApplicationContext(), datosCompartir));

        }

    }


    public void onButtonWhatsappPressed(int position){

        Map<String, String> datosCompartir = new HashMap<String, String>();

        datosCompartir.put("texto", "");
        datosCompartir.put("imagen", "");
        datosCompartir.put("url", urlNoticia);
        datosCompartir.put("usuario", "");

        //Contar estadisticas
        MainActivity actividadPrincipal = new MainActivity();
        // Same first three arguments as the other share handlers; only the last one ("5") differs.
        actividadPrincipal.addEstadistica("2", idNoticia, "3", "5", getApplicationContext());

        // A null intent makes the press do nothing beyond the statistic.
        if (Metodos.getWhatsappIntent(getApplicationContext(), datosCompartir) != null){
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(), datosCompartir));

        }

    }


    public void onButtonFacebookPressed(int position){
        Map<String, String> datosCompartir = new HashMap<String, String>();

        datosCompartir.put("texto", "");
        datosCompartir.put("imagen", "");
        datosCompartir.put("url", urlNoticia);
        datosCompartir.put("usuario", "");

        //Contar estadisticas
        MainActivity actividadPrincipal = new MainActivity();
        actividadPrincipal.addEstadistica("2", idNoticia, "3", "4", getApplicationContext());

        // A null intent makes the press do nothing beyond the statistic.
        if (Metodos.getFacebookIntent(getApplicationContext(), datosCompartir) != null){
            startActivity(Metodos.getFacebookIntent(getApplicationContext(), datosCompartir));

        }


    }

    public static Bitmap getBitmapFromView(View view) {
        // The bitmap matches the view's current width and height, so a view that has not been laid
        // out yet, with zero size, makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is painted first, or white when there is none, so transparent parts of
        // the view come out white in the PNG.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }


    /*******************************************************************************************************************************************************************************************
     * Funciones de permisos para Android
     * *****************************************************************************************************************************************************************************************/
    private void requestStoragePermission(){ //FALTA PONER LOS PERMISOS PARA EXPLICAR ESPECIFICAMENTE PARA QUE SE VAN A USAR LOS PERMISOS
        // Runtime permissions apply only from API 23. The request is asynchronous and the caller
        // does not wait for the answer; 123 identifies this request in the result callback.
        if (Build.VERSION.SDK_INT >= 23){

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }


    @Override
    protected void onResume() {
        //FIRE BASE PERFORMANCE RESUME
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Noticias.FichaNoticia");
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver is registered only while the
        // activity is in the foreground.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The toolbar's Up arrow behaves exactly like Back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    @Override
    protected void onStart() {
        //FIRE BASE PERFORMANCE START
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Noticias.FichaNoticia");
        super.onStart();
    }

    /*******************************************************************************************************************************************************************************************
     * Funciones asincronas
     * *****************************************************************************************************************************************************************************************/
    @SuppressLint("StaticFieldLeak")
    private class GetInfoNoticiaAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // A fixed coordinate and phone number are sent with the news hash and the app code;
            // only the coordinate is base64-encoded here.
            String coordenada = "42.365645,-5.363241";
            String coordenadaCodificada = Metodos.codificarBase64(coordenada);

            String codigoBase64 = params[0]; //obtener hash de noticia
            String token = Metodos.getCodigoApp(); //CODIGO DE LA APP
            String url = Metodos.getUrlApi() + "info_news";
            String tlf = "900000002";

            String salida = null;

            // LinkedHashMap keeps the POST parameters in insertion order.
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<String, String>();

            postDataParams.put("coordenada", coordenadaCodificada);
            postDataParams.put("telefono", tlf);
            postDataParams.put("codigo", codigoBase64);
            postDataParams.put("app", token);

            try {
                // salida stays null on IOException, so onPostExecute fails to build the
                // JSONObject.
                salida = HttpRequest.makePost(url, postDataParams, "get_notice_hash");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return salida;
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // Falls back to the original URL when the shortener returns null or an empty string.
            String result = GoogleUrlShortener.shorten(params[0], getApplicationContext());

            if (result != null && !result.equals("")){
                return result;
            } else {
                return params[0];
            }

        }
    }


    /*******************************************************************************************************************************************************************************************
     * Clases privadas
     * *****************************************************************************************************************************************************************************************/

    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            String url = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> postDataParams = new LinkedHashMap<String, String>();


            SharedPreferences sp = getApplicationContext().getSharedPreferences("IMEI", MODE_PRIVATE);
            String IMEI = sp.getString("imei", "");

            // A missing, empty or "Emulator99" IMEI counts as not registered without any network
            // call.
            if (IMEI == null || IMEI.equals("Emulator99") || IMEI.equals("")){
                return false;
            }

            postDataParams.put("telefono", "900000001");
            postDataParams.put("codigo", IMEI);
            postDataParams.put("app", Metodos.getCodigoApp());

            try {
                // Both exception branches below log the error and fall through to false.
                return HttpRequest.comprobarUsuarioRegistrado(url, postDataParams, "chek_new_user");
            } catch (IOException e) {
                e.printStackTrace();
                String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String message = e.getMessage();
                metodo.addError(mensajeError, message, 0);
            } catch (JSONException e) {
                e.printStackTrace();
                String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String message = e.getMessage();
                metodo.addError(mensajeError, message, 0);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean jsonObject) {

            // True opens the news form; false shows a dialog whose Accept opens RegistroUsuario
            // and whose Cancel only closes it.
            if (jsonObject){

                Intent intent = new Intent(FichaNoticia.this, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Noticias"); //Pantalla anterior
                intent.putExtra("tipo", "Noticias");
                startActivity(intent);

            } else {

                new AlertDialog.Builder(FichaNoticia.this)
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //SEGUIR Y MOSTRAR LA PANTALLA DE REGISTRO

                                Intent intent = new Intent(FichaNoticia.this, RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta"); //Pantalla anterior
                                intent.putExtra("tipo", "Noticias");
                                startActivity(intent);



                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //NO HACER NADA
                            }
                        })
                        .setIcon(R.drawable.bocadillo)
                        .show();
            }
        }
    }

}
