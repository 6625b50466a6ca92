/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.bluetooth;

public class Callback {

    public interface ScanCallback {
        void onScanStarted();

        void onScanDevice(BleDevice bleDevice);

        void onScanStopped();

        void onScanFail(ErrorCode errorCode);
    }

    public interface ConnectCallback {
        void onConnecting(BleDevice bleDevice);

        void onConnected(BleDevice bleDevice);

        void onDisconnected(BleDevice bleDevice);

        void onConnectFail(ErrorCode errorCode);
    }
}
