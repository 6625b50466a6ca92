/*
 * Lists the app's own five native modules, each built on the same ReactApplicationContext, and no
 * view managers. MainApplication adds this package after the stock and gateway packages. TestHost
 * searches these lists to find a module by type.
 */
package org.elverex.imtoken;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.elverex.imtoken.nativeAPI.NativeAPIModule;
import org.elverex.imtoken.phobos.PhobosAPI;
import org.elverex.imtoken.walletapi.HardWalletAPI;
import org.elverex.imtoken.walletapi.TcxAPI;
import org.elverex.imtoken.walletapi.WalletAPI;

/**
 * Creates the app's own native modules for React Native.
 */
public class MainPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new instances, so each React context created by the host gets modules
        // with no state carried over except statics.
        return Arrays.asList(
                new WalletAPI(reactContext),
                new TcxAPI(reactContext),
                new HardWalletAPI(reactContext),
                new PhobosAPI(reactContext),
                new NativeAPIModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
