/*
 * Mutable holder for one grid tile: three text fields and an int, each with a getter and setter.
 * Nothing is checked, so the text fields start null.
 */
package com.fensatix.bisbiseocastro.Emergencias;

/**
 * One tile of the emergencies grid; imagen is a drawable resource id.
 */
public class Emergencia {
    private String title;
    private String direccion;
    private String telefono;
    /**
     * Starts at 0, which is never a valid resource id, so a tile whose image was not set has no
     * image to load.
     */
    private int imagen;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public int getImagen() {
        return imagen;
    }

    public void setImagen(int imagen) {
        this.imagen = imagen;
    }
}
