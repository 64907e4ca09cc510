/*
 * Builds the rows of a list of Oferta items, choosing one of four layouts per row and wiring each
 * row's buttons back to the hosting OfertasActivity. getCount never reports fewer than one row, so
 * an empty list still shows a single placeholder row inflated from caja_null. For real items,
 * getView takes one of two branches: items whose idTipo is "noticias_v2" get the n_comercio_imagen
 * layout, and the rest get oferta or oferta_imagen depending on their imagen value. Every row is
 * inflated afresh with a new ViewHolder, and every click listener captures the row position and
 * forwards it to a callback on the activity. The screen size and the like flag live in fields that
 * each getView call overwrites.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The adapter's own onClick only logs; row clicks go through the OnItemClickListener instances
 * created in getView.
 */
public class OfertaAdapterActivity extends BaseAdapter implements OnClickListener {
    /**
     * Used to obtain the inflater and as the target of every click callback, where it is cast to
     * OfertasActivity; any other Activity type fails with a ClassCastException only when a click
     * happens.
     */
    private Activity activity;
    /**
     * Raw list whose elements getView casts to Oferta; a null element or a position past the end
     * renders the placeholder row instead.
     */
    private ArrayList data;
    /**
     * Per instance, so each adapter inflates with the Activity passed to its own constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Used only to look up the white and colorPrimary colours applied to the noticias_v2 row.
     */
    public Resources res;
    /**
     * The item of the row being bound: getView sets it to null first and then to
     * data.get(position), so it only reflects the last row rendered.
     */
    protected Oferta tempValues = null;
    protected int i = 0;
    /**
     * Recomputed from the inflated view's context on every non-placeholder row; the width becomes
     * the image width, and the height is the image height whenever the item has no anchoImagen.
     */
    protected Double screenWidth = 0.0, screenHeight = 0.0;
    /**
     * Used only to record the placeholder-row error through addError.
     */
    private Metodos metodo = new Metodos();
    /**
     * Set while binding an oferta row: false when the item's like is "1", true otherwise, and the
     * like listener is attached only when it is true. Because it is a field and is written only
     * when imgLike exists, a row without imgLike reads the value left by the row bound before it.
     */
    protected boolean flag = false;


    /*************  Adapter Constructor *****************/
    OfertaAdapterActivity(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        activity = a;
        // Stored by reference, so the adapter reads the caller's own list rather than a copy.
        data = d;
        res = resLocal;

        /***********  Layout inflator to call external xml layout **********************/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /******** Size of the passed ArrayList (at least 1, to show the empty row) ************/
    public int getCount() {

        // Example: an empty list gives a count of 1, so getView(0) is called, finds 0 >=
        // data.size() and inflates the caja_null placeholder.
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Oferta stored there.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position itself, so ids shift when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {

        /**
         * Which fields get filled depends on the layout. The noticias_v2 branch fills autor, logo,
         * titulo, contenido, fecha, imagen, cajaMasOfertas, cajaMasOfertasSub, txtOfertasComercios
         * and the four share buttons. The oferta branch fills comercio, titulo, the share buttons
         * and the like and views views, plus image for oferta_imagen only. usuario and mapView are
         * never filled, and every unfilled field stays null.
         */
        public TextView usuario;
        public TextView titulo;
        public TextView contenido;
        public TextView comercio;
        public TextView autor;
        public TextView fecha;
        public ImageView mapView;
        public ImageView image;
        public TextView likesNumber;
        public ImageView imgLike;
        public TextView viewsNumber;
        public ImageView viewsImage;
        public LinearLayout btnLike;
        public Button btnCamera;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public Button btnTwitter;
        public ImageView imagen;
        public ImageView logo;
        public TextView txtOfertasComercios;
        public LinearLayout cajaMasOfertas;
        public LinearLayout cajaMasOfertasSub;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused: every branch below replaces vi with a freshly inflated
        // layout.
        View vi = convertView;
        ViewHolder holder;

        holder = new ViewHolder();

        tempValues = null;

        // The size check runs first, so data.get is never called with an out-of-range position.
        if (data.size() <= position || data.get(position) == null) {

            vi = inflater.inflate(R.layout.caja_null, null);
            vi.setTag(holder);

            // The exception is never thrown; it exists only to read the current method name from
            // its first stack frame. It has no message, so the logged text ends in "// null".
            Exception e = new Exception();
            String error  = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String mensajeError  = "data.get(position) == null // " +  e.getMessage();

            // This row gets no item click listener, because that listener is attached only in the
            // else branch.
            metodo.addError(error, mensajeError, 0);
        }
        else {
            /***** Get each Model object from Arraylist ********/
            tempValues = (Oferta) data.get(position);

            // The layout choice here and the binding further down test idTipo the same way; if the
            // two tests differ, the binding code will look up holder fields that this layout left
            // null.
            if (tempValues.getIdTipo().equals("noticias_v2")) {
                vi = inflater.inflate(R.layout.n_comercio_imagen, null);
                screenWidth = Metodos.getScreenWidth(vi.getContext());
                screenHeight  = Metodos.getScreenHeight(vi.getContext());

                Log.e("JJIJIJJI", "GTGTGTGTGTGT");

                holder.autor  = (TextView) vi.findViewById(R.id.autor);
                holder.logo  = (ImageView) vi.findViewById(R.id.logo);
                holder.titulo  = (TextView) vi.findViewById(R.id.titulo);
                holder.contenido  = (TextView) vi.findViewById(R.id.contenido);
                holder.fecha  = (TextView) vi.findViewById(R.id.fecha);
                holder.imagen  = (ImageView) vi.findViewById(R.id.imagen);
                holder.cajaMasOfertas  = (LinearLayout) vi.findViewById(R.id.cajaMasOfertas);
                holder.txtOfertasComercios  = (TextView) vi.findViewById(R.id.txtOfertasComercios);
                holder.cajaMasOfertasSub  = (LinearLayout) vi.findViewById(R.id.cajaMasOfertasSub);

                holder.btnCamera 		= (Button) 		vi.findViewById(R.id.btnCamera);
                holder.btnTwitter 		= (Button) 		vi.findViewById(R.id.btnTwitter);
                holder.btnFacebook 		= (Button) 		vi.findViewById(R.id.btnFacebook);
                holder.btnWhatsapp 		= (Button) 		vi.findViewById(R.id.btnWhatsapp);
            }
            else {
                // An imagen equal to the literal string "null" or exactly this URL gets the
                // text-only oferta layout and leaves holder.image null; any other value, including
                // "", gets oferta_imagen.
                if (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.ofertas-local.example/"))
                    vi = inflater.inflate(R.layout.oferta, null);
                else {
                    vi = inflater.inflate(R.layout.oferta_imagen, null);
                    holder.image 			= (ImageView) 	vi.findViewById(R.id.imagen);
                }

                screenWidth = Metodos.getScreenWidth(vi.getContext());
                screenHeight  = Metodos.getScreenHeight(vi.getContext());

                holder.comercio 		= (TextView) 	vi.findViewById(R.id.comercio);
                holder.titulo 			= (TextView) 	vi.findViewById(R.id.nombreComercio);

                holder.btnCamera 		= (Button) 		vi.findViewById(R.id.btnCamera);
                holder.btnTwitter 		= (Button) 		vi.findViewById(R.id.btnTwitter);
                holder.btnFacebook 		= (Button) 		vi.findViewById(R.id.btnFacebook);
                holder.btnWhatsapp 		= (Button) 		vi.findViewById(R.id.btnWhatsapp);
                holder.btnLike 			= (LinearLayout) 	vi.findViewById(R.id.btnLike);
                holder.imgLike 			= (ImageView) 	vi.findViewById(R.id.imgLike);
                holder.likesNumber 		= (TextView) 	vi.findViewById(R.id.likesNumber);
                holder.viewsNumber 		= (TextView) 	vi.findViewById(R.id.viewsNumber);
                holder.viewsImage 		= (ImageView)   vi.findViewById(R.id.viewsImage);

                vi.setTag(holder);
            }


            // Same test as the layout choice, so the holder fields used below are the ones the
            // noticias_v2 branch filled.
            if (tempValues.getIdTipo().equals("noticias_v2")) {
                if (tempValues.getLogo() != null && holder.logo != null)
                    Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);

                Log.e("AQUI", "6");
                holder.autor.setText(tempValues.getAutor());
                holder.fecha.setText(tempValues.getFecha());
                holder.titulo.setText(tempValues.getTitle());
                holder.contenido.setText(tempValues.getDescription());
                holder.txtOfertasComercios.setText("Ver la ficha de este negocio");
                holder.txtOfertasComercios.setTextColor(res.getColor(R.color.white));

                holder.cajaMasOfertasSub.setBackgroundColor(res.getColor(R.color.colorPrimary));

                // position is final and captured, so the click reports the row this view was built
                // for.
                holder.cajaMasOfertas.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        ((OfertasActivity) activity).onButtonOfertasPressed(position);

                    }
                });

                Picasso.with(activity).load(tempValues.getLogo()).into(holder.logo);

                // Any value other than these exact URLs is loaded. The image view is hidden only on
                // an exact match.
                if (!tempValues.getImagen().equals("https://app.ofertas-local.example") && !tempValues.getImagen().equals("http://app.ofertas-local.example/")) {

                    // Defaults to the full screen height when the item has no anchoImagen; in that
                    // case the layout params keep the layout's own size, and Picasso resizes to
                    // screen width by screen height.
                    Double heightImagen = screenHeight;
                    if (tempValues.getAnchoImagen() != null) {
                        // An empty string becomes 0.0, while non-numeric text makes
                        // Integer.parseInt throw NumberFormatException.
                        Double anchoImagen  = (!tempValues.getAnchoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : 0.0;
                        Double altoImagen  = (!tempValues.getAltoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : 0.0;

                        // The computed height sizes the ImageView and is also Picasso's resize
                        // target, so the view and the decoded bitmap share one box.
                        heightImagen  = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);
                        holder.imagen.getLayoutParams().height = heightImagen.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();
                    }

                    // resize followed by centerCrop scales the image to cover the screenWidth by
                    // heightImagen box and crops whatever overflows; the placeholder shows until
                    // loading finishes.
                    Picasso.with(activity)
                            .load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), heightImagen.intValue())
                            .centerCrop()
                            .into(holder.imagen);
                } else {
                    holder.imagen.setVisibility(View.GONE);
                }

                if (tempValues.getTitle().equals(""))
                    holder.titulo .setVisibility(View.GONE);

                // The camera callback receives the whole row view, not just the button.
                final View cv = vi;
                holder.btnCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonCameraPressed(position, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonTwitterPressed(position);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonWhatsappPressed(position);
                    }
                });

                holder.btnFacebook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonFacebookPressed(position);
                    }
                });
            } else {
                // Same test as the layout choice, so inside this block holder.image was set from
                // oferta_imagen.
                if (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.ofertas-local.example/")) {

                    // Example: an imagen of "" passes both tests above and inflates oferta_imagen,
                    // and the image is then hidden here instead of loaded.
                    if (tempValues.getImagen()  == null || tempValues.getImagen() .equals("")) {
                        holder.image.setVisibility(View.GONE);
                    } else {

                        Double heightImagen = screenHeight;
                        if (tempValues.getAnchoImagen() != null) {
                            Double anchoImagen  = (!tempValues.getAnchoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : 0.0;
                            Double altoImagen  = (!tempValues.getAltoImagen().equals("")) ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : 0.0;

                            heightImagen  = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);

                            holder.image.getLayoutParams().height = heightImagen.intValue();
                            holder.image.getLayoutParams().width = screenWidth.intValue();
                        }

                        Picasso.with(activity)
                                .load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), heightImagen.intValue())
                                .centerCrop()
                                .into(holder.image);
                    }

                }

                if (holder.likesNumber  != null)
                    holder.likesNumber.setText(tempValues.getLikeNumber());

                if (holder.viewsNumber  != null)
                    holder.viewsNumber.setText(tempValues.getViewsNumber());

                // Example: a like of "1" shows ic_like and clears flag, so no like listener is
                // attached below; "0" or any other value shows ic_unlike and sets flag.
                if (tempValues.getLike().equals("1")) {
                    if (holder.imgLike  != null) {
                        Picasso.with(activity).load(R.mipmap.ic_like).into(holder.imgLike);
                        flag = false;
                    }
                } else {
                    if (holder.imgLike  != null) {
                        Picasso.with(activity).load(R.mipmap.ic_unlike).into(holder.imgLike);
                        flag = true;
                    }
                }

                // comercio and titulo are used without null checks, so both oferta layouts must
                // contain the comercio and nombreComercio views.
                holder.comercio.setText(tempValues.getComercio());
                holder.titulo.setText(tempValues.getTitle());

                final View cv = vi;
                holder.btnCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonCameraPressed(position, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonTwitterPressed(position);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonWhatsappPressed(position);
                    }
                });
                holder.btnFacebook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasActivity) activity).onButtonFacebookPressed(position);
                    }
                });

                // Only rows not yet liked get a listener, and it always passes true to
                // onLikePressed; a liked row's btnLike has no listener, since the view was freshly
                // inflated.
                if (flag && holder.btnLike  != null) {
                    holder.btnLike.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasActivity) activity).onLikePressed(position, true);
                        }
                    });
                }

                // The views count and its icon open the same callback; viewsImage is used without
                // its own check and must exist whenever viewsNumber does.
                if (holder.viewsNumber  != null) {
                    holder.viewsNumber.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasActivity) activity).onViewsPressed(position);
                        }
                    });
                    holder.viewsImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasActivity) activity).onViewsPressed(position);
                        }
                    });
                }
            }

            /******** Set Item Click Listner for LayoutInflater for each row *******/
            vi.setOnClickListener(new OnItemClickListener(position));
        }

        return vi;

    }

    @Override
    public void onClick(View v) {
        // Only writes a verbose log line.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ***********/
    private class OnItemClickListener implements OnClickListener {
        /**
         * Fixed when the listener is created, so each row's listener reports its own row.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        /**
         * Forwards to OfertasActivity.onItemClick, so the activity must be of that type.
         */
        @Override
        public void onClick(View arg0) {

            ((OfertasActivity) activity).onItemClick(mPosition);
        }
    }
}
