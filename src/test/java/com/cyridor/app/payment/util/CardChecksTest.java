/*
 * Exercises the app's card checks on plain EditText fields under Robolectric. getCardType picks a
 * brand only from the set of brands passed in. CreditCardValidator reads each field's text and, on
 * refusal, puts its message on the field's error. CardNumberFormatWatcher regroups digits while
 * the text is edited.
 */
package com.cyridor.app.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.cyridor.app.payment.util.CardTypeParser.CardType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own card checks that registration rests on: the brand among those a gateway takes, the
 * number's grouping, the expiry month and the security code's length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardChecksTest {

	@Test
	public void theBrandIsFoundOnlyAmongTheBrandsTheGatewayTakes() {
		// Discover is left out of this set, so the same number that gives Discover below must come
		// back Invalid here; the brand is recognised but filtered by the accepted set.
		HashSet<CardType> conekta = new HashSet<CardType>(Arrays.asList(CardType.Visa, CardType.MasterCard, CardType.AmericanExpress));
		// The spaces in the number must not stop the brand from being recognised.
		assertEquals(CardType.AmericanExpress, CardType.getCardType("3782 822463 10005", conekta));
		assertEquals(CardType.MasterCard, CardType.getCardType("2221000000000009", conekta));
		assertEquals(CardType.Invalid, CardType.getCardType("6011111111111117", conekta));
		assertEquals(CardType.Discover, CardType.getCardType("6011111111111117", EnumSet.allOf(CardType.class)));
		assertEquals(CardType.DinersClub, CardType.getCardType("30569309025904", EnumSet.allOf(CardType.class)));
		assertEquals(CardType.JCB, CardType.getCardType("3530111333300000", EnumSet.allOf(CardType.class)));
	}

	@Test
	public void aNumberOfAnUnacceptedBrandIsRefusedAsNotSupported() {
		// The field starts with the number already grouped, as the watcher would show it.
		EditText number = field("6011 1111 1111 1117");
		HashSet<CardType> stripe = new HashSet<CardType>(Arrays.asList(CardType.Visa, CardType.MasterCard));
		// The type is taken from the same two-brand set, so a Discover number yields Invalid
		// before validation.
		CardType type = CardType.getCardType(number.getText().toString(), stripe);
		assertFalse(CreditCardValidator.validateCreditCardNumber(context(), number, type, stripe));
		// The expected message is resolved through the app's R class, so it holds in any locale
		// the resources provide.
		assertEquals(context().getString(com.cyridor.taxisaintjean.app.R.string.card_not_supported), number.getError().toString());
	}

	@Test
	public void theNumberIsShownInGroupsOfFour() {
		EditText number = new EditText(context());
		number.addTextChangedListener(new CardNumberFormatWatcher());
		// With the watcher attached, the sixteen digits come back as four groups of four.
		number.setText("4111111111111111");
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		// A space taken out is put back where the groups need it.
		number.getText().delete(4, 5);
		assertEquals("4111 1111 1111 1111", number.getText().toString());
		// The misplaced space is dropped and the seven digits are regrouped as four then three.
		number.setText("411111 1");
		assertEquals("4111 111", number.getText().toString());
	}

	@Test
	public void aCardIsValidThroughTheLastDayOfItsExpiryMonth() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; the year is cut to two digits to give the
		// MM/YY form the validator reads.
		String thisMonth = String.format(Locale.ROOT, "%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
		// In January this rolls back to December of the previous year, so lastMonth is still a
		// real past month.
		now.add(Calendar.MONTH, -1);
		String lastMonth = String.format(Locale.ROOT, "%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
		assertTrue(CreditCardValidator.validateDate(context(), field(thisMonth)));
		assertFalse(CreditCardValidator.validateDate(context(), field(lastMonth)));
		// Month 13 is refused even though its year lies well ahead.
		assertFalse(CreditCardValidator.validateDate(context(), field("13/40")));
	}

	@Test
	public void americanExpressTakesAFourOrThreeDigitCodeAndOthersThree() {
		assertTrue(CreditCardValidator.validateCheckNumber(context(), field("1234"), CardType.AmericanExpress));
		assertTrue(CreditCardValidator.validateCheckNumber(context(), field("123"), CardType.AmericanExpress));
		assertFalse(CreditCardValidator.validateCheckNumber(context(), field("12"), CardType.AmericanExpress));
		// Other brands take exactly three digits, so the four-digit code below is refused.
		assertTrue(CreditCardValidator.validateCheckNumber(context(), field("123"), CardType.Visa));
		assertFalse(CreditCardValidator.validateCheckNumber(context(), field("1234"), CardType.Visa));
	}

	private static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	private static EditText field(String text) {
		EditText field = new EditText(context());
		field.setText(text);
		return field;
	}
}
