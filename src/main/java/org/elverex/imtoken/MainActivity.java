/*
 * Hosts the React Native root component registered as "Wallet" and publishes the live activity in
 * a static field, so code without a reference to it can reach it for permission prompts and
 * location checks. onCreate publishes the instance. onDestroy first disconnects every
 * hardware-wallet device, then clears the field. The permission helpers ask for a whole group at
 * once when any member of it is missing, and post the request to the UI thread so they can be
 * called from other threads.
 */
package org.elverex.imtoken;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;

import org.elverex.imtoken.walletapi.HardWalletAPI;

/**
 * The app's React Native activity. It hosts the fingerprint dialog and asks for the runtime
 * permissions that Bluetooth scanning needs.
 */
public class MainActivity extends ReactActivity {
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_BLUETOOTH = 2;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first activity exists and
     * after the last one is destroyed; callers of getInstance must check for null.
     */
    public static MainActivity sInstance;

    public static MainActivity getInstance() {
        return sInstance;
    }

    @Override
    protected String getMainComponentName() {
        return "Wallet";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (HardWalletAPI.getInstance() != null) {
            HardWalletAPI.getInstance().disconnectAllDevices();
        }
        // A newer activity can be created before this one is destroyed, as on a configuration
        // change; the check keeps it from being unpublished.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public void enableLocationPermission() {
        requestMissing(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void enableBluetoothPermission() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31 (S); on
        // older releases nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestMissing(REQUEST_BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT);
        }
    }

    public void checkDeviceLocationPowerOn() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The settings screen opens only when both the GPS and the network provider are off; with
        // either one on, nothing happens.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * On the first missing permission, all given permissions are requested in one dialog, so
     * already granted ones are included again; when every one is granted, no request is made at
     * all.
     */
    private void requestMissing(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                runOnUiThread(() -> ActivityCompat.requestPermissions(this, permissions, requestCode));
                return;
            }
        }
    }
}
