/*
 * Confirmation screen shown after an offer is submitted: onCreate reads the merchant and offer
 * details from the launching intent's extras, picks one of two button groups by the txtNoPublicado
 * value, and wires three buttons that forward those details to the offers list, the merchant
 * profile or the publish-offer screen, finishing this screen each time. A connectivity receiver is
 * created in onCreate, registered in onResume and unregistered in onPause, so it is active only
 * while the screen is in the foreground. onCreate, onStart and onResume each record their time for
 * the Firebase Performance startup trace before calling super.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ComercioActivity;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

public class OfertaPublicadaActivity extends AppCompatActivity {
    /**
     * Copied from the intent extras in onCreate and kept so the button handlers can forward them.
     */
    String idComercio;
    String nuevaFechaFin;
    String txtNoPublicado;
    String numCreditos;
    String nombre;
    String direccion;
    String cp;
    String localidad;
    String telefono;

    /**
     * The system broadcast action sent when network connectivity changes; it is the only action
     * the receiver's filter accepts.
     */
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    IntentFilter intentFilter;
    CheckConnectivity receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oferta_publicada);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver =  new CheckConnectivity();

        // Sets only the starting visibility of the no-internet banner, from the connection state
        // at creation time.
        if(Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);

        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }

        // The launching intent must carry extras: a null bundle fails here, and a missing
        // txtNoPublicado fails at the equals check below.
        Bundle bundle = this.getIntent().getExtras();
        idComercio = bundle.getString("idComercio");
        nuevaFechaFin = bundle.getString("nuevaFechaFin");
        txtNoPublicado = bundle.getString("txtNoPublicado");
        numCreditos = bundle.getString("numCreditos");
        nombre = bundle.getString("nombre");
        direccion = bundle.getString("direccion");
        cp = bundle.getString("cp");
        localidad = bundle.getString("localidad");
        telefono = bundle.getString("telefono");
        LinearLayout btnPublicarOtraOferta;
        LinearLayout btnVerMisOfertas;
        LinearLayout btnMiFicha;

        // The values "true" and "add" both mean published and are replaced by the success message;
        // any other value is shown unchanged as the title above the inactive button group.
        if(txtNoPublicado.equals("true") || txtNoPublicado.equals("add")){
            txtNoPublicado = "Enhorabuena, tu oferta se ha publicado correctamente";
            findViewById(R.id.cajaBotonesInactivos).setVisibility(View.GONE);
            findViewById(R.id.cajaBotonesActivos).setVisibility(View.VISIBLE);
            btnVerMisOfertas = (LinearLayout) findViewById(R.id.btnVerMisOfertas);
            btnMiFicha = (LinearLayout) findViewById(R.id.btnMiFicha);
            btnPublicarOtraOferta = (LinearLayout) findViewById(R.id.btnPublicarOtraOferta);

        }else{
            findViewById(R.id.cajaBotonesInactivos).setVisibility(View.VISIBLE);
            findViewById(R.id.cajaBotonesActivos).setVisibility(View.GONE);
            // Each group has its own copies of the three buttons, with ids ending in 1 for the
            // inactive group, so the same listeners attach to whichever group is visible.
            btnVerMisOfertas = (LinearLayout) findViewById(R.id.btnVerMisOfertas1);
            btnMiFicha = (LinearLayout) findViewById(R.id.btnMiFicha1);
            btnPublicarOtraOferta = (LinearLayout) findViewById(R.id.btnPublicarOtraOferta1);
        }

        TextView txtCreditos = (TextView)findViewById(R.id.txtCreditos);
        findViewById(R.id.txtSaldoInicial).setVisibility(View.GONE);
        findViewById(R.id.txtDescontar).setVisibility(View.GONE);

        // The credits view shows the new end date; the starting-balance and deduction lines stay
        // hidden.
        txtCreditos.setText(nuevaFechaFin);
        TextView txtTituloOferta = (TextView)findViewById(R.id.txtTituloOferta);
        txtTituloOferta.setText(txtNoPublicado);

        btnVerMisOfertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OfertaPublicadaActivity.this,MisOfertas.class );
                intent.putExtra("creditos",numCreditos);
                intent.putExtra("nombre",nombre);
                // Builds a single address line; direccion "A", cp "B" and localidad "C" give "A. B
                // C".
                intent.putExtra("direccion",direccion + ". " + cp + " " + localidad);
                intent.putExtra("telefono",telefono);
                intent.putExtra("nombreTipo","");
                intent.putExtra("id",idComercio);
                intent.putExtra("idComercio",idComercio);
                // With SINGLE_TOP added, an existing MisOfertas in the task is brought forward
                // with the activities above it cleared, rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();

            }
        });

        btnMiFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                Intent intent = new Intent(OfertaPublicadaActivity.this,ComercioActivity.class );
                intent.putExtra("anterior","Ficha de mi comercio");
                intent.putExtra("tipoComercio","null");
                intent.putExtra("idComercio",idComercio);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                startActivity(intent);
                finish();

            }
        });

        btnPublicarOtraOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OfertaPublicadaActivity.this,PublicarOferta2.class );
                intent.putExtra("creditos",numCreditos);
                intent.putExtra("nombre",nombre);
                intent.putExtra("direccion",direccion + ". " + cp + " " + localidad);
                intent.putExtra("telefono",telefono);
                intent.putExtra("id",idComercio);
                // The extra "reload" set to "true" is sent only to the publish screen, along with
                // the same merchant details.
                intent.putExtra("reload", "true");
                intent.putExtra("idComercio",idComercio);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Oferta Publicada");
        }

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity");
        super.onResume();
        // Registered here and unregistered in onPause, so registrations and unregistrations stay
        // paired.
        this.registerReceiver(receiver, intentFilter);

    }
    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            // The Up button goes through onBackPressed, so it too only finishes this screen.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without calling super, so back always ends up in finish.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.OfertaPublicadaActivity");
        super.onStart();
    }
}
