package com.belnodex.platform.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads Bluetooth feature flags once at construction; the enabled state is read on each call.
 */
public class BluetoothSupport {
    /**
     * non tutti i dispositivi dispongono di bluetooth
     */
    private boolean hasBluetooth;
    /**
     * non tutti i dispositivi dispongono di bluetooth a bassa energia
     */
    private boolean hasBluetoothLe;
    /**
     * anche se il dispositivo dispone di bluetooth, il bluetooth può essere disattivato
     */
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private PackageManager packageManager;
    public BluetoothSupport( Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        hasBluetooth = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        hasBluetoothLe = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    public boolean isBluetoothLeSupported() {
        return this.hasBluetoothLe;
    }

    public boolean isBluetoothSupported() {
        return this.hasBluetooth;
    }

    public boolean isBluetoothEnabled() {
        // The support check comes first; a device without Bluetooth may have no default adapter.
        if (this.isBluetoothSupported() && bluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }
}
