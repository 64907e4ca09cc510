/*
 * Downloads an XML feed from a fixed URL and parses it with SAX into Xml entries through
 * XmlHandler. The constructor checks the URL once, and each parse call opens a new stream and
 * closes it after parsing. It prefers a stream from Metodos.getInputStream and falls back to a
 * direct connection instrumented by Firebase Performance. Every checked failure is rethrown as
 * RuntimeException.
 */
package com.fensatix.bisbiseocastro.Emergencias;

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

    public XmlParserSax(String urlRss) {
        try {
            // A malformed URL fails at construction, so parse never sees an invalid address.
            this.urlRss = new URL(urlRss);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Xml> parse (){
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // Sin entidades externas en el documento remoto, si el parser lo admite
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XmlHandler xmlHandler = new XmlHandler();
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = getInputStream()) {
                saxParser.parse(in, xmlHandler);
            }
            // The handler's list holds one entry per complete item, in document order; a document
            // without items yields an empty list.
            return xmlHandler.getXml();
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    private InputStream getInputStream(){
        try {
            // A null result from Metodos.getInputStream is the signal to open the connection
            // directly.
            InputStream mInputStream  = Metodos.getInputStream(urlRss);
            if (mInputStream != null){
                return mInputStream;
            }else {
                // instrument wraps the connection so Firebase Performance records the request;
                // reading it blocks until the response arrives.
                return ((URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection())).getInputStream();
            }
        } catch (IOException e){
            throw new RuntimeException(e);
        }
    }
}
