package com.fensatix.bisbiseocastro.Menu;

/**
 * One side-menu entry as MainActivity adds it to the drawer, copied from an XmlMenu.
 */
public class MenuApp {
    private String id;
    private String nombre;
    private String enlace;
    private String nombreEnlace;
    private String iconoAndroid;
    private String clickAndroid;

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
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
}
