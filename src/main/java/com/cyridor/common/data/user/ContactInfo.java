package com.cyridor.common.data.user;

/**
 * A user's contact details, kept as "contact_info" in the user data.
 */
public class ContactInfo {
	/**
	 * Declares no fields, so an instance carries no contact data itself.
	 */
	public ContactInfo() {}
}
