/*
 * Builds the list of days from SAX events. startDocument resets the list and the text buffer.
 * startElement opens a new Dia on each item, records the element's normalized hora attribute and
 * clears the buffer. characters accumulates text once a day is open. endElement stores the trimmed
 * text in the field of the current day named by the element, or appends the day when the item
 * closes. Elements before the first item, and element names the switch does not list, are ignored.
 */
package com.fensatix.bisbiseocastro.Tiempo;

import com.fensatix.bisbiseocastro.Configuracion.Metodos;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SAX handler: one Dia per <item>; its children are named after Dia's fields. The per-hour fields
 * (estadoCielo, estadoCieloIcono, temperatura, viento) repeat once per hour with the two-digit hour
 * in the attribute "hora", e.g. <temperatura hora="07">12º</temperatura>.
 */
public class XmlHandler extends DefaultHandler {
    /**
     * Null until startDocument runs, so getDias returns null for a parse that never started.
     */
    private List<Dia> dias;
    private Dia diaActual;
    /**
     * Each startElement overwrites this, so it belongs to the element just opened and is null when
     * that element has no hora attribute.
     */
    private String hora;
    private StringBuilder sbTexto;

    public List<Dia> getDias() {
        return dias;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (diaActual != null) {
            // The parser may split one element's text across several calls, which is why the text
            // is appended rather than assigned.
            sbTexto.append(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        dias = new ArrayList<>();
        sbTexto = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("item")) {
            diaActual = new Dia();
            // Each day gets its own empty hour maps, so the per-hour puts in endElement never meet
            // a null map.
            diaActual.setEstadoCielo(new HashMap<String, String>());
            diaActual.setEstadoCieloIcono(new HashMap<String, String>());
            diaActual.setTemperatura(new HashMap<String, String>());
            diaActual.setViento(new HashMap<String, String>());
        }
        // Las horas van con dos cifras, como las busca TiempoAdapter
        hora = attributes.getValue("hora");
        if (hora != null) {
            // Example: " 7" becomes "07", and "13" stays "13". An empty value stays empty because
            // only a single character is padded.
            hora = hora.trim().length() == 1 ? "0" + hora.trim() : hora.trim();
        }
        // Clearing here means an element's text is only what follows its own opening tag.
        sbTexto.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (diaActual == null) {
            return;
        }
        // The text passes through Metodos.deleteTab and then trim before being stored.
        String texto = Metodos.deleteTab(sbTexto.toString()).trim();
        switch (localName) {
            case "item":
                // The day is added only when its item closes, after all its children have filled
                // it.
                dias.add(diaActual);
                break;
            case "fecha":
                diaActual.setFecha(texto);
                break;
            case "mes":
                diaActual.setMes(texto);
                break;
            case "estadoCielo":
                // Per-hour values are keyed by the padded hour, and a repeated hour overwrites the
                // earlier value. Without an hour the value is dropped.
                if (hora != null) diaActual.getEstadoCielo().put(hora, texto);
                break;
            case "estadoCieloIcono":
                if (hora != null) diaActual.getEstadoCieloIcono().put(hora, texto);
                break;
            case "estadoCieloIcono1":
                diaActual.setEstadoCieloIcono1(texto);
                break;
            case "estadoCieloIcono2":
                diaActual.setEstadoCieloIcono2(texto);
                break;
            case "estadoCieloIcono3":
                diaActual.setEstadoCieloIcono3(texto);
                break;
            case "temperatura":
                if (hora != null) diaActual.getTemperatura().put(hora, texto);
                break;
            case "temperaturaMaxima":
                diaActual.setTemperaturaMaxima(texto);
                break;
            case "temperaturaMinima":
                diaActual.setTemperaturaMinima(texto);
                break;
            case "viento":
                if (hora != null) diaActual.getViento().put(hora, texto);
                break;
            case "precipitacion":
                diaActual.setPrecipitacion(texto);
                break;
            case "humedad":
                diaActual.setHumedad(texto);
                break;
            case "presion":
                diaActual.setPresion(texto);
                break;
            case "nieve":
                diaActual.setNieve(texto);
                break;
            case "sol":
                diaActual.setSol(texto);
                break;
            case "luna":
                diaActual.setLuna(texto);
                break;
        }
        // Clearing after each close means a parent's closing tag, such as the item's, sees only
        // the text after its last child, not the child's text again.
        sbTexto.setLength(0);
    }
}
