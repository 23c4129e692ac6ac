/*
 * Checks live positioning from the example assets. Start refuses before init, and advertisements
 * move the position toward the strongest beacons. Stop succeeds only once the position and
 * check-in listeners are removed. Debug mode, notify interval and navigation target reach the
 * positions whether set before or after init. Positions are read from the recorder, newest last.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.model.positionMgr.LMPositionResult;
import com.welbera.indoorcommon.model.positionMgr.LMPositionSpace;

import org.junit.Test;

/** Start / stop, settings, and the topology path with assets. */
public class PositioningTest extends EngineTestBase {

	private LMPosition lastPosition() {
		return m_app.positions.get(m_app.positions.size() - 1);
	}

	@Test
	public void advertisementsGivePositionsNearTheStrongestBeaconsUntilStop() {
		addListeners();
		m_engine.init(m_host.getApplication(), assetsConfig(PROJECT));
		// Start returns false while the init result is still pending.
		assertFalse(m_engine.start());
		m_host.waitFor(() -> !m_app.initResults.isEmpty(), 5000);
		assertEquals(InitState.SUCCESS_INIT, m_app.initResults.get(0));
		assertTrue(m_engine.start());

		// B1 at -50 is loudest, so it comes first and nearest in the beacon list and pulls the
		// weighted centroid inside x 0..2, y 0..1.
		hear(500, B1, -50, B2, -70, B3, -80);
		LMPosition near1 = lastPosition();
		assertEquals(LMPositionResult.SUCCESS, near1.getResult());
		assertTrue(near1.getRealPosition());
		assertEquals(3, near1.getBeaconList().size());
		assertEquals("B1", near1.getBeaconList().get(0).getName());
		assertTrue(near1.getBeaconList().get(0).getDistance() < near1.getBeaconList().get(1).getDistance());
		assertTrue(near1.getX() > 0 && near1.getX() < 2 && near1.getY() > 0 && near1.getY() < 1);
		assertEquals("S1", near1.getSceneID());
		assertEquals(LMPositionSpace.INDOOR_PASSAGE, near1.getSpace());

		// hear already moved time by 500 ms, so after 3000 ms more the first readings are 3500 ms
		// old. That is past NativeEngine's 3000 ms reading window, so they drop out before the
		// scan where B3 is loud.
		m_host.idleFor(3000);
		hear(500, B1, -80, B2, -70, B3, -50);
		LMPosition near3 = lastPosition();
		assertTrue(near3.getX() > 8 && near3.getY() > 8 && near3.getY() < 10);
		assertEquals(LMPositionSpace.INDOOR_ROOM, near3.getSpace());

		// Init from assets gives no topology path.
		assertNull(m_engine.getTopologyPath(PROJECT));

		assertFalse(m_engine.stop());
		m_engine.removePositionListener(m_app);
		m_engine.removeCheckInListener(m_app);
		assertTrue(m_engine.stop());
		m_host.idle();
		// Re-adding a listener after stop does not restart positioning: the new advertisements
		// give no position.
		m_engine.addPositionListener(m_app);
		int count = m_app.positions.size();
		hear(500, B1, -50, B2, -60);
		assertEquals(count, m_app.positions.size());
	}

	@Test
	public void startNeedsAListener() {
		m_engine.addInfoListener(m_app);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		removeListeners();
		assertFalse(m_engine.start());
	}

	@Test
	public void settingsReachTheEngineBeforeAndAfterBinding() {
		m_engine.setDebugMode(true);
		m_engine.setPositionNotifyInterval(1000);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();

		// With a 1000 ms interval only the first of these three scans gives a position, and at
		// that moment only B1 has been heard, hence beacons=B1.
		hear(0, B1, -50, B2, -60, B1, -52);
		assertEquals(1, m_app.positions.size());
		assertEquals("beacons=B1", lastPosition().getDebugMsg());
		m_host.idleFor(1000);
		// After 1000 ms the interval allows one more position. B1's mean is -51 (-50, -52) and
		// B2's is -57.5 (-60, -55), so B1 comes first.
		hear(0, B2, -55);
		assertEquals(2, m_app.positions.size());
		assertEquals("beacons=B1,B2", lastPosition().getDebugMsg());

		m_engine.setNavigationPosition(new LMPosition(5, 6, 0, "S1"));
		m_engine.setDebugMode(false);
		// -1 lifts the interval, so each of the next two scans gives a position, 4 in all. Debug
		// is off, so the message holds only the navigation text, with its leading space trimmed.
		m_engine.setPositionNotifyInterval(-1);
		m_host.idle();
		hear(0, B1, -50, B2, -60);
		assertEquals(4, m_app.positions.size());
		assertEquals("navigation=5.00,6.00,S1", lastPosition().getDebugMsg());
	}
}
