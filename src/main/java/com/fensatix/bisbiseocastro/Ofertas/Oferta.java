/*
 * Holds one offer as a flat set of text fields that are filled through setters and read through
 * getters, with no checks or conversions on any value. Numbers, sizes, dates and coordinates are
 * all kept as strings, so callers that need numbers must parse them, as OfertaActivityAdapter does
 * with the image width and height. The toString method turns a chosen subset of the fields into a
 * JavaScript-style object literal. Only the title and description are escaped there, and the other
 * values are written exactly as stored.
 */
package com.fensatix.bisbiseocastro.Ofertas;

public class Oferta {
    private String link;
    private String enlacePerfil;
    private String fuente;
    private String usuario;
    /**
     * altoMedia and anchoMedia are stored here but are never written by toString and are not read
     * by the adapter below.
     */
    private String altoMedia;
    private String anchoMedia;
    /**
     * latitud and longitud are kept as text, and no parsing or range check happens in this class.
     */
    private String latitud;
    private String longitud;
    private String imagenPerfil;
    private String autor;
    private String logo;
    private String fecha;
    /**
     * dias, fechaInit and updated go out in toString under the keys "dias", "init" and "updated".
     */
    private String dias;
    private String fechaInit;
    private String updated;
    /**
     * like is not written by toString, which reports only likeNumber, under the key "likes".
     */
    private String like;
    private String likeNumber;
    private String viewsNumber;
    private String description;
    private String modDate;
    /**
     * finDate is written twice by toString, once as "finDate" and once as "fechaFin", so both keys
     * always carry the same value.
     */
    private String finDate;
    private String title;
    private String pubDate;
    private String ofertas;
    private String excluDays;
    private String id;
    private String enlace;
    /**
     * The adapter treats the literal text "null" or one fixed site URL as meaning no image, and it
     * calls equals on this value, so it must not be Java null when a row is drawn.
     */
    private String imagen;
    /**
     * The adapter parses altoImagen and anchoImagen with Integer.parseInt, so each must hold plain
     * digits or be empty, which counts as 0. For example "480" becomes 480.0, while "480px" throws
     * NumberFormatException.
     */
    private String altoImagen;
    private String anchoImagen;
    private String nombreTipo;
    private String nombreTipoFiltrado;
    private String comercio;
    private String idComercio;
    private String idTipo;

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

    public String getFuente() {
        return fuente;
    }

    public void setFuente(String fuente) {
        this.fuente = fuente;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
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

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getDias() {
        return dias;
    }

    public void setDias(String dias) {
        this.dias = dias;
    }

    public String getFechaInit() {
        return fechaInit;
    }

    public void setFechaInit(String fechaInit) {
        this.fechaInit = fechaInit;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public String getFinDate() {
        return finDate;
    }

    public void setFinDate(String finDate) {
        this.finDate = finDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdComercio() {
        return idComercio;
    }

    public void setIdComercio(String idComercio) {
        this.idComercio = idComercio;
    }

    public String getIdTipo() {
        return idTipo;
    }

    public void setIdTipo(String idTipo) {
        this.idTipo = idTipo;
    }

    public String getModDate() {
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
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

    public String getOfertas() {
        return ofertas;
    }

    public void setOfertas(String ofertas) {
        this.ofertas = ofertas;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    /**
     * Builds the literal by concatenation, wrapping every value in double quotes. A null field
     * therefore comes out as the text null inside quotes, as in id:"null", except for title and
     * description, which go through escape.
     */
    public String toString() {

        // Keys are unquoted and follow a fixed order from idTipo to link. Fields such as fuente,
        // usuario, autor, logo, fecha and the coordinates are left out. For example, an id of 7
        // and a title of Pan "bueno" produce {..., id:"7", title:"Pan \"bueno\"", ...}.
        return "{" +
                "idTipo:\"" + idTipo + "\", " +
                "nombreTipo:\"" + nombreTipo + "\", " +
                "nombreTipoFiltrado:\"" + nombreTipoFiltrado + "\", " +
                "id:\"" + id + "\", " +
                "title:\"" + escape(title) + "\", " +
                "description:\"" + escape(description) + "\", " +
                "comercio:\"" + comercio + "\", " +
                "idComercio:\"" + idComercio + "\", " +
                "pubDate:\"" + pubDate + "\", " +
                "modDate:\"" + modDate + "\", " +
                "finDate:\"" + finDate + "\", " +
                "imagen:\"" + imagen + "\", " +
                "altoImagen:\"" + altoImagen + "\", " +
                "anchoImagen:\"" + anchoImagen + "\", " +
                "ofertas:\"" + ofertas + "\", " +
                "excluDays:\"" + excluDays + "\", " +
                "fechaFin:\"" + finDate + "\", " +
                "enlace:\"" + enlace + "\", " +
                "views:\"" + viewsNumber + "\", " +
                "likes:\"" + likeNumber + "\", " +
                "updated:\"" + updated + "\", " +
                "init:\"" + fechaInit + "\", " +
                "dias:\"" + dias + "\", " +
                "link:\"" + link + "\"}";
    }

    /**
     * Puts a backslash before each double quote so the value cannot close its quoted string early.
     * It calls replace on the argument, so a null title or description makes toString throw
     * NullPointerException.
     */
    private String escape(String titulo) {
        return titulo.replace("\"", "\\\"");
    }

    public String getExcluDays() {
        return excluDays;
    }

    public void setExcluDays(String excluDays) {
        this.excluDays = excluDays;
    }
}
