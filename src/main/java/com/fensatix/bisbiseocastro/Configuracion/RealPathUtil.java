package com.fensatix.bisbiseocastro.Configuracion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Obtención de la ruta real de un archivo a partir de un Uri.
 */
public class RealPathUtil {

    /**
     * Obtiene el path en dispositivos con API desde 11 hasta 18
     *
     * @param context Contexto
     * @param contentUri Uri de la imagen de donde obtener el path real
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {

        // Only the DATA column, the file path, is requested.
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);

        // loadInBackground runs synchronously on the calling thread.
        Cursor cursor = cursorLoader.loadInBackground();


        if(cursor != null){

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Obtiene el path en dispositivos con API 19
     *
     * @param context Contexto
     * @param uri Uri de la imagen de donde obtener el path real
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // A URI whose string lacks "documents" is resolved with the API 11-18 query instead.
        if (String.valueOf(uri).contains("documents") != true) {
            String ruta = getRealPathFromURI_API11to18(context, uri);
            return ruta;
        }

        // The document id has the form "type:number", and index 1 is the media id. An id without a
        // colon yields "".
        String wholeID = DocumentsContract.getDocumentId(uri);

        // Split at colon, use second item in the array
        String[] parts = wholeID.split(":");
        if (parts.length < 2) {
            return filePath;
        }
        String id = parts[1];

        String[] column = { MediaStore.Images.Media.DATA };

        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        // Only the external images table is searched.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{ id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // When no row matches, "" is returned.
        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }
}
