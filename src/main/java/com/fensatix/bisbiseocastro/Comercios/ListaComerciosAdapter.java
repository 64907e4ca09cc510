/*
 * Shows a list of Comercio objects, one text row each, for the Buscador screen. Rows are inflated
 * once and reused through a tagged ViewHolder.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

public class ListaComerciosAdapter extends BaseAdapter {

    private Buscador activity;
    /**
     * The list shown as is; getCount and getItem read it directly, so changes appear after the
     * adapter is notified.
     */
    private ArrayList <Comercio> comerciosFiltrados;

    public ListaComerciosAdapter(Buscador activity, ArrayList<Comercio> comerciosFiltrados) {
        this.activity = activity;
        this.comerciosFiltrados = comerciosFiltrados;
    }

    static class ViewHolder {
        TextView name;
    }

    @Override
    public int getCount() {
        return comerciosFiltrados.size();
    }

    @Override
    public Object getItem(int position) {
        return comerciosFiltrados.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Comercio comercio = (Comercio) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.comercio, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView)view.findViewById(R.id.nombreComercio);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        holder.name.setText(comercio.getEmail());
        return view;
    }
}
