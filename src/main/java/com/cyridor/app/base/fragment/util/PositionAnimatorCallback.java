/*
 * Callback that PositionAnimator fires each time the showing state changes.
 */
package com.cyridor.app.base.fragment.util;

public interface PositionAnimatorCallback
{
	void onHide();

	void onShow();
}
