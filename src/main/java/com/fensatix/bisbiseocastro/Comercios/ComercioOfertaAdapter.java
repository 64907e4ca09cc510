/*
 * Binds a list of Oferta objects to list rows, inflating a new row for every position. For each
 * offer it picks a text-only or an image layout, loads the picture with Picasso and wires the
 * row's share, camera, like and views buttons. Each press is passed on by position to the host.
 * The host is the ComercioActivity when type is 0, otherwise the FichaComercioFragment given to
 * the second constructor. getView writes tempValues, the screen size and flag on the adapter, then
 * reads them back for the same row, so these fields only describe the last row bound.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Base64;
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
import com.fensatix.bisbiseocastro.Ofertas.Oferta;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComercioOfertaAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The offer currently being bound; getView resets it to null at the start of every call.
     */
    protected Oferta tempValues = null;
    protected int i = 0;
    /**
     * Screen size in pixels, refreshed on every bound row. It sets the width of image requests and
     * is the starting height before any aspect-ratio correction.
     */
    protected Double screenWidth = 0.0;
    protected Double screenHeight = 0.0;
    private Metodos metodo = new Metodos();
    private Activity activity;
    /**
     * Raw list expected to hold Oferta elements, or null entries; each element is cast in getView.
     */
    private ArrayList data;
    public Resources res;
    /**
     * Each instance keeps an inflater from its own activity.
     */
    private LayoutInflater inflater = null;
    private Fragment fragment;
    /**
     * True when the last bound offer is not liked; only then does the row get a like click
     * handler.
     */
    private boolean flag = false;
    /**
     * Selects the callback target: 0 casts the activity to ComercioActivity, any other value casts
     * the fragment to FichaComercioFragment.
     */
    private int type = 0;

    /**
     * Leaves type at 0 and fragment null, so the activity passed here must be a ComercioActivity
     * or button presses fail on the cast.
     */
    public ComercioOfertaAdapter(Activity activityLocal, ArrayList dataLocal, Resources resLocal) {
        activity = activityLocal;
        data = dataLocal;
        res = resLocal;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ComercioOfertaAdapter(Activity activityLocal, ArrayList dataLocal, Resources resLocal, int typeTire, Fragment fragmentLocal) {
        activity = activityLocal;
        data = dataLocal;
        res = resLocal;
        type = typeTire;
        fragment = fragmentLocal;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An empty list still reports one row, so getView is asked for position 0 and shows the empty
     * box layout instead of an empty list.
     */
    public int getCount() {
        if(data.size() <= 0)
            return 1;
        return data.size();
    }

    /**
     * Returns the position itself, not the offer; callers index data on their own.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView comercio;
        public TextView titulo;
        public Button btnCamera;
        public Button btnTwitter;
        public Button btnFacebook;
        public Button btnWhatsapp;
        public LinearLayout btnLike;
        public ImageView imgLike;
        public TextView likesNumber;
        public TextView viewsNumber;
        public ImageView viewsImage;
    }

    /**
     * Never reuses convertView: a row is inflated and its ViewHolder filled on every call, so the
     * holder only serves to tag the view.
     */
    public View getView(final int mPosition, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        tempValues = null;

        // Covers the empty list (size 0 at position 0) and null entries. Both show the caja_null
        // layout and record an error.
        if (data.size() <= mPosition || data.get(mPosition) == null) {
            convertView = inflater.inflate(R.layout.caja_null, null);
            convertView.setTag(holder);
            Exception e=new Exception();
            // The local name shadows the field, hence this.metodo below; stack frame 0 of the new
            // exception is getView itself.
            String metodo = e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String cuerpo = "data.get(position) == null // " + e.getMessage();
            this.metodo.addError("Error en " + metodo, cuerpo, 0);
        }else {
            tempValues = (Oferta) data.get(mPosition);

            // Offers whose image is the literal "null" or the image host's bare root URL get the
            // layout without an ImageView. holder.image stays null for them.
            if (tempValues.getImagen().equals("null") || tempValues.getImagen().equals("http://app.shop.example/"))
                convertView = inflater.inflate(R.layout.oferta, null);
            else {
                // Only this layout fills holder.image, and the image block further down runs only
                // for these same offers.
                convertView = inflater.inflate(R.layout.oferta_imagen, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imagen);
            }
            screenWidth = Metodos.getScreenWidth(convertView.getContext());
            screenHeight = Metodos.getScreenHeight(convertView.getContext());

            holder.comercio = (TextView) convertView.findViewById(R.id.comercio);
            holder.titulo = (TextView) convertView.findViewById(R.id.nombreComercio);
            holder.btnCamera = (Button) convertView.findViewById(R.id.btnCamera);
            holder.btnTwitter = (Button) convertView.findViewById(R.id.btnTwitter);
            holder.btnFacebook = (Button) convertView.findViewById(R.id.btnFacebook);
            holder.btnWhatsapp = (Button) convertView.findViewById(R.id.btnWhatsapp);
            holder.btnLike = (LinearLayout) convertView.findViewById(R.id.btnLike);
            holder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
            holder.likesNumber = (TextView) convertView.findViewById(R.id.likesNumber);
            holder.viewsNumber = (TextView) convertView.findViewById(R.id.viewsNumber);
            holder.viewsImage = (ImageView) convertView.findViewById(R.id.viewsImage);

            convertView.setTag(holder);

            convertView.findViewById(R.id.cajaComercio).setVisibility(View.GONE);

            if (!tempValues.getImagen().equals("null") && !tempValues.getImagen().equals("http://app.shop.example/")) {
                String h = "URL=>" + tempValues.getImagen();
                Double screenize = screenHeight;

                // A match must come after index 0, so only full URLs that contain the image host
                // get the basic-auth treatment; a URL starting with the host text itself does not.
                if (tempValues.getImagen().indexOf("app.shop.example") > 0) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString((Metodos.getUsuarioImagenes() + ":" + Metodos.getClaveImagenes()).getBytes(), Base64.DEFAULT));

                    // With no width the height stays at the full screen height. Empty width or
                    // height strings become 0 before the size is computed; non-numeric text makes
                    // parseInt throw.
                    if (tempValues.getAnchoImagen() != null) {
                        Double width, height;
                        width = !tempValues.getAnchoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : 0;
                        height = !tempValues.getAltoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : 0;
                        // The computed height is applied both to the view's layout params and to
                        // the Picasso resize below, so the decoded bitmap matches the view.
                        screenize = Metodos.calcularHeightImagen(screenWidth, screenHeight, width, height);
                        holder.image.getLayoutParams().height = screenize.intValue();
                        holder.image.getLayoutParams().width = screenWidth.intValue();
                    }

                    // Replaces the process-wide default Authenticator on every bound image row. It
                    // answers with the image credentials only when the requesting host is the
                    // image host, and returns null for any other host.
                    Authenticator.setDefault(new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            if (!"app.shop.example".equals(getRequestingHost()))
                                return null;
                            return new PasswordAuthentication(Metodos.getUsuarioImagenes(),
                                    Metodos.getClaveImagenes().toCharArray());
                        }
                    });

                    // Placeholder shows until the download finishes; centerCrop fills the exact
                    // width by computed-height box without distortion.
                    Picasso.with(activity.getApplicationContext()).load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), screenize.intValue())
                            .centerCrop()
                            .into(holder.image);

                } else if (tempValues.getImagen() != null && !tempValues.getImagen().equals("")) {
                    // Same sizing rule as the authenticated branch, for images served from other
                    // hosts without credentials.
                    if (tempValues.getAnchoImagen() != null) {
                        Double width, height;
                        width = !tempValues.getAnchoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAnchoImagen())) : 0;
                        height = !tempValues.getAltoImagen().equals("") ? Double.valueOf(Integer.parseInt(tempValues.getAltoImagen())) : 0;
                        screenize = Metodos.calcularHeightImagen(screenWidth, screenHeight, width, height);

                        holder.image.getLayoutParams().height = screenize.intValue();
                        holder.image.getLayoutParams().width = screenWidth.intValue();
                    }

                    // Loaded without the Authenticator, and screenize is full screen height when
                    // no width was given.
                    Picasso.with(activity.getApplicationContext()).load(tempValues.getImagen())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), screenize.intValue())
                            .centerCrop()
                            .into(holder.image);
                }else
                    holder.image.setVisibility(View.GONE);
            }

            // The view counters may be missing from a layout, so each is filled only when found.
            if(holder.likesNumber != null)
                holder.likesNumber.setText(tempValues.getLikeNumber());
            if(holder.viewsNumber != null)
                holder.viewsNumber.setText(tempValues.getViewsNumber());

            // A like value of exactly "1" shows the liked icon and clears flag; anything else,
            // including null, shows the unliked icon and sets flag.
            if(tempValues.getLike() != null && tempValues.getLike().equals("1")) {
                if(holder.imgLike != null){
                    Log.e("SET LIKES 1", "|1|");
                    Picasso.with(activity.getApplicationContext()).load(R.mipmap.ic_like)
                            .into(holder.imgLike);
                    flag = false;
                }else
                    Log.e("SET LIKES 1", "|2|");
            }else{
                if(holder.imgLike != null){
                    Log.e("SET LIKES 2", "|1|");
                    Picasso.with(activity.getApplicationContext()).load(R.mipmap.ic_unlike)
                            .into(holder.imgLike);
                    flag = true;
                }else
                    Log.e("SET LIKES 1", "|2|");
            }

            holder.comercio.setText(tempValues.getComercio());
            holder.titulo.setText(tempValues.getTitle());

            // Final copy so the camera callback can hand the whole row view to the host.
            final View cv = convertView;

            // Both branches attach the same set of listeners; they differ only in whether the
            // activity or the fragment receives the call.
            if(type == 0){
                holder.btnCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ComercioActivity) activity).onButtonCameraOfertPressed(mPosition, cv);
                    }
                });
                holder.btnTwitter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ComercioActivity) activity).onButtonTwitterOfertPressed(mPosition);
                    }
                });
                holder.btnWhatsapp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ComercioActivity) activity).onButtonWhatsappOfertPressed(mPosition);
                    }
                });
                holder.btnFacebook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ComercioActivity) activity).onButtonFacebookOfertPressed(mPosition);
                    }
                });
                // Already-liked rows get no like listener here, so tapping them does nothing from
                // this adapter.
                if(flag && holder.btnLike != null) {
                    holder.btnLike.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("SET LIKES flag", "|" + flag + "|");
                            ((ComercioActivity) activity).onLikeOfertasPressed(mPosition);
                        }
                    });
                }
                // viewsImage is assumed present whenever viewsNumber is, and both open the same
                // views callback.
                if(holder.viewsNumber != null) {
                    holder.viewsNumber.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ComercioActivity) activity).onViewsOfertasPressed(mPosition);
                        }
                    });
                    holder.viewsImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ComercioActivity) activity).onViewsOfertasPressed(mPosition);
                        }
                    });
                }
            }else{
                // Fragment-hosted rows: fragment must be a FichaComercioFragment or each press
                // fails on the cast.
                holder.btnCamera.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FichaComercioFragment) fragment).onButtonCameraOfertPressed(mPosition, cv);
                    }
                });
                holder.btnTwitter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FichaComercioFragment) fragment).onButtonTwitterOfertPressed(mPosition);
                    }
                });
                holder.btnWhatsapp.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FichaComercioFragment) fragment).onButtonWhatsappOfertPressed(mPosition);
                    }
                });
                holder.btnFacebook.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FichaComercioFragment) fragment).onButtonFacebookOfertPressed(mPosition);
                    }
                });
                if(flag && holder.btnLike != null) {
                    holder.btnLike.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("SET LIKES flag", "|" + flag + "|");
                            ((FichaComercioFragment) fragment).onLikeOfertasPressed(mPosition);
                        }
                    });
                }
                if(holder.viewsNumber != null) {
                    holder.viewsNumber.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FichaComercioFragment) fragment).onViewsOfertasPressed(mPosition);
                        }
                    });
                    holder.viewsImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FichaComercioFragment) fragment).onViewsOfertasPressed(mPosition);
                        }
                    });
                }
            }

        // Whole-row taps go through this listener; OnItemClickListener picks the target from type
        // itself, so both branches are the same.
        if(type == 0)
            convertView.setOnClickListener(new OnItemClickListener(mPosition));
        else
            convertView.setOnClickListener(new OnItemClickListener(mPosition));
        }

        return convertView;
    }

    /**
     * Disabling every position stops the list from dispatching item clicks, so row taps arrive
     * only through the listeners set on each view.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Keeps the row's position so a tap on the whole row reports which offer was chosen.
     */
    private class OnItemClickListener implements OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if(type == 0)
                ((ComercioActivity) activity).onItemOfertClick(mPosition);
            else
                ((FichaComercioFragment) fragment).onItemOfertClick(mPosition);
        }
    }

    /**
     * The adapter is registered as no view's listener in getView, so this only logs if some other
     * code attaches it.
     */
    @Override
    public void onClick(View v) {
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }
}
