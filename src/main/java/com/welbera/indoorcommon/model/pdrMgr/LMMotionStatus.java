/*
 * Defines five motion states and converts each to and from its exact constant name, the text form
 * LMPdr uses under motionStatus.
 */
package com.welbera.indoorcommon.model.pdrMgr;

public enum LMMotionStatus
{
	MOTION_NONE, MOTION_STOP, MOTION_WALKING, MOTION_SHAKING, MOTION_UNKNOWN;
	
	/**
	 * Unmatched or differently cased text falls back to MOTION_NONE, which LMPdr.isValid treats as
	 * no motion. Null input throws NullPointerException.
	 */
	public static LMMotionStatus getMotionStatusType(String strMotionStatus)
	{
		if(strMotionStatus.equals("MOTION_NONE"))
		{
			return MOTION_NONE;
		}
		else if(strMotionStatus.equals("MOTION_STOP"))
		{
			return MOTION_STOP;
		}
		else if(strMotionStatus.equals("MOTION_WALKING"))
		{
			return MOTION_WALKING;
		}
		else if(strMotionStatus.equals("MOTION_SHAKING"))
		{
			return MOTION_SHAKING;
		}
		else if(strMotionStatus.equals("MOTION_UNKNOWN"))
		{
			return MOTION_UNKNOWN;
		}
		else
		{
			return MOTION_NONE;
		}
	}
	
	/**
	 * The output matches the constant names, so it round-trips through getMotionStatusType.
	 */
	public static String getMotionStatus2String(LMMotionStatus motionStatus)
	{
		switch (motionStatus)  
        {
        case MOTION_NONE:  
            return "MOTION_NONE";  
        case MOTION_STOP:  
        	return "MOTION_STOP";
        case MOTION_WALKING:  
        	return "MOTION_WALKING";
        case MOTION_SHAKING:  
        	return "MOTION_SHAKING";
        case MOTION_UNKNOWN:  
            return "MOTION_UNKNOWN";  
        default:
        	return "MOTION_NONE";
        }
	}
}
