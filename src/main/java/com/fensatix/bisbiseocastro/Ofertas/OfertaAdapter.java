/*
 * Builds one ListView row per Oferta in a list handed over by a fragment, choosing the layout from
 * the item's type and image fields. Each getView call inflates a fresh row, fills it from the
 * Oferta, loads pictures with Picasso sized to the screen, and wires the buttons to callbacks on
 * the owning fragment. That fragment is cast to OfertasFragment. The fields tempValues,
 * screenWidth, screenHeight and flag are overwritten by every getView call, so they only hold
 * meaningful values while a row is being built. An empty list still reports one row, which is
 * drawn from the caja_null placeholder layout.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
 * Every click handler in this adapter casts the stored fragment to OfertasFragment before calling
 * back, so the constructor must be given an OfertasFragment or the first click throws
 * ClassCastException.
 */
class OfertaAdapter extends BaseAdapter implements View.OnClickListener {

    /***********  Declare Used Variables *********/
    private Fragment fragment;
    /**
     * Raw list whose elements are cast to Oferta in getView; null elements are allowed and produce
     * the placeholder row.
     */
    private ArrayList data;
    /**
     * Used to read the colors applied to the noticias_v2 rows.
     */
    public Resources res;
    protected int index = 0;
    /**
     * Each adapter keeps its own inflater, taken from its fragment's activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Oferta of the row currently being built; getView resets it to null first, so it is only
     * valid during that call.
     */
    protected Oferta tempValues = null;
    /**
     * Refreshed from the row's context on every non-placeholder row, then used as the target box
     * for image resizing.
     */
    protected Double screenWidth = 0.0, screenHeight = 0.0;
    /**
     * The screen and image helpers are called statically; this instance only records errors for
     * placeholder rows.
     */
    private Metodos metodo = new Metodos();
    /**
     * Per-row like state: true means not yet liked, which enables the like listener. It is only
     * updated when the row has an imgLike view, so otherwise it keeps the previous row's value.
     */
    protected boolean flag = false;
    /*************  CustomAdapter Constructor *****************/
    OfertaAdapter(Fragment fragment, ArrayList arr, Resources resLocal) {

        /********** Take passed values **********/
        this.fragment = fragment;
        // Keeps the caller's list reference, so changes the caller makes to that list are seen on
        // the next getView.
        data = arr;
        res = resLocal;

        /***********  Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /******** Size of the passed list, at least one row ***********/
    public int getCount() {
        // Example: with size 0 this returns 1, and getView(0) finds data.size() > 0 false and
        // shows caja_null without recording an error.
        if (data.size() <= 0) return 1;
        return data.size();
    }

    /**
     * Returns the boxed position rather than the Oferta; callers wanting the offer must index data
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position, so ids change whenever items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {
        /**
         * Which fields get filled depends on the inflated layout and branch; anything not looked
         * up or absent from that layout stays null, hence the null checks on logo, image, imgLike,
         * likesNumber and viewsNumber further down.
         */
        public ImageView
                imagen,
                mapView,
                logo,
                image,
                imgLike,
                viewsImage;
        public TextView
                autor,
                comercio,
                contenido,
                fecha,
                titulo,
                txtOfertasComercios,
                usuario,
                likesNumber,
                viewsNumber;
        public Button
                btnCamera,
                btnTwitter,
                btnWhatsapp,
                btnFacebook;
        public LinearLayout
                btnLike,
                cajaMasOfertas,
                cajaMasOfertasSub;
    }

    /****** Depends upon data size called for each row , Create each ListView row *****/
    public View getView(final int mPosition, final View convertView, ViewGroup parent) {

        View cv;
        // A new holder and a new inflated view are created on every call, because convertView is
        // never reused; the holder is only read within this call.
        final ViewHolder holder = new ViewHolder();

        /*********** Set Model values in Holder elements ***********/
        tempValues = null;

        // A position past the end of the list, or a null element, falls through to the caja_null
        // row, which also records an error unless the list is empty.
        if (data.size() > mPosition && data.get(mPosition) != null) {

            // A non-Oferta element throws ClassCastException here. getIdTipo must not return null,
            // since equals is called on its result.
            tempValues = (Oferta) data.get(mPosition);
            if (tempValues.getIdTipo().equals("noticias_v2") ) {
                // Inflating with a null parent means the XML root's layout_ parameters are not
                // applied against the list.
                cv = inflater.inflate(R.layout.n_comercio_imagen, null);
                screenWidth =Metodos.getScreenWidth(cv.getContext());
                screenHeight =Metodos.getScreenHeight(cv.getContext());
                Log.e("JJIJIJJI","GTGTGTGTGTGT");
                holder.autor = (TextView) cv.findViewById(R.id.autor);
                holder.logo = (ImageView) cv.findViewById(R.id.logo);
                holder.titulo = (TextView) cv.findViewById(R.id.titulo);
                holder.contenido = (TextView) cv.findViewById(R.id.contenido);
                holder.fecha = (TextView) cv.findViewById(R.id.fecha);
                holder.imagen = (ImageView) cv.findViewById(R.id.imagen);

                holder.cajaMasOfertas = (LinearLayout) cv.findViewById(R.id.cajaMasOfertas);
                holder.txtOfertasComercios = (TextView) cv.findViewById(R.id.txtOfertasComercios);
                holder.cajaMasOfertasSub = (LinearLayout) cv.findViewById(R.id.cajaMasOfertasSub);

                holder.btnCamera = (Button) cv.findViewById(R.id.btnCamera);
                holder.btnTwitter = (Button) cv.findViewById(R.id.btnTwitter);
                holder.btnFacebook = (Button) cv.findViewById(R.id.btnFacebook);
                holder.btnWhatsapp = (Button) cv.findViewById(R.id.btnWhatsapp);


            }else{
                // Either the literal string "null" or the site base address means the item has no
                // picture, so the text-only oferta layout is used and holder.image stays null. A
                // null getImagen would throw here.
                if (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.shop-news.example/")) {

                    cv = inflater.inflate(R.layout.oferta_imagen, null);
                    holder.image = (ImageView) cv.findViewById(R.id.imagen);
                } else {
                    cv = inflater.inflate(R.layout.oferta, null);
                }


                screenWidth =Metodos.getScreenWidth(cv.getContext());
                screenHeight =Metodos.getScreenHeight(cv.getContext());
                holder.comercio = (TextView) cv.findViewById(R.id.comercio);
                holder.titulo = (TextView) cv.findViewById(R.id.nombreComercio);
                holder.btnCamera = (Button) cv.findViewById(R.id.btnCamera);
                holder.btnTwitter = (Button) cv.findViewById(R.id.btnTwitter);
                holder.btnFacebook = (Button) cv.findViewById(R.id.btnFacebook);
                holder.btnWhatsapp = (Button) cv.findViewById(R.id.btnWhatsapp);
                holder.btnLike = (LinearLayout) cv.findViewById(R.id.btnLike);
                holder.imgLike = (ImageView) cv.findViewById(R.id.imgLike);
                holder.likesNumber = cv.findViewById(R.id.likesNumber);
                holder.viewsNumber = cv.findViewById(R.id.viewsNumber);
                holder.viewsImage=cv.findViewById(R.id.viewsImage);

            }
            cv.setTag(holder);

            if (tempValues.getIdTipo().equals("noticias_v2")) {
                if(tempValues.getLogo()!=null && holder.logo!=null){
                    Picasso.with(fragment.getContext())
                            .load(tempValues.getLogo())
                            .into(holder.logo);
                }

                Log.e("AQUI","6");


                holder.autor.setText( tempValues.getAutor());
                holder.fecha.setText( tempValues.getFecha() );
                holder.titulo.setText( tempValues.getTitle() );
                holder.contenido.setText( tempValues.getDescription() );

                // noticias_v2 rows always get this fixed label, with white text on the primary
                // color, regardless of the item.
                holder.txtOfertasComercios.setText("Ver la ficha de este negocio");
                holder.txtOfertasComercios.setTextColor(res.getColor(R.color.white));
                holder.cajaMasOfertasSub.setBackgroundColor(res.getColor(R.color.colorPrimary));

                // Tapping the box calls onButtonOfertasPressed with this row's position, captured
                // as a final parameter.
                holder.cajaMasOfertas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonOfertasPressed(mPosition);
                    }
                });
                if (holder.logo != null) Picasso.with(fragment.getContext()).load(tempValues.getLogo()).into(holder.logo);
                // Only this exact address hides the picture; any other value is handed to Picasso.
                if (!tempValues.getImagen().equals("https://app.shop-news.example")) {
                    Double heightImagen = screenHeight;
                    // When no width is given, the image keeps its XML size and Picasso resizes to
                    // the full screen width and height.
                    if (tempValues.getAnchoImagen() != null) {

                        Double anchoImagen = 0.0;
                        // Empty strings become 0.0; any non-numeric text throws
                        // NumberFormatException. Example: "800" and "600" give 800.0 and 600.0,
                        // which go with the screen size to calcularHeightImagen, and its result is
                        // truncated by intValue for the view height.
                        if (!tempValues.getAnchoImagen().equals("")) anchoImagen = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                        Double altoImagen = 0.0;
                        if (!tempValues.getAltoImagen().equals("")) altoImagen = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));

                        heightImagen = Metodos.calcularHeightImagen(screenWidth,screenHeight,anchoImagen,altoImagen);
                        holder.imagen.getLayoutParams().height = heightImagen.intValue();
                        holder.imagen.getLayoutParams().width = screenWidth.intValue();

                    }

                    // resize plus centerCrop makes the bitmap fill exactly the screenWidth by
                    // heightImagen box; the placeholder drawable shows while loading.
                    Picasso.with(fragment.getContext())
                            .load(tempValues.getImagen())
                            .placeholder (R.drawable.placeholder)
                             .resize (screenWidth.intValue(), heightImagen.intValue())
                             .centerCrop()
                            .into(holder.imagen);
                } else {
                    holder.imagen.setVisibility(View.GONE);
                }

                // An empty title hides the view; a null title would throw.
                if (tempValues.getTitle().equals("")) {
                    holder.titulo.setVisibility(View.GONE);
                }

                // final copy of the row view for the listeners
                final View rowView = cv;
                // The camera handler also receives the row view; the other share buttons pass only
                // the position.
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonCameraPressed(mPosition,rowView);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonFacebookPressed(mPosition);
                    }
                });

            } else {

                // Same no-picture test as at layout selection, so holder.image is non-null
                // whenever this block runs.
                if (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.shop-news.example/")) {

                    // An empty URL hides the image view instead of loading it.
                    if (tempValues.getImagen() != null && !tempValues.getImagen().equals("")) {
                        Double heightImagen = screenHeight;
                        if (tempValues.getAnchoImagen() != null) {

                            Double anchoImagen = 0.0;
                            if (!tempValues.getAnchoImagen().equals("")) anchoImagen = Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen()));
                            Double altoImagen = 0.0;
                            if (!tempValues.getAltoImagen().equals("")) altoImagen = Double.valueOf(Integer.parseInt(tempValues.getAltoImagen()));

                            heightImagen = Metodos.calcularHeightImagen(screenWidth,screenHeight,anchoImagen,altoImagen);
                            holder.image.getLayoutParams().height = heightImagen.intValue();
                            holder.image.getLayoutParams().width = screenWidth.intValue();
                        }

                        Picasso.with(fragment.getContext())
                                .load(tempValues.getImagen())
                                .placeholder(R.drawable.placeholder)
                                .resize(screenWidth.intValue(), heightImagen.intValue())
                                .centerCrop()
                                .into(holder.image);


                    } else {
                        holder.image.setVisibility(View.GONE);
                    }
                }

                // Only the layouts that define these counters fill them.
                if (holder.likesNumber != null) {

                    holder.likesNumber.setText(tempValues.getLikeNumber());
                }
                if (holder.viewsNumber != null) {
                    holder.viewsNumber.setText(tempValues.getViewsNumber());
                }

                // "1" means already liked: the filled icon is shown and flag is cleared, so no
                // like listener is attached. Any other value shows the empty icon and enables
                // liking. A null getLike throws.
                if(tempValues.getLike().equals("1")){
                    if (holder.imgLike!=null){
                        Picasso.with(fragment.getContext()).load(R.mipmap.ic_like).into(holder.imgLike);
                        flag = false;
                    }


                }else{
                    if (holder.imgLike!=null){


                        Picasso.with(fragment.getContext()).load(R.mipmap.ic_unlike).into(holder.imgLike);
                        flag = true;
                    }
                }


                holder.comercio.setText(tempValues.getComercio());
                holder.titulo.setText(tempValues.getTitle());

                // final copy of the row view for the listeners
                final View rowView = cv;
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonCameraPressed(mPosition,rowView);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OfertasFragment)fragment).onButtonFacebookPressed(mPosition);
                    }
                });

                // Because the row is freshly inflated, there is no earlier listener to remove;
                // liked rows simply end up with none.
                if(flag && holder.btnLike!=null){
                    holder.btnLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasFragment)fragment).onLikePressed(mPosition);
                        }
                    });
                }
                // The view count and its icon both call onViewsPressed. viewsImage is assumed
                // present whenever viewsNumber is.
                if(holder.viewsNumber!=null){
                    holder.viewsNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasFragment)fragment).onViewsPressed(mPosition);
                        }
                    });
                    holder.viewsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OfertasFragment)fragment).onViewsPressed(mPosition);
                        }
                    });
                }
            }

            /******** Set Item Click Listner for LayoutInflater for each row *******/
            OnItemClickListener item = new OnItemClickListener(mPosition);
            // A tap anywhere on the row, outside the buttons, calls onItemClick with the position
            // stored in the listener.
            cv.setOnClickListener(item);
        } else {
            // Reached for a position beyond the list or a null element, including the single row
            // getCount reports for an empty list.
            cv = inflater.inflate(R.layout.caja_null, null);
            cv.setTag(holder);
            // The exception is created only to read its stack trace. Element 0 is this getView
            // call, so metodoClase reads "Error en" followed by this class name and "(getView)".
            // getMessage is null for a no-argument exception, so the description ends in "null".
            Exception e = new Exception();
            String metodoClase = "Error en " + e.getStackTrace()[0].getClassName() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String descripcionError = "data.get(position) == null // " + e.getMessage();
            // Skipped for an empty list, so the expected placeholder row from getCount is not
            // reported.
            if (!data.isEmpty()) metodo.addError(metodoClase,descripcionError,0);
            return cv;
        }

        return cv;

    }

    /**
     * Holds its own copy of the position, so each row reports its own index rather than that of
     * the last row built.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int mPosition) {
            this.mPosition = mPosition;
        }

        @Override
        public void onClick(View arg0) {
            ((OfertasFragment)fragment).onItemClick(mPosition);
        }
    }

    /**
     * Only writes a verbose log line; row and button clicks go through the listeners set in
     * getView.
     */
    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

}
