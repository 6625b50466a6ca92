/*
 * React Native module registered as "GatewayAPI"; its setDynamicDomain call merges a JavaScript
 * object's entries into DynamicDomain, adding new keys and overwriting existing ones without
 * removing old ones.
 */
package org.elverex.imtoken.gateway;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class GatewayAPI extends ReactContextBaseJavaModule {
  GatewayAPI(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "GatewayAPI";
  }

  @ReactMethod
  public void setDynamicDomain(ReadableMap domains) {
    DynamicDomain.getInstance().putDomains(domains.toHashMap());
  }

}
