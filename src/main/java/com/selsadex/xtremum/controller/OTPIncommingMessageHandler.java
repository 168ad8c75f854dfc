/*
 * While no screen has set the static xtListener, broadcasts are ignored before any PDU is decoded.
 * Otherwise the message text is rebuilt and scanned for a code, and the last screen to assign
 * xtListener receives it.
 */
package com.selsadex.xtremum.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS and hands the first 4 to 8 digit code found in it to the OTP screen that
 * registered itself as xtListener.
 */
public class OTPIncommingMessageHandler extends BroadcastReceiver {

	public interface XTROTPMesageListener {
		void receiveMessage(String otp);
	}

	public static XTROTPMesageListener xtListener;

	/**
	 * The lookarounds stop a longer digit run from matching in part: "code 482913" yields
	 * "482913", while a lone 10-digit number yields nothing.
	 */
	private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (xtListener == null || bundle == null)
			return;
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null)
			return;
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several PDUs; their bodies are joined in order, so a code split
		// across parts is still found. The format extra lets createFromPdu decode the right
		// encoding.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null && message.getMessageBody() != null)
				body.append(message.getMessageBody());
		}
		Matcher matcher = OTP_PATTERN.matcher(body);
		if (matcher.find())
			xtListener.receiveMessage(matcher.group(1));
	}
}
