/*
 * Serves each request on a daemon thread: parse turns it into a Request (path stripped of slashes,
 * query and body fields, multipart file parts), route picks a handler while holding this object's
 * lock, so handlers change State without locks of their own, and handle sends a Reply as it is,
 * turns any other result into JSON with code 200 and a RuntimeException into a 500 envelope, and
 * sends no body for HEAD. Handlers chain through State: login opens the session that finds the
 * user, cart merges the guest cart into the user's, paymentDetails turns payable lines into an
 * order, and downloadSong hands out links whose fetches file counts against download_limit.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server, which cannot be had: a JDK HttpServer answering every
 * path the app calls, computed from the request, the catalogue (catalogue.json) and the in-memory
 * State. Envelope {"status", "error", "data"}; Retrofit form posts, query GETs and the profile
 * multipart post are read alike; the session is the SRGM_AUTH header.
 * start(0) picks a free port, url() is "http://localhost:PORT/", stop() ends it. The payment page
 * always answers unpaid (redirect to the config's fail URL); only tests mark an order paid, through
 * State.Order.paid.
 */
public class StubBackend {

    public final Catalogue catalogue;
    public final State state = new State();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private int imageVersion;

    private StubBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        url = "http://localhost:" + server.getAddress().getPort() + "/";
        catalogue = Catalogue.load(url);
        for (State.User user : catalogue.users) {
            state.users.put(user.id, user);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending with "/", for QuavidorConstants.BASE_URL. */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Serves on the port of system property musicstore.port (default 8080) until the process ends. */
    public static void main(String[] args) {
        StubBackend backend = start(Integer.getInteger("musicstore.port", 8080));
        System.out.println(backend.url());
    }

    /** The newest reset key made for this email that has not been used, or null. */
    public synchronized String resetKeyFor(String email) {
        String found = null;
        for (State.ResetKey key : state.resetKeys.values()) {
            if (key.email.equalsIgnoreCase(email) && !key.used) {
                found = key.key;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- requests and replies

    /** One request: path without slashes at the ends, query and form fields, multipart files. */
    private static final class Request {
        HttpExchange exchange;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int number(String key, int fallback) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value.trim();
        }
    }

    private static final class Part {
        String filename;
        String type;
        byte[] bytes;
    }

    /** A reply that is not JSON (pages, media, redirects). */
    private static final class Reply {
        int code = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = parse(exchange);
            Object result;
            synchronized (this) {
                result = route(request);
            }
            reply = result instanceof Reply ? (Reply) result : json(200, result);
        } catch (RuntimeException e) {
            reply = json(500, fail("Server error: " + e, null));
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", reply.type);
        reply.headers.forEach(headers::set);
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        String path = decode(exchange.getRequestURI().getRawPath());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        request.path = path;
        readFields(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            readMultipart(type, body, request);
        } else if (body.length > 0) {
            readFields(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void readFields(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Reads a multipart/form-data body: text parts become fields, file parts are kept as bytes. */
    private static void readMultipart(String type, byte[] body, Request request) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2;
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            if (name != null) {
                if (part.filename == null) {
                    request.params.put(name, new String(part.bytes, StandardCharsets.UTF_8));
                } else {
                    request.parts.put(name, part);
                }
            }
            start = next;
        }
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Reply json(int code, Object value) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> ok(Object data) {
        return envelope(true, "", data);
    }

    private static Map<String, Object> fail(String error, Object data) {
        return envelope(false, error, data);
    }

    private static Map<String, Object> envelope(boolean status, String error, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("error", error);
        reply.put("data", data);
        return reply;
    }

    /** Builds a JSON object from key, value pairs. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * {count, list} for the page asked by start and limit; count is the size of this page, 0 ends
     * paging. A request without a limit gets the whole list.
     */
    private static Map<String, Object> page(List<?> all, Request r) {
        int start = Math.max(0, r.number("start", 0));
        int limit = r.number("limit", all.size());
        if (limit <= 0) {
            limit = 20;
        }
        List<?> list = start >= all.size() ? Collections.emptyList() : all.subList(start, Math.min(all.size(), start + limit));
        return map("count", list.size(), "list", list);
    }

    private static Map<String, Object> emptyPage() {
        return map("count", 0, "list", Collections.emptyList());
    }

    // ---------------------------------------------------------------- routing

    private Object route(Request r) {
        String path = r.path;
        if (path.startsWith("image/")) {
            return new Reply(200, "image/png", png(path));
        }
        if (path.startsWith("userimage/")) {
            State.User user = state.users.get(path.substring(10));
            return user == null || user.image_bytes == null ? notFound() : new Reply(200, user.image_type, user.image_bytes);
        }
        switch (path) {
            case "appconfig": return appConfig();
            case "getgeolocation": return geolocation(r);
            case "home": return home(r);
            case "album": return r.params.containsKey("album_id") ? albumDetail(r) : albumList(r);
            case "song": return ok(page(json(songs(dTypes(r.get("d_type")), r, r.get("alpha")), catalogue::songJson), r));
            case "artist": return r.params.containsKey("artist_id") ? artistDetail(r) : artistList(r);
            case "artistsong": return artistSongs(r);
            case "instruments": return tags(r, false);
            case "raaga": return tags(r, true);
            case "language": return languages(r);
            case "artist_language": return artistLanguages(r);
            case "getgeetmala": return ok(map("arrayList", languageRows(catalogue.geetmala)));
            case "search": return "autosuggest".equals(r.get("type")) ? autosuggest(r) : search(r);
            case "inner_search": return innerSearch(r);
            case "recommendation": return recommendation(r);
            case "login": return login(r);
            case "forgotpassword": return forgotPassword(r);
            case "forgotpassword_mail": return forgotPasswordMail(r);
            case "getprofile": return profile(r);
            case "updateprofile": return updateProfile(r);
            case "logout": return logout(r);
            case "getnotificationid": return registerPush(r);
            case "incentivization": return incentivization(r);
            case "addtocart": return addToCart(r);
            case "getfromcart": return getCart(r);
            case "removefromcart": return removeFromCart(r);
            case "buyagaincart": return buyAgain(r);
            case "offer": return offers(r);
            case "applycoupon": return applyCoupon(r);
            case "getstate": return getState(r);
            case "setstate": return setState(r);
            case "getpaymentdetails": return paymentDetails(r);
            case "payment": return payment(r);
            case "success": return html(200, "Payment successful", "Your payment was received. You can return to the app.");
            case "fail": return html(200, "Payment not completed", "Your payment was not completed. You can return to the app.");
            case "getpaymentlog": return paymentLog(r);
            case "download": return downloads(r);
            case "downloadsongs": return downloadSong(r);
            case "file": return file(r);
            case "notificationlist": return notifications(r);
            case "a":
            case "analytics": return analytics(r);
            case "stream": return stream(r);
            case "about_us":
            case "terms_of_service":
            case "faq":
            case "privacy_policy":
            case "contact_us": return webPage(path);
            default: return notFound();
        }
    }

    private Reply notFound() {
        return json(404, fail("Unknown path", null));
    }

    // ---------------------------------------------------------------- config and home

    private Object appConfig() {
        JsonObject config = catalogue.config.deepCopy();
        config.addProperty("stream_url", url + "stream?");
        config.addProperty("success", url + "success");
        config.addProperty("fail", url + "fail");
        config.addProperty("analytics_log_url", url + "analytics/");
        for (String page : new String[] {"about_us", "terms_of_service", "faq", "privacy_policy", "contact_us"}) {
            config.addProperty(page, url + page);
        }
        return ok(config);
    }

    private Object geolocation(Request r) {
        JsonObject data = catalogue.geolocation.deepCopy();
        data.addProperty("ip", r.exchange.getRemoteAddress().getAddress().getHostAddress());
        data.addProperty("country_code", catalogue.text("country_code"));
        return ok(data);
    }

    /** The home grid, or (banner_type) a category, language, classical or others list, as HomeBannerPojo rows. */
    private Object home(Request r) {
        int cType = r.number("c_type", 0);
        switch (r.get("banner_type")) {
            case "":
                return ok(catalogue.home);
            case "category":
                return ok(catalogue.categories.stream().filter(b -> cType == 0 || b.c_type == cType).collect(Collectors.toList()));
            case "classical":
                return ok(catalogue.classical);
            case "language":
                int listed = cType == 0 ? dt("c_type", "SONG") : cType;
                int dType = r.number("d_type", dt("d_type", "REGIONAL_FILMS"));
                List<Catalogue.Banner> rows = languageBanners(listed, dType, false);
                if (listed == dt("c_type", "SONG") && dType == dt("d_type", "REGIONAL_FILMS")) {
                    rows.addAll(nonFilmBanners(rows));
                }
                return ok(rows);
            case "others":
                return ok(languageBanners(dt("c_type", "SONG"), dt("d_type", "OTHERS"), true));
            default:
                return fail("Unknown banner type", Collections.emptyList());
        }
    }

    /** One row per language that has albums of the genre (others: pop or folk), linking to its song or album list. */
    private List<Catalogue.Banner> languageBanners(int cType, int dType, boolean others) {
        Set<Integer> genres = others ? Set.of(dt("d_type", "POP_SONGS"), dt("d_type", "FOLK_SONGS")) : Set.of(dType);
        String genreName = catalogue.categories.stream().filter(b -> b.d_type == dType).map(b -> b.d_type_name).findFirst().orElse("");
        List<Catalogue.Banner> rows = new ArrayList<>();
        for (Catalogue.Language language : catalogue.languages) {
            if (catalogue.albums.stream().noneMatch(a -> genres.contains(a.d_type) && a.lang.equals(language.id))) {
                continue;
            }
            Catalogue.Banner row = new Catalogue.Banner();
            row.c_type = cType;
            row.d_type = dType;
            row.d_type_name = genreName;
            row.language_id = Integer.parseInt(language.id);
            row.language_name = language.name;
            row.img_1000 = catalogue.image("language", language.id);
            String list = cType == dt("c_type", "ALBUM") || cType == dt("c_type", "ALBUMHD") ? "album" : "song";
            int listed = others ? dt("d_type", "FOLK_SONGS") : dType;
            row.url = url + list + "?d_type=" + listed + "&c_type=" + cType + "&song_type=" + dt("song_type", "SONG") + "&lang=" + language.id;
            rows.add(row);
        }
        return rows;
    }

    /**
     * After the regional film rows, one row per language of those rows that has non-film songs
     * (pop or folk), listing them (d_type OTHERS).
     */
    private List<Catalogue.Banner> nonFilmBanners(List<Catalogue.Banner> filmRows) {
        List<Catalogue.Banner> rows = new ArrayList<>();
        for (Catalogue.Banner row : languageBanners(dt("c_type", "SONG"), dt("d_type", "OTHERS"), true)) {
            if (filmRows.stream().anyMatch(film -> film.language_id == row.language_id)) {
                row.language_name = row.language_name + " Non-Film";
                row.url = url + "song?d_type=" + row.d_type + "&c_type=" + row.c_type + "&song_type=" + dt("song_type", "SONG")
                        + "&lang=" + row.language_id;
                rows.add(row);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- catalogue lists

    private int dt(String group, String key) {
        return catalogue.cfg(group, key);
    }

    /** A parameter counts when it is not empty and not "0". */
    private static boolean given(String value) {
        return !value.isEmpty() && !value.equals("0");
    }

    /** The genres a d_type stands for: CLASSICAL covers Hindustani, Carnatic and fusion, OTHERS pop and folk. Empty = all. */
    private Set<Integer> dTypes(String dType) {
        if (!given(dType)) {
            return Set.of();
        }
        int value;
        try {
            value = Integer.parseInt(dType);
        } catch (NumberFormatException e) {
            return Set.of(-1);
        }
        if (value == dt("d_type", "CLASSICAL")) {
            return Set.of(dt("d_type", "HINDUSTANI"), dt("d_type", "CARNATIC"), dt("d_type", "FUSION"));
        }
        if (value == dt("d_type", "OTHERS")) {
            return Set.of(dt("d_type", "POP_SONGS"), dt("d_type", "FOLK_SONGS"));
        }
        return Set.of(value);
    }

    /** The genres of an inner_search mode; an explicit d_type wins. */
    private Set<Integer> modeDTypes(Request r) {
        if (given(r.get("d_type"))) {
            return dTypes(r.get("d_type"));
        }
        switch (r.get("mode")) {
            case "hindi":
            case "hindi_films": return Set.of(dt("d_type", "HINDI_FILMS"));
            case "regional_films": return Set.of(dt("d_type", "REGIONAL_FILMS"));
            case "ghazal_sufi": return Set.of(dt("d_type", "GHAZALS_SUFI"));
            case "devotional": return Set.of(dt("d_type", "DEVOTIONAL"));
            case "classical": return dTypes(String.valueOf(dt("d_type", "CLASSICAL")));
            case "remix": return Set.of(dt("d_type", "REMIX"));
            case "others": return dTypes(String.valueOf(dt("d_type", "OTHERS")));
            case "rabindra_sangeet": return Set.of(dt("d_type", "RABINDRA_SANGEET"));
            case "nazrul_geet": return Set.of(dt("d_type", "NAZRUL_GEET"));
            default: return Set.of();
        }
    }

    /**
     * The alpha filter of the A-Z strip: empty, "all" or "0" lets everything through, a letter keeps
     * names starting with it, and "#" or a SPECIAL marker ("special", "0-9", "num", "other")
     * keeps names that do not start with a letter. Other values filter nothing.
     */
    static boolean alpha(String alpha, String name) {
        String a = alpha.trim().toLowerCase(Locale.ROOT);
        char first = name.isEmpty() ? ' ' : Character.toLowerCase(name.charAt(0));
        if (a.length() == 1 && Character.isLetter(a.charAt(0))) {
            return first == a.charAt(0);
        }
        if (Set.of("#", "special", "0-9", "num", "other", "others").contains(a)) {
            return !Character.isLetter(first);
        }
        return true;
    }

    /** Every word of the query is found in the texts (case ignored). */
    private static boolean matches(String query, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static <T> Comparator<T> byName(Function<T, String> name) {
        return Comparator.comparing(item -> name.apply(item).toLowerCase(Locale.ROOT));
    }

    private static <T> List<Map<String, Object>> json(List<T> items, Function<T, Map<String, Object>> shape) {
        return items.stream().map(shape).collect(Collectors.toList());
    }

    /** Songs of the genres (empty = any), filtered by e_id, lang, raaga and instrument when sent, and by the alpha letter; A-Z. */
    private List<Catalogue.Song> songs(Set<Integer> genres, Request r, String alpha) {
        String eId = r.get("e_id");
        String lang = r.get("lang");
        String raaga = r.get("raaga");
        String instrument = r.get("instrument");
        return catalogue.songs.stream().filter(s -> {
            Catalogue.Album album = catalogue.albumOf(s);
            return (genres.isEmpty() || genres.contains(album.d_type))
                    && (!given(eId) || String.valueOf(s.e_id).equals(eId))
                    && (!given(lang) || album.lang.equals(lang))
                    && (!given(raaga) || s.raaga.equalsIgnoreCase(raaga))
                    && (!given(instrument) || s.instrument.equalsIgnoreCase(instrument))
                    && alpha(alpha, s.name);
        }).sorted(byName(s -> s.name)).collect(Collectors.toList());
    }

    private String songText(Catalogue.Song s) {
        StringBuilder text = new StringBuilder(s.name).append(' ').append(catalogue.albumOf(s).name);
        for (String id : s.artists) {
            text.append(' ').append(catalogue.artist(id).name);
        }
        return text.toString();
    }

    /** Albums of the genres (d_type 24 = Geetmala albums, of the decade in year when sent), by lang and alpha. */
    private List<Catalogue.Album> albums(Request r, Set<Integer> genres, boolean geetmala, String alpha) {
        String year = r.get("year");
        String lang = r.get("lang");
        return catalogue.albums.stream().filter(a -> (geetmala
                        ? !a.geetmala.isEmpty() && (!given(year) || a.geetmala.equals(year))
                        : genres.isEmpty() || genres.contains(a.d_type))
                && (!given(lang) || a.lang.equals(lang))
                && alpha(alpha, a.name)).sorted(byName(a -> a.name)).collect(Collectors.toList());
    }

    private Object albumList(Request r) {
        boolean geetmala = r.number("d_type", 0) == catalogue.rule("geetmala_d_type");
        return ok(page(json(albums(r, dTypes(r.get("d_type")), geetmala, r.get("alpha")), catalogue::albumJson), r));
    }

    private Object albumDetail(Request r) {
        Catalogue.Album a = catalogue.album(r.get("album_id"));
        if (a == null) {
            return fail("This album is not available.", null);
        }
        List<Catalogue.Song> tracks = catalogue.songsOf(a);
        Catalogue.Artist director = catalogue.artist(a.director);
        return ok(map("album_id", a.id, "album_name", a.name, "album_img", catalogue.image("album", a.id),
                "music_director", director == null ? "" : director.name, "currency", catalogue.text("currency"),
                "price", Catalogue.money(a.price), "price_hd", Catalogue.money(a.price_hd), "song_count", tracks.size(),
                "list", json(tracks, catalogue::songJson)));
    }

    /** Artists with songs in the genres and language asked, by role and alpha; order = most songs first. */
    private Object artistList(Request r) {
        Set<Integer> genres = dTypes(r.get("d_type"));
        String lang = r.get("lang");
        String role = r.get("role");
        List<Catalogue.Artist> found = catalogue.artists.stream().filter(a -> (!given(role) || String.valueOf(a.role).equals(role))
                && alpha(r.get("alpha"), a.name)
                && catalogue.songsOf(a).stream().anyMatch(s -> {
                    Catalogue.Album album = catalogue.albumOf(s);
                    return (genres.isEmpty() || genres.contains(album.d_type)) && (!given(lang) || album.lang.equals(lang));
                })).sorted(byName(a -> a.name)).collect(Collectors.toList());
        if (!r.get("order").isEmpty()) {
            found.sort(Comparator.comparing((Catalogue.Artist a) -> -catalogue.songsOf(a).size()));
        }
        return ok(page(json(found, catalogue::artistJson), r));
    }

    /** An artist with a page of their songs (ClassHindArtistDetailsPojo). */
    private Object artistDetail(Request r) {
        Catalogue.Artist a = catalogue.artist(r.get("artist_id"));
        if (a == null) {
            return fail("This artiste is not available.", emptyPage());
        }
        List<Catalogue.Song> all = catalogue.songsOf(a);
        all.sort(byName(s -> s.name));
        Map<String, Object> data = map("artist_id", a.id, "id", a.id, "name", a.name, "image", catalogue.image("artist", a.id),
                "role", a.role, "song_count", all.size());
        data.putAll(page(json(all, catalogue::songJson), r));
        return ok(data);
    }

    /** Songs with at least one artist of every group in id ("12,15~1|20~8": ids~role joined by |). */
    private Object artistSongs(Request r) {
        List<Set<String>> groups = new ArrayList<>();
        for (String group : r.get("id").split("\\|")) {
            String ids = group.contains("~") ? group.substring(0, group.indexOf('~')) : group;
            Set<String> set = new HashSet<>();
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    set.add(id.trim());
                }
            }
            if (!set.isEmpty()) {
                groups.add(set);
            }
        }
        if (groups.isEmpty()) {
            return fail("Please choose at least one artiste.", emptyPage());
        }
        List<Catalogue.Song> found = catalogue.songs.stream()
                .filter(s -> groups.stream().allMatch(g -> s.artists.stream().anyMatch(g::contains)))
                .sorted(byName(s -> s.name)).collect(Collectors.toList());
        return ok(page(json(found, catalogue::songJson), r));
    }

    /**
     * Instruments or raagas of the songs of the genre (classical when none is sent), with the
     * raagas listed without songs, optionally matching query.
     */
    private List<String> tagNames(Set<Integer> genres, boolean raaga, String query, String alpha) {
        Set<String> names = new LinkedHashSet<>();
        for (Catalogue.Song s : catalogue.songs) {
            String name = raaga ? s.raaga : s.instrument;
            if (!name.isEmpty() && genres.contains(catalogue.albumOf(s).d_type) && matches(query, name) && alpha(alpha, name)) {
                names.add(name);
            }
        }
        for (Catalogue.Raaga listed : raaga ? catalogue.raagas : List.<Catalogue.Raaga>of()) {
            if (genres.contains(listed.d_type) && matches(query, listed.name) && alpha(alpha, listed.name)) {
                names.add(listed.name);
            }
        }
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(byName(n -> n));
        return sorted;
    }

    private Object tags(Request r, boolean raaga) {
        Set<Integer> genres = given(r.get("d_type")) ? dTypes(r.get("d_type")) : dTypes(String.valueOf(dt("d_type", "CLASSICAL")));
        return ok(page(json(tagNames(genres, raaga, "", r.get("alpha")), catalogue::tagJson), r));
    }

    private static List<Map<String, Object>> languageRows(List<Catalogue.Language> languages) {
        return json(languages, l -> map("id", l.id, "name", l.name, "isCheck", false));
    }

    /** tagg_type=bhajan: the languages of the devotional albums; otherwise every language with albums. */
    private Object languages(Request r) {
        boolean bhajan = r.get("tagg_type").equals("bhajan");
        List<Catalogue.Language> used = catalogue.languages.stream().filter(l -> catalogue.albums.stream()
                .anyMatch(a -> a.lang.equals(l.id) && (!bhajan || a.d_type == dt("d_type", "DEVOTIONAL")))).collect(Collectors.toList());
        return ok(map("arrayList", languageRows(used)));
    }

    private Object artistLanguages(Request r) {
        Catalogue.Artist a = catalogue.artist(r.get("id"));
        if (a == null) {
            return fail("This artiste is not available.", map("arrayList", Collections.emptyList()));
        }
        Set<String> langs = catalogue.songsOf(a).stream().map(s -> catalogue.albumOf(s).lang).collect(Collectors.toSet());
        return ok(map("arrayList", languageRows(catalogue.languages.stream().filter(l -> langs.contains(l.id)).collect(Collectors.toList()))));
    }

    // ---------------------------------------------------------------- search

    private Object autosuggest(Request r) {
        String query = r.get("query");
        Map<String, Object> sections = new LinkedHashMap<>();
        if (query.isEmpty()) {
            return fail("Please type something to search.", map("list", sections));
        }
        List<Map<String, Object>> albums = catalogue.albums.stream().filter(a -> matches(query, a.name)).limit(5)
                .map(a -> catalogue.suggestJson(a.id, a.name, catalogue.image("album", a.id))).collect(Collectors.toList());
        List<Map<String, Object>> artists = catalogue.artists.stream().filter(a -> matches(query, a.name)).limit(5)
                .map(a -> catalogue.suggestJson(a.id, a.name, catalogue.image("artist", a.id))).collect(Collectors.toList());
        // Song rows go without their "artist" list here: the app looks for the text "artist": to
        // decide whether the artist section is present.
        List<Map<String, Object>> songs = catalogue.songs.stream().filter(s -> matches(query, songText(s))).limit(5)
                .map(s -> {
                    Map<String, Object> row = catalogue.songJson(s);
                    row.remove("artist");
                    return row;
                }).collect(Collectors.toList());
        // Only sections with results are sent, in this key order: the app orders its blocks by key position.
        if (!albums.isEmpty()) {
            sections.put("album", albums);
        }
        if (!artists.isEmpty()) {
            sections.put("artist", artists);
        }
        if (!songs.isEmpty()) {
            sections.put("song", songs);
        }
        return ok(map("list", sections));
    }

    private boolean isArtistType(String ctype) {
        return ctype.equals("3") || ctype.equalsIgnoreCase("artist");
    }

    /** search?type=search&ctype=ALBUM|SONG|3 (artists; criteria = role, mode=hindi = Hindi films). */
    private Object search(Request r) {
        String query = r.get("query");
        if (query.isEmpty()) {
            return fail("Please type something to search.", emptyPage());
        }
        String ctype = r.get("ctype");
        if (isArtistType(ctype)) {
            Set<Integer> genres = modeDTypes(r);
            String role = r.get("criteria");
            return ok(page(json(catalogue.artists.stream().filter(a -> matches(query, a.name)
                    && (!given(role) || String.valueOf(a.role).equals(role))
                    && (genres.isEmpty() || catalogue.songsOf(a).stream().anyMatch(s -> genres.contains(catalogue.albumOf(s).d_type))))
                    .sorted(byName(a -> a.name)).collect(Collectors.toList()), catalogue::artistJson), r));
        }
        if (ctype.equals(String.valueOf(dt("c_type", "ALBUM")))) {
            return ok(page(json(catalogue.albums.stream().filter(a -> matches(query, a.name)).sorted(byName(a -> a.name))
                    .collect(Collectors.toList()), catalogue::albumJson), r));
        }
        if (ctype.equals(String.valueOf(dt("c_type", "SONG"))) || ctype.equals(String.valueOf(dt("c_type", "SONGHD")))) {
            return ok(page(json(catalogue.songs.stream().filter(s -> matches(query, songText(s))).sorted(byName(s -> s.name))
                    .collect(Collectors.toList()), catalogue::songJson), r));
        }
        return fail("Unknown search type.", emptyPage());
    }

    /** Search inside one section of the store: mode (and d_type, e_id, lang) pick the genre, ctype what is listed. */
    private Object innerSearch(Request r) {
        String query = r.get("query");
        if (query.isEmpty()) {
            return fail("Please type something to search.", emptyPage());
        }
        Set<Integer> genres = modeDTypes(r);
        String ctype = r.get("ctype");
        String lang = r.get("lang");
        if (!r.get("classical_tag").isEmpty()) {
            boolean raaga = r.get("classical_tag").startsWith("raaga");
            return ok(page(json(tagNames(genres, raaga, query, ""), catalogue::tagJson), r));
        }
        if (isArtistType(ctype)) {
            return ok(page(json(catalogue.artists.stream().filter(a -> matches(query, a.name)
                    && catalogue.songsOf(a).stream().anyMatch(s -> {
                        Catalogue.Album album = catalogue.albumOf(s);
                        return (genres.isEmpty() || genres.contains(album.d_type)) && (!given(lang) || album.lang.equals(lang));
                    })).sorted(byName(a -> a.name)).collect(Collectors.toList()), catalogue::artistJson), r));
        }
        if (ctype.equals("geetmala") || ctype.equals(String.valueOf(dt("c_type", "ALBUM")))) {
            return ok(page(json(albums(r, genres, ctype.equals("geetmala"), "").stream().filter(a -> matches(query, a.name))
                    .collect(Collectors.toList()), catalogue::albumJson), r));
        }
        return ok(page(json(songs(genres, r, "").stream().filter(s -> matches(query, songText(s)))
                .collect(Collectors.toList()), catalogue::songJson), r));
    }

    /** c_type SONG/SONGHD: other songs of the album, then of the genre; ALBUM/ALBUMHD: albums of the genre. */
    private Object recommendation(Request r) {
        int cType = r.number("c_type", 0);
        String id = r.get("c_id");
        if (cType == dt("c_type", "ALBUM") || cType == dt("c_type", "ALBUMHD")) {
            Catalogue.Album album = catalogue.album(id);
            if (album == null) {
                return fail("This album is not available.", new ArrayList<>());
            }
            return ok(json(catalogue.albums.stream().filter(a -> a.d_type == album.d_type && !a.id.equals(id))
                    .limit(10).collect(Collectors.toList()), catalogue::albumJson));
        }
        Catalogue.Song song = catalogue.song(id);
        if (song == null) {
            return fail("This song is not available.", new ArrayList<>());
        }
        int genre = catalogue.albumOf(song).d_type;
        List<Catalogue.Song> found = catalogue.songs.stream().filter(s -> !s.id.equals(id) && catalogue.albumOf(s).d_type == genre)
                .sorted(Comparator.comparing((Catalogue.Song s) -> s.album.equals(song.album) ? 0 : 1)).limit(10).collect(Collectors.toList());
        return ok(json(found, catalogue::songJson));
    }

    // ---------------------------------------------------------------- accounts

    private State.User user(Request r) {
        String id = state.sessions.get(r.header("SRGM_AUTH"));
        return id == null ? null : state.users.get(id);
    }

    private State.User userByEmail(String email) {
        return state.users.values().stream().filter(u -> !u.email.isEmpty() && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private String token(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private State.User newUser() {
        State.User user = new State.User();
        user.id = String.valueOf(state.nextUserId++);
        state.users.put(user.id, user);
        return user;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private Map<String, Object> listener(State.User u) {
        return map("id", u.id, "email", u.email, "title", u.name, "name", u.name, "mobile", u.mobile, "image", u.image);
    }

    /** Opens a session, takes over the guest cart of guest_id and answers the LogInPojo. */
    private Object signedIn(State.User u, boolean returning, Request r) {
        String session = token(16);
        state.sessions.put(session, u.id);
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        Map<String, Object> listener = listener(u);
        listener.put("session_id", session);
        listener.put("returning_user", returning);
        listener.put("user_exits", true);
        int pending = 0;
        for (String tab : new String[] {"songs", "albums"}) {
            pending += downloadItems(u, true, tab).size();
        }
        return ok(map("cart", String.valueOf(cart.size()), "download", String.valueOf(pending), "listener", listener));
    }

    /**
     * action=signup (an email, or a mobile alone), or action=signin by access_source: fb / gp /
     * firebase (a social token for social_id, or for mobile), email without password (does the
     * account exist), email with setpassword=true (new account), or email + password.
     */
    private Object login(Request r) {
        String action = r.get("action");
        String source = r.get("access_source");
        String email = r.get("email");
        String password = r.params.getOrDefault("password", "");
        if (action.equals("signup")) {
            if (r.get("name").isEmpty()) {
                return fail("Please enter your name.", null);
            }
            if (email.isEmpty() ? r.get("mobile").isEmpty() : !validEmail(email)) {
                return fail(catalogue.text("valid_email"), null);
            }
            if (userByEmail(email) != null) {
                return fail("An account with this email already exists. Please sign in.", null);
            }
            if (password.length() < 6) {
                return fail(catalogue.text("short_length_password_popup"), null);
            }
            State.User u = newUser();
            u.name = r.get("name");
            u.email = email;
            u.mobile = r.get("mobile");
            u.password = password;
            return signedIn(u, false, r);
        }
        if (!action.equals("signin")) {
            return fail("Unknown action.", null);
        }
        if (source.equals("fb") || source.equals("gp") || source.equals("firebase")) {
            String socialId = r.get("social_id").isEmpty() ? r.get("mobile") : r.get("social_id");
            String accessToken = r.get("access_token").isEmpty() ? r.get("mobile") : r.get("access_token");
            if (socialId.isEmpty() || accessToken.isEmpty()) {
                return fail("The sign-in did not complete. Please try again.", null);
            }
            State.User u = state.users.values().stream().filter(x -> x.social_source.equals(source) && x.social_id.equals(socialId))
                    .findFirst().orElse(null);
            boolean returning = u != null;
            if (u == null) {
                u = newUser();
                u.social_source = source;
                u.social_id = socialId;
            }
            return signedIn(u, returning, r);
        }
        if (!validEmail(email)) {
            return fail(catalogue.text("valid_email"), null);
        }
        State.User u = userByEmail(email);
        boolean hasPassword = u != null && u.password != null && !u.password.isEmpty();
        if (r.get("setpassword").equals("true")) {
            if (hasPassword) {
                return fail("This email is already registered. Please sign in with your password.", null);
            }
            if (password.length() < 6) {
                return fail(catalogue.text("short_length_password_popup"), null);
            }
            boolean returning = u != null;
            if (u == null) {
                u = newUser();
                u.email = email;
            }
            u.password = password;
            return signedIn(u, returning, r);
        }
        if (!r.params.containsKey("password")) {
            return ok(map("listener", map("email", email, "user_exits", hasPassword)));
        }
        if (password.isEmpty()) {
            return fail(catalogue.text("blank_password"), null);
        }
        if (u == null) {
            return fail("No account was found for this email.", null);
        }
        if (!hasPassword || !u.password.equals(password)) {
            return fail("The email or password is incorrect.", null);
        }
        return signedIn(u, true, r);
    }

    /** action=verifyemail makes a reset key (mailed as a link); action=setpassword sets the password of an opened key. */
    private Object forgotPassword(Request r) {
        String email = r.get("email");
        State.User u = userByEmail(email);
        if (r.get("action").equals("verifyemail")) {
            if (u == null) {
                return fail("No account was found for this email.", null);
            }
            State.ResetKey key = new State.ResetKey();
            key.key = token(12);
            key.email = u.email;
            key.listener_id = u.id;
            key.link = url + "resetpassword?key=" + key.key;
            state.resetKeys.put(key.key, key);
            return ok(map("msg", "We have emailed a link to reset your password to " + u.email + "."));
        }
        if (r.get("action").equals("setpassword")) {
            if (u == null || !u.id.equals(r.get("listener_id"))) {
                return fail("This reset link does not belong to this email.", null);
            }
            State.ResetKey key = state.resetKeys.values().stream().filter(k -> k.listener_id.equals(u.id) && k.opened && !k.used)
                    .findFirst().orElse(null);
            if (key == null) {
                return fail("This reset link has expired. Please ask for a new one.", null);
            }
            String password = r.params.getOrDefault("password", "");
            if (password.length() < 6) {
                return fail(catalogue.text("short_length_password_popup"), null);
            }
            u.password = password;
            key.used = true;
            return ok(map("email", u.email, "listener_id", u.id));
        }
        return fail("Unknown action.", null);
    }

    private Object forgotPasswordMail(Request r) {
        State.ResetKey key = state.resetKeys.get(r.get("key"));
        if (key == null || key.used) {
            return fail("This link is not valid or has expired.", null);
        }
        key.opened = true;
        return ok(map("email", key.email, "listener_id", key.listener_id));
    }

    private Object profile(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), null);
        }
        return ok(map("id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "image", u.image, "city", u.city, "state", u.state));
    }

    /** Multipart: image (file, optional), name, id, city; header SRGM_AUTH. Empty fields are kept as they were. */
    private Object updateProfile(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), null);
        }
        if (!r.get("id").isEmpty() && !r.get("id").equals(u.id)) {
            return fail("This profile belongs to another account.", null);
        }
        if (!r.get("name").isEmpty()) {
            u.name = r.get("name");
        }
        String city = r.get("city");
        if (!city.isEmpty()) {
            u.city = city;
            for (JsonElement name : catalogue.config.getAsJsonObject("indian_states").getAsJsonArray("state_name")) {
                if (name.getAsString().equalsIgnoreCase(city)) {
                    u.state = name.getAsString();
                }
            }
        }
        Part image = r.parts.get("image");
        if (image != null && image.bytes.length > 0) {
            u.image_bytes = image.bytes;
            u.image_type = image.type == null || image.type.startsWith("multipart") ? "image/jpeg" : image.type;
            u.image = url + "userimage/" + u.id + "?v=" + (++imageVersion);
        }
        return ok(map("name", u.name, "image", u.image, "city", u.city, "state", u.state));
    }

    private Object logout(Request r) {
        String session = r.header("SRGM_AUTH");
        if (state.sessions.remove(session) == null) {
            return fail("You are not signed in.", map("listener", map("logout", "0")));
        }
        return ok(map("listener", map("logout", "1")));
    }

    private Object registerPush(Request r) {
        if (r.get("device_id").isEmpty() || r.get("gcm_reg_id").isEmpty()) {
            return fail("device_id and gcm_reg_id are needed.", null);
        }
        state.pushTokens.put(r.get("device_id"), r.get("gcm_reg_id"));
        return ok(null);
    }

    /** Saves an Indian mobile number (10 digits from 6 to 9, +91 allowed) on the signed-in account. */
    private Object incentivization(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), null);
        }
        String mobile = r.get("mobile").replaceAll("[\\s-]", "");
        if (!mobile.matches("(\\+?91)?[6-9]\\d{9}")) {
            return fail("Please enter a valid 10-digit mobile number.", null);
        }
        u.mobile = mobile.substring(mobile.length() - 10);
        return ok(map("mobile", u.mobile));
    }

    // ---------------------------------------------------------------- cart and offers

    /** The cart of the signed-in user (the guest cart of guestId is moved into it), else of the guest; null when neither. */
    private List<State.CartEntry> cart(State.User u, String guestId) {
        if (u != null) {
            List<State.CartEntry> mine = state.carts.computeIfAbsent("listener:" + u.id, k -> new ArrayList<>());
            List<State.CartEntry> guest = guestId.isEmpty() ? null : state.carts.remove("guest:" + guestId);
            if (guest != null) {
                for (State.CartEntry entry : guest) {
                    if (mine.stream().noneMatch(e -> e.key().equals(entry.key()))) {
                        mine.add(entry);
                    }
                }
            }
            return mine;
        }
        return guestId.isEmpty() ? null : state.carts.computeIfAbsent("guest:" + guestId, k -> new ArrayList<>());
    }

    private boolean isSong(int ctype) {
        return ctype == dt("c_type", "SONG") || ctype == dt("c_type", "SONGHD");
    }

    private boolean isHd(int ctype) {
        return ctype == dt("c_type", "SONGHD") || ctype == dt("c_type", "ALBUMHD");
    }

    private boolean exists(int ctype, String id) {
        if (isSong(ctype)) {
            return catalogue.song(id) != null;
        }
        return (ctype == dt("c_type", "ALBUM") || ctype == dt("c_type", "ALBUMHD")) && catalogue.album(id) != null;
    }

    private double price(int ctype, String id) {
        if (isSong(ctype)) {
            return Double.parseDouble(catalogue.text(isHd(ctype) ? "hp_price" : "mp3_price"));
        }
        Catalogue.Album album = catalogue.album(id);
        return isHd(ctype) ? album.price_hd : album.price;
    }

    /** The user has a paid order with this item, or with the album of this song in the same quality. */
    private boolean owns(State.User u, int ctype, String id) {
        if (u == null) {
            return false;
        }
        Catalogue.Song song = isSong(ctype) ? catalogue.song(id) : null;
        for (State.Order order : state.orders.values()) {
            if (!order.paid || !u.id.equals(order.listener_id)) {
                continue;
            }
            for (State.OrderItem item : order.items) {
                if (item.ctype == ctype && item.id.equals(id)) {
                    return true;
                }
                if (song != null && !isSong(item.ctype) && isHd(item.ctype) == isHd(ctype) && item.id.equals(song.album)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 1 = payable, 2 = already bought (until /buyagaincart). */
    private int status(State.User u, State.CartEntry entry) {
        return owns(u, entry.ctype, entry.id) && !entry.buy_again ? 2 : 1;
    }

    private static State.CartEntry find(List<State.CartEntry> cart, String key) {
        return cart.stream().filter(e -> e.key().equals(key)).findFirst().orElse(null);
    }

    /** {cart{mp3, hd, album}, songs_total, albums_total, grand_total, currency}; totals count payable lines only. */
    private Map<String, Object> cartData(State.User u, List<State.CartEntry> cart) {
        List<Map<String, Object>> mp3 = new ArrayList<>();
        List<Map<String, Object>> hd = new ArrayList<>();
        List<Map<String, Object>> albums = new ArrayList<>();
        double songsTotal = 0;
        double albumsTotal = 0;
        for (State.CartEntry entry : cart == null ? List.<State.CartEntry>of() : cart) {
            int status = status(u, entry);
            double price = price(entry.ctype, entry.id);
            Map<String, Object> item = map("id", entry.id, "ctype", String.valueOf(entry.ctype));
            if (isSong(entry.ctype)) {
                Catalogue.Song song = catalogue.song(entry.id);
                item.putAll(map("title", song.name, "album", catalogue.albumOf(song).name, "image", catalogue.image("album", song.album)));
                (isHd(entry.ctype) ? hd : mp3).add(item);
                songsTotal += status == 1 ? price : 0;
            } else {
                Catalogue.Album album = catalogue.album(entry.id);
                item.putAll(map("title", album.name, "album", album.name, "image", catalogue.image("album", album.id),
                        "songCount", String.valueOf(catalogue.songsOf(album).size())));
                albums.add(item);
                albumsTotal += status == 1 ? price : 0;
            }
            item.put("price", Catalogue.number(price));
            item.put("status", status);
        }
        return map("cart", map("mp3", mp3, "hd", hd, "album", albums), "songs_total", Catalogue.number(songsTotal),
                "albums_total", Catalogue.number(albumsTotal), "grand_total", Catalogue.number(songsTotal + albumsTotal),
                "currency", catalogue.text("currency"));
    }

    private Object getCart(Request r) {
        State.User u = user(r);
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        if (cart == null) {
            return fail("guest_id is missing.", cartData(u, null));
        }
        if (cart.isEmpty()) {
            return fail("Your cart is empty.", cartData(u, cart));
        }
        return ok(cartData(u, cart));
    }

    /** cartval "<ctype>|<id>". Albums of album_song_limit songs or fewer are sold per song only. */
    private Object addToCart(Request r) {
        State.User u = user(r);
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        if (cart == null) {
            return fail("guest_id is missing.", null);
        }
        String[] cartval = r.get("cartval").split("\\|");
        int ctype;
        try {
            ctype = Integer.parseInt(cartval[0].trim());
        } catch (NumberFormatException e) {
            ctype = -1;
        }
        if (cartval.length != 2 || !exists(ctype, cartval[1].trim())) {
            return fail("This item is not available.", null);
        }
        String id = cartval[1].trim();
        if (!isSong(ctype) && catalogue.songsOf(catalogue.album(id)).size() <= catalogue.config.get("album_song_limit").getAsInt()) {
            return fail("This album is sold per song. Please add its songs.", null);
        }
        if (find(cart, ctype + "|" + id) != null) {
            return fail("This item is already in your cart.", null);
        }
        State.CartEntry entry = new State.CartEntry();
        entry.ctype = ctype;
        entry.id = id;
        entry.recom_flag = r.get("recom_flag");
        cart.add(entry);
        return ok(map("cart", String.valueOf(cart.size()), "cartval", entry.key(), "status", status(u, entry)));
    }

    private Object removeFromCart(Request r) {
        State.User u = user(r);
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        State.CartEntry entry = cart == null ? null : find(cart, r.get("cartval"));
        if (entry == null) {
            return fail("This item is not in your cart.", map("cart", cartData(u, cart).get("cart")));
        }
        cart.remove(entry);
        return ok(map("cart", cartData(u, cart).get("cart")));
    }

    private Object buyAgain(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), null);
        }
        List<State.CartEntry> cart = cart(u, "");
        State.CartEntry entry = find(cart, r.get("ctype") + "|" + r.get("cid"));
        if (entry == null) {
            return fail("This item is not in your cart.", cartData(u, cart));
        }
        entry.buy_again = true;
        return ok(cartData(u, cart));
    }

    private boolean expired(Catalogue.Coupon c) {
        return LocalDate.parse(c.expiry_date).isBefore(LocalDate.now());
    }

    /** The offers on now (coupon_id: one offer). */
    private Object offers(Request r) {
        if (!r.get("coupon_id").isEmpty()) {
            Catalogue.Coupon coupon = catalogue.coupons.stream().filter(c -> c.coupon_id.equals(r.get("coupon_id"))).findFirst().orElse(null);
            if (coupon == null || expired(coupon)) {
                return fail("This offer is no longer available.", null);
            }
            return ok(catalogue.offerJson(coupon));
        }
        return ok(json(catalogue.coupons.stream().filter(c -> c.advertised && !expired(c)).collect(Collectors.toList()), catalogue::offerJson));
    }

    /** The discount (a Double) a coupon gives on the songs of these totals, or the reason it does not apply (a String). */
    private Object discount(String code, String country, double songsTotal, double albumsTotal) {
        if (code.isEmpty()) {
            return "Please enter a coupon code.";
        }
        Catalogue.Coupon c = catalogue.coupon(code);
        if (c == null) {
            return catalogue.text("wrong_coupon");
        }
        if (expired(c)) {
            return "This coupon has expired.";
        }
        if (!country.isEmpty() && !country.equalsIgnoreCase(c.country)) {
            return "This coupon is not valid in your country.";
        }
        if (songsTotal + albumsTotal < c.min_total) {
            return "Add items worth " + catalogue.text("currency") + " " + Catalogue.money(c.min_total) + " or more to use this coupon.";
        }
        if (songsTotal == 0) {
            return "This coupon applies to songs only.";
        }
        switch (c.coupon_type) {
            case "0": return songsTotal;
            case "1": return Math.round(songsTotal * c.value) / 100.0;
            default: return Math.min(c.value, songsTotal);
        }
    }

    private Object applyCoupon(Request r) {
        State.User u = user(r);
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        if (cart == null || cart.isEmpty()) {
            return fail("Your cart is empty.", null);
        }
        Map<String, Object> data = cartData(u, cart);
        double songs = ((Number) data.get("songs_total")).doubleValue();
        double albums = ((Number) data.get("albums_total")).doubleValue();
        Object discount = discount(r.get("coupon_code"), r.get("country_code"), songs, albums);
        if (discount instanceof String) {
            return fail((String) discount, null);
        }
        Catalogue.Coupon c = catalogue.coupon(r.get("coupon_code"));
        double off = (Double) discount;
        return ok(map("coupon", c.code, "coupon_id", c.coupon_id, "coupon_type", c.coupon_type, "discount", Catalogue.number(off),
                "netpayment", Catalogue.number(songs + albums - off), "currency", catalogue.text("currency")));
    }

    private Object getState(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), map("state", "", "status", false));
        }
        return ok(map("state", u.state, "status", u.state_confirmed));
    }

    /** Confirms the state of residence (one of indian_states; the app's default text "State, Country." counts) and records it on order_id. */
    private Object setState(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), map("state", "", "status", false));
        }
        String chosen = null;
        for (JsonElement name : catalogue.config.getAsJsonObject("indian_states").getAsJsonArray("state_name")) {
            if (name.getAsString().equalsIgnoreCase(r.get("state").split(",")[0].trim())) {
                chosen = name.getAsString();
            }
        }
        if (chosen == null) {
            return fail(catalogue.text("profile_update_location"), map("state", u.state, "status", u.state_confirmed));
        }
        u.state = chosen;
        u.state_confirmed = true;
        State.Order order = state.orders.get(r.number("order_id", -1));
        if (order != null && u.id.equals(order.listener_id)) {
            order.state = chosen;
        }
        return ok(map("state", u.state, "status", true));
    }

    // ---------------------------------------------------------------- orders and payment

    /** Makes an unpaid order of the payable cart lines; the amounts are computed here, with the coupon when coupon_status is 1. */
    private Object paymentDetails(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail("Please sign in to place your order.", null);
        }
        List<State.CartEntry> cart = cart(u, r.get("guest_id"));
        List<State.CartEntry> payable = cart.stream().filter(e -> status(u, e) == 1).collect(Collectors.toList());
        if (payable.isEmpty()) {
            return fail("Your cart is empty.", null);
        }
        State.Order order = new State.Order();
        for (State.CartEntry entry : payable) {
            State.OrderItem item = new State.OrderItem();
            item.ctype = entry.ctype;
            item.id = entry.id;
            item.price = price(entry.ctype, entry.id);
            for (Catalogue.Song song : isSong(entry.ctype) ? List.of(catalogue.song(entry.id)) : catalogue.songsOf(catalogue.album(entry.id))) {
                item.downloads.put(song.id, 0);
            }
            order.items.add(item);
            if (isSong(item.ctype)) {
                order.songs_total += item.price;
            } else {
                order.albums_total += item.price;
            }
        }
        order.order_price = order.songs_total + order.albums_total;
        if (r.number("coupon_status", 0) == 1 && !r.get("coupon_code").isEmpty()) {
            Object discount = discount(r.get("coupon_code"), r.get("country_code"), order.songs_total, order.albums_total);
            if (discount instanceof String) {
                return fail((String) discount, null);
            }
            Catalogue.Coupon c = catalogue.coupon(r.get("coupon_code"));
            order.discount = (Double) discount;
            order.coupon_code = c.code;
            order.coupon_id = c.coupon_id;
        }
        order.paid_price = order.order_price - order.discount;
        order.order_id = state.nextOrderId++;
        order.listener_id = u.id;
        order.guest_id = r.get("guest_id");
        order.currency = catalogue.text("currency");
        order.country_code = r.get("country_code");
        order.created = now();
        state.orders.put(order.order_id, order);
        return ok(map("order_id", order.order_id, "order_no", String.valueOf(order.order_id),
                "amount", Catalogue.number(order.paid_price), "currency", order.currency));
    }

    /** Decodes base64 text sent in a URL ("+" may arrive as a space), or returns null. */
    private static String unbase64(String text) {
        String clean = text.replace(' ', '+').replaceAll("\\s", "");
        for (Base64.Decoder decoder : new Base64.Decoder[] {Base64.getDecoder(), Base64.getUrlDecoder()}) {
            try {
                return new String(decoder.decode(clean), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // try the next alphabet
            }
        }
        return null;
    }

    /**
     * The payment gateway. str is base64 of "SRGM_AUTH=..|order_id=..|coupon_status=..|coupon_code=..".
     * It records the visit on the order and always answers unpaid: a redirect to the fail URL.
     */
    private Object payment(Request r) {
        Map<String, String> fields = new LinkedHashMap<>();
        String decoded = unbase64(r.get("str"));
        for (String pair : decoded == null ? new String[0] : decoded.split("\\|")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        State.Order order = null;
        try {
            order = state.orders.get(Integer.parseInt(fields.getOrDefault("order_id", "")));
        } catch (NumberFormatException e) {
            // no order in the request
        }
        String target = url + "fail";
        if (order != null) {
            order.payment_attempts.add(now() + " unpaid");
            target += "?order_id=" + order.order_id;
        }
        Reply reply = html(302, "Payment not completed", "The payment was not completed.", "<a href=\"" + target + "\">Return to the app</a>");
        reply.headers.put("Location", target);
        return reply;
    }

    private State.Order ownOrder(State.User u, String orderNo) {
        try {
            State.Order order = state.orders.get(Integer.parseInt(orderNo.trim()));
            return order != null && order.listener_id.equals(u.id) ? order : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Object paymentLog(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("signin_required"), null);
        }
        State.Order order = ownOrder(u, r.get("order_no"));
        if (order == null) {
            return fail("This order was not found.", null);
        }
        Map<String, List<Map<String, Object>>> lines = new LinkedHashMap<>();
        for (String key : new String[] {"albums", "albums_hd", "song_mp3", "song_hd"}) {
            lines.put(key, new ArrayList<>());
        }
        for (State.OrderItem item : order.items) {
            if (isSong(item.ctype)) {
                lines.get(isHd(item.ctype) ? "song_hd" : "song_mp3").add(map("song_id", item.id, "isrc", catalogue.isrc(catalogue.song(item.id))));
            } else {
                lines.get(isHd(item.ctype) ? "albums_hd" : "albums").add(map("album_id", item.id));
            }
        }
        Map<String, Object> data = map("order_no", String.valueOf(order.order_id), "coupon_id", order.coupon_id,
                "paid_price", Catalogue.money(order.paid_price), "order_price", Catalogue.money(order.order_price),
                "payment_gateway", order.payment_gateway, "currency", order.currency,
                "transaction_date", order.paid ? order.paid_date : order.created, "payment_status", order.paid ? "paid" : "unpaid");
        data.putAll(lines);
        return ok(data);
    }

    // ---------------------------------------------------------------- downloads

    private Map<String, Object> downloadSong(State.Order order, Catalogue.Song song, int ctype, int count) {
        return map("id", song.id, "order_no", String.valueOf(order.order_id), "song_name", song.name,
                "name", catalogue.albumOf(song).name, "album_name", catalogue.albumOf(song).name,
                "image", catalogue.image("album", song.album), "c_type", String.valueOf(ctype),
                "file_size", String.valueOf(catalogue.fileKb(song, false)), "wav_file_size", String.valueOf(catalogue.fileKb(song, true)),
                "download_count", String.valueOf(count));
    }

    /**
     * The songs or albums of the user's paid orders, newest first: pending (no file fetched yet;
     * an album while any song is) or downloaded (fetched at least once; an album once any song is).
     */
    private List<Map<String, Object>> downloadItems(State.User u, boolean pending, String kind) {
        List<State.Order> paid = state.orders.values().stream().filter(o -> o.paid && o.listener_id.equals(u.id)).collect(Collectors.toList());
        Collections.reverse(paid);
        List<Map<String, Object>> items = new ArrayList<>();
        for (State.Order order : paid) {
            for (State.OrderItem item : order.items) {
                int songType = isHd(item.ctype) ? dt("c_type", "SONGHD") : dt("c_type", "SONG");
                if (isSong(item.ctype) && kind.equals("songs")) {
                    int count = item.downloads.get(item.id);
                    if ((count == 0) == pending) {
                        items.add(downloadSong(order, catalogue.song(item.id), songType, count));
                    }
                } else if (!isSong(item.ctype) && kind.equals("albums")) {
                    boolean anyPending = item.downloads.containsValue(0);
                    boolean anyDone = item.downloads.values().stream().anyMatch(n -> n > 0);
                    if (pending ? !anyPending : !anyDone) {
                        continue;
                    }
                    Catalogue.Album album = catalogue.album(item.id);
                    List<Map<String, Object>> songs = new ArrayList<>();
                    int mp3 = 0;
                    int wav = 0;
                    for (Map.Entry<String, Integer> download : item.downloads.entrySet()) {
                        Catalogue.Song song = catalogue.song(download.getKey());
                        songs.add(downloadSong(order, song, songType, download.getValue()));
                        mp3 += catalogue.fileKb(song, false);
                        wav += catalogue.fileKb(song, true);
                    }
                    items.add(map("id", album.id, "order_no", String.valueOf(order.order_id), "name", album.name,
                            "image", catalogue.image("album", album.id), "album_type", item.ctype, "c_type", String.valueOf(songType),
                            "file_size", String.valueOf(mp3), "wav_file_size", String.valueOf(wav),
                            "download_count", String.valueOf(Collections.min(item.downloads.values())), "album_songs", songs));
                }
            }
        }
        return items;
    }

    /** tab "1": to download, tab "2": downloaded. */
    private Object downloads(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("sign_required_download"), map("songCount", 0, "albumCount", 0,
                    "list", map("songs", Collections.emptyList(), "albums", Collections.emptyList())));
        }
        boolean pending = !r.get("tab").equals("2");
        List<Map<String, Object>> songs = downloadItems(u, pending, "songs");
        List<Map<String, Object>> albums = downloadItems(u, pending, "albums");
        return ok(map("songCount", songs.size(), "albumCount", albums.size(),
                "list", map("songs", page(songs, r).get("list"), "albums", page(albums, r).get("list"))));
    }

    /** order_no is base64 of the order number, d_id the song id; answers the URL of the file, until download_limit fetches. */
    private Object downloadSong(Request r) {
        State.User u = user(r);
        if (u == null) {
            return fail(catalogue.text("sign_required_download"), null);
        }
        String decoded = unbase64(r.get("order_no"));
        State.Order order = decoded == null ? null : ownOrder(u, decoded);
        if (order == null) {
            order = ownOrder(u, r.get("order_no"));
        }
        if (order == null) {
            return fail("This order was not found.", null);
        }
        if (!order.paid) {
            return fail("This order has not been paid.", null);
        }
        String songId = r.get("d_id");
        for (int i = 0; i < order.items.size(); i++) {
            State.OrderItem item = order.items.get(i);
            Integer count = item.downloads.get(songId);
            if (count == null) {
                continue;
            }
            if (count >= catalogue.rule("download_limit")) {
                return fail(catalogue.text("download_complete"), null);
            }
            State.DownloadLink link = new State.DownloadLink();
            link.key = token(12);
            link.order_id = order.order_id;
            link.item = i;
            link.song_id = songId;
            link.ctype = isHd(item.ctype) ? dt("c_type", "SONGHD") : dt("c_type", "SONG");
            state.downloadLinks.put(link.key, link);
            return ok(map("url", url + "file?key=" + link.key));
        }
        return fail("This song is not in the order.", null);
    }

    /** The bought file (a short silent MP3, or a WAV tone for HD); each GET counts one download. */
    private Object file(Request r) {
        State.DownloadLink link = state.downloadLinks.get(r.get("key"));
        if (link == null) {
            return notFound();
        }
        State.OrderItem item = state.orders.get(link.order_id).items.get(link.item);
        int count = item.downloads.get(link.song_id);
        if (count >= catalogue.rule("download_limit")) {
            return html(403, "Download limit reached", catalogue.text("download_complete"));
        }
        if (r.exchange.getRequestMethod().equalsIgnoreCase("GET")) {
            item.downloads.put(link.song_id, count + 1);
        }
        Catalogue.Song song = catalogue.song(link.song_id);
        boolean hd = link.ctype == dt("c_type", "SONGHD");
        Reply reply = hd ? new Reply(200, "audio/wav", wav(2, tone(song))) : new Reply(200, "audio/mpeg", mp3(77));
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + song.name + (hd ? ".wav" : ".mp3") + "\"");
        return reply;
    }

    // ---------------------------------------------------------------- notifications, analytics, media, pages

    /** The device's notifications (and the signed-in user's); update_status=1 lists all and marks them read, otherwise only unread ones. */
    private Object notifications(Request r) {
        String device = r.get("device_id");
        if (device.isEmpty()) {
            return fail("device_id is missing.", Collections.emptyList());
        }
        State.User u = user(r);
        boolean update = r.get("update_status").equals("1");
        Set<String> read = state.readBy(device);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.Notification n : catalogue.notifications) {
            if ((!n.listener_id.isEmpty() && (u == null || !u.id.equals(n.listener_id))) || (!update && read.contains(n.id))) {
                continue;
            }
            list.add(map("id", n.id, "title", n.title, "message", n.message, "image", n.image, "url", n.url,
                    "notification_key", n.notification_key, "content_type", n.content_type, "content_id", n.content_id));
            if (update) {
                read.add(n.id);
            }
        }
        return ok(list);
    }

    private Object analytics(Request r) {
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        entry.put("path", r.path);
        entry.put("time", now());
        state.analytics.add(entry);
        return ok(map("logged", state.analytics.size()));
    }

    /** The preview clip: a WAV tone of stream_time_second seconds for the song of id (and isrc, when sent). */
    private Object stream(Request r) {
        Catalogue.Song song = catalogue.song(r.get("id"));
        if (song == null || (!r.get("isrc").isEmpty() && !r.get("isrc").equals(catalogue.isrc(song)))) {
            return notFound();
        }
        return new Reply(200, "audio/wav", wav(catalogue.config.get("stream_time_second").getAsInt(), tone(song)));
    }

    private static double tone(Catalogue.Song song) {
        return 220 + (Integer.parseInt(song.id) % 12) * 40;
    }

    /** 8 kHz, 8-bit mono PCM WAV holding a sine tone. */
    static byte[] wav(int seconds, double hertz) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + Math.round(40 * Math.sin(2 * Math.PI * hertz * i / rate))));
        }
        return b.array();
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), 38 a second. */
    static byte[] mp3(int frames) {
        byte[] data = new byte[417 * frames];
        for (int f = 0; f < frames; f++) {
            data[f * 417] = (byte) 0xFF;
            data[f * 417 + 1] = (byte) 0xFB;
            data[f * 417 + 2] = (byte) 0x90;
            data[f * 417 + 3] = (byte) 0xC4;
        }
        return data;
    }

    /** A small PNG of one colour picked from the name. */
    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0x7F7F7F | 0x404040).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small HTML page; lines starting with "<" are markup, others text paragraphs. */
    private static Reply html(int code, String title, String... lines) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        for (String line : lines) {
            page.append(line.startsWith("<") ? line : "<p>" + escape(line) + "</p>");
        }
        page.append("</body></html>");
        return new Reply(code, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply webPage(String name) {
        JsonObject page = catalogue.pages.getAsJsonObject(name);
        JsonArray text = page.getAsJsonArray("text");
        List<String> lines = new ArrayList<>();
        for (JsonElement line : text) {
            lines.add(line.getAsString());
        }
        return html(200, page.get("title").getAsString(), lines.toArray(new String[0]));
    }
}
