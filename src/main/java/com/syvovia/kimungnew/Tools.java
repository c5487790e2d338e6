/*
 * One static helper that sends a single SMS through the default SmsManager, asking for no sent or
 * delivery notifications.
 */
package com.syvovia.kimungnew;

import android.content.Context;
import android.telephony.SmsManager;

public class Tools {
	// Sends text to number by SMS.
	public static void sendSMS(String number, String text, Context context) {
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}
}
