/*
 * Plain holder for one side-menu entry. It has six String fields with getters and setters that
 * store and return values unchanged, plus a toString that prints every field in quotes. Nothing
 * here parses values, so turning iconoAndroid or clickAndroid into numbers is left to the caller.
 */
package com.fensatix.bisbiseocastro.Menu;

/**
 * One <item> of the side-menu XML, filled by Menu XmlHandler. iconoAndroid is a drawable id and
 * clickAndroid the menu item id, both as text.
 */
public class XmlMenu {
    private String id;
    private String nombre;
    private String enlace;
    private String nombreEnlace;
    /**
     * Text only: Integer.parseInt on a null, empty or non-numeric value throws, so a caller
     * converting it must handle that.
     */
    private String iconoAndroid;
    private String clickAndroid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public String getNombreEnlace() {
        return nombreEnlace;
    }

    public void setNombreEnlace(String nombreEnlace) {
        this.nombreEnlace = nombreEnlace;
    }

    public String getIconoAndroid() {
        return iconoAndroid;
    }

    public void setIconoAndroid(String iconoAndroid) {
        this.iconoAndroid = iconoAndroid;
    }

    public String getClickAndroid() {
        return clickAndroid;
    }

    public void setClickAndroid(String clickAndroid) {
        this.clickAndroid = clickAndroid;
    }

    @Override
    public String toString() {
        // Unset fields print as null inside the quotes, for example id='null'.
        return "XmlMenu{" +
                "id='" + id + '\'' +
                ", nombre='" + nombre + '\'' +
                ", enlace='" + enlace + '\'' +
                ", nombreEnlace='" + nombreEnlace + '\'' +
                ", iconoAndroid='" + iconoAndroid + '\'' +
                ", clickAndroid='" + clickAndroid + '\'' +
                '}';
    }
}
