/*
 * Starts the app as a launcher would and saves an image of what the user sees at each stage. A
 * server is started and a device id is set first. SplashScreen then runs, and the intent it hands
 * on launches MainActivity. captura draws the window to a PNG three times: after the splash, after
 * the menu is built and with the drawer open. The server is stopped in the finally block, so it is
 * released even when a step fails.
 */
package com.fensatix.bisbiseocastro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.fensatix.bisbiseocastro.standin.ServidorStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, as Android does it, against the server stand-in: launches SplashScreen, follows it to
 * MainActivity and saves a screenshot of each screen in target/screenshots/.
 * Run it with: mvn -B test -Dtest=EjemploInicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EjemploInicio {

    @Test
    public void inicio() throws Exception {
        ServidorStandIn servidor = Arranque.servidor();
        Arranque.dispositivo("359000000000001");
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            captura(splash, "1-splash.png");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, Arranque.siguiente(splash)).setup().get();
            // Waits until the navigation drawer's menu holds an item with id 9. The test treats
            // that as the sign that MainActivity has built its menu, so the second image is not
            // taken too early.
            Arranque.esperar(() -> ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                    .getMenu().findItem(9) != null);
            captura(main, "2-inicio.png");
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            captura(main, "3-menu.png");
        } finally {
            servidor.stop();
        }
    }

    private static void captura(Activity activity, String nombre) throws Exception {
        // Runs two seconds of queued main-thread work so pending loads and layout changes settle
        // before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View raiz = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured w360dp-h640dp screen at xhdpi's 2x density (360×2,
        // 640×2). Measuring and laying out by hand gives the decor view that exact size before
        // draw.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        File carpeta = new File("target/screenshots");
        // mkdirs returns false when the folder already exists; the result is ignored, and the
        // write below fails if the folder is still missing.
        carpeta.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(carpeta, nombre))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path so the test log shows where each image was written.
        System.out.println("Captura: " + new File(carpeta, nombre).getAbsolutePath());
    }
}
