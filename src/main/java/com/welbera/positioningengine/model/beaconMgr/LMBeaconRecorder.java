/*
 * Writes beacon sightings to a CSV file on external storage. init advances a counter kept in
 * shared preferences and stores a creation time, and startRecording reads both back to name the
 * file, so init must run first for a new file name. While a stream is open, addRecord appends one
 * flushed line per sighting; otherwise it drops the sighting without notice. m_objLock serialises
 * opening, writing and closing so a write never meets a half-closed stream.
 */
package com.welbera.positioningengine.model.beaconMgr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LMBeaconRecorder
{
	private static final String FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + "WelbeRa";
	private static final String   CSV_INDEX    ="positioning_csv_index";
	private static final String   CSV_TIME     ="positioning_csv_createtime";
	
	// file record
	private FileOutputStream m_objFileOutStream     = null;
	private Object m_objLock = new Object();
	
	public void init()
	{
		LMLog.warning(">> LMBeaconRecorder::init()");
		
		// advance the csv index and store the creation time
		Context context = LMConfigMgr.getInstance().getContext();
		
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd HHmmss.SSS");
		Date date = new Date(currentTime);
		String strCreatetime = sf.format(date);
		String strIndex = LMUtilFile.readSharedPreference(context, CSV_INDEX);
		
		int nIndex=0;
		// A missing preference counts as zero, so the first init stores "1", and a stored "4"
		// becomes "5"; a non-numeric value makes parseInt throw out of init.
		if(!TextUtils.isEmpty(strIndex) )
		{
			nIndex = Integer.parseInt(strIndex);
		}
		LMUtilFile.writeSharedPreference(context, CSV_INDEX, String.valueOf(nIndex+1));
		LMUtilFile.writeSharedPreference(context, CSV_TIME, strCreatetime);
	}
	
	public void quit()
	{
		LMLog.warning(">> LMBeaconRecorder::quit()");
		
		// release record
		synchronized(m_objLock){
			
			if(m_objFileOutStream!=null)
			{
				try {
					m_objFileOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_objFileOutStream=null;
			}
		}		
	}
	
	public void startRecording()
	{
		LMLog.warning(">> LMBeaconRecorder::startRecording()");
		
		synchronized(m_objLock){
			
			// Opening is skipped while a stream is open, so repeated calls keep writing to the
			// same file.
			if(m_objFileOutStream==null)
			{
				createDirectory();	// create directory if necessary
				
				Context context = LMConfigMgr.getInstance().getContext();
				String strIndex = LMUtilFile.readSharedPreference(context, CSV_INDEX);
				String strCreatedTime = LMUtilFile.readSharedPreference(context, CSV_TIME);
				
				// For a stored index of "5" the name is 5_<creation time>_<project id>.csv, and
				// the creation time contains a space from its pattern.
				String strFileName = strIndex+"_"+strCreatedTime+"_"+LMConfigMgr.getInstance().getConfig().getProjectID()+".csv";
				strFileName = FILE_DIR + "/" + strFileName;
				
				try {
					// FileOutputStream truncates an existing file of that name; if opening fails
					// the stream stays null and addRecord writes nothing.
					m_objFileOutStream = new FileOutputStream(strFileName);
					m_objFileOutStream.write("TIME,NAME,MAC,RSSI\n".getBytes());
					m_objFileOutStream.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopRecording()
	{
		LMLog.warning(">> LMBeaconRecorder::stopRecording()");
		
		synchronized(m_objLock){
			
			if(m_objFileOutStream!=null)
			{
				try {
					m_objFileOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_objFileOutStream=null;
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void addRecord(String strName, int nRssi ,long lTime ,String strAddress)
	{
		LMBeaconRecord beaconRecord = new LMBeaconRecord();
		beaconRecord.setName(strName);
		beaconRecord.setBeaconRSSI(nRssi);
		beaconRecord.setBeaconMac(strAddress);
		// This pattern puts dashes at offsets 8 and 15 of a 19-character string, the layout
		// LMBeaconSimulationScanner.getMillisecond parses back.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
		Date date = new Date(lTime);
		
		String strTime = sf.format(date);
		beaconRecord.setTimeString(strTime);
		
		synchronized(m_objLock){
			
			// Values are written unquoted in header order; a null name or MAC becomes the text
			// "null" through string concatenation.
			StringBuilder strBld = new StringBuilder();
			strBld.append(beaconRecord.getTimeString()+",");
			strBld.append(beaconRecord.getName()+",");
			strBld.append(beaconRecord.getBeaconMac()+",");
			strBld.append(beaconRecord.getBeaconRSSI()+"\n");
			
			if(m_objFileOutStream!=null)
			{

				try {
					m_objFileOutStream.write(strBld.toString().getBytes());
					// Flushing after every line keeps rows on disk even if the stream is never
					// closed.
					m_objFileOutStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void createDirectory()
	{
		//+ create folder
		File pathFolder = new File(FILE_DIR);
		if(pathFolder.exists()== false){
			// mkdirs also creates missing parents; its result is ignored, so a failure only shows
			// later as the FileNotFoundException in startRecording.
			pathFolder.mkdirs();
		}
	}
	
}
