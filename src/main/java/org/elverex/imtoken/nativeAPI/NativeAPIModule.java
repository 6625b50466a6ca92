/*
 * Exposes two fire-and-forget methods to JavaScript under the name "NativeAPI". Each posts a small
 * Runnable to the UI thread, and the Runnable calls back into one of the static helpers here.
 * reload looks up the app's ReactInstanceManager through the application context and asks it to
 * rebuild the React context. exitApp finishes whichever activity React Native currently tracks for
 * this module's context.
 */
package org.elverex.imtoken.nativeAPI;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * App-level actions for JavaScript: reload the JavaScript app, and close the current activity.
 * Both run on the UI thread.
 */
public class NativeAPIModule extends ReactContextBaseJavaModule {

    public NativeAPIModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "NativeAPI";
    }

    @ReactMethod
    public void reload() {
        // Throws ClassCastException unless the Application implements ReactApplication, as
        // MainApplication does.
        ReactInstanceManager reactInstanceManager = ((ReactApplication) getReactApplicationContext()
                .getApplicationContext()).getReactNativeHost().getReactInstanceManager();
        UiThreadUtil.runOnUiThread(new ReloadRunnable(reactInstanceManager, this));
    }

    @ReactMethod
    public void exitApp() {
        UiThreadUtil.runOnUiThread(new ExitAppRunnable(this));
    }

    static void recreateReactContext(ReactInstanceManager reactInstanceManager, NativeAPIModule nativeAPIModule) {
        reactInstanceManager.recreateReactContextInBackground();
    }

    static void finishCurrentActivity(NativeAPIModule nativeAPIModule) {
        // null when the context knows of no resumed activity, for example before onHostResume; in
        // that case exitApp does nothing.
        Activity activity = nativeAPIModule.getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
