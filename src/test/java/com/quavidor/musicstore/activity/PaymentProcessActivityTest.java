/*
 * Tests for the screen that PaymentActivity opens for gateway URLs outside its own pages, and for
 * how that screen's result travels back. They reuse PayNowActivityTest.checkout and the
 * PaymentActivityTest helpers to reach a live payment screen. The first test relays a "fail"
 * result from the gateway screen through the payment screen. The second covers the back-button
 * warning and shows that loading a store page there ends in "fail".
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentProcessActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void anotherGatewayPageOpensHereAndItsResultGoesBackThroughThePaymentScreen() throws IOException {
        PaymentActivity payment = TestHost.start(PaymentActivityTest.pay(PayNowActivityTest.checkout("process-fail", TestHost.newUser("Process Fail"))));
        String gateway = "https://gateway.example/checkout?order=1";
        // An unknown gateway URL is overridden, and the gateway screen is opened with it as the
        // url extra.
        assertTrue(PaymentActivityTest.client(payment).shouldOverrideUrlLoading(PaymentActivityTest.webView(payment), gateway));
        Intent processIntent = TestHost.awaitStarted();
        assertEquals(PaymentProcessActivity.class.getName(), processIntent.getComponent().getClassName());
        assertEquals(gateway, processIntent.getStringExtra("url"));
        PaymentProcessActivity process = TestHost.start(processIntent);
        assertEquals(gateway, shadowOf(PaymentActivityTest.webView(process)).getLastLoadedUrl());

        // The URL that the payment page's own redirect points to for this unpaid order is reused
        // as the page the gateway screen reaches.
        String unpaid = PaymentActivityTest.redirectOf(shadowOf(PaymentActivityTest.webView(payment)).getLastLoadedUrl());
        PaymentActivityTest.client(process).shouldOverrideUrlLoading(PaymentActivityTest.webView(process), unpaid);
        TestHost.waitFor(process::isFinishing);
        assertEquals("fail", shadowOf(process).getResultIntent().getStringExtra("result"));

        // The payment screen passes the gateway screen's result straight on: it finishes with
        // RESULT_OK and the same "fail".
        shadowOf(payment).receiveResult(processIntent, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals("fail", shadowOf(payment).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void backAsksBeforeCancellingAndTheStoresOwnPagesMeanFailed() {
        PaymentActivity payment = TestHost.start(PaymentActivityTest.pay(PayNowActivityTest.checkout("process-back", TestHost.newUser("Process Back"))));
        PaymentActivityTest.client(payment).shouldOverrideUrlLoading(PaymentActivityTest.webView(payment), "https://gateway.example/pay");
        Intent processIntent = TestHost.awaitStarted();
        PaymentProcessActivity process = TestHost.start(processIntent);

        // Both the on-screen back view and the system back key show the same warning; NO keeps the
        // screen open.
        process.findViewById(R.id.back).performClick();
        assertEquals(Arrays.asList("Warning", "Do you want to cancel this transaction?", "NO", "YES"), QuickActionTest.dialogTexts());
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.btn_no_exit).performClick();
        assertFalse(process.isFinishing());
        process.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertTrue(process.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(process).getResultCode());
        // A cancelled gateway screen makes the payment screen end with RESULT_CANCELED too.
        shadowOf(payment).receiveResult(processIntent, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        // A fresh instance from the same intent shows that reaching a store page URL ends the
        // screen with "fail".
        PaymentProcessActivity again = TestHost.start(processIntent);
        PaymentActivityTest.client(again).shouldOverrideUrlLoading(PaymentActivityTest.webView(again), "https://www.store.example/");
        assertTrue(again.isFinishing());
        assertEquals("fail", shadowOf(again).getResultIntent().getStringExtra("result"));
    }
}
