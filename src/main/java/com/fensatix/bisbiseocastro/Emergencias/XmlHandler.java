/*
 * Turns a SAX event stream into a list of Xml entries. startDocument creates the list and text
 * buffer, and startElement opens a new entry on each "item". characters collects text only while
 * an entry is open. endElement copies the buffered text into the matching field and appends the
 * entry when its item closes. The list is read through getXml after parsing finishes.
 */
package com.fensatix.bisbiseocastro.Emergencias;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
    /**
     * Null until startDocument runs, so getXml returns null if called before a parse.
     */
    private List<Xml> xml;
    /**
     * The entry currently being filled; null between items, which is what stops text outside items
     * from being buffered or stored.
     */
    private Xml xmlActual;
    private StringBuilder sbTexto;

    public List<Xml> getXml() {
        return xml;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (xmlActual != null) {
            // SAX may deliver one element's text in several chunks, so they are appended and
            // joined at the closing tag.
            sbTexto.append(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list per document, so reusing the handler for another parse drops earlier
        // results.
        xml = new ArrayList<>();
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Matched case-sensitively on localName; an "item" opened while another is still open
        // replaces the unfinished entry.
        if (localName.equals("item")) {
            xmlActual = new Xml();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Outside an <item> nothing is stored and the buffer is not reset. Inside one the buffer
        // is cleared on every closing tag, so a parent element only keeps the text that follows
        // its last child.
        if (xmlActual != null) {
            switch (localName) {
                case "item":
                    //Item completado añadir
                    xml.add(xmlActual);
                    // Clearing the current entry ends buffering until the next item opens; the
                    // buffer is still reset below because the null check happened before the
                    // switch.
                    xmlActual = null;
                    break;
                case "id":
                    String mId = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setId(mId);
                    break;
                case "title":
                    String mTitle = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setTitle(mTitle);
                    break;
                case "direccion":
                    String mDir = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setDireccion(mDir);
                    break;
                case "telefono":
                    String mTelefono = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setTelefono(mTelefono);
                    break;
                case "fDateIn":
                    // Dates skip Metodos.deleteTab and are only trimmed.
                    String mPubDate = sbTexto.toString().trim();
                    xmlActual.setfDateIn(mPubDate);
                    break;
                case "fDateOut":
                    String mFichaDate = sbTexto.toString().trim();
                    xmlActual.setfDateOut(mFichaDate);
                    break;
                case "guardia":
                    String mGuardia = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setGuardia(mGuardia);
                    break;
                case "enlace":
                    String mEnlace = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlace(mEnlace);
                    break;
            }

            //Reseteo el String Builder al cerrar cada elemento
            sbTexto.setLength(0);

        }
    }
}
