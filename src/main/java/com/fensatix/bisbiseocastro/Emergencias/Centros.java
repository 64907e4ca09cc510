/*
 * Mutable holder for one health centre: four text fields, each with a getter and setter. Nothing
 * is checked, so every field stays null until it is set.
 */
package com.fensatix.bisbiseocastro.Emergencias;

/**
 * One health centre of the centres list (title of the feed item is the nombre).
 */
public class Centros {
    private String nombre;
    private String direccion;
    private String telefono;
    private String enlace;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * The number is kept as text, so leading zeros or a '+' prefix stay as given.
     */
    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
