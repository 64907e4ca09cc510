/*
 * Adapter that turns a list of Articulo entries into list rows. It picks alert or article layouts
 * from tipoFragment, and an image or no-image layout from the entry's image value. getView builds
 * a new row on every call and keeps scratch state in the tempValues, latitud and longitud fields,
 * which it resets first. The image is read from a local file when one exists at that path,
 * otherwise from its URL, and valid coordinates add a static Google map. The estado value drives
 * the status box and the retry button. Row and retry taps go to the host activity cast by
 * tipoFragment, and an empty list yields one empty-content row.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Cuenta.MisAlertasActivity;
import com.fensatix.bisbiseocastro.Cuenta.MisNoticiasActivity;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Creación del adaptador por defecto
 */
public class DefaultActivityAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The host activity supplies the inflater and resources. It is cast to MisAlertasActivity or
     * MisNoticiasActivity when rows are tapped, so it must be the type that matches tipoFragment.
     */
    private Activity activity;
    /**
     * Raw list whose entries are cast to Articulo in getView. Null entries are allowed and are
     * shown as empty rows.
     */
    private ArrayList data;
    /**
     * inflater belongs to this adapter and is taken from its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * After trimming, "Alertas" selects the alert layouts, author and logo. Any other value uses
     * the article layouts.
     */
    private String tipoFragment;

    public Resources res;
    /**
     * Scratch state for the row being built. getView clears tempValues and sets latitud and
     * longitud to "null" at the start of every call, so one row's coordinates never carry into the
     * next.
     */
    protected Articulo tempValues = null;
    protected int i = 0;
    protected Double screenWidth = (double) 0;
    protected Double screenHeight = (double) 0;
    protected String latitud = null;
    protected String longitud = null;

    /*************
     * Constructor
     *****************/
    public DefaultActivityAdapter(Activity activity, ArrayList d, Resources resLocal, String tipoFragment) {

        this.activity = activity;
        this.data = d;
        this.res = resLocal;
        this.tipoFragment = tipoFragment;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty list still reports one row, which getView fills with the sin_contenido layout.
     */
    public int getCount() {
        if (data.size() <= 0) {
            return 1;
        }
        return data.size();
    }

    /**
     * Returns the position itself, not the Articulo at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views looked up for one row and is stored as the view's tag. Fields that the
     * chosen layout lacks stay null.
     */
    public static class ViewHolder{
        public TextView titulo;
        public TextView autor;
        public TextView contenido;
        public TextView fecha;
        public LinearLayout cajaValidacion;
        public ImageView imagen;
        public ImageView mapView;
        public ImageView logo;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        tempValues = null;
        latitud = "null";
        longitud = "null";

        // Three cases fall back to the sin_contenido layout with only a title view: an empty list,
        // a null entry, and an Articulo whose title is null.
        if(data.size() < 1) {
            vi = inflater.inflate(R.layout.sin_contenido, null);
            holder = new ViewHolder();
            holder.titulo =         (TextView) vi.findViewById(R.id.nombreComercio);
            vi.setTag(holder);
            return vi;
        }

        if(data.get(position) == null){
            vi = inflater.inflate(R.layout.sin_contenido, null);
            holder = new ViewHolder();
            holder.titulo =         (TextView) vi.findViewById(R.id.nombreComercio);
            vi.setTag(holder);
            return vi;
        }

        tempValues = (Articulo) data.get(position);

        if(tempValues.getTitulo() == null){
            vi = inflater.inflate(R.layout.sin_contenido, null);
            holder = new ViewHolder();
            holder.titulo =         (TextView) vi.findViewById(R.id.nombreComercio);
            vi.setTag(holder);
            return vi;
        }



        // The trimmed local copy shadows the field, so " Alertas " still picks the alert layout.
        // An image value equal to the text "null" selects the layout without an image view.
        // getImagen() must not be null here, since equals is called on it.
        String tipoFragment = this.tipoFragment.trim();

        switch(tipoFragment){
            case "Alertas":

                if (!tempValues.getImagen().equals("null")) {
                    vi = inflater.inflate(R.layout.twitter_imagen, null);
                    holder = new ViewHolder();
                    holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
                } else {
                    vi = inflater.inflate(R.layout.twitter_no_imagen, null);
                    holder = new ViewHolder();
                }
                // Only the alert layouts have the autor and logo views, which are filled later in
                // the second switch.
                holder.autor =          (TextView)  vi.findViewById(R.id.autor);
                holder.logo =           (ImageView) vi.findViewById(R.id.logo);
                holder.titulo =         (TextView)  vi.findViewById(R.id.titulo);
                break;
            default:

                if (!tempValues.getImagen().equals("null")) {
                    vi = inflater.inflate(R.layout.articulo_imagen, null);
                    holder = new ViewHolder();
                    holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
                } else {
                    vi = inflater.inflate(R.layout.articulo, null);
                    holder = new ViewHolder();
                }
                holder.titulo =         (TextView) vi.findViewById(R.id.nombreComercio);

                break;
        }


        // Screen size is read from the row's context. height stays at the full screen height until
        // an image size is known.
        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());
        Double height = screenHeight;

        holder.contenido =      (TextView)     vi.findViewById(R.id.contenido);
        holder.fecha =          (TextView)     vi.findViewById(R.id.fecha);
        holder.cajaValidacion = (LinearLayout) vi.findViewById(R.id.cajaValidacion);

        // Coordinates count as present only when both are non-null and not the text "null".
        // Otherwise the map view, if the layout has one, is hidden. The second test is the exact
        // opposite of the first, so one branch always runs.
        if(tempValues.getLatitud()!=null && tempValues.getLongitud()!=null && !tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null")){
            holder.mapView =        (ImageView)    vi.findViewById(R.id.mapView);
            latitud = tempValues.getLatitud();
            longitud = tempValues.getLongitud();
        }else if(tempValues.getLatitud()==null || tempValues.getLongitud()==null || tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null")){
            holder.mapView =        (ImageView)    vi.findViewById(R.id.mapView);
            if(holder.mapView != null){
                holder.mapView.setVisibility(View.GONE);
                latitud = "null";
                longitud = "null";
            }
        }

        // Makes sure mapView has been looked up whichever branch ran, because the map code further
        // down reads it.
        if(holder.mapView == null){
            holder.mapView =        (ImageView)    vi.findViewById(R.id.mapView);
        }

        holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
        holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
        holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
        holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);

        vi.setTag(holder);

        /** Si la imagen existe y está en caché no la descargamos, la cargamos directamente **/
        String imagenString = tempValues.getImagen();
        /**OJO, debemos saber si existe en caché o en offline para mostrarla**/
        File archivo = new File(imagenString);

        if( archivo.exists() ) {
            /** Si el archivo existe lo mostramos reduciéndolo con un factor en la memoria para cargarlo **/
            // factor de 'reduccion'
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half the width and height, a quarter of the pixels. The
            // decode only supplies the aspect ratio: a 1200x800 file decodes as 600x400, the same
            // 3:2 ratio.
            options.inSampleSize = 2;
            height = screenHeight;

            try {
                Bitmap myBitmap = BitmapFactory.decodeFile(archivo.getAbsolutePath(), options);

                if(myBitmap!=null) {
                    int bitmapHeight = myBitmap.getHeight();
                    int bitmapWidth = myBitmap.getWidth();

                    height = Metodos.calcularHeightImagen(screenWidth, screenHeight, Double.valueOf(bitmapWidth), Double.valueOf(bitmapHeight));
                }
            }catch(OutOfMemoryError outOfMemoryError){
                // If decoding runs out of memory, height stays at the screen height and Picasso
                // still loads the file below.
                outOfMemoryError.printStackTrace();
            }

            Picasso.with(activity.getApplicationContext()).
                    load(archivo).
                    resize(screenWidth.intValue(), height.intValue()).
                    centerCrop().
                    into(holder.imagen);
        }else{
            // Both the literal "null" and the base address followed by "null" count as no image
            // and hide the image view instead.
            if (!tempValues.getImagen().equals("null") && !tempValues.getImagen().trim().equals("http://app.example/null")) {
                height = screenHeight;

                if(tempValues.getAnchoImagen()!=null) {
                    // An empty width or height means 0, and any other text must parse as an
                    // integer. The height string is read only when the width is non-null.
                    Double anchoImagen = (!tempValues.getAnchoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : Double.valueOf(0);
                    Double altoImagen = (!tempValues.getAltoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : Double.valueOf(0);

                    height = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);

                    // Fixing the view's size before loading keeps the row at its final height
                    // while the placeholder shows.
                    holder.imagen.getLayoutParams().height = height.intValue();
                    holder.imagen.getLayoutParams().width = screenWidth.intValue();
                }

                Picasso.with(activity.getApplicationContext()).load(tempValues.getImagen()).
                        placeholder(R.drawable.placeholder).
                        resize(screenWidth.intValue(), height.intValue()).
                        centerCrop().
                        into(holder.imagen);
            }else{
                if(holder.imagen != null){
                    holder.imagen.setVisibility(View.GONE);
                }
            }

        }

        tipoFragment = this.tipoFragment.trim();
        switch(tipoFragment){
            case "Alertas":
                // Alert rows also show the user as author and load the logo URL into the logo
                // view.
                holder.autor.setText(tempValues.getUsuario());
                Picasso.with(activity.getApplicationContext()).load(tempValues.getLogo()).into(holder.logo);
                break;
            default:
                break;
        }

        holder.titulo.setText(tempValues.getTitulo());
        holder.contenido.setText(tempValues.getContenido());
        holder.fecha.setText(tempValues.getFecha());

        /** Mostramos un mapa estático de google maps con las coordenadas solicitadas **/
        if( latitud==null || longitud==null || latitud.equals("0") || longitud.equals("0") || latitud.equals("null") || longitud.equals("null") || latitud.equals("") || longitud.equals("")) {
            /** Si las coordenadas no nos han llegado no las mostramos **/
            if(holder.mapView!=null) {
                holder.mapView.setVisibility(View.GONE);
            }else{
                holder.mapView = (ImageView)vi.findViewById(R.id.mapView);
                if(holder.mapView != null)
                    holder.mapView.setVisibility(View.GONE);
            }
        } else {
            /** Si las coordenadas nos han llegado las centramos en un mapa **/

            /** Obtenemos el ancho y alto con el método de la clase Metodos **/
            height =  screenHeight;
            // The map is requested as a 500x500 square at scale 2, so size becomes "500x500". The
            // height is computed for a square image, and the view is then cropped to a third of
            // it.
            Double anchoImagen = 500.0;
            Double altoImagen = 500.0;

            height = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);
            /** Montamos la URL de la imagen **/
            final String size     = String.valueOf(anchoImagen.intValue())+"x"+String.valueOf(altoImagen.intValue());
            final String mapType  = "normal";
            // For latitud "40.4" and longitud "-3.7" this gives "40.4,-3.7", which is used as the
            // position of the single red marker. The zoom is fixed at 15.
            final String centroMapa = latitud+","+longitud;
            final int mapZoom     = 15;

            final String MAP_URL = "http://maps.googleapis.com/maps/api/staticmap?zoom="+mapZoom+
                    "&size="+size+
                    "&scale=2"+
                    "&maptype="+mapType+
                    "&markers=size:mid|color:red|"+centroMapa+
                    "&sensor=false";

            if(holder.mapView != null) {
                Picasso
                        .with(activity.getApplicationContext())
                        .load(MAP_URL)
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(),  height.intValue()/3)
                        .centerCrop()
                        .into(holder.mapView);

                    // The map click is passed on only when the host is MisAlertasActivity. Any
                    // other host ignores the tap.
                    holder.mapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity instanceof MisAlertasActivity) {
                                ((MisAlertasActivity) activity).onMapClick(position);
                            }
                        }
                    });
            }
        }

        // Both branches do the same thing, so the share buttons and the txtCompartir label are
        // always hidden. Every row layout must contain these five ids, since setVisibility is
        // called on each lookup without a null check.
        if(holder.btnCamera != null) {
            vi.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
            vi.findViewById(R.id.btnCamera).setVisibility(View.GONE);
            vi.findViewById(R.id.btnWhatsapp).setVisibility(View.GONE);
            vi.findViewById(R.id.btnTwitter).setVisibility(View.GONE);
            vi.findViewById(R.id.txtCompartir).setVisibility(View.GONE);
        }else{
            vi.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
            vi.findViewById(R.id.btnCamera).setVisibility(View.GONE);
            vi.findViewById(R.id.btnWhatsapp).setVisibility(View.GONE);
            vi.findViewById(R.id.btnTwitter).setVisibility(View.GONE);
            vi.findViewById(R.id.txtCompartir).setVisibility(View.GONE);
        }

        // Estado "3" (upload error) shows the retry button, handled by the host as the row click is.
        if(vi.findViewById(R.id.btnSubir) != null && tempValues.getEstado().equals("3")) {
            vi.findViewById(R.id.btnSubir).setVisibility(View.VISIBLE);
            // The tap goes to uploadFiles on the host, cast by tipoFragment. A host of any other
            // type throws ClassCastException.
            vi.findViewById(R.id.btnSubir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (DefaultActivityAdapter.this.tipoFragment) {
                        case "Alertas":
                            ((MisAlertasActivity) activity).uploadFiles(position);
                            break;
                        default:
                            ((MisNoticiasActivity) activity).uploadFiles(position);
                            break;
                    }
                }
            });
        }

        // Any estado other than "4" shows the box in front of the row. "2" says it is uploading,
        // "99" turns it red with a not-validated text, "3" reports an upload error, and other
        // values keep the layout's own text. getEstado() must not be null.
        if(holder.cajaValidacion != null && !tempValues.getEstado().equals("4")) {
            holder.cajaValidacion.setVisibility(View.VISIBLE);
            TextView txtInfo = (TextView) vi.findViewById(R.id.txtInfoValidar);
            View rootView = holder.cajaValidacion;
            rootView.bringToFront();
            switch (tempValues.getEstado()){
                case "2":
                    txtInfo.setText("Subiendo\npublicación");
                    break;
                case "99":
                    holder.cajaValidacion.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    switch (this.tipoFragment) {
                        case "Alertas":
                            txtInfo.setText("No validado");
                            break;
                        default:
                            txtInfo.setText("No validada");
                            break;
                    }
                    break;
                case "3":
                    txtInfo.setText("Error al subir");
                    break;
            }
        }else if(holder.cajaValidacion != null && tempValues.getEstado().equals("4")){
            holder.cajaValidacion.setVisibility(View.VISIBLE);
            View rootView = holder.cajaValidacion;
            rootView.bringToFront();
            holder.cajaValidacion.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            TextView txtInfo = (TextView) vi.findViewById(R.id.txtInfoValidar);
            switch (this.tipoFragment) {
                case "Alertas":
                    txtInfo.setText("Publicado");
                    break;
                default:
                    txtInfo.setText("Publicada");
                    break;
            }
        }


        /******** Set Item Click Listener for LayoutInflater for each row *******/
        class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {
                switch (DefaultActivityAdapter.this.tipoFragment) {
                    case "Alertas":
                        ((MisAlertasActivity) activity).onItemClick(mPosition);
                        break;
                    default:
                        ((MisNoticiasActivity) activity).onItemClick(mPosition);
                        break;
                }
                Log.v("DefaultAdapter", "=====Row button clicked=====");
            }
        }
        // Every content row gets its own listener. Placeholder rows returned earlier get none.
        vi.setOnClickListener(new OnItemClickListener(position));

        return vi;
    }

    /**
     * Only logs a line. Rows are handled by their own OnItemClickListener instances.
     */
    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }
}
