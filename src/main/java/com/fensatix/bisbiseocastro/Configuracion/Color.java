/*
 * Holds the app's theme colours as strings, one field per screen area such as header, background,
 * font, boxes, buttons and side menu, with plain getters and setters and a text form of all of
 * them.
 */
package com.fensatix.bisbiseocastro.Configuracion;

/**
 * Extending android.graphics.Color keeps the framework's static colour constants and helpers
 * reachable through this type; the string fields are separate from them.
 */
public class Color extends android.graphics.Color {

    private String color;
    private String colorCabecera;
    private String colorFuenteCabecera;
    private String colorFondo;
    private String colorFuente;
    private String colorCajas;
    private String colorBotones;
    private String colorMenuLateral;
    private String colorFuenteMenuLateral;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorBotones() {
        return colorBotones;
    }

    public void setColorBotones(String colorBotones) {
        this.colorBotones = colorBotones;
    }

    public String getColorCabecera() {
        return colorCabecera;
    }

    public void setColorCabecera(String colorCabecera) {
        this.colorCabecera = colorCabecera;
    }

    public String getColorCajas() {
        return colorCajas;
    }

    public void setColorCajas(String colorCajas) {
        this.colorCajas = colorCajas;
    }

    public String getColorFondo() {
        return colorFondo;
    }

    public void setColorFondo(String colorFondo) {
        this.colorFondo = colorFondo;
    }

    public String getColorFuente() {
        return colorFuente;
    }

    public void setColorFuente(String colorFuente) {
        this.colorFuente = colorFuente;
    }

    public String getColorFuenteCabecera() {
        return colorFuenteCabecera;
    }

    public void setColorFuenteCabecera(String colorFuenteCabecera) {
        this.colorFuenteCabecera = colorFuenteCabecera;
    }

    public String getColorFuenteMenuLateral() {
        return colorFuenteMenuLateral;
    }

    public void setColorFuenteMenuLateral(String colorFuenteMenuLateral) {
        this.colorFuenteMenuLateral = colorFuenteMenuLateral;
    }

    public String getColorMenuLateral() {
        return colorMenuLateral;
    }

    public void setColorMenuLateral(String colorMenuLateral) {
        this.colorMenuLateral = colorMenuLateral;
    }

    /**
     * Builds a JSON-like text with single-quoted values in declaration order, and a field never
     * set prints as 'null'. For example, color set to "#fff" with the rest unset gives
     * {color:'#fff', colorCabecera:'null', ...} and so on for the other seven fields.
     */
    public String toString() {
        return "{"+
                "color:'"+color+
                "', colorCabecera:'"+colorCabecera+
                "', colorFuenteCabecera:'"+colorFuenteCabecera+
                "', colorFondo:'"+colorFondo+
                "', colorFuente:'"+colorFuente+
                "', colorCajas:'"+colorCajas+
                "', colorBotones:'"+colorBotones+
                "', colorMenuLateral:'"+colorMenuLateral+
                "', colorFuenteMenuLateral:'"+colorFuenteMenuLateral+
                "'}";
    }
}
