package com.cyridor.app.steps;

import com.cyridor.app.testing.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ZzDebug9Test {
	@Test
	public void debug() throws Exception {
		AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		AppHarness.app().getClientSessionManager().subscribe((e, d) -> System.out.println("SESSION EVENT " + e + " " + d));
		AppHarness.app().getClientSessionManager().login(account.email, StandinAccount.PASSWORD);
		for (int i = 0; i < 40; i++) {
			AppHarness.idle();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		System.out.println("OPEN " + AppHarness.app().getClientSessionManager().isSessionOpen());
	}
}
