/*
 * Downloads and parses the weather XML in one blocking call. The constructor checks the address.
 * parse opens the stream, feeds it to a namespace-aware SAX parser with a fresh XmlHandler, and
 * returns that handler's days. Every failure, from a malformed address to network or parse errors,
 * is rethrown as an unchecked RuntimeException that wraps the cause.
 */
package com.fensatix.bisbiseocastro.Tiempo;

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

/**
 * Fetches the weather XML and turns it into one Dia per <item> through XmlHandler.
 */
public class XmlParserSax {
    private URL urlRss;

    public XmlParserSax(String urlRss) {
        try {
            this.urlRss = new URL(urlRss);
        } catch (MalformedURLException e) {
            // A malformed address fails at construction, before any network access.
            throw new RuntimeException(e);
        }
    }

    public List<Dia> parse() {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // XmlHandler compara localName, que solo llega con espacios de nombres
        saxParserFactory.setNamespaceAware(true);
        // Sin entidades externas en el documento remoto, si el parser lo admite
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // A parser that rejects these features only logs this, and parsing continues with its
            // defaults.
            e.printStackTrace();
        }
        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XmlHandler xmlHandler = new XmlHandler();
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = getInputStream()) {
                saxParser.parse(in, xmlHandler);
            }
            return xmlHandler.getDias();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private InputStream getInputStream() {
        try {
            // Metodos.getInputStream is tried first. Only when it returns null is a direct
            // connection opened, wrapped for Firebase Performance Monitoring.
            InputStream mInputStream = Metodos.getInputStream(urlRss);
            if (mInputStream != null) {
                return mInputStream;
            } else {
                return ((URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection())).getInputStream();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
