/*
 * Turns a list of Articulo items into list rows whose layout depends on the item's source string
 * (Oferta, Rss, Twitter, AutorI, Autor) and on the fragment kind passed in as tipoFragment.
 * getView runs a fixed sequence for each row. It guards against empty or null data with a
 * placeholder row, inflates a layout and fills a ViewHolder, then binds text and images through
 * Picasso, sized from the screen width. Items with coordinates also get a static map image, and
 * the camera, share, like and row clicks are wired to methods of the concrete fragment class that
 * tipoFragment names. Per-row values live in instance fields that each getView call resets or
 * overwrites, so rows are bound one at a time, and every call inflates a fresh view instead of
 * reusing convertView.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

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

import com.fensatix.bisbiseocastro.Avisos.AvisosFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cotilleos.CotilleosFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasAsociacionesFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasComerciosFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasPoliticaFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasSemanaFragment;
import com.fensatix.bisbiseocastro.Noticias.NoticiasV2Fragment;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Registered type as a View.OnClickListener, but its own onClick only logs; the listeners that do
 * work are anonymous classes and OnItemClickListener, created inside getView.
 */
public class DefaultAdapter extends BaseAdapter implements View.OnClickListener {

    /*********** Declare Used Variables *********/
    private Fragment fragment;
    /**
     * Holds the bundle given to the five-argument constructor; the four-argument constructor sets
     * it to null.
     */
    protected Bundle savedInstanceState;
    /**
     * Raw list of row items. getView casts each non-null element to Articulo, so any other element
     * type throws ClassCastException when its row is bound.
     */
    private ArrayList data;
    /**
     * Set by each constructor to the inflater from its own fragment's activity.
     */
    private LayoutInflater inflater=null;
    /**
     * Used to resolve colour resources for the offers box in Comercios rows.
     */
    public Resources res;
    /**
     * The item whose row is being bound. getView sets it to null first, then to the element at the
     * requested position, so between calls it holds the last row bound.
     */
    protected Articulo tempValues=null;
    protected int i=0;
    /**
     * Fragment kind that chooses both the extra views looked up and the fragment subclass that
     * click handlers cast to. The values matched are "Noticias", "NoticiasV2", "Cotilleos",
     * "Alertas", "Semana", "Politica", "Asociaciones" and "Comercios". The string must match the
     * real class of the fragment, or the casts throw ClassCastException on the first click.
     */
    private String tipoFragment;
    /**
     * Re-read from Metodos each time a row is bound. The width is the target width of every
     * resized image, and the height is the default target height when an item gives no image
     * width.
     */
    protected Double screenWidth = 0.0, screenHeight = 0.0;
    /**
     * Instance used only to record error entries when a placeholder row is shown; screen size and
     * image height come from static Metodos methods.
     */
    protected Metodos metodo = new Metodos();
    /**
     * Coordinates copied from the item only for Twitter, Autor and AutorI rows whose latitude and
     * longitude are both non-null and not the text "null". The map step near the end of getView
     * reads them, so they are cleared at the start of each call to keep one row's map from
     * appearing on the next.
     */
    protected String latitud = null, longitud = null;
    /**
     * Set while binding an Oferta row: true when the item is not yet liked. It decides whether the
     * like box gets a click listener. Non-offer rows leave it at whatever the last offer set.
     */
    protected boolean flag = false;


    /*************  DefaultAdapter Constructor *****************/
    public DefaultAdapter(Fragment a, ArrayList d, Resources resLocal, String tipo) {
        /********** Take passed values **********/
        fragment = a;
        data = d;
        res = resLocal;
        tipoFragment = tipo;
        savedInstanceState = null;
        /***********  Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the four-argument constructor but keeps the given saved state. Both dereference
     * fragment.getActivity(), so the fragment must already be attached to an activity when the
     * adapter is built.
     */
    public DefaultAdapter(Fragment a, ArrayList d, Resources resLocal, String tipo, Bundle savedInstanceStateLocal) {
        /********** Take passed values **********/
        fragment = a;
        data = d;
        res = resLocal;
        tipoFragment = tipo;
        savedInstanceState = savedInstanceStateLocal;
        /***********  Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /******** What is the size of Passed Arraylist Size ************/
    public int getCount() {

        // Reports one row for an empty list, so the list still shows something: getView(0) then
        // hits the empty-data guard and returns the caja_null placeholder. For example, size 0
        // gives a count of 1, and size 5 gives 5.
        if(data.size() <= 0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the Articulo at that position.
        return position;
    }

    public long getItemId(int position) {
        // The id is the position, so ids follow positions and change meaning when the list is
        // reordered or items are inserted.
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        /**
         * A holder collects every view any row layout may contain. Each layout branch in getView
         * fills only the fields its layout has; the rest stay null, which is why some later steps
         * check for null before using optional views such as likesNumber, imgLike or mapView.
         */
        public TextView autor;
        public ImageView logo;
        public TextView titulo;
        public TextView contenido;
        public TextView fecha;
        public TextView usuario;
        public ImageView mapView;
        public ImageView imagen;
        public TextView comercio;
        public TextView viewsNumber;
        public TextView likesNumber;
        public ImageView image;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnWhatsapp;
        public Button btnFacebook;
        public ImageView imgLike;
        public ImageView viewsImage;
        public LinearLayout btnLike;
        public LinearLayout txtInfoAnuncio;
        public LinearLayout cajaMasOfertas;
        public LinearLayout cajaMasOfertasSub;
        public TextView txtOfertasComercios;
    }


    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(int position, View convertView, ViewGroup parent) {

        // Starts as the recycled view, but every path below replaces it with a newly inflated
        // layout, so recycled rows are never reused.
        View vi = convertView;
        ViewHolder holder;

        // A fresh holder for every call; it is attached as the row's tag once filled.
        holder = new ViewHolder();
        /****** Inflate the layout for each row *******/
        tempValues = null;
        // Clears the per-row fields so values from the previously bound row cannot leak into this
        // one, above all the coordinates that decide whether a map is drawn.
        latitud = null;
        longitud = null;

        // Pairs with getCount returning 1 for an empty list: that single row becomes the caja_null
        // placeholder and an error entry is recorded.
        if(data.size() < 1){ // data.size() <= 0

            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            // The error label is built from a new Exception: its class name plus the method at the
            // top of its stack trace, which is getView. A no-argument Exception has a null
            // message, so the message text ends in "null". The label and message go to
            // metodo.addError with 0.
            Exception ex = new Exception();
            String e = "Error en "+ ex.getClass() +" ("+ex.getStackTrace()[0].getMethodName()+")";
            String message = "data.size() < 0 // "+ex.getMessage();
            metodo.addError(e, message, 0);
            return vi;

        }

        // A null element also yields the placeholder row and an error entry instead of a cast on
        // null.
        if(data.get(position) == null){

            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception ex = new Exception();
            String e = "Error en "+ ex.getClass() +" ("+ex.getStackTrace()[0].getMethodName()+")";
            String message = "data.get(position) == null // "+ex.getMessage();
            metodo.addError(e, message, 0);
            return vi;

        }

        // Get each Model object from Arraylist

        tempValues = ( Articulo ) data.get( position );

        // Every later branch calls getFuente().equals, so a null source is caught here and turned
        // into the placeholder row.
        if(tempValues.getFuente() == null) {

            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);
            Exception ex = new Exception();
            String e = "Error en "+ ex.getClass() +" ("+ex.getStackTrace()[0].getMethodName()+")";
            String message = "tempValues.getFuente() == null // "+ex.getMessage();
            metodo.addError(e, message, 0);
            return vi;

        }

        /************  Set Model values in Holder elements ***********/


        if (tempValues.getFuente().equals("Oferta")) {

            // Offers get one of two layouts. The text "null" or the bare host URL means no image,
            // and the plain oferta layout is used; anything else uses oferta_imagen and fills
            // holder.image. Both offer layouts supply the share buttons, like box and counters
            // looked up below.
            if(tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com/")) {
                vi = inflater.inflate(R.layout.oferta, null);
            }else {
                vi = inflater.inflate(R.layout.oferta_imagen, null);
                holder.image = (ImageView) vi.findViewById(R.id.imagen);
            }
            holder.comercio = (TextView) vi.findViewById(R.id.comercio);
            holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
            holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
            holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
            holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
            holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);
            holder.btnLike = (LinearLayout) vi.findViewById(R.id.btnLike);
            holder.imgLike = (ImageView) vi.findViewById(R.id.imgLike);
            holder.likesNumber = (TextView) vi.findViewById(R.id.likesNumber);
            holder.viewsNumber = (TextView) vi.findViewById(R.id.viewsNumber);
            holder.viewsImage = (ImageView) vi.findViewById(R.id.viewsImage);
            holder.txtInfoAnuncio = (LinearLayout) vi.findViewById(R.id.txtInfoAnuncio);

        }else if ( tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://app.fensatix.com")) {

            // Rss item with an image: the image layout, whose view is filled later either from a
            // local file or from a URL.
            vi = inflater.inflate(R.layout.articulo_imagen, null);
            holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
            holder.contenido = (TextView) vi.findViewById(R.id.contenido);
            holder.fecha = (TextView) vi.findViewById(R.id.fecha);
            holder.imagen = (ImageView) vi.findViewById(R.id.imagen);

        } else if ( tempValues.getFuente().equals("Rss") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com")) ) {

            // Rss item whose image is the text "null" or the bare host: text-only article layout.
            // Together with the previous branch, this covers every Rss item whose image string is
            // non-null.
            vi = inflater.inflate(R.layout.articulo, null);
            holder.titulo=(TextView)vi.findViewById(R.id.nombreComercio);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);

        }else if ( tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null") ) {

            // Because && binds tighter than ||, this reads as (Twitter with image) or (AutorI with
            // image), where "with image" only means the string is not the text "null". An empty
            // image string therefore still selects this layout.
            vi = inflater.inflate(R.layout.twitter_imagen, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.usuario = (TextView)vi.findViewById(R.id.usuario);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);

        }else if ( tempValues.getFuente().equals("Autor") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("") ) {

            // Autor item whose image is neither "null" nor empty. Autor items never reach the
            // Comercios branches below, even inside a Comercios fragment.
            vi = inflater.inflate(R.layout.user_imagen, null);
            Log.e("AQUI", "1");
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);
            holder.imagen=(ImageView)vi.findViewById(R.id.imagen);

        }else if(tipoFragment.equals("Comercios") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("")) {

            // Reached only for sources not matched above, for example an Oferta-free non-Rss,
            // non-Twitter, non-Autor item in a Comercios fragment. Its layout carries the "more
            // offers" box and its inner label and background.
            vi = inflater.inflate(R.layout.n_comercio_imagen, null);
            Log.e("JJIJIJJI", "GTGTGTGTGTGT");
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);
            holder.imagen=(ImageView)vi.findViewById(R.id.imagen);
            holder.cajaMasOfertas=(LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
            holder.txtOfertasComercios=(TextView) vi.findViewById(R.id.txtOfertasComercios);
            holder.cajaMasOfertasSub=(LinearLayout) vi.findViewById(R.id.cajaMasOfertasSub);

        } else if ( tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null") ) {

            // Twitter or AutorI whose image is the text "null": same views as the image variant
            // minus the image view.
            vi = inflater.inflate(R.layout.twitter_no_imagen, null);
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.usuario = (TextView)vi.findViewById(R.id.usuario);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.contenido = (TextView)vi.findViewById(R.id.contenido);
            holder.fecha = (TextView)vi.findViewById(R.id.fecha);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);

        }else if ( tempValues.getFuente().equals("Autor") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("")) ) {

            // Autor with image "null" or empty: text-and-logo layout without an image view.
            vi = inflater.inflate(R.layout.user, null);
            Log.e("AQUI", "2");
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo=(ImageView)vi.findViewById(R.id.logo);
            holder.titulo=(TextView)vi.findViewById(R.id.titulo);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);

        }else if(tipoFragment.equals("Comercios") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals(""))) {

            // Text-only counterpart of the Comercios image layout, with the same offers box views.
            vi = inflater.inflate(R.layout.n_comercio, null);
            Log.e("JJIJIJJI", "GTGTGTGTGTGT");
            holder.autor = (TextView)vi.findViewById(R.id.autor);
            holder.logo = (ImageView)vi.findViewById(R.id.logo);
            holder.titulo = (TextView)vi.findViewById(R.id.titulo);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);
            holder.cajaMasOfertas=(LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
            holder.txtOfertasComercios=(TextView) vi.findViewById(R.id.txtOfertasComercios);
            holder.cajaMasOfertasSub=(LinearLayout) vi.findViewById(R.id.cajaMasOfertasSub);

        }else {

            // Fallback for any other combination, such as an unlisted source outside a Comercios
            // fragment; it offers only a title, content and date.
            vi = inflater.inflate(R.layout.articulo, null);
            holder.titulo=(TextView)vi.findViewById(R.id.nombreComercio);
            holder.contenido=(TextView)vi.findViewById(R.id.contenido);
            holder.fecha=(TextView)vi.findViewById(R.id.fecha);

         }

        // These fragment kinds show camera and share buttons on non-offer rows, so they are looked
        // up in whichever layout was inflated. For any other kind they stay null, matching the
        // default case of the listener switch, which touches no buttons.
        if(tipoFragment.equals("Cotilleos") || tipoFragment.equals("Noticias") || tipoFragment.equals("Alertas") ||
                tipoFragment.equals("Semana") || tipoFragment.equals("Politica") || tipoFragment.equals("Asociaciones") || tipoFragment.equals("NoticiasV2") || tipoFragment.equals("Comercios")) {

            holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
            holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
            holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
            holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);

        }

        // Looks the offers box up again for every Comercios row, so layouts outside the two
        // Comercios branches also get it when they contain it.
        if(tipoFragment.equals("Comercios")) {

            holder.cajaMasOfertas=(LinearLayout) vi.findViewById(R.id.cajaMasOfertas);

        }

        // Saves the coordinates only for the three social-style sources, and only when both are
        // present and not the text "null"; the map itself is requested near the end of getView.
        if( ( tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor") || tempValues.getFuente().equals("AutorI")) && (tempValues.getLatitud() != null && tempValues.getLongitud() != null && !tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null")) ) {

            Log.e("AQUI", "3");

            try {
                holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
            }catch (Exception e) {
                e.printStackTrace();
            }

            /*DESCARGAMOS LA IMAGEN DEL MAPA*/
            latitud = tempValues.getLatitud();
            longitud = tempValues.getLongitud();

        }

        // The complementary case for the same three sources: with no usable coordinates the map
        // view, if the layout has one, is hidden straight away.
        if( (tempValues.getFuente().equals("Twitter") || tempValues.getFuente().equals("Autor") || tempValues.getFuente().equals("AutorI") ) && (tempValues.getLatitud() == null || tempValues.getLongitud() == null  || tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null"))) {

            Log.e("AQUI", "4");

            holder.mapView = (ImageView)vi.findViewById(R.id.mapView);

            if(holder.mapView != null) {
                holder.mapView.setVisibility(View.GONE);
            }
        }

        // The tag is set only after all lookups above, so it carries the complete holder.
        vi.setTag(holder);
        // The screen size is read from the row's context on every bind, so sizes follow the
        // current display.
        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());

        if(tempValues.getFuente().equals("Oferta")) {

            // Offer image sizing. With a known width, the view's layout params are fixed to the
            // screen width and a height from Metodos.calcularHeightImagen, so the row reserves
            // space before the download finishes. Empty width or height strings count as 0;
            // non-numeric ones make Integer.parseInt throw NumberFormatException.
            if(!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://app.fensatix.com/")) {

                if(tempValues.getImagen() != null && !tempValues.getImagen().equals("")) {
                    // Default target height: without a width from the item, the image is cropped
                    // to the full screen, for example 1080x1920 on a 1080x1920 display.
                    Double H = screenHeight;

                    if( tempValues.getAnchoImagen() != null) {

                        Double ancho = tempValues.getAnchoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double alto = tempValues.getAltoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        H = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                        holder.image.getLayoutParams().height = H.intValue();
                        holder.image.getLayoutParams().width = screenWidth.intValue();

                    }

                    // Picasso shows the placeholder, then resizes to exactly width by H and
                    // centre-crops, so the image fills the reserved box and any overflow on the
                    // longer side is trimmed.
                    Picasso.with(fragment.getContext()).load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), H.intValue())
                            .centerCrop()
                            .into(holder.image);
                }else {

                    // An empty image string got the oferta_imagen layout above, so holder.image
                    // exists here and is hidden instead of loading nothing.
                    holder.image.setVisibility(View.GONE);
                }
            }

            // Guarded because these counters are optional views of the offer layouts.
            if(holder.likesNumber != null) {
                holder.likesNumber.setText(tempValues.getLikeNumber());
            }

            if(holder.viewsNumber !=  null) {
                holder.viewsNumber.setText(tempValues.getViewsNumber());
            }

            Log.e("JJIJIJJI", "|" +tempValues.getLike() + "|");
            Log.e("JJIJIJJI", "|" +flag + "|");


            // A like value of "1" means already liked: the filled icon is shown and flag is
            // cleared. Any other value shows the empty icon and sets flag, which later lets the
            // like box receive a click listener.
            if(tempValues.getLike().equals("1")){
                if(holder.imgLike != null) {
                    Picasso.with(fragment.getContext()).load(R.mipmap.ic_like).into(holder.imgLike);
                }
                flag = false;
            }else {
                if(holder.imgLike != null) {
                    Picasso.with(fragment.getContext()).load(R.mipmap.ic_unlike).into(holder.imgLike);
                }
                flag = true;
            }

            holder.comercio.setText(tempValues.getComercio());
            holder.titulo.setText(tempValues.getTitulo());
            // Shown for every offer row.
            holder.txtInfoAnuncio.setVisibility(View.VISIBLE);

        }else {

            // Non-offer binding. The branch conditions follow the layout choice above, so each
            // holder field written here was looked up in the layout that was inflated.
            if ( tempValues.getFuente().equals("Rss") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com")) ) {

                holder.titulo.setText( tempValues.getTitulo() );
                holder.contenido.setText( tempValues.getContenido() );
                holder.fecha.setText( tempValues.getFecha() );

            }else if ( tempValues.getFuente().equals("Rss") && !tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://app.fensatix.com")) {

                holder.titulo.setText( tempValues.getTitulo() );
                holder.contenido.setText( tempValues.getContenido() );
                holder.fecha.setText( tempValues.getFecha() );

                // The Rss image string is first tried as a local file path. If a file exists
                // there, it is decoded once to show it immediately and to measure it; otherwise
                // the string is treated as a remote URL.
                String state = tempValues.getImagen();
                File file = new File(state);

                if(file.exists()) {

                    Double H = screenHeight ;

                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Decodes at half resolution on each side to save memory; for example a
                    // 2000x1000 file decodes to a 1000x500 bitmap, and those halved sizes are what
                    // calcularHeightImagen receives.
                    options.inSampleSize=2;
                    Bitmap myBitmap = null;

                    try {

                        myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        if (myBitmap != null) {

                            int height = myBitmap.getHeight();
                            int width = myBitmap.getWidth();
                            holder.imagen.setImageBitmap(myBitmap);

                            H = Metodos.calcularHeightImagen(screenWidth, screenHeight, width, height);

                        }

                    } catch(OutOfMemoryError e) {

                        // If decoding runs out of memory, H stays at the screen height and Picasso
                        // still loads the file below.
                        e.printStackTrace();
                    }

                    // Picasso reloads the same file at the computed size and replaces the bitmap
                    // set directly above once it is ready.
                    Picasso.with(fragment.getContext()).load(file)
                            .resize(screenWidth.intValue(), H.intValue())
                            .centerCrop()
                            .into(holder.imagen);

                } else {

                    // URL case, sized the same way as offer images: the layout params are fixed
                    // when the item gives a width.
                    Double H = screenHeight;

                    if( tempValues.getAnchoImagen() != null) {

                        Double ancho = tempValues.getAnchoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double alto = tempValues.getAltoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        H = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                        holder.imagen.getLayoutParams().height = H.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();

                    }

                    // No request is made for an empty image string; the view keeps whatever the
                    // layout shows.
                    if(tempValues.getImagen() != null && !tempValues.getImagen().isEmpty()) {
                        Picasso.with(fragment.getContext()).load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), H.intValue())
                                .centerCrop()
                                .into(holder.imagen);
                    }

                }

            } else if ( tempValues.getFuente().equals("Twitter") && tempValues.getImagen().equals("null") || tempValues.getFuente().equals("AutorI") && tempValues.getImagen().equals("null") ) {

                // Twitter or AutorI without image. A title equal to the text "null" hides the
                // title view instead of printing that word.
                holder.autor.setText( tempValues.getAutor() );
                holder.usuario.setText( tempValues.getUsuario() );
                holder.fecha.setText( tempValues.getFecha() );
                holder.contenido.setText( tempValues.getContenido() );
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo); // Descargamos la imagen

                if(tempValues.getTitulo().equals("null")) {
                    holder.titulo.setVisibility(View.GONE);
                } else {
                    holder.titulo.setText(tempValues.getTitulo());
                }

            } else if(tempValues.getFuente().equals("Autor") && tempValues.getImagen().equals("null")) {

                // Autor with image "null": here an empty title, not the text "null", hides the
                // title view.
                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }



            } else if(tipoFragment.equals("Comercios") && tempValues.getImagen().equals("null")) {

                // Non-Autor, non-Twitter, non-Rss item in a Comercios fragment with image "null",
                // bound into the n_comercio layout.
                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);
                Log.e("NUEVO ITEM COMERCIOS", "ITEM");

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

            } else if(tempValues.getFuente().equals("Autor") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com") || tempValues.getImagen().equals("")) ) {

                // Autor items reaching this branch have the bare host or an empty image, since
                // "null" was handled above. Only text and logo are set, and any image view in the
                // layout is left untouched.
                holder.autor.setText( tempValues.getAutor() );
                Log.e("AQUI", "5");

                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

            } else if(tipoFragment.equals("Comercios") && (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("https://app.fensatix.com") || tempValues.getImagen().equals("")) ) {

                // Comercios counterpart of the previous branch for other sources with the bare
                // host or an empty image.
                holder.autor.setText( tempValues.getAutor() );
                Log.e("AQUI", "5");

                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);
                Log.e("NUEVO ITEM COMERCIOS", "ITEM");

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

            } else if( (tempValues.getFuente().equals("Twitter") && !tempValues.getImagen().equals("null")) || (tempValues.getFuente().equals("AutorI") && !tempValues.getImagen().equals("null")) ) {

                // Twitter or AutorI with an image. The logo, text and optional title are set as in
                // the no-image case, then the image is sized and loaded like the offer images.
                Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo); // Descargamos la imagen
                holder.autor.setText( tempValues.getAutor() );
                holder.usuario.setText( tempValues.getUsuario() );
                holder.fecha.setText( tempValues.getFecha() );
                holder.contenido.setText(tempValues.getContenido());

                if(tempValues.getTitulo().equals("null")) {
                    holder.titulo.setVisibility(View.GONE);
                }else {
                    holder.titulo.setText(tempValues.getTitulo());
                }

                Double H = screenHeight;

                if( tempValues.getAnchoImagen() != null) {

                    Double ancho = tempValues.getAnchoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                    Double alto = tempValues.getAltoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                    H = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                    holder.imagen.getLayoutParams().height = H.intValue();
                    holder.imagen.getLayoutParams().width = screenWidth.intValue();

                }

                Picasso.with(fragment.getContext()).load(tempValues.getImagen())
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), H.intValue())
                        .centerCrop()
                        .into(holder.imagen);

            } else if(tempValues.getFuente().equals("Autor") && (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://app.fensatix.com")) && !tempValues.getImagen().equals("") ) {

                // Autor with a real image. The logo is loaded only when both the URL and the view
                // exist.
                if(tempValues.getLogo() != null && holder.logo != null) {

                    Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);
                }

                Log.e("AQUI", "6");

                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());

                if(!tempValues.getImagen().equals("https://app.fensatix.com")) {
                    Double H = screenHeight;

                    if( tempValues.getAnchoImagen() != null) {

                        Double ancho = tempValues.getAnchoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double alto = tempValues.getAltoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        H = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                        holder.imagen.getLayoutParams().height = H.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();

                    }

                    Picasso.with(fragment.getContext()).load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), H.intValue())
                            .centerCrop()
                            .into(holder.imagen);

                } else {

                    holder.imagen.setVisibility(View.GONE);

                }

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

            } else if(tipoFragment.equals("Comercios") && (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("https://app.fensatix.com")) && !tempValues.getImagen().equals("") ) {

                // Comercios counterpart of the Autor image branch, with the same logo guard,
                // sizing and title rule.
                if(tempValues.getLogo() != null && holder.logo != null) {

                    Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);
                }

                Log.e("AQUI", "6");

                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());

                if(!tempValues.getImagen().equals("https://app.fensatix.com")) {
                    Double H = screenHeight;

                    if( tempValues.getAnchoImagen() != null) {

                        Double ancho = tempValues.getAnchoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double alto = tempValues.getAltoImagen().equals("") ? 0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        H = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);

                        holder.imagen.getLayoutParams().height = H.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();

                    }

                    Picasso.with(fragment.getContext()).load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), H.intValue())
                            .centerCrop()
                            .into(holder.imagen);

                } else {
                    holder.imagen.setVisibility(View.GONE);
                }

                if(tempValues.getTitulo().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

            } else  {

                // Remaining items use the plain article layout, which has only title, content and
                // date.
                holder.titulo.setText( tempValues.getTitulo() );
                holder.contenido.setText( tempValues.getContenido() );
                holder.fecha.setText( tempValues.getFecha() );
            }
        }

        // The Twitter and AutorI layouts both contain the user view, so it can be hidden whenever
        // the user text is "null".
        if( (tempValues.getFuente().equals("Twitter") && tempValues.getUsuario().equals("null")) || (tempValues.getFuente().equals("AutorI") && tempValues.getUsuario().equals("null"))) {
            holder.usuario.setVisibility(View.GONE);
        }

        // The map is requested only when coordinates were saved for this row and neither is "0" or
        // empty. It is a 500x500 static map at scale 2 and zoom 15 with a red marker at
        // latitude,longitude. It is displayed at screen width and one third of the height
        // calcularHeightImagen gives for a square 500x500 image, using integer division: 1081
        // becomes 360.
        if(latitud != null && longitud != null && !latitud.equals("0")  && !longitud.equals("0")  && !latitud.equals("")  && !longitud.equals("") ){

            Double ancho = 500.0, alto = 500.0, width = screenWidth;
            Double heightImg = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto );
            String size = String.valueOf(ancho.intValue()) + "x" + String.valueOf(alto.intValue());
            String url = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size="+ size +"&scale=2&maptype=normal&markers=size:mid|color:red|"+latitud+","+longitud+"&sensor=false";

            Picasso.with(fragment.getContext()).load(url)
                    .placeholder(R.drawable.placeholder)
                    .resize(width.intValue(), (heightImg.intValue()/3))
                    .centerCrop()
                    .into(holder.mapView);

        }else {

            // Without usable coordinates, any map view in the layout is hidden.
            if(holder.mapView != null) {
                holder.mapView.setVisibility(View.GONE);
            }
        }

        // Comercios rows never show a map, so the view is hidden even when a map was just
        // requested above.
        if(tipoFragment.equals("Comercios")) {

            if(holder.mapView != null) {
                holder.mapView.setVisibility(View.GONE);
            }

            // An offer count of "0" turns the box into a fixed white-on-primary label for the
            // business card. Both cases send a tap to onButtonOfertasPressed with this row's
            // position.
            if( tempValues.getOfertas() != null && tempValues.getOfertas().equals("0") )
            {
                if(holder.cajaMasOfertas != null) {
                    holder.txtOfertasComercios.setText("Ver la ficha de este negocio");
                    holder.txtOfertasComercios.setTextColor(res.getColor(R.color.white));
                    holder.cajaMasOfertasSub.setBackgroundColor(res.getColor(R.color.colorPrimary));

                    holder.cajaMasOfertas.setOnClickListener(new View.OnClickListener()

                    {
                        // The anonymous listener captures the position as it was at bind time, so
                        // the fragment receives that row index when the box is tapped.
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonOfertasPressed(position);
                        }
                    });
                }

            }else {

                if(holder.cajaMasOfertas != null) {
                    holder.cajaMasOfertas.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonOfertasPressed(position);
                        }
                    });
                }
            }
        }


        // COMPOBAMOS SI ES UN ANUNCIO O UN ARTICULO PARA IMPLEMENTAR EL POST O EL LIKE
        if(tempValues.getFuente().equals("Oferta")) {

            // Repeats the like-icon and flag step from the binding phase, so flag reflects this
            // offer right before deciding whether to attach the like listener.
            if(tempValues.getLike().equals("1")){
                if(holder.imgLike != null) {
                    Picasso.with(fragment.getContext()).load(R.mipmap.ic_like).into(holder.imgLike);
                }
                flag = false;
            }else {
                if(holder.imgLike != null) {
                    Picasso.with(fragment.getContext()).load(R.mipmap.ic_unlike).into(holder.imgLike);
                }
                flag = true;
            }
            // A final copy of the row view, so the camera listener can hand the whole row to the
            // fragment.
            final View cv = vi;
            // Offer buttons always dispatch to NoticiasV2Fragment whatever tipoFragment says, so
            // offers may only appear in lists whose fragment is a NoticiasV2Fragment; otherwise
            // the cast throws on the first tap.
            holder.btnCamera.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    ((NoticiasV2Fragment)fragment).onButtonCameraPressed(position, cv );
                }
            });

            holder.btnTwitter.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    ((NoticiasV2Fragment)fragment).onButtonTwitterPressed(position);
                }
            });

            holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    ((NoticiasV2Fragment)fragment).onButtonWhatsappPressed(position);
                }
            });

            holder.btnFacebook.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View view) {
                    ((NoticiasV2Fragment)fragment).onButtonFacebookPressed(position);
                }
            });

            // Only offers not yet liked get a like listener, so tapping an already-liked offer's
            // box does nothing. Because every row is freshly inflated, no stale listener from
            // another row can remain.
            if( flag && holder.btnLike != null) {
                holder.btnLike.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        ((NoticiasV2Fragment)fragment).onLikePressed(position);
                    }
                });
            }

            // The views count and its icon both open onViewsPressed. The icon is assumed present
            // whenever the count is.
            if(holder.viewsNumber !=  null) {

                holder.viewsNumber.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        ((NoticiasV2Fragment)fragment).onViewsPressed(position);
                    }
                });

                holder.viewsImage.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        ((NoticiasV2Fragment)fragment).onViewsPressed(position);
                    }
                });
            }

        }else {

            // Wires the camera and share buttons to the matching fragment class. For Noticias and
            // NoticiasV2 the camera button goes through requestStoragePermission; the other kinds
            // call onButtonCameraPressed directly.
            switch (tipoFragment)
            {
                case "Noticias":
                {
                    final View cv9 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasFragment)fragment).requestStoragePermission(position, cv9 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                case "NoticiasV2":
                {
                    final View cv8 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasV2Fragment)fragment).requestStoragePermission(position, cv8 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasV2Fragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasV2Fragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasV2Fragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                case "Cotilleos":
                {
                    final View cv1 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((CotilleosFragment)fragment).onButtonCameraPressed(position, cv1 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((CotilleosFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((CotilleosFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((CotilleosFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                // Alertas rows also make the map clickable, reporting the row position to
                // onMapClick.
                case "Alertas":
                {
                    final View cv4 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((AvisosFragment)fragment).onButtonCameraPressed(position, cv4 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((AvisosFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((AvisosFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((AvisosFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    if(holder.mapView != null) {

                        holder.mapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((AvisosFragment) fragment).onMapClick(position);
                            }
                        });
                    }

                    break;
                }
                case "Semana":
                {
                    final View cv5 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasSemanaFragment)fragment).onButtonCameraPressed(position, cv5 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasSemanaFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasSemanaFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasSemanaFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                case "Politica":
                {
                    final View cv6 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasPoliticaFragment)fragment).onButtonCameraPressed(position, cv6 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasPoliticaFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasPoliticaFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasPoliticaFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                case "Asociaciones":
                {
                    final View cv7 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasAsociacionesFragment)fragment).onButtonCameraPressed(position, cv7 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasAsociacionesFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasAsociacionesFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasAsociacionesFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                case "Comercios":
                {
                    final View cv2 = vi;
                    holder.btnCamera.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonCameraPressed(position, cv2 );
                        }
                    });

                    holder.btnTwitter.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonTwitterPressed(position);
                        }
                    });

                    holder.btnWhatsapp.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonWhatsappPressed(position);
                        }
                    });

                    holder.btnFacebook.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            ((NoticiasComerciosFragment)fragment).onButtonFacebookPressed(position);
                        }
                    });

                    break;
                }
                // Any other fragment kind leaves its buttons without listeners, consistent with
                // them never being looked up above.
                default:
            }
        }

        // Each row gets its own listener holding its position; the fragment subclass is chosen at
        // click time from tipoFragment.
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    /**
     * The adapter's own click handler only writes a log line.
     */
    @Override
    public void onClick(View v) {


        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener  implements View.OnClickListener {
        /**
         * Fixed when the row is bound; the fragment receives this index, not a live lookup.
         */
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            // Dispatches the row click by fragment kind. "Noticias" and any unlisted kind fall
            // into the default branch and are cast to NoticiasFragment, so a fragment of another
            // class under an unknown kind throws ClassCastException on tap.
            switch (tipoFragment)
            {
                case "NoticiasV2":
                {
                    ((NoticiasV2Fragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Cotilleos":
                {
                    ((CotilleosFragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Alertas":
                {
                    ((AvisosFragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Semana":
                {
                    ((NoticiasSemanaFragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Politica":
                {
                    ((NoticiasPoliticaFragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Asociaciones":
                {
                    ((NoticiasAsociacionesFragment)fragment).onItemClick(mPosition);
                    break;
                }
                case "Comercios":
                    ((NoticiasComerciosFragment)fragment).onItemClick(mPosition);
                    break;
                default:
                {
                    ((NoticiasFragment)fragment).onItemClick(mPosition);
                    break;
                }
            }

            // Logged after the fragment callback returns, for every row click.
            Log.v("DefaultAdapter", "=====Row button clicked=====");
        }
    }
}
