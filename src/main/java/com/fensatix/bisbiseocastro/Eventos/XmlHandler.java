/*
 * Parses an XML feed with SAX into one Xml object per item element. startDocument creates the
 * result list and a shared text buffer. startElement opens a new Xml when an item begins, and
 * characters buffers text only while an item is open. endElement cleans the buffered text, passes
 * it to the setter that matches the tag, and clears the buffer. Closing an item adds it to the
 * list, so getXml is read after parsing finishes.
 */
package com.fensatix.bisbiseocastro.Eventos;

import android.os.Build;
import android.text.Html;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
    /**
     * One entry per closed item, in document order; null until startDocument runs.
     */
    private List<Xml> xml;
    /**
     * Non-null only between an item's start and end tags; characters and endElement both check it.
     */
    private Xml xmlActual;
    /**
     * Collects text across all tags inside an item, because startElement never clears it;
     * endElement resets it.
     */
    private StringBuilder sbTexto;

    public List<Xml> getXml() {
        return xml;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text outside any item is dropped, so feed-level elements with the same names never reach
        // an object.
        if (xmlActual != null){
            // SAX may deliver one element's text in several chunks, so it is appended rather than
            // assigned.
            sbTexto.append(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Fresh list and buffer for each document, so reusing the handler for a second parse
        // starts empty.
        xml = new ArrayList<>();
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("item")){
            // A new item replaces the previous one. xmlActual is set back to null when the item
            // closes, so end tags outside an item are ignored.
            xmlActual = new Xml();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        String texto;
        if (xmlActual != null) {
            // Names match case-sensitively, so "PubDate" would not match "pubDate"; unlisted tags
            // fall through and their text is lost at the reset below. Whitespace that arrives
            // before a child tag stays in the buffer and is removed by trim.
            switch (localName) {
                case "id":
                    // Each plain field goes through deleteTab and then trim, and is stored as a
                    // String, even numeric ones such as latitud or alto_imagen.
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setId(texto);
                    break;
                case "title":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setTitle(texto);
                    break;
                case "description":
                    // Newlines become <br /> first because HTML parsing treats raw line breaks as
                    // spaces; "a\nb" becomes "a<br />b" and comes back as two lines. API 24+ uses
                    // FROM_HTML_MODE_COMPACT, and older versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        texto = Html.fromHtml(Metodos.deleteTab(sbTexto.toString().replace("\n", "<br />")), Html.FROM_HTML_MODE_COMPACT).toString().trim();
                    } else {
                        texto = Html.fromHtml(Metodos.deleteTab(sbTexto.toString().replace("\n", "<br />"))).toString().trim();
                    }
                    xmlActual.setDescription(texto);
                    break;
                case "pubDate":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setPubDate(texto);
                    break;
                case "finDate":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFinDate(texto);
                    break;
                case "publicacion":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setPublicacion(texto);
                    break;
                case "image":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setImage(texto);
                    break;
                case "alto_imagen":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAltoImagen(texto);
                    break;
                case "ancho_imagen":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAnchoImagen(texto);
                    break;
                case "usuario":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setUsuario(texto);
                    break;
                case "imagen_usuario":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setImagenUsuario(texto);
                    break;
                case "latitud":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLatitud(texto);
                    break;
                case "longitud":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLongitud(texto);
                    break;
                case "link":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLink(texto);
                    break;
                case "enlace":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlace(texto);
                    break;
                // Closing the item stores the object; clearing xmlActual stops text collection
                // until the next item starts.
                case "item":
                    xml.add(xmlActual);
                    xmlActual = null;
                    break;
            }
            // Cleared after each end tag inside an item, so every field starts empty; title text
            // is gone before pubDate text arrives.
            sbTexto.setLength(0);
        }
    }
}
