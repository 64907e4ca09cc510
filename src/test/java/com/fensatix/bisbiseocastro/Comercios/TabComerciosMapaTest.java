package com.fensatix.bisbiseocastro.Comercios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fensatix.bisbiseocastro.Arranque;
import com.fensatix.bisbiseocastro.HomeFragment;
import com.fensatix.bisbiseocastro.MainActivity;
import com.fensatix.bisbiseocastro.R;
import com.fensatix.bisbiseocastro.standin.ServidorStandIn;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The guide's map tab: the category chosen in its selector puts that category's shops on the map. */
@RunWith(RobolectricTestRunner.class)
public class TabComerciosMapaTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000001");
    }

    @After
    public void tearDown() {
        servidor.stop();
    }

    @Test
    public void laCategoriaElegidaPoneSusNegociosEnElMapa() {
        // The unverified boutique (103) gets a marker only with a paid plan
        servidor.setPlan("103", new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        main.findViewById(R.id.btnComercios).performClick();
        Arranque.esperar(() -> Arranque.actual(main) instanceof TabComerciosFragment);
        Fragment guia = Arranque.actual(main);
        ((TabLayout) guia.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        MapaComerciosFragment[] mapa = new MapaComerciosFragment[1];
        Arranque.esperar(() -> {
            for (Fragment f : guia.getChildFragmentManager().getFragments()) {
                if (f instanceof MapaComerciosFragment && f.getView() != null) mapa[0] = (MapaComerciosFragment) f;
            }
            return mapa[0] != null;
        });
        GoogleMap map = ((MapView) mapa[0].getView().findViewById(R.id.mapaComercio)).getMap();
        Arranque.esperar(() -> map != null && map.getMarkers().size() == 3);

        mapa[0].getView().findViewById(R.id.caja_select).performClick();
        PopupMenu selector = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem comercio = null;
        for (int i = 0; i < selector.getMenu().size(); i++) {
            if (selector.getMenu().getItem(i).getTitle().toString().equals("Comercio")) comercio = selector.getMenu().getItem(i);
        }
        shadowOf(selector).getOnMenuItemClickListener().onMenuItemClick(comercio);
        Arranque.esperar(() -> map.getMarkers().size() == 1);
        assertEquals("Boutique Flaviobriga", map.getMarkers().get(0).getTitle());
    }
}
