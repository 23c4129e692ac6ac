/*
 * Forwards Bluetooth adapter on/off changes to the running positioning service. For an
 * ACTION_STATE_CHANGED broadcast it reads the new state and, when the service singleton exists,
 * passes ON or OFF to broadcastBluetoothStatusToPositionningStub; other actions and states are
 * ignored.
 */
package com.welbera.positioningengine.model.broadcastReceiverMgr;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.IPositioningInfoListener;
import com.welbera.positioningengine.PositioningEngineService;

public class LMBluetoothBroadcastReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		LMLog.warning(">> LMBluetoothBroadcastReceiver::onReceive()");
		String strAction = intent.getAction();
		if(strAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
		{
			// Integer.MIN_VALUE is returned when the extra is absent; it matches no case and falls
			// through to default.
			int nState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
			PositioningEngineService service = PositioningEngineService.getThis();
			switch(nState) 
			{
				//The local Bluetooth adapter is off.
				case BluetoothAdapter.STATE_OFF:
					LMLog.warning("++ bluetooth state == STATE_OFF");
					if(null != service)
						service.broadcastBluetoothStatusToPositionningStub(IPositioningInfoListener.BluetoothState.OFF);
				break;

				//The local Bluetooth adapter is on, and ready for use.
				case BluetoothAdapter.STATE_ON:
					LMLog.warning("++ bluetooth state == STATE_ON");
					if(null != service)
						service.broadcastBluetoothStatusToPositionningStub(IPositioningInfoListener.BluetoothState.ON);
				break;

				// Transitional states such as STATE_TURNING_ON and STATE_TURNING_OFF land here and
				// are not forwarded.
				default:
				break;
			}
		}
	}

}
