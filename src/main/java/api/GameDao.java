/*
 * Talks to a JSON web service and maps its replies onto the app's model objects; every method here
 * is static. A call builds a GET URL under AppSettings.serverUrl with buildUrl and Param, fetches
 * it through executeRequest (OkHttp, up to three attempts, a currency cookie, masked logging),
 * parses it in requestJson, then copies fields out of the resulting JsonObject by key. Most
 * failures are recorded to Crashlytics and logged, not thrown: callers get an empty or partial
 * list, false, null, or an exception object returned as a value, so results typed Object must be
 * checked with instanceof. The network calls block the calling thread. Two static fields,
 * cachedStatus and cachedPromotions, keep a first successful answer for the rest of the process.
 */
package api;

import model.Dlc;
import model.Edition;
import model.GameDetail;
import model.GameEntry;
import model.GameSummary;
import model.GameVersion;
import model.NewsItem;
import model.Platform;
import model.Price;
import model.Review;
import model.Screenshot;
import model.Settings2;
import model.ShippingInfo;
import model.StoreLink;
import model.StoreListing;
import model.UserLibrary;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import util.AppSettings;
import util.AppUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import json.JsonArray;
import json.JsonObject;

import jsonparser.JsonParser;

import adapters.PriceFilter;
import adapters.SortOrder;

/**
 * Has no instance state, so every caller shares the two static caches below.
 */
public class GameDao {

    /**
     * Holds the raw "status" text of the first valida_version reply that parsed. Null means no
     * answer yet, so the next validateVersion call asks again. A non-OK status is cached as well,
     * and later calls then return false without a request.
     */
    private static String cachedStatus = null;
    /**
     * Null until getPromotions completes a full parse. After that the same list instance is handed
     * to every caller, so changing it changes what later calls return.
     */
    static List<StoreLink> cachedPromotions;

    /**
     * Sends only the language part of the locale: Locale("es", "ES") becomes locale=es. Each
     * object in the "noticias" array becomes one NewsItem. An exception partway through stops the
     * loop but keeps the items already added, so the caller may get a shorter list with no sign of
     * the error.
     */
    public static List<NewsItem> getNews(Locale locale) {
        List<NewsItem> ret = new ArrayList<>();
        String url = buildUrl("noticias_portada",
                new Param("locale", locale.getLanguage()));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            // If the "noticias" value is not an array, the cast throws ClassCastException, and the
            // catch returns the empty list.
            Object news = (JsonArray) json.get("noticias");
            Iterator it = ((JsonArray) news).iterator();

            while (it.hasNext()) {
                JsonObject actualItem = (JsonObject) it.next();

                NewsItem item = new NewsItem();
                // A non-integer "id_noticia" throws NumberFormatException, which ends parsing at
                // this item.
                item.newsId = Integer.parseInt(actualItem.get("id_noticia").toString());
                item.title = actualItem.get("titulo").toString();
                item.summary = actualItem.get("texto_portada").toString();
                item.imageUrl = actualItem.get("imagen").toString();
                // "imagenXL" is optional; url stays null when the key is absent.
                item.url = (actualItem.get("imagenXL") != null) ? actualItem.get("imagenXL").toString() : null;
                // The "fecha" value is stored in source and "link" in date; code that reads
                // NewsItem relies on this placement.
                item.source = actualItem.get("fecha").toString();
                item.date = actualItem.get("link").toString();

                // "texto" arrives Base64-encoded and is decoded as UTF-8 into category.
                // Base64.DEFAULT tolerates line breaks in the input. Malformed input throws
                // IllegalArgumentException, which drops this item and all later ones.
                if (actualItem.get("texto") != null) {
                    byte[] bytes = Base64.decode(actualItem.get("texto").toString(), Base64.DEFAULT);
                    item.category = new String(bytes, StandardCharsets.UTF_8);
                }
                ret.add(item);
            }

        } catch (Exception ex) {
            // The exception is reported and logged only. Nothing tells the caller whether the list
            // is complete.
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return ret;
    }

    /**
     * Pages through offers: from is sent as the offset "starts" and itemsPerPage as "limit".
     * "GENERAL" in any letter case is sent as an empty template, so getOffers(c, "general", 20,
     * 20) asks for template=&starts=20&limit=20. A null template throws NullPointerException here,
     * before the try, so the caller receives it.
     */
    public static List<Review> getOffers(Context context, String template, int from, int itemsPerPage) {
        List<Review> result = new ArrayList<>();

        String url = buildUrl("get_ofertas",
                new Param("template", (template.equalsIgnoreCase("GENERAL")) ? "" : template),
                new Param("starts", from),
                new Param("limit", itemsPerPage));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            // A missing or non-array "ofertas" makes the cast or the iterator call throw, and the
            // method returns the empty list.
            Iterator it = ((JsonArray) json.get("ofertas")).iterator();

            while (it.hasNext()) {
                JsonObject jsonOffer = (JsonObject) it.next();

                // Offer data is stored in Review fields by position, not by meaning: for example
                // "tienda" goes into date and "tsm" into source. The seven keys read without a
                // null check must be present; if one is missing, toString on null throws and
                // parsing stops at this offer.
                Review offer = new Review();
                offer.reviewId = Integer.parseInt(jsonOffer.get("idOferta").toString());
                offer.platform = jsonOffer.get("texto").toString();
                offer.author = jsonOffer.get("template").toString();
                offer.title = jsonOffer.get("url").toString();
                offer.body = jsonOffer.get("imagen").toString();
                offer.date = jsonOffer.get("tienda").toString();
                offer.source = jsonOffer.get("tsm").toString();
                // Optional keys are read only when present. When they are absent, the matching
                // Review fields keep whatever the Review constructor sets.
                if (jsonOffer.get("idMirobex") != null) {
                    offer.rating = Integer.parseInt(jsonOffer.get("idMirobex").toString());
                }
                if (jsonOffer.get("codigo") != null) {
                    offer.url = jsonOffer.get("codigo").toString();
                }
                if (jsonOffer.get("infodescuento") != null) {
                    offer.language = jsonOffer.get("infodescuento").toString();
                }
                if (jsonOffer.get("precio") != null) {
                    // Float.parseFloat accepts "19.99" but throws on "19,99", which ends the loop.
                    offer.score = Float.parseFloat(jsonOffer.get("precio").toString());
                }
                if (jsonOffer.get("precioAnt") != null) {
                    offer.averageScore = Float.parseFloat(jsonOffer.get("precioAnt").toString());
                }

                result.add(offer);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Fixed first page: offset 0, twenty offers.
     */
    public static List<Review> getDefaultOffers(Context context, String template) {

        return getOffers(context, template, 0, 20);
    }

    /**
     * A cache hit returns the stored list and sends no request. On a miss, the language comes from
     * AppSettings.getLocale(), not from a parameter, and include_fecha is always sent as 0.
     */
    public static List<StoreLink> getPromotions(Context context) {

        if (cachedPromotions != null) {
            return cachedPromotions;
        }

        List<StoreLink> result = new ArrayList<>();

        Locale locale = AppSettings.getLocale();
        String url = buildUrl("promociones",
                new Param("include_fecha", 0),
                new Param("locale", locale.getLanguage()));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            Iterator it = ((JsonArray) json.get("promociones")).iterator();

            while (it.hasNext()) {
                JsonObject jsonStore = (JsonObject) it.next();

                StoreLink store = new StoreLink();

                // The four keys up to "codigo" are optional. When present, "id_tienda" is stored
                // in price, "fecha_fin" in logo and "codigo" in note.
                if (jsonStore.get("tiendanombre") != null) {
                    store.name = jsonStore.get("tiendanombre").toString();
                }
                if (jsonStore.get("id_tienda") != null) {
                    store.price = jsonStore.get("id_tienda").toString();
                }
                if (jsonStore.get("fecha_fin") != null) {
                    store.logo = jsonStore.get("fecha_fin").toString();
                }
                if (jsonStore.get("codigo") != null) {
                    store.note = jsonStore.get("codigo").toString();
                }

                // "texto", "titular" and "link" are required. A promotion without one throws, and
                // the list built so far is returned but not cached.
                store.platform = jsonStore.get("texto").toString();
                store.icon = jsonStore.get("titular").toString();
                store.url = jsonStore.get("link").toString();

                result.add(store);
            }

            // Only a list that arrived is kept, so a failed request is tried again.
            cachedPromotions = result;
        } catch (Exception ex) {
            // After a failure the partial result is still returned to this caller, while the cache
            // stays null.
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Asks for the store list of one country and currency and returns one ShippingInfo per element
     * of "tiendas". The language part of the locale is sent, as in getNews.
     */
    public static List<ShippingInfo> getStores(String countryCode, String idMoneda, Locale locale) {
        List<ShippingInfo> result = new ArrayList<>();

        String url = buildUrl("tiendaslist",
                new Param("pais", countryCode),
                new Param("moneda", idMoneda),
                new Param("locale", locale.getLanguage()));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            Iterator it = ((JsonArray) json.get("tiendas")).iterator();

            while (it.hasNext()) {
                JsonObject jsonStore = (JsonObject) it.next();

                ShippingInfo store = new ShippingInfo();
                // The nine keys read here, plus "desc_gastos" and "desc_pago" below, are required;
                // the first missing one ends the loop. Their values are stored by position, so
                // "id_moneda" lands in phone and "version" in email.
                store.code = jsonStore.get("id").toString();
                store.name = jsonStore.get("nombre").toString();
                store.logo = jsonStore.get("pais").toString();
                store.description = jsonStore.get("id_pais").toString();
                store.url = jsonStore.get("link").toString();
                store.email = jsonStore.get("version").toString();
                store.address = jsonStore.get("id_version").toString();
                store.website = jsonStore.get("moneda").toString();
                store.phone = jsonStore.get("id_moneda").toString();

                // Shipping cost and free-shipping threshold are parsed only when present. For
                // example, "3.95" becomes 3.95f; otherwise the fields keep ShippingInfo's
                // defaults.
                Object gastos = jsonStore.get("gastos");
                if (gastos != null) {
                    store.unitPrice = Float.parseFloat(gastos.toString());
                }
                Object envioGratis = jsonStore.get("envio_gratis");
                if (envioGratis != null) {
                    store.freeShippingFrom = Float.parseFloat(envioGratis.toString());
                }
                Object texto = jsonStore.get("texto");
                if (texto != null) {
                    store.note = texto.toString();
                }
                store.footer = jsonStore.get("desc_gastos").toString();
                store.deliveryTime = jsonStore.get("desc_pago").toString();

                result.add(store);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns the videos listed for one game. It returns an empty list unless the reply's "status"
     * is exactly the lowercase text "ok": the equals check here is case-sensitive, so "OK" yields
     * no videos.
     */
    public static List<Platform> getGameVideos(int gameId) {
        List<Platform> resultList = new ArrayList<>();

        String url = buildUrl("videosgame",
                new Param("id", gameId));

        try {
            JsonObject json = (JsonObject) requestJson(url);

            // Boolean.valueOf boxes the comparison result, and the if unboxes it again; a missing
            // "status" throws before this point and lands in the catch.
            Boolean status = Boolean.valueOf(json.get("status").toString().equals("ok"));
            if (status) {
                JsonArray videos = (JsonArray) json.get("videos");
                for (Object video : videos) {
                    // Array elements that are not objects are skipped silently rather than failing
                    // the whole list.
                    if (video instanceof JsonObject) {
                        Platform resultItem = new Platform();
                        JsonObject videoItem = (JsonObject) video;
                        // Entries whose title is "None", in any letter case, are left out. A
                        // missing "title" throws and ends the loop.
                        if (!videoItem.get("title").toString().equalsIgnoreCase("None")) {
                            // The thumbnail URL is stored in name, the title in code and the video
                            // URL in iconUrl.
                            resultItem.name = videoItem.get("thumbnail").toString();
                            // Re-encodes the title with the default charset and decodes it as
                            // UTF-8. When the default charset is UTF-8, as on Android, the text
                            // comes out unchanged.
                            resultItem.code = new String(videoItem.get("title").toString().getBytes(), StandardCharsets.UTF_8);
                            resultItem.iconUrl = videoItem.get("video").toString();
                            resultList.add(resultItem);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return resultList;
    }

    /**
     * Maps an arbitrary URL to a game id. It returns an empty string when nothing matches or
     * anything fails, so callers test for "" rather than null.
     */
    public static String resolveGameId(String strUrl) {
        String gameId = "";
        try {
            // Follows 301 and 302 redirects first, so the id lookup sees the final address. The
            // result is trimmed and then fully percent-encoded, so x/y?z=1 is sent as
            // x%2Fy%3Fz%3D1. The request goes to a separate extension endpoint with tabid=1, not
            // to the path buildUrl produces.
            String nresUrl = resolveRedirects(strUrl);
            strUrl = AppSettings.serverUrl + "/json_extension_v1_0_20220122.php/checkurl?tabid=1&url=" + Uri.encode(nresUrl.trim());

            Log.d("MirobexDAO", "Obteniendo: " + strUrl);

            JsonObject json = (JsonObject) requestJson(strUrl);
            Log.d("MirobexDAO", "Obtenido contenido: " + json.toJsonString());

            // containsKey guards the toString call. Any letter case of "OK" is accepted, and
            // "juegoid" must then be present.
            if (json.containsKey("status") && "OK".equalsIgnoreCase(json.get("status").toString())) {
                gameId = json.get("juegoid").toString();
            }
        } catch (IOException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return gameId;
    }

    /**
     * Compares the raw body with "OK" without parsing it as JSON. A body of "ok" gives true, but "
     * OK\n" gives false because nothing trims it. A null body, returned after three non-2xx
     * replies, also gives false.
     */
    public static boolean checkServer() {

        boolean retorno = false;

        try {
            String url = buildUrl("valida_server");

            String json = executeRequest(url);

            retorno = "OK".equalsIgnoreCase(json);
        } catch (IOException ioe) {
            // Only IOException is caught here. A runtime exception from building or sending the
            // request still reaches the caller.
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }

        return retorno;
    }

    /**
     * Runs as an OkHttp interceptor inside every executeRequest call and adds a Cookie header of
     * Currency=EUR. addHeader appends, so a request that already had a Cookie header would carry
     * two.
     */
    private static Response applyCurrencyCookie(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder()
                .addHeader("Cookie", "Currency=EUR");

        return chain.proceed(builder.build());
    }

    /**
     * Returns Boolean status on a normal reply, or an IllegalAccessException instance returned as
     * a value (not thrown) when the server sends "error_auth" or anything fails. Callers must
     * check with instanceof before casting.
     */
    public static Object login(String appId, String password) {
        String url = buildUrl("login",
                new Param("usr", appId),
                new Param("pwd", password));

        Boolean status = Boolean.FALSE;
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                // Boolean.valueOf(String) is true only for "true" in any letter case. A status of
                // "1" or "ok" therefore means false, and a null JSON reply leaves the initial
                // FALSE.
                status = Boolean.valueOf(json.get("status").toString());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }

        return status;
    }

    /**
     * The array length tells the outcome: two elements, {Boolean status, String password}, after a
     * parsed reply, or one element holding an IllegalAccessException on an auth error or
     * exception. A missing "pwd" throws and so also produces the one-element form.
     */
    public static Object[] loginFacebook(String appId, String token) {
        String url = buildUrl("login_facebook",
                new Param("usr", appId),
                new Param("token", token));

        Boolean status = Boolean.FALSE;
        String password = null;
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null ) {
                if (json.containsKey("error_auth")) {
                    return new Object[] {new IllegalAccessException()};
                }
                status = Boolean.valueOf(json.get("status").toString());
                password = json.get("pwd").toString();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new Object[] {new IllegalAccessException()};
        }

        return new Object[] {status, password};
    }

    /**
     * Has three outcomes besides FALSE for a null reply: TRUE when status parses as true; an
     * IllegalArgumentException carrying the server's "msg" when it does not; and an
     * IllegalAccessException for "error_auth" or any exception. Every outcome is returned, none
     * thrown.
     */
    public static Object register(String appId, String password) {
        String url = buildUrl("register",
                new Param("usr", appId),
                new Param("pwd", password));

        Object resp = Boolean.FALSE;
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                Boolean status = Boolean.valueOf(json.get("status").toString());
                if (status) {
                    resp = Boolean.TRUE;
                } else {
                    resp = new IllegalArgumentException(json.get("msg").toString());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }

        return resp;
    }

    /**
     * Registers a push token for a user, and "fcm" is always sent as "true". The two notification
     * flags are forwarded as the strings given. Success needs status "OK" in any letter case,
     * unlike login, which parses status with Boolean.valueOf.
     */
    public static boolean registerGcm(String token, String id, String password, String generalNotif, String myAppsNotif) {
        String url = buildUrl("registrar_gcm",
                new Param("regid", token),
                new Param("usr", id),
                new Param("pwd", password),
                new Param("fcm", "true"),
                new Param("generales", generalNotif),
                new Param("alertas", myAppsNotif));

        boolean exito = false;
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                String status = json.get("status").toString();
                exito = "OK".equalsIgnoreCase(status);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
        }

        return exito;
    }

    /**
     * A null reply is treated like an auth failure and returns IllegalAccessException. Otherwise
     * the result is Boolean.valueOf of "status", so only "true" counts as removed.
     */
    public static Object removeAlert(String appId, String password, int id) {
        String url = buildUrl("remove_alerta",
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("idAlerta", id));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                return Boolean.valueOf(json.get("status").toString());
            } else {
                return new IllegalAccessException();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }
    }

    // Up to three attempts; the exception of the last failed attempt is rethrown
    private static String executeRequest(String url) throws IOException {
        // Builds a fresh OkHttpClient on each call, so connections are not pooled between
        // requests. The lambda wires applyCurrencyCookie into every attempt of this call.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().addInterceptor(chain -> applyCurrencyCookie(chain));
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect and write time out after 10 s and reads after 20 s. retryOnConnectionFailure
        // lets OkHttp retry some connection problems inside one attempt, apart from the
        // three-attempt loop below, and redirects are followed including between http and https.
        OkHttpClient client = clientBuilder.connectTimeout(10L, unit).writeTimeout(10L, unit).readTimeout(20L, unit)
                .retryOnConnectionFailure(true).followRedirects(true).followSslRedirects(true).build();

        // The URL is masked before it reaches both the debug log and the Crashlytics breadcrumb,
        // because buildUrl places pwd and token in the query string.
        Log.d("MirobexDAO", "A\u00f1adiendo request: " + hideSecrets(url));
        FirebaseCrashlytics.getInstance().log("A\u00f1adiendo request: " + hideSecrets(url));

        Request request = new Request.Builder().url(url).build();
        int retry = 1;
        String content = null;
        boolean received = false;
        // Stops at the first 2xx reply. For example, exception, then 503, then 200 returns the
        // third body. Three 500 replies end the loop with content still null and nothing thrown,
        // while exceptions on attempts one and two are swallowed and retried at once, with no
        // delay.
        while (!received && retry <= 3) {
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    received = true;
                    // The body has to be read into a string here, before the finally block closes
                    // the response and with it the body stream.
                    content = response.body().string();
                    Log.d("MirobexDAO", "Contenido obtenido: "
                            + hideSecrets(content.substring(0, Math.min(500, content.length()))));
                } else {
                    Log.e("MirobexDAO", "[retry=" + retry + "] Error en respuesta del servidor: ["
                            + response.code() + "] " + response.message());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("Excepci\u00f3n obteniendo [" + hideSecrets(url) + "]");
                // Only the third attempt's exception reaches the caller. Earlier ones leave just a
                // breadcrumb.
                if (retry == 3) {
                    throw e;
                }
            } finally {
                // Closes the response on every path. response stays null when execute itself
                // threw, hence the check.
                if (response != null) {
                    response.close();
                }
            }
            retry++;
        }
        return content;
    }

    // Masks passwords and tokens before the text is written to any log
    private static String hideSecrets(String text) {
        // Passes null through so callers can mask text that may be null without checking it first.
        if (text == null) {
            return null;
        }
        // The first pattern masks query-style values up to the next "&": "usr=a&pwd=s3cr&x=1"
        // becomes "usr=a&pwd=***&x=1", and token= is handled the same way. The second masks a JSON
        // string value: "pwd" : "abc" becomes "pwd":"***", which covers the password field in the
        // loginFacebook reply.
        return text.replaceAll("(pwd|token)=[^&]*", "$1=***")
                .replaceAll("\"pwd\"\\s*:\\s*\"[^\"]*\"", "\"pwd\":\"***\"");
    }

    /**
     * Subject, message and name are HTML-escaped first ("a<b" becomes "a&lt;b"); the email is not.
     * Each value is then Base64-encoded from its UTF-8 bytes without padding or line breaks, in
     * the URL-safe alphabet: "Hi" becomes "SGk". Because URL_SAFE uses - and _ instead of + and /,
     * Param's Uri.encode leaves the encoded text unchanged.
     */
    public static boolean sendMail(String asunto, String nombre, String email, String mensaje) {
        String url = buildUrl("send_mail",
                new Param("asunto", Base64.encodeToString(Html.escapeHtml(asunto).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)),
                new Param("consulta", Base64.encodeToString(Html.escapeHtml(mensaje).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)),
                new Param("email", Base64.encodeToString(email.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)),
                new Param("nombre", Base64.encodeToString(Html.escapeHtml(nombre).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)));
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                // Returns true only for status "OK" in any letter case. Any other status is logged
                // with the server's "text" and gives false, and a null reply or any exception also
                // gives false.
                if ("OK".equalsIgnoreCase(json.get("status").toString())) {
                    return true;
                } else {
                    Log.e("EMAIL", "Error enviando correo [1]: " + json.get("text").toString());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("EMAIL", "Error enviando correo: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Sends one boolean setting as "1" or "0" under the given field name. The reply is parsed but
     * not inspected, so the caller cannot tell whether the change was stored.
     */
    public static void updateProfile(String appId, String password, String field, boolean newValue) {

        Settings2 profile = new Settings2();

        String url = buildUrl("actualiza_perfil",
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("tipo", field),
                new Param("valor", (newValue) ? "1" : "0"));

        try {
            requestJson(url);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }
    }

    /**
     * Only the first call that gets a parsed reply sends a request. Later calls reuse the cached
     * status whatever versionName and versionCode they pass. With a cached "OK" every call returns
     * true; with any other cached text every call returns false.
     */
    public static boolean validateVersion(String versionName, int versionCode) {
        if (cachedStatus == null) {

            String url = buildUrl("valida_version",
                    new Param("version_name", versionName),
                    new Param("version_code", versionCode));

            try {
                JsonObject json = (JsonObject) requestJson(url);
                // A null reply or an exception returns false without caching, so the next call
                // asks the server again.
                if (json == null) {
                    return false;
                }
                cachedStatus = json.get("status").toString();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.e("JMP_DAO", "Exception: " + ex.getMessage());
                return false;
            }
        }

        return "OK".equalsIgnoreCase(cachedStatus);
    }

    /**
     * Arguments are sent under the server's keys in this order: email goes out as "tipo", the int
     * app as "precio", and priceAlert as "valorCondicion2". The result is IllegalAccessException
     * for "error_auth", a null reply or any exception; IllegalStateException when the reply has
     * "error_count"; and otherwise Boolean.valueOf of "status".
     */
    public static Object createAlert(String email, int app, String priceAlert, boolean includeKeys, String appId, String password, String idPais, String idMoneda, int gameId) {
        String url = buildUrl("create_alerta",
                new Param("idJuego", gameId),
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("tipo", email),
                new Param("incluirDigitales", (includeKeys) ? "1" : "0"),
                new Param("precio", app),
                new Param("valorCondicion2", priceAlert),
                new Param("idPais", idPais),
                new Param("moneda", idMoneda));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                if (json.containsKey("error_count")) {
                    return new IllegalStateException();
                }
                return Boolean.valueOf(json.get("status").toString());
            } else {
                return new IllegalAccessException();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }
    }

    /**
     * Sends one game id with the user credentials. The result is Boolean.valueOf of "status" on a
     * normal reply and IllegalAccessException for "error_auth", a null reply or an exception.
     */
    public static Object changeFavorite(String appId, String password, int gameId) {
        String url = buildUrl("change_favoritos",
                new Param("idJuego", gameId),
                new Param("usr", appId),
                new Param("pwd", password));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                return Boolean.valueOf(json.get("status").toString());
            } else {
                return new IllegalAccessException();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }
    }

    /**
     * Produces serverUrl + "/json3.php/" + format, then the parameters joined with "&". For
     * example, buildUrl("noticia", new Param("id", 5)) gives serverUrl +
     * "/json3.php/noticia?id=5". With no parameters the "?" is left out, and joining the empty
     * array adds nothing. Keys are not encoded, values are (see Param), and order follows the
     * arguments.
     */
    public static String buildUrl(String format, Param... params) {
        String url = AppSettings.serverUrl + "/json3.php";

        StringBuilder builder = new StringBuilder(url);
        builder.append("/").append(format);

        if (params != null && params.length > 0) {
            builder.append("?");
        }
        builder.append(TextUtils.join("&", params));

        return builder.toString();
    }

    /**
     * json.size() > 0 keeps an empty reply object from reaching get("status"). Success needs
     * status "ok" in any letter case, and every failure path gives false.
     */
    public static boolean deleteAccount(String email, String password) {
        String url = buildUrl("eliminar_cuenta",
                new Param("usr", email),
                new Param("pwd", password));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null && json.size() > 0) {
                return Boolean.valueOf(json.get("status").toString().equalsIgnoreCase("ok"));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Returns a List of GameEntry or an IllegalAccessException. Here any exception, including one
     * malformed alert, also becomes IllegalAccessException, so a parse error looks the same to
     * callers as a rejected login.
     */
    public static Object getAlerts(String appId, String password, String idPais, String idMoneda) {
        String url = buildUrl("getAlertas",
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("idPais", idPais),
                new Param("moneda", idMoneda));

        List<GameEntry> resultList = new ArrayList<>();
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                // No null check here: a reply without "alertas" throws inside the iterator call
                // and so returns IllegalAccessException, whereas getGameAlerts returns an empty
                // list in that case.
                JsonArray alerts = (JsonArray) json.get("alertas");
                Iterator it = alerts.iterator();
                while (it.hasNext()) {
                    JsonObject actualItem = (JsonObject) it.next();
                    GameEntry item = new GameEntry();
                    // The alert id is stored in gameId, and the game id ("id_juego") is parsed
                    // into year. Both must be integers, or the whole call fails.
                    item.gameId = Integer.parseInt(actualItem.get("id_alerta").toString());
                    item.title = actualItem.get("juego_titulo").toString();
                    // Optional keys become "" rather than null here, so the UI can show them
                    // without null checks.
                    item.url = (actualItem.get("juego_titulo_esp") != null) ? actualItem.get("juego_titulo_esp").toString() : "";
                    item.subtitle = actualItem.get("juego_plataforma").toString();
                    item.publisher = actualItem.get("juego_id_plataforma").toString();
                    item.developer = (actualItem.get("juego_edicion") != null) ? actualItem.get("juego_edicion").toString() : "";
                    item.year = Integer.parseInt(actualItem.get("id_juego").toString());
                    item.imageUrl = actualItem.get("portada").toString();
                    item.genre = actualItem.get("texto").toString();
                    item.rating = (actualItem.get("extra") != null) ? actualItem.get("extra").toString() : "";

                    resultList.add(item);
                }

                return resultList;
            } else {
                return new IllegalAccessException();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }
    }

    /**
     * Maps the same alert fields as getAlerts but for one game, without the optional
     * "juego_titulo_esp". The same failure mapping to IllegalAccessException applies.
     */
    public static Object getGameAlerts(String appId, String password, int gameId) {
        String url = buildUrl("get_alertas_juego",
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("idJuego", gameId));

        List<GameEntry> resultList = new ArrayList<>();
        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json != null) {
                if (json.containsKey("error_auth")) {
                    return new IllegalAccessException();
                }
                JsonArray alerts = (JsonArray) json.get("alertas");
                // An absent "alertas" array yields an empty list rather than an error.
                if (alerts != null) {
                    Iterator it = alerts.iterator();
                    while (it.hasNext()) {
                        JsonObject actualItem = (JsonObject) it.next();
                        GameEntry item = new GameEntry();
                        item.gameId = Integer.parseInt(actualItem.get("id_alerta").toString());
                        item.title = actualItem.get("juego_titulo").toString();
                        item.subtitle = actualItem.get("juego_plataforma").toString();
                        item.publisher = actualItem.get("juego_id_plataforma").toString();
                        item.developer = (actualItem.get("juego_edicion") != null) ? actualItem.get("juego_edicion").toString() : "";
                        item.year = Integer.parseInt(actualItem.get("id_juego").toString());
                        item.imageUrl = actualItem.get("portada").toString();
                        item.genre = actualItem.get("texto").toString();
                        item.rating = (actualItem.get("extra") != null) ? actualItem.get("extra").toString() : "";

                        resultList.add(item);
                    }
                }

                return resultList;
            } else {
                return new IllegalAccessException();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP_DAO", "Exception: " + ex.getMessage());
            return new IllegalAccessException();
        }
    }

    /**
     * Follows 301 and 302 responses one hop at a time with HttpURLConnection, recursing on the
     * Location header. For example, A 301 to B, and B 302 to C, where C answers 200, returns C.
     * Other 3xx codes such as 307 are returned as they stand, and when an IOException occurs the
     * URL reached so far is returned, and nothing is thrown.
     */
    private static String resolveRedirects(String strUrl) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Automatic following is turned off so that each redirect response code can be read
            // here.
            con.setInstanceFollowRedirects(false);
            con.connect();
            // For a status of 400 or above, getInputStream throws IOException, so a broken link
            // falls to the catch and the unresolved URL is returned.
            con.getInputStream();

            if (con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || con.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                strUrl = con.getHeaderField("Location");
                // Disconnects before recursing so this hop's connection is released before the
                // next one opens.
                con.disconnect();
                strUrl = resolveRedirects(strUrl);
            }
            con.disconnect();

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return strUrl;
    }

    /**
     * Only the game id goes into the request; the other four arguments are not sent. The result
     * holds one PurchaseDay per "datos" entry, each with charges from its "data" array, plus one
     * Purchase per "mas_baratos" entry. It is never null, but after a failure it may be partly
     * filled.
     */
    public static UserLibrary getPriceHistory(int gameId, String code, String idMoneda, String appId, String password) {
        String url = buildUrl("historico_precios",
                new Param("idJuego", gameId));

        UserLibrary result = new UserLibrary();

        try {

            JsonObject json = (JsonObject) requestJson(url);

            if (json != null && json.size() > 0) {
                Object datos = json.get("datos");
                // The instanceof test also rules out null, so a missing or non-array "datos" skips
                // the history and still parses "mas_baratos".
                if (datos != null && datos instanceof JsonArray) {
                    Iterator datosIt = ((JsonArray) datos).iterator();
                    while (datosIt.hasNext()) {
                        Object obj = datosIt.next();
                        // Non-object entries are skipped, both here and in the inner loop. A
                        // "data" value that is not an array throws and ends the whole parse.
                        if (obj instanceof JsonObject) {
                            UserLibrary.PurchaseDay day = new UserLibrary.PurchaseDay();
                            day.charges = new ArrayList<>();
                            day.label = ((JsonObject) obj).get("label").toString();
                            Iterator it2 = ((JsonArray) ((JsonObject) obj).get("data")).iterator();

                            while (it2.hasNext()) {
                                obj = it2.next();
                                if (obj instanceof JsonObject) {
                                    JsonObject item = (JsonObject) obj;
                                    UserLibrary.Charge charge = new UserLibrary.Charge();
                                    charge.amount = Double.parseDouble(item.get("precio").toString());
                                    // "fecha" must be a whole number of milliseconds since the
                                    // epoch, which is what Date(long) expects. A decimal value
                                    // throws NumberFormatException.
                                    charge.date = new Date(Long.parseLong(item.get("fecha").toString()));
                                    charge.note = item.get("tienda").toString();


                                    day.charges.add(charge);
                                }
                            }

                            // Each PurchaseDay is added to result.games, which therefore holds
                            // price-history series, not games.
                            result.games.add(day);
                        }
                    }
                }

                Object masBaratos = json.get("mas_baratos");
                // Unlike the "datos" loop, elements here are cast to JsonObject without a check. A
                // non-object element throws and stops parsing, keeping the purchases added so far.
                if (masBaratos != null && masBaratos instanceof JsonArray) {
                    Iterator it = ((JsonArray) masBaratos).iterator();
                    while (it.hasNext()) {
                        Object cheapest = it.next();
                        UserLibrary.Purchase purchase = new UserLibrary.Purchase();

                        purchase.title = ((JsonObject) cheapest).get("tienda").toString();
                        purchase.store = ((JsonObject) cheapest).get("id_tienda").toString();
                        purchase.amount = Double.parseDouble(((JsonObject) cheapest).get("precio").toString());
                        purchase.date = new Date(Long.parseLong(((JsonObject) cheapest).get("fecha").toString()));
                        purchase.receipt = ((JsonObject) cheapest).get("version").toString();

                        result.purchases.add(purchase);
                    }
                }

            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.d("JMP-HTTP", "Error obteniendo datos: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Runs executeRequest and parses its body with a new JsonParser. The result is typed Object,
     * and each caller casts it; a top-level array would make that cast throw ClassCastException,
     * which the callers' catch blocks absorb.
     */
    private static Object requestJson(String url) throws Exception {
        return new JsonParser().parse(executeRequest(url));
    }

    /**
     * Looks a game up by numeric id; the null EAN selects the "infogame" request in fetchGameInfo.
     */
    public static GameDetail getGameInfo(int id, String pais, String moneda, String email, String password) {

        return fetchGameInfo(null, id, pais, moneda, email, password);
    }

    /**
     * Builds either the "infogame" request from id or, when ean is non-null, the "infogamebyean"
     * request, which ignores id. It returns null when the reply has an "error" key or when the
     * request fails before the game object exists. Each per-item loop (stores, editions, related
     * items, versions) drops only a bad entry. A failure anywhere else returns the game filled up
     * to that point.
     */
    private static GameDetail fetchGameInfo(String ean, int id, String pais, String moneda, String email, String password) {
        String url;

        if (ean == null) {
            url = buildUrl("infogame",
                    new Param("id", id),
                    new Param("usr", email),
                    new Param("pwd", password),
                    new Param("pais", pais),
                    new Param("moneda", moneda));
        } else {
            url = buildUrl("infogamebyean",
                    new Param("ean", ean),
                    new Param("usr", email),
                    new Param("pwd", password),
                    new Param("pais", pais),
                    new Param("moneda", moneda));
        }

        // On an unexpected error the partially filled game is returned
        GameDetail game = null;
        try {
            JsonObject json = (JsonObject) requestJson(url);

            // A null reply throws here, and the catch returns game while it is still null.
            if (json.get("error") != null) {
                Log.i("JMP-HTTP", json.get("error").toString());
                return null;
            }

            game = new GameDetail();
            // "id", "nombre" and "tipo" are required. The following optional keys are copied only
            // when present, each into a fixed GameDetail field, for example "distribuidora" into
            // shortDescription.
            game.gameId = Integer.parseInt(json.get("id").toString());
            game.title = json.get("nombre").toString();
            game.format = json.get("tipo").toString();
            Object edicion = json.get("edicion");
            if (edicion != null) {
                game.originalTitle = edicion.toString();
            }
            Object nameEsp = json.get("nombre_esp");
            if (nameEsp != null) {
                game.coverUrl = nameEsp.toString();
            }
            Object distribuidora = json.get("distribuidora");
            if (distribuidora != null) {
                game.shortDescription = distribuidora.toString();
            }
            Object desarrolladora = json.get("desarrolladora");
            if (desarrolladora != null) {
                game.videoUrl = desarrolladora.toString();
            }
            Object ratingText = json.get("rating_text");
            if (ratingText != null) {
                game.extraInfo = ratingText.toString();
            }
            Object rating = json.get("rating");
            if (rating != null) {
                game.platform = rating.toString();
            }
            Object fecha_lanzamiento = json.get("fecha_lanzamiento");
            if (fecha_lanzamiento != null) {
                game.languages = fecha_lanzamiento.toString();
            }
            Object consola = json.get("consola");
            if (consola != null) {
                // Boolean.valueOf gives true only for "true" in any letter case, so a value of "1"
                // sets preorder to false; the same holds for exclusive below.
                game.preorder = Boolean.valueOf(consola.toString());
            }
            Object accesorio = json.get("accesorio");
            if (accesorio != null) {
                game.exclusive = Boolean.valueOf(accesorio.toString());
            }
            Object dataConsola = json.get("datos_consola");
            if (dataConsola != null) {
                // Bonus is an inner class created through game, so each Bonus is tied to the
                // GameDetail it belongs to.
                GameDetail.Bonus bonus = game.new Bonus();
                Object modelo = ((JsonObject) dataConsola).get("modelo");
                if (modelo != null) {
                    bonus.name = modelo.toString();
                }
                Object disco = ((JsonObject) dataConsola).get("disco_duro");
                if (disco != null) {
                    bonus.logo = disco.toString();
                }
                Object extras = ((JsonObject) dataConsola).get("extras");
                if (extras != null) {
                    bonus.note = extras.toString();
                }
                Object mandos = ((JsonObject) dataConsola).get("mandos");
                if (mandos != null) {
                    bonus.url = mandos.toString();
                }
                game.bonus = bonus;
            }
            // Each genre takes its "es_ES" text, then "en_EN", else "". The tags array therefore
            // has one slot per genre object: [{"en_EN":"Action"}, {}] becomes ["Action", ""].
            Object generos = json.get("generos");
            if (generos != null) {
                List<String> generosList = new ArrayList();
                Iterator itGeneros = ((JsonArray) generos).iterator();
                while (itGeneros.hasNext()) {
                    JsonObject genero = (JsonObject) itGeneros.next();
                    String value = "";
                    if (genero.get("es_ES") != null) {
                        value = genero.get("es_ES").toString();
                    } else {
                        if (genero.get("en_EN") != null) {
                            value = genero.get("en_EN").toString();
                        }
                    }
                    generosList.add(value);
                }

                game.tags = generosList.toArray(new String[0]);
            }
            // These keys are required; a missing one ends parsing here and returns the partly
            // built game.
            game.description = json.get("id_plataforma").toString();
            game.publisher = json.get("plataforma").toString();
            game.thumbnail = json.get("link").toString();
            game.available = Boolean.valueOf(json.get("fav").toString());
            // The two large image paths are relative and are prefixed with serverUrl here.
            game.developer = AppSettings.serverUrl + json.get("img_xxl").toString();
            game.releaseDate = AppSettings.serverUrl + json.get("img_xxxl").toString();
            game.region = json.get("img_fondo").toString().replace("http:", "https:");
            // "desc" and "desc_ed" arrive Base64-encoded and are decoded as UTF-8 text.
            byte[] bytesAdult = Base64.decode(json.get("desc").toString(), Base64.DEFAULT);
            game.ageRating = new String(bytesAdult, StandardCharsets.UTF_8);
            byte[] bytesPageUrl = Base64.decode(json.get("desc_ed").toString(), Base64.DEFAULT);
            game.pageUrl = new String(bytesPageUrl, StandardCharsets.UTF_8);
            game.editions = new ArrayList();
            Object ediciones = json.get("idiomas");
            if (ediciones != null) {
                // These items have no try of their own, unlike the loops that follow, so one
                // malformed entry, for example a non-integer "regionfree", stops the whole parse
                // and returns the game built so far.
                Iterator itEdiciones = ((JsonArray) ediciones).iterator();
                if (ediciones != null && ((JsonArray) ediciones).size() > 0) {
                    while (itEdiciones.hasNext()) {
                        JsonObject edicionTR = (JsonObject) itEdiciones.next();
                        Edition lang = new Edition();
                        lang.subtitle = edicionTR.get("id_version").toString();
                        lang.title = edicionTR.get("version").toString();
                        lang.imageUrl = edicionTR.get("sound").toString();
                        lang.description = edicionTR.get("text").toString();
                        lang.releaseStatus = Integer.parseInt(edicionTR.get("regionfree").toString());
                        lang.region = edicionTR.get("desc").toString();
                        Object desde = edicionTR.get("idemsp");
                        if (desde != null) {
                            lang.year = Integer.parseInt(desde.toString());
                        }

                        game.editions.add(lang);
                    }
                }
            }
            game.stores = new ArrayList();
            Object tiendas = json.get("tiendas");
            // Each store is parsed inside its own try, so one malformed store is logged and
            // skipped while the others are kept.
            if (tiendas != null && ((JsonArray) tiendas).size() > 0) {
                Iterator itTiendas;
                for (itTiendas = ((JsonArray) tiendas).iterator(); itTiendas.hasNext(); ) {
                    try {
                        JsonObject store = (JsonObject) itTiendas.next();

                        StoreListing storeItem = new StoreListing();
                        storeItem.imageUrl = store.get("tienda_id").toString();
                        storeItem.store = store.get("tienda").toString();
                        storeItem.version = store.get("version").toString();
                        storeItem.countryCode = store.get("id_version").toString();
                        storeItem.availability = store.get("disponibilidad").toString();
                        // Only the exact text "1" sets featured; "0", "true" or anything else
                        // leaves it false.
                        storeItem.featured = store.get("descargable").toString().equals("1");
                        storeItem.url = store.get("link").toString();
                        storeItem.availabilityStatus = Integer.parseInt(store.get("disponible").toString());
                        // The three prices must parse as floats; a bad one drops this store
                        // through the inner catch.
                        storeItem.price = Float.parseFloat(store.get("precio_sin_gastos").toString());
                        storeItem.shipping = Float.parseFloat(store.get("gastos_envio").toString());
                        storeItem.totalPrice = Float.parseFloat(store.get("precio_con_gastos").toString());
                        // Each listing copies the game's title and edition text. edition is null
                        // when the reply had no "edicion".
                        storeItem.extra = game.title;
                        storeItem.edition = game.originalTitle;

                        // Without "promo_aplicada" the listing's promotion is set to null
                        // explicitly. Otherwise its title and HTML are decoded from Base64, and
                        // "codigo" is optional.
                        Object pAplicada = store.get("promo_aplicada");
                        if (pAplicada == null) {
                            storeItem.promotion = null;
                        } else {
                            StoreListing.Promotion promo = new StoreListing.Promotion();
                            byte[] bytesTitle = Base64.decode(((JsonObject) pAplicada).get("titulo").toString(), Base64.DEFAULT);
                            promo.title = new String(bytesTitle, StandardCharsets.UTF_8);
                            byte[] bytesHtml = Base64.decode(((JsonObject) pAplicada).get("texto").toString(), Base64.DEFAULT);
                            promo.html = new String(bytesHtml, StandardCharsets.UTF_8);
                            promo.code = ((JsonObject) pAplicada).get("codigo") != null ? ((JsonObject) pAplicada).get("codigo").toString() : null;

                            storeItem.promotion = promo;
                        }

                        // Extras are built only when "saldo" is present. Each image path is
                        // prefixed with serverUrl, and a bad entry throws into the per-store
                        // catch, which drops the whole store, not just that extra.
                        Object saldo = store.get("saldo");
                        if (saldo != null) {
                            storeItem.extras = new ArrayList();
                            Iterator itSaldo = ((JsonArray) saldo).iterator();
                            while (itSaldo.hasNext()) {
                                JsonObject saldoItem = (JsonObject) itSaldo.next();
                                Dlc dlcItem = new Dlc();
                                dlcItem.name = saldoItem.get("texto").toString();
                                dlcItem.dlcId = Integer.parseInt(saldoItem.get("id").toString());
                                dlcItem.releaseDate = AppSettings.serverUrl + saldoItem.get("imagen").toString();
                                dlcItem.price = Float.parseFloat(saldoItem.get("precio").toString());

                                storeItem.extras.add(dlcItem);
                            }
                        }

                        game.stores.add(storeItem);
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.e("TEST", "Exception: " + ex.getMessage());
                    }
                }
            }
            // Both prices start as null and are filled only from a non-empty "mc" object. Each of
            // the two Price objects takes its amount, count and two color strings from the keys
            // ending in "critica" or "usuarios".
            game.currentPrice = null;
            game.originalPrice = null;
            // A "mc" value that is not an object throws ClassCastException, which ends parsing in
            // the outer catch.
            JsonObject mejorCombo = (JsonObject) json.get("mc");
            if (mejorCombo != null && !mejorCombo.isEmpty()) {
                game.currentPrice = new Price();
                game.originalPrice = new Price();
                game.currentPrice.amount = Float.parseFloat(mejorCombo.get("critica").toString());
                game.originalPrice.amount = Float.parseFloat(mejorCombo.get("usuarios").toString());
                game.currentPrice.discountPercent = Integer.parseInt(mejorCombo.get("num_critica").toString());
                game.originalPrice.discountPercent = Integer.parseInt(mejorCombo.get("num_usuarios").toString());
                game.currentPrice.currency = mejorCombo.get("color_bkg_critica").toString();
                game.originalPrice.currency = mejorCombo.get("color_bkg_usuarios").toString();
                game.currentPrice.label = mejorCombo.get("color_txt_critica").toString();
                game.originalPrice.label = mejorCombo.get("color_txt_usuarios").toString();
            }
            // Builds up to four slides in fixed order: main, extras, complete, all. Each is added
            // only when both its image and its title are present. If none qualify, screenshots is
            // not assigned and keeps GameDetail's default.
            Object hl = json.get("hl");
            if (hl != null) {
                List<Screenshot> imagesList = new ArrayList();
                Object mainImage = ((JsonObject) hl).get("main");
                Object mainTitle = ((JsonObject) hl).get("main_title");
                if (mainImage != null && mainTitle != null) {
                    Screenshot slideItem = new Screenshot();
                    slideItem.caption = mainTitle.toString();
                    slideItem.url = mainImage.toString();
                    imagesList.add(slideItem);
                }

                Object extrasImage = ((JsonObject) hl).get("extras");
                Object extrasTitle = ((JsonObject) hl).get("extras_title");
                if (extrasImage != null && extrasTitle != null) {
                    Screenshot slideItem = new Screenshot();
                    slideItem.caption = extrasTitle.toString();
                    slideItem.url = extrasImage.toString();
                    imagesList.add(slideItem);
                }

                Object completeImage = ((JsonObject) hl).get("complete");
                Object completeTitle = ((JsonObject) hl).get("complete_title");
                if (completeImage != null && completeTitle != null) {
                    Screenshot slideItem = new Screenshot();
                    slideItem.caption = completeTitle.toString();
                    slideItem.url = completeImage.toString();
                    imagesList.add(slideItem);
                }

                Object allImage = ((JsonObject) hl).get("all");
                Object allTitle = ((JsonObject) hl).get("all_title");
                if (allImage != null && allTitle != null) {
                    Screenshot slideItem = new Screenshot();
                    slideItem.caption = allTitle.toString();
                    slideItem.url = allImage.toString();
                    imagesList.add(slideItem);
                }

                if (!imagesList.isEmpty()) {
                    game.screenshots = imagesList;
                }
            }
            // For each related edition, the cover folder depends on "id_plataforma": "BLURAY" in
            // any letter case uses /img/blurays/portadas/, any other value /img/juegos/portadas/.
            // So "BLURAY" with portada "x.jpg" gives serverUrl + "/img/blurays/portadas/x.jpg".
            game.offers = new ArrayList();
            Object ediciones2 = json.get("ediciones");
            if (ediciones2 != null && ((JsonArray) ediciones2).size() > 0) {
                Iterator itEdiciones2;
                for (itEdiciones2 = ((JsonArray) ediciones2).iterator(); itEdiciones2.hasNext(); ) {
                    try {
                        JsonObject edicionTR = (JsonObject) itEdiciones2.next();
                        Dlc offer = new Dlc();
                        offer.dlcId = Integer.parseInt(edicionTR.get("id").toString());
                        offer.name = edicionTR.get("nombre").toString();
                        String url1 = (edicionTR.get("nombre_esp") != null) ? edicionTR.get("nombre_esp").toString() : "";
                        offer.url = url1;
                        // description holds "id_plataforma" only long enough to choose the folder.
                        // It is overwritten with "plataforma" below, so the overwrite has to stay
                        // after both URL lines.
                        offer.description = edicionTR.get("id_plataforma").toString();
                        offer.imageUrl = edicionTR.get("edicion").toString();
                        String url2 = AppSettings.serverUrl + ((offer.description.equalsIgnoreCase("BLURAY")) ? "/img/blurays/portadas/" : "/img/juegos/portadas/") + edicionTR.get("portadaXL").toString();
                        offer.releaseDate = url2;
                        String url3 = AppSettings.serverUrl + ((offer.description.equalsIgnoreCase("BLURAY")) ? "/img/blurays/portadas/" : "/img/juegos/portadas/") + edicionTR.get("portada").toString();
                        offer.status = url3;
                        // The cheapest price is optional here, whereas the related-items loop
                        // below requires it; there a missing value drops that item.
                        if (edicionTR.get("precio_mas_barato") != null) {
                            offer.price = Float.parseFloat(edicionTR.get("precio_mas_barato").toString());
                        }
                        offer.description = edicionTR.get("plataforma").toString();
                        game.offers.add(offer);
                    } catch (Exception ex) {
                        // Per-item failures here are printed and logged but not sent to
                        // Crashlytics, unlike the store loop.
                        ex.printStackTrace();
                        Log.e("JMP", ex.getMessage());
                    }
                }
            }
            // Related items are mapped exactly like the editions above, with the same folder
            // choice and the same reuse of description, but they land in bundles.
            game.bundles = new ArrayList();
            Object relacionados = json.get("relacionados");
            if (relacionados != null && ((JsonArray) relacionados).size() > 0) {
                Iterator itRelacionados;
                for (itRelacionados = ((JsonArray) relacionados).iterator(); itRelacionados.hasNext(); ) {
                    try {
                        JsonObject relacionado = (JsonObject) itRelacionados.next();
                        Dlc bundle = new Dlc();
                        bundle.dlcId = Integer.parseInt(relacionado.get("id").toString());
                        bundle.name = relacionado.get("nombre").toString();
                        String url1 = (relacionado.get("nombre_esp") != null) ? relacionado.get("nombre_esp").toString() : "";
                        bundle.url = url1;
                        bundle.description = relacionado.get("id_plataforma").toString();
                        bundle.imageUrl = relacionado.get("edicion").toString();
                        String url2 = AppSettings.serverUrl + ((bundle.description.equalsIgnoreCase("BLURAY")) ? "/img/blurays/portadas/" : "/img/juegos/portadas/") + relacionado.get("portadaXL").toString();
                        bundle.releaseDate = url2;
                        String url3 = AppSettings.serverUrl + ((bundle.description.equalsIgnoreCase("BLURAY")) ? "/img/blurays/portadas/" : "/img/juegos/portadas/") + relacionado.get("portada").toString();
                        bundle.status = url3;
                        bundle.price = Float.parseFloat(relacionado.get("precio_mas_barato").toString());
                        bundle.description = relacionado.get("plataforma").toString();
                        game.bundles.add(bundle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("JMP", ex.getMessage());
                    }
                }
            }
            // Reads "extra_info" into versions, with "min_price_euros" required and "idemSP"
            // optional. One bad entry is skipped, and GameVersion.markCheapest runs once, after
            // the loop, only when the array is non-empty.
            game.versions = new ArrayList();
            Object idiomas = json.get("extra_info");
            if (idiomas != null && ((JsonArray) idiomas).size() > 0) {
                Iterator itIdiomas;
                for (itIdiomas = ((JsonArray) idiomas).iterator(); itIdiomas.hasNext(); ) {
                    try {
                        JsonObject idioma = (JsonObject) itIdiomas.next();
                        GameVersion version = new GameVersion();
                        version.countryCode = idioma.get("id_version").toString();
                        version.name = idioma.get("version").toString();
                        version.price = Float.parseFloat(idioma.get("min_price_euros").toString());
                        Object idemSP = idioma.get("idemSP");
                        if (idemSP != null) {
                            version.spanishStatus = Integer.parseInt(idemSP.toString());
                        }
                        game.versions.add(version);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("JMP", ex.getMessage());
                    }
                }
                GameVersion.markCheapest(game.versions);
            }
            return game;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());

            return game;
        }
    }

    public static GameDetail getGameInfoByEan(String ean, String pais, String moneda, String user, String password) {

        // The -1 id only fills the parameter; the EAN branch of fetchGameInfo does not send it.
        return fetchGameInfo(ean, -1, pais, moneda, user, password);
    }

    /**
     * Returns the "juegos" objects unmapped, as raw JsonObject. A null platform set means all of
     * AppSettings.allPlatforms, joined with commas: {"PS5","SWITCH"} is sent as PS5%2CSWITCH, in
     * the set's iteration order. A null keyword is sent as an empty query, and "error_auth"
     * returns an IllegalAccessException instead of the list.
     */
    public static Object searchGames(String keyword, int ipp, int page, Set<String> platforms, String pais, String moneda, String appId, String password) {

        List<JsonObject> resultList = new ArrayList<>();
        Set<String> includePlatforms = (platforms == null) ? AppSettings.allPlatforms : platforms;
        String url = buildUrl("gamelist_autocompletar",
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("pais", pais),
                new Param("moneda", moneda),
                new Param("itemspage", ipp),
                new Param("plataforma", TextUtils.join(",", includePlatforms)),
                new Param("page", page),
                new Param("q", (keyword != null) ? keyword : ""));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json.containsKey("error_auth")) {
                return new IllegalAccessException();
            }

            JsonArray games = (JsonArray) json.get("juegos");

            Iterator it = games.iterator();
            while (it.hasNext()) {
                JsonObject actualItem = (JsonObject) it.next();
                resultList.add(actualItem);
            }
        } catch (Exception ex) {
            // A failure returns the objects collected so far, possibly none, typed as the same
            // list.
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP", "Exception: " + ex.getMessage());
        }

        return resultList;
    }

    public static List<Dlc> getConsoles(int itemsPerPage, String pais, String moneda, HashSet<String> includePlatforms) {

        // Delegates like the other list shortcuts: one fixed "tipo" value, page 1, and no
        // credentials.
        return fetchGameList("consolas", pais, moneda, itemsPerPage, null, null, includePlatforms);
    }

    public static List<Dlc> getPopularGames(int itemsPerPage, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("maspopularesportada", pais, moneda, itemsPerPage, null, null, includePlatforms);
    }

    /**
     * The paged, filtered counterpart of fetchGameList, returning GameSummary items and asking for
     * the extended form. A null filter or sort order is sent as an empty value, and a set order as
     * its integer. As in searchGames, "error_auth" returns IllegalAccessException, and any other
     * failure returns the list built so far.
     */
    public static Object getGameList(String type, String keyword, int ipp, int page, Set<String> includePlatforms, PriceFilter filtro, SortOrder orden, String pais, String moneda, String appId, String password) {

        List<GameSummary> resultList = new ArrayList<>();
        Set<String> platforms = (includePlatforms == null) ? AppSettings.allPlatforms : includePlatforms;
        String url = buildUrl("gamelist",
                new Param("tipo", type),
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("pais", pais),
                new Param("moneda", moneda),
                new Param("extended", 1),
                new Param("itemspage", ipp),
                new Param("plataforma", TextUtils.join(",", platforms)),
                new Param("filtro", (filtro != null) ? filtro.getCode() : ""),
                new Param("orden", (orden != null) ? Integer.valueOf(orden.getValue()) : ""),
                new Param("page", page),
                new Param("q", (keyword != null) ? keyword : ""));

        try {
            JsonObject json = (JsonObject) requestJson(url);
            if (json.containsKey("error_auth")) {
                return new IllegalAccessException();
            }

            JsonArray juegos = (JsonArray) json.get("juegos");

            Iterator it = juegos.iterator();
            while (it.hasNext()) {
                JsonObject juego = (JsonObject) it.next();
                GameSummary gameItem = new GameSummary();
                gameItem.versions = new ArrayList();
                gameItem.gameId = Integer.parseInt(juego.get("id").toString());
                // Prefers a non-empty "nombre_esp" as the title. An empty string falls back to
                // "nombre", which must then be present.
                gameItem.title = (juego.get("nombre_esp") != null && !juego.get("nombre_esp").toString().isEmpty()) ? juego.get("nombre_esp").toString() : juego.get("nombre").toString();
                gameItem.subtitle = juego.get("edicion").toString();
                gameItem.platform = juego.get("id_plataforma").toString();
                String juegoFormato = juego.get("tipo").toString();
                // The cover folder is chosen from the item's own "tipo", whereas fetchGameList
                // chooses it from the requested list type. The larger cover URL is stored in
                // region.
                if (juegoFormato != null && juegoFormato.equalsIgnoreCase("BLURAY")) {
                    gameItem.imageUrl = AppSettings.serverUrl + "/img/blurays/portadas/" + juego.get("portada").toString();
                    gameItem.region = AppSettings.serverUrl + "/img/blurays/portadas/" + juego.get("portadaXL").toString();
                } else {
                    gameItem.imageUrl = AppSettings.serverUrl + "/img/juegos/portadas/" + juego.get("portada").toString();
                    gameItem.region = AppSettings.serverUrl + "/img/juegos/portadas/" + juego.get("portadaXL").toString();
                }
                Object extra_info = juego.get("extra_info");
                if (extra_info != null && ((JsonArray) extra_info).size() > 0) {
                    Iterator itIdiomas = ((JsonArray) extra_info).iterator();
                    while (itIdiomas.hasNext()) {
                        JsonObject idioma = (JsonObject) itIdiomas.next();
                        GameVersion version = new GameVersion();
                        version.countryCode = idioma.get("id_version").toString();
                        version.name = idioma.get("version").toString();
                        version.price = Float.parseFloat(idioma.get("min_price_euros").toString());
                        Object idemSP = idioma.get("idemSP");
                        if (idemSP != null) {
                            version.spanishStatus = Integer.parseInt(idemSP.toString());
                        }

                        gameItem.versions.add(version);
                    }
                }
                // Called even when no versions were parsed, so markCheapest receives empty lists
                // here.
                GameVersion.markCheapest(gameItem.versions);
                Object rebaja = juego.get("rebaja");
                // A discount object fills PriceRange: "rebaja" into minPrice, "precio_anterior"
                // into maxPrice and "nuevo_precio" into avgPrice.
                if (rebaja != null) {
                    gameItem.priceRange = new GameDetail.PriceRange();
                    gameItem.priceRange.minPrice = Float.parseFloat(((JsonObject) rebaja).get("rebaja").toString());
                    gameItem.priceRange.maxPrice = Float.parseFloat(((JsonObject) rebaja).get("precio_anterior").toString());
                    gameItem.priceRange.avgPrice = Float.parseFloat(((JsonObject) rebaja).get("nuevo_precio").toString());
                }

                resultList.add(gameItem);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("JMP", "Exception: " + ex.getMessage());
        }

        return resultList;
    }

    public static List<Dlc> getFavorites(int ipp, String pais, String moneda, String appId, String password, HashSet<String> includePlatforms) {

        // Sends the credentials but passes null instead of includePlatforms, so favorites are
        // requested for all of AppSettings.allPlatforms.
        return fetchGameList("mis_favoritos", pais, moneda, ipp, appId, password, null);
    }

    public static List<Dlc> getNewReleases(int ipp, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("novedades", pais, moneda, ipp, null, null, includePlatforms);
    }

    public static List<Dlc> getBestOffers(int ipp, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("mejoresofertas", pais, moneda, ipp, null, null, includePlatforms);
    }

    public static List<Dlc> getYesterdayOffers(int ipp, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("ofertasayer", pais, moneda, ipp, null, null, includePlatforms);
    }

    /**
     * Always requests page 1. Null credentials are still sent, and Param turns them into the text
     * "null" (usr=null&pwd=null). The result is the mapped list, empty when "juegos" is absent or
     * the request fails, or partial when an item is malformed.
     */
    public static List<Dlc> fetchGameList(String type, String idCountry, String idMoneda, int ipp, String appId, String password, HashSet<String> includePlatforms) {

        List<Dlc> resultList = new ArrayList<>();
        Set<String> platforms = (includePlatforms == null) ? AppSettings.allPlatforms : includePlatforms;
        String url = buildUrl("gamelist",
                new Param("tipo", type),
                new Param("usr", appId),
                new Param("pwd", password),
                new Param("pais", idCountry),
                new Param("moneda", idMoneda),
                new Param("itemspage", ipp),
                new Param("plataforma", TextUtils.join(",", platforms)),
                new Param("page", 1));

        try {
            JsonObject json = (JsonObject) requestJson(url);

            JsonArray juegos = (JsonArray) json.get("juegos");

            if (juegos != null) {
                Iterator it = juegos.iterator();

                while (it.hasNext()) {
                    JsonObject juego = (JsonObject) it.next();
                    Dlc gameItem = new Dlc();
                    gameItem.dlcId = Integer.parseInt(juego.get("id").toString());
                    // containsKey decides whether price is set. A key that is present but not
                    // numeric throws and ends the loop.
                    if (juego.containsKey("precio_mas_barato")) {
                        gameItem.price = Float.parseFloat(juego.get("precio_mas_barato").toString());
                    }
                    gameItem.name = juego.get("nombre").toString();
                    // Unlike getGameList, an absent Spanish name leaves url null rather than
                    // falling back to "nombre".
                    gameItem.url = (juego.get("nombre_esp") != null) ? juego.get("nombre_esp").toString() : null;
                    Object rebaja = juego.get("rebaja");
                    if (rebaja != null) {
                        gameItem.priceRange = new GameDetail.PriceRange();
                        gameItem.priceRange.minPrice = Float.parseFloat(((JsonObject) rebaja).get("rebaja").toString());
                        gameItem.priceRange.maxPrice = Float.parseFloat(((JsonObject) rebaja).get("precio_anterior").toString());
                        gameItem.priceRange.avgPrice = Float.parseFloat(((JsonObject) rebaja).get("nuevo_precio").toString());
                    }

                    // Chooses the Blu-ray cover folder only when type contains "BLURAY" in upper
                    // case. For every type passed within this class, the games folder is used.
                    gameItem.status = (type.contains("BLURAY")) ? AppSettings.serverUrl + "/img/blurays/portadas/" + juego.get("portada").toString() : AppSettings.serverUrl + "/img/juegos/portadas/" + juego.get("portada").toString();
                    gameItem.releaseDate = (type.contains("BLURAY")) ? AppSettings.serverUrl + "/img/blurays/portadas/" + juego.get("portadaXL").toString() : AppSettings.serverUrl + "/img/juegos/portadas/" + juego.get("portadaXL").toString();

                    resultList.add(gameItem);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("MirobexDAO", "Exception: " + ex.getMessage(), ex);
        }

        return resultList;
    }

    public static List<Dlc> getTodayDiscounts(int ipp, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("rebajadoshoy", pais, moneda, ipp, null, null, includePlatforms);
    }

    public static List<Dlc> getWeekDiscounts(int ipp, String pais, String moneda, HashSet<String> includePlatforms) {

        return fetchGameList("rebajadossemana", pais, moneda, ipp, null, null, includePlatforms);
    }

    /**
     * Returns a Settings2 with its default values when the request fails, the reply is null, or
     * "perfil" is missing. Each flag is true only for the exact text "1": "app" sets
     * notifications, "web" darkMode and "email" showAdult.
     */
    public static Settings2 getProfile(String appId, String password) {
        Settings2 result = new Settings2();

        String url = buildUrl("mi_perfil",
                new Param("usr", appId),
                new Param("pwd", password));

        try {
            JsonObject profileJson = (JsonObject) ((JsonObject) requestJson(url)).get("perfil");

            if (profileJson != null) {
                result.notifications = profileJson.get("app").toString().equals("1");
                result.darkMode = profileJson.get("web").toString().equals("1");
                result.showAdult = profileJson.get("email").toString().equals("1");
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Returns null when the request fails or "noticias" is empty. Because item is assigned before
     * its fields are filled, an exception partway through an entry returns that partly filled
     * item.
     */
    public static NewsItem getNewsItem(int newsId) {
        String url = buildUrl("noticia",
                new Param("id", newsId));

        NewsItem item = null;
        try {
            JsonObject json = (JsonObject) requestJson(url);
            Iterator it = ((JsonArray) json.get("noticias")).iterator();

            // The last entry of the list is the one returned
            while (it.hasNext()) {
                JsonObject actualItem = (JsonObject) it.next();

                item = new NewsItem();
                item.newsId = Integer.parseInt(actualItem.get("id_noticia").toString());
                item.title = actualItem.get("titulo").toString();
                item.summary = actualItem.get("texto_portada").toString();
                item.imageUrl = actualItem.get("imagen").toString();
                item.url = (actualItem.get("imagenXL") != null) ? actualItem.get("imagenXL").toString() : null;
                item.source = actualItem.get("fecha").toString();
                item.date = actualItem.get("link").toString();

                if (actualItem.get("texto") != null) {
                    byte[] bytes = Base64.decode(actualItem.get("texto").toString(), Base64.DEFAULT);
                    item.category = new String(bytes, StandardCharsets.UTF_8);
                }
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("TEST", "Exception: " + ex.getMessage());
        }

        return item;
    }

    /**
     * One query pair. toString percent-encodes only the value, and String.valueOf turns a null
     * value into "null". For example, Param("q", "zelda & link") becomes q=zelda%20%26%20link, and
     * Param("page", 1) becomes page=1.
     */
    static class Param {
        Param(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String key;
        public Object value;

        @Override
        public String toString() {
            return key + "=" + Uri.encode(String.valueOf(value));
        }
    }
}
