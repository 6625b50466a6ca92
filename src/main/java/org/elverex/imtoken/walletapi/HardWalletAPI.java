/*
 * Bridges an imKey Bluetooth device to React Native. Scanning, connecting and disconnecting run
 * through the Ble singleton, and each step is reported to JavaScript as a device event. Hex
 * requests from JavaScript go to the native connector library, which calls back into sendApdu to
 * exchange APDUs with the device over BLE. Scan results and connect callbacks fill mBleDevices by
 * Bluetooth address, and mConnections holds only successful connections. ImkeyConnection turns the
 * asynchronous Ble callbacks into blocking calls with a CountDownLatch. initBluetooth initializes
 * the Ble singleton once per module instance.
 */
package org.elverex.imtoken.walletapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.base.Strings;

import im.imkey.imkeylibrary.bluetooth.Ble;
import im.imkey.imkeylibrary.bluetooth.BleDevice;
import im.imkey.imkeylibrary.bluetooth.Callback.ConnectCallback;
import im.imkey.imkeylibrary.bluetooth.Callback.ScanCallback;
import im.imkey.imkeylibrary.bluetooth.ErrorCode;
import im.imkey.imkeylibrary.exception.ImkeyException;
import im.imkey.imkeylibrary.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.elverex.imtoken.MainActivity;
import org.elverex.tokencore.wallet.model.TokenException;

public class HardWalletAPI extends TokenBaseJavaModule implements Sender {

    private static final String EXCEPTION_EOS_ACCOUNT_INVALID = "imkey_eos_account_invalid";
    private static final String EXCEPTION_DEVICE_HAS_CONNECTED = "imkey_has_connected";
    private static final String EXCEPTION_DEVICE_OPERATION_FAILED = "imkey_operation_failed";
    private static final String EXCEPTION_DEVICE_NAME_INVALID = "imkey_device_name_invalid";
    private static final String EXCEPTION_DEVICE_NOT_CONNECTED = "imkey_not_connected";
    /**
     * Set by each constructor call, so getInstance returns the most recently built module, or null
     * before any module exists.
     */
    private static HardWalletAPI sInstance;
    /**
     * Keyed by Bluetooth address. Scan results and onConnected add entries; onDisconnected and
     * most connect failures remove them. connect, disconnect and isImKeyConnected all look devices
     * up here.
     */
    private Map<String, BleDevice> mBleDevices = new HashMap<>();
    /**
     * Holds only connections that reached onConnected, keyed by the device address; onDisconnected
     * and non-duplicate connect failures remove them.
     */
    private Map<String, ImkeyConnection> mConnections = new HashMap<>();
    private ReactContext mReactContext;
    /**
     * Guards Ble initialization so repeated initBluetooth calls only repeat the permission and
     * location checks.
     */
    private boolean isInitialized = false;
    /**
     * Forwards every scan stage to JavaScript as an event; found devices are stored before the
     * event so a later connect with isConnectDirectly false can find them.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanStarted() {
            sendEvent(mReactContext, "imkey_scan_started", sArgumentMapper.createMap());
        }

        @Override
        public void onScanDevice(BleDevice bleDevice) {
            // A device reported twice overwrites its earlier entry, because the address is the
            // key.
            mBleDevices.put(bleDevice.getBluetoothDevice().getAddress(), bleDevice);
            WritableMap map = sArgumentMapper.createMap();
            map.putString("name", bleDevice.getBluetoothDevice().getName());
            map.putString("address", bleDevice.getBluetoothDevice().getAddress());
            sendEvent(mReactContext, "imkey_found", map);
        }

        @Override
        public void onScanStopped() {
            sendEvent(mReactContext, "imkey_scan_finished", sArgumentMapper.createMap());
        }

        @Override
        public void onScanFail(ErrorCode errorCode) {
            WritableMap map = sArgumentMapper.createMap();
            map.putString("error", errorCode.get_desc());
            sendEvent(mReactContext, "imkey_scan_failed", map);
        }
    };

    /**
     * Registers this module with the native connector library, so later APDU requests from that
     * library arrive at sendApdu of the most recently constructed instance.
     */
    public HardWalletAPI(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        sInstance = this;
        ImkeyCoreXJna.INSTANCE.set_callback(this);
    }

    public static HardWalletAPI getInstance() {
        return sInstance;
    }

    /*
     * Interface: Sender
     * */
    @Override
    public String sendApdu(String apdu, int timeout) {
        // Called by the native library through the Sender callback; the APDU hex goes to the Ble
        // singleton with the given timeout and the reply is returned as a string.
        LogUtil.d("set call back sucess");
        ImkeyCoreXJna.INSTANCE.imkey_free_const_string(apdu);

        String apduRes;
        // Any exception becomes a reply string, for example "communication_error_" followed by the
        // message (or "null"), so the failure returns to the native caller as text instead of
        // propagating.
        try {
            apduRes = Ble.getInstance().sendApdu(apdu, timeout);
        } catch (Exception e) {
            apduRes = "communication_error_" + e.getMessage();
        }
        return apduRes;
    }

    /**
     * Emits through RCTDeviceEventEmitter, where JavaScript listeners subscribe by event name.
     */
    private void sendEvent(ReactContext reactContext,
        String eventName,
        ReadableMap params) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    @ReactMethod
    public void initBluetooth(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Only "zh", in any letter case, selects Chinese; every other value falls back to
                // English.
                String locValue = map.getString("locale");
                Locale locale =
                    locValue.equalsIgnoreCase("zh") ? Locale.CHINESE
                        : Locale.ENGLISH;
                // Every later step needs the activity for permissions and Ble initialization, so
                // the call fails early when none exists.
                if (MainActivity.getInstance() == null) {
                    throw new TokenException("Some error happened, Pls restart the APP");
                }
                // Location permission is requested from API 23 (M) on, and Bluetooth permissions
                // additionally from API 31 (S) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MainActivity.getInstance().enableLocationPermission();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    MainActivity.getInstance().enableBluetoothPermission();
                }
                MainActivity.getInstance().checkDeviceLocationPowerOn();
                if (!isInitialized) {
                    Ble.getInstance().initialize(MainActivity.getInstance(), locale);
                    isInitialized = true;
                }
                return sArgumentMapper.createMap();
            }
        }, promise);
    }

    /**
     * Iterates over a snapshot because onDisconnected removes entries from mConnections while the
     * loop runs.
     */
    public void disconnectAllDevices() {
        for (ImkeyConnection connection : new ArrayList<>(mConnections.values())) {
            connection.disconnect();
        }
    }

    @ReactMethod
    public void startScan(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Stops any running scan and disconnects every tracked connection before the new
                // scan starts with the requested timeout.
                int timeout = map.getInt("timeout");
                Ble.getInstance().stopScan();
                for (ImkeyConnection connection : new ArrayList<>(mConnections.values())) {
                    connection.disconnect();
                }
                Ble.getInstance().startScan(timeout, mScanCallback);
                return sArgumentMapper.createMap();
            }
        }, promise);
    }

    @ReactMethod
    public void stopScan(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                Ble.getInstance().stopScan();
                return sArgumentMapper.createMap();
            }
        }, promise);
    }

    @ReactMethod
    public void connect(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Scanning is stopped first, whichever connect path is taken.
                String address = map.getString("imKeyAddress");
                int timeout = map.getInt("timeout");
                Ble.getInstance().stopScan();
                boolean isConnectDirectly;
                // When the key is absent the device is connected directly by address, without
                // needing an earlier scan.
                if (map.hasKey("isConnectDirectly")) {
                    isConnectDirectly = map.getBoolean("isConnectDirectly");
                } else {
                    isConnectDirectly = true;
                }
                ImkeyConnection connection;
                if (isConnectDirectly) {
                    connection = new ImkeyConnection(address, timeout);
                } else {
                    // The scanned path needs a device recorded by mScanCallback; an unknown
                    // address fails before any connect attempt.
                    BleDevice device = mBleDevices.get(address);
                    if (device == null) {
                        throw new TokenException("The devices can't be scanned");
                    }
                    connection = new ImkeyConnection(mBleDevices.get(address), timeout);
                }
                // Blocks until onConnected or onConnectFail releases the latch, and throws on
                // failure.
                connection.connect(isConnectDirectly);
                WritableMap result = sArgumentMapper.createMap();
                // After a successful connect, onConnected has stored the device under its address,
                // so this lookup normally succeeds and supplies the reported name and address.
                BleDevice device = mBleDevices.get(address);
                if (null == device) {
                    throw new TokenException(EXCEPTION_DEVICE_OPERATION_FAILED);
                }
                result.putString("name", device.getBluetoothDevice().getName());
                result.putString("address", device.getBluetoothDevice().getAddress());
                return result;
            }
        }, promise);
    }

    @ReactMethod
    public void disconnect(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                String address = map.getString("imKeyAddress");
                // An address with no tracked connection is a no-op that still resolves with an
                // empty map.
                ImkeyConnection connection = mConnections.get(address);
                if (connection != null) {
                    connection.disconnect();
                }
                return sArgumentMapper.createMap();
            }
        }, promise);
    }

    @ReactMethod
    public void isImKeyConnected(final ReadableMap map, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Resolves false for an address that was never scanned or connected, or was
                // removed after a disconnect or failure; otherwise the system GATT state decides.
                String address = map.getString("imKeyAddress");
                BleDevice device = mBleDevices.get(address);
                return device != null && isBluetoothDeviceConnected(device.getBluetoothDevice());
            }
        }, promise);
    }

    /**
     * Asks the system BluetoothManager for the live GATT connection state instead of trusting the
     * maps; if no manager is available it reports false.
     */
    private boolean isBluetoothDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) mReactContext
            .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    @ReactMethod
    public void callImKeyApi(final String hex, final Promise promise) {
        asyncCall(new Callable() {
            @Override
            public Object call() {
                // Errors come back through a separate last-error channel, so the error is cleared
                // first and read after the call. Without clearing, a stale message from an earlier
                // call would fail this one.
                try {
                    ImkeyCoreXJna imkeyCoreXJna = ImkeyCoreXJna.INSTANCE;
                    //clear last err before call core lib
                    imkeyCoreXJna.imkey_clear_err();
                    String result = imkeyCoreXJna.call_imkey_api(hex);
                    //get last error
                    String rawErr = imkeyCoreXJna.imkey_get_last_err_message();
                    // Both texts are copied out before each native string is passed to
                    // imkey_free_const_string.
                    String err = String.copyValueOf(rawErr.toCharArray());
                    //free last error
                    imkeyCoreXJna.imkey_free_const_string(rawErr);
                    String output = String.copyValueOf(result.toCharArray());
                    //free output
                    imkeyCoreXJna.imkey_free_const_string(result);
                    // A non-empty error message makes the call fail with that message;
                    // ImkeyException raised by the library is rethrown as a TokenException with
                    // the same message.
                    if (!err.isEmpty()) {
                        throw new TokenException(err);
                    }
                    return output;
                } catch (ImkeyException ex) {
                    throw new TokenException(ex.getMessage());
                }
            }
        }, promise);
    }

    @Override
    public String getName() {
        return "HardWalletAPI";
    }

    /**
     * One connection attempt for one address. The latch lets connect and disconnect wait for the
     * matching Ble callback, and errorMessage carries a failure from onConnectFail back to the
     * waiting thread.
     */
    private class ImkeyConnection implements ConnectCallback {

        private String address;
        private int timeout;
        private String errorMessage;
        private CountDownLatch latch;
        private BleDevice bleDevice;

        /**
         * Direct-connect form: only the address is known, so bleDevice stays null and connect must
         * be called with isConnectDirectly true.
         */
        ImkeyConnection(String address, int timeout) {
            this.address = address;
            this.timeout = timeout;
        }

        /**
         * For scanned devices: the device object is supplied, and its address keys the connection.
         */
        public ImkeyConnection(BleDevice bleDevice, int timeout) {
            this.address = bleDevice.getBluetoothDevice().getAddress();
            this.timeout = timeout;
            this.bleDevice = bleDevice;
        }

        void connect(boolean isConnectDirectly) {
            // Each attempt gets a new single-count latch, released by onConnected or
            // onConnectFail.
            latch = new CountDownLatch(1);
            try {
                if (isConnectDirectly) {
                    Ble.getInstance().connectDirectly(address, timeout, this);
                } else {
                    Ble.getInstance().connect(this.bleDevice, timeout, this);
                }
                // Waits with no time limit; an interrupt is reported as an operation failure.
                latch.await();
            } catch (InterruptedException e) {
                throw new TokenException(EXCEPTION_DEVICE_OPERATION_FAILED);
            }
            // errorMessage is filled by onConnectFail before it releases the latch, so the failure
            // is visible here once the wait ends.
            if (!Strings.isNullOrEmpty(errorMessage)) {
                throw new TokenException(errorMessage);
            }
        }

        void disconnect() {
            // Only a known device that the system reports as GATT-connected is disconnected;
            // otherwise the method returns at once.
            BleDevice bleDevice = mBleDevices.get(address);
            if (bleDevice != null && isBluetoothDeviceConnected(bleDevice.getBluetoothDevice())) {
                latch = new CountDownLatch(1);
                Ble.getInstance().disconnect(bleDevice);
                try {
                    // Waits up to 30 seconds for onDisconnected; a timeout or interrupt falls
                    // through without an error of its own.
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                if (!Strings.isNullOrEmpty(errorMessage)) {
                    throw new TokenException(errorMessage);
                }
            }
        }

        @Override
        public void onConnected(BleDevice bleDevice) {
            WritableMap map = sArgumentMapper.createMap();
            String address = bleDevice.getBluetoothDevice().getAddress();
            mBleDevices.put(address, bleDevice);
            map.putString("name", bleDevice.getBluetoothDevice().getName());
            map.putString("address", address);
            mConnections.put(address, this);
            latch.countDown();
            sendEvent(mReactContext, "imkey_connected", map);
        }

        @Override
        public void onDisconnected(BleDevice bleDevice) {
            // A null device is ignored and the latch is not released, so a waiting disconnect
            // returns only after its 30-second limit.
            if (bleDevice != null) {
                WritableMap map = sArgumentMapper.createMap();
                map.putString("name", bleDevice.getBluetoothDevice().getName());
                map.putString("address", bleDevice.getBluetoothDevice().getAddress());
                mBleDevices.remove(bleDevice.getBluetoothDevice().getAddress());
                // The connection is removed under the address it was created with, and the device
                // under the address the callback reports.
                mConnections.remove(address);
                latch.countDown();
                sendEvent(mReactContext, "imkey_disconnected", map);
            }
        }

        /**
         * No state or event is kept for the connecting stage.
         */
        @Override
        public void onConnecting(BleDevice bleDevice) {

        }

        @Override
        public void onConnectFail(ErrorCode errorCode) {
            WritableMap map = sArgumentMapper.createMap();
            map.putString("address", address);
            map.putString("error", errorCode.get_desc());
            // An already-connected failure keeps the existing device and connection entries, while
            // any other failure drops them. The description is recorded in both cases, so connect
            // still throws.
            if (!ErrorCode.ALREADY_CONNECTED.get_desc().equalsIgnoreCase(errorCode.get_desc())) {
                mBleDevices.remove(address);
                mConnections.remove(address);
            }
            errorMessage = errorCode.get_desc();
            // errorMessage is set before the latch is released so the waiting connect sees it.
            latch.countDown();
            sendEvent(mReactContext, "imkey_connection_failed", map);
        }
    }
}
