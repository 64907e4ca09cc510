/*
 * Callers must call setXml before parserXml, and then read the results from the public fields xml
 * and color. Each call parses the stored text again. A later call overwrites only the colour
 * fields it finds on the same Color instance. It replaces xml only when the handler returns a
 * list.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import com.fensatix.bisbiseocastro.Emergencias.XmlHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser over XML text stored in ConfiguracionSQLite. parserXml("farmacias") or ("centros")
 * fills xml with the items of the emergencies feed; parserXml("colores") fills color from the
 * elements named like its fields (colorCabecera, colorFondo, ...), at any depth. Missing or
 * malformed text leaves an empty list and a Color with no values.
 */
public class XmlParserString {
    /**
     * Replaced only by a non-null handler list, so a failed parse keeps whatever the list held
     * before.
     */
    public List<com.fensatix.bisbiseocastro.Emergencias.Xml> xml = new ArrayList<>();
    public Color color = new Color();
    private String texto;

    public void setXml(String texto) {
        this.texto = texto;
    }

    public void parserXml(String tipo) {
        // Null or blank text returns before any parser is built, so neither xml nor color changes.
        if (texto == null || texto.trim().equals("")) return;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                // These features stop the parser from loading content that the XML refers to by
                // external entities. A parser that rejects them is still used; only the stack
                // trace is printed.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SAXParser parser = factory.newSAXParser();
            // The text is trimmed because whitespace before an XML declaration would make the
            // parse fail.
            InputSource source = new InputSource(new StringReader(texto.trim()));
            // Any tipo other than "colores" goes to the emergencies handler. A null tipo throws
            // NullPointerException here, and the catch below absorbs it.
            if (tipo.equals("colores")) {
                parser.parse(source, new ColoresHandler());
            } else {
                XmlHandler handler = new XmlHandler();
                parser.parse(source, handler);
                if (handler.getXml() != null) xml = handler.getXml();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ColoresHandler extends DefaultHandler {
        private final StringBuilder sb = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Clearing at each start means a leaf element ends with exactly its own text. A parent
            // keeps only the text after its last child, which endElement has already cleared.
            sb.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Tabs are removed and the ends trimmed, so "\t#FF0000\n" becomes "#FF0000".
            String valor = Metodos.deleteTab(sb.toString()).trim();
            // With namespace awareness localName is filled; qName covers parsers that leave it
            // empty. Element names not listed, such as an enclosing root, are ignored.
            switch (localName.equals("") ? qName : localName) {
                case "color": color.setColor(valor); break;
                case "colorCabecera": color.setColorCabecera(valor); break;
                case "colorFuenteCabecera": color.setColorFuenteCabecera(valor); break;
                case "colorFondo": color.setColorFondo(valor); break;
                case "colorFuente": color.setColorFuente(valor); break;
                case "colorCajas": color.setColorCajas(valor); break;
                case "colorBotones": color.setColorBotones(valor); break;
                case "colorMenuLateral": color.setColorMenuLateral(valor); break;
                case "colorFuenteMenuLateral": color.setColorFuenteMenuLateral(valor); break;
            }
            sb.setLength(0);
        }
    }
}
