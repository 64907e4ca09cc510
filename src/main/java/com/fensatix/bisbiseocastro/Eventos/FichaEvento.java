/*
 * Shows one event opened from a link: onCreate pulls a base64 code from the query string of the
 * launch URL, decodes it and runs GetInfoEventoAsync, whose POST response is parsed in
 * onPostExecute to fill the title, text, date, author avatar and a screen-width image. The fields
 * idEvento, titulo and contenido stay null until that response parses, and the share and camera
 * handlers read them when pressed. Each share handler records a statistic and starts an intent
 * built by Metodos. The camera handler snapshots a view during a fade-out and saves it as a PNG. A
 * connectivity receiver is registered in onResume and unregistered in onPause.
 */
package com.fensatix.bisbiseocastro.Eventos;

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

public class FichaEvento extends AppCompatActivity {

    /**
     * Matches the system connectivity broadcast; onCreate builds the filter from it, and the
     * receiver is registered against that filter.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Holds the parsed response; it is set only inside onPostExecute.
     */
    JSONObject evento;
    /**
     * urlEvento comes from the launch intent, while the other three are filled from the response,
     * so any handler run before the response arrives sees null.
     */
    String titulo, contenido, idEvento, urlEvento;
    /**
     * Built in onCreate because onResume registers it with intentFilter, and onPause unregisters
     * it again.
     */
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    /**
     * Used here only to report errors through addError.
     */
    Metodos metodo = new Metodos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports onCreate timing to the Firebase performance start trace under this class's full
        // name; onStart and onResume make matching calls.
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Eventos.FichaEvento");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ficha_evento);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();

        // Sets the offline banner once from the connectivity state at creation time.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }
        // The map is hidden for every event.
        findViewById(R.id.mapView).setVisibility(View.GONE);

        // Null when the activity starts without a data URI; the next line turns that into an empty
        // array so no request is made.
        urlEvento = getIntent().getDataString();

        String[] parts = urlEvento != null ? urlEvento.split("\\?") : new String[0];
        if (parts.length > 1 && parts[1].contains("evento")) {
            // Keeps the text between the first and second "=", so "evento=abcd" gives "abcd", and
            // any trailing "=" characters are dropped by the split.
            String hash = parts[1].split("=")[1];
            // The decoded value becomes the only argument of execute and is sent to the server as
            // "codigo".
            String evento = Metodos.decodificarBase64(hash);
            Log.e("HASH", evento);
            // The anonymous subclass supplies onPostExecute, so parsing and view updates run on
            // the UI thread, while the request itself stays in GetInfoEventoAsync.doInBackground.
            new GetInfoEventoAsync() {
                @Override
                protected void onPostExecute(String json) {
                    // Screen size is the target size for the event image; height is replaced once
                    // the image's own size is known.
                    Double height = Metodos.getScreenHeight(getApplicationContext());
                    Double width = Metodos.getScreenWidth(getApplicationContext());
                    try {
                        // The response arrives here once the background request finishes, so every field
                        // below is read from a completed response. A null or malformed response makes the
                        // JSONObject constructor or a getString call throw, and that lands in the catch that
                        // hides R.id.view.
                        Log.e("JSON", "|" + json + "|");
                        FichaEvento.this.evento = new JSONObject(json);
                        JSONObject obj = FichaEvento.this.evento;

                        /*
                         * Cargue de datos
                         */
                        idEvento = obj.getString("id");
                        // getString throws when a key is absent, so the response must carry id,
                        // titulo, desc, enlace, imagen, fecha, autor and estado, or the catch
                        // runs.
                        titulo = obj.getString("titulo");
                        contenido = obj.getString("desc");
                        String link = obj.getString("enlace");
                        String imagen = obj.getString("imagen");
                        String fecha = obj.getString("fecha");
                        String autor = obj.getString("autor");
                        String estado = obj.getString("estado");

                        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
                        TextView txtContenido = (TextView) findViewById(R.id.contenido);
                        TextView txtFecha = (TextView) findViewById(R.id.fecha);
                        TextView txtAutor = (TextView) findViewById(R.id.autor);
                        ImageView imageViewEvent = (ImageView) findViewById(R.id.imagen);
                        ImageView autorImage = (ImageView) findViewById(R.id.logo);
                        Button btnFacebook = (Button) findViewById(R.id.btnFacebook);
                        Button btnTwitter = (Button) findViewById(R.id.btnTwitter);
                        Button btnCamara = (Button) findViewById(R.id.btnCamera);
                        Button btnWhatsapp = (Button) findViewById(R.id.btnWhatsapp);
                        // The four share buttons and their caption are hidden as soon as a
                        // response parses, whatever it contains.
                        btnFacebook.setVisibility(View.GONE);
                        btnTwitter.setVisibility(View.GONE);
                        btnCamara.setVisibility(View.GONE);
                        btnWhatsapp.setVisibility(View.GONE);
                        TextView textViewShare = (TextView) findViewById(R.id.txtCompartir);
                        textViewShare.setVisibility(View.GONE);

                        // The avatar is chosen by the first letter of the author, upper-cased: "maria"
                        // loads "M.png". An empty author loads no avatar.
                        if (!autor.isEmpty()) {
                            String firstLetter = autor.substring(0, 1);
                            String mayus = firstLetter.toUpperCase();

                            Picasso.with(getApplicationContext()).load("https://app.tablon.example/img/avatares/" + mayus + ".png").placeholder(R.drawable.placeholder).into(autorImage);
                        }

                        txtTitulo.setText(titulo);
                        txtContenido.setText(contenido);
                        txtFecha.setText(fecha);
                        txtAutor.setText(autor);

                        // The image's own width and height arrive as strings and must be present
                        // like the other keys.
                        String width2 = obj.getString("ancho");
                        String height2 = obj.getString("alto");

                        // A blank value, including one made only of spaces, or one equal to the
                        // bare site address, means no image, and the ImageView is removed from the
                        // layout.
                        if (imagen == null || imagen.trim().equals("") || imagen.trim().equals("http://app.tablon.example/")) {
                            imageViewEvent.setVisibility(View.GONE);
                        } else {
                            if (width2 != null) {
                                // An empty dimension string counts as 0.0; a non-numeric one makes
                                // parseInt throw, which ends in the catch below.
                                Double dWidth = 0.0;
                                if (!width2.equals("")) {
                                    dWidth = (double) Integer.parseInt(width2);
                                }
                                Double dHeight = 0.0;
                                if (!height2.equals("")) {
                                    dHeight = (double) Integer.parseInt(height2);
                                }
                                // The height is derived from the screen size and the image's own
                                // dimensions, while the width stays the screen width, so the image
                                // spans the screen.
                                height = Metodos.calcularHeightImagen(width, height, dWidth, dHeight);
                                imageViewEvent.getLayoutParams().height = height.intValue();
                                imageViewEvent.getLayoutParams().width = width.intValue();
                            }

                            // Resizing to the same width and height set on the layout params makes
                            // Picasso decode at display size, and centerCrop fills that box
                            // without stretching.
                            if (imagen != null && !imagen.isEmpty()) {
                                Picasso.with(getApplicationContext())
                                        .load(imagen)
                                        .placeholder(R.drawable.placeholder)
                                        .resize(width.intValue(), height.intValue())
                                        .centerCrop()
                                        .into(imageViewEvent);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // R.id.view is the same view the camera handler fades and shows again, so
                        // a failed load hides it.
                        findViewById(R.id.view).setVisibility(View.GONE);
                    }
                }
            }.execute(evento);
        }

        // Runs whether or not the URL held an event code, so the up arrow and title are always
        // set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Ficha Evento");
        }


    }

    /**
     * Records the camera statistic and then fades R.id.view out over 500 ms; the snapshot, sound
     * and file write all happen in onAnimationStart, and onAnimationEnd makes the view visible
     * again.
     */
    public void onButtonCameraPressed(final int position, final View view) {
        // The permission request is asynchronous: this returns before the user answers, and the
        // handler carries on at once.
        requestStoragePermission();
        // The last argument names the action, and across the handlers it is "2" for camera, "3"
        // for Twitter, "4" for Facebook and "5" for WhatsApp.
        new MainActivity().addEstadistica("2", idEvento, "3", "2", getApplicationContext());
        findViewById(R.id.view).setVisibility(View.VISIBLE);
        // A new player is created for each press and released in onAnimationEnd.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.sonido);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                findViewById(R.id.view).setVisibility(View.GONE);

                mp.start();

                // The bitmap of the passed view goes through Metodos.writeTextOnDrawable before it
                // is saved.
                Bitmap finalImage = Metodos.writeTextOnDrawable(getBitmapFromView(view), FichaEvento.this.getResources(), FichaEvento.this.getApplicationContext());
                String rssTirulo = Metodos.filterNameTitulo(titulo);
                // The filter returning "null" (the string getString gives for a JSON null title)
                // makes the name come from the description instead.
                if (rssTirulo.equals("null")) {
                    rssTirulo = Metodos.filterNameTitulo(contenido);
                }
                // Caps the name at 15 characters: a 20-character title keeps its first 15, giving
                // "Rss_" plus those 15 plus ".png".
                if (rssTirulo.length() > 15)
                    rssTirulo = rssTirulo.substring(0, 15);

                String fileName = "Rss_" + rssTirulo + ".png";
                File file;
                // Saves to a Tablon folder on external storage when it is both writable and
                // readable, and to the app's private files directory otherwise.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    // We can read and write the media
                    File path = Environment.getExternalStorageDirectory();
                    File dir = new File(path.getAbsolutePath() + "/Tablon/");
                    // The result of mkdirs is not checked; an existing folder is simply reused.
                    dir.mkdirs();

                    file = new File(dir, fileName);
                } else {
                    // Load another directory, probably local memory
                    Context context = getApplicationContext();
                    File other = new File(context.getFilesDir().getAbsolutePath());
                    other.mkdirs();
                    file = new File(context.getFilesDir(), fileName);
                }
                try {
                    // The finally block closes the stream even when compress or flush throws, and
                    // the gallery entry is added only after a successful write.
                    OutputStream fOut = new FileOutputStream(file);
                    try {
                        finalImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                    Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();

                    // Builds the report from the exception class and the method of the first stack
                    // frame, then passes it to addError with the message.
                    String lugar = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descripcion = e.getMessage();
                    metodo.addError(lugar, descripcion, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Stopping and releasing here frees the player made for this press.
                mp.stop();
                mp.release();
                findViewById(R.id.view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // Both names refer to the same Animation, with its listener already set.
        Animation fadeOut2 = fadeOut;
        findViewById(R.id.view).startAnimation(fadeOut2);

    }

    /**
     * Sends empty text, image and user fields, with the launch URL as the link; getTwitterIntent
     * is called a second time to build the intent that is started, and a null result starts
     * nothing.
     */
    public void onButtonTwitterPressed(int position) {
        Map<String, String> datos = new HashMap<>();
        final String data = "";
        datos.put("texto", data);
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");
        new MainActivity().addEstadistica("2", idEvento, "3", "3", getApplicationContext());
        if (Metodos.getTwitterIntent(getApplicationContext(), datos) != null)
            startActivity(Metodos.getTwitterIntent(getApplicationContext(), datos));
    }

    /**
     * Same map as the Twitter handler, with the WhatsApp intent and action code "5".
     */
    public void onButtonWhatsappPressed(int position) {
        Map<String, String> datos = new HashMap<>();
        final String data = "";
        datos.put("texto", data);
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");
        new MainActivity().addEstadistica("2", idEvento, "3", "5", getApplicationContext());
        if (Metodos.getWhatsappIntent(getApplicationContext(), datos) != null)
            startActivity(Metodos.getWhatsappIntent(getApplicationContext(), datos));
    }

    /**
     * Same map as the Twitter handler, with the Facebook intent and action code "4".
     */
    public void onButtonFacebookPressed(int position) {
        Map<String, String> datos = new HashMap<>();
        final String data = "";
        datos.put("texto", data);
        datos.put("imagen", "");
        datos.put("url", urlEvento);
        datos.put("usuario", "");
        new MainActivity().addEstadistica("2", idEvento, "3", "4", getApplicationContext());
        if (Metodos.getFacebookIntent(getApplicationContext(), datos) != null)
            startActivity(Metodos.getFacebookIntent(getApplicationContext(), datos));
    }

    /**
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw. The background is drawn first, or white when there is none, so the PNG is never
     * transparent.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only on API 23 and later, where storage access must be granted at runtime; request
            // code 123 is used when asking.
            int permissionCheck = ContextCompat.checkSelfPermission(FichaEvento.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FichaEvento.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            }
        }
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Eventos.FichaEvento");
        super.onResume();
        // Paired with onPause, so the receiver is registered only while this screen is in the
        // foreground.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Treats the toolbar's up arrow like the back key, which here just finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super, so back always closes this screen.
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetInfoEventoAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String coordenada = "40.000000,-3.000000";

            coordenada = Metodos.codificarBase64(coordenada);

            String idEvento = params[0];

            String codigo_app = Metodos.getCodigoApp();

            String urlPost = Metodos.getUrlApi() + "info_events";

            String evento = null;

            // LinkedHashMap keeps the parameters in the order they are put.
            LinkedHashMap<String, String> datos = new LinkedHashMap<>();
            datos.put("coordenada", coordenada);
            datos.put("telefono", "000000001");
            datos.put("codigo", idEvento);
            datos.put("app", codigo_app);

            try {
                evento = HttpRequest.makePost(urlPost, datos, "get_evento_hash");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return evento;
        }
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Eventos.FichaEvento");
        super.onStart();
    }

    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... par) {
            String urlPost = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> datos = new LinkedHashMap<>();

            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);
            String codigo = settings.getString("imei", "");
            if (codigo != null && !codigo.equals("Emulator99") && !codigo.equals("")) {
                datos.put("telefono", "000000002");
                datos.put("codigo", codigo);
                datos.put("app", Metodos.getCodigoApp());

                try {
                    return HttpRequest.comprobarUsuarioRegistrado(urlPost, datos, "chek_new_user");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();

                    String lugar = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descripcion = e.getMessage();
                    metodo.addError(lugar, descripcion, 0);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean resultado) {
            // True opens the news form; false shows a dialog whose "Aceptar" button opens user
            // registration and whose "Cancelar" button does nothing.
            if (resultado) {
                Intent intent = new Intent(FichaEvento.this, FormularioActivity.class);
                intent.putExtra("anterior", "Publicar Noticias");
                intent.putExtra("tipo", "Noticias");
                startActivity(intent);
            } else {
                new AlertDialog.Builder(FichaEvento.this)
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder publicar una noticia")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FichaEvento.this, RegistroUsuario.class);
                                intent.putExtra("anterior", "Mi Cuenta");
                                intent.putExtra("tipo", "Noticias");
                                startActivity(intent);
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

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String cadena = params[0];

            String enlaceAcortado = GoogleUrlShortener.shorten(cadena, FichaEvento.this.getApplicationContext());
            if (enlaceAcortado != null && !enlaceAcortado.equals("")) {
                return enlaceAcortado;
            } else {
                return params[0];
            }
        }
    }
}
