/*
 * Gives React Native exactly one native module, a GatewayAPI bound to the given context, and no
 * view managers. MainApplication registers it between the stock package and MainPackage, and
 * TestHost finds GatewayAPI through it.
 */
package org.elverex.imtoken.gateway;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Creates GatewayAPI, whose constructor is visible in this package only.
 */
public class GatewayPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new GatewayAPI(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
