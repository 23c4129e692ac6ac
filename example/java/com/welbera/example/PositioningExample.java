/*
 * Drives the positioning engine end to end as an app would. It registers itself as info, position
 * and check-in listener, inits from a config naming project EXAMPLE, and waits for onInitResult
 * before going on. Each second of the walk feeds the host four accelerometer readings, one
 * orientation reading and one advertisement per beacon, then advances the main looper by a second
 * so the engine's timed work runs. The callbacks only print, except that two of them set the
 * fields that waitFor polls. Teardown removes listeners before stop and quit, because quit is
 * refused while the info listener is still registered.
 */
package com.welbera.example;

import android.hardware.Sensor;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.positioningengine.ICheckInListener;
import com.welbera.positioningengine.IPositionListener;
import com.welbera.positioningengine.IPositioningEngineStub;
import com.welbera.positioningengine.IPositioningInfoListener;
import com.welbera.positioningengine.PositioningEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's view of the SDK: with the host (Robolectric) doing its part, it inits the engine from
 * its assets (engine/EXAMPLE_BEACON.json, engine/EXAMPLE.gml), walks past three beacons and prints
 * what comes back. Run it with: mvn -q test -Dtest=PositioningExample
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningExample implements IPositioningInfoListener, IPositionListener, ICheckInListener {
	/**
	 * Column i of each WALK row is the RSSI for BEACONS[i]. The first beacon is loudest at the
	 * start (-52) and the third at the end (-50), so the loudest beacon moves along the list as
	 * the walk goes on.
	 */
	private static final String[] BEACONS = { "AA:00:00:00:00:01", "AA:00:00:00:00:02", "AA:00:00:00:00:03" };
	/* RSSI of the three beacons at each second of the walk */
	private static final int[][] WALK = { { -52, -75, -85 }, { -60, -65, -80 }, { -72, -55, -75 }, { -80, -65, -60 },
			{ -85, -75, -53 }, { -90, -80, -50 } };

	/**
	 * Stays null until onInitResult runs, which is what the first waitFor polls for.
	 */
	private InitState m_initResult = null;
	/**
	 * Set by onBeaconList; the final waitFor stops as soon as it turns true.
	 */
	private boolean m_beaconListReceived = false;

	@Test
	public void walkPastThreeBeacons() {
		RobolectricHost host = new RobolectricHost();

		IPositioningEngineStub engine = PositioningEngine.getInstance();
		engine.addInfoListener(this);
		engine.addPositionListener(this);
		engine.addCheckInListener(this);

		LMConfig config = new LMConfig();
		config.setProjectID("EXAMPLE");
		engine.init(host.getApplication(), config);
		// Init can fail or not answer at all: after 5000 ms m_initResult may still be null, which
		// also differs from SUCCESS_INIT, so the next check ends the test quietly without a
		// failure.
		host.waitFor(() -> null != m_initResult, 5000);
		if (InitState.SUCCESS_INIT != m_initResult) {
			return;
		}

		print("start() = %s", engine.start());
		// Runs what start posted on the main looper before the first readings arrive.
		host.idle();
		for (int second = 0; second < WALK.length; ++second) {
			print("-- %d s", second);
			// a step: three calm readings and a jolt
			for (int i = 0; i < 4; ++i) {
				host.sensor(Sensor.TYPE_ACCELEROMETER, 0.3f, (i == 3 ? 6f : 0f), (i == 3 ? 14f : 9.8f));
			}
			// Heading grows by 5 degrees a second, from 80 at second 0 to 105 at second 5.
			host.sensor(Sensor.TYPE_ORIENTATION, 80f + second * 5, 0f, 0f);
			for (int i = 0; i < BEACONS.length; ++i) {
				host.advertise(BEACONS[i], WALK[second][i]);
			}
			// Moves the main looper's clock a full second, so work the engine scheduled per second
			// falls due between rows.
			host.idleFor(1000);
		}

		// Asks for the beacons of floor 1F; the answer comes back through onBeaconList, so it is
		// waited for rather than read here.
		engine.requestBeaconList(new ArrayList<String>(Arrays.asList("1F")));
		host.waitFor(() -> m_beaconListReceived, 2000);

		// Position and check-in listeners go first and stop ends the scan. Only then is the info
		// listener removed, since quit returns false while it is still registered.
		engine.removePositionListener(this);
		engine.removeCheckInListener(this);
		print("stop() = %s", engine.stop());
		engine.removeInfoListener(this);
		print("quit() = %s", engine.quit());
		// Unbinds and destroys the service the host created.
		host.stop();
	}

	private static void print(String format, Object... args) {
		System.out.println(String.format(Locale.US, format, args));
	}

	/**
	 * Keeps the beacons' order, so printed lists show the order the engine reported them in.
	 */
	private static List<String> names(List<LMBeacon> beacons) {
		List<String> names = new ArrayList<String>();
		for (LMBeacon beacon : beacons) {
			names.add(beacon.getName());
		}
		return names;
	}

	@Override
	public void onInitResult(InitState result, String detail) {
		m_initResult = result;
		print("init result: %s", result);
	}

	@Override
	public void onPosition(LMPosition position) {
		// x and y are printed to two decimals and z to one; motion and heading come from the
		// position's PDR part.
		print("position: x=%.2f y=%.2f z=%.1f scene=%s beacons=%s motion=%s heading=%s", position.getX(), position.getY(),
				position.getZ(), position.getSceneID(), names(position.getBeaconList()), position.getPdr().getMotionStatus(),
				position.getPdr().getHeadingStatus());
	}

	@Override
	public void onCheckIn(LMBeacon beacon) {
		print("check-in: %s", beacon.getName());
	}

	@Override
	public void onCheckOut(LMBeacon beacon) {
		print("check-out: %s", beacon.getName());
	}

	@Override
	public void onNearBy(ArrayList<LMBeacon> beacons) {
		print("near-by: %s", names(beacons));
	}

	@Override
	public void onBeaconList(ArrayList<LMBeacon> beacons) {
		m_beaconListReceived = true;
		print("beacon list of 1F: %s", names(beacons));
	}

	@Override
	public void onBluetoothStateChanged(BluetoothState state) {
		print("bluetooth: %s", state);
	}
}
