/*
 * Holds one beacon sighting as a plain value object: the time text, the name, the MAC and the
 * RSSI. Nothing is validated, so any string field may be null.
 */
package com.welbera.positioningengine.model.beaconMgr;

public class LMBeaconRecord
{
	private String m_strTime;
	private String m_strBeaconMac;
	private int m_nRSSI;
	private String m_strName;
	
	/**
	 * Column order is time, name, MAC, RSSI, the same order as the TIME,NAME,MAC,RSSI header that
	 * LMBeaconRecorder writes, with RSSI in decimal.
	 */
	public String[] toArrayForCSV()
	{
		String data[] = new String[4];
		data[0] = m_strTime;
		data[1] = m_strName;
		data[2] = m_strBeaconMac;
		data[3] = Integer.toString(m_nRSSI);
		return data;
	}
	public String getTimeString()
	{
		return m_strTime;
	}
	public void setTimeString(String strTime)
	{
		m_strTime = strTime;
	}
	public String getBeaconMac()
	{
		return m_strBeaconMac;
	}
	public void setBeaconMac(String strBeaconMac)
	{
		m_strBeaconMac = strBeaconMac;
	}
	public int getBeaconRSSI()
	{
		return m_nRSSI;
	}
	public void setBeaconRSSI(int nRSSI)
	{
		m_nRSSI = nRSSI;
	}
	public String getName()
	{
		return m_strName;
	}
	public void setName(String strName)
	{
		m_strName = strName;
	}
	
}
