/* Stand-in, written for this project, for the imKey SDK (not served): see README. */
package im.imkey.imkeylibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import im.imkey.imkeylibrary.exception.ImkeyException;
import im.imkey.imkeylibrary.utils.LogUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The imKey link over Bluetooth LE, a plain stand-in: devices are found (bonded devices) and
 * connected (GATT) through Android's Bluetooth classes; every callback comes from one background
 * "radio" thread, as a real radio's would, never from the caller's. A connected device answers an
 * APDU as an echo device: the command's data field followed by status word 9000. Timeouts are in
 * milliseconds.
 */
public class Ble {
    private static final Ble INSTANCE = new Ble();

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "imkey-radio");
        t.setDaemon(true);
        return t;
    });
    /** Links that are up, by address. */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private volatile Context context;
    private Callback.ScanCallback scanCallback;
    private ScheduledFuture<?> scanEnd;

    public static Ble getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Locale locale) {
        this.context = context.getApplicationContext();
        LogUtil.d("initialize " + locale);
    }

    /** Reports every bonded device, then stops after timeout ms (or at stopScan). */
    public synchronized void startScan(int timeout, Callback.ScanCallback callback) {
        stopScan();
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            radio.execute(() -> callback.onScanFail(ErrorCode.BLUETOOTH_OFF));
            return;
        }
        Set<BluetoothDevice> bonded;
        try {
            bonded = adapter.getBondedDevices();
        } catch (SecurityException refused) { // Android 12+ without BLUETOOTH_CONNECT
            radio.execute(() -> callback.onScanFail(ErrorCode.BLUETOOTH_OFF));
            return;
        }
        scanCallback = callback;
        radio.execute(callback::onScanStarted);
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                radio.execute(() -> callback.onScanDevice(new BleDevice(device)));
            }
        }
        scanEnd = radio.schedule(this::stopScan, timeout, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopScan() {
        if (scanCallback != null) {
            radio.execute(scanCallback::onScanStopped);
            scanCallback = null;
            scanEnd.cancel(false);
        }
    }

    public void connectDirectly(String address, int timeout, Callback.ConnectCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            radio.execute(() -> callback.onConnectFail(ErrorCode.BLUETOOTH_OFF));
        } else if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            radio.execute(() -> callback.onConnectFail(ErrorCode.CONNECT_FAILED));
        } else {
            connect(new BleDevice(adapter.getRemoteDevice(address)), timeout, callback);
        }
    }

    public void connect(BleDevice device, int timeout, Callback.ConnectCallback callback) {
        radio.execute(() -> {
            if (adapter() == null) {
                callback.onConnectFail(ErrorCode.BLUETOOTH_OFF);
            } else if (links.containsKey(device.getBluetoothDevice().getAddress())) {
                callback.onConnectFail(ErrorCode.ALREADY_CONNECTED);
            } else {
                callback.onConnecting(device);
                new Link(device, callback).open(timeout);
            }
        });
    }

    public void disconnect(BleDevice device) {
        Link link = links.get(device.getBluetoothDevice().getAddress());
        if (link != null) {
            link.gatt.disconnect();
        }
    }

    /** Exchanges one APDU (hex) with the connected device; its answer is hex with a status word. */
    public String sendApdu(String apdu, int timeout) {
        if (links.isEmpty()) {
            throw new ImkeyException(ErrorCode.NOT_CONNECTED.get_desc());
        }
        // CLA INS P1 P2 [Lc data [Le]]: the echo device returns the data field.
        String hex = apdu.toUpperCase(Locale.ROOT);
        if (!hex.matches("([0-9A-F]{2}){4,}")) {
            return "6700";
        }
        if (hex.length() == 8) {
            return "9000";
        }
        int lc = Integer.parseInt(hex.substring(8, 10), 16);
        int end = 10 + 2 * lc;
        if (hex.length() != end && hex.length() != end + 2) {
            return "6700";
        }
        return hex.substring(10, end) + "9000";
    }

    /** The adapter when Ble is initialised and Bluetooth is on, else null. */
    private BluetoothAdapter adapter() {
        Context c = context;
        BluetoothManager manager = c == null ? null
                : (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    /** One GATT link; its state changes only on the radio thread. */
    private final class Link extends BluetoothGattCallback {
        private final BleDevice device;
        private final Callback.ConnectCallback callback;
        private BluetoothGatt gatt;
        private ScheduledFuture<?> deadline;
        private boolean up;
        private boolean over;

        Link(BleDevice device, Callback.ConnectCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open(int timeout) {
            try {
                gatt = device.getBluetoothDevice().connectGatt(context, false, this);
            } catch (SecurityException refused) { // Android 12+ without BLUETOOTH_CONNECT
                callback.onConnectFail(ErrorCode.CONNECT_FAILED);
                return;
            }
            deadline = radio.schedule(() -> fail(ErrorCode.CONNECT_TIMEOUT), timeout, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            radio.execute(() -> changed(status, newState));
        }

        private void changed(int status, int newState) {
            String address = device.getBluetoothDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!up && !over) {
                    up = true;
                    deadline.cancel(false);
                    links.put(address, this);
                    callback.onConnected(device);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                if (up) {
                    up = false;
                    over = true;
                    links.remove(address, this);
                    gatt.close();
                    callback.onDisconnected(device);
                } else {
                    fail(ErrorCode.CONNECT_FAILED);
                }
            }
        }

        private void fail(ErrorCode error) {
            if (!up && !over) {
                over = true;
                deadline.cancel(false);
                gatt.close();
                callback.onConnectFail(error);
            }
        }
    }
}
