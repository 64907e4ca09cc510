/*
 * Shows an information screen with a back-enabled toolbar and three tappable areas. One opens the
 * app URL in the in-app Navegador, one shows ModalFragment as a dialog, and one opens the
 * TerminosCondiciones screen. The app name from Metodos is used both for the title and for the
 * back label passed to the browser. onCreate, onStart and onResume each record a launch timing
 * with Firebase Performance's AppStartTrace before calling the superclass.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

public class Fensatix extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the start of onCreate for this activity's launch trace; it is placed before super
        // so the mark comes before the framework's own work.
        AppStartTrace.setLauncherActivityOnCreateTime( "com.fensatix.bisbiseocastro.Configuracion.Fensatix" );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fensatix);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( myToolbar );
        ActionBar ab = getSupportActionBar();
        // The bar can be null if no toolbar was set, so the title and the up arrow are applied
        // only when it exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Fensatix " + Metodos.getNombreApp());
        }
        findViewById(R.id.linkWeb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent i = new Intent(Fensatix.this, Navegador.class);
            i.putExtra("url",Metodos.getUrlApp());
            // Label of the screen to return to, matching this activity's title.
            i.putExtra("anterior", "Fensatix " + Metodos.getNombreApp());
            startActivity(i);
            }
        });
        findViewById(R.id.linkModal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ModalFragment modal = new ModalFragment();
                // Dialog without a title bar; theme 0 lets the style pick its default theme.
                modal.setStyle( DialogFragment.STYLE_NO_TITLE, 0);
                modal.show(fm, "Sample Fragment");
            }
        });

        findViewById(R.id.cajaTerminos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Fensatix.this, TerminosCondiciones.class);
                startActivity(i);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                // button Actions go here
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime( "com.fensatix.bisbiseocastro.Configuracion.Fensatix" );
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime( "com.fensatix.bisbiseocastro.Configuracion.Fensatix" );
        super.onStart();
    }

}
