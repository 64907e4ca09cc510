/*
 * Adapts the administrators list for the ListView, one row per Usuario showing its name and an
 * icon-font button. Rows whose delegate id is "0" show "Propietario" on the button; other rows'
 * buttons open a popup with Editar (id 1) and Eliminar (id 2). These call
 * AdministradoresActivity.onButtonEditClick or onButtonDeleteClick with the row position, so the
 * hosting Activity must be an AdministradoresActivity. A null or empty list still reports one row,
 * drawn from a placeholder Usuario named "Error".
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Usuario;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

public class AdministradoresAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds one row's name and button views; a new holder is made for every row and stored as the
     * row's tag.
     */
    public static class ViewHolder {

        public TextView titulo;
        public TextView button;

    }

    /*********** Declare Used Variables *********/
    private Activity activity;
    /**
     * The same list object the activity passed in, read by position in getView.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;
    public Resources res;
    protected Usuario tempValues = null;
    protected int index = 0;
    protected Double screenWidth = 0.0, screenHeight = 0.0;

    /**************  CustomAdapter Constructor *****************/
    public AdministradoresAdapter( Activity a, ArrayList d, Resources resLocal ) {

        /********** Take passed values **********/
        activity = a;
        data = d;
        res = resLocal;

        /***********  Layout inflator to call external xml layout () **********/
        inflater = ( LayoutInflater )activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** What is the size of Passed Arraylist Size ************/
    public int getCount() {

        // Never returns 0: a null or empty list counts as 1 row for the placeholder, while 3 items
        // give 3.
        if(data==null)
            return 1;
        return data.size()<=0?1:data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the Usuario at it.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int mPosition,  View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // convertView is overwritten, so every call inflates a new row;
        // AdministradoresActivity.getTotalHeightofListView also calls this with a null
        // convertView.
        View vi = convertView;
        /****** Inflate administrador.xml file for each row *******/
        vi = inflater.inflate(R.layout.administrador, null);

        /****** View Holder Object to contain administrador.xml file elements ******/

        holder = new ViewHolder();
        holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
        holder.button = (TextView) vi.findViewById(R.id.btnClick);

        /************  Set holder as the row's tag ************/
        vi.setTag( holder );

        tempValues = null;
        if(data==null || data.size()<1){
            /************  Placeholder model when there is no data ***********/
            tempValues = new Usuario();
            tempValues.setNombre("Error");
        }
        /******** Take Model Object from ArrayList at Passed Position ******/
        else {
            tempValues = (Usuario)data.get( mPosition );
        }

        /************  Set Model values in Holder elements ***********/
        holder.titulo.setText( tempValues.getNombre() );
        // Loads the Font Awesome typeface and applies it to the button through FontManager, so the
        // button text can render icon glyphs.
        Typeface iconFont = FontManager.getTypeface(activity.getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(vi.findViewById(R.id.btnClick), iconFont);

        // Delegate id "0" marks the owner row built by the activity; that row gets no listener, so
        // the owner cannot be edited or deleted.
        if (tempValues.getDelegado().equals("0")) {
            holder.button.setText("Propietario");
        } else {
            holder.button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The popup is anchored to this row's button and built on each click.
                    PopupMenu popup = new PopupMenu(activity, holder.button);

                    /** Handling the chosen menu item */
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Item ids match the menu.add calls below.
                                case 1:
                                    ((AdministradoresActivity) activity).onButtonEditClick(mPosition);
                                    break;
                                case 2:
                                    ((AdministradoresActivity) activity).onButtonDeleteClick(mPosition);
                                    break;
                            }

                            // The listener reports the item as not consumed.
                            return false;
                        }
                    });

                    /** Creating the menu item */
                    Menu menu = popup.getMenu();
                    menu.add(Menu.NONE, 1, 1, "Editar");
                    menu.add(Menu.NONE, 2, 2, "Eliminar");

                    popup.show();
                }
            });
        }

        // The row click listener stores the position but does nothing on click.
        vi.setOnClickListener(new OnItemClickListener( mPosition ));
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
        }
    }


}
