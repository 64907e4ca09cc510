/*
 * Holds one pharmacy's details as plain strings, written and read through matching setters and
 * getters, with no checks or conversion on any value.
 */
package com.fensatix.bisbiseocastro.Emergencias;

public class Farmacia {
    private String direccion;
    private String id;
    private String title;
    private String telefono;
    /**
     * Start and end values are kept exactly as set. FarmaciaAdapter shows them one above the
     * other.
     */
    private String fDateIn;
    private String fDateOut;
    private String guardia;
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

    public void setfDateIn(String fDateIn) {
        this.fDateIn = fDateIn;
    }

    public String getfDateOut() {
        return fDateOut;
    }

    public void setfDateOut(String fDateOut) {
        this.fDateOut = fDateOut;
    }

    public String getGuardia() {
        return guardia;
    }

    public void setGuardia(String guardia) {
        this.guardia = guardia;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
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

    @Override
    public String toString() {
        // Includes every field except enlace. A null field prints as null because of string
        // concatenation.
        return "Farmacia{" +
                "direccion='" + direccion + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", telefono='" + telefono + '\'' +
                ", fDateIn='" + fDateIn + '\'' +
                ", fDateOut='" + fDateOut + '\'' +
                ", guardia='" + guardia + '\'' +
                '}';
    }
}
