/*
 * Static helpers that send HTTP requests through Firebase Performance-instrumented connections and
 * return the response body as one string. makePost and uploadForm write a form-style POST body
 * that starts with the hash_seguridad_verificacion_movil field. makePost also encodes its values
 * with Metodos.codificarBase64 and adds an app_code_id field. comprobarUsuarioRegistrado parses a
 * JSON reply from makePost, and makeGet issues a GET with optional query parameters. Network
 * failures are printed and yield an empty or partly read string; only the JSON parsing throws to
 * the caller.
 */
package com.fensatix.bisbiseocastro;

import android.util.Log;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public static String makePost(String url,Map<String, String > params,String parametro) throws IOException
    {
        String response = "";
        String urlParameters="";
        HttpURLConnection con = null;
        try {

            String param;
            String paramValue;
            for (Map.Entry<String, String> pair : params.entrySet()) {
                param = pair.getKey();
                paramValue = Metodos.codificarBase64(pair.getValue());
                urlParameters += param + "=" + paramValue + "*/*";
            }

            urlParameters = urlParameters.substring(0,urlParameters.length() - 3);

            // The joined string is encoded again and sent as the value of the field named by
            // parametro.
            urlParameters = Metodos.codificarBase64(urlParameters);

            // Built from two getRandomLetter results, then getCodigoApp, then three more
            // getRandomLetter results, and sent as app_code_id.
            String codigoRandom = Metodos.getRandomLetter();
            codigoRandom+=Metodos.getRandomLetter();
            codigoRandom+=Metodos.getCodigoApp();
            codigoRandom+=Metodos.getRandomLetter();
            codigoRandom+=Metodos.getRandomLetter();
            codigoRandom+=Metodos.getRandomLetter();

            urlParameters = "hash_seguridad_verificacion_movil" + "=" + Metodos.getHashSeguridad()
                    + "&"+parametro+"=" + urlParameters.replaceAll("\n","")  + "&"+ "app_code_id" + "=" + codigoRandom;

            URL obj = new URL(url);
            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            con.setRequestMethod("POST");
            con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            con.setRequestProperty("ACCEPT-LANGUAGE", "es-ES");
            con.setDoOutput(true);
            // writeBytes keeps only the low byte of each char, so the body must be single-byte
            // text.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            // For an error status, getInputStream below throws, so the catch leaves response
            // empty.
            int responseCode = con.getResponseCode();
            Log.e("File Response","|"+responseCode+"|");
            Log.e("File Response","|"+con.getResponseMessage()+"|");

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inLine;
            StringBuilder html = new StringBuilder();


            // Lines are joined without separators, so the returned body has no line breaks.
            while ((inLine = in.readLine()) != null) {
                html.append(inLine);
                response+=inLine;
            }
            in.close();
            con.disconnect();
            //Fin codigo answer
        }catch(Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            if (con != null) con.disconnect();
        }
        return response;
    }


    /**
     * Returns true only when the first array element has "error" equal to "no" and a non-empty
     * "nombre". An empty reply or a missing key throws JSONException to the caller.
     */
    public static Boolean comprobarUsuarioRegistrado(String url,Map<String, String > params,String parametro) throws IOException, JSONException {
        Boolean correcto;
        String response;
        response = makePost(url,params,parametro);

        JSONArray jsonArray = new JSONArray(response);
        JSONObject jsonObject = jsonArray.getJSONObject(0);

        String error = jsonObject.getString("error");
        String idUsuario = jsonObject.getString("nombre");
        if (error.equals("no") && !idUsuario.equals("")){
           correcto = true;
        }
        else correcto=false;

        return correcto;
    }

    public static String makeGet(String url,Map<String, String > params,String parametro,int deberiaSerPost){

        String response = "";
        // Params are appended only when the flag is 1. For example, url "u" with a=1 and b=2
        // becomes "u?a=1&b=2", in map iteration order. Values are not URL-encoded.
        if(deberiaSerPost==1){//Parametros
            url += "?";

            for (Map.Entry<String, String> pair : params.entrySet()) {
                url += pair.getKey() + "=" + pair.getValue() + "&";
            }
            // Removes the trailing "&", or the "?" itself when params is empty.
            url = url.substring(0,url.length() - 1);
        }

        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            // Any status other than 200 returns an empty string.
            if (responseCode == 200) { // success
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response+=inputLine;
                }
                in.close();
            } else {
                response="";
            }
            con.disconnect();
        }catch (Exception exc){
            exc.printStackTrace();
        }
        return response;
    }

    /**
     * Upload String
     */

    public static String uploadForm(String url,String fileformUpdated,String codigo) {

        // Posts the hash field plus one field named by codigo, whose value is fileformUpdated with
        // newlines removed. The value is sent without makePost's Base64 step or app_code_id. An
        // error status makes getInputStream throw, which ends in the catch with an empty result.
        String response = "";
        try {
            //Codigo Answer -------------------------------------------------------------------------

            String urlParameters = "hash_seguridad_verificacion_movil" + "=" + Metodos.getHashSeguridad() + "&" + codigo + "=" + fileformUpdated.replaceAll("\n", "");

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            con.setRequestMethod("POST");
            con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            con.setRequestProperty("ACCEPT-LANGUAGE", "es-ES");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inLine;
            StringBuilder html = new StringBuilder();

            while ((inLine = in.readLine()) != null) {
                html.append(inLine);
                response += inLine;
            }
            in.close();
            con.disconnect();
            //Fin codigo answer
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return response;
    }

}
