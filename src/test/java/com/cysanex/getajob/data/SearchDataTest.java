/*
 * Checks that SearchData.compareTo returns 0 in both directions for two searches whose
 * lastRunTimestamp is the same instant.
 */
package com.cysanex.getajob.data;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDataTest {

	@Test
	public void searchesRunAtTheSameTimeCompareEqual() {
		SearchData one = new SearchData();
		SearchData other = new SearchData();
		one.lastRunTimestamp = new Time();
		one.lastRunTimestamp.set(1400000000000L);
		other.lastRunTimestamp = new Time();
		other.lastRunTimestamp.set(1400000000000L);
		assertEquals(0, one.compareTo(other));
		assertEquals(0, other.compareTo(one));
	}
}
