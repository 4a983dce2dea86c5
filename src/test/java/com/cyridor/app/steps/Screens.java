package com.cyridor.app.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.payment.gcm.GcmMessageHandler;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.taxisaintjean.app.R;
import com.facebook.LoginActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What a rider does and sees, for the tests of the screens. */
public final class Screens {
	private Screens() {
	}

	public static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers an account on the stand-in and signs the app in with it. */
	public static StandinAccount signedIn() throws Exception {
		StandinAccount account = StandinAccount.register(AppHarness.server());
		AppHarness.app().getClientSessionManager().login(account.email, StandinAccount.PASSWORD);
		AppHarness.waitUntil("signed in", () -> AppHarness.app().getClientSessionManager().isSessionOpen());
		return account;
	}

	/**
	 * Facebook's login page, as a rider goes through it: the SDK's login screen, which the app
	 * started, shows the page in its web dialog, and the page redirects it with the token Facebook
	 * issued; the screen's answer goes back to the app's activity.
	 */
	public static void facebookLogin(Activity activity, String token) {
		// The intent is the one the app started the login screen with. It is used both to build
		// the screen and to hand back the result, so the result is tied to the app's own request.
		Intent request = waitForStarted(LoginActivity.class);
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, request);
		// The screen is built here rather than by the app, so it is given the caller it would have
		// had if the app had started it for a result.
		shadowOf(login.get()).setCallingPackage(context().getPackageName());
		login.setup();
		// The page is the first WebView, depth first, in the newest dialog's window. It is null if
		// the SDK showed none, and the next line fails on that.
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertNotNull("Facebook's login page", page);
		// The page's client receives the redirect the page would make. The token travels in the
		// URL's fragment.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=" + token + "&expires_in=5183999");
		// The result code and intent are read only once the screen is finishing, so they have been
		// set by then.
		AppHarness.waitUntil("the end of the Facebook login", () -> login.get().isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
		AppHarness.idle();
	}

	/**
	 * Depth-first search in child order that returns the first WebView found, or null. The loop
	 * condition stops at any view that is not a group.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A push message as GCM delivers it: the stand-in broadcasts it to the app's receiver, which
	 * asks for the app's GCM service to be started; the service is then run with that intent, as
	 * Android would.
	 */
	public static void push(Bundle message) {
		GoogleCloudMessaging.deliverMessage(context(), message);
		// At least one GCM service start must follow the broadcast; otherwise the message never
		// reached the handler.
		assertTrue("the app's GCM receiver started no service", receivePushes() > 0);
	}

	/**
	 * The pushes that reached the app's receiver (a test's, or the server stand-in's through GCM):
	 * the app's GCM service is run with each intent the receiver started it with, as Android would;
	 * how many.
	 */
	public static int receivePushes() {
		AppHarness.idle();
		int count = 0;
		// Drains every queued service start, including starts left by earlier pushes. Each one
		// must name GcmMessageHandler, or the assertion fails.
		for (Intent service; (service = shadowOf(context()).getNextStartedService()) != null; count++) {
			assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
			// Runs on the test thread. The idle after each start lets work it posted run before
			// the next start.
			Robolectric.buildIntentService(GcmMessageHandler.class, service).create().handleIntent();
			AppHarness.idle();
		}
		return count;
	}

	/**
	 * After a tap in the drawer: the drawer slides shut as the window is drawn, which the host does
	 * not do, so its end state is set at once and a back press goes to the screens, not the drawer.
	 */
	public static void closeDrawer(Activity activity) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
		// Runs the work the close posted before the test goes on.
		AppHarness.idle();
	}

	/** The fragment shown in the activity's container. */
	public static Fragment current(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public static void waitForFragment(Activity activity, Class<? extends Fragment> cls) {
		// A fragment that is added but has no view yet does not count. Tests can then read its
		// views at once.
		AppHarness.waitUntil(cls.getSimpleName(), () -> cls.isInstance(current(activity)) && current(activity).getView() != null);
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	public static String text(View v) {
		// A missing id (null) or a view that is not a TextView gives "". Waits keep polling
		// instead of throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	public static void waitForText(Activity activity, int id, String expected) {
		AppHarness.waitUntil("\"" + expected + "\"", () -> expected.equals(text(activity, id)));
	}

	/** Waits until the app asks for an activity of this class; the intent it asked with. */
	public static Intent waitForStarted(Class<? extends Activity> cls) {
		// A one-slot array lets the lambda hand out the intent it found.
		final Intent[] found = new Intent[1];
		AppHarness.waitUntil(cls.getSimpleName() + " started", () -> {
			// Each call takes intents off the queue. Intents for other classes taken here are gone
			// for later waits.
			for (Intent i; (i = shadowOf(context()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The texts of the shown views under this one, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Null, INVISIBLE and GONE subtrees are skipped, and so are empty texts.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the view under root showing this text, or the nearest of its parents that takes taps. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", v);
		// find never returns a Button, so the tap lands on the matching text or its nearest
		// tappable ancestor.
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertNotNull("\"" + text + "\" takes no tap", v);
		v.performClick();
		AppHarness.idle();
	}

	public static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Waits until a view under root shows this text, scrolling the lists under root down when it
	 * is below what they show.
	 */
	public static void waitForText(View root, String text) {
		AppHarness.waitUntil("\"" + text + "\"", () -> {
			if (find(root, text) != null) {
				return true;
			}
			// The lists are gathered again on each poll, since scrolling can bind new views.
			for (RecyclerView list : lists(root, new ArrayList<RecyclerView>())) {
				if (list.canScrollVertically(1)) {
					// Scrolls half a screen so no row is skipped. It moves at least 1 px even when
					// the list's height is 0.
					list.scrollBy(0, Math.max(list.getHeight() / 2, 1));
				}
			}
			return false;
		});
	}

	private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
		// Only GONE is skipped here, so an INVISIBLE list is still scrolled.
		if (view.getVisibility() == View.GONE) {
			return found;
		}
		if (view instanceof RecyclerView) {
			found.add((RecyclerView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/** The view (other than a button) under root whose text is this one, or null. */
	public static View find(View view, String text) {
		// An INVISIBLE view can match. The text must equal the whole string.
		if (view.getVisibility() == View.GONE) {
			return null;
		}
		if (view instanceof TextView && !(view instanceof Button) && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static boolean dialogShown(FragmentActivity activity, String tag) {
		AppHarness.idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment under the tag is not enough. Its dialog must exist and be showing.
		return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
	}
	public static View dialogView(FragmentActivity activity, String tag) {
		assertTrue("dialog " + tag, dialogShown(activity, tag));
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}
}
