package com.fensatix.bisbiseocastro.Comercios;

/**
 * One business category of the guide; nombreTipoFiltrado is the key of the comercios JSON
 * ("mis-favoritos" for the favourites entry).
 */
public class TipoComercio {
    private String idTipo;
    private String nombreTipo;
    private String nombreTipoFiltrado;

    public String getIdTipo() {
        return idTipo;
    }

    public void setIdTipo(String idTipo) {
        this.idTipo = idTipo;
    }

    public String getNombreTipo() {
        return nombreTipo;
    }

    public void setNombreTipo(String nombreTipo) {
        this.nombreTipo = nombreTipo;
    }

    public String getNombreTipoFiltrado() {
        return nombreTipoFiltrado;
    }

    public void setNombreTipoFiltrado(String nombreTipoFiltrado) {
        this.nombreTipoFiltrado = nombreTipoFiltrado;
    }
}
