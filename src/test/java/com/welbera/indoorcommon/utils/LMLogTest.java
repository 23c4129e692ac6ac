/*
 * Checks that LMLog writes to the Android log only in debug mode, at the level named by each
 * method. It also checks that a file log holds only the lines between startFileLog and endFileLog.
 * ShadowLog collects the log lines, and loggedLevels keeps those whose tag starts with LMLOG. The
 * @After method puts debug mode back to true so other tests keep logging.
 */
package com.welbera.indoorcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Logging. */
@RunWith(RobolectricTestRunner.class)
public class LMLogTest {

	@After
	public void restoreDefault() {
		LMLog.setDebugMode(true);
	}

	private static List<Integer> loggedLevels() {
		List<Integer> levels = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.startsWith("LMLOG")) {
				levels.add(item.type);
			}
		}
		return levels;
	}

	private static void logEachLevel() {
		LMLog.debug("debug %d", 1);
		LMLog.info("info");
		LMLog.warning("warning");
		LMLog.error("error");
		LMLog.verbose("verbose");
	}

	@Test
	public void levelsAreLoggedOnlyInDebugMode() {
		// Clears lines from earlier tests so that the level list below starts empty.
		ShadowLog.clear();
		LMLog.setDebugMode(false);
		logEachLevel();
		assertTrue(loggedLevels().isEmpty());

		LMLog.setDebugMode(true);
		logEachLevel();
		// One line per call, in call order: debug, info, warn, error, verbose.
		assertEquals(Arrays.asList(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.VERBOSE), loggedLevels());
		// The debug line's format was filled in, %d with 1.
		assertTrue(ShadowLog.getLogs().get(0).msg.contains("debug 1"));

		// a width or a precision is dropped with the conversion, as the arguments are strings
		LMLog.info("%.2f m in %5d s", 1.5, 3);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		assertTrue(logs.get(logs.size() - 1).msg.contains("1.5 m in 3 s"));
	}

	@Test
	public void fileLogHoldsTheLinesBetweenItsHeaders() throws Exception {
		// The file log lives under external storage, which must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LMLog.setDebugMode(true);
		LMLog.startFileLog("LMLogTest");
		LMLog.warning("inside %s", "the file");
		LMLog.endFileLog();
		LMLog.warning("after the file");

		// startFileLog's name is used as a folder under external storage, and after one session it
		// holds exactly one file.
		File[] files = new File(Environment.getExternalStorageDirectory(), "LMLogTest").listFiles();
		assertEquals(1, files.length);
		String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		int start = log.indexOf("Start File Logger");
		int line = log.indexOf("inside the file");
		int end = log.indexOf("Finish File Logger");
		// The message passed to assertTrue is the whole file, so a failed order check shows what
		// was written.
		assertTrue(log, 0 <= start && start < line && line < end);
		// Lines logged after endFileLog do not reach the file.
		assertFalse(log.contains("after the file"));
	}
}
