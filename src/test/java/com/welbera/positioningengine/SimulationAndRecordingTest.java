/*
 * Checks replay of recorded files and recording in debug mode. simulate stores the beacon,
 * acceleration and direction file paths in the "setting" shared preferences before init, and the
 * beacon CSV is then played by its time column. The recording test writes scans and sensor events,
 * reads the files back from the external WelbeRa folder, and replays the beacon file to compare
 * its positions with the live ones.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.pdrMgr.LMHeadingStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMMotionStatus;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.utils.LMUtilFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

/** Simulation replay and recording in debug mode. */
public class SimulationAndRecordingTest extends EngineTestBase {
	@Rule
	public TemporaryFolder m_files = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails on a name it has already made, so each name is written once
	 * per test.
	 */
	private File write(String name, String... lines) throws Exception {
		File file = m_files.newFile(name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	private void simulate(String beacons, String acc, String direction) {
		m_host.getApplication().getSharedPreferences("setting", Context.MODE_MULTI_PROCESS).edit()
				.putString(PositioningEngineService.PREFERENCE_KEY_SIMULATION_FILE_PATH, beacons)
				.putString(PositioningEngineService.PREFERENCE_KEY_SIMULATION_ACC_FILE_PATH, acc)
				.putString(PositioningEngineService.PREFERENCE_KEY_SIMULATION_DIR_FILE_PATH, direction).commit();
	}

	/**
	 * Each position becomes its used beacons as name@rssi, in the order NativeEngine.makePosition
	 * keeps them, strongest mean RSSI first. The rssi is the latest reading, cast to int.
	 */
	private static List<List<String>> beaconsUsed(List<LMPosition> positions) {
		List<List<String>> used = new ArrayList<List<String>>();
		for (LMPosition position : positions) {
			List<String> beacons = new ArrayList<String>();
			for (LMBeacon beacon : position.getBeaconList()) {
				beacons.add(beacon.getName() + "@" + (int) beacon.getRSSI());
			}
			used.add(beacons);
		}
		return used;
	}

	@Test
	public void aRecordedWalkIsReplayedWithItsGapsSkippingBadRows() throws Exception {
		// The first row gives B1's MAC as its name and is still matched to B1. The second row has
		// a bad time and only two fields and is skipped. The last two rows come 250 ms and 1000 ms
		// after the first.
		File csv = write("walk.csv", "TIME,NAME,MAC,RSSI",
				"20261216-100000-000,AA:00:00:00:00:01,AA:00:00:00:00:01,-50",
				"20261216-100000-xyz,B2",
				"20261216-100000-250,B2,AA:00:00:00:00:02,-60",
				"20261216-100001-000,B3,AA:00:00:00:00:03,-55");
		File acc = write("acc.csv", "ACC", "0.0,0.0,0.0", "0.0,6.0,0.0");
		File direction = write("direction.csv", "DIRECTION", "-1,0.0,180.0", "-1,0.0,180.0");
		simulate(csv.getPath(), acc.getPath(), direction.getPath());
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		m_host.idle();
		// The first row is played right at start, giving one position.
		assertEquals(1, m_app.positions.size());
		for (int i = 0; i < 8; ++i) {
			m_host.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		}
		m_host.sensor(Sensor.TYPE_ORIENTATION, 0f, 0f, 0f);
		m_host.sensor(Sensor.TYPE_ORIENTATION, 0f, 0f, 0f);
		// Nothing at 249 ms and the second position at exactly 250 ms shows that the gap between
		// CSV times is kept.
		m_host.idleFor(249);
		assertEquals(1, m_app.positions.size());
		m_host.idleFor(1);
		assertEquals(2, m_app.positions.size());
		m_host.idleFor(750);

		// The third list is ordered by mean RSSI: B1 at -50, B3 at -55, B2 at -60.
		assertEquals(Arrays.asList(Arrays.asList("B1@-50"), Arrays.asList("B1@-50", "B2@-60"),
				Arrays.asList("B1@-50", "B3@-55", "B2@-60")), beaconsUsed(m_app.positions));
		assertFalse(m_app.positions.get(2).getRealPosition());
		// The states match the replayed files, not the live events. Accelerations of magnitude 0
		// and 6 spread far above 0.5, giving MOTION_WALKING. Azimuth 180 gives (180 + 360 + 22.5)
		// % 360 = 202.5, sector 4, HEADING_S. The live 9.8s and azimuth 0 alone would give
		// MOTION_STOP and HEADING_N.
		assertEquals(LMMotionStatus.MOTION_WALKING, m_app.positions.get(2).getPdr().getMotionStatus());
		assertEquals(LMHeadingStatus.HEADING_S, m_app.positions.get(2).getPdr().getHeadingStatus());
		// the last row stopped the engine
		assertEquals("End Simulation", ShadowToast.getTextOfLatestToast());
		SensorManager sensors = m_host.getApplication().getSystemService(SensorManager.class);
		// Ending the simulation also unregistered every sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		restartApp();
		// A beacon file that does not exist still lets init succeed, but nothing is played, so no
		// position appears in 2 s.
		simulate(new File(m_files.getRoot(), "missing.csv").getPath(), "", "");
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		m_host.idleFor(2000);
		assertTrue(m_app.positions.isEmpty());
	}

	@Test
	public void debugModeRecordsScansAndSensorsForReplay() throws Exception {
		m_engine.setDebugMode(true);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		// Two steps of 100 ms with three advertisements give the three data rows of the recording.
		hear(100, B1, -50);
		hear(100, B2, -60, B1, -52);
		for (int i = 0; i < 4; ++i) {
			m_host.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		}
		m_host.sensor(Sensor.TYPE_ORIENTATION, 90f, 10f, 30f);
		m_engine.removePositionListener(m_app);
		m_engine.removeCheckInListener(m_app);
		assertTrue(m_engine.stop());
		m_host.idle();

		File folder = new File(Environment.getExternalStorageDirectory(), "WelbeRa");
		// The recording's file names come from an index and a creation time kept in shared
		// preferences, followed by the project id.
		String prefix = LMUtilFile.readSharedPreference(m_host.getApplication(), "positioning_csv_index") + "_"
				+ LMUtilFile.readSharedPreference(m_host.getApplication(), "positioning_csv_createtime") + "_" + PROJECT;
		File recording = new File(folder, prefix + ".csv");
		List<String> rows = Files.readAllLines(recording.toPath());
		assertEquals("TIME,NAME,MAC,RSSI", rows.get(0));
		assertEquals(4, rows.size());
		assertTrue(rows.get(1), rows.get(1).matches("\\d{8}-\\d{6}-\\d{3}," + B1 + "," + B1 + ",-50"));
		List<String> acc = Files.readAllLines(new File(folder, "Sensor/" + prefix + "_acc.csv").toPath());
		// A header plus one row for each of the four acceleration events.
		assertEquals(5, acc.size());
		assertEquals("ACC", acc.get(0));
		List<String> direction = Files.readAllLines(new File(folder, "Sensor/" + prefix + "_direction.csv").toPath());
		// The single orientation event (90, 10, 30) is written as this one row.
		assertEquals(Arrays.asList("DIRECTION", "-1,30.0,90.0"), direction);

		List<List<String>> live = beaconsUsed(m_app.positions);
		restartApp();
		simulate(recording.getPath(), "", "");
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		m_host.idleFor(1000);
		// Replaying the recording gives the live run's beacons and RSSIs for every position.
		assertEquals(live, beaconsUsed(m_app.positions));
	}
}
