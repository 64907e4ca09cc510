/*
 * Feeds a ListView of weather rows inside a fragment from a list of Dia objects. Row 0 shows the
 * current hour's conditions from the first day's hourly maps. Each following row shows a day's
 * minimum, maximum and three icons, and one extra last row offers more information. getView builds
 * a fresh view for each position and attaches a click listener that forwards only the last row's
 * clicks to the owning TiempoFragment.
 */
package com.fensatix.bisbiseocastro.Tiempo;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class TiempoAdapter extends BaseAdapter implements View.OnClickListener {

    /***********  Declare Used Variables *********/
    private Fragment fragment;
    /**
     * Raw list; getView casts each element to Dia, so an element of any other type fails only when
     * its row is displayed.
     */
    private ArrayList data;
    public Resources res;
    /**
     * Day behind the row most recently built; it is reset at the start of every getView.
     */
    protected Dia tempValues = null;
    protected int i = 0;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater = null;
    protected Double screenWidth = (double) 0, screenHeight = (double) 0;

    /**
     * The fragment must already be attached to an activity, since the inflater comes from
     * getActivity().
     */
    TiempoAdapter(Fragment a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        fragment = a;
        data = d;
        res = resLocal;

        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** One row per day plus the trailing "more" row ************/
    @Override
    public int getCount() {

        // With no days the list holds only the "more" row.
        if (data.size() <= 0) {
            return 1;
        }
        // For example, 7 days give 8 rows: positions 0 to 6 are days and 7 is the "more" row.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Dia, so callers of getItem receive an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    private static class ViewHolder {

        private TextView txtMas;
        private TextView titulo;
        private TextView dia;
        private TextView fecha;
        private ImageView logo;
        private TextView minima;
        private TextView maxima;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private TextView temperatura;
        private TextView viento;
        private TextView estadoCielo;

    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;
        ViewHolder holder;
        // A new holder and a new inflated view are made on every call. convertView is not reused,
        // so the tag set below is never read back in this adapter.
        holder = new ViewHolder();
        screenWidth = Metodos.getScreenWidth(fragment.getContext());
        screenHeight = Metodos.getScreenHeight(fragment.getContext());
        tempValues = null;

        // Checked first, so with an empty list position 0 becomes the "more" row instead of
        // reading a missing day.
        if (position >= data.size()) {

            vi = inflater.inflate(R.layout.campo_mas, null);
            holder.txtMas = vi.findViewById(R.id.txtMas);
            holder.txtMas.setText("Ver más información del tiempo");

        } else if(position == 0){

            /***** Get each Model object from Arraylist ********/
            tempValues = (Dia) data.get(position);

            vi = inflater.inflate(R.layout.dia_principal, null);
            holder.titulo = vi.findViewById(R.id.nombreComercio);
            holder.temperatura = vi.findViewById(R.id.temperatura);
            holder.viento = vi.findViewById(R.id.viento);
            holder.estadoCielo = vi.findViewById(R.id.estadoCielo);
            holder.logo = vi.findViewById(R.id.logo);

            vi.setTag(holder);

            // The hour is padded to two digits to match the map keys: 9 becomes "09" and 14 stays
            // "14".
            int hora = Metodos.getCurrentHour();
            String horaString;
            if(hora < 10){
                horaString = "0" + String.valueOf(hora);
            }else{
                horaString = String.valueOf(hora);
            }

            // All four lookups use the same hour key, so each map needs an entry for the current
            // hour or that part of the row gets null.
            String temperaturaActual = tempValues.getTemperatura().get(horaString);
            String vientoActual = tempValues.getViento().get(horaString);
            String estadoCieloActual = tempValues.getEstadoCielo().get(horaString);
            String estadoCieloIconoActual = tempValues.getEstadoCieloIcono().get(horaString);

            /************  Set Model values in Holder elements ***********/
            holder.titulo.setText(Metodos.getNombreApp());
            holder.temperatura.setText(temperaturaActual);
            holder.viento.setText("Viento: " + vientoActual);
            holder.estadoCielo.setText(estadoCieloActual);
            // Picasso loads the icon asynchronously into the logo view after the row is returned.
            Picasso.with(fragment.getContext()).load(estadoCieloIconoActual).into(holder.logo);

        } else {

            /***** Get each Model object from Arraylist ********/
            tempValues = (Dia) data.get(position);

            // Days after the first show only their daily summary, not hourly values.
            vi = inflater.inflate(R.layout.dia, null);
            holder.dia = vi.findViewById(R.id.dia);
            holder.fecha = vi.findViewById(R.id.fecha);
            holder.minima = vi.findViewById(R.id.minima);
            holder.maxima = vi.findViewById(R.id.maxima);
            holder.img1 = vi.findViewById(R.id.logo1);
            holder.img2 = vi.findViewById(R.id.logo2);
            holder.img3 = vi.findViewById(R.id.logo3);

            vi.setTag(holder);
            /************  Set Model values in Holder elements ***********/
            holder.dia.setText(tempValues.getFecha());
            // mes goes into the view named fecha, and fecha went into the view named dia.
            holder.fecha.setText(tempValues.getMes());
            holder.minima.setText(tempValues.getTemperaturaMinima());
            holder.maxima.setText(tempValues.getTemperaturaMaxima());
            Picasso.with(fragment.getContext()).load(tempValues.getEstadoCieloIcono1()).into(holder.img1);
            Picasso.with(fragment.getContext()).load(tempValues.getEstadoCieloIcono2()).into(holder.img2);
            Picasso.with(fragment.getContext()).load(tempValues.getEstadoCieloIcono3()).into(holder.img3);
        }

        /******** Set Item Click Listner for LayoutInflater for each row *******/
        vi.setOnClickListener(new OnItemClickListener(position));

        return vi;
    }

    @Override
    public void onClick(View v) {
        // Only logs; rows use OnItemClickListener rather than this listener.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * The position is captured when the row is built, because every row, day rows included,
         * gets its own listener.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            // Only the trailing "more" row reacts. The cast requires the adapter's fragment to be
            // a TiempoFragment, or the click throws ClassCastException.
            if (mPosition >= data.size()) {
                ((TiempoFragment) TiempoAdapter.this.fragment).onItemClick(mPosition);
            }

        }
    }
}
