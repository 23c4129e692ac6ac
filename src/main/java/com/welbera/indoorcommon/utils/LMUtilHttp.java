/*
 * Sends one HTTP or HTTPS request and returns a two-element array: element 0 holds the response
 * body and element 1 holds SUCCESS or one of the EXCEPTION_ words. A non-empty body makes the
 * request a POST, and no body makes it a GET. Exceptions are caught and logged rather than thrown,
 * and the streams and connection are released in the finally block.
 */
package com.welbera.indoorcommon.utils;

import android.text.TextUtils;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class LMUtilHttp {
	/**********************************************************************************************
	 *
	 * 		Definition of Constant Values
	 *
	 **********************************************************************************************/
	public static final String	SUCCESS = "success";
	/**
	 * These status words are what callers read from element 1 of the result when the request did
	 * not fully succeed.
	 */
	public static final String	EXCEPTION_UNKNOWN = "unknown";
	public static final String	EXCEPTION_TIMEOUT = "timeout";
	public static final String	EXCEPTION_CONNETION = "connection";

	public static String[] requestHttp(String strUrl, String strBody,
			String strContentType) {
		LMLog.verbose(">> LMUtilHttp::requestHttp()");
		LMLog.verbose("++ strUrl=" + strUrl);
		LMLog.verbose("++ strBody=" + strBody);
		LMLog.verbose("++ strContentType=" + strContentType);
		String strResult = "";
		String strResultMessage = LMUtilHttp.SUCCESS;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			if (strUrl.startsWith("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			// Both limits are 10000 ms, and either one running out raises SocketTimeoutException,
			// which is reported as EXCEPTION_TIMEOUT.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (!TextUtils.isEmpty(strContentType)) {
				conn.setRequestProperty("Content-Type", strContentType);
			}
			if (!TextUtils.isEmpty(strBody)) {
				LMLog.verbose("++ request POST");
				conn.setRequestMethod("POST");
				// Without it getOutputStream throws ProtocolException.
				conn.setDoOutput(true);
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
				osw.write(strBody);
				osw.flush();
				osw.close();
			} else {
				LMLog.verbose("++ request GET");
				conn.setRequestMethod("GET");
			}
			is = conn.getInputStream();
			isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder("");
			String str = null;
			// readLine strips line terminators, so a multi-line body comes back joined with
			// nothing between the lines, e.g. "a\nb" becomes "ab".
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}
			strResult = sb.toString();
			// This check is reached only if getInputStream did not throw; when it throws, the
			// catch blocks choose the status word instead.
			int nResponseCode = conn.getResponseCode();
			LMLog.verbose("++ nResponseCode=" + nResponseCode);
			// Any code other than 200, such as 201 or 204, is reported as EXCEPTION_CONNETION, yet
			// the body already read is still returned in element 0.
			if (nResponseCode != 200) {
				strResultMessage = LMUtilHttp.EXCEPTION_CONNETION;
				LMLog.verbose("++ HTTP ERROR CODE=" + nResponseCode);
			}
		} catch (MalformedURLException mfurle) {
			strResultMessage = LMUtilHttp.EXCEPTION_CONNETION;
			LMLog.error(mfurle);
		} catch (UnknownHostException uhe) {
			strResultMessage = LMUtilHttp.EXCEPTION_CONNETION;
			LMLog.error(uhe);
		} catch (SocketTimeoutException ste) {
			strResultMessage = LMUtilHttp.EXCEPTION_TIMEOUT;
			LMLog.error(ste);
		} catch (FileNotFoundException fnfe) {
			strResultMessage = LMUtilHttp.EXCEPTION_UNKNOWN;
			LMLog.error(fnfe);
		} catch (IOException ioe) {
			strResultMessage = LMUtilHttp.EXCEPTION_CONNETION;
			LMLog.error(ioe);
		} catch (Exception e) {
			strResultMessage = LMUtilHttp.EXCEPTION_UNKNOWN;
			LMLog.error(e);
		} finally {
			// Closed on every path, also when the request or the read throws.
			try {
		     	if(is != null) 
		     		is.close();
		     	if(isr != null) 
		     		isr.close();
		     	if(reader != null) 
		     		reader.close();
			} catch (IOException ioe) {
				LMLog.error(ioe);
			}
			if (conn != null)
				conn.disconnect();
		}
		// Element 0 stays "" whenever a failure happens before the body has been fully read.
		return new String[] { strResult, strResultMessage };
	}
}
