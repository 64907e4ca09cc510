/*
 * Loads a politics news feed as XML in the background, turns each entry into an Articulo and shows
 * the result in a ListView through DefaultAdapter, with swipe-to-refresh reloading the same URL.
 * Row actions arrive as list positions that index the shared listaArticulos: opening the link in
 * Navegador, sharing to Twitter, WhatsApp or Facebook through intents built by Metodos, or
 * capturing the row as a PNG image. Every action first logs a statistic through the hosting
 * MainActivity. The capture may need the storage permission first, so the row position and view
 * are kept in fields until the permission answer arrives.
 */
package com.fensatix.bisbiseocastro.Noticias;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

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

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NoticiasPoliticaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NoticiasPoliticaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoticiasPoliticaFragment extends Fragment
{

    protected ListView list;

    /**
     * Parsed feed entries, written by CargarXml on its worker thread and read in onPostExecute;
     * each load replaces the list.
     */
    protected List<Xml> xml;
    protected SwipeRefreshLayout swipeContainer;
    protected SharedPreferences sharedpreferences;
    ProgressDialog mProgressDialog;
    protected String urlString;
    /**
     * Set to true when a load has been turned into rows; nothing in this file sets it back to
     * false.
     */
    protected Boolean asyncTaskFinish = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected DefaultAdapter adapter;
    /**
     * Self reference set in onCreateView and used to build the adapter and start share activities,
     * so it stays null until the view has been created.
     */
    public NoticiasPoliticaFragment Noticias = null;
    /**
     * Rows behind the adapter; positions from the click, capture and share handlers index this
     * list, and each load replaces it with the feed items plus one trailing empty Articulo.
     */
    public ArrayList<Articulo> listaArticulos = new ArrayList<>();
    Metodos metodo = new Metodos();
    /**
     * Row position and view saved by requestStoragePermission(int, View) so
     * onRequestPermissionsResult can resume the capture after the user answers.
     */
    int globalPosition;
    View globalView;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View view;

    private OnFragmentInteractionListener mListener;

    public NoticiasPoliticaFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NoticiasPoliticaFragment.
     */
    public static NoticiasPoliticaFragment newInstance(String param1, String param2)
    {
        NoticiasPoliticaFragment fragment = new NoticiasPoliticaFragment();
        // The strings travel in the arguments Bundle, so onCreate can read them back when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, which leaves
        // mParam1 and mParam2 null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_noticias_politica, container, false);

        Noticias = this;
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        list = view.findViewById(R.id.lista_noticias);

        Random random = new Random();
        // nextInt(15) yields 0 to 14, so the rand query value runs from 65 to 79; it is picked
        // once per view, so swipe refreshes reuse the same URL.
        int nRand = random.nextInt(15) + 65;

        // The app code appears twice, once as the folder and once inside the file name, both taken
        // from Metodos.
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/noticias_twitter_politica_"+Metodos.getCodigoApp()+".xml?rand=" + nRand;

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Keeps the spinner showing until CargarXml or the offline branch of setListData
                // turns it off.
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        // The first load starts only after onCreateView has set swipeRefreshLayout and list, which
        // onPostExecute needs.
        setListData();
    }

    /**
     * Offline, the spinner is stopped and the current rows stay as they are; online, a new
     * CargarXml starts, and calls that overlap each start their own task.
     */
    public void setListData()
    {
        if (Metodos.isInternetconnected(getContext()))
        {
            new CargarXml().execute(urlString);
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Picks the article link, falling back to the profile link when the link is blank or the
     * literal text "null". It then logs a statistic and opens Navegador with that URL.
     */
    public void onItemClick(int position)
    {
        String enlace;
        Articulo tempValues = listaArticulos.get(position);

        if (tempValues.getLink().trim().equals("") || tempValues.getLink().trim().equals("null"))
        {
            enlace = tempValues.getLinkPerfil();
        }
        else
        {
            enlace = tempValues.getLink();
        }

        String idXml = "";

        // Turns the source name into the id the statistic call expects; any other source leaves
        // idXml as an empty string.
        switch (tempValues.getFuente())
        {
            case "Rss":
                idXml = "1";
                break;

            case "Twitter":
                idXml = "2";
                break;

            case "Usuario":
                idXml = "3";
                break;

            case "Alerta":
                idXml = "6";
                break;
        }

        // A statistic is recorded only for a non-blank link. The fourth argument tells the actions
        // apart: 1 here, 2 for capture, 3 for Twitter, 4 for Facebook and 5 for WhatsApp.
        if (enlace != null && !enlace.trim().equals(""))
            ((MainActivity) getActivity()).addEstadistica("2", tempValues.getId(), idXml, "1", getContext());

        // The literal text "null" counts as no link, so nothing opens.
        if (!enlace.equals("") && !enlace.equals("null"))
        {
            Intent intent = new Intent(Noticias.getActivity(), Navegador.class);
            intent.putExtra("url", enlace);
            intent.putExtra("anterior", "Noticias");
            startActivity(intent);
        }
    }

    /**
     * Fetches and parses the feed off the main thread, then rebuilds listaArticulos and a new
     * adapter on the main thread, with a progress dialog shown for the whole load.
     */
    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // params[0] is urlString. The result goes to the shared xml field and true is always
            // returned, so onPostExecute judges success from xml, not from result.
            XmlParserSax parser = new XmlParserSax(params[0]);
            xml = parser.parse();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // A fresh list is built so the old adapter's list is never changed in place.
            listaArticulos = new ArrayList<>();

            if (xml != null && xml.size() > 0)
            {
                for (int i = 0; i < xml.size(); i++)
                {
                    // Field names differ between the two types: media sizes become logo sizes, the
                    // profile image becomes the logo, and the profile link becomes linkPerfil.
                    Articulo temp = new Articulo();
                    temp.setId(xml.get(i).getId());
                    temp.setTitulo(xml.get(i).getTitle());
                    temp.setContenido(xml.get(i).getDescription());
                    temp.setImagen(xml.get(i).getImage());
                    temp.setFecha(xml.get(i).getPubDate());
                    temp.setFuente(xml.get(i).getFuente());
                    temp.setAltoImagen(xml.get(i).getAltoImagen());
                    temp.setAnchoImagen(xml.get(i).getAnchoImagen());
                    temp.setAutor(xml.get(i).getAutor());
                    temp.setUsuario(xml.get(i).getUsuario());
                    temp.setAltoLogo(xml.get(i).getAltoMedia());
                    temp.setAnchoLogo(xml.get(i).getAnchoMedia());
                    temp.setLogo(xml.get(i).getImagenPerfil());
                    temp.setLink(xml.get(i).getLink());
                    temp.setLinkPerfil(xml.get(i).getEnlacePerfil());
                    temp.setEnlace(xml.get(i).getEnlace());
                    listaArticulos.add(temp);
                }
            }
            else
            {
                // An empty or null parse is reported through Metodos.addError, and the list then
                // holds only the trailing entry.
                String err = "XML mal formado o nulo, url: " + urlString;
                metodo.addError("Error al leer el xml de noticias", err, 0);
            }

            // One empty Articulo is always appended, so a feed of 10 items gives 11 rows and a
            // failed load still gives 1.
            listaArticulos.add(new Articulo());

            asyncTaskFinish = true;

            // getResources throws once the fragment is detached; the exception is caught and the
            // adapter gets null resources.
            Resources resources = null;
            try
            {
                resources = getResources();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            swipeRefreshLayout.setRefreshing(false);
            adapter = new DefaultAdapter(Noticias, listaArticulos, resources, "Politica");
            list.setAdapter(adapter);

            // Dismissed last, after the adapter is in place.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Only the fragment-level request in requestStoragePermission(int, View) reports here under
     * code 123. On a grant, the capture resumes with the saved globalPosition and globalView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 123)
        {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                onButtonCameraPressed(globalPosition, globalView);
            }
            else
            {
                // On denial, a dialog explains that the capture needs the permission; both buttons
                // only close it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.bocadillo)
                        .setTitle("Upsss...")
                        .setMessage("Si no nos otorga los permisos apropiados no nos es posible realizar la captura de pantalla")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                            }

                        })
                        .setNegativeButton("No", null);
                alertDialog.show();
            }
        }
    }

    /**
     * Asks through the activity, so the answer goes to the activity and not to this fragment's
     * onRequestPermissionsResult. Below API 23 nothing is asked, because the permission is granted
     * at install time there.
     */
    private void requestStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        }
    }

    /**
     * Saves the row first so a later grant can resume it. The capture runs at once when the
     * permission is already held or the API level is below 23.
     */
    public void requestStoragePermission(int position, View vista)
    {
        globalPosition = position;
        globalView = vista;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
            else
            {
                onButtonCameraPressed(position, vista);
            }
        }
        else
        {
            onButtonCameraPressed(position, vista);
        }
    }

    /**
     * Captures the row view as a PNG during a 500 ms fade of the fragment root, plays a sound, and
     * adds the file to the gallery when the write succeeds.
     */
    public void onButtonCameraPressed(final int position, final View vista)
    {
        // The request does not block, so the steps below run without waiting for an answer.
        requestStoragePermission();

        final Articulo tempValues = listaArticulos.get(position);
        String id = tempValues.getId();
        String idXml = "";

        switch (tempValues.getFuente())
        {
            case "Rss":
                idXml = "1";
                break;

            case "Twitter":
                idXml = "2";
                break;

            case "Usuario":
                idXml = "3";
                break;

            case "Alerta":
                idXml = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", id, idXml, "2", getContext());

        // Makes the root visible before the fade so the animation starts from full opacity.
        view.setVisibility(View.VISIBLE);

        // The player is released in onAnimationEnd, and the capture itself runs in
        // onAnimationStart.
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.sonido);
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);

        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The fragment root is hidden while the fade runs. The bitmap comes from vista,
                // the row view, and not from the root.
                view.setVisibility(View.GONE);
                mp.start();

                Bitmap bm = getBitmapFromView(vista);
                // Metodos returns a bitmap that replaces bm; only that bitmap is written.
                bm = Metodos.writeTextOnDrawable(bm, getResources(), getContext());

                String name = Metodos.filterNameTitulo(tempValues.getTitulo());

                // The literal text "null" means no usable title, so the content is used instead.
                if (name.equals("null"))
                {
                    name = Metodos.filterNameTitulo(tempValues.getContenido());
                }

                // Keeps the first 15 characters: a filtered title "ResumenSemanalDeNoticias"
                // becomes "Rss_ResumenSemanalD.png".
                name = name.length() > 15 ? name.substring(0, 15) : name;

                name = "Rss_" + name + ".png";

                File dest;

                // Uses a folder in external storage when it is readable and writable, and the
                // app's private files directory otherwise. A later capture with the same name
                // overwrites the earlier file.
                if (Metodos.isExternalStorageWritable() && Metodos.isExternalStorageReadable())
                {
                    File directorio = Environment.getExternalStorageDirectory();
                    File path = new File(directorio.getAbsolutePath() + "/Murmullo/");
                    path.mkdirs();
                    dest = new File(path, name);
                }
                else
                {
                    Context context = getContext();
                    File path = new File(context.getFilesDir().getAbsolutePath());
                    path.mkdirs();
                    dest = new File(context.getFilesDir(), name);
                }

                // Becomes true only when compress and flush finish without an exception; a failing
                // close sets it back to false.
                boolean guardado = false;
                OutputStream fOutputStream = null;
                try
                {
                    fOutputStream = new FileOutputStream(dest);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

                    fOutputStream.flush();
                    guardado = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The error label names the exception class and the method of its first stack
                    // frame.
                    String err = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
                    String msg = e.getMessage();
                    metodo.addError(err, msg, 0);
                }
                finally
                {
                    if (fOutputStream != null)
                    {
                        try
                        {
                            fOutputStream.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            guardado = false;
                        }
                    }
                }

                // This runs only when the write above succeeded.
                if (guardado)
                    Metodos.addImageToGallery(dest.getAbsolutePath(), getContext());

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Frees the player and shows the root again once the fade ends.
                mp.stop();
                mp.release();
                view.setVisibility(View.VISIBLE);
            }
        });

        // The listener above does the capture work, so nothing is saved until the animation
        // starts.
        view.startAnimation(fadeOut);
    }

    /**
     * Uses the link, or the profile link when the link is the literal text "null". For source
     * "Autor" with a usable enlace, that enlace wins. It then logs statistic 3 and starts the
     * Twitter intent.
     */
    public void onButtonTwitterPressed(int position)
    {
        Articulo articulo = listaArticulos.get(position);
        String enlace = articulo.getLink();

        if (articulo.getLink().equals("null"))
        {
            enlace = articulo.getLinkPerfil();
        }

        if (articulo.getFuente().equals("Autor") && !articulo.getEnlace().equals("null"))
        {
            enlace = articulo.getEnlace();
        }

        // Metodos.getTwitterIntent reads these keys; image and user are passed as empty strings.
        Map<String, String> texto = new HashMap<>();
        texto.put("texto", articulo.getTitulo());
        texto.put("imagen", "");
        texto.put("url", enlace);
        texto.put("usuario", "");

        String idXml = "";

        switch (articulo.getFuente())
        {
            case "Rss":
                idXml = "1";
                break;

            case "Twitter":
                idXml = "2";
                break;

            case "Usuario":
                idXml = "3";
                break;

            case "Alerta":
                idXml = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", articulo.getId(), idXml, "3", getContext());

        // No activity starts when Metodos returns no intent.
        if (Metodos.getTwitterIntent(Noticias.getContext(), texto) != null)
        {
            Noticias.startActivity(Metodos.getTwitterIntent(Noticias.getContext(), texto));
        }
    }

    /**
     * Chooses the link the same way as the Twitter share. For source "Autor" with a usable enlace,
     * that enlace is shortened in the background before sharing; otherwise the share happens at
     * once.
     */
    public void onButtonWhatsappPressed(int position)
    {
        final Articulo articulo = listaArticulos.get(position);
        String enlace = articulo.getLink();

        if (articulo.getLink().equals("null"))
        {
            enlace = articulo.getLinkPerfil();
        }

        if (articulo.getFuente().equals("Autor") && !articulo.getEnlace().equals("null"))
        {
            // The share continues once the shortening task returns. Any exception from the task
            // falls back to the unshortened enlace.
            new DownloadFileAsync()
            {
                @Override
                protected String doInBackground(String... aurl)
                {
                    try
                    {
                        // Shortens through DownloadFileAsync, which falls back to aurl[0] itself
                        // when the result is empty.
                        return super.doInBackground(aurl);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return aurl[0];
                    }
                }

                @Override
                protected void onPostExecute(String res)
                {
                    // The fragment may have been detached while the link was shortened.
                    if (isAdded())
                    {
                        compartirWhatsapp(articulo, res);
                    }
                }
            }.execute(articulo.getEnlace());
            // Returns so the share happens only once, from onPostExecute.
            return;
        }

        compartirWhatsapp(articulo, enlace);
    }

    /**
     * Logs the three link values under the tag ENLACE, builds the share map and logs statistic 5.
     * Only this share adds the newTxt line that names the app and where to get it.
     */
    private void compartirWhatsapp(Articulo articulo, String enlace)
    {
        Log.e("ENLACE", "|" + enlace + "|");
        Log.e("ENLACE", "|" + articulo.getEnlace() + "|");
        Log.e("ENLACE", "|" + articulo.getLink() + "|");

        Map<String, String> texto = new HashMap<>();
        texto.put("texto", articulo.getTitulo());
        texto.put("imagen", "");
        texto.put("url", enlace);
        texto.put("usuario", "");
        texto.put("newTxt", "Noticia compartida en la app Murmullo " + Metodos.getNombreApp() + ". Descárgate la app gratis desde: " + "https://noticias-app.example/tienda-app.php");

        String idXml = "";

        switch (articulo.getFuente())
        {
            case "Rss":
                idXml = "1";
                break;

            case "Twitter":
                idXml = "2";
                break;

            case "Usuario":
                idXml = "3";
                break;

            case "Alerta":
                idXml = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", articulo.getId(), idXml, "5", getContext());

        // No activity starts when Metodos returns no intent.
        if (Metodos.getWhatsappIntent(Noticias.getContext(), texto) != null)
        {
            Noticias.startActivity(Metodos.getWhatsappIntent(Noticias.getContext(), texto));
        }
    }

    /**
     * Follows the same link choice as the Twitter share, logs statistic 4 and starts the Facebook
     * intent built from the same keys.
     */
    public void onButtonFacebookPressed(int position)
    {
        Articulo articulo = listaArticulos.get(position);
        String enlace = articulo.getLink();

        if (articulo.getLink().equals("null"))
        {
            enlace = articulo.getLinkPerfil();
        }

        if (articulo.getFuente().equals("Autor") && !articulo.getEnlace().equals("null"))
        {
            enlace = articulo.getEnlace();
        }

        Map<String, String> texto = new HashMap<>();
        texto.put("texto", articulo.getTitulo());
        texto.put("imagen", "");
        texto.put("url", enlace);
        texto.put("usuario", "");

        String idXml = "";

        switch (articulo.getFuente())
        {
            case "Rss":
                idXml = "1";
                break;

            case "Twitter":
                idXml = "2";
                break;

            case "Usuario":
                idXml = "3";
                break;

            case "Alerta":
                idXml = "6";
                break;
        }

        ((MainActivity) getActivity()).addEstadistica("2", articulo.getId(), idXml, "4", getContext());

        if (Metodos.getFacebookIntent(Noticias.getContext(), texto) != null)
        {
            Noticias.startActivity(Metodos.getFacebookIntent(Noticias.getContext(), texto));
        }
    }

    public static Bitmap getBitmapFromView(View view)
    {
        // Draws the view at its current size over its background, or over white when it has none.
        // A view with zero width or height makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }

    /**
     * Forwards the uri to the host while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException; other
        // methods also cast the host to MainActivity.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs GoogleUrlShortener on aurl[0] and falls back to the original URL when the result is
     * null or empty. onButtonWhatsappPressed subclasses it to catch exceptions and deliver the
     * result.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFileAsync extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... aurl)
        {
            String url;
            url = GoogleUrlShortener.shorten(aurl[0], getContext());

            if (url == null || url.equals(""))
            {
                url = aurl[0];
            }

            return url;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so onButtonPressed stops forwarding once the fragment leaves its activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
