/*
 * Scans for Bluetooth LE advertisers and forwards each sighting to native code. Below Lollipop the
 * class itself receives results through the legacy onLeScan callback; from Lollipop on, init
 * builds a low-latency ScanCallback for BluetoothLeScanner. Both paths ignore devices without a
 * name. A device named "RECO" is reported by a serial read from its advertising bytes, and any
 * other device by its MAC address. sendScanData then records the sighting through LMBeaconMgr if
 * recording is on, remembers the name for getDeviceScanType, and sends a name/rssi/timestamp/mac
 * string. init must run before the other methods.
 */
package com.welbera.positioningengine.model.beaconMgr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.welbera.indoorcommon.jni.NativeHelper;
import com.welbera.indoorcommon.message.MessageHelper;
import com.welbera.indoorcommon.model.LMConfigMgr;
import com.welbera.indoorcommon.trace.LMLog;
import com.welbera.positioningengine.PositioningEngineService;
import com.welbera.positioningengine.model.LMBeaconMgr;

import java.util.ArrayList;
import java.util.List;

public class LMBeaconScanner implements BluetoothAdapter.LeScanCallback
{
	/**
	 * Return values of getDeviceScanType: 0 when no name repeated, 1 when some name did.
	 */
	private static final int DEVICE_SCAN_TYPE_ONCE = 0;
	private static final int DEVICE_SCAN_TYPE_REPEAT = DEVICE_SCAN_TYPE_ONCE + 1;
	private BluetoothAdapter m_bluetoothAdapter = null;	
	private BluetoothLeScanner m_bluetoothLEScanner = null;
	private ScanCallback m_scanCallback = null;
	private ScanSettings m_settings = null;
	/**
	 * Names sent since the last startLEScan, duplicates kept, so getDeviceScanType can look for
	 * repeats.
	 */
	private ArrayList<String> m_alName = null;
	
	public void init()
	{
		LMLog.warning(">> LMBeaconScanner::init()");

		m_alName = new ArrayList<String>();
		final BluetoothManager bluetoothManager = (BluetoothManager) LMConfigMgr.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		m_bluetoothAdapter = bluetoothManager.getAdapter();
		// On older releases only the adapter is kept; the scanner, settings and callback stay null
		// because the legacy path does not use them.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			if(m_bluetoothAdapter!=null)
			{
				m_bluetoothLEScanner = m_bluetoothAdapter.getBluetoothLeScanner();
				m_settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(); 
			}

			m_scanCallback = new ScanCallback()
			{
				@Override
				public void onScanResult(int callbackType, ScanResult result)
				{	// android SDK >= 5.0 will be through here.
					if(null != result)
					{
						BluetoothDevice device = result.getDevice();
						if(device == null || device.getName() == null)
						{
							return;
						}
						// The reported name is the serial; an empty serial from a short record is
						// dropped by sendScanData.
						if(device.getName().equals("RECO"))
						{	// reco beacon
							String serial = getRECOBeaconName(result.getScanRecord().getBytes());
							sendScanData(serial, result.getRssi(), device.getAddress());
						}
						else
						{	// for all beacon
							sendScanData(device.getAddress(), result.getRssi(), device.getAddress());
						}
					}
				}
				
				@Override
				public void onBatchScanResults(List<ScanResult> results)
				{
					LMLog.warning(">> LMBeaconScanner::onBatchScanResults()");
				}
				
				@Override
				public void onScanFailed(int errorCode)
				{
					LMLog.warning(">> LMBeaconScanner::onScanFailed()");
					String msg = "";
					switch(errorCode)
					{
						case SCAN_FAILED_FEATURE_UNSUPPORTED:
						{
							msg = "SCAN_FAILED_FEATURE_UNSUPPORTED";
						}
						break;
						case SCAN_FAILED_ALREADY_STARTED:
						{
							msg = "SCAN_FAILED_ALREADY_STARTED";
						}
						break;
						case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
						{
							msg = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
						}
						break;
						case SCAN_FAILED_INTERNAL_ERROR:
						{
							msg = "SCAN_FAILED_INTERNAL_ERROR";
						}
						break;
					}
					LMLog.warning("++ error msg = " + msg);
				}
			};
		}
	}
	public void quit()
	{
		LMLog.warning(">> LMBeaconScanner::quit()");
		m_bluetoothAdapter = null;
		m_bluetoothLEScanner = null;
		m_scanCallback = null;
		m_alName.clear();
	}
	public void startLEScan()
	{
		LMLog.warning(">> LMBeaconScanner::startLEScan()");
		try
		{
			// Clearing here restarts repeat detection for each scan session.
			m_alName.clear();
			if(m_bluetoothAdapter!=null && m_bluetoothAdapter.isEnabled()==true)
			{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				{
					m_bluetoothAdapter.startLeScan(this);
				}
				else
				{
					// For Android SDK >= 5.0
					if(m_bluetoothLEScanner == null){
						m_bluetoothLEScanner = m_bluetoothAdapter.getBluetoothLeScanner();
					}
					if(m_bluetoothLEScanner!=null)
					{
						// A null filter list reports every advertiser; the same m_scanCallback
						// instance is what stopLEScan passes to stopScan.
						m_bluetoothLEScanner.startScan(null, m_settings, m_scanCallback);
					}
				}
			}
			else
			{
				LMLog.warning("++ start fail(bluetoothAdapter null or disabled)");
			}
		}catch(Exception e){
			// Any exception, such as one from an unavailable adapter, is logged instead of
			// reaching the caller.
			LMLog.error("-- Exception=%s",e.getMessage());
		}
	}
	
	
	public void stopLEScan()
	{
		LMLog.warning(">> LMBeaconScanner::stopLeScan()");
		try
		{
			if(m_bluetoothAdapter!=null)
			{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				{
					m_bluetoothAdapter.stopLeScan(this);
				}
				else
				{
					// For Android SDK >= 5.0
					if(m_bluetoothLEScanner == null){
						m_bluetoothLEScanner = m_bluetoothAdapter.getBluetoothLeScanner();
					}
					if(m_bluetoothLEScanner!=null)
					{
						m_bluetoothLEScanner.stopScan(m_scanCallback);
					}
				}
			}
			else
			{
				LMLog.warning("++ bluetoothAdapter is null");
			}
		}catch(Exception e){
			LMLog.error("-- Exception=%s",e.getMessage());
		}
	}
	
	// returns DEVICE_SCAN_TYPE_REPEAT if any name was scanned more than once
	public int getDeviceScanType()
	{
		LMLog.warning(">> LMBeaconScanner::getDeviceScanType()");
		
		int nType = DEVICE_SCAN_TYPE_ONCE;
		// Each name is compared with every entry, itself included, case-insensitively, so a count
		// above one means a repeat; the cost is quadratic in the list length. Example:
		// ["A","b","a"] counts 2 for "A" and returns REPEAT.
		if(m_alName != null && m_alName.size() > 0){
			String name;
			int nCount;
			for(int i = 0; i < m_alName.size(); i++)
			{
				nCount = 0;
				name = m_alName.get(i);
				for(int j = 0; j < m_alName.size(); j++)
				{
					if(name.equalsIgnoreCase(m_alName.get(j)))
					{
						++nCount;
					}
				}
				if(nCount > 1)
				{
					nType = DEVICE_SCAN_TYPE_REPEAT;
					break;
				}
			}
		}
		return nType;
	}
	
	private void sendScanData(String name, int rssi, String address)
	{
		// Drops null or empty names, which is what a too-short RECO record produces.
		if(name == null || name.length() < 1){
			return;
		}
		// format:	name/rssi/timestamp/macAddress
		long lCurrentTime = System.currentTimeMillis();
		
		LMBeaconMgr objBeaconMgr = PositioningEngineService.getBeaconMgr();
		if(objBeaconMgr!=null)
		{
			// record beacon data
			if (objBeaconMgr.isRecord() == true){
				objBeaconMgr.addRecord(name, rssi, lCurrentTime, address);
			}
		}
		
		if(m_alName != null)
		{
			m_alName.add(name);
		}
		// Example: name "1234", rssi -70, time T and MAC M give "1234/-70/T/M".
		String data = String.format("%s/%d/%d/%s", name, rssi, lCurrentTime, address);
		
		// send scan data to jni.
		NativeHelper.sendMessage(MessageHelper.MSG_PE_BEACON_RECEIVE, 0, 0, data, "", "");
	}
	
	private String getRECOBeaconName(byte serial[])
	{	// ex: reco beacon index = 42, 43, 44, 45. xor 0x4B424B42.
		final int SERIAL_POS = 42;
		// At least 46 bytes are needed so that index 45 exists; shorter records yield "".
		if(serial.length < (SERIAL_POS + 4))
		{
			return "";
		}
		// Reads the bytes as a little-endian int with byte 45 as the high byte. If bytes 42..45
		// are 0x42, 0x4B, 0x42, 0x4B, the value equals the mask and the result is "0". The int is
		// signed, so the serial may be negative.
		int beacon_sn = (serial[SERIAL_POS + 3] & 0xFF) << 24 |
				        (serial[SERIAL_POS + 2] & 0xFF) << 16 |
				        (serial[SERIAL_POS + 1] & 0xFF) << 8 |
				        (serial[SERIAL_POS + 0] & 0xFF);
		beacon_sn = beacon_sn ^ 0x4B424B42;
		return Integer.toString(beacon_sn);
	}
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{	// android SDK >=4.3 & SDK < 5.0 will be through here.
		if(device != null && device.getName() != null)
		{
			if(device.getName().equals("RECO"))
			{	// reco beacon
				String serial = getRECOBeaconName(scanRecord);
				sendScanData(serial, rssi, device.getAddress());
			}
			else
			{	// for all beacon
				sendScanData(device.getAddress(), rssi, device.getAddress());
			}
		}
	}

}
