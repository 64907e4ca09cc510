/*
 * Shows a list of Twitter posts loaded from an XML feed, with a seek bar that picks the search
 * radius and so the feed's URL. onCreateView builds the first URL and starts a load. Each load,
 * including those from a pull-to-refresh or from releasing the seek bar, goes through setListData
 * and the CargarXml task, which rebuilds listaCotilleos and binds a DefaultAdapter to it. The
 * public handlers take a position in that list. They record a statistic through MainActivity, then
 * open the link in Navegador, save a picture of the row, or build a share intent. The host
 * activity must implement OnFragmentInteractionListener, and the handlers also cast it to
 * MainActivity.
 */
package com.fensatix.bisbiseocastro.Cotilleos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.GoogleUrlShortener;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.XmlGenerico.Articulo;
import com.fensatix.bisbiseocastro.XmlGenerico.DefaultAdapter;
import com.fensatix.bisbiseocastro.XmlGenerico.Xml;
import com.fensatix.bisbiseocastro.XmlGenerico.XmlParserSax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CotilleosFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Its progress is read only in onProgressChanged, which turns it into a radius and a feed URL.
     */
    protected SeekBar seekBar;
    /**
     * Becomes true once a CargarXml load has finished; nothing shown here sets it back to false.
     */
    protected Boolean asyncTaskFinish = false;
    /**
     * Holds the dialog of the latest load; onPreExecute creates it and onPostExecute dismisses it.
     */
    ProgressDialog mProgressDialog;
    /**
     * The inflated root. The camera handler also animates it to give a flash.
     */
    protected View view;
    Metodos metodo = new Metodos();
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected ListView list;
    /**
     * Raw parse result, written on the background thread by CargarXml.doInBackground and read
     * afterwards in onPostExecute.
     */
    protected List<Xml> xml;
    protected DefaultAdapter adapter;
    /**
     * Set in onCreateView and rewritten on every seek bar move; pull-to-refresh and seek bar
     * release both load whatever it holds at that moment.
     */
    protected String urlXml;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Set to this in onCreateView and null before then. It serves as the context for share and
     * browser intents and as the adapter's host.
     */
    public CotilleosFragment Cotilleos = null;
    /**
     * The positions handed to the click and share handlers index this list. After a load it ends
     * with one blank Articulo.
     */
    public ArrayList<Articulo> listaCotilleos = new ArrayList<>();

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public CotilleosFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both parameters in the arguments Bundle, so onCreate can read them back when the
     * fragment is recreated.
     */
    public static CotilleosFragment newInstance(String param1, String param2) {
        CotilleosFragment fragment = new CotilleosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cotilleos, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        //Obtenemos la url del xml
        urlXml = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/twitter_ubicacion_" + Metodos.getCodigoApp() + ".xml";
        Log.e("La url es",urlXml);

        //Cogemos las distancias para poder ir cambiando el texto
        final TextView txtDistancia = view.findViewById(R.id.txtDistancia);
        final TextView txtNivel = view.findViewById(R.id.txtNivel);
        txtNivel.setVisibility(View.GONE);

        Cotilleos = this;

        list = view.findViewById(R.id.lista_cotilleos);

        // A pull reloads from the current urlXml. onPostExecute later turns the indicator off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set the refresh indicator
                swipeRefreshLayout.setRefreshing(true);

                setListData(urlXml);
            }
        });

        // Starts the first load as soon as the view exists, before the seek bar listener is
        // attached.
        setListData(urlXml);

        // Fills the XXX placeholder in the layout's text with the starting radius.
        txtDistancia.setText(txtDistancia.getText().toString().replace("XXX", "2km"));

        //Activamos el seekBar
        seekBar = view.findViewById(R.id.seekBar);

        //Agregamos el controlador para el seekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb triggers a download; moving it just recomputes urlXml,
                // so dragging across many values starts a single load.
                setListData(urlXml);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String url = Metodos.getCoordenadas(0);
                // Los xml solo existen para distancias pares
                int i2 = i;
                // Rounds an odd radius up to the next even one, for example progress 3 gives i2 =
                // 4 and progress 4 stays 4.
                if ((i2 % 2) != 0)
                    ++ i2;

                //Cambiamos el texto con el valor de distancia elegido
                txtNivel.setVisibility(View.VISIBLE);

                txtDistancia.setText("Cotillea lo que dice la gente en Twitter en un radio de: XXX de Castro Urdiales");
                // The label shows the raw progress i, so progress 3 reads "3km" while the URL
                // below asks for the 4km file.
                txtDistancia.setText(txtDistancia.getText().toString().replace("XXX", String.valueOf(i) + "km"));

                //Comprobamos el nivel de cotilla según la distancia
                if (i2 <= 6) {
                    txtNivel.setText("tu nivel: ¡cotilla!");

                } else if (i2 > 6 && i2 <= 10) {
                    txtNivel.setText("tu nivel: ¡¡ muy cotilla !!");

                } else if (i2 > 10) {
                    txtNivel.setText("tu nivel: ¡¡¡ muy muy cotilla !!!");

                } else {
                    txtNivel.setText("tu nivel: ¡cotilla!");
                }

                //Obtenemos la url
                urlXml = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/twitter_" + url + i2 + "km.xml";

            }
        });

        return view;
    }

    //Descargamos en un hilo el parseo e interpretación del XML
    public void setListData(String url) {
        // Until onPostExecute runs, the list is empty, and so is the list shown, so no position
        // handed to the click and share handlers is out of its range.
        listaCotilleos = new ArrayList<>();
        list.setAdapter(null);

        // Each call runs a new task, and the shared xml field holds whichever parse finished last.
        new CargarXml().execute(url);

    }

    /*
        Este método se ejecuta cuando el usuario pulsa un cotilleo de la lista.
        Registra la estadística y abre el enlace en el navegador.
     */
    public void onItemClick(int mPosition) {
        // The position must lie within listaCotilleos, whose last entry is the blank Articulo
        // added after a load.
        Articulo tempValues = listaCotilleos.get(mPosition);

        String urlNoticia;

        // Prefers the post's own link. When it is blank or the text "null", the profile link is
        // used instead.
        if (!tempValues.getLink().trim().equals("") && !tempValues.getLink().trim().equals("null"))
            urlNoticia = tempValues.getLink();

        else
            urlNoticia = tempValues.getLinkPerfil();

        ((MainActivity) getActivity()).addEstadistica("5", tempValues.getId(), "2", "1", getContext());

        //Si el link no está vacío le llevamos al navegador y le entregamos la url de la noticia elegida
        if (!urlNoticia.equals("") && !urlNoticia.equals("null")) {

            Intent intent = new Intent(Cotilleos.getActivity(), Navegador.class);
            intent.putExtra("url", urlNoticia);
            // The "anterior" extra tells Navegador which screen opened it.
            intent.putExtra("anterior", "Cotilleos");
            startActivity(intent);
        }
    }

    /**
     * Records the statistic, then fades the root view. At the animation's start it plays a sound,
     * draws parentView into a bitmap, stamps it with writeTextOnDrawable and saves it as a PNG. At
     * the end it releases the player and shows the view again.
     */
    public void onButtonCameraPressed(final int mPosition, final View parentView) {
        // The permission request is asynchronous, and the steps below run without waiting for the
        // user's answer.
        requestStoragePermission();
        // Agregamos los datos a las estadísticas
        final Articulo tempValues = listaCotilleos.get(mPosition);
        ((MainActivity) getActivity()).addEstadistica("5", tempValues.getId(), "2", "2", getContext());

        //Agregamos el efecto flash
        view.setVisibility(View.VISIBLE);
        // Created per press and released in onAnimationEnd, so each flash owns its own player.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        // The whole capture and save happens in onAnimationStart, on the UI thread, within this
        // 500 ms fade.
        alphaAnim.setDuration(500);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.GONE);
                mp.start();

                Bitmap image = Metodos.writeTextOnDrawable(getBitmapFromView(parentView), getResources(), getContext());
                final String Ruta;

                String nameFile = Metodos.filterNameTitulo(tempValues.getTitulo());
                // If filtering the title yields "null", the content is used for the file name
                // instead.
                if (nameFile.equals("null"))
                    nameFile = Metodos.filterNameTitulo(tempValues.getContenido());

                // Caps the name at 15 characters, so a 40-character title gives "Cotilleo_" plus
                // its first 15 characters plus ".png".
                if (nameFile.length() > 15) {
                    nameFile = nameFile.substring(0, 15);
                }

                String nomArchivo = "Cotilleo_"+ nameFile +".png";
                OutputStream stream = null;
                File archivo;

                // Saves to a "Fensatix" folder on external storage when it is both writable and
                // readable. Otherwise the app's internal files directory is used.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable()) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/Fensatix/");
                    dir.mkdirs();

                    archivo = new File(dir, nomArchivo);
                } else {
                    Context context = getContext();
                    File dir = new File(context.getFilesDir().getAbsolutePath());
                    dir.mkdirs();

                    archivo = new File(context.getFilesDir(), nomArchivo);

                }

                // A row that yields the same filtered name overwrites the earlier PNG, because
                // FileOutputStream truncates an existing file.
                try {
                    stream = new FileOutputStream(archivo);

                    try {
                        //Y la guardamos
                        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    //Agregamos el error a las estadísticas
                    String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String mensaje = e.getMessage();

                    metodo.addError(error, mensaje, 0);
                    return;
                }

                //Agregamos la foto a la galería
                Ruta = archivo.getAbsolutePath();
                // Reached only when the PNG was written without an exception.
                Metodos.addImageToGallery(Ruta, getContext());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(alphaAnim);
    }

    public void onButtonTwitterPressed(int mPosition) {
        // Uses the same rule as onItemClick: the post link if it is usable, else the profile link.
        Articulo valoresTemporales = listaCotilleos.get(mPosition);
        String urlNoticia;

        if (!valoresTemporales.getLink().trim().equals("") && !valoresTemporales.getLink().trim().equals("null"))
            urlNoticia = valoresTemporales.getLink();

        else
            urlNoticia = valoresTemporales.getLinkPerfil();

        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", valoresTemporales.getContenido());
        // The image key is always an empty string for these shares.
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", valoresTemporales.getUsuario());

        ((MainActivity) getActivity()).addEstadistica("5", valoresTemporales.getId(), "2", "3", getContext());


        // The intent is built twice, once to test for null and once to start it, and starts only
        // when the helper returns one.
        if (Metodos.getTwitterIntent(Cotilleos.getContext(), parametros) != null) {
            Cotilleos.startActivity(Metodos.getTwitterIntent(Cotilleos.getContext(), parametros));
        }
    }

    public void onButtonWhatsappPressed(int mPosition) {
        final Articulo valoresTemporales = listaCotilleos.get(mPosition);
        String urlNoticia;

        if (!valoresTemporales.getLink().trim().equals("") && !valoresTemporales.getLink().trim().equals("null"))
            urlNoticia = valoresTemporales.getLink();
        else
            urlNoticia = valoresTemporales.getLinkPerfil();

        // The share continues once the shortening finishes. If it throws, the unshortened link
        // is shared.
        new DownloadFileAsync() {
            @Override
            protected String doInBackground(String... aurl) {
                try {
                    return super.doInBackground(aurl);
                } catch (Exception e) {
                    e.printStackTrace();
                    return aurl[0];
                }
            }
            @Override
            protected void onPostExecute(String resultado) {
                // The fragment may have been detached while the link was shortened.
                if (isAdded()) compartirWhatsapp(valoresTemporales, resultado);
            }
        }.execute(urlNoticia);
    }

    /**
     * Runs on the UI thread after the shortening task, so its statistic ("5") is recorded only
     * after the link is ready, unlike the other share buttons.
     */
    private void compartirWhatsapp(Articulo valoresTemporales, String urlNoticia) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", valoresTemporales.getContenido());
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", valoresTemporales.getUsuario());

        ((MainActivity) getActivity()).addEstadistica("5", valoresTemporales.getId(), "2", "5", getContext());

        if (Metodos.getWhatsappIntent(Cotilleos.getContext(), parametros) != null) {
            Cotilleos.startActivity(Metodos.getWhatsappIntent(Cotilleos.getContext(), parametros));
        }
    }

    public void onButtonFacebookPressed(int mPosition) {
        Articulo valoresTemporales = listaCotilleos.get(mPosition);
        String urlNoticia;

        if (!valoresTemporales.getLink().trim().equals("") && !valoresTemporales.getLink().trim().equals("null"))
            urlNoticia = valoresTemporales.getLink();
        else
            urlNoticia = valoresTemporales.getLinkPerfil();

        Map<String, String> parametros = new HashMap<>();
        parametros.put("texto", valoresTemporales.getContenido());
        parametros.put("imagen", "");
        parametros.put("url", urlNoticia);
        parametros.put("usuario", valoresTemporales.getUsuario());

        ((MainActivity) getActivity()).addEstadistica("5", valoresTemporales.getId(), "2", "4", getContext());

        // Records action code "4" and, like the Twitter handler, starts an intent only when the
        // helper returns a non-null one.
        if (Metodos.getFacebookIntent(Cotilleos.getContext(), parametros) != null) {
            Cotilleos.startActivity(Metodos.getFacebookIntent(Cotilleos.getContext(), parametros));
        }
    }

    /**
     * Fetches and parses the feed off the UI thread, then rebuilds listaCotilleos and a new
     * adapter. doInBackground always returns true, so result is not consulted.
     */
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is created for each load and shown until onPostExecute dismisses it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);

            //Mostramos el cuadro
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("La url para cambiar es", params[0]);

            XmlParserSax parser;
            // Appends a random number from 65 to 79 as a rand parameter, so consecutive requests
            // usually carry different URLs.
            parser = new XmlParserSax(params[0] + "?rand=" + (new Random().nextInt(15) + 65));
            xml = parser.parse();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been detached while the feed loaded; then only its dialog closes.
            if (!isAdded()) {
                // Closes the dialog even when the fragment is gone, so it does not stay open over
                // the activity.
                mProgressDialog.dismiss();
                return;
            }
            listaCotilleos = new ArrayList<>();

            // When parsing gives null, the list ends up holding only the trailing blank entry.
            if (xml != null ) {

                for (int i = 0; i < xml.size(); i++) {

                    final Articulo tempValues = new Articulo();
                    tempValues.setId(xml.get(i).getId());
                    tempValues.setTitulo(xml.get(i).getTitle());
                    tempValues.setContenido(xml.get(i).getDescription());
                    tempValues.setImagen(xml.get(i).getImage());
                    tempValues.setFecha(xml.get(i).getPubDate());
                    tempValues.setFuente(xml.get(i).getFuente());
                    tempValues.setAltoImagen(xml.get(i).getAltoImagen());
                    tempValues.setAnchoImagen(xml.get(i).getAnchoImagen());

                    // Authors over 25 characters are cut to 23, so a 30-character name keeps 23
                    // and a 25-character one is kept whole.
                    if (xml.get(i).getAutor().length() > 25)
                        tempValues.setAutor(xml.get(i).getAutor().substring(0, 23));
                    else
                        tempValues.setAutor(xml.get(i).getAutor());

                    tempValues.setUsuario(xml.get(i).getUsuario());
                    tempValues.setAltoLogo(xml.get(i).getAltoMedia());
                    tempValues.setAnchoLogo(xml.get(i).getAnchoMedia());
                    tempValues.setLogo(xml.get(i).getImagenPerfil());
                    tempValues.setLink(xml.get(i).getLink());
                    tempValues.setLinkPerfil(xml.get(i).getEnlacePerfil());

                    listaCotilleos.add(tempValues);
                }
            }

            //Agregamos un elemento vacío al final de la lista
            listaCotilleos.add(new Articulo());
            asyncTaskFinish = true;
            Resources res = getResources();
            //Detenemos la actualización al finalizar el asyncTask
            swipeRefreshLayout.setRefreshing(false);
            /**************** Create Custom Adapter *********/
            adapter = new DefaultAdapter( Cotilleos, listaCotilleos ,res, "Cotilleos");
            adapter.notifyDataSetChanged();
            list.setAdapter(adapter);

            mProgressDialog.dismiss();
        }
    }

    /**
     * The view must already be laid out. Bitmap.createBitmap rejects a width or height of 0.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();

        // Paints a background first so the PNG has no transparent areas. When the view has no
        // background drawable, white is used.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);

        // draw the view on the canvas
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Asks only on API 23 and later, where storage permission is granted at run time. Earlier
     * versions grant it at install.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            }
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... aurl) {
            //La acortamos desde Google
            String nuevaUrl = GoogleUrlShortener.shorten(aurl[0], getContext());

            //Si la nueva url está vacía dejamos la anterior
            if (nuevaUrl == null || nuevaUrl.equals("")) {
                nuevaUrl = aurl[0];
            }

            return nuevaUrl;
        }
    }

    /**
     * Forwards the URI to the host only while it is attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
