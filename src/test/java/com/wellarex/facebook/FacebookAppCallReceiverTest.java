/*
 * Sends two app-call result broadcasts to the application and reads Robolectric's captured log
 * under the receiver's tag. The plain result must be handled as a success and the one carrying an
 * error type as a failure, in that order.
 */
package com.wellarex.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Facebook's app-call result broadcasts reach the receiver's success and failure methods. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAppCallReceiverTest {

	/**
	 * The call id and feed-dialog action are the same on both intents; the outcome differs only by
	 * the ERROR_TYPE extra added in the test.
	 */
	static Intent result(String callId) {
		return new Intent("com.facebook.platform.AppCallResultBroadcast").putExtra("com.facebook.platform.protocol.CALL_ID", callId)
				.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.FEED_DIALOG");
	}

	@Test
	public void aResultReachesSuccessAndAnErrorReachesFailure() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(result("call-1"));
		app.sendBroadcast(result("call-2").putExtra("com.facebook.platform.status.ERROR_TYPE", "UserCanceled"));
		// The broadcasts are delivered through the paused main looper, so the log stays empty
		// until it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[success, failed]", ShadowLog.getLogsForTag("belleFenFacebookBroadcastReceiver").stream()
				.map(log -> log.msg).collect(Collectors.toList()).toString());
	}
}
