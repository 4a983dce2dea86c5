package com.cyridor.common.data.tariff.formula;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;

import org.junit.Test;

public class StandardMeteredFormulaTest {

	/**
	 * mForDistance is the length of a stage. The last stage is given 0, and the first test charges
	 * it for the whole remainder.
	 */
	static DistanceRate distanceRate(float rate, float perDistance, float forDistance) {
		DistanceRate r = new DistanceRate();
		r.mRate = rate;
		r.mPerDistance = perDistance;
		r.mForDistance = forDistance;
		return r;
	}

	static TimeRate timeRate(float rate, float perTime) {
		TimeRate r = new TimeRate();
		r.mRate = rate;
		r.mPerTime = perTime;
		return r;
	}

	// 3.00 for the first 1000 m, then 1.50 per km for 2 km, then 1.00 per km; waiting 0.50 and
	// driving time 0.30 per minute; never less than 5.00. Distances in m, times in s.
	static StandardMeteredFormula formula() {
		StandardMeteredFormula f = new StandardMeteredFormula();
		f.mInitialPrice = 3f;
		f.mInitialDistance = 1000f;
		f.mMinimumPrice = 5f;
		f.mDistanceRates.add(distanceRate(1.5f, 1000f, 2000f));
		f.mDistanceRates.add(distanceRate(1.0f, 1000f, 0f));
		f.mWaitRate = timeRate(0.5f, 60f);
		f.mTimeRate = timeRate(0.3f, 60f);
		return f;
	}

	@Test
	public void fareOfATripOverAllStages() {
		// 4500 m, 600 s driving, 900 s in all:
		// 3.00 + 2 km * 1.50 + 1.5 km * 1.00 = 7.50; wait 900 / 60 * 0.50 = 7.50;
		// time on the 3500 of 4500 m past the initial part: 600 * 3500 / 4500 / 60 * 0.30 = 2.3333
		assertEquals(17.3333f, formula().getFare(4500f, 600f, 900f), 0.0005f);
	}

	@Test
	public void shortTripCostsTheMinimumPrice() {
		// 500 m inside the initial distance: 3.00, raised to the 5.00 minimum
		assertEquals(5f, formula().getFare(500f, 30f, 0f), 0.0001f);
	}

	// The initial price includes mInitialTime; a trip shorter than that owes no wait charge, and
	// must not get one below zero (StandardMeteredModelLegacy always passes a total time of 0).
	@Test
	public void waitInsideTheInitialTimeChargesNothing() {
		StandardMeteredFormula f = formula();
		f.mMinimumPrice = 0f;
		f.mInitialTime = 120f;
		// 500 m, 60 s: only the initial price
		assertEquals(3f, f.getFare(500f, 60f, 60f), 0.0001f);
	}
}
