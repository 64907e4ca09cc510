/*
 * Shows a fixed grid of nine emergency contacts and passes interaction callbacks to the host
 * activity. onCreateView inflates the layout, finds the GridView and then calls setListData.
 * setListData builds the entries in code and attaches a new EmergenciaAdapter, so the grid is
 * filled as soon as the view exists. Entries with neither a phone nor an address are routed by the
 * adapter to other list screens by title; the rest open a contact dialog. The host context must
 * implement OnFragmentInteractionListener, which onAttach checks, and onButtonPressed forwards a
 * Uri to it while the fragment is attached.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fensatix.bisbiseocastro.R;

import java.util.ArrayList;

public class EmergenciasFragment extends Fragment {
    protected EmergenciaAdapter adapter;
    protected GridView list;
    /**
     * Set to this in onCreateView and handed to the adapter, which uses the fragment for its
     * activity, its manager and onItemClick.
     */
    public EmergenciasFragment Emergencias = null;
    /**
     * Replaced on each setListData call. The adapter is built on that same list, so list indices
     * match grid positions.
     */
    public ArrayList<Emergencia> listaEmergencias = new ArrayList();
    
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Becomes true once setListData has built the list.
     */
    protected Boolean asyncTaskFinish = false;

    private OnFragmentInteractionListener mListener;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    public EmergenciasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmergenciasFragment.
     */
    public static EmergenciasFragment newInstance(String param1, String param2) {
        // Parameters travel in the arguments Bundle so they survive the system recreating the
        // fragment through its empty constructor.
        EmergenciasFragment fragment = new EmergenciasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the empty constructor is used directly, both
        // parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emergencias, container, false);
        // list must be assigned before setListData runs, because setListData sets the adapter on
        // it.
        list = (GridView) rootView.findViewById(R.id.lista_emergencias);
        // Must be set before setListData, which passes it to the adapter.
        Emergencias = this;
        setListData();
        return rootView;
    }
    
    
    public void setListData() {
        // Each call starts a fresh list, so calling it again rebuilds the nine entries instead of
        // appending to them.
        listaEmergencias = new ArrayList();
        Emergencia emergencia = new Emergencia();
        emergencia.setTitle("Emergencias 112");
        emergencia.setDireccion("");
        emergencia.setTelefono("112");
        emergencia.setImagen(R.drawable.emergencias112);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        // The newline splits the tile title over two lines. The adapter turns it into a space, so
        // this title is matched as Urgencias Centros de Salud.
        emergencia.setTitle("Urgencias\nCentros de Salud");
        emergencia.setDireccion("");
        // An empty phone and an empty address make the adapter route this entry by title instead
        // of opening the dialog.
        emergencia.setTelefono("");
        emergencia.setImagen(R.drawable.urgencias);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Farmacias\nde Guardia");
        emergencia.setDireccion("");
        emergencia.setTelefono("");
        emergencia.setImagen(R.drawable.farmaciasdeguardia);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Policía\nLocal");
        emergencia.setDireccion("Leonardo Rucabado, 3\n39700 Castro Urdiales");
        emergencia.setTelefono("942 86 12 94");
        emergencia.setImagen(R.drawable.policialocal);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Bomberos\nProtec. Civil");
        emergencia.setDireccion("Carretera Castro\nUrdiales a Sámano s/n\n39700 Castro Urdiales");
        emergencia.setTelefono("942 85 90 90");
        emergencia.setImagen(R.drawable.bomberos);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Guardia\nCivil");
        emergencia.setDireccion("Arturo Dúo Vital, 10\n39700 Castro Urdiales");
        emergencia.setTelefono("942 86 11 46");
        emergencia.setImagen(R.drawable.guardiacivil);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Violencia\nde Género");
        emergencia.setDireccion("C/ Jardines 1, 2º\n39700 Castro Urdiales");
        emergencia.setTelefono("016");
        emergencia.setImagen(R.drawable.violenciadegenero);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("Cruz\nRoja");
        emergencia.setDireccion("Calle La Barrera, 3\n39700 Castro Urdiales");
        emergencia.setTelefono("942 86 16 40");
        emergencia.setImagen(R.drawable.cruzroja);
        listaEmergencias.add(emergencia);
        emergencia = new Emergencia();
        emergencia.setTitle("DYA\nCantabria");
        emergencia.setDireccion("Leonardo Rucabado, 9\n39700 Castro Urdiales");
        emergencia.setTelefono("942 86 03 00");
        emergencia.setImagen(R.drawable.dyacantabria);
        listaEmergencias.add(emergencia);
        asyncTaskFinish = true;
        // getResources needs the fragment to be attached, which holds when called from
        // onCreateView.
        Resources res =getResources();
        adapter = new EmergenciaAdapter(Emergencias, listaEmergencias, res);
        list.setAdapter(adapter);
        
    }
    
    public void onItemClick(int mPosition) {
        // Reads the entry at the tapped position; a position outside 0 to 8 throws.
        Emergencia tempValues = (Emergencia) listaEmergencias.get(mPosition);
    }
    
    public void onButtonPressed(Uri uri) {
        // Does nothing while no listener is set, for example after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an OnFragmentInteractionListener makes attach fail with a
        // RuntimeException naming that context.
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
        // Cleared so the fragment stops calling into a host it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
