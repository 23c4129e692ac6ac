/*
 * Tests init when the topology and beacon list are fetched over HTTP rather than read from assets.
 * Before each test, the example GML and beacon JSON are copied from the app's assets into a
 * temporary folder. ResourceServer is then started over that folder with port 0. downloadConfig
 * points both the map and the BMS URL at that server, so it is only called after startServer. The
 * tests check what lands in internal storage and shared preferences, fast init from cached files,
 * the XML beacon list for LBS, and the fail states of init.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.consts.LMEnum.ResourceMode;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.LMResourceLoaderMgr;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.topologyMgr.topology.GmlParser;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.stubs.ResourceServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Init with download and getTopologyPath, against the server stand-in. */
public class DownloadTest extends EngineTestBase {
	@Rule
	public TemporaryFolder m_data = new TemporaryFolder();
	private ResourceServer m_server;
	private File m_serverGml;

	@Before
	public void startServer() throws Exception {
		// The server copy of the GML is kept so tests can move its modification time forward,
		// which the engine stores as the topology version, or delete it to take the topology off
		// the server.
		m_serverGml = copyAsset("engine/EXAMPLE.gml", PROJECT + ".gml");
		copyAsset("engine/EXAMPLE_BEACON.json", "A01_BEACON.json");
		m_server = ResourceServer.start(0, m_data.getRoot());
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	private File copyAsset(String asset, String name) throws Exception {
		File file = new File(m_data.getRoot(), name);
		// The asset comes from the host application's assets under engine/, the same folder
		// NativeEngine loads from when useAssets is on.
		try (InputStream in = m_host.getApplication().getAssets().open(asset)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Starts from the assets config so the project id matches, then turns useAssets off so init
	 * has to download. The URL is read from the running server on every call, so a restarted
	 * server is picked up.
	 */
	private LMConfig downloadConfig() {
		LMConfig config = assetsConfig(PROJECT);
		config.setUseAssets(false);
		config.setMapServerUrl(m_server.getUrl());
		config.setBMSServerUrl(m_server.getUrl());
		return config;
	}

	/**
	 * Where downloads are expected: the app's internal storage path from LMUtilFile. NativeEngine
	 * also reads the GML and beacon tables from there when useAssets is off.
	 */
	private File stored(String name) {
		return new File(LMUtilFile.getInternalPath(m_host.getApplication()), name);
	}

	@Test
	public void initDownloadsStoresAndThenReusesTheResources() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(downloadConfig()));
		File gml = new File(m_engine.getTopologyPath(PROJECT));
		assertEquals(stored(PROJECT + ".gml"), gml);
		// Parsing the stored file checks that it holds the example topology, whose first topology
		// has 3 nodes.
		assertEquals(3, GmlParser.Decode(gml.getPath(), false).getTopoArray().get(0).getNodeList().size());
		assertFalse(stored("temp_" + PROJECT + ".gml").exists());
		File beacons = stored(PROJECT + "_BEACON.json");
		assertTrue(beacons.exists());
		// The stored topology version is the server file's modification time as a string, so
		// moving that time makes the server copy differ from what is stored.
		assertEquals(String.valueOf(m_serverGml.lastModified()),
				LMUtilFile.readSharedPreference(m_host.getApplication(), PROJECT + "version_topology"));
		assertFalse(LMUtilFile.readSharedPreference(m_host.getApplication(), PROJECT + "update_date_beaconlist").isEmpty());

		// the engine positions from the downloaded beacons
		m_engine.requestBeaconList(new ArrayList<String>());
		m_host.waitFor(() -> !m_app.beaconLists.isEmpty(), 2000);
		// An empty id list asks for every beacon, since NativeEngine.sendBeaconList keeps all
		// beacons when it gets no floor or scene ids; 4 is the whole downloaded table.
		assertEquals(4, m_app.beaconLists.get(0).size());

		// nothing changed on the server: nothing is downloaded again
		gml.setLastModified(1000);
		beacons.setLastModified(1000);
		restartApp();
		assertEquals(InitState.SUCCESS_INIT, initAndWait(downloadConfig()));
		assertEquals(1000, gml.lastModified());
		assertEquals(1000, beacons.lastModified());
	}

	@Test
	public void fastInitStartsFromTheCachedFilesAndReloadsInTheBackground() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(downloadConfig()));
		File gml = stored(PROJECT + ".gml");
		gml.setLastModified(1000);
		// Moving the server GML 60 s later makes it differ from the stored version, so the next
		// check with the server sees an update.
		m_serverGml.setLastModified(m_serverGml.lastModified() + 60000);
		restartApp();

		// A one-element array lets the anonymous listener hand its value back, since an inner
		// class can only capture effectively final locals.
		final long[] gmlAtInit = { -1 };
		IPositioningInfoListener probe = new Recorder() {
			// The stored GML's time is read at the moment the init result arrives; 1000 there
			// means success was reported before the newer GML was fetched.
			@Override public void onInitResult(InitState result, String detail) { gmlAtInit[0] = gml.lastModified(); }
		};
		m_engine.addInfoListener(probe);
		LMConfig config = downloadConfig();
		config.setFastInit(true);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(config));
		assertEquals(1000, gmlAtInit[0]);
		// The background reload then rewrites the file within 5 s, which moves its time away from
		// 1000.
		assertTrue(m_host.waitFor(() -> gml.lastModified() != 1000, 5000));
		m_engine.removeInfoListener(probe);
	}

	@Test
	public void beaconsFromLbsComeAsTheXmlOfTheResourceList() throws Exception {
		// L2's address is B2. The attributes use LMBeacon's JSON key names, so
		// NativeEngine.readBeaconXml copies them straight into a beacon.
		Files.write(new File(m_data.getRoot(), PROJECT + "_BEACON.xml").toPath(), Arrays.asList("<beacons>",
				"<beacon name=\"L1\" address=\"AA:00:00:00:00:01\" x=\"1\" y=\"2\" z=\"0\" floorID=\"1F\" sceneId=\"S1\"/>",
				"<beacon name=\"L2\" address=\"AA:00:00:00:00:02\" x=\"7\" y=\"5\" z=\"0\" floorID=\"1F\" sceneId=\"S1\"/>",
				"</beacons>"));
		LMConfig config = downloadConfig();
		config.setBeaconFromLBS(true);
		assertEquals(InitState.SUCCESS_INIT, initAndWait(config));
		assertTrue(stored(PROJECT + "_BEACON.xml").exists());
		assertFalse(stored(PROJECT + "_BEACON.json").exists());
		m_engine.start();
		// Only B2 is heard, so the centroid is L2 alone, and x is L2's own 7.
		hear(0, B2, -50);
		assertEquals(7, m_app.positions.get(0).getX(), 1e-9);
		assertEquals("L2", m_app.positions.get(0).getBeaconList().get(0).getName());
	}

	@Test
	public void serverDownOrTopologyMissingFailsInit() throws Exception {
		m_server.stop();
		assertEquals(InitState.FAIL_SERVER_CONNECTION, initAndWait(downloadConfig()));

		assertTrue(m_serverGml.delete());
		// The server starts again over the same folder, now without the GML; downloadConfig reads
		// its new URL.
		m_server = ResourceServer.start(0, m_data.getRoot());
		// initAndWait waits for a non-empty list and returns its last entry, so without clearing
		// it would return the earlier FAIL_SERVER_CONNECTION at once.
		m_app.initResults.clear();
		assertEquals(InitState.FAIL_SERVER_DATA_PARSING, initAndWait(downloadConfig()));
	}

	@Test
	public void aMissingOrEmptyBeaconListFailsInit() throws Exception {
		// beacons from LBS, but the server has no XML beacon list
		LMConfig lbs = downloadConfig();
		lbs.setBeaconFromLBS(true);
		assertEquals(InitState.FAIL_LOAD_BEACON_LIST, initAndWait(lbs));
		assertTrue(shadowOf(m_host.getApplication()).getBoundServiceConnections().isEmpty());

		// the BMS server answers success and a date, but no list
		HttpServer bms = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bms.createContext("/", exchange -> {
			byte[] answer = "{\"header\":{\"resultCode\":\"0000\"},\"body\":{\"currentDate\":\"20261216000000000\"}}".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		bms.start();
		LMConfig config = downloadConfig();
		// Only the BMS URL moves to this server; the map URL still points at ResourceServer with
		// the example GML.
		config.setBMSServerUrl("http://127.0.0.1:" + bms.getAddress().getPort());
		m_app.initResults.clear();
		assertEquals(InitState.FAIL_SERVER_DATA_PARSING, initAndWait(config));
		bms.stop(0);
	}

	@Test
	public void aListenerAskingWhileAResultIsPostedGetsThatResult() throws Exception {
		assertTrue(m_serverGml.delete());
		LMConfigMgr.getInstance().setContext(m_host.getApplication());
		LMConfigMgr.getInstance().setConfig(downloadConfig());
		LMResourceLoaderMgr loader = LMResourceLoaderMgr.getInstance();
		loader.init();
		List<InitState> first = new ArrayList<InitState>();
		List<InitState> second = new ArrayList<InitState>();
		loader.loadResource((state, message) -> first.add(state), ResourceMode.MODE_TOPOLOGY_AND_BEACON);
		// Polls every 10 ms, for at most 5 s, until the main looper has a task queued: the first
		// load's result, posted but not yet delivered.
		for (int waited = 0; shadowOf(Looper.getMainLooper()).isIdle() && waited < 5000; waited += 10) {
			Thread.sleep(10);
		}
		// With the GML back, a new load would now succeed. So if second still hears the failure,
		// it was given the posted result rather than a load of its own.
		copyAsset("engine/EXAMPLE.gml", PROJECT + ".gml");
		loader.loadResource((state, message) -> second.add(state), ResourceMode.MODE_TOPOLOGY_AND_BEACON);
		m_host.idle();
		assertEquals(Arrays.asList(InitState.FAIL_SERVER_DATA_PARSING), first);
		assertEquals(first, second);
		// and no load runs that nobody hears of
		assertFalse(m_host.waitFor(() -> stored(PROJECT + ".gml").exists(), 1000));
	}
}
