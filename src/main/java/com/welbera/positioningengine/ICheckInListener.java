package com.welbera.positioningengine;

import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;

import java.util.ArrayList;

public interface ICheckInListener {

    void onCheckIn(LMBeacon beacon);

    void onCheckOut(LMBeacon beacon);

    /**
     * Receives LMBeacon objects, not id strings, whatever the parameter name.
     */
    void onNearBy(ArrayList<LMBeacon> beaconIds);
}
