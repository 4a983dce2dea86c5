/*
 * Carries three string values for a payment method. The constructor stores them as given, and each
 * getter returns its value unchanged.
 */
package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

public final class ThreeFieldPaymentMethod implements PMPaymentMethod {

	/**
	 * The fields are public, so callers can read or replace them directly without the getters or
	 * setters.
	 */
	public String first;
	public String second;
	public String third;

	public ThreeFieldPaymentMethod(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public final String getFirst() {
		return first;
	}

	private void setFirst(String first) {
		this.first = first;
	}

	public final String getSecond() {
		return second;
	}

	private void setSecond(String second) {
		this.second = second;
	}

	public final String getThird() {
		return third;
	}

	private void setThird(String third) {
		this.third = third;
	}
}
