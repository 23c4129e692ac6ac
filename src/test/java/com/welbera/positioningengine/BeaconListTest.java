/*
 * Checks requestBeaconList against the project's assets and against beacons added at run time.
 * m_app.beaconLists gathers each list delivered to the listener, and names turns one of them into
 * a set so that order does not matter. The second test adds 601 beacons, more than either limit in
 * the class comment, and expects one merged list and a position at the last beacon.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Beacon lists, paged above 400; added beacons, split in four above 500. */
public class BeaconListTest extends EngineTestBase {

	private Set<String> names(int list) {
		Set<String> names = new HashSet<String>();
		for (LMBeacon beacon : m_app.beaconLists.get(list)) {
			names.add(beacon.getName());
		}
		return names;
	}

	@Test
	public void requestBeaconListGivesExactlyThatFloorsBeacons() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.requestBeaconList(new ArrayList<String>(Arrays.asList("1F")));
		m_host.idle();
		assertEquals(new HashSet<String>(Arrays.asList("B1", "B2", "B3")), names(0));
		m_engine.requestBeaconList(new ArrayList<String>(Arrays.asList("S2")));
		m_host.idle();
		assertEquals(new HashSet<String>(Arrays.asList("B4")), names(1));
	}

	@Test
	public void largeListsAreAddedInPartsAndArriveInPagesMergedOnce() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		ArrayList<LMBeacon> added = new ArrayList<LMBeacon>();
		// 601 beacons give x from 0 to 600 on floor 9F, scene S9.
		for (int i = 0; i < 601; ++i) {
			LMBeacon beacon = new LMBeacon();
			beacon.setName(String.format("X%03d", i));
			// The MAC encodes i as two bytes: 600 is 2 × 256 + 88, hence 02:58.
			beacon.setMacAddress(String.format("BB:00:00:00:%02X:%02X", i / 256, i % 256));
			beacon.setXYZ(i, 50, 8);
			beacon.setFloorID("9F");
			beacon.setSceneId("S9");
			beacon.setTxPower(-59);
			added.add(beacon);
		}
		m_engine.addBeaconList(added);
		m_engine.requestBeaconList(new ArrayList<String>(Arrays.asList("9F")));
		m_host.idle();
		// Only one list arrives, so the pages are merged before the listener sees them.
		assertEquals(1, m_app.beaconLists.size());
		assertEquals(601, names(0).size());

		m_engine.start();
		hear(0, "BB:00:00:00:02:58", -50);
		// Hearing beacon 600 alone puts the position at its x of 600.
		assertEquals(600, m_app.positions.get(0).getX(), 1e-9);
		assertEquals("S9", m_app.positions.get(0).getSceneID());
	}
}
