/*
 * Robolectric tests drive MainActivity through losing and regaining the network by changing the
 * shadow ConnectivityManager's active network and handing a CONNECTIVITY_ACTION broadcast straight
 * to the activity's registered receiver. Each test gets a fresh server in setUp and stops it in
 * tearDown. The first test starts offline and checks that reconnecting hides the banner and starts
 * SplashScreen with clear-top and single-top flags, after which the restarted activity's
 * navigation menu fills. The second starts online and checks that toggling the network only
 * toggles the banner and starts no activity.
 */
package com.fensatix.bisbiseocastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity: CheckConnectivity shows and hides the banner, and restarts the app when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConectividadTest {

    private ServidorStandIn servidor;

    @Before
    public void setUp() throws Exception {
        servidor = Arranque.servidor();
        Arranque.dispositivo("351000000000002");
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped after every test.
        servidor.stop();
    }

    @Test
    public void theNetworkComingBackAfterAnOfflineStartRestartsTheAppOnline() {
        Arranque.sinRed();
        MainActivity offline = Arranque.arrancar();
        // The banner is checked only once HomeFragment is current, so start-up has settled first.
        Arranque.esperar(() -> Arranque.actual(offline) instanceof HomeFragment);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ventanaInternet).getVisibility());

        red(offline, true);

        assertEquals(View.GONE, offline.findViewById(R.id.ventanaInternet).getVisibility());
        Intent reinicio = Arranque.siguiente(offline);
        assertEquals(SplashScreen.class.getName(), reinicio.getComponent().getClassName());
        // Masking keeps only the two flags under test, so other flags on the restart intent don't
        // affect the check, while both of these must be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                reinicio.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        MainActivity online = Arranque.arrancar(reinicio);
        Menu menu = ((NavigationView) online.findViewById(R.id.nav_view)).getMenu();
        // The restarted activity fills the menu later, so the test waits for item id 1 before
        // reading its title.
        Arranque.esperar(() -> menu.findItem(1) != null);
        assertEquals("Noticias", menu.findItem(1).getTitle().toString());
    }

    @Test
    public void onceOnlineTheBannerFollowsTheNetworkWithoutRestarting() {
        MainActivity main = Arranque.arrancar();
        Arranque.esperar(() -> Arranque.actual(main) instanceof HomeFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ventanaInternet).getVisibility());

        red(main, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ventanaInternet).getVisibility());
        red(main, true);
        assertEquals(View.GONE, main.findViewById(R.id.ventanaInternet).getVisibility());
        // No started activity shows that reconnecting after an online start does not restart the
        // app.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The network goes up or down, and Android broadcasts the change to the receiver the activity registered,
     * handing it that activity as its context (Robolectric's own delivery would hand a ContextImpl).
     */
    private static void red(MainActivity activity, boolean conectada) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline, while the connected case
        // is a Wi-Fi network in the CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(conectada ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        Intent cambio = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        boolean registrado = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matching by identity on activity.receiver and on the filter's action keeps any other
            // registered receivers from being triggered.
            if (w.getBroadcastReceiver() == activity.receiver && w.getIntentFilter().hasAction(cambio.getAction())) {
                registrado = true;
                w.getBroadcastReceiver().onReceive(activity, cambio);
            }
        }
        // Fails if the activity never registered its receiver for connectivity changes, which
        // would otherwise let the caller's checks run with nothing delivered.
        assertTrue(registrado);
        // Idling the main looper runs any work the receiver posted, so the banner's visibility is
        // settled before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
