package com.cysanex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FastSunriseSunsetTest {

	@Test
	public void daylightHoursOfBerlin() {
		FastSunriseSunset sun = new FastSunriseSunset();
		// 21 June, UTC+1: sunrise about 3:43, sunset about 20:33.
		sun.setDay(172);
		sun.setLatLongZone(52.52, 13.40, 1);
		assertFalse(sun.dayWithHour(3));
		assertTrue(sun.dayWithHour(4));
		assertTrue(sun.dayWithHour(20));
		assertFalse(sun.dayWithHour(21));
		// 21 December: sunrise about 8:15, sunset about 15:54.
		sun.setDay(355);
		sun.setLatLongZone(52.52, 13.40, 1);
		assertFalse(sun.dayWithHour(8));
		assertTrue(sun.dayWithHour(9));
		assertTrue(sun.dayWithHour(15));
		assertFalse(sun.dayWithHour(16));
		// West of Greenwich the day comes later: New York, UTC-5, 21 December, 7:16 to 16:32.
		sun.setLatLongZone(40.71, -74.01, -5);
		assertFalse(sun.dayWithHour(7));
		assertTrue(sun.dayWithHour(16));
		assertFalse(sun.dayWithHour(17));
	}
}
