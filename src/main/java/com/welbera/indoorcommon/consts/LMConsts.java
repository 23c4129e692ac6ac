/*
 * Holds shared constants: a version string, base URLs for a map server and a BMS server with API
 * paths for resource and beacon lists, a pair of numeric bounds, a success response code and a
 * site code.
 */
package com.welbera.indoorcommon.consts;

public class LMConsts {
	public static final String PROJECT_VERSION = "0.2.8.5";
	
	// Dev server
	public static final String PROJECT_MAP_SERVER_DEV = "http://203.0.113.10:8083";
	public static final String API_ID_RESOURCE_LIST = "/idrlbs/wlbmaps/resource/list";

	// Dev BMS server
	public static final String BMS_SERVER_DEV = "http://203.0.113.10:8084";
	public static final String API_ID_BMS_BEACON_LIST = "/bms/beacon/list";
	// Release server
	public static final String PROJECT_MAP_SERVER = "http://203.0.113.10:8083";

	// Release BMS server
	public static final String PROJECT_BMS_SERVER = "http://203.0.113.10:8084";

	/**
	 * Both bounds are int products widened to double, giving -1000000.0 here and 1000000.0 below;
	 * they are nowhere near Double's own extremes.
	 */
	public static final double DOUBLE_MIN_VALUE = -1000*1000;
	public static final double DOUBLE_MAX_VALUE = 1000*1000;

	// response code
	public static final String REPONSECODE_SUCCESS					= "0000";
	public static final String SITE_CODE = "A01";

}
