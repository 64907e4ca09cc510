/*
 * Screen that shows a user comment passed in the "comentario" extra, under the title "Comentarios
 * de Usuarios". The toolbar's home button and the back key both close it. Each of onCreate,
 * onStart and onResume first reports its timestamp to the Firebase Performance app start trace
 * under this class's name, then calls super.
 */
package com.fensatix.bisbiseocastro;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;

public class Comentarios extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Comentarios");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentarios);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TextView txtComentario = (TextView)findViewById(R.id.txtComentario);

        //Obtenemos el comentario de los extras y lo mostramos
        Bundle bundle = getIntent().getExtras();
        // With no extras at all the text view is hidden. With extras that lack "comentario" it
        // stays visible but empty, because getString returns null.
        if(bundle != null){
            txtComentario.setText(bundle.getString("comentario"));
        }else{
            txtComentario.setVisibility(View.GONE);
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Comentarios de Usuarios");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            // The home arrow is routed through onBackPressed, which finishes the activity directly
            // without running the default back handling.
            onBackPressed();

            return true; //consume
        }
        return super.onOptionsItemSelected(item);
    }

    //Metodo para el boton back
    @Override public void onBackPressed () {
        finish();
    }

    @Override
    protected void onResume() {
		// The resume time is recorded before super.onResume, in the same way as the start and
		// create times.
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Comentarios");
        super.onResume();
    }

    @Override
    protected void onStart() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Comentarios");
        super.onStart();
    }
}
