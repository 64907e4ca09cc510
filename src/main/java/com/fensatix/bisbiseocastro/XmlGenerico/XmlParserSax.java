/*
 * Downloads an XML feed from a URL given as a string and returns the records that XmlHandler
 * builds from it. The constructor turns the string into a URL, and parse opens a stream, runs a
 * SAX parser with a fresh handler and returns the handler's list. Failures at each step are logged
 * through Metodos.addError rather than thrown, and parse signals them by returning null.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

import android.content.Context;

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
    private URL urlRss;
    private Context context = null;

    Metodos metodo = new Metodos();

    /**
     * On a malformed URL the error is logged and urlRss stays null, so the object is still created
     * and the failure only shows up when parse runs.
     */
    public XmlParserSax(String urlRss) {
        try {
            this.urlRss = new URL(urlRss);
        } catch (MalformedURLException e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR
        }
    }

    /**
     * Because it performs network I/O on the calling thread, it must not run on the Android main
     * thread; it returns null on any failure and an empty list for a feed without items.
     */
    public List<Xml> parse() {
        List<Xml> xml = null;
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XmlHandler saxHandler = new XmlHandler();
            // The stream is closed even when parsing throws; a null stream makes SAXParser.parse
            // throw IllegalArgumentException, which the outer catch logs.
            try (InputStream in = getInputStream()) {
                saxParser.parse(in, saxHandler);
            }
            // A new handler is made for each call, so repeated parse calls do not share state.
            xml = saxHandler.getXml();
        } catch (Exception e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR
        }
        return xml;
    }

    /**
     * Returns null after logging when the stream cannot be opened, leaving parse to report the
     * failure.
     */
    private InputStream getInputStream() {
        try {
            // The fallback connection is wrapped by FirebasePerfUrlConnection.instrument so
            // Firebase Performance Monitoring records the request.
            InputStream inputStream = Metodos.getInputStream(urlRss);
            //Si Metodos no devuelve flujo, se abre la conexión directamente
            return (inputStream != null) ? inputStream : ((URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection())).getInputStream();
        } catch (IOException e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR

            return null;
        }
    }

}
