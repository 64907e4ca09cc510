/*
 * Shows the detail screen for one offer: its title, description and image, the business that
 * published it, and actions to share, save a screenshot, call, open a map or see more information.
 * The offer's JSON comes from the server when the arguments carry an "id", or from the host
 * activity's intent otherwise. The offer callback parses that JSON into an Oferta and then starts
 * a second request for the business. getValues parses the business answer into the protected
 * fields, and init then binds everything to the views. The root view stays hidden until the offer
 * has parsed, and any parse failure switches to the layout built by cargarContenidoNoDisponible.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Mapas.Mapa;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.SplashScreen;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link FichaOfertaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FichaOfertaFragment extends Fragment {

    /**
     * Used only to record a failed screenshot save through addError.
     */
    Metodos metodo = new Metodos();

    /**
     * Screen size from Metodos, read once in onCreateView. init uses it to give the offer image
     * the full screen width and a computed height.
     */
    protected Double screenHeight;
    protected Double screenWidth;

    //DATOS WEB SERVICE
    protected String ofertaJson;
    /**
     * Business id sent by the commerce request and passed to ComercioActivity. It comes from the
     * intent when the intent has one; otherwise it is filled from the offer's own idComercio once
     * the offer is parsed.
     */
    protected String idComercio;
    /**
     * These business fields are written only by getValues through JSONObject.getString, which
     * never returns null; a JSON null arrives as the text "null". The info dialog in init relies
     * on this when it calls trim on them without null checks.
     */
    protected String nombre;
    /**
     * Not read from the JSON. getValues builds it from calle, cp and localidad.
     */
    protected String direccion;
    protected String latitud;
    protected String longitud;
    protected String telefono;
    protected String web;
    protected String descripcion;
    protected String calle;
    protected String email;
    protected String img;
    protected String localidad;
    protected String cp;
    protected String ancho;
    protected String alto;
    protected String tipo;
    protected String nombreTipo;
    protected String horario;
    protected String detalle;
    protected String facebook;
    protected String twitter;
    protected String instagram;
    /**
     * The business's own ofertas value. init compares it with "1" separately from the offer's
     * getOfertas value.
     */
    protected String ofertas;
    protected String info;

    /**
     * Root of the inflated layout. It is kept so that the async callbacks, init and the screenshot
     * handler can reach it after onCreateView returns.
     */
    private View view;

    private ImageView imagenIv;
    private TextView nombreComercioTv;
    private TextView tituloTv;
    private TextView descripcionTv;
    private TextView direccionTv;
    private TextView telefonoTv;
    private TextView informacionTv;

    protected String idUsuario;
    protected String numCreditos;
    protected String tipoComercio;
    /**
     * Null until the offer JSON is parsed. The share and screenshot handlers read its title, id
     * and link.
     */
    protected Oferta oferta;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public final static int REQUEST_CALL_PHONE = 1;

    /**
     * These keys are used only by newInstance. onCreateView reads an "id" argument that
     * newInstance never sets, so a fragment made by newInstance takes the offer from the activity
     * intent.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FichaOfertaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FichaOfertaFragment.
     */
    public static FichaOfertaFragment newInstance(String param1, String param2) {
        // Puts both parameters into the argument bundle so they survive the fragment being
        // recreated by the framework.
        FichaOfertaFragment fragment = new FichaOfertaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, but onCreateView calls getArguments without a null check,
        // so the fragment must be given a bundle.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        view = inflater.inflate(R.layout.fragment_ficha_oferta, container, false);

        final Boolean isWifi = false;
        // Read before either load starts, because init uses these values when it sizes the image.
        screenHeight = Metodos.getScreenHeight(getContext());
        screenWidth = Metodos.getScreenWidth(getContext());


        // With no "id" argument, no request is made for the offer. Its JSON is read from the
        // intent and parsed synchronously near the end of this method.
        String idOferta = getArguments().getString("id");
        Log.e("ARGUMENTOS", "|" + getArguments().toString() + "|");

        // The offer's JSON is parsed, and the commerce requested, in onPostExecute: with the
        // server's answer when there is an id, or with the intent's JSON below otherwise.
        var infoTask = new GetInfoOfertaAsync() {
            // This runs on the main thread, either when the offer request finishes or when it is
            // called directly below for the intent path. It writes ofertaJson, oferta and,
            // possibly, idComercio.
            @Override
            protected void onPostExecute(String jsonOferta) {
                // The fragment may have been left while the offer loaded.
                if (!isAdded()) return;
                // If the task fails, ofertaJson is null, and the parse takes the unavailable path.
                ofertaJson = jsonOferta;

                //WEB SERVICE CON LOS DATOS DE LA OFERTA
                try {
                    Log.e("OFERTASSSS", "|" + ofertaJson + "|");
                    JSONObject respuestaJSON = new JSONObject(ofertaJson == null ? "" : ofertaJson);

                    oferta = new Oferta();
                    // Every key from pubDate to enlace is required. getString throws JSONException
                    // for a missing key, which sends the screen to the unavailable layout.
                    oferta.setPubDate(respuestaJSON.getString("pubDate"));
                    oferta.setOfertas(respuestaJSON.getString("ofertas"));
                    oferta.setFinDate(respuestaJSON.getString("finDate"));
                    oferta.setNombreTipoFiltrado(respuestaJSON.getString("nombreTipoFiltrado"));
                    oferta.setAltoImagen(respuestaJSON.getString("altoImagen"));
                    oferta.setIdTipo(respuestaJSON.getString("idTipo"));
                    oferta.setId(respuestaJSON.getString("id"));
                    oferta.setNombreTipo(respuestaJSON.getString("nombreTipo"));
                    oferta.setImagen(respuestaJSON.getString("imagen"));
                    oferta.setTitle(respuestaJSON.getString("title"));
                    oferta.setModDate(respuestaJSON.getString("modDate"));
                    oferta.setIdComercio(respuestaJSON.getString("idComercio"));
                    oferta.setAnchoImagen(respuestaJSON.getString("anchoImagen"));
                    oferta.setDescription(respuestaJSON.getString("description"));
                    oferta.setComercio(respuestaJSON.getString("comercio"));
                    oferta.setEnlace(respuestaJSON.getString("enlace"));

                    // "link" is optional. An absent key becomes "", and init treats "" as no link
                    // and hides the offer button.
                    if (respuestaJSON.has("link")) {
                        oferta.setLink(respuestaJSON.getString("link"));
                    } else {
                        oferta.setLink("");
                    }


                    // An id taken from the intent is kept. The offer's idComercio fills the field
                    // only when nothing set it first.
                    if (idComercio == null || idComercio.equals("")) {
                        idComercio = respuestaJSON.getString("idComercio");
                    }

                    // The root view was hidden in onCreateView; only a successful parse reveals
                    // the full content here.
                    view.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    // Execution goes on after this. The commerce request below still runs. Since oferta
                    // was created before the getString calls, it may be partly filled when a key is
                    // missing.
                    cargarContenidoNoDisponible();
                }


                //WEB SERVICE
                CargarJson transparentTask = new CargarJson() {
                    @Override
                    protected void onPostExecute(String json) {
                        // The fragment may have been left while the commerce loaded.
                        if (!isAdded()) return;
                        try {
                            // Content that can't be parsed is turned into the unavailable screen inside
                            // getValues, not here.
                            if (json != null && (!json.trim().equals("[]") || !json.trim().equals(""))) {
                                getValues(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The commerce request starts only after the offer has been parsed, so
                // doInBackground sees the idComercio that may have been filled just above.
                transparentTask.execute();
            }
        };
        // Chooses the source of the offer: a server request keyed by the argument id, or the
        // extras "idComercio" and "oferta" of the activity intent.
        if (idOferta != null) {
            infoTask.execute(idOferta);
        } else {
            idComercio = getActivity().getIntent().getStringExtra("idComercio");
            ofertaJson = getActivity().getIntent().getStringExtra("oferta");

        }
        Log.e("COMERCIO", "|" + getActivity().getIntent().getStringExtra("idComercio") + "|");

        // On the request path, this sets idComercio before the async parse runs, so the intent's
        // value wins over the offer's at that check.
        if (getActivity().getIntent().getStringExtra("idComercio") != null) {
            idComercio = getActivity().getIntent().getStringExtra("idComercio");
        }

        //IMPLEMENTACION DEL FRAGMENT
        view.setVisibility(View.GONE);

        //RECOGER DATOS
        nombreComercioTv = view.findViewById(R.id.nombreComercio);
        // These lookups happen before either load finishes, because init writes into the fields.
        // cargarContenidoNoDisponible looks the views up again for itself.
        imagenIv = view.findViewById(R.id.imagen);
        tituloTv = view.findViewById(R.id.titulo);
        descripcionTv = view.findViewById(R.id.descripcion);
        direccionTv = view.findViewById(R.id.direccion);
        telefonoTv = view.findViewById(R.id.telefono);
        informacionTv = view.findViewById(R.id.informacion);

        //Eventos botones

        view.findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FichaOfertaFragment.this.onButtonTwitterPressed();
            }
        });

        view.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FichaOfertaFragment.this.onButtonFacebookPressed();
            }
        });

        view.findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FichaOfertaFragment.this.onButtonWhatsappPressed();
            }
        });

        view.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's own parameter is named view and shadows the field.
                // FichaOfertaFragment.this.view passes the fragment root, so the screenshot covers
                // the whole screen and not just the button.
                FichaOfertaFragment.this.onButtonCameraPressed(FichaOfertaFragment.this.view);
            }
        });

        if (idOferta == null) {
            // The callback is called directly on the main thread, after the view was hidden above,
            // so a successful parse makes it visible again. Only the commerce request that it
            // starts is asynchronous.
            infoTask.onPostExecute(ofertaJson);
        }


        return view;
    }

    /**
     * Forwards to the host's listener, and does nothing when the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    protected void onNewIntent(Intent intent) {
    }

    /**
     * Can run from the offer parse and again from getValues when both fail, because the commerce
     * request still runs after an offer failure. Each run sets the same texts and hides the same
     * boxes.
     */
    private void cargarContenidoNoDisponible() {

        //RECOGER DATOS
        view.setVisibility(View.VISIBLE);

        // The views are looked up again here, as onCreateView also does.
        nombreComercioTv = view.findViewById(R.id.nombreComercio);
        imagenIv = view.findViewById(R.id.imagen);
        tituloTv = view.findViewById(R.id.titulo);
        descripcionTv = view.findViewById(R.id.descripcion);
        direccionTv = view.findViewById(R.id.direccion);
        telefonoTv = view.findViewById(R.id.telefono);
        informacionTv = view.findViewById(R.id.informacion);

        tituloTv.setText("upss! esta oferta ya no está disponible");

        imagenIv.setImageDrawable(getResources().getDrawable(R.drawable.oferta_sin_foto));

        // nombre may still be null here if the business did not load; TextView shows null text as
        // empty.
        nombreComercioTv.setText(nombre);

        TextView txtFensatixTv = view.findViewById(R.id.txtFensatix);
        txtFensatixTv.setText("Ver otras ofertas publicadas en Fensatix " + Metodos.getNombreApp());
        txtFensatixTv.setTextSize(16);
        // The box opens SplashScreen with the extra "ofertas" set to "oferta", the same target
        // used by the other-offers box in init.
        view.findViewById(R.id.cajaTxtFensatix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FichaOfertaFragment.this.getContext(), SplashScreen.class);
                intent.putExtra("ofertas", "oferta");
                startActivity(intent);
            }
        });


        //OCULTAR CAJAS
        view.findViewById(R.id.btnTwitter).setVisibility(View.GONE);
        // The share and screenshot buttons are hidden, so their handlers, which read oferta,
        // cannot be pressed on this layout.
        view.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
        view.findViewById(R.id.btnWhatsapp).setVisibility(View.GONE);
        view.findViewById(R.id.btnCamera).setVisibility(View.GONE);

        view.findViewById(R.id.cajaBotones).setVisibility(View.GONE);
        view.findViewById(R.id.cajaNombreComercio).setVisibility(View.GONE);
        view.findViewById(R.id.cajaInfoGlobal).setVisibility(View.GONE);
        view.findViewById(R.id.descripcion).setVisibility(View.GONE);

        view.findViewById(R.id.cajaMasOfertas).setVisibility(View.GONE);
        view.findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.GONE);

    }

    /**
     * Asks for confirmation before dialing. For example, nombre "A" and telefono "123" give the
     * title "Llamar a A (123)". The negative button has no listener and only dismisses the dialog.
     */
    private void showDialog(String telefono, String nombre, final Intent intent) {
        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_menu_camera)
                .setTitle("Llamar a " + nombre + " (" + telefono + ")")
                .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The cast requires the host to be a MainActivity. A statistic with fixed codes is recorded
     * before the dialog, even if the user then declines. init builds uri as "tel:" plus the
     * trimmed number.
     */
    public void onButtonPhonePressed(String uri, String nombre, String telefono) {

        //Variable estadistica
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "6", getContext());

        try {
            // Any exception while building the intent or showing the dialog is logged, and no
            // dialog appears.
            showDialog(telefono, nombre, new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from getValues, after both the offer and the business have been parsed. Any
     * exception thrown here returns to getValues' catch, so a bad size value, for example, ends in
     * the unavailable layout.
     */
    private void init(Resources res) {

        Log.e("OFERTAS", oferta.toString());

        //RECOGER DATOS
        nombreComercioTv.setText(nombre);
        tituloTv.setText(oferta.getTitle());
        descripcionTv.setText(oferta.getDescription());
        direccionTv.setText(direccion);
        telefonoTv.setText(telefono);

        // The business description goes in its own section. An empty description hides both the
        // text and its box.
        if (descripcion == null || descripcion.trim().equals("")) {
            informacionTv.setVisibility(View.GONE);
            view.findViewById(R.id.cajaInfo).setVisibility(View.GONE);
        } else {
            informacionTv.setText(descripcion);
        }

        // An image that is empty or equal to the bare site address is treated as no image, and the
        // image view is hidden.
        if (oferta.getImagen() == null || oferta.getImagen().trim().equals("") || oferta.getImagen().trim().equals("http://app.ofertas-local.example/")) {
            imagenIv.setVisibility(View.GONE);
        }

        // Opens Mapa with the coordinates as the strings from the business JSON, plus the composed
        // address.
        direccionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Mapa.class);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("direccion", direccion);
                startActivity(intent);
            }
        });


        // "" comes from a missing "link" key (set during the offer parse), and "null" from a JSON
        // null. Either one hides the button that opens the link in Navegador.
        if (oferta.getLink().equals("") || oferta.getLink().equals("null")) {
            view.findViewById(R.id.cajaBotonOferta).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btnGoToOferta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), Navegador.class);
                    intent.putExtra("url", oferta.getLink());
                    intent.putExtra("anterior", "Detalle de la oferta");
                    startActivity(intent);
                }
            });
        }

        // For example, telefono " 123 " gives "tel:123". The tap handler is attached only when the
        // trimmed number is non-empty, so an empty phone does nothing on tap.
        final String tel = "tel:" + telefono.trim();
        if (!telefono.trim().equals("")) {
            telefonoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonPhonePressed(tel, nombre, telefono);
                }
            });
        }

        // The more-info box is hidden only when all seven fields are null or blank. Any one of
        // them is enough to offer the dialog.
        if ((horario == null || horario.trim().equals(""))
                && (detalle == null || detalle.trim().equals(""))
                && (web == null || web.trim().equals(""))
                && (email == null || email.trim().equals(""))
                && (facebook == null || facebook.trim().equals(""))
                && (twitter == null || twitter.trim().equals(""))
                && (instagram == null || instagram.trim().equals(""))) {
            view.findViewById(R.id.cajaMasInfo).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.cajaMasInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is inflated and filled again on each tap, so it always shows the
                    // current field values.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    View dialogView = getLayoutInflater().inflate(R.layout.modal_info_comercio, null);

                    TextView nombreTv = dialogView.findViewById(R.id.nombreComercio);
                    nombreTv.setText(nombre);

                    TextView horarioTv = dialogView.findViewById(R.id.horario);
                    horarioTv.setText(horario);
                    // Each section is hidden together with its label when its value is blank. The
                    // direct trim calls rely on getValues having set these fields.
                    if (horario.trim().equals("")) {
                        dialogView.findViewById(R.id.textView12).setVisibility(View.GONE);
                        horarioTv.setVisibility(View.GONE);
                    }
                    TextView webTv = dialogView.findViewById(R.id.web);
                    webTv.setText(web);
                    if (web.trim().equals("")) {
                        dialogView.findViewById(R.id.textView16).setVisibility(View.GONE);
                        webTv.setVisibility(View.GONE);
                    } else {
                        webTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), Navegador.class);
                                intent.putExtra("url", web);
                                intent.putExtra("anterior", nombre);
                                startActivity(intent);
                            }
                        });
                    }

                    TextView emailTv = dialogView.findViewById(R.id.email);
                    emailTv.setText(email);
                    if (email.trim().equals("")) {
                        dialogView.findViewById(R.id.textView18).setVisibility(View.GONE);
                        emailTv.setVisibility(View.GONE);
                    }

                    TextView infoTv = dialogView.findViewById(R.id.info);
                    // descripcion and detalle are always joined with a blank line between them,
                    // even when one of them is empty.
                    infoTv.setText(descripcion + "\n\n" + detalle);

                    ImageView fbBtn = dialogView.findViewById(R.id.btnFacebook);
                    ImageView twitterBtn = dialogView.findViewById(R.id.btnTwitter);
                    ImageView googleBtn = dialogView.findViewById(R.id.btnGoogle);
                    ImageView instaBtn = dialogView.findViewById(R.id.btnInsta);
                    ImageView pinterestBtn = dialogView.findViewById(R.id.btnPinterest);

                    // All five social buttons start hidden, and only facebook, twitter and
                    // instagram are shown again below, each when its link is non-blank.
                    fbBtn.setVisibility(View.GONE);
                    twitterBtn.setVisibility(View.GONE);
                    googleBtn.setVisibility(View.GONE);
                    instaBtn.setVisibility(View.GONE);
                    pinterestBtn.setVisibility(View.GONE);

                    if (!facebook.trim().equals("")) {
                        fbBtn.setVisibility(View.VISIBLE);
                        fbBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), Navegador.class);
                                intent.putExtra("url", facebook);
                                intent.putExtra("anterior", "Navegador");
                                startActivity(intent);
                            }
                        });
                    }
                    if (!twitter.trim().equals("")) {
                        twitterBtn.setVisibility(View.VISIBLE);
                        twitterBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), Navegador.class);
                                intent.putExtra("url", twitter);
                                intent.putExtra("anterior", "Navegador");
                                startActivity(intent);
                            }
                        });
                    }
                    if (!instagram.trim().equals("")) {
                        instaBtn.setVisibility(View.VISIBLE);
                        instaBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), Navegador.class);
                                intent.putExtra("url", instagram);
                                intent.putExtra("anterior", "Navegador");
                                startActivity(intent);
                            }
                        });
                    }

                    // The social heading is hidden when none of the three links is present.
                    if (facebook.trim().equals("") && instagram.trim().equals("") && twitter.trim().equals("")) {
                        dialogView.findViewById(R.id.textView57).setVisibility(View.GONE);
                    }

                    Button closeBtn = dialogView.findViewById(R.id.btnClose);

                    alert.setView(dialogView);

                    // The dialog is created and shown before the close handler is attached. The
                    // handler still works because closeBtn belongs to the inflated dialogView that
                    // the dialog displays.
                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();

                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                }
            });
        }

        // This check uses the offer's own ofertas value. A null, blank, "0" or "1" shows both
        // boxes, but in this branch only the business box gets a click handler.
        if (oferta.getOfertas() == null || oferta.getOfertas().trim().equals("") || oferta.getOfertas().trim().equals("0") || oferta.getOfertas().trim().equals("1")) {
            view.findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ComercioActivity.class);
                    // CLEAR_TOP returns to an existing ComercioActivity on the back stack, and
                    // finish closes this screen, so the user does not come back to the offer.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("anterior", "Guia de comercios");
                    startActivity(intent);

                    getActivity().finish();
                }
            });
            view.findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);

        } else {

            // For any other count, both boxes are shown and given handlers. The second box opens
            // SplashScreen the same way the unavailable layout does.
            view.findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);

            view.findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ComercioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("anterior", "Guia de comercios");
                    startActivity(intent);

                    getActivity().finish();
                }
            });

            view.findViewById(R.id.cajaMasOfertasComercios).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FichaOfertaFragment.this.getContext(), SplashScreen.class);
                    intent.putExtra("ofertas", "oferta");
                    startActivity(intent);
                }
            });
        }


        // The business's ofertas value, which is never null after getValues. When it is "1", both
        // boxes are made visible and the business handler is set again, whichever branch ran
        // above.
        if (ofertas.equals("1")) {
            view.findViewById(R.id.cajaMasOfertas).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaMasOfertasComercios).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cajaMasOfertas).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ComercioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tipoComercio", tipoComercio);
                    intent.putExtra("idComercio", idComercio);
                    intent.putExtra("anterior", "Guia de comercios");
                    startActivity(intent);

                    getActivity().finish();
                }
            });
        }


        // These locals shadow the ancho and alto fields. They hold the offer image's size, not the
        // business image's size.
        String imagen = oferta.getImagen();
        String ancho = oferta.getAnchoImagen();
        String alto = oferta.getAltoImagen();
        if (imagen != null && !imagen.trim().equals("") && !imagen.trim().equals("http://app.ofertas-local.example/")) {
            Double heightResized = screenHeight;
            if (ancho != null) {
                // A blank size becomes 0. A value such as "800.5" makes Integer.parseInt throw
                // NumberFormatException, which ends in the unavailable layout through getValues.
                Double w = ancho.equals("") ? 0 : Double.valueOf(Integer.parseInt(ancho));
                Double h = alto.equals("") ? 0 : Double.valueOf(Integer.parseInt(alto));

                heightResized = Metodos.calcularHeightImagen(screenWidth, screenHeight, w, h);

                // The layout size is set before loading, so the view takes the computed height
                // even while the placeholder shows.
                imagenIv.getLayoutParams().height = heightResized.intValue();
                imagenIv.getLayoutParams().width = screenWidth.intValue();
            }

            if (imagen != null && !imagen.isEmpty()) {
                // Picasso scales the download to the same size that the view was given and
                // center-crops it. When ancho is null, the height stays at the full screen height.
                Picasso.with(getContext())
                        .load(imagen)
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), heightResized.intValue())
                        .centerCrop()
                        .into(imagenIv);
            }
        } else {
            imagenIv.setVisibility(View.GONE);
        }

        // cajaInfo ends hidden here, whichever branch the description check earlier in init took.
        view.findViewById(R.id.cajaInfo).setVisibility(View.GONE);

    }

    /**
     * Fetches the business record. The params are ignored; the business id is read from idComercio
     * when the task runs, so it must be set before execute.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // The coordinate and phone are fixed values. Only codigo changes between calls, and
            // the coordinate is Base64-encoded before it is sent.
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String codigo = idComercio;

            String app = Metodos.getCodigoApp();
            String urlServidor = Metodos.getUrlApi() + "info_commerce";
            String telefono = "900000000";

            String jsonComercio = null;
            try {
                Map<String, String> postDataParams = new LinkedHashMap<>();
                postDataParams.put("coordenada", coordenada);
                postDataParams.put("telefono", telefono);
                postDataParams.put("codigo", codigo);
                postDataParams.put("app", app);

                Log.e("COMERCIOSSSS", postDataParams.toString());

                String nombreJSON = "data_info_commerce";
                // Any exception in the request leaves the result null, and onPostExecute skips a
                // null result.
                jsonComercio = HttpRequest.makePost(urlServidor, postDataParams, nombreJSON);
                Log.e("JSONNN", jsonComercio);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return jsonComercio;
        }


    }

    /**
     * Fetches one offer, using the id passed to execute as codigo. An IOException leaves the
     * result null, and the offer parse turns that into the unavailable layout.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetInfoOfertaAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String coordenada = "42.365645,-5.363241";
            coordenada = Metodos.codificarBase64(coordenada);
            String app = Metodos.getCodigoApp();
            String urlServidor = Metodos.getUrlApi() + "info_oferta";
            String telefono = "900000000";

            String jsonComercio = null;
            try {
                Map<String, String> postDataParams = new LinkedHashMap<>();
                postDataParams.put("coordenada", coordenada);
                postDataParams.put("telefono", telefono);
                postDataParams.put("codigo", strings[0]);
                postDataParams.put("app", app);


                String nombreJSON = "data_get_ofert_commerce";
                jsonComercio = HttpRequest.makePost(urlServidor, postDataParams, nombreJSON);
                Log.e("JSON", jsonComercio);
            } catch (IOException e) {
                e.printStackTrace();
            }


            return jsonComercio;
        }


    }


    /**
     * Parses the business JSON into the fields and then calls init. Every key listed is required:
     * a missing key, invalid JSON or a failure inside init all lead to the unavailable layout.
     */
    private void getValues(String json) {

        try {
            Log.e("JSON COMERCIOS ERROR", "|" + json + "|");

            JSONObject respuestaJSON = new JSONObject(json);


            nombre = respuestaJSON.getString("nombre");
            telefono = respuestaJSON.getString("telefono");
            web = respuestaJSON.getString("web");
            descripcion = respuestaJSON.getString("descripcion");
            calle = respuestaJSON.getString("direccion");
            email = respuestaJSON.getString("email");
            img = respuestaJSON.getString("img");
            localidad = respuestaJSON.getString("localidad");
            cp = respuestaJSON.getString("cp");
            ancho = respuestaJSON.getString("ancho");
            alto = respuestaJSON.getString("alto");
            nombreTipo = respuestaJSON.getString("nombreTipo");
            horario = respuestaJSON.getString("horario");
            detalle = respuestaJSON.getString("detalle");
            facebook = respuestaJSON.getString("facebook");
            twitter = respuestaJSON.getString("twitter");
            instagram = respuestaJSON.getString("instagram");
            latitud = respuestaJSON.getString("latitud");
            longitud = respuestaJSON.getString("longitud");
            // For example, calle "X", cp "12345" and localidad "Y" give "X. 12345 Y".
            direccion = calle + ". " + cp + " " + localidad;
            info = respuestaJSON.getString("verificado");
            ofertas = respuestaJSON.getString("ofertas");

            // Called last, so init sees every business field already set.
            init(getResources());

        } catch (Exception e) {
            e.printStackTrace();
            cargarContenidoNoDisponible();

        }
    }

    /**
     * Records a statistic, plays a sound, fades the screen out over 500 ms as a shutter effect,
     * and saves a PNG of v. The cast requires a MainActivity host.
     */
    public void onButtonCameraPressed(final View v) {

        //Variable estadistica
        Oferta tempValues = oferta;
        ((MainActivity) getActivity()).addEstadistica("7", idComercio, "7", "2", getContext());

        view.setVisibility(View.VISIBLE);
        // The player is released in onAnimationEnd, once the fade is over.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(500);
        animation1.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
                // The view is hidden at the start of the fade and shown again at its end, which
                // gives the flash. The capture is then taken from v and passed through
                // Metodos.writeTextOnDrawable.
                view.setVisibility(View.GONE);
                mp.start();
                Bitmap bitmap = Metodos.writeTextOnDrawable(getBitmapFromView(v), getResources(), getContext());
                String nombre = Metodos.filterNameTitulo(tempValues.getTitle());
                // The filtered title is cut to 15 characters. For example, "OfertaDeVeranoGrande"
                // gives "Comercio_OfertaDeVeranoG.png", so two titles that share those 15
                // characters overwrite the same file.
                String filename = "Comercio_" + (nombre.length() > 15 ? nombre.substring(0, 15) : nombre) + ".png";
                File sd;
                File dest;
                // We can read and write the media
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    // The shared external directory, in a Fensatix folder, is used when external
                    // storage is both writable and readable; otherwise the app's private files
                    // directory is used.
                    sd = Environment.getExternalStorageDirectory();
                    String path = sd.getAbsolutePath() + "/" + "Fensatix" + "/";

                    File folder = new File(path);
                    // The result of mkdirs is not checked. If the folder cannot be made,
                    // FileOutputStream throws and the catch below records the error.
                    folder.mkdirs();

                    dest = new File(folder, filename);
                } else {
                    Context context = getContext();
                    File folder = new File(context.getFilesDir().getAbsolutePath());
                    folder.mkdirs();

                    dest = new File(context.getFilesDir(), filename);
                }


                OutputStream out = null;
                try {
                    out = new FileOutputStream(dest);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // The text is the exception's class and the name of the top stack method, for
                    // example "Error en class java.io.FileNotFoundException (...)".
                    String metodoError = "Error en " + String.valueOf(e.getClass()) + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String descError = e.getMessage();
                    metodo.addError(metodoError, descError, 0);
                    // Returning here skips adding the image to the gallery. The finally block
                    // still closes the stream; closing an already closed FileOutputStream has no
                    // effect.
                    return;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached only after a successful write, so the gallery is never pointed at a
                // missing file.
                Metodos.addImageToGallery(dest.getAbsolutePath(), getContext());

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Stops and frees the player created for this press, and shows the view again to
                // end the flash.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation1);

    }

    /**
     * Shares the offer's title and full link through the intent built by Metodos, after recording
     * a statistic.
     */
    public void onButtonTwitterPressed() {

        Oferta tempValues = oferta;

        Map<String, String> postDataParams = new HashMap<>();
        // The share map uses the keys texto, imagen, url and usuario. imagen and usuario are
        // always empty here.
        postDataParams.put("texto", tempValues.getTitle());
        postDataParams.put("imagen", "");
        postDataParams.put("url", oferta.getEnlace());
        postDataParams.put("usuario", "");

        //Variable estadistica
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "3", getContext());

        // The intent is built twice: once to check that one is available and once to start it.
        // When none is available, nothing happens.
        if (Metodos.getTwitterIntent(getContext(), postDataParams) != null) {
            startActivity(Metodos.getTwitterIntent(getContext(), postDataParams));
        }

    }

    /**
     * Shortens the offer link in the background, then shares through compartirWhatsapp. oferta is
     * captured first, so the share uses the offer shown when the button was pressed.
     */
    public void onButtonWhatsappPressed() {

        final Oferta tempValues = oferta;

        // The shortener runs in the background and the share continues once it finishes. If
        // anything throws, the full link is shared instead.
        new DownloadFileAsync() {
            @Override
            protected String doInBackground(String... aurl) {
                try {
                    // If the shortener throws, the original link is returned, so the share still
                    // happens with the full link.
                    return super.doInBackground(aurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return aurl[0];
                }
            }
            @Override
            protected void onPostExecute(String url) {
                // The fragment may have been detached while the link was shortened.
                if (isAdded()) compartirWhatsapp(tempValues, url);
            }
        }.execute(oferta.getEnlace());
    }

    /**
     * Builds the share the same way as Twitter and Facebook, but with the given, possibly
     * shortened, url and an extra newTxt key holding promotional text.
     */
    private void compartirWhatsapp(Oferta tempValues, String url) {
        Map<String, String> postDataParams = new HashMap<>();
        postDataParams.put("texto", tempValues.getTitle());
        postDataParams.put("imagen", "");
        postDataParams.put("url", url);
        postDataParams.put("usuario", "");
        String txtWhatsapp = Metodos.getNombreApp();
        // newTxt adds the app name and a download link to the message.
        postDataParams.put("newTxt", "Oferta publicada en la app Fensatix " + txtWhatsapp + "\n\nDescárgate la aplicación y accede a todas las ofertas de los comercios castreños: https://descargas.ofertas-local.example/tienda-app.php");

        //Variable estadistica
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "5", getContext());

        // As with Twitter, the intent is built twice, and nothing happens when Metodos returns
        // null.
        if (Metodos.getWhatsappIntent(getContext(), postDataParams) != null) {
            startActivity(Metodos.getWhatsappIntent(getContext(), postDataParams));
        }

    }

    /**
     * Same as the Twitter share, but with its own statistic code and the Facebook intent from
     * Metodos.
     */
    public void onButtonFacebookPressed() {

        Oferta tempValues = oferta;

        Map<String, String> postDataParams = new HashMap<>();
        postDataParams.put("texto", tempValues.getTitle());
        postDataParams.put("imagen", "");
        postDataParams.put("url", oferta.getEnlace());
        postDataParams.put("usuario", "");

        //Variable estadistica
        ((MainActivity) getActivity()).addEstadistica("8", tempValues.getId(), "5", "4", getContext());

        if (Metodos.getFacebookIntent(getContext(), postDataParams) != null) {
            startActivity(Metodos.getFacebookIntent(getContext(), postDataParams));
        }

    }

    /**
     * Returns a shortened form of the URL passed to execute, or the original URL when shortening
     * gives null or an empty string.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            // getContext is read on the background thread, while the fragment may still be
            // attached.
            String url = GoogleUrlShortener.shorten(aurl[0], getContext());
            if (url != null && !url.equals(""))
                return url;
            else
                return aurl[0];

        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the same size. The view must already be laid
     * out, because Bitmap.createBitmap rejects a zero width or height.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // The background is painted first so that transparent areas are filled; a view with no
        // background gets white instead.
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
}
