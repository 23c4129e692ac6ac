/*
 * Collects the device's acceleration and heading readings and sends each one to native code
 * through NativeHelper as comma-separated text. getInstance returns one shared object. init
 * chooses a simulation source when there is no beacon manager or it reports simulation; otherwise
 * it uses the system SensorManager. start registers this listener for the accelerometer and
 * orientation sensors, or starts the simulation, and stop and quit undo that. Accelerometer
 * samples are filtered to remove gravity. Orientation samples become a direction string. Both are
 * also passed to the recorder while the beacon manager reports recording.
 */
package com.welbera.positioningengine.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;
import com.welbera.positioningengine.model.sensorMgr.LMDirectionDetector;
import com.welbera.positioningengine.model.sensorMgr.LMSensorRecorder;
import com.welbera.positioningengine.model.sensorMgr.LMSimulationSensor;

public class LMSensorMgr implements SensorEventListener {
	private static final String COMMA = ",";
	/**
	 * Offset used to map a negative azimuth into the 0 to 360 range in the magnetic-field branch.
	 */
	private static final double DEGREE_BASE_ANGLE = 180.0;
	private static final double DEGREE_BASE_GAP = 3.0;
	/**
	 * Of these switches, only the accelerometer and orientation ones are checked, in
	 * startAcc/stopAcc and startOri/stopOri.
	 */
	private static final boolean SENSOR_ENABLE_ACC = true;
	private static final boolean SENSOR_ENABLE_GYRO = false;
	private static final boolean SENSOR_ENABLE_MAG = false;
	private static final boolean SENSOR_ENABLE_ORI = true;
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static LMSensorMgr m_instance = null;
	private SensorManager m_sensorManager = null;
	private LMDirectionDetector m_directionDetector = null;
	/**
	 * Latest raw accelerometer sample, null until the first event; the magnetic-field branch waits
	 * for it.
	 */
	private float[] m_afAcc = null;
	/**
	 * Running gravity estimate, starting at zero, so early outputs are mostly raw acceleration: a
	 * first z of 9.8 gives an estimate of 1.96 and an output of 7.84.
	 */
	private float[] m_afAccTemp = new float[3];
	/**
	 * Reused on every event; holds the raw sample minus the gravity estimate.
	 */
	private float[] m_afRealAcc = new float[3];
	private float[] m_afGyro = null;
	private float[] m_afMag = null;
	private int m_nAccCount = 0;
	private int m_nGyroCount = 0;
	private int m_nMagCount = 0;
	private int m_nOriCount = 0;
	/**
	 * Accuracy levels stay -1 until onAccuracyChanged reports a value for that sensor type.
	 */
	private int m_nAccAccuracy = -1;
	private int m_nGyroAccuracy = -1;
	private int m_nMagAccuracy = -1;
	private int m_nOriAccuracy = -1;
	private LMSensorRecorder m_sensorRecorder = null;
	private String m_strAccFilePath = "";
	private String m_strDirFilePath = "";
	private LMSimulationSensor m_simulationSensor = null;
	/**
	 * Reset to -1 by init, start, stop and quit.
	 */
	private double m_dDegree = -1;

	public String getAccSimulationFilePath() {
		return m_strAccFilePath;
	}

	public void setAccSimulationFilePath(String strAccFilePath) {
		m_strAccFilePath = strAccFilePath;
	}

	public String getDirSimulationFilePath() {
		return m_strDirFilePath;
	}

	public void setDirSimulationFilePath(String strDirFilePath) {
		m_strDirFilePath = strDirFilePath;
	}

	public LMSensorRecorder getSensorRecorder() {
		return m_sensorRecorder;
	}

	public static LMSensorMgr getInstance() {
		LMLog.warning(">> LMSensorMgr::getInstance()");
		if (m_instance == null) {
			m_instance = new LMSensorMgr();
		}
		return m_instance;
	}

	/**************************************************************
	 * Init functions
	 * ************************************************************/
	public void init() {
		LMLog.warning(">> LMSensorMgr::init()");
		m_dDegree = -1.0;
		LMBeaconMgr lmBeaconMgr = PositioningEngineService.getBeaconMgr();
		// Simulation is chosen both when no beacon manager exists yet and when it is in simulation
		// mode, so m_sensorManager stays null on that path.
		if ((lmBeaconMgr == null) || (lmBeaconMgr.isSimulation() == true)) {
			m_simulationSensor = new LMSimulationSensor();
			m_simulationSensor.init();
		} else {
			Context context = LMConfigMgr.getInstance().getContext();
			m_sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			m_directionDetector = new LMDirectionDetector();
			m_directionDetector.init();
			// The recorder exists only in debug mode.
			if (LMLog.isDebugMode() == true) {
				m_sensorRecorder = new LMSensorRecorder();
				m_sensorRecorder.init();
			}
		}
	}

	/**************************************************************
	 * Register sensor functions
	 * ************************************************************/
	public void start() {
		LMLog.warning(">> LMSensorMgr::start()");
		try {
			// A non-null sensor manager means init took the hardware path; otherwise the
			// simulation source, if any, is started. Any exception is only logged.
			if (m_sensorManager != null) {
				m_dDegree = -1.0;
				startAcc();
				startGyro();
				startMag();
				startOri();
				if (m_sensorRecorder != null) {
					m_sensorRecorder.startRecording();
				}
			} else if (m_simulationSensor != null) {
				m_simulationSensor.start();
			}
		} catch (Exception e) {
			LMLog.error("-- [ERROR] LMSensorMgr::start()");
		}
	}

	public void stop() {
		LMLog.warning(">> LMSensorMgr::stop()");
		try {
			if (m_sensorManager != null) {
				m_dDegree = -1.0;
				stopAcc();
				stopGyro();
				stopMag();
				stopOri();
				if (m_sensorRecorder != null) {
					m_sensorRecorder.stopRecording();
				}
			} else if (m_simulationSensor != null) {
				m_simulationSensor.stop();
			}
		} catch (Exception e) {
			LMLog.error("-- [ERROR] LMSensorMgr::stop()");
		}
	}

	/**
	 * Clearing the sensor manager makes later start and stop calls skip the hardware branch until
	 * init runs again.
	 */
	public void quit() {
		LMLog.warning(">> LMSensorMgr::quit()");
		if (m_directionDetector != null) {
			m_directionDetector.quit();
		}
		if (m_sensorRecorder != null) {
			m_sensorRecorder.quit();
		}
		if (m_simulationSensor != null) {
			m_simulationSensor.quit();
		}
		m_dDegree = -1.0;
		m_sensorManager = null;
	}

	/**************************************************************
	 * Sensor switch on/off functions
	 * ************************************************************/
	private void startAcc() {
		LMLog.warning(">> LMSensorMgr::startAcc()");
		if (SENSOR_ENABLE_ACC == true) {
			if (m_sensorManager != null) {
				// Listener registration uses the SENSOR_DELAY_UI rate, as does orientation.
				m_sensorManager.registerListener(this,
						m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	/**
	 * Registers nothing, so gyroscope events do not arrive through this path.
	 */
	private void startGyro() {
		LMLog.warning(">> LMSensorMgr::startGyro()");
	}

	private void startMag() {
		LMLog.warning(">> LMSensorMgr::startMag()");
	}

	private void startOri() {
		LMLog.warning(">> LMSensorMgr::startOri()");
		if (SENSOR_ENABLE_ORI == true) {
			if (m_sensorManager != null) {
				m_sensorManager.registerListener(this,
						m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	private void stopAcc() {
		LMLog.warning(">> LMSensorMgr::stopAcc()");
		if (SENSOR_ENABLE_ACC == true) {
			if (m_sensorManager != null) {
				m_sensorManager.unregisterListener(this, m_sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			}
		}
	}

	private void stopGyro() {
		LMLog.warning(">> LMSensorMgr::stopGyro()");
	}

	private void stopMag() {
		LMLog.warning(">> LMSensorMgr::stopMag()");
	}

	private void stopOri() {
		LMLog.warning(">> LMSensorMgr::stopOri()");
		if (SENSOR_ENABLE_ORI == true) {
			if (m_sensorManager != null) {
				m_sensorManager.unregisterListener(this, m_sensorManager
						.getDefaultSensor(Sensor.TYPE_ORIENTATION));
			}
		}
	}

	/**
	 * Only stores the latest accuracy for each sensor type; other types are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int nAccuracy) {
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			m_nAccAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_ORIENTATION:
			m_nOriAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_GYROSCOPE:
			m_nGyroAccuracy = nAccuracy;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_nMagAccuracy = nAccuracy;
			break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		String strAcc = "";
		String strGyro = "";
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			m_nAccCount++;
			// Copied so the stored sample keeps its values after the event object is handed back
			// to the system.
			m_afAcc = event.values.clone();
			// low-pass filter isolates gravity, which is then subtracted
			float alpha = 0.8F;
			// Exponential low-pass filter with alpha 0.8: each step keeps 80% of the old estimate
			// and adds 20% of the new sample. For example, an estimate of 9.0 and a sample of 10.0
			// give 9.2, and a real acceleration of 0.8.
			m_afAccTemp[0] = (alpha * m_afAccTemp[0]) + ((1.0F - alpha) * m_afAcc[0]);
			m_afAccTemp[1] = (alpha * m_afAccTemp[1]) + ((1.0F - alpha) * m_afAcc[1]);
			m_afAccTemp[2] = (alpha * m_afAccTemp[2]) + ((1.0F - alpha) * m_afAcc[2]);
			m_afRealAcc[0] = m_afAcc[0] - m_afAccTemp[0];
			m_afRealAcc[1] = m_afAcc[1] - m_afAccTemp[1];
			m_afRealAcc[2] = m_afAcc[2] - m_afAccTemp[2];
			// Sent as "x,y,z" of the gravity-free acceleration.
			strAcc = new StringBuilder()
					.append(m_afRealAcc[0])
					.append(COMMA)
					.append(m_afRealAcc[1])
					.append(COMMA)
					.append(m_afRealAcc[2])
					.toString();

			LMBeaconMgr lmBeaconMgr = PositioningEngineService.getBeaconMgr();
			if (lmBeaconMgr != null) {
				// While recording, each sample is stored with a wall-clock timestamp in
				// milliseconds.
				if (lmBeaconMgr.isRecord() == true) {
					long lTimestamp = System.currentTimeMillis();
					m_sensorRecorder.addAccRecord(strAcc, lTimestamp);
				}
			}
			NativeHelper.sendMessage(
					MessageHelper.MSG_PE_PDR_ACCELEROMETER,
					0, 0, strAcc, "", "");
			break;
		case Sensor.TYPE_GYROSCOPE:
			m_nGyroCount++;
			m_afGyro = event.values.clone();
			strGyro = new StringBuilder()
					.append(m_afGyro[0])
					.append(COMMA)
					.append(m_afGyro[1])
					.append(COMMA)
					.append(m_afGyro[2])
					.toString();
			NativeHelper.sendMessage(
					MessageHelper.MSG_PE_PDR_GYROSCCOPE,
					0, 0, strGyro, "", "");
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_nMagCount++;
			m_afMag = event.values.clone();
			// m_afMag was just assigned, so only the presence of an accelerometer sample decides
			// whether a direction is computed.
			if ((m_afAcc != null) && (m_afMag != null)) {
				float afDirection[] = m_directionDetector.detect(m_afAcc, m_afMag);
				if (afDirection != null) {
					double dAzimuth = afDirection[0];
					double dPitch = afDirection[1];
					double dRoll = afDirection[2];
					if (dAzimuth < 0.0) {
						// Maps -180..0 onto 180..360: an azimuth of -90 becomes 180 + (180 - 90) =
						// 270.
						dAzimuth = DEGREE_BASE_ANGLE + (DEGREE_BASE_ANGLE + dAzimuth);
					}
					// Field order is pitch, roll, azimuth, the same layout the orientation branch
					// sends.
					String strDirection = new StringBuilder()
							.append(dPitch).append(COMMA)
							.append(dRoll).append(COMMA)
							.append(dAzimuth).toString();
					NativeHelper.sendMessage(
							MessageHelper.MSG_PE_PDR_DIRECTION,
							0, 0, strDirection, "", "");
				}
			}
			break;
		case Sensor.TYPE_ORIENTATION:
			m_nOriCount++;
			// Azimuth and roll are rounded to whole degrees; 123.6 becomes 124.0.
			float fDegree = (float) Math.round(event.values[0]);
			// values are azimuth, pitch, roll
			float roll = (float) Math.round(event.values[2]);
			// The first field is fixed at -1, so roll 3 and azimuth 124 give "-1,3.0,124.0".
			String strDegree = new StringBuilder()
					.append("-1").append(COMMA)
					.append(roll).append(COMMA)
					.append(fDegree).toString();

			LMBeaconMgr lmBeaconMgr2 = PositioningEngineService.getBeaconMgr();
			if (lmBeaconMgr2 != null) {
				if (lmBeaconMgr2.isRecord() == true) {
					long lTimestamp = System.currentTimeMillis();
					m_sensorRecorder.addDirectionRecord(strDegree, lTimestamp);
				}
			}
			// Uses the same direction message as the magnetic-field branch.
			NativeHelper.sendMessage(
					MessageHelper.MSG_PE_PDR_DIRECTION,
					0, 0, strDegree, "", "");
			break;
		}
	}
}
