/*
 * Feeds a ListView with offer rows and narrows them by title text. The constructor points both the
 * full list and the shown list at the same data. OfertaFilter builds a new shown list from the
 * full one, and publishResults swaps it in and refreshes the view. getView inflates either a
 * text-only row or an image row for each offer, sizes the image from the screen and the offer's
 * stored dimensions, and loads it with Picasso. A row tap casts the hosting Activity to
 * CopiarOfertas and hands it the tapped offer, so the adapter only works inside that activity.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BuscadorAdapter extends BaseAdapter implements Filterable, View.OnClickListener {
    private Activity activity;
    /**
     * List currently shown. It starts as the same object as listaOfertas and is replaced by each
     * filter result.
     */
    private ArrayList ofertasFiltradas;
    private ArrayList<Oferta> listaOfertas;
    private LayoutInflater inflater = null;
    protected Oferta tempValues;
    protected int i=0;
    protected Double screenWidth=0.0, screenHeight=0.0;
    private OfertaFilter ofertaFilter;

    public BuscadorAdapter(Activity activitySpinner, ArrayList<Oferta> data){
        this.tempValues = null;
        activity = activitySpinner;
        this.listaOfertas=data;
        this.ofertasFiltradas=data;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int i){
        return i;
    }
    @Override
    public int getCount(){
        // Returns at least 1, so an empty result still produces one placeholder row. With 3 offers
        // it returns 3; with 0 it returns 1.
        return ofertasFiltradas.size() <= 0 ? 1 : ofertasFiltradas.size();
    }
    @Override
    public Object getItem(int i){return i;}

    public static class ViewHolder{
        public TextView titulo;
        public ImageView imagen;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        View vi = convertView;
        ViewHolder holder = new ViewHolder();
        this.tempValues = null;
        // convertView is not reused. Each call inflates a fresh row, starting from the empty
        // layout, which is what remains when there is nothing to show.
        vi =inflater.inflate(R.layout.oferta_null,null);

        if(ofertasFiltradas.size()<=0 || ofertasFiltradas.get(position) ==null){
            // the empty row layout has no title view bound
            if(holder.titulo != null){
                holder.titulo.setText("");
            }
        }else{
            tempValues = (Oferta)ofertasFiltradas.get(position);
            if(tempValues == null){
                holder.titulo.setText("");
            }else {
                // An image value of "null" or the bare base URL means the offer has no picture.
                // The text-only layout is used and holder.imagen stays unset.
                if(tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.example/"))
                    vi = inflater.inflate(R.layout.oferta_copiar, null);
                else {
                    vi = inflater.inflate(R.layout.oferta_imagen_copiar, null);
                    holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
                }


                screenWidth = Metodos.getScreenWidth(vi.getContext());
                screenHeight = Metodos.getScreenHeight(vi.getContext());

                holder.titulo = (TextView)vi.findViewById(R.id.nombreComercio);
                vi.setTag(holder);

                // Same test as above, so holder.imagen was found in the image branch before it is
                // used here.
                if(!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.example/")) {
                    // Falls back to the full screen height when the offer carries no width.
                    Double heightImagen = this.screenHeight;
                    if(tempValues.getAnchoImagen() != null) {
                        // Empty width or height strings count as 0 before being passed to
                        // Metodos.calcularHeightImagen. A non-numeric string makes parseInt throw
                        // NumberFormatException.
                        Double anchoImagen =  !tempValues.getAnchoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : 0;
                        Double altoImagen =  !tempValues.getAltoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : 0;
                        heightImagen = Metodos.calcularHeightImagen(this.screenWidth, this.screenHeight, anchoImagen, altoImagen);
                        holder.imagen.getLayoutParams().height = heightImagen.intValue();
                        // The image view is stretched to the full screen width and given the
                        // computed height.
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();
                    }

                    // Picasso resizes to the same width and height as the view and center-crops,
                    // showing the placeholder drawable until the load finishes.
                    if(tempValues.getImagen() != null && !tempValues.getImagen().isEmpty())
                        Picasso.with(activity)
                                .load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(this.screenWidth.intValue(), heightImagen.intValue())
                                .centerCrop()
                                .into(holder.imagen);
                }

                holder.titulo.setText(tempValues.getTitle());

                // Each row gets its own listener holding its position in the shown list at bind
                // time.
                vi.setOnClickListener(new OnItemClickListener(position));
            }
        }

        return vi;
    }

    @Override
    public Filter getFilter(){
        // The filter is created once on first request and then reused.
        if(ofertaFilter ==null){
            ofertaFilter = new OfertaFilter();
        }
        return ofertaFilter;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    private class OnItemClickListener implements View.OnClickListener{
        private int mPosition;
        OnItemClickListener(int position){
            this.mPosition =position;
        }

        @Override
        public void onClick(View v){
            // Requires the hosting activity to be a CopiarOfertas; with any other activity this
            // cast throws ClassCastException.
            CopiarOfertas want = (CopiarOfertas)activity;
            want.onItemClick((Oferta)ofertasFiltradas.get(mPosition));
        }
    }

    private class OfertaFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults result = new FilterResults();
            if (charSequence != null && charSequence.length() > 0){
                ArrayList<Oferta> filteredArrayNames = new ArrayList<Oferta>();
                for (Oferta oferta : listaOfertas){
                    if (oferta.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())){
                        filteredArrayNames.add(oferta);
                    }
                }

                result.count = filteredArrayNames.size();
                result.values = filteredArrayNames;
            }else{
                result.count = listaOfertas.size();
                result.values = listaOfertas;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults){
            // Replacing the reference and notifying makes getCount and getView read the new list.
            // A query with no matches leaves an empty list, so the single placeholder row appears.
            ofertasFiltradas = (ArrayList<Oferta>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
