package com.cyridor.app.payment.util;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Tells the brand of a card from the leading digits of its number, among the brands a gateway
 * accepts.
 */
public class CardTypeParser
{
	public enum CardType
	{
		// 4
		Visa("^4[0-9]*$", 13, 19, 3, true),
		// 51-55, 2221-2720
		MasterCard("^(5[1-5]|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]*$", 16, 16, 3, true),
		// 34, 37
		AmericanExpress("^3[47][0-9]*$", 15, 15, 4, true),
		// 6011, 622126-622925, 644-649, 65
		Discover("^(6011|62212[6-9]|6221[3-9][0-9]|622[2-8][0-9]{2}|6229[01][0-9]|62292[0-5]|64[4-9]|65)[0-9]*$", 16, 19, 3, true),
		// 3528-3589
		JCB("^(352[89]|35[3-8][0-9])[0-9]*$", 16, 19, 3, true),
		// 300-305, 3095, 36, 38, 39
		DinersClub("^(30[0-5]|3095|36|3[89])[0-9]*$", 14, 19, 3, true),
		// A number no accepted brand claims; the lengths of any card number.
		Invalid(null, 12, 19, 3, false);

		private final Pattern mPattern;
		private final int mMinLength;
		private final int mMaxLength;
		private final int mCVCLength;
		private final boolean mLuhn;

		CardType(String pattern, int minLength, int maxLength, int cvcLength, boolean luhn)
		{
			// With no pattern, Invalid is never matched and is only the fallback.
			mPattern = (pattern == null) ? null : Pattern.compile(pattern);
			mMinLength = minLength;
			mMaxLength = maxLength;
			mCVCLength = cvcLength;
			mLuhn = luhn;
		}

		public int getMinLength()
		{
			return mMinLength;
		}

		public int getMaxLength()
		{
			return mMaxLength;
		}

		public int getCVCLength()
		{
			return mCVCLength;
		}

		public boolean isLuhn()
		{
			return mLuhn;
		}

		/**
		 * The brand among the given ones whose prefix the number has; spaces in the number are
		 * ignored. Invalid when none of them matches.
		 */
		public static CardType getCardType(String cardNumber, Collection<CardType> cardTypes)
		{
			// A null number becomes empty, which no pattern matches, so it gives Invalid.
			String number = (cardNumber == null) ? "" : cardNumber.replaceAll("\\s", "");
			// Brands are tried in declaration order, so an earlier brand wins if two patterns ever
			// overlap.
			for (CardType type : values())
			{
				// Patterns check only the prefix and that every char is a digit, not the length.
				// Compare getMinLength and getMaxLength separately. cardTypes must not be null.
				if (type.mPattern != null && cardTypes.contains(type) && type.mPattern.matcher(number).matches())
				{
					return type;
				}
			}
			return Invalid;
		}
	}
}
