package com.welbera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the three servers that the SDK talks to and that can't be had here: the map server
 * (resource list and files), the BMS server (beacon list) and the check-in log server. One small
 * HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers from the files of a data
 * folder:
 * - POST /idrlbs/wlbmaps/resource/list: the entries of <projectId>.gml and <projectId>_BEACON.xml,
 *   versioned by their last change; a missing file is JSON null.
 * - GET /files/<name>: that file of the data folder, 404 when missing.
 * - POST /bms/beacon/list: <siteCd>_BEACON.json (a JSON array of LMBeacon JSON) when it changed
 *   after the request's updateDate or that date is empty; else result code 0001 and no list.
 * - POST /log: appends each record of body.accessInfoList, one JSON line each, to checkin_log.txt.
 * Start it in-process with start(port, dataFolder) (port 0 takes a free one), or by hand with
 * main(port, dataFolder).
 */
public class ResourceServer {
	public static final String LOG_PATH = "/log";
	public static final String LOG_FILE = "checkin_log.txt";
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").withZone(ZoneOffset.UTC);

	private final HttpServer m_server;
	private final File m_dataFolder;

	private ResourceServer(int port, File dataFolder) throws IOException {
		m_dataFolder = dataFolder;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/idrlbs/wlbmaps/resource/list")) {
				resourceList(exchange);
			} else if (path.startsWith("/files/")) {
				file(exchange);
			} else if (path.equals("/bms/beacon/list")) {
				beaconList(exchange);
			} else if (path.equals(LOG_PATH)) {
				checkInLog(exchange);
			} else {
				answer(exchange, 404, "not found");
			}
		} catch (Exception e) {
			answer(exchange, 500, String.valueOf(e));
		}
	}

	public static ResourceServer start(int port, File dataFolder) throws IOException {
		return new ResourceServer(port, dataFolder);
	}

	public static void main(String[] args) throws IOException {
		ResourceServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("serving " + args[1] + " at " + server.getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	private void resourceList(HttpExchange exchange) throws Exception {
		String projectId = request(exchange).getJSONObject("body").getString("projectId");
		JSONObject body = new JSONObject();
		body.put("topology", entry(projectId + ".gml"));
		body.put("beacon", entry(projectId + "_BEACON.xml"));
		answer(exchange, 200, result("0000").put("body", body).toString());
	}

	private Object entry(String name) throws Exception {
		File file = new File(m_dataFolder, name);
		if (!file.isFile()) {
			return JSONObject.NULL;
		}
		return new JSONObject().put("fileNm", name).put("fileUrl", getUrl() + "/files/" + name)
				.put("version", String.valueOf(file.lastModified()));
	}

	private void file(HttpExchange exchange) throws Exception {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(m_dataFolder, name);
		if (name.contains("/") || name.contains("..") || !file.isFile()) {
			answer(exchange, 404, "not found");
			return;
		}
		answer(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	private void beaconList(HttpExchange exchange) throws Exception {
		JSONObject request = request(exchange);
		String siteCd = request.getJSONObject("header").getString("siteCd");
		String updateDate = request.getJSONObject("body").optString("updateDate");
		File file = new File(m_dataFolder, siteCd + "_BEACON.json");
		if (!file.isFile()) {
			answer(exchange, 200, result("0404").toString());
			return;
		}
		boolean changed = updateDate.isEmpty()
				|| file.lastModified() > Instant.from(DATE_FORMAT.parse(updateDate)).toEpochMilli();
		if (!changed) {
			answer(exchange, 200, result("0001").toString());
			return;
		}
		JSONArray beacons = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		JSONObject body = new JSONObject().put("sdkBeaconList", beacons).put("currentDate", DATE_FORMAT.format(Instant.now()));
		answer(exchange, 200, result("0000").put("body", body).toString());
	}

	private void checkInLog(HttpExchange exchange) throws Exception {
		JSONArray records = request(exchange).getJSONObject("body").getJSONArray("accessInfoList");
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < records.length(); ++i) {
			lines.append(records.getJSONObject(i).toString()).append('\n');
		}
		Files.write(new File(m_dataFolder, LOG_FILE).toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		answer(exchange, 200, result("0000").toString());
	}

	private static JSONObject request(HttpExchange exchange) throws Exception {
		return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("header", new JSONObject().put("resultCode", code)
				.put("resultMsg", "0000".equals(code) ? "success" : "no data"));
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
