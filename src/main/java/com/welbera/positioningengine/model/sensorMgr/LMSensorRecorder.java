/*
 * Writes accelerometer and direction text lines into two CSV files under the external storage
 * Sensor folder. startRecording opens each file if it is not already open, names it from a stored
 * CSV index, a stored creation time and the project ID, and writes a header line. addAccRecord and
 * addDirectionRecord then append one line each and flush, and stopRecording or quit closes both.
 * Each stream has its own lock object, so the two files are opened, written and closed
 * independently and may be fed from different threads. Lines added while a stream is closed are
 * discarded.
 */
package com.welbera.positioningengine.model.sensorMgr;

import android.content.Context;
import android.os.Environment;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LMSensorRecorder 
{
	//---------------------------------------------------------
	 //Constants.
	// The path to save files
	//---------------------------------------------------------
	private static final String FILE_DIR = 
			Environment.getExternalStorageDirectory() + 
			File.separator + "WelbeRa" + File.separator + "Sensor";
	/**
	 * Shared-preference keys whose stored values form the start of both file names; this class
	 * only reads them.
	 */
	private static final String CSV_INDEX = "positioning_csv_index";
	private static final String CSV_TIME = "positioning_csv_createtime";

	//---------------------------------------------------------
	// Member values.
	//---------------------------------------------------------
	//File writer
	private FileOutputStream m_AccFileOutStream = null;
	/**
	 * Every open, write and close of m_AccFileOutStream happens while holding this lock, so a
	 * write never races a close; m_DirectionLock plays the same role for the direction stream.
	 */
	private Object m_AccLock = new Object();
	private FileOutputStream m_DirectionFileOutStream = null;
	private Object m_DirectionLock = new Object();
	
	//---------------------------------------------------------
	// Public method.
	//---------------------------------------------------------
	public void init()
	{
		LMLog.warning(">> LMSensorRecorder::init()");
	}
	
	/**
	 * Does the same as stopRecording; a second call finds both fields null and does nothing.
	 */
	public void quit()
	{
		LMLog.warning(">> LMSensorRecorder::quit()");
		
		//Close ACC file stream
		synchronized(m_AccLock)
		{
			if (m_AccFileOutStream != null) 
			{
				try 
				{
					m_AccFileOutStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				// The field is cleared even if close threw, so a later startRecording opens a
				// fresh file.
				m_AccFileOutStream = null;
			}
		}
		
		//Close Direction file stream
		synchronized(m_DirectionLock)
		{
			if (m_DirectionFileOutStream != null) 
			{
				try 
				{
					m_DirectionFileOutStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				m_DirectionFileOutStream = null;
			}
		}
	}
	
	public void startRecording()
	{
		LMLog.warning(">> LMSensorRecorder::startRecording()");
		
		//Open the ACC file stream
		synchronized(m_AccLock)
		{
			// Opening only when no stream exists keeps repeated startRecording calls from
			// reopening; FileOutputStream would otherwise truncate a file with the same name.
			if (m_AccFileOutStream == null) 
			{
				//Create directory
				createDirectory();
				Context context = LMConfigMgr.getInstance().getContext();
				
				String csvIndex = 
						LMUtilFile.readSharedPreference(
								context, 
								CSV_INDEX);
				
				String time = 
						LMUtilFile.readSharedPreference(
								context, 
								CSV_TIME);

				// For example, index 3, time T and project ID P give 3_T_P_acc.csv inside
				// FILE_DIR.
				String fileAccName = 
						csvIndex + "_" + 
						time + "_" + 
						LMConfigMgr.getInstance().getConfig().getProjectID() + 
						"_acc.csv";
				fileAccName = FILE_DIR + "/" + fileAccName;
				
				try
				{
					// If the constructor throws, the field stays null and addAccRecord drops lines
					// until a later startRecording succeeds.
					m_AccFileOutStream = new FileOutputStream(fileAccName);
					// The first line is a header, so data lines start on the second line of the
					// file.
					String strWrite = "ACC" + "\n";
					m_AccFileOutStream.write(strWrite.getBytes());
					m_AccFileOutStream.flush();
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}				
			}
		}
		
		//Open the Direction file stream
		synchronized(m_DirectionLock)
		{
			if (m_DirectionFileOutStream == null) 
			{
				//Create directory
				createDirectory();
				// The direction block repeats the same steps under its own lock, reading the
				// preferences again and writing a DIRECTION header.
				Context context = LMConfigMgr.getInstance().getContext();
				
				String csvIndex = 
						LMUtilFile.readSharedPreference(
								context, 
								CSV_INDEX);
				
				String time = 
						LMUtilFile.readSharedPreference(
								context, 
								CSV_TIME);

				String fileDirectionName = 
						csvIndex + "_" + 
						time + "_" + 
						LMConfigMgr.getInstance().getConfig().getProjectID() + 
						"_direction.csv";
				fileDirectionName = FILE_DIR + "/" + fileDirectionName;
				
				try
				{
					m_DirectionFileOutStream = new FileOutputStream(fileDirectionName);
					String strWrite = "DIRECTION" + "\n";
					m_DirectionFileOutStream.write(strWrite.getBytes());
					m_DirectionFileOutStream.flush();
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}				
			}
		}
	}
	
	public void stopRecording()
	{
		LMLog.warning(">> LMSensorRecorder::stopRecording()");

		//Close the ACC file stream
		synchronized(m_AccLock)
		{
			if (m_AccFileOutStream != null) 
			{
				try 
				{
					m_AccFileOutStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				m_AccFileOutStream = null;
			}
		}

		//Close the Direction file stream
		synchronized(m_DirectionLock)
		{
			if (m_DirectionFileOutStream != null) 
			{
				try 
				{
					m_DirectionFileOutStream.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				m_DirectionFileOutStream = null;
			}
		}
	}
	
	/**
	 * Only strAcc is written, followed by a newline; flushing after every line keeps the file
	 * current if the process stops.
	 */
	public void addAccRecord(String strAcc, long lTime)
	{
		//Create a new have data accelerometer record
		LMAccelerometerRecord record = new LMAccelerometerRecord();
		record.setAcc(strAcc);
		
		//write to file
		synchronized(m_AccLock)
		{
			StringBuilder   stringBuffer = new StringBuilder();
			stringBuffer.append(record.getAcc()).append("\n");
			
			// With no open stream, before startRecording or after stopRecording, the line is
			// silently dropped.
			if (m_AccFileOutStream != null) 
			{
				try 
				{
						m_AccFileOutStream.write(stringBuffer.toString().getBytes());
						m_AccFileOutStream.flush();
				} 
				catch (IOException e) 
				{
						e.printStackTrace();
				}
			}
		}
	}
	
	public void addDirectionRecord(String strDirection, long lTime)
	{
		//Create a new have data direction record
		LMDirectionRecord record = new LMDirectionRecord();
		record.setDirection(strDirection);
		
		//write to file
		synchronized(m_DirectionLock)
		{
			StringBuilder   stringBuffer = new StringBuilder();
			stringBuffer.append(record.getDirection()).append("\n");
			
			// Same rule as the accelerometer file: no open stream means the direction line is
			// dropped.
			if (m_DirectionFileOutStream != null) 
			{
				try 
				{
						m_DirectionFileOutStream.write(stringBuffer.toString().getBytes());
						m_DirectionFileOutStream.flush();
				} 
				catch (IOException e) 
				{
						e.printStackTrace();
				}
			}
		}
	}
	
	//---------------------------------------------------------
	// Private method.
	//---------------------------------------------------------
	private void createDirectory()
	{
		// mkdirs also creates missing parent folders; its result is not checked, so a failure
		// shows up as FileNotFoundException when a file is opened.
		File dir = new File(FILE_DIR);
		if( !dir.exists() )
			dir.mkdirs();
	}
}
