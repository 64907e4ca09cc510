/*
 * Loads the weather feed and shows it in a list with pull-to-refresh. onCreateView builds the feed
 * address and calls setListData, which starts a CargarXml task only when there is a connection.
 * The task shows a progress dialog and parses the XML off the main thread into the shared dias
 * field. On completion it copies dias into a fresh listaDias and sets a new TiempoAdapter. A
 * failed read is reported through Metodos.addError and ends in an empty list. onItemClick opens
 * the web forecast in Navegador.
 */
package com.fensatix.bisbiseocastro.Tiempo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather screen. Reads xml/tiempo_<app>.xml from the app's server (one <item> per day, today first)
 * and shows it through TiempoAdapter: today at the current hour, one row per later day, and a last
 * row that opens the full forecast.
 */
public class TiempoFragment extends Fragment {

    protected ListView list;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected String urlString;
    /**
     * Written by the background task and read in onPostExecute; it is null after a failed parse.
     */
    protected List<Dia> dias;
    /**
     * Replaced on every finished load and handed to the adapter; it is never null.
     */
    protected ArrayList<Dia> listaDias = new ArrayList<>();
    ProgressDialog mProgressDialog;
    Metodos metodo = new Metodos();

    private OnFragmentInteractionListener mListener;

    public TiempoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiempo, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        list = view.findViewById(R.id.lista_tiempo);

        // Example: with getUrlXml() returning "B/" and getCodigoApp() returning "c", the address
        // is "B/c/xml/tiempo_c.xml".
        urlString = Metodos.getUrlXml() + Metodos.getCodigoApp() + "/xml/tiempo_" + Metodos.getCodigoApp() + ".xml";

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                setListData();
            }
        });

        setListData();
        return view;
    }

    public void setListData() {
        // Sin conexión no se carga nada
        if (Metodos.isInternetconnected(getContext())) {
            new CargarXml().execute(urlString);
        } else {
            // Offline, the refresh spinner is simply stopped and the list keeps whatever it
            // already showed.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called by TiempoAdapter for the last row ("Ver más información del tiempo").
     */
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), Navegador.class);
        // The page address is the app's web base plus "tiempo", and "El tiempo" becomes the title
        // of Navegador's toolbar.
        intent.putExtra("url", Metodos.getUrlApp() + "tiempo");
        intent.putExtra("anterior", "El tiempo");
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarXml extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each load and kept in mProgressDialog so that
            // onPostExecute can dismiss it.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle("Cargando Contenido");
            mProgressDialog.setMessage("Cargando...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Only RuntimeException is caught because XmlParserSax wraps every failure, from a
                // bad URL to I/O or parse errors, in one.
                dias = new XmlParserSax(params[0]).parse();
            } catch (RuntimeException e) {
                dias = null;
                // The URL is added to the message so the logged error says which feed failed.
                metodo.addError("Error al leer el xml del tiempo", e.getMessage() + ", url: " + params[0], 0);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog and spinner are stopped before the isAdded check, so they end even when
            // the fragment is gone.
            mProgressDialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // The fragment may have been left while loading
            if (!isAdded()) {
                return;
            }
            listaDias = new ArrayList<>();
            if (dias != null) {
                listaDias.addAll(dias);
            }
            // The fragment itself is passed in so the adapter can call onItemClick for its last
            // row.
            list.setAdapter(new TiempoAdapter(TiempoFragment.this, listaDias, getResources()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host without the interface stops the app at attach time.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity (MainActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
