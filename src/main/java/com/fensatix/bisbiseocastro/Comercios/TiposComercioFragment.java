/*
 * Shows the list of shop types and opens the matching screen when one is picked. onCreateView sets
 * up shared preferences, the SQLite helper and the search box, then setListData starts the
 * CargarJson task. That task reads a JSON string from ConfiguracionSQLite off the main thread.
 * Back on the main thread it turns each top-level key into a TipoComercio, sorts the types by
 * Spanish collation, puts a "Mis Favoritos" entry first and binds a TipoComercioAdapter.
 * onItemClick maps a position in that list to MisFavoritosActivity or ListaComerciosActivity; the
 * host must implement OnFragmentInteractionListener and is also cast to MainActivity there.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.Configuracion.Color;
import com.fensatix.bisbiseocastro.Configuracion.ConfiguracionSQLite;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TiposComercioFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TiposComercioFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class TiposComercioFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Rows shown by the adapter; replaced by a new list each time CargarJson finishes, and read by
     * position in onItemClick.
     */
    public ArrayList<TipoComercio> listaTiposComercio = new ArrayList<>();
    protected ListView list;
    protected TipoComercioAdapter adapter;
    protected ConfiguracionSQLite configuracion;
    protected Boolean asyncTaskFinish=false;
    protected Color color = new Color();
    /**
     * Reference to this fragment, set in onCreateView; handed to the adapter and used for
     * getActivity() when opening the shop list screen.
     */
    public TiposComercioFragment TiposComercio = null;
    protected SharedPreferences sharedpreferences;

    private String mParam1;
    private String mParam2;
    ProgressDialog mProgressDialog;

    private OnFragmentInteractionListener mListener;

    public TiposComercioFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TiposComercioFragment.
     */
    public static TiposComercioFragment newInstance(String param1, String param2) {
        TiposComercioFragment fragment = new TiposComercioFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tipos_comercio, container, false);
        // Private preferences file named IMEI; onItemClick writes its reload entry.
        sharedpreferences = getActivity().getSharedPreferences("IMEI", Context.MODE_PRIVATE);

        TiposComercio = this;
        configuracion = new ConfiguracionSQLite(getContext());
        list = (ListView) view.findViewById(R.id.lista_tipos_comercios);

        view.findViewById(R.id.cajaBuscador).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Buscador.class);
                startActivity(i);
            }
        });
        // Lets the fragment take part in the host's options menu.
        setHasOptionsMenu(true);
        // Starts the asynchronous load; the ListView has no adapter until the task finishes.
        setListData();

        return view;
    }

    public void setListData() {
        cargarJsonComercios();
    }

    public void onItemClick(int mPosition)
    {
        // Positions at or beyond the current list size do nothing.
        if(listaTiposComercio.size()>mPosition) {
            TipoComercio tempValues = ( TipoComercio ) listaTiposComercio.get( mPosition );
            String url = tempValues.getNombreTipoFiltrado();
            
            // The favourites row is recognised by its filter key, not by its position.
            if(url.equals("mis-favoritos")){
                Intent i = new Intent(getActivity(), MisFavoritosActivity.class);
                startActivity(i);
            }
            else{
                // Clears the reload entry in the IMEI preferences before the shop list opens.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("reload", "");
                editor.apply();
                ((MainActivity)getActivity()).addEstadistica("7", tempValues.getIdTipo(), "8", "1", getContext());
                Intent intent = new Intent(TiposComercio.getActivity(), ListaComerciosActivity.class);
                // The filter key selects the type to list; the display name and the label of the
                // previous screen go along as extras.
                intent.putExtra("tipo", url);
                intent.putExtra("nombreTipo", tempValues.getNombreTipo());
                intent.putExtra("anterior", "Guía de Comercios");
                startActivity(intent);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails at once with a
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
        // Cleared on detach so onButtonPressed does nothing while the fragment is detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void cargarJsonComercios(){
        // The single empty argument is passed to execute, but doInBackground does not read it.
        String listaMes[] = {""};
        new TiposComercioFragment.CargarJson().execute(listaMes);
    }

    @SuppressLint("StaticFieldLeak")
    private class CargarJson extends AsyncTask<String, Integer, String> {
        // Taken when the task is made, as the fragment may be detached before the task starts.
        private final Context context = getContext();
        @Override
        protected String doInBackground(String... params) {
            ConfiguracionSQLite configuracion = new ConfiguracionSQLite(context);
            // Each element of the vector returned by comprobarTabla is logged under its index.
            Vector result = configuracion.comprobarTabla();
            for(int i=0; i<result.size(); i++) {
                Log.d("Elemento_" + i, "" + result.elementAt(i));
            }
            // Index 2 of that vector holds the JSON text of the types; the vector needs at least
            // three elements and that slot must be a String or null.
            return (String) result.elementAt(2);
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have been detached while the load ran.
            if (!isAdded()) return;
            // A fresh list on each run, so a repeated load does not stack duplicates onto the
            // previous rows.
            listaTiposComercio = new ArrayList<>();
            // With null or empty text nothing is parsed, and the list ends up holding only the
            // favourites row.
            if(result!= null && !result.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Iterator<?> keys = jsonObject.keys();
                    // Each top-level key becomes one type, and the key itself is used as its
                    // filter key.
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            final TipoComercio item = new TipoComercio();
                            JSONArray jsonArray = jsonObject.getJSONArray(key);
                            String nombre = "", idTipo = "";
                            // The name and id are overwritten for each array element, so the last
                            // element wins and an empty array leaves both as empty strings. For
                            // example, key "bares" mapped to [{"nombreTipo":"Bares","idTipo":"3"}]
                            // gives name Bares, id 3 and filter bares.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject contact = jsonArray.getJSONObject(i);
                                nombre = contact.getString("nombreTipo");
                                idTipo = contact.getString("idTipo");
                            }
                            item.setNombreTipo(nombre);
                            item.setNombreTipoFiltrado(key);
                            item.setIdTipo(idTipo);
                            listaTiposComercio.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("result", result);
                }
            }
            asyncTaskFinish = true;

            final Resources res = getResources();

            // Spanish collation orders names by letter rather than by raw char code, so accented
            // names sort next to their unaccented forms.
            Collections.sort(listaTiposComercio, new Comparator<TipoComercio>(){
                public int compare(TipoComercio obj1, TipoComercio obj2) {
                    Collator collator = Collator.getInstance(new Locale( "es", "ES"));
                    return collator.compare(obj1.getNombreTipo(), obj2.getNombreTipo());
                }
            });

            // Added after sorting so it always sits at row 0, whatever the names of the loaded
            // types are.
            TipoComercio nuevo = new TipoComercio();
            nuevo.setNombreTipo("Mis Favoritos");
            nuevo.setIdTipo("0");
            nuevo.setNombreTipoFiltrado("mis-favoritos");
            listaTiposComercio.add(0, nuevo);

            // The adapter gets this fragment, the sorted list and the resources; it replaces any
            // adapter set by an earlier run.
            adapter = new TipoComercioAdapter( TiposComercio, listaTiposComercio, res);
            list.setAdapter(adapter);
        }
    }

}
