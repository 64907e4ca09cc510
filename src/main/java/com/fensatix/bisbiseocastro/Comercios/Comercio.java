/*
 * Holds one business listing as a mutable bean of String fields, filled through setters and read
 * back through getters, with no parsing or checking here. Numeric and yes/no values are kept as
 * text. ComercioAdapter in the same package interprets them when it binds a row. It compares
 * verificado, like and ofertas with "0" or "1", parses ancho and alto as integers, and treats some
 * imagen values as meaning no image. toString renders a subset of the fields as single-quoted
 * key:value pairs inside braces.
 */
package com.fensatix.bisbiseocastro.Comercios;

public class Comercio {

    //id y nombre del tipo de comercio
    private String idTipo;
    /**
     * The type id and type name travel together as a pair. Both are printed by toString, and
     * neither is read by the adapter.
     */
    private String nombreTipo;

    //Datos del comercio
    private String idComercio;
    private String nombreComercio;
    private String telefono;
    private String web;
    private String description;
    private String direccion;
    private String email;
    /**
     * The adapter compares this as text. "0" greys the phone and address and shows the cross icon,
     * while "1" shows the profile box when there are no offers.
     */
    private String verificado; //0 = NO, 1 = SI
    private String nombreFiscal;
    private String cif;
    private String tel2;
    private String cp;
    private String localidad;
    /**
     * Coordinates are stored as text, and nothing in this class converts them to numbers.
     */
    private String latitud;
    private String longitud;
    /**
     * The adapter treats the literal text "null", or the bare site root address, as no image and
     * picks the text-only row layout. Any other value is loaded as an image URL.
     */
    private String imagen;
    /**
     * The image height and width, as decimal integer text. The adapter parses each with
     * Integer.parseInt and treats "" or "null" as 0. Any other non-numeric text makes parseInt
     * throw NumberFormatException.
     */
    private String alto;
    private String ancho;
    private String facebook;
    private String twitter;
    private String instagram;
    private String detalle;
    private String horario;
    private String lowCost;
    private String tarifas;
    private String verificaciones;
    /**
     * Only the exact text "1" counts as liked. Any other value, including "true", shows the
     * not-liked icon and routes the button to the like callback.
     */
    private String like;
    /**
     * The like and view counts are shown in the row exactly as stored, with no number formatting.
     */
    private String likeNumber;
    private String viewsNumber;
    /**
     * The update and start values are opaque text, and no date parsing happens in this class.
     */
    private String updated;
    private String fechaInit;

    //Campos extra
    private String dias;
    private String propietario;
    /**
     * The adapter shows the offers box for any value other than the exact text "0". For example
     * "00" or "" both count as having offers.
     */
    private String ofertas;
    private String enlace;

    /**
     * Every accessor stores or returns the reference it is given, without trimming or checking, so
     * null is accepted and returned as is.
     */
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

    public String getViewsNumber() {
        return viewsNumber;
    }

    public void setViewsNumber(String viewsNumber) {
        this.viewsNumber = viewsNumber;
    }

    public String getLikeNumber() {
        return likeNumber;
    }

    public void setLikeNumber(String likeNumber) {
        this.likeNumber = likeNumber;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLowCost() {
        return lowCost;
    }

    public void setLowCost(String lowCost) {
        this.lowCost = lowCost;
    }

    public String getTarifas() {
        return tarifas;
    }

    public void setTarifas(String tarifas) {
        this.tarifas = tarifas;
    }

    public String getVerificaciones() {
        return verificaciones;
    }

    public void setVerificaciones(String verificaciones) {
        this.verificaciones = verificaciones;
    }

    public String getAlto() {
        return alto;
    }

    public void setAlto(String alto) {
        this.alto = alto;
    }

    public String getAncho() {
        return ancho;
    }

    public void setAncho(String ancho) {
        this.ancho = ancho;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdTipo() {
        return idTipo;
    }

    public void setIdTipo(String idTipo) {
        this.idTipo = idTipo;
    }

    public String getIdComercio() {
        return idComercio;
    }

    public void setIdComercio(String idComercio) {
        this.idComercio = idComercio;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getNombreComercio() {
        return nombreComercio;
    }

    public void setNombreComercio(String nombreComercio) {
        this.nombreComercio = nombreComercio;
    }

    public String getNombreFiscal() {
        return nombreFiscal;
    }

    public void setNombreFiscal(String nombreFiscal) {
        this.nombreFiscal = nombreFiscal;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getNombreTipo() {
        return nombreTipo;
    }

    public void setNombreTipo(String nombreTipo) {
        this.nombreTipo = nombreTipo;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getVerificado() {
        return verificado;
    }

    public void setVerificado(String verificado) {
        this.verificado = verificado;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    /**
     * toString covers the fields from idTipo to tarifas. It leaves out verificaciones, like,
     * likeNumber, viewsNumber, updated, fechaInit, dias, propietario, ofertas and enlace. Values
     * are concatenated unescaped, and a null field prints as the word null, as Java string
     * concatenation does.
     */
    @Override
    public String toString() {
        return "{idTipo:\'" + idTipo + "\', nombreTipo:\'" + nombreTipo + "\', idComercio:\'" + idComercio + "\', nombreComercio:\'" + nombreComercio + "\', telefono:\'" + telefono + "\'," +
                " web:\'" + web + "\', description:\'" + description + "\', direccion:\'" + direccion + "\'," +
                " email:\'" + email + "\', verificado:\'" + verificado + "\', nombreFiscal:\'" + nombreFiscal + "\',"
                + " cif:\'" + cif + "\', tel2:\'" + tel2 + "\', cp:\'" + cp + "\', localidad:\'" + localidad + "\'," +
                " latitud:\'" + latitud + "\', longitud:\'" + longitud + "\', imagen:\'" + imagen + "\'," +
                " alto:\'" + alto + "\', ancho:\'" + ancho + "\', facebook:\'" + facebook + "\', twitter:\'" + twitter + "\', " +
                "instagram:\'" + instagram + "\', detalle:\'" + detalle + "\', horario:\'" + horario + "\', lowCost:\'" + lowCost
                + "\', tarifas:\'" + tarifas + "\'}";
    }

    public String getPropietario() {
        return propietario;
    }

    public void setPropietario(String propietario) {
        this.propietario = propietario;
    }

    public String getOfertas() {
        return ofertas;
    }

    public void setOfertas(String ofertas) {
        this.ofertas = ofertas;
    }

    public String getEnlace() {
        return enlace;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }
}
