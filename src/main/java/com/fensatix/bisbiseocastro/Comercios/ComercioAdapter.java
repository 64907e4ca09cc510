/*
 * Binds a list of Comercio objects to ListView rows for two hosts chosen by opt: 1 for the
 * business list in ListaComerciosActivity and 2 for favourites in MisFavoritosActivity. getView
 * inflates a row layout with or without an image, fills a ViewHolder and sets texts, colours and
 * visibility from the listing's text flags. It loads the photo and like icon with Picasso, then
 * wires each button to a callback on the host activity, passing the row position. The listeners
 * cast the activity to the class that matches opt, so the host must be that class. Per-row working
 * state lives in adapter fields that each getView call overwrites: tempValues, the screen size and
 * flag.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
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
import java.util.HashMap;

public class ComercioAdapter extends BaseAdapter implements View.OnClickListener {

    /***********
     * Declare Used Variables
     *********/
    private Activity activity;
    /**
     * This is the caller's own list reference, read again on every getCount and getView. Each
     * element is cast to Comercio, so the list must hold only Comercio objects.
     */
    private ArrayList data;
    /**
     * Held per adapter instance; each constructor sets it from its own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Used in getView to look up the grey colour for unverified listings.
     */
    public Resources res;
    /**
     * The listing bound by the most recent getView call. It is reset to null at the start of each
     * call and stays null for the empty favourites row.
     */
    protected Comercio tempValues = null;
    protected int i = 0;
    /**
     * Left at 0 by the three-argument constructor. In that case rows are filled with data but get
     * no button listeners and no row click handler, and an empty list shows no rows.
     */
    private int opt;
    /**
     * Overwritten from Metodos on each bound row, then used as the image target width and the
     * fallback height.
     */
    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;
    /**
     * Set while binding the like icon: true when the listing is not liked, false when it is. It
     * picks the like or unlike callback. It is only updated when the row layout has an imgLike
     * view.
     */
    protected boolean flag = false;

    /*************
     * Constructor
     *****************/
    public ComercioAdapter(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        activity = a;
        data = d;
        res = resLocal;

        /*********** Layout inflator to call external xml layout () ***********/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public ComercioAdapter(Activity a, ArrayList d, Resources resLocal, int option) {

        /********** Take passed values **********/
        activity = a;
        data = d;
        res = resLocal;
        opt = option;

        /*********** Layout inflator to call external xml layout () ***********/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {

        // An empty list still reports one row, so that favourites (opt 2) can show its empty-state
        // layout. Only opt 2 has that layout; with any other opt an empty list reports no rows.
        if (data.size() <= 0 && opt == 2)
            return 1;
        return data.size();
    }

    /**
     * Returns the position itself rather than the Comercio, so callers must index the data list to
     * get the listing.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself as disabled, so the ListView's own item click never fires. Taps
     * reach OnItemClickListener, which getView sets on each row view.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /******** Depends upon data size called for each row , Create each ListView row *********/
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

        // A fresh holder is filled on every call, because each call inflates a new layout.
        final ViewHolder holder = new ViewHolder();
        // Both branches below replace vi with a newly inflated layout, so a recycled convertView
        // is never reused.
        View vi = convertView;
        tempValues = null;

        // opt 1 = lista de comercios, opt 2 = lista de favoritos
        if (opt == 2 && data.size() < 1) {
            // Reached only when getCount reported its single placeholder row for an empty
            // favourites list, so mPosition is 0 here and no data is read.
            vi = inflater.inflate(R.layout.empty_favoritos, null);
        } else {
            /********** Get each Model object from Arraylist ********/
            tempValues = (Comercio) data.get(mPosition);


            //Si existe imagen cargamos el layout con ImageView.
            final View cv;
            // Example: imagen "null" inflates the comercio layout and holder.imagen stays null. A
            // real image address inflates comercio_imagen and fills holder.imagen. The final cv is
            // captured by the camera listener.
            if ((tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.guia-comercios.example/"))) {
                cv = inflater.inflate(R.layout.comercio, null);
                vi = cv;
            } else {
                cv = inflater.inflate(R.layout.comercio_imagen, null);
                vi = cv;
                holder.imagen = (ImageView) vi.findViewById(R.id.imagen);
            }


            //Obtenemos el tamaño de la pantalla
            screenWidth = Metodos.getScreenWidth(cv.getContext());
            // Measured from the row view's context for each row. They feed the image size
            // calculation below.
            screenHeight = Metodos.getScreenHeight(cv.getContext());


            // Later code null-checks likesNumber, viewsNumber, imgLike, btnLike, viewsImage and
            // imagen, so a layout may omit those. The other views are used directly and must exist
            // in both row layouts.
            holder.nombreComercio = (TextView) vi.findViewById(R.id.nombreComercio);
            holder.direccion = (TextView) vi.findViewById(R.id.direccion);
            holder.telefono = (TextView) vi.findViewById(R.id.telefono);
            holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
            holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
            holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
            holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);
            holder.check = (ImageView) vi.findViewById(R.id.check);
            holder.close = (ImageView) vi.findViewById(R.id.close);
            holder.cajaMasOferta = (LinearLayout) vi.findViewById(R.id.cajaMasOferta);
            holder.cajaPerfil = (LinearLayout) vi.findViewById(R.id.cajaPerfil);
            holder.cajaTelefono = (LinearLayout) vi.findViewById(R.id.cajaTelefono);
            holder.cajaDireccion = (LinearLayout) vi.findViewById(R.id.cajaDireccion);
            holder.btnLike = (LinearLayout) vi.findViewById(R.id.btnLike);
            holder.imgLike = (ImageView) vi.findViewById(R.id.imgLike);
            holder.likesNumber = (TextView) vi.findViewById(R.id.likesNumber);
            holder.viewsNumber = (TextView) vi.findViewById(R.id.viewsNumber);
            holder.viewsImage = (ImageView) vi.findViewById(R.id.viewsImage);


            /************ Set Model values in Holder elements ***********/

            vi.setTag(holder);

            // This is the same test as the layout choice, negated. Only image rows enter, so
            // holder.imagen is non-null here.
            if (!(tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.guia-comercios.example/"))) {
                // Joins the image user and password as user:password and Base64-encodes them into
                // a Basic Authorization header value in a map.
                String credentials = Metodos.getUsuarioImagenes() + ":" + Metodos.getClaveImagenes();
                String base64 = Base64.encodeToString(credentials.getBytes(), Base64.DEFAULT);


                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Basic " + base64);

                //CALCULAMOS EL TAMAÑO DE LA IMAGEN
                Double alto = screenHeight;
                // When ancho is null the sizing block is skipped. alto then keeps screenHeight and
                // the ImageView keeps its layout size.
                if (null != tempValues.getAncho()) {
                    Double ancho_img = (double) 0;
                    // Example: ancho "640" and alto "480" become 640.0 and 480.0. "" or "null"
                    // leaves 0.0, and those values then go to Metodos.calcularHeightImagen.
                    if (!tempValues.getAncho().equals("") && !tempValues.getAncho().equals("null"))
                        ancho_img = (double) Integer.parseInt(tempValues.getAncho());
                    Double alto_img = (double) 0;
                    if (!tempValues.getAlto().equals("") && !tempValues.getAlto().equals("null"))
                        alto_img = (double) Integer.parseInt(tempValues.getAlto());
                    // The computed height is applied to both the ImageView's layout height and the
                    // Picasso resize. The view is also set to the full screen width.
                    alto = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho_img, alto_img);
                    holder.imagen.getLayoutParams().height = alto.intValue();
                    holder.imagen.getLayoutParams().width = screenWidth.intValue();
                }

                // Shows the placeholder drawable while loading. It then resizes to screen width by
                // alto and centre-crops to fill that box.
                Picasso.with(activity)
                        .load(tempValues.getImagen())
                        .placeholder(R.drawable.placeholder)
                        .resize(screenWidth.intValue(), alto.intValue())
                        .centerCrop()
                        .into(holder.imagen);


            }

            if (holder.likesNumber!=null) holder.likesNumber.setText(tempValues.getLikeNumber());
            if (holder.viewsNumber!=null) holder.viewsNumber.setText(tempValues.getViewsNumber());

            // Example: like "1" loads ic_fav_like_3 and sets flag false, so the button calls
            // onUnLikePressed. Any other value loads ic_fav_like_2 and sets flag true, so it calls
            // onLikePressed.
            if (tempValues.getLike().equals("1")) {
                if (holder.imgLike!=null) {
                    Picasso.with(activity)
                        .load(R.mipmap.ic_fav_like_3)
                        .into(holder.imgLike);
                    flag = false;
                }
            } else {
                if (holder.imgLike!=null) {
                    Picasso.with(activity)
                            .load(R.mipmap.ic_fav_like_2)
                            .into(holder.imgLike);
                    flag = true;
                }
            }
            holder.nombreComercio.setText(tempValues.getNombreComercio());
            holder.direccion.setText(tempValues.getDireccion());

            // Trimming makes a phone made only of spaces also show the unavailable text.
            if (tempValues.getTelefono().trim().equals("")) {
                holder.telefono.setText("Teléfono no disponible");
            } else {
                holder.telefono.setText(tempValues.getTelefono());
            }

            //Si el comercio no está verificado ponemos el color en gris
            if (tempValues.getVerificado().equals("0")) {
                // There is no else branch: verified rows keep the layout's default colours. That
                // works because each row is freshly inflated.
                holder.telefono.setTextColor(res.getColor(R.color.gray_medium));
                holder.direccion.setTextColor(res.getColor(R.color.gray_medium));
            }

            //Si está verificado mostramos la imagen de check y ocultamos la de equis; si no mostramos la equis y ocultamos la del check
            if (tempValues.getVerificado().equals("0"))
                {holder.check.setVisibility(View.GONE); holder.close.setVisibility(View.VISIBLE); }
            else
                {holder.check.setVisibility(View.VISIBLE); holder.close.setVisibility(View.GONE); }

            //Si tiene ofertas mostramos la caja de ofertas
            if (!tempValues.getOfertas().equals("0")) holder.cajaMasOferta.setVisibility(View.VISIBLE);
            else {
                //Si el comercio está verificado mostramos la caja de perfil
                if (tempValues.getVerificado().equals("1")) holder.cajaPerfil.setVisibility(View.VISIBLE);
            }


            /******** Set Item Click Listner for LayoutInflater for each row *******/

            if (opt == 1) {

                //BOTONES CÁMARA, TWITTER, WHATSAPP, FACEBOOK
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    // Passes the inflated row view as well as the position. Every opt 1 listener
                    // casts activity to ListaComerciosActivity when tapped.
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonCameraPressed(mPosition, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonFacebookPressed(mPosition);
                    }
                });

                // Without a connection the photo view is hidden. Picasso was still asked to load
                // it above.
                if (!Metodos.isInternetconnected(activity.getApplicationContext())) {
                    if (holder.imagen != null) holder.imagen.setVisibility(View.GONE);

                }

                //ENVIAR A LLAMADA CUANDO PULSAS LA CAJA TELÉFONO
                holder.cajaTelefono.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonPhonePressed(mPosition);
                    }
                });

                //ENVIAR A MAPS CUANDO PULSAS LA CAJA DIRECCION
                holder.cajaDireccion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).onButtonMapsPressed(mPosition);
                    }
                });


                //SOLICITUD VERIFICAR TU COMERCIO
                holder.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListaComerciosActivity) activity).verificarComercio(mPosition);
                    }
                });

                // flag is read here from the adapter field as it stands after this row's like icon
                // was bound.
                if (flag) {
                    if (holder.btnLike!=null) {
                        holder.btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ListaComerciosActivity) activity).onLikePressed(mPosition, flag);
                            }
                        });
                    }
                }else{
                    if (holder.btnLike!=null) {
                        holder.btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ListaComerciosActivity) activity).onUnLikePressed(mPosition, flag);
                            }
                        });
                    }
                }

                // Both the count text and the eye icon lead to the same onViewsPressed callback.
                if (holder.viewsNumber!=null){
                    holder.viewsNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListaComerciosActivity) activity).onViewsPressed(mPosition);
                        }
                    });
                }

                if (holder.viewsImage!=null){
                    holder.viewsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ListaComerciosActivity) activity).onViewsPressed(mPosition);
                        }
                    });
                }


                /********* Set Item Click Listner for LayoutInflater for each row *******/
                vi.setOnClickListener(new OnItemClickListener(mPosition));


            } else if (opt == 2) {
                //BOTONES CÁMARA, TWITTER, WHATSAPP, FACEBOOK
                holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                    // The favourites branch mirrors opt 1 but casts to MisFavoritosActivity. It
                    // differs in how the phone and address taps are wired, shown below.
                    @Override
                    public void onClick(View v) {
                        ((MisFavoritosActivity) activity).onButtonCameraPressed(mPosition, cv);
                    }
                });

                holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MisFavoritosActivity) activity).onButtonTwitterPressed(mPosition);
                    }
                });

                holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MisFavoritosActivity) activity).onButtonWhatsappPressed(mPosition);
                    }
                });

                holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MisFavoritosActivity) activity).onButtonFacebookPressed(mPosition);
                    }
                });

                if (!Metodos.isInternetconnected(activity.getApplicationContext())) {
                    if (holder.imagen != null) holder.imagen.setVisibility(View.GONE);

                    // In favourites, phone and maps taps are attached only when there is no
                    // connection, and they go on the text views rather than on the cajaTelefono
                    // and cajaDireccion boxes.
                    holder.telefono.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MisFavoritosActivity) activity).onButtonPhonePressed(mPosition);
                        }
                    });

                    holder.direccion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MisFavoritosActivity) activity).onButtonMapsPressed(mPosition);
                        }
                    });
                }

                // close is visible only when verificado is "0", so only unverified rows can send
                // this verification request.
                holder.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MisFavoritosActivity) activity).verificarComercio(mPosition);
                    }
                });

                if (flag) {
                    if (holder.btnLike!=null) {
                        holder.btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisFavoritosActivity) activity).onLikePressed(mPosition, flag);
                            }
                        });
                    }
                }else{
                    if (holder.btnLike!=null) {
                        holder.btnLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MisFavoritosActivity) activity).onUnLikePressed(mPosition, flag);
                            }
                        });
                    }
                }

                if (holder.viewsNumber!=null){
                    holder.viewsNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MisFavoritosActivity) activity).onViewsPressed(mPosition);
                        }
                    });
                }

                if (holder.viewsImage!=null){
                    holder.viewsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MisFavoritosActivity) activity).onViewsPressed(mPosition);
                        }
                    });
                }


                /********* Set Item Click Listner for LayoutInflater for each row *******/
                vi.setOnClickListener(new OnItemClickListener(mPosition));


            }
        }

        // Returns either the empty favourites layout or a fully bound row. vi is never null here.
        return vi;
    }

    /**
     * The adapter is itself a click listener, but this handler only writes a verbose log line.
     */
    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {

        /**
         * Each field holds a view looked up in getView. It stays null when the inflated layout
         * lacks that id, as imagen does in the text-only layout.
         */
        public TextView nombreComercio;
        public TextView direccion;
        public TextView telefono;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public ImageView check;
        public ImageView close;
        public LinearLayout cajaMasOferta;
        public LinearLayout cajaPerfil;
        public LinearLayout cajaTelefono;
        public LinearLayout cajaDireccion;
        public LinearLayout btnLike;
        public ImageView imgLike;
        public TextView likesNumber;
        public TextView viewsNumber;
        public ImageView viewsImage;
        public ImageView imagen;

    }

    /*********
     * Called when Item click in ListView
     ************/
    private class OnItemClickListener implements View.OnClickListener {
        /**
         * The position is fixed when the row is bound, so a tap always refers to the index the row
         * had at binding time.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        /**
         * Connectivity is checked at tap time, so an offline tap does nothing. With opt 0 this
         * listener is never attached, and here neither callback would run.
         */
        @Override
        public void onClick(View arg0) {

            //Solo abrimos el detalle si tenemos conexión a internet
            if (Metodos.isInternetconnected(activity.getApplicationContext())) {
                if (opt == 1) {
                    ((ListaComerciosActivity) activity).onItemClick(mPosition);
                } else if (opt == 2) {
                    ((MisFavoritosActivity) activity).onItemClick(mPosition);
                }
            }

        }

    }
}
