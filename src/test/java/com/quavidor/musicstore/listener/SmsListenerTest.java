/*
 * Feeds hand-built SMS broadcasts to the app while the reset-password screen is open and checks
 * what lands in its temporary-password field. temporaryPasswordField goes from the splash screen
 * to home before starting ResetPassword. receiveSms encodes the body as a PDU, broadcasts it as
 * SMS_RECEIVED and settles, so the receiver has run before the caller asserts.
 */
package com.quavidor.musicstore.listener;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.activity.ResetPassword;
import com.quavidor.musicstore.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SmsListenerTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static EditText temporaryPasswordField() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        ResetPassword reset = TestHost.start(new Intent(home, ResetPassword.class));
        return reset.findViewById(R.id.temp_password);
    }

    /** An incoming SMS as the system broadcasts it: one GSM 7-bit SMS-DELIVER PDU from a numeric sender. */
    private static void receiveSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String sender = "919876500011";
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: the twelve digits pack into six bytes
        // below.
        pdu.write(sender.length());
        pdu.write(0x91);
        for (int i = 0; i < sender.length(); i += 2) {
            // Digits go in swapped pairs, so "91" becomes (1 << 4) | 9. The loop reads i + 1, so
            // the sender needs an even number of digits.
            pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        pdu.write(body.length());
        // Seven bits per character, rounded up to whole bytes: a six-character body takes (42 + 7)
        // / 8 = 6 bytes.
        byte[] septets = new byte[(body.length() * 7 + 7) / 8];
        for (int i = 0; i < body.length(); i++) {
            int bit = i * 7;
            // The byte cast keeps only the bits that fit. When the bit offset is above 1, the
            // character spills into the next byte. For example, character 2 starts at bit 14: its
            // low two bits go into byte 1, and a right shift of 2 puts its other five bits into
            // byte 2.
            septets[bit / 8] |= body.charAt(i) << (bit % 8);
            if (bit % 8 > 1) {
                septets[bit / 8 + 1] |= body.charAt(i) >> (8 - bit % 8);
            }
        }
        pdu.write(septets, 0, septets.length);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        TestHost.settle(200);
    }

    @Test
    public void temporaryPasswordSmsFillsTheResetScreen() {
        EditText field = temporaryPasswordField();
        receiveSms("Your code X7k2Qp is the temporary password to login to your Quavidor.com account.");
        assertEquals("X7k2Qp", field.getText().toString());
    }

    @Test
    public void otherMessagesAndCodesNotSixLongLeaveTheFieldAlone() {
        EditText field = temporaryPasswordField();
        receiveSms("Your code X7k2Qp expires soon.");
        receiveSms("Your code X7k2 is the temporary password to login to your Quavidor.com account.");
        assertEquals("", field.getText().toString());
    }
}
