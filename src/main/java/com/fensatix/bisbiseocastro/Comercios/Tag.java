package com.fensatix.bisbiseocastro.Comercios;

/**
 * One business-type name of a business card (its type popup).
 */
public class Tag {
    private String titulo;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
