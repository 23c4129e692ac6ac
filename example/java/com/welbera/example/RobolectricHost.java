package com.welbera.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.welbera.positioningengine.PositioningEngineService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part, done with Robolectric's own API, as Android and the phone would do it: Robolectric
 * does not start a bound service by itself, so this creates PositioningEngineService and hands its
 * binder to bindService, mounts the shared storage (target/sdcard), switches the Bluetooth adapter
 * on, gives the sensor manager an accelerometer and an orientation sensor, delivers BLE
 * advertisements to the scan callbacks that the SDK registered and sensor events to its listeners,
 * and runs the main looper.
 */
public class RobolectricHost {
	private final Application m_app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter m_adapter;
	private final SensorManager m_sensorManager;
	private ServiceController<PositioningEngineService> m_service;

	public RobolectricHost() {
		// the phone's shared storage: mounted, one folder that outlives the app
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(m_app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION);
		m_adapter = m_app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(m_adapter).setEnabled(true);
		m_sensorManager = m_app.getSystemService(SensorManager.class);
		shadowOf(m_sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(m_sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Intent intent = new Intent(m_app, PositioningEngineService.class);
		m_service = Robolectric.buildService(PositioningEngineService.class, intent).create();
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, PositioningEngineService.class),
				m_service.get().onBind(intent));
	}

	public Application getApplication() {
		return m_app;
	}

	public BluetoothAdapter getAdapter() {
		return m_adapter;
	}

	/** One advertisement of the named beacon device with this MAC, to every scan running now. */
	public void advertise(String mac, int rssi) {
		BluetoothDevice device = m_adapter.getRemoteDevice(mac);
		shadowOf(device).setName("beacon");
		ScanResult result = new ScanResult(device, null, rssi, 0);
		if (null != m_adapter.getBluetoothLeScanner()) {
			for (ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(m_adapter.getBluetoothLeScanner()).getScanCallbacks())) {
				callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	/** A broadcast from the system's Bluetooth service, which holds none of the app's permissions. */
	public void bluetoothBroadcast(Intent intent) throws Exception {
		PackageInfo bluetooth = new PackageInfo();
		bluetooth.packageName = "com.android.bluetooth";
		shadowOf(m_app.getPackageManager()).installPackage(bluetooth);
		m_app.createPackageContext(bluetooth.packageName, 0).sendBroadcast(intent);
	}

	/** One reading of the accelerometer or the orientation sensor. */
	public void sensor(int type, float... values) {
		Sensor sensor = m_sensorManager.getDefaultSensor(type);
		shadowOf(m_sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	/** Runs what the main looper has due now. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper's clock, running what falls due. */
	public void idleFor(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/** Runs the main looper until the condition holds, for background threads at most timeout ms of real time. */
	public boolean waitFor(BooleanSupplier condition, long timeout) {
		// counted in sleeps of 10 ms of real time; the main looper's clock does not move here
		for (long waited = 0; waited < timeout; waited += 10) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return condition.getAsBoolean();
	}

	/** As Android does when the last client has gone: unbind and destroy the service. */
	public void stop() {
		if (null != m_service) {
			m_service.unbind().destroy();
			m_service = null;
		}
		idle();
	}
}
