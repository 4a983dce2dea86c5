package com.cyridor.common.data.tariff;

import java.util.ArrayList;

/**
 * The tariffs a taximeter may choose from.
 */
public class TariffOptions{
	/**
	 * Starts empty, so a taximeter with no tariffs gets an empty list.
	 */
	public ArrayList<Tariff> tariffs = new ArrayList<Tariff>();

	public TariffOptions() {}
}
