/*
 * Builds a publish form whose state lives in fields that three callbacks fill. image_attachment
 * stores the picked file's path in globalPath and shows the bitmap. onActivityResult with
 * MAPA_REQUEST replaces latitud and longitud. The send button reads all of these together with the
 * text fields. On send the form is validated, datos() assembles the payload, and one
 * gestorDB.uploadFile call stores it with connection state 2 or 3, with or without the image path;
 * the returned row id picks the error dialog or the confirmation modal. Every value that differs
 * per form comes from the protected hooks, which onCreateView calls while it builds the view.
 */
package com.fensatix.bisbiseocastro.Avisos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.RealPathUtil;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Eventos.FormularioEventosFragment;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.Mapas.ModalMap;
import com.fensatix.bisbiseocastro.Noticias.FormularioNoticiasFragment;
import com.fensatix.bisbiseocastro.R;

import java.io.File;

/**
 * Form to publish an aviso. Like FormularioNoticiasFragment it only stores the payload in GestorDB
 * (tipo data_trafic_alerts, url new_alert, image field imagenAviso); MisAlertasActivity uploads it.
 * Payload fields (each Base64, "*\/*"-separated, then Base64 as a whole): titulo, title, contenido,
 * hash, telefono, ubicacion ("lat,lon"), codigo, app, link, opt — MisAlertasActivity.decodificarAviso
 * reads fields 0, 2, 5 and 8.
 * FormularioEventosFragment extends it and overrides the protected methods below (layout, campos
 * propios, payload, tipo/url/imagen, botón de cambio, textos, Mis* activity).
 */
public class FormularioAvisosFragment extends Fragment implements Imageutils.ImageAttachmentListener {

    /**
     * Request code used when requestStoragePermission asks for READ_EXTERNAL_STORAGE.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Request code of the ModalMap activity; onActivityResult sends only this code to the location
     * fields and hands every other code to imageutils.
     */
    private static final int MAPA_REQUEST = 99;

    private OnFragmentInteractionListener mListener;
    private Imageutils imageutils;
    protected GestorDB gestorDB;
    protected ImageView imagenFondo;
    protected TextView txtCamera;
    protected TextView txtUbicacion;
    /**
     * Screen size reduced by fixed margins (100 off the width, 200 off the height), set in
     * onCreateView and used by image_attachment to size the preview.
     */
    Double screenWidth, screenHeight;
    /**
     * Path of the picked image. While it is null the send button stores an empty path and an empty
     * image field. It is cleared again after a successful publication.
     */
    private String globalPath = null;
    protected EditText campoTitulo;
    protected EditText campoDescripcion;
    protected EditText campoEnlace;
    // Sin elegir punto se envía el centro del pueblo
    protected String latitud = "43.381708";
    /**
     * Kept as strings because they go straight into the map intent extras and into the "lat,lon"
     * ubicacion field; onActivityResult overwrites both with the extras ModalMap returns.
     */
    protected String longitud = "-3.219117";

    public FormularioAvisosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the hook, so a subclass layout must still contain every view id
        // looked up below, or findViewById returns null and the setters fail.
        final View view = inflater.inflate(layoutFormulario(), container, false);
        // Holder of the imei; the send listener reads it back through getImei, so whatever is set
        // here is what goes into the codigo field.
        final Metodos metodo = new Metodos();
        gestorDB = new GestorDB(getContext());

        // On Android 6 and later this only asks when the permission is missing; the form is built
        // whether or not it is granted.
        requestStoragePermission();

        screenWidth = Metodos.getScreenWidth(getContext()) - 100.0;
        screenHeight = Metodos.getScreenHeight(getContext()) - 200.0;

        // This fragment is the listener, so Imageutils reports the chosen picture back through
        // image_attachment.
        imageutils = new Imageutils(getActivity(), this, true);
        imagenFondo = (ImageView) view.findViewById(R.id.imagenFondo);
        txtCamera = (TextView) view.findViewById(R.id.txtCamera);
        view.findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking is asynchronous: the result arrives in onActivityResult, which forwards
                // it to imageutils because its request code is not MAPA_REQUEST.
                imageutils.imagepicker(1);
            }
        });

        //Recogemos el imei
        SharedPreferences pref = getActivity().getSharedPreferences("IMEI", Context.MODE_PRIVATE);
        // The value is read through getAll() and String.valueOf, so it becomes text whatever its
        // stored type; without the key, setImei is never called.
        if (pref.contains("imei")) {
            metodo.setImei(String.valueOf(pref.getAll().get("imei")));
        }

        campoTitulo = (EditText) view.findViewById(R.id.campoTitulo);
        campoTitulo.setBackgroundColor(Color.WHITE);
        campoDescripcion = (EditText) view.findViewById(R.id.campoDescripcion);
        campoDescripcion.setBackgroundColor(Color.WHITE);
        campoEnlace = (EditText) view.findViewById(R.id.campoEnlace);
        campoEnlace.setBackgroundColor(Color.WHITE);

        //hace que el teclado se cierre
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs after the shared fields exist and before the listeners are attached, so a subclass
        // can find its own views in the same inflated layout.
        iniciarCamposPropios(view);

        // Ubicación: se elige en ModalMap
        txtUbicacion = (TextView) view.findViewById(R.id.txtUbicacion);
        txtUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current point and title are passed so the map opens on them; the chosen
                // point comes back under MAPA_REQUEST.
                Intent intent = new Intent(getActivity(), ModalMap.class);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("nombre", campoTitulo.getText().toString());
                intent.putExtra("direccion", "null");
                startActivityForResult(intent, MAPA_REQUEST);
            }
        });

        /** Botones de navegación a los otros formularios */
        view.findViewById(R.id.btnNoticias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The news form can be reached from both forms; only the second button depends on
                // idBotonCambio and formularioCambio.
                abrirFormulario(new FormularioNoticiasFragment());
            }
        });
        view.findViewById(idBotonCambio()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirFormulario(formularioCambio());
            }
        });

        view.findViewById(R.id.btnCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole host activity, not just this fragment, and nothing is
                // stored.
                getActivity().finish();
            }
        });

        Button enviar = (Button) view.findViewById(R.id.btnEnviar);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comprobamos campos vacios
                if (campoTitulo.getText().toString().trim().equals("") || campoDescripcion.getText().toString().trim().equals("")) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Upsss...")
                            .setMessage("El campo título y el campo descripción son obligatorios")
                            .setPositiveButton("Aceptar", null)
                            .setIcon(R.drawable.bocadillo)
                            .show();
                    return;
                }
                String fechaNow = Metodos.getFechaNow();
                // The article id is built from the title and the current date. It travels twice:
                // inside the payload as opt and as its own uploadFile argument.
                String idArticulo = Metodos.generarIdArticulo(campoTitulo.getText().toString(), fechaNow);
                String fecha_publicacion = Metodos.codificarBase64(Metodos.getCurrentDateTime());

                // datos() already Base64-encodes each value; the whole joined string is encoded
                // once more here.
                String data = Metodos.codificarBase64(datos(metodo.getImei(), idArticulo));

                // Estado 2 con conexión, 3 sin ella
                int conexion = Metodos.isInternetconnected(getContext()) ? 2 : 3;
                // The service name is appended to the API base, so a subclass changes the endpoint
                // only through servicio().
                String url = Metodos.getUrlApi() + servicio();
                long id;
                // With an image, its path and the field name from campoImagen() go into the row;
                // without one, both are empty strings.
                if (globalPath != null) {
                    id = gestorDB.uploadFile(1, tipo(), url, "POST", globalPath, data, conexion, campoImagen(), fecha_publicacion, idArticulo);
                } else {
                    id = gestorDB.uploadFile(1, tipo(), url, "POST", "", data, conexion, "", fecha_publicacion, idArticulo);
                }
                // uploadFile's result decides the dialog; -1 means the row was not saved.
                showAlertView(id);
            }
        });
        return view;
    }

    /** Layout del formulario. */
    protected int layoutFormulario() {
        return R.layout.fragment_formulario_avisos;
    }

    /** Campos que solo tiene este formulario; el de avisos no tiene ninguno. */
    protected void iniciarCamposPropios(View view) {
    }

    /** Botón que lleva al otro formulario y el formulario al que lleva. */
    protected int idBotonCambio() {
        return R.id.btnEventos;
    }

    protected Fragment formularioCambio() {
        // A new instance on each tap, so the target form always starts empty.
        return new FormularioEventosFragment();
    }

    /**
     * Payload sin la codificación final: campos en Base64 separados por "*\/*", en el orden del servidor.
     */
    protected String datos(String imei, String idArticulo) {
        return "titulo=" + Metodos.codificarBase64(campoTitulo.getText().toString())
                + "*/*title=" + Metodos.codificarBase64("Lorem ipsum dolor sit amet.")
                + "*/*contenido=" + Metodos.codificarBase64(campoDescripcion.getText().toString())
                + "*/*hash=" + Metodos.codificarBase64("YOUR_HASH")
                + "*/*telefono=" + Metodos.codificarBase64("000000000")
                + "*/*ubicacion=" + Metodos.codificarBase64(latitud + "," + longitud)
                + "*/*codigo=" + Metodos.codificarBase64(imei)
                + "*/*app=" + Metodos.codificarBase64(Metodos.getCodigoApp())
                + "*/*link=" + Metodos.codificarBase64(campoEnlace.getText().toString())
                + "*/*opt=" + Metodos.codificarBase64(idArticulo);
    }

    /** Fila de GestorDB: tipo, servicio de la API y campo de la imagen. */
    protected String tipo() {
        return "data_trafic_alerts";
    }

    protected String servicio() {
        return "new_alert";
    }

    protected String campoImagen() {
        return "imagenAviso";
    }

    /** "aviso" / "evento", para el texto de error. */
    protected String nombre() {
        return "aviso";
    }

    /** Pantalla de Mis publicaciones a la que lleva el modal de confirmación. */
    protected Class<?> misPublicaciones() {
        return MisAlertasActivity.class;
    }

    /** La actividad anfitriona implementa el listener de este formulario. */
    protected boolean esAnfitrion(Context context) {
        // onAttach casts the context to OnFragmentInteractionListener only when this returns true,
        // so an override must keep that cast valid.
        return context instanceof OnFragmentInteractionListener;
    }

    private void abrirFormulario(Fragment fragment) {
        // Replaces what is shown in content_main and pushes the change onto the back stack, so
        // Back returns to this form.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_main, fragment)
                .addToBackStack("frags")
                .commit();
    }

    private void requestStoragePermission() {
        // Runtime permissions exist from API 23 (M); on older versions the install-time grant is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }
    }

    /**
     * -1 (not saved) shows the error; otherwise the confirmation modal, which leads to misPublicaciones().
     */
    protected void showAlertView(long id) {
        if (id == -1) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Upsss...")
                    .setMessage("No se ha podido añadir el " + nombre())
                    .setPositiveButton("Aceptar", null)
                    .setIcon(R.drawable.bocadillo)
                    .show();
            return;
        }
        View mView = getActivity().getLayoutInflater().inflate(R.layout.modal_confirmar_publicacion, null);
        // Kept in a final local because the button listener below must cancel this exact dialog.
        final AlertDialog pantallaFinalAlert = new AlertDialog.Builder(getActivity()).setView(mView).create();
        pantallaFinalAlert.show();
        mView.findViewById(R.id.btnFinal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pantallaFinalAlert.cancel();
                // Clears the picked image so that another send from this instance would not reuse
                // it.
                globalPath = null;
                //Redirección a mis avisos / mis eventos
                Intent intentMain = new Intent(getActivity(), misPublicaciones());
                // If the target activity is already in the task, the activities above it are
                // closed instead of a new copy being stacked; finish() then closes the form's
                // host.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentMain);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every permission result is handed to imageutils, whatever its request code.
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        // The picture is written into a folder of its own under the external storage root before
        // its path is resolved.
        String directorio = Environment.getExternalStorageDirectory() + File.separator + "Fensatix" + File.separator;
        imageutils.createImage(file, filename, directorio, false);
        // The URI becomes a file path through the helper that matches the API level, below 19 or
        // from 19 on; that path is what the send button stores.
        if (Build.VERSION.SDK_INT < 19) {
            globalPath = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), uri);
        } else {
            globalPath = RealPathUtil.getRealPathFromURI_API19(getActivity(), uri);
        }

        // La imagen elegida ocupa el ancho de pantalla y se oculta el texto de la cámara
        Double height = Metodos.calcularHeightImagen(screenWidth, screenHeight, (double) file.getWidth(), (double) file.getHeight());
        imagenFondo.getLayoutParams().height = height.intValue();
        imagenFondo.getLayoutParams().width = screenWidth.intValue();
        imagenFondo.setImageBitmap(file);
        imagenFondo.setVisibility(View.VISIBLE);
        txtCamera.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99: punto elegido en ModalMap; lo demás es de imageutils
        if (requestCode == MAPA_REQUEST) {
            // A cancelled map or missing data leaves the previous point in place, at first the
            // default one.
            if (resultCode == Activity.RESULT_OK && data != null) {
                latitud = data.getStringExtra("lat");
                longitud = data.getStringExtra("lon");
                // Shows the strings exactly as returned, e.g. "Ubicación: 43.381708, -3.219117".
                txtUbicacion.setText("Ubicación: " + latitud + ", " + longitud);
            }
        } else {
            imageutils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that fails esAnfitrion stops the attach with a RuntimeException.
        if (esAnfitrion(context)) {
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

    /**
     * Implemented by the host activity (FormularioActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
