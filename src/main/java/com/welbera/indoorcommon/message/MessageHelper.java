/*
 * Defines the integer message identifiers as public constants grouped into numeric bands. The
 * 1000s hold navigation engine stub requests and listener callbacks, the 1200s and 1300s two
 * positioning stubs, 1401 one further route request, and 2000 through 2500 position engine
 * messages, split by direction according to the inline comments. Many codes are offsets from their
 * band's base, so changing a base moves every code derived from it. Any two constants with the
 * same value cannot be told apart as ints, so a new code must avoid every existing one.
 */
package com.welbera.indoorcommon.message;

public class MessageHelper {

/**
 * Base of the stub request band. Codes 1001 to 1014 are offsets from it and all shift if it
 * changes.
 */
public static final int MSG_NE_STUB_INIT                        		= 1000;
public static final int MSG_NE_STUB_START                       		= MSG_NE_STUB_INIT + 1;
public static final int MSG_NE_STUB_STOP                        		= MSG_NE_STUB_INIT + 2;
public static final int MSG_NE_STUB_QUIT                        		= MSG_NE_STUB_INIT + 3;
public static final int MSG_NE_STUB_ADDLISTENER                 		= MSG_NE_STUB_INIT + 4;
public static final int MSG_NE_STUB_REMOVELISTNER               		= MSG_NE_STUB_INIT + 5;
public static final int MSG_NE_STUB_REQUESTROUTE               			= MSG_NE_STUB_INIT + 6;
public static final int MSG_NE_STUB_CHANGEMODE          				= MSG_NE_STUB_INIT + 7;
public static final int MSG_NE_STUB_NAVIGATIONENGINEVERSION    			= MSG_NE_STUB_INIT + 8;
/**
 * Takes 1009 in the middle of the stub request codes, and the requests continue at 1010 right
 * after it.
 */
public static final int MSG_NE_SUCEESS_INITIALIZE                		= MSG_NE_STUB_INIT + 9; // success init(time check)
public static final int MSG_NE_STUB_REQUESTROUTE_VIA          			= MSG_NE_STUB_INIT + 10;
public static final int MSG_NE_STUB_REQ_ROUTE_FAV	                    = MSG_NE_STUB_INIT + 11;
public static final int MSG_NE_STUB_REQ_POS_SORT	                    = MSG_NE_STUB_INIT + 12;
public static final int MSG_NE_STUB_REQ_TIME_DIST	                	= MSG_NE_STUB_INIT + 13;
/**
 * The highest stub request code, 1014, which leaves room below the listener codes that begin at
 * 1100.
 */
public static final int MSG_NE_STUB_REQ_ROUTE_SHORTEST	            	= MSG_NE_STUB_INIT + 14;

/**
 * Listener callbacks are 1100 to 1102, e.g. MSG_NE_LISTENER_INIT_RESULT = 1000 + 102 = 1102. An
 * offset of 200 would collide with MSG_NE_WELBERA_POS_STUB_INIT.
 */
public static final int MSG_NE_LISTENER_ONROUTE                    		= MSG_NE_STUB_INIT + 100;
public static final int MSG_NE_LISTENER_ONGUIDE                    		= MSG_NE_STUB_INIT + 101;
public static final int MSG_NE_LISTENER_INIT_RESULT                    	= MSG_NE_STUB_INIT + 102;

/**
 * Written as literals rather than offsets, so editing 1200 does not move 1201 to 1207.
 */
public static final int MSG_NE_WELBERA_POS_STUB_INIT                  	= 1200;
public static final int MSG_NE_WELBERA_POS_STUB_START                    	= 1201;
public static final int MSG_NE_WELBERA_POS_STUB_STOP                    	= 1202;
public static final int MSG_NE_WELBERA_POS_STUB_QUIT                    	= 1203;
/**
 * 1204 is a listener position code placed inside the stub block. 1205 to 1207 follow with the
 * PDRTRACKER messages.
 */
public static final int MSG_NE_WELBERA_POS_LISTENER_POS                   = 1204;
public static final int MSG_NE_WELBERA_START_PDRTRACKER                  	= 1205;
public static final int MSG_NE_WELBERA_STOP_PDRTRACKER                   	= 1206;
public static final int MSG_NE_WELBERA_ADD_PDRTRACKER                   	= 1207;

/**
 * Second positioning band with the same layout as the 1200 band: 1300 to 1303 for init, start,
 * stop and quit, then 1304 for listener position.
 */
public static final int MSG_NE_CELIZION_POS_STUB_INIT                  	= 1300;
public static final int MSG_NE_CELIZION_POS_STUB_START                  = 1301;
public static final int MSG_NE_CELIZION_POS_STUB_STOP                   = 1302;
public static final int MSG_NE_CELIZION_POS_STUB_QUIT                   = 1303;
public static final int MSG_NE_CELIZION_POS_LISTENER_POS                = 1304;

/**
 * The only member of its band; no constant uses 1400.
 */
public static final int MSG_NE_STUB_REQUESTROUTE_APX         			= 1401;

// Message From/To C Layer to CP
// PositionEngineStub
public static final int MSG_PE_INIT                                         = 2000;
/**
 * Position engine codes run from 2001 to 2018 as offsets from 2000. Offset 11, code 2011, is
 * unused between MSG_PE_SEND_NEAR_BY at 2010 and MSG_PE_SET_DEBUG_MODE at 2012.
 */
public static final int MSG_PE_START                                        = MSG_PE_INIT + 1;
public static final int MSG_PE_STOP                                         = MSG_PE_INIT + 2;
public static final int MSG_PE_QUIT                                         = MSG_PE_INIT + 3;
public static final int MSG_PE_START_LESCAN                                 = MSG_PE_INIT + 4;
public static final int MSG_PE_STOP_LESCAN                                  = MSG_PE_INIT + 5;
public static final int MSG_PE_BEACON_RECEIVE                               = MSG_PE_INIT + 6;
public static final int MSG_PE_SEND_POSITION                                = MSG_PE_INIT + 7;
public static final int MSG_PE_SEND_CHECKIN_BEACON                          = MSG_PE_INIT + 8;
public static final int MSG_PE_SEND_CHECKOUT_BEACON                        	= MSG_PE_INIT + 9;
public static final int MSG_PE_SEND_NEAR_BY                                 = MSG_PE_INIT + 10;
public static final int MSG_PE_SET_DEBUG_MODE                               = MSG_PE_INIT + 12;

/**
 * 2013 and 2014 come straight after the debug-mode code 2012.
 */
public static final int MSG_PE_REQ_ALL_BEACON								= MSG_PE_INIT + 13;
public static final int MSG_PE_SEND_ALL_BEACON								= MSG_PE_INIT + 14;

/**
 * The two interval codes are 2015 and 2016.
 */
public static final int MSG_PE_CHANGE_NOTI_INTERVAL                         = MSG_PE_INIT + 15;
public static final int MSG_PE_CHANGE_CLEAR_INTERVAL                        = MSG_PE_INIT + 16;

public static final int MSG_PE_NAVI_POSITION                                = MSG_PE_INIT + 17;

/**
 * 2018 is the highest offset in the 2000 band. The single codes 2100, 2200 and 2500 sit in bands
 * of their own.
 */
public static final int MSG_PE_SET_RE_CHECKIN_TIME                          = MSG_PE_INIT + 18;

// Listener
public static final int MSG_PE_INIT_RESULT                                  = 2100;

// Message From/To CP to C Layer
// Stub
public static final int MSG_PE_INIT_RESPONSE                                = 2200;

// Message From C Layer to C Layer
public static final int MSG_PE_PDR_ACCELEROMETER                            = 2300;
/**
 * The PDR codes run consecutively from 2300 to 2302, kept as literals.
 */
public static final int MSG_PE_PDR_GYROSCCOPE                               = 2301;
public static final int MSG_PE_PDR_DIRECTION                                = 2302;
/**
 * Placed at 2400, outside the PDR run, as the only code in that band.
 */
public static final int MSG_PE_REQUEST_CHECKIN                              = 2400;

// Message From CP to C Layer
public static final int MSG_PE_DEVICE_SCAN_TYPE                             = 2500;

}
