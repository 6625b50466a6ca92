/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice bluetoothDevice;

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
