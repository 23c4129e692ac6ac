/*
 * Client-side front end for a beacon positioning service running as PositioningEngineService, with
 * the app talking to it by Messenger commands and the service replying by permission-guarded
 * broadcasts. init checks BLE support and the config, registers the stub receiver, and creates the
 * watchdog and check-in log managers. It then either binds to the service at once or first loads
 * topology and beacon resources and binds from onResourceLoad. onServiceConnected sends the stored
 * settings as the init command; after that, commands go out through sendMessage, which drops them
 * while unbound. Replies reach LMStubBroadcastReceiver, which dispatches by protocol type to the
 * send* methods, and these post listener callbacks on the main looper. The expected order is: add
 * listeners, init, wait for a SUCCESS_INIT onInitResult, then start; stop and quit refuse to run
 * while listeners remain.
 */
package com.welbera.positioningengine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.indoorcommon.consts.LMConsts;
import com.welbera.indoorcommon.consts.LMEnum.InitState;
import com.welbera.indoorcommon.consts.LMEnum.ResourceMode;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.LMResourceLoaderMgr;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.model.resourceLoaderMgr.IResourceListener;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.indoorcommon.utils.LMUtilBLE;
import com.welbera.indoorcommon.utils.LMUtilFile;
import com.welbera.positioningengine.IPositioningInfoListener.BluetoothState;
import com.welbera.positioningengine.consts.LMPositioningConsts;
import com.welbera.positioningengine.model.LMBroadcastReceiverMgr;
import com.welbera.positioningengine.model.LMCheckInLogMgr;
import com.welbera.positioningengine.model.LMWatchDogMgr;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singleton lives in m_this, which is assigned only by getInstance and cleared by quit. The
 * constructor does not set it, so an instance built another way fails the null checks in init and
 * quit.
 */
public class PositioningEngine extends Application implements IPositioningEngineStub, IResourceListener {

	//-----------------------------------------------------------------
	// Constants
	//-----------------------------------------------------------------
	public static final String TOPOLOGY_PATH = "/WELBERA";
	
	public static final String SHARED_PREFERENCE_NAME = "setting";
	public static final String PREFERENCE_KEY_SERVICE_STARTED = "service_started";
	
	//-----------------------------------------------------------------
	// Static PositioningEngine member
	//-----------------------------------------------------------------
	private static PositioningEngine m_this							= null;
	
	//-----------------------------------------------------------------
	// Member
	//-----------------------------------------------------------------
	private Messenger m_serviceMessenger							= null;	// positioning engine service	
	
	/**
	 * The receiver is created and registered once, in init, and unregistered and nulled in quit.
	 * Because of the null check, repeating init after a failed attempt does not register a second
	 * receiver.
	 */
	private LMStubBroadcastReceiver m_stubReceiver					= null;	// broadcast receiver for positioning engine service
	
	/* listeners */
	private ArrayList<IPositionListener> m_alPositionListener		= new ArrayList<IPositionListener>();
	/**
	 * Every add method skips duplicates (via contains) and nulls. The lists are iterated only
	 * inside runnables posted to m_handler, so listeners are always called on the main thread.
	 */
	private ArrayList<ICheckInListener> m_alCheckInListener			= new ArrayList<ICheckInListener>();
	/**
	 * Info listeners must be added before init if they are to hear failures from checkBLEState or
	 * checkValidConfig, because those failures are reported synchronously during init.
	 */
	private ArrayList<IPositioningInfoListener> m_alInfoListener	= new ArrayList<IPositioningInfoListener>();
	
	/**
	 * Created in init and quit in quit. Its kicker and checker start on each service connection,
	 * and WATCHDOG_RESPONSE broadcasts mark the service alive.
	 */
	private LMWatchDogMgr m_watchDogMgr 							= null;	// watchdog manager
	
	/**
	 * Created and initialised in init. sendCheckInBeacon writes to it only when the config enables
	 * check-in logging.
	 */
	private LMCheckInLogMgr m_checkInLogMgr							= null;	// check in log manager
	
	/**
	 * Returns null before init and after quit.
	 */
	public LMWatchDogMgr getWatchDogMgr() { return m_watchDogMgr; }
	
	/**
	 * True from onServiceConnected until onServiceDisconnected or quit. sendMessage refuses to
	 * send while it is false.
	 */
	private boolean m_Bound											= false;
	/**
	 * Set when bindService is called, so that quit() also releases a binding that has not
	 * connected yet.
	 */
	private boolean m_bindRequested									= false;
	/**
	 * Cached so that onServiceConnected can pass the debug flag to a service that binds after
	 * setDebugMode was called.
	 */
	private boolean m_debugMode										= false;
	/**
	 * This flag and the next are only cached by changeNearByAction. They reach the service solely
	 * through the bundle built in onServiceConnected.
	 */
	private boolean m_isPeriodical									= false;
	private boolean m_isContainAllBeacon							= false;
	/**
	 * Set true by init and cleared after a SUCCESS_INIT result. It gates whether sendInitResult
	 * posts onInitResult callbacks.
	 */
	private boolean m_notifyInitCallback							= false;
	
	private Context m_context										= null;
	
	/**
	 * Starts as a failure value so that the first init runs its checks. It changes only in
	 * sendInitResult, and start() requires SUCCESS_INIT.
	 */
	private InitState m_initState									= InitState.FAIL_UNKNOWN;
	
	/**
	 * The value -1 means "not set". It is sent as is in the connect bundle unless
	 * setPositionNotifyInterval replaced it.
	 */
	private int m_positionNotifyInterval							= -1;
	/**
	 * Stored by setBeaconPoolClearInterval but never put in any bundle here.
	 */
	private int m_beaconPoolClearInterval							= -1;
	private int m_reCheckInTime										= -1;
	/**
	 * Number of beacon-list pages announced by the service. A page carrying page count 0 leaves it
	 * unchanged, and requestBeaconList resets it.
	 */
	private int m_beaconListPageCount								= 0;
	/**
	 * Counts the pages received since the last requestBeaconList. The merged list is delivered
	 * when this equals the page count.
	 */
	private int m_beaconListReceiveCount							= 0;
	
	/**
	 * Built in init as the app package name plus a fixed suffix. The stub receiver is registered
	 * with it, so only broadcasters holding that permission reach it.
	 */
	private String m_broadcastPermission							= "";
	
	/**
	 * Accumulates every page of a beacon-list reply. The same list object is handed to the
	 * listeners and is cleared by the next requestBeaconList.
	 */
	private ArrayList<LMBeacon> m_alBeacon							= new ArrayList<LMBeacon>();
	
	/**
	 * Bound to the main looper, so each posted listener callback runs on the UI thread whichever
	 * thread received the broadcast.
	 */
	private Handler m_handler										= new Handler(Looper.getMainLooper());
	
	//-----------------------------------------------------------------
	// Native library
	//-----------------------------------------------------------------
	static {
		// Runs once when the class is initialised, before any instance exists. A missing library
		// therefore fails class loading itself.
		System.loadLibrary("LimeIndoorSdk");
	}
	
	/**
	 * Returns instance of PositioningEngine.
	 * 
	 * @return			instance of PositioningEngine.
	 */
	public static PositioningEngine getThis() {
		// Does not create the instance, so it returns null before getInstance is called and after
		// quit.
		return m_this;
	}
	
	/**
	 * Returns the singleton instance, creating it if needed.
	 */
	public static synchronized IPositioningEngineStub getInstance() {
		LMLog.warning(">> PositioningEngine::getInstance()");
		 
		// Synchronized lazy creation. After quit nulls m_this, the next call builds a fresh engine
		// with empty listener lists and default settings.
		if (null == m_this) {
			m_this = new PositioningEngine();
			return m_this;
		}
		
		return m_this;
	}
	
	/**
	 * Constructor of positioning engine.
	 */
	public PositioningEngine() {
		// Only logs. Context, config and managers arrive later, through init.
		LMLog.warning(">> PositioningEngine", "PositioningEngine version = " + LMConsts.PROJECT_VERSION);
		LMLog.warning(">> PositioningEngine::PositioningEngine()");
	}
	
	/**
	 * Connection between service and application.
	 */
	private ServiceConnection m_connection = new ServiceConnection() {
			
		// m_Bound and the messenger are set before sendMessage, which would otherwise drop the
		// init command. The bundle gathers the config as JSON plus every setting cached so far, so
		// values set before binding still reach the service.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			m_Bound = true;
			m_serviceMessenger = new Messenger(service);
			
			Bundle bundle = new Bundle();
			
			LMConfig config = LMConfigMgr.getInstance().getConfig();
			bundle.putString(LMPositioningConsts.BUNDLE_KEY_CONFIG, config.toJson());
			
			bundle.putBoolean(LMPositioningConsts.BUNDLE_KEY_DEBUG, m_debugMode);
			bundle.putInt(LMPositioningConsts.BUNDLE_KEY_INTERVAL, m_positionNotifyInterval);
			bundle.putInt(LMPositioningConsts.BUNDLE_KEY_RE_CHECKIN_TIME, m_reCheckInTime);
			bundle.putBoolean(LMPositioningConsts.BUNDLE_KEY_PERIODICAL, m_isPeriodical);
			bundle.putBoolean(LMPositioningConsts.BUNDLE_KEY_CONTAIN_ALL, m_isContainAllBeacon);
			bundle.putBoolean(LMPositioningConsts.BUNDLE_KEY_NOTI_INIT_CALLBACK, m_notifyInitCallback);
			
			// The service reports the outcome of this command as an INIT_RESULT broadcast, which
			// sendInitResult turns into m_initState and onInitResult.
			sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_INIT_SERVICE, bundle);
			
			
			// The null check covers a connection that completes after quit has released the
			// managers.
			if (m_watchDogMgr != null) {
				m_watchDogMgr.startWatchDogKicker();
				m_watchDogMgr.startEngineWatchDogChecker();
			}
		}
		
		// Leaves m_bindRequested set, so quit still unbinds. Commands sent until the next
		// connection are dropped by sendMessage.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			m_Bound = false;
			m_serviceMessenger = null;
		}
	};
	
	/**
	 * Initialize positioning engine.
	 * 
	 * @param context		context of application which uses positioning engine.
	 * @param config		configuration of application which uses positioning engine.
	 * @return				{@code false} when the engine instance is missing or the BLE/config check fails.
	 */
	@Override
	public boolean init(Context context, LMConfig config) {
		// init only starts the work and returns true; the real outcome arrives later through
		// onInitResult. When the state is already SUCCESS_INIT, the else branch only re-applies
		// that state. Because m_notifyInitCallback was cleared after the first success, no
		// callback is posted in that case.
		LMLog.warning(">> PositioningEngine::init()");
		LMLog.warning("++ config:%s", config.toString());
		LMLog.warning("++ initState:%s", m_initState.toString());
		
		// Fails when this object was not obtained through getInstance, or after quit cleared the
		// singleton.
		if (null == m_this) {
			return false;
		}
		
		// Every branch below runs only when no successful init result has been recorded yet.
		if (m_initState != InitState.SUCCESS_INIT) {
			// Each check reports its own failure to the current info listeners before returning
			// false, so nothing below runs after a failure.
			if (!checkBLEState(context)) {
				return false;
			}
			
			if (!checkValidConfig(config)) {
				return false;
			}
			
			// Must be set before any result can arrive, so that the result of this init attempt is
			// delivered to listeners.
			m_notifyInitCallback = true;
			
			m_context = context;
			
			m_broadcastPermission = m_context.getApplicationContext().getPackageName() + LMBroadcastReceiverMgr.BROADCAST_RECEIVER_PERMISSION;
			
			if (null == m_stubReceiver) {
				m_stubReceiver = new LMStubBroadcastReceiver();
				
				IntentFilter stubFilter = new IntentFilter(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
				context.registerReceiver(m_stubReceiver, stubFilter, m_broadcastPermission, null);
			}
			
			// Each init that passes the checks replaces both managers with new instances.
			m_checkInLogMgr = new LMCheckInLogMgr();
			m_checkInLogMgr.init(m_context);
			
			m_watchDogMgr = new LMWatchDogMgr();
			m_watchDogMgr.init();
			
			// The config is stored before any binding because onServiceConnected and
			// onResourceLoad both read it from LMConfigMgr.
			LMConfigMgr.getInstance().setContext(context);
			LMConfigMgr.getInstance().setConfig(config);
			
			// There are three paths. With assets, the service is bound at once. Without fast init,
			// resources load first and onResourceLoad binds on success. With fast init and cached
			// files present, the service is bound at once and sendInitResult reloads the resources
			// after success.
			if (true == config.getUseAssets()) {
				startService();
			} else {
				if (!config.isFastInit()) {
					LMLog.warning("++ PositioningEngine::isFastInit = " + config.isFastInit());
					
					LMResourceLoaderMgr resourceLoaderMgr = LMResourceLoaderMgr.getInstance();
					resourceLoaderMgr.init();
					resourceLoaderMgr.loadResource(this, ResourceMode.MODE_TOPOLOGY_AND_BEACON);
				} else {
					LMLog.warning("++ PositioningEngine::isFastInit = " + config.isFastInit());

					// For project ID "P1", the cached files checked are "P1_BEACON.json" and
					// "P1.gml" in internal storage.
					StringBuilder sbInternalFileNameBeaconList = new StringBuilder();
					sbInternalFileNameBeaconList.append(config.getProjectID());
					sbInternalFileNameBeaconList.append("_");
					sbInternalFileNameBeaconList.append("BEACON");
					sbInternalFileNameBeaconList.append(".json");

					StringBuilder sbInternalFileNameTopologyList = new StringBuilder();
					sbInternalFileNameTopologyList.append(config.getProjectID());
					sbInternalFileNameTopologyList.append(".gml");
					
					if (LMUtilFile.isExistFileAtInternalStorage(LMConfigMgr.getInstance().getContext(), sbInternalFileNameBeaconList.toString()) && 
							LMUtilFile.isExistFileAtInternalStorage(LMConfigMgr.getInstance().getContext(), sbInternalFileNameTopologyList.toString())) {
						startService();
					} else {
						// Turning fast init off here matters because onResourceLoad returns early
						// while fast init is set. Without this, the service would never be bound
						// on this path.
						config.setFastInit(false);
						LMLog.warning("++ PositioningEngine::isFastInit = true --> false");
						
						LMResourceLoaderMgr resourceLoaderMgr = LMResourceLoaderMgr.getInstance();
						resourceLoaderMgr.init();
						resourceLoaderMgr.loadResource(this, ResourceMode.MODE_TOPOLOGY_AND_BEACON);
					}
				}
			}
		} else {
			// Only refreshes m_initState. No listener callback is posted, as noted above.
			sendInitResult(InitState.SUCCESS_INIT.value(), InitState.SUCCESS_INIT.toString());
		}
		
		return true;
	}
	
	/**
	 * Starts positioning engine service.
	 * 
	 * @return			<b>false</b> when the engine does not have any of listeners or is not initialized.<br>
	 * <b>true</b> otherwise
	 */
	@Override
	public boolean start() {
		LMLog.warning(">> PositioningEngine::start()");
		
		// With no instance or no context, the engine is not initialized.
		if (null == m_this || null == m_context) {
			return false;
		}
		
		// m_initState reaches SUCCESS_INIT only from a service INIT_RESULT broadcast or a repeated
		// init, so calling start straight after init returns false.
		if (InitState.SUCCESS_INIT != m_initState) {
			LMLog.warning("-- return ( false - status is %s )", m_initState.toString());
			return false;
		}
		
		// One listener of any of the three kinds is enough to start.
		if (m_alPositionListener.size() <= 0 && m_alCheckInListener.size() <= 0 && m_alInfoListener.size() <= 0) {
			LMLog.warning("-- return ( false - listener size is zero. )");
			return false;
		}
		
		// Returns true even if the service is not bound, in which case sendMessage has silently
		// dropped the command.
		sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_START_SCAN, null);
		LMLog.warning("++ success start engine");
		
		return true;
	}
	
	/**
	 * Stop positioning engine service.
	 * 
	 * In case that there are positioning listeners or check-in listeners, you have to remove them before this method.
	 */
	@Override
	public boolean stop() {
		LMLog.warning(">> PositioningEngine::stop()");
		
		// An uninitialised engine counts as already stopped.
		if (null == m_this || null == m_context) {
			return true;
		}
		
		// Only position and check-in listeners block stop; info listeners may remain.
		if (0 != m_alPositionListener.size() || 0 != m_alCheckInListener.size()) {
			LMLog.warning("-- return ( Listener is not zero )");
			LMLog.warning("-- m_alPositionListener.size() = %d", null == m_alPositionListener ? "0" : m_alPositionListener.size());
			LMLog.warning("-- m_alCheckInListener.size() = %d", null == m_alCheckInListener ? "0" : m_alCheckInListener.size());
			return false;
		}
		
		sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_STOP_SCAN, null);
		
		return true;
	}
	
	/**
	 * Quit positioning engine.
	 * 
	 * In case that there are positioning listeners or check-in listeners, you have to remove them before this method.
	 */
	@Override
	public boolean quit() {
		LMLog.warning(">> PositioningEngine::quit()");
		
		if (null == m_this) {
			return true;
		}
		
		// Unlike stop, quit also requires every info listener to be removed.
		if (0 < m_alPositionListener.size() || 0 < m_alCheckInListener.size() || 0 < m_alInfoListener.size()) {
			LMLog.warning("-- return ( Listener is not zero )");
			LMLog.warning("-- m_alPositionListener.size() = %d", null == m_alPositionListener ? "0" : m_alPositionListener.size());
			LMLog.warning("-- m_alCheckInListener.size() = %d", null == m_alCheckInListener ? "0" : m_alCheckInListener.size());
			LMLog.warning("-- m_alInfoListener.size() = %d", null == m_alInfoListener ? "0" : m_alInfoListener.size());
			return false;
		}
		
		// Stops the shared resource loader before the receiver and managers are torn down.
		LMResourceLoaderMgr.getInstance().quit();
		
		if (null != m_alPositionListener) {
			m_alPositionListener.clear();
		}
		
		if (null != m_alCheckInListener) {
			m_alCheckInListener.clear();
		}
		
		if (null != m_alInfoListener) {
			m_alInfoListener.clear();
		}
		
		// m_context is set in init. The receiver exists only if init got past its checks, so a
		// receiver is never unregistered without a context.
		if (null != m_stubReceiver) {
			m_context.unregisterReceiver(m_stubReceiver);
			m_stubReceiver = null;
		}
		
		if (m_watchDogMgr != null) {
			m_watchDogMgr.quit();
			m_watchDogMgr = null;
		}
		
		if (m_checkInLogMgr != null) {
			m_checkInLogMgr.quit();
			m_checkInLogMgr = null;
		}
		
		if (null != m_handler) {
			m_handler = null;
		}
		
		// Tested on m_bindRequested rather than m_Bound, so a bind still waiting for
		// onServiceConnected is also cancelled.
		if (m_bindRequested) {
			m_context.unbindService(m_connection);
			m_Bound = false;
			m_bindRequested = false;
		}
		
		// After this, getInstance creates a new engine. The checks on m_this make calls on this
		// old object return early.
		m_this = null;
		
		return true;
	}
	
	/**
	 * Adds IPositionListener to positioning engine.
	 *
	 * @param listener	listener which receives position
	 *
	 * @see IPositionListener
	 * @see IPositionListener#onPosition(LMPosition)
	 */
	@Override
	public void addPositionListener(IPositionListener listener) {
		LMLog.warning(">> PositioningEngine::addPositionListener()");
		
		// Duplicates are detected with equals through contains, so adding the same listener twice
		// registers it once.
		if (null != listener) {
			if (!m_alPositionListener.contains(listener)) {
				m_alPositionListener.add(listener);
			}
		}
	}
	
	/**
	 * Adds ICheckInListener to positioning engine.
	 * 
	 * @param listener	listener which receives beacon information when the engine checks the signal of beacon out/in.
	 *
	 * @see ICheckInListener
	 * @see ICheckInListener#onCheckIn(LMBeacon)
	 * @see ICheckInListener#onCheckOut(LMBeacon)
	 */
	@Override
	public void addCheckInListener(ICheckInListener listener) {
		LMLog.warning(">> PositioningEngine::addCheckInListener()");
		
		if (null != listener) {
			if (!m_alCheckInListener.contains(listener)) {
				m_alCheckInListener.add(listener);
			}
		}
	}
	
	/**
	 * Adds IPositioningInfoListener to positioning engine.
	 * 
	 * @param listener	listener which receives init results, beacon lists and bluetooth state changes.
	 *
	 * @see IPositioningInfoListener
	 */
	@Override
	public void addInfoListener(IPositioningInfoListener listener) {
		LMLog.warning(">> PositioningEngine::addInfoListener()");
		
		if (null != listener) {
			if (!m_alInfoListener.contains(listener)) {
				m_alInfoListener.add(listener);
			}
		}
	}
	
	/**
	 * Remove position listener.
	 * 
	 * @param listener	listener which receives gathered position information.
	 * 
	 * @see IPositionListener
	 * @see IPositionListener#onPosition(LMPosition)
	 */
	@Override
	public void removePositionListener(IPositionListener listener) {
		LMLog.warning(">> PositioningEngine::removePositionListener()");
		
		if (null != m_alPositionListener) {
			// Removes the first equal entry. An unknown or null listener leaves the list
			// unchanged.
			m_alPositionListener.remove(listener);
		}
	}
	
	/**
	 * Remove check-in/out listener.
	 * 
	 * @param listener	listener which receives beacon information when the engine checks the signal of beacon out/in.
	 *
	 * @see ICheckInListener
	 * @see ICheckInListener#onCheckIn(LMBeacon)
	 * @see ICheckInListener#onCheckOut(LMBeacon)
	 */
	@Override
	public void removeCheckInListener(ICheckInListener listener) {
		LMLog.warning(">> PositioningEngine::removeCheckInListener()");
		
		if (null != m_alCheckInListener) {
        	m_alCheckInListener.remove(listener);
        }
	}
	
	/**
	 * Remove information listener.
	 * 
	 * @param listener	listener which receives init results, beacon lists and bluetooth state changes.
	 *
	 * @see IPositioningInfoListener
	 */
	@Override
	public void removeInfoListener(IPositioningInfoListener listener) {
		LMLog.warning(">> PositioningEngine::removeInfoListener()");
		
		if (null != m_alInfoListener) {
			m_alInfoListener.remove(listener);
		}
	}
	
	@Override
	public boolean isBluetoothEnabled() {
		LMLog.warning(">> PositioningEngine::isBluetoothEnabled()");
		return LMUtilBLE.isBluetoothEnabled();
	}

	/**
	 * Returns whether device supports Bluetooth Low Energy or not.
	 * 
	 * @return			<b>true</b> when the device supports BLE.<br>
	 * <b>false</b> otherwise.
	 */
	@Override
	public boolean isSupportBLE() {
		LMLog.warning(">> PositioningEngine::isSupportBLE()");
		return LMUtilBLE.isSupportBLE();
	}
	
	/**
	 * Sets the debug mode of the log and forwards it to the service.
	 * 
	 * @param bDebug		{@code true} to enable debug mode.
	 */
	@Override
	public void setDebugMode(boolean bDebug) {
		LMLog.warning(">> PositioningEngine::setDebugMode() = %s", (bDebug ? "true" : "false"));
		// LMLog switches at once. The service gets the flag now if bound, or later through
		// m_debugMode in the connect bundle.
		m_debugMode = bDebug;
		LMLog.setDebugMode(m_debugMode);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(LMPositioningConsts.BUNDLE_KEY_DEBUG, bDebug);
		
		sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_DEBUG, bundle);
	}
	
	/**
	 * Request beacon list information from the service.
	 * 
	 * @param alFloorID	list of floor id which is planed to position.
	 * 
	 * @see IPositioningInfoListener#onBeaconList(ArrayList)
	 */
	@Override
	public void requestBeaconList(ArrayList<String> alFloorID) {
		LMLog.warning(">> PositioningEngine::requestBeaconList()");
		
		// Requires a context set by init. Resetting the counters and the list starts a fresh paged
		// reply, which sendBeaconList assembles.
		if (null != m_context) {
			m_alBeacon.clear();
			
			m_beaconListReceiveCount = 0;
			m_beaconListPageCount = 0;
			
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(LMPositioningConsts.BUNDLE_KEY_SCENE_ID_LIST, alFloorID);
			
			sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_REQ_BEACON_LIST, bundle);
		}
	}
	
	/**
	 * Returns topology file path in internal storage.
	 * 
	 * @return			topology file path or {@code null} if the file does not exists.
	 */
	@Override
	public String getTopologyPath(String projectID) {
		LMLog.warning(">> PositioningEngine::getTopologyPath()");
		String strTopologyPath = null;
		
		if (null != m_context) {
			// listFiles returns null when the path is not a readable directory, and then the
			// method returns null.
			File file = new File(LMUtilFile.getInternalPath(m_context));
			final File[] files = file.listFiles();
			if (null != files) {
				StringBuilder sbFileName = new StringBuilder();
				sbFileName.append(projectID);
				sbFileName.append(".gml");
				
				String strTopology = sbFileName.toString();
				
				for (int i = 0; i < files.length; ++i) {
					File f = files[i];
					
					String strName = f.getName();
					
					// File names normally contain no slash, so lastIndexOf gives -1 and
					// substring(0) keeps the whole name. For project "P1", the file named "P1.gml"
					// matches, and the path of the first such file is returned.
					int slash = strName.lastIndexOf("/");
					strName = strName.substring(slash + 1);
					
					if (strName.equals(strTopology)) {
						strTopologyPath = f.getPath();
						break;
					}
				}
			}
		}
		
		return strTopologyPath;
	}
	
	/**
	 * Set interval time which engine applies to return position result.
	 * 
	 * @param milliseconds	interval time (millisecond) which engine applies to return position result.
	 */
	@Override
	public void setPositionNotifyInterval(int milliseconds) {
		LMLog.warning(">> PositioningEngine::setPositionNotifyInterval()");
		// Not validated. It is cached for the connect bundle and sent immediately only when the
		// service is already bound.
		m_positionNotifyInterval = milliseconds;
		
		Bundle bundle = new Bundle();
		bundle.putInt(LMPositioningConsts.BUNDLE_KEY_INTERVAL, milliseconds);
		
		sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_NOTI_INTERVAL, bundle);
	}
	
	/** 
	 * Stores the beacon pool clear interval; it is not forwarded to the service.
	 * 
	 * @param milliseconds	interval time (millisecond).
	 */
	@Override
	public void setBeaconPoolClearInterval(int milliseconds) {
		LMLog.warning(">> PositioningEngine::setBeaconPoolClearInterval()");
		// Only stored. Nothing in this class sends it to the service or reads it back.
		m_beaconPoolClearInterval = milliseconds;
	}
	
	/**
	 * Sends check-in log to log server when check-in logging is enabled.
	 */
	@Override
	public void sendCheckInLog() {
		LMLog.warning(">> PositioningEngine::sendCheckInLog()");
		
		LMConfig config = LMConfigMgr.getInstance().getConfig();
		
		if (null != m_context) {
			if (null != config) {
				if (config.isEnableCheckInLog()) {
					// Each call starts its own thread, so sending the log to the log server never
					// runs on the caller's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							LMCheckInLogMgr.sendCheckInLog(m_context);
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * Defines near by beacon action type. The values are passed to the service when it is connected.
	 * 
	 * @param isPeriodical		whether near by beacon list is notified periodically.
	 * @param isContainAllBeacon		whether near by beacon list contains all gathered beacons.
	 */
	@Override
	public void changeNearByAction(boolean isPeriodical, boolean isContainAllBeacon) {
		LMLog.warning(">> PositioningEngine::changeNearByAction()");
		
		// Not sent now. A running service sees these values only at its next onServiceConnected.
		m_isPeriodical = isPeriodical;
		m_isContainAllBeacon = isContainAllBeacon;
	}
	
	/**
	 * Set the position of navigation target.
	 * 
	 * @param destination		destination position of navigation.
	 */
	@Override
	public void setNavigationPosition(LMPosition destination) {
		LMLog.warning(">> PositioningEngine::setNavigationPosition()");
		
		// A null destination is ignored. Otherwise the position travels as a Serializable in the
		// command bundle.
		if (null != destination) {
			Bundle bundle = new Bundle();
			
			bundle.putSerializable(LMPositioningConsts.BUNDLE_KEY_NAVI_POSITION, destination);
			sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_NAVI_POSITION, bundle);
		}
	}
	
	/**
	 * Set the time period for re-checking beacon in.
	 * 
	 * @param time	ignored unless greater than {@code 0}.
	 */
	@Override
	public void setReCheckInTime(int time) {
		LMLog.warning(">> PositioningEngine::setReCheckInTime()");
		
		// Values of 0 or less are ignored and keep the previous setting, which starts at -1.
		if (0 < time) {
			m_reCheckInTime = time;
			
			Bundle bundle = new Bundle();
			bundle.putInt(LMPositioningConsts.BUNDLE_KEY_RE_CHECKIN_TIME, time);
			
			sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_RE_CHECKIN_TIME, bundle);
		}
	}
	
	@Override
	public void requestCheckIn(String beaconMac) {
		// A null or empty MAC is ignored.
		if (!TextUtils.isEmpty(beaconMac)) {
			Bundle bundle = new Bundle();
			bundle.putString(LMPositioningConsts.BUNDLE_KEY_REQUEST_CHECKIN, beaconMac);
			
			sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_REQUEST_CHECKIN, bundle);
		}
	}
	
	@Override
	public void addBeaconList(ArrayList<LMBeacon> beaconList) {
		// Beacons are serialised as JSON objects under the "beaconList" key, with one message per
		// chunk. Each chunk is dropped like any other command if the service is not bound.
		if (null != beaconList && 0 < beaconList.size()) {
			int nSize = beaconList.size();
			
			// large lists are sent to the service in four parts
			if (nSize > 500) {
				Bundle bundle = new Bundle();
				
				JSONObject jObj = new JSONObject();
				try {
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < nSize / 4; ++i) {
						LMBeacon beacon = beaconList.get(i);
						jArray.put(beacon.toJsonObject());
					}
					
					jObj.put("beaconList", jArray);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				bundle.putString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST, jObj.toString());
				
				sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST, bundle);
				
				Bundle bundle1 = new Bundle();
				
				JSONObject jObj1 = new JSONObject();
				
				try {
					JSONArray jArray = new JSONArray();
					for (int i = nSize / 4; i < (nSize / 4) * 2; ++i) {
						LMBeacon beacon = beaconList.get(i);
						jArray.put(beacon.toJsonObject());
					}
					
					jObj1.put("beaconList", jArray);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				bundle1.putString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST, jObj1.toString());
				
				sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST, bundle1);
				
				Bundle bundle2 = new Bundle();
				
				JSONObject jObj2 = new JSONObject();
				
				try {
					JSONArray jArray = new JSONArray();
					for (int i = (nSize / 4) * 2; i < (nSize / 4) * 3; ++i) {
						LMBeacon beacon = beaconList.get(i);
						jArray.put(beacon.toJsonObject());
					}
					
					jObj2.put("beaconList", jArray);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				bundle2.putString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST, jObj2.toString());
				
				sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST, bundle2);
				
				Bundle bundle3 = new Bundle();
				
				JSONObject jObj3 = new JSONObject(); 
				
				try {
					JSONArray jArray = new JSONArray();
					for (int i = (nSize / 4) * 3; i < nSize; ++i) {
						LMBeacon beacon = beaconList.get(i);
						jArray.put(beacon.toJsonObject());
					}
					
					jObj3.put("beaconList", jArray);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				bundle3.putString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST, jObj3.toString());
				
				sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST, bundle3);
				
			} else {
				Bundle bundle = new Bundle();
				
				JSONObject jObj = new JSONObject();
				
				try {
					JSONArray jArray = new JSONArray();
					for (LMBeacon beacon : beaconList) {
						jArray.put(beacon.toJsonObject());
					}
					
					jObj.put("beaconList", jArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				bundle.putString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST, jObj.toString());
				
				sendMessage(LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST, bundle);
			}
		}
	}
	
	/**
	 * Start positioning service.
	 */
	public void startService() {
		LMLog.warning(">> PositioningEngine::startService()");
		// Without a context from init nothing happens. Binding is asynchronous: commands become
		// possible only once onServiceConnected has run.
		if (null != m_context) {
			m_context.bindService(new Intent(m_context, PositioningEngineService.class), m_connection, Context.BIND_AUTO_CREATE);
			// Lets quit release this binding even if the connection never completes.
			m_bindRequested = true;
		}
	}
	
	/**
	 * Send message to service.
	 * 
	 * @param command	command for service
	 * @param bundle	bundle data
	 */
	public void sendMessage(int command, Bundle bundle) {
		LMLog.warning(">> PositioningEngine::sendMessage()");
		// Commands sent while unbound are discarded, not queued. This is why the settings are
		// cached and resent in onServiceConnected.
		if (!m_Bound) {
			LMLog.warning("-- return ( service not bound )");
			return;
		}
		
		// The bundle is carried in obj rather than setData, so the service must read it from obj.
		Message msg = Message.obtain(null, command);
		if (null != bundle) {
			msg.obj = bundle;
		}
		
		try {
			m_serviceMessenger.send(msg);
		} catch (RemoteException e) {
			// A failed send is only logged, and the caller is not told.
			LMLog.error(e);
		}
	}
	
	/**
	 * Sends position to listener.
	 * 
	 * @param position			gathered position
	 */
	private void sendPosition(final LMPosition position) {
		LMLog.warning(">> PositioningEngine::sendPosition()");
		
		// The runnable reads the listener list when it runs, so listeners removed in the meantime
		// are skipped. A null position is still delivered.
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (null != m_alPositionListener) {
					if (0 < m_alPositionListener.size()) {
						if (null != position) {
							LMLog.warning("++ Position = " + position.toString());
						}
						
						for (IPositionListener listener : m_alPositionListener) {
							if (null != listener) {
								listener.onPosition(position);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends beacon that user checked-in to listener.
	 * 
	 * @param beacon			beacon that user checked-in to
	 */
	private void sendCheckInBeacon(final LMBeacon beacon) {
		LMLog.warning(">> PositioningEngine::sendCheckInBeacon()");
		Log.d("PositioningEngine", "sendCheckInBeacon()");
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// With no check-in listeners, the beacon is neither written to the check-in log
				// nor delivered.
				if (null != m_alCheckInListener && 0 < m_alCheckInListener.size()) {
					if (null != beacon) {
						LMLog.warning("++ Beacon = " + beacon.toString());
					}
					
					// When check-in logging is enabled, the beacon is logged once, before the
					// listeners are called.
					LMConfig config = LMConfigMgr.getInstance().getConfig();
					if (config != null && config.isEnableCheckInLog() && m_checkInLogMgr != null) {
						m_checkInLogMgr.writeCheckInLog(beacon);									
					}
					
					for (ICheckInListener listener : m_alCheckInListener) {
						if (null != listener) {
							listener.onCheckIn(beacon);
						}
					}
				} else {
					Log.d("PositioningEngine", "m_alCheckInListener is empty");
				}
			}
		});
	}
	
	/**
	 * Sends beacon that user checked-out from listener.
	 * 
	 * @param beacon			beacon that user checked-out from
	 */
	private void sendCheckOutBeacon(final LMBeacon beacon) {
		LMLog.warning(">> PositioningEngine::sendCheckOutBeacon()");
		Log.d("PositioningEngine", "sendCheckOutBeacon()");
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Check-out events go to the same check-in listeners but are never written to the
				// check-in log.
				if (null != m_alCheckInListener && 0 < m_alCheckInListener.size()) {
					if (null != beacon) {
						LMLog.warning("++ Beacon = " + beacon.toString());
					}
					
					for (ICheckInListener listener : m_alCheckInListener) {
						if (null != listener) {
							listener.onCheckOut(beacon);
						}
					}
				} else {
					Log.d("PositioningEngine", "m_alCheckInListener is empty");
				}
			}
		});
	}
	
	/**
	 * Sends near-by beacons to listener.
	 * 
	 * @param json		near-by list as a JSON array
	 */
	private void sendNearByList(final String json) {
		LMLog.warning(">> PositioningEngine::sendNearByList()");
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (null != m_alCheckInListener && 0 < m_alCheckInListener.size()) {
					// Parsing happens only when someone will receive the result. Malformed JSON
					// yields an empty or partial list instead of an exception.
					final ArrayList<LMBeacon> beaconList = parseJsonToBeaconList(json);
					
					for (ICheckInListener listener : m_alCheckInListener) {
						if (null != listener) {
							listener.onNearBy(beaconList);
						}
					}
				} else {
					Log.d("PositioningEngine", "m_alCheckInListener is empty");
				}
			}
		});
	}
	
	/**
	 * Collects beacon list pages and notifies listeners once all pages are received.
	 * 
	 * @param pageCount		total page count, or 0 if unchanged
	 * @param beaconList	beacons of the received page
	 */
	private void sendBeaconList(final int pageCount, final ArrayList<LMBeacon> beaconList) {
		LMLog.warning(">> PositioningEngine::sendBeaconList()");
		
		LMLog.warning("++ beaconList size = " + beaconList.size());
		
		// With three pages, the first broadcast sets the page count to 3, and delivery happens
		// when the third page makes the receive count 3. A later page carrying 0 keeps the count
		// at 3.
		m_beaconListReceiveCount++;

		if (0 != pageCount) {
			m_beaconListPageCount = pageCount;
		}

		m_alBeacon.addAll(beaconList);

		if (m_beaconListPageCount == m_beaconListReceiveCount) {
			// Listeners receive m_alBeacon itself, which already holds every page merged in
			// arrival order.
			m_handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (null != m_alInfoListener) {
						if (0 < m_alInfoListener.size()) {
							for (IPositioningInfoListener listener : m_alInfoListener) {
								if (null != listener) {
									listener.onBeaconList(m_alBeacon);
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Always records the state, but posts onInitResult only while m_notifyInitCallback is set.
	 * After the first success, later results update m_initState silently. In fast-init mode, a
	 * success triggers a resource reload once for each non-null info listener. onResourceLoad
	 * ignores the outcome of that reload because fast init is still set.
	 */
	private void sendInitResult(int value, final String message) {
		LMLog.warning(">> PositioningEngine::sendInitResult()");
		
		// The state is read again inside the runnable, so a result arriving before the post runs
		// changes what listeners see.
		m_initState = InitState.getInitState(value);
		
		if (m_notifyInitCallback) {
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					if (null != m_alInfoListener && 0 < m_alInfoListener.size()) {
						for (IPositioningInfoListener listener : m_alInfoListener) {
							if (null != listener) {
								listener.onInitResult(m_initState, message);
								
								if (m_initState == InitState.SUCCESS_INIT) {
									LMConfig config = LMConfigMgr.getInstance().getConfig();
									
									if (config.isFastInit()) {
										LMResourceLoaderMgr resourceLoaderMgr = LMResourceLoaderMgr.getInstance();
										resourceLoaderMgr.init();
										resourceLoaderMgr.loadResource(PositioningEngine.this, ResourceMode.MODE_TOPOLOGY_AND_BEACON);
									}
								}
							}
						}
					} else {
						Log.d("PositioningEngine", "m_alInfoListener is empty");
					}
				}
				
			});
		}
		
		// Cleared after the runnable is posted, not after it runs, so the success itself is still
		// delivered.
		if (m_initState == InitState.SUCCESS_INIT) {
			m_notifyInitCallback = false;
		}
	}
	
	/**
	 * Delivered to info listeners on the main thread, with no check of the state value.
	 */
	private void sendBluetoothStatus(final BluetoothState state) {
		LMLog.warning(">> PositioningEngine::sendBluetoothStatus()");
			
		m_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (null != m_alInfoListener) {
					if (0 < m_alInfoListener.size()) {
						for (IPositioningInfoListener listener : m_alInfoListener) {
							if (null != listener) {
								listener.onBluetoothStateChanged(state);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * A null or empty string gives an empty list. On a JSONException, beacons parsed before the
	 * failing element are kept.
	 */
	private ArrayList<LMBeacon> parseJsonToBeaconList(String json) {
		ArrayList<LMBeacon> alBeacon = new ArrayList<LMBeacon>();
		
		if (!TextUtils.isEmpty(json)) {
			
			try {
				JSONArray jArray = new JSONArray(json);
				
				for (int i = 0; i < jArray.length(); ++i) {
					LMBeacon beacon = LMBeacon.readJson(jArray.get(i).toString()); 
					alBeacon.add(beacon);
				}
				
				return alBeacon;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return alBeacon;
	}
	
	/**
	 * Later checks overwrite earlier failures. For example, a missing project ID together with
	 * logging enabled and an empty log URL reports FAIL_INVALID_LOG_SERVER. Listeners are called
	 * synchronously on the caller's thread, not through m_handler, and the result does not change
	 * m_initState.
	 */
	private boolean checkValidConfig(LMConfig config) {
		LMLog.warning(">> PositioningEngine::checkValidConfig()");
		
		InitState initState = InitState.SUCCESS_INIT;
		
		if (TextUtils.isEmpty(config.getProjectID())) {
			initState = InitState.FAIL_INVALID_PARAMETER;
		}
		
		if (false == config.getUseAssets()) {
			String strMapUrl = config.getMapServerUrl();
			String strBmsUrl = config.getBMSServerUrl();
			
			if (TextUtils.isEmpty(strMapUrl) || TextUtils.isEmpty(strBmsUrl)) {
				initState = InitState.FAIL_INVALID_PARAMETER;
			}
		}
		
		boolean isUseLog = config.isEnableCheckInLog();
		String strLogUrl = config.getLogServerUrl();
		
		if (isUseLog) {
			if (TextUtils.isEmpty(strLogUrl)) {
				initState = InitState.FAIL_INVALID_LOG_SERVER;
			}
		}
		
		if (InitState.SUCCESS_INIT != initState) {
			if (null != m_alInfoListener && 0 < m_alInfoListener.size()) {
				for (IPositioningInfoListener listener : m_alInfoListener) {
					if (null != listener) {
						listener.onInitResult(initState, initState.toString());
					}
				}
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks only that the device supports BLE, not whether Bluetooth is on. A failure is reported
	 * straight to the info listeners.
	 */
	private boolean checkBLEState(Context context) {
		LMLog.warning(">> PositioningEngine::checkBLEState()");
		
		InitState initState = InitState.SUCCESS_INIT;
		
		if (false == isSupportBLE()) {
			LMLog.warning("-- return ( false - FAIL_NOT_SUPPORT_BLE)");
			initState = InitState.FAIL_NOT_SUPPORT_BLE;
		}
		
		if (initState != InitState.SUCCESS_INIT) {
			if (null != m_alInfoListener && 0 < m_alInfoListener.size()) {
				for (IPositioningInfoListener listener : m_alInfoListener) {
					if (null != listener) {
						listener.onInitResult(initState, initState.toString());
					}
				}
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Serves both the normal resource load and the fast-init reload. In fast-init mode, the
	 * service is already bound, so the result is ignored.
	 */
	@Override
	public void onResourceLoad(InitState state, String message) {
		LMLog.warning(">> PositioningEngine::onResourceLoad()");
		LMLog.warning(">> InitState = %d", state);
		
		final LMConfig config = LMConfigMgr.getInstance().getConfig();
		
		if (config.isFastInit()) {
			return;
		}
		
		// On success, only binding happens here, and the init result comes later from the service.
		// On failure, the result goes straight to listeners, because init set
		// m_notifyInitCallback.
		if (state == InitState.SUCCESS_INIT) {
			startService();
		} else {
			sendInitResult(state.value(), message);
		}
	}
	
	//-----------------------------------------------------------------
	// Inner classes
	//-----------------------------------------------------------------
	/**
	 * Broadcast receiver for receiving data from service.
	 */
	public class LMStubBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Registered with a null scheduler, so onReceive runs on the main thread. Each case hands
		 * its payload to the matching send method.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LMLog.warning(">> LMStubBroadcastReceiver::onReceive()");
			
			String strAction = intent.getAction();
			
			if (strAction.equals(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB)) {
				// A missing protocol extra gives -1, which matches no case, so the intent is
				// ignored.
				int nProtocol = intent.getIntExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, -1);
				
				switch (nProtocol) {
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_POSITION: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_POSITION");
						LMPosition position = (LMPosition) intent.getSerializableExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_POSITION);
						sendPosition(position);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_CHECK_IN: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_CHECK_IN");
						LMBeacon beaconCheckIn = (LMBeacon) intent.getSerializableExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON);
						sendCheckInBeacon(beaconCheckIn);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_CHECK_OUT: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_CHECK_OUT");
						LMBeacon beaconCheckOut = (LMBeacon) intent.getSerializableExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON);
						sendCheckOutBeacon(beaconCheckOut);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_NEAR_BY: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_NEAR_BY");
						String strNearByList = intent.getStringExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_NEARBY_LIST);
						sendNearByList(strNearByList);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_RES_BEACON_LIST: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_RES_BEACON_LIST");
						// A missing page count reads as 0, which sendBeaconList treats as "keep
						// the announced count".
						int pageCount = intent.getIntExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PAGE_COUNT, 0);
						@SuppressWarnings("unchecked")
						ArrayList<LMBeacon> beaconList = (ArrayList<LMBeacon>)intent.getSerializableExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON_LIST);
						sendBeaconList(pageCount, beaconList);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_INIT_RESULT: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_INIT_RESULT");
						// A missing status reads as 0 and is mapped by InitState.getInitState in
						// sendInitResult.
						int status = intent.getIntExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_STATUS, 0);
						String message = intent.getStringExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_MESSAGE);
						sendInitResult(status, message);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_BLE_STATUS: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_BLE_STATUS");
						BluetoothState state = (BluetoothState) intent.getSerializableExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BLE_STATUS);
						sendBluetoothStatus(state);
						break;
					}
					
					case LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_WATCHDOG_RESPONSE: {
						LMLog.warning("++ INTENT_PROTOCOL_TYPE_WATCHDOG_RESPONSE");
						
						// Only marks the service alive for the watchdog checker started in
						// onServiceConnected. After quit, the manager is null and the response is
						// ignored.
						if (m_watchDogMgr != null) {
							m_watchDogMgr.setServiceAlive(true);
						}
					}
				}
			}
		}
	}
	
}
