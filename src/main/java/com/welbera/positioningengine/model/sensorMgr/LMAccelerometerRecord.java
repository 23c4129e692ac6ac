/*
 * Holds one accelerometer sample line and its timestamp as plain strings, both empty until set; no
 * parsing is done here.
 */
package com.welbera.positioningengine.model.sensorMgr;

public class LMAccelerometerRecord 
{
	private String m_strAcc = "";
	private String m_strTime = "";
	
	public String getAcc()
	{
		return this.m_strAcc;
	}
	
	public void setAcc(String strAcc)
	{
		this.m_strAcc = strAcc;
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
