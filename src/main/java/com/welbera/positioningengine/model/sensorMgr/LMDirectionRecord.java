/*
 * Holds one direction line and its timestamp as plain strings, both empty until set;
 * LMSimulationSensor fills it from a replay file.
 */
package com.welbera.positioningengine.model.sensorMgr;

public class LMDirectionRecord 
{
	private String m_strDirection = "";
	private String m_strTime = "";
	
	public String getDirection()
	{
		return this.m_strDirection;
	}
	
	public void setDirection(String strDirection)
	{
		this.m_strDirection = strDirection;
	}
	
	public String getTimeStamp()
	{
		return this.m_strTime;
	}
	
	public void setTImeStamp(String strTime)
	{
		this.m_strTime = strTime;
	}
}
