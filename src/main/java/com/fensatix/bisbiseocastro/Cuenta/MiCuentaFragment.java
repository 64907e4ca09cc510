/*
 * Shows the signed-in user's account screen: name and avatar from the "IMEI" shared preferences, a
 * list of the user's businesses, and buttons to register a business, browse the business guide,
 * see the benefits and open a per-user menu. CargarJson posts to the "get_commerce" endpoint,
 * parses the JSON array into Comercio objects plus a trailing "add another business" entry, and
 * binds them to the ListView through MiCuentaAdapter. On the first load that finds businesses, the
 * fragment swaps itself for a fresh instance whose "Comercios" argument holds the list text, and
 * that argument makes the new instance show the businesses layout. The menu strip first runs
 * IsFullRegisterAsync against the "chek_user" endpoint and only then installs the popup menu or
 * shows a registration prompt.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.Comercio;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Comercios.TiposComercioFragment;
import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.FormularioActivity;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MiCuentaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MiCuentaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MiCuentaFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set to true at the end of every CargarJson result, including an empty one, that arrives
     * while the fragment is still shown.
     */
    protected Boolean asyncTaskFinish = false;

    protected Color color = new Color();
    /**
     * Self reference set in onCreateView, so the anonymous listeners and async tasks can reach the
     * fragment's context, activity and adapter owner.
     */
    public MiCuentaFragment MiCuenta = null;
    /**
     * Shared by CargarJson's onPreExecute and onPostExecute; each load overwrites it when it
     * starts and dismisses whatever it holds when it ends.
     */
    ProgressDialog      mProgressDialog;
    protected ListView list;
    /**
     * After a load, null when the response was empty or "[]"; otherwise the parsed businesses
     * followed by one sentinel entry whose id is the text "null".
     */
    public ArrayList<Comercio> listaNegocios = new ArrayList<Comercio>();
    protected MiCuentaAdapter adapter;
    protected SwipeRefreshLayout swipeContainer;

    Metodos metodo = new Metodos();
    protected GestorDB gestorDB;

    private View view;
    /**
     * Set from the "Comercios" argument in onCreateView; decides which layout strip is shown and
     * whether a finished load replaces the fragment through updateWindow.
     */
    private Boolean hasComercios = false;
    /**
     * True whenever hasComercios is true at the end of onCreateView; a finished load calls
     * resetWindow only while hasComercios is true and this is false.
     */
    private Boolean preSelectComercio;
    /**
     * User id read from shared preferences and passed to MiCuentaDeNegocio when a business row is
     * opened.
     */
    private String idUsuario;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public MiCuentaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MiCuentaFragment.
     */
    public static MiCuentaFragment newInstance(String param1, String param2) {
        // These arguments carry no "Comercios" key, so an instance built here starts with
        // hasComercios false and shows the "no businesses" layout.
        MiCuentaFragment fragment = new MiCuentaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here; without them mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must be set before any listener or CargarJson runs, since they use MiCuenta for context
        // and activity.
        MiCuenta = this;

        // Local database used later to count the user's notices, news and events for the popup
        // menu titles.
        gestorDB = new GestorDB(getContext());

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mi_cuenta, container, false);

        // Recuperamos la lista de negocios

        list = (ListView) view.findViewById( R.id.listaMisNegocios );

        // Missing keys default to the empty string, so an unregistered user gets a blank name and
        // the image URL is just the base URL.
        SharedPreferences sharedPref = getContext().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        idUsuario = sharedPref.getString("id", "");

        String nombre = sharedPref.getString("nombre", "");
        String img = sharedPref.getString("img", "");

        TextView tvNombre = (TextView)view.findViewById(R.id.nombre);
        tvNombre.setText(nombre);

        ImageView iv = (ImageView) view.findViewById(R.id.imagen_perfil);

        // Picasso shows the placeholder until the image from base URL plus stored path loads into
        // the profile ImageView.
        Picasso.with(getContext())
                .load(Metodos.getUrl() + img)
                .placeholder(com.fensatix.bisbiseocastro.R.drawable.placeholder)
                .into(iv);

        // BOTON CONTACTAR
        final View cajaContactar = view.findViewById(R.id.cajaContactar);
        // Opens the business registration flow; the "false" id marks a new business, the same
        // value onItemClick sends for the sentinel row.
        cajaContactar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abro Activity alta negocios
                Intent i = new Intent(getActivity(), RegistrarNegocio1.class);
                i.putExtra("idComercio","false");
                startActivity(i);
            }
        });

        // Decides the layout mode before the data load that follows; the load runs only when
        // Metodos reports a connection, so offline the ListView gets no adapter from this method.
        if ( !hasComercios )
        {
            preSelectComercio = false;
            view.findViewById(R.id.imageView12)
                    .setVisibility(View.GONE);

            // Reads the arguments set by updateWindow or resetWindow; a fresh instance from
            // newInstance has no "Comercios" entry, so datosComercios is null.
            Bundle bundle = getArguments();
            String datosComercios = bundle.getString("Comercios");

            // Any non-blank text counts as having businesses; its content is only logged, the list
            // itself is fetched again by CargarJson.
            if ( datosComercios != null && !datosComercios.trim().equals("") )
            {
                Log.d("RespuestaJson", ""+datosComercios);
                hasComercios = true;
                preSelectComercio = true;

                view.findViewById(R.id.imageView12)
                        .setVisibility(View.VISIBLE);

            }
            else
            {
                hasComercios = false;

            }
        }
        else
        {
            // Reached when the view is rebuilt on an instance that already has hasComercios set to
            // true, for example when it comes back from the back stack.
            preSelectComercio = true;
            view.findViewById(R.id.imageView12)
                    .setVisibility(View.VISIBLE);
        }



        // Lleno el ListView
        if ( Metodos.isInternetconnected( getContext() ) )
            new CargarJson().execute();

        // utilidad de fuentes personalizadas
        Typeface face=FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");
        // Marks the three icon text views as icon containers for the Font Awesome typeface, so
        // their glyph text draws as icons.
        FontManager.markAsIconContainer(view.findViewById(R.id.txtDesplegable), face);

        FontManager.markAsIconContainer(view.findViewById(R.id.txtBuscar), face);
        FontManager.markAsIconContainer(view.findViewById(R.id.txtContactar), face);

        TextView gestor = (TextView) view.findViewById(R.id.txtGestiona);

        // Builds the call-to-action text from three spans: black lead text, "ventajas" in the link
        // colour, and "!" in the primary colour.
        SpannableStringBuilder textSpannable = new SpannableStringBuilder();

        SpannableString part1 = new SpannableString("¡Gestiona gratis la ficha de tu negocio y disfruta de todas las ");

        part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.black)), 0, part1.length(), 0 );
        textSpannable.append(part1);

        SpannableString part = new SpannableString("ventajas");

        part.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.blueLink)), 0, part.length(), 0 );
        textSpannable.append(part);

        SpannableString part2 = new SpannableString("!");

        part2.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part2.length(), 0 );
        textSpannable.append(part2);

        gestor.setText(textSpannable, TextView.BufferType.SPANNABLE);

        // Tapping the text opens a custom dialog listing seven benefits; point 7 also opens a
        // contact modal.
        gestor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder myBuild = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.ventaja_modal, null);

                // Declared final so the close listener set after the dialog is built can use it.
                final Button btnClose = (Button)alertLayout.findViewById(R.id.btnClose);
                btnClose.setVisibility(View.VISIBLE);

                //1

                SpannableStringBuilder textSpannable = new SpannableStringBuilder();

                // Each point has the same structure: a heading in the primary colour followed by
                // black detail text, set on its own TextView punto1 to punto7.
                SpannableString part1 = new SpannableString("1. Actualizar gratis la información de tu negocio");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v1_1 = new SpannableString(", tus datos de contacto y horarios, para que tus clientes te encuentren en segundos.");

                part2_v1_1.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v1_1.length(), 0 );
                textSpannable.append(part2_v1_1);

                TextView ventaja = (TextView) alertLayout.findViewById(R.id.punto1);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //2
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("2. Aparecer en las primeras posiciones de tu categoría. ");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v2 = new SpannableString("Los negocios con ofertas activas y los verificados con su ficha actualizada, aparecen por delante del resto de negocios.");

                part2_v2.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v2.length(), 0 );
                textSpannable.append(part2_v2);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto2);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //3
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("3. Publicar gratis cualquier evento ");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v3 = new SpannableString("que organices o quieras dar a conocer.");

                part2_v3.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v3.length(), 0 );
                textSpannable.append(part2_v3);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto3);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //4
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("4. Publicar en segundos tus ofertas del día con foto incluida");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v4 = new SpannableString(", para ayudarte a vender más y mejor.");

                part2_v4.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v4.length(), 0 );
                textSpannable.append(part2_v4);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto4);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //5
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("5. Difundir tus ofertas y promociones. ");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v5 = new SpannableString("Diariamente, los usuarios recibirán en su móvil las mejores ofertas de alimentación, ocio, restaurantes, salud, belleza y muchas más.");

                part2_v5.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v5.length(), 0 );
                textSpannable.append(part2_v5);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto5);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //6
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("6. Ampliar el impacto del boca a boca. ");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v6 = new SpannableString("Los usuarios podrán compartir tus eventos y ofertas con sus amigos, por whatsapp, twitter o en su facebook personal, para que llegues a más clientes y generes más ventas.");

                part2_v6.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v6.length(), 0 );
                textSpannable.append(part2_v6);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto6);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                //7
                textSpannable = new SpannableStringBuilder();

                part1 = new SpannableString("NUESTRO EQUIPO TE AYUDA GRATIS A DARLE FORMA A TU FICHA. ");

                part1.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part1.length(), 0 );
                textSpannable.append(part1);

                SpannableString part2_v7 = new SpannableString("Si lo deseas, cargaremos la foto, los datos de tu negocio y publicaremos contigo tu primera oferta del día. ");

                part2_v7.setSpan( new ForegroundColorSpan( android.graphics.Color.BLACK ), 0, part2_v7.length(), 0 );
                textSpannable.append(part2_v7);

                SpannableString part = new SpannableString("Contacta con nosotros");

                part.setSpan( new ForegroundColorSpan( getResources().getColor(R.color.colorPrimary)), 0, part.length(), 0 );
                textSpannable.append(part);

                ventaja = (TextView) alertLayout.findViewById(R.id.punto7);
                ventaja.setText(textSpannable, TextView.BufferType.SPANNABLE);

                // Opens ModalFragment as a dialog without a title over the current activity; the
                // benefits dialog stays open underneath.
                ventaja.setOnClickListener( new View.OnClickListener() {
                                                @Override
                                                public void onClick(View _v) {

                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                    ModalFragment modalEditNameDialog = new ModalFragment();
                                                    modalEditNameDialog.setStyle(android.support.v4.app.DialogFragment.STYLE_NO_TITLE, 0);
                                                    modalEditNameDialog.show(fm, "Sample Fragment");
                                                }
                                            }
                );


                myBuild.setView(alertLayout);
                // The dialog must exist before the close listener, because that listener dismisses
                // this exact instance.
                final AlertDialog alertDialog = myBuild.create();

                alertDialog.show();

                // Set after show(), which is fine because the button only fires on a later tap.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();

                    }
                });
            }
        });

        // BOTON BUSCAR OTRO NEGOCIO
        LinearLayout cajaBuscar = (LinearLayout) view.findViewById(R.id.cajaBuscar);
        // Replaces this screen with the business type guide through MainActivity; the cast assumes
        // the host activity is MainActivity.
        cajaBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //Obtengo listado negocios
                TiposComercioFragment tiposComercioFragment = new TiposComercioFragment();
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.replaceFragment(true, tiposComercioFragment, "Guia de comercios");

            }
        });

        // This first listener only starts the registration check; when that check succeeds it
        // installs a new listener that shows the menu, so the menu appears from the next tap on.
        final LinearLayout cajaDesplegable = (LinearLayout) view.findViewById(R.id.cajaDesplegable);
        cajaDesplegable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new IsFullRegisterAsync().execute();

            }
        });

        // Shows either the businesses strip and box or the "no businesses" strip and box, never
        // both.
        if ( hasComercios )
        {
            view.findViewById(R.id.cajaTiraNegocios)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaNegocios)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaTiraNoNegocios)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.cajaNoNegocios)
                    .setVisibility(View.GONE);
        }
        else
        {
            view.findViewById(R.id.cajaTiraNegocios)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.cajaNegocios)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.cajaTiraNoNegocios)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaNoNegocios)
                    .setVisibility(View.VISIBLE);
        }


        return view;
    }

    /**
     * Called after the first load that finds businesses: switches the strip and background, then
     * replaces this fragment with a new instance whose "Comercios" argument is non-blank.
     */
    private void updateWindow()
    {
        //Muestro la tira de negocios, coloco el fondo y me redirecciono
        view.findViewById(R.id.cajaTiraNoNegocios)
                .setVisibility(View.GONE);
        view.findViewById(R.id.cajaTiraNegocios)
                .setVisibility(View.VISIBLE);
        //Coloco el fondo
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.white);
        // Below API 19 the deprecated setBackgroundDrawable is used instead of setBackground.
        if (Build.VERSION.SDK_INT >= 19)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);

        // A new instance instead of this one, so its onCreateView starts again from hasComercios
        // false and reads the argument below.
        Fragment fragment = new MiCuentaFragment();

        Bundle bundle = new Bundle();
        // ArrayList.toString wraps elements in brackets, so even a list holding only the sentinel
        // gives text like "[...]", which the new instance treats as having businesses.
        bundle.putString( "Comercios", listaNegocios.toString() );

        // set Fragmentclass Arguments
        fragment.setArguments(bundle);

        //Carga el fragmento
        MainActivity mainActivity = (MainActivity) getActivity();
        // The first argument is passed as true, and the title "Mi Cuenta" is passed with the new
        // fragment.
        mainActivity.replaceFragment(true, fragment, "Mi Cuenta");
    }

    /**
     * Same replacement as updateWindow without changing the strips or background; it only makes
     * the preselect icon visible first.
     */
    private void resetWindow()
    {


        view.findViewById(R.id.imageView12)
                .setVisibility(View.VISIBLE);

        //Recargamos para cargar el listado

        Fragment fragment = new MiCuentaFragment();

        Bundle bundle = new Bundle();
        bundle.putString( "Comercios", listaNegocios.toString() );

        // set Fragmentclass Arguments
        fragment.setArguments(bundle);

        //Carga el fragmento
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.replaceFragment(true, fragment, "Mi Cuenta");
    }

    /**
     * Starts a fresh load; it creates a new progress dialog and replaces the adapter when it
     * finishes.
     */
    public void setListData()
    {
        new CargarJson().execute();
    }

    /*
     * Json
     * */
    private class CargarJson extends AsyncTask<String, Integer, String> {
        // Taken when the task is created, so the request still has it if the fragment is left.
        private final Context context = getActivity();

        /**
         * The progress dialog runs on the UI thread before the request. It is dismissed at the end
         * of onPostExecute, or at its start if the fragment has been left meanwhile.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Cargando Contenido");
            // Set progressdialog message
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();

        }

        /**
         * Runs off the UI thread and returns the raw response text, or null on an IOException,
         * which onPostExecute treats like an empty result.
         */
        @Override
        protected String doInBackground(String ... dato) {

            //Obtengo el id de usuario / codigoApp
            SharedPreferences sharedPref = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);

            double lat = 42.365645;
            double lon = -5.363241;

            // The fixed coordinates are joined as "lat,lon" before Base64 encoding, for example
            // "42.365645,-5.363241".
            String latitud = Metodos.codificarBase64(lat + "," + lon);
            String telefono = "900000001";
            // The stored user id is sent as "codigo"; an empty string is sent when none is stored.
            String id = sharedPref.getString("id", "");
            String codigoApp = Metodos.codificarBase64(Metodos.getCodigoApp());

            String url = Metodos.getUrlApi() + "get_commerce";

            // LinkedHashMap keeps the parameters in insertion order: coordenada, telefono, codigo,
            // app.
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("coordenada", latitud);
            map.put("telefono", telefono);
            map.put("codigo", id);
            map.put("app", codigoApp);

            try {

                // Posts the map to the endpoint; the third argument is passed through to
                // HttpRequest as given.
                return HttpRequest.makePost(url, map, "data_get_comercios");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread; builds the list, may replace the fragment, and always binds an
         * adapter and dismisses the dialog while the fragment is still added.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) {
                mProgressDialog.dismiss();
                return;
            }

            // Null, blank, or a literal empty JSON array all mean no businesses; the list is set
            // to null and no redirect happens.
            if (result == null || result.trim()
                    .equals("") || result.trim()
                    .equals("[]")) {
                listaNegocios = null;

            } else {

                // A new list replaces the old one, so repeated loads never accumulate entries.
                listaNegocios = new ArrayList<Comercio>();

                try {

                    // Every listed key is read with getString, so a missing key throws
                    // JSONException and stops the loop at that object.
                    JSONArray jArray = new JSONArray(result);

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);

                        Comercio comercio = new Comercio();
                        comercio.setIdComercio(json_data.getString("id_comercio"));
                        comercio.setNombreComercio(json_data.getString("nombre_comercio"));
                        comercio.setDireccion(json_data.getString("direccion_comercio"));
                        comercio.setTelefono(json_data.getString("telefono_comercio"));
                        comercio.setEmail(json_data.getString("email_comercio"));
                        comercio.setWeb(json_data.getString("web_comercio"));
                        comercio.setDescription(json_data.getString("desc_comercio"));
                        comercio.setImagen(json_data.getString("imagen"));
                        comercio.setVerificado(json_data.getString("verificado"));
                        comercio.setCp(json_data.getString("cp"));
                        comercio.setLocalidad(json_data.getString("localidad"));
                        comercio.setLatitud(json_data.getString("latitud"));
                        comercio.setLongitud(json_data.getString("longitud"));
                        comercio.setFacebook(json_data.getString("facebook"));
                        comercio.setTwitter(json_data.getString("twitter"));
                        comercio.setInstagram(json_data.getString("instagram"));
                        comercio.setHorario(json_data.getString("horario"));
                        comercio.setDetalle(json_data.getString("detalle"));
                        comercio.setAlto(json_data.getString("alto_imagen"));
                        comercio.setAncho(json_data.getString("ancho_imagen"));
                        comercio.setPropietario(json_data.getString("propietario"));
                        listaNegocios.add(comercio);
                    }

                } catch (JSONException e) {
                    // Businesses parsed before a bad entry stay in the list and the sentinel is
                    // still appended below.
                    e.printStackTrace();
                }

                //Concateno el botón DAR DE ALTA OTRO NEGOCIO al final del array
                Comercio otro = new Comercio();
                // Sentinel row shown last in the list; its id is the text "null", which
                // onItemClick uses to open business registration.
                otro.setNombreComercio("Dar de alta otro negocio");
                otro.setIdComercio("null");
                listaNegocios.add(otro);



                //Actualizo la ventana y se redireccionamos si es necesario
                if ( !hasComercios )
                    updateWindow();
                else
                {
                    // With hasComercios false, updateWindow has just replaced the fragment; with
                    // it true, the list is reloaded through resetWindow only when preselection is
                    // off.
                    if ( !preSelectComercio )
                        resetWindow();

                }

            }

            // Seteo el boolean
            asyncTaskFinish = true;

            // Paso los resultados al adaptador
            Resources res = getResources();
            // The adapter receives the fragment itself, the current list (possibly null) and the
            // resources.
            adapter = new MiCuentaAdapter(MiCuenta, listaNegocios, res);

            // Binds the Adapter to the ListView
            list.setAdapter(adapter);

            // Dismissed last so it stays up while the list is bound.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Checks in the background whether the user is fully registered, then either enables the
     * account popup menu or asks the user to register.
     */
    private class IsFullRegisterAsync extends AsyncTask<String, Void, Boolean>{
        // Taken when the task is created, so the check still has it if the fragment is left.
        private final Context context = getActivity();

        @Override
        protected Boolean doInBackground(String... strings) {

            // Endpoint name used exactly as written.
            String url = Metodos.getUrlApi() + "chek_user";

            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

            SharedPreferences sharedPref = context.getSharedPreferences("IMEI", Context.MODE_PRIVATE);
            // Logs the stored imei between bars so surrounding spaces or an empty value are
            // visible.
            Log.e("EL RESULT","|" + sharedPref.getString("imei", "") + "|");

            String telefono = "900000002";

            map.put("telefono", telefono);
            // Sends the stored "imei" value as "codigo", unlike CargarJson, which sends the stored
            // "id".
            map.put("codigo"  , sharedPref.getString("imei", ""));
            // The app code is sent as plain text here, while CargarJson sends it Base64 encoded.
            map.put("app"   , Metodos.getCodigoApp());

            // With no stored imei the check fails without any network call; the map built above is
            // then left unused.
            if ( sharedPref.getString("imei", "").trim().equals("") )
                return false;

            try {
                // Returns the server's verdict; network and parse errors fall through to the
                // logging below.
                return HttpRequest.comprobarUsuarioRegistrado(url, map, "chek_new_user");
            } catch (IOException | JSONException e) {
                e.printStackTrace();

                // Builds text such as "Error en class java.io.IOException (read)" from the
                // exception class and the top stack frame's method, then records it with the
                // message through Metodos.addError.
                String error="Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                String mensaje = e.getMessage();
                metodo.addError(error, mensaje, 0);

            }

            // Any caught error counts as not registered.
            return false;

        }

        protected void onPostExecute(final Boolean succes) {
            // Nothing is touched once the fragment has left its activity, since view and
            // getActivity() would be stale or null.
            if (!isAdded()) return;
            if ( succes )
            {
                // Replaces the check-only listener from onCreateView, so later taps show the menu
                // without asking the server again.
                final LinearLayout cajaDesplegable = (LinearLayout) view.findViewById(R.id.cajaDesplegable);
                cajaDesplegable.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {

                                // The menu is rebuilt on every tap, so the counts in its titles
                                // reflect the database at that moment.
                                PopupMenu menu = new PopupMenu(MiCuenta.getContext(), cajaDesplegable);


                                menu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener(){

                                    public boolean onMenuItemClick(MenuItem item){

                                        // These ids match the second argument of the m.add calls
                                        // below; any other id does nothing.
                                        switch(item.getItemId())
                                        {
                                            //Publicar noticia, aviso o evento
                                            case 1:
                                                Intent miIntent = new Intent(MiCuenta.getActivity(), FormularioActivity.class);
                                                // The extras tell FormularioActivity which screen
                                                // came before and that it should publish news.
                                                miIntent.putExtra("anterior", "Publicar Noticias");
                                                miIntent.putExtra("tipo", "Noticias");

                                                startActivity(miIntent);
                                                break;

                                            //Mis datos
                                            case 2:
                                                Intent editarUsuario = new Intent(MiCuenta.getActivity(), EditarUsuario.class);
                                                // Sends the same extras as the publish entry.
                                                editarUsuario.putExtra("anterior", "Publicar Noticias");
                                                editarUsuario.putExtra("tipo", "Noticias");

                                                startActivity(editarUsuario);

                                                break;

                                            case 3:

                                                Intent misNoticiasActivity = new Intent(MiCuenta.getActivity(), MisNoticiasActivity.class);
                                                startActivity(misNoticiasActivity);
                                                break;

                                            case 4:
                                                Intent misAvisosActivity = new Intent(MiCuenta.getActivity(), MisAlertasActivity.class);
                                                startActivity(misAvisosActivity);
                                                break;

                                            case 5:
                                                Intent misEventosActivity = new Intent(MiCuenta.getActivity(), MisEventosActivity.class);
                                                startActivity(misEventosActivity);
                                                break;

                                        }


                                        // Returning false reports the click as not consumed; the
                                        // activities have already been started above.
                                        return false;
                                    }
                                });

                                // Each list counts local records of one kind; the counts are shown
                                // in brackets in the titles.
                                ArrayList<Vector> avisos  = gestorDB.getAllAvisos();
                                ArrayList<Vector> noticias = gestorDB.getAllNews();
                                ArrayList<Vector> eventos  = gestorDB.getAllEvents();

                                int tam_avisos = 0, tam_noticias = 0, tam_eventos = 0;

                                // A null list from the database is counted as zero, for example
                                // "Mis avisos [0]".
                                if ( avisos != null )
                                    tam_avisos = avisos.size();

                                if ( noticias != null )
                                    tam_noticias = noticias.size();

                                if ( eventos != null )
                                    tam_eventos = eventos.size();

                                Menu m = menu.getMenu();

                                // Arguments are group, item id, order and title; ids 1 to 5 are
                                // the cases handled in the switch above.
                                m.add(0, 1, 1, "Publicar Noticia, Aviso o Evento");
                                m.add(0, 2, 2, "Mis datos");
                                m.add(0, 3, 3, "Mis noticias [" + tam_noticias+ "]");
                                m.add(0, 4, 4, "Mis avisos ["   + tam_avisos   + "]");
                                m.add(0, 5, 5, "Mis eventos ["  + tam_eventos  + "]");

                                menu.show();
                            }
                        });
            }
            else
            {

                // Shown when the check fails for any reason, including a missing imei or a network
                // error; Aceptar opens RegistroUsuario and Cancelar only closes the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null)
                        .setMessage("Debe estar registrado para poder acceder a tus datos")
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The extras tell RegistroUsuario that it was opened from "Mi
                                // Cuenta".
                                Intent register = new Intent(getActivity(), RegistroUsuario.class);
                                register.putExtra("anterior", "Mi Cuenta");
                                register.putExtra("tipo", "Mi Cuenta");

                                startActivity(register);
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
     * Opens the row at position in listaNegocios; the list must be non-null and position within
     * its range.
     */
    public void onItemClick(int position) {


        final Comercio primerComercio = listaNegocios.get(position);

        // The sentinel is matched by its id being the text "null", not a null reference, and leads
        // to the same registration flow as the contact box.
        if ( primerComercio.getIdComercio().equals("null") )
        {
            // Abro Activity alta negocios
            Intent i = new Intent(getActivity(), RegistrarNegocio1.class);
            i.putExtra("idComercio","false");
            startActivity(i);
        }
        else
        {
            // A real business opens its management screen with its id, the current user id and the
            // owner value from the response.
            Intent intentComercio = new Intent(MiCuenta.getActivity(), MiCuentaDeNegocio.class);
            intentComercio.putExtra("id", primerComercio.getIdComercio());
            intentComercio.putExtra("idUsuario", idUsuario);
            intentComercio.putExtra("propietario", primerComercio.getPropietario() );
            startActivity(intentComercio);
        }

    }

    /**
     * Passes the URI to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attachment fail with
        // a RuntimeException.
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
        // Dropped on detach so the fragment keeps no reference to the old activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ){
        // Clears items added earlier, so the action bar shows only the two menus inflated here.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        // Both menu resources are inflated into the same menu, so their items appear together.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
