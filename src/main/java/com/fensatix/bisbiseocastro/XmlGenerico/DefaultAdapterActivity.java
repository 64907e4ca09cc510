/*
 * Adapter that turns a list of Articulo objects into list rows for a news or alerts screen.
 * getCount and getView read the same data list, and an empty list still yields one placeholder
 * row. For each row, getView checks the article's source ("Rss", "Twitter", "Autor", "AutorI") and
 * whether an image is set, then inflates a matching layout. It fills the texts, loads the logo,
 * picture and static map with Picasso, and wires buttons and row clicks to callbacks on the
 * hosting activity, which is cast to AvisosActivity or NoticiasActivity according to tipoFragment.
 * tempValues, latitud, longitud and the screen size fields are shared state rewritten during each
 * getView call.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Avisos.AvisosActivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Noticias.NoticiasActivity;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener, but its own onClick only logs; row clicks go through
 * OnItemClickListener and the buttons get their own anonymous listeners.
 */
public class DefaultAdapterActivity extends BaseAdapter implements View.OnClickListener {

    /**
     * Article of the row being built; cleared at the start of each getView call and read by every
     * later step of that call.
     */
    protected Articulo tempValues=null;
    protected int i=0;
    private Activity activity;
    private ArrayList data;
    public  Resources res;
    /**
     * Screen size read from Metodos on every getView call; used as the target width, and as the
     * fallback height, when resizing images.
     */
    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;
    protected Metodos metodo = new Metodos();
    /**
     * Coordinates for the static map. They are fields rather than locals, so a value stored while
     * building one row is still present when the next row is built unless that row stores its own.
     */
    protected String latitud = null;
    protected String longitud = null;
    /**
     * Inflater obtained from this adapter's activity at construction.
     */
    private LayoutInflater inflater=null;
    /**
     * Screen kind from the caller: "Alertas" versus anything else decides which activity class row
     * clicks cast to, and "Cotilleos", "Noticias" and "Alertas" make rows look up the share
     * buttons.
     */
    private String tipoFragment;
    /**
     * Set by the second constructor, null with the first; getView does not read it.
     */
    protected Bundle savedInstanceState;
    
    /**
     * Click handler bound to one row position when it is created, so it reports that position for
     * the row it was attached to.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        /**
         * The hosting activity must be an AvisosActivity for "Alertas" and a NoticiasActivity
         * otherwise, or the cast throws ClassCastException.
         */
        @Override
        public void onClick(View arg0) {

            // Cualquier tipo distinto de "Alertas" se trata como Noticias
            if(tipoFragment.equals("Alertas")) {
                ((AvisosActivity) activity).onItemClick(mPosition);
            } else {
                ((NoticiasActivity) activity).onItemClick(mPosition);
            }


            Log.v("DefaultAdapter", "=====Row button clicked=====");
        }
    }

    /**
     * Views found in one inflated row. Only the fields whose ids the chosen layout was searched
     * for are set; the others stay null.
     */
    public static class ViewHolder{
        public TextView titulo;
        public TextView contenido;
        public TextView fecha;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public ImageView imagen;
        public ImageView mapView;
        public ImageView logo;
        TextView autor;
        public TextView usuario;
    }

//Constructores
    
    public DefaultAdapterActivity(Activity a, ArrayList d, Resources resLocal, String pTipoFragment) {

        /********** Take passed values **********/
        activity = a;
        // The list is kept by reference, so items the caller adds or removes show up on the next
        // getCount and getView.
        data=d;
        res = resLocal;
        tipoFragment = pTipoFragment;
        // This constructor keeps no saved state.
        savedInstanceState = null;

        /***********  Layout inflator to call external xml layout () **********************/
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the first constructor, and also keeps the given saved state.
     */
    public DefaultAdapterActivity(Activity a, ArrayList d, Resources resLocal, String pTipoFragment, Bundle savedInstanceState) {

        activity = a;
        data=d;
        res = resLocal;
        tipoFragment = pTipoFragment;
        this.savedInstanceState = savedInstanceState;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

//Getters
    
    @Override
    public int getCount() {

        // An empty list still reports one row, so getView is called for position 0 and shows the
        // caja_null placeholder; size 0 gives a count of 1, and size 5 gives 5.
        if(data.size()<=0)
            return 1;
        return data.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, boxed, not the element stored in data.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

//Contenido de la vista
    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {

        View vi;
        // convertView is not reused: a new holder and a newly inflated row are made on every call.
        DefaultAdapterActivity.ViewHolder holder=new DefaultAdapterActivity.ViewHolder();
        tempValues = null;

// NULL //
// data.size() <= 0 o data.get(position) == null o tempValues.getFuente() == null
        if(data.size()<1) {
            // Placeholder for an empty list; this is reached because getCount reports 1 when data
            // is empty.
            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            // The Exception is created only to read a stack frame: its top frame names getView,
            // and getMessage() is null, so the description ends with "// null".
            Exception e = new Exception();
            String errorType = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String errorDescription = "data.size() < 0" + " // " + e.getMessage();
            // The error goes to Metodos.addError with 0 as the third argument, and the placeholder
            // is returned without a click handler.
            metodo.addError(errorType, errorDescription, 0);
            return vi;
        }
        else if(data.get(mPosition) == null) {
            // A null entry at this position gets the same placeholder and the same logging.
            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception e = new Exception();
            String errorType = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String errorDescription = "data.get(position) == null" + " // " + e.getMessage();
            metodo.addError(errorType, errorDescription, 0);
            return vi;
        }

        // Entries are cast to Articulo; an entry of any other type throws ClassCastException here.
        tempValues = (Articulo) data.get(mPosition);

        // Without a source no layout can be chosen, so the placeholder is shown.
        if(tempValues.getFuente() == null) {
            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception e = new Exception();
            String errorType = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String errorDescription = "tempValues.getFuente() == null" + " // " + e.getMessage();
            metodo.addError(errorType, errorDescription, 0);
            return vi;
        }

        //RSS e IMG != "null"
        if(tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null")
                && !tempValues.getImagen().equals("https://app.fensatix.com")) {
            // Rss with an image that is neither "null" nor the fixed site address uses
            // articulo_imagen, and other Rss rows use articulo. Twitter and Autor/AutorI rows pick
            // the image or plain layout by whether getImagen is "null". Any other source uses
            // articulo. For these four sources, getImagen must not be null, because equals is
            // called on it.
            vi = inflater.inflate(R.layout.articulo_imagen, null);
            holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
        }
        //RSS e IMG == "null" || IMG == "https://app.fensatix.com"
        else if(tempValues.getFuente().equals("Rss") && (tempValues.getImagen().equals("null")
                || tempValues.getImagen().equals("https://app.fensatix.com"))) {
            vi = inflater.inflate(R.layout.articulo, null);
            holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
        }
        //TWITTER e IMG != "null"
        else if(tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null")) {
            // Twitter layouts are searched for autor, usuario, logo, contenido, fecha and titulo;
            // this one also has the picture.
            vi = inflater.inflate(R.layout.twitter_imagen, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.usuario = (TextView)vi.findViewById(R.id.usuario);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
        }
        //USUARIO e IMG != "null"
        else if(((tempValues.getFuente().equals("Autor") && !tempValues.getImagen().equals("null"))
                || (tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null")))) {
            // Autor and AutorI share a layout; they differ only in where the map view and
            // coordinates are picked up below.
            vi = inflater.inflate(R.layout.user_imagen, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
        }
        //TWITTER e IMG == "null"
        else if(tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null")) {
            vi = inflater.inflate(R.layout.twitter_no_imagen, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.usuario = (TextView)vi.findViewById(R.id.usuario);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
        }
        //USUARIO e IMG == "null"
        else if((tempValues.getFuente().equals("Autor") && tempValues.getImagen().equals("null")
                || ((tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null"))))) {
            vi = inflater.inflate(R.layout.user, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
        }
        else {
            // Unknown sources fall back to the plain article layout, and only titulo, contenido
            // and fecha are filled for them later.
            vi = inflater.inflate(R.layout.articulo, null);
            holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
        }


        // Share buttons are looked up only for these screen kinds. The switch at the end sets
        // listeners on them for Noticias and Alertas, so those layouts need all four button ids.
        if(tipoFragment.equals("Cotilleos") || tipoFragment.equals("Noticias") || tipoFragment.equals("Alertas")) {
            holder.btnCamera = (Button)vi.findViewById(R.id.btnCamera);
            holder.btnTwitter = (Button)vi.findViewById(R.id.btnTwitter);
            holder.btnFacebook = (Button)vi.findViewById(R.id.btnFacebook);
            holder.btnWhatsapp = (Button)vi.findViewById(R.id.btnWhatsapp);
        }

        // Twitter and Autor rows with both coordinates set to something other than "null" get the
        // map view and copy the coordinates into the shared fields.
        if((tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor"))
                && (tempValues.getLatitud() != null && tempValues.getLongitud() != null)
                && (!tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null"))) {

            holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
            latitud = tempValues.getLatitud();
            longitud = tempValues.getLongitud();
        }
        else if((tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor"))
                && (tempValues.getLatitud() == null || tempValues.getLongitud() == null
                || (tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null")))) {
            if (holder.mapView != null) {
                try {
                    holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
                    holder.mapView.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        try {
            // AutorI rows get their map view here. A null latitude or longitude throws inside the
            // condition and is caught, which leaves mapView unset.
            if(!tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null")
                    && tempValues.getFuente().equals("AutorI")) {
                holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The tag holds the same holder object, so the fields assigned to it later are still
        // reachable through the tag.
        vi.setTag(holder);

//Recogemos las dimensiones de la pantalla
        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());

//Asignamos el contenido a las cajas
//RSS sin imagen
        if(tempValues.getFuente().equals("Rss") &&
                (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com"))) {
            // This chain repeats the source and image tests of the layout choice above, so each
            // branch touches only holder fields that its layout filled. Changing one chain without
            // the other leaves a used holder field null.
            holder.titulo.setText(tempValues.getTitulo());
            holder.contenido.setText(tempValues.getContenido());
            holder.fecha.setText(tempValues.getFecha());
        }
//RSS con imagen
        else if(tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null")
                && !tempValues.getImagen().equals("https://app.fensatix.com")) {
            holder.titulo.setText(tempValues.getTitulo());
            holder.contenido.setText(tempValues.getContenido());
            holder.fecha.setText(tempValues.getFecha());

            // For Rss, getImagen is first tried as a local file path; if no such file exists, it
            // is loaded as a URL.
            String rutaArchivoAbsoluto = tempValues.getImagen();
            File imgFile = new File(rutaArchivoAbsoluto);

            if(imgFile.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height. For example, a 1080x720
                // file gives a 540x360 bitmap with the same proportions for the height
                // calculation.
                options.inSampleSize = 2;
                // The height stays at the screen height if decoding returns null or runs out of
                // memory.
                Double scaledHeightRss = screenHeight;
                try {
                    Bitmap mB = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                    if (mB!=null){
                        int alto=mB.getHeight();
                        int ancho=mB.getWidth();
                        holder.imagen.setImageBitmap(mB);
                        scaledHeightRss = Metodos.calcularHeightImagen(screenWidth, screenHeight, (double) ancho, (double) alto);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // Picasso loads the file again at screen width and the computed height with centre
                // crop, and that result replaces the bitmap set above.
                Picasso.with(activity).load(imgFile).resize(screenWidth.intValue(), scaledHeightRss.intValue()).centerCrop().into(holder.imagen);
            }
            else {
                // Remote image: the height stays at the screen height unless the article supplies
                // its width, in which case the image view's layout size is set before loading.
                Double scaledHeightRssI = screenHeight;

                if (tempValues.getAnchoImagen() != null) {
                    Double widthRss;
                    // An empty string counts as 0. Integer.parseInt throws NumberFormatException
                    // on any other text that is not an integer, such as "12.5". getAltoImagen is
                    // read only when getAnchoImagen is not null.
                    widthRss = tempValues.getAnchoImagen().equals("") ? (double) 0 :
                            (double)Integer.parseInt(tempValues.getAnchoImagen());

                    Double heightRss;
                    heightRss = tempValues.getAltoImagen().equals("") ? (double) 0 :
                            (double)Integer.parseInt(tempValues.getAltoImagen());

                    scaledHeightRssI = Metodos.calcularHeightImagen(screenWidth, screenHeight, widthRss, heightRss);
                    holder.imagen.getLayoutParams().height = scaledHeightRssI.intValue();
                    holder.imagen.getLayoutParams().width = screenWidth.intValue();
                }

                // The placeholder drawable shows until the remote image arrives.
                Picasso.with(activity).load(tempValues.getImagen()).placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), scaledHeightRssI.intValue()).centerCrop().into(holder.imagen);
            }
        }
//Twitter sin imagen
        else if(tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null")) {
            holder.autor.setText(tempValues.getAutor());
            holder.usuario.setText(tempValues.getUsuario());
            holder.fecha.setText(tempValues.getFecha());
            holder.contenido.setText(tempValues.getContenido());

            // The logo is loaded at its own size, with no resize or placeholder.
            Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);
            // A titulo equal to the string "null" hides the title view instead of showing that
            // text.
            if (tempValues.getTitulo().equals("null")) {
                holder.titulo.setVisibility(View.GONE);
            } else {
                holder.titulo.setText(tempValues.getTitulo());
            }
        }
//Autor sin imagen
        else if((tempValues.getFuente().equals("Autor") && tempValues.getImagen().equals("null")
                || ((tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null"))))) {
            holder.autor.setText(tempValues.getAutor());
            holder.fecha.setText(tempValues.getFecha());
            holder.titulo.setText(tempValues.getTitulo());
            holder.contenido.setText(tempValues.getContenido());


            Picasso.with(activity.getApplicationContext()).load(tempValues.getLogo()).into(holder.logo);
        }
//Twitter con imagen
        else if(tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null")) {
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

            // Sized like the remote Rss image: screen height, unless the article gives its
            // dimensions.
            Double scaledHeightUserT = screenHeight;

            if(tempValues.getAnchoImagen() != null)
            {
                Double anchoImagen;
                anchoImagen = tempValues.getAnchoImagen().equals("") ? (double) 0 :
                        (double) Integer.parseInt(tempValues.getAnchoImagen());

                Double altoImagen;
                altoImagen = tempValues.getAltoImagen().equals("") ? (double) 0 :
                        (double) Integer.parseInt(tempValues.getAltoImagen());

                scaledHeightUserT = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);
                holder.imagen.getLayoutParams().height = scaledHeightUserT.intValue();
                holder.imagen.getLayoutParams().width = screenWidth.intValue();
            }

            Picasso.with(activity).load(tempValues.getImagen()).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), scaledHeightUserT.intValue()).centerCrop().into(holder.imagen);

        }
//Autor con imagen
        else if((tempValues.getFuente().equals("Autor") && !tempValues.getImagen().equals("null")
                || ((tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null"))))) {
            Picasso.with(activity.getApplicationContext()).load(tempValues.getLogo()).into(holder.logo);
            holder.autor.setText(tempValues.getAutor());
            holder.fecha.setText(tempValues.getFecha());
            holder.titulo.setText(tempValues.getTitulo());
            holder.contenido.setText(tempValues.getContenido());

            // For Autor and AutorI, an image equal to the fixed site address means there is no
            // picture, so the image view is hidden instead of loaded.
            if(!tempValues.getImagen().equals("https://app.fensatix.com")) {
                Double scaledHeightLocalT = screenHeight;
                if (tempValues.getAnchoImagen() != null) {
                    Double heightLocal;
                    // heightLocal holds the width string and widthLocal the height string, so the
                    // arguments reach calcularHeightImagen in the same width-then-height order as
                    // in the other branches.
                    heightLocal = tempValues.getAnchoImagen().equals("") ? (double) 0 :
                            (double) Integer.parseInt(tempValues.getAnchoImagen());

                    Double widthLocal;
                    widthLocal = tempValues.getAltoImagen().equals("") ? (double) 0 :
                            (double) Integer.parseInt(tempValues.getAltoImagen());

                    scaledHeightLocalT = Metodos.calcularHeightImagen(screenWidth, screenHeight, heightLocal, widthLocal);
                    holder.imagen.getLayoutParams().height = scaledHeightLocalT.intValue();
                    holder.imagen.getLayoutParams().width = screenWidth.intValue();
                }

                // An empty image string skips the load but keeps the view at the size set above.
                if (tempValues.getImagen() != null && !tempValues.getImagen().isEmpty()) {
                    Picasso.with(activity).load(tempValues.getImagen()).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), scaledHeightLocalT.intValue()).centerCrop().into(holder.imagen);
                }
            }
            else {
                holder.imagen.setVisibility(View.GONE);
            }
        }
        else {
            // Sources other than the four known ones.
            holder.titulo.setText(tempValues.getTitulo());
            holder.contenido.setText(tempValues.getContenido());
            holder.fecha.setText(tempValues.getFecha());
        }

        // Of the layouts chosen above, only the Twitter ones set usuario, so this check is limited
        // to Twitter rows.
        if(tempValues.getFuente().equals("Twitter") && tempValues.getUsuario().equals("null")) {
            holder.usuario.setVisibility(View.GONE);
        }

        // Logs the title, coordinates and source at error level on every call.
        Log.e("Coordenadas","|"+tempValues.getTitulo()+"|");
        Log.e("Coordenadas","|"+tempValues.getLatitud()+","+tempValues.getLongitud()+"|");
        Log.e("Coordenadas","|"+tempValues.getFuente()+"|");

        // AutorI coordinates reach the shared fields only here, after its map view was looked up
        // above.
        if(tempValues.getLatitud() != null && tempValues.getLongitud() != null
                && !tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null")
                && tempValues.getFuente().equals("AutorI")) {
            latitud = tempValues.getLatitud();
            longitud = tempValues.getLongitud();
        }

        // The map is drawn only when both shared coordinates are non-null and neither is "0", ""
        // or "null".
        if(latitud != null && longitud != null && !latitud.equals("0") && !longitud.equals("0") && !latitud.equals("") && !longitud.equals("") && !longitud.equals("null") && !latitud.equals("null")) {
            // The map is requested at 750x750 (size string "750x750") with scale=2, and the same
            // 750x750 feeds calcularHeightImagen for the displayed height.
            Double mapWidth = 750.0;
            Double mapHeight = 750.0;

            Double scaledHeightMap = Metodos.calcularHeightImagen(screenWidth, screenHeight, mapWidth, mapHeight);

            String size = String.valueOf(mapWidth.intValue()) + "x" + String.valueOf(mapHeight.intValue());
            // The coordinates are appended as given, as "latitude,longitude", to the marker
            // parameter of the static map URL.
            String url = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size="+size+"&scale=2&maptype=normal&markers=size:mid|color:red|" + latitud + "," + longitud + "&sensor=false";

            // If the load throws, the map view is hidden; when the holder has none, it is first
            // looked up by id, and a layout without one has nothing to hide.
            try{
                Picasso.with(activity).load(url).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), scaledHeightMap.intValue()).centerCrop().into(holder.mapView);
            }catch(Exception ex){
                ex.printStackTrace();
                if(holder.mapView != null) {
                    holder.mapView.setVisibility(View.GONE);
                } else {
                    holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
                    if(holder.mapView != null) {
                        holder.mapView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Without usable coordinates the map view is hidden, looked up by id first if the
            // holder has none.
            if(holder.mapView != null) {
                holder.mapView.setVisibility(View.GONE);
            } else {
                holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
                if(holder.mapView != null) {
                    holder.mapView.setVisibility(View.GONE);
                }
            }
        }

        // Final copy of the row, so the camera callbacks can receive the row view.
        final View cv = vi;

        // Listeners are set only for Noticias and Alertas. Cotilleos rows have their buttons
        // looked up but get no listeners, and other screen kinds get neither.
        switch(tipoFragment) {

            case "Noticias" :
                // Each callback gets the position this row was built for; the camera callback also
                // gets the row view.
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NoticiasActivity) activity).onButtonCameraPressed(mPosition, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NoticiasActivity) activity).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NoticiasActivity) activity).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((NoticiasActivity) activity).onButtonFacebookPressed(mPosition);
                    }
                });
                break;
            case "Alertas" :
                // Same wiring as for Noticias, but cast to AvisosActivity.
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AvisosActivity) activity).onButtonCameraPressed(mPosition, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AvisosActivity) activity).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AvisosActivity) activity).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AvisosActivity) activity).onButtonFacebookPressed(mPosition);
                    }
                });

                // Only Alertas rows make the map clickable, and only when a map view was found.
                if(holder.mapView != null) {

                    holder.mapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AvisosActivity) activity).onMapClick(mPosition);
                        }
                    });
                }
                break;
        }

        // A click elsewhere in the row goes to OnItemClickListener with the same position.
        vi.setOnClickListener(new OnItemClickListener( mPosition ));
        return vi;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }
}
