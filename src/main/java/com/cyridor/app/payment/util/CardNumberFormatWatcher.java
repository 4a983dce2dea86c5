package com.cyridor.app.payment.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows a card number in groups of four digits, e.g. "4111 1111 1111 1111"; the spaces are taken
 * out again before the number is checked or sent.
 */
public class CardNumberFormatWatcher implements TextWatcher
{
	private static final char space = ' ';

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Remove any space that is not at a 5th, 10th, 15th, ... position or that is the last char
		for (int i = 0; i < s.length(); i++)
		{
			if (space == s.charAt(i))
			{
				// Keeps a space only at indices 4, 9, 14, ... and never as the last char, so a
				// backspace over a space does not leave it behind.
				if (0 == ((i + 1) % 5) && (i + 1) != s.length())
					continue;
				else
				{
					s.delete(i, i + 1);
					// The next char has shifted into index i, so check index i again.
					i--;
				}
			}
		}

		// insert a space before each digit that starts a new group of four
		int i = 4;
		while (i < s.length())
		{
			// Only a digit gets a space before it. A space already at this index is left alone.
			// E.g. "41111" becomes "4111 1".
			if ("0123456789".indexOf(s.charAt(i)) >= 0)
				s.insert(i, String.valueOf(space));
			i += 5;
		}
	}
}
