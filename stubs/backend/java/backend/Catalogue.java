package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's backend server: the invented catalogue it sells, read from
 * "/catalogue.json" on the class path, and the item shapes the app's list readers take.
 * "{base}" in the file becomes the server's own URL. All fields are public so tests can look up
 * ids, prices and texts.
 */
public class Catalogue {

    /** Server URL, ending with "/". */
    public String base;
    /** The /appconfig fields kept in the file (the server adds its own URLs). */
    public JsonObject config;
    /** Server rules: download_limit, geetmala_d_type, mp3_kb_per_second, wav_kb_per_second. */
    public JsonObject rules;
    public JsonObject geolocation;
    /** Web pages by name (about_us, terms_of_service, faq, privacy_policy, contact_us): title and text lines. */
    public JsonObject pages;
    public List<Banner> home;
    public List<Banner> categories;
    public List<Banner> classical;
    /** Raagas the store lists before it has songs in them. */
    public List<Raaga> raagas;
    public List<Language> languages;
    public List<Language> geetmala;
    public List<Artist> artists;
    public List<Album> albums;
    public List<Song> songs;
    public List<Coupon> coupons;
    /** Seed accounts, copied into State.users at start. */
    public List<State.User> users;
    public List<Notification> notifications;

    /** A HomeBannerPojo: a home tile or a row of a category, language or classical list. */
    public static class Banner {
        public String type = "content";
        public String grid = "square";
        public String url;
        public String img_1000 = "";
        public int c_type;
        public int d_type;
        public String d_type_name = "";
        public int language_id;
        public String language_name = "";
    }

    /** A raaga of a classical genre (d_type). */
    public static class Raaga {
        public String name;
        public int d_type;
    }

    /** A language (lang=) or a Geetmala decade (year=). */
    public static class Language {
        public String id;
        public String name;
    }

    /** role: 1 actor, 8 singer, 2 composer. */
    public static class Artist {
        public String id;
        public String name;
        public int role;
    }

    /** d_type is the genre the album is listed under; geetmala the decade id, if any; director an artist id. */
    public static class Album {
        public String id;
        public String name;
        public int d_type;
        public String lang = "";
        public String geetmala = "";
        public String director = "";
        public double price;
        public double price_hd;
    }

    /** e_id is the devotional section (dev_song); instrument and raaga are set for classical songs. */
    public static class Song {
        public String id;
        public String name;
        public String album;
        public List<String> artists = new ArrayList<>();
        public int e_id;
        public String instrument = "";
        public String raaga = "";
        public int seconds;
    }

    /** coupon_type "0" makes every song free, "1" takes value percent off the songs, "2" takes value off the songs. */
    public static class Coupon {
        public String coupon_id;
        public String code;
        public String coupon_type;
        public double value;
        public double min_total;
        public String expiry_date;
        public String country;
        public boolean advertised;
        public String title;
        public String sub_title;
        public String condition;
        public String term;
    }

    /** listener_id empty means every device gets it. */
    public static class Notification {
        public String id;
        public String title;
        public String message;
        public String image;
        public String url;
        public String notification_key;
        public String content_type;
        public String content_id;
        public String listener_id = "";
    }

    static Catalogue load(String base) {
        try (InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("catalogue.json is not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            Catalogue catalogue = new Gson().fromJson(text, Catalogue.class);
            catalogue.base = base;
            for (List<Banner> list : List.of(catalogue.categories, catalogue.classical)) {
                for (Banner banner : list) {
                    banner.img_1000 = catalogue.image("category", banner.c_type + "-" + banner.d_type);
                }
            }
            return catalogue;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number from config, e.g. cfg("d_type", "HINDI_FILMS"). */
    public int cfg(String group, String key) {
        return config.getAsJsonObject(group).get(key).getAsInt();
    }

    public int rule(String key) {
        return rules.get(key).getAsInt();
    }

    public String text(String key) {
        return config.has(key) ? config.get(key).getAsString() : "";
    }

    public Album album(String id) {
        return albums.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    public Song song(String id) {
        return songs.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    public Artist artist(String id) {
        return artists.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    public Coupon coupon(String code) {
        return coupons.stream().filter(c -> c.code.equalsIgnoreCase(code.trim())).findFirst().orElse(null);
    }

    public List<Song> songsOf(Album album) {
        return songs.stream().filter(s -> s.album.equals(album.id)).collect(Collectors.toList());
    }

    public List<Song> songsOf(Artist artist) {
        return songs.stream().filter(s -> s.artists.contains(artist.id)).collect(Collectors.toList());
    }

    public Album albumOf(Song song) {
        return album(song.album);
    }

    /** The ISRC of a song, made from its id: country IN, registrant QV0, year 24. */
    public String isrc(Song song) {
        return "INQV024" + String.format("%05d", Integer.parseInt(song.id));
    }

    public String image(String kind, String id) {
        return base + "image/" + kind + "-" + id + ".png";
    }

    /** Size of the bought file in KB: MP3 for SONG, WAV for SONGHD. */
    public int fileKb(Song song, boolean hd) {
        return song.seconds * rule(hd ? "wav_kb_per_second" : "mp3_kb_per_second");
    }

    /** A song row (MP3HindiSongListPojo). */
    public Map<String, Object> songJson(Song s) {
        Album album = albumOf(s);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("song_id", s.id);
        m.put("song_name", s.name);
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("album_id", album.id);
        m.put("album_name", album.name);
        m.put("album_image", image("album", album.id));
        m.put("image", image("album", album.id));
        m.put("isrc", isrc(s));
        m.put("price", text("mp3_price"));
        m.put("price_hd", text("hp_price"));
        List<Map<String, Object>> names = new ArrayList<>();
        for (String id : s.artists) {
            Map<String, Object> name = new LinkedHashMap<>();
            name.put("name", artist(id).name);
            names.add(name);
        }
        m.put("artist", names);
        return m;
    }

    /** An album row: the keys of MP3HindiAlbumListPojo and of GlobalAlbumListPojo. */
    public Map<String, Object> albumJson(Album a) {
        List<Song> tracks = songsOf(a);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("album_id", a.id);
        m.put("album_name", a.name);
        m.put("album_image", image("album", a.id));
        m.put("id", a.id);
        m.put("name", a.name);
        m.put("image", image("album", a.id));
        m.put("song_count", tracks.size());
        m.put("song_id", tracks.isEmpty() ? "" : tracks.get(0).id);
        m.put("currency", text("currency"));
        m.put("price", money(a.price));
        m.put("price_hd", money(a.price_hd));
        return m;
    }

    /** An artist row: ClassHindArtistListPojo, ArtistListPojo and GlobalArtistSearchListPojo keys. */
    public Map<String, Object> artistJson(Artist a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("name", a.name);
        m.put("image", image("artist", a.id));
        m.put("role", a.role);
        m.put("song_count", songsOf(a).size());
        return m;
    }

    /** An autosuggest row (GlobalArtistPojo). */
    public Map<String, Object> suggestJson(String id, String name, String image) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content_id", id);
        m.put("name", name);
        m.put("image", image);
        return m;
    }

    /** An instrument or raaga row (ClassHindInstrumentListPojo). */
    public Map<String, Object> tagJson(String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag_name", name);
        m.put("image", image("tag", name.toLowerCase(Locale.ROOT)));
        return m;
    }

    /** An offer (OfferDataPojo). */
    public Map<String, Object> offerJson(Coupon c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("coupon_id", c.coupon_id);
        m.put("title", c.title);
        m.put("sub_title", c.sub_title);
        m.put("condition", c.condition);
        m.put("term", c.term);
        m.put("expiry_date", c.expiry_date);
        m.put("coupon_code", c.code);
        m.put("image", image("offer", c.coupon_id));
        return m;
    }

    /** Whole amounts as "99", others as "49.5". */
    public static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(Math.round(amount * 100) / 100.0);
    }

    /** Whole amounts as JSON integers, others rounded to two places. */
    public static Number number(double amount) {
        double rounded = Math.round(amount * 100) / 100.0;
        return rounded == Math.rint(rounded) ? (Number) (long) rounded : (Number) rounded;
    }
}
