/*
 * Adapter that lists businesses by name and filters them by a case-insensitive substring of the
 * name. listaComercios stays the full source list, while comerciosFiltrados is what rows are drawn
 * from; it starts as the same list and is replaced each time the filter publishes results. An
 * empty filtered list still reports one row, which getView draws blank. Each row gets a click
 * listener that records its position in the filtered list.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

public class BuscadorAdapter extends BaseAdapter implements Filterable, View.OnClickListener {

    protected Comercio tempValues=null;
    protected int i=0;
    protected Double screenWidth=0.0;
    protected Double screenHeight=0.0;

    /**
     * Raw ArrayList holding Comercio objects; getView and the click listener cast its elements.
     */
    private ArrayList comerciosFiltrados;
    private ArrayList<Comercio> listaComercios;
    private LayoutInflater inflater = null;
    private ComercioFilter comercioFilter;
    private Activity activity;

    public BuscadorAdapter(Activity activity, ArrayList<Comercio> lista) {
        this.activity = activity;
        listaComercios = lista;
        comerciosFiltrados = listaComercios;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Never returns 0, so an empty result shows one blank row instead of an empty list.
        return this.comerciosFiltrados.size() <= 0 ? 1 : this.comerciosFiltrados.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Comercio at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder view = new ViewHolder();
        tempValues = null;
        View vi = convertView;

        // convertView is not reused; every call inflates a fresh row.
        vi = inflater.inflate(R.layout.comercio_single, null);
        view.nombreComercio = (TextView) vi.findViewById(R.id.nombreComercio);
        vi.setTag(view);

        // With an empty list, the placeholder position 0 takes the else branch and gets blank
        // text, avoiding get(0) on an empty list.
        if (this.comerciosFiltrados.size() >= 1 && this.comerciosFiltrados.get(position) != null) {
            tempValues = (Comercio)this.comerciosFiltrados.get(position);

            if(tempValues == null) {
                view.nombreComercio.setText("");
                return vi;
            } else {
                view.nombreComercio.setText(tempValues.getNombreComercio());
                // The listener keeps this position, which is looked up in comerciosFiltrados when
                // clicked.
                vi.setOnClickListener(new OnItemClickListener(position));
            }
        } else {
            view.nombreComercio.setText("");
        }
        return vi;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for the adapter's lifetime.
        if (comercioFilter == null) comercioFilter = new ComercioFilter();
        return comercioFilter;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    public static class ViewHolder {
        public TextView nombreComercio;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            Buscador sct = (Buscador) activity;

            Comercio tempValues = (Comercio) comerciosFiltrados.get(mPosition);
        }
    }

    private class ComercioFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {

                ArrayList<Comercio> filterList = new ArrayList<>();

                for (Comercio p : listaComercios) {
                    // Case-insensitive substring match using the default locale. For example,
                    // "pan" matches "Panadería" and "Campana".
                    if (p.getNombreComercio().toLowerCase().contains(constraint.toString().toLowerCase())) filterList.add(p);
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = listaComercios.size();
                // The same list object is published, not a copy.
                results.values = listaComercios;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // publishResults runs on the UI thread, so swapping the reference and notifying here
            // is allowed.
            comerciosFiltrados = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
