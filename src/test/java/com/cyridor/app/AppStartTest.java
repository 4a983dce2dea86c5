/*
 * Robolectric tests of the app's start. Each test launches the activity through AppHarness and
 * then checks the app and activity types, the server URL, the drawer's entries and the fragment
 * shown in the container. The tests drive the UI by clicking views and run AppHarness.idle after
 * each action, so that posted work settles before the assertions. The last test opens the debug
 * dialog, picks a server there and confirms; that must change ServiceSetup.SERVER_URL, turn
 * debugging on and still allow signing in.
 */
package com.cyridor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.cyridor.app.base.dialog.DebugDialog;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew;
import com.cyridor.app.base.fragment.SigninFragment;
import com.cyridor.app.steps.Screens;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.services.ServiceSetup;
import com.cyridor.taxisaintjean.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

	@Test
	public void startsOnTheMainScreenWithTheDrawerAndTheServerOfItsSettingsFile() {
		// Every test launches its own activity, so the tests share no screen state.
		Activity activity = AppHarness.launch();

		assertTrue(AppHarness.app() instanceof BaseApp);
		assertTrue(activity instanceof BaseActivity);
		assertEquals("http://127.0.0.1:" + AppHarness.server().getDispatchPort(), ServiceSetup.SERVER_URL);
		View drawer = activity.findViewById(R.id.navigation_drawer);
		// Each label is looked up by its text under the drawer view and also serves as the
		// assertion message, so a missing entry names itself.
		for (String item : new String[] {"Sign in", "New booking", "My bookings", "Card payments", "My account"}) {
			assertNotNull(item, Screens.find(drawer, item));
		}
		// Right after launch the container must already hold the booking flow, before any entry is
		// tapped.
		assertTrue(Screens.current(activity) instanceof BookingFlowFragmentNew);
	}

	@Test
	public void drawerItemsOpenTheirScreens() {
		Activity activity = AppHarness.launch();

		Screens.clickText(activity.findViewById(R.id.navigation_drawer), "Sign in");
		// The idle lets the fragment transaction posted by the click run before the container is
		// checked.
		AppHarness.idle();
		assertTrue(Screens.current(activity) instanceof SigninFragment);

		Screens.clickText(activity.findViewById(R.id.navigation_drawer), "New booking");
		AppHarness.idle();
		assertTrue(Screens.current(activity) instanceof BookingFlowFragmentNew);
	}

	@Test
	public void fiveTapsOnTheDebugButtonOpenTheDialogThatChangesTheServer() throws Exception {
		Activity activity = AppHarness.launch();
		View debugButton = activity.findViewById(R.id.drawer_debug_button);
		// The count matters: after four clicks and an idle no dialog may exist, and only the fifth
		// click opens it.
		for (int i = 0; i < 4; i++) {
			debugButton.performClick();
		}
		AppHarness.idle();
		assertNull("four taps are not enough", dialog(activity));
		debugButton.performClick();
		AppHarness.idle();

		DebugDialog dialog = dialog(activity);
		View view = dialog.getView();
		((RadioButton) view.findViewById(R.id.dialog_debug_test_server_test)).setChecked(true);
		view.findViewById(R.id.dialog_debug_button_ok).performClick();
		AppHarness.idle();

		assertTrue(ServiceSetup.SERVER_URL.contains("live-t1.dispatch.example"));
		assertTrue(AppHarness.app().getDebuggingManager().isDebuggingOn());
		// the test server answers as the production one does: signing in goes through it
		Screens.signedIn();
	}

	private static DebugDialog dialog(Activity activity) {
		// Finds the dialog by the fragment tag "dialog". A null result means no dialog is shown,
		// which the four-tap check relies on; the cast throws if some other fragment holds that
		// tag.
		Fragment f = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
		return (DebugDialog) f;
	}
}
