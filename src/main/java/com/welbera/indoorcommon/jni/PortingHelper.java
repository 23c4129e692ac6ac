/*
 * Provides Android-side services: HTTP requests through LMUtilHttp, internal and root paths, the
 * current time as text, and reading raw resources and asset files into strings. Every method that
 * needs a Context takes it from the LMConfigMgr singleton, so that manager must hold a context
 * before these methods run. When a reader fails inside its try block, it logs the error and
 * returns an empty string or an empty array instead of throwing.
 */
package com.welbera.indoorcommon.jni;

import android.content.Context;
import android.os.Environment;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilHttp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PortingHelper {
	/**
	 * Asset subfolder listed by getFileListInAssets. The names it returns are relative to this
	 * folder, not full asset paths.
	 */
	public static final String ASSETS_FOLDER_NAME = "engine";
	/**
	 * Evaluated once when the class loads: the external storage root plus a WelbeRa folder, ending
	 * in a separator.
	 */
	private static String m_strBeaconMapPath = Environment.getExternalStorageDirectory()+File.separator+"WelbeRa"+File.separator;
	
	public static String[] requestHttp(String strUrl, String strBody, String strContentType) {
		LMLog.verbose(">> PortingHelper::requestHttp()");
		return LMUtilHttp.requestHttp(strUrl, strBody, strContentType);
	}
	
	public static String getInternalPath() {
		LMLog.verbose(">> PortingHelper::getInternalPath()");
		return LMConfigMgr.getInstance().getContext().getFilesDir().getAbsolutePath();
	}
	
	public static String readLocalResource(String strFileName) {
		LMLog.verbose(">> PortingHelper::readLocalResource()");
		LMLog.verbose("++ strFileName = "+strFileName);
		// Resource names are looked up in lower case, so "MapData" resolves the raw resource
		// mapdata.
		strFileName = strFileName.toLowerCase();
		
		Context context = LMConfigMgr.getInstance().getContext();
		String result = "";
		try {
			// getIdentifier returns 0 for an unknown name. openRawResource(0) then throws, and the
			// catch below leaves result as an empty string.
			int nResID = context.getResources().getIdentifier(strFileName,"raw", context.getPackageName());

			InputStream is = context.getResources().openRawResource(nResID);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			// Decodes the bytes as UTF-8, the same as getFileInAssets.
			result = new String(buffer, "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String currentTimeMillis() {
		// Epoch milliseconds as a decimal string; for example, one second after the epoch gives
		// "1000".
		return String.valueOf(System.currentTimeMillis());
	}
	
	public static String getRootPath() {
		LMLog.verbose(">> PortingHelper::getRootPath()");
		return LMConfigMgr.getInstance().getRootPath();
	}
	
	public static String getFileInAssets(String strFilePath) {
		LMLog.verbose(">> PortingHelper::getFileInAssets()");
		String strFile = "";
		try {
			Context context = LMConfigMgr.getInstance().getContext();			
			
			InputStream is = context.getAssets().open(strFilePath);
			int size = is.available();
			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			strFile = new String(buffer, "UTF-8");
		} catch (Exception e) {
			LMLog.error(e);
		}
		
		return strFile;
	}
	
	public static String[] getFileListInAssets(){
		LMLog.verbose(">> PortingHelper::getFileListInAssets()");
		
		ArrayList<String> alFileName = new ArrayList<String>();
		try {
			Context context = LMConfigMgr.getInstance().getContext();
			
			// Any IOException from listing leaves alFileName empty, so callers get a zero-length
			// array rather than null.
			String[] list = context.getAssets().list(ASSETS_FOLDER_NAME);
			for(int i = 0; i < list.length; i++){
				alFileName.add(list[i]);	
			}
		} catch (IOException e) {
			LMLog.error(e);
		}
		
		return alFileName.toArray(new String[0]);
	}
	
	public static String readFileFromAssets(String path){
		LMLog.verbose(">> PortingHelper::readFileFromAssets()");
		LMLog.verbose("++ filePath = "+path);
		
		String result = "";
		
		// Fetched outside the try block, so a missing context surfaces as an exception here
		// instead of an empty string.
		Context context = LMConfigMgr.getInstance().getContext();
		
		try {
			InputStream is = context.getAssets().open(path);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// Uses the platform default charset, unlike the explicit UTF-8 decoding in
			// getFileInAssets and readLocalResource.
			result = new String(buffer);
		} catch (IOException e) {
		    LMLog.error(e);
		}
		return result;
	}
	
	

}
