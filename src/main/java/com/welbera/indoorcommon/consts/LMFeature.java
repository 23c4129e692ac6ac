/*
 * Compile-time boolean switches for saving check-in logs and reading the beacon map from assets.
 */
package com.welbera.indoorcommon.consts;

public class LMFeature {
	public static final boolean SAVE_CHECKIN_LOG = true;
	public static final boolean READ_BEACON_MAP_FROM_ASSET = true;
	
	
	
}
