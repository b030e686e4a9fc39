/*
 * Tests for the checkout summary screen: applying coupons, choosing the state of residence,
 * picking an offer, and sending guests to sign in. The checkout helper walks the full path:
 * launch, optional sign-in, album 101, adding song row 0 as MP3, cart, place order. For a
 * signed-in listener it then waits for the loaded state to replace the default location text. With
 * one ₹ 15 song and a ₹ 3 coupon discount, the expected totals drop from ₹ 15 to ₹ 12. orderCount
 * reads the backend's order table under its lock, so blocked payments can be checked to create no
 * order.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PayNowActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void aCouponAndAChosenStateGoIntoTheOrderAndThePaymentPage() {
        String listener = TestHost.newUser("Pay Coupon");
        PayNowActivity payNow = checkout("paynow-coupon", listener);
        assertEquals("₹ 15", text(payNow, R.id.couponCode_songAmount));
        assertEquals("₹ 15", text(payNow, R.id.couponCode_grandTotal));
        assertEquals("State of residence: Maharashtra, India.", text(payNow, R.id.residentLocationText));

        ((EditText) payNow.findViewById(R.id.couponCodeEdit)).setText("WELCOME20");
        payNow.findViewById(R.id.couponCodeDone).performClick();
        // The coupon check is answered asynchronously, and the button text turns to "Applied" only
        // once it succeeds.
        TestHost.waitFor(() -> text(payNow, R.id.couponCodeDone).equals("Applied"));
        assertEquals("WELCOME20", text(payNow, R.id.couponcode_song));
        assertEquals("-₹ 3", text(payNow, R.id.song_discountAmount));
        assertEquals("₹ 12", text(payNow, R.id.couponCode_songTotal));
        assertEquals("₹ 12", text(payNow, R.id.couponCode_grandTotal));
        // The applied code is also saved in preferences; the wrong-coupon test expects this entry
        // to stay empty.
        assertEquals("WELCOME20", TestHost.prefs().getString(QuavidorConstants.COUPON_CODE, ""));

        payNow.findViewById(R.id.changeLocation).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView states = picker.findViewById(R.id.change_location_recycler);
        // The picker fills its rows asynchronously; more than four rows guarantees that row 4,
        // expected to be Goa, exists.
        TestHost.waitFor(() -> states.getChildCount() > 4);
        assertEquals("Goa", TestHost.texts(states.getChildAt(4)).get(0));
        states.getChildAt(4).performClick();
        assertFalse(picker.isShowing());
        // After picking, the text has no country suffix, unlike the text loaded at start.
        assertEquals("State of residence: Goa", text(payNow, R.id.residentLocationText));

        // This click confirms the state shown; without it paying is refused, as
        // payingNeedsTheStateOfResidenceConfirmed shows.
        payNow.findViewById(R.id.locationSelectLL).performClick();
        payNow.findViewById(R.id.pay_now).performClick();
        Intent payment = TestHost.awaitStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(1, payment.getIntExtra("coupon_status", -1));
        assertEquals("WELCOME20", payment.getStringExtra("coupon_code"));
        assertEquals(12f, payment.getFloatExtra("grand_total", -1), 0);
        assertEquals("1", payment.getStringExtra("coupon_type"));
        StubBackend server = TestHost.backend();
        // The backend marks the state confirmed asynchronously, so the test waits for it before
        // reading the order: price 15, discount 3, the coupon and Goa.
        TestHost.waitFor(() -> {
            synchronized (server) {
                return server.state.users.get(listener).state_confirmed;
            }
        });
        synchronized (server) {
            State.Order order = server.state.orders.get(payment.getIntExtra("order_id", 0));
            assertEquals(listener, order.listener_id);
            assertEquals(15, order.order_price, 0);
            assertEquals(3, order.discount, 0);
            assertEquals("WELCOME20", order.coupon_code);
            assertEquals("Goa", order.state);
        }
    }

    @Test
    public void aWrongCouponShowsTheServersErrorInlineAndBlocksPaying() {
        PayNowActivity payNow = checkout("paynow-wrong", TestHost.newUser("Pay Wrong"));
        TextView error = payNow.findViewById(R.id.no_result_found);
        // An empty field is refused inline at once, with no server round trip.
        payNow.findViewById(R.id.couponCodeDone).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Please enter coupon code.", error.getText().toString());

        ((EditText) payNow.findViewById(R.id.couponCodeEdit)).setText("NOPE 10");
        // The field drops the space as it is typed, so the code sent is "NOPE10".
        assertEquals("NOPE10", text(payNow, R.id.couponCodeEdit));
        payNow.findViewById(R.id.couponCodeDone).performClick();
        // Here the server's answer arrives later, so the test waits for the error to become
        // visible.
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This coupon code is not valid.", error.getText().toString());
        assertEquals("Apply", text(payNow, R.id.couponCodeDone));
        assertEquals("₹ 15", text(payNow, R.id.couponCode_grandTotal));
        assertEquals("", TestHost.prefs().getString(QuavidorConstants.COUPON_CODE, ""));

        // Counted before paying so the test can show that the refused payment adds no order.
        int orders = orderCount();
        payNow.findViewById(R.id.locationSelectLL).performClick();
        payNow.findViewById(R.id.pay_now).performClick();
        assertEquals(Arrays.asList("This coupon code is not valid.", "OK"), QuickActionTest.dialogTexts());
        // Gives any late launch or order request time to happen before the test checks that none
        // did.
        TestHost.settle(300);
        assertNull(TestHost.nextStarted());
        assertEquals(orders, orderCount());
    }

    @Test
    public void payingNeedsTheStateOfResidenceConfirmed() {
        PayNowActivity payNow = checkout("paynow-state", TestHost.newUser("Pay State"));
        int orders = orderCount();
        // The state of residence is not confirmed here, so paying only shows the warning.
        payNow.findViewById(R.id.pay_now).performClick();
        assertEquals(Arrays.asList("State of Residence", "Please confirm your state of residence to continue.", "OK"),
                QuickActionTest.dialogTexts());
        TestHost.settle(300);
        assertNull(TestHost.nextStarted());
        assertEquals(orders, orderCount());
    }

    @Test
    public void aCouponPickedFromTheOffersIsAppliedOnReturn() {
        PayNowActivity payNow = checkout("paynow-offers", TestHost.newUser("Pay Offers"));
        assertEquals(View.VISIBLE, payNow.findViewById(R.id.getcouponCode).getVisibility());
        payNow.findViewById(R.id.getcouponCode).performClick();
        Intent offersIntent = TestHost.awaitStarted();
        assertEquals("cart", offersIntent.getStringExtra("pay_cart"));
        // Robolectric does not pause the screen when the offers screen is started by hand, so
        // pause and resume are driven here; the chosen offer is applied when the screen resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(payNow);
        AvailOffersActivity offers = TestHost.start(offersIntent);
        RecyclerView list = offers.findViewById(R.id.avail_offers_recycler_view);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Applying from the offer's dialog closes the offers screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_offer).performClick();
        assertTrue(offers.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(payNow);
        TestHost.waitFor(() -> text(payNow, R.id.couponCodeDone).equals("Applied"));
        assertEquals("WELCOME20", text(payNow, R.id.couponCodeEdit));
        // While a coupon is applied, the field is locked against editing.
        assertFalse(payNow.findViewById(R.id.couponCodeEdit).isEnabled());
        assertEquals("₹ 12", text(payNow, R.id.couponCode_grandTotal));

        payNow.findViewById(R.id.couponCodeClear).performClick();
        // After clearing, a pause and resume must not bring the offer back, so the totals return
        // to ₹ 15.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(payNow);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(payNow);
        TestHost.settle(300);
        assertEquals("Apply", text(payNow, R.id.couponCodeDone));
        assertEquals("₹ 15", text(payNow, R.id.couponCode_grandTotal));
    }

    @Test
    public void aGuestIsSentToSignInFirst() {
        // A null listener means nobody signs in, and the residence row stays hidden for a guest.
        PayNowActivity payNow = checkout("paynow-guest", null);
        assertEquals(View.GONE, payNow.findViewById(R.id.residence_location).getVisibility());
        payNow.findViewById(R.id.pay_now).performClick();
        Intent login = TestHost.awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in screen is told it was opened from the cart, and the checkout screen closes.
        assertEquals("cart", login.getStringExtra("from"));
        assertTrue(payNow.isFinishing());
    }

    /**
     * Launches on this device, signs the listener in (none: a guest), puts song 1001 (MP3, ₹ 15)
     * in the cart from album 101 and places the order from the cart; the state of residence has
     * been loaded for a listener.
     */
    public static PayNowActivity checkout(String device, String listener) {
        // Each test passes its own device id, so backend records from different tests stay apart.
        HomeActivity home = QuickActionTest.launch(device);
        if (listener != null) {
            TestHost.signIn(listener);
        }
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(home);
        album.findViewById(R.id.change_album_song_text).performClick();
        CartActivityTest.addSongRow(album, 0, R.id.quick_action_mp3);
        CartActivity cart = CartActivityTest.openCart(album);
        cart.findViewById(R.id.place_order).performClick();
        PayNowActivity payNow = TestHost.follow();
        if (listener != null) {
            // The location text starts as the location_str resource; once it differs, the
            // listener's state has loaded and the tests can rely on it.
            TestHost.waitFor(() -> !text(payNow, R.id.residentLocationText).equals(payNow.getString(R.string.location_str)));
        }
        return payNow;
    }

    /**
     * Read under the backend's lock because the app's requests may add orders at the same time.
     */
    private static int orderCount() {
        StubBackend server = TestHost.backend();
        synchronized (server) {
            return server.state.orders.size();
        }
    }
}
