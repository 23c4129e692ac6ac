package com.welbera.positioningengine;

import com.welbera.example.RobolectricHost;
import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host (Robolectric, RobolectricHost) and an app that records what each listener hears. After
 * each test the listeners are removed, the engine quits and the service is unbound, so the next
 * test starts with a fresh engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
	protected static final String PROJECT = "EXAMPLE";
	protected static final String B1 = "AA:00:00:00:00:01";
	protected static final String B2 = "AA:00:00:00:00:02";
	protected static final String B3 = "AA:00:00:00:00:03";

	protected RobolectricHost m_host;
	protected IPositioningEngineStub m_engine;
	protected final Recorder m_app = new Recorder();

	@Before
	public void startHost() {
		m_host = new RobolectricHost();
		m_engine = PositioningEngine.getInstance();
	}

	@After
	public void stopHost() {
		removeListeners();
		m_engine.quit();
		m_host.stop();
	}

	/** The app quits and starts again, on the same phone. */
	protected void restartApp() {
		stopHost();
		m_app.clear();
		startHost();
	}

	protected void addListeners() {
		m_engine.addInfoListener(m_app);
		m_engine.addPositionListener(m_app);
		m_engine.addCheckInListener(m_app);
	}

	protected void removeListeners() {
		m_engine.removeInfoListener(m_app);
		m_engine.removePositionListener(m_app);
		m_engine.removeCheckInListener(m_app);
	}

	/** The config of the example app, whose beacons and GML are in its assets. */
	protected static LMConfig assetsConfig(String projectId) {
		LMConfig config = new LMConfig();
		config.setProjectID(projectId);
		return config;
	}

	/** Adds the listeners, inits and waits for the init result. */
	protected InitState initAndWait(LMConfig config) {
		addListeners();
		m_engine.init(m_host.getApplication(), config);
		m_host.waitFor(() -> !m_app.initResults.isEmpty(), 5000);
		return m_app.initResults.isEmpty() ? null : m_app.initResults.get(m_app.initResults.size() - 1);
	}

	/** Advertisements of the given MACs with the given RSSIs, then a step of time. */
	protected void hear(long stepMillis, Object... macAndRssi) {
		m_host.idle();
		for (int i = 0; i < macAndRssi.length; i += 2) {
			m_host.advertise((String) macAndRssi[i], (Integer) macAndRssi[i + 1]);
		}
		m_host.idleFor(stepMillis);
	}

	protected static class Recorder implements IPositionListener, ICheckInListener, IPositioningInfoListener {
		public final List<InitState> initResults = new ArrayList<InitState>();
		public final List<LMPosition> positions = new ArrayList<LMPosition>();
		public final List<String> checkIns = new ArrayList<String>();
		public final List<String> checkOuts = new ArrayList<String>();
		public final List<List<String>> nearBy = new ArrayList<List<String>>();
		public final List<List<LMBeacon>> beaconLists = new ArrayList<List<LMBeacon>>();
		public final List<BluetoothState> bluetooth = new ArrayList<BluetoothState>();

		void clear() {
			initResults.clear();
			positions.clear();
			checkIns.clear();
			checkOuts.clear();
			nearBy.clear();
			beaconLists.clear();
			bluetooth.clear();
		}

		@Override public void onPosition(LMPosition position) { positions.add(position); }
		@Override public void onCheckIn(LMBeacon beacon) { checkIns.add(beacon.getName()); }
		@Override public void onCheckOut(LMBeacon beacon) { checkOuts.add(beacon.getName()); }
		@Override public void onNearBy(ArrayList<LMBeacon> beacons) {
			List<String> names = new ArrayList<String>();
			for (LMBeacon beacon : beacons) {
				names.add(beacon.getName());
			}
			nearBy.add(names);
		}
		@Override public void onInitResult(InitState result, String detail) { initResults.add(result); }
		@Override public void onBeaconList(ArrayList<LMBeacon> list) { beaconLists.add(new ArrayList<LMBeacon>(list)); }
		@Override public void onBluetoothStateChanged(BluetoothState state) { bluetooth.add(state); }
	}
}
