/*
 * Presents a form for publishing a news item with a title, a description, an optional link and an
 * optional image, and queues it through GestorDB. Picking an image goes through Imageutils: the
 * button starts the picker, onActivityResult and onRequestPermissionsResult forward their results
 * to it, and it calls back image_attachment, which previews the bitmap and stores its file path in
 * globalPath. The send handler reads globalPath, Base64-encodes every field, joins them into one
 * encoded payload and calls uploadFile, choosing the image or no-image variant by whether a path
 * is set. Confirmation dialogs clear the form and globalPath and then move to MisNoticiasActivity.
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.FormularioAvisosFragment;
import com.fensatix.bisbiseocastro.Configuracion.GestorDB;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Configuracion.RealPathUtil;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.Eventos.FormularioEventosFragment;
import com.fensatix.bisbiseocastro.Imagenes.Imageutils;
import com.fensatix.bisbiseocastro.R;

import java.io.File;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FormularioNoticiasFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FormularioNoticiasFragment extends Fragment implements Imageutils.ImageAttachmentListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both must use these same
     * constants.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the creation arguments made in onCreate; both stay null when the fragment was
     * built with the no-argument constructor.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached; onButtonPressed checks it for that reason.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView, and onActivityResult and onRequestPermissionsResult call it without
     * a null check, so they rely on the view having been created first.
     */
    private Imageutils imageutils;
    private ImageView iv_attachment;
    protected GestorDB gestorDB;
    /**
     * Set to true when the gallery option of showAlertView(2) is chosen and false for the camera
     * option; it stays null until either is picked.
     */
    protected Boolean tipoImagen;

    //Definimos el código para la solicitud de permisos de la galeria
    private static final int STORAGE_PERMISSION_CODE = 123;

    /**
     * Created unconditionally in onCreateView and never added to the layout, so the imageView !=
     * null test in the send handler always passes once the view exists, and the image branch is
     * decided by globalPath alone.
     */
    protected ImageView imageView;
    protected ImageView imagenFondo;
    protected TextView txtCamera;
    /**
     * Usable area for the image preview: the screen size minus a fixed margin, set in onCreateView
     * and read in image_attachment.
     */
    Double screenWidth, screenHeight;

    /**
     * Request codes for the gallery and camera intents started from showAlertView(2);
     * onActivityResult does not check them itself and passes every result to Imageutils.
     */
    private int PICK_IMAGE_REQUEST_GALLERY = 1;
    private int PICK_IMAGE_REQUEST_CAMERA = 5;
    /**
     * File path of the attached image, or null when none is attached. image_attachment sets it,
     * the send handler snapshots it, and the confirmation dialogs reset it to null.
     */
    private String globalPath = null;
    EditText campoTitulo;
    EditText campoDescripcion;
    EditText campoEnlace;

    /**
     * Self-reference assigned in onCreateView; before that it is null.
     */
    public FormularioNoticiasFragment Noticias = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FormularioNoticiasFragment.
     */
    public static FormularioNoticiasFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle rather than constructor fields because the framework
        // recreates fragments through the empty constructor and keeps only the arguments.
        FormularioNoticiasFragment fragment = new FormularioNoticiasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FormularioNoticiasFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built without newInstance, and the fields
        // are then left unset.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_formulario_noticias, container, false);
        // Holds the value read from preferences below; the send listener captures it as final and
        // calls getImei() on it when building the payload.
        final Metodos metodo = new Metodos();

        Noticias = this;
        // Same as getContext(); Noticias was set to this on the line above.
        gestorDB = new GestorDB(Noticias.getContext());

        //asignamos que muestre un popup pidiendo permisos
        requestStoragePermission();

        //Calculo el tamaño en pantalla
        screenWidth = Metodos.getScreenWidth(getContext()) - 100.0;
        // With the width above, subtracts fixed margins from the screen size; for example, a 1080
        // by 1920 screen gives screenWidth 980.0 and screenHeight 1720.0.
        screenHeight = Metodos.getScreenHeight(getContext()) - 200.0;

        imageView = new ImageView(getActivity());
        final Button btn_attachment = (Button) view.findViewById(R.id.btnCamera);
        // Passing this as the listener is what routes picked images to image_attachment.
        imageutils = new Imageutils(getActivity(), this, true);
        // The same ImageView is also stored in imagenFondo below, so both fields refer to one
        // view.
        iv_attachment = (ImageView) view.findViewById(R.id.imagenFondo);

        btn_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Imageutils picker; the chosen image comes back through
                // onActivityResult and then image_attachment.
                imageutils.imagepicker(1);
            }
        });

        //Recogemos el imei
        SharedPreferences pref = getActivity().getSharedPreferences("IMEI", Context.MODE_PRIVATE); // 0 - for private mode
        // Scans every stored entry for the key "imei" and uses toString() on its value. If the key
        // is absent, metodo keeps whatever default getImei() returns, and that value is sent.
        Map<String, ?> keys = pref.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().equals("imei")) {
                metodo.setImei(entry.getValue().toString());
            }
        }

        //inicializamos variables
        campoTitulo = (EditText) view.findViewById(R.id.campoTitulo);
        // The three text fields get a plain white background set in code.
        campoTitulo.setBackgroundColor(Color.WHITE);

        campoDescripcion = (EditText) view.findViewById(R.id.campoDescripcion);
        campoDescripcion.setBackgroundColor(Color.WHITE);

        campoEnlace = (EditText) view.findViewById(R.id.campoEnlace);
        campoEnlace.setBackgroundColor(Color.WHITE);

        txtCamera = (TextView) view.findViewById(R.id.txtCamera);
        imagenFondo = iv_attachment;


        // Clears focus on all three fields and, below, keeps the soft keyboard hidden so the form
        // opens without an active input.
        campoTitulo.clearFocus();
        campoDescripcion.clearFocus();
        campoEnlace.clearFocus();


        //hace que el teclado se cierre
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        /**
         * Botones de navegación
         */
        Button btnAlerta = (Button) view.findViewById(R.id.btnAlertas);
        // Navigation buttons that swap this form for the alerts or events form inside
        // R.id.content_main.
        Button btnEvento = (Button) view.findViewById(R.id.btnEventos);

        /**DIRIGE A AVISOS*/
        //quitamos la tab seleccionada actual y cargamos al formulario de avisos
        btnAlerta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                fragment = new FormularioAvisosFragment();
                // Uses replace with addToBackStack, so the back button returns to this form with
                // the current fragment state.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, fragment)
                        .addToBackStack("frags")
                        .commit();
            }
        });
        /**DIRIGE A EVENTOS*/
        //quitamos la tab seleccionada actual y cargamos al formulario de eventos
        btnEvento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment;
                fragment = new FormularioEventosFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main, fragment)
                        .addToBackStack("frags")
                        .commit();
            }
        });

        Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        //Función del botón cancelar
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling finishes the whole host activity, not just this fragment, so any
                // back-stack entries go with it.
                getActivity().finish();
            }
        });

        campoTitulo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Limits the title to three rendered lines. When the layout reports more, the last
                // character of the text is deleted, even if the edit was made in the middle.
                // getLayout() is null before the first layout pass, and no trimming happens until
                // then.
                if (campoTitulo != null && campoTitulo.getLayout() != null && campoTitulo.getLayout().getLineCount() > 3) {
                    campoTitulo.getText().delete(campoTitulo.getText().length() - 1, campoTitulo.getText().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        campoDescripcion.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Same rule for the description with a limit of twelve lines, again deleting the
                // last character of the whole text.
                if (campoDescripcion != null && campoDescripcion.getLayout() != null && campoDescripcion.getLayout().getLineCount() > 12) {
                    campoDescripcion.getText().delete(campoDescripcion.getText().length() - 1, campoDescripcion.getText().length());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //Función del botón enviar
        Button enviar = (Button) view.findViewById(R.id.btnEnviar);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Comprobamos campos vacios
                if (!campoTitulo.getText().toString().trim().equals("") && !campoDescripcion.getText().toString().trim().equals("")) {
                    // Each field is Base64-encoded on its own before being joined into the payload
                    // below; the raw, unencoded title is used later for idArticulo.
                    String titulo = Metodos.codificarBase64(campoTitulo.getText().toString());
                    // Fixed literals are encoded the same way as the user fields so that every key
                    // in the payload has the same form.
                    String title = Metodos.codificarBase64("Lorem ipsum dolor sit amet.");
                    String contenido = Metodos.codificarBase64(campoDescripcion.getText().toString());
                    String telefono = Metodos.codificarBase64("000000000");
                    String app = Metodos.codificarBase64(Metodos.getCodigoApp());
                    // Uses the value read from the "imei" preference earlier, or the default of
                    // metodo when none was stored.
                    String codigo = Metodos.codificarBase64(metodo.getImei());
                    String hash = Metodos.codificarBase64("YOUR_HASH");
                    // The link is optional, so an empty field is still encoded and sent.
                    String link = Metodos.codificarBase64(campoEnlace.getText().toString());
                    // The publication timestamp goes to uploadFile as a separate argument, not
                    // inside the data string.
                    String fecha_publicacion = Metodos.codificarBase64(Metodos.getCurrentDateTime());

                    // Endpoint given to uploadFile: the API base URL from Metodos followed by
                    // "new_notice".
                    String url = Metodos.getUrlApi() + "new_notice";
                    // Takes a snapshot of the attached image path, which is null when no image was
                    // picked.
                    String path = globalPath;


                    String fechaNow = Metodos.getFechaNow();
                    // Built from the raw title and the current date. It is sent in the payload as
                    // "opt" and also passed to uploadFile as its last argument.
                    String idArticulo = Metodos.generarIdArticulo(campoTitulo.getText().toString(), fechaNow);

                    String data = "titulo=" + titulo + "*/*title=" + title + "*/*contenido=" + contenido + "*/*hash=" + hash + "*/*link=" + link + "*/*telefono=" + telefono + "*/*codigo=" + codigo + "*/*app=" + app + "*/*opt=" + Metodos.codificarBase64(idArticulo);
                    data = Metodos.codificarBase64(data);

                    // Sends 2 when a connection is present and 3 when Metodos reports none;
                    // uploadFile receives the flag as it is.
                    int conexion = 2;
                    if (!Metodos.isInternetconnected(getContext())) {
                        conexion = 3;
                    }
                    // The two calls differ only in the file path and the form field name
                    // "imagenNoticia"; without an image, both are passed as empty strings.
                    if (imageView != null && path != null) {
                        //llamo al uploadFile para guardar el array
                        long notice = gestorDB.uploadFile(1, "data_notice_add", url, "POST", path, data, conexion, "imagenNoticia", fecha_publicacion, idArticulo);
                        //Advertencia de que se ha publicado correctamente
                        if (notice != -1) {
                            // uploadFile returns -1 on failure; any other value counts as success
                            // and is passed on as the news id.
                            showAlertView(1, notice);
                        } else {
                            //Advertencia de que no se ha publicado correctamente
                            showAlertView(0);
                        }
                    } else {
                        //llamo al uploadFile para guardar el array
                        long notice = gestorDB.uploadFile(1, "data_notice_add", url, "POST", "", data, conexion, "", fecha_publicacion, idArticulo);

                        // Same success and failure handling as the image branch.
                        if (notice != -1) {
                            //Advertencia de que se ha publicado correctamente
                            showAlertView(1, notice);
                        } else {
                            //Advertencia de que no se ha publicado correctamente
                            showAlertView(0);

                        }
                    }

                } else {
                    // Shown when the title or the description is empty or only whitespace; the
                    // link may be left blank.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Upsss...")
                            .setMessage("El campo título y el campo descripción son obligatorios")
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                // Empty handler: the dialog closes itself when the button is
                                // pressed, so no code is needed here.
                                public void onClick(DialogInterface dialog, int which) {
                                    //Cierra la ventana
                                }
                            })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        });

        // Modificación del TextView para poner la letra del tipo gris claro, normal y más pequeña que el título.
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Builds a two-part hint: a darker 18dp heading followed by a lighter 16dp recommendation,
        // each span covering its whole string.
        final SpannableString titulo = new SpannableString("Imagen de la noticia\n");
        titulo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_medium_dark)), 0, titulo.length(), 0);
        titulo.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getContext(), 18)), 0, titulo.length(), 0);
        sb.append(titulo);

        final SpannableString recomendacion = new SpannableString("(Recomendamos una foto en\nhorizontal)");
        // Sizes come from Metodos.pxFromDp because AbsoluteSizeSpan with one argument takes
        // pixels.
        recomendacion.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_medium)), 0, recomendacion.length(), 0);
        recomendacion.setSpan(new AbsoluteSizeSpan(Metodos.pxFromDp(getContext(), 16)), 0, recomendacion.length(), 0);
        sb.append(recomendacion);

        // SPANNABLE keeps the colour and size spans attached to the displayed text.
        txtCamera.setText(sb, TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Asks for read access to storage at runtime only on API 23 and above, where it is not granted
     * at install time; older versions skip the request.
     */
    private void requestStoragePermission() {

        //Comprobamos si la versión de android es la 6 (marshmallow) o superior para pedir el permiso en tiempo de ejecución
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Si el permiso de lectura del almacenamiento no está concedido lo solicitamos
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code STORAGE_PERMISSION_CODE identifies this request when the result is
                // delivered.
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }

    }

    //Función usada para los diferentes tipos de alerts que muestra la app
    protected void showAlertView(int id) {
        //Alert de error en la subida
        if (id == 0) {
            // id 0 means the upload could not be queued; the dialog closes on its button with no
            // further action.
            new AlertDialog.Builder(getContext())
                    .setTitle("Upsss...")
                    .setMessage("No se ha podido añadir la noticia")
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Cierra la ventana
                        }
                    })
                    .setIcon(R.drawable.bocadillo)
                    .show();
        } else {
            //Alert de confirmación de la publicación
            if (id == 1) {
                // id 1 is the confirmation screen. It cannot be dismissed by the back key or by
                // touching outside, so btnFinal is the only way out.
                AlertDialog.Builder pantallaFinal = new AlertDialog.Builder(getActivity());
                pantallaFinal.setCancelable(false);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View mView = inflater.inflate(R.layout.modal_confirmar_publicacion, null);

                pantallaFinal.setView(mView);
                final AlertDialog pantallaFinalAlert = pantallaFinal.create();
                pantallaFinalAlert.setCanceledOnTouchOutside(false);
                pantallaFinalAlert.setCancelable(false);
                pantallaFinalAlert.show();


                //Función del botón
                mView.findViewById(R.id.btnFinal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the form, hides the preview, shows the camera hint again and
                        // drops globalPath before redirecting, so no state carries over.
                        pantallaFinalAlert.cancel();
                        campoTitulo.setText("");
                        campoDescripcion.setText("");
                        campoEnlace.setText("");
                        imagenFondo.setVisibility(view.GONE);
                        txtCamera.setVisibility(view.VISIBLE);
                        globalPath = null;

                        //Redirección a mis noticias
                        Intent intentMain = new Intent(getActivity(), MisNoticiasActivity.class);
                        // CLEAR_TOP reuses an existing MisNoticiasActivity in the task and removes
                        // activities above it, and this activity is then finished.
                        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentMain);
                        getActivity().finish();
                    }
                });
            } else {
                //Alert de selección de imagen (cámara o galería))
                if (id == 2) {
                    // id 2 offers gallery or camera. Both start activities whose results arrive in
                    // onActivityResult; any id other than 0, 1 or 2 shows nothing.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Seleccionar Imagen")
                            .setPositiveButton("Galeria", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    tipoImagen = true;
                                    Intent intent = new Intent();
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(
                                            Intent.createChooser(intent, "Seleccionar Imagen"),
                                            PICK_IMAGE_REQUEST_GALLERY);
                                }
                            }).setNegativeButton("Cámara", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tipoImagen = false;
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Started without an output URI.
                            startActivityForResult(takePictureIntent, PICK_IMAGE_REQUEST_CAMERA);
                        }
                    })
                            .setIcon(R.drawable.bocadillo)
                            .show();
                }
            }
        }
    }

    /**
     * Called by the send handler on success. Only id 1 is handled. Unlike the one-argument
     * version, this dialog is not made non-cancellable, so back or an outside touch closes it
     * without clearing the form or redirecting.
     */
    protected void showAlertView(int id, final long idNoticia) {
        //Alert de confirmación de la publicación
        if (id == 1) {
            AlertDialog.Builder pantallaFinal = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mView = inflater.inflate(R.layout.modal_confirmar_publicacion, null);

            pantallaFinal.setView(mView);
            final AlertDialog pantallaFinalAlert = pantallaFinal.create();
            pantallaFinalAlert.show();


            //Función del botón
            mView.findViewById(R.id.btnFinal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same reset and redirect sequence as the one-argument version.
                    pantallaFinalAlert.cancel();
                    campoTitulo.setText("");
                    campoDescripcion.setText("");
                    campoEnlace.setText("");
                    imagenFondo.setVisibility(view.GONE);
                    txtCamera.setVisibility(view.VISIBLE);
                    globalPath = null;

                    //Redirección a mis noticias
                    Intent intentMain = new Intent(getActivity(), MisNoticiasActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Forwards every permission result to Imageutils whatever the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        //delegamos el resultado de los permisos en Imageutils
        imageutils.request_permission_result(requestCode, permissions, grantResults);
    }

    /**
     * Callback from Imageutils with the picked bitmap, its file name and its URI. It writes a copy
     * to external storage, resolves the URI into globalPath with the helper that matches the API
     * level, then sizes and shows the preview.
     */
    @Override
    public void image_attachment(int from, String filename, Bitmap file, Uri uri) {
        //mostrando las imagenes
        iv_attachment.setImageBitmap(file);

        // The picked bitmap is also written as a file under a "Fensatix" folder in external
        // storage before its path is resolved.
        String directorio = Environment.getExternalStorageDirectory() + File.separator + "Fensatix" + File.separator;
        // Writes the bitmap to the external-storage folder built above under the given file name.
        imageutils.createImage(file, filename, directorio, false);

        // Chooses the path-resolution helper by API level 19; the resulting path is the one the
        // send handler uploads.
        if (Build.VERSION.SDK_INT < 19) {
            globalPath = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), uri);
        } else {
            globalPath = RealPathUtil.getRealPathFromURI_API19(getActivity(), uri);
        }

        //Modificación para que cuando se seleccione una imagen la imagen seleccionada sea la de fondo, la de seleccionar se oculte y el fondo se establezca con el ancho de pantalla
        Double maxWidth = (double) file.getWidth();
        // Bitmap dimensions in pixels, passed with the available screen area to
        // Metodos.calcularHeightImagen to get the preview height.
        Double maxHeight = (double) file.getHeight();

        Double height = Metodos.calcularHeightImagen(screenWidth, screenHeight, maxWidth, maxHeight);

        // Edits the existing layout params in place. The width is the full usable screenWidth and
        // the height is the computed value, both truncated to int.
        imagenFondo.getLayoutParams().height = height.intValue();
        imagenFondo.getLayoutParams().width = screenWidth.intValue();
        imagenFondo.setImageBitmap(file);

        //hacemos que el fondo (imagenFondo) se muestre y que la camara (txtCamera) se oculte
        imagenFondo.setVisibility(View.VISIBLE);
        // Shows the preview and hides the camera hint; the confirmation dialogs reverse this.
        txtCamera.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, gallery or camera, goes to Imageutils, which then calls
        // image_attachment.
        imageutils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the interface, so mListener is always set
        // while the fragment is attached.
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
        // Dropping the reference stops callbacks to a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives a URI from onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
