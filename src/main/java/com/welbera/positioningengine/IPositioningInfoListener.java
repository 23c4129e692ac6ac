/*
 * Callback contract reporting an init result with a detail string, batches of beacons, and
 * Bluetooth state changes.
 */
package com.welbera.positioningengine;

import com.welbera.indoorcommon.consts.LMEnum;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;

import java.util.ArrayList;

public interface IPositioningInfoListener {

    /**
     * Two-valued state passed to onBluetoothStateChanged.
     */
    enum BluetoothState {
        ON,
        OFF
    }

    void onInitResult(LMEnum.InitState result, String detail);

    void onBeaconList(ArrayList<LMBeacon> batchList);

    void onBluetoothStateChanged(BluetoothState status);
}
