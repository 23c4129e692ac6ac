/*
 * Holds the action, protocol-type codes and extra keys for positioning intents. It also manages
 * one Bluetooth broadcast receiver registered on the running PositioningEngineService. init
 * registers the receiver only when PositioningEngineService.getThis() returns a service. Otherwise
 * nothing is registered and quit has nothing to undo.
 */
package com.welbera.positioningengine.model;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;
import com.welbera.positioningengine.model.broadcastReceiverMgr.LMBluetoothBroadcastReceiver;

public class LMBroadcastReceiverMgr {
	/**
	 * Appended to the app's package name, e.g. "com.example.app.WELBERA_POSITIONING_PERMISSION".
	 * Only senders holding that permission reach the receiver.
	 */
	public static final String					BROADCAST_RECEIVER_PERMISSION			= ".WELBERA_POSITIONING_PERMISSION";
	
	public static final String					BROADCAST_ACTION_POSITION_STUB			= "com.welbera.solution.engine.positioning.stub";
	/**
	 * Protocol types are distinct codes from 0 to 7, and a receiver must compare against these
	 * same values.
	 */
	public static final int						INTENT_PROTOCOL_TYPE_POSITION			= 0;
	public static final int                     INTENT_PROTOCOL_TYPE_CHECK_IN           = 1;
	public static final int                     INTENT_PROTOCOL_TYPE_CHECK_OUT          = 2;
	public static final int                     INTENT_PROTOCOL_TYPE_NEAR_BY            = 3;
	public static final int                     INTENT_PROTOCOL_TYPE_RES_BEACON_LIST    = 4;
	public static final int						INTENT_PROTOCOL_TYPE_INIT_RESULT		= 5;
	public static final int						INTENT_PROTOCOL_TYPE_BLE_STATUS			= 6;
	public static final int						INTENT_PROTOCOL_TYPE_WATCHDOG_RESPONSE	= 7;	
	
	public static final String					INTENT_EXTRA_KEY_PROTOCOL_TYPE			= "extra_key_protocol_type";
	public static final String					INTENT_EXTRA_KEY_POSITION 				= "extra_key_position";
	public static final String					INTENT_EXTRA_KEY_BEACON					= "extra_key_beacon";
	public static final String					INTENT_EXTRA_KEY_BEACON_LIST			= "extra_key_beacon_list";
	public static final String					INTENT_EXTRA_KEY_NEARBY_LIST			= "extra_key_nearby_list";
	public static final String					INTENT_EXTRA_KEY_INIT_STATUS  	        = "extra_key_init_status";
	public static final String                  INTENT_EXTRA_KEY_INIT_MESSAGE           = "extra_key_init_message";
	public static final String					INTENT_EXTRA_KEY_BLE_STATUS				= "extra_key_ble_status";	
	public static final String                  INTENT_EXTRA_KEY_PAGE_COUNT             = "extra_key_page_count";
	
	
	/**
	 * Non-null only after init registered the receiver. quit uses it to decide whether to
	 * unregister, then clears it so a second quit does nothing.
	 */
	private LMBluetoothBroadcastReceiver	    m_bluetoothReceiver						= null;
	
	public void init() {
		LMLog.warning(">> LMBroadcastReceiverMgr::init()");
		
		PositioningEngineService service = PositioningEngineService.getThis();
		if (service != null) {
			// bluetooth receiver
			m_bluetoothReceiver = new LMBluetoothBroadcastReceiver();
			// Matches Bluetooth adapter on/off state changes and the end of device discovery.
			IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    	// The system's Bluetooth service sends these actions and never holds the app's own
	    	// permission, so no broadcaster permission is required. A null scheduler delivers
	    	// broadcasts on the main thread.
	    	service.registerReceiver(m_bluetoothReceiver, bluetoothIntentFilter, null, null);
		}
	}
	
	public void quit() {
		LMLog.warning(">> LMBroadcastReceiverMgr::quit()");
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and this catch logs it instead of passing it on.
		try {
			PositioningEngineService service = PositioningEngineService.getThis();
			if (service != null) {
				// bluetooth receiver
				if (m_bluetoothReceiver != null) {
					service.unregisterReceiver(m_bluetoothReceiver);
					m_bluetoothReceiver = null;
				}
			}
		} catch (Exception e) {
			LMLog.error(e);
		}
	}
}
