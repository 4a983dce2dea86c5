package com.cyridor.social.event;

/**
 * All the possible core events/states of a social network.
 * 
 */
public enum SocialEvent
{
	/**
	 * Constants are referred to by name, so adding one at the end leaves existing ordinals
	 * unchanged.
	 */
	SESSION_STATE_CHANGED,
	RECEIVED_USER_DATA,
	BEGAN_POST,
	SUCCESSFUL_POST,
	FAILED_POST;
}
