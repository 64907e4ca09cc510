/*
 * Builds the rows of a list from a list of Articulo items, choosing a row layout for each item
 * from its source ("Rss", "Twitter", "AutorI", "Autor") and its image value, or from the screen
 * type when that is a shop screen. getView runs in three stages for each row: it inflates a layout
 * and fills a ViewHolder with that layout's views, then writes the item's text, images and
 * optional static map into those views, and then wires the share buttons and the row click.
 * Images, logos and maps are loaded asynchronously with Picasso and sized to the screen width.
 * Button and row clicks are passed back as positions to a ComercioActivity or a
 * FichaComercioFragment, depending on the screen type string given at construction.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Comercios.FichaComercioFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The adapter keeps the row being built in the fields tempValues, latitud and longitud. getView
 * resets them at its start, so they only hold values for the row currently being built.
 */
public class DefaultAdapterActivityV2 extends BaseAdapter implements View.OnClickListener{
    /**
     * Screen type string that picks the shop layouts, which share buttons exist and where clicks
     * go. It is compared with equals and used in switch statements, so it must not be null.
     */
    private String tipoFragment;
    private Activity activity;
    /**
     * Raw list of Articulo items. Each element is cast to Articulo in getView, and a null element
     * produces the placeholder row.
     */
    private ArrayList data;
    private LayoutInflater inflater=null;
    public Resources res;
    /**
     * Item for the row currently being built. It is set in getView and reset to null on each call.
     */
    protected Articulo tempValues   = null;
    protected int i                 = 0;
    /**
     * Screen width and height, fetched again for each row and used as the target size for every
     * image load.
     */
    protected Double screenWidth    = 0.0;
    protected Double screenHeight   = 0.0;
    /**
     * Instance used only to record errors when a row cannot be built.
     */
    protected Metodos metodo= new Metodos();
    /**
     * Coordinates copied from the item only when it is a "Twitter", "Autor" or "AutorI" item with
     * both values present and not the text "null". A non-null value here later makes getView
     * request a static map.
     */
    protected String latitud=null;
    protected String longitud=null;
    /**
     * Stored by the second constructor and null for the others. No method shown here reads it.
     */
    protected Bundle savedInstanceState;
    /**
     * Set only by the third constructor. The "ComerciosFragment" screen type casts it to
     * FichaComercioFragment on every click, so that type must be built with this constructor.
     */
    private Fragment fragment;

    /**
     * Constructor for screens whose clicks go to the activity. The LayoutInflater is obtained from
     * the activity here, so the activity must not be null.
     */
    public DefaultAdapterActivityV2(Activity a, ArrayList d,Resources resLocal,String tipoFragmentLocal) {
        activity    = a;
        data        = d;
        res         = resLocal;
        tipoFragment  = tipoFragmentLocal;
        savedInstanceState = null;
        inflater    = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Same as the first constructor, but also keeps a saved state bundle. The fragment field stays
     * null.
     */
    public DefaultAdapterActivityV2(Activity a, ArrayList d,Resources resLocal,String tipoFragmentLocal,Bundle savedInstanceStateLocal) {
        activity    = a;
        data        = d;
        res         = resLocal;
        tipoFragment  = tipoFragmentLocal;
        savedInstanceState = savedInstanceStateLocal;
        inflater    = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Constructor for the "ComerciosFragment" screen type, where button and row clicks are sent to
     * the given fragment instead of the activity.
     */
    public DefaultAdapterActivityV2(Activity a, ArrayList d,Resources resLocal,String tipoFragmentLocal,Fragment fragmentLocal) {
        activity    = a;
        data        = d;
        res         = resLocal;
        tipoFragment  = tipoFragmentLocal;
        savedInstanceState = null;
        fragment    = fragmentLocal;
        inflater    = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reports 1 instead of 0 for an empty list, so the list still shows a single row. getView
     * turns that row into the caja_null placeholder and records an error for it.
     */
    public int getCount(){
        if(data.size()<=0){
            return 1;
        }else
            return data.size();
    }
    /**
     * Returns the position itself, boxed as an Integer, and not the Articulo at that position.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }
    /**
     * Builds each row from scratch. It inflates a new view on every call and does not reuse
     * convertView, so the holder is filled fresh each time. The final vi is captured by the camera
     * button listeners below.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        final ViewHolder holder = new ViewHolder();
        // Clears the state left over from the previous row, so map coordinates from an earlier
        // item cannot leak into this row.
        tempValues = null;
        latitud = null;
        longitud = null;
        // Reached through the placeholder row that getCount reports for an empty list. A new
        // Exception is created only to name the current method (its first stack frame, getView) in
        // the message. Its getMessage() is null, so the explanation text ends in "// null".
        if(data.size() < 1) {
            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception e = new Exception();
            String error = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String error_explicacion = "data.size() < 0 // " + e.getMessage();
            metodo.addError(error,error_explicacion,0);
        }else if(data.get(position) == null){
            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception e = new Exception();
            String error = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String error_explicacion = "data.get(position) == null // " +e.getMessage();
            metodo.addError(error,error_explicacion,0);
        }else {
            // Every non-null element must be an Articulo, or this cast throws ClassCastException.
            tempValues = (Articulo) data.get(position);

            // An item without a source gets the placeholder row, because every later branch calls
            // equals on the source.
            if(tempValues.getFuente() == null) {
                vi = inflater.inflate(R.layout.caja_null, null);
                vi.setTag(holder);
                Exception e = new Exception();
                String error = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
                String error_explicacion = "tempValues.getFuente() == null // " +e.getMessage();
                metodo.addError(error,error_explicacion,0);
            }else {
                // Layout selection starts here. Branches are tried in order, and the source is
                // checked before the screen type. For example, an "Autor" item shown on a
                // "Comercios" screen gets a user layout, not a shop layout. getImagen() must not
                // be null, because equals is called on it. For "Rss", the text "null" and the
                // portal URL both mean there is no image.
                if (tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://portal.example")) {
                    vi = inflater.inflate(R.layout.articulo_imagen, null);
                    /********
                     * Se pasa al metodo ViewHolder al que nos dirigiremos en un primer acceso.
                     * Se compprueba el tipo de fuente pasada desde que se carga la lista.
                     */
                    holder.titulo = (TextView ) vi.findViewById(R.id.nombreComercio);
                    holder.contenido = (TextView ) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView ) vi.findViewById(R.id.fecha);
                    holder.imagen = (ImageView ) vi.findViewById(R.id.imagen);
                } else if (tempValues.getFuente().equals("Rss") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://portal.example"))) {
                    vi = inflater.inflate(R.layout.articulo, null);
                    holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                } else if (tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null")) {
                    vi = inflater.inflate(R.layout.twitter_imagen, null);
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.usuario = (TextView) vi.findViewById(R.id.usuario);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                    holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);

                } else if (tempValues.getFuente().equals("Autor") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("")) {
                    vi = inflater.inflate(R.layout.user_imagen, null);
                    Log.e("AQUI","1");
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                    holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
                } else if (((tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals(""))) {
                    vi = inflater.inflate(R.layout.n_comercio_imagen, null);
                    Log.e("JJIJIJJI","GTGTGTGTGTGT");
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                    holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
                    holder.cajaMasOfertas = (LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
                    holder.txtOfertasComercios = (TextView) vi.findViewById(R.id.txtOfertasComercios);
                    holder.cajaMasOfertasSub = (LinearLayout) vi.findViewById(R.id.cajaMasOfertasSub);
                } else if (tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null")) {
                    vi = inflater.inflate(R.layout.twitter_no_imagen, null);
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.usuario = (TextView) vi.findViewById(R.id.usuario);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);
                } else if (tempValues.getFuente().equals("Autor") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals(""))) {
                    vi = inflater.inflate(R.layout.user, null);
                    Log.e("AQUI","2");
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                } else if ((tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals(""))) {
                    vi = inflater.inflate(R.layout.n_comercio, null);
                    Log.e("JJIJIJJI","GTGTGTGTGTGT");
                    holder.autor = (TextView) vi.findViewById(R.id.autor);
                    holder.logo = (ImageView) vi.findViewById(R.id.logo);
                    holder.titulo = (TextView) vi.findViewById(R.id.titulo);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                    holder.cajaMasOfertas = (LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
                    holder.txtOfertasComercios = (TextView) vi.findViewById(R.id.txtOfertasComercios);
                    holder.cajaMasOfertasSub = (LinearLayout) vi.findViewById(R.id.cajaMasOfertasSub);
                } else {
                    vi = inflater.inflate(R.layout.articulo, null);
                    holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                    holder.contenido = (TextView) vi.findViewById(R.id.contenido);
                    holder.fecha = (TextView) vi.findViewById(R.id.fecha);
                }

                // SE COMPRUEBA QUE EL TIPO DE FRAGMENTO PROVIENE DE ALGUNO QUE PUEDA LLEVAR LOS BOTONES DE COMPARTIR.
                if (tipoFragment.equals("Cotilleos") || tipoFragment.equals("Noticias") || tipoFragment.equals("Alertas") || tipoFragment.equals("Semana") ||
                        tipoFragment.equals("Politica") || tipoFragment.equals("Asociaciones") ||
                        tipoFragment.equals("NoticiasV2") || tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) {
                    // Share buttons are looked up only for the screen types in this list. For
                    // other screen types they stay null in the holder.
                    holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
                    holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
                    holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
                    holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);
                }
                // Comprobamos que sea comercio para ver si tiene el bloque de ofertas o no..
                if (tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) {
                    // Looks up the offers box again for shop screens, so the field is filled
                    // whatever layout was chosen. It is hidden further down.
                    holder.cajaMasOfertas = (LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
                }

                // Map coordinates are used only when both are present and neither is the text
                // "null". Copying them into the fields is what later triggers the static map
                // request.
                if ((tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor") || tempValues.getFuente().equals("AutorI")) && (tempValues.getLatitud() != null && tempValues.getLongitud() != null && !tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null"))) {
                    Log.e("AQUI","3");
                    try {
                        holder.mapView = (ImageView) vi.findViewById(R.id.mapView);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    latitud = tempValues.getLatitud();
                    longitud = tempValues.getLongitud();
                } else if ((tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor") || tempValues.getFuente().equals("AutorI")) && (tempValues.getLatitud() == null || tempValues.getLongitud() == null || tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null"))) {
                    Log.e("AQUI","4");
                    // Without coordinates the map view is hidden right away, if the chosen layout
                    // has one.
                    holder.mapView = (ImageView) vi.findViewById(R.id.mapView);
                    if (holder.mapView != null) {
                        holder.mapView.setVisibility(View.GONE);
                    }
                }

                // Attaches the filled holder to the row view.
                vi.setTag(holder);

                // Screen size is fetched for each row and reused below as the target width for
                // images and the map.
                screenWidth = Metodos.getScreenWidth(vi.getContext());
                screenHeight = Metodos.getScreenHeight(vi.getContext());

                // Binding stage. Each branch writes only to holder fields that the matching layout
                // branch above filled, so a condition changed in one chain has to be changed in
                // the other. For example, an "Autor" item with image "" gets the user layout and
                // is bound by the later "Autor" branch that accepts "".
                if (tempValues.getFuente().equals("Rss") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://portal.example"))) {
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    holder.fecha.setText(tempValues.getFecha());
                } else if (tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://portal.example")) {
                    /********
                     * Se pasa al metodo ViewHolder al que nos dirigiremos en un primer acceso.
                     * Se compprueba el tipo de fuente pasada desde que se carga la lista.
                     */
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    holder.fecha.setText(tempValues.getFecha());
                    // For Rss items, the image value is first tried as a path to a local file, and
                    // only then used as a URL.
                    String rutaImagen = tempValues.getImagen();
                    File imgFile = new File(rutaImagen);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 decodes the file at half its width and half its
                        // height, which cuts memory to about a quarter. The decoded size is what
                        // gets passed on as the image size.
                        options.inSampleSize = 2;
                        // Falls back to the screen height when decoding fails or runs out of
                        // memory.
                        Double nuevoAlto = screenHeight;
                        try {
                            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                            // Si el bitmap se ha decodificado correctamente.
                            if (myBitmap != null) {
                                // Alto de la imagen.
                                int alto = myBitmap.getHeight();
                                // Ancho de la imagen.
                                int ancho = myBitmap.getWidth();
                                holder.imagen.setImageBitmap(myBitmap);
                                // The decoded bitmap is shown at once, and its size is used to
                                // work out the target height for the Picasso load that follows.
                                nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                            }
                        }catch(OutOfMemoryError e){
                            // An OutOfMemoryError during decoding is printed and ignored, so the
                            // row still loads the file through Picasso at the fallback height.
                            e.printStackTrace();
                        }
                        // Picasso loads the same file again, resized to the full screen width and
                        // the computed height and center-cropped, and replaces the bitmap set
                        // above.
                        Picasso.with(activity).load(imgFile).resize(screenWidth.intValue(),nuevoAlto.intValue()).centerCrop().into(holder.imagen);
                    } else {
                        // Remote image: its size comes from the item's width and height strings
                        // instead of a decode. Either value stays 0.0 when its string is empty.
                        Double ancho = 0.0, alto = 0.0;
                        Double nuevoAlto = screenHeight;
                        // The height string is read only when the width string is not null, and it
                        // must then also be non-null. Both must be integer text or empty, since
                        // Integer.parseInt throws NumberFormatException on anything else.
                        if (tempValues.getAnchoImagen() != null) {
                            if (!tempValues.getAnchoImagen().equals("")) {
                                ancho = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                            }
                            if (!tempValues.getAltoImagen().equals("")) {
                                alto = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                            }
                            nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                            // Sets the view's size before loading, so the row takes its final
                            // height while the placeholder drawable is shown.
                            holder.imagen.getLayoutParams().height = nuevoAlto.intValue();
                            holder.imagen.getLayoutParams().width = screenWidth.intValue();
                        }

                        // Without a known width the target height stays at screenHeight, so the
                        // picture is cropped to a full screen.
                        if (tempValues.getImagen() != null && !tempValues.getImagen().isEmpty()) {
                            Picasso
                                    .with(activity)
                                    .load(tempValues.getImagen())
                                    .placeholder(R.drawable.placeholder)
                                    .resize(screenWidth.intValue(),nuevoAlto.intValue())
                                    .centerCrop().into(holder.imagen);
                        }
                    }
                } else if (tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null")) {
                    // Twitter/AutorI text row. The title is hidden when it is the text "null",
                    // while Autor and shop rows below hide it on an empty string.
                    holder.autor.setText(tempValues.getAutor());
                    holder.usuario.setText(tempValues.getUsuario());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.contenido.setText(tempValues.getContenido());
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    if (tempValues.getTitulo().equals("null")) {
                        holder.titulo.setVisibility(View.GONE);
                    } else {
                        holder.titulo.setText(tempValues.getTitulo());
                    }
                } else if (tempValues.getFuente().equals("Autor") && tempValues.getImagen().equals("null")) {
                    // An Autor item with image "null". An Autor item with an empty image skips
                    // this branch and is handled by the wider Autor branch below.
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else if ((tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) && tempValues.getImagen().equals("null")) {
                    // A shop screen item whose image is the text "null". Its source matched none
                    // of the branches above.
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    Log.e("NUEVO ITEM COMERCIOS", "ITEM");
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else if (tempValues.getFuente().equals("Autor") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://portal.example") || tempValues.getImagen().equals(""))) {
                    // Also catches Autor items whose image is empty or the portal URL, so every
                    // user-layout row is bound somewhere.
                    holder.autor.setText(tempValues.getAutor());
                    Log.e("AQUI","5");
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else if ((tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://portal.example") || tempValues.getImagen().equals(""))) {
                    holder.autor.setText(tempValues.getAutor());
                    Log.e("AQUI","5");
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    Log.e("NUEVO ITEM COMERCIOS", "ITEM");
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else if (tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null")) {
                    // Twitter/AutorI with an image. The logo is loaded first, and the picture is
                    // sized the same way as a remote Rss image.
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    holder.autor.setText(tempValues.getAutor());
                    holder.usuario.setText(tempValues.getUsuario());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.contenido.setText(tempValues.getContenido());
                    if (tempValues.getTitulo().equals("null")) {
                        holder.titulo.setVisibility(View.GONE);
                    } else {
                        holder.titulo.setText(tempValues.getTitulo());
                    }

                    // Target height defaults to the screen height unless the item gives its own
                    // width. In that case the view's layout size is set before the load.
                    Double ancho = 0.0, alto = 0.0;
                    Double nuevoAlto = screenHeight;
                    if (tempValues.getAnchoImagen() != null) {
                        if (!tempValues.getAnchoImagen().equals("")) {
                            ancho = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        }
                        if (!tempValues.getAltoImagen().equals("")) {
                            alto = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        }
                        nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                        holder.imagen.getLayoutParams().height = nuevoAlto.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();
                    }

                    // Loads the picture without checking for an empty string, unlike the Rss
                    // branch.
                    Picasso
                            .with(activity)
                            .load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(),nuevoAlto.intValue())
                            .centerCrop().into(holder.imagen);
                } else if (tempValues.getFuente().equals("Autor") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://portal.example") && !tempValues.getImagen().equals("")) {
                    // The logo is loaded only when both the item's logo and the layout's logo view
                    // exist.
                    if (tempValues.getLogo() != null && holder.logo != null) {
                        Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    }

                    Log.e("AQUI","6");
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    // The portal URL is excluded by this branch's own condition, so the check here
                    // always passes on this path.
                    if (!tempValues.getImagen().equals("https://portal.example")) {
                        Double ancho = 0.0, alto = 0.0, nuevoAlto = screenHeight;
                        if (tempValues.getAnchoImagen() != null) {
                            if (!tempValues.getAnchoImagen().equals("")) {
                                ancho = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                            }
                            if (!tempValues.getAltoImagen().equals("")) {
                                alto = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                            }

                            nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                            holder.imagen.getLayoutParams().height = nuevoAlto.intValue();
                            holder.imagen.getLayoutParams().width = screenWidth.intValue();
                        }
                        Picasso
                                .with(activity)
                                .load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), nuevoAlto.intValue())
                                .centerCrop()
                                .into(holder.imagen);
                    } else {
                        // Hides the picture view when the image is the portal URL.
                        holder.imagen.setVisibility(View.GONE);
                    }
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else if ((tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://portal.example") && !tempValues.getImagen().equals("")) {
                    // Shop version of the Autor image branch. It binds the same fields with the
                    // same sizing rules.
                    if (tempValues.getLogo() != null && holder.logo != null) {
                        Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
                    }

                    Log.e("AQUI","6");
                    holder.autor.setText(tempValues.getAutor());
                    holder.fecha.setText(tempValues.getFecha());
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    if (!tempValues.getImagen().equals("https://portal.example")) {
                        Double ancho = 0.0, alto = 0.0, nuevoAlto = screenHeight;
                        if (tempValues.getAnchoImagen() != null) {
                            if (!tempValues.getAnchoImagen().equals("")) {
                                ancho = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                            }
                            if (!tempValues.getAltoImagen().equals("")) {
                                alto = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                            }

                            nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                            holder.imagen.getLayoutParams().height = nuevoAlto.intValue();
                            holder.imagen.getLayoutParams().width = screenWidth.intValue();
                        }
                        Picasso
                                .with(activity)
                                .load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), nuevoAlto.intValue())
                                .centerCrop()
                                .into(holder.imagen);
                    } else {
                        holder.imagen.setVisibility(View.GONE);
                    }
                    if (tempValues.getTitulo().equals("")) {
                        holder.titulo.setVisibility(View.GONE);
                    }
                } else {
                    // Fallback that binds only title, content and date, matching the text-only
                    // article layout chosen last in the layout chain.
                    holder.titulo.setText(tempValues.getTitulo());
                    holder.contenido.setText(tempValues.getContenido());
                    holder.fecha.setText(tempValues.getFecha());
                }

                // Hides the user name for Twitter/AutorI rows whose user is the text "null". Those
                // layouts always fill the usuario view, so it is not null here.
                if (tempValues.getFuente().equals("Twitter") && tempValues.getUsuario().equals("null") || tempValues.getFuente().equals("AutorI") && tempValues.getUsuario().equals("null")) {
                    holder.usuario.setVisibility(View.GONE);
                }

                // SI NO HE CONSEGUIDO LOS DATOS Y HEMOS PUESTO LOS VALORES POR CONSIGUIENTE A NULL NO SE VAN
                // A MOSTRAR LAS IMAGENES DE LOCALIZACION.
                if (latitud == null || longitud == null || latitud.equals("0") || longitud.equals("0") || latitud.equals("") || longitud.equals("")) {
                    // No map when the coordinates were never copied, or are "0" or empty. The "0"
                    // check catches an item stored with a zero coordinate.
                    if (holder.mapView != null) {
                        holder.mapView.setVisibility(View.GONE);
                    }
                } else {
                    // The map is always requested as a 500x500 square at scale 2. The same 500 by
                    // 500 values are passed in to work out the on-screen height.
                    Double ancho = 500.0;
                    Double alto = 500.0;
                    Double nuevoAlto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                    String width = String.valueOf(ancho.intValue()) + "x" + String.valueOf(alto.intValue());
                    // Builds a Google Static Maps request centred on the coordinates at zoom 15,
                    // with one red mid-size marker at that point. The coordinates are inserted as
                    // raw text.
                    String api = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=" +
                            width +
                            "&scale=2&maptype=normal&markers=size:mid|color:red|" +
                            latitud + "," +
                            longitud +
                            "&sensor=false";

                    // Shows the map at a third of the computed height using integer division. For
                    // example, a computed height of 1000.0 becomes 333.
                    nuevoAlto = Double.valueOf(nuevoAlto.intValue() / 3);

                    // The map image is center-cropped to the full screen width and that reduced
                    // height.
                    Picasso
                            .with(activity)
                            .load(api)
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), nuevoAlto.intValue())
                            .centerCrop().into(holder.mapView);
                }

                // Shop rows never show the map or the offers box, even if a map was loaded above.
                if (tipoFragment.equals("Comercios") || tipoFragment.equals("ComerciosFragment")) {
                    if (holder.mapView != null) {
                        holder.mapView.setVisibility(View.GONE);
                    }
                    if (holder.cajaMasOfertas != null) {
                        holder.cajaMasOfertas.setVisibility(View.GONE);
                    }
                }


                /**** Set live listeners, inside here we are sending the clicked row as the parameter ******/
                switch (tipoFragment) {
                    // Share buttons are wired only for the two shop screen types. Other types
                    // listed in the share check above get their buttons looked up but not wired
                    // here. For "Comercios", the activity must be a ComercioActivity, or the cast
                    // fails when a button is clicked.
                    case "Comercios":
                        // Each listener captures the final position, and the camera one also
                        // captures the row view, which it passes to the handler.
                        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Activity (our Activity in this example)
                                ComercioActivity sct = (ComercioActivity) activity;
                                //  Access a Activity method
                                sct.onButtonComercioNoticiaCameraPressed(position, vi);
                            }
                        });

                        holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Activity (our Activity in this example)
                                ComercioActivity sct = (ComercioActivity) activity;
                                //  Access a Activity method
                                sct.onButtonComercioNoticiaTwitterPressed(position);
                            }
                        });

                        holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Activity (our Activity in this example)
                                ComercioActivity sct = (ComercioActivity) activity;
                                //  Access a Activity method
                                sct.onButtonComercioNoticiaWhatsappPressed(position);

                            }
                        });

                        holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //  Get our parent Activity (our Activity in this example)
                                ComercioActivity sct = (ComercioActivity) activity;
                                //  Access a Activity method
                                sct.onButtonComercioNoticiaFacebookPressed(position);
                            }
                        });
                        break;
                    // The same four buttons, but the clicks are sent to the fragment given to the
                    // third constructor.
                    case "ComerciosFragment":
                        // Casts the fragment field when clicked. If the adapter was built without
                        // a fragment, this handler is called on null.
                        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Fragment
                                FichaComercioFragment sct = (FichaComercioFragment) fragment;
                                //  Access a Fragment method
                                sct.onButtonComercioNoticiaCameraPressed(position, vi);
                            }
                        });

                        holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Fragment
                                FichaComercioFragment sct = (FichaComercioFragment) fragment;
                                //  Access a Fragment method
                                sct.onButtonComercioNoticiaTwitterPressed(position);
                            }
                        });

                        holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //  Get our parent Fragment
                                FichaComercioFragment sct = (FichaComercioFragment) fragment;
                                //  Access a Fragment method
                                sct.onButtonComercioNoticiaWhatsappPressed(position);

                            }
                        });

                        holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //  Get our parent Fragment
                                FichaComercioFragment sct = (FichaComercioFragment) fragment;
                                //  Access a Fragment method
                                sct.onButtonComercioNoticiaFacebookPressed(position);
                            }
                        });
                        break;
                }

                // Al final le asignamos el click de despliegue.
                vi.setOnClickListener(new OnItemClickListener(position));
            }
        }
        // Every row built from an item has a row click listener that reports its position.
        // Placeholder rows return without any listener.
        return vi;
    }
    /********* Called when Item click in ListView ************/
    private class OnItemClickListener  implements View.OnClickListener {
        /**
         * Position of the row this listener was created for, fixed when the row is built.
         */
        private int mPosition;
        OnItemClickListener(int position){
            mPosition = position;
        }
        @Override
        public void onClick(View arg0) {
            // Every screen type except "ComerciosFragment" sends the click to the activity. For
            // those types, the activity must be a ComercioActivity or the cast throws when a row
            // is clicked.
            switch (tipoFragment) {
                case "Comercios":
                    ComercioActivity sct = (ComercioActivity) activity;
                    //  Access a Activity method
                    sct.onItemComercioNoticiaClick(mPosition);
                    break;
                case "ComerciosFragment":
                    FichaComercioFragment fc = (FichaComercioFragment) fragment;
                    //  Access a Fragment method
                    fc.onItemComercioNoticiaClick(mPosition);
                    break;
                // Any other screen type, such as "Noticias", also goes to
                // ComercioActivity.onItemComercioNoticiaClick.
                default:
                    ComercioActivity comercio = (ComercioActivity) activity;
                    //  Access a Activity method
                    comercio.onItemComercioNoticiaClick(mPosition);
                    break;
            }

            Log.v("DefaultAdapter", "=====Row button clicked=====");
        }
    }

    /**
     * Views for one row. Each layout fills only the views it contains, so fields for views the
     * chosen layout lacks stay null. The binding branches depend on that pairing.
     */
    public static class ViewHolder{
        public TextView autor;
        public TextView usuario;
        public TextView titulo;
        public TextView contenido;
        public TextView fecha;
        public ImageView logo;
        public ImageView imagen;
        public ImageView mapView;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnWhatsapp;
        public Button btnFacebook;
        public LinearLayout cajaMasOfertas;
        public TextView txtOfertasComercios;
        public LinearLayout cajaMasOfertasSub;
    }

    /**
     * Adapter-level click handler that only writes a verbose log line.
     */
    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }
}
