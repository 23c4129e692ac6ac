/*
 * Defines ten heading states with helpers that map each constant to and from its exact name
 * string, the text form LMPdr writes and reads under headingStatus.
 */
package com.welbera.indoorcommon.model.pdrMgr;

public enum LMHeadingStatus
{
	HEADING_NONE, HEADING_N, HEADING_NE, HEADING_E, HEADING_SE, HEADING_S, HEADING_SW, HEADING_W, HEADING_NW, HEADING_UNKNOWN;
	
	/**
	 * Matching is exact and case-sensitive. Any other string, including "" or "heading_n", yields
	 * HEADING_NONE rather than HEADING_UNKNOWN. A null argument throws NullPointerException from
	 * equals.
	 */
	public static LMHeadingStatus getHeadingStatusType(String strHeadingStatus)
	{
		if(strHeadingStatus.equals("HEADING_NONE"))
		{
			return HEADING_NONE;
		}
		else if(strHeadingStatus.equals("HEADING_N"))
		{
			return HEADING_N;
		}
		else if(strHeadingStatus.equals("HEADING_NE"))
		{
			return HEADING_NE;
		}
		else if(strHeadingStatus.equals("HEADING_E"))
		{
			return HEADING_E;
		}
		else if(strHeadingStatus.equals("HEADING_SE"))
		{
			return HEADING_SE;
		}
		else if(strHeadingStatus.equals("HEADING_S"))
		{
			return HEADING_S;
		}
		else if(strHeadingStatus.equals("HEADING_SW"))
		{
			return HEADING_SW;
		}
		else if(strHeadingStatus.equals("HEADING_W"))
		{
			return HEADING_W;
		}
		else if(strHeadingStatus.equals("HEADING_NW"))
		{
			return HEADING_NW;
		}
		else if(strHeadingStatus.equals("HEADING_UNKNOWN"))
		{
			return HEADING_UNKNOWN;
		}
		else
		{
			return HEADING_NONE;
		}
	}
	
	/**
	 * Each returned string equals the constant's name, so passing it to getHeadingStatusType gives
	 * back the same constant. A null argument throws NullPointerException at the switch.
	 */
	public static String getHeadingStatus2String(LMHeadingStatus headingStatus)
	{
		switch (headingStatus)
		{
		case HEADING_NONE: 
		    return "HEADING_NONE";
		case HEADING_N: 
		    return "HEADING_N";
		case HEADING_NE: 
		    return "HEADING_NE";
		case HEADING_E: 
		    return "HEADING_E";
		case HEADING_SE: 
		    return "HEADING_SE";
		case HEADING_S: 
		    return "HEADING_S";
		case HEADING_SW: 
		    return "HEADING_SW";
		case HEADING_W: 
		    return "HEADING_W";
		case HEADING_NW: 
		    return "HEADING_NW";
		case HEADING_UNKNOWN: 
		    return "HEADING_UNKNOWN";
		default: 
		    return "HEADING_NONE";
		}
	}
}
