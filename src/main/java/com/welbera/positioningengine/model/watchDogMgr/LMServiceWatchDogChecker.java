/*
 * Service-side counterpart of the engine check: each run consumes the engine's alive flag, and
 * stops this service when the flag was not set again since the previous run.
 */
package com.welbera.positioningengine.model.watchDogMgr;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;
import com.welbera.positioningengine.model.LMWatchDogMgr;

import java.util.TimerTask;

public class LMServiceWatchDogChecker extends TimerTask {
    @Override
    public void run() {
        LMLog.warning(">> LMServiceWatchDogChecker::run()");
        LMWatchDogMgr sWatchdog = PositioningEngineService.getWatchDogMgr();
        if(sWatchdog == null)
            return;
        if(sWatchdog.isEngineAlive()) {
            LMLog.warning("++ PositioningEngine is alive");
            // Reset so the engine must report in again before the next run.
            sWatchdog.setEngineAlive(false);
        }
        else {
            LMLog.warning("++ PositioningEngine is dead (finish service)");
            PositioningEngineService service = PositioningEngineService.getThis();
            // If there is no service instance, there is nothing to stop.
            if(service != null)
                service.stopService();
        }
    }
}
