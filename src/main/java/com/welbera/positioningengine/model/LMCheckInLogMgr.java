/*
 * Appends one comma-separated line per check-in to a daily file, Log/<today>.txt, in internal
 * storage. sendCheckInLog reads today's file and turns each line into a JSON entry under
 * accessInfoList, with a header carrying the client type and site code. It posts that JSON to the
 * log server URL from LMConfigMgr and deletes the file when the response contains "success".
 * writeCheckInLog needs init to have stored a Context first, while the static sendCheckInLog takes
 * its own Context.
 */
package com.welbera.positioningengine.model;

import android.content.Context;
import android.text.TextUtils;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.indoorcommon.utils.LMUtilHttp;
import com.welbera.indoorcommon.utils.LMUtilTime;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMCheckInLogMgr {
	public static final String LOG_DIRECTORY_NAME  = "Log";
	public static final String LOG_EXTENSION = ".txt";
	public static final String LOG_SEPERATOR = "|";
	public static final int MAXIMUM_CHECKINLOG = 500;
	public static final String CONTENT_TYPE = "application/json";
	
	private static final String CLIENT_TYPE = "SDK";
	
	//	JSON REQUEST
	private static final String HEADER = "header";
	private static final String BODY = "body";
	private static final String REQUEST_SYSTEMTOKEN = "systemToken";
	private static final String REQUEST_ADMINTOKEN = "adminToken";
	private static final String REQUEST_CLIENTTYPE = "clientType";
	private static final String REQUEST_SITECD = "siteCd";
	private static final String RESPONSE_RESULTMSG = "resultMsg";
	private static final String REQUEST_ACCESSINFOLIST = "accessInfoList";
	
	/**
	 * Set by init and used only by writeCheckInLog.
	 */
	private Context m_context                          = null;
	
	
	
	public void init(Context context) {
		LMLog.warning(">> LMCheckInLogMgr::init()");
		m_context = context;
	}
	
	public void quit() {
		LMLog.warning(">> LMCheckInLogMgr::quit()");
	}
	
	/**
	 * Reads only today's file, so lines written under earlier dates are never sent by this method.
	 */
	public static void sendCheckInLog(Context context)
	{
		LMLog.warning(">> LMCheckInLogMgr::sendCheckInLog()");
		
		String strToday = LMUtilTime.getCurTime(LMUtilTime.FORMAT_YYYYDDMM);
		String strFileName = LOG_DIRECTORY_NAME + File.separator + strToday + LOG_EXTENSION;
		String strData = LMUtilFile.readFileAtInternalStorage(context, strFileName);
		String strJsonData = makeJson(strData);
		
		String strLogPath = LMUtilFile.getInternalPath(context) + File.separator + LOG_DIRECTORY_NAME;
		// Null or empty file content returns here, before any logging or HTTP request.
		if(TextUtils.isEmpty(strData)){
			return;
		}
		
		// log the payload in chunks of maxLogSize characters
		int maxLogSize = 100;
		// Splits the payload for logging into 100-character pieces: a 250-character payload logs
		// 0-100, 100-200 and 200-250.
		for(int i = 0; i < strJsonData.length(); i += maxLogSize) {
			int end = i + maxLogSize;
			end = end > strJsonData.length() ? strJsonData.length() : end;
			String log = strJsonData.substring(i, end);
			LMLog.warning("++ CheckInLogData file = " + log);
		}
		
		String strUrl = LMConfigMgr.getInstance().getConfig().getLogServerUrl();
		LMLog.warning("++ CheckInLogData strUrl = " + strUrl);
		LMLog.warning("++ CheckInLogData strBody = " + strJsonData);
		LMLog.warning("++ CheckInLogData strContentType = " + CONTENT_TYPE);
		

		String[] strResult = LMUtilHttp.requestHttp(strUrl, strJsonData, CONTENT_TYPE);
		
		// Only the first element of the response array is checked. Any response without "success"
		// keeps the file, so its lines are sent again on a later call the same day.
		if(strResult[0].contains("success")) {
			File file = new File(strLogPath);
			File[] files = file.listFiles();
			// Deletes today's log file. The loop runs once per entry in the Log directory, each
			// time with the same file name.
			for (int i = 0; i < files.length; i++) {
				LMUtilFile.deleteFileAtInternalStorage(context, strFileName);
			}
		}
		
		
		LMLog.warning("++ result = " + strResult[0]);
	}
	
	/**
	 * The file name comes from the current date, so a new file begins when the date changes.
	 */
	public void writeCheckInLog(LMBeacon beacon) {
		LMLog.warning(">> LMCheckInLogMgr::writeCheckInLog()");
		String strToday = LMUtilTime.getCurTime(LMUtilTime.FORMAT_YYYYDDMM);		
		String strFileName = LOG_DIRECTORY_NAME + File.separator + strToday + LOG_EXTENSION;
		
		LMUtilFile.appendFileAtInternalStorage(m_context, strFileName, makeCsv(beacon));
	}
	
	/**
	 * Field order is name, user id, major, minor, uuid, time, which makeJson reads back at indexes
	 * 0 to 5. A comma inside any field would shift those indexes.
	 */
	private String makeCsv(LMBeacon beacon) {
		StringBuilder sb = new StringBuilder();
		sb.append(beacon.getName()).append(",");
		sb.append(LMConfigMgr.getInstance().getConfig().getUserId()).append(",");
		sb.append(beacon.getMajor()).append(",");
		sb.append(beacon.getMinor()).append(",");
		sb.append(beacon.getUuid()).append(",");
        sb.append(LMUtilTime.getCurTime(LMUtilTime.FORMAT_YYYYDDMM_HHMMSS)).append("\n");

		return sb.toString();
	}
	
	/**
	 * Builds the header with empty system and admin tokens, client type "SDK" and the configured
	 * site code. It returns null if any JSON put fails.
	 */
	private static String makeJson(String data) {
		JSONObject json = new JSONObject();
		try {

			JSONObject jsonHeader = new JSONObject();
			jsonHeader.put(REQUEST_SYSTEMTOKEN, "");
			jsonHeader.put(REQUEST_ADMINTOKEN, "");
			jsonHeader.put(REQUEST_CLIENTTYPE, CLIENT_TYPE);
			jsonHeader.put(REQUEST_SITECD, LMConfigMgr.getInstance().getConfig().getSiteCd());

			JSONObject jsonBody = new JSONObject();
			JSONArray jsonCheckInLogList = new JSONArray();
			
			
			// readFile ends every line with "\r\n", so both terminators are split off. Limit 0
			// drops trailing empty strings; blank lines in the middle are skipped by the length
			// check below.
			String[] beaconList = data.split("\\r?\\n", 0);
			
			for(int i = 0; i < beaconList.length; i++) {
				if(beaconList[i].length() > 0) {
					// Each non-empty line needs at least six comma-separated fields. A shorter
					// line throws ArrayIndexOutOfBoundsException, which the JSONException catch
					// does not handle.
					String[] beaconData = beaconList[i].split(",", 0);
					String bdName = beaconData[0];
					String userId = beaconData[1];
					String major = beaconData[2];
					String minor = beaconData[3];
					String uuid = beaconData[4];
					String accessDate = beaconData[5];
					
					JSONObject checkIn = new JSONObject();
					checkIn.put("bdName", bdName);
					checkIn.put("id", userId);
					checkIn.put("major", major);
					checkIn.put("minor", minor);
					checkIn.put("uuid", uuid);
					checkIn.put("accessDate", accessDate);
					
					jsonCheckInLogList.put(checkIn);
				}				
			}
			
			jsonBody.put(REQUEST_ACCESSINFOLIST,  jsonCheckInLogList);

			json.put(HEADER, jsonHeader);
			json.put(BODY, jsonBody);
					
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}	
	
}
