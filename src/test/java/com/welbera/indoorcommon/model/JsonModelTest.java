/*
 * Round-trips the config, beacon, position and PDR models through toJson and readJson and compares
 * the output strings. It then spot-checks typed fields, so a value read back under the wrong type
 * would be caught. beacon builds a fully populated LMBeacon and assertSameBeacon compares two of
 * them; both serve the config's list, a lone beacon and a position's beacon list. One case feeds
 * readJson older JSON with keys missing and a value of the wrong type, and shows that it keeps
 * defaults instead of failing.
 */
package com.welbera.indoorcommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.pdrMgr.LMHeadingStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMMotionStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMPdr;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.model.positionMgr.LMPositionProjection;
import com.welbera.indoorcommon.model.positionMgr.LMPositionResult;
import com.welbera.indoorcommon.model.positionMgr.LMPositionSpace;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What toJson writes, readJson reads back. */
@RunWith(RobolectricTestRunner.class)
public class JsonModelTest {

	/**
	 * Sets every beacon field, so a key dropped by toJson or readJson changes the JSON string.
	 */
	private static LMBeacon beacon(String name, double x) {
		LMBeacon beacon = new LMBeacon();
		beacon.setName(name);
		// The MAC's last digit is the name length, so B1 ends in 2 and B22 in 3, and the two
		// beacons in the config differ.
		beacon.setMacAddress("AA:BB:CC:DD:EE:0" + name.length());
		beacon.setXYZ(x, 2.5, 4.0);
		beacon.setFloorID("2F");
		beacon.setSceneId("S2");
		beacon.setSpace(LMPositionSpace.INDOOR_ROOM);
		beacon.setTimeStamp(1234567890123L);
		beacon.setRSSI(-71);
		beacon.setAvg(-70.5);
		beacon.setMin(-80);
		beacon.setMax(-60);
		beacon.setRSSIList(new ArrayList<Double>(Arrays.asList(-80.0, -60.0)));
		beacon.setDistance(3.25);
		beacon.setDistanceList(new ArrayList<Double>(Arrays.asList(3.0, 3.5)));
		beacon.setRelationBeaconList(new ArrayList<String>(Arrays.asList("B7")));
		beacon.setTxPower(-59);
		beacon.setCheckIn("Y");
		beacon.setActiveRange(1.5f);
		beacon.setMajor("100");
		beacon.setMinor("7");
		beacon.setUuid("uuid-1");
		beacon.setCheckInCandidate(true);
		return beacon;
	}

	private static void assertSameBeacon(LMBeacon expected, LMBeacon actual) {
		// Equal JSON alone would pass if both sides lost the same field. The typed getters below
		// check that values come back as a double, an enum, a float and a list of doubles.
		assertEquals(expected.toJson(), actual.toJson());
		assertEquals(expected.getName(), actual.getName());
		assertEquals(expected.getX(), actual.getX(), 0);
		assertEquals(LMPositionSpace.INDOOR_ROOM, actual.getSpace());
		assertEquals(1.5f, actual.getActiveRange(), 0);
		assertEquals(Arrays.asList(-80.0, -60.0), actual.getRSSIList());
	}

	@Test
	public void configBeaconPositionAndPdrReadBackWhatToJsonWrote() {
		LMConfig config = new LMConfig();
		config.setProjectID("P1");
		config.setMapServerUrl("http://127.0.0.1:1/map");
		config.setBMSServerUrl("http://127.0.0.1:1/bms");
		config.setLogServerUrl("http://127.0.0.1:1/log");
		config.setUseAssets(false);
		config.setSiteCd("S9");
		config.setUserId("user");
		config.setEnableCheckInLog(true);
		config.setFastInit(true);
		config.setBeaconFromLBS(true);
		config.setUseBeaconList(true);
		// The config holds two beacons, so the list must come back in order: index 1 is compared
		// with index 1.
		config.setBeaconList(new ArrayList<LMBeacon>(Arrays.asList(beacon("B1", 1), beacon("B22", 2))));
		LMConfig config2 = LMConfig.readJson(config.toJson());
		assertEquals(config.toJson(), config2.toJson());
		assertEquals("S9", config2.getSiteCd());
		assertFalse(config2.getUseAssets());
		assertTrue(config2.isFastInit() && config2.isBeaconFromLBS() && config2.getUseBeaconList());
		assertSameBeacon(config.getBeaconList().get(1), config2.getBeaconList().get(1));

		LMBeacon beacon = beacon("B1", 1);
		assertSameBeacon(beacon, LMBeacon.readJson(beacon.toJson()));
		// toJson and toJsonObject().toString() must produce the same text.
		assertEquals(beacon.toJson(), beacon.toJsonObject().toString());
		// JSON of an older version, without the later keys and with a value of another type
		LMBeacon older = LMBeacon.readJson("{\"name\":\"B9\",\"x\":\"east\",\"y\":3,\"space\":\"INDOOR_ROOM\"}");
		assertEquals("B9", older.getName());
		// x was the string "east", which is no number, so x keeps the value a new LMBeacon has.
		assertEquals(new LMBeacon().getX(), older.getX(), 0);
		// y was the integer 3 and reads back as the double 3.0.
		assertEquals(3.0, older.getY(), 0);
		assertEquals(LMPositionSpace.INDOOR_ROOM, older.getSpace());

		LMPdr pdr = new LMPdr();
		pdr.setMotionStatus(LMMotionStatus.MOTION_WALKING);
		pdr.setHeadingStatus(LMHeadingStatus.HEADING_SW);
		pdr.setAccMean(1.25);
		pdr.setAccStdDev(0.75);
		pdr.setDirMean(-135.0);
		pdr.setDirStdDev(5.0);
		pdr.setTimeStamp(99L);
		pdr.setDirValid(true);
		// The position starts at x 3.5 with result SUCCESS.
		LMPosition position = new LMPosition(LMPositionResult.SUCCESS, 3.5, 4.5, 4.0, "S2");
		position.setTimeStamp(1000L);
		position.setSpace(LMPositionSpace.INDOOR_OPEN);
		position.setRealPosition(true);
		position.setDebugMsg("msg");
		position.setPdr(pdr);
		// replace moves the position to 5.5 and keeps the previous point in its history. After the
		// round trip, getX is 5.5 and the single history entry has x 3.5.
		position.replace(new LMPosition(5.5, 6.5, 4.0, "S2"));
		// values()[1] takes the enum's second constant, so the check holds whichever constant that
		// is.
		position.setProjection(LMPositionProjection.values()[1]);
		position.setBeaconList(new ArrayList<LMBeacon>(Arrays.asList(beacon("B1", 1))));

		LMPosition position2 = LMPosition.readJson(position.toJson());
		assertEquals(position.toJson(), position2.toJson());
		assertEquals(5.5, position2.getX(), 0);
		assertEquals(LMPositionResult.SUCCESS, position2.getResult());
		assertEquals(LMPositionProjection.values()[1], position2.getProjection());
		assertEquals(1, position2.getPosHistory().size());
		assertEquals(3.5, position2.getPosHistory().get(0).getX(), 0);
		assertEquals(LMMotionStatus.MOTION_WALKING, position2.getPdr().getMotionStatus());
		assertEquals(LMHeadingStatus.HEADING_SW, position2.getPdr().getHeadingStatus());
		assertEquals(-135.0, position2.getPdr().getDirMean(), 0);
		// dirValid was set true, which shows that booleans survive inside the nested PDR object.
		assertTrue(position2.getPdr().isDirValid());
		assertSameBeacon(position.getBeaconList().get(0), position2.getBeaconList().get(0));
	}
}
