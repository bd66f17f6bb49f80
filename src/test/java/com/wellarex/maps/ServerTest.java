package com.wellarex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.app.config.AppData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that talk to the stand-in server (stubs/server.py): each test starts it on a
 * free local port, points the app's API URL and MapsParse.URL at it, and stops it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected Process server;
	protected int port;
	protected String base;

	@Before
	public void startServer() throws Exception {
		int free;
		try (ServerSocket socket = new ServerSocket(0)) {
			free = socket.getLocalPort();
		}
		startServer(free);
	}

	protected void startServer(int port) throws Exception {
		this.port = port;
		server = new ProcessBuilder("python3", "stubs/server.py", "" + port).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertEquals("listening on " + port, line);
		base = "http://127.0.0.1:" + port + "/";
		AppData.API_URL = base + "api/";
		MapsParse.URL = base + "maps/";
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/* Gives the device a last known location */
	protected static void locate(double latitude, double longitude) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = app().getSystemService(LocationManager.class);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/* Runs the main looper until the condition holds (answers arrive on other threads) */
	protected static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/* Waits for the app to start the given screen, then starts it */
	protected static <T extends Activity> T next(Class<T> screen) {
		final Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent intent = shadowOf(app()).getNextStartedActivity();
			while (intent != null && !screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
				intent = shadowOf(app()).getNextStartedActivity();
			}
			started[0] = intent;
			return intent != null;
		});
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}
}
