package com.welbera.indoorcommon.utils;

import android.webkit.URLUtil;

import com.welbera.indoorcommon.trace.LMLog;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class LMUtilString {
	/**
	 * Blank strings and the text "null" in any case also count as null.
	 */
	public static boolean isNull(String str) {
		if (str == null || str.trim().length() <= 0
				|| str.trim().equalsIgnoreCase("null"))
			return true;
		return false;
	}

	public static boolean isInteger(String str) {
		boolean bIsInteger = false;
		if (!isNull(str)) {
			// ASCII digits only: no sign, and surrounding spaces make it fail.
			if (Pattern.matches("^[0-9]+$", str))
				bIsInteger = true;
		}
		LMLog.debug("++ bIsInteger=" + bIsInteger);
		return bIsInteger;
	}

	public static boolean isValidUrl(String strUrl) {
		return URLUtil.isValidUrl(strUrl);
	}

	/**
	 * Extract the port part from URL
	 * 
	 * @param strURL
	 * @return port if ':' present in the URL, 80 as default if not present or
	 *         if the port string is not a number.
	 */
	public static int extractPortFromURL(String strURL) {
		int nS, nE;
		// Start from the 8th since "https://" has ':' already
		nS = strURL.indexOf(":", 8);
		nS++; // point to the next of ':'
		nE = strURL.indexOf("/", nS + 1);
		if (nE == -1) {
			// strURL ends just with the port. e.g., http://localhost:8080
			nE = strURL.length();
		}
		try {
			String strPort = strURL.substring(nS, nE);
			return Integer.parseInt(strPort);
		} catch (NumberFormatException e) {
			return 80;
		} catch (StringIndexOutOfBoundsException e) {
			return 80;
		}
	}

	public static String extractHostFromURL(String strURL) {
		int nS, nE;
		nS = strURL.indexOf("://", 0);
		nS += 3;
		nE = strURL.indexOf(":", nS + 1);
		String strHost = null;
		if (nE == -1) {
			nE = strURL.indexOf("/", nS + 1);
		}
		if (nE == -1) {
			// strURL ends just with domain name. e.g., http://localhost
			strHost = strURL.substring(nS);
		} else {
			strHost = strURL.substring(nS, nE);
		}
		return strHost;
	}

	public static void dumpString(String str) {
		for (int i = 0; i < str.length(); i++) {
			LMLog.debug("++ str[" + i + "]=" + (int) str.charAt(i) + " // '"
					+ str.charAt(i) + "'");
		}
	}

	/**
	 * 
	 * Dump a long string which cannot be printed by LOG at once
	 * 
	 * @param str
	 *            The string to be dumped to the LOG
	 */
	public static void dumpLongString(String str) {
		final int LOG_MAX_SIZE = 3000;
		String strLog = "";
		int nLastPrintIdx = 0;
		int nAvailableLogSize = 0;
		// StringTokenizer skips empty lines. Each line is logged in chunks of at most 3000 chars,
		// e.g. 7000 gives 3000, 3000, 1000.
		StringTokenizer stDump = new StringTokenizer(str, "\n");
		String stToken;
		while (stDump.hasMoreElements()) {
			stToken = stDump.nextToken();
			nLastPrintIdx = 0;
			nAvailableLogSize = 0;
			for (int nLogIdx = 0; nLogIdx < stToken.length(); nLogIdx += LOG_MAX_SIZE) {
				nAvailableLogSize = stToken.length() - nLastPrintIdx > LOG_MAX_SIZE ? LOG_MAX_SIZE
						: stToken.length() - nLastPrintIdx;
				strLog = stToken.substring(nLastPrintIdx, nAvailableLogSize
						+ nLastPrintIdx);
				nLastPrintIdx += nAvailableLogSize;
				LMLog.debug(strLog);
			}
		}
	}

	/**
	 * Replace all sub-strings in the string to others.
	 */
	public static String replaceStringAll(String str, String strSrc,
			String strDest) {
		return replaceStringAll(str, strSrc, strDest, false);
	}

	public static String replaceStringAll(String target, String from,
			String to, boolean bIgnoreCase) {
		String strTargetUpCase = "";
		String strFromUpCase = "";
		if (bIgnoreCase) {
			strTargetUpCase = target.toUpperCase();
			strFromUpCase = from.toUpperCase();
		} else {
			strTargetUpCase = target;
			strFromUpCase = from;
		}

		int start = strTargetUpCase.indexOf(strFromUpCase);
		if (start == -1)
			return target;
		// Matches are found in the upper-cased copies but characters are copied from target, so
		// indices assume toUpperCase keeps the length. Search resumes after each match, so matches
		// never overlap: "aaa" with "aa" to "b" gives "ba".
		int lf = strFromUpCase.length();
		char[] targetChars = target.toCharArray();
		StringBuffer buffer = new StringBuffer();
		int copyFrom = 0;
		while (start != -1) {
			buffer.append(targetChars, copyFrom, start - copyFrom);
			buffer.append(to);
			copyFrom = start + lf;
			start = strTargetUpCase.indexOf(strFromUpCase, copyFrom);
		}
		buffer.append(targetChars, copyFrom, targetChars.length - copyFrom);
		return buffer.toString();
	}
}
