/*
 * Checks init from assets: a repeated init posts no second result, invalid configs are refused at
 * once with their fail states, an unknown project fails after loading, and a retry after that
 * failure succeeds.
 */
package com.welbera.positioningengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.model.configMgr.LMConfig;

import java.util.Arrays;

import org.junit.Test;

/** Init from assets. */
public class InitTest extends EngineTestBase {

	@Test
	public void initFromAssetsSucceedsAndASecondInitRepeatsTheResult() {
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		// The second init bypasses initAndWait; after idling, the list still holds only the first
		// SUCCESS_INIT.
		m_engine.init(m_host.getApplication(), assetsConfig(PROJECT));
		m_host.idle();
		assertEquals(Arrays.asList(InitState.SUCCESS_INIT), m_app.initResults);
	}

	@Test
	public void invalidConfigsAndMissingAssetsFail() {
		addListeners();
		// Both invalid configs make init return false and reach the listener without any waiting.
		assertFalse(m_engine.init(m_host.getApplication(), assetsConfig("")));
		LMConfig logWithoutUrl = assetsConfig(PROJECT);
		logWithoutUrl.setEnableCheckInLog(true);
		assertFalse(m_engine.init(m_host.getApplication(), logWithoutUrl));
		assertEquals(Arrays.asList(InitState.FAIL_INVALID_PARAMETER, InitState.FAIL_INVALID_LOG_SERVER), m_app.initResults);

		assertEquals(InitState.FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST, initAndWait(assetsConfig("NO_SUCH_PROJECT")));

		// a retry releases the service's managers of the failed init before it makes new ones
		m_app.initResults.clear();
		assertEquals(InitState.SUCCESS_INIT, initAndWait(assetsConfig(PROJECT)));
		Intent bluetooth = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Exactly one receiver for ACTION_STATE_CHANGED is registered; two would mean the failed
		// init's receiver were still there.
		assertEquals(1, shadowOf(m_host.getApplication()).getReceiversForIntent(bluetooth).size());
	}
}
