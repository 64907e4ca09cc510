package com.fensatix.bisbiseocastro.Eventos;

/**
 * One event row of the event lists: the fields of an Eventos Xml item, copied from one or built from
 * the user's own publications, plus their upload state (estado). Every value is text.
 */
public class Evento extends Xml {
    private String estado;

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
