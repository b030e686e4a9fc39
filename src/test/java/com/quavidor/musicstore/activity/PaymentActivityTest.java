/*
 * Tests for the payment screen, which loads the backend's payment page in a WebView and turns the
 * URLs that page tries to open into a result for the checkout screen. setUp clears the ACTIVITIES
 * registry so each test begins without screens left over from earlier ones. pay confirms the state
 * and pays, returning the captured PaymentActivity intent. webView and client dig the WebView and
 * its client out through Robolectric shadows, so tests can call shouldOverrideUrlLoading directly.
 * redirectOf fetches a page over HTTP to learn where the backend sends the browser.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
        // A fresh app process starts with no screens registered.
        QuavidorConstants.ACTIVITIES.clear();
    }

    @Test
    public void theUnpaidAnswerOfThePaymentPageComesBackAsPaymentFailed() throws IOException {
        String listener = TestHost.newUser("Pay Fail");
        PayNowActivity payNow = PayNowActivityTest.checkout("payment-fail", listener);
        Intent payIntent = pay(payNow);
        PaymentActivity payment = TestHost.start(payIntent);
        int orderId = payIntent.getIntExtra("order_id", 0);

        String loaded = shadowOf(webView(payment)).getLastLoadedUrl();
        // The page URL carries the device as guest_id and ends in a Base64 str parameter.
        String prefix = TestHost.backend().url() + "payment?country_code=IN&guest_id=payment-fail&str=";
        assertTrue(loaded, loaded.startsWith(prefix));
        // Decoding the suffix gives "|"-separated key=value pairs: the session, the order id,
        // coupon_status 0 and an empty coupon_code, because no coupon was applied.
        assertEquals("SRGM_AUTH=session-" + listener + "|order_id=" + orderId + "|coupon_status=0|coupon_code=",
                new String(Base64.decode(loaded.substring(prefix.length()), Base64.DEFAULT)));

        // Feeding the URL the unpaid order's page redirects to must be overridden (true) and end
        // the screen with the result "fail".
        assertTrue(client(payment).shouldOverrideUrlLoading(webView(payment), redirectOf(loaded)));
        TestHost.waitFor(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("fail", shadowOf(payment).getResultIntent().getStringExtra("result"));

        // The result is delivered to the checkout screen by hand, because Robolectric does not
        // pass results between activities.
        shadowOf(payNow).receiveResult(payIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(Arrays.asList("Payment Failed", "Your payment could not be completed. No money has been taken. Please try again.", "OK"),
                QuickActionTest.dialogTexts());
        assertFalse(payNow.isFinishing());
        // Splitting on the quoted key "id" gives one more piece than there are entries; one entry
        // gives 2 pieces, and 2 - 1 = 1, so the cart still holds its song.
        assertEquals(1, TestHost.prefs().getString("CartObject", "").split("\"id\"").length - 1);
        StubBackend server = TestHost.backend();
        synchronized (server) {
            State.Order order = server.state.orders.get(orderId);
            // The failed order stays unpaid, with one recorded attempt and the state loaded at
            // checkout.
            assertFalse(order.paid);
            assertEquals(1, order.payment_attempts.size());
            assertEquals("Maharashtra", order.state);
        }
    }

    @Test
    public void aPaidOrderEmptiesTheCartClosesItAndOpensTheDownloads() {
        PayNowActivity payNow = PayNowActivityTest.checkout("payment-paid", TestHost.newUser("Pay Paid"));
        // The cart screen is captured before paying so the test can check afterwards that a paid
        // order closes it.
        Activity cart = QuavidorConstants.CART_ACTIVITY;
        Intent payIntent = pay(payNow);
        PaymentActivity payment = TestHost.start(payIntent);

        // Marked paid before the success URL is fed in, so the backend reports the order as paid.
        TestHost.markPaid(payIntent.getIntExtra("order_id", 0));
        client(payment).shouldOverrideUrlLoading(webView(payment), payment.getAppConfigJson().getSuccess());
        TestHost.waitFor(payment::isFinishing);
        assertEquals("success", shadowOf(payment).getResultIntent().getStringExtra("result"));

        shadowOf(payNow).receiveResult(payIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("[]", TestHost.prefs().getString("CartObject", ""));
        assertTrue(cart.isFinishing());
        assertEquals(DownloadManagerActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(payNow.isFinishing());
        // Lets the work started by the downloads launch finish before the test ends.
        TestHost.settle(1000);
    }

    /** Confirms the state of residence shown and pays; returns the PaymentActivity intent. */
    static Intent pay(PayNowActivity payNow) {
        payNow.findViewById(R.id.locationSelectLL).performClick();
        payNow.findViewById(R.id.pay_now).performClick();
        return TestHost.awaitStarted();
    }

    static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    static WebViewClient client(Activity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }

    /** Where the stand-in's page at url sends the browser. */
    static String redirectOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 itself is seen and its Location header read.
        connection.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, connection.getResponseCode());
            return connection.getHeaderField("Location");
        } finally {
            // Disconnects even when the status assertion fails.
            connection.disconnect();
        }
    }
}
