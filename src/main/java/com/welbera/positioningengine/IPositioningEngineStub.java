/*
 * Declares a positioning engine contract with boolean-returning lifecycle calls, add and remove
 * pairs for three listener types, Bluetooth capability queries, and setters and requests taking
 * ids, intervals, positions and beacon lists.
 */
package com.welbera.positioningengine;

import android.content.Context;

import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;

import java.util.ArrayList;

public interface IPositioningEngineStub {

    /**
     * Only lifecycle method taking arguments: an Android Context and an LMConfig.
     */
    boolean init(Context context, LMConfig config);

    boolean start();

    boolean stop();

    boolean quit();

    /**
     * Each listener type has an add and a remove method taking the same callback type.
     */
    void addInfoListener(IPositioningInfoListener callback);

    void removeInfoListener(IPositioningInfoListener callback);

    void addPositionListener(IPositionListener callback);

    void addCheckInListener(ICheckInListener callback);

    void removePositionListener(IPositionListener callback);

    void removeCheckInListener(ICheckInListener callback);

    boolean isBluetoothEnabled();

    boolean isSupportBLE();

    void setDebugMode(boolean isDebug);

    void requestBeaconList(ArrayList<String> floorIds);

    String getTopologyPath(String projectId);

    /**
     * Interval and time setters take a plain int, and this contract fixes no unit.
     */
    void setPositionNotifyInterval(int interval);

    void setBeaconPoolClearInterval(int interval);

    void sendCheckInLog();

    void changeNearByAction(boolean isPeriodical, boolean isContainAllBeacon);

    void setNavigationPosition(LMPosition position);

    void setReCheckInTime(int time);

    void requestCheckIn(String beaconID);

    void addBeaconList(ArrayList<LMBeacon> beaconList);
}
