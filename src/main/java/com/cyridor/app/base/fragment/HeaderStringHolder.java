/*
 * Lets a fragment supply the string resource used as its screen header.
 */
package com.cyridor.app.base.fragment;

public interface HeaderStringHolder {
	/**
	 * Returns a string resource id, such as R.string.create_account.
	 */
	public int getHeader();
}
