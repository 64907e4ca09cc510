/*
 * Maps a list of Tag objects to plain TextView cells showing each title, using the position as
 * item id. A tap on a cell calls ComercioActivity.onItemClick with that cell's position and does
 * nothing when the activity is of another type.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Business-type tags of a business card (for a TagGridView): one text cell per Tag; in
 * ComercioActivity a tap opens that type through its onItemClick(position).
 */
public class TagsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Tag> data;

    public TagsAdapter(Activity a, ArrayList<Tag> d) {
        activity = a;
        data = d;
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
        // A recycled view is reused only when it is a TextView; its text and listener are replaced
        // below, so a reused cell reports its new position.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        cell.setText(data.get(mPosition).getTitulo());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (activity instanceof ComercioActivity) {
                    ((ComercioActivity) activity).onItemClick(mPosition);
                }
            }
        });
        return cell;
    }
}
