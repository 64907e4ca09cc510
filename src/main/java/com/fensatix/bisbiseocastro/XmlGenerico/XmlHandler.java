/*
 * Parses an XML feed with SAX into a list of Xml records, one record per item element.
 * startDocument resets the shared list and text buffer. startElement opens a new record when an
 * item starts, characters collects text only while a record is open, and endElement copies the
 * collected text into the matching setter and then empties the buffer. The record is added to the
 * list when its item closes. getXml returns that list after parsing; before any parse has started
 * it returns null.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

import android.content.Context;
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
     * Text gathered since the last end tag inside the current item; endElement reads it and then
     * clears it.
     */
    private StringBuilder sbTexto;
    /**
     * Finished records in document order; startDocument replaces it, so one handler reused for a
     * second parse starts from an empty list.
     */
    private List<Xml> xml;
    /**
     * Record being filled; it is non-null only between the start and end of an item, and that
     * gates both text collection and field assignment.
     */
    private Xml xmlActual;
    private Context context = null;

    /**
     * Per-instance helper used only to log caught exceptions through addError with error type 0.
     */
    Metodos metodo = new Metodos();

    /**
     * Returns the live list; it is empty when the document had no item elements.
     */
    public List<Xml> getXml() {
        return xml;
    }

    /**
     * SAX may deliver one text node in several calls, so text is appended rather than assigned; a
     * SAXException from the superclass is logged and collection still continues.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        try {
            super.characters(ch, start, length);
        } catch (SAXException e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR
        }
        // Text outside any item, such as channel-level title or link, is dropped here, so those
        // tags never reach a record.
        if (xmlActual != null) {
            sbTexto.append(ch, start, length);
        }
    }

    /**
     * Runs before any other callback and creates the list and buffer, which characters and
     * endElement use without null checks.
     */
    @Override
    public void startDocument() {
        try {
            super.startDocument();
        } catch (SAXException e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR
        }
        xml = new ArrayList<>();
        sbTexto = new StringBuilder();
    }

    /**
     * Only the local name is checked, so an item tag in any namespace starts a record, and its
     * attributes are ignored.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        try {
            super.startElement(uri, localName, qName, attributes);
        } catch (SAXException e) {
            e.printStackTrace();

            //DATOS PARA REGISTRAR ERROR
            String error_queHacia_mensaje = "Error en " + e.getClass() + " (" + e.getStackTrace()[0].getMethodName() + ")";
            String error_porque_mensaje = e.getMessage();
            int error_tipo = 0;

            //REGISTRAR ERROR
            metodo.addError(error_queHacia_mensaje, error_porque_mensaje, error_tipo);
            //FIN REGISTRAR ERROR
        }
        // A second item start before the first one closes replaces xmlActual, and the earlier
        // record is never added to the list.
        if (localName.equals("item")) {
            xmlActual = new Xml();
        }
    }

    /**
     * Unlike the other callbacks, a SAXException here is not caught and propagates to the parser
     * and then to the caller.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (xmlActual != null) {
            String valor;
            switch (localName) {
                case "id":
                    // Most fields follow this pattern, storing the buffer passed through
                    // Metodos.deleteTab and then trimmed, as a plain string with no type
                    // conversion; tags not listed in the switch are ignored, but their text is
                    // still discarded below.
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setId(valor);
                    break;
                case "title":
                    // Html.fromHtml decodes entities and strips tags, so a title such as
                    // "Caf&eacute; &amp; Bar" is stored as "Café & Bar"; the flag overload is only
                    // available from API 24.
                    if (Build.VERSION.SDK_INT >= 24) {
                        //Html.fromHtml(String, int) –>> Usado pra API 24 ou + recente
                        valor = Html.fromHtml(Metodos.deleteTab(sbTexto.toString()), Html.FROM_HTML_MODE_COMPACT).toString().trim();
                    } else {
                        //Html.fromHtml(String) –>> Depreciado a partir da API 24
                        valor = Html.fromHtml(Metodos.deleteTab(sbTexto.toString())).toString().trim();
                    }
                    xmlActual.setTitle(valor);
                    break;
                case "description":
                    // Newlines are turned into br tags before HTML parsing because fromHtml
                    // collapses raw newlines into spaces, so "Hola\nmundo" goes through as
                    // "Hola<br />mundo" and comes back as "Hola\nmundo".
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        //Html.fromHtml(String, int) –>> Usado pra API 24 ou + recente
                        valor = Html.fromHtml(Metodos.deleteTab(sbTexto.toString().replace("\n", "<br />")), Html.FROM_HTML_MODE_COMPACT).toString().trim();
                    } else {
                        //Html.fromHtml(String) –>> Depreciado a partir da API 24
                        valor = Html.fromHtml(Metodos.deleteTab(sbTexto.toString().replace("\n", "<br />"))).toString().trim();
                    }
                    xmlActual.setDescription(valor);
                    break;
                case "link":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLink(valor);
                    break;
                case "enlacePerfil":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlacePerfil(valor);
                    break;
                case "image":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setImage(valor);
                    break;
                case "fuente":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFuente(valor);
                    break;
                case "pubDate":
                    // Unlike the other fields, the date goes through Metodos.deleteN after
                    // deleteTab and is not trimmed here.
                    valor = Metodos.deleteN(Metodos.deleteTab(sbTexto.toString()));
                    xmlActual.setPubDate(valor);
                    break;
                case "alto_imagen":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAltoImagen(valor);
                    break;
                case "ancho_imagen":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAnchoImagen(valor);
                    break;
                case "autor":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAutor(valor);
                    break;
                case "usuario":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setUsuario(valor);
                    break;
                case "enlace":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlace(valor);
                    break;
                case "alto_media":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAltoMedia(valor);
                    break;
                case "ancho_media":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setAnchoMedia(valor);
                    break;
                case "imagenPerfil":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setImagenPerfil(valor);
                    break;
                case "latitud":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLatitud(valor);
                    break;
                case "longitud":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLongitud(valor);
                    break;
                case "comercio":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setComercio(valor);
                    break;
                case "ofertas":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setOfertas(valor);
                    break;
                case "likes":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setLikeNumber(valor);
                    break;
                case "views":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setViewsNumber(valor);
                    break;
                case "updated":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setUpdated(valor);
                    break;
                case "init":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setFechaInit(valor);
                    break;
                case "dias":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setDias(valor);
                    break;
                case "id_comercio":
                    valor = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setIdComercio(valor);
                    break;
                // The finished record is stored and xmlActual is cleared, which stops further text
                // collection until the next item starts.
                case "item":
                    xml.add(xmlActual);
                    xmlActual = null;
                    break;
            }
            // xmlActual is set back to null when an <item> closes, so this runs on every end tag
            // inside an item, known or not. Each field therefore sees only the text since the
            // previous end tag. That includes whitespace between sibling tags, which deleteTab and
            // trim() remove.
            sbTexto.setLength(0);
        }
    }
}
