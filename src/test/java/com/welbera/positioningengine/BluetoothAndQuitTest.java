/*
 * Checks how the engine reports Bluetooth adapter changes and how quit releases it.
 * systemBroadcast sends an adapter state intent from the system's Bluetooth package through the
 * host, then idles the looper so the receiver runs. The quit test removes listeners one kind at a
 * time, then has the service lose its last client. It shows that a fresh engine instance inits and
 * positions again.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.utils.LMUtilBLE;
import com.welbera.positioningengine.IPositioningInfoListener.BluetoothState;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Bluetooth and quit. */
public class BluetoothAndQuitTest extends EngineTestBase {

	private void systemBroadcast(int state) throws Exception {
		Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
		// Sent from the Bluetooth package's context, so the receiver must accept broadcasts from a
		// sender without the app's permissions.
		m_host.bluetoothBroadcast(intent);
		m_host.idle();
	}

	@Test
	public void adapterStateChangesReachTheInfoListener() throws Exception {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		systemBroadcast(BluetoothAdapter.STATE_TURNING_OFF);
		systemBroadcast(BluetoothAdapter.STATE_OFF);
		systemBroadcast(BluetoothAdapter.STATE_TURNING_ON);
		systemBroadcast(BluetoothAdapter.STATE_ON);
		// Four transitions yield two reports: the turning states are not passed on.
		assertEquals(Arrays.asList(BluetoothState.OFF, BluetoothState.ON), m_app.bluetooth);

		assertTrue(m_engine.isSupportBLE());
		assertTrue(m_engine.isBluetoothEnabled());
		shadowOf(m_host.getAdapter()).setEnabled(false);
		// isBluetoothEnabled reads the adapter each time, so disabling it through the shadow shows
		// at once.
		assertFalse(m_engine.isBluetoothEnabled());

		// a phone without Bluetooth
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		LMUtilBLE.turnBluetooth(true);
		// With Bluetooth unsupported, asking to turn it on leaves the engine reporting it as off.
		assertFalse(m_engine.isBluetoothEnabled());
	}

	@Test
	public void quitIsRefusedWhileListenersRemainThenReleasesEverything() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		m_engine.removePositionListener(m_app);
		m_engine.removeCheckInListener(m_app);
		// Refused while the info listener is still registered.
		assertFalse(m_engine.quit());
		m_engine.removeInfoListener(m_app);
		assertTrue(m_engine.quit());

		Intent stub = new Intent("com.welbera.solution.engine.positioning.stub");
		// After quit, no receiver for the engine's stub action is left, and the one service
		// connection is unbound.
		assertFalse(shadowOf(m_host.getApplication()).hasReceiverForIntent(stub));
		assertEquals(1, shadowOf(m_host.getApplication()).getUnboundServiceConnections().size());

		// the last client has gone, while the service stays started
		PositioningEngineService.getThis().onUnbind(new Intent());
		IPositioningEngineStub old = m_engine;
		// After onUnbind, getInstance builds a new engine instead of returning the old one.
		m_engine = PositioningEngine.getInstance();
		assertNotSame(old, m_engine);
		// Cleared so that initAndWait waits for the new engine's result, not the one from before
		// quit.
		m_app.initResults.clear();
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		assertTrue(m_engine.start());
		hear(0, B1, -50);
		assertEquals(1, m_app.positions.size());
	}
}
