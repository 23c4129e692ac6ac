/*
 * Single-method callback through which a caller receives LMPosition values.
 */
package com.welbera.positioningengine;

import com.welbera.indoorcommon.model.positionMgr.LMPosition;

public interface IPositionListener {

    void onPosition(LMPosition position);
}
