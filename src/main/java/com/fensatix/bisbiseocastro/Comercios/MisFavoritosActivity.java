/*
 * Shows the businesses the current user has marked as favourites and handles the actions offered
 * on each row. On creation it asks the server for the user's liked business ids. It then reads the
 * locally stored business catalogue, keeps only rows whose id is among those likes, removes
 * duplicates, sorts them and hands the list to a ComercioAdapter. The public methods that take a
 * list position act on one row of listaComercios: they open details, call, show a map, share,
 * capture the row as an image, like, unlike or start verification. Network work runs in private
 * AsyncTask subclasses, and each next step runs in an onPostExecute override, so the likes request
 * must finish before the catalogue is filtered.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Every row handler indexes listaComercios by position, so a position is only meaningful against
 * the list currently held by the adapter.
 */
public class MisFavoritosActivity extends AppCompatActivity{

    /**
     * Rows on screen. CargarJson.onPostExecute replaces this with a new list before filling it,
     * and the adapter is built on that same list object, so onLikePressed's in-place edits show
     * once the adapter is notified.
     */
    public ArrayList<Comercio> listaComercios  = new ArrayList();
    protected ListView list;
    /**
     * Created only when at least one favourite was loaded, so it stays null while the list is
     * empty.
     */
    protected  ComercioAdapter adapter;
    /**
     * Set to true at the end of CargarJson.onPostExecute, whether or not any rows were found.
     */
    protected Boolean asyncTaskFinish = false;
    /**
     * Self reference set in onCreate. It is the Context given to the adapter and the one that
     * starts the share intents.
     */
    public MisFavoritosActivity Favoritos = null;
    /**
     * Ids of businesses the user likes, in the order received. The likes response fills it with
     * the value "true", and onLikePressed may add an id with a like count as its value. CargarJson
     * only checks the keys.
     */
    protected LinkedHashMap<String, String> likesComercios;
    /**
     * Raw likes response, kept only when it parsed to a non-empty object.
     */
    private String jsonLikes;
    /**
     * Content layout that is hidden while a row is captured as an image in onButtonCameraPressed.
     */
    private View view;

    /**
     * Sets up the toolbar, views and the empty-list hint, then starts loading. setListData runs
     * last because the tasks it starts use list and likesComercios, which are assigned above.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time with the Firebase Performance start trace under this class's
        // full name, before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comercios.MisFavoritosActivity");
        Button button;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_favoritos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        likesComercios = new LinkedHashMap<String, String>();
        Favoritos = this;
        list = (ListView) findViewById(R.id.lista_comercios);
        view = findViewById(R.id.content_mis_favoritos);
        button = (Button) findViewById(R.id.btnGoToGuia);
        TextView msg = (TextView) findViewById(R.id.txtChangeBold);
        // The hint is built from three spans: the first and last parts are coloured black, and the
        // middle part, which says where to tap, is bold. Each span covers its own string from 0 to
        // its length, so it stays attached to that text once appended.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString str1= new SpannableString("Para añadir servicios y negocios en esta pantalla sólo tienes que hacer ");
        str1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
        builder.append(str1);

        SpannableString str2= new SpannableString("click en la estrella que encontrarás en las fichas ");
        str2.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), 0);
        builder.append(str2);

        SpannableString str3= new SpannableString("de la Guía Comercial.");
        str3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str3.length(), 0);
        builder.append(str3);

        msg.setText(builder, TextView.BufferType.SPANNABLE);
        // Opens the main screen with the extra guia_comercios set to "true" and finishes this one,
        // so pressing back there does not return here.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent main = new Intent(MisFavoritosActivity.this, MainActivity.class);
                main.putExtra("guia_comercios", "true");
                startActivity(main);
                finish();
            }
        });
        // The up arrow enabled here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Mis Favoritos");
        }
        this.setListData();
    }

    /**
     * Starts the loading chain. GetLikesUserAsync fetches the liked ids, and its onPostExecute
     * fills likesComercios and then calls cargarJsonComercios. Nothing is listed until both tasks
     * have finished.
     */
    private void setListData() {
        GetLikesUserAsync getLikesUserAsync = new GetLikesUserAsync() {
            @Override
            protected void onPostExecute(String result) {
                try {
                    // The likes request has finished here, so likesComercios is fully filled before
                    // cargarJsonComercios runs. CargarJson keeps only ids found in that map, so this
                    // order has to stay. A null result from a failed request throws on equals and is
                    // caught below, so the catalogue is then never loaded.
                    Log.e("EEEEE", "|" + result + "|");
                    // An empty likes list arrives as "[]", a JSON array, which new JSONObject
                    // would reject. That case skips parsing but still loads the catalogue, which
                    // then keeps no rows and hides the list box.
                    if (!result.equals("[]")) {
                        JSONObject json = new JSONObject(result);
                        if (json.length() > 0) {
                            // Only the keys are used, and each key is a liked business id. For a
                            // response like {"12":…, "40":…} the map gets 12 and 40, both mapped
                            // to "true".
                            Iterator<String> iter = json.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                likesComercios.put(key, "true");
                            }
                            jsonLikes = result;
                        }
                    }
                    cargarJsonComercios();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getLikesUserAsync.execute();
    }

    /**
     * The single empty-string parameter is not read. CargarJson.doInBackground takes the catalogue
     * from the local database instead.
     */
    private void cargarJsonComercios(){
        String[] param = {""};
        CargarJson cargarJson = new CargarJson();
        cargarJson.execute(param);
    }

    /**
     * Opens the detail screen for the tapped row. The statistic logged here ends in "1"; the other
     * row actions pass "2" to "5", so each action is recorded under its own code.
     */
    public void onItemClick(int position) {
        Comercio tempValues = ( Comercio ) listaComercios.get( position );
        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("7", tempValues.getIdComercio(), "7", "1", getApplicationContext());
        Intent i = new Intent(this, ComercioActivity.class);
        i.putExtra("anterior", "Guía de Comercios");
        i.putExtra("nombreComercio", tempValues.getNombreComercio());
        i.putExtra("tipoComercio", tempValues.getNombreTipo());
        i.putExtra("telefono", tempValues.getTelefono());
        i.putExtra("direccion", tempValues.getDireccion());
        i.putExtra("info", tempValues.getDescription());
        i.putExtra("latitud", tempValues.getLatitud());
        i.putExtra("longitud", tempValues.getLongitud());
        i.putExtra("idComercio", tempValues.getIdComercio());
        // The first visible row index is sent as text under "scroll" along with "volver", and the
        // screen is started for a result with request code 2010.
        int scrollPos = list.getFirstVisiblePosition();
        Log.e("SCROLL", "|" + scrollPos + "|");
        i.putExtra("volver", "true");
        i.putExtra("scroll", scrollPos+"");
        startActivityForResult(i, 2010);
    }

    /**
     * Asks for write access on API 23 and later, where it is a runtime permission; on older
     * versions the manifest grant applies. Request code 123 is used. The request is asynchronous
     * and its answer is not awaited, so the caller continues straight away.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Verificar si la app tiene permiso de escritura
            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves the row view vista as a PNG, with a sound and a fade. The capture and file write
     * happen in onAnimationStart after the content layout is set to GONE. onAnimationEnd stops and
     * releases the player and shows the layout again.
     */
    public void onButtonCameraPressed(int position, final View vista){
        requestStoragePermission();
        final MediaPlayer mp;
        Comercio tempValues = ( Comercio ) listaComercios.get( position ) ;
        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("7", tempValues.getIdComercio(), "7", "2", getApplicationContext());
        final Comercio viewObj = tempValues;
        view.setVisibility(View.VISIBLE);
        // MediaPlayer.create returns a prepared player, so start can be called directly in
        // onAnimationStart. The player is released once the fade ends.
        mp = MediaPlayer.create(this, R.raw.sonido);
        // The half-second fade from opaque to transparent is what drives the start and end
        // callbacks below.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation)
            {
                view.setVisibility(View.GONE);
                mp.start();
                // getBitmapFromView draws the row into a bitmap, and Metodos.writeTextOnDrawable
                // works on that bitmap. vista must already be laid out, since a zero width or
                // height makes Bitmap.createBitmap throw.
                Bitmap result = Metodos.writeTextOnDrawable( getBitmapFromView( vista ), getResources(), getApplicationContext() );
                File publicImgFile;
                Context context = getApplicationContext();
                String texto = Metodos.filterNameTitulo(viewObj.getNombreComercio());
                // Keeps at most 15 characters of the filtered name. A 20-character result becomes
                // its first 15 characters and a 9-character one is used whole. The file is named
                // Comercio_ plus that text plus .png.
                texto = texto.length() > 15 ? texto.substring(0, 15) : texto;
                String nameImg = "Comercio_" + texto + ".png";
                // Uses a fixed folder on external storage, created if needed, when that storage is
                // both readable and writable. Otherwise it writes to the app's private files
                // directory. A file with the same name is overwritten.
                if(Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File file = Environment.getExternalStorageDirectory();
                    File dir = new File(file.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();
                    publicImgFile = new File(dir, nameImg);
                } else {
                    File dir = context.getFilesDir();
                    dir = new File(dir.getAbsolutePath());
                    dir.mkdirs();
                    publicImgFile = new File(context.getFilesDir(), nameImg);
                }
                try
                {
                    FileOutputStream out = new FileOutputStream( publicImgFile );
                    try
                    {
                        // Quality 100 has no effect for PNG, which is lossless.
                        result.compress( Bitmap.CompressFormat.PNG, 100, out );
                        out.flush();
                    }
                    finally
                    {
                        // Closing in finally releases the file even when compress or flush throws.
                        out.close();
                    }
                }
                catch( Exception x )
                {
                    x.printStackTrace();
                    String clase = "Error en " + String.valueOf(x.getClass()) + " (" + x.getStackTrace()[0].getMethodName() + ")";
                    String error = x.getMessage();
                    // On any failure the method returns here, so a missing or partial file is
                    // never added to the gallery.
                    return;
                }
                // Reached only after the bitmap was written and the stream closed.
                Metodos.addImageToGallery( publicImgFile.getAbsolutePath(), getApplicationContext() );
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Shares the business name and its link through the intent Metodos.getTwitterIntent builds,
     * and starts nothing when that returns null. The intent is built twice, once for the check and
     * once to start it.
     */
    public void onButtonTwitterPressed(int position){
        Comercio tempValues = ( Comercio ) listaComercios.get( position );
        Map<String, String> options = new HashMap();
        options.put( "texto", tempValues.getNombreComercio() );
        options.put( "imagen", "" );
        options.put( "url", tempValues.getEnlace() );
        options.put( "usuario", "" );
        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("7", tempValues.getIdComercio(), "7", "3", getApplicationContext());
        if( Metodos.getTwitterIntent( Favoritos.getApplicationContext(), options ) != null )
            Favoritos.startActivity( Metodos.getTwitterIntent( Favoritos.getApplicationContext(), options ) );
    }

    public void onButtonWhatsappPressed(int position){
        // The row is read now and held as final for the anonymous task, so the share uses this
        // business even if the list changes before the shortening request returns.
        final Comercio tempValues = listaComercios.get( position );
        // The share continues once the shortening request finishes. On any exception the full
        // enlace is used. DownloadFileAsync also falls back to it when the shortener returns null
        // or an empty string.
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute( String link ){
                compartirWhatsapp(tempValues, link);
            }
        }.execute(tempValues.getEnlace());
    }

    /**
     * Builds the share options. url is the link passed in, texto is empty, and newTxt carries a
     * fixed line naming the app from Metodos.getNombreApp along with its download link. The
     * statistic code here is "5".
     */
    private void compartirWhatsapp(Comercio tempValues, String link){
        final String mensaje = "Hola, he encontrado este negocio con Fensatix " + Metodos.getNombreApp() + ": \n" +
                tempValues.getNombreComercio()+"\n"+
                tempValues.getDireccion()+"\n"+
                tempValues.getTelefono()+"\n";
        final String enlace = link;
        Map<String, String> options = new HashMap();
        options.put( "texto", "" );
        options.put( "imagen", "" );
        options.put( "url", enlace );
        options.put( "usuario", "" );
        String newTxt = "Negocio publicado en la Guía Comercial de la app Fensatix " + Metodos.getNombreApp() + ". Descárgatela gratis en: https://guia-local.example/tienda-app.php";
        options.put("newTxt", newTxt);
        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("7", tempValues.getIdComercio(), "7", "5", getApplicationContext());
        if( Metodos.getWhatsappIntent( Favoritos.getApplicationContext(), options ) != null )
            Favoritos.startActivity( Metodos.getWhatsappIntent( Favoritos.getApplicationContext(), options ) );
    }

    /**
     * Works like the Twitter share but goes through Metodos.getFacebookIntent and logs statistic
     * code "4".
     */
    public void onButtonFacebookPressed(int position){
        Comercio tempValues = ( Comercio ) listaComercios.get( position );
        Map<String, String> options = new HashMap();
        options.put( "texto", tempValues.getNombreComercio() );
        options.put( "imagen", "" );
        options.put( "url", tempValues.getEnlace() );
        options.put( "usuario", "" );
        MainActivity mainActivity = new MainActivity();
        mainActivity.addEstadistica("7", tempValues.getIdComercio(), "7", "4", getApplicationContext());
        if( Metodos.getFacebookIntent( Favoritos.getApplicationContext(), options ) != null )
            Favoritos.startActivity( Metodos.getFacebookIntent( Favoritos.getApplicationContext(), options ) );
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap at its current size. The background is drawn
     * first, or plain white when the view has none, so transparent areas come out white in the
     * saved PNG. Then the view draws itself on top.
     */
    public static Bitmap getBitmapFromView( View view ) {
        Bitmap returnedBitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( returnedBitmap );
        Drawable bgDrawable = view.getBackground();
        if( bgDrawable != null ) {
            bgDrawable.draw( canvas );
        }else{
            canvas.drawColor( Color.WHITE );
        }
        view.draw( canvas );
        return returnedBitmap;
    }

    /**
     * Starts the verification flow for a row. getVerificaciones holds the catalogue's
     * "solicitudes" field. Only "0" goes on to check the network and the user's registration; any
     * other value shows that verification is in progress.
     */
    protected void verificarComercio(int position){
        final Comercio tempValues = ( Comercio ) listaComercios.get( position );
        String verificado = tempValues.getVerificaciones();
        if( verificado.equals("0") ){
            // Without a connection the registration check is skipped and only an informative
            // dialog is shown.
            if( Metodos.isInternetconnected( getApplicationContext() ) ){
                IsFullRegisterAsyncDos isFullRegisterAsync = new IsFullRegisterAsyncDos() {
                    @Override
                    protected void onPostExecute(Boolean registered) {
                        try{
                            // The registration check has answered here, and chooses which dialog to show.
                            // A screen the user has left meanwhile shows no dialog.
                            if (isFinishing()) return;
                            // A registered user is offered RegistrarNegocio1 with the business
                            // data prefilled. The id goes in under both "idComercio" and "id", and
                            // the address also goes under "calle".
                            if( registered ) {
                                new AlertDialog.Builder(MisFavoritosActivity.this)
                                    .setTitle(null)
                                    .setMessage("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil")
                                    .setPositiveButton("Aceptar",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent(MisFavoritosActivity.this, RegistrarNegocio1.class);
                                                    intent.putExtra("idComercio", tempValues.getIdComercio());
                                                    intent.putExtra("nombre", tempValues.getNombreComercio());
                                                    intent.putExtra("direccion", tempValues.getDireccion());
                                                    intent.putExtra("calle", tempValues.getDireccion());
                                                    intent.putExtra("telefono", tempValues.getTelefono());
                                                    intent.putExtra("id", tempValues.getIdComercio());
                                                    intent.putExtra("idComercio", tempValues.getIdComercio());
                                                    intent.putExtra("web", tempValues.getWeb());
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("Cancelar",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            }).setIcon(R.drawable.bocadillo)
                                    .show();
                            }else{
                                // An unregistered user is sent to RegistroUsuario with both
                                // "anterior" and "tipo" set to "comercio".
                                new AlertDialog.Builder(MisFavoritosActivity.this)
                                    .setTitle(null)
                                    .setMessage("Debe estar registrado para poder verificar un negocio")
                                    .setPositiveButton("Aceptar",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent(MisFavoritosActivity.this, RegistroUsuario.class);
                                                    intent.putExtra("anterior", "comercio");
                                                    intent.putExtra("tipo", "comercio");
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("Cancelar",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            }).setIcon(R.drawable.bocadillo)
                                    .show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                isFullRegisterAsync.execute();
            }else{
                new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("Debe estar conectado a la red para poder verificar un negocio")
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.bocadillo)
                    .show();
            }
        }else{
            // Any value other than "0", for example "1", takes this branch and only informs the
            // user.
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("El negocio: " + tempValues.getNombreComercio() + " se encuentra en proceso de verificación.")
                    .setPositiveButton("Aceptar",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(R.drawable.bocadillo)
                    .show();
        }
    }

    /**
     * Shows the view-statistics dialog for a row, using the optional catalogue fields views, dias,
     * init and updated. dias is parsed as an int, so it must hold a plain number; the other three
     * are shown as text.
     */
    public void onViewsPressed(int position){
        Comercio tempValues = listaComercios.get( position );
        String idComercio = tempValues.getIdComercio();
        String views = tempValues.getViewsNumber();
        String updated = tempValues.getUpdated();
        String nombre = tempValues.getNombreComercio();
        String desde = tempValues.getFechaInit();
        int dias = Integer.parseInt(tempValues.getDias());
        String texto = "El comercio: \"" + nombre + "\"\n\nHa tenido " + views + " vistas e interacciones";
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button has an empty label and only a cross icon, and its listener does
        // nothing, so it just closes the dialog.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.modal_vistas, null);
        TextView txtViews = (TextView) layout.findViewById(R.id.viewsNumber);
        TextView txtInfo = (TextView) layout.findViewById(R.id.txtInfo);
        TextView txtFecha = (TextView) layout.findViewById(R.id.txtFecha);
        TextView txtFechaDesde = (TextView) layout.findViewById(R.id.txtFechaDesde);
        TextView txtDias = (TextView) layout.findViewById(R.id.dias);
        txtViews.setText(views);
        txtInfo.setText(texto);
        txtFecha.setText("Hasta: " + updated);
        txtFechaDesde.setText("Desde: " + desde);
        // The singular form is used only for exactly 1: 1 gives "en 1 día", while 0 or 3 give "en
        // 0 días" and "en 3 días".
        txtDias.setText(dias == 1 ? "en " + dias + " día" :"en " + dias + " días");
        builder.setView(layout);
        builder.create().show();
    }

    /**
     * Marks a row as liked, both locally and on the server. Only a row whose like flag is "0"
     * changes. Rows loaded by CargarJson start at "1".
     */
    public void onLikePressed(int position, boolean check) {
        Comercio tempValues = listaComercios.get( position );
        String idComercio = tempValues.getIdComercio();
        // The new count is the stored count plus one, so "4" becomes 5. The stored count must
        // parse as an int.
        int like = Integer.parseInt(tempValues.getLikeNumber()) + 1;
        if(tempValues.getLike().equals("0")) {
            if(!likesComercios.containsKey(idComercio))
                likesComercios.put(idComercio, (like + ""));
            tempValues.setLike("1");
            tempValues.setLikeNumber(like + "");
            // Removing the row and reinserting it at the same index keeps it in place, then the
            // adapter is told to redraw. The server call's result is only logged.
            listaComercios.remove(tempValues);
            listaComercios.add(position, tempValues);
            adapter.notifyDataSetChanged();
            SetLikeComercioAsync setLikeComercioAsync = new SetLikeComercioAsync();
            setLikeComercioAsync.execute(idComercio);
        }
    }

    /**
     * Asks for confirmation, then removes the like on the server and reloads the screen. The id is
     * read before the dialog opens, so it stays fixed while the dialog is shown.
     */
    public void onUnLikePressed(int position, boolean check){
        Comercio tempValues = listaComercios.get( position );
        final String idComercio = tempValues.getIdComercio();
        new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage("¿Quieres quitar este negocio de Tus Favoritos?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                RemoveLikeComercioAsync removeLikeComercioAsync = new RemoveLikeComercioAsync() {
                                    @Override
                                    protected void onPostExecute(String result) {
                                        try {
                                            // This runs once the removal request has answered, then restarts
                                            // the activity with the same intent, so the list is rebuilt from a
                                            // fresh likes request. The returned result is not checked, so
                                            // the restart happens even when the request failed. A screen the
                                            // user has left meanwhile is not restarted.
                                            if (isFinishing()) return;
                                            finish();
                                            startActivity(getIntent());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                removeLikeComercioAsync.execute(idComercio);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(R.drawable.bocadillo)
                .show();
    }

    /**
     * Opens the dialer with the row's number after a confirmation dialog. ACTION_DIAL only fills
     * in the number, so no call-phone permission is involved.
     */
    public void onButtonPhonePressed(int position){
        Comercio tempValues = listaComercios.get( position );
        String uri = "tel:" + tempValues.getTelefono();
        String telefono = tempValues.getTelefono();
        String nombre = tempValues.getNombreComercio();
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            showDialog(telefono, nombre, intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Variant for a bare number. The dialog then shows an empty name, giving "Llamar a  ("
     * followed by the number and ")".
     */
    public void onButtonPhonePressed(String telefono){
        String uri = "tel:" + telefono;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            showDialog(telefono, "", intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dial intent starts only when "Llamar" is pressed. "No" has no listener, so it just
     * dismisses the dialog.
     */
    private void showDialog(String telefono, String nombre, final Intent intent){
        new AlertDialog.Builder(this)
            .setIcon(R.drawable.bocadillo)
            .setMessage("Llamar a " + nombre + " (" + telefono + ")")
            .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(intent);
                }
            })
            .setNegativeButton("No", null)
            .show();
    }

    /**
     * Opens the map screen with the coordinates and a one-line address made of address, period,
     * postcode and town. For example, address A, postcode P and town T give "A. P T".
     */
    public void onButtonMapsPressed(int position){
        Comercio tempValues = listaComercios.get( position );
        String direccion = tempValues.getDireccion() + ". " + tempValues.getCp() + " " + tempValues.getLocalidad();
        Intent intent = new Intent(this, Mapa.class);
        intent.putExtra("latitud", tempValues.getLatitud());
        intent.putExtra("longitud", tempValues.getLongitud());
        intent.putExtra("direccion", direccion);
        startActivity(intent);
    }

    /**
     * Up acts like back. Every other item is also reported as handled, so none is passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.e("EL ID 1 ES", "|" + id + "|");
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }

    /**
     * Finishes without calling super, so back only closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Turns the locally stored catalogue into the favourites list. doInBackground only reads the
     * database. Parsing, filtering, deduplication and adapter setup all happen on the main thread
     * in onPostExecute, which needs likesComercios to be filled already.
     */
    private class CargarJson extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String result;
            ConfiguracionSQLite configuracionSQLite = new ConfiguracionSQLite ( getApplicationContext() );
            Vector info = configuracionSQLite.comprobarTabla();
            // The catalogue JSON is the third element of the vector comprobarTabla returns, and
            // the cast assumes it is a String.
            result = (String) info.elementAt(2);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Because the list starts fresh, an error part-way leaves only the rows parsed before
            // it.
            listaComercios  = new ArrayList();
            if( result != null && ! result.equals("") ) {
                try {
                    // The root is an object whose values are all arrays of business objects. Its
                    // keys are used only to reach those arrays.
                    JSONObject jsonRootObject = new JSONObject( result );
                    Iterator<String> iter = jsonRootObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            TipoComercio tipoComercio = new TipoComercio();
                            JSONArray jsonArray = jsonRootObject.getJSONArray(key);
                            for (int i=0; i<jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Rows whose id is not among the likes are skipped before any
                                // other field is read.
                                if (likesComercios.containsKey(json.getString("idComercio"))) {
                                    Comercio comercio = new Comercio();
                                    comercio.setIdComercio(json.getString("idComercio"));
                                    comercio.setNombreComercio(json.getString("nombreComercio"));
                                    comercio.setDireccion(json.getString("direccion"));
                                    // getString throws when a required field is missing. The catch
                                    // for each key then drops the rest of that key's array, while
                                    // the other keys are still read.
                                    if (json.getString("telefono").trim().equals(""))
                                        comercio.setTelefono("Teléfono no disponible");
                                    else
                                        comercio.setTelefono(json.getString("telefono"));

                                    comercio.setImagen(json.getString("imagen"));
                                    comercio.setNombreTipo(json.getString("nombreTipo"));
                                    comercio.setLatitud(json.getString("latitud"));
                                    comercio.setLongitud(json.getString("longitud"));
                                    comercio.setAncho(json.getString("ancho"));
                                    comercio.setAlto(json.getString("alto"));
                                    comercio.setVerificado(json.getString("verificado"));
                                    comercio.setOfertas(json.getString("ofertas"));
                                    comercio.setEnlace(json.getString("enlace"));
                                    comercio.setVerificaciones(json.getString("solicitudes"));
                                    comercio.setTarifas(json.getString("hasTarifas"));
                                    comercio.setLowCost(json.getString("hasLowCost"));
                                    // These fields are optional. A missing one keeps whatever
                                    // Comercio holds by default, except a missing like count,
                                    // which becomes "0".
                                    if (json.has("views"))
                                        comercio.setViewsNumber(json.getString("views"));
                                    if (json.has("dias"))
                                        comercio.setDias(json.getString("dias"));
                                    if (json.has("init"))
                                        comercio.setFechaInit(json.getString("init"));
                                    if (json.has("updated"))
                                        comercio.setUpdated(json.getString("updated"));
                                    if (json.has("likes"))
                                        comercio.setLikeNumber(json.getString("likes"));
                                    else
                                        comercio.setLikeNumber("0");
                                    // Every loaded row is a favourite, so its like flag starts at
                                    // "1".
                                    comercio.setLike("1");

                                    // true while no comercio with the same id is in the list
                                    boolean contains = true;
                                    // An id already in the list is not added again, even on a
                                    // different Comercio object. If the same id appears under two
                                    // keys, the first copy is kept.
                                    if (!listaComercios.contains(comercio)) {
                                        for (int j = 0; j < listaComercios.size(); j++) {
                                            Comercio tmp = listaComercios.get(j);
                                            if (comercio.getIdComercio().equals(tmp.getIdComercio())) {
                                                contains = false;
                                                break;
                                            } else {
                                                contains = true;
                                            }
                                        }
                                        if(contains) listaComercios.add(comercio);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                     }
                }catch ( Exception e ){
                    e.printStackTrace();
                    Log.i( "result", result );
                }

                //Eliminar duplicados
                HashSet hashSet = new HashSet();
                // This HashSet pass relies on Comercio's equals and hashCode and loses the order,
                // which the sort below restores.
                hashSet.addAll(listaComercios);
                listaComercios.clear();
                listaComercios.addAll(hashSet);

                // Rows come first when their ofertas, then hasTarifas, then hasLowCost value is
                // higher as text ignoring case, so "1" comes before "0". Ties fall to like counts
                // ascending as text, then verificado descending, then name A to Z. Each compared
                // field must be non-null.
                Collections.sort(listaComercios, new Comparator<Comercio>() {
                    @Override
                    public int compare(Comercio o1, Comercio o2) {
                        int val = o2.getOfertas().compareToIgnoreCase(o1.getOfertas());
                        if(val == 0)
                            val = o2.getTarifas().compareToIgnoreCase(o1.getTarifas());
                        if(val == 0)
                            val = o2.getLowCost().compareToIgnoreCase(o1.getLowCost());
                        if(val == 0)
                            val = o1.getLikeNumber().compareToIgnoreCase(o2.getLikeNumber());
                        if(val == 0)
                            val = o2.getVerificado().compareToIgnoreCase(o1.getVerificado());
                        if(val == 0)
                            val = o1.getNombreComercio().compareToIgnoreCase(o2.getNombreComercio());
                        return val;
                    }
                });
            }
            // From here the result decides the layout. A non-empty list hides the empty box and
            // gets a new adapter. An empty list hides the list box instead, which also covers a
            // null or empty catalogue.
            asyncTaskFinish = true;
            final Resources res	= getResources();
            if( listaComercios.size() > 0 ) {
                findViewById(R.id.cajaEmpty).setVisibility(View.GONE);
                Log.e("POR AQUI", "EL RESULT");
                // The adapter receives this activity, the shared list, the resources and mode 2.
                adapter = new ComercioAdapter( Favoritos, listaComercios, res, 2 );
                list.setAdapter( adapter );
            }else{
                findViewById(R.id.cajaLista).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server whether this device's user is registered. A missing or empty code, or
     * "Emulator99", returns false without any request. An IOException or JSONException also gives
     * false.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsyncDos extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean exist;
            final String URL = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> clave_valor = new LinkedHashMap();
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            String idDevice = sharedPref.getString("imei", "");
            if( idDevice != null && ! idDevice.equals("Emulator99") && ! idDevice.equals("") ) {
                // The body carries a fixed telefono, the stored device code and the app code from
                // Metodos.getCodigoApp.
                clave_valor.put("telefono", "900000000");
                clave_valor.put("codigo", idDevice);
                clave_valor.put("app", Metodos.getCodigoApp());
                try {
                    exist = HttpRequest.comprobarUsuarioRegistrado(URL, clave_valor,"chek_new_user");
                } catch (IOException | JSONException x) {
                    x.printStackTrace();
                    String clase = "Error en " + String.valueOf( x.getClass() ) + " (" + x.getStackTrace()[0].getMethodName() + ")";
                    String error = x.getMessage();
                    exist = false;
                }
                return exist;
            }
            return false;
        }
    }

    /**
     * Sends a like for the business id given as the first parameter. The body has fixed telefono
     * and type values plus the hash from the "id" preference. It returns the server text, or null
     * on IOException; with no onPostExecute override here, the result is only logged.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... idComercio) {
            final String URL = Metodos.getUrlApi() + "like_comercio";
            LinkedHashMap<String, String> clave_valor = new LinkedHashMap();
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            clave_valor.put("telefono", "900000000");
            clave_valor.put("type", "7177GH");
            clave_valor.put("hash", sharedPref.getString("id", ""));
            clave_valor.put("code", idComercio[0]);
            String result;
            try {
                result = HttpRequest.makePost(URL, clave_valor, "add_like_commerce");
                Log.e("RESULTADO", "|" + result + "|");
            }catch(IOException x) {
                x.printStackTrace();
                String clase = "Error en " + String.valueOf( x.getClass() ) + " (" + x.getStackTrace()[0].getMethodName() + ")";
                String error = x.getMessage();
                return null;
            }
            return result;
        }
    }

    /**
     * Same request shape as SetLikeComercioAsync, sent to dislike_comercio. Its result reaches the
     * onPostExecute override in onUnLikePressed, which restarts the screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveLikeComercioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... idComercio) {
            final String URL = Metodos.getUrlApi() + "dislike_comercio";
            LinkedHashMap<String, String> clave_valor = new LinkedHashMap();
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            clave_valor.put("telefono", "900000000");
            clave_valor.put("type", "7177GH");
            clave_valor.put("hash", sharedPref.getString("id", ""));
            clave_valor.put("code", idComercio[0]);
            String result;
            try {
                result = HttpRequest.makePost(URL, clave_valor, "remove_like_commerce");
            }catch(IOException x) {
                x.printStackTrace();
                String clase = "Error en " + String.valueOf( x.getClass() ) + " (" + x.getStackTrace()[0].getMethodName() + ")";
                String error = x.getMessage();
                return null;
            }
            return result;
        }
    }

    /**
     * Calls GoogleUrlShortener.shorten on a background thread, with the long link as the first
     * parameter.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        protected String doInBackground( String... aurl){
            String link;
            link = GoogleUrlShortener.shorten(aurl[0], getApplicationContext());
            if( link == null || link.equals("") )
                link = aurl[0];
            return link;
        }
    }

    /**
     * Records the resume time for the start trace before the normal resume.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comercios.MisFavoritosActivity");
        super.onResume();
    }

    /**
     * Records the start time for the start trace before the normal start.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comercios.MisFavoritosActivity");
        super.onStart();
    }

    /**
     * Fetches the user's liked ids, with the user identified only by the hash from the "id"
     * preference; an empty hash is still sent. It returns the raw response, or null on
     * IOException, and setListData's onPostExecute handles either.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            final String URL = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> clave_valor = new LinkedHashMap();
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            clave_valor.put("telefono", "900000000");
            clave_valor.put("type", "7177GH");
            clave_valor.put("hash", sharedPref.getString("id", ""));
            String result;
            try {
                result = HttpRequest.makePost(URL, clave_valor, "get_likes_user");
            }catch(IOException x) {
                x.printStackTrace();
                String clase = "Error en " + String.valueOf( x.getClass() ) + " (" + x.getStackTrace()[0].getMethodName() + ")";
                String error = x.getMessage();
                return null;
            }
            return result;
        }
    }
}
