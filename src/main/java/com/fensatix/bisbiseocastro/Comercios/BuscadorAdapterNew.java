/*
 * Adapter for Buscador's mixed list, where each element is a single-entry map from a key to a
 * display name. A numeric key marks a business and any other key a category; getView hides one of
 * two icons to tell them apart. The filter keeps elements whose value contains the typed text, and
 * publishing swaps elementosFiltrados, which rows and clicks both read. Row clicks hand the
 * clicked map to Buscador.onItemClick, so the hosting activity must be a Buscador.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BuscadorAdapterNew extends BaseAdapter implements Filterable, View.OnClickListener {

    private ArrayList<Map<String,String>> listaElementos = new ArrayList<>();
    private ArrayList<Map<String,String>> elementosFiltrados;
    private ArrayList<Map<String,String>> elementosGlobal = new ArrayList<>();
    private LayoutInflater inflater = null;
    private ElementoFilter elementoFilter;
    private Activity activity;

    protected Map<String,String> tempValues=null;
    protected int i=0;
    protected Double screenWidth=0.0;
    protected Double screenHeight=0.0;

    public BuscadorAdapterNew(Activity activity, ArrayList<Map<String,String>> lista) {
        this.activity = activity;
        // The caller's list is kept as the source, not copied.
        listaElementos = lista;

        elementosFiltrados = listaElementos;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // At least one row is reported, so an empty list shows a blank placeholder row.
        return this.elementosFiltrados.size() <= 0 ? 1 : this.elementosFiltrados.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BuscadorAdapterNew.ViewHolder view = new BuscadorAdapterNew.ViewHolder();
        tempValues = null;
        View vi = convertView;

        // A fresh row is inflated on every call, so both icons start visible and each branch below
        // only hides them.
        vi = inflater.inflate(R.layout.comercio_single, null);
        view.nombreComercio = (TextView) vi.findViewById(R.id.nombreComercio);
        view.iconoComercio = (ImageView) vi.findViewById(R.id.iconoLista1);
        view.iconoComercio2 = (ImageView) vi.findViewById(R.id.iconoLista2);
        vi.setTag(view);

        // The placeholder position 0 of an empty list goes to the else branch, where both icons
        // are hidden.
        if (this.elementosFiltrados.size() >= 1 && this.elementosFiltrados.get(position) != null) {
            this.tempValues = this.elementosFiltrados.get(position);

            if(tempValues == null) {
                view.nombreComercio.setText("");
                view.iconoComercio2.setVisibility(View.GONE);
                view.iconoComercio.setVisibility(View.GONE);

                return vi;
            } else {
                String valor = "";
                Boolean primera = false;
                // The displayed text is the value of the last key iterated. For single-entry maps
                // exactly one icon remains: {"17":"Panadería"} keeps iconoLista1, while a map with
                // key "bares" keeps iconoLista2.
                for(Iterator<String> iter = this.tempValues.keySet().iterator(); iter.hasNext();) {
                    String key = iter.next();
                    valor = this.tempValues.get(key);

                    // Numeric keys are businesses, the rest are categories
                    if(Metodos.isNumeric(key)) {
                        view.iconoComercio2.setVisibility(View.GONE);
                    } else {
                        view.iconoComercio.setVisibility(View.GONE);
                    }
                }
                view.nombreComercio.setText(valor);

                vi.setOnClickListener(new BuscadorAdapterNew.OnItemClickListener(position));
            }
        } else {
            view.nombreComercio.setText("");
            view.iconoComercio2.setVisibility(View.GONE);
            view.iconoComercio.setVisibility(View.GONE);
        }
        return vi;
    }

    @Override
    public Filter getFilter() {
        if (this.elementoFilter == null) this.elementoFilter = new BuscadorAdapterNew.ElementoFilter();
        return this.elementoFilter;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    public static class ViewHolder {
        public TextView nombreComercio;
        public ImageView iconoComercio;
        public ImageView iconoComercio2;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            // A ClassCastException is thrown if this adapter is hosted by any other activity.
            Buscador sct = (Buscador) activity;

            // Uses the filtered list as it is at click time, which matches the positions of the
            // rows currently shown.
            sct.onItemClick(elementosFiltrados.get(mPosition));
        }
    }

    private class ElementoFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults results = new Filter.FilterResults();
            if (constraint != null && constraint.length() > 0) {

                ArrayList<Map<String,String>> filterList = new ArrayList<>();

                // A map is added once for each matching value, so a map with two matching values
                // would appear twice; single-entry maps appear at most once.
                for (Map<String,String> map : listaElementos) {
                    for(String key : map.keySet()){
                        String p = map.get(key);
                        // Lowercases both sides with the default locale. For example, "bar"
                        // matches "Bares" and "Barbería" but not "Panadería".
                        if (p.toLowerCase().contains(constraint.toString().toLowerCase())) filterList.add(map);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = listaElementos.size();
                // The full source list object is published as is.
                results.values = listaElementos;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
            // Unchecked cast; results.values is always an ArrayList of maps from performFiltering.
            elementosFiltrados = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
