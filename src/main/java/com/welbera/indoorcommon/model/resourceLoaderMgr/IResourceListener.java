/*
 * Callback reporting a resource load's outcome state with a message.
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

import com.welbera.indoorcommon.consts.LMEnum;

public interface IResourceListener {
    void onResourceLoad(LMEnum.InitState state, String message);
}
