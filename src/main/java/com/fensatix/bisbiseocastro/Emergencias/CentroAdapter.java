/*
 * Feeds a list of Centros records into one inflated centros row per entry and sends every tap on a
 * row's controls back to the hosting ListaCentrosActivity by position. The constructor keeps the
 * activity, the list and the resources, and fetches the inflater once. getCount and getView then
 * read that same list by index. getView fills the name, address and phone text, then wires
 * listeners that each call a method on the activity with the row position. The activity must
 * therefore be a ListaCentrosActivity and must resolve the position against its own data.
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

public class CentroAdapter extends BaseAdapter implements View.OnClickListener{
    
    /*********** Declare Used Variables ***********/
    private Activity activity;
    /**
     * Holds the caller's list itself, not a copy. getView casts each element to Centros, so any
     * other element type fails at that cast.
     */
    private ArrayList data;
    /**
     * Per adapter, so each adapter holds one inflater taken from its own activity.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    /**
     * Scratch slot overwritten on every getView call. The listeners capture the position rather
     * than this field, so a later row never changes what an earlier row's taps report.
     */
    protected Centros tempValues=null;
    protected int i=0;
    protected Double screenWidth= 0.0, screenHeight= 0.0;
    
    /*************  Constructor *****************/
    CentroAdapter(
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
        // For three centres this returns 3, and getView is then asked for positions 0 to 2.
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Centros object, so a caller that wants the record
        // must index the list.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if the list is reordered.
        return position;
    }
    
    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        
        /********** Declare View variables ********/
        final ViewHolder holder;
        
        // A new holder and a new row are built on every call without consulting convertView, so
        // each holder belongs to exactly one row view.
        holder = new ViewHolder();
        
        /************  Get each Model object from Arraylist ********************/
        tempValues=null;
        // A position past the end of the list throws IndexOutOfBoundsException here.
        tempValues = (Centros) data.get( mPosition );
        
        /****** Inflate centros.xml for each row *******/
        final View rowView = inflater.inflate(R.layout.centros, null);
        
        holder.nombreComercio = (TextView) rowView.findViewById(R.id.nombreComercio);
        holder.direccion = (TextView) rowView.findViewById(R.id.direccion);
        holder.telefono = (TextView) rowView.findViewById(R.id.telefono);
        holder.btnCamera = (Button) rowView.findViewById(R.id.btnCamera);
        holder.btnTwitter = (Button) rowView.findViewById(R.id.btnTwitter);
        holder.btnFacebook = (Button) rowView.findViewById(R.id.btnFacebook);
        holder.btnWhatsapp = (Button) rowView.findViewById(R.id.btnWhatsapp);
        
        
        // The holder is attached as the row's tag so that code holding the row can reach its child
        // widgets.
        rowView.setTag(holder);
        
        /* Set Model values in Holder elements ***/
        holder.nombreComercio.setText(tempValues.getNombre());
        holder.direccion.setText(tempValues.getDireccion());
        holder.telefono.setText(tempValues.getTelefono());
        
        // The phone must be non-null here because trim is called on it; a phone of " 942 " gives
        // tel:942.
        final String telefonoUri = "tel:"+tempValues.getTelefono().trim();
        
        // Only the camera callback also receives the row view, along with the position.
        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonCameraPressed(mPosition, rowView);
            }
        });
        
        holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonTwitterPressed(mPosition);
            }
        });

        holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonWhatsappPressed(mPosition);
            }
        });
        
        holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonFacebookPressed(mPosition);
            }
        });
        
        // The phone and address texts are clickable too, and report the position to the activity's
        // phone and maps handlers.
        holder.telefono.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonPhonePressed(mPosition);
            }
        });
        
        holder.direccion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((ListaCentrosActivity)activity).onButtonMapsPressed(mPosition);
            }
        });
        
        // Whole-row taps go to the inner listener, which keeps its own copy of the position.
        rowView.setOnClickListener(new OnItemClickListener( mPosition ));
        return rowView;
    }
    
    @Override
    public void onClick(View v) {
        // Logs at verbose level under the tag DefaultAdapter. The row widgets use the anonymous
        // listeners above instead of this method.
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
