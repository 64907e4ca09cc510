// State of the backend stand-in and its API actions, dispatched on the form field name: users keyed
// by device id, per-device notification settings, likes, businesses with admins and verification
// requests, offers, the users' publications with moderation, statistics. Seeded from data/semilla.txt;
// feeds are the files of data/xml and data/json with their {TOKENS} filled from this state.
package com.fensatix.bisbiseocastro.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is held in memory as tables, each a list of rows, and each row a map from field name
 * to string. Files are read but never written, so every change lasts only as long as this
 * instance. Each method callable from outside (setPlan, codigoSms, token, estadisticas, ejecutar,
 * feed) is synchronized on the instance. Because of that, API calls, feed builds and the setters
 * never interleave, and the private helpers change the tables without any locking of their own.
 */
final class Acciones {

    /**
     * Every stored day uses this day/month/year form: offer start, modification and expiry dates,
     * plan end dates, hoy() and dias().
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Used for the instance start time, the business-change stamp and the lines in the statistics
     * log.
     */
    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Used for publication timestamps. These are set when a user saves a publication and again
     * when an admin moderates it.
     */
    private static final DateTimeFormatter PUBLICACION = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /**
     * Gives Spanish weekday and month names in plantilla and the upper-casing in registrar and
     * capital.
     */
    private static final Locale ES = new Locale("es", "ES");
    private static final List<String> ADMINS = Arrays.asList("1", "3", "4");
    /**
     * Group 1 is the whole token. Groups 2 and 3 hold DIA/MES/FECHA and a day offset, and the
     * offset must carry a sign: {DIA+2} matches, but {DIA2} does not and is left in the text as
     * is. Groups 4 and 5 hold the business id and field of {C:id:field}, group 6 holds the
     * optional OFERTAS filter and group 7 holds the PUBLICADAS type.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\\{(BASE|(DIA|MES|FECHA)([+-]\\d+)|C:(\\w+):(\\w+)|OFERTAS(?::(\\w+))?|PUBLICADAS:(\\w+))\\}");
    /**
     * The match is non-greedy, so each match ends at the first closing tag. DOTALL lets an item
     * span several lines.
     */
    private static final Pattern ITEM = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL);
    /**
     * The back-reference makes a field end at a closing tag of the same name. Only bare word-named
     * tags match, so a tag with attributes is not read as a field.
     */
    private static final Pattern CAMPO = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    private final ServidorStandIn srv;
    final Path datos;
    /**
     * Maps a table name (usuario, dispositivo, comercio, oferta, admin, solicitud, publicacion) to
     * its rows. Tables are created on first use by t(). Every row needs an integer "id", because
     * nuevo parses it.
     */
    private final Map<String, List<Map<String, String>>> tablas = new HashMap<>();
    /**
     * Maps a business id to the plan end date given to setPlan. planActivo parses it with DMY,
     * while get_credits returns it exactly as stored.
     */
    private final Map<String, String> planes = new HashMap<>();
    /**
     * Maps the requesting device id to {user id, code}. get_code_number writes an entry and
     * set_code_number uses it up. A new request from the same device replaces the earlier code.
     */
    private final Map<String, String[]> migraciones = new HashMap<>();
    /**
     * Maps a phone number to the last code sent to it, and codigoSms reads it. A later code for
     * the same phone overwrites the earlier one.
     */
    private final Map<String, String> sms = new HashMap<>();
    private final List<String> estadisticas = new ArrayList<>();
    /**
     * Set when the instance is built. Both banner time checks return it, so their answer stays the
     * same for the life of the instance.
     */
    private final String arranque = LocalDateTime.now().format(FECHA_HORA);
    /**
     * Starts at the creation time and is moved forward by cambio(). check_commerce_file_time
     * returns it, so any business or offer change gives clients a new value to compare.
     */
    private String modComercios = arranque;
    private final Random rnd = new Random();

    Acciones(ServidorStandIn srv, Path datos) throws IOException {
        this.srv = srv;
        this.datos = datos;
        Map<String, String> r = null;
        // The seed is run through plantilla before any table exists. So {C:…}, {OFERTAS} and
        // {PUBLICADAS} tokens in it expand to empty text, and only BASE and the date tokens give
        // values. json=false means any {C:…} value would be XML-escaped.
        for (String linea : plantilla(leer(datos.resolve("semilla.txt")), false).split("\n")) {
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            // A "[name]" line starts a new row in table name, and the following "key = value"
            // lines fill it. The file must open with such a header, because r is null until the
            // first one. The key and value are split at the first '=', so a value may itself
            // contain '='.
            if (linea.startsWith("[")) t(linea.substring(1, linea.length() - 1)).add(r = new LinkedHashMap<>());
            else r.put(linea.substring(0, linea.indexOf('=')).trim(), linea.substring(linea.indexOf('=') + 1).trim());
        }
    }

    synchronized void setPlan(String idComercio, String hasta) {
        planes.put(idComercio, hasta);
        // A plan change alters what businesses report (tarifas, hasTarifas), so the change stamp
        // is moved forward.
        cambio();
    }

    synchronized String codigoSms(String telefono) {
        // Gives null when no code was ever sent to that phone.
        return sms.get(telefono);
    }

    synchronized String token(String imei) {
        Map<String, String> d = buscar("dispositivo", "imei", imei);
        // Gives null for an unknown device. It gives "" for a device row that dispositivo created
        // without a token.
        return d == null ? null : d.get("token");
    }

    synchronized List<String> estadisticas() {
        // Hands out a copy, so the caller can go through it outside the lock while more lines are
        // added.
        return new ArrayList<>(estadisticas);
    }

    // ---------------------------------------------------------------- API

    synchronized String ejecutar(String endpoint, String a, Map<String, String> p, String fichero) throws IOException {
        // When data/api/<action>.json exists, it replaces the built-in handling of that action.
        // Its text is returned trimmed, with tokens expanded and JSON-escaped.
        Path fija = datos.resolve("api").resolve(a + ".json");
        if (Files.isRegularFile(fija)) return plantilla(leer(fija), true).trim();
        // v() turns a missing parameter into "", so these values are never null.
        String codigo = v(p, "codigo"), hash = v(p, "hash");
        Map<String, String> u;
        switch (a) {
            // usuarios y dispositivos
            case "chek_new_user":
                // The device id comes from "codigo" whenever that key is present, even if it is
                // empty, and from "serial" otherwise. An empty id matches nobody (see buscar), so
                // it gets the error reply.
                String imei = p.containsKey("codigo") ? codigo : v(p, "serial");
                u = usuarioPorImei(imei);
                if (u == null) return "[" + obj("error", "si", "nombre", "") + "]";
                // The token is stored only when the parameter is present. Storing it creates the
                // device row if it is missing.
                if (p.get("token") != null) dispositivo(imei).put("token", p.get("token"));
                return "[" + obj("error", "no", "id", u.get("id"), "nombre", u.get("nombre"), "email", u.get("email"),
                        "tel", u.get("tel"), "imgPerfil", u.get("img")) + "]";
            case "data_user_settings_conf":
                if (v(p, "serial").isEmpty()) return "{\"resultado\":false}";
                if (usuarioPorImei(v(p, "serial")) == null)
                    nuevo("usuario", "imei", v(p, "serial"), "nombre", "", "email", "", "tel", "", "img", "", "gusta", "");
                // Unlike chek_new_user, this always writes the token. A missing token parameter
                // stores "".
                dispositivo(v(p, "serial")).put("token", v(p, "token"));
                return "{\"resultado\":true}";
            case "data_user_update_conf":
                // The parameter names do not match their meaning: spam carries the name, hash the
                // phone (with all whitespace removed) and android the e-mail, in the order
                // registrar expects.
                return registrar(v(p, "serial"), v(p, "spam").trim(), hash.replaceAll("\\s", ""), v(p, "android").trim());
            case "data_user_update_conf_name":
            case "data_user_update_conf_image":
                u = usuarioPorImei(v(p, "serial"));
                if (u == null) return "[" + obj("resultado", "false") + "]";
                // The _image action writes spam into img, and the other action writes it into the
                // email field.
                u.put(a.endsWith("image") ? "img" : "email", v(p, "spam"));
                return "[" + obj("resultado", "true") + "]";
            case "get_code_number":
                u = buscar("usuario", "tel", v(p, "data").replaceAll("\\s", ""));
                // Replies "0" when the requesting device id is missing, when no user has that
                // phone, or when the user found is not registered.
                if (v(p, "id").isEmpty() || u == null || u.get("nombre").isEmpty()) return "0";
                // nextInt(9000) gives 0 to 8999, so the code always has four digits: 0 gives 1000
                // and 8999 gives 9999.
                String clave = String.valueOf(1000 + rnd.nextInt(9000));
                migraciones.put(v(p, "id"), new String[]{u.get("id"), clave});
                sms.put(u.get("tel"), clave);
                System.out.println("SMS a " + u.get("tel") + ": " + clave);
                return "1";
            case "set_code_number":
                // The code arrives in "data" and is trimmed before it is compared.
                return migrar(v(p, "id"), v(p, "data").trim());
            case "change_notification_id":
                if (hash.isEmpty()) return "false";
                // hash carries the device id here, and "registration" carries the new push token.
                dispositivo(hash).put("token", v(p, "registration"));
                return "true";
            // configuracion
            case "check_commerce_file_time":
                return modComercios;
            case "check_banner_file_time":
            case "check_banner_global_file_time":
                return arranque;
            // notificaciones por dispositivo
            case "get_range_notifications":
                // Replies with the stored ranges text for the device. An unknown device gets a new
                // row, so the reply is "[]".
                return hash.isEmpty() ? "" : dispositivo(hash).get("notificaciones");
            case "update_range_notifications":
            case "update_range_notifications_terminos":
                if (hash.isEmpty()) return "";
                String campo = a.endsWith("terminos") ? "terminos" : "notificaciones";
                // A missing parameter stores "[]", which clears the list. The reply echoes the
                // device id.
                dispositivo(hash).put(campo, p.containsKey(campo) ? p.get(campo) : "[]");
                return obj("id", hash);
            case "get_terminos_notifications":
                List<String> terminos = new ArrayList<>();
                // The stored text looks like "[a, b]". The brackets are stripped and the rest is
                // split on commas, so it yields [{"termino":"a"},{"termino":"b"}]. An empty hash
                // yields "[]".
                for (String s : lista(hash.isEmpty() ? "" : dispositivo(hash).get("terminos").replaceAll("[\\[\\]]", "")))
                    terminos.add(obj("termino", s));
                return arr(terminos);
            // estadisticas
            case "get_statistics_commerce":
                return "[]";
            // likes
            case "get_likes_user":
                // In the like actions, hash carries a user id, not a device id, because gustos and
                // gustar look the user up by id.
                return gustos(hash, 'c');
            case "get_likes_ofertas_user":
                return gustos(hash, 'o');
            case "get_likes_comercio_current":
                Map<String, String> cuenta = new LinkedHashMap<>();
                for (Map<String, String> c : t("comercio"))
                    if (c.get("nombreTipo").equals(hash)) cuenta.put(c.get("id"), c.get("likes"));
                return obj(cuenta);
            case "add_like_commerce":
                return gustar(hash, "c", v(p, "code"), 1);
            case "add_like_offert":
                return gustar(hash, "o", v(p, "code"), 1);
            case "remove_like_commerce":
                return gustar(hash, "c", v(p, "code"), -1);
            // negocios
            case "check_user_type_commercce":
            // Both actions read hash as a device id. check_user_type answers "true" or "false".
            // The commerce variant answers a bare number array such as [2,5], or "0" when there is
            // none.
            case "check_user_type":
                List<String> ids = new ArrayList<>();
                for (Map<String, String> c : negociosDe(usuarioPorImei(hash))) ids.add(c.get("id"));
                if (a.equals("check_user_type")) return ids.isEmpty() ? "false" : "true";
                return ids.isEmpty() ? "0" : "[" + String.join(",", ids) + "]";
            case "data_info_commerce":
                Map<String, String> c = buscar("comercio", "id", codigo);
                if (c == null) return "{}";
                // Each detail read counts as a view, so fetching the same business twice adds 2.
                sumar(c, "views", 1);
                return obj(vistaComercio(c));
            case "data_get_comercios":
                List<String> negocios = new ArrayList<>();
                // Here codigo is a user id, not a device id as in chek_new_user.
                for (Map<String, String> n : negociosDe(buscar("usuario", "id", codigo))) {
                    Map<String, String> w = vistaComercio(n);
                    negocios.add(obj("id_comercio", w.get("id"), "nombre_comercio", w.get("nombre"), "direccion_comercio",
                            w.get("direccion"), "telefono_comercio", w.get("telefono"), "email_comercio", w.get("email"),
                            "web_comercio", w.get("web"), "desc_comercio", w.get("descripcion"), "imagen", w.get("img"),
                            "verificado", w.get("verificado"), "cp", w.get("cp"), "localidad", w.get("localidad"),
                            "latitud", w.get("latitud"), "longitud", w.get("longitud"), "facebook", w.get("facebook"),
                            "twitter", w.get("twitter"), "instagram", w.get("instagram"), "horario", w.get("horario"),
                            "detalle", w.get("detalle"), "alto_imagen", w.get("alto"), "ancho_imagen", w.get("ancho"),
                            "propietario", w.get("user")));
                }
                return arr(negocios);
            case "get_credits":
                // "0000" is the answer for a business that never had a plan set.
                return obj("fecha_cad", planes.containsKey(codigo) ? planes.get(codigo) : "0000");
            case "data_verification_new_commerce":
                return verificar(p, fichero);
            case "edit_update_commerce":
                return editarComercio(p, fichero);
            case "data_get_empleado_commerce":
                List<String> admins = new ArrayList<>();
                for (Map<String, String> d : t("admin"))
                    if (d.get("comercio").equals(codigo))
                        admins.add(obj("idUsuario", d.get("usuario"), "nombre", d.get("nombre"), "idDelegado", d.get("id"), "numero", d.get("numero")));
                return arr(admins);
            case "data_add_empleado_commerce":
            case "data_update_empleado_commerce":
            case "data_delete_empleado_commerce":
                return administrador(a, p);
            // ofertas
            case "data_get_ofert_commerce":
                // Each detail read of an offer adds one view, as for businesses.
                Map<String, String> o = buscar("oferta", "id", codigo);
                if (o == null) return "{}";
                sumar(o, "views", 1);
                return obj(vistaOferta(o));
            case "data_get_all_oferts_commerce":
                // Mode 1 lists only active offers, mode 0 only inactive ones, and -1 all of the
                // business's offers.
                return listaOfertas(codigo, 1);
            case "data_get_old_oferts_commerce":
                return listaOfertas(codigo, 0);
            case "data_get_todas_oferts_commerce":
                return listaOfertas(codigo, -1);
            case "data_add_offerts":
            case "data_update_offerts":
                return guardarOferta(p, fichero, a.equals("data_add_offerts"));
            case "active_publish_offert":
                return activar(buscar("oferta", "id", codigo));
            case "cancel_publish_offert":
            case "delete_publish_offert":
                o = buscar("oferta", "id", codigo);
                if (o == null) return obj("resultado", "false");
                // Cancel keeps the offer but clears its flag, so active_publish_offert can turn it
                // on again. Delete drops the row. Both move the change stamp forward.
                if (a.startsWith("cancel")) o.put("activa", "0");
                else t("oferta").remove(o);
                cambio();
                return obj("resultado", "true");
            // publicaciones de los usuarios
            case "data_notice_add":
                return publicar("noticia", p, fichero);
            case "data_trafic_alerts":
                return publicar("aviso", p, fichero);
            case "data_event_add":
                return publicar("evento", p, fichero);
            case "check_noticia":
            case "check_aviso":
            case "check_evento":
                // substring(6) strips "check_", which leaves noticia, aviso or evento. The lookup
                // is by hash only. The reply is "" when the publication is unknown, "true" when
                // published, "99" when rejected and "false" while pending.
                Map<String, String> pub = publicacion(a.substring(6), codigo, false);
                return pub == null ? "" : pub.get("estado").equals("1") ? "true" : pub.get("estado").equals("99") ? "99" : "false";
            case "get_validations":
                return pendientes("noticia");
            case "get_validations_alerts":
                return pendientes("aviso");
            case "get_validations_events":
                return pendientes("evento");
            case "data_notice_validate_admin":
                return validar("noticia", p);
            case "data_alert_validate_admin":
                return validar("aviso", p);
            case "data_event_validate_admin":
                return validar("evento", p);
            case "get_notice_hash":
            case "get_notice_hash_v2":
            case "get_notice_info_v2":
            case "get_news_hash":
            case "get_alert_hash":
            case "get_aviso_hash":
            case "get_evento_hash":
            case "get_evento_notificacion":
                // "evento" is tested first, then alert or aviso, and everything else is a notice.
                // For example, get_news_hash and get_notice_hash_v2 both give noticia.
                String tipo = a.contains("evento") ? "evento" : a.contains("alert") || a.contains("aviso") ? "aviso" : "noticia";
                // When a "test" parameter is present, even with an empty value, unpublished user
                // publications are returned too.
                Map<String, String> d = detalle(tipo, codigo, p.containsKey("test"));
                if (d == null) return "{}";
                // "web" is taken out of every detail reply. Only feed items can carry it, and only
                // get_evento_notificacion uses it.
                String web = d.remove("web");
                if (!a.equals("get_evento_notificacion")) return obj(d);
                // an event with a page of its own (its e-mail, phone and web links) is shown as that page
                if (web != null) return obj("url", web);
                // Moving the field by remove and put renames it to img and places it last in the
                // reply.
                d.put("img", d.remove("imagen"));
                return "{\"evento\":" + obj(d) + "}";
            default:
                // Any other action answers null, except the statistics ones. Those append a line
                // with a timestamp, the action and the parameter map, and always answer "true".
                if (!a.startsWith("add_statistic_") && !a.equals("stadistics_users_app")) return null;
                estadisticas.add(LocalDateTime.now().format(FECHA_HORA) + " " + a + " " + p);
                return "true";
        }
    }

    private String registrar(String imei, String nombre, String tel, String email) {
        // All three of device, name and phone are required. The e-mail may be empty.
        if (imei.isEmpty() || nombre.isEmpty() || tel.isEmpty()) return "[" + obj("resultado", "false") + "]";
        Map<String, String> u = usuarioPorImei(imei);
        // Names must be unique among the other users, ignoring case, and the name is checked
        // before the phone. So a clash on both reports "nombre".
        for (Map<String, String> o : t("usuario"))
            if (o != u && o.get("nombre").equalsIgnoreCase(nombre)) return "[" + obj("resultado", "nombre") + "]";
        for (Map<String, String> o : t("usuario"))
            if (o != u && o.get("tel").equals(tel)) return "[" + obj("resultado", "numero") + "]";
        // A device with no user gets a new one with no likes. An existing user, such as one made
        // empty by data_user_settings_conf, is filled in place.
        if (u == null) u = nuevo("usuario", "imei", imei, "gusta", "");
        u.put("nombre", nombre);
        u.put("tel", tel);
        u.put("email", email);
        // The avatar path comes from the upper-cased first letter of the name: "ana" gives
        // img/avatares/A.png.
        u.put("img", "img/avatares/" + nombre.substring(0, 1).toUpperCase(ES) + ".png");
        return "[" + obj("resultado", "true") + "]";
    }

    /** set_code_number: the code sent to the account's phone moves that account to this device. */
    private String migrar(String imei, String clave) {
        String[] m = migraciones.get(imei);
        // The pending entry is removed only when the code matches, so a wrong code can be tried
        // again until a new request replaces it.
        if (m == null || !m[1].equals(clave)) return "0";
        migraciones.remove(imei);
        Map<String, String> u = buscar("usuario", "id", m[0]), actual = usuarioPorImei(imei);
        // Another user already on this device is deleted when it is not registered. When it is
        // registered, it only loses its device id, and buscar never matches an empty id.
        if (actual != null && actual != u) {
            if (actual.get("nombre").isEmpty()) t("usuario").remove(actual);
            else actual.put("imei", "");
        }
        // Moving the device id means the user's previous device no longer resolves to this
        // account.
        u.put("imei", imei);
        return "1";
    }

    private String gustos(String uid, char tipo) {
        Map<String, String> u = buscar("usuario", "id", uid), ids = new LinkedHashMap<>();
        // gusta holds entries such as "c3,o7", where c marks a business and o an offer. With 'c'
        // the reply is {"3":"3"}. With no match the reply is "[]", not "{}".
        if (u != null) for (String g : lista(u.get("gusta"))) if (g.charAt(0) == tipo) ids.put(g.substring(1), g.substring(1));
        return ids.isEmpty() ? "[]" : obj(ids);
    }

    private String gustar(String uid, String tipo, String id, int delta) {
        Map<String, String> u = buscar("usuario", "id", uid), item = buscar(tipo.equals("c") ? "comercio" : "oferta", "id", id);
        if (u == null || item == null) return "false";
        Set<String> g = new LinkedHashSet<>(lista(u.get("gusta")));
        // The counter changes only when the set really changes. So liking twice, or removing a
        // like that is not there, leaves the counts as they were and still answers "true". sumar
        // keeps counts at 0 or above.
        if (delta > 0 ? g.add(tipo + id) : g.remove(tipo + id)) {
            sumar(item, "likes", delta);
            cambio();
        }
        // The list is written back even when nothing changed, which drops duplicates and spaces.
        u.put("gusta", String.join(",", g));
        return "true";
    }

    private String verificar(Map<String, String> p, String fichero) {
        // hash is the requesting device. codigo is a business id, or the literal "false" for a
        // business not in the table, which is then recorded as business "0".
        Map<String, String> u = usuarioPorImei(v(p, "hash")), c = buscar("comercio", "id", v(p, "codigo"));
        // The checks run in this order, and only the first one that fails is reported, with its
        // message.
        if (u == null || u.get("nombre").isEmpty()) return rechazo("Para verificar un negocio tienes que registrarte como usuario");
        if (c == null && !v(p, "codigo").equals("false")) return rechazo("El negocio no existe");
        if (c != null && c.get("verificado").equals("1")) return rechazo("Este negocio ya está verificado");
        if (c != null && solicitudes(c) > 0) return rechazo("Ya hay una solicitud de verificación pendiente para este negocio");
        Map<String, String> s = nuevo("solicitud", "comercio", c == null ? "0" : c.get("id"), "usuario", u.get("id"),
                "estado", "pendiente", "documento", fichero == null ? "null" : fichero, "fecha", LocalDateTime.now().format(FECHA_HORA));
        // Every data_* parameter is copied into the request as it stands. solicitudes() counts
        // only the estado "pendiente", so this request blocks new ones for the same business.
        for (Map.Entry<String, String> e : p.entrySet()) if (e.getKey().startsWith("data_")) s.put(e.getKey(), e.getValue());
        // The pending count is part of what vistaComercio reports, so the change stamp moves
        // forward.
        cambio();
        return obj("resultado", "true");
    }

    private static String rechazo(String explicacion) {
        return obj("resultado", "false", "explicacion", explicacion);
    }

    private String editarComercio(Map<String, String> p, String fichero) {
        // The business id arrives in "default".
        Map<String, String> c = buscar("comercio", "id", v(p, "default"));
        if (c == null) return obj("resultado", "false");
        String[] campos = {"data1", "nombre", "data2", "direccion", "data3", "cp", "data4", "localidad", "data5", "telefono",
                "data6", "descripcion", "data12", "web", "data13", "email", "data14", "facebook", "data15", "twitter",
                "data16", "instagram", "data17", "detalle", "data18", "horario"};
        // The array holds parameter and field pairs. Only the parameters present overwrite a
        // field, so anything not sent keeps its value.
        for (int i = 0; i < campos.length; i += 2) if (p.containsKey(campos[i])) c.put(campos[i + 1], p.get(campos[i]));
        // "data19" must split into exactly two parts, otherwise the coordinates are left alone.
        // "41.6, 2.2" gives latitud "41.6" and longitud "2.2".
        String[] coordenadas = v(p, "data19").split(",");
        if (coordenadas.length == 2) {
            c.put("latitud", coordenadas[0].trim());
            c.put("longitud", coordenadas[1].trim());
        }
        if (fichero != null) imagen(c, fichero);
        cambio();
        return obj("resultado", "true");
    }

    private String administrador(String a, Map<String, String> p) {
        Map<String, String> c = buscar("comercio", "id", v(p, "codigo")), d = null;
        if (c == null) return obj("resultado", "false");
        for (Map<String, String> x : t("admin"))
            if (x.get("comercio").equals(c.get("id")) && x.get("id").equals(v(p, "user"))) d = x;
        if (a.contains("delete")) {
            // When no row matches, removing null changes nothing, and the answer is still "true".
            t("admin").remove(d);
            return obj("resultado", "true");
        }
        // The person to add is found by the phone in "response" with whitespace removed. For add
        // and update, hash must equal the owner's user id.
        Map<String, String> u = buscar("usuario", "tel", v(p, "response").replaceAll("\\s", ""));
        if (!c.get("propietario").equals(v(p, "hash")) || u == null || u.get("nombre").isEmpty() || (a.contains("update") && d == null))
            return obj("resultado", "false");
        if (a.contains("add")) {
            // Someone who already owns or administers the business answers "repeat", and no second
            // row is made.
            if (negociosDe(u).contains(c)) return obj("resultado", "repeat");
            d = nuevo("admin", "comercio", c.get("id"));
        }
        // Add and update both fill the row from here. The display name comes from "data" and the
        // number from the user's stored phone.
        d.put("usuario", u.get("id"));
        d.put("nombre", v(p, "data"));
        d.put("numero", u.get("tel"));
        return obj("resultado", "true");
    }

    private String listaOfertas(String idComercio, int modo) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> o : t("oferta")) {
            // codigo is the business id, and modo selects active, inactive or all offers.
            if (!o.get("comercio").equals(idComercio) || (modo == 1 && !activa(o)) || (modo == 0 && activa(o))) continue;
            Map<String, String> c = buscar("comercio", "id", idComercio), w = new LinkedHashMap<>();
            w.put("id", o.get("id"));
            w.put("id_comercio", idComercio);
            w.put("titulo", o.get("titulo"));
            w.put("descripcion", o.get("descripcion"));
            // The start date is sent only for offers that are active now.
            if (activa(o)) w.put("inicio", o.get("inicio"));
            // Pairs of output name and source field, where "c:" reads the field from the business
            // instead of the offer. Several outputs reuse a source: precio comes from enlace,
            // noExcluir from semana and init from inicio.
            String[] claves = {"modificacion", "modificacion", "caducidad", "caducidad", "alto", "alto", "ancho", "ancho",
                    "enlace", "enlace", "precio", "enlace", "noExcluir", "semana", "init", "inicio", "views", "views", "likes", "likes",
                    "nombre_comercio", "c:nombre", "telefono_comercio", "c:telefono", "web_comercio", "c:web",
                    "direccion_comercio", "c:direccion", "email_comercio", "c:email", "localidad", "c:localidad", "cp", "c:cp",
                    "horario", "c:horario", "detalle", "c:detalle", "facebook", "c:facebook", "twitter", "c:twitter",
                    "instagram", "c:instagram", "latitud", "c:latitud", "longitud", "c:longitud", "verificado", "c:verificado"};
            for (int i = 0; i < claves.length; i += 2)
                w.put(claves[i], claves[i + 1].startsWith("c:") ? c.get(claves[i + 1].substring(2)) : o.get(claves[i + 1]));
            w.put("imagen", url(o.get("imagen")));
            w.put("dias", dias(o.get("inicio")));
            w.put("updated", hoy());
            out.add(obj(w));
        }
        return arr(out);
    }

    private String guardarOferta(Map<String, String> p, String fichero, boolean nueva) {
        // "commerce" and "user" are ids. The user must own or administer the business, and an
        // unknown user gives an empty list, so the answer is false.
        Map<String, String> c = buscar("comercio", "id", v(p, "commerce")), u = buscar("usuario", "id", v(p, "user")), o;
        if (c == null || !negociosDe(u).contains(c)) return obj("resultado", "false");
        if (nueva) {
            // "opt" is a hash sent by the client. An add with a hash already known updates that
            // offer instead of making a second one.
            o = buscar("oferta", "hash", v(p, "opt"));
            // A new offer starts active only with a running plan and fewer than three active
            // offers. While it is built it has no expiry, so activas(c) does not count it.
            if (o == null) o = nuevo("oferta", "comercio", c.get("id"), "hash", v(p, "opt"), "inicio", hoy(), "imagen", "null",
                    "alto", "0", "ancho", "0", "likes", "0", "views", "0", "activa", planActivo(c) && activas(c) < 3 ? "1" : "0");
        } else {
            o = buscar("oferta", "id", v(p, "offert"));
            // An edited offer must belong to the business named in the request.
            if (o == null || !o.get("comercio").equals(c.get("id"))) return obj("resultado", "false");
        }
        o.put("titulo", v(p, "title"));
        o.put("descripcion", v(p, "description"));
        o.put("enlace", v(p, "link"));
        o.put("semana", v(p, "days"));
        o.put("modificacion", hoy());
        try {
            // Parsing with d/M/yyyy accepts one-digit days and months and re-formats them to two
            // digits. Text that does not parse is stored unchanged, and activa() then treats the
            // offer as inactive.
            o.put("caducidad", LocalDate.parse(v(p, "date_two").trim(), DateTimeFormatter.ofPattern("d/M/yyyy")).format(DMY));
        } catch (Exception e) {
            o.put("caducidad", v(p, "date_two"));
        }
        if (fichero != null) imagen(o, fichero);
        // This runs after the new expiry is set, so this offer now counts. With three others
        // active it makes four, and four is above 3, so this offer is switched off.
        if (activa(o) && activas(c) > 3) o.put("activa", "0");
        cambio();
        return obj("resultado", "true");
    }

    /** active_offert: a paid plan, and at most three active offers per business. */
    private String activar(Map<String, String> o) {
        // An offer whose business is missing fails the plan check below, because planActivo treats
        // any exception as no plan.
        if (o == null) return obj("resultado", "false", "error", "la oferta no existe");
        Map<String, String> c = buscar("comercio", "id", o.get("comercio"));
        if (!planActivo(c)) return obj("resultado", "false", "error", "no tienes un plan de ofertas activo");
        // The limit is applied only to an offer that is not already active, so reactivating an
        // active one always passes.
        if (!activa(o) && activas(c) >= 3) return obj("resultado", "false", "error", "ya tienes 3 ofertas activas, desactiva una antes");
        // The start date is reset only when the flag was not "1". An offer that is flagged but
        // expired keeps its original start.
        if (!o.get("activa").equals("1")) o.put("inicio", hoy());
        o.put("activa", "1");
        cambio();
        return obj("resultado", "true", "error", "null");
    }

    private String publicar(String tipo, Map<String, String> p, String fichero) {
        // "opt" is the publication's hash. Saving the same hash again edits the existing
        // publication of that type and keeps its moderation state.
        if (v(p, "opt").isEmpty()) return obj("resultado", "false");
        // "codigo" is the author's device. An unknown or unregistered device publishes with no
        // user id and the author "Anónimo".
        Map<String, String> u = usuarioPorImei(v(p, "codigo")), pub = publicacion(tipo, v(p, "opt"), false);
        if (pub == null) pub = nuevo("publicacion", "tipo", tipo, "hash", v(p, "opt"), "estado", "0", "imagen", "null", "alto", "0", "ancho", "0");
        pub.put("titulo", v(p, "titulo"));
        pub.put("contenido", v(p, "contenido"));
        pub.put("link", v(p, "link").isEmpty() ? "null" : v(p, "link"));
        pub.put("usuario", u == null ? "" : u.get("id"));
        pub.put("autor", u == null || u.get("nombre").isEmpty() ? "Anónimo" : u.get("nombre"));
        // The timestamp is renewed on every save.
        pub.put("fecha", LocalDateTime.now().format(PUBLICACION));
        // ubicacion is "lat,lon", dia is the start and fin is the end. Only events use the last
        // two (see itemsPublicados).
        pub.put("ubicacion", v(p, "ubicacion"));
        pub.put("dia", v(p, "fecha").trim());
        pub.put("fin", v(p, "time").trim());
        if (fichero != null) imagen(pub, fichero);
        return obj("resultado", "true");
    }

    private String pendientes(String tipo) {
        // The fields come in a fixed order for each type: id, title, link, text, image, date,
        // hash.
        String[] k = tipo.equals("noticia") ? new String[]{"id_noticia", "titulo_noticia", "enlace_noticia", "desc_noticia", "img_noticia", "fecha_pub", "hash_noticia"}
                : tipo.equals("aviso") ? new String[]{"id_incidencia", "titulo_incidencia", "enlace", "desc_incidencia", "imagen", "fecha_pub", "hash_incidencia"}
                : new String[]{"id_evento", "titulo_evento", "link", "descripcion_evento", "imagen", "fecha_publicacion", "hash_evento"};
        List<String> out = new ArrayList<>();
        for (Map<String, String> x : t("publicacion")) {
            // Only publications still in estado "0" are listed. An empty image is sent as ""
            // rather than "null".
            if (!x.get("tipo").equals(tipo) || !x.get("estado").equals("0")) continue;
            out.add(obj(k[0], x.get("id"), k[1], x.get("titulo"), k[2], x.get("link"), k[3], x.get("contenido"),
                    k[4], x.get("imagen").equals("null") ? "" : url(x.get("imagen")), k[5], x.get("fecha"), "estado", x.get("estado"),
                    k[6], x.get("hash"), "fuente", "Usuario", "alto", x.get("alto"), "ancho", x.get("ancho"), "autor", x.get("autor")));
        }
        return arr(out);
    }

    /** validate_*: only the admins (users 1, 3, 4, by id or by device) publish ("true") or reject. */
    private String validar(String tipo, Map<String, String> p) {
        // "code" is tried as a user id first and then as a device id. "string" is the publication
        // id.
        Map<String, String> u = buscar("usuario", "id", v(p, "code"));
        if (u == null) u = usuarioPorImei(v(p, "code"));
        Map<String, String> pub = buscar("publicacion", "id", v(p, "string"));
        if (u == null || !ADMINS.contains(u.get("id")) || pub == null || !pub.get("tipo").equals(tipo)) return "false";
        // Any opt other than "true" rejects with estado "99". The timestamp becomes the moderation
        // time, and published feeds show it as pubDate.
        pub.put("estado", v(p, "opt").equals("true") ? "1" : "99");
        pub.put("fecha", LocalDateTime.now().format(PUBLICACION));
        return "true";
    }

    /** Detail by id or hash: the users' publications (published, or any with "test"), then the feed files. */
    private Map<String, String> detalle(String tipo, String codigo, boolean test) throws IOException {
        // User publications match by hash or by id. One that is found but not published, without
        // test, falls through to the feed files.
        Map<String, String> pub = publicacion(tipo, codigo, true), d = new LinkedHashMap<>();
        if (pub != null && (test || pub.get("estado").equals("1"))) {
            String[] k = {"id", "id", "titulo", "titulo", "desc", "contenido", "enlace", "link", "fecha", "fecha", "autor", "autor",
                    "estado", "estado", "ancho", "ancho", "alto", "alto", "usuario", "usuario"};
            for (int i = 0; i < k.length; i += 2) d.put(k[i], pub.get(k[i + 1]));
            d.put("imagen", sinImagen(url(pub.get("imagen"))));
            d.put("imagenPerfil", avatar(pub));
            return d;
        }
        String prefijo = tipo.equals("noticia") ? "noticias" : tipo.equals("aviso") ? "incidencias" : "eventos";
        // Only files in data/xml whose names start with the type's prefix are searched. A
        // directory stream gives no set order, so when several files hold the same id the first
        // one read wins.
        try (DirectoryStream<Path> ficheros = Files.newDirectoryStream(datos.resolve("xml"), prefijo + "*")) {
            for (Path f : ficheros) {
                for (Map<String, String> it : items(plantilla(leer(f), false))) {
                    // An item matches by id or hash, and an empty code never matches.
                    if (codigo.isEmpty() || (!codigo.equals(it.get("id")) && !codigo.equals(it.get("hash")))) continue;
                    String autor = it.getOrDefault("autor", it.getOrDefault("usuario", ""));
                    String[] k = {"id", "id", "titulo", "title", "desc", "description", "enlace", "link", "imagen", "image",
                            "fecha", "pubDate", "ancho", "ancho_imagen", "alto", "alto_imagen", "usuario", "usuario", "imagenPerfil", "imagenPerfil"};
                    // Field names from the feed are mapped to the reply names, and a missing field
                    // becomes "null".
                    for (int i = 0; i < k.length; i += 2) d.put(k[i], it.getOrDefault(k[i + 1], "null"));
                    d.put("imagen", sinImagen(d.get("imagen")));
                    // An item with neither autor nor usuario gets a fixed default author.
                    d.put("autor", autor.isEmpty() ? "Fensatix" : autor);
                    if (it.containsKey("web")) d.put("web", it.get("web"));
                    d.put("estado", "1");
                    return d;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- feeds

    synchronized String feed(boolean json, String nombre) throws IOException {
        Path f = datos.resolve(json ? "json" : "xml").resolve(nombre);
        // JSON feeds exist only as files and are otherwise null. A missing XML file may still
        // match one of the generated names below.
        if (Files.isRegularFile(f)) return plantilla(leer(f), json);
        if (json) return null;
        // For ofertas_<filter>_<APP>.xml the filter is a business id, type or category. It is null
        // (not found) when no offer has that business id and no business has that type or
        // category. Otherwise it is a feed of today's offers, which may be empty.
        Matcher m = Pattern.compile("ofertas_(\\w+)_" + ServidorStandIn.APP + "\\.xml").matcher(nombre);
        if (m.matches()) {
            String filtro = m.group(1);
            boolean existe = false;
            for (Map<String, String> o : t("oferta")) existe |= o.get("comercio").equals(filtro);
            for (Map<String, String> c : t("comercio")) existe |= c.get("tipo").equals(filtro) || c.get("categoria").equals(filtro);
            return existe ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><channel>\n" + itemsOfertas(filtro) + "</channel></rss>\n" : null;
        }
        // The radius must end in an even digit: "…,10km.xml" matches, while "…,5km.xml" does not
        // and gives null. Its items are filtered from the location feed.
        m = Pattern.compile("twitter_(-?[\\d.]+),(-?[\\d.]+),(\\d*[02468])km\\.xml").matcher(nombre);
        if (m.matches()) return enRadio(feed(false, "twitter_ubicacion_" + ServidorStandIn.APP + ".xml"),
                Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Integer.parseInt(m.group(3)));
        m = Pattern.compile("noticias_fb_comercio_(\\w+)_" + ServidorStandIn.APP + "\\.xml").matcher(nombre);
        if (m.matches()) {
            StringBuffer sb = new StringBuffer();
            Matcher it = ITEM.matcher(feed(false, "noticias_fb_comercios_" + ServidorStandIn.APP + ".xml"));
            while (it.find()) it.appendReplacement(sb, it.group(1).contains("<comercio>" + m.group(1) + "</comercio>") ? "$0" : "");
            return it.appendTail(sb).toString();
        }
        return null;
    }

    /** The tweets of a feed within km of lat,lon (the radius feeds of Cotilleos). */
    private static String enRadio(String feed, double lat, double lon, int km) {
        StringBuffer sb = new StringBuffer();
        Matcher it = ITEM.matcher(feed);
        while (it.find()) {
            // Each item is parsed alone and must carry numeric latitud and longitud.
            Map<String, String> t = items(it.group()).get(0);
            double dLat = Math.toRadians(Double.parseDouble(t.get("latitud")) - lat);
            // Flat-earth approximation with a radius of 6371 km: the longitude difference is
            // scaled by cos(lat). A latitude gap of 0.1° gives about 6371 × 0.001745 ≈ 11.1 km, so
            // that item is dropped at 10 km.
            double dLon = Math.toRadians(Double.parseDouble(t.get("longitud")) - lon) * Math.cos(Math.toRadians(lat));
            it.appendReplacement(sb, 6371 * Math.hypot(dLat, dLon) <= km ? "$0" : "");
        }
        return it.appendTail(sb).toString();
    }

    /** Replaces {BASE}, {DIA+n}, {MES+n}, {FECHA+n}, {C:id:campo}, {OFERTAS[:filtro]}, {PUBLICADAS:tipo}. */
    private String plantilla(String texto, boolean json) {
        Matcher m = TOKEN.matcher(texto);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String r, token = m.group(1);
            if (token.equals("BASE")) {
                r = srv.url();
            } else if (m.group(2) != null) {
                LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(3).replace("+", "")));
                // FECHA gives dd/MM/yyyy, MES gives "<day> de <month name>" and DIA gives the
                // capitalised weekday name, all for today plus the offset.
                r = m.group(2).equals("FECHA") ? d.format(DMY) : m.group(2).equals("MES")
                        ? d.getDayOfMonth() + " de " + d.getMonth().getDisplayName(TextStyle.FULL, ES)
                        : capital(d.getDayOfWeek().getDisplayName(TextStyle.FULL, ES));
            } else if (m.group(4) != null) {
                Map<String, String> c = buscar("comercio", "id", m.group(4));
                // Field names are the keys of vistaComercio. An unknown business or field gives
                // "", which is then escaped for the target format.
                r = c == null ? "" : vistaComercio(c).getOrDefault(m.group(5), "");
                r = json ? js(r) : xml(r);
            } else if (token.startsWith("OFERTAS")) {
                // The generated items are inserted unescaped, so these tokens belong in XML
                // templates.
                r = itemsOfertas(m.group(6));
            } else {
                r = itemsPublicados(m.group(7));
            }
            // quoteReplacement is needed because the inserted text may contain '$' or '\', which
            // appendReplacement would otherwise treat as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        return m.appendTail(sb).toString();
    }

    /** Active offers published today (enabled weekday), of all businesses or of one business/type/category. */
    private String itemsOfertas(String filtro) {
        StringBuilder sb = new StringBuilder();
        // The ISO weekday number, 1 for Monday to 7 for Sunday, is compared as text with the
        // entries of the offer's semana list, such as "[1,2,5]".
        String dia = String.valueOf(LocalDate.now().getDayOfWeek().getValue());
        for (Map<String, String> o : t("oferta")) {
            Map<String, String> c = buscar("comercio", "id", o.get("comercio"));
            if (!activa(o) || !lista(o.get("semana").replaceAll("[\\[\\]]", "")).contains(dia)) continue;
            // A null filter, from {OFERTAS} without one, keeps the offers of every business.
            if (filtro != null && !filtro.equals(c.get("id")) && !filtro.equals(c.get("tipo")) && !filtro.equals(c.get("categoria"))) continue;
            String img = url(o.get("imagen"));
            sb.append(item("idTipo", c.get("idTipo"), "nombreTipo", c.get("nombreTipo"), "nombreTipoFiltrado", c.get("tipo"),
                    "id", o.get("id"), "title", o.get("titulo"), "description", o.get("descripcion"), "comercio", c.get("nombre"),
                    "id_comercio", c.get("id"), "pubDate", o.get("inicio"), "modDate", o.get("modificacion"), "finDate", o.get("caducidad"),
                    "imagen", img, "image", img, "alto_imagen", o.get("alto"), "ancho_imagen", o.get("ancho"),
                    "ofertas", String.valueOf(activas(c)), "enlace", o.get("enlace").isEmpty() ? "null" : o.get("enlace"),
                    "likes", o.get("likes"), "views", o.get("views"), "updated", hoy(), "init", o.get("inicio"),
                    "dias", dias(o.get("inicio")), "link", "null", "enlacePerfil", "null", "fuente", "Oferta", "autor", c.get("nombre"),
                    "usuario", c.get("id"), "alto_media", "0", "ancho_media", "0", "latitud", c.get("latitud"),
                    "longitud", c.get("longitud"), "imagenPerfil", url(c.get("imagen"))));
        }
        return sb.toString();
    }

    /** The users' publications an admin has published, as feed items (events in the events' structure). */
    private String itemsPublicados(String tipo) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> x : t("publicacion")) {
            if (!x.get("tipo").equals(tipo) || !x.get("estado").equals("1")) continue;
            // The extra "," keeps split from dropping a lone coordinate pair. "41.1,2.2" gives
            // both values. "41.1" gives a single part, so both are "null". "41.1, " gives lon "",
            // which is later written as "null". An empty ubicacion gives no parts, so both are
            // "null".
            String[] ll = (x.get("ubicacion") + ",").split(",");
            String lat = ll.length > 1 && !ll[0].trim().isEmpty() ? ll[0].trim() : "null", lon = ll.length > 1 ? ll[1].trim() : "null";
            if (tipo.equals("evento")) {
                Map<String, String> u = buscar("usuario", "id", x.get("usuario"));
                // Events use the start day as pubDate when one was given, and fall back to the
                // publication time.
                sb.append(item("id", x.get("id"), "hash", x.get("hash"), "title", x.get("titulo"), "description", x.get("contenido"),
                        "pubDate", x.get("dia").isEmpty() ? x.get("fecha") : x.get("dia"), "finDate", x.get("fin").isEmpty() ? "null" : x.get("fin"), "publicacion", x.get("fecha"),
                        "image", url(x.get("imagen")), "alto_imagen", x.get("alto"), "ancho_imagen", x.get("ancho"), "usuario", x.get("autor"),
                        "imagen_usuario", u == null || u.get("img").isEmpty() ? "img/avatares/not-register.png" : u.get("img"),
                        "latitud", lat, "longitud", lon.isEmpty() ? "null" : lon, "link", x.get("link"), "enlace", x.get("link")));
            } else {
                // Notices and alerts use the general item shape. The source is "Autor" for alerts
                // and "Usuario" for notices.
                sb.append(item("id", x.get("id"), "hash", x.get("hash"), "title", x.get("titulo"), "description", x.get("contenido"),
                        "link", x.get("link"), "enlacePerfil", "null", "image", url(x.get("imagen")), "fuente", tipo.equals("aviso") ? "Autor" : "Usuario",
                        "pubDate", x.get("fecha"), "alto_imagen", x.get("alto"), "ancho_imagen", x.get("ancho"), "autor", x.get("autor"),
                        "usuario", x.get("usuario"), "enlace", "null", "alto_media", "0", "ancho_media", "0", "imagenPerfil", avatar(x),
                        "latitud", lat, "longitud", lon.isEmpty() ? "null" : lon, "comercio", "null", "ofertas", "0", "likes", "0",
                        "views", "0", "updated", "null", "init", "null", "dias", "0", "id_comercio", "null"));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- state helpers

    private List<Map<String, String>> t(String tabla) {
        // A table that was never filled is created empty, so any unknown name reads as no rows.
        return tablas.computeIfAbsent(tabla, k -> new ArrayList<>());
    }

    private Map<String, String> buscar(String tabla, String campo, String valor) {
        // An empty value never matches, so an empty parameter cannot hit a row whose field is
        // empty, such as a user whose device id migrar cleared. The first row in insertion order
        // wins.
        if (valor == null || valor.isEmpty()) return null;
        for (Map<String, String> r : t(tabla)) if (valor.equals(r.get(campo))) return r;
        return null;
    }

    private Map<String, String> nuevo(String tabla, String... kv) {
        int id = 0;
        // The new id is the highest existing id plus one, and 1 in an empty table. Deleting the
        // last row frees its id again: with ids 1, 2, 3, deleting 3 makes the next id 3.
        for (Map<String, String> r : t(tabla)) id = Math.max(id, Integer.parseInt(r.get("id")));
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(id + 1));
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        t(tabla).add(r);
        return r;
    }

    private Map<String, String> usuarioPorImei(String imei) {
        return buscar("usuario", "imei", imei);
    }

    private Map<String, String> dispositivo(String imei) {
        Map<String, String> d = buscar("dispositivo", "imei", imei);
        // Gets or creates the row. Even read-only actions such as get_range_notifications
        // therefore add a device row for a new id.
        return d != null ? d : nuevo("dispositivo", "imei", imei, "token", "", "notificaciones", "[]", "terminos", "[]");
    }

    private Map<String, String> publicacion(String tipo, String codigo, boolean porId) {
        for (Map<String, String> x : t("publicacion"))
            if (x.get("tipo").equals(tipo) && !codigo.isEmpty() && (codigo.equals(x.get("hash")) || (porId && codigo.equals(x.get("id")))))
                return x;
        return null;
    }

    /** Businesses the user owns or administers. */
    private List<Map<String, String>> negociosDe(Map<String, String> u) {
        List<Map<String, String>> out = new ArrayList<>();
        // An unresolved user gives an empty list, so callers can pass a lookup that failed and
        // simply see no businesses.
        if (u == null) return out;
        for (Map<String, String> c : t("comercio")) {
            boolean admin = c.get("propietario").equals(u.get("id"));
            for (Map<String, String> d : t("admin")) admin |= d.get("comercio").equals(c.get("id")) && d.get("usuario").equals(u.get("id"));
            if (admin) out.add(c);
        }
        return out;
    }

    private boolean planActivo(Map<String, String> c) {
        try {
            // The plan runs while today is strictly before its end date, so on the end date itself
            // it is already over. A missing or unparseable date, or a missing business, counts as
            // no plan.
            return LocalDate.now().isBefore(LocalDate.parse(planes.get(c.get("id")), DMY));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean activa(Map<String, String> o) {
        try {
            // An offer stays active on its expiry date itself and ends the day after, unlike
            // plans. A missing or bad date counts as inactive.
            return o.get("activa").equals("1") && !LocalDate.parse(o.get("caducidad"), DMY).isBefore(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    private int activas(Map<String, String> c) {
        int n = 0;
        for (Map<String, String> o : t("oferta")) if (o.get("comercio").equals(c.get("id")) && activa(o)) n++;
        return n;
    }

    private int solicitudes(Map<String, String> c) {
        int n = 0;
        // Only estado "pendiente" counts.
        for (Map<String, String> s : t("solicitud")) if (s.get("comercio").equals(c.get("id")) && s.get("estado").equals("pendiente")) n++;
        return n;
    }

    /** The business as info_commerce answers it, plus the names the shops JSON uses. */
    private Map<String, String> vistaComercio(Map<String, String> c) {
        Map<String, String> w = new LinkedHashMap<>();
        for (String k : new String[]{"id", "nombre", "telefono", "web", "descripcion", "direccion", "email", "img", "localidad", "cp",
                "ancho", "alto", "nombreTipo", "horario", "detalle", "facebook", "twitter", "instagram", "latitud", "longitud", "verificado"})
            w.put(k, k.equals("img") ? url(c.get("imagen")) : c.get(k));
        String tarifas = planActivo(c) ? "1" : "0";
        // Derived and repeated fields follow: favs repeats likes, initl repeats init, and tarifas
        // and hasTarifas both reflect the plan. tipos is the type name followed by ";".
        String[] resto = {"ofertas", String.valueOf(activas(c)), "tipos", c.get("nombreTipo") + ";", "solicitudes", String.valueOf(solicitudes(c)),
                "enlace", c.get("enlace"), "tarifas", tarifas, "destacado", c.get("destacado"), "likes", c.get("likes"),
                "views", c.get("views"), "updated", hoy(), "dias", dias(c.get("init")), "init", c.get("init"), "user", c.get("propietario"),
                "favs", c.get("likes"), "initl", c.get("init"), "updatedl", hoy(), "idComercio", c.get("id"), "nombreComercio", c.get("nombre"),
                "imagen", url(c.get("imagen")), "idTipo", c.get("idTipo"), "tipo", c.get("tipo"), "hasTarifas", tarifas, "hasLowCost", c.get("destacado")};
        for (int i = 0; i < resto.length; i += 2) w.put(resto[i], resto[i + 1]);
        return w;
    }

    private Map<String, String> vistaOferta(Map<String, String> o) {
        // The offer's business must exist, because its fields are read without a check.
        Map<String, String> c = buscar("comercio", "id", o.get("comercio")), w = new LinkedHashMap<>();
        String[] k = {"id", o.get("id"), "title", o.get("titulo"), "description", o.get("descripcion"), "comercio", c.get("nombre"),
                "idComercio", c.get("id"), "pubDate", o.get("inicio"), "modDate", o.get("modificacion"), "finDate", o.get("caducidad"),
                "nombreTipo", c.get("nombreTipo"), "nombreTipoFiltrado", c.get("tipo"), "idTipo", c.get("idTipo"),
                "imagen", sinImagen(url(o.get("imagen"))), "anchoImagen", o.get("ancho"), "altoImagen", o.get("alto"),
                "ofertas", String.valueOf(activas(c)), "enlace", o.get("enlace"), "link", o.get("enlace"), "views", o.get("views"),
                "updated", hoy(), "likes", o.get("likes"), "dias", dias(o.get("inicio")), "init", o.get("inicio"), "verificado", c.get("verificado")};
        for (int i = 0; i < k.length; i += 2) w.put(k[i], k[i + 1]);
        return w;
    }

    private void imagen(Map<String, String> r, String fichero) {
        // The uploaded file name is stored as the relative image path, and url() later prefixes
        // the server URL. The first two values from srv.medidas are stored as ancho and alto.
        int[] m = srv.medidas(fichero);
        r.put("imagen", fichero);
        r.put("ancho", String.valueOf(m[0]));
        r.put("alto", String.valueOf(m[1]));
    }

    private String avatar(Map<String, String> pub) {
        Map<String, String> u = buscar("usuario", "id", pub.get("usuario"));
        // Users without an image, and authors with no user, get the shared not-registered avatar.
        return url(u == null || u.get("img").isEmpty() ? "img/avatares/not-register.png" : u.get("img"));
    }

    private void cambio() {
        modComercios = LocalDateTime.now().format(FECHA_HORA);
    }

    private static void sumar(Map<String, String> r, String campo, int delta) {
        // The field must hold an integer, and the result never goes below 0: "0" with -1 stays
        // "0".
        r.put(campo, String.valueOf(Math.max(0, Integer.parseInt(r.get(campo)) + delta)));
    }

    /** The detail replies' image: "" when there is none. */
    private static String sinImagen(String url) {
        return url.equals("null") ? "" : url;
    }

    /** Absolute image URL on the stand-in, or "null". */
    private String url(String ruta) {
        if (ruta == null || ruta.isEmpty() || ruta.equals("null")) return "null";
        // Paths that already start with "http" are kept. Any other path gets srv.url() in front.
        return ruta.startsWith("http") ? ruta : srv.url() + ruta;
    }

    private static String hoy() {
        return LocalDate.now().format(DMY);
    }

    private static String dias(String desde) {
        try {
            // Days since the given date, but at least 1: a start of today or of yesterday gives
            // "1", and so does a future date. An unparseable date gives "0".
            return String.valueOf(Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(desde, DMY), LocalDate.now())));
        } catch (Exception e) {
            return "0";
        }
    }

    private static String capital(String s) {
        // Upper-cases only the first letter, for example "lunes" becomes "Lunes".
        return s.substring(0, 1).toUpperCase(ES) + s.substring(1);
    }

    private static List<String> lista(String s) {
        List<String> out = new ArrayList<>();
        // Items are trimmed and blank ones dropped, so "a, ,b" gives [a, b], and null gives an
        // empty list.
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static String v(Map<String, String> p, String k) {
        String s = p.get(k);
        return s == null ? "" : s;
    }

    private static String leer(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    private static List<Map<String, String>> items(String xml) {
        List<Map<String, String>> out = new ArrayList<>();
        Matcher it = ITEM.matcher(xml);
        while (it.find()) {
            Map<String, String> m = new LinkedHashMap<>();
            Matcher c = CAMPO.matcher(it.group(1));
            while (c.find()) m.put(c.group(1), c.group(2).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- output

    private static String item(String... kv) {
        StringBuilder sb = new StringBuilder("<item>");
        // Values are XML-escaped and null becomes "null". Names are written as given, so they must
        // be valid tag names.
        for (int i = 0; i < kv.length; i += 2) sb.append('<').append(kv[i]).append('>').append(xml(kv[i + 1])).append("</").append(kv[i]).append('>');
        return sb.append("</item>\n").toString();
    }

    static String obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // The arguments come in name/value pairs and must be even in number. A repeated name takes
        // the later value but keeps its first position.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return obj(m);
    }

    static String obj(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet())
            sb.append(sb.length() > 1 ? "," : "").append('"').append(js(e.getKey())).append("\":\"").append(js(e.getValue())).append('"');
        return sb.append('}').toString();
    }

    private static String arr(List<String> objetos) {
        return "[" + String.join(",", objetos) + "]";
    }

    static String js(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch == '\n') sb.append("\\n");
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    static String xml(String s) {
        // '&' is replaced first, so text that is already escaped is escaped again: "&lt;" becomes
        // "&amp;lt;". Quotes are left as they are, which is enough for element text.
        return s == null ? "null" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
