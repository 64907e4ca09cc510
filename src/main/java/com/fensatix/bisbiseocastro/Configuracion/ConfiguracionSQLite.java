package com.fensatix.bisbiseocastro.Configuracion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * SQLite helper for the single-row table configuracion: the files downloaded at start-up (colours,
 * pharmacies, health centres, businesses, banners) with the time each was stored, and a few
 * settings of the home screen. The row is created with the database.
 */
public class ConfiguracionSQLite extends SQLiteOpenHelper {

    // Order of the row returned by comprobarTabla: index 2 comercios, 17 its date, 18 banner,
    // 19 its date, 20 banner_global, 21 its date are read by position in the screens.
    private static final String[] COLUMNAS = {"id", "codigo_app", "comercios", "colores", "farmacias", "centros",
            "imagen_fondo", "imagen_fondo_bitmap", "config_notify", "fecha_colores", "fecha_farmacias",
            "fecha_centros", "fecha_imagen_fondo", "fecha_imagen_fondo_bitmap", "fecha_config_notify",
            "fecha_creacion", "fecha_actualizacion", "fecha_comercios", "banner", "fecha_banner",
            "banner_global", "fecha_banner_global"};

    public ConfiguracionSQLite(Context context) {
        super(context, "configuracion", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE configuracion (id INTEGER PRIMARY KEY");
        for (int i = 1; i < COLUMNAS.length; i++) {
            sql.append(", ").append(COLUMNAS[i]).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
        insertarFila(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String ahora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void insertarFila(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("codigo_app", Metodos.getCodigoApp());
        values.put("fecha_creacion", ahora());
        db.insert("configuracion", null, values);
    }

    /**
     * The configuration row as 22 strings in COLUMNAS order (NULL columns give null entries), or
     * an empty Vector when the table has no row.
     */
    public Vector<String> comprobarTabla() {
        Vector<String> fila = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.query("configuracion", COLUMNAS, null, null, null, null, "id", "1");
        if (res.moveToFirst()) {
            for (int i = 0; i < COLUMNAS.length; i++) {
                fila.add(res.getString(i));
            }
        }
        res.close();
        return fila;
    }

    /**
     * Creates the configuration row when there is none; an existing row is kept.
     */
    public void inicializarTabla() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("SELECT COUNT(*) FROM configuracion", null);
        long filas = res.moveToFirst() ? res.getLong(0) : 0;
        res.close();
        if (filas == 0) {
            insertarFila(db);
        }
    }

    /**
     * Stores the value, and the current time in its date column.
     */
    private void actualizar(String columna, String valor, String columnaFecha) {
        ContentValues values = new ContentValues();
        values.put(columna, valor);
        String fecha = ahora();
        values.put(columnaFecha, fecha);
        values.put("fecha_actualizacion", fecha);
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.update("configuracion", values, null, null) == 0) {
            inicializarTabla();
            db.update("configuracion", values, null, null);
        }
    }

    private String leer(String columna) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.query("configuracion", new String[]{columna}, null, null, null, null, "id", "1");
        String valor = res.moveToFirst() ? res.getString(0) : null;
        res.close();
        return valor;
    }

    public void updateColores(String xml) { actualizar("colores", xml, "fecha_colores"); }

    public void updateFarmacias(String xml) { actualizar("farmacias", xml, "fecha_farmacias"); }

    public void updateCentros(String xml) { actualizar("centros", xml, "fecha_centros"); }

    public void updateComercios(String json) { actualizar("comercios", json, "fecha_comercios"); }

    public void updateBanner(String json) { actualizar("banner", json, "fecha_banner"); }

    public void updateBannerGlobal(String json) { actualizar("banner_global", json, "fecha_banner_global"); }

    public void updateCampoImagenFondo(String nombre) { actualizar("imagen_fondo", nombre, "fecha_imagen_fondo"); }

    public void updateCampoImagenFondoBitmap(String ruta) { actualizar("imagen_fondo_bitmap", ruta, "fecha_imagen_fondo_bitmap"); }

    public void updateConfigNotify(String valor) { actualizar("config_notify", valor, "fecha_config_notify"); }

    public String getColores() { return leer("colores"); }

    public String getFarmacias() { return leer("farmacias"); }

    public String getCentros() { return leer("centros"); }

    public String getImagenFondo() { return leer("imagen_fondo"); }

    public String getImagenFondoBitmap() { return leer("imagen_fondo_bitmap"); }

    public String getConfigNotify() { return leer("config_notify"); }
}
