/*
 * Checks that AscendingTime and AscendingGmtTime each treat a day set from day, month and year as
 * equal to the same day set from a millisecond instant within it, with matching hash codes, so
 * either form works as a key in a hash-based collection.
 */
package com.cysanex.common.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AscendingTimeTest {

	@Test
	public void equalDaysHashAlike() {
		// 17 June 2015, once from its date alone and once from the clock at 10:00 GMT.
		AscendingTime date = new AscendingTime("GMT");
		date.set(17, 5, 2015);
		AscendingTime clock = new AscendingTime("GMT");
		clock.set(1434535200000L);
		assertEquals(date, clock);
		assertEquals(date.hashCode(), clock.hashCode());

		AscendingGmtTime gmtDate = new AscendingGmtTime();
		gmtDate.set(17, 5, 2015);
		AscendingGmtTime gmtClock = new AscendingGmtTime();
		gmtClock.set(1434535200000L);
		assertEquals(gmtDate, gmtClock);
		assertEquals(gmtDate.hashCode(), gmtClock.hashCode());
	}
}
