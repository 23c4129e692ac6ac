/*
 * Converts accelerometer and magnetometer vectors into orientation angles in degrees; init and
 * quit only log.
 */
package com.welbera.positioningengine.model.sensorMgr;

import android.hardware.SensorManager;

import com.welbera.indoorcommon.trace.LMLog;

public class LMDirectionDetector 
{
	public void init() 
	{
		LMLog.warning(">> LMDirectionDetector::init()");
	}
	
	public void quit() 
	{
		LMLog.warning(">> LMDirectionDetector::quit()");
	}
	
	public float[] detect(float[] afAcc, float[] afMag) 
	{		
		float afTemp[] = new float[9];
		float afRotation[] = new float[9];
		float afDirection[];

		boolean bRotateSuccess = 
			SensorManager.getRotationMatrix(afTemp, null, afAcc, afMag);

		// getRotationMatrix reports false when it cannot build a matrix from the inputs, and the
		// caller then gets null.
		if (!bRotateSuccess)
			return null;
		
		SensorManager.remapCoordinateSystem(afTemp, 
				SensorManager.AXIS_X, SensorManager.AXIS_Z, afRotation);		
		afDirection = new float[3];
		// Angles come back as azimuth, pitch and roll in radians; after the conversion below,
		// azimuth lies in -180..180.
		SensorManager.getOrientation(afRotation, afDirection);		
		for (int i = 0; i < afDirection.length; i++) 
		{
			afDirection[i] = (float) Math.toDegrees(afDirection[i]);
		}
		
		return afDirection;
	}

}
