package com.cyridor.app.testing;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The README's start command: the server stand-in up on loopback, the app pointed at it by its own settings file,
 * the manifest's launcher started with the manifest's Application, a PNG of the window and the visible texts.
 * Kept out of the normal test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * No assertions: the test passes if the launch and the screenshot throw nothing. The PNG goes
	 * to the screenshot.path system property, or target/screen.png.
	 */
	@Test
	public void start() throws Exception {
		// The launch needs @LazyApplication so the settings file comes first. The screenshot needs
		// NATIVE graphics to draw real pixels.
		Activity activity = AppHarness.launch();
		File png = AppHarness.screenshot(activity, new File(System.getProperty("screenshot.path", "target/screen.png")));
		System.out.println("Started " + activity.getClass().getName() + "; window saved to " + png);
		for (String text : AppHarness.visibleTexts(activity)) {
			System.out.println("  " + text);
		}
	}
}
