/*
 * Gets a bitmap from the camera or from any app that answers an image content request, and hands
 * it to a callback. imagepicker stores the caller's tag and shows a dialog. The camera path checks
 * permissions, reserves a MediaStore entry and launches capture; the gallery path launches a
 * chooser. request_permission_result and onActivityResult then decode the image downsampled,
 * derive a file name and call the listener. Between launch and result the instance holds from,
 * imageUri and nombreCamara, so the same object must receive the results. createImage and
 * rotateImage are independent helpers for saving a bitmap and for EXIF rotation.
 */
package com.fensatix.bisbiseocastro.Imagenes;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Selección de imágenes desde la cámara o la galería. El host reenvía onActivityResult y el
 * resultado de permisos, y recibe la imagen en ImageAttachmentListener.image_attachment.
 */
public class Imageutils {

    /**
     * from is the tag given to imagepicker. uri is the MediaStore entry for camera shots, null
     * when no entry could be created, or the picked content uri for gallery results.
     */
    public interface ImageAttachmentListener {
        void image_attachment(int from, String filename, Bitmap file, Uri uri);
    }

    /**
     * Request codes used both to launch and to dispatch results; they must not clash with other
     * codes the host uses on the same activity or fragment.
     */
    private static final int REQUEST_CAMARA = 0;
    private static final int REQUEST_GALERIA = 1;
    private static final int PERMISO_CAMARA = 2;
    /**
     * Threshold in pixels used by decodificar to choose the sampling factor.
     */
    private static final int TAMANO_MAXIMO = 1280;

    private Activity activity;
    private Fragment fragment;
    /**
     * When true, permission requests and launches go through fragment, so its own callbacks
     * receive the results; otherwise they go through activity.
     */
    private boolean isFragment;
    private ImageAttachmentListener listener;
    /**
     * Tag from the latest imagepicker call; a second call before the first result arrives
     * overwrites it.
     */
    private int from;
    /**
     * MediaStore entry reserved for the pending camera shot; lanzarCamara sets it, and
     * onActivityResult reads it or deletes it.
     */
    private Uri imageUri;
    private String nombreCamara;

    /**
     * The activity must implement ImageAttachmentListener, or the cast throws ClassCastException
     * here.
     */
    public Imageutils(Activity activity) {
        this.activity = activity;
        this.listener = (ImageAttachmentListener) activity;
    }

    /**
     * Here the fragment is the listener and must implement ImageAttachmentListener; activity is
     * still used for dialogs, toasts, permission checks and the content resolver.
     */
    public Imageutils(Activity activity, Fragment fragment, boolean isFragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.isFragment = isFragment;
        this.listener = (ImageAttachmentListener) fragment;
    }

    /**
     * Muestra el selector cámara / galería; "from" se devuelve tal cual en image_attachment.
     */
    public void imagepicker(int from) {
        this.from = from;
        // Without a camera only the gallery entry is listed, so index 0 then means gallery; the
        // hayCamara check in onClick keeps that mapping right.
        final boolean hayCamara = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        final String[] opciones = hayCamara ? new String[]{"Cámara", "Galería"} : new String[]{"Galería"};
        new AlertDialog.Builder(activity)
                .setTitle("Seleccionar Imagen")
                .setItems(opciones, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hayCamara && which == 0) camara();
                        else lanzarGaleria();
                    }
                })
                .show();
    }

    /** La galería (ACTION_GET_CONTENT) no necesita permisos; la cámara sí (y escribir en MediaStore antes de Android 10). */
    private void camara() {
        // The same array is used for the check and for the request, so the grant result covers
        // exactly these permissions.
        String[] permisos = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        if (tienePermisos(permisos)) lanzarCamara();
        else pedirPermisos(permisos, PERMISO_CAMARA);
    }

    private boolean tienePermisos(String[] permisos) {
        for (String permiso : permisos) {
            // Stops at the first permission not granted; an empty array would count as granted.
            if (ContextCompat.checkSelfPermission(activity, permiso) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private void pedirPermisos(String[] permisos, int codigo) {
        if (isFragment) fragment.requestPermissions(permisos, codigo);
        else ActivityCompat.requestPermissions(activity, permisos, codigo);
    }

    private void lanzarCamara() {
        // Gives IMG_yyyyMMdd_HHmmss.jpg in local time; two shots taken in the same second get the
        // same display name.
        nombreCamara = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, nombreCamara);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, nombreCamara);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // Inserting first gives the camera app a destination for the full-size picture. If the
            // insert fails, the intent goes without EXTRA_OUTPUT and onActivityResult falls back
            // to the thumbnail in the extras.
            imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            imageUri = null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (imageUri != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        lanzar(intent, REQUEST_CAMARA);
    }

    private void lanzarGaleria() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        lanzar(Intent.createChooser(intent, "Seleccionar Imagen"), REQUEST_GALERIA);
    }

    private void lanzar(Intent intent, int codigo) {
        try {
            if (isFragment) fragment.startActivityForResult(intent, codigo);
            else activity.startActivityForResult(intent, codigo);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No hay ninguna aplicación para obtener la imagen", Toast.LENGTH_SHORT).show();
        }
    }

    public void request_permission_result(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes belong to the host and are ignored.
        if (requestCode != PERMISO_CAMARA) return;
        // An empty grantResults, which the platform sends when the request is interrupted, counts
        // as denied.
        boolean concedido = grantResults.length > 0;
        for (int resultado : grantResults) {
            if (resultado != PackageManager.PERMISSION_GRANTED) concedido = false;
        }
        if (!concedido) {
            Toast.makeText(activity, "Permiso denegado", Toast.LENGTH_SHORT).show();
        } else {
            // Only camara requests this code, so a full grant continues straight to the capture.
            lanzarCamara();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result ends here; the gallery path has nothing to undo.
        if (resultCode != Activity.RESULT_OK) {
            // Foto cancelada: se borra la entrada vacía creada en MediaStore
            if (requestCode == REQUEST_CAMARA && imageUri != null) {
                try {
                    activity.getContentResolver().delete(imageUri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared so a later result does not act on the deleted entry.
                imageUri = null;
            }
            return;
        }
        Uri uri;
        Bitmap bitmap;
        String nombre;
        // For the camera, the full image is read back from the reserved entry. Without an entry,
        // the bitmap under the data extra is used, which is null when the camera app returns none.
        if (requestCode == REQUEST_CAMARA) {
            uri = imageUri;
            if (uri != null) {
                bitmap = decodificar(uri);
            } else {
                bitmap = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
            }
            nombre = nombreCamara;
        } else if (requestCode == REQUEST_GALERIA && data != null && data.getData() != null) {
            uri = data.getData();
            bitmap = decodificar(uri);
            nombre = getNombreArchivo(uri);
        } else {
            // A gallery result without a uri, or an unknown request code, reports nothing.
            return;
        }
        // When decoding fails the bitmap is null, the listener is not called and the caller gets
        // no error.
        if (bitmap != null) listener.image_attachment(from, nombre, bitmap, uri);
    }

    /** Lee la imagen reducida para que su lado mayor no pase de TAMANO_MAXIMO. */
    private Bitmap decodificar(Uri uri) {
        try {
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            // The first pass reads only the dimensions without allocating pixels. It consumes the
            // stream, so a second stream is opened for the real decode.
            opciones.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opciones);
            in.close();
            // escala doubles while the longer side divided by twice the current factor is still at
            // least TAMANO_MAXIMO. For a 4000x3000 image: 4000/2=2000 gives escala 2, then
            // 4000/4=1000 stops it, so the decode is about 2000x1500. A 2400-pixel side tests 1200
            // and keeps escala 1.
            int escala = 1;
            while (Math.max(opciones.outWidth, opciones.outHeight) / (escala * 2) >= TAMANO_MAXIMO) escala *= 2;
            // New options, so inJustDecodeBounds is false for the second pass.
            opciones = new BitmapFactory.Options();
            opciones.inSampleSize = escala;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opciones);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open or decode returns null, which onActivityResult treats as no
            // image.
            return null;
        }
    }

    private String getNombreArchivo(Uri uri) {
        String nombre = null;
        Cursor cursor = null;
        try {
            // Asks the provider for its display name; a provider without that column ends in the
            // catch or returns no row.
            cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) nombre = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Fallbacks in order: display name, then last path segment, then a timestamp name.
        if (nombre == null) nombre = uri.getLastPathSegment();
        if (nombre == null) nombre = "IMG_" + System.currentTimeMillis();
        // Slashes, backslashes and colons become underscores, so a:b/c.png becomes a_b_c.png and
        // stays a single file name.
        nombre = nombre.replaceAll("[/\\\\:]", "_");
        // Any dot counts as an extension; a name without one, such as IMG_123, becomes
        // IMG_123.jpg.
        if (!nombre.contains(".")) nombre += ".jpg";
        return nombre;
    }

    /**
     * Guarda el bitmap como filepath + file_name (filepath termina en separador). Si el archivo
     * existe solo se sobrescribe con file_replace.
     */
    public void createImage(Bitmap bitmap, String file_name, String filepath, boolean file_replace) {
        try {
            File directorio = new File(filepath);
            // If the directory cannot be created, opening the stream throws and the catch ends the
            // call without writing.
            if (!directorio.exists()) directorio.mkdirs();
            File archivo = new File(directorio, file_name);
            if (archivo.exists()) {
                // An existing file with file_replace false is left untouched, and the method
                // returns silently.
                if (!file_replace) return;
                archivo.delete();
            }
            FileOutputStream out = new FileOutputStream(archivo);
            // Only a name ending in .png, in any case, gives PNG. Every other name is written as
            // JPEG at quality 90; PNG ignores that quality.
            boolean png = file_name.toLowerCase(Locale.ROOT).endsWith(".png");
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Gira el bitmap según la orientación EXIF del archivo en path. */
    public Bitmap rotateImage(String path, Bitmap bitmap, Context context) {
        try {
            // The orientation comes from the file at path, not from the bitmap, so the bitmap
            // should come from that same file.
            ExifInterface exif = new ExifInterface(path);
            int orientacion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int grados;
            switch (orientacion) {
                case ExifInterface.ORIENTATION_ROTATE_90: grados = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: grados = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: grados = 270; break;
                // Normal, unknown and mirrored orientations return the input bitmap unchanged.
                default: return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(grados);
            // Returns a new bitmap with filtering; for 90 or 270 degrees its width and height are
            // swapped.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // A file that cannot be read also returns the input unchanged.
            return bitmap;
        }
    }
}
