/*
 * Holds a list row's values as text, with a getter and setter for each field, except altoLogo,
 * anchoLogo and hash, which have setters only. Setters store their argument exactly as given, null
 * included, and getters return the stored reference. Nothing is parsed, validated or derived here.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

/**
 * One row of the news, offer, alert and tweet lists (DefaultAdapter and friends). The list screens
 * copy it from an Xml item; every value is kept as text and unset fields stay null.
 */
public class Articulo {
    private String id;
    private String titulo;
    private String contenido;
    private String imagen;
    private String fecha;
    private String fuente;
    private String autor;
    private String usuario;
    private String logo;
    private String link;
    private String linkPerfil;
    private String enlace;
    /**
     * Coordinates stay as strings, so turning them into numbers, and handling null or malformed
     * text, falls to whoever reads them.
     */
    private String latitud;
    private String longitud;
    /**
     * Image sizes are text too, so an unset size reads as null rather than 0.
     */
    private String altoImagen;
    private String anchoImagen;
    private String comercio;
    private String ofertas;
    private String idComercio;
    private String estado;
    /**
     * like and likeNumber are separate fields, and setting one leaves the other unchanged.
     */
    private String like;
    /**
     * Counts are kept as received text, so showing them needs no parsing, but arithmetic on them
     * does.
     */
    private String likeNumber;
    private String viewsNumber;
    private String updated;
    private String fechaInit;
    private String dias;
    /**
     * These three can be written through their setters but cannot be read back through this class.
     */
    private String altoLogo;
    private String anchoLogo;
    private String hash;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFuente() {
        return fuente;
    }

    public void setFuente(String fuente) {
        this.fuente = fuente;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkPerfil() {
        return linkPerfil;
    }

    public void setLinkPerfil(String linkPerfil) {
        this.linkPerfil = linkPerfil;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getAltoImagen() {
        return altoImagen;
    }

    public void setAltoImagen(String altoImagen) {
        this.altoImagen = altoImagen;
    }

    public String getAnchoImagen() {
        return anchoImagen;
    }

    public void setAnchoImagen(String anchoImagen) {
        this.anchoImagen = anchoImagen;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public String getOfertas() {
        return ofertas;
    }

    public void setOfertas(String ofertas) {
        this.ofertas = ofertas;
    }

    public String getIdComercio() {
        return idComercio;
    }

    public void setIdComercio(String idComercio) {
        this.idComercio = idComercio;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(String likeNumber) {
        this.likeNumber = likeNumber;
    }

    public String getViewsNumber() {
        return viewsNumber;
    }

    public void setViewsNumber(String viewsNumber) {
        this.viewsNumber = viewsNumber;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getFechaInit() {
        return fechaInit;
    }

    public void setFechaInit(String fechaInit) {
        this.fechaInit = fechaInit;
    }

    public String getDias() {
        return dias;
    }

    public void setDias(String dias) {
        // As with every setter here, the previous value is replaced outright, and passing null
        // clears the field.
        this.dias = dias;
    }

    public void setAltoLogo(String altoLogo) {
        this.altoLogo = altoLogo;
    }

    public void setAnchoLogo(String anchoLogo) {
        this.anchoLogo = anchoLogo;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
