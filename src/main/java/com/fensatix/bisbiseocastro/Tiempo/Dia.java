/*
 * Holds one day of a weather forecast as strings, plus maps keyed by two-digit hour strings for
 * values that change through the day. TiempoAdapter reads the hourly maps for its first row and
 * the daily fields for the rows after it. The class only stores and returns references, with no
 * validation or conversion.
 */
package com.fensatix.bisbiseocastro.Tiempo;

import java.util.Map;

public class Dia {
    /**
     * Shown in the day rows' "dia" text view, while mes goes into the "fecha" view.
     */
    private    String fecha;
    private    String mes;
    /**
     * Keyed by zero-padded hour such as "09" or "14", as are estadoCieloIcono, temperatura and
     * viento. TiempoAdapter looks up the current hour, so a map lacking that hour yields null for
     * the row.
     */
    private    Map<String, String> estadoCielo;
    /**
     * Values are handed to Picasso as image sources for the current-conditions icon.
     */
    private    Map<String, String> estadoCieloIcono;
    /**
     * One of three icons per day, which TiempoAdapter loads with Picasso into the first, second
     * and third image views in that order.
     */
    private    String estadoCieloIcono1;
    private    String estadoCieloIcono2;
    private    String estadoCieloIcono3;
    private    Map<String, String> temperatura;
    /**
     * Displayed exactly as stored; no number conversion happens here, and the same goes for
     * temperaturaMinima.
     */
    private    String temperaturaMaxima;
    private    String temperaturaMinima;
    private    Map<String, String> viento;
    private    String precipitacion;
    private    String humedad;
    private    String presion;
    private    String nieve;
    private    String sol;
    private    String luna;


    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public Map<String, String> getEstadoCielo() {
        return estadoCielo;
    }

    /**
     * Keeps the caller's map object itself, so later changes to that map show through the getter;
     * the other map setters behave the same way.
     */
    public void setEstadoCielo(Map<String, String> estadoCielo) {
        this.estadoCielo = estadoCielo;
    }

    public Map<String, String> getEstadoCieloIcono() {
        return estadoCieloIcono;
    }

    public void setEstadoCieloIcono(Map<String, String> estadoCieloIcono) {
        this.estadoCieloIcono = estadoCieloIcono;
    }

    public Map<String, String> getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(Map<String, String> temperatura) {
        this.temperatura = temperatura;
    }

    public Map<String, String> getViento() {
        return viento;
    }

    public void setViento(Map<String, String> viento) {
        this.viento = viento;
    }

    public String getPrecipitacion() {
        return precipitacion;
    }

    public void setPrecipitacion(String precipitacion) {
        this.precipitacion = precipitacion;
    }

    public String getHumedad() {
        return humedad;
    }

    public void setHumedad(String humedad) {
        this.humedad = humedad;
    }

    public String getPresion() {
        return presion;
    }

    public void setPresion(String presion) {
        this.presion = presion;
    }

    public String getNieve() {
        return nieve;
    }

    public void setNieve(String nieve) {
        this.nieve = nieve;
    }

    public String getSol() {
        return sol;
    }

    public void setSol(String sol) {
        this.sol = sol;
    }

    public String getLuna() {
        return luna;
    }

    public void setLuna(String luna) {
        this.luna = luna;
    }

    public String getTemperaturaMaxima() {
        return temperaturaMaxima;
    }

    public void setTemperaturaMaxima(String temperaturaMaxima) {
        this.temperaturaMaxima = temperaturaMaxima;
    }

    public String getTemperaturaMinima() {
        return temperaturaMinima;
    }

    public void setTemperaturaMinima(String temperaturaMinima) {
        this.temperaturaMinima = temperaturaMinima;
    }

    public String getEstadoCieloIcono1() {
        return estadoCieloIcono1;
    }

    public void setEstadoCieloIcono1(String estadoCieloIcono1) {
        this.estadoCieloIcono1 = estadoCieloIcono1;
    }

    public String getEstadoCieloIcono2() {
        return estadoCieloIcono2;
    }

    public void setEstadoCieloIcono2(String estadoCieloIcono2) {
        this.estadoCieloIcono2 = estadoCieloIcono2;
    }

    public String getEstadoCieloIcono3() {
        return estadoCieloIcono3;
    }

    public void setEstadoCieloIcono3(String estadoCieloIcono3) {
        this.estadoCieloIcono3 = estadoCieloIcono3;
    }

    /**
     * Lists estadoCielo first and leaves out the estadoCieloIcono map. Maps print through their
     * own toString, with quotes added around estadoCielo and viento.
     */
    @Override
    public String toString() {
        return "Dia{" +
                "estadoCielo='" + estadoCielo + '\'' +
                ", fecha='" + fecha + '\'' +
                ", mes='" + mes + '\'' +
                ", estadoCieloIcono1='" + estadoCieloIcono1 + '\'' +
                ", estadoCieloIcono2='" + estadoCieloIcono2 + '\'' +
                ", estadoCieloIcono3='" + estadoCieloIcono3 + '\'' +
                ", temperatura=" + temperatura +
                ", temperaturaMaxima='" + temperaturaMaxima + '\'' +
                ", temperaturaMinima='" + temperaturaMinima + '\'' +
                ", viento='" + viento + '\'' +
                ", precipitacion='" + precipitacion + '\'' +
                ", humedad='" + humedad + '\'' +
                ", presion='" + presion + '\'' +
                ", nieve='" + nieve + '\'' +
                ", sol='" + sol + '\'' +
                ", luna='" + luna + '\'' +
                '}';
    }

}
