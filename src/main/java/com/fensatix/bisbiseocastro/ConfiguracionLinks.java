/*
 * Entry activity for incoming links: it reads the query part of a VIEW intent's URI, forwards to
 * the matching screen and then finishes. For offer, shop and news links, the value after "=" is
 * Base64-decoded and handed to SplashScreen under a "ficha_..." key together with an "app" marker.
 * Event links are first turned into an event id by a background POST, and notice links are passed
 * to FichaAviso unchanged. Any other or malformed link simply reopens SplashScreen. The lifecycle
 * methods also record start timestamps for the Firebase Performance app start trace.
 */
package com.fensatix.bisbiseocastro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.fensatix.bisbiseocastro.Avisos.FichaAviso;
import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.fensatix.bisbiseocastro.Eventos.FichaEvento;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ConfiguracionLinks extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.fensatix.bisbiseocastro.ConfiguracionLinks");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_links);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Interceptamos el link, que puede ser una oferta, comercio, noticia, evento o aviso
        String action = getIntent().getAction();
        String data = getIntent().getDataString();
        Uri dataUri = getIntent().getData();

        // Only the text after the first "?" is examined; for ".../x?oferta=<code>", arrayData[1]
        // is "oferta=<code>". A link with no "?" or nothing after it falls to the final else,
        // because split drops trailing empty strings.
        if (Intent.ACTION_VIEW.equals(action) && data != null && data.split("\\?").length > 1) {
            String arrayData[] = data.split("\\?");
            // The type is chosen by substring match in this order, so a query containing both
            // "oferta" and "evento" is treated as an offer. The value passed on is the piece
            // between the first and second "=" of the query.
            if(arrayData[1].contains("oferta") && arrayData[1].split("=").length > 1){
                //Es una oferta. La cargamos
                String parametros = Metodos.decodificarBase64(arrayData[1].split("=")[1]);
                Log.e("HASH", parametros);

                Intent intent = new Intent(this, SplashScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("ficha_oferta", parametros);
                intent.putExtra("ficha_oferta", parametros);
                intent.putExtra("app", "app");
                startActivity(intent);
                finish();
            }else if(arrayData[1].contains("comercio") && arrayData[1].split("=").length > 1){
                //Es un comercio. La cargamos
                String parametros = Metodos.decodificarBase64(arrayData[1].split("=")[1]);
                Log.e("HASH", parametros);

                Intent intent = new Intent(this, SplashScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("ficha_comercio", parametros);
                intent.putExtra("ficha_comercio", parametros);
                intent.putExtra("app", "app");
                startActivity(intent);
                finish();
            }else if(arrayData[1].contains("noticia") && arrayData[1].split("=").length > 1){
                //Es una noticia. vamos con ella
                String parametros = Metodos.decodificarBase64(arrayData[1].split("=")[1]);
                Log.e("HASH", parametros);

                Intent intent = new Intent(this, SplashScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("ficha_noticia", parametros);
                intent.putExtra("ficha_noticia", parametros);
                intent.putExtra("app", "app");
                startActivity(intent);
                finish();
            }else if(arrayData[1].contains("evento") && arrayData[1].split("=").length > 1){
                //Es un evento. vamos con ella
                String parametros = Metodos.decodificarBase64(arrayData[1].split("=")[1]);
                Log.e("HASH", parametros);

                //llamar a la ficha para obtener su id
                GetInfoEventoAsync async = new GetInfoEventoAsync();
                async.execute(parametros);


            }else if(arrayData[1].contains("aviso")){
               //Abrimos la ficha del aviso.
                Intent intent = new Intent(this, FichaAviso.class);
                intent.setAction(action);
                intent.setData(dataUri);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this, SplashScreen.class);
                // If SplashScreen already runs in this task, the activities above it are cleared
                // and that instance receives the intent through onNewIntent, rather than a second
                // copy being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        }else{
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.fensatix.bisbiseocastro.ConfiguracionLinks");
        super.onResume();
    }

    @Override
    protected void onStart() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.fensatix.bisbiseocastro.ConfiguracionLinks");
        super.onStart();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetInfoNoticiaAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            // Each request sends a fixed Base64-encoded coordinate and a fixed telephone value
            // along with the link code and the app code.
            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String hash = strings[0];
            String app = Metodos.getCodigoApp();
            String server = Metodos.getUrlApi() + "info_news";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("coordenada", coordenada);
            params.put("telefono", "900000000");
            params.put("codigo", hash);
            params.put("app", app);


            try {
                result = HttpRequest.makePost(server, params, "get_news_hash");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetInfoEventoAsync extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            String coordenada = Metodos.codificarBase64("42.365645,-5.363241");
            String hash = strings[0];
            String app = Metodos.getCodigoApp();
            String server = Metodos.getUrlApi() + "info_events";

            LinkedHashMap<String, String> params = new LinkedHashMap<>();

            params.put("coordenada", coordenada);
            params.put("telefono", "900000000");
            params.put("codigo", hash);
            params.put("app", app);


            try {
                result = HttpRequest.makePost(server, params, "get_evento_hash");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                Log.e("JSON", "|" + json + "|");

                // Expects a JSON object with an "id" field; for example {"id":"17"} passes "17" as
                // ficha_evento to SplashScreen.
                String idEvento = new JSONObject(json).getString("id");

                Intent intent = new Intent(ConfiguracionLinks.this, SplashScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("ficha_evento", idEvento);
                intent.putExtra("ficha_evento", idEvento);
                intent.putExtra("app", "app");
                startActivity(intent);
                finish();

            }catch (Exception e){
                // A null response, unparseable JSON or a missing "id" all end up here, and the
                // original link is then forwarded unchanged to FichaEvento.
                e.printStackTrace();
                Intent intent = new Intent(ConfiguracionLinks.this, FichaEvento.class);
                intent.setAction(getIntent().getAction());
                intent.setData(getIntent().getData());
                startActivity(intent);
                finish();
            }
        }
    }

}
