/*
 * Drives the real app through the drawer's promo-code rows while the harness's server holds the
 * signed-in account's vouchers. Each test launches the app, registers a fresh account through
 * StandinAccount, which keeps its own server session, and signs the app in. Then it opens the
 * redeem or share dialog from the drawer. Results are checked on both sides: in the app's
 * VoucherManager and views, and on the server through the account's session or outbox. Waits go
 * through AppHarness.waitUntil, because the app's requests finish asynchronously.
 */
package com.cyridor.app.promo;

import static com.cyridor.app.steps.Screens.clickText;
import static com.cyridor.app.steps.Screens.texts;
import static com.cyridor.app.steps.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.VoucherManager;
import com.cyridor.app.steps.StandinAccount;
import com.cyridor.app.testing.AppHarness;
import com.cyridor.taxisaintjean.app.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the app's start, signed in: the drawer's promo-code rows (expand, redeem, share)
 * with the account's vouchers on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PromoCodeTest {
	/** The stand-in's campaigns of its main company (the branded one). */
	private static final String WELCOME = "WELCOME10";
	/**
	 * Typed in lower case by redeemACodeAndItJoinsTheList, which still expects the server to
	 * accept it.
	 */
	private static final String RIDE5 = "RIDE5";

	@Test
	public void drawerListsTheAccountsPromoCodes() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		// The claimed voucher's JSON gives the label and message the dialog's list must show.
		JSONObject voucher = account.claimVoucher(WELCOME, 0);
		String label = voucher.getString("label");
		signIn(account);
		// Waiting until the app has loaded the voucher keeps the dialog from opening on an empty
		// list.
		AppHarness.waitUntil("the vouchers", () -> vouchers().getVoucherCount() == 1);

		View claim = openClaimDialog(main);

		AppHarness.waitUntil("the voucher in the list", () -> voucherTexts(claim).contains(label));
		assertTrue(voucherTexts(claim).contains(voucher.getString("message")));
		// 10% off, up to 10.00
		assertTrue(voucherTexts(claim).toString(), voucherTexts(claim).contains(app().getString(R.string.Max_discount) + " 10 CAD"));
	}

	@Test
	public void drawerCountsTheClaimedPromotions() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		account.claimVoucher(WELCOME, 0);
		account.claimVoucher(RIDE5, 0);
		signIn(account);
		AppHarness.waitUntil("the vouchers", () -> vouchers().getVoucherCount() == 2);

		expandPromoCodes(main);

		// The drawer shows the count followed by the localised word, e.g. "2 " plus the
		// promotions_claimed string for the two vouchers claimed above.
		String claimed = "2 " + app().getString(R.string.promotions_claimed);
		// waitForText also scrolls lists under the decor view, in case the row is below what the
		// drawer shows.
		waitForText(main.getWindow().getDecorView(), claimed);
	}

	@Test
	public void redeemACodeAndItJoinsTheList() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		signIn(account);
		View claim = openClaimDialog(main);

		// The lower-case code must still match the campaign.
		redeem(claim, "ride5");

		AppHarness.waitUntil("the new voucher in the list", () -> voucherTexts(claim).contains("Five off"));
		// 5.00 off
		assertTrue(voucherTexts(claim).toString(), voucherTexts(claim).contains("5"));
		assertEquals(1, vouchers().getVoucherCount());
		// After a successful redeem, the code field is cleared for the next entry.
		assertEquals("", ((EditText) claim.findViewById(R.id.alert_dialog_promo_code_redeem_edit_text_promo_code)).getText().toString());
		// Checked through the account's own session, so this is the server's record, not the app's
		// cache.
		assertEquals(1, account.call("user", "vouchers", new JSONObject()).getJSONArray("vouchers").length());
	}

	@Test
	public void unknownCodeShowsTheAppsError() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		signIn(account);
		View claim = openClaimDialog(main);

		redeem(claim, "NOSUCHCODE");

		String invalid = app().getString(R.string.invalid_promo_code);
		// The error is an alert dialog, found through Robolectric's latest alert dialog and
		// matched on its message.
		AppHarness.waitUntil("the error", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && invalid.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		// Only the title's start is compared, so extra text after the promo_code_error string
		// still passes.
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith(app().getString(R.string.promo_code_error)));
		// The loading row must be hidden again once the request has failed.
		assertEquals(View.GONE, claim.findViewById(R.id.alert_dialog_promo_code_redeem_linear_layout_loading).getVisibility());
		assertEquals(0, vouchers().getVoucherCount());
	}

	@Test
	public void emptyCodeIsRefused() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		signIn(account);
		View claim = openClaimDialog(main);
		// Recorded so that a later check can show that no new alert dialog appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		// A code of only spaces is expected to count as empty: no request, no dialog, no voucher
		// on either side.
		redeem(claim, "   ");

		assertEquals(View.GONE, claim.findViewById(R.id.alert_dialog_promo_code_redeem_linear_layout_loading).getVisibility());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, vouchers().getVoucherCount());
		assertEquals(0, account.call("user", "vouchers", new JSONObject()).getJSONArray("vouchers").length());
	}

	@Test
	public void shareMyPromoCodeSendsAnInvite() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		signIn(account);
		// The share dialog shows the referral code, so it must have arrived before the dialog
		// opens.
		AppHarness.waitUntil("the referral campaign", () -> vouchers().hasReferralCampaignInfo());
		String code = vouchers().getReferralCampaignInfo().code;
		View share = openShareDialog(main);
		assertTrue(texts(share).contains(code));

		((EditText) share.findViewById(R.id.alert_dialog_promo_code_share_edit_text_email)).setText("friend@mail.example");
		share.findViewById(R.id.alert_dialog_promo_code_share_button_send).performClick();

		// The invite is read from the server's messages to the typed address, and must carry the
		// same referral code.
		AppHarness.waitUntil("the invite", () -> AppHarness.server().lastMessageTo("friend@mail.example") != null);
		assertTrue(AppHarness.server().lastMessageTo("friend@mail.example").contains(code));
		AppHarness.waitUntil("the confirmation", () -> app().getString(R.string.promo_code_share_sent).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareToAnAddressWithoutAtSendsNothing() throws Exception {
		Activity main = AppHarness.launch();
		StandinAccount account = StandinAccount.register(AppHarness.server());
		signIn(account);
		AppHarness.waitUntil("the referral campaign", () -> vouchers().hasReferralCampaignInfo());
		View share = openShareDialog(main);
		// The outbox size is taken before the tap, so an unchanged size proves no invite went out.
		int sent = AppHarness.server().outbox().size();

		((EditText) share.findViewById(R.id.alert_dialog_promo_code_share_edit_text_email)).setText("friend.mail.example");
		share.findViewById(R.id.alert_dialog_promo_code_share_button_send).performClick();
		// With no waitUntil here, idling runs the click's posted work before the toast is read.
		AppHarness.idle();

		assertEquals(app().getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, AppHarness.server().outbox().size());
	}

	// ------------------------------------------------------------------ helpers

	private static CyriDorAppBase app() {
		return AppHarness.app();
	}

	private static VoucherManager vouchers() {
		return app().getClientSessionManager().getVoucherManager();
	}

	private static void signIn(StandinAccount account) {
		// StandinAccount.PASSWORD is the password every registered account is given.
		app().getClientSessionManager().login(account.email, StandinAccount.PASSWORD);
		AppHarness.waitUntil("signed in", () -> app().getClientSessionManager().isSessionOpen());
	}

	/** Opens the drawer's promo-code rows. */
	private static void expandPromoCodes(Activity main) {
		String promoCodes = app().getString(R.string.Promo_codes);
		// The row may only appear once the drawer's list is laid out or scrolled to it.
		waitForText(main.getWindow().getDecorView(), promoCodes);
		// clickText climbs from the text to the nearest parent with a click listener, which is the
		// row itself.
		clickText(main, promoCodes);
	}

	/** Expands the promo codes in the drawer and taps "redeem"; the redeem dialog's view. */
	private static View openClaimDialog(Activity main) {
		expandPromoCodes(main);
		String redeem = app().getString(R.string.Redeem_promo_code);
		waitForText(main.getWindow().getDecorView(), redeem);
		clickText(main, redeem);
		// The recycler view's id tells the redeem dialog apart from any other dialog that is
		// showing.
		return shownDialogView(R.id.alert_dialog_promo_code_redeem_recycler_view_vouchers);
	}

	/** Expands the promo codes in the drawer and taps "share"; the share dialog's view. */
	private static View openShareDialog(Activity main) {
		expandPromoCodes(main);
		String share = app().getString(R.string.Share_my_promo_code);
		waitForText(main.getWindow().getDecorView(), share);
		clickText(main, share);
		return shownDialogView(R.id.alert_dialog_promo_code_share_edit_text_email);
	}

	/** The window of the shown dialog that holds this view. */
	private static View shownDialogView(int id) {
		// A one-element array lets the lambda hand the view back, since a lambda cannot assign a
		// local variable.
		final View[] found = new View[1];
		AppHarness.waitUntil("the dialog", () -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (Dialog d : dialogs) {
				// Robolectric's list of shown dialogs can still hold dismissed ones, so only those
				// still showing are searched.
				if (d.isShowing() && d.findViewById(id) != null) {
					// The whole window's decor view is returned, so callers reach the dialog's
					// buttons and fields as well as the matched view.
					found[0] = d.getWindow().getDecorView();
					return true;
				}
			}
			return false;
		});
		// Fails clearly here if the wait ended without a dialog.
		assertNotNull(found[0]);
		return found[0];
	}

	private static void redeem(View claim, String code) {
		((EditText) claim.findViewById(R.id.alert_dialog_promo_code_redeem_edit_text_promo_code)).setText(code);
		claim.findViewById(R.id.alert_dialog_promo_code_redeem_button_redeem).performClick();
		// Idling lets the click's posted work and request start before the test goes on.
		AppHarness.idle();
	}

	private static List<String> voucherTexts(View claim) {
		// Only visible, non-empty texts of rows the recycler view has laid out are collected.
		return texts(claim.findViewById(R.id.alert_dialog_promo_code_redeem_recycler_view_vouchers));
	}
}
