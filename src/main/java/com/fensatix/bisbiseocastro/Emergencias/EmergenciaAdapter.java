/*
 * Supplies the emergency grid with one emergencia tile per Emergencia entry, showing its title and
 * image, and decides what a tap opens. A tap on either the title or the image calls abrirModal
 * with the tile's position, which rereads the entry from the list. An entry with a phone or an
 * address opens a title-less ModalFragment carrying those values; an entry with neither is matched
 * by title to open the pharmacy or health-centre list activity. The fragment passed in must
 * already be attached, because the constructor takes the inflater from its activity. It must also
 * be an EmergenciasFragment for whole-tile taps to reach onItemClick.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

class EmergenciaAdapter extends BaseAdapter implements View.OnClickListener{
    
    /*********** Declare Used Variables ***********/
    private Fragment fragment;
    /**
     * Holds the caller's list itself, not a copy. getView and abrirModal both cast its elements to
     * Emergencia by index.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    /**
     * Overwritten by getView for each tile and again by abrirModal on each tap, so it holds
     * whichever entry was read last.
     */
    protected Emergencia tempValues=null;
    protected int i=0;
    protected Double screenWidth= 0.0, screenHeight= 0.0;
    
    /*************  Constructor *****************/
    EmergenciaAdapter(
            Fragment a,
            ArrayList d,
            Resources resLocal
            ){
        
        /********** Take passed values **********/
        fragment = a;
        data     = d;
        res      = resLocal;
        
        /***********  Layout inflator to call external xml layout () **********************/
        inflater = ( LayoutInflater )fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /******** Size of the passed list, at least 1 ************/
    @Override
    public int getCount() {
        
        // For the nine entries built by EmergenciasFragment this returns 9.
        if(data.size()<=0)
            return 1;
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Emergencia object.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        
        /********** Declare View variables ********/
        final ViewHolder holder;
        
        holder = new ViewHolder();
        
        /************  Get each Model object from Arraylist ********************/
        tempValues=null;
        // A position past the end of the list throws IndexOutOfBoundsException here.
        tempValues = (Emergencia) data.get( mPosition );
        
        /****** Inflate emergencia.xml for each row *******/
        final View rowView = inflater.inflate(R.layout.emergencia, null);
        // Screen size is read from the row's context on every call and stored in the shared
        // fields, replacing the previous tile's values.
        screenWidth  = Metodos.getScreenWidth(rowView.getContext() );
        screenHeight = Metodos.getScreenHeight(rowView.getContext() );

        // The title view is looked up under the nombreComercio id in the emergencia layout.
        holder.titulo = (TextView) rowView.findViewById(R.id.nombreComercio);
        holder.image = (ImageView) rowView.findViewById(R.id.image);

        rowView.setTag(holder);

        /* Set Model values in Holder elements ***/
        holder.titulo.setText(tempValues.getTitle());
        holder.titulo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Title and image taps share one path, so both open the same dialog or list.
                abrirModal(mPosition);
            }
        });
        holder.image.setImageResource(tempValues.getImagen());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                abrirModal(mPosition);
            }
        });
        
        rowView.setOnClickListener(new OnItemClickListener( mPosition ));
        return rowView;
    }
    
    /**
     * Rereads the entry by position at tap time, so the result follows the list as it stands when
     * tapped.
     */
    private void abrirModal(int mPosition) {
        tempValues = (Emergencia) data.get(mPosition);

        // Either a non-blank phone or a non-blank address is enough, and text made only of spaces
        // counts as blank because of trim. For example, the first entry has phone 112 and an empty
        // address, so it opens the dialog.
        if((tempValues.getTelefono() != null && !tempValues.getTelefono().trim().equals("")) ||
                (tempValues.getDireccion() != null && !tempValues.getDireccion().trim().equals(""))
                ) {
            // Uses the manager that holds the host fragment to show the dialog.
            FragmentManager manager = fragment.getFragmentManager();

            ModalFragment sampleDialogFragment = new ModalFragment();

            int style = DialogFragment.STYLE_NO_TITLE;
            // A theme of 0 lets DialogFragment choose its default theme for the given style.
            int theme = 0;
            sampleDialogFragment.setStyle(style, theme);


            // The dialog gets its data only through these three argument keys and must read them
            // under the same names.
            Bundle bundle = new Bundle();
            bundle.putString("telefono", tempValues.getTelefono());
            bundle.putString("titulo", tempValues.getTitle());
            bundle.putString("direccion", tempValues.getDireccion());
            sampleDialogFragment.setArguments(bundle);

            sampleDialogFragment.show(manager, "Sample Fragment");
        } else{
            // Tile titles contain newlines, so newlines become spaces before comparing; for
            // example, Farmacias, newline, de Guardia becomes Farmacias de Guardia and matches. A
            // blank entry with any other title passes both checks and the tap has no effect.
            if(tempValues.getTitle().replaceAll("\n", " ").equals("Farmacias de Guardia")){
                Intent intent = new Intent(fragment.getActivity(), ListaFarmaciasActivity.class);
                // The anterior extra passes the plain, single-line title to the started activity.
                intent.putExtra("anterior", "Farmacias de Guardia");
                fragment.startActivity(intent);
            } else
            if(tempValues.getTitle().replaceAll("\n", " ").equals("Urgencias Centros de Salud")){
                Intent intent = new Intent(fragment.getActivity(), ListaCentrosActivity.class);
                intent.putExtra("anterior", "Urgencias Centros de Salud");
                fragment.startActivity(intent);
            }

        }
    }
    
    @Override
    public void onClick(View v) {
        // Logs at verbose level under the tag DefaultAdapter. The tiles use their own anonymous
        // listeners.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }
    
    /*********
     * Called when Item click in ListView
     ************/
    private class OnItemClickListener  implements View.OnClickListener {
        private int mPosition;
        
        OnItemClickListener(int position){
            mPosition = position;
        }
        
        /**
         * The cast to EmergenciasFragment happens at tap time, not at construction.
         */
        @Override
        public void onClick(View arg0) {
            ((EmergenciasFragment)fragment).onItemClick(mPosition);
        }
    }
    
    /**
     * Declared static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder{
        
        public ImageView image;
        public TextView titulo;
        
    }
}
