/*
 * Tests the imKey Bluetooth methods of HardWalletAPI, with Robolectric's Bluetooth shadows
 * standing in for the radio. Each test starts with an enabled adapter bonded to two devices, A and
 * B, that accept a GATT connection at once, and with initBluetooth already called in English.
 * inRange wraps the app's GATT callback, so the linked set and the manager's connected-device list
 * are updated before the app learns of a change. event and names read what TestHost.EVENTS
 * collected, and dropLinks disconnects everything after each test.
 */
package org.elverex.imtoken.walletapi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.elverex.imtoken.TestHost.call;
import static org.elverex.imtoken.TestHost.map;
import static org.elverex.imtoken.TestHost.reject;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.elverex.imtoken.MainActivity;
import org.elverex.imtoken.TestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowLog;

/** The imKey methods of HardWalletAPI; Robolectric's Bluetooth shadows play the radio and two imKeys. */
@RunWith(RobolectricTestRunner.class)
public class HardWalletTest {
    /**
     * GONE never gets a connection interceptor, so a connect to it receives no answer.
     */
    static final String A = "AA:BB:CC:00:00:01", B = "AA:BB:CC:00:00:02", GONE = "AA:BB:CC:00:00:09";
    ActivityController<MainActivity> activity;
    BluetoothManager manager;
    HardWalletAPI api;
    /**
     * Devices whose GATT link is up; the wrapper below rebuilds the manager's connected list from
     * this set on every state change.
     */
    final Set<BluetoothDevice> linked = ConcurrentHashMap.newKeySet();

    @Before
    public void appWithTwoBondedImKeys() {
        // EVENTS outlives a test, so it is emptied before the new activity can add to it.
        TestHost.EVENTS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter()).setEnabled(true);
        shadowOf(manager.getAdapter()).setBondedDevices(Set.of(inRange(A, "imKey 01"), inRange(B, "imKey 02")));
        api = TestHost.module(HardWalletAPI.class);
        // This first call issues the permission request that
        // initBluetoothAsksPermissionsAndInitialisesBleOnce checks.
        call(api, "initBluetooth", map("locale", "en"));
    }

    @After
    public void dropLinks() {
        api.disconnectAllDevices();
    }

    /** An imKey in range: it accepts a GATT link at once; the system's GATT state follows the link. */
    BluetoothDevice inRange(String address, String name) {
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            // The app's callback is captured before it is replaced, so the wrapper can forward to
            // it last, once the connected list already matches the new state.
            BluetoothGattCallback app = link.getGattCallback();
            link.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        linked.add(device);
                    } else {
                        linked.remove(device);
                    }
                    // The shadow's device lists are cleared and refilled from linked, so the
                    // manager reports exactly the devices with a live link, for example only B
                    // after A disconnects.
                    ShadowBluetoothManager.reset();
                    linked.forEach(d -> shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, d));
                    app.onConnectionStateChange(g, status, state);
                }
            });
            // Reports the link as connected immediately; this is what makes the device accept at
            // once.
            link.notifyConnection(address);
        });
        return device;
    }

    static JavaOnlyMap event(String name) {
        // Waiting first means the filtered stream is never empty, so get() cannot throw.
        TestHost.idleUntil(() -> names().contains(name));
        // EVENTS is locked while it is streamed, so an event added at the same moment does not
        // disturb the read.
        synchronized (TestHost.EVENTS) {
            // reduce keeps the last matching event, which is the newest payload for that name.
            return TestHost.EVENTS.stream().filter(e -> e[0].equals(name)).map(e -> (JavaOnlyMap) e[1])
                    .reduce((a, b) -> b).get();
        }
    }

    static List<Object> names() {
        synchronized (TestHost.EVENTS) {
            return TestHost.EVENTS.stream().map(e -> e[0]).collect(Collectors.toList());
        }
    }

    static JavaOnlyMap imKey(String address, Object... more) {
        // Every call gets a 5000 ms timeout; entries in more are merged over it, for example
        // adding "isConnectDirectly", false.
        JavaOnlyMap m = map("imKeyAddress", address, "timeout", 5000);
        m.merge(map(more));
        return m;
    }

    List<String> requested() {
        // The looper is idled so a pending permission request reaches the activity; only the
        // latest request is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return List.of(shadowOf(activity.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void initBluetoothAsksPermissionsAndInitialisesBleOnce() {
        assertEquals(List.of(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), requested());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        HardWalletAPI fresh = TestHost.module(HardWalletAPI.class);
        // "ZH" and "zh" together add a single "initialize zh" log line next to setup's "initialize
        // en"; with scan and connect granted, the fresh module asks for fine location next.
        call(fresh, "initBluetooth", map("locale", "ZH"));
        call(fresh, "initBluetooth", map("locale", "zh"));
        assertEquals(ACCESS_FINE_LOCATION, requested().get(0));
        assertEquals(List.of("initialize en", "initialize zh"), ShadowLog.getLogsForTag("imkey").stream()
                .map(l -> l.msg).filter(m -> m.startsWith("initialize")).collect(Collectors.toList()));

        // With no activity instance, initBluetooth is rejected with the restart message.
        MainActivity.sInstance = null;
        assertEquals("Some error happened, Pls restart the APP", reject(fresh, "initBluetooth", map("locale", "en")));
    }

    @Test
    public void scanReportsEachImKeyAndStops() {
        // With a 100 ms timeout the scan ends by itself; events come in a fixed order: started,
        // one found event per bonded imKey, then finished.
        call(api, "startScan", map("timeout", 100));
        event("imkey_scan_finished");
        assertEquals(List.of("imkey_scan_started", "imkey_found", "imkey_found", "imkey_scan_finished"), names());
        assertEquals(Set.of(A, B), TestHost.EVENTS.stream().filter(e -> e[0].equals("imkey_found"))
                .map(e -> ((JavaOnlyMap) e[1]).getString("address")).collect(Collectors.toSet()));

        TestHost.EVENTS.clear();
        // The long timeout leaves stopScan as the only thing that can finish this scan within the
        // test.
        call(api, "startScan", map("timeout", 600_000));
        call(api, "stopScan", map());
        event("imkey_scan_finished");
    }

    @Test
    public void connectDirectlyReportsTheLinkUntilDisconnect() {
        assertEquals(false, call(api, "isImKeyConnected", map("imKeyAddress", A)));
        assertEquals(map("name", "imKey 01", "address", A).toHashMap(), ((JavaOnlyMap) call(api, "connect", imKey(A))).toHashMap());
        assertEquals(A, event("imkey_connected").getString("address"));
        assertEquals(true, call(api, "isImKeyConnected", map("imKeyAddress", A)));

        call(api, "disconnect", map("imKeyAddress", A));
        assertEquals(A, event("imkey_disconnected").getString("address"));
        assertEquals(false, call(api, "isImKeyConnected", map("imKeyAddress", A)));
    }

    @Test
    public void connectScannedImKeyUntilTheActivityCloses() {
        // A non-direct connect needs the device to have been seen by a scan, so it fails before
        // the first scan.
        assertEquals("The devices can't be scanned", reject(api, "connect", imKey(B, "isConnectDirectly", false)));
        call(api, "startScan", map("timeout", 100));
        event("imkey_scan_finished");
        assertEquals(map("name", "imKey 02", "address", B).toHashMap(),
                ((JavaOnlyMap) call(api, "connect", imKey(B, "isConnectDirectly", false))).toHashMap());
        event("imkey_connected");

        // Destroying the activity drops the link and reports it.
        activity.pause().stop().destroy();
        assertEquals(B, event("imkey_disconnected").getString("address"));
    }

    @Test
    public void closingTheActivityDisconnectsEveryImKey() {
        call(api, "connect", imKey(A));
        call(api, "connect", imKey(B));
        activity.pause().stop().destroy();
        // One disconnected event per linked imKey is expected before the state is checked.
        TestHost.idleUntil(() -> names().stream().filter("imkey_disconnected"::equals).count() == 2);
        assertEquals(false, call(api, "isImKeyConnected", map("imKeyAddress", A)));
        assertEquals(false, call(api, "isImKeyConnected", map("imKeyAddress", B)));
    }

    @Test
    public void failedConnectIsReported() {
        // With no answer within 100 ms the call is rejected, and a failure event naming the
        // address is also emitted.
        assertEquals("connect_timeout", reject(api, "connect", map("imKeyAddress", GONE, "timeout", 100)));
        assertEquals(map("address", GONE, "error", "connect_timeout").toHashMap(), event("imkey_connection_failed").toHashMap());
    }

    @Test
    public void connectWithoutBluetoothConnectPermissionIsRefused() {
        // The shadow throws SecurityException on access to A, as it would when the connect
        // permission is missing.
        shadowOf(manager.getAdapter().getRemoteDevice(A)).setShouldThrowSecurityExceptions(true);
        assertEquals("connect_failed", reject(api, "connect", imKey(A)));
    }

    @Test
    public void callImKeyApiExchangesApdusWithTheConnectedImKey() {
        // An APDU sent before any connect is rejected; once A is linked, the response comes back
        // as hex.
        assertEquals("communication_error_not_connected", reject(api, "callImKeyApi", "00A4040000"));
        call(api, "connect", imKey(A));
        assertEquals("A0B1C29000", call(api, "callImKeyApi", "80cb800003a0b1c2"));
    }
}
