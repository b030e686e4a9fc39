package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server: its in-memory state (users, sessions, carts, orders,
 * reset keys, download links, notification reads, push tokens and the analytics log).
 * Everything is a public field so tests can read and change it from Java; hold the StubBackend's
 * lock (synchronized (backend)) while doing so, because the server threads use the same objects.
 * The server never sets Order.paid: only tests do.
 */
public class State {

    /** Users by listener id. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Session token (the SRGM_AUTH header) to listener id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Carts by owner: "listener:<id>" for a signed-in user, "guest:<guest_id>" otherwise. */
    public final Map<String, List<CartEntry>> carts = new HashMap<>();
    /** Orders by order id, in creation order. */
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** Password reset keys by key. */
    public final Map<String, ResetKey> resetKeys = new LinkedHashMap<>();
    /** Download links handed out by /downloadsongs, by key. */
    public final Map<String, DownloadLink> downloadLinks = new HashMap<>();
    /** Notification ids each device has seen (marked by /notificationlist with update_status=1). */
    public final Map<String, Set<String>> notificationsRead = new HashMap<>();
    /** Push token registered by /getnotificationid, by device id. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** Every post to /a and to the analytics_log_url path: the form fields plus "path" and "time". */
    public final List<Map<String, String>> analytics = new ArrayList<>();
    /** Next listener id and order id to hand out. */
    public int nextUserId = 601;
    public int nextOrderId = 7001;

    /** A listener account. password is null or empty for accounts made by a social sign-in. */
    public static class User {
        public String id;
        public String name = "";
        public String email = "";
        public String password = "";
        public String mobile = "";
        public String image = "";
        public String city = "";
        public String state = "";
        /** fb, gp or firebase for social accounts, with the id given by that provider. */
        public String social_source = "";
        public String social_id = "";
        /** Set by /setstate: the state of residence was confirmed by the user. */
        public boolean state_confirmed;
        /** The picture sent to /updateprofile, served at image. */
        public byte[] image_bytes;
        public String image_type;
    }

    /** One cart line: ctype is the app's c_type (SONG, SONGHD, ALBUM, ALBUMHD) and id the song or album id. */
    public static class CartEntry {
        public int ctype;
        public String id;
        /** Set by /buyagaincart: an item the user already owns is to be bought again. */
        public boolean buy_again;
        public String recom_flag = "";

        public String key() {
            return ctype + "|" + id;
        }
    }

    /** An order made by /getpaymentdetails from the payable cart lines. */
    public static class Order {
        public int order_id;
        public String listener_id;
        public String guest_id;
        public List<OrderItem> items = new ArrayList<>();
        public double songs_total;
        public double albums_total;
        public double order_price;
        public double discount;
        public double paid_price;
        public String coupon_code = "";
        public String coupon_id = "";
        public String currency;
        public String country_code = "";
        public String state = "";
        public String created;
        /** Only tests set these: the server's payment page always answers unpaid. */
        public boolean paid;
        public String paid_date = "";
        public String payment_gateway = "";
        /** One line per visit of the payment page, e.g. "2024-05-01T10:00 unpaid". */
        public List<String> payment_attempts = new ArrayList<>();
    }

    /** A bought song or album; downloads counts the fetched files per song id. */
    public static class OrderItem {
        public int ctype;
        public String id;
        public double price;
        public Map<String, Integer> downloads = new LinkedHashMap<>();
    }

    /** A password reset key made by /forgotpassword (verifyemail). */
    public static class ResetKey {
        public String key;
        public String listener_id;
        public String email;
        /** The link that would be mailed; ResetPassword reads everything after "key=". */
        public String link;
        /** Set when /forgotpassword_mail accepted the key, and when the new password was set. */
        public boolean opened;
        public boolean used;
    }

    /** A file link handed out by /downloadsongs: fetching it counts one download of the song. */
    public static class DownloadLink {
        public String key;
        public int order_id;
        public int item;
        public String song_id;
        public int ctype;
    }

    /** Ids of the notifications a device has read. */
    public Set<String> readBy(String deviceId) {
        return notificationsRead.computeIfAbsent(deviceId, k -> new LinkedHashSet<>());
    }
}
