/*
 * Declares an empty class with no fields or methods.
 */
package com.cyridor.common.data.calendar;

public class UsageBlockApi {
}
