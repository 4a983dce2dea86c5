/*
 * Whether a booking is for immediate pickup or a later, scheduled time.
 */
package com.cyridor.app.managers;

public enum BookingManager$WhenMode {
	NOW, LATER
}
