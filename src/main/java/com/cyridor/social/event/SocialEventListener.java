package com.cyridor.social.event;

import com.cyridor.social.SocialNetworkIdentifier;

/**
 * Single callback shared by every network, so implementations tell events apart by the identifier
 * argument.
 */
public interface SocialEventListener 
{
	/**
	 * Action to be performed when any network experiences a social event.
	 * @param net The {@link SocialNetworkIdentifier} of the network that experienced the event.
	 * @param socialEvent The SocialEvent that was experienced.
	 */
	void onSocialEvent(SocialNetworkIdentifier net, SocialEvent socialEvent);
}
