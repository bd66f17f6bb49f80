// Stand-in for Google Cloud Messaging, which no registry serves: only the members the app calls.
// register() derives the registration id from its input; getMessageType() reads the intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	final Context context;

	GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/* A registration id for this app and these sender ids; no sender id is an error */
	public String register(String... senderIds) throws IOException {
		String senders = String.join(",", senderIds);
		if (senders.trim().isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return "APA91b-" + Integer.toHexString((context.getPackageName() + ":" + senders).hashCode());
	}

	/* The "message_type" extra of a received message (plain when it has none); null for other intents */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
