/*
 * Shows one notice that was opened from a link. onCreate takes a Base64 code from the link's
 * query, decodes it, and GetInfoAvisoAsync posts it to the API in the background. The anonymous
 * onPostExecute then parses the JSON reply and fills in the title, text, date, author avatar and a
 * screen-sized picture. The id, title and text it parses are stored in fields that the camera and
 * share handlers read later, so those handlers see nulls until the reply has arrived. The camera
 * handler captures a view as a PNG behind a short fade and sound. A connectivity receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.fensatix.bisbiseocastro.Avisos;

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

/**
 * Ficha de un aviso. Botones para compartir en Twitter, Facebook, WhatsApp y guardar la imagen.
 */
public class FichaAviso extends AppCompatActivity {
    /**
     * Used only to report caught exceptions through addError, from the image save and from the
     * registration check.
     */
    Metodos metodo = new Metodos();
    /**
     * Built once in onCreate so that every onResume registers the receiver with the same
     * connectivity action.
     */
    IntentFilter intentFilter;
    //Variables para el check de internet
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Created in onCreate, so it is non-null whenever onResume and onPause register and unregister
     * it.
     */
    CheckConnectivity receiver;

    /**
     * Set by the notice reply, together with contenido, idAviso and aviso below; each stays null
     * until that reply is parsed, or for good if parsing fails.
     */
    String titulo;
    String contenido;
    /**
     * Holds the full link that opened the screen, is set synchronously in onCreate, and is the URL
     * that every share handler sends.
     */
    String urlAviso;
    String idAviso;
    JSONObject aviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for Firebase Performance start-up tracing; onStart
        // and onResume record their own times.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Avisos.FichaAviso");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ficha_aviso);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();


        //Comprobación de la conexión a internet
        if (!Metodos.isInternetconnected(getApplicationContext())) {
            // Sets only the offline panel's state at creation, from a single connectivity check.
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }
        // The map view is hidden for every notice.
        findViewById(R.id.mapView).setVisibility(View.GONE);

        // This screen is opened from a link with a data URI that contains a '?'. A link without a
        // data URI, without a query or without a value after '=' loads no notice.
        urlAviso = getIntent().getDataString();
        // For example, "x?aviso=XYZ" splits into "x" and "aviso=XYZ". A null data string gives an
        // empty array, so the check below skips loading.
        String[] urlAcortadaDividida = urlAviso != null ? urlAviso.split("\\?") : new String[0];

        // "aviso" may appear anywhere in the query. Only the text between the first and second '='
        // is used, so "aviso=XYZ" yields "XYZ".
        if (urlAcortadaDividida.length > 1 && urlAcortadaDividida[1].contains("aviso")
                && urlAcortadaDividida[1].split("=").length > 1) {
            //Decodificamos el hash en una petición asíncrona, enviamos un número al azar como telefono:
            String aux = urlAcortadaDividida[1].split("=")[1];

            // The decoded value becomes the code parameter of the info request.
            String hashNoticia = Metodos.decodificarBase64(aux);
            Log.e("HASH", hashNoticia);
            // The anonymous subclass adds onPostExecute, so the reply is handled on the main
            // thread where it can reach this activity's views.
            GetInfoAvisoAsync getInfoAvisoAsync = new GetInfoAvisoAsync() {
                @Override
                protected void onPostExecute(String result) {
                    // Starting container size is the full screen. The height is replaced below
                    // when the notice carries image dimensions; the width always stays the screen
                    // width.
                    Double altoContenedorImagen = Metodos.getScreenHeight(getApplicationContext());
                    Double anchoContenedorImagen = Metodos.getScreenWidth(getApplicationContext());
                    try {
                        // The result arrives when the background request ends. A null result (IOException
                        // in the task) makes the JSON parsing below fail and land in the catch.

                        Log.e("JSON", "|" + result + "|");
                        // getString throws JSONException when a key is missing, so all eight
                        // fields must be present. The values of "enlace" and "estado" are
                        // discarded, but a missing one still aborts the whole display.
                        aviso = new JSONObject(result);
                        idAviso = aviso.getString("id");
                        titulo = aviso.getString("titulo");
                        contenido = aviso.getString("desc");
                        aviso.getString("enlace");
                        String imagen = aviso.getString("imagen");
                        String fecha = aviso.getString("fecha");
                        String autor = aviso.getString("autor");
                        aviso.getString("estado");

                        TextView txtTitulo = findViewById(R.id.titulo);
                        TextView txtContenido = findViewById(R.id.contenido);
                        TextView txtFecha = findViewById(R.id.fecha);
                        TextView txtAutor = findViewById(R.id.autor);
                        ImageView ivImagen = findViewById(R.id.imagen);
                        ImageView ivLogo = findViewById(R.id.logo);

                        //Elementos gráficos y los botones para compartir (los dejo ocultos):
                        Button btnFacebook = findViewById(R.id.btnFacebook);
                        Button btnTwitter = findViewById(R.id.btnTwitter);
                        Button btnCamera = findViewById(R.id.btnCamera);
                        Button btnWhatsapp = findViewById(R.id.btnWhatsapp);
                        // The three share buttons, the camera button and their label are hidden
                        // after each parse that gets this far.
                        btnFacebook.setVisibility(View.GONE);
                        btnTwitter.setVisibility(View.GONE);
                        btnCamera.setVisibility(View.GONE);
                        btnWhatsapp.setVisibility(View.GONE);
                        findViewById(R.id.txtCompartir).setVisibility(View.GONE);

                        // The avatar is the author's first letter in upper case, e.g. "maria" loads M.png.
                        // An empty author loads no avatar.
                        if (!autor.isEmpty()) {
                            String logo = autor.substring(0, 1).toUpperCase();

                            Picasso.with(getApplicationContext())
                                    .load("https://app.example/img/avatares/" + logo + ".png")
                                    .placeholder(R.drawable.placeholder)
                                    .into(ivLogo);
                        }

                        txtTitulo.setText(titulo);
                        txtContenido.setText(contenido);
                        txtFecha.setText(fecha);
                        txtAutor.setText(autor);

                        /**
                         * CÁLCULO DEL TAMAÑO DE LA IMAGEN
                         */
                        String anchoImagenEntrante = aviso.getString("ancho");
                        // Both size strings are read before the image check, so a reply without
                        // "ancho" or "alto" ends in the catch even when it has no image.
                        String altoImagenEntrante = aviso.getString("alto");
                        // A blank image address, or one equal to the fixed base address, removes
                        // the image view instead of loading anything.
                        if (imagen != null && !imagen.trim().equals("") && !imagen.trim().equals("http://app.example/")) {
                            // getString never returns null, so this branch always runs once the
                            // image test passes.
                            if (anchoImagenEntrante != null) {
                                // An empty size becomes 0.0. A non-integer such as "640.5" makes
                                // parseInt throw NumberFormatException, which the catch below
                                // handles.
                                Double anchoImagen = !anchoImagenEntrante.equals("") ? Double.valueOf(Integer.parseInt(anchoImagenEntrante)) : Double.valueOf(0.0);
                                Double altoImagen = !altoImagenEntrante.equals("") ? Double.valueOf(Integer.parseInt(altoImagenEntrante)) : Double.valueOf(0.0);

                                // calcularHeightImagen receives the container's width and height
                                // and the image's width and height. Its result sets the view
                                // height and the resize height.
                                altoContenedorImagen = Metodos.calcularHeightImagen(anchoContenedorImagen, altoContenedorImagen, anchoImagen, altoImagen);

                                ivImagen.getLayoutParams().height = altoContenedorImagen.intValue();
                                ivImagen.getLayoutParams().width = anchoContenedorImagen.intValue();
                            }
                            if (imagen != null && !imagen.isEmpty()) {
                                // resize plus centerCrop scales the picture to exactly the
                                // container size, cropping whichever side overflows.
                                Picasso.with(getApplicationContext())
                                        .load(imagen)
                                        .placeholder(R.drawable.placeholder)
                                        .resize(anchoContenedorImagen.intValue(), altoContenedorImagen.intValue())
                                        .centerCrop()
                                        .into(ivImagen);
                            }
                        } else {
                            ivImagen.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any parse or view failure hides R.id.view. The fields that were already
                        // set before the failure keep their values.
                        e.printStackTrace();
                        findViewById(R.id.view).setVisibility(View.GONE);
                    }
                }
            };
            // doInBackground runs the request off the main thread, then the override above
            // receives its string.
            getInfoAvisoAsync.execute(hashNoticia);
        }

        // The up arrow shown here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Ficha Aviso");
        }
    }

    /**
     * Botón que guarda en el dispositivo la imagen de la vista con el texto añadido
     *
     * @param v Vista a partir de la que se genera la imagen
     */
    public void onButtonCameraPressed(int position, final View v) {
        // The request is asynchronous. When permission is not yet granted, the check below returns
        // and this press saves nothing.
        requestStoragePermission();
        MainActivity main = new MainActivity();
        // Each handler reports idAviso with a different fourth argument: camera "2", Twitter "3",
        // Facebook "4", WhatsApp "5". idAviso is null if the notice has not loaded.
        main.addEstadistica("2", idAviso, "3", "2", getApplicationContext());
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        findViewById(R.id.view).setVisibility(View.VISIBLE);
        // A new player is created on each press and is stopped and released in onAnimationEnd.
        final MediaPlayer mp = MediaPlayer.create(FichaAviso.this, R.raw.sonido);

        // Fades R.id.view from opaque to transparent over 500 ms. The capture runs in
        // onAnimationStart and the view is restored in onAnimationEnd.
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(500);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // R.id.view is hidden before the capture, and the capture is taken from the view
                // passed in, v.
                findViewById(R.id.view).setVisibility(View.GONE);
                mp.start();
                // The capture happens inside the animation callback, on the main thread, after the
                // fade has begun.
                Bitmap bitmap = getBitmapFromView(v);

                //Creamos imagen y guardamos
                Bitmap imagenModificada = Metodos.writeTextOnDrawable(bitmap, getResources(), getApplicationContext());

                /** GUARDAMOS LA IMAGEN EN LA CARPETA Fensatix */
                File carpetaAplicacion = null;
                // filterNameTitulo producing "null" switches to the content text. The name is then
                // cut to 15 characters.
                String cadena = Metodos.filterNameTitulo(titulo);
                if (cadena.equals("null")) {
                    cadena = Metodos.filterNameTitulo(contenido);
                }
                // For example, "FiestasPatronalesDelPueblo" becomes "FiestasPatronal", so the file
                // is "Rss_FiestasPatronal.png". A file with the same name is overwritten.
                cadena = cadena.length() > 15 ? cadena.substring(0, 15) : cadena;
                String nombre = "Rss_" + cadena + ".png";
                //Caso en el que que si hay tarjeta sd para guardar:
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File path = Environment.getExternalStorageDirectory();
                    //Directorio de la aplicación en el almacenamiento externo
                    File dir = new File(String.valueOf(path.getAbsolutePath() + "/Fensatix/"));
                    // mkdirs' result is ignored. An existing folder is fine, and a failure shows
                    // up when the stream is opened.
                    dir.mkdirs();
                    carpetaAplicacion = new File(dir, nombre);
                } else {
                    //Sin almacenamiento externo disponible: se guarda en el directorio interno de la aplicación
                    Context context = getApplicationContext();
                    File cacheDir = new File(context.getFilesDir().getAbsolutePath());
                    cacheDir.mkdirs();
                    // Saves straight into getFilesDir(). The mkdirs above only ensures that same
                    // directory exists.
                    carpetaAplicacion = new File(context.getFilesDir(), nombre);
                }
                OutputStream stream = null;
                try {
                    stream = new FileOutputStream(carpetaAplicacion);
                    // PNG is lossless, so the quality argument 100 has no effect on the output.
                    imagenModificada.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    // Nulling the stream after a successful close keeps the finally block from
                    // closing it a second time.
                    stream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Records the exception class and the method of the top stack frame, then
                    // returns so the gallery is not updated.
                    String clase = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String message = e.getMessage();
                    metodo.addError(clase, message, 0);
                    return;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Both storage branches assign carpetaAplicacion, so it is never null here. It is
                // added to the gallery only if writing succeeded above.
                Metodos.addImageToGallery(carpetaAplicacion.getAbsolutePath(), getApplicationContext());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Frees the player created for this press. Each press creates and releases its own
                // player.
                mp.stop();
                mp.release();
                findViewById(R.id.view).setVisibility(View.VISIBLE);
            }
        });
        // Starting the animation triggers onAnimationStart, which performs the whole capture and
        // save.
        findViewById(R.id.view).startAnimation(animation1);
    }

    /**
     * Botón que crea el intent para compartir el enlace a Twitter
     */
    public void onButtonTwitterPressed(int position) {
        // Only the URL is filled; text, image and user are sent as empty strings. The same four
        // keys are built by the WhatsApp and Facebook handlers.
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlAviso);
        parametros.put("usuario", "");

        MainActivity main = new MainActivity();
        main.addEstadistica("2", idAviso, "3", "3", getApplicationContext());

        // A null intent means nothing is launched. The intent is built twice, once for the test
        // and once to start it.
        if (Metodos.getTwitterIntent(getApplicationContext(), parametros) != null)
            startActivity(Metodos.getTwitterIntent(getApplicationContext(), parametros));
    }

    /**
     * Botón que crea el intent para compartir el enlace a WhatsApp
     */
    public void onButtonWhatsappPressed(int position) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlAviso);
        parametros.put("usuario", "");

        MainActivity main = new MainActivity();
        main.addEstadistica("2", idAviso, "3", "5", getApplicationContext());

        // Same flow as the Twitter handler, with the WhatsApp intent builder and statistic "5".
        if (Metodos.getWhatsappIntent(getApplicationContext(), parametros) != null)
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(), parametros));
    }

    /**
     * Botón que crea el intent para compartir el enlace a Facebook
     */
    public void onButtonFacebookPressed(int position) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", "");
        parametros.put("imagen", "");
        parametros.put("url", urlAviso);
        parametros.put("usuario", "");

        MainActivity main = new MainActivity();
        main.addEstadistica("2", idAviso, "3", "4", getApplicationContext());

        // Same flow as the Twitter handler, with the Facebook intent builder and statistic "4".
        if (Metodos.getFacebookIntent(getApplicationContext(), parametros) != null)
            startActivity(Metodos.getFacebookIntent(getApplicationContext(), parametros));
    }

    /**
     * Crea un bitmap de imagen a partir de una vista (view)
     *
     * @param view La vista desde donde se dibuja la imagen
     * @return Imagen en bitmap
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // The bitmap has the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw. With no background, the canvas is painted
        // white so that transparent areas are not transparent in the PNG.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Pedimos permisos para poder acceder al
     * almacenamiento del dispositivo (guardado de la imagen)
     */
    private void requestStoragePermission() {
        // Below API 23 the permission is granted at install, so no request is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The grant arrives later through the activity's permission callback, not as a
                // return value here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Hilo asíncrono que comprueba si el usuario está registrado antes de publicar una noticia
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // The endpoint is the API base URL with "chek_user" appended.
            String URL = Metodos.getUrlApi();

            URL = URL + "chek_user";

            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("imei", "");
            // An empty stored value or "Emulator99" skips the request, and the task answers false.
            if (restoredText != null && !restoredText.equals("Emulator99") && !restoredText.equals("")) {
                parametros.put("telefono", "900000001");
                parametros.put("codigo", restoredText);
                parametros.put("app", Metodos.getCodigoApp());
                try {
                    // IOException or JSONException is logged through addError, and the task
                    // answers false.
                    return HttpRequest.comprobarUsuarioRegistrado(URL, parametros, "chek_new_user");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    String clase = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String message = e.getMessage();
                    metodo.addError(clase, message, 0);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // true opens the publish form for news. false, including every failed or skipped
            // check, shows the registration prompt.
            if (result) {
                Intent intent = new Intent(FichaAviso.this, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Noticias");
                intent.putExtra("tipo", "Noticias");
                startActivity(intent);
            } else {
                // Accepting opens the user registration screen. Cancelling only closes the dialog.
                new AlertDialog.Builder(FichaAviso.this)
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FichaAviso.this, RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Noticias");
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

    /**
     * Hilo asíncrono que acorta una URL; si no se puede, devuelve la original
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            // Falls back to the original URL when the shortener returns null or an empty string,
            // so the result is never empty unless the input is.
            String resultado;
            //Acortamos la URL
            String acortada = GoogleUrlShortener.shorten(arg0[0], getApplicationContext());
            if (acortada == null || acortada.equals("")) {
                resultado = arg0[0];
            } else {
                resultado = acortada;
            }
            return resultado;
        }
    }

    /**
     * Hilo asíncrono que obtiene la información del aviso a partir de su hash
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoAvisoAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays null when the POST throws IOException. The JSON parse in onPostExecute then
            // fails and the display error path runs.
            String resp = null;
            //Coordenada fija codificada en Base64 para poder hacer esta llamada:
            String coordenada = "42.365645,-5.363241";
            // The coordinate is sent Base64-encoded in the "coordenada" parameter.
            coordenada = Metodos.codificarBase64(coordenada);

            String hashNoticia = params[0];
            String codigoApp = Metodos.getCodigoApp();
            String URL = Metodos.getUrlApi();

            URL = URL + "info_alerts";

            // A LinkedHashMap keeps the parameters in the insertion order shown.
            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("coordenada", coordenada);
            parametros.put("telefono", "900000002");
            parametros.put("codigo", hashNoticia);
            parametros.put("app", codigoApp);

            try {
                // Posts to the API base URL with "info_alerts" appended, passing "get_aviso_hash"
                // as the third argument.
                resp = HttpRequest.makePost(URL, parametros, "get_aviso_hash");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resp;
        }
    }

    //Para controlar el check de internet:
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Avisos.FichaAviso");
        super.onResume();
        // Paired with the unregister in onPause. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay balanced.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops connectivity broadcasts while the screen is not in the foreground.
        unregisterReceiver(receiver);
    }

    //Necesario para la Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled like the back key. Any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                //Para volver a la pantalla anterior:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the home item as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly, and the back key and the up arrow both end here.
        finish();
    }

    @Override
    protected void onStart() {
        // Records the start time for Firebase Performance before the default onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Avisos.FichaAviso");
        super.onStart();
    }
}
