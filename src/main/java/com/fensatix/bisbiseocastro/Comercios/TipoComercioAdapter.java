/*
 * Feeds a list with one simple_list_item_1 row per TipoComercio, showing its nombreTipo, with
 * positions as ids. Each row's listener reports its position to TiposComercioFragment.onItemClick,
 * and the fragment maps that position back to its own list.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Category list of the business guide (TiposComercioFragment): one simple text row per TipoComercio,
 * a tap goes back to the fragment's onItemClick(position).
 */
public class TipoComercioAdapter extends BaseAdapter {
    private TiposComercioFragment fragment;
    private ArrayList<TipoComercio> data;
    private LayoutInflater inflater;
    public Resources res;

    public TipoComercioAdapter(TiposComercioFragment f, ArrayList<TipoComercio> d, Resources resLocal) {
        fragment = f;
        data = d;
        res = resLocal;
        // The inflater comes from the fragment's activity, so the adapter must be built while the
        // fragment is attached; before that, getActivity() returns null.
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the text and click listener are set again on each call, so a
        // reused row shows and reports its new position.
        View rowView = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(data.get(mPosition).getNombreTipo());
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fragment.onItemClick(mPosition);
            }
        });
        return rowView;
    }
}
