/*
 * Downloads a feed from a URL and parses it with the JDK SAX parser through XmlHandler, returning
 * the collected items. The constructor only builds the URL. parse opens the stream and runs the
 * handler, and any failure is reported through Metodos.addError with null returned instead of an
 * exception thrown.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class XmlParserSax {
    /**
     * Stays null when the constructor's URL string is malformed.
     */
    private URL urlRss;
    Metodos metodo = new Metodos();

    public XmlParserSax(String url) {
        try {
            urlRss = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The message names the exception class and the method at the top of its stack trace.
            String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String mensaje = e.getMessage();
            metodo.addError(error,mensaje,0);
        }
    }

    public List<Xml>  parse() {

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Do not resolve external entities from the downloaded feed
        try {
            // If the factory rejects either feature, the exception is swallowed and parsing goes
            // on without that setting.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        try {
            SAXParser sp = spf.newSAXParser();
            XmlHandler handler = new XmlHandler();
            // try-with-resources closes the stream after parsing, even when parsing throws. A null
            // stream makes sp.parse throw IllegalArgumentException, which ends in the catch below.
            try (InputStream in = getInputStream()) {
                sp.parse(in, handler);
            }
            // Null from parse means failure, while an empty list means a feed without items.
            return handler.getXml();
        } catch (Exception e) {
            e.printStackTrace();
            String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String mensaje = e.getMessage();
            metodo.addError(error,mensaje,0);
            return null;
        }

    }

    private InputStream getInputStream() {
        try {
            // A stream from Metodos.getInputStream is used first; a connection is opened here only
            // when that call yields null.
            InputStream instream = Metodos.getInputStream(urlRss);
            if(instream != null){
                return instream;
            }
            // instrument wraps the connection for Firebase Performance Monitoring and returns
            // Object, hence the cast back to URLConnection.
            return ((URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection())).getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            String error = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String mensaje = e.getMessage();
            metodo.addError(error,mensaje,0);
            return null;
        }
    }
}
