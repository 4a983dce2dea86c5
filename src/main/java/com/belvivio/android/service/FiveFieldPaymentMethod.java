/*
 * Carries five string values for a payment method. The constructor stores them as given, null
 * included, and each getter returns its value unchanged.
 */
package com.belvivio.android.service;

import com.belvivio.android.factory.PMPaymentMethod;

public final class FiveFieldPaymentMethod implements PMPaymentMethod {

	/**
	 * Public fields can be replaced directly, bypassing the setters' empty-string check.
	 */
	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;

	public FiveFieldPaymentMethod(String first, String second, String third,
			String fourth, String fifth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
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

	/**
	 * An empty string leaves the current value in place, and setFourth follows the same rule. A
	 * null argument throws NullPointerException from length().
	 */
	private void setThird(String third) {
		if (third.length() > 0) {
			this.third = third;
		}
	}

	public final String getFourth() {
		return fourth;
	}

	private void setFourth(String fourth) {
		if (fourth.length() > 0) {
			this.fourth = fourth;
		}
	}

	public final String getFifth() {
		return fifth;
	}

	private void setFifth(String fifth) {
		this.fifth = fifth;
	}
}
