/*
 * Shows one publication of type Noticia, Evento or Alerta from its intent extras and sends a
 * validate or do-not-validate choice to the server. onCreate reads the extras, picks a request
 * field name and endpoint suffix from pub_type, fills the text views, sizes the image box from the
 * given width and height, and builds a parameter map kept in a field. Each of the two buttons adds
 * opt and code to that map and starts the single CargarJson task. That task posts the map from a
 * background thread to Metodos.getUrlApi() plus the suffix, and the button finishes the activity
 * without waiting for the reply.
 */
package com.fensatix.bisbiseocastro.Validaciones;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.HttpRequest;
import com.fensatix.bisbiseocastro.Navegador;
import com.fensatix.bisbiseocastro.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.LinkedHashMap;

public class ValidadorPublicaciones extends AppCompatActivity {

    TextView tituloTv;
    TextView descripcionTv;
    TextView fechaTv;
    TextView enlaceTv;
    TextView autorTv;

    /**
     * Publication fields are copied from the intent extras in onCreate. Any extra that is missing
     * leaves its field null, since Bundle.getString returns null for an absent key.
     */
    String id = null;
    String titulo = null;
    String mensaje = null;
    String imagen = null;
    String fecha = null;
    String ancho = null;
    String alto = null;
    String link = null;
    /**
     * idUsuario starts at "0", but whenever pub_type is present it is replaced by the
     * "pud_id_admin" extra, so it becomes null if that extra is missing. It is sent as the "code"
     * parameter.
     */
    String idUsuario = "0";
    String autor = "";

    /**
     * Both are chosen from pub_type in onCreate and read later by CargarJson on its background
     * thread.
     */
    String variableHttp;
    String stringUrl;

    RelativeLayout cajaImagenRl;
    ImageView imagenIv;

    String coordenadaFalsaCod;
    /**
     * Built once in onCreate and completed by whichever button is tapped, before CargarJson posts
     * it.
     */
    LinkedHashMap<String, String> parametros;
    String appCod;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time of this activity for the Firebase start trace before
        // super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validador_publicaciones);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String pubType = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            pubType = extras.getString("pub_type");
        }

        // The other extras are read only when a pub_type extra exists. Without it, every
        // publication field keeps its default and both request strings stay null.
        if(pubType != null){
            id = extras.getString("pub_id");
            // Each type maps to its own field name and endpoint suffix. For example, "Evento"
            // posts field "data_event_validate_admin" to Metodos.getUrlApi() + "validate_event".
            // Any other pub_type leaves both strings null.
            switch(pubType) {
                case "Noticia":
                    variableHttp = "data_notice_validate_admin";
                    stringUrl = "validate_notice";
                    break;

                case "Evento":
                    variableHttp = "data_event_validate_admin";
                    stringUrl = "validate_event";
                    break;

                case "Alerta":
                    variableHttp = "data_alert_validate_admin";
                    stringUrl = "validate_alert";
                    break;
            }

            titulo = extras.getString("pub_title");
            mensaje= extras.getString("pub_message");
            imagen = extras.getString("pub_image");
            fecha = extras.getString("pub_date");
            ancho = extras.getString("pub_ancho");
            alto = extras.getString("pub_alto");
            link = extras.getString("pub_link");
            idUsuario = extras.getString("pud_id_admin");
            autor = extras.getString("pub_autor");
            if (imagen != null) {
                imagen = imagen.replace("http://app.example/http://app.example/", "http://app.example/");
            }
        }

        cajaImagenRl = (RelativeLayout) findViewById(R.id.cajaImagen);
        imagenIv= (ImageView) findViewById(R.id.imagen);

        // height starts as the full screen height and is replaced only when a usable width extra
        // is given.
        Double screenWidth = Metodos.getScreenWidth(getApplicationContext());
        Double screenHeight= Metodos.getScreenHeight(getApplicationContext());
        Double height = screenHeight;

        tituloTv = (TextView) findViewById(R.id.nombreComercio);
        descripcionTv = (TextView) findViewById(R.id.contenido);
        fechaTv = (TextView) findViewById(R.id.fecha);
        enlaceTv = (TextView) findViewById(R.id.enlace);
        autorTv = (TextView) findViewById(R.id.autor);
        tituloTv.setText(titulo);
        descripcionTv.setText(mensaje);
        fechaTv.setText(fecha);
        // A null autor is concatenated as the text "null".
        autorTv.setText("Autor: " + autor);
        // The link is appended after the label text that the layout already sets on enlaceTv.
        enlaceTv.setText( enlaceTv.getText().toString() + " " + link);

        // A missing width, or a width of "0", hides the whole image box. Otherwise the box is
        // sized even when no image URL arrives.
        if(ancho==null || ancho.equals("0")){
            cajaImagenRl.setVisibility(View.GONE);
        }else {
            if (ancho != null) {
                // An empty width or height counts as 0. Any other text must be an integer, since
                // Integer.parseInt throws on anything else.
                Double anchoImagen = (!ancho.equals("")) ? Double.valueOf(Integer.parseInt(ancho)) : Double.valueOf(0);
                Double altoImagen = (!alto.equals("")) ? Double.valueOf(Integer.parseInt(alto)) : Double.valueOf(0);
                height = Metodos.calcularHeightImagen(screenWidth, screenHeight, anchoImagen, altoImagen);

                // The view takes the full screen width and the computed height. Picasso below is
                // resized to the same pair, so the centre crop fills the box exactly.
                imagenIv.getLayoutParams().height = height.intValue();
                imagenIv.getLayoutParams().width = screenWidth.intValue();
            }

            if (imagen != null && !imagen.isEmpty()) {
                Picasso.with(getApplicationContext()).load(imagen).
                        placeholder(R.drawable.placeholder).
                        resize(screenWidth.intValue(), height.intValue()).
                        centerCrop().
                        into(imagenIv);
            }
        }


        // When READ_PHONE_STATE is not granted, this call asks for the permission and returns an
        // empty string.
        String imeiTemp = getImeiFunc();

        String imeiEncriptado = Metodos.codificarBase64(imeiTemp);


        // LinkedHashMap keeps insertion order, so the posted keys run coordenada, telefono,
        // string, app, and then opt and code, which are added on tap.
        parametros = new LinkedHashMap<String, String>();
        // The coordinate is a fixed pair encoded with Metodos.codificarBase64. The telefono value
        // is also fixed and is not read from the device.
        coordenadaFalsaCod = Metodos.codificarBase64("42.365645,-5.363241");
        appCod = Metodos.getCodigoApp();
        parametros.put("coordenada", coordenadaFalsaCod);
        parametros.put("telefono", "900000000");
        parametros.put("string", id);
        parametros.put("app", appCod);

        // One task instance serves both buttons. An AsyncTask can be executed only once, and each
        // click finishes the activity right after starting it.
        final CargarJson cargarJson = new CargarJson();

        findViewById(R.id.btnValidar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opt carries the decision, "true" for this button. Both keys are put before
                // execute, so the background thread sees them.
                parametros.put("opt", "true");
                parametros.put("code", idUsuario);

                String resultado = null;

                try {
                    // The request runs in the background. Exceptions are only logged, so
                    // finish() runs whether or not the request succeeded.
                    cargarJson.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            }
        });

        findViewById(R.id.btnNoValidar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request as the validate button, but with opt set to "false".
                parametros.put("opt", "false");
                parametros.put("code", idUsuario);

                String resultado = null;

                try {
                    cargarJson.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Habilitar botón de mostrar up cuando se muestre el ActionBar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Validador de Publicaciones");
        }
        findViewById(R.id.enlace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Navegador activity with the link and with this screen's title as the
                // "anterior" extra. A null link is passed as it is.
                String url = link;
                Intent browserIntent = new Intent(ValidadorPublicaciones.this, Navegador.class);
                browserIntent.putExtra("url", url);
                browserIntent.putExtra("anterior", "Validador de Publicaciones");
                startActivity(browserIntent);

            }
        });
    }

    /**
     * Posts parametros to the API base URL plus stringUrl, with variableHttp as the field name for
     * HttpRequest.makePost. The params argument is ignored and the reply is only logged. On
     * IOException the trace is printed and the task returns null.
     */
    private class CargarJson extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            //Obtenemos la URL con la función estática Metodos.getUrlApi();
            String requestUrl = Metodos.getUrlApi()+stringUrl;
            String serverResponse = null;
            try {
                serverResponse = HttpRequest.makePost(requestUrl, parametros, variableHttp);
                // The bars around the reply make an empty or whitespace-only response visible in
                // the log.
                Log.e("JSON RESPUESTA", "|"+serverResponse+"|");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return serverResponse;
        }
    }

    /**
     * With READ_PHONE_STATE granted, returns TelephonyManager.getDeviceId(). The prompt shown when
     * the permission is missing uses request code 1.
     */
    public String getImeiFunc()
    {
        TelephonyManager tmgr;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Sin permiso se solicita y se devuelve un IMEI vacío
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
            return "";
        }
        tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String imei = tmgr.getDeviceId();

        if (imei == null) {
            // Replaces a null device id with the fixed text "Emulator99", so callers never receive
            // null from this path.
            imei = "Emulator99";
        }
        return imei;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate goes through onBackPressed, so both paths simply
            // finish this activity.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of calling super.
        finish();
    }



    // Implementación de los métodos onResume y onStart para realizar el seguimiento del tiempo
    // que se tarda en mostrar esta actividad cuando la reanuda
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.Validaciones.ValidadorPublicaciones");
        super.onStart();
    }
}
