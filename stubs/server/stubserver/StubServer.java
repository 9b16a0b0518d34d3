/*
 * Stand-in for the app's remote JSON API (the real server can't be had here).
 * Serves every endpoint that api.GameDao calls, from the seed data in stubs/server/seed.json,
 * and keeps accounts, favourites, alerts, profile flags, push registrations and mails in memory.
 * Run: java -cp <test classpath> stubserver.StubServer [port] [seed.json]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    public static final int ALERT_LIMIT = 5;

    public static class Account {
        public String pwd;
        public final Set<Integer> favourites = new LinkedHashSet<>();
        public final List<JSONObject> alerts = new ArrayList<>();
        public final Map<String, Boolean> profile = new HashMap<>();
        public String pushToken;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Map<String, String>> mails = new ArrayList<>();
    /** The endpoints asked for, in order, each with its decoded query. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    public final JSONObject seed;
    public final List<JSONObject> games = new ArrayList<>();
    private final HttpServer http;
    private int nextAlertId = 1;

    public StubServer(int port, String seedPath) throws Exception {
        seed = (JSONObject) new JSONParser().parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        for (Object g : (JSONArray) seed.get("games")) {
            games.add((JSONObject) g);
        }
        for (Object a : (JSONArray) seed.get("accounts")) {
            JSONObject json = (JSONObject) a;
            Account account = new Account();
            account.pwd = json.get("pwd").toString();
            for (Object id : (JSONArray) json.get("favoritos")) {
                account.favourites.add(((Number) id).intValue());
            }
            JSONObject perfil = (JSONObject) json.get("perfil");
            for (Object key : perfil.keySet()) {
                account.profile.put(key.toString(), "1".equals(perfil.get(key).toString()));
            }
            accounts.put(json.get("usr").toString(), account);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL (scheme + host + port) that the app's server setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = new StubServer(port, args.length > 1 ? args[1] : "stubs/server/seed.json").start();
        System.out.println("Stub server on " + server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/img/")) {
            body = placeholderPng();
            type = "image/png";
        } else {
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            requests.add(endpoint + "?" + (ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery()));
            Object answer = answer(endpoint, q);
            body = String.valueOf(answer instanceof JSONObject ? ((JSONObject) answer).toJSONString() : answer)
                    .getBytes(StandardCharsets.UTF_8);
            if (!(answer instanceof JSONObject)) {
                type = "text/plain; charset=utf-8";
            }
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    synchronized Object answer(String endpoint, Map<String, String> q) {
        switch (endpoint) {
            case "valida_server":
                return "OK";
            case "valida_version":
                // the app is current unless the seed's version is newer than the one it sends
                return obj("status", intOf(q.get("version_code"), 0) >= intOf(String.valueOf(seed.get("version_code")), 0) ? "OK" : "UPDATE");
            case "noticias_portada":
                return obj("noticias", news(null));
            case "noticia":
                return obj("noticias", news(q.get("id")));
            case "get_ofertas":
                return obj("ofertas", offers(q.getOrDefault("template", ""), intOf(q.get("starts"), 0), intOf(q.get("limit"), 20)));
            case "promociones":
                return obj("promociones", seed.get("promociones"));
            case "tiendaslist":
                return obj("tiendas", seed.get("tiendas"));
            case "videosgame": {
                JSONObject game = gameBy("id", q.get("id"));
                JSONObject json = obj("status", "ok");
                json.put("videos", game != null && game.get("videos") != null ? game.get("videos") : new JSONArray());
                return json;
            }
            case "checkurl":
                return checkUrl(q.getOrDefault("url", ""));
            case "login":
                return auth(q) != null ? obj("status", true) : obj("error_auth", "1");
            case "login_facebook":
                return loginWithToken(q);
            case "register":
                return register(q);
            case "registrar_gcm": {
                Account account = auth(q);
                if (account != null) {
                    account.pushToken = q.get("regid");
                }
                return obj("status", "OK");
            }
            case "send_mail":
                return sendMail(q);
            case "mi_perfil": {
                Account account = auth(q);
                if (account == null) {
                    return obj("error_auth", "1");
                }
                JSONObject perfil = new JSONObject();
                for (String key : new String[]{"app", "web", "email"}) {
                    perfil.put(key, Boolean.TRUE.equals(account.profile.get(key)) ? "1" : "0");
                }
                return obj("perfil", perfil);
            }
            case "actualiza_perfil": {
                Account account = auth(q);
                if (account == null) {
                    return obj("error_auth", "1");
                }
                account.profile.put(q.get("tipo"), "1".equals(q.get("valor")));
                return obj("status", "OK");
            }
            case "eliminar_cuenta":
                if (auth(q) == null) {
                    return new JSONObject();
                }
                accounts.remove(q.get("usr"));
                return obj("status", "ok");
            case "change_favoritos": {
                Account account = auth(q);
                if (account == null) {
                    return obj("error_auth", "1");
                }
                int id = intOf(q.get("idJuego"), -1);
                boolean added = account.favourites.add(id);
                if (!added) {
                    account.favourites.remove(id);
                }
                return obj("status", added);
            }
            case "create_alerta":
                return createAlert(q);
            case "getAlertas":
            case "get_alertas_juego": {
                Account account = auth(q);
                if (account == null) {
                    return obj("error_auth", "1");
                }
                JSONArray list = new JSONArray();
                for (JSONObject alert : account.alerts) {
                    if (q.get("idJuego") == null || q.get("idJuego").equals(alert.get("id_juego").toString())) {
                        list.add(alert);
                    }
                }
                return obj("alertas", list);
            }
            case "remove_alerta": {
                Account account = auth(q);
                if (account == null) {
                    return obj("error_auth", "1");
                }
                String id = q.get("idAlerta");
                return obj("status", account.alerts.removeIf(a -> a.get("id_alerta").toString().equals(id)));
            }
            case "historico_precios": {
                JSONObject game = gameBy("id", q.get("idJuego"));
                JSONObject json = new JSONObject();
                if (game != null && game.get("historico") != null) {
                    JSONArray series = (JSONArray) game.get("historico");
                    json.put("datos", series);
                    json.put("mas_baratos", cheapest(series));
                }
                return json;
            }
            case "infogame":
            case "infogamebyean": {
                JSONObject game = endpoint.equals("infogame") ? gameBy("id", q.get("id")) : gameBy("ean", q.get("ean"));
                return game == null ? obj("error", "Juego no encontrado") : gameInfo(game, auth(q));
            }
            case "gamelist_autocompletar":
                return obj("juegos", suggestions(q));
            case "gamelist":
                return gameList(q);
            default:
                return obj("error", "Endpoint desconocido: " + endpoint);
        }
    }

    private Account auth(Map<String, String> q) {
        Account account = accounts.get(q.get("usr"));
        return account != null && account.pwd.equals(q.get("pwd")) ? account : null;
    }

    private JSONObject loginWithToken(Map<String, String> q) {
        String usr = q.get("usr");
        String token = q.get("token");
        if (usr == null || usr.equals("null") || token == null || token.isEmpty() || token.equals("null")) {
            return obj("error_auth", "1");
        }
        Account account = accounts.get(usr);
        if (account == null) {
            account = new Account();
            account.pwd = Integer.toHexString(token.hashCode()) + Long.toHexString(System.nanoTime());
            accounts.put(usr, account);
        }
        JSONObject json = obj("status", true);
        json.put("pwd", account.pwd);
        return json;
    }

    private JSONObject register(Map<String, String> q) {
        String usr = q.get("usr");
        String pwd = q.get("pwd");
        if (usr == null || usr.isEmpty() || usr.equals("null") || pwd == null || pwd.isEmpty() || pwd.equals("null")) {
            return msg("Faltan el usuario o la contraseña");
        }
        if (accounts.containsKey(usr)) {
            return msg("Ya existe una cuenta con ese correo");
        }
        Account account = new Account();
        account.pwd = pwd;
        accounts.put(usr, account);
        return obj("status", true);
    }

    private static JSONObject msg(String text) {
        JSONObject json = obj("status", false);
        json.put("msg", text);
        return json;
    }

    private JSONObject sendMail(Map<String, String> q) {
        Map<String, String> mail = new LinkedHashMap<>();
        for (String key : new String[]{"asunto", "consulta", "email", "nombre"}) {
            String value = q.get(key);
            String decoded = value == null ? "" : new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
            if (decoded.trim().isEmpty()) {
                JSONObject json = obj("status", "KO");
                json.put("text", "Falta el campo " + key);
                return json;
            }
            mail.put(key, decoded);
        }
        mails.add(mail);
        return obj("status", "OK");
    }

    private JSONObject createAlert(Map<String, String> q) {
        Account account = auth(q);
        if (account == null) {
            return obj("error_auth", "1");
        }
        if (account.alerts.size() >= ALERT_LIMIT) {
            return obj("error_count", "1");
        }
        JSONObject game = gameBy("id", q.get("idJuego"));
        if (game == null) {
            return obj("status", false);
        }
        String tipo = q.getOrDefault("tipo", "1");
        String condition;
        if (tipo.equals("1")) {
            condition = "Precio por debajo de <b>" + q.get("precio") + " " + q.getOrDefault("moneda", "EUR") + "</b>";
        } else if (tipo.equals("2")) {
            condition = "Disponible en el idioma <b>" + q.get("valorCondicion2") + "</b>";
        } else {
            condition = "Disponible en la tienda <b>" + q.get("valorCondicion2") + "</b>";
        }
        JSONObject alert = new JSONObject();
        alert.put("id_alerta", nextAlertId++);
        alert.put("tipo", tipo);
        alert.put("juego_titulo", game.get("nombre"));
        if (game.get("nombre_esp") != null) {
            alert.put("juego_titulo_esp", game.get("nombre_esp"));
        }
        alert.put("juego_plataforma", game.get("plataforma"));
        alert.put("juego_id_plataforma", game.get("id_plataforma"));
        alert.put("juego_edicion", game.get("edicion"));
        alert.put("id_juego", game.get("id"));
        alert.put("portada", "https://www.gamedeals.example/img/juegos/portadas/" + game.get("portada"));
        alert.put("texto", condition);
        if ("1".equals(q.get("incluirDigitales"))) {
            alert.put("extra", "Incluye versiones <i>digitales</i>");
        }
        account.alerts.add(alert);
        return obj("status", true);
    }

    private JSONObject checkUrl(String url) {
        JSONObject json = obj("status", "OK");
        String id = "";
        for (JSONObject game : games) {
            boolean match = url.equals(game.get("link"));
            for (Object store : list(game.get("tiendas"))) {
                match |= url.equals(((JSONObject) store).get("link"));
            }
            if (match) {
                id = game.get("id").toString();
                break;
            }
        }
        json.put("juegoid", id);
        return json;
    }

    private JSONArray news(String id) {
        JSONArray list = new JSONArray();
        for (Object n : (JSONArray) seed.get("noticias")) {
            JSONObject item = new JSONObject((JSONObject) n);
            if (id != null && !id.equals(item.get("id_noticia").toString())) {
                continue;
            }
            item.put("texto", b64(item.get("texto")));
            // the seed's pictures name the real host: this server serves them itself
            for (String key : new String[]{"imagen", "imagenXL"}) {
                if (item.get(key) != null) {
                    item.put(key, item.get(key).toString().replace("https://www.gamedeals.example", baseUrl()));
                }
            }
            list.add(item);
        }
        return list;
    }

    private JSONArray offers(String template, int from, int limit) {
        JSONArray list = new JSONArray();
        for (Object o : (JSONArray) seed.get("ofertas")) {
            if (template.isEmpty() || template.equalsIgnoreCase(((JSONObject) o).get("template").toString())) {
                list.add(o);
            }
        }
        return page(list, from, limit);
    }

    private static JSONArray page(List<?> all, int from, int count) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && out.size() < count; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JSONObject gameBy(String key, String value) {
        for (JSONObject game : games) {
            if (value != null && game.get(key) != null && value.equals(game.get(key).toString())) {
                return game;
            }
        }
        return null;
    }

    static float cheapestPrice(JSONObject game) {
        float best = Float.MAX_VALUE;
        for (Object store : list(game.get("tiendas"))) {
            best = Math.min(best, ((Number) ((JSONObject) store).get("precio_con_gastos")).floatValue());
        }
        return best;
    }

    private static JSONArray cheapest(JSONArray series) {
        JSONArray out = new JSONArray();
        for (Object s : series) {
            JSONObject best = null;
            for (Object p : (JSONArray) ((JSONObject) s).get("data")) {
                JSONObject point = (JSONObject) p;
                if (best == null || ((Number) point.get("precio")).doubleValue() < ((Number) best.get("precio")).doubleValue()) {
                    best = point;
                }
            }
            if (best != null) {
                JSONObject row = new JSONObject();
                row.put("tienda", best.get("tienda"));
                row.put("id_tienda", best.get("tienda").toString().toLowerCase());
                row.put("precio", best.get("precio"));
                row.put("fecha", best.get("fecha"));
                row.put("version", "España");
                out.add(row);
            }
        }
        return out;
    }

    private JSONArray versions(JSONObject game) {
        Map<String, JSONObject> byVersion = new LinkedHashMap<>();
        for (Object s : list(game.get("tiendas"))) {
            JSONObject store = (JSONObject) s;
            String id = store.get("id_version").toString();
            float price = ((Number) store.get("precio_con_gastos")).floatValue();
            JSONObject v = byVersion.get(id);
            if (v == null || price < ((Number) v.get("min_price_euros")).floatValue()) {
                v = new JSONObject();
                v.put("id_version", id);
                v.put("version", store.get("version"));
                v.put("min_price_euros", price);
                byVersion.put(id, v);
            }
        }
        for (Object l : list(game.get("idiomas"))) {
            JSONObject lang = (JSONObject) l;
            JSONObject v = byVersion.get(lang.get("id_version").toString());
            if (v != null && lang.get("idemsp") != null) {
                v.put("idemSP", lang.get("idemsp"));
            }
        }
        return new JSONArray() {{ addAll(byVersion.values()); }};
    }

    private JSONObject listItem(JSONObject game) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"id", "nombre", "nombre_esp", "edicion", "id_plataforma", "tipo", "portada", "portadaXL", "rebaja", "plataforma"}) {
            if (game.get(key) != null) {
                item.put(key, game.get(key));
            }
        }
        item.put("precio_mas_barato", cheapestPrice(game));
        item.put("extra_info", versions(game));
        return item;
    }

    private JSONObject gameInfo(JSONObject game, Account account) {
        JSONObject json = new JSONObject(game);
        for (String key : new String[]{"listas", "ean", "popularidad", "videos", "historico", "relacionados"}) {
            json.remove(key);
        }
        json.put("fav", account != null && account.favourites.contains(((Number) game.get("id")).intValue()));
        json.put("desc", b64(game.get("desc")));
        json.put("desc_ed", b64(game.get("desc_ed")));
        JSONArray stores = new JSONArray();
        for (Object s : list(game.get("tiendas"))) {
            JSONObject store = new JSONObject((JSONObject) s);
            JSONObject promo = (JSONObject) store.get("promo_aplicada");
            if (promo != null) {
                JSONObject wire = new JSONObject(promo);
                wire.put("titulo", b64(promo.get("titulo")));
                wire.put("texto", b64(promo.get("texto")));
                store.put("promo_aplicada", wire);
            }
            stores.add(store);
        }
        json.put("tiendas", stores);
        JSONArray related = new JSONArray();
        for (Object id : list(game.get("relacionados"))) {
            JSONObject other = gameBy("id", id.toString());
            if (other != null) {
                related.add(listItem(other));
            }
        }
        json.put("relacionados", related);
        json.put("extra_info", versions(game));
        return json;
    }

    private List<JSONObject> filtered(Map<String, String> q) {
        String platforms = q.getOrDefault("plataforma", "all");
        Set<String> wanted = new LinkedHashSet<>(List.of(platforms.split(",")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject game : games) {
            if (wanted.contains("all") || wanted.contains(game.get("id_plataforma").toString())) {
                out.add(game);
            }
        }
        return out;
    }

    static boolean matches(JSONObject game, String text) {
        String needle = text.trim().toLowerCase();
        return String.valueOf(game.get("nombre")).toLowerCase().contains(needle)
                || String.valueOf(game.get("nombre_esp")).toLowerCase().contains(needle);
    }

    private JSONArray suggestions(Map<String, String> q) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject game : filtered(q)) {
            if (matches(game, q.getOrDefault("q", ""))) {
                JSONObject item = new JSONObject();
                item.put("nombre", game.get("nombre"));
                if (game.get("nombre_esp") != null) {
                    item.put("nombre_esp", game.get("nombre_esp"));
                }
                JSONArray plats = new JSONArray();
                plats.add(game.get("id_plataforma"));
                item.put("plataformas", plats);
                found.add(item);
            }
        }
        int ipp = intOf(q.get("itemspage"), 10);
        return page(found, (intOf(q.get("page"), 1) - 1) * ipp, ipp);
    }

    private JSONObject gameList(Map<String, String> q) {
        String tipo = q.getOrDefault("tipo", "");
        Account account = auth(q);
        if (tipo.equals("mis_favoritos") && account == null) {
            return obj("error_auth", "1");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject game : filtered(q)) {
            boolean inList;
            if (tipo.equals("busqueda")) {
                inList = matches(game, q.getOrDefault("q", ""));
            } else if (tipo.equals("mis_favoritos")) {
                inList = account.favourites.contains(((Number) game.get("id")).intValue());
            } else {
                inList = list(game.get("listas")).contains(tipo);
            }
            float max = maxPrice(q.getOrDefault("filtro", ""));
            if (inList && cheapestPrice(game) < max) {
                found.add(game);
            }
        }
        found.sort(order(intOf(q.get("orden"), 0)));
        int ipp = intOf(q.get("itemspage"), 20);
        JSONArray juegos = new JSONArray();
        for (Object game : page(found, (intOf(q.get("page"), 1) - 1) * ipp, ipp)) {
            juegos.add(listItem((JSONObject) game));
        }
        return obj("juegos", juegos);
    }

    static float maxPrice(String filtro) {
        switch (filtro) {
            case "A": return 10f;
            case "B": return 20f;
            case "C": return 30f;
            default: return Float.MAX_VALUE;
        }
    }

    static Comparator<JSONObject> order(int orden) {
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(StubServer::cheapestPrice);
        Comparator<JSONObject> byName = Comparator.comparing(g -> g.get("nombre").toString().toLowerCase());
        Comparator<JSONObject> byDate = Comparator.comparing(g -> String.valueOf(g.get("fecha_lanzamiento")));
        switch (orden) {
            case 1: return byPrice;
            case 2: return byPrice.reversed();
            case 3: return byName;
            case 4: return byName.reversed();
            case 5: return byDate;
            case 6: return byDate.reversed();
            default: return Comparator.comparingLong((JSONObject g) -> ((Number) g.get("popularidad")).longValue()).reversed();
        }
    }

    private static List<?> list(Object value) {
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    private static int intOf(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String b64(Object text) {
        return Base64.getEncoder().encodeToString(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    /** A 32x32 grey PNG, written by hand, that stands for every image the server serves. */
    private static byte[] placeholderPng() throws IOException {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size * 3; x++) {
                raw[y * (1 + size * 3) + 1 + x] = (byte) 0x90;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
