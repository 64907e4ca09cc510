package com.fensatix.bisbiseocastro.Configuracion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: server addresses and secret, request encoding, connectivity, sharing intents,
 * screen/image, text, date and colour helpers, form validators. Static, except the error sink and
 * the device id, which are used through an instance.
 */
public class Metodos {

    private static String imei;
    private static final Random random = new Random();
    private static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
    //Calendar.DAY_OF_WEEK: 1 = domingo
    private static final String[] DIAS = {"domingo", "lunes", "martes", "miércoles", "jueves", "viernes", "sábado"};
    //Localidades del municipio
    private static final String[] POBLACIONES = {"Castro Urdiales", "Allendelagua", "Baltezana", "Cérdigo",
            "Islares", "Lusa", "Mioño", "Ontón", "Oriñón", "Otañes", "Sámano", "Santullán", "Talledo", "Urdiales"};
    //Centro de cada radio de Twitter ("lat,lon," + km)
    private static final String[] COORDENADAS = {"43.3833,-3.2167,"};

    // ---------------- Direcciones y claves ----------------

    private static String getBase() {
        return System.getProperty("bisbiseo.url", "https://app.fensatix.com/");
    }

    public static String getUrl() { return getBase(); }

    public static String getUrlApi() { return getBase() + "api/"; }

    public static String getUrlXml() { return getBase() + "apps/"; }

    public static String getUrlApp() { return getBase(); }

    public static String getCodigoApp() { return "castro"; }

    public static String getNombreApp() { return "Castro Urdiales"; }

    public static String getHashSeguridad() { return System.getProperty("bisbiseo.hash", ""); }

    public static String getUsuarioImagenes() { return System.getProperty("bisbiseo.usuario", ""); }

    public static String getClaveImagenes() { return System.getProperty("bisbiseo.clave", ""); }

    public static String getHashAleatorio() { return UUID.randomUUID().toString().replace("-", ""); }

    public static String getRandomLetter() { return String.valueOf((char) ('A' + random.nextInt(26))); }

    public static String getCoordenadas(int i) { return COORDENADAS[i]; }

    /**
     * Base64 (NO_WRAP) of the UTF-8 bytes. null is sent as an empty value.
     */
    public static String codificarBase64(String texto) {
        if (texto == null) texto = "";
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Inverse of codificarBase64. Line breaks and missing padding are tolerated; null or text
     * that is not Base64 gives "".
     */
    public static String decodificarBase64(String texto) {
        if (texto == null) return "";
        try {
            return new String(Base64.decode(texto.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---------------- Red ----------------

    public static boolean isInternetconnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * GET of a text file (XML/JSON). Blocking. "" on any failure or a status other than 200.
     */
    public static String getRemoteFilePrive(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            con.setRequestMethod("GET");
            if (con.getResponseCode() != 200) {
                con.disconnect();
                return "";
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
            try {
                String linea;
                while ((linea = in.readLine()) != null) {
                    sb.append(linea).append("\n");
                }
            } finally {
                in.close();
                con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * No stream of its own: the SAX parsers then open their instrumented connection.
     */
    public static InputStream getInputStream(URL url) {
        return null;
    }

    /**
     * Blocking check that the remote file answers 200.
     */
    public static Boolean exists(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            con.setRequestMethod("GET");
            int code = con.getResponseCode();
            con.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------- Compartir ----------------

    private static String valor(Map<String, String> datos, String clave) {
        String v = datos.get(clave);
        return (v == null || v.equals("null")) ? "" : v.trim();
    }

    private static String codificarUrl(String texto) {
        try {
            return URLEncoder.encode(texto, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Intent comprobar(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return (intent.resolveActivity(context.getPackageManager()) != null) ? intent : null;
    }

    private static String unir(String... partes) {
        StringBuilder sb = new StringBuilder();
        for (String p : partes) {
            if (p.equals("")) continue;
            if (sb.length() > 0) sb.append("\n");
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Tweet composer (app or web) with texto, url and "via usuario". null when nothing can open it.
     */
    public static Intent getTwitterIntent(Context context, Map<String, String> datos) {
        String url = "https://twitter.com/intent/tweet?text=" + codificarUrl(valor(datos, "texto"));
        if (!valor(datos, "url").equals("")) url += "&url=" + codificarUrl(valor(datos, "url"));
        if (!valor(datos, "usuario").equals("")) url += "&via=" + codificarUrl(valor(datos, "usuario").replace("@", ""));
        return comprobar(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Facebook sharer for the url, with texto as quote. null when nothing can open it.
     */
    public static Intent getFacebookIntent(Context context, Map<String, String> datos) {
        String url = "https://www.facebook.com/sharer/sharer.php?u=" + codificarUrl(valor(datos, "url"));
        if (!valor(datos, "texto").equals("")) url += "&quote=" + codificarUrl(valor(datos, "texto"));
        return comprobar(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static Intent whatsapp(Context context, String texto) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, texto);
        Intent app = comprobar(context, intent);
        if (app != null) return app;
        return comprobar(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?text=" + codificarUrl(texto))));
    }

    /**
     * WhatsApp message: texto, url and, after a blank line, newTxt. null when nothing can send it.
     */
    public static Intent getWhatsappIntent(Context context, Map<String, String> datos) {
        String texto = unir(valor(datos, "texto"), valor(datos, "url"));
        if (!valor(datos, "newTxt").equals("")) texto += (texto.equals("") ? "" : "\n\n") + valor(datos, "newTxt");
        return whatsapp(context, texto);
    }

    /**
     * Same for an offer, with the offer title in bold.
     */
    public static Intent getWhatsappIntentOferta(Context context, Map<String, String> datos) {
        String titulo = valor(datos, "texto");
        String texto = unir(titulo.equals("") ? "" : "*" + titulo + "*", valor(datos, "url"));
        if (!valor(datos, "newTxt").equals("")) texto += (texto.equals("") ? "" : "\n\n") + valor(datos, "newTxt");
        return whatsapp(context, texto);
    }

    // ---------------- Pantalla e imagenes ----------------

    public static Double getScreenWidth(Context context) {
        return (double) context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Double getScreenHeight(Context context) {
        return (double) context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int pxFromDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height for an image shown at the container width keeping its aspect ratio. With an unknown
     * image size (0) the container height is kept.
     */
    public static Double calcularHeightImagen(Double anchoContenedor, Double altoContenedor, double anchoImagen, double altoImagen) {
        if (anchoImagen <= 0 || altoImagen <= 0) return altoContenedor;
        return anchoContenedor * altoImagen / anchoImagen;
    }

    /**
     * Copy of the screenshot with the watermark "Fensatix <town>" in the lower right corner.
     */
    public static Bitmap writeTextOnDrawable(Bitmap bitmap, Resources resources, Context context) {
        Bitmap copia = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        String texto = "Fensatix " + getNombreApp();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(14 * resources.getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        float margen = 8 * resources.getDisplayMetrics().density;
        new Canvas(copia).drawText(texto, copia.getWidth() - margen, copia.getHeight() - margen, paint);
        return copia;
    }

    public static void addImageToGallery(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String estado = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(estado) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(estado);
    }

    // ---------------- Texto ----------------

    public static String deleteTab(String texto) { return texto.replace("\t", ""); }

    public static String deleteN(String texto) { return texto.replace("\r", "").replace("\n", ""); }

    private static String sinAcentos(String texto) {
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * File-name-safe token (letters, digits, '_'); "null" when nothing usable is left.
     */
    public static String filterNameTitulo(String titulo) {
        if (titulo == null) return "null";
        String nombre = sinAcentos(titulo).replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", "");
        return nombre.equals("") ? "null" : nombre;
    }

    /**
     * Business-type name to the key of the comercios JSON: lower case, no accents, words joined by
     * '-' ("Bares y Restaurantes" -> "bares-y-restaurantes").
     */
    public static String filtrarTipoComercio(String tipo) {
        if (tipo == null) return "";
        return sinAcentos(tipo).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
    }

    public static String capitalice(String texto) {
        if (texto == null || texto.equals("")) return texto;
        return texto.substring(0, 1).toUpperCase(new Locale("es", "ES")) + texto.substring(1);
    }

    private static String md5(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return getHashAleatorio();
        }
    }

    /**
     * Id (32 hex chars) of a new publication, from its title and creation time.
     */
    public static String generarIdArticulo(String titulo, String fecha) {
        return md5(titulo + "|" + fecha + "|" + getCodigoApp());
    }

    // ---------------- Fechas ----------------

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getFechaNow() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getNameOfMonth(int mes) {
        return (mes >= 1 && mes <= 12) ? MESES[mes - 1] : "";
    }

    /**
     * Spanish month name (any case, accents ignored) to 1-12; 0 when unknown.
     */
    public static int getIntOfMonth(String mes) {
        String m = sinAcentos(mes.trim()).toLowerCase(Locale.ROOT);
        if (m.equals("setiembre")) m = "septiembre";
        return Arrays.asList(MESES).indexOf(m) + 1;
    }

    /**
     * Calendar.DAY_OF_WEEK (1 = Sunday) to the capitalised Spanish name.
     */
    public static String getNameOfWeek(int dia) {
        return (dia >= 1 && dia <= 7) ? capitalice(DIAS[dia - 1]) : "";
    }

    /**
     * Day code of the offers (1 = lunes ... 7 = domingo) to the lower-case Spanish name.
     */
    public static String getNameOfWeekTwo(int dia) {
        return (dia >= 1 && dia <= 7) ? DIAS[dia % 7] : "";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "d de <mes> de yyyy, HH:mm"; other text is returned unchanged.
     */
    public static String formatFechaToHuman(String fecha) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(fecha);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c.get(Calendar.DAY_OF_MONTH) + " de " + getNameOfMonth(c.get(Calendar.MONTH) + 1) + " de "
                    + c.get(Calendar.YEAR) + ", " + new SimpleDateFormat("HH:mm", Locale.US).format(date);
        } catch (Exception e) {
            return fecha;
        }
    }

    // ---------------- Colores ----------------

    /**
     * Colour text of the colours file ("#RRGGBB", '#' optional). An invalid value is reported as
     * JSONException, like any other bad entry of that file.
     */
    public static int getParseColor(String color) throws JSONException {
        String c = (color == null) ? "" : color.trim();
        if (!c.startsWith("#")) c = "#" + c;
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Color no valido: " + color);
        }
    }

    /**
     * Darker shade (80 %) of the colour, for the status bar. Invalid text is returned unchanged.
     */
    public static String aumentarColor(String color) {
        try {
            int c = getParseColor(color);
            return String.format("#%02X%02X%02X", (int) (Color.red(c) * 0.8), (int) (Color.green(c) * 0.8), (int) (Color.blue(c) * 0.8));
        } catch (JSONException e) {
            return color;
        }
    }

    public static ColorStateList getColorList(int color) {
        return ColorStateList.valueOf(color);
    }

    // ---------------- Validaciones ----------------

    public static boolean validarEmail(String email) {
        return email != null && email.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    /**
     * Spanish mobile: 9 digits starting with 6 or 7.
     */
    public static boolean validarMovil(String movil) {
        return movil != null && movil.trim().matches("[67]\\d{8}");
    }

    /**
     * Spanish phone, mobile or landline: 9 digits starting with 6, 7, 8 or 9.
     */
    public static boolean validarTelefonoMovil(String telefono) {
        return telefono != null && telefono.trim().matches("[6-9]\\d{8}");
    }

    /**
     * Spanish postcode: 5 digits, province 01-52.
     */
    public static boolean validarCP(String cp) {
        return cp != null && cp.trim().matches("(0[1-9]|[1-4]\\d|5[0-2])\\d{3}");
    }

    public static boolean isNumeric(String texto) {
        return texto != null && texto.matches("\\d+");
    }

    // ---------------- Listas ----------------

    /**
     * Business-type names (nombreTipo) of the stored comercios JSON, in Spanish order.
     */
    public static ArrayList<String> getTiposNegocios(Context context) {
        ArrayList<String> tipos = new ArrayList<>();
        try {
            Vector<String> fila = new ConfiguracionSQLite(context).comprobarTabla();
            JSONObject json = new JSONObject(fila.elementAt(2));
            Iterator<String> claves = json.keys();
            while (claves.hasNext()) {
                JSONArray lista = json.getJSONArray(claves.next());
                for (int i = 0; i < lista.length(); i++) {
                    String nombre = lista.getJSONObject(i).optString("nombreTipo", "");
                    if (!nombre.equals("") && !tipos.contains(nombre)) tipos.add(nombre);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(tipos, Collator.getInstance(new Locale("es", "ES")));
        return tipos;
    }

    public static ArrayList<String> getPoblaciones() {
        return new ArrayList<>(Arrays.asList(POBLACIONES));
    }

    // ---------------- Errores e identificador ----------------

    public static String getExceptionDetails(Context context, Exception e) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return "App " + version + " | " + Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ") | " + sw.toString();
    }

    /**
     * Error sink of the catch blocks: logs the error and never throws.
     */
    public void addError(String titulo, String detalle, int leido) {
        Log.e("Fensatix error", titulo + " | " + detalle + " | " + leido);
    }

    public void setImei(String imei) { Metodos.imei = imei; }

    public String getImei() { return imei; }
}
