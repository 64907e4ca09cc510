/*
 * Hosts the news section as a scrollable tab strip over a ViewPager whose pages are child
 * fragments. The pager's adapter creates each page fragment on demand from its position, and
 * TITULOS supplies both the tab labels and the page count. onAttach requires the host context to
 * implement OnFragmentInteractionListener and fails fast otherwise. onDetach drops that reference.
 */
package com.fensatix.bisbiseocastro.Noticias;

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
 * News section: one tab per news fragment. The main tab (NoticiasV2Fragment) gets this fragment's
 * arguments, so "semana"="true" from the weekly-news push reaches it.
 */
public class TabNoticiasFragment extends Fragment {

    /**
     * Entry i labels the page that getItem returns for position i, and the array length is the
     * page count. Adding a tab therefore means extending both this array and the switch below.
     */
    private static final String[] TITULOS = {"Noticias", "Semana", "Política", "Asociaciones", "Comercios"};

    private OnFragmentInteractionListener mListener;

    public TabNoticiasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_noticias, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Los fragments de las pestañas son hijos de este
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 has no case of its own and falls to default, so the first tab is
                // NoticiasV2Fragment.
                switch (position) {
                    case 1:
                        return new NoticiasSemanaFragment();
                    case 2:
                        return new NoticiasPoliticaFragment();
                    case 3:
                        return new NoticiasAsociacionesFragment();
                    case 4:
                        return new NoticiasComerciosFragment();
                    default:
                        NoticiasV2Fragment noticias = new NoticiasV2Fragment();
                        if (getArguments() != null) {
                            // The child gets a new Bundle holding the same mappings, so setting
                            // its arguments does not share this fragment's own Bundle object. With
                            // no arguments here, the child gets none.
                            noticias.setArguments(new Bundle(getArguments()));
                        }
                        return noticias;
                }
            }

            @Override
            public int getCount() {
                // Because the count comes from TITULOS, every position the pager asks getPageTitle
                // for is a valid index.
                return TITULOS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITULOS[position];
            }
        });
        // Scrollable mode lets all the tabs keep their full labels instead of being squeezed into
        // the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // One tab is built per adapter page, labelled with getPageTitle, and the selected tab and
        // visible page are kept in step.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host without the interface stops the app at attach time rather than later.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * Implemented by the host activity (MainActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
