package com.welbera.indoorcommon.utils;

import com.welbera.indoorcommon.trace.LMLog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class LMUtilTime {
	/** yyyymmddhhmmss */
	public static final int FORMAT_YYYYDDMM_HHMMSS = 0;
	/** yyyymmdd */
	public static final int FORMAT_YYYYDDMM = 1;
	/** hhmmss */
	public static final int FORMAT_HHMMSS = 2;
	/** Amount of seconds per a day(= 24 * 60 * 60) */
	public static final long DAY_SECS = 24 * 60 * 60;

	public static boolean isHoliday(String strTime) {
		// Only Saturday and Sunday count. Any other value, including an unrecognised one, gives
		// false.
		int nWeek = extractWeek(strTime);
		switch (nWeek) {
		case Calendar.SUNDAY:
		case Calendar.SATURDAY:
			return true;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:
		case Calendar.THURSDAY:
		case Calendar.FRIDAY:
			return false;
		}
		return false;
	}

	/**
	 * @param strFromTime
	 *            string in format "yyyy-mm-dd 10:10:10"
	 * @param strToTime
	 *            string in format "yyyy-mm-dd 10:10:10"
	 */
	public static int diffDay(String strFromTime, String strToTime) {
		Calendar calFrom = toCalendar(strFromTime);
		Calendar calTo = toCalendar(strToTime);
		long lFrom = calFrom.getTimeInMillis();
		long lTo = calTo.getTimeInMillis();
		// Integer division truncates toward zero: 1 day 23 h gives 1, and a later strFromTime
		// gives a negative count. Both calendars use the default zone, so a span across a
		// daylight-saving change is an hour off whole days and can drop one.
		return (int) ((lTo - lFrom) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Extract the date(yyyy-mm-dd) from the string date time e.g.) Extract
	 * "2000-11-22" from "2000-11-22 05:05:05"
	 */
	public static String extractDate(String strTime) {
		// The extract methods read fixed positions of "yyyy-mm-dd hh:mm:ss". Short or null-like
		// input returns a zero placeholder instead of throwing; here it is "0000", only four
		// chars.
		if (LMUtilString.isNull(strTime) || (strTime.length() < 10))
			return "0000"; // strTime is invalid
		return strTime.substring(0, 10);
	}

	/**
	 * Extract the year 'yyyy' from the string date time e.g.) Extract "2000"
	 * from "2000-11-22 05:05:05"
	 */
	public static String extractYear(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 4))
			return "0000"; // strTime is invalid
		return strTime.substring(0, 4);
	}

	/**
	 * Extract the month 'mm' from the string date time e.g.) Extract "11" from
	 * "2000-11-22 05:05:05"
	 */
	public static String extractMonth(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 7))
			return "00"; // strTime is invalid
		return strTime.substring(5, 7);
	}

	/**
	 * Extract the day 'dd' from the string date time e.g.) Extract "22" from
	 * "2000-11-22 05:05:05"
	 */
	public static String extractDay(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 10))
			return "00"; // strTime is invalid
		return strTime.substring(8, 10);
	}

	/**
	 * Extract the hour 'hh' from the string date time e.g.) Extract "05" from
	 * "2000-11-22 05:05:05"
	 */
	public static String extractHour(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 13))
			return "00"; // strTime is invalid
		return strTime.substring(11, 13);
	}

	/**
	 * Extract the minute 'mm' from the string date time e.g.) Extract "05" from
	 * "2000-11-22 05:05:05"
	 */
	public static String extractMinute(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 16))
			return "00"; // strTime is invalid
		return strTime.substring(14, 16);
	}

	/**
	 * Extract the second 'ss' from the string date time e.g.) Extract "05" from
	 * "2000-11-22 05:05:05"
	 */
	public static String extractSecond(String strTime) {
		if (LMUtilString.isNull(strTime) || (strTime.length() < 19))
			return "00"; // strTime is invalid
		return strTime.substring(17, 19);
	}

	/**
	 * Extract the day of the week from the string date time
	 * 
	 * @return Calendar.DAY_OF_WEEK value (Calendar.SUNDAY..Calendar.SATURDAY)
	 */
	public static int extractWeek(String strTime) {
		int nYear = Integer.parseInt(extractYear(strTime));
		int nMonth = Integer.parseInt(extractMonth(strTime));
		int nDay = Integer.parseInt(extractDay(strTime));
		Calendar cal = new GregorianCalendar();
		// Calendar months are 0-based, hence nMonth - 1. The time of day left in cal does not
		// affect DAY_OF_WEEK.
		cal.set(nYear, nMonth - 1, nDay);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Extract the 'yyyy-mm-dd' from the string date time
	 */
	public static String extractYYYY_MM_DD(String strTime) {
		// Unlike extractDate there is no length check: input under 10 chars throws
		// StringIndexOutOfBoundsException.
		return strTime.substring(0, 10);
	}

	public static String getCurTime() {
		return getCurTime(FORMAT_YYYYDDMM_HHMMSS);
	}

	/**
	 * Get current time from the system and format it as desired format
	 */
	public static String getCurTime(int nFormat) {
		Calendar calendar = Calendar.getInstance();
		String strYear, strMonth, strDate, strHour, strMinute, strSecond;
		strYear = "" + calendar.get(Calendar.YEAR);
		strMonth = "" + (1 + calendar.get(Calendar.MONTH));
		if (strMonth.length() < 2)
			strMonth = "0" + strMonth;
		strDate = calendar.get(Calendar.DATE) + "";
		if (strDate.length() < 2)
			strDate = "0" + strDate;
		strHour = calendar.get(Calendar.HOUR) + "";
		// HOUR runs 0 to 11, so adding 12 for PM gives 0 to 23; 3 PM becomes "15".
		if (calendar.get(Calendar.AM_PM) == Calendar.PM)
			strHour = (Integer.parseInt(strHour) + 12) + "";
		if (strHour.length() < 2)
			strHour = "0" + strHour;
		strMinute = calendar.get(Calendar.MINUTE) + "";
		if (strMinute.length() < 2)
			strMinute = "0" + strMinute;
		strSecond = calendar.get(Calendar.SECOND) + "";
		if (strSecond.length() < 2)
			strSecond = "0" + strSecond;

		// Every format emits year, month, day in that order. An unknown nFormat gets "_" between
		// the date and the time.
		switch (nFormat) {
		case FORMAT_YYYYDDMM_HHMMSS:
			return strYear + strMonth + strDate + strHour + strMinute
					+ strSecond;
		case FORMAT_YYYYDDMM:
			return strYear + strMonth + strDate;
		case FORMAT_HHMMSS:
			return strHour + strMinute + strSecond;
		default:
			return strYear + strMonth + strDate + "_" + strHour + strMinute
					+ strSecond;
		}
	}
	
	public static String getCurYYYYMMDD() {
		// Same zero-padding as getCurTime, e.g. month 3 becomes "03".
		Calendar calendar = Calendar.getInstance();
		String strYear, strMonth, strDate;
		strYear = "" + calendar.get(Calendar.YEAR);
		strMonth = "" + (1 + calendar.get(Calendar.MONTH));
		if (strMonth.length() < 2)
			strMonth = "0" + strMonth;
		strDate = calendar.get(Calendar.DATE) + "";
		if (strDate.length() < 2)
			strDate = "0" + strDate;
		return strYear + strMonth + strDate;
	}

	public static String getCurYYYY_MM_DD() {
		Calendar calendar = Calendar.getInstance();
		String strYear, strMonth, strDate;
		strYear = "" + calendar.get(Calendar.YEAR);
		strMonth = "" + (1 + calendar.get(Calendar.MONTH));
		if (strMonth.length() < 2)
			strMonth = "0" + strMonth;
		strDate = calendar.get(Calendar.DATE) + "";
		if (strDate.length() < 2)
			strDate = "0" + strDate;
		return strYear + "-" + strMonth + "-" + strDate;
	}

	/**
	 * Convert string date(ex. "19991010") to '...년 ...월 ...일' format.
	 */
	public static String toYearMonthDay(String strDate) {
		LMLog.debug(">> LMUtilTime::toYearMonthDay()");
		LMLog.debug("++ strDate=" + strDate);
		StringBuffer sb = new StringBuffer("");
		// Expects at least 8 chars as yyyyMMdd; shorter input throws
		// StringIndexOutOfBoundsException.
		sb.append(strDate.substring(0, 4));
		sb.append("년");
		sb.append(strDate.substring(4, 6));
		sb.append("월");
		sb.append(strDate.substring(6, 8));
		sb.append("일");
		String strNewDate = sb.toString();
		LMLog.debug("++ strNewDate=%s", strNewDate);
		return strNewDate;
	}

	/**
	 * @param strDateTime
	 *            string in format "yyyy-mm-dd 10:10:10"
	 */
	public static Calendar toCalendar(String strDateTime) {
		// Date and time must be separated by whitespace. A missing token throws
		// NoSuchElementException and a non-numeric part NumberFormatException.
		StringTokenizer st = new StringTokenizer(strDateTime);
		String strDate = st.nextToken();
		String strTime = st.nextToken();

		StringTokenizer st1 = new StringTokenizer(strDate, "-");
		String strYear = st1.nextToken();
		String strMonth = st1.nextToken();
		String strDay = st1.nextToken();
		int nYear = Integer.parseInt(strYear);
		int nMonth = Integer.parseInt(strMonth);
		int nDay = Integer.parseInt(strDay);

		StringTokenizer st2 = new StringTokenizer(strTime, ":");
		String strHour = st2.nextToken();
		String strMinute = st2.nextToken();
		String strSecond = st2.nextToken();
		int nHour = Integer.parseInt(strHour);
		int nMinute = Integer.parseInt(strMinute);
		int nSecond = Integer.parseInt(strSecond);

		Calendar cal = new GregorianCalendar();
		// Calendar months are 0-based. The fields are read in the default time zone, and
		// milliseconds keep the value from creation.
		cal.set(nYear, nMonth - 1, nDay, nHour, nMinute, nSecond);
		return cal;
	}

	/**
	 * Convert the day of the week (Calendar.SUNDAY..Calendar.SATURDAY) to its
	 * one-letter Korean name.
	 */
	public static String toWeek(int nWeek) {
		// Anything outside SUNDAY..SATURDAY (1..7) returns "?".
		switch (nWeek) {
		case Calendar.SUNDAY:
			return "일";
		case Calendar.MONDAY:
			return "월";
		case Calendar.TUESDAY:
			return "화";
		case Calendar.WEDNESDAY:
			return "수";
		case Calendar.THURSDAY:
			return "목";
		case Calendar.FRIDAY:
			return "금";
		case Calendar.SATURDAY:
			return "토";
		}
		return "?";
	}

}
