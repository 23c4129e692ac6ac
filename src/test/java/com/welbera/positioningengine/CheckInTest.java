package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbera.indoorcommon.consts.LMEnum.InitState;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Check-in, check-out, near-by, re-check-in time and requested check-ins. */
public class CheckInTest extends EngineTestBase {

	@Test
	public void walkingIntoAndOutOfRangeChecksInAndOutHonouringTheReCheckInTime() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.setReCheckInTime(10000);
		m_engine.start();

		hear(0, B1, -70);
		assertEquals(Collections.emptyList(), m_app.checkIns);
		assertEquals(Arrays.asList(Arrays.asList("B1")), m_app.nearBy);
		hear(3500, B1, -55);
		assertEquals(Arrays.asList("B1"), m_app.checkIns);

		hear(500, B1, -80);
		assertEquals(Arrays.asList("B1"), m_app.checkOuts);
		// back in range within the re-check-in time: no check-in
		hear(6500, B1, -50, B1, -50);
		assertEquals(Arrays.asList("B1"), m_app.checkIns);
		// the scan restarts after its pause; ten seconds after the first check-in it checks in again
		hear(0, B1, -50);
		assertEquals(Arrays.asList("B1", "B1"), m_app.checkIns);

		m_engine.requestCheckIn("B3");
		m_host.idle();
		assertEquals(Arrays.asList("B1", "B1", "B3"), m_app.checkIns);
	}

	@Test
	public void periodicalNearByListsHoldAllBeaconsHeard() {
		m_engine.changeNearByAction(true, true);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		hear(0, B2, -60, B1, -70, B2, -61);
		assertEquals(Arrays.asList(Arrays.asList("B2"), Arrays.asList("B2", "B1"), Arrays.asList("B2", "B1")), m_app.nearBy);
		assertTrue(m_app.checkIns.isEmpty());
	}
}
