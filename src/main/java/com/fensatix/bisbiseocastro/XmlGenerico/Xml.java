/*
 * Mutable holder for the text values of one feed entry, with a getter and setter for each field
 * and a toString that prints a subset. Values are stored exactly as passed, null included, and
 * nothing is parsed or checked here. Sizes, coordinates and counts therefore stay strings. Without
 * equals or hashCode, two instances are equal only when they are the same object.
 */
package com.fensatix.bisbiseocastro.XmlGenerico;

/**
 * One <item> of a generic feed, filled by XmlHandler. Each field holds the text of the element of the
 * same name (alto_imagen, imagenPerfil, likes -> likeNumber, views -> viewsNumber, init -> fechaInit, ...).
 */
public class Xml {
    private String id;
    private String title;
    private String description;
    private String link;
    /**
     * Kept apart from link. Setting one never changes the other.
     */
    private String enlacePerfil;
    private String image;
    private String fuente;
    /**
     * Stored as raw text, so any date parsing, and its failure on an odd format, happens in the
     * reader.
     */
    private String pubDate;
    private String altoImagen;
    private String anchoImagen;
    private String autor;
    private String usuario;
    private String enlace;
    /**
     * A second pair of sizes separate from altoImagen and anchoImagen. Each of the four is set on
     * its own.
     */
    private String altoMedia;
    private String anchoMedia;
    private String imagenPerfil;
    /**
     * Coordinates are strings and may be null when the entry has none.
     */
    private String latitud;
    private String longitud;
    private String comercio;
    private String ofertas;
    /**
     * Counts are stored as text, so a missing count is null and not 0.
     */
    private String likeNumber;
    private String viewsNumber;
    private String updated;
    private String fechaInit;
    private String dias;
    /**
     * Kept as text like the other ids, so comparing two entries' ids means comparing strings.
     */
    private String idComercio;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEnlacePerfil() {
        return enlacePerfil;
    }

    public void setEnlacePerfil(String enlacePerfil) {
        this.enlacePerfil = enlacePerfil;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFuente() {
        return fuente;
    }

    public void setFuente(String fuente) {
        this.fuente = fuente;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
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

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public String getAltoMedia() {
        return altoMedia;
    }

    public void setAltoMedia(String altoMedia) {
        this.altoMedia = altoMedia;
    }

    public String getAnchoMedia() {
        return anchoMedia;
    }

    public void setAnchoMedia(String anchoMedia) {
        this.anchoMedia = anchoMedia;
    }

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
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
        this.dias = dias;
    }

    public String getIdComercio() {
        return idComercio;
    }

    public void setIdComercio(String idComercio) {
        this.idComercio = idComercio;
    }

    @Override
    public String toString() {
        // Only id, title, fuente, pubDate, image, link and enlace are printed, and the other
        // nineteen fields, description among them, are left out. Two entries that differ only in
        // those fields print the same, and an unset field prints as the text null.
        return "Xml{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", fuente='" + fuente + '\'' +
                ", pubDate='" + pubDate + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                ", enlace='" + enlace + '\'' +
                '}';
    }
}
