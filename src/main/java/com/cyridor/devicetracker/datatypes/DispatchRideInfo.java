/*
 * Declares an empty type with no fields or methods.
 */
package com.cyridor.devicetracker.datatypes;

public class DispatchRideInfo {
}
