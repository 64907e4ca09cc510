/*
 * Keeps a local SQLite table, http_post, of queued POST requests and their articles, and reads it
 * back as rows of strings. uploadFile stores a request along with the time it was inserted. The
 * updateArchivo pair change a row's estado: 1 marks it sent, and the getFiles queries pick up rows
 * with estado 0 or 2. Each getAll method lists one tipo_articulo, newest insertion first. Every
 * reader passes its cursor to getArrayQuery, which depends on the eleven columns keeping the order
 * given in onCreate.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class GestorDB extends SQLiteOpenHelper {

    public GestorDB(Context context) {
        // The database file has the same name as its one table, http_post, and the schema is at
        // version 1.
        super(context, "http_post", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers use SELECT *, so the column order here sets the indexes 0 to 10 that
        // getArrayQuery reads. Adding or moving a column shifts every index after it.
        String CREATE_ARCHIVO_TABLE = "CREATE TABLE http_post (" +
                "id_articulo INTEGER PRIMARY KEY  NOT NULL  DEFAULT (null) ," +
                "tipo_articulo VARCHAR DEFAULT (null) ," +
                "url_peticion VARCHAR DEFAULT (null) ," +
                "tipo_peticion VARCHAR DEFAULT (null) ," +
                "imagen TEXT," +
                "parametros TEXT," +
                "estado INTEGER," +
                "nombre_imagen TEXT," +
                " fecha DATETIME," +
                " fecha_insert DATETIME," +
                " hash_titulo VARCHAR DEFAULT (null))";
        db.execSQL(CREATE_ARCHIVO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //Cuando creo un artículo para subir con post

    public long uploadFile(int id_articulo, String tipo_articulo, String url_peticion, String tipo_peticion, String imagen, String parametros, Integer estado, String nombre_imagen, String fecha, String hash_title) {
        SQLiteDatabase db = this.getWritableDatabase();
        // fecha_insert is written as yyyy-MM-dd HH:mm:ss in the device's default time zone. In
        // that format text order matches time order, which is why ORDER BY fecha_insert DESC in
        // the getAll methods lists the newest rows first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        // id_articulo is not put, so SQLite assigns the next rowid to this INTEGER PRIMARY KEY
        // column.
        ContentValues values = new ContentValues();
        values.put("tipo_articulo", tipo_articulo);
        values.put("url_peticion", url_peticion);
        values.put("tipo_peticion", tipo_peticion);
        values.put("imagen", imagen);
        values.put("parametros", parametros);
        values.put("estado", estado);
        values.put("nombre_imagen", nombre_imagen);
        values.put("fecha", fecha);
        values.put("fecha_insert", dateFormat.format(date));
        values.put("hash_titulo", hash_title);

        // insert returns the new row id, or -1 if the row could not be inserted.
        return db.insert("http_post", null, values);
    }

    //Actualizar estado del articulo tras guardar (En el caso de subida exitosa)

    public Boolean updateArchivo(String id_articulo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The string "1" is stored as the integer 1 because of the column's INTEGER affinity, so
        // the estado = 0 OR estado = 2 filters in getFiles compare it as a number.
        values.put("estado", "1");

        db.update("http_post", values, "id_articulo=?", new String[]{String.valueOf(id_articulo)});
        // Returns true whatever update did, including when no row has that id.
        return true;
    }


    //Actualizar estado del articulo con el estado indicado

    public Boolean updateArchivo(String id_articulo, String estado) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Any estado string is accepted. Writing 0 or 2 makes the row appear again in getFiles,
        // and any other value keeps it out.
        values.put("estado", estado);

        db.update("http_post", values, "id_articulo=?", new String[]{String.valueOf(id_articulo)});
        return true;
    }

    private ArrayList<Vector> getArrayQuery(Cursor res) {
        ArrayList<Vector> post = new ArrayList<>();

        // Walks every row from the cursor's start position. An empty result gives an empty list,
        // not null.
        while (res.moveToNext()) {
            Vector<String> articulo = new Vector<>();
            // Each row becomes an eleven-element Vector of strings in column order; for example,
            // index 6 is estado and index 9 is fecha_insert. getString gives null for NULL
            // columns.
            articulo.add(res.getString(0));
            articulo.add(res.getString(1));
            articulo.add(res.getString(2));
            articulo.add(res.getString(3));
            articulo.add(res.getString(4));
            articulo.add(res.getString(5));
            articulo.add(res.getString(6));
            articulo.add(res.getString(7));
            articulo.add(res.getString(8));
            articulo.add(res.getString(9));
            articulo.add(res.getString(10));
            post.add(articulo);
        }
        return post;
    }

    public ArrayList<Vector> getFiles() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Selects rows still to send, those with estado 0 or 2. Rows set to 1 by updateArchivo are
        // left out.
        String query = "SELECT * FROM http_post WHERE estado = 0 OR estado = 2";
        Cursor res = db.rawQuery(query, null);

        ArrayList<Vector> post = getArrayQuery(res);

        res.close();
        // The helper's database is closed after each read. The next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();

        return post;
    }

    public ArrayList<Vector> getFiles(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM http_post WHERE id_articulo = ? AND (estado = 0 OR estado = 2);";
        // The id is bound as a parameter rather than spliced into the SQL. Because id_articulo is
        // the key, the result has at most one row.
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(id)});

        ArrayList<Vector> post = getArrayQuery(res);

        res.close();
        db.close();

        return post;
    }

    public ArrayList<Vector> getAllAvisos() {
        // post stays null if rawQuery throws SQLiteException. Callers must therefore tell null,
        // meaning the query failed, from an empty list, meaning no matching rows.
        ArrayList<Vector> post = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String query = "SELECT * FROM http_post WHERE tipo_articulo = 'data_trafic_alerts' ORDER BY fecha_insert DESC";
            Cursor res = db.rawQuery(query, null);

            if (res != null) {
                 post = getArrayQuery(res);
                res.close();
                db.close();
            }
        } catch (SQLiteException se) {

        }
        return post;
    }

    /**
     * Same steps as getAllAvisos, for rows whose tipo_articulo is data_notice_add.
     */
    public ArrayList<Vector> getAllNews() {
        ArrayList<Vector> post = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String query = "SELECT * FROM http_post WHERE tipo_articulo = 'data_notice_add' ORDER BY fecha_insert DESC";
            Cursor res = db.rawQuery(query, null);

            if (res != null) {
                post = getArrayQuery(res);
                res.close();
                db.close();
            }
        } catch (SQLiteException se) {

        }
        return post;
    }

    /**
     * Same steps as getAllAvisos, for rows whose tipo_articulo is data_event_add.
     */
    public ArrayList<Vector> getAllEvents() {
        ArrayList<Vector> post = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String query = "SELECT * FROM http_post WHERE tipo_articulo = 'data_event_add' ORDER BY fecha_insert DESC";
            Cursor res = db.rawQuery(query, null);

            if (res != null) {
                 post = getArrayQuery(res);
                res.close();
                db.close();
            }
        } catch (SQLiteException se) {

        }
        return post;
    }

}
