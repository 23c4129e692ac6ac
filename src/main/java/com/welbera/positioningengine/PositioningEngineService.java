/*
 * Runs the positioning engine as a bound service: a client sends numbered commands through a
 * Messenger, and ServiceBindHandler turns each one into a call on a manager or a message to the
 * native engine through NativeHelper. Results come back from native code in onNativeReceive and go
 * out to clients as permission-protected broadcasts, each tagged with a protocol type. init()
 * creates the managers, records the positioning settings and asks native code to initialize. Those
 * settings are pushed to native code only once MSG_PE_INIT_RESULT arrives. ServiceInitState and
 * the stored init result decide whether a later init message starts over, waits or just repeats
 * the last result.
 */
package com.welbera.positioningengine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.welbera.indoorcommon.consts.LMEnum;
import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.model.beaconMgr.LMBeacon;
import com.welbera.indoorcommon.model.configMgr.LMConfig;
import com.welbera.indoorcommon.model.positionMgr.LMPosition;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.consts.LMPositioningConsts;
import com.welbera.positioningengine.jni.PositioningEngineJniHelper;
import com.welbera.positioningengine.model.LMBeaconMgr;
import com.welbera.positioningengine.model.LMBroadcastReceiverMgr;
import com.welbera.positioningengine.model.LMCheckInLogMgr;
import com.welbera.positioningengine.model.LMSensorMgr;
import com.welbera.positioningengine.model.LMWatchDogMgr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositioningEngineService extends Service implements NativeHelper.INativeListener
{
    /**
     * Shared preference key for the beacon simulation file; a non-empty value puts init() into
     * simulation mode.
     */
    public static final String PREFERENCE_KEY_SIMULATION_FILE_PATH      = "positioning_simulator_file_path";
    /**
     * Read only when simulation mode is on; it gives the accelerometer simulation file path for
     * the sensor manager.
     */
    public static final String PREFERENCE_KEY_SIMULATION_ACC_FILE_PATH  = "sensor_simulator_acc_file_path";
    /**
     * Read only when simulation mode is on; it gives the direction simulation file path for the
     * sensor manager.
     */
    public static final String PREFERENCE_KEY_SIMULATION_DIR_FILE_PATH  = "sensor_simulator_dir_file_path";
    /**
     * Its binder is what onBind returns, so every client command reaches ServiceBindHandler. The
     * handler is built during field initialization on the thread creating the service, so commands
     * run one at a time on that thread's looper.
     */
    private final Messenger mMessenger = new Messenger(new ServiceBindHandler());


    /**
     * Set in onCreate and again in init(), and cleared in quit(). While it is null,
     * POSITIONING_MESSAGE_NAVI_POSITION is dropped.
     */
    private static PositioningEngineService m_this     = null;
    /**
     * The manager fields are static so that other classes can reach them through the getters
     * below. They stay null until the first init(); quit() calls quit() on each manager but leaves
     * the reference in place.
     */
    private static LMBroadcastReceiverMgr   m_broadcastMgr      = null;
    private static LMWatchDogMgr            m_watchDogMgr       = null;
    private static LMBeaconMgr              m_beaconMgr         = null;    // Beacon manager instance
    private static LMSensorMgr              m_sensorMgr         = null;    // Sensor manager instance
    private static LMCheckInLogMgr          m_checkInLogMgr     = null;
    /**
     * Empty until onCreate builds it, and then passed with every sendBroadcast from this service.
     */
    private String                          m_broadcastPermission       = "";
    /**
     * Taken from the INIT_SERVICE bundle. When true, the native init result is broadcast to the
     * client; when false, the result starts the engine directly.
     */
    private boolean                         m_notifyInitCallback        = false;
    /**
     * Moves INIT_NONE to INIT_PROCESS when init() starts, to INIT_FINISH when the native init
     * result arrives, and back to INIT_NONE when quit() releases the managers.
     */
    private ServiceInitState                m_serviceInitState = ServiceInitState.INIT_NONE;
    /**
     * Native init status from the last MSG_PE_INIT_RESULT, -1 before any result. init() compares
     * it with SUCCESS_INIT to decide whether a finished init must be run again.
     */
    private int                             m_initState = -1;
    /**
     * Message that came with the last native init result; it is repeated to clients that ask for
     * init again after a successful init.
     */
    private String                          m_initMessage = "";

    private enum ServiceInitState
    {
        INIT_NONE,
        INIT_PROCESS,
        INIT_FINISH,
    }


    public  static PositioningEngineService getThis()         { return m_this;  }
    public  static LMBroadcastReceiverMgr   getBroadcastMgr() { return m_broadcastMgr;  }
    public  static LMWatchDogMgr            getWatchDogMgr()  { return m_watchDogMgr;  }
    public  static LMBeaconMgr              getBeaconMgr()    { return m_beaconMgr; }        // Get the beaconManager instance
    public  static LMSensorMgr              getSensorMgr()    { return m_sensorMgr; }        // Get the sensorManager instance
    public  static LMCheckInLogMgr          getCheckInLogMgr(){ return m_checkInLogMgr; }

    // JNI library init
    static
    {
        // Runs once when the class loads, before any service instance exists, so the JNI helpers
        // can be called from init() onward; a load failure surfaces as an error during class
        // initialization.
        System.loadLibrary("LimeIndoorSdk");
    }


    @Override
    public void onCreate()
    {
        LMLog.warning(">> PositioningEngineService::onCreate()");

        m_this = this;
        // Every broadcast from this service is sent with this permission, so only receivers
        // holding "<package>.WELBERA_POSITIONING_PERMISSION" get it.
        m_broadcastPermission = new StringBuilder(getApplicationContext().getPackageName()).append(LMBroadcastReceiverMgr.BROADCAST_RECEIVER_PERMISSION).toString();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LMLog.warning(">> PositioningEngineService::onStartCommand()");
        // Keeps the default start behaviour of Service; this service does its work through
        // binding, not through start intents.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LMLog.warning(">> PositioningEngineService::onBind()");
        // Clients talk to the service only through this Messenger binder; there is no AIDL
        // interface.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        LMLog.warning(">> PositioningEngineService::onUnbind()");
        // Unbinding tears everything down in order: stop scanning and sensors, tell native code to
        // quit, then release the managers. Any exception is logged so that unbinding still
        // completes.
        try
        {
            stopEngine();
            quitEngine();
            quit();
        }
        catch (Exception e)
        {
            LMLog.error("-- [ERROR] onUnbind()");
        }

        return super.onUnbind(intent);
    }

    /**
     * Reads each command's arguments from the Bundle in msg.obj. Every case except START_SCAN,
     * STOP_SCAN, QUIT and WATCHDOG_KICK casts msg.obj to a Bundle, so those commands must carry
     * one.
     */
    class ServiceBindHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            LMLog.warning(">> ServiceBindHandler::handleMessage()");
            Bundle bundle = null;

            switch(msg.what)
            {
                case LMPositioningConsts.POSITIONING_MESSAGE_INIT_SERVICE:
                {
                    bundle = (Bundle) msg.obj;
                    // The config arrives as a JSON string under BUNDLE_KEY_CONFIG and is parsed
                    // before debug mode or any other setting is applied.
                    LMConfig config = LMConfig.readJson(bundle.getString(LMPositioningConsts.BUNDLE_KEY_CONFIG));
                    boolean debugMode = bundle.getBoolean(LMPositioningConsts.BUNDLE_KEY_DEBUG, false);
                    LMLog.setDebugMode(debugMode);
                    // A missing interval or re-check-in time becomes -1 and is stored unchanged as
                    // a positioning setting.
                    int interval = bundle.getInt(LMPositioningConsts.BUNDLE_KEY_INTERVAL, -1);
                    int reCheckInTime = bundle.getInt(LMPositioningConsts.BUNDLE_KEY_RE_CHECKIN_TIME, -1);
                    boolean periodical = bundle.getBoolean(LMPositioningConsts.BUNDLE_KEY_PERIODICAL, false);
                    boolean containAllBeacon = bundle.getBoolean(LMPositioningConsts.BUNDLE_KEY_CONTAIN_ALL, false);
                    m_notifyInitCallback = bundle.getBoolean(LMPositioningConsts.BUNDLE_KEY_NOTI_INIT_CALLBACK, false);
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_INIT_SERVICE");

                    // The clear interval is always -1 from this handler; init() keeps it in
                    // m_clearInterval for the native property call.
                    init(config, debugMode, interval, -1, periodical, containAllBeacon,reCheckInTime);
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_START_SCAN:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_START_SCAN");
                    // Scanning can be started before init; each manager call is guarded, so only
                    // the native start message is sent in that case.
                    startEngine();
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_STOP_SCAN:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_STOP_SCAN");
                    stopEngine();
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_QUIT:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_QUIT");
                    // Tells only the native engine to quit. The managers stay alive until onUnbind
                    // or stopService calls quit().
                    quitEngine();
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_WATCHDOG_KICK:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_WATCHDOG_KICK");
                    watchDogKick();
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_DEBUG:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_DEBUG");
                    bundle = (Bundle)msg.obj;
                    boolean debugMode = bundle.getBoolean(LMPositioningConsts.BUNDLE_KEY_DEBUG, false);
                    setDebugMode(debugMode);
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_REQ_BEACON_LIST:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_REQ_BEACON_LIST");
                    bundle = (Bundle)msg.obj;
                    ArrayList<String> alFloorID = bundle.getStringArrayList(LMPositioningConsts.BUNDLE_KEY_SCENE_ID_LIST);
                    // A null or empty floor list is sent as an empty string; see requestBeaconList
                    // for how several ids are joined.
                    requestBeaconList(alFloorID);
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_NOTI_INTERVAL:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_NOTI_INTERVAL");
                    bundle = (Bundle)msg.obj;
                    int interval = bundle.getInt(LMPositioningConsts.BUNDLE_KEY_INTERVAL, -1);
                    // The interval is in milliseconds and defaults to -1 when the bundle lacks it.
                    setPositionNotifyInterval(interval);
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_NAVI_POSITION:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_NAVI_POSITION");
                    bundle = (Bundle)msg.obj;
                    LMPosition position = (LMPosition)bundle.getSerializable(LMPositioningConsts.BUNDLE_KEY_NAVI_POSITION);
                    // A navigation position is forwarded only while the service instance is
                    // registered, that is after onCreate or init and before quit().
                    if (m_this != null)
                    {
                        setNavigationPosition(position);
                    }
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_RE_CHECKIN_TIME:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_RE_CHECKIN_TIME");
                    bundle = (Bundle)msg.obj;
                    int time = bundle.getInt(LMPositioningConsts.BUNDLE_KEY_RE_CHECKIN_TIME, -1);
                    // Missing time becomes -1 and is still forwarded to native code.
                    setReCheckInTime(time);
                    break;
                }
                case LMPositioningConsts.POSITIONING_MESSAGE_REQUEST_CHECKIN:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_REQUEST_CHECKIN");
                    bundle = (Bundle)msg.obj;
                    String beaconName = bundle.getString(LMPositioningConsts.BUNDLE_KEY_REQUEST_CHECKIN);
                    // An empty or missing beacon name is dropped inside requestCheckIn.
                    requestCheckIn(beaconName);
                    break;
                }

                case LMPositioningConsts.POSITIONING_MESSAGE_ADD_BEACON_LIST:
                {
                    LMLog.warning("++ msg.what = POSITIONING_MESSAGE_ADD_BEACON_LIST");
                    try
                    {
                        bundle = (Bundle)msg.obj;
                        String strBundle = bundle.getString(LMPositioningConsts.BUNDLE_KEY_ADD_BEACON_LIST);
                        // Expects a JSON object with a "beaconList" array of beacon objects. A
                        // missing key or an empty array sends nothing to native code.
                        JSONObject json = new JSONObject(strBundle);
                        if (json.has("beaconList"))
                        {
                            ArrayList<LMBeacon> beaconList = new ArrayList<LMBeacon>();
                            JSONArray array = json.getJSONArray("beaconList");
                            if (array.length() > 0)
                            {
                                for (int i=0; i<array.length(); i++)
                                {
                                    // A parse failure on any element throws out of the loop before
                                    // addBeaconList runs, so a single bad entry means no beacons
                                    // from this message are added.
                                    beaconList.add(LMBeacon.readJson(array.getJSONObject(i).toString()));
                                }
                                addBeaconList(beaconList);
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON is only printed; the client gets no error reply.
                        e.printStackTrace();
                    }
                    break;
                }

                default:
                    // Unknown command codes fall through to Handler's default handling and are
                    // otherwise ignored.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Called only from the INIT_SERVICE command. It sets up the managers in a fixed order, stores
     * the positioning settings for the init-result callback and ends by asking native code to
     * initialize.
     */
    private void init(LMConfig config, boolean debugMode, int interval, int clearInterval, boolean periodical, boolean containAllBeacon, int reCheckInTime)
    {
        LMLog.warning(">> PositioningEngineService::init()");
        LMLog.warning(String.format("++ debugMode = %s", (debugMode == true) ? "true" : "false"));
        LMLog.warning(new StringBuilder("++ config = ").append(config.toString()).toString());
        LMLog.warning(new StringBuilder("++ notify interval = ").append(interval).toString());
        LMLog.warning(new StringBuilder("++ periodical = ").append(periodical).toString());
        LMLog.warning(new StringBuilder("++ containAllBeacon = ").append(containAllBeacon).toString());
        // A finished but failed init is started again; otherwise the state is reported or awaited
        if (m_serviceInitState != ServiceInitState.INIT_NONE
                && (m_serviceInitState != ServiceInitState.INIT_FINISH || LMEnum.InitState.getInitState(m_initState) == LMEnum.InitState.SUCCESS_INIT))
        {
            if (m_serviceInitState == ServiceInitState.INIT_FINISH)
            {
                LMLog.warning("++ service init already finish ( notify init result )");
                // The repeated result uses the same extras as
                // broadcastInitResultToPositionningStub, so the client cannot tell a repeat from a
                // fresh result.
                Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
                intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_INIT_RESULT);
                intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_STATUS, m_initState);
                intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_MESSAGE, m_initMessage);
                this.sendBroadcast(intent, m_broadcastPermission);
            }
            else
            {
                LMLog.warning("-- return ( init is running wait finish init process )");
            }

            return;
        }

        LMLog.warning("++ service not init ( start init process )");

        // A retry after a failed init first releases the managers of that init.
        if (m_serviceInitState == ServiceInitState.INIT_FINISH)
        {
            quit();
        }
        // quit() clears m_this, and a client that binds again to a service still running comes
        // here without onCreate().
        m_this = this;

        // Set before any manager work, so a second INIT_SERVICE arriving before the native result
        // only logs and returns.
        m_serviceInitState = ServiceInitState.INIT_PROCESS;

        // Setup the config
        LMConfigMgr.getInstance().setConfig(config);
        // The config and context go into the shared config singleton before any manager is created
        // or initialized.
        LMConfigMgr.getInstance().setContext(this);

        // Create the beacon Object
        m_beaconMgr = new LMBeaconMgr();

        // MODE_MULTI_PROCESS lets this service read values another process wrote to the same
        // preference file.
        SharedPreferences pref = getSharedPreferences(PositioningEngine.SHARED_PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        String filePath = pref.getString(PREFERENCE_KEY_SIMULATION_FILE_PATH, "");
        // Example: an empty path gives live scanning with m_realPosition true; "/sdcard/x.log"
        // gives simulation from that file with m_realPosition false, and m_realPosition is later
        // sent to native code.
        if (TextUtils.isEmpty(filePath) == true)
        {
            m_beaconMgr.setSimulation(false);
            m_realPosition = true;
        }
        else
        {
            m_beaconMgr.setSimulation(true);
            m_beaconMgr.setSimulationFilePath(filePath);
            m_realPosition = false;
        }
        
        // Init Beacon Manager
        m_beaconMgr.init();

        // Create and init the Broadcaster Manager
        m_broadcastMgr = new LMBroadcastReceiverMgr();
        m_broadcastMgr.init();

        // Create and init the Watch dog Manager
        m_watchDogMgr = new LMWatchDogMgr();
        m_watchDogMgr.init();

        // Start the watch dog checker
        m_watchDogMgr.startServiceWatchDogChecker();

        // Get the Sensor Manager
        m_sensorMgr = LMSensorMgr.getInstance();

        LMLog.warning(new StringBuilder("++ m_beaconMgr.isSimulation() = ").append(m_beaconMgr.isSimulation()).toString());

        // Sensor simulation paths are read only in beacon simulation mode; an empty value is
        // passed through as it is.
        if (m_beaconMgr.isSimulation())
        {
            String fileAccPath = pref.getString(PREFERENCE_KEY_SIMULATION_ACC_FILE_PATH, "");
            String fileDirPath = pref.getString(PREFERENCE_KEY_SIMULATION_DIR_FILE_PATH, "");

            m_sensorMgr.setAccSimulationFilePath(fileAccPath);
            m_sensorMgr.setDirSimulationFilePath(fileDirPath);

            LMLog.warning(new StringBuilder("++ fileAccPath = ").append(fileAccPath).toString());
            LMLog.warning(new StringBuilder("++ fileDirPath = ").append(fileDirPath).toString());
        }

        m_sensorMgr.init();

        // Create and init the check-in log manager
        m_checkInLogMgr = new LMCheckInLogMgr();
        m_checkInLogMgr.init(this);

        // Add native listener
        NativeHelper.addListener(this);

        // Positioning settings
        m_interval = interval;
        m_clearInterval = clearInterval;
        m_periodical = periodical;
        m_containAllBeacon = containAllBeacon;
        m_reCheckInTime = reCheckInTime;
        
        // Init the positioning engine
        this.initEngine(config, debugMode);
    }

    /**
     * Shared by onUnbind, stopService and a retried init(). Each manager is null-checked, so it
     * can run before any init has happened.
     */
    private void quit()
    {
        LMLog.warning(">> PositioningEngineService::quit()");

        LMConfig config = LMConfigMgr.getInstance().getConfig();

        // The check-in log is sent on its own thread only when the current config enables it; a
        // null config skips the upload.
        if (config != null && config.isEnableCheckInLog() == true)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    LMCheckInLogMgr.sendCheckInLog(PositioningEngineService.this);
                }
            }).start();
        }

        if (m_beaconMgr != null)
        {
            m_beaconMgr.quit();
        }

        if (m_broadcastMgr != null)
        {
            m_broadcastMgr.quit();
        }

        if (m_watchDogMgr != null)
        {
            m_watchDogMgr.quit();
        }

        if (m_sensorMgr != null)
        {
            m_sensorMgr.quit();
        }

        if (m_checkInLogMgr != null)
        {
            m_checkInLogMgr.quit();
        }

        // After this, native callbacks no longer reach this service.
        NativeHelper.removeListener(this);

        m_this = null;
        // The managers are gone, so the next init message starts a new init.
        m_serviceInitState = ServiceInitState.INIT_NONE;
    }

    @Override
    public void onDestroy()
    {
        LMLog.warning(">> PositioningEngineService::onDestroy()");
        super.onDestroy();
    }

    /**
     * Full shutdown that the service can trigger itself: native quit, manager release, then
     * stopSelf.
     */
    public void stopService()
    {
        LMLog.warning(">> PositioningEngineService::stopService()");
        quitEngine();
        quit();
        stopSelf();
    }

    /**
     * Picks the native entry point by config: with getUseBeaconList the configured beacons go
     * along as an array, otherwise only the config JSON and debug flag are passed.
     */
    public void initEngine(LMConfig config, boolean debugMode)
    {
        LMLog.warning(">> PositioningEngineService::initEngine()");
        if (config.getUseBeaconList())
        {
            Log.e("test", "conf9ig = " + config.getBeaconList().toString());
            Log.e("test", "conf9ig = " + config.getBeaconList().toArray());
            PositioningEngineJniHelper.initializeWithBeaconList(getApplicationContext(), config.toJson(), debugMode, config.getBeaconList().toArray());
        }
        else
        {
            PositioningEngineJniHelper.initialize(getApplicationContext(), config.toJson(), debugMode);
        }

    }

    /**
     * Starts local data sources first (sensors, then BLE scan and recording) and then tells native
     * code to start. The same method runs automatically after a native init result when
     * m_notifyInitCallback is false.
     */
    public void startEngine()
    {
        LMLog.warning(">> PositioningEngineService::startEngine()");

        // Start sensor manager
        if (m_sensorMgr != null)
        {
            m_sensorMgr.start();
        }

        // Start Beacon manager scanning
        if (m_beaconMgr != null)
        {
            m_beaconMgr.startLEScan();
            m_beaconMgr.startRecording();
        }

        NativeHelper.sendMessage(MessageHelper.MSG_PE_START, 0, 0, "", "", "");
    }

    /**
     * Mirrors startEngine in the same order, ending with the native stop message. It is null-safe,
     * so onUnbind can call it before init.
     */
    public void stopEngine()
    {
        LMLog.warning(">> PositioningEngineService::stopEngine()");

        // Stop sensor manager
        if (m_sensorMgr != null)
        {
            m_sensorMgr.stop();
        }

        // Stop Beacon manager scanning
        if (m_beaconMgr != null)
        {
            m_beaconMgr.stopLEScan();
            m_beaconMgr.stopRecording();
        }

        NativeHelper.sendMessage(MessageHelper.MSG_PE_STOP, 0, 0, "", "", "");
    }

    public void quitEngine()
    {
        LMLog.warning(">> PositioningEngineService::quitEngine()");

        // Only the native side is told to quit; local managers are released separately by quit().
        NativeHelper.sendMessage(MessageHelper.MSG_PE_QUIT, 0, 0, "", "", "");
    }

    /**
     * Sends the Bluetooth state to clients as a serializable extra under protocol type BLE_STATUS.
     */
    public void broadcastBluetoothStatusToPositionningStub(IPositioningInfoListener.BluetoothState state)
    {
        LMLog.warning(">> PositioningEngineService::broadcastBluetoothStatusToPositionningStub()");

        Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_BLE_STATUS);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BLE_STATUS, state);

        this.sendBroadcast(intent, m_broadcastPermission);
    }

    /**
     * Applies debug mode to the Java log right away and passes it to native code as the string
     * "true" or "false".
     */
    private void setDebugMode(boolean bDebug)
    {
        LMLog.warning(">> PositioningEngineService::setDebugMode()");

        LMLog.setDebugMode(bDebug);

        NativeHelper.sendMessage(MessageHelper.MSG_PE_SET_DEBUG_MODE, 0, 0, String.valueOf(bDebug), "", "");
    }

    private void watchDogKick()
    {
        LMLog.warning(">> PositioningEngineService::watchDogKick()");

        // A kick from the client marks the engine alive and is answered with protocol type 7.
        // Before the first init there is no watchdog manager yet.
        if (m_watchDogMgr != null)
        {
            m_watchDogMgr.setEngineAlive(true);
        }

        // The reply is sent even when no watchdog manager exists yet.
        Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_WATCHDOG_RESPONSE);

        this.sendBroadcast(intent, m_broadcastPermission);
    }

    /**
     * Joins floor ids with "/" for the native request. Example: ["A","B","C"] gives "A/B/C", ["A"]
     * gives "A", and null or an empty list gives "".
     */
    private void requestBeaconList(ArrayList<String> alFloorID)
    {
        LMLog.warning(">> PositioningEngineService::requestBeaconList()");

        String floorID = "";
        if (alFloorID != null && alFloorID.size() > 0)
        {
            for (int i = 0; i < alFloorID.size(); i++)
            {
                String id = alFloorID.get(i);

                if (i != 0)
                {
                    floorID = new StringBuilder(floorID).append("/").toString();
                }
                floorID = new StringBuilder(floorID).append(id).toString();
            }
        }

        NativeHelper.sendMessage(MessageHelper.MSG_PE_REQ_ALL_BEACON, 0, 0, floorID, "", "");
    }

    /**
     * The interval goes to native code as the first integer parameter of the message.
     */
    private void setPositionNotifyInterval(int milliseconds)
    {
        LMLog.warning(">> PositioningEngineService::setPositionNotifyInterval()");
        NativeHelper.sendMessage(MessageHelper.MSG_PE_CHANGE_NOTI_INTERVAL, milliseconds, 0, "", "", "");
    }

    /**
     * Serializes the position to JSON for native code; the caller only reaches here after the
     * m_this check.
     */
    private void setNavigationPosition(LMPosition position)
    {
        LMLog.warning(">> PositioningEngineService::setNavigationPosition()");
        String json =  position.toJson();


        NativeHelper.sendMessage(MessageHelper.MSG_PE_NAVI_POSITION, 0, 0, json, "", "");
    }

    private void setReCheckInTime(int time)
    {
        LMLog.warning(">> PositioningEngineService::setReCheckInTime()");
        NativeHelper.sendMessage(MessageHelper.MSG_PE_SET_RE_CHECKIN_TIME, time, 0, "", "", "");
    }

    /**
     * Runs when native code reports its init result. It records status and message and moves the
     * state to INIT_FINISH, which is what lets init() later repeat or retry.
     */
    private void broadcastInitResultToPositionningStub(int status, String message)
    {
        LMLog.warning(">> PositioningEngineService::broadcastInitResultToPositionningStub()");
        m_initState = status;
        m_initMessage = message;
        m_serviceInitState = ServiceInitState.INIT_FINISH;
        
        if (m_notifyInitCallback == true)
        {
            LMLog.warning("++ broadcast init result");
            Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_INIT_RESULT);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_STATUS, status);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_INIT_MESSAGE, message);
    
            this.sendBroadcast(intent, m_broadcastPermission);
        }
        else
        {
            LMLog.warning("++ Start engine instead of broadcast ( service restart )");
            startEngine();
        }
    }

    /**
     * Passes the parsed position as a serializable extra under protocol type POSITION.
     */
    private void broadcastPositionToPositionningStub(LMPosition position)
    {
        LMLog.warning(">> PositioningEngineService::broadcastPositionToPositionningStub()");

        Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_POSITION);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_POSITION, position);

        this.sendBroadcast(intent, m_broadcastPermission);
    }

    /**
     * Check-in and check-out differ only in protocol type; the beacon object is attached either
     * way.
     */
    private void broadcastCheckInToPositionningStub(LMBeacon beacon, boolean bCheckIn)
    {
        LMLog.warning(">> PositioningEngineService::broadcastCheckInToPositionningStub()");

        Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
        if (bCheckIn == true)
        {
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_CHECK_IN);
        }
        else
        {
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_CHECK_OUT);
        }

        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON, beacon);

        this.sendBroadcast(intent, m_broadcastPermission);
    }

    /**
     * The nearby list is forwarded as the raw payload string from native code, without parsing.
     */
    private void broadcastNearByToPositionningStub(String nearbyList)
    {
        LMLog.warning(">> PositioningEngineService::broadcastNearByToPositionningStub()");

        Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_NEAR_BY);
        intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_NEARBY_LIST, nearbyList);

        this.sendBroadcast(intent, m_broadcastPermission);
    }

    /**
     * Splits large lists across several broadcasts. Lists of up to 400 beacons go in one broadcast
     * with page count 1; longer lists are cut into pages of 300.
     */
    private void broadcastBeaconListToPositionningStub(String json)
    {
        LMLog.warning(">> PositioningEngineService::broadcastBeaconListToPositionningStub()");

        ArrayList<LMBeacon> beaconList = parseJsonToBeaconList(json);

        final int maxCount = 300;
        if (beaconList.size() > 400)
        {
            ArrayList<LMBeacon> sendList = null;

            // Ceiling division. Example: 1000 beacons give 3 + 1 = 4 pages of 300, 300, 300 and
            // 100; 401 beacons give 2 pages of 300 and 101.
            int page = beaconList.size() / maxCount + ((beaconList.size() % maxCount == 0) ? 0 : 1);

            int index = 0;
            int off = 0;
            for (int i = 0; i < page; i++)
            {
                if (i == page-1)
                {
                    // The last page takes whatever is left
                    off = beaconList.size() - index;
                }
                else
                {
                    off = maxCount;
                }
                // Copies the range into a new ArrayList so that each intent gets its own list of
                // that page's beacons.
                sendList = new ArrayList<LMBeacon>(beaconList.subList(index, index+off));
                index += off;
                Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
                intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_RES_BEACON_LIST);

                // Only the first broadcast carries the total page count; later pages carry 0, so a
                // receiver learns the count from the first page.
                if (i == 0)
                {
                    intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PAGE_COUNT, page);
                }
                else
                {
                    intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PAGE_COUNT, 0);
                }

                intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON_LIST, sendList);

                this.sendBroadcast(intent, m_broadcastPermission);
            }
        }
        else
        {
            Intent intent = new Intent(LMBroadcastReceiverMgr.BROADCAST_ACTION_POSITION_STUB);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PROTOCOL_TYPE, LMBroadcastReceiverMgr.INTENT_PROTOCOL_TYPE_RES_BEACON_LIST);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_PAGE_COUNT, 1);
            intent.putExtra(LMBroadcastReceiverMgr.INTENT_EXTRA_KEY_BEACON_LIST, beaconList);

            this.sendBroadcast(intent, m_broadcastPermission);
        }
    }

    /**
     * Expects a JSON array of beacon objects. A null or empty string gives an empty list, and a
     * parse error returns the beacons read before the failing element.
     */
    private ArrayList<LMBeacon> parseJsonToBeaconList(String json)
    {
        LMLog.warning(">> PositioningEngineService::parseJsonToBeaconList()");
        ArrayList<LMBeacon> alBeacon = new ArrayList<LMBeacon>();

        if (TextUtils.isEmpty(json) == false)
        {
            try
            {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    LMBeacon beacon = LMBeacon.readJson(jsonArray.get(i).toString());
                    alBeacon.add(beacon);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return alBeacon;
    }

    /**
     * Null or empty names are dropped, so native code never gets an empty check-in request.
     */
    private void requestCheckIn(String beaconName)
    {
        LMLog.warning(">> PositioningEngineService::requestCheckIn()");

        if (TextUtils.isEmpty(beaconName) == false)
        {
            NativeHelper.sendMessage(MessageHelper.MSG_PE_REQUEST_CHECKIN, 0, 0, beaconName, "", "");
        }
    }
    
    private void addBeaconList(ArrayList<LMBeacon> beaconList)
    {
        LMLog.warning(">> PositioningEngineService::addBeaconList()");
        // Goes straight to the JNI helper as an object array, not through a NativeHelper message.
        PositioningEngineJniHelper.addBeaconList(beaconList.toArray());
    }

    /**
     * Positioning settings captured by init(). They are sent to native code only when
     * MSG_PE_INIT_RESULT arrives; -1 and false are the values before any init.
     */
    private boolean m_realPosition = true;
    private int m_interval = -1;
    private int m_clearInterval = -1;
    private int m_reCheckInTime = -1;
    private boolean m_periodical = false;
    private boolean m_containAllBeacon = false;


    @Override
    public int onNativeReceive(int msg, int status, int param2, String payload, String strSender, String strMessage)
    {
        LMLog.warning(">> PositioningEngineService::onNativeReceive()");
        LMLog.warning(String.format("++ msg = %d", msg));

        switch( msg )
        {
            case MessageHelper.MSG_PE_INIT_RESULT:
                // The stored settings are sent to native code before the result is recorded or
                // broadcast. A result that starts the engine therefore finds the settings already
                // in place.
                PositioningEngineJniHelper.setPositioningProperty(m_realPosition, m_interval, m_clearInterval, m_periodical, m_containAllBeacon, m_reCheckInTime);
                broadcastInitResultToPositionningStub(status, payload);
                break;

            case MessageHelper.MSG_PE_SEND_POSITION:
            {
                LMPosition position = LMPosition.readJson(payload);
                broadcastPositionToPositionningStub(position);
            }
            break;

            case MessageHelper.MSG_PE_SEND_CHECKIN_BEACON:
            {
                LMBeacon checkInBeacon = LMBeacon.readJson(payload);
                broadcastCheckInToPositionningStub(checkInBeacon, true);
            }
            break;

            case MessageHelper.MSG_PE_SEND_CHECKOUT_BEACON:
            {
                LMBeacon checkOutBeacon = LMBeacon.readJson(payload);
                broadcastCheckInToPositionningStub(checkOutBeacon, false);
            }
            break;

            case MessageHelper.MSG_PE_SEND_NEAR_BY:
            {
                broadcastNearByToPositionningStub(payload);
            }
            break;

            case MessageHelper.MSG_PE_SEND_ALL_BEACON:
            {
                broadcastBeaconListToPositionningStub(payload);
            }
            break;

            // An init response is only logged; the state change waits for MSG_PE_INIT_RESULT.
            case MessageHelper.MSG_PE_INIT_RESPONSE:
            {
                LMLog.warning("++ PositioningEngine init resoponse");
            }
            break;

            default:
                break;
        }

        // Returns 0 for every message, handled or not.
        return 0;
    }
}
