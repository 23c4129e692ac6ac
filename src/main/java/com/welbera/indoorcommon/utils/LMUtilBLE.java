package com.welbera.indoorcommon.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

public class LMUtilBLE {
    /**
     * Bluetooth 설정 여부를 체크합니다.
     *
     * @return Bluetooth 설정 여부
     */
    public static boolean isBluetoothEnabled() {
        // Null on devices without Bluetooth, which counts as disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bluetooth를 설정합니다.
     *
     * @param onoff setting 값
     */
    public static void turnBluetooth(boolean onoff) {
        // Null on devices without Bluetooth, where there is nothing to switch.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        int state = adapter.getState();
        // TURNING_ON counts as on, so enable() is not repeated while the adapter starts.
        // TURNING_OFF counts as off.
        boolean isOn = (state == BluetoothAdapter.STATE_ON) || (state == BluetoothAdapter.STATE_TURNING_ON);

        if (onoff && !isOn)
            adapter.enable();
        else if (!onoff && isOn)
            adapter.disable();
    }

    /**
     * To check if the hardware supports Bluetooth Low Energy.
     *
     * @return true if devices are support Bluetooth Low Energy, otherwise false.
     */
    public static boolean isSupportBLE() {
        // API level 18 is the first with the BLE APIs. Only the OS level is checked, not the
        // hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            return false;
        }
    }
}
