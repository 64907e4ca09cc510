/*
 * Collects offer records from an XML feed as a SAX callback handler. The parser calls
 * startDocument, startElement, characters and endElement, and the handler turns each <item>
 * element into one Xml object, appended to a list that getXml returns. Text goes into a shared
 * buffer only while an item is open. At each closing tag inside the item, that text is cleaned and
 * passed to the setter chosen by the tag's local name. Elements outside any item, such as
 * feed-level headers, leave nothing in the result, and the list exists only after the parser has
 * called startDocument.
 */
package com.fensatix.bisbiseocastro.Ofertas;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

    /**
     * Null outside an <item>. Each <item> start replaces it, and the <item> end sets it back to
     * null.
     */
    private Xml xmlActual;
    /**
     * Items in document order, added as each </item> closes. It stays null until startDocument
     * runs and is replaced by a fresh list on each new parse, so a handler reused for two parses
     * keeps only the second result.
     */
    private List<Xml> xml;
    /**
     * Text of the element being closed. It is cleared after every end tag inside an item but not
     * at start tags, so it also holds the whitespace between the previous end tag and the next
     * child; the trim in endElement removes that whitespace.
     */
    private StringBuilder sbTexto;

    /**
     * Returns the live list, not a copy; an empty list means the feed had no <item> elements.
     */
    public List<Xml> getXml() {
        return xml;
    }

    /**
     * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
     * assigned. Text outside an item is dropped.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if(xmlActual != null) { sbTexto.append(ch, start, length); }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        xml = new ArrayList<>();
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Only <item> opens a record. Child tags need no start handling because characters
        // collects their text and the matching end tag assigns it.
        if(localName.equals("item")) { xmlActual = new Xml(); }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing tags outside an item are skipped, including the buffer reset, which does no harm
        // because nothing is appended there.
        if(xmlActual != null) {
            String texto;
            // Each case fills one field from the buffer. Tags not listed set no field, but the
            // buffer is still reset below, and a tag repeated within one item keeps its last
            // value. Tag and setter names do not always match: likes and views go to the number
            // setters, init goes to setFechaInit and imagenPerfil goes to setLogo.
            switch (localName) {
                case "idTipo":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setIdTipo(texto);
                    break;
                case "nombreTipo":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setNombreTipo(texto);
                    break;
                case "nombreTipoFiltrado":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setNombreTipoFiltrado(texto);
                    break;
                case "id":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setId(texto);
                    break;
                case "title":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setTitle(texto);
                    break;
                case "description":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setDescription(texto);
                    break;
                case "comercio":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setComercio(texto);
                    break;
                case "id_comercio":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setIdComercio(texto);
                    break;
                case "pubDate":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setPubDate(texto);
                    // pubDate fills two fields with the same cleaned text.
                    xmlActual.setFecha(texto);
                    break;
                case "modDate":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setModDate(texto);
                    break;
                case "finDate":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFinDate(texto);
                    break;
                case "imagen":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setImagen(texto);
                    break;
                case "alto_imagen":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAltoImagen(texto);
                    break;
                case "ancho_imagen":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAnchoImagen(texto);
                    break;
                case "ofertas":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setOfertas(texto);
                    break;
                case "enlace":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlace(texto);
                    break;
                case "likes":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLikeNumber(texto);
                    break;
                case "views":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setViewsNumber(texto);
                    break;
                case "updated":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setUpdated(texto);
                    break;
                case "init":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFechaInit(texto);
                    break;
                case "dias":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setDias(texto);
                    break;
                case "link":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLink(texto);
                    break;
                case "enlacePerfil":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlacePerfil(texto);
                    break;
                case "fuente":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFuente(texto);
                    break;
                case "autor":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAutor(texto);
                    break;
                case "usuario":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setUsuario(texto);
                    break;
                case "alto_media":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAltoMedia(texto);
                    break;
                case "ancho_media":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAnchoMedia(texto);
                    break;
                case "latitud":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLatitud(texto);
                    break;
                case "longitud":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLongitud(texto);
                    break;
                case "imagenPerfil":
                    texto = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLogo(texto);
                    break;
                case "item":
                    // The record is added only here, so an item whose end tag is never reached
                    // does not appear in the list.
                    xml.add(xmlActual);
                    xmlActual = null;
                    break;
            }
            // The buffer is reset after every end tag so the next field starts empty. For example,
            // <item><id>7</id><title>Hola</title> builds title from "Hola" alone, not from
            // "7Hola".
            sbTexto.setLength(0);
        }
    }
}
