/*
 * Fills a ListView with one row per Oferta taken from a caller-supplied list, using a text-only
 * layout or an image layout depending on the offer's image value. Each getView call inflates a
 * fresh row and ignores convertView. It then sizes the image from the screen dimensions and the
 * offer's stored width and height, loads the image through Picasso and sets the shop name and
 * title. Clicks are wired to a per-row listener that keeps its position but currently does
 * nothing. The adapter shares the tempValues and screen size fields across calls, and each call
 * overwrites them.
 */
package com.fensatix.bisbiseocastro.Ofertas;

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

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfertaActivityAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Per adapter, so each adapter holds one inflater taken from its own activity.
     */
    private LayoutInflater inflater;
    Activity activity;
    public Resources res;
    protected Oferta tempValues = null;
    protected int i = 0;
    /**
     * A raw list whose elements getView casts to Oferta, so any other element type throws
     * ClassCastException when its row is drawn.
     */
    private ArrayList data;
    /**
     * Overwritten on every getView from the row's context, so the values always reflect the latest
     * row built.
     */
    protected Double screenWidth = 0.00;
    protected Double screenHeight = 0.00;
    public static class ViewHolder {
        public TextView titulo;
        public Button btnVerMas;
        public Button btnFacebook;
        public Button btnTwitter;
        public Button btnWhatsapp;
        public Button btnCamera;
        public ImageView image;
        public TextView comercio;
    }

    public OfertaActivityAdapter(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        data = d;
        res = resLocal;
        activity = a;
        /***********  Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // Both branches return data.size() for any list the caller gives, including an empty one,
        // which gives 0.
        if (data.size() <= 0)
            return 0;
        else
            return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Oferta, so callers must index data
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;
        // A new holder is made for every row, and it is of the ViewHolder type nested in
        // OfertaAdapter, not this class's own ViewHolder.
        OfertaAdapter.ViewHolder holder = new OfertaAdapter.ViewHolder();

        /****** Create the view based on the values set for each position ***/

        /***** Get each Model object from Arraylist ********/
        tempValues = null;
        tempValues = (Oferta) data.get(position);

        // This check and the one before the image block must agree. The image layout is the only
        // one that sets holder.image, and the sizing code uses it.
        if (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.sample.example/")) {
            vi = inflater.inflate(R.layout.oferta, null);
        } else {
            vi = inflater.inflate(R.layout.oferta_imagen, null);
            holder.image = (ImageView) vi.findViewById(R.id.imagen);
        }

        // Screen size is read after inflation because it needs the row's context, and the sizing
        // step below depends on it.
        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());

        holder.comercio = (TextView) vi.findViewById(R.id.comercio);
        holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);

        holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
        holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
        holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
        holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);

        vi.setTag(holder);

        if (!(tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.sample.example/"))) {

            // Starts at the full screen height, which is kept when anchoImagen is null. Picasso
            // then resizes the image to screen width by screen height.
            Double height = screenHeight;
            if(tempValues.getAnchoImagen()!=null){
                // An empty string is taken as 0. Once anchoImagen is non-null, altoImagen must
                // also be non-null, or equals throws.
                Double ancho = !tempValues.getAnchoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : Double.valueOf(0);
                Double alto = !tempValues.getAltoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : Double.valueOf(0);
                height = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                // Forces the ImageView to the full screen width and the computed height, so the
                // view and the Picasso resize below use the same box.
                holder.image.getLayoutParams().height = height.intValue();
                holder.image.getLayoutParams().width = screenWidth.intValue();
            }
            if(tempValues.getImagen() != null && !tempValues.getImagen().isEmpty()) {
                Picasso.with(activity)
                        .load(tempValues.getImagen())
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), height.intValue())
                        .centerCrop()
                        .into(holder.image);
            }
        }

        holder.comercio.setText(tempValues.getComercio());
        holder.titulo.setText(tempValues.getTitle());

        // Each row gets its own listener that carries its position, replacing any listener set
        // before.
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * Stored so a click can be tied to its row. The click handler leaves it unused.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
        }
    }
}
