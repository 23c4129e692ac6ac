/*
 * A static logging facade over Android's Log that tags each line with the calling file and line
 * number, and optionally the thread name. It can also mirror lines into a file on external
 * storage. The public level methods take a printf-style format plus arguments, hold m_objLogLock
 * and hand off to print, which formats the line, picks the Log priority and, while a file stream
 * is open, appends it through write. m_bDebugMode gates nearly everything and is checked both in
 * the public methods and again in print, printException and write. File logging is bracketed by
 * startFileLog, which opens a timestamped file and writes a header, and endFileLog, which writes a
 * footer and closes it; close resets both file fields so a new startFileLog can run.
 */
package com.welbera.indoorcommon.trace;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.utils.LMUtilTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class LMLog {
	/**
	 * Not instantiable; all state is static and shared by every caller in the process.
	 */
	private LMLog()
	{
		
	}
	
	/**
	 * Level codes passed to print and printException to choose the Log priority; TIME maps to info
	 * and FAILURE to error.
	 */
	public static final int LOG_LEVEL_DEBUG		= 0;
	public static final int LOG_LEVEL_INFO		= 1;
	public static final int LOG_LEVEL_WARNING	= 2;
	public static final int LOG_LEVEL_ERROR 	= 3;
	public static final int LOG_LEVEL_TIME		= 4;
	public static final int LOG_LEVEL_VERBOSE	= 5;
	public static final int LOG_LEVEL_FAILURE	= 6;
	private static final String TAG_NAME 		= "LMLOG";
	/**
	 * Master switch, on by default; when false nothing is logged, written to file or toasted.
	 */
	private static boolean m_bDebugMode 		= true;
	private static boolean m_bShowTag 			= true;
	private static boolean m_bShowThreadName	= true;
	/**
	 * Off by default, so time() stays silent until showTimeLog(true); it also needs debug mode,
	 * because print checks that too.
	 */
	private static boolean m_bShowTimeLog 		= false;
	/**
	 * Set together with m_objFileOutStream by startFileLog and cleared together by close; write
	 * only writes when both are non-null.
	 */
	private static File m_objFile 				= null;
	private static FileOutputStream m_objFileOutStream = null;
	/**
	 * Serializes formatting and output from the public methods so lines from different threads
	 * don't interleave; write and close also synchronize on the class, so the path through print
	 * takes this lock first, then the class monitor.
	 */
	private static Object m_objLogLock 			= new Object();
	private static String m_strTag 				= TAG_NAME;
	
	public static void debug( Object... objArrMsg )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		synchronized ( m_objLogLock )
		{
			print( LOG_LEVEL_DEBUG, objArrMsg );
		}
	}
	
	public static void dump()
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		synchronized ( m_objLogLock )
		{
			// A fresh Exception captures the current call stack, so printException prints the path
			// that led to dump() without anything being thrown.
			Exception e = new Exception();
			printException( LOG_LEVEL_DEBUG, e );
		}
	}
	
	public static void endFileLog()
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		// A footer is written only when a file is open; otherwise close still runs, clearing a
		// file reference that has no stream.
		if ( ( m_objFile != null ) && ( m_objFileOutStream != null ) )
		{
			synchronized ( m_objLogLock )
			{
				Date objToday = new Date();
		      	SimpleDateFormat objDate = new SimpleDateFormat("yyyy.MM.dd");
		      	SimpleDateFormat objTime = new SimpleDateFormat("HH:mm:ss");
		      	
				String strDate = 
						 "==============================================================================\n" 
						+ "Finish File Logger\n"
						+ "Time        : " 
						+ objDate.format(objToday)
						+ " " 
						+ objTime.format(objToday) 
						+ "\n" 
						+ "==============================================================================\n";
				write( strDate );
				close();
			}
		}
		else
		{
			close();
		}
	}
	
	public static void error( Exception e )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		synchronized ( m_objLogLock )
		{
			printException( LOG_LEVEL_ERROR, e );
		}
	}
	
	public static void error( Object... objArrMsg )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		synchronized ( m_objLogLock )
		{
			print( LOG_LEVEL_ERROR, objArrMsg );
		}
	}
	
	/**
	 * Not gated here; print's own check of m_bDebugMode still suppresses it when debug mode is
	 * off.
	 */
	public static void info( Object... objArrMsg )
	{
		synchronized ( m_objLogLock )
		{
			print( LOG_LEVEL_INFO, objArrMsg );
		}
	}
	
	public static void setLogTag( String strTagName )
	{
		m_strTag = strTagName;
	}
	
	public static boolean isDebugMode()
	{
		return m_bDebugMode;
	}
	
	public static void setDebugMode( boolean bIsDebug )
	{
		LMLog.m_bDebugMode = bIsDebug;
	}
	
	public static void showTagName( boolean bShow )
	{
		m_bShowTag = bShow;
	}

	public static void showThreadName( boolean ShowThreadName )
	{
		m_bShowThreadName = ShowThreadName;
	}
	
	public static void showTimeLog( boolean bShow )
	{
		m_bShowTimeLog = bShow;
	}
	
	public static void startFileLog( String strServiceName )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		// One log file at a time: while m_objFile is set, later calls do nothing until close
		// clears it.
		if ( m_objFile == null )
		{
			synchronized ( m_objLogLock )
			{
				// Logging to file needs mounted external storage; otherwise it returns with no
				// file opened.
				String strMountState = Environment.getExternalStorageState();
				if ( strMountState.equals( Environment.MEDIA_MOUNTED ) == false ) 
				{
					return;
				}
				
				Calendar objCal = Calendar.getInstance();
				String strDirPath = Environment.getExternalStorageDirectory() + "/" + strServiceName;
				File objDirFile = new File( strDirPath );
				
				// mkdir creates only the last directory level; if that fails the call returns
				// without a file.
				if ( objDirFile.isDirectory() == false ) 
				{
					if ( objDirFile.mkdir() == false )
					{
						return;
					}
				}
				
				// The name holds month, day, hour, minute and second. For example, 3 March
				// 14:05:09 gives "name_0303140509.log".
				String strFilePath = strDirPath + "/" + strServiceName
						  + "_" 
						  + String.format("%02d", (objCal.get( Calendar.MONTH ) + 1)) 
						  + String.format("%02d", objCal.get( Calendar.DAY_OF_MONTH ))
						  + String.format("%02d", objCal.get(Calendar.HOUR_OF_DAY ))
						  + String.format("%02d", objCal.get( Calendar.MINUTE )) 
						  + String.format("%02d", objCal.get( Calendar.SECOND ))
						  + ".log";
				m_objFile = new File( strFilePath );
				boolean bFileExist = m_objFile.exists();
				
				// A file with the same name, which needs the same service name and the same month,
				// day and time to the second, is removed so the log starts empty; if delete fails,
				// createNewFile is skipped and the FileOutputStream below truncates the file
				// anyway.
				if ( bFileExist == true ) 
				{
					if ( m_objFile.delete() == true ) 
					{
						bFileExist = false;
					}
				}
				
				if( bFileExist == false )
				{
					try 
					{
						m_objFile.createNewFile();
					} 
					catch (IOException e) 
					{
						// close clears m_objFile so a later startFileLog can try again.
						close();
						e.printStackTrace();
						return;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				Date objToday = new Date();
		      	SimpleDateFormat objDate = new SimpleDateFormat("yyyy.MM.dd");
		      	SimpleDateFormat objTime = new SimpleDateFormat("HH:mm:ss");
		      	
				String strDate = 
						 "==============================================================================\n" 
						+ "Start File Logger\n"
						+ "Sevice Name : " + strServiceName + "\n"
						+ "File Path   : " + strFilePath + "\n"
						+ "Time        : " 
						+ objDate.format(objToday)
						+ " " 
						+ objTime.format(objToday) 
						+ "\n" 
						+ "==============================================================================\n";
				
				try 
				{
					if( m_objFile.canWrite() == false )
					{
						return;
					}
						
					// Assigned before write is called, since write only writes when both m_objFile
					// and the stream are set and otherwise calls close.
					m_objFileOutStream = new FileOutputStream( m_objFile );
					write( strDate );
				} 
				catch (IOException ioe) 
				{
					close();
					ioe.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void time( Object... objArrMsg )
	{
		if ( m_bShowTimeLog == false )
		{
			return;
		}
		
		synchronized( m_objLogLock )
		{
			print( LOG_LEVEL_TIME, objArrMsg );
		}
	}
	
	public static void verbose( Object... objArrMsg )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		synchronized( m_objLogLock )
		{
			print( LOG_LEVEL_VERBOSE, objArrMsg );
		}
	}
	
	/**
	 * Like info, relies on print for the debug-mode check.
	 */
	public static void warning( Object... objArrMsg )
	{
		synchronized( m_objLogLock )
		{
			print( LOG_LEVEL_WARNING, objArrMsg );
		}
	}

	/**
	 * Clears both fields even when closing throws, so the state always returns to no open file;
	 * class-level synchronization also makes it exclusive with write.
	 */
	private synchronized static void close()
	{
		try 
		{
			if ( m_objFileOutStream != null )
			{
				m_objFileOutStream.close();
			}
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		m_objFileOutStream = null;
		m_objFile = null;
	}
	
	private static void print( int nLevel, Object[] objArrMsg )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		Thread objThreadInfo  	= Thread.currentThread();
		String strThreadInfo 	= "";
		String strFileName 		= "";
		String strLog 			= "";
		// Index 4 is taken as the caller's frame, which holds only while print is reached through
		// exactly one public method such as debug or info; calling print from elsewhere or adding
		// a wrapper shifts which file and line are reported.
		int nCallerStackNumber 	= 4;
		
		if( m_bShowThreadName == true )
		{
			strThreadInfo 		= objThreadInfo.getName();
		}
		strFileName 			= objThreadInfo.getStackTrace()[nCallerStackNumber].getFileName();
		int nFileLine 			= objThreadInfo.getStackTrace()[nCallerStackNumber].getLineNumber();
		
		// getFileName is null for frames without source information; names over 30 characters are
		// cut to 30, and the %-20s below pads shorter ones to 20, so names of 21 to 30 characters
		// widen the column.
		if( strFileName == null )
		{
			strFileName = "Unknown source";
		}
		else if( strFileName.length() > 30 )
		{
			strFileName = strFileName.substring( 0, 30 );
		}
		
		// Arguments are passed as strings, so the specifiers are turned into %s, after any flags,
		// width or precision, which a string conversion cannot take, are dropped
		String strFormat = "" + objArrMsg[0];
		strFormat = strFormat.replaceAll("%[-#+ 0,(]*\\d*(\\.\\d+)?([dfcbxl])", "%$2");
		// For example "x=%5.2f n=%d" becomes "x=%f n=%d" above and "x=%s n=%s" by the end, so
		// 3.14159 prints as 3.14159 with no rounding.
		strFormat = strFormat.replaceAll("%d", "%s");
		strFormat = strFormat.replaceAll("%f", "%s");
		strFormat = strFormat.replaceAll("%c", "%s");
		strFormat = strFormat.replaceAll("%b", "%s");
		strFormat = strFormat.replaceAll("%x", "%s");
		strFormat = strFormat.replaceAll("%l", "%s");
		String strLogMsg = "";
		// Each argument becomes a string through "" + value, so null prints as "null" and any type
		// fits a %s; the cases cover zero to ten arguments after the format.
		switch( objArrMsg.length - 1 )
		{
			case 0:
				strLogMsg = strFormat;
				break;
				
			case 1:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1] );
				break;
				
			case 2:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2] );
				break;
				
			case 3:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3] );
				break;
				
			case 4:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4] );
				break;
				
			case 5:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5] );
				break;
				
			case 6:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5], "" + objArrMsg[6] );
				break;
				
			case 7:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5], "" + objArrMsg[6], "" + objArrMsg[7] );
				break;
				
			case 8:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5], "" + objArrMsg[6], "" + objArrMsg[7], "" + objArrMsg[8] );
				break;
				
			case 9:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5], "" + objArrMsg[6], "" + objArrMsg[7], "" + objArrMsg[8], "" + objArrMsg[9] );
				break;
				
			case 10:
				strLogMsg = String.format( strFormat, "" + objArrMsg[1], "" + objArrMsg[2], "" + objArrMsg[3], "" + objArrMsg[4], "" + objArrMsg[5], "" + objArrMsg[6], "" + objArrMsg[7], "" + objArrMsg[8], "" + objArrMsg[9], "" + objArrMsg[10] );
				break;
		}
		
		if( m_bShowTag == true )
		{
			strLog = String.format( "%s:[%-20s:%5d] %s\n", m_strTag, strFileName, nFileLine, strLogMsg );
		}
		else
		{
			strLog = String.format( "[%-20s:%5d] %s\n", strFileName, nFileLine, strLogMsg );
		}
		
		String strTag = m_strTag;
		// With thread names on, the logcat tag becomes, for example, "LMLOG.main", while the tag
		// inside the line stays m_strTag.
		if( m_bShowThreadName == true )
		{
			strTag = m_strTag + "." + strThreadInfo;
		}
		
		// If the Log call throws, the line goes to standard output instead.
		try
		{
			switch( nLevel )
			{
				case LOG_LEVEL_DEBUG:
					Log.d( strTag, strLog );
					break;
					
				case LOG_LEVEL_INFO:
				case LOG_LEVEL_TIME:
					Log.i( strTag, strLog );
					break;
					
				case LOG_LEVEL_WARNING:
					Log.w( strTag, strLog );			
					break;
					
				case LOG_LEVEL_ERROR:
				case LOG_LEVEL_FAILURE:
					Log.e( strTag, strLog );
					break;
					
				case LOG_LEVEL_VERBOSE:
					Log.v( strTag, strLog );
					break;
					
				default:
					Log.d( strTag, strLog );
			}
		}
		catch( Exception e )
		{
			System.out.println( strLog );
		}
		
		// Only print mirrors to the file; printException output goes to logcat alone.
		if( m_objFileOutStream != null )
		{
			write( strLog );
		}
	}
	
	private static void printException( int nLevel, Exception e )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
			
		StackTraceElement[] aElement = e.getStackTrace();
		Thread objThreadInfo  	= Thread.currentThread();
		String strThreadInfo 	= "";
		String strTag 			= "";
		String strFileName 		= "";
		String strLog 			= "";
		// Same frame index as print, which holds because error(Exception) and dump each call this
		// method directly.
		int nCallerStackNumber 	= 4;
		
		if( m_bShowThreadName == true )
		{
			strThreadInfo 		= objThreadInfo.getName();
		}
		
		strTag = m_strTag;
		if( m_bShowThreadName == true )
		{
			strTag = m_strTag + "." + strThreadInfo;
		}
		
		strFileName 			= objThreadInfo.getStackTrace()[nCallerStackNumber].getFileName();
		int nFileLine 			= objThreadInfo.getStackTrace()[nCallerStackNumber].getLineNumber();
		
		if( strFileName == null )
		{
			strFileName = "Unknown source";
		}
		else if( strFileName.length() > 20 )
		{
			strFileName = strFileName.substring( 0, 20 );
		}
		
		// The ERROR header names the exception class and message; any other level, such as DEBUG
		// from dump, prints a fixed marker.
		if ( nLevel == LOG_LEVEL_ERROR )
		{
			strLog = String.format( "%s:[%-20s:%5d] %s: %s", m_strTag, strFileName, nFileLine, e.getClass().getName(), e.getMessage() );
		}
		else
		{
			strLog = String.format( "%s:[%-20s:%5d] %s", m_strTag, strFileName, nFileLine, "== PRINT CALL STACK ==" );
		}
		
		try
		{
			switch( nLevel )
			{
				case LOG_LEVEL_ERROR:
					Log.e( strTag, strLog );
					break;
					
				default:
					Log.d( strTag, strLog );
					break;
			}
		}
		catch( Exception x )
		{
			System.out.println( strLog );
		}
		
		StringBuffer sbLog = new StringBuffer( "" );
		int nCount = aElement.length;
		
		// Every frame of the exception's trace is prefixed with the caller's tag, file and line,
		// and all frames go out in a single Log call at the same priority as the header.
		for ( int i = 0; i < nCount; i ++ )
		{
			strLog = String.format( "%s:[%-20s:%5d]    at %s %s (%s:%d)\r\n", m_strTag, strFileName, nFileLine, aElement[i].getClassName(), aElement[i].getMethodName(), aElement[i].getFileName(), aElement[i].getLineNumber() );
			sbLog.append( strLog );
		}
			
		switch( nLevel )
		{
			case LOG_LEVEL_ERROR:
				Log.e( strTag, sbLog.toString() );
				break;
				
			default:
				Log.d( strTag, sbLog.toString() );						
				break;
		}
	}
	
	private synchronized static void write( String strMsg )
	{
		// Bytes use the platform default charset. An IOException closes the stream and clears the
		// file, ending file logging until startFileLog runs again; a missing file or stream also
		// calls close, so both fields end up null.
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		if( ( m_objFile != null ) && ( m_objFileOutStream != null ) )
		{
			try 
			{
				// A file that has become unwritable is skipped quietly and the stream stays open.
				if( m_objFile.canWrite() == false )
				{
					return;
				}
				m_objFileOutStream.write( strMsg.getBytes() );
			} 
			catch (IOException ioe) 
			{
				close();
				ioe.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			close();
		}
	}
	
	@SuppressWarnings("unused")
	private static void writeException( Exception e )
	{
		Thread objThreadInfo  	= Thread.currentThread();
		String strThreadInfo 	= "";
		
		if( m_bShowThreadName == true )
		{
			strThreadInfo 		= objThreadInfo.getName();
		}
		
		String strFullFileName 	= LMUtilTime.getCurTime(LMUtilTime.FORMAT_HHMMSS) + "_" + e.getClass().getName() + ".txt";
		StackTraceElement[] aElement = e.getStackTrace();
		StringBuffer sbLog = new StringBuffer();

		sbLog.append(
					 "++ e.toString()=" + e.toString() + "\r\n");
		if( e.getClass() != null )
		{
			sbLog.append(
					"++ e.getClass().getName()=" + e.getClass().getName() + "\r\n");
		}
		sbLog.append(
					"++ e.getMessage()=" + e.getMessage() + "\r\n");
		
		for ( int i = 0; i < aElement.length; i ++ )
		{
			String strLog = String.format( "++ [%s] %s %s (%s:%d)\r\n", strThreadInfo, aElement[i].getClassName(), aElement[i].getMethodName(), aElement[i].getFileName(), aElement[i].getLineNumber() );
			sbLog.append( strLog );
		}
	}
	
	public static void toast( String strMsg )
	{
		if ( m_bDebugMode == false )
		{
			return;
		}
		
		// Needs LMConfigMgr to hold a context; Toast show is normally called from a thread with a
		// Looper, such as the main thread, and the message is then echoed to the debug log.
		Toast.makeText( LMConfigMgr.getInstance().getContext(), strMsg, Toast.LENGTH_SHORT).show();
		LMLog.debug( "++ toast=" + strMsg);
	}
}
