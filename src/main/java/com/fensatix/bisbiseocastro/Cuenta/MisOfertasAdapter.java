/*
 * Backs a ListView of the merchant's own offers: the constructor takes the full list, getView
 * builds one row per offer and sends its button taps to MisOfertas, and the inner filter narrows
 * the shown list by title. Two lists are held: listaOfertas is the source the filter reads, while
 * ofertasFiltradas is what getCount and getView show, and both point to the same list until a
 * filter publishes a result. When the shown list is empty the adapter still reports one row, which
 * getView fills with a no-offers notice. The host activity must be a MisOfertas, since every click
 * handler casts to it.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MisOfertasAdapter extends BaseAdapter implements Filterable, View.OnClickListener {
    private LayoutInflater inflater = null;
    /**
     * Holds the offer of the row being built; getView resets it to null at the start of each call,
     * so it only means something within that call.
     */
    protected Oferta tempValues=null;

    protected int i=0;
    /**
     * Refreshed from Metodos on every offer row and used to size the offer image.
     */
    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;

    private Activity activity;
    private ArrayList<Oferta> listaOfertas;
    /**
     * The list actually displayed; publishResults swaps it for a filtered list.
     */
    private ArrayList ofertasFiltradas;
    private OfertaFilter ofertaFilter;


    public MisOfertasAdapter(Activity activity, ArrayList listaOfertas) {
        this.activity = activity;
        this.listaOfertas = listaOfertas;
        // Both fields start as the same list object, so with no filter applied the shown rows are
        // the source rows.
        this.ofertasFiltradas = listaOfertas;

        // Each adapter keeps its own inflater, tied to its own activity.
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        // Con la lista vacia se muestra una fila con el aviso de que no hay ofertas
        if (ofertasFiltradas.size() <= 0) {
            return 1;
        }
        return ofertasFiltradas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Oferta, so callers must index the list to get the
        // offer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ignores convertView and builds a fresh ViewHolder each call, so every row is inflated anew;
     * the layout depends on whether the offer has an image.
     */
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();

            View vi;

            tempValues = null;

            // The notice layout is inflated first and returned as is for empty or null entries;
            // offer rows replace it further down.
            vi = inflater.inflate(R.layout.oferta_null, null);
            // With an empty list getCount reports 1, so position 0 arrives here; the size check
            // runs first, so get(0) is never called on an empty list.
            if(ofertasFiltradas.size()<1 || ofertasFiltradas.get(mPosition) == null){

                holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
                holder.caja = (LinearLayout)vi.findViewById(R.id.caja);
                vi.setTag(holder);

                holder.titulo.setText("Actualmente no dispone de ofertas");
                holder.titulo.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.caja.setBackgroundColor(activity.getResources().getColor(R.color.white));
                return vi;
            }else{
                tempValues = (Oferta) ofertasFiltradas.get(mPosition);
                if(tempValues == null ){

                    holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
                    holder.caja = (LinearLayout)vi.findViewById(R.id.caja);
                    vi.setTag(holder);

                    holder.titulo.setText("Actualmente no dispone de ofertas");
                    holder.titulo.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    holder.caja.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    return vi;
                }else{
                    // An image value equal to the text "null" or to the bare base URL counts as no
                    // image and selects the text-only layout; otherwise the image layout is used
                    // and its ImageView is kept.
                    if(tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.ofertas.example/")){

                        vi = inflater.inflate(R.layout.mis_ofertas, null);
                    }else{

                        vi = inflater.inflate(R.layout.mis_ofertas_imagen, null);
                        holder.imagen = (ImageView)vi.findViewById(R.id.imagen);

                    }

                    screenWidth = Metodos.getScreenWidth(vi.getContext());
                    screenHeight =  Metodos.getScreenHeight(vi.getContext());

                    holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
                    holder.btnCancelar = (LinearLayout) vi.findViewById(R.id.btnCancelar);
                    holder.btnEditar = (LinearLayout) vi.findViewById(R.id.btnEditar);
                    holder.btnDelete = (LinearLayout) vi.findViewById(R.id.btnDelete);
                    holder.validez = (TextView)vi.findViewById(R.id.validez);
                    vi.setTag(holder);

                    if(!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.ofertas.example/")) {
                        Double alto = 0.0;
                        Double ancho = 0.0;
                        // Stays at the screen height when the offer has no width value, and that
                        // height is then used to resize the image.
                        Double defineAltoImagen = screenHeight;
                        if(tempValues.getAnchoImagen() != null){

                            if(!tempValues.getAnchoImagen().equals("") && !tempValues.getAnchoImagen().equals("null")){
                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // value; an empty or "null" value leaves the dimension at 0.0.
                                ancho = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));

                            }if(!tempValues.getAltoImagen().equals("") && !tempValues.getAltoImagen().equals("null")){
                                alto = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));

                            }

                            // Any missing dimension reaches Metodos as 0.0; the result sets the
                            // ImageView height, with the width set to the full screen width.
                            defineAltoImagen = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                            holder.imagen.getLayoutParams().height = defineAltoImagen.intValue();
                            holder.imagen.getLayoutParams().width = screenWidth.intValue();

                        }

                        // Picasso loads the image into a placeholder and crops it to the same
                        // width and height just set on the view.
                        if(tempValues.getImagen() != null && !tempValues.getImagen().isEmpty()){
                            Picasso.with(activity)
                                    .load(tempValues.getImagen())
                                    .placeholder(R.drawable.placeholder)
                                    .resize(screenWidth.intValue(), defineAltoImagen.intValue())
                                    .centerCrop()
                                    .into(holder.imagen);
                        }
                    }

                    // When getOfertas is "true" the row reads as expired: the buttons become edit
                    // and activate, the edit button triggers a copy, delete is wired, and the
                    // activate button and validity text are hidden even though they are set up.
                    if(tempValues.getOfertas().equals("true")){
                        ((TextView)holder.btnEditar.getChildAt(0)).setText("Editar");
                        ((TextView) holder.btnCancelar.getChildAt(0)).setText("Activar");
                        holder.btnCancelar.setVisibility(View.GONE);
                        Drawable red = ContextCompat.getDrawable(activity.getApplicationContext(),
                                R.color.red);

                        holder.btnCancelar.setBackground(red);

                        holder.btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisOfertas)activity).onButtonActivarClick(mPosition);
                            }
                        });
                        holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisOfertas)activity).onButtonCopiarClick(mPosition);
                            }
                        });
                        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisOfertas)activity).onButtonBorrarClick(mPosition);
                            }
                        });

                        holder.validez.setVisibility(View.GONE);
                        holder.validez.setText("Caducó el: " +  tempValues.getFinDate());
                    }else{
                        holder.btnDelete.setVisibility(View.GONE);
                        holder.btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisOfertas)activity).onButtonCancelarClick(mPosition);
                            }
                        });
                        holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisOfertas)activity).onButtonEditarClick(mPosition);
                            }
                        });

                        holder.validez.setText("Oferta activa hasta: " + tempValues.getFinDate());
                        // The Facebook box is hidden, yet its share button still gets a click
                        // handler below.
                        vi.findViewById(R.id.cajaFacebook).setVisibility(View.GONE);

                        vi.findViewById(R.id.btnCompartirFacebook).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((MisOfertas) activity).onButtonShareFacebook(mPosition);
                            }
                        });
                    }

                    holder.titulo.setText( tempValues.getTitle());


                    // A tap anywhere on the row, outside the buttons, reaches
                    // MisOfertas.onItemClick with this row's position.
                    vi.setOnClickListener(new OnItemClickListener(mPosition));
                    return vi;
                }
            }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused by every later getFilter call.
        if(ofertaFilter == null){
            ofertaFilter = new OfertaFilter();
        }
        return ofertaFilter;
    }

    @Override
    public void onClick(View v) {
        // The adapter's own click handler only writes a log line.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

        //  ViewHolder Pattern
    public static class ViewHolder{
        public  TextView titulo;

        public  LinearLayout btnCancelar;
        public  LinearLayout btnEditar;
        public  LinearLayout btnDelete;

        public TextView validez;
        /**
         * Only set for rows built from the image layout; it is null in every other row.
         */
        public ImageView imagen;
        /**
         * Only set on the no-offers notice row.
         */
        public LinearLayout caja;
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * Fixed when the row is built, so a click reports the position the row had at that time.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            ((MisOfertas) activity).onItemClick(mPosition);
        }
    }


    private class OfertaFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread, so it only reads listaOfertas and builds a new
            // list without touching the shown one.
            FilterResults results = new FilterResults();

            //Si hay algo que buscar
            if (constraint != null && constraint.length() > 0) {
                // Matching is a case-insensitive substring test on the title; for example the
                // constraint "PIZ" keeps an offer titled "Pizza del día".
                ArrayList<Oferta> filterList = new ArrayList<Oferta>();

                for (int i = 0; i < listaOfertas.size(); i++) {
                    //convertir a minusculas
                    if ((listaOfertas.get(i).getTitle().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                        //si coincide agregar la oferta
                        filterList.add(listaOfertas.get(i));

                    }
                }

                results.count = filterList.size();
                results.values = filterList;

            } else {

                results.count = listaOfertas.size();
                // An empty or null constraint returns the source list object itself, so the shown
                // list becomes the same object as listaOfertas again.
                results.values = listaOfertas;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread, replacing the shown list before notifyDataSetChanged redraws
            // the rows.
            ofertasFiltradas = (ArrayList<Oferta>) results.values;

            notifyDataSetChanged();
        }
    }
}
