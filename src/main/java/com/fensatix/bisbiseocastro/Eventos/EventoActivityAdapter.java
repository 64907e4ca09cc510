/*
 * Binds a list of Evento objects to list rows for MisEventosActivity, which every click handler
 * casts the activity to. A placeholder layout covers an empty list, a null entry or an entry
 * without title. Other rows use a layout with or without an image, then fill text, dates, the
 * user's logo, an optional static map and a status box. Clicks on the map, share buttons, upload
 * button and row go back to the activity with the row position. The row fields below are shared
 * state that each getView call overwrites.
 */
package com.fensatix.bisbiseocastro.Eventos;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.fensatix.bisbiseocastro.Cuenta.MisEventosActivity;
import com.fensatix.bisbiseocastro.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class EventoActivityAdapter extends BaseAdapter implements View.OnClickListener {
    public Resources res;
    /**
     * tempValues, latitud, longitud and the screen sizes are overwritten at the start of each
     * getView call and only describe the row being built.
     */
    protected Evento tempValues=null;
    protected int i=0;
    protected Double screenWidth=0.0, screenHeight=0.0;
    protected String latitud=null, longitud=null;
    private Activity activity;
    /**
     * Elements are cast to Evento in getView; null elements are allowed and render as the
     * placeholder.
     */
    private ArrayList data;
    /**
     * Each adapter instance keeps its own inflater.
     */
    private LayoutInflater inflater=null;

    public EventoActivityAdapter(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        activity = a;
        data=d;
        res = resLocal;
        /***********  Layout inflator to call external xml layout () ***********/
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /********* What is the size of Passed Arraylist Size ************/
    @Override
    public int getCount() {

        // An empty list still reports one row so getView can show the "no content" layout instead
        // of a blank list.
        if(data.size()<=0)
            return 1;
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Evento.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder {

        /**
         * getView builds a new holder each call and stores it as the row tag, but never reads a
         * tag back.
         */
        public TextView titulo, usuario, description, pubDate, iniDate, finDate;
        public Button btnCamera, btnFacebook, btnTwitter, btnWhatsapp;
        public ImageView logo;
        public ImageView image;
        public ImageView mapView;
        public LinearLayout cajaValidacion;
    }

    /******** Depends upon data size called for each row , Create each ListView row *****/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is always replaced by a freshly inflated layout, so no state from a recycled
        // row carries over.
        View vi = convertView;
        ViewHolder holder = new ViewHolder();
        tempValues=null;

        if(data.size() < 1) {
            vi = inflater.inflate(R.layout.sin_contenido, null);
            holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
            vi.setTag(holder);
            return vi;
        }else{
            if(data.get(position) == null){
                vi = inflater.inflate(R.layout.sin_contenido, null);
                holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                vi.setTag(holder);
                return vi;

            }else{
                tempValues = (Evento) data.get(position);
                if(tempValues.getTitle() == null){
                    vi = inflater.inflate(R.layout.sin_contenido, null);
                    holder.titulo = (TextView) vi.findViewById(R.id.nombreComercio);
                    vi.setTag(holder);
                    return vi;

                }else {
                    // The string "null" marks an event without image and selects the text-only
                    // layout; getImage must not be null.
                    if (tempValues.getImage().equals("null")) {
                        vi = inflater.inflate(R.layout.evento, null);

                    } else {
                        vi = inflater.inflate(R.layout.evento_imagen, null);
                        holder.image = (ImageView) vi.findViewById(R.id.imagen);

                    }
                }
            }
        }

        screenWidth = Metodos.getScreenWidth(vi.getContext());
        screenHeight = Metodos.getScreenHeight(vi.getContext());
        holder.titulo=(TextView)vi.findViewById(R.id.nombreComercio);
        holder.usuario=(TextView)vi.findViewById(R.id.usuario);
        holder.logo=(ImageView)vi.findViewById(R.id.logo);
        holder.description=(TextView)vi.findViewById(R.id.contenido);
        holder.pubDate=(TextView)vi.findViewById(R.id.fecha);
        holder.iniDate=(TextView)vi.findViewById(R.id.fDesde);
        holder.finDate=(TextView)vi.findViewById(R.id.fHasta);
        holder.btnCamera = (Button) vi.findViewById(R.id.btnCamera);
        holder.btnTwitter = (Button) vi.findViewById(R.id.btnTwitter);
        holder.btnFacebook = (Button) vi.findViewById(R.id.btnFacebook);
        holder.btnWhatsapp = (Button) vi.findViewById(R.id.btnWhatsapp);
        holder.cajaValidacion = (LinearLayout) vi.findViewById(R.id.cajaValidacion);
        // Coordinates count as missing when either is null or the text "null"; the map view is
        // hidden here and latitud/longitud are cleared for the map step below.
        if(tempValues.getLatitud()==null || tempValues.getLongitud()==null || tempValues.getLatitud().equals("null") || tempValues.getLongitud().equals("null")) {
            holder.mapView=(ImageView)vi.findViewById(R.id.mapView);
            latitud=null;
            longitud=null;
            holder.mapView.setVisibility(View.GONE);
        }else{
            holder.mapView=(ImageView)vi.findViewById(R.id.mapView);
            latitud=tempValues.getLatitud();
            longitud=tempValues.getLongitud();
        }
        vi.setTag(holder);

        String mPath;
        String mHeightImage;
        String mWidthImage;
            mPath = tempValues.getImage();
            // The image value is tried first as a local file path; otherwise it is treated as a
            // URL.
            File imgFile = new  File(mPath);

            if(imgFile.exists()){

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Decodes at half width and height to save memory, e.g. a 1200×800 file gives
                // 600×400, which keeps the aspect ratio used for the height.
                bmOptions.inSampleSize = 2;
                Bitmap bm = null;
                Double myHeight = screenHeight;

                try {
                    // An OutOfMemoryError leaves myHeight at the screen height, and Picasso still
                    // loads the file below.
                    bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);

                    if(bm != null){
                        int height = bm.getHeight();
                        int width = bm.getWidth();

                        holder.image.setImageBitmap(bm);
                        myHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, (double)width, (double)height);
                    }
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }
                // Picasso reloads the file at screen width and the computed height,
                // center-cropped, replacing the bitmap set above.
                Picasso.with(activity.getApplicationContext())
                        .load(imgFile)
                        .resize(screenWidth.intValue(), myHeight.intValue())
                        .centerCrop()
                        .into(holder.image);
            }else{

                // Skips images marked "null" and the server address with "null" appended, which
                // both mean no image.
                if(!tempValues.getImage().equals("null") && !tempValues.getImage().trim().equals("http://app.fensatix.com/null")){
                    mHeightImage = tempValues.getAltoImagen();
                    mWidthImage = tempValues.getAnchoImagen();
                    Double myHeight = screenHeight;
                    if(mWidthImage != null){
                        // Sizing happens only when a width is present; an empty string counts as
                        // 0, non-numeric text throws NumberFormatException, and the height must be
                        // non-null whenever the width is.
                        Double mAnchoImagen = (mWidthImage.equals(""))?0.0:(double)Integer.parseInt(mWidthImage);
                        Double mAltoImagen = (mHeightImage.equals(""))?0.0:(double)Integer.parseInt(mHeightImage);
                        myHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, mAnchoImagen, mAltoImagen);

                        // The view is sized before loading so the placeholder already takes the
                        // final space.
                        holder.image.getLayoutParams().height = myHeight.intValue();
                        holder.image.getLayoutParams().width = screenWidth.intValue();
                    }
                    Picasso.with(activity.getApplicationContext())
                            .load(tempValues.getImage())
                            .placeholder(R.drawable.placeholder)
                            .resize(screenWidth.intValue(), myHeight.intValue())
                            .centerCrop()
                            .into(holder.image);
                }
            }


        // Setting all values in listview
        holder.titulo.setText(tempValues.getTitle());
        holder.usuario.setText(tempValues.getUsuario());
        holder.pubDate.setText(tempValues.getPublicacion());
        // An end date of "null" or blank shows only the start date and collapses the end field to
        // zero size; otherwise both get "Desde:"/"Hasta:" labels.
        if(tempValues.getFinDate().trim().equals("null") || tempValues.getFinDate().trim().equals("")) {
            holder.iniDate.setText(tempValues.getPubDate());
            holder.finDate.setText("");
            holder.finDate.setVisibility(View.INVISIBLE);
            holder.finDate.setTextSize(0);
            holder.finDate.setHeight(0);
        }else{
            holder.iniDate.setText("Desde: " + tempValues.getPubDate());
            holder.finDate.setText("Hasta: " + tempValues.getFinDate());
        }

        holder.description.setText(tempValues.getDescription());
        // A blank description is hidden instead of leaving an empty gap.
        if(tempValues.getDescription().trim().equals(""))
            holder.description.setVisibility(View.GONE);


        if(tempValues.getImagenUsuario()!= null && !tempValues.getImagenUsuario().equals("null") && !tempValues.getImagenUsuario().trim().equals("http://app.fensatix.com/null")){
            // The logo value is a path relative to Metodos.getUrl().
            String myURLImg= Metodos.getUrl()+tempValues.getImagenUsuario();

            Picasso.with(activity.getApplicationContext())
                    .load(myURLImg)
                    .into(holder.logo);
        }
        // Coordinates of exactly "0" also suppress the map.
        if(latitud != null && longitud != null && (!latitud.equals("0")) && (!longitud.equals("0"))){
                Double ancho = 500.0;
                Double alto = 500.0;
                // The map image is requested at 500×500 with scale 2; the displayed height is a
                // third of what calcularHeightImagen returns for that square size at screen width.
                Double fixHeight = Metodos.calcularHeightImagen(screenWidth, screenHeight, ancho, alto);
                String visionMapA = String.valueOf(ancho.intValue()) + "x" + String.valueOf(alto.intValue());
                String mapaEstatico = "http://maps.googleapis.com/maps/api/staticmap?zoom=15" +
                        "&size="+(visionMapA)+"&scale=2&maptype=normal&markers=size:mid|color:red|"+latitud+","+longitud+"&sensor=false";
                Picasso.with(activity.getApplicationContext()).load(mapaEstatico).placeholder(R.drawable.placeholder).resize(screenWidth.intValue(), fixHeight.intValue()/3).centerCrop().into(holder.mapView);
        }else{
            holder.mapView.setVisibility(View.GONE);
        }
        // btnSubir exists only in some layouts; state "3" shows it and its click asks the activity
        // to upload this row's files.
        if(vi.findViewById(R.id.btnSubir)!= null){
            if(tempValues.getEstado().equals("3")){
                vi.findViewById(R.id.btnSubir).setVisibility(View.VISIBLE);
                vi.findViewById(R.id.btnSubir).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MisEventosActivity)activity).uploadFiles(position);
                    }
                });
            }

        }

        // Any state other than "4" shows the status box on top of the row; "2", "3" and "99" set
        // their text, "99" also turns it red, and other values keep the layout's text. getEstado
        // must not be null.
        if(holder.cajaValidacion != null && !tempValues.getEstado().equals("4")){
            holder.cajaValidacion.setVisibility(View.VISIBLE);
            TextView myTextoValidar = (TextView)vi.findViewById(R.id.txtInfoValidar);
            holder.cajaValidacion.bringToFront();
            switch (tempValues.getEstado()){
                case "2":
                    //Subiendo
                    myTextoValidar.setText("Subiendo publicación");
                    break;
                case "3":
                    //Error al subir
                    myTextoValidar.setText("Error al subir");
                    break;
                case "99":
                    //No publicado
                    holder.cajaValidacion.setBackgroundColor(activity.getResources().getColor(R.color.red));
                    myTextoValidar.setText("No publicado");
                    break;
            }

        }else{
            // State "4" shows the box in the primary colour with "Publicado".
            if(holder.cajaValidacion != null && tempValues.getEstado().equals("4")){
                holder.cajaValidacion.setVisibility(View.VISIBLE);
                holder.cajaValidacion.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                TextView myTextoValidar = (TextView)vi.findViewById(R.id.txtInfoValidar);
                myTextoValidar.setText("Publicado");
            }

        }
        // The share buttons and their label are hidden, though their listeners are still attached
        // below; all of these ids must exist in both event layouts.
        vi.findViewById(R.id.btnFacebook).setVisibility(View.GONE);
        vi.findViewById(R.id.btnCamera).setVisibility(View.GONE);
        vi.findViewById(R.id.btnWhatsapp).setVisibility(View.GONE);
        vi.findViewById(R.id.btnTwitter).setVisibility(View.GONE);
        vi.findViewById(R.id.txtCompartir).setVisibility(View.GONE);

        // The camera callback also gets the row view.
        final View cv = vi;
        holder.btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MisEventosActivity) activity).onButtonCameraPressed(position, cv);
                }
            });
            holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MisEventosActivity) activity).onButtonTwitterPressed(position);
                }
            });
            holder.btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MisEventosActivity) activity).onButtonWhatsappPressed(position);
                }
            });
            holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MisEventosActivity)activity).onButtonFacebookPressed(position);
                }
            });
            // mapView receives a listener even when hidden, so both event layouts must contain it.
            holder.mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MisEventosActivity) activity).onMapClick(position);
                }
            });

            // Each row gets its own listener holding its position.
            vi.setOnClickListener(new OnItemClickListener(position));

            return vi;
    }

    @Override
    public void onClick(View v) {
        // Only logs.
        Log.v("DefaultAdapter", "=====Row button clicked=====");
    }

    private class OnItemClickListener  implements View.OnClickListener {
        /**
         * Fixed when the row is built, so a click always reports the position the row was created
         * for.
         */
        private int mPosition;
        OnItemClickListener(int position){
            mPosition = position;
        }
        @Override
        public void onClick(View arg0) {

            ((MisEventosActivity) activity).onItemClick(mPosition);
            Log.v("DefaultAdapter", "=====Row button clicked=====");
        }
    }
}
