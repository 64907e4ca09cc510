/*
 * Builds the rows of a ListView of events shown directly in an Activity. getCount reports at least
 * one row. getView inflates a placeholder layout for an empty list, a null entry or an untitled
 * event, and otherwise an event layout with or without a picture. It then fills the texts, loads
 * the picture, user logo and a static map with Picasso, and wires each button and the row itself
 * to EventosActivity callbacks that take the row position. tempValues, latitud, longitud and the
 * screen size fields are overwritten at the start of each getView call and read later in it, so
 * they describe only the current row.
 */
package com.fensatix.bisbiseocastro.Eventos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The click listeners cast the stored activity to EventosActivity, so the adapter must be built
 * with that activity.
 */
class EventoAdapterActivity extends BaseAdapter implements View.OnClickListener {

    /**
     * Supplies the inflater service, the Picasso context and the click callbacks.
     */
    private Activity activity;
    /**
     * Holds Evento objects or null entries; when empty, one placeholder row is still shown.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    protected Evento tempValues=null;
    protected int i=0;
    /**
     * Screen size read from Metodos per row; the width is Picasso's target width and the height is
     * the image height when nothing better is known.
     */
    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;
    /**
     * Coordinates of the current row; getView assigns or clears both before the map step uses
     * them.
     */
    protected String latitud = null;
    protected String longitud = null;

    /*************  Constructor *****************/
    public EventoAdapterActivity(Activity a, ArrayList d, Resources resLocal) {
        /********** Take passed values **********/
        activity = a;
        // The inflater is fetched once here from the activity and reused for every row.
        data       = d;
        res        = resLocal;
        /***********  Layout inflater to call external xml layout () **********************/
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /******** Size of the passed Arraylist (at least one row) ************/
    public int getCount() {
        // Reporting one row for an empty list makes getView draw the placeholder; size 0 gives 1,
        // size 5 gives 5.
        if(data.size()<=0){
            return 1;
        }else{
            return data.size();
        }
    }

    public Object getItem(int position) {
        // Gives back the position as a boxed Integer, not the event at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{
        /**
         * References into one row; placeholder rows set only titulo, and image exists only in the
         * picture layout.
         */
        public TextView titulo;
        public ImageView logo;
        public ImageView image;
        public TextView usuario;
        public TextView pubDate;
        public TextView iniDate;
        public TextView finDate;
        public TextView description;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public ImageView mapView;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Every call builds a new holder and inflates a new row below, so the recycled convertView
        // is never used.
        final EventoAdapterActivity.ViewHolder holder = new EventoAdapterActivity.ViewHolder();

        tempValues=null;

        // Early placeholder returns: an empty list, a null list entry, or an event with a null
        // title.
        if(data.size()<1){
            vi = inflater.inflate(R.layout.sin_contenido, null);
            // get component reference
            holder.titulo=(TextView)vi.findViewById(R.id.nombreComercio);
            vi.setTag( holder );
            return vi;
        }else{
            if( data.get( mPosition ) == null) {
                vi = inflater.inflate(R.layout.sin_contenido, null);
                // get component reference
                holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                vi.setTag( holder );
                return vi;
            }else{
                /***** Get each Model object from Arraylist ********/
                tempValues = (Evento) data.get(mPosition);
                if (tempValues.getTitle() == null) {
                    vi = inflater.inflate(R.layout.sin_contenido, null);
                    // get component reference
                    holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                    vi.setTag( holder );
                    return vi;
                }
            }
        }
        /************  Layout inflater to call external xml layout () ***********/
        if (!tempValues.getImage().equals("null")) {
            vi = inflater.inflate(R.layout.evento_imagen, null);
            holder.image = (ImageView) vi.findViewById(R.id.imagen);
        } else {
            vi = inflater.inflate(R.layout.evento, null);
        }

        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());

        // get component reference
        holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
        // get component reference
        holder.usuario = (TextView) vi.findViewById(R.id.usuario);
        // get component reference
        holder.logo = (ImageView)vi.findViewById(R.id.logo);

        // get component reference
        holder.description = (TextView) vi.findViewById(R.id.contenido);
        // get component reference
        holder.pubDate = (TextView) vi.findViewById(R.id.fecha);
        // get component reference
        holder.iniDate = (TextView) vi.findViewById(R.id.fDesde);
        // get component reference
        holder.finDate = (TextView) vi.findViewById(R.id.fHasta);
        holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
        holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
        holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
        holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);

        // These conditions cover every case between them, so both coordinates are always either
        // copied or reset to null with the map hidden.
        if(tempValues.getLatitud()!=null && tempValues.getLongitud()!=null
                && !tempValues.getLatitud().equals("null") && !tempValues.getLongitud().equals("null")) {
            holder.mapView = (ImageView) vi.findViewById(R.id.mapView);
            latitud = tempValues.getLatitud();
            longitud = tempValues.getLongitud();
        }else if(tempValues.getLatitud()==null || tempValues.getLongitud()==null
                || tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null")){
            holder.mapView =(ImageView) vi.findViewById(R.id.mapView);
            latitud = null;
            longitud = null;
            holder.mapView.setVisibility(View.GONE);
        }

        vi.setTag( holder );

        // An existing local file is decoded on the device; any other non-"null" value is loaded as
        // a URL.
        String strImagePathLarge = tempValues.getImage();
        File f = new File(strImagePathLarge);
        if (f.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding at inSampleSize 2 yields half the width and height, so a 1600x1200 file
            // becomes 800x600 before its proportions are used.
            options.inSampleSize = 2;
            // Stays at the screen height when decoding yields null or runs out of memory.
            Double imageheight = screenHeight;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                if (bitmap != null) {
                    int imageHeightFinal = bitmap.getHeight();
                    int imageWidthFinal = bitmap.getWidth();

                    holder.image.setImageBitmap(bitmap);

                    imageheight = Metodos.calcularHeightImagen(screenWidth, screenHeight, Double.valueOf(imageWidthFinal), Double.valueOf(imageHeightFinal));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            // The file is then loaded again through Picasso at the target size with center crop,
            // replacing the bitmap shown above.
            Picasso.with(activity)
                    .load(f)
                    .resize(screenWidth.intValue(), imageheight.intValue())
                    .centerCrop()
                    .into(holder.image);
        }else {
            if (!tempValues.getImage().equals("null")) {
                Double imageheight = screenHeight;
                if (tempValues.getAnchoImagen() != null) {
                    // An empty size string counts as 0.0; other text goes through
                    // Integer.parseInt, which throws on non-numbers; the height is read only when
                    // the width string exists.
                    Double imageWidthFinal = tempValues.getAnchoImagen().equals("") ? 0.0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                    Double imageHeightFinal = tempValues.getAltoImagen().equals("") ? 0.0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));

                    imageheight = Metodos.calcularHeightImagen(screenWidth, screenHeight, imageWidthFinal, imageHeightFinal);

                    // Fixing the view size before loading reserves the image's space, so the row
                    // does not resize once the download finishes.
                    holder.image.getLayoutParams().height = imageheight.intValue();
                    holder.image.getLayoutParams().width = screenWidth.intValue();
                }

                Picasso.with(activity)
                        .load(tempValues.getImage())
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), imageheight.intValue())
                        .centerCrop()
                        .into(holder.image);
            }
        }

        holder.titulo.setText(tempValues.getTitle());
        holder.usuario.setText(tempValues.getUsuario());
        holder.pubDate.setText(tempValues.getPublicacion());
        // Here an end date that is "null" or blank after trimming counts as missing; then only the
        // start date shows, and the end view is emptied and shrunk to zero size while remaining
        // INVISIBLE.
        if(!tempValues.getFinDate().trim().equals("null") && !tempValues.getFinDate().trim().equals("")){
            holder.iniDate.setText("Desde: " + tempValues.getPubDate());
            holder.finDate.setText("Hasta: " + tempValues.getFinDate());
        }else{
            holder.iniDate.setText(tempValues.getPubDate());
            holder.finDate.setText("");
            holder.finDate.setVisibility(View.INVISIBLE);
            holder.finDate.setTextSize(0);
            holder.finDate.setHeight(0);
        }
        holder.description.setText(tempValues.getDescription());
        // An all-whitespace description removes its view from the layout.
        if(tempValues.getDescription().trim().equals("")){
            holder.description.setVisibility(View.GONE);
        }
        // The logo loads only when the value is non-null, not "null", and not equal to a fixed
        // placeholder address; the value is appended to Metodos.getUrl().
        if(tempValues.getImagenUsuario()!=null && !tempValues.getImagenUsuario().equals("null") && !tempValues.getImagenUsuario().trim().equals("http://app.provider.example/null")){
            String url = Metodos.getUrl()+tempValues.getImagenUsuario();

            Picasso.with(activity)
                    .load(url)
                    .into(holder.logo);
        }

        // A "0" coordinate hides the map just like missing coordinates.
        if(latitud!=null && longitud!= null && !latitud.equals("0") && !longitud.equals("0")) {
            Double width = 500.0;
            Double height = 500.0;

            // The request asks for a 500x500 map at scale 2 and zoom 15 with a red marker; the
            // displayed height is a third of the square image's computed height, so 720 becomes
            // 240.
            Double imageheight = Metodos.calcularHeightImagen(screenWidth, screenHeight, width, height);
            String resolution = String.valueOf(width.intValue()) + "x" + String.valueOf(height.intValue());

            String url = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=" + resolution + "&scale=2&maptype=normal&markers=size:mid|color:red|" + latitud + "," + longitud + "&sensor=false";

            Picasso.with(activity)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .resize(screenWidth.intValue(), imageheight.intValue()/3)
                    .centerCrop()
                    .into(holder.mapView);
        }else {
            holder.mapView.setVisibility(View.GONE);
        }

        // The row view is captured so the camera callback can act on the whole row.
        final View cv=vi;
        // Each callback casts the activity to EventosActivity; any other activity type throws
        // ClassCastException when a button is pressed.
        holder.btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventosActivity) activity).onButtonCameraPressed(mPosition, cv);
            }
        });

        holder.btnTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventosActivity) activity).onButtonTwitterPressed(mPosition);
            }
        });

        holder.btnWhatsapp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventosActivity) activity).onButtonWhatsappPressed(mPosition);
            }
        });

        holder.btnFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventosActivity) activity).onButtonFacebookPressed(mPosition);
            }
        });

        // mapView is set in both coordinate branches, so attaching this listener never meets a
        // null reference.
        holder.mapView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventosActivity) activity).onMapClick(mPosition);
            }
        });

        // A tap on the row outside the buttons reports its captured position.
        vi.setOnClickListener(new OnItemClickListener( mPosition ));
        return vi;
    }

    @Override
    public void onClick(View v) {
        // Logs a verbose message only; real handling happens in the listeners set per row.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener  implements OnClickListener{
        /**
         * The position is fixed at construction so each row reports its own index to
         * EventosActivity.onItemClick.
         */
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            ((EventosActivity)activity).onItemClick(mPosition);
        }
    }
}
