package com.fensatix.bisbiseocastro;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Fragmento del navegador; solo se usa su interfaz de comunicación con la actividad.
 */
public class NavegadorFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
