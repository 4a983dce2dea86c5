package com.cyridor.app.payment.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.cyridor.taxisaintjean.app.R;

import java.util.Calendar;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ResourceAsColor")
public class CreditCardValidator
{
	private static final String TAG = "CreditCardValidator";

	private static boolean validateIsEmpty(String text)
	{
		return android.text.TextUtils.isEmpty(text);
	}

	public static boolean validate(Context ctx, EditText cardNameView, EditText cardNumberView, EditText cardExpirationDateView, EditText cardCheckNumberView, CardTypeParser.CardType cardType, Collection<CardTypeParser.CardType> supportedCardTypes)
	{
		boolean valid = true;
		valid &= validateName(ctx, cardNameView);
		// Every check runs with no short-circuit, so each field gets its error set in one pass.
		valid &= validateCreditCardNumber(ctx, cardNumberView, cardType, supportedCardTypes) && valid;
		valid &= validateDate(ctx, cardExpirationDateView) && valid;
		valid &= validateCheckNumber(ctx, cardCheckNumberView, cardType) && valid;
		return valid;
	}

	/**
	 * Checks that the name field is not empty
	 * 
	 * @param cardNameView
	 *            the EditText representing the name field
	 * @return true if the name is not empty.
	 */
	public static boolean validateName(Context ctx, EditText cardNameView)
	{
		boolean valid = true;
		if (validateIsEmpty(cardNameView.getText().toString()))
		{

			cardNameView.setError(ctx.getString(R.string.card_empty_field));
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks that the credit card type is valid
	 * 
	 * @param cardNumberView
	 *            the EditText representing the credit card number field
	 * @param cardType
	 *            the CardType to check.
	 * @return true if the card type is not Invalid
	 */
	public static boolean isValidCardType(Context ctx, EditText cardNumberView, CardTypeParser.CardType cardType)
	{
		boolean valid = true;
		if (cardType == CardTypeParser.CardType.Invalid)
		{
			cardNumberView.setError(ctx.getString(R.string.card_number_invalid_number));
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks that the credit card number field is valid.
	 * 
	 * @param cardNumberView
	 *            the EditText representing the credit card number field
	 * @param cardType
	 *            the CardType to extract the min length and max lenght.
	 * @return true if the credit card is valid
	 */
	public static boolean validateCreditCardNumber(Context ctx, EditText cardNumberView, CardTypeParser.CardType cardType, Collection<CardTypeParser.CardType> supportedCardTypes)
	{
		boolean valid = false;
		cardNumberView.setError(null);
		if (validateIsEmpty(cardNumberView.getText().toString()))
		{
			cardNumberView.setError(ctx.getString(R.string.card_empty_field));
		}
		else
		{
			String numberNoSpaces = cardNumberView.getText().toString().replaceAll("\\s", "");
			// Fixed-length card types need an exact length match; ranged types are checked on the
			// following line.
			if ((cardType.getMinLength() == cardType.getMaxLength()) && (cardType.getMaxLength() != numberNoSpaces.length()))
			{
				cardNumberView.setError(ctx.getString(R.string.card_number_invalid_number));
			}
			else if ((numberNoSpaces.length() < cardType.getMinLength()) || (numberNoSpaces.length() > cardType.getMaxLength()))
			{
				cardNumberView.setError(ctx.getString(R.string.card_number_invalid_number));
			}
			else if (!supportedCardTypes.contains(cardType))
			{
				cardNumberView.setError(ctx.getString(R.string.card_not_supported));
			}
			else if (cardType.isLuhn() && !luhnCheck(numberNoSpaces))
			{
				cardNumberView.setError(ctx.getString(R.string.card_number_invalid_number));
			}
			else
			{
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Checks that the date (in the format MM/YY) is valid format
	 * 
	 * @param tmpDate
	 *            the date to validate
	 * @return true if this is a date valid format
	 */
	public static boolean validateDateFormat(String tmpDate)
	{
		// Accepts partial input such as "0", "1", "12" or "12/3", but only months 01..12;
		// validateDate separately demands exactly five characters.
		String expression = "((^0(?![^1-9])[1-9]?)|(^1(?![^012])[012]?))(?![^\\/])\\/?[0-9]{0,2}$";
		Pattern DATEPATTERN = Pattern.compile(expression);
		Matcher matcher;
		matcher = DATEPATTERN.matcher(tmpDate);
		return matcher.find();
	}

	/**
	 * Checks that the date field is valid.
	 * 
	 * @param cardExpirationDateView
	 *            the EditText representing the expiration date field
	 * @return true if the date is valid (not expired)
	 */
	public static boolean validateDate(Context ctx, EditText cardExpirationDateView)
	{
		boolean valid = false;
		cardExpirationDateView.setError(null);
		if (validateIsEmpty(cardExpirationDateView.getText().toString()))
		{
			cardExpirationDateView.setError(ctx.getString(R.string.card_empty_field));
		}
		else
		{
			if ((cardExpirationDateView.getText().toString().length() != 5) || !validateDateFormat(cardExpirationDateView.getText().toString()))
			{
				cardExpirationDateView.setError(ctx.getString(R.string.card_date_invalid_date));
			}
			else
			{
				String expMonth = cardExpirationDateView.getText().toString().substring(0, 2);
				String expYear = cardExpirationDateView.getText().toString().substring(3, 5);

				Calendar today = Calendar.getInstance();
				Calendar dateExp = Calendar.getInstance();
				boolean error = false;
				try
				{
					// Calendar months are 0-based, so "01" maps to January.
					dateExp.set(Calendar.MONTH, Integer.parseInt(expMonth) - 1);
				}
				catch (NumberFormatException e)
				{
					error = true;
					cardExpirationDateView.setError(ctx.getString(R.string.card_date_invalid_format));
				}

				try
				{
					// Prefixes the two-digit year with the current century, e.g. "27" in 2024
					// gives 2000 + 27 = 2027.
					dateExp.set(
							Calendar.YEAR,
							Integer.parseInt(expYear) + Character.getNumericValue(Integer.toString(today.get(Calendar.YEAR)).charAt(0)) * 1000
									+ Character.getNumericValue(Integer.toString(today.get(Calendar.YEAR)).charAt(1)) * 100);
				}
				catch (NumberFormatException e)
				{
					error = true;
					cardExpirationDateView.setError(ctx.getString(R.string.card_date_invalid_format));
				}

				if (!error)
				{
					// The card stays valid through the last day of its month, so a card dated this
					// month is not yet expired.
					dateExp.set(Calendar.DAY_OF_MONTH, dateExp.getActualMaximum(Calendar.DAY_OF_MONTH));
					dateExp.set(Calendar.HOUR_OF_DAY, 23);
					dateExp.set(Calendar.MINUTE, 59);

					if (dateExp.before(today))
					{
						cardExpirationDateView.setError(ctx.getString(R.string.card_date_invalid_date));
					}
					else
					{
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Checks that the check number field is valid.
	 * 
	 * @param cardCheckNumberView
	 *            the EditText representing the check number field
	 * @param cardType
	 *            the CardType to determine the proper length
	 * @return true if the check number is valid
	 */
	public static boolean validateCheckNumber(Context ctx, EditText cardCheckNumberView, CardTypeParser.CardType cardType)
	{
		boolean valid = false;
		cardCheckNumberView.setError(null);
		if (validateIsEmpty(cardCheckNumberView.getText().toString()))
		{
			cardCheckNumberView.setError(ctx.getString(R.string.card_empty_field));
		}
		else
		{
			if (cardType == CardTypeParser.CardType.AmericanExpress)
			{
				// Accepts either the Amex CVC length or one digit less.
				if ((cardCheckNumberView.length() != CardTypeParser.CardType.AmericanExpress.getCVCLength())
						&& (cardCheckNumberView.length() != CardTypeParser.CardType.AmericanExpress.getCVCLength() - 1))
				{
					cardCheckNumberView.setError(ctx.getString(R.string.card_cvv_invalid_number));
					return valid;
				}
			}
			else
			{
				if (cardCheckNumberView.getText().length() != 3)
				{
					cardCheckNumberView.setError(ctx.getString(R.string.card_cvv_invalid_number));
					return valid;
				}
			}
			valid = true;
		}
		return valid;
	}

	/**
	 * Method to validate that the credit card number is valid from the digit string Luhn test.
	 * 
	 * @param digitsString
	 *            a string containing only digits (0-9)
	 * @return true if the string is a valid Luhn number.
	 */
	public static boolean luhnCheck(String digitsString)
	{
		boolean valid = false;
		if (!TextUtils.isEmpty(digitsString))
		{
			try
			{
				// Long.parseLong caps input at 19 digits; longer or non-digit strings fail the
				// check.
				valid = luhnCheck(Long.parseLong(digitsString));
			}
			catch (NumberFormatException e)
			{ /* Already false */
			}
		}
		return valid;
	}

	/**
	 * Method to validate that the credit card number is valid from the string Luhn test.
	 * 
	 * @param number
	 *            the number to check
	 * @return true if the string is a valid Luhn number.
	 */
	public static boolean luhnCheck(long number)
	{
		boolean valid = true;
		int sum = 0;
		boolean alternate = false;

		String digitStr = String.valueOf(number);
		for (int i = digitStr.length() - 1; i >= 0; i--)
		{
			// Walks from the rightmost digit, doubling every second one.
			int n = Integer.parseInt(digitStr.substring(i, i + 1));

			if (alternate)
			{
				n *= 2;
				if (n > 9)
				{
					// For a doubled digit 10..18, this equals the sum of its digits, e.g. 14
					// becomes 5.
					n = (n % 10) + 1;
				}
			}

			sum += n;
			alternate = !alternate;
		}
		// Valid when the digit sum is a multiple of 10.
		valid = !((sum % 10) != 0);
		return valid;
	}

}
