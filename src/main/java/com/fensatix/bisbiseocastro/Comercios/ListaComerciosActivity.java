/*
 * Shows the businesses of one category as a list read from locally cached JSON, marked with the
 * user's likes and like counts fetched from the server, and tops the list with up to three banner
 * images. onCreate starts the server requests: category like counts, a user type check that goes
 * on to load the banners, and setListData, which fetches the user's liked ids and only then builds
 * the list through CargarJson. The public handlers for like, unlike, call, map, share, screenshot
 * and verify take a position in listaComercios, so each position must match the sorted order that
 * CargarJson leaves in that list. Each network task posts a form through HttpRequest and passes
 * any IOException to Metodos.addError instead of throwing it.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionActivity;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.RegistrarNegocio1;
import com.fensatix.bisbiseocastro.Cuenta.RegistroUsuario;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reads the "tipo" extra to pick which JSON array of the cached data to list and
 * which banners match it. It reads "nombreTipo" for the header title and as the query for category
 * like counts. With no "tipo" extra, getJSONArray in CargarJson fails and the list stays empty.
 */
public class ListaComerciosActivity extends AppCompatActivity {
    protected ListView list;
    /**
     * Created only in CargarJson.onPostExecute. The like, unlike and result handlers call
     * notifyDataSetChanged on it, so they depend on the list having been loaded at least once.
     */
    protected ComercioAdapter adapter;
    /**
     * Set to true at the end of CargarJson.onPostExecute, including when parsing failed and the
     * list is empty.
     */
    protected Boolean asyncTaskFinish = false;
    protected Color color = new Color();
    /**
     * Opened in onCreate, while each background task opens its own ConfiguracionSQLite from the
     * application context.
     */
    protected ConfiguracionSQLite configuracion;
    /**
     * Maps a business id to its new like count as text, for businesses liked or unliked while this
     * screen is open. onLikePressed and onActivityResult add an entry only when the id is absent,
     * and onUnLikePressed removes it.
     */
    protected LinkedHashMap<String, String> likesComercios;
    /**
     * Set to this in onCreate. The adapter gets it as its owner, and the share handlers use it to
     * reach the application context and start activities.
     */
    public ListaComerciosActivity Comercios = null;
    /**
     * Comes from the "tipo" extra. It is the key of the array parsed in CargarJson and the value
     * compared with each banner's "name_filtrado".
     */
    protected String tipoComercio;
    private String auxTipo;
    /**
     * CargarJson replaces this with a new list on each run and sorts it in place. Every row
     * handler reads a Comercio by position from it.
     */
    public ArrayList<Comercio> listaComercios = new ArrayList<>();
    /**
     * Read after the adapter is set. A value above zero puts that ListView position at the top,
     * and zero leaves the list at its start.
     */
    int scroll = 0;
    Boolean noBanner = false;
    /**
     * The content layout behind the list, hidden and shown again around the screenshot fade in
     * onButtonCameraPressed.
     */
    private View view;

    //name of the Broadcast receiver action
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    //Zone to handle the change Network Connectivity Changes
    IntentFilter intentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so each registration is paired with one
     * removal.
     */
    CheckConnectivity receiver;
    /**
     * ivh and ivh2 take the first and second banners of this category, and imgPromocional takes
     * the first global banner. All three start hidden with a placeholder image.
     */
    ImageView imgPromocional, ivh, ivh2;
    /**
     * Filled from Metodos in onCreate and used only to size the banner views and the Picasso
     * resize.
     */
    Double screenWidth, screenHeight;
    private Metodos metodo;
    /**
     * Raw body of GetLikesUserAsync, or "" when that request returned null. contieneId searches it
     * as text for each business id.
     */
    private String jsonLikes;
    /**
     * JSON object of like counts keyed by business id for the whole category. It stays null until
     * GetLikesAllCommerceAsync's answer parses as an object.
     */
    private JSONObject likesComerciosCurrent;

    public static final int REQUEST_CALL_PHONE = 1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives the Firebase Performance start trace this activity's onCreate time before
        // super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comercios.ListaComerciosActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_comercios);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Zone to handle the change Network Connectivity Changes
        intentFilter = new IntentFilter();
        //add action to the Intent filter
        intentFilter.addAction(CONNECTIVITY_ACTION);
        //add our custom receiver
        receiver = new CheckConnectivity();

        //Check if internet is active
        if (Metodos.isInternetconnected(getApplicationContext())) {
            // The no-internet panel is set once here from the network state at creation. The rest
            // of onCreate carries on in either case, because the list comes from cached data.
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // Stored in the configuracion field. The background tasks in this file each open their own
        // instance instead.
        configuracion = new ConfiguracionSQLite(getApplicationContext());
        likesComercios = new LinkedHashMap<String, String>();

        Comercios = this;
        metodo = new Metodos();

        String anterior = getIntent().getStringExtra("anterior");
        String nombreTipo = getIntent().getStringExtra("nombreTipo");
        // Both auxTipo and nombreTipo hold the display name of the category. tipoComercio holds
        // the key used to find its data in the cached JSON.
        auxTipo = getIntent().getStringExtra("nombreTipo");
        tipoComercio = getIntent().getStringExtra("tipo");

        // The like counts are requested before setListData's requests, on the same serial queue,
        // so likesComerciosCurrent is already set when CargarJson reads it. Any failure is caught and
        // leaves the field null. That includes no network and a body that is not a JSON object.
        // CargarJson then keeps the "likes" value from the cached data.
        if (Metodos.isInternetconnected(getApplicationContext())) {
            // The display name of the category is the only argument sent for the category like
            // counts.
            String parametros = nombreTipo;

            new GetLikesAllCommerceAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    try {
                        Log.e("RES LIKES", "|" + resultado + "|");
                        likesComerciosCurrent = new JSONObject(resultado);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute(parametros);
        }


        // Screen size is read once here. Each banner task later uses it as the view width and to
        // work out the banner height.
        screenWidth = Metodos.getScreenWidth(getApplicationContext());
        screenHeight = Metodos.getScreenHeight(getApplicationContext());


        list = (ListView) findViewById(R.id.lista_comercios);
        view = (View) findViewById(R.id.content_lista_comercios);

        // The header holds the category title and the three banner slots. It is added before
        // CargarJson calls setAdapter, which older Android versions require for ListView headers.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_layout, null, false);
        TextView txtTitulo = (TextView) header.findViewById(R.id.txtNombreComercio);
        txtTitulo.setText(nombreTipo);
        //queremos ver el titulo.

        ivh = (ImageView) header.findViewById(R.id.imagenHeader);
        ivh2 = (ImageView) header.findViewById(R.id.imagenHeader2);
        imgPromocional = (ImageView) header.findViewById(R.id.imagenPromocional);
        // All three banner slots get the same placeholder and stay hidden until
        // CheckUserHasCommerce or a banner task shows them.
        Drawable d = getResources().getDrawable(R.drawable.placeholder_comercios);
        ivh.setImageDrawable(d);
        ivh2.setImageDrawable(d);
        imgPromocional.setImageDrawable(d);
        ivh.setVisibility(View.GONE);
        ivh2.setVisibility(View.GONE);
        imgPromocional.setVisibility(View.GONE);

        // The header takes ListView position 0, so ListView positions run one ahead of
        // listaComercios indexes.
        list.addHeaderView(header);

        //El footer footer_layout.xml contiene la vista a colocar en el pie.
        //Se infla y se pone.
        LayoutInflater inflater2 = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutFooter = inflater2.inflate(R.layout.footer_layout, null, false);

        // Added with the header before setAdapter, so the footer buttons show even when the list
        // ends up empty.
        list.addFooterView(layoutFooter);

        // Checks registration in the background. A registered user opens RegistrarNegocio1 with
        // idComercio "false", and anyone else gets a dialog that offers user sign-up.
        layoutFooter.findViewById(R.id.footer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IsFullRegisterAsync async = new IsFullRegisterAsync();
                async.execute();
            }
        });
        // Opens Buscador directly, with no network check.
        layoutFooter.findViewById(R.id.footer_init).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ListaComerciosActivity.this, Buscador.class);
                startActivity(intent);
            }
        });
        // The same ModalFragment opened here is opened from ivh when CheckUserHasCommerce answers
        // true.
        layoutFooter.findViewById(R.id.footer_dos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalFragment customFragment = new ModalFragment();
                customFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                customFragment.show(fragmentManager, "Sample Fragment");
            }
        });
        // Its onPostExecute decides whether ivh opens ModalFragment, then calls cargarBanners. The
        // banners therefore load only after this server answer arrives.
        CheckUserHasCommerce checkUserHasCommerce = new CheckUserHasCommerce();
        checkUserHasCommerce.execute();

        Typeface font;
        // The icon font from assets is applied to the three footer buttons so their icon
        // characters render.
        font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        //Aplicar el font también cuando se encuentre el texto.
        FontManager.markAsIconContainer(layoutFooter.findViewById(R.id.footer), font);
        FontManager.markAsIconContainer(layoutFooter.findViewById(R.id.footer_dos), font);
        FontManager.markAsIconContainer(layoutFooter.findViewById(R.id.footer_init), font);

        /*********** Set Data to Listview  *******************/
        setListData();


        // Show ToolBar & Icon
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected through android.R.id.home, which
        // finishes this activity.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Guía Comercial");
        }

    }

    /**
     * Only a business whose "solicitudes" value is "0" can start verification. Any other value
     * shows the "in process" message. Starting needs network and a registered user. The
     * registration check runs in the background, and its dialog shows when the server answers.
     */
    protected void verificarComercio(int id) {
        // id is an index into listaComercios in its current sorted order, not a ListView position.
        final Comercio tempValues = (Comercio) listaComercios.get(id);

        if (tempValues.getVerificaciones().equals("0")) {

            if (Metodos.isInternetconnected(getApplicationContext())) {
                new IsFullRegisterAsyncDos() {
                    @Override
                    protected void onPostExecute(Boolean FullRegister) {
                        // Skips the dialogs once the activity is finishing, because showing a
                        // dialog for a window that is going away throws.
                        if (isFinishing()) return;
                        try {

                            // FullRegister is false when the server says no, when no stored id
                            // exists, and when the request threw IOException or JSONException.
                            if (FullRegister) {
                                new AlertDialog.Builder(ListaComerciosActivity.this)
                                        .setTitle(null)
                                        .setMessage("Si es tuyo este negocio, verifícalo y podrás actualizar esta ficha gratis desde tu móvil")
                                        .setPositiveButton(
                                                "Aceptar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The address goes under both "direccion" and
                                                        // "calle", and the business id under both
                                                        // "idComercio" and "id". The second put of
                                                        // "idComercio" writes the same value again.
                                                        Intent registrar = new Intent(ListaComerciosActivity.this, RegistrarNegocio1.class);
                                                        registrar.putExtra("idComercio", tempValues.getIdComercio());
                                                        registrar.putExtra("nombre", tempValues.getNombreComercio());
                                                        registrar.putExtra("direccion", tempValues.getDireccion());
                                                        registrar.putExtra("calle", tempValues.getDireccion());
                                                        registrar.putExtra("telefono", tempValues.getTelefono());
                                                        registrar.putExtra("id", tempValues.getIdComercio());
                                                        registrar.putExtra("idComercio", tempValues.getIdComercio());
                                                        registrar.putExtra("web", tempValues.getWeb());
                                                        startActivity(registrar);
                                                    }
                                                })
                                        .setNegativeButton("Cancelar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).setIcon(R.drawable.bocadillo).show();
                            } else {
                                new AlertDialog.Builder(ListaComerciosActivity.this)
                                        .setTitle(null)
                                        .setMessage("Debe estar registrado para poder verificar un negocio")
                                        .setPositiveButton(
                                                "Aceptar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // These extras differ from IsFullRegisterAsync's
                                                        // sign-up path, which sends "Mi Cuenta" and
                                                        // "Comercios".
                                                        Intent registrar = new Intent(ListaComerciosActivity.this, RegistroUsuario.class);
                                                        registrar.putExtra("anterior", "comercio");
                                                        registrar.putExtra("tipo", "comercio");
                                                        startActivity(registrar);
                                                    }
                                                })
                                        .setNegativeButton("Cancelar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).setIcon(R.drawable.bocadillo).show();
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.execute();
            } else {
                // No request is made without network. The dialog only informs, and its button just
                // closes it.
                new AlertDialog.Builder(this)
                        .setTitle(null)
                        .setMessage("Debe estar conectado a la red para poder verificar un negocio")
                        .setPositiveButton(
                                "Aceptar",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(R.drawable.bocadillo).show();
            }
        } else {
            // Any "solicitudes" value other than "0" lands here, including an empty string.
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("El negocio: " + tempValues.getNombreComercio() + " se encuentra en proceso de verificación.")
                    .setPositiveButton(
                            "Aceptar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setIcon(R.drawable.bocadillo).show();
        }
    }

    /**
     * Shows a dialog with the row's view count, its date range and the number of days. It only
     * reads the row and changes nothing.
     */
    public void onViewsPressed(int id) {
        Comercio tempValues = (Comercio) listaComercios.get(id);
        final String idComercio = tempValues.getIdComercio();
        final String vecesVistas = tempValues.getViewsNumber();
        final String hastaFecha = tempValues.getUpdated();
        String nombre = tempValues.getNombreComercio();
        String desdeFecha = tempValues.getFechaInit();
        // The row's "dias" must hold an integer string. Integer.parseInt throws
        // NumberFormatException otherwise, before any dialog is built.
        int dias = Integer.parseInt(tempValues.getDias());


        String texto = "El comercio: \"" + nombre + "\"";
        texto += "\n\nHa tenido " + vecesVistas + " vistas e interacciones";

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The positive button has no label and uses the cross icon set below. Like any AlertDialog
        // button, tapping it closes the dialog, and the empty listener adds nothing more.
        dialogBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialogBuilder.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ic_cross));

        LayoutInflater li = (getLayoutInflater());
        View convertView = li.inflate(R.layout.modal_vistas, null);

        TextView vecesVistasTexto = (TextView) convertView.findViewById(R.id.viewsNumber);
        TextView info = (TextView) convertView.findViewById(R.id.txtInfo);
        TextView hasta = (TextView) convertView.findViewById(R.id.txtFecha);
        TextView desde = (TextView) convertView.findViewById(R.id.txtFechaDesde);
        TextView diasTexto = (TextView) convertView.findViewById(R.id.dias);

        vecesVistasTexto.setText(vecesVistas);
        info.setText(texto);
        hasta.setText("Hasta: " + hastaFecha);
        desde.setText("Desde: " + desdeFecha);
        // Picks singular or plural. For example, 1 gives "en 1 día", 3 gives "en 3 días" and 0
        // gives "en 0 días".
        diasTexto.setText((dias == 1) ? "en " + dias + " día" : "en " + dias + " días");

        dialogBuilder.setView(convertView);

        final AlertDialog alertPersonalizado = dialogBuilder.create();

        alertPersonalizado.show();
    }

    /**
     * Asks first. On "Si" it calls the server and, once it answers, drops the id from
     * likesComercios and marks the row as not liked. The like count on the row is left as it was.
     * If that step throws, the row is left untouched.
     */
    public void onUnLikePressed(int id, boolean popup) {
        final Comercio tempValues = (Comercio) listaComercios.get(id);
        final String idComercio = tempValues.getIdComercio();
        // A final copy of the position is needed so the callback can put the row back at the same
        // place.
        final int idSobre = id;

        new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage("¿Quieres quitar este negocio de Tus Favoritos?")
                .setPositiveButton(
                        "Si",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The business id is the only argument. RemoveLikeComercioAsync
                                // sends it as "code".
                                String parametros = idComercio;

                                new RemoveLikeComercioAsync() {
                                    @Override
                                    protected void onPostExecute(String resultado) {
                                        try {
                                            // The update runs whatever the server returned,
                                            // including null after an IOException.
                                            if (likesComercios.containsKey(idComercio)) {
                                                likesComercios.remove(idComercio);
                                            }

                                            tempValues.setLike("0");
                                            // Removing the row and adding it back at idSobre keeps
                                            // its place. notifyDataSetChanged then redraws the
                                            // star.
                                            listaComercios.remove(tempValues);
                                            listaComercios.add(idSobre, tempValues);
                                            adapter.notifyDataSetChanged();


                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }.execute(parametros);
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.drawable.bocadillo).show();
    }

    /**
     * Acts only when the row is not liked yet; pressing an already liked row does nothing. The row
     * is updated before the server call, so the user sees the change at once. For example, likes
     * "4" shows "5" and the star turns on. The server response is not checked. The dialog appears
     * once the server has answered, and the local change stays either way.
     */
    public void onLikePressed(int id, boolean popup) {

        Comercio tempValues = (Comercio) listaComercios.get(id);
        String idComercio = tempValues.getIdComercio();
        // The count is parsed and incremented before the liked check, so a like count that is not
        // an integer throws even for a row that is already liked. For example, "4" becomes 5 here.
        int currentLikes = Integer.parseInt(tempValues.getLikeNumber());

        currentLikes++;
        if (tempValues.getLike().equals("0")) {
            // An id already in the map keeps its first stored count.
            if (!likesComercios.containsKey(idComercio)) {
                likesComercios.put(idComercio, "" + currentLikes);

            }

            tempValues.setLike("1");
            tempValues.setLikeNumber("" + currentLikes);
            // Taking the row out and putting it back at id keeps its position in the sorted list.
            listaComercios.remove(tempValues);
            listaComercios.add(id, tempValues);
            adapter.notifyDataSetChanged();

            String parametros = idComercio;

            new SetLikeComercioAsync() {
                @Override
                protected void onPostExecute(String resultado) {
                    // If the user has left the screen by the time the server answers, no dialog is
                    // shown. The local like stays.
                    if (isFinishing()) return;
                    try {

                        // The action icon opens ConfiguracionActivity, and "Cerrar" only closes
                        // the dialog.
                        new android.support.v7.app.AlertDialog.Builder(ListaComerciosActivity.this)

                                .setTitle("Negocio añadido a Tus Favoritos")
                                .setMessage("Si quieres recibir una Notificación cada vez que tus negocios favoritos publiquen una promoción, márcalo en tu Pantalla de Notificaciones")
                                .setPositiveButton(
                                        "Ir a mis Notificaciones",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(ListaComerciosActivity.this, ConfiguracionActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("Cerrar",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setIcon(R.mipmap.ic_star).show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute(parametros);
        }
    }

    /**
     * Only a row with verificado "1" gets the call dialog. Any other row opens the business detail
     * through onItemClick, which also records a view statistic.
     */
    public void onButtonPhonePressed(int id) {
        final Comercio tempValues = (Comercio) listaComercios.get(id);
        if (tempValues.getVerificado().equals("1")) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // It therefore needs no call permission.
            final String phone = "tel:" + tempValues.getTelefono();
            String tel = tempValues.getTelefono();
            String name = tempValues.getNombreComercio();
            try {
                final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));

                showDialog(tel, name, callIntent);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onItemClick(id);
        }

    }

    /**
     * Used by the banner click handlers, which have only a number. The name is empty, so the
     * message reads, for example, "Llamar a  (600111222)".
     */
    public void onButtonPhonePressed(final String tel) {

        final String phone = "tel:" + tel;

        try {
            final Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));

            showDialog(tel, "", callIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The dial intent starts only on "Llamar". "No" has a null listener, so it just closes the
     * dialog.
     */
    private void showDialog(String tel, String name, final Intent intent) {

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.bocadillo)
                .setMessage("Llamar a " + name + " (" + tel + ")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ListaComerciosActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Verified rows open Mapa with the stored coordinates and a one-line address. Other rows open
     * the business detail instead.
     */
    public void onButtonMapsPressed(int id) {
        Comercio tempValues = (Comercio) listaComercios.get(id);
        // For example, "Calle Mayor 1", "28001" and "Madrid" become "Calle Mayor 1. 28001 Madrid".
        String direccion = tempValues.getDireccion() + ". " + tempValues.getCp() + " " + tempValues.getLocalidad();
        if (tempValues.getVerificado().equals("1")) {
            Intent intentMap = new Intent(ListaComerciosActivity.this, Mapa.class);
            intentMap.putExtra("latitud", tempValues.getLatitud());
            intentMap.putExtra("longitud", tempValues.getLongitud());
            intentMap.putExtra("direccion", direccion);
            ListaComerciosActivity.this.startActivity(intentMap);

        } else {
            onItemClick(id);
        }
    }

    /**
     * Finds id as a whole token: no ASCII letter or digit may touch it on either side. For
     * example, "12" matches in "[12,34]" and "_12_", but not in "[123]" or "a12". Pattern.quote
     * makes any regex characters in the id literal. texto must not be null, which is why
     * setListData turns a null body into "".
     */
    private static boolean contieneId(String texto, String id) {
        return Pattern.compile("(?<![A-Za-z0-9])" + Pattern.quote(id) + "(?![A-Za-z0-9])").matcher(texto).find();
    }

    /**
     * Both tasks read the cached configuration in the background. Category banners fill ivh and
     * ivh2, and the global banner fills imgPromocional.
     */
    private void cargarBanners() {
        Log.e("CARGANDO BANNERS", "SIII");
        CargarJsonBanner task = new CargarJsonBanner();
        task.execute();

        CargarJsonBannerGlobal task2 = new CargarJsonBannerGlobal();
        task2.execute();
    }

    /**
     * The user's liked ids must be in jsonLikes before CargarJson runs, because its onPostExecute
     * reads jsonLikes for every entry. CargarJson is started once the likes have come for that
     * reason. Any exception in that step skips CargarJson, so the list never gets an adapter and
     * stays empty apart from the header and footer.
     */
    public void setListData() {


        new GetLikesUserAsync() {
            @Override
            protected void onPostExecute(String jsonlikes) {
                try {
                    if (jsonlikes == null) {
                        // GetLikesUserAsync returns null when its request threw IOException. An
                        // empty string makes every contieneId check false, so every row starts not
                        // liked.
                        jsonlikes = "";
                    }
                    Log.e("LOS LIKES RIO SON", jsonlikes);
                    jsonLikes = jsonlikes;

                    CargarJson tarea2 = new CargarJson();
                    // CargarJson ignores its parameters, so this array only satisfies execute.
                    String[] parametros = {""};
                    tarea2.execute(parametros);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }

    /**
     * Applies a like made in the activity opened from onItemClick to the matching row. requestCode
     * is not checked, so any result with the right extras counts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("requestCode", "|" + requestCode + "|");
        Log.e("resultCode", "|" + resultCode + "|");

        int position = 0;
        Boolean found = false;
        // Only positive result codes pass. Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so
        // the child must set a code of RESULT_FIRST_USER (1) or higher.
        if (resultCode > 0) {
            if (data != null) {
                if (data.getStringExtra("comercio") != null) {

                    String idComercio = data.getStringExtra("comercio");

                    if (data.getStringExtra("like") != null) {
                        if (data.getStringExtra("like").equals("true")) {
                            // A linear search by id that stops at the first match. If no row
                            // matches, found stays false and nothing changes.
                            for (int i = 0; i < listaComercios.size(); i++) {
                                Comercio temp;
                                temp = listaComercios.get(i);
                                if (temp.getIdComercio().equals(idComercio)) {
                                    position = i;
                                    found = true;
                                    break;
                                }
                            }

                            if (found) {
                                Comercio tempValues = (Comercio) listaComercios.get(position);
                                // This does not look at the row's liked state first, so each such
                                // result adds one to the count. For example, "7" becomes "8".
                                int currentLikes = Integer.parseInt(tempValues.getLikeNumber());
                                currentLikes++;
                                if (!likesComercios.containsKey(idComercio)) {
                                    likesComercios.put(idComercio, "" + currentLikes);
                                }
                                tempValues.setLike("1");
                                tempValues.setLikeNumber("" + currentLikes);
                                // Removing and reinserting at the found position keeps the sort
                                // order, and the row redraws.
                                listaComercios.remove(tempValues);
                                listaComercios.add(position, tempValues);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        Log.e("EL ID 1 ES", "|" + id + "|");

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_likes) {
            Intent intent = new Intent(this, MisFavoritosActivity.class);
            startActivity(intent);
            return true;
        } else {
            // Any other item is also reported as handled, so it does nothing and is not passed on
            // to super.
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super.onBackPressed. The toolbar's up arrow reaches
        // this too.
        finish();
    }

    /**
     * Records an interaction statistic, then opens ComercioActivity for result 2010 with the row's
     * fields. A like made there comes back through onActivityResult.
     */
    public void onItemClick(int id) {

        Comercio tempValues = (Comercio) listaComercios.get(id);

        // addEstadistica runs on a new MainActivity object and gets the application context as its
        // last argument. The last code argument is "1" here, "2" for the screenshot, "3" for
        // Twitter, "4" for Facebook and "5" for WhatsApp.
        MainActivity main = new MainActivity();

        main.addEstadistica("7", tempValues.getIdComercio(), "7", "1", getApplicationContext());

        String item = "Guía de Comercios";
        // This local tipoComercio holds the row's nombreTipo and hides the field of the same name
        // within this method.
        String nombreComercio = tempValues.getNombreComercio(),
                tipoComercio = tempValues.getNombreTipo(),
                telefono = tempValues.getTelefono(),
                direccion = tempValues.getDireccion(),
                info = tempValues.getDescription(),
                latitud = tempValues.getLatitud(),
                longitud = tempValues.getLongitud(),
                idComercio = tempValues.getIdComercio();

        Intent intent = new Intent(this, ComercioActivity.class);
        intent.putExtra("anterior", item);
        intent.putExtra("nombreComercio", nombreComercio);
        intent.putExtra("tipoComercio", tipoComercio);
        intent.putExtra("telefono", telefono);
        intent.putExtra("direccion", direccion);
        intent.putExtra("info", info);
        intent.putExtra("latitud", latitud);
        intent.putExtra("longitud", longitud);
        intent.putExtra("idComercio", idComercio);

        // The position counts the header as 0, so it is one more than the listaComercios index of
        // the top row.
        int position = list.getFirstVisiblePosition();
        Log.e("SCROLL", "|" + position + "|");
        intent.putExtra("volver", "true");
        intent.putExtra("scroll", "" + position);
        startActivityForResult(intent, 2010);
    }

    /**
     * On API 23 and later, asks for WRITE_EXTERNAL_STORAGE with request code 123 when it is not
     * granted. The caller does not wait for the answer and goes on at once.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
    }

    /**
     * Saves an image of the row view v as a PNG, adds it to the gallery, plays a sound and fades
     * the content view. The statistic is recorded before any file work.
     */
    public void onButtonCameraPressed(int id, final View v) {
        requestStoragePermission();
        final Comercio tempValues = (Comercio) listaComercios.get(id);

        MainActivity main = new MainActivity();
        main.addEstadistica("7", tempValues.getIdComercio(), "7", "2", getApplicationContext());

        // The content view is made visible so the fade from 1.0 to 0.0 alpha over 500 ms has
        // something to animate.
        view.setVisibility(View.VISIBLE);
        final MediaPlayer mediaPlayer = MediaPlayer.create(ListaComerciosActivity.this, R.raw.sonido);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // The capture runs when the animation starts, not when it ends. The saved image is
                // of v itself, not of the fading content view.
                view.setVisibility(View.GONE);
                mediaPlayer.start();
                // v must already be laid out. Bitmap.createBitmap rejects a width or height of 0
                // with IllegalArgumentException.
                android.graphics.Bitmap imagen = getBitmapFromView(v);
                imagen = Metodos.writeTextOnDrawable(imagen, getResources(), getApplicationContext());
                File file;
                String nombreArchivo = "";
                String nombre = Metodos.filterNameTitulo(tempValues.getNombreComercio());
                // Names longer than 15 characters are cut to the first 15. For example, a
                // 20-character filtered name gives "Comercio_" plus 15 characters plus ".png", and
                // a later capture with the same name writes over the earlier file.
                if (nombre.length() > 15) {
                    nombre = nombre.substring(0, 15);
                }
                nombreArchivo = "Comercio_" + nombre + ".png";
                // Uses a "Fensatix" folder on external storage only when it is both writable and
                // readable. Otherwise it falls back to the app's private files directory.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File rutaSD = Environment.getExternalStorageDirectory();
                    File ruta2 = new File(rutaSD.getAbsolutePath() + "/Fensatix" + "/");
                    ruta2.mkdirs();
                    file = new File(ruta2, nombreArchivo);

                } else {
                    Context context = getApplicationContext();
                    // Creates the app's private files folder if needed, then names the file inside
                    // it.
                    File ruta2 = new File(context.getFilesDir().getAbsolutePath());
                    ruta2.mkdirs();
                    file = new File(context.getFilesDir(), nombreArchivo);

                }
                try {
                    OutputStream fOut = null;

                    // FileOutputStream creates the file or truncates an existing one. The inner
                    // finally closes the stream even when compress or flush throws.
                    fOut = new FileOutputStream(file);

                    try {
                        imagen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the error is reported through Metodos.addError with the exception
                    // class and the first stack method. The early return then skips adding the
                    // file to the gallery.
                    String salida = e.getStackTrace()[0].getMethodName();
                    String clase = String.valueOf(e.getClass());
                    String titulo = "Error en " + clase + " (" + salida + ")";
                    String mensaje = e.getMessage();
                    metodo.addError(titulo, mensaje, 0);
                    return;


                }
                Metodos.addImageToGallery(file.getAbsolutePath(), getApplicationContext());

            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The MediaPlayer is stopped and released when the fade ends, and the content view is
            // shown again.
            public void onAnimationEnd(Animation animation) {
                mediaPlayer.stop();
                mediaPlayer.release();
                view.setVisibility(View.VISIBLE);

            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Shares the business name and its link. The image and user entries are empty.
     */
    public void onButtonTwitterPressed(int id) {
        Comercio tempValues = (Comercio) listaComercios.get(id);

        //texto, imagen, url, usuario
        Map<String, String> res = new HashMap<>();
        res.put("texto", tempValues.getNombreComercio());
        res.put("imagen", "");
        res.put("url", tempValues.getEnlace());
        res.put("usuario", "");

        MainActivity main = new MainActivity();
        main.addEstadistica("7", tempValues.getIdComercio(), "7", "3", getApplicationContext());

        // A null intent means nothing is shared. The intent is built a second time for
        // startActivity.
        if (Metodos.getTwitterIntent(Comercios.getApplicationContext(), res) != null) {
            Comercios.startActivity(Metodos.getTwitterIntent(Comercios.getApplicationContext(), res));

        }
    }

    /**
     * The link is shortened in the background, and the share continues once it arrives. If that
     * throws, the original link is shared instead. A null intent means sharing is not possible,
     * and nothing happens.
     */
    public void onButtonWhatsappPressed(int id) {
        final Comercio tempValues = (Comercio) listaComercios.get(id);
        new DownloadFileAsync() {
            @Override
            protected void onPostExecute(String filtrado) {
                compartirWhatsapp(tempValues, filtrado);
            }
        }.execute(tempValues.getEnlace());
    }

    /**
     * The map sent to WhatsApp has an empty text, the shortened or original link as "url" and the
     * promotion line as "newTxt".
     */
    private void compartirWhatsapp(Comercio tempValues, String filtrado) {
        String msgAnadir = "Hola, he encontrado este negocio con Fensatix " + Metodos.getNombreApp() + ": \n";
        msgAnadir += tempValues.getNombreComercio() + "\n" + tempValues.getDireccion() + "\n" + tempValues.getTelefono() + "\n";

        Map<String, String> res = new HashMap<>();
        res.put("texto", "");
        res.put("imagen", "");
        res.put("url", filtrado);
        res.put("usuario", "");
        res.put("newTxt", "Negocio publicado en la Guía Comercial de la app Fensatix " + Metodos.getNombreApp() + ". Descárgatela gratis en: https://guia.example/tienda-app.php");

        MainActivity main = new MainActivity();
        main.addEstadistica("7", tempValues.getIdComercio(), "7", "5", getApplicationContext());

        // As with Twitter, a null intent means nothing opens, and a non-null intent is built again
        // to start it.
        if (Metodos.getWhatsappIntent(Comercios.getApplicationContext(), res) != null) {
            Comercios.startActivity(Metodos.getWhatsappIntent(Comercios.getApplicationContext(), res));

        }
    }

    /**
     * Same map as the Twitter share, with statistic code "4", and handed to
     * Metodos.getFacebookIntent.
     */
    public void onButtonFacebookPressed(int id) {
        Comercio tempValues = (Comercio) listaComercios.get(id);
        //texto, imagen, url, usuario
        Map<String, String> res = new HashMap<>();
        res.put("texto", tempValues.getNombreComercio());
        res.put("imagen", "");
        res.put("url", tempValues.getEnlace());
        res.put("usuario", "");

        MainActivity main = new MainActivity();
        main.addEstadistica("7", tempValues.getIdComercio(), "7", "4", getApplicationContext());

        if (Metodos.getFacebookIntent(Comercios.getApplicationContext(), res) != null) {
            Comercios.startActivity(Metodos.getFacebookIntent(Comercios.getApplicationContext(), res));

        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The background comes first,
     * or plain white if there is none, then the view on top. The view needs a non-zero laid-out
     * size.
     */
    public static android.graphics.Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        android.graphics.Bitmap returnedBitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        android.graphics.Canvas canvas = new android.graphics.Canvas(returnedBitmap);
        //Get the view's background
        android.graphics.drawable.Drawable bgDrawable = view.getBackground();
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

    @Override
    public boolean onCreateOptionsMenu(Menu mnu) {
        MenuInflater mi = getMenuInflater();
        // Inflates menu_likes. onOptionsItemSelected handles its menu_likes item by opening
        // MisFavoritosActivity.
        mi.inflate(R.menu.menu_likes, mnu);
        return super.onCreateOptionsMenu(mnu);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comercios.ListaComerciosActivity");
        super.onResume();
        //register the broadcast receiver with the intent values to be matched
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //unregister the receiver if activity is paused
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comercios.ListaComerciosActivity");
        super.onStart();
    }

    /**
     * Reads the cached category data, builds a Comercio for each entry, marks likes and like
     * counts, sorts the list and installs a new adapter. The adapter is set even when nothing was
     * parsed, so the list is then empty.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... parametros) {



            // Reads from a new ConfiguracionSQLite on the background thread, so the lookup stays
            // off the UI thread.
            ConfiguracionSQLite tabla = new ConfiguracionSQLite(getApplicationContext());
            Vector<String> elementos = tabla.comprobarTabla();
            for (int i = 0; i < elementos.size(); i++) {
            }

            // Takes the third element of comprobarTabla's vector. The vector must have at least
            // three entries, or elementAt throws ArrayIndexOutOfBoundsException and the task
            // fails.
            return elementos.elementAt(2);
        }


        @Override
        protected void onPostExecute(String result) {

            // The field gets a new list before parsing, so an empty or unreadable result leaves no
            // rows.
            listaComercios = new ArrayList<>();

            if (result != null && !result.equals("")) {
                try {

                    JSONObject jsono = new JSONObject(result);
                    // If the cached object has no array under tipoComercio, getJSONArray throws.
                    // The outer catch logs the result and the list stays empty.
                    JSONArray jarray = jsono.getJSONArray(tipoComercio);
                    //Iterate the jsonArray
                    for (int i = 0; i < jarray.length(); i++) {
                        // Each entry has its own try. An entry missing any key read with getString
                        // is skipped, and the rest are still added.
                        try {
                            JSONObject object = jarray.getJSONObject(i);

                            Comercio comercio = new Comercio();

                            comercio.setIdComercio(object.getString("idComercio"));
                            comercio.setNombreComercio(object.getString("nombreComercio"));
                            comercio.setDireccion(object.getString("direccion"));

                            // A blank or empty "telefono" becomes the text "Teléfono no
                            // disponible".
                            if (object.getString("telefono").trim().equals("")) {
                                comercio.setTelefono("Teléfono no disponible");
                            } else {
                                comercio.setTelefono(object.getString("telefono"));
                            }

                            comercio.setImagen(object.getString("imagen"));
                            comercio.setNombreTipo(object.getString("nombreTipo"));
                            comercio.setLatitud(object.getString("latitud"));
                            comercio.setLongitud(object.getString("longitud"));
                            comercio.setAncho(object.getString("ancho"));
                            comercio.setAlto(object.getString("alto"));
                            comercio.setVerificado(object.getString("verificado"));
                            comercio.setOfertas(object.getString("ofertas"));
                            comercio.setEnlace(object.getString("enlace"));
                            comercio.setVerificaciones(object.getString("solicitudes"));
                            comercio.setTarifas(object.getString("hasTarifas"));
                            comercio.setLowCost(object.getString("hasLowCost"));

                            // views, dias, init and updated are optional and stay unset on the
                            // Comercio when absent. "likes" is the only optional key given a
                            // default.
                            if (object.has("views")) {
                                comercio.setViewsNumber(object.getString("views"));
                            }
                            if (object.has("dias")) {
                                comercio.setDias(object.getString("dias"));
                            }
                            if (object.has("init")) {
                                comercio.setFechaInit(object.getString("init"));
                            }
                            if (object.has("updated")) {
                                comercio.setUpdated(object.getString("updated"));
                            }

                            if (object.has("likes")) {
                                comercio.setLikeNumber(object.getString("likes"));
                            } else {
                                comercio.setLikeNumber("0");
                            }
                            Log.e(comercio.getNombreComercio(), comercio.getTarifas() + " - " + comercio.getVerificado() + " - " + comercio.getLowCost() + " - " + comercio.getLikeNumber());


                            // When category counts arrived, they replace the cached "likes". If
                            // this id is missing from that object, getString throws, the catch
                            // logs it, and the value set above is kept.
                            if (likesComerciosCurrent != null) {
                                try {
                                    String idComercio = object.getString("idComercio");
                                    comercio.setLikeNumber(likesComerciosCurrent.getString(idComercio));

                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                            // Liked state is found by matching the id as a whole token in the raw
                            // response string, not by parsing it. A business counted as liked but
                            // with a like count of "0" is shown as not liked.
                            if (contieneId(jsonLikes, object.getString("idComercio"))) {
                                // For example, with jsonLikes "[5,12]", id "12" is set to "1". If
                                // its count is "0", it is set back to "0".
                                comercio.setLike("1");
                                if (comercio.getLikeNumber().equals("0")) {
                                    comercio.setLike("0");
                                }
                            } else {
                                comercio.setLike("0");

                            }
                            listaComercios.add(comercio);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("result", result);
                }

            }

            // Set before sorting and before the adapter exists. The like handlers must not run
            // before the adapter below is in place.
            asyncTaskFinish = true;
            // Set Data to list view
            Resources res = getResources();
            // Ordering is descending on ofertas, then hasTarifas, then hasLowCost, then likes,
            // then verificado. These are compared as case-insensitive text, except likes, which
            // are compared by digit count first.
            // Ties end on the name, ascending. For example, an entry with ofertas "1" comes before
            // one with "0" whatever their names. Swap lhs and rhs in the last step to reverse the
            // name order.
            Collections.sort(listaComercios, new Comparator<Comercio>() {
                // Every field compared here is set for each parsed entry, from a required key or
                // the "0" default for likes, so none is null when compared.
                @Override
                public int compare(Comercio lhs, Comercio rhs) {
                    int res;

                    int compare = rhs.getOfertas().compareToIgnoreCase(lhs.getOfertas());
                    if (compare != 0) {
                        res = compare;
                        return res;
                    }

                    compare = rhs.getTarifas().compareToIgnoreCase(lhs.getTarifas());
                    if (compare != 0) {
                        res = compare;
                        return res;
                    }

                    compare = rhs.getLowCost().compareToIgnoreCase(lhs.getLowCost());
                    if (compare != 0) {
                        res = compare;
                        return res;
                    }

                    // A longer digit string sorts first, and equal lengths compare as text. For
                    // example, "10" comes before "9" because it is longer, and "25" before "19" by
                    // text. A count like "007" would beat "99" by length.
                    compare = rhs.getLikeNumber().length() - lhs.getLikeNumber().length();
                    if (compare == 0) {
                        compare = rhs.getLikeNumber().compareToIgnoreCase(lhs.getLikeNumber());
                    }
                    if (compare != 0) {
                        res = compare;
                        return res;
                    }

                    compare = rhs.getVerificado().compareToIgnoreCase(lhs.getVerificado());
                    if (compare != 0) {
                        res = compare;
                        return res;
                    }

                    res = lhs.getNombreComercio().compareToIgnoreCase(rhs.getNombreComercio());
                    //Si se quiere ordenar de manera inversa. Cambiar el lhs y el rhs.

                    return res;

                }
            });
            // A new adapter is made on each run and replaces the previous one, sharing the same
            // listaComercios object.
            adapter = new ComercioAdapter(Comercios, listaComercios, res, 1);
            list.setAdapter(adapter);
            // The row at position scroll goes to the top of the list, with no offset from the
            // edge.
            if (scroll > 0) {
                list.setSelectionFromTop(scroll, 0);
            }

        }

    }

    /**
     * Shortens args[0] with GoogleUrlShortener. A null or empty answer falls back to the original
     * link, so a failed shortening still returns a usable link. It has no onPostExecute, and its
     * caller supplies one.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            String filtrado = "";

            // args[0] is the row's link from "enlace", and the result goes to the caller's
            // onPostExecute.
            filtrado = GoogleUrlShortener.shorten(args[0], getApplicationContext());
            if (filtrado == null || filtrado.equals("")) {
                filtrado = args[0];
            }


            return filtrado;
        }


    }

    @SuppressLint("StaticFieldLeak")
    private class CheckUserHasCommerce extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {

            // Posts to check_type_of_user with the stored "imei" preference as the hash and the
            // app code from Metodos.
            String serverName = Metodos.getUrlApi() + "check_type_of_user";

            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);
            res.put("telefono", "900000000");
            res.put("type", "7177GH");
            res.put("hash", settings.getString("imei", ""));
            res.put("app", Metodos.getCodigoApp());

            Boolean resultado = false;
            String texto = "";
            try {
                texto = HttpRequest.makePost(serverName, res, "check_user_type");

                // Only a body of exactly "true" counts. Any other text, including "TRUE" or "true
                // " with a space, gives false.
                if (texto.equals("true")) {
                    resultado = true;
                } else {
                    resultado = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }
            return resultado;

        }

        /**
         * Overrides AsyncTask.onPostExecute through its matching signature, without the
         * annotation. Makes ivh visible and clickable only for true, then starts the banner loads
         * whether the answer was true or false.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                //Mostrar ImageBoton tienda empresas.
                ivh.setVisibility(View.VISIBLE);

                // Clicking ivh opens ModalFragment. If CargarJsonBanner later finds a category
                // banner, its own listener replaces this one.
                ivh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ModalFragment customFragment = new ModalFragment();
                        customFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        customFragment.show(fragmentManager, "Sample Fragment");
                    }
                });
            }


            cargarBanners();
        }

    }
    /**
     * Reads the global banner list from cache and shows the first entry that has a banner URL in
     * imgPromocional. Taps are routed by the banner's "tipo".
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJsonBannerGlobal extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... parametros) {

            ConfiguracionSQLite tabla = new ConfiguracionSQLite(getApplicationContext());
            Vector<String> elementos = tabla.comprobarTabla();
            for (int i = 0; i < elementos.size(); i++) {
                Log.d("Elemento_" + i, "" + elementos.elementAt(i));
            }
            String resultado = "";
            // Takes the twenty-first element of comprobarTabla's vector. A shorter vector makes
            // elementAt throw and the task fail.
            resultado = elementos.elementAt(20);
            return resultado;
        }


        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equals("")) {
                try {

                    JSONArray jarray = new JSONArray(result);
                    Log.e("JSON",jarray.toString());
                    // Counts banners shown. Once it is 1, later entries fail the test below and
                    // are passed over.
                    int banners = 0;
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);

                        if(banners==0) {

                            // Entries with an empty URL or the text "null" are skipped without
                            // counting, so the next entry gets its chance.
                            if (object.getString("url_banner").equals("") || object.getString("url_banner").equals("null")) {
                                continue;
                            }

                            //Parámetros del banner.
                            final String url;
                            url = object.getString("url_banner");
                            String anchoBanner = object.getString("ancho_imagen");
                            String altoBanner = object.getString("alto_imagen");
                            String tipo = object.getString("tipo");
                            final String idBanner = object.getString("id_banner");
                            final String link, tel, lat, lon;
                            // link and tel become "" when blank or the text "null". org.json
                            // getString throws on a missing key, so each of these keys must exist.
                            link = (object.getString("link") != null && !object.getString("link").trim().equals("") && !object.getString("link").trim().equals("null")) ? object.getString("link") : "";
                            tel = (object.getString("telefono") != null && !object.getString("telefono").trim().equals("") && !object.getString("telefono").trim().equals("null")) ? object.getString("telefono") : "";

                            if (object.getString("coordenadas") != null && !object.getString("coordenadas").trim().equals("") && !object.getString("coordenadas").trim().equals("null")) {
                                String cord = object.getString("coordenadas");
                                // coordenadas is split on a comma. For example, "42.1,-8.3" gives
                                // lat "42.1" and lon "-8.3". A value with no comma throws here,
                                // the outer catch ends the loop and no banner is shown.
                                String[] coord = cord.split(",");
                                lat = coord[0];
                                lon = coord[1];
                            } else {
                                lat = "";
                                lon = "";
                            }
                            final String idComercio = object.getString("id_comercio");
                            final String tipoBanner = tipo;
                            imgPromocional.setVisibility(View.VISIBLE);
                            noBanner = true;
                            // Starts at the screen height. Missing width or height texts become
                            // 0.0 before Metodos.calcularHeightImagen works out the banner height.
                            // Non-integer texts make parseInt throw.
                            Double anchoResultado = screenHeight;
                            if (anchoBanner != null) {
                                Double ancho = (!anchoBanner.equals("")) ? (double) Integer.parseInt(anchoBanner) : 0.0;
                                Double alto = (!altoBanner.equals("")) ? (double) Integer.parseInt(altoBanner) : 0.0;
                                anchoResultado = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                                // The view is sized to the full screen width and the computed
                                // height before Picasso loads into it.
                                imgPromocional.getLayoutParams().height = anchoResultado.intValue();

                                imgPromocional.getLayoutParams().width = screenWidth.intValue();
                            }

                            // Picasso resizes to the same width and height as the view and
                            // center-crops, so the image fills the slot and its edges are trimmed.
                            Picasso.with(getApplicationContext())
                                    .load(url).placeholder(R.drawable.placeholder)
                                    .resize(screenWidth.intValue(), anchoResultado.intValue())
                                    .centerCrop()
                                    .into(imgPromocional);

                            final String finalLink = link;
                            final String finalTel = tel;
                            final String finalLat = lat;
                            final String finalLon = lon;
                            imgPromocional.setOnClickListener(new View.OnClickListener() {

                                @Override

                                public void onClick(View v) {
                                    MainActivity main = new MainActivity();
                                    // Statistic section "11" marks the global banner, while both
                                    // category banners record "10".
                                    main.addEstadistica("7", idBanner, "11", "1", getApplicationContext());
                                    //1 = link
                                    //2 = call
                                    //3 = maps
                                    //4 = comercio
                                    switch (tipoBanner) {
                                        case "1":
                                            // A link banner opens Navegador only when it has a
                                            // link. Any "tipo" not listed, like "0", does nothing
                                            // after the statistic.
                                            if (!finalLink.equals("") && !finalLink.equals("null")) {
                                                Intent intent = new Intent(ListaComerciosActivity.this, Navegador.class);
                                                intent.putExtra("url", finalLink);
                                                intent.putExtra("anterior", "Guía de Comercios");
                                                ListaComerciosActivity.this.startActivity(intent);
                                            }
                                            break;
                                        case "2":
                                            onButtonPhonePressed(finalTel);
                                            break;
                                        case "3":
                                            Intent intentMapa = new Intent(ListaComerciosActivity.this, Mapa.class);
                                            intentMapa.putExtra("latitud", finalLat);
                                            intentMapa.putExtra("longitud", finalLon);
                                            intentMapa.putExtra("direccion", "");
                                            ListaComerciosActivity.this.startActivity(intentMapa);
                                            break;
                                        case "4":
                                            Intent intentComercio = new Intent(ListaComerciosActivity.this, ComercioActivity.class);
                                            intentComercio.putExtra("anterior", "Guía de Comercios");
                                            intentComercio.putExtra("idComercio", idComercio);
                                            ListaComerciosActivity.this.startActivity(intentComercio);
                                            break;
                                        case "0":
                                            break;
                                    }
                                }
                            });//Fin onClick.

                            // Counts this banner. With banners at 1, every later entry fails the
                            // banners==0 test.
                            banners++;
                            continue;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("result", result);
                }

            }

        }

    }

    /**
     * Reads the category banner list from cache. The first entry whose "name_filtrado" equals
     * tipoComercio fills ivh and the second fills ivh2, and later matches are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJsonBanner extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... parametros) {

            ConfiguracionSQLite tabla = new ConfiguracionSQLite(getApplicationContext());
            Vector<String> elementos = tabla.comprobarTabla();
            for (int i = 0; i < elementos.size(); i++) {
                Log.d("Elemento_" + i, "" + elementos.elementAt(i));
            }
            String resultado = "";
            // Takes the nineteenth element of comprobarTabla's vector. A shorter vector makes
            // elementAt throw.
            resultado = elementos.elementAt(18);
            return resultado;
        }


        @Override
        protected void onPostExecute(String result) {

            if (result != null && !result.equals("")) {
                try {

                    JSONArray jarray = new JSONArray(result);
                    Log.e("JSON",jarray.toString());
                    int banners = 0;
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);

                        // Entries for other categories fail both branches and are skipped. banners
                        // moves from 0 to 1 to 2 as matches are shown.
                        if (object.getString("name_filtrado").equals(tipoComercio) && banners == 0) {

                            if (object.getString("name_filtrado").equals(tipoComercio)) {


                                //Parámetros del banner.
                                final String url;
                                url = object.getString("url_banner");
                                String anchoBanner = object.getString("ancho_imagen");
                                String altoBanner = object.getString("alto_imagen");
                                String tipo = object.getString("tipo");
                                final String idBanner = object.getString("id_banner");
                                final String link, tel, lat, lon;
                                link = (object.getString("link") != null && !object.getString("link").trim().equals("") && !object.getString("link").trim().equals("null")) ? object.getString("link") : "";
                                tel = (object.getString("telefono") != null && !object.getString("telefono").trim().equals("") && !object.getString("telefono").trim().equals("null")) ? object.getString("telefono") : "";
                                if (object.getString("coordenadas") != null && !object.getString("coordenadas").trim().equals("") && !object.getString("coordenadas").trim().equals("null")) {
                                    String cord = object.getString("coordenadas");
                                    String[] coord = cord.split(",");
                                    lat = coord[0];
                                    lon = coord[1];
                                } else {
                                    lat = "";
                                    lon = "";
                                }
                                final String idComercio = object.getString("id_comercio");
                                final String tipoBanner = tipo;

                                // Showing a banner in ivh replaces CheckUserHasCommerce's click
                                // listener, so ivh then acts on the banner's "tipo".
                                ivh.setVisibility(View.VISIBLE);
                                noBanner = true;
                                Double anchoResultado = screenHeight;
                                if (anchoBanner != null) {
                                    // The int 0 is widened to a double and boxed, so an empty
                                    // width or height becomes 0.0, as in the global banner task.
                                    Double ancho = (!anchoBanner.equals("")) ? (double) Integer.parseInt(anchoBanner) : 0;
                                    Double alto = (!altoBanner.equals("")) ? (double) Integer.parseInt(altoBanner) : 0;
                                    anchoResultado = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                                    ivh.getLayoutParams().height = anchoResultado.intValue();
                                    ivh.getLayoutParams().width = screenWidth.intValue();
                                }

                                Picasso.with(getApplicationContext())
                                        .load(url).placeholder(R.drawable.placeholder)
                                        .resize(screenWidth.intValue(), anchoResultado.intValue())
                                        .centerCrop()
                                        .into(ivh);

                                final String finalLink = link;
                                final String finalTel = tel;
                                final String finalLat = lat;
                                final String finalLon = lon;
                                ivh.setOnClickListener(new View.OnClickListener() {

                                    @Override

                                    public void onClick(View v) {
                                        MainActivity main = new MainActivity();
                                        main.addEstadistica("7", idBanner, "10", "1", getApplicationContext());
                                        //1 = link
                                        //2 = call
                                        //3 = maps
                                        //4 = comercio
                                        switch (tipoBanner) {
                                            case "1":
                                                if (!finalLink.equals("") && !finalLink.equals("null")) {
                                                    Intent intent = new Intent(ListaComerciosActivity.this, Navegador.class);
                                                    intent.putExtra("url", finalLink);
                                                    intent.putExtra("anterior", "Guía de Comercios");
                                                    ListaComerciosActivity.this.startActivity(intent);
                                                }
                                                break;
                                            case "2":
                                                onButtonPhonePressed(finalTel);
                                                break;
                                            case "3":
                                                Intent intentMapa = new Intent(ListaComerciosActivity.this, Mapa.class);
                                                intentMapa.putExtra("latitud", finalLat);
                                                intentMapa.putExtra("longitud", finalLon);
                                                intentMapa.putExtra("direccion", "");
                                                ListaComerciosActivity.this.startActivity(intentMapa);
                                                break;
                                            case "4":
                                                Intent intentComercio = new Intent(ListaComerciosActivity.this, ComercioActivity.class);
                                                intentComercio.putExtra("anterior", "Guía de Comercios");
                                                intentComercio.putExtra("idComercio", idComercio);
                                                ListaComerciosActivity.this.startActivity(intentComercio);
                                                break;
                                            case "0":
                                                break;
                                        }
                                    }
                                });//Fin onClick.

                                banners++;
                                continue;
                            }
                        } else if (object.getString("name_filtrado").equals(tipoComercio) && banners == 1) {

                            //Parámetros del banner.
                            final String url;
                            url = object.getString("url_banner");
                            String anchoBanner = object.getString("ancho_imagen");
                            String altoBanner = object.getString("alto_imagen");
                            String tipo = object.getString("tipo");
                            final String idBanner = object.getString("id_banner");
                            final String link, tel, lat, lon;
                            link = (object.getString("link") != null && !object.getString("link").trim().equals("") && !object.getString("link").trim().equals("null")) ? object.getString("link") : "";
                            tel = (object.getString("telefono") != null && !object.getString("telefono").trim().equals("") && !object.getString("telefono").trim().equals("null")) ? object.getString("telefono") : "";
                            if (object.getString("coordenadas") != null && !object.getString("coordenadas").trim().equals("") && !object.getString("coordenadas").trim().equals("null")) {
                                String cord = object.getString("coordenadas");
                                String[] coord = cord.split(",");
                                lat = coord[0];
                                lon = coord[1];
                            } else {
                                lat = "";
                                lon = "";
                            }
                            final String idComercio = object.getString("id_comercio");
                            final String tipoBanner = tipo;

                            // ivh2 starts hidden, so it appears only when a second matching banner
                            // exists.
                            ivh2.setVisibility(View.VISIBLE);
                            noBanner = true;
                            Double anchoResultado = screenHeight;
                            if (anchoBanner != null) {
                                Double ancho = (!anchoBanner.equals("")) ? (double) Integer.parseInt(anchoBanner) : 0;
                                Double alto = (!altoBanner.equals("")) ? (double) Integer.parseInt(altoBanner) : 0;
                                anchoResultado = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                                ivh2.getLayoutParams().height = anchoResultado.intValue();
                                ivh2.getLayoutParams().width = screenWidth.intValue();
                            }

                            Picasso.with(getApplicationContext())
                                    .load(url).placeholder(R.drawable.placeholder)
                                    .resize(screenWidth.intValue(), anchoResultado.intValue())
                                    .centerCrop()
                                    .into(ivh2);

                            final String finalLink = link;
                            final String finalTel = tel;
                            final String finalLat = lat;
                            final String finalLon = lon;
                            ivh2.setOnClickListener(new View.OnClickListener() {

                                @Override

                                public void onClick(View v) {
                                    MainActivity main = new MainActivity();
                                    main.addEstadistica("7", idBanner, "10", "1", getApplicationContext());
                                    //1 = link
                                    //2 = call
                                    //3 = maps
                                    //4 = comercio
                                    switch (tipoBanner) {
                                        case "1":
                                            if (!finalLink.equals("") && !finalLink.equals("null")) {
                                                Intent intent = new Intent(ListaComerciosActivity.this, Navegador.class);
                                                intent.putExtra("url", finalLink);
                                                intent.putExtra("anterior", "Guía de Comercios");
                                                ListaComerciosActivity.this.startActivity(intent);
                                            }
                                            break;
                                        case "2":
                                            onButtonPhonePressed(finalTel);
                                            break;
                                        case "3":
                                            Intent intentMapa = new Intent(ListaComerciosActivity.this, Mapa.class);
                                            intentMapa.putExtra("latitud", finalLat);
                                            intentMapa.putExtra("longitud", finalLon);
                                            intentMapa.putExtra("direccion", "");
                                            ListaComerciosActivity.this.startActivity(intentMapa);
                                            break;
                                        case "4":
                                            Intent intentComercio = new Intent(ListaComerciosActivity.this, ComercioActivity.class);
                                            intentComercio.putExtra("anterior", "Guía de Comercios");
                                            intentComercio.putExtra("idComercio", idComercio);
                                            ListaComerciosActivity.this.startActivity(intentComercio);
                                            break;
                                        case "0":
                                            break;
                                    }
                                }
                            });//Fin onClick.

                            // With banners at 2, neither branch matches again, so a third matching
                            // entry is never shown.
                            banners++;
                            continue;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("result", result);
                }

            }

        }

    }

    /**
     * Runs the registration check for the footer button and handles the answer itself: business
     * registration when registered, a sign-up dialog otherwise.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {

            String serverName = Metodos.getUrlApi() + "chek_user";
            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);
            String codigoApp = settings.getString("imei", "");
            // With no stored id, an empty one or the value "Emulator99", it returns false without
            // a request.
            if (codigoApp == null || codigoApp.equals("Emulator99") || codigoApp.equals("")) {
                return false;
            }
            res.put("telefono", "900000000");
            res.put("codigo", codigoApp);
            res.put("app", Metodos.getCodigoApp());

            Boolean resultado = false;
            try {
                // HttpRequest.comprobarUsuarioRegistrado decides the answer. Either caught
                // exception leaves the result false.
                resultado = HttpRequest.comprobarUsuarioRegistrado(serverName, res, "chek_new_user");

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }
            return resultado;

        }

        protected void onPostExecute(Boolean result) {

            if (result) {

                Intent registrar = new Intent(ListaComerciosActivity.this, RegistrarNegocio1.class);
                // idComercio "false" tells RegistrarNegocio1 that no existing business is being
                // verified.
                registrar.putExtra("idComercio", "false");
                registrar.putExtra("anterior", "comercio");
                registrar.putExtra("tipo", "comercio");
                startActivity(registrar);

            } else {
                new AlertDialog.Builder(ListaComerciosActivity.this)
                        .setTitle(null)
                        .setMessage("Debe estar registrado para poder verificar un negocio")
                        .setPositiveButton(
                                "Aceptar",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent registrar = new Intent(ListaComerciosActivity.this, RegistroUsuario.class);
                                        // These extras differ from the sign-up path in
                                        // verificarComercio, which sends "comercio" for both.
                                        registrar.putExtra("anterior", "Mi Cuenta");
                                        registrar.putExtra("tipo", "Comercios");
                                        startActivity(registrar);
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(R.drawable.bocadillo).show();

            }

        }

    }

    /**
     * Runs the same check as IsFullRegisterAsync but has no onPostExecute of its own. Its result is
     * read by the one verificarComercio gives it.
     */
    @SuppressLint("StaticFieldLeak")
    private class IsFullRegisterAsyncDos extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {

            String serverName = Metodos.getUrlApi() + "chek_user";


            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);
            String codigoApp = settings.getString("imei", "");
            // Same early false as IsFullRegisterAsync: no request is made for a missing, empty or
            // "Emulator99" id.
            if (codigoApp == null || codigoApp.equals("Emulator99") || codigoApp.equals("")) {
                return false;
            }
            res.put("telefono", "900000000");
            res.put("codigo", codigoApp);
            res.put("app", Metodos.getCodigoApp());

            Boolean resultado = false;
            try {
                // A thrown IOException or JSONException is reported below and leaves the result
                // false, which the caller's dialog shows as not registered.
                resultado = HttpRequest.comprobarUsuarioRegistrado(serverName, res, "chek_new_user");

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }
            return resultado;

        }


    }
    /**
     * Posts the business id as "code" to like_comercio. The hash comes from the "id" preference,
     * not the "imei" one used by the registration checks.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetLikeComercioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String serverName = Metodos.getUrlApi() + "like_comercio";
            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);

            res.put("telefono", "900000000");
            res.put("type", "7177GH");
            res.put("hash", settings.getString("id", ""));
            res.put("code", args[0]);
            String respuesta = null;
            try {
                respuesta = HttpRequest.makePost(serverName, res, "add_like_commerce");
                Log.e("RESULTADO", "|" + respuesta + "|");

            } catch (IOException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }
            // Returns null after an IOException. onLikePressed does not read the value, so the
            // local like stays.
            return respuesta;

        }
    }

    /**
     * Fetches the user's liked businesses, with the "id" preference as the hash. setListData
     * stores the raw body for contieneId.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesUserAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String serverName = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);

            res.put("telefono", "900000000");
            res.put("type", "7177GH");
            res.put("hash", settings.getString("id", ""));
            String respuesta = null;
            try {
                respuesta = HttpRequest.makePost(serverName, res, "get_likes_user");


            } catch (IOException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }

            // null after an IOException. setListData turns it into "" so every row starts not
            // liked.
            return respuesta;

        }


    }

    /**
     * Posts the business id as "code" to dislike_comercio with the "id" preference as the hash.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveLikeComercioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String serverName = Metodos.getUrlApi() + "dislike_comercio";

            LinkedHashMap<String, String> res = new LinkedHashMap<>();
            SharedPreferences settings = getApplicationContext().getSharedPreferences("IMEI", 0);

            res.put("telefono", "900000000");
            res.put("type", "7177GH");
            res.put("hash", settings.getString("id", ""));
            res.put("code", args[0]);
            String respuesta = null;
            try {
                respuesta = HttpRequest.makePost(serverName, res, "remove_like_commerce");

            } catch (IOException e) {
                e.printStackTrace();
                String salida = e.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(e.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = e.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }
            // onUnLikePressed updates the row whatever comes back here, including null.
            return respuesta;

        }


    }

    /**
     * Requests like counts for every business of the category. The body is parsed as a JSON object
     * keyed by business id in onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLikesAllCommerceAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            String serverName = Metodos.getUrlApi() + "likes";
            LinkedHashMap<String, String> res = new LinkedHashMap<>();

            Log.e("PARAMS", "|" + args[0] + "|");
            // The category name is sent as the hash to get the likes of its businesses
            res.put("telefono", "900000000");
            res.put("type", "7177GH");
            res.put("hash", args[0]);
            String respuesta = null;
            try {
                // Returns null after an IOException, and the handler in onCreate then leaves
                // likesComerciosCurrent null.
                respuesta = HttpRequest.makePost(serverName, res, "get_likes_comercio_current");

            } catch (IOException ex) {
                ex.printStackTrace();
                String salida = ex.getStackTrace()[0].getMethodName();
                String clase = String.valueOf(ex.getClass());
                String titulo = "Error en " + clase + " (" + salida + ")";
                String mensaje = ex.getMessage();
                metodo.addError(titulo, mensaje, 0);
            }

            return respuesta;

        }


    }
}
