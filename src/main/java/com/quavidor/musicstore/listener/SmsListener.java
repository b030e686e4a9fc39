/*
 * Pulls a six-character code out of incoming SMS messages and hands it to the password-reset
 * screen. onReceive decodes each PDU of an SMS_RECEIVED broadcast, keeps in msgBody the body of a
 * message containing the temporary-password phrase, then swaps that body for its third
 * space-separated word. Only after the loop does it ask ResetPassword.instance() for the screen
 * and pass the code on.
 */
package com.quavidor.musicstore.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.quavidor.musicstore.activity.ResetPassword;

public class SmsListener extends BroadcastReceiver {
    private String msgBody;
    private String[] otp;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        if(messages[i].getMessageBody().contains("temporary password to login to your Quavidor.com account")) {
                            msgBody = messages[i].getMessageBody();
                        }
                        // Splitting on single spaces, a body starting "Your code 482913" gives the
                        // tokens Your, code and 482913, so index 2 holds the code.
                        otp = msgBody.split(" ");
                        if(otp!=null && otp.length>0)
                            msgBody = otp[2];
                        else
                            msgBody = "";
                    }
                } catch (Exception e) {
                }
            }
            ResetPassword reset = ResetPassword.instance();
            if (reset != null) {
                // A third word of any other length is never passed on.
                if (msgBody != null && msgBody.length() == 6)
                    reset.updateList(msgBody);
            }
        }
    }
}
