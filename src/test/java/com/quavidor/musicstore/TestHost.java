package com.quavidor.musicstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.State;
import backend.StubBackend;

/**
 * Does the host's part for the tests: the stand-in backend (started once, BASE_URL pointed at it),
 * the main looper run while the app's network calls and AsyncTasks complete, and the activities the
 * app starts followed as Android would.
 */
public final class TestHost {

    private static StubBackend backend;

    private TestHost() {
    }

    /** The stand-in backend; the app's BASE_URL points at it. */
    public static synchronized StubBackend backend() {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("musicstore.base_url", backend.url());
        }
        QuavidorConstants.BASE_URL = backend.url();
        return backend;
    }

    /**
     * Runs the main looper until the condition holds (the app's requests answer on other threads);
     * the looper's clock moves on with the real one, so the app's delayed tasks run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for things that must not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity the way Android does for this intent (an installed app is signed). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (installed.signatures == null) {
            installed.signatures = new Signature[] {new Signature("0a0b0c")};
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the next activity the app starts and starts it. */
    public static <T extends Activity> T follow() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Waits for the next activity intent the app starts, without starting it. */
    public static Intent awaitStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * As waitFor, drawing the screen's window each turn as the display would: Robolectric draws no
     * frames itself, and the navigation drawer slides open and shut only while it is drawn.
     */
    public static void waitForDrawn(Activity screen, BooleanSupplier condition) {
        View window = screen.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            window.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /**
     * Makes getRunningTasks(1) report what a device reports, the app's own task with this screen on
     * top; Robolectric reports no task until told (the drawer and the category drop-down read it).
     */
    public static void onTop(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs the catalogue user in, as the sign-in screens leave it: a server session and the stored prefs. */
    public static void signIn(String listenerId) {
        StubBackend server = backend();
        String session = "session-" + listenerId;
        State.User user;
        synchronized (server) {
            server.state.sessions.put(session, listenerId);
            user = server.state.users.get(listenerId);
        }
        prefs().edit().putString("session_id", session).putString("id", listenerId)
                .putString("name", user.name).putString("email", user.email).commit();
    }

    /**
     * A new listener on the stand-in (no cart, orders or state yet), for tests that must not share
     * one; returns its id, taken from 9001 up so the ids the stand-in hands out stay as they are.
     */
    public static String newUser(String name) {
        StubBackend server = backend();
        synchronized (server) {
            State.User user = new State.User();
            int id = 9001;
            while (server.state.users.containsKey(String.valueOf(id))) {
                id++;
            }
            user.id = String.valueOf(id);
            user.name = name;
            user.email = name.toLowerCase().replace(' ', '.') + "." + user.id + "@example.com";
            server.state.users.put(user.id, user);
            return user.id;
        }
    }

    /** The app's preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
    }

    /** The text of a view of the screen. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of a view of the latest dialog. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Every visible text under the view, in order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * A purchase as the app makes one, for a listener signed in with signIn: the items ("c_type|id")
     * into the stand-in's cart, an order from /getpaymentdetails, then paid with markPaid. Returns the order id.
     */
    public static int buy(String listenerId, String... cartvals) {
        String session = "session-" + listenerId;
        for (String cartval : cartvals) {
            call("addtocart?guest_id=&cartval=" + URLEncoder.encode(cartval, StandardCharsets.UTF_8), session, null);
        }
        JsonObject order = call("getpaymentdetails", session, "guest_id=&listener_id=" + listenerId + "&coupon_status=0&coupon_code=&country_code=IN");
        int orderId = order.getAsJsonObject("data").get("order_id").getAsInt();
        markPaid(orderId);
        return orderId;
    }

    /**
     * The platform download manager's part: fetches each file the app queued to its destination,
     * marks it successful and broadcasts ACTION_DOWNLOAD_COMPLETE. Returns the files saved.
     */
    public static List<File> completeDownloads() {
        DownloadManager downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        List<File> saved = new ArrayList<>();
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                    continue;
                }
                File file = new File(request.getDestination().getPath());
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.write(file.toPath(), in.readAllBytes());
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                saved.add(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        settle(100);
        return saved;
    }

    /** One request to the stand-in (a form POST when form is given); a refused one fails the test. */
    private static JsonObject call(String path, String session, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend().url() + path).openConnection();
            connection.setRequestProperty("SRGM_AUTH", session);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!reply.get("status").getAsBoolean()) {
                    throw new AssertionError(path + ": " + reply.get("error"));
                }
                return reply;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs work while the stand-in's artwork URLs lead to a server that takes each connection and
     * answers nothing for ten seconds, then drops them all and takes no more. False when work
     * outlasted that, as it does when the main thread waits for a picture.
     */
    public static boolean whileArtworkHangs(Runnable work) {
        StubBackend server = backend();
        List<Socket> held = new CopyOnWriteArrayList<>();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread taking = new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (IOException closed) {
                    // the server was dropped
                }
            });
            taking.start();
            String base;
            synchronized (server) {
                base = server.catalogue.base;
                server.catalogue.base = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/";
            }
            Runnable drop = () -> {
                close(silent);
                try {
                    taking.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                held.forEach(TestHost::close);
            };
            long dropAt = System.currentTimeMillis() + 10000;
            Thread dropping = new Thread(() -> {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    return;
                }
                drop.run();
            });
            dropping.start();
            try {
                work.run();
                return System.currentTimeMillis() < dropAt;
            } finally {
                synchronized (server) {
                    server.catalogue.base = base;
                }
                dropping.interrupt();
                drop.run();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** What a payment provider would report for a paid order: only tests do this. */
    public static void markPaid(int orderId) {
        StubBackend server = backend();
        synchronized (server) {
            State.Order order = server.state.orders.get(orderId);
            order.paid = true;
            order.payment_gateway = "test";
            List<State.CartEntry> cart = server.state.carts.get("listener:" + order.listener_id);
            if (cart != null) {
                for (State.OrderItem item : order.items) {
                    cart.removeIf(entry -> entry.ctype == item.ctype && entry.id.equals(item.id));
                }
            }
        }
    }
}
