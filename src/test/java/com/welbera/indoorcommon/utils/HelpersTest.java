/*
 * Exercises the static helpers for scheduling, time strings, URLs, strings and statistics. The
 * scheduler test polls in 10 ms sleeps until the callback has run three times or 3000 ms have
 * passed, then quits and checks that no further call follows. The other test pins one input per
 * helper, with edge cases such as a timestamp without a time, a URL without a port and empty
 * lists.
 */
package com.welbera.indoorcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The helpers that callers use directly. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void schedulerCallsWithARisingCountUntilQuit() throws Exception {
		List<Integer> counts = new CopyOnWriteArrayList<Integer>();
		LMScheduler scheduler = new LMScheduler();
		scheduler.setPeriod(20);
		// Each tick passes a count to the callback, starting at 0 and rising by one.
		scheduler.init(counts::add);
		for (int waited = 0; counts.size() < 3 && waited < 3000; waited += 10) {
			Thread.sleep(10);
		}
		scheduler.quit();
		int size = counts.size();
		assertEquals(Arrays.asList(0, 1, 2), counts.subList(0, 3));
		// 100 ms is five periods of 20 ms; the size must not change, so quit has stopped further
		// ticks.
		Thread.sleep(100);
		assertEquals(size, counts.size());
	}

	@Test
	public void timeStringAndStatisticsHelpers() {
		assertEquals(Calendar.WEDNESDAY, LMUtilTime.extractWeek("2026-12-16 10:20:30"));
		// The Saturday after that Wednesday counts as a holiday and the Friday before it does not.
		assertTrue(LMUtilTime.isHoliday("2026-12-19 08:00:00"));
		assertFalse(LMUtilTime.isHoliday("2026-12-18 08:00:00"));
		// The two timestamps are three calendar days apart; the extra hour does not add a day.
		assertEquals(3, LMUtilTime.diffDay("2026-12-16 10:00:00", "2026-12-19 11:00:00"));
		assertEquals("30", LMUtilTime.extractSecond("2026-12-16 10:20:30"));
		// A string with no time part gives "00".
		assertEquals("00", LMUtilTime.extractSecond("2026-12-16"));
		assertTrue(LMUtilTime.getCurTime(1).matches("\\d{8}"));

		assertEquals(8083, LMUtilString.extractPortFromURL("http://127.0.0.1:8083/idrlbs"));
		// Without an explicit port the result is 80.
		assertEquals(80, LMUtilString.extractPortFromURL("http://localhost/files"));
		assertEquals(9001, LMUtilString.extractPortFromURL("http://127.0.0.1:9001"));
		assertEquals("127.0.0.1", LMUtilString.extractHostFromURL("http://127.0.0.1:8083/idrlbs"));
		assertEquals("localhost", LMUtilString.extractHostFromURL("http://localhost"));
		assertTrue(LMUtilString.isNull(" null "));
		// The last argument makes matching ignore case, so both A and a become b.
		assertEquals("b-b", LMUtilString.replaceStringAll("A-a", "a", "b", true));

		ArrayList<Double> straddling = new ArrayList<Double>(Arrays.asList(170.0, -170.0));
		// 170 and -170 lie 20 degrees apart across the ±180 line. Their circular mean is -180, not
		// the arithmetic 0, and each is 10 degrees from it, hence a spread of 10.
		assertEquals(-180.0, LMUtilStatistics.calcCircularMean(straddling), 1e-9);
		assertEquals(10.0, LMUtilStatistics.calcCircularStdDev(straddling), 1e-9);
		// The input list is left as it was.
		assertEquals(Arrays.asList(170.0, -170.0), straddling);
		assertEquals(15.0, LMUtilStatistics.calcCircularMean(new ArrayList<Double>(Arrays.asList(10.0, 20.0))), 1e-9);
		// Population form around the given mean 2: sqrt(((1-2)^2 + (3-2)^2) / 2) = 1.
		assertEquals(1.0, LMUtilStatistics.calcStdDev(2.0, new ArrayList<Double>(Arrays.asList(1.0, 3.0))), 1e-9);
		// Empty lists give NaN rather than an exception.
		assertTrue(Double.isNaN(LMUtilStatistics.calcCircularMean(new ArrayList<Double>())));
		assertTrue(Double.isNaN(LMUtilStatistics.calcCircularStdDev(new ArrayList<Double>())));
	}
}
