/*
 * Replays a beacon CSV of the kind LMBeaconRecorder writes, in place of live scanning. init
 * creates a Handler on the main looper and posts CMD_REQ_INIT_DATA, which loads and parses the
 * file on that thread. startLEScan posts the first row. Each CMD_REQ_BLE_SIMULATION message sends
 * its row to native code and posts the next row after the gap between their recorded times. The
 * row before the last posts CMD_REQ_QUIT, which sends the last row and stops the engine.
 */
package com.welbera.positioningengine.model.beaconMgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class LMBeaconSimulationScanner
{
	private static final int CMD_REQ_BLE_SIMULATION = 0;
	private static final int CMD_REQ_QUIT           = 1;
	private static final int CMD_REQ_INIT_DATA      = 2;
	
	/**
	 * Set when the first replayed row is handled and cleared by stopLEScan; while set it blocks a
	 * second startLEScan.
	 */
	private boolean m_bRunningScan = false;
	private ArrayList<LMSimulationData> m_alSimulationData = null;
	private Handler m_handler = null;
	
	public void init()
	{
		LMLog.warning(">> LMBeaconSimulationScanner::init()");
		m_handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// msg.obj is null for CMD_REQ_INIT_DATA, which the cast accepts.
				LMSimulationData data = (LMSimulationData)msg.obj;
				try
				{
					switch(msg.what)
					{
						case CMD_REQ_BLE_SIMULATION:
						{
							long lDelay = 0;
							if(!m_bRunningScan)
							{
								m_bRunningScan = true;
								Toast.makeText(PositioningEngineService.getThis(), "Start Simulation", Toast.LENGTH_SHORT).show();
							}
							onLeScan(data);
							
							// Trace with three rows, indices 0..2: row 0 posts row 1 as
							// BLE_SIMULATION since 2 > 1; row 1 posts row 2 as QUIT since 2 > 2
							// fails. This case is only posted for rows below the last, so
							// get(nNext) stays in range.
							int nNext = data.getIndex()+1;
							long lCurrentTime = data.getTime();
							long lNextTime = m_alSimulationData.get(nNext).getTime();
							// A backwards gap gives a negative delay, which sendMessageDelayed
							// treats as no delay.
							lDelay = lNextTime-lCurrentTime;
							
							if(m_alSimulationData.size()-1 > nNext)
							{

								postMsg(CMD_REQ_BLE_SIMULATION, m_alSimulationData.get(nNext), lDelay);
							}
							else
							{	// length-1 is last message.
								postMsg(CMD_REQ_QUIT, m_alSimulationData.get(nNext), lDelay);
							}
						}
						break;
						case CMD_REQ_QUIT:
						{
							onLeScan(data);// last message.
							PositioningEngineService.getThis().stopEngine();
							Toast.makeText(PositioningEngineService.getThis(), "End Simulation", Toast.LENGTH_SHORT).show();
						}
						break;
						case CMD_REQ_INIT_DATA:
						{
							// Loading runs on the main looper, so the data exists only after this
							// message is handled; a startLEScan before that posts nothing.
							makeSimulationData(PositioningEngineService.getBeaconMgr().getSimulationFilePath());
						}
						break;
						default:
						{
						}
						break;
					}
				}catch(Exception e)
				{
					// Errors are logged so the looper keeps running; a row that throws ends the
					// replay because no next message is posted.
					LMLog.error(e);
				}
			}
		};
		// load simulation data
		postMsg(CMD_REQ_INIT_DATA, null, 0L);
	}
	
	public void quit()
	{
		LMLog.warning(">> LMBeaconSimulationScanner::quit()");
		
		// Removing the pending messages ends the replay chain; the handler is dropped afterwards,
		// so a new replay needs init again.
		stopLEScan();
		
		if(m_alSimulationData != null)
		{
			m_alSimulationData.clear();
			m_alSimulationData = null;
		}
		if(m_handler!=null)
		{
			m_handler = null;
		}
	}
	
	public void startLEScan()
	{	
		LMLog.warning(">> LMBeaconSimulationScanner::startLEScan()");
		
		if(!m_bRunningScan)
		{
			// Nothing is posted while the data is unloaded or holds no rows.
			if(m_alSimulationData !=null && m_alSimulationData.size()>0){
				// A single row is the last row too, so it is sent as CMD_REQ_QUIT.
				postMsg(m_alSimulationData.size()>1 ? CMD_REQ_BLE_SIMULATION : CMD_REQ_QUIT,m_alSimulationData.get(0),0L);
			}
		}
		else
		{
			LMLog.warning("++ already scanning");
		}
	}
	
	public void stopLEScan()
	{
		LMLog.warning(">> LMBeaconSimulationScanner::stopLEScan()");
		
		if(m_handler!=null)
		{
			// All three message types are removed, so a pending load is cancelled too.
			m_handler.removeMessages(CMD_REQ_INIT_DATA);
			m_handler.removeMessages(CMD_REQ_QUIT);
			m_handler.removeMessages(CMD_REQ_BLE_SIMULATION);
		}
		m_bRunningScan = false;
	}
	
	/**
	 * post message
	 * @param nWhat msg type
	 * @param data data
	 * @param lDelay delay millisecond
	 */
	private void postMsg(int nWhat, LMSimulationData data,long lDelay)
	{
		Message msg = m_handler.obtainMessage();
		msg.what = nWhat;
		msg.obj = data;
		m_handler.sendMessageDelayed(msg,lDelay);
	}
	/**
	 * get rawdata from file
	 */
	private void makeSimulationData(String strPath)
	{
		LMLog.warning(">> LMBeaconSimulationScanner::makeSimulationData()");
		LMLog.warning("++ strPath = " + strPath);
		
		ArrayList<String> alRowData =  readFileToArrayList(strPath);
		ArrayList<LMSimulationData> alData = makeSimulationDataFromRawData(alRowData);
		if(alData != null)
		{
			LMLog.warning("++ m_alSimulationData size = " + alData.size());
			m_alSimulationData = alData;
		}
		else
		{
			LMLog.warning("++ m_alSimulationData is null");
		}
	}
	
 	private ArrayList<String> readFileToArrayList(String strPath)
 	{
 		LMLog.warning(">> LMBeaconSimulationScanner::readFileToArrayList()");
 		
 		ArrayList<String> alData = new ArrayList<String>();
 		try
 		{
 			File file = new File(strPath);
 			// A missing file yields an empty list, and an I/O error keeps the lines read so far.
 			if(file.exists())
 			{
 				FileInputStream fis = new FileInputStream(file);
 				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
 				String strData = null;
 				
 				while((strData = br.readLine()) != null)
 				{
 					alData.add(strData);
 				}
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
 		}catch(Exception e)
 		{
 			LMLog.error(e);
 		}
 		return alData;
 	}
 	
 	/**
 	 * transfer rawdata to simulationdata, skipping the header line
 	 * @param alRowData rawdata
 	 * @return simulation data, or null if there is no rawdata
 	 */
 	private ArrayList<LMSimulationData> makeSimulationDataFromRawData(ArrayList<String> alRowData)
 	{
 		LMLog.warning(">> LMBeaconSimulationScanner::makeSimulationDataFromRawData()");
 		
 		ArrayList<LMSimulationData> result = null;
 		// An empty line list returns null, while a file with only the header gives an empty list.
 		if(alRowData!=null && alRowData.size()>0)
 		{
 			result = new ArrayList<LMSimulationData>();
 			for(int i = 0; i < alRowData.size(); i++)
 			{
 				if(i!=0)
 				{
 					String strRowData = alRowData.get(i);
 					LMSimulationData data = makeData(strRowData);
 					// Rows that cannot be parsed are skipped. The index counts the rows kept, so it is
 					// the position in the result that the replay steps through.
 					if(data!=null)
 					{
 						data.setIndex(result.size());
 						result.add(data);
 					}
 				}
 			}
 		}
 		return result;
 	}
 	
 	/**
 	 * transfer rawdata to LMSimulationData.
 	 * @param strLine one csv line
 	 * @return parsed data, or null if the line is invalid
 	 */
 	private LMSimulationData makeData(String strLine)
 	{	// strLine: time,name,mac,rssi

 		LMSimulationData data = null;
 		try
 		{
 			// StringTokenizer skips empty fields, so a row like t,,mac,-70 runs out of tokens,
 			// throws and is dropped; fields after the fourth are ignored.
 			StringTokenizer st = new StringTokenizer(strLine, ",");
 			String strTime = st.nextToken();
 			String strName = st.nextToken();
 			String strAddress = st.nextToken();
 			String strRssi = st.nextToken();
 			
 			strTime = strTime.replace("\"", "");

 			strName = strName.replace("\"", "");
 			strAddress = strAddress.replace("\"", "");
 			strRssi = strRssi.replace("\"", "");
 			
 			data = new LMSimulationData();
 			data.setTime(getMillisecond(strTime));
 			data.setName(strName);
 			data.setMacAddress(strAddress);
 			data.setRssi(Integer.parseInt(strRssi));
 		}
 		catch(Exception e){
 			// Any parse failure, including a bad time or RSSI, returns null.
 			LMLog.warning(e.getMessage());
 		}
 		
 		return data;
 	}
 	
 	private long getMillisecond(String strTime)
 	{
 		// Expects the 19-character yyyyMMdd-HHmmss-SSS form from LMBeaconRecorder.addRecord,
 		// skipping the dashes at offsets 8 and 15. Example: offsets 9..18 holding 123045-250 give
 		// 12:30:45 plus 250 ms. A shorter string throws.
 		int nYear = Integer.parseInt(strTime.substring(0, 4));
 		int nMonth = Integer.parseInt(strTime.substring(4, 6));
 		int nDate = Integer.parseInt(strTime.substring(6, 8));
 		int nHour = Integer.parseInt(strTime.substring(9, 11));
 		int nMinute = Integer.parseInt(strTime.substring(11, 13));
 		int nSecond = Integer.parseInt(strTime.substring(13, 15));
 		int nMilliSecond = Integer.parseInt(strTime.substring(16, 19));
 		
 		Calendar cal = Calendar.getInstance();
 		// Calendar months are zero-based
 		cal.set(nYear, nMonth - 1, nDate, nHour, nMinute, nSecond);
 		// set() keeps the current millisecond, so it is zeroed before the parsed milliseconds are
 		// added.
 		cal.set(Calendar.MILLISECOND, 0);
 		
 		// Uses the default time zone; the replay only uses differences between rows.
 		return (cal.getTimeInMillis()+nMilliSecond);
 	}
 	
 	public void onLeScan(LMSimulationData data)
 	{
 		// format:	name/rssi/timestamp
 		long lCurrentTime = System.currentTimeMillis();
 		// Sends the replay time, not the recorded one, and has no MAC field, unlike the live
 		// scanner's message; only the name and RSSI come from the row.
 		String strData = String.format("%s/%d/%d", data.getName(), data.getRssi(), lCurrentTime);
 		
 		// send scan data to jni.
 		NativeHelper.sendMessage(MessageHelper.MSG_PE_BEACON_RECEIVE, 0, 0, strData, "", "");
 	}
 	
 	/**
 	 * One parsed row; m_nIndex is its position in m_alSimulationData, which the handler uses to
 	 * find the next row.
 	 */
 	private class LMSimulationData
 	{
 		private String m_strName = null;
 		private String m_strMacAddress = null;
 		private long m_lTime = 0L;
 		private int m_nRssi = 0;
 		private int m_nIndex = 0;
 		
 		public void setName(String strName)
 		{
 			m_strName = strName;
 		}
 		public void setMacAddress(String strMacAddress)
 		{
 			m_strMacAddress = strMacAddress;
 		}
 		public void setTime(long lTime)
 		{
 			m_lTime = lTime;
 		}
 		public void setRssi(int nRssi)
 		{
 			m_nRssi = nRssi;
 		}
 		public void setIndex(int nIndex)
 		{
 			m_nIndex = nIndex;
 		}
 		public String getName()
 		{
 			return m_strName;
 		}
 		public String getMacAddress()
 		{
 			return m_strMacAddress;
 		}
 		public long getTime()
 		{
 			return m_lTime;
 		}
 		public int getRssi()
 		{
 			return m_nRssi;
 		}
 		public int getIndex()
 		{
 			return m_nIndex;
 		}
 	}
}
