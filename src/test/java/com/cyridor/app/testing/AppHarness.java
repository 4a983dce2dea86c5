package com.cyridor.app.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.web.HTTPManager;
import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandinServer;

/**
 * Starts the app as Android does, against the server stand-in on loopback. Test classes that use it carry
 * {@code @LazyApplication(LazyLoad.ON)}, so that the app's settings file is written before the manifest's
 * Application (BaseApp) is created and reads it.
 */
public final class AppHarness {
	private static StandinServer server;

	private AppHarness() {}

	/** The server stand-in, started once a JVM: the dispatch server on a free port, the named hosts on 80 and 443. */
	public static synchronized StandinServer server() {
		// Synchronized so that one server serves the whole JVM. It is started on first use and
		// never stopped here.
		if (server == null) {
			try {
				// Port 0 lets the system pick a free dispatch port; server().getDispatchPort()
				// reports it.
				server = StandinServer.start(0, 80, 443);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Writes the app's own settings file pointing at the stand-in, then starts the manifest's launcher activity,
	 * which creates the manifest's Application first.
	 */
	public static Activity launch() {
		try {
			// Must run before anything touches the Application. With @LazyApplication, the
			// Application is created only when the launcher activity is built below.
			server().writeServerSettings(Environment.getExternalStorageDirectory());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// a new process: no request of an earlier test holds the app's senders
		ReflectionHelpers.setStaticField(HTTPManager.class, "sHTTPManager", null);
		// nor the Facebook SDK's session, nor the local broadcasts that tell an earlier test's app of it
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		// INTERNET is granted at install, as Android does with the manifest's normal permissions
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.INTERNET);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
			// setup() runs create, start, resume and makes the window visible, so views can be
			// read at once.
			Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs every ride booked on the stand-in to its end, so that its vehicle is free for the next test's booking. */
	public static void endRides() {
		for (long jobId : server().jobIds()) {
			while (server().advanceJob(jobId)) {
				// on its way, waiting, on board, closed
			}
		}
	}

	/** The app object the manifest names. */
	public static CyriDorAppBase app() {
		return (CyriDorAppBase) RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's network threads run until the condition holds (10 s at most). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The condition is checked before the deadline, so it gets a last check after the time is
		// up. fail() throws, which ends the loop.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			// idleFor moves the looper's clock 50 ms so delayed posts fire. The real 20 ms sleep
			// gives the network threads time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on until the condition or the
				// deadline.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The texts of the shown views under the activity's window, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Unlike Screens.collectTexts, this has no null check; view must not be null.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG (needs {@code @GraphicsMode(NATIVE)}). */
	public static File screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// At least 1x1, since Bitmap.createBitmap throws on a zero width or height, as a window
		// not yet laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates missing folders; the result is not checked, and a failure shows when the file is
		// opened.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
