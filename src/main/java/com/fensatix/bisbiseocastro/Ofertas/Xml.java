/*
 * Holds one record of string values: every field is a String with a getter and setter that store
 * and return it unchanged, with no parsing, validation or defaults. Values that look numeric, such
 * as altoImagen, anchoImagen, likeNumber, viewsNumber, latitud and longitud, are kept as text, so
 * any conversion is left to the code that reads them. toString prints only part of the fields.
 */
package com.fensatix.bisbiseocastro.Ofertas;

/**
 * No constructor is declared, so every field starts as null until its setter is called.
 */
public class Xml {
    /**
     * Stored exactly as set; a null idTipo prints in toString as 'null', the same output as the
     * literal string "null".
     */
    private String idTipo;
    private String ofertas;
    private String id;
    private String title;
    private String description;
    private String comercio;
    private String usuario;
    private String idComercio;
    private String pubDate;
    private String modDate;
    private String finDate;
    private String imagen;
    private String imagenPerfil;
    /**
     * altoImagen and anchoImagen are text; code that parses them must handle null, "" and
     * non-numeric values itself, since nothing here converts them.
     */
    private String altoImagen;
    private String anchoImagen;
    private String logo;
    /**
     * like is text, not a boolean, and whatever value is set comes back unchanged.
     */
    private String like;
    private String likeNumber;
    private String viewsNumber;
    private String autor;
    private String fecha;
    private String dias;
    private String fuente;
    private String fechaInit;
    private String updated;
    /**
     * latitud and longitud are strings with no range or format enforced.
     */
    private String latitud;
    private String longitud;
    private String anchoMedia;
    private String altoMedia;
    private String link;
    private String enlacePerfil;
    private String enlace;
    private String nombreTipo;
    private String nombreTipoFiltrado;

    public String getLink() {
        return link;
    }

    /**
     * Setters accept null and overwrite the previous value without any check; this holds for every
     * setter in the class.
     */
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

    /**
     * Returns null if setAnchoImagen was never called.
     */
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

    /**
     * An empty string, the text "null" and a real URL are all stored the same way; only the code
     * reading the value tells them apart.
     */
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

    /**
     * Lists 15 of the 34 fields. like, likeNumber, viewsNumber, logo, autor, fecha, the
     * coordinates, the media sizes and the link fields are left out, so they never appear in this
     * output.
     */
    @Override
    public String toString() {
        // Each value is wrapped in single quotes through plain concatenation. Example: with only
        // idTipo set to "x", the output begins Xml{idTipo='x', nombreTipo='null', so an unset
        // field and a field holding the text "null" look identical.
        return "Xml{" +
                "idTipo='" + idTipo + '\'' +
                ", nombreTipo='" + nombreTipo + '\'' +
                ", nombreTipoFiltrado='" + nombreTipoFiltrado + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", comercio='" + comercio + '\'' +
                ", idComercio='" + idComercio + '\'' +
                ", pubDate='" + pubDate + '\'' +
                ", modDate='" + modDate + '\'' +
                ", finDate='" + finDate + '\'' +
                ", imagen='" + imagen + '\'' +
                ", altoImagen='" + altoImagen + '\'' +
                ", anchoImagen='" + anchoImagen + '\'' +
                ", ofertas='" + ofertas + '\'' +
                '}';
    }

    /**
     * An ordinary accessor pair like the others, and enlace is not part of toString's output.
     */
    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
