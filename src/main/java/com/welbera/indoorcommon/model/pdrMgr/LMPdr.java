/*
 * Holds one motion snapshot: motion and heading states, acceleration and direction statistics, a
 * timestamp and validity flags, with JSON conversion and a freshness check. Doubles start at the
 * LMPDR_DOUBLE_MIN marker for "unset" and the timestamp at -1, so an untouched instance is never
 * valid unless the absolute flag is set. toJson and readJson share the LMPDR_ keys and the enum
 * name strings, so one instance's output parses back to the same values.
 */
package com.welbera.indoorcommon.model.pdrMgr;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LMPdr implements Serializable 
{
	private static final long serialVersionUID = -4731053159662435878L;
	
	private static final String LMPDR_MOTIONSTATUS = "motionStatus";
	private static final String LMPDR_HEADINGSTATUS = "headingStatus";
	private static final String LMPDR_ACCMEAN = "accMean";
	private static final String LMPDR_ACCSTDDEV = "accStdDev";
	private static final String LMPDR_DIRMEAN = "dirMean";
	private static final String LMPDR_DIRSTDDEV = "dirStdDev";
	private static final String LMPDR_TIMESTAMP = "timeStamp";
	private static final String LMPDR_ABSOLUTVALID = "absolutValid";
	private static final String LMPDR_STEPDIRMEAN = "stepDirMean";
	private static final String LMPDR_DIRVALID = "dirValid";

	/**
	 * Marks an unset double; the long is widened to -1000000.0 wherever it is stored into or
	 * compared with a double.
	 */
	private static final long LMPDR_DOUBLE_MIN = -1000000L;

	/**
	 * isValid compares a currentTimeMillis difference against this value times 1.4, so the
	 * freshness limit is 500 × 1.4 = 700 ms.
	 */
	private static final long PDR_SCHEDULE_PERIOD_TIME = 500;

	private LMMotionStatus m_motionStatus = LMMotionStatus.MOTION_NONE;
	private LMHeadingStatus m_headingStatus = LMHeadingStatus.HEADING_NONE;
	/**
	 * These statistics and the two flags without private have package access, so other pdrMgr
	 * classes can write them without the setters.
	 */
	double m_dAccMean = LMPDR_DOUBLE_MIN;
	double m_dAccStdDev = LMPDR_DOUBLE_MIN;
	double m_dDirMean = LMPDR_DOUBLE_MIN;
	double m_dDirStdDev = LMPDR_DOUBLE_MIN;
	boolean m_bDirValid = false;
	private long m_lTimeStamp = -1;
	boolean m_bAbsolutValid = false;
	/**
	 * Starts at -1.0, not at LMPDR_DOUBLE_MIN, so a check against that marker will not treat this
	 * field as unset.
	 */
	private double m_dStepDirMean = -1.0;

	public LMMotionStatus getMotionStatus() 
	{
		return m_motionStatus;
	}

	public void setMotionStatus(LMMotionStatus motionStatus) 
	{
		m_motionStatus = motionStatus;
	}

	public double getAccMean() 
	{
		return m_dAccMean;
	}

	public void setAccMean(double dAccMean) 
	{
		m_dAccMean = dAccMean;
	}

	public double getAccStdDev() 
	{
		return m_dAccStdDev;
	}

	public void setAccStdDev(double dAccStdDev) 
	{
		m_dAccStdDev = dAccStdDev;
	}

	public LMHeadingStatus getHeadingStatus() 
	{
		return m_headingStatus;
	}

	public void setHeadingStatus(LMHeadingStatus headingStatus) 
	{
		m_headingStatus = headingStatus;
	}

	public double getDirMean() 
	{
		return m_dDirMean;
	}

	public void setDirMean(double dDirMean) 
	{
		m_dDirMean = dDirMean;
	}

	public double getDirStdDev() 
	{
		return m_dDirStdDev;
	}

	public void setDirStdDev(double dDirStdDev) 
	{
		m_dDirStdDev = dDirStdDev;
	}
	
	public boolean isDirValid() 
	{
		return m_bDirValid;
	}

	public void setDirValid(boolean bValid) 
	{
		m_bDirValid = bValid;
	}

	public long getTimeStamp() 
	{
		return m_lTimeStamp;
	}

	public void setTimeStamp(long lTimeStamp) 
	{
		m_lTimeStamp = lTimeStamp;
	}
	
	public boolean isAbosoluteValid() 
	{
		return m_bAbsolutValid;
	}

	public void setAbosoluteValid(boolean bAbosoluteValid) 
	{
		m_bAbsolutValid = bAbosoluteValid;
	}
	
	public double getStepDirMean() 
	{
		return m_dStepDirMean;
	}

	public void setStepDirMean(double dStepDirMean) 
	{
		m_dStepDirMean = dStepDirMean;
	}

	/**
	 * The absolute flag overrides everything else. Otherwise the sample must be younger than 700
	 * ms and have a motion state other than MOTION_NONE. Stamped 600 ms ago with MOTION_WALKING
	 * gives true; 800 ms ago gives false; 600 ms ago with MOTION_NONE gives false. A timestamp
	 * left at -1 makes the gap about the whole epoch time, so it fails, while a future timestamp
	 * gives a negative gap that passes the age test.
	 */
	public boolean isValid() {

		long lCurTime = System.currentTimeMillis();
		long lGap = lCurTime - m_lTimeStamp;
		
		if (m_bAbsolutValid) {
			return true;
		} else if (lGap < PDR_SCHEDULE_PERIOD_TIME * 1.4) {
			if (m_motionStatus != LMMotionStatus.MOTION_NONE) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static LMPdr readJson(String strJson) {
		LMPdr dr = new LMPdr();
		try {
			// A missing or unconvertible key throws JSONException, which is printed and swallowed.
			// Fields after that key keep their defaults, and the partly filled object is returned.
			// Enum text goes through the lenient parsers, so unknown names become MOTION_NONE or
			// HEADING_NONE.
			JSONObject json = new JSONObject(strJson);

			// 设置运动状态
			dr.setMotionStatus(LMMotionStatus.getMotionStatusType(json.getString(LMPDR_MOTIONSTATUS)));
			// 设置朝向状态
			dr.setHeadingStatus(LMHeadingStatus.getHeadingStatusType(json.getString(LMPDR_HEADINGSTATUS)));
			// 加速度均值
			if (LMPDR_DOUBLE_MIN == json.getDouble(LMPDR_ACCMEAN)) {
				// Either branch stores the parsed number, so a saved -1000000 comes back equal to
				// LMPDR_DOUBLE_MIN and still means unset.
				dr.setAccMean(LMPDR_DOUBLE_MIN);
			} else {
				dr.setAccMean(json.getDouble(LMPDR_ACCMEAN));
			}
			// 加速度标准差
			if (LMPDR_DOUBLE_MIN == json.getDouble(LMPDR_ACCSTDDEV)) {
				dr.setAccStdDev(LMPDR_DOUBLE_MIN);
			} else {
				dr.setAccStdDev(json.getDouble(LMPDR_ACCSTDDEV));
			}
			// 朝向均值
			if (LMPDR_DOUBLE_MIN == json.getDouble(LMPDR_DIRMEAN)) {
				dr.setDirMean(LMPDR_DOUBLE_MIN);
			} else {
				dr.setDirMean(json.getDouble(LMPDR_DIRMEAN));
			}
			// 朝向标准差
			if (LMPDR_DOUBLE_MIN == json.getDouble(LMPDR_DIRSTDDEV)) {
				dr.setDirStdDev(LMPDR_DOUBLE_MIN);
			} else {
				dr.setDirStdDev(json.getDouble(LMPDR_DIRSTDDEV));
			}
			// 时间戳
			dr.setTimeStamp(json.getLong(LMPDR_TIMESTAMP));
			// 是否为绝对True
			dr.setAbosoluteValid(json.getBoolean(LMPDR_ABSOLUTVALID));
			// 步行均值
			dr.setStepDirMean(json.getDouble(LMPDR_STEPDIRMEAN));
			dr.setDirValid(json.getBoolean(LMPDR_DIRVALID));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dr;
	}

	/**
	 * Enums are written by name and doubles as numbers, sentinels included. org.json rejects a NaN
	 * or infinite double with JSONException, which ends the puts and leaves the later keys out of
	 * the returned text.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			// 设置运动状态
			json.put(LMPDR_MOTIONSTATUS,
					LMMotionStatus.getMotionStatus2String(m_motionStatus));
			// 设置朝向状态
			json.put(LMPDR_HEADINGSTATUS,
					LMHeadingStatus.getHeadingStatus2String(m_headingStatus));
			// 加速度均值
			json.put(LMPDR_ACCMEAN, m_dAccMean);
			// 加速度标准差
			json.put(LMPDR_ACCSTDDEV, m_dAccStdDev);
			// 朝向均值
			json.put(LMPDR_DIRMEAN, m_dDirMean);
			// 朝向标准差
			json.put(LMPDR_DIRSTDDEV, m_dDirStdDev);
			// 时间戳
			json.put(LMPDR_TIMESTAMP, m_lTimeStamp);
			// 是否为绝对True
			json.put(LMPDR_ABSOLUTVALID, m_bAbsolutValid);
			// 步行均值
			json.put(LMPDR_STEPDIRMEAN, m_dStepDirMean);
			json.put(LMPDR_DIRVALID, m_bDirValid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}  

	/**
	 * Labels each field as "name = value" in the same order as toJson; unset statistics print as
	 * -1000000.0.
	 */
	public String toString() 
	{
        StringBuilder sb = new StringBuilder();

        sb.append(new StringBuilder().append("motionStatus = ").append(LMMotionStatus.getMotionStatus2String(m_motionStatus)));
        sb.append(", ");
        sb.append(new StringBuilder().append("headingStatus = ").append(LMHeadingStatus.getHeadingStatus2String(m_headingStatus)));
        sb.append(", ");
        sb.append(new StringBuilder().append("accMean = ").append(m_dAccMean));
        sb.append(", ");
        sb.append(new StringBuilder().append("accStdDev = ").append(m_dAccStdDev));
        sb.append(", ");
        sb.append(new StringBuilder().append("dirMean = ").append(m_dDirMean));
        sb.append(", ");
        sb.append(new StringBuilder().append("dirStdDev = ").append(m_dDirStdDev));
        sb.append(", ");
        sb.append(new StringBuilder().append("timeStamp = ").append(m_lTimeStamp));
        sb.append(", ");
        sb.append(new StringBuilder().append("absolutValid = ").append(String.valueOf(m_bAbsolutValid)));
        sb.append(", ");
        sb.append(new StringBuilder().append("stepDirMean = ").append(m_dStepDirMean));
        sb.append(", ");
        sb.append(new StringBuilder().append("dirValid = ").append(m_bDirValid));

        return sb.toString();
	}
	
}
