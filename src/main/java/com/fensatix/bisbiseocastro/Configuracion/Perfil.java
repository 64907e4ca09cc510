package com.fensatix.bisbiseocastro.Configuracion;

/**
 * A selectable profile image: the absolute URL that is shown and the relative path sent to
 * update_imagen.
 */
public class Perfil {
    private String url;
    private String urlRel;

    public Perfil(String url, String urlRel) {
        this.url = url;
        this.urlRel = urlRel;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlRel() {
        return urlRel;
    }
}
