/*
 * Runs BLE scanning through either a simulation scanner or a real scanner, chosen by the
 * simulation flag when init runs, so setSimulation must come before init. For the real scanner,
 * startLEScan and restartLEScan pass messages back and forth through a Handler. This repeats a
 * 6000 ms scan followed by a 2000 ms pause until stopLEScan or quit removes both messages. A
 * recorder is created only for the real scanner, and only when debug logging is on during init.
 * m_isRecord tracks whether that recorder is currently recording.
 */
package com.welbera.positioningengine.model;

import android.os.Handler;
import android.os.Message;

import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.model.beaconMgr.LMBeaconRecorder;
import com.welbera.positioningengine.model.beaconMgr.LMBeaconScanner;
import com.welbera.positioningengine.model.beaconMgr.LMBeaconSimulationScanner;

public class LMBeaconMgr {
	private static final int					HANDLER_MESSAGE_START_SCAN	= 0;
    private static final int					HANDLER_MESSAGE_RESTART_SCAN	= 1;
    /**
     * With these values one scan cycle takes 8000 ms: a scan starts at 0, is stopped at 6000 and
     * starts again at 8000.
     */
    private static final int					BEACON_SCAN_TIME			= 6000; 
    private static final int					BEACON_SCAN_INTERVAL		= 2000;
    
	private LMBeaconScanner						m_beaconScanner				= null;
	private LMBeaconSimulationScanner			m_simulationScanner			= null;
	private LMBeaconRecorder					m_beaconRecorder			= null;
	private boolean								m_isSimulation				= false;
	private boolean								m_isRecord					= false;
	private boolean								m_runningSimulation			= false;
    private String                              m_simulationFilePath        = null;
	/**
	 * Created in init with the Looper of the calling thread, so init must run on a thread that has
	 * a Looper, or the Handler constructor throws.
	 */
	private Handler								m_scanHandler				= null;

	public LMBeaconScanner getBeaconScanner() {
		return m_beaconScanner;
	}

	public LMBeaconRecorder getBeaconRecorder() {
		return m_beaconRecorder;
	}

    public String getSimulationFilePath() {
        return m_simulationFilePath;
    }
    
    public void setSimulationFilePath(String filePath) {
        m_simulationFilePath = filePath;
    }
    
	public void setSimulation(boolean isSimulation) {
		m_isSimulation = isSimulation;
	}
	
	public boolean isSimulation() {
		return m_isSimulation;
	}
	
	public boolean isRecord() {
		return m_isRecord;
	}
	
	/**
	 * Each call builds new scanner and Handler objects. The scanner type is fixed by
	 * m_isSimulation at this moment.
	 */
	public void init() {
		LMLog.warning(">> LMBeaconMgr::init()");
		
		if (m_isSimulation) {
			m_simulationScanner = new LMBeaconSimulationScanner();
			m_simulationScanner.init();
		} else {
			m_beaconScanner = new LMBeaconScanner();
			m_beaconScanner.init();
			
			if(LMLog.isDebugMode()){
				m_beaconRecorder = new LMBeaconRecorder();
				m_beaconRecorder.init();				
			}
		}
		
		m_scanHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg != null){
                	if(msg.what == HANDLER_MESSAGE_START_SCAN) {
                		startLEScan();
                	} else if(msg.what == HANDLER_MESSAGE_RESTART_SCAN) {
                		restartLEScan();
                	}
                }
                // Returning false passes the message on to Handler.handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
	}
	
	/**
	 * Queued messages are removed first, so no pending start or restart can run after the scanners
	 * stop. Any exception is logged instead of thrown.
	 */
	public void quit() {
		LMLog.warning(">> LMBeaconMgr::quit()");
		
		try {
	        if (m_scanHandler != null) {
	        	m_scanHandler.removeMessages(HANDLER_MESSAGE_START_SCAN);
	        	m_scanHandler.removeMessages(HANDLER_MESSAGE_RESTART_SCAN);
				m_scanHandler = null;
	        }
	        
			if (m_isSimulation) {
				m_simulationScanner.stopLEScan();
				m_simulationScanner.quit();
			} else {
				if (m_beaconScanner != null) {
					m_beaconScanner.stopLEScan();	
					m_beaconScanner.quit();
					m_beaconScanner = null;					
				}
				if (m_beaconRecorder != null) {
					m_beaconRecorder.quit();					
				}
			}		
		} 
		catch (Exception e) {
			LMLog.error(e);
		}
	}

	public void startLEScan() {
		LMLog.warning(">> LMBeaconMgr::startLEScan()");
		// The simulation starts once per manager, because m_runningSimulation is never reset here.
		// A later call falls into the else branch, where m_beaconScanner is null and restartLEScan
		// ignores the queued restart.
		if (m_isSimulation && !m_runningSimulation) {
			m_runningSimulation = true;
			if (m_simulationScanner != null) {
				m_simulationScanner.startLEScan();
			}
		} else {
			if (m_beaconScanner != null) {
				m_beaconScanner.startLEScan();
			}
			if (m_scanHandler != null) {
				// After 6000 ms restartLEScan stops the scan and queues the next start 2000 ms
				// later. The loop runs until stopLEScan removes both messages.
				m_scanHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_RESTART_SCAN, BEACON_SCAN_TIME);
			}
		}
	}

	/**
	 * In simulation mode this does nothing, and the simulation scanner keeps running until quit.
	 */
	public void stopLEScan() {
		LMLog.warning(">> LMBeaconMgr::stopLEScan()");
		if (!m_isSimulation) {
			if (m_beaconScanner != null) {
				m_beaconScanner.stopLEScan();
			}
			if (m_scanHandler != null) {
				m_scanHandler.removeMessages(HANDLER_MESSAGE_START_SCAN);
				m_scanHandler.removeMessages(HANDLER_MESSAGE_RESTART_SCAN);
			}
		}
	}
	
	/**
	 * Works only when a recorder exists, which means a real scanner with debug mode on at init.
	 * m_isRecord stops a second start while recording is already running.
	 */
	public void startRecording() {
		LMLog.warning(">> LMBeaconMgr::startRecording()");
		if (m_beaconRecorder != null && !m_isRecord) {
			m_isRecord = true;
			m_beaconRecorder.startRecording();
		}
	}

	public void stopRecording() {
		LMLog.warning(">> LMBeaconMgr::stopRecording()");
		if (m_beaconRecorder != null && m_isRecord) {
			m_isRecord = false;
			m_beaconRecorder.stopRecording();
		}
	}

	/**
	 * Forwards to the recorder whenever one exists, whether or not startRecording has been called.
	 */
	public void addRecord(String beaconName, int rssi, long time, String macAddress) {
		if (m_beaconRecorder != null) {
			m_beaconRecorder.addRecord(beaconName, rssi, time, macAddress);
		}
	}
	
	/**
	 * Runs from the Handler 6000 ms after each start. It stops the scan, reports the scanner's
	 * device scan type through NativeHelper, and queues the next start 2000 ms later. For example,
	 * restarts fall at 6000 and 14000 ms and starts at 8000 and 16000 ms.
	 */
	private void restartLEScan() {
		LMLog.warning(">> LMBeaconMgr::restartLEScan()");
		if(!m_isSimulation) {
			if (m_beaconScanner != null) {
				m_beaconScanner.stopLEScan();
				NativeHelper.sendMessage(MessageHelper.MSG_PE_DEVICE_SCAN_TYPE, m_beaconScanner.getDeviceScanType(), 0, "", "", "");
			}
			
			if(m_scanHandler != null) {
				m_scanHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_START_SCAN, BEACON_SCAN_INTERVAL);
			}
		}
	}
}
