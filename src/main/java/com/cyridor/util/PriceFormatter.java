package com.cyridor.util;

/**
 * Formats amounts kept in thousandths of the currency unit, e.g. 12500 is 12.50.
 */
public class PriceFormatter {

	/**
	 * With two decimals: 12500 gives "12.50".
	 */
	public static String formatAmount(long amount) {
		// Uses the default locale, so the separator may be a comma, as in "12,50"; the thousandths
		// digit is rounded away.
		return String.format("%.2f", amount / 1000.0);
	}

	/**
	 * The amount followed by the currency, as "12.50 EUR".
	 */
	public static String formatAmount(long amount, String currency) {
		return formatAmount(amount) + " " + currency;
	}

	/**
	 * Whole units only: 12000 gives "12" and 12500 gives "13".
	 */
	public static String formatAmountToDecimal(long amount) {
		return String.format("%.0f", amount / 1000.0);
	}

	/**
	 * Decimals only when the amount has a part below one unit: 12000 gives "12", 12500 gives
	 * "12.50".
	 */
	public static String formatAmountOptionalDeciamal(long amount) {
		// 12050 has a part below one unit, so it gets two decimals: "12.05".
		return (amount % 1000 == 0) ? formatAmountToDecimal(amount) : formatAmount(amount);
	}
}
