package com.cyridor.common.taximeter;

import static org.junit.Assert.assertEquals;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.StandardWaitFormula;
import com.cyridor.common.data.tariff.formula.components.DistanceRate;
import com.cyridor.common.data.tariff.formula.components.TimeRate;
import com.cyridor.common.taximeter.core.CoreMeterState;
import com.cyridor.common.taximeter.core.CoreMeterState$Mode;
import com.cyridor.common.taximeter.core.CoreMeterState$MovementType;
import com.cyridor.common.taximeter.core.CoreMeterState$WaitType;
import com.cyridor.common.taximeter.driver.GPSDriver;
import com.cyridor.common.taximeter.driver.GPSDriver$LocationMeasurement;
import com.cyridor.common.taximeter.driver.GPSDriver$MetricsSource;
import com.cyridor.common.taximeter.model.StandardMeteredModel;
import com.cyridor.common.taximeter.model.StandardMeteredModelLegacy;
import com.cyridor.common.taximeter.model.WaitRateModel;
import com.cyridor.devicetracker.datatypes.Coords;

import org.junit.Test;

public class TaximeterRunTest {

	/**
	 * The clock base in ms. Counters are in ms, distances in mm, fares in thousandths.
	 */
	static final long T0 = 1000000L;

	// 3.00 for the first 1000 m, then 1.00 per 200 m; waiting in traffic 0.50 per minute (so two
	// minutes standing cost one 200 m block: changeover at 200 m / 120 s); time 0.60 per minute.
	static StandardMeteredFormula formula(float timeRate) {
		StandardMeteredFormula f = new StandardMeteredFormula();
		f.mInitialPrice = 3f;
		f.mInitialDistance = 1000f;
		DistanceRate d = new DistanceRate();
		d.mRate = 1f;
		d.mPerDistance = 200f;
		f.mDistanceRates.add(d);
		f.mWaitRate = new TimeRate();
		f.mWaitRate.mRate = 0.5f;
		f.mWaitRate.mPerTime = 60f;
		f.mTimeRate = new TimeRate();
		f.mTimeRate.mRate = timeRate;
		f.mTimeRate.mPerTime = 60f;
		return f;
	}

	// clock and GPS fix the driver samples at each tick
	static class Source implements GPSDriver$MetricsSource {
		long time;
		GPSDriver$LocationMeasurement fix;

		public long getTime() {
			return time;
		}

		public GPSDriver$LocationMeasurement getLocation() {
			return fix;
		}

		// on the equator, step k is k * 0.001 degrees east: 111.319 m (111319 mm) per step
		void at(long seconds, int step) {
			// Seconds become ms on the driver's clock. The fix's timestamp equals it.
			time = T0 + seconds * 1000;
			fix = new GPSDriver$LocationMeasurement();
			fix.valid = true;
			fix.coords = new Coords(step * 0.001, 0);
			fix.timestamp = time;
		}
	}

	static void tick(GPSDriver driver, Source src, long seconds, int step) {
		src.at(seconds, step);
		driver.tick();
	}

	@Test
	public void runWithTrafficAndAStopIsChargedByBlocksAndWaitUnits() {
		CoreMeterState state = new CoreMeterState();
		StandardWaitFormula waitFormula = new StandardWaitFormula();
		waitFormula.mDelay = 60;
		waitFormula.mUnitLength = 30;
		waitFormula.mUnitPrice = 0.5f;
		WaitRateModel waitModel = new WaitRateModel(state, waitFormula);
		// The trip starts at 20 s, so the initial wait counter ends at 20000 ms.
		waitModel.setReferenceTime(T0 + 20000);
		Source src = new Source();
		GPSDriver driver = new GPSDriver(src, new StandardMeteredModel(state, formula(0.6f)), waitModel);

		// waiting for the passenger until the trip starts at 20 s
		state.mode = CoreMeterState$Mode.wait;
		for (long s = 0; s <= 20; s += 10)
			tick(driver, src, s, 0);
		// 9 steps of 10 s: 1001.871 m, the initial 1000 m and a first 200 m block
		state.mode = CoreMeterState$Mode.run;
		// Ticks at 30 to 110 s: 9 * 111.319 m = 1001.871 m.
		for (int step = 1; step <= 9; step++)
			tick(driver, src, 20 + 10 * step, step);
		// one minute standing in traffic, sampled every 5 s but charged per 10 s trigger:
		// 60 s at 200/120 m/s = 100 m more, still in that block
		for (long s = 115; s <= 170; s += 5)
			tick(driver, src, s, 9);
		// a stop of 150 s: 60 s free, then 90 s paid at (90 / 30 + 1) * 0.50 = 2.00
		state.mode = CoreMeterState$Mode.wait;
		// Ticks from 180 to 320 s: wait from 170 to 320 s is 150 s. The 90 paid seconds make 90 /
		// 30 + 1 = 4 units at 0.50.
		for (long s = 180; s <= 320; s += 10)
			tick(driver, src, s, 9);
		// 2 more steps: 1324.5 m in all, so a second 200 m block
		state.mode = CoreMeterState$Mode.run;
		// GPS distance 11 steps = 1224.5 m, plus the 100 m for the traffic minute, gives 1324.5 m.
		// Blocks are charged once begun, so 324.5 m past the initial distance is 2 blocks.
		tick(driver, src, 330, 10);
		tick(driver, src, 340, 11);

		// 3.00 + 2 * 1.00, plus time 170 s of run at 0.01 per s = 1.70
		assertEquals(6700, state.mode_counters.get(CoreMeterState$Mode.run).fare);
		assertEquals(2000, state.mode_counters.get(CoreMeterState$Mode.wait).fare);
		assertEquals(20000, state.wait_counters.get(CoreMeterState$WaitType.initial).time);
		assertEquals(60000, state.wait_counters.get(CoreMeterState$WaitType.free).time);
		assertEquals(90000, state.wait_counters.get(CoreMeterState$WaitType.paid).time);
		// Only the GPS steps count here; the 100 m for traffic time is not added.
		assertEquals(11 * 111319, state.total_counter.distance);
		assertEquals(60000, state.movement_counters.get(CoreMeterState$MovementType.traffic).time);
		// Moving time 20→110 s and 320→340 s: 90 + 20 s.
		assertEquals(110000, state.movement_counters.get(CoreMeterState$MovementType.moving).time);
	}

	// The legacy model books the formula fare of the running totals, only its increase per call,
	// and files it under moving or traffic by the 30 km/h (8.33 mm/ms) changeover.
	@Test
	public void legacyModelBooksTheIncreaseOfTheFormulaFare() {
		CoreMeterState state = new CoreMeterState();
		// A time rate of 0, so the fare comes only from distance.
		StandardMeteredModelLegacy model = new StandardMeteredModelLegacy(state, formula(0f));
		// 600 m in 60 s (36 km/h): inside the initial distance, 3.00
		model.consume(600000, 60000, T0);
		// 900 m in 180 s (18 km/h): 1500 m in all, 3.00 + 500 / 200 * 1.00 = 5.50
		model.consume(900000, 180000, T0 + 240000);

		assertEquals(5500, state.mode_counters.get(CoreMeterState$Mode.run).fare);
		assertEquals(3000, state.movement_counters.get(CoreMeterState$MovementType.moving).fare);
		// 5.50 - 3.00 = 2.50, the increase only.
		assertEquals(2500, state.movement_counters.get(CoreMeterState$MovementType.traffic).fare);
		assertEquals(180000, state.movement_counters.get(CoreMeterState$MovementType.traffic).time);
	}
}
