package com.fensatix.bisbiseocastro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the server stand-in on a free loopback port, the app's address
 * and secret settings pointed at it, the device's id, and the launch as Android does it.
 */
public final class Arranque {

    public static final String HASH = "secreto-de-prueba";

    private Arranque() {
    }

    public static ServidorStandIn servidor() throws Exception {
        ServidorStandIn servidor = ServidorStandIn.start(0, HASH);
        System.setProperty("bisbiseo.url", servidor.url());
        System.setProperty("bisbiseo.hash", HASH);
        return servidor;
    }

    /** The device: its id, and the phone-state permission granted. */
    public static void dispositivo(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telefono = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telefono).setImei(0, imei);
        shadowOf(telefono).setDeviceId(imei);
    }

    public static void sinRed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Launches SplashScreen with the given intent and follows it to MainActivity. */
    public static MainActivity arrancar(Intent lanzamiento) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, lanzamiento).setup().get();
        Intent siguiente = siguiente(splash);
        return Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
    }

    public static MainActivity arrancar() {
        return arrancar(new Intent(Intent.ACTION_MAIN));
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    public static Intent siguiente(Activity activity) {
        Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Follows the next activity the given one starts: builds it from that intent, as Android would. */
    public static <T extends Activity> T seguir(Activity activity, Class<T> clase) {
        Intent intent = siguiente(activity);
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(clase.getName())) {
            throw new AssertionError("started " + intent + ", not " + clase.getName());
        }
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Opens a drawer entry as a tap on it does, and waits for the section it shows. */
    public static Fragment seccion(MainActivity main, int idMenu) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        esperar(() -> menu.findItem(idMenu) != null && actual(main) != null);
        Fragment antes = actual(main);
        menu.performIdentifierAction(idMenu, 0);
        esperar(() -> actual(main) != null && actual(main) != antes);
        return actual(main);
    }

    /** Shows the fragment as MainActivity's section at once, so its own requests start now. */
    public static void mostrar(MainActivity main, Fragment fragment) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commitNow();
    }

    /** The section MainActivity shows now. */
    public static Fragment actual(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** The list of the support PopupMenu shown last, found among the window manager's views. */
    public static ListView menuEmergente() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Arranque.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> raices = ReflectionHelpers.getField(global, "mViews");
        for (int i = raices.size() - 1; i >= 0; i--) {
            ListView lista = lista(raices.get(i));
            if (lista != null) return lista;
        }
        throw new AssertionError("no popup menu shown");
    }

    private static ListView lista(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof MenuItem) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = lista(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    public static List<String> titulos(ListView lista) {
        List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) t.add(((MenuItem) lista.getAdapter().getItem(i)).getTitle().toString());
        return t;
    }

    public static void pulsar(ListView lista, String titulo) {
        ListAdapter a = lista.getAdapter();
        int i = titulos(lista).indexOf(titulo);
        lista.performItemClick(a.getView(i, null, lista), i, a.getItemId(i));
    }

    /** The page at the url as a browser gets it: its text, or an error unless the server answers 200. */
    public static String pagina(String url) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (c.getResponseCode() != 200) throw new AssertionError(url + " answered " + c.getResponseCode());
        try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; background threads are real. */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs abrir, and what it leaves on the main thread for the next second, while the app's
     * background queue is held, as behind a slow server; fails if they waited for that queue (a
     * request awaited on the main thread) instead of returning.
     */
    public static void sinEsperarAlServidor(Runnable abrir) {
        CountDownLatch suelta = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                suelta.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        long inicio = System.nanoTime();
        try {
            abrir.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            suelta.countDown();
        }
        if (System.nanoTime() - inicio > TimeUnit.SECONDS.toNanos(5)) throw new AssertionError("the main thread waited for a request");
    }

    /** Lets the background tasks a test leaves running end on its own main looper, so that none
     *  posts its result into the next test. */
    public static void terminar() {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long fin = System.currentTimeMillis() + 10000;
        while ((tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()) && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
