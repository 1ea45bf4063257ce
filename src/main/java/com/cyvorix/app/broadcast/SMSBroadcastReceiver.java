/*
 * Receives incoming SMS broadcasts, rebuilds each message body from its PDUs and passes any code
 * it finds to the registered OnSmsListener. setOnSmsListener must be called before the receiver is
 * registered, because onReceive calls the listener directly.
 */
package com.cyvorix.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cyvorix.app.util.TextFormatter;

/**
 * 接收短信，取出其中的验证码交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface OnSmsListener {
		void onSmsReceived(String code);
	}

	private OnSmsListener listener;

	public void setOnSmsListener(OnSmsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// pdus holds one raw byte array for each part of the message.
		Object[] pdus = (Object[]) bundle.get("pdus");
		// The format extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2.
		String format = bundle.getString("format");
		// A long message arrives as several parts; their bodies are joined in order.
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			body.append(message.getMessageBody());
		}
		// A message without a six-digit code leaves the field alone.
		String code = TextFormatter.extractSmsCode(body.toString());
		if (!TextFormatter.isEmpty(code)) {
			listener.onSmsReceived(code);
		}
	}
}
