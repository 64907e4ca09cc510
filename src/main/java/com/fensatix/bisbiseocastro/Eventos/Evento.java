package com.fensatix.bisbiseocastro.Eventos;

/**
 * One event row of the event lists; copied from an Eventos Xml item or built from the user's own
 * publications (estado). Every value is text.
 */
public class Evento {
    private String id;
    private String title;
    private String description;
    private String pubDate;
    private String finDate;
    private String publicacion;
    private String image;
    private String altoImagen;
    private String anchoImagen;
    private String usuario;
    private String imagenUsuario;
    private String latitud;
    private String longitud;
    private String link;
    private String enlace;
    private String estado;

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

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getFinDate() {
        return finDate;
    }

    public void setFinDate(String finDate) {
        this.finDate = finDate;
    }

    public String getPublicacion() {
        return publicacion;
    }

    public void setPublicacion(String publicacion) {
        this.publicacion = publicacion;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getImagenUsuario() {
        return imagenUsuario;
    }

    public void setImagenUsuario(String imagenUsuario) {
        this.imagenUsuario = imagenUsuario;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
