/*
 * Checks that sensor events reach positions as PDR, and checks the watchdog between the engine
 * client and its service. Sensor readings show only in the PDR of the next position, so
 * pdrOfNextPosition makes one with a single B1 advertisement. The watchdog tests construct and run
 * the kicker and the checkers directly, and read each side's alive flag through its LMWatchDogMgr.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Message;
import android.os.Messenger;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.pdrMgr.LMHeadingStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMMotionStatus;
import com.welbera.indoorcommon.model.pdrMgr.LMPdr;
import com.welbera.positioningengine.model.LMWatchDogMgr;
import com.welbera.positioningengine.model.watchDogMgr.LMEngineWatchDogChecker;
import com.welbera.positioningengine.model.watchDogMgr.LMServiceWatchDogChecker;
import com.welbera.positioningengine.model.watchDogMgr.LMWatchDogKicker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** Sensors and PDR, and the watchdog. */
public class SensorAndWatchDogTest extends EngineTestBase {

	/**
	 * Needs the engine started and no notify interval in force; otherwise the scan gives no new
	 * position and this returns an older one's PDR.
	 */
	private LMPdr pdrOfNextPosition() {
		hear(0, B1, -50);
		return m_app.positions.get(m_app.positions.size() - 1).getPdr();
	}

	@Test
	public void sensorReadingsGivePositionsTheirPdr() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.start();
		m_host.idle();
		// 30 equal samples of magnitude 9.8. The window keeps the last 10, whose standard
		// deviation is 0, below the 0.5 walking threshold, hence MOTION_STOP.
		for (int i = 0; i < 30; ++i) {
			m_host.sensor(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
		}
		// Azimuths 200 and 190 become -160 and -170 in the -180..180 range, and their circular
		// mean is -165. Then (-165 + 360 + 22.5) % 360 = 217.5, which is 45-degree sector 4,
		// HEADING_S.
		m_host.sensor(Sensor.TYPE_ORIENTATION, 200f, 5f, 0f);
		m_host.sensor(Sensor.TYPE_ORIENTATION, 190f, 5f, 0f);
		LMPdr still = pdrOfNextPosition();
		assertEquals(LMMotionStatus.MOTION_STOP, still.getMotionStatus());
		assertEquals(LMHeadingStatus.HEADING_S, still.getHeadingStatus());
		assertEquals(-165.0, still.getDirMean(), 1e-6);
		assertTrue(still.isDirValid());

		for (int i = 0; i < 8; ++i) {
			// Every fourth sample is (0, 6, 14), magnitude about 15.2. The 10-sample window then
			// holds eight 9.8s and two 15.2s, a spread well above 0.5, so the status is
			// MOTION_WALKING.
			m_host.sensor(Sensor.TYPE_ACCELEROMETER, 0f, (i % 4 == 3 ? 6f : 0f), (i % 4 == 3 ? 14f : 9.8f));
		}
		m_host.sensor(Sensor.TYPE_ORIENTATION, 80f, 5f, 0f);
		m_host.sensor(Sensor.TYPE_ORIENTATION, 100f, 5f, 0f);
		LMPdr walking = pdrOfNextPosition();
		assertEquals(LMMotionStatus.MOTION_WALKING, walking.getMotionStatus());
		assertTrue(walking.getAccStdDev() > still.getAccStdDev());
	}

	@Test
	public void kicksKeepBothSidesAliveAndSilenceIsActedOn() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		LMWatchDogMgr client = PositioningEngine.getThis().getWatchDogMgr();
		LMWatchDogMgr service = PositioningEngineService.getWatchDogMgr();
		// Both flags are cleared first, so only this kick can set them true again.
		client.setServiceAlive(false);
		service.setEngineAlive(false);
		new LMWatchDogKicker().run();
		m_host.idle();
		assertTrue(client.isServiceAlive());
		assertTrue(service.isEngineAlive());

		// a client whose service went silent binds it again
		int bindings = shadowOf(m_host.getApplication()).getBoundServiceConnections().size();
		// Right after the kick, the first check finds the service alive and binds nothing; with no
		// kick in between, the second check binds once more.
		new LMEngineWatchDogChecker().run();
		assertEquals(bindings, shadowOf(m_host.getApplication()).getBoundServiceConnections().size());
		new LMEngineWatchDogChecker().run();
		assertEquals(bindings + 1, shadowOf(m_host.getApplication()).getBoundServiceConnections().size());
		m_host.idle(); // it connects while the service is there, as on a phone

		// a service that hears no kick for a check period stops itself
		PositioningEngineService running = PositioningEngineService.getThis();
		// Likewise, the service's first check passes, and its second, with no kick since, stops
		// the service.
		new LMServiceWatchDogChecker().run();
		assertFalse(shadowOf(running).isStoppedBySelf());
		new LMServiceWatchDogChecker().run();
		assertTrue(shadowOf(running).isStoppedBySelf());
		assertNull(PositioningEngineService.getThis());
	}

	@Test
	public void aKickBeforeInitIsAnswered() throws Exception {
		// the service of a process just started, which has had no init yet
		Field watchDog = PositioningEngineService.class.getDeclaredField("m_watchDogMgr");
		watchDog.setAccessible(true);
		watchDog.set(null, null);
		// The message with what 4 goes straight to the Messenger on the service's binder; the
		// answer is the latest broadcast, with protocol type extra 7.
		new Messenger(PositioningEngineService.getThis().onBind(new Intent())).send(Message.obtain(null, 4));
		m_host.idle();
		List<Intent> sent = shadowOf(m_host.getApplication()).getBroadcastIntents();
		assertEquals(7, sent.get(sent.size() - 1).getIntExtra("extra_key_protocol_type", -1));
	}
}
