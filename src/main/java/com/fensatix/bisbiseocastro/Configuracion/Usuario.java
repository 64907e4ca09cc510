package com.fensatix.bisbiseocastro.Configuracion;

/**
 * A user as the server describes it: name, avatar path (may be relative, starting "../"), id,
 * phone number and the id of the delegate (business administrator) it belongs to.
 */
public class Usuario {
    private String id;
    private String nombre;
    private String imagen;
    private String numero;
    private String delegado;

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDelegado() {
        return delegado;
    }

    public void setDelegado(String delegado) {
        this.delegado = delegado;
    }
}
