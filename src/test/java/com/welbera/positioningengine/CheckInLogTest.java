/*
 * Checks the check-in log round trip. With the log enabled, a requested check-in writes one line
 * to a daily file in internal storage. sendCheckInLog posts that line to a local ResourceServer as
 * a JSON record and deletes the file on success. With the server stopped, the upload fails and the
 * file stays.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.indoorcommon.utils.LMUtilTime;
import com.welbera.stubs.ResourceServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The check-in log. */
public class CheckInLogTest extends EngineTestBase {
	@Rule
	public TemporaryFolder m_data = new TemporaryFolder();

	@Test
	public void checkInsAreLoggedAndUploadedThenDeleted() throws Exception {
		// The server stores uploads under the temporary folder, which the rule deletes after the
		// test.
		ResourceServer server = ResourceServer.start(0, m_data.getRoot());
		LMConfig config = assetsConfig(PROJECT);
		config.setEnableCheckInLog(true);
		config.setLogServerUrl(server.getUrl() + ResourceServer.LOG_PATH);
		config.setUserId("user1");
		assertEquals(InitState.SUCCESS_INIT, initAndWait(config));
		m_engine.start();
		m_engine.requestCheckIn("B1");
		m_host.idle();

		// The file is named after today as getCurTime(1) gives it, under Log in internal storage.
		File log = new File(LMUtilFile.getInternalPath(m_host.getApplication()), "Log/" + LMUtilTime.getCurTime(1) + ".txt");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(1, lines.size());
		// Each line starts with the beacon name and the user id, separated by commas.
		assertTrue(lines.get(0), lines.get(0).startsWith("B1,user1,"));

		m_engine.sendCheckInLog();
		File uploaded = new File(m_data.getRoot(), ResourceServer.LOG_FILE);
		// The upload completes asynchronously, so the test waits up to 5000 ms of real time for
		// the file to vanish.
		assertTrue(m_host.waitFor(() -> !log.exists(), 5000));
		List<String> records = Files.readAllLines(uploaded.toPath());
		assertEquals(1, records.size());
		JSONObject record = new JSONObject(records.get(0));
		assertEquals("B1", record.getString("bdName"));
		assertEquals("user1", record.getString("id"));
		// accessDate is fourteen digits.
		assertTrue(record.getString("accessDate"), record.getString("accessDate").matches("\\d{14}"));

		// with the server down the file stays
		server.stop();
		m_engine.requestCheckIn("B1");
		m_host.idle();
		m_engine.sendCheckInLog();
		assertFalse(m_host.waitFor(() -> !log.exists(), 500));
		// Only one line: the first check-in went with the uploaded file, so the file holds just
		// the new one.
		assertEquals(1, Files.readAllLines(log.toPath()).size());
	}
}
