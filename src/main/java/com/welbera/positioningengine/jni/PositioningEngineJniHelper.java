/*
 * Declares static native entry points for initializing, configuring, extending and destroying the
 * positioning engine. Each call throws UnsatisfiedLinkError if the implementing native library has
 * not been loaded.
 */
package com.welbera.positioningengine.jni;

import android.content.Context;

public class PositioningEngineJniHelper {
	public static native void initialize(Context context, String configJson, boolean isDebug);
	public static native void initializeWithBeaconList(Context context, String configJson, boolean isDebugMode, Object[] beaconList);
	public static native void setPositioningProperty(boolean realPosition, int interval, int clearInterval, boolean periodical, boolean containAllBeacon, int reCheckInTime);
	public static native void destroy();
	public static native void addBeaconList(Object[] beaconList);
}
