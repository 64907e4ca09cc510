/*
 * Hosts two pages in a ViewPager tied to a TabLayout, with tab titles from TITULOS. Position 0
 * holds a categories fragment. Position 1 holds a map fragment that receives a copy of this
 * fragment's arguments. When those arguments carry cat="true", the map page is selected, but only
 * on first creation.
 */
package com.fensatix.bisbiseocastro.Comercios;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensatix.bisbiseocastro.R;

/**
 * Shop guide: a categories tab (TiposComercioFragment) and a map tab (MapaComerciosFragment). The
 * arguments "id", "ficha" and "cat"="true" of the map push go to the map tab, which is then shown.
 */
public class TabComerciosFragment extends Fragment {

    /**
     * Tab titles; their count also sets the page count, and getItem returns the categories
     * fragment for every position other than 1.
     */
    private static final String[] TITULOS = {"Categorías", "Mapa"};

    private OnFragmentInteractionListener mListener;

    public TabComerciosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_comercios, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    MapaComerciosFragment mapa = new MapaComerciosFragment();
                    if (getArguments() != null) {
                        // The Bundle copy constructor gives the map page its own Bundle instead of
                        // sharing this fragment's.
                        mapa.setArguments(new Bundle(getArguments()));
                    }
                    return mapa;
                }
                return new TiposComercioFragment();
            }

            @Override
            public int getCount() {
                return TITULOS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITULOS[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Desde la notificación de una categoría del mapa se abre la pestaña del mapa
        if (savedInstanceState == null && getArguments() != null && "true".equals(getArguments().getString("cat"))) {
            viewPager.setCurrentItem(1);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener stops the attach with a RuntimeException.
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

    /**
     * Implemented by the host activity (MainActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
