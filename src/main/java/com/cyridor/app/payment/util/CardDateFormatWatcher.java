package com.cyridor.app.payment.util;

import android.text.Editable;
import android.text.TextWatcher;

public class CardDateFormatWatcher implements TextWatcher
{
	private static final char frontslash = '/';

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
		// Remove any '/' that is not at a 3rd, 6th, 9th, ... position or that is the last char
		for (int i = 0; i < s.length(); i++)
		{
			if (frontslash == s.charAt(i))
			{
				if (0 == ((i + 1) % 3) && (i + 1) != s.length()) // true means it is in the correct position
					continue;
				else
				{
					s.delete(i, i + 1);
					// Steps back after deleting so the character shifted into index i is still
					// examined.
					i--;
				}
			}
		}
		
		// insert '/' where it should be
		int i = 2;
		while (i < s.length())
		{
			// Inserts a slash before a digit at position 2, e.g. "123" becomes "12/3"; stepping by
			// 3 then matches each group of two digits plus one slash.
			if ("0123456789".indexOf(s.charAt(i)) >= 0)
				s.insert(i, "/");
			i += 3;
		}
	}
}
