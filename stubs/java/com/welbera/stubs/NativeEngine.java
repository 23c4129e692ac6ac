/*
 * Keeps all engine state in static fields, so each init replaces the beacon table and topology and
 * clears readings, sensor samples and check-ins. The positioning properties set by
 * setPositioningProperty survive an init. The public entry points are synchronized, and the
 * private helpers are reached only through them. Scans count only after message 2001 and until
 * 2002 or 2003. A scan of a known beacon goes through heardBeacons, then makePosition if the
 * notify interval allows, then the near-by and check-in steps, whose results go out through
 * NativeHelper.onReceive.
 */
package com.welbera.stubs;

import android.content.Context;
import android.os.SystemClock;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.pdrMgr.LMHeadingStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMMotionStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMPdr;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.model.positionMgr.LMPositionResult;
import com.welbera.indoorcommon.model.topologyMgr.topology.GmlParser;
import com.welbera.indoorcommon.model.topologyMgr.topology.TopoListObj;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.indoorcommon.utils.LMUtilStatistics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the native positioning core LimeIndoorSdk (the maker's C++ library, which is not
 * part of this repository). stubs/native/LimeIndoorSdk.c forwards every native method of
 * PositioningEngineJniHelper and NativeHelper to the static method of the same name here. It
 * answers only through NativeHelper.onReceive, with the numbers of MessageHelper, and computes its
 * answers from what it is given: a weighted centroid of the strongest beacons heard, check-in and
 * check-out by a beacon's active range, near-by lists, beacon lists by floor and a PDR part from
 * the sensor messages. A position's debug message names the beacons used (in debug mode) and the
 * navigation target.
 *
 * Beacon tables are JSON arrays of LMBeacon JSON; a key that an entry leaves out keeps LMBeacon's
 * default. With beaconFromLBS the table is <projectId>_BEACON.xml, this stand-in's own plain
 * format: one <beacon> element a beacon, its attributes named as LMBeacon's JSON keys.
 */
public class NativeEngine {
	private static final String ASSETS_FOLDER = "engine/";
	private static final long DEFAULT_READING_WINDOW = 3000;
	private static final int MAX_POSITION_BEACONS = 3;
	private static final double PATH_LOSS_EXPONENT = 2.0;
	private static final int SENSOR_WINDOW = 10;
	private static final double WALKING_ACC_STD_DEV = 0.5;

	private static boolean m_debug = false;
	private static boolean m_running = false;
	private static Map<String, LMBeacon> m_beacons = new LinkedHashMap<String, LMBeacon>();
	private static TopoListObj m_topology = null;

	private static boolean m_realPosition = true;
	private static int m_notifyInterval = -1;
	private static int m_clearInterval = -1;
	private static boolean m_periodical = false;
	private static boolean m_containAll = false;
	private static int m_reCheckInTime = -1;
	private static int m_scanType = 0;
	private static LMPosition m_navigation = null;

	/* readings: beacon name -> {elapsed realtime, rssi}; windows and intervals use that clock */
	private static Map<String, ArrayList<long[]>> m_readings = new LinkedHashMap<String, ArrayList<long[]>>();
	private static ArrayList<Double> m_acc = new ArrayList<Double>();
	private static ArrayList<Double> m_azimuth = new ArrayList<Double>();
	private static Map<String, Long> m_checkedIn = new LinkedHashMap<String, Long>();
	private static Map<String, Long> m_lastCheckIn = new LinkedHashMap<String, Long>();
	private static String m_lastNearBy = "";
	private static long m_lastPositionTime = -1;

	public static synchronized void initialize(Context context, String configJson, boolean debug) {
		LMConfig config = LMConfig.readJson(configJson);
		init(context, config, debug, loadBeaconTable(context, config));
	}

	public static synchronized void initializeWithBeaconList(Context context, String configJson, boolean debug, Object[] beaconList) {
		ArrayList<LMBeacon> beacons = new ArrayList<LMBeacon>();
		for (Object beacon : beaconList) {
			beacons.add((LMBeacon) beacon);
		}
		init(context, LMConfig.readJson(configJson), debug, beacons);
	}

	/**
	 * The parameter names are the native library's; the service passes real position, notify
	 * interval, clear interval, periodical, contain-all and re-check-in time in this order.
	 */
	public static synchronized void setPositioningProperty(boolean realPosition, int notifyInterval, int clearInterval,
			boolean periodical, boolean containAll, int reCheckInTime) {
		m_realPosition = realPosition;
		m_notifyInterval = notifyInterval;
		m_clearInterval = clearInterval;
		m_periodical = periodical;
		m_containAll = containAll;
		m_reCheckInTime = reCheckInTime;
	}

	public static synchronized void addBeaconList(Object[] beaconList) {
		for (Object beacon : beaconList) {
			LMBeacon b = (LMBeacon) beacon;
			m_beacons.put(key(b.getName()), b);
		}
	}

	public static synchronized int integrateGml(Context context, String tempName, String finalName, String projectId) {
		String tempPath = LMUtilFile.getInternalPath(context) + File.separator + tempName;
		if (null == GmlParser.Decode(tempPath, false)) {
			return -1;
		}
		String gml = LMUtilFile.readFileAtInternalStorage(context, tempName);
		if (!LMUtilFile.writeFileAtInternalStorage(context, finalName, gml)) {
			return -2;
		}
		LMUtilFile.deleteFileAtInternalStorage(context, tempName);
		return 0;
	}

	public static synchronized int sendNativeMessage(int msg, int p1, int p2, String s1, String s2, String s3) {
		switch (msg) {
			case 2001: m_running = true; break;
			case 2002: m_running = false; clearReadings(); break;
			case 2003: m_running = false; clearReadings(); m_navigation = null; break;
			case 2006: if (m_running) onScan(s1); break;
			case 2012: m_debug = Boolean.parseBoolean(s1); break;
			case 2013: sendBeaconList(s1); break;
			case 2015: m_notifyInterval = p1; break;
			case 2017: m_navigation = LMPosition.readJson(s1); break;
			case 2018: m_reCheckInTime = p1; break;
			case 2300: addSample(m_acc, magnitude(s1)); break;
			case 2302: addSample(m_azimuth, azimuth(s1)); break;
			case 2400: requestCheckIn(s1); break;
			case 2500: m_scanType = p1; break;
			default: break;
		}
		return 0;
	}

	//-----------------------------------------------------------------
	// Init
	//-----------------------------------------------------------------
	private static void init(Context context, LMConfig config, boolean debug, List<LMBeacon> beacons) {
		m_debug = debug;
		m_running = false;
		m_navigation = null;
		m_beacons.clear();
		clearReadings();
		m_lastCheckIn.clear();
		if (null != beacons) {
			addBeaconList(beacons.toArray());
		}
		m_topology = loadTopology(context, config);

		InitState state = InitState.SUCCESS_INIT;
		if (m_beacons.isEmpty() && null == m_topology) {
			state = InitState.FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST;
		} else if (m_beacons.isEmpty()) {
			state = InitState.FAIL_LOAD_BEACON_LIST;
		} else if (null == m_topology) {
			state = InitState.FAIL_LOAD_TOPOLOGY;
		}
		LMLog.warning("++ NativeEngine init = %s, %d beacons", state.toString(), m_beacons.size());
		NativeHelper.onReceive(2100, state.value(), 0, state.toString(), "", "");
	}

	private static List<LMBeacon> loadBeaconTable(Context context, LMConfig config) {
		String projectId = config.getProjectID();
		try {
			if (config.getUseAssets()) {
				String name = projectId + "_BEACON.json";
				if (!Arrays.asList(NativeHelper.getFileListInAssets()).contains(name)) {
					return null;
				}
				return readBeaconJson(NativeHelper.getFileInAssets(ASSETS_FOLDER + name));
			}
			if (config.isBeaconFromLBS()) {
				return readBeaconXml(LMUtilFile.readFileAtInternalStorage(context, projectId + "_BEACON.xml"));
			}
			return readBeaconJson(LMUtilFile.readFileAtInternalStorage(context, projectId + "_BEACON.json"));
		} catch (Exception e) {
			LMLog.error(e);
			return null;
		}
	}

	private static TopoListObj loadTopology(Context context, LMConfig config) {
		String name = config.getProjectID() + ".gml";
		if (config.getUseAssets()) {
			String gml = NativeHelper.getFileInAssets(ASSETS_FOLDER + name);
			if (gml.isEmpty()) {
				return null;
			}
			return GmlParser.Decode(new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8)), false);
		}
		File file = new File(LMUtilFile.getInternalPath(context), name);
		return file.exists() ? GmlParser.Decode(file.getPath(), false) : null;
	}

	private static List<LMBeacon> readBeaconJson(String text) throws Exception {
		ArrayList<LMBeacon> beacons = new ArrayList<LMBeacon>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); ++i) {
			beacons.add(readBeacon(array.getJSONObject(i)));
		}
		return beacons;
	}

	private static List<LMBeacon> readBeaconXml(String text) throws Exception {
		ArrayList<LMBeacon> beacons = new ArrayList<LMBeacon>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("beacon");
		for (int i = 0; i < nodes.getLength(); ++i) {
			NamedNodeMap attributes = ((Element) nodes.item(i)).getAttributes();
			JSONObject json = new JSONObject();
			for (int j = 0; j < attributes.getLength(); ++j) {
				json.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			beacons.add(readBeacon(json));
		}
		return beacons;
	}

	/** Keys that the entry leaves out keep LMBeacon's defaults. */
	private static LMBeacon readBeacon(JSONObject entry) throws Exception {
		JSONObject json = new LMBeacon().toJsonObject();
		Iterator<String> keys = entry.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			json.put(key, entry.get(key));
		}
		return LMBeacon.readJson(json.toString());
	}

	//-----------------------------------------------------------------
	// Positioning
	//-----------------------------------------------------------------
	private static void onScan(String data) {
		String[] fields = data.split("/");
		if (fields.length < 3) {
			return;
		}
		LMBeacon beacon = find(fields[0]);
		if (null == beacon && fields.length > 3) {
			beacon = find(fields[3]);
		}
		if (null == beacon) {
			return;
		}
		long time = Long.parseLong(fields[2]);
		long now = SystemClock.elapsedRealtime();
		String name = key(beacon.getName());
		if (!m_readings.containsKey(name)) {
			m_readings.put(name, new ArrayList<long[]>());
		}
		m_readings.get(name).add(new long[] { now, Integer.parseInt(fields[1]) });

		ArrayList<LMBeacon> heard = heardBeacons(now);
		if (heard.isEmpty()) {
			return;
		}
		if (m_notifyInterval <= 0 || m_lastPositionTime < 0 || now - m_lastPositionTime >= m_notifyInterval) {
			m_lastPositionTime = now;
			NativeHelper.onReceive(2007, 0, 0, makePosition(heard, time).toJson(), "", "");
			if (m_periodical) {
				sendNearBy(heard, true);
			}
		}
		if (!m_periodical) {
			sendNearBy(heard, false);
		}
		checkInOut(heard, now);
	}

	/** Beacons heard within the reading window, strongest mean RSSI first, with their statistics. */
	private static ArrayList<LMBeacon> heardBeacons(long now) {
		long window = m_clearInterval > 0 ? m_clearInterval : DEFAULT_READING_WINDOW;
		ArrayList<LMBeacon> heard = new ArrayList<LMBeacon>();
		for (Map.Entry<String, ArrayList<long[]>> entry : m_readings.entrySet()) {
			ArrayList<long[]> readings = entry.getValue();
			readings.removeIf(r -> now - r[0] > window);
			if (readings.isEmpty() || !m_beacons.containsKey(entry.getKey())) {
				continue;
			}
			LMBeacon beacon;
			try {
				beacon = m_beacons.get(entry.getKey()).clone();
			} catch (CloneNotSupportedException e) {
				continue;
			}
			ArrayList<Double> rssi = new ArrayList<Double>();
			for (long[] r : readings) {
				rssi.add((double) r[1]);
			}
			double mean = LMUtilStatistics.calcMean(rssi);
			double distance = Math.pow(10.0, (beacon.getTxPower() - mean) / (10.0 * PATH_LOSS_EXPONENT));
			beacon.setRSSI(rssi.get(rssi.size() - 1));
			beacon.setRSSIList(rssi);
			beacon.setAvg(mean);
			beacon.setMin(Collections.min(rssi));
			beacon.setMax(Collections.max(rssi));
			beacon.setDistance(distance);
			beacon.setDistanceAvg(distance);
			heard.add(beacon);
		}
		heard.sort((a, b) -> Double.compare(b.getAvg(), a.getAvg()));
		return heard;
	}

	private static LMPosition makePosition(ArrayList<LMBeacon> heard, long time) {
		ArrayList<LMBeacon> used = new ArrayList<LMBeacon>(heard.subList(0, Math.min(MAX_POSITION_BEACONS, heard.size())));
		double sumWeight = 0, x = 0, y = 0;
		for (LMBeacon beacon : used) {
			double weight = 1.0 / Math.max(beacon.getDistance(), 0.1);
			x += beacon.getX() * weight;
			y += beacon.getY() * weight;
			sumWeight += weight;
		}
		LMBeacon strongest = used.get(0);
		LMPosition position = new LMPosition(LMPositionResult.SUCCESS, x / sumWeight, y / sumWeight, strongest.getZ(), strongest.getSceneId());
		position.setTimeStamp(time);
		position.setSpace(strongest.getSpace());
		position.setRealPosition(m_realPosition);
		position.setSolver("centroid");
		position.setBeaconList(used);
		LMPdr pdr = makePdr(time);
		position.setPdr(pdr);
		if (pdr.isDirValid()) {
			position.setAngle(pdr.getDirMean());
		}
		String debug = "";
		if (m_debug) {
			for (LMBeacon beacon : used) {
				debug += (debug.isEmpty() ? "beacons=" : ",") + beacon.getName();
			}
		}
		if (null != m_navigation) {
			debug += String.format(Locale.US, " navigation=%.2f,%.2f,%s", m_navigation.getX(), m_navigation.getY(), m_navigation.getSceneID());
		}
		position.setDebugMsg(debug.trim());
		return position;
	}

	private static LMPdr makePdr(long time) {
		LMPdr pdr = new LMPdr();
		pdr.setTimeStamp(time);
		if (m_acc.size() >= 2) {
			double mean = LMUtilStatistics.calcMean(m_acc);
			double stdDev = LMUtilStatistics.calcStdDev(mean, m_acc);
			pdr.setAccMean(mean);
			pdr.setAccStdDev(stdDev);
			pdr.setMotionStatus(stdDev > WALKING_ACC_STD_DEV ? LMMotionStatus.MOTION_WALKING : LMMotionStatus.MOTION_STOP);
		}
		if (m_azimuth.size() >= 2) {
			double mean = LMUtilStatistics.calcCircularMean(m_azimuth);
			pdr.setDirMean(mean);
			pdr.setStepDirMean(mean);
			pdr.setDirStdDev(LMUtilStatistics.calcCircularStdDev(m_azimuth));
			pdr.setHeadingStatus(heading(mean));
			pdr.setDirValid(true);
		}
		return pdr;
	}

	private static LMHeadingStatus heading(double azimuth) {
		LMHeadingStatus[] headings = { LMHeadingStatus.HEADING_N, LMHeadingStatus.HEADING_NE, LMHeadingStatus.HEADING_E,
				LMHeadingStatus.HEADING_SE, LMHeadingStatus.HEADING_S, LMHeadingStatus.HEADING_SW, LMHeadingStatus.HEADING_W,
				LMHeadingStatus.HEADING_NW };
		return headings[(int) Math.floor(((azimuth + 360.0 + 22.5) % 360.0) / 45.0)];
	}

	//-----------------------------------------------------------------
	// Check-in, near-by and beacon lists
	//-----------------------------------------------------------------
	private static void checkInOut(ArrayList<LMBeacon> heard, long time) {
		Map<String, LMBeacon> inRange = new LinkedHashMap<String, LMBeacon>();
		for (LMBeacon beacon : heard) {
			if ("Y".equalsIgnoreCase(beacon.getCheckIn()) && beacon.getDistance() <= beacon.getActiveRange()) {
				inRange.put(key(beacon.getName()), beacon);
			}
		}
		for (String name : new ArrayList<String>(m_checkedIn.keySet())) {
			if (!inRange.containsKey(name)) {
				m_checkedIn.remove(name);
				NativeHelper.onReceive(2009, 0, 0, m_beacons.get(name).toJson(), "", "");
			}
		}
		for (Map.Entry<String, LMBeacon> entry : inRange.entrySet()) {
			Long last = m_lastCheckIn.get(entry.getKey());
			boolean allowed = null == last || m_reCheckInTime <= 0 || time - last >= m_reCheckInTime;
			if (!m_checkedIn.containsKey(entry.getKey()) && allowed) {
				checkIn(entry.getValue(), time);
			}
		}
	}

	private static void checkIn(LMBeacon beacon, long time) {
		m_checkedIn.put(key(beacon.getName()), time);
		m_lastCheckIn.put(key(beacon.getName()), time);
		NativeHelper.onReceive(2008, 0, 0, beacon.toJson(), "", "");
	}

	private static void requestCheckIn(String nameOrMac) {
		LMBeacon beacon = find(nameOrMac);
		if (null != beacon) {
			checkIn(beacon, SystemClock.elapsedRealtime());
		}
	}

	private static void sendNearBy(ArrayList<LMBeacon> heard, boolean always) {
		JSONArray array = new JSONArray();
		for (LMBeacon beacon : heard) {
			if (m_containAll || "Y".equalsIgnoreCase(beacon.getCheckIn())) {
				array.put(beacon.toJsonObject());
			}
		}
		String names = "";
		for (int i = 0; i < array.length(); ++i) {
			names += array.optJSONObject(i).optString(LMBeacon.BEACON_NAME) + "/";
		}
		if (always || !names.equals(m_lastNearBy)) {
			m_lastNearBy = names;
			NativeHelper.onReceive(2010, 0, 0, array.toString(), "", "");
		}
	}

	private static void sendBeaconList(String ids) {
		List<String> floorIds = new ArrayList<String>();
		for (String id : ids.split("/")) {
			if (!id.isEmpty()) {
				floorIds.add(id);
			}
		}
		JSONArray array = new JSONArray();
		for (LMBeacon beacon : m_beacons.values()) {
			if (floorIds.isEmpty() || floorIds.contains(beacon.getFloorID()) || floorIds.contains(beacon.getSceneId())) {
				array.put(beacon.toJsonObject());
			}
		}
		NativeHelper.onReceive(2014, 0, 0, array.toString(), "", "");
	}

	//-----------------------------------------------------------------
	// Helpers
	//-----------------------------------------------------------------
	private static String key(String name) {
		return null == name ? "" : name.toUpperCase(Locale.US);
	}

	/** A known beacon by name or MAC address, case-insensitively. */
	private static LMBeacon find(String nameOrMac) {
		LMBeacon beacon = m_beacons.get(key(nameOrMac));
		if (null == beacon) {
			for (LMBeacon b : m_beacons.values()) {
				if (!b.getMacAddress().isEmpty() && b.getMacAddress().equalsIgnoreCase(nameOrMac)) {
					return b;
				}
			}
		}
		return beacon;
	}

	private static void clearReadings() {
		m_readings.clear();
		m_acc.clear();
		m_azimuth.clear();
		m_checkedIn.clear();
		m_lastNearBy = "";
		m_lastPositionTime = -1;
	}

	private static void addSample(ArrayList<Double> samples, double value) {
		if (Double.isNaN(value)) {
			return;
		}
		samples.add(value);
		while (samples.size() > SENSOR_WINDOW) {
			samples.remove(0);
		}
	}

	private static double magnitude(String xyz) {
		try {
			String[] v = xyz.split(",");
			double x = Double.parseDouble(v[0]), y = Double.parseDouble(v[1]), z = Double.parseDouble(v[2]);
			return Math.sqrt(x * x + y * y + z * z);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** The azimuth of "pitch,roll,azimuth" in -180..180, as LMUtilStatistics takes angles. */
	private static double azimuth(String direction) {
		try {
			double azimuth = Double.parseDouble(direction.split(",")[2]) % 360.0;
			return azimuth > 180.0 ? azimuth - 360.0 : azimuth;
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
