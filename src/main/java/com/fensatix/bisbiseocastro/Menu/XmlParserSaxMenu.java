/*
 * Loads an XML document from the URL given to the constructor and parses it into XmlMenu objects
 * with XmlHandler. The constructor only builds the URL. parse sets up a SAX parser, opens the
 * stream through getInputStream, runs the handler and returns its list. getInputStream tries
 * Metodos.getInputStream first and falls back to an instrumented URLConnection. Errors are printed
 * and passed to addError instead of being thrown, and parse then returns null.
 */
package com.fensatix.bisbiseocastro.Menu;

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

public class XmlParserSaxMenu {
    //VARIABLES
    private URL urlRss;

    private Context context = null;

    //Variables
    Metodos metodo = new Metodos();

    //CONSTRUCTORA
    public XmlParserSaxMenu(String rss){
        try {
            // On a malformed address urlRss stays null and the error is only logged; the object is
            // still built.
            this.urlRss = new URL(rss);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(mensajeError, message, 0);
        }

    }


    //FUNCION PARA PARSEAR EL XML
    public List<XmlMenu> parse(){
        // Stays null when any step below fails, so callers receive null rather than an empty list;
        // a well-formed document with no <item> gives an empty list.
        List<XmlMenu> noticiasXml = null;

        //PREPARAR
        SAXParserFactory factory = SAXParserFactory.newInstance();

        //NO RESOLVER ENTIDADES EXTERNAS (SI EL PARSER LO PERMITE)
        try {
            // If the first feature is rejected the second is not tried; parsing then goes on with
            // the factory's defaults.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            SAXParser saxParser = factory.newSAXParser();
            XmlHandler xmlHandler = new XmlHandler();

            //PARSEAR
            inputStream = this.getInputStream();
            // A null stream from getInputStream makes parse throw IllegalArgumentException, which
            // ends in the catch below.
            saxParser.parse(inputStream, xmlHandler);

            noticiasXml = xmlHandler.getXml();
        } catch (Exception e) {
            e.printStackTrace();
            String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(mensajeError, message, 0);
        } finally {
            // Closed here on success and on failure alike; a close error is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return  noticiasXml;
    }

    //OBTENER EL INPUT STREAM
    private InputStream getInputStream(){

        InputStream inputStream = null;

        try{
            //INTENTO SI ES VIA HTTP

            inputStream = Metodos.getInputStream(urlRss);

            //SI NO DEVOLVER STREAM DE LA CONEXION
            if (inputStream == null){
                // The fallback wraps the plain connection with Firebase Performance so the request
                // is measured. instrument returns Object, so the cast back to URLConnection is
                // needed.
                inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection())).getInputStream();
            }

        }catch (IOException e){
            e.printStackTrace();
            String mensajeError = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(mensajeError, message, 0);
        }

        // Null when Metodos.getInputStream returned null and opening the connection then threw
        // IOException.
        return inputStream;
    }


}
