// Stand-in for the app's backend (the maker's server behind Configuracion.Metodos.getUrlApi() and
// getUrlXml(), which cannot be had): the form POSTs built by HttpRequest.makePost, the multipart
// uploads of the uploadservice, the XML/JSON feeds under apps/castro/ and the images they refer to.
// JDK only (com.sun.net.httpserver); state and API actions live in Acciones, feeds in data/.
package com.fensatix.bisbiseocastro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ServidorStandIn {

    static final String APP = "castro";
    static final String CAMPO_HASH = "hash_seguridad_verificacion_movil";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private final String hash;
    private final Acciones acciones;
    private final Map<String, byte[]> subidas = new ConcurrentHashMap<>();
    private final AtomicInteger numSubida = new AtomicInteger();

    private ServidorStandIn(int port, String hash) throws IOException {
        this.hash = hash == null ? "" : hash;
        Path datos = carpetaDatos();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::atender);
        server.setExecutor(pool);
        acciones = new Acciones(this, datos);
    }

    public static ServidorStandIn start(int port, String hash) throws IOException {
        ServidorStandIn s = new ServidorStandIn(port, hash);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Test-only: gives a business a paid offers plan until hasta (dd/MM/yyyy). */
    public void setPlan(String idComercio, String hasta) {
        acciones.setPlan(idComercio, hasta);
    }

    /** Test-only: the code "sent by SMS" to a phone number by update_user/get_code_number, or null. */
    public String codigoSms(String telefono) {
        return acciones.codigoSms(telefono);
    }

    /** Test-only: the push token the server holds for a device id (change_notification_id, check_user), or null. */
    public String token(String imei) {
        return acciones.token(imei);
    }

    /** Test-only: the statistics rows appended so far (new_estadistics, add_statistics). */
    public List<String> estadisticas() {
        return acciones.estadisticas();
    }

    /** Width and height of an uploaded image (640x480 when it cannot be read). */
    int[] medidas(String url) {
        try {
            java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(
                    new java.io.ByteArrayInputStream(subidas.get(url.substring(url.lastIndexOf('/') + 1))));
            if (im != null) return new int[]{im.getWidth(), im.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{640, 480};
    }

    public static void main(String[] args) throws IOException {
        ServidorStandIn s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("Servidor stand-in en " + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (ruta.startsWith("/api/") && post) {
                api(ex, ruta.substring(5));
            } else if (ruta.startsWith("/apps/" + APP + "/xml/") || ruta.startsWith("/apps/" + APP + "/json/")) {
                boolean json = ruta.contains("/json/");
                String texto = acciones.feed(json, ruta.substring(ruta.lastIndexOf('/') + 1));
                enviar(ex, texto == null ? 404 : 200, json ? "application/json" : "text/xml", texto);
            } else if (ruta.startsWith("/uploads/") && subidas.containsKey(ruta.substring(9))) {
                enviar(ex, 200, tipoImagen(ruta), subidas.get(ruta.substring(9)));
            } else if (ruta.startsWith("/img/")) {
                Path f = acciones.datos.resolve(ruta.substring(1));
                enviar(ex, 200, tipoImagen(ruta), Files.isRegularFile(f) ? Files.readAllBytes(f) : png(ruta));
            } else if (ruta.equals("/")) {
                enviar(ex, 200, "text/html", "<html><body><h1>Fensatix Castro Urdiales</h1></body></html>");
            } else if (Files.isRegularFile(acciones.datos.resolve("web" + ruta + ".html"))) {
                enviar(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(acciones.datos.resolve("web" + ruta + ".html")));
            } else if (ruta.startsWith("/web/")) {
                enviar(ex, 200, "text/html", "<html><body><h1>" + Acciones.xml(ruta.substring(5)) + "</h1></body></html>");
            } else {
                enviar(ex, 404, "text/plain", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain", "");
        } finally {
            ex.close();
        }
    }

    /** POST api/<endpoint>: the envelope, the secret, the app code, then the action named by the form field. */
    private void api(HttpExchange ex, String endpoint) throws IOException {
        byte[] cuerpo = leer(ex.getRequestBody());
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> campos = new LinkedHashMap<>();
        String fichero = null;
        if (tipo != null && tipo.startsWith("multipart/form-data")) {
            fichero = multipart(cuerpo, tipo, campos);
        } else {
            for (String par : new String(cuerpo, StandardCharsets.UTF_8).split("&")) {
                int i = par.indexOf('=');
                if (i > 0) campos.put(par.substring(0, i), crudo(par.substring(i + 1)));
            }
        }
        String codigo = campos.remove("app_code_id");
        if (!hash.equals(campos.remove(CAMPO_HASH))
                || (codigo != null && (codigo.length() < 6 || !codigo.substring(2, codigo.length() - 3).equals(APP)))) {
            enviar(ex, 403, "text/plain", "");
            return;
        }
        if (campos.isEmpty()) {
            enviar(ex, 400, "text/plain", "");
            return;
        }
        Map.Entry<String, String> accion = campos.entrySet().iterator().next();
        String respuesta = acciones.ejecutar(endpoint, accion.getKey(), desenvolver(accion.getValue()), fichero);
        enviar(ex, respuesta == null ? 404 : 200, "text/html", respuesta == null ? "" : respuesta);
    }

    /** The payload b64 of "k=b64(v)" entries joined by the star-slash-star separator, into an ordered map;
     *  values that are not Base64 are kept as sent. */
    static Map<String, String> desenvolver(String carga) {
        Map<String, String> p = new LinkedHashMap<>();
        String interior = b64(carga);
        if (interior == null) return p;
        for (String seg : interior.split("\\*/\\*")) {
            int i = seg.indexOf('=');
            if (i <= 0) continue;
            String v = seg.substring(i + 1), d = b64(v);
            p.put(seg.substring(0, i).trim(), d == null ? v : d);
        }
        return p;
    }

    /** Lenient Base64 (newlines, spaces for '+'), or null when the text is not Base64. */
    static String b64(String s) {
        if (s == null) return null;
        String t = s.replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
        if (t.length() % 4 != 0 || !t.matches("[A-Za-z0-9+/]*={0,2}")) return null;
        try {
            return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** makePost does not percent-encode its values; decode only if some client did. */
    private static String crudo(String v) throws IOException {
        return v.indexOf('%') < 0 ? v : URLDecoder.decode(v, "UTF-8").replace(' ', '+');
    }

    /** Parses multipart/form-data into campos; keeps the first file part and returns its URL (or null). */
    private String multipart(byte[] cuerpo, String tipo, Map<String, String> campos) {
        String limite = tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(cuerpo, StandardCharsets.ISO_8859_1), url = null;
        for (String parte : s.split("--" + java.util.regex.Pattern.quote(limite))) {
            int fin = parte.indexOf("\r\n\r\n");
            if (fin < 0) continue;
            String cabeceras = parte.substring(0, fin), contenido = parte.substring(fin + 4);
            if (contenido.endsWith("\r\n")) contenido = contenido.substring(0, contenido.length() - 2);
            String nombre = atributo(cabeceras, "name"), archivo = atributo(cabeceras, "filename");
            if (nombre == null) continue;
            if (archivo == null) {
                campos.put(nombre, new String(contenido.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (url == null && !contenido.isEmpty()) {
                String clave = numSubida.incrementAndGet() + "_" + archivo.replaceAll("[^A-Za-z0-9._-]", "_");
                subidas.put(clave, contenido.getBytes(StandardCharsets.ISO_8859_1));
                url = url() + "uploads/" + clave;
            }
        }
        return url;
    }

    private static String atributo(String cabeceras, String nombre) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + nombre + "=\"([^\"]*)\"").matcher(cabeceras);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
        enviar(ex, codigo, tipo + "; charset=UTF-8", (texto == null ? "" : texto).getBytes(StandardCharsets.UTF_8));
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] datos) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(codigo, head || datos.length == 0 ? -1 : datos.length);
        if (!head && datos.length > 0) ex.getResponseBody().write(datos);
    }

    private static String tipoImagen(String ruta) {
        String r = ruta.toLowerCase();
        return r.endsWith(".jpg") || r.endsWith(".jpeg") ? "image/jpeg" : r.endsWith(".gif") ? "image/gif" : "image/png";
    }

    /** A small solid PNG whose colour depends on the path, for every image the feeds refer to. */
    static byte[] png(String ruta) throws IOException {
        int w = 64, h = 64, rgb = ruta.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream crudo = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            crudo.write(0);
            for (int x = 0; x < w; x++) {
                crudo.write(rgb >> 16);
                crudo.write(rgb >> 8);
                crudo.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(crudo.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        trozo(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        trozo(out, "IDAT", z.toByteArray());
        trozo(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void trozo(ByteArrayOutputStream out, String tipo, byte[] datos) throws IOException {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        entero(out, datos.length);
        out.write(t);
        out.write(datos);
        entero(out, (int) crc.getValue());
    }

    private static void entero(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** data/: -Dbisbiseo.standin.data, else stubs/server/data above the working dir or the class location. */
    private static Path carpetaDatos() {
        String prop = System.getProperty("bisbiseo.standin.data");
        if (prop != null) return Paths.get(prop);
        List<Path> inicios = new ArrayList<>();
        inicios.add(Paths.get("").toAbsolutePath());
        try {
            inicios.add(Paths.get(ServidorStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
        }
        for (Path p : inicios) {
            for (; p != null; p = p.getParent()) {
                Path d = p.resolve("stubs" + File.separator + "server" + File.separator + "data");
                if (Files.isDirectory(d)) return d;
            }
        }
        throw new IllegalStateException("stubs/server/data no encontrado (use -Dbisbiseo.standin.data)");
    }
}
