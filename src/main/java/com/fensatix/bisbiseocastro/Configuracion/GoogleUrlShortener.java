/*
 * Sends a URL to the Google URL Shortener API and logs the reply, but returns the URL it was given
 * in every path: on null input, without a connection, after a short link is read, and on any
 * error. The request body is a JSON object with a longUrl field. The reply is read whole into a
 * string and parsed for its id field.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public final class GoogleUrlShortener {

    public static String shorten(String url, Context context) {

        if (url == null) {
            return url;
        }

        // When Metodos.isInternetconnected reports no connection, the input is returned without
        // any network call.
        if(Metodos.isInternetconnected(context)) {

            HttpURLConnection urlConnection = null;
            try {
                String longUrl = url;
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance records the request. The cast back to HttpURLConnection allows the
                // POST setup that follows.
                urlConnection =
                        (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL("https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY").openConnection());
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("longUrl", url);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonObject.toString());

                wr.flush();
                wr.close();

                // getResponseCode completes the request and waits for the reply, so the status is
                // known before the body is read.
                Log.e("STATUS", String.valueOf(urlConnection.getResponseCode()));
                Log.e("MSG" , urlConnection.getResponseMessage());
                Log.e("Response", wr.toString());

                InputStream is = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                // Reads one character at a time, appending each to content, until read returns -1
                // at the end of the stream.
                int data = isr.read();
                String content = "";
                char ch;
                while (data != -1) {
                    ch = (char) data;
                    data = isr.read();
                    content = content + ch;
                }
                Log.e("DATA", "|" + content + "|");

                JSONObject shorlLinkData = new JSONObject(content);
                // getString throws JSONException when the reply has no id; the catch below then
                // returns url.
                String shortLink = shorlLinkData.getString("id");

                urlConnection.disconnect();

                // Se devuelve siempre la URL original
                if (shortLink != null && !shortLink.equals("")) {
                    return longUrl;
                } else {
                    return longUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return url;
            }
        } else {
            return url;
        }
    }
}
