/*
 * Callback contract: one beacon per check-in or check-out, and a list for nearby beacons.
 */
package com.welbera.positioningengine;

import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;

import java.util.ArrayList;

public interface ICheckInListener {

    void onCheckIn(LMBeacon beacon);

    void onCheckOut(LMBeacon beacon);

    void onNearBy(ArrayList<LMBeacon> beaconList);
}
