/*
 * Holds one emergency entry read from the feed, one instance per item element, with every field
 * kept as the trimmed text of its element. XmlHandler creates it and fills it through the setters;
 * nothing here validates or converts values.
 */
package com.fensatix.bisbiseocastro.Emergencias;

public class Xml {
    private String id;
    private String title;
    private String direccion;
    private String telefono;
    /**
     * Both date fields hold the element text only trimmed, without the tab removal the handler
     * applies to the other fields, and are never parsed into dates.
     */
    private String fDateIn;
    private String fDateOut;
    private String guardia;
    /**
     * Set from the "enlace" element; stays null when the item has none, like every other field.
     */
    private String enlace;

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getfDateIn() {
        return fDateIn;
    }

    public void setfDateIn(String pubDate) {
        this.fDateIn = pubDate;
    }

    public String getfDateOut() {
        return fDateOut;
    }

    public void setfDateOut(String fichaDate) {
        this.fDateOut = fichaDate;
    }

    public String getGuardia() {
        return guardia;
    }

    public void setGuardia(String usuario) {
        this.guardia = usuario;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String link) {
        this.telefono = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
