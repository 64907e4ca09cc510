/*
 * Feeds a list of Perfil objects to an AdapterView, and each row shows the profile's image, loaded
 * from its URL with Picasso. Every getView call inflates a new perfil row. Taps on the image or on
 * the row pass the row position to ConfiguracionActivity.onItemClick, so the activity given to the
 * constructor must be a ConfiguracionActivity.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConfiguracionAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Untyped list whose elements are cast to Perfil in getView.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    protected Perfil tempValues=null;
    protected int i=0;
    protected Double screenWidth = 0.0, screenHeight = 0.0;

    public ConfiguracionAdapter(Activity act, ArrayList data, Resources res) {
        this.activity = act;
        this.data = data;
        this.res = res;

        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /***** Datos de cada perfil *****/
    public static class ViewHolder{
        public TextView titulo;
        public ImageView imagen;
    }

    /**
     * An empty list reports no rows.
     */
    public int getCount() {

        if(data.size()<=0)
            return 0;
        return data.size();
    }

    /**
     * Returns the position itself rather than the Perfil stored at it.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Asignamos los datos de cada perfil
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is replaced below, so each call builds a fresh row instead of reusing a
        // recycled one.
        View vi = convertView;
        final ViewHolder holder;

        /**
         * Creamos el holder para guardar los datos del perfil
         */
        holder = new ViewHolder();

        /**
         * Cojemos cada objeto con su posición
         */
        tempValues = null;
        // Shared field overwritten on every call; a ClassCastException is thrown if the element is
        // not a Perfil.
        tempValues = ( Perfil ) data.get( position );

        /** Creamos los elementos Layout */
        vi = inflater.inflate(R.layout.perfil, null);

        screenWidth = Metodos.getScreenWidth( vi.getContext() );
        screenHeight = Metodos.getScreenHeight(vi.getContext());

        holder.imagen = (ImageView)vi.findViewById(R.id.image);

        vi.setTag( holder );

        // Shows the placeholder drawable until the image at the profile URL has loaded into the
        // row.
        Picasso.with(activity)
                .load(tempValues.getUrl())
                .placeholder(R.drawable.placeholder)
                .into(holder.imagen);

        // The image gets its own listener because a clickable child consumes its taps and the row
        // listener would not see them; both send the same position.
        holder.imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ConfiguracionActivity)activity).onItemClick(position);
            }
        });

        vi.setOnClickListener(new OnItemClickListener( position ));
        return vi;
    }

    @Override
    public void onClick(View v) {
        // Only logs the tap.
        Log.v("DefaultAdapter","=====Row button clicked=====");
    }


    /********* Calculamos la posicion si se toca la pantalla ********/
    private class OnItemClickListener  implements View.OnClickListener{
        /**
         * Position fixed when the row was built and passed on unchanged when the row is tapped.
         */
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {


            ConfiguracionActivity sct = (ConfiguracionActivity)activity;

            /****  Llamamos al metodo en ConfiguracionActivity para cojer los datos de la posicion  ****/
            sct.onItemClick(mPosition);
        }
    }
}
