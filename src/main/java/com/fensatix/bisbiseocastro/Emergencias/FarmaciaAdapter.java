/*
 * Feeds a list of Farmacia records into one farmacia row per entry and sends every tap on a row's
 * controls back to the hosting ListaFarmaciasActivity by position. The constructor keeps the
 * activity, the list and the resources, and fetches the inflater once. getView reads the record at
 * the requested index and fills the name, address, phone and a two-line schedule, then wires the
 * listeners. Each listener casts the activity at tap time and passes only the position, plus the
 * row view for the camera button, so the activity must resolve the record itself.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

class FarmaciaAdapter extends BaseAdapter implements View.OnClickListener{
    
    /*********** Declare Used Variables ***********/
    private Activity activity;
    /**
     * Holds the caller's list itself, not a copy. getView casts each element to Farmacia, so any
     * other element type fails at that cast.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    /**
     * Scratch slot overwritten on every getView call. The listeners capture the position instead,
     * so a later row never changes an earlier row's taps.
     */
    protected Farmacia tempValues=null;
    protected int i=0;
    protected Double screenWidth= 0.0, screenHeight= 0.0;
    
    /*************  Constructor *****************/
    FarmaciaAdapter(
            Activity a,
            ArrayList d,
            Resources resLocal
            ){
        
        /********** Take passed values **********/
        activity = a;
        data     = d;
        res      = resLocal;
        
        /***********  Layout inflator to call external xml layout () **********************/
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /******** Size of the passed list ************/
    @Override
    public int getCount() {
        
        // An empty list reports zero rows.
        if(data.size()<=0)
            return 0;
        // For four pharmacies this returns 4, and getView is asked for positions 0 to 3.
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Farmacia record, so callers must index the list.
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
        
        // A new holder and a new row are built on every call without consulting convertView, so
        // each holder belongs to one row view.
        holder = new ViewHolder();
        
        /************  Get each Model object from Arraylist ********************/
        tempValues=null;
        // A position past the end of the list throws IndexOutOfBoundsException here.
        tempValues = (Farmacia) data.get( mPosition );
        
        /****** Inflate farmacia.xml for each row *******/
        final View rowView = inflater.inflate(R.layout.farmacia, null);
        
        holder.nombreComercio = (TextView) rowView.findViewById(R.id.nombreComercio);
        holder.direccion = (TextView) rowView.findViewById(R.id.direccion);
        holder.telefono = (TextView) rowView.findViewById(R.id.telefono);
        holder.btnCamera = (Button) rowView.findViewById(R.id.btnCamera);
        holder.btnTwitter = (Button) rowView.findViewById(R.id.btnTwitter);
        holder.btnFacebook = (Button) rowView.findViewById(R.id.btnFacebook);
        holder.btnWhatsapp = (Button) rowView.findViewById(R.id.btnWhatsapp);
        // The horario text is the field this row fills beyond what the centre rows fill.
        holder.horario = (TextView) rowView.findViewById(R.id.horario);
        
        
        // The holder is attached as the row's tag so that code holding the row can reach its
        // widgets.
        rowView.setTag(holder);
        // Joins start and end with a newline so they show on two lines; for example, 09:00 and
        // 22:00 show as 09:00 with 22:00 below it. A null part appears as the text null.
        String textHorario = tempValues.getfDateIn()+"\n"+tempValues.getfDateOut();
        /* Set Model values in Holder elements ***/
        holder.nombreComercio.setText(tempValues.getTitle());
        holder.direccion.setText(tempValues.getDireccion());
        holder.telefono.setText(tempValues.getTelefono());
        holder.horario.setText(textHorario);
        
        // The phone must be non-null here because trim is called on it.
        final String telefonoUri = "tel:"+tempValues.getTelefono().trim();
        
        // Only the camera callback also receives the row view, along with the position.
        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonCameraPressed(mPosition, rowView);
            }
        });
        
        holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonTwitterPressed(mPosition);
            }
        });

        holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonWhatsappPressed(mPosition);
            }
        });
        
        holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonFacebookPressed(mPosition);
            }
        });
        
        // The phone and address texts are clickable too, and report the position to the activity's
        // phone and maps handlers.
        holder.telefono.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonPhonePressed(mPosition);
            }
        });
        
        holder.direccion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaFarmaciasActivity)activity).onButtonMapsPressed(mPosition);
            }
        });
        
        // Whole-row taps go to the inner listener, which keeps its own copy of the position.
        rowView.setOnClickListener(new OnItemClickListener( mPosition ));
        return rowView;
    }
    
    @Override
    public void onClick(View v) {
        // Logs at verbose level under the tag DefaultAdapter. The row widgets use the anonymous
        // listeners above instead.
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
        
        @Override
        public void onClick(View arg0) {
        }
    }
    
    /**
     * Declared static, so holders keep no reference to the adapter.
     */
    public static class ViewHolder{
        
        public ImageView imagen;
        public TextView nombreComercio;
        public TextView direccion;
        public TextView telefono;
        public TextView horario;
        public Button btnFacebook;
        public Button btnTwitter;
        public Button btnCamera;
        public Button btnWhatsapp;
        
    }
}
