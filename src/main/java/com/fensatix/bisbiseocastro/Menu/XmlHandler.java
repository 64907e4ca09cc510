/*
 * Parses a SAX stream into a list of XmlMenu objects, one for each <item> element. startDocument
 * creates a fresh list and text buffer. startElement opens a new XmlMenu when an <item> starts.
 * characters collects text only while an item is open. endElement copies the collected text,
 * tab-stripped and trimmed, into the field named by the closing tag, then clears the buffer. On
 * </item> the finished object is appended to the list and the open item is closed.
 */
package com.fensatix.bisbiseocastro.Menu;

import android.content.Context;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {
    //OBJETOS NECESARIOS PARA EL PARSEO
    private List<XmlMenu> xml;
    /**
     * Non-null only between an <item> start tag and its end tag; outside that window characters
     * and endElement ignore everything.
     */
    private XmlMenu xmlActual;
    /**
     * Holds the text seen since the last end tag inside the current item. Whitespace between
     * sibling tags also lands here and is removed by the trim when the next field closes.
     */
    private StringBuilder sbTexto;

    private Context context = null;

    //Variables
    Metodos metodo = new Metodos();

    //GET
    public List<XmlMenu> getXml(){

        // Null until startDocument has run, so read it only after parsing.
        return xml;
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        try{
            // A failure in the base handler is only recorded through addError; the element is
            // still processed below.
            super.characters(ch, start, length);
        }catch (SAXException e) {
            e.printStackTrace();
            String descripcion = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(descripcion, message, 0);
        }

        //INFORMAR ELEMENTO ACTUAL
        if (xmlActual != null) {
            // The parser may deliver one element's text in several calls, so appending rather than
            // replacing keeps split text whole.
            sbTexto.append(ch, start, length);
        }
    }

    @Override
    public void startDocument() {

        try{
            super.startDocument();
        }catch (SAXException e) {
            e.printStackTrace();
            String descripcion = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(descripcion, message, 0);
        }

        //INICIALIZAR LISTA Y TEXTO
        xml = new ArrayList<XmlMenu>();
        // Recreated on every parse, so reusing the handler never mixes items from an earlier
        // document.
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        try{
            super.startElement(uri, localName, qName, attributes);
        }catch (SAXException e) {
            e.printStackTrace();
            String descripcion = "Error en "+e.getClass()+" ("+e.getStackTrace()[0].getMethodName()+")";
            String message = e.getMessage();
            metodo.addError(descripcion, message, 0);
        }



        //INICIALIZAR EL ELEMENTO ACTUAL
        if (localName.equals("item")) {
            // A second <item> that starts before the first one closes replaces it, and the
            // unfinished item is never added.
            xmlActual = new XmlMenu();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        super.endElement(uri, localName, qName);

        //INFORMAR ELEMENTO ACTUAL
        if (xmlActual != null) {

            // Tags not listed here fall through without a match, but the buffer is still cleared
            // below.
            switch (localName) {

                case "id":
                    // For example, text "\n  7  \n" inside <id> becomes "7" after trim.
                    String id = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setId(id);
                    break;

                case "nombre":
                    String nombre = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setNombre(nombre);
                    break;

                case "enlace":
                    String enlace = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setEnlace(enlace);
                    break;

                case "nombreEnlace":
                    String nombreEnlace = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setNombreEnlace(nombreEnlace);
                    break;

                case "icono_android":
                    String icono_android = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setIconoAndroid(icono_android);
                    break;

                case "click_android":
                    String click_android = Metodos.deleteTab(sbTexto.toString()).trim();
                    xmlActual.setClickAndroid(click_android);
                    break;

                case "item":
                    // The item is added once its closing tag is reached. xmlActual is then set back
                    // to null until the next <item> starts.
                    xml.add(xmlActual);
                    xmlActual = null;
                    break;
            }

            //INICIALIZAR TEXTO
            sbTexto.setLength(0);
        }

    }
}
