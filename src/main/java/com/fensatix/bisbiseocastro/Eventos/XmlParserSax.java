/*
 * Fetches an XML feed from a URL and parses it into Xml items with XmlHandler. The constructor
 * checks the URL. parse opens a stream through getInputStream, runs the SAX parser, and returns
 * the handler's list. Checked failures come out as RuntimeException.
 */
package com.fensatix.bisbiseocastro.Eventos;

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
     * Fixed at construction; each parse call downloads it again.
     */
    private URL urlRss;

    public XmlParserSax(String data) {
        try {
            // A malformed URL fails here, in the constructor, not when parse runs.
            this.urlRss = new URL(data);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Xml> parse() {
        List<Xml> partidos = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser parser = factory.newSAXParser();
                XmlHandler handler = new XmlHandler();
                InputStream inputStream = this.getInputStream();
                try {
                    // The finally block closes the stream even if parsing throws.
                    parser.parse(inputStream, handler);
                } finally {
                    inputStream.close();
                }
                partidos = handler.getXml();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return partidos;

    }

    private InputStream getInputStream() {
        try {
            InputStream inputStream = Metodos.getInputStream(urlRss);
            // The direct connection below is used only when Metodos.getInputStream returns null;
            // an IOException from either path becomes a RuntimeException.
            if (inputStream != null){
                return inputStream;
            } else {
                // Fall back to a direct connection, instrumented for Firebase Performance
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(urlRss.openConnection());
                return urlConnection.getInputStream();
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
}
