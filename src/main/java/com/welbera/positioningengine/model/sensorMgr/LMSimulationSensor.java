/*
 * Replays recorded accelerometer and direction lines to the native positioning engine, using real
 * accelerometer and orientation events as the clock. init gets the SensorManager, creates a
 * direction detector and posts a message to a main-looper handler, which loads the two simulation
 * files named by the sensor manager into record lists. start registers this listener for
 * accelerometer and orientation events; each fourth accelerometer event sends the next
 * accelerometer line and each orientation event sends the next direction line through
 * NativeHelper.sendMessage, repeating the last line once a list runs out. stop unregisters, and
 * quit clears the lists and resets both replay indexes.
 */
package com.welbera.positioningengine.model.sensorMgr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LMSimulationSensor implements SensorEventListener
{

	//---------------------------------------------------------
	// Constants.
	//---------------------------------------------------------
	private static final boolean SENSOR_ENABLE_ACC = true;
	/**
	 * The MAG and GYRO flags are not consulted by start or stop; startMag and startGyro are called
	 * anyway and only log.
	 */
	private static final boolean SENSOR_ENABLE_MAG = false;
	private static final boolean SENSOR_ENABLE_ORI = true;
	private static final boolean SENSOR_ENABLE_GYRO = false;		
	private static final String COMMA = ",";
	/**
	 * Added to negative azimuths to move them into 0..360.
	 */
	private static final double DEGREE_BASE_ANGLE = 180.0;
	//User define handler message what value
	private static final int CMD_REQ_INIT_DATA = 1;
	
	//---------------------------------------------------------
	// Member values.
	//---------------------------------------------------------
	private static LMSimulationSensor m_instance = null;
	private SensorManager m_simulSensorManager = null;
	private LMDirectionDetector m_directionDetector  = null;
	private float[] m_afAcc = null;
	private float[] m_afAccTemp = new float[3];
	private float[] m_afRealAcc = new float[3];
	private float[] m_afGyro = null;
	private float[] m_afMag = null;
	/**
	 * Counts accelerometer events since the last replay; it runs 1..4 and is reset to 0 on the
	 * fourth.
	 */
	private int m_nAccCount = 0;
	private int m_nGyroCount = 0;
	private int m_nMagCount = 0;
	private int m_nOriCount = 0;
	/**
	 * Accuracy values stay -1 until onAccuracyChanged reports one for that sensor type.
	 */
	private int m_nAccAccuracy = -1;
	private int m_nGyroAccuracy = -1;
	private int m_nMagAccuracy = -1;
	private int m_nOriAccuracy = -1;
	private LMSensorRecorder m_sensorRecorder = null;
	private Handler m_handler = null;
	
	//simulation data list
	private ArrayList<LMAccelerometerRecord> m_alAcc = null;
	/**
	 * Replay lists; they are empty from init until the handler loads the files, and null after
	 * quit.
	 */
	private ArrayList<LMDirectionRecord> m_alDir = null;

	//simulation sensor index
	private int m_nSimulAccCount = 0;
	/**
	 * Index of the next record to replay in each list; it may move one past the end and is clamped
	 * back on the next use.
	 */
	private int m_nSimulDirCount = 0;

	//---------------------------------------------------------
	// Public method.
	//---------------------------------------------------------
	public static LMSimulationSensor getInstance()
	{
		LMLog.warning(">> LMSimulationSensor::getInstance()");
		// Created on first call; every later call returns the same object, so lists and indexes
		// survive between init and quit.
		if(null == m_instance)
			m_instance = new LMSimulationSensor();
		return m_instance;
	}

	/**
	 * Initialize the sensor object and load the simulation data on the main looper.
	 */
	public void init() 
	{
		LMLog.warning(">> LMSimulationSensor::init()");
		Context context = LMConfigMgr.getInstance().getContext();
		// The real SensorManager is used, so actual device events pace the replay.
		m_simulSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		
		//Create a instace of direction detector and initialize it.
		m_directionDetector = new LMDirectionDetector();
		m_directionDetector.init();

		// Empty lists make onSensorChanged return early until loading replaces them.
		m_alAcc = new ArrayList<LMAccelerometerRecord>();
		m_alDir = new ArrayList<LMDirectionRecord>();

		// The handler runs on the main looper, so both files are read on the main thread; any
		// exception there is logged and leaves whatever lists were already set.
		m_handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) 
			{
				try
				{
					switch(msg.what)
					{
						case CMD_REQ_INIT_DATA:
							makeAccSimulationData(
									PositioningEngineService.getSensorMgr().getAccSimulationFilePath());
							makeDirSimulationData(
									PositioningEngineService.getSensorMgr().getDirSimulationFilePath());
							break;
					}
				}
				catch(Exception e)
				{
					LMLog.error(e);
				}
			}
		};

		// Loading happens after init returns, once the main looper processes the message; events
		// arriving before that find empty lists.
		postMsg(CMD_REQ_INIT_DATA);
	}

	/**
	 * start all enabled sensor. (See the constants of the top of this file) 
	 * <p>Before call this method, sensor manager should be initialize.</p>
	 */
	public void start() {
		LMLog.warning(">> LMSimulationSensor::start()");
		if (null != m_simulSensorManager) {
			if (SENSOR_ENABLE_ACC)
				startAcc();
			startGyro();
			startMag();
			if (SENSOR_ENABLE_ORI)
				startOri();
		}
	}

	public void stop() {
		LMLog.warning(">> LMSimulationSensor::stop()");
		if (null != m_simulSensorManager) {
			if (SENSOR_ENABLE_ACC)
				stopAcc();
			stopGyro();
			stopMag();
			if (SENSOR_ENABLE_ORI)
				stopOri();
		}
	}

	/**
	 * quit does not unregister the listeners, which stop does; once the lists are null, incoming
	 * events return early.
	 */
	public void quit() {
		LMLog.warning(">> LMSimulationSensor::quit()");
		if (null !=  m_directionDetector)
			m_directionDetector.quit();

		if(null != m_alAcc)
		{
			m_alAcc.clear();
			m_alAcc = null;
		}
		if(null != m_alDir)
		{
			m_alDir.clear();
			m_alDir = null;
		}

		// Resetting the indexes means a later init replays each file from its first data line.
		m_nSimulAccCount = 0;
		m_nSimulDirCount = 0;
	}

	//---------------------------------------------------------
	// Private method.
	//---------------------------------------------------------
	private void startAcc() {
		// SENSOR_DELAY_UI sets the rate of real events, which in turn sets the replay rate.
		LMLog.warning(">> LMSimulationSensor::startAcc()");
		if (null != m_simulSensorManager)
			m_simulSensorManager.registerListener(this,
					m_simulSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
	}

	private void startGyro() {
		LMLog.warning(">> LMSimulationSensor::startGyro()");
	}

	private void startMag() {
		LMLog.warning(">> LMSimulationSensor::startMag()");
	}

	private void startOri() {
		LMLog.warning(">> LMSimulationSensor::startOri()");
		if (null != m_simulSensorManager)
			m_simulSensorManager.registerListener(this, 
					m_simulSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_UI);
	}

	private void stopAcc() {
		LMLog.warning(">> LMSimulationSensor::stopAcc()");
		if (null != m_simulSensorManager)
			m_simulSensorManager.unregisterListener(this,
					m_simulSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	private void stopGyro() {
		LMLog.warning(">> LMSimulationSensor::stopGyro()");
	}

	private void stopMag() {
		LMLog.warning(">> LMSimulationSensor::stopMag()");
	}

	private void stopOri() {
		LMLog.warning(">> LMSimulationSensor::stopOri()");
		if (null != m_simulSensorManager)
			m_simulSensorManager.unregisterListener(this, 
					m_simulSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
	}

	private void postMsg(int nWhat)
	{
		// Requires m_handler from init; calling before init throws NullPointerException.
		Message msg = m_handler.obtainMessage();
		msg.what = nWhat;
		m_handler.sendMessage(msg);
	}

	private void makeAccSimulationData(String strPath) 
	{
		LMLog.warning(">> LMSimulationSensor::makeAccSimulationData()");
		LMLog.warning("++ strPath = " + strPath);
		
		ArrayList<String> alRowData = null;
		ArrayList<LMAccelerometerRecord> alData = null;
		
		alRowData = readFileToArrayList(strPath);
		alData = makeAccSimulationDataFromRawData(alRowData);
		
		// readFileToArrayList never returns null, so alData is null only when the file was missing
		// or empty; then the current list is kept.
		if(null != alData)
		{
			LMLog.warning("++ m_alAccSimulationData size = " + alData.size());
			m_alAcc = alData;
		}
		else
			LMLog.warning("++ m_alSimulationData is null");
	}

	private void makeDirSimulationData(String strPath) 
	{
		LMLog.warning(">> LMSimulationSensor::makeDirSimulationData()");
		LMLog.warning("++ strPath = " + strPath);		

		ArrayList<String> alRowData = null;
		ArrayList<LMDirectionRecord> alData = null;

		alRowData = readFileToArrayList(strPath);
		alData = makeDirSimulationDataFromRawData(alRowData);

		if(null != alData)
		{
			LMLog.warning("++ m_alDirectionSimulationData size = " + alData.size());
			m_alDir = alData;
		}
		else
			LMLog.warning("++ m_alSimulationData is null");
	}

	private ArrayList<String> readFileToArrayList(String strPath)
	{
		LMLog.warning(">> LMSimulationSensor::readFileToArrayList()");
		
		ArrayList<String> alData = new ArrayList<String>();
		
		try
		{
			File file = new File(strPath);
			// A missing file yields an empty list; on a read error the lines read so far are
			// returned after logging.
			if(file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				
				String strData = null;
				while(null != (strData = br.readLine() ))
					alData.add(strData);
				br.close();
				
				fis.close();
			}
		}
		catch(FileNotFoundException fnfe)
		{
			LMLog.error(fnfe);
		}
		catch(IOException ioe)
		{
			LMLog.error(ioe);
		}
		catch(Exception e)
		{
			LMLog.error(e);
		}
		
		return alData;
	}
	
	private ArrayList<LMAccelerometerRecord> makeAccSimulationDataFromRawData(ArrayList<String> alRowData)
	{
		LMLog.warning(">> LMSimulationSensor::makeSimulationDataFromRawData()");

		ArrayList<LMAccelerometerRecord> result = null;

		// The first line is treated as a title and skipped: a header plus 3 lines gives 3 records,
		// a header alone gives an empty list, and no lines gives null.
		if(null != alRowData && alRowData.size() > 0)
		{
			//skip first raw data, because it is title.
			result = new ArrayList<LMAccelerometerRecord>();
			for(int i=1; i<alRowData.size(); i++)
			{
				String strRowData = alRowData.get(i);
				LMAccelerometerRecord record = new LMAccelerometerRecord();
				record.setAcc(strRowData);
				result.add(record);
			}
		}

		return result;
	}

	private ArrayList<LMDirectionRecord> makeDirSimulationDataFromRawData(ArrayList<String> alRowData)
	{
		LMLog.warning(">> LMSimulationSensor::makeSimulationDataFromRawData()");

		ArrayList<LMDirectionRecord> result = null;

		// Same rule as the accelerometer version: index 0 is skipped and null is returned when
		// there are no lines.
		if(null != alRowData && alRowData.size() > 0)
		{
			//skip first raw data, because it is title.
			result = new ArrayList<LMDirectionRecord>();
			for(int i=1; i<alRowData.size(); i++)
			{
				String strRowData = alRowData.get(i);
				LMDirectionRecord record = new LMDirectionRecord();
				record.setDirection(strRowData);
				result.add(record);
			}
		}

		return result;
	}

	/**
	 * Only the latest accuracy per sensor type is kept; other types are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int nAccuracy) {
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			m_nAccAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_nMagAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_ORIENTATION:
			m_nOriAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_GYROSCOPE:
			m_nGyroAccuracy = nAccuracy;
			break;
		}
	}

	public void onSensorChanged(SensorEvent event) 
	{	
		switch(event.sensor.getType()) 
		{
			case Sensor.TYPE_ACCELEROMETER:
				// Events before loading finishes or after quit return here without counting.
				if(null == m_alAcc || m_alAcc.size() < 1)
					return;
	
				m_nAccCount++;
				//only every fourth accelerometer event replays a record
				if(m_nAccCount % 4 == 0)
				{
					// So with 8 accelerometer events, records 0 and 1 are sent.
					m_nAccCount = 0;
	
					//get acc simulation data
					if(m_alAcc.size() - 1 < m_nSimulAccCount)
						m_nSimulAccCount = m_alAcc.size() - 1;
					
					// The clamp above pins the index to the last record once the list is used up:
					// with 5 records, index 4 is sent, the index becomes 5, and every later replay
					// is clamped back to 4, so the last line repeats.
					String strAcc = m_alAcc.get(m_nSimulAccCount).getAcc();
	
					//send to JNI
					NativeHelper.sendMessage(
							MessageHelper.MSG_PE_PDR_ACCELEROMETER, 
							0, 
							0, 
							strAcc, 
							"", 
							"");
	
					//increase simulation sensor index
					m_nSimulAccCount++;
				}
			break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				m_nMagCount++;
				m_afMag = event.values.clone();
	
				// Direction here is computed live from stored accelerometer and magnetometer
				// vectors instead of replayed.
				if (m_afAcc != null && m_afMag != null) 
				{
					// detect returns null when no rotation matrix can be built, and then nothing
					// is sent.
					float afDirection[] = m_directionDetector.detect(m_afAcc, m_afMag);
					if (afDirection != null) 
					{
						double dAzimuth = afDirection[0];
						double dPitch = afDirection[1];
						double dRoll = afDirection[2];

						//translate azimuth to -180~180 to 0~360
						if(dAzimuth < 0)
							dAzimuth = DEGREE_BASE_ANGLE + 
										(DEGREE_BASE_ANGLE + dAzimuth);
	
						// After the shift, -90 becomes 180 + (180 - 90) = 270 while 0..180 passes
						// unchanged; the message text is pitch, roll and azimuth joined by commas.
						String strDirection = 
								dPitch + COMMA + 
								dRoll  + COMMA + 
								dAzimuth;

						//send to JNI 
						NativeHelper.sendMessage(
								MessageHelper.MSG_PE_PDR_DIRECTION, 
								0, 
								0, 
								strDirection, 
								"", 
								"");
					}
				}
			break;
	
			case Sensor.TYPE_ORIENTATION:
				// Unlike the accelerometer, every orientation event replays one direction record,
				// with the same clamp to the last record.
				if(null == m_alDir || m_alDir.size() < 1)
					return;
				
				if(m_nSimulDirCount > m_alDir.size() - 1)
					m_nSimulDirCount = m_alDir.size() - 1;
				
				String strDirection = m_alDir.get(m_nSimulDirCount).getDirection();

				//send to JNI 
				NativeHelper.sendMessage(
						MessageHelper.MSG_PE_PDR_DIRECTION, 
						0, 
						0, 
						strDirection, 
						"", 
						"");		
				
				//increase simulation sensor index
				m_nSimulDirCount++;				
			break;
	
			case Sensor.TYPE_GYROSCOPE:
				m_nGyroCount++;
				// Gyroscope values are sent live as x,y,z text, not taken from a replay list.
				m_afGyro = event.values.clone();
	
				String strGyro = 
						m_afGyro[0] + COMMA + 
						m_afGyro[1] + COMMA + 
						m_afGyro[2];
				
				//send to JNI 
				NativeHelper.sendMessage(
						MessageHelper.MSG_PE_PDR_GYROSCCOPE,
						0, 
						0, 
						strGyro, 
						"", 
						"");
			break;
		}
	}
}
