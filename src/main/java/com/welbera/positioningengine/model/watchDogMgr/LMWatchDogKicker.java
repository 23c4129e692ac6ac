/*
 * Periodic task that posts a watchdog kick message to the running engine each time the timer
 * fires.
 */
package com.welbera.positioningengine.model.watchDogMgr;

import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngine;
import com.welbera.positioningengine.consts.LMPositioningConsts;

import java.util.TimerTask;

public class LMWatchDogKicker extends TimerTask {
    @Override
    public void run() {
        LMLog.warning(">> LMWatchDogKicker::run() - send watchDogKick message");
        PositioningEngine engine = PositioningEngine.getThis();
        // Skipped when getThis returns no engine; the message is sent with a null payload.
        if(engine != null)
            engine.sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_WATCHDOG_KICK, null);
    }
}
