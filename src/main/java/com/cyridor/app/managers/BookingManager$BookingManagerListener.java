/*
 * Callback through which booking-draft changes are announced to registered observers.
 */
package com.cyridor.app.managers;

public interface BookingManager$BookingManagerListener {
	public void onBookingManagerEvent(BookingManager$BookingManagerEvent event);
}
