/*
 * Screen for publishing an offer: it reads a shop's data from the launching Intent and parses the
 * "creditos" extra as a dd/MM/yyyy plan expiry date. If today is before that date, the two buttons
 * open PublicarOferta2 or CopiarOfertas and pass the shop data along; otherwise both open a dialog
 * offering contact. A CheckConnectivity receiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired. The no-internet panel is set only once, at
 * creation.
 */
package com.fensatix.bisbiseocastro.Cuenta;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.CheckConnectivity;
import com.fensatix.bisbiseocastro.Comercios.ModalFragment;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.FontManager;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PublicarOferta1 extends AppCompatActivity {

    protected String idComercio;
    private String id;
    private String nombre;
    /**
     * Despite its name, this holds the "creditos" extra, which the code treats as a date string:
     * it is parsed, shown as text and forwarded unchanged.
     */
    private String numCreditos;
    private String direccion;
    private String telefono;
    CheckConnectivity receiver;
    IntentFilter intentFilter;
    static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's onCreate time to Firebase Performance under its class name;
        // onStart and onResume do the same for their steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta1");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicar_oferta1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filter and receiver are built here so they exist before onResume registers them.
        intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_ACTION);
        receiver = new CheckConnectivity();
        // Checked once per creation, so a connection that changes later does not update the panel
        // through this code.
        if(!Metodos.isInternetconnected(getApplicationContext())){
            findViewById(R.id.ventanaInternet).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ventanaInternet).setVisibility(View.GONE);
        }

        View view= findViewById(R.id.content_publicar_oferta1);
        Drawable background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.img_fondo_commerce);
        // Devices below SDK 20 go through the older setBackgroundDrawable; both branches apply the
        // same drawable.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
        Log.d("Versión SDK",""+ Build.VERSION.SDK_INT);

        nombre=getIntent().getStringExtra("nombre");
        id=getIntent().getStringExtra("id");
        numCreditos=getIntent().getStringExtra("creditos");
        direccion=getIntent().getStringExtra("direccion");
        telefono=getIntent().getStringExtra("telefono");
        idComercio=getIntent().getStringExtra("idComercio");

        TextView nombreCom = (TextView) findViewById(R.id.nombre);
        TextView spinner=(TextView) findViewById(R.id.txtCreditos);
        LinearLayout nuevaOferta = (LinearLayout) findViewById(R.id.btnNuevaOferta);
        LinearLayout editOferta = (LinearLayout) findViewById(R.id.btnEditOferta);



        //Fecha caducidad plan
        String fecha = numCreditos;
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
        TextView bandera = (TextView) findViewById(R.id.textView69);
        TextView procede = (TextView) findViewById(R.id.textView22);
        Button ampliar = (Button) findViewById(R.id.button2);
        Date fechaDate = null;

        try {
            // The parsed date is midnight at the start of that day, so for "15/03/2030" the plan
            // counts as expired from any moment on 15/03/2030 onward. A null extra or another
            // format throws; the catch below only prints it, leaving both buttons without
            // listeners and the labels as in the layout.
            fechaDate = formatoDelTexto.parse(fecha);

            if(Calendar.getInstance().getTime().before(fechaDate)) {
                // Appends to the label's existing layout text rather than replacing it.
                bandera.setText(bandera.getText().toString()+" ACTIVO");
                procede.setText("VÁLIDO\nHASTA");
                ampliar.setText("AMPLIAR");
                //Mandar a la siguiente fase si es ok o alerta que no tiene creditos
                nuevaOferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PublicarOferta2 receives the shop data but not "id", which only
                        // CopiarOfertas gets.
                        Intent intent= new Intent(PublicarOferta1.this, PublicarOferta2.class);
                        intent.putExtra("creditos", numCreditos);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("telefono",telefono);
                        intent.putExtra("idComercio", idComercio);

                        startActivity(intent);
                    }
                });
                editOferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent(PublicarOferta1.this, CopiarOfertas.class);
                        intent.putExtra("creditos", numCreditos);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("direccion", direccion);
                        intent.putExtra("telefono",telefono);
                        intent.putExtra("id", id);
                        intent.putExtra("idComercio", idComercio);

                        startActivity(intent);
                    }
                });
            } else {
                // Reached when now is on or after the parsed date, since before() is false for
                // equal instants.
                bandera.setText(bandera.getText().toString()+" CADUCADO");
                procede.setText("CADUCÓ\nEL");
                ampliar.setText("RENOVAR");
                //Alert dialog diciendo que tiene que obtener creditos
                nuevaOferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertNoCreditos();
                    }
                });
                editOferta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertNoCreditos();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Establecer icono personalizado
        Typeface myTypeface = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");
        FontManager.markAsIconContainer(nuevaOferta, myTypeface);
        FontManager.markAsIconContainer(editOferta, myTypeface);
        nombreCom.setText(nombre);
        // Shows the raw expiry string, not a credit count.
        spinner.setText(numCreditos);




        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Publicar Oferta");
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta1");
        super.onResume();
        // Must be undone in onPause; registering twice without unregistering would leak the
        // receiver.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver only listens while the screen is
        // in the foreground.
        unregisterReceiver(receiver);
    }

    /**
     * Shared by both buttons when the plan is expired; "Contactar" opens ModalFragment, and
     * "Cancelar" has an empty handler, so the dialog just closes.
     */
    private void alertNoCreditos(){
        AlertDialog.Builder mensaje;
        mensaje = new AlertDialog.Builder(this);
        mensaje.setTitle("Información");
        mensaje.setMessage("Debe tener un plan de comercio activo para publicar una oferta. Contáctanos para solicitarlo.");
        mensaje.setPositiveButton("Contactar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Mostrar el fragment de contacto
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalFragment modalFragment = new ModalFragment();
                // Style 1 equals DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default
                // theme for that style.
                modalFragment.setStyle(1, 0);
                modalFragment.show(fragmentManager, "Sample Fragment");
            }
        });
        mensaje.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        mensaje.setIcon(R.drawable.bocadillo);
        mensaje.show();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, which finishes this screen.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        // Overridden to finish directly, without the default back handling.
        finish();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Cuenta.PublicarOferta1");
        super.onStart();
    }
}
