package com.cyridor.common.data.tariff;

/**
 * The pricing model of a tariff entry.
 */
public class TariffModel{
	/**
	 * Has no fields of its own, only this constructor.
	 */
	public TariffModel() {}
}
