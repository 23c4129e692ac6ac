/*
 * Bridges Java and a native library over JNI. Outgoing messages go through sendMessage, which
 * forwards to the native sendNativeMessage. Incoming messages arrive at onReceive and are passed
 * to every registered INativeListener in the order they were added. The remaining static methods
 * only delegate to PortingHelper for HTTP, paths, time and asset reading.
 */
package com.welbera.indoorcommon.jni;

import android.content.Context;

import com.welbera.indoorcommon.trace.LMLog;

import java.util.ArrayList;

public class NativeHelper {
	/**
	 * Static list shared by all callers. Because addListener skips duplicates, a listener
	 * registered twice is notified once. Adding or removing a listener from inside a callback
	 * while onReceive iterates makes the for-each loop throw ConcurrentModificationException.
	 */
	private static ArrayList<INativeListener> m_Listeners = new ArrayList<INativeListener>();
	
	public static void addListener(INativeListener l) {
		if (!m_Listeners.contains(l)) m_Listeners.add(l);
	}
	
	public static void removeListener(INativeListener l) {
		m_Listeners.remove(l);
	}
	
	public static int sendMessage(int msg, int param1, int param2, String strReceiver, String strSender, String strMessage) {
		return sendNativeMessage(msg, param1, param2, strReceiver, strSender, strMessage);
	}
	
	/*
	 * JNI Functions
	 */
	public static native int integrateGml(Context context, String strFileName, String strAbsGmlPath, String strNoiToDistanceGlobalSetting);
	/**
	 * Implemented in the native library; sendMessage is its only public route.
	 */
	private static native int sendNativeMessage(int msg, int param1, int param2, String strReceiver, String strSender, String strMessage);
	/**
	 * Each listener receives the same six arguments. Their int results are discarded, and the
	 * method always returns 0.
	 */
	public static int onReceive(int msg, int param1, int param2, String strReceiver, String strSender, String strMessage) {
		LMLog.verbose(">> NativeHelper::onReceive()");
		
		for (INativeListener listener : m_Listeners) {
			listener.onNativeReceive(msg, param1, param2, strReceiver, strSender, strMessage);
		}
		return 0;
	}

	public static String[] requestHttp(String strUrl, String strBody, String strContentType) {
		return PortingHelper.requestHttp(strUrl, strBody, strContentType);
	}
	
	public static String getInternalPath() {
		return PortingHelper.getInternalPath();
	}
	
	public static String readLocalResource(String strFileName) {
		return PortingHelper.readLocalResource(strFileName);
	}
	
	public static String currentTimeMillis() {
		return PortingHelper.currentTimeMillis();
	}
	
	public static String getRootPath() {
		return PortingHelper.getRootPath();
	}
	
	public static String getFileInAssets(String strFilePath) {
		return PortingHelper.getFileInAssets(strFilePath);
	}
	
	public static String[] getFileListInAssets() {
		return PortingHelper.getFileListInAssets();
	}
	
	public static String readFileFromAssets(String path) {
		return PortingHelper.readFileFromAssets(path);
	}
	
	/*
	 * Interface declaration
	 */
	public interface INativeListener {
		/**
		 * Called once per message that reaches onReceive, with the arguments unchanged.
		 */
		public int onNativeReceive(int msg, int param1, int param2, String strReceiver, String strSender, String strMessage);
	}
}
