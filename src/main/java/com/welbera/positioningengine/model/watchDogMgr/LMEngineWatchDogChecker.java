/*
 * Periodic task that restarts the service if the watchdog has not marked it alive since the
 * previous run; it returns quietly while no engine or watchdog manager exists.
 */
package com.welbera.positioningengine.model.watchDogMgr;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngine;
import com.welbera.positioningengine.model.LMWatchDogMgr;

import java.util.TimerTask;

public class LMEngineWatchDogChecker extends TimerTask {
    @Override
    public void run() {
        LMLog.warning(">> LMWatchDogChecker::run()");
        PositioningEngine sEngine = PositioningEngine.getThis();
        if(sEngine == null)
            return;
        LMWatchDogMgr sWatchdog = sEngine.getWatchDogMgr();
        if(sWatchdog == null)
            return;
        if(sWatchdog.isServiceAlive()) {
            LMLog.warning("++ service is alive");
            // Cleared so that the next run sees the service as dead unless a new alive signal
            // arrives first.
            sWatchdog.setServiceAlive(false);
        }
        else { // dead
            LMLog.warning("++ service is dead ( restart service )");
            sEngine.startService();
        }
    }
}
