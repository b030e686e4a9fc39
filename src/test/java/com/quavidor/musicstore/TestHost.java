package com.quavidor.musicstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavidor.musicstore.util.QuavidorConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        long end = System.currentTimeMillis() + 15000;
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
        RuntimeEnvironment.getApplication().getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE).edit()
                .putString("session_id", session).putString("id", listenerId)
                .putString("name", user.name).putString("email", user.email).commit();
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
