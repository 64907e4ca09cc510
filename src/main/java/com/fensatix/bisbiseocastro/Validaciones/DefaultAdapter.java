/*
 * Builds the rows of the validation list from a list of Articulo objects. Each row is inflated
 * fresh from the validar layout and filled with title, content, date, author and link. Its image
 * box is sized from the item's stored width and height, and the image is loaded through Picasso.
 * Items that are null or have no title get the sin_contenido layout instead. The two row buttons
 * and the row click call back into the hosting activity, which must be a ListaValidaciones, and
 * pass the row position so that activity can look the item up in its own list.
 */
package com.fensatix.bisbiseocastro.Validaciones;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DefaultAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Item being bound right now; it is reset to null at the start of every getView call, so it
     * only means something inside one call.
     */
    protected Articulo tempValues=null;
    protected int index=0;
    protected Double screenWidth=0.0;
    protected Double screenHeight=0.0;
    protected String latitud=null;
    protected String longitud=null;

    private LayoutInflater inflater=null;

    public Resources res;
    private Activity activity;
    /**
     * Raw list whose elements getView casts to Articulo, so every element must be an Articulo.
     */
    private ArrayList data;
/**
 * The tipo argument is not stored; the activity supplies the inflater and is also the target of
 * every click callback.
 */
public DefaultAdapter(Activity a, ArrayList d, Resources resLocal,String tipo) {

        /********** Take passed values **********/
        this.activity = a;
        this.data=d;
        this.res = resLocal;
        /***********  Layout inflator to call external xml layout () ***********/
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        // An empty list still reports one row, so getView runs for position 0 and shows the
        // empty-content layout.
        if(data.size()<=0)
            return 1;
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Articulo; click handlers reach the item through the
        // activity's list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        /* create a new view of my layout and inflate it in the row */
        ViewHolder holder = new ViewHolder();
        tempValues = null;
        // A new row is inflated on every call and the incoming convertView is replaced, so a
        // recycled row never carries over another item's text or listeners.
        convertView = inflater.inflate(R.layout.validar,null);
        holder.titulo = (TextView) convertView.findViewById(R.id.nombreComercio);
        holder.contenido =(TextView)convertView.findViewById(R.id.contenido);
        holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
        holder.enlace = (TextView) convertView.findViewById(R.id.enlace);
        holder.autor = (TextView) convertView.findViewById(R.id.autor);
        holder.cajaImagenRl = (RelativeLayout) convertView.findViewById(R.id.cajaImagen);
        holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
        holder.btnValidar = (LinearLayout) convertView.findViewById(R.id.btnValidar);
        holder.btnNoValidar = (LinearLayout) convertView.findViewById(R.id.btnNoValidar);
        convertView.setTag( holder );
        {
            /***** Get each Model object from Arraylist ********/
            tempValues = data.size() <= 0 ? null : (Articulo) data.get( position )  ;
            // A null item or one whose title is null selects the placeholder layout; the blank
            // Articulo that ListaValidaciones appends takes this path when its title is unset.
            if (tempValues == null || tempValues.getTitulo() == null) {
                // Lista vacia o elemento vacio al final de la lista: se muestra la vista sin contenido
                convertView = inflater.inflate(R.layout.sin_contenido, null);
                // Only titulo is looked up in the placeholder layout; no click listener is
                // attached, so this row cannot trigger validar, noValidar or onItemClick.
                holder.titulo = (TextView) convertView.findViewById(R.id.nombreComercio);

                convertView.setTag(holder);

            } else {
                // Screen dimensions are the starting size for the image box; the width is used as
                // is, and the height is replaced by the computed one below.
                Double anchoPantalla = Metodos.getScreenWidth(activity.getApplicationContext());
                Double altoPantalla = Metodos.getScreenHeight(activity.getApplicationContext());
                holder.titulo.setText(tempValues.getTitulo());
                holder.contenido.setText(tempValues.getContenido());
                holder.fecha.setText(tempValues.getFecha());
                holder.autor.setText("Autor: "+tempValues.getAutor());
                holder.enlace.setText(holder.enlace.getText().toString()+" "+tempValues.getLink());
                tempValues.getAnchoImagen();
                tempValues.getAltoImagen();

                // The listener captures this row's position, and validar in the activity indexes
                // listaArticulos with it, so the adapter's data must be that same list.
                holder.btnValidar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ListaValidaciones) activity).validar(position);
                    }
                });
                holder.btnNoValidar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ListaValidaciones) activity).noValidar(position);
                    }
                });
                // The image branch runs only when the width is non-null and not the text "null",
                // and the height is neither "0" nor "null"; otherwise the whole image box is
                // hidden.
                if (tempValues.getAnchoImagen()!=null && !tempValues.getAltoImagen().equals("0") && (!tempValues.getAnchoImagen().equals("null") && !tempValues.getAltoImagen().equals("null"))) {
                    if (tempValues.getAnchoImagen() != null) {
                        // An empty string becomes 0.0; any other value must parse as an integer,
                        // so a value such as "12.5" throws NumberFormatException here.
                        Double anchoImg = tempValues.getAnchoImagen().equals("") ? 0.0 : Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double altoImg = tempValues.getAltoImagen().equals("") ? 0.0 : Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));
                        // Metodos.calcularHeightImagen gets screen width, screen height, image
                        // width and image height, and its result becomes the view height, while
                        // the view width stays the full screen width.
                        altoPantalla = Metodos.calcularHeightImagen(anchoPantalla, altoPantalla, anchoImg, altoImg);
                        holder.imagen.getLayoutParams().height = altoPantalla.intValue();
                        holder.imagen.getLayoutParams().width = anchoPantalla.intValue();
                    }
                    if ((tempValues.getImagen() != null) && !tempValues.getImagen().isEmpty()) {
                        // Picasso resizes to the same width and height just set on the layout
                        // params and center-crops, showing the placeholder drawable while the
                        // image loads.
                        Picasso.with(activity.getApplicationContext()).load(tempValues.getImagen()).placeholder(R.drawable.placeholder).resize(anchoPantalla.intValue(), altoPantalla.intValue()).centerCrop().into(holder.imagen);
                    }
                }else{
                    holder.cajaImagenRl.setVisibility(View.GONE);
                }
                // A click anywhere on the row goes to the activity's onItemClick with this row's
                // position.
                convertView.setOnClickListener(new OnItemClickListener( position ));
            }
        }



        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Adapter-level handler that only logs; the listeners set in getView are separate objects.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }


    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{
        public TextView autor;
        public TextView usuario;
        public TextView contenido;
        public TextView titulo;
        public TextView fecha;
        public TextView enlace;
        public LinearLayout btnValidar;
        public LinearLayout btnNoValidar;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public Button btnCamera;
        public LinearLayout cajaValidacion;
        public ImageView imagen;
        public ImageView logo;
        public ImageView mapView;
        /**
         * Hidden in getView when the item has no usable image dimensions.
         */
        public RelativeLayout cajaImagenRl;

    }

    /*********  Called when Item click in ListView ***********/
    private class OnItemClickListener  implements OnClickListener {
        /**
         * Fixed at construction, so the listener always reports the row it was built for.
         */
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }


        /**
         * Casts the adapter's activity to ListaValidaciones; any other host activity fails here
         * with ClassCastException.
         */
        @Override
        public void onClick(View arg0) {


            ((ListaValidaciones)activity).onItemClick(mPosition);
            Log.v("DefaultAdapter", "=====Row button clicked=====");
        }
    }

}
