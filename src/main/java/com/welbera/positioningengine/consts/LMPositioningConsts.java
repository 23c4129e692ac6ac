/*
 * Defines integer message codes and string bundle keys for the positioning engine. The message
 * codes are consecutive integers from 0 to 11, and each value is distinct, so a switch over them
 * cannot match two codes. All thirteen bundle keys are distinct strings.
 */
package com.welbera.positioningengine.consts;

public class LMPositioningConsts {
    public static final int POSITIONING_MESSAGE_INIT_SERVICE						= 0;
    public static final int POSITIONING_MESSAGE_START_SCAN							= 1;
    public static final int POSITIONING_MESSAGE_STOP_SCAN							= 2;
    public static final int POSITIONING_MESSAGE_QUIT								= 3;
    public static final int POSITIONING_MESSAGE_WATCHDOG_KICK						= 4;
    public static final int POSITIONING_MESSAGE_DEBUG								= 5;
    public static final int POSITIONING_MESSAGE_REQ_BEACON_LIST						= 6;
    public static final int POSITIONING_MESSAGE_NOTI_INTERVAL						= 7;
    public static final int POSITIONING_MESSAGE_NAVI_POSITION						= 8;
    public static final int POSITIONING_MESSAGE_RE_CHECKIN_TIME						= 9;
    public static final int POSITIONING_MESSAGE_REQUEST_CHECKIN						= 10;
    public static final int POSITIONING_MESSAGE_ADD_BEACON_LIST						= 11;
	
    public static final String BUNDLE_KEY_INIT 										= "bundle_key_init";
    public static final String BUNDLE_KEY_CONFIG									= "bundle_key_config";
    public static final String BUNDLE_KEY_DEBUG										= "bundle_key_debug";
    public static final String BUNDLE_KEY_INTERVAL									= "bundle_key_interval";
    public static final String BUNDLE_KEY_PERIODICAL								= "bundle_key_periodical";
    public static final String BUNDLE_KEY_CONTAIN_ALL								= "bundle_key_contain_all";
    public static final String BUNDLE_KEY_SCENE_ID_LIST								= "bundle_key_scene_id_list";
    public static final String BUNDLE_KEY_NAVI_POSITION								= "bundle_key_navi_position";
    /**
     * The stored key is "bundle_key_recheckin", not a spelling of the constant name, so both the
     * reader and the writer of a bundle must use this constant.
     */
    public static final String BUNDLE_KEY_RE_CHECKIN_TIME							= "bundle_key_recheckin";
    public static final String BUNDLE_KEY_NOTI_INIT_CALLBACK						= "bundle_key_noti_init_callback";
    /**
     * Bundle keys are case-sensitive, and this one ends in "checkIn" with a capital I.
     */
    public static final String BUNDLE_KEY_REQUEST_CHECKIN							= "bundle_key_request_checkIn";
    public static final String BUNDLE_KEY_BEACON_LIST								= "bundle_key_beacon_list";
    public static final String BUNDLE_KEY_ADD_BEACON_LIST							= "bundle_key_add_beacon_list";
    
}
