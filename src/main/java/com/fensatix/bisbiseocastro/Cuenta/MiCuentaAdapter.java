package com.fensatix.bisbiseocastro.Cuenta;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Comercios.Comercio;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

/**
 * Lists Comercio rows for a MiCuentaFragment and forwards row clicks to it by position.
 */
public class MiCuentaAdapter extends BaseAdapter implements View.OnClickListener {

    /*********** Declare Used Variables *********/
    private Fragment fragment;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    protected Comercio tempValues=null;
    protected int i=0;
    private ArrayList data;

    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;

    /*************  MiCuentaAdapter Constructor *****************/
    public MiCuentaAdapter(Fragment fragment, ArrayList d,Resources resources) {

        /********** Take passed values **********/
        this.fragment = fragment;
        data = d;
        res = resources;

        /***********  Layout inflator to call external xml layout () **********************/
        inflater = ( LayoutInflater )this.fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** What is the size of Passed Arraylist Size ************/
    public int getCount() {

        // Null or empty data still reports one row, so a single placeholder row named "Error" is
        // drawn.
        if(data==null || data.size() <= 0){
            return 1;
        } else {
            return data.size();
        }
    }

    /**
     * Returns the position itself, not the Comercio at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        public TextView titulo;
        public TextView button;

    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates a new row and holder.
        ViewHolder holder = new ViewHolder();

        tempValues=null;
        if(data!=null && data.size() >= 1) {
            /************  Set Model values in Holder elements ***********/
            tempValues = ( Comercio ) data.get( position );
        } else {
            tempValues = new Comercio();
            tempValues.setNombreComercio("Error");
        }



        View vi = inflater.inflate(R.layout.lista_mis_comercios, null);
        holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
        holder.button = (TextView) vi.findViewById(R.id.btnClick);

        vi.setTag(holder);

        holder.titulo.setText(tempValues.getNombreComercio());

        Typeface font = FontManager.getTypeface(fragment.getContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(vi.findViewById(R.id.btnClick), font);

        // The id is compared with the text "null", not with a null reference. Matching rows get
        // the dark grey border and white text.
        if(tempValues.getIdComercio().equals("null")){
            vi.findViewById(R.id.cajaGlobal).setBackground(res.getDrawable(R.drawable.boder_primary_grey_dark));
            ((TextView) vi.findViewById(R.id.btnClick)).setTextColor(res.getColor(R.color.white));
            holder.titulo.setTextColor(res.getColor( R.color.white ));
        }

        // The listener captures this row's position. The placeholder row also forwards position 0.
        vi.setOnClickListener(new OnItemClickListener(position));

        return vi;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");

    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener  implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position){
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            // We just need the item position so that we can get item at that position from list
            /****  Call  onItemClick Method inside MiCuentaFragment ****/
            ((MiCuentaFragment) fragment).onItemClick(mPosition);
        }
    }


}
