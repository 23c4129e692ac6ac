/*
 * Runs three java.util.Timer schedules: a kicker first fires after one second and then every two
 * seconds, and separate service and engine checkers first fire after five seconds and then every
 * five. Each start method is guarded by its own flag, so repeated calls don't create a second
 * timer. quit cancels each timer and clears its flag, so the start methods can schedule again
 * afterward. The service and engine alive flags are plain fields with getters and setters; nothing
 * in this class reads them.
 */
package com.welbera.positioningengine.model;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.model.watchDogMgr.LMEngineWatchDogChecker;
import com.welbera.positioningengine.model.watchDogMgr.LMServiceWatchDogChecker;
import com.welbera.positioningengine.model.watchDogMgr.LMWatchDogKicker;

import java.util.Timer;

public class LMWatchDogMgr {
	/**
	 * Intervals in milliseconds: 5000 for the checkers and 2000 for the kicker.
	 */
	private static final int KEEP_ALIVE_CHECK_DELAY = 5 * 1000;
	private static final int KEEP_ALIVE_SEND_DELAY = 2 * 1000;
	private boolean m_isServiceAlive = false;
	private boolean m_isEngineAlive = false;
	private boolean m_isStartServiceTimer = false;
	private boolean m_isStartEngineTimer = false;
	private boolean m_isStartWatchDog = false;
	private LMServiceWatchDogChecker m_serviceWatchDogChecker = null;
	private LMEngineWatchDogChecker m_engineWatchDogChecker = null;
	private LMWatchDogKicker m_watchDogKicker = null;
	private Timer m_serviceTimer = null;
	private Timer m_engineTimer = null;
	private Timer m_watchDogKickTimer = null;

	/**
	 * Only logs; timers are created lazily by the start methods.
	 */
	public void init() {
		LMLog.warning(">> LMWatchDogMgr::init()");
	}

	public void quit() {
		LMLog.warning(">> LMWatchDogMgr::quit()");
		// Each timer is cancelled, nulled and has its flag reset together, keeping the flag true
		// only while a timer exists.
		if (m_serviceTimer != null) {
			m_serviceTimer.cancel();
			m_serviceTimer = null;
			m_isStartServiceTimer = false;
		}
		if (m_engineTimer != null) {
			m_engineTimer.cancel();
			m_engineTimer = null;
			m_isStartEngineTimer = false;
		}
		if (m_watchDogKickTimer != null) {
			m_watchDogKickTimer.cancel();
			m_watchDogKickTimer = null;
			m_isStartWatchDog = false;
		}
	}

	public void setServiceAlive(boolean serviceAlive) {
		this.m_isServiceAlive = serviceAlive;
	}

	public boolean isServiceAlive() {
		return m_isServiceAlive;
	}

	public void setEngineAlive(boolean engineAlive) {
		this.m_isEngineAlive = engineAlive;
	}

	public boolean isEngineAlive() {
		return m_isEngineAlive;
	}

	public void startWatchDogKicker() {
		LMLog.warning(">> LMWatchDogMgr::startWatchDogKicker()");
		if (m_isStartWatchDog == false) {
			m_isStartWatchDog = true;
			m_watchDogKickTimer = new Timer();
			m_watchDogKicker = new LMWatchDogKicker();
			// Timer.schedule with a period runs with a fixed delay, so each run is timed from the
			// previous run's actual start, on the timer's own background thread.
			m_watchDogKickTimer.schedule(
					m_watchDogKicker,
					1000,
					KEEP_ALIVE_SEND_DELAY);
		}
	}

	public void startServiceWatchDogChecker() {
		LMLog.warning(">> LMWatchDogMgr::startServiceWatchDogChecker()");
		if (m_isStartServiceTimer == false) {
			m_isStartServiceTimer = true;
			m_serviceTimer = new Timer();
			m_serviceWatchDogChecker = new LMServiceWatchDogChecker();
			m_serviceTimer.schedule(
					m_serviceWatchDogChecker,
					KEEP_ALIVE_CHECK_DELAY,
					KEEP_ALIVE_CHECK_DELAY);
		}
	}

	public void startEngineWatchDogChecker() {
		LMLog.warning(">> LMWatchDogMgr::startEngineWatchDogChecker()");
		if (m_isStartEngineTimer == false) {
			m_isStartEngineTimer = true;
			m_engineTimer = new Timer();
			m_engineWatchDogChecker = new LMEngineWatchDogChecker();
			m_engineTimer.schedule(
					m_engineWatchDogChecker,
					KEEP_ALIVE_CHECK_DELAY,
					KEEP_ALIVE_CHECK_DELAY);
		}
	}
}
